package app.game;

import javax.microedition.lcdui.Image;

/**
 * The in-game screen and the world it shows: the players, units, monsters and ground items of
 * the current map, the view (camera) over it, and the requests the bots make of the map's NPCs.
 */
public final class Game extends BaseScreen implements Listener {
    /** An exit of the current map: where it stands and the map (and sub-map) it leads to. */
    public static final class Exit {
        public int x;
        public int y;
        public int level;
        public int sub;

        public Exit(int x, int y, int level, int sub) {
            this.x = x;
            this.y = y;
            this.level = level;
            this.sub = sub;
        }
    }

    /** The timed-action state of the in-game HUD: the action chosen and its timer. */
    public static final class ActionState {
        public int action;
        public int stateTime;
        public int maxTime = 100;
        public String optionName;
        public Object optionValue;
        public boolean optionOn;

        /** Opens the panel of the action at the NPC the player stands by or walks to (cmd 47: npc, panel). */
        public final void setAction(int action) {
            this.action = action;
            this.stateTime = 0;
            Game.showPanel(action);
            Player me = Player.getLocalPlayer();
            Player npc = (Player) nearest(units, me.destinationX(), me.destinationY());
            if (npc != null) {
                PacketSender.getInstance().sendByteTriple(npc.type, action, 0);
            }
        }

        public final void setOption(String name, Object value, boolean on) {
            this.optionName = name;
            this.optionValue = value;
            this.optionOn = on;
        }
    }

    /** The trade in progress: its status, the command the client sent and the server's reply. */
    public static final class TradeState {
        public int status;
        public int command;
        public int reply;
        public int actionState;
        public int actionFlag;
        public int mode;

        public final void setMode(int mode) {
            this.mode = mode;
            Game.showPanel(mode);
        }
    }

    public static Game instance;
    private static ActionState actionState = new ActionState();
    private static TradeState tradeState = new TradeState();

    // The world of the current map
    public static SyncVector players = new SyncVector();
    public static SyncVector units = new SyncVector();
    public static SyncVector cardList = new SyncVector();
    public static SyncVector movements = new SyncVector();
    public static SyncVector npcs = new SyncVector();
    public static SyncVector roster = new SyncVector();
    public static SyncVector cooldowns = new SyncVector();
    public static SyncVector nearbyPlayers = new SyncVector();
    public static SyncVector exits = new SyncVector();
    public static SyncVector activeTargets = new SyncVector();
    public static SyncVector drifters = new SyncVector();
    public static SyncVector homingShots = new SyncVector();
    public static SyncVector effectList = new SyncVector();
    public static SyncVector eventList = new SyncVector();
    public static SyncVector spriteList = new SyncVector();
    public static SyncVector messageList = new SyncVector();
    public static SyncVector objectList = new SyncVector();
    public static SyncVector entries = new SyncVector();
    public static SyncVector pendingEntries = new SyncVector();
    public static SyncVector pendingEvents = new SyncVector();
    public static Unit[] unitList = new Unit[0];
    public static Unit[] selectedUnits;
    public static Unit[] unitBatch;
    public static Unit pendingUnit;
    public static SkillSlot[] skillTemplates = new SkillSlot[0];
    public static StageDef[] stageDefs = new StageDef[0];
    public static FrameBank[] frameBanks = blankBanks(16);
    public static FrameBank[] overlays = new FrameBank[0];
    public static SpriteSet[] spriteSets = new SpriteSet[0];
    public static long[] xpTable = new long[1];
    public static int[] weights = new int[0], magicWeights = new int[0], magicCaps = new int[0], meleeWeights = new int[0],
            meleeCaps = new int[0], rangedCaps = new int[0];

    // The view over the map
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int cameraX;
    public static int cameraY;
    public static int groundLine;
    public static int frameCounter;
    public static boolean running;

    // Panels, selections and flags of the HUD
    public static Object pendingAction;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int currentPanel;
    public static int selectedSlot;
    public static int selectedIndex;
    public static int selectedPlayerIndex;
    public static int cursorIndex;
    public static int queueSize;
    public static int upgradeLevel;
    public static int selectedNpc = -1;
    public static byte targetLevel;
    public static byte targetSub;
    public static byte defaultFlag;
    public static boolean active;
    public static boolean connected;
    public static boolean paused;
    public static boolean frozen;
    public static boolean flagEditMode;
    public static boolean tutorialActive;
    private static int overlayIndex;

    // Images of the HUD
    public static Image buttonSheet;
    public static Image highlightIcon;
    public static Image plainIcon;
    public static Image spriteSheet;
    public static Image tinyFrameStrip;
    public static Image largeFrameStrip;
    public static Image tallBadgeStrip;
    public static Image smallBadgeStrip;
    public static Image smallBadgeAltStrip;
    public static Image squareBadgeStrip;

    static {
        new SyncVector();
        loadSprites();
    }

    /** Frame banks whose art has not come: each a bank of 18 blank frames. */
    static FrameBank[] blankBanks(int count) {
        FrameBank[] banks = new FrameBank[count];
        for (int i = 0; i < count; i++) {
            banks[i] = new FrameBank(1);
            for (int j = 0; j < banks[i].frames.length; j++) {
                banks[i].frames[j] = new ItemSlot();
            }
        }
        return banks;
    }

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public static ActionState getActionLoop() {
        return actionState;
    }

    public static TradeState getState() {
        return tradeState;
    }

    public static void setRunning(boolean on) {
        running = on;
        viewWidth = GameScreen.screenWidth;
    }

    public static void setPanelSize(int width, int height) {
        panelWidth = width;
        panelHeight = height;
        panelX = (GameScreen.screenWidth - width) / 2;
        panelY = (GameScreen.screenHeight - height) / 2;
    }

    /** Centres the view on the map point (x, y). */
    public static void setScreenPos(int x, int y) {
        viewX = x - viewWidth / 2;
        viewY = y - viewHeight / 2;
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY < 0) {
            viewY = 0;
        }
    }

    public static boolean isFrozen() {
        return frozen || GameScreen.paused;
    }

    /** True when the map point (x, y) lies within the view. */
    public static boolean isCursorVisible(int x, int y) {
        return x >= viewX && x <= viewX + viewWidth && y >= viewY && y <= viewY + viewHeight;
    }

    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            Player p = (Player) players.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        for (int i = 0; i < units.size(); i++) {
            Player p = (Player) units.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** The unit (NPC) of the given kind on the current map. */
    public static Player findCharacter(int kind) {
        for (int i = 0; i < units.size(); i++) {
            Player p = (Player) units.elementAt(i);
            if (p.type == kind) {
                return p;
            }
        }
        return null;
    }

    public static Player findPlayerSlot(int kind) {
        return findCharacter(kind);
    }

    /** The local player's first item of the given kind (its template's category). */
    public static Unit findUnit(int kind) {
        Unit[] inv = Player.getLocalPlayer().inventory;
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] != null && inv[i].info != null && inv[i].info.category == kind) {
                return inv[i];
            }
        }
        return null;
    }

    /** The local player's first item of that name. */
    public static Unit findUnitByName(String name) {
        Unit[] inv = Player.getLocalPlayer().inventory;
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] != null && inv[i].info != null && name.equals(inv[i].info.name)) {
                return inv[i];
            }
        }
        return null;
    }

    /** The exit of the current map towards level (and sub-map sub; -1 any). */
    public static Exit findExit(int level, int sub) {
        for (int i = 0; i < exits.size(); i++) {
            Exit e = (Exit) exits.elementAt(i);
            if (e.level == level && (sub < 0 || e.sub == sub)) {
                return e;
            }
        }
        return null;
    }

    public static byte getTargetLevel() {
        return targetLevel;
    }

    public static byte getTargetSub() {
        return targetSub;
    }

    /** Remembers the NPC the next menu choice goes to. */
    public static void prepare(byte npc) {
        selectedNpc = npc;
    }

    /** Chooses line of the menu of NPC npc (cmd 47). */
    public static void select(int npc, int line, int sub) {
        selectedNpc = npc;
        PacketSender.getInstance().sendByteTripleA((byte) 0, npc, line, sub); // 29: kind 0 (choose), npc, line, sub-line
    }

    /** Opens the NPC panel of the given kind and chooses its line. */
    public static void switchTo(int panel, int line, int sub) {
        currentPanel = panel;
        select(panel, line, sub);
    }

    public static void request(int npc, int line, int sub) {
        select(npc, line, sub);
    }

    /** Queues an action of the HUD: the count of queued actions grows until the server answers. */
    public static void queueAction(int action, int line, int sub) {
        queueSize++;
        select(action, line, sub);
    }

    public static void showPanel(int panel) {
        currentPanel = panel;
    }

    /** Restarts the current map: the world lists are emptied until the map comes again. */
    public static void restartLevel() {
        players.removeAllElements();
        units.removeAllElements();
        cardList.removeAllElements();
        movements.removeAllElements();
        exits.removeAllElements();
        getInstance().show();
    }

    public static void initLayers() {
        viewWidth = GameScreen.screenWidth;
        viewHeight = GameScreen.screenHeight;
        groundLine = viewHeight * 2 / 3;
    }

    /**
     * The HUD's images. Their art is not in the suite: each is a blank (transparent) placeholder
     * of the size the painters cut from it (frame strips of up to 8 frames).
     */
    public static void loadSprites() {
        buttonSheet = blankImage(29, 162);
        plainIcon = blankImage(70, BaseScreen.barHeight);
        highlightIcon = blankImage(70, BaseScreen.barHeight);
        spriteSheet = blankImage(31, 23 * 8);
        tinyFrameStrip = blankImage(3, 3 * 8);
        largeFrameStrip = blankImage(20, 20 * 8);
        tallBadgeStrip = blankImage(14, 15 * 8);
        smallBadgeStrip = blankImage(8, 8 * 8);
        smallBadgeAltStrip = blankImage(8, 8 * 8);
        squareBadgeStrip = blankImage(14, 14 * 8);
    }

    static Image blankImage(int width, int height) {
        return Image.createRGBImage(new int[width * height], width, height, true);
    }

    /** Steps the overlay shown over units to the next one. */
    public static void pickOverlay() {
        if (overlays.length > 0) {
            overlayIndex = (overlayIndex + 1) % overlays.length;
        }
    }

    /** A unit kind drawn at random for the overlay (9, 10 or 11). */
    public static byte rollKind() {
        return (byte) (9 + (System.currentTimeMillis() / 1000L % 3L));
    }

    /** Updates the state shown after an effect ends: dead monsters leave the map. */
    public static void refreshState() {
        for (int i = cardList.size() - 1; i >= 0; i--) {
            if (((Card) cardList.elementAt(i)).state == 0) {
                cardList.removeElementAt(i);
            }
        }
    }

    /** Draws the map's world over the background while the game screen is current. */
    public static void drawGame(ScaledGraphics g) {
        if (GameScreen.currentScreen != instance || instance == null) {
            return;
        }
        frameCounter++;
        Player me = Player.getLocalPlayer();
        setScreenPos(me.posX, me.posY);
        g.translate(-viewX, -viewY);
        g.setColor(0x886633);
        for (int i = 0; i < movements.size(); i++) {
            Movement m = (Movement) movements.elementAt(i);
            g.fillRect(m.x - 3, m.y - 3, 6, 6);
        }
        g.setColor(0xCC2222);
        for (int i = 0; i < cardList.size(); i++) {
            Card c = (Card) cardList.elementAt(i);
            if (c.state != 0) {
                g.fillRect(c.x - 8, c.y - 16, 16, 16);
            }
        }
        for (int i = 0; i < units.size(); i++) {
            ((Player) units.elementAt(i)).paint(g);
        }
        for (int i = 0; i < players.size(); i++) {
            ((Player) players.elementAt(i)).paint(g);
        }
        me.paint(g);
        g.translate(viewX, viewY);
        cameraX = viewX;
        cameraY = viewY;
        Renderer.drawAll(g);
    }

    public Game() {
        instance = this;
    }

    public final void show() {
        GameScreen.paused = false;
        GameScreen.clearInputs();
        initLayers();
        super.show();
        this.leftButton = new Button("", this, 100, null);
        this.rightButton = new Button("", this, 9000, null);
        GameLoop.resultScreen.start();
    }

    /** Back from a form or panel to the game. */
    public final void resume() {
        GameScreen.paused = false;
        this.show();
    }

    public final void refresh() {
        refreshState();
    }

    public final void refreshView() {
        setScreenPos(Player.getLocalPlayer().posX, Player.getLocalPlayer().posY);
    }

    public final void runAction(int actionId, Object data) {
        this.onEvent(actionId, data);
    }

    /** Actions of the game's menus: the map's own (9000-9025) here, the bot menus go to CommandHandler. */
    public final void onEvent(int actionId, Object data) {
        Player me = Player.getLocalPlayer();
        PacketSender out = PacketSender.getInstance();
        SyncVector menu = new SyncVector();
        switch (actionId) {
            case 9000: // the map's menu (right soft key)
                for (int id = 9001; id <= 9012; id++) {
                    menu.addElement(new Button("", id));
                }
                if (MenuScreen2.isGuest()) {
                    menu.addElement(new Button(Strings.registerLabel, 9013));
                }
                GameScreen.scrollMenu.setItems(menu);
                return;
            case 9001: { // attack the nearest monster
                Card c = (Card) nearest(cardList, me);
                if (c != null) {
                    menu.addElement(c);
                    out.sendCardsData(menu, new SyncVector(), 1);
                }
                return;
            }
            case 9002: { // pick up the nearest ground item
                Movement m = (Movement) nearest(movements, me);
                if (m != null) {
                    out.sendShortM(m.id);
                }
                return;
            }
            case 9003: { // talk to the nearest NPC
                Player npc = (Player) nearest(units, me);
                if (npc != null) {
                    out.sendByteTriple(npc.type, -1, 0);
                }
                return;
            }
            case 9004: // the bag: a slot's item menu
                for (int i = 0; i < me.inventory.length; i++) {
                    if (me.inventory[i] != null && me.inventory[i].info != null) {
                        menu.addElement(new Button(me.inventory[i].info.name + " " + me.inventory[i].count, 9014, new Integer(i)));
                    }
                }
                GameScreen.scrollMenu.setItems(menu);
                return;
            case 9005: // zone change: the server lists the zones (36)
                out.sendEmptyL();
                return;
            case 9006: // respawn after death
                GameScreen.activeDialog = null;
                out.sendEmptyR();
                return;
            case 9007: // the players on the map
                nearbyPlayers.removeAllElements();
                for (int i = 0; i < players.size(); i++) {
                    Player p = (Player) players.elementAt(i);
                    if (p != me) {
                        nearbyPlayers.addElement(p);
                        menu.addElement(new Button(p.name, 9015, new Integer(nearbyPlayers.size() - 1)));
                    }
                }
                GameScreen.scrollMenu.setItems(menu);
                return;
            case 9008: // party chat
                GameScreen.messageDialog.show("", new Button("", 9019), 0);
                return;
            case 9009: // map chat
                GameScreen.messageDialog.show("", new Button("", GameScreen.instance, 1700, null), 0);
                return;
            case 9010: // private chat: name and text
                GameScreen.shopState.setLabels("", "");
                GameScreen.shopState.setup("", new Button("", GameScreen.instance, 88816, null), new Button("", GameScreen.instance, 8882, null), 0, 0);
                if (data != null) {
                    GameScreen.shopState.nameField.setText((String) data);
                }
                return;
            case 9011: // skill choice
                for (int i = 0; i < me.skills.size(); i++) {
                    menu.addElement(new Button(String.valueOf(((SkillSlot) me.skills.elementAt(i)).id), 9020, new Integer(i)));
                }
                GameScreen.scrollMenu.setItems(menu);
                return;
            case 9012: // the seven-field form
                new MainMenuScreen().show();
                return;
            case 9013: // a guest registers its account
                LoginScreen.getInstance().enterExtendedMode(true);
                return;
            case 9014:
                CommandHandler.showItemMenu(((Integer) data).intValue());
                return;
            case 9015: { // a player's menu: follow, private chat, party, trade
                selectedPlayerIndex = ((Integer) data).intValue();
                String name = ((Player) nearbyPlayers.elementAt(selectedPlayerIndex)).name;
                menu.addElement(new Button(name, 137));
                menu.addElement(new Button(name, 9010, name));
                menu.addElement(new Button(name, 9021));
                menu.addElement(new Button(name, 9022));
                GameScreen.scrollMenu.setItems(menu);
                return;
            }
            case 9016: // a trade asked of us: accepted
                GameScreen.activeDialog = null;
                out.sendCodeO(((Integer) data).intValue());
                return;
            case 9017: // the trade is open: offer a bag item, or confirm (the last row)
                for (int i = 0; i < me.inventory.length; i++) {
                    if (me.inventory[i] != null && me.inventory[i].info != null) {
                        menu.addElement(new Button(me.inventory[i].info.name, 9023, me.inventory[i]));
                    }
                }
                menu.addElement(new Button(StringConstants.okLabel, 9024));
                GameScreen.scrollMenu.setItems(menu);
                return;
            case 9018: // the zone chosen
                out.sendBytePairJ(((Integer) data).intValue(), 0);
                return;
            case 9019:
                out.sendTextY(GameScreen.messageDialog.messageField.getText());
                GameScreen.clearInputs();
                return;
            case 9020:
                me.cardCount = ((Integer) data).intValue();
                AutoPilot.currentAction = (SkillSlot) me.skills.elementAt(me.cardCount); // the skill the bot's tasks use
                out.sendCardCount();
                return;
            case 9021: { // a party with that player
                menu.addElement(me);
                menu.addElement(nearbyPlayers.elementAt(selectedPlayerIndex));
                out.sendItemIds(menu);
                return;
            }
            case 9022: // ask that player to trade
                out.sendCodeO(((Player) nearbyPlayers.elementAt(selectedPlayerIndex)).id);
                return;
            case 9023: // the offer (it replaces the last one); the menu stays for the confirm
                out.sendUnitSelection(0, new Unit[]{(Unit) data});
                this.onEvent(9017, null);
                return;
            case 9024:
                out.sendEmptyQ();
                return;
            case 9025: { // walk to a map exit
                Exit e = (Exit) data;
                Player.moveTo(e.x, e.y);
                return;
            }
        }
        CommandHandler.getInstance().handleCommand(actionId, data);
    }

    /** The element of list (monsters, ground items, NPCs) nearest to the player, or null. */
    static Object nearest(SyncVector list, Player me) {
        return nearest(list, me.posX, me.posY);
    }

    static Object nearest(SyncVector list, int fromX, int fromY) {
        Object best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.elementAt(i);
            int x = o instanceof Card ? ((Card) o).x : o instanceof Movement ? ((Movement) o).x : ((Player) o).posX;
            int y = o instanceof Card ? ((Card) o).y : o instanceof Movement ? ((Movement) o).y : ((Player) o).posY;
            int d = Math.abs(x - fromX) + Math.abs(y - fromY);
            if (d < bestDistance && !(o instanceof Card && ((Card) o).state == 0)) {
                best = o;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The map's background and the HUD; the world itself is drawn over it by drawGame. */
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        super.paint(g);
    }

    public final void tick() {
        Player me = Player.getLocalPlayer();
        Player.step();
        me.updateEffects();
        Renderer.updateAll();
        for (int i = 0; i < players.size(); i++) {
            ((Player) players.elementAt(i)).updateEffects();
        }
    }

    /** In the map: 2/4/6/8 walk, fire attacks (or walks to a tapped point), 0 picks up, 1 talks, 3 the bag, 7 map
     * chat, 9 private chat, * party chat, # respawn. */
    public final void update() {
        int step = 8;
        Player me = Player.getLocalPlayer();
        boolean free = GameScreen.activeDialog == null && !GameScreen.scrollMenu.active; // keys of a menu or dialog are its own
        if (!isFrozen() && free) {
            if (GameScreen.pointerReleased && GameScreen.isTap && GameScreen.pointerY < GameScreen.screenHeight - BaseScreen.barHeight) {
                me.pendingTarget = new Player.MoveTarget(GameScreen.pointerX + viewX, GameScreen.pointerY + viewY);
            }
            int[] keys = {5, 0, 1, 3, 7, 9, 10, 11};
            int[] ids = {9001, 9002, 9003, 9004, 9009, 9010, 9008, 9006};
            for (int i = 0; i < keys.length; i++) {
                if (GameScreen.keyTapped[keys[i]] && !(keys[i] == 5 && me.walking())) {
                    GameScreen.keyTapped[keys[i]] = false;
                    this.onEvent(ids[i], null);
                }
            }
        }
        if (!isFrozen() && free) {
            if (GameScreen.keyPressed[2]) {
                Player.moveTo(me.posX, me.posY - step);
            } else if (GameScreen.keyPressed[8]) {
                Player.moveTo(me.posX, me.posY + step);
            } else if (GameScreen.keyPressed[4]) {
                Player.moveTo(me.posX - step, me.posY);
            } else if (GameScreen.keyPressed[6]) {
                Player.moveTo(me.posX + step, me.posY);
            }
        }
        super.update();
    }
}
