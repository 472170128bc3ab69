/*
 * Wraps a MIDP Graphics so callers work in logical units: each drawing call multiplies its
 * coordinates and sizes by the static scale before forwarding, and the offset and image-size
 * getters divide device values by it. scale is shared by all instances, so changing it affects
 * every wrapper at once. The no-argument constructor leaves graphics null, so it must be assigned
 * before any drawing call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Graphics2
{
    public Graphics graphics;
    /**
     * Multiplier from logical to device pixels, and the getters divide by it, so it must not be 0.
     * For example, at scale 2, fillRectangle(3, 4, 10, 5) fills a 20 by 10 device rectangle at (6,
     * 8).
     */
    public static int scale = 1;
    // where the images lie among the resources
    public static String resourcePath = "/";

    static
    {
        new String(new char[]{});
        new SyncList();
    }

    public Graphics2(Graphics graphics)
    {
        this.graphics = graphics;
    }

    public Graphics2()
    {
    }

    public final void setColor(int color)
    {
        graphics.setColor(color);
    }

    public final void drawRectOutline(int x, int y, int width, int height)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        int scaledWidth = width * scale;
        int scaledHeight = height * scale;
        graphics.drawRect(scaledX, scaledY, scaledWidth, scaledHeight);
    }

    /**
     * Returns the logical width of an image stored at device resolution; integer division
     * truncates, so a 65-pixel image at scale 2 reports 32.
     */
    public static int imageWidth(Image image)
    {
        return image.getWidth() / scale;
    }

    // The angle arguments are ignored; a full ellipse is always drawn.
    public final void drawCircleOutline(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        int scaledWidth = width * scale;
        int scaledHeight = height * scale;
        graphics.drawArc(scaledX, scaledY, scaledWidth, scaledHeight, 0, 360);
    }

    public final void fillRectangle(int x, int y, int width, int height)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        int scaledWidth = width * scale;
        int scaledHeight = height * scale;
        graphics.fillRect(scaledX, scaledY, scaledWidth, scaledHeight);
    }

    /**
     * Reports the accumulated translation in logical units. Because translate adds to the current
     * origin, two translateOrigin(5, 0) calls at scale 2 reach 20 device pixels and return 10.
     */
    public final int getOffsetX()
    {
        return graphics.getTranslateX() / scale;
    }

    public final void translateOrigin(int x, int y)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        graphics.translate(scaledX, scaledY);
    }

    /**
     * Replaces the clip rather than intersecting it, and the rectangle is taken relative to the
     * current translated origin.
     */
    public final void setClipArea(int x, int y, int width, int height)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        int scaledWidth = width * scale;
        int scaledHeight = height * scale;
        graphics.setClip(scaledX, scaledY, scaledWidth, scaledHeight);
    }

    public final void drawRoundRectOutline(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        int scaledWidth = width * scale;
        int scaledHeight = height * scale;
        int scaledArcWidth = arcWidth * scale;
        int scaledArcHeight = arcHeight * scale;
        graphics.drawRoundRect(scaledX, scaledY, scaledWidth, scaledHeight, scaledArcWidth, scaledArcHeight);
    }

    /**
     * Only the anchor point is scaled; the image is drawn at its own pixel size.
     */
    public final void drawImageAt(Image image, int x, int y, int anchor)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        graphics.drawImage(image, scaledX, scaledY, anchor);
    }

    public final int getOffsetY()
    {
        return graphics.getTranslateY() / scale;
    }

    public final void drawLineSegment(int x1, int y1, int x2, int y2)
    {
        int scaledX1 = x1 * scale;
        int scaledY1 = y1 * scale;
        int scaledX2 = x2 * scale;
        int scaledY2 = y2 * scale;
        graphics.drawLine(scaledX1, scaledY1, scaledX2, scaledY2);
    }

    public static int imageHeight(Image image)
    {
        return image.getHeight() / scale;
    }

    public final void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        int scaledX = x * scale;
        int scaledY = y * scale;
        int scaledWidth = width * scale;
        int scaledHeight = height * scale;
        int scaledArcWidth = arcWidth * scale;
        int scaledArcHeight = arcHeight * scale;
        graphics.fillRoundRect(scaledX, scaledY, scaledWidth, scaledHeight, scaledArcWidth, scaledArcHeight);
    }

    /**
     * Scales the source rectangle as well as the destination, so source coordinates such as glyph
     * rectangles are given in logical pixels of an image stored at scale times that size.
     */
    public final void drawImageRegion(Image image, int sourceX, int sourceY, int sourceWidth, int sourceHeight, int transform, int destX, int destY, int anchor)
    {
        int scaledDestX = destX * scale;
        int scaledDestY = destY * scale;
        int scaledSourceX = sourceX * scale;
        int scaledSourceY = sourceY * scale;
        int scaledSourceWidth = sourceWidth * scale;
        int scaledSourceHeight = sourceHeight * scale;
        graphics.drawRegion(image, scaledSourceX, scaledSourceY, scaledSourceWidth, scaledSourceHeight, transform, scaledDestX, scaledDestY, anchor);
    }
}
