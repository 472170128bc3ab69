/*
 * Three-slot save picker that shows a character preview and text for each filled slot, lets the
 * player choose by keys or pointer, then loads or goes back. The constructor derives slot layout
 * and buttons from GameScreen's size and pointer support. update moves the selection and, on a
 * pointer release inside the slots, arms a five-frame delay that tick counts down before calling
 * loadSelected; the load button calls it directly. A filled slot sends its name through
 * PacketSender, shows a loading dialog and pauses GameScreen; an empty slot, or no filled slot at
 * open, opens SelectScreen.
 */
package app.game;

public final class SlotMenuScreen extends BaseScreen implements Listener {
	/**
	 * Per-slot indexes into Game.frameBanks for the four drawn body parts, matched to saveNames by
	 * slot number.
	 */
	public int[] headIndex;
	public int[] bodyIndex;
	public int[] legIndex;
	public int[] footIndex;
	public String details[];
	public String saveNames[];
	/**
	 * Per-slot byte passed to Player.baseFrames when the head frames cannot be drawn.
	 */
	public byte saveData[];
	public int counts[];
	private int screenMidY;
	private int midLeft;
	/**
	 * Chosen slot 0..2, or -1 after a pointer release outside the slots.
	 */
	public int selectedSlot2;
	private int slotHeight;
	private int slotWidth;
	private int slotGap;
	private Button loadButton;
	/**
	 * Frames left before a pointer-release load fires; set to 5 by update, counted down by tick.
	 */
	private int delayFrames;
	/**
	 * Starts true and is cleared only by open once a filled slot is found.
	 */
	public boolean empty;
	/**
	 * Name of the slot last sent for loading; the static block sets it to the empty string.
	 */
	public static String selectedName;
	private int slotX;
	private int slotY;
	private static SlotMenuScreen instance;

	public SlotMenuScreen() {
		this.empty = true;
		this.midLeft = GameScreen.screenHeight / 2 - 2;
		this.screenMidY = GameScreen.screenHeight / 2 + 2;
		this.slotWidth = 48;
		this.slotHeight = 85;
		if (GameScreen.screenWidth < 160) {
			this.slotWidth -= 16;
		}
		this.slotGap = 7;
		// Minus binds before >>, so this halves the leftover width, gaps not included: a 176-wide
		// screen gives (176 - 144 >> 1) - 5 = 11.
		this.slotX = (GameScreen.screenWidth - 3 * this.slotWidth >> 1) - 5;
		this.slotY = GameScreen.centerY - (this.slotHeight >> 1) + 10;
		// On a 240-wide pointer screen slots become 74 by 110, the gap drops to 6 because the
		// width is under 320, and slotX is (240 - 222 >> 1) - 6 = 3.
		if (GameScreen.hasPointer && GameScreen.screenWidth > 200) {
			this.slotWidth += 26;
			this.slotGap += 18;
			this.slotHeight += 25;
			this.slotX = (GameScreen.screenWidth - 3 * this.slotWidth >> 1) - 20;
			this.slotY = GameScreen.centerY - (this.slotHeight >> 1);
			if (GameScreen.screenWidth < 320) {
				this.slotGap = 6;
				this.slotX = (GameScreen.screenWidth - 3 * this.slotWidth >> 1) - 6;
			}
		}
		this.leftButton = null;
		this.loadButton = new Button(StringConstants.loadLabel, this, 1000, null);
		// The empty-label centre button sends the same load event as the load button.
		this.centerButton = new Button("", this, 1000, null);
		this.rightButton = new Button(StringConstants.backLabel, this, 1001, null);
		this.leftButton = this.loadButton;
		// Pointer devices keep only the back button; a slot is loaded by tapping it.
		if (GameScreen.hasPointer) {
			this.centerButton = null;
			this.leftButton = null;
		}
		if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
			this.rightButton.posX = GameScreen.screenWidth / 2 + 88;
			this.rightButton.posY = GameScreen.screenHeight - 26;
		}
	}

	@Override
	public final void onEvent(int eventId, Object data) {
		switch (eventId) {
		case 1000: {
			this.loadSelected();
			break;
		}
		case 1001: {
			NetworkManager.getInstance().shutdownSession();
			GameScreen.instance.resumeGame();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public final void open() {
		Config.releaseResources();
		System.gc();
		super.open();
		for (int i = 0; i < this.saveNames.length; ++i) {
			if (this.saveNames[i] != null) {
				this.empty = false;
				break;
			}
		}
		if (this.empty) {
			SelectScreen.getInstance().open();
		}
	}

	private void loadSelected() {
		// An empty slot sends the player to the select screen rather than loading; with no slot chosen (-1)
		// nothing happens.
		if (this.selectedSlot2 < 0) {
			return;
		}
		if (this.saveNames[this.selectedSlot2] != null) {
			// The name is kept in selectedName, sent, and the game paused behind a loading dialog.
			SlotMenuScreen.selectedName = this.saveNames[this.selectedSlot2];
			PacketSender.getInstance().sendMarkedText(this.saveNames[this.selectedSlot2]);
			GameScreen.showDialog(StringConstants.loadingText);
			GameScreen.paused = true;
		} else {
			SelectScreen.getInstance().open();
		}
	}

	@Override
	public final void tick() {
		if (++Game.viewX > GameScreen.screenWidth * 3 + 100) {
			Game.viewX = 100;
		}
		if (this.delayFrames > 0) {
			--this.delayFrames;
			// The delayed load fires only if a slot is still selected when the count reaches zero.
			if (this.delayFrames == 0 && this.selectedSlot2 >= 0) {
				this.loadSelected();
			}
		}
	}

	/**
	 * Created on first call and reused, so layout uses the screen size at that moment.
	 */
	public static SlotMenuScreen getInstance() {
		if (instance == null) {
			instance = new SlotMenuScreen();
		}
		return instance;
	}

	@Override
	public final void update() {
		super.update();
		// keyTapped[6] and keyTapped[4] step forward and back with wrap-around; from -1 they reach
		// 0 and 2.
		if (GameScreen.keyTapped[6]) {
			++this.selectedSlot2;
			if (this.selectedSlot2 >= 3) {
				this.selectedSlot2 = 0;
			}
		}
		if (GameScreen.keyTapped[4]) {
			--this.selectedSlot2;
			if (this.selectedSlot2 < 0) {
				this.selectedSlot2 = 2;
			}
		}
		if (GameScreen.pointerDown && GameScreen.isTouchInside(this.slotX, this.slotY,
				3 * (this.slotWidth + this.slotGap), this.slotHeight)) {
			// Pitch is slot plus gap: with the 240 layout (pitch 80, slotX 3) pointer X 100 gives
			// (100 - 3) / 80 = 1; the clamp keeps the result in 0..2.
			int slot = (GameScreen.pointerX - this.slotX) / (this.slotWidth + this.slotGap);
			if (slot > 2) {
				slot = 2;
			}
			if (slot < 0) {
				slot = 0;
			}
			this.selectedSlot2 = slot;
		}
		// A release outside the slot row sets -1, so an already armed delay then loads nothing.
		if (GameScreen.pointerReleased) {
			if (GameScreen.isTouchInside(this.slotX, this.slotY, 3 * (this.slotWidth + this.slotGap),
					this.slotHeight)) {
				this.delayFrames = 5;
			} else {
				this.selectedSlot2 = -1;
			}
		}
		GameScreen.clearTapped();
		GameScreen.clearKeys();
	}

	@Override
	public final void paint(ScaledGraphics g) {
		FrameBank headFrames = null;
		FrameBank bodyFrames = null;
		FrameBank legFrames = null;
		FrameBank footFrames = null;
		GameScreen.drawBackground(g);
		// The selected slot is filled with fillSha, the others with fillPanel, and all get a
		// bevel.
		for (int i = 0; i < 3; ++i) {
			if (this.selectedSlot2 == i) {
				UiPainter.fillSha(this.slotX + i * (this.slotWidth + this.slotGap), this.slotY, this.slotWidth,
						this.slotHeight, g);
			} else {
				UiPainter.fillPanel(this.slotX + i * (this.slotWidth + this.slotGap), this.slotY, this.slotWidth,
						this.slotHeight, g);
			}
			UiPainter.drawBevel(this.slotX + i * (this.slotWidth + this.slotGap), this.slotY, this.slotWidth,
					this.slotHeight, g);
		}
		for (int i = 0; i < 3; ++i) {
			// Empty slots show only their background.
			if (this.saveNames[i] == null) {
				continue;
			}

			headFrames = Game.frameBanks[this.headIndex[i]];
			bodyFrames = Game.frameBanks[this.bodyIndex[i]];
			legFrames = Game.frameBanks[this.legIndex[i]];
			footFrames = Game.frameBanks[this.footIndex[i]];

			// fall back to the base frames when the head frames are incomplete or not loaded
			if (headFrames.frames == null || headFrames.frames.length < 8) {
				Player.loadBaseFrames();
				headFrames = Player.baseFrames(this.saveData[i]);
			} else {
				// One missing frame, or one whose image page is not ready, switches the whole head
				// to the base frames.
				for (int fi = 0; fi < headFrames.frames.length; ++fi) {
					if (headFrames.frames[fi] == null || !SpriteCache.isPageReady(headFrames.frames[fi].imageId)) {
						Player.loadBaseFrames();
						headFrames = Player.baseFrames(this.saveData[i]);
						break;
					}
				}
			}

			// Parts are drawn foot, body, leg, head, so later ones cover earlier ones; each uses
			// frame partOffsets[0][part][0], placed at slot centre plus partOffsets x, minus
			// partOffsets y, plus the frame's own offset.
			int slotCenterX = this.slotX + i * (this.slotWidth + this.slotGap) + this.slotWidth / 2;
			// Key devices place the figure 16 below slot middle and print text only for the
			// selected slot, above the row at screen centre.
			if (!GameScreen.hasPointer) {
				int slotCenterY = this.slotY + this.slotHeight / 2 + 16;
				SpriteCache.drawFrame(g, footFrames.frames[Player.partOffsets[0][3][0]].imageId,
						slotCenterX + Player.partOffsets[0][3][1] + footFrames.frames[Player.partOffsets[0][3][0]].offsetX,
						slotCenterY - Player.partOffsets[0][3][2] + footFrames.frames[Player.partOffsets[0][3][0]].offsetY, 0, 0);
				SpriteCache.drawFrame(g, bodyFrames.frames[Player.partOffsets[0][1][0]].imageId,
						slotCenterX + Player.partOffsets[0][1][1] + bodyFrames.frames[Player.partOffsets[0][1][0]].offsetX,
						slotCenterY - Player.partOffsets[0][1][2] + bodyFrames.frames[Player.partOffsets[0][1][0]].offsetY, 0, 0);
				SpriteCache.drawFrame(g, legFrames.frames[Player.partOffsets[0][2][0]].imageId,
						slotCenterX + Player.partOffsets[0][2][1] + legFrames.frames[Player.partOffsets[0][2][0]].offsetX,
						slotCenterY - Player.partOffsets[0][2][2] + legFrames.frames[Player.partOffsets[0][2][0]].offsetY, 0, 0);
				SpriteCache.drawFrame(g, headFrames.frames[Player.partOffsets[0][0][0]].imageId,
						slotCenterX + Player.partOffsets[0][0][1] + headFrames.frames[Player.partOffsets[0][0][0]].offsetX,
						slotCenterY - Player.partOffsets[0][0][2] + headFrames.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0);
				if (this.selectedSlot2 == i) {
					BitmapFont.largeFont.drawText(g, StringConstants.slotLabels[0] + ": " + this.saveNames[i], GameScreen.centerX,
							this.slotY - 45, 2);
					BitmapFont.smallFont.drawTextShadowed(g, StringConstants.slotLabels[1] + ": " + this.counts[i], GameScreen.centerX,
							this.slotY - 28, 2, BitmapFont.secondaryFont);
					BitmapFont.smallFont.drawTextShadowed(g, this.details[i], GameScreen.centerX, this.slotY - 16, 2,
							BitmapFont.secondaryFont);
				}
				continue;
			}

			// Pointer devices raise the figure and print name and count inside each slot; details
			// appear only on screens wider than 200.
			int slotCenterY = this.slotY + this.slotHeight / 2 - 5;
			SpriteCache.drawFrame(g, footFrames.frames[Player.partOffsets[0][3][0]].imageId,
					slotCenterX + Player.partOffsets[0][3][1] + footFrames.frames[Player.partOffsets[0][3][0]].offsetX,
					slotCenterY - Player.partOffsets[0][3][2] + footFrames.frames[Player.partOffsets[0][3][0]].offsetY, 0, 0);
			SpriteCache.drawFrame(g, bodyFrames.frames[Player.partOffsets[0][1][0]].imageId,
					slotCenterX + Player.partOffsets[0][1][1] + bodyFrames.frames[Player.partOffsets[0][1][0]].offsetX,
					slotCenterY - Player.partOffsets[0][1][2] + bodyFrames.frames[Player.partOffsets[0][1][0]].offsetY, 0, 0);
			SpriteCache.drawFrame(g, legFrames.frames[Player.partOffsets[0][2][0]].imageId,
					slotCenterX + Player.partOffsets[0][2][1] + legFrames.frames[Player.partOffsets[0][2][0]].offsetX,
					slotCenterY - Player.partOffsets[0][2][2] + legFrames.frames[Player.partOffsets[0][2][0]].offsetY, 0, 0);
			SpriteCache.drawFrame(g, headFrames.frames[Player.partOffsets[0][0][0]].imageId,
					slotCenterX + Player.partOffsets[0][0][1] + headFrames.frames[Player.partOffsets[0][0][0]].offsetX,
					slotCenterY - Player.partOffsets[0][0][2] + headFrames.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0);
			BitmapFont.largeFont.drawText(g, this.saveNames[i], slotCenterX, this.slotY + this.slotHeight / 2 + 5, 2);
			BitmapFont.smallFont.drawText(g, StringConstants.slotLabels[1] + ": " + this.counts[i], slotCenterX,
					this.slotY + this.slotHeight / 2 + 22, 2);
			if (GameScreen.screenWidth > 200) {
				BitmapFont.smallFont.drawText(g, this.details[i], slotCenterX, this.slotY + this.slotHeight / 2 + 34, 2);
			}
		}
		// Called last so whatever it paints lands over the slots.
		super.paint(g);
	}

	static {
		new SyncVector();
		SlotMenuScreen.selectedName = "";
	}
}
