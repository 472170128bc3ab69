package app.game2;

import javax.microedition.lcdui.Graphics;

// Background levels (their back colour and the image of each of their four layers) and the anchors of the
// dialog frame corners. The level table is not in this build: every level has layer images 0 and a black back.
public final class Colors {
    public static final int LEVELS = 17;
    public static int[] levelBackColors = new int[LEVELS];
    public static int[][] levelImageIds = new int[LEVELS][4];
    public static int cornerTopRight = Graphics.TOP | Graphics.RIGHT;
    public static int cornerBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
    public static int cornerBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
    public static int iconTop = Graphics.TOP | Graphics.HCENTER;
    public static int selectionColor = Graphics.VCENTER | Graphics.HCENTER;
}
