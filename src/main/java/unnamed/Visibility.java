/*
 * A point that reports whether it lies within the camera view. The constructor scans
 * World.entities and stores the last entity with typeId 202 in a static field shared by all
 * instances. While that entity is in state 8, isInView returns false for every point.
 */
package unnamed;

public final class Visibility {
   public int ticks = 0;
   public byte flags = 0;
   public static Entity specialEntity;
   public int x;
   public int y;
   public int extra;
   static {
      new SyncList();
   }

   public Visibility(int x, int y) {
      this.x = x;
      this.y = y;

      for(int i = 0; i < World.entities.size(); ++i) {
         Entity entity;
         if ((entity = (Entity)World.entities.elementAt(i)).typeId == 202) {
            specialEntity = entity;
         }
      }

   }

   public final boolean isInView() {
      if (this.x < World.cameraX) {
         return false;
      } else if (this.x > World.cameraX + World.viewWidth) {
         return false;
      } else if (this.y < World.cameraY) {
         return false;
      } else if (this.y > World.cameraY + World.viewHeight + 30) {
         return false;
      } else {
         return specialEntity != null && specialEntity.state == 8 ? false : true;
      }
   }
}
