package app.game;

import java.util.Hashtable;

/** Sprite images and sprite data by sprite id, loaded from the record store or asked of the server. */
public final class ImageCache {
    public static Hashtable cacheA = new Hashtable();
    private static Hashtable images = new Hashtable();

    /** The image of sprite id: from the cache, else from the record store, else asked of the server (at most once a minute). */
    public static CachedImage2 loadImage(short id) {
        String key = String.valueOf(id);
        CachedImage2 entry = (CachedImage2) images.get(key);
        long now = System.currentTimeMillis();
        if (entry == null) {
            entry = new CachedImage2();
            images.put(key, entry);
            entry.image = ImageDecoder.decode(SaveStore.readRecord(key));
            if (entry.image == null) {
                entry.lastUsed = now;
                PacketSender.getInstance().sendValueAa(id);
            }
        } else if (entry.image == null && now - entry.lastUsed > 60000L) {
            entry.lastUsed = now;
            PacketSender.getInstance().sendValueAa(id);
        }
        entry.loadedAt = now;
        return entry;
    }
}
