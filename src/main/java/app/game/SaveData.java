/*
 * Timing and frame data bundle; startTime is taken when each instance is created.
 */
package app.game;

public final class SaveData {
   public long startTime = System.currentTimeMillis();
   public long elapsed = 0L;
   public SpriteData[] frames;
   public ShortBounds[] entries;
   public short[] shortValues;

   static {
      new SyncVector();
   }
}
