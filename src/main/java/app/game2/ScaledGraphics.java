/*
 * Wraps an MIDP Graphics so callers draw in logical units. Coordinates and sizes are multiplied by
 * the static scale before being passed on, and the getters divide by it. Every instance shares one
 * scale value. The Graphics must be supplied before any drawing call.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics
{

	public Graphics g;
	/**
	 * Shared by all instances; a change affects every later call at once.
	 */
	public static int scale = 1;

	static
	{
		new String(new char[]
		{
		});
		new ObjectList();
	}

	public ScaledGraphics(Graphics g)
	{

		this.g = g;
	}
	/**
	 * Leaves g null, so g must be assigned before any drawing or translate call.
	 */
	public ScaledGraphics()
	{
	}

	public final void setColor(int color)
	{
		g.setColor(color);
	}


	public final void drawRect(int x, int y, int width, int height)
	{
		x *= scale;
		y *= scale;
		width *= scale;
		height *= scale;
		g.drawRect(x, y, width, height);
	}

	/**
	 * Integer division truncates: a 25-pixel image at scale 2 reports 12.
	 */
	public static int getImageWidth(Image I)
	{
		return I.getWidth() / scale;
	}

	// the last two arguments are ignored; a full ellipse is always drawn
	public final void drawOval(int x, int y, int width, int height, int ignoredStart, int ignoredExtent)
	{
		x *= scale;
		y *= scale;
		width *= scale;
		height *= scale;
		g.drawArc(x, y, width, height, 0, 360);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		x *= scale;
		y *= scale;
		width *= scale;
		height *= scale;
		g.fillRect(x, y, width, height);
	}

	public final int getTranslateX()
	{
		return g.getTranslateX() / scale;
	}

	public final void translate(int x, int y)
	{
		x *= scale;
		y *= scale;
		g.translate(x, y);
	}

	public final void setClip(int x, int y, int width, int height)
	{
		x *= scale;
		y *= scale;
		width *= scale;
		height *= scale;
		g.setClip(x, y, width, height);
	}

	public final void drawRoundRect(int x, int y, int width, int height, int arcW, int arcH)
	{
		x *= scale;
		y *= scale;
		width *= scale;
		height *= scale;
		arcW *= scale;
		arcH *= scale;
		g.drawRoundRect(x, y, width, height, arcW, arcH);
	}

	/**
	 * Only the position is scaled; the image is drawn at its own pixel size.
	 */
	public final void drawImage(Image image, int x, int y, int anchor)
	{
		x *= scale;
		y *= scale;
		g.drawImage(image, x, y, anchor);
	}

	public final int getTranslateY()
	{
		return g.getTranslateY() / scale;
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		x1 *= scale;
		y1 *= scale;
		x2 *= scale;
		y2 *= scale;
		g.drawLine(x1, y1, x2, y2);
	}

	public static int getImageHeight(Image I)
	{
		return I.getHeight() / scale;
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcW, int arcH)
	{
		x *= scale;
		y *= scale;
		width *= scale;
		height *= scale;
		arcW *= scale;
		arcH *= scale;
		g.fillRoundRect(x, y, width, height, arcW, arcH);
	}

	/**
	 * The source rectangle is scaled as well, so the image must already be scale times larger. At
	 * scale 2, a 5x8 glyph at (3, 0) is read as 10x16 at (6, 0).
	 */
	public final void drawRegion(Image img, final int imgX, final int imgY, final int regionW, final int regionH, int mode, int desX, int desY, int anchor)
	{
		desX *= scale;
		desY *= scale;
		int _imgX = imgX * scale;
		int _imgY = imgY * scale;
		int _regionW = regionW * scale;
		int _regionH = regionH * scale;
		g.drawRegion(img, _imgX, _imgY, _regionW, _regionH, mode, desX, desY, anchor);
	}
}
