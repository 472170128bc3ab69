package app.game3;

import javax.microedition.lcdui.Graphics;

// Anchors of the pointer-frame corners and markers.
public final class Palette {
    public static final int cornerTopRight = Graphics.TOP | Graphics.RIGHT;
    public static final int cornerBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
    public static final int cornerBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
    public static final int arrowColor = Graphics.BOTTOM | Graphics.HCENTER;
    public static final int highlight = Graphics.VCENTER | Graphics.LEFT;
}
