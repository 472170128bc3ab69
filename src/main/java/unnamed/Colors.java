package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Per-level backdrop colours and parallax layers, and the anchors the frame corners and arrows are drawn with.
 * The backdrop art is missing: every level has a black backdrop and four layers of art 0 (-1 would be no
 * layer), which load as blank placeholders.
 */
public final class Colors {
	public static final int LEVELS = 17;
	public static int[] backgroundColors = new int[LEVELS];
	public static int[][] layerIds = new int[LEVELS][4];
	public static int topRight = Graphics.TOP | Graphics.RIGHT;
	public static int bottomLeft = Graphics.BOTTOM | Graphics.LEFT;
	public static int bottomRight = Graphics.BOTTOM | Graphics.RIGHT;
	public static int topCenter = Graphics.TOP | Graphics.HCENTER;
	public static int arrowColor = Graphics.VCENTER | Graphics.HCENTER;
	public static int background = Graphics.TOP | Graphics.LEFT;

	static {
		new SyncList();
	}
}
