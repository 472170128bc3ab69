package app.game3;

import javax.microedition.io.SocketConnection;

import lib.Connector;

// Opens the socket, starts the reader and writer threads and asks the server for the key (-27).
final class ConnectTask implements Runnable {
    private final NetConnection connection;
    private final String address;

    ConnectTask(NetConnection connection, String address) {
        this.connection = connection;
        this.address = address;
    }

    @Override
    public final void run() {
        try {
            String url = this.address;
            // the URL scheme of the client is a hidden string: a plain host:port gets the MIDP socket scheme
            if (url.indexOf("://") < 0) url = "socket://" + url;
            this.connection.socket = (SocketConnection) Connector.open(url);
            NetConnection.setOutput(this.connection, this.connection.socket.openDataOutputStream());
            this.connection.input = this.connection.socket.openDataInputStream();
            this.connection.ready = true;
            this.connection.lastActivity = System.currentTimeMillis();
            this.connection.readerThread = new Thread(new ReadLoop(this.connection));
            this.connection.readerThread.start();
            this.connection.writerThread = new Thread(NetConnection.getPacketHandler(this.connection));
            this.connection.writerThread.start();
            NetConnection.sendVia(this.connection, new PacketStream((byte) -27));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
            }
            if (this.connection.listener != null) {
                this.connection.listener.onDisconnected();
            }
        }
    }
}
