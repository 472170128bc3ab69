/*
 * Shows one banner at the top centre of the screen: showTitle stores the text, an optional
 * subtitle and a duration, and render draws them in a 128 by 40 panel. All state lives in static
 * fields shared by every caller, so each new title replaces the previous one. The two persistent
 * variants set persistent after calling showTitle, and clearTitle resets every field.
 */
package app.game2;

public final class MessageBanner
{

    static boolean visible;
    public static int duration;
    public static boolean persistent;
    private static String title;
    private static String subtitle;

    public static void showDefaultTitle()
    {
        showTitle(StringTable.defaultTitle, null, 5000);
        persistent = true;
    }

    public static void showTitle(String text, String subtext, int ticks)
    {
        // A null title leaves the current banner unchanged.
        if(text != null)
        {
            visible = true;
            title = text;
            subtitle = subtext;
            duration = ticks;
        }
    }

    public static void clearTitle()
    {
        title = "";
        subtitle = null;
        persistent = false;
        duration = 0;
        visible = false;
    }

    public static void showSubtitleText(String text)
    {
        showTitle(text, null, 5000);
        persistent = true;
    }

    public static void render(ScaledGraphics gfx)
    {
        String text = title;
        // When Config holds a non-null override, render draws it in place of the stored title.
        if(Config.titleOverride != null)
            text = Config.titleOverride;
        // Nothing is drawn when the banner is not visible or the session is hidden. A persistent
        // banner is also skipped while its duration is above 4990; with the 5000 set here, it
        // stays hidden until the duration drops by more than 10.
        if(!visible || persistent && duration > 4990 || Session.hidden)
        {
            return;
        } else
        {
            UiPainter.drawPanel(GameCanvas.centerX - 64, 10, 128, 40, gfx);
            // A persistent banner draws a tile 10 pixels left of the centred text, shifts the text
            // 5 pixels right and shows no subtitle.
            if(persistent)
            {
                GameCanvas.drawTile(GameCanvas.centerX - (BitmapFont.labelFont.measureWidth(text) / 2) - 10, 30, gfx, false);
                BitmapFont.labelFont.drawText(gfx, text, GameCanvas.centerX + 5, 23, 2);
                return;
            }
            if(subtitle != null)
            {
                BitmapFont.labelFont.drawText(gfx, text, GameCanvas.centerX, 18, 2);
                BitmapFont.tipFont.drawText(gfx, subtitle, GameCanvas.centerX, 32, 2);
            } else
            {
                BitmapFont.labelFont.drawText(gfx, text, GameCanvas.centerX, 23, 2);
            }
            return;
        }
    }

    public MessageBanner()
    {
    }

    static
    {
        new ObjectList();
    }
}
