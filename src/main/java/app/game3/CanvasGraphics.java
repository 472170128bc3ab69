/*
 * Wraps a MIDP Graphics so callers draw in logical units. Each drawing call multiplies its
 * coordinates and sizes by the shared static scale before delegating. Each query divides the
 * device value back by the scale. One scale is shared by every instance and by the static
 * image-size helpers.
 */
package app.game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CanvasGraphics
{
  /**
   * Shared by all instances; starts at 1, so coordinates pass through unchanged until it is
   * changed.
   */
  public static int scale;
  public Graphics graphics;
  static
  {
    scale = 1;
    new String(new char[]
      {  });
    new SyncVector();
  }

  public CanvasGraphics(Graphics g)
  {
    graphics = g;
  }

  /**
   * Leaves graphics null, so the field must be assigned before any drawing call.
   */
  public CanvasGraphics()
  {
  }

  public final void setColor(int color)
  {
    graphics.setColor(color);
  }

  public final void drawRect(int x, int y, int width, int height)
  {
    int s = scale;
    x *= s;
    y *= s;
    width *= s;
    height *= s;
    graphics.drawRect(x, y, width, height);
  }

  /**
   * Integer division truncates: with scale 2, a 7-pixel image reports 3.
   */
  public static int getImageWidth(Image img)
  {
    return img.getWidth() / scale;
  }

  public final void drawEllipse(int x, int y, int width, int height, int startAngle, int endAngle)
  {
    int s = scale;
    x *= s;
    y *= s;
    width *= s;
    height *= s;
    graphics.drawArc(x, y, width, height, 0, 360);
  }

  public final void fillRect(int x, int y, int width, int height)
  {
    int s = scale;
    x *= s;
    y *= s;
    width *= s;
    height *= s;
    graphics.fillRect(x, y, width, height);
  }

  /**
   * Truncates the same way: a translation of 5 at scale 2 reads back as 2.
   */
  public final int getOffsetX()
  {
    return graphics.getTranslateX() / scale;
  }

  public final void translate(int x, int y)
  {
    int s = scale;
    x *= s;
    y *= s;
    graphics.translate(x, y);
  }

  public final void setClip(int x, int y, int width, int height)
  {
    int s = scale;
    x *= s;
    y *= s;
    width *= s;
    height *= s;
    graphics.setClip(x, y, width, height);
  }

  public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    int s = scale;
    x *= s;
    y *= s;
    width *= s;
    height *= s;
    arcWidth *= s;
    arcHeight *= s;
    graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public final void drawImage(Image img, int x, int y, int anchor)
  {
    int s = scale;
    x *= s;
    y *= s;
    graphics.drawImage(img, x, y, anchor);
  }

  public final int getOffsetY()
  {
    return graphics.getTranslateY() / scale;
  }

  public final void drawLine(int x1, int y1, int x2, int y2)
  {
    int s = scale;
    x1 *= s;
    y1 *= s;
    x2 *= s;
    y2 *= s;
    graphics.drawLine(x1, y1, x2, y2);
  }

  public static int getImageHeight(Image img)
  {
    return img.getHeight() / scale;
  }

  public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    int s = scale;
    x *= s;
    y *= s;
    width *= s;
    height *= s;
    arcWidth *= s;
    arcHeight *= s;
    graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  /**
   * Both the source region and the destination point are scaled, so glyph tables stay in logical
   * units while the image holds scale times as many pixels.
   */
  public final void drawImageRegion(Image img, int x1, int y1, int width, int height, int transform, int x2, int y2, int anchor)
  {
    int s = scale;
    x2 *= s;
    y2 *= s;
    x1 *= s;
    y1 *= s;
    width *= s;
    height *= s;
    graphics.drawRegion(img, x1, y1, width, height, transform, x2, y2, anchor);
  }

}
