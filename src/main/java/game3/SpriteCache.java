package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteCache {
    public static Hashtable cache;
    private static Image[] images;
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short frameHeight;
    public static int[][] frameTable;

    private static String imagePath0;
    private static String imagePath1;
    private static String imagePath2;
    private static String imagePath3;
    private static String imagePath4;
    private static String frameDataPath;

    public SpriteCache(int i, int j, int k, int l, int i1) {
        this.clipX = (short) j;
        this.clipY = (short) k;
        this.clipWidth = (short) l;
        this.frameHeight = (short) i1;
    }

    public SpriteCache() {
        loadFrames();
    }

    public static int getFrameY(int frameIndex) {
        return frameTable[frameIndex][4];
    }

    public static void evictExpired() {
        try {
            Enumeration enumeration = cache.keys();
            while(enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                CachedImage2 cachedImage = (CachedImage2) cache.get(key);
                if(System.currentTimeMillis() - cachedImage.createdAt > 180000L)
                    cache.remove(key);
            }
            return;
        } catch(Exception _ex) {
            return;
        }
    }

    public static void drawFrameRow(ScaledGraphics scaledgraphics, int i, int j, int k,
                                     int l, int i1, int j1) {
        if (i < frameTable.length && (frameTable[i][1] < images[frameTable[i][0]].getWidth()
                && frameTable[i][3] < images[frameTable[i][0]].getWidth())
                && (frameTable[i][2] < images[frameTable[i][0]].getHeight()
                && frameTable[i][4] < images[frameTable[i][0]].getHeight()))
            scaledgraphics.drawRegion(images[frameTable[i][0]], frameTable[i][1], frameTable[i][2],
                    frameTable[i][3], frameTable[i][4], 0, j, k, 3);
        else {
            CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(i));
            if(cachedImage == null) {
                cachedImage = new CachedImage2();
                cache.put(String.valueOf(i), cachedImage);
                cachedImage.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(i)));
                if(cachedImage.image == null) {
                    cachedImage.lastUsed = System.currentTimeMillis();
                    NetworkClient.getInstance().sendIntAa(i);
                }
            } else if(cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
                cachedImage.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntAa(i);
            }
            if(cachedImage != null) {
                if(cachedImage.image != null)
                    if(cachedImage.image.getHeight() > 35) {
                        int k1 = cachedImage.image.getWidth();
                        int l1 = cachedImage.image.getHeight() / 3;
                        scaledgraphics.drawRegion(cachedImage.image, 0, j1 * l1, k1, l1, 0, j, k, 3);
                    } else {
                        scaledgraphics.drawRegion(cachedImage.image, 0, 0, cachedImage.image.getWidth(), cachedImage.image.getHeight(), 0, j, k, 3);
                    }
                cachedImage.createdAt = System.currentTimeMillis();
            }
        }
    }

    private static void loadFrames() {
        try {
            DataInputStream datainputstream = new DataInputStream(
                    new ByteArrayInputStream(RecordStorage
                            .readRecord(frameDataPath)));
            short i = datainputstream.readShort();
            frameTable = new int[i][5];
            for (int j = 0; j < i; j++) {
                frameTable[j][0] = datainputstream.readUnsignedByte();
                frameTable[j][1] = datainputstream.readShort();
                frameTable[j][2] = datainputstream.readShort();
                frameTable[j][3] = datainputstream.readShort();
                frameTable[j][4] = datainputstream.readShort();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the plain text
    private static String decodeString(byte[] data) {
        if (data.length < 2) return "";
        int len = data.length - 2;
        byte[] buf = new byte[len];
        // Placeholder key
        byte[] key = new byte[]{
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
        };
        for(int i = 0; i < len; i++) {
            int b = (data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
            b = b - (key[i & 0x0F] & 0xFF);
            buf[i] = (byte)(b & 0xFF);
        }
        int checksum = 0;
        for(int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if(checksum != expected) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch(Exception e) {
            return "";
        }
    }

    public static void drawFrame(ScaledGraphics scaledgraphics, int i, int j, int k,
                                  int l, int i1) {
        if (i < frameTable.length && (frameTable[i][1] < images[frameTable[i][0]].getWidth()
                && frameTable[i][3] < images[frameTable[i][0]].getWidth())
                && (frameTable[i][2] < images[frameTable[i][0]].getHeight()
                && frameTable[i][4] < images[frameTable[i][0]].getHeight()))
            scaledgraphics.drawRegion(images[frameTable[i][0]], frameTable[i][1], frameTable[i][2],
                    frameTable[i][3], frameTable[i][4], l, j, k, i1);
        else {
            CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(i));
            if(cachedImage == null) {
                cachedImage = new CachedImage2();
                cache.put(String.valueOf(i), cachedImage);
                cachedImage.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(i)));
                if(cachedImage.image == null) {
                    cachedImage.lastUsed = System.currentTimeMillis();
                    NetworkClient.getInstance().sendIntAa(i);
                }
            } else if(cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
                cachedImage.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntAa(i);
            }
            if(cachedImage != null) {
                if(cachedImage.image != null)
                    scaledgraphics.drawRegion(cachedImage.image, 0, 0,
                            cachedImage.image.getWidth(), cachedImage.image.getHeight(),
                            l, j, k, i1);
                cachedImage.createdAt = System.currentTimeMillis();
            }
        }
    }

    public static void loadImages() {
        images = null;
        System.gc();
        images = (new Image[] {
                GameScreen.loadImage(imagePath0), GameScreen.loadImage(imagePath1), GameScreen.loadImage(imagePath2),
                GameScreen.loadImage(imagePath3), GameScreen.loadImage(imagePath4)});
        Image.createRGBImage(new int[] {0x88000000}, 1, 1, true);
    }

    public static void unloadImages() {
        images = null;
        System.gc();
    }

    private static void initStrings() {
        imagePath0 = decodeString(new byte[] {

        });
        imagePath1 = decodeString(new byte[] {

        });
        imagePath2 = decodeString(new byte[] {

        });
        imagePath3 = decodeString(new byte[] {

        });
        imagePath4 = decodeString(new byte[] {

        });
        frameDataPath = decodeString(new byte[] {

        });
    }

    public static void initSprites() {
        new SpriteCache();
    }

    public static void cacheData(int i, byte abyte0[]) {
        CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(i));
        if(cachedImage == null) {
            cachedImage = new CachedImage2();
            cache.put(String.valueOf(i), cachedImage);
        }

        cachedImage.image = ImageDecoder.decode(abyte0);
        if(GameMidlet.storageMode != 1)
            RecordStorage.writeRecordLogged(String.valueOf(i), abyte0);
    }

    public static boolean isFrameReady(int i) {
        if ((i < frameTable.length && (frameTable[i][1] < images[frameTable[i][0]].getWidth()
                && frameTable[i][3] < images[frameTable[i][0]].getWidth()))
                && (frameTable[i][2] < images[frameTable[i][0]].getHeight()
                && frameTable[i][4] < images[frameTable[i][0]].getHeight())) {
            return true;
        }

        CachedImage2 cachedImage = (CachedImage2) cache.get(String.valueOf(i));
        if(cachedImage == null) {
            cachedImage = new CachedImage2();
            cache.put(String.valueOf(i), cachedImage);
            cachedImage.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(i)));
            if(cachedImage.image == null) {
                cachedImage.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendIntAa(i);
            }
            return false;
        }

        if(cachedImage.image != null) {
            return true;
        }

        if(cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastUsed > 60000L) {
            cachedImage.lastUsed = System.currentTimeMillis();
            NetworkClient.getInstance().sendIntAa(i);
            return false;
        }
        return true;
    }

    static {
        initStrings();
        cache = new Hashtable();
        new ObjectList();
    }
}
