/*
 * Two-field text-entry dialog drawn over the screen. setLabels lays out both TextInputFields from
 * the wider label's width. showText clears them, sets their input modes, wraps the prompt and
 * installs itself as GameCanvas.activeDialog. Each update takes focus from key flags or a tap
 * inside a field's bounds, ticks only the focused field and puts that field's ticker in the right
 * softkey slot. handleKey sends keys only to the focused field before the base class sees them.
 */
package app.game2;

public final class InputDialog extends BaseScreen
    implements
        Listener
{

    public InputDialog()
    {
        new UiWidget("", 1000, null);
        field1 = new TextInputField();
        field2 = new TextInputField();
    }

    private int labelWidth;
    public TextInputField field1;
    private int margin;
    private String[] lines;
    private int focusIndex;
    private int lineCount;
    public TextInputField field2;

    @Override
    public final void update()
    {
        // Flag 2 moves focus to the first field and flag 8 to the second; if both are set, the
        // second wins.
        if (GameCanvas.keyPressFlags[2])
            focusIndex = 0;
        if (GameCanvas.keyPressFlags[8])
            focusIndex = 1;

        if (focusIndex == 0)
        {
            field1.focused = true;
            field2.focused = false;
            // Reassigned every frame, so the right softkey always shows the focused field's
            // ticker.
            super.rightSprite = field1.ticker;
            field1.tick();
        }
        else
        {
            field1.focused = false;
            field2.focused = true;
            super.rightSprite = field2.ticker;
            field2.tick();
        }

        // The tap is checked after this frame's tick, so the new focus takes effect on the next
        // update. A tap inside both bounds ends on field2.
        if ((GameCanvas.touchEnabled) && (GameCanvas.pointerReleasedFlag) && (GameCanvas.pointerTapped))
        {
            if (GameCanvas.isPointerInBounds(
                field1.left, field1.top, field1.width, field1.height)) {
                focusIndex = 0;
            }
            if (GameCanvas.isPointerInBounds(
                field2.left, field2.top, field2.width, field2.height)) {
                focusIndex = 1;
            }
        }
        // Softkey positions are recomputed each frame from the screen size. Center is at half
        // width minus 160, left at minus 35, right at plus 88, all 26 px above the bottom.
        if (super.centerSprite != null)
        { super.centerSprite.left = (GameCanvas.screenWidth / 2 - 160);
            super.centerSprite.top = (GameCanvas.screenHeight - 26); }

        if (leftSprite != null) {
            leftSprite.left = (GameCanvas.screenWidth / 2 - 35);
            leftSprite.top = (GameCanvas.screenHeight - 26); }

        if (super.rightSprite != null) {
            super.rightSprite.left = (GameCanvas.screenWidth / 2 + 88);
            super.rightSprite.top = (GameCanvas.screenHeight - 26); }

        super.update();
    }

    @Override
    public final void onEvent(int id, Object data)
    {
    }

    /**
     * The prompt box grows upward by 13 px per wrapped line. Its height is 80 + 13 × lineCount, so
     * 3 lines give 119, and its bottom stays above the softkey bar.
     */
    @Override
    public final void paint(ScaledGraphics g) { GameCanvas.soundManager.drawDialog(g, margin, GameCanvas.screenHeight - 85 - PlayScreen.softkeyHeight - this.lineCount * (12 + 1), GameCanvas.screenWidth - (margin << 1), 80 + this.lineCount * (12 + 1), this.lines, null);

        // Both labels start at the same x, labelWidth + 5 left of the fields, so the shorter label
        // lines up with the longer one.
        BitmapFont.labelFont.drawText(g, this.field1.label + ": ", this.field1.left - this.labelWidth - 5, this.field1.top + 5, 0);

        this.field1.paint(g);
        // Restores the full-screen clip between the fields, so the second label is not limited by
        // any clip the first field's paint leaves behind.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        BitmapFont.labelFont.drawText(g, this.field2.label + ": ", this.field2.left - this.labelWidth - 5, this.field2.top + 5, 0);

        this.field2.paint(g);

        super.paint(g);
    }

    /**
     * labelWidth is the wider of the two measured labels. Margin is 40, or 10 on screens 176 px
     * wide or less. Both fields start at margin + labelWidth + 10 and leave the same gap on the
     * right. Example: width 240 with labelWidth 50 gives left 100 and width 90.
     */
    public final void setLabels(String text1, String text2)
    {
        this.labelWidth =
            ((BitmapFont.labelFont.measureWidth(text1) > BitmapFont.labelFont.measureWidth(text2)) ? BitmapFont.labelFont.measureWidth(text1) : BitmapFont.labelFont
                .measureWidth(text2));
        this.margin = 40;
        this.focusIndex = 0;
        if (GameCanvas.screenWidth <= 176)
            this.margin = 10;

        this.field1.left = (this.margin + this.labelWidth + 10);
        this.field1.top = (GameCanvas.screenHeight - 2 * PlayScreen.lineHeight - 50);
        this.field1.width = (GameCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20);
        this.field1.height = (PlayScreen.lineHeight + 2);
        this.field1.focused = true;
        this.field1.label = text1;
        this.field2.left = (this.margin + this.labelWidth + 10);
        // field2 sits lineHeight + 7 below field1; with height lineHeight + 2, that leaves a 5 px
        // gap.
        this.field2.top = (GameCanvas.screenHeight - PlayScreen.lineHeight - 43);

        this.field2.width = (GameCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20);

        this.field2.height = (PlayScreen.lineHeight + 2);
        this.field2.label = text2;
                super.rightSprite = this.field1.ticker;
    }

    @Override
    public final void handleKey(int key)
    {
        // Keys reach only the focused field; the other keeps its text.
        if (this.focusIndex == 0)
        {
            this.field1.handleKey(key);
        }
        else
        {
            this.field2.handleKey(key);
        }

        super.handleKey(key);
    }

    public final void showText(String text, UiWidget widget1, UiWidget widget2, int type1, int type2)
    {
        setLabels(this.field1.label, this.field2.label); // lays the fields out (a tap picks one) and starts on the first
        this.field1.setText("");
        this.field1.setInputMode(type1);

        this.field2.setText("");
        this.field2.setInputMode(type2);

        // Wraps to screen width minus three margins; for example, 240 − 120 = 120 px at margin 40.
        this.lines =
            BitmapFont.labelFont.wrapText(text,
                GameCanvas.screenWidth - this.margin * 3);

        this.lineCount =
            BitmapFont.labelFont.splitLines(text,
                GameCanvas.screenWidth - this.margin * 3).size();

        super.centerSprite = widget1;
        leftSprite = widget2;

        // From here on GameCanvas treats this dialog as the active one.
        GameCanvas.activeDialog = this;
    }

    static
    {
        new ObjectList();
    }
}
