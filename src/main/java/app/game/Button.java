package app.game;

import javax.microedition.lcdui.Image;

/** A soft key or a menu entry: a text, an action id and its data, handed to a listener when it fires. */
public final class Button {
    public String text;
    public Listener listener;
    public int actionId;
    public Object data;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public Image image;
    public String[] lines;

    static {
        new SyncVector();
    }

    public Button(String text, int actionId) {
        this.text = text;
        this.actionId = actionId;
        this.width = BaseScreen.buttonWidth;
        this.height = BaseScreen.barHeight;
    }

    public Button(String text, int actionId, Object data) {
        this(text, actionId);
        this.data = data;
    }

    public Button(String text, int actionId, int posX, int posY) {
        this(text, actionId);
        this.posX = posX;
        this.posY = posY;
    }

    public Button(String text, Listener listener, int actionId, Object data) {
        this(text, actionId);
        this.listener = listener;
        this.data = data;
    }

    public Button(String text, Listener listener, int actionId, Object data, int posX, int posY) {
        this(text, listener, actionId, data);
        this.posX = posX;
        this.posY = posY;
    }

    /** Hands the action to the listener, or to the in-game screen when the button has none. */
    public final void dispatchAction() {
        if (this.actionId > 0) {
            if (this.listener != null) {
                this.listener.onEvent(this.actionId, this.data);
            } else {
                Game.getInstance().onEvent(this.actionId, this.data);
            }
        }
    }

    /** True when the pointer has just been released on this button. */
    public final boolean checkHover() {
        if (GameScreen.pointerReleased && GameScreen.isTouchInside(this.posX, this.posY, this.width, this.height)) {
            return true;
        }
        return false;
    }

    /** Fires the button when it is placed on screen and the pointer was released on it. */
    public final void tryActivate() {
        if (this.posX > 0 && this.posY > 0 && this.checkHover()) {
            GameScreen.pointerReleased = false;
            this.dispatchAction();
        }
    }

    public final void paint(ScaledGraphics g) {
        if (this.image != null) {
            g.drawImage(this.image, this.posX, this.posY, 0);
        } else {
            Image icon = GameScreen.isTouchInside(this.posX, this.posY, this.width, this.height) ? Game.highlightIcon : Game.plainIcon;
            if (icon != null) {
                g.drawImage(icon, this.posX, this.posY, 0);
            }
        }
        BitmapFont.fontP.drawText(g, this.text, this.posX + this.width / 2, this.posY + 4, 2);
    }
}
