/*
 * Abstract base for canvas items. Subclasses implement painting and handlers for pointer press,
 * release and drag and for key press and release. Loading the class constructs an ObjectList.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvasItem {
    static {
        new ObjectList();
    }

    public BaseCanvasItem() {
    }

    protected abstract void pointerPressed(int x, int y);

    protected abstract void pointerReleased(int x, int y);

    protected abstract void pointerDragged(int x, int y);

    protected abstract void paint(Graphics graphics);

    protected abstract void keyPressed(int keyCode);

    protected abstract void keyReleased(int keyCode);
}
