/*
 * Loads the animation description for one image id from the ImageCache sprite cache, asking the
 * server for it when no cache entry exists yet. It parses the data into cell regions, per-frame
 * lists of placed cells and a frame sequence. Each frame's entries are split into a first and a
 * second list by a per-entry flag, and the draw methods copy the matching regions of the cached
 * image to the screen. advanceFrame steps through the sequence under one of four play modes set by
 * the timed constructor or setDuration. Drawing retries the load on each call until parsing
 * succeeds, so callers may draw before the data arrives.
 */
package app.game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {

     /**
      * When set before parsing, the sequence is also split at -1 separators into the seven layer
      * arrays.
      */
     private boolean extended;
    /**
     * Absolute time in milliseconds at which a mode 3 pause ends.
     */
    private long pauseEndTime;
    private boolean paused;
    private static String errorPrefix;

    /**
     * Source regions, indexed by each placed entry's cellIndex; rebuilt by every parse.
     */
    private TileCache[] cells;
    public byte frameLength;
    public byte pivotX;
    public byte speed;
    public byte[] firstLayer;
    public byte[] secondLayer;
    public byte[] thirdLayer;
    public byte[] fourthLayer;
    public byte[] fifthLayer;
    public byte[] sixthLayer;
    public byte[] seventhLayer;
    /**
     * One Pair per frame: first holds the entries whose flag is 0, second holds the rest.
     */
    public SyncVector frames;
    /**
     * Slots 0, 1 and 3 receive the three length-prefixed byte runs that follow the sequence in the
     * data.
     */
    private byte[][] segments;
    public short imageId;
    /**
     * In modes 0 and 1 the sequence wraps and sets finished at its end, mode 2 loops and sets
     * finished once expireTime passes, and mode 3 loops with a pause of loopDelay between passes.
     */
    private byte playMode;
    /**
     * Four values read after the segments; the last one copies the third.
     */
    private byte[] counters;
    private byte frameIndex;
    /**
     * Each step names a frame index; the steps are read as shorts and narrowed to bytes.
     */
    public byte[] frameSequence;
    public boolean loaded;
    public boolean finished;
    /**
     * frameIndex is the position in frameSequence; currentFrame is the frame that position names,
     * and it is what the current-frame draw methods use.
     */
    private byte currentFrame;

    private SyncVector firstGroup;
    private SyncVector secondGroup;
    private SyncVector thirdGroup;
    private SyncVector fourthGroup;
    private SyncVector fifthGroup;
    private SyncVector sixthGroup;
    private SyncVector seventhGroup;

    public long startTime;

    /**
     * After construction or setDuration with a positive length this is an absolute deadline in
     * milliseconds, because the current time is added to it.
     */
    public long expireTime;
    /**
     * Pause length in milliseconds between mode 3 passes; zero or less disables pausing.
     */
    public int loopDelay;

    public boolean looping;

    private static void initErrorPrefix() {
        errorPrefix = decodeText(new byte[]{});
    }

    static  {
        initErrorPrefix();
        new KeyValueMap();
        new SyncVector();
    }

    public SpriteAnimation() {
        frames = new SyncVector();
        new SyncVector();
        segments = new byte[4][];
        new SyncVector();
        imageId = 0;
        playMode = 0;
        counters = new byte[4];
        looping = false;
        firstGroup = new SyncVector();
        secondGroup = new SyncVector();
        thirdGroup = new SyncVector();
        fourthGroup = new SyncVector();
        fifthGroup = new SyncVector();
        sixthGroup = new SyncVector();
        seventhGroup = new SyncVector();
        new SyncVector();
    }

    /**
     * extended is assigned before loadFromCache because parsing reads it to decide whether to
     * build the layer arrays.
     */
    public SpriteAnimation(short id, boolean extendedMode) {
        frames = new SyncVector();
        new SyncVector();
        segments = new byte[4][];
        new SyncVector();
        imageId = 0;
        playMode = 0;
        counters = new byte[4];
        looping = false;
        firstGroup = new SyncVector();
        secondGroup = new SyncVector();
        thirdGroup = new SyncVector();
        fourthGroup = new SyncVector();
        fifthGroup = new SyncVector();
        sixthGroup = new SyncVector();
        seventhGroup = new SyncVector();
        new SyncVector();
        imageId = id;
        extended = extendedMode;
        loadFromCache((byte[]) null);
    }

    /**
     * A duration of -1 selects mode 3 and 0 selects mode 1. Any other value is a length in
     * milliseconds from now: 3000 at time T gives expireTime T+3000 and mode 2.
     */
    public SpriteAnimation(short id, long duration, int delay, boolean loop) {
        frames = new SyncVector();
        new SyncVector();
        segments = new byte[4][];
        new SyncVector();
        imageId = 0;
        playMode = 0;
        counters = new byte[4];
        looping = false;
        firstGroup = new SyncVector();
        secondGroup = new SyncVector();
        thirdGroup = new SyncVector();
        fourthGroup = new SyncVector();
        fifthGroup = new SyncVector();
        sixthGroup = new SyncVector();
        seventhGroup = new SyncVector();
        new SyncVector();

        imageId = id;
        expireTime = duration;
        loopDelay = delay;
        looping = loop;

        // Loading runs before the mode is chosen; only advanceFrame reads the mode.
        loadFromCache((byte[]) null);

        if (duration == -1L) {
            playMode = 3;
            return;
        }
        if (duration == 0L) {
            playMode = 1;
            return;
        }

        expireTime = expireTime + System.currentTimeMillis();
        playMode = 2;
    }

    /**
     * Draws the flag-0 entries of the given frame, not of currentFrame. If the data is not parsed
     * yet, the call only starts a load. A frameIndex past the last frame draws nothing.
     */
    public final void drawBackground(CanvasGraphics g, int screenX, int screenY, int frameIndex, int transform) {
        if (ensureLoaded() && frameIndex < frames.size()) {
            Pair pair = (Pair) frames.elementAt(frameIndex);

            try {
                SyncVector frame = pair.first;

                for (int i = 0; i < frame.size(); i++) {
                    Position2 pos = (Position2) frame.elementAt(i);
                    TileCache tile = cells[pos.cellIndex];
                    // The image is looked up again for each entry, and entries are skipped while
                    // it is missing.
                    CachedImage img = ImageCache.getImage(imageId);

                    if (img == null || img.image == null) {
                        continue;
                    }

                    int drawX = pos.x;
                    int drawY = tile.regionW;
                    int drawH = tile.regionH;
                    short regionX = tile.regionX;
                    short regionY = tile.regionY;

                    int imgW = img.image.getWidth();
                    int imgH = img.image.getHeight();

                    // Origins beyond the image edge restart at 0, and sizes are trimmed to the
                    // edge. With a 64-pixel-wide image, regionX 50 and width 20 draw only 14
                    // columns.
                    if (regionX > imgW) {
                        regionX = 0;
                    }

                    if (regionY > imgH) {
                        regionY = 0;
                    }

                    if (regionX + drawY > imgW) {
                        drawY = imgW - regionX;
                    }

                    if (regionY + drawH > imgH) {
                        drawH = imgH - regionY;
                    }

                    // Entries of type 1 are drawn with transform value 2, and all others with 0.
                    int flip = pos.type == 1 ? 2 : 0;

                    // Transforms 2 and 6 mirror the whole frame around screenX. Each cell's flip
                    // is toggled and its span x..x+w moves to -(x+w)..-x, so x 5 with width 14
                    // gives drawX -19.
                    if (transform == 2 || transform == 6) {
                        if (flip == 2) {
                            flip = 0;
                        } else {
                            flip = 2;
                        }
                        drawX = -(drawX + drawY);
                    }

                    g.drawImageRegion(img.image, regionX, regionY, drawY, drawH, flip, screenX + drawX, screenY + pos.y, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads, in order: a cell count byte and five unsigned bytes per cell; a frame count short;
     * for each frame an entry count byte, then for each entry two shorts, a cell index byte, a
     * type byte and a flag byte; the sequence; one skipped byte; three length-prefixed segments;
     * and three counter bytes. An exception anywhere stops parsing and keeps whatever was built up
     * to that point.
     */
    private void parseData(byte[] data) {
        if (data == null) {
            return;
        }

        DataInputStream in = null;
        try {
            int i, j;
            // Clearing first means a reparse replaces the frame list instead of appending to it.
            frames.removeAllElements();
            cells = null;
            in = new DataInputStream(new ByteArrayInputStream(data));

            byte cellCount = in.readByte();
            cells = new TileCache[cellCount];

            for (i = 0; i < cellCount; i++) {
                cells[i] = new TileCache(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(),
                        in.readUnsignedByte(), in.readUnsignedByte());
            }

            short frameCount = in.readShort();
            for (i = 0; i < frameCount; i++) {
                byte layerCount = in.readByte();

                SyncVector backgroundLayer = new SyncVector();
                SyncVector foregroundLayer = new SyncVector();

                for (j = 0; j < layerCount; j++) {
                    Position2 pos = new Position2(in.readShort(), in.readShort(), in.readByte());

                    pos.type = in.readByte();
                    pos.flag = in.readByte();

                    // Flag 0 goes to the first list, which drawBackground and drawActiveFrame use;
                    // any other flag goes to the second list.
                    if (pos.flag == 0) {
                        backgroundLayer.addElement(pos);
                    } else {
                        foregroundLayer.addElement(pos);
                    }
                }

                frames.addElement(new Pair(backgroundLayer, foregroundLayer));
            }

            // The length is a single unsigned byte, so the sequence has at most 255 steps.
            short sequenceLength = (short) in.readUnsignedByte();
            frameSequence = new byte[sequenceLength];

            int sequenceIndex = 0;
            for (int seq = 0; seq < sequenceLength; seq++) {
                // Each step is stored as a short, but only its low byte is kept.
                byte token = (byte) in.readShort();
                frameSequence[seq] = token;

                // In extended mode -1 acts as a separator. Values after the second -1 go to the
                // first group, values after the third go to the second group, and so on up to the
                // eighth. Values before the second separator or after the eighth stay only in
                // frameSequence. For 10,-1,7,-1,3,4,-1 the first group gets 3 and 4.
                if (extended) {
                    if (sequenceIndex == 2 && frameSequence[seq] != -1) {
                        firstGroup.addElement(String.valueOf(frameSequence[seq]));
                    }

                    if (sequenceIndex == 3 && frameSequence[seq] != -1) {
                        secondGroup.addElement(String.valueOf(frameSequence[seq]));
                    }

                    if (sequenceIndex == 4 && frameSequence[seq] != -1) {
                        thirdGroup.addElement(String.valueOf(frameSequence[seq]));
                    }

                    if (sequenceIndex == 5 && frameSequence[seq] != -1) {
                        fourthGroup.addElement(String.valueOf(frameSequence[seq]));
                    }

                    if (sequenceIndex == 6 && frameSequence[seq] != -1) {
                        fifthGroup.addElement(String.valueOf(frameSequence[seq]));
                    }

                    if (sequenceIndex == 7 && frameSequence[seq] != -1) {
                        sixthGroup.addElement(String.valueOf(frameSequence[seq]));
                    }

                    if (sequenceIndex == 8 && frameSequence[seq] != -1) {
                        seventhGroup.addElement(String.valueOf(frameSequence[seq]));
                    }

                    // The counter moves after the group checks, and those checks exclude -1, so a
                    // separator is never stored in a group.
                    if (frameSequence[seq] == -1) {
                        sequenceIndex++;
                    }
                }
            }

            // frameLength, pivotX and speed come from fixed positions 0, 2 and 3 of the raw
            // sequence, with separators counted as positions.
            if (extended) {
                frameLength = frameSequence[0];
                pivotX = frameSequence[2];
                speed = frameSequence[3];
                firstLayer = convertToBytes(firstGroup);
                secondLayer = convertToBytes(secondGroup);
                thirdLayer = convertToBytes(thirdGroup);
                fourthLayer = convertToBytes(fourthGroup);
                fifthLayer = convertToBytes(fifthGroup);

                sixthLayer = convertToBytes(sixthGroup);
                // An empty sixth or seventh layer falls back to an array of frameLength zeros.
                if (sixthLayer == null || sixthLayer.length == 0) {
                    sixthLayer = new byte[frameLength];
                }

                seventhLayer = convertToBytes(seventhGroup);
                if (seventhLayer == null || seventhLayer.length == 0) {
                    seventhLayer = new byte[frameLength];
                }

                // The groups are emptied so the next parse starts fresh; the byte arrays keep the
                // values.
                firstGroup.removeAllElements();
                secondGroup.removeAllElements();
                thirdGroup.removeAllElements();
                fourthGroup.removeAllElements();
                fifthGroup.removeAllElements();
                sixthGroup.removeAllElements();
                seventhGroup.removeAllElements();
            }

            // One byte is read and discarded before the segments.
            in.readByte();
            byte segmentSize = in.readByte();
            segments[0] = new byte[segmentSize];

            for (int idx = 0; idx < segmentSize; idx++) {
                segments[0][idx] = in.readByte();
            }

            segmentSize = in.readByte();
            segments[1] = new byte[segmentSize];
            for (int idx = 0; idx < segmentSize; idx++) {
                segments[1][idx] = in.readByte();
            }

            segmentSize = in.readByte();
            segments[3] = new byte[segmentSize];
            for (int idx = 0; idx < segmentSize; idx++) {
                segments[3][idx] = in.readByte();
            }

            // loaded is set before the counters are read, so data that ends after the segments
            // still counts as loaded.
            loaded = true;

            try {
                // These are provisional counters equal to the segment lengths minus 7, so a
                // 10-byte segment gives 3. Each value remains only if the stream ends before its
                // matching byte below.
                counters[0] = (byte) (segments[0].length - 7);
                counters[1] = (byte) (segments[1].length - 7);
                counters[2] = (byte) (segments[3].length - 7);
                counters[3] = (byte) (segments[3].length - 7);
            } catch (Exception ignored) {
            }

            counters[0] = in.readByte();
            counters[1] = in.readByte();
            counters[2] = in.readByte();
            counters[3] = counters[2];
        } catch (Exception ignored) {
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the same mapping as the timed constructor: -1 gives mode 3, 0 gives mode 1, and any
     * other value sets an expiry that many milliseconds from now with mode 2.
     */
    public final void setDuration(long duration) {
        if (duration == -1L) {
            playMode = 3;
            return;
        }
        if (duration == 0L) {
            playMode = 1;
            return;
        }
        expireTime = duration + System.currentTimeMillis();
        playMode = 2;
    }

    /**
     * Each element must be the decimal text of a byte, as parseData stores it. An empty group
     * yields an empty array.
     */
    private static byte[] convertToBytes(SyncVector source) {
        byte[] result = new byte[source.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Byte.parseByte((String) source.elementAt(i));
        }
        return result;
    }

    /**
     * Moves one step through frameSequence and sets currentFrame to the frame that step names. It
     * does nothing when no frames are parsed. While paused it only checks whether the pause has
     * ended, so stepping resumes on the following call.
     */
    public final void advanceFrame() {
        if (frames.size() <= 0) {
            return;
        }

        try {
            if (!paused) {
                switch (playMode) {
                    case 0:
                        frameIndex++;
                        if (frameIndex >= frameSequence.length) {
                            finished = true;
                            frameIndex = 0;
                        }
                        currentFrame = frameSequence[frameIndex];
                        return;

                    case 1:
                        frameIndex++;
                        if (frameIndex >= frameSequence.length) {
                            frameIndex = 0;
                            finished = true;
                        }
                        currentFrame = frameSequence[frameIndex];
                        return;

                    case 2:
                        frameIndex++;
                        // Mode 2 keeps looping after the deadline and only sets finished.
                        if (expireTime - System.currentTimeMillis() < 0L) {
                            finished = true;
                        }
                        if (frameIndex >= frameSequence.length) {
                            frameIndex = 0;
                        }
                        currentFrame = frameSequence[frameIndex];
                        return;

                    case 3:
                        frameIndex++;
                        // Mode 3 pauses at each wrap. Step 0 becomes current at once, but the
                        // current-frame draw methods skip drawing until the pause ends.
                        if (frameIndex >= frameSequence.length) {
                            frameIndex = 0;
                            setPaused(true);
                        }
                        currentFrame = frameSequence[frameIndex];
                        return;

                    default:
                        return;
                }
            }

            // Reached only while paused. The first call after pauseEndTime clears the pause
            // without advancing.
            if (pauseEndTime - System.currentTimeMillis() < 0L) {
                setPaused(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false on the call that triggers a load even when that load parses successfully, so
     * drawing starts on the next call.
     */
    private boolean ensureLoaded() {
        if (loaded) {
            return true;
        }

        loadFromCache((byte[]) null);
        return false;
    }

    public final void drawForeground(CanvasGraphics g, int screenX, int screenY, int frameIndex, int transform) {
        if (ensureLoaded()) {
            if (frameIndex < frames.size()) {
                Pair pair = (Pair) frames.elementAt(frameIndex);

                try {
                    SyncVector layer = pair.second;

                    for (int i = 0; i < layer.size(); i++) {
                        Position2 pos = (Position2) layer.elementAt(i);
                        TileCache tile = cells[pos.cellIndex];
                        CachedImage img = ImageCache.getImage(imageId);

                        if (img == null || img.image == null) {
                            continue;
                        }

                        int drawX = pos.x;
                        int drawY = tile.regionW;
                        int drawH = tile.regionH;
                        short regionX = tile.regionX;
                        short regionY = tile.regionY;

                        int imgW = img.image.getWidth();
                        int imgH = img.image.getHeight();

                        if (regionX > imgW) {
                            regionX = 0;
                        }

                        if (regionY > imgH) {
                            regionY = 0;
                        }

                        if (regionX + drawY > imgW) {
                            drawY = imgW - regionX;
                        }

                        if (regionY + drawH > imgH) {
                            drawH = imgH - regionY;
                        }

                        int flip = pos.type == 1 ? 2 : 0;

                        if (transform == 2 || transform == 6) {
                            if (flip == 2) {
                                flip = 0;
                            } else {
                                flip = 2;
                            }
                            drawX = -(drawX + drawY);
                        }

                        g.drawImageRegion(img.image, regionX, regionY, drawY, drawH, flip, screenX + drawX, screenY + pos.y, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parameter is only a fallback, because cached bytes replace it. A missing entry gets an
     * empty placeholder before the request is sent, so an id is requested only once while its
     * entry stays cached. A placeholder with no bytes leads to an early return, and the next draw
     * call retries.
     */
    private void loadFromCache(byte[] data) {
        try {
            ByteBlob blob = (ByteBlob) ImageCache.spriteCache.get(imageId + "");

            if (blob != null && blob.bytes != null) {
                data = blob.bytes;
            }

            if (blob == null) {
                blob = new ByteBlob();
                ImageCache.spriteCache.put(imageId + "", blob);

                PacketSender packetSender = PacketSender.getInstance();
                packetSender.sendIntAa(imageId);

                System.currentTimeMillis();
            }

            if (data == null || data.length <= 0) {
                return;
            }

            parseData(data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Pausing needs a positive loopDelay; otherwise paused is forced to false, so mode 3 simply
     * loops.
     */
    private void setPaused(boolean value) {
        if (loopDelay > 0) {
            paused = value;
            if (paused) {
                pauseEndTime = System.currentTimeMillis() + loopDelay;
            }
        } else {
            paused = false;
        }
    }

    /**
     * Draws the second list of currentFrame with no mirroring. Nothing is drawn before loading or
     * while paused.
     */
    public final void drawCurrentFrame(CanvasGraphics g, int screenX, int screenY) {
        try {
            if (!ensureLoaded()) {
                return;
            }

            if (paused) {
                return;
            }

            // currentFrame comes from the sequence data and can exceed the number of parsed
            // frames; in that case nothing is drawn.
            if (currentFrame >= frames.size()) {
                return;
            }

            Pair pair = (Pair) frames.elementAt(currentFrame);
            SyncVector entries = pair.second;

            for (int i = 0; i < entries.size(); i++) {
                Position2 pos = (Position2) entries.elementAt(i);
                TileCache tile = cells[pos.cellIndex];
                CachedImage img = ImageCache.getImage(imageId);

                if (img == null || img.image == null) {
                    continue;
                }

                short drawX = pos.x;
                int drawY = tile.regionW;
                int drawH = tile.regionH;
                short regionX = tile.regionX;
                short regionY = tile.regionY;

                if (regionX > img.image.getWidth()) {
                    regionX = 0;
                }

                if (regionY > img.image.getHeight()) {
                    regionY = 0;
                }

                if (regionX + drawY > img.image.getWidth()) {
                    drawY = img.image.getWidth() - regionX;
                }

                if (regionY + drawH > img.image.getHeight()) {
                    drawH = img.image.getHeight() - regionY;
                }

                g.drawImageRegion(img.image, regionX, regionY, drawY, drawH, pos.type == 1 ? 2 : 0, screenX + drawX, screenY + pos.y, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(errorPrefix + imageId);
        }
    }

    /**
     * Works like drawCurrentFrame, but draws the first list of currentFrame.
     */
    public final void drawActiveFrame(CanvasGraphics g, int screenX, int screenY) {
        try {
            if (!ensureLoaded()) {
                return;
            }

            if (paused) {
                return;
            }

            if (currentFrame >= frames.size()) {
                return;
            }

            Pair pair = (Pair) frames.elementAt(currentFrame);
            SyncVector entries = pair.first;

            for (int i = 0; i < entries.size(); i++) {
                Position2 pos = (Position2) entries.elementAt(i);
                TileCache tile = cells[pos.cellIndex];
                CachedImage img = ImageCache.getImage(imageId);

                if (img == null || img.image == null) {
                    continue;
                }

                short drawX = pos.x;
                int drawY = tile.regionW;
                int drawH = tile.regionH;
                short regionX = tile.regionX;
                short regionY = tile.regionY;

                if (regionX > img.image.getWidth()) {
                    regionX = 0;
                }

                if (regionY > img.image.getHeight()) {
                    regionY = 0;
                }

                if (regionX + drawY > img.image.getWidth()) {
                    drawY = img.image.getWidth() - regionX;
                }

                if (regionY + drawH > img.image.getHeight()) {
                    drawH = img.image.getHeight() - regionY;
                }

                g.drawImageRegion(img.image, regionX, regionY, drawY, drawH, pos.type == 1 ? 2 : 0, screenX + drawX, screenY + pos.y, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(errorPrefix + imageId);
        }
    }

    /**
     * Mixes each data byte with its position and two key-table entries. It then compares a rolling
     * 16-bit sum, built as times 31 plus each byte, with the big-endian value in the last two data
     * bytes. An empty key table, a mismatch or a decoding failure each returns an empty string.
     */
    private static String decodeText(byte[] data) {
        byte[] keys = {};
        if (keys.length == 0) return "";
        int i, j, length = data.length - 2;
        byte[] step1 = new byte[length];
        for (i = 0; i < length; i++) {
            step1[i] = (byte) ((data[i] & 0xff ^ (i * 13) & 0xff ^ keys[(i * 7 + 3) & 0xf] & 0xff) - (keys[i & 0xf] & 0xff) & 0xff);
        }
        i = 0;
        for (j = 0; j < length; j++) {
            i = (i * 31 + (step1[j] & 0xff)) & 0xffff;
        }
        int expected = ((data[length] & 0xff) << 8) | (data[length + 1] & 0xff);
        if (i != expected) {
            return "";
        }
        try {
            return new String(step1, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

}
