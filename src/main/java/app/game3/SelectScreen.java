/*
 * Runs a character-setup screen with a text field, a row chooser and a cell chooser, and previews
 * three slot-bank images picked from the current row and cell. Key handling moves a focus index
 * over the three controls, while touch input arrives as MenuItem events with ids 8000 to 8003,
 * both handled by onEvent or handleInput. Focus, row and cell are static, so they are shared with
 * any later instance, and activate reseeds row and cell each time the screen opens. Confirming
 * sends the text, the row and the chosen grid slot through PacketSender.
 */
package app.game3;

/*
 * Selection screen with a text input and two choosers (row and cell); the
 * chosen slot banks are previewed at the top of the panel.
 */
public final class SelectScreen
    extends GameHud implements Callback {

    private static SelectScreen instance;

    private MenuItem firstButton;
    private MenuItem secondButton;
    /**
     * Focus 0 is the text input, 1 the row chooser and 2 the cell chooser; it wraps over
     * StringTable.focusItems.length.
     */
    private static int focus;
    private static int selectedRow;
    private static int subIndex;
    /**
     * Set only by the 8002 and 8003 events; it is not read anywhere else.
     */
    private int choice = 0;

    private static TextInput panel;

    /*
     * Slot bank indices for the preview, by row (and cell for gridSlots).
     */
    private static int[][] gridSlots;
    /**
     * Indexed by selectedRow: row 0 previews banks 9 and 10, row 1 banks 0 and 1.
     */
    private static int[] sideSlots = { 9, 0 };
    private static int[] mainSlots = { 10, 1 };

    private static String errorMessage;

    static {
        initErrorMessage();
        // the table is not shipped: as long as the rows and cells it is indexed by, each cell the look it shows
        gridSlots = new int[StringTable.rowLabels.length][StringTable.cellLabels[0].length];
        // Each cell holds its own cell index, so in every row cell k maps to slot bank k.
        for (int row = 0; row < gridSlots.length; row++) {
            for (int cell = 0; cell < gridSlots[row].length; cell++) {
                gridSlots[row][cell] = cell;
            }
        }

        new SyncVector();
    }

    /**
     * Sizes the panel for the screen. On a 128-wide screen it fills the top at (0,0); otherwise a
     * 170x190 panel is centred, for example offsetX 35 and offsetY 50 on 240x320.
     */
    public SelectScreen() {
        /*
         * Panel size and position depend on the screen width.
         */
        if (GameScreen.screenWidth == 128) {
            Session.setSize(128, 120);
            Session.offsetX = (GameScreen.screenWidth - 128) / 2;
            Session.offsetY = 0;
        } else {
            Session.setSize(170, 190);
            Session.offsetX = (GameScreen.screenWidth - 170) / 2;
            Session.offsetY = (GameScreen.screenHeight - 220) / 2;
        }

        selectedRow = 1;

        panel = new TextInput();
        panel.title = StringTable.panelTitle;

        panel.width = 100;
        panel.left = Session.offsetX + 45;
        panel.left = Session.offsetX + Session.panelWidth / 2 - panel.width / 2;
        panel.top = Session.offsetY + 62;

        // The narrower width is set after left was computed from 100; render recomputes left with
        // the current width, so the first paint centres it.
        if (GameScreen.screenWidth == 128) {
            panel.width = 60;
        }

        panel.height = 26;
        panel.focused = true;
        panel.setInputMode(0);

        selectedRow = 1;
        subIndex = 0;

        // The ids 8000 to 8003 given here are the cases that onEvent switches on.
        centerButtonTarget = new MenuItem(StringTable.firstLabel, this, 8000, null);
        leftButtonTarget = new MenuItem(StringTable.secondLabel, this, 8001, null);

        firstButton = new MenuItem("", this, 8002, null, Session.offsetX + Session.panelWidth / 2 - GameHud.buttonWidth / 2, Session.offsetY + 70 + 30);
        secondButton = new MenuItem("", this, 8003, null, Session.offsetX + Session.panelWidth / 2 - GameHud.buttonWidth / 2, Session.offsetY + 70 + 70);

        // The right soft button starts as the text panel's handler because focus begins on the
        // text input.
        rightButtonTarget = panel.eventHandler;

    }

    private static void initErrorMessage() {
        errorMessage = decodeString40(new byte[] {});
    }

    @Override
    public final void onShow() {
        // Counts up once per call and wraps back to 100 after passing three screen widths plus
        // 100, for example past 820 on a 240-wide screen.
        Session.scrollX++;
        if (Session.scrollX > GameScreen.screenWidth * 3 + 100) {
            Session.scrollX = 100;
        }

        if (GameScreen.touchEnabled) {
            // Only wide touch screens move the soft buttons to a row 26 px above the bottom edge;
            // other layouts keep their positions.
            if (GameScreen.screenWidth >= 320) {
                if (leftButtonTarget != null) {
                    leftButtonTarget.x = GameScreen.screenWidth / 2 - 160;
                    leftButtonTarget.y = GameScreen.screenHeight - 26;
                }

                if (centerButtonTarget != null) {
                    centerButtonTarget.x = GameScreen.screenWidth / 2 - 35;
                    centerButtonTarget.y = GameScreen.screenHeight - 26;
                }

                if (rightButtonTarget != null) {
                    rightButtonTarget.x = GameScreen.screenWidth / 2 + 88;
                    rightButtonTarget.y = GameScreen.screenHeight - 26;
                }
            }
        }

        if (secondButton != null) {
            secondButton.release();
        }

        if (firstButton != null) {
            firstButton.release();
        }
    }

    private static String decodeString40(byte[] data) {
        byte[] key = new byte[] {  };
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[((i * 7) + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = h * 31 + (b[i] & 0xFF) & 0xFFFF;
        }
        int chk = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (h != chk) {
            return "";
        }
        try {
            return new String(b, 0, len, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public final void render(CanvasGraphics graphics) {
        try {
            GameScreen.drawBackground(graphics);

            UiPanels.fillPanel(Session.offsetX, Session.offsetY, Session.panelWidth, Session.panelHeight, graphics);

            int size = 40;

            if (GameScreen.screenWidth == 128) {
                size = 20;
            }

            // The row and cell choose three banks, and Actor2.layout[0][k] supplies, in order, a
            // slot index inside the bank, an x offset and a y offset that is subtracted from the
            // centre line.
            int hatSlot = gridSlots[selectedRow][subIndex];
            int sideSlot = sideSlots[selectedRow];
            int spearSlot = mainSlots[selectedRow];

            SlotBank tb = Session.slotBanks[hatSlot];
            SlotBank tb2 = Session.slotBanks[sideSlot];
            SlotBank tb3 = Session.slotBanks[spearSlot];

            int cx = GameScreen.screenWidth / 2;
            int cy = Session.offsetY + 50;

            // The grid-slot image is drawn last, so it sits on top of the side and main images.
            TileCache.drawTile(graphics, tb2.slots[Actor2.layout[0][1][0]].image, cx + Actor2.layout[0][1][1] + tb2.slots[Actor2.layout[0][1][0]].offsetX, cy - Actor2.layout[0][1][2] + tb2.slots[Actor2.layout[0][1][0]].offsetY, 0, 0);
            TileCache.drawTile(graphics, tb3.slots[Actor2.layout[0][2][0]].image, cx + Actor2.layout[0][2][1] + tb3.slots[Actor2.layout[0][2][0]].offsetX, cy - Actor2.layout[0][2][2] + tb3.slots[Actor2.layout[0][2][0]].offsetY, 0, 0);
            TileCache.drawTile(graphics, tb.slots[Actor2.layout[0][0][0]].image, cx + Actor2.layout[0][0][1] + tb.slots[Actor2.layout[0][0][0]].offsetX, cy - Actor2.layout[0][0][2] + tb.slots[Actor2.layout[0][0][0]].offsetY, 0, 0);
            if (!GameScreen.touchEnabled) {
                /*
                 * Blinking arrows (sprite 989) on both sides of the focused line;
                 * lines after the first are pulled up by 5 px.
                 */
                for (int i = 0; i < StringTable.focusItems.length; i++) {
                    if (focus == i) {
                        int shift = i > 0 ? 5 * -1 : 0;
                        // The 1 px nudge applies when frameCounter % 7 is 4, 5 or 6; with size 40
                        // the second line's arrows sit at offsetY + 111.
                        TileCache.drawTile(graphics, 989, Session.offsetX + 10 + (GameScreen.frameCounter % 7 > 3 ? 1 : 0), Session.offsetY + 76 + i * size + shift, 2, Colors.selectionColor);
                        TileCache.drawTile(graphics, 989, Session.offsetX + Session.panelWidth - 15 - (GameScreen.frameCounter % 7 > 3 ? 1 : 0), Session.offsetY + 76 + i * size + shift, 0, Colors.selectionColor);
                    }
                }
            }
            // Touch mode paints the buttons with their labels, while key mode draws frames, fills
            // the focused one and writes the captions at size and twice size below offsetY + 66.
            if (GameScreen.touchEnabled) {
                firstButton.label = StringTable.rowLabels[selectedRow];
                firstButton.paint(graphics);

                secondButton.label = StringTable.cellLabels[selectedRow][subIndex];
                secondButton.paint(graphics);

            } else {
                UiPanels.drawFrame(firstButton.x, firstButton.y, firstButton.width, firstButton.height, graphics);

                if (focus == 1) {
                    graphics.setColor(UiPanels.highlightColor);
                    graphics.fillRect(firstButton.x, firstButton.y, firstButton.width, firstButton.height);

                    UiPanels.drawFrame(firstButton.x, firstButton.y, firstButton.width, firstButton.height, graphics);
                }

                UiPanels.drawFrame(secondButton.x, secondButton.y, secondButton.width, secondButton.height, graphics);

                if (focus == 2) {
                    graphics.setColor(UiPanels.highlightColor);
                    graphics.fillRect(secondButton.x, secondButton.y, secondButton.width, secondButton.height);

                    UiPanels.drawFrame(secondButton.x, secondButton.y, secondButton.width, secondButton.height, graphics);
                }

                BitmapFont.fontCaption.drawString(graphics, StringTable.rowLabels[selectedRow], Session.offsetX + 85, Session.offsetY + 66 + size, 2);
                BitmapFont.fontCaption.drawString(graphics, StringTable.cellLabels[selectedRow][subIndex], Session.offsetX + 85, Session.offsetY + 66 + size * 2, 2);
            }

            // Position is recomputed every frame from the current Session offsets, so the field
            // follows any change to them.
            panel.left = Session.offsetX + Session.panelWidth / 2 - panel.width / 2;
            panel.top = Session.offsetY + 62;
            panel.placeholder = StringTable.panelTitle;
            panel.paint(graphics);

            super.render(graphics);

            graphics.setColor(0);
        } catch (Exception e) {
            System.out.println(errorMessage);
            e.printStackTrace();
        }

    }

    @Override
    public final void handleInput() {
        // Key flags: 2 up, 8 down, 4 left, 6 right
        if (GameScreen.keyPressedFlags[2] && --focus < 0) {
            focus = StringTable.focusItems.length - 1;
        }
        if (GameScreen.keyPressedFlags[8]) {
            if (++focus >= StringTable.focusItems.length) {
                focus = 0;
            }
        }

        if (focus == 0) {
            // Only focus 0 routes the right soft button to the text panel and ticks it; focus 1
            // clears the button, and focus 2 leaves whatever the previous focus set.
            rightButtonTarget = panel.eventHandler;

            panel.onTick();
        }

        if (focus == 1) {
            if (GameScreen.keyPressedFlags[4] && --selectedRow < 0) {
                selectedRow = StringTable.rowLabels.length - 1;
            }
            if (GameScreen.keyPressedFlags[6]) {
                if (++selectedRow > StringTable.rowLabels.length - 1) {
                    selectedRow = 0;
                }
            }

            rightButtonTarget = null;
        }
        if (focus == 2) {
            // The cell wraps by row 0's cell count for every row.
            if (GameScreen.keyPressedFlags[4] && --subIndex < 0) {
                subIndex = StringTable.cellLabels[0].length - 1;
            }
            if (GameScreen.keyPressedFlags[6]) {
                if (++subIndex > StringTable.cellLabels[0].length - 1) {
                    subIndex = 0;
                }
            }
        }

        // A press inside the strip around the text field moves focus back to it.
        if (GameScreen.pointerDown && GameScreen.pointerInRect(Session.offsetX + 5, Session.offsetY + 65, Session.panelWidth - 5, GameHud.hudMargin)) {
            focus = 0;
        }

        super.handleInput();

        // Flags are cleared only after super.handleInput, so the base handler still sees this
        // frame's presses.
        GameScreen.clearKeyFlags();
        GameScreen.clearPressFlags();
    }

    @Override
    public final void onEvent(int type, Object data) {
        switch (type) {
            // The first touch button focuses the row chooser and steps the row back by one with
            // wrap; choice equals focus here, so the step always runs.
            case 8002:
                choice = 1;

                focus = 1;
                if (choice == focus && --selectedRow < 0) {
                    selectedRow = StringTable.rowLabels.length - 1;
                }
                break;

            // The second touch button focuses the cell chooser and steps the cell forward with
            // wrap.
            case 8003:
                choice = 2;

                focus = 2;
                if (choice == focus && ++subIndex > StringTable.cellLabels[0].length - 1) {
                    subIndex = 0;
                }
                break;

            case 8000:
                // Sends the typed text, the row index and the grid value for the current row and
                // cell, which is the cell index as the table is built.
                PacketSender.getInstance().sendStringTwoBytes(panel.getText(), selectedRow, gridSlots[selectedRow][subIndex]);

                break;

            case 8001:
                // Going back skips the page selector when it reports no pages.
                if (PageSelectScreen.getInstance().noPages) {
                    GameScreen.gameState.activate();
                } else {
                    PageSelectScreen.getInstance().activate();
                }
                break;

        }
    }

    @Override
    public final void activate() {
        // Reseeds the choosers from the frame counter: row 0 or 1 and cell 0 to 3, for example
        // frame 7 gives row 1 and cell 3.
        selectedRow = GameScreen.frameCounter % 2;
        subIndex = GameScreen.frameCounter % 4;

        super.activate();
    }

    @Override
    public final void handleKey(int key) {
        /*
         * Forwards key presses to the text input panel.
         */
        panel.handleKey(key);
    }

    /*
     * Returns the cached SelectScreen instance, instantiating lazily on first access.
     */
    public static SelectScreen getInstance() {
        if (instance == null) {
            instance = new SelectScreen();
        }

        return instance;
    }
}
