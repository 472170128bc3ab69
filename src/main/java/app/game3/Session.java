package app.game3;

import javax.microedition.lcdui.Image;

// The in-game scene (the map with the players, monsters, NPCs and ground items the server sent), and the world
// state the rest of the client reads: its lists, tables, view and the NPC dialog in progress.
public final class Session extends GameHud implements Callback {
    // Chat/NPC command codes of the in-game soft keys.
    public static final int MENU_CODE = 100;
    public static final int CHAT_CODE = 1700;
    public static final int RESPAWN_CODE = 1701;
    public static final int TRADE_CODE = 1702;
    public static final int USE_CODE = 1703, USE_AMOUNT_CODE = 1704, SKILL_CODE = 1705, ZONE_CODE = 1706;
    public static final int GO_CODE = 1707, OFFER_CODE = 1708, CONFIRM_CODE = 1709;

    private static Session instance;
    public static GameHud gameScene;
    // The scene that asked for the title screen last (cleared when a title screen shows).
    public static GameHud pendingCommand;

    // World lists.
    public static SyncVector actors = new SyncVector();
    public static SyncVector cards = new SyncVector();
    public static SyncVector sprites = new SyncVector();
    public static SyncVector groundItems = sprites;
    public static SyncVector players = new SyncVector();
    public static SyncVector mapSprites = players;
    public static SyncVector buddies = new SyncVector();
    public static SyncVector buddyList = buddies;
    public static SyncVector partyMembers = buddies;
    public static SyncVector objects = cards;
    public static SyncVector queue = cards;
    public static SyncVector notices = new SyncVector();
    public static SyncVector effectList = new SyncVector();
    public static SyncVector shotList = new SyncVector();
    public static SyncVector targets = new SyncVector();
    public static SyncVector queueMain = new SyncVector();
    public static SyncVector queueSide = new SyncVector();
    public static SyncVector queueFx = new SyncVector();
    public static SyncVector queueBg = new SyncVector();
    public static SyncVector pendingList = new SyncVector();
    public static SyncVector selectedList = new SyncVector();

    // Tables the server's data fill.
    public static FrameGroup[] itemTable = new FrameGroup[0];
    public static FrameGroup[] entries = itemTable;
    public static FrameGroup[] overlays = new FrameGroup[0];
    public static FrameGroup[] frameSets = new FrameGroup[0];
    public static SkillDef[] skillDefs = new SkillDef[0];
    // Sprite part banks by id; the client ships none, so the ids the screens use start as blank banks.
    public static SlotBank[] slotBanks = blankBanks(32);
    public static SpriteEffect[] effectTable = new SpriteEffect[0];
    public static long[] expTable = new long[] { 1L };
    public static int[] weightsA = new int[0], weightsB = new int[0], weightsC = new int[0];
    public static int[] sizesA = new int[0], sizesB = new int[0], sizesC = new int[0];
    public static TimedItem[] timedItems;
    public static TimedItem[] items;
    public static TimedItem[] selectedCards;
    public static TimedItem pendingItem;
    public static TimedItem[] pendingBatch;

    // View.
    public static int scrollX, scrollY, viewX, viewY, viewWidth, viewHeight, cameraX, cameraY;
    public static int offsetX, offsetY, panelWidth, panelHeight, panelBaseX, savedScreenHeight;
    public static boolean active, inputBlocked, alertsEnabled, bannerSuppressed, battleActive, running;

    // Art the client does not ship: blank placeholders of the size the drawing code cuts from.
    public static Image bannerSheet = blank(29, 162);
    public static Image selectImage = blank(70, 22);
    public static Image plainImage = blank(70, 22);
    public static Image rocketSheet = blank(31, 23 * 8);
    public static Image BIG_ICON = blank(20, 20 * 8);
    public static Image DOT_ICON = blank(3, 3 * 8);
    public static Image ICON_14 = blank(14, 15 * 8);
    public static Image ICON_14B = blank(14, 14 * 8);
    public static Image ICON_8A = blank(8, 8 * 8);
    public static Image ICON_8B = blank(8, 8 * 8);

    // Session state: the chat channel, the item/player picked in a menu, the NPC quest it is at.
    public static byte sessionId, defaultType, questMap, questTarget, stateByte;
    // The trade in progress (the server's 43-46): its state (1 open, 0 cancelled, 2 done), the partner, his offer.
    public static int tradeState, tradePartner, tradeGold;
    public static String tradePartnerName = "";
    public static TimedItem[] tradeOffer = new TimedItem[0];
    public static boolean partnerConfirmed;
    public static int slotIndex, playerIndex, menuOffset, speedLevel, commandCounter;

    // Instance state: the turn of a battle, the zone list, the NPC dialog and its counters.
    public int turnIndex, turnState, mode, tab;
    public int[] ranks;
    public int counter, phase, confirmedPhase, activeIndex, defaultIndex;
    public String valueKey = "";
    public Object value;

    static {
        new SyncVector();
    }

    private static Image blank(int width, int height) {
        try {
            return Image.createRGBImage(new int[width * height], width, height, true);
        } catch (Throwable t) {
            return null;
        }
    }

    private static SlotBank[] blankBanks(int n) {
        SlotBank[] banks = new SlotBank[n];
        for (int i = 0; i < n; i++) {
            banks[i] = new SlotBank(1);
            for (int j = 0; j < banks[i].slots.length; j++) {
                banks[i].slots[j] = new Slot2();
            }
        }
        return banks;
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
            gameScene = instance;
        }
        return instance;
    }

    public static Session getSession() {
        return getInstance();
    }

    public static Session getState() {
        return getInstance();
    }

    public static Session getCurrentMenu() {
        return getInstance();
    }

    public static GameHud getMainHud() {
        return getInstance();
    }

    public static void setActive(boolean on) {
        active = on;
    }

    public static void initViews() {
        viewWidth = GameScreen.screenWidth;
        viewHeight = GameScreen.screenHeight - GameHud.buttonHeight;
        panelWidth = GameScreen.screenWidth;
        panelHeight = GameScreen.screenHeight;
        panelBaseX = viewHeight;
    }

    public static void resetView() {
        scrollX = scrollY = cameraX = cameraY = viewX = viewY = 0;
    }

    public static void setSize(int width, int height) {
        panelWidth = width;
        panelHeight = height;
    }

    // Centres the view on (x, y), inside the map.
    public static void moveView(int x, int y) {
        int cx = x - viewWidth / 2;
        int cy = y - viewHeight / 2;
        if (Config.maxTileX > viewWidth && cx > Config.maxTileX - viewWidth) {
            cx = Config.maxTileX - viewWidth;
        }
        if (Config.maxTileY > viewHeight && cy > Config.maxTileY - viewHeight) {
            cy = Config.maxTileY - viewHeight;
        }
        cameraX = viewX = scrollX = cx < 0 ? 0 : cx;
        cameraY = viewY = scrollY = cy < 0 ? 0 : cy;
    }

    public static boolean isLocked() {
        return inputBlocked || battleActive;
    }

    // Look-ups in the world lists.
    public static Actor2 findActor(int kind) {
        for (int i = 0; i < actors.size(); i++) {
            Actor2 a = (Actor2) actors.elementAt(i);
            if (a.kind == kind) {
                return a;
            }
        }
        return findPlayerOfKind(kind);
    }

    public static Actor2 findActorByType(int type) {
        for (int i = 0; i < actors.size(); i++) {
            Actor2 a = (Actor2) actors.elementAt(i);
            if (a.type == type) {
                return a;
            }
        }
        return findActor(type);
    }

    public static Actor2 findEntity(int id) {
        for (int i = 0; i < players.size(); i++) {
            Actor2 a = (Actor2) players.elementAt(i);
            if (a.id == id) {
                return a;
            }
        }
        return findPlayer(id);
    }

    public static Actor2 findPlayer(int id) {
        if (Actor2.getLocalPlayer().id == id) {
            return Actor2.getLocalPlayer();
        }
        for (int i = 0; i < actors.size(); i++) {
            Actor2 a = (Actor2) actors.elementAt(i);
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public static Actor2 findPlayerOfKind(int kind) {
        for (int i = 0; i < players.size(); i++) {
            Actor2 a = (Actor2) players.elementAt(i);
            if (a.kind == kind) {
                return a;
            }
        }
        return null;
    }

    public static CardRef findCard(int index) {
        for (int i = 0; i < cards.size(); i++) {
            CardRef c = (CardRef) cards.elementAt(i);
            if (c.index == index) {
                return c;
            }
        }
        return null;
    }

    public static TimedItem findItemOfKind(int category) {
        TimedItem[] bag = Actor2.getLocalPlayer().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.category == category) {
                return bag[i];
            }
        }
        return null;
    }

    public static TimedItem findItemByName(String name) {
        TimedItem[] bag = Actor2.getLocalPlayer().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && name.equals(bag[i].info.displayName)) {
                return bag[i];
            }
        }
        return null;
    }

    // The quest the player is on: the map it is done on and the NPC/target there.
    public static byte getMapId() {
        return questMap;
    }

    public static byte getTargetIndex() {
        return questTarget;
    }

    public static void setTarget(byte target) {
        questTarget = target;
    }

    public static byte readState() {
        return stateByte;
    }

    // The quest state follows the NPC of the dialog the player is in.
    public static void updateSession() {
        MapSprite npc = Actor2.getLocalPlayer().selectedTarget;
        if (npc != null && npc.info != null) {
            stateByte = (byte) npc.info.kind;
        }
    }

    // Picks a line of an NPC's dialog in the client (the line the next NPC-menu packet answers with).
    public static void choose(int npc, int line, int sub) {
        Actor2.getLocalPlayer().details.entry.entryId = npc;
        GameScreen.menuScene.currentId = line;
        getInstance().activeIndex = sub;
    }

    // NPC dialog choices sent to the server: an NPC (or dialog) id, the line chosen and its sub-line (the 29 NPC menu).
    public static void setState(int npc, int line, int sub) {
        choose(npc, line, sub);
        PacketSender.getInstance().sendFourBytes((byte) 0, npc, line, sub);
    }

    public static void runAction(int npc, int line, int sub) {
        setState(npc, line, sub);
    }

    public static void requestAction(int npc, int line, int sub) {
        setState(npc, line, sub);
    }

    public static void sendCommand(int npc, int line, int sub) {
        commandCounter++;
        setState(npc, line, sub);
    }

    public static void spawnAt(int npc, int line, int sub) {
        setState(npc, line, sub);
    }

    // Asks the server for the map again (it answers with the map entry).
    public static void reload() {
        PacketSender.getInstance().sendFourBytes((byte) 1, 0, -1, 0);
        getInstance().refresh();
    }

    // Paints the effects over the scene: rockets, trails, sprite effects.
    public static void paintEffects(CanvasGraphics g) {
        for (int i = 0; i < Effect2.listLock.size(); i++) {
            try {
                ((Effect2) Effect2.listLock.elementAt(i)).paint(g);
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < effectList.size(); i++) {
            Object o = effectList.elementAt(i);
            if (o instanceof Effect3) {
                ((Effect3) o).render(g);
            }
        }
    }

    // Instance members read through getSession()/getState()/getCurrentMenu().
    public final void flush() {
        this.ranks = null;
    }

    public final void refresh() {
        this.counter = 0;
        Banner.reset();
    }

    public final void selectTab(int tab) {
        this.tab = tab;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setValue(String key, Object value, boolean save) {
        this.valueKey = key;
        this.value = value;
        if (save && value != null) {
            RecordStorage.writeText(key, value.toString());
        }
    }

    // Leaves the game: back to the title screen.
    public final void close() {
        actors.removeAllElements();
        cards.removeAllElements();
        sprites.removeAllElements();
        players.removeAllElements();
        GameScreen.gameState.activate();
    }

    @Override
    public final void activate() {
        super.activate();
        initViews();
        Actor2 self = Actor2.getLocalPlayer();
        moveView(self.mapX, self.mapY);
        this.leftButtonTarget = new MenuItem(StringTable.optionsLabel, this, MENU_CODE, null);
        this.rightButtonTarget = new MenuItem(StringTable.okLabel, this, CHAT_CODE, null);
        this.centerButtonTarget = null;
    }

    // At hp 0 the player is dead until it asks to respawn (-9): the bots read respawnReady, the user gets the prompt.
    public static void checkDeath() {
        if (Actor2.getLocalPlayer().hp <= 0 && !Actor2.respawnReady) {
            Actor2.respawnReady = true;
            GameScreen.dialog.timer = 0; // no count left from a timed banner (a bot notice) closes the prompt
            GameScreen.showConfirm("", new MenuItem(StringTable.okLabel, getInstance(), RESPAWN_CODE, null));
        } else if (Actor2.getLocalPlayer().hp > 0) {
            Actor2.respawnReady = false;
        }
    }

    // Menu entries without a listener come here: the chat tab entries, then the bot menu's codes.
    public final void handleAction(int code, Object data) {
        switch (code) {
            case CHAT_CODE:
                TextEntry.getInstance().open();
                return;
            case RESPAWN_CODE:
                GameScreen.clearDialogs();
                PacketSender.getInstance().sendSignalR();
                return;
            case TRADE_CODE:
                GameScreen.clearDialogs();
                PacketSender.getInstance().sendIntO(((Integer) data).intValue());
                return;
            case USE_CODE:
                PacketSender.getInstance().sendByteB(((Integer) data).intValue());
                return;
            case USE_AMOUNT_CODE:
                GameScreen.inputPanel.show(StringTable.promptAmount, new MenuItem(StringTable.okLabel, GameScreen.instance,
                        88835, String.valueOf(data)), 1);
                return;
            case SKILL_CODE:
                Actor2.getLocalPlayer().activeSkill = (Skill) data;
                PacketSender.getInstance().sendShort(((Skill) data).definition.index);
                return;
            case ZONE_CODE:
                PacketSender.getInstance().sendBytePair28(((Integer) data).intValue(), -1);
                return;
            case GO_CODE: // a player picked is the target too (private chat, the bot's seek 137)
                Actor2.getLocalPlayer().destination = (Actor2) data;
                if (actors.contains(data)) {
                    playerIndex = actors.indexOf(data);
                    Actor2.getLocalPlayer().target = (Actor2) data;
                }
                return;
            case OFFER_CODE:
                PacketSender.getInstance().sendIntWithItems(0, new TimedItem[] {Actor2.getLocalPlayer().items[((Integer) data).intValue()]});
                return;
            case CONFIRM_CODE:
                PacketSender.getInstance().sendSignalQ();
                return;
            case 12001:
                MenuController.getInstance().cursor = ((Integer) data).intValue();
                GameScreen.menuScene.active = false;
                return;
            default:
                CommandHandler.getInstance().handleCommand(code, data);
        }
    }

    @Override
    public final void onEvent(int code, Object data) {
        handleAction(code, data);
    }

    // Keys 2/4/6/8 walk the player; fire attacks the nearest monster.
    @Override
    public final void handleInput() {
        Actor2 self = Actor2.getLocalPlayer();
        if (!isLocked() && !TextEntry.getInstance().active && GameScreen.activeDialog == null) {
            int dx = 0;
            int dy = 0;
            if (GameScreen.keyHeldFlags[4]) dx -= 8;
            if (GameScreen.keyHeldFlags[6]) dx += 8;
            if (GameScreen.keyHeldFlags[2]) dy -= 8;
            if (GameScreen.keyHeldFlags[8]) dy += 8;
            if ((dx != 0 || dy != 0) && GameScreen.frameCounter % 3 == 0) {
                Actor2.moveTo(Math.max(0, self.mapX + dx), Config.mapCell(self.mapX + dx, Math.max(0, self.mapY + dy)));
            }
            if (GameScreen.keyPressedFlags[5]) {
                GameScreen.keyPressedFlags[5] = false;
                attackNearest(self);
            }
            if (GameScreen.keyPressedFlags[1]) { // pick up the nearest ground item
                GameScreen.keyPressedFlags[1] = false;
                Sprite item = nearestItem(self);
                if (item != null) {
                    PacketSender.getInstance().sendShortM(item.typeId);
                }
            }
            if (GameScreen.keyPressedFlags[3]) { // the bag: each item twice, to use one or an amount typed
                GameScreen.keyPressedFlags[3] = false;
                SyncVector rows = new SyncVector();
                for (int i = 0; i < self.items.length; i++) {
                    if (self.items[i] != null && self.items[i].info != null) {
                        rows.addElement(new MenuItem(self.items[i].info.displayName, this, USE_CODE, new Integer(i)));
                        rows.addElement(new MenuItem(self.items[i].info.displayName, this, USE_AMOUNT_CODE, new Integer(i)));
                    }
                }
                GameScreen.menuScene.setItems(rows);
            }
            if (GameScreen.keyPressedFlags[7]) { // the skills
                GameScreen.keyPressedFlags[7] = false;
                SyncVector rows = new SyncVector();
                for (int i = 0; i < self.skills.size(); i++) {
                    Skill skill = (Skill) self.skills.elementAt(i);
                    rows.addElement(new MenuItem(String.valueOf(skill.id), this, SKILL_CODE, skill));
                }
                GameScreen.menuScene.setItems(rows);
            }
            if (GameScreen.keyPressedFlags[9]) { // the zones of the map (the answer opens their list)
                GameScreen.keyPressedFlags[9] = false;
                PacketSender.getInstance().sendSignalL();
            }
            if (GameScreen.keyPressedFlags[0]) { // walk to a player or NPC of the map
                GameScreen.keyPressedFlags[0] = false;
                SyncVector rows = new SyncVector();
                for (int i = 0; i < players.size(); i++) {
                    rows.addElement(new MenuItem(((Actor2) players.elementAt(i)).name, this, GO_CODE, players.elementAt(i)));
                }
                for (int i = 0; i < actors.size(); i++) {
                    rows.addElement(new MenuItem(((Actor2) actors.elementAt(i)).name, this, GO_CODE, actors.elementAt(i)));
                }
                GameScreen.menuScene.setItems(rows);
            }
            if (GameScreen.keyPressedFlags[10]) { // trade: ask a player of the zone, or while trading offer an item / confirm
                GameScreen.keyPressedFlags[10] = false;
                SyncVector rows = new SyncVector();
                if (tradeState == 1) {
                    for (int i = 0; i < self.items.length; i++) {
                        if (self.items[i] != null && self.items[i].info != null) {
                            rows.addElement(new MenuItem(self.items[i].info.displayName, this, OFFER_CODE, new Integer(i)));
                        }
                    }
                    rows.addElement(new MenuItem(StringTable.okLabel, this, CONFIRM_CODE, null));
                } else {
                    for (int i = 0; i < actors.size(); i++) {
                        Actor2 other = (Actor2) actors.elementAt(i);
                        rows.addElement(new MenuItem(other.name, this, TRADE_CODE, new Integer(other.id)));
                    }
                }
                GameScreen.menuScene.setItems(rows);
            }
            if (GameScreen.keyPressedFlags[11]) { // the seven-field form (sent as 123, then back to the map)
                GameScreen.keyPressedFlags[11] = false;
                (MainMenu.instance == null ? new MainMenu() : MainMenu.instance).activate();
            }
            Actor2 to = self.destination;
            if (to != null && GameScreen.frameCounter % 3 == 0) { // walking to the destination, a step at a time
                if (Math.abs(to.mapX - self.mapX) <= 16 && Math.abs(to.mapY - self.mapY) <= 16) {
                    self.destination = null;
                } else {
                    Actor2.moveTo(self.mapX + Math.max(-8, Math.min(8, to.mapX - self.mapX)),
                            self.mapY + Math.max(-8, Math.min(8, to.mapY - self.mapY)));
                }
            }
        }
        moveView(self.mapX, self.mapY);
        super.handleInput();
        GameScreen.clearPressFlags(); // as the other scenes do: a walk key's press is not left for the next menu
    }

    private static Sprite nearestItem(Actor2 self) {
        Sprite best = null;
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (best == null || MathUtil.distance(self.mapX, self.mapY, s.posX, s.posY)
                    < MathUtil.distance(self.mapX, self.mapY, best.posX, best.posY)) {
                best = s;
            }
        }
        return best;
    }

    private static void attackNearest(Actor2 self) {
        CardRef best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < cards.size(); i++) {
            CardRef c = (CardRef) cards.elementAt(i);
            int d = MathUtil.distance(self.mapX, self.mapY, c.cellX, c.cellY);
            if (c.amount > 0 && d < bestDistance) {
                best = c;
                bestDistance = d;
            }
        }
        if (best != null) {
            SyncVector mobs = new SyncVector();
            mobs.addElement(best);
            PacketSender.getInstance().sendEntriesAndActors(mobs, new SyncVector(), 1);
        }
    }

    @Override
    public final void render(CanvasGraphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (!s.visible) {
                g.setColor(0xFFFF00);
                g.fillRect(s.posX - cameraX - 3, s.posY - cameraY - 3, 6, 6);
            }
        }
        for (int i = 0; i < cards.size(); i++) {
            CardRef c = (CardRef) cards.elementAt(i);
            if (c.amount > 0) {
                g.setColor(0xFF0000);
                g.fillRect(c.cellX - cameraX - 8, c.cellY - cameraY - 16, 16, 16);
            }
        }
        for (int i = 0; i < players.size(); i++) {
            ((Actor2) players.elementAt(i)).paint(g);
        }
        for (int i = 0; i < actors.size(); i++) {
            Actor2 a = (Actor2) actors.elementAt(i);
            g.setColor(0x00A0FF);
            g.fillRect(a.mapX - cameraX - 6, a.mapY - cameraY - 20, 12, 20);
            a.paint(g);
        }
        Actor2 self = Actor2.getLocalPlayer();
        g.setColor(0x00FF00);
        g.fillRect(self.mapX - cameraX - 6, self.mapY - cameraY - 20, 12, 20);
        self.paint(g);
        super.render(g);
    }
}
