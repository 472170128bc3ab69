/*
 * Horizontal strip menu of 60-pixel tiles, drawn near the bottom of the screen and driven by both
 * keys and pointer drags. setItems fills the strip and opens it. Each tick, updateInput turns key
 * flags and pointer state into a selection, a drag or a fling. updateScroll then eases the drawn
 * offset toward the target offset, decays the fling and counts down to firing the chosen item, and
 * paint draws the tiles shifted by the drawn offset. The scroll target, drawn offset and scroll
 * limit are static, so every instance shares one scroll position.
 */
package app.game3;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Callback {

    /**
     * Largest allowed scroll: strip width minus screen width, never below 0. For example, 6 tiles
     * on a 240-wide screen give 120.
     */
    private static int trackDelta;
    private MenuItem cancelItem;
    private MenuItem selectItem;
    /**
     * Fling speed in hundredths of a pixel per tick; its sign sets the direction, and updateScroll
     * shrinks it by a tenth each tick.
     */
    private int fling;
    private MenuItem hoverItem;
    private int startX;
    /**
     * Pointer x where the current drag began. It is set to -1000 once a press has picked a tile,
     * so the long-press and tap checks cannot pass again in that gesture.
     */
    private int startCount;
    /**
     * Sub-pixel carry of the easing, kept in 0..15 sixteenths.
     */
    private int scrollRemainder;
    /**
     * Target scroll in pixels, clamped to 0..trackDelta.
     */
    private static int scrollX;
    /**
     * Set to 50 on open and halved each tick down to 0.
     */
    private static int scrollbarY;
    private int menuHeight;
    private boolean held;
    private SyncVector items;
    private int menuY;
    private int menuX;
    /**
     * Scroll actually drawn. While dragging past an end it may leave 0..trackDelta, and the easing
     * in updateScroll pulls it back to scrollX.
     */
    private static int scrollOffset;
    private int itemWidth;
    private int menuBottom;
    /**
     * While above 0, a tap outside the strip does not close the menu; updateInput counts it down.
     */
    public byte idleTimer;
    public boolean active;
    /**
     * When set, closing with the back key or cancel item sends one packet and clears the flag.
     */
    public boolean pendingSave;
    public int selectedIndex;
    public int currentId;
    private static Image selectedBackground;
    private static String imageName;
    private static String selectedImageName;
    private static Image background;
    /**
     * Ticks left before the selected item fires and the menu closes; 0 means nothing is pending.
     */
    private int cooldown;
    /**
     * True when the current press began while a fling was still running, so that press only stops
     * the fling.
     */
    private boolean flinging;
    private int accumulator;
    /**
     * Last three pointer x samples, newest first, used for drag deltas and release speed.
     */
    private int[] track;
    /**
     * Blocks closing by the back key, the cancel item or an outside tap.
     */
    boolean locked;

    public ScrollMenu() {
        this.selectItem = new MenuItem(StringTable.selectText, 0);

        this.hoverItem = null;

        // Only non-touch mode gets a back item, placed 71 px from the right edge and
        // buttonHeight-1 px above the bottom; touch mode leaves it null.
        this.cancelItem = GameScreen.touchEnabled ? null
                : new MenuItem(StringTable.backText, 0, GameScreen.screenWidth - 71, GameScreen.screenHeight - GameHud.buttonHeight + 1);

        this.track = new int[3];
    }

    @Override
    public final void onEvent(int p, Object o) {
        // Code 1000 carries a ChatLog to delete. It is unflagged and removed from MenuController,
        // then the strip is rebuilt from the remaining entries.
        if (p == 1000) {

            ChatLog rm = (ChatLog) o;

            this.items.removeAllElements();

            MenuController.getInstance().removeFlag(rm.label);
            MenuController.getInstance().entries.removeElement(rm);

            for (int i = 0; i < MenuController.getInstance().entries.size(); i++) {
                ChatLog msg = (ChatLog) MenuController.getInstance().entries.elementAt(i);

                // Each entry tile carries action 12001 with its index in the entry list as
                // payload, so entries after the deleted one shift down by one.
                this.items.addElement(new MenuItem(msg.label, null, 12001, Integer.valueOf(i)));
            }

            this.items.addElement(new MenuItem(StringTable.firstActionText, null, 12006, null));
            this.items.addElement(new MenuItem(StringTable.secondActionText, null, 12008, null));

            // Labels wider than a tile minus 8 px of padding are wrapped into lines, using the
            // itemWidth that setItems left.
            for (int i = 0; i < this.items.size(); i++) {
                MenuItem item = (MenuItem) this.items.elementAt(i);
                if (BitmapFont.fontNote.measureWidth(item.label) > this.itemWidth - 8) {
                    item.lines = BitmapFont.fontNote.wrapText(item.label, this.itemWidth - 8);
                }
            }

            trackDelta = this.items.size() * this.itemWidth - GameScreen.screenWidth;
            if (trackDelta < 0) {
                trackDelta = 0;
            }

            // Centres the selected tile: index 3, width 60 and a 240 screen give 180+60-120 = 120,
            // then the result is clamped to 0..trackDelta.
            scrollX = this.selectedIndex * this.itemWidth + this.itemWidth - GameScreen.screenWidth / 2;
            if (scrollX > trackDelta) {
                scrollX = trackDelta;
            }
            if (scrollX < 0) {
                scrollX = 0;
            }

            // At either end the drawn offset jumps straight to the target, so a wrap between first
            // and last tile does not glide across the whole row.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                scrollOffset = scrollX;
            }
        }
    }

    /**
     * Runs once per tick: it applies the fling, eases the drawn offset, slides the strip into
     * place, shrinks scrollbarY and runs the fire countdown. Fling and easing pause while a drag
     * holds the strip.
     */
    public final void updateScroll() {

        if (this.fling != 0 && !this.held) {
            // A fling of -1000 moves the target 10 px left, then 9, 8 and so on as it shrinks by a
            // tenth, and stops once it is under 100 either way.
            scrollX += this.fling / 100;

            // Inside the range, the drawn offset follows the fling at once. At an end only the
            // target is clamped, and easing catches up.
            if (scrollX < 0) {
                scrollX = 0;
            } else if (scrollX > trackDelta) {
                scrollX = trackDelta;
            } else {
                scrollOffset = scrollX;
            }

            this.fling = this.fling * 9 / 10;

            if (this.fling < 100 && this.fling > -100) {
                this.fling = 0;
            }
        }

        // Ease the drawn offset toward the target in 1/16 steps
        if (scrollOffset != scrollX && !this.held) {
            // The gap times 4, plus the carry, shifted right by 4 moves about a quarter of the
            // gap. A gap of 100 moves 25; a gap of 3 moves 0, then 1 on the next tick as the carry
            // builds to 24.
            this.accumulator = (scrollX - scrollOffset) * 4;
            this.scrollRemainder += this.accumulator;

            scrollOffset += this.scrollRemainder >> 4;
            this.scrollRemainder &= 0xF;
        }

        // Slides the strip up by half the remaining gap, at least 1 px. Gaps of 10, 5, 3, 2 and 1
        // move by 5, 2, 1, 1 and 1.
        if (this.menuY > this.menuBottom) {
            int corrY = (this.menuY - this.menuBottom) / 2;
            if (corrY <= 0) {
                corrY = 1;
            }
            this.menuY -= corrY;
        }

        if (scrollbarY != 0) {
            // 50 falls to 25, 12, 6, 3, 1 and 0 over six ticks.
            scrollbarY >>= 1;

            if (scrollbarY < 0) {
                scrollbarY = 0;
            }
        }

        // During the countdown alerts are switched off, so paint stops blinking flagged labels. On
        // the last tick the menu closes before the item at selectedIndex fires, and nothing fires
        // when selectedIndex is -1.
        if (this.cooldown > 0) {
            this.cooldown--;

            Session.alertsEnabled = false;

            if (this.cooldown == 0) {
                this.active = false;
                MenuItem item;
                if (this.selectedIndex >= 0) {
                    item = (MenuItem) this.items.elementAt(this.selectedIndex);
                    if (item != null) {
                        item.fire();
                    }
                }
            }
        }
    }

    private static void initStrings() {
        imageName = decodeString(new byte[]{});

        selectedImageName = decodeString(new byte[]{});
    }

    /**
     * Draws every tile in one row, shifted left by the drawn offset. Key mode draws 23 px higher
     * than touch mode. Any exception is printed and ends painting for this frame.
     */
    public final void paint(CanvasGraphics g) {
        try {
            // Undoes any earlier translation so positions are absolute, then shifts by
            // scrollOffset. Tile i starts at menuX + i*itemWidth + 1.
            g.translate(-g.getOffsetX(), -g.getOffsetY());
            g.translate(-scrollOffset, 0);

            if (GameScreen.touchEnabled) {
                for (int i = 0; i < this.items.size(); i++) {
                    if (i == this.selectedIndex) {
                        g.drawImage(selectedBackground, this.menuX + i * this.itemWidth + 1, this.menuY + 1, 0);
                    } else {
                        g.drawImage(background, this.menuX + i * this.itemWidth + 1, this.menuY + 1, 0);
                    }

                    String[] lines = ((MenuItem) this.items.elementAt(i)).lines;
                    if (lines == null) {
                        lines = new String[]{((MenuItem) this.items.elementAt(i)).label};
                    }

                    // Centres the text block in the 60 px tile at 14 px per line: two lines start
                    // at menuY + 17 and menuY + 31.
                    int y = this.menuY + (this.menuHeight - lines.length * 14) / 2 + 1;
                    for (int k = 0; k < lines.length; k++) {
                        // With alerts on, a line flagged in MenuController blinks: frames where
                        // frameCounter % 10 is 6 to 9 use fontInfo, and the rest use fontNote.
                        if (Session.alertsEnabled) {
                            if (MenuController.getInstance().hasFlag(lines[k])) {
                                if (GameScreen.frameCounter % 10 > 5) {
                                    BitmapFont.fontInfo.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                                } else {
                                    BitmapFont.fontNote.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                                }
                            } else {
                                BitmapFont.fontNote.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                            }
                        } else {
                            BitmapFont.fontNote.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                        }
                    }
                }
            } else {
                for (int i = 0; i < this.items.size(); i++) {
                    if (i == this.selectedIndex) {
                        g.drawImage(selectedBackground, this.menuX + i * this.itemWidth + 1, this.menuY + 1 - 23, 0);
                    } else {
                        g.drawImage(background, this.menuX + i * this.itemWidth + 1, this.menuY + 1 - 23, 0);
                    }

                    String[] lines = ((MenuItem) this.items.elementAt(i)).lines;
                    if (lines == null) {
                        lines = new String[]{((MenuItem) this.items.elementAt(i)).label};
                    }

                    int y = this.menuY + (this.menuHeight - lines.length * 14) / 2 + 1 - 23;
                    for (int k = 0; k < lines.length; k++) {
                        if (Session.alertsEnabled) {
                            if (MenuController.getInstance().hasFlag(lines[k])) {
                                if (GameScreen.frameCounter % 10 > 5) {
                                    BitmapFont.fontInfo.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                                } else {
                                    BitmapFont.fontNote.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                                }
                            } else {
                                BitmapFont.fontNote.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                            }
                        } else {
                            BitmapFont.fontNote.drawString(g, lines[k], this.menuX + i * this.itemWidth + this.itemWidth / 2 - 2, y + k * 14, 2);
                        }
                    }
                }
            }

            // Resets the translation so later painting is not shifted.
            g.translate(-g.getOffsetX(), -g.getOffsetY());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the strip with the given items. The lock, pending save, tooltip and banner are reset
     * even for an empty vector, which otherwise leaves the menu unchanged. The vector itself is
     * kept, so a later rebuild in onEvent empties and refills the caller's vector.
     */
    public final void setItems(SyncVector v) {
        this.locked = false;
        this.pendingSave = false;

        Tooltip.current = null;

        Banner.reset();

        if (v.size() != 0) {
            this.items = v;
            this.itemWidth = 60;
            this.menuHeight = 60;
            for (int i = 0; i < v.size(); i++) {
                MenuItem item = (MenuItem) v.elementAt(i);
                if (BitmapFont.fontNote.measureWidth(item.label) > this.itemWidth - 8) {
                    item.lines = BitmapFont.fontNote.wrapText(item.label, this.itemWidth - 8);
                }
            }

            // Centres the row: 3 tiles on a 240 screen give (240-180)/2 = 30, while 5 tiles give
            // -30, which is raised to 1.
            this.menuX = (GameScreen.screenWidth - v.size() * this.itemWidth) / 2;
            if (this.menuX <= 0) {
                this.menuX = 1;
            }
            // Resting top of the strip, which sits above the title height plus 1, and 3 px higher
            // in touch mode.
            this.menuBottom = GameScreen.screenHeight - this.menuHeight - (UiPanels.titleHeight + 1);
            if (GameScreen.touchEnabled) {
                this.menuBottom -= 3;
            }
            this.menuY = this.menuBottom;

            this.active = true;
            this.selectedIndex = 0;

            // Same limit as in onEvent, with the tile width written as 60.
            trackDelta = this.items.size() * 60 - GameScreen.screenWidth;
            if (trackDelta < 0) {
                trackDelta = 0;
            }

            scrollX = 0;
            scrollOffset = 0;
            scrollbarY = 50;

            // Row span passed as the hit width to pointerInArea: 3 tiles give 179, and 5 tiles
            // give 299, capped to screenWidth-2.
            this.startX = v.size() * 60 - 1;
            if (this.startX > GameScreen.screenWidth - 2) {
                this.startX = GameScreen.screenWidth - 2;
            }

            // Touch mode opens with nothing highlighted; keys start on the first tile.
            if (GameScreen.touchEnabled) {
                this.selectedIndex = -1;
            }
        }
    }
    private int dragDecay;

    // Returns an empty string when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        // The payload is every byte but the last two, which hold a big-endian 16-bit checksum of
        // the decoded bytes.
        int n = data.length - 2;
        byte[] out = new byte[n];


        for (int i = 0; i < n; i++) {
            int k = i * 13;
            int k2 = i * 7 + 3;

            int a = (data[i] & 0xFF) ^ (k & 0xFF);
            int b = key[k2 & 0xF] & 0xFF;
            a = a ^ b;

            int c = key[i & 0xF] & 0xFF;
            a = a - c;

            a = a & 0xFF;

            out[i] = (byte) a;
        }

        int cs = 0;
        for (int i = 0; i < n; i++) {
            cs = (cs * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF);
        if (cs != expected) {
            return "";
        }

        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One input tick: keys move or confirm, the back key or an outside tap closes, and the pointer
     * drags, long-presses, taps or flings. A full pass ends by clearing the press and key flags.
     */
    public final void updateInput() {
        if (!this.active) {
            return;
        }

        if (this.idleTimer > 0) {
            this.idleTimer--;
        }

        boolean changed = false;

        // Flags 2 or 4 step back and flags 8 or 6 step forward, wrapping at both ends.
        if (GameScreen.keyPressedFlags[2] || GameScreen.keyPressedFlags[4]) {
            changed = true;
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
        } else if (GameScreen.keyPressedFlags[8] || GameScreen.keyPressedFlags[6]) {
            changed = true;
            this.selectedIndex++;
            if (this.selectedIndex > this.items.size() - 1) {
                this.selectedIndex = 0;
            }
        } else if (GameScreen.keyPressedFlags[5]) {
            // Confirm runs the hover option built on the previous tick, if any, sending it to
            // Session when Session is its listener. Otherwise it starts a 2-tick countdown to fire
            // the selected tile.
            if (this.hoverItem != null) {
                if (this.hoverItem.actionId > 0) {
                    if (this.hoverItem.listener == Session.getInstance()) {
                        Session.getInstance().handleAction(this.hoverItem.actionId, this.hoverItem.payload);
                    } else {
                        this.onEvent(this.hoverItem.actionId, this.hoverItem.payload);
                    }
                }
            } else {
                this.cooldown = 2;
            }
        } else if (GameScreen.keyPressedFlags[12]) {
            // Flag 12 runs selectItem's action when its id is positive; otherwise it fires the
            // selection the same way confirm does.
            if (this.selectItem.actionId > 0) {
                this.onEvent(this.selectItem.actionId, this.selectItem.payload);
            } else {
                this.cooldown = 2;
            }
        } else {
            // Closing is skipped while locked. A pending save sends one packet with the local
            // player's entry id and menuScene.currentId.
            if (!this.locked
                    && (GameScreen.keyPressedFlags[13]
                    || GameHud.isTargetPressed(this.cancelItem))) {
                this.active = false;
                Banner.reset();
                if (this.pendingSave) {
                    PacketSender.getInstance().sendFourBytes((byte) 1, Actor2.getLocalPlayer().details.entry.entryId,
                            GameScreen.menuScene.currentId, 0);
                    this.pendingSave = false;
                }

            }
        }

        // Rebuilt after the keys are read, so a confirm acts on the option offered in the previous
        // tick. In key mode with alerts on, a selected label that matches a priority-2 entry
        // offers deleting it through onEvent code 1000.
        this.hoverItem = null;
        if (Session.alertsEnabled && !GameScreen.touchEnabled && this.selectedIndex != -1) {
            MenuItem item = (MenuItem) this.items.elementAt(this.selectedIndex);
            ChatLog rm = MenuController.getInstance().findEntry(item.label);
            if (rm != null && rm.priority == 2) {
                this.hoverItem = new MenuItem(StringTable.deleteEntryText, this, 1000, rm);
            }
        }

        if (changed) {
            if ((scrollX = this.selectedIndex * this.itemWidth + this.itemWidth - GameScreen.screenWidth / 2) > trackDelta) {
                scrollX = trackDelta;
            }
            if (scrollX < 0) {
                scrollX = 0;
            }

            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                scrollOffset = scrollX;
            }
        }

        // A pointerDown outside the strip, outside a drag, closes the menu and consumes the flag,
        // unless the menu is locked or idleTimer is still running.
        if (this.idleTimer <= 0
                && !this.locked && GameScreen.pointerDown
                && !GameScreen.pointerInArea(this.menuX, this.menuBottom, this.startX, this.menuHeight)
                && !this.held) {
            this.startCount = 0;
            this.dragDecay = 0;

            this.held = false;
            this.active = false;
            GameScreen.pointerDown = false;
            return;
        }

        if (GameScreen.pointerActive) {
            // A press inside the strip starts a drag. All three samples take the current x, so the
            // first delta is 0, and a running fling is stopped and remembered in flinging.
            if (!this.held
                    && GameScreen.pointerInArea(this.menuX, this.menuBottom, this.startX, this.menuHeight)) {
                for (int i = 0; i < this.track.length; i++) {
                    this.track[i] = GameScreen.pointerX;
                }

                this.startCount = GameScreen.pointerX;
                this.held = true;
                this.flinging = this.fling != 0;
                this.fling = 0;
            } else if (this.held) {
                // Holding still at the start x for more than 5 ticks selects the tile under the
                // pointer once: scrollX 120, pointer 100 and menuX 1 give (120+100-1)/60 = 3.
                this.dragDecay++;
                if (this.dragDecay > 5 && this.startCount == GameScreen.pointerX && !this.flinging) {
                    this.startCount = -1000;
                    this.selectedIndex = (scrollX + GameScreen.pointerX - this.menuX) / this.itemWidth;
                }

                // Any movement since the last sample clears the selection, so a drag never fires a
                // tile.
                int diff = GameScreen.pointerX - this.track[0];
                if (diff != 0 && this.selectedIndex != -1) {
                    this.selectedIndex = -1;
                }

                for (int i = this.track.length - 1; i > 0; i--) {
                    this.track[i] = this.track[i - 1];
                }

                this.track[0] = GameScreen.pointerX;

                // The target follows the finger and is clamped. The drawn offset moves too, but
                // only by half while past an end, giving a stretch that easing undoes after
                // release.
                scrollX -= diff;
                if (scrollX < 0) {
                    scrollX = 0;
                }
                if (scrollX > trackDelta) {
                    scrollX = trackDelta;
                }

                if (scrollOffset < 0 || scrollOffset > trackDelta) {
                    diff /= 2;
                }

                scrollOffset -= diff;
            }
        }

        if (GameScreen.pointerDown
                && this.held) {
            // pointerDown while dragging ends the gesture; d is the movement since the last
            // sample.
            int d = GameScreen.pointerX - this.track[0];
            GameScreen.pointerDown = false;
            // A tap that moved under 20 px overall picks the tile under the pointer, capped at the
            // last index, freezes scrolling at the drawn offset and fires after 10 ticks. After a
            // long press startCount is -1000, so this check fails and the next branch fires after
            // 1 tick.
            if (MathUtil.abs(d) < 20
                    && MathUtil.abs(GameScreen.pointerX - this.startCount) < 20 && !this.flinging) {
                this.fling = 0;
                scrollX = scrollOffset;
                this.startCount = -1000;

                this.selectedIndex = Math.min((scrollX + GameScreen.pointerX - this.menuX) / this.itemWidth, this.items.size() - 1);
                scrollX = Math.max(0, Math.min(scrollX, trackDelta));
                this.dragDecay = 0;
                this.cooldown = 10;
            } else if (this.selectedIndex != -1 && this.dragDecay > 5) {
                this.dragDecay = 0;
                this.cooldown = 1;
            } else if (this.selectedIndex == -1 && !this.flinging) {
                if (scrollOffset < 0) {
                    scrollX = 0;
                } else if (scrollOffset > trackDelta) {
                    scrollX = trackDelta;
                } else {
                    d = GameScreen.pointerX - this.track[0];
                    d += this.track[0] - this.track[1];

                    d += this.track[1] - this.track[2];
                    int dir = 0;
                    // A move of 15 px toward larger x gives dir 10 and fling -1000, so scrollX
                    // keeps shrinking as it did during the drag. Moves of 10 px or less either way
                    // give no fling.
                    if (d > 10) {
                        dir = 10;
                    } else if (d < -10) {
                        dir = -10;
                    }

                    this.fling = -dir * 100;
                }
            }

            this.held = false;
            this.dragDecay = 0;
            GameScreen.pointerDown = false;
        }

        // Consumes this tick's press and key flags.
        GameScreen.clearPressFlags();
        GameScreen.clearKeyFlags();
    }

    static {
        // Strings come first because the image names are decoded by initStrings.
        initStrings();

        background = GameScreen.loadImage(imageName);
        selectedBackground = GameScreen.loadImage(selectedImageName);
        // missing art (the loader's 1-pixel placeholder): blank tiles, the selected one grey
        if (background.getWidth() <= 1) background = Image.createImage(58, 58);
        // Tiles are 58 px, so drawn 1 px into each 60 px slot they leave a 1 px gap on both sides.
        if (selectedBackground.getWidth() <= 1) {
            selectedBackground = Image.createImage(58, 58);
            javax.microedition.lcdui.Graphics grey = selectedBackground.getGraphics();
            grey.setColor(0x999999);
            grey.fillRect(0, 0, 58, 58);
        }
        new SyncVector();
    }
}
