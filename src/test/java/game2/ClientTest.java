package game2;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import lib.TestDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.GameServer;

// The client as a user runs it: the real GameMidlet on MicroEmulator's default device (no window), its suite
// properties pointing at a stand-in game server started here on a port of its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest {
    private static GameServer server;
    private static BaseScreen firstScreen;
    private static org.microemu.RecordStoreManager stores;

    @BeforeClass
    public static void startDeviceServerAndClient() throws Exception {
        server = TestDevice.startServer();
        stores = TestDevice.standUp(server);
        new GameMidlet();
        firstScreen = GameScreen.currentScreen;
    }

    @AfterClass
    public static void stop() {
        NetworkClient.getInstance().reset();
        server.stop();
    }

    private static void press(int key) throws Exception {
        GameScreen.keyPressedState[key] = true;
        waitFor("key " + key + " taken", () -> !GameScreen.keyPressedState[key]);
    }

    // The first screen (ResumeScreen, StartScreen) reads the server list, the suite's Server-Host/Server-Port,
    // and shows the login menu, with no gate on the way.
    @Test
    public void a_startLeadsToTheLoginMenu() throws Exception {
        assertSame(GameScreen.scoreboard, firstScreen);
        assertNull(GameScreen.overlay);
        assertSame(GameCanvas.instance.scene, GameScreen.instance);
        assertTrue(NetworkClient.getInstance().listener instanceof MessageDispatcher);
        assertEquals("127.0.0.1", GameMidlet.currentHost);
        assertEquals(server.getPort(), GameMidlet.currentPort);
        assertEquals(0, TitleScreen.readStoredValue());
    }

    // The first-start gate stays shut: its message's button (2042002) shows the start screen again and the gate's
    // input dialog; an answer typed there passes nothing, opens nothing and writes no record.
    @Test
    public void ab_firstStartGateLetsNothingPass() throws Exception {
        String[] before = stores.listRecordStores();
        GameScreen.instance.onAction(2024, null);
        assertSame(GameScreen.dialog, GameScreen.overlay);
        press(5);
        waitFor("the gate's input dialog", () -> GameScreen.overlay == GameScreen.inputForm);
        GameScreen.inputForm.field.setText("123456");
        press(5);
        Thread.sleep(300L);
        assertSame(GameScreen.inputForm, GameScreen.overlay);
        assertSame(GameScreen.scoreboard, GameScreen.currentScreen);
        assertTrue(java.util.Arrays.equals(before, stores.listRecordStores()));
        GameScreen.clearPanels();
    }

    // A bot state pushed over the running one runs until popState, then the one under it goes on.
    @Test
    public void b_botStateStack() {
        BotController hunting = new ResetAction();
        BotController event = new ItemRefillState();
        AutoPlayer.currentState = hunting;
        AutoPlayer.pushState(event);
        assertSame(event, AutoPlayer.currentState);
        AutoPlayer.popState();
        assertSame(hunting, AutoPlayer.currentState);
        AutoPlayer.popState();
        assertNull(AutoPlayer.currentState);
    }

    // The incoming dispatcher reads the stand-in's layouts: a map entry (2) fills the map, a move (1) moves a
    // player, a monster death (62) removes it.
    @Test
    public void c_dispatcherReadsMapEntryMovesAndDeaths() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(7);
        out.writeByte(2);
        out.writeByte(1);
        out.writeShort(480);
        out.writeShort(320);
        out.writeShort(100);
        out.writeShort(120);
        out.writeByte(1);
        out.writeByte(3);
        out.writeShort(11);
        out.writeShort(140);
        out.writeShort(120);
        out.writeUTF("npc");
        out.writeByte(1);
        out.writeByte(4);
        out.writeShort(1);
        out.writeShort(80);
        out.writeShort(90);
        out.writeInt(50);
        out.writeInt(50);
        out.writeByte(0);
        out.writeByte(1);
        out.writeInt(99);
        out.writeUTF("other");
        out.writeByte(0);
        out.writeShort(3);
        for (int i = 0; i < 4; i++) {
            out.writeShort(-1);
        }
        out.writeShort(10);
        out.writeShort(20);
        out.writeInt(30);
        out.writeInt(40);
        out.writeByte(1);
        out.writeShort(8);
        out.writeShort(240);
        out.writeShort(310);
        receive(2, bytes.toByteArray());
        assertEquals(7, Config.mapId);
        assertEquals(2, Config.levelId);
        assertEquals(100, Player.getLocalPlayer().posX);
        assertEquals("npc", World.findPlayerOfType(11).name);
        assertEquals(4, ((Action) World.entities.elementAt(0)).code);
        assertEquals(30, World.findPlayer(99).hp);
        assertEquals(8, World.exits[0][0]);

        bytes.reset();
        out.writeInt(99);
        out.writeShort(15);
        out.writeShort(25);
        receive(1, bytes.toByteArray());
        assertEquals(15, World.findPlayer(99).worldX);
        receive(62, new byte[] {4});
        assertEquals(0, World.entities.size());
        GameScreen.scoreboard.show();
    }

    private static void receiveDialog(int kind, int first, int second, int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(kind);
        out.writeInt(first);
        out.writeInt(second);
        out.writeInt(value);
        out.writeUTF("text");
        receive(48, bytes.toByteArray());
    }

    // The stand-in's server dialog (48) opens this client's dialog of its kind whose buttons fire the given events
    // with the payload each reads: yes/no (left and right soft keys), one field (the input form), the SMS prompt
    // (8883, showConfirm: its number and tag); a loading message's countdown does not close it.
    @Test
    public void cb_serverDialogsOpenTheClientsDialogs() throws Exception {
        GameScreen.showLoading();
        GameScreen.dialog.countdown = 3; // a loading message near the end of its countdown
        receiveDialog(1, 8887, 8888, 5);
        assertSame(GameScreen.dialog, GameScreen.overlay);
        assertEquals(8887, GameScreen.dialog.actorH.actionId);
        assertEquals(Integer.valueOf(5), GameScreen.dialog.actorH.payload);
        assertEquals(8888, GameScreen.dialog.actorA.actionId);
        Thread.sleep(300L);
        assertSame(GameScreen.dialog, GameScreen.overlay);
        receiveDialog(2, 88819, -1, 7);
        assertSame(GameScreen.inputForm, GameScreen.overlay);
        assertEquals(88819, GameScreen.inputForm.actorB.actionId);
        assertEquals(Short.valueOf((short) 7), GameScreen.inputForm.actorB.payload);
        receiveDialog(0, 8883, -1, 9);
        assertSame(GameScreen.dialog, GameScreen.overlay);
        assertEquals(8883, GameScreen.dialog.actorH.actionId);
        assertEquals("9", ((SyncVector) GameScreen.dialog.actorH.payload).elementAt(1));
        GameScreen.clearPanels();
    }

    private static void receive(int command, byte[] payload) {
        NetworkClient.getInstance().listener.onPacket(new DataPacket((byte) command, payload), payload);
    }

    // Logs in as a guest from the login menu, makes a character on the creation screen and enters the stand-in's
    // map: its monsters, NPCs and ground items are in the client's state.
    @Test
    public void d_guestLogInMakeCharacterEnterMap() throws Exception {
        GameScreen.scoreboard.onAction(1000, null);
        waitFor("character creation", () -> GameScreen.currentScreen == MenuScreen.getInstance());
        assertTrue(NetworkClient.getInstance().loggedIn);
        String name = "hero" + server.getPort() % 1000;
        ServerActions.getInstance().sendTextPair(name, 0, 0);
        waitFor("the map", () -> GameScreen.currentScreen instanceof World && World.entities.size() > 0);
        assertEquals(name, Player.getLocalPlayer().name);
        assertEquals(1, Config.mapId);
        assertEquals(6, World.entities.size());
        assertEquals(6, World.mapObjects.size());
        assertNotNull(World.findPlayerOfType(1));
        assertTrue(Player.getLocalPlayer().hp > 0);
    }

    private static void key(int code) throws Exception {
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
        Thread.sleep(150L);
    }

    /** A key that opens a list, pressed again if the frame dropped it, as a user presses again. */
    private static void openList(int code) throws Exception {
        for (int tries = 0; tries < 10 && !GameScreen.messageQueue.active; tries++) {
            key(code);
        }
    }

    /**
     * In the open list: down (8) to the row, then fire until the list closes or another opens (a key pressed
     * while the play screen's frame ends is dropped, as on a phone).
     */
    private static void chooseRow(int row) throws Exception {
        waitFor("the list", () -> GameScreen.messageQueue.active && GameScreen.messageQueue.count > row);
        while (GameScreen.messageQueue.selectedIndex != row) {
            assertTrue("the list open, no dialog over it", GameScreen.messageQueue.active && GameScreen.overlay == null);
            key(-2);
        }
        int rows = GameScreen.messageQueue.count;
        for (int tries = 0; tries < 10 && GameScreen.messageQueue.active && GameScreen.messageQueue.count == rows
                && GameScreen.messageQueue.selectedIndex == row; tries++) {
            key(-5);
            Thread.sleep(200L);
        }
    }

    private static int countOf(int templateId) {
        int n = 0;
        Job[] bag = Player.getLocalPlayer().inventory;
        for (int i = 0; i < bag.length; i++) {
            n += bag[i] != null && bag[i].template.itemId == templateId ? bag[i].ownerId : 0;
        }
        return n;
    }

    // On the map as a user plays it: 6 walks a step, fire beside a monster hits it until it dies, fire by an item
    // picks it up into the bag, the bag item is used, the left soft key sends a map-chat line that comes back,
    // a private line (the bots' sender) comes back in a tab of its own,
    // and fire beside an NPC opens its menu; 6 and fire choose its first line, which the NPC answers (the healer
    // takes 5 gold).
    @Test
    public void e_walkAttackPickUpUseItemChatAndTalkToAnNpc() throws Exception {
        final Player self = Player.getLocalPlayer();
        int x = self.posX;
        key(54);
        waitFor("a step", () -> self.posX == x + 12);

        final Action monster = (Action) World.entities.elementAt(0);
        final double fullHp = monster.health;
        Player.walkTo(monster.targetX, monster.targetY);
        waitFor("the walk there, step by step", () -> !self.moving);
        waitFor("the monster's death", () -> {
            key(-5);
            return !World.entities.contains(monster);
        });
        assertTrue(fullHp > 0 && monster.health < fullHp);

        final Motion ground = (Motion) World.motions.elementAt(0);
        final int before = countOf(ground.template.itemId);
        Player.walkTo(ground.targetX, ground.targetY);
        waitFor("the walk there", () -> !self.moving);
        waitFor("the item in the bag", () -> {
            if (countOf(ground.template.itemId) == before + 1) {
                return true;
            }
            key(-5); // again: fire takes a monster beside the player first, as a user presses until the item comes
            Thread.sleep(300L);
            return countOf(ground.template.itemId) == before + 1;
        });
        assertTrue(!World.motions.contains(ground));
        Job[] bag = self.inventory;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template.itemId == ground.template.itemId) {
                ServerActions.getInstance().sendByteB(bag[i].progress);
            }
        }
        waitFor("the item used", () -> countOf(ground.template.itemId) == before);
        // the bot's own potion use (AutoPlayer: kind 16 at low HP, 17 at low MP) finds the red and blue ones
        final int red = countOf(1);
        final int blue = countOf(2);
        self.usePotion(16);
        self.usePotion(17);
        waitFor("both potions used", () -> countOf(1) == red - 1 && countOf(2) == blue - 1);

        key(-6);
        waitFor("the chat line form", () -> GameScreen.overlay == GameScreen.inputForm);
        GameScreen.inputForm.field.setText("hello all");
        GameScreen.instance.onAction(1700, null);
        final SyncVector mapTab = ((Contact) OptionsMenu2.getInstance().tabs.elementAt(0)).lines;
        waitFor("the map chat back", () -> String.valueOf(mapTab.lastElement()).indexOf("hello all") >= 0);
        ServerActions.getInstance().sendPairG(self.name, "psst");
        waitFor("the private line in its own tab", () -> OptionsMenu2.getInstance().findTab(self.name) != null
                && String.valueOf(OptionsMenu2.getInstance().findTab(self.name).lines.lastElement()).indexOf("psst") >= 0);

        final Player healer = World.findPlayerOfType(1);
        Player.walkTo(healer.posX, healer.posY + 10);
        waitFor("the healer beside the player, nothing over the map", () -> !self.moving && self.nearbyObject == healer
                && !World.isActionLocked());
        final int gold = self.gold;
        waitFor("the NPC menu", () -> {
            if (!GameScreen.messageQueue.active) {
                key(-5); // again if the menu came before the game took the key, and the key closed it
                Thread.sleep(300L);
            }
            return GameScreen.messageQueue.active && GameScreen.messageQueue.count == 3;
        });
        key(54);
        key(-5);
        waitFor("the healer's answer", () -> self.gold == gold - 5 && GameScreen.overlay == GameScreen.dialog);
    }

    // The bag (1): a stack's row, then its amount row (131) and "all" (134): the stack is used with its amount (14).
    @Test
    public void ea_itemUsedWithAnAmount() throws Exception {
        GameScreen.clearPanels();
        Job[] bag = Player.getLocalPlayer().inventory;
        int row = 0;
        int slot = 0;
        for (; bag[slot] == null || bag[slot].ownerId < 2; slot++) {
            row += bag[slot] != null ? 1 : 0;
        }
        final int template = bag[slot].template.itemId;
        key(49);
        chooseRow(row);
        chooseRow(1);
        chooseRow(2);
        waitFor("the whole stack used", () -> countOf(template) == 0);
    }

    // Leaving the game (as the bot does) brings the account's character list; the slot screen's open action
    // selects the character and the map is entered again.
    @Test
    public void f_characterListAndSelect() throws Exception {
        final String name = Player.getLocalPlayer().name;
        World.entities.removeAllElements();
        ServerActions.getInstance().sendStart();
        waitFor("the character list", () -> GameScreen.currentScreen == SlotSelectScreen.getInstance());
        assertEquals(name, SlotSelectScreen.getInstance().slotNames[0]);
        SlotSelectScreen.getInstance().onAction(1000, null);
        waitFor("the map again", () -> GameScreen.currentScreen instanceof World && World.entities.size() > 0);
        assertEquals(name, Player.getLocalPlayer().name);
    }

    // The bot as the code starts it: in the map the right soft key opens its menu (100); with no bot running its
    // first row (106) lists the hunts, whose first row (107) starts the hunt on this map (an ItemAction pushed on
    // the bot-state stack): the player walks to the monsters and kills them. The menu's first row (103) stops it.
    @Test
    public void g_botStartedFromItsMenuHuntsTheMonsters() throws Exception {
        java.util.concurrent.Callable<Void> chooseFirstRow = () -> {
            chooseRow(0);
            return null;
        };
        final Player self = Player.getLocalPlayer();
        final int x = self.posX;
        final int y = self.posY;
        waitFor("a monster", () -> World.entities.size() > 0);
        final Action monster = (Action) World.entities.elementAt(0);
        final double fullHp = monster.health;
        key(-7);
        waitFor("the bot menu", () -> GameScreen.messageQueue.active && GameScreen.messageQueue.count > 1);
        chooseFirstRow.call();
        waitFor("the hunts: this map's monster kinds after the hunt here", () -> GameScreen.messageQueue.active
                && GameScreen.messageQueue.count == 1 + GameMenuController.entryList.size() && GameMenuController.entryList.size() > 0);
        chooseFirstRow.call();
        waitFor("the hunt", () -> AutoPlayer.currentState instanceof ItemAction);
        waitFor("the monster killed", () -> !World.entities.contains(monster));
        assertTrue(monster.health < fullHp && (self.posX != x || self.posY != y));
        key(-7);
        waitFor("the bot menu", () -> GameScreen.messageQueue.active && GameScreen.messageQueue.count > 1);
        chooseFirstRow.call();
        waitFor("the bot stopped", () -> AutoPlayer.currentState == null);
    }

    // The stand-in's monsters hit back: beside one the player's HP falls (64, 12); at 0 HP (the stand-in's 64) the
    // death prompt shows, and its button asks to respawn (-9).
    @Test
    public void h_monsterHitsAndTheDeathPrompt() throws Exception {
        final Player self = Player.getLocalPlayer();
        waitFor("a monster", () -> World.entities.size() > 0);
        Action monster = (Action) World.entities.elementAt(0);
        Player.walkTo(monster.targetX, monster.targetY + 10);
        waitFor("a hit", () -> self.hp < self.maxHp);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(monster.code);
        out.writeInt(self.id);
        out.writeInt(self.hp);
        out.writeInt(0);
        receive(64, bytes.toByteArray());
        assertEquals(0, self.hp);
        assertSame(GameScreen.dialog, GameScreen.overlay);
        Thread.sleep(500L);
        assertSame(GameScreen.dialog, GameScreen.overlay);
        press(5);
        assertNull(GameScreen.overlay);
    }

    /** A second player at the stand-in, speaking its table itself: the other side of a trade. */
    private static final class Peer {
        private final java.net.Socket socket;
        private final DataOutputStream out;

        Peer(String name) throws Exception {
            socket = new java.net.Socket("127.0.0.1", server.getPort());
            out = new DataOutputStream(socket.getOutputStream());
            out.write(new byte[] {-27, 0, 0});
            final java.io.InputStream in = socket.getInputStream();
            Thread drain = new Thread(() -> {
                try {
                    while (in.read() >= 0) {
                        // what the stand-in sends this side is not read here
                    }
                } catch (java.io.IOException e) {
                    // closed
                }
            });
            drain.setDaemon(true);
            drain.start();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream login = new DataOutputStream(bytes);
            login.writeByte(-127);
            for (String field : new String[] {"-1", "", "", "", "", name}) {
                login.writeUTF(field);
            }
            login.writeByte(0);
            send(-29, bytes.toByteArray());
            bytes.reset();
            login.writeByte(-125);
            login.writeUTF(name);
            login.writeShort(0);
            send(-28, bytes.toByteArray());
        }

        void send(int command, byte[] payload) throws Exception {
            out.writeByte(command);
            out.writeShort(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    // Trade by the stand-in's rules: another player asks (43), the yes of the question asks back and the trade
    // opens (44); the first row offers a bag item (45), the other side confirms (46) and the last row confirms
    // here: the item leaves the bag (11).
    @Test
    public void ha_tradeWithAnotherPlayer() throws Exception {
        GameScreen.clearPanels();
        Player self = Player.getLocalPlayer();
        Job item = null;
        for (int i = self.inventory.length - 1; i >= 0; i--) {
            item = self.inventory[i] != null ? self.inventory[i] : item;
        }
        final int template = item.template.itemId;
        final int before = countOf(template);
        Peer peer = new Peer("peer" + server.getPort() % 1000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(self.id);
        Thread.sleep(300L);
        peer.send(43, bytes.toByteArray());
        waitFor("the question", () -> GameScreen.overlay == GameScreen.dialog);
        key(-6);
        waitFor("the trade open", () -> GameScreen.tradeOpened);
        chooseRow(0);
        waitFor("the offer rows again", () -> GameScreen.messageQueue.active);
        peer.send(46, new byte[0]);
        waitFor("the other side's confirm", () -> GameScreen.getInstance().remoteTradeState == 2);
        chooseRow(GameScreen.messageQueue.count - 1);
        waitFor("the item gone to the other player", () -> countOf(template) < before);
        peer.socket.close();
    }

    // A trade the other side ends (it leaves the game: 44 state 0) closes the trade's rows.
    @Test
    public void haa_tradeEndedByTheOtherClosesItsRows() throws Exception {
        GameScreen.clearPanels();
        final String name = "quitter" + server.getPort() % 1000;
        Peer peer = new Peer(name);
        waitFor("the other player on the map", () -> World.findByName(name) != null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(Player.getLocalPlayer().id);
        peer.send(43, bytes.toByteArray());
        waitFor("the question", () -> GameScreen.overlay == GameScreen.dialog);
        waitFor("the trade's rows", () -> {
            if (GameScreen.overlay == GameScreen.dialog) {
                key(-6);
            }
            return GameScreen.tradeOpened && GameScreen.messageQueue.active;
        });
        peer.socket.close();
        waitFor("the trade's rows closed", () -> !GameScreen.tradeOpened && !GameScreen.messageQueue.active);
    }

    // A party formed with a second player (3, the player's row, its party row: 25) comes back to both (25): the
    // party list the first commit's party code reads holds the two, the leader (who formed it) first, and that
    // code finds the other in the party; when the other leaves the game the list is emptied (25 with n 0).
    @Test
    public void hab_partyWithASecondPlayerFillsThePartyList() throws Exception {
        GameScreen.clearPanels();
        final Player self = Player.getLocalPlayer();
        final String name = "ally" + server.getPort() % 1000;
        Peer peer = new Peer(name);
        waitFor("the other player on the map", () -> World.findByName(name) != null);
        key(51);
        chooseRow(World.players.indexOf(World.findByName(name)));
        chooseRow(3);
        waitFor("the party", () -> World.partyMembers.size() == 2);
        assertEquals(self.id, ((MapOwner) World.partyMembers.elementAt(0)).mapId);
        assertSame(self, ((MapOwner) World.partyMembers.elementAt(0)).owner);
        assertSame(World.findByName(name), ((MapOwner) World.partyMembers.elementAt(1)).owner);
        assertTrue(AutoPlayer.isPartyMember(name) && AutoPlayer.isInParty(name));
        peer.socket.close();
        waitFor("the party gone", () -> World.partyMembers.size() == 0);
    }

    // Another player's hits (61 to the zone, then 12 to the one hit) bring the player to 0 HP: the death prompt
    // opens as on a monster's killing hit, and its button asks to respawn (-9): full HP again.
    @Test
    public void hac_anotherPlayersHitsAndTheDeathPrompt() throws Exception {
        GameScreen.clearPanels();
        final Player self = Player.getLocalPlayer();
        final String name = "killer" + server.getPort() % 1000;
        final Peer peer = new Peer(name);
        waitFor("the other player on the map", () -> World.findByName(name) != null);
        final Player other = World.findByName(name);
        waitFor("the player by the other, out of the monsters' reach", () -> Player.moveTo(other.posX, other.posY));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(self.id);
        final byte[] hit = bytes.toByteArray();
        waitFor("the player at 0 HP", () -> {
            peer.send(61, hit);
            Thread.sleep(200L);
            return self.hp == 0;
        });
        waitFor("the death prompt", () -> GameScreen.overlay == GameScreen.dialog);
        waitFor("the prompt closed by its button", () -> {
            if (GameScreen.overlay == GameScreen.dialog) {
                press(5);
            }
            return GameScreen.overlay == null;
        });
        waitFor("the player back at full HP", () -> self.hp == self.maxHp && Config.mapId == 1);
        peer.socket.close();
    }

    // The map menu (0) lists the stand-in's zones (36) and the map's exits: the second zone's row changes the zone
    // (28, a new map entry); the # key's first row opens the bot's service menu (127, four rows).
    @Test
    public void hb_mapMenuZoneChangeAndTheMoreMenu() throws Exception {
        GameScreen.clearPanels();
        key(48);
        waitFor("the map menu", () -> GameScreen.messageQueue.active && World.getInstance().routeNodes != null
                && GameScreen.messageQueue.count == World.getInstance().routeNodes.length + World.exits.length + 2);
        assertEquals(3, World.getInstance().routeNodes.length);
        chooseRow(1);
        waitFor("the second zone", () -> Config.levelId == 1 && GameScreen.currentScreen instanceof World);
        key(35);
        chooseRow(0);
        waitFor("the service menu", () -> GameScreen.messageQueue.active && GameScreen.messageQueue.count == 4);
        GameScreen.messageQueue.active = false;
    }

    // The bot picks up: the bot menu's auto-collect row (123, its 14th) is on, and the * key's bot-state menu
    // (1217) starts its third task (1113: hunt where the player stands), which picks up the item the player
    // stands by.
    @Test
    public void i_autoCollectAndABotTaskFromTheStarMenu() throws Exception {
        final Player self = Player.getLocalPlayer();
        GameScreen.clearPanels();
        key(-7);
        chooseRow(13);
        assertTrue(AutoPlayer.autoCollect);
        waitFor("an item on the ground", () -> World.motions.size() > 0);
        final Motion ground = (Motion) World.motions.elementAt(0);
        final int before = countOf(ground.template.itemId);
        Player.walkTo(ground.targetX, ground.targetY);
        waitFor("the walk there", () -> !self.moving);
        World.motions.removeAllElements(); // the bot's one item
        World.motions.addElement(ground);
        java.lang.reflect.Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(log, true));
        verbose.set(null, true); // the stand-in logs each message it gets
        try {
            openList(42);
            chooseRow(2);
            assertSame(AutoPlayer.statusScreen, AutoPlayer.currentState);
            waitFor("the item picked up by the bot", () -> countOf(ground.template.itemId) > before);
            waitFor("the bot done with the item", () -> ground.paused);
        } finally {
            verbose.set(null, false);
            System.setOut(out);
        }
        assertEquals("pick-ups asked", 1, log.toString().split("cmd -14 ").length - 1);
        AutoPlayer.currentState = null; // (stopping it from the bot menu is g's)
    }

    /** A walk across the map: on a loaded machine longer than waitFor's time. */
    private static void waitForWalk(String what, java.util.concurrent.Callable<Boolean> there) throws Exception {
        for (int i = 0; i < 300 && !there.call(); i++) {
            Thread.sleep(100L);
        }
        waitFor(what, there);
    }

    // The map menu's row of the exit to the next map walks there, and the player stays on that map.
    @Test
    public void ia_exitRowEndsOnTheNextMap() throws Exception {
        GameScreen.clearPanels();
        waitFor("the player standing", () -> !Player.getLocalPlayer().moving);
        final int map = Config.mapId;
        key(48);
        waitFor("the map menu", () -> GameScreen.messageQueue.active && World.getInstance().routeNodes != null
                && GameScreen.messageQueue.count == World.getInstance().routeNodes.length + World.exits.length + 2);
        int exit = 0;
        while (World.exits[exit][0] != map + 1) {
            exit++;
        }
        chooseRow(World.getInstance().routeNodes.length + exit);
        waitForWalk("the next map", () -> Config.mapId == map + 1);
        Thread.sleep(1000L);
        assertEquals(map + 1, Config.mapId);
    }

    // Bot state 1114 (the * menu's fourth row) heads for its map (42) through the exits: from map 2 it takes the
    // exits to maps 3 and 4 (on map 3 past the exit home).
    @Test
    public void ib_botStateTravelsThroughTheExits() throws Exception {
        GameScreen.clearPanels();
        openList(42);
        chooseRow(3);
        assertSame(AutoPlayer.runnableA, AutoPlayer.currentState);
        waitForWalk("map 3 on its way", () -> Config.mapId == 3);
        waitForWalk("map 4 on its way", () -> Config.mapId == 4);
        AutoPlayer.currentState = null;
    }

    // The quest task 1111 (the * menu's first row) goes to the quest's map (49: map 1) and talks to the quest's
    // NPC (the Elder, 20): its first line (47 with the line) takes the quest.
    @Test
    public void ic_questTaskTalksToTheQuestNpc() throws Exception {
        GameScreen.clearPanels();
        assertEquals(-1, World.getInstance().theme.step);
        openList(42);
        chooseRow(0);
        waitForWalk("the quest's map", () -> Config.mapId == 1);
        waitFor("the quest taken from the Elder", () -> World.getInstance().theme.step == 0);
        AutoPlayer.currentState = null;
    }

    // Bot state 1114 on its map (42; the character is put on map 41 on the stand-in first): from where the exit
    // brings it, it walks to its spot (535, 528), which the map holds, over no exit, and stays on map 42 there.
    @Test
    public void id_botStateReachesItsSpotOnItsMap() throws Exception {
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        java.lang.reflect.Method travel = GameServer.class.getDeclaredMethod("travel", find.getReturnType(), int.class,
                int.class, int.class);
        find.setAccessible(true);
        travel.setAccessible(true);
        synchronized (server) {
            travel.invoke(server, find.invoke(server, Player.getLocalPlayer().name), 41, 0, 40);
        }
        // the whole map entry read (its exits last: a list opened before its end is closed with its panels)
        waitFor("map 41", () -> Config.mapId == 41 && World.exits.length > 0 && World.exits[0][0] == 40
                && !Player.getLocalPlayer().moving);
        GameScreen.clearPanels();
        openList(42);
        chooseRow(3);
        waitForWalk("map 42", () -> Config.mapId == 42);
        waitForWalk("its spot", () -> Player.getLocalPlayer().posX == 535 && Player.getLocalPlayer().posY == 528);
        Thread.sleep(1000L);
        assertEquals(42, Config.mapId);
        AutoPlayer.currentState = null;
    }

    // Bot state 1115 (the * menu's fifth row) with item 219 in the bag, bought from the Merchant (line 3 of its
    // menu): from map 23 it takes the exit to its map (24), walks to its spot (365, 335) and there uses the item
    // once (11 with the item's bag index, as the stand-in keeps the bag); nothing throws on the way.
    @Test
    public void ie_timedStateUsesItem219AtItsSpot() throws Exception {
        final Player self = Player.getLocalPlayer();
        GameScreen.clearPanels();
        final Player merchant = World.findPlayerOfType(5);
        Player.walkTo(merchant.posX, merchant.posY + 10);
        waitFor("the merchant beside the player", () -> !self.moving && self.nearbyObject == merchant
                && !World.isActionLocked());
        waitFor("the merchant's menu", () -> {
            if (!GameScreen.messageQueue.active) {
                key(-5);
                Thread.sleep(300L);
            }
            return GameScreen.messageQueue.active && GameScreen.messageQueue.count == 5;
        });
        chooseRow(3);
        waitFor("item 219 bought", () -> countOf(219) == 1);

        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        java.lang.reflect.Method travel = GameServer.class.getDeclaredMethod("travel", find.getReturnType(), int.class,
                int.class, int.class);
        find.setAccessible(true);
        travel.setAccessible(true);
        Object connection = find.invoke(server, self.name);
        java.lang.reflect.Field chr = connection.getClass().getDeclaredField("chr");
        chr.setAccessible(true);
        java.lang.reflect.Field bagField = chr.getType().getDeclaredField("bag");
        bagField.setAccessible(true);
        java.util.List<?> bag = (java.util.List<?>) bagField.get(chr.get(connection));
        int index = 0;
        while (((int[]) bag.get(index))[0] != 219) {
            index++;
        }
        synchronized (server) {
            travel.invoke(server, connection, 23, 0, 24);
        }
        waitFor("map 23", () -> Config.mapId == 23 && World.exits.length > 0 && !self.moving);
        GameScreen.clearPanels();
        java.lang.reflect.Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        java.io.PrintStream err = System.err;
        System.setOut(new java.io.PrintStream(log, true));
        System.setErr(new java.io.PrintStream(log, true));
        verbose.set(null, true);
        try {
            openList(42);
            chooseRow(4);
            assertSame(AutoPlayer.itemHandler, AutoPlayer.currentState);
            waitForWalk("map 24", () -> Config.mapId == 24);
            waitForWalk("its spot", () -> self.posX == 365 && self.posY == 335);
            waitFor("the item used there", () -> log.toString().indexOf("cmd 11 ") >= 0);
            Thread.sleep(2000L);
        } finally {
            verbose.set(null, false);
            System.setOut(out);
            System.setErr(err);
            AutoPlayer.currentState = null;
        }
        assertEquals("uses", 1, log.toString().split("cmd 11 ").length - 1);
        assertEquals("the bag index sent", index, Player.getItem(219).itemId);
        assertEquals("the item kept", 1, countOf(219));
        assertEquals(log.toString(), -1, log.toString().indexOf("Exception"));
    }

    /** The stand-in puts the player on a map's zone 0 at its start point (as its `map` console line does). */
    private static void putOn(int map) throws Exception {
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        java.lang.reflect.Method travel = GameServer.class.getDeclaredMethod("travel", find.getReturnType(), int.class,
                int.class, int.class);
        find.setAccessible(true);
        travel.setAccessible(true);
        AutoPlayer.currentState = null;
        Thread.sleep(300L);
        synchronized (server) {
            travel.invoke(server, find.invoke(server, Player.getLocalPlayer().name), map, 0, -1);
        }
        waitFor("map " + map, () -> Config.mapId == map && Config.levelId == 0 && World.exits.length > 0
                && Player.getLocalPlayer().posX == 200 && !Player.getLocalPlayer().moving);
        GameScreen.clearPanels();
    }

    /** The stand-in's own level line (`level <character> <n>`): the level set, its exp 0. */
    private static void setLevel(int level) throws Exception {
        java.lang.reflect.Method set = GameServer.class.getDeclaredMethod("level", String.class, int.class);
        set.setAccessible(true);
        set.invoke(server, Player.getLocalPlayer().name, level);
        waitFor("level " + level, () -> Player.getLocalPlayer().level == level);
    }

    /** The * menu's row of a task (the rows after 1111-1115: 1116 ... 1128). */
    private static void startTask(int action) throws Exception {
        GameScreen.clearPanels();
        GameScreen.messageQueue.active = false; // a list left open (a bot's trade rows), as a user closes it
        openList(42);
        chooseRow(5 + action - 1116);
    }

    /** The list row of a bag item (the bag's rows are its items in order). */
    private static int bagRow(int templateId) {
        Job[] bag = Player.getLocalPlayer().inventory;
        int row = 0;
        for (int i = 0; bag[i] == null || bag[i].template.itemId != templateId; i++) {
            row += bag[i] != null ? 1 : 0;
        }
        return row;
    }

    private interface Logged {
        void run(ByteArrayOutputStream log) throws Exception;
    }

    /** Runs a step while the stand-in logs each message it gets here; the bot state is dropped after. */
    private static void logged(Logged step) throws Exception {
        java.lang.reflect.Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(log, true));
        verbose.set(null, true);
        try {
            step.run(log);
        } finally {
            verbose.set(null, false);
            System.setOut(out);
            AutoPlayer.currentState = null;
        }
    }

    private static java.util.concurrent.Callable<Boolean> logHas(ByteArrayOutputStream log, String text) {
        return () -> log.toString().indexOf(text) >= 0;
    }

    // The * menu's row 1119 (CombatAction), then the bag row of item 219: the task uses that kind of item (11)
    // when no monster of its target kind (0, the quarries, which it hunts first) is left.
    @Test
    public void if_starRowUsesAnItemKind() throws Exception {
        putOn(1);
        logged(log -> {
            startTask(1119);
            chooseRow(bagRow(219));
            assertTrue(AutoPlayer.currentState instanceof CombatAction);
            waitForWalk("item 219 used", logHas(log, "cmd 11 "));
        });
    }

    // The * menu's row 1120 (ItemRefillState, the Clerk's timed task) asks the Clerk for the timed task (29 to
    // NPC 25, line 2), keeps its status (-30/2: the map it is for, its kind) and hunts that kind (0) there (60).
    @Test
    public void ig_starRowTakesTheClerksTimedTask() throws Exception {
        putOn(1);
        logged(log -> {
            startTask(1120);
            waitFor("the timed task's status", () -> Player.findFrameInfo(1) != null);
            assertEquals(1, Player.findFrameInfo(1).frameHeight);
            assertEquals(0, Player.findFrameInfo(1).frameWidth);
            waitForWalk("the quarry hit", logHas(log, "cmd 60 "));
        });
    }

    // The * menu's row 1128 (WorldRallyTask), the bag row of item 219, then the row of another player: the task
    // asks that player to trade (43); when the other asks back the trade opens, it offers its items of that kind
    // (45) and confirms (46); once the other confirms, the item is gone.
    @Test
    public void ih_starRowTradesAnItemKindToAPlayer() throws Exception {
        putOn(1);
        final String name = "buyer" + server.getPort() % 1000;
        final Peer peer = new Peer(name);
        waitFor("the other player on the map", () -> World.findByName(name) != null);
        final int before = countOf(219);
        assertTrue(before > 0);
        logged(log -> {
            startTask(1128);
            chooseRow(bagRow(219));
            chooseRow(World.players.indexOf(World.findByName(name)));
            waitFor("the trade asked", logHas(log, "cmd 43 "));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(Player.getLocalPlayer().id);
            peer.send(43, bytes.toByteArray());
            waitFor("the offer", logHas(log, "cmd 45 "));
            waitForWalk("the confirm", logHas(log, "cmd 46 "));
            peer.send(46, new byte[0]);
            waitFor("the item traded", () -> countOf(219) < before);
        });
        peer.socket.close();
    }

    // The * menu's row 1129 (AimTask) with a bag row: at the Gatekeeper it sends 102 with the item's index; row
    // 1131 (CleanupTask) enters the zone again (28), the map entry filling it anew.
    @Test
    public void iha_starRowsAimAndEnterTheZoneAgain() throws Exception {
        putOn(1);
        logged(log -> {
            startTask(1129);
            chooseRow(0);
            waitFor("102 sent", logHas(log, "cmd 102 "));
            startTask(1131);
            waitFor("28 sent", logHas(log, "cmd 28 "));
            waitFor("the zone entered again", logHas(log, "entered map 1 zone 0"));
        });
    }

    // The * menu's row 1127 (WaitState) waits for a trade: another player asks, the question's yes opens it; the
    // task offers (45), waits for the other's offer and then confirms (46).
    @Test
    public void ii_starRowWaitsForATrade() throws Exception {
        putOn(1);
        final String name = "giver" + server.getPort() % 1000;
        final Peer peer = new Peer(name);
        waitFor("the other player on the map", () -> World.findByName(name) != null);
        logged(log -> {
            startTask(1127);
            assertTrue(AutoPlayer.currentState instanceof WaitState);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(Player.getLocalPlayer().id);
            peer.send(43, bytes.toByteArray());
            waitFor("the question", () -> GameScreen.overlay == GameScreen.dialog);
            key(-6);
            waitFor("the task's offer", logHas(log, "cmd 45 "));
            bytes.reset();
            out.writeInt(0);
            out.writeByte(0);
            peer.send(45, bytes.toByteArray());
            waitForWalk("the task's confirm after the other's offer", logHas(log, "cmd 46 "));
        });
        peer.socket.close();
    }

    // The * menu's row 1118 (ClearTask) at the Merchant sends 16 for each item in `slots` (the bag) and ends by itself
    // (1116, which sells the bag, is ija_).
    @Test
    public void ij_starRowSellsAtTheMerchant() throws Exception {
        putOn(1);
        logged(log -> {
            startTask(1118);
            waitFor("16 sent", logHas(log, "cmd 16 "));
            waitFor("the task done", () -> AutoPlayer.currentState == null);
        });
    }

    // The * menu's row 1117 (AutoHuntTask: follow the party) keeps the map and zone it was started on: moved to
    // another zone, it walks to the Gatekeeper and asks for its zone again (28).
    @Test
    public void ik_starRowKeepsItsZone() throws Exception {
        putOn(1);
        startTask(1117);
        assertTrue(AutoPlayer.currentState instanceof AutoHuntTask);
        ServerActions.getInstance().sendByteJ(1, -1);
        waitFor("zone 1", () -> Config.levelId == 1);
        waitForWalk("back in zone 0", () -> Config.levelId == 0);
        AutoPlayer.currentState = null;
    }

    // The * menu's rows 1122 and 1123 (ModeTask 0 and 1) change the zone (by the Gatekeeper, the route list
    // 36 and 28) away from the zone of their mode; the bot menu's stop row (its first) stops them.
    @Test
    public void il_starRowsChangeZoneByTheirMode() throws Exception {
        putOn(1);
        startTask(1122);
        waitForWalk("another zone than 0", () -> Config.levelId != 0);
        startTask(1123);
        waitForWalk("another zone than 1", () -> Config.levelId != 1 && AutoPlayer.currentState instanceof ModeTask);
        GameScreen.clearPanels();
        openList(-7);
        chooseRow(0);
        waitFor("the bot stopped", () -> AutoPlayer.currentState == null);
    }

    // The * menu's row 1124 (MoveToTargetState: back to SettingsForm4's map and zone; 2 and 20 unless the form
    // says otherwise), with the level's exp at 0: it walks through the exit to map 2.
    @Test
    public void im_starRowGoesToTheFormsMap() throws Exception {
        putOn(1);
        setLevel(2);
        startTask(1124);
        waitForWalk("map 2", () -> Config.mapId == 2);
        AutoPlayer.currentState = null;
    }

    // The * menu's row 1125 (TierTask) below level 30 has no map to head for: it stays on its map, walking nowhere.
    @Test
    public void ima_starRowBelowLevel30StaysOnItsMap() throws Exception {
        putOn(1);
        setLevel(1);
        startTask(1125);
        assertTrue(AutoPlayer.currentState instanceof TierTask);
        for (int i = 0; i < 30; i++) {
            assertTrue("on map 1, not walking", Config.mapId == 1 && !Player.getLocalPlayer().moving);
            Thread.sleep(100L);
        }
        AutoPlayer.currentState = null;
    }

    // The * menu's row 1125 (TierTask) at level 30 heads for its map (91) through the exits: map 2 first.
    @Test
    public void in_starRowHeadsForTheTierMap() throws Exception {
        putOn(1);
        setLevel(30);
        startTask(1125);
        waitForWalk("map 2 on its way", () -> Config.mapId == 2);
        AutoPlayer.currentState = null;
    }

    // The * menu's row 1126 (TutorialScreen) without item 266 in the bag chooses the Elder's first line (29, 47).
    @Test
    public void io_starRowTalksToTheElder() throws Exception {
        putOn(1);
        logged(log -> {
            startTask(1126);
            waitFor("the Elder's line chosen", logHas(log, "cmd 47 "));
            assertTrue(log.toString().indexOf("cmd 29 ") >= 0);
        });
    }

    // The * menu's row 1121 (LevelState) on map 1 asks the Clerk for the level's status (-30/2 id 0) and its
    // fight: the stand-in puts the character on the level's fight map (139), where it hunts the status's kind until
    // two are done, leaves (36 takes it home) and has the level cleared by the Clerk.
    @Test
    public void ip_starRowClearsTheLevel() throws Exception {
        putOn(1);
        logged(log -> {
            startTask(1121);
            waitFor("the level's status", () -> Player.getSession(0) != null);
            waitForWalk("the fight map", () -> Config.mapId == 139);
            assertTrue(log.toString().indexOf("put on map 139") >= 0);
            waitForWalk("the level's kind hunted", logHas(log, "done 2 of 2"));
            waitForWalk("the level cleared at home", logHas(log, "Level 1 cleared"));
        });
    }

    // The * menu's row 1130 (BatchSender) with the score list empty ends (the bot's running flag it set is cleared);
    // the command bot's on/off row (#, its tenth) then starts the bot on its first press, and stops it on the next.
    @Test
    public void iq_starRowSendsTheScoreListAndEnds() throws Exception {
        putOn(1);
        startTask(1130);
        waitFor("the task ended", () -> !AutoPlayer.running);
        GameScreen.clearPanels();
        openList(35);
        chooseRow(9);
        waitFor("the command bot on", () -> AutoPlayer.running);
        openList(35);
        chooseRow(9);
        waitFor("the command bot off", () -> !AutoPlayer.running);
    }

    private static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    // Register from the log-in screen: the account row's screen, its options list (left soft key), the register
    // row, four fields typed, the centre key (with touch the right soft key) and the question's left soft key send 118 and the stand-in answers;
    // back (left soft key) and proceed (centre key) keep the account, whose new log-in row logs in with it.
    @Test
    public void j_registerFromTheLogInScreenAndLogIn() throws Exception {
        NetworkClient.getInstance().reset();
        GameScreen.clearPanels();
        GameScreen.scoreboard.show();
        GameScreen.scoreboard.onAction(1001, null);
        waitFor("the account screen", () -> GameScreen.currentScreen == GameScreen.stage);
        openList(-6);
        chooseRow(GameScreen.touchEnabled ? 2 : 3);
        String name = "alice" + server.getPort() % 1000;
        type(name);
        key(-2);
        type("secret");
        key(-2);
        type("secret");
        int centre = GameScreen.touchEnabled ? -7 : -5; // with touch the screen's centre key is its right soft key
        key(centre);
        waitFor("the question", () -> GameScreen.overlay == GameScreen.dialog);
        key(-6);
        waitFor("the stand-in's answer", () -> GameScreen.overlay == GameScreen.dialog && NetworkClient.getInstance().isConnected());
        Thread.sleep(300L);
        press(5);
        key(-6);
        key(centre);
        waitFor("the log-in menu with the account's row", () -> GameScreen.currentScreen == GameScreen.scoreboard
                && name.equals(MenuScreen2.pendingName));
        GameScreen.scoreboard.onAction(1003, null);
        waitFor("logged in as the new account: no characters yet", () -> SlotSelectScreen.getInstance().slotNames[0] == null
                && (GameScreen.currentScreen == MenuScreen.getInstance() || GameScreen.currentScreen == SlotSelectScreen.getInstance()));
        assertEquals(name, MenuScreen2.playerName);
    }

    // Clear data, a row of the account screen's options list: no store of this client is left.
    @Test
    public void k_clearDataLeavesNoStore() throws Exception {
        GameScreen.clearPanels();
        GameScreen.scoreboard.show();
        GameScreen.scoreboard.onAction(1001, null);
        waitFor("the account screen", () -> {
            if (GameScreen.overlay == GameScreen.dialog) {
                key(-6); // with a saved account the row first asks to go on
            }
            return GameScreen.currentScreen == GameScreen.stage;
        });
        openList(-6);
        java.util.concurrent.Callable<Boolean> noStore = () -> {
            String[] names = stores.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].charAt(0) == 'b') {
                    return false;
                }
            }
            return true;
        };
        assertTrue(!noStore.call());
        chooseRow(GameScreen.touchEnabled ? 1 : 2);
        waitFor("no store of this client", noStore);
    }

    // The * menu's row 1116 (AttackTask) with two kinds in the bag (red and blue potions, bought from the Merchant,
    // lines 0 and 1 of his menu) sells both: it sends 17 for each bag index back to back, and each index still
    // names its item after the sale before it; the bag that 11 lists after holds neither.
    @Test
    public void ija_starRow1116SellsABagOfTwoKindsWhole() throws Exception {
        putOn(1);
        final Player self = Player.getLocalPlayer();
        waitForWalk("the merchant beside the player", () -> {
            Player merchant = World.findPlayerOfType(5); // the map entry that putOn asked for may come late
            if (merchant != null && !self.moving && self.nearbyObject != merchant) {
                Player.walkTo(merchant.posX, merchant.posY + 10);
            }
            return merchant != null && !self.moving && self.nearbyObject == merchant && !World.isActionLocked();
        });
        for (int line = 0; line < 2; line++) {
            final int template = line + 1;
            final int before = countOf(template);
            waitFor("the merchant's menu", () -> {
                if (!GameScreen.messageQueue.active) {
                    key(-5);
                    Thread.sleep(300L);
                }
                return GameScreen.messageQueue.active && GameScreen.messageQueue.count == 5;
            });
            chooseRow(line);
            waitFor("potion " + template + " bought", () -> countOf(template) == before + 1);
            GameScreen.clearPanels();
        }
        logged(log -> {
            startTask(1116);
            waitFor("the task done", () -> AutoPlayer.currentState == null);
            waitFor("both kinds sold", () -> countOf(1) == 0 && countOf(2) == 0);
            assertEquals("17 for each", 2, log.toString().split("cmd 17 ").length - 1);
        });
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    // The twins of issue 77's faults, called directly: a flame layer asked for 20 moves its ten; the settings form
    // shows the saved sound choice; the level box answered with no number keeps the level; a tap released just past
    // a short menu's last row chooses that row; a tab removed from a list that fits leaves a scroll limit of 0; a
    // timed play set later ends a minute on; a tile asked within the minute is not ready; the start menu paints with
    // no server saved; a tap on the referral field focuses it; the box shown after one without its right button has
    // the field's button; a route with no usable point returns; the centre key fires the open chat's centre button;
    // the sine tables hold degrees times 1024.
    @Test
    public void zz_twinsOfIssue77() throws Exception {
        new Swarm((byte) 1, false, 20).update();

        String soundKey = (String) field(SettingsForm4.class, "soundKey");
        boolean sound = SettingsForm4.soundEnabled;
        RecordStorage.writeByte(soundKey, -1);
        try {
            assertEquals(1, ((javax.microedition.lcdui.ChoiceGroup) field(new SettingsForm4(), "soundChoice")).getSelectedIndex());
        } finally {
            RecordStorage.writeByte(soundKey, sound ? 1 : -1);
            SettingsForm4.soundEnabled = sound;
        }

        int levelL = AutoPlayer.levelL;
        GameScreen.inputForm.field.setText("x");
        GameMenuController.getInstance().handleCommand(1576, null);
        assertEquals(levelL, AutoPlayer.levelL);

        final int[] got = new int[1];
        SyncVector rows = new SyncVector();
        for (int i = 0; i < 2; i++) {
            rows.addElement(new MenuItem("", (id, data) -> got[0] = id, 77001 + i, null));
        }
        ScrollMenu menu = new ScrollMenu();
        menu.setItems(rows);
        int x = (Integer) field(menu, "panelX") + 2 * 60 - 3;
        setField(menu, "scrollHistory", new int[] {x + 6, x + 6, x + 6});
        setField(menu, "dragStartPos", x);
        setField(menu, "dragging", true);
        GameScreen.pointerX = x + 6;
        GameScreen.pointerHeld = true;
        menu.handleInput();
        for (int i = 0; i < 10; i++) {
            menu.updateScroll();
        }
        assertEquals(77002, got[0]);

        SyncVector tabs = OptionsMenu2.getInstance().tabs;
        Object[] saved = new Object[tabs.size()];
        tabs.copyInto(saved);
        tabs.removeAllElements();
        try {
            Contact tab = new Contact("tabber", 2);
            tabs.addElement(tab);
            menu.onAction(1000, tab);
            assertEquals(0, field(ScrollMenu.class, "maxScroll"));
        } finally {
            for (Object t : saved) {
                tabs.addElement(t);
            }
        }

        AnimatedSprite timed = new AnimatedSprite();
        long now = System.currentTimeMillis();
        timed.setTiming(60000L);
        assertTrue(timed.deadlineMillis >= now + 60000L);

        assertTrue(!Draw.isTileReady(30001));
        assertTrue(!Draw.isTileReady(30001));

        String serverKey = (String) field(MenuScreen2.class, "savedServerKey");
        int server = RecordStorage.readByte(serverKey);
        if (server != -1) {
            lib.RecordStore.beleteRecordStore(serverKey);
        }
        try {
            GameScreen.scoreboard.paint(new ScaledGraphics(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()));
        } finally {
            if (server != -1) {
                RecordStorage.writeByte(serverKey, server);
            }
        }

        Object signUp = field(RegistrationScreen.class, "instance");
        RegistrationScreen screen = new RegistrationScreen();
        try {
            setField(screen, "extendedMode", true);
            EditField referral = (EditField) field(screen, "referralField");
            GameScreen.pointerX = referral.left + 2;
            GameScreen.pointerY = referral.top + 2;
            GameScreen.pointerHeld = true;
            screen.handleInput();
            assertEquals(3, field(screen, "focusedField"));
        } finally {
            GameScreen.pointerHeld = false;
            setField(screen, "instance", signUp);
        }

        GameScreen.inputForm.showTextOnly("one", null, 0);
        GameScreen.inputForm.show("two", null, 0);
        assertSame(GameScreen.inputForm.field.menuItem, GameScreen.inputForm.actorA);
        GameScreen.clearPanels();

        int map = Config.mapId;
        SyncVector[] xs = AutoPlayer.slotTypes, ys = AutoPlayer.slotCounts;
        try {
            Config.mapId = 0;
            AutoPlayer.slotTypes = new SyncVector[] {new SyncVector()};
            AutoPlayer.slotCounts = new SyncVector[] {new SyncVector()};
            AutoPlayer.slotTypes[0].addElement(Integer.valueOf(5000));
            AutoPlayer.slotCounts[0].addElement(Integer.valueOf(5000));
            Thread bot = new Thread(() -> new ResetAction().selectTarget(-1, false));
            bot.setDaemon(true);
            bot.start();
            bot.join(3000L);
            assertTrue(!bot.isAlive());
        } finally {
            Config.mapId = map;
            AutoPlayer.slotTypes = xs;
            AutoPlayer.slotCounts = ys;
        }

        Options chat = Options.getInstance();
        MenuItem next = chat.retryTimer;
        final int[] centre = new int[1];
        try {
            chat.retryTimer = new MenuItem("", (id, data) -> centre[0] = id, 77003, null);
            chat.chatOpen = true;
            GameScreen.keyPressedState[5] = true;
            new BaseScreen().handleSoftKeys();
            waitFor("the chat's centre button", () -> centre[0] == 77003);
        } finally {
            chat.chatOpen = false;
            chat.retryTimer = next;
        }

        assertEquals(1024, MathUtil.sin(90));
        assertEquals(-1024, MathUtil.cos(180));
    }

    // Issue 79, called directly: an animation run past its last timing entry wraps at once (and a plain one is
    // finished) in each timing mode; an id added to a full id list lands in the list the bot reads; a saved list longer
    // than the list loads with its unfilled slots free (-1); a key typed again after a delete, and a digit typed twice.
    @Test
    public void zz_g2Issue79() throws Exception {
        for (long timing : new long[] {-2L, 0L, 60000L, -1L}) { // -2: none set (mode 0); then modes 1, 2 and 3
            AnimatedSprite sprite = new AnimatedSprite();
            sprite.frames.addElement("frame");
            sprite.frameTimings = new byte[] {0, 0};
            sprite.delayMillis = 1000;
            if (timing != -2L) {
                sprite.setTiming(timing);
            }
            sprite.advance();
            sprite.advance();
            assertEquals("frame index, timing " + timing, (byte) 0, field(sprite, "frameIndex"));
            assertEquals("finished, timing " + timing, timing == -2L || timing == 0L, sprite.finished);
        }

        String[] names = {"pickList", "pickupIds", "protectedIds", "ignoredIds"};
        short[][] lists = {AutoPlayer.pickList, AutoPlayer.pickupIds, AutoPlayer.protectedIds, AutoPlayer.ignoredIds};
        try {
            for (String name : names) {
                short[] full = new short[10];
                for (int i = 0; i < full.length; i++) {
                    full[i] = (short) (7900 + i);
                }
                AutoPlayer.class.getField(name).set(null, full);
                AutoPlayer.addValue(full, (short) 7910);
                assertTrue(name + " holds the added id", AutoPlayer.contains((short[]) AutoPlayer.class.getField(name).get(null), (short) 7910));
            }

            String settingsKey = (String) field(GameController.class, "settingsKey");
            byte[] settings = RecordStorage.readRecord(settingsKey);
            GameController.saveSettings();
            try {
                AutoPlayer.pickupIds = new short[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                AutoPlayer.protectedIds = new short[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                GameController.loadSettings();
                for (short[] loaded : new short[][] {AutoPlayer.pickupIds, AutoPlayer.protectedIds}) {
                    assertEquals(7910, loaded[10]);
                    for (int i = 11; i < loaded.length; i++) {
                        assertEquals("loaded slot " + i, -1, loaded[i]);
                    }
                }
            } finally {
                if (settings != null) {
                    RecordStorage.writeRecord(settingsKey, settings);
                } else {
                    lib.RecordStore.beleteRecordStore(settingsKey);
                }
            }
        } finally {
            for (int i = 0; i < names.length; i++) {
                AutoPlayer.class.getField(names[i]).set(null, lists[i]);
            }
        }

        // Issue 81: a zero, a delete (the delete key, or the field's soft key), then a zero again types it again; a
        // digit key whose letters are hidden types its digit each time.
        boolean letters = BackButton.typedLetters;
        BackButton.typedLetters = false;
        try {
            BackButton box = new BackButton();
            box.handleKey('0');
            box.handleKey(8);
            box.handleKey('0');
            box.onAction(1000, null);
            box.handleKey('0');
            box.handleKey('1');
            box.handleKey('1');
            assertEquals(" 11", box.getText());
        } finally {
            BackButton.typedLetters = letters;
        }
    }

    // Issue 83: each settings form saved with its first number left empty stays on screen (find 90, F1); the bot
    // menu's tick limit (15011) is stored under the key start-up reads (F5); a word wider than the line wraps whole
    // (F2); a lookup table equals itself and one with the same entries (F3); a branch effect spawned open is open (F4).
    @Test
    public void zz_g2Issue83() throws Exception {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance);
        try {
            for (javax.microedition.lcdui.Form form : new javax.microedition.lcdui.Form[] {new OptionsForm(), new SettingsForm(),
                    new SettingsForm3(), new SettingsForm4(), new ConfigScreen(), new FilterScreen(), new AreaSettings()}) {
                String name = form.getClass().getSimpleName();
                display.setCurrent(form);
                waitFor(name + " shown", () -> display.getCurrent() == form);
                for (int i = 0; i < form.size(); i++) {
                    if (form.get(i) instanceof javax.microedition.lcdui.TextField) {
                        ((javax.microedition.lcdui.TextField) form.get(i)).setString("");
                        break;
                    }
                }
                String save = form instanceof OptionsForm || form instanceof SettingsForm4 ? "saveCommand" : "okCommand";
                ((javax.microedition.lcdui.CommandListener) form).commandAction((javax.microedition.lcdui.Command) field(form, save), form);
                final boolean[] done = new boolean[1];
                display.callSerially(() -> done[0] = true);
                waitFor(name + "'s queued screen changes run", () -> done[0]);
                assertSame("find 90: " + name + " saved with an empty number stays on screen", form, display.getCurrent());
            }
        } finally {
            display.setCurrent(GameCanvas.instance);
            waitFor("the game canvas back", () -> display.getCurrent() == GameCanvas.instance);
        }

        String tickKey = (String) field(GameMenuController.class, "keyTickLimit");
        long tick = GameMenuController.tickLimit;
        String stored = RecordStorage.readString(tickKey);
        try {
            GameScreen.inputForm.field.setText("250");
            GameMenuController.getInstance().handleCommand(15011, null);
            assertEquals("F5: tick limit stored", "250", RecordStorage.readString(tickKey));
        } finally {
            GameMenuController.tickLimit = tick;
            if (stored != null) {
                RecordStorage.writeString(tickKey, stored);
            } else if (RecordStorage.readString(tickKey) != null) {
                lib.RecordStore.beleteRecordStore(tickKey);
            }
        }

        BitmapFont font = BitmapFont.bodyFont;
        StringBuilder joined = new StringBuilder();
        for (Object line : font.wrapText("abcdefghij", font.measureWidth("abc")).toArray()) {
            joined.append(line);
        }
        assertEquals("F2: a long word wraps whole", "abcdefghij", joined.toString());

        LookupTable table = new LookupTable(), same = new LookupTable();
        table.put("k", "v");
        same.put("k", "v");
        assertTrue("F3: a table equals itself and its like", table.equals(table) && table.equals(same));

        SyncVector nodes = new SyncVector();
        nodes.addElement(new Placement(60, 0));
        BranchEffect.spawn(nodes, new Placement(0, 0), false, 0);
        Object effect = null;
        for (Object actor : Actor.actors.toArray()) {
            if (actor instanceof BranchEffect) {
                effect = actor;
            }
        }
        try {
            assertEquals("F4: spawned open", false, field(effect, "growing"));
        } finally {
            Actor.actors.removeElement(effect);
        }
    }
}
