/*
 * Shows three save slots side by side and lets the player choose one with the left and right keys
 * or by touch. Starting a slot that has a name sends that name to the server and shows a loading
 * message; starting an empty slot opens the level select screen instead. The public per-slot
 * arrays are indexed 0 to 2 and are read by onEnter and render, so they must be filled before the
 * menu is entered. A touch release over the slots sets a five-tick countdown that onPause
 * decrements, while the Start button (id 1000) starts the slot at once. getInstance hands out one
 * shared menu.
 */
package unnamed;

public final class SaveSlotMenu extends BaseScreen implements Listener {
    /**
     * Per-slot indices into World.partTables for the face, body, hat and legs, read only for slots
     * whose name is non-null.
     */
    public int[] faceIds;
    public int[] bodyIds;
    public int[] hatIds;
    public int[] legIds;
    /**
     * A null name marks an empty slot: render skips its figure, and starting it opens level select
     * instead of loading.
     */
    public String[] slotNames;
    /**
     * Passed to Player2.loadPart when a slot's body part table has to be reloaded while drawing.
     */
    public byte[] slotTypes;
    public int[] scores;
    public String[] slotInfos;
    /**
     * 0 to 2 for a chosen slot, or -1 after a touch outside the slots; startSelected does nothing
     * while it is negative.
     */
    public int selectedSlot;
    /**
     * Starts true and is cleared by onEnter once any slot has a name.
     */
    public boolean noSaves;

    /**
     * Static, so the name sent for loading stays readable after the menu is left.
     */
    public static String selectedName = "";
    private MenuButton startButton;
    private int halfWidthLow;
    private int halfWidthHigh;
    private int slotWidth;
    private int slotHeight;
    private int slotGap;
    private int panelX;
    private int panelY;
    /**
     * Ticks left before a touch-chosen slot starts; 0 means no start is pending.
     */
    private int launchDelay;

    private static SaveSlotMenu menuInstance;

    public SaveSlotMenu() {
        this.noSaves = true;
        this.halfWidthLow = MainCanvas.screenHeight / 2 - 2;
        this.halfWidthHigh = MainCanvas.screenHeight / 2 + 2;
        this.slotWidth = 48;
        this.slotHeight = 85;
        // Without a pointer, a 176-wide screen keeps 48-wide slots and gets panelX = ((176 - 144)
        // >> 1) - 5 = 11; screens under 160 use 32-wide slots.
        if (MainCanvas.screenWidth < 160) {
            this.slotWidth = 32;
        }

        this.slotGap = 7;
        // Shift binds looser than minus, so this is (screenWidth - 3 * slotWidth) / 2, the left
        // edge that centres three slots, moved 5 pixels left.
        this.panelX = (MainCanvas.screenWidth - 3 * this.slotWidth >> 1) - 5;
        this.panelY = MainCanvas.centerY - (this.slotHeight >> 1) + 10;
        // Touch screens wider than 200 use larger 74 by 110 slots; at width 240 the gap is 6 and
        // panelX = ((240 - 222) >> 1) - 6 = 3, at width 360 the gap is 25 and panelX = 69 - 20 =
        // 49.
        if (MainCanvas.hasPointer && MainCanvas.screenWidth > 200) {
            this.slotWidth = 74;
            this.slotGap = 25;
            this.slotHeight = 110;
            this.panelX = (MainCanvas.screenWidth - 3 * this.slotWidth >> 1) - 20;
            this.panelY = MainCanvas.centerY - (this.slotHeight >> 1);
            if (MainCanvas.screenWidth < 320) {
                this.slotGap = 6;
                this.panelX = (MainCanvas.screenWidth - 3 * this.slotWidth >> 1) - 6;
            }
        }

        this.upTarget = null;
        this.startButton = new MenuButton(StringConstants.startLabel, this, 1000, null);
        this.downTarget = new MenuButton("", this, 1000, null);
        this.leftTarget = new MenuButton(StringConstants.backLabel, this, 1001, null);
        this.upTarget = this.startButton;
        // With a pointer the slots are tapped directly, so only the Back target remains.
        if (MainCanvas.hasPointer) {
            this.downTarget = null;
            this.upTarget = null;
        }

        // Wide touch screens move Back to 88 pixels right of centre, 26 pixels above the bottom
        // edge.
        if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320) {
            this.leftTarget.x = MainCanvas.screenWidth / 2 + 88;
            this.leftTarget.y = MainCanvas.screenHeight - 26;
        }

    }

    @Override
    public final void onEvent(int id, Object source) {
        switch (id) {
            case 1000:
                this.startSelected();
                return;
            case 1001:
                // Back resets the network connection before the game resumes.
                NetworkConnection.getInstance().resetAndNotify();
                MainCanvas.instance.resumeGame();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onEnter() {
        Config.loadDefaults();
        System.gc();
        super.onEnter();

        // A single non-null name is enough to show the menu.
        for (int i = 0; i < this.slotNames.length; ++i) {
            if (this.slotNames[i] != null) {
                this.noSaves = false;
                break;
            }
        }

        // With no saves the menu is passed over and level select is entered straight away.
        if (this.noSaves) {
            LevelSelectScreen.getInstance().onEnter();
        }

    }

    private void startSelected() {
        if (this.selectedSlot < 0) {
            return;
        }
        // A named slot is loaded: its name is stored, sent to the server, and the loading message
        // is shown with menuActive set.
        if (this.slotNames[this.selectedSlot] != null) {
            selectedName = this.slotNames[this.selectedSlot];
            ServerLink.getInstance().sendStringMarked(this.slotNames[this.selectedSlot]);
            MainCanvas.showMessageAndQuit(StringConstants.loadingMessage);
            MainCanvas.menuActive = true;
            return;
        }
        LevelSelectScreen.getInstance().onEnter();
    }

    @Override
    public final void onPause() {
        // Counts up every tick and drops back to 100 once it passes screenWidth * 3 + 100; at
        // width 240 that is after 820.
        if (++World.idleTicks > MainCanvas.screenWidth * 3 + 100) {
            World.idleTicks = 100;
        }

        if (this.launchDelay > 0) {
            --this.launchDelay;
            // The countdown started by a touch release ends here; a slot cleared to -1 in the
            // meantime does not start.
            if (this.launchDelay == 0 && this.selectedSlot >= 0) {
                this.startSelected();
            }
        }

    }

    public static SaveSlotMenu getInstance() {
        if (menuInstance == null) {
            menuInstance = new SaveSlotMenu();
        }

        return menuInstance;
    }

    @Override
    public final void processActions() {
        // Keys 6 and 4 step the selection right and left, wrapping across the three slots, so
        // right from slot 2 gives 0 and left from 0 or from -1 gives 2.
        if (MainCanvas.keyDownFlags[6]) {
            ++this.selectedSlot;
            if (this.selectedSlot >= 3) {
                this.selectedSlot = 0;
            }
        }

        if (MainCanvas.keyDownFlags[4]) {
            --this.selectedSlot;
            if (this.selectedSlot < 0) {
                this.selectedSlot = 2;
            }
        }

        // While the pointer is down over the slot row, the column under it is selected: with
        // 74-wide slots and gap 25 the stride is 99, so pointerX - panelX = 150 selects slot 1;
        // the clamp keeps the result in 0 to 2.
        if (MainCanvas.pointerActive && MainCanvas.isTouchInRect(this.panelX, this.panelY, 3 * (this.slotWidth + this.slotGap), this.slotHeight)) {
            int slot = (MainCanvas.pointerX - this.panelX) / (this.slotWidth + this.slotGap);
            if (slot > 2) {
                slot = 2;
            }

            if (slot < 0) {
                slot = 0;
            }

            this.selectedSlot = slot;
        }

        // On release, a touch over the slots starts the selected slot five ticks later and a touch
        // anywhere else clears the selection.
        if (MainCanvas.pointerPending) {
            if (MainCanvas.isTouchInRect(this.panelX, this.panelY, 3 * (this.slotWidth + this.slotGap), this.slotHeight)) {
                this.launchDelay = 5;
            } else {
                this.selectedSlot = -1;
            }
        }

        super.processActions(); // after the slot keys and touches: it clears the key and touch states
        MainCanvas.clearKeys();
        MainCanvas.clearKeyStates();
    }

    @Override
    public final void render(Graphics2 g) {
        MainCanvas.drawBackground(g);

        // First pass draws all three frames, highlighting the selected one, so empty slots still
        // show a box.
        for (int slot = 0; slot < 3; ++slot) {
            if (this.selectedSlot == slot) {
                Panels.fillHighlight(this.panelX + slot * (this.slotWidth + this.slotGap), this.panelY, this.slotWidth, this.slotHeight, g);
            } else {
                Panels.fillBackground(this.panelX + slot * (this.slotWidth + this.slotGap), this.panelY, this.slotWidth, this.slotHeight, g);
            }

            Panels.drawFrame(this.panelX + slot * (this.slotWidth + this.slotGap), this.panelY, this.slotWidth, this.slotHeight, g);
        }

        // Second pass draws a figure and text only for named slots.
        for (int slot = 0; slot < 3; ++slot) {
            if (this.slotNames[slot] != null) {
                PartTable body = World.partTables[this.bodyIds[slot]];
                PartTable hat = World.partTables[this.hatIds[slot]];
                PartTable legs = World.partTables[this.legIds[slot]];
                PartTable face = World.partTables[this.faceIds[slot]];
                // reload the body parts when they are missing or not yet loaded
                if (body.parts != null && body.parts.length >= 8) {
                    for (int i = 0; i < body.parts.length; ++i) {
                        if (body.parts[i] == null || !SpriteCache.isFrameReady(body.parts[i].frameIndex)) {
                            SpriteCache.evictStaleEntries();
                            body = Player2.loadPart(this.slotTypes[slot]);
                            break;
                        }
                    }
                } else {
                    SpriteCache.evictStaleEntries();
                    body = Player2.loadPart(this.slotTypes[slot]);
                }

                int slotX = this.panelX + slot * (this.slotWidth + this.slotGap);
                int slotCenterX = slotX + this.slotWidth / 2;
                int baseY;
                // Without a pointer the figure sits 16 pixels below the slot centre, and the
                // details of only the selected slot are written centred above the row.
                if (!MainCanvas.hasPointer) {
                    baseY = this.panelY + this.slotHeight / 2 + 16;
                    // Each poseOffsets[0][k] entry holds a part index, an x offset added to the
                    // slot centre and a y offset subtracted from baseY; face, hat, legs and body
                    // are drawn in that order, so the body lands on top.
                    SpriteCache.drawFrameFlipped(g, face.parts[Player2.poseOffsets[0][3][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][3][1] + face.parts[Player2.poseOffsets[0][3][0]].offsetX, baseY - Player2.poseOffsets[0][3][2] + face.parts[Player2.poseOffsets[0][3][0]].offsetY, 0, 0);
                    SpriteCache.drawFrameFlipped(g, hat.parts[Player2.poseOffsets[0][1][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][1][1] + hat.parts[Player2.poseOffsets[0][1][0]].offsetX, baseY - Player2.poseOffsets[0][1][2] + hat.parts[Player2.poseOffsets[0][1][0]].offsetY, 0, 0);
                    SpriteCache.drawFrameFlipped(g, legs.parts[Player2.poseOffsets[0][2][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][2][1] + legs.parts[Player2.poseOffsets[0][2][0]].offsetX, baseY - Player2.poseOffsets[0][2][2] + legs.parts[Player2.poseOffsets[0][2][0]].offsetY, 0, 0);
                    SpriteCache.drawFrameFlipped(g, body.parts[Player2.poseOffsets[0][0][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][0][1] + body.parts[Player2.poseOffsets[0][0][0]].offsetX, baseY - Player2.poseOffsets[0][0][2] + body.parts[Player2.poseOffsets[0][0][0]].offsetY, 0, 0);
                    if (this.selectedSlot == slot) {
                        Fonts.fontBanner.drawString(g, StringConstants.labels[0] + ": " + this.slotNames[slot], MainCanvas.centerX, this.panelY - 45, 2);
                        Fonts.fontMono.drawShadowString(g, StringConstants.labels[1] + ": " + this.scores[slot], MainCanvas.centerX, this.panelY - 28, 2, Fonts.fontRegular);
                        Fonts.fontMono.drawShadowString(g, this.slotInfos[slot], MainCanvas.centerX, this.panelY - 16, 2, Fonts.fontRegular);
                    }
                } else {
                    // With a pointer the figure sits 5 pixels above the slot centre and each slot
                    // shows its own name and score beneath it.
                    baseY = this.panelY + this.slotHeight / 2 - 5;
                    SpriteCache.drawFrameFlipped(g, face.parts[Player2.poseOffsets[0][3][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][3][1] + face.parts[Player2.poseOffsets[0][3][0]].offsetX, baseY - Player2.poseOffsets[0][3][2] + face.parts[Player2.poseOffsets[0][3][0]].offsetY, 0, 0);
                    SpriteCache.drawFrameFlipped(g, hat.parts[Player2.poseOffsets[0][1][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][1][1] + hat.parts[Player2.poseOffsets[0][1][0]].offsetX, baseY - Player2.poseOffsets[0][1][2] + hat.parts[Player2.poseOffsets[0][1][0]].offsetY, 0, 0);
                    SpriteCache.drawFrameFlipped(g, legs.parts[Player2.poseOffsets[0][2][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][2][1] + legs.parts[Player2.poseOffsets[0][2][0]].offsetX, baseY - Player2.poseOffsets[0][2][2] + legs.parts[Player2.poseOffsets[0][2][0]].offsetY, 0, 0);
                    SpriteCache.drawFrameFlipped(g, body.parts[Player2.poseOffsets[0][0][0]].frameIndex, slotCenterX + Player2.poseOffsets[0][0][1] + body.parts[Player2.poseOffsets[0][0][0]].offsetX, baseY - Player2.poseOffsets[0][0][2] + body.parts[Player2.poseOffsets[0][0][0]].offsetY, 0, 0);
                    int textY = this.panelY + this.slotHeight / 2;
                    Fonts.fontBanner.drawString(g, this.slotNames[slot], slotCenterX, textY + 5, 2);
                    Fonts.fontMono.drawString(g, StringConstants.labels[1] + ": " + this.scores[slot], slotCenterX, textY + 22, 2);
                    // The info line is written only on screens wider than 200.
                    if (MainCanvas.screenWidth > 200) {
                        Fonts.fontMono.drawString(g, this.slotInfos[slot], slotCenterX, textY + 34, 2);
                    }
                }
            }
        }

        // The base screen draws after the slots, so anything it draws lands over them.
        super.render(g);
    }

    static {
        new SyncList();
    }
}
