/*
 * Holds a placed tower's state. drawCooldownBar draws its sprite frame and, until cooldownMs has
 * passed since lastFiredMs, covers it with a shade that shrinks over time. Capacity and range can
 * be replaced for every tower at once by GameBot's override flags.
 */
package unnamed;

public final class Tower {
   public short typeId;
   public TowerClass type;
   public int slotIndex;
   public int slotCount;
   public int tier;
   public boolean flashing = false;
   public int cooldownMs;
   public long lastFiredMs;
   public int baseCapacity;
   public int baseRange;
   public int width;
   public TowerProperty[] properties;

   public final void drawCooldownBar(int x, int y, Graphics2 graphics) {
      SpriteCache.drawFrameFlipped(graphics, this.type.index, x, y, 0, Colors.background);
      long elapsed;
      if((elapsed = System.currentTimeMillis() - this.lastFiredMs) < (long)this.cooldownMs) {
         graphics.setColor(3355443);
         // While flashing, frames 3 to 5 of every six use the lighter grey.
         if(this.flashing && MainCanvas.frameCounter % 6 > 2) {
            graphics.setColor(4473924);
         }

         int filled;
         // The 18x18 shade centred on (x, y) loses rows from the top as time passes. With
         // cooldownMs 1000 and elapsed 250, filled is 4, so the shade starts at y-5 and is 14
         // high.
         graphics.fillRectangle(x - 9, y - 9 + (filled = (int)(elapsed * 18L / (long)this.cooldownMs)), 18, 18 - filled);
      } else {
         // flashing is cleared only once the cooldown has run out.
         this.flashing = false;
      }
   }

   public final boolean isCoolingDown() {
      return System.currentTimeMillis() - this.lastFiredMs < (long)this.cooldownMs;
   }

   public final int getCapacity() {
      return GameBot.overrideCapacity?GameBot.customCapacity:this.baseCapacity;
   }

   public final int getRange() {
      return GameBot.overrideRange?GameBot.customRange:this.baseRange;
   }

   static {
      new SyncList();
   }
}
