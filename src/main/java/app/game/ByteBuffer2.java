package app.game;

/** Bytes of a sprite's data as they arrived from the server (null until they arrive). */
public final class ByteBuffer2 {
    public byte[] bytes;
}
