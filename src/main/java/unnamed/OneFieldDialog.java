/*
 * Shows a wrapped message above a single text entry field, with confirm, cancel and the field's
 * repeatTimer laid out as buttons along the bottom. show or showPlain installs the dialog as
 * MainCanvas.activeDialog. Key presses and per-frame ticks go to the field first, then to
 * BaseScreen's own handling.
 */
package unnamed;

public final class OneFieldDialog extends BaseScreen {
   private String[] lines;
   public TextEntryField textField;
   private int margin = 40;

   public OneFieldDialog() {
      // Screens 176 pixels wide or narrower use a 10-pixel margin instead of 40. The field is
      // inset 10 more on each side, so with margin 40 on a 240-wide screen it starts at x 50 and
      // is 140 wide.
      if (MainCanvas.screenWidth <= 176) {
         this.margin = 10;
      }

      this.textField = new TextEntryField();
      this.textField.fontPadding = this.margin + 10;
      this.textField.y = MainCanvas.screenHeight - BaseScreen.lineHeight - 43;
      this.textField.width = MainCanvas.screenWidth - 2 * (this.margin + 10);
      this.textField.height = BaseScreen.lineHeight + 2;
      this.textField.editing = true;
      super.leftTarget = this.textField.repeatTimer;
   }

   public final void show(String message, MenuButton cancelButton, int inputMode) {
      try {
         this.textField.setText("");
         this.textField.setInputMode(inputMode);
         this.lines = Fonts.fontBanner.wrapText(message, MainCanvas.screenWidth - (this.margin << 1));
         // The confirm button reports id 8882 to the MainCanvas instance; buttons sit 26 pixels
         // above the bottom at fixed offsets from the center.
         super.upTarget = new MenuButton(StringConstants.confirmLabel, MainCanvas.getInstance(), 8882, null);
         this.downTarget = cancelButton;
         super.leftTarget = this.textField.repeatTimer;
         if (super.upTarget != null) {
            super.upTarget.x = MainCanvas.screenWidth / 2 - 160;
            super.upTarget.y = MainCanvas.screenHeight - 26;
         }

         if (this.downTarget != null) {
            this.downTarget.x = MainCanvas.screenWidth / 2 - 35;
            this.downTarget.y = MainCanvas.screenHeight - 26;
         }

         if (super.leftTarget != null) {
            super.leftTarget.x = MainCanvas.screenWidth / 2 + 88;
            super.leftTarget.y = MainCanvas.screenHeight - 26;
         }

         MainCanvas.activeDialog = this;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void handleKey(int key) {
      this.textField.handleKey(key);
      super.handleKey(key);
   }

   /**
    * Like show, but it creates no confirm button, clears the repeat-timer button and leaves the up
    * target as it was.
    */
   public final void showPlain(String message, MenuButton cancelButton, int inputMode) {
      try {
         this.textField.setText("");
         this.textField.setInputMode(inputMode);
         this.lines = Fonts.fontBanner.wrapText(message, MainCanvas.screenWidth - (this.margin << 1));
         this.downTarget = cancelButton;
         super.leftTarget = null;
         if (this.downTarget != null) {
            this.downTarget.x = MainCanvas.screenWidth / 2 - 35;
            this.downTarget.y = MainCanvas.screenHeight - 26;
         }

         MainCanvas.activeDialog = this;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void processActions() {
      this.textField.tick();
      super.processActions();
   }

   @Override
   public final void render(Graphics2 g) {
      MainCanvas.panels.drawDialog(g, this.margin, MainCanvas.screenHeight - 77 - BaseScreen.buttonHeight, MainCanvas.screenWidth - (this.margin << 1), 69, this.lines, null);
      this.textField.paintWithBorder(g);
      super.render(g);
   }

   static {
      new SyncList();
   }
}
