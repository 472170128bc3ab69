/*
 * Runs the login menu. show() lays out a centred panel, builds the shared row buttons and the list
 * of row labels once, and restores the stored server choice. handleInput() and update() keep
 * selectedIndex inside the list and map it onto a row button, and paint() draws the rows. The
 * layout depends on whether a saved or pending player name exists: if one does, an extra first row
 * resumes that name. onAction() handles row buttons, confirmation dialogs and server picks (ids
 * from 20000), writes choices to RecordStorage and calls ServerActions to log in; the name and
 * server fields are static, so they outlive any one screen instance.
 */
package game2;

public final class MenuScreen2 extends GameScreen2 implements Callback {
	/**
	 * Storage keys and request strings, filled once by initStrings from the static block before
	 * anything reads them.
	 */
	private static String screenTitleKey;
	private static String serverListRequestKey;
	private static String serverRequestSuffixKey;
	private static String savedServerKey;
	private static String serverNameKey;
	private static String playerNameKey;
	private static String guestPrefixKey;
	private static String deviceIdKey;
	private int width;
	private int height;
	private int originX;
	private int originY;
	/**
	 * -1 means no row is highlighted; show() sets it to 0 when there is no touch input, so
	 * keyboard navigation starts on the first row.
	 */
	private int selectedIndex = -1;
	/**
	 * Holds three labels, or four when a name is saved or pending; handleInput wraps selectedIndex
	 * within this length.
	 */
	private static String[] menuItems;
	public static String serverName;
	public static String playerName;
	/**
	 * Name and server waiting to be committed; cases 1003 and 10001 copy them into playerName and
	 * serverName, write them to storage, then reset both to "".
	 */
	public static String pendingName;
	public static String pendingServer;
	private static int selectedServer;
	private static MenuItem guestLoginButton;
	private static MenuItem accountButton;
	private static MenuItem serverButton;
	private static MenuItem savedLoginButton;
	/**
	 * Index 0 serves the three-row layout; index 1 serves the four-row layout with
	 * savedLoginButton first. Both arrays share the same button objects.
	 */
	private static MenuItem[][] buttonRows;
	
	static  {
		// Must run first, because the reads below use the keys it fills.
		initStrings();
		playerName = RecordStorage.readString(playerNameKey);
		serverName = RecordStorage.readString(serverNameKey);
		pendingName = "";
		pendingServer = "";
		guestLoginButton = null;
		accountButton = null;
		savedLoginButton = null;
		serverButton = null;
		buttonRows = null;

		// Missing stored values become "" so that later equals calls on these fields never hit
		// null.
		if(playerName == null )
		 playerName = "";
		if(serverName == null )
		 serverName = "";

		new SyncVector();
		
	}
	/**
	 * Returns true for null, for "" and for a name starting with guestPrefixKey; it returns false
	 * only for a non-empty name without that prefix.
	 */
	public static boolean isGuest()
	  {
	    if ((playerName == null) || ((!playerName.startsWith(guestPrefixKey)) && (!playerName.equals("")))) {
	    	return false;
	    }
	    return true;
	  }

    /**
     * Position the menu, set up the soft buttons, build the row buttons and the
     * menu items list, and pick the current host based on the saved server index.
     */
    @Override
    public final void show() {
        World.viewHeight = GameScreen.screenHeight;

        // Load appropriate map
        if (GameScreen.levelId == 2) {
            // The level is loaded with the Config.variant value from before the re-roll below, so
            // a new roll only takes effect on the next show().
            GameScreen.loadLevel(0);
        } else {
            GameScreen.loadLevel(Config.variant);
        }

        super.show();

        // Reset any cached targeting
        if (World.cachedTarget != null) {
            World.cachedTarget = null;
        }

        // Random background pick for the menu
        Config.variant = (byte) (System.currentTimeMillis() % 9L);
        if (Config.variant == 5 || Config.variant == 6) {
            Config.variant = 4;
        }

        World.setActive(true);
        // Starts the background scroll counter at 100; update() wraps it back to this value.
        World.tickCounter = 100;

        // Menu panel dimensions
        this.width = 170;
        this.height = 175;

        // Narrow or short screens get a 126x160 panel instead of 170x175.
        if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
            this.width = 126;
            this.height = 160;
        }

        // Centres the panel. For example, a screenWidth of 240 gives 120 - 85 = 35.
        this.originX = GameScreen.screenWidth / 2 - this.width / 2;
        this.originY = GameScreen.screenHeight / 2 - this.height / 2;

        if (GameScreen.screenHeight <= 250) {
            this.originY -= 10;
        }

        // Right button
        rightButton = new MenuItem(screenTitleKey, GameScreen.instance, 8885, null);
        leftButton = null;
        this.selectedIndex = -1;

        if (!GameScreen.touchEnabled) {
            this.selectedIndex = 0;
        }

        // Wider touch screens get the right button shifted
        if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
            rightButton.x = GameScreen.screenWidth / 2 + 88;
        }

        // Lazy-create the four menu row buttons
        if (guestLoginButton == null) {
            guestLoginButton = new MenuItem(GameScreen.touchEnabled ? "" : StringTable.backLabel, this, 1000, null);
            accountButton = new MenuItem(GameScreen.touchEnabled ? "" : StringTable.backLabel, this, 1001, null);
            serverButton = new MenuItem(GameScreen.touchEnabled ? "" : StringTable.backLabel, this, 1002, null);
            savedLoginButton = new MenuItem(GameScreen.touchEnabled ? "" : StringTable.backLabel, this, 1003, null);
            buttonRows = new MenuItem[][] {
                { guestLoginButton, accountButton, serverButton },
                { savedLoginButton, guestLoginButton, accountButton, serverButton }
            };
        }

        // Build menu items list based on whether the player has already claimed a name
        if (playerName != null && !playerName.equals("") || !pendingName.equals("")) {
            menuItems = new String[] {
                StringTable.emptyText, StringTable.guestPlayLabel, StringTable.accountLabel, StringTable.serverPrefixLabel
            };
        } else {
            menuItems = new String[] {
                StringTable.guestPlayLabel, StringTable.accountLabel, StringTable.serverPrefixLabel
            };
        }

        // Restore server selection from storage
        GameScreen.messageQueue.selectedIndex = 0;
        GameMidlet.currentHost = GameMidlet.serverHosts[0];

        // Only a stored byte in 0..serverHosts.length-1 is used; anything else leaves index 0.
        if (RecordStorage.readByte(savedServerKey) >= 0
                && RecordStorage.readByte(savedServerKey) < GameMidlet.serverHosts.length) {
            GameScreen.messageQueue.selectedIndex = RecordStorage.readByte(savedServerKey);
            GameMidlet.currentHost = GameMidlet.serverHosts[RecordStorage.readByte(savedServerKey)];
        }

        // Generate persistent device id once
        if (RecordStorage.readString(deviceIdKey) == null) {
            // The id is written only when none is stored, so it stays fixed across sessions.
            RecordStorage.writeString(deviceIdKey, generateDeviceId());
        }
    }


	private static String decodeString(byte[] data)
	  {
	    // Input shorter than the two-byte checksum trailer decodes to "".
	    if (data.length < 2) return "";
	    int len = data.length - 2;
	    byte[] destBuf = new byte[len];
	    byte[] key = new byte[16];
	    key[0] = -18; key[1] = 108; key[2] = -97; key[3] = -93; key[4] = -99;
	    key[5] = 119; key[6] = 100; key[7] = 24; key[8] = -90; key[9] = 24;
	    key[10] = -68; key[11] = -113; key[12] = -21; key[13] = 0; key[14] = -111;
	    key[15] = -18;
	    byte[] rawKey = key;
	    for (int i = 0; i < len; i++)
	    {
	      // Each payload byte is XORed with (i*13)&0xFF and with the key byte at (i*7+3)&15, then
	      // has the key byte at i&15 subtracted, all within 0..255.
	      destBuf[i] = ((byte)(((data[i] & 0xFF) ^ i * 13 & 0xFF ^ rawKey[((i * 7 + 3 & 0xF))] & 0xFF) - (rawKey[(i & 0xF)] & 0xFF) & 0xFF));
	    }
	    int verify = 0;
	    // A 16-bit rolling hash (times 31, plus each byte) of the decoded bytes. It must equal the
	    // big-endian value in the last two input bytes, or the result is "".
	    for (int i = 0; i < len; i++) {
	      verify = verify * 31 + (destBuf[i] & 0xFF) & 0xFFFF;
	    }
	    int expected = ((data[len] & 0xFF) << 8 | data[(len + 1)] & 0xFF);
	    if (verify != expected) {
	      return "";
	    }
	    try
	    {
	      // A decoding failure also falls through to "".
	      return new String(destBuf, 0, len, "UTF-8");
	    }
	    catch (Exception e) {}
	    return "";
	  }



	  public static String generateDeviceId()
	  {
	    String device_id = "";
	    // Appends twelve results of MathUtil.randomRange(0, 9), turned into text.
	    for (int i = 0; i < 12; i++)
	    {
	      String randomDigit = Integer.toString(MathUtil.randomRange(0, 9));
	      device_id = device_id + randomDigit;
	    }
	    return device_id;
	  }




  /**
   * Close the menu and continue. If the network socket isn't up, report offline
   * before showing the goodbye flow.
   */
  private void returnToHome() {
    // Sends status 5 only while the client is not connected; the loading screen is shown in either
    // case.
    if (!NetworkClient.getInstance().connected) {
      GameScreen.sendStatus(5);
    }
    GameScreen.showLoading();
  }

  /**
	 * Handle menu option selection or server list picking.
	 * Some option IDs open sub-menus; others automatically log in.
	 */
	@Override
	public final void onAction(int opt, Object args) {
	  // Ids from 20000 come from the server list built in case 1002, so chosen = opt - 20000; for
	  // example, 20002 selects server 2. An open connection is reset first, so the next login goes
	  // to the new host.
	  if (opt >= 20000) {
	    if (NetworkClient.getInstance().isConnected()) {
	      NetworkClient.getInstance().reset();
	    }
	    int chosen = opt - 20000;
	    GameScreen.messageQueue.closeOnSelect = false;

	    GameMidlet.currentHost = GameMidlet.serverHosts[chosen];
	    GameMidlet.currentPort = GameMidlet.serverPorts[chosen];
	    GameMidlet.currentId = GameMidlet.serverIds[chosen];

	    // The choice is stored as a byte, which show(), paint() and restoreSelectedServer read
	    // back.
	    RecordStorage.writeByte(savedServerKey, chosen);
	    GameScreen.messageQueue.selectedIndex = chosen;
	  } else {
	    switch (opt) {
	    case 1000:
	      // A guest who already has a stored name must confirm first. The confirm button comes
	      // back here as 10001 and cancel goes to GameScreen.instance as 8882.
	      if (isGuest()) {
	        if (!playerName.equals("")) {
	          GameScreen.showMenu(StringTable.guestConfirmText, new MenuItem(StringTable.emptyText, this, 10001, null),
	              new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
	          return;
	        }
	      }
	      returnToHome();
	      // Logs in with "-1" as the name.
	      ServerActions.getInstance().sendLoginDetails("-1", serverListRequestKey, serverRequestSuffixKey);
	      break;
	    case 1001:
	      if (isGuest()) {
	        // The confirmation appears only when no pending name exists; otherwise the stage
	        // screen opens directly.
	        if ((!playerName.equals("")) && (pendingName.equals(""))) {
	          GameScreen.showMenu(StringTable.guestConfirmText, new MenuItem(StringTable.accountConfirmLabel, this, 10004, null),
	              new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
	          return;
	        }
	      }

	      GameScreen.stage.show();
	      break;
	    case 1002:
	      SyncVector items = new SyncVector();
	      for (int i = 0; i < GameMidlet.serverLabels.length; i++) {
	        // Each entry carries 20000 + its index, which the first branch of this method decodes.
	        items.addElement(new MenuItem(GameMidlet.serverLabels[i], this, 20000 + i, null));
	      }
	      GameScreen.messageQueue.setItems(items);

	      // On non-touch screens the list preselects the stored server through the serverIndexes
	      // mapping.
	      if ((RecordStorage.readByte(savedServerKey) != -1) &&
	          (!GameScreen.touchEnabled)) {
	        GameScreen.messageQueue.selectedIndex = GameMidlet.serverIndexes[RecordStorage.readByte(savedServerKey)];
	      }
	      break;
	    case 1003:
	      returnToHome();

	      // The pending name is committed before the login is sent, so the request uses the new
	      // name.
	      if (!pendingName.equals(""))
	      {
	        playerName = pendingName;
	        serverName = pendingServer;
	        pendingName = "";
	        pendingServer = "";
	        RecordStorage.writeString(playerNameKey, playerName);
	        RecordStorage.writeString(serverNameKey, serverName);
	      }
	      ServerActions.getInstance().sendLoginDetails(playerName, serverName, serverRequestSuffixKey);
	      break;
	    case 10001:
	    	returnToHome();
	      // Here the login is sent first and any pending name is committed afterwards.
	      ServerActions.getInstance().sendLoginDetails("-1", serverListRequestKey, serverRequestSuffixKey);
	      if (!pendingName.equals(""))
	      {
	        playerName = pendingName;
	        serverName = pendingServer;
	        pendingName = "";
	        pendingServer = "";
	        RecordStorage.writeString(playerNameKey, playerName);
	        RecordStorage.writeString(serverNameKey, serverName);
	        return;
	      }
	      break;
	    case 10004:
	    	// Clears the confirmation overlay before opening the stage screen.
	    	GameScreen.overlay = null;
	    	GameScreen.stage.show();
	      break;
	    default: break;
	    }
	  }
	}

  /**
   * An empty array is shorter than the two-byte trailer, so decodeString returns "" for it, and
   * the length checks substitute fixed store names for four of the keys.
   */
  private static void initStrings()
  {
	    savedServerKey = decodeString(new byte[] { })

;screenTitleKey = decodeString(new byte[0]);
	    if (savedServerKey.length() == 0) savedServerKey = "savedServer"; // hidden store name: a name of its own, apart from the others
    deviceIdKey = decodeString(new byte[0]);
    if (deviceIdKey.length() == 0) deviceIdKey = "deviceId"; // hidden store name: a name of its own, apart from the others
    guestPrefixKey = decodeString(new byte[0]);

    // Seven bytes: five payload bytes followed by the two-byte checksum that decodeString
    // verifies.
    byte[] b6 = new byte[7];
    b6[0] = -68;b6[1] = 47;b6[2] = -92;b6[3] = 86;b6[4] = 8;b6[5] = 0;b6[6] = 51;
    serverListRequestKey = decodeString(b6);
    serverRequestSuffixKey = decodeString(new byte[0]);
    playerNameKey = decodeString(new byte[0]);
    if (playerNameKey.length() == 0) playerNameKey = "MenuScreen2.playerNameKey"; // hidden store name: a name of its own, apart from the others
    serverNameKey = decodeString(new byte[0]);
    if (serverNameKey.length() == 0) serverNameKey = "MenuScreen2.serverNameKey"; // hidden store name: a name of its own, apart from the others



  }

  /**
	 * Per-frame update: map the selected row to the center button and advance
	 * the background tick counter.
	 */
	@Override
	public final void update() {
	  // Picks the button set that matches the layout chosen in show(); an index outside that set
	  // leaves centerButton unchanged.
	  if (playerName.equals("") && pendingName.equals("")) {
	    if ((this.selectedIndex >= 0) && (this.selectedIndex < buttonRows[0].length)) {
	      centerButton = buttonRows[0][this.selectedIndex];
	    }
	  } else if ((this.selectedIndex >= 0) && (this.selectedIndex < buttonRows[1].length)) {
	    centerButton = buttonRows[1][this.selectedIndex];
	  }

	  // Wraps the background counter. For example, a screenWidth of 240 resets it to 100 once it
	  // passes 820.
	  if (++World.tickCounter > GameScreen.screenWidth * 3 + 100) {
	    World.tickCounter = 100;
	  }
	  // Runs after centerButton is set, so the parent update sees the current row.
	  super.update();
	}

  /**
   * Select a server entry from the pick list. Saves the choice, reloads the
   * string tables and updates the message-queue selection index.
   */
  public static void selectServer(int index) {
    // Drops any live connection so the next login uses the newly chosen host.
    if (NetworkClient.getInstance().isConnected()) {
      NetworkClient.getInstance().reset();
    }

    selectedServer = index;
    RecordStorage.writeByte(savedServerKey, selectedServer);

    GameMidlet.currentHost = GameMidlet.serverHosts[selectedServer];
    GameMidlet.currentPort = GameMidlet.serverPorts[selectedServer];
    GameMidlet.currentId = GameMidlet.serverIds[selectedServer];

    // Reloads the string tables for the newly chosen server.
    StringTable.initTables(0);

    // The list selection goes through serverIndexes rather than using the raw server index.
    GameScreen.messageQueue.selectedIndex = GameMidlet.serverIndexes[selectedServer];
  }

  /**
   * Restore the most recently chosen server from storage, falling back to
   * the first entry if the stored value is invalid.
   */
  public static void restoreSelectedServer() {
    // A stored value outside 0..serverLabels.length-1, including -1, falls back to server 0. For
    // example, a stored 7 with five labels selects 0.
    selectedServer = RecordStorage.readByte(savedServerKey);

    if ((selectedServer >= 0) && (selectedServer <= GameMidlet.serverLabels.length - 1)) {
      selectServer(selectedServer);
    } else {
      selectServer(0);
    }
  }

  /**
   * Navigate the menu with keyboard arrows or pointer hit-tests.
   * Left/Up moves up; Right/Down moves down; touch hit-tests pick a row.
   */
  @Override
  public final void handleInput() {
	  // Keys 2 and 4 move up and wrap to the last row; keys 8 and 6 move down and wrap to row 0.
	  // With four rows, pressing up on row 0 goes to row 3.
	  if (GameScreen.keyPressedState[2] || GameScreen.keyPressedState[4])
	  {
	    selectedIndex -= 1;
	    if (selectedIndex < 0) {
	      selectedIndex = (menuItems.length - 1);
	    }
	  } else if (GameScreen.keyPressedState[8] || GameScreen.keyPressedState[6]) {
	    this.selectedIndex += 1;
	    if (this.selectedIndex > menuItems.length - 1) {
	      selectedIndex = 0;
	    }
	  }
	  // The hit area starts 45 px below the panel top, just above the first row drawn at originY +
	  // 50.
	  if (GameScreen.pointerHeld) if (GameScreen.isTouchedIn(this.originX + 10, this.originY + 45, this.width - 10, 170)) {
		if(GameScreen.tapFlag)
	      this.selectedIndex = ((GameScreen.pointerY - (this.originY + 45)) / 35);
	      if (playerName.equals("") && pendingName.equals("")) {
	        if ((this.selectedIndex >= 0) && (this.selectedIndex < buttonRows[0].length)) {
	          // Activates the tapped row's button from the current layout; a row past the end of
	          // the set is ignored.
	          buttonRows[0][this.selectedIndex].activate();
	        }
	      } else if ((this.selectedIndex >= 0) && (this.selectedIndex < buttonRows[1].length)) {
	        buttonRows[1][this.selectedIndex].activate();
	      }
	    }
	  super.handleInput();
	  // Clears the keys after the parent handler, so the same press is not handled again next
	  // frame.
	  GameScreen.clearKeys();
}

  /**
   * Draw the main menu: black backdrop, logo, list rows with server and name labels, and soft buttons.
   */
  @Override
  public final void paint(ScaledGraphics g) {
    g.setColor(0x0);
    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    // The black fill covers any pixels the background image does not reach.
    GameScreen.drawBackground(g);

    g.drawImage(RegistrationScreen.logoImage,
        GameScreen.centerX - RegistrationScreen.logoImage.getWidth() / 2,
        this.originY + 10 - RegistrationScreen.logoImage.getHeight() / 2,
        0);

    if ((!GameScreen.touchEnabled) && (GameScreen.messageQueue.selectedIndex == -1)) {
      GameScreen.messageQueue.selectedIndex = 0;
    }

    // Rows are 28 px boxes placed 35 px apart, leaving a 7 px gap.
    int listStartY = this.originY + 50;
    for (int row = 0; row < menuItems.length; row++) {
      // Frame outlines for each row
      g.setColor(PanelDrawer.colorFrame);
      g.fillRect(this.originX + 10, listStartY + row * 35, this.width - 20, 28);
      PanelDrawer.drawFrame(this.originX + 10, listStartY + row * 35, this.width - 20, 28, g);
      if (row == this.selectedIndex) {
        // The selected row is drawn over again in the shadow colour.
        g.setColor(PanelDrawer.colorShadow);
        g.fillRect(this.originX + 10, listStartY + row * 35, this.width - 20, 28);
        PanelDrawer.drawFrame(this.originX + 10, listStartY + row * 35, this.width - 20, 28, g);
      }

      if (row < menuItems.length) {
        if (playerName.equals("") && pendingName.equals("")) {
          // The server row is row 2 in the three-row layout and row 3 in the four-row layout.
          // Math.max turns a stored -1 into label 0.
          if (row == 2) {
            String serverLabel = GameMidlet.serverLabels[Math.max(0, RecordStorage.readByte(savedServerKey))];
            BitmapFont.symbolFont.drawText(g, menuItems[row] + serverLabel, this.originX + this.width / 2, listStartY + row * 35 + 8, 2);
          } else {
            BitmapFont.symbolFont.drawText(g, menuItems[row], this.originX + this.width / 2, listStartY + row * 35 + 8, 2);
          }
        } else if (row == 0) {
          // A pending name takes priority; a guest-prefixed saved name shows no suffix.
          String nameLabel = !pendingName.equals("") ? ": " + pendingName :
              playerName.startsWith(guestPrefixKey) ? "" : ": " + playerName;
          BitmapFont.symbolFont.drawText(g, menuItems[row] + nameLabel, this.originX + this.width / 2, listStartY + row * 35 + 8, 2);
        } else if (row == 3) {
          String serverLabel = GameMidlet.serverLabels[Math.max(0, RecordStorage.readByte(savedServerKey))];
          BitmapFont.symbolFont.drawText(g, menuItems[row] + serverLabel, this.originX + this.width / 2, listStartY + row * 35 + 8, 2);
        } else {
          BitmapFont.symbolFont.drawText(g, menuItems[row], this.originX + this.width / 2, listStartY + row * 35 + 8, 2);
        }
      }
    }

    // Soft buttons are hidden while a dialog overlay is shown.
    if (GameScreen.overlay == null) {
      PanelDrawer.drawSlotRow(g, leftButton, centerButton, rightButton);
    }

    super.paint(g);
  }

}
