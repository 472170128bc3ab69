package game2;

/** The bot's view of the screen: a redraw request, and the seconds the server asked it to wait before a retry. */
public final class Screens {
    public static int waitSeconds;

    public static void refresh() {
        if (GameCanvas.instance != null) {
            GameCanvas.instance.repaint();
        }
    }
}
