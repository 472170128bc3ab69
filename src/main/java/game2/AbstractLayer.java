package game2;

import javax.microedition.lcdui.Graphics;

/** The scene the GameCanvas draws and hands its key and pointer events to. */
public abstract class AbstractLayer {
    protected abstract void paint(Graphics g);

    protected abstract void onKeyRelease(int keyCode);

    protected abstract void onKeyPress(int keyCode);

    protected abstract void onDrag(int x, int y);

    protected abstract void onPress(int x, int y);

    protected abstract void onRelease(int x, int y);
}
