package game2;

/** BitmapFont under the name some screens read its fonts by; never created. */
public final class Fonts extends BitmapFont {
    private Fonts() {
        super("", "", "", 0, (byte) 0);
    }
}
