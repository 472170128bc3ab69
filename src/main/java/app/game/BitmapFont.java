package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private Image sheet;
	private String charset;
	private String sheetPath;
	private int[][] glyphTable;
	private int spacing;
	private int lineHeight;
	private static String text01;
	private static String text02;
	private static String text03;
	private static String text04;
	private static String text05;
	private static String text06;
	private static String text07;
	private static String text08;
	private static String text09;
	private static String text10;
	private static String text11;
	private static String text12;
	private static String text13;
	private static String text14;
	private static String text15;
	private static String text16;
	private static String text17;
	private static String text18;
	private static String text19;
	private static String text20;
	private static String text21;
	private static String text22;
	private static String text23;
	private static String text24;
	private static String text25;
	private static String text26;


	private static void initTexts() {
		text22 = decodeString(new byte[] {  });
		text07 = decodeString(new byte[] {  });
		text14 = decodeString(new byte[] {  });
		text26 = decodeString(new byte[] {  });
		text05 = decodeString(new byte[] {  });
		text10 = decodeString(new byte[] {  });
		text11 = decodeString(new byte[] {  });
		
		byte[] txt03b = new byte[] { -104, -63, 64, -32, -97, -84, -101, -108, -80, -109, -117, -124, 89, 31, -40, -73, 0, 5, -70, 15, -87, -3, -49, -15, -31, -40, 16 };
		text03 = decodeString(txt03b);
		text18 = decodeString(new byte[] {  });
		text20 = decodeString(new byte[] {  });
		text24 = decodeString(new byte[] {  });
		text15 = decodeString(new byte[] {  });
		text04 = decodeString(new byte[] {  });
		text25 = decodeString(new byte[] {  });
		text01 = decodeString(new byte[] {  });
		text21 = decodeString(new byte[] {  });
		text06 = decodeString(new byte[] {  });
		text19 = decodeString(new byte[] {  });
		text02 = decodeString(new byte[] {  });
		text08 = decodeString(new byte[] {  });
		text09 = decodeString(new byte[] {  });
		text13 = decodeString(new byte[] {  });
		text23 = decodeString(new byte[] {  });
		text12 = decodeString(new byte[] {  });
		text17 = decodeString(new byte[] {  });
		text16 = decodeString(new byte[] {  });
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
		initTexts();
		defaultCharset = text22;
		primaryFont0 = new BitmapFont(defaultCharset, text07, text14, 0, (byte) 0);
		primaryFont1 = new BitmapFont(defaultCharset, text26, text14, 0, (byte) 0);
		primaryFont2 = new BitmapFont(defaultCharset, text05, text14, 0, (byte) 0);
		primaryFont3 = new BitmapFont(defaultCharset, text10, text14, 0, (byte) 0);
		primaryFont4 = new BitmapFont(defaultCharset, text11, text14, 0, (byte) 0);
		primaryFont5 = new BitmapFont(defaultCharset, text03, text14, 0, (byte) 0);

		secondaryFont0 = new BitmapFont(defaultCharset, text18, text20, 0, (byte) 0);
		secondaryFont1 = new BitmapFont(defaultCharset, text24, text20, 0, (byte) 0);
		secondaryFont2 = new BitmapFont(defaultCharset, text15, text20, 0, (byte) 0);
		secondaryFont3 = new BitmapFont(defaultCharset, text04, text20, 0, (byte) 0);
		secondaryFont4 = new BitmapFont(defaultCharset, text25, text20, 0, (byte) 0);
		secondaryFont5 = new BitmapFont(defaultCharset, text01, text20, 0, (byte) 0);
		secondaryFont6 = new BitmapFont(defaultCharset, text21, text20, 0, (byte) 0);
		secondaryFont7 = new BitmapFont(defaultCharset, text06, text20, 0, (byte) 0);

		condensedFont = new BitmapFont(defaultCharset, text19, text02, -1, (byte) 0);
		alternateFont0 = new BitmapFont(text08, text09, text13, 0, (byte) 0);
		alternateFont1 = new BitmapFont(text08, text23, text13, 0, (byte) 0);
		alternateFont2 = new BitmapFont(text08, text12, text13, 0, (byte) 0);
		alternateFont3 = new BitmapFont(text08, text17, text13, 0, (byte) 0);
		alternateFont4 = new BitmapFont(text08, text16, text13, 0, (byte) 0);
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
		try {
			this.charset = theCharset;
			this.spacing = spacing;
			sheetPath = imageFilePath;
			DataInputStream dis = null;
			loadSheet();
			glyphTable = new int[][] { { 0, 0, 1, 1 } }; // until the metadata is read: a blank placeholder glyph (missing art)
			try {
				dis = new DataInputStream(getClass().getResourceAsStream(metadataFilePath));
				glyphTable = new int[dis.readShort()][];
				for (int idx = 0; idx < glyphTable.length; idx++) {
					glyphTable[idx] = new int[4];
					glyphTable[idx][0] = dis.readShort();
					glyphTable[idx][1] = dis.readShort();
					glyphTable[idx][2] = dis.readShort();
					glyphTable[idx][3] = dis.readShort();
					lineHeight = glyphTable[idx][3];
				}
			} catch (final Exception exception) {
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
		final SyncVector v = new SyncVector();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				v.addElement(line);
				line = "";
				continue;
			}
			line += text.charAt(i);
			if (measureWidth(line) > maxWidth) {
				int j = line.length() - 1;
				for (; j >= 0; j--) {
					if (line.charAt(j) == ' ') {
						break;
					}
				}
				if (j < 0) {
					j = line.length() - 1;
				}
				v.addElement(line.substring(0, j));

				i -= (line.length() - j);
				++i;
				line = "";
			}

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
			charIndex = charset.indexOf(text.charAt(i));
			if (charIndex == -1) {
				charIndex = 0;
			}
			if (charIndex >= 0) {
				graphics.drawRegion(sheet, glyphTable[charIndex][0], glyphTable[charIndex][1], glyphTable[charIndex][2],
						glyphTable[charIndex][3], 0, cursor, positionY, Graphics.TOP | Graphics.LEFT);
			}
			cursor += glyphTable[charIndex][2] + spacing;
		}
	}

	/**
	 * shadow size is 1
	 */
	public final void drawTextShadowed(final ScaledGraphics graphics, final String text, int positionX, int positionY,
			final int anchor, final BitmapFont shadowFont) {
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
		int n = bs.length - 2;
		byte[] plain = new byte[n];
		for (int i = 0; i < n; i++) {
			plain[i] = (byte) ((((bs[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
		}
		int h = 0;
		for (int i = 0; i < n; i++) {
			h = (h * 31 + (plain[i] & 0xFF)) & 0xFFFF;
		}
		if (h != (((bs[n] & 0xFF) << 8) | (bs[n + 1] & 0xFF))) {
			return "";
		}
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

	public final void releaseSheet() {
		sheet = null;
	}
}
