/*
 * Bot step that keeps the local player at the home position and repeats an alert. When the player
 * has no hp left, each runStep flushes the queue. Otherwise, when the target is the configured
 * home, it walks back to GameBot's home coordinates if away and, once there, logs alertMessage at
 * most once a minute. For any other target it calls onClick with the stored target and last
 * position.
 */
package app.game2;

public class WarningScreen extends AutoBot {
   private long lastAlertTime;
   private static String alertMessage;
   private static String label;

   @Override
   protected void runStep() {
      if (Player.getLocalPlayer().hp <= 0) {
         this.flushQueue(true);
      } else {
         if (this.targetId == Config.homeId && this.targetMap == Config.homeMap) {
            // The walk is retried on each step, with a 500 ms pause, until both coordinates match.
            if (Player.getLocalPlayer().posX != GameBot.homeX || Player.getLocalPlayer().posY != GameBot.homeY) {
               Player.walkTo(GameBot.homeX, GameBot.homeY);
               BotMain.sleepQuietly(500L);
               return;
            }

            // lastAlertTime starts at 0, so the first arrival logs at once; later logs need 60000
            // ms between them.
            if (System.currentTimeMillis() - this.lastAlertTime >= 60000L) {
               GameBot.logMessage(alertMessage);
               this.lastAlertTime = System.currentTimeMillis();
            }
         } else {
            this.onClick(this.targetId, this.targetMap, this.lastX, this.lastY);
         }

      }
   }

   @Override
   public String toString() {
      // label is set once when the class loads.
      return label;
   }

   private static void initStrings() {
      alertMessage = decodeString(new byte[]{});
      label = decodeString(new byte[]{});
   }

   private static String decodeString(byte[] data) {
      int len = data.length - 2;
      byte[] key = new byte[0];
      if (key.length == 0) return "";
      byte[] result = new byte[len];

      for(int i = 0; i < len; ++i) {
         int v = (data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255;
         result[i] = (byte)v;
      }

      int checksum = 0;

      for(int i = 0; i < len; ++i) {
         checksum = (checksum * 31 + (result[i] & 255)) & '\uffff';
      }

      int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(result, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      initStrings();
   }
}
