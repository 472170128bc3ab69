/*
 * Full-screen MIDP canvas that hands painting, key and pointer events to the current
 * BaseCanvasItem, dividing pointer coordinates by the scale factor first. setScreen() must be
 * called before the first paint or input event, because every handler dereferences screen.
 */
package game3;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas
{
    private int scale;
    private int scaledWidth;
    private int scaledHeight;
    public static GameCanvas instance;
    public BaseCanvasItem screen;

    static
    {
        new ObjectList();
    }

    public GameCanvas()
    {
        // Scale is fixed at 1 here and in ScaledGraphics, so the scaledWidth/scaledHeight fields
        // are read only when scale differs from 1.
        scale = 1;
        setFullScreenMode(true);
        ScaledGraphics.scale = 1;
    }

    @Override
    protected final void paint(Graphics g)
    {
        screen.paint(g);
    }

    public final void setScreen(BaseCanvasItem item)
    {
        screen = item;
    }

    /**
     * At scale 1 this is the device width; otherwise it is the stored scaled width.
     */
    public final int getScaledWidth()
    {
        if(scale == 1)
        {
            return getWidth();
        } else
        {
            return scaledWidth;
        }
    }

    public final int getScaledHeight()
    {
        if(scale == 1)
        {
            return getHeight();
        } else
        {
            return scaledHeight;
        }
    }

    @Override
    protected final void keyPressed(int keyCode)
    {
        screen.keyPressed(keyCode);
    }

    @Override
    protected final void keyReleased(int keyCode)
    {
        screen.keyReleased(keyCode);
    }

    protected final void pointerDragged(int x, int y)
    {
        // Integer division maps device pixels to logical ones; for example, at scale 2 a touch at
        // x 101 becomes 50.
        int scaledX = x / scale;
        int scaledY = y / scale;
        screen.pointerDragged(scaledX, scaledY);
    }

    protected final void pointerReleased(int x, int y)
    {
        int scaledX = x / scale;
        int scaledY = y / scale;
        screen.pointerReleased(scaledX, scaledY);
    }

    protected final void pointerPressed(int x, int y)
    {
        int scaledX = x / scale;
        int scaledY = y / scale;
        screen.pointerPressed(scaledX, scaledY);
    }
}
