/*
 * Loads a sprite's frame layout from a byte payload fetched by sprite id, steps through it over
 * time, and draws frames as clipped regions of the atlas image that Draw.loadImage returns for the
 * same id. Construction or the first draw calls loadFromCache, which either parses bytes already
 * stored in Draw.pendingImages or registers a placeholder and sends a request; until parseData
 * sets loaded, every draw call just retries the load. After loading, advance moves frameIndex
 * through frameTimings to choose currentFrame by the rule timingMode selects, drawCurrent and
 * drawCurrentBack render that frame, and drawFrame and drawFrameBack render any frame by number
 * with optional mirroring.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite {

    public byte count;
    /**
     * One ListPair per frame of the payload; its primary list holds slots whose mode is 0 (drawn
     * by the Back methods) and its secondary list holds slots of every other mode.
     */
    public SyncVector frames = new SyncVector();
    /**
     * Atlas cells indexed by SpriteSlot.layer; each gives the source rectangle (srcX, srcY,
     * tileWidth, tileHeight) that a slot draws.
     */
    private TileCache[] cells;
    /**
     * In timing mode 2, the absolute wall-clock time in milliseconds after which advance sets
     * finished.
     */
    public long deadlineMillis;
    public long spareTime;

    /**
     * Set by parseData once the frames, timing list and extra blocks are read; every draw method
     * draws nothing while it is false.
     */
    public boolean loaded;
    public boolean finished;
    private boolean paused;
    /**
     * Set only by the two-argument constructor; when true, parseData splits frameTimings into -1
     * separated sections and fills count, frameSpeed, layerType and the data arrays.
     */
    private boolean extendedFormat;
    /**
     * Time at which a pause started by setPaused(true) ends; advance checks it on each tick while
     * paused.
     */
    private long pauseDeadlineMillis;
    /**
     * Three length-prefixed byte blocks from the payload, stored at indices 0, 1 and 3; index 2 is
     * never filled here.
     */
    private byte[][] extraData;
    /**
     * Four bytes read from the payload's tail; index 3 always repeats index 2.
     */
    private byte[] paletteOffsets;
    // frame timing data
    public byte[] frameTimings;
    /**
     * Sections 2 to 8 of the extended timing list, converted back to bytes from the matching
     * pendingValues lists.
     */
    public byte[] dataV;
    public byte[] dataW;
    public byte[] dataX;
    public byte[] dataY;
    public byte[] dataZ;
    public byte[] dataA;
    public byte[] dataB;

    private SyncVector pendingValuesV = new SyncVector(); // values of timing section 2
    private SyncVector pendingValuesW = new SyncVector(); // values of timing section 3
    private SyncVector pendingValuesX = new SyncVector(); // values of timing section 4
    private SyncVector pendingValuesY = new SyncVector(); // values of timing section 5
    private SyncVector pendingValuesZ = new SyncVector(); // values of timing section 6
    private SyncVector pendingValuesA = new SyncVector(); // values of timing section 7
    private SyncVector pendingValuesB = new SyncVector(); // values of timing section 8

    public short spriteId;
    /**
     * Modes 0 and 1 loop the sequence and flag finished at each wrap, mode 2 loops and flags
     * finished once deadlineMillis passes, mode 3 pauses for delayMillis after each full pass.
     */
    private byte timingMode;
    /**
     * Pause length used by timing mode 3; zero or less means the sprite never pauses.
     */
    public int delayMillis;
    /**
     * Index into frames of the frame the drawCurrent methods show, copied from
     * frameTimings[frameIndex] by advance.
     */
    private byte currentFrame;
    /**
     * Position within frameTimings; advance increments it before reading, so the first tick shows
     * entry 1.
     */
    private byte frameIndex;
    public byte frameSpeed;
    public byte layerType;
    public boolean loopEnabled;

    private static String errorPrefix;

    static {
        initStrings();
        new SyncVector();
        new SyncVector();
    }

    private static void initStrings() {
        errorPrefix = decodeText(new byte[]{});
    }

    /**
     * Leaves spriteId at 0 and loads nothing; the payload is requested on the first draw through
     * ensureLoaded.
     */
    public AnimatedSprite() {
        new SyncVector();
        new SyncVector();
        new SyncVector();
        paletteOffsets = new byte[4];
        extraData = new byte[4][];
        spriteId = 0;
        timingMode = 0;
        loopEnabled = false;
    }

    public AnimatedSprite(short _spriteId, boolean _hasFrameData) {
        new SyncVector();
        new SyncVector();
        new SyncVector();
        paletteOffsets = new byte[4];
        extraData = new byte[4][];
        spriteId = 0;
        timingMode = 0;
        loopEnabled = false;
        spriteId = _spriteId;
        // extendedFormat must be set before loadFromCache, because parseData reads it to decide
        // whether to split the timing sections.
        extendedFormat = _hasFrameData;
        loadFromCache(null);
    }

    public AnimatedSprite(short _spriteId, long _duration, int _delay, boolean _loop) {
        new SyncVector();
        new SyncVector();
        new SyncVector();
        paletteOffsets = new byte[4];
        extraData = new byte[4][];
        spriteId = 0;
        timingMode = 0;
        loopEnabled = false;
        spriteId = _spriteId;
        deadlineMillis = _duration;
        delayMillis = _delay;
        loopEnabled = _loop;
        loadFromCache(null);
        // A -1 duration selects mode 3, 0 selects mode 1, and any other value becomes an absolute
        // deadline in mode 2, e.g. 3000 at time T gives T + 3000.
        if (deadlineMillis == -1L) {
            timingMode = 3;
            return;
        } else if (deadlineMillis == 0L) {
            timingMode = 1;
            return;
        } else {
            deadlineMillis += System.currentTimeMillis();
            timingMode = 2;
            return;
        }
    }

    /**
     * Draws the secondary slots of frame frameNum at (x, y); a frame number at or past the frame
     * count draws nothing, and an exception is printed and skips the remaining slots.
     */
    public final void drawFrame(final ScaledGraphics g, final int x, final int y, final int frameNum, final int direction) {
        if (!this.ensureLoaded()) {
            return;
        }
        if (frameNum < this.frames.size()) {
            final ListPair frame = (ListPair) this.frames.elementAt(frameNum);
            try {
                final SyncVector secondary = frame.secondary;
                for (int j = 0; j < secondary.size(); ++j) {
                    final SpriteSlot spriteElement = (SpriteSlot) secondary.elementAt(j);
                    final TileCache cellData = this.cells[spriteElement.layer];
                    CachedImage cacheEntry;
                    // The atlas is looked up by spriteId for every slot, and a slot is skipped
                    // until that image has arrived.
                    if ((cacheEntry = Draw.loadImage(spriteId)) == null || cacheEntry.image == null) {
                        continue;
                    }
                    final int drawX = spriteElement.posX;
                    final int width = cellData.tileWidth;
                    final int height = cellData.tileHeight;
                    short srcX = cellData.srcX;
                    short srcY = cellData.srcY;
                    final int atlasWidth = cacheEntry.image.getWidth();
                    final int atlasHeight = cacheEntry.image.getHeight();
                    // A source origin past the atlas edge is reset to 0 instead of reading outside
                    // the image.
                    if (srcX > atlasWidth) {
                        srcX = 0;
                    }
                    if (srcY > atlasHeight) {
                        srcY = 0;
                    }
                    // Clips the cell to the atlas: with a 64-pixel-wide atlas, srcX 56 and
                    // tileWidth 16, only 64 - 56 = 8 columns are drawn.
                    final int clippedWidth = (srcX + width > atlasWidth) ? (atlasWidth - srcX) : width;
                    final int clippedHeight = (srcY + height > atlasHeight) ? (atlasHeight - srcY) : height;
                    final int transformFlag = spriteElement.flags;
                    // A flags value of 1 selects transform 2; any other value draws with transform
                    // 0.
                    final int defaultFlip = (transformFlag == 1) ? 2 : 0;
                    int flip = defaultFlip;
                    int offsetX = drawX;
                    // directions 2 and 6 mirror the frame horizontally
                    if (direction == 2 || direction == 6) {
                        // Mirroring toggles the transform so an already flipped slot is drawn
                        // unflipped, and reflects the slot around x: posX 5 with width 10 moves
                        // from x+5..x+15 to x-15..x-5.
                        flip = ((defaultFlip == 2) ? 0 : 2);
                        offsetX = -(drawX + clippedWidth);
                    }
                    g.drawRegion(cacheEntry.image, srcX, srcY, clippedWidth, clippedHeight, flip, x + offsetX, y + spriteElement.posY, 0);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as drawFrame, but draws the frame's primary (mode 0) slots.
     */
    public final void drawFrameBack(final ScaledGraphics g, final int x, final int y, final int frameNum, final int direction) {
        if (!this.ensureLoaded()) {
            return;
        }
        if (frameNum < this.frames.size()) {
            final ListPair frame = (ListPair) this.frames.elementAt(frameNum);
            try {
                final SyncVector primary = frame.primary;
                for (int j = 0; j < primary.size(); ++j) {
                    final SpriteSlot spriteElement = (SpriteSlot) primary.elementAt(j);
                    final TileCache cellData = this.cells[spriteElement.layer];
                    CachedImage cacheEntry;
                    if ((cacheEntry = Draw.loadImage(spriteId)) == null || cacheEntry.image == null) {
                        continue;
                    }
                    final int drawX = spriteElement.posX;
                    final int width = cellData.tileWidth;
                    final int height = cellData.tileHeight;
                    short srcX = cellData.srcX;
                    short srcY = cellData.srcY;
                    final int atlasWidth = cacheEntry.image.getWidth();
                    final int atlasHeight = cacheEntry.image.getHeight();
                    if (srcX > atlasWidth) {
                        srcX = 0;
                    }
                    if (srcY > atlasHeight) {
                        srcY = 0;
                    }
                    final int clippedWidth = (srcX + width > atlasWidth) ? (atlasWidth - srcX) : width;
                    final int clippedHeight = (srcY + height > atlasHeight) ? (atlasHeight - srcY) : height;
                    final int transformFlag = spriteElement.flags;
                    final int defaultFlip = (transformFlag == 1) ? 2 : 0;
                    int flip = defaultFlip;
                    int offsetX = drawX;
                    if (direction == 2 || direction == 6) {
                        flip = ((defaultFlip == 2) ? 0 : 2);
                        offsetX = -(drawX + clippedWidth);
                    }
                    g.drawRegion(cacheEntry.image, srcX, srcY, clippedWidth, clippedHeight, flip, x + offsetX, y + spriteElement.posY, 0);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the payload in a fixed order: cells, frames with their slots, timing list, one skipped
     * byte, three extra blocks, then palette bytes. Any exception stops reading silently, so
     * loaded stays false if reading fails before the extra blocks are done.
     */
    private void parseData(final byte[] data) {
        if (data != null) {
            DataInputStream in = null;
            try {
                // Clearing first keeps a second parse from appending to frames left by an earlier
                // one.
                this.frames.removeAllElements();
                this.cells = null;
                in = new DataInputStream(new ByteArrayInputStream(data));
                // The cell count is a signed byte, so a payload can describe 0 to 127 cells.
                final short cellCount = in.readByte();
                this.cells = new TileCache[cellCount];
                int i = 0;
                while (i < cellCount) {
                    // Each cell is five unsigned bytes passed in order to TileCache.
                    this.cells[i] = new TileCache(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
                    ++i;
                }
                final short bitmapCount = in.readShort();
                SpriteSlot element = null;
                i = 0;
                while (i < bitmapCount) {
                    // Each frame starts with its slot count; each slot is two shorts and a byte
                    // for the constructor, followed by its flags and mode bytes.
                    final byte slotCount = in.readByte();
                    final SyncVector mainVec = new SyncVector();
                    final SyncVector loopVec = new SyncVector();
                    int loopi = 0;
                    while (loopi < slotCount) {
                        element = new SpriteSlot(in.readShort(), in.readShort(), in.readByte());
                        element.flags = in.readByte();
                        element.mode = in.readByte();
                        // Mode 0 slots go to the primary list drawn by the Back methods; any other
                        // mode goes to the secondary list.
                        if (element.mode == 0) {
                            mainVec.addElement(element);
                        } else {
                            loopVec.addElement(element);
                        }
                        ++loopi;
                    }
                    this.frames.addElement(new ListPair(mainVec, loopVec));
                    ++i;
                }
                // Up to 255 entries, each stored as a short of which only the low byte is kept.
                final short frameDataCount = (short) in.readUnsignedByte();
                this.frameTimings = new byte[frameDataCount];
                // -1 entries separate the sections of the timing data
                int separator = 0;
                for (i = 0; i < frameDataCount; ++i) {
                    this.frameTimings[i] = (byte) in.readShort();
                    if (this.extendedFormat) {
                        if (separator == 2 && this.frameTimings[i] != -1) {
                            // Values are kept as strings and parsed back into bytes by toBytes.
                            this.pendingValuesV.addElement(String.valueOf(this.frameTimings[i]));
                        }
                        if (separator == 3 && this.frameTimings[i] != -1) {
                            this.pendingValuesW.addElement(String.valueOf(this.frameTimings[i]));
                        }
                        if (separator == 4 && this.frameTimings[i] != -1) {
                            this.pendingValuesX.addElement(String.valueOf(this.frameTimings[i]));
                        }
                        if (separator == 5 && this.frameTimings[i] != -1) {
                            this.pendingValuesY.addElement(String.valueOf(this.frameTimings[i]));
                        }
                        if (separator == 6 && this.frameTimings[i] != -1) {
                            this.pendingValuesZ.addElement(String.valueOf(this.frameTimings[i]));
                        }
                        if (separator == 7 && this.frameTimings[i] != -1) {
                            this.pendingValuesA.addElement(String.valueOf(this.frameTimings[i]));
                        }
                        if (separator == 8 && this.frameTimings[i] != -1) {
                            this.pendingValuesB.addElement(String.valueOf(this.frameTimings[i]));
                        }
                        // The separator is counted after the checks, so a -1 itself belongs to no
                        // section: entries 4, -1, 9, -1, 1, 2, -1 put 1 and 2 into section 2
                        // (pendingValuesV).
                        if (this.frameTimings[i] == -1) {
                            ++separator;
                        }
                    }
                }
                if (this.extendedFormat) {
                    // Entries 0, 2 and 3 of the raw timing list double as header values; entry 1
                    // is not read here.
                    this.count = this.frameTimings[0];
                    this.frameSpeed = this.frameTimings[2];
                    this.layerType = this.frameTimings[3];
                    dataV = toBytes(this.pendingValuesV);
                    dataW = toBytes(this.pendingValuesW);
                    dataX = toBytes(this.pendingValuesX);
                    dataY = toBytes(this.pendingValuesY);
                    dataZ = toBytes(this.pendingValuesZ);
                    dataA = toBytes(this.pendingValuesA);
                    // Sections 7 and 8 fall back to zero-filled arrays of length count when the
                    // payload leaves them empty.
                    if (dataA == null || dataA.length == 0) {
                        dataA = new byte[this.count];
                    }
                    dataB = toBytes(this.pendingValuesB);
                    if (dataB == null || dataB.length == 0) {
                        dataB = new byte[this.count];
                    }
                    // Clearing the pending lists keeps a later parse from adding to these values.
                    this.pendingValuesV.removeAllElements();
                    this.pendingValuesW.removeAllElements();
                    this.pendingValuesX.removeAllElements();
                    this.pendingValuesY.removeAllElements();
                    this.pendingValuesZ.removeAllElements();
                    this.pendingValuesA.removeAllElements();
                    this.pendingValuesB.removeAllElements();
                }
                // One byte between the timing list and the extra blocks is read and discarded.
                in.readByte();
                i = in.readByte();
                this.extraData[0] = new byte[i];
                for (separator = 0; separator < i; ++separator) {
                    this.extraData[0][separator] = in.readByte();
                }
                i = in.readByte();
                this.extraData[1] = new byte[i];
                for (separator = 0; separator < i; ++separator) {
                    this.extraData[1][separator] = in.readByte();
                }
                i = in.readByte();
                this.extraData[3] = new byte[i];
                for (separator = 0; separator < i; ++separator) {
                    this.extraData[3][separator] = in.readByte();
                }
                // loaded is set before the palette bytes, so a payload that ends here still counts
                // as loaded.
                this.loaded = true;
                try {
                    // Fallback offsets of block length minus 7, e.g. a 10-byte block gives 3; they
                    // survive only if the three reads below fail.
                    this.paletteOffsets[0] = (byte) (this.extraData[0].length - 7);
                    this.paletteOffsets[1] = (byte) (this.extraData[1].length - 7);
                    this.paletteOffsets[2] = (byte) (this.extraData[3].length - 7);
                    this.paletteOffsets[3] = (byte) (this.extraData[3].length - 7);
                } catch (final Exception ex) {
                }
                this.paletteOffsets[0] = in.readByte();
                this.paletteOffsets[1] = in.readByte();
                this.paletteOffsets[2] = in.readByte();
                this.paletteOffsets[3] = this.paletteOffsets[2];
            } catch (final Exception ex2) {
            } finally {
                try {
                    in.close();
                } catch (final Exception ex3) {
                }
            }
        }
    }

    /**
     * Applies the same mode selection as the four-argument constructor; frameIndex, finished and
     * paused are left unchanged.
     */
    public final void setTiming(final long deadline) {
        if (deadline == -1L) {
            this.timingMode = 3;
            return;
        }
        if (deadline == 0L) {
            this.timingMode = 1;
            return;
        }
        this.deadlineMillis = deadline + System.currentTimeMillis();
        this.timingMode = 2;
    }

    /**
     * Parses each stored string with Byte.parseByte; the strings came from String.valueOf on
     * bytes, so each fits a byte, and an empty vector yields an empty array.
     */
    private static byte[] toBytes(final SyncVector v) {
        final byte[] b = new byte[v.size()];
        for (int i = 0; i < b.length; ++i) {
            b[i] = Byte.parseByte((String) v.elementAt(i));
        }
        return b;
    }

    /**
     * Steps the animation by one tick; does nothing while there are no frames, and any exception,
     * such as frameTimings not yet set, is swallowed.
     */
    public final void advance() {
        if (this.frames.size() > 0) {
            try {
                if (!this.paused) {
                    switch (this.timingMode) {
                    case 0: {
                        ++this.frameIndex;
                        // Reaching the end wraps to entry 0 and flags finished; the animation
                        // keeps looping afterwards.
                        if (this.frameIndex >= this.frameTimings.length) {
                            this.finished = true;
                            this.frameIndex = 0;
                        }
                        this.currentFrame = this.frameTimings[this.frameIndex];
                        return;
                    }
                    case 1: {
                        // Mode 1 behaves the same as mode 0.
                        ++this.frameIndex;
                        if (this.frameIndex >= this.frameTimings.length) {
                            this.frameIndex = 0;
                            this.finished = true;
                        }
                        this.currentFrame = this.frameTimings[this.frameIndex];
                        return;
                    }
                    case 2: {
                        ++this.frameIndex;
                        // finished depends only on the deadline; the sequence wraps on its own.
                        if (this.deadlineMillis - System.currentTimeMillis() < 0L) {
                            this.finished = true;
                        }
                        if (this.frameIndex >= this.frameTimings.length) {
                            this.frameIndex = 0;
                        }
                        this.currentFrame = this.frameTimings[this.frameIndex];
                        return;
                    }
                    case 3: {
                        ++this.frameIndex;
                        if (this.frameIndex >= this.frameTimings.length) {
                            this.frameIndex = 0;
                            // After a full pass, setPaused hides the sprite for delayMillis; with
                            // no positive delay the pass simply repeats.
                            this.setPaused(true);
                        }
                        this.currentFrame = this.frameTimings[this.frameIndex];
                        return;
                    }
                    default:
                        return;
                    }
                } else {
                    // While paused the index does not move; the tick after the deadline only
                    // resumes, and the next tick steps.
                    if (this.pauseDeadlineMillis - System.currentTimeMillis() < 0L) {
                        this.setPaused(false);
                        return;
                    }
                }
            } catch (final Exception ex) {
            }
        }
    }

    /**
     * Returns false on the call that triggers a load even when that load succeeds, so drawing
     * starts on the following call.
     */
    private boolean ensureLoaded() {
        if (this.loaded) {
            return true;
        }
        this.loadFromCache(null);
        return false;
    }

    /**
     * Draws the secondary slots of currentFrame without mirroring; nothing is drawn while unloaded
     * or paused.
     */
    public final void drawCurrent(final ScaledGraphics g, final int x, final int y) {
        try {
            if (!this.ensureLoaded()) {
                return;
            }
            if (this.paused) {
                return;
            }
            if (this.currentFrame >= this.frames.size()) {
                return;
            }
            final SyncVector secondary = ((ListPair) this.frames
                    .elementAt(this.currentFrame)).secondary;
            for (int j = 0; j < secondary.size(); ++j) {
                final SpriteSlot spriteElement = (SpriteSlot) secondary.elementAt(j);
                final TileCache cellData = this.cells[spriteElement.layer];
                CachedImage cacheEntry;
                if ((cacheEntry = Draw.loadImage(spriteId)) == null || cacheEntry.image == null) {
                    continue;
                }
                final short drawX = spriteElement.posX;
                final int width = cellData.tileWidth;
                final int height = cellData.tileHeight;
                short srcX = cellData.srcX;
                short srcY = cellData.srcY;
                if (srcX > cacheEntry.image.getWidth()) {
                    srcX = 0;
                }
                if (srcY > cacheEntry.image.getHeight()) {
                    srcY = 0;
                }
                int clippedWidth = width;
                if (srcX + width > cacheEntry.image.getWidth()) {
                    clippedWidth = cacheEntry.image.getWidth() - srcX;
                }
                int clippedHeight = height;
                if (srcY + height > cacheEntry.image.getHeight()) {
                    clippedHeight = cacheEntry.image.getHeight() - srcY;
                }
                g.drawRegion(
                        cacheEntry.image,
                        srcX,
                        srcY,
                        clippedWidth,
                        clippedHeight,
                        (spriteElement.flags == 1) ? 2 : 0,
                        x + drawX,
                        y + spriteElement.posY,
                        0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Prints errorPrefix followed by the sprite id so the log shows which sprite failed.
            System.err.println(new StringBuilder(errorPrefix).append(spriteId).toString());
        }
    }

    /**
     * Uses bytes stored under the sprite id's decimal string in Draw.pendingImages; with no entry
     * it stores an empty RawPayload and asks ServerActions to send the id. The placeholder means
     * later calls find an entry and do not send again, and parsing happens only once an entry
     * holds non-empty data.
     */
    private void loadFromCache(byte[] data) {
        try {
            RawPayload payload;
            final String spriteKey = new StringBuilder().append(spriteId).toString();
            if ((payload = (RawPayload) Draw.pendingImages.get(spriteKey)) != null && payload.data != null) {
                data = payload.data;
            }
            if (payload == null) {
                payload = new RawPayload();
                Draw.pendingImages.put(spriteKey, payload);
                ServerActions.getInstance().sendOneShort(spriteId);
                System.currentTimeMillis();
            }
            if (data != null && data.length > 0) {
                this.parseData(data);
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Pausing takes effect only with a positive delayMillis, ending delayMillis from now;
     * otherwise the sprite is left unpaused.
     */
    private void setPaused(final boolean paused) {
        if (this.delayMillis > 0) {
            this.paused = paused;
            if (this.paused) {
                this.pauseDeadlineMillis = System.currentTimeMillis()
                        + this.delayMillis;
            }
        } else {
            this.paused = false;
        }
    }

    /**
     * Same as drawCurrent, but for the primary (mode 0) slots.
     */
    public final void drawCurrentBack(final ScaledGraphics g, final int x, final int y) {
        try {
            if (!this.ensureLoaded()) {
                return;
            }
            if (this.paused) {
                return;
            }
            if (this.currentFrame >= this.frames.size()) {
                return;
            }
            final SyncVector primary = ((ListPair) this.frames
                    .elementAt(this.currentFrame)).primary;
            for (int j = 0; j < primary.size(); ++j) {
                final SpriteSlot spriteElement = (SpriteSlot) primary.elementAt(j);
                final TileCache cellData = this.cells[spriteElement.layer];
                CachedImage cacheEntry;
                if ((cacheEntry = Draw.loadImage(spriteId)) == null || cacheEntry.image == null) {
                    continue;
                }
                final short drawX = spriteElement.posX;
                final int width = cellData.tileWidth;
                final int height = cellData.tileHeight;
                short srcX = cellData.srcX;
                short srcY = cellData.srcY;
                if (srcX > cacheEntry.image.getWidth()) {
                    srcX = 0;
                }
                if (srcY > cacheEntry.image.getHeight()) {
                    srcY = 0;
                }
                int clippedWidth = width;
                if (srcX + width > cacheEntry.image.getWidth()) {
                    clippedWidth = cacheEntry.image.getWidth() - srcX;
                }
                int clippedHeight = height;
                if (srcY + height > cacheEntry.image.getHeight()) {
                    clippedHeight = cacheEntry.image.getHeight() - srcY;
                }
                g.drawRegion(
                        cacheEntry.image,
                        srcX,
                        srcY,
                        clippedWidth,
                        clippedHeight,
                        (spriteElement.flags == 1) ? 2 : 0,
                        x + drawX,
                        y + spriteElement.posY,
                        0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            System.err.println(new StringBuilder(errorPrefix).append(spriteId).toString());
        }
    }

    // decodes an encoded string whose last two bytes hold a checksum of the result
    private static String decodeText(final byte[] encoded) {
        final int length = encoded.length - 2;
        final byte[] key = {};
        if (key.length == 0) return "";
        final byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((encoded[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash: multiply by 31 and add each decoded byte, masked to 16 bits after
            // every step.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        // The stored checksum is read high byte first from the last two bytes; a mismatch yields
        // an empty string.
        if (checksum != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (final Exception e) {
            return "";
        }
    }
}
