package game3;

import javax.microedition.lcdui.Image;

/** The small animated icons' sheets (ten frames each); their art is not in the jar, so they are blank. */
public final class Assets {
    public static Image spriteSmall = Image.createImage(3, 30);
    public static Image spriteLarge = Image.createImage(20, 200);
    public static Image spriteMedium = Image.createImage(14, 150);
    public static Image spriteTinyA = Image.createImage(8, 80);
    public static Image spriteTinyB = Image.createImage(8, 80);
    public static Image spriteMidB = Image.createImage(14, 140);

    static {
        new ObjectList();
    }
}
