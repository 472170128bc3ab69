package app.game2;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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

        ServerConnection.getInstance().resetSession();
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
        assertEquals(4, Session.items.size());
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
    // the map) logs back in, enters the map with the same character and attacks the monsters there on its own.
    @Test
    public void f_botMenuStartsTheHuntThatAttacks() throws Exception {
        final String me = Player.getLocalPlayer().name;
        press(-7);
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
}
