/*
 * Wraps an LCDUI Graphics so callers draw in logical pixels: each drawing call multiplies its
 * coordinates and sizes by the static scale before forwarding, and the getters divide back.
 * Because scale is static, one value applies to every instance and must be set before drawing.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics {
	public Graphics graphics;

	/**
	 * Factor from logical to device pixels; 1 leaves calls unchanged. The dividing getters
	 * truncate, so with scale 2 an image 15 pixels wide reports 7.
	 */
	public static int scale = 1;

	static {
		new String(new char[] {});
		new SyncVector();
	}

	public ScaledGraphics(Graphics g) {
		this.graphics = g;
	}

	/**
	 * Leaves graphics null; the public field must be assigned before any drawing call.
	 */
	public ScaledGraphics() {
	}

	public final void setColor(int color) {
		graphics.setColor(color);
	}

	public final void drawRect(int x, int y, int w, int h) {
		if (scale != 1) {
			x *= scale;
			y *= scale;
			w *= scale;
			h *= scale;
		}
		graphics.drawRect(x, y, w, h);
	}

	public final static int getImageWidth(Image image) {
		return image.getWidth() / scale;
	}

	public final void drawCircle(int x, int y, int w, int h, int x2, int y2) {
		if (scale != 1) {
			x *= scale;
			y *= scale;
			w *= scale;
			h *= scale;
		}
		graphics.drawArc(x, y, w, h, 0, 360);
	}

	public final void fillRect(int x, int y, int w, int h) {
		if (scale != 1) {
			x *= scale;
			y *= scale;
			w *= scale;
			h *= scale;
		}
		graphics.fillRect(x, y, w, h);
	}

	public final int getTranslateX() {
		return graphics.getTranslateX() / scale;
	}

	public final void translate(int x, int y) {
		x *= scale;
		y *= scale;
		graphics.translate(x, y);
	}

	public final void setClip(int x, int y, int w, int h) {
		if (scale != 1) {
			x *= scale;
			y *= scale;
			w *= scale;
			h *= scale;
		}
		graphics.setClip(x, y, w, h);
	}

	public final void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		if (scale != 1) {
			x *= scale;
			y *= scale;
			w *= scale;
			h *= scale;
			arcWidth *= scale;
			arcHeight *= scale;
		}
		graphics.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
	}

	/**
	 * Only the position is scaled, not the image, so images are expected to already be at device
	 * resolution.
	 */
	public final void drawImage(Image image, int x, int y, int anchor) {
		if (scale != 1) {
			x *= scale;
			y *= scale;
		}
		graphics.drawImage(image, x, y, anchor);
	}

	public final int getTranslateY() {
		return graphics.getTranslateY() / scale;
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		x1 *= scale;
		y1 *= scale;
		x2 *= scale;
		y2 *= scale;
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final static int getImageHeight(Image image) {
		return image.getHeight() / scale;
	}

	public final void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		if (scale != 1) {
			x *= scale;
			y *= scale;
			w *= scale;
			h *= scale;
			arcWidth *= scale;
			arcHeight *= scale;
		}
		graphics.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
	}

	/**
	 * The source rectangle is scaled too, so glyph tables in logical pixels index a sheet stored
	 * at scale times that size: with scale 2, source x 10 reads device pixel 20.
	 */
	public final void drawRegion(Image src, int xSource, int ySource, int width, int height, int transform, int xDest,
			int yDest, int anchor) {
		if (scale != 1) {
			xDest *= scale;
			yDest *= scale;
			xSource *= scale;
			ySource *= scale;
			width *= scale;
			height *= scale;
		}
		graphics.drawRegion(src, xSource, ySource, width, height, transform, xDest, yDest, anchor);
	}
}
