/*
 * Builds the start menu. show sizes and centres the panel, chooses three or four option rows
 * depending on whether a saved or pending account name exists, and loads the saved server index.
 * handleInput moves selectedIndex by keys or pointer, onUpdate puts the matching button from
 * btnSets into the centre slot, and paint draws the rows with the selected one highlighted.
 * Dispatched buttons reach onEvent with ids 1000 to 1003, confirmation ids 10001 and 10004, or
 * 20000 plus a server index, and these send a login request, open the title screen or switch
 * server. The static block gets SaveStore keys and login constants from initStrings.
 */
package app.game2;

// Start menu: continue with the saved account, play without one,
// open the account screen or pick a server.
public final class ServerSelectScreen extends PlayScreen implements Listener {
    /**
     * Loaded from SaveStore in the static block and set to "" there when missing; an empty name
     * means no saved account.
     */
    public static String userName;
    public static String serverUrl;
    /**
     * Account waiting to be used. Its name is shown on the first row ahead of the saved one, and
     * it is moved into userName and saved when action 1003 or 10001 runs.
     */
    public static String pendingUserName;
    public static String pendingServerUrl;
    /**
     * Index into the parallel GameMidlet arrays values, sizes, flags, counts and names.
     */
    private static int serverIndex;
    /**
     * -1 means no row is selected, which is the start state on touch screens; key devices start at
     * row 0.
     */
    private int selectedIndex = -1;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private static String[] optionLabels;
    private static UiWidget btnMain;
    private static UiWidget btnGuest;
    private static UiWidget btnSignIn;
    private static UiWidget btnSignUp;
    private static UiWidget[][] btnSets;
    private static String SERVER_INDEX_KEY;
    private static String USERNAME_KEY;
    private static String DEVICE_ID_KEY;
    private static String GUEST_PREFIX;
    private static String DEFAULT_SERVER_URL;
    private static String DEFAULT_LOGIN_TOKEN;
    private static String SAVED_NAME_KEY;
    private static String SAVED_URL_KEY;

    @Override
    public final void show() {
        Session.viewHeight = GameCanvas.screenHeight;
        // Level 2 is replaced by level 0; any other level uses the menu level picked on the
        // previous show.
        if (GameCanvas.levelId == 2) {
            GameCanvas.setLevel(0);
        } else {
            GameCanvas.setLevel(Config.menuLevel);
        }

        super.show();
        if (Session.pendingData != null) {
            Session.pendingData = null;
        }

        // Picks the level for the next show from the clock: ms % 9 gives 0 to 8, and 5 or 6 become
        // 4. For example, a clock value of 15 gives 15 % 9 = 6, which becomes 4.
        Config.menuLevel = (byte)(int)(System.currentTimeMillis() % 9L);
        if (Config.menuLevel == 5 || Config.menuLevel == 6) {
            Config.menuLevel = 4;
        }

        Session.setMenuActive(true);
        Session.backgroundScroll = 100;
        // Example: a 240x320 screen keeps the 170x175 panel, so panelX = 120 - 85 = 35 and panelY
        // = 160 - 87 = 73. A 128-wide screen, or one at most 208 high, uses 126x160.
        panelWidth = 170;
        panelHeight = 175;
        if (GameCanvas.screenWidth == 128 || GameCanvas.screenHeight <= 208) {
            panelWidth = 126;
            panelHeight = 160;
        }

        panelX = GameCanvas.screenWidth / 2 - panelWidth / 2;
        panelY = GameCanvas.screenHeight / 2 - panelHeight / 2;
        // Screens at most 250 high lift the panel 10 more pixels.
        if (GameCanvas.screenHeight <= 250) {
            panelY -= 10;
        }

        // rightButton sends 8885 to GameCanvas.instance rather than to this screen, with
        // USERNAME_KEY as its label.
        rightButton = new UiWidget(USERNAME_KEY, GameCanvas.instance, 8885, null);
        leftButton = null;
        selectedIndex = -1;
        if (!GameCanvas.touchEnabled) {
            selectedIndex = 0;
        }

        if (GameCanvas.touchEnabled && GameCanvas.screenWidth >= 320) {
            // On touch screens at least 320 wide, the right button is placed 88 pixels right of
            // centre.
            rightButton.left = GameCanvas.screenWidth / 2 + 88;
        }

        /* Build option buttons once (labels empty on touch screens) */
        if (btnSignUp == null) {
            // The four buttons are reused on every later show. btnSets[0] holds the three-row
            // order (1000, 1001, 1002), and btnSets[1] puts 1003 in front for the continue row, so
            // a row index maps straight into the set.
            btnSignUp = new UiWidget(GameCanvas.touchEnabled ? "" : StringTable.selectLabel, this, 1000, null);
            btnSignIn = new UiWidget(GameCanvas.touchEnabled ? "" : StringTable.selectLabel, this, 1001, null);
            btnMain = new UiWidget(GameCanvas.touchEnabled ? "" : StringTable.selectLabel, this, 1002, null);
            btnGuest = new UiWidget(GameCanvas.touchEnabled ? "" : StringTable.selectLabel, this, 1003, null);
            btnSets = new UiWidget[][]{{btnSignUp, btnSignIn, btnMain}, {btnGuest, btnSignUp, btnSignIn, btnMain}};
        }

        /* Four options when a saved or pending account exists, three otherwise */
        if (userName != null && !userName.equals("") || !pendingUserName.equals("")) {
            // onUpdate, handleInput and paint switch on the same empty-name test, and this row
            // order must match btnSets.
            optionLabels = new String[]{StringTable.continueLabel, StringTable.quickPlayLabel, StringTable.accountLabel, StringTable.serverLabel};
        } else {
            optionLabels = new String[]{StringTable.quickPlayLabel, StringTable.accountLabel, StringTable.serverLabel};
        }

        /* Load saved server selection */
        GameCanvas.effectsManager.selected = 0;
        // Defaults to server 0; the saved index is used only when it lies in 0 to values.length -
        // 1.
        GameMidlet.statusText = GameMidlet.values[0];
        if (SaveStore.readFirstByte(SERVER_INDEX_KEY) >= 0 && SaveStore.readFirstByte(SERVER_INDEX_KEY) < GameMidlet.values.length) {
            GameCanvas.effectsManager.selected = SaveStore.readFirstByte(SERVER_INDEX_KEY);
            GameMidlet.statusText = GameMidlet.values[SaveStore.readFirstByte(SERVER_INDEX_KEY)];
        }

        if (SaveStore.readString(DEVICE_ID_KEY) == null) {
            // Generated once; later shows keep the stored id.
            SaveStore.writeString(DEVICE_ID_KEY, randomDigits());
        }
    }

    public static boolean isGuest() {
        // A null name is not a guest, while an empty name is.
        return userName != null && (userName.startsWith(GUEST_PREFIX) || userName.equals(""));
    }

    public static String randomDigits() {
        String s = "";

        // Twelve characters, each one the text of a Util.randomRange(0, 9) result.
        for (int i = 0; i < 12; i++) {
            s = s + Integer.toString(Util.randomRange(0, 9));
        }

        return s;
    }

    private void returnToMain() {
        // Statistics are submitted only when not connected; the default message is shown either
        // way.
        if (!ServerConnection.getInstance().connected) {
            GameCanvas.submitStatistics(5);
        }

        GameCanvas.showDefaultMessage();
    }

    @Override
    public final void onEvent(int actionId, Object modalId) {
        // Server list entries carry 20000 plus their index, so 20002 selects index 2. An open
        // session is reset first, then statusText, sessionId and mode are taken from the parallel
        // arrays at that index and the index is saved.
        if (actionId >= 20000) {
            if (ServerConnection.getInstance().isConnected()) {
                ServerConnection.getInstance().resetSession();
            }

            int index = actionId - 20000;
            GameCanvas.effectsManager.active = false;
            GameMidlet.statusText = GameMidlet.values[index];
            GameMidlet.sessionId = GameMidlet.sizes[index];
            GameMidlet.mode = GameMidlet.flags[index];
            SaveStore.writeByteValue(SERVER_INDEX_KEY, index);
            GameCanvas.effectsManager.selected = index;
        } else {
            switch (actionId) {
                case 1000:
                    // A guest with a non-empty name gets a confirmation instead. Continuing
                    // arrives as 10001, and cancelling goes to GameCanvas.instance as 8882.
                    if (isGuest() && !userName.equals("")) {
                        GameCanvas.showDialog(StringTable.guestNoticeText, new UiWidget(StringTable.continueLabel, this, 10001, null), new UiWidget(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
                    } else {
                        returnToMain();
                        // Quick play logs in as "-1" with the default server URL and token, not
                        // with the saved account.
                        PacketSender.getInstance().sendLoginRequest("-1", DEFAULT_SERVER_URL, DEFAULT_LOGIN_TOKEN);
                    }
                    break;

                case 1001:
                    // The confirmation appears only for a guest with a non-empty name and no
                    // pending account; confirming arrives as 10004.
                    if (isGuest() && !userName.equals("") && pendingUserName.equals("")) {
                        GameCanvas.showDialog(StringTable.guestNoticeText, new UiWidget(StringTable.confirmLabel, this, 10004, null), new UiWidget(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
                    } else {
                        GameCanvas.titleScreen.show();
                    }
                    break;

                case 1002:
                    // Each server name becomes a button with action 20000 plus its index, so a
                    // pick comes back through the first branch of this method.
                    ObjectList items = new ObjectList();

                    for (int i = 0; i < GameMidlet.names.length; i++) {
                        items.addElement(new UiWidget(GameMidlet.names[i], this, 20000 + i, null));
                    }

                    GameCanvas.effectsManager.open(items);
                    // On key devices the highlight starts on counts[savedIndex], the entry mapped
                    // to the saved server.
                    if (SaveStore.readFirstByte(SERVER_INDEX_KEY) != -1 && !GameCanvas.touchEnabled) {
                        GameCanvas.effectsManager.selected = GameMidlet.counts[SaveStore.readFirstByte(SERVER_INDEX_KEY)];
                    }
                    break;

                case 1003:
                    returnToMain();
                    // A pending account replaces the saved one and is written to SaveStore before
                    // the login below uses it.
                    if (!pendingUserName.equals("")) {
                        userName = pendingUserName;
                        serverUrl = pendingServerUrl;
                        pendingUserName = "";
                        pendingServerUrl = "";
                        SaveStore.writeString(SAVED_NAME_KEY, userName);
                        SaveStore.writeString(SAVED_URL_KEY, serverUrl);
                    }

                    PacketSender.getInstance().sendLoginRequest(userName, serverUrl, DEFAULT_LOGIN_TOKEN);
                    break;

                case 10001:
                    returnToMain();
                    // Unlike 1003, this login uses "-1" and the defaults, and the pending account
                    // is promoted only afterwards, so it is saved but not used for this login.
                    PacketSender.getInstance().sendLoginRequest("-1", DEFAULT_SERVER_URL, DEFAULT_LOGIN_TOKEN);
                    if (!pendingUserName.equals("")) {
                        userName = pendingUserName;
                        serverUrl = pendingServerUrl;
                        pendingUserName = "";
                        pendingServerUrl = "";
                        SaveStore.writeString(SAVED_NAME_KEY, userName);
                        SaveStore.writeString(SAVED_URL_KEY, serverUrl);
                    }
                    break;

                case 10004:
                    // Clears the confirmation dialog before the title screen is shown.
                    GameCanvas.activeDialog = null;
                    GameCanvas.titleScreen.show();
            }
        }
    }

    @Override
    public final void onUpdate() {
        // Uses the same account test as show, so selectedIndex points into the button set whose
        // order matches the painted rows.
        if (userName.equals("") && pendingUserName.equals("")) {
            if (selectedIndex >= 0 && selectedIndex < btnSets[0].length) {
                centerButton = btnSets[0][selectedIndex];
            }
        } else {
            if (selectedIndex >= 0 && selectedIndex < btnSets[1].length) {
                centerButton = btnSets[1][selectedIndex];
            }
        }

        ++Session.backgroundScroll;
        // The scroll wraps back to 100 after passing screenWidth * 3 + 100, which is 820 on a
        // 240-wide screen.
        if (Session.backgroundScroll > GameCanvas.screenWidth * 3 + 100) {
            Session.backgroundScroll = 100;
        }

        super.onUpdate();
    }

    public static void selectServer(int index) {
        if (ServerConnection.getInstance().isConnected()) {
            ServerConnection.getInstance().resetSession();
        }

        // The index is stored before the parallel arrays are read, and StringTable.initTables(0)
        // then rebuilds the string tables.
        ServerSelectScreen.serverIndex = index;
        SaveStore.writeByteValue(SERVER_INDEX_KEY, index);
        GameMidlet.statusText = GameMidlet.values[ServerSelectScreen.serverIndex];
        GameMidlet.sessionId = GameMidlet.sizes[ServerSelectScreen.serverIndex];
        GameMidlet.mode = GameMidlet.flags[ServerSelectScreen.serverIndex];
        StringTable.initTables(0);
        GameCanvas.effectsManager.selected = GameMidlet.counts[ServerSelectScreen.serverIndex];
    }

    public static void selectSavedServer() {
        ServerSelectScreen.serverIndex = SaveStore.readFirstByte(SERVER_INDEX_KEY);
        // Any saved value outside 0 to names.length - 1 falls back to server 0.
        if (ServerSelectScreen.serverIndex >= 0 && ServerSelectScreen.serverIndex <= GameMidlet.names.length - 1) {
            selectServer(ServerSelectScreen.serverIndex);
        } else {
            selectServer(0);
        }
    }

    @Override
    public final void handleInput() {
        // Flags 2 or 4 lower the selection and flags 8 or 6 raise it, wrapping over the current
        // row count; with 3 rows, lowering from 0 gives 2.
        if (GameCanvas.keyPressFlags[2] || GameCanvas.keyPressFlags[4]) {
            --selectedIndex;
            if (selectedIndex < 0) {
                selectedIndex = optionLabels.length - 1;
            }
        } else if (GameCanvas.keyPressFlags[8] || GameCanvas.keyPressFlags[6]) {
            ++selectedIndex;
            if (selectedIndex > optionLabels.length - 1) {
                selectedIndex = 0;
            }
        }

        if (GameCanvas.pointerReleasedFlag && GameCanvas.isPointerInBounds(panelX + 10, panelY + 45, panelWidth - 10, 170)) {
            if (GameCanvas.pointerTapped) {
                // A tap picks the row under the pointer. Rows are 35 apart from panelY + 45, so
                // panelY 73 and pointerY 160 give (160 - 118) / 35 = 1. Any release inside the
                // area then dispatches the selected row's button.
                selectedIndex = (GameCanvas.pointerY - (panelY + 45)) / 35;
            }

            if (!userName.equals("") || !pendingUserName.equals("")) {
                // The bounds check stops a release low in the 170-high area from indexing past the
                // set.
                if (selectedIndex >= 0 && selectedIndex < btnSets[1].length) {
                    btnSets[1][selectedIndex].dispatch();
                }
            } else if (selectedIndex >= 0 && selectedIndex < btnSets[0].length) {
                btnSets[0][selectedIndex].dispatch();
            }
        }

        super.handleInput();
        GameCanvas.clearKeys();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawBackground(g);
        g.drawImage(SignUpScreen.logo, GameCanvas.centerX - SignUpScreen.logo.getWidth() / 2, panelY + 10 - SignUpScreen.logo.getHeight() / 2, 0);
        // On key devices, an effects-manager selection of -1 is reset to 0 before drawing.
        if (!GameCanvas.touchEnabled && GameCanvas.effectsManager.selected == -1) {
            GameCanvas.effectsManager.selected = 0;
        }

        // Rows start 5 pixels below the tap-area origin used in handleInput; each is 28 high at
        // 35-pixel spacing, leaving a 7-pixel gap.
        int menuY = panelY + 50;
        int rowSpacing = 35;

        for (int i = 0; i < optionLabels.length; i++) {
            g.setColor(UiPainter.shadowColor);
            g.fillRect(panelX + 10, menuY + i * rowSpacing, panelWidth - 20, 28);
            UiPainter.drawFrame(panelX + 10, menuY + i * rowSpacing, panelWidth - 20, 28, g);
            // The selected row is filled again in the title colour over its shadow fill.
            if (i == selectedIndex) {
                g.setColor(UiPainter.titleColor);
                g.fillRect(panelX + 10, menuY + i * rowSpacing, panelWidth - 20, 28);
                UiPainter.drawFrame(panelX + 10, menuY + i * rowSpacing, panelWidth - 20, 28, g);
            }

            if (i < optionLabels.length) {
                if (!userName.equals("") || !pendingUserName.equals("")) {
                    // With an account there are four rows and the server name goes on row 3;
                    // without one it goes on row 2.
                    if (i == 0) {
                        /* Account row: pending name first, saved name unless it is a guest name */
                        BitmapFont.menuFont.drawText(
                            g,
                            optionLabels[i] + (
                                !pendingUserName.equals("")
                                    ? ": " + pendingUserName
                                    : (
                                        userName.startsWith(GUEST_PREFIX)
                                            ? ""
                                            : ": " + userName
                                    )
                            ),
                            panelX + panelWidth / 2,
                            menuY + i * rowSpacing + 8,
                            2
                        );
                    } else if (i == 3) {
                        /* Server row shows the saved server name */
                        String serverName = GameMidlet.names[Math.max(0, SaveStore.readFirstByte(SERVER_INDEX_KEY))];
                        // Math.max keeps a negative saved index from reaching names.
                        BitmapFont.menuFont.drawText(g, optionLabels[i] + serverName, panelX + panelWidth / 2, menuY + i * rowSpacing + 8, 2);
                    } else {
                        BitmapFont.menuFont.drawText(g, optionLabels[i], panelX + panelWidth / 2, menuY + i * rowSpacing + 8, 2);
                    }
                } else if (i == 2) {
                    String serverName = GameMidlet.names[Math.max(0, SaveStore.readFirstByte(SERVER_INDEX_KEY))];
                    BitmapFont.menuFont.drawText(g, optionLabels[i] + serverName, panelX + panelWidth / 2, menuY + i * rowSpacing + 8, 2);
                } else {
                    BitmapFont.menuFont.drawText(g, optionLabels[i], panelX + panelWidth / 2, menuY + i * rowSpacing + 8, 2);
                }
            }
        }

        if (GameCanvas.activeDialog == null) {
            // Item slots are not drawn while a dialog is open.
            UiPainter.drawItemSlots(g, leftButton, centerButton, rightButton);
        }

        super.paint(g);
    }

    /**
     * Each byte is XORed with i * 13 and key[(i * 7 + 3) & 15], then has key[i & 15] subtracted,
     * all modulo 256. The last two bytes hold a big-endian 16-bit checksum of the decoded bytes,
     * and a mismatch or a failed UTF-8 conversion returns "".
     */
    private static String decodeString24(byte[] data) {
        int length = data.length - 2;
        byte[] key = new byte[]{
            -38, 68, -117, -30, -25, 113, 54, 102, -89, 60, -41, -109, -11, 98, -108, -71
        };
        // Arrays shorter than 2 bytes return "" before a negative length reaches the array
        // allocation.
        if (data.length < 2) return "";
        byte[] decoded = new byte[length];

        for (int i = 0; i < length; i++) {
            int value = data[i] & 255;
            int indexMix = (i * 13) & 255;
            int keyIndex = (i * 7 + 3) & 15;
            int keyXor = key[keyIndex] & 255;
            int keySub = key[i & 15] & 255;
            int mixed = ((value ^ indexMix) ^ keyXor) - keySub;
            decoded[i] = (byte) (mixed & 255);
        }

        int checksum = 0;

        // Example: decoded bytes 1 and 2 give (0 * 31 + 1) * 31 + 2 = 33, which must equal the
        // trailing pair 0x00, 0x21.
        for (int i = 0; i < length; i++) {
            int b = decoded[i] & 255;
            checksum = ((checksum * 31) + b) & 65535;
        }

        int expected = (((data[length] & 255) << 8) | (data[length + 1] & 255)) & 65535;
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        SERVER_INDEX_KEY = decodeString24(new byte[]{});
        if (SERVER_INDEX_KEY.length() == 0) SERVER_INDEX_KEY = "SERVER_INDEX_KEY"; // hidden store name: a name of its own, apart from the others
        USERNAME_KEY = decodeString24(new byte[]{});
        DEVICE_ID_KEY = decodeString24(new byte[]{});
        if (DEVICE_ID_KEY.length() == 0) DEVICE_ID_KEY = "DEVICE_ID_KEY"; // hidden store name: a name of its own, apart from the others
        GUEST_PREFIX = decodeString24(new byte[]{});
        DEFAULT_SERVER_URL = decodeString24(new byte[]{-68, 47, -92, 86, 8, 0, 51});
        DEFAULT_LOGIN_TOKEN = decodeString24(new byte[]{});
        SAVED_NAME_KEY = decodeString24(new byte[]{});
        if (SAVED_NAME_KEY.length() == 0) SAVED_NAME_KEY = "SAVED_NAME_KEY"; // hidden store name: a name of its own, apart from the others
        SAVED_URL_KEY = decodeString24(new byte[]{});
        if (SAVED_URL_KEY.length() == 0) SAVED_URL_KEY = "SAVED_URL_KEY"; // hidden store name: a name of its own, apart from the others
    }

    static {
        // initStrings must run first because SAVED_NAME_KEY and SAVED_URL_KEY are needed to read
        // the saved account.
        initStrings();
        userName = SaveStore.readString(SAVED_NAME_KEY);
        serverUrl = SaveStore.readString(SAVED_URL_KEY);
        // Pending values start as "" because show, onUpdate, handleInput and paint call equals on
        // them.
        pendingUserName = "";
        pendingServerUrl = "";
        btnSignUp = null;
        btnSignIn = null;
        btnGuest = null;
        btnMain = null;
        btnSets = null;
        // A missing saved value becomes "", so the equals calls in the other methods never run on
        // null.
        if (userName == null) {
            userName = "";
        }

        if (serverUrl == null) {
            serverUrl = "";
        }

        new ObjectList();
    }
}
