package game3;

/** The information screen (its texts are hidden); back returns to the start menu. */
public final class InfoScreen extends GameScreen2 {
    public static InfoScreen instance;
    private final String[] lines = new String[0];

    static {
        new ObjectList();
    }

    public InfoScreen() {
        instance = this;
        rightButton = new UiElement(StringConstants.backLabel, GameScreen.gameInstance, 8884, null);
    }

    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        for (int i = 0; i < lines.length; i++) {
            BitmapFont.fontBase.drawString(g, lines[i], GameScreen.halfWidth, GameScreen2.topMargin + 10 + i * 14, 2);
        }
        super.paint(g);
    }
}
