package app.game;

import javax.microedition.lcdui.Graphics;

/** The scene the canvas hands its painting, keys and pointer events to. */
public abstract class WidgetBase {
    protected abstract void paintContent(Graphics g);

    protected abstract void onKeyPressed(int keyCode);

    protected abstract void onKeyReleased(int keyCode);

    protected abstract void onPointerPressed(int x, int y);

    protected abstract void onPointerDragged(int x, int y);

    protected abstract void onPointerReleased(int x, int y);

    /** Presses a key as if on the keypad (used by the bots). */
    public final void pressKey(int keyCode) {
        this.onKeyPressed(keyCode);
    }

    public final void releaseKey(int keyCode) {
        this.onKeyReleased(keyCode);
    }
}
