package game2;

import javax.microedition.lcdui.Graphics;

/**
 * Background tables per level (0..16): the colour and the image number of each of the 4 layers, and the
 * anchors of the frame decorations. The level art is not in this build: each level is black with layer
 * images numbered 0, which load as blank placeholders.
 */
public final class Palette {
    public static final int LEVELS = 17;
    public static int[] colors = new int[LEVELS];
    public static int[][] layers = new int[LEVELS][4];
    /** Anchors of the three mirrored frame corners and of the top banner (PanelDrawer). */
    public static int primaryColor = Graphics.TOP | Graphics.RIGHT;
    public static int anchorBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
    public static int tertiaryColor = Graphics.BOTTOM | Graphics.RIGHT;
    public static int textColor = Graphics.TOP | Graphics.HCENTER;
    /** Anchor of a skill icon and of the selection arrows: centred on the point given. */
    public static int tileStyle = Graphics.VCENTER | Graphics.HCENTER;
    public static int arrowColor = Graphics.VCENTER | Graphics.HCENTER;
}
