package game2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The incoming side of the connection (NetworkClient.listener): reads each server message in the layout of
 * the stand-in server's table (stubs/java/stubs/GameServer.java) and fills the client's state: the login
 * result and character list, the local player, the map with its players, monsters, items and NPCs, moves,
 * hits, chat, NPC menus, the -30 sub-messages (PacketHandler) and downloaded images. Messages for the bot are
 * also handed to the running bot state (60/61, as BotController reads them).
 */
public final class MessageDispatcher extends ImageDecoder {
    public final void onPacket(DataPacket packet, byte[] payload) {
        DataInputStream in = packet.getDataInput();
        try {
            switch (packet.type) {
                case -26:
                    GameScreen.pauseFlag = false;
                    GameScreen.showMessage(in.readUTF());
                    break;
                case -25:
                    TableEntry.load(packet);
                    readExpTable(in);
                    break;
                case -23:
                    readTemplates(in);
                    break;
                case -24:
                    readCharacters(in);
                    break;
                case -21:
                    readSelf(in);
                    break;
                case 2:
                    readMap(in);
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
                case 61:
                    readHits(packet.type, in);
                    break;
                case 64:
                    readMonsterHit(in);
                    break;
                case 62:
                    removeMonster(in.readByte());
                    break;
                case 63:
                    addMonster(readMonster(in));
                    break;
                case -14:
                    readPickUp(in);
                    break;
                case -13:
                    World.motions.addElement(readGroundItem(in));
                    break;
                case 11:
                    readBag(in, Player.getLocalPlayer());
                    break;
                case 12:
                    readStats(in);
                    break;
                case 92:
                    in.readInt();
                    addChat(0, in.readUTF(), in.readUTF());
                    break;
                case -22:
                    readPrivateChat(in);
                    break;
                case -20:
                    addChat(4, in.readUTF(), in.readUTF());
                    break;
                case 25:
                    readParty(in);
                    break;
                case 47:
                    readNpcMenu(in);
                    break;
                case 29:
                    in.readByte();
                    in.readByte();
                    GameScreen.showMessage(in.readUTF());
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
                    GameScreen.getInstance().remoteTradeState = 1;
                    World.state().readyStage = 1; // the partner's offer, which the trade tasks wait for
                    break;
                case 46:
                    GameScreen.getInstance().remoteTradeState = 2;
                    break;
                case 48:
                    readDialog(in);
                    break;
                case 49:
                    readQuest(in);
                    break;
                case -30:
                    GameScreen.audio.handlePacket(packet);
                    break;
                case 125:
                    readImage(in);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        handToBot(packet, payload);
    }

    /** The connection is gone: the game is left and the login menu shown with a notice. */
    public final void onDisconnected() {
        if (AutoPlayer.currentState != null) {
            GameScreen.countdown = 10; // a bot was running: it logs in again when the countdown ends (GameController.startBot)
        }
        GameScreen.pauseFlag = false;
        World.clear();
        if (GameScreen.scoreboard != null) {
            GameScreen.scoreboard.show();
        }
        GameScreen.showMessage(StringTable.errorText);
    }

    /** The running bot state reads the hit replies itself (BotController.handleMessage). */
    private static void handToBot(Packet packet, byte[] payload) {
        BotController state = AutoPlayer.currentState;
        if (state != null && (packet.type == 60 || packet.type == 61)) {
            state.setMode(packet.type);
            state.setInput(payload);
            state.handleMessage();
        }
    }

    // ---- records of the table

    /** C: name, gender, level, head, body, leg, hat. */
    private static int[] readLook(DataInputStream in, Player player) throws IOException {
        player.name = in.readUTF();
        int gender = in.readByte();
        player.level = in.readShort();
        return new int[] {gender, in.readShort(), in.readShort(), in.readShort(), in.readShort()};
    }

    /** P: id, C, x, y, hp, maxHp. */
    private static Player readPlayer(DataInputStream in) throws IOException {
        Player player = new Player();
        player.id = player.playerId = in.readInt();
        readLook(in, player);
        player.setPosition(in.readShort(), in.readShort());
        setHealth(player, in.readInt(), in.readInt());
        return player;
    }

    private static void setHealth(Player player, int hp, int maxHp) {
        player.hp = player.health = hp;
        player.maxHp = player.maxHealth = maxHp;
    }

    /** M: index, type, x, y, hp, maxHp. */
    private static Action readMonster(DataInputStream in) throws IOException {
        Action monster = new Action();
        monster.code = monster.slot = in.readByte();
        monster.kindId = monster.itemCode = in.readShort();
        monster.targetX = monster.screenX = in.readShort();
        monster.targetY = monster.screenY = in.readShort();
        monster.health = in.readInt();
        monster.maxHealth = in.readInt();
        monster.count = 1;
        monster.state = 2;
        monster.priority = monster.kindId == 0 ? 3 : 0; // type 0, the timed task's quarry, is ranked 3 (the rank flags 8 take)
        return monster;
    }

    /** G: item on the map id, template, x, y. */
    private static Motion readGroundItem(DataInputStream in) throws IOException {
        short id = in.readShort();
        short template = in.readShort();
        return new Motion(id, template, in.readShort(), in.readShort());
    }

    /** B: bag index, template, quantity. */
    private static Job readBagItem(DataInputStream in) throws IOException {
        Job item = new Job();
        item.progress = item.slot = item.itemId = in.readByte();
        item.template = TemplateRegistry.find(in.readShort());
        item.ownerId = item.quantity = item.amount = in.readInt();
        return item;
    }

    // ---- messages

    /** -23: the item templates (id, type, icon, name). */
    private static void readTemplates(DataInputStream in) throws IOException {
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            short id = in.readShort();
            byte type = in.readByte();
            in.readShort();
            String name = in.readUTF();
            Template template = new Template(id, type, type, name, name, (byte) 0, (short) 0, (short) 0, type == 16 || type == 17 || type == 7);
            TemplateRegistry.register(template);
        }
    }

    /** -24: logged in; the characters of the account go to the slot screen (none: character creation). */
    private static void readCharacters(DataInputStream in) throws IOException {
        NetworkClient.getInstance().loggedIn = true;
        // the server took the log-in in the mode it sent (sendLoginDetails' last byte): that profile is enabled
        // (the gate of ServerActions.sendAction, 14)
        Config.currentProfile = GameMidlet.variant;
        Config.enabledProfiles.removeAllElements();
        Config.enabledProfiles.addElement(new Integer(GameMidlet.variant));
        GameScreen.pauseFlag = false;
        GameScreen.clearPanels();
        int count = in.readByte();
        SlotSelectScreen slots = SlotSelectScreen.getInstance();
        slots.slotNames = new String[3];
        slots.slotCounts = new int[3];
        slots.slotTypes = new byte[3];
        slots.slotDescriptions = new String[] {"", "", ""};
        slots.spriteIndexA = new int[3];
        slots.spriteIndexB = new int[3];
        slots.spriteIndexC = new int[3];
        slots.spriteIndexD = new int[3];
        for (int i = 0; i < count; i++) {
            Player look = new Player();
            int[] parts = readLook(in, look);
            if (i < 3) {
                slots.slotNames[i] = look.name;
                slots.slotCounts[i] = look.level;
                slots.slotTypes[i] = (byte) parts[0];
                slots.spriteIndexA[i] = spriteBank(parts[1]);
                slots.spriteIndexB[i] = spriteBank(parts[2]);
                slots.spriteIndexC[i] = spriteBank(parts[3]);
                slots.spriteIndexD[i] = spriteBank(parts[4] < 0 ? parts[1] : parts[4]);
            }
        }
        slots.selectedSlot = 0;
        slots.show();
    }

    /**
     * The sprite bank of a sprite id in World.banks. The server sends no sprite tables here, so the bank
     * is a blank placeholder whose parts all name the sprite itself (its image is asked of the server).
     */
    private static int spriteBank(int sprite) {
        if (sprite < 0) {
            sprite = 0;
        }
        if (sprite >= World.banks.length) {
            SlotBank[] grown = new SlotBank[sprite + 1];
            System.arraycopy(World.banks, 0, grown, 0, World.banks.length);
            World.banks = grown;
        }
        if (World.banks[sprite] == null) {
            SlotBank bank = new SlotBank(0);
            for (int i = 0; i < bank.slots.length; i++) {
                bank.slots[i] = new Slot();
                bank.slots[i].tile = bank.slots[i].image = bank.slots[i].tileIndex = sprite;
            }
            World.banks[sprite] = bank;
        }
        return sprite;
    }

    /** -21: the chosen character enters the game: its look, figures, bag and skills. */
    private static void readSelf(DataInputStream in) throws IOException {
        Player self = Player.getLocalPlayer();
        self.id = self.playerId = in.readInt();
        readLook(in, self);
        self.exp = in.readInt();
        self.experience = self.levelExp = self.exp;
        setHealth(self, in.readInt(), in.readInt());
        self.mp = self.mana = in.readInt();
        self.maxMp = self.maxMana = in.readInt();
        self.gold = in.readInt();
        readBag(in, self);
        int skills = in.readByte();
        self.skills.removeAllElements();
        for (int i = 0; i < skills; i++) {
            Skill skill = new Skill();
            skill.id = in.readShort();
            in.readShort(); // mp cost and damage: the server's own
            in.readShort();
            skill.height = in.readShort(); // the bot's reach on x (BotController: rangeX = height)
            skill.width = in.readShort(); // and on y (rangeY = width)
            // no skill tables come, so each is a plain attack (kind 0) whose code is its id, kept in
            // World.skillSlots by that code as the bot states look it up
            skill.levelData = new LevelData();
            skill.levelData.code = skill.id;
            if (skill.id >= World.skillSlots.length) {
                Skill[] grown = new Skill[skill.id + 1];
                System.arraycopy(World.skillSlots, 0, grown, 0, World.skillSlots.length);
                World.skillSlots = grown;
            }
            World.skillSlots[skill.id] = skill;
            self.skills.addElement(skill);
        }
        self.skill = skills > 0 ? (Skill) self.skills.elementAt(0) : null;
        GameScreen.pauseFlag = false;
        GameScreen.clearPanels();
    }

    /** The places of a bag (the stand-in's bag holds 20): the bot counts the free ones (AutoPlayer.freeSlots). */
    private static final int BAG_PLACES = 20;

    /** 11 (and the bag of -21): the whole bag (jobs holds the worn equipment, PacketHandler 0). */
    private static void readBag(DataInputStream in, Player player) throws IOException {
        int count = in.readByte();
        Job[] bag = new Job[Math.max(count, BAG_PLACES)];
        int last = -1;
        Job[] read = new Job[count];
        for (int i = 0; i < count; i++) {
            read[i] = readBagItem(in);
            last = Math.max(last, read[i].slot);
        }
        if (last >= bag.length) {
            bag = new Job[last + 1];
        }
        for (int i = 0; i < count; i++) {
            bag[read[i].slot] = read[i];
        }
        player.bag = player.items = player.slots = player.inventory = player.units = bag;
    }

    /** 12: the local player's figures. */
    private static void readStats(DataInputStream in) throws IOException {
        Player self = Player.getLocalPlayer();
        setHealth(self, in.readInt(), in.readInt());
        self.mp = self.mana = in.readInt();
        self.maxMp = self.maxMana = in.readInt();
        self.level = in.readShort();
        self.exp = in.readInt();
        self.experience = self.levelExp = self.exp;
        self.gold = in.readInt();
        Waiter.statsTime = System.currentTimeMillis();
    }

    /** 2: a map (or zone) is entered: the map is built anew from the message and shown. */
    private static void readMap(DataInputStream in) throws IOException {
        World.clear();
        GameScreen.npcs.removeAllElements();
        int map = in.readShort();
        int zone = in.readByte();
        int background = in.readByte();
        World.viewWidth = in.readShort();
        World.viewHeight = in.readShort();
        Config.setMap(map, zone);
        Player self = Player.getLocalPlayer();
        self.setPosition(in.readShort(), in.readShort());
        self.moving = false;
        int npcs = in.readByte();
        for (int i = 0; i < npcs; i++) {
            int id = in.readByte();
            int template = in.readShort();
            int x = in.readShort();
            int y = in.readShort();
            String name = in.readUTF();
            MapObject npc = new MapObject(id, template, x, y, spriteInfo(template, name));
            npc.id = id;
            npc.name = name;
            npc.setPosition(x, y);
            World.mapObjects.addElement(npc);
            World.catalogs.addElement(npc);
            GameScreen.npcs.addElement(new Npc(id, template, template, x, y));
        }
        if (World.findPlayer(25) != null && !Config.isValidCode(map)) {
            Config.validCodes.addElement(new Integer(map)); // the Clerk (25) gives the timed task here (ItemRefillState)
        }
        int monsters = in.readByte();
        for (int i = 0; i < monsters; i++) {
            addMonster(readMonster(in));
        }
        int items = in.readByte();
        for (int i = 0; i < items; i++) {
            World.motions.addElement(readGroundItem(in));
        }
        int players = in.readByte();
        for (int i = 0; i < players; i++) {
            addPlayer(readPlayer(in));
        }
        World.exits = new int[in.readByte()][];
        for (int i = 0; i < World.exits.length; i++) {
            World.exits[i] = new int[] {in.readShort(), in.readShort(), in.readShort()};
        }
        GameScreen.pauseFlag = false;
        GameScreen.clearPanels();
        if (background >= 0 && background < Palette.LEVELS) {
            GameScreen.loadLevel(background);
        }
        World.getInstance().refreshView();
        World.getInstance().show();
    }

    /**
     * The sprite info of an NPC template in MapObject.spriteTable. Without sprite tables from the server it
     * is a placeholder named as the server names the NPC.
     */
    private static int spriteInfo(int template, String name) {
        if (template < 0) {
            template = 0;
        }
        if (MapObject.spriteTable == null || template >= MapObject.spriteTable.length) {
            SpriteInfo[] grown = new SpriteInfo[template + 1];
            if (MapObject.spriteTable != null) {
                System.arraycopy(MapObject.spriteTable, 0, grown, 0, MapObject.spriteTable.length);
            }
            MapObject.spriteTable = grown;
        }
        if (MapObject.spriteTable[template] == null) {
            SpriteInfo info = new SpriteInfo();
            info.label = name;
            info.kind = template;
            MapObject.spriteTable[template] = info;
        }
        return template;
    }

    private static void addPlayer(Player player) {
        if (player.id == Player.getLocalPlayer().id) {
            return;
        }
        removePlayer(player.id);
        World.players.addElement(player);
        MapOwner.refreshOwners(); // a party member on the map is the member's player
    }

    private static void removePlayer(int id) {
        Player player = World.findPlayer(id);
        if (player != null) {
            World.players.removeElement(player);
        }
        MapOwner.unlinkOwner(id);
    }

    private static void addMonster(Action monster) {
        removeMonster(monster.code);
        World.entities.addElement(monster);
        addHuntPreset(monster.itemCode);
    }

    /** A hunt preset of the bot menu (106 -> 108: hunt this kind) for each kind of monster met. */
    private static void addHuntPreset(int kind) {
        SyncVector presets = GameMenuController.entryList;
        for (int i = 0; i < presets.size(); i++) {
            if (((LevelData2) presets.elementAt(i)).width == kind) {
                return;
            }
        }
        LevelData2 preset = new LevelData2();
        preset.label = String.valueOf(kind);
        preset.width = (short) kind;
        presets.addElement(preset);
    }

    private static Action findMonster(int index) {
        for (int i = 0; i < World.entities.size(); i++) {
            Action monster = (Action) World.entities.elementAt(i);
            if (monster.code == index) {
                return monster;
            }
        }
        return null;
    }

    private static void removeMonster(int index) {
        Action monster = findMonster(index);
        if (monster != null) {
            monster.state = 0; // dead: a bot state holding it as its target lets it go
            World.entities.removeElement(monster);
        }
    }

    /** 1: a player moved (the local player's own echo is skipped). */
    private static void readMove(DataInputStream in) throws IOException {
        int id = in.readInt();
        int x = in.readShort();
        int y = in.readShort();
        if (id == Player.getLocalPlayer().id) {
            return;
        }
        Player player = World.findPlayer(id);
        if (player != null) {
            player.setPosition(x, y);
        }
    }

    /** 60 / 61: hits on monsters / players, with what each has left. */
    private static void readHits(byte type, DataInputStream in) throws IOException {
        in.readInt();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            if (type == 60) {
                Action monster = findMonster(in.readByte());
                in.readInt();
                int left = in.readInt();
                if (monster != null) {
                    monster.health = left;
                }
            } else {
                int id = in.readInt();
                in.readInt();
                int left = in.readInt();
                Player player = id == Player.getLocalPlayer().id ? Player.getLocalPlayer() : World.findPlayer(id);
                if (player != null) {
                    setHealth(player, left, player.maxHp);
                }
                if (player == Player.getLocalPlayer() && left <= 0) {
                    World.getInstance().showDeath();
                }
            }
        }
    }

    /** 64: a monster hits a player; the local player at 0 HP is dead until it asks to respawn (-9). */
    private static void readMonsterHit(DataInputStream in) throws IOException {
        in.readByte();
        int id = in.readInt();
        in.readInt();
        int left = in.readInt();
        Player self = Player.getLocalPlayer();
        Player player = id == self.id ? self : World.findPlayer(id);
        if (player != null) {
            setHealth(player, left, player.maxHp);
        }
        if (player == self && left <= 0) {
            World.getInstance().showDeath();
        }
    }

    /** 36: the zones of the map and the players in each (World.routeNodes, as the bot's zone change reads it). */
    private static void readZones(DataInputStream in) throws IOException {
        in.readShort();
        int[] zones = new int[in.readByte()];
        for (int i = 0; i < zones.length; i++) {
            zones[i] = in.readByte();
        }
        World.getInstance().routeNodes = zones;
        World.zonesArrived();
    }

    /** 43: a player asks to trade: yes asks back (43 with the asker's id), which opens the trade. */
    private static void readTradeAsked(DataInputStream in) throws IOException {
        int id = in.readInt();
        GameScreen.dialog.clearState();
        GameScreen.showMenu(in.readUTF(), new MenuItem(StringTable.yesLabel, World.getInstance(), World.TRADE_ACCEPT, Integer.valueOf(id)),
                new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
    }

    /** 44: the trade opened (1: the bag's offer rows), was cancelled (0) or done (2); once it ends its rows close. */
    private static void readTradeState(DataInputStream in) throws IOException {
        int state = in.readByte();
        in.readInt();
        in.readUTF();
        GameScreen screen = GameScreen.getInstance();
        World.running = World.rallyActive = state == 1; // the trade open, as the trade tasks (WaitState, WorldRallyTask) read it
        World.state().readyStage = 0;
        if (state == 1) {
            GameScreen.tradeOpened = true;
            screen.tradeState = screen.remoteTradeState = 0;
            World.getInstance().showTrade();
        } else {
            GameScreen.tradeOpened = false;
            screen.tradeState = 0;
            if (GameScreen.messageQueue.active && ((MenuItem) GameScreen.messageQueue.items.lastElement()).actionId == World.TRADE_CONFIRM) {
                GameScreen.messageQueue.active = false; // the trade's rows (World.showTrade) close with it
            }
        }
    }

    /**
     * 48: a server dialog (0 message, 1 yes/no, 2 one field, 3 two fields) whose buttons fire the given events of
     * GameScreen.onAction with the payload each event reads; the SMS (8883) and link (8881) events open their prompts.
     */
    private static void readDialog(DataInputStream in) throws IOException {
        int kind = in.readByte();
        int first = in.readInt();
        int second = in.readInt();
        int value = in.readInt();
        String text = in.readUTF();
        GameScreen screen = GameScreen.instance;
        GameScreen.dialog.clearState(); // no countdown left from a loading message closes this dialog
        MenuItem ok = new MenuItem(StringTable.okLabel, screen, first, dialogPayload(first, value, text));
        if (first == 8883) {
            screen.showConfirm(StringTable.okLabel, StringTable.cancelLabel, (short) value, String.valueOf(value), text);
        } else if (first == 8881) {
            screen.showDialogText(StringTable.okLabel, StringTable.cancelLabel, text, text);
        } else if (kind == 1) {
            GameScreen.showMenu(text, ok, new MenuItem(StringTable.cancelLabel, screen, second, dialogPayload(second, value, text)));
        } else if (kind == 2) {
            GameScreen.inputForm.show(text, ok, 0);
        } else if (kind == 3) {
            GameScreen.dashboard.show(text, new MenuItem(StringTable.cancelLabel, screen, 8882, null), ok, 0, 0);
        } else {
            GameScreen.showPopup(text, ok);
        }
    }

    /** The payload an event of GameScreen.onAction reads, made of the dialog's number. */
    private static Object dialogPayload(int event, int value, String text) {
        switch (event) {
            case 88818:
            case 88819:
            case 888181:
                return Short.valueOf((short) value);
            case 8889:
            case 88835:
            case 888391:
                return String.valueOf(value);
            case 88812:
            case 88840:
            case 88841:
                return World.findPlayer(value);
            case 88813:
            case 88814:
                return Player.getLocalPlayer().inventory;
            default:
                return Integer.valueOf(value);
        }
    }

    /** 49: the character's quest: its map and NPC, its stage (the play screen's phase) and the step of its task. */
    private static void readQuest(DataInputStream in) throws IOException {
        World.questMap = in.readShort();
        World.questNpc = in.readByte();
        in.readShort();
        in.readShort();
        World world = World.getInstance();
        world.setPhase(in.readByte());
        world.theme = new Quest();
        world.theme.step = in.readByte();
        world.theme.steps = new int[in.readByte()];
        in.readUTF();
    }

    /** The exp table after the data tables of -25: exp needed in each level (GameScreen.expTable). */
    private static void readExpTable(DataInputStream in) throws IOException {
        long[] table = new long[in.readByte()];
        for (int i = 0; i < table.length; i++) {
            table[i] = in.readLong();
        }
        GameScreen.expTable = World.levelTimes = table;
    }

    /**
     * -14: an item left the ground (picked up by pickerId, -1 = nobody): it moves off (Motion.direction 2), and a
     * bot waiting for its pick-up's answer (BotController.collectItems) goes on without asking again.
     */
    private static void readPickUp(DataInputStream in) throws IOException {
        in.readInt();
        int id = in.readShort();
        for (int i = World.motions.size() - 1; i >= 0; i--) {
            Motion item = (Motion) World.motions.elementAt(i);
            if (item.templateId == id) {
                item.direction = 2;
                World.motions.removeElementAt(i);
            }
        }
        WaitLock.wakeAttack();
    }

    private static void readPrivateChat(DataInputStream in) throws IOException {
        String from = in.readUTF();
        String text = in.readUTF();
        OptionsMenu2.getInstance().addTabEntry(from, from, text);
        MessagePopup.enqueue(from + ": " + text);
        // the command bot answers a status request and runs the commands its party leader sends
        AutoPlayer.replyStatus(from, text);
        AutoPlayer.handleRemoteCommand(from, text);
    }

    /** 25: the party, the leader first (n = 0: no party), as the MapOwner entries the party code reads. */
    private static void readParty(DataInputStream in) throws IOException {
        World.partyMembers.removeAllElements();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            byte gender = in.readByte();
            World.partyMembers.addElement(new MapOwner(id, gender, in.readUTF(), false));
        }
    }

    /** A chat line into the tab of its channel (0 map, 4 party). */
    private static void addChat(int channel, String from, String text) {
        SyncVector tabs = OptionsMenu2.getInstance().tabs;
        for (int i = 0; i < tabs.size(); i++) {
            Contact tab = (Contact) tabs.elementAt(i);
            if (tab.state == channel) {
                tab.addLabeled(from, text);
            }
        }
    }

    /** 47: an NPC's menu: its lines as a list; choosing one answers with 29 (GameScreen 88817). */
    private static void readNpcMenu(DataInputStream in) throws IOException {
        int npcId = in.readByte();
        int count = in.readByte();
        for (int i = 0; i < World.mapObjects.size(); i++) {
            Player npc = (Player) World.mapObjects.elementAt(i);
            if (npc.id == npcId) {
                Player.getInstance().target = npc;
            }
        }
        SyncVector lines = new SyncVector();
        for (int i = 0; i < count; i++) {
            lines.addElement(new MenuItem(in.readUTF(), GameScreen.instance, 88817, null));
        }
        GameScreen.messageQueue.setItems(lines);
    }

    /** 125: an image or data the client asked for (0 sprite image, 1..4 map images, data and effects). */
    private static void readImage(DataInputStream in) throws IOException {
        int kind = in.readByte();
        int id = in.readInt();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        if (kind == 0) {
            Draw.putTile(id, data);
        } else {
            RawPayload payload = (RawPayload) Draw.pendingImages.get(String.valueOf(id));
            if (payload == null) {
                payload = new RawPayload();
                Draw.pendingImages.put(String.valueOf(id), payload);
            }
            payload.data = data;
        }
    }
}
