/*
 * Shows a wrapped message box with two labelled text fields stacked above a button row. setLabels
 * must run before show and paint. It measures the wider label, sets the margin and positions both
 * fields, and show then wraps the message using that margin. Each tick picks the focused field
 * from key flags or a touch drag. It then routes ticks to that field and places its event handler
 * in the first button slot, and handleKey sends presses to the same field.
 */
package app.game3;

public final class TwoFieldDialog
extends SpriteScreen
implements Callback {
    public TextInput firstField;
    public TextInput secondField;
    /**
     * The width of the wider label. Both fields are shifted right by it, so their labels fit to
     * the left.
     */
    private int labelWidth;
    private int margin;
    private String wrappedLines[];
    private int lineCount;
    /**
     * 0 selects the first field and 1 the second.
     */
    private int focus;

    static {
        new SyncVector();
    }

    @Override
    public final void onEvent(int type, Object data) {
    }

    public TwoFieldDialog() {
        new MenuItem("", 1000, null);
        this.firstField = new TextInput();
        this.secondField = new TextInput();
    }

    @Override
    public final void updateSprites() {
        // Key flag 2 focuses the first field and flag 8 the second.
        if (GameScreen.keyPressedFlags[2]) {
            this.focus = 0;
        }
        if (GameScreen.keyPressedFlags[8]) {
            this.focus = 1;
        }
        // Focus is applied before the pointer test below, so a touch switch only takes effect on
        // the next tick.
        if (this.focus == 0) {
            this.firstField.focused = true;
            this.secondField.focused = false;
            super.firstSprite = this.firstField.eventHandler;
            this.firstField.onTick();
        } else {
            this.firstField.focused = false;
            this.secondField.focused = true;
            super.firstSprite = this.secondField.eventHandler;
            this.secondField.onTick();
        }
        if (GameScreen.touchEnabled && GameScreen.pointerDown && GameScreen.dragging) {
            if (GameScreen.pointerInRect(this.firstField.left, this.firstField.top, this.firstField.width, this.firstField.height)) {
                this.focus = 0;
            }
            if (GameScreen.pointerInRect(this.secondField.left, this.secondField.top, this.secondField.width, this.secondField.height)) {
                this.focus = 1;
            }
        }
        // The positions are set again each tick because firstSprite changes whenever focus moves.
        if (super.thirdSprite != null) {
            super.thirdSprite.x = GameScreen.screenWidth / 2 - 160;
            super.thirdSprite.y = GameScreen.screenHeight - 26;
        }
        if (super.secondSprite != null) {
            super.secondSprite.x = GameScreen.screenWidth / 2 - 35;
            super.secondSprite.y = GameScreen.screenHeight - 26;
        }
        if (super.firstSprite != null) {
            super.firstSprite.x = GameScreen.screenWidth / 2 + 88;
            super.firstSprite.y = GameScreen.screenHeight - 26;
        }
        super.updateSprites();
    }

    @Override
    public final void paint(CanvasGraphics g) {
        // The box is 80 px plus 13 per wrapped line, and its top rises by the same amount, so its
        // bottom stays 5 px plus the button height above the screen bottom. Example: 3 lines gives
        // a height of 119.
        GameScreen.soundPlayer.drawMessageBox(g, this.margin, GameScreen.screenHeight - 85 - GameHud.buttonHeight - this.lineCount * 13, GameScreen.screenWidth - (this.margin << 1), 80 + this.lineCount * 13, this.wrappedLines, null);
        // Each label is drawn in the gap left of its field, starting labelWidth + 5 px before the
        // field.
        BitmapFont.fontShadow.drawString(g, this.firstField.hint + ": ", this.firstField.left - this.labelWidth - 5, this.firstField.top + 5, 0);
        this.firstField.paint(g);
        // Resets the clip to the full screen before the second label is drawn.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        BitmapFont.fontShadow.drawString(g, this.secondField.hint + ": ", this.secondField.left - this.labelWidth - 5, this.secondField.top + 5, 0);
        this.secondField.paint(g);
        super.paint(g);
    }

    public final void setLabels(String firstLabel, String secondLabel) {
        // Takes the wider of the two labels in the shadow font.
        this.labelWidth = BitmapFont.fontShadow.measureWidth(firstLabel) > BitmapFont.fontShadow.measureWidth(secondLabel) ? BitmapFont.fontShadow.measureWidth(firstLabel) : BitmapFont.fontShadow.measureWidth(secondLabel);
        this.margin = 40;
        this.focus = 0;
        if (GameScreen.screenWidth <= 176) {
            this.margin = 10;
        }
        // Both fields start at margin + labelWidth + 10 and end margin + 10 px from the right
        // edge. Example: screen 240, margin 40 and label 50 give left 100 and width 90.
        this.firstField.left = this.margin + this.labelWidth + 10;
        this.firstField.top = GameScreen.screenHeight - 2 * GameHud.hudMargin - 50;
        this.firstField.width = GameScreen.screenWidth - 2 * this.margin - this.labelWidth - 20;
        this.firstField.height = GameHud.hudMargin + 2;
        this.firstField.focused = true;
        this.firstField.hint = firstLabel;
        this.secondField.left = this.margin + this.labelWidth + 10;
        this.secondField.top = GameScreen.screenHeight - GameHud.hudMargin - 43;
        this.secondField.width = GameScreen.screenWidth - 2 * this.margin - this.labelWidth - 20;
        this.secondField.height = GameHud.hudMargin + 2;
        this.secondField.hint = secondLabel;
        super.firstSprite = this.firstField.eventHandler;
    }

    @Override
    public final void handleKey(int keyCode) {
        if (this.focus == 0) {
            this.firstField.handleKey(keyCode);
        } else {
            this.secondField.handleKey(keyCode);
        }
        super.handleKey(keyCode);
    }

    public final void show(String message, MenuItem okButton, MenuItem cancelButton, int firstFieldMode, int secondFieldMode) {
        this.firstField.setText("");
        this.firstField.setInputMode(firstFieldMode);
        this.secondField.setText("");
        this.secondField.setInputMode(secondFieldMode);
        // The wrap width depends on the margin from setLabels. lineCount is measured separately
        // for paint's box height.
        this.wrappedLines = BitmapFont.fontShadow.wrapText(message, GameScreen.screenWidth - this.margin * 3);
        this.lineCount = BitmapFont.fontShadow.wrapTextToList(message, GameScreen.screenWidth - this.margin * 3).size();
        // okButton goes in the left slot and cancelButton in the middle one. The first slot is
        // taken by the focused field's handler.
        super.thirdSprite = okButton;
        super.secondSprite = cancelButton;
        GameScreen.activeDialog = this;
    }

}
