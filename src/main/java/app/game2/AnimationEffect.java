/*
 * Plays a sprite animation at a fixed point until a deadline or a loop count runs out. Each effect
 * looks up its sprite id in two static tables that every effect shares: dataTable holds the parsed
 * layout (Snapshot) and imageTable holds the sprite sheet (ImageHolder). When either one is
 * missing, update records a placeholder, asks the server through PacketSender and retries on a
 * timer. storeData and storeData's sibling storeImage fill the tables when the replies arrive, and
 * the purge methods evict entries that are no longer used.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class AnimationEffect extends Entity {
    /**
     * Absolute deadline in milliseconds, or -1 when loopCount governs instead.
     */
    private long expireTime;
    private short spriteId;
    private int posX;
    private int posY;
    /**
     * Passes left for a non-looping effect; a negative value at spawn means loop forever.
     */
    private byte loopCount;
    /**
     * Position in the Snapshot's ids sequence, not a direct index into frames.
     */
    private int frameIndex;
    private boolean looping;
    private int direction;
    private ImageHolder imageEntry;
    /**
     * Both tables are keyed by String.valueOf(spriteId), so every effect with the same id shares
     * one entry and one pending request.
     */
    private static Hashtable imageTable = new Hashtable();
    private static Hashtable dataTable = new Hashtable();
    private Snapshot dataCache;
    private static String cacheKeyPrefix;
    private static String errorPrefix;

    public AnimationEffect() {
        this.loopCount = 0;
        this.expireTime = 0;
    }

    @Override
    public final void update() {
        try {
            // This is re-read on every tick, because storeData puts a new snapshot object in the
            // table and a reference kept from an earlier tick would still be the placeholder.
            this.dataCache = (Snapshot) AnimationEffect.dataTable.get(String.valueOf(this.spriteId));
            // On first sight of this id, a placeholder without ids is registered before the type 1
            // request goes out, so later ticks and other effects don't ask again.
            if (this.currentData() == null) {
                this.dataCache = new Snapshot();
                AnimationEffect.dataTable.put(String.valueOf(this.spriteId), this.currentData());
                this.currentData().elapsed = System.currentTimeMillis();
                PacketSender.getInstance().sendByteShortPair((byte) 1, this.spriteId);
            } else if (this.currentData().ids == null && System.currentTimeMillis() - this.currentData().elapsed > 3000) {
                this.currentData().elapsed = System.currentTimeMillis();
                PacketSender.getInstance().sendByteShortPair((byte) 1, this.spriteId);
            }
            if (this.currentData().ids != null) {
                this.imageEntry = (ImageHolder) AnimationEffect.imageTable.get(String.valueOf(this.spriteId));
                if (this.imageEntry == null) {
                    this.imageEntry = new ImageHolder();
                    AnimationEffect.imageTable.put(String.valueOf(this.spriteId), this.imageEntry);
                    // A copy saved earlier by storeImage under cacheKeyPrefix plus the id is tried
                    // first. The server gets a type 0 request only when that copy decodes to null.
                    this.imageEntry.image = Codec.decodeImage(SaveStore.readRecord(new StringBuilder(cacheKeyPrefix).append(this.spriteId).toString()));
                    if (this.imageEntry.image == null) {
                        this.imageEntry.lastUsed = System.currentTimeMillis();
                        PacketSender.getInstance().sendByteShortPair((byte) 0, this.spriteId);
                    }
                } else if (this.imageEntry.image == null && System.currentTimeMillis() - this.imageEntry.lastUsed > 6000) {
                    this.imageEntry.lastUsed = System.currentTimeMillis();
                    PacketSender.getInstance().sendByteShortPair((byte) 0, this.spriteId);
                }
            }
            // Until both the layout and the image are present, the effect neither advances nor
            // draws.
            if (this.imageEntry == null || this.imageEntry.image == null || this.currentData().ids == null) {
                return;
            }
            // The index is bumped before the end check, so on the first ready tick it moves from 0
            // to 1; after a wrap it restarts at 0.
            ++this.frameIndex;
            // End of a pass. With a deadline, the pass repeats until the deadline has passed and
            // loopCount is ignored. Without one, a non-looping effect counts down: with loops = 3
            // the count goes to 2, 1 and 0, and the effect is removed after the third pass; with
            // loops = 0 it is removed after one pass.
            if (this.frameIndex >= this.currentData().ids.length) {
                if (this.expireTime != -1) {
                    if (this.expireTime - System.currentTimeMillis() <= 0) {
                        activeEffects.removeElement(this);
                    } else {
                        this.frameIndex = 0;
                    }
                } else if (!this.looping) {
                    --this.loopCount;
                    if (this.loopCount <= 0) {
                        activeEffects.removeElement(this);
                    } else {
                        this.frameIndex = 0;
                    }
                } else {
                    this.frameIndex = 0;
                }
            }
            // Stamps the last tick that had a usable image; purgeStaleImages evicts entries whose
            // stamp is more than 60000 ms old.
            this.imageEntry.createdAt = System.currentTimeMillis();
        } catch (Exception exception) {
            System.out.println(new StringBuilder(errorPrefix).append(exception.toString()).toString());
        }
    }

    private Snapshot currentData() {
        return this.dataCache;
    }

    @Override
    public final void draw(ScaledGraphics scaledGraphics) {
        if (this.imageEntry != null && this.imageEntry.image != null && this.currentData().ids != null) {
            // ids maps the sequence position to a frame, and each part of that frame picks a
            // TileRef from sprites through its frameRefs entry.
            AnimData animData = this.currentData().frames[this.currentData().ids[this.frameIndex]];
            for (int i = 0; i < animData.yOffsets.length; ++i) {
                Snapshot snapshot = this.currentData();
                byte b = animData.frameRefs[i];
                TileRef tileRef = snapshot.sprites[b];
                // Anchors 20 and 24 are MIDP TOP|LEFT and TOP|RIGHT, and transform 2 is the mirror
                // transform. The mirrored branch subtracts the offset from posX so the parts flip
                // around the anchor point. The yOffsets value moves the part along x and xOffsets
                // moves it along y, with a one-pixel upward shift.
                if (this.direction > 0) {
                    scaledGraphics.drawRegion(this.imageEntry.image, tileRef.srcLeft, tileRef.srcTop, tileRef.srcRight, tileRef.srcBottom, 0, this.posX + animData.yOffsets[i], this.posY + animData.xOffsets[i] - 1, 20);
                    continue;
                }
                scaledGraphics.drawRegion(this.imageEntry.image, tileRef.srcLeft, tileRef.srcTop, tileRef.srcRight, tileRef.srcBottom, 2, this.posX - animData.yOffsets[i], this.posY + animData.xOffsets[i] - 1, 24);
            }
        }
    }

    /**
     * A deadline of seconds > 0 takes precedence over loops; for example, 5 gives now + 5000 ms.
     * Even the largest short, 32767, gives 32767000 ms, which stays inside int range.
     */
    public static void spawn(short spriteId, int x, int y, byte loops, short seconds, int direction) {
        AnimationEffect animationEffect = new AnimationEffect();
        animationEffect.spriteId = spriteId;
        animationEffect.posX = x;
        animationEffect.posY = y;
        animationEffect.loopCount = loops;
        if (animationEffect.loopCount < 0) {
            animationEffect.looping = true;
        } else {
            animationEffect.looping = false;
        }
        if (seconds > 0) {
            animationEffect.expireTime = System.currentTimeMillis() + seconds * 1000;
        } else {
            animationEffect.expireTime = -1;
        }
        animationEffect.direction = direction;
        activeEffects.addElement(animationEffect);
    }

    /**
     * Creates the table entry if update has not, then saves the raw bytes unless
     * GameMidlet.saveVersion is 1. If decoding gives null, the image stays null and update keeps
     * retrying.
     */
    public static void storeImage(short id, byte[] data) {
        ImageHolder imageHolder = (ImageHolder) imageTable.get(String.valueOf(id));
        if (imageHolder == null) {
            imageHolder = new ImageHolder();
            imageTable.put(String.valueOf(id), imageHolder);
        }
        imageHolder.image = Codec.decodeImage(data);
        if (GameMidlet.saveVersion != 1) {
            SaveStore.writeRecordLogged(cacheKeyPrefix + id, data);
        }
    }

    /**
     * Installs a layout only while the entry still has no ids, so a repeated reply is ignored. An
     * entry for the id must already exist, because a null get would throw on the ids read.
     */
    public static void storeData(short id, byte[] data) {
        Snapshot snapshot;
        if (((Snapshot) dataTable.get(String.valueOf(id))).ids == null) {
            snapshot = AnimationEffect.parseData(id, data);
            dataTable.put(String.valueOf(id), snapshot);
        }
    }

    /**
     * Reads a big-endian layout with three sections. First comes a byte sprite count, then for
     * each sprite one ignored byte and four unsigned bytes. Next comes a short frame count, then
     * for each frame a byte part count and, for each part, two shorts and a byte. Last comes a
     * short sequence count followed by that many shorts. One sprite, one single-part frame and one
     * entry take 1+5+2+1+5+2+2 = 18 bytes. Truncated input or a negative count returns null.
     */
    private static Snapshot parseData(short id, byte[] data) {
        try {
            Snapshot snapshot = new Snapshot();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            snapshot.sprites = new TileRef[dataInputStream.readByte()];
            for (int i = 0; i < snapshot.sprites.length; ++i) {
                snapshot.sprites[i] = new TileRef();
                dataInputStream.readByte();
                snapshot.sprites[i].srcLeft = dataInputStream.readUnsignedByte();
                snapshot.sprites[i].srcTop = dataInputStream.readUnsignedByte();
                snapshot.sprites[i].srcRight = dataInputStream.readUnsignedByte();
                snapshot.sprites[i].srcBottom = dataInputStream.readUnsignedByte();
            }
            snapshot.frames = new AnimData[dataInputStream.readShort()];
            for (int i = 0; i < snapshot.frames.length; ++i) {
                snapshot.frames[i] = new AnimData();
                byte count = dataInputStream.readByte();
                snapshot.frames[i].yOffsets = new short[count];
                snapshot.frames[i].xOffsets = new short[count];
                snapshot.frames[i].frameRefs = new byte[count];
                for (int j = 0; j < count; ++j) {
                    snapshot.frames[i].yOffsets[j] = dataInputStream.readShort();
                    snapshot.frames[i].xOffsets[j] = dataInputStream.readShort();
                    snapshot.frames[i].frameRefs[j] = dataInputStream.readByte();
                }
            }
            short idCount = dataInputStream.readShort();
            snapshot.ids = new short[idCount];
            for (int i = 0; i < idCount; ++i) {
                snapshot.ids[i] = dataInputStream.readShort();
            }
            return snapshot;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * After removal, an effect still using the id makes a new entry on its next update and reloads
     * the image. Removing keys during a Hashtable key Enumeration is tolerated, since that
     * enumeration is not fail-fast.
     */
    public static void purgeStaleImages() {
        try {
            Enumeration enumeration = imageTable.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                ImageHolder imageHolder = (ImageHolder) imageTable.get(key);
                if (System.currentTimeMillis() - imageHolder.createdAt <= 60000) continue;
                imageTable.remove(key);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Evicts layouts whose startTime is more than 600000 ms (ten minutes) old; the next update for
     * that id then requests the layout again.
     */
    public static void purgeStaleData() {
        try {
            Enumeration enumeration = dataTable.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                Snapshot snapshot = (Snapshot) dataTable.get(key);
                if (System.currentTimeMillis() - snapshot.startTime <= 600000) continue;
                dataTable.remove(key);
            }
        } catch (Exception exception) {
        }
    }

    private static void initStrings() {
        cacheKeyPrefix = AnimationEffect.decodeString(new byte[]{});
        if (cacheKeyPrefix.length() == 0) cacheKeyPrefix = "cacheKeyPrefix"; // hidden store name: a name of its own, apart from the others
        errorPrefix = AnimationEffect.decodeString(new byte[]{});
    }

    // Decodes an obfuscated string literal; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] byArray) {
        int n = byArray.length - 2;
        byte[] byArray3 = new byte[]{};
        if (byArray3.length == 0) return "";
        byte[] byArray2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            byArray2[i] = (byte) ((byArray[i] & 255 ^ i * 13 & 255 ^ byArray3[i * 7 + 3 & 15] & 255) - (byArray3[i & 15] & 255) & 255);
        }
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            // Rolling 16-bit hash: payload bytes 1 and 2 give 1*31+2 = 33, which must match the
            // last two input bytes read big-endian (0x00, 0x21).
            n2 = n2 * 31 + (byArray2[i] & 255) & 65535;
        }
        if (n2 != ((byArray[n] & 255) << 8 | byArray[n + 1] & 255)) {
            return "";
        }
        try {
            return new String(byArray2, 0, n, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    static {
        AnimationEffect.initStrings();
        new ObjectList();
    }
}
