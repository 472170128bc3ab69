package app.game;

import javax.microedition.io.SocketConnection;

/**
 * Opens a session: the socket to url, its streams, the writer and reader threads, then the key
 * request (-27, sent at once, before the queue is let through).
 */
public final class ConnectRunnable implements Runnable {
    private NetworkManager owner;
    private String url;

    public ConnectRunnable(NetworkManager owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        try {
            owner.ready = true;
            owner.sessionActive = true;
            owner.socket = (SocketConnection) lib.Connector.open(this.url.indexOf("://") < 0 ? "socket://" + this.url : this.url);
            NetworkManager.setOutput(owner, owner.socket.openDataOutputStream());
            owner.input = owner.socket.openDataInputStream();
            owner.writeThread = new Thread(NetworkManager.getReceiver(owner));
            owner.writeThread.start();
            owner.readThread = new Thread(new PacketReader(owner));
            owner.readThread.start();
            owner.lastActivity = System.currentTimeMillis();
            NetworkManager.sendPacket(owner, new DataStream((byte) -27));
        } catch (Exception e) {
            e.printStackTrace();
            owner.shutdownSession();
            if (owner.listener != null) {
                owner.listener.onDisconnected();
            }
        }
    }
}
