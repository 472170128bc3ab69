/*
 * Shows three side-by-side slots, each drawn as a layered sprite with its name, value and
 * description, and lets the player pick one by keys or pointer and open it. The arrays names,
 * values, descriptions, spriteStyles and sprite1Ids to sprite4Ids are indexed by slot 0 to 2 and
 * must be filled before activate or render runs; a null name marks an empty slot. Opening a filled
 * slot sends its name through PacketSender and pauses the game. Opening an empty slot, or finding
 * no filled slot on activate, switches to SelectScreen. A pointer press on the slots starts a
 * five-frame countdown in onShow, which then opens the slot.
 */
package app.game3;

public final class PageSelectScreen extends GameHud implements Callback {

  private static PageSelectScreen instance;
  public static String selectedName = "";
  /**
   * Starts true and is only cleared by activate; nothing here sets it back to true.
   */
  public boolean noPages = true;
  /**
   * Highlighted slot, 0 to 2, or -1 after a press outside the slots; openSelected ignores -1.
   */
  public int selected;
  private int itemWidth;
  private int itemHeight;
  private int itemGap;
  private int originX;
  private int originY;
  private int midLeft;
  private int midRight;
  public String[] names;
  public int[] values;
  public String[] descriptions;
  public byte[] spriteStyles;
  public int[] sprite1Ids;
  public int[] sprite2Ids;
  public int[] sprite3Ids;
  public int[] sprite4Ids;
  /**
   * Frames left before a pressed slot opens; handleInput sets it to 5 and onShow counts it down.
   */
  private int selectDelay;

  private MenuItem pageButton;

  static {
    new SyncVector();
  }

  public PageSelectScreen() {
    midLeft = GameScreen.screenHeight / 2 - 2;
    midRight = GameScreen.screenHeight / 2 + 2;
    itemWidth = 48;
    itemHeight = 85;
    if (GameScreen.screenWidth < 160) {
      itemWidth = 32;
    }

    itemGap = 7;
    // Shift binds looser than subtraction, so this centres three item widths (gaps not counted)
    // and moves 5 px left: at width 176 with 48-px items, (176 - 144) >> 1 = 16, giving 11.
    originX = (GameScreen.screenWidth - 3 * itemWidth >> 1) - 5;
    originY = GameScreen.halfScreenHeight - (itemHeight >> 1) + 10;
    // Larger touch layout; at width 360, ((360 - 222) >> 1) - 20 gives originX 49.
    if (GameScreen.touchEnabled && GameScreen.screenWidth > 200) {
      itemWidth = 74;
      itemGap = 25;
      itemHeight = 110;
      originX = (GameScreen.screenWidth - 3 * itemWidth >> 1) - 20;
      originY = GameScreen.halfScreenHeight - (itemHeight >> 1);
      // Narrower touch screens use 6-px gaps and a 6-px shift; at width 240, ((240 - 222) >> 1) -
      // 6 = 3.
      if (GameScreen.screenWidth < 320) {
        itemGap = 6;
        originX = (GameScreen.screenWidth - 3 * itemWidth >> 1) - 6;
      }
    }

    leftButtonTarget = null;
    // The select button and the blank centre button both raise event 1000, and the next button
    // raises 1001; onEvent dispatches on these ids.
    pageButton = new MenuItem(StringTable.selectLabel, this, 1000, null);
    centerButtonTarget = new MenuItem("", this, 1000, null);
    rightButtonTarget = new MenuItem(StringTable.nextLabel, this, 1001, null);
    leftButtonTarget = pageButton;
    // On touch screens only the next button remains, and slots are opened by pressing them.
    if (GameScreen.touchEnabled) {
      centerButtonTarget = null;
      leftButtonTarget = null;
    }

    if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
      rightButtonTarget.x = GameScreen.screenWidth / 2 + 88;
      rightButtonTarget.y = GameScreen.screenHeight - 26;
    }
  }

  @Override
  public final void onEvent(int eventId, Object payload) {
    switch (eventId) {
    case 1000:
      openSelected();
      return;
    case 1001:
      // Event 1001 drops the connection and returns to the game instead of opening a slot.
      NetConnection.getInstance().onDisconnect();
      GameScreen.instance.resumeGame();
      break;
    default:
      break;
    }
  }

  @Override
  public final void activate() {
    Config.saveSettings();
    System.gc();
    super.activate();
    // Looks for any filled slot; if every name is null, control passes to SelectScreen right after
    // this screen activated.
    for (int idx = 0; idx < names.length; idx++) {
      if (names[idx] != null) {
        noPages = false;
        break;
      }
    }

    if (noPages) {
      SelectScreen.getInstance().activate();
    }
  }

  /**
   * A filled slot records its name in selectedName, sends it, shows the open label and pauses the
   * game; an empty slot moves to SelectScreen instead.
   */
  private void openSelected() {
    // Open pressed with no slot chosen (-1) does nothing.
    if (selected < 0) {
      return;
    }
    if (names[selected] != null) {
      selectedName = names[selected];
      PacketSender.getInstance().sendStringQ(names[selected]);
      GameScreen.showInfo(StringTable.openLabel);
      GameScreen.paused = true;
    } else {
      SelectScreen.getInstance().activate();
    }
  }

  @Override
  public final void onShow() {
    // Advances the shared Session.scrollX once per shown frame and wraps it to 100 past three
    // screen widths plus 100, e.g. 3 * 240 + 100 = 820.
    if (++Session.scrollX > GameScreen.screenWidth * 3 + 100) {
      Session.scrollX = 100;
    }

    // On the frame the delay reaches zero the slot opens, unless a later press outside set the
    // selection to -1.
    if (selectDelay > 0) {
      selectDelay--;
      if (selectDelay == 0 && selected >= 0) {
        openSelected();
      }
    }
  }

  /**
   * Created lazily on first call and reused afterwards.
   */
  public static PageSelectScreen getInstance() {
    if (instance == null) {
      instance = new PageSelectScreen();
    }

    return instance;
  }

  @Override
  public final void handleInput() {
    super.handleInput();
    // Key flag 6 moves to the slot on the right and flag 4 to the one on the left, each wrapping
    // around the three slots.
    if (GameScreen.keyPressedFlags[6]) {
      selected++;
      if (selected >= 3) {
        selected = 0;
      }
    }

    if (GameScreen.keyPressedFlags[4]) {
      selected--;
      if (selected < 0) {
        selected = 2;
      }
    }

    // Over the strip, the column is the pointer offset divided by the slot stride, clamped to 0 to
    // 2: with originX 49 and stride 99, x = 200 gives 151 / 99 = 1.
    if (GameScreen.pointerActive
        && GameScreen.pointerInRect(originX, originY, 3 * (itemWidth + itemGap), itemHeight)) {
      int col = (GameScreen.pointerX - originX) / (itemWidth + itemGap);
      if (col > 2) {
        col = 2;
      }

      if (col < 0) {
        col = 0;
      }

      selected = col;
    }

    // A press inside the strip arms the five-frame open delay; a press elsewhere clears the
    // selection.
    if (GameScreen.pointerDown) {
      if (GameScreen.pointerInRect(originX, originY, 3 * (itemWidth + itemGap), itemHeight)) {
        selectDelay = 5;
      } else {
        selected = -1;
      }
    }

    // Cleared here so that one press moves the selection only once.
    GameScreen.clearKeyFlags();
    GameScreen.clearPressFlags();
  }

  @Override
  public final void render(CanvasGraphics g) {
    GameScreen.drawBackground(g);

    // The selected slot gets the border fill, the others the plain panel fill, and every slot gets
    // a frame.
    for (int idx = 0; idx < 3; idx++) {
      if (selected == idx) {
        UiPanels.fillBorderArea(originX + idx * (itemWidth + itemGap), originY, itemWidth,
            itemHeight, g);
      } else {
        UiPanels.fillPanelBackground(originX + idx * (itemWidth + itemGap), originY, itemWidth,
            itemHeight, g);
      }

      UiPanels.drawFrame(originX + idx * (itemWidth + itemGap), originY, itemWidth, itemHeight, g);
    }

    for (int idx = 0; idx < 3; idx++) {
      if (names[idx] != null) {
        SlotBank loadedSet1 = Session.slotBanks[sprite1Ids[idx]];
        SlotBank loadedSet2 = Session.slotBanks[sprite2Ids[idx]];
        SlotBank loadedSet3 = Session.slotBanks[sprite3Ids[idx]];
        SlotBank loadedSet4 = Session.slotBanks[sprite4Ids[idx]];
        // Only the first bank is checked: if it has fewer than 8 slots, a null slot or a tile not
        // yet ready, sprites are refreshed and that bank is replaced by the one for the slot's
        // sprite style.
        if (loadedSet1.slots == null || loadedSet1.slots.length < 8) {
          Actor2.refreshSprites();
          loadedSet1 = Actor2.getSpriteSet(spriteStyles[idx]);
        } else {
          for (int checkIdx = 0; checkIdx < loadedSet1.slots.length; checkIdx++) {
            if (loadedSet1.slots[checkIdx] == null
                || !TileCache.isTileReady(loadedSet1.slots[checkIdx].tileIndex)) {
              Actor2.refreshSprites();
              loadedSet1 = Actor2.getSpriteSet(spriteStyles[idx]);
              break;
            }
          }
        }

        int centerX = originX + idx * (itemWidth + itemGap) + itemWidth / 2;
        // Each part uses a triple from spriteOffsets[0][k]: a slot index, an x offset added to
        // centerX and a y offset subtracted from baseY. Banks are drawn in the order 4, 2, 3, 1,
        // so later ones cover earlier ones.
        if (!GameScreen.touchEnabled) {
          int baseY = originY + itemHeight / 2 + 16;
          TileCache.drawTile(g,
              loadedSet4.slots[Actor2.spriteOffsets[0][3][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][3][1]
                  + loadedSet4.slots[Actor2.spriteOffsets[0][3][0]].drawX,
              baseY - Actor2.spriteOffsets[0][3][2]
                  + loadedSet4.slots[Actor2.spriteOffsets[0][3][0]].drawY,
              0, 0);
          TileCache.drawTile(g,
              loadedSet2.slots[Actor2.spriteOffsets[0][1][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][1][1]
                  + loadedSet2.slots[Actor2.spriteOffsets[0][1][0]].drawX,
              baseY - Actor2.spriteOffsets[0][1][2]
                  + loadedSet2.slots[Actor2.spriteOffsets[0][1][0]].drawY,
              0, 0);
          TileCache.drawTile(g,
              loadedSet3.slots[Actor2.spriteOffsets[0][2][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][2][1]
                  + loadedSet3.slots[Actor2.spriteOffsets[0][2][0]].drawX,
              baseY - Actor2.spriteOffsets[0][2][2]
                  + loadedSet3.slots[Actor2.spriteOffsets[0][2][0]].drawY,
              0, 0);
          TileCache.drawTile(g,
              loadedSet1.slots[Actor2.spriteOffsets[0][0][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][0][1]
                  + loadedSet1.slots[Actor2.spriteOffsets[0][0][0]].drawX,
              baseY - Actor2.spriteOffsets[0][0][2]
                  + loadedSet1.slots[Actor2.spriteOffsets[0][0][0]].drawY,
              0, 0);
          // Without touch, only the selected slot's details appear, centred above the strip.
          if (selected == idx) {
            BitmapFont.fontShadow.drawString(g,
                StringTable.detailLabels[0] + ": " + names[idx],
                GameScreen.halfScreenWidth, originY - 45, 2);
            BitmapFont.fontCaption.drawStringWithShadow(g,
                StringTable.detailLabels[1] + ": " + values[idx],
                GameScreen.halfScreenWidth, originY - 28, 2, BitmapFont.fontMedium);
            BitmapFont.fontCaption.drawStringWithShadow(g, descriptions[idx],
                GameScreen.halfScreenWidth, originY - 16, 2, BitmapFont.fontMedium);
          }
        } else {
          // On touch the sprite sits higher and each filled slot shows its own name and value
          // beneath it; the description is shown only when the screen is wider than 200 px.
          int baseY = originY + itemHeight / 2 - 5;
          TileCache.drawTile(g,
              loadedSet4.slots[Actor2.spriteOffsets[0][3][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][3][1]
                  + loadedSet4.slots[Actor2.spriteOffsets[0][3][0]].drawX,
              baseY - Actor2.spriteOffsets[0][3][2]
                  + loadedSet4.slots[Actor2.spriteOffsets[0][3][0]].drawY,
              0, 0);
          TileCache.drawTile(g,
              loadedSet2.slots[Actor2.spriteOffsets[0][1][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][1][1]
                  + loadedSet2.slots[Actor2.spriteOffsets[0][1][0]].drawX,
              baseY - Actor2.spriteOffsets[0][1][2]
                  + loadedSet2.slots[Actor2.spriteOffsets[0][1][0]].drawY,
              0, 0);
          TileCache.drawTile(g,
              loadedSet3.slots[Actor2.spriteOffsets[0][2][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][2][1]
                  + loadedSet3.slots[Actor2.spriteOffsets[0][2][0]].drawX,
              baseY - Actor2.spriteOffsets[0][2][2]
                  + loadedSet3.slots[Actor2.spriteOffsets[0][2][0]].drawY,
              0, 0);
          TileCache.drawTile(g,
              loadedSet1.slots[Actor2.spriteOffsets[0][0][0]].tileIndex,
              centerX + Actor2.spriteOffsets[0][0][1]
                  + loadedSet1.slots[Actor2.spriteOffsets[0][0][0]].drawX,
              baseY - Actor2.spriteOffsets[0][0][2]
                  + loadedSet1.slots[Actor2.spriteOffsets[0][0][0]].drawY,
              0, 0);
          BitmapFont.fontShadow.drawString(g,
              names[idx], centerX, originY + itemHeight / 2 + 5, 2);
          BitmapFont.fontCaption.drawString(g,
              StringTable.detailLabels[1] + ": " + values[idx],
              centerX, originY + itemHeight / 2 + 22, 2);
          if (GameScreen.screenWidth > 200) {
            BitmapFont.fontCaption.drawString(g,
                descriptions[idx], centerX, originY + itemHeight / 2 + 34, 2);
          }
        }
      }
    }

    // HUD buttons are drawn last, over the slots.
    super.render(g);
  }
}
