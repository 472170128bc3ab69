/*
 * Base screen that turns raw key codes into flags in GameScreen's key arrays and, on each update,
 * fires up to three MenuItem actions bound to those flags or to taps on the items. handleKey
 * records a key in both keyHitState and keyPressedState; update then consumes slots 5, 12 and 13
 * for actorB, actorH and actorA and clears all key state, so a key must arrive before the update
 * meant to see it. render draws the title bar and the three items as one row in screen
 * coordinates.
 */
package game2;

public abstract class KeyedScreen {

    MenuItem actorA;
    MenuItem actorB;
    MenuItem actorH;

    static {
        new SyncVector();
    }

    public KeyedScreen() {
    }

    /**
     * Each pair of codes maps to one slot and unlisted codes are ignored; slots 2 and 8 are set
     * but not read by update.
     */
    public void handleKey(final int key) {
        switch (key) {
            case -1:
            case -38: {
                GameScreen.keyHitState[2] = true;
                GameScreen.keyPressedState[2] = true;
                break;
            }
            case -2:
            case -39: {
                GameScreen.keyHitState[8] = true;
                GameScreen.keyPressedState[8] = true;
                break;
            }
            case -5:
            case 10: {
                GameScreen.keyHitState[5] = true;
                GameScreen.keyPressedState[5] = true;
                break;
            }
            case -6:
            case -21: {
                GameScreen.keyHitState[12] = true;
                GameScreen.keyPressedState[12] = true;
                break;
            }
            case -7:
            case -22: {
                GameScreen.keyHitState[13] = true;
                GameScreen.keyPressedState[13] = true;
                break;
            }
        }
    }

    public void update() {
        if (this.actorB != null
            && (GameScreen.keyPressedState[5] || BaseScreen
            .isButtonTapped(this.actorB))) {
            // Clearing the flag, tap and pointer state before activating keeps one press from
            // firing again on a later update; selectedButton is reset again after activate in case
            // it changes it.
            GameScreen.keyPressedState[5] = false;
            GameScreen.tapFlag = false;
            BaseScreen.selectedButton = -1;
            GameScreen.pointerHeld = false;
            if (this.actorB != null) {
                this.actorB.activate();
            }
            BaseScreen.selectedButton = -1;
        }
        if (this.actorH != null
            && (GameScreen.keyPressedState[12] || BaseScreen
            .isButtonTapped(this.actorH))) {
            GameScreen.keyPressedState[12] = false;
            GameScreen.tapFlag = false;
            BaseScreen.selectedButton = -1;
            GameScreen.pointerHeld = false;
            if (this.actorH != null) {
                this.actorH.activate();
            }
            BaseScreen.selectedButton = -1;
        }
        if (this.actorA != null
            && (GameScreen.keyPressedState[13] || BaseScreen
            .isButtonTapped(this.actorA))) {
            GameScreen.keyPressedState[13] = false;
            GameScreen.tapFlag = false;
            GameScreen.pointerHeld = false;
            BaseScreen.selectedButton = -1;
            if (this.actorA != null) {
                this.actorA.activate();
            }
            BaseScreen.selectedButton = -1;
        }
        // All remaining key flags are dropped every update, including ones no item consumed.
        GameScreen.clearKeys();
        GameScreen.clearPressed();
    }

    public void render(final ScaledGraphics graphics) {
        // Undoes any existing translation so the bar and row are drawn in screen coordinates over
        // the full screen.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        PanelDrawer.drawTitleBar(graphics);
        PanelDrawer.drawSlotRow(graphics, this.actorH, this.actorB,
                this.actorA);
    }
}
