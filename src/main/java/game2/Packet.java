/*
 * Wraps a typed message for either writing or reading. The constructor taking only a type sets up
 * a byte buffer with a DataOutputStream for writing fields, which toBytes then returns. The
 * constructor taking a byte array wraps those bytes for reading and passes the type and bytes to
 * AutoPlayer.dispatchMessage as soon as the packet is built.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Simple Packet abstraction with byte array.
 */
public class Packet
{
    public byte type;
    private ByteArrayOutputStream buffer = null;
    private DataOutputStream output;
    private ByteArrayInputStream input;
    private DataInputStream dataInput;

    static
    {
        new SyncVector();
    }

    public Packet()
    {
        output = null;
        input = null;
        dataInput = null;
    }

    public Packet(byte type)
    {
        output = null;
        input = null;
        dataInput = null;
        this.type = type;
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
    }

    public Packet(byte type, byte[] buf)
    {
        output = null;
        input = null;
        dataInput = null;
        this.type = type;
        input = new ByteArrayInputStream(buf);
        dataInput = new DataInputStream(input);

        AutoPlayer.dispatchMessage(type, buf);
    }

    public final byte[] toBytes()
    {
        // Valid only for packets built from a type alone; otherwise buffer is null and this throws
        // NullPointerException.
        return buffer.toByteArray();
    }

    public final DataInputStream getDataInput()
    {
        return dataInput;
    }

    public final DataOutputStream getDataOutput()
    {
        return output;
    }

    public final void closeStreams()
    {
        // Closes whichever side exists, and any IOException is ignored.
        try
        {
            if (dataInput != null)
            {
                dataInput.close();
            }
            if (output != null)
            {
                output.close();
            }
        }
        catch (IOException ex)
        {
        }
    }
}
