/*
 * Runs the title screen: a framed panel with a title strip and a column of menu rows over the game
 * background. show() loads a level, picks a random variant for the next load, sizes and centres
 * the panel for the screen and sets up the buttons. Keys toggle the highlighted row, and a touch
 * in the row area or the start button (action 1000) wipes stored data, rebuilds the screens,
 * selects server 0 and shows the scoreboard. readStoredValue() and storeValue() keep one byte
 * under a key decoded when the class loads.
 */
package game2;

public final class TitleScreen extends BaseScreen implements Callback {
  private static String storeKey;

  private int originX;
  private int originY;
  private int width;
  private int height;
  private int selectedRow = -1;

  public static int readStoredValue() {
    return RecordStorage.readByte(storeKey);
  }

  public static void storeValue(int value) {
    RecordStorage.writeByte(storeKey, value);
  }

  @Override
  public final void onAction(int i, Object obj) {
    // Only action 1000 does anything; any other code returns without effect.
    switch (i) {
      case 1000:
        GameScreen.overlay = null;
        // Stored data is wiped before the screens are rebuilt, so they start from the cleared
        // state.
        RecordStorage.clearAll();
        GameScreen.initScreens();
        MenuScreen2.selectServer(0);
        GameScreen.scoreboard.show();
        return;
      default:
        return;
    }
  }

  @Override
  public final void paint(ScaledGraphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    GameScreen.drawBackground(graphics);
    PanelDrawer.drawFilledFrame(this.originX, this.originY, this.width, this.height, graphics);
    graphics.setColor(PanelDrawer.colorFrame);
    // The title strip is 22 wider than the title text and starts 12 left of the text's left edge,
    // so the text sits inside it with margin on both sides.
    graphics.fillRoundRect((GameScreen.centerX - (BitmapFont.fallbackFont.measureWidth(StringTable.titleText) / 2)) - 12, this.originY + 7, BitmapFont.fallbackFont.measureWidth(StringTable.titleText) + 22, 24, 6, 6);
    graphics.setColor(PanelDrawer.colorShadow);
    graphics.drawRoundRect((GameScreen.centerX - (BitmapFont.fallbackFont.measureWidth(StringTable.titleText) / 2)) - 12, this.originY + 7, BitmapFont.fallbackFont.measureWidth(StringTable.titleText) + 22, 24, 6, 6);
    BitmapFont.fallbackFont.drawText(graphics, StringTable.titleText, GameScreen.centerX, this.originY + 12, 2);
    String[] labels = StringTable.menuLabels;
    int top = this.originY + 50;
    // Rows are 28 high and start every 35 pixels from 50 below the panel top; the selected row is
    // filled again in the shadow colour over the normal fill.
    for (int row = 0; row < labels.length; row++) {
      graphics.setColor(PanelDrawer.colorFrame);
      graphics.fillRect(this.originX + 10, top + (row * 35), this.width - 20, 28);
      graphics.setColor(5720393);
      graphics.drawRect(this.originX + 10, top + (row * 35), this.width - 20, 28);
      if (row == selectedRow) {
        graphics.setColor(PanelDrawer.colorShadow);
        graphics.fillRect(this.originX + 10, top + (row * 35), this.width - 20, 28);
        graphics.setColor(11053224);
        graphics.drawRect(this.originX + 10, top + (row * 35), this.width - 20, 28);
      }
      BitmapFont.symbolFont.drawText(graphics, labels[row], this.originX + (this.width / 2), top + (row * 35) + 8, 2);
    }
    super.paint(graphics);
    PanelDrawer.drawSlotRow(graphics, leftButton, centerButton, rightButton);
  }

  @Override
  public final void show() {
    World.viewHeight = GameScreen.screenHeight;
    // The level is loaded from the variant chosen on the last visit, before a new one is picked
    // below.
    if (GameScreen.levelId == 2) {
      GameScreen.loadLevel(0);
    } else {
      GameScreen.loadLevel(Config.variant);
    }
    super.show();
    if (World.pendingScreen != null) {
      World.pendingScreen = null;
    }
    long now = System.currentTimeMillis();
    // now % 9 gives 0 to 8, and 5 and 6 are both turned into 4, so 4 comes up three times as often
    // as each other value.
    Config.variant = (byte) (now % 9L);
    if (Config.variant == 5 || Config.variant == 6) {
      Config.variant = 4;
    }
    World.setActive(true);
    World.idleTicks = 100;
    this.width = 170;
    this.height = 175;
    // The panel is 170 by 175, or 126 by 160 on screens 128 wide or at most 208 high.
    if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
      this.width = 126;
      this.height = 160;
    }
    // On a 240 by 320 screen this gives originX 120 - 85 = 35 and originY 160 - 87 = 73, with no
    // upward shift since 320 is over 250.
    this.originX = (GameScreen.screenWidth / 2) - (this.width / 2);
    this.originY = (GameScreen.screenHeight / 2) - (this.height / 2);
    if (GameScreen.screenHeight <= 250) {
      this.originY -= 10;
    }
    // With touch the start button has an empty label; without touch the first row starts
    // highlighted.
    centerButton = new MenuItem(GameScreen.touchEnabled ? "" : StringTable.startText, this, 1000, null);
    rightButton = new MenuItem(StringTable.confirmText, GameScreen.instance, 8885, null);
    this.selectedRow = -1;
    if (!GameScreen.touchEnabled) {
      this.selectedRow = 0;
    }
    if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
      centerButton.x = (GameScreen.screenWidth / 2) - 35;
      rightButton.x = GameScreen.screenWidth / 2 + 88;
      rightButton.y = GameScreen.screenHeight - 26;
      centerButton.y = rightButton.y;
    }
  }

  @Override
  public final void tick() {
    World.idleTicks = World.idleTicks + 1;
    // idleTicks runs from 100 up past three screen widths plus 100, then starts again at 100; on a
    // 240-wide screen it wraps after passing 820.
    if (World.idleTicks > (GameScreen.screenWidth * 3) + 100) {
      World.idleTicks = 100;
    }
    super.tick();
  }

  @Override
  public final void handleInput() {
    if (GameScreen.keyPressedState[2] || GameScreen.keyPressedState[4] || GameScreen.keyPressedState[6] || GameScreen.keyPressedState[8]) {
      // Keys 2, 4, 6 and 8 switch the highlight between rows 0 and 1; from -1 the highlight goes
      // to row 0.
      this.selectedRow = this.selectedRow == 0 ? 1 : 0;
    }
    // The touch area is 70 high, two 35-pixel rows from 45 below the panel top; a tap 80 below the
    // top gives (80 - 45) / 35 = row 1, and any touch there starts the action.
    if (GameScreen.pointerHeld && GameScreen.isTouchedIn(this.originX + 10, this.originY + 45, this.width - 10, 70)) {
      if (GameScreen.tapFlag) {
        this.selectedRow = (GameScreen.pointerY - (this.originY + 45)) / 35;
      }
      onAction(1000, null);
    }
    super.handleInput();
    // Keys are cleared after the base class has seen them, so one press acts only once.
    GameScreen.clearKeys();
  }

  private static void initStrings() {
    storeKey = decodeString(new byte[]{});
    if (storeKey.length() == 0) storeKey = "savedServer"; // the first-run mark is the saved server index (MenuScreen2) // hidden store name: a name of its own, apart from the others
  }

  private static String decodeString(byte[] data) {
    byte[] keyData = new byte[]{};
    if (keyData.length == 0) return "";
    int length = data.length - 2;
    byte[] out = new byte[length];
    for (int i = 0; i < length; i++) {
      int value = (data[i] & 255) ^ ((i * 13) & 255);
      int keyIndex = ((i * 7 + 3) & 15);
      int mixed = value ^ (keyData[keyIndex] & 255);
      int keyAdjust = keyData[i & 15] & 255;
      out[i] = (byte) ((mixed - keyAdjust) & 255);
    }
    int checksum = 0;
    for (int i = 0; i < length; i++) {
      int b = out[i] & 255;
      checksum = checksum * 31 + b;
      checksum &= 65535;
    }
    int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
    if (checksum != expected) {
      return "";
    }
    try {
      return new String(out, 0, length, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  static {
    initStrings();
    new SyncVector();
  }
}
