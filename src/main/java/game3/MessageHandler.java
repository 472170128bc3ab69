package game3;

import java.io.DataInputStream;

/**
 * The incoming dispatcher: reads each server message (command ids and layouts as the stand-in server's table
 * gives them) and fills the client's state: account and characters, the map and who is on it, fights, items, chat.
 */
public final class MessageHandler {
    static {
        new ObjectList();
    }

    /** The connection stayed in its opening state too long. */
    public final void onTimeout() {
        onDisconnected();
    }

    /** The connection is gone: the bot stops and the player is told. */
    public final void onDisconnected() {
        BotController.instance.stop();
        GameScreen.showWarning(StringConstants.deniedNotice);
    }

    public final void onMessage(PacketStream msg) {
        try {
            DataInputStream in = msg.getInput();
            switch (msg.type) {
                case -26: { // a server text: a box, the map's banner while a bot task runs (as the NPC's answer, 29)
                    String text = in.readUTF();
                    if (BotController.currentController == null) {
                        GameScreen.showWarning(text);
                    } else {
                        // its plain line: the tick icon's image (a hidden name) is not there, and drawing it stops
                        // the frame, the open menu with it
                        Banner.show(text, null, 5000);
                    }
                    return;
                }
                case -25: {
                    DataLoader.load(msg);
                    Game.expTable = new long[in.readByte()]; // then the exp needed in each level for the next
                    for (int i = 0; i < Game.expTable.length; i++) {
                        Game.expTable[i] = in.readLong();
                    }
                    return;
                }
                case -23:
                    readTemplates(in);
                    return;
                case -24:
                    readCharacters(in);
                    return;
                case -21:
                    readSelf(in);
                    return;
                case -30:
                    GameScreen.packetHandler.handlePacket(msg);
                    return;
                case 2:
                    readMap(in);
                    return;
                case 1: {
                    int id = in.readInt();
                    short x = in.readShort();
                    short y = in.readShort();
                    Actor a = Game.findActor(id);
                    if (a != null && id != Actor.getLocal().id) {
                        a.setPosition(x, y);
                    }
                    return;
                }
                case 3: {
                    Actor a = readPlayer(in);
                    Actor old = Game.findActor(a.id);
                    if (old != null) {
                        Game.players.removeElement(old);
                    }
                    Game.players.addElement(a);
                    Npc.refreshOwners(); // a party member who comes into the map
                    return;
                }
                case 25: // the party, its leader first (none: n = 0)
                    Game.partyMembers.removeAllElements();
                    for (int n = in.readByte(); n > 0; n--) {
                        Game.partyMembers.addElement(new Npc(in.readInt(), in.readByte(), in.readUTF(), true));
                    }
                    return;
                case 5: {
                    Actor a = Game.findActor(in.readInt());
                    if (a != null) {
                        Game.players.removeElement(a);
                        Npc.clearOwner(a.id);
                    }
                    return;
                }
                case 60:
                    readMonsterHits(in);
                    return;
                case 61:
                    readPlayerHits(in);
                    return;
                case 62: {
                    GameObject o = Game.findObject(in.readByte());
                    if (o != null) {
                        Game.objects.removeElement(o);
                        AbstractBot.dequeueMonster(o);
                        if (Actor.getLocal().targetObject == o) {
                            Actor.getLocal().targetObject = null;
                        }
                    }
                    return;
                }
                case 63: {
                    GameObject o = readMonster(in);
                    GameObject old = Game.findObject(o.slot);
                    if (old != null) {
                        Game.objects.removeElement(old);
                    }
                    Game.objects.addElement(o);
                    return;
                }
                case -14: {
                    in.readInt();
                    short itemMapId = in.readShort();
                    for (int i = Game.items.size() - 1; i >= 0; i--) {
                        ItemSlot s = (ItemSlot) Game.items.elementAt(i);
                        if (s.itemId == itemMapId) {
                            Game.items.removeElementAt(i);
                        }
                    }
                    ThreadGate.wakeInterrupt();
                    return;
                }
                case -13:
                    Game.items.addElement(readGround(in));
                    return;
                case 11:
                    readBag(in, Actor.getLocal());
                    ThreadGate.wakeSleepers();
                    return;
                case 64: // a monster hits a player: byte mobIndex, int targetId, int damage, int hpLeft
                    in.readByte();
                    readPlayerHit(in);
                    return;
                case 36: { // zones of the map: short mapId, byte n, n x byte playersInZone
                    in.readShort();
                    int[] zones = new int[in.readByte()];
                    for (int i = 0; i < zones.length; i++) {
                        zones[i] = in.readByte();
                    }
                    Game.zoneCount = zones.length;
                    Game.getInstance().levelIds = zones;
                    Game.zonesArrived();
                    return;
                }
                case 49: { // the quest: short mapId, byte npcId, short item, short count, byte stage, byte step, byte nSteps
                    GameState2.tutorialMap = (byte) in.readShort(); // where TutorialController (1111) takes it
                    GameState2.tutorialNpc = in.readByte();
                    in.readShort();
                    in.readShort();
                    Actor me = Actor.getLocal();
                    me.stage = me.slot = in.readByte(); // 1111 reads the stage as stage, ActionPlanner (1112) as slot
                    int step = me.action = in.readByte(); // and the step as quest.step, 1112's stages 9-16 as action
                    me.quest = step < 0 ? null : new Actor.Quest(); // -1: no task taken
                    if (me.quest != null) {
                        me.quest.step = step;
                        me.quest.steps = new int[in.readByte()];
                    }
                    return;
                }
                case 43: // a trade asked: int fromId, UTF fromName; yes asks back (which opens it)
                    Game.askTrade(in.readInt(), in.readUTF());
                    return;
                case 44: // trade state: byte state (1 open, 0 cancelled, 2 done), int partnerId, UTF partnerName
                    Game.tradeState(in.readByte(), in.readInt(), in.readUTF());
                    return;
                case 45: { // the partner's offer: int gold, byte n, n x B
                    Actor partner = new Actor();
                    partner.gold = in.readInt();
                    readBag(in, partner);
                    Game.partnerOffer = partner;
                    Game.getInstance().offerState = 1;
                    GameState2.getSession().responseState = 1; // what SyncScreen waits for before its confirm
                    return;
                }
                case 46: // the partner confirmed
                    in.readInt();
                    Game.getInstance().confirmState = 2;
                    return;
                case 48: // a server dialog: byte kind, int id1, int id2, int value, UTF text
                    Game.serverDialog(in.readByte(), in.readInt(), in.readInt(), in.readInt(), in.readUTF());
                    return;
                case 12: {
                    Actor me = Actor.getLocal();
                    me.hp = in.readInt();
                    me.maxHp = in.readInt();
                    me.mp = in.readInt();
                    me.maxMp = in.readInt();
                    me.level = in.readShort();
                    me.expCurrent = in.readInt();
                    me.gold = me.money = me.coins = in.readInt();
                    if (me.hp <= 0) {
                        Game.askRespawn();
                    }
                    return;
                }
                case 92: {
                    in.readInt();
                    String from = in.readUTF();
                    addChat(from, in.readUTF());
                    return;
                }
                case -22:
                case -20: {
                    String from = in.readUTF();
                    addChat(from, in.readUTF());
                    return;
                }
                case 47:
                    readNpcMenu(in);
                    ThreadGate.releaseWait();
                    return;
                case 29: { // the NPC's answer: a box to the user's own talk, the map's banner while a bot task runs (a box takes the keys)
                    in.readByte();
                    in.readByte();
                    String text = in.readUTF();
                    if (BotController.currentController == null) {
                        GameScreen.showDialogMessage(text);
                    } else {
                        Banner.show(text, null, 5000);
                    }
                    ThreadGate.releaseWait();
                    return;
                }
                case 125:
                    readBlob(in);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // T: short templateId, byte type, short iconId, UTF name. type 16/17 hp/mp potions, 2..6 equipment slot, 7 other
    private static void readTemplates(DataInputStream in) throws java.io.IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            byte type = in.readByte();
            short icon = in.readShort();
            String name = in.readUTF();
            boolean potion = type == 16 || type == 17;
            byte category = (byte) (potion ? type : type >= 2 && type <= 6 ? type - 2 : 30);
            ItemDef def = new ItemDef(id, category, (byte) 0, name, name, (byte) 0, (short) 0, icon, potion);
            ItemRegistry.register(def);
        }
    }

    // C: UTF name, byte gender, short level, short head, short body, short leg, short hat
    private static void readCharacters(DataInputStream in) throws java.io.IOException {
        PlayerSelectScreen s = PlayerSelectScreen.getInstance();
        s.playerNames = new String[3];
        s.descriptions = new String[3];
        s.skinIndices = new byte[3];
        s.levels = new int[3];
        s.hatIndices = new int[3];
        s.torsoIndices = new int[3];
        s.legIndices = new int[3];
        s.shoeIndices = new int[3];
        s.allEmpty = true;
        s.selectedIndex = 0;
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            s.playerNames[i] = in.readUTF();
            s.skinIndices[i] = in.readByte();
            s.levels[i] = in.readShort();
            s.shoeIndices[i] = Game.gridIndex(in.readShort());
            s.torsoIndices[i] = Game.gridIndex(in.readShort());
            s.legIndices[i] = Game.gridIndex(in.readShort());
            s.hatIndices[i] = Game.gridIndex(in.readShort());
            s.descriptions[i] = "";
        }
        GameScreen.clearDialogs();
        s.show();
    }

    // int id, C, int exp, int hp, int maxHp, int mp, int maxMp, int gold, bag, skills
    private static void readSelf(DataInputStream in) throws java.io.IOException {
        Actor me = new Actor();
        me.id = me.actorId = me.playerId = in.readInt();
        readLook(in, me);
        me.expCurrent = in.readInt();
        me.hp = in.readInt();
        me.maxHp = in.readInt();
        me.mp = in.readInt();
        me.maxMp = in.readInt();
        me.gold = me.money = me.coins = in.readInt();
        me.energy = me.mp;
        readBag(in, me);
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            Tower skill = new Tower();
            skill.typeId = in.readShort();
            skill.template = new LevelData();
            skill.template.index = skill.typeId;
            skill.minLevel = in.readShort();
            in.readShort(); // damage: the server's own
            skill.baseRange = in.readShort(); // the bot's reach on x (AbstractBot: rangeX = baseRange)
            skill.baseDamage = in.readShort(); // and on y (rangeY = baseDamage)
            me.skills.addElement(skill);
            if (skill.typeId >= Game.skillDefs.length) { // the skill table the attacks look their skill up in
                SkillDef[] grown = new SkillDef[skill.typeId + 1];
                System.arraycopy(Game.skillDefs, 0, grown, 0, Game.skillDefs.length);
                Game.skillDefs = grown;
            }
            if (Game.skillDefs[skill.typeId] == null) {
                Game.skillDefs[skill.typeId] = new SkillDef();
                Game.skillDefs[skill.typeId].id = skill.typeId;
            }
        }
        if (me.skills.size() > 0) {
            me.equippedSkill = (Tower) me.skills.firstElement();
        }
        Actor.setLocal(me);
        GameScreen.startRequested = false;
    }

    private static void readLook(DataInputStream in, Actor a) throws java.io.IOException {
        a.name = in.readUTF();
        a.gender = in.readByte();
        a.level = in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
    }

    // B: byte bagIndex, short templateId, int quantity
    private static void readBag(DataInputStream in, Actor a) throws java.io.IOException {
        GameItem[] bag = a.items;
        for (int i = 0; i < bag.length; i++) {
            bag[i] = null;
        }
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int index = in.readByte();
            short template = in.readShort();
            int quantity = in.readInt();
            GameItem item = new GameItem();
            item.value = index;
            item.info = ItemRegistry.lookup(template);
            item.quantity = quantity;
            if (index >= 0 && index < bag.length) {
                bag[index] = item;
            }
        }
    }

    // short mapId, byte zone, byte background, short width, short height, short myX, short myY, N.., M.., G.., P.., E..
    private static void readMap(DataInputStream in) throws java.io.IOException {
        short map = in.readShort();
        byte zone = in.readByte();
        byte background = in.readByte();
        Settings.mapWidth = in.readShort();
        Settings.mapHeight = in.readShort();
        Actor me = Actor.getLocal();
        short x = in.readShort();
        short y = in.readShort();
        Game.clearLevel();
        Game.units.removeAllElements();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            byte npcId = in.readByte();
            short template = in.readShort();
            short nx = in.readShort();
            short ny = in.readShort();
            Actor npc = new Actor(npcId, in.readUTF(), nx, ny);
            npc.type = template;
            npc.owner.objectId = npcId;
            Game.actors.addElement(npc);
            UnitType type = Unit.typeOf(npcId, npc.name);
            type.serverId = template; // what 40 asks an NPC's menu by
            Game.units.addElement(new Unit(type, nx, ny));
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            Game.objects.addElement(readMonster(in));
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            Game.items.addElement(readGround(in));
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            Game.players.addElement(readPlayer(in));
        }
        Settings.exits.removeAllElements();
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            Settings.exits.addElement(new int[] {in.readShort(), in.readShort(), in.readShort()});
        }
        me.setPosition(x, y);
        me.clearPath(); // a walk to the last map's exit ends with that map: here it would walk on out by the same spot
        Settings.enterMap(map, zone);
        Npc.refreshOwners();
        GameScreen.loadLevelLayout(background);
        GameScreen.clearDialogs();
        Game.getInstance().show();
    }

    // M: byte index, short typeId, short x, short y, int hp, int maxHp; type 0 is the timed task's quarry: priority 3
    private static GameObject readMonster(DataInputStream in) throws java.io.IOException {
        byte index = in.readByte();
        short type = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        int hp = in.readInt();
        int maxHp = in.readInt();
        return new GameObject(index, false, false, false, false, true, type, hp, maxHp, index, type, x, y,
                (byte) (hp > 0 ? 2 : 0), (byte) (type == 0 ? 3 : 0), false, false);
    }

    // G: short itemMapId, short templateId, short x, short y
    private static ItemSlot readGround(DataInputStream in) throws java.io.IOException {
        short id = in.readShort();
        short template = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        return new ItemSlot(id, template, x, y);
    }

    // P: int id, C, short x, short y, int hp, int maxHp
    private static Actor readPlayer(DataInputStream in) throws java.io.IOException {
        Actor a = new Actor();
        a.id = a.actorId = a.playerId = in.readInt();
        readLook(in, a);
        a.setPosition(in.readShort(), in.readShort());
        a.hp = in.readInt();
        a.maxHp = in.readInt();
        return a;
    }

    // int attackerId, byte n, n x (byte mobIndex, int damage, int hpLeft)
    private static void readMonsterHits(DataInputStream in) throws java.io.IOException {
        in.readInt();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            GameObject o = Game.findObject(in.readByte());
            in.readInt();
            int hp = in.readInt();
            if (o != null) {
                o.hp = hp;
                Game.damageEffects.addElement(new DamageEffect(o.cellX, o.cellY));
            }
        }
    }

    // int attackerId, byte n, n x (int targetId, int damage, int hpLeft)
    private static void readPlayerHits(DataInputStream in) throws java.io.IOException {
        in.readInt();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            readPlayerHit(in);
        }
    }

    // int targetId, int damage, int hpLeft
    private static void readPlayerHit(DataInputStream in) throws java.io.IOException {
        int id = in.readInt();
        in.readInt();
        int hp = in.readInt();
        Actor a = id == Actor.getLocal().id ? Actor.getLocal() : Game.findActor(id);
        if (a != null) {
            a.hp = hp;
            Game.damageEffects.addElement(new DamageEffect(a.posX, a.posY, a));
        }
        if (hp <= 0) {
            Settings.clearTarget(id); // a dead player is no one to hit on (the tasks pick a living one)
        }
    }

    // byte npcId, byte n, n x UTF line: the lines become the NPC's menu and are shown
    private static void readNpcMenu(DataInputStream in) throws java.io.IOException {
        int npcId = in.readByte();
        int n = in.readByte();
        UnitType type = Unit.typeOf(npcId, Unit.types[npcId & 255] == null ? "" : Unit.types[npcId & 255].name);
        type.names = new String[n][];
        ObjectList entries = new ObjectList();
        for (int i = 0; i < n; i++) {
            String line = in.readUTF();
            type.names[i] = new String[] {line};
            entries.addElement(new UiElement(line, GameScreen.gameInstance, 88817, null));
        }
        GameScreen.scrollMenu.setItems(entries);
        Actor npc = Game.findActor(npcId);
        if (npc != null) {
            Actor.getLocal().target = npc; // the menu's answer (88817) names it; the map drops it when the menu closes
        }
    }

    // byte kind, int id, int len, bytes
    private static void readBlob(DataInputStream in) throws java.io.IOException {
        byte kind = in.readByte();
        int id = in.readInt();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        switch (kind) {
            case 0:
                SpriteCache.cacheData(id, data);
                break;
            case 1:
                ImageCache.storeImage((short) id, data);
                break;
            case 2: {
                RawData raw = new RawData();
                raw.data = data;
                ImageCache.thumbnails.put(String.valueOf(id), raw);
                break;
            }
            case 3:
                AnimationEffect.storeAnimationData((short) id, data);
                break;
            case 4:
                AnimationEffect.storePageImage((short) id, data);
                break;
            default:
                break;
        }
    }

    private static void addChat(String from, String text) {
        Game.messages.addElement(from + ": " + text);
        if (Game.messages.size() > 20) {
            Game.messages.removeElementAt(0);
        }
    }
}
