/*
 * Holds up to three on-screen buttons and connects raw key codes and pointer presses to their
 * actions. setKeyFlags records a key into the shared GameScreen flag arrays. tickButtons reads
 * those flags once per tick, dispatches the matching buttons and then clears every flag.
 * renderControls draws the top bar and the button slots in absolute screen coordinates.
 */
package app.game;

public abstract class ControlScreen {
    Button rightButton;
    Button leftButton;
    Button fireButton;

    static {
        new SyncVector();
    }

    /**
     * Two key codes map to each flag slot, and each sets both the held and the tapped flag; any
     * other code is ignored. Slots 5, 12 and 13 are the ones tickButtons reads.
     */
    public void setKeyFlags(int keyCode) {
        switch (keyCode) {
            case -39:
            case -2:
                GameScreen.keyPressed[8] = true;
                GameScreen.keyTapped[8] = true;
                break;
            case -38:
            case -1:
                GameScreen.keyPressed[2] = true;
                GameScreen.keyTapped[2] = true;
                break;
            case -22:
            case -7:
                GameScreen.keyPressed[13] = true;
                GameScreen.keyTapped[13] = true;
                break;
            case -21:
            case -6:
                GameScreen.keyPressed[12] = true;
                GameScreen.keyTapped[12] = true;
                break;
            case -5:
            case 10:
                GameScreen.keyPressed[5] = true;
                GameScreen.keyTapped[5] = true;
        }

    }

    public void tickButtons() {
        // Buttons are checked in the order left, fire, right, so several can dispatch in one tick.
        // Each fires on its tapped slot or a pointer press. Tap, pointer and selection state is
        // reset before dispatch, and selectedSlot is reset again afterwards so it ends at -1
        // whatever the action set.
        if (this.leftButton != null && (GameScreen.keyTapped[5] || BaseScreen.isButtonPressed(this.leftButton))) {
            GameScreen.keyTapped[5] = false;
            GameScreen.isTap = false;
            BaseScreen.selectedSlot = -1;
            GameScreen.pointerReleased = false;
            if (this.leftButton != null) {
                this.leftButton.dispatchAction();
            }

            BaseScreen.selectedSlot = -1;
        }

        if (this.fireButton != null && (GameScreen.keyTapped[12] || BaseScreen.isButtonPressed(this.fireButton))) {
            GameScreen.keyTapped[12] = false;
            GameScreen.isTap = false;
            BaseScreen.selectedSlot = -1;
            GameScreen.pointerReleased = false;
            if (this.fireButton != null) {
                this.fireButton.dispatchAction();
            }

            BaseScreen.selectedSlot = -1;
        }

        if (this.rightButton != null && (GameScreen.keyTapped[13] || BaseScreen.isButtonPressed(this.rightButton))) {
            GameScreen.keyTapped[13] = false;
            GameScreen.isTap = false;
            GameScreen.pointerReleased = false;
            BaseScreen.selectedSlot = -1;
            if (this.rightButton != null) {
                this.rightButton.dispatchAction();
            }

            BaseScreen.selectedSlot = -1;
        }

        // Every flag is cleared here, so a key that did not trigger a button this tick is dropped
        // rather than carried over.
        GameScreen.clearKeys();
        GameScreen.clearTapped();
    }

    public void renderControls(ScaledGraphics g) {
        // Undoing any leftover translation and widening the clip to the full screen lets the
        // controls draw at absolute positions, whatever origin earlier rendering left behind.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        UiPainter.drawTopBar(g);
        UiPainter.drawSlots(g, this.fireButton, this.leftButton, this.rightButton);
    }
}
