/*
 * Base for screens driven by three soft buttons. handleKey turns raw key codes into entries of
 * GameCanvas's shared keyDownFlags and keyPressFlags. update reads those press flags, or a touch
 * reported by PlayScreen.isButtonTouched, to call dispatch on the left, center or right widget.
 * paint resets translation and clip to the whole screen before drawing the status bar and the
 * three slots.
 */
package app.game2;

public abstract class BaseScreen {
    /**
     * Any of the three may be null; update then skips that button.
     */
    UiWidget centerSprite;
    UiWidget leftSprite;
    UiWidget rightSprite;

    static {
        new ObjectList();
    }

    /**
     * Two codes map to each slot, and both the down and the press flag are set. Slot 5 later fires
     * leftSprite, 12 fires centerSprite and 13 fires rightSprite, while slots 8 and 2 are only set
     * here. Unlisted codes change nothing.
     */
    public void handleKey(int keyCode) {
        switch(keyCode) {
        case -39:
        case -2:
            GameCanvas.keyDownFlags[8] = true;
            GameCanvas.keyPressFlags[8] = true;
            return;
        case -38:
        case -1:
            GameCanvas.keyDownFlags[2] = true;
            GameCanvas.keyPressFlags[2] = true;
            return;
        case -22:
        case -7:
            GameCanvas.keyDownFlags[13] = true;
            GameCanvas.keyPressFlags[13] = true;
            return;
        case -21:
        case -6:
            GameCanvas.keyDownFlags[12] = true;
            GameCanvas.keyPressFlags[12] = true;
            return;
        case -5:
        case 10:
            GameCanvas.keyDownFlags[5] = true;
            GameCanvas.keyPressFlags[5] = true;
            return;
        default:
        }
    }

    public void update() {
        // The press flag and pointer state are cleared before dispatch, and touchedSoftkey is
        // reset again afterwards, so it is -1 when update returns whatever dispatch did. The three
        // checks are independent, so several buttons can fire in one call.
        if (this.leftSprite != null && (GameCanvas.keyPressFlags[5] || PlayScreen.isButtonTouched(this.leftSprite))) {
            GameCanvas.keyPressFlags[5] = false;
            GameCanvas.pointerTapped = false;
            PlayScreen.touchedSoftkey = -1;
            GameCanvas.pointerReleasedFlag = false;
            if (this.leftSprite != null) {
                this.leftSprite.dispatch();
            }

            PlayScreen.touchedSoftkey = -1;
        }

        if (this.centerSprite != null && (GameCanvas.keyPressFlags[12] || PlayScreen.isButtonTouched(this.centerSprite))) {
            GameCanvas.keyPressFlags[12] = false;
            GameCanvas.pointerTapped = false;
            PlayScreen.touchedSoftkey = -1;
            GameCanvas.pointerReleasedFlag = false;
            if (this.centerSprite != null) {
                this.centerSprite.dispatch();
            }

            PlayScreen.touchedSoftkey = -1;
        }

        if (this.rightSprite != null && (GameCanvas.keyPressFlags[13] || PlayScreen.isButtonTouched(this.rightSprite))) {
            GameCanvas.keyPressFlags[13] = false;
            GameCanvas.pointerTapped = false;
            GameCanvas.pointerReleasedFlag = false;
            PlayScreen.touchedSoftkey = -1;
            if (this.rightSprite != null) {
                this.rightSprite.dispatch();
            }

            PlayScreen.touchedSoftkey = -1;
        }

        GameCanvas.clearKeys();
        GameCanvas.clearPressed();
    }

    public void paint(ScaledGraphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        UiPainter.drawStatusBar(g);
        UiPainter.drawItemSlots(g, this.centerSprite, this.leftSprite, this.rightSprite);
    }
}
