/*
 * Holds the player at the map and level recorded when the object was built, and runs a trade
 * whenever one is active. runStep first returns the player to that position with onClick. During a
 * trade it resets the trade phase, sends an item list of 12 empty slots, and sets request 1. It
 * then waits for response 1, waits five seconds more, sends the start signal, sets request 2, and
 * blocks until the trade ends.
 */
package app.game2;

public class WaitStep extends AutoBot {
   private static String title;

   WaitStep() {
      super.reset();
      // The map and level at construction time become the position that runStep keeps returning
      // to.
      targetId = Config.currentMap;
      targetMap = Config.currentLevel;
   }

   static {
      initStrings();
      new Bootstrap();
   }

   @Override
   protected void runStep() {
      if (isInactive(Player.getLocalPlayer())) {
         flushQueue(false);
      } else if (targetId != Config.currentMap || targetMap != Config.currentLevel) {
         onClick(targetId, targetMap, -1, -1);
      } else if (Session.tradeActive) {
         Session.getState().phase = 0;
         Session.offeredItems = new GameItem[12];
         PacketSender.getInstance().sendIntUnitList(0, Session.offeredItems);
         Session.getState().request = 1;

         // Polls every 100 ms for response 1, and returns at once if the trade closes.
         while(Session.getState().response != 1) {
            BotMain.sleepQuietly(100L);
            if (!Session.tradeActive) {
               return;
            }
         }

         long start = System.currentTimeMillis();

         // Adds a fixed 5000 ms delay before confirming, and also gives up if the trade closes.
         while(System.currentTimeMillis() - start < 5000L) {
            BotMain.sleepQuietly(100L);
            if (!Session.tradeActive) {
               return;
            }
         }

         PacketSender.getInstance().sendStartSignal();
         Session.getState().request = 2;

         // Blocks with no timeout until Session.tradeActive turns false.
         while(Session.tradeActive) {
            BotMain.sleepQuietly(100L);
         }
      }

   }

   private static void initStrings() {
      title = decodeString32(new byte[] {});
   }

   // Decodes an obfuscated UTF-8 string; returns "" when the trailing checksum does not match.
   private static String decodeString32(byte[] encoded) {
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

   @Override
   public String toString() {
      return title;
   }
}
