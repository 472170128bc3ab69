/*
 * Runs the main menu, where the player picks a slot (level, difficulty and mode), opens options,
 * plays or logs in. The chosen user id, password and slot are kept in SaveStore. The static block
 * restores saved credentials before any screen is shown, and show rebuilds layout, buttons and
 * labels each time the menu opens. The menu has three rows when no user id is stored or pending,
 * and four rows with a user row first otherwise. tick, update and paint choose buttonGroups[0] or
 * buttonGroups[1] by the same test, so a row index maps to its matching button. Button actions
 * come back through onEvent.
 */
package app.game;

public final class MenuScreen2 extends BaseScreen implements Listener {

    private int height;
    private static String menuTitleKey;
    /**
     * Credentials entered but not yet committed. Events 10001 and 1003 copy them into userId and
     * password, save them, and reset these fields to empty.
     */
    public static String pendingUserId;
    private int width;
    static String sessionKey;
    private static Button loginButton;
    private static String savedUserIdKey;
    private static String[] menuLabels;
    public static String pendingPassword;

    /**
     * Highlighted row, or -1 for none. show sets it to 0 when there is no pointer, so key
     * navigation starts on the first row.
     */
    private int selectedIndex = -1;

   private int originX;
    public static String userId;
    private static Button optionsButton;
    /**
     * Row-to-button maps. Index 0 serves the three-row menu (play, options, level); index 1 serves
     * the four-row menu, with login first.
     */
    private static Button[][] buttonGroups;
    public static String password;
    /**
     * Slot most recently applied by selectSlot or read back by restoreSelectedSlot.
     */
    private static int selectedSlot3;

    private static Button playButton;
    private int originY;
    /**
     * Prefix that marks a guest account id. isGuest also treats an empty id as a guest.
     */
    private static String guestPrefix ;
    private static String selectedSlotKey;
    private static String savedPasswordKey;
    private static String guestUserId ;
    private static String loginEndpoint;

    private static Button levelButton;
    static {
         // Must run first, because the SaveStore reads below use the decoded keys.
         initStrings();
        userId = SaveStore.readString(savedUserIdKey);
        password = SaveStore.readString(savedPasswordKey);
        pendingUserId = "";
        pendingPassword = "";
        playButton = null;
        optionsButton = null;
        loginButton = null;
        levelButton = null;
        buttonGroups = null;
        // Missing saved values become empty strings, so the equals calls in tick, update and paint
        // do not meet null.
        if (userId == null) {
            userId = "";
        }
        if (password == null) {
            password = "";
        }
        new SyncVector();


    }

    @Override
    public final void show() {
        Game.viewHeight = GameScreen.screenHeight;

        // Layout type 2 is replaced by layout 0. Otherwise the layout index stored in Config is
        // applied, before super.show runs.
        if (GameScreen.layoutType == 2) {
            GameScreen.setLayout(0);
        } else {
            GameScreen.setLayout(Config.layoutIndex);
        }
        super.show();
        if (Game.pendingAction != null) {
            Game.pendingAction = null;
        }
        // Chooses the next layout index from the clock, in the range 0-8, with 5 and 6 folded into
        // 4. For example, a time that leaves remainder 6 gives 4. The value is applied the next
        // time show runs with a layout type other than 2.
        Config.layoutIndex = (byte)(int)(System.currentTimeMillis() % 9L);
        if (Config.layoutIndex == 5 || Config.layoutIndex == 6) {
            Config.layoutIndex = 4;
        }
        Game.setRunning(true);
        // Starting offset of the scrolling background that tick advances.
        Game.viewX = 100;
        width = 170;
        height = 175;
        // Smaller panel for screens that are 128 pixels wide or at most 208 pixels tall.
        if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
            width = 126;
            height = 160;
        }
        // Centers the panel. On a 240x320 screen the 170x175 panel gives originX 120-85=35 and
        // originY 160-87=73.
        originX = GameScreen.screenWidth / 2 - width / 2;
        originY = GameScreen.screenHeight / 2 - height / 2;
        if (GameScreen.screenHeight <= 250) {
            originY -= 10;
        }

        // Right soft button with id 8885, delivered to GameScreen.instance rather than to this
        // menu's onEvent.
        rightButton = new Button(menuTitleKey, GameScreen.instance, 8885, null);
        leftButton = null;
         selectedIndex = -1;
        if(!GameScreen.hasPointer)
            selectedIndex=0;
        // On touch screens at least 320 wide, the right button moves 88 pixels right of center.
        if (GameScreen.hasPointer && GameScreen.screenWidth >= 320) {
            rightButton.posX = GameScreen.screenWidth / 2 + 88;
        }

        // Buttons are created once and reused on later shows. Ids 1000, 1001, 1002 and 1003 map to
        // play, options, level and login in onEvent.
        if( playButton == null)
        {
            playButton = new Button(!GameScreen.hasPointer ? StringConstants.keyHintLabel :  "", this, 1000, null);
            optionsButton = new Button(!GameScreen.hasPointer ? StringConstants.keyHintLabel :  "", this, 1001, null);
            levelButton = new Button(!GameScreen.hasPointer ? StringConstants.keyHintLabel : "", this, 1002, null);
             loginButton = new Button(!GameScreen.hasPointer ? StringConstants.keyHintLabel : "", this, 1003, null);
            buttonGroups = new Button[][] {
                {playButton,  optionsButton, levelButton},
                {loginButton, playButton, optionsButton, levelButton },
                    
            };
        }

        // Three rows when neither a saved nor a pending user id exists. Otherwise a user row is
        // placed first, which shifts play, options and level down by one.
        if ((userId == null || userId.equals("")) && pendingUserId.equals("")) {
            menuLabels = new String[] {
                StringConstants.playLabel,
                StringConstants.optionsLabel,
                StringConstants.levelLabel
            };
        }
        else
        {
            menuLabels = new String[] {
                StringConstants.userLabel,
                    StringConstants.playLabel,
                    StringConstants.optionsLabel,
                    StringConstants.levelLabel
            };
        }
         
        GameScreen.scrollMenu.selectedIndex = 0;

        // Defaults to the first level, then restores the saved slot if its stored byte is a valid
        // index into levels.
        GameMidlet.currentLevel = GameMidlet.levels[0];


        if (SaveStore.readByte(selectedSlotKey) >= 0 && SaveStore.readByte(selectedSlotKey) < GameMidlet.levels.length) {
            GameScreen.scrollMenu.selectedIndex = SaveStore.readByte(selectedSlotKey);
            GameMidlet.currentLevel = GameMidlet.levels[SaveStore.readByte(selectedSlotKey)];
        }

        // A random 12-digit session value is generated once and then kept across launches.
        if (SaveStore.readString(sessionKey) == null) {
             SaveStore.writeString(sessionKey, randomDigits());
        }
    }

    /**
     * True for an empty id or one that starts with the guest prefix. False when userId is null.
     */
    public static boolean isGuest() {
        if (userId != null && (userId.startsWith(guestPrefix)  || userId.equals("")))
            return true;
        return false;
    }
    /**
     * Each byte except the last two is unmasked using its position and a 16-byte key table. A
     * 16-bit rolling checksum of the result (chk*31 + byte, kept to 16 bits) must then equal the
     * last two bytes read big-endian. For example, decoded bytes 1 and 2 give chk 1, then 33, so
     * the trailer must be 0x00 0x21. Input shorter than two bytes, a checksum mismatch or a UTF-8
     * failure yields an empty string.
     */
    private static String decodeString(byte[] data) {
        if (data.length < 2) return "";
        int len = data.length - 2;
        byte[] plain = new byte[len];
        // placeholder key
        byte[] key = new byte[16];
        for (int i = 0; i < len; i++) {
            byte by = (byte) (((int) data[i] & 255 ^ (i * 13 & 255) ^ (int) key[(i * 7 + 3) & 15] & 255) - ((int) key[i & 15] & 255) & 255);
            plain[i] = by;
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            chk = ((chk * 31) + ((int) plain[i] & 255)) & 65535;
        }
        int expected = (((int) data[len] & 255) << 8) | ((int) data[len + 1] & 255);
        if (chk != expected) {
            return "";
        } else {
            try {
                return new String(plain, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
    /**
     * Builds a 12-character string with one MathUtil.randomRange(0, 9) digit per position. Leading
     * zeros are kept because the result is a string, not a number.
     */
    public static String randomDigits() {
        String result = "";
        for (int i = 0; i < 12; i++) {
            String digit = Integer.toString(MathUtil.randomRange(0, 9));
            result = result + digit;
        }

        return result;
    }

    /**
     * Requests a server connection (argument 5) only when the network is not ready, then shows the
     * default dialog. Callers send their login request after this.
     */
    private void refreshMenu() {
        if (!NetworkManager.getInstance().ready)
            GameScreen.connectToServer(5);
        GameScreen.showDefaultDialog();
    }

    @Override
    public final void onEvent(int eventId, Object data) {
        // Ids from 20000 upward come from the slot list built for event 1002, and the offset is
        // the slot index. Any open session is shut down before level, difficulty and mode change.
        if (eventId >= 20000) {
            if (NetworkManager.getInstance().isReady()) {
                NetworkManager.getInstance().shutdownSession();
            }
             int selectedSlot = eventId - 20000;
            GameScreen.scrollMenu.closing = false;
            GameMidlet.currentLevel = GameMidlet.levels[selectedSlot];
            GameMidlet.currentDifficulty = GameMidlet.difficulties[selectedSlot];
            ModeCheck.current = GameMidlet.currentMode = GameMidlet.modes[selectedSlot];
            // Saving the slot lets show, paint and restoreSelectedSlot pick it up later.
            SaveStore.writeByte(selectedSlotKey,selectedSlot);
            GameScreen.scrollMenu.selectedIndex = selectedSlot;
        } else {
            switch (eventId) {
                // Continue was confirmed on the options prompt, so the dialog is cleared and the
                // main screen is shown.
                case 10004:
                    GameScreen.activeDialog = null;
                    GameScreen.mainScreen.show();
                    break;

                case 1000:
                    // A stored guest id asks for confirmation first. The user button raises 10001,
                    // while OK goes to GameScreen.instance as 8882.
                    if( (isGuest() && !userId.equals(""))){
                            GameScreen.showChoice(StringConstants.confirmTitle, new Button(StringConstants.userLabel,this, 10001, null), new Button(StringConstants.okLabel,GameScreen.instance, 8882, null));
                            return;
                    }
                    refreshMenu();
                    // Guest play sends "-1" and the decoded guest string. Login (1003) sends the
                    // user id and password in those same positions.
                    PacketSender.getInstance().sendLoginRequest("-1", guestUserId, loginEndpoint);
                    break;
                // Play was confirmed. This sends the same guest request as 1000, then commits any
                // pending credentials and saves them.
                case 10001:
                    refreshMenu();
                    PacketSender.getInstance().sendLoginRequest("-1", guestUserId, loginEndpoint);  
                    if(!pendingUserId.equals("")){
                        userId = pendingUserId;
                        password = pendingPassword;
                        pendingUserId = "";
                        pendingPassword = "";
                        SaveStore.writeString(savedUserIdKey,userId);
                        SaveStore.writeString(savedPasswordKey,password);
                    }
                        break;
                case 1001:
                    // Options with a stored guest id and nothing pending asks for confirmation;
                    // its continue button raises 10004.
                    if( (( isGuest()) && !userId.equals("")) && pendingUserId.equals("")){
            GameScreen.showChoice(StringConstants.confirmTitle, new Button(StringConstants.continueLabel,this, 10004, null), new Button(StringConstants.okLabel,GameScreen.instance, 8882, null));
            return;
                    }
                    GameScreen.mainScreen.show();
                    break;

                case 1002:
                    // Fills the scroll menu with one button per slot name, with id 20000 + index,
                    // so a choice returns through the slot branch above.
                    SyncVector items = new SyncVector();
                    for (int i = 0; i < GameMidlet.slotNames.length; i++) {
                         items.addElement(new Button(GameMidlet.slotNames[i],this, 20000 + i, null));
                    }

                    GameScreen.scrollMenu.setItems(items);
                    // Keyboard users get the saved slot highlighted at the position that
                    // GameMidlet.slotIndexes gives for it.
                    if (SaveStore.readByte(selectedSlotKey) != -1 && !GameScreen.hasPointer) {
                        GameScreen.scrollMenu.selectedIndex = GameMidlet.slotIndexes[SaveStore.readByte(selectedSlotKey)];
                    }
                    break;

                case 1003:
                    
                    // Pending credentials replace the stored ones before the request, so the login
                    // uses the values just entered.
                    refreshMenu();
                    if (!pendingUserId.equals("")) {
                        userId = pendingUserId;
                        password = pendingPassword;
                        pendingUserId = "";
                        pendingPassword = "";
                        SaveStore.writeString(savedUserIdKey,userId);
                        SaveStore.writeString(savedPasswordKey,password);
                    }

                    PacketSender.getInstance().sendLoginRequest(userId, password, loginEndpoint);
                    break;

            }

        }
    }
     /**
      * Decodes every key and id string before the static block reads SaveStore. The last line
      * substitutes a field-named key wherever one of the four store keys decoded to length zero.
      * Guest prefix, guest id, title and endpoint have no such substitute.
      */
     private static void initStrings() {
    selectedSlotKey = decodeString(new byte[]{});
    menuTitleKey = decodeString(new byte[]{});
    sessionKey = decodeString(new byte[]{});
    guestPrefix = decodeString(new byte[]{});
    guestUserId = decodeString(new byte[]{(byte) -68, (byte) 47, (byte) -92, (byte) 86, (byte) 8, (byte) 0, (byte) 51});
    loginEndpoint = decodeString(new byte[]{});
    savedUserIdKey = decodeString(new byte[]{});
    savedPasswordKey = decodeString(new byte[]{});
    savedPasswordKey = savedPasswordKey.length() == 0 ? "MenuScreen2.savedPasswordKey" : savedPasswordKey; savedUserIdKey = savedUserIdKey.length() == 0 ? "MenuScreen2.savedUserIdKey" : savedUserIdKey; selectedSlotKey = selectedSlotKey.length() == 0 ? "MenuScreen2.selectedSlotKey" : selectedSlotKey; sessionKey = sessionKey.length() == 0 ? "MenuScreen2.sessionKey" : sessionKey; // a hidden store name: the store is named after its field
}
    /**
     * Points the center soft button at the highlighted row's button, using the group that matches
     * the current row count. An index outside that group leaves the previous center button in
     * place.
     */
    @Override
    public final void tick() {

        if(userId.equals("") && pendingUserId.equals("")){

            if(selectedIndex >=0 && selectedIndex < buttonGroups[0].length)
            centerButton = buttonGroups[0][selectedIndex];
            
        }else{
           if(selectedIndex >=0 && selectedIndex < buttonGroups[1].length)  
            centerButton = buttonGroups[1][selectedIndex];
        }
         
        // Scrolls the background one pixel per tick and wraps after three screen widths. A
        // 240-wide screen passes 820 and returns to 100.
        if (++Game.viewX > GameScreen.screenWidth * 3 + 100) {
            Game.viewX = 100;
        }

        super.tick();
    }

    /**
     * Applies a slot. It shuts any open session and saves the slot, then sets level, difficulty
     * and mode (mirrored into ModeCheck.current). Finally it loads string variant 0 and highlights
     * the slot's list position. slot must be a valid index into each of those arrays.
     */
    public static void selectSlot(int slot) {

            if (NetworkManager.getInstance().isReady()) {
                NetworkManager.getInstance().shutdownSession();
            }
            selectedSlot3 = slot;
            SaveStore.writeByte(selectedSlotKey,selectedSlot3);
            GameMidlet.currentLevel = GameMidlet.levels[selectedSlot3];
            GameMidlet.currentDifficulty = GameMidlet.difficulties[selectedSlot3];
            ModeCheck.current = GameMidlet.currentMode = GameMidlet.modes[selectedSlot3];
            StringConstants.loadVariant(0);
            GameScreen.scrollMenu.selectedIndex = GameMidlet.slotIndexes[selectedSlot3];

    }

    /**
     * Reapplies the saved slot. It falls back to slot 0 when the stored byte is negative or past
     * the last slot name.
     */
    public static void restoreSelectedSlot() {
         selectedSlot3 = SaveStore.readByte(selectedSlotKey);
        if (selectedSlot3 >= 0 && selectedSlot3 <= GameMidlet.slotNames.length - 1) {
            selectSlot(selectedSlot3);
        } else {
            selectSlot(0);
        }
    }

    /**
     * Keys 2 and 4 move up, and keys 8 and 6 move down, wrapping at both ends of the current label
     * list. With four rows, moving up from 0 lands on 3.
     */
    @Override
    public final void update() {
        if (GameScreen.keyTapped[2] || GameScreen.keyTapped[4]) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = menuLabels.length - 1;
            }
        } else if (GameScreen.keyTapped[8] || GameScreen.keyTapped[6]) {
            selectedIndex++ ;
            if (selectedIndex > menuLabels.length - 1)
                selectedIndex = 0;
        }

        // A tap maps its y offset from originY+45 to a row in 35-pixel steps. With originY 73,
        // pointerY 125 gives (125-118)/35 = 0. A release that is not a tap triggers the row
        // already highlighted.
        if (GameScreen.pointerReleased && GameScreen.isTouchInside(originX + 10, originY + 45, width - 10, 170)) {
            if(GameScreen.isTap ){
                selectedIndex = (GameScreen.pointerY - (originY + 45)) / 35;
            }
            if(userId.equals("") && pendingUserId.equals("")){
                if(selectedIndex >=0 && selectedIndex < buttonGroups[0].length)
                buttonGroups[0][selectedIndex].dispatchAction();
            }else{
                if(selectedIndex >=0 && selectedIndex < buttonGroups[1].length)
                buttonGroups[1][selectedIndex].dispatchAction();
            }
        }
        super.update();

        GameScreen.clearKeys();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
         g.drawImage(LoginScreen.logoImage, GameScreen.centerX - LoginScreen.logoImage.getWidth()/2, originY+10 - LoginScreen.logoImage.getHeight()/2, 0);

        // Without a pointer, the scroll menu keeps a highlighted item, so -1 is reset to 0.
        if (!GameScreen.hasPointer && GameScreen.scrollMenu.selectedIndex == -1) {
            GameScreen.scrollMenu.selectedIndex = 0;
        }
        // Rows start 50 pixels below originY and are 35 apart, each a 28-pixel bar. The
        // highlighted row is drawn again with a second fill and bevel. The touch area starts at
        // originY+45.
        int startY = originY + 50;
        int row = 0;
        // The loop ends only after all labels are drawn. The soft buttons are then painted (unless
        // a dialog is open), followed by the base screen.
        for(;;) {
            if (row >= menuLabels.length) {
                if (GameScreen.activeDialog == null) {
                    UiPainter.drawSlots(g,  leftButton, centerButton, rightButton);
                }

                super.paint(g);
                return;
            }
            g.setColor(UiPainter.darkShade);
            g.fillRect(originX + 10, startY + row * 35, width - 20, 28);
            UiPainter.drawBevel(originX + 10, startY + row * 35, width - 20, 28, g);
            if (row == selectedIndex) {
                g.setColor(UiPainter.shadowFill);
                g.fillRect(originX + 10, startY + row * 35, width - 20, 28);
                UiPainter.drawBevel(originX + 10, startY + row * 35, width - 20, 28, g);
            }
            if(row < menuLabels.length){
            if(userId.equals("") && pendingUserId.equals("")){
                // The level row is row 2 in the three-row menu and row 3 in the four-row one. Both
                // append the saved slot's name, and a -1 byte is clamped to slot 0.
                if(row == 2) {
                    String slotName = GameMidlet.slotNames[Math.max(0, SaveStore.readByte(selectedSlotKey))];
                    BitmapFont.fontF.drawText(g, menuLabels[row] + slotName, originX + width / 2, startY + row * 35 + 8, 2);
                }
                else
                BitmapFont.fontF.drawText(g, menuLabels[row], originX + width / 2, startY + row * 35 + 8, 2);
            }else{
                if(row == 0){
                    // The user row shows the pending id if there is one. Otherwise it shows the
                    // stored id, unless that id has the guest prefix.
                    BitmapFont.fontF.drawText(g, menuLabels[row] + (!pendingUserId.equals("")  ? ": "+pendingUserId : userId.startsWith(guestPrefix) ? "" : ": "+userId), originX + width / 2, startY + row * 35 + 8, 2);
                 }else if(row == 3) {
                    String slotName = GameMidlet.slotNames[Math.max(0, SaveStore.readByte(selectedSlotKey))];
                    BitmapFont.fontF.drawText(g, menuLabels[row] + slotName, originX + width / 2, startY + row * 35 + 8, 2);
                } else{
                    BitmapFont.fontF.drawText(g, menuLabels[row], originX + width / 2, startY + row * 35 + 8, 2);
                }

            }
            }

            ++row;
        }
    }
}
