package app.game2;

public final class MessageDialog2 extends BaseScreen {

    public boolean animating;
    private int boxHeight;
    public int timer;
    private int margin;
    private String[] lines;

    static {
        new ObjectList();
    }

    public MessageDialog2() {
        this.margin = 30;
        if (GameCanvas.screenWidth <= 176) {
            this.margin = 10;
        }
    }

    public final void hide() {
        if (GameCanvas.activeDialog == this) {
            GameCanvas.activeDialog = null;
        }
    }

    public final void open() {
        this.setMessage(StringTable.defaultMessage, null, null, null);
        GameCanvas.activeDialog = this;
    }

    public final void setMessage(final String s, final UiWidget centerSprite, final UiWidget leftSprite, final UiWidget rightSprite) {
        this.lines = BitmapFont.labelFont.wrapText(s, GameCanvas.screenWidth - ((this.margin << 1) + 40));
        super.centerSprite = centerSprite;
        this.leftSprite = leftSprite;
        this.rightSprite = rightSprite;
        if (leftSprite != null) {
            this.leftSprite.left = GameCanvas.screenWidth / 2 - 35;
            this.leftSprite.top = GameCanvas.screenHeight - 26;
            if (centerSprite != null) {
                super.centerSprite.left = GameCanvas.screenWidth / 2 - 115;
                super.centerSprite.top = GameCanvas.screenHeight - 26;
            }
            if (rightSprite != null) {
                this.rightSprite.left = GameCanvas.screenWidth / 2 + 45;
                this.rightSprite.top = GameCanvas.screenHeight - 26;
            }
        } else {
            if (centerSprite != null) {
                super.centerSprite.left = GameCanvas.screenWidth / 2 - 80;
                super.centerSprite.top = GameCanvas.screenHeight - 26;
            }
            if (rightSprite != null) {
                this.rightSprite.left = GameCanvas.screenWidth / 2 + 10;
                this.rightSprite.top = GameCanvas.screenHeight - 26;
            }
        }
        this.animating = false;
        this.boxHeight = 80;
        if (this.lines.length >= 5) {
            this.boxHeight = this.lines.length * BitmapFont.labelFont.getHeight() + 20;
        }
    }

    @Override
    public final void update() {
        if (this.timer > 0) {
            --this.timer;
            if (this.timer == 1) {
                GameCanvas.clearDialogs();
                this.timer = 0;
            }
        }
        super.update();
    }

    @Override
    public final void paint(final ScaledGraphics g) {
        final int n = GameCanvas.screenHeight - this.boxHeight - 38;
        UiPainter.drawPanel(this.margin, n, GameCanvas.screenWidth - (this.margin << 1), this.boxHeight, g);
        int i = n + (this.boxHeight - this.lines.length * BitmapFont.labelFont.getHeight()) / 2 - 2;
        if (this.animating) {
            i += 8;
            GameCanvas.drawTile(GameCanvas.centerX, i - 12, g, false);
        }
        int n2 = 0;
        while (n2 < this.lines.length) {
            BitmapFont.labelFont.drawText(g, this.lines[n2], GameCanvas.centerX, i, 2);
            ++n2;
            i += BitmapFont.labelFont.getHeight();
        }
        super.paint(g);
    }
}
