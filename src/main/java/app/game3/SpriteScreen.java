/*
 * Base for screens with three soft-key items. handleKey records key codes as held and pressed
 * flags in GameScreen. updateSprites fires an item when its flag is pressed or its HUD target is
 * touched, then clears all flags. paint resets translation and clip before drawing the title bar
 * and the item slots. Flags set by handleKey take effect only at the next updateSprites call.
 */
package app.game3;

public abstract class SpriteScreen {

    MenuItem firstSprite;
    MenuItem secondSprite;
    MenuItem thirdSprite;

     static  {
        new SyncVector();
    }

    /**
     * Each slot has two codes: -1 or -38 map to slot 2, -2 or -39 to 8, -6 or -21 to 12, -7 or -22
     * to 13, and -5 or 10 to 5. Other codes are ignored.
     */
    public void handleKey(int key) {
        switch (key) {
            case -38:
            case -1:
                GameScreen.keyHeldFlags[2] = true;
                GameScreen.keyPressedFlags[2] = true;
                return;

            case -39:
            case -2:
                GameScreen.keyHeldFlags[8] = true;
                GameScreen.keyPressedFlags[8] = true;
                return;

            case -21:
            case -6:
                GameScreen.keyHeldFlags[12] = true;
                GameScreen.keyPressedFlags[12] = true;
                return;

            case -22:
            case -7:
                GameScreen.keyHeldFlags[13] = true;
                GameScreen.keyPressedFlags[13] = true;
                return;

            case -5:
            case 10:
                GameScreen.keyHeldFlags[5] = true;
                GameScreen.keyPressedFlags[5] = true;
                return;

            default:
        }
    }

    /**
     * Slot 5 fires secondSprite, slot 12 fires thirdSprite and slot 13 fires firstSprite. Before
     * each fire, the consumed flag, dragging, pointer and hit zone are reset. All flags are
     * cleared at the end whether or not anything fired.
     */
    public void updateSprites() {
        if (secondSprite != null) {
            if (GameScreen.keyPressedFlags[5] || GameHud.isTargetPressed(secondSprite)) {
                GameScreen.keyPressedFlags[5] = false;
                GameScreen.dragging = false;
                GameHud.hitZone = -1;
                GameScreen.pointerDown = false;

                if (secondSprite != null) {
                    secondSprite.fire();
                }

                GameHud.hitZone = -1;
            }
        }

        if (thirdSprite != null) {
            if (GameScreen.keyPressedFlags[12] || GameHud.isTargetPressed(thirdSprite)) {
                GameScreen.keyPressedFlags[12] = false;
                GameScreen.dragging = false;
                GameHud.hitZone = -1;
                GameScreen.pointerDown = false;

                if (thirdSprite != null) {
                    thirdSprite.fire();
                }

                GameHud.hitZone = -1;
            }
        }

        if (firstSprite != null) {
            if (GameScreen.keyPressedFlags[13] || GameHud.isTargetPressed(firstSprite)) {
                GameScreen.keyPressedFlags[13] = false;
                GameScreen.dragging = false;
                GameScreen.pointerDown = false;
                GameHud.hitZone = -1;

                if (firstSprite != null) {
                    firstSprite.fire();
                }

                GameHud.hitZone = -1;
            }
        }

        GameScreen.clearPressFlags();
        GameScreen.clearKeyFlags();
    }

    public void paint(CanvasGraphics g) {
        // Undoes any current translation so the clip and the drawing use screen coordinates.
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        UiPanels.drawTitleBar(g);
        UiPanels.drawHudSlots(g, thirdSprite, secondSprite, firstSprite);
    }
}
