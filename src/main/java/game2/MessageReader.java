package game2;

import java.io.DataInputStream;

/**
 * The reader thread of a connection: reads framed messages (command byte, 2-byte length or, after -32, the
 * real command and a 4-byte length, then the payload), deciphers them once the key is set, answers the key
 * exchange (-27) and hands every other message to the listener.
 */
public final class MessageReader implements Runnable {
    private final NetworkClient client;

    public MessageReader(NetworkClient client) {
        this.client = client;
    }

    private byte readByte(DataInputStream in) throws java.io.IOException {
        byte value = in.readByte();
        return this.client.encrypted ? NetworkClient.nextCipherByte(this.client, value) : value;
    }

    public final void run() {
        try {
            DataInputStream in = this.client.input;
            while (this.client.connected) {
                byte command = readByte(in);
                int length;
                if (command == -32) {
                    command = readByte(in);
                    length = 0;
                    for (int i = 0; i < 4; i++) {
                        length = (length << 8) | (readByte(in) & 0xFF);
                    }
                } else if (this.client.encrypted) {
                    length = ((readByte(in) & 0xFF) << 8) | (readByte(in) & 0xFF);
                } else {
                    length = in.readUnsignedShort();
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (this.client.encrypted) {
                    for (int i = 0; i < length; i++) {
                        payload[i] = NetworkClient.nextCipherByte(this.client, payload[i]);
                    }
                }
                DataPacket packet = new DataPacket(command, payload);
                if (command == -27) {
                    readKey(packet);
                } else if (this.client.listener != null) {
                    this.client.listener.onPacket(packet, payload);
                }
            }
        } catch (Exception e) {
            if (this.client.connected) {
                e.printStackTrace();
            }
        }
        boolean wasConnected = this.client.connected;
        this.client.reset();
        if (wasConnected && this.client.listener != null) {
            this.client.listener.onDisconnected();
        }
    }

    /** Key exchange: n key bytes, each sent XOR'd with the one before it. */
    private void readKey(Packet packet) throws java.io.IOException {
        DataInputStream data = packet.getDataInput();
        int n = data.readByte();
        byte[] key = new byte[n];
        for (int i = 0; i < n; i++) {
            key[i] = data.readByte();
        }
        for (int i = 0; i < n - 1; i++) {
            key[i + 1] ^= key[i];
        }
        this.client.cipherKey = key;
        this.client.encrypted = true;
    }
}
