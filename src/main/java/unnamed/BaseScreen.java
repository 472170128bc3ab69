package unnamed;

/**
 * Abstract base class for screens with up to three soft-key targets.
 */
public abstract class BaseScreen {
	static {
		new SyncList();
	}

	// touch slot under the pointer (0 left, 1 centre, 2 right, -1 none) and the pressed one
	public static int hoverSlot = -1;
	public static int pressedIndex = -1;
	public static int buttonHeight = 27;
	public static int lineHeight = 16;
	public static int buttonWidth = 70;
	public static int titleBarHeight = 20;
	// frames 0..59, advanced once a frame by the loop
	public static int cycleCounter;
	private static String buttonImagePath = "";
	private static String buttonHighlightPath = "";
	private static String buttonStripPath = "";

	MenuButton leftTarget;

	MenuButton downTarget;
	MenuButton upTarget;


	public void handleKey(int keyCode) {
		// Map device key codes to action slots
		switch (keyCode) {
			case -1: case -38: {
				MainCanvas.keyPressedFlags[2] = true;
				MainCanvas.keyDownFlags[2] = true;
			} break;
			case -7: case -22: {
				MainCanvas.keyPressedFlags[13] = true;
				MainCanvas.keyDownFlags[13] = true;
			} break;
			case -2: case -39: {
				MainCanvas.keyPressedFlags[8] = true;
				MainCanvas.keyDownFlags[8] = true;
			} break;
			case -5: case 10: {
				MainCanvas.keyPressedFlags[5] = true;
				MainCanvas.keyDownFlags[5] = true;
			} break;
			case -6: case -21: {
				MainCanvas.keyPressedFlags[12] = true;
				MainCanvas.keyDownFlags[12] = true;
			} break;
			default: {
			} break;
		}
	}

	public BaseScreen() {
	}

	public void processActions()
	{
		if (downTarget != null && (MainCanvas.keyDownFlags[5] || BaseScreen.isTargetHit(downTarget)))
		{
			MainCanvas.keyDownFlags[5] = false;
			MainCanvas.tapFlag = false;
			BaseScreen.hoverSlot = -1;
			MainCanvas.pointerPending = false;
			if (downTarget != null)
			{
				downTarget.fire();
			}
			BaseScreen.hoverSlot = -1;
		}
		if (upTarget != null && (MainCanvas.keyDownFlags[12] || BaseScreen.isTargetHit(upTarget)))
		{
			MainCanvas.keyDownFlags[12] = false;
			MainCanvas.tapFlag = false;
			BaseScreen.hoverSlot = -1;
			MainCanvas.pointerPending = false;
			if (upTarget != null)
			{
				upTarget.fire();
			}
			BaseScreen.hoverSlot = -1;
		}
		if (leftTarget != null && (MainCanvas.keyDownFlags[13] || BaseScreen.isTargetHit(leftTarget)))
		{
			MainCanvas.keyDownFlags[13] = false;
			MainCanvas.tapFlag = false;
			MainCanvas.pointerPending = false;
			BaseScreen.hoverSlot = -1;
			if (leftTarget != null)
			{
				leftTarget.fire();
			}
			BaseScreen.hoverSlot = -1;
		}
		MainCanvas.clearKeyStates();
		MainCanvas.clearKeys();
	}

	/**
	 * Renders the screen content to the provided graphics context.
	 *
	 * @param g The graphics context to render on
	 */
	public void render(Graphics2 g) {
		g.translateOrigin(-g.getOffsetX(), -g.getOffsetY());
		g.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Panels.drawTitleBar(g);
		Panels.drawSoftKeys(g, upTarget, downTarget, leftTarget);
	}

	// the soft-key button images shared by every screen
	public static void loadImages() {
		World.buttonNormal = MainCanvas.loadImage(buttonImagePath);
		World.buttonHighlight = MainCanvas.loadImage(buttonHighlightPath);
		World.buttonStrip = MainCanvas.loadImage(buttonStripPath);
	}

	// true when a released touch lies on the button: its own rectangle, or else its soft-key slot
	public static boolean isTargetHit(MenuButton button) {
		if (button == null || !MainCanvas.pointerPending) {
			return false;
		}
		if (button.x > 0 && button.y > 0) {
			return MainCanvas.isPointerInRect(button.x, button.y, button.width, button.height);
		}
		BaseScreen owner = MainCanvas.activeDialog != null ? MainCanvas.activeDialog : MainCanvas.currentScreen;
		if (owner == null) {
			return false;
		}
		int top = MainCanvas.screenHeight - buttonHeight;
		int slotX;
		if (button == owner.upTarget) {
			slotX = 1;
		} else if (button == owner.downTarget) {
			slotX = MainCanvas.centerX - buttonWidth / 2;
		} else if (button == owner.leftTarget) {
			slotX = MainCanvas.screenWidth - buttonWidth - 1;
		} else {
			return false;
		}
		return MainCanvas.isPointerInRect(slotX, top, buttonWidth, buttonHeight);
	}

	// the screen becomes the current one
	public void onEnter() {
		if (MainCanvas.currentScreen != null && MainCanvas.currentScreen != this) {
			MainCanvas.currentScreen.onExit();
		}
		MainCanvas.currentScreen = this;
		MainCanvas.clearKeyStates();
		MainCanvas.clearKeys();
	}

	// the screen stops being the current one
	public void onExit() {
		hoverSlot = -1;
		pressedIndex = -1;
	}

	// once a frame, after the input of the frame
	public void onPause() {
		if (MainCanvas.activeDialog == null && MainCanvas.pointerActive) {
			hoverSlot = -1;
			int top = MainCanvas.screenHeight - buttonHeight;
			if (upTarget != null && MainCanvas.isPointerInRect(1, top, buttonWidth, buttonHeight)) {
				hoverSlot = 0;
			} else if (downTarget != null && MainCanvas.isPointerInRect(MainCanvas.centerX - buttonWidth / 2, top, buttonWidth, buttonHeight)) {
				hoverSlot = 1;
			} else if (leftTarget != null && MainCanvas.isPointerInRect(MainCanvas.screenWidth - buttonWidth - 1, top, buttonWidth, buttonHeight)) {
				hoverSlot = 2;
			}
		}
	}
}
