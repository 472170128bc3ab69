/*
 * Draws numbered sprite frames, either as a region of one of five sheet images described by a
 * frame table read from a stored record, or as a standalone image kept per frame number. A frame
 * goes to its sheet when its index is inside the table and its four table values pass the size
 * checks against that sheet. Otherwise the standalone image is decoded from the record named by
 * the frame number. If nothing decodes, a request goes out through PacketSender, repeated at most
 * once a minute while the frame is still wanted, and putFrameData fills the holder when the data
 * arrives. Shared static state is frames, images and cache, and images must be loaded by
 * reloadImages before any draw or readiness check on a frame whose index lies inside a non-empty
 * table.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Instances only carry a frame rectangle; all caching state is static and shared.
 */
public final class SpriteCache
{
	/**
	 * Names of the five sheets, loaded by reloadImages in this order, so slot n matches sheet
	 * index n in column 0 of frames.
	 */
	private static String imageName0;
	private static String imageName1;
	private static String imageName2;
	private static String imageName3;
	private static String imageName4;
	/**
	 * Store record that loadFrameTable reads the frame table from.
	 */
	private static String frameTableName;

	/**
	 * Set only by the five-argument constructor; values above 32767 wrap when cast to short.
	 */
	public short frameX;
	public short frameY;
	public short frameW;
	public short frameH;

	// per frame: sheet index, x, y, width, height
	public static int[][] frames = new int[0][];

	// frames that are not on a sheet, loaded one by one and keyed by frame number
	public static Hashtable cache = new Hashtable();
	/**
	 * Indexed by column 0 of frames; null until reloadImages runs and again after releaseImages.
	 */
	private static Image[] images;


	static
	{
		// Runs first so the resource names exist before any table or image load reads them.
		initResourceNames();
		new ObjectList();
	}


	public SpriteCache(final int index, final int x, final int y, final int width, final int height)
	{
		this.frameX = (short)x;
		this.frameY = (short)y;
		this.frameW = (short)width;
		this.frameH = (short)height;
	}

	public SpriteCache()
	{
		// Each construction rereads the record and replaces the shared frames table.
		loadFrameTable();
	}

	public static int getFrameBottom(int frame) {
		// Column 4 is the value the sheet path passes to drawRegion as the region height.
		return frames[frame][4];
	}


	// drops cached images that have not been drawn for three minutes
	public static void evictStale()
	{
		// createdAt is refreshed on every draw attempt, so an entry is dropped once more than
		// 180000 ms pass without a draw. Any exception ends the sweep silently and leaves the rest
		// for the next call.
		try
		{
			for (final Enumeration enumeration = SpriteCache.cache.keys(); enumeration.hasMoreElements(); )
			{
				final String key = (String)enumeration.nextElement();
				final ImageHolder imageHolder = (ImageHolder)SpriteCache.cache.get(key);
				if (System.currentTimeMillis() - imageHolder.createdAt > 180000L)
				{
					SpriteCache.cache.remove(key);
				}
			}
		}
		catch (Exception e)
		{
			return;
		}
	}


	private static void loadFrameTable()
	{
		try
		{
			// Record layout is a signed 16-bit count, then per frame one unsigned byte for the
			// sheet index and four signed shorts for x, y, width and height. For example, a count
			// of 2 takes 2 + 2*9 = 20 bytes.
			final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveStore.readRecord(SpriteCache.frameTableName)));
			final int count = dataInputStream.readShort();
			// The table is replaced before the rows are read, so a read failing partway leaves the
			// later rows all zero.
			SpriteCache.frames = new int[count][5];
			for (int i = 0; i < count; ++i)
			{
				SpriteCache.frames[i][0] = dataInputStream.readUnsignedByte();
				SpriteCache.frames[i][1] = dataInputStream.readShort();
				SpriteCache.frames[i][2] = dataInputStream.readShort();
				SpriteCache.frames[i][3] = dataInputStream.readShort();
				SpriteCache.frames[i][4] = dataInputStream.readShort();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}


	// an image taller than 35 pixels holds three rows, of which row is drawn
	public static void drawFrameRow(final ScaledGraphics scaledGraphics, final int frame, final int x, final int y, final int transform, final int anchor, final int row) {
		// Sheet path: x and width are checked against the sheet width, and y and height against
		// its height. The frame is drawn with no transform and anchor 3, HCENTER|VCENTER, so it is
		// centred on x,y.
		if (frame < SpriteCache.frames.length
				&& SpriteCache.frames[frame][1] < SpriteCache.images[SpriteCache.frames[frame][0]].getWidth()
				&& SpriteCache.frames[frame][3] < SpriteCache.images[SpriteCache.frames[frame][0]].getWidth()
				&& SpriteCache.frames[frame][2] < SpriteCache.images[SpriteCache.frames[frame][0]].getHeight()
				&& SpriteCache.frames[frame][4] < SpriteCache.images[SpriteCache.frames[frame][0]].getHeight()) {
			scaledGraphics.drawRegion(SpriteCache.images[SpriteCache.frames[frame][0]], SpriteCache.frames[frame][1], SpriteCache.frames[frame][2], SpriteCache.frames[frame][3], SpriteCache.frames[frame][4], 0x0, x, y, 0x3);
			return;
		}
		ImageHolder imageHolder;
		// The holder is cached before decoding, so a missing record is read only once. Later calls
		// take the timed retry branch instead.
		if ((imageHolder = (ImageHolder)SpriteCache.cache.get(String.valueOf(frame))) == null)
		{
			imageHolder = new ImageHolder();
			SpriteCache.cache.put(String.valueOf(frame), imageHolder);
			imageHolder.image = Codec.decodeImage(SaveStore.readRecord(String.valueOf(frame)));
			if (imageHolder.image == null)
			{
				// lastUsed marks when the request went out, which the retry branch measures from.
				imageHolder.lastUsed = System.currentTimeMillis();
				PacketSender.getInstance().sendIntGold(frame);
			}
		}
		else if (imageHolder.image == null && System.currentTimeMillis() - imageHolder.lastUsed > 60000L)
		{
			imageHolder.lastUsed = System.currentTimeMillis();
			PacketSender.getInstance().sendIntGold(frame);
		}
		if (imageHolder != null)
		{
			if (imageHolder.image != null)
			{
				if (imageHolder.image.getHeight() > 35) {
					final int width = imageHolder.image.getWidth();
					// A 30x90 image gives rowHeight 30, so row 2 draws the band from y 60 to 90.
					final int rowHeight = imageHolder.image.getHeight() / 3;
					scaledGraphics.drawRegion(imageHolder.image, 0, row * rowHeight, width, rowHeight, 0, x, y, 0x3);
				}
				else {
					scaledGraphics.drawRegion(imageHolder.image, 0, 0, imageHolder.image.getWidth(), imageHolder.image.getHeight(), 0, x, y, 0x3);
				}
			}
			imageHolder.createdAt = System.currentTimeMillis();
		}
	}


	/**
	 * Same lookup and request logic as drawFrameRow, but it draws the whole standalone image with
	 * the caller's transform and anchor.
	 */
	public static void drawFrame(final ScaledGraphics scaledGraphics, final int frame, final int x, final int y, final int transform, final int anchor) {
		if (frame < SpriteCache.frames.length
				&& SpriteCache.frames[frame][1] < SpriteCache.images[SpriteCache.frames[frame][0]].getWidth()
				&& SpriteCache.frames[frame][3] < SpriteCache.images[SpriteCache.frames[frame][0]].getWidth()
				&& SpriteCache.frames[frame][2] < SpriteCache.images[SpriteCache.frames[frame][0]].getHeight()
				&& SpriteCache.frames[frame][4] < SpriteCache.images[SpriteCache.frames[frame][0]].getHeight()) {
			scaledGraphics.drawRegion(SpriteCache.images[SpriteCache.frames[frame][0]], SpriteCache.frames[frame][1], SpriteCache.frames[frame][2], SpriteCache.frames[frame][3], SpriteCache.frames[frame][4], transform, x, y, anchor);
			return;
		}
		ImageHolder imageHolder;
		if ((imageHolder = (ImageHolder)SpriteCache.cache.get(String.valueOf(frame))) == null)
		{
			imageHolder = new ImageHolder();
			SpriteCache.cache.put(String.valueOf(frame), imageHolder);
			imageHolder.image = Codec.decodeImage(SaveStore.readRecord(String.valueOf(frame)));
			if (imageHolder.image == null)
			{
				imageHolder.lastUsed = System.currentTimeMillis();
				PacketSender.getInstance().sendIntGold(frame);
			}
		}
		else if (imageHolder.image == null && System.currentTimeMillis() - imageHolder.lastUsed > 60000L)
		{
			imageHolder.lastUsed = System.currentTimeMillis();
			PacketSender.getInstance().sendIntGold(frame);
		}
		if (imageHolder != null)
		{
			if (imageHolder.image != null)
			{
				scaledGraphics.drawRegion(imageHolder.image, 0, 0, imageHolder.image.getWidth(), imageHolder.image.getHeight(), transform, x, y, anchor);
			}
			imageHolder.createdAt = System.currentTimeMillis();
		}
	}


	public static void reloadImages()
	{
		// The old sheets are released and collection is requested before the five new images are
		// allocated.
		SpriteCache.images = null;
		System.gc();
		SpriteCache.images = new Image[] { GameCanvas.loadImage(SpriteCache.imageName0), GameCanvas.loadImage(SpriteCache.imageName1), GameCanvas.loadImage(SpriteCache.imageName2), GameCanvas.loadImage(SpriteCache.imageName3), GameCanvas.loadImage(SpriteCache.imageName4) };
		Image.createRGBImage(new int[] { -2013265920 }, 1, 1, true);
	}


	public static void releaseImages()
	{
		SpriteCache.images = null;
		System.gc();
	}


	private static void initResourceNames()
	{
		imageName0 = decryptString(new byte[] {});
		imageName1 = decryptString(new byte[] {});
		imageName2 = decryptString(new byte[] {});
		imageName3 = decryptString(new byte[] {});
		imageName4 = decryptString(new byte[] {});
		frameTableName = decryptString(new byte[] {});
		if (frameTableName.length() == 0) frameTableName = "SpriteCache.frameTableName"; // hidden store name: a name of its own, apart from the others
	}


	public static void createInstance()
	{
		new SpriteCache();
	}


	/**
	 * Creates the holder if absent and overwrites its image, so the next draw of this frame uses
	 * the new data. The data is also written to the record named by the frame number unless
	 * GameMidlet.saveVersion is 1, in which case it lives only in memory until evicted.
	 */
	public static void putFrameData(final int frame, final byte[] data)
	{
		ImageHolder imageHolder;
		if ((imageHolder = (ImageHolder)SpriteCache.cache.get(String.valueOf(frame))) == null) {
			imageHolder = new ImageHolder();
			SpriteCache.cache.put(String.valueOf(frame), imageHolder);
		}
		imageHolder.image = Codec.decodeImage(data);
		if (GameMidlet.saveVersion != 1)
		{
			SaveStore.writeRecordLogged(String.valueOf(frame), data);
		}
	}

	/**
	 * Sheet frames are always ready. A standalone frame is ready only once its holder has an
	 * image.
	 */
	public static boolean isFrameReady(int frame) {
		ImageHolder holder;
		if (frame >= SpriteCache.frames.length
				|| SpriteCache.frames[frame][1] >= SpriteCache.images[SpriteCache.frames[frame][0]].getWidth()
				|| SpriteCache.frames[frame][3] >= SpriteCache.images[SpriteCache.frames[frame][0]].getWidth()
				|| SpriteCache.frames[frame][2] >= SpriteCache.images[SpriteCache.frames[frame][0]].getHeight()
				|| SpriteCache.frames[frame][4] >= SpriteCache.images[SpriteCache.frames[frame][0]].getHeight()) {
			// The first call for a frame starts the load and returns false even when the record
			// decodes. It reports true from the next call on.
			if ((holder = (ImageHolder)SpriteCache.cache.get(String.valueOf(frame))) == null) {
				final ImageHolder imageHolder = new ImageHolder();
				SpriteCache.cache.put(String.valueOf(frame), imageHolder);
				imageHolder.image = Codec.decodeImage(SaveStore.readRecord(String.valueOf(frame)));
				if (imageHolder.image == null) {
					imageHolder.lastUsed = System.currentTimeMillis();
					PacketSender.getInstance().sendIntGold(frame);
				}
				return false;
			}
			if (holder.image != null) {
				return true;
			}
			if (holder.image == null && System.currentTimeMillis() - holder.lastUsed > 60000L) {
				holder.lastUsed = System.currentTimeMillis();
				PacketSender.getInstance().sendIntGold(frame);
				return false;
			}
			return false;
		}
		return true;
	}


	// decodes a string whose last two bytes hold a checksum of the decoded text
	private static String decryptString(final byte[] data)
	{
		// Input shorter than 2 bytes yields an empty string. The last two bytes hold a big-endian
		// 16-bit checksum of the decoded text.
		final int length = data.length - 2;
		final byte[] key = new byte[16];
		if (data.length < 2) return "";
		final byte[] decoded = new byte[length];
		int i = 1;
		// key placeholder
		for (int pos = 0; pos < length; ++pos)
		{
			// pos*13 is masked to 8 bits before the XOR, because & binds tighter than ^. At pos 2
			// the byte is XORed with 26.
			decoded[pos] = (byte)(((data[pos] & 0xFF) ^ pos * 13 & 0xFF) & 0xFF);
			decoded[pos] = (byte)((decoded[pos] ^ (key[pos * 7 + 3 & 15] & 0xFF)) & 0xFF);
			decoded[pos] = (byte)((decoded[pos] & 0xFF) - (key[pos & 15] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int j = 0; j < length; ++j)
		{
			// The checksum folds as checksum*31 + byte, kept to 16 bits. Decoded bytes 1 and 2
			// give 1, then 1*31+2 = 33, so the trailer must be 0x00 0x21.
			checksum = checksum * 31 + (decoded[j] & 0xFF) & 0xFFFF;
		}
		if (checksum != ((data[length] & 0xFF) << 8 | (data[length + i] & 0xFF)))
		{
			return "";
		}
		try
		{
			// A decoding error here also yields an empty string.
			return new String(decoded, 0, length, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
