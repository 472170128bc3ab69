package app.game3;

// Writes the queued packets once the key exchange is done, while the connection is open.
final class SendLoop implements Runnable {
    final NetConnection owner;

    SendLoop(NetConnection owner) {
        this.owner = owner;
        NetConnection.setQueue(owner, new SyncVector());
    }

    @Override
    public final void run() {
        while (this.owner.ready) {
            try {
                if (this.owner.encrypted) {
                    SyncVector queue = NetConnection.getQueue(this.owner);
                    while (queue.size() > 0) {
                        PacketStream packet = (PacketStream) queue.elementAt(0);
                        queue.removeElementAt(0);
                        NetConnection.sendVia(this.owner, packet);
                    }
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
