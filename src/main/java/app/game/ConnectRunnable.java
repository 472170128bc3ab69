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
        NetworkManager m = this.owner;
        try {
            m.ready = true;
            m.sessionActive = true;
            m.socket = (SocketConnection) lib.Connector.open(this.url.indexOf("://") < 0 ? "socket://" + this.url : this.url);
            NetworkManager.setOutput(m, m.socket.openDataOutputStream());
            m.input = m.socket.openDataInputStream();
            m.writeThread = new Thread(NetworkManager.getReceiver(m));
            m.writeThread.start();
            m.readThread = new Thread(new PacketReader(m));
            m.readThread.start();
            m.lastActivity = System.currentTimeMillis();
            NetworkManager.sendPacket(m, new DataStream((byte) -27));
        } catch (Exception e) {
            e.printStackTrace();
            m.shutdownSession();
            if (m.listener != null) {
                m.listener.onDisconnected();
            }
        }
    }
}
