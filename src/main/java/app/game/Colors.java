package app.game;

import javax.microedition.lcdui.Graphics;

/** The anchors the frame corners and icons are drawn with. */
public final class Colors {
    public static int topRight = Graphics.TOP | Graphics.RIGHT;
    public static int silver = Graphics.BOTTOM | Graphics.LEFT;
    public static int bottomRight = Graphics.BOTTOM | Graphics.RIGHT;
    public static int topCenter = Graphics.TOP | Graphics.HCENTER;
    public static int defaultTint = Graphics.HCENTER | Graphics.VCENTER;
    public static int highlight = Graphics.HCENTER | Graphics.VCENTER;
}
