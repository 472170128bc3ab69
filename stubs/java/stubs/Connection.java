package stubs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** One connected client: reads and writes frames (see the table in GameServer) and hands each message to the server. */
final class Connection implements Runnable {
    private final GameServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private byte[] key;          // null until the -27 answer has been sent
    private int readIndex;
    private int sendIndex;
    final int number;

    // session state, guarded by the server's lock
    GameServer.Account account;
    GameServer.Chr chr;
    GameServer.Zone zone;
    GameServer.Trade trade;
    Connection asked;    // the player this one last asked to trade
    int dialog;          // the number of the server dialog open on it, 0 if none

    Connection(GameServer server, Socket socket, int number) throws IOException {
        this.server = server;
        this.socket = socket;
        this.number = number;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new BufferedOutputStream(socket.getOutputStream());
    }

    public void run() {
        try {
            while (true) {
                int cmd = dec(in.readByte());
                int length;
                if (cmd == -32) {
                    cmd = dec(in.readByte());
                    length = (dec(in.readByte()) & 255) << 24 | (dec(in.readByte()) & 255) << 16
                            | (dec(in.readByte()) & 255) << 8 | dec(in.readByte()) & 255;
                } else if (cmd == -31) {
                    length = in.readUnsignedShort();
                } else {
                    length = (dec(in.readByte()) & 255) << 8 | dec(in.readByte()) & 255;
                }
                if (length < 0) {
                    throw new IOException("bad length " + length);
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                for (int j = 0; j < length; j++) {
                    payload[j] = dec(payload[j]);
                }
                if (cmd == -27) {
                    sendKey();
                } else {
                    try {
                        server.handle(this, cmd, new DataInputStream(new ByteArrayInputStream(payload)));
                    } catch (EOFException e) {
                        server.log(this, "short payload for cmd " + cmd + " (" + length + " bytes)");
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            server.disconnected(this);
            close();
        }
    }

    private byte dec(byte b) {
        if (key == null) {
            return b;
        }
        b ^= key[readIndex];
        readIndex = (readIndex + 1) % key.length;
        return b;
    }

    private byte enc(int b) {
        if (key == null) {
            return (byte) b;
        }
        byte r = (byte) (b ^ key[sendIndex]);
        sendIndex = (sendIndex + 1) % key.length;
        return r;
    }

    /** Answers -27 in clear with a key of length 1, k0 = 0, then turns the XOR on for both directions. */
    private synchronized void sendKey() throws IOException {
        byte[] seed = {0};
        out.write(-27);
        out.write(0);
        out.write(1 + seed.length);
        out.write(seed.length);
        out.write(seed);
        out.flush();
        byte[] k = new byte[seed.length];
        k[0] = seed[0];
        for (int j = 1; j < seed.length; j++) {
            k[j] = (byte) (seed[j] ^ k[j - 1]);
        }
        key = k;
        readIndex = 0;
        sendIndex = 0;
    }

    synchronized void send(Msg m) {
        byte[] p = m.payload();
        try {
            if (p.length > 65535) {
                out.write(enc(-32));
                out.write(enc(m.cmd));
                out.write(enc(p.length >>> 24));
                out.write(enc(p.length >>> 16));
                out.write(enc(p.length >>> 8));
                out.write(enc(p.length));
            } else {
                out.write(enc(m.cmd));
                out.write(enc(p.length >>> 8));
                out.write(enc(p.length));
            }
            for (int j = 0; j < p.length; j++) {
                out.write(enc(p[j]));
            }
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
