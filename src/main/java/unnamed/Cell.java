package unnamed;

public final class Cell {
   public int duration;
   public byte kind;
   public byte weight;
   static {
      new SyncList();
   }
}
