/*
 * Runs a menu screen where the user types text into a field, picks a world and a level, and sees a
 * three-layer character preview for that choice. The start action sends the text, the world index
 * and the chosen level's part id through the server link. State sits mostly in static fields
 * shared with the single instance from getInstance: focusRow picks which row (text field, world,
 * level) key presses edit, and worldIndex and levelIndex index both the part-id tables and the
 * name tables. processActions consumes key flags and clears them, render draws from the current
 * indices, and onEvent handles button ids 8000 to 8003.
 */
package unnamed;

public final class LevelSelectScreen extends BaseScreen implements Listener
{

    /**
     * Set by the world and level button events just before focusRow is set to the same value.
     */
    private int lastTab = 0;

    private static int[] overlayPartIds;

    private static int levelIndex;

    /**
     * Row 0 is the text field, row 1 the world row and row 2 the level row; it wraps over
     * tabNames.length.
     */
    private static int focusRow;

    private static TextEntryField backButton;

    private static String errorMessage;

    private static LevelSelectScreen instance;

    private MenuButton levelButton;

    private MenuButton worldButton;

    private static int worldIndex;

    /**
     * Indexed by worldIndex: world 0 draws its base from part table 9 and its overlay from table
     * 10, world 1 from tables 0 and 1.
     */
    private static int[] basePartIds;

    /**
     * Indexed [worldIndex][levelIndex]; the entry picks the front layer's part table and is also
     * the value sent on start.
     */
    private static int[][] levelPartIds;

    static
    {
        initStrings();
        levelPartIds = new int[][] {{0, 1, 2, 3}, {0, 1, 2, 3}}; // the looks table is missing: each look is sent as its number (2 worlds x 4 looks)
        basePartIds = new int[]{9, 0};
        overlayPartIds = new int[]{10, 1};
        new SyncList();
    }


    public LevelSelectScreen()
    {
        // 128-wide screens get a 128x120 panel at the top; others get 170x190, centred against a
        // 220-high area, e.g. 240x320 gives offsetX 35 and offsetY 50.
        if (MainCanvas.screenWidth == 128)
        {
            World.setSize(128, 120);
            World.offsetX = (MainCanvas.screenWidth - 128) / 2;
            World.offsetY = 0;
        }
        else
        {
            World.setSize(170, 190);
            World.offsetX = (MainCanvas.screenWidth - 170) / 2;
            World.offsetY = (MainCanvas.screenHeight - 220) / 2;
        }
        worldIndex = 1;
        backButton = new TextEntryField();
        backButton.setText(StringConstants.titleText);
        backButton.width = 100;
        backButton.fontPadding = World.offsetX + 45;
        // fontPadding acts as the field's x here: on a 170-wide panel a 100-wide field starts at
        // offsetX + 35.
        backButton.fontPadding = World.offsetX + (World.width / 2 - backButton.width / 2);
        backButton.y = World.offsetY + 62;
        if (MainCanvas.screenWidth == 128)
        {
            backButton.width = 60;
        }
        backButton.height = 26;
        backButton.editing = true;
        backButton.setInputMode(0);
        worldIndex = 1;
        levelIndex = 0;
        // The ids passed here are the ones onEvent switches on.
        downTarget = new MenuButton(StringConstants.startLabel, this, 8000, null);
        upTarget = new MenuButton(StringConstants.savesLabel, this, 8001, null);
        worldButton = new MenuButton("", this, 8002, null, World.offsetX + (World.width / 2 - buttonWidth / 2), World.offsetY + 70 + 30);
        levelButton = new MenuButton("", this, 8003, null, World.offsetX + (World.width / 2 - buttonWidth / 2), World.offsetY + 70 + 70);
        // Makes the text field's repeat timer a third soft target; processActions replaces or
        // clears it as the focus moves.
        leftTarget = backButton.repeatTimer;
    }

    private static void initStrings()
    {
        errorMessage = decodeString(new byte[]{});
    }

    @Override
    public final void onPause()
    {
        World.tickCount++;
        // Keeps the counter cycling, e.g. on a 240-wide screen it drops back to 100 once it passes
        // 820.
        if ( World.tickCount > MainCanvas.screenWidth * 3 + 100)
        {
            World.tickCount = 100;
        }
        if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320)
        {
            if (upTarget != null)
            {
                // With a pointer on screens at least 320 wide, the three targets share the bottom
                // 26-pixel strip, at centre minus 160, centre minus 35 and centre plus 88.
                upTarget.x = MainCanvas.screenWidth / 2 - 320 / 2;
                upTarget.y = MainCanvas.screenHeight - 26;
            }
            if (downTarget != null)
            {
                downTarget.x = MainCanvas.screenWidth / 2 - 70 / 2;
                downTarget.y = MainCanvas.screenHeight - 26;
            }
            if (leftTarget != null)
            {
                leftTarget.x = MainCanvas.screenWidth / 2 + 176 / 2;
                leftTarget.y = MainCanvas.screenHeight - 26;
            }
        }
        if (levelButton != null)
        {
            levelButton.handleClick();
        }
        if (worldButton != null)
        {
            worldButton.handleClick();
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data)
    {
        // The last two bytes carry the checksum, so only the bytes before them are decoded.
        int length = data.length - 2;
        byte[] key = {};
        // Returns before any key byte is read, so the loops below never index an empty key.
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];
        for (int index = 0; index < length; index++)
        {
            // Both key indices are masked to 0 to 15, so the key is read as a 16-byte table.
            decoded[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff)
                    & 0xff);
        }
        int hash = 0;
        for (int index = 0; index < length; index++)
        {
            // Hash kept to 16 bits, e.g. decoded bytes 1 then 2 give 1, then 1 * 31 + 2 = 33.
            hash = hash * 31 + (decoded[index] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian, so a hash of 33 must match trailing bytes 0x00 and
        // 0x21.
        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff))
        {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e)
        {
            return "";
        }
    }

    @Override
    public final void render(Graphics2 g)
    {
        try {
            MainCanvas.drawBackground(g);

            Panels.drawPanel(World.offsetX, World.offsetY, World.width, World.height, g);

            int rowSpacing = 40;
            if (MainCanvas.screenWidth ==128)
            {
                rowSpacing = 20;
            }
            // The three tables are chosen once per frame from the current world and level.
            int modelIndex = levelPartIds[worldIndex][levelIndex];
            int modelIndex1 = basePartIds[worldIndex];
            int modelIndex2 = overlayPartIds[worldIndex];
            PartTable renderModel = World.partTables[modelIndex];
            PartTable renderModel1 = World.partTables[modelIndex1];
            PartTable renderModel2 = World.partTables[modelIndex2];
            int centerX = MainCanvas.screenWidth / 2;
            int baseY = World.offsetY + 50;
            // Each poseOffsets[0][k] entry holds a part index, an x shift and a y shift (y is
            // subtracted). Base, overlay and front are drawn in that order, so the front layer
            // ends up on top.
            SpriteCache.drawFrameFlipped(g, renderModel1.parts[Player2.poseOffsets[0][1][0]].frame, centerX + Player2.poseOffsets[0][1][1] + renderModel1.parts[Player2.poseOffsets[0][1][0]].offsetX, baseY - Player2.poseOffsets[0][1][2] + renderModel1.parts[Player2.poseOffsets[0][1][0]].offsetY, 0, 0);

            SpriteCache.drawFrameFlipped(g, renderModel2.parts[Player2.poseOffsets[0][2][0]].frame, centerX + Player2.poseOffsets[0][2][1] + renderModel2.parts[Player2.poseOffsets[0][2][0]].offsetX, baseY - Player2.poseOffsets[0][2][2] + renderModel2.parts[Player2.poseOffsets[0][2][0]].offsetY, 0, 0);

            SpriteCache.drawFrameFlipped(g, renderModel.parts[Player2.poseOffsets[0][0][0]].frame, centerX + Player2.poseOffsets[0][0][1] + renderModel.parts[Player2.poseOffsets[0][0][0]].offsetX, baseY - Player2.poseOffsets[0][0][2] + renderModel.parts[Player2.poseOffsets[0][0][0]].offsetY, 0, 0);



            if (!MainCanvas.hasPointer)
            {
                for (int row = 0; row < StringConstants.tabNames.length; row++)
                {
                    if (focusRow == row)
                    {
                        int rowOffset = row > 0 ? -5 : 0;
                        // The arrows flanking the focused row move by one pixel on frames where
                        // frameCounter % 7 is 4, 5 or 6; rows after row 0 are raised 5 pixels.
                        SpriteCache.drawFrameFlipped(g, 989, World.offsetX + 10 + (MainCanvas.frameCounter % 7 > 3 ? 1 : 0), World.offsetY + 76 + row * rowSpacing + rowOffset, 2, Colors.arrowColor);

                        SpriteCache.drawFrameFlipped(g, 989, World.offsetX + World.width - 15 - (MainCanvas.frameCounter % 7 > 3 ? 1 : 0), World.offsetY + 76 + row * rowSpacing + rowOffset, 0, Colors.arrowColor);
                    }
                }

            }

            if (MainCanvas.hasPointer)
            {
                // Labels are refreshed every frame so they follow index changes from keys or taps.
                worldButton.label = StringConstants.worldNames[worldIndex];
                worldButton.draw(g);
                levelButton.label =StringConstants.levelNames[worldIndex][levelIndex];
                levelButton.draw(g);
            } else {
                Panels.drawFrame(worldButton.x, worldButton.y, worldButton.width, worldButton.height, g);
                if ( focusRow == 1)
                {
                    g.setColor(Panels.highlightColor);
                    // The frame is drawn again after the fill so its border stays visible over the
                    // highlight.
                    g.fillRectangle(worldButton.x, worldButton.y, worldButton.width, worldButton.height);
                    Panels.drawFrame(worldButton.x, worldButton.y, worldButton.width, worldButton.height, g);
                }
                Panels.drawFrame(levelButton.x, levelButton.y, levelButton.width, levelButton.height, g);
                if ( focusRow == 2)
                {
                    g.setColor(Panels.highlightColor);
                    g.fillRectangle(levelButton.x, levelButton.y, levelButton.width, levelButton.height);
                    Panels.drawFrame(levelButton.x, levelButton.y, levelButton.width, levelButton.height, g);
                }
                Fonts.fontMono.drawString(g, StringConstants.worldNames[worldIndex], World.offsetX + 85, World.offsetY + 66 + rowSpacing, 2);
                // The level name sits one rowSpacing below the world name, at twice rowSpacing.
                Fonts.fontMono.drawString(g, StringConstants.levelNames[worldIndex][levelIndex], World.offsetX + 85, World.offsetY + 66 + (rowSpacing << 1), 2);
            }
            // The field is re-placed every frame from the current World offsets.
            backButton.fontPadding = World.offsetX + (World.width / 2 - backButton.width / 2);
            backButton.y = World.offsetY + 62;
            backButton.title = StringConstants.titleText;
            backButton.paintWithBorder(g);
            super.render(g);
            g.setColor(0);
        } catch (Exception e)
        {
             // Any exception while drawing is printed and dropped, so that frame can stay partly
             // drawn.
             System.out.println(errorMessage);
             e.printStackTrace();
        }
    }

    @Override
    public final void processActions()
    {
        // keys 2 and 8 move the focus row, keys 4 and 6 change the focused value
        if (MainCanvas.keyDownFlags[2] && --focusRow < 0)
        {
            focusRow = StringConstants.tabNames.length - 1;
        }
        if (MainCanvas.keyDownFlags[8] && ++focusRow >= StringConstants.tabNames.length)
        {
            focusRow = 0;
        }
        if ( focusRow == 0)
        {
            // Only while row 0 has focus does the field get ticks and the left target.
            leftTarget = backButton.repeatTimer;
            backButton.tick();
        }
        if ( focusRow == 1)
        {
            if (MainCanvas.keyDownFlags[4] && --worldIndex < 0)
            {
                worldIndex = StringConstants.worldNames.length - 1;
            }
            if (MainCanvas.keyDownFlags[6] && ++worldIndex > StringConstants.worldNames.length -1)
            {
                worldIndex = 0;
            }
            leftTarget = null;
        }
        if ( focusRow == 2)
        {
            if (MainCanvas.keyDownFlags[4] && --levelIndex < 0)
            {
                // Levels wrap by the length of levelNames[0] whatever the world.
                levelIndex = StringConstants.levelNames[0].length - 1;
            }
            if (MainCanvas.keyDownFlags[6] && ++levelIndex > StringConstants.levelNames[0].length - 1)
            {
                levelIndex = 0;
            }
        }
        // A touch on the text field's strip moves focus to row 0.
        if ( MainCanvas.pointerPending && MainCanvas.isTouchInRect(World.offsetX + 5, World.offsetY + 65, World.width - 5, lineHeight))
        {
            focusRow = 0;
        }
        super.processActions();
        // Flags are cleared after handling so one press acts only once.
        MainCanvas.clearKeys();
        MainCanvas.clearKeyStates();
    }

    @Override
    public final void onEvent(int id, Object data)
    {
        switch (id)
        {
            case 8000:
                ServerLink network = ServerLink.getInstance();
                String text = backButton.getText();
                int[] levelIds = levelPartIds[worldIndex];
                int level = levelIndex;
                // Sends the level's entry from levelPartIds rather than levelIndex itself.
                network.sendStringTwoBytes(text, worldIndex, levelIds[level]);
                return;
            case 8001:
                // With no saves the game menu starts straight away; otherwise the save-slot menu
                // opens.
                if (SaveSlotMenu.getInstance().noSaves)
                {
                    MainCanvas.gameMenu.start();
                    return;
                }
                SaveSlotMenu.getInstance().onEnter();
                return;
            case 8002:
                lastTab = 1;
                focusRow = 1;
                // lastTab and focusRow were just given equal values, so a tap always steps the
                // world back one, wrapping to the last world.
                if ( lastTab == focusRow && --worldIndex < 0)
                {
                    worldIndex = StringConstants.worldNames.length - 1;
                    return;
                }
                return;
            case 8003:
                lastTab = 2;
                focusRow = 2;
                // Likewise a tap always steps the level forward, wrapping to 0 after the last.
                if ( lastTab == focusRow && ++levelIndex > StringConstants.levelNames[0].length - 1)
                {
                    levelIndex = 0;
                    return;
                }
                return;
        }
    }

    @Override
    public final void onEnter()
    {
        // The start choice depends on frameCounter, e.g. 7 gives world 1 and level 3.
        worldIndex = MainCanvas.frameCounter % 2;
        levelIndex = MainCanvas.frameCounter % 4;
        super.onEnter();
    }

    @Override
    public final void handleKey(int key)
    {
        // Every key goes to the text field, whatever row has focus.
        backButton.handleKey(key);
    }

    public static LevelSelectScreen getInstance()
    {
        if (instance == null)
        {
            // The constructor, and with it the layout and index setup, runs only on the first
            // call.
            instance = new LevelSelectScreen();
        }
        return instance;
    }
}
