/*
 * Runs a setup screen that draws a framed panel holding a three-part character preview, a text
 * field and two option rows, and sends the chosen values out through PacketSender. Almost all
 * state is static and shared: the constructor lays out the panel and widgets, show() picks
 * starting indices, handleInput() and onEvent() change focusRow, levelIndex and subIndex, and
 * paint() reads them back. levelIndex selects the row of firstIconGrid and the entry of
 * secondIconIds and thirdIconIds, and subIndex selects the column of firstIconGrid, so both must
 * stay inside those tables. getInstance() builds the single instance lazily.
 */
package app.game2;

public final class LevelSelectScreen extends PlayScreen implements Listener {
	private int pendingFocus = 0;
	/**
	 * Slot set index for the third preview layer, one entry per levelIndex.
	 */
	private static int[] thirdIconIds;

	static {
		initStrings();
		// the head table [gender][head] is not in this build: head k is part k, four heads as show() picks them
		firstIconGrid = new int[][]{{0, 1, 2, 3}, {0, 1, 2, 3}};
		// One entry per levelIndex, matching the two rows of firstIconGrid.
		secondIconIds = new int[]{9, 0};
		thirdIconIds = new int[]{10, 1};
		new ObjectList();
	}

	private static int subIndex;
	/**
	 * Focused row: 0 is the text field, 1 the level row, 2 the sub-level row; it wraps within
	 * StringTable.rows.
	 */
	private static int focusRow;
	private static TextInputField backButton;
	private static String errorMessage;

	private static LevelSelectScreen instance;
	private UiWidget secondSelector;
	private UiWidget firstSelector;

	private static int levelIndex;
	private static int[] secondIconIds;

	private static int[][] firstIconGrid;

	// the character panel rectangle
	private static int panelX, panelY, panelWidth, panelHeight;

	public LevelSelectScreen() {
		// For example, a 240x320 screen gives panelX = (240-170)/2 = 35 and panelY = (320-220)/2 =
		// 50.
		if (GameCanvas.screenWidth == 128) {
			panelWidth = 128; panelHeight = 120;
			panelX = (GameCanvas.screenWidth - 128) / 2;
			panelY = 0;
		} else {
			panelWidth = 170; panelHeight = 190;
			panelX = (GameCanvas.screenWidth - 170) / 2;
			panelY = (GameCanvas.screenHeight - 220) / 2;
		}

		levelIndex = 1;
		backButton = new TextInputField();
		backButton.label = StringTable.titleText;
		backButton.width = 100;
		backButton.left = panelX + 45;
		// This overrides the left set just above; with panelX 35 it gives 35 + 85 - 50 = 70.
		backButton.left = panelX + panelWidth / 2 - backButton.width / 2;
		backButton.top = panelY + 62;
		if (GameCanvas.screenWidth == 128) {
			// left was computed with width 100, so on a 128 screen it is 14 until paint()
			// recomputes it with width 60, giving 64 - 30 = 34.
			backButton.width = 60;
		}

		backButton.height = 26;
		backButton.focused = true;
		backButton.setInputMode(0);
		levelIndex = 1;
		subIndex = 0;
		// The ids 8000 to 8003 are the event types that onEvent() dispatches on.
		this.centerButton = new UiWidget(StringTable.centerLabel, this, 8000, (byte[]) null);
		this.leftButton = new UiWidget(StringTable.leftLabel, this, 8001, (byte[]) null);
		this.firstSelector = new UiWidget("", this, 8002, (byte[]) null, panelX + panelWidth / 2 - PlayScreen.softkeyWidth / 2, panelY + 70 + 30);
		this.secondSelector = new UiWidget("", this, 8003, (byte[]) null, panelX + panelWidth / 2 - PlayScreen.softkeyWidth / 2, panelY + 70 + 70);
		this.rightButton = backButton.ticker;
	}

	private static void initStrings() {
		errorMessage = decodeText(new byte[]{});
	}

	@Override
	public final void onUpdate() {
		// The shared background offset advances one step per update; on a 240-wide screen it goes
		// back to 100 once it passes 820.
		if (++Session.backgroundScroll > GameCanvas.screenWidth * 3 + 100) {
			Session.backgroundScroll = 100;
		}

		// On wide touch screens the three soft buttons are re-placed each update, 26 pixels above
		// the bottom edge.
		if (GameCanvas.touchEnabled && GameCanvas.screenWidth >= 320) {
			if (this.leftButton != null) {
				this.leftButton.left = GameCanvas.screenWidth / 2 - 160;
				this.leftButton.top = GameCanvas.screenHeight - 26;
			}

			if (this.centerButton != null) {
				this.centerButton.left = GameCanvas.screenWidth / 2 - 35;
				this.centerButton.top = GameCanvas.screenHeight - 26;
			}

			if (this.rightButton != null) {
				this.rightButton.left = GameCanvas.screenWidth / 2 + 88;
				this.rightButton.top = GameCanvas.screenHeight - 26;
			}
		}

		// Both selectors are serviced on every update, whatever the input mode.
		if (this.secondSelector != null) {
			this.secondSelector.releaseAndFire();
		}

		if (this.firstSelector != null) {
			this.firstSelector.releaseAndFire();
		}

	}

	// Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
	private static String decodeText(byte[] data) {
		// The last two bytes are the stored checksum, so only the first length bytes are decoded.
		int length = data.length - 2;
		byte[] key = new byte[]{};
		if (key.length == 0) return "";
		byte[] decoded = new byte[length];

		int i;
		for (i = 0; i < length; ++i) {
			// Each byte is unscrambled with a position term i*13 and two key bytes picked by
			// (i*7+3)&15 and i&15, then masked back to eight bits.
			decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
		}

		// checksum over the decoded bytes
		i = 0;

		for (int j = 0; j < length; ++j) {
			// The checksum is a base-31 rolling hash kept to 16 bits, compared against the
			// big-endian value in the last two bytes.
			i = i * 31 + (decoded[j] & 255) & '\uffff';
		}

		if (i != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
			return "";
		} else {
			try {
				return new String(decoded, 0, length, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
	}

	@Override
	public final void paint(ScaledGraphics graphics) {
		try {
			GameCanvas.drawBackground(graphics);
			UiPainter.drawPanel(panelX, panelY, panelWidth, panelHeight, graphics);
			int rowSpacing = 40;
			if (GameCanvas.screenWidth == 128) {
				rowSpacing = 20;
			}

			// Indices come straight from the shared state, so an out-of-range levelIndex or
			// subIndex ends up in the catch block below.
			int firstIconId = firstIconGrid[levelIndex][subIndex];
			int secondIconId = secondIconIds[levelIndex];
			int thirdIconId = LevelSelectScreen.thirdIconIds[levelIndex];
			SlotSet firstSet = Session.slotSets[firstIconId];
			SlotSet secondSet = Session.slotSets[secondIconId];
			SlotSet thirdSet = Session.slotSets[thirdIconId];
			int centerX = GameCanvas.screenWidth / 2;
			int baseY = panelY + 50;
			// For each layer, layoutTable[0][k] gives the slot index, an x offset that is added
			// and a y offset that is subtracted; the slot's count is the frame and its level and
			// type are further offsets. The first set is drawn last so that it lies on top.
			SpriteCache.drawFrame(graphics, secondSet.slots[Player.layoutTable[0][1][0]].count, centerX + Player.layoutTable[0][1][1] + secondSet.slots[Player.layoutTable[0][1][0]].level, baseY - Player.layoutTable[0][1][2] + secondSet.slots[Player.layoutTable[0][1][0]].type, 0, 0);
			SpriteCache.drawFrame(graphics, thirdSet.slots[Player.layoutTable[0][2][0]].count, centerX + Player.layoutTable[0][2][1] + thirdSet.slots[Player.layoutTable[0][2][0]].level, baseY - Player.layoutTable[0][2][2] + thirdSet.slots[Player.layoutTable[0][2][0]].type, 0, 0);
			SpriteCache.drawFrame(graphics, firstSet.slots[Player.layoutTable[0][0][0]].count, centerX + Player.layoutTable[0][0][1] + firstSet.slots[Player.layoutTable[0][0][0]].level, baseY - Player.layoutTable[0][0][2] + firstSet.slots[Player.layoutTable[0][0][0]].type, 0, 0);
			if (!GameCanvas.touchEnabled) {
				for (int row = 0; row < StringTable.rows.length; ++row) {
					if (LevelSelectScreen.focusRow == row) {
						// Rows below the first have their arrows raised by 5 pixels.
						int yAdjust = row > 0 ? -5 : 0;
						// The arrows shift by one pixel on frames where frameCounter % 7 is 4, 5
						// or 6, which makes them wobble.
						SpriteCache.drawFrame(graphics, 989, panelX + 10 + (GameCanvas.frameCounter % 7 > 3 ? 1 : 0), panelY + 76 + row * rowSpacing + yAdjust, 2, Colors.selectionColor);
						SpriteCache.drawFrame(graphics, 989, panelX + panelWidth - 15 - (GameCanvas.frameCounter % 7 > 3 ? 1 : 0), panelY + 76 + row * rowSpacing + yAdjust, 0, Colors.selectionColor);
					}
				}
			}

			if (GameCanvas.touchEnabled) {
				this.firstSelector.caption = StringTable.levelNames[levelIndex];
				this.firstSelector.paint(graphics);
				this.secondSelector.caption = StringTable.subLevelNames[levelIndex][subIndex];
				this.secondSelector.paint(graphics);
			} else {
				// Without touch, the selectors are drawn as plain frames; the focused one is
				// filled with titleColor and framed again so the border shows over the fill.
				UiPainter.drawFrame(this.firstSelector.left, this.firstSelector.top, this.firstSelector.width, this.firstSelector.height, graphics);
				if (LevelSelectScreen.focusRow == 1) {
					graphics.setColor(UiPainter.titleColor);
					graphics.fillRect(this.firstSelector.left, this.firstSelector.top, this.firstSelector.width, this.firstSelector.height);
					UiPainter.drawFrame(this.firstSelector.left, this.firstSelector.top, this.firstSelector.width, this.firstSelector.height, graphics);
				}

				UiPainter.drawFrame(this.secondSelector.left, this.secondSelector.top, this.secondSelector.width, this.secondSelector.height, graphics);
				if (LevelSelectScreen.focusRow == 2) {
					graphics.setColor(UiPainter.titleColor);
					graphics.fillRect(this.secondSelector.left, this.secondSelector.top, this.secondSelector.width, this.secondSelector.height);
					UiPainter.drawFrame(this.secondSelector.left, this.secondSelector.top, this.secondSelector.width, this.secondSelector.height, graphics);
				}

				BitmapFont.menuFont.drawText(graphics, StringTable.levelNames[levelIndex], panelX + 85, panelY + 66 + rowSpacing, 2);
				BitmapFont.menuFont.drawText(graphics, StringTable.subLevelNames[levelIndex][subIndex], panelX + 85, panelY + 66 + (rowSpacing << 1), 2);
			}

			// Placement is redone each frame so that the text field is centred on its current
			// width.
			backButton.left = panelX + panelWidth / 2 - backButton.width / 2;
			backButton.top = panelY + 62;
			backButton.title = StringTable.titleText;
			backButton.paint(graphics);
			super.paint(graphics);
			graphics.setColor(0);
		} catch (Exception e) {
			// Any drawing failure is logged and the frame is left partly drawn instead of stopping
			// the canvas.
			System.out.println(errorMessage);
			e.printStackTrace();
		}
	}

	@Override
	public final void handleInput() {
		if (GameCanvas.keyPressFlags[2]) {
			// Flags 2 and 8 step focus backward and forward, wrapping at both ends.
			if (--focusRow < 0) {
				focusRow = StringTable.rows.length - 1;
			}

		}

		if (GameCanvas.keyPressFlags[8]) {
			++focusRow;
			if (focusRow >= StringTable.rows.length) {
				focusRow = 0;
			}
		}

		if (focusRow == 0) {
			// Only the text field row shows its ticker as the right soft button and runs its tick;
			// the level row removes the button, and the sub-level row leaves it as it was.
			this.rightButton = backButton.ticker;
			backButton.tick();
		}

		if (focusRow == 1) {
			if (GameCanvas.keyPressFlags[4]) {
				--levelIndex;
				if (levelIndex < 0) {
					levelIndex = StringTable.levelNames.length - 1;
				}
			}

			if (GameCanvas.keyPressFlags[6]) {
				++levelIndex;
				if (levelIndex > StringTable.levelNames.length - 1) {
					levelIndex = 0;
				}
			}

			this.rightButton = null;
		}

		if (focusRow == 2) {
			if (GameCanvas.keyPressFlags[4]) {
				--subIndex;
				if (subIndex < 0) {
					// The wrap bound uses the length of subLevelNames[0] for every level.
					subIndex = StringTable.subLevelNames[0].length - 1;
				}
			}

			if (GameCanvas.keyPressFlags[6]) {
				++subIndex;
				if (subIndex > StringTable.subLevelNames[0].length - 1) {
					subIndex = 0;
				}
			}
		}

		// A pointer release on the strip at the text field's height moves focus back to row 0.
		if (GameCanvas.pointerReleasedFlag && GameCanvas.isPointerInBounds(panelX + 5, panelY + 65, panelWidth - 5, PlayScreen.lineHeight)) {
			focusRow = 0;
		}

		super.handleInput();
		// Flags are cleared after handling, so each press acts only once.
		GameCanvas.clearPressed();
		GameCanvas.clearKeys();
	}

	@Override
	public final void onEvent(int eventType, Object source) {
		switch (eventType) {
			case 8000:
				// Sends the typed text together with levelIndex and the icon id chosen from the
				// grid.
				PacketSender.getInstance().sendTextTwoBytes(backButton.getText(), levelIndex, firstIconGrid[levelIndex][subIndex]);
				break;
			case 8001:
				// Goes to the network handler when the slot menu reports that every slot is empty,
				// and otherwise to the slot menu.
				if (SlotMenuScreen.getInstance().allEmpty) {
					GameCanvas.networkHandler.show();
				} else {
					SlotMenuScreen.getInstance().show();
				}
				break;
			case 8002:
				pendingFocus = 1;
				focusRow = 1;
				// Right after both are assigned the test holds, so a tap on the level selector
				// always steps it back one place, with wrap.
				if (pendingFocus == focusRow) {
					--levelIndex;
					if (levelIndex < 0) {
						levelIndex = StringTable.levelNames.length - 1;
					}
				}
				break;
			case 8003:
				pendingFocus = 2;
				focusRow = 2;
				if (pendingFocus == focusRow) {
					++subIndex;
					if (subIndex > StringTable.subLevelNames[0].length - 1) {
						subIndex = 0;
					}
				}
				break;
		}

	}

	@Override
	public final void show() {
		// Starting choices come from the frame counter and fit the 2x4 grid; for example,
		// frameCounter 7 gives level 1 and sub-level 3.
		levelIndex = GameCanvas.frameCounter % 2;
		subIndex = GameCanvas.frameCounter % 4;
		super.show();
	}

	@Override
	public final void handleKey(int keyCode) {
		// All key codes go to the text field, whichever row has focus.
		backButton.handleKey(keyCode);
	}

	public static LevelSelectScreen getInstance() {
		if (instance == null) {
			// The constructor resets the shared static layout and indices, so it runs only on the
			// first call.
			instance = new LevelSelectScreen();
		}

		return instance;
	}
}
