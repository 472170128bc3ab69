/*
 * Animated effects whose frame data and image page are fetched by id and held in two static tables
 * shared by all instances. spawn adds an effect to Effect2.listLock. update looks up or requests
 * the animation data (request type 1), then the page (type 0, after trying record storage), and
 * advances a step only once both exist. loadData and storePage fill the tables with received
 * bytes. purgeExpiredData and purgeExpiredPages evict entries older than ten minutes and one
 * minute.
 */
package app.game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SpriteEffect extends Effect2 {

  private static Hashtable pageImages;
  private static Hashtable dataCache;
  private Animation pageCache;

  private Animation currentData() {
    return pageCache;
  }
  private static String pagePathPrefix;
  private static String errorPrefix;

  public SpriteEffect() {
    this.expireTime = 0L;
  }

  private short id;
  private int baseX;
  private int baseY;
  private byte repeatCount = 0;
  private int frameIndex;
  private boolean infinite;
  /**
   * Absolute end time in milliseconds, or -1 when the repeat count decides the end.
   */
  private long expireTime;
  private CachedImage2 page;
  private int direction;

  @Override
  public final void paint(CanvasGraphics g) {
    if (this.page == null || this.page.image == null) return;
    if (this.currentData().durations == null) return;

    // durations holds frame numbers in play order: durations {0,0,1} shows frame 0 twice, then
    // frame 1.
    Frame f = this.currentData().frames[this.currentData().durations[this.frameIndex]];
    for (int i = 0; i < f.yOffsets.length; i++) {
      Animation data2 = this.currentData();
      byte tileIdx = f.tileIds[i];
      SourceRect region = data2.layers[tileIdx];

      // A positive direction draws unmirrored with anchor 20 (TOP|LEFT). Otherwise transform 2
      // mirrors the image, the horizontal offsets taken from yOffsets are negated, and anchor 24
      // (TOP|RIGHT) flips the effect about baseX.
      if (this.direction > 0) {
        g.drawImageRegion(
          this.page.image, region.left, region.top, region.right, region.bottom, 
          0, 
          this.baseX + f.yOffsets[i], 
          this.baseY + f.xOffsets[i] - 1, 20
        );
      } else {
        g.drawImageRegion(
          this.page.image, region.left, region.top, region.right, region.bottom, 
          2, 
          this.baseX - f.yOffsets[i], 
          this.baseY + f.xOffsets[i] - 1, 24
        );
      }
    }
  }

  static {
    initStrings();
    pageImages = new Hashtable();
    dataCache = new Hashtable();
    new SyncVector();
  }

  // Decodes a scrambled string; the last two bytes hold a checksum, a mismatch yields "".
  private static final String decodeString(byte[] enc) {
    byte[] key = new byte[] {};
    if (key.length == 0) return "";
    int len = enc.length - 2;
    byte[] dec = new byte[len];
    for (int i = 0; i < len; i++) {
      dec[i] = (byte)(((enc[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255));
    }
    int checksum = 0;
    for (int i = 0; i < len; i++) {
      checksum = checksum * 31 + (dec[i] & 255) & 65535;
    }
    int expected = ((enc[len] & 255) << 8) | (enc[len + 1] & 255);
    if (checksum != expected) return "";
    try {
      return new String(dec, 0, len, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * A negative repeatCount loops forever; a positive duration in seconds sets a deadline that
   * overrides the repeat count, so duration 5 at 1000 ms gives expireTime 6000.
   */
  public static void spawn(short id, int x, int y, byte repeatCount, short duration, int direction) {
    SpriteEffect eff = new SpriteEffect();
    eff.id = id;
    eff.baseX = x;
    eff.baseY = y;
    eff.repeatCount = repeatCount;

    if (eff.repeatCount < 0) eff.infinite = true;
    else eff.infinite = false;

    if (duration > 0) eff.expireTime = (System.currentTimeMillis() + duration * 1000);
    else eff.expireTime = -1L;

    eff.direction = direction;
    Effect2.listLock.addElement(eff);
  }

  /**
   * Removes animations whose startTime is more than 600000 ms old; any exception ends the pass
   * silently.
   */
  public static void purgeExpiredData() {
    try {
      for (Enumeration en = dataCache.keys(); en.hasMoreElements();) {
        String key = (String)en.nextElement();
        Animation vec = (Animation)dataCache.get(key);
        if (System.currentTimeMillis() - vec.startTime > 600000L)
          dataCache.remove(key);
      }
    }
    catch (Exception en) {
    }
  }

  @Override
  public final void update() {
    try {
      // A first sighting stores an empty placeholder and sends one request; while durations stays
      // null the request is re-sent at most every 3000 ms.
      pageCache = (Animation)dataCache.get(String.valueOf(this.id));
      if (pageCache == null) {
        pageCache = new Animation();
        dataCache.put(String.valueOf(this.id), pageCache);
        this.currentData().elapsed = System.currentTimeMillis();
        PacketSender.getInstance().sendByteShort((byte)1, this.id);
      }
      else if ((this.currentData().durations == null) && (System.currentTimeMillis() - this.currentData().elapsed > 3000L)) {
        this.currentData().elapsed = System.currentTimeMillis();
        PacketSender.getInstance().sendByteShort((byte)1, this.id);
      }

      if (this.currentData().durations != null) {
        // The page is sought only after the data arrives; record storage is tried first, and the
        // network request repeats at most every 6000 ms while the image is missing.
        this.page = ((CachedImage2)pageImages.get(String.valueOf(this.id)));
        if (this.page == null) {
          this.page = new CachedImage2();
          pageImages.put(String.valueOf(this.id), this.page);
          this.page.image = ImageLoader.createImage(RecordStorage.readBytes(new StringBuilder(pagePathPrefix).append(this.id).toString()));
          if (this.page.image == null) {
            this.page.lastUsed = System.currentTimeMillis();
            PacketSender.getInstance().sendByteShort((byte)0, this.id);
          }
        }
        else if ((this.page.image == null) && (System.currentTimeMillis() - this.page.lastUsed > 6000L)) {
          this.page.lastUsed = System.currentTimeMillis();
          PacketSender.getInstance().sendByteShort((byte)0, this.id);
        }
      }

      if ((this.page == null) || (this.page.image == null)) return;
      if (this.currentData().durations == null) return;
      this.frameIndex += 1;
      // With a deadline the sequence loops until the deadline passes. Otherwise repeats count
      // down, so repeatCount 2 plays twice and 0 plays once before removal. Infinite effects
      // always loop.
      if (this.frameIndex >= this.currentData().durations.length) {
        if (this.expireTime != -1L) {
          if (this.expireTime - System.currentTimeMillis() <= 0L)
            Effect2.listLock.removeElement(this);
          else
            this.frameIndex = 0;
        }
        else if (!this.infinite) {
          this.repeatCount = (byte)(this.repeatCount - 1);
          if (this.repeatCount <= 0)
            Effect2.listLock.removeElement(this);
          else
            this.frameIndex = 0;
        }
        else {
          this.frameIndex = 0;
        }
      }

      // Refreshed on each advancing update, so purgeExpiredPages keeps the page while the effect
      // plays.
      this.page.createdAt = System.currentTimeMillis();
    } catch (Exception e) {
      System.out.println(new StringBuilder(errorPrefix).append(e.toString()).toString());
    }
  }

  /**
   * Unless storageMode is 1, the bytes are also saved under pagePathPrefix plus the id, which is
   * where update looks first.
   */
  public static void storePage(short id, byte[] data) {
    CachedImage2 page = (CachedImage2)pageImages.get(String.valueOf(id));
    if (page == null) {
      page = new CachedImage2();
      pageImages.put(String.valueOf(id), page);
    }
    page.image = ImageLoader.createImage(data);
    if (GameMidlet.storageMode != 1)
      RecordStorage.writeBytesLogged(pagePathPrefix.concat(String.valueOf(id)), data);
  }

  /**
   * Requires the entry that update places for this id; data is parsed only while that entry lacks
   * durations, so later copies for the same id are ignored.
   */
  public static void loadData(short id, byte[] data) {
    Animation vec = (Animation)dataCache.get(String.valueOf(id));
    if (vec.durations == null) {
      vec = new Animation();
      vec = parseData(id, data);
      dataCache.put(String.valueOf(id), vec);
    }
  }

  /**
   * Big-endian layout: a byte layer count, then per layer one skipped byte and unsigned left, top,
   * right and bottom. Next comes a short frame count, then per frame a byte tile count and per
   * tile a short y, a short x and a byte id. Last is a short step count and that many shorts.
   * Counts are signed, so a byte count above 127 fails and null is returned.
   */
  private static Animation parseData(short id, byte[] data) {
    try {
      Animation vec = new Animation();

      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);

      vec.layers = new SourceRect[dis.readByte()];
      for (int i = 0; i < vec.layers.length; i++) {
        vec.layers[i] = new SourceRect();
        dis.readByte();
        vec.layers[i].left = dis.readUnsignedByte();
        vec.layers[i].top = dis.readUnsignedByte();
        vec.layers[i].right = dis.readUnsignedByte();
        vec.layers[i].bottom = dis.readUnsignedByte();
      }

      vec.frames = new Frame[dis.readShort()];
      for (int i = 0; i < vec.frames.length; i++) {
        vec.frames[i] = new Frame();
        byte len = dis.readByte();
        vec.frames[i].yOffsets = new short[len];
        vec.frames[i].xOffsets = new short[len];
        vec.frames[i].tileIds = new byte[len];
        for (int ii = 0; ii < len; ii++) {
          vec.frames[i].yOffsets[ii] = dis.readShort();
          vec.frames[i].xOffsets[ii] = dis.readShort();
          vec.frames[i].tileIds[ii] = dis.readByte();
        }
      }

      vec.durations = new short[dis.readShort()];
      for (int i = 0; i < vec.durations.length; i++) {
        vec.durations[i] = dis.readShort();
      }

      return vec;
    }
    catch (Exception e) {
    }return null;
  }

  /**
   * Drops pages whose createdAt is more than 60000 ms old; the next update recreates the entry,
   * trying record storage first.
   */
  public static void purgeExpiredPages() {
    try {
      for (Enumeration en = pageImages.keys(); en.hasMoreElements();) {
        String key = (String)en.nextElement();
        CachedImage2 page = (CachedImage2)pageImages.get(key);
        if (System.currentTimeMillis() - page.createdAt > 60000L)
          pageImages.remove(key);
      }
    }
    catch (Exception en) {
    }
  }

  private static void initStrings() {
    pagePathPrefix = decodeString(new byte[] {});
    if (pagePathPrefix.length() == 0) pagePathPrefix = "pagePathPrefix"; // hidden store name prefix: named after the field (the class too would go over 32 characters with an id)
    errorPrefix = decodeString(new byte[] {});
  }
}
