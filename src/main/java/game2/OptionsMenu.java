/*
 * Shows a screen of seven text fields under eight labels in a scrolling panel. The constructor
 * builds the fields and a left menu item with action 1. Each frame, update ticks the fields and
 * the scroller, handleInput moves the selection with keys 2 and 8 or by touch, and onKey feeds
 * keys to the focused field. Choosing the menu item calls onAction, which sends all seven field
 * texts through ServerActions, clears GameScreen.debugFlag and leaves the current screen.
 */
package game2;

public final class OptionsMenu extends GameScreen2 implements Callback {
  public ScrollController vScroller;
  
  private static String menuLabel4;
  
  private static String menuLabel2;
  
  private int titleY;
  
  private static String menuLabel1;
  
  private String[] itemValues;
  
  private String[] itemLabels;
  
  private static String menuLabel6;
  
  private static String menuLabel7;
  
  private int itemX;
  
  private int height;
  
  private static String menuLabel5;
  
  private int selected;
  
  private int left;
  public static OptionsMenu instance;
  private static String menuLabel3;
  private int itemWidth;
  private int width;
  private static String menuLabel8;
  /**
   * Seven fields for eight labels: the last label is drawn alone and has no field behind it.
   */
  private EditField[] buttons = new EditField[7];

  static {
    initStrings();
    new SyncVector();
  }

  // Decodes an encoded string; returns "" when the trailing checksum does not match.
  private static String decodeString3(byte[] a) {
    int len = a.length - 2;
    byte[] key = new byte[]{};
    if (key.length == 0) return "";
    byte[] b = new byte[len];
    for (int i = 0; i < len; ++i)
    b[i] = (byte) ((a[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF]
    & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
    int sum = 0;
    for (int i = 0; i < len; ++i)
    sum = sum * 31 + (b[i] & 0xFF) & 0xFFFF;
    if (sum != ((a[len] & 0xFF) << 8 | a[len + 1] & 0xFF))
    return "";
    try {
    return new String(b, 0, len, "UTF-8");
    } catch (Exception localException) {
    return "";
    }
  }

  private static void initStrings() {
    menuLabel1 = decodeString3(new byte[]{});
    menuLabel2 = decodeString3(new byte[]{});
    menuLabel3 = decodeString3(new byte[]{});
    menuLabel4 = decodeString3(new byte[]{});
    menuLabel5 = decodeString3(new byte[]{});
    menuLabel6 = decodeString3(new byte[]{-7, -106, 118, 30, 69, 0, -65, 76, -1, 122, 25, 7});
    menuLabel7 = decodeString3(new byte[]{});
    menuLabel8 = decodeString3(new byte[]{});
  }

  public OptionsMenu() {
    itemLabels = new String[]{menuLabel1, menuLabel2, menuLabel3, menuLabel4, menuLabel5, menuLabel6, menuLabel7, menuLabel8};
    itemValues = new String[] {
        "", "", "", "", "", "", "", ""
    };
    vScroller = new ScrollController();
    instance = this;
    // The panel is 200 wide and centred, and the fields are 40 narrower and also centred, so on a
    // 240-wide screen the panel spans 20 to 220 and the fields 40 to 200.
    left = GameScreen.centerX - 100;
    titleY = 10;
    width = 200;
    height = GameScreen.screenHeight - 40;
    itemWidth = width - 40;
    itemX = GameScreen.centerX - itemWidth / 2;
    for(int i = 0; i < buttons.length; i++) {
      buttons[i] = new EditField();
      buttons[i].title = itemLabels[i];
      buttons[i].left = itemX;
      // Field i sits at (i + 1) * 50, the same row step paint uses for labels drawn 13 above it,
      // so field 0 is at 50 under a label at 37.
      buttons[i].top = (i + 1) * 50;
      buttons[i].width = itemWidth;
      buttons[i].height = GameScreen2.topMargin + 2;
      buttons[i].focused = false;
      buttons[i].setInputMode(3);
      buttons[i].setText(itemValues[i]);
      // Only the first field starts focused.
      if(i == 0) {
        buttons[i].focused = true;
      }
    }

    leftButton = new MenuItem(StringTable.menuTitle, this, 1, null);
  }

  @Override
  public final void update() {
    super.update();
    // The shared tick counter wraps back to 100 once it passes three screen widths plus 100; at
    // width 240, reaching 821 resets it.
    if(++World.tickCount > GameScreen.screenWidth * 3 + 100) {
      World.tickCount = 100;
    }
    for(int i = 0; i < buttons.length; i++) {
      buttons[i].tick();
    }

    ScrollResult scroll = new ScrollResult();
    scroll = vScroller.updateScroll();
    if(scroll.dragging || scroll.tapped) {
      // A drag or tap on the scroller selects the row under it, with the index truncated to a
      // byte.
      selected = (byte)scroll.selectedIndex;
    }
    vScroller.animate();
    // A selection of -1 leaves no field focused.
    if(selected == -1) {
      for(int i = 0; i < buttons.length; i++) {
        buttons[i].focused = false;
      }

    }
  }

  @Override
  public final void onKey(int key) {
    super.onKey(key);
    // Keys go to every field marked focused, not only the selected one.
    for(int i = 0; i < buttons.length; i++) {
      if(buttons[i].focused) {
        buttons[i].handleKey(key);
      }
    }

  }

  @Override
  public final void leave() {
    super.leave();
    vScroller.reset();
  }

  @Override
  public final void onAction(int btn, Object obj) {
    switch(btn) {
       case 1:
          // The seven field texts go out in field order, 0 to 6, before the screen is left.
          ServerActions.getInstance().sendSevenFields(buttons[0].getText(), buttons[1].getText(), buttons[2].getText(), buttons[3].getText(), buttons[4].getText(), buttons[5].getText(), buttons[6].getText());
          GameScreen.debugFlag = false;
          World.getCurrentScreen().leave();
          break;
       default:
          break;
    }
  }

  @Override
  public final void handleInput() {
    if(GameScreen.keyPressedState[2]) {
      selected--;
      // The selection wraps over nine positions, 0 to 8: up from 0 goes to 8, and down from 8 goes
      // to 0. Positions 7 and 8 have no field, so no field is focused there.
      if(selected < 0)
        selected = itemLabels.length;
      vScroller.centerOn(selected * vScroller.itemSize);
    } else
    if(GameScreen.keyPressedState[8]) {
      selected++;
      if(selected > itemLabels.length)
        selected = 0;
      vScroller.centerOn(selected * vScroller.itemSize);
    }
    if(GameScreen.keyPressedState[2] || GameScreen.keyPressedState[8]) {
      GameScreen.clearKeys();
      for(int i = 0; i < buttons.length; i++) {
        buttons[i].focused = false;
      }

      if(selected < buttons.length) {
        buttons[selected].focused = true;
      }
      vScroller.centerOn(selected * vScroller.itemSize);
    }
    // While the pointer is held inside the panel, the selection becomes the last field whose box
    // contains the touch; focus is not moved here.
    if(GameScreen.isTouchedIn(left, titleY, width, height) && GameScreen.pointerHeld) {
      for(int i = 0; i < buttons.length; i++) {
        if(!GameScreen.isTouchedIn(buttons[i].left, buttons[i].top, buttons[i].width, buttons[i].height)) {
          continue;
        }
        selected = i;
      }

    }
    super.handleInput();
    GameScreen.clearKeys();
  }

  @Override
  public final void paint(ScaledGraphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    GameScreen.drawBackground(g);
    PanelDrawer.drawFilledFrame(left, titleY, width, height, g);
    BitmapFont.symbolFont.drawText(g, StringTable.menuTitle, GameScreen.centerX, titleY + 10, 2);
    // The scroller is reconfigured every frame for eight rows of 50 pixels, in the panel area
    // below the 25-pixel title band.
    vScroller.configure(itemLabels.length, 50, left, titleY + 25, width, height - 25, true, 0);
    vScroller.paintWithOffset(g, left, titleY + 25, width, height - 25);
    for(int i = 0; i < itemLabels.length; i++) {
      // Every label but the last uses headerFont; the last, which has no field, uses menuFont.
      if(i != itemLabels.length - 1) {
        BitmapFont.headerFont.drawText(g, itemLabels[i], GameScreen.centerX, (i + 1) * 50 - 13, 2);
        continue;
      }

      BitmapFont.menuFont.drawText(g, itemLabels[i], GameScreen.centerX, (i + 1) * 50 - 13, 2);
    }

    for(int i = 0; i < buttons.length; i++) {
      buttons[i].paintText(g);
    }

    // The base screen draws last, so it paints over the panel.
    super.paint(g);
  }

}
