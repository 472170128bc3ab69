/*
 * Wraps one message with a type byte, in either write or read mode. The one-argument constructor
 * opens an in-memory DataOutputStream whose bytes toBytes() returns. The two-argument constructor
 * reads the given bytes through getInput() and also passes the type and raw bytes to
 * BotController.sendRaw. The no-argument constructor leaves all streams null, and close() closes
 * whichever streams exist.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStream
{

    private DataOutputStream output;
    private ByteArrayInputStream byteInput;
    private ByteArrayOutputStream byteOutput;
    public byte type;
    private DataInputStream input;

    static
    {
        new ObjectList();
    }

    public PacketStream()
    {
        output = null;
        byteOutput = null;
        byteInput = null;
        input = null;
    }

    public PacketStream(byte type)
    {
        output = null;
        byteOutput = null;
        byteInput = null;
        input = null;
        this.type = type;
        byteOutput = new ByteArrayOutputStream();
        output = new DataOutputStream(byteOutput);
    }

    public PacketStream(byte type, byte data[])
    {
        output = null;
        byteOutput = null;
        byteInput = null;
        input = null;
        this.type = type;
        byteInput = new ByteArrayInputStream(data);
        input = new DataInputStream(byteInput);
        // Each read-mode packet is handed on at construction time, before the caller reads
        // anything from it.
        BotController.sendRaw(type, data);
    }

    /**
     * Only meaningful for write-mode instances; in the other modes byteOutput is null and this
     * call throws.
     */
    public final byte[] toBytes()
    {
        return byteOutput.toByteArray();
    }

    public final DataInputStream getInput()
    {
        return input;
    }

    public final DataOutputStream getOutput()
    {
        return output;
    }

    public final void close()
    {
        // IOExceptions from closing are ignored.
        try
        {
            if(input != null)
            {
                input.close();
            }
            if(output != null)
            {
                output.close();
            }
        }
        catch(IOException e) { }
    }

}
