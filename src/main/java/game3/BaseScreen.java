/*
 * Base for screens with up to three command buttons. handleKey latches key slots in GameScreen's
 * arrays, and update fires a button whose slot is latched or which GameScreen2 reports pressed.
 * render draws the top bar and the button icons, and a null actor is skipped.
 */
package game3;

public abstract class BaseScreen {
	UiElement leftActor;
	UiElement centerActor;
	UiElement topActor;

	static {
		new ObjectList();
	}

	/**
	 * Two codes map to each slot, and each sets both the latch and the held flag. update() reads
	 * slots 5, 12 and 13, for the center, top and left actors.
	 */
	public void handleKey(int keyCode) {
		switch (keyCode) {
			case -39:
			case -2:
				GameScreen.keyPressLatch[8] = true;
				GameScreen.keyHeld[8] = true;
				break;
			case -38:
			case -1:
				GameScreen.keyPressLatch[2] = true;
				GameScreen.keyHeld[2] = true;
				break;
			case -22:
			case -7:
				GameScreen.keyPressLatch[13] = true;
				GameScreen.keyHeld[13] = true;
				break;
			case -21:
			case -6:
				GameScreen.keyPressLatch[12] = true;
				GameScreen.keyHeld[12] = true;
				break;
			case -5:
			case 10:
				GameScreen.keyPressLatch[5] = true;
				GameScreen.keyHeld[5] = true;
		}

	}

	public void update() {
		// Pointer and selection state are reset before fire(), and selection is reset again after
		// it, undoing any selection the handler makes. The three checks are separate ifs, so
		// several actors can fire in one update.
		if (this.centerActor != null && (GameScreen.keyPressLatch[5] || GameScreen2.isPressed(this.centerActor))) {
			GameScreen.keyPressLatch[5] = false;
			GameScreen.pointerHeld = false;
			GameScreen2.selectedButton = -1;
			GameScreen.pointerReleased = false;
			if (this.centerActor != null) {
				this.centerActor.fire();
			}

			GameScreen2.selectedButton = -1;
		}

		if (this.topActor != null && (GameScreen.keyPressLatch[12] || GameScreen2.isPressed(this.topActor))) {
			GameScreen.keyPressLatch[12] = false;
			GameScreen.pointerHeld = false;
			GameScreen2.selectedButton = -1;
			GameScreen.pointerReleased = false;
			if (this.topActor != null) {
				this.topActor.fire();
			}

			GameScreen2.selectedButton = -1;
		}

		if (this.leftActor != null && (GameScreen.keyPressLatch[13] || GameScreen2.isPressed(this.leftActor))) {
			GameScreen.keyPressLatch[13] = false;
			GameScreen.pointerHeld = false;
			GameScreen.pointerReleased = false;
			GameScreen2.selectedButton = -1;
			if (this.leftActor != null) {
				this.leftActor.fire();
			}

			GameScreen2.selectedButton = -1;
		}

		GameScreen.clearKeyStates();
		GameScreen.clearCommandStates();
	}

	public void render(ScaledGraphics graphics) {
		// Undoing the current translation, e.g. translate(-5, -10) for an offset of (5, 10), and
		// clipping to the full screen stops earlier drawing state from shifting or cutting the
		// bar.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		PanelRenderer.drawTopBar(graphics);
		PanelRenderer.drawSlotIcons(graphics, this.topActor, this.centerActor, this.leftActor);
	}
}
