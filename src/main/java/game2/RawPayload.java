package game2;

/** Image bytes asked of the server, filled when they arrive. */
public final class RawPayload {
    public byte[] data;
}
