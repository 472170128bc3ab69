/*
 * Builds a fixed set of shared bitmap fonts when the class loads and draws text with them. Each
 * font pairs a character string, a glyph-sheet image and a glyph table. A character's position in
 * the string is its index into the table, and each table entry gives the glyph's source rectangle
 * on the sheet. Drawing, measuring and line wrapping all look glyphs up the same way. An unmapped
 * character falls back to glyph 0. The string fields must be filled before any font is built, and
 * an image dropped by releaseImage must be reloaded with loadImage before the font draws again.
 */
package app.game2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{

	public static BitmapFont bodyFont;
	public static BitmapFont menuFont;
	public static BitmapFont titleFont;
	public static BitmapFont captionFont;
	public static BitmapFont errorFont;
	public static BitmapFont headerFont;
	public static BitmapFont labelFont;
	public static BitmapFont boldFont;
	public static BitmapFont textFont;
	public static BitmapFont smallFont;
	public static BitmapFont buttonFont;
	public static BitmapFont italicFont;
	public static BitmapFont footerFont;
	public static BitmapFont scoreFont;
	public static BitmapFont hudFont;
	public static BitmapFont dialogFont;
	public static BitmapFont monoFont;
	public static BitmapFont symbolFont;
	public static BitmapFont tipFont;
	public static BitmapFont emptyFont;
	/**
	 * Character strings: a character's index here selects the matching row of a font's glyph
	 * table.
	 */
	private static String fontChars;
	private static String decodedFontChars;
	private static String altFontChars;
	private static String fontTablePath;
	private static String secondFontTablePath;
	private static String labelFontTablePath;
	private static String altFontTablePath;
	private static String emptyFontImagePath;
	private static String textFontImagePath;
	private static String boldFontImagePath;
	private static String titleFontImagePath;
	private static String menuFontImagePath;
	private static String smallFontImagePath;
	private static String errorFontImagePath;
	private static String dialogFontImagePath;
	private static String tipFontImagePath;
	private static String hudFontImagePath;
	private static String scoreFontImagePath;
	private static String captionFontImagePath;
	private static String italicFontImagePath;
	private static String footerFontImagePath;
	private static String labelFontImagePath;
	private static String bodyFontImagePath;
	private static String headerFontImagePath;
	private static String monoFontImagePath;
	private static String buttonFontImagePath;
	private static String symbolFontImagePath;
	static
	{
		// Must run first: every constructor call below reads the paths and character strings set
		// here.
		initStrings();
		fontChars = decodedFontChars;
		// Arguments are the character string, the image path, the glyph table path, the extra
		// pixels added after each glyph, and a byte the constructor does not store.
		emptyFont = new BitmapFont(fontChars, emptyFontImagePath, fontTablePath, 0, (byte) 0);
		textFont = new BitmapFont(fontChars, textFontImagePath, fontTablePath, 0, (byte) 0);
		boldFont = new BitmapFont(fontChars, boldFontImagePath, fontTablePath, 0, (byte) 0);
		titleFont = new BitmapFont(fontChars, titleFontImagePath, fontTablePath, 0, (byte) 0);
		menuFont = new BitmapFont(fontChars, menuFontImagePath, fontTablePath, 0, (byte) 0);
		smallFont = new BitmapFont(fontChars, smallFontImagePath, fontTablePath, 0, (byte) 0);
		errorFont = new BitmapFont(fontChars, errorFontImagePath, secondFontTablePath, 0, (byte) 0);
		dialogFont = new BitmapFont(fontChars, dialogFontImagePath, secondFontTablePath, 0, (byte) 0);
		tipFont = new BitmapFont(fontChars, tipFontImagePath, secondFontTablePath, 0, (byte) 0);
		hudFont = new BitmapFont(fontChars, hudFontImagePath, secondFontTablePath, 0, (byte) 0);
		scoreFont = new BitmapFont(fontChars, scoreFontImagePath, secondFontTablePath, 0, (byte) 0);
		captionFont = new BitmapFont(fontChars, captionFontImagePath, secondFontTablePath, 0, (byte) 0);
		italicFont = new BitmapFont(fontChars, italicFontImagePath, secondFontTablePath, 0, (byte) 0);
		footerFont = new BitmapFont(fontChars, footerFontImagePath, secondFontTablePath, 0, (byte) 0);
		// Spacing -1 overlaps neighbouring glyphs by one pixel, so this font's text is one pixel
		// narrower per character than with spacing 0.
		labelFont = new BitmapFont(fontChars, labelFontImagePath, labelFontTablePath, -1, (byte) 0);
		bodyFont = new BitmapFont(altFontChars, bodyFontImagePath, altFontTablePath, 0, (byte) 0);
		headerFont = new BitmapFont(altFontChars, headerFontImagePath, altFontTablePath, 0, (byte) 0);
		monoFont = new BitmapFont(altFontChars, monoFontImagePath, altFontTablePath, 0, (byte) 0);
		buttonFont = new BitmapFont(altFontChars, buttonFontImagePath, altFontTablePath, 0, (byte) 0);
		symbolFont = new BitmapFont(altFontChars, symbolFontImagePath, altFontTablePath, 0, (byte) 0);
		new ObjectList();
	}

	private static void initStrings()
	{
		decodedFontChars = decodeString(new byte[]
		{
		});
		emptyFontImagePath = decodeString(new byte[]
		{
		});
		fontTablePath = decodeString(new byte[]
		{
		});
		textFontImagePath = decodeString(new byte[]
		{
		});
		boldFontImagePath = decodeString(new byte[]
		{
		});
		titleFontImagePath = decodeString(new byte[]
		{
		});
		menuFontImagePath = decodeString(new byte[]
		{
		});
		smallFontImagePath = decodeString(new byte[]
		{
			(byte) -104, (byte) -63, (byte) 64, (byte) -32, (byte) -97, (byte) -84, (byte) -101, (byte) -108, (byte) -80, (byte) -109, (byte) -117, (byte) -124, (byte) 89, (byte) 31, (byte) -40, (byte) -73, (byte) 0, (byte) 5, (byte) -70, (byte) 15, (byte) -87, (byte) -3, (byte) -49, (byte) -15, (byte) -31, (byte) -40, (byte) 16
		});
		errorFontImagePath = decodeString(new byte[]
		{
		});
		secondFontTablePath = decodeString(new byte[]
		{
		});
		dialogFontImagePath = decodeString(new byte[]
		{
		});
		tipFontImagePath = decodeString(new byte[]
		{
		});
		hudFontImagePath = decodeString(new byte[]
		{
		});
		scoreFontImagePath = decodeString(new byte[]
		{
		});
		captionFontImagePath = decodeString(new byte[]
		{
		});
		italicFontImagePath = decodeString(new byte[]
		{
		});
		footerFontImagePath = decodeString(new byte[]
		{
		});
		labelFontImagePath = decodeString(new byte[]
		{
		});
		labelFontTablePath = decodeString(new byte[]
		{
		});
		altFontChars = decodeString(new byte[]
		{
		});
		bodyFontImagePath = decodeString(new byte[]
		{
		});
		altFontTablePath = decodeString(new byte[]
		{
		});
		headerFontImagePath = decodeString(new byte[]
		{
		});
		monoFontImagePath = decodeString(new byte[]
		{
		});
		buttonFontImagePath = decodeString(new byte[]
		{
		});
		symbolFontImagePath = decodeString(new byte[]
		{
		});
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields an empty string.
	private static String decodeString(byte[] data)
	{
		// The last two bytes are the checksum, so a 27-byte array gives 25 payload bytes.
		int len = data.length - 2;
		byte[] key = {};
		if (key.length == 0) return "";
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
		{
			// Java precedence makes this ((data ^ (i*13 & 0xff) ^ key[(i*7+3) & 15]) - key[i &
			// 15]) & 0xff, so the result stays in 0..255.
			out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
		}
		int hash = 0;
		for (int i = 0; i < len; i++)
		{
			// Rolling hash kept to 16 bits; for payload {1, 2} it is 1, then 1*31+2 = 33, so the
			// trailing bytes must be 0x00, 0x21.
			hash = hash * 31 + (out[i] & 0xff) & 0xffff;
		}
		// The stored checksum is big-endian: the high byte comes first.
		if (hash != ((data[len] & 0xff) << 8 | data[len + 1] & 0xff))
		{
			return "";
		}
		try
		{
			// A failed UTF-8 conversion falls through to the empty-string return below.
			return new String(out, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Despite the parameter names, fontname is the character string, font_row is the image path
	 * and font_path is the glyph table resource.
	 */
	private BitmapFont(String fontname, String font_row, String font_path, int spaces, byte useEffects)
	{
		try
		{
			this._fontrow = fontname;
			this._fontGharacterSpace = spaces;
			this._fontpath = font_row;
			DataInputStream dis = null;
			// Loads the image before reading the table, so a font with an unreadable table still
			// has its image.
			loadImage();
			try
			{
				dis = new DataInputStream(getClass().getResourceAsStream(font_path));
				// Table layout: a signed short count, then four signed shorts per glyph giving
				// source x, y, width and height.
				int size = dis.readShort();
				this.cords = new int[size][];
				int i = 0;
				while (i < this.cords.length)
				{
					this.cords[i] = new int[4];
					this.cords[i][0] = dis.readShort();
					this.cords[i][1] = dis.readShort();
					this.cords[i][2] = dis.readShort();
					this.cords[i][3] = dis.readShort();
					// The height of the last entry becomes the font height, so a table with zero
					// entries leaves it at 0.
					this.fontHeight = this.cords[i][3];
					i++;
				}
			}
			catch (Exception e)
			{
				// the glyph table stream is only closed when reading it fails
				// without its table (not in this build) every character is one blank 1x1 glyph
				this.cords = new int[][] { { 0, 0, 1, 1 } };
				try
				{
					dis.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Character string used for index lookups; with duplicate characters, indexOf picks the first.
	 */
	private String _fontrow;
	private Image _fontimg;
	/**
	 * Extra horizontal pixels added after every glyph, including the last.
	 */
	private int _fontGharacterSpace;
	private String _fontpath;
	private int fontHeight;
	/**
	 * One {x, y, width, height} row per glyph, in the order of _fontrow.
	 */
	private int[][] cords;

	/**
	 * Public so a font can get its image back after releaseImage.
	 */
	public final void loadImage()
	{
		_fontimg = GameCanvas.loadImage(_fontpath);
	}

	public final int getHeight()
	{
		return this.fontHeight;
	}

	/**
	 * Same lines as splitLines, copied into an array via each element's toString.
	 */
	public final String[] wrapText(String text, int font_width)
	{
		ObjectList ObjectList = splitLines(text, font_width);
		String[] lines = new String[ObjectList.size()];
		for (int i = 0; i < ObjectList.size(); i++)
		{
			lines[i] = ObjectList.elementAt(i).toString();
		}
		return lines;
	}

	/**
	 * Grows a line one character at a time. When the line overflows font_width, it breaks at the
	 * last space, dropping that space, or before the newest character if the line has no space.
	 * The index is then rewound so the leftover characters are read again. Example: for "ab cde",
	 * if "ab cd" overflows, "ab" is emitted and scanning resumes at 'c'. Empty text gives an empty
	 * list.
	 */
	public final ObjectList splitLines(String text, int font_width)
	{
		ObjectList ObjectList = new ObjectList();
		String line = "";
		int i = 0;
		while (i < text.length())
		{
			if (text.charAt(i) == '\n')
			{
				ObjectList.addElement(line);
				line = "";
			}
			else
			{
				line = line + text.charAt(i);
				if (measureWidth(line) > font_width)
				{
					int s;
					for (s = line.length() - 1; (s >= 0) && (line.charAt(s) != ' '); s--);
					if (s < 0)
					{
						// With no space, the line keeps all but its newest character. A lone glyph
						// wider than font_width still gets a line of its own, because s is at
						// least 1.
						s = Math.max(1, line.length() - 1);
						i--;
					}
					ObjectList.addElement(line.substring(0, s));
					// Rewinds i to the first unemitted character; the i++ at the loop's end then
					// moves onto it.
					i = i - (line.length() - s) + 1;
					line = "";
				}
				// The final segment is added only if it is not blank. Text ending in '\n' or in
				// spaces adds no trailing line.
				if ((i == text.length() - 1) && (!line.trim().equals("")))
				{
					String s = line;
					ObjectList.addElement(s);
				}
			}
			i++;
		}
		return ObjectList;
	}

	// a: 0 = left-aligned at x, 1 = right-aligned at x, otherwise centred on x
	public final void drawText(ScaledGraphics g, String text, int x, int y, int a)
	{
		int len = text.length();
		int prevX;
		if (a == 0)
		{
			prevX = x;
		}
		else if (a == 1)
		{
			prevX = x - this.measureWidth(text);
		}
		else
		{
			prevX = x - (this.measureWidth(text) >> 1);
		}
		int i = 0;
		while (i < len)
		{
			char ch = text.charAt(i);
			int index;
			if ((index = this._fontrow.indexOf(ch)) == -1)
			{
				index = 0;
			}
			if (index >= 0)
			{
				g.drawRegion(this._fontimg, this.cords[index][0], this.cords[index][1], this.cords[index][2], this.cords[index][3], 0, prevX, y, 20);
			}
			// Advances by the glyph's table width plus the spacing, matching measureWidth, so
			// right and centre alignment line up.
			prevX += this.cords[index][2] + this._fontGharacterSpace;
			i++;
		}
	}

	// Draws the shadow with the other font's image but this font's glyph table.
	public final void drawTextShadowed(ScaledGraphics g, String text, int x, int y, int a, BitmapFont font)
	{
		int len = text.length();
		int prevX;
		if (a == 0)
		{
			prevX = x;
		}
		else if (a == 1)
		{
			prevX = x - this.measureWidth(text);
		}
		else
		{
			prevX = x - (this.measureWidth(text) >> 1);
		}
		for (int i = 0; i < len; i++)
		{
			int index;
			if ((index = this._fontrow.indexOf(text.charAt(i))) == -1)
			{
				index = 0;
			}
			if (index >= 0)
			{
				// Shadow copies go one pixel right and one pixel down, and the foreground is drawn
				// over them. The other font's image must place its glyphs where this font's table
				// says.
				g.drawRegion(font._fontimg, this.cords[index][0], this.cords[index][1], this.cords[index][2], this.cords[index][3], 0, prevX + 1, y, 20);
				g.drawRegion(font._fontimg, this.cords[index][0], this.cords[index][1], this.cords[index][2], this.cords[index][3], 0, prevX, y + 1, 20);
				g.drawRegion(this._fontimg, this.cords[index][0], this.cords[index][1], this.cords[index][2], this.cords[index][3], 0, prevX, y, 20);
			}
			prevX += this.cords[index][2] + this._fontGharacterSpace;
		}
	}

	/**
	 * Sums each glyph's width plus the spacing, including after the last glyph. For two 5-pixel
	 * glyphs it gives 10 with spacing 0, or 8 with the label font's -1.
	 */
	public final int measureWidth(String text)
	{
		int width = 0;
		int i = 0;
		while (i < text.length())
		{
			char ch = text.charAt(i);
			int size;
			if ((size = this._fontrow.indexOf(ch)) == -1)
			{
				size = 0;
			}
			width += this.cords[size][2] + this._fontGharacterSpace;
			i++;
		}
		return width;
	}

	/**
	 * After this, drawing passes a null image to drawRegion until loadImage is called again.
	 */
	public final void releaseImage()
	{
		this._fontimg = null;
	}
}
