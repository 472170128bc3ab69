/*
 * Pairs one packet's type byte with either an in-memory writer for building outgoing data or a
 * reader over received bytes. The one-argument constructor prepares getDataOutput and toBytes. The
 * two-argument constructor prepares getDataInput and also passes the packet to
 * BotController.process. close shuts whichever stream was created.
 */
package app.game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStream {
    public byte type;
    private ByteArrayOutputStream byteOut;
    private DataOutputStream dataOut;
    private ByteArrayInputStream byteIn;
    private DataInputStream dataIn;

    static {
        new SyncVector();
    }

    public PacketStream() {
        byteOut = null;
        dataOut = null;
        byteIn = null;
        dataIn = null;
    }

    public PacketStream(byte type) {
        byteOut = null;
        dataOut = null;
        byteIn = null;
        dataIn = null;
        this.type = type;
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteOut);
    }

    public PacketStream(byte type, byte[] data) {
        byteOut = null;
        dataOut = null;
        byteIn = null;
        dataIn = null;
        this.type = type;
        byteIn = new ByteArrayInputStream(data);
        dataIn = new DataInputStream(byteIn);
        // Every received packet goes to BotController.process as soon as it is wrapped, before the
        // caller reads any field from it.
        BotController.process(type, data);
    }

    /**
     * This only works on a packet built with the type-only constructor; the other constructors
     * leave byteOut null.
     */
    public final byte[] toBytes() {
        return byteOut.toByteArray();
    }

    public final DataInputStream getDataInput() {
        return dataIn;
    }

    public final DataOutputStream getDataOutput() {
        return dataOut;
    }

    public final void close() {
        // Each stream is closed only if its constructor created it, and IOExceptions from closing
        // are ignored.
        try {
            if (dataIn != null) {
                dataIn.close();
            }
            if (dataOut != null) {
                dataOut.close();
            }
        } catch (IOException ex) {
        }
    }
}
