package app.game3;

import java.io.DataInputStream;
import java.io.IOException;

// Reads the server's frames ([cmd][u16 len][payload], or [-32][cmd][u32 len][payload]), takes the key of the
// -27 answer, and hands every other frame to the listener.
final class ReadLoop implements Runnable {
    private final NetConnection connection;

    ReadLoop(NetConnection connection) {
        this.connection = connection;
    }

    private byte next(DataInputStream in) throws IOException {
        byte b = in.readByte();
        return this.connection.encrypted ? NetConnection.encryptByte(this.connection, b) : b;
    }

    @Override
    public final void run() {
        boolean dropped = false;
        DataInputStream in = this.connection.input;
        try {
            while (this.connection.ready) {
                byte type = next(in);
                int length;
                if (type == -32) {
                    type = next(in);
                    length = (next(in) & 0xFF) << 24 | (next(in) & 0xFF) << 16 | (next(in) & 0xFF) << 8 | next(in) & 0xFF;
                } else {
                    length = (next(in) & 0xFF) << 8 | next(in) & 0xFF;
                }
                if (length < 0) {
                    throw new IOException();
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (this.connection.encrypted) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] = NetConnection.encryptByte(this.connection, payload[i]);
                    }
                }
                this.connection.lastActivity = System.currentTimeMillis();
                if (type == -27) {
                    readKey(payload);
                    continue;
                }
                try {
                    PacketStream packet = new PacketStream(type, payload);
                    if (this.connection.listener != null) {
                        this.connection.listener.onPacket(packet);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // a reader of a stream already closed and replaced (a new connection) leaves the new connection alone
            dropped = this.connection.ready && this.connection.input == in;
        }
        if (dropped && this.connection.listener != null) {
            this.connection.listener.onConnectionLost();
        }
    }

    // -27: byte n, n key bytes, each chained with the one before it; from now on both directions are keyed.
    private void readKey(byte[] payload) {
        int n = payload[0];
        byte[] key = new byte[n];
        System.arraycopy(payload, 1, key, 0, n);
        for (int j = 0; j < key.length - 1; j++) {
            key[j + 1] = (byte) (key[j + 1] ^ key[j]);
        }
        this.connection.cipherKey = key;
        this.connection.encrypted = true;
    }
}
