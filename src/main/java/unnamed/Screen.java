package unnamed;

import javax.microedition.lcdui.Graphics;

/** What the canvas hands its drawing, keys and touches to. */
public abstract class Screen {
	protected abstract void paint(Graphics g);

	protected abstract void keyReleased(int key);

	protected abstract void keyPressed(int key);

	protected abstract void pointerDragged(int x, int y);

	protected abstract void pointerPressed(int x, int y);

	protected abstract void pointerReleased(int x, int y);

	// a key going down, as a device key press gives it
	public final void pressKey(int key) {
		keyPressed(key);
	}

	// a key coming up
	public final void releaseKey(int key) {
		keyReleased(key);
	}
}
