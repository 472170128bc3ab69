/*
 * Works through levels up to 20, using the ItemInfo returned by Player.findItemInfo(0) as the
 * progress record. On a map where levels are enabled, runStep starts a level when there is no
 * progress, abandons it when progress.row has reached progress.level, and otherwise reports it and
 * moves to targetMap. On other maps it acts on the progress.cost map or travels to targetId,
 * falling back to map 1. Once level passes 20, it logs the end message and pops the GameBot state.
 * applyCommand lets incoming text end the run or set the level.
 */
package app.game2;

public final class LevelController extends AutoBot {
   private static String labelPrefix;
   private static String failedMessage;
   /**
    * The current level number; it is static, so restart, runStep and applyCommand all share it.
    */
   private static int level;
   private static String endMessage;
   private static String suffix;
   /**
    * Null until an item info is found, and set back to null after a level is abandoned; runStep
    * branches on its row, level, cost and count fields.
    */
   private ItemInfo progress;
   private static String busyMessage;
   public static boolean active;
   private static String noItemsMessage;
   private static String levelKeyword;
   private static String[] keywords;
   private static String startMessage;
   private static String resetKeyword;
   private static String endKeyword;

   static {
      initStrings();
      initKeywords();
      new Bootstrap();
   }

   public final void restart() {
      level = 0;
      // The current map becomes the travel target only when levels are enabled on it; otherwise
      // map 1 is used.
      this.progress = Player.findItemInfo(0);
      super.reset();
      if (Config.isLevelEnabled(Config.currentMap)) {
         targetId = Config.currentMap;
      } else {
         targetId = 1;
      }
   }

   @Override
   public final String toString() {
      return new StringBuilder(labelPrefix).append(level).append(suffix).toString();
   }

   @Override
   public final void onStart() {
      this.progress = Player.findItemInfo(0);
   }

   @Override
   public final void runStep() {
      if (level <= 20) {
         if (isInactive(Player.getLocalPlayer())) {
            AutoBot.flushQueue(false);
         } else if (Config.isLevelEnabled(Config.currentMap)) {
            if (this.progress == null) {
               // The start message shows level + 1, the level about to begin, while the other
               // messages show the current level.
               GameBot.logMessage(new StringBuilder(startMessage).append(level + 1).append(suffix).toString());
               Session.setAction(25, 1, 0);
               Waiter.waitPhaseThree();
               this.progress = Player.findItemInfo(0);
            } else if (this.progress.row >= this.progress.level) {
               if (GameBot.getItemCount() <= 0) {
                  GameBot.logMessage(noItemsMessage);
               } else {
                  GameBot.logMessage(new StringBuilder(failedMessage).append(level).append(suffix).toString());
                  Session.setAction(25, 1, 2);
                  this.progress = null;
               }
            } else {
               // Progress is still below its limit, so action 3 is sent and the config is flushed
               // before moving to targetMap.
               GameBot.logMessage(new StringBuilder(busyMessage).append(level).append(suffix).toString());
               Session.setAction(25, 1, 3);
               Config.flush();
               this.moveToMap(targetMap);
            }
         } else if (this.progress != null && Config.currentMap == this.progress.cost) {
            if (this.progress.row >= this.progress.level) {
               AutoBot.escapeDanger();
            } else {
               this.selectTarget(this.progress.count, 1);
            }
         } else if (Config.currentMap != targetId) {
            // A target map on which levels are disabled is replaced with map 1 before traveling.
            if (!Config.isLevelEnabled(targetId)) {
               targetId = 1;
            }

            this.onClick(targetId, -2, -1, -1);
         }
      } else {
         GameBot.logMessage(endMessage);
         GameBot.popState();
      }
   }

   private static void initKeywords() {
      // Must run after initStrings, because the array copies the keyword values as they are at
      // this moment.
      keywords = new String[]{resetKeyword, levelKeyword, endKeyword};
   }

   public static void applyCommand(String text) {
      // The first keyword sets level to 21, which makes runStep take its end branch on its next
      // call.
      if (text.equals(keywords[0])) {
         level = 21;
         Waiter.waitPhaseTwo();
      } else {
         int idx = text.indexOf(keywords[1]);
         if (idx >= 0) {
            // Reads the text between the level keyword and the end keyword; for example, the
            // number 7 between them sets level to 7. A non-numeric value is ignored.
            String sub = text.substring(idx + keywords[1].length(), text.indexOf(keywords[2])).trim();
            try {
               level = Integer.parseInt(sub);
            } catch (NumberFormatException e) {
               // Silently ignore invalid number format
            }
         }
      }
   }

   // Decodes an obfuscated UTF-8 string; returns "" when the trailing checksum does not match.
   private static String decodeString31(byte[] encoded) {
      int length = encoded.length - 2;
      byte[] key = new byte[] {};
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         int mixed = (encoded[i] & 255) ^ (i * 13 & 255) ^ (key[(i * 7 + 3) & 15] & 255);
         int value = mixed - (key[i & 15] & 255);
         decoded[i] = (byte)(value & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = (checksum * 31 + (decoded[i] & 255)) & 65535;
      }

      int expected = ((encoded[length] & 255) << 8) | (encoded[length + 1] & 255);
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initStrings() {
      resetKeyword = decodeString31(new byte[] {});
      levelKeyword = decodeString31(new byte[] {});
      endKeyword = decodeString31(new byte[] {});
      startMessage = decodeString31(new byte[] {});
      suffix = decodeString31(new byte[] {});
      noItemsMessage = decodeString31(new byte[] {});
      failedMessage = decodeString31(new byte[] {});
      busyMessage = decodeString31(new byte[] {});
      endMessage = decodeString31(new byte[] {});
      labelPrefix = decodeString31(new byte[] {});
   }
}
