package app.game;

/** The game's message dialog: a wrapped text over up to three soft keys; a timed one closes itself. */
public final class MessageBox extends ControlScreen {
    /** Frames left before a timed dialog closes itself (with selected set). */
    public int closeTimer;
    public boolean selected;
    private String[] lines = new String[0];
    private int margin = 20;

    static {
        new SyncVector();
    }

    public MessageBox() {
        if (GameScreen.screenWidth <= 176) {
            this.margin = 5;
        }
    }

    /** Shows text with the given left, center and right soft keys (any may be null). */
    public final void layout(String text, Button left, Button center, Button right) {
        this.lines = BitmapFont.fontP.wrapText(text, GameScreen.screenWidth - 2 * this.margin - 10);
        this.selected = false;
        super.fireButton = left;
        super.leftButton = center;
        super.rightButton = right;
    }

    public final void dismiss() {
        this.closeTimer = 0;
        if (GameScreen.activeDialog == this) {
            GameScreen.activeDialog = null;
        }
    }

    public final void tickButtons() {
        if (this.selected && this.closeTimer > 0 && --this.closeTimer == 0) {
            this.dismiss();
        }
        super.tickButtons();
    }

    public final void renderControls(ScaledGraphics g) {
        int height = this.lines.length * BitmapFont.fontP.getLineHeight() + 20;
        GameScreen.painter.drawMessageBox(g, this.margin, (GameScreen.screenHeight - height) / 2, GameScreen.screenWidth - 2 * this.margin, height, this.lines, null);
        super.renderControls(g);
    }
}
