package app.game;

/**
 * The writer thread of a session: the messages PacketSender queues wait here until the key has
 * arrived, then they are written in order, every 10 ms.
 */
public final class PacketWriter implements Runnable {
    public NetworkManager owner;

    public PacketWriter(NetworkManager owner) {
        this.owner = owner;
        NetworkManager.setPendingMessages(owner, new SyncVector());
    }

    public final void run() {
        try {
            while (this.owner.sessionActive) {
                if (this.owner.encrypted) {
                    SyncVector queue = NetworkManager.getPendingMessages(this.owner);
                    while (queue.size() > 0) {
                        DataStream ds = (DataStream) queue.elementAt(0);
                        queue.removeElementAt(0);
                        NetworkManager.sendPacket(this.owner, ds);
                    }
                }
                Thread.sleep(10L);
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
