package app.game3;

import javax.microedition.lcdui.Graphics;

// What the canvas hands its painting, keys and pointer to.
public abstract class CanvasHandler {
    public final void paint(Graphics g) {
        onPaint(g);
    }

    protected abstract void onPaint(Graphics g);

    protected abstract void onKeyReleased(int keyCode);

    protected abstract void onKeyPressed(int keyCode);

    protected abstract void onPointerDragged(int x, int y);

    protected abstract void onPointerPressed(int x, int y);

    protected abstract void onPointerReleased(int x, int y);

    // Presses a key as the device would.
    public final void click(int keyCode) {
        onKeyPressed(keyCode);
    }

    public final void release(int keyCode) {
        onKeyReleased(keyCode);
    }
}
