/*
 * Keeps one global banner in static fields. showMessage stores the text, subtext and countdown and
 * marks the banner active; show and showDefault do the same with a 5000 ms countdown and also set
 * visible; reset clears it all. paint reads that state each frame, so nothing is drawn before a
 * show call or after reset.
 */
package app.game3;

public final class Banner {
    static boolean active =false;

    static {
        new SyncVector();
    }

    public static void showDefault() {
        showMessage(StringTable.defaultBannerText, null, 1000*5);
        visible = true;
    }

    public static void showMessage(String text, String subtext, int duration) {
        // A null text leaves every field, active included, unchanged; show and showDefault still
        // set visible afterwards.
        if (text != null) {
            active = true;
            bannerText = text;
            bannerSubtext = subtext;
            timer = duration;
        }
    }

    public static void reset() {
        bannerText = "";
        bannerSubtext = null;
        visible = false;
        timer = 0;
        active = false;
    }

    public static void show(String message) {
        showMessage(message, null, 1000*5);
        visible = true;
    }
    private static String bannerText;
    private static String bannerSubtext;
    public static boolean visible;
    public static int timer;

    public static void paint(CanvasGraphics graphics) {
        String text = bannerText;

        if (Config.bannerOverride != null)
            text = Config.bannerOverride;

        // A visible banner is drawn only once timer has fallen to 4990 or less, so just after show
        // sets 5000 it stays hidden until the countdown drops by at least 10. A non-visible banner
        // is drawn at any timer value, and session suppression hides both.
        if (active && (!visible || timer <= 1000*5 - 10) && !Session.bannerSuppressed) {
            UiPanels.fillPanel(GameScreen.halfScreenWidth - 64, 10, 128, 40, graphics);
           // The visible layout puts a sprite left of the text, offset by half the text width;
           // otherwise text with subtext uses two lines at y 18 and 32, and text alone one line at
           // y 23.
           if (visible) {
               GameScreen.drawSprite(GameScreen.halfScreenWidth - BitmapFont.fontShadow.measureWidth(text) / 2 - 10, 30, graphics, false);
               BitmapFont.fontShadow.drawString(graphics, text, GameScreen.halfScreenWidth + 5, 23, 2);
           } else if (bannerSubtext != null) {
               BitmapFont.fontShadow.drawString(graphics, text, GameScreen.halfScreenWidth, 18, 2);
               BitmapFont.fontHint.drawString(graphics, bannerSubtext, GameScreen.halfScreenWidth, 32, 2);
           } else {
               BitmapFont.fontShadow.drawString(graphics, text, GameScreen.halfScreenWidth, 23, 2);
           }
        }
    }
}
