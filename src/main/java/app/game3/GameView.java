/*
 * Full-screen canvas that forwards painting and every key and pointer event to the current
 * `scene`. Pointer coordinates are divided by `scale` first. `setScene` must be called before the
 * first paint or input, because each handler dereferences `scene`.
 */
package app.game3;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class GameView extends Canvas {
	private int scaledHeight;
	private int scaledWidth;
	public static GameView instance;

	public CanvasHandler scene;

	private int scale = 1;

	static {
		new SyncVector();
	}

	public GameView() {
		setFullScreenMode(true);
		// Publishes the canvas scale to `CanvasGraphics` as a static value, so drawing code uses
		// the same factor.
		CanvasGraphics.scale = scale;
	}

	@Override
	protected final void paint(Graphics g) {
		this.scene.paint(g);
	}

	public final void setScene(CanvasHandler scene) {
		this.scene = scene;
	}

	/**
	 * At scale 1 this is the real canvas width; at any other scale it is `scaledWidth`.
	 */
	public final int getScaledWidth() {
		if (this.scale == 1) {
			return getWidth();
		}
		return this.scaledWidth;
	}

	protected final void pointerPressed(int x, int y) {

		// Integer division maps device pixels to scene pixels: at scale 2, x=101 becomes 50.
		x /= scale;
		y /= scale;
		this.scene.onPointerPressed(x, y);
	}

	@Override
	protected final void keyReleased(int keyCode) {
		this.scene.onKeyReleased(keyCode);
	}

	public final int getScaledHeight() {
		if (this.scale == 1) {
			return getHeight();
		}
		return this.scaledHeight;
	}

	protected final void pointerDragged(int x, int y) {
		x /= scale;
		y /= scale;
		this.scene.onPointerDragged(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		x /= scale;
		y /= scale;
		this.scene.onPointerReleased(x, y);
	}

	@Override
	protected final void keyPressed(int keyCode) {
		this.scene.onKeyPressed(keyCode);
	}

}
