/*
 * Loads animation data for spriteId from ImageCache.thumbnails. If there is no entry, a
 * placeholder is stored and a request goes through NetworkClient, and each paint retries the cache
 * until data arrives. parseData builds frame clip rectangles, sequences of positioned parts split
 * into back and front lists, and a frameData play order, plus per-section byte arrays in extended
 * mode. nextFrame walks frameData under one of four timing modes. The paintCurrent methods draw
 * the current sequence, while paintFrameAt and paintBackFrameAt draw any sequence by index,
 * optionally flipped.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {
	private static String errorPrefix;
	private boolean extended;

	public SpriteAnimation() {
		new ObjectList();
		this.rawArrays = new byte[4][];
		new ObjectList();
		this.spriteId = 0;
		this.timingMode = 0;
		this.offsets = new byte[4];
		this.loop = false;
		this.listA = new ObjectList();
		this.listB = new ObjectList();
		this.listC = new ObjectList();
		this.listD = new ObjectList();
		this.listE = new ObjectList();
		this.listF = new ObjectList();
		this.listG = new ObjectList();
		new ObjectList();
	}

	/**
	 * spriteId is set before loadSprite because it keys the cache lookup and the request. extended
	 * is also set first because parseData reads it. The no-argument constructor loads nothing.
	 */
	public SpriteAnimation(short spriteId, boolean extended) {
		new ObjectList();
		this.rawArrays = new byte[4][];
		new ObjectList();
		this.spriteId = 0;
		this.timingMode = 0;
		this.offsets = new byte[4];
		this.loop = false;
		this.listA = new ObjectList();
		this.listB = new ObjectList();
		this.listC = new ObjectList();
		this.listD = new ObjectList();
		this.listE = new ObjectList();
		this.listF = new ObjectList();
		this.listG = new ObjectList();
		new ObjectList();
		this.spriteId = spriteId;
		this.extended = extended;
		this.loadSprite((byte[]) null);
	}

	/**
	 * This constructor leaves extended false. duration -1 selects mode 3 and 0 selects mode 1. Any
	 * other value is a span in milliseconds made absolute, e.g. 2000 at clock time 10000 gives
	 * deadline 12000 in mode 2.
	 */
	public SpriteAnimation(short spriteId, long duration, int delay, boolean loop) {
		new ObjectList();
		this.rawArrays = new byte[4][];
		new ObjectList();
		this.spriteId = 0;
		this.timingMode = 0;
		this.offsets = new byte[4];
		this.loop = false;
		this.listA = new ObjectList();
		this.listB = new ObjectList();
		this.listC = new ObjectList();
		this.listD = new ObjectList();
		this.listE = new ObjectList();
		this.listF = new ObjectList();
		this.listG = new ObjectList();
		new ObjectList();
		this.spriteId = spriteId;
		this.deadline = duration;
		this.loopDelay = delay;
		this.loop = loop;
		this.loadSprite((byte[]) null);
		if (duration == -1L) {
			this.timingMode = 3;
		} else if (duration == 0L) {
			this.timingMode = 1;
		} else {
			this.deadline += System.currentTimeMillis();
			this.timingMode = 2;
		}

	}

	private static void initStrings() {
		errorPrefix = decodeString(new byte[]{});
	}

	/**
	 * Draws the front parts of the sequence at index, not the current one. Parts are skipped while
	 * ImageCache has no image for spriteId, and an exception in one part is printed and ends the
	 * remaining parts.
	 */
	public final void paintFrameAt(ScaledGraphics graphics, int baseX, int baseY, int index, int flip) {
		if (this.ensureLoaded() && index < this.sequences.size()) {
			Pair pair = (Pair) this.sequences.elementAt(index);

			try {
				ObjectList parts = pair.second;

				for (int i = 0; i < parts.size(); ++i) {
					Position pos = (Position) parts.elementAt(i);
					game3.SpriteCache frame = this.frames[pos.depth];
					game3.CachedImage img = ImageCache.getImage(this.spriteId);
					if (img != null && img.image != null) {
						int drawX = pos.x;
						int srcW = frame.clipWidth;
						int srcH = frame.frameHeight;
						int srcX = frame.clipX;
						int srcY = frame.clipY;
						int imgW = img.image.getWidth();
						int imgH = img.image.getHeight();
						// The source rectangle is fitted into the image: an origin past the edge
						// restarts at 0, and the size is cut to what remains. E.g. image width 64,
						// clipX 50 and clipWidth 20 give srcW 14.
						if (srcX > imgW) {
							srcX = 0;
						}

						if (srcY > imgH) {
							srcY = 0;
						}

						if (srcX + srcW > imgW) {
							srcW = imgW - srcX;
						}

						if (srcY + srcH > imgH) {
							srcH = imgH - srcY;
						}

						int mirror = 0;
						if (pos.kind == 1) {
							mirror = 2;
						}

						// Flip 2 or 6 toggles each part's transform between 0 and 2 and reflects
						// its x about baseX. E.g. a part at x 4 with width 10 is drawn from -14,
						// so its right edge lands at -4.
						if (flip == 2 || flip == 6) {
							if (mirror == 2) {
								mirror = 0;
							} else {
								mirror = 2;
							}

							drawX = -(drawX + srcW);
						}

						graphics.drawRegion(img.image, srcX, srcY, srcW, srcH, mirror, baseX + drawX, baseY + pos.y, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same as paintFrameAt, but for the back parts, those with flags 0.
	 */
	public final void paintBackFrameAt(ScaledGraphics graphics, int baseX, int baseY, int index, int flip) {
		if (this.ensureLoaded() && index < this.sequences.size()) {
			Pair pair = (Pair) this.sequences.elementAt(index);

			try {
				ObjectList parts = pair.first;

				for (int i = 0; i < parts.size(); ++i) {
					Position pos = (Position) parts.elementAt(i);
					game3.SpriteCache frame = this.frames[pos.depth];
					game3.CachedImage img = ImageCache.getImage(this.spriteId);
					if (img != null && img.image != null) {
						int drawX = pos.x;
						int srcW = frame.clipWidth;
						int srcH = frame.frameHeight;
						int srcX = frame.clipX;
						int srcY = frame.clipY;
						int imgW = img.image.getWidth();
						int imgH = img.image.getHeight();
						if (srcX > imgW) {
							srcX = 0;
						}

						if (srcY > imgH) {
							srcY = 0;
						}

						if (srcX + srcW > imgW) {
							srcW = imgW - srcX;
						}

						if (srcY + srcH > imgH) {
							srcH = imgH - srcY;
						}

						int mirror = 0;
						if (pos.kind == 1) {
							mirror = 2;
						}

						if (flip == 2 || flip == 6) {
							if (mirror == 2) {
								mirror = 0;
							} else {
								mirror = 2;
							}

							drawX = -(drawX + srcW);
						}

						graphics.drawRegion(img.image, srcX, srcY, srcW, srcH, mirror, baseX + drawX, baseY + pos.y, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads, in this order: a frame count with five unsigned bytes per frame, then a short
	 * sequence count. Each sequence is a part count followed by parts of short, short and byte,
	 * then kind and flags. Next come frame entries counted by an unsigned byte, one skipped byte,
	 * three byte-length-prefixed arrays and three offset bytes. Any read error is swallowed,
	 * keeping what was parsed so far.
	 */
	private void parseData(byte[] data) {
		int armourIndex = 0;
		if (data != null) {
			DataInputStream stream = null;

			try {
				// Clearing first makes a reparse replace the sequences instead of appending to
				// them.
				this.sequences.removeAllElements();
				this.frames = null;
				DataInputStream input = stream = new DataInputStream(new ByteArrayInputStream(data));
				short frameCount = (short) input.readByte();
				this.frames = new game3.SpriteCache[frameCount];

				for (int i = 0; i < frameCount; ++i) {
					this.frames[i] = new game3.SpriteCache(input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte(),
							input.readUnsignedByte());
				}

				short sequenceCount = input.readShort();

				for (int i = 0; i < sequenceCount; ++i) {
					byte posCount = input.readByte();
					ObjectList backParts = new ObjectList();
					ObjectList frontParts = new ObjectList();

					for (int j = 0; j < posCount; ++j) {
						game3.Position pos = new game3.Position(input.readShort(), input.readShort(), input.readByte());
						pos.kind = input.readByte();
						pos.flags = input.readByte();
						// Parts with flags 0 go to Pair.first, and all others go to Pair.second.
						if (pos.flags == 0) {
							backParts.addElement(pos);
						} else {
							frontParts.addElement(pos);
						}
					}

					this.sequences.addElement(new Pair(backParts, frontParts));
				}

				short frameDataLen = (short) input.readUnsignedByte();
				this.frameData = new byte[frameDataLen];

				// In extended mode each -1 entry starts a new section; sections 2 to 8 are collected separately.
				for (int i = 0; i < frameDataLen; ++i) {
					// Each entry is read as a short, but only its low byte is kept.
					this.frameData[i] = (byte) input.readShort();
					if (this.extended) {
						if (armourIndex == 2 && this.frameData[i] != -1) {
							this.listA.addElement(String.valueOf(this.frameData[i]));
						}

						if (armourIndex == 3 && this.frameData[i] != -1) {
							this.listB.addElement(String.valueOf(this.frameData[i]));
						}

						if (armourIndex == 4 && this.frameData[i] != -1) {
							this.listC.addElement(String.valueOf(this.frameData[i]));
						}

						if (armourIndex == 5 && this.frameData[i] != -1) {
							this.listD.addElement(String.valueOf(this.frameData[i]));
						}

						if (armourIndex == 6 && this.frameData[i] != -1) {
							this.listE.addElement(String.valueOf(this.frameData[i]));
						}

						if (armourIndex == 7 && this.frameData[i] != -1) {
							this.listF.addElement(String.valueOf(this.frameData[i]));
						}

						if (armourIndex == 8 && this.frameData[i] != -1) {
							this.listG.addElement(String.valueOf(this.frameData[i]));
						}

						if (this.frameData[i] == -1) {
							++armourIndex;
						}
					}
				}

				// The first values come from the first section. E.g. entries 5, 0, 3, 2, -1, -1,
				// 7, 9, -1 give frameCount 5, ticks 3 and height 2, and put 7 and 9 into
				// section2Bytes.
				if (this.extended) {
					this.frameCount = this.frameData[0];
					this.ticks = this.frameData[2];
					this.height = this.frameData[3];
					this.section2Bytes = toByteArray(this.listA);
					this.section3Bytes = toByteArray(this.listB);
					this.section4Bytes = toByteArray(this.listC);
					this.section5Bytes = toByteArray(this.listD);
					this.section6Bytes = toByteArray(this.listE);
					this.section7Bytes = toByteArray(this.listF);
					// An empty section 7 or 8 becomes a zero-filled array of frameCount entries.
					if (this.section7Bytes == null || this.section7Bytes.length == 0) {
						this.section7Bytes = new byte[this.frameCount];
					}

					this.section8Bytes = toByteArray(this.listG);
					if (this.section8Bytes == null || this.section8Bytes.length == 0) {
						this.section8Bytes = new byte[this.frameCount];
					}

					// The collecting lists are emptied so a later parse starts its sections fresh.
					this.listA.removeAllElements();
					this.listB.removeAllElements();
					this.listC.removeAllElements();
					this.listD.removeAllElements();
					this.listE.removeAllElements();
					this.listF.removeAllElements();
					this.listG.removeAllElements();
				}

				input.readByte();
				byte bytesLen = input.readByte();
				this.rawArrays[0] = new byte[bytesLen];

				int i;
				for (i = 0; i < bytesLen; ++i) {
					this.rawArrays[0][i] = input.readByte();
				}

				byte bytesOff = input.readByte();
				this.rawArrays[1] = new byte[bytesOff];

				for (i = 0; i < bytesOff; ++i) {
					this.rawArrays[1][i] = input.readByte();
				}

				byte bytesAnim = input.readByte();
				this.rawArrays[3] = new byte[bytesAnim];

				for (i = 0; i < bytesAnim; ++i) {
					this.rawArrays[3][i] = input.readByte();
				}

				// Set before the offset bytes, so data ending after the third array still counts
				// as loaded.
				this.loaded = true;

				try {
					// These are provisional offsets of length minus 7, e.g. 3 for a 10-byte array.
					// If the stream ends before the offset bytes, the read below throws, the outer
					// catch ends parsing, and these values stay.
					this.offsets[0] = (byte) (this.rawArrays[0].length - 7);
					this.offsets[1] = (byte) (this.rawArrays[1].length - 7);
					this.offsets[2] = (byte) (this.rawArrays[3].length - 7);
					this.offsets[3] = (byte) (this.rawArrays[3].length - 7);
				} catch (Exception e) {
				}

				this.offsets[0] = input.readByte();
				this.offsets[1] = input.readByte();
				this.offsets[2] = input.readByte();
				this.offsets[3] = this.offsets[2];
			} catch (Exception e) {
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
				}

			}

		}
	}

	public final void setTiming(long duration) {
		if (duration == -1L) {
			this.timingMode = 3;
		} else if (duration == 0L) {
			this.timingMode = 1;
		} else {
			this.deadline = duration + System.currentTimeMillis();
			this.timingMode = 2;
		}

	}

	/**
	 * Each string was made from a byte value, so parseByte gives the same byte back; e.g. "-3"
	 * becomes -3.
	 */
	private static byte[] toByteArray(ObjectList list) {
		byte[] result = new byte[list.size()];

		for (int i = 0; i < result.length; ++i) {
			result[i] = Byte.parseByte((String) list.elementAt(i));
		}

		return result;
	}

	/**
	 * Moves frameCursor through frameData and takes the entry there as currentSequence. Modes 0
	 * and 1 wrap to 0 and set finished on wrap. Mode 2 keeps looping and sets finished once
	 * deadline has passed. Mode 3 pauses on wrap. Nothing happens while no sequences exist, and
	 * exceptions are swallowed.
	 */
	public final void nextFrame() {
		if (this.sequences.size() > 0) {
			try {
				if (!this.paused) {
					switch (this.timingMode) {
						case 0:
							++this.frameCursor;
							if (this.frameCursor >= this.frameData.length) {
								this.finished = true;
								this.frameCursor = 0;
							}

							this.currentSequence = this.frameData[this.frameCursor];
							return;
						case 1:
							++this.frameCursor;
							if (this.frameCursor >= this.frameData.length) {
								this.frameCursor = 0;
								this.finished = true;
							}

							this.currentSequence = this.frameData[this.frameCursor];
							return;
						case 2:
							++this.frameCursor;
							if (this.deadline - System.currentTimeMillis() < 0L) {
								this.finished = true;
							}

							if (this.frameCursor >= this.frameData.length) {
								this.frameCursor = 0;
							}

							this.currentSequence = this.frameData[this.frameCursor];
							return;
						case 3:
							++this.frameCursor;
							if (this.frameCursor >= this.frameData.length) {
								this.frameCursor = 0;
								this.setPaused(true);
							}

							this.currentSequence = this.frameData[this.frameCursor];
							return;
						default:
							return;
					}
				} else if (this.pauseDeadline - System.currentTimeMillis() >= 0L) {
					return;
				}

				this.setPaused(false);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns false on the call that triggers a load even when parsing succeeds, so drawing starts
	 * on the following call.
	 */
	private boolean ensureLoaded() {
		if (this.loaded) {
			return true;
		} else {
			this.loadSprite((byte[]) null);
			return false;
		}
	}

	/**
	 * Draws the current sequence's front parts at their positions plus the offset, with each
	 * part's own transform and no flip. Nothing is drawn while paused or before loading.
	 */
	public final void paintCurrentFront(ScaledGraphics graphics, int offsetX, int offsetY) {
		try {
			if (!this.ensureLoaded()) {
				return;
			}

			if (this.paused) {
				return;
			}

			if (this.currentSequence >= this.sequences.size()) {
				return;
			}

			ObjectList list = ((Pair) this.sequences.elementAt(this.currentSequence)).second;

			for (int i = 0; i < list.size(); ++i) {
				Position pos = (Position) list.elementAt(i);
				game3.SpriteCache frame = this.frames[pos.depth];
				game3.CachedImage img = ImageCache.getImage(this.spriteId);
				if (img != null && img.image != null) {
					short drawX = pos.x;
					int imgW = frame.clipWidth;
					int imgH = frame.frameHeight;
					int clipX = frame.clipX;
					int clipY = frame.clipY;
					if (clipX > img.image.getWidth()) {
						clipX = 0;
					}

					if (clipY > img.image.getHeight()) {
						clipY = 0;
					}

					if (clipX + imgW > img.image.getWidth()) {
						imgW = img.image.getWidth() - clipX;
					}

					if (clipY + imgH > img.image.getHeight()) {
						imgH = img.image.getHeight() - clipY;
					}

					int mirror = 0;
					if (pos.kind == 1) {
						mirror = 2;
					}

					graphics.drawRegion(img.image, clipX, clipY, imgW, imgH, mirror, offsetX + drawX, offsetY + pos.y, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The sprite id follows errorPrefix, identifying the sprite that failed.
			System.err.println(new StringBuilder(errorPrefix).append(this.spriteId).toString());
		}

	}

	/**
	 * The cache key is spriteId as a decimal string. With no entry, an empty RawData is stored
	 * before the request, so only one request per id is sent while it stays. An entry without data
	 * leaves the object unloaded, and cached data replaces initialData.
	 */
	private void loadSprite(byte[] initialData) {
		try {
			game3.RawData cache;
			if ((cache = (RawData) ImageCache.thumbnails.get(new StringBuilder().append(this.spriteId).toString())) != null && cache.data != null) {
				initialData = cache.data;
			}

			if (cache == null) {
				RawData placeholder = new RawData();
				ImageCache.thumbnails.put(new StringBuilder().append(this.spriteId).toString(), placeholder);
				NetworkClient.getInstance().sendShortType2(this.spriteId);
				System.currentTimeMillis();
			}

			if (initialData == null || initialData.length <= 0) {
				return;
			}

			this.parseData(initialData);
		} catch (Exception e) {
		}

	}

	/**
	 * Pausing happens only when loopDelay is positive, with pauseDeadline set to now plus
	 * loopDelay. Otherwise paused is forced false, so mode 3 simply loops.
	 */
	private void setPaused(boolean isPaused) {
		if (this.loopDelay > 0) {
			this.paused = isPaused;
			if (this.paused) {
				this.pauseDeadline = System.currentTimeMillis() + this.loopDelay;
			}

		} else {
			this.paused = false;
		}
	}

	/**
	 * Same as paintCurrentFront, but for the back parts.
	 */
	public final void paintCurrentBack(ScaledGraphics graphics, int offsetX, int offsetY) {
		try {
			if (!this.ensureLoaded()) {
				return;
			}

			if (this.paused) {
				return;
			}

			if (this.currentSequence >= this.sequences.size()) {
				return;
			}

			ObjectList list = ((Pair) this.sequences.elementAt(this.currentSequence)).first;

			for (int i = 0; i < list.size(); ++i) {
				Position pos = (Position) list.elementAt(i);
				game3.SpriteCache frame = this.frames[pos.depth];
				game3.CachedImage img = ImageCache.getImage(this.spriteId);
				if (img != null && img.image != null) {
					short drawX = pos.x;
					int imgW = frame.clipWidth;
					int imgH = frame.frameHeight;
					int clipX = frame.clipX;
					int clipY = frame.clipY;
					if (clipX > img.image.getWidth()) {
						clipX = 0;
					}

					if (clipY > img.image.getHeight()) {
						clipY = 0;
					}

					if (clipX + imgW > img.image.getWidth()) {
						imgW = img.image.getWidth() - clipX;
					}

					if (clipY + imgH > img.image.getHeight()) {
						imgH = img.image.getHeight() - clipY;
					}

					int mirror = 0;
					if (pos.kind == 1) {
						mirror = 2;
					}

					graphics.drawRegion(img.image, clipX, clipY, imgW, imgH, mirror, offsetX + drawX, offsetY + pos.y, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(new StringBuilder(errorPrefix).append(this.spriteId).toString());
		}

	}

	// Decodes an obfuscated string and verifies its trailing 16-bit checksum.
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		for (int i = 0; i < length; i++) {
			decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
					& 0xff);
		}
		int checksum = 0;
		for (int i = 0; i < length; i++) {
			// Each decoded byte folds in as checksum times 31 plus the byte, kept to 16 bits. The
			// result must equal the last two bytes read big-endian; e.g. bytes 1 and 2 give 1,
			// then 33, so the tail must be 0 and 33.
			checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
		}
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public byte frameCount;
	/**
	 * Index into sequences, taken from frameData by nextFrame.
	 */
	private byte currentSequence;
	private byte frameCursor;
	public boolean finished;
	public boolean loop;
	/**
	 * In mode 2, the absolute clock time after which nextFrame sets finished.
	 */
	public long deadline;
	private long pauseDeadline;
	public short spriteId;
	public byte ticks;
	public byte height;
	public long timestamp;
	private ObjectList listA;
	private ObjectList listB;
	private ObjectList listC;
	private ObjectList listD;
	private ObjectList listE;
	private ObjectList listF;
	private ObjectList listG;
	public byte[] section4Bytes;
	public byte[] section5Bytes;
	public byte[] section6Bytes;
	public byte[] section2Bytes;
	public byte[] section8Bytes;
	public byte[] section7Bytes;
	public byte[] section3Bytes;
	private boolean paused;
	public boolean loaded;
	public byte[] frameData;
	private byte timingMode;
	public int loopDelay;
	public ObjectList sequences = new ObjectList();
	private byte[][] rawArrays;
	private byte[] offsets;
	/**
	 * Clip rectangles, indexed by each Position's depth.
	 */
	private SpriteCache[] frames;

	static {
		// Runs at class load, so errorPrefix is set before any error message.
		initStrings();
		new Bootstrap();
		new ObjectList();
	}
}
