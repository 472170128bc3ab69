/*
 * Returns the player to the level and sub saved by rememberPosition and fights there. onSetup
 * frees the player when stuck, calls updateCombat when in place, and otherwise travels back.
 * rememberPosition must run first so pathIndex and targetLevel hold the spot.
 */
package app.game;

public class MoveScreen extends AutoPilot {
   private static String defaultModeLabel = decodeText(new byte[]{});
   private static String altModeLabel = decodeText(new byte[]{});
   private static String prefixText = decodeText(new byte[]{});

   static {
      new SyncVector();
   }

   public void rememberPosition() {
      super.reset();
      this.pathIndex = Config.currentLevel;
      this.targetLevel = Config.currentSub;
   }

   /**
    * Byte transform with a trailing 16-bit big-endian checksum; a mismatch or a failed conversion
    * yields an empty string.
    */
   private static String decodeText(byte[] encodedBytes) {
      byte[] key = {};
      if (key.length == 0) return "";
      int length = encodedBytes.length - 2;
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((encodedBytes[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;
      for(int i = 0; i < length; ++i) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      if (checksum != ((encodedBytes[length] & 255) << 8 | encodedBytes[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   protected void onSetup() {
      if (isAvailable(Player.getLocalPlayer())) {
         if (Player.isBlocked) {
            resetTargeting(true);
         }
      } else if (Config.currentLevel == this.pathIndex && Config.currentSub == this.targetLevel) {
         this.updateCombat();
      } else {
         this.tryAction(this.pathIndex, this.targetLevel, this.lastX, this.lastY);
      }

   }

   @Override
   public String toString() {
      // The label depends on the selected level in the settings form: level 0 picks the default
      // label, any other value the alternate one. The result is closed with a parenthesis.
      String label = SettingsForm.selectedLevel == 0 ? defaultModeLabel : altModeLabel;
      return (new StringBuilder(prefixText)).append(label).append(")").toString();
   }
}
