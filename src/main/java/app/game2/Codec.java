package app.game2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// The incoming side: every message the server sends (except the -27 key, which PacketReader reads) comes to
// onPacket and is read into the client's state. The command ids and layouts are the ones written at the top of
// the stand-in game server (stubs/java/stubs/GameServer.java).
public final class Codec {
    // the bag's size: the server sends the items, not the bag
    public static final int BAG_SIZE = 20;
    // how long a speech bubble stays (Tooltip ticks)
    public static final int SPEECH_TICKS = 100;

    public static Codec instance;
    // words the chat filter hides
    public static ObjectList blockedWords = new ObjectList();

    public static Codec create() {
        instance = new Codec();
        return instance;
    }

    // An image from stored or received bytes; null when there are none or they are not an image.
    public static Image decodeImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    // A name as the lists of names keep it.
    public static String encode(String name) {
        return name == null ? "" : name.trim();
    }

    public final void onPacket(PacketStream packet) throws IOException {
        DataInputStream in = packet.getDataInput();
        switch (packet.type) {
            case -26:
                readServerText(in);
                break;
            case -25:
                StreamLoader.load(packet);
                readExpTable(in);
                SpriteCache.createInstance();
                break;
            case -23:
                readTemplates(in);
                break;
            case -24:
                readCharacterList(in);
                break;
            case -21:
                readSelf(in);
                break;
            case 2:
                readMapEntry(in);
                break;
            case 1:
                readMove(in);
                break;
            case 3:
                addPlayer(readPlayer(in));
                break;
            case 5:
                removePlayer(in.readInt());
                break;
            case 60:
                readMonstersHit(in);
                handToTask(packet);
                break;
            case 61:
                readPlayersHit(in);
                handToTask(packet);
                break;
            case 62:
                readMonsterDead(in);
                break;
            case 63:
                addMonster(readMonster(in));
                break;
            case -14:
                readGroundRemoved(in);
                break;
            case -13:
                Session.units.addElement(readGround(in));
                break;
            case 11:
                readBag(in, Player.getLocalPlayer());
                break;
            case 12:
                readStats(in);
                break;
            case 92:
                readMapChat(in);
                break;
            case -22:
                readPrivateChat(in);
                break;
            case -20:
                readPartyChat(in);
                break;
            case 47:
                readNpcMenu(in);
                break;
            case 29:
                readNpcAnswer(in);
                break;
            case -30:
                GameCanvas.resourceLoader.handlePacket(packet);
                break;
            case 125:
                readData(packet);
                break;
            case 64:
                readMonsterHitsPlayer(in);
                break;
            case 36:
                readZones(in);
                break;
            case 43:
                readTradeAsked(in);
                break;
            case 44:
                readTradeState(in);
                break;
            case 45:
                // the partner's offer: int gold, byte n, n x B
                getTradeState().response = 1;
                break;
            case 48:
                readDialog(in);
                break;
            case 49:
                readQuest(in);
                break;
            case 50:
                readRanking(in);
                break;
            case 25:
                readParty(in);
                break;
            default:
                break;
        }
    }

    // The connection failed or was closed: back to the start menu.
    public final void onDisconnected() {
        GameCanvas.resumePending = false;
        GameCanvas.clearDialogs();
        if (GameCanvas.networkHandler != null && GameCanvas.currentScreen != GameCanvas.networkHandler) {
            Session.initGame();
            GameCanvas.networkHandler.show();
        }
    }

    // The server did not answer in time.
    public final void onConnectionLost() {
        onDisconnected();
        GameCanvas.showMessageWithClose(StringTable.failureMessage);
    }

    // -26: a text from the server (a failed log in, the answer to a registration, a notice).
    private static void readServerText(DataInputStream in) throws IOException {
        String text = in.readUTF();
        GameCanvas.resumePending = false;
        GameCanvas.showMessageWithClose(text);
        textCloser = GameCanvas.dialog.leftSprite;
    }

    // the close key of the last server text
    private static UiWidget textCloser;

    // -23: item templates, short n, n x (short id, byte type, short icon, UTF name).
    // Types 0 and 1 are potions, 2 to 6 equipment, 7 other; all but equipment stack.
    private static void readTemplates(DataInputStream in) throws IOException {
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            short id = in.readShort();
            byte type = in.readByte();
            short icon = in.readShort();
            String name = in.readUTF();
            UnitRegistry.register(new UnitType(id, type, (byte) 0, name, name, (byte) 0, icon, (short) 0,
                    type == 16 || type == 17 || type == 7));
        }
    }

    // -24: the account's characters (this is also the answer to a good log in): byte n, n x C.
    private static void readCharacterList(DataInputStream in) throws IOException {
        SlotMenuScreen menu = SlotMenuScreen.getInstance();
        menu.names = new String[3];
        menu.descriptions = new String[3];
        menu.levels = new int[3];
        menu.headIds = new int[3];
        menu.torsoIds = new int[3];
        menu.legIds = new int[3];
        menu.hatIds = new int[3];
        menu.partIndices = new byte[3];
        menu.allEmpty = true;
        menu.selectedSlot = 0;
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            Player c = new Player();
            readCharacter(in, c);
            if (i < 3) {
                menu.names[i] = c.name;
                menu.descriptions[i] = "";
                menu.levels[i] = c.level;
                menu.headIds[i] = c.parts[0];
                menu.torsoIds[i] = c.parts[1];
                menu.legIds[i] = c.parts[2];
                // without a hat the head is the top part
                menu.hatIds[i] = c.parts[3] >= 0 ? c.parts[3] : c.parts[0];
                menu.partIndices[i] = (byte) c.parts[0];
            }
        }
        GameCanvas.resumePending = false;
        // a text that came with the list (a refused name) stays; the wait box goes
        if (GameCanvas.activeDialog != GameCanvas.dialog || GameCanvas.dialog.leftSprite != textCloser) {
            GameCanvas.clearDialogs();
        }
        menu.show();
    }

    // C: UTF name, byte gender, short level, short head, short body, short leg, short hat (-1 none).
    private static void readCharacter(DataInputStream in, Player c) throws IOException {
        c.name = in.readUTF();
        c.displayName = c.name;
        c.gender = in.readByte();
        c.level = in.readShort();
        for (int part = 0; part < 4; part++) {
            c.parts[part] = in.readShort();
            ensureSlotSet(c.parts[part]);
        }
    }

    // P: int id, C, short x, short y, int hp, int maxHp.
    private static Player readPlayer(DataInputStream in) throws IOException {
        Player p = new Player();
        p.id = in.readInt();
        readCharacter(in, p);
        p.posX = in.readShort();
        p.posY = in.readShort();
        p.hp = in.readInt();
        p.maxHp = in.readInt();
        return p;
    }

    // The body-part art is not in this build: a part the server names gets a blank set of frames.
    private static void ensureSlotSet(int id) {
        if (id < 0) {
            return;
        }
        if (id >= Session.slotSets.length) {
            SlotSet[] grown = new SlotSet[id + 1];
            System.arraycopy(Session.slotSets, 0, grown, 0, Session.slotSets.length);
            Session.slotSets = grown;
        }
        if (Session.slotSets[id] == null) {
            Session.slotSets[id] = Session.blankSlotSet();
        }
    }

    // -21: the chosen character: int id, C, int exp, int hp, int maxHp, int mp, int maxMp, int gold,
    // byte nBag, nBag x B, byte nSkill, nSkill x (short skillId, short mpCost, short damage, short reachX, short reachY).
    private static void readSelf(DataInputStream in) throws IOException {
        Player.resetPlayer();
        Player local = Player.getLocalPlayer();
        local.id = in.readInt();
        readCharacter(in, local);
        local.expCurrent = in.readInt();
        local.hp = in.readInt();
        local.maxHp = in.readInt();
        local.mp = in.readInt();
        local.maxMp = in.readInt();
        local.gold = in.readInt();
        readBag(in, local);
        int skills = in.readByte();
        for (int i = 0; i < skills; i++) {
            short skillId = in.readShort();
            short mpCost = in.readShort();
            short damage = in.readShort();
            short reachX = in.readShort(); // the bot's reach (AutoBot: baseLimit on x, baseCapacity on y)
            Ability ability = new Ability(new SkillTemplate((byte) skillId, 1), 0L, reachX, in.readShort(), 1, mpCost);
            local.skills.addElement(ability);
            ensureSkillTemplate(ability.template);
            if (damage < 0) {
                ability.template.castType = 2;
            }
        }
        if (local.skills.size() > 0) {
            local.selectedAbility = (Ability) local.skills.elementAt(0);
        }
        local.selectedSlot = 0;
        GameCanvas.resumePending = false;
        GameCanvas.clearDialogs();
    }

    private static void ensureSkillTemplate(SkillTemplate template) {
        int id = template.skillId;
        if (id < 0) {
            return;
        }
        if (id >= Session.skillTable.length) {
            SkillTemplate[] grown = new SkillTemplate[id + 1];
            System.arraycopy(Session.skillTable, 0, grown, 0, Session.skillTable.length);
            Session.skillTable = grown;
        }
        Session.skillTable[id] = template;
    }

    // B list: byte n, n x (byte bagIndex, short templateId, int quantity); the bag is read whole.
    private static void readBag(DataInputStream in, Player owner) throws IOException {
        GameItem[] bag = new GameItem[BAG_SIZE];
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            int index = in.readByte();
            short templateId = in.readShort();
            int quantity = in.readInt();
            if (index >= bag.length) {
                GameItem[] grown = new GameItem[index + 1];
                System.arraycopy(bag, 0, grown, 0, bag.length);
                bag = grown;
            }
            GameItem item = new GameItem();
            item.info = UnitRegistry.find(templateId);
            item.tier = index;
            // the stack's amount, also as the uses PeriodicRefresher makes of it (app.game's strength)
            item.count = item.rank = quantity;
            if (item.info != null) {
                item.kind = item.info.category;
            }
            bag[index] = item;
        }
        owner.inventory = bag;
        Waiter.notifyBusy();
    }

    // 2: entering a map (or another zone of it):
    // short mapId, byte zone, byte background, short width, short height, short myX, short myY,
    // byte n x N, byte n x M, byte n x G, byte n x P.
    private static void readMapEntry(DataInputStream in) throws IOException {
        int mapId = in.readShort();
        int zone = in.readByte();
        int background = in.readByte();
        int width = in.readShort();
        in.readShort();
        Player local = Player.getLocalPlayer();
        local.posX = local.tileX = in.readShort();
        local.posY = local.tileY = in.readShort();
        Session.initGame();
        Config.startLevel = background >= 0 && background < Colors.LEVELS ? background : 0;
        Config.mapWidth = width;
        Config.fallbackY = local.posY;

        int npcs = in.readByte();
        for (int i = 0; i < npcs; i++) {
            int npcId = in.readByte();
            int templateId = in.readShort();
            int x = in.readShort();
            int y = in.readShort();
            String name = in.readUTF();
            MapUnit npc = new MapUnit(npcId, templateId, x, y, spriteDefFor(templateId, name));
            npc.info.typeId = npcId;
            npc.name = name;
            Session.npcs.addElement(npc);
        }
        int mobs = in.readByte();
        for (int i = 0; i < mobs; i++) {
            addMonster(readMonster(in));
        }
        int ground = in.readByte();
        for (int i = 0; i < ground; i++) {
            Session.units.addElement(readGround(in));
        }
        int players = in.readByte();
        for (int i = 0; i < players; i++) {
            addPlayer(readPlayer(in));
        }
        Config.load(mapId);
        // the home map, where the Clerk gives the level (LevelController; its fight maps are elsewhere); a map where
        // the Clerk (25) gives the timed tasks
        Config.setMapFlags(mapId, (mapId == 1 ? Config.MAP_LEVELS : 0)
                | (Session.findNpc(25) != null ? Config.MAP_KNOWN : 0));
        Config.currentLevel = Config.MODE_ALT = Config.homeMap = zone;
        GameCanvas.resumePending = false;
        GameCanvas.clearDialogs();
        if (GameCanvas.currentScreen != Session.getInstance()) {
            Session.getInstance().show();
        } else {
            GameCanvas.setLevel(Config.startLevel);
        }
        Waiter.notifyPhaseTwo();
    }

    // NPC drawing entries by template; the NPC art is not in this build, so an entry holds the name only.
    private static int spriteDefFor(int templateId, String name) {
        if (MapUnit.spriteDefs == null) {
            MapUnit.spriteDefs = new SpriteDef[0];
        }
        if (templateId >= MapUnit.spriteDefs.length) {
            SpriteDef[] grown = new SpriteDef[templateId + 1];
            System.arraycopy(MapUnit.spriteDefs, 0, grown, 0, MapUnit.spriteDefs.length);
            MapUnit.spriteDefs = grown;
        }
        if (MapUnit.spriteDefs[templateId] == null) {
            SpriteDef def = new SpriteDef();
            def.kind = templateId;
            def.labels = new String[0][];
            MapUnit.spriteDefs[templateId] = def;
        }
        MapUnit.spriteDefs[templateId].label = name;
        return templateId;
    }

    // M: byte index, short typeId, short x, short y, int hp, int maxHp.
    private static Item readMonster(DataInputStream in) throws IOException {
        short index = in.readByte();
        short kind = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        int hp = in.readInt();
        int maxHp = in.readInt();
        Item monster = new Item(index, false, false, false, false, false, kind, hp, maxHp, -1, index, x, y,
                (byte) (hp > 0 ? 2 : 0), (byte) 0, false, false);
        // type 0, the quarry of the Clerk's timed task, is ranked 3: the rank SpecState's hunt (flags 8) takes
        monster.priority = kind == 0 ? 3 : 0;
        return monster;
    }

    private static void addMonster(Item monster) {
        Item old = Session.findItem(monster.index);
        if (old != null) {
            Session.items.removeElement(old);
            AutoBot.removePending(old);
        }
        Session.items.addElement(monster);
        AutoBot.addPending(monster);
    }

    // G: short itemMapId, short templateId, short x, short y.
    private static Unit readGround(DataInputStream in) throws IOException {
        short id = in.readShort();
        short templateId = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        return new Unit(id, templateId, x, y);
    }

    private static void addPlayer(Player player) {
        if (player.id == Player.getLocalPlayer().id) {
            return;
        }
        Player old = Session.findPlayer(player.id);
        if (old != null) {
            Session.players.removeElement(old);
        }
        Session.players.addElement(player);
        PartyMember.refreshOwners();
    }

    private static void removePlayer(int id) {
        Player player = Session.findPlayer(id);
        if (player != null) {
            Session.players.removeElement(player);
            Session.visiblePlayers.removeElement(player);
        }
        PartyMember.clearOwner(id);
    }

    // 1: int id, short x, short y.
    private static void readMove(DataInputStream in) throws IOException {
        int id = in.readInt();
        int x = in.readShort();
        int y = in.readShort();
        Player local = Player.getLocalPlayer();
        if (id == local.id) {
            return;
        }
        Player player = Session.findPlayer(id);
        if (player != null) {
            player.flipped = x < player.posX ? 0 : 1;
            player.posX = x;
            player.posY = y;
        }
    }

    // 60: int attackerId, byte n, n x (byte mobIndex, int damage, int hpLeft).
    private static void readMonstersHit(DataInputStream in) throws IOException {
        in.readInt();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            int index = in.readByte();
            in.readInt();
            int hpLeft = in.readInt();
            Item monster = Session.findItem(index);
            if (monster != null) {
                monster.count = hpLeft;
                if (hpLeft <= 0) {
                    monster.status = 1;
                }
            }
        }
        Waiter.notifyBusy();
    }

    // 61: int attackerId, byte n, n x (int targetId, int damage, int hpLeft).
    private static void readPlayersHit(DataInputStream in) throws IOException {
        in.readInt();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            in.readInt();
            int hpLeft = in.readInt();
            Player player = id == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Session.findPlayer(id);
            if (player != null) {
                setHp(player, hpLeft);
            }
        }
        Waiter.notifyBusy();
    }

    // The running bot task reads the attack replies itself (its stamina bookkeeping).
    private static void handToTask(PacketStream packet) {
        AutoBot task = GameBot.currentTask;
        if (task != null) {
            task.setMode(packet.type);
            task.setInput(packet.getData());
            task.handleResponse();
        }
    }

    // 62: byte mobIndex.
    private static void readMonsterDead(DataInputStream in) throws IOException {
        Item monster = Session.findItem(in.readByte());
        if (monster != null) {
            monster.count = 0;
            monster.status = 0;
            AutoBot.removePending(monster);
            Player local = Player.getLocalPlayer();
            if (local.pendingItem == monster) {
                local.pendingItem = null;
            }
        }
        Waiter.notifyBusy();
    }

    // -14: int pickerId, short itemMapId.
    private static void readGroundRemoved(DataInputStream in) throws IOException {
        int picker = in.readInt();
        Unit unit = Session.findUnit(in.readShort());
        if (unit != null) {
            unit.dirty = true;
            Session.units.removeElement(unit);
        }
        if (picker == Player.getLocalPlayer().id) {
            Waiter.notifyBusy();
        }
    }

    // After the four table counts of -25: byte n, n x long, the exp a level needs for the next.
    private static void readExpTable(DataInputStream in) throws IOException {
        long[] table = new long[in.readByte()];
        for (int i = 0; i < table.length; i++) {
            table[i] = in.readLong();
        }
        Session.thresholds = table;
    }

    // 64: byte mobIndex, int targetId, int damage, int hpLeft: a monster hits a player (the local one also gets 12).
    private static void readMonsterHitsPlayer(DataInputStream in) throws IOException {
        in.readByte();
        int target = in.readInt();
        int damage = in.readInt();
        int hpLeft = in.readInt();
        Player player = target == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Session.findPlayer(target);
        if (player != null) {
            Tooltip.create("-" + damage, SPEECH_TICKS / 4, player);
            setHp(player, hpLeft);
        }
    }

    // A player's HP; the local player at 0 is dead and is asked to respawn (-9, Session 404): the bot's tasks read
    // readyToAct (dead, so respawn) until its HP is back.
    private static void setHp(Player player, int hp) {
        boolean wasAlive = !player.isDead();
        player.hp = hp;
        if (player == Player.getLocalPlayer()) {
            Player.readyToAct = player.isDead();
        }
        if (player == Player.getLocalPlayer() && wasAlive && player.isDead() && !BotMain.running) {
            GameCanvas.showAction("", new UiWidget(StringTable.okLabel, Session.getInstance(), 404, null));
        }
    }

    // 36: short mapId, byte n, n x byte playersInZone: the zones of the map, for zone changes (28).
    private static void readZones(DataInputStream in) throws IOException {
        in.readShort();
        int[] zones = new int[in.readByte()];
        for (int i = 0; i < zones.length; i++) {
            zones[i] = in.readByte();
        }
        Session.getInstance().mapIds = zones;
    }

    private static TradeState getTradeState() {
        return Session.getState();
    }

    // 43: int fromId, UTF fromName: a player asks to trade; yes accepts (43 fromId). A bot waiting for a trade
    // (WaitStep) accepts at once.
    private static void readTradeAsked(DataInputStream in) throws IOException {
        int from = in.readInt();
        String name = in.readUTF();
        Player asker = Session.findPlayer(from);
        if (BotMain.running && GameBot.currentTask instanceof WaitStep) {
            PacketSender.getInstance().sendIntCode(from);
        } else if (asker != null) {
            GameCanvas.showDialog(name, new UiWidget(StringTable.okLabel, Session.getInstance(), 4060, asker),
                    new UiWidget(StringTable.cancelButton, GameCanvas.instance, 8882, null));
        }
    }

    // 44: byte state (1 open, 0 cancelled, 2 done), int partnerId, UTF partnerName.
    private static void readTradeState(DataInputStream in) throws IOException {
        int state = in.readByte();
        in.readInt();
        in.readUTF();
        TradeState trade = getTradeState();
        trade.phase = trade.request = trade.response = 0;
        Session.tradeActive = state == 1;
    }

    // 48: byte kind, int id1, int id2, int value, UTF text: the server's dialog of that kind whose buttons fire
    // id1 (and id2) through GameCanvas.onEvent with value as the payload. A yes/no whose yes is the SMS's own
    // answer (88827) is the SMS prompt: yes sends it (Util.confirmUrl), which ends in 88827 or 88828.
    // The start gate's events (2024, 2042001, 2042002) open nothing.
    private static void readDialog(DataInputStream in) throws IOException {
        int kind = in.readByte();
        int id1 = in.readInt();
        int id2 = in.readInt();
        int value = in.readInt();
        String text = in.readUTF();
        if (id1 == 2024 || id1 == 2042001 || id1 == 2042002 || id2 == 2024 || id2 == 2042001 || id2 == 2042002) {
            return;
        }
        Object payload = dialogPayload(id1, value);
        UiWidget ok = new UiWidget(StringTable.okLabel, GameCanvas.instance, id1, payload);
        UiWidget cancel = new UiWidget(StringTable.cancelButton, GameCanvas.instance, 8882, null);
        if (kind == 1 && id1 == 88827) {
            GameCanvas.showDialog(text, new UiWidget(StringTable.okLabel, Session.getInstance(), 412,
                    new Object[]{text, new Integer(value)}), cancel);
        } else if (kind == 1) {
            GameCanvas.showDialog(text, ok, new UiWidget(StringTable.cancelButton, GameCanvas.instance, id2,
                    dialogPayload(id2, value)));
        } else if (kind == 2) {
            GameCanvas.formPanel.show(text, ok, 0);
        } else if (kind == 3) {
            GameCanvas.loginForm.showText(text, ok, cancel, 0, 0);
        } else {
            GameCanvas.showAction(text, ok);
        }
    }

    // The payload GameCanvas.onEvent reads for the event: a Short, a String, a player, else an Integer.
    private static Object dialogPayload(int id, int value) {
        if (id == 88818 || id == 88819 || id == 888181) {
            return new Short((short) value);
        }
        if (id == 8889 || id == 88835 || id == 888391) {
            return String.valueOf(value);
        }
        if (id == 88812 || id == 88840 || id == 88841) {
            Player player = Session.findPlayer(value);
            return player != null ? player : Player.getLocalPlayer();
        }
        return new Integer(value);
    }

    // 49: short mapId, byte npcId, short itemTemplateId, short count, byte stage, byte step, byte nSteps, UTF text.
    private static void readQuest(DataInputStream in) throws IOException {
        int map = in.readShort();
        int npc = in.readByte();
        in.readShort();
        in.readShort();
        Player local = Player.getLocalPlayer();
        local.phase = in.readByte();
        int step = in.readByte();
        int steps = in.readByte();
        in.readUTF();
        Session.setQuestTarget(map, npc);
        if (step < 0) {
            local.task = null;
        } else {
            local.task = new QuestTask();
            local.task.step = step;
            local.task.steps = new Object[steps];
        }
        Waiter.notifyPhaseOne();
    }

    // 50: byte list, byte n, n x (int charId, byte gender, UTF name, int points, short level): the level ranking
    // (list 0) is the one the bot's queue visits.
    private static void readRanking(DataInputStream in) throws IOException {
        int list = in.readByte();
        int count = in.readByte();
        if (list == 0) {
            HighScoreTable.clear();
        }
        for (int i = 0; i < count; i++) {
            in.readInt();
            in.readByte();
            String name = in.readUTF();
            in.readInt();
            int level = in.readShort();
            if (list == 0) {
                HighScoreTable.add(name, level);
            }
        }
    }

    // 12: int hp, int maxHp, int mp, int maxMp, short level, int exp, int gold.
    private static void readStats(DataInputStream in) throws IOException {
        Player local = Player.getLocalPlayer();
        setHp(local, in.readInt());
        local.maxHp = in.readInt();
        local.mp = in.readInt();
        local.maxMp = in.readInt();
        local.level = in.readShort();
        local.expCurrent = in.readInt();
        local.gold = in.readInt();
    }

    // 92: int fromId, UTF fromName, UTF text: a bubble over the speaker and a line in the main chat tab.
    private static void readMapChat(DataInputStream in) throws IOException {
        int from = in.readInt();
        String name = in.readUTF();
        String text = in.readUTF();
        if (WordFilter.containsBlockedWord(text)) {
            return;
        }
        Player speaker = from == Player.getLocalPlayer().id ? Player.getLocalPlayer() : Session.findPlayer(from);
        if (speaker != null && speaker != Player.getLocalPlayer()) {
            Tooltip.create(text, SPEECH_TICKS, speaker);
        }
        ChatLog main = MenuNavigator.getInstance().findTab(StringTable.tabMain[0]);
        if (main != null) {
            main.appendTagged(name, text);
        }
    }

    // -22: UTF fromName, UTF text: the sender's own tab.
    private static void readPrivateChat(DataInputStream in) throws IOException {
        String name = in.readUTF();
        String text = in.readUTF();
        MenuNavigator.getInstance().updateTab(name, name, text);
    }

    // 25: byte n, n x (int charId, byte gender, UTF name), the leader first; n = 0: no party.
    private static void readParty(DataInputStream in) throws IOException {
        Session.partyMembers.removeAllElements();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            byte gender = in.readByte();
            Session.partyMembers.addElement(new PartyMember(id, gender, in.readUTF(), false));
        }
    }

    // -20: UTF fromName, UTF text: the main tab.
    private static void readPartyChat(DataInputStream in) throws IOException {
        String name = in.readUTF();
        String text = in.readUTF();
        ChatLog main = MenuNavigator.getInstance().findTab(StringTable.tabMain[0]);
        if (main != null) {
            main.appendTagged(name, text);
        }
    }

    private static MapUnit findNpcById(int npcId) {
        for (int i = 0; i < Session.npcs.size(); i++) {
            MapUnit npc = (MapUnit) Session.npcs.elementAt(i);
            if (npc.info.typeId == npcId) {
                return npc;
            }
        }
        return null;
    }

    // 47: byte npcId, byte n, n x UTF line: the NPC is focused and its menu opens (a choice sends 29, id 88817).
    private static void readNpcMenu(DataInputStream in) throws IOException {
        int npcId = in.readByte();
        int count = in.readByte();
        ObjectList lines = new ObjectList();
        String[][] labels = new String[count][];
        for (int i = 0; i < count; i++) {
            String line = in.readUTF();
            labels[i] = new String[]{line};
            lines.addElement(new UiWidget(line, GameCanvas.instance, 88817, null));
        }
        MapUnit npc = findNpcById(npcId);
        if (npc != null) {
            Player.getLocalPlayer().equippedItem = npc;
            MapUnit.spriteDefs[npc.kind].labels = labels;
        }
        GameCanvas.effectsManager.open(lines);
        Waiter.notifyPhaseOne();
    }

    // 29: byte npcId, byte line, UTF text: the NPC says its answer.
    private static void readNpcAnswer(DataInputStream in) throws IOException {
        MapUnit npc = findNpcById(in.readByte());
        in.readByte();
        String text = in.readUTF();
        if (npc != null) {
            Tooltip.create(text, SPEECH_TICKS, npc);
        }
        Waiter.notifyPhaseOne();
    }

    // 125: byte kind, int id, then the bytes as Util reads a blob (int length, bytes).
    private static void readData(PacketStream packet) throws IOException {
        int kind = packet.getDataInput().readByte();
        int id = packet.getDataInput().readInt();
        byte[] data = Util.readBytesFromSource(packet);
        if (data == null) {
            return;
        }
        switch (kind) {
            case 0:
                SpriteCache.putFrameData(id, data);
                break;
            case 1:
                ImageLoader.storeImage((short) id, data);
                break;
            case 2:
                DataBlock block = (DataBlock) ImageLoader.imagesLarge.get(String.valueOf(id));
                if (block == null) {
                    block = new DataBlock();
                    ImageLoader.imagesLarge.put(String.valueOf(id), block);
                }
                block.bytes = data;
                break;
            case 3:
                if (data.length > 0) {
                    AnimationEffect.storeData((short) id, data);
                }
                break;
            case 4:
                AnimationEffect.storeImage((short) id, data);
                break;
            default:
                break;
        }
    }
}
