package unnamed;

public final class MenuScreen extends BaseScreen implements Listener {
    private int selected = -1;
    private int left;
    private int top;
    private int width;
    private int height;

    private static String storeKey;

    static {
        initStrings();
        new SyncList();
    }

    // Decodes an embedded string; the last two bytes hold a 16-bit checksum of the result.
    private static String decodeString(byte[] encoded) {
        int n = encoded.length - 2;
        byte[] salt = new byte[] {};
        if (salt.length == 0) return "";
        byte[] buf = new byte[n];
        for (int i = 0; i < n; i++) {
            buf[i] = (byte) (((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (salt[(i * 7 + 3) & 0x0F] & 0xFF)) - (salt[i & 0x0F] & 0xFF));
        }
        int hash = 0;
        for (int i = 0; i < n; i++) {
            hash = ((hash * 31) + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int stored = ((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF);
        if (hash != stored) {
            return "";
        }
        try {
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initStrings() {
        storeKey = decodeString(new byte[] {});
        storeKey = storeKey.length() == 0 ? "MenuScreen.storeKey" : storeKey; // a hidden store name: the store is named after its field
    }

    @Override
    public final void render(Graphics2 g) {
        g.setColor(0);
        g.fillRectangle(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        MainCanvas.drawBackground(g);
        Panels.drawPanel(this.left, this.top, this.width, this.height, g);
        g.setColor(Panels.shadowColor);
        g.fillRoundRectangle(MainCanvas.centerX - Fonts.fontBanner.measureWidth(StringConstants.bannerTitle) / 2 - 12, this.top + 7, Fonts.fontBanner.measureWidth(StringConstants.bannerTitle) + 22, 24, 6, 6);
        g.setColor(Panels.highlightColor);
        g.drawRoundRectOutline(MainCanvas.centerX - Fonts.fontBanner.measureWidth(StringConstants.bannerTitle) / 2 - 12, this.top + 7, Fonts.fontBanner.measureWidth(StringConstants.bannerTitle) + 22, 24, 6, 6);
        Fonts.fontBanner.drawString(g, StringConstants.bannerTitle, MainCanvas.centerX, this.top + 12, 2);
        String[] menuItems = StringConstants.menuLabels;
        int firstItemIdx = this.top + 50;

        for (int i = 0; i < menuItems.length; ++i) {
            g.setColor(Panels.shadowColor);
            g.fillRectangle(this.left + 10, firstItemIdx + i * 35, this.width - 20, 28);
            g.setColor(5720393);
            g.drawRectOutline(this.left + 10, firstItemIdx + i * 35, this.width - 20, 28);
            if (i == this.selected) {
                g.setColor(Panels.highlightColor);
                g.fillRectangle(this.left + 10, firstItemIdx + i * 35, this.width - 20, 28);
                g.setColor(11053224);
                g.drawRectOutline(this.left + 10, firstItemIdx + i * 35, this.width - 20, 28);
            }
            Fonts.fontMono.drawString(g, menuItems[i], this.left + this.width / 2, firstItemIdx + i * 35 + 8, 2);
        }
        super.render(g);
        Panels.drawSoftKeys(g, upTarget, downTarget, leftTarget);
    }

    @Override
    public final void onEvent(int id, Object code) {
        switch (id) {
            case 1000:
                MainCanvas.activeDialog = null;
                RecordStorage.deleteAllRecords();
                setSavedLevel(this.selected < 0 ? 0 : this.selected); // passed once: later starts go to the log-in
                MainCanvas.initScreens();
                MenuScreen2.selectServer(0);
                MainCanvas.gameMenu.reset();
                break;
        }
    }

    public static int getSavedLevel() {
        return RecordStorage.readFirstByte(storeKey);
    }

    @Override
    public final void onPause() {
        if (++World.idleTicks > MainCanvas.screenWidth * 3 + 100) {
            World.idleTicks = 100;
        }
        super.onPause();
    }

    @Override
    public final void onEnter() {
        World.lastHeight = MainCanvas.screenHeight;
        if (MainCanvas.levelId == 2) {
            MainCanvas.setupLevel(0);
        } else {
            MainCanvas.setupLevel(Config.variant);
        }
        super.onEnter();
        if (World.activeFocus != null) {
            World.activeFocus = null;
        }
        Config.variant = (byte) (System.currentTimeMillis() % 9L);
        if (Config.variant == 5 || Config.variant == 6) {
            Config.variant = 4;
        }
        World.setActive(true);
        World.idleTicks = 100;
        this.width = 170;
        this.height = 175;
        if (MainCanvas.screenWidth == 128 || MainCanvas.screenHeight <= 208) {
            this.width = 126;
            this.height = 160;
        }
        this.left = MainCanvas.screenWidth / 2 - this.width / 2;
        this.top = MainCanvas.screenHeight / 2 - this.height / 2;
        if (MainCanvas.screenHeight <= 250) {
            this.top -= 10;
        }
        this.downTarget = new MenuButton(MainCanvas.hasPointer ? "" : StringConstants.startLabel, this, 1000, null);
        this.leftTarget = new MenuButton(StringConstants.backLabel, MainCanvas.instance, 8885, null);
        this.selected = -1;
        if (!MainCanvas.hasPointer) {
            this.selected = 0;
        }
        if (MainCanvas.hasPointer && MainCanvas.screenWidth >= 320) {
            this.downTarget.x = MainCanvas.screenWidth / 2 - 35;
            this.leftTarget.x = MainCanvas.screenWidth / 2 + 88;
            this.downTarget.y = this.leftTarget.y = MainCanvas.screenHeight - 26;
        }
    }

    public static void setSavedLevel(int level) {
        RecordStorage.writeByte(storeKey, level);
    }

    @Override
    public final void processActions() {
        if (MainCanvas.keyDownFlags[2] || MainCanvas.keyDownFlags[4] || MainCanvas.keyDownFlags[6] || MainCanvas.keyDownFlags[8]) {
            this.selected = this.selected == 0 ? 1 : 0;
        }
        if (MainCanvas.pointerPending && MainCanvas.isTouchInRect(this.left + 10, this.top + 45, this.width - 10, 70)) {
            if (MainCanvas.tapFlag) {
                this.selected = (MainCanvas.pointerY - (this.top + 45)) / 35;
            }
            this.onEvent(1000, null);
        }
        super.processActions();
        MainCanvas.clearKeyStates();
    }
}
