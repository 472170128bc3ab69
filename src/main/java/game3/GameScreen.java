/*
 * Runs the game's full-screen canvas: it turns key and pointer callbacks into shared static state,
 * routes dialog button actions to network requests, and drives a fixed-pace update-and-repaint
 * loop on its own thread. Key callbacks fill keyHeld and the press and release latches, and
 * pointer callbacks fill the pointer fields; screens poll these through the pointerInRect helpers
 * and clear them with clearKeyStates. Each pass of run advances timers, updates the active dialog
 * or scroll menu, lets currentScreen handle input, then repaints. In paint, the current screen
 * draws first, then the banner, the dialog or menu, and Game's overlay. loadLevelLayout must run
 * before drawBackground, since it loads the parallax layers and computes the positions the
 * background draws at.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all state is static, so other classes read and write it directly; the instance itself
 * keeps only the graphics wrapper and the two-slot marker arrays. The constructor makes this
 * object the canvas screen and sets menuDialog and gameInstance, which every show helper and
 * UiElement listener below depends on.
 */
public final class GameScreen extends BaseCanvasItem implements EventListener, Runnable {
    public static DialogScreen menuDialog;
    private static int layer2Y;
    public static boolean narrowScreen;
    public static int screenHeight;
    private static String variantSuffixOn;
    private static String level10LayerPath;
    public static boolean pointerReleased;
    public static int pointerX;
    public static int pointerY;
    public static boolean hasLayers;
    /**
     * Set true by keyReleased for the digit, star, pound, soft and fire slots; no direction key
     * sets it. clearKeyStates does not reset this array.
     */
    private static boolean[] keyReleasedLatch;
    private static Image[] layerImages;
    public static MessageDialog messageDialog;
    /**
     * Per-layer right-shift applied to the camera x when tiling layers for levels 2 to 16; a
     * larger shift scrolls slower. For example, a camera x of 80 with a shift of 2 gives a 20 px
     * offset. Levels with no case in loadLevelLayout keep the previous array.
     */
    private static int[] scrollSpeeds;
    public static Image spareImage;
    public static int pointerStartY;
    public static Image placeholderImage;
    /**
     * Two slots for queueTouch: -1 marks a free slot, and 0 marks one just claimed.
     */
    private static int[] touchStage;
    /**
     * Ring index into touchHistory, kept in 0..3 by pointerDragged.
     */
    public static int touchHistoryIndex;
    private static String touchFramePrefix;
    private static String textModeRecordKey;
    public static GameScreen gameInstance;
    /**
     * A one-pass pulse that run raises at most once every 7800 ms, in the same way as tickA.
     */
    public static boolean flagTimerTickCompat;
    private static String cloudImagePath;
    private ScaledGraphics graphics = new ScaledGraphics();
    public static Image[] markerSprites;
    private static String platformPrefix;
    public static GameScreen2 currentScreen;
    private static String altOverlayPath;
    public static SettingsPanel settingsPanel;
    /**
     * Marker animation frames indexed by slot (0 or 1) and stage (0..4), loaded once and kept
     * across later constructions.
     */
    private static Image[][] cornerFrames;
    /**
     * Time of the last key or pointer press, read by inputCooldownElapsed and by the idle-exit
     * check in run.
     */
    private static long lastInputTime;
    private static boolean platformPrefixMatch;
    public static long lastCountdownTick;
    /**
     * Edge-triggered press flags in the same 14 slots as keyHeld; they stay true until
     * clearKeyStates runs.
     */
    public static boolean[] keyPressLatch;
    public static int screenWidth;
    public static int levelId;
    /**
     * Advanced once per loop pass and wrapped to 0 after passing 10000; animations take it modulo
     * small periods.
     */
    public static int frameCounter;
    public static boolean inputEnabled;
    /**
     * cursorX, cursorY and cursorStage are allocated only when textOnly is false at construction,
     * and every method that touches them returns early in text-only mode.
     */
    private int[] cursorY;
    private static int layer3Y;
    private static int layerBottomY;
    private static String imageDirMode1;
    private int[] cursorX;
    /**
     * Countdown for the background flash; tickFlash decrements it only while flashing is set.
     */
    public static int flashTicks;
    public static ScrollMenu scrollMenu;
    private static String level2SunPath;
    private static int[] sceneYs;
    private static String markerImagePrefix;
    private static String platformPropertyKey;
    public static boolean largeScreen;
    public static boolean touchEnabled;
    public static Image[] icons;
    public static int pointerStartX;
    /**
     * Loop flag for run; set true when the thread starts, and clearing it ends the loop after the
     * current pass.
     */
    static boolean running;
    /**
     * Set by resumeInput and cleared by restartGame, so the restart runs on the game thread on its
     * next pass.
     */
    private boolean resetRequested;
    /**
     * Decremented once per loop pass until it reaches 0.
     */
    public static int pendingCooldown;
    public static boolean pendingNotice;
    public static boolean flashing;
    public static boolean tapValid;
    private static long lastTickA;
    public static int markerHeight;
    private static String sunImagePath;
    public static int markerWidth;
    private static int middleLayerY;
    private static Image sunImage;
    private static Image[] touchImages;
    private static Image overlayImage;
    public static BaseScreen activeDialog;
    /**
     * Level-triggered key state in 14 slots: 0 to 9 follow the digit keys, 10 is star, 11 is
     * pound, 12 and 13 are the soft keys, and the direction and fire keys share slots 2, 4, 6, 8
     * and 5.
     */
    public static boolean[] keyHeld;
    private static int backgroundColor;
    private static String tickIconPath;
    private static String imageSuffix;
    private static String touchImagePrefix;
    public static boolean wideLayout;
    public static LoginScreen loginScreen;
    private static int sunX;
    /**
     * -1 marks an idle marker slot, and 0 to 4 is the frame being shown; advanceTouchMarkers moves
     * it forward.
     */
    private int[] cursorStage;
    private static String imageDirMode2;
    private static int[] touchY;
    private static String layerImagePrefix;
    /**
     * The last four drag points; entries stay null until a drag writes them.
     */
    public static Point[] touchHistory;
    private static String clientInfoPrefix;
    public static boolean paused;
    private static int layer0Y;
    public static PanelRenderer panelRenderer;
    private static String choicePrefix;
    private static String variantSuffixOff;
    public static int halfWidth;
    /**
     * Seconds left on the on-screen countdown. run lowers it once per second and calls
     * GameHelper.startBot when it reaches 0, and paint re-shows the alert with the count while it
     * is above 0.
     */
    public static int countdownSeconds;
    private static String level12LayerPath;
    public static boolean textOnly;
    private static String level2OverlayPath;
    private static int[] touchX;
    public static long nowMillis;
    private static int sunY;
    public static InputDialog inputDialog;
    public static volatile int volatileCounter;
    private static Image backgroundImage;
    public static boolean primaryVariant;
    private static int frontLayerY;
    /**
     * The last printable or editing key code pressed; it is cleared on any key release and after a
     * dialog takes the key.
     */
    public static int typedKey;
    public static MainMenu3 mainMenu3;
    public static MainMenu3 loader; // the start menu ConfigLoader shows once the server list is read
    public static int halfHeight;
    private static String countdownPrefix;
    private static int layer1Y;
    /**
     * True only after loadLevelLayout runs in graphics mode; otherwise drawBackground paints a
     * flat colour.
     */
    private static boolean paintAllowed;
    /**
     * X and y centres of the drifting overlay copies, kept in sceneXs and sceneYs; level 2 has
     * five, all other levels two.
     */
    private static int[] sceneXs;
    /**
     * Tile widths of the loaded layers, 0 where no image was loaded; drawBackground steps its
     * tiling loops by these.
     */
    private static int[] layerWidths;
    /**
     * Becomes true on the first pass at least 780 ms after the last pulse and is forced false on
     * the very next pass, so it reads true for at most one pass in a row.
     */
    public static boolean tickA;
    private static long lastTickB;
    public static boolean pointerHeld;
    public static PacketHandler packetHandler;
    public static boolean soundEnabled = true;
    public static boolean fullScreen = true;
    public static boolean compactUi;
    public static boolean altLayout;
    public static boolean busy;
    public static boolean formVisible;
    public static boolean guestMode;
    public static boolean hideMarkers;
    public static boolean loading;
    public static boolean startRequested;
    public static int currentMode;
    public static int gameMode;
    public static int deviceType;
    public static int difficulty;
    public static int layoutId;
    public static int marginX;
    public static int marginY;
    public static int pendingDelay;
    public static String loadError;
    public static Object pendingScreen;
    public static GameScreen2 levelScreen;
    public static GameScreen2 noLevelScreen;

    static {
        // Runs first so that the path and key strings are filled before the constructor or any
        // loader reads them.
        initStrings();
        textOnly = false;
        inputEnabled = true;
        primaryVariant = true;
        flashing = false;
        touchEnabled = false;
        // All three key arrays have 14 slots, matching the loops in clearKeyStates and
        // clearCommandStates.
        keyPressLatch = new boolean[14];
        keyReleasedLatch = new boolean[14];
        keyHeld = new boolean[14];
        touchHistory = new Point[4];
        scrollMenu = new ScrollMenu();
        new ObjectList();
        touchHistoryIndex = 0;
        markerSprites = new Image[2];
        // -1 means no level layout has been loaded yet.
        levelId = -1;
        lastInputTime = 0L;
        new ObjectList();
        hasLayers = false;
        new ObjectList();
    }

    public GameScreen() {
        // Full-screen mode is switched on before the size is read, so the scaled width and height
        // cover the whole canvas.
        GameCanvas.instance.setFullScreenMode(true);
        GameCanvas.instance.setScreen(this);
        screenWidth = GameCanvas.instance.getScaledWidth();
        screenHeight = GameCanvas.instance.getScaledHeight();
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;

        // True only when the key is non-empty and the system property's value starts with
        // platformPrefix; String.valueOf turns a missing property into the text "null" instead of
        // throwing.
        platformPrefixMatch = platformPropertyKey.length() > 0 && String.valueOf(System.getProperty(platformPropertyKey)).indexOf(platformPrefix) == 0;
        if (GameCanvas.instance.hasPointerEvents()) {
            touchEnabled = true;
            // Both flags are set only on pointer devices, and a width from 240 to 319 sets both of
            // them.
            if (screenWidth >= 240) {
                largeScreen = true;
            }
            if (screenWidth < 320) {
                narrowScreen = true;
            }
        }

        // The show helpers all render through menuDialog, so it must exist before any of them is
        // called.
        menuDialog = new DialogScreen();
        messageDialog = new MessageDialog(); // the loading screen's notice needs it before createScreens

        // On screens 160 px tall or less, the panel header is set to 15 px and the buttons to 17
        // px before any panels are built.
        if (screenHeight <= 160) {
            PanelRenderer.headerHeight = 15;
            GameScreen2.buttonHeight = 17;
        }

        packetHandler = new PacketHandler();

        // Set here, before the UI objects below are made, because UiElements built by the static
        // helpers use gameInstance as their listener.
        gameInstance = this;

        System.gc();

        panelRenderer = new PanelRenderer();

        if (!textOnly) {
            // The null check loads the frames only once, so a later construction reuses the images
            // already in memory.
            if (cornerFrames == null) {
                cornerFrames = new Image[2][5];
                for (int j = 0; j < 2; j++) {
                    for (int k = 0; k < 5; k++) {
                        // The file name is the prefix, then the slot digit, then the stage digit,
                        // then the suffix; slot 1 with stage 3 gives prefix + "13" + suffix.
                        cornerFrames[j][k] = loadImage(new StringBuilder(touchFramePrefix).append(j).append(k).append(imageSuffix).toString());
                    }
                }
            }
            cursorX = new int[2];
            cursorY = new int[2];
            this.cursorStage = new int[2];
            // Both marker slots start idle, so claimTouchMarker can take either one.
            cursorStage[0] = cursorStage[1] = -1;

        }
        // Reads textOnly before the record-store check below can switch it on, so touch images
        // still load in that case.
        initTouchMarkers();
        StringConstants.load(0);

        Settings.load();
        backgroundImage = loadImage(tickIconPath);

        // Pointer devices load the two marker sprites and keep the first one's size for hit boxes;
        // keypad devices instead read a stored byte, and a value of 1 switches to text-only mode.
        if (touchEnabled) {
            for (int i = 0; i < 2; i++) {
                markerSprites[i] = loadImage(new StringBuilder(markerImagePrefix).append(i).append(imageSuffix).toString());
            }
            markerWidth = ScaledGraphics.getImageWidth(markerSprites[0]);
            markerHeight = ScaledGraphics.getImageHeight(markerSprites[0]);
            ScaledGraphics.getImageWidth(markerSprites[1]);
            ScaledGraphics.getImageHeight(markerSprites[1]);
        } else if (RecordStorage.readByte(textModeRecordKey) == 1) {
            textOnly = true;
        }
        SpriteCache.loadImages();

        if (GameCanvas.instance.hasPointerEvents()) {
            new ObjectList();
        }
        GameScreen2.adjustButtonHeight();
        settingsPanel = new SettingsPanel();
    }

    /**
     * Fills every path, prefix and key string through decodeString; any field whose data fails to
     * decode is left as "".
     */
    private static void initStrings() {
        platformPropertyKey = decodeString(new byte[] { });
        platformPrefix = decodeString(new byte[] { });
        touchFramePrefix = decodeString(new byte[] { });
        imageSuffix = decodeString(new byte[] { });
        tickIconPath = decodeString(new byte[] { });
        markerImagePrefix = decodeString(new byte[] { });
        textModeRecordKey = decodeString(new byte[] { 5, 127, 96, 0, (byte) 155, (byte) 253, (byte) 158, 63, (byte) 189, 95, 0, -12 });
        if (textModeRecordKey.length() == 0) textModeRecordKey = "textMode"; // hidden store name: a name of its own, apart from the others
        clientInfoPrefix = decodeString(new byte[] { });
        variantSuffixOff = decodeString(new byte[] { });
        variantSuffixOn = decodeString(new byte[] { });
        layerImagePrefix = decodeString(new byte[] { });
        level10LayerPath = decodeString(new byte[] { });
        level12LayerPath = decodeString(new byte[] { });
        cloudImagePath = decodeString(new byte[] { });
        sunImagePath = decodeString(new byte[] { });
        level2OverlayPath = decodeString(new byte[] { });
        level2SunPath = decodeString(new byte[] { });
        altOverlayPath = decodeString(new byte[] { });
        countdownPrefix = decodeString(new byte[] { });
        choicePrefix = decodeString(new byte[] { });
        imageDirMode2 = decodeString(new byte[] { });
        imageDirMode1 = decodeString(new byte[] { });
        touchImagePrefix = decodeString(new byte[] { });
    }

    /**
     * Shows a buttonless message that is preselected and has a close timer of 500; showNotice and
     * showBusyNotice set it up in the same way.
     */
    public static void showAlert(String text) {
        menuDialog.closeTimer = 500;
        menuDialog.init(text, null, null, null);
        activeDialog = menuDialog;
        menuDialog.selected = true;
    }

    /**
     * Uses the same setup as showAlert, with the given text.
     */
    public static void showNotice(String text) {
        menuDialog.closeTimer = 500;
        menuDialog.init(text, null, null, null);
        activeDialog = menuDialog;
        menuDialog.selected = true;
    }

    /**
     * Handles the action ids carried by dialog and menu buttons; data is the payload each
     * UiElement was built with. Most branches read the dialog fields before calling clearDialogs,
     * because clearing only resets limits and activeDialog, and then send one request. Id 8882
     * only closes the dialog, and many show helpers give it to their cancel or close buttons.
     * Unknown ids do nothing.
     */
    @Override
    public final void onEvent(int action, Object data) {
        switch (action) {
            case 1608:
                // The last byte tells the two text-pair sends apart: 0 here and 1 for action
                // 16081.
                NetworkClient.getInstance().sendJoinedText(inputDialog.firstField.getText(), inputDialog.secondField.getText(), (byte) 0);
                clearDialogs();
                return;
            case 1700:
                NetworkClient.getInstance().sendMessage((short) 100, messageDialog.field.getText(), Game.messageTarget);
                clearDialogs();
                return;
            case 2024:
                ConfigLoader.instance.registerEndpoint();
                return;
            case 8880:
                clearDialogs();
                settingsPanel.show();
                return;
            case 8881:
                GameUtil.openUrl((String) data);
                activeDialog = null;
                return;
            case 8882:
                activeDialog = null;
                return;
            case 8883:
                {
                    // The payload is the list built by the instance showConfirm: element 0 is a
                    // Short and element 1 is a String.
                    short shortValue = (Short) ((ObjectList) data).elementAt(0);
                    activeDialog = null; // before the send: its outcome's message is not wiped
                    GameUtil.showError((String) ((ObjectList) data).elementAt(1), shortValue);
                    return;
                }
            case 8884:
                clearDialogs();
                mainMenu3.show();
                return;
            case 8885:
                GameHelper.saveState(); // notifyDestroyed does not call destroyApp
                GameMidlet.instance.notifyDestroyed();
                return;
            case 8886:
                // Asks first: accept sends 8880, which opens the settings panel, and cancel sends
                // 8882, which only closes the dialog.
                showDialogWithButtons(StringConstants.settingsPrompt, new UiElement(StringConstants.acceptLabel, gameInstance, 8880, null), new UiElement(StringConstants.cancelLabel, gameInstance, 8882, null));
                return;
            case 8887:
                {
                    clearDialogs();
                    int intValue = (Integer) data;
                    NetworkClient.getInstance().sendChoice(intValue);
                    return;
                }
            case 8888:
                {
                    int intValue = (Integer) data;
                    NetworkClient.getInstance().sendChoiceReply(intValue);
                    clearDialogs();
                    return;
                }
            case 8889:
                {
                    String text = (String) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendName(text);
                    return;
                }
            case 8890:
                clearDialogs();
                NetworkClient.getInstance().sendResponse((Integer) data);
                return;
            case 8891:
                NetworkClient.getInstance().sendResponse(0);
                activeDialog = null;
                return;
            case 16081:
                NetworkClient.getInstance().sendJoinedText(inputDialog.firstField.getText(), inputDialog.secondField.getText(), (byte) 1);
                clearDialogs();
                return;
            case 88810:
                {
                    int intValue = (Integer) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendItemAction(intValue);
                    return;
                }
            case 88811:
                clearDialogs();
                NetworkClient.getInstance().sendRefresh();
                return;
            case 88812:
                {
                    Actor actor = (Actor) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendPlayerRequest(actor.id);
                    return;
                }
            case 88813:
                {
                    clearDialogs();
                    BoundedCounter[] entries = (BoundedCounter[]) data;
                    NetworkClient.getInstance().sendItemList(entries);
                    return;
                }
            case 88814:
                {
                    BoundedCounter[] entries = (BoundedCounter[]) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendItemListConfirm(entries);
                    return;
                }
            case 88815:
                {
                    Game.getInstance();
                    Game.refreshView();
                    return;
                }
            case 88816:
                NetworkClient.getInstance().sendTextPairB99(inputDialog.firstField.getText(), inputDialog.secondField.getText());
                clearDialogs();
                return;
            case 88817:
                // The target's owner object id is sent when a target exists, and 0 otherwise; the
                // menu's selected index goes in the third field.
                if (Actor.getLocal().target != null) {
                    NetworkClient.getInstance().sendFourBytes((byte) 0, Actor.getLocal().target.owner.objectId, scrollMenu.selectedIndex, 0);
                    return;
                }
                NetworkClient.getInstance().sendFourBytes((byte) 0, 0, scrollMenu.selectedIndex, 0);
                return;
            case 88818:
                {
                    short shortValue = (Short) data;
                    NetworkClient.getInstance().sendShortText(shortValue, messageDialog.field.getText());
                    clearDialogs();
                    return;
                }
            case 88819:
                {
                    short shortValue = (Short) data;
                    NetworkClient.getInstance().sendShortId(shortValue);
                    Game.getInstance().closeMenu();
                    return;
                }
            case 88820:
                {
                    String[] options = (String[]) data;
                    if (Actor.getLocal().target == null) {
                        return;
                    }
                    Integer selected = new Integer(scrollMenu.selectedIndex);
                    // With at most one option there is no second level, so the request goes out at
                    // once with the current menu index.
                    if (options.length <= 1) {
                        Notifier.post("", 1, Actor.getLocal().target);
                        NetworkClient.getInstance().sendFourBytes((byte) 0, Actor.getLocal().target.owner.objectId, selected.intValue(), 0);
                        return;
                    }
                    // Builds a submenu from options[1] onward, skipping the first entry, so three
                    // options give two items. Each item carries the first-level index as data, and
                    // 88821 then reads the second-level choice from scrollMenu.selectedIndex.
                    ObjectList items = new ObjectList();
                    for (int i = 0; i < options.length - 1; i++) {
                        items.addElement(new UiElement(options[i + 1], gameInstance, 88821, selected));
                    }
                    scrollMenu.setItems(items);
                    return;
                }
            case 88821:
                {
                    int intValue = (Integer) data;
                    Notifier.post("", 1, Actor.getLocal().target);
                    // Sends the first-level index saved in the item, then the index chosen in the
                    // submenu.
                    NetworkClient.getInstance().sendFourBytes((byte) 0, Actor.getLocal().target.owner.objectId, intValue, scrollMenu.selectedIndex);
                    return;
                }
            case 88822:
                {
                    Notifier.post("", 1, Actor.getLocal().target);
                    NetworkClient.getInstance().sendFourBytes((byte) 0, Actor.getLocal().target.owner.objectId, scrollMenu.selectedIndex, 0);
                    return;
                }
            case 88823:
                showWarning(StringConstants.lockedNotice);
                return;
            case 88824:
                showWarning(StringConstants.unavailableNotice);
                return;
            case 88825:
                showWarning(StringConstants.insufficientNotice);
                return;
            case 88826:
                showWarning(StringConstants.limitNotice);
                return;
            case 88827:
                showWarning(StringConstants.fullNotice);
                return;
            case 88828:
                showWarning(StringConstants.deniedNotice);
                return;
            case 88829:
                {
                    String text;
                    // An empty field returns without sending and leaves the dialog open; otherwise
                    // a wait message replaces the input dialog.
                    if ((text = messageDialog.field.getText()).equals("")) {
                        return;
                    }
                    NetworkClient.getInstance().sendTextInt(text, ((Integer) data).intValue());
                    showDialogMessage(StringConstants.waitText);
                    return;
                }
            case 88830:
                {
                    int intValue = (Integer) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendAccept(intValue);
                    return;
                }
            case 88831:
                {
                    int intValue = (Integer) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendDecline(intValue);
                    return;
                }
            case 88832:
                {
                    String text = messageDialog.field.getText();
                    clearDialogs();
                    if (!text.equals("")) {
                        NetworkClient.getInstance().sendCode(text);
                        return;
                    }
                    break;
                }
            case 88833:
                {
                    String text = messageDialog.field.getText();
                    clearDialogs();
                    if (!text.equals("")) {
                        try {
                            int amount = Integer.parseInt(text);
                            // The amount must be between 0 and the local actor's money, both ends
                            // included: with 50 money, 60 shows the warning text and 50 is sent. A
                            // parse failure returns silently.
                            if (Actor.getLocal().money >= amount && amount >= 0) {
                                NetworkClient.getInstance().sendDeposit(amount);
                                return;
                            }
                            FloatingText.show(StringConstants.amountTooHighText, 20, Palette.warning);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    break;
                }
            case 88834:
                {
                    String text = messageDialog.field.getText();
                    clearDialogs();
                    if (!text.equals("")) {
                        try {
                            int amount;
                            // Only positive amounts are sent; 0, negative and unparsable input all
                            // return with nothing sent.
                            if ((amount = Integer.parseInt(text)) <= 0) {
                                return;
                            }
                            NetworkClient.getInstance().sendWithdraw(amount);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    break;
                }
            case 88835:
                {
                    int index = Integer.parseInt((String) data);
                    int count = Integer.parseInt(messageDialog.field.getText());
                    activeDialog = null;
                    // The count must lie strictly between 0 and the stack's quantity, so a stack
                    // of 5 accepts 1 to 4 and refuses splitting off the whole stack.
                    if (count > 0 && count < Actor.getLocal().items[index].quantity) {
                        NetworkClient.getInstance().sendSplitItem(index, count);
                        return;
                    }
                    showWarning(StringConstants.invalidCountText);
                    return;
                }
            case 88836:
                // The 6-character limit is lifted again to 500 by clearDialogs, and 888361
                // requires at least 6 characters, so exactly six are accepted.
                messageDialog.field.setMaxLength(6);
                messageDialog.show(StringConstants.codePromptText, new UiElement(StringConstants.confirmLabel, gameInstance, 888361, null), 1);
                return;
            case 88837:
                {
                    String text = messageDialog.field.getText();
                    clearDialogs();
                    try {
                        NetworkClient.getInstance().sendNumber(Integer.parseInt(text.trim()));
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            case 88838:
                {
                    String oldCode = inputDialog.firstField.getText().trim();
                    String newCode = inputDialog.secondField.getText().trim();
                    clearDialogs();
                    // Both entries need at least six characters and must parse to 99999 or more,
                    // so "012345", which parses to 12345, gets the range warning, while "123456"
                    // passes.
                    if (oldCode.length() >= 6 && newCode.length() >= 6) {
                        try {
                            int oldValue = Integer.parseInt(oldCode);
                            int newValue = Integer.parseInt(newCode);
                            if (oldValue >= 99999 && newValue >= 99999) {
                                NetworkClient.getInstance().sendCodeChange(oldValue, newValue);
                                return;
                            }
                            showWarning(StringConstants.codeRangeText);
                            return;
                        } catch (Exception e) {
                            showWarning(StringConstants.codeFormatText);
                            return;
                        }
                    }
                    showWarning(StringConstants.codeLengthText);
                    return;
                }
            case 88839:
                {
                    String text = messageDialog.field.getText();
                    clearDialogs();
                    try {
                        Integer.parseInt(text);
                        // The typed text goes along as the payload of 888391, so the number is
                        // parsed again only if the user confirms; cancel sends 8882.
                        showChoice(StringConstants.confirmNumberText, 888391, text, 8882, null);
                        return;
                    } catch (Exception e) {
                        FloatingText.show(StringConstants.invalidNumberText, 20, Palette.warning);
                        return;
                    }
                }
            case 88840:
                {
                    Actor actor = (Actor) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendPlayerAccept(actor.id);
                    return;
                }
            case 88841:
                {
                    Actor actor = (Actor) data;
                    clearDialogs();
                    NetworkClient.getInstance().sendPlayerDecline(actor.id);
                    return;
                }
            case 88842:
                NetworkClient.getInstance().sendStatusRequest();
                return;
            case 88843:
                {
                    String text = messageDialog.field.getText();
                    clearDialogs();
                    if (text.equals("")) {
                        showWarning(StringConstants.emptyTextWarning);
                        return;
                    }
                    NetworkClient.getInstance().sendSearch(text);
                    return;
                }
            case 888181:
                {
                    short shortValue = (Short) data;
                    NetworkClient.getInstance().sendTextShort(shortValue, messageDialog.field.getText());
                    clearDialogs();
                    return;
                }
            case 888361:
                {
                    String text = messageDialog.field.getText();
                    clearDialogs();
                    // A length of 6 or more already excludes an empty string, so the second test
                    // never changes the result.
                    if (text.length() >= 6 && !text.equals("")) {
                        try {
                            NetworkClient.getInstance().sendCodeVerify(Integer.parseInt(text));
                            return;
                        } catch (Exception e) {
                            showWarning(StringConstants.codeFormatText);
                            return;
                        }
                    }
                    showWarning(StringConstants.codeLengthText);
                    return;
                }
            case 888391:
                try {
                    clearDialogs();
                    int number = Integer.parseInt((String) data);
                    NetworkClient.getInstance().sendConfirmedNumber(number);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2042001:
                ConfigLoader.instance.validateAddress();
                return;
            case 2042002:
                activeDialog = null;
                // Rebuilds the screens and dialogs for the current canvas size before the session
                // restarts, so any text in the old dialogs is dropped.
                createScreens();
                Session.getInstance().reset();
                Session.getInstance().start();
                return;
            default:
                break;
        }
    }

    /**
     * Mirrors the mapping in keyPressed. Releasing a direction key clears keyHeld only, while the
     * soft, fire, digit, star and pound keys also set keyReleasedLatch. Digits 1 to 6 and 8 are
     * updated only in the game screen with input enabled and the chat box hidden, so a press
     * latched under those conditions stays held if the conditions change before release.
     */
    @Override
    protected final void keyReleased(int keyCode) {
        // Every release clears typedKey, so a typed character stays visible only while its key is
        // down.
        typedKey = 0;
        switch (keyCode) {
            case -39:
            case -2:
                keyHeld[8] = false;
                return;
            case -38:
            case -1:
                keyHeld[2] = false;
                return;
            case -22:
            case -7:
                keyHeld[13] = false;
                keyReleasedLatch[13] = true;
                return;
            case -21:
            case -6:
                keyHeld[12] = false;
                keyReleasedLatch[12] = true;
                return;
            case -5:
            case 10:
                keyHeld[5] = false;
                keyReleasedLatch[5] = true;
                return;
            case -4:
                keyHeld[6] = false;
                return;
            case -3:
                keyHeld[4] = false;
                return;
            case 35:
                keyHeld[11] = false;
                keyReleasedLatch[11] = true;
                return;
            case 42:
                keyHeld[10] = false;
                keyReleasedLatch[10] = true;
                return;
            case 48:
                keyHeld[0] = false;
                keyReleasedLatch[0] = true;
                return;
            case 49:
                // Unlike the press handler, release does not check Game.movementLocked, so locking
                // movement cannot leave a digit stuck held.
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[1] = false;
                    keyReleasedLatch[1] = true;
                }
                return;
            case 50:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[2] = false;
                    keyReleasedLatch[2] = true;
                }
                return;
            case 51:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[3] = false;
                    keyReleasedLatch[3] = true;
                }
                return;
            case 52:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[4] = false;
                    keyReleasedLatch[4] = true;
                }
                return;
            case 53:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[5] = false;
                    keyReleasedLatch[5] = true;
                }
                break;
            case 54:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[6] = false;
                    keyReleasedLatch[6] = true;
                }
                return;
            case 55:
                keyHeld[7] = false;
                keyReleasedLatch[7] = true;
                return;
            case 56:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[8] = false;
                    keyReleasedLatch[8] = true;
                }
                return;
            case 57:
                keyHeld[9] = false;
                keyReleasedLatch[9] = true;
                return;
            default:
                break;
        }
    }

    /**
     * Re-reads the canvas size and builds new login, menu, message and input screens, so any
     * earlier instances and their text are replaced.
     */
    public static void createScreens() {
        screenWidth = GameCanvas.instance.getScaledWidth();
        screenHeight = GameCanvas.instance.getScaledHeight();
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        loginScreen = new LoginScreen();
        mainMenu3 = new MainMenu3();
        // levelScreen and loader point to the same new menu, and noLevelScreen points to the login
        // screen.
        levelScreen = mainMenu3;
        loader = mainMenu3;
        noLevelScreen = loginScreen;
        new InfoScreen();
        // The new message dialog replaces the one the constructor made, which the loading screen
        // used until now.
        messageDialog = new MessageDialog();
        inputDialog = new InputDialog();
    }

    /**
     * Starts a possible tap: the start point is kept for the drag threshold, and pointerReleased
     * stays as it was until clearKeyStates runs.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        pointerHeld = true;
        tapValid = true;
        lastInputTime = System.currentTimeMillis();
        pointerStartX = x;
        pointerStartY = y;
        pointerX = x;
        pointerY = y;
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        // Moving 10 px or more on either axis cancels the tap; from (100,100), a drag to (105,111)
        // moves 11 px in y and clears tapValid.
        if (MathUtils.absValue(x - pointerStartX) >= 10 || MathUtils.absValue(y - pointerStartY) >= 10) {
            tapValid = false;
        }
        pointerX = x;
        pointerY = y;
        // The index is raised before the write, so the first drag fills slot 1, and the writes
        // then cycle 1, 2, 3, 0.
        if (++touchHistoryIndex > 3) {
            touchHistoryIndex = 0;
        }
        touchHistory[touchHistoryIndex] = new Point(x, y);
    }

    /**
     * Moves each active marker one stage per call and one pixel up and outward: slot 0 drifts
     * up-left and slot 1 up-right.
     */
    public final void advanceTouchMarkers() {
        if (textOnly) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (cursorStage[i] == -1) {
                continue;
            }
            // A marker claimed at (50,80) shows stages 0 to 4 and is freed on the fifth call, by
            // which point it has moved to (45,75); the position still moves on that last call.
            cursorStage[i]++;
            if (cursorStage[i] >= 5) {
                cursorStage[i] = -1;
            }
            if (i == 0) {
                cursorX[i]--;
            } else {
                cursorX[i]++;
            }
            cursorY[i]--;
        }
    }

    /**
     * Wraps the platform Graphics in the scaled wrapper for this frame. Any exception ends the
     * frame quietly, so the layers after the failing one are simply not drawn.
     */
    @Override
    protected final void paint(Graphics g) {
        graphics.graphics = g;
        try {
            if (currentScreen != null && !paused) {
                currentScreen.paint(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            // Undoes any translation and clip the screen left behind, so the banner, dialogs and
            // overlay draw in screen coordinates.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, screenWidth, screenHeight);

            Banner.paint(graphics);
            // A dialog takes the place of the scroll menu; both are never drawn in the same frame.
            if (activeDialog != null) {
                activeDialog.render(graphics);
            } else if (scrollMenu.active) {
                scrollMenu.paint(graphics);
            }

            Game.paintOverlay(graphics);

            // While the countdown runs, every frame rebuilds the buttonless alert with the current
            // count, so the shown number follows run's once-a-second decrement.
            if (countdownSeconds > 0) {
                showAlert(new StringBuilder(countdownPrefix).append(countdownSeconds).append("").toString());
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void startThread() {
        new Thread(this).start();
    }

    /**
     * Builds the resource path from the current scale, then the mode 2 directory or, for any other
     * non-zero mode, the mode 1 directory, then the url. With scale 2 and mode 0, "a.png" becomes
     * "2a.png".
     */
    public static Image loadImage(String url) {
        String str;
        if (GameState.imageMode != 0) {
            if (GameState.imageMode == 2) {
                str = new StringBuilder("").append(ScaledGraphics.scale).append(imageDirMode2).append(url).toString();
            } else {
                str = new StringBuilder("").append(ScaledGraphics.scale).append(imageDirMode1).append(url).toString();
            }
        } else {
            str = new StringBuilder("").append(ScaledGraphics.scale).append(url).toString();
        }
        Image img = null;
        try {
            // A failed load yields null, which is why the layer, overlay and sun drawing code
            // checks each image for null.
            img = Image.createImage(str);
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * The short-circuit means the counter moves only while flashing; starting at 3, the flag
     * survives three calls and is cleared on the fourth, when the counter drops to -1.
     */
    public static void tickFlash() {
        if (flashing && --flashTicks < 0) {
            flashing = false;
        }
    }

    /**
     * The icon sheet holds 16x16 frames stacked vertically, so frameCounter % 3 selects a y offset
     * of 0, 16 or 32. Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the icon is centred on
     * (x, y).
     */
    public static void drawTickIcon(int x, int y, ScaledGraphics g, boolean unused) {
        int frame = frameCounter % 3;
        g.drawRegion(backgroundImage, 0, frame << 4, 16, 16, 0, x, y, 3);
    }

    /**
     * Packs the Short and the String in the order that action 8883 reads them back: index 0 for
     * the short, index 1 for the text.
     */
    public final void showConfirm(String yesText, String okText, short param, String param2, String message) {
        ObjectList params;
        (params = new ObjectList()).addElement(param);
        params.addElement(param2);
        menuDialog.init(message, new UiElement(yesText, this, 8883, params), null, new UiElement(okText, this, 8882, null));
        activeDialog = menuDialog;
    }

    public static void scrollOverlays() {
        if (!textOnly && overlayImage != null) {
            // Overlay i moves one pixel every (i + 2) << 3 frames: every 16 frames for i = 0, 24
            // for i = 1 and 32 for i = 2.
            for (int i = 0; i < sceneXs.length; i++) {
                // each overlay drifts at its own rate and wraps around the view
                if (frameCounter % (i + 2 << 3) == 0) {
                    sceneXs[i]++;
                    // Once the centre passes the view width plus half the image width, it jumps to
                    // minus half the width, so the copy re-enters fully off-screen from the left;
                    // with a 40 px image on a 176 px view, it wraps after 196 to -20.
                    if (sceneXs[i] > Game.viewWidthValue + (ScaledGraphics.getImageWidth(overlayImage) >> 1)) {
                        sceneXs[i] = -(ScaledGraphics.getImageWidth(overlayImage) >> 1);
                    }
                }
            }
        }
    }

    public static void showBusyNotice() {
        menuDialog.closeTimer = 500;
        menuDialog.init(StringConstants.waitText, null, null, null);
        activeDialog = menuDialog;
        menuDialog.selected = true;
    }

    /**
     * Restores the 500-character limits that some actions narrow before opening a dialog; the null
     * checks allow calls before createScreens has built the input dialog.
     */
    public static void clearDialogs() {
        if (messageDialog != null) {
            messageDialog.field.setMaxLength(500);
        }
        if (inputDialog != null) {
            inputDialog.firstField.setMaxLength(500);
            inputDialog.secondField.setMaxLength(500);
        }
        activeDialog = null;
    }

    /**
     * Decodes a byte array whose last two bytes hold a big-endian 16-bit checksum of the decoded
     * text. The key is indexed with & 0xf, so it is read as a 16-byte table, and data must hold at
     * least the two checksum bytes.
     */
    private static String decodeString(byte[] data) {
        byte[] key = {};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] out = new byte[length];
        // Each byte is XORed with the low byte of i * 13 and with key[(i * 7 + 3) & 15], then has
        // key[i & 15] subtracted, modulo 256.
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        // The checksum is a 31-based rolling hash of the decoded bytes, kept to 16 bits after
        // every step.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // A mismatched checksum or a failed UTF-8 conversion gives an empty string rather than an
        // exception.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds the scroll offsets to the pointer so it can be tested against content coordinates; this
     * only matches while the pointer is down or its release has not yet been cleared.
     */
    public static boolean pointerInRectScrolled(int x, int y, int w, int h, ScrollController scrollController) {
        int tx = pointerX + scrollController.scrollX;
        int py = scrollController.scrollY + pointerY;
        if (!pointerHeld && !pointerReleased) {
            return false;
        }
        // Edges are inclusive, so x = 10 with w = 20 accepts pointer x values from 10 to 30, which
        // is 21 pixels.
        return tx >= x && tx <= x + w && py >= y && py <= y + h;
    }

    /**
     * Records the press time and the typed key, hands the key to the open dialog if there is one,
     * and otherwise gives the raw key to the current screen before setting the held and latched
     * slots.
     */
    @Override
    protected final void keyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        // Digits, codes 65 to 122 (which include the six symbols between Z and a), backspace, line
        // feed, carriage return and space count as typed characters.
        if (keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 122 || keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32) {
            typedKey = keyCode;
        }
        // A dialog takes the key alone: no slot is set and typedKey is cleared, so the screen
        // below does not also act on it.
        if (activeDialog != null) {
            activeDialog.handleKey(keyCode);
            typedKey = 0;
            return;
        }
        // The screen sees the key before the slots are updated, so its handler reads the held
        // state from before this press.
        currentScreen.onKeyPressed(keyCode);
        switch (keyCode) {
            case -39:
            case -2:
                if (currentScreen instanceof Game) {
                    Actor.getLocal();
                }
                keyHeld[8] = true;
                keyPressLatch[8] = true;
                return;
            case -38:
            case -1:
                if (currentScreen instanceof Game) {
                    Actor.getLocal();
                }
                keyHeld[2] = true;
                keyPressLatch[2] = true;
                return;
            case -22:
            case -7:
                keyHeld[13] = true;
                keyPressLatch[13] = true;
                return;
            case -21:
            case -6:
                keyHeld[12] = true;
                keyPressLatch[12] = true;
                return;
            case -5:
            case 10:
                if (currentScreen instanceof Game) {
                    Actor.getLocal();
                }
                // Fire also walks the local actor to its focus tile, but only when the game is not
                // busy and a focus exists.
                if (!Game.isBusy() && Actor.getLocal().focus != null) {
                    Actor.walkTo(Actor.getLocal().focus.tileX, Actor.getLocal().focus.tileY);
                }
                keyHeld[5] = true;
                keyPressLatch[5] = true;
                return;
            case -4:
                if (currentScreen instanceof Game) {
                    Actor.getLocal();
                }
                keyHeld[6] = true;
                keyPressLatch[6] = true;
                return;
            case -3:
                if (currentScreen instanceof Game) {
                    Actor.getLocal();
                }
                keyHeld[4] = true;
                keyPressLatch[4] = true;
                return;
            case 35:
                keyHeld[11] = true;
                keyPressLatch[11] = true;
                return;
            case 42:
                keyHeld[10] = true;
                keyPressLatch[10] = true;
                return;
            case 48:
                keyHeld[0] = true;
                keyPressLatch[0] = true;
                return;
            case 49:
                // Digits 1 and 3 skip the movement-lock check that digits 2, 4, 5, 6 and 8 apply,
                // so they still latch while movement is locked.
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[1] = true;
                    keyPressLatch[1] = true;
                }
                return;
            case 50:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible && !Game.movementLocked) {
                    keyHeld[2] = true;
                    keyPressLatch[2] = true;
                }
                return;
            case 51:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible) {
                    keyHeld[3] = true;
                    keyPressLatch[3] = true;
                }
                return;
            case 52:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible && !Game.movementLocked) {
                    keyHeld[4] = true;
                    keyPressLatch[4] = true;
                }
                return;
            case 53:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible && !Game.movementLocked) {
                    keyHeld[5] = true;
                    keyPressLatch[5] = true;
                }
                break;
            case 54:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible && !Game.movementLocked) {
                    keyHeld[6] = true;
                    keyPressLatch[6] = true;
                }
                return;
            case 55:
                keyHeld[7] = true;
                keyPressLatch[7] = true;
                return;
            case 56:
                if (currentScreen == Game.screen && inputEnabled && !ChatBox.getInstance().visible && !Game.movementLocked) {
                    keyHeld[8] = true;
                    keyPressLatch[8] = true;
                }
                return;
            case 57:
                keyHeld[9] = true;
                keyPressLatch[9] = true;
                return;
            default:
                break;
        }
    }

    /**
     * Same inclusive test as pointerInRectScrolled without the scroll offset; pointerInRectDefault
     * is identical.
     */
    public static boolean pointerInRect(int x, int y, int w, int h) {
        if (!pointerHeld && !pointerReleased) {
            return false;
        }
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    /**
     * Prepares the parallax background for one level. It sets per-level scroll shifts and vertical
     * offsets, loads up to four layer images plus an overlay and a sun, then stacks the layer y
     * positions upward from the view bottom and finally shifts them down toward two thirds of the
     * view height. levelId indexes LevelData's tables, so the level must be within their range.
     */
    public static void loadLevelLayout(int level) {
        int middleOffset = 0;
        int layer2Offset = 0;
        int layer3Offset = 0;
        levelId = level;
        // The offsets are added to a layer's y, so they lower that layer to overlap the one below;
        // level 4 lowers the middle layer by 9 px and layer 2 by 6 px.
        switch (level) {
            case 2:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 3:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 4:
                middleOffset = 9;
                layer2Offset = 6;
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 5:
                // With every shift at 1, all four layers move at half the camera speed, so the
                // level shows no depth between layers.
                scrollSpeeds = new int[]{1, 1, 1, 1};
                break;
            case 6:
                middleOffset = 12;
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 7:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 8:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 9:
                middleOffset = 16;
                layer2Offset = 10;
                layer3Offset = 6;
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 10:
                scrollSpeeds = new int[]{1, 1, 1, 1};
                break;
            case 11:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 12:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 13:
                middleOffset = 60;
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 14:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 15:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            case 16:
                scrollSpeeds = new int[]{1, 2, 3, 4};
                break;
            default:
                break;
        }
        backgroundColor = LevelData.backgroundColors[levelId];
        try {
            if (!textOnly) {
                layerImages = new Image[4];
                layerWidths = new int[4];
                for (int layer = 0; layer < 4; layer++) {
                    try {
                        // A table entry of -1 means the level has no image for that layer; the
                        // file name is the prefix, then the layer digit, then the table entry,
                        // then the suffix.
                        if (LevelData.layerIndexes[levelId][layer] != -1) {
                            layerImages[layer] = loadImage(new StringBuilder(layerImagePrefix).append(layer).append(LevelData.layerIndexes[levelId][layer])
                                    .append(imageSuffix).toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The width stays 0 when the image is missing, and the tiling loops in
                    // drawBackground run only for non-null images.
                    if (layerImages[layer] != null) {
                        layerWidths[layer] = ScaledGraphics.getImageWidth(layerImages[layer]);
                    }
                }
                // Level 10 replaces layers 1 and 2 with the same single image, and level 12
                // replaces layer 3.
                if (levelId == 10) {
                    layerImages[1] = loadImage(level10LayerPath);
                    layerImages[2] = loadImage(level10LayerPath);
                    layerWidths[1] = ScaledGraphics.getImageWidth(layerImages[1]);
                    layerWidths[2] = ScaledGraphics.getImageWidth(layerImages[2]);
                }
                if (levelId == 12) {
                    layerImages[3] = loadImage(level12LayerPath);
                    layerWidths[3] = ScaledGraphics.getImageWidth(layerImages[3]);
                }
                // Levels 14 to 16 place the front and middle layers from screenHeight here; the
                // later stacking block covers only levels 2 to 13, but the shift applied
                // afterwards still moves them.
                if (levelId == 14) {
                    if (touchEnabled) {
                        middleLayerY = (frontLayerY = screenHeight - ScaledGraphics.getImageHeight(layerImages[0])) - ScaledGraphics.getImageHeight(layerImages[1]);
                    } else {
                        // Without touch input, the front layer of level 14 sits 45 px higher, and
                        // level 16 uses 40 px.
                        middleLayerY = (frontLayerY = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]) - 45) - ScaledGraphics.getImageHeight(layerImages[1]);
                    }
                }
                if (levelId == 15 && touchEnabled) {
                    middleLayerY = (frontLayerY = screenHeight - ScaledGraphics.getImageHeight(layerImages[0])) - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                }
                if (levelId == 16) {
                    if (touchEnabled) {
                        middleLayerY = (frontLayerY = screenHeight - ScaledGraphics.getImageHeight(layerImages[0])) - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                    } else {
                        middleLayerY = (frontLayerY = screenHeight - ScaledGraphics.getImageHeight(layerImages[0]) - 40) - ScaledGraphics.getImageHeight(layerImages[1]) + 100;
                    }
                }
            }
            // The sun appears only in levels 0 to 2, while overlays also appear in 7, 11, 12, 13
            // and 15; every other level clears both images.
            if (levelId >= 0 && levelId <= 1) {
                overlayImage = loadImage(cloudImagePath);
                sunImage = loadImage(sunImagePath);
            } else {
                overlayImage = null;
                sunImage = null;
            }
            if (levelId == 2) {
                overlayImage = loadImage(level2OverlayPath);
                sunImage = loadImage(level2SunPath);
            }
            // These levels get the cloud overlay except on map 20, where it is removed.
            if (levelId == 7 || levelId == 11 || levelId == 12) {
                if (Settings.currentMap == 20) {
                    overlayImage = null;
                } else {
                    overlayImage = loadImage(cloudImagePath);
                }
            }
            if (level == 13 || level == 15) {
                overlayImage = loadImage(altOverlayPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Graphics mode enables layered painting even if some layers failed to load;
        // drawBackground then skips the missing images one by one.
        paintAllowed = false;
        if (!textOnly) {
            paintAllowed = true;
            if (layerImages[0] != null && layerImages[1] != null && layerImages[2] != null) {
                // Marks where the sky fill ends: the top of the three lower layers stacked from
                // the view bottom, plus an 11 px overlap. Levels 2 to 13 overwrite it below.
                layerBottomY = Game.viewHeight - (ScaledGraphics.getImageHeight(layerImages[0]) + ScaledGraphics.getImageHeight(layerImages[1]) + ScaledGraphics.getImageHeight(layerImages[2])) + 11;
            }
            if (layerImages[0] != null) {
                // Each layer sits directly on the one below: layer 0 at the bottom, layer 1 above
                // it, layer 2 above layer 1, and layer 3 also rests on layer 1 but 10 px higher
                // still.
                layer0Y = Game.viewHeight - ScaledGraphics.getImageHeight(layerImages[0]);
            }
            if (layerImages[1] != null) {
                layer1Y = layer0Y - ScaledGraphics.getImageHeight(layerImages[1]);
            }
            if (layerImages[2] != null) {
                layer2Y = layer1Y - ScaledGraphics.getImageHeight(layerImages[2]);
            }
            if (layerImages[3] != null) {
                layer3Y = layer1Y - ScaledGraphics.getImageHeight(layerImages[3]) - 10;
            }
            // Levels 2 to 13 stack again using the per-level offsets. With a view height of 200, a
            // 40 px front layer, a 60 px middle layer and level 4's offset of 9, the front sits at
            // 160 and the middle at 109.
            if (levelId >= 2 && levelId <= 13) {
                int y;
                // layer3Y and layerBottomY both take the running y, so without a layer 3 image
                // they equal the middle layer's y.
                frontLayerY = y = Game.viewHeight - ScaledGraphics.getImageHeight(layerImages[0]);
                if (layerImages[1] != null) {
                    y = y - ScaledGraphics.getImageHeight(layerImages[1]) + middleOffset;
                }
                middleLayerY = y;
                if (layerImages[3] != null) {
                    y = y - ScaledGraphics.getImageHeight(layerImages[3]) + layer3Offset;
                }
                layer3Y = y;
                layerBottomY = y;
                if (layerImages[2] != null) {
                    layer2Y = middleLayerY - ScaledGraphics.getImageHeight(layerImages[2]) + layer2Offset;
                }
                // Level 2 draws no tiled layers, so its sky fill reaches the full screen height.
                if (levelId == 2) {
                    layerBottomY = screenHeight;
                }
            }
        }
        // Moves the layer stack down so its reference line lands at two thirds of the view height;
        // with a view height of 200 and the middle layer at 109, the shift is 133 - 109 = 24.
        int shift;
        if (levelId >= 2 && levelId <= 12) {
            shift = 2 * Game.viewHeight / 3 - middleLayerY;
        } else {
            shift = 2 * Game.viewHeight / 3 - layer1Y;
        }
        // A negative shift becomes 0, so layers can only move down and never up.
        if (shift < 0) {
            shift = 0;
        }
        if (Settings.currentMap == 48 && Settings.currentMap == 51) {
            frontLayerY += shift;
        }
        // Only levels 2 to 6 move the middle layer, and the other layer fields move for all
        // levels, so their spacing among themselves holds.
        if (levelId >= 2 && levelId <= 6) {
            middleLayerY += shift;
        }
        layerBottomY += shift;
        layer0Y += shift;
        layer1Y += shift;
        layer2Y += shift;
        layer3Y += shift;
        // The sun sits at three quarters of the view width and one third of the sky height; the
        // two default overlays sit at one and two thirds of the width, 8 px above and below half
        // the sky height.
        sunX = 3 * Game.viewWidthValue / 4;
        sunY = layerBottomY / 3;
        sceneXs = new int[2];
        sceneYs = new int[2];
        sceneXs[0] = Game.viewWidthValue / 3;
        sceneYs[0] = layerBottomY / 2 - 8;
        sceneXs[1] = 2 * Game.viewWidthValue / 3;
        sceneYs[1] = layerBottomY / 2 + 8;
        // Level 2 uses five overlay positions; scrollOverlays and the levels 2 to 6 drawing branch
        // loop over all of them, while the other branches draw only the first two.
        if (levelId == 2) {
            sunY = layerBottomY / 5;
            sceneXs = new int[5];
            sceneYs = new int[5];
            sceneXs[0] = Game.viewWidthValue / 3;
            sceneYs[0] = layerBottomY / 3 - 35;
            sceneXs[1] = 3 * Game.viewWidthValue / 4;
            sceneYs[1] = layerBottomY / 3 + 12;
            sceneXs[2] = Game.viewWidthValue / 3 - 15;
            sceneYs[2] = layerBottomY / 3 + 12;
            sceneXs[3] = Game.viewWidthValue / 15;
            sceneYs[3] = layerBottomY / 2 + 12;
            sceneXs[4] = 2 * Game.viewWidthValue / 3 + 25;
            sceneYs[4] = layerBottomY / 3 + 12;
        }
        if (!textOnly) {
            // Level 8 pins the front and middle layers 50 px above the floor, overriding the shift
            // just applied.
            if (levelId == 8) {
                frontLayerY = middleLayerY = Game.floorY - 50;
            }
            if (levelId == 10 && layerImages[3] != null) {
                layer3Y = layer2Y - ScaledGraphics.getImageHeight(layerImages[3]);
            }
            // Levels 11 and 12 set layer3Y to 0, and drawBackground anchors their layer 3 to the
            // view bottom instead of using this value.
            if (levelId == 11 || levelId == 12) {
                layer3Y = 0;
            }
        }
    }

    /**
     * True once 800 ms have passed since the last key or pointer press; a press at time t reads
     * false at t + 799 and true at t + 800.
     */
    public static boolean inputCooldownElapsed() {
        return System.currentTimeMillis() - lastInputTime >= 800L;
    }

    /**
     * Run from the game loop when resetRequested is set; it shows the main menu, then clears
     * actors, level data, dialogs and the banner, reloads the layout for the saved level and
     * empties the entity lists.
     */
    public void restartGame() {
        // Cleared first so the loop runs one restart per request; if a step throws, the trace is
        // printed and the remaining steps are skipped.
        resetRequested = false;
        mainMenu3.show();
        try {
            Actor.resetAll();
            Game.initLevel();
            Game.clearLevel();
            clearDialogs();
            Banner.reset();
            Game.setLoading(true);
            Game.cameraDelay = 100;
            loadLevelLayout(Settings.currentLevel);
            Game.entities.removeAllElements();
            Game.effects.removeAllElements();
            Game.drops.removeAllElements();
            Game.messages.removeAllElements();
            Actor.activeAction = null;
            return;
        } catch (Exception x) {
            x.printStackTrace();
            return;
        }
    }

    /**
     * Creates the screen on first use; the constructor itself stores gameInstance, so later calls
     * return that same object.
     */
    public static GameScreen instance() {
        if (gameInstance == null) {
            gameInstance = new GameScreen();
        }
        return gameInstance;
    }

    /**
     * The single OK button occupies the middle slot and sends 8882, which only closes the dialog.
     */
    public static void showWarning(String message) {
        menuDialog.init(message, null, new UiElement(StringConstants.okLabel, gameInstance, 8882, null), null);
        activeDialog = menuDialog;
    }

    public static void showDialogWithButtons(String message, UiElement leftButton, UiElement rightButton) {
        menuDialog.init(message, leftButton, null, rightButton);
        activeDialog = menuDialog;
    }

    public static void showDialogWithButtonsAndId(String message, int actionId, Object data) {
        // The OK button is placed at a fixed spot: 35 px left of centre and 50 px above the
        // bottom, which on a 240 px wide screen puts its x at 85.
        menuDialog.init(message, null, new UiElement(StringConstants.okLabel, gameInstance, actionId, null, screenWidth / 2 - 35, screenHeight - 50), null);
        activeDialog = menuDialog;
    }

    /**
     * Adds Game.cameraDelay to x and Game.cameraY to y, the same view origin isOnScreenPoint uses,
     * so the rectangle is given in world coordinates.
     */
    public static boolean pointerInRectAlt(int x, int y, int w, int h) {
        int tx = pointerX + Game.cameraDelay;
        int py = Game.cameraY + pointerY;
        if (!pointerHeld && !pointerReleased) {
            return false;
        }
        return tx >= x && tx <= x + w && py >= y && py <= y + h;
    }

    /**
     * Clears any button highlight and keeps the final position for the hit tests.
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        pointerHeld = false;
        // Stays true until clearKeyStates runs, so the pointerInRect helpers still match at the
        // release point on the frame that handles the tap.
        pointerReleased = true;
        GameScreen2.selectedButton = -1;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Tests a world point against the view with inclusive edges and 30 px of extra room below;
     * with a cameraY of 100 and a view height of 200, y values up to 330 pass.
     */
    public static boolean isOnScreenPoint(int x, int y) {
        if (x < Game.cameraDelay) {
            return false;
        }
        if (x > Game.cameraDelay + Game.viewWidthValue) {
            return false;
        }
        if (y < Game.cameraY) {
            return false;
        }
        return y <= Game.cameraY + Game.viewHeight + 30;
    }

    /**
     * Draws each active marker slot with the frame for its stage, centred on its point, and only
     * while the point is on screen.
     */
    public final void drawMarkers(ScaledGraphics g) {
        if (textOnly) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (cursorStage[i] != -1 && isOnScreenPoint(cursorX[i], cursorY[i])) {
                g.drawImage(cornerFrames[i][cursorStage[i]], cursorX[i], cursorY[i], 3);
            }
        }
    }

    public static boolean pointerInRectDefault(int x, int y, int w, int h) {
        if (!pointerHeld && !pointerReleased) {
            return false;
        }
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    /**
     * Picks the first matching fill or layer set: black for image modes 1 and 2, a flash, a flat
     * colour when no layers are ready, or the tiled layers for the level's group.
     */
    public static void drawBackground(ScaledGraphics g) {
        if (GameState.imageMode == 1 || GameState.imageMode == 2) {
            g.setColor(0);
            g.fillRect(0, 0, Game.viewWidthValue, Game.viewHeight);
            return;
        }

        // White is shown when frameCounter % 10 is 8 or 9, so the flash is white for two frames in
        // every ten and black for the rest.
        if (flashing) {
            if (frameCounter % 10 > 7) {
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x000000);
            }
            g.fillRect(0, 0, Game.viewWidthValue, Game.viewHeight);
            return;
        }
        // Text-only mode, an unfinished layout, or images dropped by clearImages all fall back to
        // the level's plain colour.
        if (!paintAllowed || textOnly || layerImages == null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, Game.viewWidthValue, Game.viewHeight);
            return;
        }

        // Only the sky band down to layerBottomY is filled here, because the lower layers cover
        // the rest.
        g.setColor(backgroundColor);
        g.fillRect(0, 0, Game.viewWidthValue, layerBottomY);

        if (levelId >= 0 && levelId <= 1) {
            if (layerImages[0] != null) {
                // Levels 0 and 1 tile with fixed steps instead of layerWidths: layers 0 and 1
                // every 24 px, layer 3 every 64 px and layer 2 every 192 px. With a camera x of
                // 100, layer 0 starts at -((100 >> 1) % 24) = -2, so the next tiles land at 22 and
                // 46.
                for (int x2 = -((Game.cameraDelay >> 1) % 24); x2 < Game.viewWidthValue; x2 += 24) {
                    g.drawImage(layerImages[0], x2, layer0Y, 0);
                }
            }
            if (layerImages[1] != null) {
                for (int x2 = -((Game.cameraDelay >> 2) % 24); x2 < Game.viewWidthValue; x2 += 24) {
                    g.drawImage(layerImages[1], x2, layer1Y, 0);
                }
            }
            if (layerImages[3] != null) {
                for (int x3 = -((Game.cameraDelay >> 4) % 64); x3 < Game.viewWidthValue; x3 += 64) {
                    g.drawImage(layerImages[3], x3, layer3Y, 0);
                }
            }

            if (sunImage != null) {
                g.drawImage(sunImage, sunX, sunY, 3);
            }
            if (overlayImage != null) {
                for (int x3 = 0; x3 < 2; x3++) {
                    g.drawImage(overlayImage, sceneXs[x3], sceneYs[x3], 3);
                }
            }
            // Layer 2 is drawn after the sun and clouds in these levels, so it covers them.
            if (layerImages[2] != null) {
                for (int x4 = -((Game.cameraDelay >> 3) % 192); x4 < Game.viewWidthValue; x4 += 192) {
                    g.drawImage(layerImages[2], x4, layer2Y, 0);
                }
            }

        } else if (levelId >= 2 && levelId <= 6) {
            if (sunImage != null) {
                g.drawImage(sunImage, sunX, sunY, 3);
            }
            if (overlayImage != null) {
                for (int x5 = 0; x5 < sceneXs.length; x5++) {
                    g.drawImage(overlayImage, sceneXs[x5], sceneYs[x5], 3);
                }
            }
            // Level 2 shows only the sun and its five overlays over the sky colour; no layers are
            // tiled.
            if (levelId != 2) {
                if (layerImages[3] != null) {
                    // Layers are drawn back to front, 3, 2, 1, 0; each starts at minus the shifted
                    // camera x modulo its own width and steps by that width until the view is
                    // covered.
                    for (int x5 = -((Game.cameraDelay >> scrollSpeeds[3]) % layerWidths[3]); x5 < Game.viewWidthValue; x5 += layerWidths[3]) {
                        g.drawImage(layerImages[3], x5, layer3Y, 0);
                    }
                }
                if (layerImages[2] != null) {
                    for (int x5 = -((Game.cameraDelay >> scrollSpeeds[2]) % layerWidths[2]); x5 < Game.viewWidthValue; x5 += layerWidths[2]) {
                        g.drawImage(layerImages[2], x5, layer2Y, 0);
                    }
                }
                if (layerImages[1] != null) {
                    for (int x5 = -((Game.cameraDelay >> scrollSpeeds[1]) % layerWidths[1]); x5 < Game.viewWidthValue; x5 += layerWidths[1]) {
                        g.drawImage(layerImages[1], x5, middleLayerY, 0);
                    }
                }
                if (layerImages[0] != null) {
                    for (int x5 = -((Game.cameraDelay >> scrollSpeeds[0]) % layerWidths[0]); x5 < Game.viewWidthValue; x5 += layerWidths[0]) {
                        g.drawImage(layerImages[0], x5, frontLayerY, 0);
                    }
                }
            }
        } else if (levelId >= 7 && levelId <= 16) {
            // Levels 7 to 16 fill the whole view first, so no part of the earlier sky-only fill
            // shows through.
            g.setColor(backgroundColor);
            g.fillRect(0, 0, Game.viewWidthValue, Game.viewHeight);

            // Level 8 has no layer 3; levels 8, 11 and 12 also skip layer 2, and 11 and 12 skip
            // layer 1 as well.
            if (levelId != 8) {
                if (layerImages[3] != null) {
                    for (int x6 = -((Game.cameraDelay >> scrollSpeeds[3]) % layerWidths[3]); x6 < Game.viewWidthValue; x6 += layerWidths[3]) {
                        // For levels 11 and 12, layer 3 is anchored to the view bottom, whatever
                        // layer3Y holds.
                        if (levelId != 11 && levelId != 12) {
                            g.drawImage(layerImages[3], x6, layer3Y, 0);
                        } else {
                            g.drawImage(layerImages[3], x6, Game.viewHeight - ScaledGraphics.getImageHeight(layerImages[3]), 0);
                        }
                    }
                }
            }
            if (levelId != 8 && levelId != 11 && levelId != 12) {
                if (layerImages[2] != null) {
                    if (Settings.currentMap == 45) {
                        g.drawImage(layerImages[2], Game.viewWidthValue, layer2Y, 0);
                    } else {
                        for (int x6 = -((Game.cameraDelay >> scrollSpeeds[2]) % layerWidths[2]); x6 < Game.viewWidthValue; x6 += layerWidths[2]) {
                            // Level 14 draws layer 2 12 px lower than its computed position.
                            if (levelId == 14) {
                                g.drawImage(layerImages[2], x6, layer2Y + 12, 0);
                            } else {
                                g.drawImage(layerImages[2], x6, layer2Y, 0);
                            }
                        }
                    }
                }
            }
            if (levelId != 11 && levelId != 12) {
                if (layerImages[1] != null) {
                    // Map 52 leaves out the middle layer entirely.
                    if (Settings.currentMap != 52) {
                        for (int x6 = -((Game.cameraDelay >> scrollSpeeds[1]) % layerWidths[1]); x6 < Game.viewWidthValue; x6 += layerWidths[1]) {
                            g.drawImage(layerImages[1], x6, middleLayerY, 0);
                        }
                    }
                }
            }
            // Maps 45 and 55 paint a dark band from 20 px below the front layer's top to the
            // bottom edge; the front layer is drawn next, over it.
            if (Settings.currentMap == 45 || Settings.currentMap == 55) {
                g.setColor(0x110000);
                g.fillRect(0, frontLayerY + 20, Game.viewWidthValue, Game.viewHeight);
            }
            if (layerImages[0] != null) {
                for (int x6 = -((Game.cameraDelay >> scrollSpeeds[0]) % layerWidths[0]); x6 < Game.viewWidthValue; x6 += layerWidths[0]) {
                    g.drawImage(layerImages[0], x6, frontLayerY, 0);
                }
            }
            // Overlays come after the front layer, so they sit in front of every layer; in levels
            // 13 and 15 they are raised 130 px.
            if (overlayImage != null) {
                if (levelId == 13 || levelId == 15) {
                    for (int x7 = 0; x7 < 2; x7++) {
                        g.drawImage(overlayImage, sceneXs[x7], sceneYs[x7] - 130, 3);
                    }
                } else {
                    for (int x7 = 0; x7 < 2; x7++) {
                        g.drawImage(overlayImage, sceneXs[x7], sceneYs[x7], 3);
                    }
                }
            }
        }
    }

    /**
     * The yes button and the blank middle button both send param with item, and cancel sends
     * param2 with item2.
     */
    public static void showChoice(String message, int param, Object item, int param2, Object item2) {
        choicePrefix.concat(String.valueOf(param2));
        menuDialog.init(message, new UiElement(StringConstants.yesLabel, gameInstance, param, item), new UiElement("", gameInstance, param, item), new UiElement(StringConstants.cancelLabel, gameInstance, param2, item2));
        activeDialog = menuDialog;
    }

    public static void showWithButton(String message, UiElement element) {
        menuDialog.init(message, null, element, null);
        activeDialog = menuDialog;
    }

    public static void showDefaultNotice() {
        showDialogMessage(StringConstants.waitText);
    }

    /**
     * Same close button as showWarning but with the dialog preselected, so a single confirm key
     * closes it.
     */
    public static void showDialogMessage(String message) {
        menuDialog.init(message, null, new UiElement(StringConstants.closeLabel, gameInstance, 8882, null), null);
        activeDialog = menuDialog;
        menuDialog.selected = true;
    }

    /**
     * Clears only the edge-triggered flags; keyHeld and keyReleasedLatch keep their values.
     */
    public static void clearKeyStates() {
        for (int i = 0; i < 14; i++) {
            keyPressLatch[i] = false;
        }
        pointerReleased = false;
    }

    /**
     * The left button passes dataText to action 8881, which opens it as a URL and closes the
     * dialog; the right button only closes.
     */
    public final void showTitled(String titleText, String okText, String dataText, String message) {
        menuDialog.init(message, new UiElement(titleText, this, 8881, dataText), null, new UiElement(okText, this, 8882, null));
        activeDialog = menuDialog;
    }

    /**
     * Releases every held key; the press and release latches keep their values.
     */
    public static void clearCommandStates() {
        for (int i = 0; i < 14; i++) {
            keyHeld[i] = false;
        }
    }

    /**
     * Index 1 takes slot 0 and any other index takes slot 1; the claim fails while that slot is
     * still animating, so each slot shows one marker at a time.
     */
    public final boolean claimTouchMarker(int index, int x, int y) {
        if (textOnly) {
            return false;
        }
        int slot = index == 1 ? 0 : 1;
        if (cursorStage[slot] != -1) {
            return false;
        }
        cursorStage[slot] = 0;
        cursorX[slot] = x;
        cursorY[slot] = y;
        return true;
    }

    /** Makes the screens again for the canvas size (createScreens), and the layout flags that follow from it. */
    public static void resetScreenSize() {
        createScreens();
        // A 176 px wide screen counts as compact; for a 176 x 208 screen the margins come out as
        // 44 and 52.
        compactUi = screenWidth <= 176;
        altLayout = screenWidth > screenHeight;
        marginX = screenWidth / 4;
        marginY = screenHeight / 4;
    }

    public static void refresh() {
        GameCanvas.instance.repaint();
    }

    public static void showConfirm(String message, UiElement yes, UiElement no) {
        menuDialog.init(message, yes, null, no);
        activeDialog = menuDialog;
    }

    /**
     * Builds the client information text from the prefix, the world, a colon and the detail, and
     * appends one of two variant suffixes only on a matching platform.
     */
    public static void sendSetting(int key) {
        String s = new StringBuilder(clientInfoPrefix).append(GameMidlet.currentWorld).append(":").append(GameMidlet.currentDetail).toString();
        if (platformPrefixMatch) {
            if (!primaryVariant) {
                s = s + variantSuffixOff;
            } else {
                s = s + variantSuffixOn;
            }
        }
        NetworkClient2.getInstance().connect(s);
    }

    /**
     * The restart is only requested here; the game loop performs it on its next pass, on its own
     * thread.
     */
    public final void resumeInput() {
        paused = false;
        resetRequested = true;
    }

    /**
     * Uses slot 0 when it is free and otherwise slot 1, so the request fails only when both slots
     * are taken.
     */
    public static boolean queueTouch(int x, int y) {
        if (textOnly) {
            return false;
        }
        int slot = touchStage[0] == -1 ? 0 : 1;
        if (touchStage[slot] != -1) {
            return false;
        }
        touchStage[slot] = 0;
        touchX[slot] = x;
        touchY[slot] = y;
        return true;
    }

    /**
     * Loads the three touch images and marks both touch slots free; in text-only mode nothing is
     * allocated.
     */
    private static void initTouchMarkers() {
        if (!textOnly) {
            touchImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                touchImages[i] = loadImage(new StringBuilder(touchImagePrefix).append(i).append(imageSuffix).toString());
            }
            touchX = new int[2];
            touchY = new int[2];
            touchStage = new int[2];
            touchStage[1] = -1;
            touchStage[0] = -1;
        }
    }

    /**
     * The game loop. Each pass updates the timers and input, waits for the repaint to finish, then
     * sleeps out the rest of a 40 ms frame, which gives about 25 passes per second.
     */
    @Override
    public final void run() {
        try {
            // A 10 ms pause before the loop starts, whether or not the sleep is interrupted.
            Thread.sleep(10L);
        } catch (InterruptedException e) {
        }
        running = true;
        while (running) {
            try {
                // The countdown runs on wall-clock time: one second is taken off when at least
                // 1000 ms have passed since the last decrement, and nowMillis is refreshed only
                // while a countdown is running.
                if (countdownSeconds > 0 && (nowMillis = System.currentTimeMillis()) - lastCountdownTick >= 1000L) {
                    if (--countdownSeconds == 0) {
                        GameHelper.startBot();
                    }
                    lastCountdownTick = nowMillis;
                }

                // 780 ms tick
                long now;
                // The !tickA guard forces a false pass right after every true one, even if 780 ms
                // are already due again.
                if ((now = System.currentTimeMillis()) - lastTickA >= 780L && !tickA) {
                    lastTickA = now;
                    tickA = true;
                } else {
                    tickA = false;
                }

                // The slow 7800 ms pulse follows the same rule as tickA.
                if (now - lastTickB >= 7800L && !flagTimerTickCompat) {
                    lastTickB = now;
                    flagTimerTickCompat = true;
                } else {
                    flagTimerTickCompat = false;
                }

                if (pendingCooldown > 0) {
                    pendingCooldown--;
                }

                // GameScreen2.tick cycles through 0 to 59.
                if (++GameScreen2.tick >= 60) {
                    GameScreen2.tick = 0;
                }
                // The wrap happens every 10001 passes, about 400 s at the 40 ms pace; at that
                // point the app saves and exits if it sits on the login screen with no input for
                // over 20 s.
                if (++frameCounter > 10000) {
                    // quit when left idle on the login screen
                    if (System.currentTimeMillis() - lastInputTime > 20000L && currentScreen == loginScreen) {
                        GameHelper.saveState(); // notifyDestroyed does not call destroyApp
                        GameMidlet.instance.notifyDestroyed();
                    }
                    frameCounter = 0;
                }
                if (currentScreen != null) {
                    // An open dialog is updated instead of the scroll menu, but the current screen
                    // still gets its input step on every pass.
                    if (activeDialog != null) {
                        activeDialog.update();
                    } else if (scrollMenu.active) {
                        scrollMenu.updateScroll();
                        scrollMenu.handleInput();
                    }

                    // Called on every pass while the game is not paused.
                    if (!paused) {
                        currentScreen.onPause();
                    }
                    currentScreen.handleInput();
                }

                long later = System.currentTimeMillis();
                // One-shot timer: once the time passes Globals.timestamp, the flag is cleared
                // before the handler runs, so a handler that throws is not fired again; a counter
                // of 0 or less fires nothing.
                if (Globals.active && later > Globals.timestamp) {
                    Globals.active = false;
                    try {
                        if (Globals.counter > 0) {
                            Game.getInstance().onEvent(Globals.counter, null);
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
                // The banner timer drops by one per pass, and the banner resets on the pass where
                // it reaches 0.
                if (Banner.timer > 0 && --Banner.timer == 0) {
                    Banner.reset();
                }
                if (resetRequested) {
                    restartGame();
                }
                // serviceRepaints blocks until the requested paint has been carried out, so
                // drawing never overlaps the next pass's updates.
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
                // Sleeps the rest of the 40 ms frame: a 15 ms pass sleeps 25 ms, and a pass of 40
                // ms or more still sleeps 1 ms to yield.
                long elapsed = System.currentTimeMillis() - now;
                try {
                    if (elapsed < 40L) {
                        Thread.sleep(1L * (40L - elapsed));
                        continue;
                    }
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
                // Any exception in a pass causes a one-second pause, and the loop then carries on
                // with the next pass.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Dropping these images sends drawBackground to its flat-colour fallback until loadLevelLayout
     * runs again.
     */
    public static void clearImages() {
        layerImages = null;
        overlayImage = null;
        sunImage = null;
    }
}
