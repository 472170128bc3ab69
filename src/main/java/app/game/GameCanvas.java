package app.game;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen MIDP Canvas that forwards painting, key and pointer events to the WidgetBase set
 * by setScene. currentScene must be set before the first paint or input event. Pointer coordinates
 * are divided by scale before forwarding. With scale 1 they pass through unchanged, and the width
 * and height come from the canvas itself.
 */
public final class GameCanvas extends Canvas {
    private int scale = 1;
    public static GameCanvas instance;
    private int fullWidth;
    private int fullHeight;
    public WidgetBase currentScene;

    static {
        new SyncVector();
    }

    public GameCanvas() {
        this.setFullScreenMode(true);
        // Shares this canvas's scale with the drawing code through ScaledGraphics' static field.
        ScaledGraphics.scale = this.scale;
    }

    @Override
    protected final void paint(Graphics arg0) {
        currentScene.paintContent(arg0);
    }

    public final void setScene(WidgetBase scr) {
        this.currentScene = scr;
    }

    public final int getScreenWidth() {
        if (this.scale == 1) {
            return this.getWidth();
        }
        return this.fullWidth;
    }

    protected final void pointerPressed(int x, int y) {
        // Converts device coordinates to scene coordinates. With scale 2, x = 301 becomes 150.
        int newX = (int) ((float) x / (float) this.scale);
        int newY = (int) ((float) y / (float) this.scale);
        currentScene.onPointerPressed(newX, newY);
    }

    @Override
    protected final void keyReleased(int k) {
        currentScene.onKeyReleased(k);
    }

    public final int getScreenHeight() {
        if (this.scale == 1) {
            return this.getHeight();
        }
        return this.fullHeight;
    }

    protected final void pointerDragged(int x, int y) {
        int newX = (int) ((float) x / (float) this.scale);
        int newY = (int) ((float) y / (float) this.scale);
        currentScene.onPointerDragged(newX, newY);
    }

    protected final void pointerReleased(int x, int y) {
        int newX = (int) ((float) x / (float) this.scale);
        int newY = (int) ((float) y / (float) this.scale);
        currentScene.onPointerReleased(newX, newY);
    }

    @Override
    protected final void keyPressed(int k) {
        currentScene.onKeyPressed(k);
    }
}
