/*
 * Mutable point with x, y and a flags byte; state starts at 0 and lastId at -1 until set.
 */
package app.game;

public final class Position {
   public int x;
   public int y;
   public byte flags;
   public byte state = 0;
   public short lastId = -1;

   static {
      new SyncVector();
   }

   public Position(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public Position(int x, int y, int flags) {
      this.x = x;
      this.y = y;
      this.flags = (byte)flags;
   }

   public Position() {
   }
}
