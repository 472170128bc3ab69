/*
 * Settings form for three toggles (music, sound, vibration) and four numeric values. The static
 * initializer loads the stored values from SaveStore once. The constructor fills the controls from
 * the current static values. The save command parses the four fields, updates the statics, writes
 * them back and sends a chat message. Both save and back then return to the game canvas.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class OptionsForm2 extends Form implements CommandListener {
   private static String title = decodeString(new byte[]{});
   private static String optionsLabel = decodeString(new byte[]{});
   private static String choiceFirst = decodeString(new byte[]{});
   private static String choiceSecond = decodeString(new byte[]{});
   private static String choiceThird = decodeString(new byte[]{});
   private static String cacheSizeLabel = decodeString(new byte[]{});
   private static String maxPagesLabel = decodeString(new byte[]{});
   private static String preloadLabel = decodeString(new byte[]{});
   private static String timeoutLabel = decodeString(new byte[]{});
   private static String hintText = decodeString(new byte[]{});
   private static String saveLabel = decodeString(new byte[]{});
   private static String backLabel = decodeString(new byte[]{});
   private static String musicKey = decodeString(new byte[]{});
   private static String soundKey = decodeString(new byte[]{});
   private static String vibrateKey = decodeString(new byte[]{});
   private static String settingsKey = decodeString(new byte[]{});
   private static String chatMessage = decodeString(new byte[]{});
   private ChoiceGroup optionsGroup;
   private TextField cacheSizeField;
   private TextField maxPagesField;
   private TextField preloadField;
   private TextField timeoutField;
   private Command saveCommand;
   public static boolean vibrateOn;
   public static int cacheSize;
   public static int maxPages;
   public static int preloadCount = 2;
   public static int timeoutSeconds = 15;
   public static boolean soundOn;

   static {
      musicKey = musicKey.length() == 0 ? "OptionsForm2.musicKey" : musicKey; soundKey = soundKey.length() == 0 ? "OptionsForm2.soundKey" : soundKey; vibrateKey = vibrateKey.length() == 0 ? "OptionsForm2.vibrateKey" : vibrateKey; settingsKey = settingsKey.length() == 0 ? "OptionsForm2.settingsKey" : settingsKey; // hidden store names: each store is named after its field
      // A stored -1, which is written for off, reads as off; only 1 reads as on, for all three
      // toggles.
      soundOn = SaveStore.readByte(soundKey) == -1 ? false : SaveStore.readByte(soundKey) == 1;
      vibrateOn = SaveStore.readByte(vibrateKey) == 1;
      GameLoop.musicOn = SaveStore.readByte(musicKey) == 1;
      String saved = SaveStore.readString(settingsKey); // cacheSize;maxPages;preloadCount;timeoutSeconds as saved
      if (saved != null) {
         // Seeded with the current values so that any missing fields keep them. Example: "12;3"
         // sets cacheSize to 12 and maxPages to 3. start then passes the end of the string, so
         // preloadCount and timeoutSeconds stay at 2 and 15.
         int[] values = new int[]{cacheSize, maxPages, preloadCount, timeoutSeconds};
         for (int i = 0, start = 0; i < values.length && start <= saved.length(); i++) {
            // A field ends at the next ';' or at the end of the string.
            int end = saved.indexOf(';', start) < 0 ? saved.length() : saved.indexOf(';', start);
            values[i] = BotController.parseIntSafe(saved.substring(start, end));
            start = end + 1;
         }
         cacheSize = values[0];
         maxPages = values[1];
         preloadCount = values[2];
         timeoutSeconds = values[3];
      }
      new SyncVector();
   }

   public OptionsForm2() {
      super(title);
      // ChoiceGroup type 2 is Choice.MULTIPLE, so the three options toggle independently; indexes
      // 0, 1 and 2 hold music, sound and vibrate.
      this.append(this.optionsGroup = new ChoiceGroup(optionsLabel, 2, new String[]{choiceFirst, choiceSecond, choiceThird}, null));
      // Constraint 2 is TextField.NUMERIC, with up to 9 characters.
      this.append(this.cacheSizeField = new TextField(cacheSizeLabel, String.valueOf(cacheSize), 9, 2));
      this.append(this.maxPagesField = new TextField(maxPagesLabel, String.valueOf(maxPages), 9, 2));
      this.append(this.preloadField = new TextField(preloadLabel, String.valueOf(preloadCount), 9, 2));
      this.append(this.timeoutField = new TextField(timeoutLabel, String.valueOf(timeoutSeconds), 9, 2));
      this.append(hintText);
      // Command types 4 and 7 are Command.OK and Command.EXIT.
      this.addCommand(this.saveCommand = new Command(saveLabel, 4, 0));
      this.addCommand(new Command(backLabel, 7, 0));
      this.setCommandListener(this);
      this.optionsGroup.setSelectedIndex(0, GameLoop.musicOn);
      this.optionsGroup.setSelectedIndex(1, soundOn);
      this.optionsGroup.setSelectedIndex(2, vibrateOn);
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      // Any command other than save goes straight to the game canvas.
      if (command == this.saveCommand) {
         try {
            // Fields are parsed in order. If one fails, the ones before it keep their new values,
            // but nothing is stored and the form stays open.
            cacheSize = Integer.parseInt(this.cacheSizeField.getString());
            maxPages = Integer.parseInt(this.maxPagesField.getString());
            preloadCount = Integer.parseInt(this.preloadField.getString());
            timeoutSeconds = Integer.parseInt(this.timeoutField.getString());
            GameLoop.musicOn = this.optionsGroup.isSelected(0);
            soundOn = this.optionsGroup.isSelected(1);
            vibrateOn = this.optionsGroup.isSelected(2);
            // Toggles are stored as 1 or -1, the values the static initializer reads back.
            SaveStore.writeByte(musicKey, GameLoop.musicOn ? 1 : -1);
            SaveStore.writeByte(soundKey, soundOn ? 1 : -1);
            SaveStore.writeByte(vibrateKey, vibrateOn ? 1 : -1);
            // Uses the same order and ';' separator that the static initializer parses.
            SaveStore.writeString(settingsKey, cacheSize + ";" + maxPages + ";" + preloadCount + ";" + timeoutSeconds);
            GameLoop.sendChat(chatMessage);
         } catch (NumberFormatException e) {
            return;
         }
      }

      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   public void show() {
      Display.getDisplay(GameMidlet.instance).setCurrent(this);
   }

   /**
    * Turns an encoded array into a string. Every byte except the last two is XORed with index*13
    * and with one key byte, then has another key byte subtracted, all modulo 256. The last two
    * bytes hold a big-endian 16-bit check (hash*31 plus each decoded byte). A mismatch or invalid
    * UTF-8 gives the empty string.
    */
   private static String decodeString(byte[] encoded) {
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];

      int index;
      for(index = 0; index < length; ++index) {
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if (((encoded[length] & 255) << 8 | encoded[length + 1] & 255) != checksum) {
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
