package app.game3;

public final class MainMenu2 extends GameHud implements Callback {

	private static String slotKey;
	private static String titleText;
	static String idKey;
	private static String guestPrefix;
	private static String userNameKey, passwordKey, serverAddress, serverPort;
	private int menuWidth;
	private int menuHeight;
	private int menuX;
	private int menuY;
	private static MenuItem startItem;
	private static MenuItem optionItem;
	private static MenuItem extraItem;
	private static MenuItem backItem;
	private static MenuItem[][] menuItems;
	private static String[] menuLabels;
	public static String userName;
	public static String savedPassword;
	public static String pendingName;
	public static String pendingPassword;
 
	private static int selectedSlot;
	static {
		initStaticStrings();
		userName = RecordStorage.readText(userNameKey);
		savedPassword = RecordStorage.readText(passwordKey);
		pendingName = "";
		pendingPassword = "";
		MainMenu2.startItem = null;
		MainMenu2.optionItem = null;
		MainMenu2.extraItem = null;
		MainMenu2.backItem = null;
		MainMenu2.menuItems = null;
		if (MainMenu2.userName == null) {
			MainMenu2.userName = "";
		}
		if (MainMenu2.savedPassword == null) {
			MainMenu2.savedPassword = "";
		}
		new SyncVector();
	}

	public MainMenu2() {
		selectedIndex = -1;
	}
	
	@Override
	public final void activate() {
		Session.savedScreenHeight = GameScreen.screenHeight;
		if (GameScreen.levelType == 2) {
			GameScreen.loadLevel(0);
		} else {
			GameScreen.loadLevel(Config.variant);
		}
		super.activate();
		if (Session.pendingCommand != null) {
			Session.pendingCommand = null;
		}
		Config.variant = (byte) (System.currentTimeMillis() % 9L);
		if (Config.variant == 5 || Config.variant == 6) {
			Config.variant = 4;
		}
		Session.setActive(true);
		Session.scrollX = 100;
		this.menuWidth = 170;
		this.menuHeight = 175;
		if (GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
			this.menuWidth = 126;
			this.menuHeight = 160;
		}
		this.menuX = GameScreen.screenWidth / 2 - this.menuWidth / 2;
		this.menuY = GameScreen.screenHeight / 2 - this.menuHeight / 2;
		if (GameScreen.screenHeight <= 250) {
			this.menuY -= 10;
		}
		this.rightButtonTarget = new MenuItem(titleText, GameScreen.instance, 8885, null);
		this.leftButtonTarget = null;
		this.selectedIndex = -1;
		if (!GameScreen.touchEnabled) {
			this.selectedIndex = 0;
		}
		if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
			this.rightButtonTarget.x = GameScreen.screenWidth / 2 + 88;
		}
		if (MainMenu2.startItem == null) {
			MainMenu2.startItem = new MenuItem((GameScreen.touchEnabled ? "" : StringTable.defaultLabel), this, 1000, null);
			MainMenu2.optionItem = new MenuItem((GameScreen.touchEnabled ? "" : StringTable.defaultLabel), this, 1001, null);
			MainMenu2.backItem = new MenuItem((GameScreen.touchEnabled ? "" : StringTable.defaultLabel), this, 1002, null);
			MainMenu2.extraItem = new MenuItem((GameScreen.touchEnabled ? "" : StringTable.defaultLabel), this, 1003, null);
			MainMenu2.menuItems = new MenuItem[][] { { startItem, optionItem, backItem }, {extraItem, startItem, optionItem, backItem } };
		}
		if ((MainMenu2.userName != null && !MainMenu2.userName.equals("")) || !MainMenu2.pendingName.equals("")) {
			MainMenu2.menuLabels = new String[] { StringTable.resumeLabel, StringTable.newGameLabel, StringTable.optionsLabel, StringTable.exitLabel }; // when u login alr
		} else {
			MainMenu2.menuLabels = new String[] { StringTable.newGameLabel, StringTable.optionsLabel, StringTable.exitLabel };// new game menu
		}
		GameScreen.menuScene.selectedIndex = 0;
		GameMidlet.currentServer = GameMidlet.servers[0];
 
		if (RecordStorage.readFirstByte(MainMenu2.slotKey) >= 0
				&& RecordStorage.readFirstByte(MainMenu2.slotKey) < GameMidlet.servers.length) {
			GameScreen.menuScene.selectedIndex = RecordStorage.readFirstByte(MainMenu2.slotKey);
			GameMidlet.currentServer = GameMidlet.servers[RecordStorage.readFirstByte(MainMenu2.slotKey)];
		}
		if (RecordStorage.readText(MainMenu2.idKey) == null) {
			RecordStorage.writeText(MainMenu2.idKey, randomDigits());
		}
	}

	public static boolean hasSavedLogin() {
		return MainMenu2.userName != null && (MainMenu2.userName.startsWith(MainMenu2.guestPrefix) || MainMenu2.userName.equals(""));
	} 

	private static String decodeString44(byte[] data) {
		if (data.length < 2) return "";
		final int cntent_len = data.length - 2;
		byte[] decodedBuf = new byte[cntent_len];
		byte[] cipherKey = new byte[16];
		cipherKey[0] = (byte)0xee;
		cipherKey[1] = (byte)0x6c;
		cipherKey[2] = (byte)0x9f;
		cipherKey[3] = (byte)0xa3;
		cipherKey[4] = (byte)0x9d;
		cipherKey[5] = (byte)119;
		cipherKey[6] = (byte)100;
		cipherKey[7] = (byte)0x18;
		cipherKey[8] = (byte)0xa6;
		cipherKey[9] = (byte)0x18;
		cipherKey[10] = (byte)0xbc;
		cipherKey[11] = (byte)0x8f;
		cipherKey[12] = (byte)0xeb;
		cipherKey[14] = (byte)0x91;
		cipherKey[15] = (byte)0xee;
		int seed = 13;
		int mult = 7;
		int mask = 0xF;
		for (int i = 0; i < cntent_len; i++) {
			decodedBuf[i] = (byte)((( (data[i] & 0xff) ^ ((i * seed) & 0xff) ^ (cipherKey[(i * mult + 3) & mask] & 0xff)) -   (cipherKey[i & mask] & 0xff))&0xff);
		}
		int checksum = 0;
		for (int i = 0; i < cntent_len; i++) {
			checksum = checksum * 31 + (decodedBuf[i]&0xff) & 0xFFFF;
		}

		int receivedHash = ((data[cntent_len] & 0xff) << 8) | (data[cntent_len + 1] & 0xff);
		if (checksum != receivedHash)return "";

		String str = "";
		try{
			str =  new String(decodedBuf, 0, cntent_len, "UTF-8");
		}catch(Exception e){
			return "";
		}
		return str;
	}

	public static String randomDigits() {
		String str = "";
		for (int i = 0; i < 12; i++) {
			str = str + Integer.toString(MathUtil.randomInt(0, 9));
		}
		return str;
	}

	private void checkConnection() {
		if (!NetConnection.getInstance().isReady()) {
			GameScreen.sendReport(5);
		}
		GameScreen.showBusyWait();
	}

	@Override
	public final void onEvent(int actionId, Object actionData) {
 
		if (actionId >= 20000) {
			if (NetConnection.getInstance().isReady()) {
				NetConnection.getInstance().onDisconnect();
			}
			final int index = actionId - 20000;
			GameScreen.menuScene.active = false;
			GameMidlet.currentServer = GameMidlet.servers[index];
			GameMidlet.currentPort = GameMidlet.serverPorts[index];
			GameMidlet.currentRegion = GameMidlet.regions[index];
			RecordStorage.writeByte(MainMenu2.slotKey, index);
			GameScreen.menuScene.selectedIndex = index; //changes menu
			return;
		}
		switch (actionId) {
		case 1000: {
			if (hasSavedLogin() && !MainMenu2.userName.equals("")) {
				final MenuItem confirmYes = new MenuItem(StringTable.resumeLabel,this,10001,null);
				GameScreen.showDialog(StringTable.confirmTitle, confirmYes,new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
				break;
			}
			this.checkConnection();
			PacketSender.getInstance().sendLoginWithFlags("-1",MainMenu2.serverAddress,MainMenu2.serverPort);
			break;
		}
		case 1001: {
			if (this.hasSavedLogin() && !MainMenu2.userName.equals("") && MainMenu2.pendingName.equals("")) {
				final MenuItem deleteYes = new MenuItem(StringTable.deleteText,this,10004,null);
				GameScreen.showDialog(StringTable.confirmTitle, deleteYes, 
													new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
				return;
			}
			GameScreen.menuSceneRef.activate();
			break;
		}
		case 1002: {
			final SyncVector vector = new SyncVector();
			for (int i = 0; i < GameMidlet.slotNames.length; ++i) {
				vector.addElement(new MenuItem(GameMidlet.slotNames[i], this, 20000 + i, null));
			}
			GameScreen.menuScene.setItems(vector);
			if (RecordStorage.readFirstByte(MainMenu2.slotKey) != -1 && 
					!GameScreen.touchEnabled) {
				GameScreen.menuScene.selectedIndex = GameMidlet.slotLevels[RecordStorage.readFirstByte(MainMenu2.slotKey)];
				return;
			}
			break;
		}
		case 1003: {
			this.checkConnection();
			if (!MainMenu2.pendingName.equals("")) {
				MainMenu2.userName = MainMenu2.pendingName;
				MainMenu2.savedPassword = MainMenu2.pendingPassword;
				MainMenu2.pendingName = "";
				MainMenu2.pendingPassword = "";
				RecordStorage.writeText(MainMenu2.userNameKey, MainMenu2.userName);
				RecordStorage.writeText(MainMenu2.passwordKey, MainMenu2.savedPassword);
			}
			PacketSender.getInstance().sendLoginWithFlags(MainMenu2.userName,MainMenu2.savedPassword,MainMenu2.serverPort);
			break;
		}
		case 10001: {
			this.checkConnection();
			PacketSender.getInstance().sendLoginWithFlags("-1",MainMenu2.serverAddress,MainMenu2.serverPort);
			if (!MainMenu2.pendingName.equals("")) {
				MainMenu2.userName = MainMenu2.pendingName;
				MainMenu2.savedPassword = MainMenu2.pendingPassword;
				MainMenu2.pendingName = "";
				MainMenu2.pendingPassword = "";
				RecordStorage.writeText(MainMenu2.userNameKey, MainMenu2.userName);
				RecordStorage.writeText(MainMenu2.passwordKey, MainMenu2.savedPassword);
				return;
			}
			break;
		}
		case 10004: {
			GameScreen.activeDialog = null;
			GameScreen.menuSceneRef.activate();
			return;
		}
		default:
			break;
		}
	}
	
	private static void initStaticStrings() {
		MainMenu2.slotKey = decodeString44(new byte[]{});
		MainMenu2.titleText = decodeString44(new byte[]{});
		MainMenu2.idKey = decodeString44(new byte[]{});
		MainMenu2.guestPrefix = decodeString44(new byte[]{});
		MainMenu2.serverAddress = decodeString44(new byte[]{-68, 47, -92, 86,8,0,51});
		MainMenu2.serverPort = decodeString44(new byte[]{});
		MainMenu2.userNameKey = decodeString44(new byte[]{});
		MainMenu2.passwordKey = decodeString44(new byte[]{});
		// the record-store names are hidden strings: left empty they would all name one store, so each takes its field's name
		if (MainMenu2.slotKey.length() == 0) { MainMenu2.slotKey = "slotKey"; MainMenu2.idKey = "idKey"; MainMenu2.userNameKey = "userNameKey"; MainMenu2.passwordKey = "passwordKey"; }
	}

	@Override
	public final void onShow() {
		if (MainMenu2.userName.equals("") && MainMenu2.pendingName.equals("")) {
			if (this.selectedIndex >= 0 && this.selectedIndex < MainMenu2.menuItems[0].length) {
				this.centerButtonTarget = MainMenu2.menuItems[0][this.selectedIndex];
			}
		} else if (this.selectedIndex >= 0 && this.selectedIndex < MainMenu2.menuItems[1].length) {
			this.centerButtonTarget = MainMenu2.menuItems[1][this.selectedIndex];
		}
		if (++Session.scrollX > GameScreen.screenWidth * 3 + 100) {
			Session.scrollX = 100;
		}
		super.onShow();
	}

	public static void setSlot(int id) {
		if (NetConnection.getInstance().isReady()) {
			NetConnection.getInstance().onDisconnect();
		}
		selectedSlot = id;
		RecordStorage.writeByte(MainMenu2.slotKey, selectedSlot);
		GameMidlet.currentServer = GameMidlet.servers[selectedSlot];
		GameMidlet.currentPort = GameMidlet.serverPorts[selectedSlot];
		GameMidlet.currentRegion = GameMidlet.regions[selectedSlot];
		StringTable.loadStrings(0);
		GameScreen.menuScene.selectedIndex = GameMidlet.slotLevels[selectedSlot];

	}

	public static void restoreSlot() {
		MainMenu2.selectedSlot = RecordStorage.readFirstByte(MainMenu2.slotKey);
		if (MainMenu2.selectedSlot < 0 || MainMenu2.selectedSlot > GameMidlet.slotNames.length - 1) {
			setSlot(0);
		} else {
			setSlot(MainMenu2.selectedSlot);
		}
	}

	@Override
	public final void handleInput() {
		
		if (GameScreen.keyPressedFlags[2] || GameScreen.keyPressedFlags[4]) {
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = MainMenu2.menuLabels.length - 1;
			}
		} 
		else if (GameScreen.keyPressedFlags[8] || GameScreen.keyPressedFlags[6]) {
			++this.selectedIndex;
			if (this.selectedIndex > MainMenu2.menuLabels.length - 1) {
				this.selectedIndex = 0;
			}
		}

		if (GameScreen.pointerDown
				&& GameScreen.pointerInRect(this.menuX + 10,this.menuY + 45,this.menuWidth - 10,170)) {
			if (GameScreen.dragging) {
				this.selectedIndex = (GameScreen.pointerY - (this.menuY + 45)) / 35;
			}
			if (MainMenu2.userName.equals("") && MainMenu2.pendingName.equals("")) {
				if (this.selectedIndex >= 0 && this.selectedIndex < MainMenu2.menuItems[0].length) {
                    MainMenu2.menuItems[0][this.selectedIndex].fire();
                }
			} 
			else if (this.selectedIndex >= 0 && this.selectedIndex < MainMenu2.menuItems[1].length) {
                    (MainMenu2.menuItems[1][this.selectedIndex]).fire();
			}
		}
		
		super.handleInput();
		GameScreen.clearPressFlags();	
	}

	private int selectedIndex;

	@Override
	public final void render(final CanvasGraphics g) {
 
		g.setColor(0x000000);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		GameScreen.drawBackground(g);

		g.drawImage(RegisterScreen.logoImage, GameScreen.halfScreenWidth
				- RegisterScreen.logoImage.getWidth() / 2, this.menuY + 10
				- RegisterScreen.logoImage.getHeight() / 2, 0);
		 
		if (!GameScreen.touchEnabled  && GameScreen.menuScene.selectedIndex == -1) {
			GameScreen.menuScene.selectedIndex = 0;
		}

		final int rowY = this.menuY + 50;
		int rowHeight = 35;
		int size = MainMenu2.menuLabels.length;
    	
		for (int i = 0; i < size; i++)
		{	  
				g.setColor(UiPanels.borderColor);
    			g.fillRect( this.menuX + 10,
						rowY + i* rowHeight,  
						this.menuWidth - 20,
						30 - 2);

				UiPanels.drawFrame(this.menuX + 10, rowY + i * rowHeight, 
						this.menuWidth - 20, 30 - 2, 
						g);
 
			
			if (i == this.selectedIndex)
			{
					  g.setColor(UiPanels.highlightColor);
					  g.fillRect(this.menuX + 10,
							   rowY + i * rowHeight,
							   this.menuWidth - 20, 
							   30 - 2);
					  UiPanels.drawFrame(  this.menuX + 10,
										  rowY + i * rowHeight,
										  this.menuWidth - 20,
										  30 - 2,
										  g);
			}
	

			if (i < MainMenu2.menuLabels.length) { 
				if (MainMenu2.userName.equals("") && MainMenu2.pendingName.equals("")) {
					if (i == 2) {
						String str = GameMidlet.slotNames[Math.max(0, RecordStorage.readFirstByte(MainMenu2.slotKey))];
						BitmapFont.fontCaption.drawString(g,
								MainMenu2.menuLabels[i] + str, this.menuX + this.menuWidth / 2, rowY + i * 35 + 8, 2);
					} else{
						BitmapFont.fontCaption.drawString(g,
								MainMenu2.menuLabels[i],this.menuX + this.menuWidth / 2, rowY + i * 35 + 8, 2);
						}
				} else if (i == 0) {
					String str = "";
					if (!MainMenu2.pendingName.equals("")) {
						str = ": " + MainMenu2.pendingName;
					} else if (MainMenu2.userName.startsWith(MainMenu2.guestPrefix)) {
					} else {
						str = ": " + MainMenu2.userName;
					}
					BitmapFont.fontCaption.drawString(g, MainMenu2.menuLabels[i] + str,
							this.menuX + this.menuWidth / 2, rowY + i * 35 + 8, 2);
			
				} else if (i == 3) {
					final String str2 = GameMidlet.slotNames[Math.max(0, RecordStorage.readFirstByte(MainMenu2.slotKey))];
					BitmapFont.fontCaption.drawString(g,MainMenu2.menuLabels[i] + str2,this.menuX + this.menuWidth / 2,
							rowY + i * 35 + 8,2);
			 
				}else {
					BitmapFont.fontCaption.drawString(g,MainMenu2.menuLabels[i],
							this.menuX + this.menuWidth / 2,rowY + i * 35 + 8,2);
					}

			}
		}

		if (GameScreen.activeDialog == null) {
			UiPanels.drawHudSlots(g, this.leftButtonTarget,
					this.centerButtonTarget, this.rightButtonTarget);
		}
		super.render(g);
	}
}
