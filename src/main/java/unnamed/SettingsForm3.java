/*
 * Lets the user edit GameBot.firstValue and GameBot.secondValue. The constructor prefills two
 * numeric fields with the current values and adds OK and cancel commands. On OK, commandAction
 * parses both fields, stores them, sends saveAction through GameBot.sendChatMessage and returns to
 * GameCanvas.instance. A parse failure shows an error alert instead, and cancel returns without
 * saving.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;

public final class SettingsForm3 extends Form implements CommandListener {
   private static String okLabel;
   private static String saveAction;
   private final Command okCommand;
   private static String firstLabel;
   private static String cancelLabel;
   private final TextField secondField;
   private static String errorMessage;
   private static String title;
   private static String errorTitle;
   private final TextField firstField;
   private static String secondLabel;

   static {
      // Labels must be set before any instance exists, since the constructor passes them to the
      // form and its fields.
      initLabels();
   }

   public SettingsForm3() {
      super(title);
      // Constraint 2 is TextField.NUMERIC, with at most 10 characters.
      this.append(this.firstField = new TextField(firstLabel, String.valueOf(GameBot.firstValue), 10, 2));
      this.append(this.secondField = new TextField(secondLabel, String.valueOf(GameBot.secondValue), 10, 2));
      // Command type 4 is OK and 7 is EXIT.
      this.addCommand(this.okCommand = new Command(okLabel, 4, 0));
      this.addCommand(new Command(cancelLabel, 7, 0));
      this.setCommandListener(this);
   }

   @Override
   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.okCommand) {
         try {
            // Values are stored one at a time, so if the second field fails to parse, firstValue
            // has already changed. An empty field or a number beyond int range, such as
            // 9999999999, throws and shows the alert.
            GameBot.firstValue = Integer.parseInt(this.firstField.getString());
            GameBot.secondValue = Integer.parseInt(this.secondField.getString());
            GameBot.sendChatMessage(saveAction);
         } catch (Exception e) {
            Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, errorMessage, null, AlertType.ERROR));
            return;
         }
      }

      // Reached both by OK after a successful save and by every other command, which saves
      // nothing.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   private static void initLabels() {
      title = decodeString(new byte[]{});
      firstLabel = decodeString(new byte[]{});
      secondLabel = decodeString(new byte[]{});
      okLabel = decodeString(new byte[]{});
      cancelLabel = decodeString(new byte[]{});
      saveAction = decodeString(new byte[]{});
      errorTitle = decodeString(new byte[]{});
      errorMessage = decodeString(new byte[]{});
   }

   public final void show() {
      Display.getDisplay(GameMidlet.instance).setCurrent(this);
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = 31 * checksum + (decoded[i] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}
