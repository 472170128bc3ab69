/*
 * Plays a server-supplied animation at a fixed position as a Scene item. spawn sets up an instance
 * and adds it to Scene.activeItems. Each update first makes sure the animation description is in
 * animationCache, requesting it with sendByteShort(1, id) when missing. Once the description has
 * indices, update loads the sprite sheet into imageCache from record storage, or requests it with
 * sendByteShort(0, id), and then advances the frame. storeAnimationData and storePageImage are
 * where received data enters the two caches, draw renders the current frame, and
 * pruneAnimationCache and purgeImageCache evict entries by age.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class AnimationEffect extends Scene 
{
    /**
     * Anchor point for every part. Part x offsets are added to it when direction is positive and
     * subtracted otherwise.
     */
    private int baseX;
    private int baseY;
    /**
     * Number of plays left, used only when the effect is neither timed nor looping. A negative
     * value at spawn marks the effect as looping.
     */
    private byte repeatCount=0;
    /**
     * Sprite sheet shared through imageCache by every effect with the same animId.
     */
    private CachedImage2 page;
    private boolean looping;
    /**
     * Position in the description's indices array, advanced once per update after both the
     * description and the sheet are loaded.
     */
    private int frameIndex;
    /**
     * Absolute end time in milliseconds, or -1 when repeatCount or looping decides the end
     * instead.
     */
    private long expireTime;
    private short animId;
    /**
     * A positive value draws parts at baseX+dx with anchor 20. Zero or negative draws them at
     * baseX-dx with transform 2 and anchor 24.
     */
    private int direction;
    /**
     * Maps the decimal animId string to its sprite sheet, shared by all instances.
     */
    private static Hashtable imageCache;
    /**
     * Maps the decimal animId string to its parsed description. An entry whose indices are null is
     * a placeholder for a request still in flight.
     */
    private static Hashtable animationCache;
    /**
     * Re-read from animationCache on every update, so it picks up the entry that
     * storeAnimationData puts in place of the placeholder.
     */
    private SaveData animations;
    private SaveData currentAnimation()
    {
    	return animations;
    }
    static
    {
        imageCache = new Hashtable();
        animationCache = new Hashtable();
        new ObjectList();
    }
    public AnimationEffect()
    {
        this.expireTime = 0L;
    }
    
    /**
     * Reads a big-endian layout. First comes a byte count of parts, each a discarded byte followed
     * by unsigned bytes srcX, srcY, width and height. Then comes a short count of frames, each a
     * byte part count followed by, per part, dx short, dy short and part index byte. Last comes a
     * short count of indices into the frames. For example, part bytes 01 ?? 10 20 08 08 give one
     * 8x8 part at (16,32). Any read or size error returns null.
     */
    private static SaveData parseAnimation(final short animId, final byte[] data) {
        try {
            final SaveData animation = new SaveData();
            final ByteArrayInputStream input = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(input);
            int i = 0;
            // The count is a signed byte, so values above 127 become negative and the array
            // allocation throws into the catch, which returns null.
            animation.frames = new Region[dataInputStream.readByte()];
            while (i < animation.frames.length) {
                animation.frames[i] = new Region();
                dataInputStream.readByte();
                animation.frames[i].srcX = dataInputStream.readUnsignedByte();
                animation.frames[i].srcY = dataInputStream.readUnsignedByte();
                animation.frames[i].width = dataInputStream.readUnsignedByte();
                animation.frames[i].height = dataInputStream.readUnsignedByte();
                ++i;
            }
            i = 0;
            animation.layers = new AnimationFrame[dataInputStream.readShort()];
            byte partCount;
            while (i < animation.layers.length) {
                animation.layers[i] = new AnimationFrame();
                partCount = dataInputStream.readByte();
                animation.layers[i].dx = new short[partCount];
                animation.layers[i].dy = new short[partCount];
                animation.layers[i].partIndices = new byte[partCount];
                for (int j = 0; j < partCount; ++j) {
                    animation.layers[i].dx[j] = dataInputStream.readShort();
                    animation.layers[i].dy[j] = dataInputStream.readShort();
                    animation.layers[i].partIndices[j] = dataInputStream.readByte();
                }
                ++i;
            }
            final short indexCount = dataInputStream.readShort();
            animation.indices = new short[indexCount];
            i = 0;
            while (i < indexCount) {
                animation.indices[i] = dataInputStream.readShort();
                ++i;
            }
            return animation;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Draws nothing until both the sheet and the indices exist. indices[frameIndex] picks the
     * frame, and each part of that frame draws its Region of the sheet one pixel above baseY+dy.
     */
    public final void draw(final ScaledGraphics g) {
        if (this.page != null && this.page.image != null && currentAnimation().indices != null) {
            final AnimationFrame animationFrame = currentAnimation().layers[currentAnimation().indices[this.frameIndex]];
            for (int i = 0; i < animationFrame.dx.length; ++i) {
                final Region region = this.currentAnimation().frames[animationFrame.partIndices[i]];
                // Worked example with dx 5 and baseX 100: x is 105 with anchor 20 when direction >
                // 0; otherwise x is 95 with transform 2 and anchor 24.
                if (this.direction > 0) {
                    g.drawRegion(this.page.image, region.srcX, region.srcY, region.width, region.height, 0, this.baseX + animationFrame.dx[i], this.baseY + animationFrame.dy[i] - 1, 20);
                }
                else {
                    g.drawRegion(this.page.image, region.srcX, region.srcY, region.width, region.height, 2, this.baseX - animationFrame.dx[i], this.baseY + animationFrame.dy[i] - 1, 24);
                }
            }
        }
    }

    /**
     * A positive durationSeconds makes the effect timed: it replays until expiry and repeatCount
     * no longer matters. Otherwise expireTime is -1 and repeatCount decides the end; for example,
     * 3 seconds spawned at time T expire at T+3000.
     */
    public static void spawn(final short animId, final int baseX, final int baseY, byte repeatCount, final short durationSeconds, final int direction) {
        final AnimationEffect e=new AnimationEffect();
        e.animId = animId;
        e.baseX = baseX;
        e.baseY = baseY;
        e.repeatCount = repeatCount;
        if (e.repeatCount < 0) {
            e.looping = true;
        }
        else {
            e.looping = false;
        }
        if (durationSeconds > 0) {
            e.expireTime = System.currentTimeMillis() + durationSeconds * 1000L;
        }
        else {
            e.expireTime = -1L;
        }
        e.direction = direction;
        Scene.activeItems.addElement(e);
    }
    /**
     * Drops descriptions whose timestamp is more than 600000 ms old. Any exception stops the sweep
     * silently.
     */
    public static void pruneAnimationCache() {
        try {
            final Enumeration keys = AnimationEffect.animationCache.keys();
            while (keys.hasMoreElements()) {
                final String s = (String)keys.nextElement();
                final SaveData cachedImage2 = (SaveData)AnimationEffect.animationCache.get(s);
                if (System.currentTimeMillis() - cachedImage2.timestamp > 600000L) {
                    AnimationEffect.animationCache.remove(s);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    private static String decodeString(final byte[] encoded) {
        final byte[] key = new byte[0];
        if (key.length == 0) return "";
        final int i = encoded.length - 2;
        final byte[] decoded = new byte[i];
        for (int j = 0; j < i; ++j) {
            decoded[j] = (byte)(((encoded[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (key[j * 7 + 3 & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF) & 0xFF);
        }
        int n = 0;
        for (int l = 0; l < i; ++l) {
            n = n * 31 + (decoded[l] & 0xFF) & 0xFFFF;
        }
        if (n != ((encoded[i] & 0xFF) << 8 | (encoded[i + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, i, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    private static void initStrings() {
        AnimationEffect.cacheKeyPrefix = decodeString(new byte[] {});
        if (cacheKeyPrefix.length() == 0) cacheKeyPrefix = "cacheKeyPrefix"; // hidden store name: named after the field (with the class and an id it is over the 32 characters a store name may have)
        AnimationEffect.errorPrefix = decodeString(new byte[] {});
    }
    
    @Override
    public final void update() {
        try {
            // Looked up on every call rather than cached in the instance, so data stored after
            // spawn is seen on the next tick.
            animations = (SaveData)AnimationEffect.animationCache.get(String.valueOf(this.animId));
            if (currentAnimation()== null) {
                // The placeholder stored at once keeps later ticks from sending the same request
                // every frame.
                animations = new SaveData();
                AnimationEffect.animationCache.put(String.valueOf(this.animId), this.currentAnimation());
                this.currentAnimation().elapsedTime = System.currentTimeMillis();
                NetworkClient.getInstance().sendByteShort((byte)1, this.animId);
            }
            else if (this.currentAnimation().indices == null && System.currentTimeMillis() - this.currentAnimation().elapsedTime > 3000L) {
                this.currentAnimation().elapsedTime = System.currentTimeMillis();
                NetworkClient.getInstance().sendByteShort((byte)1, this.animId);
            }
            if (this.currentAnimation().indices != null) {
                this.page = (CachedImage2)AnimationEffect.imageCache.get(String.valueOf(this.animId));
                if (this.page == null) {
                    this.page = new CachedImage2();
                    AnimationEffect.imageCache.put(String.valueOf(this.animId), this.page);
                    // Record storage, under cacheKeyPrefix plus the id, is tried before asking the
                    // server for the sheet.
                    this.page.image = ImageDecoder.decode(RecordStorage.readRecord(cacheKeyPrefix + this.animId));
                    if (this.page.image == null) {
                        this.page.lastUsed = System.currentTimeMillis();
                        NetworkClient.getInstance().sendByteShort((byte)0, this.animId);
                    }
                }
                else if (this.page.image == null && System.currentTimeMillis() - this.page.lastUsed > 6000L) {
                    this.page.lastUsed = System.currentTimeMillis();
                    NetworkClient.getInstance().sendByteShort((byte)0, this.animId);
                }
            }
            if (this.page == null || this.page.image == null || this.currentAnimation().indices == null) {
                return;
            }
            // Runs at the end of each cycle. For example, with 4 indices, frameIndex stepping from
            // 3 to 4 triggers it. A timed effect is removed once expired and otherwise restarts. A
            // counted effect with repeatCount 2 restarts once and is removed when the count
            // reaches 0. A looping effect always restarts.
            if (++this.frameIndex >= this.currentAnimation().indices.length) {
                if (this.expireTime != -1L) {
                    if (this.expireTime - System.currentTimeMillis() <= 0L) {
                        Scene.activeItems.removeElement(this);
                    }
                    else {
                        this.frameIndex = 0;
                    }
                }
                else if (!this.looping) {
                    --this.repeatCount;
                    if (this.repeatCount <= 0) {
                        Scene.activeItems.removeElement(this);
                    }
                    else {
                        this.frameIndex = 0;
                    }
                }
                else {
                    this.frameIndex = 0;
                }
            }
            // Refreshing createdAt on every advancing tick keeps purgeImageCache from evicting a
            // sheet that is still playing.
            this.page.createdAt = System.currentTimeMillis();
        }
        catch (Exception ex) {
            // Errors are printed with errorPrefix, and the effect stays in activeItems.
            System.out.println(AnimationEffect.errorPrefix + ex.toString());
        }
    }
    
    /**
     * Creates the cache entry if needed and decodes the bytes into it. Unless GameMidlet.mode is
     * 1, it also stores the raw bytes so a later update can load them from record storage.
     */
    public static void storePageImage(final short id, final byte[] data) {
        CachedImage2 page;
        if ((page = (CachedImage2)AnimationEffect.imageCache.get(String.valueOf(id))) == null) {
            page = new CachedImage2();
            AnimationEffect.imageCache.put(String.valueOf(id), page);
        }
        page.image = ImageDecoder.decode(data);
        if (GameMidlet.mode!=1)
            RecordStorage.writeRecordLogged(AnimationEffect.cacheKeyPrefix + id, data);
    }
    
    /**
     * Requires an existing entry for animId, as update creates, and replaces it only while its
     * indices are still null.
     */
    public static void storeAnimationData(final short animId, final byte[] data) {
        if (((SaveData)animationCache.get(String.valueOf(animId))).indices==null)
        {
            SaveData parsed=new SaveData();
            parsed = AnimationEffect.parseAnimation(animId, data);
            AnimationEffect.animationCache.put(String.valueOf(animId), parsed);
        }
    }
    
    /**
     * Evicts sheets whose createdAt is more than 60000 ms old.
     */
    public static void purgeImageCache() {
        try {
            final Enumeration keys = AnimationEffect.imageCache.keys();
            while (keys.hasMoreElements()) {
                final String s = (String)keys.nextElement();
                final CachedImage2 page = (CachedImage2)AnimationEffect.imageCache.get(s);
                if (System.currentTimeMillis() - page.createdAt > 60000L) {
                    AnimationEffect.imageCache.remove(s);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    private static String cacheKeyPrefix;
    private static String errorPrefix;
    static {
        initStrings();
    }
}
