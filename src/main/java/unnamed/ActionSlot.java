/*
 * Holds one action entry built from a shared template table, a position, a kind and a delay.
 */
package unnamed;

public final class ActionSlot {
   public short kind;
   public int x;
   public Cell template;
   public int delayMs;
   public static Cell[] templates;
   static {
      new SyncList();
   }

   public ActionSlot(byte templateIndex, int x, int delay, short kind) {
      this.template = templates[templateIndex];
      this.x = x;
      // Integer division truncates, so 2500 becomes 2.
      this.delayMs = delay / 1000;
      this.kind = kind;
   }
}
