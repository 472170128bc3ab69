package app.game;

public class AutoAttack extends AutoPilot {
   private static String labelText;

   static {
      initStrings();
      new SyncVector();
   }

   @Override
   public final String toString() {
      return labelText;
   }

   private static void initStrings() {
      byte[] data = new byte[]{};
      labelText = decodeString19(data);
   }

   @Override
   protected final Card chooseTarget(Player player, int start, int waypoint, Player other, boolean repeat) {
      if (GameLoop.statsEnabled && GameLoop.sellIds[Config.currentLevel].size() > 0) {
         this.walkWaypoints(waypoint, repeat);
         return AutoPilot.findNearestItem(player.tileX, player.tileY);
      } else {
         return AutoPilot.findNearestItem(player.tileX, player.tileY);
      }
   }

   @Override
   protected final void onSetup() {
      if (this.isAvailable(Player.getLocalPlayer())) {
         if (Player.paused) {
            this.resetTargeting(true);
         }
      } else if (Player.paused && (this.pathIndex != Config.currentLevel || this.targetLevel != Config.currentSub)) {
         this.tryAction(this.pathIndex, this.targetLevel, this.lastX, super.lastY);
      } else {
         this.attackOrPathTo(-1, this.isNearPending(Player.worldX, Player.worldY, Player.worldZ));
         this.visitNearbyItems(-1);
      }
   }

   public final void reset3() {
      super.reset();
      this.pathIndex = Config.currentLevel;
      this.targetLevel = Config.currentSub;
      this.lastX = Player.getLocalPlayer().tileX;
      this.lastY = Player.getLocalPlayer().tileY;
   }

   private static String decodeString19(byte[] data) {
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
