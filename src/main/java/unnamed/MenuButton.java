package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A button or command: its label, the listener its action goes to (the bot menus' CommandRouter when it has
 * none), the action id and data, and where it sits when it is drawn by itself.
 */
public final class MenuButton {
	public String label;
	public Listener listener;
	public int actionId;
	public Object data;
	public int x;
	public int y;
	public int width;
	public int height;
	// the label wrapped into lines when it is wider than its slot
	public String[] options;
	public Image icon;
	private boolean pressed;

	static {
		new SyncList();
	}

	public MenuButton(String label, Listener listener, int actionId, Object data) {
		this.label = label;
		this.listener = listener;
		this.actionId = actionId;
		this.data = data;
		this.width = 70;
		this.height = BaseScreen.buttonHeight;
	}

	public MenuButton(String label, Listener listener, int actionId, Object data, int x, int y) {
		this(label, listener, actionId, data);
		this.x = x;
		this.y = y;
	}

	public MenuButton(String label, int actionId, Object data) {
		this(label, null, actionId, data);
	}

	public MenuButton(String label, int actionId) {
		this(label, null, actionId, null);
	}

	public MenuButton(String label, int actionId, int x, int y) {
		this(label, null, actionId, null, x, y);
	}

	public final void fire() {
		if (this.actionId > 0) {
			if (this.listener != null) {
				this.listener.onEvent(this.actionId, this.data);
			} else {
				CommandRouter.getInstance().handleCommand(this.actionId, this.data);
			}
		}
	}

	// fires the button when a touch is released on it
	public final void handleClick() {
		this.pressed = false;
		if (this.x > 0 && this.y > 0 && MainCanvas.isPointerInRect(this.x, this.y, this.width, this.height)) {
			if (MainCanvas.pointerActive) {
				this.pressed = true;
			}
			if (MainCanvas.pointerPending) {
				MainCanvas.pointerPending = false;
				fire();
			}
		}
	}

	public final void draw(Graphics2 g) {
		if (this.icon != null) {
			g.drawImageAt(this.icon, this.x + Graphics2.imageWidth(this.icon) / 2, this.y + Graphics2.imageHeight(this.icon) / 2, 3);
		} else {
			Panels.drawTextBar(g, this.pressed, this.x, this.y, this.width, this.x + this.width / 2 - Fonts.fontBanner.measureWidth(this.label) / 2, this.y + 6, this.label);
		}
	}
}
