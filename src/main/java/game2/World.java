package game2;

import javax.microedition.lcdui.Image;

/**
 * The play screen and the state of the map the player is on: the players, monsters (entities), items on
 * the ground (motions), NPCs (mapObjects, catalogs), party, effects and the camera. The incoming
 * dispatcher fills the lists; the bot and the screens read them.
 */
public final class World extends BaseScreen implements Callback {
    private static World instance;

    public static SyncVector players = new SyncVector();
    public static SyncVector entities = new SyncVector();
    public static SyncVector motions = new SyncVector();
    public static SyncVector mapObjects = new SyncVector();
    public static SyncVector catalogs = new SyncVector();
    public static SyncVector partyMembers = new SyncVector();
    public static SyncVector members = partyMembers;
    public static SyncVector mapOwners = partyMembers;
    /** The monsters under the name the bot states read them by. */
    public static SyncVector actions = entities;
    /** The items on the ground under the name the bot states read them by. */
    public static SyncVector candidates = motions;
    public static SyncVector effects = new SyncVector();
    public static SyncVector particles = new SyncVector();
    public static SyncVector projectiles = new SyncVector();
    public static SyncVector floatingTexts = new SyncVector();
    public static SyncVector pendingItems = new SyncVector();
    public static SyncVector statusIcons = new SyncVector();
    public static SyncVector tileList = new SyncVector();
    public static SyncVector unitList = new SyncVector();

    public static Job[] jobs;
    public static Job[] units = new Job[0];
    public static Job[] pendingJobs = new Job[0];
    public static Job[] selection = new Job[0];
    public static Job selectedJob;
    public static SlotBank[] banks = new SlotBank[0];
    public static SlotBank[] slotBanks = new SlotBank[0];
    /** Sprite parts of the character looks (character creation reads banks 0..10); blank placeholders here. */
    public static SlotBank[] iconSets = blankBanks(11);
    public static CellGrid[] frameSets = new CellGrid[0];
    public static Effect[] hitEffects = new Effect[0];
    public static Skill[] skillSlots = new Skill[0];
    public static Job[] items = new Job[0];
    public static long[] levelTimes = new long[0];
    public static OverlayAnimation[] overlays = new OverlayAnimation[0];
    public static int[] counts = new int[0];
    public static int[] countsB = new int[0];
    public static int[] countsC = new int[0];
    public static int[] weights = new int[0];
    public static int[] weightsB = new int[0];
    public static int[] weightsC = new int[0];

    /** The play screen's art; it is not in this build, so each is a blank placeholder of the sheet's size. */
    public static Image buttonSheet = blank(29, 162);
    public static Image tabImage = blank(1, 1);
    public static Image selectedTabImage = blank(1, 1);
    public static Image missileSheet = blank(31, 23 * 8);
    public static Image STATUS_DOT = blank(3, 3 * 8);
    public static Image STATUS_LARGE = blank(20, 20 * 8);
    public static Image STATUS_LEAF = blank(20, 20 * 8);
    public static Image STATUS_MEDIUM = blank(20, 20 * 8);
    public static Image STATUS_SMALL_A = blank(20, 20 * 8);
    public static Image STATUS_SMALL_B = blank(20, 20 * 8);

    private static SlotBank[] blankBanks(int count) {
        SlotBank[] banks = new SlotBank[count];
        for (int i = 0; i < count; i++) {
            banks[i] = new SlotBank(1);
            for (int j = 0; j < banks[i].slots.length; j++) {
                banks[i].slots[j] = new Slot();
            }
        }
        return banks;
    }

    /** A transparent placeholder as large as the regions the drawing code reads from the sheet. */
    private static Image blank(int width, int height) {
        return Image.createRGBImage(new int[width * height], width, height, true);
    }

    public static BaseScreen playScreen;
    public static BaseScreen mainScreen;
    public static Object pendingScreen;
    public static Object activeObject;
    public static Object cachedTarget;

    public static int cameraX;
    public static int cameraY;
    public static int originX;
    public static int originY;
    public static int viewWidth;
    public static int viewHeight;
    public static int floorY;
    public static int scrollX;
    public static int scrollOffset;
    public static int selectedIndex;
    public static int selectedSlot;
    public static int frameCounter;
    public static int idleTicks;
    public static int tickCount;
    public static int tickCounter;
    public static int ticks;
    public static int wave;
    public static byte mode;
    public static boolean inputLocked;
    public static boolean highlightEnabled;
    public static boolean rallyActive;
    public static boolean running;
    public static boolean worldPaused;
    public static boolean active;
    public static boolean menuMode;

    /** The state request last made of the play screen (a panel, a flow step or a slot use). */
    private static int stateCode;
    private static int stateIndex;
    private static int stateArgument;
    private static int kindCursor;
    private static final WorldState worldState = new WorldState();

    /** Play-screen HUD and status: list scrolling, mode, rally counts, phase and the selected target. */
    public int scrollPos;
    public int scrollMax;
    public int hudMode;
    public int numMen;
    public int rallyMode;
    public int phase;
    public Player stage;
    public Player painter;
    public Quest theme;
    public String targetText = "";
    public Player target;
    public boolean targetLocked;
    public int[] routeNodes;

    public static World getInstance() {
        if (instance == null) {
            instance = new World();
            playScreen = mainScreen = instance;
        }
        return instance;
    }

    public static World getHud() {
        return getInstance();
    }

    public static World getStatus() {
        return getInstance();
    }

    public static World getScreen() {
        return getInstance();
    }

    public static World getActiveWorld() {
        return GameScreen.currentScreen instanceof World ? (World) GameScreen.currentScreen : null;
    }

    public static WorldState state() {
        return worldState;
    }

    public static BaseScreen getCurrentScreen() {
        return GameScreen.currentScreen;
    }

    /**
     * Rows of the play screen's own menus (keys 1 bag, 3 players, 7 skills, 9 chat, 0 map, # more); the other ids
     * are the bot menu's (GameMenuController) and the chat tab list's (12001, 12006, 12008).
     */
    static final int BAG_ITEM = 1710, USE = 1711, PLAYER = 1720, WHISPER = 1721, WHISPER_SEND = 1722, TRADE = 1723,
            PARTY = 1724, SKILL = 1730, ROWS = 1740, ID_ENTRY = 1741, ID_LIST = 1746, GAME_MODE = 1742, COMMAND = 1743, COMMAND_SEND = 1744,
            COMMAND_BOT = 1745, CHAT_WRITE = 1750, CHAT_SEND = 1751, CHAT_NEXT = 1752, CHAT_CLOSE = 1753, NEW_TAB = 1754,
            ZONE = 1760, PROFILE = 1761, BACK = 1762, RESPAWN = 1763, EXIT = 1764, TRADE_ACCEPT = 1770, TRADE_OFFER = 1771,
            TRADE_CONFIRM = 1772;
    /** The map's exits (the map entry's): the map each leads to and its point. */
    public static int[][] exits = new int[0][];
    /** The bot menu's rows that its status menu (100) does not list. */
    private static final int[] MORE_ROWS = {127, 1272, 99, 120, 125, 155, 110020, GAME_MODE, COMMAND, COMMAND_BOT};
    private static final int[][] PRESETS = {{15140, 15141, 15142, 15143, 15144, 15145, 15146}, {15150, 15151, 15152, 15153, 15154},
            {15161, 15162, 15163, 15164, 15165, 15166, 15167}, {15174, 15175, 15176, 15177, 15178, 15179}};
    private static final int[] ITEM_ROWS = {USE, 131, 143, 144, 145, 146, 147, 148, 1183, 1193, 109, 110, 111, 149};
    private static final int[] PLAYER_ROWS = {137, WHISPER, TRADE, PARTY};

    /** Actions of the play screen's own items: its menus, then the bot menu. */
    public final void onAction(int id, Object payload) {
        Player self = Player.getLocalPlayer();
        switch (id) {
            case 1700:
                GameScreen.inputForm.show("", new MenuItem("", GameScreen.instance, 1700, null), 0);
                return;
            case BAG_ITEM:
                selectedSlot = ((Integer) payload).intValue();
                showRows(ITEM_ROWS, null);
                return;
            case USE:
                ServerActions.getInstance().sendByteB(selectedSlot);
                return;
            case PLAYER:
                selectedIndex = ((Integer) payload).intValue();
                showRows(PLAYER_ROWS, null);
                return;
            case WHISPER:
                GameScreen.inputForm.show(selectedPlayer().name, new MenuItem("", this, WHISPER_SEND, selectedPlayer().name), 0);
                return;
            case WHISPER_SEND:
                ServerActions.getInstance().sendPairG((String) payload, GameScreen.inputForm.field.getText());
                OptionsMenu2.getInstance().addTabEntry((String) payload, self.name, GameScreen.inputForm.field.getText());
                GameScreen.clearPanels();
                return;
            case TRADE:
                ServerActions.getInstance().requestTrade(selectedPlayer().id);
                return;
            case PARTY:
                ServerActions.getInstance().invitePlayer(selectedPlayer().name);
                return;
            case SKILL:
                GameScreen.setActiveSkill(((Integer) payload).intValue());
                ServerActions.getInstance().sendShortC(self.skill.id);
                return;
            case ROWS:
                showRows((int[]) payload, null);
                return;
            case ID_LIST:
                // a saved id list (pick-up 1181/1182, protected 1191/1192): a row an id deletes it, the last compacts
                int[] edits = (int[]) payload;
                short[] ids = edits[0] == 1181 ? AutoPlayer.pickupIds : AutoPlayer.protectedIds;
                SyncVector rows = new SyncVector();
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] >= 0) {
                        rows.addElement(new MenuItem(String.valueOf(ids[i]), ID_ENTRY, new int[] {edits[0], i}));
                    }
                }
                rows.addElement(new MenuItem("", edits[1], null));
                GameScreen.messageQueue.setItems(rows);
                return;
            case ID_ENTRY:
                selectedSlot = ((int[]) payload)[1];
                GameMenuController.getInstance().handleCommand(((int[]) payload)[0], null);
                return;
            case GAME_MODE:
                lib.Display.getDisplay(GameMidlet.instance).setCurrent(new GameModeForm());
                return;
            case COMMAND:
                GameScreen.inputForm.show("", new MenuItem("", this, COMMAND_SEND, null), 0);
                return;
            case COMMAND_SEND:
                AutoPlayer.handleCommand(GameScreen.inputForm.field.getText());
                GameScreen.clearPanels();
                return;
            case COMMAND_BOT:
                if (AutoPlayer.running) {
                    AutoPlayer.instance.stop();
                } else {
                    AutoPlayer.instance.start();
                }
                return;
            case 12001:
                OptionsMenu2.getInstance().setSelectedIndex(((Integer) payload).intValue());
                openChat();
                return;
            case 12006:
                GameScreen.inputForm.show("", new MenuItem("", this, NEW_TAB, null), 0);
                return;
            case NEW_TAB:
                OptionsMenu2.getInstance().setSelected(OptionsMenu2.getInstance().addTab(GameScreen.inputForm.field.getText()));
                GameScreen.clearPanels();
                openChat();
                return;
            case 12008:
            case CHAT_CLOSE:
                Options.getInstance().chatOpen = false;
                return;
            case CHAT_NEXT:
                OptionsMenu2.getInstance().next();
                return;
            case CHAT_WRITE:
                GameScreen.inputForm.show(OptionsMenu2.getInstance().getSelected().title, new MenuItem("", this, CHAT_SEND, null), 0);
                return;
            case CHAT_SEND:
                sendChatLine(OptionsMenu2.getInstance().getSelected(), GameScreen.inputForm.field.getText());
                GameScreen.clearPanels();
                return;
            case ZONE:
                ServerActions.getInstance().sendByteJ(((Integer) payload).intValue(), -1);
                return;
            case PROFILE:
                OptionsMenu.instance.rightButton = new MenuItem("", this, BACK, null);
                OptionsMenu.instance.show();
                return;
            case BACK:
                show();
                return;
            case RESPAWN:
                ServerActions.getInstance().sendPing();
                GameScreen.overlay = null;
                return;
            case EXIT:
                Player.walkTo(exits[((Integer) payload).intValue()][1], exits[((Integer) payload).intValue()][2]);
                return;
            case TRADE_ACCEPT:
                GameScreen.overlay = null;
                ServerActions.getInstance().requestTrade(((Integer) payload).intValue());
                return;
            case TRADE_OFFER:
                GameScreen.tradeItems = new Job[] {self.inventory[((Integer) payload).intValue()]};
                ServerActions.getInstance().offerTrade(GameScreen.getInstance().tradeGold, GameScreen.tradeItems);
                GameScreen.getInstance().tradeState = 1;
                showTrade();
                return;
            case TRADE_CONFIRM:
                ServerActions.getInstance().confirmTrade();
                GameScreen.getInstance().tradeState = 2;
                return;
            default:
                GameMenuController.getInstance().handleCommand(id, payload);
        }
    }

    /** The local player died: the prompt whose button asks to respawn (-9). */
    public final void showDeath() {
        GameScreen.dialog.clearState(); // a countdown left from a loading message would close the prompt
        GameScreen.showPopup("", new MenuItem(StringTable.okLabel, this, RESPAWN, null));
    }

    /** The open trade: a row a bag item offers it, the last row confirms. */
    public final void showTrade() {
        Job[] bag = Player.getLocalPlayer().inventory;
        SyncVector rows = new SyncVector();
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template != null) {
                rows.addElement(new MenuItem(bag[i].template.displayName, this, TRADE_OFFER, Integer.valueOf(i)));
            }
        }
        rows.addElement(new MenuItem("", this, TRADE_CONFIRM, null));
        GameScreen.messageQueue.setItems(rows);
    }

    private static Player selectedPlayer() {
        return (Player) players.elementAt(selectedIndex);
    }

    /** A list of blank rows with the given ids, each carrying the payload. */
    private static void showRows(int[] ids, Object payload) {
        SyncVector rows = new SyncVector();
        for (int i = 0; i < ids.length; i++) {
            rows.addElement(new MenuItem("", ids[i], payload));
        }
        GameScreen.messageQueue.setItems(rows);
    }

    /** The chat tab list: a row a tab (12001), then a new private conversation (12006) and closing the chat (12008). */
    public static void showChatTabs() {
        SyncVector rows = new SyncVector();
        SyncVector tabs = OptionsMenu2.getInstance().tabs;
        for (int i = 0; i < tabs.size(); i++) {
            rows.addElement(new MenuItem(((Contact) tabs.elementAt(i)).name, null, 12001, Integer.valueOf(i)));
        }
        rows.addElement(new MenuItem(StringTable.extraOptionText, null, 12006, null));
        rows.addElement(new MenuItem(StringTable.lastOptionText, null, 12008, null));
        GameScreen.messageQueue.setItems(rows);
    }

    /** Shows the chosen tab over the map; its soft keys write a line, go to the next tab, close the chat. */
    private void openChat() {
        Options chat = Options.getInstance();
        chat.sendTimer = new MenuItem("", this, CHAT_WRITE, null);
        chat.retryTimer = new MenuItem("", this, CHAT_NEXT, null);
        chat.pollTimer = new MenuItem("", this, CHAT_CLOSE, null);
        chat.chatOpen = true;
    }

    /** A line written in a tab: map chat (0), party chat (4), or a private message to the tab's player. */
    private static void sendChatLine(Contact tab, String text) {
        if (tab.state == 2) {
            ServerActions.getInstance().sendPairG(tab.title, text);
            tab.addLabeled(Player.getLocalPlayer().name, text);
        } else if (tab.state == 4) {
            ServerActions.getInstance().sendStringY(text);
        } else {
            ServerActions.getInstance().sendShortTextByte((short) 100, text, mode);
        }
    }

    public final void handleEvent(int id, Object payload) {
        onAction(id, payload);
    }

    public final void setMode(int mode) {
        this.hudMode = mode;
        this.scrollPos = 0;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    public final void setTarget(String text, Player target, boolean locked) {
        this.targetText = text;
        this.target = target;
        this.targetLocked = locked;
        Player.getLocalPlayer().target = target;
    }

    /** Recentres the camera on the local player. */
    public void refresh() {
        refreshView();
    }

    public void refreshView() {
        Player self = Player.getLocalPlayer();
        cameraX = self.posX - GameScreen.screenWidth / 2;
        cameraY = self.posY - GameScreen.screenHeight / 2;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
    }

    /** Asks the server for the zone list; the reply fills routeNodes with the load of each zone. */
    public void requestRoutes() {
        this.routeNodes = null;
        ServerActions.getInstance().openZoneList();
    }

    public static void setActive(boolean value) {
        active = value;
        if (value) {
            idleTicks = 0;
        }
    }

    public static void setMenuMode(boolean value) {
        menuMode = value;
    }

    /** Lays out a centred view of the given size. */
    public static void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        originX = (GameScreen.screenWidth - width) / 2;
        originY = (GameScreen.screenHeight - height) / 2;
    }

    public static void scrollTo(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    public static boolean isActionLocked() {
        return inputLocked || GameScreen.overlay != null || Alert2.current != null || GameScreen.messageQueue.active;
    }

    /** One step of the map's animation clock. */
    public static void tickWorld() {
        ++ticks;
    }

    /** Steps the highlighted object kind on to the next NPC on the map. */
    public static void advance() {
        int size = mapObjects.size();
        kindCursor = size == 0 ? 0 : (kindCursor + 1) % size;
    }

    public static byte currentKind() {
        if (kindCursor < mapObjects.size()) {
            return (byte) ((MapObject) mapObjects.elementAt(kindCursor)).sprite.kind;
        }
        return -1;
    }

    /**
     * A flow step the bot states ask for: line index (sub-line argument) of NPC code's menu chosen (29), as the
     * sibling clients' bots choose an NPC's line.
     */
    public static void setState(int code, int index, int argument) {
        stateCode = code;
        stateIndex = index;
        stateArgument = argument;
        ServerActions.getInstance().sendThreeBytes((byte) 0, code, index, argument);
    }

    public static void transition(int code, int index, int argument) {
        setState(code, index, argument);
    }

    public static void openWindow(int code, int index, int argument) {
        setState(code, index, argument);
        getInstance().setMode(code);
    }

    public static void useSlot(int code, int index, int argument) {
        setState(code, index, argument);
    }

    public static void spawn(int code, int index, int argument) {
        setState(code, index, argument);
        ++ticks;
    }

    /** The quest's NPC and map (49): whom the quest tasks (ActionHandler, 1111/1112) talk to, and where. */
    public static int questNpc;
    public static int questMap;

    public static byte currentCode() {
        return (byte) questNpc;
    }

    public static byte currentTarget() {
        return (byte) questMap;
    }

    public static int currentArgument() {
        return stateArgument;
    }

    /** Drops the unit whose slot is the given code. */
    public static void clearUnit(byte code) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].progress == code) {
                units[i] = null;
            }
        }
    }

    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.elementAt(i);
            if (player.id == id) {
                return player;
            }
        }
        for (int i = 0; i < mapObjects.size(); i++) {
            Player npc = (Player) mapObjects.elementAt(i);
            if (npc.id == id) {
                return npc;
            }
        }
        return null;
    }

    public static Player findPlayerById(int id) {
        return findPlayer(id);
    }

    public static Player findByName(String name) {
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.elementAt(i);
            if (name.equals(player.name)) {
                return player;
            }
        }
        return null;
    }

    /** The NPC of the given type on this map. */
    public static Player findPlayerOfType(int type) {
        for (int i = 0; i < mapObjects.size(); i++) {
            Player npc = (Player) mapObjects.elementAt(i);
            if (npc.type == type) {
                return npc;
            }
        }
        return null;
    }

    public static Player findJob(int type) {
        return findPlayerOfType(type);
    }

    /** The first item of the given type in the local player's bag. */
    public static Job findJobOfType(int type) {
        Job[] bag = Player.getLocalPlayer().inventory;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template != null && bag[i].template.category == type) {
                return bag[i];
            }
        }
        return null;
    }

    /** Empties the map: all lists, selections and the state request. */
    public static void clear() {
        for (int i = 0; i < entities.size(); i++) {
            ((Action) entities.elementAt(i)).state = 0; // gone with the map: a bot state holding one as its target lets it go
        }
        players.removeAllElements();
        entities.removeAllElements();
        motions.removeAllElements();
        mapObjects.removeAllElements();
        catalogs.removeAllElements();
        actions.removeAllElements();
        candidates.removeAllElements();
        projectiles.removeAllElements();
        statusIcons.removeAllElements();
        selectedJob = null;
        selectedIndex = 0;
        selectedSlot = 0;
    }

    public static void resetState() {
        stateCode = stateIndex = stateArgument = 0;
        mode = 0;
        wave = 0;
        inputLocked = false;
        worldPaused = false;
        rallyActive = false;
        kindCursor = 0;
        worldState.progressA = 0;
        worldState.stage = 0;
        worldState.readyStage = 0;
    }

    /** Leaves the map and shows it anew as the server sends it again. */
    public static void reload() {
        clear();
        resetState();
        getInstance().show();
    }

    /** Draws the map's floating effects above the screen. */
    public static void drawOverlay(ScaledGraphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Object effect = effects.elementAt(i);
            if (effect instanceof Actor) {
                ((Actor) effect).draw(g);
            }
        }
    }

    public final void update() {
        super.update();
        if (++tickCount > GameScreen.screenWidth * 3 + 100) {
            tickCount = 100;
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Object effect = effects.elementAt(i);
            if (effect instanceof Actor) {
                ((Actor) effect).update();
            }
        }
    }

    /** How far a key step walks, and how near a monster, item or NPC must be for the fire key. */
    private static final int STEP = 12;
    private static final int REACH = 24;
    /** Within this of an exit's point the server takes the player through it (the map entry's exits). */
    private static final int EXIT_REACH = 16;

    /** Whether the local player stands where the server takes it through an exit. */
    public static boolean atExit() {
        Player self = Player.getLocalPlayer();
        for (int i = 0; i < exits.length; i++) {
            if (Math.abs(self.posX - exits[i][1]) <= EXIT_REACH && Math.abs(self.posY - exits[i][2]) <= EXIT_REACH) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the NPC beside the player as Player.nearbyObject: GameScreen's fire key talks to it. */
    public final void tick() {
        Player self = Player.getLocalPlayer();
        if (self.moving) {
            self.step();
            refreshView();
            if (atExit()) {
                self.moving = false; // taken through the exit: a step more would reach the server in the next map
            }
        }
        Player near = null; // set once: the fire key reads it on the key's own thread
        for (int i = 0; i < mapObjects.size(); i++) {
            Player npc = (Player) mapObjects.elementAt(i);
            if (Math.abs(npc.posX - self.posX) <= REACH && Math.abs(npc.posY - self.posY) <= REACH) {
                near = npc;
            }
        }
        self.nearbyObject = near;
    }

    /**
     * The play screen's keys: 2/4/6/8 walk a step; fire with no NPC beside the player hits the monster beside it,
     * else picks up the item it stands by; the left soft key writes a map-chat line (GameScreen 1700), the right
     * one opens the bot menu (GameMenuController 100).
     */
    public final void handleInput() {
        Player self = Player.getLocalPlayer();
        if (leftButton == null) {
            leftButton = new MenuItem("", this, 1700, null);
            rightButton = new MenuItem("", this, 100, null);
        }
        int dx = (GameScreen.keyPressedState[6] ? STEP : 0) - (GameScreen.keyPressedState[4] ? STEP : 0);
        int dy = (GameScreen.keyPressedState[8] ? STEP : 0) - (GameScreen.keyPressedState[2] ? STEP : 0);
        if ((dx != 0 || dy != 0) && !isActionLocked()) {
            Player.walkTo(Math.max(0, self.posX + dx), Math.max(0, self.posY + dy));
        }
        if (!isActionLocked()) {
            openMenuOfKey();
        }
        if (GameScreen.keyPressedState[5] && self.nearbyObject == null && !isActionLocked()) {
            GameScreen.keyPressedState[5] = false;
            Action monster = null;
            for (int i = 0; i < entities.size(); i++) {
                Action candidate = (Action) entities.elementAt(i);
                if (Math.abs(candidate.targetX - self.posX) <= REACH && Math.abs(candidate.targetY - self.posY) <= REACH) {
                    monster = candidate;
                }
            }
            if (monster != null) {
                SyncVector targets = new SyncVector();
                targets.addElement(monster);
                ServerActions.getInstance().sendListsByMode(targets, new SyncVector(), 1);
            } else {
                for (int i = 0; i < motions.size(); i++) {
                    Motion item = (Motion) motions.elementAt(i);
                    if (Math.abs(item.targetX - self.posX) <= REACH && Math.abs(item.targetY - self.posY) <= REACH) {
                        ServerActions.getInstance().sendShortM(item.templateId);
                        break;
                    }
                }
            }
        }
        super.handleInput();
        if (GameScreen.pointerHeld && !isActionLocked()) {
            // a tap on the map (not on a soft key, which takes the tap above) walks there
            GameScreen.pointerHeld = false;
            Player.walkTo(GameScreen.pointerX + cameraX, GameScreen.pointerY + cameraY);
        }
        GameScreen.clearKeys();
    }

    /** The menus of the number keys: 1 bag, 3 players, 7 skills, 9 chat tabs, 0 map, * bot states, # more. */
    private void openMenuOfKey() {
        Player self = Player.getLocalPlayer();
        SyncVector rows = new SyncVector();
        if (GameScreen.keyPressedState[1]) {
            for (int i = 0; i < self.inventory.length; i++) {
                if (self.inventory[i] != null && self.inventory[i].template != null) {
                    rows.addElement(new MenuItem(self.inventory[i].template.displayName, BAG_ITEM, Integer.valueOf(i)));
                }
            }
        } else if (GameScreen.keyPressedState[3]) {
            for (int i = 0; i < players.size(); i++) {
                rows.addElement(new MenuItem(((Player) players.elementAt(i)).name, PLAYER, Integer.valueOf(i)));
            }
        } else if (GameScreen.keyPressedState[7]) {
            for (int i = 0; i < self.skills.size(); i++) {
                rows.addElement(new MenuItem(String.valueOf(((Skill) self.skills.elementAt(i)).id), SKILL, Integer.valueOf(i)));
            }
        } else if (GameScreen.keyPressedState[9]) {
            showChatTabs();
            return;
        } else if (GameScreen.keyPressedState[0]) {
            // the map menu opens with the zone list the server answers (36)
            mapMenuAsked = true;
            getInstance().requestRoutes();
            return;
        } else if (GameScreen.keyPressedState[10]) {
            onAction(1217, null);
            return;
        } else if (GameScreen.keyPressedState[11]) {
            for (int i = 0; i < MORE_ROWS.length; i++) {
                rows.addElement(new MenuItem("", MORE_ROWS[i], null));
            }
            for (int i = 0; i < PRESETS.length; i++) {
                rows.addElement(new MenuItem("", ROWS, PRESETS[i]));
            }
            rows.addElement(new MenuItem("", ID_LIST, new int[] {1181, 1182}));
            rows.addElement(new MenuItem("", ID_LIST, new int[] {1191, 1192}));
        } else {
            return;
        }
        GameScreen.messageQueue.setItems(rows);
    }

    private static boolean mapMenuAsked;

    /** The map menu, when the zone list it asked for came: a row a zone, a row an exit, the profile form, respawn. */
    public static void zonesArrived() {
        if (!mapMenuAsked) {
            return;
        }
        mapMenuAsked = false;
        SyncVector rows = new SyncVector();
        for (int zone = 0; zone < getInstance().routeNodes.length; zone++) {
            rows.addElement(new MenuItem(String.valueOf(zone), ZONE, Integer.valueOf(zone)));
        }
        for (int i = 0; i < exits.length; i++) {
            rows.addElement(new MenuItem(String.valueOf(exits[i][0]), EXIT, Integer.valueOf(i)));
        }
        rows.addElement(new MenuItem("", PROFILE, null));
        rows.addElement(new MenuItem("", RESPAWN, null));
        GameScreen.messageQueue.setItems(rows);
    }

    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        g.translate(-cameraX, -cameraY);
        for (int i = 0; i < mapObjects.size(); i++) {
            drawFigure(g, (Player) mapObjects.elementAt(i), 0x30c0c0);
        }
        for (int i = 0; i < players.size(); i++) {
            drawFigure(g, (Player) players.elementAt(i), 0x3060ff);
        }
        // the art of monsters, items and characters is not in this build: each is a blank placeholder box
        for (int i = 0; i < motions.size(); i++) {
            Motion item = (Motion) motions.elementAt(i);
            g.setColor(0xffd040);
            g.fillRect(item.targetX - 3, item.targetY - 3, 6, 6);
        }
        for (int i = 0; i < entities.size(); i++) {
            Action monster = (Action) entities.elementAt(i);
            g.setColor(0xd03030);
            g.fillRect(monster.targetX - 6, monster.targetY - 12, 12, 12);
            g.setColor(0x30d030);
            g.fillRect(monster.targetX - 6, monster.targetY - 15, monster.maxHealth > 0 ? (int) (12 * monster.health / monster.maxHealth) : 0, 2);
        }
        drawFigure(g, Player.getLocalPlayer(), 0xffffff);
        g.translate(cameraX, cameraY);
        if (Options.getInstance().chatOpen) {
            // the open chat tab: its title and its last lines over the map
            Contact tab = OptionsMenu2.getInstance().getSelected();
            int first = Math.max(0, tab.lines.size() - 8);
            BitmapFont.fallbackFont.drawText(g, tab.title, 4, 20, 0);
            for (int i = first; i < tab.lines.size(); i++) {
                BitmapFont.fallbackFont.drawText(g, (String) tab.lines.elementAt(i), 4, 34 + (i - first) * 12, 0);
            }
        }
        super.paint(g);
    }

    private static void drawFigure(ScaledGraphics g, Player player, int color) {
        g.setColor(color);
        g.drawRect(player.posX - 5, player.posY - 16, 10, 16);
        player.draw(g);
    }

    public static void applyAction(int code, int index, int argument) {
        setState(code, index, argument);
    }

    /** A map object (player or NPC) by id. */
    public static Player getObject(int id) {
        return findPlayer(id);
    }
}
