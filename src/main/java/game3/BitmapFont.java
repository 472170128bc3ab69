/*
 * Draws text from bitmap fonts. Each font pairs a character set string, an atlas image and a
 * binary table of glyph rectangles, and a character's position in the character set picks its row
 * in that table. The static initializer decodes the resource names and builds the shared font
 * instances. The constructor loads the atlas through GameScreen and then reads the glyph table.
 * measureWidth, drawString and drawStringWithShadow walk the text the same way, mapping characters
 * not in the set to glyph 0 and advancing by glyph width plus spacing; wrapText uses measureWidth
 * to break lines, and releaseImage and loadImage drop and restore the atlas.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Set from each glyph's height as the table is read, so it ends up as the height of the last
     * glyph; a font whose glyphs differ in height reports only that last value.
     */
    private int lineHeight;
    /**
     * Extra pixels added after every glyph's width when measuring and drawing; a negative value
     * pulls glyphs together, e.g. -1 makes each advance one pixel less than the glyph width.
     */
    private int spacing;
    /**
     * The index of a character in this string is its row in glyphs, so the string's order must
     * match the order of rectangles in the glyph table.
     */
    private String charset;
    private Image atlas;
    /**
     * One row per glyph holding x, y, width and height inside the atlas; stays null if reading
     * fails before the glyph count is read, which the measuring and drawing methods check for.
     */
    private int glyphs[][];
    /**
     * Kept so loadImage can reload the same atlas after releaseImage has dropped it.
     */
    private String imagePath;

	/**
	 * Built once by the static initializer; the groups below share a glyph table and differ only
	 * in atlas image, so they have the same glyph sizes.
	 */
	public static BitmapFont fontBase;
    public static BitmapFont fontSmall;
    public static BitmapFont fontTiny;
    public static BitmapFont fontBold;
    public static BitmapFont fontTitle;
    public static BitmapFont fontAccent;

    public static BitmapFont fontAlt1;
    public static BitmapFont fontAlt2;
    public static BitmapFont fontAlt3;
    public static BitmapFont fontAlt4; 
    public static BitmapFont fontAlt5;
    public static BitmapFont fontAlt6;
    public static BitmapFont fontAlt7; 
    public static BitmapFont fontAlt8;

    public static BitmapFont fontNegSpacing;

    public static BitmapFont fontStatus1;
    public static BitmapFont fontStatus2;
    public static BitmapFont fontStatus3;
    public static BitmapFont fontStatus4;
    public static BitmapFont fontStatus5;

    private static String sharedCharset;

    /**
     * Filled by initStrings before any font is built; the constructors take them as character
     * sets, atlas image paths and glyph table paths.
     */
    private static String encodedString01;
    private static String encodedString02;
    
    private static String encodedString03;
    private static String encodedString04;
    private static String encodedString05;
    
    private static String encodedString06;
    private static String encodedString07;
    private static String encodedString08;
    
    private static String encodedString09;
    private static String encodedString10;
    private static String encodedString11;
    
    private static String encodedString12;
    private static String encodedString13;
    private static String encodedString14;
    
    private static String encodedString15;
    private static String encodedString16;
    private static String encodedString17;
    
    private static String encodedString18;
    private static String encodedString19;
    private static String encodedString20;
    
    private static String encodedString21;
    private static String encodedString22;
    private static String encodedString23;
    
    private static String encodedString24;
    private static String encodedString25;
    private static String encodedString26;
	
    /**
     * initStrings has to run first, because every constructor call below reads the encodedString
     * fields as its arguments and would otherwise receive null.
     */
    static 
	{
        initStrings();
        sharedCharset = encodedString22; 

        fontTiny = new BitmapFont(sharedCharset, encodedString07, encodedString14, 0, (byte) 0);
        fontBold = new BitmapFont(sharedCharset, encodedString24, encodedString14, 0, (byte) 0);
        fontSmall = new BitmapFont(sharedCharset, encodedString05, encodedString14, 0, (byte) 0);
        fontTitle = new BitmapFont(sharedCharset, encodedString10, encodedString14, 0, (byte) 0);
        fontBase = new BitmapFont(sharedCharset, encodedString11, encodedString14, 0, (byte) 0);
        fontAccent = new BitmapFont(sharedCharset, encodedString03, encodedString14, 0, (byte) 0);
        
        // These eight fonts share a second glyph table and the shared character set, varying only
        // the atlas image.
        fontAlt1 = new BitmapFont(sharedCharset, encodedString18, encodedString20, 0, (byte) 0);
        fontAlt2 = new BitmapFont(sharedCharset, encodedString25, encodedString20, 0, (byte) 0);
        fontAlt3 = new BitmapFont(sharedCharset, encodedString15, encodedString20, 0, (byte) 0);
        fontAlt4 = new BitmapFont(sharedCharset, encodedString04, encodedString20, 0, (byte) 0);
        fontAlt5 = new BitmapFont(sharedCharset, encodedString26, encodedString20, 0, (byte) 0);
        fontAlt6 = new BitmapFont(sharedCharset, encodedString01, encodedString20, 0, (byte) 0);
        fontAlt7 = new BitmapFont(sharedCharset, encodedString21, encodedString20, 0, (byte) 0);
        fontAlt8 = new BitmapFont(sharedCharset, encodedString06, encodedString20, 0, (byte) 0);

        fontNegSpacing = new BitmapFont(sharedCharset, encodedString19, encodedString02, -1, (byte) 0);

        // The status fonts use their own character set and glyph table instead of the shared ones.
        fontStatus1 = new BitmapFont(encodedString08, encodedString09, encodedString13, 0, (byte) 0);
        fontStatus2 = new BitmapFont(encodedString08, encodedString23, encodedString13, 0, (byte) 0);
        fontStatus3 = new BitmapFont(encodedString08, encodedString12, encodedString13, 0, (byte) 0);
        fontStatus4 = new BitmapFont(encodedString08, encodedString17, encodedString13, 0, (byte) 0);
        fontStatus5 = new BitmapFont(encodedString08, encodedString16, encodedString13, 0, (byte) 0);

        new ObjectList();
    }

    /**
     * The byte parameter is not read. Every exception is caught and printed, so construction
     * always returns a font even when its art or table is missing, with glyphs left null in that
     * case.
     */
    private BitmapFont(String charset, String imagePath, String resourcePath, int spacing, byte unused)
    {
        try
        {
            this.charset = charset;
            this.spacing = spacing;
            this.imagePath = imagePath;

            DataInputStream reader = null;
            // The atlas is loaded before the table is read, so a failed table read still leaves
            // the atlas set.
            loadImage();

            try
            {
                // Table layout: a big-endian short with the glyph count, then four shorts per
                // glyph in the order x, y, width, height.
                reader = new DataInputStream(getClass().getResourceAsStream(resourcePath));
                glyphs = new int[reader.readShort()][];

                // each glyph: x, y, width, height inside the atlas image
                for (int i = 0; i < glyphs.length; i++)
                {
                    glyphs[i] = new int[4];
                    glyphs[i][0] = reader.readShort();
                    glyphs[i][1] = reader.readShort();
                    glyphs[i][2] = reader.readShort();
                    glyphs[i][3] = reader.readShort();
                    lineHeight = glyphs[i][3];
                }
            }
            catch (Exception e)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Public so an atlas dropped by releaseImage can be restored; the glyph table and character
     * set are left as they are.
     */
    public final void loadImage()
    {
        atlas = GameScreen.loadImage(imagePath);
    }

    public final int getLineHeight()
    {
        return lineHeight;
    }

    /**
     * Copies the lines from wrapText into an array of the same order and size.
     */
    public final String[] splitLines(String text, int maxWidth)
    {
        ObjectList lines = wrapText(text, maxWidth);
        String result[] = new String[lines.size()];

        for (int i = 0; i < lines.size(); i++)
        {
            result[i] = lines.elementAt(i).toString();
        }

        return result;
    }

    /**
     * Grows a buffer one character at a time and measures it after each addition. A newline ends
     * the current line, even an empty one. When the buffer gets wider than maxWidth, the line is
     * cut at its last space and the space is dropped; with no space, every character except the
     * overflowing one is kept. i is then moved back so the loop resumes right after the cut. Empty
     * text gives an empty list.
     */
    public final ObjectList wrapText(String text, int maxWidth)
    {
        ObjectList lines = new ObjectList();
        String buffer = "";

        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '\n')
            {
                lines.addElement(buffer);
                buffer = "";
            }
            else
            {
                buffer += text.charAt(i);
                int width = measureWidth(buffer);

                if (width > maxWidth)
                {
                    int lastSpace = buffer.length() - 1;

                    // Searches backwards from the newest character for a space to break at.
                    while (lastSpace >= 0 && buffer.charAt(lastSpace) != ' ')
                    {
                        lastSpace--;
                    }

                    // No space: keep all but the overflowing character. For "abcd" overflowing at
                    // 'd' (i = 3, length 4), lastSpace becomes 3, "abc" is emitted and i ends at
                    // 2, so the next pass restarts at 'd'. A single character wider than maxWidth
                    // gets lastSpace 1 and i unchanged, so it becomes its own line.
                    if (lastSpace < 0)
                    {
                        lastSpace = Math.max(buffer.length() - 1, 1);
                        i--;
                    }

                    lines.addElement(buffer.substring(0, lastSpace));
                    // Rewinds i to the break point. For buffer "ab cd" with i at 'd' (4),
                    // lastSpace is 2, so i becomes 2 and the next pass resumes at 'c'.
                    i -= (buffer.length() - lastSpace) - 1;
                    buffer = "";
                }

                // The final character flushes the remaining buffer, but only when it holds more
                // than whitespace, so trailing blanks add no line.
                if (i == text.length() - 1)
                {
                    if (!buffer.trim().equals(""))
                    {
                        lines.addElement(buffer);
                    }
                }
            }
        }

        return lines;
    }

    /**
     * align 0 treats x as the left edge, 1 as the right edge, and any other value as the centre;
     * centring shifts by half the width rounded down, e.g. width 41 centred at 100 starts at 80.
     */
    public final void drawString(ScaledGraphics g, String text, int x, int y, int align)
    {
        if (glyphs == null) return; // the font's art is missing: nothing is drawn
        int charIndex = 0;
        int length = text.length();

        if (align == 0)
        {
            // left aligned
        }
        else if (align == 1)
        {
            x -= measureWidth(text);
        }
        else
        {
            x -= measureWidth(text) >> 1;
        }

        for (int i = 0; i < length; i++)
        {
            charIndex = charset.indexOf(text.charAt(i));

            // Characters missing from the character set are drawn with glyph 0.
            if (charIndex == -1)
            {
                charIndex = 0;
            }

            if (charIndex >= 0)
            {
                // Anchor 20 is TOP|LEFT in MIDP Graphics, so (x, y) is the glyph's top-left
                // corner.
                g.drawRegion(atlas, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x, y, 20);
            }

            x += glyphs[charIndex][2] + spacing;
        }
    }

    /**
     * Draws each glyph twice from shadowSrc's atlas, shifted one pixel right and one pixel down,
     * then draws it from this font's atlas on top. All three draws use this font's glyph
     * rectangles, so shadowSrc's atlas is read at the same positions. measureWidth does not count
     * the one-pixel shadow offset.
     */
    public final void drawStringWithShadow(ScaledGraphics g, String text, int x, int y, int align, BitmapFont shadowSrc)
    {
        if (glyphs == null) return;
        int charIndex = 0;
        int length = text.length();

        if (align == 0)
        {
            // left aligned
        }
        else if (align == 1)
        {
            x -= measureWidth(text);
        }
        else
        {
            x -= measureWidth(text) >> 1;
        }

        for (int i = 0; i < length; i++)
        {
            charIndex = charset.indexOf(text.charAt(i));

            if (charIndex == -1)
            {
                charIndex = 0;
            }

            if (charIndex >= 0)
            {
                g.drawRegion(shadowSrc.atlas, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x + 1, y, 20);
                g.drawRegion(shadowSrc.atlas, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x, y + 1, 20);
                g.drawRegion(atlas, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x, y, 20);
            }

            x += glyphs[charIndex][2] + spacing;
        }
    }

    // the last two bytes hold a checksum of the decoded text; a mismatch yields ""
    private static String decodeString(byte[] encoded)
    {
        byte[] key = { };
        if (key.length == 0) return "";
        int len = encoded.length - 2;
        byte[] out = new byte[len];

        // Each byte is XORed with a key byte chosen by (i*7+3)&15 and with the low byte of i*13,
        // and then reduced mod 256 by the key byte at i&15; both key indices wrap at 16.
        for (int i = 0; i < len; i++)
        {
            int val = encoded[i] & 0xFF;
            int ki = key[(i * 7 + 3) & 0x0F] & 0xFF;
            val = val ^ ((i * 13) & 0xFF) ^ ki;
            val = (val - (key[i & 0x0F] & 0xFF)) & 0xFF;
            out[i] = (byte) val;
        }

        int checksum = 0;

        for (int i = 0; i < len; i++)
        {
            // Rolling hash kept to 16 bits, e.g. decoded bytes 65, 66 give 65*31+66 = 2081.
            checksum = (checksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }

        // The stored checksum is big-endian in the two bytes after the payload.
        int stored = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);

        if (checksum != stored)
        {
            return "";
        }

        try
        {
            // The decoded bytes are read as UTF-8; an encoding failure also yields "".
            return new String(out, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Adds glyph width plus spacing for every character, including the last, so spacing is counted
     * once per character: "ab" with widths 5 and 6 and spacing 1 gives 13. Missing characters
     * measure as glyph 0, and a font without a glyph table measures 0.
     */
    public final int measureWidth(String text)
    {
        if (glyphs == null) return 0;
        int width = 0;
        int charIndex = 0;

        for (int i = 0; i < text.length(); i++)
        {
            charIndex = charset.indexOf(text.charAt(i));

            if (charIndex == -1)
            {
                charIndex = 0;
            }

            width += glyphs[charIndex][2] + spacing;
        }

        return width;
    }

    /**
     * Sets every encodedString field from its byte array; it is called first in the static
     * initializer because the font constructors read these fields.
     */
    private static void initStrings()
    {
        encodedString22 = decodeString(new byte[] { });
		encodedString07 = decodeString(new byte[] { });
		encodedString14 = decodeString(new byte[] { });
		encodedString24 = decodeString(new byte[] { });
		encodedString05 = decodeString(new byte[] { });
		encodedString10 = decodeString(new byte[] { });
		encodedString11 = decodeString(new byte[] { });

        encodedString03 = decodeString(new byte[] { -104, -63, 64, -32, -97, -84, -101, -108, -80, -109, -117, -124, 89, 31, -40, -73, 0, 5, -70, 15, -87, -3, -49, -15, -31, -40, 16});
        encodedString18 = decodeString(new byte[] { });
        encodedString20 = decodeString(new byte[] { });
        encodedString25 = decodeString(new byte[] { });
		encodedString15 = decodeString(new byte[] { });
		encodedString04 = decodeString(new byte[] { });
		encodedString26 = decodeString(new byte[] { });

		encodedString01 = decodeString(new byte[] { });
		encodedString21 = decodeString(new byte[] { });
		encodedString06 = decodeString(new byte[] { });
		encodedString19 = decodeString(new byte[] { });
		encodedString02 = decodeString(new byte[] { });

		encodedString08 = decodeString(new byte[] { });
		encodedString09 = decodeString(new byte[] { });
		encodedString13 = decodeString(new byte[] { });

        encodedString23 = decodeString(new byte[] { });

		encodedString12 = decodeString(new byte[] { });
		encodedString17 = decodeString(new byte[] { });

		encodedString16 = decodeString(new byte[] { });
    }

    /**
     * Only the atlas reference is dropped; the glyph table stays, so measuring still works, but
     * drawing needs loadImage to run first.
     */
    public final void releaseImage()
	{
        atlas = null;
    }
}
