package game2;

/** The outgoing packets of ServerActions, NetworkClient and the table loaders: a Packet under its other name. */
public final class DataPacket extends Packet {
    public DataPacket(byte type) {
        super(type);
    }

    public DataPacket(byte type, byte[] buf) {
        super(type, buf);
    }
}
