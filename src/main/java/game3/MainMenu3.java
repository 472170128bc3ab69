/*
 * Builds and runs the start menu. show lays out a centred box of rows, picks the row labels and
 * buttons from whether a stored or pending account exists, and restores the saved world.
 * handleInput and onPause turn key and touch input into a selected row, and that row's button
 * fires onEvent. onEvent logs in as a guest or with the stored account through NetworkClient,
 * opens the login screen, or lists the worlds and records the chosen one. Account ids, tokens and
 * the saved world index live in static fields backed by RecordStorage under keys set by
 * initStrings, so the static block runs initStrings before any read.
 */
package game3;

public final class MainMenu3 extends GameScreen2 implements EventListener {

    private static UiElement primaryButton;    // 当前主要按钮
    private static UiElement secondaryButton;  // 次要按钮
    private static UiElement altPrimaryButton; // 替代主要按钮
    private static UiElement tertiaryButton;   // 第三按钮
    private static UiElement[][] buttonGroups; // 按钮组合
    public static String userId;   			 //用户ID
    public static String userToken;			 //用户登录令牌
    public static String newUserId;			 //新用户ID
    public static String newUserToken;		 //新用户登录令牌
    /**
     * Index of the chosen world into the GameMidlet world arrays, kept in step with the stored
     * byte by setSavedIndex.
     */
    private static int savedIndex;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuHeight;
    /**
     * Highlighted row, or -1 for none. It indexes both menuLabels and the active buttonGroups row.
     */
    private int selectedIndex = -1;
    /**
     * Layout theme for loadLevelLayout. show loads the layout with the value left by the previous
     * call and only then picks a new one.
     */
    private byte theme;
    private static String[] menuLabels; //按钮标签字符串
    private static String guestToken;			//游客登录令牌
    private static String guestPrefix;			//游客账号前缀
    private static String userIdKey;
    private static String userTokenKey;
    private static String savedIndexKey;
    private static String rightButtonLabel;
    private static String generatedIdKey;
    private static String sendTag;
    //初始化 
    static {
        initStrings();
        userId = RecordStorage.readText(userIdKey);
        userToken = RecordStorage.readText(userTokenKey);
        newUserId = "";
        newUserToken = "";
        //按钮组
        buttonGroups = (UiElement[][])null;
        // Missing records become empty strings, so the later equals calls and isGuest need no null
        // checks.
        if (userId == null) {
            userId = "";
        }
        if (userToken == null) {
            userToken = "";
        }
        new ObjectList();
    }
    //表明当前是否是游客身份登陆
    public static boolean isGuest() {
        // True for an empty id, or for an id starting with a non-empty guestPrefix. An empty
        // prefix is skipped because every string would match it.
        return userId != null && (guestPrefix.length() > 0 && userId.startsWith(guestPrefix) || userId.equals("")); // a hidden prefix: only the empty id
    }

    @Override
    public final void show() {
        Game.cachedHeight = GameScreen.screenHeight;
        // deviceType 2 always loads layout 0. Otherwise the theme from the previous show is used,
        // because the new one is picked below, after loading.
        if (GameScreen.deviceType == 2) {
        	GameScreen.loadLevelLayout(0);
        } else {
        	GameScreen.loadLevelLayout(theme);
        }
        super.show();
        if (Game.pendingTouch != null) {
            Game.pendingTouch = null;
        }
        //随机选择主题，5和6改为4
        theme = (byte) (System.currentTimeMillis() % 9L);
        if (theme == 5 || theme == 6) {
            theme = 4;
        }
        Game.setBusy(true);
        Game.scrollCounter = 100;
        menuWidth = 170;
        menuHeight = 175;
        //屏幕窄，菜单框宽度设为126，反之设为170
        if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
            menuWidth = 126;
            menuHeight = 160;
        }
        // Centres the box: on a 240-wide screen with width 170, menuX = 120 - 85 = 35.
        menuX = GameScreen.screenWidth / 2 - menuWidth / 2;
        menuY = GameScreen.screenHeight / 2 - menuHeight / 2;
        if (GameScreen.screenHeight <= 250) {
            menuY -= 10;
        }
        rightButton = new UiElement(rightButtonLabel, GameScreen.gameInstance, 8885, null);
        
        //无左边按钮
        leftButton = null;
        selectedIndex = -1;
        //非textless模式下默认选中第一项
        if (!GameScreen.touchEnabled) {
            selectedIndex = 0;
        }
        if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
        	//将右按钮x坐标右移
            rightButton.posX = GameScreen.screenWidth / 2 + 88;
        }
        
        // The buttons are created once and kept in statics, so later show calls reuse the same
        // objects and event ids 1000 to 1003.
        if (primaryButton == null) {
        	//主要按钮，textless时无文字
            primaryButton = new UiElement(GameScreen.touchEnabled ? "" : StringConstants.emptyLabel, this, 1000, null);
            //次要按钮
            secondaryButton = new UiElement(GameScreen.touchEnabled ? "" : StringConstants.emptyLabel, this, 1001, null);
            //第三按钮
            tertiaryButton = new UiElement(GameScreen.touchEnabled ? "" : StringConstants.emptyLabel, this, 1002, null);
            //替换主要按钮
            altPrimaryButton = new UiElement(GameScreen.touchEnabled ? "" : StringConstants.emptyLabel, this, 1003, null);
            // Row 0 serves the three-label layout and row 1 the four-label layout. In both, a
            // button's position equals the menu row that fires it, with the extra 1003 button
            // first, beside the Continue label.
            buttonGroups = new UiElement[][] {
                new UiElement[] {
                	//1000
                    primaryButton, 
                    //1001
                    secondaryButton,
                    //1002 选择世界
                    tertiaryButton
                },
                new UiElement[] {
                	//1003
                    altPrimaryButton,
                    primaryButton,
                    secondaryButton,
                    tertiaryButton
                }
            };
        }
       
        /**没有用户而且没有新用户时只显示3个菜单项 */
        if (userId != null && !userId.equals("") || !newUserId.equals("")) {
        	// A pending new account alone is enough to get the four-label layout with Continue.
        	menuLabels = new String[] { 
        			StringConstants.continueLabel, 
        			StringConstants.newGameLabel,
        			StringConstants.optionsLabel, 
        			StringConstants.exitLabel };
        } else {
        	menuLabels = new String[] { 
        			StringConstants.newGameLabel, 
        			StringConstants.optionsLabel, 
        			StringConstants.exitLabel };
        }
        GameScreen.scrollMenu.selectedIndex = 0;
        GameMidlet.currentWorld = GameMidlet.worldList[0];
        // The stored byte is used only when it indexes worldList. Otherwise world 0, set just
        // above, stays selected.
        if (RecordStorage.readByte(savedIndexKey) >= 0 && RecordStorage.readByte(savedIndexKey) < GameMidlet.worldList.length) {
        	GameScreen.scrollMenu.selectedIndex = RecordStorage.readByte(savedIndexKey);
            GameMidlet.currentWorld = GameMidlet.worldList[RecordStorage.readByte(savedIndexKey)];
        }
      //如果本地记录未存储生成的ID
        if (RecordStorage.readText(generatedIdKey) == null) {
        	//生成12位的随机数字字符串并存储
            String localFriendId = generateRandomId();
            // Runs only while no id is stored, so the id is written on first launch and kept after
            // that.
            RecordStorage.writeText(generatedIdKey, localFriendId);
        }
    }

    /** Shows the start menu on the saved server, as Session.start does. */
    public final void load() {
        // restoreSelection runs first, so show finds a valid saved index and the world fields
        // already set.
        restoreSelection();
        show();
    }

    private void exitToMenu() {
        // When NetworkClient2 is not ready, setting 5 is sent first. The default notice is shown
        // in both cases.
        if (!NetworkClient2.getInstance().ready) {
            GameScreen.sendSetting(5);
        }
        GameScreen.showDefaultNotice();
    }
    //在菜单列表中显示世界选择
    private void showWorldMenu() {
        // 新建列表
        ObjectList items = new ObjectList();
        for (int i = 0; i < GameMidlet.displayNames.length; i++) {
        	//根据display名称放入列表对应位置
            items.addElement(new UiElement(GameMidlet.displayNames[i], this, 20000 + i, null));
        }
        GameScreen.scrollMenu.setItems(items);
        //定位到已保存的世界
        if (RecordStorage.readByte(savedIndexKey) != -1 && !GameScreen.touchEnabled) {
            // indexMap turns the stored world index into a list row. Touch mode leaves the list
            // selection as it is.
            GameScreen.scrollMenu.selectedIndex = GameMidlet.indexMap[RecordStorage.readByte(savedIndexKey)];
        }
    }
    //异步事件响应
    @Override
    public final void onEvent(int eventId, Object payload) {
        if (eventId >= 20000) {
            // Dropping a live connection makes the next connection use the newly chosen world.
            if (NetworkClient2.getInstance().isReady()) {
                NetworkClient2.getInstance().reset();
            }
            // Example: event 20002 selects world 2 in worldList, detailList and nameList and
            // stores 2.
            int value = eventId - 20000;
            GameScreen.scrollMenu.pendingSave = false;
            //切换到选中的世界
            GameMidlet.currentWorld = GameMidlet.worldList[value];
            GameMidlet.currentDetail = GameMidlet.detailList[value];
            GameMidlet.currentName = GameMidlet.nameList[value];
            //保存选中的世界序号
            RecordStorage.writeByte(savedIndexKey, value);
            //menuList当前选择
            GameScreen.scrollMenu.selectedIndex = eventId - 20000;
        } else {
            switch (eventId) {
                case 1000:
                	//游客账号已有ID时先弹出确认框
                    if (isGuest() && !userId.equals("")) {
                    	// A guest who already has an id is asked first. Event 10001 continues with
                    	// the guest login, and 8882 goes to the game instance.
                    	GameScreen.showConfirm(StringConstants.confirmTitle, 
                    			new UiElement(StringConstants.continueLabel, this, 10001, null), 
                    			new UiElement(StringConstants.okLabel, GameScreen.gameInstance, 8882, null));
                    	return;
                    }
                    exitToMenu();
                    //以游客身份登录
                    NetworkClient.getInstance().sendLoginCredentials("-1", guestToken, sendTag);//发包
                    return;
                case 1001:
                	//游客账号且无新ID时给出提示
                    if (isGuest() && !userId.equals("") && newUserId.equals("")) {
                    	// A guest with an id but no pending account gets a message that leads to
                    	// the login screen through event 10004.
                    	GameScreen.showConfirm(StringConstants.confirmTitle, 
                    			new UiElement(StringConstants.confirmMessage, this, 10004, null), 
                    			new UiElement(StringConstants.okLabel, GameScreen.gameInstance, 8882, null));
                    	return;
                    }
                    GameScreen.loginScreen.show();
                    return;
                //1002 选择世界
                case 1002:
                	showWorldMenu();
                    return;
                case 1003:
                	//若有新账号则替换当前账号并保存，然后登录
                    exitToMenu();
                    // A pending account from the login screen replaces the stored one and is
                    // persisted before login, so the credentials sent are the new ones.
                    if (!newUserId.equals("")) {
                        userId = newUserId;
                        userToken = newUserToken;
                        newUserId = "";
                        newUserToken = "";
                        RecordStorage.writeText(userIdKey, userId);
                        RecordStorage.writeText(userTokenKey, userToken);
                    }
                    //登陆
                    NetworkClient.getInstance().sendLoginCredentials(userId, userToken, sendTag);
                    return;
                case 10001:
                    exitToMenu();
                    // Here the guest login is sent before the pending account is promoted, so the
                    // promotion only affects the stored records and later logins.
                    NetworkClient.getInstance().sendLoginCredentials("-1", guestToken, sendTag);
                    if (!newUserId.equals("")) {
                        userId = newUserId;
                        userToken = newUserToken;
                        newUserId = "";
                        newUserToken = "";
                        RecordStorage.writeText(userIdKey, userId);
                        RecordStorage.writeText(userTokenKey, userToken);
                        return;
                    }
                    break;
                case 10004:
                	//关闭当前对话框并显示通知
                    GameScreen.activeDialog = null;
                    GameScreen.loginScreen.show();
                    return;
            }
        }
    }
    
    private static void initStrings() {
        byte[] arr = new byte[] {};
        savedIndexKey = decodeString38(arr);
        // When decoding yields an empty string, the record key falls back to a fixed name, so
        // RecordStorage still gets a usable key.
        if (savedIndexKey.length() == 0) savedIndexKey = "savedIndex"; // hidden store name: a name of its own, apart from the others
        arr = new byte[] {};
        rightButtonLabel = decodeString38(arr);
        arr = new byte[] {};
        generatedIdKey = decodeString38(arr);
        if (generatedIdKey.length() == 0) generatedIdKey = "generatedId"; // hidden store name: a name of its own, apart from the others
        arr = new byte[] {};
        guestPrefix = decodeString38(arr);
        arr = new byte[] {-68, 47, -92, 86, 8, 0, 51};
        guestToken = decodeString38(arr);
        arr = new byte[] {};
        sendTag = decodeString38(arr);
        arr = new byte[] {};
        userIdKey = decodeString38(arr);
        if (userIdKey.length() == 0) userIdKey = "userId"; // hidden store name: a name of its own, apart from the others
        arr = new byte[] {};
        userTokenKey = decodeString38(arr);
        if (userTokenKey.length() == 0) userTokenKey = "userToken"; // hidden store name: a name of its own, apart from the others
    }
   
    private static String decodeString38(byte[] arrData) {
        // Data shorter than 2 bytes has no checksum trailer and yields an empty string.
        if (arrData.length < 2) return "";
        int len = arrData.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[] {-38, 68, -117, -30, -25, 113, 54, 102, -89, 60, -41, -109, -11, 98, -108, -71};
        for (int j = 0; j < len; j++) {
        	//解密
            buf[j] = (byte) (((arrData[j] & 255) ^ (j * 13) & 255 ^ key[(j * 7 + 3) & 15] & 255) - (key[j & 15] & 255) & 255);
        }
        
        int sum = 0;
        for (int j = 0; j < len; j++) {
            // Rolling hash mod 65536: for decoded bytes 1 and 2, the sum goes 1, then 31 + 2 = 33.
            sum = sum * 31 + (buf[j] & 255) & '\uffff';
        }
        //取出校验和
        int expected = (arrData[len] & 255) << 8 | arrData[len + 1] & 255;
        if (sum != expected) {
            // A mismatch returns an empty string rather than garbled text, which is what triggers
            // the fallback key names in initStrings.
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
    //随机生成12位数字字符串
    public static String generateRandomId() {
        String result = "";
        // Joins the decimal text of twelve values from GameUtil.randomBetween(0, 9).
        for (int i = 0; i < 12; i++) {
            String digit = Integer.toString(GameUtil.randomBetween(0, 9));
            result = result + digit;
        }
        return result;
    }
    //根据当前选中项更新中间按钮，并推进滚动计数
    @Override
    public final void onPause() {
        // With both account strings empty the three-button row is used, otherwise the four-button
        // row, matching the labels chosen in show.
        if (userId.equals("") && newUserId.equals("")) {
            if (selectedIndex >= 0 && selectedIndex < buttonGroups[0].length) {
                centerButton = buttonGroups[0][selectedIndex];
            }
        } else if (selectedIndex >= 0 && selectedIndex < buttonGroups[1].length) {
            centerButton = buttonGroups[1][selectedIndex];
        }
        // scrollCounter cycles upward from 100 to three screen widths plus 100. At width 240 it
        // returns to 100 after passing 820.
        Game.scrollCounter = Game.scrollCounter + 1;
        if (Game.scrollCounter > GameScreen.screenWidth * 3 + 100) {
            Game.scrollCounter = 100;
        }
        super.onPause();
    }

    public static void setSavedIndex(int newIndex) {
        if (NetworkClient2.getInstance().isReady()) {
        	NetworkClient2.getInstance().reset();
        }
        // newIndex must be valid for worldList, detailList, nameList and indexMap, and it is not
        // checked here.
        MainMenu3.savedIndex = newIndex;
        RecordStorage.writeByte(savedIndexKey, savedIndex);
        GameMidlet.currentWorld = GameMidlet.worldList[MainMenu3.savedIndex];
        GameMidlet.currentDetail = GameMidlet.detailList[MainMenu3.savedIndex];
        GameMidlet.currentName = GameMidlet.nameList[MainMenu3.savedIndex];
        StringConstants.selectMode(0);
        GameScreen.scrollMenu.selectedIndex = GameMidlet.indexMap[savedIndex];
    }

    public static void restoreSelection() {
        MainMenu3.savedIndex = RecordStorage.readByte(savedIndexKey);
        // A stored byte outside the displayNames range, such as -1, resets the selection to world
        // 0 through the same path.
        if (MainMenu3.savedIndex < 0 || MainMenu3.savedIndex > GameMidlet.displayNames.length - 1) {
            setSavedIndex(0);
            return;
        }
        setSavedIndex(MainMenu3.savedIndex);
    }
    //处理键盘事件
    @Override
    public final void handleInput() {
        // Latches 2 and 4 move the highlight back and 8 and 6 move it forward, each wrapping
        // around menuLabels. When both kinds are set, 2 or 4 wins.
        if (!GameScreen.keyPressLatch[2] && !GameScreen.keyPressLatch[4]) {
        	if (GameScreen.keyPressLatch[8] || GameScreen.keyPressLatch[6]) {
                selectedIndex++;
                if (selectedIndex > menuLabels.length - 1) {
                    selectedIndex = 0;
                }
            }     	        
        } else {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = menuLabels.length - 1;
            }
        }
        if (GameScreen.pointerReleased && 
        		GameScreen.pointerInRect(menuX + 10, menuY + 45, menuWidth - 10, 170)) {
        	if (GameScreen.tapValid) {
				// Example: menuY 60 and pointerY 150 give (150 - 105) / 35 = 1, the second row.
				selectedIndex = (GameScreen.pointerY 
						- (menuY + 45)) / 35;
			}
        	
            // A release inside the area fires the selected row's button. Without a valid tap the
            // current highlight is used, and a row outside the group fires nothing.
            if (userId.equals("") && newUserId.equals("")) {
            	if (selectedIndex >= 0 
            			&& selectedIndex < buttonGroups[0].length) {
            		buttonGroups[0][selectedIndex].fire();
                }
            } else {
            	if (selectedIndex >= 0 
            			&& selectedIndex < buttonGroups[1].length) {
            		buttonGroups[1][selectedIndex].fire();
                }
            }
        }
        
        super.handleInput();
        // Key states are cleared after handling, so one press moves the highlight only once.
        GameScreen.clearKeyStates();
    }

    @Override
    public final void paint(ScaledGraphics g2d) {
        //绘制暗背景
        g2d.setColor(0x000000);
        g2d.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g2d);
        // 绘制logo
        g2d.drawImage(LoginScreen.logoImage, 
        		GameScreen.halfWidth - LoginScreen.logoImage.getWidth() / 2, 
        		menuY + 10 - LoginScreen.logoImage.getHeight() / 2, 0);
        //非textless模式下默认选中第一项
        if (!GameScreen.touchEnabled && GameScreen.scrollMenu.selectedIndex == -1) {
        	GameScreen.scrollMenu.selectedIndex = 0;
        }
        //初始每个菜单项y坐标
        int groupStartY = menuY + 50;
        int itemIndex;
        //绘制菜单项
        for (itemIndex = 0; itemIndex < menuLabels.length; itemIndex++) {
        	//绘制菜单项背景与边框
        	g2d.setColor(PanelRenderer.darkColor);
        	g2d.fillRect(menuX + 10, groupStartY + itemIndex * 35, menuWidth - 20, 28);
            PanelRenderer.drawFrame(menuX + 10, groupStartY + itemIndex * 35, menuWidth - 20, 28, g2d);
            //选中的项会高亮显示
            if (itemIndex == selectedIndex) {
            	g2d.setColor(PanelRenderer.highlightColor);
            	g2d.fillRect(menuX + 10, groupStartY + itemIndex * 35, menuWidth - 20, 28);
                PanelRenderer.drawFrame(menuX + 10, groupStartY + itemIndex * 35, menuWidth - 20, 28, g2d);
            }
            //显示菜单标签
            if (itemIndex < menuLabels.length) {
            	//没有用户登录时只有3项
                if (userId.equals("") && newUserId.equals("")) {
                	if (itemIndex == 2) {
                		//附加当前世界名
                        String world = GameMidlet.displayNames[Math.max(0, RecordStorage.readByte(savedIndexKey))];
                        BitmapFont.fontBase.drawString(g2d, menuLabels[itemIndex] + world, 
                        		menuX + menuWidth / 2, groupStartY + itemIndex * 35 + 8, 2);        			
        			} else {
        				BitmapFont.fontBase.drawString(g2d, menuLabels[itemIndex], 
        						menuX + menuWidth / 2, groupStartY + itemIndex * 35 + 8, 2);
        			} 
                } else {
                	if (itemIndex == 0) {
                		//有新账号时显示新账号ID，游客账号不显示ID
                		BitmapFont.fontBase.drawString(g2d, menuLabels[itemIndex] 
                				+ (!newUserId.equals("") ? ": " + newUserId 
                						: (isGuest() ? "" : ": " + userId) ), 
                						menuX + menuWidth / 2, groupStartY + itemIndex * 35 + 8, 2);
        			} else {
        				if (itemIndex == 3) {
        					//附加当前世界名
                            String world = GameMidlet.displayNames[Math.max(0, RecordStorage.readByte(savedIndexKey))];
                            BitmapFont.fontBase.drawString(g2d, menuLabels[itemIndex] + world, 
                            		menuX + menuWidth / 2, groupStartY + itemIndex * 35 + 8, 2);        			
            			} else {
            				BitmapFont.fontBase.drawString(g2d, menuLabels[itemIndex], 
            						menuX + menuWidth / 2, groupStartY + itemIndex * 35 + 8, 2);
            			}                		
        			}
                }
            }
        }
        //没有对话框时绘制左中右按钮
        if (GameScreen.activeDialog == null) {
        	PanelRenderer.drawSlotIcons(g2d, leftButton, centerButton, rightButton);
        }
        super.paint(g2d);
    }
}
