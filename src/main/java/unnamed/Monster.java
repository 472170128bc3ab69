/*
 * Draws and animates a non-player character, using the position, pose and animation fields it
 * inherits from Player2. paint draws either one fixed sprite for kinds 13, 31 and 27 or a figure
 * built from arm, leg and body part tables, then an animation overlay and the type's label. tick
 * picks that overlay from the local player's tutorial stage, quest progress and World's selected
 * kind. resetAll clears every monster's pick so the next tick chooses again.
 */
package unnamed;

public final class Monster extends Player2 {

    public MonsterType type;
    /**
     * Shared lookup read by the constructor, so it must be filled, with typeIndex in range, before
     * any Monster is built.
     */
    public static MonsterType[] types;

    static {
        new SyncList();
    }

    /**
     * The position becomes the draw origin, kind goes into activeState (which paint compares with
     * 15), and the type is fetched once from types.
     */
    public Monster(int grade, int kind, int x, int y, int typeIndex) {
        this.originX = x;
        this.originY = y;
        this.activeState = kind;
        this.type = types[typeIndex];
    }

    /**
     * Clearing activeAnim lets tick choose anew, and animFrame -1 stops paint from drawing an
     * overlay until then.
     */
    public static void resetAll() {
        for (int i = 0; i < World.monsters.size(); i++) {
            Monster mon = (Monster)World.monsters.elementAt(i);
            mon.activeAnim = null;
            mon.animFrame = -1;
        }
    }

    @Override
    public final void paint(Graphics2 g) {

        if (isVisible()) {
            if ((this.activeState) != 15) {

                // A nonzero specialState skips all monster-specific drawing, including the label
                // and the overlay.
                if (specialState != 0) {
                    super.paint(g);
                    return;
                }

                if (type != null) {
                    // These three kinds are single fixed sprites with no parts, overlay or label.
                    // When the local player targets one, it also gets sprite 988 above its top,
                    // and kind 13 also prints Config.markerValue.
                    if (type.kind == 13) {

                        if ((getLocalPlayer().target != null) && (getLocalPlayer().target.equals(this))) {
                            SpriteCache.drawFrameFlipped(g, 988, originX, (originY - spriteHeight) - 1, 0, 33);
                        }

                        SpriteCache.drawFrameFlipped(g, 1060, originX, originY, 0, 33);

                        Fonts.fontShadow.drawString(g, String.valueOf(Config.markerValue), originX, (originY - 10) - 2 - Fonts.fontItalic.getLastAdvance(), 2);
                        return;
                    }
                    if (type.kind == 31) {

                        if ((getLocalPlayer().target != null) && (getLocalPlayer().target.equals(this))) {
                            SpriteCache.drawFrameFlipped(g, 988, originX, (originY - spriteHeight) - 1, 0, 33);
                        }

                        SpriteCache.drawFrameFlipped(g, 1291, originX, originY, 0, 33);
                        return;
                    }
                    if (type.kind == 27) {

                        if ((getLocalPlayer().target != null) && (getLocalPlayer().target.equals(this))) {
                            SpriteCache.drawFrameFlipped(g, 988, originX, (originY - spriteHeight) - 1, 0, 33);
                        }

                        SpriteCache.drawFrameFlipped(g, 1224, originX, originY, 0, 33);
                        return;
                    }

                    // Each poseOffsets[pose][slot] row holds a part index, an x offset and a y
                    // offset, for slot 0 arm, 1 leg and 2 body. The chosen part's own offsetX and
                    // offsetY are added on top, and the index must lie inside that table's parts.
                    PartTable arm = World.partTables[type.armIndex];
                    PartTable leg = World.partTables[type.legIndex];
                    PartTable body = World.partTables[type.bodyIndex];
                    // Facing 1 adds the x offsets, while any other facing subtracts them,
                    // mirroring the figure about originX. With a row {3, 5, 10} and
                    // arm.parts[3].offsetX 2, the arm is drawn at originX+7 or originX-7, and at
                    // originY-10 plus offsetY either way.
                    if (facing == 1) {
                        SpriteCache.drawFrameFlipped(g, arm.parts[Player2.poseOffsets[this.pose][0][0]].frame, originX + Player2.poseOffsets[this.pose][0][1] + arm.parts[Player2.poseOffsets[this.pose][0][0]].offsetX, originY - Player2.poseOffsets[this.pose][0][2] + arm.parts[Player2.poseOffsets[this.pose][0][0]].offsetY, 0, 0);
                        SpriteCache.drawFrameFlipped(g, leg.parts[Player2.poseOffsets[this.pose][1][0]].frame, originX + Player2.poseOffsets[this.pose][1][1] + leg.parts[Player2.poseOffsets[this.pose][1][0]].offsetX, originY - Player2.poseOffsets[this.pose][1][2] + leg.parts[Player2.poseOffsets[this.pose][1][0]].offsetY, 0, 0);
                        SpriteCache.drawFrameFlipped(g, body.parts[Player2.poseOffsets[this.pose][2][0]].frame, originX + Player2.poseOffsets[this.pose][2][1] + body.parts[Player2.poseOffsets[this.pose][2][0]].offsetX, originY - Player2.poseOffsets[this.pose][2][2] + body.parts[Player2.poseOffsets[this.pose][2][0]].offsetY, 0, 0);
                    } else {
                        SpriteCache.drawFrameFlipped(g, arm.parts[Player2.poseOffsets[this.pose][0][0]].frame, originX - Player2.poseOffsets[this.pose][0][1] - arm.parts[Player2.poseOffsets[this.pose][0][0]].offsetX, originY - Player2.poseOffsets[this.pose][0][2] + arm.parts[Player2.poseOffsets[this.pose][0][0]].offsetY, 2, 24);
                        SpriteCache.drawFrameFlipped(g, leg.parts[Player2.poseOffsets[this.pose][1][0]].frame, originX - Player2.poseOffsets[this.pose][1][1] - leg.parts[Player2.poseOffsets[this.pose][1][0]].offsetX, originY - Player2.poseOffsets[this.pose][1][2] + leg.parts[Player2.poseOffsets[this.pose][1][0]].offsetY, 2, 24);
                        SpriteCache.drawFrameFlipped(g, body.parts[Player2.poseOffsets[this.pose][2][0]].frame, originX - Player2.poseOffsets[this.pose][2][1] - body.parts[Player2.poseOffsets[this.pose][2][0]].offsetX, originY - Player2.poseOffsets[this.pose][2][2] + body.parts[Player2.poseOffsets[this.pose][2][0]].offsetY, 2, 24);
                    }

                    // The overlay steps only on even MainCanvas.frameCounter values, so each frame
                    // lasts two counter steps. It wraps at the end: with 4 frames, animFrame runs
                    // 0,1,2,3,0.
                    if ((animFrame >= 0) && (activeAnim != null) && (specialState == 0)) {
                        SpriteCache.drawFrameFlipped(g, activeAnim.frames[animFrame].sprite, originX + activeAnim.frames[animFrame].dx, originY + activeAnim.frames[animFrame].dy, 0, 3);
                        if (MainCanvas.frameCounter % 2 == 0) {
                            animFrame++;
                            if (animFrame >= activeAnim.frames.length) {
                                animFrame = 0;
                            }
                        }
                    }

                    // The targeted label is raised 7 rather than 3 pixels, making room for sprite
                    // 988 drawn 2 pixels above the top.
                    if ((getLocalPlayer().target != null) && (getLocalPlayer().target.equals(this))) {
                        Fonts.fontCaption.drawShadowString(g, type.label, originX, (originY - spriteHeight) - Fonts.fontItalic.getLastAdvance() - 7, 2, Fonts.fontTitle);
                        SpriteCache.drawFrameFlipped(g, 988, originX, (originY - spriteHeight) - 2, 0, 33);
                    } else {
                        Fonts.fontCaption.drawShadowString(g, type.label, originX, (originY - spriteHeight) - 3 - Fonts.fontItalic.getLastAdvance(), 2, Fonts.fontTitle);
                    }
                }
            }

        }
    }

    @Override
    public final void tick() {
        if (activeAnim == null) {
            // Tutorial stages 1 to 6 map onto kinds 9, 9, 10, 10, 11, 11. Stage 0 gives -1 but is
            // excluded by the stage > 0 test, and the stage must stay within 0 to 6 for this
            // lookup.
            byte[] levelToAnim = new byte[]{-1, 9, 9, 10, 10, 11, 11};
            if ((Player2.getLocalPlayer().state >= 9) && (Player2.getLocalPlayer().state <= 10) && (Player2.getLocalPlayer().tutorial.stage > 0) && (levelToAnim[Player2.getLocalPlayer().tutorial.stage] == type.kind)) {
                // With a quest, animation 62 is set only on the final step, where step + 1 equals
                // steps.length. On earlier steps activeAnim stays null and the test repeats next
                // tick. With no quest, 57 is used.
                if (Player2.getLocalPlayer().quest != null) {
                    if ((Player2.getLocalPlayer().quest != null) && (Player2.getLocalPlayer().quest.step + 1 == Player2.getLocalPlayer().quest.steps.length)) {
                        activeAnim = World.animations[62];
                        animFrame = 0;
                    }
                } else {
                    activeAnim = World.animations[57];
                    animFrame = 0;
                }
            } else {
                // Refreshing first makes selectedKind current. A matching kind gets 57, or 62 on a
                // quest's final step, and any other kind leaves activeAnim null.
                World.refreshSelection();
                byte code = World.selectedKind();
                if ((Player2.getLocalPlayer().quest == null) && (code == type.kind)) {
                    activeAnim = World.animations[57];
                    animFrame = 0;
                } else if ((Player2.getLocalPlayer().quest != null) && (code == type.kind)) {
                    if (Player2.getLocalPlayer().quest.step + 1 == Player2.getLocalPlayer().quest.steps.length) {
                        activeAnim = World.animations[62];
                    } else {
                        activeAnim = World.animations[57];
                    }
                    animFrame = 0;
                }
            }
        }

        super.tick();
    }
}
