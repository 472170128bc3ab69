package app.game3;

import javax.microedition.lcdui.Graphics;

// Per background level: its fill colour and the image number of each of its four layers. The client ships no
// table of them: every level is black with image 0 in each layer (loadImage gives a blank placeholder for it).
public final class Colors {
    public static final int LEVELS = 17;
    public static final int[] backgroundColors = new int[LEVELS];
    public static final int[][] imageIds = new int[LEVELS][4];
    public static final int selectionColor = Graphics.VCENTER | Graphics.LEFT;
}
