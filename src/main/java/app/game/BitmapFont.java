/*
 * Draws text from bitmap sprite sheets: each font pairs a sheet image with a table of glyph
 * rectangles read from a binary data file, and a charset string whose character positions index
 * that table. A static initializer decodes resource paths and charsets, builds every font once,
 * and exposes them under shared static names. measureWidth sums glyph advances, and drawText,
 * drawTextShadowed and the wrapping methods all build on it to align and break text. Drawing goes
 * through ScaledGraphics, so glyph coordinates are logical pixels; the sheet can be dropped with
 * releaseSheet and reloaded with loadSheet.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * Sheet image that glyphs are cut from; null after releaseSheet until loadSheet runs again.
	 */
	private Image sheet;
	/**
	 * Characters this font can draw; a character's index here is its row in glyphTable, and
	 * characters not found use row 0.
	 */
	private String charset;
	private String sheetPath;
	/**
	 * One row per glyph: source x, source y, width and height on the sheet, read as shorts from
	 * the data file.
	 */
	private int[][] glyphTable;
	/**
	 * Extra pixels added after every glyph's width; may be negative, as for condensedFont.
	 */
	private int spacing;
	/**
	 * Height of the last glyph row read, taken as the height of the whole font; stays 0 if the
	 * data file cannot be read.
	 */
	private int lineHeight;
	/**
	 * Charsets and resource paths, set only by initTexts; fonts of one group share a data path but
	 * each has its own sheet path.
	 */
	private static String secondarySheetPath5;
	private static String condensedDataPath;
	private static String primarySheetPath5;
	private static String secondarySheetPath3;
	private static String primarySheetPath2;
	private static String secondarySheetPath7;
	private static String primarySheetPath0;
	private static String alternateCharset;
	private static String alternateSheetPath0;
	private static String primarySheetPath3;
	private static String primarySheetPath4;
	private static String alternateSheetPath2;
	private static String alternateDataPath;
	private static String primaryDataPath;
	private static String secondarySheetPath2;
	private static String alternateSheetPath4;
	private static String alternateSheetPath3;
	private static String secondarySheetPath0;
	private static String condensedSheetPath;
	private static String secondaryDataPath;
	private static String secondarySheetPath6;
	private static String defaultCharsetText;
	private static String alternateSheetPath1;
	private static String secondarySheetPath1;
	private static String secondarySheetPath4;
	private static String primarySheetPath1;


	/**
	 * Fills the text fields through decodeString. It must run before any font is constructed,
	 * since the static block passes these fields straight to the constructor.
	 */
	private static void initTexts() {
		defaultCharsetText = decodeString(new byte[] {  });
		primarySheetPath0 = decodeString(new byte[] {  });
		primaryDataPath = decodeString(new byte[] {  });
		primarySheetPath1 = decodeString(new byte[] {  });
		primarySheetPath2 = decodeString(new byte[] {  });
		primarySheetPath3 = decodeString(new byte[] {  });
		primarySheetPath4 = decodeString(new byte[] {  });
		
		byte[] txt03b = new byte[] { -104, -63, 64, -32, -97, -84, -101, -108, -80, -109, -117, -124, 89, 31, -40, -73, 0, 5, -70, 15, -87, -3, -49, -15, -31, -40, 16 };
		primarySheetPath5 = decodeString(txt03b);
		secondarySheetPath0 = decodeString(new byte[] {  });
		secondaryDataPath = decodeString(new byte[] {  });
		secondarySheetPath1 = decodeString(new byte[] {  });
		secondarySheetPath2 = decodeString(new byte[] {  });
		secondarySheetPath3 = decodeString(new byte[] {  });
		secondarySheetPath4 = decodeString(new byte[] {  });
		secondarySheetPath5 = decodeString(new byte[] {  });
		secondarySheetPath6 = decodeString(new byte[] {  });
		secondarySheetPath7 = decodeString(new byte[] {  });
		condensedSheetPath = decodeString(new byte[] {  });
		condensedDataPath = decodeString(new byte[] {  });
		alternateCharset = decodeString(new byte[] {  });
		alternateSheetPath0 = decodeString(new byte[] {  });
		alternateDataPath = decodeString(new byte[] {  });
		alternateSheetPath1 = decodeString(new byte[] {  });
		alternateSheetPath2 = decodeString(new byte[] {  });
		alternateSheetPath3 = decodeString(new byte[] {  });
		alternateSheetPath4 = decodeString(new byte[] {  });
	}

	/**
	 * Standard charset
	 */
	private static String defaultCharset;
	/**
	 * Fonts sharing the first glyph data file
	 */
	public static BitmapFont primaryFont0, primaryFont1, primaryFont2, primaryFont3, primaryFont4, primaryFont5;
	/**
	 * Fonts sharing the second glyph data file
	 */
	public static BitmapFont secondaryFont0, secondaryFont1, secondaryFont2, secondaryFont3, secondaryFont4,
			secondaryFont5, secondaryFont6, secondaryFont7;
	/**
	 * Font with characters drawn one pixel closer together
	 */
	public static BitmapFont condensedFont;
	/**
	 * Fonts using the alternate charset
	 */
	public static BitmapFont alternateFont0, alternateFont1, alternateFont2, alternateFont3, alternateFont4;
	/**
	 * The fonts under the names the screens use. Their sheet names are hidden, so which sheet each
	 * role had cannot be told: the roles are given the primary and secondary fonts in turn.
	 */
	public static BitmapFont fontP, fontF, fontH, fontJ, fontK, fontL, fontM, fontE, highlightFont, normalFont,
			noticeFont, largeFont, smallFont, secondaryFont;

	static {
		// Texts are decoded first because the constructors below read them at once to load their
		// sheets and glyph data.
		initTexts();
		defaultCharset = defaultCharsetText;
		// The primary fonts all read glyph rectangles from primaryDataPath, so their sheets must
		// share one layout while differing in image.
		primaryFont0 = new BitmapFont(defaultCharset, primarySheetPath0, primaryDataPath, 0, (byte) 0);
		primaryFont1 = new BitmapFont(defaultCharset, primarySheetPath1, primaryDataPath, 0, (byte) 0);
		primaryFont2 = new BitmapFont(defaultCharset, primarySheetPath2, primaryDataPath, 0, (byte) 0);
		primaryFont3 = new BitmapFont(defaultCharset, primarySheetPath3, primaryDataPath, 0, (byte) 0);
		primaryFont4 = new BitmapFont(defaultCharset, primarySheetPath4, primaryDataPath, 0, (byte) 0);
		primaryFont5 = new BitmapFont(defaultCharset, primarySheetPath5, primaryDataPath, 0, (byte) 0);

		secondaryFont0 = new BitmapFont(defaultCharset, secondarySheetPath0, secondaryDataPath, 0, (byte) 0);
		secondaryFont1 = new BitmapFont(defaultCharset, secondarySheetPath1, secondaryDataPath, 0, (byte) 0);
		secondaryFont2 = new BitmapFont(defaultCharset, secondarySheetPath2, secondaryDataPath, 0, (byte) 0);
		secondaryFont3 = new BitmapFont(defaultCharset, secondarySheetPath3, secondaryDataPath, 0, (byte) 0);
		secondaryFont4 = new BitmapFont(defaultCharset, secondarySheetPath4, secondaryDataPath, 0, (byte) 0);
		secondaryFont5 = new BitmapFont(defaultCharset, secondarySheetPath5, secondaryDataPath, 0, (byte) 0);
		secondaryFont6 = new BitmapFont(defaultCharset, secondarySheetPath6, secondaryDataPath, 0, (byte) 0);
		secondaryFont7 = new BitmapFont(defaultCharset, secondarySheetPath7, secondaryDataPath, 0, (byte) 0);

		// Spacing -1 pulls each glyph one pixel closer: a glyph 6 pixels wide advances the cursor
		// by 5.
		condensedFont = new BitmapFont(defaultCharset, condensedSheetPath, condensedDataPath, -1, (byte) 0);
		alternateFont0 = new BitmapFont(alternateCharset, alternateSheetPath0, alternateDataPath, 0, (byte) 0);
		alternateFont1 = new BitmapFont(alternateCharset, alternateSheetPath1, alternateDataPath, 0, (byte) 0);
		alternateFont2 = new BitmapFont(alternateCharset, alternateSheetPath2, alternateDataPath, 0, (byte) 0);
		alternateFont3 = new BitmapFont(alternateCharset, alternateSheetPath3, alternateDataPath, 0, (byte) 0);
		alternateFont4 = new BitmapFont(alternateCharset, alternateSheetPath4, alternateDataPath, 0, (byte) 0);
		// These role names point at the same objects as the numbered fonts, so calling
		// releaseSheet through one name also empties the sheet seen through the other.
		fontP = primaryFont0;
		fontF = primaryFont1;
		fontH = primaryFont2;
		fontJ = primaryFont3;
		fontK = primaryFont4;
		fontL = primaryFont5;
		fontM = secondaryFont0;
		fontE = secondaryFont1;
		highlightFont = secondaryFont2;
		normalFont = secondaryFont3;
		noticeFont = secondaryFont4;
		largeFont = secondaryFont5;
		smallFont = secondaryFont6;
		secondaryFont = secondaryFont7;
		new SyncVector();
	}

	/**
	 * Create BitmapFont
	 * 
	 * @param theCharset
	 *            available characters
	 * @param imageFilePath
	 *            image path
	 * @param metadataFilePath
	 *            data file path
	 * @param spacing
	 *            additional blank space in pixels added between characters
	 */
	private BitmapFont(String theCharset, String imageFilePath, String metadataFilePath, int spacing, byte reserved) {
		// A failure is printed and the font object is still returned, so later draws use whatever
		// sheet and table were set by then.
		try {
			this.charset = theCharset;
			this.spacing = spacing;
			sheetPath = imageFilePath;
			DataInputStream dis = null;
			// The sheet is loaded before the table, so a missing data file still leaves an image
			// to draw from.
			loadSheet();
			glyphTable = new int[][] { { 0, 0, 1, 1 } }; // until the metadata is read: a blank placeholder glyph (missing art)
			try {
				// Data file layout: a short glyph count, then four shorts per glyph in the row
				// order of glyphTable.
				dis = new DataInputStream(getClass().getResourceAsStream(metadataFilePath));
				glyphTable = new int[dis.readShort()][];
				for (int idx = 0; idx < glyphTable.length; idx++) {
					glyphTable[idx] = new int[4];
					glyphTable[idx][0] = dis.readShort();
					glyphTable[idx][1] = dis.readShort();
					glyphTable[idx][2] = dis.readShort();
					glyphTable[idx][3] = dis.readShort();
					// Overwritten for every glyph, so the last glyph's height wins.
					lineHeight = glyphTable[idx][3];
				}
			} catch (final Exception exception) {
				// On a read failure the stream is closed; rows read before the failure stay in the
				// table.
				try {
					dis.close();
				} catch (final IOException ioException) {
					ioException.printStackTrace();
				}
			}
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Loads the image at sheetPath through GameScreen.loadImage; must be called again after
	 * releaseSheet before drawing.
	 */
	public final void loadSheet() {
		sheet = GameScreen.loadImage(sheetPath);
	}

	/**
	 * Get the height of this font
	 */
	public final int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Support method to text wrapping
	 * 
	 * @return a list of lines
	 */
	public final String[] wrapText(String text, int lineWidth) {
		// Copies the wrapped lines into an array in order, turning each element into a String.
		SyncVector lines = wrapToList(text, lineWidth);
		String[] arr = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			arr[i] = lines.elementAt(i).toString();
		}
		return arr;
	}

	/**
	 * Support method for text wrapping
	 * 
	 * @param text
	 *            The text itself
	 * @param maxWidth
	 *            The maximum width of a line
	 * @return a list of lines
	 */
	public final SyncVector wrapToList(String text, int maxWidth) {
		// Builds lines one character at a time, measuring the whole line after each append. When
		// it grows wider than maxWidth, the text before the last space is emitted and the index is
		// rewound so the next pass starts just after that space. With no space, the line minus its
		// last character is emitted and that character starts the next line; a single character
		// too wide is emitted alone.
		final SyncVector v = new SyncVector();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			// A newline always ends a line, even an empty one, so blank lines in the text are
			// kept.
			if (text.charAt(i) == '\n') {
				v.addElement(line);
				line = "";
				continue;
			}
			line += text.charAt(i);
			// Example with 5-pixel glyphs, no spacing, maxWidth 20 and text "ab cde": at "ab cd"
			// the width 25 is too wide, the space is at j=2, "ab" is emitted, and i goes 4 to 1 to
			// 2 so the loop resumes at 'c'.
			if (measureWidth(line) > maxWidth) {
				int j = line.length() - 1;
				for (; j >= 0; j--) {
					if (line.charAt(j) == ' ') {
						break;
					}
				}
				if (j < 0) {
					j = Math.max(1, line.length() - 1);
					// With i-- here and the rewind below, the index ends one back, so the
					// overflowing character is read again; for a one-character line j is 1 and the
					// index stays, so that character is not repeated.
					i--;
				}
				v.addElement(line.substring(0, j));

				// After this and the ++i, i is the index of the space or of the last character
				// emitted, and the loop's increment moves to the next character to read.
				i -= (line.length() - j);
				++i;
				line = "";
			}

			// The last character flushes the line, but only if it holds more than whitespace, so
			// trailing spaces do not add an empty line.
			if (i == text.length() - 1) {
				if (!line.trim().equals("")) {
					v.addElement(line);
				}
			}
		}
		return v;
	}

	/**
	 * Render a text
	 * 
	 * @param graphics
	 *            the graphics to be used
	 * @param text
	 *            the text itself
	 * @param positionX
	 *            x of chosen position
	 * @param positionY
	 *            y of chosen position
	 * @param anchor
	 *            alignment related to chosen x: 0 left, 1 right, otherwise center
	 */
	public final void drawText(ScaledGraphics graphics, String text, int positionX, int positionY, int anchor) {
		// Alignment is done once up front: right subtracts the full measured width, center
		// subtracts half of it rounded down by the shift. Example: glyphs 4 and 5 wide, spacing 0,
		// centered at x 50 gives width 9 and a start of 46.
		int len = text.length();
		int charIndex = 0, cursor = positionX;
		if (anchor == 0) {// Left
			cursor = positionX;
		} else if (anchor == 1) {// Right
			cursor = positionX - measureWidth(text);
		} else {// Center
			cursor = positionX - (measureWidth(text) >> 1);
		}
		for (int i = 0; i < len; i++) {
			// Characters outside the charset are drawn as glyph 0.
			charIndex = charset.indexOf(text.charAt(i));
			if (charIndex == -1) {
				charIndex = 0;
			}
			if (charIndex >= 0) {
				// Each glyph's sheet rectangle is drawn with its top-left at the cursor, in
				// logical pixels that ScaledGraphics scales.
				graphics.drawRegion(sheet, glyphTable[charIndex][0], glyphTable[charIndex][1], glyphTable[charIndex][2],
						glyphTable[charIndex][3], 0, cursor, positionY, Graphics.TOP | Graphics.LEFT);
			}
			// The advance is glyph width plus spacing, the same sum measureWidth uses, so
			// alignment matches what is drawn.
			cursor += glyphTable[charIndex][2] + spacing;
		}
	}

	/**
	 * shadow size is 1
	 */
	public final void drawTextShadowed(final ScaledGraphics graphics, final String text, int positionX, int positionY,
			final int anchor, final BitmapFont shadowFont) {
		// The shadow uses shadowFont's sheet but this font's glyph rectangles, so both sheets need
		// the same glyph layout; it is drawn one pixel right and one pixel down first, and the
		// text is drawn over it.
		final int len = text.length();
		int charIndex = 0, cursor = positionX;
		if (anchor == 0) {// Left
			cursor = positionX;
		} else if (anchor == 1) {// Right
			cursor = positionX - measureWidth(text);
		} else {// Center
			cursor = positionX - (measureWidth(text) >> 1);
		}
		for (int i = 0; i < len; i++) {
			charIndex = charset.indexOf(text.charAt(i));
			if (charIndex == -1) {
				charIndex = 0;
			}
			if (charIndex >= 0) {
				// Draw shadow
				graphics.drawRegion(shadowFont.sheet, glyphTable[charIndex][0], glyphTable[charIndex][1],
						glyphTable[charIndex][2], glyphTable[charIndex][3], 0, cursor + 1, positionY,
						Graphics.TOP | Graphics.LEFT);
				graphics.drawRegion(shadowFont.sheet, glyphTable[charIndex][0], glyphTable[charIndex][1],
						glyphTable[charIndex][2], glyphTable[charIndex][3], 0, cursor, positionY + 1,
						Graphics.TOP | Graphics.LEFT);

				// Draw text
				graphics.drawRegion(sheet, glyphTable[charIndex][0], glyphTable[charIndex][1], glyphTable[charIndex][2],
						glyphTable[charIndex][3], 0, cursor, positionY, Graphics.TOP | Graphics.LEFT);
			}
			cursor += glyphTable[charIndex][2] + spacing;
		}
	}

	private static String decodeString(byte[] bs) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		// The last two bytes of bs hold a 16-bit check value and the rest is encoded text. Each
		// byte is XORed with i*13 and one key byte, then another key byte is subtracted, all
		// modulo 256; key indexes are masked to 0..15, so the key needs 16 bytes.
		int n = bs.length - 2;
		byte[] plain = new byte[n];
		for (int i = 0; i < n; i++) {
			plain[i] = (byte) ((((bs[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
		}
		// A base-31 rolling hash of the decoded bytes, kept to 16 bits, must equal the check value
		// stored big-endian in the last two bytes; otherwise the result is empty.
		int h = 0;
		for (int i = 0; i < n; i++) {
			h = (h * 31 + (plain[i] & 0xFF)) & 0xFFFF;
		}
		if (h != (((bs[n] & 0xFF) << 8) | (bs[n + 1] & 0xFF))) {
			return "";
		}
		// Bytes that pass the check are read as UTF-8; a decoding failure also yields an empty
		// string.
		try {
			return new String(plain, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Get the width a string have
	 * 
	 * @param text
	 *            Text to be measured
	 */
	public final int measureWidth(String text) {
		// Sums each glyph's width plus spacing, including spacing after the last glyph; unknown
		// characters count as glyph 0 and an empty string measures 0.
		int width = 0, charIndex = 0;
		for (int i = 0; i < text.length(); i++) {
			charIndex = charset.indexOf(text.charAt(i));
			if (charIndex == -1) {
				charIndex = 0;
			}
			width += glyphTable[charIndex][2] + spacing;
		}
		return width;
	}

	/**
	 * Drops the reference to the sheet; drawing before loadSheet runs again would pass a null
	 * image to drawRegion.
	 */
	public final void releaseSheet() {
		sheet = null;
	}
}
