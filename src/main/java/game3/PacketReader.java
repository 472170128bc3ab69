package game3;

import java.io.DataInputStream;

/** Reads the server's frames ([cmd][len:2][payload], or [-32][cmd][len:4][payload]), takes the key and hands the rest on. */
final class PacketReader implements Runnable {
    private final NetworkClient2 client;

    static {
        new ObjectList();
    }

    PacketReader(NetworkClient2 client) {
        this.client = client;
    }

    private byte next(DataInputStream in) throws java.io.IOException {
        byte b = in.readByte();
        return client.encrypted ? NetworkClient2.encryptByte(client, b) : b;
    }

    public final void run() {
        DataInputStream in = client.input;
        try {
            while (client.ready) {
                byte cmd = next(in);
                int length;
                if (cmd == -32) {
                    cmd = next(in);
                    length = (next(in) & 255) << 24 | (next(in) & 255) << 16 | (next(in) & 255) << 8 | next(in) & 255;
                } else {
                    length = (next(in) & 255) << 8 | next(in) & 255;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (client.encrypted) {
                    for (int i = 0; i < length; i++) {
                        payload[i] = NetworkClient2.encryptByte(client, payload[i]);
                    }
                }
                if (cmd == -27) {
                    takeKey(payload);
                } else if (client.listener != null) {
                    client.listener.onMessage(new PacketStream(cmd, payload));
                }
            }
        } catch (Exception e) {
            if (client.ready) {
                NetworkClient2.closeConnection(client);
                if (client.listener != null) {
                    client.listener.onDisconnected();
                }
            }
        }
    }

    /** Key message: byte n, then n chained bytes (key[0] = w0, key[i] = w[i] ^ key[i-1]). */
    private void takeKey(byte[] payload) {
        int n = payload[0];
        byte[] key = new byte[n];
        for (int i = 0; i < n; i++) {
            key[i] = i == 0 ? payload[1] : (byte) (payload[i + 1] ^ key[i - 1]);
        }
        client.cipherKey = key;
        client.encrypted = true;
    }
}
