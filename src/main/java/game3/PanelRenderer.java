package game3;

/** Draws the client's panels, frames, text fields, the top bar and the soft-key buttons. */
public final class PanelRenderer {
    public static int darkColor = 0x1c2a38;
    public static int highlightColor = 0x3d6b8f;
    private static int frameColor = 0x8aa6bd;
    private static int lightColor = 0x2e4256;
    public static int headerHeight = 20;

    static {
        new ObjectList();
    }

    public static void drawPanel(int x, int y, int w, int h, ScaledGraphics g) {
        g.setColor(darkColor);
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(frameColor);
        g.drawRoundRect(x, y, w, h, 8, 8);
    }

    public static void drawFrame(int x, int y, int w, int h, ScaledGraphics g) {
        g.setColor(frameColor);
        g.drawRect(x, y, w, h);
    }

    public static void drawDarkPanel(int x, int y, int w, int h, ScaledGraphics g) {
        g.setColor(darkColor);
        g.fillRect(x, y, w, h);
    }

    public static void drawFilledPanel(int x, int y, int w, int h, ScaledGraphics g) {
        g.setColor(lightColor);
        g.fillRect(x, y, w, h);
        drawFrame(x, y, w, h, g);
    }

    /** The strip at the top of the screen. */
    public static void drawTopBar(ScaledGraphics g) {
        g.setColor(darkColor);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen2.topMargin);
        g.setColor(frameColor);
        g.drawLine(0, GameScreen2.topMargin, GameScreen.screenWidth, GameScreen2.topMargin);
    }

    /** A text field with a frame (highlighted while it has focus). */
    public static void drawFramedBanner(ScaledGraphics g, boolean active, int x, int y, int w, int h, int textX,
            int textY, String text) {
        g.setColor(active ? highlightColor : darkColor);
        g.fillRect(x, y, w, h);
        g.setColor(frameColor);
        g.drawRect(x, y, w, h);
        BitmapFont.fontNegSpacing.drawString(g, text, textX, textY, 0);
    }

    public static void drawTiledBanner(ScaledGraphics g, boolean active, int x, int y, int w, int textX, int textY,
            String text) {
        int h = GameScreen2.topMargin + 2;
        g.setColor(active ? highlightColor : lightColor);
        g.fillRect(x, y, w, h);
        BitmapFont.fontNegSpacing.drawString(g, text, textX, textY, 0);
    }

    /** The three soft-key buttons along the bottom (a button with its own place is drawn there). */
    public static void drawSlotIcons(ScaledGraphics g, UiElement left, UiElement center, UiElement right) {
        int row = GameScreen.screenHeight - GameScreen2.buttonHeight - 5;
        drawButton(g, left, 0, row, GameScreen2.selectedButton == 0);
        drawButton(g, center, GameScreen.screenWidth - GameScreen2.buttonWidth >> 1, row, GameScreen2.selectedButton == 1);
        drawButton(g, right, GameScreen.screenWidth - GameScreen2.buttonWidth, row, GameScreen2.selectedButton == 2);
    }

    private static void drawButton(ScaledGraphics g, UiElement b, int x, int y, boolean selected) {
        if (b == null) {
            return;
        }
        if (b.posX != 0 && b.posY != 0) {
            x = b.posX;
            y = b.posY;
        }
        g.setColor(selected ? highlightColor : darkColor);
        g.fillRoundRect(x + 2, y, GameScreen2.buttonWidth - 4, GameScreen2.buttonHeight, 6, 6);
        g.setColor(frameColor);
        g.drawRoundRect(x + 2, y, GameScreen2.buttonWidth - 4, GameScreen2.buttonHeight, 6, 6);
        BitmapFont.fontBase.drawString(g, b.caption, x + GameScreen2.buttonWidth / 2, y + 5, 2);
    }

    /** A panel with lines of text (and an image when one is given) at its top. */
    public static void drawMessageBox(ScaledGraphics g, int x, int y, int w, int h, String[] lines, Object image) {
        drawPanel(x, y, w, h, g);
        int top = y + 6;
        if (image instanceof javax.microedition.lcdui.Image) {
            g.drawImage((javax.microedition.lcdui.Image) image, x + w / 2, top, 17);
            top += ((javax.microedition.lcdui.Image) image).getHeight() + 2;
        }
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                BitmapFont.fontNegSpacing.drawString(g, lines[i], x + w / 2, top + i * 13, 2);
            }
        }
    }
}
