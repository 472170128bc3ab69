/*
 * Puts a marker at a grid cell and draws its image unless markers are hidden for the whole screen;
 * the image comes from the shared Settings table, keyed by imageId as text.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class MapMarker {
   public int imageId;
   private int x;
   private int y;

   static {
      new ObjectList();
   }

   public MapMarker(int column, int row) {
      // Cells are 24 pixels: column 2 gives x 60 and row 1 gives y 51, and anchor 33 in draw ties
      // the image's bottom centre to that point.
      this.x = column * 24 + 12;
      this.y = row * 24 + 24 + 3;
   }

   private Object getImage() {
      Object image;
      return (image = Settings.imageTable.get(String.valueOf(this.imageId))) != null?image:null;
   }

   public final void draw(ScaledGraphics g) {
      if(!GameScreen.hideMarkers && this.getImage() != null) {
         g.drawImage((Image)this.getImage(), this.x, this.y, 33);
      }

   }
}
