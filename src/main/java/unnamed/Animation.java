/*
 * Holds one animation's frame data and draws its frames from the image that ImageStore returns for
 * the same id. The data is a byte block taken from ImageStore's secondary cache; on the first
 * request for an id, loadFromCache stores an empty entry and asks ServerLink for it. Until the
 * data arrives, each draw call retries the load through ensureLoaded and draws nothing. parseData
 * fills frameDefs with clip rectangles, frames with two layers of positions per frame, and
 * frameIndices with the playback order. advanceFrame steps a cursor through that order according
 * to mode, and the drawCurrent methods render the frame it selects.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Animation
{
  /**
   * Text printed before the animation id when a drawing call catches an exception.
   */
  private static String errorPrefix = decodeString(new byte[] { });

  static {
    new SyncList();
    new SyncList();
  }

  /**
   * One Pair per frame group read by parseData; left holds positions whose state byte was 0 and is
   * drawn by the secondary methods, right holds all others and is drawn by the primary methods.
   */
  public SyncList frames = new SyncList();
  /**
   * Clip rectangles indexed by Position.posZ; a posZ outside the array throws inside a draw
   * method, which catches the exception.
   */
  private SpriteCache[] frameDefs;
  /**
   * Set by parseData once the clip definitions, frames, frame order and sequences have been read;
   * while it is false, draw calls retry the load.
   */
  public boolean loaded;
  /**
   * Offset bytes read at the end of the data; after a complete parse the fourth equals the third.
   */
  private byte[] frameOffsets = new byte[4];
  public long baseTime;
  /**
   * Absolute time in milliseconds after which mode 2 marks the animation finished.
   */
  public long deadlineMillis;
  /**
   * Frame numbers into frames, in playback order; with hasExtraData the same entries are also
   * split into groups by -1 markers.
   */
  public byte[] frameIndices;
  public boolean looping;
  public boolean finished;
  /**
   * Index into frameIndices; wraps to 0 after the last entry.
   */
  private byte frameCursor;
  /**
   * Frame chosen by advanceFrame; the drawCurrent methods draw nothing when it is not below
   * frames.size().
   */
  private byte currentFrame;
  /**
   * Chosen from the deadline: 1 for 0, 3 for -1, and 2 for any other value; it stays 0 with the
   * constructors that take no deadline.
   */
  private byte mode;
  /**
   * Pause in milliseconds that mode 3 takes after each pass; 0 or less means no pause.
   */
  public int loopDelay;
  private long timerEndMillis;
  /**
   * While true, advanceFrame only checks timerEndMillis, and both drawCurrent methods draw
   * nothing.
   */
  private boolean useTimer;
  public short id = 0;

  public Animation() {
  }

  public Animation(short id, long deadline, int block, boolean looping) {
    this.id = id;
    deadlineMillis = deadline;
    loopDelay = block;
    this.looping = looping;
    loadFromCache(null);
    if (deadline == -1L) mode = 3;
    else if (deadline == 0L) mode = 1;
    else {
      // Turns the relative delay into an absolute time: a deadline of 5000 given at time T becomes
      // T + 5000.
      this.deadlineMillis += System.currentTimeMillis();
      mode = 2;
    }
  }

  /**
   * Uses the same mode selection as the constructor, but does not reset frameCursor, finished or
   * the pause timer.
   */
  public final void setMode(long deadline) {
    if (deadline == -1L) mode = 3;
    else if (deadline == 0L) mode = 1;
    else {
      deadlineMillis = deadline + System.currentTimeMillis();
      mode = 2;
    }
  }

  /**
   * Draws the left layer of the frame chosen by advanceFrame at x, y; drawCurrentPrimary does the
   * same for the right layer.
   */
  public final void drawCurrentSecondary(Graphics2 g, int x, int y) {
    try {
      if (!ensureLoaded()) return;
      if (useTimer) return;
      if (currentFrame >= frames.size()) return;
      SyncList positions = ((Pair)frames.elementAt(currentFrame)).left;
      for (int i = 0; i < positions.size(); i++)
      {
        Position pos = (Position)positions.elementAt(i);
        SpriteCache sc = frameDefs[pos.posZ];
        CachedImage cachedImage;
        // Looks up the shared image for this id for each position and skips the position while the
        // image is unavailable.
        if ((cachedImage = ImageStore.loadImage(id)) != null && cachedImage.image != null)
        {
          short absXPos = pos.posX;
          int w = sc.clipWidth;
          int h = sc.clipHeight;
          short xpos = sc.clipX;
          short ypos = sc.clipY;
          if (xpos > cachedImage.image.getWidth()) xpos = 0;
          if (ypos > cachedImage.image.getHeight()) ypos = 0;
          // Clamps the clip to the image: an origin past the edge resets to 0, and an overrunning
          // width is cut, so clipX 40 with width 30 on a 60-wide image gives width 20.
          if (xpos + w > cachedImage.image.getWidth())
            w = cachedImage.image.getWidth() - xpos;
          if (ypos + h > cachedImage.image.getHeight())
            h = cachedImage.image.getHeight() - ypos;
          // Positions of type 1 pass transform 2 and all others pass 0.
          g.drawImageRegion(cachedImage.image, xpos, ypos, w, h, pos.type == 1 ? 2 : 0, 
            x + absXPos, y + pos.posY, 0);
        }
      }
    }
    catch (Exception e)
    {
      // The frame is left undrawn and the failure is logged with the animation id.
      e.printStackTrace();
      System.err.println(errorPrefix + id);
    }
  }

  /**
   * Filled only when hasExtraData is set: bytesN holds the entries after the Nth -1 marker in
   * frameIndices, so [a,-1,b,-1,c,d,-1,e] gives bytes2 {c,d} and bytes3 {e}.
   */
  public byte[] bytes2;
  public byte[] bytes3;
  public byte[] bytes4;
  public byte[] bytes5;
  public byte[] bytes6;
  public byte[] bytes7;
  public byte[] bytes8;

  /**
   * Taken from frameIndices entries 0, 2 and 3 when hasExtraData is set; unitCount also sizes the
   * fallback arrays for bytes7 and bytes8.
   */
  public byte unitCount;
  public byte frameWidth;
  public byte extraByte;
  /**
   * Scratch lists that collect the decimal strings of grouped entries during parseData; they are
   * cleared after conversion so that a repeated parse starts empty.
   */
  private SyncList listIndex2 = new SyncList();
  private SyncList listIndex3 = new SyncList();
  private SyncList listIndex4 = new SyncList();
  private SyncList listIndex5 = new SyncList();
  private SyncList listIndex6 = new SyncList();
  private SyncList listIndex7 = new SyncList();
  private SyncList listIndex8 = new SyncList();

  {
    new SyncList();
    new SyncList();
    new SyncList();
  }

  private boolean hasExtraData;
  /**
   * Sequences read after the frame order; parseData fills slots 0, 1 and 3 only.
   */
  private byte[][] sequences = new byte[4][];

  /**
   * Leaves mode at 0, so advanceFrame marks the animation finished at each wrap.
   */
  public Animation(short id, boolean hasExtras) {
    this.id = id;
    this.hasExtraData = hasExtras;
    loadFromCache(null);
  }

  /**
   * Reads, in order: a byte count of clip definitions of five unsigned bytes each; a short count
   * of frame groups, each with a byte count of positions made of two shorts and three bytes; an
   * unsigned byte count of frame-order shorts; one skipped byte; three length-prefixed sequences;
   * and three offset bytes. A read past the end is caught, and the parse stops where it was.
   */
  private void parseData(byte[] data) {
    if (data == null) return; // Guard against null data
    DataInputStream dis = null;
    try {
      // Clears earlier results so that a repeated parse does not append to the old frames.
      frames.removeAllElements();
      frameDefs = null;
      dis = new DataInputStream(new ByteArrayInputStream(data));
      // A count byte above 127 reads as negative, so the array allocation throws and the parse
      // ends with nothing loaded.
      short defCount = (short) dis.readByte();
      frameDefs = new SpriteCache[defCount];
      for (int idx = 0; idx < defCount; idx++) {
        frameDefs[idx] = new SpriteCache(
          dis.readUnsignedByte(),
          dis.readUnsignedByte(),
          dis.readUnsignedByte(),
          dis.readUnsignedByte(),
          dis.readUnsignedByte()
        );
      }
      short frameGroupCount = dis.readShort();
      for (int i = 0; i < frameGroupCount; i++) {
        short posCount = dis.readByte();
        SyncList left = new SyncList();
        SyncList right = new SyncList();
        for (int j = 0; j < posCount; j++) {
          Position pos = new Position(dis.readShort(), dis.readShort(), dis.readByte());
          pos.type = dis.readByte();
          pos.state = dis.readByte();
          // State 0 goes to the left layer and any other value to the right layer.
          if (pos.state == 0) left.addElement(pos);
          else right.addElement(pos);
        }
        frames.addElement(new Pair(left, right));
      }
      short frameListLen = (short) dis.readUnsignedByte();
      frameIndices = new byte[frameListLen];
      short counter = 0;
      for (int k = 0; k < frameListLen; k++) {
        // Each entry is stored as a byte, so a short outside -128 to 127 wraps; for example, 300
        // becomes 44.
        frameIndices[k] = (byte) dis.readShort();
        if (hasExtraData) {
          if (counter == 2 && frameIndices[k] != -1) listIndex2.addElement(String.valueOf(frameIndices[k]));
          if (counter == 3 && frameIndices[k] != -1) listIndex3.addElement(String.valueOf(frameIndices[k]));
          if (counter == 4 && frameIndices[k] != -1) listIndex4.addElement(String.valueOf(frameIndices[k]));
          if (counter == 5 && frameIndices[k] != -1) listIndex5.addElement(String.valueOf(frameIndices[k]));
          if (counter == 6 && frameIndices[k] != -1) listIndex6.addElement(String.valueOf(frameIndices[k]));
          if (counter == 7 && frameIndices[k] != -1) listIndex7.addElement(String.valueOf(frameIndices[k]));
          if (counter == 8 && frameIndices[k] != -1) listIndex8.addElement(String.valueOf(frameIndices[k]));
          // The -1 entries are never collected; each one moves the entries that follow into the
          // next group.
          if (frameIndices[k] == -1) counter++;
        }
      }
      if (hasExtraData) {
        // Reads fixed positions, so fewer than four entries throws here and leaves bytes2 to
        // bytes8 as they were.
        unitCount = frameIndices[0];
        frameWidth = frameIndices[2];
        extraByte = frameIndices[3];
        bytes2 = toByteArray(listIndex2);
        bytes3 = toByteArray(listIndex3);
        bytes4 = toByteArray(listIndex4);
        bytes5 = toByteArray(listIndex5);
        bytes6 = toByteArray(listIndex6);
        bytes7 = toByteArray(listIndex7);
        // When group 7 or group 8 is empty, it becomes unitCount zero bytes.
        if (bytes7 == null || bytes7.length == 0) bytes7 = new byte[unitCount];
        bytes8 = toByteArray(listIndex8);
        if (bytes8 == null || bytes8.length == 0) bytes8 = new byte[unitCount];
        listIndex2.removeAllElements();
        listIndex3.removeAllElements();
        listIndex4.removeAllElements();
        listIndex5.removeAllElements();
        listIndex6.removeAllElements();
        listIndex7.removeAllElements();
        listIndex8.removeAllElements();
      }
      // Read and discarded.
      dis.readByte();
      byte seq0Len = dis.readByte();
      sequences[0] = new byte[seq0Len];
      for (int k = 0; k < seq0Len; k++) sequences[0][k] = dis.readByte();
      byte seq1Len = dis.readByte();
      sequences[1] = new byte[seq1Len];
      for (int k = 0; k < seq1Len; k++) sequences[1][k] = dis.readByte();
      byte seq3Len = dis.readByte();
      sequences[3] = new byte[seq3Len];
      for (int k = 0; k < seq3Len; k++) sequences[3][k] = dis.readByte();
      // Set before the offset bytes are read, so data that ends after the sequences still counts
      // as loaded.
      loaded = true;
      // Defaults derived from sequence lengths, replaced below by the stored values
      try {
        // A sequence 10 bytes long gives a default of 3; a default is kept only when its stored
        // byte is missing.
        frameOffsets[0] = (byte) (sequences[0].length - 7);
        frameOffsets[1] = (byte) (sequences[1].length - 7);
        frameOffsets[2] = (byte) (sequences[3].length - 7);
        frameOffsets[3] = (byte) (sequences[3].length - 7);
      } catch (Exception e) {}
      frameOffsets[0] = dis.readByte();
      frameOffsets[1] = dis.readByte();
      frameOffsets[2] = dis.readByte();
      // The fourth offset copies the third instead of reading another byte.
      frameOffsets[3] = frameOffsets[2];
    } catch (Exception e) {
      // swallow
    } finally {
      try { if (dis != null) dis.close(); } catch (Exception e) {}
    }
  }

  /**
   * Parses each stored decimal string back into a byte; an empty list gives an empty array.
   */
  private static byte[] toByteArray(SyncList list) {
    byte[] arr = new byte[list.size()];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = Byte.parseByte((String)list.elementAt(i));
    }
    return arr;
  }

  /**
   * Moves frameCursor one step and loads currentFrame from frameIndices. Modes 0 and 1 set
   * finished at each wrap, mode 2 loops and sets finished once the deadline has passed, and mode 3
   * starts the loopDelay pause at each wrap.
   */
  public final void advanceFrame() {
    try {
      // Nothing is played before the frames have been parsed.
      if (frames.size() <= 0) return;
      if (useTimer) {
        // Ends the pause once its end time has passed; the cursor does not move on that call.
        if (timerEndMillis - System.currentTimeMillis() < 0L) startTimer(false);
        return;
      }
      switch (mode) {
      case 0:
        if (++frameCursor >= frameIndices.length) {
          finished = true;
          frameCursor = 0;
        }
        currentFrame = frameIndices[frameCursor];
        break;
      case 1:
        if (++frameCursor >= frameIndices.length) {
          frameCursor = 0;
          finished = true;
        }
        currentFrame = frameIndices[frameCursor];
        break;
      case 2:
        frameCursor++;
        // Once set, finished stays true, and this mode keeps looping after the deadline.
        if (deadlineMillis - System.currentTimeMillis() < 0L)
          finished = true;
        if (frameCursor >= frameIndices.length)
          frameCursor = 0;
        currentFrame = frameIndices[frameCursor];
        break;
      case 3:
        // With three entries and the cursor at 2, the step wraps the cursor to 0 and starts the
        // pause, so the first frame waits until the pause ends before it is shown.
        if (++frameCursor >= frameIndices.length) {
          frameCursor = 0;
          startTimer(true);
        }
        currentFrame = frameIndices[frameCursor];
        break;
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Returns false and retries the load while nothing has been parsed, so data that arrives during
   * this call is still not drawn until the next call.
   */
  private boolean ensureLoaded()
  {
    if (!loaded) {
      loadFromCache(null);
      return false;
    }
    return true;
  }

  /**
   * Same steps as drawCurrentSecondary, applied to the right layer.
   */
  public final void drawCurrentPrimary(Graphics2 g, int x, int y)
  {
    try {
      if (!ensureLoaded()) {
        return;
      }
      if (useTimer) return;
      if (currentFrame >= frames.size()) {
        return;
      }
      SyncList positions = ((Pair)frames.elementAt(currentFrame)).right;
      for (int i = 0; i < positions.size(); i++) {
        Position pos = (Position)positions.elementAt(i);
        SpriteCache sc = frameDefs[pos.posZ];
        CachedImage cachedImage;
        if ((cachedImage = ImageStore.loadImage(id)) != null && cachedImage.image != null) {
          short absXPos = pos.posX;
          int w = sc.clipWidth;
          int h = sc.clipHeight;
          short xpos = sc.clipX;
          short ypos = sc.clipY;
          if (xpos > cachedImage.image.getWidth()) xpos = 0;
          if (ypos > cachedImage.image.getHeight()) ypos = 0;
          if (xpos + w > cachedImage.image.getWidth()) w = cachedImage.image.getWidth() - xpos;
          if (ypos + h > cachedImage.image.getHeight()) h = cachedImage.image.getHeight() - ypos;
          g.drawImageRegion(cachedImage.image, xpos, ypos, w, h, pos.type == 1 ? 2 : 0, x + absXPos, y + pos.posY, 0);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.err.println(errorPrefix + id);
    }
  }

  /**
   * Draws the right layer of a given frame number instead of the current one, ignores the pause,
   * and can mirror the frame horizontally.
   */
  public final void drawPrimary(Graphics2 g, int x, int y, int frameIdx, int flipType) {
    if (!ensureLoaded()) return;
    if (frameIdx >= frames.size()) return;
    Pair pair = (Pair)frames.elementAt(frameIdx);
    try
    {
      SyncList positions = pair.right;
      for (int j = 0; j < positions.size(); j++) {
        Position pos = (Position)positions.elementAt(j);
        SpriteCache sc = frameDefs[pos.posZ];
        CachedImage cachedImage;
        if ((cachedImage = ImageStore.loadImage(id)) == null || cachedImage.image == null)
          continue;
        int absXPos = pos.posX;
        int w = sc.clipWidth;
        int h = sc.clipHeight;
        short xpos = sc.clipX;
        short ypos = sc.clipY;
        int imgW = cachedImage.image.getWidth();
        int imgH = cachedImage.image.getHeight();
        if (xpos > imgW) xpos = 0;
        if (ypos > imgH) ypos = 0;
        if (xpos + w > imgW) w = imgW - xpos;
        if (ypos + h > imgH) h = imgH - ypos;
        int trans = pos.type == 1 ? 2 : 0;
        // For flipType 2 or 6, the transform toggles between 0 and 2 and the x offset is mirrored
        // about x, so a part at posX 5 with width 10 lands at -15.
        if (flipType == 2 || flipType == 6) {
          trans = (trans == 2) ? 0 : 2;
          absXPos = -(absXPos + w);
        }
        g.drawImageRegion(cachedImage.image, xpos, ypos, w, h, trans, x + absXPos, y + pos.posY, 0);
      }
    } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Left-layer counterpart of drawPrimary, with the same clamping and mirroring.
   */
  public final void drawSecondary(Graphics2 g, int x, int y, int frameIdx, int flipType) {
    if (!ensureLoaded()) return;
    if (frameIdx >= frames.size()) return;
    Pair pair = (Pair)frames.elementAt(frameIdx);
    try
    {
      SyncList positions = pair.left;
      for (int j = 0; j < positions.size(); j++) {
        Position pos = (Position)positions.elementAt(j);
        SpriteCache sc = frameDefs[pos.posZ];
        CachedImage cachedImage;
        if ((cachedImage = ImageStore.loadImage(id)) == null || cachedImage.image == null)
          continue;
        int absXPos = pos.posX;
        int w = sc.clipWidth;
        int h = sc.clipHeight;
        short xpos = sc.clipX;
        short ypos = sc.clipY;
        int imgW = cachedImage.image.getWidth();
        int imgH = cachedImage.image.getHeight();
        if (xpos > imgW) xpos = 0;
        if (ypos > imgH) ypos = 0;
        if (xpos + w > imgW) w = imgW - xpos;
        if (ypos + h > imgH) h = imgH - ypos;
        int trans = pos.type == 1 ? 2 : 0;
        if (flipType == 2 || flipType == 6) {
          trans = (trans == 2) ? 0 : 2;
          absXPos = -(absXPos + w);
        }
        g.drawImageRegion(cachedImage.image, xpos, ypos, w, h, trans, x + absXPos, y + pos.posY, 0);
      }
    } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * With loopDelay above 0, passing true sets the pause to end loopDelay milliseconds from now and
   * passing false clears it; with loopDelay of 0 or less the pause is never entered.
   */
  private void startTimer(boolean startTimer) {
    if (loopDelay > 0) {
      useTimer = startTimer;
      if (useTimer) timerEndMillis = System.currentTimeMillis() + loopDelay;
    } else {
      useTimer = false;
    }
  }

  /**
   * Uses the cached block for this id when it holds data. On the first call for the id it stores
   * an empty block and sends the request, so later calls find that entry and send nothing more.
   */
  private void loadFromCache(byte[] data)
  {
    try
    {
      DataBlock entry;
      if ((entry = (DataBlock) ImageStore.secondaryCache.get("" + id)) != null && entry.data != null)
        data = entry.data;
      // An existing entry without data means a request has already been sent.
      if (entry == null) {
        DataBlock newEntry = new DataBlock();
        ImageStore.secondaryCache.put("" + id, newEntry);
        ServerLink.getInstance().sendCPacket(id);
        System.currentTimeMillis();
      }
      if (data == null || data.length <= 0)
      {
        return;
      }
      parseData(data);
    } catch (Exception ignored) {
      // Silently ignore exceptions
    }
  }

  /**
   * Decodes a string from the provided encoded byte array.
   * Performs XOR decryption and checksum verification on the data.
   *
   * @param encodedData the encoded byte array to decode
   * @return the decoded string, or an empty string if validation fails
   */
  private static String decodeString(byte[] encodedData)
  {
    // Length of decoded string (excluding 2-byte checksum)
    final int MESSAGE_LENGTH = encodedData.length - 2;

    // Allocate buffer for decoded message

    // Encryption key bytes
    final byte[] KEY = { };
    // With no key bytes there is nothing to index, so decoding stops here before the buffer is
    // sized from the input length.
    if (KEY.length == 0) return "";
    byte[] decodedBytes = new byte[MESSAGE_LENGTH];

    // === Step 1: Decrypt each byte using XOR with a positional pseudo-key ===
    for (int i = 0; i < MESSAGE_LENGTH; i++)
    {
      // Apply simple reversible decryption:
      // (encodedByte XOR positionTransform) - key
      decodedBytes[i] = (byte) (((encodedData[i] & 0xFF)
                                 ^ ((i * 13) & 0xFF)                // position-dependent mask
                                 ^ (KEY[(i * 7 + 3) & 0x0F] & 0xFF))// key mask
                                - (KEY[i & 0x0F] & 0xFF)); // subtract key byte
    }

    // === Step 2: Verify integrity using checksum ===
    int calculatedChecksum = 0;
    for (int i = 0; i < MESSAGE_LENGTH; i++)
    {
      // Simple polynomial rolling hash
      calculatedChecksum = (calculatedChecksum * 31
                            + (decodedBytes[i] & 0xFF)) & 0xFFFF;
    }

    // Extract expected checksum from the last two bytes
    int expectedChecksum = ((encodedData[MESSAGE_LENGTH] & 0xFF) << 8)
                           | (encodedData[MESSAGE_LENGTH + 1] & 0xFF);

    // === Step 3: Validate checksum ===
    if (calculatedChecksum != expectedChecksum)
    {
      return ""; // Decoding failed — checksum mismatch
    }

    // === Step 4: Convert decoded bytes to UTF-8 string ===
    try
    {
      return new String(decodedBytes, 0, MESSAGE_LENGTH, "UTF-8");
    }
    catch (Exception e)
    {
      return ""; // Return empty string if decoding fails
    }
  }

}
