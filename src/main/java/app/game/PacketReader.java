package app.game;

import java.io.DataInputStream;

/**
 * The reader thread of a session: it reads the server's frames ([cmd][len:2][payload], or
 * [-32][cmd][len:4][payload] for long ones; every byte XORed with the key once it has arrived),
 * takes the key message (-27) itself and hands every other message to the dispatcher.
 */
public final class PacketReader implements Runnable {
    private NetworkManager owner;

    public PacketReader(NetworkManager owner) {
        this.owner = owner;
    }

    private byte next(DataInputStream in) throws java.io.IOException {
        byte b = in.readByte();
        return this.owner.encrypted ? NetworkManager.decryptNext(this.owner, b) : b;
    }

    /** Reads one frame from the stream and returns it as a DataStream. */
    final DataStream readFrame(DataInputStream in) throws java.io.IOException {
        byte cmd = this.next(in);
        int len;
        if (cmd == -32) {
            cmd = this.next(in);
            len = (this.next(in) & 0xFF) << 24 | (this.next(in) & 0xFF) << 16 | (this.next(in) & 0xFF) << 8 | this.next(in) & 0xFF;
        } else {
            len = (this.next(in) & 0xFF) << 8 | this.next(in) & 0xFF;
        }
        byte[] payload = new byte[len];
        in.readFully(payload);
        if (this.owner.encrypted) {
            for (int i = 0; i < len; i++) {
                payload[i] = NetworkManager.decryptNext(this.owner, payload[i]);
            }
        }
        return new DataStream(cmd, payload);
    }

    /** The key: [n][k0..k(n-1)], each byte chained with the one before it; from now on every byte is XORed. */
    final void takeKey(DataStream ds) throws java.io.IOException {
        int n = ds.getInput().readByte();
        byte[] key = new byte[n];
        for (int i = 0; i < n; i++) {
            key[i] = ds.getInput().readByte();
        }
        for (int i = 0; i < n - 1; i++) {
            key[i + 1] ^= key[i];
        }
        this.owner.cipherKey = key;
        this.owner.encrypted = true;
    }

    public final void run() {
        DataInputStream in = null;
        try {
            while (this.owner.sessionActive) {
                in = in == null ? this.owner.input : in; // its own session's stream: a newer session's is its new reader's
                if (in == null) {
                    break;
                }
                DataStream ds = this.readFrame(in);
                if (ds.type == -27) {
                    this.takeKey(ds);
                } else if (this.owner.listener != null) {
                    this.owner.listener.onMessage(ds);
                }
            }
        } catch (Exception e) {
            if (this.owner.sessionActive && this.owner.input == in) { // a stale reader leaves a newer session alone
                this.owner.shutdownSession();
                if (this.owner.listener != null) {
                    this.owner.listener.onDisconnected();
                }
            }
        }
    }
}
