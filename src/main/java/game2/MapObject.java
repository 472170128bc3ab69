/*
 * Map objects are Player subclasses placed at constructor coordinates, and they take their look
 * from the shared SpriteInfo table. draw shows one of three things: Player's own look when hidden
 * is set, a single tile for sprite kinds 13, 31 and 27, or a three-part figure built from World
 * slot banks and the inherited animationTable. For the three-part figure it then adds an optional
 * looping overlay and a shadowed label. updateOverlay picks a highlight overlay from the screen's
 * phase, painter level and theme step and from World's current kind. clearAnimations resets every
 * object in World.mapObjects so that draw stops showing overlays.
 */
package game2;

public final class MapObject extends Player {
   public SpriteInfo sprite;
   /**
    * Shared by all instances and indexed by the constructor's spriteIndex, so it must be filled
    * before any MapObject is built.
    */
   public static SpriteInfo[] spriteTable;

   /**
    * The first argument is not read; other fields come from Player's no-argument constructor.
    */
   public MapObject(int unused, int type, int x, int y, int spriteIndex) {
      this.posX = x;
      this.posY = y;
      this.type = type;
      this.sprite = spriteTable[spriteIndex];
   }

   /**
    * Casts each element of World.mapObjects to MapObject, so that list must hold only MapObject
    * instances. A frame of -1 keeps draw from showing an overlay until updateOverlay assigns one
    * and sets frame to 0.
    */
   public static void clearAnimations() {
      for(int i = 0; i < World.mapObjects.size(); ++i) {
         MapObject mapObject;
         (mapObject = (MapObject)World.mapObjects.elementAt(i)).overlay = null;
         mapObject.frame = -1;
      }

   }

   @Override
   public final void draw(ScaledGraphics g) {
      // Inactive objects and objects of type 15 draw nothing, and a nonzero hidden hands drawing
      // to Player.
      if (this.isActive() && this.type != 15) {
         if (this.hidden != 0) {
            super.draw(g);
         } else if (this.sprite != null) {
            SlotBank partOne;
            SlotBank partTwo;
            SlotBank partThree;
            // Kinds 13, 31 and 27 are single tiles. Each also draws tile 988, raised by
            // markerOffset, when it is the screen's stage, and kind 13 also prints Config.score
            // above itself.
            if (this.sprite.kind == 13) {
               if (this.getScreen().stage != null && this.getScreen().stage.equals(this)) {
                  Draw.drawTile(g, 988, this.posX, this.posY - this.markerOffset - 1, 0, 33);
               }

               Draw.drawTile(g, 1060, this.posX, this.posY, 0, 33);
               BitmapFont.captionFont.drawText(g, String.valueOf(Config.score), this.posX, this.posY - 10 - 2 - BitmapFont.hintFont.getLineHeight(), 2);
            } else if (this.sprite.kind == 31) {
               if (this.getScreen().stage != null && this.getScreen().stage.equals(this)) {
                  Draw.drawTile(g, 988, this.posX, this.posY - this.markerOffset - 1, 0, 33);
               }

               Draw.drawTile(g, 1291, this.posX, this.posY, 0, 33);
            } else if (this.sprite.kind == 27) {
               if (this.getScreen().stage != null && this.getScreen().stage.equals(this)) {
                  Draw.drawTile(g, 988, this.posX, this.posY - this.markerOffset - 1, 0, 33);
               }

               Draw.drawTile(g, 1224, this.posX, this.posY, 0, 33);
            } else {
               // Each part reads animationTable[state][part] as slot index, x offset and y offset.
               // The chosen slot supplies the tile id in count, an extra x shift in level and an
               // extra y shift in kind.
               partOne = World.slotBanks[this.sprite.partOneIndex];
               partTwo = World.slotBanks[this.sprite.partTwoIndex];
               partThree = World.slotBanks[this.sprite.partThreeIndex];
               // Facing 1 adds the x offsets. Any other facing subtracts them and passes 2, 24
               // instead of 0, 0, so the figure is laid out mirrored about posX.
               if (this.facing == 1) {
                  Draw.drawTile(g, partOne.slots[animationTable[this.state][0][0]].count, this.posX + animationTable[this.state][0][1] + partOne.slots[animationTable[this.state][0][0]].level, this.posY - animationTable[this.state][0][2] + partOne.slots[animationTable[this.state][0][0]].kind, 0, 0);
                  Draw.drawTile(g, partTwo.slots[animationTable[this.state][1][0]].count, this.posX + animationTable[this.state][1][1] + partTwo.slots[animationTable[this.state][1][0]].level, this.posY - animationTable[this.state][1][2] + partTwo.slots[animationTable[this.state][1][0]].kind, 0, 0);
                  Draw.drawTile(g, partThree.slots[animationTable[this.state][2][0]].count, this.posX + animationTable[this.state][2][1] + partThree.slots[animationTable[this.state][2][0]].level, this.posY - animationTable[this.state][2][2] + partThree.slots[animationTable[this.state][2][0]].kind, 0, 0);
               } else {
                  Draw.drawTile(g, partOne.slots[animationTable[this.state][0][0]].count, this.posX - animationTable[this.state][0][1] - partOne.slots[animationTable[this.state][0][0]].level, this.posY - animationTable[this.state][0][2] + partOne.slots[animationTable[this.state][0][0]].kind, 2, 24);
                  Draw.drawTile(g, partTwo.slots[animationTable[this.state][1][0]].count, this.posX - animationTable[this.state][1][1] - partTwo.slots[animationTable[this.state][1][0]].level, this.posY - animationTable[this.state][1][2] + partTwo.slots[animationTable[this.state][1][0]].kind, 2, 24);
                  Draw.drawTile(g, partThree.slots[animationTable[this.state][2][0]].count, this.posX - animationTable[this.state][2][1] - partThree.slots[animationTable[this.state][2][0]].level, this.posY - animationTable[this.state][2][2] + partThree.slots[animationTable[this.state][2][0]].kind, 2, 24);
               }

               // The overlay advances on every even GameScreen.frameCount, so each frame shows for
               // two ticks. With four frames, frame 3 steps to 4 and wraps to 0.
               if (this.frame >= 0 && this.overlay != null && this.hidden == 0) {
                  Draw.drawTile(g, this.overlay.frames[this.frame].tile, this.posX + this.overlay.frames[this.frame].offsetX, this.posY + this.overlay.frames[this.frame].offsetY, 0, 3);
                  if (GameScreen.frameCount % 2 == 0) {
                     ++this.frame;
                     if (this.frame >= this.overlay.frames.length) {
                        this.frame = 0;
                     }
                  }
               }

               // On the stage the label is lifted by the line height plus 7, which leaves room for
               // tile 988 beneath it; otherwise the extra gap is 3.
               if (this.getScreen().stage != null && this.getScreen().stage.equals(this)) {
                  BitmapFont.headerFont.drawTextShadow(g, this.sprite.label, this.posX, this.posY - this.markerOffset - BitmapFont.hintFont.getLineHeight() - 7, 2, BitmapFont.footerFont);
                  Draw.drawTile(g, 988, this.posX, this.posY - this.markerOffset - 2, 0, 33);
               } else {
                  BitmapFont.headerFont.drawTextShadow(g, this.sprite.label, this.posX, this.posY - this.markerOffset - 3 - BitmapFont.hintFont.getLineHeight(), 2, BitmapFont.footerFont);
               }
            }
         }
      }
   }

   @Override
   public final void updateOverlay() {
      if (this.overlay == null) {
         // object kind that is highlighted for each painter level
         byte[] levelKinds = new byte[]{-1, 9, 9, 10, 10, 11, 11};
         // levelKinds maps painter levels 1–2 to kind 9, 3–4 to kind 10 and 5–6 to kind 11. The
         // guard excludes level 0, and a level above 6 throws ArrayIndexOutOfBoundsException.
         if (this.getScreen().phase >= 9 && this.getScreen().phase <= 10 && this.getScreen().painter.level > 0 && levelKinds[this.getScreen().painter.level] == this.sprite.kind) {
            // In phases 9 and 10 with a theme, overlay 62 is set only on the last step (step + 1
            // equals steps.length); without a theme, overlay 57 is set.
            if (this.getScreen().theme != null) {
               if (this.getScreen().theme.step + 1 == this.getScreen().theme.steps.length) {
                  this.overlay = World.overlays[62];
                  this.frame = 0;
               }
            } else {
               this.overlay = World.overlays[57];
               this.frame = 0;
            }
         } else {
            // World.advance runs before currentKind is read, once per call for each object that
            // still has no overlay.
            World.advance();
            byte currentKind = World.currentKind();
            if (this.getScreen().theme == null && currentKind == this.sprite.kind) {
               this.overlay = World.overlays[57];
               this.frame = 0;
            } else if (this.getScreen().theme != null && currentKind == this.sprite.kind) {
               if (this.getScreen().theme.step + 1 == this.getScreen().theme.steps.length) {
                  this.overlay = World.overlays[62];
               } else {
                  this.overlay = World.overlays[57];
               }

               this.frame = 0;
            }
         }
      }

      super.updateOverlay();
   }

   static {
      new SyncVector();
   }
}
