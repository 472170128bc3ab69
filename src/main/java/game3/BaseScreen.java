package game3;

public abstract class BaseScreen {
	UiElement leftActor;
	UiElement centerActor;
	UiElement topActor;

	static {
		new ObjectList();
	}

	public void handleKey(int keyCode) {
		switch (keyCode) {
			case -39:
			case -2:
				Game.pressedKeys[8] = true;
				Game.heldKeys[8] = true;
				break;
			case -38:
			case -1:
				Game.pressedKeys[2] = true;
				Game.heldKeys[2] = true;
				break;
			case -22:
			case -7:
				Game.pressedKeys[13] = true;
				Game.heldKeys[13] = true;
				break;
			case -21:
			case -6:
				Game.pressedKeys[12] = true;
				Game.heldKeys[12] = true;
				break;
			case -5:
			case 10:
				Game.pressedKeys[5] = true;
				Game.heldKeys[5] = true;
		}

	}

	public void update() {
		if (this.centerActor != null && (Game.heldKeys[5] || GameScreen2.isPressed(this.centerActor))) {
			Game.heldKeys[5] = false;
			Game.buttonHeld = false;
			GameScreen2.selectedButton = -1;
			Game.pointerReleased = false;
			if (this.centerActor != null) {
				this.centerActor.fire();
			}

			GameScreen2.selectedButton = -1;
		}

		if (this.topActor != null && (Game.heldKeys[12] || GameScreen2.isPressed(this.topActor))) {
			Game.heldKeys[12] = false;
			Game.buttonHeld = false;
			GameScreen2.selectedButton = -1;
			Game.pointerReleased = false;
			if (this.topActor != null) {
				this.topActor.fire();
			}

			GameScreen2.selectedButton = -1;
		}

		if (this.leftActor != null && (Game.heldKeys[13] || GameScreen2.isPressed(this.leftActor))) {
			Game.heldKeys[13] = false;
			Game.buttonHeld = false;
			Game.pointerReleased = false;
			GameScreen2.selectedButton = -1;
			if (this.leftActor != null) {
				this.leftActor.fire();
			}

			GameScreen2.selectedButton = -1;
		}

		Game.clearKeyStates();
		Game.clearCommandStates();
	}

	public void render(ScaledGraphics graphics) {
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		PanelRenderer.drawTopBar(graphics);
		PanelRenderer.drawSlotIcons(graphics, this.topActor, this.centerActor, this.leftActor);
	}
}
