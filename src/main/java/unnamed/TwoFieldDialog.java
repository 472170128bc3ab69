/*
 * Shows a wrapped message over two labeled text entry fields. The focused field receives keys,
 * ticks and the repeat-timer button. setLabels must run before show, since it sets the margin that
 * show wraps with, and it lays out both fields. processActions moves focus on key flags or taps,
 * then re-places the buttons each frame; render sizes the panel from the wrapped line count.
 */
package unnamed;

public final class TwoFieldDialog extends BaseScreen implements Listener {
   private String[] lines;
   private int lineCount;
   public TextEntryField firstField;
   public TextEntryField secondField;
   private int focusIndex;
   private int margin;
   private int labelWidth;

   public TwoFieldDialog() {
      new MenuButton("", 1000, null);
      this.firstField = new TextEntryField();
      this.secondField = new TextEntryField();
   }

   @Override
   public final void processActions() {
      // keyDownFlags entries 2 and 8 pick the first and second field; if both are set, the second
      // wins.
      if (MainCanvas.keyDownFlags[2]) {
         this.focusIndex = 0;
      }

      if (MainCanvas.keyDownFlags[8]) {
         this.focusIndex = 1;
      }

      if (this.focusIndex == 0) {
         this.firstField.editing = true;
         this.secondField.editing = false;
         super.leftTarget = this.firstField.repeatTimer;
         this.firstField.tick();
      } else {
         this.firstField.editing = false;
         this.secondField.editing = true;
         super.leftTarget = this.secondField.repeatTimer;
         this.secondField.tick();
      }

      // A tap inside a field's rectangle moves focus, which takes effect next frame because the
      // fields were already updated above.
      if (MainCanvas.hasPointer && MainCanvas.pointerPending && MainCanvas.tapFlag) {
         if (MainCanvas.isTouchInRect(this.firstField.fontPadding, this.firstField.y, this.firstField.width, this.firstField.height)) {
            this.focusIndex = 0;
         }

         if (MainCanvas.isTouchInRect(this.secondField.fontPadding, this.secondField.y, this.secondField.width, this.secondField.height)) {
            this.focusIndex = 1;
         }
      }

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

      super.processActions();
   }

   @Override
   public final void onEvent(int id, Object data) {
   }

   @Override
   public final void render(Graphics2 g) {
      // The panel grows 13 pixels per wrapped line while staying above the buttons.
      MainCanvas.panels.drawDialog(g, this.margin, MainCanvas.screenHeight - 85 - BaseScreen.buttonHeight - this.lineCount * 13, MainCanvas.screenWidth - (this.margin << 1), 80 + this.lineCount * 13, this.lines, null);
      // Each field's emptyText serves as its label. Since fontPadding is margin + labelWidth + 10,
      // the label starts at margin + 5 whatever its width.
      Fonts.fontBanner.drawString(g, this.firstField.emptyText + ": ", this.firstField.fontPadding - this.labelWidth - 5, this.firstField.y + 5, 0);
      this.firstField.paintWithBorder(g);
      g.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      Fonts.fontBanner.drawString(g, this.secondField.emptyText + ": ", this.secondField.fontPadding - this.labelWidth - 5, this.secondField.y + 5, 0);
      this.secondField.paintWithBorder(g);
      super.render(g);
   }

   public final void setLabels(String firstLabel, String secondLabel) {
      // labelWidth is the wider of the two labels, so both fields line up. With margin 40, a
      // 240-wide screen and labels 50 wide, both fields start at x 100 and are 90 wide, ending 10
      // pixels inside the margin.
      this.labelWidth = Fonts.fontBanner.measureWidth(firstLabel) > Fonts.fontBanner.measureWidth(secondLabel) ? Fonts.fontBanner.measureWidth(firstLabel) : Fonts.fontBanner.measureWidth(secondLabel);
      this.margin = 40;
      this.focusIndex = 0;
      if (MainCanvas.screenWidth <= 176) {
         this.margin = 10;
      }

      this.firstField.fontPadding = this.margin + this.labelWidth + 10;
      this.firstField.y = MainCanvas.screenHeight - 2 * BaseScreen.lineHeight - 50;
      this.firstField.width = MainCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20;
      this.firstField.height = BaseScreen.lineHeight + 2;
      this.firstField.editing = true;
      this.firstField.emptyText = firstLabel;
      this.secondField.fontPadding = this.margin + this.labelWidth + 10;
      this.secondField.y = MainCanvas.screenHeight - BaseScreen.lineHeight - 43;
      this.secondField.width = MainCanvas.screenWidth - 2 * this.margin - this.labelWidth - 20;
      this.secondField.height = BaseScreen.lineHeight + 2;
      this.secondField.emptyText = secondLabel;
      super.leftTarget = this.firstField.repeatTimer;
   }

   @Override
   public final void handleKey(int key) {
      if (this.focusIndex == 0) {
         this.firstField.handleKey(key);
      } else {
         this.secondField.handleKey(key);
      }

      super.handleKey(key);
   }

   public final void show(String message, MenuButton confirmButton, MenuButton cancelButton, int firstInputMode, int secondInputMode) {
      this.firstField.setText("");
      this.firstField.setInputMode(firstInputMode);
      this.secondField.setText("");
      this.secondField.setInputMode(secondInputMode);
      this.lines = Fonts.fontBanner.wrapText(message, MainCanvas.screenWidth - this.margin * 3);
      // lineCount comes from a second wrap at the same width, so render can size the panel to the
      // lines drawn.
      this.lineCount = Fonts.fontBanner.wrapToList(message, MainCanvas.screenWidth - this.margin * 3).size();
      super.upTarget = confirmButton;
      this.downTarget = cancelButton;
      MainCanvas.activeDialog = this;
   }

   static {
      new SyncList();
   }
}
