package game2;

import javax.microedition.lcdui.Image;

/**
 * A soft key, dialog button or list row: a label and an action id handed to its listener when it is
 * activated. A MenuItem with no listener belongs to the play screen, which handles its id. An item with a
 * position (x, y) is a touch button that paints and hit-tests itself.
 */
public class MenuItem {
    public String label;
    public Callback listener;
    public int actionId;
    public Object payload;
    public int x;
    public int y;
    public int width;
    public int height;
    public Image icon;
    public String[] descriptionLines;

    public MenuItem(String label, Callback listener, int actionId, Object payload) {
        this.label = label;
        this.listener = listener;
        this.actionId = actionId;
        this.payload = payload;
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.buttonHeight;
    }

    public MenuItem(String label, Callback listener, int actionId, Object payload, int x, int y) {
        this(label, listener, actionId, payload);
        this.x = x;
        this.y = y;
    }

    public MenuItem(String label, int actionId, Object payload) {
        this(label, null, actionId, payload);
    }

    public MenuItem(String label, int actionId, int x, int y) {
        this(label, null, actionId, null, x, y);
    }

    public MenuItem(String label, int actionId) {
        this(label, null, actionId, null);
    }

    /** Hands the action to the listener, or to the play screen when the item has none. */
    public void activate() {
        if (this.listener != null) {
            this.listener.onAction(this.actionId, this.payload);
        } else if (World.getInstance() != null) {
            World.getInstance().onAction(this.actionId, this.payload);
        }
    }

    /** Whether the pointer is on this button. */
    public boolean isInside() {
        return GameScreen.isPointerInArea(this.x, this.y, this.width, this.height);
    }

    /** Activates the button when it is tapped; returns whether it was. */
    public boolean tryActivate() {
        if (GameScreen.pointerHeld && GameScreen.tapFlag && isInside()) {
            GameScreen.pointerHeld = false;
            GameScreen.tapFlag = false;
            activate();
            return true;
        }
        return false;
    }

    public void paint(ScaledGraphics g) {
        boolean pressed = GameScreen.pointerHeld && isInside();
        PanelDrawer.drawButton(g, pressed, this.x, this.y, this.width, this.x + this.width / 2
                - BitmapFont.fallbackFont.measureWidth(this.label) / 2, this.y + 6, this.label);
    }
}
