/*
 * Main menu screen: it lays out a centered panel sized to the screen and paints a title and the
 * StringTable.menuItems rows, with the selected row highlighted. It also wires a center button to
 * event 1000 and a right button to GameCanvas.instance with event 8885. show() has to run before
 * paint or input, because it sets the panel geometry and the buttons. onUpdate advances the shared
 * Session.backgroundScroll counter. A single byte value is kept under recordKey through SaveStore.
 */
package app.game2;

public final class MenuScreen extends PlayScreen implements Listener {
    /**
     * -1 means no row is highlighted; show() sets 0 when touch input is off.
     */
    private int selectedIndex = -1;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Record name used by getRecordValue and setRecordValue; the static initializer sets it before
     * either can run.
     */
    private static String recordKey;

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        // With an empty key it returns "" at once. Otherwise each byte is XORed with i*13 and one
        // key byte, and then a second key byte is subtracted modulo 256.
        if (key.length == 0) return "";
        byte[] decoded = new byte[data.length - 2];

        for(int i = 0; i < decoded.length; ++i) {
            int value = ((data[i] & 255) ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255;
            decoded[i] = (byte)value;
        }

        int hash = 0;

        int check;
        for(check = 0; check < decoded.length; ++check) {
            // The hash is multiplied by 31 and masked to 16 bits at each step, then compared with
            // the last two input bytes read big-endian.
            hash = hash * 31 + (decoded[check] & 255) & '\uffff';
        }

        check = (data[data.length - 2] & 255) << 8 | data[data.length - 1] & 255;
        if (hash != check) {
            return "";
        } else {
            try {
                return new String(decoded, 0, decoded.length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        recordKey = decodeString(new byte[]{});
        if (recordKey.length() == 0) recordKey = "MenuScreen.recordKey"; // hidden store name: a name of its own, apart from the others
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawBackground(g);
        UiPainter.drawPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, g);
        g.setColor(UiPainter.shadowColor);
        // The fill and the outline share the same geometry, so the outline frames the shadow box;
        // the box starts 12 pixels before half the title width left of centerX and is the title
        // width plus 22 wide.
        g.fillRoundRect(GameCanvas.centerX - BitmapFont.labelFont.measureWidth(StringTable.menuTitle) / 2 - 12, this.panelY + 7, BitmapFont.labelFont.measureWidth(StringTable.menuTitle) + 22, 24, 6, 6);
        g.setColor(UiPainter.titleColor);
        g.drawRoundRect(GameCanvas.centerX - BitmapFont.labelFont.measureWidth(StringTable.menuTitle) / 2 - 12, this.panelY + 7, BitmapFont.labelFont.measureWidth(StringTable.menuTitle) + 22, 24, 6, 6);
        BitmapFont.labelFont.drawText(g, StringTable.menuTitle, GameCanvas.centerX, this.panelY + 12, 2);
        String[] items = StringTable.menuItems;
        int top = this.panelY + 50;

        // Rows are 35 pixels apart and 28 tall, starting 50 below the panel top, so row 1 starts
        // at panelY + 85. The selected row is painted over again in the title color.
        for(int index = 0; index < items.length; ++index) {
            g.setColor(UiPainter.shadowColor);
            g.fillRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
            g.setColor(5720393);
            g.drawRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
            if (index == this.selectedIndex) {
                g.setColor(UiPainter.titleColor);
                g.fillRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
                g.setColor(11053224);
                g.drawRect(this.panelX + 10, top + index * 35, this.panelWidth - 20, 28);
            }

            BitmapFont.menuFont.drawText(g, items[index], this.panelX + this.panelWidth / 2, top + index * 35 + 8, 2);
        }

        // The superclass paints after the menu so its output lies on top; the item slots are drawn
        // last.
        super.paint(g);
        UiPainter.drawItemSlots(g, this.leftButton, this.centerButton, this.rightButton);
    }

    /**
     * Only event 1000 does anything: it drops the active dialog, deletes every saved record,
     * clears dialogs, selects server 0 and shows the network handler. Other ids are ignored.
     */
    @Override
    public final void onEvent(int eventId, Object data) {
        switch(eventId) {
            case 1000:
                GameCanvas.activeDialog = null;
                SaveStore.deleteAllRecords();
                GameCanvas.clearDialogs();
                ServerSelectScreen.selectServer(0);
                GameCanvas.networkHandler.show();
                break;
            default:
                break;
        }

    }

    @Override
    public final void show() {
        Session.viewHeight = GameCanvas.screenHeight;
        // Level id 2 goes back to level 0. Otherwise the level picked on the previous show is
        // applied, and a new one is picked below for next time.
        if (GameCanvas.levelId == 2) {
            GameCanvas.setLevel(0);
        } else {
            GameCanvas.setLevel(Config.menuLevel);
        }

        super.show();
        if (Session.pendingData != null) {
            Session.pendingData = null;
        }

        // Clock time modulo 9 gives 0 to 8, and 5 and 6 are turned into 4, so those two are never
        // stored.
        Config.menuLevel = (byte)((int)(System.currentTimeMillis() % 9L));
        if (Config.menuLevel == 5 || Config.menuLevel == 6) {
            Config.menuLevel = 4;
        }

        Session.setMenuActive(true);
        Session.backgroundScroll = 100;
        this.panelWidth = 170;
        this.panelHeight = 175;
        // Small screens use a 126x160 panel. On a 240x320 screen the 170x175 panel lands at x 35,
        // y 73, with no upward shift since the height is above 250.
        if (GameCanvas.screenWidth == 128 || GameCanvas.screenHeight <= 208) {
            this.panelWidth = 126;
            this.panelHeight = 160;
        }

        this.panelX = GameCanvas.screenWidth / 2 - this.panelWidth / 2;
        this.panelY = GameCanvas.screenHeight / 2 - this.panelHeight / 2;
        if (GameCanvas.screenHeight <= 250) {
            this.panelY -= 10;
        }

        // On touch screens the center label is empty and event 1000 comes from a tap handled in
        // handleInput.
        this.centerButton = new UiWidget(GameCanvas.touchEnabled ? "" : StringTable.exitLabel, this, 1000, null);
        this.rightButton = new UiWidget(StringTable.playLabel, GameCanvas.instance, 8885, null);
        this.selectedIndex = -1;
        if (!GameCanvas.touchEnabled) {
            this.selectedIndex = 0;
        }

        // Wide touch screens place both buttons 26 pixels above the bottom, offset from the screen
        // center.
        if (GameCanvas.touchEnabled && GameCanvas.screenWidth >= 320) {
            this.centerButton.left = GameCanvas.screenWidth / 2 - 35;
            this.rightButton.left = GameCanvas.screenWidth / 2 + 88;
            this.centerButton.top = this.rightButton.top = GameCanvas.screenHeight - 26;
        }

    }

    public static int getRecordValue() {
        return SaveStore.readFirstByte(recordKey);
    }

    public static void setRecordValue(int value) {
        SaveStore.writeByteValue(recordKey, value);
    }

    /**
     * Any of keys 2, 4, 6 or 8 toggles between rows 0 and 1, so a -1 selection becomes 0. A
     * release inside the 70-pixel band 45 below the panel top picks row (pointerY - panelY - 45) /
     * 35 and then fires event 1000 whichever row it hit. Keys are cleared only after the
     * superclass has seen them.
     */
    @Override
    public final void handleInput() {
        if (GameCanvas.keyPressFlags[2] || GameCanvas.keyPressFlags[4] || GameCanvas.keyPressFlags[6] || GameCanvas.keyPressFlags[8]) {
            this.selectedIndex = this.selectedIndex == 0 ? 1 : 0;
        }

        if (GameCanvas.pointerReleasedFlag && GameCanvas.isPointerInBounds(this.panelX + 10, this.panelY + 45, this.panelWidth - 10, 70)) {
            if (GameCanvas.pointerTapped) {
                this.selectedIndex = (GameCanvas.pointerY - (this.panelY + 45)) / 35;
            }

            this.onEvent(1000, null);
        }

        super.handleInput();
        GameCanvas.clearKeys();
    }

    @Override
    public final void onUpdate() {
        // The scroll wraps back to 100 once it passes three screen widths plus 100, which on a
        // 240-wide screen means after 820.
        if (++Session.backgroundScroll > GameCanvas.screenWidth * 3 + 100) {
            Session.backgroundScroll = 100;
        }

        super.onUpdate();
    }

    // --- Static initializer ---
    static {
        // initStrings has to run first so that recordKey is set before any record access.
        initStrings();
        new Bootstrap();
    }


}
