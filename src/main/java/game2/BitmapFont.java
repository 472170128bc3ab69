/*
 * Draws text with bitmap fonts by copying each character's rectangle from a sheet image through
 * ScaledGraphics. The static initializer fills the shared path and charset strings through
 * initStrings, then builds every shared font from a charset, a sheet image loaded through
 * GameScreen.loadImage and a glyph table read from a resource. A character's position in the
 * charset picks its glyph rectangle, and unknown characters fall back to glyph 0. measureWidth
 * sums glyph widths plus spacing; the draw methods use it for right and centered alignment, and
 * wrapText uses it to break lines.
 */
package game2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BitmapFont
{
	private String charset;

	private Image sheet;

	private int[][] glyphs;

	/**
	 * Added after every glyph, the last included, when measuring and drawing; fallbackFont passes
	 * -1, so each of its glyphs starts one pixel closer to the previous one.
	 */
	private int spacing;

	private String sheetName;

	private static String baseName;

	public static BitmapFont bodyFont, boldFont, smallFont, titleFont, symbolFont,
			digitFont;

	public static BitmapFont hintFont, labelFont, captionFont, headerFont,
			footerFont, menuFont, listFont, buttonFont, fallbackFont;

	public static BitmapFont statusFont, alertFont, tooltipFont, dialogFont,
			noteFont;

	private int lineHeight;

	public int getLineHeight()
	{
		return lineHeight;
	}

	private static String bodySheet, digitSheet, titleSheet,
			smallSheet, symbolSheet, mainGlyphData, boldSheet,
			mainCharset;
	private static String hintSheet, labelSheet, captionSheet,
			headerSheet, footerSheet, menuSheet, listSheet,
			buttonSheet, outlinedGlyphData;
	private static String fallbackSheet, fallbackGlyphData;
	private static String altCharset, statusSheet, alertSheet,
			tooltipSheet, altGlyphData, dialogSheet, noteSheet;

	/**
	 * initStrings has to run first, because every constructor call below reads the strings it
	 * fills; the last group uses altCharset, so the same character can map to a different glyph
	 * index there.
	 */
	static
	{
		initStrings();
		baseName = mainCharset;
		bodyFont = new BitmapFont(baseName, bodySheet, mainGlyphData,
				0, (byte) 0);
		boldFont = new BitmapFont(baseName, boldSheet, mainGlyphData,
				0, (byte) 0);
		smallFont = new BitmapFont(baseName, smallSheet, mainGlyphData,
				0, (byte) 0);
		titleFont = new BitmapFont(baseName, titleSheet, mainGlyphData,
				0, (byte) 0);
		symbolFont = new BitmapFont(baseName, symbolSheet, mainGlyphData,
				0, (byte) 0);
		digitFont = new BitmapFont(baseName, digitSheet, mainGlyphData,
				0, (byte) 0);

		hintFont = new BitmapFont(baseName, hintSheet, outlinedGlyphData, 0, (byte) 0);
		labelFont = new BitmapFont(baseName, labelSheet, outlinedGlyphData, 0, (byte) 0);
		captionFont = new BitmapFont(baseName, captionSheet, outlinedGlyphData, 0, (byte) 0);
		headerFont = new BitmapFont(baseName, headerSheet, outlinedGlyphData, 0, (byte) 0);
		footerFont = new BitmapFont(baseName, footerSheet, outlinedGlyphData, 0, (byte) 0);
		menuFont = new BitmapFont(baseName, menuSheet, outlinedGlyphData, 0, (byte) 0);
		listFont = new BitmapFont(baseName, listSheet, outlinedGlyphData, 0, (byte) 0);
		buttonFont = new BitmapFont(baseName, buttonSheet, outlinedGlyphData, 0, (byte) 0);
		fallbackFont = new BitmapFont(baseName, fallbackSheet,
				fallbackGlyphData, -1, (byte) 0);
		statusFont = new BitmapFont(altCharset, statusSheet, altGlyphData, 0, (byte) 0);
		alertFont = new BitmapFont(altCharset, alertSheet, altGlyphData, 0, (byte) 0);
		tooltipFont = new BitmapFont(altCharset, tooltipSheet, altGlyphData, 0, (byte) 0);
		dialogFont = new BitmapFont(altCharset, dialogSheet, altGlyphData, 0, (byte) 0);
		noteFont = new BitmapFont(altCharset, noteSheet, altGlyphData, 0, (byte) 0);
		new SyncVector();
	}

	/**
	 * Sets the fields, loads the sheet, then replaces the default table with the one read from the
	 * glyphData resource: a short count, then four big-endian shorts per glyph. Exceptions are
	 * caught and printed, so none escape the constructor.
	 */
	BitmapFont(String str, String sheetName, String glyphData,
			int spacing, byte tag)
	{
		try
		{
			this.charset = str;
			this.glyphs = new int[][] {{0, 0, 1, 1}}; // missing glyph table: one blank glyph, replaced below when present
			this.spacing = spacing;
			this.sheetName = sheetName;
			DataInputStream dataInputStream = null;
			loadSheet();
			try
			{
				if (glyphData.length() == 0) return; // hidden resource path: no glyph table to read
				dataInputStream = new DataInputStream(this.getClass()
						.getResourceAsStream(glyphData));
				// each glyph entry: x, y, width, height in the sheet
				glyphs = new int[dataInputStream.readShort()][];
				for (int k = 0; k < glyphs.length; k++)
				{
					glyphs[k] = new int[4];
					glyphs[k][0] = dataInputStream.readShort();
					glyphs[k][1] = dataInputStream.readShort();
					glyphs[k][2] = dataInputStream.readShort();
					glyphs[k][3] = dataInputStream.readShort();
					// Overwritten for every glyph, so lineHeight ends as the height of the last
					// glyph read, e.g. heights 9, 9, 11 leave 11; with no table read it stays 0.
					lineHeight = glyphs[k][3];
				}
			} catch (Exception e)
			{
				try
				{
					dataInputStream.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Call again after releaseSheet before drawing with this font, since the draw methods read
	 * sheet directly.
	 */
	public final void loadSheet()
	{
		this.sheet = GameScreen.loadImage(sheetName);
	}

	public final String[] wrapToArray(String str, int w)
	{
		SyncVector vector = wrapText(str, w);
		String[] strings = new String[vector.size()];
		for (int k = 0; k < vector.size(); k++)
			strings[k] = vector.elementAt(k).toString();
		return strings;
	}

	/**
	 * Characters are appended one at a time. A newline emits the current line, even when it is
	 * empty. When measureWidth exceeds w, the line is cut at its last space or, failing that,
	 * before its last character, and k is rewound so the cut-off characters are scanned again.
	 */
	public final SyncVector wrapText(String str, int w)
	{
		SyncVector vector = new SyncVector();
		String text = "";
		int k;
		for (k = 0; k < str.length(); k++)
		{
			if (str.charAt(k) == '\n')
			{
				vector.addElement(text);
				text = "";
			} else
			{
				text += str.charAt(k);
				// Rewind example: a line starting at index 0 of "ab cd" overflows on adding 'd' at
				// k = 4; the last space gives p = 2, "ab" is emitted and k becomes 4 - (5 - 2) + 1
				// = 2, so the loop resumes at 'c' and the space is dropped.
				if (measureWidth(text) > w)
				{
					int p;
					for (p = text.length() - 1; p >= 0; p--)
						if (text.charAt(p) == ' ')
							break;
					// With no space, the extra k-- makes the last character get rescanned: "abcd"
					// overflowing at k = 3 emits "abc" and resumes at 'd'. Math.max keeps at least
					// one character per line, so a glyph wider than w still advances.
					if (p < 0)
					{
						p = Math.max(1, text.length() - 1);
						k--;
					}
					vector.addElement(text.substring(0, p));
					k = k - (text.length() - p) + 1;
					text = "";
				}
				if (k == str.length() - 1)
					if (!text.trim().equals(""))
						vector.addElement(text);
			}
		}
		return vector;
	}

	/**
	 * align 0 treats x as the left edge, 1 as the right edge, and any other value as the center;
	 * e.g. width 40 centered at x = 100 starts at 80. Anchor 20 is TOP | LEFT, so y is the glyph's
	 * top.
	 */
	public final void drawText(ScaledGraphics g, String str, int x, int y,
			int align)
	{
		int strLen = str.length();

		int rx, charIndex;

		if (align == 0)
			rx = x;
		else if (align == 1)
			rx = x - measureWidth(str);
		else
			rx = x - (measureWidth(str) >> 1);

		for (int i = 0; i < strLen; i++)
		{
			charIndex = charset.indexOf(str.charAt(i));
			if (charIndex == -1)
				charIndex = 0;

			if (charIndex >= 0)
			{
				g.drawRegion(this.sheet, glyphs[charIndex][0],
						glyphs[charIndex][1], glyphs[charIndex][2],
						glyphs[charIndex][3], 0, rx, y, 20);
			}
			rx += glyphs[charIndex][2] + spacing;
		}
	}

	/**
	 * Each glyph is drawn three times: from shadowFont's sheet one pixel right and one pixel down,
	 * then from this sheet on top. The rectangles always come from this font's table, so
	 * shadowFont's sheet must hold its glyphs at the same positions.
	 */
	public final void drawTextShadow(ScaledGraphics g, String text, int x,
			int y, int align, BitmapFont shadowFont)
	{
		int len = text.length();
		int idx = 0, rx = 0;

		if (align == 0)
			rx = x;
		else if (align == 1)
			rx = x - measureWidth(text);
		else
			rx = x - (measureWidth(text) >> 1);

		for (int k = 0; k < len; k++)
		{
			idx = this.charset.indexOf(text.charAt(k));
			if (idx == -1)
			{
				idx = 0;
			}
			if (idx >= 0)
			{
				g.drawRegion(shadowFont.sheet, this.glyphs[idx][0],
						this.glyphs[idx][1], this.glyphs[idx][2],
						this.glyphs[idx][3], 0, rx + 1, y, 20);

				g.drawRegion(shadowFont.sheet, this.glyphs[idx][0],
						this.glyphs[idx][1], this.glyphs[idx][2],
						this.glyphs[idx][3], 0, rx, y + 1, 20);

				g.drawRegion(this.sheet, this.glyphs[idx][0],
						this.glyphs[idx][1], this.glyphs[idx][2],
						this.glyphs[idx][3], 0, rx, y, 20);
			}
			rx += this.glyphs[idx][2] + spacing;
		}
	}

	/**
	 * The last two bytes hold a 16-bit checksum, high byte first, and each earlier byte is unmixed
	 * using its position and key bytes. The result must match the checksum (hash * 31 plus each
	 * byte, masked to 16 bits) and decode as UTF-8; otherwise an empty string is returned.
	 */
	private static String decodeString(byte[] bs)
	{
		int len = bs.length - 2;
		byte[] key = { };
		if (key.length == 0) return "";
		byte[] buf = new byte[len];
		int k;
		for (k = 0; k < len; k++)
		{
			buf[k] = (byte) ((
					(bs[k] & 0xFF)
							^ ((k * 13) & 0xFF)
							^ (key[(k * 7 + 3) & 15] & 0xFF)
			) - (key[k & 15] & 0xFF));
		}
		int hash = 0;
		for (k = 0; k < buf.length; k++)
			hash = ((hash * 31) + (buf[k] & 0xFF)) & 0xFFFF;
		if (hash != (((bs[len] & 0xFF) << 8) | (bs[len + 1] & 0xFF)))
			return "";
		try
		{
			return new String(buf, 0, buf.length, "UTF-8");
		} catch (Exception ignored)
		{
			return "";
		}
	}

	/**
	 * Uses glyph 0 for unknown characters and includes the spacing after the last glyph; e.g.
	 * widths 5 and 6 with spacing -1 give 4 + 5 = 9. An empty string measures 0.
	 */
	public final int measureWidth(String text)
	{
		int idx;
		int width = 0;
		for (int k = 0; k < text.length(); k++)
		{
			idx = this.charset.indexOf(text.charAt(k));
			if (idx == -1)
			{
				idx = 0;
			}
			width += this.glyphs[idx][2] + spacing;
		}
		return width;
	}

	private static void initStrings()
	{

		mainCharset = decodeString(new byte[]
		{  });
		bodySheet = decodeString(new byte[]
		{  });
		mainGlyphData = decodeString(new byte[]
		{  });
		boldSheet = decodeString(new byte[]
		{  });
		smallSheet = decodeString(new byte[]
		{  });
		titleSheet = decodeString(new byte[]
		{  });
		symbolSheet = decodeString(new byte[]
		{  });
		byte[] b = new byte[] {
				-104, -63, 64, -32, -97, -84, -101,
				-108, -80, -109, -117, -124, 89,
				31, -40, -73, 0, 5, -70, 15,
				-87, -3, -49, -15, -31, -40, 16 };
		digitSheet = decodeString(b);
		hintSheet = decodeString(new byte[]
		{  });
		outlinedGlyphData = decodeString(new byte[]
		{  });
		labelSheet = decodeString(new byte[]
		{  });
		captionSheet = decodeString(new byte[]
		{  });
		headerSheet = decodeString(new byte[]
		{  });
		footerSheet = decodeString(new byte[]
		{  });
		menuSheet = decodeString(new byte[]
		{  });
		listSheet = decodeString(new byte[]
		{  });
		buttonSheet = decodeString(new byte[]
		{  });
		fallbackSheet = decodeString(new byte[]
		{  });
		fallbackGlyphData = decodeString(new byte[]
		{  });
		altCharset = decodeString(new byte[]
		{  });
		statusSheet = decodeString(new byte[]
		{  });
		altGlyphData = decodeString(new byte[]
		{  });
		alertSheet = decodeString(new byte[]
		{  });
		tooltipSheet = decodeString(new byte[]
		{  });
		dialogSheet = decodeString(new byte[]
		{  });
		noteSheet = decodeString(new byte[]
		{  });
	}

	/**
	 * Until loadSheet runs again, drawing with this font passes a null image to drawRegion.
	 */
	public final void releaseSheet()
	{
		sheet = null;
	}
}
