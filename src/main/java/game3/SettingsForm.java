/*
 * Shows and stores the auto-heal settings: an on/off choice, three tier toggles and three
 * percentage thresholds, all held in static fields that shouldAutoHeal reads. loadSettings fills
 * the statics from the record store, the constructor copies them into the form's widgets, and the
 * save command reads the widgets back, writes them to the store and returns to the game canvas.
 * The record holds seven values in fixed order, four booleans and then three ints, and
 * loadSettings reads them back in that same order. Labels and the store name are set by
 * decodeString when the class loads.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm extends Form implements CommandListener {
   private static String formTitle;
   private static String enableGroupTitle;
   private static String enableOptionLabel;
   private static String disableOptionLabel;
   private static String typeGroupTitle;
   private static String primaryOptionLabel;
   private static String secondaryOptionLabel;
   private static String tertiaryOptionLabel;
   private static String primaryLabel;
   private static String secondaryLabel;
   private static String tertiaryLabel;
   private static String saveLabel;
   private static String exitLabel;
   private static String storageKey;
   private static String savedMessage;
   private ChoiceGroup enableChoice;
   private ChoiceGroup tierChoices;
   private TextField primaryField;
   private TextField secondaryField;
   private TextField tertiaryField;
   private Command saveCommand;

   static {
      // Static blocks run in textual order, so the strings are set before the auto-heal defaults
      // below are assigned.
      initStrings();
   }

   /**
    * These defaults hold until loadSettings reads a stored record: auto-heal off, all three tiers
    * on, and every threshold at 60 percent.
    */
   static boolean autoHealEnabled = false;
   private static boolean autoHealPrimary = true;
   private static boolean autoHealSecondary = true;
   private static boolean autoHealTertiary = true;
   private static int thresholdPrimary = 60;
   private static int thresholdSecondary = 60;
   private static int thresholdTertiary = 60;

   public SettingsForm() {
      super(formTitle);
      // Choice type 1 is EXCLUSIVE, so exactly one of on or off is chosen, and index 0 means on.
      this.append(this.enableChoice = new ChoiceGroup(enableGroupTitle, 1, new String[]{enableOptionLabel, disableOptionLabel}, null));
      // Type 2 is MULTIPLE, giving one independent checkbox per tier in the order primary,
      // secondary, tertiary, which the isSelected calls below rely on.
      this.append(this.tierChoices = new ChoiceGroup(typeGroupTitle, 2, new String[]{primaryOptionLabel, secondaryOptionLabel, tertiaryOptionLabel}, null));
      // Each threshold field takes at most 3 characters under constraint 2, NUMERIC, and holds a
      // percentage of maximum HP.
      this.append(this.primaryField = new TextField(primaryLabel, String.valueOf(thresholdPrimary), 3, 2));
      this.append(this.secondaryField = new TextField(secondaryLabel, String.valueOf(thresholdSecondary), 3, 2));
      this.append(this.tertiaryField = new TextField(tertiaryLabel, String.valueOf(thresholdTertiary), 3, 2));
      // Command type 4 is SCREEN and type 7 is EXIT, both with priority 244; commandAction tells
      // them apart only by comparing with saveCommand, so any other command simply leaves the
      // form.
      this.addCommand(this.saveCommand = new Command(saveLabel, 4, 244));
      this.addCommand(new Command(exitLabel, 7, 244));
      this.setCommandListener(this);
      // Index 0 is "on" and 1 is "off", the same mapping commandAction uses when it reads the
      // choice back.
      byte index = 0;
      if(!autoHealEnabled) {
         index = 1;
      }

      this.enableChoice.setSelectedIndex(index, true);
      this.tierChoices.setSelectedIndex(0, autoHealPrimary);
      this.tierChoices.setSelectedIndex(1, autoHealSecondary);
      this.tierChoices.setSelectedIndex(2, autoHealTertiary);
   }

   /**
    * Save copies the widgets into the statics, serialises them and writes the record before
    * returning to the game; any other command returns straight away.
    */
   @Override
   public void commandAction(Command command, Displayable displayable) {
      if(command == this.saveCommand) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         try {
            autoHealEnabled = this.enableChoice.getSelectedIndex() == 0;
            autoHealPrimary = this.tierChoices.isSelected(0);
            autoHealSecondary = this.tierChoices.isSelected(1);
            autoHealTertiary = this.tierChoices.isSelected(2);
            // parseInt throws on an empty or non-numeric field, and the catch then returns before
            // the display switch, so the form stays shown while the flags read above are already
            // replaced in the statics.
            thresholdPrimary = Integer.parseInt(this.primaryField.getString());
            thresholdSecondary = Integer.parseInt(this.secondaryField.getString());
            thresholdTertiary = Integer.parseInt(this.tertiaryField.getString());
            // The write order must match loadSettings: four booleans of 1 byte each, then three
            // ints of 4 bytes each, 16 bytes in all.
            out.writeBoolean(autoHealEnabled);
            out.writeBoolean(autoHealPrimary);
            out.writeBoolean(autoHealSecondary);
            out.writeBoolean(autoHealTertiary);
            out.writeInt(thresholdPrimary);
            out.writeInt(thresholdSecondary);
            out.writeInt(thresholdTertiary);
            // The record under storageKey is replaced with the 16-byte buffer built by the seven
            // writes above.
            RecordStorage.writeRecord(storageKey, bytes.toByteArray());
            out.flush();
            bytes.flush();
            BotController.log(savedMessage);
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }

      // Reached after a successful save or after any other command.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   /**
    * When readRecord yields null the defaults stay; otherwise the fields are read back in the
    * order commandAction wrote them.
    */
   static void loadSettings() {
      byte[] data;
      if((data = RecordStorage.readRecord(storageKey)) != null) {
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(bytes);

         try {
            autoHealEnabled = in.readBoolean();
            autoHealPrimary = in.readBoolean();
            autoHealSecondary = in.readBoolean();
            autoHealTertiary = in.readBoolean();
            thresholdPrimary = in.readInt();
            thresholdSecondary = in.readInt();
            thresholdTertiary = in.readInt();
            in.close();
            bytes.close();
         } catch (Exception e) {
            // an unreadable record leaves the remaining values as they were
         }
      }
   }

   /**
    * Each label comes from decodeString, and if storageKey comes back empty a fixed name replaces
    * it so the record still has a key.
    */
   private static void initStrings() {
      formTitle = decodeString(new byte[]{});
      enableGroupTitle = decodeString(new byte[]{});
      enableOptionLabel = decodeString(new byte[]{});
      disableOptionLabel = decodeString(new byte[]{});
      typeGroupTitle = decodeString(new byte[]{});
      primaryOptionLabel = decodeString(new byte[]{});
      secondaryOptionLabel = decodeString(new byte[]{});
      tertiaryOptionLabel = decodeString(new byte[]{});
      primaryLabel = decodeString(new byte[]{});
      secondaryLabel = decodeString(new byte[]{});
      tertiaryLabel = decodeString(new byte[]{});
      saveLabel = decodeString(new byte[]{});
      exitLabel = decodeString(new byte[]{});
      storageKey = decodeString(new byte[]{});
      if (storageKey.length() == 0) storageKey = "SettingsForm.storageKey"; // hidden store name: named after the field
      savedMessage = decodeString(new byte[]{});
   }

   /**
    * Returns true only when auto-heal is on, the target's healType is 0, 1 or 2, that tier is
    * enabled and hp is at or below the tier's percentage of maxHp; a null target or any other
    * healType gives false.
    */
   public static boolean shouldAutoHeal(GameObject target) {
      if(target != null && autoHealEnabled) {
         // Example: threshold 60 and maxHp 200 give 200 * 0.6 = 120, so hp 120 triggers a heal and
         // hp 121 does not.
         if(target.healType == 0 && autoHealPrimary && target.hp <= (double)target.maxHp * ((double)thresholdPrimary / 100.0D)) {
            return true;
         } else if(target.healType == 1 && autoHealSecondary && target.hp <= (double)target.maxHp * ((double)thresholdSecondary / 100.0D)) {
            return true;
         } else {
            return target.healType == 2 && autoHealTertiary && target.hp <= (double)target.maxHp * ((double)thresholdTertiary / 100.0D);
         }
      } else {
         return false;
      }
   }

   // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
   private static String decodeString(byte[] encoded) {
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      // The input needs at least two bytes; everything before the last two is payload.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         // Each byte is XORed with i*13 and with the key byte at (i*7+3) mod 16, then reduced by
         // the key byte at i mod 16, all modulo 256.
         decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(i = 0; i < length; ++i) {
         // The check value is a rolling hash with multiplier 31 over the decoded bytes, cut to 16
         // bits at each step.
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      // The stored checksum is the last two bytes read big-endian, high byte first.
      i = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
      if(hash != i) {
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
