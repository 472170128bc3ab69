/*
 * Drives the game's single full-screen canvas: it sizes the screen, loads shared artwork, turns
 * key and touch events into shared static flags, and runs the frame loop that updates and repaints
 * whatever screen or dialog is active. The thread started by startThread runs run(), which
 * advances timers, lets the active dialog or message menu and then the current screen process
 * actions, and calls repaint. That makes paint() draw the screen, the title banner, the dialog and
 * the overlay. Dialog buttons route their message codes back into onEvent, which mostly clears the
 * dialog and sends a request through ServerLink. setupLevel must run before drawBackground can
 * draw parallax layers; releaseImages drops them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class MainCanvas extends Screen implements Listener, Runnable {

   // --- Static fields ---
   public static MessageBox dialogs;
   /**
    * Y of parallax layer 2, computed in setupLevel.
    */
   private static int bottomLayerY;
   public static boolean narrowScreen;
   public static int screenHeight;
   private static String level12LayerPath;
   private static String level10LayerPath;
   /**
    * Set when a touch is released and cleared by clearKeyStates, so hit tests still report the
    * release point for the frames in between.
    */
   public static boolean pointerPending;
   public static int pointerX;
   public static int pointerY;
   public static boolean paused;
   /**
    * Set on release of selected keys; only keyReleased writes it here.
    */
   private static boolean[] keyLatched;
   private static Image[] layerImages;
   public static OneFieldDialog inputPanel;
   /**
    * Right-shift counts per layer, not divisors: cameraX >> 3 moves that layer at one eighth of
    * the camera speed.
    */
   private static int[] scrollDivisors;
   public static Image auxImage;
   public static int pressY;
   public static Image extraImage;
   /**
    * Per-slot state for claimTouchSlot; -1 marks a free slot.
    */
   private static int[] touchSlotActive;
   /**
    * Write position in the four-entry touchHistory ring.
    */
   private static int touchIndex;
   private static String cursorImagePrefix;
   private static String lowMemoryKey;
   public static MainCanvas instance;
   public static boolean periodicFlag;
   private static String level2IconAPath;
   private Graphics2 screenGraphics = new Graphics2();
   public static Image[] bannerFrames;
   private static String platformPrefix;
   public static BaseScreen currentScreen;
   private static String altIconAPath;
   public static MenuScreen menuScreen;
   private static Image[][] pieceFrames;
   /**
    * Time of the last touch press or key press; used by isTouchIdle and the idle quit check in
    * run.
    */
   private static long lastTouchTime;
   private static boolean specialPlatform;
   public static long lastSecond;
   /**
    * Set on key press and cleared only by clearKeyStates, so a short press is still seen after the
    * key is released.
    */
   public static boolean[] keyDownFlags;
   public static int screenWidth;
   /**
    * Background level chosen by setupLevel; -1 until a level is set.
    */
   public static int levelId;
   /**
    * Frame count advanced once per loop pass and wrapped to 0 after 10000.
    */
   public static int frameCounter;
   public static boolean inputEnabled;
   /**
    * Holds the y coordinate of each cursor animation despite its name; updateTouchFeedback
    * decrements it so the cursor rises.
    */
   private int[] cursorTimers;
   /**
    * Y of parallax layer 3.
    */
   private static int bottomY;
   /**
    * Height of the solid sky fill at the top of the background; the decoration positions derive
    * from it.
    */
   private static int panelY;
   private static String pathPrefixOther;
   /**
    * X of each of the two cursor animations.
    */
   private int[] cursorX;
   public static int flashCounter;
   public static ScrollMenu messageBox;
   private static String level2IconBPath;
   /**
    * Y of each cloud decoration, paired by index with textX.
    */
   private static int[] labelY;
   private static String bannerImagePrefix;
   private static String platformPropertyKey;
   public static boolean wideScreen;
   public static boolean hasPointer;
   public static Image[] frameImages;
   public static int pressX;
   /**
    * Keeps run() looping; the loop ends only when this is false.
    */
   static boolean runningFlag;
   /**
    * Set by resumeGame and consumed by run(), so the reset executes on the loop thread.
    */
   private boolean resetPending;
   public static int shakeTimer;
   public static boolean stateFlag;
   public static boolean shakeActive;
   public static boolean tapFlag;
   private static long lastPeriodicTime;
   public static int tileSize;
   private static String iconBPath;
   public static int frameWidth;
   /**
    * Y of parallax layer 1 for levels 2 and up.
    */
   private static int y2;
   private static Image iconB;
   private static Image[] coverImages;
   private static Image iconA;
   public static BaseScreen activeDialog;
   /**
    * Held-key state: set on press and cleared on release, indexed like keyDownFlags.
    */
   public static boolean[] keyPressedFlags;
   /**
    * Solid fill colour for the current level, taken from Colors.backgroundColors.
    */
   private static int bgColor;
   private static String loadingImagePath;
   private static String pathSuffix;
   private static String coverImagePrefix;
   public static boolean modeFlag;
   public static RegistrationScreen registrationScreen;
   private static int iconAx;
   /**
    * Animation frame of each cursor, 0 to 4 while running and -1 when idle.
    */
   private int[] cursorFrames;
   private static String pathPrefixType2;
   /**
    * Y for each touch slot claimed by claimTouchSlot.
    */
   private static int[] touchSlotY;
   private static String layerImagePrefix;
   /**
    * The last four drag positions, written in a ring by pointerDragged.
    */
   private static Point2[] touchHistory;
   private static String statusPrefix;
   public static boolean menuActive;
   /**
    * Y of parallax layer 0 in levels 0 and 1: the view height minus that layer's height, plus the
    * vertical shift.
    */
   private static int panelYAlt;
   public static Panels panels;
   private static String dialogTag;
   private static String statusSuffixOff;
   public static int centerX;
   /**
    * Seconds left on the on-screen countdown; run() decrements it once per second and starts
    * BotController when it reaches zero.
    */
   public static int countdownSeconds;
   private static String statusSuffixOn;
   public static boolean lowMemory;
   private static String decorImagePath;
   private static int[] touchSlotX;
   /**
    * Time read by the countdown check in run().
    */
   public static long currentTime;
   private static int iconY;
   public static TwoFieldDialog formInputs;
   public static volatile int asyncState;
   private static Image loadingImage;
   public static boolean sessionValid;
   /**
    * Y of parallax layer 0 for levels 2 and up.
    */
   private static int xA;
   public static int lastKey;
   public static MenuScreen2 gameMenu;
   public static int centerY;
   private static String countdownPrefix;
   /**
    * Y of parallax layer 1 in levels 0 and 1; the vertical shift of other levels is also measured
    * from it.
    */
   private static int y1;
   /**
    * True only after setupLevel has computed layer positions with images loaded; drawBackground
    * falls back to a plain fill otherwise.
    */
   private static boolean layoutReady;
   /**
    * X of each cloud decoration; updateClouds moves these.
    */
   private static int[] textX;
   /**
    * Pixel width of each loaded layer image, used as the tiling step and wrap length.
    */
   private static int[] layerWidths;
   /**
    * True for a single frame roughly every 780 ms, giving screens a blink tick.
    */
   public static boolean blinkFlag;
   /**
    * Time of the last periodicFlag pulse.
    */
   private static long lastPeriodic;
   public static boolean pointerActive;
   public static PacketHandler storage;
   // seconds the server asks the client to wait before its next zone change
   public static int tickCounter;

   // --- Static initializer ---
   static {
      // The strings must exist before any other static use, since the constructor and loadImage
      // build paths from them.
      initStrings();
      lowMemory = false;
      inputEnabled = true;
      sessionValid = true;
      shakeActive = false;
      hasPointer = false;
      // Fourteen key slots: 0 to 9 for the digits, 10 for '*', 11 for '#', 12 and 13 for the two
      // soft keys; direction and select keys share the slots of 2, 4, 5, 6 and 8.
      keyDownFlags = new boolean[14];
      keyLatched = new boolean[14];
      keyPressedFlags = new boolean[14];
      touchHistory = new Point2[4];
      messageBox = new ScrollMenu();
      new SyncList();
      touchIndex = 0;
      bannerFrames = new Image[2];
      levelId = -1;
      lastTouchTime = 0L;
      new SyncList();
      paused = false;
      new SyncList();
   }

   // --- Constructor ---

   public MainCanvas() {
      // Full-screen mode is switched on before the size is read, because in MIDP it changes the
      // usable canvas size.
      GameCanvas.instance.setFullScreenMode(true);
      GameCanvas.instance.setScreen(this);
      MainCanvas.screenWidth = GameCanvas.instance.getScaledWidth();
      MainCanvas.screenHeight = GameCanvas.instance.getScaledHeight();
      MainCanvas.centerX = MainCanvas.screenWidth / 2;
      MainCanvas.centerY = MainCanvas.screenHeight / 2;
      // an empty (hidden) property key names no property: the platform is not the special one
      MainCanvas.specialPlatform = MainCanvas.platformPropertyKey.length() > 0
            && String.valueOf(System.getProperty(MainCanvas.platformPropertyKey)).indexOf(MainCanvas.platformPrefix) == 0;
      // Wide and narrow are only decided on touch devices; at 240 to 319 pixels both flags are
      // set.
      if (GameCanvas.instance.hasPointerEvents()) {
         MainCanvas.hasPointer = true;
         if (MainCanvas.screenWidth >= 240) {
            MainCanvas.wideScreen = true;
         }
         if (MainCanvas.screenWidth < 320) {
            MainCanvas.narrowScreen = true;
         }
      }
      MainCanvas.dialogs = new MessageBox();
      // Screens 160 pixels high or less get shorter title bars.
      if (MainCanvas.screenHeight <= 160) {
         Panels.titleHeight = 15;
         BaseScreen.titleBarHeight = 17;
      }
      MainCanvas.storage = new PacketHandler();
      // Published before the panels and menus below are built, since showAlert and the dialog
      // helpers pass this instance as the button listener.
      MainCanvas.instance = this;
      System.gc();
      panels = new Panels();
      if (!lowMemory) {
         if (pieceFrames == null) {
            // Two cursor animations of five frames each; the path joins the two digits, so cursor
            // 1 frame 3 loads prefix + "13" + suffix.
            pieceFrames = new Image[2][5];
            for (int cI = 0; cI < 2; cI++) {
               for (int fI = 0; fI < 5; fI++) {
                  pieceFrames[cI][fI] = loadImage(cursorImagePrefix + cI + fI + pathSuffix);
               }
            }
         }
         cursorX = new int[2];
         cursorTimers = new int[2];
         cursorFrames = new int[2];
         int[] q = cursorFrames;
         // -1 marks both cursors idle until claimSlot starts one.
         q[0] = q[1] = -1;
      }
      // Reads lowMemory, which is still false here; the stored setting below only changes it
      // afterwards.
      initCaches();
      StringConstants.initStrings(0);
      Config.init();
      MainCanvas.loadingImage = MainCanvas.loadImage(MainCanvas.loadingImagePath);
      if (MainCanvas.hasPointer) {
         for (int a = 0; a < 2; ++a) {
            MainCanvas.bannerFrames[a] = loadImage(MainCanvas.bannerImagePrefix + a + MainCanvas.pathSuffix);
         }
         // The size of banner frame 0 becomes frameWidth and tileSize for other code.
         MainCanvas.frameWidth = Graphics2.imageWidth(MainCanvas.bannerFrames[0]);
         MainCanvas.tileSize = Graphics2.imageHeight(MainCanvas.bannerFrames[0]);
         Graphics2.imageWidth(MainCanvas.bannerFrames[1]);
         Graphics2.imageHeight(MainCanvas.bannerFrames[1]);
      } else if (RecordStorage.readFirstByte(lowMemoryKey) == 1) {
         MainCanvas.lowMemory = true;
      }
      SpriteCache.loadImages();
      if (GameCanvas.instance.hasPointerEvents()) {
         new SyncList();
      }
      BaseScreen.loadImages();
      menuScreen = new MenuScreen();
   }

   /**
    * Fills the path, key and label strings through decodeString once, from the static initializer;
    * every path built later in this class starts from these values.
    */
   private static void initStrings() {
      platformPropertyKey = decodeString(new byte[] {});
      platformPrefix = decodeString(new byte[] {});
      cursorImagePrefix = decodeString(new byte[] {});
      pathSuffix = decodeString(new byte[] {});
      loadingImagePath = decodeString(new byte[] {});
      bannerImagePrefix = decodeString(new byte[] {});
      byte[] bs = new byte[12];
      bs[0] = 5;
      bs[1] = 127;
      bs[2] = 96;
      bs[4] = -101;
      bs[5] = -3;
      bs[6] = -98;
      bs[7] = 63;
      bs[8] = -67;
      bs[9] = 95;
      bs[11] = -12;
      // Names the record store from which the constructor reads the low-memory setting.
      lowMemoryKey = decodeString(bs);
      lowMemoryKey = lowMemoryKey.length() == 0 ? "MainCanvas.lowMemoryKey" : lowMemoryKey; // a hidden store name: the store is named after its field
      statusPrefix = decodeString(new byte[] {});
      statusSuffixOff = decodeString(new byte[] {});
      statusSuffixOn = decodeString(new byte[] {});
      layerImagePrefix = decodeString(new byte[] {});
      level10LayerPath = decodeString(new byte[] {});
      level12LayerPath = decodeString(new byte[] {});
      decorImagePath = decodeString(new byte[] {});
      iconBPath = decodeString(new byte[] {});
      level2IconAPath = decodeString(new byte[] {});
      level2IconBPath = decodeString(new byte[] {});
      altIconAPath = decodeString(new byte[] {});
      countdownPrefix = decodeString(new byte[] {});
      dialogTag = decodeString(new byte[] {});
      pathPrefixType2 = decodeString(new byte[] {});
      pathPrefixOther = decodeString(new byte[] {});
      coverImagePrefix = decodeString(new byte[] {});
   }

   // --- Static show methods ---

   public static void showBanner(String s) {
      MainCanvas.dialogs.autoCloseTicks = 500;
      MainCanvas.dialogs.setup(s, null, null, null);
      MainCanvas.activeDialog = MainCanvas.dialogs;
      MainCanvas.dialogs.showIcon = true;
   }

   /**
    * Same as showBanner.
    */
   public static void showNotice(String s) {
      MainCanvas.showBanner(s);
   }

   // --- Listener ---

   @Override
   public final void onEvent(int msgCode, Object data) {
      // Each code comes from a MenuButton built elsewhere; data holds the object that button was
      // created with, so its type depends on the code.
      switch (msgCode) {
         // Sends both form fields with flag byte 0; code 16081 sends the same fields with flag 1.
         case 1608:
            ServerLink.getInstance().sendTwoStringsAndByte(formInputs.firstField.getText(), formInputs.secondField.getText(),
                  (byte) 0);
            clearDialogs();
            return;

         // Sends the one-line input under code 100 together with the current World channel.
         case 1700:
            ServerLink.getInstance().sendShortStringByte((short) 100, inputPanel.textField.getText(), World.channel);
            clearDialogs();
            return;

         case 2024:
            ConfigLoader.instance.verifyConnection();
            return;

         // Goes back to the menu screen and closes the world.
         case 8880:
            clearDialogs();
            menuScreen.onEnter();
            World.getInstance().close(); // the stand-in answers with the character list
            return;

         // data is the link passed by showConfirm.
         case 8881:
            Util.openUrl((String) data);
            activeDialog = null;
            return;

         // Plain close: drops the dialog without resetting field lengths, unlike clearDialogs.
         case 8882:
            activeDialog = null;
            return;

         case 8883: { // element 0 is the message id, element 1 the text
            // The list is built by showDialogWithButton.
            SyncList bn1 = (SyncList) data;
            short tId = ((Short) bn1.elementAt(0)).shortValue();
            Util.showDialog((String) bn1.elementAt(1), tId);
            activeDialog = null;
         }
            return;

         case 8884:
            clearDialogs();
            gameMenu.onEnter();
            return;

         case 8885:
            GameMidlet.instance.notifyDestroyed();
            return;

         case 8886:
            // Confirm leads to code 8880 and cancel to 8882.
            showDialog(StringConstants.backToMenuQuestion,
                  new MenuButton(StringConstants.confirmLabel, instance, 8880, null),
                  new MenuButton(StringConstants.cancelLabel, instance, 8882, null));
            return;

         case 8887: {
            clearDialogs();
            int cardIdx = ((Integer) data).intValue();
            ServerLink.getInstance().sendIntD(cardIdx);
         }
            return;

         case 8888: {
            int choice = ((Integer) data).intValue();
            ServerLink.getInstance().sendInt81(choice);
            clearDialogs();
         }
            return;

         case 8889: {
            String cardData = (String) data;
            clearDialogs();
            ServerLink.getInstance().sendStringP(cardData);
         }
            return;

         case 8890:
            clearDialogs();
            ServerLink.getInstance().sendByte107(((Integer) data).intValue());
            return;

         case 8891:
            ServerLink.getInstance().sendByte107(0);
            activeDialog = null;
            return;

         case 16081:
            ServerLink.getInstance().sendTwoStringsAndByte(formInputs.firstField.getText(), formInputs.secondField.getText(),
                  (byte) 1);
            clearDialogs();
            return;

         case 88810: {
            int ai2 = ((Integer) data).intValue();
            clearDialogs();
            ServerLink.getInstance().sendIntQ(ai2);
         }
            return;

         case 88811:
            clearDialogs();
            ServerLink.getInstance().sendEmptyAB();
            return;

         case 88812: {
            Player2 sPlayer = (Player2) data;
            clearDialogs();
            ServerLink.getInstance().sendIntV(sPlayer.playerId);
         }
            return;

         case 88813: {
            clearDialogs();
            GameItem[] eItems = (GameItem[]) data;
            ServerLink.getInstance().sendUnitIdsC(eItems);
         }
            return;

         case 88814: {
            GameItem[] fhEvt = (GameItem[]) data;
            clearDialogs();
            ServerLink.getInstance().sendUnitIdsB(fhEvt);
         }
            return;

         case 88815:
            World.getInstance();
            World.restart();
            return;

         case 88816:
            ServerLink.getInstance().sendStringZ(formInputs.firstField.getText(), formInputs.secondField.getText());
            clearDialogs();
            return;

         case 88817:
            // Sends the target's id, or 0 with no target, with the current message menu selection.
            if (Player2.getLocalPlayer().target != null) {
               ServerLink.getInstance().sendFourBytes((byte) 0, Player2.getLocalPlayer().target.id,
                     messageBox.selected, 0);
               return;
            }
            ServerLink.getInstance().sendFourBytes((byte) 0, 0, messageBox.selected, 0);
            return;

         case 88818: {
            short fc = ((Short) data).shortValue();
            ServerLink.getInstance().sendShortString(fc, inputPanel.textField.getText());
            clearDialogs();
         }
            return;

         case 88819: {
            short sitemId = ((Short) data).shortValue();
            ServerLink.getInstance().sendShort34(sitemId);
            World.getInstance().refreshInventory();
         }
            return;

         case 88820: { // several choices become a menu, a single one is sent at once
            String[] options = (String[]) data;
            // Without a target nothing is sent and the menu is left unchanged.
            if (Player2.getLocalPlayer().target == null) {
               return;
            }
            // Captured now and given to every button, so 88821 receives the selection from before
            // the submenu replaced the items.
            Integer selected = new Integer(messageBox.selected);
            if (options.length <= 1) {
               ActionQueue.push("", 1, Player2.getLocalPlayer().target);
               ServerLink.getInstance().sendFourBytes((byte) 0, Player2.getLocalPlayer().target.id,
                     selected.intValue(), 0);
               return;
            }
            SyncList items = new SyncList();
            // options[0] gets no button: three options give buttons for options[1] and options[2].
            for (int i = 0; i < options.length - 1; i++) {
               items.addElement(new MenuButton(options[i + 1], instance, 88821, selected));
            }
            messageBox.setItems(items);
         }
            return;

         case 88821: {
            int itemIdx = ((Integer) data).intValue();
            ActionQueue.push("", 1, Player2.getLocalPlayer().target);
            // Sends the selection captured when the submenu was built and the selection current
            // when the button was pressed.
            ServerLink.getInstance().sendFourBytes((byte) 0, Player2.getLocalPlayer().target.id, itemIdx,
                  messageBox.selected);
         }
            return;

         case 88822:
            ActionQueue.push("", 1, Player2.getLocalPlayer().target);
            ServerLink.getInstance().sendFourBytes((byte) 0, Player2.getLocalPlayer().target.id,
                  messageBox.selected, 0);
            return;

         case 88823:
            showAlert(StringConstants.alertText88823);
            return;

         case 88824:
            showAlert(StringConstants.alertText88824);
            return;

         case 88825:
            showAlert(StringConstants.alertText88825);
            return;

         case 88826:
            showAlert(StringConstants.alertText88826);
            return;

         case 88827:
            showAlert(StringConstants.alertText88827);
            return;

         case 88828:
            showAlert(StringConstants.alertText88828);
            return;

         case 88829: { // search player by name
            String searchName;
            // Empty input sends nothing and the dialog stays open.
            if ((searchName = inputPanel.textField.getText()).equals("")) {
               return;
            }
            ServerLink.getInstance().sendStringAndInt(searchName, ((Integer) data).intValue());
            // Replaces the input dialog with a waiting message that has a Close button.
            showMessageAndQuit(StringConstants.waitText);
         }
            return;

         case 88830: {
            int ai3 = ((Integer) data).intValue();
            clearDialogs();
            ServerLink.getInstance().sendIntE(ai3);
         }
            return;

         case 88831: {
            int ai4 = ((Integer) data).intValue();
            clearDialogs();
            ServerLink.getInstance().sendIntR(ai4);
         }
            return;

         case 88832: {
            String cn = inputPanel.textField.getText();
            clearDialogs();
            if (!cn.equals("")) {
               ServerLink.getInstance().sendStringN(cn);
            }
         }
            return;

         case 88833: { // amount must lie between 0 and the player's money
            String goldInput = inputPanel.textField.getText();
            clearDialogs();
            if (!goldInput.equals("")) {
               try {
                  // Text that is not a number throws here and is ignored; the dialog is already
                  // closed, so nothing is shown.
                  int goldAmt = Integer.parseInt(goldInput);
                  // With money 100, "150" gives the invalid-amount notice and "100" is sent.
                  if (Player2.getLocalPlayer().money >= goldAmt && goldAmt >= 0) {
                     ServerLink.getInstance().sendIntL(goldAmt);
                  } else {
                     NoticeManager.enqueue(StringConstants.invalidAmountText, 20, Fonts.fontRegular);
                  }
               } catch (Exception e) {
               }
            }
         }
            return;

         case 88834: {
            String tradeInput = inputPanel.textField.getText();
            clearDialogs();
            if (!tradeInput.equals("")) {
               try {
                  int gid2 = Integer.parseInt(tradeInput);
                  // Zero and negative ids are dropped silently.
                  if (gid2 <= 0) {
                  } else {
                     ServerLink.getInstance().sendIntU(gid2);
                  }
               } catch (Exception e) {
               }
            }
         }
            return;

         case 88835: {
            int slot = Integer.parseInt((String) data);
            int count = Integer.parseInt(inputPanel.textField.getText());
            activeDialog = null;
            // The count must be strictly between 0 and the stack size: a stack of 5 accepts 1 to
            // 4, and 5 shows the alert.
            if (count > 0 && count < Player2.getLocalPlayer().items[slot].count) {
               ServerLink.getInstance().sendBytePairC(slot, count);
            } else {
               showAlert(StringConstants.invalidCountText);
            }
         }
            return;

         case 88836:
            // The six-character limit holds until clearDialogs sets it back to 500.
            inputPanel.textField.setMaxLength(6);
            inputPanel.show(StringConstants.codePrompt,
                  new MenuButton(StringConstants.sendLabel, instance, 888361, null), 1);
            return;

         case 88837: {
            String prizeInput = inputPanel.textField.getText();
            clearDialogs();
            try {
               // Surrounding spaces are trimmed; a value that is not a number is ignored.
               ServerLink.getInstance().sendIntG(Integer.parseInt(prizeInput.trim()));
            } catch (Exception e) {
            }
         }
            return;

         case 88838: { // both numbers need at least six digits
            String in1 = formInputs.firstField.getText().trim();
            String in2 = formInputs.secondField.getText().trim();
            clearDialogs();
            if (in1.length() >= 6 && in2.length() >= 6) {
               try {
                  int nval = Integer.parseInt(in1);
                  int mval = Integer.parseInt(in2);
                  // A six-digit text can still fall below the bound: "000123" parses to 123 and
                  // shows the too-small alert.
                  if (nval >= 99999 && mval >= 99999) {
                     ServerLink.getInstance().sendIntPair(nval, mval);
                  } else {
                     showAlert(StringConstants.numberTooSmallText);
                  }
               } catch (Exception e) {
                  showAlert(StringConstants.notNumberText);
               }
               return;
            }
            showAlert(StringConstants.tooShortText);
         }
            return;

         case 88839: {
            String outfitSel = inputPanel.textField.getText();
            clearDialogs();
            try {
               // Parsed only to check the text; the confirm dialog passes the text on to 888391.
               Integer.parseInt(outfitSel);
               showDialogWithIdAndAlt(StringConstants.confirmNumberQuestion, 888391, outfitSel, 8882, null);
            } catch (Exception e) {
               NoticeManager.enqueue(StringConstants.invalidNumberText, 20, Fonts.fontRegular);
            }
         }
            return;

         case 88840: {
            Player2 player = (Player2) data;
            clearDialogs();
            ServerLink.getInstance().sendIntJ(player.playerId);
         }
            return;

         case 88841: {
            Player2 kicked = (Player2) data;
            clearDialogs();
            ServerLink.getInstance().sendIntI(kicked.playerId);
         }
            return;

         case 88842:
            ServerLink.getInstance().sendEmptyAC();
            return;

         case 88843: {
            String bfs = inputPanel.textField.getText();
            clearDialogs();
            // Empty input shows an alert instead of sending.
            if (bfs.equals("")) {
               showAlert(StringConstants.emptyInputText);
               return;
            }
            ServerLink.getInstance().sendStringWithTarget(bfs);
         }
            return;

         case 88844: // a trade asked by another player (43): accepted
            clearDialogs();
            ServerLink.getInstance().sendIntC(((Integer) data).intValue());
            return;

         case 88845: // dead: respawn
            clearDialogs();
            ServerLink.getInstance().sendEmptyF();
            return;

         case 888181: {
            short sl = ((Short) data).shortValue();
            ServerLink.getInstance().sendStringAndShort((short) sl, inputPanel.textField.getText());
            clearDialogs();
         }
            return;

         case 888361: { // code needs at least six characters
            String dialogInput = inputPanel.textField.getText();
            clearDialogs();
            // Six or more characters are needed; a longer text that is not a number shows the
            // not-a-number alert.
            if (dialogInput.length() >= 6 && !dialogInput.equals("")) {
               try {
                  ServerLink.getInstance().sendIntP(Integer.parseInt(dialogInput));
               } catch (Exception e) {
                  showAlert(StringConstants.notNumberText);
               }
            } else {
               showAlert(StringConstants.tooShortText);
            }
         }
            return;

         case 888391:
            try {
               clearDialogs();
               // A value that is not a number is ignored after the dialog closes.
               int sel = Integer.parseInt((String) data);
               ServerLink.getInstance().sendIntH(sel);
            } catch (Exception e) {
            }
            return;

         case 2042001:
            ConfigLoader.instance.confirmConnection();
            return;

         case 2042002:
            // The dialogs and input panels are created here before the lobby opens; clearDialogs
            // checks them for null because they do not exist until then.
            activeDialog = null;
            initScreens();
            Lobby.getInstance().onEnter();
            Lobby.getInstance().refresh();
            return;

         default:
            break;
      }
   }

   // --- Key handling ---

   @Override
   protected final void keyReleased(int key) {
      // A release clears the typed character, so lastKey holds a key only while it is pressed.
      lastKey = 0;
      // Negative codes are the usual MIDP device codes for the directions, select and soft keys;
      // each is paired with a second code that some handsets send for the same key.
      switch (key) {
         case -39:
         case -2:
            // Releasing a direction clears its held flag but sets no latch.
            MainCanvas.keyPressedFlags[8] = false;
            return;
         case -38:
         case -1:
            MainCanvas.keyPressedFlags[2] = false;
            return;
         case -22:
         case -7:
            MainCanvas.keyPressedFlags[13] = false;
            MainCanvas.keyLatched[13] = true;
            return;
         case -21:
         case -6:
            MainCanvas.keyPressedFlags[12] = false;
            MainCanvas.keyLatched[12] = true;
            return;
         case -5:
         case 10:
            MainCanvas.keyPressedFlags[5] = false;
            MainCanvas.keyLatched[5] = true;
            return;
         case -4:
            MainCanvas.keyPressedFlags[6] = false;
            return;
         case -3:
            MainCanvas.keyPressedFlags[4] = false;
            return;
         case 35: // '#'
            MainCanvas.keyPressedFlags[11] = false;
            MainCanvas.keyLatched[11] = true;
            return;
         case 42: // '*'
            MainCanvas.keyPressedFlags[10] = false;
            MainCanvas.keyLatched[10] = true;
            return;
         case 48: // '0'
            MainCanvas.keyPressedFlags[0] = false;
            MainCanvas.keyLatched[0] = true;
            return;
         case 49: // '1'
            // Digit releases in the world change flags only while input is enabled and the local
            // player is not frozen.
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[1] = false;
               MainCanvas.keyLatched[1] = true;
            }
            return;
         case 50: // '2'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[2] = false;
               MainCanvas.keyLatched[2] = true;
            }
            return;
         case 51: // '3'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[3] = false;
               MainCanvas.keyLatched[3] = true;
            }
            return;
         case 52: // '4'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[4] = false;
               MainCanvas.keyLatched[4] = true;
            }
            return;
         case 53: // '5'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[5] = false;
               MainCanvas.keyLatched[5] = true;
            }
            break;
         case 54: // '6'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[6] = false;
               MainCanvas.keyLatched[6] = true;
            }
            return;
         case 55: // '7'
            MainCanvas.keyPressedFlags[7] = false;
            MainCanvas.keyLatched[7] = true;
            return;
         case 56: // '8'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[8] = false;
               MainCanvas.keyLatched[8] = true;
            }
            return;
         case 57: // '9'
            MainCanvas.keyPressedFlags[9] = false;
            MainCanvas.keyLatched[9] = true;
            return;
         default:
            break;
      }
   }

   public static void initScreens() {
      // Recomputes the size in case it changed since the constructor, then builds the screens that
      // event handling relies on.
      screenWidth = GameCanvas.instance.getScaledWidth();
      screenHeight = GameCanvas.instance.getScaledHeight();
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      registrationScreen = new RegistrationScreen();
      gameMenu = new MenuScreen2();
      new OptionsScreen();
      inputPanel = new OneFieldDialog();
      formInputs = new TwoFieldDialog();
   }

   @Override
   protected final void pointerPressed(int x, int y) {
      // tapFlag starts true at each press; pointerDragged clears it once the finger moves far
      // enough.
      MainCanvas.pointerActive = true;
      MainCanvas.tapFlag = true;
      MainCanvas.lastTouchTime = System.currentTimeMillis();
      MainCanvas.pressX = x;
      MainCanvas.pressY = y;
      MainCanvas.pointerX = x;
      MainCanvas.pointerY = y;
   }

   @Override
   protected final void pointerDragged(int x, int y) {
      // moving ten pixels or more from the first touch cancels the tap
      if (TrigMath.absValue(x - MainCanvas.pressX) >= 10 || TrigMath.absValue(y - MainCanvas.pressY) >= 10) {
         MainCanvas.tapFlag = false;
      }
      MainCanvas.pointerX = x;
      MainCanvas.pointerY = y;
      // The index is advanced before writing, so the first drag after start-up fills slot 1 and
      // the ring wraps from 3 to 0.
      if (++touchIndex > 3) {
         touchIndex = 0;
      }
      touchHistory[touchIndex] = new Point2(x, y);
   }

   // advances the two cursor animations and moves them apart and upward
   public final void updateTouchFeedback() {
      // In low-memory mode the cursor arrays were never created, so every cursor method returns
      // early.
      if (lowMemory) {
         return;
      }
      for (int i = 0; i < 2; i++) {
         if (cursorFrames[i] != -1) {
            // Five advances end an animation: frames 0 to 4 are shown, then the cursor goes idle.
            if (++cursorFrames[i] >= 5) {
               cursorFrames[i] = -1;
            }
            if (i == 0) {
               // Cursor 0 drifts left and cursor 1 right, one pixel per update.
               --cursorX[i];
            } else {
               ++cursorX[i];
            }
            --cursorTimers[i];
         }
      }
   }

   // --- Rendering ---

   @Override
   protected final void paint(Graphics g) {
      // The same wrapper is reused each frame; only the platform Graphics inside it is swapped.
      screenGraphics.graphics = g;
      try {
         // While menuActive is set the current screen is not drawn, and run() does not update it
         // either.
         if (currentScreen != null && !menuActive) {
            currentScreen.render(screenGraphics);
            screenGraphics.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         }
         // Undoes any translation the screen left behind so the overlays below use screen
         // coordinates.
         screenGraphics.translateOrigin(-screenGraphics.getOffsetX(), -screenGraphics.getOffsetY());
         screenGraphics.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         TitleBanner.draw(screenGraphics);
         // A dialog takes precedence; the message menu is drawn only when no dialog is open.
         if (MainCanvas.activeDialog != null) {
            MainCanvas.activeDialog.render(screenGraphics);
         } else if (MainCanvas.messageBox.active) {
            MainCanvas.messageBox.drawItems(screenGraphics);
         }
         World.drawOverlay(screenGraphics);
         // Countdown overlay when countdownSeconds > 0
         if (MainCanvas.countdownSeconds > 0) {
            // Rebuilds the banner text from the current value on every frame while the countdown
            // runs.
            MainCanvas.showBanner(countdownPrefix + MainCanvas.countdownSeconds + "");
         }
      } catch (Exception e) {
      }
   }

   public final void startThread() {
      new Thread(this).start();
   }

   // ================================================================
   // Image loading
   // ================================================================

   public static Image loadImage(String path) {
      String fullPath;
      // Account type 0 uses the plain resource path; type 2 and every other type insert their own
      // folder prefix.
      if (GameBot.accountType != 0) {
         if (GameBot.accountType == 2) {
            fullPath = "" + Graphics2.resourcePath + pathPrefixType2 + path;
         } else {
            fullPath = "" + Graphics2.resourcePath + pathPrefixOther + path;
         }
      } else {
         fullPath = "" + Graphics2.resourcePath + path;
      }
      Image img = null;
      try {
         img = Image.createImage(fullPath);
      } catch (Exception e) {
         // Creating the image fails when the file cannot be read; the RGB image has alpha enabled
         // and all-zero pixels, so it is fully transparent.
         img = Image.createRGBImage(new int[256 * 256], 256, 256, true); // missing art: a blank placeholder
      }
      return img;
   }

   public static void tickFlash() {
      // The flash ends on the call that takes flashCounter below zero: a value of 3 keeps it on
      // for three calls and clears it on the fourth.
      if (shakeActive && --flashCounter < 0) {
         shakeActive = false;
      }
   }

   // draws one 16x16 frame of the loading strip, cycling through three frames
   public static void drawLoadingIcon(int x, int y, Graphics2 g, boolean flag) {
      // The loading image is a vertical strip of 16-pixel frames; frame << 4 gives the strip
      // offset 0, 16 or 32, and anchor 3 centres the frame on x and y.
      int frame = frameCounter % 3;
      g.drawImageRegion(loadingImage, 0, frame << 4, 16, 16, 0, x, y, 3);
   }

   public final void showDialogWithButton(String s, String s1, short msgId, String s2, String s3) {
      SyncList bn1;
      (bn1 = new SyncList()).addElement(msgId);
      bn1.addElement(s2);
      dialogs.setup(s3, new MenuButton(s, this, 8883, bn1), null, new MenuButton(s1, this, 8882, null));
      MainCanvas.activeDialog = MainCanvas.dialogs;
   }

   // moves the decorations slowly to the right and wraps them around
   public static void updateClouds() {
      if (!lowMemory && iconA != null) {
         for (int i = 0; i < textX.length; i++) {
            // Decoration i moves one pixel every (i + 2) * 8 frames: the first every 16 frames,
            // the second every 24.
            if (frameCounter % ((i + 2) << 3) == 0) {
               textX[i]++;
               // Decorations are drawn centred, so one wraps only after it has left by half its
               // width and re-enters from the same distance to the left.
               if (textX[i] > World.viewWidth + (Graphics2.imageWidth(iconA) >> 1)) {
                  textX[i] = -(Graphics2.imageWidth(iconA) >> 1);
               }
            }
         }
      }
   }

   public static void showWaitBanner() {
      // Same as showBanner with the standard waiting text.
      MainCanvas.dialogs.autoCloseTicks = 500;
      MainCanvas.dialogs.setup(StringConstants.waitText, null, null, null);
      MainCanvas.activeDialog = MainCanvas.dialogs;
      MainCanvas.dialogs.showIcon = true;
   }

   public static void clearDialogs() {
      if (MainCanvas.inputPanel != null) {
         // Puts back the 500-character limit so a short limit set for one prompt, such as the six
         // characters of code 88836, does not carry over to later input.
         MainCanvas.inputPanel.textField.setMaxLength(500);
      }
      if (MainCanvas.formInputs != null) {
         MainCanvas.formInputs.firstField.setMaxLength(500);
         MainCanvas.formInputs.secondField.setMaxLength(500);
      }
      MainCanvas.activeDialog = null;
   }

   private static String decodeString(byte[] in) {
      // The last two input bytes are a checksum, not text, so the output is two bytes shorter than
      // the input.
      int outLen = in.length - 2;
      byte[] XOR_KEY = {};
      if (XOR_KEY.length == 0) return "";
      byte[] result = new byte[outLen];
      for (int i = 0; i < outLen; i++) {
         // Each byte is XORed with i * 13 and with the key byte at (i * 7 + 3) & 15, then has the
         // key byte at i & 15 subtracted, all in 8 bits; the indices reach 15, so the key needs 16
         // bytes.
         result[i] = (byte) ((((in[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (XOR_KEY[((i * 7) + 3) & 15] & 0xFF))
               - ((XOR_KEY[((i) & 15)] & 0xFF))) & 0xFF);
      }
      int h = 0;
      for (int i = 0; i < outLen; i++) {
         // A 16-bit rolling hash of the decoded bytes, multiplier 31, compared with the checksum
         // below; any mismatch yields the empty string.
         h = ((h * 31) + (result[i] & 0xFF)) & 0xFFFF;
      }
      // the last two bytes hold a checksum of the decoded text
      if (h != (((in[outLen] & 0xFF) << 8) | ((in[outLen + 1]) & 0xFF))) {
         return "";
      }
      try {
         return new String(result, 0, outLen, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   public static boolean isPointerInside(int bx, int by, int bw, int bh, Scroller s) {
      // Adds the scroller's offset so the pointer is compared in the scrolled content's
      // coordinates.
      int px = pointerX + s.scrollX;
      int py = s.scrollY + pointerY;
      if (pointerActive || pointerPending) {
         // Edges are inclusive, so a box at x 10 with width 20 accepts x from 10 to 30.
         return px >= bx && px <= bx + bw && py >= by && py <= by + bh;
      }
      return false;
   }

   @Override
   protected final void keyPressed(int key) {
      lastTouchTime = System.currentTimeMillis();
      // only digits, letters, newline, backspace, return and space count as typed characters
      if ((key >= 48 && key <= 57) || (key >= 65 && key <= 122) || key == 10 || key == 8 || key == 13 || key == 32) {
         lastKey = key;
      }
      // An open dialog consumes the key: neither the screen nor the key flags see it, and the
      // typed character is dropped.
      if (activeDialog != null) {
         activeDialog.handleKey(key);
         lastKey = 0;
         return;
      }
      currentScreen.handleKey(key);
      switch (key) {
         case -39:
         case -2:
            if (currentScreen instanceof World) {
               Player2.getLocalPlayer();
            }
            MainCanvas.keyPressedFlags[8] = true;
            MainCanvas.keyDownFlags[8] = true;
            return;
         case -38:
         case -1:
            if (currentScreen instanceof World) {
               Player2.getLocalPlayer();
            }
            MainCanvas.keyPressedFlags[2] = true;
            MainCanvas.keyDownFlags[2] = true;
            return;
         case -22:
         case -7:
            keyPressedFlags[13] = true;
            keyDownFlags[13] = true;
            return;
         case -21:
         case -6:
            keyPressedFlags[12] = true;
            keyDownFlags[12] = true;
            return;
         case -5:
         case 10:
            if (MainCanvas.currentScreen instanceof World) {
               Player2.getLocalPlayer();
            }
            // Select also walks the local player to the selected object's cell, unless the world
            // is busy.
            if (!World.isBusy() && Player2.getLocalPlayer().selected != null) {
               Player2.moveTo(Player2.getLocalPlayer().selected.cellX, Player2.getLocalPlayer().selected.cellY);
            }
            MainCanvas.keyPressedFlags[5] = true;
            MainCanvas.keyDownFlags[5] = true;
            return;
         case -4:
            if (currentScreen instanceof World) {
               Player2.getLocalPlayer();
            }
            MainCanvas.keyPressedFlags[6] = true;
            MainCanvas.keyDownFlags[6] = true;
            return;
         case -3:
            if (currentScreen instanceof World) {
               Player2.getLocalPlayer();
            }
            MainCanvas.keyPressedFlags[4] = true;
            MainCanvas.keyDownFlags[4] = true;
            return;
         case 35: // '#'
            keyPressedFlags[11] = true;
            keyDownFlags[11] = true;
            return;
         case 42: // '*'
            keyPressedFlags[10] = true;
            keyDownFlags[10] = true;
            return;
         case 48: // '0'
            keyPressedFlags[0] = true;
            keyDownFlags[0] = true;
            return;
         case 49: // '1'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[1] = true;
               MainCanvas.keyDownFlags[1] = true;
            }
            return;
         case 50: // '2'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen && !World.blocked) {
               MainCanvas.keyPressedFlags[2] = true;
               MainCanvas.keyDownFlags[2] = true;
            }
            return;
         case 51: // '3'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen) {
               MainCanvas.keyPressedFlags[3] = true;
               MainCanvas.keyDownFlags[3] = true;
            }
            return;
         case 52: // '4'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen && !World.blocked) {
               MainCanvas.keyPressedFlags[4] = true;
               MainCanvas.keyDownFlags[4] = true;
            }
            return;
         case 53: // '5'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen && !World.blocked) {
               MainCanvas.keyPressedFlags[5] = true;
               MainCanvas.keyDownFlags[5] = true;
            }
            break;
         case 54: // '6'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen && !World.blocked) {
               MainCanvas.keyPressedFlags[6] = true;
               MainCanvas.keyDownFlags[6] = true;
            }
            return;
         case 55: // '7'
            keyPressedFlags[7] = true;
            keyDownFlags[7] = true;
            return;
         case 56: // '8'
            if (MainCanvas.currentScreen == World.screen && MainCanvas.inputEnabled
                  && !Player2.getLocalPlayer().frozen && !World.blocked) {
               MainCanvas.keyPressedFlags[8] = true;
               MainCanvas.keyDownFlags[8] = true;
            }
            return;
         case 57: // '9'
            keyPressedFlags[9] = true;
            keyDownFlags[9] = true;
            return;
         default:
            break;
      }
   }

   public static boolean isPointerInRect(int bx, int by, int bw, int bh) {
      // Same inclusive test as isPointerInside, in plain screen coordinates.
      if (pointerActive || pointerPending) {
         return pointerX >= bx && pointerX <= bx + bw && pointerY >= by && pointerY <= by + bh;
      }
      return false;
   }

   public static void setupLevel(int mode) {
      int blockIdx = 0;
      int extraY1 = 0;
      int extraY2 = 0;
      // Later lookups index tables with levelId, so mode must be a valid table row.
      MainCanvas.levelId = mode;
      // blockIdx, extraY1 and extraY2 are pixel offsets added to the layer positions below; modes
      // not listed keep the scrollDivisors from the previous call.
      switch (mode) {
         case 13:
            blockIdx = 60;
            // With shifts 1, 2, 3, 4 the layers move at 1/2, 1/4, 1/8 and 1/16 of the camera
            // speed.
            MainCanvas.scrollDivisors = new int[] { 1, 2, 3, 4 };
            break;
         case 5:
            MainCanvas.scrollDivisors = new int[] { 1, 1, 1, 1 };
            break;
         case 10:
            MainCanvas.scrollDivisors = new int[] { 1, 1, 1, 1 };
            break;
         case 2:
         case 3:
         case 7:
         case 8:
         case 11:
         case 12:
         case 14:
         case 15:
         case 16:
            MainCanvas.scrollDivisors = new int[] { 1, 2, 3, 4 };
            break;
         case 9:
            blockIdx = 16;
            extraY1 = 10;
            extraY2 = 6;
            MainCanvas.scrollDivisors = new int[] { 1, 2, 3, 4 };
            break;
         case 6:
            blockIdx = 12;
            MainCanvas.scrollDivisors = new int[] { 1, 2, 3, 4 };
            break;
         case 4:
            blockIdx = 9;
            extraY1 = 6;
            MainCanvas.scrollDivisors = new int[] { 1, 2, 3, 4 };
            break;
         default:
            break;
      }
      MainCanvas.bgColor = Colors.backgroundColors[MainCanvas.levelId];
      try {
         if (!lowMemory) {
            MainCanvas.layerImages = new Image[4];
            MainCanvas.layerWidths = new int[4];
            // loads the four parallax layer images
            for (int i = 0; i < 4; i++) {
               try {
                  // A layer id of -1 means the level has no image for that layer, which then stays
                  // null.
                  if (Colors.layerIds[MainCanvas.levelId][i] != -1) {
                     MainCanvas.layerImages[i] = loadImage(
                           layerImagePrefix + i + Colors.layerIds[MainCanvas.levelId][i] + pathSuffix);
                  }
               } catch (Exception e2) {
                  e2.printStackTrace();
               }
               if (MainCanvas.layerImages[i] != null) {
                  MainCanvas.layerWidths[i] = Graphics2.imageWidth(MainCanvas.layerImages[i]);
               }
            }
            if (MainCanvas.levelId == 10) {
               // Level 10 uses one image for both middle layers; level 12 replaces layer 3.
               MainCanvas.layerImages[1] = loadImage(level10LayerPath);
               MainCanvas.layerImages[2] = loadImage(level10LayerPath);
               MainCanvas.layerWidths[1] = Graphics2.imageWidth(MainCanvas.layerImages[1]);
               MainCanvas.layerWidths[2] = Graphics2.imageWidth(MainCanvas.layerImages[2]);
            }
            if (MainCanvas.levelId == 12) {
               MainCanvas.layerImages[3] = loadImage(level12LayerPath);
               MainCanvas.layerWidths[3] = Graphics2.imageWidth(MainCanvas.layerImages[3]);
            }

            if (MainCanvas.levelId == 14) {
               // Levels 14 to 16 stack layers 0 and 1 up from the screen bottom, leaving 45 or 40
               // extra pixels at the bottom on devices without touch; 15 and 16 then move both 100
               // pixels down.
               if (MainCanvas.hasPointer) {
                  MainCanvas.y2 = (MainCanvas.xA = MainCanvas.screenHeight
                        - Graphics2.imageHeight(MainCanvas.layerImages[0]))
                        - Graphics2.imageHeight(MainCanvas.layerImages[1]);
               } else {
                  MainCanvas.y2 = (MainCanvas.xA = MainCanvas.screenHeight
                        - Graphics2.imageHeight(MainCanvas.layerImages[0]) - 45)
                        - Graphics2.imageHeight(MainCanvas.layerImages[1]);
               }
            }
            if (MainCanvas.levelId == 15 && MainCanvas.hasPointer) {
               MainCanvas.y2 = (MainCanvas.xA = MainCanvas.screenHeight
                     - Graphics2.imageHeight(MainCanvas.layerImages[0]))
                     - Graphics2.imageHeight(MainCanvas.layerImages[1]) + 100;
            }
            if (MainCanvas.levelId == 16) {
               if (MainCanvas.hasPointer) {
                  MainCanvas.y2 = (MainCanvas.xA = MainCanvas.screenHeight
                        - Graphics2.imageHeight(MainCanvas.layerImages[0]))
                        - Graphics2.imageHeight(MainCanvas.layerImages[1]) + 100;
               } else {
                  MainCanvas.y2 = (MainCanvas.xA = MainCanvas.screenHeight
                        - Graphics2.imageHeight(MainCanvas.layerImages[0]) - 40)
                        - Graphics2.imageHeight(MainCanvas.layerImages[1]) + 100;
               }
            }
         }

         // Only levels 0 and 1 keep both decoration images; the checks below replace them for
         // levels 2, 7, 11, 12, 13 and 15.
         if (MainCanvas.levelId < 0 || MainCanvas.levelId > 1) {
            MainCanvas.iconA = MainCanvas.iconB = null;
         } else {
            MainCanvas.iconA = MainCanvas.loadImage(decorImagePath);
            MainCanvas.iconB = MainCanvas.loadImage(iconBPath);
         }
         if (MainCanvas.levelId == 2) {
            MainCanvas.iconA = MainCanvas.loadImage(level2IconAPath);
            MainCanvas.iconB = MainCanvas.loadImage(level2IconBPath);
         }
         if (MainCanvas.levelId == 7 || MainCanvas.levelId == 11 || MainCanvas.levelId == 12) {
            if (Config.currentMap == 20) {
               MainCanvas.iconA = null;
            } else {
               MainCanvas.iconA = loadImage(decorImagePath);
            }
         }
         if (mode == 13 || mode == 15) {
            MainCanvas.iconA = loadImage(altIconAPath);
         }
      } catch (Exception e2) {
         e2.printStackTrace();
      }
      MainCanvas.layoutReady = false;
      if (!lowMemory) {
         MainCanvas.layoutReady = true;
         // The sky height for levels 0 and 1 leaves room for three stacked layers, with an
         // 11-pixel overlap.
         if (MainCanvas.layerImages[0] != null && MainCanvas.layerImages[1] != null
               && MainCanvas.layerImages[2] != null) {
            MainCanvas.panelY = World.viewHeight - (Graphics2.imageHeight(MainCanvas.layerImages[0])
                  + Graphics2.imageHeight(MainCanvas.layerImages[1])
                  + Graphics2.imageHeight(MainCanvas.layerImages[2])) + 11;
         }
         if (MainCanvas.layerImages[0] != null) {
            // Layers stack upward: layer 0 sits on the view bottom, layer 1 on top of it, and
            // layers 2 and 3 above layer 1.
            MainCanvas.panelYAlt = World.viewHeight - Graphics2.imageHeight(MainCanvas.layerImages[0]);
         }
         if (MainCanvas.layerImages[1] != null) {
            MainCanvas.y1 = MainCanvas.panelYAlt - Graphics2.imageHeight(MainCanvas.layerImages[1]);
         }
         if (MainCanvas.layerImages[2] != null) {
            MainCanvas.bottomLayerY = MainCanvas.y1 - Graphics2.imageHeight(MainCanvas.layerImages[2]);
         }
         if (MainCanvas.layerImages[3] != null) {
            MainCanvas.bottomY = MainCanvas.y1 - Graphics2.imageHeight(MainCanvas.layerImages[3]) - 10;
         }
         if (MainCanvas.levelId >= 2 && MainCanvas.levelId <= 13) {
            int base;
            // Example for mode 4 with a view height of 200 and layers 40, 60, 50 and 30 pixels
            // high: xA = 160, y2 = 160 - 60 + 9 = 109, bottomY = panelY = 109 - 30 = 79,
            // bottomLayerY = 109 - 50 + 6 = 65.
            MainCanvas.xA = base = World.viewHeight - Graphics2.imageHeight(MainCanvas.layerImages[0]);
            if (MainCanvas.layerImages[1] != null) {
               base = base - Graphics2.imageHeight(MainCanvas.layerImages[1]) + blockIdx;
            }
            MainCanvas.y2 = base;
            if (MainCanvas.layerImages[3] != null) {
               base = base - Graphics2.imageHeight(MainCanvas.layerImages[3]) + extraY2;
            }
            MainCanvas.bottomY = base;
            MainCanvas.panelY = base;
            if (MainCanvas.layerImages[2] != null) {
               MainCanvas.bottomLayerY = MainCanvas.y2 - Graphics2.imageHeight(MainCanvas.layerImages[2])
                     + extraY1;
            }
            if (MainCanvas.levelId == 2) {
               // Level 2 has no sky band: the fill covers the whole screen height.
               MainCanvas.panelY = MainCanvas.screenHeight;
            }
         }
      }
      int shiftY;
      if (MainCanvas.levelId >= 2 && MainCanvas.levelId <= 12) {
         // Lowers the scene so its reference layer sits at two thirds of the view height; in the
         // mode 4 example shiftY = 133 - 109 = 24. A negative result is clamped to 0, so the scene
         // is never raised.
         shiftY = (2 * World.viewHeight / 3) - MainCanvas.y2;
      } else {
         shiftY = (2 * World.viewHeight / 3) - MainCanvas.y1;
      }
      if (shiftY < 0) {
         shiftY = 0;
      }
      if (Config.currentMap == 48 && Config.currentMap == 51) {
         MainCanvas.xA += shiftY;
      }
      if (MainCanvas.levelId >= 2 && MainCanvas.levelId <= 6) {
         // Levels 2 to 6 shift layer 1 with the rest; the shift is not added to xA here.
         MainCanvas.y2 += shiftY;
      }
      MainCanvas.panelY += shiftY;
      MainCanvas.panelYAlt += shiftY;
      MainCanvas.y1 += shiftY;
      MainCanvas.bottomLayerY += shiftY;
      MainCanvas.bottomY += shiftY;
      // iconB goes at three quarters of the width; the two clouds at one and two thirds, 8 pixels
      // above and below the middle of the sky band.
      MainCanvas.iconAx = 3 * World.viewWidth / 4;
      MainCanvas.iconY = MainCanvas.panelY / 3;
      MainCanvas.textX = new int[2];
      MainCanvas.labelY = new int[2];
      MainCanvas.textX[0] = World.viewWidth / 3;
      MainCanvas.labelY[0] = MainCanvas.panelY / 2 - 8;
      MainCanvas.textX[1] = 2 * World.viewWidth / 3;
      MainCanvas.labelY[1] = MainCanvas.panelY / 2 + 8;
      if (MainCanvas.levelId == 2) {
         MainCanvas.iconY = MainCanvas.panelY / 5;
         // Level 2 has five cloud positions instead of two, so updateClouds and drawBackground
         // follow textX.length for it.
         MainCanvas.textX = new int[5];
         MainCanvas.labelY = new int[5];
         MainCanvas.textX[0] = World.viewWidth / 3;
         MainCanvas.labelY[0] = MainCanvas.panelY / 3 - 35;
         MainCanvas.textX[1] = 3 * World.viewWidth / 4;
         MainCanvas.labelY[1] = MainCanvas.panelY / 3 + 12;
         MainCanvas.textX[2] = World.viewWidth / 3 - 15;
         MainCanvas.labelY[2] = MainCanvas.panelY / 3 + 12;
         MainCanvas.textX[3] = World.viewWidth / 15;
         MainCanvas.labelY[3] = MainCanvas.panelY / 2 + 12;
         MainCanvas.textX[4] = 2 * World.viewWidth / 3 + 25;
         MainCanvas.labelY[4] = MainCanvas.panelY / 3 + 12;
      }
      if (!lowMemory) {
         if (MainCanvas.levelId == 8) {
            // Level 8 puts layers 0 and 1 at one height, 50 pixels above the ground.
            MainCanvas.xA = MainCanvas.y2 = World.groundY - 50;
         }
         if (MainCanvas.levelId == 10 && MainCanvas.layerImages[3] != null) {
            MainCanvas.bottomY = MainCanvas.bottomLayerY
                  - Graphics2.imageHeight(MainCanvas.layerImages[3]);
         }
         if (MainCanvas.levelId == 11 || MainCanvas.levelId == 12) {
            // Levels 11 and 12 do not use bottomY; drawBackground places their layer 3 on the view
            // bottom.
            MainCanvas.bottomY = 0;
         }
      }
   }

   public static boolean isTouchIdle() {
      long now = System.currentTimeMillis();
      // Idle means at least 800 ms since the last touch press or key press.
      if (now - lastTouchTime < 800L) {
         return false;
      }
      return true;
   }

   public void resetGame() {
      // Cleared first so run() does not start a second reset if a call below throws.
      resetPending = false;
      gameMenu.onEnter();
      try {
         Player2.resetAll();
         World.clearObjects();
         World.resetState();
         clearDialogs();
         TitleBanner.reset();
         World.setActive(true);
         World.cameraX = 100;
         // Rebuilds the background for the configured level before the object lists are emptied.
         MainCanvas.setupLevel(Config.backgroundId);
         World.objects.removeAllElements();
         World.effects.removeAllElements();
         World.items.removeAllElements();
         World.texts.removeAllElements();
         Player2.pendingTarget = null;
         return;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   public static MainCanvas getInstance() {
      // Lazily constructs the canvas, with all the loading the constructor does, on first use.
      if (MainCanvas.instance == null) {
         MainCanvas.instance = new MainCanvas();
      }
      return MainCanvas.instance;
   }

   // --- Alerts and dialogs ---

   public static void showAlert(String s) {
      // The single OK button uses code 8882, which only closes the dialog.
      MainCanvas.dialogs.setup(s, null,
            new MenuButton(StringConstants.okLabel, instance, 8882, null), null);
      MainCanvas.activeDialog = MainCanvas.dialogs;
   }

   public static void showDialog(String s, MenuButton c1, MenuButton c2) {
      MainCanvas.dialogs.setup(s, c1, null, c2);
      MainCanvas.activeDialog = MainCanvas.dialogs;
   }

   public static void showDialogWithId(String s, int msgId, Object data) {
      // The OK button is placed near the bottom centre, 35 pixels left of the middle and 50 above
      // the bottom, and carries no data.
      MainCanvas.dialogs.setup(s, null,
            new MenuButton(StringConstants.okLabel, instance, msgId, null,
                  MainCanvas.screenWidth / 2 - 35, MainCanvas.screenHeight - 50),
            null);
      MainCanvas.activeDialog = MainCanvas.dialogs;
   }

   public static boolean isTouchInRect(int bx, int by, int bw, int bh) {
      // Adds the camera position so the pointer is tested in world coordinates.
      int px = pointerX + World.cameraX;
      int py = World.cameraY + pointerY;
      if (pointerActive || pointerPending) {
         return px >= bx && px <= bx + bw && py >= by && py <= by + bh;
      }
      return false;
   }

   @Override
   protected final void pointerReleased(int x, int y) {
      MainCanvas.pointerActive = false;
      // Leaves pointerPending set so hit tests during the next frames still see where the finger
      // lifted.
      MainCanvas.pointerPending = true;
      // Clears any pressed-button highlight held by BaseScreen.
      BaseScreen.pressedIndex = -1;
      MainCanvas.pointerX = x;
      MainCanvas.pointerY = y;
   }

   public static boolean isTouchOnBoard(int x, int y) {
      if (x < World.cameraX) {
         return false;
      }
      if (x > World.cameraX + World.viewWidth) {
         return false;
      }
      if (y < World.cameraY) {
         return false;
      }
      // x and y are world coordinates; the view counts as 30 pixels taller at the bottom.
      return y <= World.cameraY + World.viewHeight + 30;
   }

   public void drawCursors(Graphics2 g) {
      if (lowMemory) {
         return;
      }
      int i;
      int slot;
      for (i = 0; i < 2; ++i) {
         slot = cursorFrames[i];
         // Idle cursors and cursors outside the view are skipped.
         if (slot != -1) {
            if (!isTouchOnBoard(cursorX[i], cursorTimers[i])) {
            } else {
               switch (slot) {
                  case 5:
                  default:
                     g.drawImageAt(pieceFrames[i][cursorFrames[i]], cursorX[i], cursorTimers[i], 3);
               }
            }
         }
      }
   }

   public static boolean isPointerWithin(int bx, int by, int bw, int bh) {
      if (pointerActive || pointerPending) {
         return pointerX >= bx && pointerX <= bx + bw && pointerY >= by && pointerY <= by + bh;
      }
      return false;
   }

   public static void drawBackground(Graphics2 g) {
      // Account types 1 and 2 get a plain black background with no layers.
      if (GameBot.accountType == 1 || GameBot.accountType == 2) {
         g.setColor(0);
         g.fillRectangle(0, 0, World.viewWidth, World.viewHeight);
         return;
      }
      if (MainCanvas.shakeActive) {
         // During a shake the screen flashes white on frames 8 and 9 of every ten and black
         // otherwise.
         if (MainCanvas.frameCounter % 10 > 7) {
            g.setColor(16777215);
         } else {
            g.setColor(0);
         }
         g.fillRectangle(0, 0, World.viewWidth, World.viewHeight);
         return;
      }
      // Draw background layers based on mode/level
      if (!MainCanvas.layoutReady || MainCanvas.lowMemory || MainCanvas.layerImages == null) {
         g.setColor(MainCanvas.bgColor);
         g.fillRectangle(0, 0, World.viewWidth, World.viewHeight);
         return;
      }
      g.setColor(MainCanvas.bgColor);
      g.fillRectangle(0, 0, World.viewWidth, MainCanvas.panelY);
      if (MainCanvas.levelId >= 0 && MainCanvas.levelId <= 1) {
         if (MainCanvas.layerImages[0] != null) {
            // Start offsets lie in (-24, 0]: a cameraX of 100 shifted by 1 gives 50 % 24 = 2, so
            // tiles are drawn at -2, 22, 46 and so on until the right edge.
            for (int J = -((World.cameraX >> 1) % 24); J < World.viewWidth; J += 24) {
               g.drawImageAt(MainCanvas.layerImages[0], J, MainCanvas.panelYAlt, 0);
            }
         }
         if (MainCanvas.layerImages[1] != null) {
            for (int J = -((World.cameraX >> 2) % 24); J < World.viewWidth; J += 24) {
               g.drawImageAt(MainCanvas.layerImages[1], J, MainCanvas.y1, 0);
            }
         }
         if (MainCanvas.layerImages[3] != null) {
            // Levels 0 and 1 use fixed shifts 1, 2, 4 and 3 and fixed tile steps 24, 24, 64 and
            // 192, not scrollDivisors or layerWidths.
            for (int J = -((World.cameraX >> 4) % 64); J < World.viewWidth; J += 64) {
               g.drawImageAt(MainCanvas.layerImages[3], J, MainCanvas.bottomY, 0);
            }
         }
         if (MainCanvas.iconB != null) {
            g.drawImageAt(MainCanvas.iconB, MainCanvas.iconAx, MainCanvas.iconY, 3);
         }
         if (MainCanvas.iconA != null) {
            for (int J2 = 0; J2 < 2; J2++) {
               g.drawImageAt(MainCanvas.iconA, MainCanvas.textX[J2], MainCanvas.labelY[J2], 3);
            }
         }
         if (MainCanvas.layerImages[2] != null) {
            int I2 = -((World.cameraX >> 3) % 192);
            for (int offS = I2; offS < World.viewWidth; offS += 192) {
               g.drawImageAt(MainCanvas.layerImages[2], offS, MainCanvas.bottomLayerY, 0);
            }
         }
      } else if (MainCanvas.levelId >= 2 && MainCanvas.levelId <= 6) {
         if (MainCanvas.iconB != null) {
            g.drawImageAt(MainCanvas.iconB, MainCanvas.iconAx, MainCanvas.iconY, 3);
         }
         if (MainCanvas.iconA != null) {
            for (int J3 = 0; J3 < MainCanvas.textX.length; J3++) {
               g.drawImageAt(MainCanvas.iconA, MainCanvas.textX[J3], MainCanvas.labelY[J3], 3);
            }
         }
         // Other levels from 3 to 6 draw the layers far to near, 3, 2, 1, 0, so layer 0 ends on
         // top; level 2 shows only the sky and its decorations.
         if (MainCanvas.levelId != 2) {
            if (MainCanvas.layerImages[3] != null) {
               int offK = -((World.cameraX >> MainCanvas.scrollDivisors[3])
                     % MainCanvas.layerWidths[3]);
               for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[3]) {
                  g.drawImageAt(MainCanvas.layerImages[3], offS, MainCanvas.bottomY, 0);
               }
            }
            if (MainCanvas.layerImages[2] != null) {
               int offK = -((World.cameraX >> MainCanvas.scrollDivisors[2])
                     % MainCanvas.layerWidths[2]);
               for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[2]) {
                  g.drawImageAt(MainCanvas.layerImages[2], offS, MainCanvas.bottomLayerY, 0);
               }
            }
            if (MainCanvas.layerImages[1] != null) {
               int offK = -((World.cameraX >> MainCanvas.scrollDivisors[1])
                     % MainCanvas.layerWidths[1]);
               for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[1]) {
                  g.drawImageAt(MainCanvas.layerImages[1], offS, MainCanvas.y2, 0);
               }
            }
            if (MainCanvas.layerImages[0] != null) {
               int offK = -((World.cameraX >> MainCanvas.scrollDivisors[0])
                     % MainCanvas.layerWidths[0]);
               for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[0]) {
                  g.drawImageAt(MainCanvas.layerImages[0], offS, MainCanvas.xA, 0);
               }
            }
         }
      } else if (MainCanvas.levelId >= 7 && MainCanvas.levelId <= 16) {
         // Levels 7 to 16 clear the whole view first, since their layers need not reach the top.
         g.setColor(MainCanvas.bgColor);
         g.fillRectangle(0, 0, World.viewWidth, World.viewHeight);
         if (MainCanvas.levelId != 8) {
            if (MainCanvas.layerImages[3] != null) {
               int offK = -((World.cameraX >> MainCanvas.scrollDivisors[3])
                     % MainCanvas.layerWidths[3]);
               for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[3]) {
                  if (MainCanvas.levelId != 11 && MainCanvas.levelId != 12) {
                     g.drawImageAt(MainCanvas.layerImages[3], offS, MainCanvas.bottomY, 0);
                  } else {
                     // Levels 11 and 12 draw layer 3 against the view bottom.
                     g.drawImageAt(MainCanvas.layerImages[3], offS,
                           World.viewHeight - Graphics2.imageHeight(MainCanvas.layerImages[3]), 0);
                  }
               }
            }
         }
         if (MainCanvas.levelId != 8 && MainCanvas.levelId != 11 && MainCanvas.levelId != 12) {
            if (MainCanvas.layerImages[2] != null) {
               if (Config.currentMap == 45) {
                  g.drawImageAt(MainCanvas.layerImages[2], World.viewWidth, MainCanvas.bottomLayerY, 0);
               } else {
                  int offK = -((World.cameraX >> MainCanvas.scrollDivisors[2])
                        % MainCanvas.layerWidths[2]);
                  for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[2]) {
                     if (MainCanvas.levelId == 14) {
                        g.drawImageAt(MainCanvas.layerImages[2], offS, MainCanvas.bottomLayerY + 12, 0);
                     } else {
                        g.drawImageAt(MainCanvas.layerImages[2], offS, MainCanvas.bottomLayerY, 0);
                     }
                  }
               }
            }
         }
         if (MainCanvas.levelId != 11 && MainCanvas.levelId != 12) {
            if (MainCanvas.layerImages[1] != null) {
               if (Config.currentMap != 52) {
                  int offK = -((World.cameraX >> MainCanvas.scrollDivisors[1])
                        % MainCanvas.layerWidths[1]);
                  for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[1]) {
                     g.drawImageAt(MainCanvas.layerImages[1], offS, MainCanvas.y2, 0);
                  }
               }
            }
         }
         // Maps 45 and 55 fill everything below 20 pixels under layer 0's top before drawing that
         // layer over it.
         if (Config.currentMap == 45 || Config.currentMap == 55) {
            g.setColor(1114112);
            g.fillRectangle(0, MainCanvas.xA + 20, World.viewWidth, World.viewHeight);
         }
         if (MainCanvas.layerImages[0] != null) {
            int offK = -((World.cameraX >> MainCanvas.scrollDivisors[0])
                  % MainCanvas.layerWidths[0]);
            for (int offS = offK; offS < World.viewWidth; offS += MainCanvas.layerWidths[0]) {
               g.drawImageAt(MainCanvas.layerImages[0], offS, MainCanvas.xA, 0);
            }
         }
         if (MainCanvas.iconA != null) {
            // Levels 13 and 15 draw their clouds 130 pixels higher.
            if (MainCanvas.levelId == 13 || MainCanvas.levelId == 15) {
               for (int J = 0; J < 2; J++) {
                  g.drawImageAt(MainCanvas.iconA, MainCanvas.textX[J],
                        MainCanvas.labelY[J] - 130, 3);
               }
            } else {
               for (int J5 = 0; J5 < 2; J5++) {
                  g.drawImageAt(MainCanvas.iconA, MainCanvas.textX[J5], MainCanvas.labelY[J5], 3);
               }
            }
         }
      }
   }

   public static void showDialogWithIdAndAlt(String s, int id, Object data, int id2, Object data2) {
      dialogTag.concat(String.valueOf(id2));
      // Yes and the blank middle button both send id with data; cancel sends id2 with data2.
      MainCanvas.dialogs.setup(s,
            new MenuButton(StringConstants.yesLabel, instance, id, data), new MenuButton("", instance, id, data),
            new MenuButton(StringConstants.cancelLabel, instance, id2, data2));
      MainCanvas.activeDialog = MainCanvas.dialogs;
   }

   public static void showDialogWithButtonOnly(String s, MenuButton button) {
      MainCanvas.dialogs.setup(s, null, button, null);
      MainCanvas.activeDialog = MainCanvas.dialogs;
   }

   public static void quitDialog() {
      showMessageAndQuit(StringConstants.waitText);
   }

   public static void showMessageAndQuit(String s) {
      // Shows the text with an icon and a Close button that only dismisses the dialog.
      MainCanvas.dialogs.setup(s, null,
            new MenuButton(StringConstants.closeLabel, instance, 8882, null), null);
      MainCanvas.activeDialog = MainCanvas.dialogs;
      MainCanvas.dialogs.showIcon = true;
   }

   public static void clearKeyStates() {
      // Clears the since-last-clear key flags and the pending release, so the next frame sees no
      // earlier input.
      for (int i = 0; i < 14; i++) {
         keyDownFlags[i] = false;
      }
      pointerPending = false;
   }

   public final void showConfirm(String okLabel, String cancelLabel, String url, String message) {
      // Confirm opens url through code 8881; cancel only closes.
      MainCanvas.dialogs.setup(message, new MenuButton(okLabel, this, 8881, url), null,
            new MenuButton(cancelLabel, this, 8882, null));
      MainCanvas.activeDialog = MainCanvas.dialogs;
   }

   public static void clearKeys() {
      // Clears the held-key flags without touching keyDownFlags.
      for (int i = 0; i < 14; i++) {
         keyPressedFlags[i] = false;
      }
   }

   public final boolean claimSlot(int slot, int x, int y) {
      if (MainCanvas.lowMemory) {
         return false;
      }
      // Slot 1 uses cursor 0 and any other value uses cursor 1; claimSlot(1, 50, 80) starts cursor
      // 0 at (50, 80), and after five updates it has moved to (45, 75) and gone idle.
      int targetIdx = (slot == 1) ? 0 : 1;
      // A cursor still animating is not restarted; the caller gets false.
      if (cursorFrames[targetIdx] != -1) {
         return false;
      }
      cursorFrames[targetIdx] = 0;
      cursorX[targetIdx] = x;
      cursorTimers[targetIdx] = y;
      return true;
   }

   public static void reportPlatform(int i) {
      String s = statusPrefix + GameMidlet.serverHost + ":" + GameMidlet.serverPort;
      // The session suffix is added only on the platform detected in the constructor.
      if (specialPlatform) {
         if (!sessionValid) {
            s = s + statusSuffixOff;
         } else {
            s = s + statusSuffixOn;
         }
      }
      StatusReporter.getInstance().report(s);
   }

   public final void resumeGame() {
      // The reset itself happens on the next pass of run(); menuActive is cleared at once, so the
      // screen draws and updates again.
      menuActive = false;
      resetPending = true;
   }

   public static boolean claimTouchSlot(int x, int y) {
      if (lowMemory) {
         return false;
      }
      // Takes slot 0 when free, else slot 1; false when both are busy.
      int slot = (touchSlotActive[0] == -1) ? 0 : 1;
      if (touchSlotActive[slot] != -1) {
         return false;
      }
      touchSlotActive[slot] = 0;
      touchSlotX[slot] = x;
      touchSlotY[slot] = y;
      return true;
   }

   private static void initCaches() {
      if (!lowMemory) {
         coverImages = new Image[3];
         for (int i = 0; i < 3; i++) {
            coverImages[i] = loadImage(coverImagePrefix + i + pathSuffix);
         }
         touchSlotX = new int[2];
         touchSlotY = new int[2];
         touchSlotActive = new int[2];
         // -1 marks both touch slots free.
         touchSlotActive[0] = touchSlotActive[1] = -1;
      }
   }

   // --- Game loop ---

   /**
    * Main game loop at about 25 frames per second: updates timers, the active
    * dialog and screen, then repaints.
    */
   @Override
   public final void run() {
      try {
         // A short pause before the first frame.
         Thread.sleep(10L);
      } catch (InterruptedException e) {
      }
      runningFlag = true;
      while (runningFlag) {
         try {
            // --- Timers ---
            if (countdownSeconds > 0 && (currentTime = System.currentTimeMillis()) - lastSecond >= 1000L) {
               if (--countdownSeconds == 0) {
                  BotController.startBot();
               }
               lastSecond = currentTime;
            }
            long accumTime;
            // The !blinkFlag test keeps the pulse from lasting two frames in a row, even if frames
            // run late.
            if ((accumTime = System.currentTimeMillis()) - lastPeriodicTime >= 780L && !blinkFlag) {
               lastPeriodicTime = accumTime;
               blinkFlag = true;
            } else {
               blinkFlag = false;
            }
            if (accumTime - lastPeriodic >= 7800L && !periodicFlag) {
               lastPeriodic = accumTime;
               periodicFlag = true;
            } else {
               periodicFlag = false;
            }
            if (shakeTimer > 0) {
               shakeTimer--;
            }
            // cycleCounter runs from 0 to 59 and wraps.
            if (++BaseScreen.cycleCounter >= 60) {
               BaseScreen.cycleCounter = 0;
            }
            // At the 40 ms target the wrap comes about every 400 seconds, and the idle quit check
            // runs only then.
            if (++frameCounter > 10000) {
               // quit when left idle on the registration screen
               if (System.currentTimeMillis() - lastTouchTime > 20000L
                     && currentScreen == registrationScreen) {
                  GameMidlet.instance.notifyDestroyed();
               }
               frameCounter = 0;
            }
            // --- Input and menu processing ---
            if (currentScreen != null) {
               // The dialog or message menu updates first; the screen behind it still processes
               // actions unless the menu flag is set.
               if (activeDialog != null) {
                  activeDialog.processActions();
               } else if (messageBox.active) {
                  messageBox.updateScroll();
                  messageBox.handleInput();
               }
               if (!menuActive) {
                  currentScreen.processActions();
               }
               // Called on every frame, not only when the game is paused.
               currentScreen.onPause();
            }
            long wallTime = System.currentTimeMillis();
            // A one-shot action: pending is cleared before the action runs, so a failing action is
            // not retried.
            if (Scheduler.pending && wallTime > Scheduler.dueTime) {
               Scheduler.pending = false;
               try {
                  if (Scheduler.action > 0) {
                     World.getInstance().onEvent(Scheduler.action, null);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            // The title banner resets on the frame its duration reaches zero.
            if (TitleBanner.duration > 0 && --TitleBanner.duration == 0) {
               TitleBanner.reset();
            }
            if (resetPending) {
               resetGame();
            }
            GameCanvas.instance.repaint();
            // serviceRepaints waits for paint() to finish, so drawing and the next update do not
            // overlap.
            GameCanvas.instance.serviceRepaints();

            // Time spent since the timer reading near the top of the pass; with 15 ms spent the
            // thread sleeps 25 ms, and a pass of 40 ms or more still yields for 1 ms.
            long sleepMs = System.currentTimeMillis() - accumTime;
            try {
               if (sleepMs < 40L) { // ~25 FPS target
                  Thread.sleep(1L * (40L - sleepMs));
                  continue;
               }
               Thread.sleep(1L);
            } catch (InterruptedException e) {
            }
         } catch (Exception e) {
            // After any failure the loop waits a second and goes on, so one faulty frame does not
            // stop the game.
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
    * Release level images to free memory when leaving the game.
    */
   public static void releaseImages() {
      // After this drawBackground falls back to the solid level colour until setupLevel loads the
      // layers again.
      MainCanvas.layerImages = null;
      MainCanvas.iconA = null;
      MainCanvas.iconB = null;
   }
}
