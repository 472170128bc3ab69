package unnamed;

/**
 * Abstract base class for screens with up to three soft-key targets.
 */
public abstract class BaseScreen {
	static {
		new SyncList();
	}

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
		if (downTarget != null && (MainCanvas.keyDownFlags[5] || GameScreen.isTargetHit(downTarget)))
		{
			MainCanvas.keyDownFlags[5] = false;
			MainCanvas.tapFlag = false;
			GameScreen.hoverSlot = -1;
			MainCanvas.pointerPending = false;
			if (downTarget != null)
			{
				downTarget.fire();
			}
			GameScreen.hoverSlot = -1;
		}
		if (upTarget != null && (MainCanvas.keyDownFlags[12] || GameScreen.isTargetHit(upTarget)))
		{
			MainCanvas.keyDownFlags[12] = false;
			MainCanvas.tapFlag = false;
			GameScreen.hoverSlot = -1;
			MainCanvas.pointerPending = false;
			if (upTarget != null)
			{
				upTarget.fire();
			}
			GameScreen.hoverSlot = -1;
		}
		if (leftTarget != null && (MainCanvas.keyDownFlags[13] || GameScreen.isTargetHit(leftTarget)))
		{
			MainCanvas.keyDownFlags[13] = false;
			MainCanvas.tapFlag = false;
			MainCanvas.pointerPending = false;
			GameScreen.hoverSlot = -1;
			if (leftTarget != null)
			{
				leftTarget.fire();
			}
			GameScreen.hoverSlot = -1;
		}
		MainCanvas.clearButtons();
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


}
