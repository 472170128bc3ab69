package app.game;

public class TargetedSkill extends AutoPilot {
   public int index;
   private static String fallbackText;
   private static String prefixText;
   private static String suffixText;

   static {
      initStrings();
      new SyncVector();
   }

   @Override
   protected void onSetup() {
      if (this.isAvailable(Player.getLocalPlayer())) {
         if (Player.paused) {
            this.resetTargeting(true);
         }
      } else {
         if (OptionsForm2.soundOn) {
            if (EventTask.getCalendarField(11) == OptionsForm2.cacheSize && EventTask.getCalendarField(12) == OptionsForm2.maxPages) {
               if (EventTask.getLevelBand() == 157) {
                  EventTask.eventActive = true;
                  EventTask.cleanupPending = false;
               }

               GameLoop.menuState.reset2();
               GameLoop.pushPage(GameLoop.menuState);
               return;
            }

            if (EventTask.getCalendarField(11) == OptionsForm2.cacheSize + 1 && EventTask.getCalendarField(12) == OptionsForm2.maxPages && EventTask.getLevelBand() == 157) {
               EventTask.eventActive = false;
               EventTask.cleanupPending = true;
               GameLoop.menuState.reset2();
               GameLoop.pushPage(GameLoop.menuState);
               return;
            }

            if (OptionsForm2.vibrateOn) {
               if (EventTask.resetPending) {
                  GameLoop.menuState.reset2();
                  GameLoop.pushPage(GameLoop.menuState);
                  return;
               }

               if (EventTask.getCalendarField(11) == OptionsForm2.preloadCount && EventTask.getCalendarField(12) == OptionsForm2.timeoutSeconds && GameLoop.hasUnitOfKind(280) && !EventTask.resetPending) {
                  PacketSender.getInstance().sendByteB(GameLoop.findUnitOfKind(280).speed);
                  BotController.sleepQuietly(200L);
               }
            }
         }

         if (this.pathIndex == Config.currentLevel && this.targetLevel == Config.currentSub) {
            if (Player.canUseItem && GameLoop.hasFullStack() && GameLoop.countEmptySlots() <= 5 && !Config.isFlagged(Config.currentLevel)) {
               AutoPilot.escapeBlocked();
               return;
            }

            this.visitNearbyItems(-1);
            if (GameLoop.autoChatEnabled && this.findFirstPlayer() != null) {
               Player.getLocalPlayer().nextTarget = this.findFirstPlayer();
               this.tickCombat(-1);
               return;
            }

            this.attackOrPathTo(this.index, this.isNearPending(Player.worldX, Player.worldY, Player.worldZ));
         } else {
            this.tryAction(this.pathIndex, this.targetLevel, this.lastX, super.lastY);
         }
      }
   }

   public void setTarget(int index, int pathIndex, int targetLevel) {
      super.reset();
      this.pathIndex = pathIndex;
      this.targetLevel = targetLevel;
      this.index = index;
      this.reachBlocked = Config.isBlocked(pathIndex);
   }

   @Override
   public String toString() {
      String suffix = "";
      if (GameLoop.autoHealEnabled) {
         suffix = suffixText;
      }

      return this.index > 0 && this.index < Card.cardTable.length ? (new StringBuilder(prefixText)).append(Card.cardTable[this.index].name).append(suffix).toString() : fallbackText.concat(String.valueOf(suffix));
   }

   private static void initStrings() {
      byte[] data = new byte[]{};
      suffixText = decodeString18(data);
      data = new byte[]{};
      prefixText = decodeString18(data);
      data = new byte[]{};
      fallbackText = decodeString18(data);
   }

   private static String decodeString18(byte[] data) {
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      int length = data.length - 2;
      byte[] decoded = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int j = 0; j < length; ++j) {
         checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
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
}
