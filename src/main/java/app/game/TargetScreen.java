/*
 * Trains until an experience goal is met, then leaves. Progress is xpGained, or xpBase when
 * nothing has been gained yet, as a percentage of Game.xpTable at the player's level. Most retries
 * lead to waiting at a stored point on the AboutScreen sub enemyCount; otherwise the player parks
 * at that point on sub playerSpeed and sends actions against nearby live players. On leaving,
 * pendingScreen, when set, becomes the next state and is cleared.
 */
package app.game;

public class TargetScreen extends AutoPilot {
   private boolean skipFlag = false;
   private static String leaveNotice = decodeText(new byte[]{});
   private static String titleText = decodeText(new byte[]{});
   private static long lastActionTime = 0L;
   public static AutoPilot pendingScreen;

   static {
      new SyncVector();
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
   protected void onSetup() {
      long progress = (Player.getLocalPlayer().xpGained > 0L ? Player.getLocalPlayer().xpGained : Player.getLocalPlayer().xpBase) * 100L / Game.xpTable[Player.getLocalPlayer().level];
      // With xpGained positive the screen leaves once progress exceeds 15 percent: 300 gained
      // against a table value of 1500 is 20 and triggers it.
      if ((Player.getLocalPlayer().xpGained <= 0L || Math.abs(progress) > 15L) && (Player.getLocalPlayer().xpGained > 0L || Math.abs(progress) < 0L)) {
         PacketSender.getInstance().sendByteV(0);
         GameLoop.sendChat(leaveNotice);
         if (pendingScreen != null) {
            GameLoop.currentState = pendingScreen;
            pendingScreen = null;
         } else {
            GameLoop.restoreParentPage();
         }
      } else if (Player.getLocalPlayer().retries > 10 || this.skipFlag) {
         // Once entered above 10 retries, the flag keeps this branch active until retries drop to
         // 6 or below.
         this.skipFlag = Player.getLocalPlayer().retries > 6;
         if (isAvailable(Player.getLocalPlayer())) {
            resetTargeting(true);
         } else if (Config.currentLevel == AboutScreen.levelCount && Config.currentSub == AboutScreen.enemyCount) {
            if (Player.getLocalPlayer().posX == AboutScreen.pointLimit && Player.getLocalPlayer().posY == AboutScreen.timeLimit) {
               GameLoop.checkTimer();
            } else {
               PacketSender.getInstance().sendByteV(3);
               // A stored point of -1 means none yet, so the current position is recorded as the
               // point instead of moving.
               if (AboutScreen.pointLimit != -1 && AboutScreen.timeLimit != -1) {
                  Player.moveTo(AboutScreen.pointLimit, AboutScreen.timeLimit);
               } else {
                  AboutScreen.pointLimit = Player.getLocalPlayer().posX;
                  AboutScreen.timeLimit = Player.getLocalPlayer().posY;
               }

               BotController.sleepQuietly(500L);
            }
         } else {
            this.tryAction(AboutScreen.levelCount, AboutScreen.enemyCount, -1, -1);
         }
      } else if (isAvailable(Player.getLocalPlayer())) {
         resetTargeting(true);
      } else if (Config.currentLevel == AboutScreen.levelCount && Config.currentSub == AboutScreen.playerSpeed) {
         if (Player.getLocalPlayer().posX == AboutScreen.pointLimit && Player.getLocalPlayer().posY == AboutScreen.timeLimit) {
            // Actions are throttled to one per 300 ms.
            if (System.currentTimeMillis() - lastActionTime >= 300L) {
               SyncVector targets = new SyncVector();

               for(int i = 0; i < Game.players.size(); ++i) {
                  Player nearby;
                  if ((nearby = (Player)Game.players.elementAt(i)).hp > 0 && Math.abs(Player.getLocalPlayer().posX - nearby.posX) <= 50 && Math.abs(Player.getLocalPlayer().posY - nearby.posY) <= 50) {
                     // Collects at most rowIndex + 1 players within 50 units and sends the growing
                     // list after each addition. With rowIndex 1 there are at most two sends,
                     // holding one player and then two.
                     if (targets.size() <= currentAction.rowIndex) {
                        targets.addElement(nearby);
                        if (nearby.hp > 0 && Math.abs(Player.getLocalPlayer().posX - nearby.posX) <= 50 && Math.abs(Player.getLocalPlayer().posY - nearby.posY) <= 50) {
                           PacketSender.getInstance().sendCardsData(new SyncVector(), targets, 2);
                           lastActionTime = System.currentTimeMillis();
                        }
                     }
                  }
               }
            }

            BotController.sleepQuietly(100L);
         } else {
            PacketSender.getInstance().sendByteV(3);
            if (AboutScreen.pointLimit != -1 && AboutScreen.timeLimit != -1) {
               Player.moveTo(AboutScreen.pointLimit, AboutScreen.timeLimit);
            } else {
               AboutScreen.pointLimit = Player.getLocalPlayer().posX;
               AboutScreen.timeLimit = Player.getLocalPlayer().posY;
            }

            BotController.sleepQuietly(500L);
         }
      } else {
         this.tryAction(AboutScreen.levelCount, AboutScreen.playerSpeed, -1, -1);
      }

   }

   @Override
   public String toString() {
      return titleText;
   }

   /**
    * Sets the destination to the AboutScreen level and sub; call this before onSetup runs.
    */
   public void prepareScreen() {
      super.reset();
      this.targetLevel = AboutScreen.enemyCount;
      this.pathIndex = AboutScreen.levelCount;
   }
}
