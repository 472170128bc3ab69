package game3;

import javax.microedition.lcdui.Image;

/** The in-game screen and the world it shows: the lists of players, monsters, items and effects, and the camera. */
public final class Game extends GameScreen2 implements EventListener {
    /** The bot's status line: a state and a named parameter, and a travel from start to end point. */
    public static final class Status {
        public int state;
        public String paramName = "";
        public int paramValue;
        public boolean paramShown;
        public int startPoint;
        public int endPoint;

        public final void setState(int state) {
            this.state = state;
        }

        public final void setParam(String name, int value, boolean shown) {
            paramName = name;
            paramValue = value;
            paramShown = shown;
        }
    }

    private static Game instance;
    public static GameScreen2 screen;
    private static final Status status = new Status();

    // world lists
    public static ObjectList players = new ObjectList();
    public static ObjectList actors = new ObjectList();
    public static ObjectList activePlayers = players;
    public static ObjectList objects = new ObjectList();
    public static ObjectList gameObjects = objects;
    public static ObjectList items = new ObjectList();
    public static ObjectList groundItems = items;
    public static ObjectList itemSlots = items;
    public static ObjectList npcs = new ObjectList(); // the party (25), leader first: Npc.refreshOwners and clearOwner keep its owners
    public static ObjectList partyMembers = npcs;
    public static ObjectList groupMembers = partyMembers;
    public static ObjectList units = new ObjectList();
    public static ObjectList timedEffects = new ObjectList();
    public static ObjectList damageEffects = new ObjectList();
    public static ObjectList missiles = new ObjectList();
    public static ObjectList entities = new ObjectList();
    public static ObjectList effects = new ObjectList();
    public static ObjectList drops = new ObjectList();
    public static ObjectList messages = new ObjectList();
    public static ObjectList candidates = new ObjectList();
    public static ObjectList itemList = new ObjectList();
    public static ObjectList itemQueue = new ObjectList();
    public static ObjectList queuedEvents = new ObjectList();
    public static ObjectList questFrames = new ObjectList();
    // tables
    public static SkillDef[] skillDefs = new SkillDef[0];
    public static FrameSet[] frameTable = new FrameSet[0];
    public static FrameSet[] animationTable = new FrameSet[0];
    public static SlotGrid[] slotGrids = new SlotGrid[0];
    public static ItemDef[] itemTable = new ItemDef[0];
    public static long[] expTable = new long[0];
    public static int[] pricesQ = new int[0], pricesR = new int[0], pricesS = new int[0];
    public static int[] weightsQ = new int[0], weightsR = new int[0], weightsS = new int[0];
    public static GameItem[] offeredItems = new GameItem[0];
    public static GameItem[] pendingBatch = new GameItem[0];
    // camera and view
    public static int cameraX, cameraY, cameraDelay, viewWidth, viewHeight, viewWidthValue, floorY;
    public static int cachedHeight, savedHeight, lastScreenHeight, menuHeight;
    // state
    public static byte mode;
    public static int animCounter, frameLimit, idleTicks, moveCounter, scrollCounter, selectedIndex, targetIndex,
            upgradeLevel;
    public static boolean bannerHidden, hintsVisible, movementLocked, tradeOpen;
    public static String messageTarget = ""; // "": map chat, a name: private chat, null: party chat
    public static int zoneCount; // the zones of the map, as the zone list (36) says
    public static Actor tradePartner, partnerOffer; // the trade's other side, and its offer (gold and bag)
    private static boolean zonesAsked;
    public static GameItem selectedItem;
    public static UiElement pendingAction;
    public static Object pendingDialog, pendingScreen, pendingTouch;
    public static Image normalBackground, hoverBackground, rocketSheet;
    private static boolean busy, enabled, loading, running;

    public int[] levelIds;
    public int confirmState;
    public int offerState;
    private int view;
    private int menu = -1;

    static {
        new ObjectList();
    }

    public Game() {
        instance = this;
        screen = this;
        // the soft keys: the map's menu (MENU: the bot's menus among its rows; rows without a listener come to
        // onEvent, which hands the bot's commands to the menu controller), the centre key acts on what is nearest,
        // the right one opens the chat line (1700)
        leftButton = new UiElement("", this, MENU, null);
        centerButton = new UiElement("", this, ACT, null);
        rightButton = new UiElement("", this, 1700, null);
    }

    /** The centre key's own command (apart from the menu controller's). */
    private static final int ACT = 1701;

    // the left soft key's menu: the bot's menus (100 status, 1217 behaviours, 127 services, 1272 options) and the
    // lists the others act on: the bag (an item picked: Game.selectedIndex), the kept-item lists, the players
    // (one picked: targetIndex), the skills, the zones, the bot's other commands and values, stop
    private static final int MENU = 1702, BAG = 1703, ITEM = 1704, KEPT = 1705, KEPT_ID = 1706, PLAYERS = 1708,
            PLAYER = 1709, SKILLS = 1710, SKILL = 1711, ZONES = 1712, ZONE = 1713, MORE = 1714, VALUES = 1715,
            STOP = 1716, WHISPER = 1717, PARTY_CHAT = 1718, TRADE = 1719, ATTACK = 1720, PARTY = 1721,
            RESPAWN = 1722, TRADE_MENU = 1723, TRADE_ITEM = 1724, TRADE_OFFER = 1725, TRADE_CONFIRM = 1726,
            USE = 1727, ZONE_LIST = 1728, PROFILE = 1729;
    private static final int[] ROOT = {100, 1217, 127, 1272, BAG, KEPT, PLAYERS, SKILLS, ZONES, MORE, PARTY_CHAT, STOP,
            TRADE_MENU, PROFILE};
    private static final int[] ITEM_COMMANDS = {USE, 131, 133, 134, 143, 144, 145, 146, 147, 148, 1183, 1193};
    private static final int[] KEPT_COMMANDS = {1181, 1182, 1191, 1192};
    private static final int[] PLAYER_COMMANDS = {137, WHISPER, TRADE, ATTACK, PARTY};
    private static final int[] MORE_COMMANDS = {99, 109, 110, 111, 120, 125, 149, 155, 110020, VALUES};
    /** The bot's four value rows (15140.., 15150.., 15161.., 15174..) and their values, as MenuController sets them. */
    private static final int[][] VALUE_ROWS = {{15140, 1, 10, 20, 30, 40, 50, 60}, {15150, 1, 10, 30, 50, 70},
            {15161, 1, 2, 3, 4, 5, 6, 7}, {15174, 5, 6, 7, 8, 9, 10}};

    private static void showRows(int[] commands, Object payload) {
        ObjectList rows = new ObjectList();
        for (int i = 0; i < commands.length; i++) {
            rows.addElement(new UiElement("", commands[i], payload));
        }
        GameScreen.scrollMenu.setItems(rows);
    }

    public static Game getInstance() {
        if (instance == null) {
            new Game();
        }
        return instance;
    }

    public static Game getScreen() {
        return getInstance();
    }

    public static Game getActiveScreen() {
        return getInstance();
    }

    /** The menu screen to go back to from the account screen: the game when playing, else the start menu. */
    public static GameScreen2 getCurrentMenu() {
        if (instance != null && Actor.getLocal().id != 0) {
            return instance;
        }
        return GameScreen.mainMenu3;
    }

    public static Status getStatus() {
        return status;
    }

    // ---- lookups ----
    public static Actor findActor(int id) {
        Actor a = findIn(players, id);
        return a != null ? a : findIn(actors, id);
    }

    public static Actor findEntity(int id) {
        return findActor(id);
    }

    public static Actor findPlayer(int id) {
        return findActor(id);
    }

    private static Actor findIn(ObjectList list, int id) {
        for (int i = 0; i < list.size(); i++) {
            Actor a = (Actor) list.elementAt(i);
            if (a != null && a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** Id of the player with that name, or -1. */
    public static int findNamed(String name) {
        for (int i = 0; i < players.size(); i++) {
            Actor a = (Actor) players.elementAt(i);
            if (a.name.equals(name)) {
                return a.id;
            }
        }
        return -1;
    }

    /** The first bag item of a category, or null. */
    public static GameItem findItem(int category) {
        GameItem[] bag = Actor.getLocal().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.category == category) {
                return bag[i];
            }
        }
        return null;
    }

    /** Index of a paper-doll grid; the table grows with blank grids until their frames are known. */
    public static int gridIndex(int id) {
        if (id < 0) {
            id = 0;
        }
        if (id >= slotGrids.length) {
            SlotGrid[] grown = new SlotGrid[id + 1];
            System.arraycopy(slotGrids, 0, grown, 0, slotGrids.length);
            for (int i = slotGrids.length; i < grown.length; i++) {
                grown[i] = new SlotGrid(8, (byte) 0);
            }
            slotGrids = grown;
        }
        return id;
    }

    public static GameObject findObject(int slot) {
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = (GameObject) objects.elementAt(i);
            if (o.slot == slot) {
                return o;
            }
        }
        return null;
    }

    // ---- NPC menu commands: npc, line, sub-line ----
    private static void menuAction(int npc, int line, int sub) {
        NetworkClient.getInstance().sendFourBytes((byte) 0, npc, line, sub);
    }

    public static void switchMode(int npc, int line, int sub) {
        menuAction(npc, line, sub);
    }

    public static void switchMode(byte npc, int line, int sub) {
        menuAction(npc, line, sub);
    }

    public static void issueCommand(int npc, int line, int sub) {
        menuAction(npc, line, sub);
    }

    public static void queueCommand(int npc, int line, int sub) {
        menuAction(npc, line, sub);
    }

    public static void queueAction(int npc, int line, int sub) {
        menuAction(npc, line, sub);
    }

    public static void sendEvent(int npc, int line, int sub) {
        menuAction(npc, line, sub);
    }

    public static void goTo(int x, int y) {
        Actor.walkTo(x, y);
    }

    // ---- state ----
    public static boolean isBusy() {
        return busy || loading;
    }

    public static void setBusy(boolean b) {
        busy = b;
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public static void setLoading(boolean b) {
        loading = b;
    }

    public static void setRunning(boolean b) {
        running = b;
    }

    /** A new map: the world lists are emptied. */
    public static void clearLevel() {
        players.removeAllElements();
        actors.removeAllElements();
        objects.removeAllElements();
        items.removeAllElements();
        missiles.removeAllElements();
        damageEffects.removeAllElements();
        effects.removeAllElements();
        drops.removeAllElements();
        entities.removeAllElements();
    }

    public static void initLevel() {
        cameraX = 0;
        cameraY = 0;
        viewWidth = GameScreen.screenWidth;
        viewHeight = GameScreen.screenHeight;
        viewWidthValue = viewWidth;
    }

    public static void resetState(boolean all) {
        clearLevel();
        if (all) {
            partyMembers.removeAllElements();
            messages.removeAllElements();
            timedEffects.removeAllElements();
        }
    }

    /** Centres the camera on the local player inside the map. */
    public static void updateCamera() {
        Actor me = Actor.getLocal();
        int cx = me.posX - GameScreen.screenWidth / 2;
        int cy = me.posY - GameScreen.screenHeight / 2;
        int maxX = Settings.mapWidth - GameScreen.screenWidth;
        int maxY = Settings.mapHeight - GameScreen.screenHeight;
        cameraX = cx > maxX ? maxX : cx;
        cameraY = cy > maxY ? maxY : cy;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
    }

    public static void refreshView() {
        updateCamera();
    }

    public final void refresh() {
        updateCamera();
    }

    public final void performAction() {
        Actor me = Actor.getLocal();
        if (me.focus != null) {
            Actor.walkTo(me.focus.posX, me.focus.posY);
        }
    }

    /** The centre key: the nearest thing is acted on: a living monster attacked, a ground item picked up, an NPC's menu asked. */
    private static void actOnNearest() {
        Actor me = Actor.getLocal();
        int best = -1;
        Object nearest = null;
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = (GameObject) objects.elementAt(i);
            int d = MathUtils.distance(me.posX, me.posY, o.cellX, o.cellY);
            if (o.hp > 0 && (best < 0 || d < best)) {
                best = d;
                nearest = o;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            ItemSlot s = (ItemSlot) items.elementAt(i);
            int d = MathUtils.distance(me.posX, me.posY, s.x, s.y);
            if (best < 0 || d < best) {
                best = d;
                nearest = s;
            }
        }
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            int d = MathUtils.distance(me.posX, me.posY, a.posX, a.posY);
            if (best < 0 || d < best) {
                best = d;
                nearest = a;
            }
        }
        if (nearest instanceof GameObject && me.equippedSkill != null) {
            AbstractBot.attackMonster((GameObject) nearest);
        } else if (nearest instanceof ItemSlot) {
            ItemSlot s = (ItemSlot) nearest;
            Actor.walkTo(s.x, s.y);
            NetworkClient.getInstance().sendShortValue(s.itemId);
        } else if (nearest instanceof Actor) {
            Actor npc = (Actor) nearest;
            Actor.walkTo(npc.posX, npc.posY);
            NetworkClient.getInstance().sendThreeBytes(npc.owner.objectId, -1, -1);
        }
    }

    public final void setView(int view) {
        this.view = view;
    }

    public final void selectMenu(int menu) {
        this.menu = menu;
    }

    public final void closeMenu() {
        menu = -1;
        Player.get().inDialog = false;
    }

    public final void reset() {
        resetState(false);
        view = 0;
        menu = -1;
    }

    public final void returnToGame() {
        GameScreen.formVisible = false;
        show();
    }

    public final void handleEvent(int id, Object payload) {
        onEvent(id, payload);
    }

    /** Buttons without a listener land here: the bot menu's commands go to the menu controller. */
    public final void onEvent(int id, Object payload) {
        if (id == ACT) {
            actOnNearest();
        } else if (id >= MENU && id <= PROFILE) {
            menuEvent(id, payload);
        } else if (id == 1700) { // the chat line: its send button is GameScreen's 1700, to messageTarget
            GameScreen.messageDialog.show("", new UiElement("", GameScreen.gameInstance, 1700, null), 100);
        } else {
            MenuController.getInstance().handleCommand(id, payload);
        }
    }

    private static void menuEvent(int id, Object payload) {
        Actor me = Actor.getLocal();
        ObjectList rows = new ObjectList();
        if (id == MENU) {
            showRows(ROOT, null);
        } else if (id == BAG) {
            for (int i = 0; i < me.items.length; i++) {
                if (me.items[i] != null && me.items[i].info != null) {
                    rows.addElement(new UiElement(me.items[i].info.name, ITEM, new Integer(i)));
                }
            }
            GameScreen.scrollMenu.setItems(rows);
        } else if (id == ITEM) {
            selectedIndex = ((Integer) payload).intValue();
            showRows(ITEM_COMMANDS, null);
        } else if (id == KEPT) {
            short[][] lists = {BotController.primarySlots, BotController.secondarySlots};
            for (int l = 0; l < 2; l++) {
                for (int i = 0; i < lists[l].length; i++) {
                    if (lists[l][i] > 0) {
                        ItemDef def = ItemRegistry.lookup(lists[l][i]);
                        rows.addElement(new UiElement(def != null ? def.name : String.valueOf(lists[l][i]), KEPT_ID,
                                new int[] {l, i}));
                    }
                }
            }
            GameScreen.scrollMenu.setItems(rows);
        } else if (id == KEPT_ID) {
            int[] which = (int[]) payload;
            selectedIndex = which[1];
            showRows(new int[] {KEPT_COMMANDS[which[0] * 2], KEPT_COMMANDS[which[0] * 2 + 1]}, null);
        } else if (id == PLAYERS) {
            for (int i = 0; i < players.size(); i++) {
                rows.addElement(new UiElement(((Actor) players.elementAt(i)).name, PLAYER, new Integer(i)));
            }
            GameScreen.scrollMenu.setItems(rows);
        } else if (id == PLAYER) {
            targetIndex = ((Integer) payload).intValue();
            showRows(PLAYER_COMMANDS, players.elementAt(targetIndex));
        } else if (id == WHISPER) { // the chat line goes to that player until another target is picked
            messageTarget = ((Actor) payload).name;
            getInstance().onEvent(1700, null);
        } else if (id == PARTY_CHAT) {
            messageTarget = null;
            getInstance().onEvent(1700, null);
        } else if (id == TRADE) { // asks the player (or accepts the one who asked): the code's own trade request
            GameScreen.clearDialogs();
            NetworkClient.getInstance().requestTrade(((Actor) payload).id);
        } else if (id == TRADE_MENU && tradeOpen) { // the open trade: bag items to offer, the offer, the confirm
            for (int i = 0; i < me.items.length; i++) {
                if (me.items[i] != null && me.items[i].info != null) {
                    boolean offered = false;
                    for (int k = 0; k < offeredItems.length; k++) {
                        offered |= offeredItems[k] == me.items[i];
                    }
                    rows.addElement(new UiElement((offered ? "+" : "") + me.items[i].info.name, TRADE_ITEM, me.items[i]));
                }
            }
            rows.addElement(new UiElement(String.valueOf(partnerOffer == null ? 0 : partnerOffer.gold), TRADE_OFFER, null));
            rows.addElement(new UiElement(StringConstants.confirmLabel, TRADE_CONFIRM, null));
            GameScreen.scrollMenu.setItems(rows);
        } else if (id == TRADE_ITEM) { // an item in or out of the offer
            GameItem[] offer = new GameItem[offeredItems.length + 1];
            int n = 0;
            for (int k = 0; k < offeredItems.length; k++) {
                if (offeredItems[k] != payload) {
                    offer[n++] = offeredItems[k];
                }
            }
            if (n == offeredItems.length) {
                offer[n++] = (GameItem) payload;
            }
            offeredItems = new GameItem[n];
            System.arraycopy(offer, 0, offeredItems, 0, n);
            menuEvent(TRADE_MENU, null);
        } else if (id == TRADE_OFFER) {
            NetworkClient.getInstance().sendSelectedUnits(0, offeredItems);
        } else if (id == TRADE_CONFIRM) {
            NetworkClient.getInstance().sendConfirm();
            getInstance().confirmState = 1;
        } else if (id == RESPAWN) {
            GameScreen.clearDialogs();
            NetworkClient.getInstance().sendFlagFr();
        } else if (id == ATTACK) {
            ObjectList target = new ObjectList();
            target.addElement(payload);
            NetworkClient.getInstance().sendCardsAndSlots(new ObjectList(), target, 1);
        } else if (id == PARTY) {
            ObjectList party = new ObjectList();
            party.addElement(payload);
            NetworkClient.getInstance().sendCardList(party);
        } else if (id == SKILLS) {
            for (int i = 0; i < me.skills.size(); i++) {
                Tower skill = (Tower) me.skills.elementAt(i);
                rows.addElement(new UiElement(String.valueOf(skill.typeId), SKILL, skill));
            }
            GameScreen.scrollMenu.setItems(rows);
        } else if (id == SKILL) {
            me.equippedSkill = (Tower) payload;
            NetworkClient.getInstance().sendShortC(me.equippedSkill.typeId);
        } else if (id == USE) { // the bag item used (11), as the behaviours use one
            NetworkClient.getInstance().sendByteB(me.items[selectedIndex].value);
        } else if (id == ZONES) { // the zone list is asked (36); its answer shows it
            zonesAsked = true;
            NetworkClient.getInstance().sendFlagFl();
        } else if (id == ZONE_LIST) {
            for (int z = 0; z < zoneCount; z++) {
                rows.addElement(new UiElement(String.valueOf(z + 1), ZONE, new Integer(z)));
            }
            GameScreen.scrollMenu.setItems(rows);
        } else if (id == ZONE) {
            NetworkClient.getInstance().sendTwoBytes28(((Integer) payload).intValue(), -1);
        } else if (id == MORE) {
            showRows(MORE_COMMANDS, null);
        } else if (id == VALUES) {
            for (int g = 0; g < VALUE_ROWS.length; g++) {
                rows.addElement(new UiElement("", VALUES, VALUE_ROWS[g]));
            }
            if (payload != null) { // one group: its values
                rows.removeAllElements();
                int[] group = (int[]) payload;
                for (int i = 1; i < group.length; i++) {
                    rows.addElement(new UiElement(String.valueOf(group[i]), group[0] + i - 1));
                }
            }
            GameScreen.scrollMenu.setItems(rows);
        } else if (id == PROFILE) { // the seven-field form (its left key sends it, 123, and comes back)
            GameScreen.formVisible = true;
            (MainMenu2.instance != null ? MainMenu2.instance : new MainMenu2()).show();
        } else if (id == STOP) { // and the walk it began
            BotController.instance.stop();
            Actor.getLocal().clearPath();
        }
    }

    /** The zone list (36) came: shown if the menu asked for it. */
    public static void zonesArrived() {
        if (zonesAsked) {
            zonesAsked = false;
            menuEvent(ZONE_LIST, null);
        }
    }

    /** A trade asked by another player: yes asks back, which opens it. */
    public static void askTrade(int fromId, String fromName) {
        Actor from = findActor(fromId);
        if (from != null) {
            GameScreen.showConfirm(fromName, new UiElement(StringConstants.yesLabel, TRADE, from),
                    new UiElement(StringConstants.cancelLabel, GameScreen.gameInstance, 8882, null));
        }
    }

    /** The trade's state (1 open, 0 cancelled, 2 done): while open, its menu is up. */
    public static void tradeState(int state, int partnerId, String partnerName) {
        tradeOpen = state == 1;
        tradePartner = findActor(partnerId);
        offeredItems = new GameItem[0];
        partnerOffer = null;
        getInstance().offerState = 0;
        getInstance().confirmState = 0;
        GameState2.syncActive = tradeOpen; // the trade SyncScreen confirms
        GameState2.getSession().pending = GameState2.getSession().requestState = GameState2.getSession().responseState = 0;
        if (tradeOpen) {
            menuEvent(TRADE_MENU, null);
        } else {
            GameScreen.scrollMenu.active = false;
            BotController.onMessage(partnerName);
        }
    }

    /** The player is dead: the respawn prompt (its OK, the centre key, asks to respawn: -9). */
    public static void askRespawn() {
        showMessage(StringConstants.defaultDialogText, new UiElement(StringConstants.okLabel, getInstance(), RESPAWN, null));
    }

    /** A message with one OK on the centre key. */
    private static void showMessage(String text, UiElement ok) {
        GameScreen.menuDialog.init(text, null, ok, null);
        GameScreen.activeDialog = GameScreen.menuDialog;
    }

    /**
     * A server dialog (48): the client's own dialog of that kind (0 message, 1 yes/no, 2 one field, 3 two fields),
     * whose buttons fire the events id1 (and id2) of GameScreen with value as the payload those events read.
     */
    public static void serverDialog(int kind, int id1, int id2, int value, String text) {
        GameScreen.clearDialogs();
        Object payload = new Integer(value);
        if (id1 == 8883) { // the SMS prompt: a code and the text to send
            ObjectList sms = new ObjectList();
            sms.addElement(new Short((short) value));
            sms.addElement(text);
            payload = sms;
        } else if (id1 == 88818 || id1 == 88819 || id1 == 888181) {
            payload = new Short((short) value);
        } else if (id1 == 8889 || id1 == 8881 || id1 == 88835 || id1 == 888391) {
            payload = String.valueOf(value);
        } else if (id1 == 88812 || id1 == 88840 || id1 == 88841) {
            payload = findActor(value);
        }
        UiElement ok = new UiElement(StringConstants.okLabel, GameScreen.gameInstance, id1, payload);
        if (kind == 0) {
            showMessage(text, ok);
        } else if (kind == 1) {
            GameScreen.showConfirm(text, ok, new UiElement(StringConstants.cancelLabel, GameScreen.gameInstance, id2, payload));
        } else if (kind == 2) {
            GameScreen.messageDialog.show(text, ok, 100);
            GameScreen.messageDialog.field.setText("");
        } else {
            GameScreen.inputDialog.setLabels("", ""); // the fields' places (their captions are hidden)
            GameScreen.inputDialog.showDialog(text, new UiElement(StringConstants.cancelLabel, GameScreen.gameInstance, 8882, null), ok, 100, 100);
        }
    }

    public final void show() {
        super.show();
        updateCamera();
    }

    /** While a dialog or the popup list is open the keys are theirs. */
    public final void handleInput() {
        if (GameScreen.activeDialog == null && !GameScreen.scrollMenu.active) {
            super.handleInput();
        }
        GameScreen.clearKeyStates(); // the presses of this frame are used up (as MainMenu3 does)
    }

    public final void onPause() {
        super.onPause();
        // the direction keys walk the player, a step every third frame
        int dx = (GameScreen.keyHeld[6] ? 1 : 0) - (GameScreen.keyHeld[4] ? 1 : 0);
        int dy = (GameScreen.keyHeld[8] ? 1 : 0) - (GameScreen.keyHeld[2] ? 1 : 0);
        if ((dx != 0 || dy != 0) && !movementLocked && ++moveCounter % 3 == 0) {
            Actor.walkTo(Actor.getLocal().posX + dx * 12, Actor.getLocal().posY + dy * 12);
        }
        Actor me = Actor.getLocal();
        if (animCounter % 3 == 0) {
            me.stepPath();
        }
        if (MenuController.retreatRequested) { // the retreat (118): the bot's task ends, the player walks to town
            MenuController.retreatRequested = false;
            BotController.instance.stop();
        }
        if (MenuController.sellRequested && me.posX == 175 && me.posY == 200) { // the sell run (119) arrived:
            MenuController.sellRequested = false; // what is on no kept list is sold (17), the last first
            for (int i = me.items.length - 1; i >= 0; i--) {
                if (me.items[i] != null && me.items[i].info != null && !BotController.isProtected(me.items[i].info)) {
                    NetworkClient.getInstance().sendByteA(me.items[i].value);
                }
            }
        }
        if (me.target != null && actors.contains(me.target) && !GameScreen.scrollMenu.active) {
            me.target = null; // the NPC's menu answered or closed: the NPC is no target for the tasks to attack
        }
        if (me.focus != me.target) { // the FIRE key walks to the focus: what the player last targeted
            me.clearFocus();
            me.refocus();
        }
        updateCamera();
        for (int i = damageEffects.size() - 1; i >= 0; i--) {
            ((DamageEffect) damageEffects.elementAt(i)).update();
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.elementAt(i) instanceof Anim) {
                ((Anim) effects.elementAt(i)).update();
            }
        }
        animCounter++;
    }

    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = (GameObject) objects.elementAt(i);
            g.setColor(0xaa3333);
            g.fillRect(o.cellX - cameraX - 8, o.cellY - cameraY - 16, 16, 16);
        }
        for (int i = 0; i < items.size(); i++) {
            ItemSlot s = (ItemSlot) items.elementAt(i);
            g.setColor(0xdddd33);
            g.fillRect(s.x - cameraX - 3, s.y - cameraY - 3, 6, 6);
        }
        for (int i = 0; i < players.size(); i++) {
            Actor a = (Actor) players.elementAt(i);
            g.setColor(0x3366cc);
            g.fillRect(a.posX - cameraX - a.halfWidth, a.posY - cameraY - a.height, a.halfWidth * 2, a.height);
        }
        Actor me = Actor.getLocal();
        g.setColor(0x33cc33);
        g.fillRect(me.posX - cameraX - me.halfWidth, me.posY - cameraY - me.height, me.halfWidth * 2, me.height);
        // the hits (damageEffects) are not drawn: their art is SpriteCache's frame table, read from a record whose name
        // is hidden, so drawing one stopped the frame (the map's bar and an open menu, the stop row, with it)
        for (int i = 0; i < effects.size(); i++) {
            if (effects.elementAt(i) instanceof Anim) {
                ((Anim) effects.elementAt(i)).paint(g);
            }
        }
        super.paint(g);
    }

    /** Drawn over every screen: nothing while no game runs. */
    public static void paintOverlay(ScaledGraphics g) {
        if (GameScreen.currentScreen == screen && screen != null) {
            for (int i = 0; i < messages.size() && i < 3; i++) {
                BitmapFont.fontBase.drawString(g, (String) messages.elementAt(messages.size() - 1 - i), 4,
                        GameScreen.screenHeight - 60 - i * 12, 0);
            }
        }
    }
}
