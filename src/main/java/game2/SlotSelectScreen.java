/*
 * Shows three save slots side by side, each with a layered sprite, name, count and description,
 * and lets the player pick and open one by keys or touch. handleInput moves selectedSlot and, on a
 * touch release over the slots, arms selectDelay. update counts that delay down and calls
 * openSelected, which the open buttons also reach through onAction. The public slot arrays must be
 * filled before show, which returns to the menu when every name is null. getInstance hands out one
 * shared instance.
 */
package game2;

public final class SlotSelectScreen extends GameScreen2
        implements Callback {
    private static SlotSelectScreen instance;

    public int[] spriteIndexA;

    public int[] spriteIndexB;

    public int[] spriteIndexC;

    public int[] spriteIndexD;

    public int[] slotCounts;

    public byte[] slotTypes;

    /**
     * Highlighted slot 0..2, or -1 after a touch release outside the slots.
     */
    public int selectedSlot;

    /**
     * A null name marks an empty slot; paint draws only its panel, and opening it goes to the
     * menu.
     */
    public String[] slotNames;

    public String[] slotDescriptions;

    public boolean noSaves;

    private int slotHeight;

    private int slotWidth;

    private int slotGap;

    private MenuItem openButton;

    private int slotsY;

    private int slotsX;

    private int midLeft;

    private int midRight;

    public static String selectedName;

    /**
     * Frames left before a tapped slot opens; 0 when idle.
     */
    private int selectDelay;

    public SlotSelectScreen() {
        this.noSaves = true;
        this.midLeft = GameScreen.screenHeight / 2 - 2;
        this.midRight = GameScreen.screenHeight / 2 + 2;
        this.slotWidth = 48;
        this.slotHeight = 85;
        if (GameScreen.screenWidth < 160)
            this.slotWidth = 32;
        this.slotGap = 7;
        // Subtraction binds before the shift, so three slot widths are centred without gaps, then
        // moved left by 5. On a 176 wide screen, (176 - 144) >> 1 = 16 minus 5 gives 11, and the
        // row with gaps spans 3 * 55 = 165 pixels.
        this.slotsX = ((GameScreen.screenWidth - 3 * this.slotWidth >> 1) - 5);

        this.slotsY = (GameScreen.centerY - (this.slotHeight >> 1) + 10);

        // Wide touch screens get larger, taller slots; below 320 the gap shrinks to 6 and the left
        // shift to 6.
        if (GameScreen.touchEnabled && GameScreen.screenWidth > 200) {
            this.slotWidth = 74;
            this.slotGap = 25;
            this.slotHeight = 110;
            this.slotsX = ((GameScreen.screenWidth - 3 * this.slotWidth >> 1) - 20);

            this.slotsY = (GameScreen.centerY - (this.slotHeight >> 1));
            if (GameScreen.screenWidth < 320) {
                this.slotGap = 6;
                this.slotsX = ((GameScreen.screenWidth - 3 * this.slotWidth >> 1) - 6);
            }

        }

        this.leftButton = null;
        // Both the open and the blank centre button carry action 1000, so either one opens the
        // slot; 1001 belongs to the confirm button.
        this.openButton = new MenuItem(StringTable.openText, this, 1000, null);
        this.centerButton = new MenuItem("", this, 1000, null);
        this.rightButton = new MenuItem(StringTable.confirmText, this, 1001, null);

        // Without touch, the left soft key opens the slot; with touch, slots are tapped directly
        // (or opened by the fire key) and the right button stays.
        this.leftButton = this.openButton;

        if (GameScreen.touchEnabled) {
            this.leftButton = null;
        }

        if ((GameScreen.touchEnabled) && (GameScreen.screenWidth >= 320)) {
            // On wide touch screens the confirm button is placed right of centre, 26 pixels above
            // the bottom edge.
            this.rightButton.x = (GameScreen.screenWidth / 2 + 88);
            this.rightButton.y = (GameScreen.screenHeight - 26);
        }
    }

    @Override
    public final void onAction(int actionId, Object param) {
        // 1001 resets the network client and resumes the game; any other id does nothing.
        switch (actionId) {
            case 1000:
                openSelected();
                break;
            case 1001:
                NetworkClient.getInstance().reset();
                GameScreen.instance.resumeGame();
        }
    }

    @Override
    public final void show() {
        Config.reload();

        System.gc();
        super.show();

        // Reads slotNames, so it must be assigned before show; a single non-null name is enough to
        // stay on this screen.
        for (int i = 0; i < this.slotNames.length; i++) {
            if (this.slotNames[i] != null) {
                this.noSaves = false;
                break;
            }
        }
        if (this.noSaves)
            MenuScreen.getInstance().show();
    }

    private void openSelected() {
        // An empty slot leads back to the menu; a filled one sends its name, shows an alert and
        // sets the pause flag; with no slot chosen (-1) it does nothing.
        if (this.selectedSlot < 0)
            return;
        if (this.slotNames[this.selectedSlot] != null) {
            selectedName = this.slotNames[this.selectedSlot];
            ServerActions.getInstance().sendMarker(this.slotNames[this.selectedSlot]);
            GameScreen.showAlert(StringTable.alertText);
            GameScreen.pauseFlag = true;
        } else {
            MenuScreen.getInstance().show();
        }
    }

    @Override
    public final void update() {
        super.update();
        // frameCounter wraps to 100 once it passes screenWidth * 3 + 100, for example past 628 on
        // a 176 wide screen.
        if (++World.frameCounter > GameScreen.screenWidth * 3 + 100)
            World.frameCounter = 100;
        // A tap opens the slot a few frames later
        if (this.selectDelay > 0) {
            this.selectDelay--;
            // Opens only if a slot is still selected when the delay reaches 0.
            if ((this.selectDelay == 0) && (this.selectedSlot >= 0))
                openSelected();
        }
    }

    public static SlotSelectScreen getInstance() {
        if (instance == null) {
            instance = new SlotSelectScreen();
        }
        return instance;
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        // Keys at index 6 and 4 step to the next and previous slot with wrap-around; from -1,
        // index 6 gives 0 and index 4 gives 2.
        if (GameScreen.keyPressedState[6]) {
            this.selectedSlot += 1;
            if (this.selectedSlot >= 3)
                this.selectedSlot = 0;
        }
        if (GameScreen.keyPressedState[4]) {
            this.selectedSlot -= 1;
            if (this.selectedSlot < 0) {
                this.selectedSlot = 2;
            }
        }
        if ((GameScreen.pointerActive || GameScreen.pointerHeld) && (GameScreen.isTouchedIn(this.slotsX, this.slotsY, 3 * (this.slotWidth + this.slotGap), this.slotHeight))) {
            // The gap after a slot counts as part of it: with slotsX 11 and a stride of 55,
            // pointerX 100 gives 89 / 55 = 1. The clamp keeps the result within 0..2.
            int idx = (GameScreen.pointerX - this.slotsX) / (this.slotWidth + this.slotGap);
            if (idx > 2)
                idx = 2;
            if (idx < 0)
                idx = 0;
            this.selectedSlot = idx;
        }
        if (GameScreen.pointerHeld) {
            // A release over the row schedules opening in 5 frames; a release elsewhere deselects.
            if (GameScreen.isTouchedIn(this.slotsX, this.slotsY, 3 * (this.slotWidth + this.slotGap), this.slotHeight)) {
                this.selectDelay = 5;
            } else {
                this.selectedSlot = -1;
            }
        }

        GameScreen.clearPressed();
        GameScreen.clearKeys();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        GameScreen.drawBackground(g);

        // All three panels are drawn, shaded for the selected one; sprites and text follow only
        // for filled slots.
        for (int i = 0; i < 3; i++) {
            if (this.selectedSlot == i) {
                PanelDrawer.fillShade(this.slotsX + i * (this.slotWidth + this.slotGap), this.slotsY, this.slotWidth, this.slotHeight, g);
            } else {
                PanelDrawer.fillBackground(this.slotsX + i * (this.slotWidth + this.slotGap), this.slotsY, this.slotWidth, this.slotHeight, g);
            }
            PanelDrawer.drawFrame(this.slotsX + i * (this.slotWidth + this.slotGap), this.slotsY, this.slotWidth, this.slotHeight, g);
        }
        for (int i = 0; i < 3; i++) {
            if (this.slotNames[i] != null) {
                SlotBank bankA = World.banks[this.spriteIndexA[i]];
                SlotBank bankB = World.banks[this.spriteIndexB[i]];
                SlotBank bankC = World.banks[this.spriteIndexC[i]];
                SlotBank bankD = World.banks[this.spriteIndexD[i]];
                // Reload the sprite when its bank is incomplete or a tile is not ready
                if ((bankA.slots != null) && (bankA.slots.length >= 8)) {
                    for (int j = 0; j < bankA.slots.length; j++) {
                        if ((bankA.slots[j] == null) || (!Draw.isTileReady(bankA.slots[j].tile))) {
                            Player.clearCache();
                            bankA = Player.loadSprite(this.slotTypes[i]);
                            break;
                        }
                    }
                } else {
                    Player.clearCache();
                    bankA = Player.loadSprite(this.slotTypes[i]);
                }

                int cx = this.slotsX + i * (this.slotWidth + this.slotGap) + this.slotWidth / 2;
                if (!GameScreen.touchEnabled) {
                    int cy = this.slotsY + this.slotHeight / 2 + 16;

                    // Layers are drawn D, B, C, then A on top. layout[0][k][0] picks the bank
                    // slot, and [1] and [2] shift the tile right and up from the slot centre, plus
                    // that slot's own offsets.
                    Draw.drawTile(g, bankD.slots[Player.layout[0][3][0]].tile, cx + Player.layout[0][3][1] + bankD.slots[Player.layout[0][3][0]].offsetX, cy - Player.layout[0][3][2] + bankD.slots[Player.layout[0][3][0]].offsetY, 0, 0);

                    Draw.drawTile(g, bankB.slots[Player.layout[0][1][0]].tile, cx + Player.layout[0][1][1] + bankB.slots[Player.layout[0][1][0]].offsetX, cy - Player.layout[0][1][2] + bankB.slots[Player.layout[0][1][0]].offsetY, 0, 0);

                    Draw.drawTile(g, bankC.slots[Player.layout[0][2][0]].tile, cx + Player.layout[0][2][1] + bankC.slots[Player.layout[0][2][0]].offsetX, cy - Player.layout[0][2][2] + bankC.slots[Player.layout[0][2][0]].offsetY, 0, 0);

                    Draw.drawTile(g, bankA.slots[Player.layout[0][0][0]].tile, cx + Player.layout[0][0][1] + bankA.slots[Player.layout[0][0][0]].offsetX, cy - Player.layout[0][0][2] + bankA.slots[Player.layout[0][0][0]].offsetY, 0, 0);

                    // Without touch, only the selected slot's name, count and description appear,
                    // centred on the screen above the row.
                    if (this.selectedSlot == i) {
                        BitmapFont.fallbackFont.drawText(g, new StringBuilder().append(StringTable.slotLabels[0]).append(": ").append(this.slotNames[i]).toString(), GameScreen.centerX, this.slotsY - 45, 2);
                        BitmapFont.symbolFont.drawTextShadow(g, new StringBuilder().append(StringTable.slotLabels[1]).append(": ").append(this.slotCounts[i]).toString(), GameScreen.centerX, this.slotsY - 28, 2,
                                BitmapFont.boldFont);
                        BitmapFont.symbolFont.drawTextShadow(g, this.slotDescriptions[i], GameScreen.centerX, this.slotsY - 16, 2, BitmapFont.boldFont);
                    }
                } else {
                    int cy = this.slotsY + this.slotHeight / 2 - 5;

                    Draw.drawTile(g, bankD.slots[Player.layout[0][3][0]].tile, cx + Player.layout[0][3][1] + bankD.slots[Player.layout[0][3][0]].offsetX, cy - Player.layout[0][3][2] + bankD.slots[Player.layout[0][3][0]].offsetY, 0, 0);

                    Draw.drawTile(g, bankB.slots[Player.layout[0][1][0]].tile, cx + Player.layout[0][1][1] + bankB.slots[Player.layout[0][1][0]].offsetX, cy - Player.layout[0][1][2] + bankB.slots[Player.layout[0][1][0]].offsetY, 0, 0);

                    Draw.drawTile(g, bankC.slots[Player.layout[0][2][0]].tile, cx + Player.layout[0][2][1] + bankC.slots[Player.layout[0][2][0]].offsetX, cy - Player.layout[0][2][2] + bankC.slots[Player.layout[0][2][0]].offsetY, 0, 0);

                    Draw.drawTile(g, bankA.slots[Player.layout[0][0][0]].tile, cx + Player.layout[0][0][1] + bankA.slots[Player.layout[0][0][0]].offsetX, cy - Player.layout[0][0][2] + bankA.slots[Player.layout[0][0][0]].offsetY, 0, 0);

                    // With touch, every filled slot shows its text under the sprite; the
                    // description needs a screen wider than 200.
                    BitmapFont.fallbackFont.drawText(g, this.slotNames[i], cx, this.slotsY + this.slotHeight / 2 + 5, 2);
                    BitmapFont.symbolFont.drawText(g, new StringBuilder().append(StringTable.slotLabels[1]).append(": ").append(this.slotCounts[i]).toString(), cx, this.slotsY + this.slotHeight / 2 + 22, 2);
                    if (GameScreen.screenWidth > 200) {
                        BitmapFont.symbolFont.drawText(g, this.slotDescriptions[i], cx, this.slotsY + this.slotHeight / 2 + 34, 2);
                    }
                }
            }

        }

        // Runs last, so whatever the base screen draws lies over the slots.
        super.paint(g);
    }

    static {
        selectedName = "";
        new SyncVector();
    }
}
