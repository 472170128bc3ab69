package app.game3;

import javax.microedition.lcdui.Image;

// A soft key or popup-menu entry: a label, where it sits, and the code it sends to its listener when fired.
public final class MenuItem {
    public String label;
    public String[] lines;
    public int x;
    public int y;
    public int width;
    public int height;
    public Image icon;
    public int actionId;
    public Callback listener;
    public Object payload;
    private boolean pressed;

    public MenuItem(String label, int actionId) {
        this(label, null, actionId, null);
    }

    public MenuItem(String label, int actionId, Object payload) {
        this(label, null, actionId, payload);
    }

    public MenuItem(String label, int actionId, int x, int y) {
        this(label, null, actionId, null, x, y);
    }

    public MenuItem(String label, Callback listener, int actionId, Object payload) {
        this.label = label == null ? "" : label;
        this.listener = listener;
        this.actionId = actionId;
        this.payload = payload;
        this.width = GameHud.buttonWidth;
        this.height = GameHud.buttonHeight;
    }

    public MenuItem(String label, Callback listener, int actionId, Object payload, int x, int y) {
        this(label, listener, actionId, payload);
        this.x = x;
        this.y = y;
    }

    // Sends the item's code to its listener; items without one are in-game menu entries for the session.
    public final void fire() {
        this.pressed = false;
        if (this.listener != null) {
            this.listener.onEvent(this.actionId, this.payload);
        } else {
            Session.getInstance().handleAction(this.actionId, this.payload);
        }
    }

    public final boolean isHovered() {
        boolean inside = GameScreen.pointerInRect(this.x, this.y, this.width, this.height);
        if (inside && GameScreen.pointerDown) {
            this.pressed = true;
        }
        return inside;
    }

    public final void release() {
        if (this.pressed && !GameScreen.pointerDown) {
            this.pressed = false;
            if (GameScreen.pointerInRect(this.x, this.y, this.width, this.height)) {
                fire();
            }
        }
    }

    public final void paint(CanvasGraphics g) {
        Image back = this.pressed ? Session.selectImage : Session.plainImage;
        if (back != null) {
            g.drawImage(back, this.x, this.y, 0);
        }
        if (this.icon != null) {
            g.drawImage(this.icon, this.x + this.width - 5, this.y + this.height / 2, 10);
        }
        BitmapFont.fontNote.drawString(g, this.label, this.x + this.width / 2, this.y + 4, 2);
    }
}
