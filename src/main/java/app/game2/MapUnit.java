/*
 * Represents a map unit, placed from a tile position, a kind and an entry of the shared spriteDefs
 * table. When state is nonzero, paint hands drawing to Player.paint. Otherwise the sprite
 * definition picks one of two forms: a single fixed frame, or three body parts from
 * Session.slotSets placed by Player.frameTable. The three-part form adds a looping overlay and a
 * name label. updateOverlay picks that overlay from the local player's stage, graphics index and
 * sound state, or from Session.nextCode, and resetAnimations clears the overlay of every unit so
 * it is picked again.
 */
package app.game2;

public final class MapUnit extends Player {
   
    /**
     * Set from spriteDefs at construction; when it is null and state is 0, paint draws nothing.
     */
    public SpriteDef spriteDef;
    /**
     * Shared table indexed by the constructor's spriteIdx; it must be filled before any MapUnit is
     * built, or construction throws NullPointerException, and an index outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SpriteDef[] spriteDefs;

    static {
        new ObjectList();
    }

    public MapUnit(int id, int unitKind, int tileX, int tileY, int spriteIdx) {
        // tileX and tileY are copied unchanged into posX and posY, which paint then uses directly
        // as draw coordinates.
        this.posX = tileX;
        this.posY = tileY;
        this.kind = unitKind;
        this.spriteDef = spriteDefs[spriteIdx];
    }

    /**
     * Clears every unit's overlay so that the next updateOverlay picks a new one. This assumes
     * every element of Session.npcs is a MapUnit, or the cast throws.
     */
    public static void resetAnimations() {
        for (int i = 0; i < Session.npcs.size(); ++i) {
            MapUnit unit = (MapUnit) Session.npcs.elementAt(i);
            unit.overlay = null;
            // -1 means no active frame, so paint skips the overlay block until updateOverlay
            // assigns an overlay and sets the frame to 0.
            unit.overlayFrame = -1;
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // Kind 15 units and invisible units draw nothing at all, not even a label.
        if (!isVisible() || this.kind == 15) return;

        // A nonzero state hands all painting to Player.paint, so none of the sprite-definition
        // drawing below applies then.
        if (this.state != 0) {
            super.paint(g);
        } else if (this.spriteDef != null) {
            // Kinds 13, 31 and 27 draw one fixed image instead of the three-part body. The unit
            // the player has focused (Player.equippedItem) also gets marker frame 988 above it.
            if (this.spriteDef.kind == 13) {
                if (Player.getLocalPlayer().equippedItem != null && Player.getLocalPlayer().equippedItem.equals(this)) {
                    SpriteCache.drawFrame(g, 988, this.posX, this.posY - this.spriteOffset - 1, 0, 33);
                }
                SpriteCache.drawFrame(g, 1060, this.posX, this.posY, 0, 33);
                // Kind 13 also prints Config.score above its image, raised by 12 pixels plus the
                // error font's height, e.g. posY 200 and height 10 gives y 178.
                BitmapFont.tipFont.drawText(g, String.valueOf(Config.score), this.posX, this.posY - 10 - 2 - BitmapFont.errorFont.getHeight(), 2);
                return;
            }
            if (this.spriteDef.kind == 31) {
                if (Player.getLocalPlayer().equippedItem != null && Player.getLocalPlayer().equippedItem.equals(this)) {
                    SpriteCache.drawFrame(g, 988, this.posX, this.posY - this.spriteOffset - 1, 0, 33);
                }
                SpriteCache.drawFrame(g, 1291, this.posX, this.posY, 0, 33);
                return;
            }
            if (this.spriteDef.kind == 27) {
                if (Player.getLocalPlayer().equippedItem != null && Player.getLocalPlayer().equippedItem.equals(this)) {
                    SpriteCache.drawFrame(g, 988, this.posX, this.posY - this.spriteOffset - 1, 0, 33);
                }
                SpriteCache.drawFrame(g, 1224, this.posX, this.posY, 0, 33);
                return;
            }

            // For each part p, Player.frameTable[animFrame][p][0] picks a slot in that part's set.
            // The slot's count is the frame id, its level an extra x offset and its type an extra
            // y offset.
            SlotSet setA = Session.slotSets[this.spriteDef.partIndexA];
            SlotSet setB = Session.slotSets[this.spriteDef.partIndexB];
            SlotSet setC = Session.slotSets[this.spriteDef.partIndexC];

            // Three body parts; the second branch draws them with transform 2 and offsets subtracted.
            if (this.flipped == 1) {
                // Here x is posX + table dx + slot level and y is posY + slot type - table value
                // at index 2. For example, posX 100, dx 4 and level 2 give x 106.
                SpriteCache.drawFrame(g, setA.slots[Player.frameTable[this.animFrame][0][0]].count,
                        this.posX + Player.frameTable[this.animFrame][0][1] + setA.slots[Player.frameTable[this.animFrame][0][0]].level,
                        this.posY + setA.slots[Player.frameTable[this.animFrame][0][0]].type + -Player.frameTable[this.animFrame][0][2],
                        0, 0);
                SpriteCache.drawFrame(g, setB.slots[Player.frameTable[this.animFrame][1][0]].count,
                        this.posX + Player.frameTable[this.animFrame][1][1] + setB.slots[Player.frameTable[this.animFrame][1][0]].level,
                        this.posY + setB.slots[Player.frameTable[this.animFrame][1][0]].type + -Player.frameTable[this.animFrame][1][2],
                        0, 0);
                SpriteCache.drawFrame(g, setC.slots[Player.frameTable[this.animFrame][2][0]].count,
                        this.posX + Player.frameTable[this.animFrame][2][1] + setC.slots[Player.frameTable[this.animFrame][2][0]].level,
                        this.posY + setC.slots[Player.frameTable[this.animFrame][2][0]].type + -Player.frameTable[this.animFrame][2][2],
                        0, 0);
            } else {
                // The other branch subtracts the x offsets instead, so the same numbers give 100 -
                // 4 - 2 = 94. It draws with transform 2 and anchor 24, while y is computed as in
                // the first branch.
                SpriteCache.drawFrame(g, setA.slots[Player.frameTable[this.animFrame][0][0]].count,
                        this.posX - Player.frameTable[this.animFrame][0][1] - setA.slots[Player.frameTable[this.animFrame][0][0]].level,
                        this.posY + setA.slots[Player.frameTable[this.animFrame][0][0]].type + -Player.frameTable[this.animFrame][0][2],
                        0x2, 24);
                SpriteCache.drawFrame(g, setB.slots[Player.frameTable[this.animFrame][1][0]].count,
                        this.posX - Player.frameTable[this.animFrame][1][1] - setB.slots[Player.frameTable[this.animFrame][1][0]].level,
                        this.posY + setB.slots[Player.frameTable[this.animFrame][1][0]].type + -Player.frameTable[this.animFrame][1][2],
                        0x2, 24);
                SpriteCache.drawFrame(g, setC.slots[Player.frameTable[this.animFrame][2][0]].count,
                        this.posX - Player.frameTable[this.animFrame][2][1] - setC.slots[Player.frameTable[this.animFrame][2][0]].level,
                        this.posY + setC.slots[Player.frameTable[this.animFrame][2][0]].type + -Player.frameTable[this.animFrame][2][2],
                        0x2, 24);
            }

            // Overlay animation, advanced on every second frame
            if (this.overlayFrame >= 0 && this.overlay != null && this.state == 0) {
                // Each overlay frame supplies both the image id and a dx, dy offset from the
                // unit's position.
                SpriteCache.drawFrame(g, this.overlay.frames[this.overlayFrame].imageId,
                        this.posX + this.overlay.frames[this.overlayFrame].dx,
                        this.posY + this.overlay.frames[this.overlayFrame].dy, 0, 3);
                // Advances only when GameCanvas.frameCounter is even and wraps to 0 after the last
                // frame. With 4 frames the sequence runs 0, 1, 2, 3, 0 and keeps looping until
                // resetAnimations clears it.
                if (GameCanvas.frameCounter % 2 == 0) {
                    this.overlayFrame++;
                    if (this.overlayFrame >= this.overlay.frames.length) this.overlayFrame = 0;
                }
            }

            // Name label
            if (Player.getLocalPlayer().equippedItem != null && Player.getLocalPlayer().equippedItem.equals(this)) {
                // For the focused unit, the label sits 4 pixels higher and marker frame 988 is
                // drawn above the sprite. For example, spriteOffset 20 and font height 10 put the
                // label at posY - 37 instead of posY - 33.
                BitmapFont.hudFont.drawTextShadowed(g, this.spriteDef.label, this.posX,
                        this.posY - this.spriteOffset - BitmapFont.errorFont.getHeight() - 7,
                        2, BitmapFont.scoreFont);
                SpriteCache.drawFrame(g, 988, this.posX, this.posY - this.spriteOffset - 2, 0, 33);
            } else {
                BitmapFont.hudFont.drawTextShadowed(g, this.spriteDef.label, this.posX,
                        this.posY - this.spriteOffset - 3 - BitmapFont.errorFont.getHeight(),
                        2, BitmapFont.scoreFont);
            }
        }
    }

    @Override
    public final void updateOverlay() {
        // A new overlay is only chosen while none is set; a unit that already has one just runs
        // super.updateOverlay.
        if (this.overlay == null) {
            // Indexed by graphicsWrapper.index. Index 0 maps to -1 and is excluded by the index >
            // 0 test, and an index above 6 would throw ArrayIndexOutOfBoundsException.
            byte[] overlayKinds = {-1, 9, 9, 10, 10, 11, 11};
            // In stages 9 and 10, a unit whose kind equals the entry for the current graphics
            // index (for example, index 3 gives kind 10) is the candidate. It gets overlay 57 with
            // no sound manager, overlay 62 only when the sound manager is on its last track, and
            // otherwise no overlay at all.
            if (Player.getLocalPlayer().stage >= 9 && Player.getLocalPlayer().stage <= 10 && Player.getLocalPlayer().graphicsWrapper.index > 0
                    && overlayKinds[Player.getLocalPlayer().graphicsWrapper.index] == this.spriteDef.kind) {
                if (Player.getLocalPlayer().soundManager != null) {
                    if (Player.getLocalPlayer().soundManager.trackIndex + 1 == Player.getLocalPlayer().soundManager.tracks.length) {
                        this.overlay = Session.overlays[62];
                        this.overlayFrame = 0;
                    }
                } else {
                    this.overlay = Session.overlays[57];
                    this.overlayFrame = 0;
                }
            } else {
                // Outside that case, one code is taken from Session after prepare, and only a unit
                // whose kind equals it gets an overlay. On the last track that is overlay 62,
                // otherwise overlay 57, also when a sound manager is present but not on its last
                // track.
                Session.prepare();
                byte code = Session.nextCode();

                if (Player.getLocalPlayer().soundManager == null && code == this.spriteDef.kind) {
                    this.overlay = Session.overlays[57];
                    this.overlayFrame = 0;
                } else if (Player.getLocalPlayer().soundManager != null && code == this.spriteDef.kind) {
                    if (Player.getLocalPlayer().soundManager.trackIndex + 1 == Player.getLocalPlayer().soundManager.tracks.length) {
                        this.overlay = Session.overlays[62];
                    } else {
                        this.overlay = Session.overlays[57];
                    }
                    this.overlayFrame = 0;
                }
            }
        }

        // Runs in every case, after any new overlay has been assigned.
        super.updateOverlay();
    }

}
