/*
 * Single-field prompt dialog. The constructor places one focused TextInputField near the bottom,
 * with margin 40, or 10 on screens 176 px wide or less. show and showWithoutSecondary clear the
 * field, set its input mode, wrap the message to width minus two margins, and install the dialog
 * as GameCanvas.activeDialog. show adds an OK center softkey and the field's ticker on the right;
 * showWithoutSecondary keeps only the given left button. update ticks the field each frame, and
 * handleKey passes keys to the field first.
 */
package app.game2;

public final class MessageDialog extends BaseScreen
{
    private int margin;

    private String[] lines;

    public MessageDialog()
    {
        this.margin = 40;
        if (GameCanvas.screenWidth <= 176)
            this.margin = 10;
        field = new TextInputField();
        field.left = (this.margin + 10);
        field.top = (GameCanvas.screenHeight - PlayScreen.lineHeight - 43);
        // Leaves margin + 10 on both sides; a 240 px screen gives width 140.
        field.width = (GameCanvas.screenWidth - 2 * (this.margin + 10));
        field.height = (PlayScreen.lineHeight + 2);
        field.focused = true;
        super.rightSprite = field.ticker;
    }

    public final void show(String text, UiWidget button, int inputMode)
    {
        try
        {
            field.setText("");
            field.setInputMode(inputMode);

            this.lines =
                BitmapFont.labelFont.wrapText(text,
                    GameCanvas.screenWidth - this.margin * 2);

            // A new OK widget is built on every show call.
            centerSprite = new UiWidget(StringTable.okLabel, GameCanvas.getInstance(),
                8882, null);

            leftSprite = button;
            super.rightSprite = field.ticker;

            if (centerSprite != null)
            {
                centerSprite.left = (GameCanvas.screenWidth / 2 - 160);
                centerSprite.top = (GameCanvas.screenHeight - 26);
            }

            if (leftSprite != null)
            {
                leftSprite.left = (GameCanvas.screenWidth / 2 - 35);
                leftSprite.top = (GameCanvas.screenHeight - 26);
            }

            if (super.rightSprite != null)
            {
                super.rightSprite.left = (GameCanvas.screenWidth / 2 + 88);
                super.rightSprite.top = (GameCanvas.screenHeight - 26);
            }

            GameCanvas.activeDialog = this;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleKey(int key)
    {
        field.handleKey(key);

        super.handleKey(key);
    }

    public final void showWithoutSecondary(String text, UiWidget button, int inputMode)
    {
        try
        {
            field.setText("");
            field.setInputMode(inputMode);

            this.lines =
                BitmapFont.labelFont.wrapText(text,
                    GameCanvas.screenWidth - this.margin * 2);

            leftSprite = button;
            // With no right softkey the ticker is not shown, but update still ticks the field.
            super.rightSprite = null;
            centerSprite = null;

            if (leftSprite != null)
            {
                leftSprite.left = (GameCanvas.screenWidth / 2 - 35);
                leftSprite.top = (GameCanvas.screenHeight - 26);
            }

            GameCanvas.activeDialog = this;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void update()
    {
        field.tick();
        super.update();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // The box has a fixed 69 px height, whatever the number of wrapped lines.
        GameCanvas.soundManager.drawDialog(g, this.margin, GameCanvas.screenHeight - 77 - PlayScreen.softkeyHeight, GameCanvas.screenWidth - (this.margin << 1), 69, this.lines, null);

        field.paint(g);
        super.paint(g);
    }

    public TextInputField field;

    static
    {
        new ObjectList();
    }
}
