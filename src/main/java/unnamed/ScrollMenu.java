/*
 * Runs a horizontal strip of 60-pixel tiles near the bottom of the screen that can be stepped with
 * keys or dragged, flung and tapped with a pointer. setItems must come before the per-frame
 * methods, since it installs the MenuButton list, layout and scroll bounds. Each frame handleInput
 * turns key and pointer state into a selection, a target scroll and a countdown, updateScroll
 * eases the drawn position toward the target and fires the chosen button when the countdown ends,
 * and drawItems paints the tiles. The scroll fields are static, so all instances share them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Listener {
    public boolean active;
    public int selected;
    private int listLeft;
    private int listBottom;
    /**
     * Width of the touch area for the strip: the tiles' total width less 1, capped at screen width
     * less 2.
     */
    private int dragLimit;
    private static Image normalImage;
    private static Image selectedImage;
    private MenuButton tapItem;
    /**
     * Delete button offered for the selected option; while set, the confirm key acts on it instead
     * of the selection.
     */
    private MenuButton pendingItem;
    private MenuButton backItem;
    private int itemWidth;
    private int itemHeight;
    /**
     * Scroll position actually drawn; updateScroll eases it toward scrollOffset, and during a drag
     * it can pass outside 0..maxScroll.
     */
    private static int scrollPos;
    public byte cooldown;
    /**
     * Target scroll position, clamped to 0..maxScroll wherever it is set.
     */
    private static int scrollOffset;
    private int scrollDelta;
    private int scrollAccum;
    private int flingVelocity;
    /**
     * Pointer x where the drag began, or -1000 once a long press has picked a tile, so the release
     * is no longer treated as a tap.
     */
    private int dragOrigin;
    private boolean dragging;
    private int dragFrames;
    private int itemY;
    private SyncList items;
    private boolean wasDragged;
    /**
     * Pointer x for the last three frames, newest first; the release logic reads it to measure the
     * final movement and the fling speed.
     */
    private int[] history;
    /**
     * Frames left before the selected button fires; updateScroll counts it down.
     */
    private int bounceTimer;
    private static int maxScroll;
    private static int scrollFriction;
    public boolean busy;
    private static String normalImagePath;
    private static String selectedImagePath;
    boolean hidden;

    static {
        // Must run first, because both loadImage calls read the path fields it sets.
        initStrings();
        normalImage = MainCanvas.loadImage(normalImagePath);
        selectedImage = MainCanvas.loadImage(selectedImagePath);
        // missing art (its path is hidden, so the loader gives a transparent placeholder): blank tiles, the selected one grey
        if (normalImagePath.length() == 0) normalImage = Image.createImage(58, 58);
        if (selectedImagePath.length() == 0) {
            selectedImage = Image.createImage(58, 58);
            javax.microedition.lcdui.Graphics grey = selectedImage.getGraphics();
            grey.setColor(0x999999);
            grey.fillRect(0, 0, 58, 58);
        }
        new SyncList();
    }

    public ScrollMenu()
    {
        backItem = new MenuButton(StringConstants.backButtonLabel, 0);
        // Only key-driven devices get an on-screen close target, placed 71 px from the right edge
        // and BaseScreen.buttonHeight minus 1 above the bottom.
        tapItem = MainCanvas.hasPointer ? null : new MenuButton(StringConstants.closeButtonLabel, 0, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - BaseScreen.buttonHeight + 1);
        pendingItem = null;
        history = new int[3];
    }

    @Override
    public final void onEvent(int messageType, Object param)
    {
        // Removes the chosen option and rebuilds the menu entries
        if(messageType == 1000)
        {
            // Action 1000 comes from the delete button built in handleInput, and its data is the
            // PendingItem to drop from OptionMenu.
            PendingItem pendingItem1 = (PendingItem)param;
            items.removeAllElements();
            OptionMenu.getInstance().removeOption(pendingItem1.title);
            OptionMenu.getInstance().items.removeElement(pendingItem1);
            for(int i = 0; i < OptionMenu.getInstance().items.size(); i++)
            {
                PendingItem listItem = (PendingItem)OptionMenu.getInstance().items.elementAt(i);
                // Each remaining option gets action 12001 with its list position as data, and two
                // footer buttons follow.
                items.addElement(new MenuButton(listItem.title, null, 12001, Integer.valueOf(i)));
            }

            items.addElement(new MenuButton(StringConstants.firstFooterLabel, null, 12006, null));
            items.addElement(new MenuButton(StringConstants.secondFooterLabel, null, 12008, null));
            for(int i1 = 0; i1 < items.size(); i1++)
            {
                MenuButton menuItem = (MenuButton)items.elementAt(i1);
                // Labels wider than the tile less 8 px are wrapped, and the lines are stored in
                // options for drawItems.
                if(Fonts.fontCaption.measureWidth(menuItem.label) > itemWidth - 8)
                    menuItem.options = Fonts.fontCaption.wrapText(menuItem.label, itemWidth - 8);
            }

            // Example: 6 tiles on a 240 px screen give 360 - 240 = 120; 4 or fewer tiles give 0.
            maxScroll = items.size() * itemWidth - MainCanvas.screenWidth;
            if(maxScroll < 0)
                maxScroll = 0;
            // Selected 3 with width 60 on a 240 px screen gives 180 + 60 - 120 = 120 before
            // clamping.
            scrollOffset = selected * itemWidth + itemWidth - MainCanvas.screenWidth / 2;
            if(scrollOffset > maxScroll)
                scrollOffset = maxScroll;
            if(scrollOffset < 0)
                scrollOffset = 0;
            // At either end the drawn position jumps straight to the target instead of easing.
            if(selected == items.size() - 1 || selected == 0)
                scrollPos = scrollOffset;
        }
    }

    public final void updateScroll()
    {
        int scrollStep;

        if(flingVelocity != 0 && !dragging)
        {
            // Clamping stops a fling at an edge; only while in range does scrollPos follow the
            // target directly.
            scrollOffset += flingVelocity / 100;
            if(scrollOffset < 0)
                scrollOffset = 0;
            else
            if(scrollOffset > maxScroll)
                scrollOffset = maxScroll;
            else
                scrollPos = scrollOffset;
            // Decays by a tenth each frame: 1000 moves 10, then 9, 8, 7 px and so on, until it
            // drops below 100.
            flingVelocity = flingVelocity * 9 / 10;
            if(flingVelocity < 100 && flingVelocity > -100)
                flingVelocity = 0;
        }
        if(scrollPos != scrollOffset && !dragging)
        {
            // Closes a quarter of the gap per frame, and the low 4 bits of scrollAccum keep the
            // remainder. For a gap of 100: accum 400 moves 25; then a gap of 75 gives 300, which
            // moves 18 and keeps 12.
            scrollDelta = scrollOffset - scrollPos << 2;
            scrollAccum += scrollDelta;
            scrollPos += scrollAccum >> 4;
            scrollAccum &= 0xf;
        }
        if(itemY > listBottom)
        {
            // A strip placed below listBottom slides up by half the remaining gap each frame, at
            // least 1 px.
            scrollStep = itemY - listBottom >> 1;
            if(scrollStep <= 0)
                scrollStep = 1;
            itemY -= scrollStep;
        }
        if(scrollFriction != 0)
        {
            // Halves each frame: 50, 25, 12, 6, 3, 1, 0.
            scrollFriction >>= 1;
            if(scrollFriction < 0)
                scrollFriction = 0;
        }
        if(bounceTimer > 0)
        {
            bounceTimer--;
            // World.menuMode is forced off while counting down; at zero the menu closes and, if a
            // tile is selected, its button fires.
            World.menuMode = false;
            if(bounceTimer == 0)
            {
                active = false;
                if(selected >= 0)
                {
                    MenuButton btn = (MenuButton)items.elementAt(selected);
                    if(btn != null)
                        btn.fire();
                }
            }
        }
    }

    /**
     * Sets the two image paths that the static initializer loads.
     */
    private static void initStrings()
    {
        normalImagePath = decryptString(new byte[] {});
        selectedImagePath = decryptString(new byte[] {});
    }

    public final void drawItems(Graphics2 g2d)
    {
        try
        {
            int textHeight;
            {
                // Undoes any existing translation, then shifts left by scrollPos, so tile i lands
                // at listLeft + i*itemWidth on the strip.
                g2d.translateOrigin(-g2d.getOffsetX(), -g2d.getOffsetY());
                g2d.translateOrigin(-scrollPos, 0);
                if(MainCanvas.hasPointer)
                {
                    for(int i1 = 0; i1 < items.size(); i1++)
                    {
                        if(i1 == selected)
                            g2d.drawImageAt(selectedImage, listLeft + i1 * itemWidth + 1, itemY + 1, 0);
                        else
                            g2d.drawImageAt(normalImage, listLeft + i1 * itemWidth + 1, itemY + 1, 0);
                        String lines[] = ((MenuButton)items.elementAt(i1)).options;
                        if(lines == null)
                            lines = new String[] {
                                ((MenuButton)items.elementAt(i1)).label
                            };
                        // Centres the 14 px text lines in the tile: two lines in a 60 px tile
                        // start at itemY + (60 - 28)/2 + 1 = itemY + 17.
                        textHeight = itemY + (itemHeight - lines.length * 14) / 2 + 1;
                        for(int line = 0; line < lines.length; line++)
                            if(World.menuMode)
                            {
                                // In menu mode, lines that name an existing option blink.
                                if(OptionMenu.getInstance().containsOption(lines[line]))
                                {
                                    // Uses fontLabel on frames 6 to 9 of every 10 and fontCaption
                                    // otherwise.
                                    if(MainCanvas.frameCounter % 10 > 5)
                                        Fonts.fontLabel.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                                    else
                                        Fonts.fontCaption.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                                } else
                                {
                                    Fonts.fontCaption.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                                }
                            } else
                            {
                                Fonts.fontCaption.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                            }
                    }

                } else
                {
                    // Same drawing as the pointer branch, but tiles and text sit 23 px higher.
                    for(int i1 = 0; i1 < items.size(); i1++)
                    {
                        if(i1 == selected)
                            g2d.drawImageAt(selectedImage, listLeft + i1 * itemWidth + 1, itemY + 1 - 23, 0);
                        else
                            g2d.drawImageAt(normalImage, listLeft + i1 * itemWidth + 1, itemY + 1 - 23, 0);
                        String lines[] = ((MenuButton)items.elementAt(i1)).options;
                        if(lines == null)
                            lines = new String[] {
                                ((MenuButton)items.elementAt(i1)).label
                            };
                        textHeight = itemY + (itemHeight - lines.length * 14) / 2 + 1 - 23;
                        for(int line = 0; line < lines.length; line++)
                            if(World.menuMode)
                            {
                                if(OptionMenu.getInstance().containsOption(lines[line]))
                                {
                                    if(MainCanvas.frameCounter % 10 > 5)
                                        Fonts.fontLabel.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                                    else
                                        Fonts.fontCaption.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                                } else
                                {
                                    Fonts.fontCaption.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                                }
                            } else
                            {
                                Fonts.fontCaption.drawString(g2d, lines[line], listLeft + i1 * itemWidth + itemWidth / 2 - 2, textHeight + line * 14, 2);
                            }
                    }

                }
                // Clears the translation again so later drawing starts from the origin.
                g2d.translateOrigin(-g2d.getOffsetX(), -g2d.getOffsetY());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setItems(SyncList items1)
    {
            // Resets hidden, busy, Stage.current and the banner even for an empty list; an empty
            // list then returns early and the previous items stay.
            hidden = false;
            busy = false;
            Stage.current = null;
            TitleBanner.reset();
            if(items1.size() == 0)
                return;
            items = items1;
            itemWidth = 60;
            itemHeight = 60;
            for(int i = 0; i < items1.size(); i++)
            {
                MenuButton menuItem = (MenuButton)items1.elementAt(i);
                // Wraps any label wider than 52 px, the tile width less 8.
                if(Fonts.fontCaption.measureWidth(menuItem.label) > itemWidth - 8)
                    menuItem.options = Fonts.fontCaption.wrapText(menuItem.label, itemWidth - 8);
            }

            // Centres the strip: 3 tiles on a 240 px screen start at (240 - 180)/2 = 30, while 5
            // tiles give a negative value, which becomes 1.
            listLeft = (MainCanvas.screenWidth - items1.size() * itemWidth) / 2;
            if(listLeft <= 0)
                listLeft = 1;
            // Bottom-aligns the tiles above the title panel; pointer devices then raise them 3 px
            // more.
            itemY = listBottom = MainCanvas.screenHeight - itemHeight - (Panels.titleHeight + 1);
            if(MainCanvas.hasPointer)
                listBottom -= 3;
            itemY = listBottom;
            active = true;
            selected = 0;
            maxScroll = this.items.size() * itemWidth - MainCanvas.screenWidth;
            if(maxScroll < 0)
                maxScroll = 0;
            scrollPos = scrollOffset = 0;
            scrollFriction = 50;
            dragLimit = items1.size() * itemWidth - 1;
            if(dragLimit > MainCanvas.screenWidth - 2)
                dragLimit = MainCanvas.screenWidth - 2;
            // On pointer devices nothing is highlighted until a tap picks a tile.
            if(MainCanvas.hasPointer)
                selected = -1;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decryptString(byte[] data)
    {
        int len = data.length - 2;
        byte[] keys = new byte[] {};
        if (keys.length == 0) return "";
        byte[] buf = new byte[len];
        for(int i = 0; i < len; i++)
        {
            // Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3)&15,
            // then the key byte at i&15 is subtracted mod 256.
            buf[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ keys[i * 7 + 3 & 0xf] & 0xff) - (keys[i & 0xf] & 0xff) & 0xff);
        }

        // Rolling 16-bit hash h = (h*31 + b) & 0xffff, compared with the last two input bytes read
        // big-endian: bytes 65 and 66 give 65, then 2081, so the trailer must be 0x08 0x21.
        int cksum = 0;
        for(int i = 0; i < len; i++)
            cksum = cksum * 31 + (buf[i] & 0xff) & 0xffff;

        int storedCksum = (data[len] & 0xff) << 8 | data[len + 1] & 0xff;
        if(cksum != storedCksum)
            return "";
        try
        {
            return new String(buf, 0, len, "UTF-8");
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    public final void handleInput()
    {
        // Does nothing while inactive, so keys are also left unconsumed.
        if(active)
        {
            if(cooldown > 0)
                cooldown--;
            int selectionChanged=0;
            // Key slots 2 or 4 step back and 8 or 6 step forward, wrapping at both ends: with 4
            // items, stepping back from 0 gives 3.
            if(MainCanvas.keyDownFlags[2] || MainCanvas.keyDownFlags[4])
            {
                selectionChanged=1;
                selected--;
                if(selected < 0)
                    selected = items.size() - 1;
            } else
            if(MainCanvas.keyDownFlags[8] || MainCanvas.keyDownFlags[6])
            {
                selectionChanged=1;
                selected++;
                if(selected > items.size() - 1)
                    selected = 0;
            } else
            if(MainCanvas.keyDownFlags[5])
            {
                // A delete button is dispatched to the current World if that is its listener,
                // otherwise to this menu's onEvent.
                if(pendingItem != null)
                {
                    if(pendingItem.actionId > 0) {
                        if(pendingItem.listener == World.getCurrent())
                            World.getCurrent().onEvent(pendingItem.actionId, pendingItem.data);
                        else
                            onEvent(pendingItem.actionId, pendingItem.data);
                        }
                } else
                {
                    // Without a delete button, confirm fires the selection after two updateScroll
                    // calls.
                    bounceTimer = 2;
                }
            } else
            if(MainCanvas.keyDownFlags[12])
            {
                // The back button's own action runs if it has one; otherwise the selection fires
                // as with confirm.
                if(backItem.actionId > 0)
                    onEvent(backItem.actionId, backItem.data);
                else
                    bounceTimer = 2;
            } else
            if(!hidden && (MainCanvas.keyDownFlags[13] || BaseScreen.isTargetHit(tapItem)))
            {
                // The close key or a hit on tapItem shuts the menu. A pending exchange is answered
                // with four bytes carrying the game state and the message-box choice, and then
                // busy is cleared.
                active = false;
                TitleBanner.reset();
                if(busy)
                {
                    ServerLink.getInstance().sendFourBytes((byte)1, Player2.getLocalPlayer().sessionState.info.gameState, MainCanvas.messageBox.selected, 0);
                    busy = false;
                }
            }
            // Rebuilt on every call, so the confirm press above acted on the button chosen during
            // the previous call.
            pendingItem = null;
            // On key-driven devices in menu mode, selecting an option of kind 2 offers a delete
            // button with action 1000 aimed at this menu.
            if(World.menuMode && !MainCanvas.hasPointer)
                if(selected != -1)
                {
                    MenuButton menuItem = (MenuButton)items.elementAt(selected);
                    PendingItem pendingItem1 = OptionMenu.getInstance().findItem(menuItem.label);
                    if(pendingItem1 != null)
                        if(pendingItem1.kind == 2)
                            pendingItem = new MenuButton(StringConstants.deleteButtonLabel, this, 1000, pendingItem1);
                }
            // Re-centres on the new selection with the same rule as onEvent.
            if(selectionChanged!=0)
            {
                scrollOffset = selected * itemWidth + itemWidth - MainCanvas.screenWidth / 2;
                if(scrollOffset > maxScroll)
                    scrollOffset = maxScroll;
                if(scrollOffset < 0)
                    scrollOffset = 0;
                if(selected == items.size() - 1 || selected == 0)
                    scrollPos = scrollOffset;
            }
            // A release outside the strip, once cooldown has run out and with no drag in progress,
            // closes the menu and consumes the release.
            if(cooldown <= 0 && !hidden && MainCanvas.pointerPending && !MainCanvas.isPointerInRect(listLeft, listBottom, dragLimit, itemHeight) && !dragging)
            {
                dragOrigin = 0;
                dragFrames = 0;
                dragging = false;
                active = false;
                MainCanvas.pointerPending = false;
                return;
            }
            if(MainCanvas.pointerActive)
                if(!dragging && MainCanvas.isPointerInRect(listLeft, listBottom, dragLimit, itemHeight))
                {
                    // Filling history with the press point makes the first drag delta 0.
                    for(int i1 = 0; i1 < history.length; i1++)
                        history[i1] = MainCanvas.pointerX;

                    dragOrigin = MainCanvas.pointerX;
                    dragging = true;
                    // A press that stops a running fling is remembered, so its release neither
                    // selects nor flings.
                    wasDragged = flingVelocity != 0;
                    flingVelocity = 0;
                } else 
			    if(dragging)
                {
                    dragFrames++;
                    // A long press (over 5 frames with no movement) selects the tile under the
                    // pointer once.
                    if(dragFrames > 5 && dragOrigin == MainCanvas.pointerX && !wasDragged)
                    {
                        dragOrigin = -1000;
                        // Tile under the pointer: scrollOffset 60, pointer x 100 and listLeft 1
                        // give 159 / 60 = 2.
                        selected = (scrollOffset + MainCanvas.pointerX - listLeft) / itemWidth;
                    }
                    int dist = MainCanvas.pointerX - history[0];
                    // Any movement since the last frame drops the selection.
                    if(dist != 0 && selected != -1)
                        selected = -1;
                    for(int i1 = history.length - 1; i1 > 0; i1--)
                        history[i1] = history[i1 - 1];

                    history[0] = MainCanvas.pointerX;
                    scrollOffset -= dist;
                    if(scrollOffset < 0)
                        scrollOffset = 0;
                    if(scrollOffset > maxScroll)
                        scrollOffset = maxScroll;
                    // Beyond the ends the drawn strip moves at half speed, which gives a
                    // rubber-band pull that easing later undoes.
                    if(scrollPos < 0 || scrollPos > maxScroll)
                        dist /= 2;
                    scrollPos -= dist;
                }
            if(MainCanvas.pointerPending && dragging)
            {
                int lastDx = MainCanvas.pointerX - history[0];
                MainCanvas.pointerPending = false;
                // A tap is a release within 20 px of both the last frame and the press point, and
                // not one that stopped a fling.
                if(TrigMath.absValue(lastDx) < 20 && TrigMath.absValue(MainCanvas.pointerX - dragOrigin) < 20 && !wasDragged)
                {
                    flingVelocity = 0;
                    scrollOffset = scrollPos;
                    dragOrigin = -1000;
                    // Limited to the last index, because a tap past the final tile would compute
                    // an index beyond the list.
                    selected = Math.min((scrollOffset + MainCanvas.pointerX - listLeft) / itemWidth, items.size() - 1);
                    scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
                    dragFrames = 0;
                    // The tapped tile fires after ten frames, so the highlight shows first.
                    bounceTimer = 10;
                } else
				if(selected != -1 && dragFrames > 5)
                {
                    dragFrames = 0;
                    // A long-press selection fires on the next updateScroll.
                    bounceTimer = 1;
                } else if(selected == -1 && !wasDragged)
                    if(scrollPos < 0)
                        scrollOffset = 0;
                    else if(scrollPos > maxScroll)
                        scrollOffset = maxScroll;
                    else
                    {
                        // Equals the movement over the last three frames: moves of 8, 6 and 5 px
                        // sum to 19, past the 10 px threshold, so the strip flings.
                        int sumDiffs = (MainCanvas.pointerX - history[0]) + (history[0] - history[1]) + (history[1] - history[2]);
                        int dir;
                        if(sumDiffs > 10)
                            dir = 10;
                        else if(sumDiffs < -10)
                            dir = -10;
                        else
                            dir = 0;
                        // The velocity is opposite to the finger, matching scrollOffset -= dist:
                        // dragging right gives -1000.
                        flingVelocity = -dir * 100;
                    }

                dragging = false;
                dragFrames = 0;
                MainCanvas.pointerPending = false;
            }
            // Clears all key and pointer states so each input is handled in only one call.
            MainCanvas.clearKeyStates();
            MainCanvas.clearKeys();
            return;
        }
    }
}
