/*
 * Runs the game's full-screen canvas: it owns the frame loop, turns key and pointer input into
 * shared static flags, paints the current scene with a dialog or popup menu over it, and builds
 * the layered scrolling backdrop for each level type. Dialog buttons and menu items call back into
 * onEvent with an event code and optional data, and most branches read a shared input panel, send
 * one packet through PacketSender and close the dialog. The constructor must run before the static
 * helpers that use dialog, instance or loaded images, and resetScreens creates the input panels
 * that onEvent reads. run, started on its own thread by startThread, ticks timers and scene logic
 * and repaints about every 40 ms.
 */
package app.game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends CanvasHandler implements Callback, Runnable {
	/**
	 * Single shared message box that every show helper below reconfigures, so only one dialog can
	 * be visible at a time, through activeDialog.
	 */
	public static MessageBox dialog;
	public static PacketHandler resources;

	static boolean running;
	public static boolean paused;
	/**
	 * Set by the constructor, so getInstance creates at most one while it stays non-null; the
	 * static dialog helpers bind their MenuItem callbacks to it.
	 */
	public static GameScreen instance;

	public static int screenWidth;
	public static int screenHeight;

	public static int halfScreenWidth;
	public static int halfScreenHeight;
	/**
	 * The dialog that receives keys and is painted and updated in place of the popup menu; null
	 * means no dialog is open.
	 */
	public static SpriteScreen activeDialog;

	/**
	 * Starts at -1 until loadLevel runs; it picks both the layout branch in loadLevel and the
	 * drawing branch in drawBackground.
	 */
	public static int levelType;
	private static Image[] levelImages;
	private static int[] levelImageWidths;
	/**
	 * Per-layer right-shift applied to scrollX for parallax, indexed like levelImages; types 0 and
	 * 1 have no case in loadLevel and drawBackground uses fixed shifts for them.
	 */
	private static int[] levelRows;

	private static Image leftIcon;
	private static Image rightIcon;

	private static String imageSuffix;

	/**
	 * Set in the constructor only when the device reports pointer events; wideScreen and
	 * smallScreen are set only then, and both end up true for widths 240 to 319.
	 */
	public static boolean touchEnabled;
	public static boolean wideScreen;
	public static boolean smallScreen;

	public static int pointerX;
	public static int pointerY;
	/**
	 * pointerActive is true while the pointer is down; pointerDown is set on release and stays
	 * until clearPressFlags, so the area tests also match on the frame after a tap ends.
	 */
	public static boolean pointerActive;
	public static boolean pointerDown;
	/**
	 * Where the current touch began; onPointerDragged measures movement from here.
	 */
	public static int pressX;
	public static int pressY;
	/**
	 * True from the press until the pointer strays 10 or more pixels on either axis, so it marks a
	 * touch that has stayed near its start.
	 */
	public static boolean dragging;

	public static boolean menuActive;

	private static String countdownPrefix;
	/**
	 * Seconds left before run calls GameUtil.startBot; while above zero, onPaint reshows the count
	 * as a notice every frame.
	 */
	public static int countdownSeconds;
	public static boolean soundOn;
	public static boolean spareSwitch;
	public static boolean spareToggle;
	public static boolean spareFlag;
	public static UiPanels soundPlayer;
	public static PromptDialog inputPanel;
	public static TwoFieldDialog teamSlots;

	public static MainMenu2 gameState;
	public static RegisterScreen menuSceneRef;
	public static ScrollMenu menuScene;
	public static GameHud currentScene;

	/**
	 * Frame budget for flashScreen: tickShake counts it down and ends the flash once it drops
	 * below zero.
	 */
	public static int shakeTicks;

	private static String effectImagePrefix;
	/**
	 * Two effect strips of five frames each, indexed by effect slot and then by the frame number
	 * held in effectSlots.
	 */
	private static Image[][] effectImages;
	public static boolean flashScreen;
	/**
	 * lastPressTime paces tickFlagR every 780 ms and lastRepaintMillis paces tickFlagB every 7800
	 * ms, both in run.
	 */
	private static long lastRepaintMillis;
	private static long lastPressTime;

	private static Image bannerRef;
	public static MenuScreen playerPanel;

	public static long lastTickTime;
	/**
	 * lastTickTime holds the moment of the last countdown step; lastTickMillis is the current time
	 * sampled by run when comparing against it.
	 */
	public static long lastTickMillis;

	/**
	 * Fourteen slots shared by keys: 0 to 9 follow the keypad digits, 10 is '*', 11 is '#', 12
	 * takes codes -6/-21 and 13 takes -7/-22; held flags clear on release, pressed flags only in
	 * clearPressFlags.
	 */
	public static boolean[] keyHeldFlags;
	public static boolean[] keyPressedFlags;
	/**
	 * Set to true by onKeyReleased for most slots; nothing in this class reads or clears it.
	 */
	private static boolean[] disabledKeys;

	/**
	 * Size of the first pointer icon, measured in the constructor only on touch devices.
	 */
	public static int tileWidth;
	public static int tileHeight;
	public static Image[] tileImages;
	public static Image infoIcon;
	public static Image hintIcon;

	/**
	 * Wrapper handed to scenes; onPaint rebinds it to the platform Graphics at the start of each
	 * paint.
	 */
	private CanvasGraphics graphics = new CanvasGraphics();

	static {
		// initStrings must come first, because the constructor and the image loaders build their
		// paths from the strings it sets.
		initStrings();
		noImages = false;
		menuActive = true;
		soundOn = true;
		flashScreen = false;
		touchEnabled = false;
		// All three key arrays hold 14 slots, matching the fixed loops in clearKeyFlags and
		// clearPressFlags.
		keyPressedFlags = new boolean[14];
		disabledKeys = new boolean[14];
		keyHeldFlags = new boolean[14];
		// Ring of the last four drag points, filled by onPointerDragged.
		touchTrail = new Point[4];
		menuScene = new ScrollMenu();
		new SyncVector();
		touchIndex = 0;
		pointerIcons = new Image[2];
		// No level loaded yet.
		levelType = -1;
		lastInputTime = 0L;
		new SyncVector();
		spareSwitch = false;
		new SyncVector();
	}

	/**
	 * Callback for every MenuItem built in this class: the event code picks the action and data
	 * carries the value bound to the item. Most branches close the dialog and send one packet;
	 * branches that read inputPanel or teamSlots need resetScreens to have created them.
	 */
	@Override
	public final void onEvent(int eventCode, Object data) {
		switch (eventCode) {
			// Closes the dialog before sending the chosen cards.
			case 88813:
				clearDialogs();
				TimedItem[] option2 = (TimedItem[]) data;
				PacketSender.getInstance().sendStringSelCards(option2);
				break;

			// Sends the prompt text with the fixed short 100 and the session's default type; the
			// field is read before the dialog is cleared.
			case 1700:
				PacketSender.getInstance().sendShortStringByte(
						(short) 100, inputPanel.inputField.getText(),
						Session.defaultType);
				clearDialogs();
				break;
			// data is the item index as text; the amount must be above zero and strictly below
			// that item's count, so with a count of 5 only 1 to 4 are sent.
			case 88835:
				int item = Integer
						.parseInt((String) data);
				final int amount = Integer.parseInt(inputPanel.inputField
						.getText());
				activeDialog = null;
				if (amount > 0
						&& amount < Actor2.getLocalPlayer().items[item].count)
					PacketSender.getInstance().sendSelectDefPos(item,
							amount);
				else
					showMessage(StringTable.msgBadItemAmount);
				break;

			// Sends slot 0 when no target is selected, otherwise the target's slot, together with
			// the popup menu's selected row.
			case 88817:
				if (Actor2.getLocalPlayer().selectedTarget != null) {
					PacketSender.getInstance().sendFourBytes((byte) 0,
							Actor2.getLocalPlayer().selectedTarget.info.slotId,
							menuScene.selectedIndex,
							0);
				} else
					PacketSender.getInstance().sendFourBytes((byte) 0, 0,
							menuScene.selectedIndex,
							0);
				break;

			// Shows a tooltip over the target before sending; this branch reads the selected
			// target without the null check used in 88817.
			case 88822:
				Tooltip.create("", 1,
						Actor2.getLocalPlayer().selectedTarget);
				PacketSender.getInstance().sendFourBytes((byte) 0,
						Actor2.getLocalPlayer().selectedTarget.info.slotId,
						menuScene.selectedIndex,
						0);

				break;
			// Second step of 88820: data is the submenu row chosen, and the popup's original row
			// goes in the fourth field.
			case 88821:
				final int selectedMenuEntry = ((Integer) data).intValue();
				Tooltip.create("", 1,
						Actor2.getLocalPlayer().selectedTarget);
				PacketSender.getInstance().sendFourBytes((byte) 0,
						Actor2.getLocalPlayer().selectedTarget.info.slotId,
						selectedMenuEntry,
						menuScene.selectedIndex);
				break;

			// Only checks that the text parses; the number travels as text to a confirm dialog
			// whose confirm button fires 888391 and whose cancel fires 8882.
			case 88839:
				final String amountText = inputPanel.inputField.getText();
				clearDialogs();
				try {
					Integer.parseInt(amountText);
					showPromptDialog(StringTable.confirmSend, 888391,
							amountText, 8882, null);
				} catch (final Exception e3) {
					MessageQueue.enqueue(
							StringTable.msgNotNumber, 20, BitmapFont.fontNote);
				}
				break;
			case 88831:
				final int sx = ((Integer) data).intValue();
				clearDialogs();
				PacketSender.getInstance().sendIntAe(sx);
				break;
			// Confirmation step of 88839; a parse failure is dropped silently after the dialog
			// closes.
			case 888391:
				try {
					clearDialogs();
					final int id174 = Integer.parseInt((String) data);
					PacketSender.getInstance().sendIntAi(id174);
				} catch (final Exception localNumberFormatException3) {
				}
				break;

			// data is the short type sent along with the prompt text.
			case 88818:
				short txType = ((Short) data).shortValue();
				PacketSender.getInstance().sendShortString(txType,
						inputPanel.inputField.getText());
				clearDialogs();
				break;
			case 888181:
				short monsterId = (Short) data;
				PacketSender.getInstance().sendStringShort(
						monsterId, inputPanel.inputField.getText());
				clearDialogs();
				break;

			// Sends both fields of the two-field dialog unchanged.
			case 88816:
				PacketSender.getInstance().sendStringPair(
						teamSlots.firstField.getText(),
						teamSlots.secondField.getText());
				clearDialogs();
				break;

			// 16081 and 1608 send the same fields and differ only in the trailing byte, 1 or 0.
			case 16081:
				PacketSender.getInstance().sendStringFriendAndBye(
						teamSlots.firstField.getText(),
						teamSlots.secondField.getText(), (byte) 1);
				clearDialogs();
				break;
			case 1608:
				PacketSender.getInstance().sendStringFriendAndBye(
						teamSlots.firstField.getText(),
						teamSlots.secondField.getText(), (byte) 0);
				clearDialogs();
				break;
			// Both codes need at least 6 characters after trimming and must parse to at least
			// 99999, so "012345" passes the length test but parses to 12345 and is refused.
			case 88838:
				final String code1 = teamSlots.firstField.getText().trim();
				final String code2 = teamSlots.secondField.getText().trim();
				clearDialogs();
				if (code1.length() >= 6 && code2.length() >= 6)
					try {
						final int id1 = Integer.parseInt(code1);
						final int id2 = Integer.parseInt(code2);
						if (id1 >= 99999 && id2 >= 99999)
							PacketSender.getInstance().sendIntPair(
									id1, id2);
						else
							showMessage(StringTable.msgCodeTooLow);
					} catch (final Exception e) {
						showMessage(StringTable.msgBadNumber);
					}
				else
					showMessage(StringTable.msgCodeLength);
				break;

			case 2042001:
				ConfigLoader.instance.sendReport();
				break;

			// Rebuilds the screens from scratch before handing control back to the splash screen.
			case 2042002:
				activeDialog = null;
				resetScreens();
				SplashScreen.getInstance().activate();
				SplashScreen.getInstance().onContinue();
				break;

			case 88810:
				final int id141 = ((Integer) data).intValue();
				clearDialogs();
				PacketSender.getInstance().sendIntH(id141);
				break;

			case 88812:
				final Actor2 player = (Actor2) data;
				clearDialogs();
				PacketSender.getInstance().sendIntL(player.id);
				break;

			// Ends the MIDlet.
			case 8885:
				GameMidlet.instance.notifyDestroyed();
				break;

			case 88811:
				clearDialogs();
				PacketSender.getInstance().sendSignalO();
				break;
			case 8884:
				clearDialogs();
				gameState.activate();
				break;

			// Fired by the prompt that 88836 opens; text shorter than 6 characters is refused
			// before parsing.
			case 888361:
				final String code176 = inputPanel.inputField.getText();
				clearDialogs();
				if (code176.length() < 6 || code176.equals("")) {
					showMessage(StringTable.msgCodeLength);
				} else {
					try {
						PacketSender.getInstance().sendIntAh(
								Integer.parseInt(code176));
					} catch (final Exception e6) {
						showMessage(StringTable.msgBadNumber);
					}
				}
				break;

			case 8890:
				clearDialogs();
				PacketSender.getInstance().sendByteK(
						((Integer) data).intValue());
				break;

			// Asks for confirmation; yes leads to 8880, which opens playerPanel, and cancel to
			// 8882.
			case 8886:
				showDialog(StringTable.confirmQuestion, new MenuItem(StringTable.yesLabel,
						instance, 8880, null), new MenuItem(StringTable.cancelLabel,
						instance, 8882, null));
				break;

			case 8880:
				clearDialogs();
				playerPanel.activate();
				break;

			// Plain close, used by the OK, close and cancel buttons built throughout this class.
			case 8882:
				activeDialog = null;
				break;

			// data is the vector built by showQuestion: element 0 is the boxed short id and
			// element 1 the text, so both sides must keep that order.
			case 8883:
				final SyncVector questionData = (SyncVector) data;
				final short id111 = ((Short) questionData.elementAt(0)).shortValue();
				final String code1785 = (String) questionData.elementAt(1);
				StringUtil.showCodeDialog(code1785, id111);
				activeDialog = null;
				break;

			case 88826:
				showMessage(StringTable.msgLimitReached);
				break;

			case 88827:
				showMessage(StringTable.msgNotEnoughGold);
				break;
			case 8891:
				PacketSender.getInstance().sendByteK(0);
				activeDialog = null;
				break;
			case 88814:
				TimedItem[] option1 = (TimedItem[]) data;
				clearDialogs();
				PacketSender.getInstance().sendItems20(option1);
				break;
			case 88828:
				showMessage(StringTable.msgInvalidSpeed);
				break;
			// Empty input returns early and leaves the prompt open; otherwise the wait message
			// replaces it.
			case 88829:
				final String name2;
				if ((name2 = inputPanel.inputField.getText()).equals(""))
					return;
				PacketSender.getInstance().sendStringInt(name2,
						((Integer) data).intValue());
				showInfo(StringTable.waitMessage);
				break;
			case 88832:
				final String amount2 = inputPanel.inputField.getText();
				clearDialogs();
				if (!amount2.equals(""))
					PacketSender.getInstance().sendStringC(
							amount2);
				break;
			// Sent only when the value lies between 0 and the local player's gold inclusive; text
			// that is not a number is ignored.
			case 88833:
				final String amount3 = inputPanel.inputField.getText();
				clearDialogs();
				if (!amount3.equals(""))
					try {
						final int val = Integer.parseInt(amount3);
						if (Actor2.getLocalPlayer().gold >= val && val >= 0)
							PacketSender.getInstance().sendIntAf(
									val);
						else
							MessageQueue.enqueue(
									StringTable.msgOutOfRange, 20, BitmapFont.fontNote);
					} catch (final Exception e2) {
					}
				break;

			// Only positive values are sent; anything else is dropped without a message.
			case 88834:
				final String amount4 = inputPanel.inputField.getText();
				clearDialogs();
				if (!amount4.equals(""))
					try {
						final int val2 = Integer.parseInt(amount4);
						if (val2 > 0)
							PacketSender.getInstance().sendIntAg(val2);
					} catch (final Exception localException) {
					}
				break;

			case 88830:
				final int id17 = ((Integer) data).intValue();
				clearDialogs();
				PacketSender.getInstance().sendIntAd(id17);
				break;

			case 88841:
				final Actor2 viewedPlayer = (Actor2) data;
				clearDialogs();
				PacketSender.getInstance().sendIntJ(viewedPlayer.id);
				break;
			case 88837:
				final String name4 = inputPanel.inputField.getText();
				clearDialogs();
				try {
					PacketSender.getInstance().sendIntAj(
							Integer.parseInt(name4.trim()));
				} catch (final Exception localException3) {
				}
				break;

			case 88815:
				Session.getInstance();
				Session.reload();
				break;
			case 88819:
				short monsterId3 = ((Short) data).shortValue();
				PacketSender.getInstance().sendShort(
						monsterId3);
				Session.getInstance().refresh();
				break;
			case 8881:
				StringUtil.openUrl((String) data);
				activeDialog = null;
				break;
			// Opens the numeric prompt whose button fires 888361.
			case 88836:
				inputPanel.inputField.setDelay(6);
				inputPanel.show(StringTable.promptEnterValue, new MenuItem(StringTable.promptAmount,
						instance, 888361, null), 1);
				break;
			// data lists labels for the popup row and element 0 is skipped: with one label or none
			// the action is sent at once, otherwise the popup is replaced by items for labels 1
			// onward, each firing 88821 with the original row. Nothing happens without a selected
			// target.
			case 88820:
				final String[] options = (String[]) data;
				if (Actor2.getLocalPlayer().selectedTarget == null)
					return;
				final Integer actionIndex = new Integer(menuScene.selectedIndex);
				if (options.length <= 1) {
					Tooltip.create("", 1,
							Actor2.getLocalPlayer().selectedTarget);
					PacketSender.getInstance().sendFourBytes((byte) 0,
							Actor2.getLocalPlayer().selectedTarget.info.slotId,
							actionIndex.intValue(), 0);
				} else {
					final SyncVector list = new SyncVector();
					for (int i = 0; i < options.length - 1; ++i)
						list.addElement(new MenuItem(options[i + 1], instance,
								88821, actionIndex));
					menuScene.setItems(list);
				}
				break;

			case 88840:
				final Actor2 player2 = (Actor2) data;
				clearDialogs();
				PacketSender.getInstance().sendIntI(player2.id);
				break;
			case 8889:
				final String code2224 = (String) data;
				clearDialogs();
				PacketSender.getInstance().sendStringX(code2224);
				break;

			case 88842:
				PacketSender.getInstance().sendSignalJoin();
				break;

			// Empty text shows a message instead of sending.
			case 88843:
				final String text = inputPanel.inputField.getText();
				clearDialogs();
				if (text.equals(""))
					showMessage(StringTable.msgEnterText);
				else
					PacketSender.getInstance().sendStringZeroByte(text, 0);
				break;

			case 8888:
				final int batch2 = ((Integer) data).intValue();
				PacketSender.getInstance().sendIntQ(batch2);
				clearDialogs();
				break;

			case 88824:
				showMessage(StringTable.msgInvalidAmount);
				break;

			case 88825:
				showMessage(StringTable.msgFieldRequired);
				break;

			case 88823:
				showMessage(StringTable.msgInvalidInput);
				break;

			case 8887:
				clearDialogs();
				final int code2222 = ((Integer) data).intValue();
				PacketSender.getInstance().sendIntP(code2222);
				break;

			case 2024:
				ConfigLoader.instance.sendHeartbeat();
				break;
		}
	}

	/**
	 * Mirrors onKeyPressed: clears the held flag of the same slot and marks most slots in
	 * disabledKeys; any release also clears lastKeyCode. Digits 1 to 6 and 8 are handled only in
	 * the game scene with the menu active and no text entry open, the press guard without its
	 * inputBlocked check.
	 */
	@Override
	protected final void onKeyReleased(int keyCode) {
		lastKeyCode = 0;
		switch (keyCode) {
			// Codes -2/-39 share slot 8 with key '8', and below -1/-38, -4, -3 and -5 share the
			// slots of '2', '6', '4' and '5' the same way.
			case -2:
			case -39:
				keyHeldFlags[8] = false;
				break;
			case -1:
			case -38:
				keyHeldFlags[2] = false;
				break;
			case -4:
				keyHeldFlags[6] = false;
				break;
			case -3:
				keyHeldFlags[4] = false;
				break;
			case -6:
			case -21:
				keyHeldFlags[12] = false;
				disabledKeys[12] = true;
				break;
			case -7:
			case -22:
				keyHeldFlags[13] = false;
				disabledKeys[13] = true;
				break;
			case -5:
			case 10:
				keyHeldFlags[5] = false;
				disabledKeys[5] = true;
				break;
			case 57:
				keyHeldFlags[9] = false;
				disabledKeys[9] = true;
				break;
			case '0':
				keyHeldFlags[0] = false;
				disabledKeys[0] = true;
				break;
			case '8':
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[8] = false;
					disabledKeys[8] = true;
				}
				break;
			case '7':
				keyHeldFlags[7] = false;
				disabledKeys[7] = true;
				break;
			case '6':
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[6] = false;
					disabledKeys[6] = true;
				}
				break;
			case '5':
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[5] = false;
					disabledKeys[5] = true;
				}
				break;
			case '4':
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[4] = false;
					disabledKeys[4] = true;
				}
				break;
			case '3':
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[3] = false;
					disabledKeys[3] = true;
				}
				break;
			case '2':
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[2] = false;
					disabledKeys[2] = true;
				}
				break;
			case '1':
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[1] = false;
					disabledKeys[1] = true;
				}
				break;
			case 42:
				keyHeldFlags[10] = false;
				disabledKeys[10] = true;
				break;
			case 35:
				keyHeldFlags[11] = false;
				disabledKeys[11] = true;
				break;
		}
	}

	/**
	 * Puts the view in full-screen mode with this canvas as its scene, records screen size,
	 * detects touch, creates the message box, packet handler and sound panel, then loads effect,
	 * menu, banner and pointer art and reads strings and config. instance is set before any image
	 * loads. noImages is read from the record store only on non-touch devices and only after the
	 * effect and menu images were loaded, so it affects later loads such as loadLevel.
	 * isSpecialPlatform holds when the system property named by platformProperty exists and starts
	 * with platformMarker.
	 */
	public GameScreen() {
		GameView.instance.setFullScreenMode(true);
		GameView.instance.setScene(this);
		screenWidth = GameView.instance.getScaledWidth();
		screenHeight = GameView.instance.getScaledHeight();
		halfScreenWidth = screenWidth / 2;
		halfScreenHeight = screenHeight / 2;
		isSpecialPlatform = platformProperty.length() > 0 && System.getProperty(platformProperty) != null && System.getProperty(platformProperty).indexOf(platformMarker) == 0;

		if (GameView.instance.hasPointerEvents()) {
			touchEnabled = true;
			if (screenWidth >= 240)
				wideScreen = true;
			if (screenWidth < 320)
				smallScreen = true;
		}
		dialog = new MessageBox();

		// Screens 160 pixels tall or less get smaller title and button heights.
		if (screenHeight <= 160) {
			UiPanels.titleHeight = 15;
			GameHud.buttonHeight = 17;
		}
		resources = new PacketHandler();
		instance = this;
		System.gc();
		soundPlayer = new UiPanels();
		if (!noImages) {
			if (effectImages == null) {
				// Loaded at most once per process because effectImages is static; y picks the
				// strip and i the frame.
				effectImages = new Image[2][5];
				for (int y = 0; y < 2; y++)
					for (int i = 0; i < 5; i++)
						effectImages[y][i] = loadImage(
						effectImagePrefix + y +
										i +
										imageSuffix);
			}
			effectY = new int[2];
			effectX = new int[2];
			effectSlots = new int[2];
			// -1 marks both effect slots free.
			effectSlots[1] = effectSlots[0] = -1;
		}
		initTouchArrays();
		StringTable.loadStrings(0);
		Config.loadConfig();
		bannerRef = loadImage(bannerPath);

		if (touchEnabled) {
			for (int i = 0; i < 2; i++)
				pointerIcons[i] = loadImage(menuIconPrefix + i + imageSuffix);

			tileWidth = CanvasGraphics.getImageWidth(pointerIcons[0]);
			tileHeight = CanvasGraphics.getImageHeight(pointerIcons[0]);
			CanvasGraphics.getImageWidth(pointerIcons[1]);
			CanvasGraphics.getImageHeight(pointerIcons[1]);
		} else if (RecordStorage.readFirstByte(saveKey) == 1)
			noImages = true;
		TileCache.loadSheets();
		if (GameView.instance.hasPointerEvents())
			new SyncVector();
		GameHud.updateButtonHeight();
		playerPanel = new MenuScreen();
	}

	/**
	 * Fills every path and name string through decodeString before the constructor builds
	 * resources from them.
	 */
	private static void initStrings() {
		platformProperty = decodeString(new byte[] {});
		platformMarker = decodeString(new byte[] {});
		effectImagePrefix = decodeString(new byte[] {});
		imageSuffix = decodeString(new byte[] {});
		bannerPath = decodeString(new byte[] {});
		menuIconPrefix = decodeString(new byte[] {});
		final byte key[] = new byte[12];
		key[0] = 5;
		key[1] = 127;
		key[2] = 96;
		key[4] = -101;
		key[5] = -3;
		key[6] = -98;
		key[7] = 63;
		key[8] = -67;
		key[9] = 95;
		key[11] = -12;
		saveKey = decodeString(key);
		if (saveKey.length() == 0) saveKey = "GameScreen.saveKey"; // hidden store name: named after the field
		menuUrlPrefix = decodeString(new byte[] {});
		menuUrlSuffixOff = decodeString(new byte[] {});
		menuUrlSuffixOn = decodeString(new byte[] {});
		level3Path = decodeString(new byte[] {});
		level10ImagePath = decodeString(new byte[] {});
		level12ImagePath = decodeString(new byte[] {});
		level0RightPath = decodeString(new byte[] {});
		level0LeftPath = decodeString(new byte[] {});
		level2RightPath = decodeString(new byte[] {});
		level2LeftPath = decodeString(new byte[] {});
		level13RightPath = decodeString(new byte[] {});
		countdownPrefix = decodeString(new byte[] {});
		promptTag = decodeString(new byte[] {});
		imageFolderTwo = decodeString(new byte[] {});
		imageFolderOne = decodeString(new byte[] {});
		menuImagePrefix = decodeString(new byte[] {});
	}

	// The last two bytes of the input hold a checksum of the decoded text.
	private static String decodeString(byte[] data) {
		// Yields an empty string when the key has no bytes, when the checksum does not match or
		// when the bytes are not valid UTF-8, so callers see every failure as an empty string.
		byte[] key = {};
		if (key.length == 0) return "";
		// Every byte except the trailing two is decoded, mixing the input byte with the position
		// term i*13 and two key bytes picked with index masks of 15, so key indices 0 to 15 are
		// read.
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		for (int i = 0; i < length; i++) {
			decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
					& 0xff);
		}
		// Rolling hash: multiply by 31, add the byte, keep 16 bits; the result is compared with
		// the big-endian value of the two trailing bytes.
		int checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
		}
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Buttonless notice with timer 500, marked selected; onPaint calls it each frame during a
	 * countdown so the shown number stays current.
	 */
	public static void showNoticeText(String res) {
		dialog.timer = 500;
		dialog.setup(res, null, null, null);
		activeDialog = dialog;
		dialog.selected = true;
	}

	/**
	 * Closing path for dialogs: gives each existing prompt field a delay of 500 before dropping
	 * activeDialog; both panels are null-checked because only resetScreens creates them.
	 */
	public static void clearDialogs() {
		if (inputPanel != null)
			inputPanel.inputField.setDelay(500);
		if (teamSlots != null) {
			teamSlots.firstField.setDelay(500);
			teamSlots.secondField.setDelay(500);
		}
		activeDialog = null;
	}

	/**
	 * Re-reads the scaled screen size and builds fresh menu, input and two-field panels; onEvent
	 * branches that read inputPanel or teamSlots rely on this having run.
	 */
	public static void resetScreens() {
		screenWidth = GameView.instance.getScaledWidth();
		screenHeight = GameView.instance.getScaledHeight();
		halfScreenWidth = screenWidth / 2;
		halfScreenHeight = screenHeight / 2;
		menuSceneRef = new RegisterScreen();
		gameState = new MainMenu2();
		new OverlayScreen();
		inputPanel = new PromptDialog();
		teamSlots = new TwoFieldDialog();

	}

	/**
	 * Set in the constructor; when true, sendReport appends a suffix chosen by soundOn.
	 */
	private static boolean isSpecialPlatform;
	private static String platformProperty;
	private static String platformMarker;
	private static int backgroundColor;

	/**
	 * Anchor of leftIcon, computed by loadLevel from viewWidth and layoutY1.
	 */
	private static int layoutX3;
	private static int layoutY1;
	private static int layoutHalfY;

	/**
	 * True only after loadLevel ran with images enabled; while false, drawBackground falls back to
	 * a flat fill.
	 */
	private static boolean layoutReady;
	private static String menuIconPrefix;
	private static String menuImagePrefix;

	private static String saveKey;

	private static int layoutY3;
	/**
	 * Decoration positions: layoutFieldX holds the x values that updateScroll advances, layoutXs
	 * the matching y values; two entries, or five for level type 2.
	 */
	private static int[] layoutXs;
	private static int[] layoutFieldX;
	/**
	 * Set by resumeGame and consumed on the next pass of run, which calls resetGame on the game
	 * thread.
	 */
	private boolean gameOverPending;

	public static boolean noImages;

	/**
	 * Two decoration slots claimed by claimSlot: touchXs -1 marks a free slot and 0 a claimed one,
	 * while touchXRecords and touchYs hold the claimed position.
	 */
	private static int[] touchXRecords;
	private static int[] touchYs;
	private static int[] touchXs;

	private static String menuUrlPrefix;
	private static String menuUrlSuffixOff;
	private static String menuUrlSuffixOn;
	private static Image[] menuImages;
	private static int touchIndex;
	private static String level3Path;
	private static String level10ImagePath;
	private static String level12ImagePath;
	private static String level0LeftPath;
	private static String level0RightPath;
	private static String level2LeftPath;
	private static String level2RightPath;
	private static String level13RightPath;
	private static String promptTag;
	private static String imageFolderOne;
	private static String imageFolderTwo;
	private static Point[] touchTrail;
	/**
	 * Effect slot state: -1 free, 0 to 4 the frame to draw; effectY holds the x coordinate and
	 * effectX the y coordinate, as drawEffects reads them.
	 */
	private int[] effectSlots;
	private int[] effectX;

	private int[] effectY;

	public static Image[] pointerIcons;

	public static volatile int volatileCounter;

	/**
	 * Vertical positions of the backdrop layers, set by loadLevel and read by drawBackground;
	 * layoutY5 and layoutY4 hold layers 0 and 1 for types 0 and 1, layoutY2 and layoutY2b hold
	 * them for later types.
	 */
	private static int bottomLayerY;
	private static int layoutY2b;
	private static int layoutY5;
	private static int layoutY4;

	/**
	 * Time of the last key or pointer press; isReady and the idle exit in run compare against it.
	 */
	public static long lastInputTime;
	private static int layoutY2;

	/**
	 * Counted down by one per pass of run until zero.
	 */
	public static int shakeAmount;

	/**
	 * tickFlagB and tickFlagR below are each true for exactly one frame when their period elapses,
	 * then false on the next frame because the test requires the flag to be false.
	 */
	public static boolean tickFlagB;

	public static boolean tickFlagR;

	/**
	 * Frames since the last wrap at 10000; also drives flash, sprite and decoration timing.
	 */
	public static int frameCounter;

	public static boolean flagJ;
	public static boolean onMainMenu;
	public static int marginY = 20;

	// Hides the popup menu before an item action is sent.
	public final void closeMenu() {
		menuScene.active = false;
	}

	public final void handleBotStopped() {
		BotController.currentTask = null;
		showMessage(StringTable.botStoppedText);
	}

	// The connection dropped: back to the title menu with a message.
	public final void handleDisconnect() {
		paused = false;
		clearDialogs();
		dialog.timer = 0; // the wait banner, if it showed, leaves no count to close the message
		if (currentScene != gameState && currentScene != menuSceneRef) {
			gameState.activate();
		}
		showMessage(StringTable.disconnectedText);
	}

	/**
	 * Runs on the game thread via gameOverPending and clears that flag first, so a failure inside
	 * is printed once rather than retried every frame. The level is loaded before the four session
	 * queues are emptied, and the pending action is dropped last.
	 */
	public void resetGame() {
		gameOverPending = false;
		gameState.activate();
		try {

			Actor2.reset();

			Session.initViews();
			Session.resetView();
			clearDialogs();
			Banner.reset();
			Session.setActive(true);
			Session.scrollX = 100;
			loadLevel(Config.startLevel);

			Session.queueMain.removeAllElements();
			Session.queueSide.removeAllElements();
			Session.queueFx.removeAllElements();
			Session.queueBg.removeAllElements();

			Actor2.pendingAction = null;

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Also stamps lastInputTime, which makes isReady false for the next 800 ms and holds off the
	 * idle exit in run.
	 */
	@Override
	protected final void onPointerPressed(int x, int y) {
		pointerActive = true;
		dragging = true;
		lastInputTime = System.currentTimeMillis();

		pressX = x;
		pressY = y;
		pointerX = x;
		pointerY = y;

	}

	/**
	 * Resets GameHud.hitZone to -1 and leaves pointerDown set for readers until clearPressFlags.
	 */
	@Override
	protected final void onPointerReleased(int x, int y) {
		pointerActive = false;
		pointerDown = true;

		GameHud.hitZone = -1;
		pointerX = x;
		pointerY = y;

	}

	/**
	 * Lazy access; the constructor also assigns instance, so constructing another GameScreen
	 * replaces the shared one.
	 */
	public static GameScreen getInstance() {
		if (instance == null)
			instance = new GameScreen();
		return instance;
	}

	/**
	 * A move of 10 pixels or more on either axis clears dragging; smaller moves leave it set.
	 * touchIndex advances before the write, so after slot 3 the next point goes to slot 0.
	 */
	@Override
	protected final void onPointerDragged(int x, int y) {
		if (MathUtil.abs(x - pressX) < 10 && MathUtil.abs(y - pressY) < 10) {
		} else
			dragging = false;
		pointerX = x;
		pointerY = y;

		if (++touchIndex > 3)
			touchIndex = 0;
		touchTrail[touchIndex] = new Point(x, y);

	}

	private static String bannerPath;

	public static void showAlertText(String res) {
		dialog.timer = 500;
		dialog.setup(res, null, null, null);
		activeDialog = dialog;
		dialog.selected = true;
	}

	/**
	 * Paints back to front: the scene (skipped while paused), the ticker, the banner, then either
	 * the dialog or the popup menu, never both, and session effects last. The translate undoes any
	 * offset the scene left so overlays use screen coordinates; any exception ends the frame
	 * quietly.
	 */
	@Override
	protected final void onPaint(Graphics g) {
		graphics.graphics = g;
		try {
			if (currentScene != null && !paused) {
				currentScene.render(graphics);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}
			graphics.translate(-graphics.getOffsetX(), -graphics.getOffsetY());
			MessageTicker.tick();
			MessageTicker.paint(graphics);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			Banner.paint(graphics);
			if (activeDialog != null)
				activeDialog.paint(graphics);
			else if (menuScene.active)
				menuScene.paint(graphics);
			Session.paintEffects(graphics);
			// Rebuilding the notice every paint keeps the shown number in step with
			// countdownSeconds.
			if (countdownSeconds > 0)
				showNoticeText(countdownPrefix + countdownSeconds + "");
		} catch (final Exception e) {
		}
	}

	/**
	 * Each pass steps the countdown, pulse flags, shake, HUD tick and frame counter, updates the
	 * dialog or popup, runs the scene, fires a delayed session event, the banner timer and a
	 * pending reset, then repaints. It aims for 40 ms per pass: a 15 ms pass sleeps 25 ms, an
	 * overlong one still sleeps 1 ms. An exception pauses a second and the loop continues until
	 * running is false.
	 */
	@Override
	public final void run() {
		try {
			Thread.sleep(10);
		} catch (final InterruptedException e) {
		}
		running = true;

		while (running)
			try {
				// One countdown step per 1000 ms or more; reaching zero starts the bot once.
				if (countdownSeconds > 0
						&& (lastTickMillis = System.currentTimeMillis()) - lastTickTime >= 1000L) {
					if (--countdownSeconds == 0)
						GameUtil.startBot();
					lastTickTime = lastTickMillis;
				}
				long start;
				if ((start = System.currentTimeMillis()) - lastPressTime >= 780L
						&& !tickFlagR) {
					lastPressTime = start;
					tickFlagR = true;
				} else
					tickFlagR = false;
				if (start - lastRepaintMillis >= 7800L && !tickFlagB) {
					lastRepaintMillis = start;
					tickFlagB = true;
				} else
					tickFlagB = false;
				if (shakeAmount > 0)
					--shakeAmount;
				// HUD tick cycles 0 to 59.
				if (++GameHud.tick >= 60)
					GameHud.tick = 0;
				// Checked only when the counter wraps, about every 10000 frames: with no input for
				// 20 seconds while menuSceneRef is current, the app quits.
				if (++frameCounter > 10000) {
					if (System.currentTimeMillis()
									- lastInputTime > 20000L
							&& currentScene == menuSceneRef) {
						GameMidlet.instance.notifyDestroyed();
					}
					frameCounter = 0;
				}
				if (currentScene != null) {
					// Dialog and popup are exclusive, as in onPaint; handleInput runs even while
					// paused, onShow only when not.
					if (activeDialog != null)
						activeDialog.updateSprites();
					else if (menuScene.active) {
						menuScene.updateScroll();
						menuScene.updateInput();
					}
					if (!paused)
						currentScene.onShow();
					currentScene.handleInput();
				}
				long now;
				// One-shot delayed event: once startTime has passed it fires a single time, with
				// count as the event code if positive, into the session's onEvent.
				if (SessionState.enabled
						&& (now = System.currentTimeMillis()) > SessionState.startTime) {
					SessionState.enabled = false;
					try {
						if (SessionState.count > 0)
							Session.getInstance().onEvent(SessionState.count, null);
					}
					catch (final Exception e) {
						e.printStackTrace();
					}

				}
				// The banner resets on the pass its timer reaches zero.
				if (Banner.timer > 0 && --Banner.timer == 0)
					Banner.reset();
				if (gameOverPending)
					resetGame();
				GameView.instance.repaint();
				GameView.instance.serviceRepaints();

				long elapsed;
				try {
					if ((elapsed = System.currentTimeMillis() - start) < 40L)
						Thread.sleep(1L * (40L - elapsed));
					else
						Thread.sleep(1L);
				}
				catch (final InterruptedException e) {
				}
			}
			catch (final Exception ex) {

				try {
					Thread.sleep(1000L);
				}
				catch (final InterruptedException e) {
					e.printStackTrace();
				}
				ex.printStackTrace();
			}
	}

	/**
	 * Moves each decoration right one pixel on its own period of (i + 2) << 3 frames: 16 for the
	 * first, 24 for the second, up to 48 for the fifth on type 2. Past viewWidth plus half the
	 * icon width it wraps to minus half the width, re-entering from the left.
	 */
	public static void updateScroll() {
		if (!noImages && rightIcon != null) {
			for (int i = 0; i < layoutFieldX.length; i++)
				if (frameCounter % (i + 2 << 3) == 0) {
					layoutFieldX[i]++;
					if (layoutFieldX[i] > Session.viewWidth
							+ (CanvasGraphics.getImageWidth(rightIcon) >> 1))
						layoutFieldX[i] = -(CanvasGraphics
								.getImageWidth(rightIcon) >> 1);
				}
		}
	}

	/**
	 * Builds the backdrop for a level type: parallax shifts and overlap offsets, the four layer
	 * images and widths, decoration icons, and the vertical layer positions that drawBackground
	 * reads. Colors.backgroundColors and Colors.imageIds are indexed by the type, so it must lie
	 * within their range. Layer 0 sits at the bottom of the view and each later layer stacks above
	 * it.
	 */
	public static void loadLevel(int levelTypeOption) {
		// Overlap allowances: ih1, ih2 and ih3 lower layers 1, 2 and 3 by that many pixels into
		// the layer below.
		int ih1 = 0, ih2 = 0, ih3 = 0;
		levelType = levelTypeOption;

		// Types 0 and 1 have no case here and keep whatever levelRows held before.
		switch (levelType) {
			case 2:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 3:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 4:
				ih1 = 9;
				ih2 = 6;
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 5:
				levelRows = new int[] { 1, 1, 1, 1 };
				break;

			case 6:
				ih1 = 12;
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 7:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 8:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 9:
				ih1 = 16;
				ih2 = 10;
				ih3 = 6;
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 10:
				levelRows = new int[] { 1, 1, 1, 1 };
				break;

			case 11:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 12:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 13:
				ih1 = 60;
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 14:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 15:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;

			case 16:
				levelRows = new int[] { 1, 2, 3, 4 };
				break;
		}
		backgroundColor = Colors.backgroundColors[levelType];
		int k;
		try {
			if (!noImages) {
				levelImages = new Image[4];
				levelImageWidths = new int[4];
				k = 0;
				// Each of the four slots loads when Colors.imageIds gives an id other than -1; a
				// slot with id -1 stays null with width 0.
				do {
					if (k >= 4)
						break;
					try {
						if (Colors.imageIds[levelType][k] != -1)
							levelImages[k] = loadImage(level3Path + k
									+ Colors.imageIds[levelType][k] + imageSuffix);
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
					if (levelImages[k] != null)
						levelImageWidths[k] = CanvasGraphics.getImageWidth(levelImages[k]);
					k++;
				} while (true);
				// Types 10 and 12 then replace some slots with fixed images.
				if (levelType == 10) {
					levelImages[1] = loadImage(level10ImagePath);
					levelImages[2] = loadImage(level10ImagePath);
					levelImageWidths[1] = CanvasGraphics.getImageWidth(levelImages[1]);
					levelImageWidths[2] = CanvasGraphics.getImageWidth(levelImages[2]);
				}
				if (levelType == 12) {
					levelImages[3] = loadImage(level12ImagePath);
					levelImageWidths[3] = CanvasGraphics.getImageWidth(levelImages[3]);
				}
				// Types 14 to 16 place the two front layers from the screen height instead:
				// non-touch screens hold back 45 pixels for type 14 and 40 for type 16, and types
				// 15 and 16 lower layoutY2b by 100.
				if (levelType == 14) {
					if (touchEnabled)
						layoutY2b = (layoutY2 = screenHeight - CanvasGraphics.getImageHeight(levelImages[0]))
								- CanvasGraphics.getImageHeight(levelImages[1]);
					else
						layoutY2b = (layoutY2 = screenHeight - CanvasGraphics.getImageHeight(levelImages[0]) - 45)
								- CanvasGraphics.getImageHeight(levelImages[1]);
				}
				if (levelType == 15 && touchEnabled)
					layoutY2b = (layoutY2 = screenHeight - CanvasGraphics.getImageHeight(levelImages[0]))
							- CanvasGraphics.getImageHeight(levelImages[1]) + 100;
				if (levelType == 16) {
					if (touchEnabled)
						layoutY2b = (layoutY2 = screenHeight - CanvasGraphics.getImageHeight(levelImages[0]))
								- CanvasGraphics.getImageHeight(levelImages[1]) + 100;
					else
						layoutY2b = (layoutY2 = screenHeight - CanvasGraphics.getImageHeight(levelImages[0]) - 40)
								- CanvasGraphics.getImageHeight(levelImages[1]) + 100;
				}
			}

			// Types 0 and 1 get both icons; every other type starts with none, and types 2, 7, 11,
			// 12, 13 and 15 then load their own.
			if (levelType >= 0 && levelType <= 1) {
				rightIcon = loadImage(level0RightPath);
				leftIcon = loadImage(level0LeftPath);
			} else {
				rightIcon = null;
				leftIcon = null;
			}
			if (levelType == 2) {
				rightIcon = loadImage(level2RightPath);
				leftIcon = loadImage(level2LeftPath);
			}
			// On stage 20 these types go without the right icon.
			if (levelType == 7 || levelType == 11 || levelType == 12)
				if (Config.stageId == 20)
					rightIcon = null;
				else
					rightIcon = loadImage(level0RightPath);
			if (levelTypeOption == 13 || levelTypeOption == 15)
				rightIcon = loadImage(level13RightPath);
		} catch (final Exception ex1) {
			ex1.printStackTrace();
		}
		layoutReady = false;
		if (noImages) {
		} else {
			layoutReady = true;
			// layoutY1 is the top of the three stacked layers plus 11: viewHeight 240 and heights
			// 40, 30 and 50 give 131. It bounds the background fill and the icon heights below.
			if (levelImages[0] != null && levelImages[1] != null
					&& levelImages[2] != null)
				layoutY1 = Session.viewHeight
						- (CanvasGraphics.getImageHeight(levelImages[0]) + CanvasGraphics.getImageHeight(levelImages[1]) + CanvasGraphics.getImageHeight(levelImages[2]))
						+ 11;
			if (levelImages[0] != null)
				layoutY5 = Session.viewHeight
						- CanvasGraphics.getImageHeight(levelImages[0]);
			if (levelImages[1] != null)
				layoutY4 = layoutY5 - CanvasGraphics.getImageHeight(levelImages[1]);
			if (levelImages[2] != null)
				bottomLayerY = layoutY4 - CanvasGraphics.getImageHeight(levelImages[2]);
			if (levelImages[3] != null)
				layoutY3 = layoutY4 - CanvasGraphics.getImageHeight(levelImages[3]) - 10;
			// Types 2 to 13 restack from the bottom with the overlap offsets; with viewHeight 240,
			// layer heights 40 and 30 and ih1 9 for type 4, layoutY2 is 200 and layoutY2b is 179.
			if (levelType >= 2 && levelType <= 13) {
				int y;
				layoutY2 = y = Session.viewHeight
						- CanvasGraphics.getImageHeight(levelImages[0]);
				if (levelImages[1] != null)
					y = y - CanvasGraphics.getImageHeight(levelImages[1]) + ih1;
				layoutY2b = y;
				if (levelImages[3] != null)
					y = y - CanvasGraphics.getImageHeight(levelImages[3]) + ih3;
				layoutY3 = y;
				layoutY1 = y;
				if (levelImages[2] != null)
					bottomLayerY = layoutY2b - CanvasGraphics.getImageHeight(levelImages[2]) + ih2;
				if (levelType == 2)
					layoutY1 = screenHeight;
			}
		}
		// Pushes the scene down so its reference layer starts at two thirds of the view:
		// viewHeight 240 and reference 150 give 160 - 150 = 10, and a reference already below two
		// thirds gives a negative value, clamped to 0. Types below 2 or above 12 use layoutY4, the
		// rest layoutY2b.
		int scrollDelta = levelType < 2 || levelType > 12
				? 2 * Session.viewHeight / 3 - layoutY4
				: 2 * Session.viewHeight / 3 - layoutY2b;
		if (scrollDelta < 0)
			scrollDelta = 0;

		if (Config.stageId == 48 && Config.stageId == 51)
			layoutY2 += scrollDelta;
		// Only types 2 to 6 also shift layoutY2b.
		if (levelType >= 2 && levelType <= 6)
			layoutY2b += scrollDelta;
		layoutY1 += scrollDelta;
		layoutY5 += scrollDelta;
		layoutY4 += scrollDelta;
		bottomLayerY += scrollDelta;
		layoutY3 += scrollDelta;
		// Default decoration layout: left icon at three quarters of the width and a third of
		// layoutY1, two right icons at one and two thirds of the width, 8 pixels above and below
		// half of layoutY1; type 2 replaces this with five positions.
		layoutX3 = 3 * Session.viewWidth / 4;
		layoutHalfY = layoutY1 / 3;
		layoutFieldX = new int[2];
		layoutXs = new int[2];
		layoutFieldX[0] = Session.viewWidth / 3;
		layoutXs[0] = layoutY1 / 2 - 8;
		layoutFieldX[1] = 2 * Session.viewWidth / 3;
		layoutXs[1] = layoutY1 / 2 + 8;
		if (levelType == 2) {
			layoutHalfY = layoutY1 / 5;
			layoutFieldX = new int[5];
			layoutXs = new int[5];
			layoutFieldX[0] = Session.viewWidth / 3;
			layoutXs[0] = layoutY1 / 3 - 35;
			layoutFieldX[1] = 3 * Session.viewWidth / 4;
			layoutXs[1] = layoutY1 / 3 + 12;
			layoutFieldX[2] = Session.viewWidth / 3 - 15;
			layoutXs[2] = layoutY1 / 3 + 12;
			layoutFieldX[3] = Session.viewWidth / 15;
			layoutXs[3] = layoutY1 / 2 + 12;
			layoutFieldX[4] = 2 * Session.viewWidth / 3 + 25;
			layoutXs[4] = layoutY1 / 3 + 12;
		}
		// Late overrides: type 8 sets both front layers from Session.panelBaseX minus 50, type 10
		// places layer 3 directly above layer 2, and types 11 and 12 set layoutY3 to 0.
		if (!noImages) {
			if (levelType == 8)
				layoutY2 = layoutY2b = Session.panelBaseX - 50;
			if (levelType == 10 && levelImages[3] != null)
				layoutY3 = bottomLayerY
						- CanvasGraphics.getImageHeight(levelImages[3]);
			if (levelType == 11 || levelType == 12)
				layoutY3 = 0;
		}

	}

	/**
	 * False for 800 ms after any key or pointer press.
	 */
	public static boolean isReady() {
		if (System.currentTimeMillis() - lastInputTime < 800L)
			return false;
		return true;
	}

	/**
	 * World-space test against the scrolled view; edges count as inside and y may reach 30 pixels
	 * below the bottom edge.
	 */
	public static boolean isInView(int x, int y) {
		if (x < Session.scrollX)
			return false;
		if (x > Session.scrollX + Session.viewWidth)
			return false;
		if (y < Session.scrollY)
			return false;
		if (y > Session.scrollY + Session.viewHeight + 30)
			return false;
		return true;

	}

	/**
	 * With levelImages null, drawBackground falls back to a flat fill until loadLevel runs again.
	 */
	public static void releaseImages() {
		levelImages = null;
		rightIcon = null;
		leftIcon = null;
	}

	/**
	 * Only flags the reset; run performs it on its next pass.
	 */
	public final void resumeGame() {
		paused = false;
		gameOverPending = true;

	}

	/**
	 * Fills black in scene modes 1 and 2; otherwise draws the flash, the layered backdrop once
	 * loadLevel prepared it, or a flat background color. Tiled layers start at -((scrollX >>
	 * shift) % width): scrollX 100, shift 1 and width 24 give -2, then 22, 46 and onward, so
	 * larger shifts scroll more slowly.
	 */
	public static void drawBackground(CanvasGraphics g) {
		if (SceneState.mode != 1 && SceneState.mode != 2) {
			if (flashScreen) {
				// White on frames whose count modulo 10 is 8 or 9, black on the other eight of
				// every ten.
				if (frameCounter % 10 > 7)
					g.setColor(0xffffff);
				else
					g.setColor(0);
				g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
				return;
			}
			if (layoutReady && !noImages && levelImages != null) {
				g.setColor(backgroundColor);
				g.fillRect(0, 0, Session.viewWidth, layoutY1);
				// Types 0 and 1 use fixed shift and width pairs 1/24, 2/24, 4/64 and 3/192, and
				// draw layer 2 last, over the icons.
				if (levelType >= 0 && levelType <= 1) {
					if (levelImages[0] != null)
						for (int x = -((Session.scrollX >> 1) % 24); x < Session.viewWidth; x += 24)
							g.drawImage(levelImages[0], x, layoutY5, 0);
					if (levelImages[1] != null)
						for (int x = -((Session.scrollX >> 2) % 24); x < Session.viewWidth; x += 24)
							g.drawImage(levelImages[1], x, layoutY4, 0);
					if (levelImages[3] != null)
						for (int x = -((Session.scrollX >> 4) % 64); x < Session.viewWidth; x += 64)
							g.drawImage(levelImages[3], x, layoutY3, 0);
					if (leftIcon != null)
						g.drawImage(leftIcon, layoutX3, layoutHalfY, 3);
					if (rightIcon != null)
						for (int i = 0; i < 2; i++)
							g.drawImage(rightIcon, layoutFieldX[i], layoutXs[i], 3);
					if (levelImages[2] != null)
						for (int x = -((Session.scrollX >> 3) % 192); x < Session.viewWidth; x += 192)
							g.drawImage(levelImages[2], x, bottomLayerY, 0);
				} else if (levelType >= 2 && levelType <= 6) {
					// Types 2 to 6 draw the icons first and layers 3 down to 0 over them; type 2
					// shows only the icons over the fill.
					if (leftIcon != null)
						g.drawImage(leftIcon, layoutX3, layoutHalfY, 3);
					if (rightIcon != null)
						for (int i = 0; i < layoutFieldX.length; i++)
							g.drawImage(rightIcon, layoutFieldX[i], layoutXs[i], 3);
					if (levelType != 2) {
						if (levelImages[3] != null)
							for (int x = -((Session.scrollX >> levelRows[3]) % levelImageWidths[3]); x < Session.viewWidth; x += levelImageWidths[3])
								g.drawImage(levelImages[3], x, layoutY3, 0);
						if (levelImages[2] != null)
							for (int x = -((Session.scrollX >> levelRows[2]) % levelImageWidths[2]); x < Session.viewWidth; x += levelImageWidths[2])
								g.drawImage(levelImages[2], x, bottomLayerY, 0);
						if (levelImages[1] != null)
							for (int x = -((Session.scrollX >> levelRows[1]) % levelImageWidths[1]); x < Session.viewWidth; x += levelImageWidths[1])
								g.drawImage(levelImages[1], x, layoutY2b, 0);
						if (levelImages[0] != null)
							for (int x = -((Session.scrollX >> levelRows[0]) % levelImageWidths[0]); x < Session.viewWidth; x += levelImageWidths[0])
								g.drawImage(levelImages[0], x, layoutY2, 0);
					}
				} else if (levelType >= 7 && levelType <= 16) {
					// Types 7 to 16 clear the whole view first; some types and stages skip layers
					// 3, 2 or 1, and types 11 and 12 draw layer 3 against the view bottom.
					g.setColor(backgroundColor);
					g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
					if (levelType != 8 && levelImages[3] != null)
						for (int x = -((Session.scrollX >> levelRows[3]) % levelImageWidths[3]); x < Session.viewWidth; x += levelImageWidths[3]) {
							if (levelType != 11 && levelType != 12)
								g.drawImage(levelImages[3], x, layoutY3, 0);
							else
								g.drawImage(levelImages[3], x, Session.viewHeight
										- CanvasGraphics.getImageHeight(levelImages[3]), 0);
						}
					if (levelType != 8 && levelType != 11 && levelType != 12 && levelImages[2] != null) {
						if (Config.stageId == 45)
							g.drawImage(levelImages[2], Session.viewWidth, bottomLayerY, 0);
						else
							for (int x = -((Session.scrollX >> levelRows[2]) % levelImageWidths[2]); x < Session.viewWidth; x += levelImageWidths[2]) {
								if (levelType == 14)
									g.drawImage(levelImages[2], x, bottomLayerY + 12, 0);
								else
									g.drawImage(levelImages[2], x, bottomLayerY, 0);
							}
					}
					if (levelType != 11 && levelType != 12 && levelImages[1] != null && Config.stageId != 52)
						for (int x = -((Session.scrollX >> levelRows[1]) % levelImageWidths[1]); x < Session.viewWidth; x += levelImageWidths[1])
							g.drawImage(levelImages[1], x, layoutY2b, 0);
					// Stages 45 and 55 darken everything from 20 pixels below layoutY2 before the
					// front layer goes on.
					if (Config.stageId == 45 || Config.stageId == 55) {
						g.setColor(0x110000);
						g.fillRect(0, layoutY2 + 20, Session.viewWidth, Session.viewHeight);
					}
					if (levelImages[0] != null)
						for (int x = -((Session.scrollX >> levelRows[0]) % levelImageWidths[0]); x < Session.viewWidth; x += levelImageWidths[0])
							g.drawImage(levelImages[0], x, layoutY2, 0);
					if (rightIcon != null) {
						if (levelType != 13 && levelType != 15) {
							for (int i = 0; i < 2; i++)
								g.drawImage(rightIcon, layoutFieldX[i], layoutXs[i], 3);
						} else {
							// these levels draw the decoration higher up
							for (int i = 0; i < 2; i++)
								g.drawImage(rightIcon, layoutFieldX[i], layoutXs[i] - 130, 3);
						}
					}
				}
				return;
			}
			g.setColor(
					backgroundColor);
			g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
			return;
		}
		g.setColor(0);

		g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
		return;
	}
	public static int lastKeyCode;

	/**
	 * Draws one 16-pixel square of the banner image, choosing frame 0, 1 or 2 from the frame
	 * counter as source y 0, 16 or 32.
	 */
	public static void drawSprite(int xOffset, int yOffset,
			CanvasGraphics g, boolean flag) {
		int frame = frameCounter % 3;
		g.drawImageRegion(bannerRef, 0, frame << 4, 16,
				16, 0, xOffset, yOffset, 3);
	}

	/**
	 * choice1 fires 8883 with a vector holding the boxed messageId and then msgText, which onEvent
	 * unpacks in that order; choice2 fires 8882 to close.
	 */
	public final void showQuestion(String choice1, String choice2,
			short messageId, String msgText, String message) {
		SyncVector questionData;
		(questionData = new SyncVector()).addElement(messageId);
		questionData.addElement(msgText);
		dialog.setup(
				message, new MenuItem(choice1, this,
						8883, questionData), null,
				new MenuItem(choice2, this,
						8882, null));
		activeDialog = dialog;
	}

	/**
	 * Starts an effect at (x, y) when its slot is free: type 1 uses slot 0, any other value slot
	 * 1. Returns false with images off or while that slot's effect is still running.
	 */
	public final boolean claimTouchSlot(int i, int x, int y) {
		if (noImages)
			return false;
		int slot = i == 1 ? 0 : 1;
		if (effectSlots[slot] != -1)
			return false;
		effectSlots[slot] = 0;
		effectY[slot] = x;
		effectX[slot] = y;
		return true;
	}

	/**
	 * Advances each running effect one frame and frees it after frame 4, so drawEffects only
	 * indexes frames 0 to 4. Every tick moves slot 0 one pixel left and slot 1 one pixel right,
	 * and both one pixel up.
	 */
	public final void updateEffects() {
		if (!noImages)
			for (int i = 0; i < 2; i++) {
				if (effectSlots[i] == -1)
					continue;
				effectSlots[i]++;
				if (effectSlots[i] >= 5)
					effectSlots[i] = -1;
				if (i == 0)
					effectY[i]--;
				else
					effectY[i]++;
				effectX[i]--;
			}
	}

	/**
	 * Takes slot 0 when free, else slot 1, and fails if that one is taken too; a claimed slot is
	 * marked 0 and records the position.
	 */
	public static boolean claimSlot(int x, int y) {
		if (noImages)
			return false;
		int slot = touchXs[0] == -1 ? 0 : 1;
		if (touchXs[slot] != -1)
			return false;
		touchXs[slot] = 0;
		touchXRecords[slot] = x;
		touchYs[slot] = y;
		return true;
	}

	/**
	 * Loads the three menu images and marks both claim slots free; with images off everything is
	 * skipped and the arrays stay null.
	 */
	private static void initTouchArrays() {
		if (!noImages) {
			menuImages = new Image[3];
			for (int i = 0; i < 3; i++)
				menuImages[i] = loadImage(menuImagePrefix + i + imageSuffix);
			touchXRecords = new int[2];
			touchYs = new int[2];
			touchXs = new int[2];
			touchXs[1] = touchXs[0] = -1;
		}
	}

	public final void startThread() {
		new Thread(this).start();
	}

	/**
	 * Connects to the current server and port under menuUrlPrefix; on the special platform a
	 * suffix chosen by soundOn is appended.
	 */
	public static void sendReport(int reason) {
		String url = menuUrlPrefix + GameMidlet.currentServer + ":" + GameMidlet.currentPort;
		if (isSpecialPlatform) {
			url += ((!soundOn) ? menuUrlSuffixOff : menuUrlSuffixOn);
		}
		NetConnection.getInstance().connect(url);
	}

	/**
	 * Prefixes the path with CanvasGraphics.scale and, in scene modes 1 and 2, a mode-specific
	 * folder. A failed load still returns a 1×1 fully transparent image rather than null, so null
	 * checks on the result do not catch missing art.
	 */
	public static Image loadImage(String path) {
		if (SceneState.mode != 0) {
			if (SceneState.mode == 2)
				path = CanvasGraphics.scale + imageFolderTwo + path;
			else
				path = CanvasGraphics.scale + imageFolderOne + path;
		} else
			path = CanvasGraphics.scale + path;

		Image img = null;
		try {
			img = Image.createImage(path);

		} catch (final Exception ex13) {
			img = Image.createRGBImage(new int[1], 1, 1, true); // art not shipped: a blank placeholder
		}
		return img;
	}

	/**
	 * Converts the pointer to world coordinates by adding the scroll, then tests inclusively, so a
	 * width of 10 covers 11 pixels; matches only while touching, or after a release until
	 * clearPressFlags.
	 */
	public static boolean isInTouchRect(int screenX, int screenY, int width,
			int height) {
		int localX = pointerX + Session.scrollX;
		int localY = Session.scrollY + pointerY;
		if (pointerActive || pointerDown) {
			if (localX >= screenX && localX <= screenX + width
					&& localY >= screenY && localY <= screenY + height)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Screen-space test with no scroll, using the same inclusive edges and the same
	 * touching-or-just-released rule as pointerInRect.
	 */
	public static boolean pointerInArea(int x, int y, int width, int height) {
		if (pointerActive || pointerDown) {
			if (pointerX >= x && pointerX <= x + width && pointerY >= y
					&& pointerY <= y + height)
				return true;
			return false;
		}

		return false;

	}

	/**
	 * Buttons go in the first and third positions; the middle one stays empty.
	 */
	public static void showDialog(String message, MenuItem fixed, MenuItem ok) {
		dialog.setup(message, fixed, null, ok);
		activeDialog = dialog;

	}

	/**
	 * Single OK button placed 35 pixels left of center and 50 above the bottom, firing
	 * commandEvent.
	 */
	public static void showTimedDialog(String message, int commandEvent,
			Object userData) {
		dialog.setup(message, null, new MenuItem(
				StringTable.okLabel, instance, commandEvent, null,
				screenWidth / 2 - 35, screenHeight - 50), null);
		activeDialog = dialog;

	}

	public static void showConfirm(String message, MenuItem menuItem) {
		dialog.setup(message, null, menuItem, null);
		activeDialog = dialog;

	}

	/**
	 * Confirm and an unlabeled middle item both fire action with actionData; cancel fires
	 * cancelAction with cancelData.
	 */
	public static void showPromptDialog(String title, int action, Object actionData,
			int cancelAction, Object cancelData) {
		promptTag.concat(String.valueOf(cancelAction));
		dialog.setup(title, new MenuItem(StringTable.confirmLabel
				, instance, action, actionData), new MenuItem("",
						instance, action, actionData), new MenuItem(
								StringTable.cancelLabel, instance, cancelAction, cancelData));
		activeDialog = dialog;

	}

	/**
	 * The first choice fires 8881, which opens url; the second closes.
	 */
	public final void showChoice(String choice1, String choice2, String url, String message) {
		dialog.setup(message,
				new MenuItem(choice1, this,
						8881, url),
				null,
				new MenuItem(choice2, this,
						8882, null));
		activeDialog = dialog;

	}

	public static void showBusy() {
		showInfo(StringTable.waitMessage);
	}

	/**
	 * Message with a close button firing 8882, marked selected.
	 */
	public static void showInfo(String message) {
		dialog.setup(message, null, new MenuItem(
				StringTable.closeLabel, instance, 8882, null), null);
		activeDialog = dialog;
		dialog.selected = true;

	}

	public static void showBusyWait() {
		dialog.timer = 500;
		dialog.setup(StringTable.waitMessage, null, null, null);
		activeDialog = dialog;
		dialog.selected = true;

	}

	public static void showMessage(String text) {
		dialog.setup(text, null, new MenuItem(StringTable.okLabel, instance, 8882, null), null);
		activeDialog = dialog;

	}

	public static boolean pointerInRect(int x, int y, int width, int height) {
		if (pointerActive || pointerDown) {
			if (pointerX >= x && pointerX <= x + width && pointerY >= y
					&& pointerY <= y + height)
				return true;
			return false;
		}

		return false;

	}

	/**
	 * With shakeTicks 3 the flash ends on the fourth call, when the count falls to -1.
	 */
	public static void tickShake() {
		if (flashScreen)
			if (--shakeTicks < 0)
				flashScreen = false;

	}

	/**
	 * Draws each running effect's current frame at its stored point, only when that point lies in
	 * view.
	 */
	public final void drawEffects(CanvasGraphics g) {
		if (noImages) {
		} else

			for (int i = 0; i < 2; i++) {
				if (effectSlots[i] == -1)
					continue;

				if (isInView(effectY[i], effectX[i]))
					g.drawImage(effectImages[i][effectSlots[i]],
							effectY[i], effectX[i],
							3);

			}

	}

	/**
	 * Clears held state only; pressed flags and pointerDown are kept.
	 */
	public static void clearKeyFlags() {
		for (int i = 0; i < 14; i++)
			keyHeldFlags[i] = false;

	}

	/**
	 * Reset of one-shot input: every pressed flag and the just-released pointer flag.
	 */
	public static void clearPressFlags() {
		for (int i = 0; i < 14; i++)
			keyPressedFlags[i] = false;

		pointerDown = false;
	}

	/**
	 * Like isInTouchRect but offset by a scroll controller, adding posY to x and posX to y.
	 */
	public static boolean isInArea(int x, int y, int width, int height, ScrollController offset) {
		int areaX = pointerX + offset.posY;
		int areaY = offset.posX + pointerY;
		if (pointerActive || pointerDown) {
			if (areaX >= x && areaX <= x + width && areaY >= y
					&& areaY <= y + height)
				return true;
			return false;
		}

		return false;

	}

	/**
	 * Records press time and keeps codes for digits, ASCII 65 to 122, 8, 10, 13 and 32 in
	 * lastKeyCode. An open dialog takes the key alone; otherwise the scene handles it first and
	 * then slot flags are set. Digits 1 to 6 and 8 count only in the game scene with the menu
	 * active and no text entry, and 2, 4, 5, 6 and 8 also need input not blocked.
	 */
	@Override
	protected final void onKeyPressed(int keyCode) {
		lastInputTime = System.currentTimeMillis();
		if ((keyCode >= 48 && keyCode <= 57) || (keyCode >= 65 && keyCode <= 122)
				|| keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32) {
			lastKeyCode = keyCode;
		}
		if (activeDialog != null) {
			activeDialog.handleKey(keyCode);
			lastKeyCode = 0;
			return;
		}

		currentScene.handleKey(keyCode);
		switch (keyCode) {
			case -38:
			case -1:
				if (currentScene instanceof Session)
					Actor2.getLocalPlayer();
				keyHeldFlags[2] = true;
				keyPressedFlags[2] = true;

				break;

			case -39:
			case -2:
				if (currentScene instanceof Session)
					Actor2.getLocalPlayer();
				keyHeldFlags[8] = true;
				keyPressedFlags[8] = true;

				break;

			case -3:
				if (currentScene instanceof Session)
					Actor2.getLocalPlayer();
				keyHeldFlags[4] = true;
				keyPressedFlags[4] = true;

				break;

			case -7:
			case -22:
				keyHeldFlags[13] = true;
				keyPressedFlags[13] = true;

				break;

			case -6:
			case -21:
				keyHeldFlags[12] = true;
				keyPressedFlags[12] = true;

				break;

			// Besides setting slot 5, walks the local player to its destination tile when the
			// session is not locked.
			case -5:
			case 10:
				if (currentScene instanceof Session)
					Actor2.getLocalPlayer();
				if (!Session.isLocked() && Actor2.getLocalPlayer().destination != null)
					Actor2.moveTo(Actor2.getLocalPlayer().destination.tileX,
							Actor2.getLocalPlayer().destination.tileY);
				keyHeldFlags[5] = true;
				keyPressedFlags[5] = true;

				break;

			case -4:
				if (currentScene instanceof Session)
					Actor2.getLocalPlayer();
				keyHeldFlags[6] = true;
				keyPressedFlags[6] = true;

				break;

			case 35: // '#'
				keyHeldFlags[11] = true;
				keyPressedFlags[11] = true;

				break;

			case 42: // '*'
				keyHeldFlags[10] = true;
				keyPressedFlags[10] = true;

				break;

			case 48: // '0'
				keyHeldFlags[0] = true;
				keyPressedFlags[0] = true;

				break;

			case 49: // '1'
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[1] = true;
					keyPressedFlags[1] = true;

				}
				break;

			case 50: // '2'
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active
						&& !Session.inputBlocked) {
					keyHeldFlags[2] = true;
					keyPressedFlags[2] = true;

				}
				break;

			case 51: // '3'
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active) {
					keyHeldFlags[3] = true;
					keyPressedFlags[3] = true;

				}
				break;

			case 52: // '4'
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active
						&& !Session.inputBlocked) {
					keyHeldFlags[4] = true;
					keyPressedFlags[4] = true;

				}
				break;

			case 53: // '5'
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active
						&& !Session.inputBlocked) {
					keyHeldFlags[5] = true;
					keyPressedFlags[5] = true;

				}
				break;

			case 54: // '6'
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active
						&& !Session.inputBlocked) {
					keyHeldFlags[6] = true;
					keyPressedFlags[6] = true;

				}
				break;

			case 55: // '7'
				keyHeldFlags[7] = true;
				keyPressedFlags[7] = true;

				break;

			case 56: // '8'
				if (currentScene == Session.gameScene && menuActive
						&& !TextEntry.getInstance().active
						&& !Session.inputBlocked) {
					keyHeldFlags[8] = true;
					keyPressedFlags[8] = true;

				}
				break;

			case 57: // '9'
				keyHeldFlags[9] = true;
				keyPressedFlags[9] = true;

				break;

		}
	}

}
