package game3;

import javax.microedition.lcdui.Image;

/** An image given with a button; the settings panel gives none. */
public final class ScalableImage {
    public Image image;

    static {
        new ObjectList();
    }
}
