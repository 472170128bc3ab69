/*
 * Horizontal strip menu of 60-pixel tiles, one per UiWidget, that scrolls sideways and is driven
 * by keys or touch. open() lays out the strip and resets state; update() reads keys and pointer
 * once per frame; updateScroll() eases the drawn offset toward the target and counts down the
 * dispatch delay; paint() draws the tiles. A choice goes through cooldown, and when that reaches
 * zero in updateScroll the menu closes and the selected item's dispatch() runs. Scroll position,
 * offset, limit and decay are static, so every instance shares them; onEvent handles action 1000
 * by removing a chat tab and rebuilding the items.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class ListMenu implements Listener {

	private static String selectedIconPath;
	
	private static String normalIconPath;
	
	private static Image normalIcon;

	private static Image selectedIcon;

	private ObjectList listItems;

	/**
	 * Frames still to wait, counted down in update, before a release outside the strip may close
	 * the menu.
	 */
	public byte delay;

	/**
	 * Resting top edge of the tile row; baseY slides up to it in updateScroll.
	 */
	private int topY;

	private int baseY;

	/**
	 * Target scroll in pixels; each writer clamps it to 0..scrollLimit, and scrollOffset chases
	 * it.
	 */
	private static int scrollPos = 0;

	/**
	 * Scroll actually applied in paint; it eases toward scrollPos and may pass the bounds while
	 * dragging.
	 */
	private static int scrollOffset = 0;

	private int startX;

	/**
	 * Width of the touch area that counts as inside the strip, at most screenWidth - 2.
	 */
	private int maxScrollBound;

	/**
	 * Pointer x at the start of a drag; -1000 marks that a hold or tap has already picked a tile.
	 */
	private int lastTouch;

	/**
	 * Carries the sub-pixel remainder of easing in its low four bits from frame to frame.
	 */
	private int scrollVel;

	/**
	 * Largest scroll: total strip width minus screen width, never negative.
	 */
	private static int scrollLimit;

	private int colWidth;

	private int panelHeight;

	private int velocityTemp;

	public boolean active;

	public int selected;

	private static int decay;

	private UiWidget backItem = new UiWidget(StringTable.backCaption, 0);

	/**
	 * Extra action for key 5, rebuilt every update; it is only ever set to a remove-tab item.
	 */
	private UiWidget pendingItem = null;

	/**
	 * Close button for key mode only, placed at screenWidth - 71 inside the softkey bar; null with
	 * touch.
	 */
	private UiWidget hitArea = GameCanvas.touchEnabled ? null : new UiWidget(StringTable.closeCaption, 0, GameCanvas.screenWidth - 71,
			GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1);

	/**
	 * Pointer x over the last three drag frames, newest first, used for the per-frame delta and
	 * for the fling.
	 */
	private int[] history = new int[3];

	/**
	 * Fling speed in hundredths of a pixel per frame; a negative value moves toward the start of
	 * the strip.
	 */
	private int flingSpeed;

	private boolean dragging;

	/**
	 * Set when a touch lands during a fling, so that touch only stops the fling and never selects.
	 */
	private boolean wasFlinging;

	/**
	 * Frames left before the selected item is dispatched; 0 means nothing is pending.
	 */
	private int cooldown;

	/**
	 * Frames the current drag has lasted; more than 5 without movement turns it into a long press.
	 */
	private int holdFrames;

	/**
	 * When set, closing by key 13 or the close button sends the equipped item type and the effects
	 * selection.
	 */
	public boolean pendingSave;

	/**
	 * While true, neither key 13, the close button nor a release outside the strip closes the
	 * menu.
	 */
	boolean locked;

	static {
		initStrings();
		normalIcon = GameCanvas.loadImage(normalIconPath);
		selectedIcon = GameCanvas.loadImage(selectedIconPath);
		// missing art (loadImage's 1-pixel placeholder): blank tiles, the selected one grey
		if (normalIcon.getWidth() <= 1) normalIcon = Image.createImage(58, 58);
		if (selectedIcon.getWidth() <= 1) {
			selectedIcon = Image.createImage(58, 58);
			javax.microedition.lcdui.Graphics grey = selectedIcon.getGraphics();
			grey.setColor(0x999999);
			grey.fillRect(0, 0, 58, 58);
		}
		new ObjectList();
	}

	public ListMenu() {
	}

	@Override
	public final void onEvent(int eventId, Object userData) {
		// Action 1000 carries the ChatLog to remove; the list is rebuilt from the remaining tabs,
		// each item holding its tab index, followed by the two fixed actions 12006 and 12008.
		if (eventId == 1000) {
			ChatLog tab = (ChatLog) userData;
			listItems.removeAllElements();
			MenuNavigator.getInstance().removeOption(tab.sender);
			MenuNavigator.getInstance().tabs.removeElement(tab);
			for (int i = 0; i < MenuNavigator.getInstance().tabs.size(); i++) {
				ChatLog remaining = (ChatLog) MenuNavigator.getInstance().tabs.elementAt(i);
				listItems.addElement(new UiWidget(remaining.sender, null, 12001, Integer.valueOf(i)));
			}
			listItems.addElement(new UiWidget(StringTable.action12006Caption, null, 12006, null));
         listItems.addElement(new UiWidget(StringTable.action12008Caption, null, 12008, null));

			// Captions wider than the tile minus an 8-pixel margin (52 pixels) are wrapped into
			// lines for paint.
			for (int i = 0; i < listItems.size(); i++) {
				UiWidget it = (UiWidget) listItems.elementAt(i);
				if (BitmapFont.hudFont.measureWidth(it.caption) > colWidth - 8)
					it.labels = BitmapFont.hudFont.wrapText(it.caption, colWidth - 8);
			}

			// Example: 6 items of 60 pixels on a 240-pixel screen give 360 - 240 = 120.
			scrollLimit = listItems.size() * colWidth - GameCanvas.screenWidth;
			if (scrollLimit < 0)
				scrollLimit = 0;

			// Brings the selected tile's right edge to about mid-screen: selected 3 on a 240-pixel
			// screen gives 180 + 60 - 120 = 120, which is then clamped.
			scrollPos = selected * colWidth + colWidth - GameCanvas.screenWidth / 2;
			if (scrollPos > scrollLimit)
				scrollPos = scrollLimit;
			if (scrollPos < 0)
				scrollPos = 0;

			// At either end the drawn offset jumps straight to the target instead of easing.
			if (selected == listItems.size() - 1 || selected == 0) {
				scrollOffset = scrollPos;
			}
		}
	}

	public final void updateScroll() {
		// A fling moves the target by flingSpeed / 100 pixels and loses a tenth each frame: -1000
		// moves 10, then 9, then 8 pixels, and it stops once its magnitude is below 100.
		if (flingSpeed != 0 && !dragging) {
			scrollPos += flingSpeed / 100;
			if (scrollPos < 0)
				scrollPos = 0;
			else if (scrollPos > scrollLimit) {
				scrollPos = scrollLimit;
			}
			else {
				// Inside the bounds the offset follows the fling directly, with no easing.
				scrollOffset = scrollPos;
			}
			flingSpeed = flingSpeed * 9 / 10;
			if (flingSpeed < 100 && flingSpeed > -100)
				flingSpeed = 0;
		}
		if (scrollOffset != scrollPos && !dragging) {
			// Moves the offset a quarter of the remaining gap per frame, counted in 1/16 pixels: a
			// gap of 40 adds 160, moves 10 pixels and keeps 160 & 15 = 0 as the remainder.
			velocityTemp = (scrollPos - scrollOffset) << 2;
			scrollVel += velocityTemp;
			scrollOffset += scrollVel >> 4;
			scrollVel &= 0xF;
		}
		// Halves the gap with a step of at least 1 pixel: starting 20 below, the row moves 10, 5,
		// 2, 1, 1, 1.
		if (baseY > topY) {
			int step = (baseY - topY) >> 1;
			if (step <= 0)
				step = 1;
			baseY -= step;
		}

		// decay starts at 50 in open and halves each frame, reaching 0 after six frames.
		if (decay != 0) {
			decay >>= 1;
			if (decay < 0)
				decay = 0;
		}

		// Tab-alert blinking stays off while a dispatch is pending; at zero the menu is
		// deactivated first, and then the selected item, if any, is dispatched.
		if (cooldown > 0) {
			cooldown--;
			Session.tabAlert = false;
			if (cooldown == 0) {
				active = false;
				UiWidget item;
				if (selected >= 0 && (item = (UiWidget) listItems.elementAt(selected)) != null) {
					item.dispatch();
				}
			}
		}
	}

	/**
	 * Runs from the static block before the icons load, because their paths are set here.
	 */
	private static void initStrings() {
		normalIconPath = decodeString(new byte[]{});

		selectedIconPath = decodeString(new byte[]{});
	}

	/**
	 * Clears any translation, then shifts by -scrollOffset so tiles can be placed in strip
	 * coordinates, tile i starting at startX + i * 60.
	 */
	public final void paint(ScaledGraphics g) {
		try {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.translate(-scrollOffset, 0);

			// Touch mode draws the row at baseY; key mode draws the same row 23 pixels higher.
			if (GameCanvas.touchEnabled) {

				for (int i = 0; i < listItems.size(); i++) {
					if (i == selected) {
						g.drawImage(selectedIcon, startX + (i * colWidth) + 1, baseY + 1, 0x00);
					}
					else {
						g.drawImage(normalIcon, startX + (i * colWidth) + 1, baseY + 1, 0x00);
					}

					String[] label = ((UiWidget) listItems.elementAt(i)).labels;
					if (label == null)
						label = new String[]{((UiWidget) listItems.elementAt(i)).caption};
					// Lines are 14 pixels tall and centred in the panel: two lines start (60 - 28)
					// / 2 + 1 = 17 pixels below baseY.
					int mTop = baseY + ((panelHeight - label.length * 14) / 2) + 1;
					for (int j = 0; j < label.length; j++) {
						// During a tab alert, a label that names a tab option blinks: the caption
						// font shows when frameCounter % 10 is 6 to 9, and the hud font otherwise.
						if (Session.tabAlert) {
							if (MenuNavigator.getInstance().hasOption(label[j])) {
								if (GameCanvas.frameCounter % 10 > 5)
									BitmapFont.captionFont.drawText(g,
											label[j], startX + (i * colWidth)
													+ (colWidth / 2) - 2, mTop + (j * 14),
											2);
								else
									BitmapFont.hudFont.drawText(g,
											label[j], startX + (i * colWidth)
													+ (colWidth / 2) - 2, mTop + (j * 14),
											2);

							}
							else {
								BitmapFont.hudFont.drawText(g, label[j],
										startX + (i * colWidth) + (colWidth / 2) - 2, mTop + (j * 14),
										2);
							}
						}
						else {
							BitmapFont.hudFont.drawText(g, label[j],
									startX + (i * colWidth) + (colWidth / 2) - 2, mTop + (j * 14),
									2);
						}
					}
				}
			}
			else {

				for (int i = 0; i < listItems.size(); i++) {
					if (i == selected) {
						g.drawImage(selectedIcon, startX + (i * colWidth) + 1, baseY + 1
								- 23, 0x00);
					}
					else {
						g.drawImage(normalIcon, startX + (i * colWidth) + 1, baseY + 1
								- 23, 0x00);
					}

					String[] label = ((UiWidget) listItems.elementAt(i)).labels;
					if (label == null)
						label = new String[]{((UiWidget) listItems.elementAt(i)).caption};
					int mTop = baseY + ((panelHeight - label.length * 14) / 2) + 1
							- 23;
					for (int j = 0; j < label.length; j++) {
						if (Session.tabAlert) {
							if (MenuNavigator.getInstance().hasOption(label[j])) {
								if (GameCanvas.frameCounter % 10 > 5)
									BitmapFont.captionFont.drawText(g,
											label[j], startX + (i * colWidth)
													+ (colWidth / 2) - 2, mTop + (j * 14),
											2);
								else
									BitmapFont.hudFont.drawText(g,
											label[j], startX + (i * colWidth)
													+ (colWidth / 2) - 2, mTop + (j * 14),
											2);

							}
							else {
								BitmapFont.hudFont.drawText(g, label[j],
										startX + (i * colWidth) + (colWidth / 2) - 2, mTop + (j * 14),
										2);
							}
						}
						else {
							BitmapFont.hudFont.drawText(g, label[j],
									startX + (i * colWidth) + (colWidth / 2) - 2, mTop + (j * 14),
									2);
						}
					}
				}
			}

			// Leaves the graphics untranslated for whatever draws next.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Close, save and cooldown state, any tooltip and the banner title are reset first; an empty
	 * list then returns early, keeping the previous items and active state.
	 */
	public final void open(ObjectList items) {
		locked = false;
		pendingSave = false;
		cooldown = 0;
		Tooltip.current = null;
		MessageBanner.clearTitle();

		if (items.size() == 0)
			return;
		listItems = items;

		colWidth = 60;
		panelHeight = 60;

		for (int i = 0; i < items.size(); i++) {
			UiWidget it = (UiWidget) items.elementAt(i);
			if (BitmapFont.hudFont.measureWidth(it.caption) > colWidth - 8)
				it.labels = BitmapFont.hudFont.wrapText(it.caption, colWidth - 8);
		}

		// Centres the strip: 3 tiles on 240 pixels start at (240 - 180) / 2 = 30; a strip wider
		// than the screen starts at 1.
		startX = (GameCanvas.screenWidth - (items.size() * colWidth)) / 2;
		if (startX <= 0)
			startX = 1;
		// Sits the row above the title bar height plus one pixel, and 3 pixels higher with touch.
		topY = (GameCanvas.screenHeight - panelHeight - (UiPainter.titleBarHeight + 1));
		if (GameCanvas.touchEnabled)
			topY = topY - 3;
		baseY = topY;
		active = true;
		selected = 0;

		scrollLimit = listItems.size() * colWidth - GameCanvas.screenWidth;
		if (scrollLimit < 0)
			scrollLimit = 0;
		scrollPos = 0;
		scrollOffset = 0;

		decay = 50;

		// Hit width spans the tiles, capped at screenWidth - 2: 3 tiles give 179.
		maxScrollBound = items.size() * colWidth - 1;
		if (maxScrollBound > GameCanvas.screenWidth - 2)
			maxScrollBound = GameCanvas.screenWidth - 2;

		// Touch starts with nothing selected, so no tile is highlighted until it is tapped or
		// held.
		if (GameCanvas.touchEnabled)
			selected = -1;
	}

	/**
	 * The last two bytes of data hold a big-endian 16-bit checksum of the decoded bytes (running
	 * value times 31 plus each byte, masked to 16 bits); a mismatch or a UTF-8 failure gives an
	 * empty string.
	 */
	private static String decodeString(byte[] data) {
		int length = data.length - 2;
		byte[] key = new byte[]{};
		if (key.length == 0) return "";
		byte[] out = new byte[length];
      for (int i = 0; i < length; i++) {
         int v = data[i] & 0xFF;
         v = v ^ ((i * 13) & 0xFF);
         v = v ^ (((int) key[((i * 7 + 3) & 15)]) & 0xFF);
         v = v - (((int) key[i & 15]) & 0xFF);
         out[i] = (byte) (v & 0xFF);
      }
      int chk = 0;
      for (int i = 0; i < length; i++) {
         chk = (chk * 31 + (out[i] & 0xFF)) & 0xFFFF;
      }
      int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
      if (chk != expected) return "";
      try {
          return new String(out, 0, length, "UTF-8");
      } catch (Exception e) {
          return "";
      }
   }

	/**
	 * Handles one frame of input while active, in this order: keys, the remove-tab offer,
	 * recentring, then touch; input flags are cleared at the end so each press is seen only once.
	 */
	public final void update() {
		if (!active)
			return;
		if (delay > 0)
			delay--;

		boolean keyMoved = false;
		// keys 2 and 4 step back through the list, keys 8 and 6 step forward
		if (GameCanvas.keyPressFlags[2]
				|| GameCanvas.keyPressFlags[4]) {
			keyMoved = true;
			selected--;
			if (selected < 0)
				selected = listItems.size() - 1;
		}
		else if (GameCanvas.keyPressFlags[8]
				|| GameCanvas.keyPressFlags[6]) {
			keyMoved = true;
			selected++;
			if (selected > listItems.size() - 1)
				selected = 0;
		}
		else if (GameCanvas.keyPressFlags[5]) {
			// Key 5 runs the remove-tab offer if there is one, through Session when Session is its
			// listener and otherwise here; with no offer it schedules dispatch of the selected
			// item two frames later.
			if (pendingItem != null) {
				if (pendingItem.actionId > 0) {
					if (pendingItem.listener == Session.getInstance())
						Session.getInstance().handleEvent(pendingItem.actionId,
								pendingItem.data);
					else
						onEvent(pendingItem.actionId, pendingItem.data);
				}
			}
			else {
				cooldown = 2;
			}
		}
		else if (GameCanvas.keyPressFlags[12]) {
			// Key 12 runs the back item's action when its id is positive, and otherwise confirms
			// like key 5.
			if (backItem.actionId > 0) {
				onEvent(backItem.actionId, backItem.data);
			}
			else {
				cooldown = 2;
			}
		}
		else if (!locked
				&& (GameCanvas.keyPressFlags[13] || PlayScreen
						.isButtonTouched(hitArea))) {
			// Key 13 or the close button closes without dispatch; a pending save is sent once and
			// then cleared.
			active = false;
			MessageBanner.clearTitle();
			if (pendingSave) {
				PacketSender.getInstance().sendByteThreeInts((byte) 1,
						Player.getLocalPlayer().equippedItem.info.typeId, GameCanvas.effectsManager.selected, 0);
				pendingSave = false;
			}
		}
		// The offer is rebuilt every frame, in key mode only, when the selected caption names a
		// tab of colour 2; its action 1000 comes back to onEvent.
		pendingItem = null;
		if (Session.tabAlert && !GameCanvas.touchEnabled && selected != -1) {
			UiWidget widget = (UiWidget) listItems.elementAt(selected);
			ChatLog tab = MenuNavigator.getInstance().findTab(widget.caption);
			if (tab != null && tab.colour == 2)
				pendingItem = new UiWidget(StringTable.removeTabCaption, this, 1000, tab);
		}

		// Same recentring as in onEvent, applied after a key step.
		if (keyMoved) {
			scrollPos = selected * colWidth + colWidth - GameCanvas.screenWidth / 2;
			if (scrollPos > scrollLimit)
				scrollPos = scrollLimit;
			if (scrollPos < 0)
				scrollPos = 0;

			if (selected == listItems.size() - 1 || selected == 0) {
				scrollOffset = scrollPos;
			}
		}

		// a release outside the list closes it
		if (delay <= 0 && !locked && GameCanvas.pointerReleasedFlag
				&& !GameCanvas.isPointerInArea(startX, topY, maxScrollBound, panelHeight) && !dragging) {
			active = false;
			lastTouch = 0;
			holdFrames = 0;
			dragging = false;
			GameCanvas.pointerReleasedFlag = false;
			return;
		}

		// A press inside the strip starts a drag: history is filled with the current x so the
		// first delta is 0, and any running fling is stopped but remembered.
		if (GameCanvas.pointerHeld) {
			if (!dragging && GameCanvas.isPointerInArea(startX, topY, maxScrollBound, panelHeight)) {
				for (int i = 0; i < history.length; i++) {
					history[i] = GameCanvas.pointerX;
				}

				lastTouch = GameCanvas.pointerX;
				dragging = true;
				wasFlinging = flingSpeed != 0;
				flingSpeed = 0;
			}
			else if (dragging) {
				holdFrames++;
				// Holding still for more than 5 frames picks the tile under the finger: scroll
				// 120, x 100 and startX 1 give 219 / 60 = tile 3; setting lastTouch to -1000 keeps
				// it from firing again.
				if (holdFrames > 5 && lastTouch == GameCanvas.pointerX && !wasFlinging) {
					lastTouch = -1000;
					selected = (scrollPos + GameCanvas.pointerX - startX) / colWidth;
				}
				int delta = GameCanvas.pointerX - history[0];

				// Any movement drops the selection, so a moving drag never dispatches.
				if (delta != 0 && selected != -1) {
					selected = -1;
				}

				for (int i = history.length - 1; i > 0; i--) {
					history[i] = history[i - 1];
				}

				history[0] = GameCanvas.pointerX;
				// The target moves against the finger and is clamped; the offset follows by the
				// same amount, halved while it is already past a bound.
				scrollPos -= delta;

				if (scrollPos < 0)
					scrollPos = 0;
				if (scrollPos > scrollLimit)
					scrollPos = scrollLimit;

				if ((scrollOffset < 0) || (scrollOffset > scrollLimit)) {
					delta = (delta / 2);
				}

				scrollOffset -= delta;
			}
		}

		// A release during a drag ends it as a tap, a long press or a swipe.
		if (GameCanvas.pointerReleasedFlag && dragging) {
			// This is the movement since the last sample only, not since touch-down.
			int totalDelta = GameCanvas.pointerX - history[0];
			GameCanvas.pointerReleasedFlag = false;
			// A tap (under 20 pixels both since the last sample and since touch-down) selects the
			// tile under the pointer and dispatches it 10 frames later.
			if (Math.abs(totalDelta) < 20
					&& Math.abs(GameCanvas.pointerX - lastTouch) < 20 && !wasFlinging) {
				flingSpeed = 0;
				scrollPos = scrollOffset;
				lastTouch = -1000;
				selected = (scrollPos + GameCanvas.pointerX - startX) / colWidth;
				scrollPos = Math.max(0, Math.min(scrollPos, scrollLimit));
				holdFrames = 0;
				cooldown = 10;
			}
			else if (selected != -1 && holdFrames > 5) {
				holdFrames = 0;
				cooldown = 1;
			}
			else if (selected == -1 && !wasFlinging) {
				if (scrollOffset < 0) {
					scrollPos = 0;
				}
				else if (scrollOffset > scrollLimit) {
					scrollPos = scrollLimit;
				}
				else {
					// The sum reduces to pointerX - history[2], the movement over the last three
					// frames; more than 10 pixels either way flings at a fixed 1000, opposite in
					// sign to the finger, so the content follows it.
					int delta = GameCanvas.pointerX - history[0]
							+ (history[0] - history[1])
							+ (history[1] - history[2]);

					int step = 0;
					if (delta > 10) {
						step = 10;
					}
					else if (delta < -10) {
						step = -10;
					}

					flingSpeed = -step * 100;
				}
			}
			dragging = false;
			holdFrames = 0;
			GameCanvas.pointerReleasedFlag = false;
		}

		GameCanvas.clearKeys();
		GameCanvas.clearPressed();
	}
}
