/*
 * Renders text from bitmap glyph sheets and measures and word-wraps it. Each instance maps a
 * character to a glyph by its position in a charset string, then reads that glyph's source
 * rectangle from a table of shorts loaded with the image. The static block builds every shared
 * font, and initStrings must run first because the constructors read the strings it fills. Drawing
 * goes through CanvasGraphics.drawImageRegion, and the same glyph widths drive measureWidth,
 * alignment and wrapping, so layout and drawing always agree.
 */
package app.game3;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

  /**
   * A character's index in this string is the row used in coords; characters not in it fall back
   * to row 0.
   */
  private String charset;
  /**
   * spacing is added after every glyph, including the last, so it also shifts measured widths and
   * alignment.
   */
  private int spacing, lineHeight;
  private Image image;
  private String imagePath;
  /**
   * One row per glyph holding {x, y, width, height} of its region in the image, in unscaled units.
   */
  private int[][] coords;
  /**
   * Built once in the static block and shared by all callers.
   */
  public static BitmapFont
    fontSmall, fontMedium, fontLarge,
    fontTitle, fontCaption, fontHeading,
    fontMenu, fontLabel, fontHint, fontNote,
    fontError, fontInfo, fontWarning, fontStatus,
    fontFrameA, fontFrameB, fontFrameD, fontFrameC,
    fontFrameE, fontShadow;
  private static String
    textDefaultCharset, textSmallB, textResPath, textMediumB,
    textLargeB, textTitleB, textCaptionB, textGlyphMap,
    textMenuA, textStyleKey, textLabelA, textHintA,
    textNoteA, textErrorA, textInfoA, textWarningA,
    textStatusA, textShadowA, textPathA, textFrameKey,
    textFrameAPath, textFramePath, textFrameBPath,
    textFrameDPath, textFrameCPath, textFrameEPath;

  static
  {
    // Must come before any constructor call, since every font below is built from these decoded
    // strings.
    initStrings();
    String defaultCharset = textDefaultCharset;

    // Fonts sharing the default charset and the textResPath glyph table
    fontSmall = new BitmapFont(defaultCharset, textSmallB, textResPath, 0, (byte) 0);
    fontMedium = new BitmapFont(defaultCharset, textMediumB, textResPath, 0, (byte) 0);
    fontLarge = new BitmapFont(defaultCharset, textLargeB, textResPath, 0, (byte) 0);
    fontTitle = new BitmapFont(defaultCharset, textTitleB, textResPath, 0, (byte) 0);
    fontCaption = new BitmapFont(defaultCharset, textCaptionB, textResPath, 0, (byte) 0);
    fontHeading = new BitmapFont(defaultCharset, textGlyphMap, textResPath, 0, (byte) 0);

    // Fonts sharing the default charset and the textStyleKey glyph table
    fontMenu = new BitmapFont(defaultCharset, textMenuA, textStyleKey, 0, (byte) 0);
    fontLabel = new BitmapFont(defaultCharset, textLabelA, textStyleKey, 0, (byte) 0);
    fontHint = new BitmapFont(defaultCharset, textHintA, textStyleKey, 0, (byte) 0);
    fontNote = new BitmapFont(defaultCharset, textNoteA, textStyleKey, 0, (byte) 0);
    fontError = new BitmapFont(defaultCharset, textErrorA, textStyleKey, 0, (byte) 0);
    fontInfo = new BitmapFont(defaultCharset, textInfoA, textStyleKey, 0, (byte) 0);
    fontWarning = new BitmapFont(defaultCharset, textWarningA, textStyleKey, 0, (byte) 0);
    fontStatus = new BitmapFont(defaultCharset, textStatusA, textStyleKey, 0, (byte) 0);

    // Uses the textPathA glyph table and -1 spacing
    fontShadow = new BitmapFont(defaultCharset, textShadowA, textPathA, -1, (byte) 0);

    // Fonts using the textFrameKey charset and the textFramePath glyph table
    fontFrameA = new BitmapFont(textFrameKey, textFrameAPath, textFramePath, 0, (byte) 0);
    fontFrameB = new BitmapFont(textFrameKey, textFrameBPath, textFramePath, 0, (byte) 0);
    fontFrameD = new BitmapFont(textFrameKey, textFrameDPath, textFramePath, 0, (byte) 0);
    fontFrameC = new BitmapFont(textFrameKey, textFrameCPath, textFramePath, 0, (byte) 0);
    fontFrameE = new BitmapFont(textFrameKey, textFrameEPath, textFramePath, 0, (byte) 0);

    new SyncVector();
  }

  /**
   * The image is loaded first, then the metrics table is read as a short count followed by four
   * shorts per glyph. Any exception is printed rather than thrown, so the font object is still
   * created.
   */
  private BitmapFont(String defaultCharset, String resPath, String textResPath, int spacing, byte b)
  {
    try
    {
      this.charset = defaultCharset;
      this.spacing = spacing;
      imagePath = resPath;
      DataInputStream dis = null;
      loadImage();
      try
      {
        if (textResPath.length() == 0) throw new IOException(); // hidden metrics path: "" would read the jar's listing as glyphs
        dis = new DataInputStream(getClass().getResourceAsStream(textResPath));
        // The leading short gives the glyph count and sizes the table.
        coords = new int[dis.readShort()][];
        for (int i = 0; i < coords.length; i++)
        {
          coords[i] = new int[4];
          coords[i][0] = dis.readShort();
          coords[i][1] = dis.readShort();
          coords[i][2] = dis.readShort();
          coords[i][3] = dis.readShort();
          // Overwritten on every row, so the line height is the height of the last glyph read, or
          // 0 if no row could be read.
          lineHeight = coords[i][3];
        }
      } catch (Exception e)
      {
        if (coords == null) coords = new int[][] { { 0, 0, 1, 1 } }; // no glyph metrics shipped: one blank glyph of the placeholder image
        try
        {
          dis.close();
        } catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reloads from imagePath, so it can be called again after unloadImage to restore drawing.
   */
  public final void loadImage()
  {
    image = GameScreen.loadImage(imagePath);
  }

  /**
   * Only the metrics are kept; drawing before loadImage passes a null image to drawRegion, which
   * MIDP rejects with a NullPointerException.
   */
  public final void unloadImage()
  {
    image = null;
  }

  /**
   * Comes from the last glyph row, not from the tallest glyph.
   */
  public final int getLineHeight()
  {
    return lineHeight;
  }

  /**
   * Copies the wrapped lines into an array in the same order.
   */
  public final String[] wrapText(String text, int maxWidth)
  {
    SyncVector lines = wrapTextToList(text, maxWidth);
    String[] result = new String[lines.size()];
    for (int i = 0; i < lines.size(); i++)
    {
      result[i] = lines.elementAt(i).toString();
    }
    return result;
  }

  // Splits on '\n' and, once a line exceeds maxWidth, at its last space
  public final SyncVector wrapTextToList(String text, int maxWidth)
  {
    // Example with width 1 per char and maxWidth 4: "ab cd" gives "ab" and "cd", and "abcde" with
    // maxWidth 3 gives "abc" and "de".
    SyncVector lines = new SyncVector();
    String line = "";
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) == '\n')
      {
        // A newline always ends a line, even an empty one, so blank lines are kept.
        lines.addElement(line);
        line = "";
      } else
      {
        line += text.charAt(i);
        // The line is remeasured after every added character.
        if (measureWidth(line) > maxWidth)
        {
          int lastSpace;
          for (lastSpace = line.length() - 1; lastSpace >= 0 && line.charAt(lastSpace) != ' '; lastSpace--)
            ;
          if (lastSpace < 0)
          {
            // With no space, the break falls before the newest character, and the extra i--
            // re-reads it. The minimum of 1 keeps one glyph per line, so a single glyph wider than
            // maxWidth still advances.
            lastSpace = Math.max(1, line.length() - 1);
            i--;
          }
          lines.addElement(line.substring(0, lastSpace));
          // This rewinds i to the break point, and the i++ plus the loop step resume just past it.
          // After a space break this skips the space itself: for "ab cd", i goes from 4 back to 1,
          // then to 2, and the loop resumes at 3.
          i -= line.length() - lastSpace;
          i++;
          line = "";
        }
        // The pending line is flushed only at the final character and only if it isn't blank, so
        // trailing spaces and a trailing newline add no extra line.
        if (i == text.length() - 1 && !line.trim().equals(""))
        {
          lines.addElement(line);
        }
      }
    }
    return lines;
  }

  public final void drawString(CanvasGraphics g, String text, int x, int y, int alignment)
  {
    int len = text.length();
    // Alignment 0 starts at x, 1 ends at x (right-aligned), and any other value centres on x using
    // half the measured width.
    int startX = alignment == 0 ? x : (alignment == 1 ? x - measureWidth(text) : x - (measureWidth(text) >> 1));
    for (int i = 0; i < len; i++)
    {
      int idx;
      if ((idx = charset.indexOf(text.charAt(i))) == -1)
      {
        idx = 0;
      }
      if (idx >= 0)
      {
        g.drawImageRegion(image, coords[idx][0], coords[idx][1], coords[idx][2], coords[idx][3], 0, startX, y, Graphics.TOP | Graphics.LEFT);
      }
      // The pen advances by the glyph's own width plus spacing, the same sum measureWidth uses.
      startX += coords[idx][2] + spacing;
    }
  }

  /**
   * Uses this font's glyph rectangles on shadowFont's image, so both images must share the same
   * glyph layout.
   */
  public final void drawStringWithShadow(CanvasGraphics g, String text, int x, int y, int alignment, BitmapFont shadowFont)
  {
    int len = text.length();
    int startX = alignment == 0 ? x : (alignment == 1 ? x - measureWidth(text) : x - (measureWidth(text) >> 1));
    for (int i = 0; i < len; i++)
    {
      int idx;
      if ((idx = charset.indexOf(text.charAt(i))) == -1)
      {
        idx = 0;
      }
      if (idx >= 0)
      {
        // The shadow is drawn one pixel right and one pixel down first; the main glyph is drawn
        // last so it stays on top.
        g.drawImageRegion(shadowFont.image, coords[idx][0], coords[idx][1], coords[idx][2], coords[idx][3], 0, startX + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawImageRegion(shadowFont.image, coords[idx][0], coords[idx][1], coords[idx][2], coords[idx][3], 0, startX, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawImageRegion(image, coords[idx][0], coords[idx][1], coords[idx][2], coords[idx][3], 0, startX, y, Graphics.TOP | Graphics.LEFT);
      }
      startX += coords[idx][2] + spacing;
    }
  }

  // Decodes a stored string; the last two bytes hold a checksum, "" is returned on mismatch
  private static String decodeString(byte[] encoded)
  {
    byte[] key = {};
    if (key.length == 0) return "";
    int len = encoded.length;
    byte[] decoded = new byte[len - 2];
    for (int i = 0; i < decoded.length; i++)
    {
      decoded[i] = (byte) ((key[(i * 7 + 3) & 0xF] & 0xFF) ^ (i * 13) & 0xFF);
      decoded[i] = (byte) ((decoded[i] & 0xFF) ^ (encoded[i] & 0xFF));
      decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xF] & 0xFF));
    }
    // Rolling hash over the decoded bytes: each step multiplies by 31, adds the byte and keeps the
    // low 16 bits.
    int checksum = 0;
    for (int j = 0; j < decoded.length; j++)
    {
      checksum = (checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
    }
    // The last two encoded bytes hold the stored checksum, high byte first.
    int storedChecksum = ((encoded[decoded.length] & 0xFF) << 8) | (encoded[decoded.length + 1] & 0xFF);
    if (checksum != storedChecksum)
    {
      return "";
    }
    try
    {
      // The decoded bytes are read as UTF-8; an encoding failure also yields "".
      return new String(decoded, 0, decoded.length, "UTF-8");
    } catch (Exception e)
    {
      return "";
    }
  }

  /**
   * Sums width plus spacing per character, trailing spacing included: glyph widths 5 and 6 with
   * spacing 1 give 13.
   */
  public final int measureWidth(String text)
  {
    int width = 0;
    for (int i = 0; i < text.length(); i++)
    {
      int idx;
      if ((idx = charset.indexOf(text.charAt(i))) == -1)
      {
        idx = 0;
      }
      width += coords[idx][2] + spacing;
    }
    return width;
  }

  /**
   * Each field is the decodeString result of its own byte array.
   */
  private static void initStrings()
  {
    textDefaultCharset = decodeString(new byte[]
    {  });
    textSmallB = decodeString(new byte[]
    {  });
    textResPath = decodeString(new byte[]
    {  });
    textMediumB = decodeString(new byte[]
    {  });
    textLargeB = decodeString(new byte[]
    {  });
    textTitleB = decodeString(new byte[]
    {  });
    textCaptionB = decodeString(new byte[]
    {  });
    textGlyphMap = decodeString(new byte[]
    {
      -104, -63, 64, -32, -97, -84, -101, -108, -80, -109,
      -117, -124, 89, 31, -40, -73, 0, 5, -70, 15,
      -87, -3, -49, -15, -31, -40, 16
    });
    textMenuA = decodeString(new byte[]
    {  });
    textStyleKey = decodeString(new byte[]
    {  });
    textLabelA = decodeString(new byte[]
    {  });
    textHintA = decodeString(new byte[]
    {  });
    textNoteA = decodeString(new byte[]
    {  });
    textErrorA = decodeString(new byte[]
    {  });
    textInfoA = decodeString(new byte[]
    {  });
    textWarningA = decodeString(new byte[]
    {  });
    textStatusA = decodeString(new byte[]
    {  });
    textShadowA = decodeString(new byte[]
    {  });
    textPathA = decodeString(new byte[]
    {  });
    textFrameKey = decodeString(new byte[]
    {  });
    textFrameAPath = decodeString(new byte[]
    {  });
    textFramePath = decodeString(new byte[]
    {  });
    textFrameBPath = decodeString(new byte[]
    {  });
    textFrameDPath = decodeString(new byte[]
    {  });
    textFrameCPath = decodeString(new byte[]
    {  });
    textFrameEPath = decodeString(new byte[]
    {  });
  }
}
