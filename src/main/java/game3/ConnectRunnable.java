package game3;

import javax.microedition.io.SocketConnection;

/** Opens the connection to the server, starts its reader and writer threads and asks for the key. */
final class ConnectRunnable implements Runnable {
    private final NetworkClient2 client;
    private final String address;

    static {
        new ObjectList();
    }

    ConnectRunnable(NetworkClient2 client, String address) {
        this.client = client;
        this.address = address;
    }

    public final void run() {
        NetworkClient2 c = client;
        c.mainThread = new Thread(new SessionWatchdog());
        c.mainThread.start();
        c.ready = true;
        c.closing = true;
        try {
            // the address is host:port; a socket connection needs its scheme in front
            String url = address.indexOf("://") < 0 ? "socket://" + address : address;
            c.socket = (SocketConnection) lib.Connector.open(url);
            NetworkClient2.setOutput(c, c.socket.openDataOutputStream());
            c.input = c.socket.openDataInputStream();
            c.host = address;
            c.readerThread = new Thread(new PacketReader(c));
            c.readerThread.start();
            c.writerThread = new Thread(NetworkClient2.getReader(c));
            c.writerThread.start();
            NetworkClient2.sendMessage(c, new PacketStream((byte) -27));
            c.closing = false;
        } catch (Exception e) {
            c.closing = false;
            NetworkClient2.closeConnection(c);
            if (c.listener != null) {
                c.listener.onDisconnected();
            }
        }
    }
}
