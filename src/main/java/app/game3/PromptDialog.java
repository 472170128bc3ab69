/*
 * Shows a wrapped message box with one text input field above a row of buttons. The constructor
 * sizes the field from the screen width and the HUD margin. show or showMessage then clears the
 * field, sets its input mode and wraps the message, then makes this the active dialog. Key presses
 * reach the field before the base screen, and each tick updates the field before the sprites.
 */
package app.game3;

public final class PromptDialog
extends SpriteScreen {
    public TextInput inputField;
    private String lines[];
    /**
     * The side inset of the box and the field. It is 10 on screens 176 px wide or narrower.
     */
    private int margin = 40;

    static {
        new SyncVector();
    }

    public PromptDialog() {
        if (GameScreen.screenWidth <= 176) {
            this.margin = 10;
        }
        this.inputField = new TextInput();
        this.inputField.left = this.margin + 10;
        this.inputField.top = GameScreen.screenHeight - GameHud.hudMargin - 43;
        this.inputField.width = GameScreen.screenWidth - 2 * (this.margin + 10);
        this.inputField.height = GameHud.hudMargin + 2;
        this.inputField.focused = true;
        // The field's event handler fills the first button slot.
        super.firstSprite = this.inputField.eventHandler;
    }

    public final void show(String message, MenuItem okButton, int inputMode) {
        try {
            this.inputField.setText("");
            this.inputField.setInputMode(inputMode);
            this.lines = BitmapFont.fontShadow.wrapText(message, GameScreen.screenWidth - (this.margin << 1));
            // The left button sends event 8882 to the game screen. The three buttons sit 26 px
            // above the bottom, at -160, -35 and +88 px from the screen centre.
            super.thirdSprite = new MenuItem(StringTable.leftButtonLabel, GameScreen.getInstance(), 8882, null);
            super.secondSprite = okButton;
            super.firstSprite = this.inputField.eventHandler;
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
            // Setting activeDialog shows this dialog. Because secondSprite is set,
            // MessageQueue.draw also stops drawing the banner.
            GameScreen.activeDialog = this;
        }
        catch (Exception e) {
            // An exception is printed and swallowed, so the fields may be left partly set and
            // activeDialog may stay as it was.
            e.printStackTrace();
        }
    }

    @Override
    public final void handleKey(int keyCode) {
        this.inputField.handleKey(keyCode);
        super.handleKey(keyCode);
    }

    /**
     * Works like show, but adds no left button and clears the first slot. thirdSprite is left
     * untouched.
     */
    public final void showMessage(String message, MenuItem okButton, int inputMode) {
        try {
            this.inputField.setText("");
            this.inputField.setInputMode(inputMode);
            this.lines = BitmapFont.fontShadow.wrapText(message, GameScreen.screenWidth - (this.margin << 1));
            super.secondSprite = okButton;
            super.firstSprite = null;
            if (super.secondSprite != null) {
                super.secondSprite.x = GameScreen.screenWidth / 2 - 35;
                super.secondSprite.y = GameScreen.screenHeight - 26;
            }
            GameScreen.activeDialog = this;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateSprites() {
        this.inputField.onTick();
        super.updateSprites();
    }

    @Override
    public final void paint(CanvasGraphics g) {
        // The box is 69 px tall and its top sits 77 px plus the button height above the bottom.
        // The field and buttons are drawn over it afterwards.
        GameScreen.soundPlayer.drawMessageBox(g, this.margin, GameScreen.screenHeight - 77 - GameHud.buttonHeight, GameScreen.screenWidth - (this.margin << 1), 69, this.lines, null);
        this.inputField.paint(g);
        super.paint(g);
    }

}
