/*
 * Singleton text-entry overlay for sending chat through a Session. begin and setTarget open it
 * with a target string. Two soft-key widgets report back through onEvent: 8000 sends and 8001
 * deletes a character. render paints the field only while the overlay is visible. A send passes
 * the typed text and the target to the owner's submit, at most once per second, then clears the
 * field; deleting the last character hides the overlay and clears the owner's target.
 */
package app.game2;

public final class InputOverlay implements Listener {
   public boolean visible = false;
   public TextInputField input;
   Session owner;
   private static String defaultText;
   public String target;
   private static InputOverlay instance;
   private long lastSendTime = 0L;
   public UiWidget sendTimer;
   public UiWidget refreshTimer;
   public UiWidget idleTimer;

   protected InputOverlay() {
      // Both widgets sit on the soft-key row at the bottom of the screen, one at x 1 and one 53
      // from the right edge, and report to this object.
      this.sendTimer = new UiWidget(StringTable.sendLabel, this, 8000, null, 1, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1);
      this.refreshTimer = new UiWidget(StringTable.refreshLabel, this, 8001, null, GameCanvas.screenWidth - 53, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1);
      this.idleTimer = null;
      this.input = new TextInputField();
      this.input.title = defaultText;
      this.input.left = 16;
      // The field is inset 16 on each side, hence screen width minus 32.
      this.input.width = GameCanvas2.instance.getScreenWidth() - 32;
      this.input.height = PlayScreen.lineHeight + 2;
      this.input.focused = true;
      this.input.setMaxLength(40);
   }

   public final void begin(int keyCode, Session session, String initialText) {
      this.refreshTimer.caption = StringTable.hintLabel;
      this.target = initialText;
      // The key that started entry goes to the field first; the overlay opens, and the owner is
      // stored, only if that key produced text and no dialog is showing.
      this.input.handleKey(keyCode);
      if (!this.input.getText().equals("") && GameCanvas.activeDialog == null) {
         this.owner = session;
         this.visible = true;
      }

      // defaultText is updated even when the overlay did not open.
      this.input.defaultText = initialText;
   }

   public final void setTarget(String initialText) {
      this.refreshTimer.caption = StringTable.hintLabel;
      this.target = initialText;
      // setTarget leaves owner as begin last set it, and a send does nothing while owner is null.
      if (GameCanvas.activeDialog == null) {
         this.visible = true;
         // On touch devices the native text box is shown straight away.
         if (GameCanvas.touchEnabled) {
            this.input.showTextBox();
         }
      }

      this.input.defaultText = initialText;
   }

   public final void render(ScaledGraphics g) {
      if (this.visible) {
         this.input.paint(g);
      }

   }

   private static String decodeString(byte[] data) {
      int len = data.length - 2;
      byte[] key = new byte[16];
      if (data.length < 2) return "";
      byte[] result = new byte[len];

      for(int i = 0; i < len; ++i) {
         int v = (data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255;
         result[i] = (byte)v;
      }

      int checksum = 0;

      for(int i = 0; i < len; ++i) {
         checksum = (checksum * 31 + (result[i] & 255)) & '\uffff';
      }

      // The last two bytes must match the 16-bit checksum of the decoded bytes, read big-endian,
      // or the result is an empty string.
      int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(result, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void onEvent(int eventId, Object data) {
      switch (eventId) {
         case 8000:
            if (this.owner != null) {
               long now = System.currentTimeMillis();
               // Presses within 1000 ms of the last send are dropped; e.g. after a send at 5000
               // ms, nothing goes through until 6000 ms.
               if (now - this.lastSendTime < 1000L) {
                  return;
               }

               this.lastSendTime = now;
               this.owner.submit(this.input.getText(), this.target);
               this.input.setText("");
               // The field is emptied and the hint caption restored, ready for the next message.
               this.refreshTimer.caption = StringTable.hintLabel;
            }
            break;
         case 8001:
            this.input.deleteChar();
            // Deleting down to no text closes the overlay and clears the owner's target.
            if (this.input.getText().equals("")) {
               this.visible = false;
               this.owner.clearTarget();
            }
         default:
      }
   }

   private static void initDefaults() {
      byte[] encoded = new byte[]{};
      defaultText = decodeString(encoded);
   }

   public static InputOverlay getInstance() {
      // Created on first call; the constructor reads the screen and canvas sizes, so this must not
      // run before GameCanvas2.instance exists.
      if (instance == null) {
         instance = new InputOverlay();
      }

      return instance;
   }

   static {
      initDefaults();
      new ObjectList();
   }
}
