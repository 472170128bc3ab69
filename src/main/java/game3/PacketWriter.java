package game3;

/** Sends the queued messages of a connection one by one, once the key has arrived. */
final class PacketWriter implements Runnable {
    final NetworkClient2 connection;

    static {
        new ObjectList();
    }

    PacketWriter(NetworkClient2 connection) {
        this.connection = connection;
    }

    public final void run() {
        while (connection.ready) {
            ObjectList queue = NetworkClient2.getHandlers(connection);
            if (connection.encrypted && queue.size() > 0) {
                PacketStream packet = (PacketStream) queue.firstElement();
                NetworkClient2.sendMessage(connection, packet);
                queue.removeElement(packet);
                continue;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
