/*
 * A map unit drawn either as a single fixed frame or as three stacked parts, with an optional
 * looping overlay animation and a caption. Its template is picked by index from the static
 * templates table at construction, and the template's kind selects the branch in paint.
 * updateEffects assigns an overlay only while none is set, and resetAll clears the overlay on
 * every unit in Game.units so the next updateEffects can pick again.
 */
package app.game;

public final class UnitSprite extends Player {

    public static TileDef[] templates;

    public TileDef template;

    static {
        new Bootstrap();
    }

    /**
     * kind becomes the Player type; colorIdx indexes templates, so that table must be filled
     * before any unit is built and colorIdx must fall inside it.
     */
    public UnitSprite(int id, int kind, int col, int row, int colorIdx) {
        this.posX = col;
        this.posY = row;
        this.type = kind;
        this.template = templates[colorIdx];
    }

    public static void resetAll() {
        // Every element of Game.units is cast to UnitSprite, so the vector must hold nothing else.
        for (int i = 0; i < Game.units.size(); i++) {
            UnitSprite unit = (UnitSprite) Game.units.elementAt(i);
            unit.overlay = null;
            unit.overlayFrame = -1;
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // Units of type 15 are never drawn, whatever their template.
        if (!isVisible() || type == 15) return;

        // While hideTimer is nonzero, Player's own paint is used, and the template, caption and
        // overlay are all skipped.
        if (hideTimer != 0) {
            super.paint(g);
        } else if (template == null) {
            return;
        } else if (template.kind == 13) {
            // The marker above the unit is drawn only for the unit that is currently the scene's
            // focused unit; the same check repeats in each template kind branch.
            if (scene().focusedUnit != null && scene().focusedUnit.equals(this)) {
                SpriteCache.drawFrame(g, 988, posX, posY - bottomOffset - 1, 0, 33);
            }

            SpriteCache.drawFrame(g, 1060, posX, posY, 0, 33);
            // The gold total is centered 12 pixels plus one fontH line height above posY.
            BitmapFont.fontJ.drawText(g, String.valueOf(Config.gold), posX,
                    (posY - 10 - 2) - BitmapFont.fontH.getLineHeight(), 2);
        } else if (template.kind == 31) {
            if (scene().focusedUnit != null && scene().focusedUnit.equals(this)) {
                SpriteCache.drawFrame(g, 988, posX, posY - bottomOffset - 1, 0, 33);
            }

            SpriteCache.drawFrame(g, 1291, posX, posY, 0, 33);
        } else if (template.kind == 27) {
            if (scene().focusedUnit != null && scene().focusedUnit.equals(this)) {
                SpriteCache.drawFrame(g, 988, posX, posY - bottomOffset - 1, 0, 33);
            }

            SpriteCache.drawFrame(g, 1224, posX, posY, 0, 33);
        } else {
            // Each part takes its bank from a template part index, and anchorTable[frameSet][p]
            // gives the frame index in that bank, an x offset and a y offset. Parts are drawn A,
            // then B, then C, so later parts cover earlier ones.
            FrameBank bankA = Game.frameBanks[template.partIndex1];
            FrameBank bankB = Game.frameBanks[template.partIndex2];
            FrameBank bankC = Game.frameBanks[template.partIndex3];

            // flipped == 1 adds the anchor x and the frame's level to posX, and any other value
            // subtracts them and passes 2 and 24 instead of 0 and 0; posX 100, anchor x 5 and
            // level 2 give 107 here and 93 in the other branch.
            if (flipped == 1) {
                SpriteCache.drawFrame(g, bankA.frames[anchorTable[frameSet][0][0]].count,
                        posX + anchorTable[frameSet][0][1] + bankA.frames[anchorTable[frameSet][0][0]].level,
                        (posY - anchorTable[frameSet][0][2]) + bankA.frames[anchorTable[frameSet][0][0]].state,
                        0, 0);
                SpriteCache.drawFrame(g, bankB.frames[anchorTable[frameSet][1][0]].count,
                        posX + anchorTable[frameSet][1][1] + bankB.frames[anchorTable[frameSet][1][0]].level,
                        (posY - anchorTable[frameSet][1][2]) + bankB.frames[anchorTable[frameSet][1][0]].state,
                        0, 0);
                SpriteCache.drawFrame(g, bankC.frames[anchorTable[frameSet][2][0]].count,
                        posX + anchorTable[frameSet][2][1] + bankC.frames[anchorTable[frameSet][2][0]].level,
                        (posY - anchorTable[frameSet][2][2]) + bankC.frames[anchorTable[frameSet][2][0]].state,
                        0, 0);
            } else {
                SpriteCache.drawFrame(g, bankA.frames[anchorTable[frameSet][0][0]].count,
                        posX - anchorTable[frameSet][0][1] - bankA.frames[anchorTable[frameSet][0][0]].level,
                        (posY - anchorTable[frameSet][0][2]) + bankA.frames[anchorTable[frameSet][0][0]].state,
                        2, 24);
                SpriteCache.drawFrame(g, bankB.frames[anchorTable[frameSet][1][0]].count,
                        posX - anchorTable[frameSet][1][1] - bankB.frames[anchorTable[frameSet][1][0]].level,
                        (posY - anchorTable[frameSet][1][2]) + bankB.frames[anchorTable[frameSet][1][0]].state,
                        2, 24);
                SpriteCache.drawFrame(g, bankC.frames[anchorTable[frameSet][2][0]].count,
                        posX - anchorTable[frameSet][2][1] - bankC.frames[anchorTable[frameSet][2][0]].level,
                        (posY - anchorTable[frameSet][2][2]) + bankC.frames[anchorTable[frameSet][2][0]].state,
                        2, 24);
            }

            // The overlay frame advances only on even frameCounter values and wraps to 0, so if
            // paint runs once per counter step, each frame is shown for two steps.
            if (overlayFrame >= 0 && overlay != null && hideTimer == 0) {
                SpriteCache.drawFrame(g, overlay.frames[overlayFrame].imageId, posX + overlay.frames[overlayFrame].offsetX,
                        posY + overlay.frames[overlayFrame].offsetY, 0, 3);
                if (GameScreen.frameCounter % 2 == 0) {
                    overlayFrame++;
                    if (overlayFrame >= overlay.frames.length) overlayFrame = 0;
                }
            }

            // The focused unit's caption sits 4 pixels higher (7 rather than 3) to leave room for
            // the marker drawn beneath it.
            if (scene().focusedUnit != null && scene().focusedUnit.equals(this)) {
                BitmapFont.fontK.drawTextShadowed(g, template.caption, posX,
                        (posY - bottomOffset) - BitmapFont.fontH.getLineHeight() - 7,
                        2, BitmapFont.fontL);
                SpriteCache.drawFrame(g, 988, posX, (posY - bottomOffset) - 2, 0, 33);
            } else {
                BitmapFont.fontK.drawTextShadowed(g, template.caption, posX,
                        ((posY - bottomOffset) - 3) - BitmapFont.fontH.getLineHeight(),
                        2, BitmapFont.fontL);
            }

        }
    }

    @Override
    public final void updateEffects() {
        // An overlay is chosen only while none is set, and once assigned it stays until resetAll
        // clears it.
        if (overlay == null) {
            // unit kind that matches each tier
            byte[] tierToKind = new byte[]{-1, 9, 9, 10, 10, 11, 11};

            // At difficulty 9 or 10 with a positive tier, the fixed table replaces the roll; tier
            // 3, for example, matches template kind 10. The tier must be at most 6, the table's
            // last index.
            if (scene().difficulty >= 9 && scene().difficulty <= 10
                    && scene().currentTier.tier > 0
                    && tierToKind[scene().currentTier.tier] == template.kind) {
                if (scene().runningSequence != null) {
                    // Overlay 62 is used only when the running sequence sits on its last
                    // entry; earlier entries leave the overlay unset.
                    if (scene().runningSequence != null &&
                            scene().runningSequence.index + 1 == scene().runningSequence.sequence.length) {
                        overlay = Game.overlays[62];
                        overlayFrame = 0;
                    }
                } else {
                    overlay = Game.overlays[57];
                    overlayFrame = 0;
                }
            } else {
                // Otherwise pickOverlay and rollKind run on every call while no overlay is set. A
                // rolled kind equal to the template's gives overlay 57, or 62 when the running
                // sequence is on its last entry, and a mismatch leaves the overlay null for
                // another try on the next call.
                Game.pickOverlay();

                byte resolvedKind = Game.rollKind();

                if (scene().runningSequence == null && resolvedKind == template.kind) {
                    overlay = Game.overlays[57];
                    overlayFrame = 0;
                } else if (scene().runningSequence != null && resolvedKind == template.kind) {
                    if (scene().runningSequence.index + 1 == scene().runningSequence.sequence.length) {
                        overlay = Game.overlays[62];
                    } else {
                        overlay = Game.overlays[57];
                    }

                    overlayFrame = 0;
                }
            }
        }

        // Player's effect update runs on every call, whether or not an overlay was just assigned.
        super.updateEffects();
    }
}
