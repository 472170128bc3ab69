/*
 * Lays out three character slots in a row and lets the player pick one with keys or touch, then
 * acts on it through selectSlot. The names, descriptions, levels, part-id arrays and partIndices
 * must hold three entries before show or paint, which index them directly, and a null name marks
 * an empty slot. Touch selection is deferred: a release over the slots starts a five-frame
 * countdown in onUpdate, after which selectSlot either sends the stored name or opens
 * LevelSelectScreen. show skips the screen when every slot is empty.
 */
package app.game2;

/** Save/slot selection screen showing three player character slots with names and levels. */
public final class SlotMenuScreen extends PlayScreen implements Listener
{
    private static SlotMenuScreen instance;
    public byte[] partIndices;
    /**
     * Starts true and is only ever cleared, in show.
     */
    public boolean allEmpty = true;
    /**
     * 0..2, or -1 after a release outside the slots; selectSlot does nothing while it is -1.
     */
    public int selectedSlot;
    /**
     * Frames left before a touch release triggers selectSlot; 0 means none is pending.
     */
    private int pendingSelectFrames;
    /**
     * Name of the slot last chosen in selectSlot, kept in a static field after the screen is left.
     */
    public static String selectedName = "";
    private UiWidget playButton;
    public String[] names;
    public String[] descriptions;
    public int[] levels;
    public int[] headIds;
    public int[] torsoIds;
    public int[] legIds;
    public int[] hatIds;
    private int slotWidth;
    private int slotHeight;
    private int slotGap;
    private int slotsX;
    private int slotsY;
    private int midHeightLow = GameCanvas.screenHeight / 2 - 2;
    private int midHeightHigh = GameCanvas.screenHeight / 2 + 2;

    static
    {
        new ObjectList();
    }

    public SlotMenuScreen()
    {
        // Default slot size; screens narrower than 160 pixels use 32-wide slots.
        slotWidth = 48;
        slotHeight = 85;

        if (GameCanvas.screenWidth < 160)
        {
            slotWidth = 32;
        }

        slotGap = 7;
        // Centres three slot widths, not counting gaps, then shifts left by 5; subtraction binds
        // before the shift. Example: width 176 gives (176 - 144) >> 1 = 16, minus 5 = 11.
        slotsX = (GameCanvas.screenWidth - 3 * slotWidth >> 1) - 5;
        slotsY = GameCanvas.centerY - (slotHeight >> 1) + 10;

        // Large touch screens get bigger slots. Example: width 360 gives ((360 - 222) >> 1) - 20 =
        // 49, and the row spans 3 * 99 = 297 pixels, to x 346.
        if (GameCanvas.touchEnabled && GameCanvas.screenWidth > 200)
        {
            slotWidth = 74;
            slotGap = 25;
            slotHeight = 110;
            slotsX = (GameCanvas.screenWidth - 3 * slotWidth >> 1) - 20;
            slotsY = GameCanvas.centerY - (slotHeight >> 1);

            // Below 320 pixels the gap shrinks to 6 so the row still fits; width 240 gives x = 3.
            if (GameCanvas.screenWidth < 320)
            {
                slotGap = 6;
                slotsX = (GameCanvas.screenWidth - 3 * slotWidth >> 1) - 6;
            }
        }

        leftButton = null;
        // Play and the blank centre button share event 1000 and the right button sends 1001; on
        // touch both 1000 buttons are dropped, since tapping a slot selects it.
        playButton = new UiWidget(StringTable.bN, this, 1000, null);
        centerButton = new UiWidget("", this, 1000, null);
        rightButton = new UiWidget(StringTable.aW, this, 1001, null);
        leftButton = playButton;

        if (GameCanvas.touchEnabled)
        {
            centerButton = null;
            leftButton = null;
        }

        // On wide touch screens the right button moves to the bottom, 88 pixels right of centre.
        if (GameCanvas.touchEnabled && GameCanvas.screenWidth >= 320)
        {
            rightButton.left = GameCanvas.screenWidth / 2 + 88;
            rightButton.top = GameCanvas.screenHeight - 26;
        }
    }

    /**
     * 1000 acts on the highlighted slot; 1001 resets the server session and resumes the game
     * canvas.
     */
    @Override
    public final void onEvent(int id, Object source)
    {
        switch (id)
        {
            case 1000:
                selectSlot();
                return;

            case 1001:
                ServerConnection.getInstance().resetSession();
                GameCanvas.instance.resume();
                break;

            default:
                break;
        }
    }

    @Override
    public final void show()
    {
        // Flushes settings and requests garbage collection before the base class shows the screen.
        Config.flush();
        System.gc();
        super.show();

        for (int i = 0; i < names.length; i++)
        {
            if (names[i] != null)
            {
                allEmpty = false;
                break;
            }
        }

        // With no saved characters the slot screen is passed over and the level selection shows
        // instead.
        if (allEmpty)
        {
            LevelSelectScreen.getInstance().show();
        }
    }

    /**
     * A filled slot stores its name, sends it through PacketSender, shows a closable message and
     * sets resumePending; an empty slot opens LevelSelectScreen.
     */
    private void selectSlot()
    {
        if (selectedSlot < 0)
            return;
        if (names[selectedSlot] != null)
        {
            selectedName = names[selectedSlot];
            PacketSender.getInstance().sendFlaggedText(names[selectedSlot]);
            GameCanvas.showMessageWithClose(StringTable.aa);
            GameCanvas.resumePending = true;
            return;
        }

        LevelSelectScreen.getInstance().show();
    }

    @Override
    public final void onUpdate()
    {
        // Advances the shared background scroll each frame and wraps it back to 100 once it passes
        // three screen widths plus 100.
        if (++Session.backgroundScroll > GameCanvas.screenWidth * 3 + 100)
        {
            Session.backgroundScroll = 100;
        }

        if (pendingSelectFrames > 0)
        {
            pendingSelectFrames--;

            // Fires only if a slot is still selected when the countdown ends.
            if (pendingSelectFrames == 0 && selectedSlot >= 0)
            {
                selectSlot();
            }
        }
    }

    /**
     * Creates the single screen on first call; layout comes from the screen size at that moment.
     */
    public static SlotMenuScreen getInstance()
    {
        if (instance == null)
        {
            instance = new SlotMenuScreen();
        }

        return instance;
    }

    @Override
    public final void handleInput()
    {
        super.handleInput();

        // Key flags 6 and 4 step the selection forward and back, wrapping within 0..2.
        if (GameCanvas.keyPressFlags[6])
        {
            ++selectedSlot;

            if (selectedSlot >= 3)
            {
                selectedSlot = 0;
            }
        }

        if (GameCanvas.keyPressFlags[4])
        {
            --selectedSlot;

            if (selectedSlot < 0)
            {
                selectedSlot = 2;
            }
        }

        // The hit area includes the gap after each slot, so gap pixels select the slot on their
        // left. Example: stride 99 and pointer 150 right of slotsX give slot 1; the clamps guard
        // the edges.
        if (GameCanvas.pointerHeld && GameCanvas.isPointerInBounds(slotsX, slotsY, 3 * (slotWidth + slotGap), slotHeight))
        {
            int slot = (GameCanvas.pointerX - slotsX) / (slotWidth + slotGap);

            if (slot > 2)
            {
                slot = 2;
            }

            if (slot < 0)
            {
                slot = 0;
            }

            selectedSlot = slot;
        }

        // Releasing over the slots schedules selection in five frames; releasing elsewhere clears
        // the selection, which also cancels a pending one.
        if (GameCanvas.pointerReleasedFlag)
        {
            if (GameCanvas.isPointerInBounds(slotsX, slotsY, 3 * (slotWidth + slotGap), slotHeight))
            {
                pendingSelectFrames = 5;
            }
            else
            {
                selectedSlot = -1;
            }
        }

        // Input is cleared each frame so a key or press is handled only once.
        GameCanvas.clearPressed();
        GameCanvas.clearKeys();
    }

    @Override
    public final void paint(ScaledGraphics g)
    {
        GameCanvas.drawBackground(g);

        // The selected slot gets the header fill, the others the panel fill, and every slot gets a
        // frame.
        for (int slot = 0; slot < 3; slot++)
        {
            if (selectedSlot == slot)
            {
            	UiPainter.fillHeader(slotsX + slot * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, g);
            }
            else
            {
            	UiPainter.fillPanel(slotsX + slot * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, g);
            }

            UiPainter.drawFrame(slotsX + slot * (slotWidth + slotGap), slotsY, slotWidth, slotHeight, g);
        }

        for (int slot = 0; slot < 3; slot++)
        {
            if (names[slot] != null)
            {
                // Part sets are looked up by id in Session.slotSets; only the first is checked and
                // rebuilt below.
                SlotSet hat = Session.slotSets[headIds[slot]];
                SlotSet body = Session.slotSets[torsoIds[slot]];
                SlotSet legs = Session.slotSets[legIds[slot]];
                SlotSet face = Session.slotSets[hatIds[slot]];

                // That set is used only with at least 8 slots, each non-null with its sprite frame
                // ready; otherwise the sprite cache is reset and the set rebuilt from partIndices.
                if (hat.slots != null && hat.slots.length >= 8)
                {
                    for (int s = 0; s < hat.slots.length; s++)
                    {
                        if (hat.slots[s] == null || !SpriteCache.isFrameReady(hat.slots[s].count))
                        {
                            Player.resetSpriteCache();
                            hat = Player.getSlotSet(partIndices[slot]);
                            break;
                        }
                    }
                }
                else
                {
                    Player.resetSpriteCache();
                    hat = Player.getSlotSet(partIndices[slot]);
                }

                int cx = slotsX + slot * (slotWidth + slotGap) + slotWidth / 2;

                // Without touch the figure sits 16 pixels below the slot centre, and the selected
                // slot's name, level and description are written centred above the row.
                if (!GameCanvas.touchEnabled)
                {
                    int cy = slotsY + slotHeight / 2 + 16;
                    // Parts draw in layout order 3, 1, 2, 0, each over the earlier ones;
                    // partLayout[0][k] gives the slot index and x and y offsets, and the slot's
                    // level and type fields shift x and y further.
                    SpriteCache.drawFrame(g, face.slots[Player.partLayout[0][3][0]].count, cx + Player.partLayout[0][3][1] + face.slots[Player.partLayout[0][3][0]].level,
                                      cy - Player.partLayout[0][3][2] + face.slots[Player.partLayout[0][3][0]].type, 0, 0);
                    SpriteCache.drawFrame(g, body.slots[Player.partLayout[0][1][0]].count, cx + Player.partLayout[0][1][1] + body.slots[Player.partLayout[0][1][0]].level,
                                      cy - Player.partLayout[0][1][2] + body.slots[Player.partLayout[0][1][0]].type, 0, 0);
                    SpriteCache.drawFrame(g, legs.slots[Player.partLayout[0][2][0]].count, cx + Player.partLayout[0][2][1] + legs.slots[Player.partLayout[0][2][0]].level,
                                      cy - Player.partLayout[0][2][2] + legs.slots[Player.partLayout[0][2][0]].type, 0, 0);
                    SpriteCache.drawFrame(g, hat.slots[Player.partLayout[0][0][0]].count, cx + Player.partLayout[0][0][1] + hat.slots[Player.partLayout[0][0][0]].level,
                                      cy - Player.partLayout[0][0][2] + hat.slots[Player.partLayout[0][0][0]].type, 0, 0);

                    if (selectedSlot == slot)
                    {
                        BitmapFont.labelFont.drawText(g, StringTable.aH[0] + ": " + names[slot], GameCanvas.centerX, slotsY - 45, 2);
                        BitmapFont.menuFont.drawTextShadowed(g, StringTable.aH[1] + ": " + levels[slot], GameCanvas.centerX, slotsY - 28, 2, BitmapFont.textFont);
                        BitmapFont.menuFont.drawTextShadowed(g, descriptions[slot], GameCanvas.centerX, slotsY - 16, 2, BitmapFont.textFont);
                    }
                }
                else
                {
                    // On touch the figure sits 5 pixels above centre, with name and level below it
                    // and the description only on screens wider than 200.
                    int cy = slotsY + slotHeight / 2 - 5;
                    SpriteCache.drawFrame(g, face.slots[Player.partLayout[0][3][0]].count, cx + Player.partLayout[0][3][1] + face.slots[Player.partLayout[0][3][0]].level,
                                      cy - Player.partLayout[0][3][2] + face.slots[Player.partLayout[0][3][0]].type, 0, 0);
                    SpriteCache.drawFrame(g, body.slots[Player.partLayout[0][1][0]].count, cx + Player.partLayout[0][1][1] + body.slots[Player.partLayout[0][1][0]].level,
                                      cy - Player.partLayout[0][1][2] + body.slots[Player.partLayout[0][1][0]].type, 0, 0);
                    SpriteCache.drawFrame(g, legs.slots[Player.partLayout[0][2][0]].count, cx + Player.partLayout[0][2][1] + legs.slots[Player.partLayout[0][2][0]].level,
                                      cy - Player.partLayout[0][2][2] + legs.slots[Player.partLayout[0][2][0]].type, 0, 0);
                    SpriteCache.drawFrame(g, hat.slots[Player.partLayout[0][0][0]].count, cx + Player.partLayout[0][0][1] + hat.slots[Player.partLayout[0][0][0]].level,
                                      cy - Player.partLayout[0][0][2] + hat.slots[Player.partLayout[0][0][0]].type, 0, 0);
                    BitmapFont.labelFont.drawText(g, names[slot], cx, slotsY + slotHeight / 2 + 5, 2);
                    BitmapFont.menuFont.drawText(g, StringTable.aH[1] + ": " + levels[slot], cx, slotsY + slotHeight / 2 + 22, 2);

                    if (GameCanvas.screenWidth > 200)
                    {
                        BitmapFont.menuFont.drawText(g, descriptions[slot], cx, slotsY + slotHeight / 2 + 34, 2);
                    }
                }
            }
        }

        // Base painting comes last so the buttons draw over the slots.
        super.paint(g);
    }
}
