/*
 * Runs a character setup screen with a name text field, a primary option row, a secondary option
 * row and a live sprite preview. The constructor lays out the panel and widgets. update moves
 * keyboard focus across three rows and changes the two option indexes. paint draws the preview and
 * rows from the same indexes. onEvent reacts to the soft keys and option buttons, sending the
 * chosen name and options or going back. All selection state is static, so the lazily created
 * single instance and every call share it.
 */
package app.game;

public final class SelectScreen extends BaseScreen implements Listener {
    private int pendingMode = 0;
    private static int[] rightIds;
    private static int colIndex;
    /**
     * Focused keyboard row: 0 is the name field, 1 the primary option, 2 the secondary option; it
     * wraps over Strings.selectRows.length.
     */
    private static int rowIndex;
    /**
     * Despite its name, this is the name text field; its repeatTimer serves as the right soft key
     * while row 0 has focus.
     */
    private static TextInput backButton;
    private static String errorMessage;
    private static SelectScreen instance;
    private Button rightButton2;
    private Button leftButton2;
    /**
     * Picks the row of tabIds and the entry of middleIds, rightIds and Strings.primaryOptions;
     * those three tables have two rows, so only 0 and 1 index them.
     */
    private static int selectedIndex;
    private static int[] middleIds;
    private static int[][] tabIds;

    static {
        initErrorMessage();
        // Every row maps a column to its own index, for example tabIds[1][3] = 3, so the column
        // chosen is itself the frame bank id of the top preview part.
        tabIds = new int[2][Strings.secondaryOptions[0].length]; // the head table is missing: the head chosen is its own look
        for (int i = 0; i < tabIds.length; i++) {
            for (int j = 0; j < tabIds[i].length; j++) {
                tabIds[i][j] = j;
            }
        }
        // Per primary option, the frame banks of the other two preview parts: option 0 uses banks
        // 9 and 10, option 1 uses banks 0 and 1.
        middleIds = new int[]{9, 0};
        rightIds = new int[]{10, 1};
        new SyncVector();
    }

    public SelectScreen() {
        // Tiny 128-wide screens get a compact panel at the top; otherwise a 170x190 panel is
        // centred, using 220 as the height, e.g. width 240 gives panelX 35.
        if (GameScreen.screenWidth == 128) {
            Game.setPanelSize(128, 120);
            Game.panelX = (GameScreen.screenWidth - 128) / 2;
            Game.panelY = 0;
        } else {
            Game.setPanelSize(170, 190);
            Game.panelX = (GameScreen.screenWidth - 170) / 2;
            Game.panelY = (GameScreen.screenHeight - 220) / 2;
        }

        selectedIndex = 1;
        backButton = new TextInput();
        backButton.hint = Strings.nameHint;
        backButton.width = 100;
        backButton.left = Game.panelX + 45;
        // Centres the field in the panel: with panel width 170 and field width 100 the left edge
        // lands at panelX + 35.
        backButton.left = Game.panelX + Game.panelWidth / 2 - backButton.width / 2;
        backButton.top = Game.panelY + 62;
        if (GameScreen.screenWidth == 128) {
            // The width shrinks after left was computed; paint recomputes left every frame, so the
            // narrower field is still centred when drawn.
            backButton.width = 60;
        }

        backButton.height = 26;
        backButton.focused = true;
        backButton.setInputMode(0);
        selectedIndex = 1;
        colIndex = 0;
        // Codes 8000 to 8003 are the switch cases handled in onEvent.
        centerButton = new Button(Strings.confirmLabel, this, 8000, null);
        leftButton = new Button(Strings.backLabel, this, 8001, null);
        // The two option buttons sit 40 px apart below the name field, centred on the panel using
        // the BaseScreen.minOption width.
        leftButton2 = new Button("", this, 8002, null, Game.panelX + Game.panelWidth / 2 - BaseScreen.minOption / 2,
                Game.panelY + 70 + 30);
        rightButton2 = new Button("", this, 8003, null, Game.panelX + Game.panelWidth / 2 - BaseScreen.minOption / 2,
                Game.panelY + 70 + 70);
        // Hands the right soft key to the text field; update swaps it back in or clears it as
        // focus moves between rows.
        rightButton = backButton.repeatTimer;
    }

    private static void initErrorMessage() {
        errorMessage = decodeString5(new byte[]{});
    }

    @Override
    public final void updateLayout() {
        // Advances one step per layout pass and wraps to 100 once past three screen widths plus
        // 100, e.g. after 820 on a 240-wide screen.
        Game.viewX += 1;
        if (Game.viewX > GameScreen.screenWidth * 3 + 100) {
            Game.viewX = 100;
        }

        // On wide pointer screens the soft keys are pinned 26 px from the bottom around the
        // centre; at width 320 they land at x 0, 125 and 248.
        if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
            if (leftButton != null) {
                leftButton.posX = GameScreen.screenWidth / 2 - 160;
                leftButton.posY = GameScreen.screenHeight - 26;
            }

            if (centerButton != null) {
                centerButton.posX = GameScreen.screenWidth / 2 - 35;
                centerButton.posY = GameScreen.screenHeight - 26;
            }

            if (rightButton != null) {
                rightButton.posX = GameScreen.screenWidth / 2 + 88;
                rightButton.posY = GameScreen.screenHeight - 26;
            }
        }

        if (rightButton2 != null) {
            rightButton2.tryActivate();
        }

        if (leftButton2 != null) {
            leftButton2.tryActivate();
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString5(byte[] data) {
        byte[] key = new byte[]{};
        // The loop reads key through a mask of 15, so it needs a key of at least 16 bytes.
        if (key.length == 0) return "";
        // The last two bytes are the checksum, so data must hold at least two bytes or the array
        // size goes negative.
        int len = data.length - 2;
        byte[] decoded = new byte[len];

        // Each byte is XORed with i * 13 and with a key byte picked by (i * 7 + 3) & 15, then has
        // another key byte subtracted, all kept to 8 bits.
        for (int i = 0; i < len; ++i) {
            decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[(i * 7 + 3)
                    & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;
        for (int i = 0; i < len; ++i) {
            // Hash of 31 times the running value plus each byte, kept to 16 bits; for bytes 1 and
            // 2 it gives 31 + 2 = 33.
            checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
        }

        // The stored checksum is big-endian: the high byte comes first in data.
        if (checksum != ((data[len] & 255) << 8 | data[len + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, len, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        try {
            GameScreen.drawBackground(g);
            UiPainter.drawPanel(Game.panelX, Game.panelY, Game.panelWidth, Game.panelHeight, g);
            int menuRowSpacing = 40;
            if (GameScreen.screenWidth == 128) {
                menuRowSpacing = 20;
            }

            // The top part follows both indexes; the middle and right parts follow only the
            // primary option.
            int tabId = tabIds[selectedIndex][colIndex];
            int middleId = middleIds[selectedIndex];
            int rightId = rightIds[selectedIndex];
            FrameBank tabBank = Game.frameBanks[tabId];
            FrameBank middleBank = Game.frameBanks[middleId];
            FrameBank rightBank = Game.frameBanks[rightId];
            int midX = GameScreen.screenWidth / 2;
            int midY = Game.panelY + 50;
            {
                // poseParts[0][part] holds {frame index, dx, dy}. dy is subtracted, so a positive
                // value raises the part. The top part is drawn last so it overlaps the other two.
                int h = 0;
                SpriteCache.drawFrame(g, middleBank.frames[Player.poseParts[h][1][0]].imageId,
                        midX + Player.poseParts[h][1][1] + middleBank.frames[Player.poseParts[h][1][0]].offsetX,
                        midY - Player.poseParts[h][1][2] + middleBank.frames[Player.poseParts[h][1][0]].offsetY, 0, 0);
                SpriteCache.drawFrame(g, rightBank.frames[Player.poseParts[h][2][0]].imageId,
                        midX + Player.poseParts[h][2][1] + rightBank.frames[Player.poseParts[h][2][0]].offsetX,
                        midY - Player.poseParts[h][2][2] + rightBank.frames[Player.poseParts[h][2][0]].offsetY, 0, 0);
                SpriteCache.drawFrame(g, tabBank.frames[Player.poseParts[h][0][0]].imageId,
                        midX + Player.poseParts[h][0][1] + tabBank.frames[Player.poseParts[h][0][0]].offsetX,
                        midY - Player.poseParts[h][0][2] + tabBank.frames[Player.poseParts[h][0][0]].offsetY, 0, 0);
            }
            if (!GameScreen.hasPointer) {
                for (int i = 0; i < Strings.selectRows.length; ++i) {
                    if (rowIndex == i) {
                        // Rows after the first are lifted 5 px. The arrows shift 1 px on 4 of
                        // every 7 frames, so they blink; row 2 with spacing 40 sits at panelY +
                        // 151.
                        int off = i > 0 ? -5 : 0;
                        SpriteCache.drawFrame(g, 989,
                                Game.panelX + 10 + (GameScreen.frameCounter % 7 > 3 ? 1 : 0),
                                Game.panelY + 76 + i * menuRowSpacing + off, 2, Colors.highlight);
                        SpriteCache.drawFrame(g, 989,
                                Game.panelX + Game.panelWidth - 15 - (GameScreen.frameCounter % 7 > 3 ? 1 : 0),
                                Game.panelY + 76 + i * menuRowSpacing + off, 0, Colors.highlight);
                    }
                }
            }
            if (GameScreen.hasPointer) {
                leftButton2.text = Strings.primaryOptions[selectedIndex];
                leftButton2.paint(g);
                rightButton2.text = Strings.secondaryOptions[selectedIndex][colIndex];
                rightButton2.paint(g);
            } else {
                // Without a pointer the option rows are plain bevel boxes; the focused one gets a
                // shaded fill and is re-bevelled so the edge sits on top of the fill.
                UiPainter.drawBevel(leftButton2.posX, leftButton2.posY, leftButton2.width, leftButton2.height, g);
                if (rowIndex == 1) {
                    g.setColor(UiPainter.shadowFill);
                    g.fillRect(leftButton2.posX, leftButton2.posY, leftButton2.width, leftButton2.height);
                    UiPainter.drawBevel(leftButton2.posX, leftButton2.posY, leftButton2.width, leftButton2.height, g);
                }

                UiPainter.drawBevel(rightButton2.posX, rightButton2.posY, rightButton2.width, rightButton2.height, g);
                if (rowIndex == 2) {
                    g.setColor(UiPainter.shadowFill);
                    g.fillRect(rightButton2.posX, rightButton2.posY, rightButton2.width, rightButton2.height);
                    UiPainter.drawBevel(rightButton2.posX, rightButton2.posY, rightButton2.width, rightButton2.height, g);
                }

                BitmapFont.fontF.drawText(g, Strings.primaryOptions[selectedIndex], Game.panelX + 85,
                        Game.panelY + 66 + menuRowSpacing, 2);
                BitmapFont.fontF.drawText(g, Strings.secondaryOptions[selectedIndex][colIndex], Game.panelX + 85,
                        Game.panelY + 66 + (menuRowSpacing << 1), 2);
            }

            backButton.left = Game.panelX + Game.panelWidth / 2 - backButton.width / 2;
            backButton.top = Game.panelY + 62;
            backButton.placeholder = Strings.nameHint;
            backButton.drawFramed(g);
            super.paint(g);
            g.setColor(0);
        } catch (Exception ex) {
            System.out.println(errorMessage);
            ex.printStackTrace();
        }
    }

    @Override
    public final void update() {
        // Keys 2 and 8 move focus up and down with wraparound; keys 4 and 6 below step the option
        // of the focused row.
        if (GameScreen.keyTapped[2]) {
            --rowIndex;
            if (rowIndex < 0) {
                rowIndex = Strings.selectRows.length - 1;
            }
        }

        if (GameScreen.keyTapped[8]) {
            ++rowIndex;
            if (rowIndex >= Strings.selectRows.length) {
                rowIndex = 0;
            }
        }

        // Only the focused name field is ticked and owns the right soft key; row 1 clears that key
        // and row 2 leaves it as it was.
        if (rowIndex == 0) {
            rightButton = backButton.repeatTimer;
            backButton.onTick();
        }

        if (rowIndex == 1) {
            if (GameScreen.keyTapped[4]) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = Strings.primaryOptions.length - 1;
                }
            }

            if (GameScreen.keyTapped[6]) {
                ++selectedIndex;
                if (selectedIndex > Strings.primaryOptions.length - 1) {
                    selectedIndex = 0;
                }
            }
            rightButton = null;
        }

        if (rowIndex == 2) {
            if (GameScreen.keyTapped[4]) {
                --colIndex;
                if (colIndex < 0) {
                    // The column wraps on the width of the first secondary row, which tabIds also
                    // uses for both of its rows.
                    colIndex = Strings.secondaryOptions[0].length - 1;
                }
            }

            if (GameScreen.keyTapped[6]) {
                ++colIndex;
                if (colIndex > Strings.secondaryOptions[0].length - 1) {
                    colIndex = 0;
                }
            }

        }

        // A pointer release over the name field strip moves focus back to row 0.
        if (GameScreen.pointerReleased && GameScreen.isTouchInside(Game.panelX + 5, Game.panelY + 65, Game.panelWidth - 5,
                BaseScreen.margin)) {
            rowIndex = 0;
        }

        super.update();
        // Input flags are cleared after the base update has seen them, so a tap is not handled
        // again on the next frame.
        GameScreen.clearTapped();
        GameScreen.clearKeys();
    }

    @Override
    public final void onEvent(int eventCode, Object data) {
        switch (eventCode) {
            case 8000:
                // Sends the entered name, the primary index and the top part's frame bank id,
                // which is the chosen column.
                PacketSender.getInstance().sendTextTwoBytes(backButton.getText(), selectedIndex,
                        tabIds[selectedIndex][colIndex]);
                return;
            case 8001: {
                // Back goes to the result screen when the slot menu is empty, otherwise to the
                // slot menu.
                if (SlotMenuScreen.getInstance().empty) {
                    GameScreen.resultScreen.show();
                } else {
                    SlotMenuScreen.getInstance().show();
                }
            }

            return;
            case 8002:
                // A tap on the primary button focuses row 1 and steps the option backward with
                // wraparound; the secondary button below focuses row 2 and steps forward.
                pendingMode = 1;
                rowIndex = 1;
                if (pendingMode == rowIndex) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = Strings.primaryOptions.length - 1;
                    }
                }
                break;
            case 8003:
                pendingMode = 2;
                rowIndex = 2;
                if (pendingMode == rowIndex) {
                    ++colIndex;
                    if (colIndex > Strings.secondaryOptions[0].length - 1) {
                        colIndex = 0;
                    }
                }
        }


    }

    @Override
    public final void show() {
        // Starting choices come from the frame counter, e.g. counter 7 gives primary 1 and column
        // 3.
        selectedIndex = GameScreen.frameCounter % 2;
        colIndex = GameScreen.frameCounter % 4;
        super.show();
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // Keys always go to the name field, whatever row has focus.
        backButton.handleKey(keyCode);
    }

    public static SelectScreen getInstance() {
        // The panel layout is fixed when the first call builds the instance; later calls reuse it
        // unchanged.
        if (instance == null) {
            instance = new SelectScreen();
        }

        return instance;
    }
}
