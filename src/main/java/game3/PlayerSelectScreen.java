package game3;

/**
 * Character select screen with three saved slots; a slot is chosen by tapping or by keys, and
 * start sends the name over the network.
 */
public final class PlayerSelectScreen extends GameScreen2 implements
		EventListener {

	public String[] descriptions;
	private int boxY;
	/** Screen center plus 2, set in the constructor */
	private int centerPlus;
	private int boxX;
	/** Width of each player slot box */
	private int boxWidth;
	private int boxHeight;
	private int boxGap;
	/** Currently selected slot index (0-2), -1 if none */
	public int selectedIndex;
	/** Screen center minus 2, set in the constructor */
	private int centerMinus;
	/** Delay counter after a tap, before triggering game start */
	private int selectDelay;
	public String[] playerNames;
	// Avatar slot indices for each of the 3 saved characters
	public int[] hatIndices, torsoIndices, legIndices, shoeIndices;
	// Level of each saved character
	public int[] levels;
	// Fallback avatar index of each saved character
	public byte[] skinIndices;
	// True when all three character slots are empty
	public boolean allEmpty;
	private UiElement startButton;
	/** Name of the currently selected character, used when entering the game */
	public static String selectedName = "";

	public PlayerSelectScreen() {
		allEmpty = true;

		centerMinus = GameScreen.screenHeight / 2 - 2;
		centerPlus = GameScreen.screenHeight / 2 + 2;

		// Default box dimensions and layout
		boxWidth = 48;
		boxHeight = 85;
		if (GameScreen.screenWidth < 160) {
			boxWidth = 32;
		}
		boxGap = 7;
		// Centers three boxes and shifts left by five; e.g. width 176 and boxes of 48 give boxX
		// 11.
		boxX = (GameScreen.screenWidth - 3 * boxWidth >> 1) - 5;
		boxY = GameScreen.halfHeight - (boxHeight >> 1) + 10;

		// Widen layout on larger screens
		if (GameScreen.largeScreen && GameScreen.screenWidth > 200) {
			boxWidth = 74;
			boxGap = 25;
			boxHeight = 110;
			boxX = (GameScreen.screenWidth - 3 * boxWidth >> 1) - 20;
			boxY = GameScreen.halfHeight - (boxHeight >> 1);

			// Tighten spacing further on narrow tablets
			if (GameScreen.screenWidth < 320) {
				boxGap = 6;
				boxX = (GameScreen.screenWidth - 3 * boxWidth >> 1) - 6;
			}
		}

		// Configure action buttons
		leftButton = null;
		// Event 1000 starts the game and 1001 goes back; onEvent dispatches on these ids.
		startButton = new UiElement(StringConstants.startLabel, this, 1000, null);
		centerButton = new UiElement("", this, 1000, null);
		rightButton = new UiElement(StringConstants.backLabel, this, 1001, null);

		leftButton = startButton;
		// On tablets only Back shows as a button; slots are started by tapping.
		if (GameScreen.largeScreen) {
			centerButton = null;
			leftButton = null;
		}

		// Offset the Back button to the right side on large tablets
		if (GameScreen.largeScreen && GameScreen.screenWidth >= 320) {
			rightButton.posX = GameScreen.screenWidth / 2 + 88;
			rightButton.posY = GameScreen.screenHeight - 26;
		}
	}

	public final void onEvent(int eventId, Object source) {
		switch (eventId) {
		case 1000:
			startGame();
			break;
		case 1001:
			NetworkClient2.getInstance().reset();
			GameScreen.gameInstance.resumeInput();
			break;
		}
	}

	public final void show() {
		Settings.save();
		System.gc();

		super.show();

		// Check if all character slots are empty
		for (int i = 0; i < playerNames.length; i++) {
			if (playerNames[i] != null) {
				allEmpty = false;
				break;
			}
		}

		// Redirect to the main menu if no characters exist
		if (allEmpty) {
			// With no characters there is nothing to pick, so the main menu is shown instead.
			MainMenu.getInstance().show();
		}
	}

	private void startGame() {
		// Start pressed with no slot chosen (-1) does nothing.
		if (selectedIndex < 0) {
			return;
		}
		if (playerNames[selectedIndex] != null) {
			selectedName = playerNames[selectedIndex];
			NetworkClient.getInstance().sendTextB126(playerNames[selectedIndex]);

			GameScreen.showDialogMessage(StringConstants.waitingMessage);
			GameScreen.startRequested = true;
		} else {
			// Empty slot selected — return to the main menu
			MainMenu.getInstance().show();
		}
	}

	public final void onPause() {
		// Advance the shared tick counter, wrapping it back to 100
		if (++GameScreen.frameCounter > GameScreen.screenWidth * 3 + 100) {
			GameScreen.frameCounter = 100;
		}

		// Countdown after slot tap; starts game when delay expires
		if (selectDelay > 0) {
			selectDelay--;
			// A tap is confirmed only after five frames, and only if a slot is still selected.
			if (selectDelay == 0 && selectedIndex >= 0) {
				startGame();
			}
		}
	}

	private static PlayerSelectScreen instance;

	public static PlayerSelectScreen getInstance() {
		if (instance == null) {
			instance = new PlayerSelectScreen();
		}
		return instance;
	}

	public final void handleInput() {
		super.handleInput();

		// Cycle through slots 0-2 with keyboard navigation
		if (GameScreen.keyPressLatch[6]) {
			selectedIndex++;
			if (selectedIndex >= 3) {
				selectedIndex = 0;
			}
		}

		if (GameScreen.keyPressLatch[4]) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 2;
			}
		}

		// Touch drag over the slot row: highlight slot under pointer
		if (GameScreen.pointerHeld && GameScreen.pointerInRect(boxX, boxY, 3 * (boxWidth + boxGap), boxHeight)) {
			// Gaps belong to the slot on their left; clamping keeps the result within 0..2.
			int slot = (GameScreen.pointerX - boxX) / (boxWidth + boxGap);
			if (slot > 2) {
				slot = 2;
			}

			if (slot < 0) {
				slot = 0;
			}

			selectedIndex = slot;
		}

		// On release: if within slot row, confirm selection; otherwise deselect
		if (GameScreen.pointerReleased) {
			if (GameScreen.pointerInRect(boxX, boxY, 3 * (boxWidth + boxGap), boxHeight)) {
				// Releasing inside the row arms the start delay rather than starting at once.
				selectDelay = 5;
			} else {
				selectedIndex = -1;
			}
		}

		// Input is cleared every frame so a held key moves the selection only once.
		GameScreen.clearCommandStates();
		GameScreen.clearKeyStates();
	}

	public final void paint(final ScaledGraphics g) {
		GameScreen.drawBackground(g);

		// Draw each player slot box (highlighted if currently selected)
		for (int i = 0; i < 3; i++) {
			if (selectedIndex == i) {
				PanelRenderer.drawDarkPanel(boxX + i * (boxWidth + boxGap), boxY, boxWidth, boxHeight, g);
			} else {
				PanelRenderer.drawFilledPanel(boxX + i * (boxWidth + boxGap), boxY, boxWidth, boxHeight, g);
			}
			PanelRenderer.drawFrame(boxX + i * (boxWidth + boxGap), boxY, boxWidth, boxHeight, g);
		}

		// Draw the player character preview in each slot box
		for (int i = 0; i < 3; i++) {
			if (playerNames[i] == null)
				continue;

			// Use preview slot grids
			SlotGrid hatSlots = Game.slotGrids[hatIndices[i]];
			SlotGrid torsoSlots = Game.slotGrids[torsoIndices[i]];
			SlotGrid legsSlots = Game.slotGrids[legIndices[i]];
			SlotGrid shoeSlots = Game.slotGrids[shoeIndices[i]];

			// Fall back to the default grid if the hat frames are not ready
			if (hatSlots.tiles != null && hatSlots.tiles.length >= 8) {
				for (int j = 0; j < hatSlots.tiles.length; j++) {
					if (hatSlots.tiles[j] == null || !SpriteCache.isFrameReady(hatSlots.tiles[j].frame)) {
						Actor.resetAnimation();
						hatSlots = Actor.getSlotGrid(skinIndices[i]);
						break;
					}
				}
			} else {
				Actor.resetAnimation();
				hatSlots = Actor.getSlotGrid(skinIndices[i]);
			}

			int centeredX = boxX + i * (boxWidth + boxGap) + boxWidth / 2;
			int baseSlotY;

			if (!GameScreen.largeScreen) {
				// Avatar drawn from the lower middle of the box; each layer uses entry 0 of
				// frameOffsets as tile index, x and y offset.
				baseSlotY = boxY + boxHeight / 2 + 16;
				// Render avatar layers bottom-to-top: shoes, torso, legs, hat
				SpriteCache.drawFrame(g, shoeSlots.tiles[Actor.frameOffsets[0][3][0]].frame,
						centeredX + Actor.frameOffsets[0][3][1] + shoeSlots.tiles[Actor.frameOffsets[0][3][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][3][2] + shoeSlots.tiles[Actor.frameOffsets[0][3][0]].offsetY, 0, 0);

				SpriteCache.drawFrame(g, torsoSlots.tiles[Actor.frameOffsets[0][1][0]].frame,
						centeredX + Actor.frameOffsets[0][1][1] + torsoSlots.tiles[Actor.frameOffsets[0][1][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][1][2] + torsoSlots.tiles[Actor.frameOffsets[0][1][0]].offsetY, 0, 0);

				SpriteCache.drawFrame(g, legsSlots.tiles[Actor.frameOffsets[0][2][0]].frame,
						centeredX + Actor.frameOffsets[0][2][1] + legsSlots.tiles[Actor.frameOffsets[0][2][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][2][2] + legsSlots.tiles[Actor.frameOffsets[0][2][0]].offsetY, 0, 0);

				SpriteCache.drawFrame(g, hatSlots.tiles[Actor.frameOffsets[0][0][0]].frame,
						centeredX + Actor.frameOffsets[0][0][1] + hatSlots.tiles[Actor.frameOffsets[0][0][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][0][2] + hatSlots.tiles[Actor.frameOffsets[0][0][0]].offsetY, 0, 0);

				// Show name, level and description above the boxes for the selected slot
				if (selectedIndex == i) {
					BitmapFont.fontNegSpacing.drawString(g, StringConstants.statLabels[0] + ": " + playerNames[i], GameScreen.halfWidth,
							boxY - 45, 2);
					BitmapFont.fontBase.drawStringWithShadow(g, StringConstants.statLabels[1] + ": " + levels[i], GameScreen.halfWidth,
							boxY - 28, 2, BitmapFont.fontBold);
					BitmapFont.fontBase.drawStringWithShadow(g, descriptions[i], GameScreen.halfWidth, boxY - 16, 2,
							BitmapFont.fontBold);
				}
			} else {
				baseSlotY = boxY + boxHeight / 2 - 5;

				// Draw the avatar layers
				SpriteCache.drawFrame(g, shoeSlots.tiles[Actor.frameOffsets[0][3][0]].frame,
						centeredX + Actor.frameOffsets[0][3][1] + shoeSlots.tiles[Actor.frameOffsets[0][3][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][3][2] + shoeSlots.tiles[Actor.frameOffsets[0][3][0]].offsetY, 0, 0);

				SpriteCache.drawFrame(g, torsoSlots.tiles[Actor.frameOffsets[0][1][0]].frame,
						centeredX + Actor.frameOffsets[0][1][1] + torsoSlots.tiles[Actor.frameOffsets[0][1][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][1][2] + torsoSlots.tiles[Actor.frameOffsets[0][1][0]].offsetY, 0, 0);

				SpriteCache.drawFrame(g, legsSlots.tiles[Actor.frameOffsets[0][2][0]].frame,
						centeredX + Actor.frameOffsets[0][2][1] + legsSlots.tiles[Actor.frameOffsets[0][2][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][2][2] + legsSlots.tiles[Actor.frameOffsets[0][2][0]].offsetY, 0, 0);

				SpriteCache.drawFrame(g, hatSlots.tiles[Actor.frameOffsets[0][0][0]].frame,
						centeredX + Actor.frameOffsets[0][0][1] + hatSlots.tiles[Actor.frameOffsets[0][0][0]].offsetX,
						baseSlotY - Actor.frameOffsets[0][0][2] + hatSlots.tiles[Actor.frameOffsets[0][0][0]].offsetY, 0, 0);

				// Draw player name, level, and description below the avatar in the tablet layout
				BitmapFont.fontNegSpacing.drawString(g, playerNames[i], centeredX, boxY + boxHeight / 2 + 5, 2);
				BitmapFont.fontBase.drawString(g, StringConstants.statLabels[1] + ": " + levels[i], centeredX, boxY + boxHeight / 2 + 22,
						2);

				if (GameScreen.screenWidth > 200) {
					BitmapFont.fontBase.drawString(g, descriptions[i], centeredX, boxY + boxHeight / 2 + 34, 2);
				}
			}
		}

		super.paint(g);
	}

	static {
		new ObjectList();
	}
}
