package game2;

import javax.microedition.io.SocketConnection;

/**
 * Opens the socket to the chosen server, starts the writer and reader threads and sends the key request
 * (-27). On failure the connection is reset and the listener told.
 */
public final class ConnectRunnable implements Runnable {
    private final NetworkClient client;
    private final String address;

    public ConnectRunnable(NetworkClient client, String address) {
        this.client = client;
        this.address = address;
    }

    public final void run() {
        try {
            // the scheme is part of the hidden prefix; an address without one is a plain socket address
            String url = this.address.indexOf("://") < 0 ? "socket://" + this.address : this.address;
            this.client.socket = (SocketConnection) lib.Connector.open(url);
            NetworkClient.setOutput(this.client, this.client.socket.openDataOutputStream());
            this.client.input = this.client.socket.openDataInputStream();
            this.client.connected = true;
            this.client.writerThread = new Thread(NetworkClient.getHandler(this.client));
            this.client.writerThread.start();
            this.client.readerThread = new Thread(new MessageReader(this.client));
            this.client.readerThread.start();
            NetworkClient.sendPacketFor(this.client, new DataPacket((byte) -27));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
            }
            this.client.reset();
            if (this.client.listener != null) {
                this.client.listener.onDisconnected();
            }
        }
    }
}
