package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// One message: a command byte and its payload. Outgoing payloads are written through getDataOutput(),
// incoming ones are read through getDataInput().
public final class PacketStream {
    public byte type;
    private ByteArrayOutputStream buffer;
    private DataOutputStream output;
    private DataInputStream input;
    private byte[] payload;

    public PacketStream(byte type) {
        this.type = type;
        this.buffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.buffer);
    }

    public PacketStream(byte type, byte[] payload) {
        this.type = type;
        this.payload = payload;
        this.input = new DataInputStream(new ByteArrayInputStream(payload));
    }

    public final DataOutputStream getDataOutput() {
        return this.output;
    }

    public final DataInputStream getDataInput() {
        return this.input;
    }

    // The payload bytes; the writer encrypts them in place, so the same array is handed out each time.
    public final byte[] getData() {
        if (this.payload == null && this.buffer != null) {
            this.payload = this.buffer.toByteArray();
        }
        return this.payload;
    }

    // Closes the streams; the written bytes stay in the buffer until the send thread takes them.
    public final void close() {
        try {
            if (this.output != null) {
                this.output.close();
            }
            if (this.input != null) {
                this.input.close();
            }
        } catch (IOException e) {
        }
    }
}
