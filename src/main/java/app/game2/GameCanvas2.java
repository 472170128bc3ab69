package app.game2;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas {

    public ScreenHandler screen;
    public static GameCanvas2 instance;
    private int scale;
    private int scaledHeight;
    private int scaledWidth;

    static {
        new ObjectList();
    }

    public GameCanvas2() {
        this.scale = 1;
        setFullScreenMode(true);
        ScaledGraphics.scale = 1;
    }

    @Override
    protected final void paint(final Graphics graphics) {
        this.screen.paintContent(graphics);
    }

    public final void setScreen(final ScreenHandler screen) {
        this.screen = screen;
    }

    public final int getScreenWidth() {
        if (this.scale == 1) {
            return this.getWidth();
        }
        return this.scaledWidth;
    }

    protected final void pointerPressed(final int n, final int n2) {
        final int n3 = n / this.scale;
        final int n4 = n2 / this.scale;
        this.screen.onPointerPressed(n3, n4);
    }

    @Override
    protected final void keyReleased(final int n) {
        this.screen.onKeyReleased(n);
    }

    public final int getScreenHeight() {
        if (this.scale == 1) {
            return this.getHeight();
        }
        return this.scaledHeight;
    }

    protected final void pointerDragged(final int n, final int n2) {
        final int n3 = n / this.scale;
        final int n4 = n2 / this.scale;
        this.screen.onPointerDragged(n3, n4);
    }

    protected final void pointerReleased(final int n, final int n2) {
        final int n3 = n / this.scale;
        final int n4 = n2 / this.scale;
        this.screen.onPointerReleased(n3, n4);
    }

    @Override
    protected final void keyPressed(final int n) {
        this.screen.onKeyPressed(n);
    }
}
