/*
 * Plain record of several values, stamped with the time it was created.
 */
package app.game2;

public final class TimedRecord {
   public int id;
   public String caption;
   public ObjectList options;
   public short width;
   public short height;
   public long timestamp;
   public byte kind;
   public int column;
   public int row;
   public String owner;

   /**
    * Parameters go into differently named fields: type to owner, size to kind, level to height, xp
    * to width, colour to id, label to caption, receivers to options, texture to column and slot to
    * row.
    */
   public TimedRecord(String type, byte size, short level, short xp, int colour, String label, ObjectList receivers, int texture, int slot) {
      this.owner = "";
      this.id = -1;
      this.caption = "";
      this.options = new ObjectList();
      this.column = -1;
      this.row = -1;
      this.owner = type;
      this.height = level;
      this.width = xp;
      this.id = colour;
      this.caption = label;
      this.options = receivers;
      this.column = texture;
      this.row = slot;
      // timestamp is the creation time in milliseconds from the system clock.
      this.timestamp = System.currentTimeMillis();
      this.kind = size;
   }

   static {
      new ObjectList();
   }
}
