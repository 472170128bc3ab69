package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the canvas hands its drawing, keys and touches to. The key methods keep the names of the code that
 * implements them: keyReleased holds the key-down logic and keyPressed the key-up logic.
 */
public abstract class Screen {
	protected abstract void paint(Graphics g);

	protected abstract void keyPressed(int key);

	protected abstract void keyReleased(int key);

	protected abstract void pointerPressed(int x, int y);

	protected abstract void pointerDragged(int x, int y);

	protected abstract void pointerReleased(int x, int y);

	// a key going down, as a device key press gives it
	public final void pressKey(int key) {
		keyReleased(key);
	}

	// a key coming up
	public final void releaseKey(int key) {
		keyPressed(key);
	}
}
