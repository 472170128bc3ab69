package unnamed;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

/** The canvas on the display: it hands painting, keys and touches to its Screen. */
public final class GameCanvas extends Canvas {
	public static GameCanvas instance;
	public Screen screen;

	static {
		new SyncList();
	}

	public final void setScreen(Screen screen) {
		this.screen = screen;
	}

	public final int getScaledWidth() {
		return getWidth();
	}

	public final int getScaledHeight() {
		return getHeight();
	}

	@Override
	protected final void paint(Graphics g) {
		if (this.screen != null) {
			this.screen.paint(g);
		}
	}

	@Override
	protected final void keyPressed(int key) {
		if (this.screen != null) {
			this.screen.pressKey(key);
		}
	}

	@Override
	protected final void keyReleased(int key) {
		if (this.screen != null) {
			this.screen.releaseKey(key);
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (this.screen != null) {
			this.screen.pointerPressed(x, y);
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (this.screen != null) {
			this.screen.pointerDragged(x, y);
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (this.screen != null) {
			this.screen.pointerReleased(x, y);
		}
	}
}
