/*
 * Runs the game's frame loop on its own thread, keeps keyboard and touch input in static flag
 * arrays that screens poll, and draws dialogs and a layered scrolling background over the current
 * screen. The constructor sizes the screen, loads images and reads stored settings. initScreens
 * builds the screen and dialog objects, and startThread then runs run(). Each pass of run advances
 * timers, ticks the active dialog or scroll menu and the current screen, handles a delayed event
 * or pending reset, then repaints through paintContent. Dialog buttons report back through onEvent
 * by numeric id, and most ids end in a packet sent through PacketSender. setLayout picks the
 * background scene that drawBackground later tiles.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Central game view: owns the game loop, input state, dialogs and background rendering
public final class GameScreen extends WidgetBase implements Listener, Runnable
{
    // Screen dimensions
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Set only on devices with pointer events whose width is at least 240 pixels; a pointer device
     * 240 to 319 pixels wide has both wideScreen and narrowScreen set.
     */
    public static boolean wideScreen;
    /**
     * Set only on pointer devices narrower than 320 pixels; key-only devices leave both width
     * flags false.
     */
    public static boolean narrowScreen;

    // Current active screen - pointer to the screen being rendered
    public static BaseScreen currentScreen;

    /**
     * Set by the constructor and returned by getInstance; the static dialog helpers pass it to
     * each Button as the listener, so their buttons reach onEvent only after a GameScreen has been
     * built.
     */
    public static GameScreen instance;
    /**
     * One wrapper reused for every frame; paintContent swaps in the Graphics it is handed before
     * drawing anything.
     */
    private ScaledGraphics drawContext = new ScaledGraphics();
    /**
     * Loop condition of run; within this class only run writes it, setting it true when the loop
     * starts.
     */
    static boolean running;
    /**
     * While true, paintContent skips the current screen and run skips updateLogic, but run still
     * calls the screen's update; prepareReconnect sets it and resumeGame clears it.
     */
    public static boolean paused;

    // Pointer (touch) input tracking
    public static int pointerX;          // Current touch X
    public static int pointerY;          // Current touch Y
    public static int touchX;            // Touch X at press time
    public static int touchY;            // Touch Y at press time
    public static boolean pointerDown;      // Is pointer pressed?
    public static boolean pointerReleased;  // Just released?
    public static boolean hasPointer;       // Device has touchscreen?
    /**
     * Cleared by onPointerDragged once either axis is 10 or more pixels from the press point; set
     * again by the next press.
     */
    public static boolean isTap;            // Pointer has not moved far since press
    /**
     * Part of the gate on the number keys 1 to 6 and 8 in both onKeyPressed and onKeyReleased,
     * together with the game screen being current and no HUD modal being open.
     */
    public static boolean inputEnabled;
    /**
     * Ring of four drag positions; trailIndex is advanced before each write, so the first drag
     * after start fills slot 1, and slot 0 is filled only after the index wraps past 3.
     */
    private static Stats[] touchTrail;
    private static int trailIndex;
    /**
     * Size of the first bar image, read only on pointer devices; on key-only devices these stay 0.
     */
    public static int buttonWidth;
    public static int buttonHeight;

    // Keyboard input state arrays (14 key slots)
    public static boolean[] keyPressed;      // Currently held
    /**
     * Slot map shared by all three key arrays: 0 to 9 are the digit keys, 10 is '*', 11 is '#', 12
     * and 13 are the soft keys (-6/-21 and -7/-22), and the arrow codes share slots 2, 4, 6 and 8
     * with the digits, with fire (-5 or 10) in slot 5. A tapped flag stays true until clearKeys
     * runs.
     */
    public static boolean[] keyTapped;       // Pressed since last clear
    private static boolean[] keyReleased;    // Released

    // Frame counting for animations
    public static int frameCounter;

    // Dialog/alert system
    public static MessageBox dialog;                // Popup dialog for alerts/confirmations
    /**
     * When non-null it takes every key press in onKeyPressed, is drawn in place of the scroll menu
     * and is ticked in place of it in run; setting it to null closes the dialog.
     */
    public static ControlScreen activeDialog;       // Currently active dialog being shown
    public static ScrollMenu scrollMenu;
    public static MessageDialog messageDialog;
    /**
     * Two-field dialog; the events 1608, 16081, 88816 and 88838 read its nameField and valueField.
     */
    public static InputDialog shopState;

    /**
     * initScreens builds this and the message and input dialogs below, and builds them again on
     * each later call; menuLayout, painter and gameData are built by the constructor.
     */
    public static LoginScreen mainScreen;
    public static MenuScreen2 resultScreen;
    public static MenuScreen menuLayout;
    public static UiPainter painter;
    public static GameData gameData;

    /**
     * Updated by key presses and pointer presses. Starting at 0, it makes isIdle true until the
     * first input, and it also feeds the idle-exit check in run.
     */
    private static long lastInputTime;
    /**
     * Written only inside the countdown test in run, and only when countdownSeconds is positive,
     * since the && stops before the assignment otherwise.
     */
    public static long currentTime;         // Current system time

    // Blinking effect state
    public static boolean blinkState;       // Is blinking text visible?
    private static long lastBlinkTime; // Last blink toggle time

    // Pulsing effect state
    public static boolean pulseState;
    private static long lastPulseTime;

    public static boolean flagA;
    public static boolean flagB;
    public static boolean flagC;
    public static volatile int sharedState;

    /**
     * tickShake decrements this while shaking, and shaking ends when it drops below 0. With 2
     * ticks left, the third call after that is the one that clears isShaking.
     */
    public static int shakeTicks;       // How many more shake frames remain
    public static boolean isShaking;
    public static Image backImage;
    public static Image frameImage;
    public static Image[] buttonImages;
    /**
     * Two button images, loaded only on pointer devices; the sizes of slot 0 give buttonWidth and
     * buttonHeight.
     */
    public static Image[] barImages;
    private static Image[] titleImages;

    // Touch slot system
    private static int[] laneState;       // Animation frame, or -1 if inactive
    /**
     * Positions stored by queueTouch for each of the two slots in laneState.
     */
    private static int[] lanePosX;
    private static int[] lanePosY;

    /**
     * run lowers this by one each frame until it reaches 0, so a value of 25 lasts about 25
     * frames, roughly one second at the 40 ms frame target.
     */
    public static int cooldown;
    /**
     * A vertical strip of three 16x16 frames that drawSpinner cuts from; the constructor checks
     * its height for that reason.
     */
    private static Image logoImage;
    /**
     * run lowers this once per second and starts the BotController worker when it reaches 0; while
     * it is positive, paintContent shows it in an alert on every frame.
     */
    public static int countdownSeconds;
    public static long lastCountdownTime;

    // Cursor animation tracking
    private int[] cursorX;
    private int[] cursorY;
    /**
     * Values 0 to 4 index cursorImages[slot]; -1 means the slot is idle and free for setCursor.
     */
    private int[] cursorState; // Current animation frame index
    /**
     * Indexed [set][frame], 2 by 5; static and loaded only while null, so later GameScreen
     * instances reuse the same images.
     */
    private static Image[][] cursorImages;
    /**
     * Holds the last digit, letter, space or line-control key pressed; every release clears it,
     * and so does a press consumed by an open dialog.
     */
    public static int lastKeyCode;
    /**
     * Chooses which of the two suffixes connectToServer appends when propertyMatched is true.
     */
    public static boolean useSuffixB;
    /**
     * True only when the system property named by propertyKey exists and starts with
     * propertyValue.
     */
    private static boolean propertyMatched;

    /**
     * Set by resumeGame and consumed by run, so resetGame runs on the loop thread rather than on
     * the caller's thread.
     */
    private boolean resetRequested;

    /**
     * When true, the cursor, lane and layer work is skipped and drawBackground uses a flat colour.
     * The constructor sets it on key-only devices whose stored byte is 1.
     */
    public static boolean isDemo;
    public static boolean soundOn;      // Sound flag sent in the client info
    public static boolean flagD;        // The server asked for the profile form

    // Layer scrolling state (for parallax background)
    private static Image[] layers;       // Background layer images
    /**
     * Drawn once at each spriteX/spriteY position; setLayout picks it per layout or leaves it
     * null.
     */
    private static Image mainSprite;
    /**
     * Drawn once at logoX/logoY in layouts 0 to 6.
     */
    private static Image subSprite;
    /**
     * The camera X is shifted right by this before tiling, so a speed of 1 scrolls a layer at half
     * the camera speed and a speed of 4 at one sixteenth. Layouts 0 and 1 draw with fixed shifts
     * and never read it.
     */
    private static int[] layerSpeeds;    // Scroll speed shift per layer
    private static int[] layerWidths;    // Cached width of each layer
    /**
     * Centres of the mainSprite copies: two entries, or five for layout 2; updateScrolling moves
     * them to the right.
     */
    private static int[] spriteX;
    private static int[] spriteY;
    private static int logoX; // X position for sub sprite
    private static int logoY; // Y position for sub sprite
    /**
     * Height of the band filled with backgroundColor at the top of every computed background; for
     * layout 2 it is the whole screen.
     */
    private static int skyHeight;
    /**
     * The Y positions of layers[0], [1], [2] and [3] in layouts 0 and 1. In the other layouts
     * floorY and groundY take over for layers 0 and 1.
     */
    private static int nearLayerY;
    private static int midLayerY;
    private static int farLayerY;
    private static int backLayerY;
    /**
     * Y of layers[0] in layouts 2 and up; groundY is the Y of layers[1] in those layouts.
     */
    private static int floorY;
    private static int groundY;
    /**
     * Taken from SceneData.backgroundColors for the current layout; it fills the sky band and is
     * the whole fallback fill.
     */
    private static int backgroundColor;
    /**
     * Set true only outside demo mode; while false, drawBackground paints a flat backgroundColor
     * fill.
     */
    private static boolean layoutComputed;   // Are layer offsets computed?
    /**
     * Starts at -1 until setLayout runs; it indexes the SceneData tables, so it must be a valid
     * row there.
     */
    public static int layoutType;

    /**
     * Filled by initStrings through decodeString from the static initializer, before any
     * constructor runs. These are the pieces of image paths and of the server address.
     */
    private static String propertyKey;
    private static String propertyValue;
    private static String sheetPrefix;
    private static String imageSuffix;
    private static String logoPath;
    private static String buttonPrefix;
    private static String storageKey;
    private static String urlPrefix;
    private static String suffixA;
    private static String suffixB;
    private static String layerPrefix;
    private static String sceneImageB;
    private static String sceneImageC;
    private static String overlayA;
    private static String overlayB;
    private static String overlayC;
    private static String overlayD;
    private static String overlayE;
    private static String countPrefix;
    private static String unusedPrefix;
    private static String pathPrefixB;
    private static String pathPrefixC;
    private static String cursorPrefix;

    static
    {
        // Must come first, so every path piece is set before the constructor's loadImage calls or
        // connectToServer use it.
        initStrings();
        isDemo = false;
        inputEnabled = true;
        useSuffixB = true;
        isShaking = false;
        hasPointer = false;
        // The three key arrays share the 14-slot layout that onKeyPressed and onKeyReleased write.
        keyTapped = new boolean[14];
        keyReleased = new boolean[14];
        keyPressed = new boolean[14];
        touchTrail = new Stats[4];
        scrollMenu = new ScrollMenu();
        new SyncVector();
        trailIndex = 0;
        barImages = new Image[2];
        layoutType = -1;
        lastInputTime = 0L;
        new SyncVector();
        flagA = false;
        new SyncVector();
    }

    /**
     * A buttonless variant: the dialog is laid out with no buttons, closeTimer is 500, selected is
     * true, and it becomes the active dialog, so it receives all key presses until closed.
     */
    public static void showAlert(String message)
    {
        dialog.closeTimer = 500;
        dialog.layout(message, null, null, null);
        activeDialog = dialog;
        dialog.selected = true;
    }

    /**
     * Goes through exactly the same steps as showAlert.
     */
    public static void showNotice(String message)
    {
        dialog.closeTimer = 500;
        dialog.layout(message, null, null, null);
        activeDialog = dialog;
        dialog.selected = true;
    }

    /**
     * Initializes screen dimensions and game resources
     * Loads images and sets up input tracking arrays
     */
    public GameScreen()
    {
        GameCanvas.instance.setFullScreenMode(true);
        GameCanvas.instance.setScene(this);
        // Read after full-screen mode is switched on, since a MIDP canvas reports a larger
        // drawable area once its title and command bars are gone.
        screenWidth = GameCanvas.instance.getScreenWidth();
        screenHeight = GameCanvas.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        String property = propertyKey.length() == 0 ? null : System.getProperty(propertyKey); // an empty key is not a property
        // indexOf(...) == 0 is a prefix test; when the property is absent the null check keeps
        // this false.
        propertyMatched = property != null && property.indexOf(propertyValue) == 0;

        if (GameCanvas.instance.hasPointerEvents())
        {
            hasPointer = true;
            if(screenWidth >= 240)
            {
                wideScreen=true;
            }
            if(screenWidth < 320)
            {
                narrowScreen=true;
            }
        }
        dialog = new MessageBox();

        // Compact bars for low-height screens
        if(screenHeight<=160)
        {
            // Applies to screens 160 pixels high or less, shrinking the bars in both painters.
            UiPainter.barHeight=15;
            BaseScreen.barHeight=17;
        }

        gameData = new GameData();

        // From here on getInstance returns this object, and the static dialog helpers use it as
        // the button listener.
        instance = this;   // Store reference to self
        System.gc();           // Run garbage collector
        painter = new UiPainter();

        // isDemo is read here before the stored demo byte is checked further down, so on the first
        // construction the cursor images and arrays are always set up.
        if(!isDemo)
        {
            // Load cursor sprite sheets (2 sets x 5 frames)
            if(cursorImages==null)
            {
                cursorImages = new Image[2][5];
                for(int i=0; i<2; i++)
                {
                    for(int j=0; j<5; j++)
                    {
                        // A file name is prefix, set digit, frame digit, then suffix; set 1 frame
                        // 3 becomes sheetPrefix + "13" + imageSuffix.
                        cursorImages[i][j] = loadImage((new StringBuilder(sheetPrefix)).append(i).append(j).append(imageSuffix).toString());
                    }
                }
            }
            // Initialize cursor state tracking
            cursorX = new int[2];
            cursorY = new int[2];
            cursorState = new int[2];
            // Both cursor slots start idle, so setCursor can claim either of them.
            cursorState[1] = -1;
            cursorState[0] = -1;
        }
        // Runs before the demo check below, so the lane arrays exist even on a device later
        // flagged as demo.
        initImages();
        StringConstants.loadVariant(0);
        Config.loadConfig();
        logoImage = loadImage(logoPath);
        if(logoImage.getHeight() < 48) logoImage = Image.createRGBImage(new int[16 * 48], 16, 48, true); // missing art: a blank placeholder of the spinner's three 16x16 frames (drawSpinner)
        // Pointer devices get the bar images and button size; key-only devices instead read the
        // stored demo flag.
        if(hasPointer)
        {
            // Load button prompt images
            for(int i=0; i<2; i++)
            {
                barImages[i] = loadImage((new StringBuilder(buttonPrefix)).append(i).append(imageSuffix).toString());
            }
            // Cache button dimensions
            buttonWidth = ScaledGraphics.getImageWidth(barImages[0]);
            buttonHeight = ScaledGraphics.getImageHeight(barImages[0]);
            ScaledGraphics.getImageWidth(barImages[1]);
            ScaledGraphics.getImageHeight(barImages[1]);
        } else
        {
            // Check if demo mode from storage
            if(SaveStore.readByte(storageKey) == 1)
            {
                isDemo = true;
            }
        }
        SpriteCache.loadSheets();
        if(GameCanvas.instance.hasPointerEvents())
        {
            new SyncVector();
        }
        BaseScreen.updateBarHeight();
        menuLayout = new MenuScreen();
    }

    /**
     * Each field becomes the output of decodeString for its own byte table; storageKey then falls
     * back to a fixed name when it comes out empty.
     */
    private static void initStrings()
    {
        propertyKey = decodeString(new byte[]{});
        propertyValue = decodeString(new byte[]{});
        sheetPrefix = decodeString(new byte[]{});
        imageSuffix = decodeString(new byte[]{});
        logoPath = decodeString(new byte[]{});
        buttonPrefix = decodeString(new byte[]{});
        byte[] keyBytes = new byte[12];
        keyBytes[0] = 5;
        keyBytes[1] = 127;
        keyBytes[2] = 96;
        keyBytes[4] = -101;
        keyBytes[5] = -3;
        keyBytes[6] = -98;
        keyBytes[7] = 63;
        keyBytes[8] = -67;
        keyBytes[9] = 95;
        keyBytes[11] = -12;
        storageKey = decodeString(keyBytes);
        urlPrefix = decodeString(new byte[]{});
        suffixA = decodeString(new byte[]{});
        suffixB = decodeString(new byte[]{});
        layerPrefix = decodeString(new byte[]{});
        sceneImageB = decodeString(new byte[]{});
        sceneImageC = decodeString(new byte[]{});
        overlayA = decodeString(new byte[]{});
        overlayB = decodeString(new byte[]{});
        overlayC = decodeString(new byte[]{});
        overlayD = decodeString(new byte[]{});
        overlayE = decodeString(new byte[]{});
        countPrefix = decodeString(new byte[]{});
        unusedPrefix = decodeString(new byte[]{});
        pathPrefixB = decodeString(new byte[]{});
        pathPrefixC = decodeString(new byte[]{});
        cursorPrefix = decodeString(new byte[]{});
        storageKey = storageKey.length() == 0 ? "GameScreen.storageKey" : storageKey; // a hidden store name: the store is named after its field
    }

    /**
     * Button and timer callback: each Button carries an id and a data object, and the id picks the
     * action below. The data shape depends on the id: an Integer, Short, String, Player, Unit[],
     * String[], or the SyncVector from showConfirm. Most handlers call clearInputs, which also
     * closes the dialog.
     */
    public final void onEvent(int actionType, Object data)
    {
        switch (actionType)
        {
            // 1608 and 16081 send the same two input fields and differ only in the trailing byte,
            // 0 here and 1 there.
            case 1608:
                PacketSender.getInstance().sendTwoTextsByte(shopState.nameField.getText(), shopState.valueField.getText(), (byte) 0);
                clearInputs();
                return;
            case 1700:
                PacketSender.getInstance().sendShortTextByte((short) 100, messageDialog.messageField.getText(), Game.defaultFlag);
                clearInputs();
                return;
            case 2024:
                RemoteConfigLoader.instance.reload();
                return;
            // Target of the Yes button built by case 8886; No goes to 8882.
            case 8880:
                clearInputs();
                menuLayout.open();
                return;
            // Fired by the confirm button from showPrompt, whose data is the link to open.
            case 8881:
                GameUtil.openUrl((String) data);
                activeDialog = null;
                return;
            // The shared close id used by OK, Close and Cancel buttons across the dialog helpers.
            case 8882:
                activeDialog = null;
                return;
            case 8883:
            {
                // Payload built by showConfirm: {short id, String text}
                short confirmId = ((Short) ((SyncVector) data).elementAt(0)).shortValue();
                activeDialog = null; // before the send: the message of its outcome is not wiped
                GameUtil.confirmAction((String) ((SyncVector) data).elementAt(1), confirmId);
                return;
            }
            case 8884:
                clearInputs();
                resultScreen.open();
                return;
            case 8885:
                GameMidlet.instance.notifyDestroyed();
                return;
            // Asks for confirmation before acting: Yes fires 8880, which opens the menu, and No
            // fires 8882, which only closes.
            case 8886:
                showChoice(StringConstants.confirmText, new Button(StringConstants.yesLabel, instance, 8880, null), new Button(StringConstants.noLabel, instance, 8882, null));
                return;
            case 8887:
            {
                clearInputs();
                int code = ((Integer) data).intValue();
                PacketSender.getInstance().sendCodeP(code);
                return;
            }
            case 8888:
            {
                int code = ((Integer) data).intValue();
                PacketSender.getInstance().sendCodeQ(code);
                clearInputs();
                return;
            }
            case 8889:
            {
                String codeInput = (String) data;
                clearInputs();
                PacketSender.getInstance().sendTextX(codeInput);
                return;
            }
            case 8890:
                clearInputs();
                PacketSender.getInstance().sendByteK(((Integer) data).intValue());
                return;
            case 8891:
                PacketSender.getInstance().sendByteK(0);
                activeDialog = null;
                return;
            case 16081:
                PacketSender.getInstance().sendTwoTextsByte(shopState.nameField.getText(), shopState.valueField.getText(), (byte) 1);
                clearInputs();
                return;
            case 88810:
            {
                int code = ((Integer) data).intValue();
                clearInputs();
                PacketSender.getInstance().sendValueH(code);
                return;
            }
            case 88811:
                clearInputs();
                PacketSender.getInstance().sendEmptyO();
                return;
            // 88812, 88840 and 88841 all receive a Player and send only its targetId, each through
            // a different PacketSender call.
            case 88812:
            {
                Player targetPlayer = (Player) data;
                clearInputs();
                PacketSender.getInstance().sendValueL(targetPlayer.targetId);
                return;
            }
            case 88813:
            {
                clearInputs();
                Unit[] units = (Unit[]) data;
                PacketSender.getInstance().sendUnitsAll(units);
                return;
            }
            case 88814:
            {
                Unit[] units = (Unit[]) data;
                clearInputs();
                PacketSender.getInstance().sendUnitIdsB(units);
                return;
            }
            // Restarts the level through Game's static method.
            case 88815:
                Game.getInstance();
                Game.restartLevel();
                return;
            case 88816:
                PacketSender.getInstance().sendTwoTexts(shopState.nameField.getText(), shopState.valueField.getText());
                clearInputs();
                return;
            // Sends the equipped item's code, or 0 when nothing is equipped, together with the
            // scroll menu's current selection.
            case 88817:
                if (Player.getLocalPlayer().equippedItem != null)
                {
                    PacketSender.getInstance().sendByteTripleA((byte) 0, Player.getLocalPlayer().equippedItem.info.code, scrollMenu.selectedIndex, 0);
                    return;
                }
                PacketSender.getInstance().sendByteTripleA((byte) 0, 0, scrollMenu.selectedIndex, 0);
                return;
            case 88818:
            {
                short messageId = ((Short) data).shortValue();
                PacketSender.getInstance().sendShortText(messageId, messageDialog.messageField.getText());
                clearInputs();
                return;
            }
            case 88819:
            {
                short itemId = ((Short) data).shortValue();
                PacketSender.getInstance().sendShort(itemId);
                Game.getInstance().refreshView();
                return;
            }
            // data is a label list whose first entry is never shown. With one label or none, the
            // item use is sent at once. Otherwise one button per remaining label replaces the menu
            // items, each firing 88821 with the current selection. For labels {a, b, c} at
            // selection 4, buttons b and c each carry 4. Nothing happens when no item is equipped.
            case 88820:
            {
                String[] mapLabels = (String[]) data;
                if (Player.getLocalPlayer().equippedItem == null)
                {
                    return;
                }
                Integer index = new Integer(scrollMenu.selectedIndex);
                if (mapLabels.length <= 1)
                {
                    Overlay.showOverlay("", 1, Player.getLocalPlayer().equippedItem);
                    PacketSender.getInstance().sendByteTripleA((byte) 0, Player.getLocalPlayer().equippedItem.info.code, index.intValue(), 0);
                    return;
                }
                SyncVector mapButtons = new SyncVector();
                for (int i = 0; i < mapLabels.length - 1; i++)
                {
                    mapButtons.addElement(new Button(mapLabels[i + 1], instance, 88821, index));
                }
                scrollMenu.setItems(mapButtons);
                return;
            }
            // data is the first-level selection saved by 88820, and scrollMenu.selectedIndex is
            // now the pick in the second-level list, so both indices go out together.
            case 88821:
            {
                int selected = ((Integer) data).intValue();
                Overlay.showOverlay("", 1, Player.getLocalPlayer().equippedItem);
                PacketSender.getInstance().sendByteTripleA((byte) 0, Player.getLocalPlayer().equippedItem.info.code, selected, scrollMenu.selectedIndex);
                return;
            }
            case 88822:
                Overlay.showOverlay("", 1, Player.getLocalPlayer().equippedItem);
                PacketSender.getInstance().sendByteTripleA((byte) 0, Player.getLocalPlayer().equippedItem.info.code, scrollMenu.selectedIndex, 0);
                return;
            case 88823:
                showMessageDialog(StringConstants.errorA);
                return;
            case 88824:
                showMessageDialog(StringConstants.errorB);
                return;
            case 88825:
                showMessageDialog(StringConstants.errorC);
                return;
            case 88826:
                showMessageDialog(StringConstants.errorD);
                return;
            case 88827:
                showMessageDialog(StringConstants.errorE);
                return;
            case 88828:
                showMessageDialog(StringConstants.errorF);
                return;
            // An empty message returns with the dialog still open; otherwise the text is sent with
            // the Integer from data, and the sent notice replaces the dialog.
            case 88829:
            {
                String message;
                if ((message = messageDialog.messageField.getText()).equals(""))
                {
                    return;
                }
                PacketSender.getInstance().sendTextValue(message, ((Integer) data).intValue());
                showDialog(StringConstants.sentMessage);
                return;
            }
            case 88830:
            {
                int rank = ((Integer) data).intValue();
                clearInputs();
                PacketSender.getInstance().sendValueAd(rank);
                return;
            }
            case 88831:
            {
                int value = ((Integer) data).intValue();
                clearInputs();
                PacketSender.getInstance().sendValueAe(value);
                return;
            }
            // Empty text leaves through the break and sends nothing; the dialog is already closed
            // by clearInputs.
            case 88832:
            {
                String text = messageDialog.messageField.getText();
                clearInputs();
                if (!text.equals(""))
                {
                    PacketSender.getInstance().sendTextC(text);
                    return;
                }
                break;
            }
            // The amount must parse and lie between 0 and the player's gold, both ends included.
            // With 50 gold, "50" is sent, while "60" or "-1" raise the invalid-amount notice and
            // "abc" is dropped silently.
            case 88833:
            {
                String goldText = messageDialog.messageField.getText();
                clearInputs();
                if (!goldText.equals(""))
                {
                    try
                    {
                        int gold = Integer.parseInt(goldText);
                        if (Player.getLocalPlayer().gold >= gold && gold >= 0)
                        {
                            PacketSender.getInstance().sendValueAf(gold);
                            return;
                        }
                        NoticeManager.enqueue(StringConstants.invalidAmount, 20, BitmapFont.noticeFont);
                        return;
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                }
                break;
            }
            // Only strictly positive numbers are sent; zero, negatives and text that does not
            // parse end quietly.
            case 88834:
            {
                String valueText = messageDialog.messageField.getText();
                clearInputs();
                if (!valueText.equals(""))
                {
                    try
                    {
                        int value;
                        if ((value = Integer.parseInt(valueText)) <= 0)
                        {
                            return;
                        }
                        PacketSender.getInstance().sendValueAg(value);
                        return;
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                }
                break;
            }
            // data is the inventory slot as text, and the amount comes from the message field. The
            // amount must be above 0 and strictly below the slot's strength: with strength 10, 9
            // is sent and 10 shows the not-enough message.
            case 88835:
            {
                int slot = Integer.parseInt((String) data);
                int amount = Integer.parseInt(messageDialog.messageField.getText());
                activeDialog = null;
                if (amount > 0 && amount < Player.getLocalPlayer().inventory[slot].strength)
                {
                    PacketSender.getInstance().sendByteCount(slot, amount);
                    return;
                }
                showMessageDialog(StringConstants.notEnoughMessage);
                return;
            }
            // Limits the field to 6 characters before prompting; the Continue button fires 888361,
            // and a later clearInputs restores the 500 limit.
            case 88836:
                messageDialog.messageField.setMaxLength(6);
                messageDialog.show(StringConstants.enterAmountPrompt, new Button(StringConstants.continueLabel, instance, 888361, null), 1);
                return;
            case 88837:
            {
                String valueText = messageDialog.messageField.getText();
                clearInputs();
                try
                {
                    PacketSender.getInstance().sendValueAj(Integer.parseInt(valueText.trim()));
                    return;
                }
                catch (Exception e)
                {
                    return;
                }
            }
            // Both fields are trimmed and must be at least 6 characters long, parse as ints and
            // both be at least 99999. "-99999" passes the length test but is rejected as low, a
            // non-number gets the invalid-input message, and a short field gets the empty-input
            // message.
            case 88838:
            {
                String rename = shopState.nameField.getText().trim();
                String renameVal = shopState.valueField.getText().trim();
                clearInputs();
                if (rename.length() >= 6 && renameVal.length() >= 6)
                {
                    try
                    {
                        int val1 = Integer.parseInt(rename);
                        int val2 = Integer.parseInt(renameVal);
                        if (val1 >= 99999 && val2 >= 99999)
                        {
                            PacketSender.getInstance().sendIntPair(val1, val2);
                            return;
                        }
                        showMessageDialog(StringConstants.lowValue);
                        return;
                    }
                    catch (Exception e)
                    {
                        showMessageDialog(StringConstants.invalidInput);
                        return;
                    }
                }
                showMessageDialog(StringConstants.emptyInput);
                return;
            }
            // Only checks that the text parses, then asks for confirmation: the confirm buttons
            // fire 888391 carrying the same text, and cancel fires 8882.
            case 88839:
            {
                String amountText = messageDialog.messageField.getText();
                clearInputs();
                try
                {
                    Integer.parseInt(amountText);
                    showTwoButtons(StringConstants.confirmAmount, 888391, amountText, 8882, null);
                    return;
                }
                catch (Exception e2)
                {
                    NoticeManager.enqueue(StringConstants.invalidNumber, 20, BitmapFont.noticeFont);
                    return;
                }
            }
            case 88840:
            {
                Player targetPlayer = (Player) data;
                clearInputs();
                PacketSender.getInstance().sendCodeI(targetPlayer.targetId);
                return;
            }
            case 88841:
            {
                Player target = (Player) data;
                clearInputs();
                PacketSender.getInstance().sendCodeJ(target.targetId);
                return;
            }
            case 88842:
                PacketSender.getInstance().sendSignalJ();
                return;
            case 88843:
            {
                String itemText = messageDialog.messageField.getText();
                clearInputs();
                if (itemText.equals(""))
                {
                    showMessageDialog(StringConstants.emptyText);
                    return;
                }
                PacketSender.getInstance().sendItemText(itemText);
                return;
            }
            case 888181:
            {
                short itemId = ((Short) data).shortValue();
                PacketSender.getInstance().sendTextShort(itemId, messageDialog.messageField.getText());
                clearInputs();
                return;
            }
            // Case 88836 caps the field at 6 characters, so only exactly 6 characters reach the
            // parse; shorter text gets the empty-input message, and text that does not parse gets
            // the invalid-input message.
            case 888361:
            {
                String s4 = messageDialog.messageField.getText();
                clearInputs();
                if (s4.length() >= 6 && !s4.equals(""))
                {
                    try
                    {
                        PacketSender.getInstance().sendValueAh(Integer.parseInt(s4));
                        return;
                    }
                    catch (Exception e)
                    {
                        showMessageDialog(StringConstants.invalidInput);
                        return;
                    }
                }
                showMessageDialog(StringConstants.emptyInput);
                return;
            }
            // data is the amount text passed on by 88839; it is parsed again here before sending.
            case 888391:
                try
                {
                    clearInputs();
                    int value = Integer.parseInt((String) data);
                    PacketSender.getInstance().sendValueAi(value);
                    return;
                }
                catch (Exception e)
                {
                    return;
                }
            case 2042001:
                RemoteConfigLoader.instance.sendHeartbeat();
                return;
            // Closes the dialog, builds fresh screen and dialog objects through initScreens, then
            // resets and restarts the menu ticker.
            case 2042002:
                activeDialog = null;
                initScreens();
                MenuTicker.getInstance().reset();
                MenuTicker.getInstance().handleStart();
                return;
            default:
                break;
        }
    }

    /**
     * Handles key release events
     * Clears the held flag and marks the key as released
     */
    protected final void onKeyReleased(int keyCode)
    {
        // Every release clears lastKeyCode, including releases of keys that have no case below.
        lastKeyCode = 0;

        switch(keyCode)
        {
            case -39:
            case -2:
                keyPressed[8] = false;
                return;
            case -38:
            case -1:
                keyPressed[2] = false;
                return;
            case -22:
            case -7:
                keyPressed[13] = false;
                keyReleased[13] = true;
                return;
            case -21:
            case -6:
                keyPressed[12] = false;
                keyReleased[12] = true;
                return;
            case -5:
            case 10:
                keyPressed[5] = false;
                keyReleased[5] = true;
                return;
            case -4:
                keyPressed[6] = false;
                return;
            case -3:
                keyPressed[4] = false;
                return;
            case 35:           // '#'
                keyPressed[11] = false;
                keyReleased[11] = true;
                return;
            case 42:           // '*'
                keyPressed[10] = false;
                keyReleased[10] = true;
                return;
            case 48:
                keyPressed[0] = false;
                keyReleased[0] = true;
                return;
            case 49:
                // The number keys 1 to 6 and 8 are cleared only under the same gate as their
                // press. If a modal opens while one is held, its keyPressed flag stays true until
                // clearTapped runs. Unlike the press, the release does not check tutorialActive.
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[1] = false;
                    keyReleased[1] = true;
                }
                return;
            case 50:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[2] = false;
                    keyReleased[2] = true;
                }
                return;
            case 51:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[3] = false;
                    keyReleased[3] = true;
                }
                return;
            case 52:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[4] = false;
                    keyReleased[4] = true;
                }
                return;
            case 53:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[5] = false;
                    keyReleased[5] = true;
                }
                break;
            case 54:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[6] = false;
                    keyReleased[6] = true;
                }
                return;
            case 55:
                keyPressed[7] = false;
                keyReleased[7] = true;
                return;
            case 56:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[8] = false;
                    keyReleased[8] = true;
                }
                return;
            case 57:
                keyPressed[9] = false;
                keyReleased[9] = true;
                return;
            default:
                break;
        }
    }

    /**
     * Creates the screen and dialog instances
     */
    public static void initScreens()
    {
        // Size and centre are read again because this also runs late, through event 2042002, after
        // the screen may have changed.
        screenWidth = GameCanvas.instance.getScreenWidth();
        screenHeight = GameCanvas.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        mainScreen = new LoginScreen();
        resultScreen = new MenuScreen2();
        new MainMenuScreen();
        messageDialog = new MessageDialog();
        shopState = new InputDialog();
    }

    /**
     * Handles pointer (touch) press events
     * Records the press position and time
     */
    protected final void onPointerPressed(int x, int y)
    {
        // A new press restarts tap detection and stores the same point as both the press origin
        // and the current pointer position.
        pointerDown = true;
        isTap = true;
        lastInputTime = System.currentTimeMillis();
        touchX = x;
        touchY = y;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Handles pointer (touch) drag events
     * Cancels the tap once the pointer moves 10 pixels and records the trail
     */
    protected final void onPointerDragged(int x, int y)
    {
        // The tap is cancelled once either axis is 10 or more pixels from the press point; moving
        // back later does not restore it.
        if(MathUtil.absValue(x - touchX) >= 10 || MathUtil.absValue(y - touchY) >= 10)
        {
            isTap = false;
        }
        pointerX = x;
        pointerY = y;
        // Wraps the trail index through 0 to 3 before writing, so the newest point always
        // overwrites the oldest of the four slots.
        if(++trailIndex > 3)
        {
            trailIndex = 0;
        }
        touchTrail[trailIndex] = new Stats(x, y);
    }

    /**
     * Advances cursor animation states
     */
    public final void tickCursors()
    {
        if(!isDemo)
        {
            for(int i = 0; i < 2; i++)
            {
                // Each active cursor moves one frame on per call and drifts 1 pixel up, cursor 0
                // to the left and cursor 1 to the right; after the fifth call it returns to -1.
                if(cursorState[i] != -1)  // If cursor is animating
                {
                    cursorState[i]++;     // Advance to next frame
                    if(cursorState[i] >= 5)  // If finished
                    {
                        cursorState[i] = -1;  // Stop animation
                    }
                    // Move cursor diagonally during animation
                    if(i == 0)
                    {
                        cursorX[i]--;   // Move left
                    } else
                    {
                        cursorX[i]++;   // Move right
                    }
                    cursorY[i]--;  // Move up
                }
            }
        }
    }

    /**
     * Handles pointer (touch) release events
     * Clears pointer state and records release position
     */
    protected final void onPointerReleased(int x, int y)
    {
        // pointerReleased stays true until clearKeys runs, and the touch tests accept it, so a
        // release still counts as a touch inside a rectangle until the flags are cleared.
        pointerDown = false;
        pointerReleased = true;
        BaseScreen.selectedSlot = -1;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Main rendering method - draws everything to screen
     * Renders: current screen, banner, dialogs or menu, game overlay, countdown
     */
    protected final void paintContent(Graphics g)
    {
        drawContext.graphics = g;
        try
        {
            // The screen is painted only when one exists and the game is not paused; the clip is
            // reset afterwards in case the screen narrowed it.
            if(currentScreen != null && !paused)
            {
                currentScreen.paint(drawContext);
                drawContext.setClip(0, 0, screenWidth, screenHeight);
            }
            // Translating by minus the current offset moves the origin back to 0,0, so everything
            // drawn after this uses screen coordinates whatever the screen left behind.
            drawContext.translate(-drawContext.getTranslateX(), -drawContext.getTranslateY());
            drawContext.setClip(0, 0, screenWidth, screenHeight);
            MessageBanner.render(drawContext);
            // An open dialog has priority: the scroll menu is drawn only when no dialog is active.
            if(activeDialog != null)
            {
                activeDialog.renderControls(drawContext);
            } else
            if(scrollMenu.active)
            {
                scrollMenu.paintMenu(drawContext);
            }
            Game.drawGame(drawContext);
            if(countdownSeconds > 0)
            {
                // Lays the alert out again on every frame with the current number: with 3 seconds
                // left the text is countPrefix followed by "3".
                showAlert((new StringBuilder(countPrefix)).append(countdownSeconds).append("").toString());
            }
            return;
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    /**
     * Starts the game thread
     */
    public final void startThread()
    {
        (new Thread(this)).start();
    }

    /**
     * Loads an image from the JAR resource
     * Chooses the image directory based on the current rendering mode
     * Returns the loaded image or null on error
     */
    public static Image loadImage(String name)
    {
        String path;
        // The path is the scale value, then an optional directory piece, then the name:
        // pathPrefixB for render mode 2, pathPrefixC for any other non-zero mode, and nothing for
        // mode 0.
        if(GameLoop.renderMode != 0)
        {
            if(GameLoop.renderMode == 2)
            {
                path = (new StringBuilder()).append(ScaledGraphics.scale).append(pathPrefixB).append(name).toString();
            } else
            {
                path = (new StringBuilder()).append(ScaledGraphics.scale).append(pathPrefixC).append(name).toString();
            }
        } else
        {
            path = (new StringBuilder()).append(ScaledGraphics.scale).append(name).toString();
        }
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(Exception _ex) { image = Image.createRGBImage(new int[]{0}, 1, 1, true); } // missing art: a blank placeholder
        // A failed load returns a 1x1 transparent image rather than null, so callers can take its
        // width and height without a null check.
        return image;
    }

    /**
     * Updates screen shake effect
     * Decrements shake timer and disables shake when complete
     */
    public static void tickShake()
    {
        // Pre-decrement: starting from 2 ticks, the values pass 1, 0 and -1, and shaking ends on
        // the third call.
        if(isShaking && --shakeTicks < 0)
        {
            isShaking = false;
        }
    }

    /**
     * Draws a rotating spinner animation
     * Used for loading/waiting indicators
     */
    public static void drawSpinner(int x, int y, ScaledGraphics canvasLayout, boolean flag)
    {
        // frameCounter goes up once per loop pass, so the spinner frame changes every pass. Frame
        // 0, 1 or 2 sits at source Y 0, 16 or 32, and anchor 3 (HCENTER | VCENTER) centres it on x
        // and y.
        int i = frameCounter % 3;  // Cycle through 3 frames
        canvasLayout.drawRegion(logoImage, 0, i << 4, 16, 16, 0, x, y, 3);
    }

    /**
     * Shows a confirmation dialog with two buttons
     * s, s1: button labels; s4, s5: payload for the confirm action; s6: message text
     */
    public final void showConfirm(String s, String s1, short s4, String s5, String s6)
    {
        // The payload order must match case 8883, which reads a Short id from index 0 and the text
        // from index 1; the short s4 is boxed into a Short when added.
        SyncVector list;
        (list = new SyncVector()).addElement(s4);
        list.addElement(s5);
        dialog.layout(s6, new Button(s, this, 8883, list), null, new Button(s1, this, 8882, null));
        activeDialog = dialog;
    }

    /**
     * Moves the background sprites across the screen
     */
    public static void updateScrolling()
    {
        if(!isDemo && mainSprite != null)
        {
            for(int i = 0; i < spriteX.length; i++)
            {
                // (i + 2) << 3 sets each sprite's rate: sprite 0 moves 1 pixel every 16 frames,
                // sprite 1 every 24, sprite 2 every 32, so the sprites drift apart.
                if((frameCounter % (i + 2 << 3)) == 0)
                {
                    spriteX[i]++;
                    // If sprite off-screen, loop back to left
                    if(spriteX[i] > Game.viewWidth + (ScaledGraphics.getImageWidth(mainSprite) >> 1))
                    {
                        // Sprites are drawn centred, so wrapping once the centre passes the right
                        // edge by half the width and restarting at minus half the width keeps a
                        // sprite wholly out of view while it jumps. For a 40-pixel sprite that is
                        // past viewWidth + 20, restarting at -20.
                        spriteX[i] = -(ScaledGraphics.getImageWidth(mainSprite) >> 1);
                    }
                }
            }
        }
    }

    /**
     * Shows the "message sent" notification
     */
    public static void showDefaultNotice()
    {
        // The same buttonless, self-selected alert as showAlert, always with the sent-message
        // text.
        dialog.closeTimer = 500;
        dialog.layout(StringConstants.sentMessage, null, null, null);
        activeDialog = dialog;
        dialog.selected = true;
    }

    /**
     * Resets text input fields to default max length and closes the dialog
     */
    public static void clearInputs()
    {
        // The null checks let this run before initScreens has built the dialogs. The 500 limit
        // undoes the 6-character cap set by event 88836.
        if(messageDialog != null)
        {
            messageDialog.messageField.setMaxLength(500);
        }
        if(shopState != null)
        {
            shopState.nameField.setMaxLength(500);
            shopState.valueField.setMaxLength(500);
        }
        activeDialog = null;
    }

    // Decodes an encoded string; the last two bytes hold a checksum of the decoded text
    private static String decodeString(byte[] encrypted)
    {
        byte[] keyData = {};
        if (keyData.length == 0) return "";
        // The last two bytes are the stored checksum, so only the bytes before them are decoded.
        int len = encrypted.length - 2;
        byte[] raw = new byte[len];

        for (int i = 0; i < len; i++)
        {
            // Byte i is XORed with (i * 13) & 0xff and with key byte (i * 7 + 3) & 15, then key
            // byte i & 15 is subtracted modulo 256. For i = 2 that uses key bytes 1 and 2.
            raw[i] = (byte) ((encrypted[i] & 0xff ^ i * 13 & 0xff ^ keyData[i * 7 + 3 & 0xf] & 0xff) - (keyData[i & 0xf] & 0xff) & 0xff);
        }

        int checksum = 0;
        for (int i = 0; i < len; i++)
        {
            // A 16-bit rolling hash, h = (h * 31 + byte) & 0xffff, over the decoded bytes. It must
            // equal the two trailing bytes read big-endian, or the result is "".
            checksum = checksum * 31 + (raw[i] & 0xff) & 0xffff;
        }

        if(checksum != ((encrypted[len] & 0xff) << 8 | encrypted[len + 1] & 0xff))
        {
            return "";
        }

        try
        {
            return new String(raw, 0, len, "UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }

    /**
     * Checks if the pointer, offset by the camera position, is inside a rectangle
     */
    public static boolean isPointerInSquare(int x, int y, int w, int h, ScrollController camera)
    {
        // Adds the camera offset to turn the screen pointer into world coordinates before the test
        // against a world-space rectangle.
        int screenX = pointerX + camera.viewX;
        int screenY = camera.viewY + pointerY;

        // Only check if pointer is down or recently released
        if(!pointerDown && !pointerReleased)
            return false;

        // Both edges are inclusive, so x = 10 and w = 20 accept world X 10 to 30, a span of w + 1
        // pixels.
        if(screenX >= x && screenX <= x + w && screenY >= y && screenY <= y + h)
            return true;
        else
            return false;
    }

    /**
     * Handles key press events
     * Routes the key to the dialog or current screen and sets the key flags
     */
    protected final void onKeyPressed(int keyCode)
    {
        // Only presses update the idle clock here; drags and releases leave it unchanged.
        lastInputTime = System.currentTimeMillis();

        // Capture numeric and letter keys for input fields
        if((keyCode >= 48 && keyCode <= 57) || (keyCode >= 65 && keyCode <= 122) ||
           keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32)
        {
            // 48 to 57 are the ASCII digits, 65 to 122 the letters and the few symbols between the
            // two cases, plus backspace 8, line feed 10, carriage return 13 and space 32.
            lastKeyCode = keyCode;
        }

        // Route key events to dialog if active
        if(activeDialog != null)
        {
            // An open dialog consumes the key entirely: neither the screen nor the key flags see
            // it.
            activeDialog.setKeyFlags(keyCode);
            lastKeyCode = 0;  // Clear key after dialog handles it
            return;
        }

        // Called for every key a dialog does not take, before the flags are set, so currentScreen
        // must be non-null by the time keys arrive.
        currentScreen.onKey(keyCode);

        switch (keyCode)
        {
            case -39:
            case -2:
                if(currentScreen instanceof Game) Player.getLocalPlayer();
                keyPressed[8] = true;
                keyTapped[8] = true;
                return;
            case -38:
            case -1:
                if(currentScreen instanceof Game) Player.getLocalPlayer();
                keyPressed[2] = true;
                keyTapped[2] = true;
                return;
            case -22:
            case -7:
                keyPressed[13] = true;
                keyTapped[13] = true;
                return;
            case -21:
            case -6:
                keyPressed[12] = true;
                keyTapped[12] = true;
                return;
            case -5:
            case 10:
                if(currentScreen instanceof Game) Player.getLocalPlayer();
                // Commit a pending tap target
                if(!Game.isFrozen() && Player.getLocalPlayer().pendingTarget != null)
                {
                    // On fire, a pending target is committed as a move of the local player unless
                    // the game is frozen; the flags are set either way.
                    Player.moveTo(Player.getLocalPlayer().pendingTarget.targetX, Player.getLocalPlayer().pendingTarget.targetY);
                }
                keyPressed[5] = true;
                keyTapped[5] = true;
                return;
            case -4:
                if(currentScreen instanceof Game) Player.getLocalPlayer();
                keyPressed[6] = true;
                keyTapped[6] = true;
                return;
            case -3:
                if(currentScreen instanceof Game) Player.getLocalPlayer();
                keyPressed[4] = true;
                keyTapped[4] = true;
                return;
            case 35:           // '#'
                keyPressed[11] = true;
                keyTapped[11] = true;
                return;
            case 42:           // '*'
                keyPressed[10] = true;
                keyTapped[10] = true;
                return;
            case 48:
                keyPressed[0] = true;
                keyTapped[0] = true;
                return;
            case 49:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[1] = true;
                    keyTapped[1] = true;
                }
                return;
            case 50:
                // Keys 2, 4, 5, 6 and 8 are also blocked while the tutorial runs, while keys 1 and
                // 3 pass the same gate without that check.
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen && !Game.tutorialActive)
                {
                    keyPressed[2] = true;
                    keyTapped[2] = true;
                }
                return;
            case 51:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen)
                {
                    keyPressed[3] = true;
                    keyTapped[3] = true;
                }
                return;
            case 52:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen && !Game.tutorialActive)
                {
                    keyPressed[4] = true;
                    keyTapped[4] = true;
                }
                return;
            case 53:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen && !Game.tutorialActive)
                {
                    keyPressed[5] = true;
                    keyTapped[5] = true;
                }
                break;
            case 54:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen && !Game.tutorialActive)
                {
                    keyPressed[6] = true;
                    keyTapped[6] = true;
                }
                return;
            case 55:
                keyPressed[7] = true;
                keyTapped[7] = true;
                return;
            case 56:
                if(currentScreen == Game.instance && inputEnabled && !HudState.getInstance().modalOpen && !Game.tutorialActive)
                {
                    keyPressed[8] = true;
                    keyTapped[8] = true;
                }
                return;
            case 57:
                keyPressed[9] = true;
                keyTapped[9] = true;
                return;
            default:
                break;
        }
    }

    /**
     * Checks if the pointer is pressed or just released inside a screen rectangle
     */
    public static boolean isTouchInside(int x, int y, int w, int h)
    {
        if(!pointerDown && !pointerReleased)
            return false;

        if(pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h)
            return true;
        else
            return false;
    }

    /**
     * Selects the background layout and computes the parallax layer positions
     */
    public static void setLayout(int layout)
    {
        // The adjustments push layer positions down in pixels for the layouts that set them; the
        // other layouts keep 0. Layouts 0 and 1 leave layerSpeeds unchanged, because
        // drawBackground uses fixed shifts for them.
        int groundAdjust = 0;
        int farAdjust = 0;
        int backAdjust = 0;
        layoutType = layout;
        switch (layout)
        {
            case 2:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 3:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 4:
                groundAdjust = 9;
                farAdjust = 6;
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 5:
                layerSpeeds = new int[]{1, 1, 1, 1};
                break;
            case 6:
                groundAdjust = 12;
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 7:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 8:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 9:
                groundAdjust = 16;
                farAdjust = 10;
                backAdjust = 6;
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 10:
                layerSpeeds = new int[]{1, 1, 1, 1};
                break;
            case 11:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 12:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 13:
                groundAdjust = 60;
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 14:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 15:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 16:
                layerSpeeds = new int[]{1, 2, 3, 4};
                break;
            default:
                break;
        }
        // Read outside the try, so a layout with no row in SceneData.backgroundColors throws to
        // the caller before any image loads.
        backgroundColor = SceneData.backgroundColors[layoutType];
        try
        {
            if(!isDemo)
            {
                layers = new Image[4];
                layerWidths = new int[4];
                for(int i = 0; i < 4; i++)
                {
                    try
                    {
                        // An id of -1 leaves the slot null, and its width stays 0; every drawing
                        // path below checks the slot for null first.
                        if(SceneData.layerImageIds[layoutType][i] != -1)
                        {
                            layers[i] = loadImage((new StringBuilder(layerPrefix)).append(i).append(SceneData.layerImageIds[layoutType][i])
                                    .append(imageSuffix).toString());
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(layers[i] != null)
                    {
                        layerWidths[i] = ScaledGraphics.getImageWidth(layers[i]);
                    }
                }
                // Layouts 10 and 12 replace listed layer images with fixed scene images after the
                // table load and cache their widths again.
                if(layoutType == 10)
                {
                    layers[1] = loadImage(sceneImageB);
                    layers[2] = loadImage(sceneImageB);
                    layerWidths[1] = ScaledGraphics.getImageWidth(layers[1]);
                    layerWidths[2] = ScaledGraphics.getImageWidth(layers[2]);
                }
                if(layoutType == 12)
                {
                    layers[3] = loadImage(sceneImageC);
                    layerWidths[3] = ScaledGraphics.getImageWidth(layers[3]);
                }
                if(layoutType == 14)
                {
                    if(hasPointer)
                    {
                        // Layouts 14 to 16 set floor and ground from image heights here, and the
                        // later shift never moves them. With screenHeight 320, layer heights 40
                        // and 60 and a pointer, layout 14 gives floorY 280 and groundY 220, and
                        // layout 16 adds 100 to groundY. Key-only devices lift the floor by 45 or
                        // 40.
                        groundY = (floorY = screenHeight - ScaledGraphics.getImageHeight(layers[0])) - ScaledGraphics.getImageHeight(layers[1]);
                    } else
                    {
                        groundY = (floorY = screenHeight - ScaledGraphics.getImageHeight(layers[0]) - 45) - ScaledGraphics.getImageHeight(layers[1]);
                    }
                }
                if(layoutType == 15 && hasPointer)
                {
                    groundY = (floorY = screenHeight - ScaledGraphics.getImageHeight(layers[0])) - ScaledGraphics.getImageHeight(layers[1]) + 100;
                }
                if(layoutType == 16)
                {
                    if(hasPointer)
                    {
                        groundY = (floorY = screenHeight - ScaledGraphics.getImageHeight(layers[0])) - ScaledGraphics.getImageHeight(layers[1]) + 100;
                    } else
                    {
                        groundY = (floorY = screenHeight - ScaledGraphics.getImageHeight(layers[0]) - 40) - ScaledGraphics.getImageHeight(layers[1]) + 100;
                    }
                }
            }
            if(layoutType >= 0 && layoutType <= 1)
            {
                mainSprite = loadImage(overlayA);
                subSprite = loadImage(overlayB);
            } else
            {
                // The null reset must come before the per-layout overrides below; otherwise
                // layouts that set no sprite would keep the previous layout's images.
                mainSprite = null;
                subSprite = null;
            }
            if(layoutType == 2)
            {
                mainSprite = loadImage(overlayC);
                subSprite = loadImage(overlayD);
            }
            if(layoutType == 7 || layoutType == 11 || layoutType == 12)
            {
                // Layouts 7, 11 and 12 show the sprite except on stage 20.
                if(Config.stageId == 20)
                {
                    mainSprite = null;
                } else
                {
                    mainSprite = loadImage(overlayA);
                }
            }
            if(layout == 13 || layout == 15)
            {
                mainSprite = loadImage(overlayE);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        layoutComputed = false;
        if(!isDemo)
        {
            layoutComputed = true;
            if(layers[0] != null && layers[1] != null && layers[2] != null)
            {
                // The sky is what remains above the three stacked layers, plus 11: a view 200 high
                // with layers 40, 30 and 50 high gives 91.
                skyHeight = Game.viewHeight - (ScaledGraphics.getImageHeight(layers[0]) + ScaledGraphics.getImageHeight(layers[1]) + ScaledGraphics.getImageHeight(layers[2])) + 11;
            }
            if(layers[0] != null)
            {
                // Layers stack upward from the bottom: near at the bottom, mid on top of it, far
                // on mid. Back hangs from mid, not from far, 10 pixels higher.
                nearLayerY = Game.viewHeight - ScaledGraphics.getImageHeight(layers[0]);
            }
            if(layers[1] != null)
            {
                midLayerY = nearLayerY - ScaledGraphics.getImageHeight(layers[1]);
            }
            if(layers[2] != null)
            {
                farLayerY = midLayerY - ScaledGraphics.getImageHeight(layers[2]);
            }
            if(layers[3] != null)
            {
                backLayerY = midLayerY - ScaledGraphics.getImageHeight(layers[3]) - 10;
            }
            // Layouts 2 to 13 rebuild the stack with their adjustments. For view height 200, layer
            // heights 40, 50, 30 and 60, and layout 9 (16, 10, 6): floorY 160, groundY 126,
            // backLayerY and skyHeight 102, farLayerY 76. layers[0] must be loaded here, since its
            // height is read without a null check.
            if(layoutType >= 2 && layoutType <= 13)
            {
                int y;
                floorY = y = Game.viewHeight - ScaledGraphics.getImageHeight(layers[0]);
                if(layers[1] != null)
                {
                    y = y - ScaledGraphics.getImageHeight(layers[1]) + groundAdjust;
                }
                groundY = y;
                if(layers[3] != null)
                {
                    y = y - ScaledGraphics.getImageHeight(layers[3]) + backAdjust;
                }
                backLayerY = y;
                skyHeight = y;
                if(layers[2] != null)
                {
                    farLayerY = groundY - ScaledGraphics.getImageHeight(layers[2]) + farAdjust;
                }
                if(layoutType == 2)
                {
                    skyHeight = screenHeight;
                }
            }
        }
        // Shift the scene down so the horizon sits at least at two thirds of the view
        int shift;
        // Shift is two thirds of the view minus groundY for layouts 2 to 12, or minus midLayerY
        // otherwise, clamped at 0. With view height 240 and groundY 126 the scene moves down 34
        // pixels; a groundY at or below 160 moves nothing.
        if(layoutType >= 2 && layoutType <= 12)
        {
            shift = 2 * Game.viewHeight / 3 - groundY;
        } else
        {
            shift = 2 * Game.viewHeight / 3 - midLayerY;
        }
        if(shift < 0)
        {
            shift = 0;
        }
        if(Config.stageId == 48 && Config.stageId == 51)
        {
            floorY += shift;
        }
        // Only layouts 2 to 6 move groundY; the sky, near, mid, far and back positions move for
        // every layout.
        if(layoutType >= 2 && layoutType <= 6)
        {
            groundY += shift;
        }
        skyHeight += shift;
        nearLayerY += shift;
        midLayerY += shift;
        farLayerY += shift;
        backLayerY += shift;
        // The sub sprite sits three quarters across and a third of the way down the sky; the two
        // main sprites sit at a third and two thirds across, 8 pixels above and below the sky's
        // middle.
        logoX = 3 * Game.viewWidth / 4;
        logoY = skyHeight / 3;
        spriteX = new int[2];
        spriteY = new int[2];
        spriteX[0] = Game.viewWidth / 3;
        spriteY[0] = skyHeight / 2 - 8;
        spriteX[1] = 2 * Game.viewWidth / 3;
        spriteY[1] = skyHeight / 2 + 8;
        if(layoutType == 2)
        {
            logoY = skyHeight / 5;
            spriteX = new int[5];
            spriteY = new int[5];
            spriteX[0] = Game.viewWidth / 3;
            spriteY[0] = skyHeight / 3 - 35;
            spriteX[1] = 3 * Game.viewWidth / 4;
            spriteY[1] = skyHeight / 3 + 12;
            spriteX[2] = Game.viewWidth / 3 - 15;
            spriteY[2] = skyHeight / 3 + 12;
            spriteX[3] = Game.viewWidth / 15;
            spriteY[3] = skyHeight / 2 + 12;
            spriteX[4] = 2 * Game.viewWidth / 3 + 25;
            spriteY[4] = skyHeight / 3 + 12;
        }
        if(!isDemo)
        {
            // These overrides run after the shift, so the positions they set stay as written:
            // layout 8 pins floor and ground to 50 above the game's ground line, and layouts 11
            // and 12 start back at 0.
            if(layoutType == 8)
            {
                floorY = groundY = Game.groundLine - 50;
            }
            if(layoutType == 10 && layers[3] != null)
            {
                backLayerY = farLayerY - ScaledGraphics.getImageHeight(layers[3]);
            }
            if(layoutType == 11 || layoutType == 12)
            {
                backLayerY = 0;
            }
        }
    }

    /**
     * Checks if player is idle (no input for 800ms)
     */
    public static boolean isIdle()
    {
        // True once 800 ms or more has passed since the last key or pointer press: a press at 1000
        // ms reads idle from 1800 ms on.
        if(System.currentTimeMillis() - lastInputTime >= 800L)
            return true;
        else
            return false;
    }

    public void resetGame()
    {
        // Cleared before the work, so a reset that throws is not retried on every frame.
        resetRequested = false;
        resultScreen.open();
        try
        {
            // Reset game entities and reinitialize layers
            Player.resetPlayer();
            Game.initLayers();
            Game.loadSprites();
            clearInputs();
            MessageBanner.clear();

            // The layout is applied after the layers and sprites are reloaded, using the
            // configured index; the camera restarts at X 100 and the effect, event, sprite and
            // message lists are emptied.
            Game.setRunning(true);
            Game.viewX = 100;  // Reset camera position
            setLayout(Config.layoutIndex);
            Game.effectList.removeAllElements();
            Game.eventList.removeAllElements();
            Game.spriteList.removeAllElements();
            Game.messageList.removeAllElements();
            Player.pendingAction = null;  // Clear pending actions
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns the GameScreen instance, creating it if needed
     */
    public static GameScreen getInstance()
    {
        // Creates the instance on first use; later calls return the same object, including one
        // built directly through the constructor.
        if(instance == null)
        {
            instance = new GameScreen();
        }
        return instance;
    }

    /**
     * Shows a message dialog with a single OK button
     */
    public static void showMessageDialog(String message)
    {
        // The single OK button fires 8882, which only closes the dialog.
        dialog.layout(message, null, new Button(StringConstants.okLabel, instance, 8882, null), null);
        activeDialog = dialog;
    }

    /**
     * Shows a dialog with left and right buttons
     */
    public static void showChoice(String message, Button leftButton, Button rightButton)
    {
        dialog.layout(message, leftButton, null, rightButton);
        activeDialog = dialog;
    }

    /**
     * Shows a dialog with an OK button at the bottom center that fires the given event
     */
    public static void showButtonDialog(String message, int eventId, Object o)
    {
        // The OK button is placed at a fixed point, 35 pixels left of the screen middle and 50
        // pixels above the bottom, and fires eventId with no data.
        dialog.layout(message, null, new Button(StringConstants.okLabel, instance, eventId, null, screenWidth / 2 - 35, screenHeight - 50), null);
        activeDialog = dialog;
    }

    /**
     * Checks if the pointer, offset by the game view position, is inside a rectangle
     */
    public static boolean isPointerIn(int x, int y, int w, int h)
    {
        // Like isPointerInSquare, but offset by the game camera instead of a given controller.
        int screenX = pointerX + Game.viewX;
        int screenY = Game.viewY + pointerY;

        if(!pointerDown && !pointerReleased)
            return false;

        if(screenX >= x && screenX <= x + w && screenY >= y && screenY <= y + h)
            return true;
        else
            return false;
    }

    /**
     * Draws all active cursor animations
     */
    public final void drawCursors(ScaledGraphics contentGroup)
    {
        if(!isDemo)
        {
            for(int i = 0; i < 2; i++)
            {
                // A cursor is drawn only while animating and inside the view, using its current
                // frame from its own image set.
                if(cursorState[i] != -1 && isCursorVisible(cursorX[i], cursorY[i]))
                {
                    contentGroup.drawImage(cursorImages[i][cursorState[i]], cursorX[i], cursorY[i], 3);
                }
            }
        }
    }

    public static boolean isCursorVisible(int x, int y)
    {
        if(x < Game.viewX)
        {
            return false;
        }
        if(x > Game.viewX + Game.viewWidth)
        {
            return false;
        }
        if(y < Game.viewY)
        {
            return false;
        }
        // The bottom test allows 30 pixels below the view, while the other three edges allow no
        // margin.
        if(y <= Game.viewY + Game.viewHeight + 30)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks if the pointer is pressed or just released inside a screen rectangle
     */
    public static boolean isTouchInRect(int x, int y, int w, int h)
    {
        if(!pointerDown && !pointerReleased)
            return false;

        // Same test as isTouchInside: screen coordinates with inclusive edges.
        if(pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h)
            return true;
        else
            return false;
    }

    /**
     * Draws the parallax scrolling background for the current layout
     */
    public static void drawBackground(ScaledGraphics canvas)
    {
        // Render modes 1 and 2 get a plain black fill instead of any scene.
        if(GameLoop.renderMode != 1 && GameLoop.renderMode != 2)
        {
            if(isShaking)
            {
                // Flash between white and black while shaking
                if(frameCounter % 10 > 7)
                {
                    // Over each 10-frame cycle, frames with remainder 8 and 9 are white and 0 to 7
                    // are black, so the screen flashes white 2 frames in 10.
                    canvas.setColor(16777215);
                } else
                {
                    canvas.setColor(0);
                }
                canvas.fillRect(0, 0, Game.viewWidth, Game.viewHeight);
                return;
            }
            if(layoutComputed && !isDemo && layers != null)
            {
                // The sky band is filled for every computed layout; for layout 2 skyHeight is the
                // full screen, so only this fill and the sprites appear.
                canvas.setColor(backgroundColor);
                canvas.fillRect(0, 0, Game.viewWidth, skyHeight);
                if(layoutType >= 0 && layoutType <= 1)
                {
                    if(layers[0] != null)
                    {
                        // Tiles start at minus the scrolled offset modulo the tile width, so the
                        // first tile begins at or left of 0. With viewX 100 and shift 1 the offset
                        // is 50 % 24 = 2, giving tiles at -2, 22, 46 and onward.
                        for(int i = -((Game.viewX >> 1) % 24); i < Game.viewWidth; i += 24)
                        {
                            canvas.drawImage(layers[0], i, nearLayerY, 0);
                        }
                    }
                    if(layers[1] != null)
                    {
                        for(int i = -((Game.viewX >> 2) % 24); i < Game.viewWidth; i += 24)
                        {
                            canvas.drawImage(layers[1], i, midLayerY, 0);
                        }
                    }
                    if(layers[3] != null)
                    {
                        for(int i = -((Game.viewX >> 4) % 64); i < Game.viewWidth; i += 64)
                        {
                            canvas.drawImage(layers[3], i, backLayerY, 0);
                        }
                    }
                    if(subSprite != null)
                    {
                        canvas.drawImage(subSprite, logoX, logoY, 3);
                    }
                    if(mainSprite != null)
                    {
                        for(int i = 0; i < 2; i++)
                        {
                            canvas.drawImage(mainSprite, spriteX[i], spriteY[i], 3);
                        }
                    }
                    if(layers[2] != null)
                    {
                        for(int i = -((Game.viewX >> 3) % 192); i < Game.viewWidth; i += 192)
                        {
                            canvas.drawImage(layers[2], i, farLayerY, 0);
                        }
                        return;
                    }
                } else if(layoutType >= 2 && layoutType <= 6)
                {
                    if(subSprite != null)
                    {
                        canvas.drawImage(subSprite, logoX, logoY, 3);
                    }
                    if(mainSprite != null)
                    {
                        for(int i = 0; i < spriteX.length; i++)
                        {
                            canvas.drawImage(mainSprite, spriteX[i], spriteY[i], 3);
                        }
                    }
                    // Layouts 3 to 6 draw back to front with per-layout speeds, and each layer's
                    // cached width is the tile step.
                    if(layoutType != 2)
                    {
                        if(layers[3] != null)
                        {
                            for(int i = -((Game.viewX >> layerSpeeds[3]) % layerWidths[3]); i < Game.viewWidth; i += layerWidths[3])
                            {
                                canvas.drawImage(layers[3], i, backLayerY, 0);
                            }
                        }
                        if(layers[2] != null)
                        {
                            for(int i = -((Game.viewX >> layerSpeeds[2]) % layerWidths[2]); i < Game.viewWidth; i += layerWidths[2])
                            {
                                canvas.drawImage(layers[2], i, farLayerY, 0);
                            }
                        }
                        if(layers[1] != null)
                        {
                            for(int i = -((Game.viewX >> layerSpeeds[1]) % layerWidths[1]); i < Game.viewWidth; i += layerWidths[1])
                            {
                                canvas.drawImage(layers[1], i, groundY, 0);
                            }
                        }
                        if(layers[0] != null)
                        {
                            for(int i = -((Game.viewX >> layerSpeeds[0]) % layerWidths[0]); i < Game.viewWidth; i += layerWidths[0])
                            {
                                canvas.drawImage(layers[0], i, floorY, 0);
                            }
                            return;
                        }
                    }
                } else if(layoutType >= 7 && layoutType <= 16)
                {
                    // Layouts 7 to 16 fill the whole view first, then draw the back, far, mid and
                    // floor layers, with exceptions per layout and stage below.
                    canvas.setColor(backgroundColor);
                    canvas.fillRect(0, 0, Game.viewWidth, Game.viewHeight);
                    if(layoutType != 8 && layers[3] != null)
                    {
                        for(int i = -((Game.viewX >> layerSpeeds[3]) % layerWidths[3]); i < Game.viewWidth; i += layerWidths[3])
                        {
                            if(layoutType != 11 && layoutType != 12)
                            {
                                canvas.drawImage(layers[3], i, backLayerY, 0);
                            } else
                            {
                                // Layouts 11 and 12 bottom-align the back layer instead of using
                                // backLayerY.
                                canvas.drawImage(layers[3], i, Game.viewHeight - ScaledGraphics.getImageHeight(layers[3]), 0);
                            }
                        }
                    }
                    if(layoutType != 8 && layoutType != 11 && layoutType != 12 && layers[2] != null)
                    {
                        if(Config.stageId == 45)
                        {
                            canvas.drawImage(layers[2], Game.viewWidth, farLayerY, 0);
                        } else
                        {
                            for(int i = -((Game.viewX >> layerSpeeds[2]) % layerWidths[2]); i < Game.viewWidth; i += layerWidths[2])
                            {
                                if(layoutType == 14)
                                {
                                    // Layout 14 draws the far layer 12 pixels lower than its
                                    // computed position.
                                    canvas.drawImage(layers[2], i, farLayerY + 12, 0);
                                } else
                                {
                                    canvas.drawImage(layers[2], i, farLayerY, 0);
                                }
                            }
                        }
                    }
                    if(layoutType != 11 && layoutType != 12 && layers[1] != null && Config.stageId != 52)
                    {
                        for(int i = -((Game.viewX >> layerSpeeds[1]) % layerWidths[1]); i < Game.viewWidth; i += layerWidths[1])
                        {
                            canvas.drawImage(layers[1], i, groundY, 0);
                        }
                    }
                    if(Config.stageId == 45 || Config.stageId == 55)
                    {
                        // Stages 45 and 55 paint 0x110000 from 20 pixels below the floor downward,
                        // before the floor layer is drawn over its top.
                        canvas.setColor(1114112);
                        canvas.fillRect(0, floorY + 20, Game.viewWidth, Game.viewHeight);
                    }
                    if(layers[0] != null)
                    {
                        for(int i = -((Game.viewX >> layerSpeeds[0]) % layerWidths[0]); i < Game.viewWidth; i += layerWidths[0])
                        {
                            canvas.drawImage(layers[0], i, floorY, 0);
                        }
                    }
                    if(mainSprite != null)
                    {
                        if(layoutType != 13 && layoutType != 15)
                        {
                            for(int i = 0; i < 2; i++)
                            {
                                canvas.drawImage(mainSprite, spriteX[i], spriteY[i], 3);
                            }
                            return;
                        }
                        for(int i = 0; i < 2; i++)
                        {
                            // Layouts 13 and 15 draw their sprites 130 pixels higher.
                            canvas.drawImage(mainSprite, spriteX[i], spriteY[i] - 130, 3);
                        }
                        return;
                    }
                }
                return;
            }
            // Reached in demo mode, before any layout is computed, or after releaseImages: a flat
            // fill in the layout colour.
            canvas.setColor(backgroundColor);
            canvas.fillRect(0, 0, Game.viewWidth, Game.viewHeight);
            return;
        }
        canvas.setColor(0);
        canvas.fillRect(0, 0, Game.viewWidth, Game.viewHeight);
    }

    /**
     * Shows a dialog with a confirm button and a cancel button
     * The confirm button fires confirmEvent with confirmData, the cancel button fires cancelEvent with cancelData
     */
    public static void showTwoButtons(String message, int confirmEvent, Object confirmData, int cancelEvent, Object cancelData)
    {
        unusedPrefix.concat(String.valueOf(cancelEvent));
        // Three buttons: the left and the unlabelled centre button both fire confirmEvent with
        // confirmData, and the right one fires cancelEvent with cancelData.
        dialog.layout(message, new Button(StringConstants.primaryLabel, instance, confirmEvent, confirmData), new Button("", instance, confirmEvent, confirmData), new Button(StringConstants.noLabel, instance, cancelEvent, cancelData));
        activeDialog = dialog;
    }

    /**
     * Shows a dialog with a single center button
     */
    public static void showWithAction(String message, Button button)
    {
        dialog.layout(message, null, button, null);
        activeDialog = dialog;
    }

    public static void showDefaultDialog()
    {
        showDialog(StringConstants.sentMessage);
    }

    /**
     * Shows a dialog with a close button
     */
    public static void showDialog(String message)
    {
        // The Close button fires 8882; selected is set as in the buttonless alerts.
        dialog.layout(message, null, new Button(StringConstants.closeLabel, instance, 8882, null), null);
        activeDialog = dialog;
        dialog.selected = true;
    }

    /**
     * Clears the tapped key flags and the pointer release flag
     */
    public static void clearKeys()
    {
        // Tapped flags and pointerReleased persist until this runs; held flags in keyPressed are
        // left alone.
        for(int i = 0; i < 14; i++)
        {
            keyTapped[i] = false;
        }

        pointerReleased = false;
    }

    /**
     * Shows a dialog whose confirm button opens the given link
     */
    public final void showPrompt(String confirmLabel, String cancelLabel, String url, String message)
    {
        // The confirm button carries the link as data to event 8881, which opens it and closes the
        // dialog.
        dialog.layout(message, new Button(confirmLabel, this, 8881, url), null, new Button(cancelLabel, this, 8882, null));
        activeDialog = dialog;
    }

    /**
     * Clears all held key flags
     */
    public static void clearTapped()
    {
        for(int i = 0; i < 14; i++)
        {
            // Clears the held flags in keyPressed, not the tapped ones, which also releases keys
            // whose release was blocked by the number-key gate.
            keyPressed[i] = false;
        }
    }

    /**
     * Starts a cursor animation at the given position
     * Returns false if that cursor is already animating
     */
    public final boolean setCursor(int i, int j, int k)
    {
        if(isDemo)
        {
            return false;
        }
        // Index 1 maps to slot 0, which drifts left in tickCursors; any other index maps to slot
        // 1, which drifts right.
        int slot = i == 1 ? 0 : 1;
        if(cursorState[slot] != -1)
        {
            return false;
        }
        cursorState[slot] = 0;
        cursorX[slot] = j;
        cursorY[slot] = k;
        return true;
    }

    /**
     * Builds the server address and opens the connection
     */
    public static void connectToServer(int i)
    {
        // For level 3 and difficulty 1 the address is urlPrefix followed by "3:1", with a suffix
        // appended only when the startup property matched.
        String s = (new StringBuilder(urlPrefix)).append(GameMidlet.currentLevel).append(":").append(GameMidlet.currentDifficulty).toString();
        if(propertyMatched)
        {
            if (!useSuffixB) {
                s = s + suffixA;
            } else {
                s = s + suffixB;
            }
        }
        NetworkManager.getInstance().connect(s);
    }

    public final void resumeGame()
    {
        paused = false;  // Clear pause flag
        // The reset itself waits for the loop thread, which calls resetGame on its next pass.
        resetRequested = true;  // Trigger game reset on next frame
    }

    /**
     * Claims a free touch slot for the given position
     * Returns false if no slot is free
     */
    public static boolean queueTouch(int x, int y)
    {
        if(isDemo)
        {
            return false;
        }
        // Slot 0 is used when free, otherwise slot 1; with both taken the touch is refused.
        int arrayIndex = laneState[0] == -1 ? 0 : 1;
        if(laneState[arrayIndex] != -1)
        {
            return false;
        }
        laneState[arrayIndex] = 0;
        lanePosX[arrayIndex] = x;
        lanePosY[arrayIndex] = y;
        return true;
    }

    /**
     * Loads the title images and sets up the touch slot arrays
     */
    private static void initImages()
    {
        if(!isDemo)
        {
            titleImages = new Image[3];
            for(int i = 0; i < 3; i++)
            {
                // Three title images, named cursorPrefix + digit + suffix.
                titleImages[i] = loadImage((new StringBuilder(cursorPrefix)).append(i).append(imageSuffix).toString());
            }
            lanePosX = new int[2];
            lanePosY = new int[2];
            laneState = new int[2];
            // Both lanes start idle at -1, so queueTouch can claim them.
            laneState[1] = -1;
            laneState[0] = -1;
        }
    }

    /**
     * Main game loop: timers, screen updates, delayed events and repaint at about 40ms per frame
     */
    public final void run()
    {
        try
        {
            // A short pause before the loop lets the starting thread return first.
            Thread.sleep(10L);
        }
        catch(InterruptedException _ex) { }
        running = true;
        while(running)
        {
            try
            {
                // Countdown timer
                if(countdownSeconds > 0 && (currentTime = System.currentTimeMillis()) - lastCountdownTime >= 1000L)
                {
                    // Counts down once per second of wall time; the step that reaches 0 starts the
                    // BotController worker.
                    if(--countdownSeconds == 0)
                    {
                        BotController.startWorker();
                    }
                    lastCountdownTime = currentTime;
                }

                // Blink flag is set for one frame every 780ms
                long frameStart;
                // The !blinkState test makes the flag true for exactly one frame: the next pass
                // sees it set and clears it, even though the 780 ms check would still pass.
                if((frameStart = System.currentTimeMillis()) - lastBlinkTime >= 780L && !blinkState)
                {
                    lastBlinkTime = frameStart;
                    blinkState = true;
                } else
                {
                    blinkState = false;
                }

                // Pulse flag is set for one frame every 7800ms
                if(frameStart - lastPulseTime >= 7800L && !pulseState)
                {
                    // Same one-frame pulse as the blink, on a 7800 ms period.
                    lastPulseTime = frameStart;
                    pulseState = true;
                } else
                {
                    pulseState = false;
                }

                if(cooldown > 0)
                {
                    cooldown--;
                }

                if(++BaseScreen.animTick >= 60)
                {
                    // animTick cycles through 0 to 59.
                    BaseScreen.animTick = 0;
                }

                if(++frameCounter > 10000)
                {
                    // Exit if idle on the main screen for 20 seconds
                    if(System.currentTimeMillis() - lastInputTime > 20000L && currentScreen == mainScreen)
                    {
                        // Checked only when frameCounter wraps, about every 10001 frames, near 400
                        // seconds at 40 ms per frame, so the exit can come well after 20 idle
                        // seconds.
                        GameMidlet.instance.notifyDestroyed();
                    }
                    frameCounter = 0;
                }

                if(currentScreen != null)
                {
                    if(activeDialog != null)
                    {
                        // An open dialog is ticked instead of the scroll menu. Pausing stops
                        // updateLogic, but update runs every frame.
                        activeDialog.tickButtons();
                    } else
                    if(scrollMenu.active)
                    {
                        scrollMenu.updateScroll();
                        scrollMenu.handleInput();
                    }
                    if(!paused)
                    {
                        currentScreen.updateLogic();
                    }
                    currentScreen.update();
                }

                // Process delayed timer events
                long now = System.currentTimeMillis();
                if(DelayedEvent.timerPending && now > DelayedEvent.timerDeadline)
                {
                    // Cleared before the event fires, so a failing handler does not fire again on
                    // every frame; ids of 0 or below are dropped.
                    DelayedEvent.timerPending = false;
                    try
                    {
                        if(DelayedEvent.timerId > 0)
                        {
                            Game.getInstance().onEvent(DelayedEvent.timerId, null);
                        }
                    }
                    catch(Exception exception6)
                    {
                        exception6.printStackTrace();
                    }
                }

                // The banner timeout counts frames, and the banner is cleared on the frame it
                // reaches 0.
                if(MessageBanner.timeout > 0 && --MessageBanner.timeout == 0)
                {
                    MessageBanner.clear();
                }

                if(resetRequested)
                {
                    resetGame();
                }

                GameCanvas.instance.repaint();
                // serviceRepaints blocks until paintContent has run, so the frame time below
                // includes drawing.
                GameCanvas.instance.serviceRepaints();

                long frameTime = System.currentTimeMillis() - frameStart;  // Frame time
                try
                {
                    // Sleeps out the rest of a 40 ms frame: a 15 ms frame sleeps 25 ms, and a
                    // frame of 40 ms or more still yields for 1 ms.
                    if(frameTime < 40L)
                    {
                        Thread.sleep(1L * (40L - frameTime));
                        continue;
                    }
                    Thread.sleep(1L);
                }
                catch(InterruptedException _ex) { }
            }
            catch(Exception exception1)
            {
                try
                {
                    // After an error the loop pauses one second and carries on; the loop ends only
                    // when running becomes false.
                    Thread.sleep(1000L);
                }
                catch(InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
                exception1.printStackTrace();
            }
        }
    }

    /**
     * Clears the dialog, the popup menu and the key state before another screen is shown
     */
    public static void clearState()
    {
        // Drops the dialog and the popup menu, then clears both the tapped and the held key flags.
        activeDialog = null;
        scrollMenu.active = false;
        clearKeys();
        clearTapped();
    }

    /**
     * Before an automatic reconnect: dialogs and the countdown are dropped and the game waits
     */
    public static void prepareReconnect()
    {
        // Closes dialogs, stops the countdown so the bot worker is not started, and pauses screen
        // logic until resumeGame.
        clearInputs();
        countdownSeconds = 0;
        paused = true;
    }

    /**
     * Releases the background images
     */
    public static void releaseImages()
    {
        // With layers null, drawBackground falls back to the flat colour until setLayout loads
        // images again.
        layers = null;
        mainSprite = null;
        subSprite = null;
    }
}
