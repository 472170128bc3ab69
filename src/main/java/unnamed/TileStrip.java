/*
 * Cuts a vertical strip image into equal frames. The constructor precomputes each frame's top y,
 * and drawFrame draws one frame by index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TileStrip {
   private int frameHeight;
   private int frameCount;
   private Image image;
   private int imageHeight;
   private int frameWidth;
   private int[] frameOffsets;
   static {
      new SyncList();
   }

   public TileStrip(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.imageHeight = image.getHeight();
      // Integer division: a 100-pixel image with 16-pixel frames gives 6 frames, and the last 4
      // rows are never drawn.
      this.frameCount = this.imageHeight / frameHeight;
      this.frameOffsets = new int[this.frameCount];

      for(int i = 0; i < this.frameCount; ++i) {
         this.frameOffsets[i] = i * frameHeight;
      }

   }

   public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics2 g) {
      // Out-of-range indices draw nothing.
      if (frame >= 0 && frame < this.frameCount) {
         g.drawImageRegion(this.image, 0, this.frameOffsets[frame], this.frameWidth, this.frameHeight, transform, x, y, anchor);
      }

   }
}
