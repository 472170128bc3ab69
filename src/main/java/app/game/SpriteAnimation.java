/*
 * Plays a sprite animation whose bytes come from ImageCache.cacheA. loadData requests them once
 * through PacketSender when absent, and parseData turns them into source rectangles, sequences of
 * placed parts split into background and foreground lists, and a frame list of sequence indices.
 * advance steps frameIndex through that list according to playMode and copies the entry into
 * currentSeq, which drawFrameBackground and drawFrameForeground render. drawBackground and
 * drawForeground instead draw a sequence chosen by the caller, with optional horizontal mirroring.
 * Every draw goes through ensureLoaded, so drawing before the bytes arrive retries the load and
 * skips that frame.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {

    /**
     * Copied from raw frameList position 2 when hasMarkers is set, regardless of section
     * boundaries.
     */
    public byte frameRate;
    /**
     * Absolute clock time after which playMode 2 marks the animation finished; the duration
     * constructor and setDuration add the current time to the given duration.
     */
    public long deadlineMillis;
    /**
     * One Pair per sequence in the data: first holds parts whose flags byte was 0, second holds
     * all other parts. It is rebuilt on each parse.
     */
    public SyncVector sequences = new SyncVector();
    private SyncVector stopMarkers;
    /**
     * Set only by the two-argument constructor; it enables collecting the marker sections of the
     * frame list.
     */
    private boolean hasMarkers;
    private SyncVector startMarkers;
    /**
     * Milliseconds to stay paused after playMode 3 wraps; zero or less makes setPaused keep
     * playback running.
     */
    public int loopDelay;
    public short spriteId;
    private SyncVector pauseMarkers;
    /**
     * Sequence index drawn by the drawFrame methods, copied from frameList at frameIndex by
     * advance.
     */
    private byte currentSeq;
    /**
     * Modes 0 and 1 loop and set finished on each wrap, mode 2 loops until deadlineMillis passes,
     * and mode 3 pauses for loopDelay on each wrap.
     */
    private byte playMode;
    private SyncVector flipMarkers;
    private SyncVector endMarkers;
    private SyncVector eventMarkers;
    private SyncVector tickMarkers;
    public byte[] startFrames;
    public boolean looping;
    /**
     * Filled from three bytes at the end of the data, with the fourth slot copying the third.
     */
    private byte[] layerOffsets;
    private byte frameIndex;
    /**
     * Values of frame-list section 8, or frameCount zeros when that section is empty.
     */
    public byte[] endFrames;
    /**
     * Only ever set to true in this class; it is never cleared.
     */
    public boolean finished;
    /**
     * Sequence indices in playback order, each stored as the low byte of a 16-bit value.
     */
    public byte[] frameList;
    public byte[] tickFrames;
    /**
     * Values of frame-list section 7, or frameCount zeros when that section is empty.
     */
    public byte[] stopFrames;
    public long timestamp;
    /**
     * Copied from raw frameList position 3 when hasMarkers is set.
     */
    public byte modeFlag;
    /**
     * While true, advance only checks whether pauseUntil has passed, and the drawFrame methods
     * draw nothing.
     */
    private boolean paused;
    /**
     * Set once parseData has read the layer tables, and checked by every draw through
     * ensureLoaded.
     */
    public boolean loaded;
    public byte[] flipFrames;
    /**
     * Clock time at which a loop-delay pause ends; set by setPaused(true).
     */
    private long pauseUntil;
    public byte[] pauseFrames;
    public byte[] eventFrames;
    private static String errorPrefix;
    /**
     * Source rectangles indexed by Coordinate.frameIndex, each built from five unsigned bytes.
     */
    private SpriteCache[] frameData;
    /**
     * Copied from frameList position 0 when markers are parsed; it sizes the default stop and end
     * arrays.
     */
    public byte frameCount;
    /**
     * Byte tables read after the frame list. parseData fills slots 0, 1 and 3 and leaves slot 2
     * null.
     */
    private byte[][] layerData;

    static {
        initStrings();
        new Cache();
        new SyncVector();
    }

    /**
     * Leaves spriteId at 0 and playMode at 0, so the first draw loads data for id 0 through
     * ensureLoaded.
     */
    public SpriteAnimation() {
        new SyncVector();
        layerData = new byte[4][];
        new SyncVector();
        spriteId = 0;
        playMode = 0;
        layerOffsets = new byte[4];
        looping = false;
        eventMarkers = new SyncVector();
        startMarkers = new SyncVector();
        flipMarkers = new SyncVector();
        pauseMarkers = new SyncVector();
        tickMarkers = new SyncVector();
        stopMarkers = new SyncVector();
        endMarkers = new SyncVector();
        new SyncVector();
    }

    /**
     * Starts loading at once. With hasMarkers set, parseData also fills the marker arrays and
     * frameCount, frameRate and modeFlag.
     */
    public SpriteAnimation(short spriteId, boolean hasMarkers) {
        new SyncVector();
        layerData = new byte[4][];
        new SyncVector();
        this.spriteId = 0;
        playMode = 0;
        layerOffsets = new byte[4];
        looping = false;
        eventMarkers = new SyncVector();
        startMarkers = new SyncVector();
        flipMarkers = new SyncVector();
        pauseMarkers = new SyncVector();
        tickMarkers = new SyncVector();
        stopMarkers = new SyncVector();
        endMarkers = new SyncVector();
        new SyncVector();
        this.spriteId = spriteId;
        this.hasMarkers = hasMarkers;
        loadData((byte[]) null);
    }

    /**
     * Maps duration to a play mode: -1 gives mode 3, 0 gives mode 1, and anything else gives mode
     * 2 with an absolute deadline. For example, 3000 at time T gives deadlineMillis T+3000.
     */
    public SpriteAnimation(short spriteId, long duration, int loopDelay, boolean looping) {
        new SyncVector();
        layerData = new byte[4][];
        new SyncVector();
        this.spriteId = 0;
        playMode = 0;
        layerOffsets = new byte[4];
        this.looping = false;
        eventMarkers = new SyncVector();
        startMarkers = new SyncVector();
        flipMarkers = new SyncVector();
        pauseMarkers = new SyncVector();
        tickMarkers = new SyncVector();
        stopMarkers = new SyncVector();
        endMarkers = new SyncVector();
        new SyncVector();
        this.spriteId = spriteId;
        deadlineMillis = duration;
        this.loopDelay = loopDelay;
        this.looping = looping;
        loadData((byte[]) null);
        if (duration == -1L) {
            playMode = 3;
        } else if (duration == 0L) {
            playMode = 1;
        } else {
            deadlineMillis += System.currentTimeMillis();
            playMode = 2;
        }
    }

    /**
     * Called from the static initializer, so errorPrefix is set before any draw error is logged.
     */
    private static void initStrings() {
        errorPrefix = decodeString(new byte[] {});
    }

    /**
     * Draws the foreground list of the given sequence rather than currentSeq, and ignores paused.
     * An index at or past the sequence count draws nothing.
     */
    public final void drawForeground(ScaledGraphics g, int screenX, int screenY, int sequenceIndex, int flipY) {
        if (this.ensureLoaded()) {
            if (sequenceIndex < this.sequences.size()) {
                Pair pair = (Pair) this.sequences.elementAt(sequenceIndex);
                try {
                    SyncVector coords = pair.second;
                    for (int i = 0; i < coords.size(); ++i) {
                        Coordinate coord = (Coordinate) coords.elementAt(i);
                        SpriteCache sub = this.frameData[coord.frameIndex];
                        CachedImage2 spriteImg;
                        // The image is looked up for each part, and a part is skipped when no
                        // image is available. An exception stops the rest of the sequence and is
                        // printed.
                        if ((spriteImg = ImageCache.loadImage(this.spriteId)) != null && spriteImg.image != null) {
                            int dx = coord.x;
                            int w = sub.sourceWidth;
                            int h = sub.sourceHeight;
                            short rx = sub.sourceX;
                            short ry = sub.sourceY;
                            int maxW = spriteImg.image.getWidth();
                            int maxH = spriteImg.image.getHeight();
                            // A source origin past the image edge falls back to 0, and width and
                            // height are then trimmed to the image. For example, image width 64,
                            // sourceX 60 and width 10 draws 4 columns.
                            if (rx > maxW) {
                                rx = 0;
                            }

                            if (ry > maxH) {
                                ry = 0;
                            }

                            if (rx + w > maxW) {
                                w = maxW - rx;
                            }

                            if (ry + h > maxH) {
                                h = maxH - ry;
                            }

                            // Parts of kind 1 use transform 2. Flip values 2 and 6 swap the
                            // transform and mirror the offset about screenX: x 5 with width 10
                            // becomes -15, so the part covers -15 to -5 instead of 5 to 15.
                            int transform = coord.kind == 1 ? 2 : 0;
                            if (flipY == 2 || flipY == 6) {
                                transform = transform == 2 ? 0 : 2;
                                dx = -(dx + w);
                            }

                            g.drawRegion(spriteImg.image, rx, ry, w, h, transform, screenX + dx, screenY + coord.y, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Same steps as drawForeground, but it walks the first list of the pair, which holds the parts
     * whose flags byte was 0.
     */
    public final void drawBackground(ScaledGraphics g, int screenX, int screenY, int sequenceIndex, int flipY) {
        if (this.ensureLoaded()) {
            if (sequenceIndex < this.sequences.size()) {
                Pair pair = (Pair) this.sequences.elementAt(sequenceIndex);
                try {
                    SyncVector coords = pair.first;
                    for (int i = 0; i < coords.size(); ++i) {
                        Coordinate coord = (Coordinate) coords.elementAt(i);
                        SpriteCache sub = this.frameData[coord.frameIndex];
                        CachedImage2 spriteImg;
                        if ((spriteImg = ImageCache.loadImage(this.spriteId)) != null && spriteImg.image != null) {
                            int dx = coord.x;
                            int w = sub.sourceWidth;
                            int h = sub.sourceHeight;
                            short rx = sub.sourceX;
                            short ry = sub.sourceY;
                            int maxW = spriteImg.image.getWidth();
                            int maxH = spriteImg.image.getHeight();
                            if (rx > maxW) {
                                rx = 0;
                            }

                            if (ry > maxH) {
                                ry = 0;
                            }

                            if (rx + w > maxW) {
                                w = maxW - rx;
                            }

                            if (ry + h > maxH) {
                                h = maxH - ry;
                            }

                            int transform = coord.kind == 1 ? 2 : 0;
                            if (flipY == 2 || flipY == 6) {
                                transform = transform == 2 ? 0 : 2;
                                dx = -(dx + w);
                            }

                            g.drawRegion(spriteImg.image, rx, ry, w, h, transform, screenX + dx, screenY + coord.y, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads the data in a fixed order: rectangle table, sequences, frame list, three layer tables
     * and three offset bytes. A read failure stops parsing silently and keeps whatever was already
     * filled. loaded becomes true only after the layer tables have been read.
     */
    private void parseData(byte[] data) {
        if (data != null) {
            DataInputStream dis = null;

            try {
                // Clearing first makes a second parse replace the sequences rather than append to
                // them.
                this.sequences.removeAllElements();
                this.frameData = null;
                short count = (short) (dis = new DataInputStream(new ByteArrayInputStream(data))).readByte();
                this.frameData = new SpriteCache[count];

                int i;
                for (i = 0; i < count; ++i) {
                    // Each rectangle is built from five unsigned bytes passed in stream order.
                    this.frameData[i] = new SpriteCache(dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
                }

                short seqCount = dis.readShort();

                for (i = 0; i < seqCount; ++i) {
                    byte plane = dis.readByte();
                    SyncVector plane0 = new SyncVector();
                    SyncVector plane1 = new SyncVector();

                    // Each part takes 7 bytes: two shorts and a byte for the constructor, then
                    // kind and flags. Flags 0 puts the part in the background list; any other
                    // value puts it in the foreground list.
                    for (int j = 0; j < plane; ++j) {
                        Coordinate coord = new Coordinate(dis.readShort(), dis.readShort(), dis.readByte());
                        coord.kind = dis.readByte();
                        coord.flags = dis.readByte();
                        if (coord.flags == 0) {
                            plane0.addElement(coord);
                        } else {
                            plane1.addElement(coord);
                        }
                    }

                    this.sequences.addElement(new Pair(plane0, plane1));
                }

                // The frame-list length is one unsigned byte, so the list has at most 255 entries,
                // each read as a short and kept as its low byte.
                short totalSequences = (short) dis.readUnsignedByte();
                this.frameList = new byte[totalSequences];
                int sequenceIndex = 0;

                // Sections of the frame list are separated by -1; sections 2 to 8 hold marker frames.
                short frameHeights;
                for (frameHeights = 0; frameHeights < totalSequences; ++frameHeights) {
                    this.frameList[frameHeights] = (byte) dis.readShort();
                    // Example: for the list 4, -1, 7, -1, 3, 5, -1, the values 3 and 5 fall in
                    // section 2 and go to eventMarkers. Separators are never stored as markers.
                    if (this.hasMarkers) {
                        if (sequenceIndex == 2 && this.frameList[frameHeights] != -1) {
                            this.eventMarkers.addElement(String.valueOf(this.frameList[frameHeights]));
                        }

                        if (sequenceIndex == 3 && this.frameList[frameHeights] != -1) {
                            this.startMarkers.addElement(String.valueOf(this.frameList[frameHeights]));
                        }

                        if (sequenceIndex == 4 && this.frameList[frameHeights] != -1) {
                            this.flipMarkers.addElement(String.valueOf(this.frameList[frameHeights]));
                        }

                        if (sequenceIndex == 5 && this.frameList[frameHeights] != -1) {
                            this.pauseMarkers.addElement(String.valueOf(this.frameList[frameHeights]));
                        }

                        if (sequenceIndex == 6 && this.frameList[frameHeights] != -1) {
                            this.tickMarkers.addElement(String.valueOf(this.frameList[frameHeights]));
                        }

                        if (sequenceIndex == 7 && this.frameList[frameHeights] != -1) {
                            this.stopMarkers.addElement(String.valueOf(this.frameList[frameHeights]));
                        }

                        if (sequenceIndex == 8 && this.frameList[frameHeights] != -1) {
                            this.endMarkers.addElement(String.valueOf(this.frameList[frameHeights]));
                        }

                        if (this.frameList[frameHeights] == -1) {
                            ++sequenceIndex;
                        }
                    }
                }

                if (this.hasMarkers) {
                    // These read fixed positions of the raw list, whichever sections those
                    // positions fall in.
                    this.frameCount = this.frameList[0];
                    this.frameRate = this.frameList[2];
                    this.modeFlag = this.frameList[3];
                    this.eventFrames = toByteArray(this.eventMarkers);
                    this.startFrames = toByteArray(this.startMarkers);
                    this.flipFrames = toByteArray(this.flipMarkers);
                    this.pauseFrames = toByteArray(this.pauseMarkers);
                    this.tickFrames = toByteArray(this.tickMarkers);
                    this.stopFrames = toByteArray(this.stopMarkers);
                    // An empty stop or end section is replaced by frameCount zeros, so in that
                    // case the array still has frameCount entries.
                    if (this.stopFrames == null || this.stopFrames.length == 0) {
                        this.stopFrames = new byte[this.frameCount];
                    }

                    this.endFrames = toByteArray(this.endMarkers);
                    if (this.endFrames == null || this.endFrames.length == 0) {
                        this.endFrames = new byte[this.frameCount];
                    }

                    // Emptying the marker vectors keeps a later parse from adding to values from
                    // this one.
                    this.eventMarkers.removeAllElements();
                    this.startMarkers.removeAllElements();
                    this.flipMarkers.removeAllElements();
                    this.pauseMarkers.removeAllElements();
                    this.tickMarkers.removeAllElements();
                    this.stopMarkers.removeAllElements();
                    this.endMarkers.removeAllElements();
                }

                // Two bytes are read here, and only the second sets the length of layer table 0.
                frameHeights = dis.readByte();
                frameHeights = dis.readByte();
                this.layerData[0] = new byte[frameHeights];

                int index;
                for (index = 0; index < frameHeights; ++index) {
                    this.layerData[0][index] = dis.readByte();
                }

                index = dis.readByte();
                this.layerData[1] = new byte[index];

                int box;
                for (box = 0; box < index; ++box) {
                    this.layerData[1][box] = dis.readByte();
                }

                box = dis.readByte();
                this.layerData[3] = new byte[box];

                for (int part = 0; part < box; ++part) {
                    this.layerData[3][part] = dis.readByte();
                }

                // loaded is set before the trailing offset bytes are read, so data that ends after
                // the layer tables still counts as loaded.
                this.loaded = true;

                try {
                    this.layerOffsets[0] = (byte) (this.layerData[0].length - 7);
                    this.layerOffsets[1] = (byte) (this.layerData[1].length - 7);
                    this.layerOffsets[2] = (byte) (this.layerData[3].length - 7);
                    this.layerOffsets[3] = (byte) (this.layerData[3].length - 7);
                } catch (Exception ignored) {
                }

                this.layerOffsets[0] = dis.readByte();
                this.layerOffsets[1] = dis.readByte();
                this.layerOffsets[2] = dis.readByte();
                this.layerOffsets[3] = this.layerOffsets[2];
            } catch (Exception ignored) {

            } finally {
                try {
                    // Closing in finally runs on both success and failure, and its own errors are
                    // ignored.
                    dis.close();
                } catch (Exception ignored) {
                }

            }
        }

    }

    /**
     * Uses the same mapping as the duration constructor, and mode 2 measures the deadline from
     * now. Changing the mode does not reset frameIndex, finished or paused.
     */
    public final void setDuration(long duration) {
        if (duration == -1L) {
            playMode = 3;
        } else if (duration == 0L) {
            playMode = 1;
        } else {
            deadlineMillis = duration + System.currentTimeMillis();
            playMode = 2;
        }

    }

    /**
     * Markers are kept as decimal strings while they are collected, so each is parsed back here;
     * an empty vector gives an empty array.
     */
    private static byte[] toByteArray(SyncVector vector) {
        byte[] arr = new byte[vector.size()];

        for (int i = 0; i < arr.length; ++i) {
            arr[i] = Byte.parseByte((String) vector.elementAt(i));
        }

        return arr;
    }

    /**
     * Does nothing until at least one sequence exists. Modes 0 and 1 both wrap to 0 and set
     * finished. Mode 2 sets finished once the deadline passes and keeps looping. Mode 3 wraps and
     * calls setPaused(true). Every mode branch returns, so the expiry check below runs only while
     * paused.
     */
    public final void advance() {
        if (this.sequences.size() > 0) {
            try {
                if (!this.paused) {
                    switch (this.playMode) {
                        case 0:
                            ++this.frameIndex;
                            // The first call moves from index 0 to 1, so frameList[0] becomes
                            // current only after a wrap.
                            if (this.frameIndex >= this.frameList.length) {
                                this.finished = true;
                                this.frameIndex = 0;
                            }

                            this.currentSeq = this.frameList[this.frameIndex];
                            return;
                        case 1:
                            ++this.frameIndex;
                            if (this.frameIndex >= this.frameList.length) {
                                this.frameIndex = 0;
                                this.finished = true;
                            }

                            this.currentSeq = this.frameList[this.frameIndex];
                            return;
                        case 2:
                            ++this.frameIndex;
                            // The difference goes negative once the clock passes the deadline;
                            // with deadline T+3000, the first step after T+3000 sets finished.
                            if (this.deadlineMillis - System.currentTimeMillis() < 0L) {
                                this.finished = true;
                            }

                            if (this.frameIndex >= this.frameList.length) {
                                this.frameIndex = 0;
                            }

                            this.currentSeq = this.frameList[this.frameIndex];
                            return;
                        case 3:
                            ++this.frameIndex;
                            if (this.frameIndex >= this.frameList.length) {
                                this.frameIndex = 0;
                                // With loopDelay 500, the animation is paused and not drawn for
                                // about 500 ms after each wrap. With no positive loopDelay,
                                // setPaused leaves it running.
                                this.setPaused(true);
                            }

                            this.currentSeq = this.frameList[this.frameIndex];
                            return;
                        default:
                            return;
                    }
                }

                // Reached only while paused; once pauseUntil has passed, the next call steps
                // frames again.
                if (this.pauseUntil - System.currentTimeMillis() < 0L) {
                    this.setPaused(false);
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * A false result means this call only retried loadData. If the bytes were already cached,
     * parseData runs now, but the caller still skips this frame.
     */
    private boolean ensureLoaded() {
        if (this.loaded) {
            return true;
        } else {
            this.loadData((byte[]) null);
            return false;
        }
    }

    /**
     * Draws the foreground list of currentSeq at the origin without mirroring. Nothing is drawn
     * while unloaded or paused, or when currentSeq is past the last sequence.
     */
    public final void drawFrameForeground(ScaledGraphics g, int originX, int originY) {
        try {
            if (!this.ensureLoaded()) {
                return;
            }

            if (this.paused) {
                return;
            }

            if (this.currentSeq >= this.sequences.size()) {
                return;
            }

            SyncVector coords = ((Pair) this.sequences.elementAt(this.currentSeq)).second;
            for (int j = 0; j < coords.size(); ++j) {
                Coordinate coord = (Coordinate) coords.elementAt(j);
                SpriteCache sub = this.frameData[coord.frameIndex];
                CachedImage2 spriteImg;
                if ((spriteImg = ImageCache.loadImage(this.spriteId)) != null && spriteImg.image != null) {
                    short xpos = coord.x;
                    int width = sub.sourceWidth;
                    int height = sub.sourceHeight;
                    short srcx = sub.sourceX;
                    short srcy = sub.sourceY;
                    if (srcx > spriteImg.image.getWidth()) {
                        srcx = 0;
                    }

                    if (srcy > spriteImg.image.getHeight()) {
                        srcy = 0;
                    }

                    if (srcx + width > spriteImg.image.getWidth()) {
                        width = spriteImg.image.getWidth() - srcx;
                    }

                    if (srcy + height > spriteImg.image.getHeight()) {
                        height = spriteImg.image.getHeight() - srcy;
                    }

                    // Kind 1 parts use transform 2 as in drawForeground, but positions are never
                    // mirrored here.
                    g.drawRegion(spriteImg.image, srcx, srcy, width, height, coord.kind == 1 ? 2 : 0, (int) (originX + xpos), (int) (originY + coord.y), 0);
                }
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged as errorPrefix followed by spriteId instead of being rethrown.
            System.err.println(new StringBuilder(errorPrefix).append(this.spriteId).toString());
        }

    }

    /**
     * Background counterpart of drawFrameForeground, drawing the first list of the current
     * sequence's pair.
     */
    public final void drawFrameBackground(ScaledGraphics g, int originX, int originY) {
        try {
            if (!this.ensureLoaded()) {
                return;
            }

            if (this.paused) {
                return;
            }

            if (this.currentSeq >= this.sequences.size()) {
                return;
            }

            SyncVector coords = ((Pair) this.sequences.elementAt(this.currentSeq)).first;
            for (int j = 0; j < coords.size(); ++j) {
                Coordinate coord = (Coordinate) coords.elementAt(j);
                SpriteCache sub = this.frameData[coord.frameIndex];
                CachedImage2 spriteImg;
                if ((spriteImg = ImageCache.loadImage(this.spriteId)) != null && spriteImg.image != null) {
                    short xpos = coord.x;
                    int width = sub.sourceWidth;
                    int height = sub.sourceHeight;
                    short srcx = sub.sourceX;
                    short srcy = sub.sourceY;
                    if (srcx > spriteImg.image.getWidth()) {
                        srcx = 0;
                    }

                    if (srcy > spriteImg.image.getHeight()) {
                        srcy = 0;
                    }

                    if (srcx + width > spriteImg.image.getWidth()) {
                        width = spriteImg.image.getWidth() - srcx;
                    }

                    if (srcy + height > spriteImg.image.getHeight()) {
                        height = spriteImg.image.getHeight() - srcy;
                    }

                    g.drawRegion(spriteImg.image, srcx, srcy, width, height, coord.kind == 1 ? 2 : 0, (int) (originX + xpos), (int) (originY + coord.y), 0);
                }
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(new StringBuilder(errorPrefix).append(this.spriteId).toString());
        }

    }

    /**
     * Looks up the cache under the decimal spriteId string. A hit that holds bytes replaces the
     * argument. A miss stores an empty ByteBuffer2 and sends a request, and later calls then find
     * that placeholder and send no second request while they wait. Parsing runs only on non-empty
     * bytes, and errors are swallowed.
     */
    private void loadData(byte[] data) {
        try {
            ByteBuffer2 cached;
            if ((cached = (ByteBuffer2) ImageCache.cacheA.get(new StringBuilder().append(this.spriteId).toString())) != null && cached.bytes != null) {
                data = cached.bytes;
            }

            if (cached == null) {
                // Register a placeholder and request the sprite data.
                cached = new ByteBuffer2();
                ImageCache.cacheA.put(new StringBuilder().append(this.spriteId).toString(), cached);
                PacketSender.getInstance().sendShortAn(this.spriteId);
                System.currentTimeMillis();
            }

            if (data != null && data.length > 0) {
                this.parseData(data);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Pausing takes effect only with a positive loopDelay and sets pauseUntil to now plus that
     * delay. Otherwise paused is forced false, so mode 3 simply keeps looping.
     */
    private void setPaused(boolean paused) {
        if (this.loopDelay > 0) {
            this.paused = paused;
            if (this.paused) {
                this.pauseUntil = System.currentTimeMillis() + this.loopDelay;
            }
        } else {
            this.paused = false;
        }

    }

    // Decodes an encoded string and verifies its trailing 16-bit checksum.
    private static String decodeString(byte[] data) {
        byte[] ks = {};
        if (ks.length == 0) return "";
        int len = data.length - 2;
        byte[] plain = new byte[len];

        for (int i = 0; i < len; ++i) {
            int shift = ks[i * 7 + 3 & 15] & 255;
            int mask = ks[i & 15] & 255;
            // Each plain byte is the data byte XORed with a position term and one key byte, minus
            // a second key byte, all modulo 256.
            plain[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ shift) - mask & 255);
        }

        int key = 0;

        for (int i = 0; i < len; ++i) {
            // The checksum is a multiply-by-31 running hash kept to 16 bits and compared with the
            // last two data bytes read big-endian. A mismatch or a UTF-8 failure yields an empty
            // string.
            key = key * 31 + (plain[i] & 255) & '\uffff';
        }

        if (key != ((data[len] & 255) << 8 | data[len + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(plain, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
