/*
 * Shows a centred panel with a title and a list of option rows over the game background, and
 * tracks which row is highlighted. activate sizes and positions the panel for the current screen
 * and builds the soft-key targets. handleInput moves the highlight from keys or the pointer, and
 * render draws from the panel fields that activate set, so activate must run before render. The
 * center key target and a press on the option area both carry command 1000 to onEvent, which
 * clears stored records, resets the screens and starts the game state. A single preference value
 * is read and written under a key set when the class loads.
 */
package app.game3;

public final class MenuScreen extends GameHud implements Callback {
    /**
     * Panel bounds in screen pixels, set in activate and shared by render and handleInput for
     * drawing and hit testing.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Index of the highlighted option row; -1 means no row, which is how activate leaves it on
     * touch screens.
     */
    private int selectedIndex = -1;
    private static String prefsKey;

    private static void initStrings() {
        prefsKey = decodeString(new byte[] {});
        // An empty decoded key falls back to a fixed name, so the storage calls below always
        // receive a non-empty key.
        if (prefsKey.length() == 0) prefsKey = "MenuScreen.prefsKey";
    }

    @Override
    public final void render(CanvasGraphics g) {
        // The whole screen is cleared before the background and panel are drawn, so nothing from
        // the previous frame shows around them.
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        UiPanels.fillPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, g);
        g.setColor(UiPanels.borderColor);
        // The title badge starts 12 pixels left of the text and is 22 pixels wider than it; with
        // halfScreenWidth 120 and text 100 wide it runs from x 58 to 180, 24 high at panelY + 7.
        g.fillRoundRect(GameScreen.halfScreenWidth - BitmapFont.fontShadow.measureWidth(StringTable.titleText) / 2 - 12, this.panelY + 7, BitmapFont.fontShadow.measureWidth(StringTable.titleText) + 22, 24, 6, 6);
        g.setColor(UiPanels.highlightColor);
        g.drawRoundRect(GameScreen.halfScreenWidth - BitmapFont.fontShadow.measureWidth(StringTable.titleText) / 2 - 12, this.panelY + 7, BitmapFont.fontShadow.measureWidth(StringTable.titleText) + 22, 24, 6, 6);
        BitmapFont.fontShadow.drawString(g, StringTable.titleText, GameScreen.halfScreenWidth, this.panelY + 12, 2);
        String[] items = StringTable.optionLabels;
        // Option rows start 50 pixels below the panel top with a 35-pixel pitch and 28-pixel
        // boxes, leaving a 7-pixel gap; the second row starts at panelY + 85.
        int i = this.panelY + 50;

        for (int index = 0; index < items.length; ++index) {
            g.setColor(UiPanels.borderColor);
            g.fillRect(this.panelX + 10, i + index * 35, this.panelWidth - 20, 28);
            g.setColor(5720393);
            g.drawRect(this.panelX + 10, i + index * 35, this.panelWidth - 20, 28);
            // The selected row is painted again over its normal box, so the highlight colors
            // replace the default ones instead of blending with them.
            if (index == this.selectedIndex) {
                g.setColor(UiPanels.highlightColor);
                g.fillRect(this.panelX + 10, i + index * 35, this.panelWidth - 20, 28);
                g.setColor(11053224);
                g.drawRect(this.panelX + 10, i + index * 35, this.panelWidth - 20, 28);
            }

            // Row text sits 8 pixels down inside its 28-pixel box, centred on the panel's
            // horizontal middle.
            BitmapFont.fontCaption.drawString(g, items[index], this.panelX + this.panelWidth / 2, i + index * 35 + 8, 2);
        }

        // The superclass and the soft-key slots are drawn after the panel, so they appear on top
        // of it.
        super.render(g);
        UiPanels.drawHudSlots(g, this.leftButtonTarget, this.centerButtonTarget, this.rightButtonTarget);
    }

    @Override
    public final void onEvent(int cmdId, Object data) {
        switch (cmdId) {
            // Command 1000 clears any active dialog, deletes every stored record, rebuilds the
            // screens, sets slot 0 and switches to gameState, in that order.
            case 1000:
                GameScreen.activeDialog = null;
                RecordStorage.deleteAll();
                GameScreen.resetScreens();
                MainMenu2.setSlot(0);
                GameScreen.gameState.activate();
                break;
            // Any other command id is ignored.
            default:
                break;
        }
    }

    /**
     * Returns whatever RecordStorage reads as the first byte under the preference key; saveValue
     * writes the same key.
     */
    public static int getStoredValue() {
        return RecordStorage.readFirstByte(prefsKey);
    }

    @Override
    public final void onShow() {
        // Advances the scroll by one per show and wraps it back to 100 once it passes three screen
        // widths plus 100; on a 240-wide screen 821 becomes 100.
        ++Session.scrollX;
        int limit = GameScreen.screenWidth * 3 + 100;
        if (Session.scrollX > limit) {
            Session.scrollX = 100;
        }

        super.onShow();
    }

    @Override
    public final void activate() {
        Session.savedScreenHeight = GameScreen.screenHeight;
        // Level type 2 always loads level 0; otherwise the level is the variant picked on the
        // previous activate, because the variant is re-rolled only after loading.
        if (GameScreen.levelType == 2) {
            GameScreen.loadLevel(0);
        } else {
            GameScreen.loadLevel(Config.variant);
        }

        super.activate();
        if (Session.pendingCommand != null) {
            Session.pendingCommand = null;
        }

        // Millis modulo 9 gives 0 to 8 and both 5 and 6 become 4, so the variants used are 0 to 4,
        // 7 and 8, with 4 three times as likely as each of the others.
        Config.variant = (byte) (System.currentTimeMillis() % 9L);
        if (Config.variant == 5 || Config.variant == 6) {
            Config.variant = 4;
        }

        Session.setActive(true);
        Session.scrollX = 100;
        // The default panel is 170 by 175; on a 128-wide screen, or any screen 208 pixels tall or
        // less, it shrinks to 126 by 160.
        this.panelWidth = 170;
        this.panelHeight = 175;
        if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
            this.panelWidth = 126;
            this.panelHeight = 160;
        }

        // The panel is centred, then raised 10 pixels on screens 250 tall or less; a 240 by 320
        // screen gives panelX 35 and panelY 73 with no raise.
        this.panelX = GameScreen.screenWidth / 2 - this.panelWidth / 2;
        this.panelY = GameScreen.screenHeight / 2 - this.panelHeight / 2;
        if (GameScreen.screenHeight <= 250) {
            this.panelY -= 10;
        }

        // The center key target carries command 1000 back to this screen and has an empty label on
        // touch screens; the right key target carries 8885 to the GameScreen instance.
        this.centerButtonTarget = new MenuItem(GameScreen.touchEnabled ? "" : StringTable.centerLabel, this, 1000, null);
        this.rightButtonTarget = new MenuItem(StringTable.rightLabel, GameScreen.instance, 8885, null);
        this.selectedIndex = -1;
        // Keypad devices start with the first row highlighted, since they have no pointer to pick
        // one.
        if (!GameScreen.touchEnabled) {
            this.selectedIndex = 0;
        }

        // On touch screens at least 320 wide, both soft keys move to fixed spots 26 pixels above
        // the bottom edge and 123 pixels apart.
        if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
            this.centerButtonTarget.x = GameScreen.screenWidth / 2 - 35;
            this.rightButtonTarget.x = GameScreen.screenWidth / 2 + 88;
            this.centerButtonTarget.y = this.rightButtonTarget.y = GameScreen.screenHeight - 26;
        }

    }

    /**
     * Writes one value under the preference key; getStoredValue reads it back.
     */
    public static void saveValue(int value) {
        RecordStorage.writeByte(prefsKey, value);
    }

    @Override
    public final void handleInput() {
        // Any of key flags 2, 4, 6 or 8 toggles between rows 0 and 1, so keys only ever reach the
        // first two options, and a selection of -1 becomes 0.
        if (GameScreen.keyPressedFlags[2] || GameScreen.keyPressedFlags[4] || GameScreen.keyPressedFlags[6] || GameScreen.keyPressedFlags[8]) {
            this.selectedIndex = this.selectedIndex == 0 ? 1 : 0;
        }

        // The hit area starts 45 pixels below the panel top and is 70 high, exactly two 35-pixel
        // rows.
        if (GameScreen.pointerDown && GameScreen.pointerInRect(this.panelX + 10, this.panelY + 45, this.panelWidth - 10, 70)) {
            if (GameScreen.dragging) {
                // While dragging, the row is the pointer's offset from panelY + 45 divided by the
                // 35-pixel pitch; a pointer at panelY + 90 gives row 1.
                this.selectedIndex = (GameScreen.pointerY - (this.panelY + 45)) / 35;
            }

            // Any press inside the area sends command 1000 at once, whether or not a drag changed
            // the selection.
            this.onEvent(1000, null);
        }

        super.handleInput();
        // Press flags are cleared only after both this screen and the superclass have read them.
        GameScreen.clearPressFlags();
    }

    // Decodes an obfuscated string literal; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        byte[] xorKey = new byte[] {};
        if (xorKey.length == 0) return "";
        int dataLen = encoded.length - 2;
        byte[] decoded = new byte[dataLen];

        for (int i = 0; i < dataLen; ++i) {
            decoded[i] = (byte) (encoded[i] & 255 ^ i * 13 & 255 ^ xorKey[i * 7 + 3 & 15] & 255);
            decoded[i] = (byte) (decoded[i] - (xorKey[i & 15] & 255));
        }

        int checksum = 0;

        for (int j = 0; j < dataLen; ++j) {
            checksum = (checksum * 31 + (decoded[j] & 255)) & '\uffff';
        }

        int storedChecksum = (encoded[dataLen] & 255) << 8 | encoded[dataLen + 1] & 255;
        if (checksum != storedChecksum) {
            return "";
        } else {
            try {
                return new String(decoded, 0, dataLen, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static {
        // Strings are set up at class load, before any static method here reads prefsKey.
        initStrings();
        new SyncVector();
    }
}
