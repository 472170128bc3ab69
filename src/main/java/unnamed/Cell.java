package unnamed;

public final class Cell {
   public int duration;
   public byte kind;
   public byte weight;
   // what the buff's item costs, and its group and subtype (a wand's buff matches the wand by cost)
   public int cost;
   public int group;
   public int subtype;
   static {
      new SyncList();
   }
}
