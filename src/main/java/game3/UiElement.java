/*
 * A button-like screen element with a caption or icon, a position, a size and an action id that is
 * sent to a listener when tapped. Every constructor sets width and height from GameScreen2's
 * button size. checkHit tests the shared pointer state in GameScreen, fireIfReady fires on a
 * completed tap, and fire dispatches the action.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class UiElement {
    public int actionId;
    public int width = GameScreen2.buttonWidth;
    private Image background;
    public int posX = 0;
    public Object payload;
    public boolean hovered = false;
    private Image hoverImage;
    public Image icon;
    public int height = GameScreen2.buttonHeight;
    public String caption;
    public EventListener listener;
    public String[] lines;
    public int posY = 0;

    static {
        new ObjectList();
    }

    public UiElement(String caption, EventListener listener, int actionId, Object payload, int posX, int posY) {
        this.width = GameScreen2.buttonWidth;
        this.height = GameScreen2.buttonHeight;
        this.hovered = false;
        this.caption = caption;
        this.actionId = actionId;
        this.listener = listener;
        this.payload = payload;
        this.posX = posX;
        this.posY = posY;
        this.width = GameScreen2.buttonWidth;
        this.height = GameScreen2.buttonHeight;
        this.background = null;
        this.hoverImage = null;
    }

    public UiElement(String caption, EventListener listener, int actionId, Object payload) {
        this.width = GameScreen2.buttonWidth;
        this.height = GameScreen2.buttonHeight;
        this.hovered = false;
        this.caption = caption;
        this.actionId = actionId;
        this.listener = listener;
        this.payload = payload;
    }

    public UiElement(String caption, int actionId, Object payload) {
        this.width = GameScreen2.buttonWidth;
        this.height = GameScreen2.buttonHeight;
        this.hovered = false;
        this.caption = caption;
        this.actionId = actionId;
        this.payload = payload;
    }

    public UiElement(String caption, int actionId) {
        this.width = GameScreen2.buttonWidth;
        this.height = GameScreen2.buttonHeight;
        this.hovered = false;
        this.caption = caption;
        this.actionId = actionId;
    }

    public UiElement(String caption, int width, int posX, int posY) {
        this.width = GameScreen2.buttonWidth;
        this.height = GameScreen2.buttonHeight;
        this.hovered = false;
        this.caption = caption;
        this.actionId = 0;
        this.posX = posX;
        this.posY = posY;
    }

    public final void fire() {
        // Action ids of zero or below do nothing, so elements from the constructor that sets
        // actionId to 0 are inert. With no listener, the event goes to the Game instance.
        if (this.actionId > 0) {
            if (this.listener != null) {
                this.listener.onEvent(this.actionId, this.payload);
            } else {
                Game.getInstance().onEvent(this.actionId, this.payload);
            }
        }
    }

    public final void fireIfReady() {
        // Elements at an x or y of 0 or less are never fired this way.
        if (this.posX > 0 && this.posY > 0 && this.checkHit()) {
            this.fire();
            // After firing, the shared held flag and this element's hover state are both cleared.
            GameScreen.pointerHeld = false;
            this.hovered = false;
        }
    }

    public final void paint(ScaledGraphics scaledGraphics) {
        if (this.icon != null) {
            // An icon, when set, is drawn instead of the background and caption.
            scaledGraphics.drawImage(this.icon, this.posX + ScaledGraphics.getImageWidth(this.icon) / 2, this.posY + ScaledGraphics.getImageHeight(this.icon) / 2, 3);
            return;
        }
        if (this.caption != "") {
            if (!this.hovered) {
                scaledGraphics.drawImage(Game.normalBackground, this.posX, this.posY, 0);
            } else {
                scaledGraphics.drawImage(Game.hoverBackground, this.posX, this.posY, 0);
            }
        }
        BitmapFont.fontTitle.drawString(scaledGraphics, this.caption, this.posX + 36, this.posY + 6, 2);
    }

    // Hit area is enlarged by 3 pixels on every side.
    public final boolean checkHit() {
        // hovered is reset on every check and set only while the pointer is held inside the
        // enlarged area.
        this.hovered = false;
        if (GameScreen.pointerInRect(this.posX - 3, this.posY - 3, this.width + 6, this.height + 6)) {
            if (GameScreen.pointerHeld) {
                this.hovered = true;
            }
            // A hit needs the pointer released inside the area with GameScreen.tapValid set. With
            // width 100 and posX 20, the area starts at x 17 and is 106 wide.
            if (GameScreen.pointerReleased && GameScreen.tapValid) {
                return true;
            }
        }
        return false;
    }
}
