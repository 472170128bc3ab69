/*
 * Turns menu button ids into bot and game actions. handleCommand switches on the id that a Button
 * carries, and the show…Menu methods fill GameScreen.scrollMenu with Buttons whose ids lead back
 * into that switch, so one choice often opens the next menu or a dialog. Numeric settings take two
 * steps: an opening id shows messageDialog with a confirm Button, then the confirm id parses
 * messageField, updates GameLoop, Player or this class's statics, and writes the value to
 * SaveStore. The static initializer fills the key and label strings, and loadSettings reads saved
 * values back into GameLoop. Shared state sits in public statics and in Game.selectedSlot, which
 * showItemMenu sets before the item handlers read it.
 */
package app.game;

import lib.Display;

public class CommandHandler {

    /**
     * Created on the first getInstance call and reused after that; the static menu builders need
     * no instance, only handleCommand and showLevelMenu do.
     */
    private static CommandHandler instance;

    /**
     * This and the string fields below are assigned once by initStrings while the class loads;
     * label fields become Button captions or chat text, key fields become SaveStore names, and
     * some key fields also serve as dialog titles or captions.
     */
    private static String labelLeave;

    private static String labelConnect;

    private static String labelPlayers;

    private static String labelSettings;

    private static String labelSocial1;

    private static String prefixToggleC;

    private static String textOn;

    private static String textOff;

    private static String labelItem5;

    private static String labelAttack;

    private static String labelRank;

    private static String labelRankB;

    private static String prefixMinDelay;

    private static String prefixLevel;

    private static String prefixCyclesA;

    private static String textEmptyA;

    private static String prefixCyclesB;

    private static String textEmptyB;

    private static String prefixFlagD;

    private static String prefixFlagA;

    private static String labelFlagB;

    private static String prefixSomething;

    private static String labelSocial0;

    private static String labelSocial2;

    private static String labelSocial3;

    private static String labelSocialX;

    private static String labelPanelA;

    private static String labelPanelD;

    private static String labelPanelB;

    private static String labelPanelC;

    private static String labelPanelE;

    private static String labelMenuCounter;

    private static String prefixCounter;

    private static String prefixFlagC;

    private static String labelCounterB;

    private static String labelMode0;

    private static String labelMode1;

    private static String labelMode2;

    private static String labelCodeA;

    private static String keyLevelCode;

    private static String labelRest;

    private static String labelRestore;

    private static String labelHeal;

    private static String msgLeave;

    private static String labelSelectTarget;

    private static String titleInput;

    private static String titleCyclesB;

    private static String keyStats;

    private static String msgFlagOff;

    private static String msgFlagOn;

    private static String keyFlagB;

    private static String keyToggleB;

    private static String msgToggleB;

    private static String labelToggleB;

    private static String keyCyclesC;

    private static String keyNameInput;

    private static String keyToggleD;

    private static String keyToggleC;

    private static String keyOptionC;

    private static String keyLimit;

    private static String keyOptionA;

    private static String keyLabel4;

    private static String keyMenuA;

    private static String keyMenuB;

    private static String keyOptionB;

    private static String keyOptionB0;

    private static String msgOpenA;

    private static String msgOpenB;

    private static String msgFlushed;

    private static String msgRun;

    private static String msgRunB;

    private static String keyTickDelay;

    private static String keyMode;

    private static String keyRefresh;

    private static String keyCode;

    private static String prefixLevelSet;

    private static String keyLootDelay;

    private static String prefixCountdown;

    private static String suffixCountdown;

    private static String keyJ;

    private static String keyK;

    private static String keyTimeLimit;

    // the saved cycles A and B (121/122): stores of their own, named after the fields
    private static final String keyCyclesA = "CommandHandler.keyCyclesA", keyCyclesB = "CommandHandler.keyCyclesB";

    /**
     * The hunt choices rebuilt by command 106, one Friend per distinct card type with its width
     * holding the type; the rows of that menu pass these Friends to 108.
     */
    public static SyncVector entries = new SyncVector();

    /**
     * Set by command 118 after the action loop's stateTime is pushed to maxTime; nothing in this
     * class resets it.
     */
    public static boolean attackQueued = false;

    /**
     * The counterpart of attackQueued, set by command 119 in the same way.
     */
    public static boolean retreatQueued = false;

    /**
     * Filled by confirm id 1491 from the dialog of command 149; a non-numeric entry keeps the
     * previous count, and TickRunner still starts.
     */
    public static int bonusCount = 0;

    /**
     * The default of 100 stays when nothing is saved or the saved text does not parse; command
     * 15011 replaces and saves it, and showCounterMenu prints it on the 150 row.
     */
    public static long timeLimit = 100L;

    // the bag item's kind picked for GatherTask (11160) until its player is picked (11161)
    private static int pickedKind;

    static {
        // Must run first, because the next lines read the saved limit under keyTimeLimit.
        initStrings();
        // With nothing saved the field keeps its default; saved text that fails to parse is reset
        // to 100 explicitly.
        if (SaveStore.readString(keyTimeLimit) != null) {
            try {
                timeLimit = Long.parseLong(SaveStore.readString(keyTimeLimit));
            } catch (Exception e) {
                timeLimit = 100L;
            }
        }
        new SyncVector();
    }

    /**
     * Assigns each string field from its byte table through decodeString; it runs once from the
     * static initializer, before any menu or handler reads the fields.
     */
    private static void initStrings() {
        labelLeave = decodeString(new byte[]{});
        labelConnect = decodeString(new byte[]{});
        labelPlayers = decodeString(new byte[]{});
        labelSettings = decodeString(new byte[]{});
        labelSocial1 = decodeString(new byte[]{});
        prefixToggleC = decodeString(new byte[]{});
        textOn = decodeString(new byte[]{});
        textOff = decodeString(new byte[]{});
        labelItem5 = decodeString(new byte[]{});
        labelAttack = decodeString(new byte[]{});
        labelRank = decodeString(new byte[]{});
        labelRankB = decodeString(new byte[]{});
        prefixMinDelay = decodeString(new byte[]{});
        prefixLevel = decodeString(new byte[]{});
        prefixCyclesA = decodeString(new byte[]{});
        textEmptyA = decodeString(new byte[]{});
        prefixCyclesB = decodeString(new byte[]{});
        textEmptyB = decodeString(new byte[]{});
        prefixFlagD = decodeString(new byte[]{});
        prefixFlagA = decodeString(new byte[]{});
        labelFlagB = decodeString(new byte[]{});
        prefixSomething = decodeString(new byte[]{});
        labelSocial0 = decodeString(new byte[]{});
        labelSocial2 = decodeString(new byte[]{});
        labelSocial3 = decodeString(new byte[]{});
        labelSocialX = decodeString(new byte[]{});
        labelPanelA = decodeString(new byte[]{});
        labelPanelD = decodeString(new byte[]{});
        labelPanelB = decodeString(new byte[]{});
        labelPanelC = decodeString(new byte[]{});
        labelPanelE = decodeString(new byte[]{});
        labelMenuCounter = decodeString(new byte[]{});
        prefixCounter = decodeString(new byte[]{});
        prefixFlagC = decodeString(new byte[]{});
        labelCounterB = decodeString(new byte[]{});
        labelMode0 = decodeString(new byte[]{});
        labelMode1 = decodeString(new byte[]{});
        labelMode2 = decodeString(new byte[]{});
        labelCodeA = decodeString(new byte[]{});
        keyLevelCode = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 124, -30, 88, 99, -68, -61, -44, -81, -98, 42, 8, 33, -30, -52, -37, -15, -68, -45, -10});
        labelRest = decodeString(new byte[]{});
        labelRestore = decodeString(new byte[]{});
        labelHeal = decodeString(new byte[]{});
        msgLeave = decodeString(new byte[]{});
        labelSelectTarget = decodeString(new byte[]{});
        titleInput = decodeString(new byte[]{});
        titleCyclesB = decodeString(new byte[]{});
        keyStats = decodeString(new byte[]{});
        msgFlagOff = decodeString(new byte[]{});
        msgFlagOn = decodeString(new byte[]{});
        keyFlagB = decodeString(new byte[]{});
        keyToggleB = decodeString(new byte[]{});
        msgToggleB = decodeString(new byte[]{});
        labelToggleB = decodeString(new byte[]{});
        keyCyclesC = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 67, -30, 88, 99, -68, -31, 80, 81, -25, -98, -3, -38, -79, 72, -38, -14, -24, 58, -48, 35, 106, 122});
        keyNameInput = decodeString(new byte[]{-103, -103, 76, 0, 64, -119, 71, 92, -30, 88, 105, 98, -8, -107, 70, 74, -16, -77, -49, 65, -78, -128, 42, -18, -81, 35});
        keyToggleD = decodeString(new byte[]{});
        keyToggleC = decodeString(new byte[]{});
        keyOptionC = decodeString(new byte[]{-103, -103, 76, 0, 64, -119, 71, 92, -30, 88, 105, 98, -8, -107, 70, 74, -16, -77, -49, 65, -44, -64, -1, -114, -102});
        keyLimit = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 67, -30, 88, 99, -68, -28, -44, -82, -98, -98, -12, 90, -6, -11, -37, -16, -68, 41, -35, 36, -77, 14, -71, 112, -120, 23, 100, -17});
        keyOptionA = decodeString(new byte[]{});
        keyLabel4 = decodeString(new byte[]{});
        keyMenuA = decodeString(new byte[]{});
        keyMenuB = decodeString(new byte[]{});
        keyOptionB = decodeString(new byte[]{});
        keyOptionB0 = decodeString(new byte[]{});
        msgOpenA = decodeString(new byte[]{});
        msgOpenB = decodeString(new byte[]{});
        msgFlushed = decodeString(new byte[]{});
        msgRun = decodeString(new byte[]{});
        msgRunB = decodeString(new byte[]{});
        keyTickDelay = decodeString(new byte[]{});
        keyMode = decodeString(new byte[]{});
        keyRefresh = decodeString(new byte[]{});
        keyCode = decodeString(new byte[]{});
        prefixLevelSet = decodeString(new byte[]{-102, -103, 76, 0, -125, 117, 69, 124, -30, 88, 99, -68, -61, -44, -81, -98, 42, 8, 33, -30, -52, -37, -15, -68, 84, 78, -47, -11, 6, 69, 23, 26, -128, -7, -97, 113, 124, 112, -39, 108, 93, 93, -58, 116});
        keyLootDelay = decodeString(new byte[]{});
        prefixCountdown = decodeString(new byte[]{});
        suffixCountdown = decodeString(new byte[]{78, 8, 49, 88, 1, -33, 88, 103, -34, 0});
        keyJ = decodeString(new byte[]{});
        keyK = decodeString(new byte[]{});
        keyTimeLimit = decodeString(new byte[]{});
        // Runs after every decode, so each store key listed here still gets a distinct name when
        // its table decodes empty; the labels get no such fallback.
        keyJ = keyJ.length() == 0 ? "CommandHandler.keyJ" : keyJ; keyK = keyK.length() == 0 ? "CommandHandler.keyK" : keyK; keyLootDelay = keyLootDelay.length() == 0 ? "CommandHandler.keyLootDelay" : keyLootDelay; keyMode = keyMode.length() == 0 ? "CommandHandler.keyMode" : keyMode; keyStats = keyStats.length() == 0 ? "CommandHandler.keyStats" : keyStats; keyTickDelay = keyTickDelay.length() == 0 ? "CommandHandler.keyTickDelay" : keyTickDelay; keyTimeLimit = keyTimeLimit.length() == 0 ? "CommandHandler.keyTimeLimit" : keyTimeLimit; keyToggleB = keyToggleB.length() == 0 ? "CommandHandler.keyToggleB" : keyToggleB; keyToggleC = keyToggleC.length() == 0 ? "CommandHandler.keyToggleC" : keyToggleC; keyToggleD = keyToggleD.length() == 0 ? "CommandHandler.keyToggleD" : keyToggleD; keyOptionB0 = keyOptionB0.length() == 0 ? "CommandHandler.keyOptionB0" : keyOptionB0; // a hidden store name: the store is named after its field
    }

    /** Reads back at start what the bot menus saved: the toggles (1 on, -1 off), the delays and the mode (in effect from this start). */
    static void loadSettings() {
        // A toggle counts as on only when its saved byte is exactly 1; the handlers write 1 or -1,
        // so -1 or any other byte reads as off.
        GameLoop.statsEnabled = SaveStore.readByte(keyStats) == 1;
        GameLoop.autoHealEnabled = SaveStore.readByte(keyToggleB) == 1;
        GameLoop.autoAttackEnabled = SaveStore.readByte(keyToggleD) == 1;
        GameLoop.autoLootEnabled = SaveStore.readByte(keyToggleC) == 1;
        GameLoop.autoRestEnabled = SaveStore.readByte(keyOptionB0) == 1;
        // Numbers are stored as decimal strings; readSaved keeps the current GameLoop value when
        // the text is missing or unreadable, so a saved "250" gives 250 while "x" leaves the old
        // delay.
        GameLoop.tickDelayMs = (int) readSaved(keyTickDelay, GameLoop.tickDelayMs);
        // mode and renderMode get the same saved value here; commands 1571-1573 change and save
        // only mode, so renderMode follows it at the next load.
        GameLoop.mode = GameLoop.renderMode = (int) readSaved(keyMode, GameLoop.mode);
        GameLoop.lootDelayMs = readSaved(keyLootDelay, GameLoop.lootDelayMs);
        GameLoop.minDelayMs = readSaved(keyJ, GameLoop.minDelayMs);
        GameLoop.maxDelayMs = readSaved(keyK, GameLoop.maxDelayMs);
        GameLoop.cyclesA = (int) readSaved(keyCyclesA, GameLoop.cyclesA);
        GameLoop.cyclesB = (int) readSaved(keyCyclesB, GameLoop.cyclesB);
        // Must come after autoRestEnabled is read above, otherwise Player would copy the default
        // instead of the saved flag.
        Player.autoResume = GameLoop.autoRestEnabled;
    }

    /**
     * Parses the saved text as a long; any failure returns otherwise, including a null, which
     * Long.parseLong rejects with NumberFormatException.
     */
    private static long readSaved(String key, long otherwise) {
        try {
            return Long.parseLong(SaveStore.readString(key));
        } catch (Exception e) {
            return otherwise;
        }
    }

    /**
     * Lazily builds the instance on the first call; later calls return the same object.
     */
    public static CommandHandler getInstance() {
        if (instance == null) {
            instance = new CommandHandler();
        }
        return instance;
    }

    /**
     * Handles one button id and returns true when a case here took it, false for any other id so
     * the caller can route it elsewhere. param is whatever the pressed Button carried and is cast
     * per case to Friend, UnitSprite, Unit or Player, so it must match the id that the menus pair
     * it with.
     */
    public boolean handleCommand(int command, Object param) {
        switch (command) {
            case 99: {
                // The slot-5 player is approached only when farther than 22 on either axis: at x
                // 100 against our 70 the gap of 30 moves us, while at 90 the gap of 20 does not.
                // Action 4 is set in every case, even when no such player exists.
                Player player = Game.findPlayerSlot(5);
                if (player != null && (Math.abs(player.posX - Player.getLocalPlayer().posX) > 22 || Math.abs(player.posY - Player.getLocalPlayer().posY) > 22)) {
                    Player.moveTo(player.posX, player.posY);
                }
                Game.getActionLoop().setAction(4);
                return true;
            }
            case 100:
                showPlayerInfoMenu();
                return true;
            case 103:
                // Clearing both currentState and botRunning makes showPlayerInfoMenu offer 106
                // instead of 103 on its next build.
                GameLoop.sendChat(msgLeave);
                GameLoop.currentState = null;
                GameLoop.botRunning = false;
                return true;
            case 106: {
                entries.removeAllElements(); // the hunts on offer: one per monster type on the map
                // A type already listed is skipped by scanning the entries added so far, so cards
                // of types 4, 7, 4 yield two entries, 4 then 7, in first-seen order.
                for (int i = 0; i < Game.cardList.size(); i++) {
                    int type = ((Card) Game.cardList.elementAt(i)).type;
                    boolean listed = false;
                    for (int j = 0; j < entries.size(); j++) {
                        listed |= ((Friend) entries.elementAt(j)).width == type;
                    }
                    if (!listed) {
                        entries.addElement(new Friend(String.valueOf(type), type));
                    }
                }
                SyncVector menu = new SyncVector();
                // The first row, 107, names no type; each later row passes its Friend to 108.
                menu.addElement(new Button(labelSelectTarget, 107, null));
                for (int i = 0; i < entries.size(); i++) {
                    Friend fav = (Friend) entries.elementAt(i);
                    menu.addElement(new Button(fav.title, 108, fav));
                }
                GameScreen.scrollMenu.setItems(menu);
                return true;
            }
            case 107:
                // Queues with -1 in place of a type, while 108 passes the chosen Friend's width;
                // both use Config.currentSub.
                GameLoop.queuePlaceAt(-1, Config.currentSub);
                GameLoop.sendChat(labelSelectTarget);
                return true;
            case 108:
                GameLoop.queuePlaceAt(((Friend) param).width, Config.currentSub);
                return true;
            case 109: {
                // Unit slot 3 is looked up fresh; when nothing is there the command does nothing
                // but still counts as handled.
                Unit unit = Game.findUnit(3);
                if (unit != null) {
                    GameLoop.removeTrackedId(unit.info.code);
                }
                return true;
            }
            case 110: {
                Unit unit = Game.findUnit(3);
                if (unit != null) {
                    GameLoop.trackId(unit.info.code);
                }
                return true;
            }
            case 111:
                if (Game.findUnit(3) != null) {
                    // findUnit is called again for the task, so RepaintTask gets whatever is in
                    // slot 3 at that moment and runs on its own thread.
                    new Thread(new RepaintTask(Game.findUnit(3))).start();
                }
                return true;
            case 114: {
                SyncVector menu = new SyncVector();
                SyncVector seen = new SyncVector();
                // One row per distinct template: the first unit seen with a template carries the
                // row, and later units sharing it are skipped through seen.
                for (int i = 0; i < Game.units.size(); i++) {
                    UnitSprite entity = (UnitSprite) Game.units.elementAt(i);
                    if (!seen.contains(entity.template)) {
                        seen.addElement(entity.template);
                        menu.addElement(new Button(entity.template.caption, 115, entity));
                    }
                }
                GameScreen.scrollMenu.setItems(menu);
                return true;
            }
            case 115: {
                UnitSprite entity = (UnitSprite) param;
                if (entity != null) {
                    // Only a non-null entity is acted on; it is approached under the same 22-unit
                    // rule as command 99, then its template's shortId is sent.
                    if (Math.abs(entity.posX - Player.getLocalPlayer().posX) > 22 || Math.abs(entity.posY - Player.getLocalPlayer().posY) > 22) {
                        Player.moveTo(entity.posX, entity.posY);
                    }
                    PacketSender.getInstance().sendShortD(entity.template.shortId);
                }
                return true;
            }
            case 118:
                // Commands 118 and 119 both set stateTime to maxTime, reset the cursor to 0 and
                // move the screen to 175,200; only the queued flag they set differs.
                Game.getActionLoop().stateTime = Game.getActionLoop().maxTime;
                Game.cursorIndex = 0;
                attackQueued = true;
                Game.setScreenPos(175, 200);
                return true;
            case 119:
                Game.getActionLoop().stateTime = Game.getActionLoop().maxTime;
                Game.cursorIndex = 0;
                retreatQueued = true;
                Game.setScreenPos(175, 200);
                return true;
            case 120: {
                Player player = Game.findPlayerSlot(13);
                if (player != null && (Math.abs(player.posX - Player.getLocalPlayer().posX) > 22 || Math.abs(player.posY - Player.getLocalPlayer().posY) > 22)) {
                    Player.moveTo(player.posX, player.posY);
                }
                PacketSender.getInstance().sendEmptyL();
                return true;
            }
            case 121:
                // Opens an input prefilled with the current count; the confirm button carries
                // 1211, which parses and saves the entry (1221 does the same for 122).
                GameScreen.messageDialog.show(textEmptyA, new Button(titleInput, 1211), 1);
                GameScreen.messageDialog.messageField.setText(String.valueOf(GameLoop.cyclesA));
                return true;
            case 122:
                GameScreen.messageDialog.show(titleCyclesB, new Button(titleInput, 1221), 1);
                GameScreen.messageDialog.messageField.setText(String.valueOf(GameLoop.cyclesB));
                return true;
            case 123:
                // The stored byte is the state after the flip, -1 when turning off and 1 when
                // turning on, which matches loadSettings treating only 1 as on.
                if (GameLoop.statsEnabled) {
                    SaveStore.writeByte(keyStats, -1);
                    GameLoop.sendChat(msgFlagOff);
                } else {
                    SaveStore.writeByte(keyStats, 1);
                    GameLoop.sendChat(msgFlagOn);
                }
                GameLoop.statsEnabled = !GameLoop.statsEnabled;
                return true;
            case 124:
                // The flag is flipped first, so the dialog prefilled with hintsText, confirmed
                // through 1241, opens only when the flag turns on.
                GameLoop.pauseEnabled = !GameLoop.pauseEnabled;
                if (GameLoop.pauseEnabled) {
                    GameScreen.messageDialog.show(keyFlagB, new Button(titleInput, 1241), 0);
                    GameScreen.messageDialog.messageField.setText(GameLoop.hintsText());
                }
                return true;
            case 125:
                // Same write-then-flip order as command 123, with a chat message for each
                // direction; 135 and 136 follow it without chat.
                if (GameLoop.autoHealEnabled) {
                    SaveStore.writeByte(keyToggleB, -1);
                    GameLoop.sendChat(msgToggleB);
                } else {
                    SaveStore.writeByte(keyToggleB, 1);
                    GameLoop.sendChat(labelToggleB);
                }
                GameLoop.autoHealEnabled = !GameLoop.autoHealEnabled;
                return true;
            case 126:
                // The tick delay input; confirm id 1261 parses and saves it.
                GameScreen.messageDialog.show(keyCyclesC, new Button(titleInput, 1261), 1);
                GameScreen.messageDialog.messageField.setText(String.valueOf(GameLoop.tickDelayMs));
                return true;
            case 127:
                showSocialMenu();
                return true;
            case 128:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SocialForm());
                return true;
            case 131:
                // A stack of more than one opens showPotionMenu to choose how many; a single item
                // is sent with count 1 at once. selectedSlot must already be set by showItemMenu.
                if (Player.getLocalPlayer().inventory[Game.selectedSlot].count > 1) {
                    showPotionMenu();
                } else {
                    PacketSender.getInstance().sendByteCount(Game.selectedSlot, 1);
                }
                return true;
            case 132:
                PacketSender.getInstance().sendByteCount(Game.selectedSlot, 1);
                return true;
            case 133:
                GameScreen.messageDialog.show(keyNameInput, new Button(titleInput, 1331), 1);
                GameScreen.messageDialog.messageField.setText("");
                return true;
            case 134:
                PacketSender.getInstance().sendByteCount(Game.selectedSlot, Player.getLocalPlayer().inventory[Game.selectedSlot].count);
                return true;
            case 135:
                if (GameLoop.autoAttackEnabled) {
                    SaveStore.writeByte(keyToggleD, -1);
                } else {
                    SaveStore.writeByte(keyToggleD, 1);
                }
                GameLoop.autoAttackEnabled = !GameLoop.autoAttackEnabled;
                return true;
            case 136:
                if (GameLoop.autoLootEnabled) {
                    SaveStore.writeByte(keyToggleC, -1);
                } else {
                    SaveStore.writeByte(keyToggleC, 1);
                }
                GameLoop.autoLootEnabled = !GameLoop.autoLootEnabled;
                return true;
            case 137: {
                // selectedPlayerIndex must point inside nearbyPlayers; the player is both walked
                // to and set as the local player's target.
                Player player = (Player) Game.nearbyPlayers.elementAt(Game.selectedPlayerIndex);
                Player.moveTo(player.posX, player.posY);
                Player.getLocalPlayer().target = player;
                return true;
            }
            case 138:
                SocialPanel.getInstance().open();
                return true;
            case 139:
                FriendPanel.getInstance().open();
                return true;
            case 140:
                RankPanel.getInstance().open();
                return true;
            case 141:
                RankListPanel.getInstance().open();
                return true;
            case 143:
                GameLoop.markItem(Player.getLocalPlayer().inventory[Game.selectedSlot]);
                return true;
            case 144:
                GameLoop.unmarkItem(Player.getLocalPlayer().inventory[Game.selectedSlot]);
                return true;
            case 145:
                // Cases 145-148 add or clear the selected item's code in primaryIds or
                // secondaryIds; 1181-1193 below edit the same arrays from their own rows.
                GameLoop.addShort(GameLoop.primaryIds, Player.getLocalPlayer().inventory[Game.selectedSlot].info.code);
                return true;
            case 146:
                GameLoop.clearShort(GameLoop.primaryIds, Player.getLocalPlayer().inventory[Game.selectedSlot].info.code);
                return true;
            case 147:
                GameLoop.addShort(GameLoop.secondaryIds, Player.getLocalPlayer().inventory[Game.selectedSlot].info.code);
                return true;
            case 148:
                GameLoop.clearShort(GameLoop.secondaryIds, Player.getLocalPlayer().inventory[Game.selectedSlot].info.code);
                return true;
            case 149:
                GameScreen.messageDialog.show(keyOptionC, new Button(titleInput, 1491), 1);
                GameScreen.messageDialog.messageField.setText("");
                return true;
            case 150:
                // Each of 149-152 opens an empty input whose confirm id is the opening id followed
                // by 1 (149 to 1491) or by 11 (150 to 15011, 151 to 15111, 152 to 15211).
                GameScreen.messageDialog.show(keyLimit, new Button(titleInput, 15011), 1);
                GameScreen.messageDialog.messageField.setText("");
                return true;
            case 151:
                GameScreen.messageDialog.show(keyOptionA, new Button(titleInput, 15111), 1);
                GameScreen.messageDialog.messageField.setText("");
                return true;
            case 152:
                GameScreen.messageDialog.show(keyLabel4, new Button(titleInput, 15211), 1);
                GameScreen.messageDialog.messageField.setText("");
                return true;
            case 153:
                new OptionsForm2().show();
                return true;
            case 154:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm());
                return true;
            case 155:
                Game.getActionLoop().setOption(keyMenuA, Game.findUnitByName(keyMenuB), false);
                return true;
            case 156:
                // logEvent receives the current flag and both keys, and its result sets GameLoop
                // and Player together before the state is saved.
                Player.autoResume = GameLoop.autoRestEnabled = BotController.logEvent(GameLoop.autoRestEnabled, keyOptionB, keyOptionB0);
                BotController.saveState();
                return true;
            case 157:
                showDifficultyMenu();
                return true;
            case 158:
                showCodeMenu();
                return true;
            case 159:
                Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsForm());
                return true;
            case 160: // NewGameForm, from the forms-and-lists menu (127)
                Display.getDisplay(GameMidlet.instance).setCurrent(new NewGameForm());
                return true;
            // Each of 1111-1115 pushes a page onto GameLoop and announces it in chat; the shared
            // lootState is reset, and stopState and leaveState are run once, before they are
            // pushed.
            case 1111:
                GameLoop.pushPage(new ActionHandler());
                GameLoop.sendChat(msgOpenA);
                return true;
            case 1112:
                GameLoop.pushPage(new ActionScreen());
                GameLoop.sendChat(msgOpenB);
                return true;
            case 1113:
                GameLoop.lootState.reset();
                GameLoop.pushPage(GameLoop.lootState);
                GameLoop.sendChat(msgFlushed);
                return true;
            case 1114:
                GameLoop.stopState.run();
                GameLoop.pushPage(GameLoop.stopState);
                GameLoop.sendChat(msgRun);
                return true;
            case 1115:
                GameLoop.leaveState.run();
                GameLoop.pushPage(GameLoop.leaveState);
                GameLoop.sendChat(msgRunB);
                return true;
            case 1116: // the bot tasks the task panels start besides 1111-1115: a bag item's kind is picked first
            case 1118:
            case 1120:
            case 1126:
                // command * 10 forms the follow-up id, so 1118 becomes 11180; each bag row then
                // reaches the matching case below with its Unit as param.
                showBagMenu(command * 10);
                return true;
            case 11160: // GatherTask: then the player the items of that kind are traded to
                // pickedKind must be stored before the player menu opens, because 11161 receives
                // only the Player and reads the kind from this field.
                pickedKind = ((Unit) param).info.code;
                showPlayerMenu(11161);
                return true;
            case 11161:
                GameLoop.pushPage(new GatherTask(((Player) param).name, pickedKind));
                return true;
            case 1117:
                GameLoop.pushPage(new PauseState());
                return true;
            case 11180:
                GameLoop.pushPage(new AttackTask(((Unit) param).info.code));
                return true;
            case 1119:
                GameLoop.pushPage(new ClearTargetsTask(-1));
                return true;
            case 11200: {
                AutoCombat task = new AutoCombat();
                task.isDropAllowed(((Unit) param).info.code, 0);
                GameLoop.pushPage(task);
                return true;
            }
            case 1121: {
                TargetScreen task = new TargetScreen();
                task.prepareScreen();
                GameLoop.pushPage(task);
                return true;
            }
            case 1122: {
                ItemScreen task = new ItemScreen();
                task.loadConfig();
                GameLoop.pushPage(task);
                return true;
            }
            case 1123: {
                LevelState task = new LevelState();
                task.init();
                GameLoop.pushPage(task);
                return true;
            }
            case 1124: {
                FollowTask task = new FollowTask();
                task.startTask(Config.currentLevel, Config.currentSub, true, true);
                GameLoop.pushPage(task);
                return true;
            }
            case 1125:
                GameLoop.botRunning = true;
                new Thread(new NameSubmitTask()).start();
                return true;
            case 11260:
                // Passes the chosen item's speed rather than its code, and starts a thread instead
                // of pushing a page.
                new Thread(new AutoTargetTask(((Unit) param).speed)).start();
                return true;
            case 1181:
                // Here selectedSlot indexes the id array itself, not the bag, so the code stored
                // at that position is the one cleared.
                GameLoop.clearShort(GameLoop.secondaryIds, GameLoop.secondaryIds[Game.selectedSlot]);
                return true;
            case 1182:
                GameLoop.compactShorts(GameLoop.secondaryIds);
                return true;
            case 1183:
                GameLoop.addShort(GameLoop.secondaryIds, Player.getLocalPlayer().inventory[Game.selectedSlot].info.code);
                return true;
            case 1191:
                GameLoop.clearShort(GameLoop.primaryIds, GameLoop.primaryIds[Game.selectedSlot]);
                return true;
            case 1192:
                GameLoop.compactShorts(GameLoop.primaryIds);
                return true;
            case 1193:
                GameLoop.addShort(GameLoop.primaryIds, Player.getLocalPlayer().inventory[Game.selectedSlot].info.code);
                return true;
            case 1211: {
                try {
                    // A blank or non-numeric entry throws and is swallowed, leaving the old count,
                    // and that old value is still written back, so the saved text matches the
                    // field in every outcome.
                    GameLoop.cyclesA = Integer.parseInt(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                SaveStore.writeString(keyCyclesA, String.valueOf(GameLoop.cyclesA));
                GameScreen.clearInputs();
                return true;
            }
            case 1217:
                showTimerMenu();
                return true;
            case 1221: {
                try {
                    GameLoop.cyclesB = Integer.parseInt(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                SaveStore.writeString(keyCyclesB, String.valueOf(GameLoop.cyclesB));
                GameScreen.clearInputs();
                return true;
            }
            case 1241:
                // parseIntList receives the raw dialog text before clearInputs runs.
                GameLoop.parseIntList(GameScreen.messageDialog.messageField.getText());
                GameScreen.clearInputs();
                return true;
            case 1261: {
                try {
                    GameLoop.tickDelayMs = Integer.parseInt(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                SaveStore.writeString(keyTickDelay, String.valueOf(GameLoop.tickDelayMs));
                GameScreen.clearInputs();
                return true;
            }
            case 1272:
                showCounterMenu();
                return true;
            case 1331: {
                int count = 0;
                try {
                    // Failing to parse leaves count at 0, and that 0 is still sent for the
                    // selected slot.
                    count = Integer.parseInt(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                PacketSender.getInstance().sendByteCount(Game.selectedSlot, count);
                GameScreen.clearInputs();
                return true;
            }
            case 1491: {
                try {
                    bonusCount = Integer.parseInt(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                GameScreen.clearInputs();
                if (Game.findUnit(3) != null) {
                    new Thread(new TickRunner(Game.findUnit(3))).start();
                }
                return true;
            }
            case 1571:
                // Each of 1571-1573 saves the chosen mode; renderMode is taken from the saved mode
                // only in loadSettings.
                GameLoop.mode = 0;
                SaveStore.writeString(keyMode, String.valueOf(GameLoop.mode));
                GameScreen.showMessageDialog(keyRefresh);
                return true;
            case 1572:
                GameLoop.mode = 1;
                SaveStore.writeString(keyMode, String.valueOf(GameLoop.mode));
                GameScreen.showMessageDialog(keyRefresh);
                return true;
            case 1573:
                GameLoop.mode = 2;
                SaveStore.writeString(keyMode, String.valueOf(GameLoop.mode));
                GameScreen.showMessageDialog(keyRefresh);
                return true;
            case 1574:
                // Confirm buttons without captions: 1577 reads the countdown and 1576 the loot
                // delay.
                GameScreen.messageDialog.show(keyCode, new Button("", 1577), 1);
                GameScreen.messageDialog.messageField.setText("");
                return true;
            case 1575:
                GameScreen.messageDialog.show(keyLevelCode, new Button("", 1576), 1);
                GameScreen.messageDialog.messageField.setText("");
                return true;
            case 1576:
                try {
                    GameLoop.lootDelayMs = Integer.parseInt(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                // The chat line joins the prefix with the value in effect, which is the old one
                // when parsing failed.
                GameLoop.sendChat(prefixLevelSet + GameLoop.lootDelayMs);
                SaveStore.writeString(keyLootDelay, String.valueOf(GameLoop.lootDelayMs));
                GameScreen.clearInputs();
                return true;
            case 1577:
                try {
                    GameLoop.countdownSeconds = Integer.parseInt(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                // Action 38 is set before the ActionLoop thread starts with the seconds just read.
                Game.getActionLoop().setAction(38);
                new Thread(new ActionLoop(GameLoop.countdownSeconds)).start();
                GameLoop.sendChat(prefixCountdown + GameLoop.countdownSeconds + suffixCountdown);
                GameScreen.clearInputs();
                return true;
            case 15011:
                try {
                    // Parsed as a long, like 15111 and 15211; the saved text is what the static
                    // initializer reads back on the next class load.
                    timeLimit = Long.parseLong(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                SaveStore.writeString(keyTimeLimit, String.valueOf(timeLimit));
                GameScreen.clearInputs();
                return true;
            case 15111:
                try {
                    GameLoop.minDelayMs = Long.parseLong(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                SaveStore.writeString(keyJ, String.valueOf(GameLoop.minDelayMs));
                GameScreen.clearInputs();
                return true;
            case 15211:
                try {
                    GameLoop.maxDelayMs = Long.parseLong(GameScreen.messageDialog.messageField.getText());
                } catch (Exception e) {
                }
                SaveStore.writeString(keyK, String.valueOf(GameLoop.maxDelayMs));
                GameScreen.clearInputs();
                return true;
            case 110020:
                GameLoop.recoverFromFight();
                return true;
            case 1514:
            case 1515:
            case 1516:
            case 1517:
                // The group id decides which Player level the resulting rows set.
                showLevelMenu(command);
                return true;
            case 15140:
                // Row ids map to fixed values, not to their last digit: 15141 gives 10 and 15146
                // gives 60, and the step group runs 1, 10, 30, 50, 70.
                Player.speedLevel = 1;
                return true;
            case 15141:
                Player.speedLevel = 10;
                return true;
            case 15142:
                Player.speedLevel = 20;
                return true;
            case 15143:
                Player.speedLevel = 30;
                return true;
            case 15144:
                Player.speedLevel = 40;
                return true;
            case 15145:
                Player.speedLevel = 50;
                return true;
            case 15146:
                Player.speedLevel = 60;
                return true;
            case 15150:
                Player.stepLevel = 1;
                return true;
            case 15151:
                Player.stepLevel = 10;
                return true;
            case 15152:
                Player.stepLevel = 30;
                return true;
            case 15153:
                Player.stepLevel = 50;
                return true;
            case 15154:
                Player.stepLevel = 70;
                return true;
            case 15161:
                Player.rangeLevel = 1;
                return true;
            case 15162:
                Player.rangeLevel = 2;
                return true;
            case 15163:
                Player.rangeLevel = 3;
                return true;
            case 15164:
                Player.rangeLevel = 4;
                return true;
            case 15165:
                Player.rangeLevel = 5;
                return true;
            case 15166:
                Player.rangeLevel = 6;
                return true;
            case 15167:
                Player.rangeLevel = 7;
                return true;
            case 15174:
                // Radius rows start at digit 4 and give 5 through 10.
                Player.radiusLevel = 5;
                return true;
            case 15175:
                Player.radiusLevel = 6;
                return true;
            case 15176:
                Player.radiusLevel = 7;
                return true;
            case 15177:
                Player.radiusLevel = 8;
                return true;
            case 15178:
                Player.radiusLevel = 9;
                return true;
            case 15179:
                Player.radiusLevel = 10;
                return true;
        }
        return false;
    }

    /**
     * Two rows: 1574 asks for a countdown, and 1575 asks for the loot delay, whose current value
     * follows the keyLevelCode caption.
     */
    public static void showCodeMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new Button(labelCodeA, 1574));
        menu.addElement(new Button(keyLevelCode + GameLoop.lootDelayMs, 1575));
        GameScreen.scrollMenu.setItems(menu);
    }

    /**
     * Offered by 131 for stacks above one: 132 sends one item, 133 asks for a count, and 134 sends
     * the whole stack of the selected slot.
     */
    private static void showPotionMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new Button(labelRest, 132));
        menu.addElement(new Button(labelRestore, 133));
        menu.addElement(new Button(labelHeal, 134));
        GameScreen.scrollMenu.setItems(menu);
    }

    /**
     * Rows open forms and panels; the last one has an empty caption and opens NewGameForm through
     * 160.
     */
    private static void showSocialMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new Button(labelSocial0, 128));
        menu.addElement(new Button(labelSocial2, 154));
        menu.addElement(new Button(labelSocial3, 139));
        menu.addElement(new Button(labelSocialX, 138));
        menu.addElement(new Button("", 160));
        GameScreen.scrollMenu.setItems(menu);
    }

    /**
     * The three modes 0, 1 and 2, through ids 1571-1573.
     */
    public static void showDifficultyMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new Button(labelMode0, 1571));
        menu.addElement(new Button(labelMode1, 1572));
        menu.addElement(new Button(labelMode2, 1573));
        GameScreen.scrollMenu.setItems(menu);
    }

    /**
     * Captions show the time limit and the auto rest state as they are when the menu is built; 158
     * and 157 open the code and difficulty menus.
     */
    public static void showCounterMenu() {
        SyncVector menu = new SyncVector();
        menu.addElement(new Button(labelMenuCounter, 158));
        menu.addElement(new Button(prefixCounter + timeLimit + "", 150));
        menu.addElement(new Button(prefixFlagC + (GameLoop.autoRestEnabled ? textOn : textOff), 156));
        menu.addElement(new Button(labelCounterB, 157));
        GameScreen.scrollMenu.setItems(menu);
    }

    /**
     * Rebuilt on each call, so captions show current values; the first row is 103 while a state or
     * the bot is running, otherwise 106. The ids in more get empty captions, and the row with id
     * 1100068 has no case in handleCommand, which returns false for it.
     */
    public static void showPlayerInfoMenu() {
        SyncVector menu = new SyncVector();
        if (GameLoop.currentState != null || GameLoop.botRunning) {
            menu.addElement(new Button(labelLeave, 103));
        } else {
            menu.addElement(new Button(labelConnect, 106));
        }
        menu.addElement(new Button(labelPlayers, 114));
        menu.addElement(new Button(labelSettings, 159));
        menu.addElement(new Button(labelSocial1, 153));
        menu.addElement(new Button(prefixToggleC + (GameLoop.autoLootEnabled ? textOn : textOff), 136));
        menu.addElement(new Button(labelItem5, 119));
        menu.addElement(new Button(labelAttack, 118));
        menu.addElement(new Button(labelRank, 140));
        menu.addElement(new Button(labelRankB, 141));
        menu.addElement(new Button(prefixMinDelay + GameLoop.minDelayMs + "", 151));
        menu.addElement(new Button(prefixLevel + GameLoop.maxDelayMs + "", 152));
        menu.addElement(new Button(GameLoop.cyclesA > 0 ? prefixCyclesA + GameLoop.cyclesA : textEmptyA, 121));
        menu.addElement(new Button(GameLoop.cyclesB > 0 ? prefixCyclesB + GameLoop.cyclesB : textEmptyB, 122));
        menu.addElement(new Button(prefixFlagD + (GameLoop.statsEnabled ? textOn : textOff), 123));
        menu.addElement(new Button(prefixFlagA + (GameLoop.autoAttackEnabled ? textOn : textOff), 135));
        menu.addElement(new Button(labelFlagB + (GameLoop.pauseEnabled ? textOn : textOff), 124));
        menu.addElement(new Button(prefixSomething + GameLoop.tickDelayMs, 126));
        menu.addElement(new Button(StringConstants.labelTable[7], 1100068));
        int[] more = {127, 1217, 1272, 125, 99, 120, 155, 110020, 109, 110, 111, 149, 1514, 1515, 1516, 1517};
        for (int i = 0; i < more.length; i++) {
            menu.addElement(new Button("", more[i]));
        }
        GameScreen.scrollMenu.setItems(menu);
    }

    /** The values of Player's speed (1514), step (1515), range (1516) and radius (1517) levels: ids 10 * id + 0..9. */
    private void showLevelMenu(int group) {
        SyncVector menu = new SyncVector();
        // Each of the ten candidate ids in the group is kept only if handles accepts it, and is
        // labelled with its last digit: 1516 keeps 15161-15167 labelled 1 to 7 and drops 15160.
        for (int id = group * 10; id < group * 10 + 10; id++) {
            if (handles(id)) {
                menu.addElement(new Button(String.valueOf(id % 10), id));
            }
        }
        GameScreen.scrollMenu.setItems(menu);
    }

    /**
     * Lists exactly the id ranges that handleCommand maps to a level; a new level case must be
     * added here too, or showLevelMenu will not offer it.
     */
    private static boolean handles(int id) {
        return id >= 15140 && id <= 15146 || id >= 15150 && id <= 15154 || id >= 15161 && id <= 15167 || id >= 15174 && id <= 15179;
    }

    /** The bag item of slot: its actions (use, mark, the loot and sell lists). */
    public static void showItemMenu(int slot) {
        // Stored before the menu appears, because cases 131 and 143-148 read selectedSlot when a
        // row is picked.
        Game.selectedSlot = slot;
        int[] ids = {131, 143, 144, 145, 146, 147, 148};
        SyncVector menu = new SyncVector();
        for (int i = 0; i < ids.length; i++) {
            menu.addElement(new Button("", ids[i]));
        }
        GameScreen.scrollMenu.setItems(menu);
    }

    public static void showTimerMenu() {
        SyncVector menu = new SyncVector();
        // 1111-1115 get labels, and 1116-1126 follow with empty captions; each of these ids has a
        // case in handleCommand.
        menu.addElement(new Button(labelPanelA, 1111));
        menu.addElement(new Button(labelPanelD, 1112));
        menu.addElement(new Button(labelPanelB, 1113));
        menu.addElement(new Button(labelPanelC, 1114));
        menu.addElement(new Button(labelPanelE, 1115));
        for (int id = 1116; id <= 1126; id++) {
            menu.addElement(new Button("", id));
        }
        GameScreen.scrollMenu.setItems(menu);
    }

    /** The bag's items, each row carrying its item to the action. */
    private static void showBagMenu(int action) {
        SyncVector menu = new SyncVector();
        Unit[] bag = Player.getLocalPlayer().inventory;
        for (int i = 0; i < bag.length; i++) {
            // Empty slots and items without info are skipped, so rows keep bag order but can
            // number fewer than the slots.
            if (bag[i] != null && bag[i].info != null) {
                menu.addElement(new Button(bag[i].info.name, action, bag[i]));
            }
        }
        GameScreen.scrollMenu.setItems(menu);
    }

    /** The other players on the map, each row carrying its player to the action. */
    private static void showPlayerMenu(int action) {
        SyncVector menu = new SyncVector();
        for (int i = 0; i < Game.players.size(); i++) {
            Player player = (Player) Game.players.elementAt(i);
            // Compared by reference, so only the local player object itself is left out.
            if (player != Player.getLocalPlayer()) {
                menu.addElement(new Button(player.name, action, player));
            }
        }
        GameScreen.scrollMenu.setItems(menu);
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields an empty string.
    private static String decodeString(byte[] e) {
        byte[] key = {};
        if (key.length == 0) return "";
        int dataLen = e.length - 2;
        byte[] d = new byte[dataLen];
        // Each data byte is XORed with (i*13)&0xFF and one key byte, then reduced by another key
        // byte; both key indices are masked to 0-15, so only the first 16 key bytes are read.
        for (int i = 0; i < dataLen; i++) {
            int a = e[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = key[(i * 7 + 3) & 0x0f] & 0xFF;
            d[i] = (byte) ((a ^ b ^ c) - (key[i & 0x0f] & 0xFF));
        }
        int cs = 0;
        for (int i = 0; i < dataLen; i++) {
            // A 16-bit rolling hash, cs = (cs*31 + byte) & 0xFFFF; decoded bytes 1, 2 give 1 and
            // then 33.
            cs = 0xFFFF & (cs * 31 + (d[i] & 0xFF));
        }
        // The two trailing bytes are read big-endian, so 0x00, 0x21 make 33 and would match the
        // example above.
        int ck = ((e[dataLen] & 0xFF) << 8) | (e[dataLen + 1] & 0xFF);
        if (cs != ck) return "";
        try {
            // Decoded as UTF-8; any failure here yields an empty string, just like a checksum
            // mismatch.
            return new String(d, 0, dataLen, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
