/*
 * Places an item on screen by its original and current coordinates, keeping a quarter-step offset
 * between them and a state byte. The four-argument constructor puts the item at rest with state 1,
 * and setPosition moves it and sets state 2.
 */
package game3;

public final class ItemSlot {
   public int itemId;
   public int originX;
   public int originY;
   public int offsetX;
   public int offsetY;
   public int x;
   public int y;
   public byte state;
   public long timestamp = 0L;
   public boolean dirty = false;
   public ItemDef item;
   public CachedImage2 sprite;

   static {
      new ObjectList();
   }

   /**
    * Arguments arrive as fromX, originY, originX, y in that order, and this constructor leaves the
    * state byte at 0.
    */
   public ItemSlot(short itemId, short defId, int fromX, int originY, int originX, int y) {
      this.itemId = itemId;
      this.item = ItemRegistry.lookup(defId);
      this.originX = originX;
      this.originY = originY;
      this.x = this.originX;
      this.y = y;
      // The shift binds more loosely than the minus, so originX 100 and fromX 60 give (100 - 60)
      // >> 2 = 10.
      this.offsetX = this.originX - fromX >> 2;
      this.offsetY = 5;
   }

   public ItemSlot(short itemId, short defId, int x, int y) {
      this.itemId = itemId;
      this.item = ItemRegistry.lookup(defId);
      this.x = x;
      this.originX = x;
      this.y = y;
      this.originY = y;
      this.state = 1;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      this.offsetX = x - this.originX >> 2;
      this.offsetY = y - this.originY >> 2;
      this.state = 2;
   }
}
