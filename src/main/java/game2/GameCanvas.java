/*
 * A full-screen MIDP canvas that forwards painting, pointer and key events to whichever
 * AbstractLayer is set as the scene. setScene must be called before the first event, because every
 * handler calls scene directly.
 */
package game2;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas
        extends Canvas
{
    public AbstractLayer scene;
    private int scale = 1;
    public static GameCanvas instance;
    private int scaledWidth, scaledHeight;

    static
    {
        new SyncVector();
    }

    public GameCanvas()
    {
        setFullScreenMode(true);
        // Shares the scale with ScaledGraphics so that drawing and pointer input use the same
        // factor.
        ScaledGraphics.scale = scale;
    }

    public final void setScene(AbstractLayer scene)
    {
        this.scene = scene;
    }

    public final int getScaledWidth()
    {
        // At scale 1 the real canvas size is returned; scaledWidth applies only to other scales.
        if (scale == 1)
        {
            return getWidth();
        }
        return scaledWidth;
    }

    public final int getScaledHeight()
    {
        if (scale == 1)
        {
            return getHeight();
        }
        return scaledHeight;
    }

    protected final void pointerPressed(int x, int y)
    {
        // Pointer positions are divided by scale into scene units; with scale 2, a press at (100,
        // 50) reaches the scene as (50, 25).
        x /= scale;
        y /= scale;
        scene.onPress(x, y);
    }

    @Override
    protected final void paint(Graphics g)
    {
        scene.paint(g);
    }

    protected final void pointerReleased(int x, int y)
    {
        x /= scale;
        y /= scale;
        scene.onRelease(x, y);
    }

    protected final void pointerDragged(int x, int y)
    {
        x /= scale;
        y /= scale;
        scene.onDrag(x, y);
    }

    @Override
    protected final void keyReleased(int keyCode)
    {
        scene.onKeyRelease(keyCode);
    }

    @Override
    protected final void keyPressed(int keyCode)
    {
        scene.onKeyPress(keyCode);
    }
}
