package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The incoming side: every server message but the key comes here and fills the client's state.
 * The command ids and layouts are the suite's stand-in server's (stubs/java/stubs/GameServer.java).
 */
public final class PacketDispatcher implements Listener {
    /** Bag size of the local player. */
    static final int BAG_SIZE = 20;

    static {
        new SyncVector();
    }

    /** The connection is gone: the bot controller resumes the bot (reconnects) or goes back to the start menu. */
    public final void onDisconnected() {
        Game.connected = false;
        BotController.reportStatus();
    }

    public final void onMessage(DataStream ds) {
        try {
            this.dispatch(ds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The type of the message before this one (a -26 text just before the character list stays shown). */
    private static int lastType;

    final void dispatch(DataStream ds) throws IOException {
        DataInputStream in = ds.getInput();
        int before = lastType;
        lastType = ds.type;
        switch (ds.type) {
            case -26: // server text
                GameScreen.paused = false;
                GameScreen.showMessageDialog(in.readUTF());
                ThreadGate.wakeWakeup();
                return;
            case -25: { // data tables, then the exp table
                SpawnTable.loadTables(ds);
                long[] xp = new long[in.readByte()];
                for (int i = 0; i < xp.length; i++) {
                    xp[i] = in.readLong();
                }
                Game.xpTable = xp.length > 0 ? xp : Game.xpTable;
                return;
            }
            case -23: // item templates
                readTemplates(in);
                return;
            case -24: // character list: the login is done
                readCharacters(in, before == -26);
                return;
            case -21: // self info: the character enters the game
                readSelf(in);
                return;
            case 2: // map entry
                readMap(in);
                return;
            case 1: { // a player moved
                int id = in.readInt();
                short x = in.readShort();
                short y = in.readShort();
                Player p = id == Player.getLocalPlayer().id ? null : Game.findPlayer(id);
                if (p != null) {
                    p.posX = x;
                    p.posY = y;
                    p.tileX = x / 24;
                    p.tileY = y / 24;
                }
                return;
            }
            case 3: { // a player joined the zone
                Player p = readPlayer(in);
                Player old = Game.findPlayer(p.id);
                if (old != null) {
                    Game.players.removeElement(old);
                }
                Game.players.addElement(p);
                RosterEntry.relinkAll();
                return;
            }
            case 5: { // a player left the zone
                Player p = Game.findPlayer(in.readInt());
                if (p != null) {
                    Game.players.removeElement(p);
                    RosterEntry.relinkAll();
                }
                return;
            }
            case 60: { // monsters hit
                in.readInt();
                int n = in.readByte();
                for (int i = 0; i < n; i++) {
                    Card c = findMonster(in.readByte());
                    int damage = in.readInt();
                    int hpLeft = in.readInt();
                    if (c != null) {
                        c.hp = hpLeft;
                    }
                }
                ThreadGate.wakeSleeping();
                return;
            }
            case 61: { // players hit
                in.readInt();
                int n = in.readByte();
                for (int i = 0; i < n; i++) {
                    int id = in.readInt();
                    int damage = in.readInt();
                    int hpLeft = in.readInt();
                    Player p = id == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Game.findPlayer(id);
                    if (p != null) {
                        p.hp = hpLeft;
                    }
                    if (p == Player.getLocalPlayer() && hpLeft <= 0) { // dead: the respawn prompt
                        GameScreen.showChoice("", new Button(StringConstants.okLabel, Game.getInstance(), 9006, null),
                                new Button(StringConstants.noLabel, GameScreen.instance, 8882, null));
                    }
                }
                ThreadGate.wakeSleeping();
                return;
            }
            case 64: { // a monster hits a player (with auto-attack on and no task, the player hits it back)
                Card attacker = findMonster(in.readByte());
                int id = in.readInt();
                in.readInt();
                int hpLeft = in.readInt();
                Player p = id == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Game.findPlayer(id);
                if (p != null) {
                    p.hp = hpLeft;
                }
                if (p == Player.getLocalPlayer() && hpLeft > 0 && attacker != null && GameLoop.autoAttackEnabled && GameLoop.currentState == null) {
                    SyncVector mobs = new SyncVector();
                    mobs.addElement(attacker);
                    PacketSender.getInstance().sendCardsData(mobs, new SyncVector(), 1);
                }
                if (p == Player.getLocalPlayer() && hpLeft <= 0) { // dead: the respawn prompt
                    GameScreen.showChoice("", new Button(StringConstants.okLabel, Game.getInstance(), 9006, null),
                            new Button(StringConstants.noLabel, GameScreen.instance, 8882, null));
                }
                return;
            }
            case 43: { // trade asked: yes accepts (43 back to the asker)
                int from = in.readInt();
                GameScreen.showChoice(in.readUTF(), new Button(StringConstants.yesLabel, Game.getInstance(), 9016, new Integer(from)),
                        new Button(StringConstants.noLabel, GameScreen.instance, 8882, null));
                return;
            }
            case 44: { // trade state: 1 open (the offer menu opens), 0 cancelled, 2 done
                int state = in.readByte();
                Game.getState().status = state;
                Game.getState().reply = 0;
                Game.active = Game.connected = state == 1; // the trade open, as GatherTask and PauseState read it
                in.readInt();
                in.readUTF();
                if (Game.active) {
                    Game.getInstance().onEvent(9017, null);
                }
                return;
            }
            case 45: { // the partner's offer
                in.readInt();
                in.readByte();
                Game.getState().reply = 1;
                return;
            }
            case 46: // the partner confirmed
                in.readInt();
                Game.getState().actionState = 1;
                return;
            case 48: // a server dialog
                openDialog(in.readByte(), in.readInt(), in.readInt(), in.readInt(), in.readUTF());
                return;
            case 49: { // quest: its map and NPC (the quest task's target), stage and step (-1: none taken)
                Player me = Player.getLocalPlayer();
                int map = in.readShort();
                int npc = in.readByte();
                in.readShort();
                in.readShort();
                me.stage = in.readByte();
                me.command.value = in.readByte();
                Player.pendingAction = new Player.QuestProgress(new int[in.readByte()]);
                Player.pendingAction.step = me.command.value;
                Player.pendingAction = me.command.value < 0 ? null : Player.pendingAction;
                Game.targetLevel = (byte) map;
                Game.targetSub = (byte) npc;
                Player elder = Game.findCharacter(npc);
                Player.targetX = new int[]{elder == null ? me.posX : elder.posX};
                Player.targetY = new int[]{elder == null ? me.posY : elder.posY};
                Player.targetZ = new int[]{map};
                return;
            }
            case 36: { // zones of the map: the zone change menu
                in.readShort();
                int n = in.readByte();
                SyncVector items = new SyncVector();
                for (int i = 0; i < n; i++) {
                    items.addElement(new Button(i + " (" + in.readByte() + ")", Game.getInstance(), 9018, new Integer(i)));
                }
                for (int i = 0; i < Game.exits.size(); i++) { // and the map's exits
                    Game.Exit e = (Game.Exit) Game.exits.elementAt(i);
                    items.addElement(new Button(String.valueOf(e.level), Game.getInstance(), 9025, e));
                }
                GameScreen.scrollMenu.setItems(items);
                return;
            }
            case 62: { // monster dead
                Card c = findMonster(in.readByte());
                if (c != null) {
                    c.state = 0;
                    c.hp = 0;
                }
                Game.refreshState();
                return;
            }
            case 63: { // monster (re)appears
                Card c = readMonster(in);
                Card old = findMonster(c.id);
                if (old != null) {
                    Game.cardList.removeElement(old);
                }
                Game.cardList.addElement(c);
                return;
            }
            case -14: { // ground item removed
                in.readInt();
                short id = in.readShort();
                for (int i = Game.movements.size() - 1; i >= 0; i--) {
                    if (((Movement) Game.movements.elementAt(i)).id == id) {
                        Game.movements.removeElementAt(i);
                    }
                }
                return;
            }
            case -13: // ground item added
                Game.movements.addElement(readGround(in));
                return;
            case 11: // the bag
                readBag(in, Player.getLocalPlayer());
                ThreadGate.wakeShortWait();
                return;
            case 12: { // own stats
                Player me = Player.getLocalPlayer();
                me.hp = in.readInt();
                me.maxHp = in.readInt();
                me.mana = in.readInt();
                me.maxMana = in.readInt();
                me.level = in.readShort();
                me.xpGained = in.readInt();
                me.gold = in.readInt();
                return;
            }
            case 92: { // map chat
                in.readInt();
                String from = in.readUTF();
                showChat(from, in.readUTF());
                return;
            }
            case -22: // private chat
            case -20: { // party chat
                String from = in.readUTF();
                showChat(from, in.readUTF());
                return;
            }
            case 47: { // an NPC's menu
                int npc = in.readByte();
                int n = in.readByte();
                SyncVector items = new SyncVector();
                for (int i = 0; i < n; i++) {
                    items.addElement(new Button(in.readUTF(), this, 1, new int[]{npc, i}));
                }
                Game.selectedNpc = npc;
                GameScreen.scrollMenu.setItems(items);
                ThreadGate.wakeWakeup();
                return;
            }
            case 29: { // the NPC's answer: a box to the user's own talk, the banner while a task runs (a box takes the keys)
                Game.selectedNpc = in.readByte();
                in.readByte();
                String text = in.readUTF();
                Player npc = Game.findCharacter(Game.selectedNpc);
                if (GameLoop.currentState == null) {
                    GameScreen.showMessageDialog(text);
                } else {
                    showChat(npc == null ? "" : npc.name, text);
                }
                ThreadGate.wakeWakeup();
                ThreadGate.releaseWait();
                return;
            }
            case 25: // the party, its leader first (none: n = 0)
                Game.roster.removeAllElements();
                for (int n = in.readByte(); n > 0; n--) {
                    Game.roster.addElement(new RosterEntry(in.readInt(), in.readByte(), in.readUTF(), true));
                }
                return;
            case 50: { // a ranking: the level one (list 0) is the name list NameSubmitTask visits, with each level
                int list = in.readByte();
                if (list == 0) {
                    RecordStore2.clearAll();
                }
                for (int n = in.readByte(); n > 0; n--) {
                    in.readInt();
                    in.readByte();
                    String name = in.readUTF();
                    in.readInt();
                    int level = in.readShort();
                    if (list == 0) {
                        RecordStore2.setValue(name, level);
                    }
                }
                return;
            }
            case -30: // PacketHandler group (equipment, icon, timed status)
                new PacketHandler().handle(ds);
                return;
            case 125: { // image or data
                int kind = in.readByte();
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (kind == 0) {
                    SpriteCache.cachePage(id, data);
                } else if (kind == 2 || kind == 3) {
                    ByteBuffer2 buffer = new ByteBuffer2();
                    buffer.bytes = data;
                    ImageCache.cacheA.put(String.valueOf(id), buffer);
                }
                return;
            }
            default:
                return;
        }
    }

    /** A line of an NPC's menu was chosen (cmd 29: choose, npc, line, 0). */
    public final void onEvent(int actionId, Object data) {
        int[] choice = (int[]) data;
        PacketSender.getInstance().sendByteTripleA((byte) 0, choice[0], choice[1], 0);
    }

    /**
     * A server dialog (48) as this client's own dialog of that kind: 0 message + OK, 1 yes/no, 2 one input field, 3 two
     * input fields; its buttons fire the event ids through GameScreen.onEvent with value as the payload the event reads.
     */
    static void openDialog(int kind, int id1, int id2, int value, String text) {
        Object payload = payload(id1, value, text);
        Button ok = new Button(StringConstants.okLabel, GameScreen.instance, id1, payload);
        if (kind == 1) {
            GameScreen.showChoice(text, ok, new Button(StringConstants.noLabel, GameScreen.instance, id2, payload(id2, value, text)));
        } else if (kind == 2) {
            GameScreen.messageDialog.show(text, ok, 0);
        } else if (kind == 3) {
            GameScreen.shopState.setLabels("", ""); // the two fields' places (blank labels), the first one chosen
            GameScreen.shopState.setup(text, ok, new Button(StringConstants.noLabel, GameScreen.instance, 8882, null), 0, 0);
        } else {
            GameScreen.dialog.layout(text, null, ok, null);
            GameScreen.activeDialog = GameScreen.dialog;
        }
    }

    /** The payload GameScreen.onEvent reads for the event id: a Short, a String, a player, the SMS prompt's pair, or an Integer. */
    private static Object payload(int id, int value, String text) {
        if (id == 88818 || id == 88819 || id == 888181) {
            return new Short((short) value);
        }
        if (id == 8889 || id == 88835 || id == 888391) {
            return String.valueOf(value);
        }
        if (id == 88812 || id == 88840 || id == 88841) {
            Player p = new Player();
            p.id = p.targetId = value;
            return p;
        }
        if (id == 8883) {
            SyncVector pair = new SyncVector();
            pair.addElement(new Short((short) value));
            pair.addElement(text);
            return pair;
        }
        return new Integer(value);
    }

    private static void showChat(String from, String text) {
        GameLoop.chatLines.addElement(from + ": " + text);
        MessageBanner.show(from, text, 3000);
    }

    /** T records: short templateId, byte type, short iconId, UTF name. */
    static void readTemplates(DataInputStream in) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            byte type = in.readByte();
            in.readShort();
            String name = in.readUTF();
            ItemRegistry.register(new ItemDef(id, type, (byte) 0, name, name, (byte) 0, (short) 0, (short) 0, type == 16 || type == 17 || type == 7));
        }
    }

    /** byte n, n C records: the account's characters fill the character screen, which opens. */
    static void readCharacters(DataInputStream in, boolean afterText) throws IOException {
        int n = in.readByte();
        SlotMenuScreen slots = SlotMenuScreen.getInstance();
        slots.saveNames = new String[3];
        slots.saveData = new byte[3];
        slots.counts = new int[3];
        slots.details = new String[]{"", "", ""};
        slots.headIndex = new int[3];
        slots.bodyIndex = new int[3];
        slots.legIndex = new int[3];
        slots.footIndex = new int[3];
        slots.empty = true;
        for (int i = 0; i < n && i < 3; i++) {
            slots.saveNames[i] = in.readUTF();
            slots.saveData[i] = in.readByte();
            slots.counts[i] = in.readShort();
            slots.headIndex[i] = in.readShort();
            slots.bodyIndex[i] = in.readShort();
            slots.legIndex[i] = in.readShort();
            short hat = in.readShort();
            slots.footIndex[i] = hat >= 0 ? hat : slots.legIndex[i];
        }
        NetworkManager.loggedIn = true;
        GameScreen.paused = false;
        if (!afterText) {
            GameScreen.activeDialog = null;
        }
        BotController.notifyWaiters();
        slots.open();
    }

    /** Self info: the local player, its bag and skills. */
    static void readSelf(DataInputStream in) throws IOException {
        Player.resetPlayer();
        Player me = Player.getLocalPlayer();
        me.id = me.targetId = me.playerId = in.readInt(); // the player id, read also as targetId (dialogs) and playerId (bots)
        me.name = in.readUTF();
        in.readByte();
        me.level = in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
        me.xpGained = in.readInt();
        me.hp = in.readInt();
        me.maxHp = in.readInt();
        me.mana = in.readInt();
        me.maxMana = in.readInt();
        me.gold = in.readInt();
        readBag(in, me);
        int n = in.readByte();
        me.skills.removeAllElements();
        for (int i = 0; i < n; i++) {
            SkillSlot skill = new SkillSlot();
            skill.id = in.readShort();
            in.readShort(); // mp cost and damage: the server's own
            in.readShort();
            skill.localLimit = in.readShort(); // the bot's reach on x (ActionScreen) and on y
            skill.localCount = in.readShort();
            me.skills.addElement(skill);
        }
    }

    /** byte n, n B records (byte bagIndex, short templateId, int quantity): the bag, other slots empty. */
    static void readBag(DataInputStream in, Player me) throws IOException {
        Unit[] bag = new Unit[BAG_SIZE];
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int index = in.readByte();
            Unit u = new Unit();
            u.info = ItemRegistry.find(in.readShort());
            u.count = in.readInt();
            u.speed = index;
            u.slot = index;
            if (index >= 0 && index < bag.length && u.info != null) {
                bag[index] = u;
            }
        }
        me.inventory = bag;
    }

    /** Map entry: the map, the local player's place, the NPCs, monsters, ground items and players; the game screen opens. */
    static void readMap(DataInputStream in) throws IOException {
        Config.load(in.readShort());
        Config.currentSub = in.readByte();
        int background = in.readByte();
        Config.maxX = in.readShort();
        Config.maxY = in.readShort();
        Player me = Player.getLocalPlayer();
        me.posX = in.readShort();
        me.posY = in.readShort();
        me.tileX = me.posX / 24;
        me.tileY = me.posY / 24;
        me.clearPath();
        Game.units.removeAllElements();
        Game.cardList.removeAllElements();
        Game.movements.removeAllElements();
        Game.players.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int npcId = in.readByte();
            int template = in.readShort();
            short x = in.readShort();
            short y = in.readShort();
            String name = in.readUTF();
            Game.units.addElement(npc(npcId, template, x, y, name));
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            Game.cardList.addElement(readMonster(in));
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            Game.movements.addElement(readGround(in));
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            Game.players.addElement(readPlayer(in));
        }
        Game.exits.removeAllElements();
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            int to = in.readShort();
            Game.exits.addElement(new Game.Exit(in.readShort(), in.readShort(), to, 0));
        }
        Game.players.addElement(me);
        RosterEntry.relinkAll();
        GameScreen.setLayout(background);
        GameScreen.paused = false;
        GameScreen.activeDialog = null;
        Game.getInstance().show();
        ThreadGate.wakeWakeup();
    }

    /** An NPC: a unit of the given template (kept in UnitSprite.templates) with the NPC's id as its kind. */
    static UnitSprite npc(int npcId, int template, int x, int y, String name) {
        if (UnitSprite.templates == null || UnitSprite.templates.length <= template) {
            TileDef[] grown = new TileDef[template + 1];
            if (UnitSprite.templates != null) {
                System.arraycopy(UnitSprite.templates, 0, grown, 0, UnitSprite.templates.length);
            }
            UnitSprite.templates = grown;
        }
        if (UnitSprite.templates[template] == null) {
            TileDef def = new TileDef();
            def.caption = name;
            def.shortId = template;
            def.textures = new String[0][];
            UnitSprite.templates[template] = def;
        }
        UnitSprite unit = new UnitSprite(npcId, npcId, x, y, template);
        unit.id = npcId;
        unit.name = name;
        return unit;
    }

    /** M: byte index, short typeId, short x, short y, int hp, int maxHp. */
    static Card readMonster(DataInputStream in) throws IOException {
        short index = in.readByte();
        short type = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        int hp = in.readInt();
        int maxHp = in.readInt();
        return new Card(index, false, false, false, false, false, type, 1, hp, maxHp, 0, x, y, (byte) 0, (byte) 2, false, false);
    }

    /** G: short itemMapId, short templateId, short x, short y. */
    static Movement readGround(DataInputStream in) throws IOException {
        short id = in.readShort();
        short template = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        return new Movement(id, template, x, y);
    }

    /** P: int id, C (UTF name, byte gender, short level, 4 x short look), short x, short y, int hp, int maxHp. */
    static Player readPlayer(DataInputStream in) throws IOException {
        Player p = new Player();
        p.id = p.targetId = p.playerId = in.readInt();
        p.name = in.readUTF();
        p.variant = in.readByte();
        p.level = in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
        p.posX = in.readShort();
        p.posY = in.readShort();
        p.tileX = p.posX / 24;
        p.tileY = p.posY / 24;
        p.hp = in.readInt();
        p.maxHp = in.readInt();
        return p;
    }

    static Card findMonster(int index) {
        for (int i = 0; i < Game.cardList.size(); i++) {
            Card c = (Card) Game.cardList.elementAt(i);
            if (c.id == index) {
                return c;
            }
        }
        return null;
    }
}
