package game2;

/** The writer thread of a connection: sends the queued packets in order while the connection is up. */
public final class MessageSender implements Runnable {
    public final NetworkClient connection;

    public MessageSender(NetworkClient connection) {
        this.connection = connection;
        NetworkClient.setQueue(connection, new SyncVector());
    }

    public final void run() {
        SyncVector queue = NetworkClient.getQueue(this.connection);
        while (this.connection.connected) {
            if (queue.size() > 0) {
                DataPacket packet = (DataPacket) queue.elementAt(0);
                queue.removeElementAt(0);
                NetworkClient.sendPacketFor(this.connection, packet);
            } else {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
