package app.game2;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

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
    private static PlayScreen firstScreen;

    @BeforeClass
    public static void startDeviceServerAndClient() throws Exception {
        server = TestDevice.startServer();
        TestDevice.standUp(server);
        new GameMidlet();
        firstScreen = GameCanvas.currentScreen;
    }

    @AfterClass
    public static void stop() {
        GameCanvas.running = false;
        ServerConnection.getInstance().resetSession();
        server.stop();
    }

    // The loading screen leads on to the start menu, whose one server is the suite's Server-Host/Server-Port.
    @Test
    public void a_startShowsTheStartMenuWithTheSuitesServer() throws Exception {
        assertTrue(firstScreen instanceof LoadingScreen);
        assertNotNull(GameMidlet.instance);
        assertTrue(ServerConnection.getInstance().handler instanceof Codec);
        waitFor("the start menu", () -> GameCanvas.currentScreen instanceof ServerSelectScreen);
        assertSame(GameCanvas.networkHandler, GameCanvas.currentScreen);
        assertEquals("127.0.0.1", GameMidlet.statusText);
        assertEquals(server.getPort(), GameMidlet.sessionId);
    }

    // Picking a server in the start menu's list makes it the one the client connects to.
    @Test
    public void b_pickingAServerSetsHostPortAndMode() throws Exception {
        GameMidlet.values = new String[] {"127.0.0.1", "localhost"};
        GameMidlet.sizes = new short[] {(short) server.getPort(), 15000};
        GameMidlet.flags = new byte[] {0, 3};
        GameCanvas.networkHandler.onEvent(20001, null);
        assertEquals("localhost", GameMidlet.statusText);
        assertEquals(15000, GameMidlet.sessionId);
        assertEquals(3, GameMidlet.mode);
        GameCanvas.networkHandler.onEvent(20000, null);
        assertEquals("127.0.0.1", GameMidlet.statusText);
        assertEquals(server.getPort(), GameMidlet.sessionId);
    }

    // A task pushed over the running one ends with popState and the interrupted task goes on.
    @Test
    public void c_botTaskStackAndBagQueries() {
        AutoBot farming = new DefaultMenu();
        AutoBot event = new DailyEventTask();
        GameBot.currentTask = farming;
        GameBot.pushState(event);
        assertSame(event, GameBot.currentTask);
        GameBot.popState();
        assertSame(farming, GameBot.currentTask);
        GameBot.popState();
        assertNull(GameBot.currentTask);

        Player local = Player.getLocalPlayer();
        GameItem[] saved = local.inventory;
        local.inventory = new GameItem[4];
        GameItem potion = new GameItem();
        potion.info = new UnitType((short) 7, (byte) 0, (byte) 0, "", "", (byte) 0, (short) 0, (short) 0, true);
        potion.tier = 2;
        potion.count = 5;
        local.inventory[2] = potion;
        assertEquals(3, GameBot.countEmptyInvSlots());
        assertEquals(2, GameBot.indexOfItemType(7));
        assertEquals(-1, GameBot.indexOfItemType(8));
        assertEquals(5, Player.countItems(7));
        local.inventory = saved;
    }

    // Registers, logs in, makes a character, goes back, logs in again, selects the character and enters the map:
    // the map's monsters, NPCs and ground items are in the client's state.
    @Test
    public void d_logInSelectCharacterEnterMapSeeMonsters() throws Exception {
        String name = "tester" + server.getPort();
        GameCanvas.submitStatistics(3);
        PacketSender.getInstance().sendLoginInfo();
        PacketSender.getInstance().sendNamedTrio(name, "secret", "a@b.c");
        Thread.sleep(500L);
        ServerSelectScreen.pendingUserName = name;
        ServerSelectScreen.pendingServerUrl = "secret";
        GameCanvas.networkHandler.onEvent(1003, null);
        waitFor("character creation", () -> GameCanvas.currentScreen instanceof LevelSelectScreen);
        PacketSender.getInstance().sendTextTwoBytes("hero" + server.getPort() % 1000, 0, 0);
        waitFor("the map after creating", () -> GameCanvas.currentScreen instanceof Session);

        ServerConnection connection = ServerConnection.getInstance();
        Thread[] old = {connection.sendThread, connection.receiveThread, connection.keepAliveThread};
        connection.resetSession();
        for (Thread thread : old) {
            // the old reader's end closes whatever connection is up by then, and the old guard (woken by the close)
            // closes whatever connection is still opening: the user's next log-in comes after them
            thread.join(5000L);
        }
        waitFor("the start menu again", () -> GameCanvas.currentScreen == GameCanvas.networkHandler);
        ServerSelectScreen.pendingUserName = name;
        ServerSelectScreen.pendingServerUrl = "secret";
        GameCanvas.networkHandler.onEvent(1003, null);
        waitFor("the character list", () -> GameCanvas.currentScreen instanceof SlotMenuScreen);
        SlotMenuScreen list = SlotMenuScreen.getInstance();
        assertEquals("hero" + server.getPort() % 1000, list.names[0]);
        assertNull(list.names[1]);
        list.onEvent(1000, null);
        waitFor("the map", () -> GameCanvas.currentScreen instanceof Session && Session.items.size() > 0);

        Player local = Player.getLocalPlayer();
        assertEquals(list.names[0], local.name);
        assertEquals(1, Config.currentMap);
        assertEquals(6, Session.items.size());
        Item monster = (Item) Session.items.elementAt(0);
        assertTrue(monster.count > 0 && monster.count == monster.price);
        assertEquals(6, Session.npcs.size());
        assertNotNull(Session.findNpc(1));
        assertTrue(Session.units.size() >= 2);
    }

    private static void pressFire() {
        GameCanvas.instance.onKeyPressed(-5);
        GameCanvas.instance.onKeyReleased(-5);
    }

    private static int linesWith(String text) {
        int n = 0;
        for (int t = 0; t < MenuNavigator.getInstance().tabs.size(); t++) {
            ObjectList lines = ((ChatLog) MenuNavigator.getInstance().tabs.elementAt(t)).lines;
            for (int j = 0; j < lines.size(); j++) {
                n += String.valueOf(lines.elementAt(j)).indexOf(text) >= 0 ? 1 : 0;
            }
        }
        return n;
    }

    // On the map as a user plays it: fire beside a monster hits it until it dies, fire on an item picks it up into
    // the bag, the bag item is used, map and private chat come back, and fire beside an NPC opens its menu whose
    // choice the NPC answers (the guard tells where the walk brought the player).
    @Test
    public void e_attackPickUpUseItemChatAndTalkToAnNpc() throws Exception {
        final Item monster = Session.findItem(0);
        Player.walkTo(monster.worldX, monster.worldY + 16);
        final int fullHp = monster.count;
        waitFor("the monster's death", () -> {
            pressFire();
            Thread.sleep(300L);
            return monster.status == 0;
        });
        assertTrue(fullHp > 0 && monster.count == 0);

        final Unit ground = (Unit) Session.units.elementAt(0);
        final int before = Player.countItems(ground.unitType.id);
        Player.walkTo(ground.targetX, ground.targetY);
        pressFire();
        waitFor("the item in the bag", () -> Player.countItems(ground.unitType.id) == before + 1);
        assertTrue(Session.findUnit(ground.typeId) == null);
        PacketSender.getInstance().sendByteAndCheck(GameBot.indexOfItemType(ground.unitType.id));
        waitFor("the item used", () -> Player.countItems(ground.unitType.id) == before);

        String me = Player.getLocalPlayer().name;
        Session.getInstance().submit("hello all", null);
        Session.getInstance().submit("psst", me);
        waitFor("map chat and the private line", () -> linesWith("hello all") == 1 && linesWith("psst") == 2);

        MapUnit guard = (MapUnit) Session.findNpc(2);
        Player.walkTo(guard.posX - 4, guard.posY - 8);
        pressFire();
        waitFor("the NPC menu", () -> GameCanvas.effectsManager.active);
        assertEquals(2, MapUnit.spriteDefs[guard.kind].labels.length);
        GameCanvas.effectsManager.selected = 0;
        GameCanvas.instance.onEvent(88817, null);
        final Field lines = Tooltip.class.getDeclaredField("lines");
        lines.setAccessible(true);
        waitFor("the guard's answer", () -> guard.tooltip != null && java.util.Arrays.toString(
                (String[]) lines.get(guard.tooltip)).indexOf((guard.posX - 4) + "," + (guard.posY - 8)) >= 0);
    }

    private static void press(int keyCode) {
        GameCanvas.instance.onKeyPressed(keyCode);
        GameCanvas.instance.onKeyReleased(keyCode);
    }

    // Waits as waitFor does, through a few of its timeouts (a step that takes long).
    private static void waitLong(String what, int timeouts, Callable<Boolean> condition) throws Exception {
        for (int i = 1; i < timeouts && !condition.call(); i++) {
            try {
                waitFor(what, condition);
            } catch (AssertionError notYet) {
            }
        }
        waitFor(what, condition);
    }

    // Chooses the row of the list menu that is open, as the user does: down to the row, then fire.
    private static void chooseRow(final int row) throws Exception {
        waitFor("a menu", () -> GameCanvas.effectsManager.active);
        for (int i = 0; i < 40 && GameCanvas.effectsManager.selected != row; i++) {
            press(-2);
            Thread.sleep(60L);
        }
        press(-5);
        Thread.sleep(200L);
    }

    // The left soft key in the map opens the bot menu; its first row lists the tasks, whose second (the hunt over
    // the map) runs in the map with the same character and attacks the monsters there on its own.
    @Test
    public void f_botMenuStartsTheHuntThatAttacks() throws Exception {
        final String me = Player.getLocalPlayer().name;
        for (int i = 0; i < 5 && GameCanvas.effectsManager.active; i++) {
            press(-7); // again if the frame dropped it, as the user presses again
            for (int j = 0; j < 20 && GameCanvas.effectsManager.active; j++) {
                Thread.sleep(50L);
            }
        }
        waitFor("the NPC menu closed", () -> !GameCanvas.effectsManager.active);
        Thread.sleep(100L);
        assertNull(GameCanvas.activeDialog);
        press(-6);
        chooseRow(0);
        chooseRow(1);
        waitFor("the bot back in the map", () -> BotMain.running && GameBot.currentTask instanceof MenuEntry
                && GameCanvas.currentScreen instanceof Session && Session.items.size() > 0);
        assertEquals(me, Player.getLocalPlayer().name);
        waitFor("a monster hit by the bot", () -> {
            for (int i = 0; i < Session.items.size(); i++) {
                Item monster = (Item) Session.items.elementAt(i);
                if (monster.count < monster.price) {
                    return true;
                }
            }
            return false;
        });
        Session.getInstance().onEvent(100, null);
        Session.getInstance().onEvent(104, null);
        assertNull(GameBot.currentTask);
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    private static Displayable current() {
        return javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    // The bot menu's forms row opens the home-spot form, whose saved value comes back when the settings are read
    // at the next start (its sound choice shows and keeps the one saved, off); its list row opens the PK exclusion
    // list, whose two names are in its store and come back.
    @Test
    public void g_aFormsValueAndAListsNamesAreKept() throws Exception {
        String soundKey = (String) field(SettingsForm4.class, "soundStoreKey");
        SaveStore.writeByteValue(soundKey, -1); // sound turned off at an earlier save
        Session.getInstance().onEvent(120, null);
        chooseRow(3);
        waitFor("the home-spot form", () -> { // fire again if the frame dropped it, as the user presses again
            if (!(current() instanceof SettingsForm4) && GameCanvas.effectsManager.active) {
                press(-5);
                Thread.sleep(200L);
            }
            return current() instanceof SettingsForm4;
        });
        SettingsForm4 form = (SettingsForm4) current();
        assertEquals(1, ((javax.microedition.lcdui.ChoiceGroup) field(form, "soundChoice")).getSelectedIndex());
        ((TextField) field(form, "startLevelField")).setString("7");
        form.commandAction((Command) field(form, "saveCommand"), form);
        assertEquals(-1, SaveStore.readFirstByte(soundKey)); // still off
        Field startLevel = SettingsForm4.class.getDeclaredField("startLevel");
        startLevel.setAccessible(true);
        startLevel.setInt(null, 0);
        SettingsForm4.loadSettings();
        assertEquals(7, startLevel.getInt(null));

        Session.getInstance().onEvent(120, null);
        chooseRow(4);
        waitFor("the list editor", () -> {
            if (current() == GameCanvas2.instance && GameCanvas.effectsManager.active) {
                press(-5); // again, as above
                Thread.sleep(200L);
            }
            return current() != null && !(current() instanceof SettingsForm4) && current() != GameCanvas2.instance;
        });
        NameListScreen list = NameListScreen.getInstance();
        for (String name : new String[] {"alice", "bobby"}) {
            list.commandAction((Command) field(list, "addCommand"), current());
            ((TextField) field(list, "inputField")).setString(name);
            list.commandAction((Command) field(list, "saveCommand"), current());
        }
        list.commandAction((Command) field(list, "okCommand"), current());
        ((java.util.Vector<?>) field(NameListScreen.class, "items")).removeAllElements();
        Method load = NameListScreen.class.getDeclaredMethod("loadItems");
        load.setAccessible(true);
        load.invoke(null);
        assertTrue(NameListScreen.contains("alice") && NameListScreen.contains("bobby"));
    }

    // A monster next to the player hits it (64 and 12): its HP falls.
    @Test
    public void h_aMonsterBesideThePlayerHitsIt() throws Exception {
        final Player local = Player.getLocalPlayer();
        Item monster = (Item) Session.items.elementAt(0);
        Player.walkTo(monster.worldX, monster.worldY + 16);
        final int full = local.hp;
        waitFor("a hit", () -> local.hp < full && local.hp > 0);
        Player.walkTo(200, 160);
    }

    // A second player on the stand-in's protocol, enough to trade with the client.
    private static final class Peer implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private final List<Object[]> got = new ArrayList<Object[]>();
        final int id;
        private final String name;

        Peer(String name) throws Exception {
            this.name = name;
            socket = new Socket("127.0.0.1", server.getPort());
            out = new DataOutputStream(socket.getOutputStream());
            Thread reader = new Thread(this);
            reader.setDaemon(true);
            reader.start();
            send(-27);
            send(-29, -127, "-1", "", "", "", "", name, 0);
            next(-24);
            send(-28, -125, name, 0, 0);
            id = next(-21).readInt();
            next(2);
        }

        String name() {
            return name;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int cmd = in.readByte();
                    byte[] payload = new byte[in.readUnsignedShort()];
                    in.readFully(payload);
                    synchronized (got) {
                        got.add(new Object[] {cmd, payload});
                        got.notifyAll();
                    }
                }
            } catch (Exception closed) {
            }
        }

        // A message: the command, then bytes (Integer), ints (Long) and texts (String) in order.
        void send(int cmd, Object... fields) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            for (Object f : fields) {
                if (f instanceof String) {
                    d.writeUTF((String) f);
                } else if (f instanceof Long) {
                    d.writeInt(((Long) f).intValue());
                } else {
                    d.writeByte((Integer) f);
                }
            }
            out.writeByte(cmd);
            out.writeShort(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
        }

        DataInputStream next(int cmd) throws Exception {
            long end = System.currentTimeMillis() + 5000L;
            synchronized (got) {
                while (true) {
                    while (!got.isEmpty()) {
                        Object[] m = got.remove(0);
                        if ((Integer) m[0] == cmd) {
                            return new DataInputStream(new ByteArrayInputStream((byte[]) m[1]));
                        }
                    }
                    assertTrue("timed out waiting for " + cmd, System.currentTimeMillis() < end);
                    got.wait(100L);
                }
            }
        }
    }

    // Trade from the map's menu: the client asks the other player (43), who accepts; the trade opens
    // (tradeActive), the partner's offer comes (response 1), the client offers a bag item and confirms, the partner
    // confirms, and the item leaves the client's bag. A server dialog (48) opens a yes/no carrying its event ids.
    @Test
    public void i_tradeWithAnotherPlayerAndAServerDialog() throws Exception {
        final Peer peer = new Peer("peer" + server.getPort() % 1000);
        waitFor("the other player", () -> Session.findPlayer(peer.id) != null);
        Session.getInstance().onEvent(140, null);
        chooseRow(5);
        chooseRow(0);
        int asker = peer.next(43).readInt();
        assertEquals(Player.getLocalPlayer().id, asker);
        peer.send(43, (long) asker);
        waitFor("the trade open", () -> Session.tradeActive);
        peer.send(45, 0L, 0);
        waitFor("the partner's offer", () -> Session.getState().response == 1);
        final GameItem offered = Player.getLocalPlayer().inventory[GameBot.indexOfItemType(1)];
        final int before = Player.countItems(1);
        Session.getInstance().onEvent(4070, offered);
        Session.getInstance().onEvent(408, null);
        peer.next(45);
        peer.next(46);
        peer.send(46);
        waitFor("the trade done", () -> !Session.tradeActive && Player.countItems(1) < before);

        Method dialog = GameServer.class.getDeclaredMethod("dialog", String.class, int.class, int.class, int.class,
                String.class);
        dialog.setAccessible(true);
        dialog.invoke(server, Player.getLocalPlayer().name, 1, 8887, 8888, "trade again?");
        waitFor("the dialog", () -> GameCanvas.activeDialog == GameCanvas.dialog
                && GameCanvas.dialog.centerSprite != null && GameCanvas.dialog.centerSprite.actionId == 8887
                && GameCanvas.dialog.rightSprite.actionId == 8888);
        GameCanvas.dialog.centerSprite.dispatch();
        assertNull(GameCanvas.activeDialog);
    }

    // The map's menu: private chat opens the chat bar aimed at the chosen player, the received chat opens over the
    // map and answers its tab's sender, the profile form and the account screen (register: a tap on its e-mail
    // field picks that field; back to the map) show.
    @Test
    public void j_privateChatReceivedChatProfileAndAccountFromTheMapsMenu() throws Exception {
        final Player other = (Player) Session.players.elementAt(0);
        Session.getInstance().onEvent(140, null);
        chooseRow(8);
        chooseRow(0);
        waitFor("the chat bar", () -> { // fire again if the frame dropped it, as the user presses again
            if (!InputOverlay.getInstance().visible && GameCanvas.effectsManager.active) {
                press(-5);
                Thread.sleep(200L);
            }
            return InputOverlay.getInstance().visible;
        });
        assertEquals(other.name, InputOverlay.getInstance().target);
        InputOverlay.getInstance().visible = false;

        Session.getInstance().onEvent(410, null);
        assertTrue(Session.chatOpen);
        press(-5);
        waitFor("the answer bar", () -> !Session.chatOpen && InputOverlay.getInstance().visible);
        InputOverlay.getInstance().visible = false;

        Session.getInstance().onEvent(411, null);
        waitFor("the profile form", () -> GameCanvas.currentScreen == MainMenu.instance);
        Session.getInstance().show();
        Session.getInstance().onEvent(413, null);
        waitFor("the account screen", () -> GameCanvas.currentScreen == GameCanvas.titleScreen
                && GameCanvas.titleScreen.leftButton.actionId == 20051);
        final TextInputField email = (TextInputField) field(GameCanvas.titleScreen, "emailField");
        final int y = email.top + email.height - 2; // its lower edge: no other field reaches there
        GameCanvas.instance.onPointerPressed(email.left + 2, y);
        GameCanvas.instance.onPointerReleased(email.left + 2, y);
        waitFor("the e-mail field picked", () -> (Integer) field(GameCanvas.titleScreen, "focusIndex") == 3);
        javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
        GameCanvas.titleScreen.leftButton.dispatch();
        waitFor("the map again", () -> GameCanvas.currentScreen == Session.getInstance());
    }

    // With "restart after a disconnect" on, a task whose connection drops logs back in and goes on in the map.
    @Test
    public void k_theBotComesBackAfterTheConnectionDrops() throws Exception {
        Player.option15 = true;
        CycleRunner.waitState[0] = -1;
        Session.getInstance().onEvent(220, null);
        waitFor("the bot in the map", () -> BotMain.running && GameBot.currentTask instanceof WarningScreen
                && GameCanvas.currentScreen == Session.getInstance() && CycleRunner.waitState[0] > 0);
        ServerConnection.getInstance().socket.close();
        waitFor("the bot out of the map", () -> GameCanvas.currentScreen != Session.getInstance());
        waitFor("the bot back in the map", () -> GameCanvas.currentScreen == Session.getInstance()
                && ServerConnection.getInstance().isConnected() && GameBot.currentTask instanceof WarningScreen);
        Session.getInstance().onEvent(104, null);
        Player.option15 = false;
    }

    // The stand-in's log of what the clients send (each command and its size, the dialogs' answers), from now on.
    private static java.io.ByteArrayOutputStream log;
    private static java.io.PrintStream out;

    private static void verbose(boolean on) throws Exception {
        Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        verbose.setBoolean(null, on);
    }

    private static void startLog() throws Exception {
        verbose(true);
        log = new java.io.ByteArrayOutputStream();
        out = System.out;
        System.setOut(new java.io.PrintStream(log, true));
    }

    private static int count(String text) {
        return log.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static void endLog() throws Exception {
        System.setOut(out);
        verbose(false);
        Session.getInstance().onEvent(104, null);
    }

    // A hunting bot (task 2, started in the map: no new log-in) whose character dies (the stand-in sets its HP to 0
    // and sends its stats, 12) asks to respawn (-9) by itself and hunts on (attacks after it).
    @Test
    public void l_aHuntingBotWhoseCharacterDiesRespawnsAndHuntsOn() throws Exception {
        startLog();
        try {
            Object socket = ServerConnection.getInstance().socket;
            startTask(1);
            waitFor("the bot hunting", () -> BotMain.running && GameBot.currentTask instanceof MenuEntry);
            for (Object c : (List<?>) field(server, "online")) {
                Object chr = field(c, "chr");
                if (chr != null && field(chr, "name").equals(Player.getLocalPlayer().name)) {
                    Field hp = chr.getClass().getDeclaredField("hp");
                    hp.setAccessible(true);
                    hp.setInt(chr, 0);
                    Method stats = GameServer.class.getDeclaredMethod("stats", chr.getClass());
                    stats.setAccessible(true);
                    Object message = stats.invoke(null, chr);
                    Method send = c.getClass().getDeclaredMethod("send", message.getClass());
                    send.setAccessible(true);
                    send.invoke(c, message);
                }
            }
            waitFor("the respawn asked", () -> count("cmd -9 ") > 0);
            waitFor("an attack after it", () -> log.toString().substring(log.toString().indexOf("cmd -9 "))
                    .matches("(?s).*cmd (60|61|4|73) .*") && Player.getLocalPlayer().hp > 0);
            assertSame(socket, ServerConnection.getInstance().socket);
        } finally {
            endLog();
        }
    }

    // "Hunt here" (task 1) away from the start point hunts there: no new log-in (which puts the player at the start).
    // It walks beside a plain monster: the quarry (rank 3) is task 15's.
    @Test
    public void m_huntHereHuntsWhereThePlayerStands() throws Exception {
        for (int i = Session.items.size() - 1; i >= 0; i--) {
            Item monster = (Item) Session.items.elementAt(i);
            if (monster.status != 0 && monster.count > 0 && monster.priority != 3) {
                Player.walkTo(monster.worldX, monster.worldY + 16);
                break;
            }
        }
        Object socket = ServerConnection.getInstance().socket;
        startLog();
        try {
            startTask(0);
            waitFor("an attack", () -> log.toString().matches("(?s).*cmd (60|61|4|73) .*"));
            assertSame(socket, ServerConnection.getInstance().socket);
            assertEquals(0, count("cmd -29 "));
        } finally {
            endLog();
            Player.walkTo(200, 160);
        }
    }

    // Repeat (task 22) asks for a number: 3 sends its request (29) 3 times.
    @Test
    public void n_repeatSendsTheNumberTyped() throws Exception {
        startLog();
        try {
            Session.getInstance().onEvent(222, null);
            waitFor("the number asked", () -> GameCanvas.activeDialog == GameCanvas.formPanel);
            press('3');
            press(-5);
            waitFor("three requests", () -> count("cmd 29 ") == 3);
            Thread.sleep(1000L);
            assertEquals(3, count("cmd 29 "));
        } finally {
            endLog();
        }
    }

    // A private line from another player is answered from the received chat (on that conversation): the answer
    // reaches him and is filed in his tab; the next letter on the map is map chat.
    @Test
    public void o_privateConversationAnsweredFromTheReceivedChat() throws Exception {
        final Peer pal = new Peer("pal" + server.getPort() % 1000);
        waitFor("the other player", () -> Session.findPlayer(pal.id) != null);
        pal.send(-22, Player.getLocalPlayer().name, "hi there");
        waitFor("his line", () -> MenuNavigator.getInstance().findTab(pal.name()) != null);
        Session.getInstance().onEvent(410, null);
        press(-5);
        waitFor("the answer bar", () -> InputOverlay.getInstance().visible);
        InputOverlay.getInstance().input.setText("yo pal");
        InputOverlay.getInstance().onEvent(8000, null);
        DataInputStream line = pal.next(-22);
        assertEquals(Player.getLocalPlayer().name, line.readUTF());
        assertEquals("yo pal", line.readUTF());
        ObjectList lines = MenuNavigator.getInstance().findTab(pal.name()).lines;
        assertTrue(String.valueOf(lines.elementAt(lines.size() - 1)).indexOf("yo pal") >= 0);

        press('m');
        InputOverlay.getInstance().input.setText("map line");
        waitFor("map chat", () -> {
            InputOverlay.getInstance().onEvent(8000, null);
            return linesWith("map line") == 1;
        });
        line = pal.next(92);
        line.readInt();
        assertEquals(Player.getLocalPlayer().name, line.readUTF());
        assertEquals("map line", line.readUTF());
        InputOverlay.getInstance().visible = false;
    }

    // A few frames of the screen shown (each moves the background on).
    private static void frames() throws Exception {
        final int start = Session.backgroundScroll;
        waitFor("a few frames", () -> Math.abs(Session.backgroundScroll - start) >= 3);
    }

    // On the default (touch) device: a tap picks each field of a two-field server dialog and both typed fields
    // arrive; keys type into the profile form's chosen field, which is sent.
    @Test
    public void p_typingIntoTwoFieldsAndTheProfileForm() throws Exception {
        startLog();
        try {
            Method dialog = GameServer.class.getDeclaredMethod("dialog", String.class, int.class, int.class,
                    int.class, String.class);
            dialog.setAccessible(true);
            dialog.invoke(server, Player.getLocalPlayer().name, 3, 1608, -1, "two?");
            final InputDialog form = GameCanvas.loginForm;
            waitFor("the dialog", () -> GameCanvas.activeDialog == form);
            for (TextInputField f : new TextInputField[] {form.field2, form.field1}) {
                GameCanvas.instance.onPointerPressed(f.left + 2, f.top + 2);
                GameCanvas.instance.onPointerReleased(f.left + 2, f.top + 2);
                final int index = f == form.field1 ? 0 : 1;
                waitFor("the field picked", () -> (Integer) field(form, "focusIndex") == index);
                press(f == form.field1 ? 'a' : 'b');
            }
            press(-6);
            waitFor("both fields", () -> log.toString().indexOf("texts \"a b\"") >= 0);

            Session.getInstance().onEvent(411, null);
            waitFor("the profile form", () -> GameCanvas.currentScreen == MainMenu.instance);
            final TextInputField[] fields = (TextInputField[]) field(MainMenu.instance, "buttons");
            frames();
            press('x');
            press(-2);
            waitFor("the second field", () -> (Integer) field(MainMenu.instance, "selectedIndex") == 1);
            frames();
            press('y');
            assertEquals("x", fields[0].getText());
            assertEquals("y", fields[1].getText());
            press(-6);
            waitFor("the profile sent", () -> count("cmd 123 (16 bytes)") == 1);
        } finally {
            endLog();
        }
    }

    // Closes the list menu that is open with the right soft key, again if the frame dropped the press.
    private static void closeMenu() throws Exception {
        for (int i = 0; i < 5 && GameCanvas.effectsManager.active; i++) {
            press(-7);
            for (int j = 0; j < 20 && GameCanvas.effectsManager.active; j++) {
                Thread.sleep(50L);
            }
        }
        waitFor("the menu closed", () -> !GameCanvas.effectsManager.active);
    }

    private static Item livingMonster() {
        for (int i = 0; i < Session.items.size(); i++) {
            Item monster = (Item) Session.items.elementAt(i);
            if (monster.status != 0 && monster.count > 0) {
                return monster;
            }
        }
        return null;
    }

    // After a talk with the Healer, fire beside a monster attacks it (60), not the Healer again.
    @Test
    public void q_fireBesideAMonsterAfterAnNpcTalkAttacks() throws Exception {
        final MapUnit healer = (MapUnit) Session.findNpc(1);
        Player.walkTo(healer.posX - 4, healer.posY - 8);
        waitFor("the Healer's menu", () -> {
            pressFire();
            Thread.sleep(300L);
            return GameCanvas.effectsManager.active;
        });
        closeMenu();
        waitFor("a living monster", () -> livingMonster() != null);
        Item monster = livingMonster();
        Player.walkTo(monster.worldX, monster.worldY + 16);
        startLog();
        try {
            waitFor("an attack", () -> {
                pressFire();
                Thread.sleep(300L);
                return count("cmd 60 ") > 0;
            });
            assertEquals(0, count("cmd 47 "));
        } finally {
            endLog();
            Player.walkTo(200, 160);
        }
    }

    // Starts a task of the bot menu's task list by its row, as the user does.
    private static void startTask(int row) throws Exception {
        Session.getInstance().onEvent(110, null);
        chooseRow(row);
    }

    // "Stand on this spot" (task 20): moved off it, the player is walked back to the spot the task began on.
    @Test
    public void r_standOnThisSpotWalksBackToIt() throws Exception {
        final Player local = Player.getLocalPlayer();
        Player.walkTo(200, 160);
        try {
            startTask(19);
            waitFor("the task", () -> BotMain.running && GameBot.currentTask instanceof WarningScreen);
            Player.walkTo(260, 200);
            waitFor("back on the spot", () -> local.posX == 200 && local.posY == 160);
        } finally {
            Session.getInstance().onEvent(104, null);
        }
    }

    // The spec task (15) asks the Clerk for its timed task (29) and hunts (an attack after it).
    @Test
    public void s_specTaskTakesTheTimedTaskAndHunts() throws Exception {
        startLog();
        try {
            startTask(14);
            waitFor("the timed task asked, then an attack", () -> log.toString().indexOf("cmd 29 ") >= 0
                    && log.toString().substring(log.toString().indexOf("cmd 29 ")).matches("(?s).*cmd (60|61|4|73) .*"));
            assertEquals(Config.currentMap, Player.findItemInfo(1).cost);
        } finally {
            endLog();
            Player.walkTo(200, 160);
        }
    }

    // An item timer (task 24) on a stack of blue potions (two, and any the hunts picked up) uses the stack up: a use
    // (11) each.
    @Test
    public void t_itemTimerUsesTheWholeStack() throws Exception {
        final int stack = Player.countItems(2);
        assertTrue(stack > 1);
        int row = 0;
        GameItem[] bag = Player.getLocalPlayer().inventory;
        for (int i = 0; i < GameBot.indexOfItemType(2); i++) {
            row += bag[i] != null && bag[i].info != null ? 1 : 0;
        }
        startLog();
        try {
            startTask(23);
            chooseRow(row);
            waitFor("the stack used", () -> count("cmd 11 ") == stack && Player.countItems(2) == 0);
        } finally {
            endLog();
        }
    }

    // Reload the map (task 26) enters the map again (28, then its entry): the map fills anew, no start menu.
    @Test
    public void u_reloadTheMapEntersItAgain() throws Exception {
        Object socket = ServerConnection.getInstance().socket;
        startLog();
        try {
            startTask(25);
            waitFor("the map entered again", () -> count("cmd 28 ") == 1 && Session.items.size() == 6
                    && Session.npcs.size() == 6);
            assertSame(Session.getInstance(), GameCanvas.currentScreen);
            assertSame(socket, ServerConnection.getInstance().socket);
        } finally {
            endLog();
        }
    }

    // The spec task (15), a RangedBot, with "go home" on (option 4) and no quarry left in its zone (map 1 zone 0, where
    // s_ took its timed task) asks for another zone in brackets of five: (0 / 5 + 1) x 5 % 3 zones = zone 2 (the
    // other tasks take the emptiest next one, 1).
    @Test
    public void ua_specTaskChangesZoneInBracketsOfFive() throws Exception {
        console("map " + Player.getLocalPlayer().name + " 1");
        waitFor("map 1", () -> Config.currentMap == 1 && Config.currentLevel == 0 && Session.npcs.size() == 6);
        Session.getInstance().onEvent(130, null);
        chooseRow(3);
        waitFor("go home on", () -> Player.autoReturn);
        startLog();
        try {
            startTask(14);
            waitFor("the quarries dead", () -> {
                for (int i = 0; i < Session.items.size(); i++) {
                    Item monster = (Item) Session.items.elementAt(i);
                    if (monster.priority == 3 && monster.status != 0 && monster.count > 0) {
                        return false;
                    }
                }
                return true;
            });
            waitFor("another zone", () -> count("cmd 28 ") > 0 && Config.currentLevel != 0);
            assertEquals(2, Config.currentLevel);
        } finally {
            endLog();
            Session.getInstance().onEvent(130, null);
            chooseRow(3);
            closeMenu();
        }
    }

    // Selling the bag (task 4) beside the Merchant sells (17) and talks to no NPC (29). The bag holds something to
    // sell: a red potion bought (the earlier tests may have used up the bag).
    @Test
    public void v_sellingTheBagSellsAndTalksToNoNpc() throws Exception {
        int empty = GameBot.countEmptyInvSlots();
        PacketSender.getInstance().sendByteShortOpt(5, 0, 1);
        waitFor("a red potion bought", () -> GameBot.countEmptyInvSlots() < empty || Player.countItems(1) > 0);
        startLog();
        try {
            startTask(3);
            waitFor("a sale and the task's end", () -> count("cmd 17 ") > 0 && GameBot.currentTask == null);
            Session.getInstance().onEvent(104, null);
            assertEquals(0, count("cmd 29 "));
        } finally {
            endLog();
            Player.walkTo(200, 160);
        }
    }

    // Selling worn items (task 5) with a sword worn (picked up on a map of its own and used: -30/0 part 0) walks to
    // the Merchant and sells it: 16, and part 0 comes back empty.
    @Test
    public void va_sellingWornItemsSellsTheWornSword() throws Exception {
        final Player local = Player.getLocalPlayer();
        console("map " + local.name + " 60");
        waitFor("map 60", () -> Config.currentMap == 60 && Session.npcs.size() == 6);
        for (int i = 0; i < Session.units.size(); i++) {
            Unit ground = (Unit) Session.units.elementAt(i);
            if (ground.unitType.id == 3) {
                final int before = Player.countItems(3);
                Player.walkTo(ground.targetX, ground.targetY);
                pressFire();
                waitFor("the sword in the bag", () -> Player.countItems(3) > before);
                break;
            }
        }
        PacketSender.getInstance().sendByteAndCheck(GameBot.indexOfItemType(3));
        waitFor("the sword worn", () -> local.equipment[0] != null && local.equipment[0].info != null
                && local.equipment[0].info.id == 3);
        startLog();
        try {
            startTask(4);
            waitFor("the sword sold and the task's end", () -> count("cmd 16 ") == 1 && local.equipment[0] == null
                    && GameBot.currentTask == null);
        } finally {
            endLog();
        }
    }

    // A line typed on the stand-in's console.
    private static void console(String line) throws Exception {
        Method console = GameServer.class.getDeclaredMethod("console", java.io.BufferedReader.class);
        console.setAccessible(true);
        console.invoke(server, new java.io.BufferedReader(new java.io.StringReader(line)));
    }

    // Put on map 42 (the stand-in's map console line: the map's entry comes), task 11 walks to (535,528) and stays
    // there: no trip to the Gatekeeper's zones (36, 28).
    @Test
    public void w_onMap42TheItemLevelTaskWalksToItsSpotAndStays() throws Exception {
        final Player local = Player.getLocalPlayer();
        console("map " + local.name + " 42");
        waitFor("map 42", () -> Config.currentMap == 42 && Session.npcs.size() == 6);
        startLog();
        try {
            startTask(10);
            waitFor("the spot", () -> BotMain.running && local.posX == 535 && local.posY == 528);
            final int steps = CycleRunner.waitState[0];
            waitFor("more steps of the task", () -> CycleRunner.waitState[0] > steps + 5);
            assertTrue(local.posX == 535 && local.posY == 528);
            assertEquals(0, count("cmd 36 ") + count("cmd 28 "));
        } finally {
            endLog();
        }
    }

    // In a party another player formed (25, he leads), following the party (task 7) stays on this map and zone and
    // runs its follow step (no trip to the Gatekeeper's zones).
    @Test
    public void x_inAPartyFollowingStaysOnTheMap() throws Exception {
        final Player local = Player.getLocalPlayer();
        console("map " + local.name + " 1");
        waitFor("map 1", () -> Config.currentMap == 1 && Session.npcs.size() == 6);
        final Peer leader = new Peer("lead" + server.getPort() % 1000);
        waitFor("the other player", () -> Session.findPlayer(leader.id) != null);
        leader.send(25, 1, (long) local.id);
        waitFor("the party", () -> Session.partyMembers.size() == 2
                && ((PartyMember) Session.partyMembers.firstElement()).owner == Session.findPlayer(leader.id));
        final long start = System.currentTimeMillis();
        startLog();
        try {
            startTask(6);
            waitFor("the follow step", () -> BotMain.running && GameBot.lastRefresh >= start);
            assertEquals(0, count("cmd 36 ") + count("cmd 28 "));
        } finally {
            endLog();
        }
    }

    // On map 1 the levels task (10) asks the Clerk for the level (29 25 1 0) and keeps its status (-30/2, id 0: its
    // fight map 139), asks for the fight (29 25 1 3), is put on 139 and hunts the level's monsters there: the
    // stand-in counts the kill, whose status (done 1) the task holds. The fight's zone change first tries zone -1
    // (the map lacks it) six times, about half a minute.
    @Test
    public void y_onMap1TheLevelsTaskIsPutOnTheFightMapAndHuntsThere() throws Exception {
        console("map " + Player.getLocalPlayer().name + " 1");
        waitFor("map 1", () -> Config.currentMap == 1 && Session.npcs.size() == 6);
        startLog();
        try {
            startTask(9);
            waitFor("the level's status", () -> Player.findItemInfo(0) != null && Player.findItemInfo(0).cost == 139);
            waitFor("the fight map", () -> count("put on map 139") == 1 && Config.currentMap == 139);
            final ItemInfo level = Player.findItemInfo(0);
            waitLong("a kill counted there", 6, () -> count("done 1 of 2") == 1 && level.row >= 1);
        } finally {
            endLog();
        }
    }

    // Another player's hits (61, then 12) bring the player to 0 HP away from the monsters: the respawn prompt opens,
    // and its button respawns (-9) on map 1 with HP again.
    @Test
    public void z_anotherPlayersKillingHitOpensTheRespawnPrompt() throws Exception {
        final Player local = Player.getLocalPlayer();
        console("map " + local.name + " 1");
        waitFor("map 1", () -> Config.currentMap == 1 && Session.npcs.size() == 6 && local.hp > 0);
        final Peer foe = new Peer("foe" + server.getPort() % 1000);
        waitFor("the other player", () -> Session.findPlayer(foe.id) != null);
        startLog();
        try {
            waitFor("the player dead", () -> {
                foe.send(61, (long) local.id);
                Thread.sleep(200L);
                return local.isDead();
            });
            waitFor("the respawn prompt", () -> GameCanvas.activeDialog == GameCanvas.dialog
                    && GameCanvas.dialog.leftSprite != null && GameCanvas.dialog.leftSprite.actionId == 404);
            assertTrue(Player.readyToAct);
            waitFor("the prompt's button pressed", () -> { // fire again if the frame dropped it
                if (GameCanvas.activeDialog == GameCanvas.dialog) {
                    pressFire();
                    Thread.sleep(300L);
                }
                return count("cmd -9 ") > 0;
            });
            waitFor("back on map 1", () -> Config.currentMap == 1 && local.hp > 0 && !local.isDead());
            assertEquals(1, count("cmd -9 "));
        } finally {
            endLog();
        }
    }

    // An effect whose sprite id is 20 or more asks for its data (-28/122: 3 bytes) as any other does.
    @Test
    public void za_anEffectOfSprite25AsksForItsData() throws Exception {
        startLog();
        try {
            AnimationEffect.spawn((short) 25, 200, 160, (byte) 1, (short) 0, 1);
            Entity effect = (Entity) Entity.activeEffects.lastElement();
            waitFor("the data asked", () -> count("cmd -28 (3 bytes)") > 0);
            Entity.activeEffects.removeElement(effect);
        } finally {
            endLog();
        }
    }

    // Route mode with the map's one route point where no monster is: the hunt (task 1) goes through the route once
    // and on with its steps, not round the route for ever.
    @Test
    public void zb_aRouteWithNoUsablePointLetsTheHuntGoOn() throws Exception {
        GameBot.routeMode = true;
        GameBot.routeXs[Config.currentMap].addElement(Integer.valueOf(200));
        GameBot.routeYs[Config.currentMap].addElement(Integer.valueOf(160));
        try {
            startTask(0);
            waitFor("the hunt", () -> BotMain.running && GameBot.currentTask instanceof DefaultMenu);
            final int steps = CycleRunner.waitState[0];
            waitFor("more steps of the hunt", () -> CycleRunner.waitState[0] > steps + 5);
        } finally {
            GameBot.routeMode = false;
            GameBot.routeXs[Config.currentMap].removeAllElements();
            GameBot.routeYs[Config.currentMap].removeAllElements();
            Session.getInstance().onEvent(104, null);
        }
    }

    // Pure logic, called directly: a notice like the last queued one is merged into it; a rain layer asked for 20
    // drops moves its ten; the dialog shown after one without its right button has the field's button again; after a
    // chat tab is removed from a list that fits the screen, a drag keeps the list unshifted.
    @Test
    public void zc_noticeMergeRainLayerDialogButtonAndTabListDrag() throws Exception {
        NoticeBar.enqueueStyled("notice: 1 gold", 20, BitmapFont.hudFont);
        NoticeBar.enqueueStyled("notice: 2 gold", 20, BitmapFont.hudFont);
        ObjectList notices = (ObjectList) field(NoticeBar.class, "queue");
        assertEquals("notice: 1 gold, 2 gold", ((NoticeEntry) notices.lastElement()).text);

        new ParticleLayer((byte) 1, false, 20).update();

        MessageDialog dialog = GameCanvas.formPanel;
        dialog.showWithoutSecondary("one", null, 0);
        dialog.show("two", null, 0);
        assertSame(dialog.field.ticker, dialog.rightSprite);
        GameCanvas.clearDialogs();

        ObjectList tabs = MenuNavigator.getInstance().tabs;
        Object[] saved = tabs.toArray();
        tabs.removeAllElements();
        try {
            ListMenu menu = new ListMenu();
            ObjectList rows = new ObjectList();
            rows.addElement(new UiWidget("a", 1));
            menu.open(rows);
            ChatLog tab = new ChatLog("tabber", 2);
            tabs.addElement(tab);
            menu.onEvent(1000, tab);
            GameCanvas.pointerX = (Integer) field(menu, "startX") + 30;
            GameCanvas.pointerY = (Integer) field(menu, "topY") + 10;
            GameCanvas.pointerHeld = true;
            menu.update();
            GameCanvas.pointerX -= 20;
            menu.update();
            assertEquals(0, field(ListMenu.class, "scrollPos"));
        } finally {
            GameCanvas.pointerHeld = false;
            for (Object t : saved) {
                tabs.addElement(t);
            }
        }
    }

    // A list editor's delete, on a list of one, twice: the second, on the emptied list (no row selected), deletes
    // nothing.
    private static void deleteTwice(Object editor, String kept, String list, String delete, Runnable show)
            throws Exception {
        java.util.Vector entries = (java.util.Vector) field(editor.getClass(), kept);
        Object[] saved = entries.toArray();
        Displayable shown = current();
        try {
            entries.removeAllElements();
            entries.addElement("one");
            show.run();
            javax.microedition.lcdui.List view = (javax.microedition.lcdui.List) field(editor, list);
            for (int i = 0; i < 2; i++) {
                ((javax.microedition.lcdui.CommandListener) editor).commandAction((Command) field(editor, delete), view);
            }
            assertEquals(0, view.size());
            assertEquals(0, entries.size());
        } finally {
            entries.removeAllElements();
            for (Object entry : saved) {
                entries.addElement(entry);
            }
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(shown);
        }
    }

    // Issue 79, called directly: a frame asked for within the minute and still missing is not ready; an animation
    // wraps on the tick its sequence ends, in each mode; delete on an emptied list editor; with letters unlocked a
    // minus after another character is typed as a minus; the spec task whose timed task is still absent after its
    // wait (its ask held back in the send queue) tries again on its next step.
    @Test
    public void zz_a2Issue79() throws Exception {
        ImageHolder missing = new ImageHolder();
        missing.lastUsed = System.currentTimeMillis();
        SpriteCache.cache.put("30000", missing);
        try {
            assertEquals(false, SpriteCache.isFrameReady(30000));
        } finally {
            SpriteCache.cache.remove("30000");
        }

        for (byte mode = 0; mode < 4; mode++) {
            TileAnimation animation = new TileAnimation();
            Field modeField = TileAnimation.class.getDeclaredField("mode");
            modeField.setAccessible(true);
            modeField.setByte(animation, mode);
            animation.deadline = System.currentTimeMillis() + 60000L;
            animation.sequence = new byte[] {5, 7};
            animation.frames.addElement("frame");
            animation.advance();
            animation.advance();
            assertEquals("mode " + mode, (byte) 5, field(animation, "currentFrame"));
        }

        deleteTwice(WordListScreen.getInstance(), "items", "listView", "deleteCommand",
                () -> WordListScreen.getInstance().show());
        deleteTwice(NameListScreen.getInstance(), "items", "listView", "deleteCommand",
                () -> NameListScreen.getInstance().show());
        deleteTwice(EntryStore.getInstance(), "entries", "entryList", "removeCommand",
                () -> EntryStore.getInstance().showList());
        deleteTwice(NameStore.getInstance(), "entries", "entryList", "removeCommand",
                () -> NameStore.getInstance().showEntries());

        boolean unlocked = TextInputField.lettersUnlocked;
        TextInputField.lettersUnlocked = true;
        try {
            TextInputField input = new TextInputField();
            input.handleKey('-');
            input.handleKey('a');
            input.handleKey('-');
            assertEquals("-a-", input.getText());
        } finally {
            TextInputField.lettersUnlocked = unlocked;
        }

        assertTrue(Config.isKnownMap(Config.currentMap));
        ObjectList quests = (ObjectList) field(Player.getLocalPlayer(), "quests");
        ItemInfo timed = Player.findItemInfo(1);
        quests.removeElement(timed);
        ObjectList sending = ServerConnection.getQueue(ServerConnection.getInstance());
        try {
            synchronized (sending) {
                int queued = sending.size();
                new SpecState().runStep();
                while (sending.size() > queued) {
                    sending.removeElementAt(queued);
                }
            }
            assertNull(Player.findItemInfo(1));
        } finally {
            if (timed != null && Player.findItemInfo(1) == null) {
                quests.addElement(timed);
            }
        }
    }

    // Issue 83, called directly: after show, the message dialog shown without its secondary button has no centre OK
    // button either; a lightning branch spawned open is built open; a settings form saved with a number field left
    // empty stays on screen; a word wider than the width with no space loses no letter when wrapped; a map wrapper
    // equals itself and another with the same entries.
    @Test
    public void zz_a2Issue83() throws Exception {
        waitFor("the client's dialogs and fonts", () -> GameCanvas.formPanel != null && BitmapFont.hudFont != null);
        MessageDialog dialog = GameCanvas.formPanel;
        dialog.show("one", null, 0);
        dialog.showWithoutSecondary("two", null, 0);
        assertNull("find 96: centre button left from show", dialog.centerSprite);
        GameCanvas.clearDialogs();

        ObjectList targets = new ObjectList();
        targets.addElement(new Cell(110, 100));
        TreeBranch.spawn(targets, new Cell(100, 100), false, 0);
        Entity branch = (Entity) Entity.activeEffects.lastElement();
        Entity.activeEffects.removeElement(branch);
        assertEquals("find 97: spawned open", false, field(branch, "closedPath"));

        Displayable shown = current();
        try {
            Object[][] forms = {{new SettingsForm(), "firstField"}, {new SettingsForm2(), "maxEnemiesField"},
                    {new SettingsForm4(), "gridWidthField"}};
            for (Object[] entry : forms) {
                final Displayable form = (Displayable) entry[0];
                javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(form);
                waitFor("the form", () -> current() == form);
                ((TextField) field(form, (String) entry[1])).setString("");
                Command save = (Command) field(form, "saveCommand");
                ((javax.microedition.lcdui.CommandListener) form).commandAction(save, form);
                assertSame("F1: " + form.getClass().getSimpleName() + " saved with an empty number", form, current());
            }
        } finally {
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(shown);
        }

        String word = "abcdefghijklmnopqrstuvwxyz";
        assertEquals("F2: wrapped word", word, String.join("", BitmapFont.hudFont.wrapText(word, 5)));

        ObjectMap map = new ObjectMap();
        map.put("k", "v");
        ObjectMap same = new ObjectMap();
        same.put("k", "v");
        assertTrue("F3: map equals itself and its twin", map.equals(map) && map.equals(same));
    }
}
