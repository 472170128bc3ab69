/*
 * Keeps one global banner in static fields. show stores the title, subtitle and timeout and marks
 * the banner active, and clear resets it. render draws a 128 by 40 panel at the top center in one
 * of three layouts.
 */
package app.game;

public final class MessageBanner {
    public static boolean visible;
    public static int timeout;
    static boolean active;
    private static String title;
    private static String subtitle;

    static {
        new SyncVector();
    }

    /**
     * Uses the default title, and visible selects the spinner layout.
     */
    public static void show() {
        show(StringConstants.defaultTitle, null, 5000);
        visible = true;
    }

    public static void show(String title, String sub, int ms) {
        // A null title leaves the banner state unchanged.
        if (title != null) {
        active = true;
            MessageBanner.title = title;
            subtitle = sub;
            timeout = ms;
        }
    }

    public static void clear() {
        title = "";
        subtitle = null;
        visible = false;
        timeout = 0;
        active = false;
    }

    public static void show(String title) {
        show(title, null, 5000);
        visible = true;
    }

    public static void render(ScaledGraphics g) {
        String bannerText = title;
        // A configured override title replaces the stored title in every layout.
        if (Config.overrideTitle != null) {
            bannerText = Config.overrideTitle;
        }
        if (!active) return;
        // The spinner layout waits until timeout is 4990 or lower. The one-argument and
        // no-argument show both set it to 5000.
        if (visible && timeout > 4990) return;
        if (Game.paused) return;

        int bx = GameScreen.centerX - 64;
        int by = 10;
        UiPainter.drawPanel(bx, by, 128, 40, g);

        if (visible) {
            int iconX = GameScreen.centerX - BitmapFont.fontP.measureWidth(bannerText) / 2 - 10;
            GameScreen.drawSpinner(iconX, 30, g, false);
            BitmapFont.fontP.drawText(g, bannerText, GameScreen.centerX + 5, 23, 2);
        } else if (subtitle != null) {
            BitmapFont.fontP.drawText(g, bannerText, GameScreen.centerX, 18, 2);
            BitmapFont.fontJ.drawText(g, subtitle, GameScreen.centerX, 32, 2);
        } else {
            BitmapFont.fontP.drawText(g, bannerText, GameScreen.centerX, 23, 2);
        }
    }
}
