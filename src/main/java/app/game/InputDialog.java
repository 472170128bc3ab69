/*
 * Shows a message box with two labelled text inputs and up to three soft buttons, and makes itself
 * the active dialog. The caller runs setLabels to lay out the fields and margin, then setup to set
 * the message and buttons. Each tickButtons moves focus, ticks only the focused input and places
 * the buttons, and setKeyFlags sends keys to that same input. The right soft button is the focused
 * input's repeatTimer, swapped whenever focus moves.
 */
package app.game;

public final class InputDialog extends ControlScreen implements Listener {
   public TextInput nameField;
   public TextInput valueField;
   private String[] wrappedLines;
   private int lineCount;
   private int labelWidth;
   private int marginX;
   /**
    * 0 selects nameField and any other value selects valueField, both for ticking and for key
    * input.
    */
   private int activeField;

   static {
      new SyncVector();
   }

   public InputDialog() {
      new Button("", 1000, (String)null);
      this.nameField = new TextInput();
      this.valueField = new TextInput();
   }

   /**
    * The wrap width uses marginX, which only setLabels assigns, so setLabels must run first or the
    * text wraps against the previous margin (0 on a fresh dialog); lineCount later grows the
    * message box by 13 pixels per wrapped line.
    */
   public final void setup(String message, Button action1, Button action2, int inputMode1, int inputMode2) {
      this.nameField.setText("");
      this.nameField.setInputMode(inputMode1);
      this.valueField.setText("");
      this.valueField.setInputMode(inputMode2);
      this.wrappedLines = BitmapFont.fontP.wrapText(message, GameScreen.screenWidth - this.marginX * 3);
      this.lineCount = BitmapFont.fontP.wrapToList(message, GameScreen.screenWidth - this.marginX * 3).size();
      super.fireButton = action1;
      super.leftButton = action2;
      GameScreen.activeDialog = this;
   }

   public final void setLabels(String label1, String label2) {
      // labelWidth is the wider of the two labels, so both inputs start at the same x.
      this.labelWidth = BitmapFont.fontP.measureWidth(label1) > BitmapFont.fontP.measureWidth(label2) ? BitmapFont.fontP.measureWidth(label1) : BitmapFont.fontP.measureWidth(label2);
      this.marginX = 40;
      this.activeField = 0;
      if (GameScreen.screenWidth <= 176) {
         this.marginX = 10;
      }

      this.nameField.left = this.marginX + this.labelWidth + 10;
      this.nameField.top = GameScreen.screenHeight - 2 * BaseScreen.margin - 50;
      // Each field runs from marginX + labelWidth + 10 to 10 pixels short of the right margin;
      // e.g. screen 240, marginX 40 and labelWidth 50 give left 100 and width 90, ending at 190.
      this.nameField.width = GameScreen.screenWidth - 2 * this.marginX - this.labelWidth - 20;
      this.nameField.height = BaseScreen.margin + 2;
      this.nameField.focused = true;
      this.nameField.label = label1;
      this.valueField.left = this.marginX + this.labelWidth + 10;
      // This top lies margin + 7 below nameField's: one field height (margin + 2) plus a 5-pixel
      // gap.
      this.valueField.top = GameScreen.screenHeight - BaseScreen.margin - 43;
      this.valueField.width = GameScreen.screenWidth - 2 * this.marginX - this.labelWidth - 20;
      this.valueField.height = BaseScreen.margin + 2;
      this.valueField.label = label2;
      super.rightButton = this.nameField.repeatTimer;
   }

   @Override
   public final void tickButtons() {
      if (GameScreen.keyTapped[2]) {
         this.activeField = 0;
      }

      if (GameScreen.keyTapped[8]) {
         this.activeField = 1;
      }

      // Focus is applied before the tap check below, so a tap that changes activeField takes
      // effect only on the next tick.
      if (this.activeField == 0) {
         this.nameField.focused = true;
         this.valueField.focused = false;
         super.rightButton = this.nameField.repeatTimer;
         this.nameField.onTick();
      } else {
         this.nameField.focused = false;
         this.valueField.focused = true;
         super.rightButton = this.valueField.repeatTimer;
         this.valueField.onTick();
      }

      if (GameScreen.hasPointer && GameScreen.pointerReleased && GameScreen.isTap) {
         if (GameScreen.isTouchInside(this.nameField.left, this.nameField.top, this.nameField.width, this.nameField.height)) {
            this.activeField = 0;
         }

         if (GameScreen.isTouchInside(this.valueField.left, this.valueField.top, this.valueField.width, this.valueField.height)) {
            this.activeField = 1;
         }
      }

      // Buttons are placed again on every tick, relative to the screen centre and 26 pixels above
      // the bottom edge.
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

      super.tickButtons();
   }

   @Override
   public final void renderControls(ScaledGraphics g) {
      GameScreen.painter.drawMessageBox(g, this.marginX, GameScreen.screenHeight - 85 - BaseScreen.barHeight - this.lineCount * 13, GameScreen.screenWidth - this.marginX * 2, 80 + this.lineCount * 13, this.wrappedLines, null);
      // Because the field's left already includes labelWidth, both labels start at marginX + 5.
      BitmapFont.fontP.drawText(g, this.nameField.label + ": ", this.nameField.left - this.labelWidth - 5, this.nameField.top + 5, 0);
      this.nameField.drawFramed(g);
      // Restores a full-screen clip so that the second label is not cut by whatever clip drawing
      // the first field left behind.
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      BitmapFont.fontP.drawText(g, this.valueField.label + ": ", this.valueField.left - this.labelWidth - 5, this.valueField.top + 5, 0);
      this.valueField.drawFramed(g);
      super.renderControls(g);
   }

   @Override
   public final void onEvent(int eventType, Object eventData) {
   }

   @Override
   public final void setKeyFlags(int keyCode) {
      if (this.activeField == 0) {
         this.nameField.handleKey(keyCode);
      } else {
         this.valueField.handleKey(keyCode);
      }

      super.setKeyFlags(keyCode);
   }
}
