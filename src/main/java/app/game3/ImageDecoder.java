package app.game3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// The incoming side: every frame the reader gets from the server comes here and fills the client's state
// (command ids and layouts as the stand-in server's table lists them).
public final class ImageDecoder {
    // Words the server forbids in chat (WordFilter).
    public static Vector blockedWords = new Vector();

    // Bag places of the local player.
    public static final int BAG_SIZE = 20;

    public static ImageDecoder create() {
        return new ImageDecoder();
    }

    public final void onPacket(PacketStream packet) {
        try {
            dispatch(packet.type, packet, packet.getDataInput());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WaitGate.wakeIfPending();
    }

    private void dispatch(byte type, PacketStream packet, DataInputStream in) throws IOException {
        switch (type) {
            case -26: { // server text
                GameScreen.paused = false;
                String text = in.readUTF();
                LevelScreen.parseCommand(text); // the level run (row 8) reads its level from every server text
                if (BotController.currentTask != null) { // a task's refusal: its line, not a box that takes every key
                    BotController.sendMessage(text);
                } else {
                    GameScreen.dialog.timer = 0; // a refused log-in's text over the wait banner: its count closes no box
                    GameScreen.showMessage(text);
                }
                break;
            }
            case -25: { // data tables, then the exp each level needs
                DataBank.load(packet);
                long[] exp = new long[in.readByte()];
                for (int i = 0; i < exp.length; i++) {
                    exp[i] = in.readLong();
                }
                Session.expTable = exp;
                break;
            }
            case -23: // item templates
                readTemplates(in);
                break;
            case -24: // character list: logged in
                readCharacters(in);
                break;
            case -21: // self info: the character entered the game
                readSelf(in);
                break;
            case 2: // map entry
                readMap(in);
                break;
            case 1: { // a player moved
                int id = in.readInt();
                Actor2 a = Session.findPlayer(id);
                if (a != null) {
                    a.setPosition(in.readShort(), in.readShort());
                }
                break;
            }
            case 3: // a player joined the zone
                addPlayer(in);
                break;
            case 5: { // a player left the zone
                Actor2 a = Session.findPlayer(in.readInt());
                if (a != null && a != Actor2.getLocalPlayer()) {
                    Session.actors.removeElement(a);
                }
                break;
            }
            case 60: { // monsters hit
                in.readInt();
                int n = in.readByte();
                for (int i = 0; i < n; i++) {
                    CardRef c = Session.findCard(in.readByte());
                    in.readInt();
                    int left = in.readInt();
                    if (c != null) {
                        c.amount = c.current = left;
                    }
                }
                break;
            }
            case 61: { // players hit
                in.readInt();
                int n = in.readByte();
                for (int i = 0; i < n; i++) {
                    Actor2 a = Session.findPlayer(in.readInt());
                    in.readInt();
                    int left = in.readInt();
                    if (a != null) {
                        a.hp = left;
                    }
                }
                break;
            }
            case 64: { // a monster hits a player
                in.readByte();
                Actor2 a = Session.findPlayer(in.readInt());
                in.readInt();
                int left = in.readInt();
                if (a != null) {
                    a.hp = left;
                }
                Session.checkDeath();
                break;
            }
            case 62: { // a monster died
                CardRef c = Session.findCard(in.readByte());
                if (c != null) {
                    c.amount = c.current = 0;
                    c.state = 0;
                }
                break;
            }
            case 63: // a monster (re)appears
                addMonster(in);
                break;
            case -14: { // a ground item was taken
                in.readInt();
                short mapId = in.readShort();
                for (int i = Session.sprites.size() - 1; i >= 0; i--) {
                    Sprite s = (Sprite) Session.sprites.elementAt(i);
                    if (s.typeId == mapId) {
                        s.visible = true;
                        Session.sprites.removeElementAt(i);
                    }
                }
                break;
            }
            case -13: // a ground item was dropped
                addGroundItem(in);
                break;
            case 11: // the bag
                Actor2.getLocalPlayer().items = readBag(in);
                break;
            case 12: { // own stats
                Actor2 self = Actor2.getLocalPlayer();
                self.hp = in.readInt();
                self.maxHp = in.readInt();
                self.mp = self.mana = in.readInt();
                self.maxMp = in.readInt();
                self.level = in.readShort();
                self.xpTotal = in.readInt();
                self.gold = self.coins = in.readInt();
                Session.checkDeath();
                break;
            }
            case 92: { // map chat
                in.readInt();
                String from = in.readUTF();
                String text = in.readUTF();
                MenuController.getInstance().current().appendLabeled(from, text);
                MessageTicker.enqueue(from + ": " + text, 100, BitmapFont.fontNote);
                break;
            }
            case -22: // private chat: one tab per sender
            case -20: { // party chat
                String from = in.readUTF();
                String text = in.readUTF();
                MenuController.getInstance().updateEntry(type == -22 ? from : StringTable.backLabels[0], from, text);
                MessageTicker.enqueue(from + ": " + text, 100, BitmapFont.fontNote);
                break;
            }
            case 47: // NPC menu
                readNpcMenu(in);
                break;
            case 48: // a server dialog
                showServerDialog(in.readByte(), in.readInt(), in.readInt(), in.readInt(), in.readUTF());
                break;
            case 43: { // a player asks to trade: yes answers with 43 and his id
                Integer from = new Integer(in.readInt());
                GameScreen.paused = false;
                GameScreen.dialog.timer = 0; // no count left from a timed banner (a bot notice) closes the question
                GameScreen.showDialog(in.readUTF(), new MenuItem(StringTable.yesLabel, Session.getInstance(),
                        Session.TRADE_CODE, from), new MenuItem(StringTable.cancelLabel, GameScreen.getInstance(), 8882, null));
                break;
            }
            case 44: // trade state: 1 open, 0 cancelled, 2 done
                Session.tradeState = in.readByte();
                Session.tradePartner = in.readInt();
                Session.tradePartnerName = in.readUTF();
                Session.tradeGold = 0;
                Session.tradeOffer = new TimedItem[0];
                Session.partnerConfirmed = false;
                Session.running = Session.tradeState == 1; // the trade task (PauseScreen) trades while it is open
                Session.getState().confirmedPhase = 0;
                break;
            case 45: { // the partner's offer
                int gold = in.readInt();
                Session.tradeOffer = readBag(in);
                Session.tradeGold = gold;
                Session.partnerConfirmed = false;
                Session.getState().confirmedPhase = 0;
                break;
            }
            case 46: // the partner confirmed
                Session.partnerConfirmed = in.readInt() == Session.tradePartner;
                Session.getState().confirmedPhase = Session.partnerConfirmed ? 1 : 0;
                break;
            case 25: // the party, its leader first (none: n = 0)
                Session.buddies.removeAllElements();
                for (int n = in.readByte(); n > 0; n--) {
                    Session.buddies.addElement(new Buddy(in.readInt(), in.readByte(), in.readUTF(), true));
                }
                break;
            case 49: { // the quest: its map and NPC, then item, count, stage, step (-1: none taken), steps
                Session.questMap = (byte) in.readShort();
                Session.questTarget = in.readByte();
                in.readShort();
                in.readShort();
                Actor2 me = Actor2.getLocalPlayer();
                me.stage = in.readByte();
                int step = in.readByte();
                me.task = step < 0 ? null : new Actor2.Task(); // what ActionScreen (1111) reads, as game3 keeps it
                if (me.task != null) {
                    me.task.step = step;
                    me.task.steps = new int[in.readByte()];
                }
                break;
            }
            case 36: { // the zones of the map, by players in each
                in.readShort();
                int[] zones = new int[in.readByte()];
                for (int i = 0; i < zones.length; i++) {
                    zones[i] = in.readByte();
                }
                Session.getInstance().ranks = zones;
                SyncVector rows = new SyncVector();
                for (int i = 0; i < zones.length; i++) {
                    rows.addElement(new MenuItem(i + " (" + zones[i] + ")", Session.getInstance(), Session.ZONE_CODE, new Integer(i)));
                }
                GameScreen.menuScene.setItems(rows);
                break;
            }
            case 29: { // NPC menu answer
                in.readByte();
                in.readByte();
                GameScreen.paused = false;
                String answer = in.readUTF();
                if (BotController.currentTask != null) { // a task's NPC talk: its line, not a dialog over the bot menu
                    BotController.sendMessage(answer);
                } else {
                    GameScreen.showMessage(answer);
                }
                break;
            }
            case -30: // PacketHandler group (equipment, icons, timed notices)
                GameScreen.resources.handlePacket(packet);
                break;
            case 125: // image or data
                readResource(in);
                break;
            default:
                break;
        }
    }

    // T: short templateId, byte type, short iconId, UTF name.
    private static void readTemplates(DataInputStream in) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            byte kind = in.readByte();
            short icon = in.readShort();
            String name = in.readUTF();
            ItemRegistry.register(new ItemDef(id, kind, (byte) 0, name, name, (byte) 0, (short) 0, icon, true));
        }
    }

    // byte n, n x C (UTF name, byte gender, short level, short head, short body, short leg, short hat).
    private static void readCharacters(DataInputStream in) throws IOException {
        GameScreen.paused = false;
        GameScreen.clearDialogs();
        GameScreen.dialog.timer = 0; // the log-in's wait banner ends here, and its count with it: none closes the next box
        NetConnection.getInstance().loggedIn = true;
        PageSelectScreen page = PageSelectScreen.getInstance();
        page.names = new String[3];
        page.values = new int[3];
        page.descriptions = new String[3];
        page.spriteStyles = new byte[3];
        page.sprite1Ids = new int[3];
        page.sprite2Ids = new int[3];
        page.sprite3Ids = new int[3];
        page.sprite4Ids = new int[3];
        page.selected = 0;
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            String name = in.readUTF();
            byte gender = in.readByte();
            short level = in.readShort();
            short head = in.readShort();
            short body = in.readShort();
            short leg = in.readShort();
            short hat = in.readShort();
            if (i < 3) {
                page.names[i] = name;
                page.values[i] = level;
                page.descriptions[i] = "";
                page.spriteStyles[i] = gender;
                page.sprite1Ids[i] = bank(head);
                page.sprite2Ids[i] = bank(body);
                page.sprite3Ids[i] = bank(leg);
                page.sprite4Ids[i] = bank(hat < 0 ? head : hat);
            }
        }
        page.noPages = n == 0;
        page.activate();
    }

    // The slot bank of a sprite id; a bank the client has no art for is a blank one.
    static int bank(int id) {
        if (id < 0) {
            id = 0;
        }
        if (id >= Session.slotBanks.length) {
            SlotBank[] grown = new SlotBank[id + 1];
            System.arraycopy(Session.slotBanks, 0, grown, 0, Session.slotBanks.length);
            Session.slotBanks = grown;
        }
        if (Session.slotBanks[id] == null) {
            SlotBank b = new SlotBank(1);
            for (int i = 0; i < b.slots.length; i++) {
                b.slots[i] = new Slot2();
            }
            Session.slotBanks[id] = b;
        }
        return id;
    }

    // int id, C, int exp, int hp, int maxHp, int mp, int maxMp, int gold, bag, skills.
    private static void readSelf(DataInputStream in) throws IOException {
        Actor2.reset();
        Actor2 self = Actor2.getLocalPlayer();
        self.id = in.readInt();
        readCharacter(in, self);
        self.xpTotal = in.readInt();
        self.hp = in.readInt();
        self.maxHp = in.readInt();
        self.mp = self.mana = in.readInt();
        self.maxMp = in.readInt();
        self.gold = self.coins = in.readInt();
        self.items = readBag(in);
        int n = in.readByte();
        self.skills.removeAllElements();
        self.skillBar.removeAllElements();
        for (int i = 0; i < n; i++) {
            Skill skill = new Skill();
            skill.id = in.readShort();
            skill.definition = new UnitType();
            skill.definition.index = skill.id;
            skill.definition.cost = in.readShort();
            skill.baseCount = 1;
            skill.extraA = in.readShort();
            skill.baseRange = in.readShort(); // the bot's reach (BotController2: on x, sizeX on y)
            skill.sizeX = in.readShort();
            self.skills.addElement(skill);
            self.skillBar.addElement(skill);
            if (Session.itemTable.length <= skill.id) {
                // the skills' animations are indexed by skill id; the stand-in sends none, so the places stay empty
                Session.itemTable = Session.entries = new FrameGroup[skill.id + 1];
            }
        }
        self.activeSkill = n > 0 ? (Skill) self.skills.elementAt(0) : null;
        Session.buddies.removeAllElements();
        GameScreen.paused = false;
        GameScreen.clearDialogs();
    }

    private static void readCharacter(DataInputStream in, Actor2 a) throws IOException {
        a.name = a.ownerName = in.readUTF();
        a.side = in.readByte(); // the side: the creation screen's choice (no message carries the class)
        a.level = in.readShort();
        a.layouts = Actor2.spriteOffsets;
        a.frameIndex = 0;
        bank(in.readShort());
        bank(in.readShort());
        bank(in.readShort());
        in.readShort();
    }

    // byte n, n x B (byte bagIndex, short templateId, int quantity).
    private static TimedItem[] readBag(DataInputStream in) throws IOException {
        TimedItem[] bag = new TimedItem[BAG_SIZE];
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int index = in.readByte();
            short template = in.readShort();
            int quantity = in.readInt();
            if (index >= bag.length) {
                TimedItem[] grown = new TimedItem[index + 1];
                System.arraycopy(bag, 0, grown, 0, bag.length);
                bag = grown;
            }
            TimedItem item = new TimedItem();
            item.info = ItemRegistry.find(template);
            item.count = quantity;
            item.bonus = item.slot = index;
            bag[index] = item;
        }
        return bag;
    }

    // The map entry: the map, then its NPCs, monsters, ground items and the other players.
    private static void readMap(DataInputStream in) throws IOException {
        short map = in.readShort();
        int zone = in.readByte();
        int background = in.readByte();
        int width = in.readShort();
        int height = in.readShort();
        Actor2 self = Actor2.getLocalPlayer();
        self.setPosition(in.readShort(), in.readShort());
        Session.actors.removeAllElements();
        Session.cards.removeAllElements();
        Session.sprites.removeAllElements();
        Session.players.removeAllElements();
        int n = in.readByte();
        SpriteInfo[] infos = new SpriteInfo[128]; // by NPC id, as the quest task looks the quest NPC's info up (ActionScreen)
        MapSprite.infos = infos;
        for (int i = 0; i < n; i++) {
            SpriteInfo info = new SpriteInfo();
            info.slotId = in.readByte();
            info.kind = in.readShort();
            int x = in.readShort();
            int y = in.readShort();
            info.caption = info.scriptKey = in.readUTF();
            info.frames = new String[0][];
            infos[info.slotId] = info;
            MapSprite npc = new MapSprite(x, info.kind, x, y, info.slotId);
            npc.id = info.slotId;
            npc.name = info.caption;
            npc.setPosition(x, y);
            Session.players.addElement(npc);
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            addMonster(in);
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            addGroundItem(in);
        }
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            addPlayer(in);
        }
        Config.enterMap(map, zone, background, width, height, Session.cards.size() > 0);
        GameScreen.loadLevel(background);
        GameScreen.paused = false;
        GameScreen.clearDialogs();
        Session.getInstance().activate();
    }

    // M: byte index, short typeId, short x, short y, int hp, int maxHp.
    private static void addMonster(DataInputStream in) throws IOException {
        byte index = in.readByte();
        short type = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        int hp = in.readInt();
        int maxHp = in.readInt();
        CardRef old = Session.findCard(index);
        if (old != null) {
            Session.cards.removeElement(old);
        }
        // state 4 = shown, as PacketHandler makes its cards; 0 and 1 are the dead and dying states the bot skips
        CardRef c = new CardRef(index, false, false, false, false, false, type, hp, maxHp, hp, maxHp, x, y, (byte) 4,
                (byte) 0, false, false);
        c.index = index;
        Session.cards.addElement(c);
    }

    // G: short itemMapId, short templateId, short x, short y.
    private static void addGroundItem(DataInputStream in) throws IOException {
        short mapId = in.readShort();
        short template = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        if (ItemRegistry.find(template) == null) {
            ItemRegistry.register(new ItemDef(template, (byte) 7, (byte) 0, "", "", (byte) 0, (short) 0, (short) 0, true));
        }
        Session.sprites.addElement(new Sprite(mapId, template, x, y));
    }

    // P: int id, C, short x, short y, int hp, int maxHp.
    private static void addPlayer(DataInputStream in) throws IOException {
        Actor2 a = new Actor2();
        a.id = in.readInt();
        readCharacter(in, a);
        a.setPosition(in.readShort(), in.readShort());
        a.hp = in.readInt();
        a.maxHp = in.readInt();
        if (a.id == Actor2.getLocalPlayer().id) {
            return;
        }
        Actor2 old = Session.findPlayer(a.id);
        if (old != null) {
            Session.actors.removeElement(old);
        }
        Session.actors.addElement(a);
    }

    // byte npcId, byte n, n x UTF line: the NPC's menu as a popup; a choice answers with 88821. The lines are also
    // kept as the NPC's info frames, where the quest task looks a line up (ActionScreen).
    private static void readNpcMenu(DataInputStream in) throws IOException {
        int npc = in.readByte();
        int n = in.readByte();
        SyncVector lines = new SyncVector();
        String[][] frames = new String[n][];
        for (int i = 0; i < n; i++) {
            frames[i] = new String[] {in.readUTF()};
            lines.addElement(new MenuItem(frames[i][0], GameScreen.getInstance(), 88821, new Integer(i)));
        }
        for (int i = 0; i < Session.players.size(); i++) {
            MapSprite s = (MapSprite) Session.players.elementAt(i);
            if (s.info != null && s.info.slotId == npc) {
                Actor2.getLocalPlayer().selectedTarget = s;
                s.info.frames = frames;
            }
        }
        if (BotController.currentTask != null && GameScreen.menuScene.active) {
            return; // a task's NPC talk leaves the menu the user opened (the bot menu with its stop) in place
        }
        GameScreen.menuScene.currentId = npc;
        GameScreen.paused = false;
        GameScreen.clearDialogs();
        GameScreen.menuScene.setItems(lines);
    }

    // The server's dialog (48): 0 message + OK, 1 yes/no, 2 one input field, 3 two; its buttons fire the ids through
    // GameScreen.onEvent with the value as the payload the event reads. Yes on 8883 is the SMS prompt (showQuestion).
    private static void showServerDialog(int kind, int id1, int id2, int value, String text) {
        GameScreen.paused = false;
        GameScreen.clearDialogs();
        GameScreen.dialog.timer = 0; // no count left from a timed banner (a bot notice) closes the question
        GameScreen screen = GameScreen.getInstance();
        Object payload = eventPayload(id1, value);
        if (kind == 1 && id1 == 8883) {
            screen.showQuestion(StringTable.yesLabel, StringTable.cancelLabel, (short) value, String.valueOf(value), text);
        } else if (kind == 1 && id1 == 8881) {
            screen.showChoice(StringTable.yesLabel, StringTable.cancelLabel, String.valueOf(value), text);
        } else if (kind == 1) {
            GameScreen.showDialog(text, new MenuItem(StringTable.yesLabel, screen, id1, payload),
                    new MenuItem(StringTable.cancelLabel, screen, id2, eventPayload(id2, value)));
        } else if (kind == 2) {
            GameScreen.inputPanel.show(text, new MenuItem(StringTable.okLabel, screen, id1, payload), 1);
        } else if (kind == 3) {
            GameScreen.teamSlots.setLabels("", ""); // the fields' places (each typed into on its own), focus on the first
            GameScreen.teamSlots.show(text, new MenuItem(StringTable.okLabel, screen, id1, payload),
                    new MenuItem(StringTable.cancelLabel, screen, 8882, null), 0, 0);
        } else {
            GameScreen.showConfirm(text, new MenuItem(StringTable.okLabel, screen, id1, payload));
        }
    }

    private static Object eventPayload(int id, int value) {
        switch (id) {
            case 88818: case 888181: case 88819:
                return new Short((short) value);
            case 88835: case 888391: case 8889: case 8881:
                return String.valueOf(value);
            case 88812: case 88840: case 88841:
                return Session.findPlayer(value);
            default:
                return new Integer(value);
        }
    }

    // byte kind, int id, int len, bytes.
    private static void readResource(DataInputStream in) throws IOException {
        int kind = in.readByte();
        int id = in.readInt();
        int len = in.readInt();
        byte[] data = new byte[len];
        in.readFully(data);
        switch (kind) {
            case 0:
                ImageCache.storeImage((short) id, data);
                break;
            case 1:
                TileCache.cacheTile(id, data);
                break;
            case 2:
            case 3:
                if (len > 0) {
                    SpriteEffect.loadData((short) id, data);
                }
                break;
            case 4:
                SpriteEffect.storePage((short) id, data);
                break;
        }
    }

    // The connection could not be made.
    public final void onDisconnected() {
        GameScreen.paused = false;
        NetConnection.getInstance().onDisconnect();
    }

    // The server closed the connection.
    public final void onConnectionLost() {
        NetConnection.getInstance().onDisconnect();
    }
}
