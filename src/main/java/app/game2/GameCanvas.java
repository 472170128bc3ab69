/*
 * Runs the game's screen loop on a MIDP canvas and acts as the shared hub for input, dialogs and
 * the level background. The constructor sizes the screen, detects touch, loads shared art and
 * builds the dialogs. startThread then launches run, which ticks timers, updates the active dialog
 * or list menu and the current screen, and repaints about every 40 ms. Key and pointer callbacks
 * only write static flags and coordinates, which stay set until clearKeys or clearPressed resets
 * them. onEvent receives the ids fired by dialog buttons and mostly turns form text into packets.
 * setLevel must run before drawBackground and updateLayerScroll, which read the layer images and
 * positions it leaves behind.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas and screen controller.
 */
public final class GameCanvas extends ScreenHandler implements Listener, Runnable {
    /**
     * Single message dialog reused by every show helper below; each call overwrites its text and
     * buttons, so only the most recent message is shown.
     */
    public static MessageDialog2 dialog;
    public static boolean wideScreen;
    public static boolean smallScreen;
    public static boolean touchEnabled;
    public static boolean keysEnabled;
    public static boolean keysEnabled2;
    public static boolean musicOn;
    public static boolean pausedFlag;
    public static boolean vibrateOn;
    public static boolean lowMemoryMode;
    public static UiPainter soundManager;
    public static ServerSelectScreen networkHandler;
    public static SignUpScreen titleScreen;
    public static MenuScreen menuScreen;
    public static PacketHandler resourceLoader;
    public static int frameCounter;
    public static PlayScreen currentScreen;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Fourteen key slots: digit keys use their own digit as index, '*' uses 10, '#' uses 11 and
     * two softkey code pairs use 12 and 13. An entry is true from press until release or
     * clearPressed.
     */
    public static boolean keyDownFlags[];
    /**
     * Set on press and left alone on release, so an entry means the key went down at least once
     * since the last clearKeys call.
     */
    public static boolean[] keyPressFlags;
    private static boolean keyHeldFlags[];
    public static boolean blinkFlag;
    public static boolean blinkFlag2;
    public static int lastKeyCode;
    public static int levelId;
    public static MessageDialog formPanel;
    public static InputDialog loginForm;
    public static Image frameImage;
    public static Image panelImage;
    /**
     * When non-null, this dialog takes every key press ahead of the current screen, and run and
     * paintContent update and paint it instead of effectsManager.
     */
    public static BaseScreen activeDialog;
    public static ListMenu effectsManager;
    public static GameCanvas instance;
    private static Image[] buttonImages;
    public static Image[] titleImages;
    public static Image[] iconImages;
    private static Image cursorImage;
    /**
     * True from pointer press until a drag moves 10 or more pixels from the press point on either
     * axis.
     */
    public static boolean pointerTapped;
    public static boolean pointerHeld;
    /**
     * Stays true after release until clearKeys, so the hit tests below keep matching the release
     * point during that window.
     */
    public static boolean pointerReleasedFlag;
    public static int hudWidth;
    public static int hudHeight;
    public static int pointerDownX;
    public static int pointerDownY;
    public static int pointerX;
    public static int pointerY;
    /**
     * While true, run skips currentScreen.onUpdate and paintContent skips painting the screen, but
     * currentScreen.handleInput still runs every tick.
     */
    public static boolean resumePending;
    public static boolean shaking;
    public static int shakeTimer;
    public static int pendingCounter;
    /**
     * Whole seconds left before BotMain.startBot; run lowers it once per elapsed second and
     * paintContent shows it as a notice while it is positive.
     */
    public static int countdownSeconds;
    public static int tickCounter;
    public static long countdownLastTime;
    public static long currentTime;
    public static volatile int syncState;
    static boolean running;
    private static long lastTickTime2;
    private static long blinkStartTime;
    private static long lastSyncTime;
    private static boolean isSpecialPlatform;
    private static Image hudImage,hudImage2;
    private static Image levelImages[];
    private static int[] levelImageWidths;
    private static int levelBackColor;
    private static int levelLayerSpeeds[];
    private static Image[][] effectImages;

    /**
     * One wrapper serves every frame; paintContent swaps the platform Graphics into its g field
     * before drawing.
     */
    private ScaledGraphics graphicsWrapper = new ScaledGraphics();
    /**
     * Set by resume and consumed by the next run tick, which clears it and calls resetGame.
     */
    private boolean repaintRequired;
    /**
     * Screen positions of the drifting ornament copies of hudImage; setLevel sizes these arrays to
     * two entries, or five for level 2.
     */
    private static int[] scrollY;
    private static int[] scrollX;

    private static boolean layersReady;
    /**
     * Screen y of the top edge of each parallax layer, computed by setLevel and read by
     * drawBackground.
     */
    private static int layerYA;
    private static int layerYB;
    private static int layerYC;
    private static int layerY;
    private static int layerYD;
    private static int layerYE;
    private static int layerYF;
    private static int hintX;
    private static int hintY;

    /**
     * Two effect animation slots. effectFrame of -1 means the slot is idle and 0 to 4 selects the
     * frame. drawEffects uses effectY as the horizontal position and effectX as the vertical one.
     */
    private int[] effectX;
    private int[] effectY;
    private int[] effectFrame;

    /**
     * Two timed-effect slots; a pathUsed entry of -1 marks the slot free for startTimedEffect.
     */
    private static int[] pathX;
    private static int[] pathY;
    private static int pathUsed[];

    private static int touchIndex;
    /**
     * Ring of the last four drag positions, written by onPointerDragged at touchIndex.
     */
    private static Point touchPoints[];

    /**
     * Event ids carried by the UiWidget buttons this class creates; pressing such a button routes
     * the id back into onEvent.
     */
    private static final int MESSAGE_SHOW_MENU = 8880;
    private static final int MESSAGE_PROMPT = 8881;
    private static final int MESSAGE_CANCEL = 8882;
    private static final int MESSAGE_PROMPT_CONFIRM = 8883;
    private static final int MESSAGE_LOGOUT = 8884;
    private static final int MESSAGE_EXIT = 8885;
    private static final int MESSAGE_SHOW_EXIT_MENU = 8886;
    private static final int MESSAGE_CONFIRM = 888361;

    /**
     * Path fragments and keys filled by initStrings from the static initializer, before any image
     * path is built from them.
     */
    private static String platformPropertyKey;
    private static String platformPrefix;
    private static String animFramePrefix;
    private static String imageSuffix;
    private static String cursorImagePath;
    private static String hudFramePrefix;
    private static String lowMemoryRecordKey;
    private static String statusPrefix;
    private static String suffixA;
    private static String suffixB;
    private static String layerImagePrefix;
    private static String imageForLevel10;
    private static String imageForLevel12;
    private static String ornamentPathA;
    private static String bgImagePrefix3;
    private static String bgImagePrefix1;
    private static String bgImagePrefix2;
    private static String imageForLevel13;
    private static String countdownPrefix;
    private static String concatPrefix;
    private static String pathInfix2;
    private static String pathInfix1;
    private static String menuImagePrefix;

    static {
        // Strings come first because loadImage, the constructor and setLevel build resource paths
        // from these fields.
        initStrings();
        lowMemoryMode = false;
        keysEnabled = true;
        musicOn = true;
        shaking = false;
        touchEnabled = false;
        // The loops in clearPressed and clearKeys hard-code 14, so these sizes must stay in step
        // with them.
        keyPressFlags = new boolean[14];
        keyHeldFlags = new boolean[14];
        keyDownFlags = new boolean[14];
        // Ring buffer for onPointerDragged; indices wrap after 3.
        touchPoints = new Point[4];
        effectsManager = new ListMenu();
        new ObjectList();
        touchIndex = 0;
        titleImages = new Image[2];
        // -1 means no level has been chosen yet; setLevel replaces it before the background is
        // drawn.
        levelId = -1;
        lastTickTime2 = 0L;
        new ObjectList();
        pausedFlag = false;
        new ObjectList();
    }

    /**
     * Opens the shared dialog with a confirm button firing MESSAGE_PROMPT_CONFIRM. Its payload is
     * an ObjectList holding the action id boxed as a Short at index 0 and the text at index 1.
     * onEvent reads them in that order, so the two addElement calls must keep it.
     */
    public final void showConfirm(String okLabel, String cancelLabel, short actionId, String text, String message)
    {
        ObjectList msgData = new ObjectList();
        msgData.addElement(Short.valueOf(actionId));
        msgData.addElement(text);
        dialog.setMessage(message, new UiWidget(okLabel, this, MESSAGE_PROMPT_CONFIRM, msgData), null, new UiWidget(cancelLabel, this, MESSAGE_CANCEL, null));
        activeDialog = dialog;
    }

    /**
     * Loads and positions the parallax layers for a level: per-level overlaps and scroll speeds,
     * up to four layer images, the ornament images, stacked layer heights, and a downward shift so
     * the scene sits low enough. drawBackground and updateLayerScroll read everything written
     * here.
     */
    public static void setLevel(int level)
    {
        // Pixel overlaps added back when stacking in levels 2 to 13: j for layer 1, k for layer 2
        // and l for layer 3. For level 9, layer 1 sits 16 px lower than its height alone would
        // place it.
        int j = 0;
        int k = 0;
        int l = 0;
        levelId = level;
        // Levels 0, 1 and any level not listed keep the previous levelLayerSpeeds array. That is
        // harmless for levels 0 and 1, whose drawBackground branch uses fixed shifts.
        switch(levelId)
        {
            case 2:
                // Each value is a right-shift of the camera x: 1, 2, 3, 4 moves layer 0 at half
                // camera speed and layer 3 at one sixteenth. Levels 5 and 10 move every layer at
                // half speed.
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 3:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 4:
                j = 9;
                k = 6;
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 5:
                levelLayerSpeeds = (new int[] {
                    1, 1, 1, 1
                });
                break;

            case 6:
                j = 12;
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 7:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 8:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 9:
                j = 16;
                k = 10;
                l = 6;
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 10:
                levelLayerSpeeds = (new int[] {
                    1, 1, 1, 1
                });
                break;

            case 11:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 12:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 13:
                j = 60;
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 14:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 15:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            case 16:
                levelLayerSpeeds = (new int[] {
                    1, 2, 3, 4
                });
                break;

            default:
                break;
        }
        // The color table is indexed directly by level, so the level must lie within
        // Colors.levelBackColors; the initial -1 would throw here.
        levelBackColor = Colors.levelBackColors[levelId];
        try
        {
            if(!lowMemoryMode)
            {
                // Four layers, where index 0 is the lowest, nearest ground strip and higher
                // indices sit further up and further back.
                levelImages = new Image[4];

                levelImageWidths = new int[levelImages.length];
                for(int i = 0; i < levelImages.length; i++)
                {
                    try
                    {
                        // An id of -1 leaves the layer null with width 0. Otherwise the path is
                        // prefix + layer index + id + suffix; for example, layer 2 with id 5
                        // inserts "25".
                        if(Colors.levelImageIds[levelId][i] != -1)
                            levelImages[i] = loadImage(layerImagePrefix + i + Colors.levelImageIds[levelId][i] + imageSuffix);
                    } catch(Exception e)
                    {
                        // Each layer has its own catch, so one failed layer does not stop the
                        // remaining ones from loading.
                        e.printStackTrace();
                    }
                    if(levelImages[i] != null)
                        levelImageWidths[i] = ScaledGraphics.getImageWidth(levelImages[i]);
                }

                // Level 10 reuses one image for layers 1 and 2, replacing whatever the table gave.
                if(levelId == 10)
                {
                    levelImages[1] = loadImage(imageForLevel10);
                    levelImages[2] = loadImage(imageForLevel10);
                    levelImageWidths[1] = ScaledGraphics.getImageWidth(levelImages[1]);
                    levelImageWidths[2] = ScaledGraphics.getImageWidth(levelImages[2]);
                }
                if(levelId == 12)
                {
                    levelImages[3] = loadImage(imageForLevel12);
                    levelImageWidths[3] = ScaledGraphics.getImageWidth(levelImages[3]);
                }

                // Levels 14 to 16 place their two ground layers from screenHeight. Without touch,
                // layer 0 is lifted 45 px on level 14 and 40 px on level 16. Levels 15 and 16 drop
                // layer 1 by 100 px. Level 15 without touch sets nothing here.
                if(levelId == 14)
                {
                    if (touchEnabled) {
                        layerYE = screenHeight - ScaledGraphics.getImageHeight(levelImages[0]);
                        layerYF = layerYE - ScaledGraphics.getImageHeight(levelImages[1]);
                    } else {
                        layerYE = screenHeight - ScaledGraphics.getImageHeight(levelImages[0]) - 45;
                        layerYF = layerYE - ScaledGraphics.getImageHeight(levelImages[1]);
                    }
                }
                if(levelId == 15 && touchEnabled) {
                    layerYE = screenHeight - ScaledGraphics.getImageHeight(levelImages[0]);
                    layerYF = layerYE - ScaledGraphics.getImageHeight(levelImages[1]) + 100;
                }
                if(levelId == 16) {
                    if (touchEnabled) {
                        layerYE = screenHeight - ScaledGraphics.getImageHeight(levelImages[0]);
                        layerYF = layerYE - ScaledGraphics.getImageHeight(levelImages[1]) + 100;
                    } else {
                        layerYE = screenHeight - ScaledGraphics.getImageHeight(levelImages[0]) - 40;
                        layerYF = layerYE - ScaledGraphics.getImageHeight(levelImages[1]) + 100;
                    }
                }

            }
            // Levels 0 and 1 load both ornament images, and every other level starts cleared. This
            // reset must come before the per-level loads below, which may set them again.
            if(GameCanvas.levelId >= 0 && GameCanvas.levelId <= 1)
            {
                hudImage = loadImage(ornamentPathA);
                hudImage2 = loadImage(bgImagePrefix3);
            } else
            {
                hudImage = null;
                hudImage2 = null;
            }
            if(levelId == 2)
            {
                hudImage = loadImage(bgImagePrefix1);
                hudImage2 = loadImage(bgImagePrefix2);
            } if(levelId == 7 || levelId == 11 || levelId == 12)
            {
                // Map theme 0x14 hides the ornament on levels 7, 11 and 12.
                if (Config.mapTheme == 0x14)
                {
                    hudImage = null;
                } else {
                    hudImage = loadImage(ornamentPathA);
                }
            }
            if(levelId == 13 || levelId == 15)
                hudImage = loadImage(imageForLevel13);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // drawBackground draws layers only when this flag is true, and it becomes true only
        // outside low-memory mode.
        layersReady = false;

        if(!lowMemoryMode)
        {
            layersReady = true;

            // Layers stack upward from the view bottom. With viewHeight 320 and layer heights 40,
            // 60 and 80, layerYB is 280, layerYC is 220 and layerY is 140.
            if(levelImages[0] != null && levelImages[1] != null && levelImages[2] != null)
                layerYA = (Session.viewHeight - (ScaledGraphics.getImageHeight(levelImages[0]) + ScaledGraphics.getImageHeight(levelImages[1]) + ScaledGraphics.getImageHeight(levelImages[2]))) + 11;
            if(levelImages[0] != null)
                layerYB = Session.viewHeight - ScaledGraphics.getImageHeight(levelImages[0]);
            if(levelImages[1] != null)
                layerYC = layerYB - ScaledGraphics.getImageHeight(levelImages[1]);
            if(levelImages[2] != null)
                layerY = layerYC - ScaledGraphics.getImageHeight(levelImages[2]);
            if(levelImages[3] != null)
                layerYD = (layerYC - ScaledGraphics.getImageHeight(levelImages[3])) - 10;
            // Levels 2 to 13 restack with the overlaps. With viewHeight 320, layer 0 of height 40,
            // layer 1 of height 60 and j of 12, layerYE is 280 and layerYF is 280 - 60 + 12 = 232.
            // Layer 3 then stacks above layerYF with overlap l, and layer 2 sits above layerYF
            // with overlap k.
            if(GameCanvas.levelId >= 2 && GameCanvas.levelId <= 13)
            {
                int y;
                layerYE = y = Session.viewHeight - ScaledGraphics.getImageHeight(levelImages[0]);
                if(levelImages[1] != null)
                    y = (y - ScaledGraphics.getImageHeight(levelImages[1]) + j);
                layerYF = y;
                if(levelImages[3] != null)
                    y = (y - ScaledGraphics.getImageHeight(levelImages[3]) + l);
                layerYD = y;
                // layerYA marks the bottom of the back-color fill in drawBackground; level 2
                // pushes it to screenHeight so the fill covers the whole view.
                layerYA = y;
                if(levelImages[2] != null)
                    layerY = (layerYF - ScaledGraphics.getImageHeight(levelImages[2]) + k);
                if(levelId == 2)
                    layerYA = screenHeight;
            }
        }
        // Shift that moves the reference layer's top down to at least two thirds of the view
        // height. With viewHeight 300 and a reference top of 150, the shift is 200 - 150 = 50. A
        // reference already lower gives a negative value, clamped to 0, so layers never move up.
        int yScaleFactor = 0;
        // Levels 2 to 12 measure from layerYF and all others from layerYC.
        if(GameCanvas.levelId >= 2 && GameCanvas.levelId <= 12)
            yScaleFactor = ((2 * Session.viewHeight) / 3) - layerYF;
        else
            yScaleFactor = ((2 * Session.viewHeight) / 3) - layerYC;
        if(yScaleFactor < 0)
            yScaleFactor = 0;
        if(Config.mapTheme == 0x30 && Config.mapTheme == 0x33)
            layerYE += yScaleFactor;
        // layerYF is shifted only for levels 2 to 6, while the layers below are shifted for every
        // level.
        if(GameCanvas.levelId >= 2 && GameCanvas.levelId <= 6)
            layerYF += yScaleFactor;
        layerYA += yScaleFactor;
        layerYB += yScaleFactor;
        layerYC += yScaleFactor;
        layerY += yScaleFactor;
        layerYD += yScaleFactor;
        // The static ornament hudImage2 sits three quarters across, at a third of the sky height
        // layerYA.
        hintX = (3 * Session.viewWidth) / 4;
        hintY = layerYA / 3;
        scrollX = new int[2];
        scrollY = new int[2];
        // Two drifting ornaments at a third and two thirds across the view, 16 px apart vertically
        // around half the sky height.
        scrollX[0] = Session.viewWidth / 3;
        scrollY[0] = layerYA / 2 - 8;
        scrollX[1] = (2 * Session.viewWidth) / 3;
        scrollY[1] = layerYA / 2 + 8;
        // Level 2 instead gets five ornaments spread over the upper sky, and its hint sits at a
        // fifth of layerYA.
        if(levelId == 2)
        {
            hintY = layerYA / 5;
            scrollX = new int[5];
            scrollY = new int[5];
            scrollX[0] = Session.viewWidth / 3;
            scrollY[0] = layerYA / 3 - 35;
            scrollX[1] = (3 * Session.viewWidth) / 4;
            scrollY[1] = layerYA / 3 + 12;
            scrollX[2] = Session.viewWidth / 3 - 15;
            scrollY[2] = layerYA / 3 + 12;
            scrollX[3] = Session.viewWidth / 15;
            scrollY[3] = layerYA / 2 + 12;
            scrollX[4] = (2 * Session.viewWidth) / 3 + 25;
            scrollY[4] = layerYA / 3 + 12;
        }
        if(!lowMemoryMode)
        {
            // These overrides come after the shift so they are final. Level 8 puts both ground
            // layers 50 px above Session.topY, and levels 11 and 12 zero layerYD.
            if(levelId == 8)
                layerYE = layerYF = Session.topY - 50;
            if(levelId == 10 && levelImages[3] != null)
                layerYD = layerY - ScaledGraphics.getImageHeight(levelImages[3]);
            if(levelId == 11 || levelId == 12)
                layerYD = 0;
        }
    }

    /**
     * Rebuilds the title, server-select, menu and form objects against fresh screen dimensions,
     * replacing earlier instances. onEvent calls it again for 2042002 before reopening the splash
     * screen.
     */
    public static void initScreens()
    {
        screenWidth = GameCanvas2.instance.getScreenWidth();
        screenHeight = GameCanvas2.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        titleScreen = new SignUpScreen();

        networkHandler = new ServerSelectScreen();
        new MainMenu();
        formPanel = new MessageDialog();
        loginForm = new InputDialog();
    }

    /**
     * The path is the current scale, then an infix chosen by GameBot.imageSetId (none for 0, one
     * for 2, the other for any other set), then the given path. With scale 2 and set 0, "a.png"
     * becomes "2a.png".
     */
    public static Image loadImage(String path)
    {
        String finalPath;
        if(GameBot.imageSetId != 0) {
            if(GameBot.imageSetId == 2)
                finalPath = "" + ScaledGraphics.scale + pathInfix2 + path;
            else {
                finalPath = "" + ScaledGraphics.scale + pathInfix1 + path;
            }
        } else {
            finalPath = "" + ScaledGraphics.scale + path;
        }

        Image image = null;
        try {
            // createImage throws when the resource is missing, which lands in the catch.
            image = Image.createImage(finalPath);
        } catch (Exception e) {
            // the art is not in this build: a blank placeholder
            image = Image.createRGBImage(new int[1], 1, 1, true);
        }
        return image;
    }

    // Decodes an encoded string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[len];
        for (int j = 0; j < len; j++) {
            // Masking with 0x0F keeps both key indices in 0 to 15, so the key is read as 16 bytes.
            // The final & 0xFF wraps the subtraction into one byte.
            decoded[j] = (byte)((encoded[j] & 0xFF ^ (j * 13) & 0xFF ^ key[(j * 7 + 3) & 0x0F] & 0xFF) - (key[j & 0x0F] & 0xFF) & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash times 31 plus each byte, kept to 16 bits. Decoded bytes 1 then 2 give 1
            // and then 1*31 + 2 = 33.
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try { return new String(decoded, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    /**
     * Builds the canvas once at startup: full screen, sizes, platform and touch detection, shared
     * dialog and painters, effect and button art, string tables, config, cursor and HUD frames,
     * then the menu screen. It does not start the loop; startThread does.
     */
    public GameCanvas()
    {
        GameCanvas2.instance.setFullScreenMode(true);
        GameCanvas2.instance.setScreen(this);

        screenWidth = GameCanvas2.instance.getScreenWidth();
        screenHeight = GameCanvas2.instance.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        // String.valueOf turns a missing property into "null", so indexOf never sees null. An
        // empty key leaves isSpecialPlatform false, and submitStatistics reads this flag.
        isSpecialPlatform = platformPropertyKey.length() > 0 && String.valueOf(System.getProperty(platformPropertyKey)).indexOf(platformPrefix) == 0;

        if (GameCanvas2.instance.hasPointerEvents())
        {
            touchEnabled = true;

            // Both flags are set only on pointer devices; a width from 240 to 319 sets both.
            if (screenWidth >= 240) {
                wideScreen = true;
            }
            if (screenWidth < 320) {
                smallScreen = true;
            }
        }

        dialog = new MessageDialog2();

        // Screens 160 px tall or less get a 15 px title bar and a 17 px softkey bar.
        if (screenHeight <= 160) {
            UiPainter.titleBarHeight = 15;
            PlayScreen.softkeyHeight = 17;
        }

        resourceLoader = new PacketHandler();

        // From here on getInstance returns this object instead of building another.
        instance = this;
        System.gc();

        soundManager = new UiPainter();

        if (!lowMemoryMode) {
            // Effect frames load only once per process: two effects with five frames each, named
            // prefix + effect + frame + suffix.
            if (effectImages == null) {
                effectImages = new Image[2][5];

                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 5; j++) {
                        effectImages[i][j] = loadImage(animFramePrefix + i + j + imageSuffix);
                    }
                }
            }

            effectY = new int[2];
            effectX = new int[2];
            effectFrame = new int[2];
            // Both effect slots start idle, so startEffect can claim either.
            effectFrame[1] = -1;
            effectFrame[0] = -1;
        }

        initEffects();
        StringTable.initTables(0);
        Config.load();

        cursorImage = loadImage(cursorImagePath);
        // Touch devices load two HUD frames, and the first frame's size becomes hudWidth and
        // hudHeight.
        if(touchEnabled) {
            for(int i = 0; i < 2; i++) {
                titleImages[i] = loadImage(hudFramePrefix + i + imageSuffix);
            }

            hudWidth = ScaledGraphics.getImageWidth(titleImages[0]);
            hudHeight = ScaledGraphics.getImageHeight(titleImages[0]);
            ScaledGraphics.getImageWidth(titleImages[1]);
            ScaledGraphics.getImageHeight(titleImages[1]);
        } else {
            // Devices without touch read a stored byte, and a value of 1 turns on low-memory mode.
            // This happens after the effect and button images are already loaded, so the mode
            // affects setLevel, drawing and effects from here on.
            if (SaveStore.readFirstByte(lowMemoryRecordKey) == 1) lowMemoryMode = true;
        }

        SpriteCache.reloadImages();

        if (GameCanvas2.instance.hasPointerEvents())
            new ObjectList();

        PlayScreen.updateLayout();

        menuScreen = new MenuScreen();
    }

    /**
     * Each call starts another thread running run over the same static state, so the loop is meant
     * to be started once.
     */
    public final void startThread() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Lazily builds the canvas if the constructor has not yet run.
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    /**
     * Drops the held state of all keys but leaves keyPressFlags, so a press already recorded still
     * reads as pressed.
     */
    public static void clearPressed() {
        for(int i = 0; i < 14; i++) keyDownFlags[i] = false;
    }

    /**
     * Ends a press window: clears every recorded press and the pointer-release flag that keeps hit
     * tests matching after release.
     */
    public static void clearKeys()
    {
        for(int i = 0; i < 14; i++)
            keyPressFlags[i] = false;
        pointerReleasedFlag = false;
    }

    /**
     * Digit keys 1 to 6 and 8 count only on the Session screen, with keysEnabled set and the input
     * overlay hidden.
     */
    private static boolean numberKeysActive() {
        return currentScreen == Session.getInstance() && keysEnabled && !InputOverlay.getInstance().visible;
    }

    /**
     * Mirrors onKeyPressed: clears the slot's down flag and marks most slots in keyHeldFlags.
     * Digits 1 to 6 and 8 clear only while numberKeysActive holds, so a key released after leaving
     * the Session screen stays marked down until clearPressed.
     */
    @Override
    protected final void onKeyReleased(int keyCode)
    {
        // Any release cancels the character recorded by onKeyPressed.
        lastKeyCode = 0;
        switch (keyCode) {
            case -39:
            case -2:
                keyDownFlags[8] = false;
                return;
            case -38:
            case -1:
                keyDownFlags[2] = false;
                return;
            case -22:
            case -7:
                keyDownFlags[13] = false;
                keyHeldFlags[13] = true;
                return;
            case -21:
            case -6:
                keyDownFlags[12] = false;
                keyHeldFlags[12] = true;
                return;
            case -5:
            case 10:
                keyDownFlags[5] = false;
                keyHeldFlags[5] = true;
                return;
            case -4:
                keyDownFlags[6] = false;
                return;
            case -3:
                keyDownFlags[4] = false;
                return;
            case 35:
                keyDownFlags[11] = false;
                keyHeldFlags[11] = true;
                return;
            case 42:
                keyDownFlags[10] = false;
                keyHeldFlags[10] = true;
                return;
            case 48:
                keyDownFlags[0] = false;
                keyHeldFlags[0] = true;
                return;
            case 49:
                if (numberKeysActive()) {
                    keyDownFlags[1] = false;
                    keyHeldFlags[1] = true;
                }
                return;
            case 50:
                if (numberKeysActive()) {
                    keyDownFlags[2] = false;
                    keyHeldFlags[2] = true;
                }
                return;
            case 51:
                if (numberKeysActive()) {
                    keyDownFlags[3] = false;
                    keyHeldFlags[3] = true;
                }
                return;
            case 52:
                if (numberKeysActive()) {
                    keyDownFlags[4] = false;
                    keyHeldFlags[4] = true;
                }
                return;
            case 53:
                if (numberKeysActive()) {
                    keyDownFlags[5] = false;
                    keyHeldFlags[5] = true;
                }
                break;
            case 54:
                if (numberKeysActive()) {
                    keyDownFlags[6] = false;
                    keyHeldFlags[6] = true;
                }
                return;
            case 55:
                keyDownFlags[7] = false;
                keyHeldFlags[7] = true;
                return;
            case 56:
                if (numberKeysActive()) {
                    keyDownFlags[8] = false;
                    keyHeldFlags[8] = true;
                }
                return;
            case 57:
                keyDownFlags[9] = false;
                keyHeldFlags[9] = true;
                return;
            default:
                break;
        }
    }

    /**
     * Routes a key press to the active dialog if one is open; otherwise it goes to the current
     * screen and then sets the matching down and press flags.
     */
    @Override
    protected final void onKeyPressed(int keyCode)
    {
        // Every press refreshes the idle clock read by isIdle and by the idle exit in run.
        lastTickTime2 = System.currentTimeMillis();
        // Records only digits, ASCII letters from 'A' to 'z', line feed, backspace, carriage
        // return and space as the last typed character.
        if (keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 122 || keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32) {
            lastKeyCode = keyCode;
        }
        // An open dialog consumes the key entirely: no flags are set and lastKeyCode is cleared.
        if (activeDialog != null) {
            activeDialog.handleKey(keyCode);
            lastKeyCode = 0;
            return;
        }
        // The screen sees the raw key code before the flags change, so during handleKey the flags
        // still show the previous state.
        currentScreen.handleKey(keyCode);
        switch (keyCode) {
            case -39:
            case -2:
                if (currentScreen instanceof Session) {
                    Player.getLocalPlayer();
                }
                keyDownFlags[8] = true;
                keyPressFlags[8] = true;
                return;
            case -38:
            case -1:
                if (currentScreen instanceof Session) {
                    Player.getLocalPlayer();
                }
                keyDownFlags[2] = true;
                keyPressFlags[2] = true;
                return;
            case -22:
            case -7:
                keyDownFlags[13] = true;
                keyPressFlags[13] = true;
                return;
            case -21:
            case -6:
                keyDownFlags[12] = true;
                keyPressFlags[12] = true;
                return;
            case -5:
            case 10:
                if (currentScreen instanceof Session) {
                    Player.getLocalPlayer();
                }
                // Select walks the local player to its current target's position unless the
                // session reports itself busy.
                if (!Session.isBusy() && Player.getLocalPlayer().target != null) {
                    Player.walkTo(Player.getLocalPlayer().target.posX, Player.getLocalPlayer().target.posY);
                }
                keyDownFlags[5] = true;
                keyPressFlags[5] = true;
                return;
            case -4:
                if (currentScreen instanceof Session) {
                    Player.getLocalPlayer();
                }
                keyDownFlags[6] = true;
                keyPressFlags[6] = true;
                return;
            case -3:
                if (currentScreen instanceof Session) {
                    Player.getLocalPlayer();
                }
                keyDownFlags[4] = true;
                keyPressFlags[4] = true;
                return;
            case 35:
                keyDownFlags[11] = true;
                keyPressFlags[11] = true;
                return;
            case 42:
                keyDownFlags[10] = true;
                keyPressFlags[10] = true;
                return;
            case 48:
                keyDownFlags[0] = true;
                keyPressFlags[0] = true;
                return;
            case 49:
                if (numberKeysActive()) {
                    keyDownFlags[1] = true;
                    keyPressFlags[1] = true;
                }
                return;
            case 50:
                // Digits 2, 4, 5, 6 and 8 also require Session.inputBlocked to be false. Digits 1
                // and 3 do not, and 0, 7, 9, '*' and '#' are always accepted.
                if (numberKeysActive() && !Session.inputBlocked) {
                    keyDownFlags[2] = true;
                    keyPressFlags[2] = true;
                }
                return;
            case 51:
                if (numberKeysActive()) {
                    keyDownFlags[3] = true;
                    keyPressFlags[3] = true;
                }
                return;
            case 52:
                if (numberKeysActive() && !Session.inputBlocked) {
                    keyDownFlags[4] = true;
                    keyPressFlags[4] = true;
                }
                return;
            case 53:
                if (numberKeysActive() && !Session.inputBlocked) {
                    keyDownFlags[5] = true;
                    keyPressFlags[5] = true;
                }
                break;
            case 54:
                if (numberKeysActive() && !Session.inputBlocked) {
                    keyDownFlags[6] = true;
                    keyPressFlags[6] = true;
                }
                return;
            case 55:
                keyDownFlags[7] = true;
                keyPressFlags[7] = true;
                return;
            case 56:
                if (numberKeysActive() && !Session.inputBlocked) {
                    keyDownFlags[8] = true;
                    keyPressFlags[8] = true;
                }
                return;
            case 57:
                keyDownFlags[9] = true;
                keyPressFlags[9] = true;
                return;
            default:
                break;
        }
    }

    @Override
    protected final void onPointerPressed(int x, int y) {
        // A new press starts both the hold and a potential tap, and records the press point that
        // drags are measured against.
        pointerHeld = true;
        pointerTapped = true;
        lastTickTime2 = System.currentTimeMillis();
        pointerDownX = x;
        pointerDownY = y;
        pointerX = x;
        pointerY = y;
    }

    @Override
    protected final void onPointerDragged(int x, int y) {
        // A drag of 10 pixels or more no longer counts as a tap
        if (Math.abs(x - pointerDownX) >= 10 || Math.abs(y - pointerDownY) >= 10) {
            // A moved pointer still updates the position below; only the tap status is lost.
            pointerTapped = false;
        }
        pointerX = x;
        pointerY = y;
        // Pre-increment means the first drag writes slot 1; the index runs 1, 2, 3, 0, 1 and so
        // on.
        if (++touchIndex > 3) {
            touchIndex = 0;
        }
        touchPoints[touchIndex] = new Point(x, y);
    }

    @Override
    protected final void onPointerReleased(int x, int y) {
        // Clears the hold but raises the release flag until clearKeys, and resets the touched
        // softkey to none.
        pointerHeld = false;
        pointerReleasedFlag = true;
        PlayScreen.touchedSoftkey = -1;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Hit test in world coordinates: the screen pointer is shifted by the camera offset. Bounds
     * are inclusive, so x1 = 0 and w = 10 accept x from 0 to 10, which is 11 pixels.
     */
    public static boolean isTouched(int x1, int y1, int w, int h)
    {
        int x = pointerX + Session.cameraX;
        int y = Session.cameraY + pointerY;
        if (!pointerHeld && !pointerReleasedFlag) return false;
        if (x >= x1 && x <= x1 + w && y >= y1 && y <= y1 + h) {
            return true;
        }
        return false;
    }

    /**
     * Screen-coordinate hit test with inclusive edges. It matches while the pointer is held or
     * until clearKeys after release.
     */
    public static boolean isPointerInBounds(int x1, int y1, int w, int h)
    {
        if (!pointerHeld && !pointerReleasedFlag) return false;
        if (pointerX >= x1 && pointerX <= x1 + w && pointerY >= y1 && pointerY <= y1 + h) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isPointerInBounds, in screen coordinates with inclusive edges.
     */
    public static boolean isPointerInArea(int x1, int y1, int w, int h)
    {
        if (!pointerHeld && !pointerReleasedFlag) return false;
        if (pointerX >= x1 && pointerX <= x1 + w && pointerY >= y1 && pointerY <= y1 + h) {
            return true;
        }
        return false;
    }

    /**
     * Single handler for button and timer ids. Most cases read the form fields, close dialogs and
     * send one packet. Cases that read a field do so before clearDialogs changes its length limit.
     */
    @Override
    public final void onEvent(int eventType, Object payload) {
        switch (eventType) {
            // 1608 and 16081 send the same two login fields, differing only in the trailing flag
            // byte, 0 or 1.
            case 1608:
                PacketSender.getInstance().sendTextPairByte(loginForm.field1.getText(), loginForm.field2.getText(), (byte) 0);
                clearDialogs();
                return;
            case 1700:
                PacketSender.getInstance().sendShortTextByte((short) 100, formPanel.field.getText(), Session.defaultFlag);
                clearDialogs();
                return;
            case 2024:
                ConfigLoader.instance.sendRegistration();
                return;
            case MESSAGE_SHOW_MENU:
                clearDialogs();
                menuScreen.show();
                return;
            case MESSAGE_PROMPT:
                TextInput.submit((String) payload);
                activeDialog = null;
                return;
            case MESSAGE_CANCEL:
                activeDialog = null;
                return;
            // Unpacks the ObjectList built by showConfirm: the Short action id at index 0 and the
            // text at index 1.
            case MESSAGE_PROMPT_CONFIRM:
            {
                short actionId = ((Short) ((ObjectList) payload).elementAt(0)).shortValue();
                TextInput.submitWithCode((String) ((ObjectList) payload).elementAt(1), actionId);
                activeDialog = null;
                return;
            }
            case MESSAGE_LOGOUT:
                clearDialogs();
                networkHandler.show();
                return;
            case MESSAGE_EXIT:
                GameMidlet.instance.notifyDestroyed();
                return;
            // Asks before leaving: the menu button fires MESSAGE_SHOW_MENU and the cancel button
            // closes the dialog.
            case MESSAGE_SHOW_EXIT_MENU:
                showDialog(StringTable.exitPrompt, new UiWidget(StringTable.menuLabel, instance, MESSAGE_SHOW_MENU, null), new UiWidget(StringTable.cancelButton, instance, MESSAGE_CANCEL, null));
                return;
            case 8887:
            {
                clearDialogs();
                int value = ((Integer) payload).intValue();
                PacketSender.getInstance().sendIntValue(value);
                return;
            }
            case 8888:
            {
                int value = ((Integer) payload).intValue();
                PacketSender.getInstance().sendIntLevel(value);
                clearDialogs();
                return;
            }
            case 8889:
            {
                String text = (String) payload;
                clearDialogs();
                PacketSender.getInstance().sendGreetingText(text);
                return;
            }
            case 8890:
                clearDialogs();
                PacketSender.getInstance().sendIntTarget(((Integer) payload).intValue());
                return;
            case 8891:
                PacketSender.getInstance().sendIntTarget(0);
                activeDialog = null;
                return;
            case 16081:
                PacketSender.getInstance().sendTextPairByte(loginForm.field1.getText(), loginForm.field2.getText(), (byte) 1);
                clearDialogs();
                return;
            case 88810:
            {
                int value = ((Integer) payload).intValue();
                clearDialogs();
                PacketSender.getInstance().sendIntStep(value);
                return;
            }
            case 88811:
                clearDialogs();
                PacketSender.getInstance().sendSyncSignal();
                return;
            case 88812:
            {
                Player player = (Player) payload;
                clearDialogs();
                PacketSender.getInstance().sendIntSlot(player.id);
                return;
            }
            case 88813:
            {
                clearDialogs();
                ItemEntry[] entries = (ItemEntry[]) payload;
                PacketSender.getInstance().sendEntries(entries);
                return;
            }
            case 88814:
            {
                ItemEntry[] entries = (ItemEntry[]) payload;
                clearDialogs();
                PacketSender.getInstance().sendEntriesAlt(entries);
                return;
            }
            case 88815:
                Session.getInstance();
                Session.resetSelection();
                return;
            case 88816:
                PacketSender.getInstance().sendNamedPair(loginForm.field1.getText(), loginForm.field2.getText());
                clearDialogs();
                return;
            case 88817:
                // Sends the equipped item's type id, or 0 when nothing is equipped, along with the
                // current list selection.
                if (Player.getLocalPlayer().equippedItem != null) {
                    PacketSender.getInstance().sendByteThreeInts((byte) 0, Player.getLocalPlayer().equippedItem.info.typeId, effectsManager.selected, 0);
                    return;
                }
                PacketSender.getInstance().sendByteThreeInts((byte) 0, 0, effectsManager.selected, 0);
                return;
            case 88818:
            {
                short value = ((Short) payload).shortValue();
                PacketSender.getInstance().sendShortText(value, formPanel.field.getText());
                clearDialogs();
                return;
            }
            case 88819:
            {
                short value = ((Short) payload).shortValue();
                PacketSender.getInstance().sendShortValue(value);
                Session.getInstance().refreshHud();
                return;
            }
            case 88820:
            {
                // options[0] is skipped and each later entry becomes a menu line that fires 88821
                // with the current selection. For example, {"A","B","C"} lists "B" and "C". With
                // one option or fewer, the choice is sent at once.
                String[] options = (String[]) payload;
                if (Player.getLocalPlayer().equippedItem == null) {
                    return;
                }
                // The selection captured here returns as the payload of 88821, which sends it
                // alongside the selection active at that later time.
                Integer selectedIndex = new Integer(effectsManager.selected);
                if (options.length <= 1) {
                    Tooltip.create("", 1, Player.getLocalPlayer().equippedItem);
                    PacketSender.getInstance().sendByteThreeInts((byte) 0, Player.getLocalPlayer().equippedItem.info.typeId, selectedIndex.intValue(), 0);
                    return;
                }
                ObjectList list = new ObjectList();
                for (int i = 0; i < options.length - 1; i++) {
                    list.addElement(new UiWidget(options[i + 1], instance, 88821, selectedIndex));
                }
                effectsManager.open(list);
                return;
            }
            case 88821:
            {
                int value = ((Integer) payload).intValue();
                Tooltip.create("", 1, Player.getLocalPlayer().equippedItem);
                PacketSender.getInstance().sendByteThreeInts((byte) 0, Player.getLocalPlayer().equippedItem.info.typeId, value, effectsManager.selected);
                return;
            }
            case 88822:
                Tooltip.create("", 1, Player.getLocalPlayer().equippedItem);
                PacketSender.getInstance().sendByteThreeInts((byte) 0, Player.getLocalPlayer().equippedItem.info.typeId, effectsManager.selected, 0);
                return;
            case 88823:
                showDialogMessage(StringTable.infoMessage);
                return;
            case 88824:
                showDialogMessage(StringTable.warningMessage);
                return;
            case 88825:
                showDialogMessage(StringTable.errorMessage);
                return;
            case 88826:
                showDialogMessage(StringTable.failureMessage);
                return;
            case 88827:
                showDialogMessage(StringTable.deniedMessage);
                return;
            case 88828:
                showDialogMessage(StringTable.limitMessage);
                return;
            case 88829:
            {
                String name;
                // An empty name returns without closing anything, so the form stays open for
                // another try.
                if ((name = formPanel.field.getText()).equals("")) {
                    return;
                }
                PacketSender.getInstance().sendIntText(name, ((Integer) payload).intValue());
                showMessageWithClose(StringTable.defaultMessage);
                return;
            }
            case 88830:
            {
                int value = ((Integer) payload).intValue();
                clearDialogs();
                PacketSender.getInstance().sendIntUnit(value);
                return;
            }
            case 88831:
            {
                int value = ((Integer) payload).intValue();
                clearDialogs();
                PacketSender.getInstance().sendIntIndex(value);
                return;
            }
            case 88832:
            {
                String text = formPanel.field.getText();
                clearDialogs();
                if (!text.equals("")) {
                    PacketSender.getInstance().sendHandleText(text);
                    return;
                }
                break;
            }
            case 88833:
            {
                // The amount must parse, be at least 0 and not exceed the player's gold. Otherwise
                // a notice shows, and a parse failure returns silently.
                String text = formPanel.field.getText();
                clearDialogs();
                if (!text.equals("")) {
                    try {
                        int amount = Integer.parseInt(text);
                        if (Player.getLocalPlayer().gold >= amount && amount >= 0) {
                            PacketSender.getInstance().sendIntAmount(amount);
                            return;
                        }
                        NoticeBar.enqueueStyled(StringTable.invalidAmount, 20, BitmapFont.hudFont);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            }
            case 88834:
            {
                String text = formPanel.field.getText();
                clearDialogs();
                if (!text.equals("")) {
                    try {
                        int value;
                        // Only positive values are sent; zero, negatives and unparsable text are
                        // dropped silently.
                        if ((value = Integer.parseInt(text)) <= 0) {
                            return;
                        }
                        PacketSender.getInstance().sendIntMax(value);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            }
            case 88835:
            {
                // The payload is the inventory index as text. The count must be above 0 and
                // strictly below that item's rank, so rank 5 allows counts from 1 to 4.
                int index = Integer.parseInt((String) payload);
                int count = Integer.parseInt(formPanel.field.getText());
                activeDialog = null;
                if (count > 0 && count < Player.getLocalPlayer().inventory[index].rank) {
                    PacketSender.getInstance().sendByteIntPair(index, count);
                    return;
                }
                showDialogMessage(StringTable.invalidCount);
                return;
            }
            case 88836:
                // Opens the form with a 6-character limit for the MESSAGE_CONFIRM case;
                // clearDialogs later restores the limit to 500.
                formPanel.field.setMaxLength(6);
                formPanel.show(StringTable.promptTitle, new UiWidget(StringTable.confirmLabel, instance, MESSAGE_CONFIRM, null), 1);
                return;
            case 88837:
            {
                String text = formPanel.field.getText();
                clearDialogs();
                try {
                    PacketSender.getInstance().sendIntMin(Integer.parseInt(text.trim()));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 88838:
            {
                // Both trimmed fields need at least six characters and numeric values of at least
                // 99999. "000123" passes the length check but parses to 123 and is rejected as out
                // of range.
                String first = loginForm.field1.getText().trim();
                String second = loginForm.field2.getText().trim();
                clearDialogs();
                if (first.length() >= 6 && second.length() >= 6) {
                    try {
                        int numValue1 = Integer.parseInt(first);
                        int numValue2 = Integer.parseInt(second);
                        if (numValue1 >= 99999 && numValue2 >= 99999) {
                            PacketSender.getInstance().sendTwoInts(numValue1, numValue2);
                            return;
                        }
                        showDialogMessage(StringTable.outOfRange);
                        return;
                    } catch (Exception e) {
                        showDialogMessage(StringTable.badNumber);
                        return;
                    }
                }
                showDialogMessage(StringTable.emptyField);
                return;
            }
            case 88839:
            {
                // The number is only validated here. The text travels as the payload of 888391 and
                // is parsed again and sent if the user confirms.
                String text = formPanel.field.getText();
                clearDialogs();
                try {
                    Integer.parseInt(text);
                    showChoice(StringTable.confirmPrompt, 888391, text, MESSAGE_CANCEL, null);
                    return;
                } catch (Exception e) {
                    NoticeBar.enqueueStyled(StringTable.invalidNumber, 20, BitmapFont.hudFont);
                    return;
                }
            }
            case 88840:
            {
                Player player = (Player) payload;
                clearDialogs();
                PacketSender.getInstance().sendIntPacket(player.id);
                return;
            }
            case 88841:
            {
                Player player = (Player) payload;
                clearDialogs();
                PacketSender.getInstance().sendIntRound(player.id);
                return;
            }
            case 88842:
                PacketSender.getInstance().sendDismissRequest();
                return;
            case 88843:
            {
                String text = formPanel.field.getText();
                clearDialogs();
                if (text.equals("")) {
                    showDialogMessage(StringTable.emptyText);
                    return;
                }
                PacketSender.getInstance().sendSearchText(text);
                return;
            }
            case 888181:
            {
                short value = ((Short) payload).shortValue();
                PacketSender.getInstance().sendShortTextAlt(value, formPanel.field.getText());
                clearDialogs();
                return;
            }
            case MESSAGE_CONFIRM:
            {
                // Needs at least six characters before parsing; shorter text shows the empty-field
                // message.
                String text = formPanel.field.getText();
                clearDialogs();
                if (text.length() >= 6 && !text.equals("")) {
                    try {
                        PacketSender.getInstance().sendIntLimit(Integer.parseInt(text));
                        return;
                    } catch (Exception e) {
                        showDialogMessage(StringTable.badNumber);
                        return;
                    }
                }
                showDialogMessage(StringTable.emptyField);
                return;
            }
            case 888391:
                try {
                    clearDialogs();
                    int value = Integer.parseInt((String) payload);
                    PacketSender.getInstance().sendIntSeed(value);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2042001:
                ConfigLoader.instance.probeEncoding();
                return;
            case 2042002:
                activeDialog = null;
                // Rebuilds the screens and then shows the splash screen and continues the game, in
                // that order.
                initScreens();
                SplashScreen.getInstance().show();
                SplashScreen.getInstance().continueGame();
                return;
            default:
                break;
        }
    }

    /**
     * Paints one frame in layers: the current screen unless a resume is pending, then the banner,
     * then the dialog or list menu, then the session overlay and any countdown.
     */
    @Override
    protected final void paintContent(Graphics original) {
        // The wrapper is reused, so it is pointed at this frame's Graphics before any drawing.
        this.graphicsWrapper.g = original;
        try
        {
            if (currentScreen != null && !resumePending) {
                currentScreen.paint(this.graphicsWrapper);
                this.graphicsWrapper.setClip(0, 0, screenWidth, screenHeight);
            }

            // Translating by the negative of the current translation returns the origin to 0,0.
            // Together with the reset clip, this undoes whatever the screen left behind before the
            // overlays draw.
            this.graphicsWrapper.translate(-this.graphicsWrapper.getTranslateX(), -this.graphicsWrapper.getTranslateY());
            this.graphicsWrapper.setClip(0, 0, screenWidth, screenHeight);

            MessageBanner.render(this.graphicsWrapper);

            // A dialog hides the list menu; only one of them is painted per frame.
            if(activeDialog != null)
                activeDialog.paint(this.graphicsWrapper);
            else if(effectsManager.active)
                effectsManager.paint(this.graphicsWrapper);

            Session.render(this.graphicsWrapper);

            if (countdownSeconds > 0) {
                // This reopens the timed notice on every frame while the countdown runs, so it
                // cannot expire before the countdown ends.
                showNotice(countdownPrefix + countdownSeconds + "");
            }
        } catch (Exception e) {
            // Ignore paint errors
        }
    }

    /**
     * Timed notices set a 500 timer and the animating flag on the shared dialog, with no buttons;
     * showWarning and showNotice do the same with their own text.
     */
    public static void showTimedMessage()
    {
        dialog.timer = 500;
        dialog.setMessage(StringTable.defaultMessage, null, null, null);
        activeDialog = dialog;
        dialog.animating = true;
    }

    public static void showWarning(String message)
    {
        dialog.timer = 500;
        dialog.setMessage(message, null, null, null);
        activeDialog = dialog;
        dialog.animating = true;
    }

    public static void showNotice(String message)
    {
        dialog.timer = 500;
        dialog.setMessage(message, null, null, null);
        activeDialog = dialog;
        dialog.animating = true;
    }

    /**
     * Message with a single close button that fires MESSAGE_CANCEL, which just clears
     * activeDialog.
     */
    public static void showMessageWithClose(String message) {
        dialog.setMessage(message, null, new UiWidget(StringTable.closeLabel, instance, MESSAGE_CANCEL, null), null);
        activeDialog = dialog;
        dialog.animating = true;
    }

    public static void showDefaultMessage()
    {
        showMessageWithClose(StringTable.defaultMessage);
    }

    /**
     * Like showMessageWithClose but with a back label and without setting the animating flag.
     */
    public static void showDialogMessage(String message) {
        dialog.setMessage(message, null, new UiWidget(StringTable.backLabel, instance, MESSAGE_CANCEL, null), null);
        activeDialog = dialog;
    }

    public static void showDialogWithId(String message, int payload, Object type) {
        // Places the back button 35 px left of the screen centre and 50 px above the bottom edge,
        // firing the caller's id.
        dialog.setMessage(message, null, new UiWidget(StringTable.backLabel, instance, payload, null, screenWidth / 2 - 35, screenHeight - 50), null);
        activeDialog = dialog;
    }

    public static void showDialog(String message, UiWidget okButton, UiWidget cancelButton) {
        dialog.setMessage(message, okButton, null, cancelButton);
        activeDialog = dialog;
    }

    public static void showAction(String message, UiWidget okButton) {
        dialog.setMessage(message, null, okButton, null);
        activeDialog = dialog;
    }

    public static void showChoice(String message, int okButtonId, Object okButtonData, int cancelButtonId, Object cancelButtonData) {
        concatPrefix.concat(String.valueOf(cancelButtonId));
        // The middle widget has an empty label but the same id and data as the primary button, so
        // both fire okButtonId.
        dialog.setMessage(message, new UiWidget(StringTable.primaryLabel, instance, okButtonId, okButtonData),
                new UiWidget("", instance, okButtonId, okButtonData),
                new UiWidget(StringTable.cancelButton, instance, cancelButtonId, cancelButtonData));
        activeDialog = dialog;
    }

    public final void showPrompt(String okLabel, String cancelLabel, String bindkeys, String titleMessage)
    {
        dialog.setMessage(titleMessage, new UiWidget(okLabel, this, MESSAGE_PROMPT, bindkeys), null, new UiWidget(cancelLabel, this, MESSAGE_CANCEL, null));
        activeDialog = dialog;
    }

    /**
     * Loads the three menu button images and marks both timed-effect slots free. It skips all of
     * this in low-memory mode, so startTimedEffect returns before touching pathUsed in that mode.
     */
    private static void initEffects()
    {
        if(!lowMemoryMode)
        {
            buttonImages = new Image[3];
            for(int i = 0; i < 3; i++)
                buttonImages[i] = loadImage(menuImagePrefix + i + imageSuffix);
            pathX = new int[2];
            pathY = new int[2];
            pathUsed = new int[2];
            pathUsed[1] = -1;
            pathUsed[0] = -1;
        }
    }

    /**
     * Runs from the static initializer. Any field left empty counts as absent: submitStatistics
     * falls back to its own prefix, and an empty platform key disables the platform check.
     */
    private static void initStrings()
    {
        platformPropertyKey = decodeString(new byte[] {});
        platformPrefix = decodeString(new byte[] {});
        animFramePrefix = decodeString(new byte[] {});
        imageSuffix = decodeString(new byte[] {});
        cursorImagePath = decodeString(new byte[] {});
        hudFramePrefix = decodeString(new byte[] {});
        lowMemoryRecordKey = decodeString(new byte[] {5, 127, 96, 0, -101, -3, -98, 63, -67, 95, 0, -12});
        if (lowMemoryRecordKey.length() == 0) lowMemoryRecordKey = "GameCanvas.lowMemoryRecordKey"; // hidden store name: a name of its own, apart from the others
        statusPrefix = decodeString(new byte[] {});
        suffixA = decodeString(new byte[] {});
        suffixB = decodeString(new byte[] {});
        layerImagePrefix = decodeString(new byte[] {});
        imageForLevel10 = decodeString(new byte[] {});
        imageForLevel12 = decodeString(new byte[] {});
        ornamentPathA = decodeString(new byte[] {});
        bgImagePrefix3 = decodeString(new byte[] {});
        bgImagePrefix1 = decodeString(new byte[] {});
        bgImagePrefix2 = decodeString(new byte[] {});
        imageForLevel13 = decodeString(new byte[] {});
        countdownPrefix = decodeString(new byte[] {});
        concatPrefix = decodeString(new byte[] {});
        pathInfix2 = decodeString(new byte[] {});
        pathInfix1 = decodeString(new byte[] {});
        menuImagePrefix = decodeString(new byte[] {});
    }

    /**
     * Main loop body, one pass per frame. In order it runs the countdown, blink pulses, counters,
     * dialog or menu update, screen update and input, the GameState timer, the banner timer, any
     * pending reset, and then a synchronous repaint.
     */
    @Override
    public final void run()
    {
        try
        {
            // Short delay before the loop starts.
            Thread.sleep(10L);
        } catch(InterruptedException ex) { }

        running = true;

        while(running) {
            try {
                // Countdown before the bot starts
                if (countdownSeconds > 0 && (currentTime = System.currentTimeMillis()) - countdownLastTime >= 1000L) {
                    if (--countdownSeconds == 0) {
                        BotMain.startBot();
                    }
                    // Stamping currentTime only when a second has passed keeps one decrement per
                    // elapsed second, however many frames run in between.
                    countdownLastTime = currentTime;
                }

                long now = System.currentTimeMillis();
                long elapsed;

                // Pulse: true for a single tick once 780 ms have passed, because the next tick
                // sees the flag set and takes the else branch. blinkFlag2 below pulses the same
                // way every 7800 ms.
                if(now - blinkStartTime >= 780L && !blinkFlag) {
                    blinkStartTime = now;
                    blinkFlag = true;
                } else {
                    blinkFlag = false;
                }

                if(now - lastSyncTime >= 7800L && !blinkFlag2) {
                    lastSyncTime = now;
                    blinkFlag2 = true;
                } else {
                    blinkFlag2 = false;
                }

                if (pendingCounter > 0) pendingCounter--;

                // Frame counter that wraps 0 to 59.
                if (++PlayScreen.counter >= 60) {
                    PlayScreen.counter = 0;
                }

                frameCounter++;
                // Every 10000 frames, which is roughly 400 seconds at 40 ms per frame, the app
                // exits if it is on the title screen and no key or press came in the last 20
                // seconds.
                if(frameCounter > 10000) {
                    if ((System.currentTimeMillis() - lastTickTime2 > 20000L) && (currentScreen == titleScreen)) { //Exit app if idle in title screen
                        GameMidlet.instance.notifyDestroyed();
                    }
                    frameCounter = 0;
                }
                if (currentScreen != null) {
                    if (activeDialog != null) {
                        activeDialog.update();
                    } else if (effectsManager.active) {
                        effectsManager.updateScroll();
                        effectsManager.update();
                    }

                    // handleInput still runs when the update is skipped, so input keeps being read
                    // during a pending resume.
                    if (!resumePending) currentScreen.onUpdate();

                    currentScreen.handleInput();
                }

                long currentTime2 = System.currentTimeMillis();
                // One-shot timer: the flag is cleared before dispatch, so a throwing handler does
                // not fire again, and a counter of 0 dispatches nothing.
                if (GameState.enabled && currentTime2 > GameState.elapsedMillis) {
                    GameState.enabled = false;
                    try {
                        if (GameState.counter > 0) {
                            Session.getInstance().onEvent(GameState.counter, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The banner title clears on the tick its duration reaches zero.
                if (MessageBanner.duration > 0 && --MessageBanner.duration == 0) {
                    MessageBanner.clearTitle();
                }

                if (repaintRequired) {
                    resetGame();
                }

                // serviceRepaints blocks until paintContent finishes, so each frame is painted
                // before the sleep.
                GameCanvas2.instance.repaint();
                GameCanvas2.instance.serviceRepaints();

                // Sleeps off the rest of a 40 ms frame; a 15 ms frame sleeps 25 ms. Overlong
                // frames still sleep 1 ms.
                elapsed = System.currentTimeMillis() - now;
                try {
                    if (elapsed < 40L)
                    {
                        Thread.sleep(1L * (40L - elapsed));
                    } else {
                        Thread.sleep(1L);
                    }
                } catch(InterruptedException ex) { }
            }
            catch(Exception e) {
                // A failing frame waits one second, prints the error and the loop goes on.
                try {
                    Thread.sleep(1000L);
                } catch(InterruptedException ex1) {
                    ex1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns to the server-select screen and rebuilds player and session state for
     * Config.startLevel. The resets share one try, so a failure skips the steps after it but
     * leaves the loop running.
     */
    public void resetGame() {
        repaintRequired = false;

        networkHandler.show();

        try {
            Player.resetPlayer();
            Session.initGame();
            Session.resetLevel();

            GameCanvas.clearDialogs();
            MessageBanner.clearTitle();
            // The session is suspended and the camera placed before setLevel computes layers for
            // the starting world.
            Session.setSuspended(true);
            Session.cameraX = 100;
            setLevel(Config.startLevel); //Set world

            Session.goldDrops.removeAllElements();
            Session.items.removeAllElements();
            Session.projectiles.removeAllElements();
            Session.floatingTexts.removeAllElements();
            Player.pendingAction = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers shakeTimer once per call and stops shaking once it goes below zero. A timer of 2
     * gives three calls: 1, 0, then -1, which ends the shake.
     */
    public static void updateShake()
    {
        if(shaking)
        {
            shakeTimer--;
            if(shakeTimer < 0)
                shaking = false;
        }
    }

    public static void updateLayerScroll()
    {
        // The ornaments drift only when hudImage exists and low-memory mode is off.
        if(lowMemoryMode || hudImage == null)
            return;
        // Ornament i moves 1 px right every (i + 2) << 3 frames, so entries 0, 1 and 2 move every
        // 16, 24 and 32 frames. Past viewWidth plus half the image width, it wraps to minus half
        // the width and re-enters from the left.
        for(int i = 0; i < scrollX.length; i++)
            if(frameCounter % (i + 2 << 3) == 0 && ++scrollX[i] > Session.viewWidth + (ScaledGraphics.getImageWidth(hudImage) >> 1))
                scrollX[i] = -(ScaledGraphics.getImageWidth(hudImage) >> 1);

    }

    /**
     * Hit test shifted by a scroller's offsets, with x offset by offsetY and y by offsetX as
     * written. Edges are inclusive, with the same held-or-released rule as the other tests.
     */
    public static boolean isPointerInRect(int x1, int y1, int w, int h, ListScroller scroller)
    {
        int x = pointerX + scroller.offsetY;
        int y = scroller.offsetX + pointerY;
        if(!pointerHeld && !pointerReleasedFlag)
            return false;
        if(x >= x1 && x <= x1 + w && y >= y1 && y <= y1 + h)
            return true;
        else
            return false;
    }

    /**
     * Closes any dialog and restores the 500-character limit on the form fields, undoing shorter
     * limits such as the 6 set for 88836.
     */
    public static void clearDialogs() {
        if (formPanel != null) formPanel.field.setMaxLength(500);
        if (loginForm != null) {
            loginForm.field1.setMaxLength(500);
            loginForm.field2.setMaxLength(500);
        }
        activeDialog = null;
    }

    public final void advanceEffects()
    {
        // Each active effect advances one frame per call and goes idle after frame 4, so it shows
        // five frames. Effect 0 drifts left and effect 1 right, and both move up by 1 px per call.
        if(!lowMemoryMode)
            for(int i = 0; i < 2; i++)
                if(effectFrame[i] != -1)
                {
                    effectFrame[i]++;
                    if(effectFrame[i] >= 5)
                        effectFrame[i] = -1;
                    if(i == 0)
                        effectY[i]--;
                    else
                        effectY[i]++;
                    effectX[i]--;
                }

    }

    /**
     * Inclusive test against the camera view, with 30 px of slack below the bottom edge.
     */
    public static boolean isInsideView(int x, int y)
    {
        if(x < Session.cameraX)
            return false;
        if(x > Session.cameraX + Session.viewWidth)
            return false;
        if(y < Session.cameraY)
            return false;
        return y <= Session.cameraY + Session.viewHeight + 30;
    }

    /**
     * Effect type 1 uses slot 0 and any other type uses slot 1. A busy slot refuses the request
     * and returns false. j is the horizontal and k the vertical start, as drawEffects reads them.
     */
    public final boolean startEffect(int i, int j, int k)
    {
        if(lowMemoryMode)
            return false;
        int l = i != 1 ? 1 : 0;
        if(effectFrame[l] != -1)
            return false;
        effectFrame[l] = 0;
        effectY[l] = j;
        effectX[l] = k;
        return true;
    }

    public final void drawEffects(ScaledGraphics g)
    {
        // Draws only active, on-view effects, centred on their point; anchor 3 is HCENTER plus
        // VCENTER.
        if(!lowMemoryMode)
            for(int i = 0; i < 2; i++)
                if(effectFrame[i] != -1 && isInsideView(effectY[i], effectX[i]))
                    g.drawImage(effectImages[i][effectFrame[i]], effectY[i], effectX[i], 3);

    }

    /**
     * Paints the level background. Image sets 1 and 2 get plain black. Shaking flashes the whole
     * view. With layers ready, each layer is tiled with its own parallax offset, back to front
     * with ornaments in between. Anything else gets a plain fill of the level color.
     */
    public static void drawBackground(ScaledGraphics g)
    {
        if (GameBot.imageSetId != 1 && GameBot.imageSetId != 2) {
            if (shaking) {
                // Flash between white and black while shaking
                if (frameCounter % 10 > 7) {
                    // White shows on frames whose count ends in 8 or 9 modulo 10, black on the
                    // other eight.
                    g.setColor(16777215);
                } else {
                    g.setColor(0);
                }
                g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
                return;
            }
            // releaseImages nulls levelImages, so after it this branch is skipped until setLevel
            // runs again.
            if (layersReady && !lowMemoryMode && levelImages != null) {
                g.setColor(levelBackColor);
                // Sky: the level color fills the view down to layerYA.
                g.fillRect(0, 0, Session.viewWidth, layerYA);
                if (levelId >= 0 && levelId <= 1) {
                    if (levelImages[0] != null) {
                        // Tiling starts at minus the camera's scaled offset modulo the tile width.
                        // With cameraX 100, a shift of 1 and width 24, the start is -(50 % 24) =
                        // -2, and tiles follow at 22, 46 and so on.
                        for (int x = -((Session.cameraX >> 1) % 24); x < Session.viewWidth; x += 24) {
                            g.drawImage(levelImages[0], x, layerYB, 0);
                        }
                    }
                    if (levelImages[1] != null) {
                        for (int x = -((Session.cameraX >> 2) % 24); x < Session.viewWidth; x += 24) {
                            g.drawImage(levelImages[1], x, layerYC, 0);
                        }
                    }
                    if (levelImages[3] != null) {
                        for (int x = -((Session.cameraX >> 4) % 64); x < Session.viewWidth; x += 64) {
                            g.drawImage(levelImages[3], x, layerYD, 0);
                        }
                    }
                    if (hudImage2 != null) {
                        g.drawImage(hudImage2, hintX, hintY, 3);
                    }
                    if (hudImage != null) {
                        for (int i = 0; i < 2; i++) {
                            g.drawImage(hudImage, scrollX[i], scrollY[i], 3);
                        }
                    }
                    if (levelImages[2] != null) {
                        for (int x = -((Session.cameraX >> 3) % 192); x < Session.viewWidth; x += 192) {
                            g.drawImage(levelImages[2], x, layerY, 0);
                        }
                        return;
                    }
                } else if (levelId >= 2 && levelId <= 6) {
                    if (hudImage2 != null) {
                        g.drawImage(hudImage2, hintX, hintY, 3);
                    }
                    if (hudImage != null) {
                        for (int i = 0; i < scrollX.length; i++) {
                            g.drawImage(hudImage, scrollX[i], scrollY[i], 3);
                        }
                    }
                    if (levelId != 2) {
                        if (levelImages[3] != null) {
                            // Levels 3 to 6 tile with the per-level speeds and the widths measured
                            // in setLevel, back layer 3 first and ground layer 0 last. Level 2
                            // shows only the sky and ornaments.
                            for (int x = -((Session.cameraX >> levelLayerSpeeds[3]) % levelImageWidths[3]); x < Session.viewWidth; x += levelImageWidths[3]) {
                                g.drawImage(levelImages[3], x, layerYD, 0);
                            }
                        }
                        if (levelImages[2] != null) {
                            for (int x = -((Session.cameraX >> levelLayerSpeeds[2]) % levelImageWidths[2]); x < Session.viewWidth; x += levelImageWidths[2]) {
                                g.drawImage(levelImages[2], x, layerY, 0);
                            }
                        }
                        if (levelImages[1] != null) {
                            for (int x = -((Session.cameraX >> levelLayerSpeeds[1]) % levelImageWidths[1]); x < Session.viewWidth; x += levelImageWidths[1]) {
                                g.drawImage(levelImages[1], x, layerYF, 0);
                            }
                        }
                        if (levelImages[0] != null) {
                            for (int x = -((Session.cameraX >> levelLayerSpeeds[0]) % levelImageWidths[0]); x < Session.viewWidth; x += levelImageWidths[0]) {
                                g.drawImage(levelImages[0], x, layerYE, 0);
                            }
                            return;
                        }
                    }
                } else if (levelId >= 7 && levelId <= 16) {
                    // Levels 7 to 16 fill the whole view first, because their layers do not start
                    // at layerYA.
                    g.setColor(levelBackColor);
                    g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
                    if (levelId != 8 && levelImages[3] != null) {
                        for (int x = -((Session.cameraX >> levelLayerSpeeds[3]) % levelImageWidths[3]); x < Session.viewWidth; x += levelImageWidths[3]) {
                            if (levelId != 11 && levelId != 12) {
                                g.drawImage(levelImages[3], x, layerYD, 0);
                            } else {
                                // Levels 11 and 12 pin layer 3 to the bottom of the view instead
                                // of using layerYD.
                                g.drawImage(levelImages[3], x, Session.viewHeight - ScaledGraphics.getImageHeight(levelImages[3]), 0);
                            }
                        }
                    }
                    if (levelId != 8 && levelId != 11 && levelId != 12 && levelImages[2] != null) {
                        if (Config.mapTheme == 45) {
                            g.drawImage(levelImages[2], Session.viewWidth, layerY, 0);
                        } else {
                            for (int x = -((Session.cameraX >> levelLayerSpeeds[2]) % levelImageWidths[2]); x < Session.viewWidth; x += levelImageWidths[2]) {
                                if (levelId == 14) {
                                    g.drawImage(levelImages[2], x, layerY + 12, 0);
                                } else {
                                    g.drawImage(levelImages[2], x, layerY, 0);
                                }
                            }
                        }
                    }
                    if (levelId != 11 && levelId != 12 && levelImages[1] != null && Config.mapTheme != 52) {
                        for (int x = -((Session.cameraX >> levelLayerSpeeds[1]) % levelImageWidths[1]); x < Session.viewWidth; x += levelImageWidths[1]) {
                            g.drawImage(levelImages[1], x, layerYF, 0);
                        }
                    }
                    if (Config.mapTheme == 45 || Config.mapTheme == 55) {
                        // Themes 45 and 55 paint a dark fill from 20 px below the ground layer's
                        // top to the bottom, underneath the ground tiles drawn next.
                        g.setColor(1114112);
                        g.fillRect(0, layerYE + 20, Session.viewWidth, Session.viewHeight);
                    }
                    if (levelImages[0] != null) {
                        for (int x = -((Session.cameraX >> levelLayerSpeeds[0]) % levelImageWidths[0]); x < Session.viewWidth; x += levelImageWidths[0]) {
                            g.drawImage(levelImages[0], x, layerYE, 0);
                        }
                    }
                    if (hudImage != null) {
                        if (levelId != 13 && levelId != 15) {
                            for (int i = 0; i < 2; i++) {
                                g.drawImage(hudImage, scrollX[i], scrollY[i], 3);
                            }
                            return;
                        }
                        // Levels 13 and 15 draw their ornaments 130 px above the positions
                        // setLevel computed.
                        for (int i = 0; i < 2; i++) {
                            g.drawImage(hudImage, scrollX[i], scrollY[i] - 130, 3);
                        }
                        return;
                    }
                }
                return;
            }
            // Fallback when layers are not ready, in low-memory mode or after releaseImages.
            g.setColor(levelBackColor);
            g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, Session.viewWidth, Session.viewHeight);
    }

    /**
     * Clears the pending-resume state and asks the next run tick to call resetGame.
     */
    public final void resume()
    {
        resumePending = false;
        repaintRequired = true;
    }

    public static void submitStatistics(int score) {
        String statusText = (statusPrefix.length() == 0 ? "socket://" : statusPrefix) + GameMidlet.statusText + ":" + GameMidlet.sessionId;
        if(isSpecialPlatform) {
            if(!musicOn)
                statusText += suffixA;
            else
                statusText += suffixB;
        }
        ServerConnection.getInstance().connect(statusText);
    }

    /**
     * Drops the layer and ornament images; drawBackground falls back to a plain fill until
     * setLevel reloads them.
     */
    public static void releaseImages() {
        levelImages = null;
        hudImage = null;
        hudImage2 = null;
    }

    public static boolean startTimedEffect(int x, int y) {
        if(lowMemoryMode)
            return false;
        // Slot 0 is used when free, otherwise slot 1. The call fails when both are taken.
        int i = pathUsed[0] == -1 ? 0 : 1;
        if(pathUsed[i] != -1)
            return false;
        pathUsed[i] = 0;
        pathX[i] = x;
        pathY[i] = y;
        return true;
    }

    public static void drawTile(int x, int y, ScaledGraphics g, boolean selected)
    {
        // The cursor image holds three 16x16 frames stacked vertically, and the frame cycles with
        // frameCounter. Frame 2 is read from y = 32 and drawn centred on x, y.
        int frame = (frameCounter % 3);
        g.drawRegion(cursorImage, 0, frame << 4, 16, 16, 0, x, y, 3);
    }

    /**
     * True once 800 ms have passed since the last key press or pointer press.
     */
    public static boolean isIdle()
    {
        if(System.currentTimeMillis() - lastTickTime2 >= 800L)
        {
            return true;
        } else
        {
            return false;
        }
    }
}
