/*
 * Wraps an MIDP Graphics so callers draw in unscaled units: the drawing, clipping and translate
 * methods multiply positions and sizes by the static scale before delegating, while the translate
 * getters and image size helpers divide by it. scale starts at 1 and is shared by every instance.
 * The no-argument constructor leaves graphics null, so it must be assigned before any call.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics
{
	/**
	 * E.g. with scale 2, fillRect(3, 4, 10, 5) fills (6, 8, 20, 10), and getImageWidth of a
	 * 101-pixel image returns 50 after integer division.
	 */
	public static int scale;

	public Graphics graphics;

	static
	{
		scale = 1;
		new String(new char[] {  });
		new SyncVector();
	}

	public ScaledGraphics(Graphics g)
	{
		this.graphics = g;
	}

	public ScaledGraphics()
	{
	}

	public final void setColor(int color)
	{
		graphics.setColor(color);
	}

	public final void drawRect(int x, int y, int w, int h)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		this.graphics.drawRect(x, y, w, h);
	}

	public static int getImageWidth(Image src)
	{
		return src.getWidth() / scale;
	}

	// always draws a full ellipse; the last two arguments are ignored
	public final void drawOval(int x, int y, int w, int h, int s, int e)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		this.graphics.drawArc(x, y, w, h, 0, 360);
	}

	public final void fillRect(int x, int y, int w, int h)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		this.graphics.fillRect(x, y, w, h);
	}

	public final int getTranslateX()
	{
		return this.graphics.getTranslateX() / scale;
	}

	public final void translate(int dx, int dy)
	{
		dx *= scale;
		dy *= scale;
		this.graphics.translate(dx, dy);
	}

	public final void setClip(int x, int y, int w, int h)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		this.graphics.setClip(x, y, w, h);
	}

	public final void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		arcWidth *= scale;
		arcHeight *= scale;
		this.graphics.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
	}

	/**
	 * Only the position is scaled; the image is drawn at its stored size.
	 */
	public final void drawImage(Image img, int x, int y, int anchor)
	{
		x *= scale;
		y *= scale;
		this.graphics.drawImage(img, x, y, anchor);
	}

	public final int getTranslateY()
	{
		return this.graphics.getTranslateY() / scale;
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		x1 *= scale;
		y1 *= scale;
		x2 *= scale;
		y2 *= scale;
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public static int getImageHeight(Image src)
	{
		return src.getHeight() / scale;
	}

	public final void fillRoundRect(int x, int y, int w, int h, int arcWidth,
			int arcHeight)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		arcWidth *= scale;
		arcHeight *= scale;
		this.graphics.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
	}

	/**
	 * The source rectangle is scaled as well, so callers address source images in unscaled
	 * coordinates and the images must be stored at scale times that size.
	 */
	public final void drawRegion(Image img, int srcX, int srcY, int srcW, int srcH,
			int transform, int destX, int destY, int anchor)
	{
		destX *= scale;
		destY *= scale;
		srcX *= scale;
		srcY *= scale;
		srcW *= scale;
		srcH *= scale;
		this.graphics.drawRegion(img, srcX, srcY, srcW, srcH, transform, destX, destY, anchor);
	}
}
