/*
 * Base for objects updated and drawn each frame; activeLayers holds live instances, which
 * AnimEffect adds and removes.
 */
package unnamed;

public abstract class Layer {
   public static SyncList topLayer;
   public static SyncList midLayer;
   public static SyncList backLayer;
   public static SyncList activeLayers = new SyncList();
   static {
      midLayer = new SyncList();
      backLayer = new SyncList();
      topLayer = new SyncList();
      new SyncList();
   }

   public abstract void update();

   public abstract void draw(Graphics2 g);
}
