/*
 * Renders text from bitmap font images. Each font pairs a charset string with an image and a glyph
 * table read from a resource, and a character's position in the charset picks the glyph row whose
 * source rectangle is copied from the image. The static block builds every shared font instance
 * once, after initStrings has filled the charset and path fields they read. measureWidth sums
 * glyph widths plus spacing, and both drawing methods and the wrapping code rely on it to place or
 * break text. Images can be released and loaded again without touching the glyph tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Fonts
{
    /**
     * One row per charset position, holding the glyph's source x, y, width and height within
     * image, in the order they are read from the resource.
     */
    private int[][] glyphs;
    public static Fonts fontMono;
    public static Fonts fontWide;
    private static String labelImagePath;
    private static String bannerResourcePath;
    private static String lightImagePath;
    public static Fonts fontCaption;
    public static Fonts fontMenu;
    public static Fonts fontOutline;
    private static String captionImagePath;
    private static String narrowImagePath;
    private static String symbolsImagePath;
    private static String compactImagePath;
    public static Fonts fontRegular;
    private static String menuCharset;
    private Image image;
    private String imagePath;
    public static Fonts fontBanner;
    public static Fonts fontLabel;
    public static Fonts fontTooltip;
    private static String menuImagePath;
    private static String wideImagePath;
    /**
     * Set from the fourth value of each row as it is read, so after a full load it holds the final
     * row's height.
     */
    private int lastAdvance;
    private static String monoImagePath;
    private static String statusImagePath;
    public static Fonts fontShadow;
    private static String menuResourcePath;
    private static String regularResourcePath;
    public static Fonts fontHint;
    /**
     * The index of a character in this string selects its row in glyphs; characters missing from
     * it use row 0.
     */
    private String charset;
    public static Fonts fontButton;
    private static String shadowImagePath;
    private static String baseCharset;
    /**
     * Added after every glyph when advancing; the banner font uses -1, so its glyphs overlap by
     * one pixel.
     */
    private int spacing;
    public static Fonts fontTitle;
    private static String tooltipImagePath;
    private static String hintImagePath;
    private static String italicImagePath;
    private static String bannerImagePath;
    public static Fonts fontItalic;
    private static String glyphResourcePath;
    private static String digitsImagePath;
    public static Fonts fontLight;
    public static Fonts fontCompact;
    private static String baseCharsetText;
    private static String buttonImagePath;
    public static Fonts fontNarrow;
    public static Fonts fontDigits;
    public static Fonts fontStatus;
    public static Fonts fontSymbols;
    private static String outlineImagePath;
    private static String titleImagePath;
    private static String regularImagePath;

    static
    {
        // Must run first, because every font built below reads its charset and paths from the
        // static fields this call fills.
        initStrings();
        baseCharset = baseCharsetText;
        // Fonts that share a resource path read the same glyph table, so their images must use the
        // same glyph layout; only the banner font has non-zero spacing.
        fontCompact = new Fonts(baseCharset, compactImagePath, regularResourcePath, 0, (byte) 0);
        fontRegular = new Fonts(baseCharset, regularImagePath, regularResourcePath, 0, (byte) 0);
        fontNarrow = new Fonts(baseCharset, narrowImagePath, regularResourcePath, 0, (byte) 0);
        fontWide = new Fonts(baseCharset, wideImagePath, regularResourcePath, 0, (byte) 0);
        fontMono = new Fonts(baseCharset, monoImagePath, regularResourcePath, 0, (byte) 0);
        fontLight = new Fonts(baseCharset, lightImagePath, regularResourcePath, 0, (byte) 0);
        fontItalic = new Fonts(baseCharset, italicImagePath, glyphResourcePath, 0, (byte) 0);
        fontOutline = new Fonts(baseCharset, outlineImagePath, glyphResourcePath, 0, (byte) 0);
        fontShadow = new Fonts(baseCharset, shadowImagePath, glyphResourcePath, 0, (byte) 0);
        fontCaption = new Fonts(baseCharset, captionImagePath, glyphResourcePath, 0, (byte) 0);
        fontTitle = new Fonts(baseCharset, titleImagePath, glyphResourcePath, 0, (byte) 0);
        fontLabel = new Fonts(baseCharset, labelImagePath, glyphResourcePath, 0, (byte) 0);
        fontDigits = new Fonts(baseCharset, digitsImagePath, glyphResourcePath, 0, (byte) 0);
        fontSymbols = new Fonts(baseCharset, symbolsImagePath, glyphResourcePath, 0, (byte) 0);
        fontBanner = new Fonts(baseCharset, bannerImagePath, bannerResourcePath, -1, (byte) 0);
        // This group maps characters through menuCharset instead of the base charset and reads its
        // own glyph table.
        fontMenu = new Fonts(menuCharset, menuImagePath, menuResourcePath, 0, (byte) 0);
        fontButton = new Fonts(menuCharset, buttonImagePath, menuResourcePath, 0, (byte) 0);
        fontStatus = new Fonts(menuCharset, statusImagePath, menuResourcePath, 0, (byte) 0);
        fontHint = new Fonts(menuCharset, hintImagePath, menuResourcePath, 0, (byte) 0);
        fontTooltip = new Fonts(menuCharset, tooltipImagePath, menuResourcePath, 0, (byte) 0);
        new SyncList();
    }

    /**
     * Reads the glyph table as a big-endian short count followed by four shorts per glyph. The
     * image is loaded before the table, so a failed table read still leaves the image set.
     */
    private Fonts(String charset, String imagePath, String resourcePath, int i, byte flag)
    {
        try
        {
            this.charset = charset;
            spacing = i;
            this.imagePath = imagePath;
            DataInputStream inputStream = null;
            loadImage();
            try
            {
                inputStream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
                // A negative count makes the array creation throw, which lands in the fallback
                // below just like a missing or truncated resource.
                glyphs = new int[inputStream.readShort()][];
                for (int index = 0; index < glyphs.length; index++)
                {
                    glyphs[index] = new int[4];
                    glyphs[index][0] = inputStream.readShort();
                    glyphs[index][1] = inputStream.readShort();
                    glyphs[index][2] = inputStream.readShort();
                    glyphs[index][3] = inputStream.readShort();
                    lastAdvance = glyphs[index][3];
                }
                return;
            }
            catch (Exception exception)
            {
                glyphs = new int[1][4]; // missing glyph table: one blank glyph
                try
                {
                    inputStream.close();
                    return;
                }
                catch (IOException ioException)
                {
                    ioException.printStackTrace();
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Replaces image with a fresh load of imagePath. After releaseImage, call this before drawing
     * again, because the draw methods pass image straight to drawRegion.
     */
    public final void loadImage()
    {
        image = MainCanvas.loadImage(imagePath);
    }

    public final int getLastAdvance()
    {
        return lastAdvance;
    }

    /**
     * Runs the same wrapping as wrapToList and copies each line's toString into an array, keeping
     * line order.
     */
    public final String[] wrapText(String text, int i)
    {
        SyncList itemList;
        String[] strings = new String[(itemList = wrapToList(text, i)).size()];
        for (int index = 0; index < itemList.size(); index++)
        {
            strings[index] = itemList.elementAt(index).toString();
        }
        return strings;
    }

    /**
     * Breaks text into lines no wider than i pixels as judged by measureWidth. It splits at
     * explicit newlines and otherwise at the last space of the line that overflowed. Consecutive
     * newlines produce empty lines.
     */
    public final SyncList wrapToList(String text, int i)
    {
        SyncList itemList = new SyncList();
        String lineText = "";
        for (int index = 0; index < text.length(); index++)
        {
            if (text.charAt(index) == '\n')
            {
                itemList.addElement(lineText);
                lineText = "";
            }
            else
            {
                lineText = lineText + text.charAt(index);
                // Re-measures the whole line after each added character. Once it overflows, the
                // line is cut and index is rewound so the loop resumes at the first character that
                // did not fit.
                if (measureWidth(lineText) > i)
                {
                    int spaceIndex;
                    for (spaceIndex = lineText.length() - 1; spaceIndex >= 0 && lineText.charAt(spaceIndex) != ' '; spaceIndex--)
                    {
                    }
                    // With no space to break at, the line is cut just before the overflowing
                    // character and index steps back so that character starts the next line.
                    // Math.max keeps at least one character, so a single glyph wider than i still
                    // forms its own line instead of being retried forever. For example, "a" alone
                    // overflows, spaceIndex becomes 1, "a" is emitted and scanning moves past it.
                    if (spaceIndex < 0)
                    {
                        spaceIndex = Math.max(1, lineText.length() - 1);
                        index--;
                    }
                    itemList.addElement(lineText.substring(0, spaceIndex));
                    // For example, "ab cd" overflows on 'd' at text index k. spaceIndex is 2, so
                    // "ab" is emitted, index becomes k-2, and the loop's increment resumes at 'c',
                    // dropping the space itself.
                    index = index - (lineText.length() - spaceIndex) + 1;
                    lineText = "";
                }
                // A trailing line is added only when it holds a non-space character, so text
                // ending in a newline or in spaces adds no extra line.
                if (index == text.length() - 1 && !lineText.trim().equals(""))
                {
                    itemList.addElement(lineText);
                }
            }
        }
        return itemList;
    }

    /**
     * Alignment 0 places the text's left edge at i, 1 places its right edge there, and any other
     * value centers it; j is the top edge. For example, with i at 100 and a width of 31, centering
     * gives x = 100 - 15 = 85.
     */
    public final void drawString(Graphics2 graphics2, String text, int i, int j, int alignment)
    {
        int length = text.length();
        int x;
        if (alignment == 0)
        {
            x = i;
        }
        else if (alignment == 1)
        {
            x = i - measureWidth(text);
        }
        else
        {
            x = i - (measureWidth(text) >> 1);
        }
        for (int index = 0; index < length; index++)
        {
            int charIndex;
            // Characters absent from charset are drawn with row 0, the glyph of the charset's
            // first character.
            if ((charIndex = charset.indexOf(text.charAt(index))) == -1)
            {
                charIndex = 0;
            }
            if (charIndex >= 0)
            {
                // Anchor 20 is TOP | LEFT, and transform 0 applies no rotation, so each glyph's
                // top-left corner lands at (x, j).
                graphics2.drawImageRegion(image, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x, j, 20);
            }
            // The advance adds glyph width plus spacing, as measureWidth does, so the alignment
            // offset matches what is actually drawn.
            x += glyphs[charIndex][2] + spacing;
        }
    }

    /**
     * Draws each glyph twice from shadowFont's image, one pixel to the right and one pixel down,
     * then draws this font's glyph on top. The rectangles come from this font's glyphs and
     * charset, so shadowFont's image must share this font's glyph layout; shadowFont's own table
     * is not consulted.
     */
    public final void drawShadowString(Graphics2 graphics2, String text, int i, int j, int alignment, Fonts shadowFont)
    {
        int length = text.length();
        int x;
        if (alignment == 0)
        {
            x = i;
        }
        else if (alignment == 1)
        {
            x = i - measureWidth(text);
        }
        else
        {
            x = i - (measureWidth(text) >> 1);
        }
        for (int index = 0; index < length; index++)
        {
            int charIndex;
            if ((charIndex = charset.indexOf(text.charAt(index))) == -1)
            {
                charIndex = 0;
            }
            if (charIndex >= 0)
            {
                graphics2.drawImageRegion(shadowFont.image, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x + 1, j, 20);
                graphics2.drawImageRegion(shadowFont.image, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x, j + 1, 20);
                graphics2.drawImageRegion(image, glyphs[charIndex][0], glyphs[charIndex][1], glyphs[charIndex][2], glyphs[charIndex][3], 0, x, j, 20);
            }
            x += glyphs[charIndex][2] + spacing;
        }
    }

    private static String decodeString(byte[] data)
    {
        int length = data.length - 2;
        byte[] key = new byte[0];
        if (key.length == 0) return "";
        byte[] result = new byte[length];
        for (int index = 0; index < length; index++)
        {
            result[index] = (byte) ((data[index] & 255 ^ index * 13 &
                255 ^ key[index * 7 + 3 & 0xF] & 255) -
                (key[index & 0xF] & 255) & 0xFF);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++)
        {
            checksum = checksum * 31 + (result[index] & 255) & 0xFFFF;
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255))
        {
            return "";
        }
        try
        {
            return new String(result, 0, length, "UTF-8");
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    /**
     * Sums each glyph's width plus spacing, including the spacing after the last character. For
     * example, widths 5, 6 and 4 with the banner's spacing of -1 give 5 + 6 + 4 - 3 = 12; an empty
     * string measures 0.
     */
    public final int measureWidth(String text)
    {
        int width = 0;
        for (int index = 0; index < text.length(); index++)
        {
            int charIndex;
            if ((charIndex = charset.indexOf(text.charAt(index))) == -1)
            {
                charIndex = 0;
            }
            width += glyphs[charIndex][2] + spacing;
        }
        return width;
    }

    /**
     * Fills every charset and path field through decodeString; the static block calls it before
     * any font is constructed.
     */
    private static void initStrings()
    {
        baseCharsetText = decodeString(new byte[]{});
        compactImagePath = decodeString(new byte[]{});
        regularResourcePath = decodeString(new byte[]{});
        regularImagePath = decodeString(new byte[]{});
        narrowImagePath = decodeString(new byte[]{});
        wideImagePath = decodeString(new byte[]{});
        monoImagePath = decodeString(new byte[]{});
        byte[] lightImageData = new byte[27];
        lightImageData[0] = -104;
        lightImageData[1] = -63;
        lightImageData[2] = 64;
        lightImageData[3] = -32;
        lightImageData[4] = -97;
        lightImageData[5] = -84;
        lightImageData[6] = -101;
        lightImageData[7] = -108;
        lightImageData[8] = -80;
        lightImageData[9] = -109;
        lightImageData[10] = -117;
        lightImageData[11] = -124;
        lightImageData[12] = 89;
        lightImageData[13] = 31;
        lightImageData[14] = -40;
        lightImageData[15] = -73;
        lightImageData[17] = 5;
        lightImageData[18] = -70;
        lightImageData[19] = 15;
        lightImageData[20] = -87;
        lightImageData[21] = -3;
        lightImageData[22] = -49;
        lightImageData[23] = -15;
        lightImageData[24] = -31;
        lightImageData[25] = -40;
        lightImageData[26] = 16;
        lightImagePath = decodeString(lightImageData);
        italicImagePath = decodeString(new byte[]{});
        glyphResourcePath = decodeString(new byte[]{});
        outlineImagePath = decodeString(new byte[]{});
        shadowImagePath = decodeString(new byte[]{});
        captionImagePath = decodeString(new byte[]{});
        titleImagePath = decodeString(new byte[]{});
        labelImagePath = decodeString(new byte[]{});
        digitsImagePath = decodeString(new byte[]{});
        symbolsImagePath = decodeString(new byte[]{});
        bannerImagePath = decodeString(new byte[]{});
        bannerResourcePath = decodeString(new byte[]{});
        menuCharset = decodeString(new byte[]{});
        menuImagePath = decodeString(new byte[]{});
        menuResourcePath = decodeString(new byte[]{});
        buttonImagePath = decodeString(new byte[]{});
        statusImagePath = decodeString(new byte[]{});
        hintImagePath = decodeString(new byte[]{});
        tooltipImagePath = decodeString(new byte[]{});
    }

    /**
     * Drops only the image reference. The glyph table, charset and spacing remain, so measuring
     * and wrapping keep working until loadImage restores drawing.
     */
    public final void releaseImage()
    {
        image = null;
    }
}
