package app.game;

public class AutoCombat extends AutoPilot {
   public static int targetId;
   private int slotIndex;
   private int mode;
   private static String labelText;
   private static String failText;

   static {
      initStrings();
      new SyncVector();
      new SyncVector();
   }

   void pickUpItems() {
      Player player = Player.getLocalPlayer();

      for(int slot = 0; slot < player.inventory.length; ++slot) {
         Unit item = player.inventory[slot];

         for(int pin = 0; pin < GameLoop.pinnedIds.length; ++pin) {
            if (item != null && GameLoop.pinnedIds[pin] > 0 && item.info.code == GameLoop.pinnedIds[pin] && !item.copied) {
               PacketSender.getInstance().sendByteN(item.speed);
               BotController.sleepQuietly(50L);
            }
         }
      }

   }

   public void isDropAllowed(int slotIndex, int mode) {
      super.reset();
      this.slotIndex = slotIndex;
      this.pathIndex = Config.currentLevel;
      this.targetLevel = Config.currentSub;
      this.mode = mode;
   }

   private static String decodeString20(byte[] data) {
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

   private static Card findTarget() {
      Card found = null;

      for(int i = 0; i < Game.cardList.size(); ++i) {
         Card card;
         if ((card = (Card)Game.cardList.elementAt(i)).state != 0 && card.state != 1 && card.id == targetId) {
            found = card;
         }
      }

      return found;
   }

   boolean advanceWaypoint() {
      Player player = Player.getLocalPlayer();

      for(int slot = 0; slot < player.inventory.length; ++slot) {
         Unit item = player.inventory[slot];

         for(int pin = 0; pin < GameLoop.pinnedIds.length; ++pin) {
            if (item != null && GameLoop.pinnedIds[pin] > 0 && item.info.code == GameLoop.pinnedIds[pin] && !item.copied) {
               return true;
            }
         }
      }

      return false;
   }

   private static void initStrings() {
      byte[] data = new byte[]{};
      failText = decodeString20(data);
      data = new byte[]{};
      labelText = decodeString20(data);
   }

   @Override
   public String toString() {
      return labelText;
   }

   @Override
   protected void onSetup() {
      if (this.isAvailable(Player.getLocalPlayer())) {
         if (Player.paused) {
            this.resetTargeting(false);
         }
      } else {
         if (Player.getLocalPlayer().hasTarget && Player.canAct) {
            this.handleTownVisit();
         } else {
            if (this.pathIndex != Config.currentLevel || this.targetLevel != Config.currentSub) {
               this.tryAction(this.pathIndex, this.targetLevel, -1, -1);
               return;
            }

            if (GameLoop.countEmptySlots() <= 5) {
               if (this.advanceWaypoint()) {
                  this.pickUpItems();
                  BotController.sleepQuietly(200L);
               }

               return;
            }

            if (this.mode == 0) {
               if (GameLoop.hasUnitOfKind(this.slotIndex)) {
                  if (findTarget() == null) {
                     PacketSender.getInstance().sendByteB(GameLoop.findUnitOfKind(this.slotIndex).speed);
                     BotController.sleepQuietly(300L);
                  } else {
                     this.attackOrPathTo(targetId, this.isNearPending(Player.worldX, Player.worldY, Player.worldZ));
                  }
               } else {
                  GameLoop.sendChat(failText);
                  GameLoop.currentState = null;
               }
            }

            if (this.mode == 1) {
               if (GameLoop.hasUnitOfKind(this.slotIndex)) {
                  PacketSender.getInstance().sendByteB(GameLoop.findUnitOfKind(this.slotIndex).speed);
                  BotController.sleepQuietly(25L);
               } else {
                  GameLoop.sendChat(failText);
                  GameLoop.currentState = null;
               }
            }
         }
      }
   }
}
