package lib;

import javax.microedition.lcdui.Graphics;

/** A device canvas that hands painting to PAINT and key presses and releases to leyPressed and leyReleased. */
public abstract class Canvas extends javax.microedition.lcdui.Canvas {
    protected final void paint(Graphics g) {
        this.PAINT(g);
    }

    protected final void keyPressed(int keyCode) {
        this.leyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        this.leyReleased(keyCode);
    }

    protected abstract void PAINT(Graphics g);

    protected abstract void leyPressed(int keyCode);

    protected abstract void leyReleased(int keyCode);
}
