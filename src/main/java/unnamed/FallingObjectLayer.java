/*
 * Animates a layer of falling objects in one of two modes: type 1 uses explosion-strip frames that
 * cycle as the objects drift sideways, and type 3 uses fish-strip frames drawn with a depth-based
 * parallax. Each object is a Point2 whose x and y are world positions in tenths of a pixel. Its
 * maxWidth acts as a depth, height as an animation cycle length, width as a sideways drift and
 * offset as a phase. update moves every object and respawns those leaving their band through
 * resetObject, and draw converts the same positions to screen space. The static initializer loads
 * the images, and the strips are built lazily and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FallingObjectLayer extends Layer {
   private byte layerType = 0;
   private SyncList objects;
   private static String encodedFishImagePath;
   private static String encodedExplosionImagePath;
   private static Image fishImage;
   private static Image explosionImage;
   private static TileStrip fishSprite;
   private static TileStrip explosionSprite;
   private int objectCount = 0;

   public FallingObjectLayer(byte type, boolean flag, int count) {
      this.objects = new SyncList();
      this.layerType = type;
      this.objectCount = count;
      switch(type) {
      case 1:
         // Type 1 ignores the requested count and always uses ten objects; both the field and the
         // loop bound are overwritten.
         this.objectCount = count = 10;
         if (explosionSprite == null) {
            explosionSprite = new TileStrip(explosionImage, 16, 10);
         }
         break;
      case 3:
         if (fishSprite == null) {
            fishSprite = new TileStrip(fishImage, 5, 5);
         }
         break;
      }

      for(int i = 0; i < count; ++i) {
         // Spawn positions snap to a 5-pixel grid. The grid runs from 20 pixels left of the view
         // to about 20 past its right edge, and from 20 pixels above the view downwards. Positions
         // are then scaled by 10 into tenths; with screenWidth 240, randomInt is passed 56.
         Point2 point = new Point2((World.worldX - 20 + TrigMath.randomInt((MainCanvas.screenWidth + 40) / 5) * 5) * 10, (World.worldY - 20 + TrigMath.randomInt(MainCanvas.screenHeight / 5) * 5) * 10);
         point.maxWidth = type == 3 ? TrigMath.randomInt(3) : TrigMath.randomInt(4);
         // The cycle length is 16 plus four times randomInt(3), always a multiple of 4, so draw
         // can split it into four equal frame spans.
         point.height = 16 + (TrigMath.randomInt(3) << 2);
         point.width = TrigMath.randomRange(-1, 1);
         point.offset = TrigMath.randomInt(point.height);
         this.objects.addElement(point);
      }

   }

   @Override
   public final void draw(Graphics2 g) {
      // Cancels any translation so drawing uses plain screen coordinates, and extends the clip 200
      // pixels above the screen so objects just above the top still draw.
      g.translateOrigin(-g.getOffsetX(), -g.getOffsetY());
      g.setClipArea(0, -200, MainCanvas.screenWidth, 200 + MainCanvas.screenHeight);
      int i;
      Point2 point;
      int offsetX;
      switch(this.layerType) {
      case 1:
         for(i = 0; i < this.objectCount; ++i) {
            point = (Point2)this.objects.elementAt(i);
            // The frame index is offset divided by a quarter of the cycle; with height 20, each
            // frame lasts 5 ticks.
            explosionSprite.drawFrame(point.offset / (point.height / 4), point.x / 10 - World.worldX, point.y / 10 - World.worldY, 0, 3, g);
         }
         break;
      case 3:
         for(i = 0; i < this.objectCount; ++i) {
            point = (Point2)this.objects.elementAt(i);
            if (point.maxWidth > 0) {
               World.refresh();
               if (Scroller.scrollerInstance == null) {
                  Scroller.scrollerInstance = new Scroller();
               }

               // The parallax shift shrinks with depth: at scrollY 60, depth 1 shifts by
               // 60*1*20/120 = 10 pixels and depth 2 by none.
               offsetX = Scroller.scrollerInstance.scrollY * (2 - point.maxWidth) * 20 / 120 - World.worldX;
               fishSprite.drawFrame(point.maxWidth, offsetX + point.x / 10, point.y / 10 - World.worldY, 2, 0, g);
            }
         }
      }

   }

   private static void initEncodedStrings() {
      encodedFishImagePath = decodeStringA(new byte[0]);
      encodedExplosionImagePath = decodeStringA(new byte[0]);
   }

   static {
      initEncodedStrings();
      new Scroller();
      fishImage = MainCanvas.loadImage(encodedFishImagePath);
      explosionImage = MainCanvas.loadImage(encodedExplosionImagePath);
      new SyncList();
   }

   /**
    * Respawns an object at a fresh grid column, centerY above the view's top, with a new depth;
    * its cycle length, drift and phase are kept.
    */
   private void resetObject(Point2 point) {
      point.x = (World.worldX - 20 + TrigMath.randomInt((MainCanvas.screenWidth + 40) / 5) * 5) * 10;
      point.y = (World.worldY - MainCanvas.centerY + TrigMath.randomInt(MainCanvas.screenHeight / 5) * 5) * 10;
      point.maxWidth = this.layerType == 3 ? TrigMath.randomInt(3) : TrigMath.randomInt(4);
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, and an empty string is returned on mismatch.
   private static String decodeStringA(byte[] data) {
      int length = data.length - 2;
      byte[] key = new byte[0];
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];

      int n;
      for(n = 0; n < length; ++n) {
         decoded[n] = (byte)((data[n] & 255 ^ n * 13 & 255 ^ key[(n * 7 + 3) & 15] & 255) - (key[n & 15] & 255) & 255);
      }

      n = 0;

      for(int k = 0; k < length; ++k) {
         n = n * 31 + (decoded[k] & 255) & '\uffff';
      }

      if (n != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void update() {
      switch(this.layerType) {
      case 1:
         for(int i = 0; i < this.objectCount; ++i) {
            Point2 point;
            (point = (Point2)this.objects.elementAt(i)).y += 10;
            point.x += point.width * 10;
            ++point.offset;
            if (point.offset >= point.height) {
               point.offset = 0;
            }

            // An object leaves when it passes a floor that rises 40 pixels for each depth step
            // below 3, or strays more than centerX beyond either side of the view.
            if (point.y / 10 > World.worldY + MainCanvas.screenHeight - (3 - point.maxWidth) * 40 || point.x / 10 < World.worldX - MainCanvas.centerX || point.x / 10 > World.worldX + MainCanvas.screenWidth + MainCanvas.centerX) {
               if (point.y / 10 > 24) {
                  int spawnX = point.x / 10 + World.worldX;
                  int spawnY;
                  Point2 impactPoint;
                  (impactPoint = new Point2(spawnX, spawnY = point.y / 10 + World.worldY)).height = 200;
                  TrigMath.randomInt(4);
                  new ImpactEffect(this, impactPoint, spawnX, spawnY);
               }

               this.resetObject(point);
            }
         }
         break;
      case 3:
         for(int i = 0; i < this.objectCount; ++i) {
            Point2 point;
            (point = (Point2)this.objects.elementAt(i)).y += (point.maxWidth + 1) * 5;
            point.x += point.maxWidth + 1 << 1;
            if (point.y / 10 > World.worldY + MainCanvas.screenHeight - (3 - point.maxWidth) * 30) {
               this.resetObject(point);
            }

            // Wrap objects horizontally around the visible area, accounting for parallax.
            int parallaxX = World.worldX * (2 - point.maxWidth) * 20 / 120;
            // Shifting by the view width plus 20 pixels moves an object that left one side to just
            // outside the other, so the number in view stays steady.
            if (point.x / 10 + parallaxX < World.worldX - 10) {
               point.x += (MainCanvas.screenWidth + 20) * 10;
            }

            if (point.x / 10 + parallaxX > World.worldX + MainCanvas.screenWidth + 10) {
               point.x -= (MainCanvas.screenWidth + 20) * 10;
            }
         }
      }

   }
}
