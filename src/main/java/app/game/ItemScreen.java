/*
 * Runs a task described by record 1: gridX is the attack argument, gridY the level to work on, and
 * targetLevel the sub-area. loadConfig and onStart fetch the record. onSetup requests it if
 * missing, travels to the level and sub, and then attacks with potion support. The task stops once
 * the record's left value reaches its top value.
 */
package app.game;

public final class ItemScreen extends AutoPilot {
   /**
    * Task record; when null, onSetup must fetch it before anything else runs.
    */
   private Record currentConfig;
   private int configValue;
   private static String recordDoneNotice = decodeText(new byte[]{});
   private static String titleText = decodeText(new byte[]{});

   static {
      new SyncVector();
   }

   public final void loadConfig() {
      super.reset();
      this.currentConfig = Player.findRecord(1);
      if (this.currentConfig != null) {
         this.configValue = this.currentConfig.gridX;
         this.pathIndex = this.currentConfig.gridY;
         // The current sub is kept only when the player already stands on the task level and the
         // sub is a multiple of 5; otherwise sub 5 is used.
         if (Config.currentLevel == this.currentConfig.gridY && Config.currentSub % 5 == 0) {
            this.targetLevel = Config.currentSub;
            return;
         }
      }

      this.targetLevel = 5;
   }

   @Override
   public final String toString() {
      return titleText;
   }

   /**
    * Byte transform with a trailing 16-bit big-endian checksum; a mismatch or a failed conversion
    * gives an empty string.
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
   public void onStart() {
      this.currentConfig = Player.findRecord(1);
      super.onStart();
   }

   @Override
   public final void onSetup() {
      if (this.currentConfig == null) {
         // Travels to level 1 first when the current level cannot be entered; otherwise it opens
         // screen 25 and waits up to two seconds for the record to appear.
         if (!Config.canEnter(Config.currentLevel)) {
            this.tryAction(1, -2, -1, -1);
         } else {
            Game.switchTo(25, 2, 0);
            BotController.waitForNotify(2000L);
            this.currentConfig = Player.findRecord(1);
            if (this.currentConfig == null) {
               return;
            }
            this.configValue = this.currentConfig.gridX;
            this.pathIndex = this.currentConfig.gridY;
            if (Config.currentLevel == this.currentConfig.gridY && Config.currentSub % 5 == 0) {
               this.targetLevel = Config.currentSub;
               return;
            }

            return;
         }
      }

      // A negative level means no destination, so control returns to the parent page.
      if (this.pathIndex >= 0) {
         if (AutoPilot.isAvailable(Player.getLocalPlayer())) {
            if (Player.isBlocked) {
               AutoPilot.resetTargeting(true);
            }
         } else if (Config.currentLevel == this.pathIndex && Config.currentSub == this.targetLevel) {
            if (this.currentConfig != null && this.currentConfig.left >= this.currentConfig.top) {
               GameLoop.sendChat(recordDoneNotice);
               GameLoop.restoreParentPage();
               return;
            }

            this.attackOrPathTo(this.configValue, 8);
            // Thresholds are percentages of the maximum: with maxHp 1000 and hpPercent 40, the HP
            // potion is used below 400.
            if (Player.getLocalPlayer().mana < Player.getLocalPlayer().maxMana * Player.manaPercent / 100) {
               Player.getLocalPlayer().usePotion(17);
            }

            if (Player.getLocalPlayer().hp < Player.getLocalPlayer().maxHp * Player.hpPercent / 100) {
               int nowSeconds = (int)(System.currentTimeMillis() / 1000L);

               // skip the potion while buff 21 still has at least two seconds left
               for(int i = 0; i < Player.getLocalPlayer().buffs.size(); ++i) {
                  SpriteFrame buff;
                  // originX holds the buff's start in seconds, so the time left is duration minus
                  // the elapsed seconds.
                  if ((buff = (SpriteFrame)Player.getLocalPlayer().buffs.elementAt(i)).sprite.id == 21 && buff.duration - (nowSeconds - buff.originX) >= 2) {
                     return;
                  }
               }

               Player.getLocalPlayer().usePotion(16);
            }
         } else {
            this.tryAction(this.pathIndex, this.targetLevel, this.lastX, this.lastY);
         }
      } else {
         GameLoop.restoreParentPage();
      }

   }
}
