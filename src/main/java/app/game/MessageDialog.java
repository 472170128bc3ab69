/*
 * A one-input variant of the message dialog: a message box above a single framed text field, with
 * an OK button, a caller-supplied left button and the field's repeatTimer as the right button. The
 * layout is fixed from the screen width at construction. show or showNoAction fills in the content
 * and makes the dialog active, and each tick and key press goes to the one field before the base
 * class.
 */
package app.game;

public final class MessageDialog extends ControlScreen {
   private String[] lines;
   private int margin = 40;
   public TextInput messageField = new TextInput();

   static {
      new SyncVector();
   }

   /**
    * The 10-pixel margin for screens 176 wide or less is set only here, so a later change in width
    * is not picked up.
    */
   public MessageDialog() {
      if (GameScreen.screenWidth <= 176) {
         this.margin = 10;
      }

      this.messageField.left = this.margin + 10;
      this.messageField.top = GameScreen.screenHeight - BaseScreen.margin - 43;
      this.messageField.width = GameScreen.screenWidth - 2 * (this.margin + 10);
      this.messageField.height = BaseScreen.margin + 2;
      this.messageField.focused = true;
      super.rightButton = this.messageField.repeatTimer;
   }

   public final void show(String message, Button action1, int inputMode) {
      try {
         this.messageField.setText("");
         this.messageField.setInputMode(inputMode);
         this.lines = BitmapFont.fontP.wrapText(message, GameScreen.screenWidth - 2 * this.margin);
         // A new OK button is built on every call, with id 8882 and GameScreen's instance as its
         // target.
         super.fireButton = new Button(Strings.okLabel, GameScreen.getInstance(), 8882, (String)null);
         super.leftButton = action1;
         super.rightButton = this.messageField.repeatTimer;
         if (super.fireButton != null) {
            super.fireButton.posX = GameScreen.screenWidth / 2 - 160;
            super.fireButton.posY = GameScreen.screenHeight - 26;
         }

         if (super.leftButton != null) {
            super.leftButton.posX = GameScreen.screenWidth / 2 - 35;
            super.leftButton.posY = GameScreen.screenHeight - 26;
         }

         if (super.rightButton != null) {
            super.rightButton.posX = GameScreen.screenWidth / 2 + 88;
            super.rightButton.posY = GameScreen.screenHeight - 26;
         }

         GameScreen.activeDialog = this;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public final void tickButtons() {
      this.messageField.onTick();
      super.tickButtons();
   }

   @Override
   public final void renderControls(ScaledGraphics g) {
      // The box has a fixed height of 69 and does not grow with the number of wrapped lines,
      // unlike the two-field dialog.
      GameScreen.painter.drawMessageBox(g, this.margin, GameScreen.screenHeight - 77 - BaseScreen.barHeight, GameScreen.screenWidth - 2 * this.margin, 69, this.lines, null);
      this.messageField.drawFramed(g);
      super.renderControls(g);
   }

   public final void showNoAction(String message, Button action1, int inputMode) {
      try {
         this.messageField.setText("");
         this.messageField.setInputMode(inputMode);
         this.lines = BitmapFont.fontP.wrapText(message, GameScreen.screenWidth - 2 * this.margin);
         super.leftButton = action1;
         // In this mode no repeat-timer button is shown.
         super.rightButton = null;
         if (super.leftButton != null) {
            super.leftButton.posX = GameScreen.screenWidth / 2 - 35;
            super.leftButton.posY = GameScreen.screenHeight - 26;
         }

         GameScreen.activeDialog = this;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public final void setKeyFlags(int keyCode) {
      this.messageField.handleKey(keyCode);
      super.setKeyFlags(keyCode);
   }
}
