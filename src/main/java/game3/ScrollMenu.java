/*
 * Shows a horizontal row of captioned tiles that the player steps through with keys, or scrolls,
 * flings and taps with the pointer, and fires the chosen tile's action when the menu closes.
 * setItems installs the list, lays out the row and makes the menu active. handleInput, called
 * while active, turns keys and pointer state into a selection, a scroll target, a fling velocity
 * or a close countdown. updateScroll eases scrollOffset toward scrollTarget, decays the fling and
 * fires the selected element when closeTimer runs out, while paint draws the row shifted by
 * scrollOffset. scrollTarget, scrollOffset, maxScroll and flickTimer are static, so every instance
 * shares one scroll position.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements EventListener {
    /**
     * Key latch 12 runs this element's action; when its actionId is 0 or less, that key only
     * starts the close countdown.
     */
    private UiElement firstAction;

    /**
     * Set when a press lands while a fling is still running; that drag then cannot select by long
     * press or tap, and on release it neither bounces back nor flings.
     */
    private boolean dragLocked;

    /**
     * Index into items of the highlighted tile, or -1 for none; touch mode starts at -1, and any
     * drag movement resets it to -1.
     */
    public int selectedIndex;

    /**
     * Rebuilt on each handleInput call; when set, key latch 5 runs its action instead of closing
     * the menu.
     */
    private UiElement pendingAction;

    public boolean active;

    /**
     * Null when touch is enabled; otherwise an on-screen back button near the lower right, tested
     * through GameScreen2.isPressed.
     */
    private UiElement backButtonArea;

    /**
     * Counted down once per handleInput call; a release outside the row dismisses the menu only
     * once this reaches 0.
     */
    public byte cooldown;

    private ObjectList items;

    /**
     * Screen x of the first tile before scrolling; it centres the row and is at least 1.
     */
    private int leftX;

    /**
     * Equal to itemHeight; paint also uses it to centre caption lines vertically.
     */
    private int visibleHeight;

    /**
     * Resting y of the row, which contentY slides toward.
     */
    private int bottomY;

    /**
     * Four times the gap from scrollOffset to scrollTarget, measured in sixteenths of a pixel.
     */
    private int scrollDelta;

    /**
     * Width of the touchable strip starting at leftX: the row width minus 1, capped at screenWidth
     * - 2.
     */
    private int scrollBound;

    /**
     * Scroll speed in hundredths of a pixel per frame; a negative value moves the row back toward
     * its start.
     */
    private int flingVelocity;

    /**
     * Carries the sub-pixel remainder of the easing step (0 to 15 sixteenths) from one frame to
     * the next.
     */
    private int velocityFraction;

    /**
     * Set to 50 by setItems, then halved each frame by updateScroll until it reaches 0.
     */
    private static int flickTimer;

    /**
     * Largest scroll offset: the total row width minus the screen width, never below 0.
     */
    private static int maxScroll;

    /**
     * Where scrollOffset is heading; every method that changes it clamps it to 0..maxScroll.
     */
    private static int scrollTarget;

    /**
     * Horizontal scroll actually drawn; unlike scrollTarget, it can leave 0..maxScroll during a
     * drag.
     */
    private static int scrollOffset;

    private static String selectedTileImagePath;

    private static Image selectedTileImage;

    /**
     * Current y of the row; a value greater than bottomY means the row is still sliding up.
     */
    private int contentY;

    /**
     * Fixed at 60 by setItems; used both as each tile's horizontal spacing and as its height.
     */
    private int itemHeight;

    /**
     * Frames the current drag has lasted; more than 5 counts as a long press.
     */
    private int dragFrames;

    /**
     * Pointer x where the drag began, or -1000 once a long press has selected, so that selection
     * triggers only once per drag.
     */
    private int dragStartX;

    private boolean dragging;

    /**
     * Frames left before the menu closes and fires the selected tile; 0 means no close is pending.
     */
    private int closeTimer;

    /**
     * When set, dismissing with back sends a network message first, then clears the flag.
     */
    public boolean pendingSave;

    /**
     * Pointer x over the last three frames, newest at index 0; it gives the per-frame movement and
     * the fling speed.
     */
    private int[] dragHistory;

    private static String tileImagePath;

    private static Image tileImage;

    static {
        // initStrings must run first, because the image loads below read the paths it sets.
        initStrings();
        tileImage = GameScreen.loadImage(tileImagePath);
        selectedTileImage = GameScreen.loadImage(selectedTileImagePath);
        if (tileImage == null) tileImage = Image.createImage(58, 58); // missing art: blank tiles, the selected one grey
        if (selectedTileImage == null) {
            selectedTileImage = Image.createImage(58, 58);
            javax.microedition.lcdui.Graphics grey = selectedTileImage.getGraphics();
            grey.setColor(0x999999);
            grey.fillRect(0, 0, 58, 58);
        }
        new ObjectList();
    }

    /**
     * items stays null until setItems installs a list.
     */
    public ScrollMenu() {
        firstAction = new UiElement(StringConstants.firstLabel, 0);
        // The back button sits 71 pixels in from the right edge, with its top 1 pixel below the
        // top of the bottom button bar.
        backButtonArea = (GameScreen.touchEnabled) ? null : new UiElement(StringConstants.backLabel, 0, GameScreen.screenWidth - 71, GameScreen.screenHeight - GameScreen2.buttonHeight + 1);
        pendingAction = null;
        dragHistory = new int[3];
    }

    /**
     * Only action 1000 is handled here: obj is the tab to delete, queued by handleInput as
     * pendingAction.
     */
    @Override
    public final void onEvent(int i, Object obj) {
        if (i == 1000) {
            PendingItem removed = (PendingItem) obj;
            // items is the same list object setItems received, so clearing it also empties the
            // caller's list; the list is then rebuilt from MenuManager's remaining tabs, followed
            // by close and exit.
            items.removeAllElements();
            MenuManager.getInstance().removeOption(removed.label);
            MenuManager.getInstance().tabs.removeElement(removed);
            for (int k = 0; k < MenuManager.getInstance().tabs.size(); k++) {
                PendingItem tab = (PendingItem) MenuManager.getInstance().tabs.elementAt(k);
                items.addElement(new UiElement(tab.label, null, 12001, Integer.valueOf(k)));
            }
            items.addElement(new UiElement(StringConstants.closeLabel, null, 12006, null));
            items.addElement(new UiElement(StringConstants.exitLabel, null, 12008, null));
            // Captions wider than itemHeight - 8 (52 pixels for 60-pixel tiles) are split into
            // lines.
            for (int j = 0; j < items.size(); j++) {
                UiElement uielement = (UiElement) items.elementAt(j);
                if (BitmapFont.fontAlt4.measureWidth(uielement.caption) > itemHeight - 8)
                    uielement.lines = BitmapFont.fontAlt4.splitLines(uielement.caption, itemHeight - 8);
            }
            // For example, 6 tiles on a 240-pixel screen give 360 - 240 = 120.
            maxScroll = items.size() * itemHeight - GameScreen.screenWidth;
            if (maxScroll < 0)
                maxScroll = 0;
            // Puts the selected tile's right edge at the screen centre: on a 240-wide screen,
            // index 3 gives 180 + 60 - 120 = 120 before clamping.
            scrollTarget = selectedIndex * itemHeight + itemHeight - GameScreen.screenWidth / 2;
            if (scrollTarget > maxScroll)
                scrollTarget = maxScroll;
            if (scrollTarget < 0)
                scrollTarget = 0;
            // At either end of the row, the offset jumps straight to the target instead of easing.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0)
                scrollOffset = scrollTarget;
        }
    }

    /**
     * Called once per frame; it advances, in order, the fling, the easing, the slide-in,
     * flickTimer and the close countdown.
     */
    public final void updateScroll() {
        if (flingVelocity != 0 && !dragging) {
            // Velocity is in hundredths of a pixel, so 1000 moves the target 10 pixels this frame.
            scrollTarget += flingVelocity / 100;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            } else if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            } else {
                // The offset follows a fling directly only while the target is in range; at an
                // edge, the easing below brings it in.
                scrollOffset = scrollTarget;
            }
            // Decays by a tenth each frame (1000, 900, 810, 729 and so on) and stops once under
            // 100 in size, so a fling from 1000 moves the target on 22 frames.
            flingVelocity = flingVelocity * 9 / 10;
            if (flingVelocity < 100 && flingVelocity > -100)
                flingVelocity = 0;
        }
        if (scrollOffset != scrollTarget && !dragging) {
            // Shift binds looser than minus, so this is (target - offset) * 4; shifting the
            // running sum right by 4 moves a quarter of the gap each frame, e.g. a gap of 10 moves
            // 2 pixels and carries 8 sixteenths.
            scrollDelta = scrollTarget - scrollOffset << 2;
            velocityFraction += scrollDelta;
            scrollOffset += velocityFraction >> 4;
            velocityFraction &= 0xF;
        }
        // Moves the row up by half the remaining gap, at least 1 pixel: a gap of 20 shrinks to 10,
        // 5, 3, 2, 1, 0.
        if (contentY > bottomY) {
            int l;
            if ((l = contentY - bottomY >> 1) <= 0)
                l = 1;
            contentY -= l;
        }
        // A positive timer halves down to 0 (50, 25, 12, 6, 3, 1, 0); a negative one stays
        // negative under the shift, so it is reset to 0.
        if (flickTimer != 0 && (flickTimer >>= 1) < 0)
            flickTimer = 0;
        // Hints stay off while counting down, which stops paint's blinking; at 0 the menu is
        // deactivated before the action fires.
        if (closeTimer > 0) {
            closeTimer--;
            Game.hintsVisible = false;
            if (closeTimer == 0) {
                active = false;
                // A selectedIndex of -1 closes the menu without firing anything.
                if (selectedIndex >= 0) {
                    UiElement uielement;
                    if ((uielement = (UiElement) items.elementAt(selectedIndex)) != null)
                        uielement.fire();
                }
            }
        }
    }

    private static void initStrings() {
        tileImagePath = decodeString(new byte[]{});
        selectedTileImagePath = decodeString(new byte[]{});
    }

    public final void paint(ScaledGraphics scaledgraphics) {
        try {
            // Clears any translation left by earlier drawing, then shifts left by scrollOffset so
            // that tile i lands at leftX + i * itemHeight.
            scaledgraphics.translate(-scaledgraphics.getTranslateX(), -scaledgraphics.getTranslateY());
            scaledgraphics.translate(-scrollOffset, 0);
            // Touch and key modes differ only in that key mode draws tiles and text 23 pixels
            // higher.
            if (GameScreen.touchEnabled) {
                for (int i = 0; i < items.size(); i++) {
                    if (i == selectedIndex) {
                        scaledgraphics.drawImage(selectedTileImage, leftX + i * itemHeight + 1, contentY + 1, 0);
                    } else {
                        scaledgraphics.drawImage(tileImage, leftX + i * itemHeight + 1, contentY + 1, 0);
                    }
                    String[] lines;
                    if ((lines = ((UiElement) items.elementAt(i)).lines) == null)
                        lines = new String[]{((UiElement) items.elementAt(i)).caption};
                    // Centres the caption block at 14 pixels per line: two lines in a 60-pixel
                    // tile start (60 - 28) / 2 + 1 = 17 pixels below contentY.
                    int k = contentY + (visibleHeight - lines.length * 14) / 2 + 1;
                    for (int i1 = 0; i1 < lines.length; i1++) {
                        if (Game.hintsVisible) {
                            // While hints are visible, a line matching a MenuManager option
                            // blinks: fontAlt6 on frames 6 to 9 of every 10, fontAlt4 otherwise.
                            if (MenuManager.getInstance().hasOption(lines[i1])) {
                                if (GameScreen.frameCounter % 10 > 5) {
                                    BitmapFont.fontAlt6.drawString(scaledgraphics, lines[i1], leftX + i * itemHeight + itemHeight / 2 - 2, k + i1 * 14, 2);
                                } else {
                                    BitmapFont.fontAlt4.drawString(scaledgraphics, lines[i1], leftX + i * itemHeight + itemHeight / 2 - 2, k + i1 * 14, 2);
                                }
                            } else {
                                BitmapFont.fontAlt4.drawString(scaledgraphics, lines[i1], leftX + i * itemHeight + itemHeight / 2 - 2, k + i1 * 14, 2);
                            }
                        } else {
                            BitmapFont.fontAlt4.drawString(scaledgraphics, lines[i1], leftX + i * itemHeight + itemHeight / 2 - 2, k + i1 * 14, 2);
                        }
                    }
                }
            } else {
                for (int j = 0; j < items.size(); j++) {
                    if (j == selectedIndex) {
                        scaledgraphics.drawImage(selectedTileImage, leftX + j * itemHeight + 1, contentY + 1 - 23, 0);
                    } else {
                        scaledgraphics.drawImage(tileImage, leftX + j * itemHeight + 1, contentY + 1 - 23, 0);
                    }
                    String[] lines;
                    if ((lines = ((UiElement) items.elementAt(j)).lines) == null)
                        lines = new String[]{((UiElement) items.elementAt(j)).caption};
                    // Same centring as in touch mode, raised 23 pixels to match the tiles.
                    int l = contentY + (visibleHeight - lines.length * 14) / 2 + 1 - 23;
                    for (int j1 = 0; j1 < lines.length; j1++) {
                        if (Game.hintsVisible) {
                            if (MenuManager.getInstance().hasOption(lines[j1])) {
                                if (GameScreen.frameCounter % 10 > 5) {
                                    BitmapFont.fontAlt6.drawString(scaledgraphics, lines[j1], leftX + j * itemHeight + itemHeight / 2 - 2, l + j1 * 14, 2);
                                } else {
                                    BitmapFont.fontAlt4.drawString(scaledgraphics, lines[j1], leftX + j * itemHeight + itemHeight / 2 - 2, l + j1 * 14, 2);
                                }
                            } else {
                                BitmapFont.fontAlt4.drawString(scaledgraphics, lines[j1], leftX + j * itemHeight + itemHeight / 2 - 2, l + j1 * 14, 2);
                            }
                        } else {
                            BitmapFont.fontAlt4.drawString(scaledgraphics, lines[j1], leftX + j * itemHeight + itemHeight / 2 - 2, l + j1 * 14, 2);
                        }
                    }
                }
            }
            // Resets translation so that later drawing is not shifted.
            scaledgraphics.translate(-scaledgraphics.getTranslateX(), -scaledgraphics.getTranslateY());
        } catch (Exception e) {
            // A drawing failure is printed and the rest of the row is skipped, rather than being
            // thrown to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Resets the session flags first, even for an empty list; an empty list then returns, leaving
     * the previous items, layout and active state unchanged.
     */
    public final void setItems(ObjectList objectlist) {
        busy = false;
        pendingSave = false;
        Bridge.target = null;
        Banner.reset();
        if (objectlist.size() == 0)
            return;
        items = objectlist;
        this.itemHeight = 60;
        visibleHeight = this.itemHeight;
        for (int i = 0; i < objectlist.size(); i++) {
            UiElement uielement;
            if (BitmapFont.fontAlt4.measureWidth((uielement = (UiElement) objectlist.elementAt(i)).caption) > this.itemHeight - 8)
                uielement.lines = BitmapFont.fontAlt4.splitLines(uielement.caption, this.itemHeight - 8);
        }
        // Centres the row: 3 tiles on 240 pixels give (240 - 180) / 2 = 30, while a row wider than
        // the screen starts at 1 and relies on scrolling.
        leftX = (GameScreen.screenWidth - objectlist.size() * this.itemHeight) / 2;
        if (leftX <= 0)
            leftX = 1;
        // Rests the row above a band of headerHeight + 1 pixels at the bottom, 3 pixels higher
        // again in touch mode.
        bottomY = GameScreen.screenHeight - visibleHeight - (PanelRenderer.headerHeight + 1);
        if (GameScreen.touchEnabled)
            bottomY -= 3;
        contentY = bottomY;
        active = true;
        selectedIndex = 0;
        maxScroll = items.size() * this.itemHeight - GameScreen.screenWidth;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollTarget = 0;
        scrollOffset = 0;
        flickTimer = 50;
        // For example, 3 tiles give 179, while 5 tiles (299) are capped at 238 on a 240-pixel
        // screen.
        scrollBound = objectlist.size() * this.itemHeight - 1;
        if (scrollBound > GameScreen.screenWidth - 2)
            scrollBound = GameScreen.screenWidth - 2;
        // Touch mode starts with nothing selected; key mode starts on the first tile.
        if (GameScreen.touchEnabled)
            selectedIndex = -1;
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        // The last two bytes hold a big-endian 16-bit checksum, and the bytes before them are the
        // payload.
        int i = data.length - 2;
        byte[] decoded = new byte[i];
        for (int b = 0; b < i; b++)
            decoded[b] = (byte) (((data[b] & 0xFF) ^ (b * 13 & 0xFF) ^ (key[b * 7 + 3 & 0xF] & 0xFF)) - (key[b & 0xF] & 0xFF) & 0xFF);
        int j = 0;
        // The checksum is a rolling hash, multiplied by 31 per byte and kept to 16 bits.
        for (int b1 = 0; b1 < i; b1++)
            j = j * 31 + (decoded[b1] & 0xFF) & 0xFFFF;
        if (j != ((data[i] & 0xFF) << 8 | data[i + 1] & 0xFF))
            return "";
        try {
            return new String(decoded, 0, i, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Handles one frame of input while active: keys first, then the hint edit action, recentring,
     * dismissing taps, drag tracking and release, ending with clearing key and command states so
     * each latch acts once.
     */
    public final void handleInput() {
        if (active) {
            if (cooldown > 0)
                cooldown--;
            boolean moved = false;
            // Latch 2 or 4 moves back and takes priority over 8 or 6, which move forward; both
            // wrap at the ends, and latches 5, 12 and 13 are checked only when none of these is
            // set.
            if (!GameScreen.keyPressLatch[2] && !GameScreen.keyPressLatch[4]) {
                if (!GameScreen.keyPressLatch[8] && !GameScreen.keyPressLatch[6]) {
                    // Latch 5 runs pendingAction through the active screen when that screen is its
                    // listener, otherwise through onEvent here; with no pending action, the menu
                    // closes in 2 frames and fires the selection.
                    if (GameScreen.keyPressLatch[5]) {
                        if (pendingAction != null) {
                            if (pendingAction.actionId > 0)
                                if (pendingAction.listener == Game.getActiveScreen()) {
                                    Game.getActiveScreen().handleEvent(pendingAction.actionId, pendingAction.payload);
                                } else {
                                    onEvent(pendingAction.actionId, pendingAction.payload);
                                }
                        } else {
                            closeTimer = 2;
                        }
                    } else if (GameScreen.keyPressLatch[12]) {
                        // Runs firstAction directly through onEvent.
                        if (firstAction.actionId > 0) {
                            onEvent(firstAction.actionId, firstAction.payload);
                        } else {
                            closeTimer = 2;
                        }
                    } else if (!busy && (GameScreen.keyPressLatch[13] || GameScreen2.isPressed(backButtonArea))) {
                        // Back closes the menu without firing, and is ignored while busy.
                        active = false;
                        Banner.reset();
                        if (pendingSave) {
                            // Sends the profile data's slot together with the y of the latest
                            // recorded touch.
                            NetworkClient.getInstance().sendFourBytes((byte) 1, Actor.getState().profile.data.slot, GameScreen.touchHistory[GameScreen.touchHistoryIndex].y, 0);
                            pendingSave = false;
                        }
                    }
                } else {
                    moved = true;
                    selectedIndex++;
                    if (selectedIndex > items.size() - 1)
                        selectedIndex = 0;
                }
            } else {
                moved = true;
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = items.size() - 1;
            }
            // Rebuilt on every call, so it reflects only the current selection and is used at the
            // next latch 5 press.
            pendingAction = null;
            if (Game.hintsVisible && !GameScreen.touchEnabled) {
                if (selectedIndex != -1) {
                    UiElement uielement = (UiElement) items.elementAt(selectedIndex);
                    PendingItem tab;
                    // In key mode with hints on, a tile whose caption names a tab with status 2
                    // offers action 1000, which onEvent turns into removing that tab.
                    if ((tab = MenuManager.getInstance().findTab(uielement.caption)) != null && tab.status == 2)
                        pendingAction = new UiElement(StringConstants.editLabel, this, 1000, tab);
                }
            }
            if (moved) {
                // Uses the same centring as onEvent.
                scrollTarget = selectedIndex * itemHeight + itemHeight - GameScreen.screenWidth / 2;
                if (scrollTarget > maxScroll)
                    scrollTarget = maxScroll;
                if (scrollTarget < 0)
                    scrollTarget = 0;
                if (selectedIndex == items.size() - 1 || selectedIndex == 0)
                    scrollOffset = scrollTarget;
            }
            // A release outside the row while no drag is running dismisses the menu without
            // firing, provided cooldown has run out and it is not busy; the release is consumed.
            if (cooldown <= 0 && !busy && GameScreen.pointerReleased && !GameScreen.pointerInRectAlt(leftX, bottomY, scrollBound, visibleHeight) && !dragging) {
                dragFrames = 0;
                dragStartX = 0;
                dragging = false;
                active = false;
                GameScreen.pointerReleased = false;
                return;
            }
            if (GameScreen.pointerHeld) {
                // A press inside the row starts a drag, with the history filled with the current x
                // so the first movement is 0.
                if (!dragging && GameScreen.pointerInRectAlt(leftX, bottomY, scrollBound, visibleHeight)) {
                    for (int k = 0; k < dragHistory.length; k++)
                        dragHistory[k] = GameScreen.pointerX;
                    dragStartX = GameScreen.pointerX;
                    dragging = true;
                    // A touch during a fling stops it and locks this drag out of selecting.
                    dragLocked = (flingVelocity != 0);
                    flingVelocity = 0;
                } else if (dragging) {
                    dragFrames++;
                    // Long press: held for more than 5 frames at exactly the start x, it selects
                    // the tile under the pointer, e.g. scrollTarget 120, pointer 100 and leftX 1
                    // give 219 / 60 = 3.
                    if (dragFrames > 5 && dragStartX == GameScreen.pointerX && !dragLocked) {
                        dragStartX = -1000;
                        selectedIndex = (scrollTarget + GameScreen.pointerX - leftX) / itemHeight;
                    }
                    int j;
                    // j is the movement since the last frame; any movement drops the selection.
                    if ((j = GameScreen.pointerX - dragHistory[0]) != 0 && selectedIndex != -1)
                        selectedIndex = -1;
                    for (int l = dragHistory.length - 1; l > 0; l--)
                        dragHistory[l] = dragHistory[l - 1];
                    dragHistory[0] = GameScreen.pointerX;
                    // The target follows the finger within 0..maxScroll, while the offset follows
                    // it directly, at half speed once past either edge, so easing pulls it back
                    // after release.
                    scrollTarget -= j;
                    if (scrollTarget < 0)
                        scrollTarget = 0;
                    if (scrollTarget > maxScroll)
                        scrollTarget = maxScroll;
                    if (scrollOffset < 0 || scrollOffset > maxScroll)
                        j /= 2;
                    scrollOffset -= j;
                }
            }
            if (GameScreen.pointerReleased && dragging) {
                int k = 0;
                k = GameScreen.pointerX - dragHistory[0];
                GameScreen.pointerReleased = false;
                // A tap moves under 20 pixels both in the last frame and from the start; the tile
                // under the pointer, capped at the last index, is chosen and fires 10 frames
                // later.
                if (MathUtils.absValue(k) < 20 && MathUtils.absValue(GameScreen.pointerX - dragStartX) < 20 && !dragLocked) {
                    flingVelocity = 0;
                    scrollTarget = scrollOffset;
                    dragStartX = -1000;
                    selectedIndex = Math.min((scrollTarget + GameScreen.pointerX - leftX) / itemHeight, items.size() - 1);
                    scrollTarget = Math.max(0, Math.min(scrollTarget, maxScroll));
                    dragFrames = 0;
                    closeTimer = 10;
                } else if (selectedIndex != -1 && dragFrames > 5) {
                    // A long press that selected has dragStartX at -1000, so it is not a tap, and
                    // its tile fires on the next frame.
                    dragFrames = 0;
                    closeTimer = 1;
                } else if (selectedIndex == -1) {
                    // Otherwise a plain swipe bounces back if the offset is past an edge, and
                    // flings if not.
                    if (!dragLocked)
                        if (scrollOffset < 0) {
                            scrollTarget = 0;
                        } else if (scrollOffset > maxScroll) {
                            scrollTarget = maxScroll;
                        } else {
                            int i = 0;
                            // The three deltas telescope to pointerX - dragHistory[2]; more than
                            // 10 pixels either way gives a fixed fling of 1000 against the finger,
                            // e.g. 15 pixels right gives -1000, while 10 or less gives none.
                            if ((i = GameScreen.pointerX - dragHistory[0] + (dragHistory[0] - dragHistory[1]) + (dragHistory[1] - dragHistory[2])) > 10) {
                                i = 10;
                            } else if (i < -10) {
                                i = -10;
                            } else {
                                i = 0;
                            }
                            flingVelocity = -i * 100;
                        }
                }
                dragging = false;
                dragFrames = 0;
                GameScreen.pointerReleased = false;
            }
            GameScreen.clearKeyStates();
            GameScreen.clearCommandStates();
        }
    }

    /**
     * While set, blocks dismissal by back or by a tap outside the row; setItems clears it.
     */
    boolean busy;
}
