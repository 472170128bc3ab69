/*
 * Keeps one global banner message and draws it as a 128-by-40 panel centred near the top of the
 * screen. show stores the text, optional subtext and timer and sets active, and reset clears all
 * of them. showNotice and showLine also set visible, which makes paint use a tick-icon layout.
 * Nothing here counts timer down, so the timer test in paint depends on other code changing it.
 */
package game3;

/**
 * Banner renderer for temporary message display.
 *
 * <p>Static banner that shows notice overlays. Renders a panel background
 * with positioned text.</p>
 */
public final class Banner {
    private static String text;
    static boolean active;
    public static boolean visible;
    private static String subtext;
    public static int timer;

    static {
        new ObjectList();
    }

    public static void showNotice() {
        show(StringConstants.defaultNotice, null, 5000);
        visible = true;
    }

    /**
     * A null text is ignored, so the previous message, timer and active flag stay as they were,
     * yet showNotice and showLine still set visible afterwards.
     */
    public static void show(final String text, final String subtext, final int timer) {
        if (text != null) {
            active = true;
            Banner.text = text;
            Banner.subtext = subtext;
            Banner.timer = timer;
        }
    }

    public static void reset() {
        text = "";
        subtext = null;
        visible = false;
        timer = 0;
        active = false;
    }

    public static void showLine(final String line) {
        show(line, null, 5000);
        visible = true;
    }

    public static void paint(final ScaledGraphics scaledGraphics) {
        String shownText = text;
        if (Settings.bannerText != null) {
            shownText = Settings.bannerText;
        }
        // A visible banner shown with timer 5000 stays hidden until timer falls to 4990 or lower;
        // a banner without visible draws as soon as it is active.
        if (active && (!visible || Banner.timer <= 4990) && !Game.bannerHidden) {
            PanelRenderer.drawPanel(GameScreen.halfWidth - 64, 10, 128, 40, scaledGraphics);
            if (visible) {
                // The icon x is halfWidth minus half the measured text width minus 10; with
                // halfWidth 120 and a 60-pixel string that gives 80.
                GameScreen.drawTickIcon(GameScreen.halfWidth - BitmapFont.fontNegSpacing.measureWidth(shownText) / 2 - 10, 30, scaledGraphics, false);
                BitmapFont.fontNegSpacing.drawString(scaledGraphics, shownText, GameScreen.halfWidth + 5, 23, 2);
            } else if (Banner.subtext != null) {
                BitmapFont.fontNegSpacing.drawString(scaledGraphics, shownText, GameScreen.halfWidth, 18, 2);
                BitmapFont.fontAlt3.drawString(scaledGraphics, subtext, GameScreen.halfWidth, 32, 2);
            } else {
                BitmapFont.fontNegSpacing.drawString(scaledGraphics, shownText, GameScreen.halfWidth, 23, 2);
            }
        }
    }
}
