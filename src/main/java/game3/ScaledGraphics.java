/*
 * Wraps a MIDP Graphics and multiplies coordinates and sizes by the static scale factor before
 * each draw, so callers work in unscaled units. The translate getters and image-size helpers
 * divide by scale to report in those same units. scale is shared by every instance and starts at
 * 1.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics
{
    public Graphics graphics;
    /**
     * At scale 2, fillRect(3, 4, 10, 5) fills (6, 8, 20, 10) on the device; the dividing getters
     * round down, so a 25-pixel image reports 12.
     */
    public static int scale;

    static
	{
        scale = 1;
        new String(new char[] { });
        new ObjectList();
    }

    public ScaledGraphics(Graphics g)
    {
        graphics = g;
    }

    /**
     * Leaves graphics null; the public field has to be set before any drawing call.
     */
    public ScaledGraphics()
    {

    }

    /**
     * Colours are passed through unscaled.
     */
    public final void setColor(int c)
    {
        graphics.setColor(c);
    }

    public final void drawRect(int x, int y, int w, int h)
    {
        x *= scale;
        y *= scale;
        w *= scale;
        h *= scale;
        graphics.drawRect(x, y, w, h);
    }

    public static int getImageWidth(Image im)
    {
        return im == null ? 0 : im.getWidth() / scale; // missing art measures 0
    }

    /**
     * src and width are not read; a full 0 to 360 degree arc outlines the ellipse in the scaled
     * box.
     */
    public final void drawOval(int x, int y, int w, int h, int src, int width)
    {
        x *= scale;
        y *= scale;
        w *= scale;
        h *= scale;
        graphics.drawArc(x, y, w, h, 0, 360);
    }

    public final void fillRect(int x, int y, int w, int h)
    {
        x *= scale;
        y *= scale;
        w *= scale;
        h *= scale;
        graphics.fillRect(x, y, w, h);
    }

    public final int getTranslateX()
    {
        return graphics.getTranslateX() / scale;
    }

    public final void translate(int x, int y)
    {
        x *= scale;
        y *= scale;
        graphics.translate(x, y);
    }

    public final void setClip(int x, int y, int w, int h)
    {
        x *= scale;
        y *= scale;
        w *= scale;
        h *= scale;
        graphics.setClip(x, y, w, h);
    }

    /**
     * The corner arc sizes are scaled along with the rectangle.
     */
    public final void drawRoundRect(int x, int y, int w, int h, int offX, int offY)
    {
        x *= scale;
        y *= scale;
        w *= scale;
        h *= scale;
        offX *= scale;
        offY *= scale;
        graphics.drawRoundRect(x, y, w, h, offX, offY);
    }

    /**
     * Only the position is scaled; the image is drawn at its own pixel size.
     */
    public final void drawImage(Image img, int x, int y, int anchor)
    {
        x *= scale;
        y *= scale;
        graphics.drawImage(img, x, y, anchor);
    }

    public final int getTranslateY()
    {
        return graphics.getTranslateY() / scale;
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        x1 *= scale;
        y1 *= scale;
        x2 *= scale;
        y2 *= scale;
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static int getImageHeight(Image im)
    {
        return im == null ? 0 : im.getHeight() / scale;
    }

    public final void fillRoundRect(int x, int y, int w, int h, int offX, int offY)
    {
        x *= scale;
        y *= scale;
        w *= scale;
        h *= scale;
        offX *= scale;
        offY *= scale;
        graphics.fillRoundRect(x, y, w, h, offX, offY);
    }

    /**
     * The source rectangle is scaled as well, so atlas coordinates are given in unscaled units and
     * read from an image scale times larger.
     */
    public final void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int destX, int destY, int anchor)
    {
        srcX *= scale;
        srcY *= scale;
        w *= scale;
        h *= scale;
        destX *= scale;
        destY *= scale;
        graphics.drawRegion(image, srcX, srcY, w, h, transform, destX, destY, anchor);
    }
}
