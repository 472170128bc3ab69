/*
 * Loads a frame-based tile animation for one id and draws it. loadData reads bytes cached in
 * ImageLoader.imagesLarge or, on first use, registers a placeholder and requests the data through
 * PacketSender. parseData then builds cells, frames of back and front tile parts, and a frame
 * sequence. advance walks the sequence according to mode, deadline and loopDelay; the paintCurrent
 * methods draw the selected frame, and the paintFrame methods draw any frame with optional
 * mirroring. Every paint call goes through isReady, which retries loading until parsing has
 * succeeded, and the pixels come from ImageLoader.loadImage for the same id.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileAnimation {
    /**
     * Absolute time in milliseconds in mode 2, because the four-argument constructor adds the
     * current time to the value passed in. setMode changes only mode and leaves this value alone.
     */
    public long deadline;
    private boolean paused;
    /**
     * Position in sequence; advance moves it forward and wraps it to 0.
     */
    private byte sequenceIndex;
    public boolean loaded;
    /**
     * Time at which a loop pause ends, set by setPaused to now plus loopDelay.
     */
    private long pauseUntil;
    public int loopDelay;
    public short id;
    /**
     * Frame index taken from sequence; painting skips it unless it is below the number of frames.
     */
    private byte currentFrame;
    // 1: no deadline, 2: runs until deadline, 3: repeats with a loopDelay pause
    private byte mode;
    /**
     * Each entry is read as a short and truncated to a byte; in extended data, -1 entries separate
     * sections.
     */
    public byte[] sequence;
    /**
     * Filled from the last three bytes of the data, with the fourth entry copying the third.
     */
    private byte[] offsets;
    /**
     * Source rectangles in the image, indexed by a tile part's depth.
     */
    private SpriteCache[] cells;
    public boolean loop;
    /**
     * Set when the sequence wraps in modes 0 and 1, or once the deadline has passed in mode 2;
     * nothing in this class resets it.
     */
    public boolean finished;
    private static String logPrefix;
    /**
     * Read from sequence[0] in extended data. It also sets the length of the zero-filled
     * channel7Values and channel8Values when their sections are empty.
     */
    public byte frameCount;
    /**
     * One Pair per frame: first holds parts whose flags byte is 0 and feeds the back painters,
     * second holds the rest for the front painters.
     */
    public ObjectList frames = new ObjectList();
    /**
     * When true, parseData splits sequence into sections and fills the channel fields.
     */
    private boolean extended;

    // values of the sequence sections separated by -1
    private ObjectList channel2;
    private ObjectList channel3;
    private ObjectList channel4;
    private ObjectList channel5;
    private ObjectList channel6;
    private ObjectList channel7;
    private ObjectList channel8;

    /**
     * Raw sequence[2] and sequence[3] in extended data, taken by position rather than by section.
     */
    public byte unitSize;
    public byte extraSize;
    /**
     * Built from the matching channel lists after parsing; the lists are then emptied so a later
     * parse does not add to old values.
     */
    public byte[] channel2Values;
    public byte[] channel3Values;
    public byte[] channel4Values;
    public byte[] channel5Values;
    public byte[] channel6Values;
    public byte[] channel7Values;
    public byte[] channel8Values;
    /**
     * parseData fills entries 0, 1 and 3 with length-prefixed byte tables; entry 2 is not assigned
     * here.
     */
    private byte[][] tables;
    public long startTime;

    static {
        // Runs once at class load, so logPrefix is set before any paint can log an error.
        initStrings();
        new ObjectTable();
        new ObjectList();
    }

    /**
     * Leaves id at 0, loads nothing, and keeps mode 0, which advance treats exactly like mode 1.
     */
    public TileAnimation() {
        new ObjectList();
        this.tables = new byte[4][];
        new ObjectList();
        this.id = 0;
        this.mode = 0;
        this.offsets = new byte[4];
        this.loop = false;
        this.channel2 = new ObjectList();
        this.channel3 = new ObjectList();
        this.channel4 = new ObjectList();
        this.channel5 = new ObjectList();
        this.channel6 = new ObjectList();
        this.channel7 = new ObjectList();
        this.channel8 = new ObjectList();
        new ObjectList();
    }

    /**
     * Loads at once; if the data is not cached yet, later paint calls retry through isReady.
     */
    public TileAnimation(short id, boolean extended) {
        new ObjectList();
        this.tables = new byte[4][];
        new ObjectList();
        this.id = 0;
        this.mode = 0;
        this.offsets = new byte[4];
        this.loop = false;
        this.channel2 = new ObjectList();
        this.channel3 = new ObjectList();
        this.channel4 = new ObjectList();
        this.channel5 = new ObjectList();
        this.channel6 = new ObjectList();
        this.channel7 = new ObjectList();
        this.channel8 = new ObjectList();
        new ObjectList();
        this.id = id;
        this.extended = extended;
        this.loadData((byte[])null);
    }

    /**
     * The deadline picks the mode: -1 loops with a pause of loopDelay between passes, and 0 loops
     * with no deadline. Any other value is a span in milliseconds made absolute, so 3000 given at
     * time T ends at T plus 3000 in mode 2. The loop argument is only stored.
     */
    public TileAnimation(short id, long deadline, int loopDelay, boolean loop) {
        new ObjectList();
        this.tables = new byte[4][];
        new ObjectList();
        this.id = 0;
        this.mode = 0;
        this.offsets = new byte[4];
        this.loop = false;
        this.channel2 = new ObjectList();
        this.channel3 = new ObjectList();
        this.channel4 = new ObjectList();
        this.channel5 = new ObjectList();
        this.channel6 = new ObjectList();
        this.channel7 = new ObjectList();
        this.channel8 = new ObjectList();
        new ObjectList();
        this.id = id;
        this.deadline = deadline;
        this.loopDelay = loopDelay;
        this.loop = loop;
        this.loadData((byte[])null);
        if (deadline == -1L) {
            this.mode = 3;
        } else if (deadline == 0L) {
            this.mode = 1;
        } else {
            this.deadline += System.currentTimeMillis();
            this.mode = 2;
        }

    }

    /**
     * logPrefix is printed before the id when a paintCurrent call fails.
     */
    private static void initStrings() {
        byte[] encoded = new byte[]{};
        logPrefix = decodeText(encoded);
    }

    /**
     * Draws the front parts of the given frame; unlike paintCurrentFront, it ignores the pause and
     * applies flip. A flip of 2 or 6 swaps the transform between 0 and 2 and mirrors each part's x
     * offset about x. A part at left 5 with width 10 moves to -15, so it covers -15 to -5 instead
     * of 5 to 15.
     */
    public final void paintFrameFront(ScaledGraphics g, int x, int y, int frame, int flip) {
        if (this.isReady()) {
            if (frame < this.frames.size()) {
                Pair p = (Pair)this.frames.elementAt(frame);

                try {
                    ObjectList list = p.second;

                    for(int i = 0; i < list.size(); ++i) {
                        TilePos tp = (TilePos)list.elementAt(i);
                        SpriteCache cell = this.cells[tp.depth];
                        CachedImage image;
                        if ((image = ImageLoader.loadImage(this.id)) != null && image.image != null) {
                            int tx = tp.left;
                            int w = cell.frameW;
                            int h = cell.frameH;
                            short sx = cell.frameX;
                            short sy = cell.frameY;
                            int iw = image.image.getWidth();
                            int ih = image.image.getHeight();
                            // The source rectangle is clamped to the image. An origin past the
                            // edge falls back to 0, and a width or height that runs over is cut,
                            // so an image 64 wide with x 60 and width 8 gives width 4.
                            if (sx > iw) {
                                sx = 0;
                            }

                            if (sy > ih) {
                                sy = 0;
                            }

                            if (sx + w > iw) {
                                w = iw - sx;
                            }

                            if (sy + h > ih) {
                                h = ih - sy;
                            }

                            int rotate = tp.kind == 1 ? 2 : 0;
                            if (flip == 2 || flip == 6) {
                                rotate = rotate == 2 ? 0 : 2;
                                tx = -(tx + w);
                            }

                            g.drawRegion(image.image, sx, sy, w, h, rotate, x + tx, y + tp.top, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Same as paintFrameFront, but for the first list of the frame's Pair.
     */
    public final void paintFrameBack(ScaledGraphics g, int x, int y, int frame, int flip) {
        if (this.isReady()) {
            if (frame < this.frames.size()) {
                Pair p = (Pair)this.frames.elementAt(frame);

                try {
                    ObjectList list = p.first;

                    for(int i = 0; i < list.size(); ++i) {
                        TilePos tp = (TilePos)list.elementAt(i);
                        SpriteCache cell = this.cells[tp.depth];
                        CachedImage image;
                        if ((image = ImageLoader.loadImage(this.id)) != null && image.image != null) {
                            int tx = tp.left;
                            int w = cell.frameW;
                            int h = cell.frameH;
                            short sx = cell.frameX;
                            short sy = cell.frameY;
                            int iw = image.image.getWidth();
                            int ih = image.image.getHeight();
                            if (sx > iw) {
                                sx = 0;
                            }

                            if (sy > ih) {
                                sy = 0;
                            }

                            if (sx + w > iw) {
                                w = iw - sx;
                            }

                            if (sy + h > ih) {
                                h = ih - sy;
                            }

                            int rotate = tp.kind == 1 ? 2 : 0;
                            if (flip == 2 || flip == 6) {
                                rotate = rotate == 2 ? 0 : 2;
                                tx = -(tx + w);
                            }

                            g.drawRegion(image.image, sx, sy, w, h, rotate, x + tx, y + tp.top, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // Layout: cells, frames of tile parts, frame sequence, three tables, three offsets.
    private void parseData(byte[] data) {
        // Null input leaves every field unchanged.
        if (data != null) {
            DataInputStream dis = null;

            try {
                // Frames and cells are cleared first, so a second parse replaces the old data
                // instead of appending to it.
                this.frames.removeAllElements();
                this.cells = null;
                dis = new DataInputStream(new ByteArrayInputStream(data));
                // The cell count is a signed byte, and each cell is five unsigned bytes passed to
                // SpriteCache.
                short num = (short)dis.readByte();
                this.cells = new SpriteCache[num];
                int i;
                for(i = 0; i < num; ++i) {
                    SpriteCache pr = new SpriteCache(dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
                    this.cells[i] = pr;
                }

                num = dis.readShort();

                for(i = 0; i < num; ++i) {
                    // Each part is two shorts and a byte for TilePos, then a kind byte and a flags
                    // byte. Flags 0 puts the part in the back list, and any other value puts it in
                    // the front list.
                    byte len = dis.readByte();
                    ObjectList backParts = new ObjectList();
                    ObjectList frontParts = new ObjectList();

                    for(int l = 0; l < len; ++l) {
                        TilePos tp = new TilePos(dis.readShort(), dis.readShort(), dis.readByte());
                        tp.kind = dis.readByte();
                        tp.flags = dis.readByte();
                        if (tp.flags == 0) {
                            backParts.addElement(tp);
                        } else {
                            frontParts.addElement(tp);
                        }
                    }

                    this.frames.addElement(new Pair(backParts, frontParts));
                }

                // The sequence length is an unsigned byte, so there are at most 255 entries.
                short seqLen = (short)dis.readUnsignedByte();
                this.sequence = new byte[seqLen];
                int t = 0;

                // In extended data, t counts the -1 markers seen so far, and values in sections 2
                // to 8 go to the matching channel; sections 0 and 1 are not collected. For 4, -1,
                // 7, 9, -1, 1, 2, -1, channel2 gets 1 and 2, while frameCount is 4, unitSize 7 and
                // extraSize 9.
                for(int u = 0; u < seqLen; ++u) {
                    this.sequence[u] = (byte)dis.readShort();
                    if (this.extended) {
                        if (t == 2 && this.sequence[u] != -1) {
                            this.channel2.addElement(String.valueOf(this.sequence[u]));
                        }

                        if (t == 3 && this.sequence[u] != -1) {
                            this.channel3.addElement(String.valueOf(this.sequence[u]));
                        }

                        if (t == 4 && this.sequence[u] != -1) {
                            this.channel4.addElement(String.valueOf(this.sequence[u]));
                        }

                        if (t == 5 && this.sequence[u] != -1) {
                            this.channel5.addElement(String.valueOf(this.sequence[u]));
                        }

                        if (t == 6 && this.sequence[u] != -1) {
                            this.channel6.addElement(String.valueOf(this.sequence[u]));
                        }

                        if (t == 7 && this.sequence[u] != -1) {
                            this.channel7.addElement(String.valueOf(this.sequence[u]));
                        }

                        if (t == 8 && this.sequence[u] != -1) {
                            this.channel8.addElement(String.valueOf(this.sequence[u]));
                        }

                        if (this.sequence[u] == -1) {
                            ++t;
                        }
                    }
                }

                if (this.extended) {
                    this.frameCount = this.sequence[0];
                    this.unitSize = this.sequence[2];
                    this.extraSize = this.sequence[3];
                    this.channel2Values = toByteArray(this.channel2);
                    this.channel3Values = toByteArray(this.channel3);
                    this.channel4Values = toByteArray(this.channel4);
                    this.channel5Values = toByteArray(this.channel5);
                    this.channel6Values = toByteArray(this.channel6);
                    this.channel7Values = toByteArray(this.channel7);
                    // An empty channel 7 or 8 falls back to frameCount zeros, so a frame count of
                    // 4 gives four zero bytes.
                    if (this.channel7Values == null || this.channel7Values.length == 0) {
                        this.channel7Values = new byte[this.frameCount];
                    }

                    this.channel8Values = toByteArray(this.channel8);
                    if (this.channel8Values == null || this.channel8Values.length == 0) {
                        this.channel8Values = new byte[this.frameCount];
                    }

                    this.channel2.removeAllElements();
                    this.channel3.removeAllElements();
                    this.channel4.removeAllElements();
                    this.channel5.removeAllElements();
                    this.channel6.removeAllElements();
                    this.channel7.removeAllElements();
                    this.channel8.removeAllElements();
                }

                // One byte is skipped, then three tables are read, each as a byte count followed
                // by that many bytes.
                dis.readByte();
                i = dis.readByte();
                this.tables[0] = new byte[i];

                int s;
                for(s = 0; s < i; ++s) {
                    this.tables[0][s] = dis.readByte();
                }

                s = dis.readByte();
                this.tables[1] = new byte[s];

                int m;
                for(m = 0; m < s; ++m) {
                    this.tables[1][m] = dis.readByte();
                }

                m = dis.readByte();
                this.tables[3] = new byte[m];

                int v;
                for(v = 0; v < m; ++v) {
                    this.tables[3][v] = dis.readByte();
                }

                // Marked loaded before the trailing offsets are read, so data that ends here still
                // counts as loaded.
                this.loaded = true;

                try {
                    // These length-based values stay only if the reads below fail; otherwise the
                    // three offset bytes replace them.
                    this.offsets[0] = (byte)(this.tables[0].length - 7);
                    this.offsets[1] = (byte)(this.tables[1].length - 7);
                    this.offsets[2] = (byte)(this.tables[3].length - 7);
                    this.offsets[3] = (byte)(this.tables[3].length - 7);
                } catch (Exception e) {
                }

                this.offsets[0] = dis.readByte();
                this.offsets[1] = dis.readByte();
                this.offsets[2] = dis.readByte();
                this.offsets[3] = this.offsets[2];
            } catch (Exception e) {
                return;
            } finally {
                try {
                    dis.close();
                } catch (Exception e) {
                }

            }
        }

    }

    /**
     * Same mapping as the four-argument constructor, but no deadline is stored, so mode 2 uses
     * whatever deadline already holds.
     */
    public final void setMode(long deadline) {
        if (deadline == -1L) {
            this.mode = 3;
        } else if (deadline == 0L) {
            this.mode = 1;
        } else {
            this.mode = 2;
        }

    }

    /**
     * Each element is a decimal string added by parseData; an empty list gives an empty array.
     */
    private static byte[] toByteArray(ObjectList list) {
        byte[] arr = new byte[list.size()];

        for(int i = 0; i < arr.length; ++i) {
            arr[i] = Byte.parseByte((String)list.elementAt(i));
        }

        return arr;
    }

    /**
     * Does nothing until at least one frame is parsed; exceptions, such as a null sequence, are
     * swallowed.
     */
    public final void advance() {
        if (this.frames.size() > 0) {
            try {
                // While paused, it returns until pauseUntil has passed. It then clears the pause
                // and still returns, so only the next call steps again.
                if (this.paused) {
                    long remaining = this.pauseUntil - System.currentTimeMillis();
                    if (remaining >= 0L) {
                        return;
                    }

                    this.setPaused(false);
                    return;
                }

                switch(this.mode) {
                // Modes 0 and 1 step forward and wrap to 0, setting finished at each wrap while
                // the animation keeps playing.
                case 0:
                    ++this.sequenceIndex;
                    if (this.sequenceIndex >= this.sequence.length) {
                        this.finished = true;
                        this.sequenceIndex = 0;
                    }

                    this.currentFrame = this.sequence[this.sequenceIndex];
                    break;
                case 1:
                    ++this.sequenceIndex;
                    if (this.sequenceIndex >= this.sequence.length) {
                        this.sequenceIndex = 0;
                        this.finished = true;
                    }

                    this.currentFrame = this.sequence[this.sequenceIndex];
                    break;
                // Mode 2 sets finished once the deadline has passed but keeps cycling through the
                // sequence.
                case 2:
                    ++this.sequenceIndex;
                    long remaining = this.deadline - System.currentTimeMillis();
                    if (remaining < 0L) {
                        this.finished = true;
                    }

                    if (this.sequenceIndex >= this.sequence.length) {
                        this.sequenceIndex = 0;
                    }

                    this.currentFrame = this.sequence[this.sequenceIndex];
                    break;
                // Mode 3 pauses at each wrap. With a sequence of 3, the index goes 1, 2, then 0,
                // with currentFrame set to sequence[0] and the pause started.
                case 3:
                    ++this.sequenceIndex;
                    if (this.sequenceIndex >= this.sequence.length) {
                        this.sequenceIndex = 0;
                        this.setPaused(true);
                    }

                    this.currentFrame = this.sequence[this.sequenceIndex];
                    break;
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns false on the call that starts loading, even when parsing succeeds during it, so
     * drawing begins on the next call.
     */
    private boolean isReady() {
        if (this.loaded) {
            return true;
        } else {
            this.loadData((byte[])null);
            return false;
        }
    }

    /**
     * Draws the current frame's front parts at x, y. Nothing is drawn while paused, before
     * loading, or when currentFrame is out of range. Kind 1 parts use transform 2 and all others
     * 0, and no flip is applied.
     */
    public final void paintCurrentFront(ScaledGraphics g, int x, int y) {
        try {
            if (!this.isReady()) {
                return;
            }

            if (this.paused) {
                return;
            }

            if (this.currentFrame >= this.frames.size()) {
                return;
            }

            Pair p = (Pair)this.frames.elementAt(this.currentFrame);
            ObjectList list = p.second;

            for(int i = 0; i < list.size(); ++i) {
                TilePos  tp = (TilePos)list.elementAt(i);
                SpriteCache cell = this.cells[tp.depth];
                CachedImage image;
                if ((image = ImageLoader.loadImage(this.id)) != null && image.image != null) {
                    short tx = tp.left;
                    int w = cell.frameW;
                    int h = cell.frameH;
                    short sx = cell.frameX;
                    short sy = cell.frameY;
                    if (sx > image.image.getWidth()) {
                        sx = 0;
                    }

                    if (sy > image.image.getHeight()) {
                        sy = 0;
                    }

                    if (sx + w > image.image.getWidth()) {
                        w = image.image.getWidth() - sx;
                    }

                    if (sy + h > image.image.getHeight()) {
                        h = image.image.getHeight() - sy;
                    }

                    g.drawRegion(image.image, sx, sy, w, h, tp.kind == 1 ? 2 : 0, x + tx, y + tp.top, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(logPrefix + this.id);
        }

    }

    // Uses cached data for this id if present; otherwise registers an entry and requests it.
    private void loadData(byte[] bufA) {
        try {
            DataBlock im;
            // A cached entry with bytes replaces the argument; callers in this class pass null.
            if ((im = (DataBlock)ImageLoader.imagesLarge.get(String.valueOf(this.id))) != null && im.bytes != null) {
                bufA = im.bytes;
            }

            // Later calls find this placeholder and skip the request, so the request goes out once
            // per id while the entry stays in the table. Parsing waits until that entry holds
            // bytes.
            if (im == null) {
                im = new DataBlock();
                ImageLoader.imagesLarge.put(String.valueOf(this.id), im);
                PacketSender.getInstance().sendShortMode(this.id);
                System.currentTimeMillis();
            }

            if (bufA != null && bufA.length > 0) {
                this.parseData(bufA);
            }
        } catch (Exception e) {
        }

    }

    /**
     * With loopDelay 0 or less the animation is never paused, so mode 3 then loops straight on;
     * with 500, a pause lasts 500 ms from the wrap.
     */
    private void setPaused(boolean state) {
        if (this.loopDelay > 0) {
            this.paused = state;
            if (this.paused) {
                this.pauseUntil = System.currentTimeMillis() + this.loopDelay;
            }
        } else {
            this.paused = false;
        }

    }

    /**
     * Back counterpart of paintCurrentFront, drawing the first list of the current frame's Pair.
     */
    public final void paintCurrentBack(ScaledGraphics g, int x, int y) {
        try {
            if (!this.isReady()) {
                return;
            }

            if (this.paused) {
                return;
            }

            if (this.currentFrame >= this.frames.size()) {
                return;
            }

            Pair p = (Pair)this.frames.elementAt(this.currentFrame);
            ObjectList list = p.first;

            for(int i = 0; i < list.size(); ++i) {
                TilePos  tp = (TilePos)list.elementAt(i);
                SpriteCache cell = this.cells[tp.depth];
                CachedImage image;
                if ((image = ImageLoader.loadImage(this.id)) != null && image.image != null) {
                    short tx = tp.left;
                    int w = cell.frameW;
                    int h = cell.frameH;
                    short sx = cell.frameX;
                    short sy = cell.frameY;
                    if (sx > image.image.getWidth()) {
                        sx = 0;
                    }

                    if (sy > image.image.getHeight()) {
                        sy = 0;
                    }

                    if (sx + w > image.image.getWidth()) {
                        w = image.image.getWidth() - sx;
                    }

                    if (sy + h > image.image.getHeight()) {
                        h = image.image.getHeight() - sy;
                    }

                    g.drawRegion(image.image, sx, sy, w, h, tp.kind == 1 ? 2 : 0, x + tx, y + tp.top, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(logPrefix + this.id);
        }

    }

    /**
     * The last two input bytes hold a big-endian 16-bit check value. The bytes before them are
     * mixed with their position and key bytes, hashed as h = h*31 + b kept to 16 bits, and
     * compared with that value. A mismatch or a failed UTF-8 conversion returns an empty string.
     */
    private static String decodeText(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        int i;
        for(i = 0; i < length; ++i) {
            decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int hash = 0;

        for(i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & '\uffff';
        }

        int expected = ((encoded[length] & 255) << 8 | encoded[length + 1] & 255) & '\uffff';
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
