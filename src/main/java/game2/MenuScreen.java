/*
 * Builds a selection screen with a text field and two selectors that pick a mode and a column. It
 * paints a preview from three icon sets chosen by those two values, and sends the typed text with
 * the mode and grid id when the center button fires. The selection lives in static fields (mode,
 * column, row), which handleInput, onAction, show and paint all share. Keys move between rows 0 to
 * 2, and left/right change the value on rows 1 and 2; taps on the selectors arrive through
 * onAction as ids 8002 and 8003.
 */
package game2;

/*
 * Selection screen with a text field and two option selectors.
 */
public final class MenuScreen extends GameScreen2 implements Callback
{
	private MenuItem  secondSelector;
	private int activeSlot=0;
	private static int[] iconIds; 
	/**
	 * Index into gridIds[mode] and Strings.gridNames[mode]; it wraps on the length of
	 * gridNames[0], so every mode's row must be at least that long.
	 */
	private static int column; 
	/**
	 * Keyboard row: 0 is the text field, 1 the mode selector, 2 the column selector; it wraps on
	 * Strings.rowNames.length.
	 */
	private static int row;
	
	private static String errorMessage;
	private static EditField backButton;
	private static MenuScreen instance;
	private MenuItem  firstSelector;
	/**
	 * paint indexes slotIds and iconIds, which have two entries, so mode must stay below 2
	 * whatever the length of Strings.modeNames.
	 */
	private static int mode;
	private static int[] slotIds;
	static {
		initErrorMessage();
		gridIds = new int[][]{{0, 1, 2, 3}, {0, 1, 2, 3}}; // the looks per class, as many as the callers index (2 classes, 4 looks); the look data is not in this build, so a look is its column
		// Per mode: mode 0 draws icon sets 9 and 10, mode 1 draws sets 0 and 1.
		slotIds = new int[]{9,0};
		iconIds = new int[]{10,1};
		new SyncVector();
	}
	/**
	 * Assigned in the static block above; because this declaration has no initializer, that
	 * assignment stands.
	 */
	private static int[][] gridIds;
	/**
	 * A 128-wide screen gets a 128x120 box at the top; any other gets 170x190, centered across and
	 * moved down by (screenHeight-220)/2, e.g. width 240 gives originX 35.
	 */
	public MenuScreen()
	{
		if (GameScreen.screenWidth == 128)
		{
			World.setSize(128, 120);
			World.originX = (GameScreen.screenWidth-128)/2;
			World.originY = 0;
		}
		else
		{
			World.setSize(170, 190);
			World.originX = (GameScreen.screenWidth-170)/2;
			World.originY = (GameScreen.screenHeight-220)/2;
		}
		mode = 1;
		backButton = new EditField();
		backButton.title = Strings.backLabel;
		backButton.width = 100;
		backButton.left = World.originX + 45;
		// This overrides the line above. The width is narrowed for 128 screens only afterwards, so
		// paint recenters the field.
		backButton.left = World.originX + World.viewWidth / 2 - backButton.width / 2;
		backButton.top = World.originY + 62;
		if (GameScreen.screenWidth == 128) backButton.width = 60;
		backButton.height = 26;
		backButton.focused = true;
		backButton.setInputMode(0);
		mode = 1;
		column = 0;
		// Ids 8000 to 8003 come back to onAction; the selectors sit 100 and 140 pixels below
		// originY.
		centerButton = new MenuItem(Strings.dialogText, this, 8000, null);
		leftButton = new MenuItem(Strings.leftLabel, this, 8001, null);
		firstSelector = new MenuItem("", this, 8002, null, World.originX+World.viewWidth/2 - buttonWidth/2, World.originY + 70 + 30);
		secondSelector = new MenuItem("", this, 8003, null, World.originX+World.viewWidth/2 - buttonWidth/2, World.originY +70 + 70);
		rightButton = backButton.menuItem;
	}
	private static void initErrorMessage()
	{
		errorMessage = decodeText(new byte[]{});
	}
	
	// animation
	@Override
	public final void animate()
	{
		World.frameCounter++;
		// Wraps back to 100 after passing 3*screenWidth+100, e.g. after 820 at width 240.
		if (World.frameCounter > GameScreen.screenWidth*3 + 100) World.frameCounter = 100;
		if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320)
		{
			if (leftButton != null)
			{
				leftButton.x = GameScreen.screenWidth/2 - 160;
				leftButton.y = GameScreen.screenHeight - 26;
			}
			if (centerButton != null)
			{
				centerButton.x = GameScreen.screenWidth/2 - 35;
				centerButton.y = GameScreen.screenHeight - 26;
			}
			if (rightButton != null)
			{
				rightButton.x = GameScreen.screenWidth/2 + 88;
				rightButton.y = GameScreen.screenHeight - 26;
			}
		}
		// Each selector checks for activation on every animate call, which can lead to onAction.
		if (secondSelector != null) secondSelector.tryActivate();
		if (firstSelector != null) firstSelector.tryActivate();
	}
	
	private static String decodeText(byte[] data) {
    int len = data.length - 2;
    byte[] key = {};
    if (key.length == 0) return "";
    byte[] out = new byte[len];
    for (int k = 0; k < len; k++) {
        out[k] = (byte)((data[k]&0xFF ^ (k*13)&0xFF ^ key[(k*7+3)&0xF]&0xFF) - (key[k&0xF]&0xFF) & 0xFF);
    }
    int checksum = 0;
    for (int j = 0; j < len; j++) checksum = (checksum * 31 + (out[j]&0xFF)) & 0xFFFF;
    if ((checksum != (((data[len]&0xFF) << 8) | (data[len+1]&0xFF)))) return "";
    try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
}
	@Override
	public final void paint(ScaledGraphics graphics)
	{
		try
		{
			GameScreen.drawBackground(graphics);
			PanelDrawer.drawFilledFrame(World.originX, World.originY, World.viewWidth, World.viewHeight, graphics);
			int rowSpacing = 40;
			if (GameScreen.screenWidth == 128) rowSpacing = 20;
			// Player.frames[0][k] holds slot index, x offset and y offset (subtracted); the grid
			// set is drawn last, over the other two.
			int gridIndex = gridIds[mode][column];
			int slotId = slotIds[mode];
			int iconIndex = iconIds[mode];
			SlotBank gridSet = World.iconSets[gridIndex];
			SlotBank slotSet = World.iconSets[slotId];
			SlotBank iconSet = World.iconSets[iconIndex];
			int centerX = GameScreen.screenWidth/2;
			int baseY = World.originY + 50;
			Draw.drawTile(graphics, slotSet.slots[Player.frames[0][1][0]].image, centerX+Player.frames[0][1][1]+slotSet.slots[Player.frames[0][1][0]].offsetX, baseY-Player.frames[0][1][2]+slotSet.slots[Player.frames[0][1][0]].offsetY, 0, 0);
			Draw.drawTile(graphics, iconSet.slots[Player.frames[0][2][0]].image, centerX+Player.frames[0][2][1]+iconSet.slots[Player.frames[0][2][0]].offsetX, baseY-Player.frames[0][2][2]+iconSet.slots[Player.frames[0][2][0]].offsetY, 0, 0);
			Draw.drawTile(graphics, gridSet.slots[Player.frames[0][0][0]].image, centerX+Player.frames[0][0][1]+gridSet.slots[Player.frames[0][0][0]].offsetX, baseY-Player.frames[0][0][2]+gridSet.slots[Player.frames[0][0][0]].offsetY, 0, 0);
			
			if (GameScreen.touchEnabled == false) {
	// Arrows flank the current row and shift one pixel when frameCount%7 is 4 to 6; rows after the
	// first are raised 5 pixels.
	for (int r = 0; r < Strings.rowNames.length; r++) { int cr = r > 0 ? -5 : 0; if (row == r) { Draw.drawTile(graphics, 989, World.originX + 10 + (GameScreen.frameCount%7>3?1:0), World.originY + 76 + r * rowSpacing + cr, 2, Palette.arrowColor); Draw.drawTile(graphics, 989, World.originX + World.viewWidth - 15 - (GameScreen.frameCount%7>3?1:0), World.originY + 76 + r * rowSpacing + cr, 0, Palette.arrowColor); } }
}
			if (GameScreen.touchEnabled)
			{
				firstSelector.label = Strings.modeNames[mode];
				firstSelector.paint(graphics);
				secondSelector.label = Strings.gridNames[mode][column];
				secondSelector.paint(graphics);
			}
			else
			{
				PanelDrawer.drawFrame(firstSelector.x, firstSelector.y, firstSelector.width, firstSelector.height, graphics);
				// The highlighted row gets a shadow fill, then its frame is redrawn on top.
				if (row == 1)
				{
					graphics.setColor(PanelDrawer.colorShadow);
					graphics.fillRect(firstSelector.x, firstSelector.y, firstSelector.width, firstSelector.height);
					PanelDrawer.drawFrame(firstSelector.x, firstSelector.y, firstSelector.width, firstSelector.height, graphics);
				}
				
				PanelDrawer.drawFrame(secondSelector.x, secondSelector.y, secondSelector.width, secondSelector.height, graphics);
				if (row == 2)
				{
					graphics.setColor(PanelDrawer.colorShadow);
					graphics.fillRect(secondSelector.x, secondSelector.y, secondSelector.width, secondSelector.height);
					PanelDrawer.drawFrame(secondSelector.x, secondSelector.y, secondSelector.width, secondSelector.height, graphics);
				}
				
				// With rowSpacing 40 the labels land at originY+106 and originY+146.
				Fonts.symbolFont.drawText(graphics, Strings.modeNames[mode], World.originX + 85, World.originY + 66 + rowSpacing, 2);
				Fonts.symbolFont.drawText(graphics, Strings.gridNames[mode][column], World.originX + 85, World.originY + 66 + (rowSpacing <<1), 2);
			}
			// Recentered on each paint; on a 128 screen, width 60 gives left = originX+34.
			backButton.left = World.originX + World.viewWidth / 2 - backButton.width / 2;
			backButton.top = World.originY + 62;
			backButton.placeholder = Strings.backLabel;
			backButton.paint(graphics);
			super.paint(graphics);
			graphics.setColor(0);
		}
		catch (Exception e)
		{
			// The exception is printed and does not leave paint.
			System.out.println(errorMessage);
			e.printStackTrace();
		}
	}
	@Override
	public final void handleInput() {
		if (GameScreen.keyPressedState[2]) // UP
		{
			row--;
			// Moving up from row 0 wraps to the last row.
			if (row < 0) row = Strings.rowNames.length - 1;		
	}
 		if (GameScreen.keyPressedState[8]) // DOWN
		{
			row++;
			if (row >= Strings.rowNames.length) row = 0;
		}
		if (row == 0) 
		{
			// Row 0 lets the field tick and restores its menu item as the right button; row 1
			// removes the right button, and row 2 keeps whatever was set last.
			rightButton = backButton.menuItem;
			backButton.tick();
		}
		if (row == 1) 
		{
			if (GameScreen.keyPressedState[4]) // LEFT
			{
				mode--;
				if (mode < 0) mode = Strings.modeNames.length-1;	
			}
 			if (GameScreen.keyPressedState[6]) // RIGHT
			{
				mode++;
				if (mode > Strings.modeNames.length-1) mode = 0;
			}
			rightButton = null;
		}
		if (row == 2) 
		{
			if (GameScreen.keyPressedState[4]) // LEFT
			{
				column--;
				if (column < 0) column = Strings.gridNames[0].length-1;		
	}
 			if (GameScreen.keyPressedState[6]) // RIGHT
			{
				column++;
				if (column > Strings.gridNames[0].length-1) column = 0;
			}
		}
		// touch
		if ((GameScreen.pointerHeld) && GameScreen.isTouchedIn(World.originX+5, World.originY+65, World.viewWidth-5, topMargin))
		{
			row = 0;
		}
		super.handleInput();
		GameScreen.clearPressed();
		GameScreen.clearKeys();
	}

	@Override
	public final void onAction(int id, Object source) 
	{
		switch(id)
		{
			case 8000:
				// Empty text shows errorMessage instead of sending.
				if (backButton.getText().equals("")) {
					GameScreen.showMessage(errorMessage);
					break;
				}
				// Sends the grid id from gridIds, not the raw column.
				ServerActions.getInstance().sendTextPair(backButton.getText(),
						mode, gridIds[mode][column]);
				break;
			case 8001:
				// Opens the scoreboard when the slot screen reports no saves, otherwise the slot
				// screen.
				if (SlotSelectScreen.getInstance().noSaves) GameScreen.scoreboard.show();
				else SlotSelectScreen.getInstance().show();
				break;
			case 8002:
				activeSlot = 1;
				row = 1;
				// activeSlot was just set equal to row, so the test always passes: a tap on the
				// first selector steps mode back, e.g. 0 to 1 with two modes.
				if (activeSlot == row)
				{
					mode--;
					if (mode < 0) mode = Strings.modeNames.length-1;	
				}
				break;
			case 8003:
				activeSlot = 2;
				row = 2;
				// Likewise always true: a tap on the second selector steps column forward,
				// wrapping to 0.
				if (activeSlot == row)
				{
					column++;
			 		if (column > Strings.gridNames[0].length-1) column = 0;		
			}
		}
	}	 
	@Override
	public final void show() {
		// The start values come from frameCount, e.g. 7 gives mode 1 and column 3.
		mode = GameScreen.frameCount % 2;
		column = GameScreen.frameCount % 4;
		super.show();
	}

	@Override
	public final void onKey(int i) {
		// Every key goes to the text field.
		backButton.handleKey(i);
	}
	/**
	 * Created on the first call and reused after that.
	 */
	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}
}
