package app.game3;

// A cached resource a ground item points at.
public final class CacheEntry {
    public int id;
    public byte[] data;
}
