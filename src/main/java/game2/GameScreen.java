/*
 * Runs the game's canvas layer. It keeps the shared static UI and input state, turns key and
 * pointer events into fixed 14-slot flag arrays and a pointer position, and handles menu-item
 * action codes in onAction. Most of those codes become a ServerActions request or change which
 * dialog is shown. The constructor, reached through getInstance, loads images and tables, then
 * startThread starts run(). run() paces frames at about 40 ms and updates the overlay, the message
 * queue and the current screen before each repaint. paint draws the screen first and the overlays
 * over it. loadLevel must run before drawBackground, because it sets the layer images, their
 * positions and layoutReady.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the Callback that every MenuItem built here with this instance reports to, through
 * onAction, and as the Runnable of the game thread started by startThread.
 */
public class GameScreen extends AbstractLayer implements Callback, Runnable
{

    static
    {
        // Runs first during class initialization, so the path, key and label strings exist before
        // the constructor or loadImage read them. The string fields have no initializers of their
        // own, so the field initializers that run after this block do not overwrite them.
        initStrings();
        new SyncVector();
        new SyncVector();
        new SyncVector();
    }

	/**
	 * Index into Palette.colors and Palette.layers for the current background. loadLevel sets it,
	 * and drawBackground picks its branch from it. It stays -1 until the first loadLevel call.
	 */
	public static int levelId = -1;
    public static GameScreen instance;
    /**
     * The screen that run() updates and animates and that paint renders. Key presses go to it only
     * while no overlay is set.
     */
    public static BaseScreen currentScreen;
    /**
     * While true, run() skips currentScreen.update() and paint skips rendering the screen.
     * Overlays are still updated and drawn.
     */
    public static boolean pauseFlag = false;
    public static boolean pointerFlag = false;
    public static boolean lowMemory = false;
    public static boolean active = true;
    public static int centerX;
    public static int centerY;
    public static boolean tapFlag;
    public static int frameCount = 0;
    public static boolean startupFlag = false;
    public static PacketHandler audio;
    public static boolean animationsOn = true;
    public static boolean pointerActive;
    public static boolean pointerHeld;
    public static int pointerX;
    public static int pointerY;
    public static long lastSecondTime;
    public static boolean blinkFlag;
    public static boolean periodicFlag;
    public static boolean debugFlag;
    public static int lastKey;
    public static volatile int threadTick;
    /**
     * Seconds left on the on-screen countdown. run() lowers it by one for each second that passes
     * and starts the bot when it reaches zero. paint shows it through showInfo while it is above
     * zero.
     */
    public static int countdown;
    public static long currentTime;
    /**
     * Set elsewhere. While true, drawBackground replaces the scene with a black and white flash,
     * and updateFreeze counts freezeTimer down until the flag clears.
     */
    public static boolean freezeFlag;
    public static int freezeTimer;
    public static int shakeTimer;
    public static TextForm inputForm;
    public static TitleScreen menuScreen;
    public static RegistrationScreen stage;
    public static PanelDrawer theme;
    public static MenuScreen2 scoreboard;
    public static boolean largeScreen;
    public static boolean narrowScreen;
    public static boolean touchEnabled = false;
    public static Dashboard dashboard;
    /**
     * Latched key slots, set on press and cleared only by clearKeys. Slots 0 to 9 are the digit
     * keys, 10 is '*', 11 is '#', and 12 and 13 are the two soft keys. Up, left, fire, right and
     * down share slots 2, 4, 5, 6 and 8 with the digits.
     */
    public static boolean[] keyPressedState = new boolean[14];
    public static MessageBox dialog;
    /**
     * The modal layer on top. While it is set, it receives every key press, it is updated in place
     * of the message queue, and it is drawn in place of the queue. Setting it to null closes the
     * dialog.
     */
    public static KeyedScreen overlay;
    public static ScrollMenu messageQueue = new ScrollMenu();
    /**
     * A ring of the last four drag positions. onDrag advances touchIndex through 0 to 3 and
     * overwrites the oldest entry.
     */
    private static Bounds[] touchPoints = new Bounds[4];
    static boolean runningFlag;
    public static int screenWidth;
    public static int screenHeight;
    public static int coinWidth;
    public static int bannerWidth;
    /**
     * Per-slot flags set when a key is released. The slots are the same as in keyPressedState.
     */
    private static boolean keyReleasedFlags[] = new boolean[14];
    public static Image arrowImages[];
    public static Image shadowImage;
    public static Image highlightImage;
    private static Image iconImage;
    public static Image bannerImages[] = new Image[2];

    /**
     * Per-slot held state, set on press and cleared on release, so it is true only while a key is
     * down. clearPressed resets all of it at once.
     */
    public static boolean keyHitState[] = new boolean[14];
    /**
     * Time of the last key press or pointer press. isTapDelayPassed and the idle exit in run()
     * measure from it.
     */
    private static long lastInputTime = 0L;
    public static int touchDownX;
    public static int touchDownY;
    private static int touchX[];
    private static int touchSlotY[];
    /**
     * Per touch slot, -1 means free. claimTouchSlot fills a slot with 0 and records its position
     * in touchX and touchSlotY.
     */
    private static int touchSlotOwners[];
    private static int touchIndex = 0;
    private static boolean isEmulator;
    private ScaledGraphics painter;
    /**
     * The x position of each drifting cloud lane. loadLevel sets two lanes, or five for level 2,
     * and scrollBackground moves them.
     */
    private static int scrollX[];
    /**
     * The y position of each cloud lane. drawBackground passes these values as the y argument,
     * paired with the scrollX entry of the same index.
     */
    private static int labelX[];
    /**
     * The height of the sky band that drawBackground fills with backgroundColor above the scenery.
     * loadLevel also derives logoY and the lane heights from it.
     */
    private static int panelHeight;
    private static int logoX;
    private static int logoY;
    /**
     * slotY0, midSlotY, slotY1, slotY2, slotY5 and topSlotY are the top y of each background layer
     * as laid out by loadLevel. Which ones a level uses depends on the branch of drawBackground it
     * falls in.
     */
    private static int slotY0;
    private static int midSlotY;
    private static int slotY5;
    private static int slotY2;
    private static int slotY1;
    private static int topSlotY;
    private static int imageWidths[];
    private static int backgroundColor;
    private static Image overlayImage;
    private static Image titleImage;
    private static Image levelImages[];
    private static Image cloudImages[][];
    /**
     * The positions and current frame of the two cloud-puff effects. An effectIds entry of -1
     * means the slot is free, and 0 to 4 index the frames in cloudImages.
     */
    private int effectX[];
    private int effectY[];
    private int effectIds[];
    /**
     * The parallax shift for each of the four layers. drawBackground scrolls layer i by cameraX >>
     * levelLayout[i], so a larger value moves that layer more slowly.
     */
    private static int levelLayout[];
    /**
     * Set by resumeGame. run() sees it on its next pass and calls resetGame, which clears it
     * first.
     */
    private boolean repaintRequested;
    private static long lastPointerTime = 0L;
    private static long lastFlashTime = 0L;
    /**
     * Set only after loadLevel has finished a layout with lowMemory off. drawBackground draws only
     * a plain colour until then.
     */
    private static boolean layoutReady;
    private static Image statusImages[];

    public static void showInfo(String message)
    {
        // A countdown with no buttons and the arrow shown. paint calls this again on every frame
        // while the game countdown runs, so the text keeps in step with the number.
        dialog.countdown = 500;
        dialog.setMessageAndButtons(message, null, null, null);
        overlay = dialog;
        dialog.showArrow = true;
    }

    /**
     * Sets up the dialog in exactly the same way as showInfo.
     */
    public static void showWarning(String message)
    {
        dialog.countdown = 500;
        dialog.setMessageAndButtons(message, null, null, null);
        overlay = dialog;
        dialog.showArrow = true;
    }

    @Override
    public final void onAction(int i, Object obj)
    {
        // i is the action id stored in the MenuItem, and obj is that item's data object. Most
        // branches close the open dialog through clearPanels or by setting overlay to null, and
        // then send one ServerActions request built from obj or from the text fields.
        switch (i)
        {
        case 8880: 
            clearPanels();
            menuScreen.show();
            return;

        default:
            return;

        // The shared cancel and close action. Setting overlay to null removes the dialog and
        // returns key input to currentScreen.
        case 8882: 
            overlay = null;
            return;

        case 8883: 
            // obj is the two-element SyncVector that showConfirm builds: a Short tag at index 0
            // and the link String at index 1.
            short tag =
                ((Short)((SyncVector)obj).elementAt(0)).shortValue();
            GameUtils.openLink((String)((SyncVector)obj).elementAt(1),
                               tag);
            overlay = null;
            return;

        case 8881: 
            // obj is the url String that showDialogText stored in its OK item.
            GameUtils.openUrl((String)obj);
            overlay = null;
            return;

        case 8884: 
            clearPanels();
            scoreboard.show();
            return;

        case 8886: 
            // Asks for confirmation first. Choosing the first item leads to action 8880, which
            // returns to the title menu, and choosing the second leads to 8882, which only closes
            // the dialog.
            showMenu(StringTable.backToMenuText,
                     new MenuItem(StringTable.backToMenuLabel, instance, 8880, null),
                     new MenuItem(StringTable.cancelLabel, instance, 8882, null));
            return;

        case 8887: 
            clearPanels();
            int confirmId = ((Integer)obj).intValue();
            ServerActions.getInstance().sendConfirmId(confirmId);
            return;

        case 8890: 
            clearPanels();
            ServerActions.getInstance().sendChoice(
                ((Integer)obj).intValue());
            return;

        case 8891: 
        	ServerActions.getInstance().sendChoice(0);
            overlay = null;
            return;

        case 88811: 
            clearPanels();
            ServerActions.getInstance().sendOpen();
            return;

        case 88812: 
            Player selectedPlayer = (Player)obj;
            clearPanels();
            ServerActions.getInstance().sendPlayerId(selectedPlayer.id);
            return;

        case 88815: 
            World.getInstance();
            World.reload();
            return;

        case 88816: 
        	ServerActions.getInstance().sendPairUpdate(dashboard.firstField.getText(),
                dashboard.secondField.getText());
            clearPanels();
            return;

        case 88817: 
            // Without a target the request still goes out, with 0 in place of the target's id,
            // together with the row selected in the message queue.
            if (Player.getInstance().target != null)
            {
                ServerActions.getInstance().sendThreeBytes((byte)0,
                    Player.getInstance().target.info.id, messageQueue.selectedIndex, 0);
                return;
            }
            ServerActions.getInstance().sendThreeBytes((byte)0, 0,
                messageQueue.selectedIndex, 0);
            return;

        case 2024: 
            RemoteConfigLoader.instance.load();
            return;

        case 2042001: 
            RemoteConfigLoader.instance.reportStatus();
            return;

        case 2042002: 
            overlay = null;
            initScreens();
            StartScreen.getInstance().show();
            StartScreen.getInstance().handleStart();
            return;

        case 88837: 
            String attackText = inputForm.field.getText();
            clearPanels();
            try
            {
                // Surrounding spaces are trimmed before parsing. Text that is not a whole number
                // ends up in the catch, so the input is dropped without any message.
                int attackValue = Integer.parseInt(attackText.trim());
                ServerActions.getInstance()
                .sendNumberValue(attackValue);
                return;
            }
            catch(Exception exception) { return; }

        case 1700: 
            ServerActions.getInstance().sendShortTextByte((short)100,
                inputForm.field.getText(), World.mode);
            clearPanels();
            return;

        case 1608: 
        	ServerActions.getInstance().sendPair(
                dashboard.firstField.getText(), dashboard.secondField.getText(), (byte)0);
            clearPanels();
            return;

        case 16081: 
        	ServerActions.getInstance().sendPair(
                dashboard.firstField.getText(), dashboard.secondField.getText(), (byte)1);
            clearPanels();
            return;

        case 88823:
            showMessage(StringTable.notice88823Text);
            return;

        case 88824:
            showMessage(StringTable.notice88824Text);
            return;

        case 88825: 
            showMessage(StringTable.notice88825Text);
            return;

        case 88826: 
            showMessage(StringTable.notice88826Text);
            return;

        case 88827: 
            showMessage(StringTable.notice88827Text);
            return;

        case 88828: 
            showMessage(StringTable.notice88828Text);
            return;

        case 88813: 
            clearPanels();
            Job jobs[] = (Job[])obj;
            ServerActions.getInstance().sendSelection(jobs);
            return;

        case 88814: 
            Job jobs2[] = (Job[])obj;
            clearPanels();
            ServerActions.getInstance().sendUnitOrder(jobs2);
            return;

        case 88838: 
            String codeText1 = dashboard.firstField.getText().trim();
            String codeText2 = dashboard.secondField.getText().trim();
            clearPanels();
            // The length is checked before parsing, so both entries need six or more characters.
            // For example, "12345" stops here with codeTooShortText.
            if (codeText1.length() < 6 || codeText2.length() < 6)
            {
                showMessage(StringTable.codeTooShortText);
                return;
            }
            try
            {
                int code1 = Integer.parseInt(codeText1);
                int code2 = Integer.parseInt(codeText2);
                // Six characters can still give a small number. For example, "012345" parses to
                // 12345 and "-12345" to -12345, and both are below 99999, so codeTooSmallText is
                // shown.
                if (code1 < 99999 || code2 < 99999)
                {
                    showMessage(StringTable.codeTooSmallText);
                    return;
                }
                ServerActions.getInstance().sendCodePair(code1,
                    code2);
                return;
            }
            catch(Exception exception1)
            {
                // Text that is long enough but not a number, such as "12a456", reaches this
                // branch.
                showMessage(StringTable.invalidCodeText);
            }
            return;

        case 8888: 
            int stageid = ((Integer)obj).intValue();
            ServerActions.getInstance().sendLevelInt(stageid);
            clearPanels();
            return;

        case 8885: 
            GameMidlet.instance.notifyDestroyed();
            return;

        case 88810: 
            int roomid = ((Integer)obj).intValue();
            clearPanels();
            ServerActions.getInstance().sendRoomId(roomid);
            return;

        case 88818: 
            short actionCode =
                ((Short)obj).shortValue();
            ServerActions.getInstance().sendShortText(actionCode,
                inputForm.field.getText());
            clearPanels();
            return;

        case 88819: 
            short actionId = ((Short)obj).shortValue();
            ServerActions.getInstance().sendShortCode(actionId);
            World.getInstance().refresh();
            return;

        case 88822: 
            // Sends the current message-queue row as the only choice. Unlike 88817 it reads
            // target.info directly, so it relies on the player having a target.
            Alert2.show("", 1, Player.getInstance().target);
            ServerActions.getInstance().sendThreeBytes((byte)0,
                Player.getInstance().target.info.id, messageQueue.selectedIndex,
                0);
            return;

        case 88820: 
            String choices[] = (String[])obj;
            // This is the first step of a two-step choice. Nothing happens without a target, and a
            // choice list of length one or less is sent at once, with 0 as the second index.
            if (Player.getInstance().target == null)
            {
                return;
            }
            Integer selectedRow = new Integer(messageQueue.selectedIndex);
            if (choices.length <= 1)
            {
                Alert2.show("", 1, Player.getInstance().target);
                ServerActions.getInstance().sendThreeBytes((byte)0,
                    Player.getInstance().target.info.id, selectedRow.intValue(), 0);
                return;
            }
            SyncVector menuItems = new SyncVector();
            // Builds a submenu from choices[1] onward. Each entry is a MenuItem for action 88821
            // and carries the row picked in the first step. For example, {"Title","A","B"} picked
            // at row 3 gives items "A" and "B", each holding 3.
            for (int idx = 0; idx < choices.length - 1; idx++)
            {
                menuItems.addElement(new MenuItem(choices[idx + 1],
                                                   instance, 88821, selectedRow));

            }

            // Replaces the queue's items, so selectedIndex now refers to the submenu. The value
            // held by each item keeps the first-step row for 88821.
            messageQueue.setItems(menuItems);
            return;

        case 88821: 
            int firstIndex = ((Integer)obj).intValue();
            Alert2.show("", 1, Player.getInstance().target);
            // Sends the row from the first step, which is the MenuItem data, and the submenu row.
            // For example, row 3 followed by "B" at index 1 sends (0, target id, 3, 1).
            ServerActions.getInstance().sendThreeBytes((byte)0,
                Player.getInstance().target.info.id, firstIndex, messageQueue.selectedIndex);
            return;

        case 888391: 
            try
            {
                clearPanels();
                // obj is the numeric text that 88839 stored in the yes item of showOptions. It has
                // already been checked once, and a parse failure here is dropped without any
                // message.
                int code = Integer.parseInt((String)obj);
                ServerActions.getInstance().sendConfirmedCode(code);
                return;
            }
            catch(Exception exception2) { return; }

        case 888361: 
            String codeText = inputForm.field.getText();
            clearPanels();
            // Works with 88836, which limits the field to six characters, so only an entry of
            // exactly six characters gets past this check to the parse.
            if (codeText.length() < 6 || codeText.equals(""))
            {
                showMessage(StringTable.codeTooShortText);
                return;
            }
            try
            {
                int id = Integer.parseInt(codeText);
                ServerActions.getInstance().sendCode(id);
                return;
            }
            catch(Exception exception3)
            {
                showMessage(StringTable.invalidCodeText);
            }
            return;

        case 88836: 
            // Limits the field to six characters for this entry only. clearPanels puts the limit
            // back to 500 when the form closes.
            inputForm.field.setMaxLength(6);
            inputForm.show(StringTable.enterCodeText, new MenuItem(
                            StringTable.confirmLabel, instance, 888361, null), 1);
            return;

        case 88829: 
            String textValue = inputForm.field.getText();
            // Empty input is ignored and the form stays open. Otherwise the text and obj's number
            // are sent, and the wait alert replaces the form.
            if (textValue.equals(""))
            {
                return;
            }
            ServerActions.getInstance().sendTextInt(textValue,
                ((Integer)obj).intValue());
            showAlert(StringTable.waitText);
            return;

        case 8889: 
            String numberText = (String)obj;
            clearPanels();
            ServerActions.getInstance().sendText(
                numberText);
            return;

        case 88839: 
                String confirmText = inputForm.field.getText();
                clearPanels();
                try
                {
                      // Parses only to check the text. The text itself is handed on as the yes
                      // data for 888391, and 8882 is the cancel.
                      Integer.parseInt(confirmText);
                      showOptions(StringTable.confirmCodeText,
                                  888391, confirmText, 8882, null);

                }
                catch(Exception exception10)
                {
                     MessagePopup.enqueue(StringTable.notANumberText, 20, BitmapFont.headerFont);
                }
                return;
            case 88832: 
                String inputText= inputForm.field.getText();
                clearPanels();
                if (inputText.equals("")){
                   return;
                }else{
                   ServerActions.getInstance().sendInputText(inputText);
                   return;
                }

            case 88833: 
                String amountText= inputForm.field.getText();
                clearPanels();
                try
                {
                   int amount = Integer.parseInt(amountText);
                   // Accepts amounts from 0 up to the player's maxAmount, both included. A parse
                   // failure returns quietly, while a value out of range raises a popup.
                   if(Player.getInstance().maxAmount < amount || amount < 0 )  {
                     MessagePopup.enqueue(StringTable.invalidAmountText, 20, BitmapFont.headerFont);
                     return;
                   }else{
                      ServerActions.getInstance().sendAmount(amount);
                      return;
                   }
                }catch(Exception exception)
                {
                     return;
                }
		case 88834: 
                String inputNumberText=inputForm.field.getText();
                int inputNumber;
                 clearPanels();
                if (inputNumberText.equals("")){
                   return;
                }else{
                  try{
                      inputNumber = Integer.parseInt(inputNumberText);
                      // Only numbers of 1 or more are sent. Empty text, zero, negative numbers and
                      // non-numbers are all dropped without any message.
                      if( inputNumber <=  0 )  {
                             return;
                           }else {
                              ServerActions.getInstance().sendNumber(inputNumber);
                               return;
                           }
                  }catch(Exception exception1){
                      return;
                  }
                }
         case 88835:
                // obj holds the slot index as text. The quantity must be greater than zero and
                // strictly less than that slot's ownerId. For example, an ownerId of 5 allows 1 to
                // 4.
                int slotIndex = Integer.parseInt((String)obj);
                String quantityText = inputForm.field.getText();
                int quantity;
                quantity = Integer.parseInt(quantityText);
                overlay = null;
                if (quantity <= 0 ||  quantity >= Player.getInstance().slots[slotIndex].ownerId) {
                           showMessage(StringTable.outOfRangeText);
                         return;
                     }else{
                      ServerActions.getInstance().sendByteInt(slotIndex,quantity);
                     return;
                     }

            case 888181: 
                short action =
                    ((Short)obj).shortValue();
                ServerActions.getInstance().sendShortTextAlt(action,
                                            inputForm.field.getText());
                clearPanels();
                return;

            case 88830: 
                int roomid2 = ((Integer)obj).intValue();
                clearPanels();
                ServerActions.getInstance().sendSkipTurn(roomid2);
                return;

            case 88831: 
                int value = ((Integer)obj).intValue();
                clearPanels();
                ServerActions.getInstance().sendIntValue(value);
                return;

            case 88840: 
                Player equipPlayer = (Player)obj;
                clearPanels();
                ServerActions.getInstance().sendEquip(equipPlayer.id);
                return;

            case 88841: 
                Player countdownPlayer = (Player)obj;
                clearPanels();
                ServerActions.getInstance().sendCountdown(countdownPlayer.id);
                return;

            case 88842: 
                ServerActions.getInstance().sendBackOut();
                return;

            case 88843: 
                String nameText = inputForm.field.getText();
                clearPanels();
                if (nameText.equals(""))
                {
                    showMessage(StringTable.emptyInputText);
                    return;
                }
                ServerActions.getInstance().sendNameAndTag(nameText);
                return;
        }
    }

    @Override
    protected final void onKeyRelease(int keyCode)
    {
        // Clears the last text key on any release, so lastKey shows only a key that is still down.
        lastKey = 0;
        switch(keyCode)
        {
        // Each action accepts two key codes, so handsets that report different codes for the same
        // key land in the same slot.
        case -39: 
        case -2: 
            keyHitState[8] = false;
            return;

        // Direction releases clear only the held state. Unlike the soft keys, fire and the digits,
        // they set no released flag.
        case -38: 
        case -1: 
            keyHitState[2] = false;
            return;

        case -22: 
        case -7: 
            keyHitState[13] = false;
            keyReleasedFlags[13] = true;
            return;

        case -21: 
        case -6: 
            keyHitState[12] = false;
            keyReleasedFlags[12] = true;
            return;

        case -5: 
        case 10: 
            keyHitState[5] = false;
            keyReleasedFlags[5] = true;
            return;

        case -4: 
            keyHitState[6] = false;
            return;

        case -3: 
            keyHitState[4] = false;
            return;

        case 35: 
            keyHitState[11] = false;
            keyReleasedFlags[11] = true;
            return;

        case 42: 
            keyHitState[10] = false;
            keyReleasedFlags[10] = true;
            return;

        case 48: 
            keyHitState[0] = false;
            keyReleasedFlags[0] = true;
            return;

        case 49: 
            // Releases of digits 1 to 6 and 8 count only on the play screen, while active is true
            // and the keys are not locked. A release anywhere else leaves keyHitState set until
            // clearPressed runs.
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            {
                keyHitState[1] = false;
                keyReleasedFlags[1] = true;
            }
            return;

        case 50: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            {
                keyHitState[2] = false;
                keyReleasedFlags[2] = true;
            }
            return;

        case 51: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            {
                keyHitState[3] = false;
                keyReleasedFlags[3] = true;
            }
            return;

        case 52: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            {
                keyHitState[4] = false;
                keyReleasedFlags[4] = true;
            }
            return;

        case 53: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            {
                keyHitState[5] = false;
                keyReleasedFlags[5] = true;
            }
            return;

        case 54: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            {
                keyHitState[6] = false;
                keyReleasedFlags[6] = true;
            }
            return;

        case 55: 
            keyHitState[7] = false;
            keyReleasedFlags[7] = true;
            return;

        case 56: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            {
                keyHitState[8] = false;
                keyReleasedFlags[8] = true;
            }
            return;

        case 57: 
            keyHitState[9] = false;
            keyReleasedFlags[9] = true;
            return;
        }
    }

    public static void initScreens()
    {
           // Takes the scaled size from GameCanvas again before building the screens, so those
           // screens see the current size. GameCanvas.instance must already exist. Action 2042002
           // calls this to rebuild the screens.
           screenWidth = GameCanvas.instance.getScaledWidth();
                            screenHeight = GameCanvas.instance.getScaledHeight();
                            centerX = screenWidth / 2;
                            centerY = screenHeight / 2;

                     stage = new RegistrationScreen();
                     scoreboard = new MenuScreen2();
                     new OptionsMenu();
                     inputForm = new TextForm();
                     dashboard = new Dashboard();
    }

    @Override
    protected final void onPress(int x, int y)
    {
        // pointerActive marks an ongoing press. tapFlag stays true until onDrag moves at least 10
        // px from the press point.
        pointerActive = true;
        tapFlag = true;
        lastInputTime = System.currentTimeMillis();
        touchDownX = x;
        touchDownY = y;
        pointerX = x;
        pointerY = y;
    }

    @Override
    protected final void onDrag(int x, int y)
    {
        // The 10 px test applies to each axis on its own. A drag of 9 px right and 9 px down still
        // counts as a tap, while 10 px on either axis does not.
        if (MathUtil.abs(x - touchDownX) >= 10 || MathUtil.abs(y - touchDownY) >= 10)
        {
            tapFlag = false;
        }
        pointerX = x;
        pointerY = y;
        // Pre-increments and wraps, so entries are written to index 1, 2, 3, 0, 1, and so on, and
        // the first drag after start lands in index 1.
        if (++touchIndex > 3)
        {
            touchIndex = 0;
        }
        touchPoints[touchIndex] = new Bounds(x, y);
    }

    public final void advanceEffects()
    {
        // Under lowMemory the effect arrays are never created, so every effect method returns
        // before touching them.
        if (lowMemory)
        {
            return;
        }
        for (int iz = 0; iz < 2; iz++)
        {
            if (effectIds[iz] != -1)
            {
                // Moves on one frame per call. After frame 4 the id becomes -1, which frees the
                // slot for claimSlot. Puff 0 drifts left, puff 1 drifts right, and both rise one
                // pixel per call.
                effectIds[iz]++;
                if (effectIds[iz] >= 5)
                {
                    effectIds[iz] = -1;
                }
                if (iz == 0)
                {
                    effectX[iz]--;
                } else
                {
                    effectX[iz]++;
                }
                effectY[iz]--;
            }
        }

    }

    @Override
    protected final void paint(Graphics graphics)
    {
        // The ScaledGraphics wrapper is reused and given the Graphics of each new paint call.
        painter.graphics = graphics;
        try
        {
            if (currentScreen != null && !pauseFlag)
            {
                currentScreen.render(painter);
                painter.setClip(0, 0, screenWidth, screenHeight);
            }
            // Undoes any translation left by the screen and resets the clip, so the layers drawn
            // after this use plain screen coordinates.
            painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
            painter.setClip(0, 0, screenWidth, screenHeight);
            Overlay.render(painter);
            // The dialog and the message queue are never drawn in the same frame, and the dialog
            // wins. This matches the update order in run().
            if (overlay != null)
            {
                overlay.render(painter);
            } else if(messageQueue.active) {
                messageQueue.draw(painter);
            }
            World.drawOverlay(painter);
            if (countdown > 0)
            {
                // Refreshes the countdown dialog every frame, with countdownPrefix in front of the
                // number of seconds left.
                showInfo(countdownPrefix + countdown + "");
            }
        }
        catch(Exception exception)
        {  }
    }

    public final void startThread()
    {
        // Starts the game loop on a new thread, once per call. A second call would start a second
        // loop sharing the same static state.
        Thread thread = new Thread(this);
        thread.start();
    }

    public static Image loadImage(String name)
    {
        // The path is ScaledGraphics.scale, then a folder chosen by AutoPlayer.graphicsMode, then
        // the name. Mode 0 adds no folder, mode 2 adds variantFolder2, and any other mode adds
        // variantFolder1.
        String fileName = "";
        if(AutoPlayer.graphicsMode == 0) {
            fileName += ScaledGraphics.scale+name ;
        }
        else if(AutoPlayer.graphicsMode == 2) {
            fileName += ScaledGraphics.scale+ variantFolder2 +name ;
        }
        else {
            fileName += ScaledGraphics.scale + variantFolder1 +name ;
        }

        Image image = null;
        try
        {
            image = Image.createImage(fileName);
        }
        catch (Exception e)
        {
            image = Image.createRGBImage(new int[] {0}, 1, 1, true); // missing art: a blank placeholder
        }
        return image;
    }

    public static void updateFreeze()
    {
        if (freezeFlag)
        {
            // The flag clears only after the timer drops below zero. For example, a freezeTimer of
            // 2 gives 1, then 0, then -1, so the flag clears on the third call.
            freezeTimer--;
            if (freezeTimer < 0)
            {
                freezeFlag = false;
            }
        }
    }

    public static void drawTile(int x, int y, ScaledGraphics g, boolean flag)
    {
        // iconImage holds three 16x16 frames stacked vertically. For example, frameCount 7 gives
        // frame 1, which is the region starting at y 16. Anchor 3 is HCENTER|VCENTER, so (x, y) is
        // the centre of the tile.
        int state = frameCount % 3;
        g.drawRegion(iconImage, 0, state << 4, 16, 16, 0, x, y, 3);
    }

    public final void showConfirm(String okText, String cancelText, short tag, String link, String message)
    {
        SyncVector syncvector;
        (syncvector = new SyncVector()).addElement(tag);
        syncvector.addElement(link);
        dialog.setMessageAndButtons(message,
                                    new MenuItem(okText, this, 8883, syncvector),
                                    null, new MenuItem(cancelText, this, 8882, null));

        overlay = dialog;
    }

    public static void scrollBackground()
    {
        if (lowMemory)
        {
            return;
        }
        if (titleImage == null)
        {
            return;
        }
        // Because + binds tighter than <<, lane i moves one pixel every (i+2)*8 frames. Lane 0
        // moves every 16 frames, lane 1 every 24 and lane 2 every 32.
        for (int i = 0; i < scrollX.length; i++)
        {
            if (frameCount % (i + 2 << 3) == 0)
            {
                scrollX[i]++;
                // Once a cloud has passed the right edge of the view by half its width, it wraps
                // to minus half its width, so it re-enters from the left.
                if (scrollX[i] > World.viewWidth + (ScaledGraphics.getImageWidth(titleImage) >> 1))
                {
                    scrollX[i] = -(ScaledGraphics.getImageWidth(titleImage) >> 1);
                }
            }
        }

    }

    public static void showLoading()
    {
        // The same countdown dialog as showInfo, with the wait text.
        dialog.countdown = 500;
        dialog.setMessageAndButtons(StringTable.waitText, null, null, null);
        overlay = dialog;
        dialog.showArrow = true;
    }

    public static void clearPanels()
    {
        // Both panels are checked for null because this can run before initScreens has created
        // them. The limit of 500 undoes the six-character limit set by 88836.
        if (inputForm != null)
        {
            inputForm.field.setMaxLength(500);
        }
        if (dashboard != null)
        {
            dashboard.firstField.setMaxLength(500);
            dashboard.secondField.setMaxLength(500);
        }
        overlay = null;
    }

    private static String platformKey;
    private static String emulatorValue;
    private static String cloudPathPrefix;
    private static String imageSuffix;
    private static String logoPath;
    private static String bannerPathPrefix;

    private static String lowMemoryKey;

    private static String statusPrefix;

    private static String statusSuffixA;
    private static String statusSuffixB;

    private static String levelImagePrefix;
    private static String rockImageName;
    private static String bushImageName;

    private static String countdownPrefix;

    private static void initStrings() {
        // decodeString gives an empty string whenever a value cannot be recovered. Only
        // lowMemoryKey gets a fallback below, so the record-store read in the constructor always
        // has a key name.
        platformKey = decodeString(new byte[]{});
        emulatorValue = decodeString(new byte[]{});
        cloudPathPrefix = decodeString(new byte[]{});
        imageSuffix = decodeString(
                new byte[]{});
        logoPath = decodeString(new byte[]{});
        bannerPathPrefix = decodeString(new byte[]{});
        lowMemoryKey = decodeString(
                new byte[]{5,127,96,0,-101,-3,-98,63,-67,95,0,-12});
        if (lowMemoryKey.length() == 0) lowMemoryKey = "GameScreen.lowMemoryKey"; // hidden store name: a name of its own, apart from the others
        statusPrefix = decodeString(new byte[]{});
        statusSuffixA = decodeString(
                new byte[]{});
        statusSuffixB = decodeString(
                new byte[]{});
        levelImagePrefix = decodeString(new byte[]{});
        rockImageName = decodeString(new byte[]{});
        bushImageName = decodeString(new byte[]{});

        coverImageName = decodeString(new byte[]{});
        coverOverlayName = decodeString(new byte[]{});
        layerNameA = decodeString(new byte[]{});
        layerNameB = decodeString(new byte[]{});
        ornamentName = decodeString(new byte[]{});
        countdownPrefix = decodeString(new byte[]{});
        pendingLabel = decodeString(new byte[]{});
        variantFolder2 = decodeString(new byte[]{});
        variantFolder1 = decodeString(new byte[]{});
        buttonPathPrefix = decodeString(new byte[]{});
    }

    // The last two bytes hold a 16-bit checksum of the decoded text.
    private static String decodeString(byte[] data) {
        // The payload length excludes the two trailing checksum bytes.
        int len = data.length - 2;
        byte[] key = new byte[]{};
        // With no key bytes there is nothing to decode against, so the method returns before it
        // allocates anything.
        if (key.length == 0) return "";
        byte[] buf = new byte[len];
        // Each byte is XORed with (i*13)&0xFF and with the key byte at (i*7+3)&15, then the key
        // byte at i&15 is subtracted, all in 8 bits. For example, i = 2 uses XOR 26, key index 1
        // and subtrahend key index 2.
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) (
                    (((data[i] & 0xFF)
                            ^ ((i * 13) & 0xFF)
                            ^ (key[(i * 7 + 3) & 0x0F] & 0xFF))
                            - (key[i & 0x0F] & 0xFF)) & 0xFF
            );
        }
        // Reads the checksum big-endian, with the first trailing byte as the high 8 bits.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        int hash = 0;
        // A 16-bit polynomial hash with multiplier 31 over the decoded bytes. For example, bytes
        // 65 and 66 give 65 and then 65*31+66 = 2081.
        for (int i = 0; i < len; i++) {
            hash = (hash * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        // A checksum mismatch yields an empty string rather than garbled text. So does a failed
        // UTF-8 conversion.
        if (hash != expected) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String coverImageName;
    private static String coverOverlayName;
    private static String layerNameA;
    private static String layerNameB;
    private static String ornamentName;
    public static boolean hitsSprite(int x, int y, int width, int height, ScrollController boxinfo)
    {
        // Moves the screen pointer into the scrolled content's coordinates, adding displayY to x
        // and displayX to y, before the same inclusive box test as isPointerIn.
        int px = pointerX + boxinfo.displayY;
        int py = pointerY + boxinfo.displayX;
        if (!pointerActive && !pointerHeld)
        {
            return false;
        }
        // The box edges are inclusive, so a point at exactly x+width or y+height counts as a hit.
        if (px < x || px > x + width || py < y || py > y + height)
        {
            return false;
        } else
        {
            return true;
        }
    }

    private static String pendingLabel;
    private static String variantFolder2;
    private static String variantFolder1;
    private static String buttonPathPrefix;

    @Override
    protected final void onKeyPress(int keyCode)
    {
        lastInputTime = System.currentTimeMillis();
        // Records only keys that can enter text: digits 48 to 57, ASCII 65 to 122 (letters and the
        // punctuation between them), backspace 8, line feed 10, carriage return 13 and space 32.
        if (keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 122 || keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32)
        {
            lastKey = keyCode;
        }
        // A shown overlay takes the key alone. The screen does not see it, no slot flags are set,
        // and lastKey is cleared.
        if (overlay != null)
        {
            overlay.handleKey(keyCode);
            lastKey = 0;
            return;
        }
        // The current screen sees the raw key code before the slot flags are updated. It must not
        // be null once key events start.
        currentScreen.onKey(keyCode);
        switch (keyCode)
        {
        case -39: 
        case -2: 
            if (currentScreen instanceof World)
            {
                Player.getInstance();
            }
            keyHitState[8] = true;
            keyPressedState[8] = true;
            return;

        case -38: 
        case -1: 
            if (currentScreen instanceof World)
            {
                Player.getInstance();
            }
            keyHitState[2] = true;
            keyPressedState[2] = true;
            return;

        case -22: 
        case -7: 
            keyHitState[13] = true;
            keyPressedState[13] = true;
            return;

        case -21: 
        case -6: 
            keyHitState[12] = true;
            keyPressedState[12] = true;
            return;

        case -5: 
        case 10: 
            if (currentScreen instanceof World)
            {
                Player.getInstance();
            }
            // Fire also triggers an interaction at the nearby object's position, unless World
            // locks actions. The press flags are set in both cases.
            if (!World.isActionLocked() && Player.getInstance().nearbyObject != null)
            {
                Player.interactAt(Player.getInstance().nearbyObject.posX, Player.getInstance().nearbyObject.posY);
            }
            keyHitState[5] = true;
            keyPressedState[5] = true;
            return;

        case -4: 
            if (currentScreen instanceof World)
            {
                Player.getInstance();
            }
            keyHitState[6] = true;
            keyPressedState[6] = true;
            return;

        case -3: 
            if (currentScreen instanceof World)
            {
                Player.getInstance();
            }
            keyHitState[4] = true;
            keyPressedState[4] = true;
            return;

        case 35: 
            keyHitState[11] = true;
            keyPressedState[11] = true;
            return;

        case 42: 
            keyHitState[10] = true;
            keyPressedState[10] = true;
            return;

        case 48: 
            keyHitState[0] = true;
            keyPressedState[0] = true;
            return;

        case 49: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked) {
                keyHitState[1] = true;
                keyPressedState[1] = true;
            }

            return;

        case 50: 
            // Presses of 2, 4, 5, 6 and 8 also need World.inputLocked to be false, besides the
            // play-screen, active and key-lock checks that 1 and 3 share. Releases skip the
            // inputLocked check.
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            if(!World.inputLocked) {
                keyHitState[2] = true;
                keyPressedState[2] = true;
            }

            return;

        case 51: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked) {
                keyHitState[3] = true;
                keyPressedState[3] = true;
            }

            return;

        case 52: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            if(!World.inputLocked) {
                keyHitState[4] = true;
                keyPressedState[4] = true;
            }

            return;

        case 53: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            if(!World.inputLocked) {
                keyHitState[5] = true;
                keyPressedState[5] = true;
            }

            break;

        case 54: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            if(!World.inputLocked) {
                keyHitState[6] = true;
                keyPressedState[6] = true;
            }

            return;

        case 55: 
            keyHitState[7] = true;
            keyPressedState[7] = true;
            return;

        case 56: 
            if(currentScreen == World.playScreen)
            if(active)
            if(!Options.getInstance().keysLocked)
            if(!World.inputLocked) {
                keyHitState[8] = true;
                keyPressedState[8] = true;
            }

            return;

        case 57: 
            keyHitState[9] = true;
            keyPressedState[9] = true;
            return;
        }
    }

    public static boolean isPointerIn(int x, int y, int width, int height)
    {
        // A press counts while the pointer is down, and also after release until clearKeys clears
        // pointerHeld, so a finished tap can still be tested in the next update.
        if (!pointerActive && !pointerHeld)
        {
            return false;
        }
        if (pointerX < x || pointerX > x + width || pointerY < y || pointerY > y + height)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public static void loadLevel(int level)
    {
        // The overlap values for each level pull a higher layer down by that many pixels when the
        // layers are stacked for levels 2 to 13. overlap1 applies to layer 1, overlap2 to layer 2
        // and overlap3 to layer 3.
        int overlap1 = 0;
        int overlap2 = 0;
        int overlap3 = 0;
        levelId = level;
        // Levels not listed here, including 0 and 1, keep the previous levelLayout. The 0 to 1
        // branch of drawBackground uses fixed shifts and does not read it.
        switch (levelId)
        {
        case 2:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 3:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 7:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 8:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 11:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 12:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 14:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 4:
            overlap1 = 9;
            overlap2 = 6;
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 6:
            overlap1 = 12;
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 9:
            overlap1 = 16;
            overlap2 = 10;
            overlap3 = 6;
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 13:
            overlap1 = 60;
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 15:
            levelLayout = (new int[] {
                                1, 2, 3, 4
                            });
            break;

        case 16:
            levelLayout = (new int[] {
                           1, 2, 3, 4
                       });
            break;

        // Levels 5 and 10 scroll every layer at half the camera speed. The other listed levels
        // scroll layers 0 to 3 at 1/2, 1/4, 1/8 and 1/16.
        case 5:
            levelLayout = (new int[] {
                                1, 1, 1, 1
                            });
            break;

        case 10:
            levelLayout = (new int[] {
                                1, 1, 1, 1
                            });
            break;
        }
        // This index is outside the try, so level must be a valid index into Palette.colors. An
        // index of -1 or one past the end throws to the caller.
        backgroundColor = Palette.colors[levelId];
        try
        {
            if (!lowMemory)
            {
                levelImages = new Image[4];
                imageWidths = new int[4];
                for (int i1 = 0; i1 < 4; i1++)
                {
                    try
                    {
                        // A layer entry of -1 means the level has no image for that layer.
                        // Otherwise the name is the prefix, the layer index, the variant number
                        // and the suffix. For example, layer 2 with variant 3 gives
                        // prefix+"23"+suffix.
                        if (Palette.layers[levelId][i1] != -1)
                        {
                            levelImages[i1] = loadImage(levelImagePrefix+ i1+Palette.layers[levelId][i1] +imageSuffix);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Widths are recorded only for loaded layers. A missing layer keeps width 0,
                    // and drawBackground skips null layers before it divides by the width.
                    if (levelImages[i1] != null)
                    {
                        imageWidths[i1] = ScaledGraphics.getImageWidth(levelImages[i1]);
                    }
                }

                // Level 10 shows the rock image on both layers 1 and 2, and level 12 shows the
                // bush image as layer 3, whatever Palette lists.
                if (levelId == 10)
                {
                    levelImages[1] = loadImage(rockImageName);
                    levelImages[2] = loadImage(rockImageName);
                    imageWidths[1] = ScaledGraphics.getImageWidth(levelImages[1]);
                    imageWidths[2] = ScaledGraphics.getImageWidth(levelImages[2]);
                }

                if (levelId == 12)
                {
                    levelImages[3] = loadImage(bushImageName);
                    imageWidths[3] = ScaledGraphics.getImageWidth(levelImages[3]);
                }

                // Levels 14 to 16 are outside the stacking block below, so these lines alone place
                // their front two layers. Touch devices sit flush with the bottom, and the others
                // sit 45 px higher for level 14 and 40 px for level 16.
                if(levelId==14) {
                    if(touchEnabled) {
                        topSlotY = screenHeight - ScaledGraphics.getImageHeight(levelImages[0]);
                        slotY1 = topSlotY -ScaledGraphics.getImageHeight(levelImages[1]);
                    }
                    else {
                        topSlotY = (screenHeight - ScaledGraphics.getImageHeight(levelImages[0]))-45;
                        slotY1 = topSlotY -ScaledGraphics.getImageHeight(levelImages[1]);
                    }

                }
                if(levelId==15 && touchEnabled) {
                    topSlotY = (screenHeight - ScaledGraphics.getImageHeight(levelImages[0]));
                        slotY1 = (topSlotY -ScaledGraphics.getImageHeight(levelImages[1]))+100;
                }
                if(levelId==16){
                    if(touchEnabled) {
                        topSlotY = (screenHeight - ScaledGraphics.getImageHeight(levelImages[0]));
                            slotY1 = (topSlotY -ScaledGraphics.getImageHeight(levelImages[1]))+100;
                        }
                    else {
                        topSlotY = (screenHeight - ScaledGraphics.getImageHeight(levelImages[0])-40);
                        slotY1 = (topSlotY -ScaledGraphics.getImageHeight(levelImages[1]))+100;
                    }
                }
            }

            // Picks the cloud and logo images. Levels 0 and 1 use cover and overlay, level 2 uses
            // its own pair, levels 7, 11 and 12 use the cover unless mapId is 20, and levels 13
            // and 15 use the ornament. Every other level gets neither.
            if (levelId >= 0 && levelId <= 1)
            {
                titleImage = loadImage(coverImageName);
                overlayImage = loadImage(coverOverlayName);
            } else
            {
                titleImage = null;
                overlayImage = null;
            }

            if (levelId == 2)
            {
                titleImage = loadImage(layerNameA);
                overlayImage = loadImage(layerNameB);
            }

            if(levelId==7||levelId==11||levelId==12) {
                if(Config.mapId==20) {
                    titleImage = null;
                }
                else {
                    titleImage = loadImage(coverImageName);
                }
            }

            if(levelId==13||levelId==15)
                titleImage = loadImage(ornamentName);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        layoutReady = false;
        if (!lowMemory)
        {
            layoutReady = true;
            if (levelImages[0] != null && levelImages[1] != null && levelImages[2] != null)
            {
                // Default layout from the bottom up: layer 0 sits on the floor of the view, layer
                // 1 on top of it, layer 2 on top of that, and the sky fills the rest, plus 11 px.
                panelHeight = World.viewHeight - (ScaledGraphics.getImageHeight(levelImages[0]) + ScaledGraphics.getImageHeight(levelImages[1]) + ScaledGraphics.getImageHeight(levelImages[2])) + 11;
            }
            if (levelImages[0] != null)
            {
                slotY0 = World.viewHeight - ScaledGraphics.getImageHeight(levelImages[0]);
            }
            if (levelImages[1] != null)
            {
                midSlotY = slotY0 - ScaledGraphics.getImageHeight(levelImages[1]);
            }
            if (levelImages[2] != null)
            {
                slotY2 = midSlotY - ScaledGraphics.getImageHeight(levelImages[2]);
            }
            if (levelImages[3] != null)
            {
                slotY5 = midSlotY - ScaledGraphics.getImageHeight(levelImages[3]) - 10;
            }
            // Levels 2 to 13 stack the layers again, using the overlaps. For example, with a view
            // height of 300, layer heights 40, 60, 50 and 30, and level 4, topSlotY is 260, slotY1
            // is 209, slotY5 and panelHeight are 179, and slotY2 is 165.
            if (levelId >= 2 && levelId <= 13)
            {
                int layerY = World.viewHeight - ScaledGraphics.getImageHeight(levelImages[0]);
                topSlotY = layerY;
                if (levelImages[1] != null)
                {
                    layerY = layerY - ScaledGraphics.getImageHeight(levelImages[1]) + overlap1;
                }
                slotY1 = layerY;
                if (levelImages[3] != null)
                {
                    layerY = layerY - ScaledGraphics.getImageHeight(levelImages[3]) + overlap3;
                }
                slotY5 = layerY;
                panelHeight = layerY;
                if (levelImages[2] != null)
                {
                    slotY2 = slotY1 - ScaledGraphics.getImageHeight(levelImages[2]) + overlap2;
                }
                // Level 2 fills the whole screen height with sky colour, because its scenery is
                // drawn as cloud lanes only.
                if (levelId == 2)
                {
                    panelHeight = screenHeight;
                }
            }
        }
        int shift = 0;
        if (levelId >= 2 && levelId <= 12)
        {
            // Pushes the scenery down until its reference layer starts no higher than two thirds
            // of the view. Levels 2 to 12 use slotY1 and the others use midSlotY. For example, a
            // view height of 300 and a slotY1 of 150 give a shift of 50.
            shift = (2 * World.viewHeight) / 3 - slotY1;
        } else
        {
            shift = (2 * World.viewHeight) / 3 - midSlotY;
        }
        // Layers already low enough are never moved up. For example, a slotY1 of 209 against a
        // target of 200 gives -9, which is clamped to 0.
        if (shift < 0)
        {
            shift = 0;
        }
        // topSlotY follows the shift only on maps 48 and 51, and slotY1 only on levels 2 to 6. The
        // sky band and the other layers always follow it.
        if (Config.mapId == 48 || Config.mapId == 51)
        {
            topSlotY += shift;
        }
        if (levelId >= 2 && levelId <= 6)
        {
            slotY1 += shift;
        }
        panelHeight += shift;
        slotY0 += shift;
        midSlotY += shift;
        slotY2 += shift;
        slotY5 += shift;
        // The logo sits at three quarters of the view width and a third of the way down the sky.
        // Two cloud lanes sit at a third and two thirds of the width, 8 px above and below the
        // middle of the sky band.
        logoX = (3 * World.viewWidth) / 4;
        logoY = panelHeight / 3;
        scrollX = new int[2];
        labelX = new int[2];
        scrollX[0] = World.viewWidth / 3;
        labelX[0] = panelHeight / 2 - 8;
        scrollX[1] = (2 * World.viewWidth) / 3;
        labelX[1] = panelHeight / 2 + 8;
        // Level 2 uses five lanes with their own spacing. scrollBackground reads scrollX.length,
        // so it moves all five.
        if (levelId == 2)
        {
            logoY = panelHeight / 5;
            scrollX = new int[5];
            labelX = new int[5];
            scrollX[0] = World.viewWidth / 3;
            labelX[0] = panelHeight / 3 - 35;
            scrollX[1] = (3 * World.viewWidth) / 4;
            labelX[1] = panelHeight / 3 + 12;
            scrollX[2] = World.viewWidth / 3 - 15;
            labelX[2] = panelHeight / 3 + 12;
            scrollX[3] = World.viewWidth / 15;
            labelX[3] = panelHeight / 2 + 12;
            scrollX[4] = (2 * World.viewWidth) / 3 + 25;
            labelX[4] = panelHeight / 3 + 12;
        }
        // Under lowMemory, the level-specific changes below are skipped along with the images.
        if (lowMemory)
        {
            return;
        }
       if (levelId == 8)
       {
           // Level 8 puts its front two layers 50 px above the world floor, replacing the stacked
           // values.
           slotY1 = topSlotY = World.floorY - 50;
        }
        if (levelId == 10 && levelImages[3] != null)
        {
            slotY5 = slotY2 - ScaledGraphics.getImageHeight(levelImages[3]);
        }
        // Levels 11 and 12 draw layer 3 against the bottom of the view, so its stored y is set to
        // 0 and left unused.
        if (levelId == 11 || levelId == 12)
        {
            slotY5 = 0;
        }
    }

    public static boolean isTapDelayPassed()
    {
        // True once 800 ms have passed since the last key or pointer press. onRelease does not
        // update the time, so it measures from the press.
        long l = System.currentTimeMillis();
        if (l - lastInputTime >= 800L)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void resetGame()
    {
        // Cleared first so that run() calls this only once for each resumeGame.
        repaintRequested = false;
        scoreboard.show();
        try
        {
            // Clears the player and the world before loadLevel rebuilds the background for the
            // configured start level. The world's lists are emptied afterwards, so nothing left
            // from before the reset remains in them.
            Player.reset();
            World.clear();
            World.resetState();
            clearPanels();
            Overlay.reset();
            World.setActive(true);
            World.cameraX = 100;
            loadLevel(Config.startLevel);
            World.effects.removeAllElements();
            World.particles.removeAllElements();
            World.floatingTexts.removeAllElements();
            World.pendingItems.removeAllElements();
            Player.selection = null;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static GameScreen getInstance()
    {
        // Creates the instance lazily. The constructor also sets instance itself, before it loads
        // images, so code that runs during construction already sees it.
        if (instance == null)
        {
            instance = new GameScreen();
        }
        return instance;
    }

    public GameScreen()
    {
        painter = new ScaledGraphics();
        // GameCanvas.instance must exist before this constructor runs. This screen becomes its
        // scene, and the screen size is read only after full-screen mode is set.
        GameCanvas.instance.setFullScreenMode(true);
        GameCanvas.instance.setScene(this);

                     screenWidth = GameCanvas.instance.getScaledWidth();
                     screenHeight = GameCanvas.instance.getScaledHeight();
                     centerX = screenWidth / 2;
                     centerY = screenHeight / 2;

            // isEmulator is true when the system property named by platformKey starts with
            // emulatorValue. String.valueOf turns a missing property into "null" instead of
            // throwing.
            isEmulator = platformKey.length() > 0 && String.valueOf(System.getProperty(platformKey)).indexOf(emulatorValue) == 0;
                     if(GameCanvas.instance.hasPointerEvents()) {
                                touchEnabled = true;
                                // The two checks are separate, so a touch screen 240 to 319 px
                                // wide is both large and narrow.
                                if(screenWidth>=240) {
                                        largeScreen = true;
                                }
                                if(screenWidth<320) {
                                        narrowScreen = true;
                                }
                     }
                    dialog = new MessageBox();
                    // Very short screens of 160 px or less get a smaller panel title and smaller
                    // buttons.
                    if(screenHeight<=160) {
                            PanelDrawer.titleHeight = 15;
                            GameScreen2.buttonHeight = 17;
                    }
                    audio = new PacketHandler();
                    instance = this;

                  System.gc();

            theme = new PanelDrawer();


        if (!lowMemory)
        {
            // The puff frames are static and loaded only once, even if the screen is built again.
            // Two effects each have five frames, named prefix, effect index, frame index, suffix.
            if (cloudImages == null)
            {
                cloudImages = new Image[2][5];
                for (int i = 0; i < 2; i++)
                {
                    for (int j = 0; j < 5; j++)
                    {
                        cloudImages[i][j] = loadImage(cloudPathPrefix + i + j + imageSuffix);
                    }

                }

            }

            effectX = new int[2];
            effectY = new int[2];
            effectIds = new int[2];
            // Both effect slots start free.
            effectIds[0] = effectIds[1] = -1;
        }
        initImages();

             // The string tables and the config load only after the dialog, the images and
             // instance exist.
             StringTable.initTables(0);
             Config.load();

        iconImage = loadImage(logoPath);
        // Touch devices load the two banner images. bannerWidth takes the first banner's width and
        // coinWidth its height.
        if (touchEnabled) {
            for (int i = 0; i < 2; i++) {
                bannerImages[i] = loadImage(bannerPathPrefix + i + imageSuffix);
            }

            bannerWidth = ScaledGraphics.getImageWidth(bannerImages[0]);
            coinWidth = ScaledGraphics.getImageHeight(bannerImages[0]);
            ScaledGraphics.getImageWidth(bannerImages[1]);
            ScaledGraphics.getImageHeight(bannerImages[1]);
        } else if (RecordStorage.readByte(lowMemoryKey) == 1) {
            lowMemory = true;
        }
        Draw.loadSheets();
        if(GameCanvas.instance.hasPointerEvents()){
            new SyncVector();
        }
        GameScreen2.updateButtonHeight();
        menuScreen = new TitleScreen();
    }

    public static void showMessage(String message)
    {
        // Shows a single OK button in the middle slot, which closes the dialog through 8882.
        dialog.setMessageAndButtons(message, null,
                                    new MenuItem(StringTable.okLabel,
                                                 instance, 8882, null), null);
        overlay = dialog;
    }

    public static void showMenu(String message, MenuItem leftItem, MenuItem rightItem)
    {
        dialog.setMessageAndButtons(message, leftItem, null, rightItem);
        overlay = dialog;
    }

    public static void showDialog(String message, int actionId, Object data)
    {
        // The OK button carries the given action id and sits at a fixed spot: 35 px left of the
        // centre and 50 px above the bottom.
        dialog.setMessageAndButtons(message, null, new MenuItem(StringTable.okLabel,
                                    instance, actionId, null, screenWidth / 2 - 35, screenHeight - 50), null);
        overlay = dialog;
    }

    public static boolean isTouchArea(int x, int y, int width, int height)
    {
        // The same inclusive test as isPointerIn, but in world coordinates. The camera offset is
        // added to the pointer.
        int px = pointerX + World.cameraX;
        int py = World.cameraY + pointerY;
        if (!pointerActive && !pointerHeld)
        {
            return false;
        }
        if (px < x || px > x + width || py < y || py > y + height)
        {
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    protected final void onRelease(int x, int y)
    {
        // Ends the press but sets pointerHeld, so hit tests still see the release point until
        // clearKeys runs.
        pointerActive = false;
        pointerHeld = true;
        GameScreen2.selectedButton = -1;
        pointerX = x;
        pointerY = y;
    }

    public static boolean isOnScreen(int x, int y)
    {
        // Bounds are inclusive, and 30 px of slack below the bottom edge lets things just under
        // the view still count as visible.
        if (x < World.cameraX)
        {
            return false;
        }
        if (x > World.cameraX + World.viewWidth)
        {
            return false;
        }
        if (y < World.cameraY)
        {
            return false;
        }
        return y <= World.cameraY + World.viewHeight + 30;

    }

    public final void drawEffects(ScaledGraphics g)
    {
        if (lowMemory)
        {
            return;
        }
        for (int iz = 0; iz < 2; iz++)
        {
            if (effectIds[iz] != -1 && isOnScreen(effectX[iz], effectY[iz]))
            {
                // The frame index is 0 to 4 while a slot is busy, matching the five frames for
                // each effect. Anchor 3 centres the frame on the effect's position.
                g.drawImage(cloudImages[iz][effectIds[iz]], effectX[iz], effectY[iz],3);
            }
        }

    }

    /** isPointerInArea under the name the screens call it by. */
    public static boolean isTouchedIn(int x, int y, int width, int height)
    {
        return isPointerInArea(x, y, width, height);
    }

    public static boolean isPointerInArea(int x, int y, int width, int height)
    {
        // Same as isPointerIn: a held release still counts, and the edges are inclusive.
        if (!pointerActive && !pointerHeld)
        {
            return false;
        }
        if (pointerX < x || pointerX > x + width || pointerY < y || pointerY > y + height)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public static void drawBackground(ScaledGraphics g)
    {
        // Graphics modes 1 and 2 draw no scenery, only a black view.
        if (AutoPlayer.graphicsMode == 1 || AutoPlayer.graphicsMode == 2)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, World.viewWidth, World.viewHeight);
            return;
        }

        if (freezeFlag)
        {
            // Flashes white on frames 8 and 9 of every 10 and is black for the other eight.
            if (frameCount % 10 > 7)
            {
                g.setColor(0xffffff);
            } else
            {
                g.setColor(0);
            }
            g.fillRect(0, 0, World.viewWidth, World.viewHeight);
            return;
        }
        // Falls back to a plain fill before loadLevel completes, under lowMemory, and after
        // releaseImages.
        if (!layoutReady || lowMemory || levelImages == null)
        {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, World.viewWidth, World.viewHeight);
            return;
        }
        g.setColor(backgroundColor);
        g.fillRect(0, 0, World.viewWidth, panelHeight);


            if( levelId >= 0 && levelId <= 1 )
            {


            if (levelImages[0] != null)
            {
                // Tiling starts at minus the scrolled offset modulo the tile width. For example, a
                // cameraX of 100 with shift 1 gives 50 % 24 = 2, so 24 px tiles are drawn at -2,
                // 22, 46 and so on, up to the view width.
                for (int x = -((World.cameraX >> 1) % 24); x < World.viewWidth; x += 24)
                {

                    // Levels 0 and 1 use fixed tile widths and shifts. The far layers 0, 1 and 3
                    // are drawn first, then the logo and clouds, and layer 2 last, in front of
                    // them.
                    g.drawImage(levelImages[0], x, slotY0, 0);
                }
            }
            if (levelImages[1] != null)
            {
                for (int x = -((World.cameraX >> 2) % 24); x < World.viewWidth; x += 24)
                {

                    g.drawImage(levelImages[1], x, midSlotY,0);
                }
            }

            if (levelImages[3] != null)
            {
                for (int x = -((World.cameraX >> 4) % 64); x < World.viewWidth; x += 64)
                {

                    g.drawImage(levelImages[3], x, slotY5, 0);
                }
            }


            if (overlayImage != null)
            {

                g.drawImage(overlayImage, logoX, logoY,3);
            }
            if (titleImage != null)
            {
                for (int i = 0; i < 2; i++)
                {

                    g.drawImage(titleImage, scrollX[i], labelX[i],3);
                }
            }
            if (levelImages[2] != null)
            {
                for (int x = -((World.cameraX >> 3) % 192); x < World.viewWidth; x += 192)
                {

                    g.drawImage(levelImages[2], x, slotY2,0);
                }

            }

        }
        else if( levelId >= 2 && levelId <= 6 )
            {

            // Levels 2 to 6 draw the logo and clouds behind the terrain. Level 2 draws nothing
            // else.
            if (overlayImage != null)
            {
                g.drawImage(overlayImage, logoX, logoY,3);
            }
            if (titleImage != null)
            {
                for (int i = 0; i < scrollX.length; i++)
                {

                    g.drawImage(titleImage, scrollX[i], labelX[i],3);
                }
            }

            if (levelId != 2)
            {
                if (levelImages[3] != null)
                {
                    // The far layers are drawn first: layer 3, then 2 and 1, and layer 0 in front.
                    // Each uses the width and shift that loadLevel set for this level.
                    for (int x = -((World.cameraX >> levelLayout[3]) % imageWidths[3]); x < World.viewWidth; x += imageWidths[3])
                    {

                        g.drawImage(levelImages[3], x, slotY5,0);
                    }
                }
                if (levelImages[2] != null)
                {
                    for (int x = -((World.cameraX >> levelLayout[2]) % imageWidths[2]); x < World.viewWidth; x += imageWidths[2])
                    {

                        g.drawImage(levelImages[2], x, slotY2, 0);
                    }
                }
                if (levelImages[1] != null)
                {
                    for (int x = -((World.cameraX >> levelLayout[1]) % imageWidths[1]); x < World.viewWidth; x += imageWidths[1])
                    {

                        g.drawImage(levelImages[1], x, slotY1, 0);
                    }
                }
                if (levelImages[0] != null) {
                    for (int x = -((World.cameraX >> levelLayout[0]) % imageWidths[0]); x < World.viewWidth; x += imageWidths[0])
                    {

                        g.drawImage(levelImages[0], x, topSlotY, 0);
                    }
                }
            }

             }
            else if( levelId >= 7 && levelId <= 16)
            {
                        // Levels 7 to 16 fill the whole view with the level colour first, covering
                        // the sky band drawn above.
                        g.setColor(backgroundColor);
                        g.fillRect(0, 0, World.viewWidth, World.viewHeight);

                    if (levelId != 8 && levelImages[3] != null)
                        {
                        for(int x = -((World.cameraX>>levelLayout[3])%imageWidths[3]); x < World.viewWidth; x+=imageWidths[3])
                        {
                                // Levels 11 and 12 pin layer 3 to the bottom of the view instead
                                // of using slotY5.
                                if(levelId==11||levelId==12)
                                    g.drawImage(levelImages[3], x,World.viewHeight-ScaledGraphics.getImageHeight(levelImages[3]), 0);
                                else
                                    g.drawImage(levelImages[3], x, slotY5, 0);
                        }
                        }
                    if( levelId != 8 && levelId != 11  && levelId != 12  && levelImages[2] != null)
                        {
                            // Map 45 draws layer 2 once at x = viewWidth instead of tiling it.
                            // Level 14 draws it 12 px lower than slotY2.
                            if( Config.mapId == 45 ){
                                 g.drawImage(levelImages[2], World.viewWidth,slotY2, 0);
                             }
                             else {
                                for(int x = -((World.cameraX>>levelLayout[2])%imageWidths[2]); x < World.viewWidth; x+=imageWidths[2])
                                {
                                        if(levelId==14)
                                            g.drawImage(levelImages[2], x, slotY2+12, 0);
                                        else
                                                g.drawImage(levelImages[2], x, slotY2, 0);
                                }
                             }
                        }
                        if( levelId != 11 && levelId != 12 && levelImages[1] != null && Config.mapId!=52 )
                        {
                            for(int x = -((World.cameraX>>levelLayout[1])%imageWidths[1]); x < World.viewWidth; x+=imageWidths[1])
                            {
                                g.drawImage(levelImages[1], x, slotY1, 0);
                            }
                        }

                        // Maps 45 and 55 get a dark red-black fill from 20 px below topSlotY
                        // downward, drawn before the front layer.
                        if( Config.mapId==45 ||Config.mapId==55 ){
                              g.setColor(0x110000);
                              g.fillRect(0,topSlotY+20,World.viewWidth,World.viewHeight);
                        }


                        if (levelImages[0] != null)
                        {
                            for(int x = -((World.cameraX>>levelLayout[0])%imageWidths[0]); x < World.viewWidth; x+=imageWidths[0])
                            {
                                g.drawImage(levelImages[0], x, topSlotY, 0);
                            }
                        }
                    if (titleImage != null)
                        {
                        // Levels 13 and 15 draw the cloud lanes 130 px higher than their stored y.
                        // The return after the lanes ends drawing either way.
                        if( levelId == 13 || levelId == 15  ){
                            for (int i = 0; i < 2; i++)
                            {
                                g.drawImage(titleImage, scrollX[i], labelX[i]-130,3);
                            }
                            return;
                        }
                        else {
                            for (int i = 0; i < 2; i++)
                            {
                                g.drawImage(titleImage, scrollX[i], labelX[i],3);
                            }
                            return;
                            }
                        }
           }
    }

    public static void showOptions(String message, int yesAction, Object yesData, int cancelAction, Object cancelData)
    {
        pendingLabel.concat(String.valueOf(cancelAction));
        // Shows three buttons: yes with its data, a middle button with a blank label that also
        // runs the yes action, and cancel with its own action and data.
        dialog.setMessageAndButtons(message, new MenuItem(StringTable.yesLabel, instance, yesAction, yesData), new MenuItem("", instance, yesAction, yesData), new MenuItem(StringTable.cancelLabel, instance, cancelAction, cancelData));
        overlay = dialog;
    }

    public static void showPopup(String message, MenuItem item)
    {
        dialog.setMessageAndButtons(message, null, item, null);
        overlay = dialog;
    }

    public static void showLoadingAlert()
    {
        showAlert(StringTable.waitText);
    }

    public static void showAlert(String message)
    {
        // A wait dialog with a Close button for action 8882, so the user can dismiss it before any
        // reply comes.
        dialog.setMessageAndButtons(message, null, new MenuItem(StringTable.closeLabel, instance, 8882, null), null);
        overlay = dialog;
        dialog.showArrow = true;
    }

    public static void clearKeys()
    {
        // Clears the latched press slots and the held pointer, but not the held key state.
        // clearPressed resets that.
        for (int i = 0; i < 14; i++)
        {
            keyPressedState[i] = false;
        }

        pointerHeld = false;
    }

    public final void showDialogText(String okText, String cancelText, String url, String message)
    {
        // Action 8881 opens this url through GameUtils.openUrl and closes the dialog.
        dialog.setMessageAndButtons(message, new MenuItem(okText, this, 8881, url), null, new MenuItem(cancelText, this, 8882, null));
        overlay = dialog;
    }

    public static void clearPressed()
    {
        for (int i = 0; i < 14; i++)
        {
            keyHitState[i] = false;
        }

    }

    public final boolean claimSlot(int side, int x, int y)
    {
        if (lowMemory)
        {
            return false;
        }
        byte slot;
        // Side 1 takes slot 0, which drifts left in advanceEffects. Any other side takes slot 1,
        // which drifts right.
        if (side == 1)           
            slot = 0;
         else
            slot = 1;
        // A busy slot refuses the new effect instead of restarting it. The caller learns this from
        // the false result.
        if (effectIds[slot] != -1)
        {
            return false;
        } else
        {
            effectIds[slot] = 0;
            effectX[slot] = x;
            effectY[slot] = y;
            return true;
        }
    }

    public static void sendStatus(int i)
    {
        // The address is statusPrefix, host, a colon and port. On an emulator, one of two suffixes
        // is added, chosen by animationsOn.
        String s = statusPrefix + GameMidlet.currentHost + ":" + GameMidlet.currentPort;

        if (isEmulator)
        {
            if (!animationsOn)
            {
                s += statusSuffixA;
            } else
            {
                s += statusSuffixB;
            }
        }
        NetworkClient.getInstance().connectTo(s);
    }

    public final void resumeGame()
    {
        // Unpauses now, but the reset itself waits for the game thread's next pass, where run()
        // sees repaintRequested and calls resetGame.
        pauseFlag = false;
        repaintRequested = true;
    }

    public static boolean claimTouchSlot(int x, int y)
    {
        if (lowMemory)
        {
            return false;
        }
        byte slot;
        // Takes slot 0 if it is free, otherwise slot 1. It fails only when both slots are taken.
        if (touchSlotOwners[0] == -1)
        {
            slot = 0;
        } else
        {
            slot = 1;
        }
        if (touchSlotOwners[slot] != -1)
        {
            return false;
        } else
        {
            // Marks the slot as taken with owner 0 and stores its position.
            touchSlotOwners[slot] = 0;
            touchX[slot] = x;
            touchSlotY[slot] = y;
            return true;
        }
    }

    private static void initImages()
    {
        // Under lowMemory the touch-slot arrays stay null. claimTouchSlot checks lowMemory before
        // it reads them.
        if (lowMemory) {
            return;
        }
        statusImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            statusImages[i] = loadImage(buttonPathPrefix + i + imageSuffix);
        }
        touchX = new int[2];
        touchSlotY = new int[2];
        touchSlotOwners = new int[2];
        touchSlotOwners[0] = touchSlotOwners[1] = -1;
    }

    @Override
    public final void run()
    {
        try
        {
            // A short pause before the first frame, so the constructor's caller can finish before
            // the loop starts.
            Thread.sleep(10L);
        }
        catch (InterruptedException ie){
        }
        runningFlag = true;

        while (runningFlag)
        {
            try
            {
                if (countdown > 0)
                {
                    currentTime = System.currentTimeMillis();
                    // lastSecondTime starts at 0, so the first pass with a countdown drops it at
                    // once. After that it drops once for each 1000 ms.
                    if (currentTime - lastSecondTime >= 1000L)
                    {
                        countdown--;
                        if (countdown == 0)
                        {
                            // The bot starts only on the pass where the countdown reaches exactly
                            // zero.
                            GameController.startBot();
                        }
                        lastSecondTime = currentTime;
                    }
                }
                long l = System.currentTimeMillis();
                // Each flag is true for one pass only. It is set once its interval has passed,
                // then cleared on the next pass, which gives a one-frame pulse about every 780 ms
                // and every 7800 ms.
                if (l - lastPointerTime >= 780L && !blinkFlag)
                {
                    lastPointerTime = l;
                    blinkFlag = true;
                } else
                {
                    blinkFlag = false;
                }
                if (l - lastFlashTime >= 7800L && !periodicFlag)
                {
                    lastFlashTime = l;
                    periodicFlag = true;
                } else
                {
                    periodicFlag = false;
                }

                if(shakeTimer>0) shakeTimer--;
                // A shared counter that cycles through 0 to 59, one step per frame.
                if (++GameScreen2.selectedIndex >= 60)
                {
                    GameScreen2.selectedIndex = 0;
                }

                frameCount++;
                // frameCount wraps after 10000 frames. At each wrap, the app exits if it is on the
                // registration screen and no input has come for more than 20 seconds.
                if (frameCount > 10000)
                {
                    // Quits after a long idle time on the registration screen.
                    if (System.currentTimeMillis() - lastInputTime > 20000L)
                    {
                        if (currentScreen == stage)
                        {
                            GameMidlet.instance.notifyDestroyed();
                        }
                    }
                    frameCount = 0;
                }
                if (currentScreen != null)
                {
                    // The overlay, or else the message queue, is updated before the screen. update
                    // is skipped while paused, but animate runs on every frame.
                    if (overlay != null)
                    {
                        overlay.update();
                    } else
                    if (messageQueue.active)
                    {
                        messageQueue.updateScroll();
                        messageQueue.handleInput();
                    }
                    if (!pauseFlag)
                    {
                        currentScreen.update();
                    }
                    currentScreen.animate();
                }

                long time = System.currentTimeMillis();
                // A one-shot timed action. It is disabled before it runs, so a throw from onAction
                // cannot make it fire again, and a counter of 0 or less sends nothing.
                if (Config2.enabled && time > Config2.startTime) {
                    Config2.enabled = false;
                    try {
                        if (Config2.counter > 0) {
                            World.getInstance().onAction(Config2.counter, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Overlay.duration counts frames, and Overlay resets on the frame where it reaches
                // zero.
                if (Overlay.duration > 0 && --Overlay.duration == 0)
                {
                    Overlay.reset();
                }
                if(repaintRequested)
                    resetGame();
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
                // The time spent on this pass since l was read. Each pass is padded to 40 ms,
                // about 25 frames a second. For example, 15 ms of work gives a 25 ms sleep, and a
                // slow pass still yields for 1 ms.
                long fps = System.currentTimeMillis() - l;
                try
                {
                    if (fps < 40L)
                    {
                        Thread.sleep(1L * (40L - fps));
                    } else
                    {
                        Thread.sleep(1L);
                    }
                }
                catch (InterruptedException ie)
                {

                }
            }
            catch (Exception e)
            {
                // After an error the loop waits a second before trying again, so a fault that
                // repeats does not spin the thread.
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }



    public static void releaseImages()
    {
        // Drops the background images. drawBackground then draws only the level colour until
        // loadLevel runs again.
        levelImages = null;
        titleImage = null;
        overlayImage = null;
    }


    // ---- The play state the bot's command layer reads here: panels, trade, merge, NPCs and party.

    /** Experience needed for each level, and gold needed for each merge step (from the data tables). */
    public static long[] expTable = new long[0];
    /**
     * Both tables start empty, so their length must be checked before indexing until they are
     * filled.
     */
    public static int[] mergeCosts = new int[0];
    public static Job[] mergeSlots;
    /** NPCs of the map as the bot's command layer sees them (Npc), and the party (MapOwner, as World's). */
    public static SyncVector npcs = new SyncVector();
    /**
     * Holds the vector that World.partyMembers refers to when this class initializes. If World
     * later replaces that vector, this field keeps the old one.
     */
    public static SyncVector partyMembers = World.partyMembers;
    /** The game panel open over the play screen and its kind (4 storage, 6 shop, 9 party, 38 trade ...). */
    public static boolean panelOpen;
    public static int panelType;
    /** Trade: whether the other side opened it, the items offered, the gold offered and both sides' steps. */
    public static boolean tradeOpened;
    public static Job[] tradeItems;
    public int tradeGold;
    public int tradeState;
    public int remoteTradeState;

    /** The NPC of a type on this map. */
    public static Player findCharacter(int type) {
        // Returns whatever World.findPlayerOfType gives for that type, including null if it finds
        // no match.
        return World.findPlayerOfType(type);
    }

    /** Opens a game panel over the play screen. */
    public static void openPanel(int type, int first, int second) {
        // Marks the panel open before asking World to open the window, so panelOpen and panelType
        // are already set when World.openWindow runs.
        panelOpen = true;
        panelType = type;
        World.openWindow(type, first, second);
    }

    public final void showDialog(int type) {
        // Opens the panel with both extra arguments set to 0.
        openPanel(type, 0, 0);
    }

    /** The bag changed under an open panel: the panel shows it anew from the player's bag. */
    public final void refreshInventory() {
        Job[] bag = Player.getLocalPlayer().inventory;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null) {
                // Each non-null bag entry gets its bag index as slot, progress and itemId. For
                // example, the item at index 3 ends with all three set to 3, and empty slots are
                // skipped.
                bag[i].slot = bag[i].progress = bag[i].itemId = i;
            }
        }
    }

    /** Closes the open panel and the trade. */
    public final void refreshPanels() {
        panelOpen = false;
        panelType = 0;
        tradeOpened = false;
        // Resets both sides' trade steps, then clears the text-field limits and closes the dialog
        // through clearPanels.
        this.tradeState = this.remoteTradeState = 0;
        clearPanels();
    }

    /** Chooses the skill of the player's skill list to use. */
    public static void setActiveSkill(int index) {
        Player self = Player.getLocalPlayer();
        // An out-of-range index is ignored without sending anything. A valid one updates the skill
        // and index before the server is told.
        if (index >= 0 && index < self.skills.size()) {
            self.skill = (Skill) self.skills.elementAt(index);
            self.currentIndex = index;
            ServerActions.getInstance().sendCurrentPlayer();
        }
    }

    /** Before logging in again: the old game is left and the loading message shown. */
    public static void prepareReconnect() {
        // Clears the world and the player, closes the panel, then shows the wait countdown dialog
        // while the new login runs.
        World.clear();
        World.resetState();
        Player.reset();
        panelOpen = false;
        showLoading();
    }
}
