/*
 * Wraps a byte array in a DataInputStream or a DataOutputStream, tagged with a message type byte.
 * The type-only constructor prepares a stream for writing, whose bytes toByteArray returns. The
 * type-and-data constructor wraps received bytes for reading and also passes them to
 * GameLoop.sendRaw. Whichever stream was not created stays null.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataStream {
    private ByteArrayInputStream inBuffer = null;
    private ByteArrayOutputStream outBuffer = null;
    private DataInputStream inStream = null;
    private DataOutputStream outStream = null;
    public byte type;

    static {
        new SyncVector();
    }

    public DataStream() {
    }

    public DataStream(byte type) {
        this.type = type;
        this.outBuffer = new ByteArrayOutputStream();
        this.outStream = new DataOutputStream(this.outBuffer);
    }

    public DataStream(byte type, byte[] data) {
        this.type = type;
        this.inBuffer = new ByteArrayInputStream(data);
        this.inStream = new DataInputStream(this.inBuffer);
        GameLoop.sendRaw(type, data);
    }

    /**
     * Only usable after the type-only constructor; otherwise outBuffer is null.
     */
    public final byte[] toByteArray() {
        return this.outBuffer.toByteArray();
    }

    public final DataInputStream getInput() {
        return this.inStream;
    }

    public final DataOutputStream getOutput() {
        return this.outStream;
    }

    public final void close() {
        // If closing the input throws, the output close is skipped, and the IOException is
        // swallowed.
        try {
            if (this.inStream != null) {
                this.inStream.close();
            }
            if (this.outStream != null) {
                this.outStream.close();
            }
        } catch (IOException ioe) {
            return;
        }
    }
}
