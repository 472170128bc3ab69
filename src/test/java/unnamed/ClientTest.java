package unnamed;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

// The client as a user runs it: the real GameMidlet on MicroEmulator's default device (no window), with fresh
// record stores and its suite properties pointing at a stand-in game server started here on a port of its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest {
    private static GameServer server;
    private static BaseScreen firstScreen;

    @BeforeClass
    public static void startDeviceServerAndClient() throws Exception {
        server = TestDevice.startServer();
        TestDevice.standUp(server);
        new GameMidlet();
        firstScreen = MainCanvas.currentScreen;
    }

    @AfterClass
    public static void stop() {
        MainCanvas.runningFlag = false;
        NetworkConnection.getInstance().close();
        server.stop();
    }

    // The first screen leads on to the first-run start menu; the server is the suite's Server-Host/Server-Port
    // and the network hands what it receives to the canvas's dispatcher. A tap on the menu goes on to the login.
    @Test
    public void a_startLeadsToTheStartMenu() throws Exception {
        assertTrue(firstScreen instanceof StartupScreen);
        assertSame(GameMidlet.instance, GameMidlet.midlet);
        assertSame(MainCanvas.instance, GameCanvas.instance.screen);
        waitFor("the start menu", () -> MainCanvas.currentScreen instanceof MenuScreen);
        assertEquals("127.0.0.1:" + server.getPort(), GameMidlet.selectedServer);
        assertEquals(-1, MenuScreen.getSavedLevel());

        // a tap on the menu's second row: the touch-down reaches the canvas's touch-down logic, the row is chosen
        // and the menu leads on to the login form
        BaseScreen menu = MainCanvas.currentScreen;
        Field top = MenuScreen.class.getDeclaredField("top");
        Field selected = MenuScreen.class.getDeclaredField("selected");
        top.setAccessible(true);
        selected.setAccessible(true);
        int y = top.getInt(menu) + 50 + 35 + 5;
        GameCanvas.instance.pointerPressed(MainCanvas.centerX, y);
        assertTrue(MainCanvas.pointerActive && MainCanvas.tapFlag);
        GameCanvas.instance.pointerReleased(MainCanvas.centerX, y);
        waitFor("the login form", () -> MainCanvas.currentScreen instanceof RegistrationScreen);
        assertEquals(1, selected.getInt(menu));

        // a keypad digit in the form's focused name field, whose key set is hidden (empty), types the digit
        MainCanvas.instance.pressKey(50);
        Field name = RegistrationScreen.class.getDeclaredField("nameField");
        name.setAccessible(true);
        assertEquals("2", ((TextEntryField) name.get(MainCanvas.currentScreen)).getText());
    }

    // Keyed settings: absent keys read as null / -1, a string and a byte read back, and deleting all records
    // leaves the stores of the suite's other clients alone.
    @Test
    public void b_recordStorageKeepsKeyedValuesOfThisClientOnly() throws Exception {
        assertNull(RecordStorage.readString("k1"));
        assertEquals(-1, RecordStorage.readFirstByte("k2"));
        RecordStorage.writeString("k1", "abc");
        RecordStorage.writeByte("k2", 7);
        assertEquals("abc", RecordStorage.readString("k1"));
        assertEquals(7, RecordStorage.readFirstByte("k2"));
        lib.RecordStore.bpenRecordStore("k1", true).closeRecordStore();
        RecordStorage.deleteAllRecords();
        assertNull(RecordStorage.readBytes("k1"));
        lib.RecordStore.bpenRecordStore("k1", false).closeRecordStore();
    }

    // The bot's id lists: an id goes into the first free place once, the list grows when full, removal frees
    // the place and compacting keeps the order; bag queries count free places and find item types.
    @Test
    public void c_botListsAndBagQueries() {
        short[] ids = {-1, 5, -1};
        ids = GameBot.addShort(ids, (short) 9);
        ids = GameBot.addShort(ids, (short) 9);
        assertArrayEquals(new short[] {9, 5, -1}, ids);
        ids = GameBot.addShort(GameBot.addShort(ids, (short) 3), (short) 4);
        assertEquals(13, ids.length);
        GameBot.removeShort(ids, (short) 5);
        GameBot.compactShortArray(ids);
        assertArrayEquals(new short[] {9, 3, 4, -1}, new short[] {ids[0], ids[1], ids[2], ids[3]});

        GameItem[] saved = World.inventory;
        World.inventory = new GameItem[4];
        GameItem potion = new GameItem();
        potion.typeId = 7;
        potion.count = 5;
        World.inventory[2] = potion;
        assertEquals(3, GameBot.countEmptySlots());
        assertEquals(2, GameBot.indexOfItemType(7));
        assertEquals(-1, GameBot.indexOfItemType(8));
        assertEquals(5, GameBot.countItemsOfType(7));
        World.inventory = saved;
    }

    // Registers, logs in (character list), makes a character and enters the map: the dispatcher has filled the
    // local player, the monsters, NPCs and ground items; walking and an attack reach the server, whose reply
    // lowers the monster's health.
    @Test
    public void d_logInMakeCharacterEnterMapAndAttack() throws Exception {
        String name = "tester" + server.getPort();
        ServerLink.getInstance().sendLoginInfo();
        ServerLink.getInstance().sendThreeStrings(name, "pw", "a@b.c");
        MenuScreen2.pendingUser = name;
        MenuScreen2.pendingPassword = "pw";
        MainCanvas.gameMenu.onEnter();
        waitFor("the character list", () -> MainCanvas.currentScreen instanceof LevelSelectScreen);
        assertTrue(SaveSlotMenu.getInstance().noSaves);
        ServerLink.getInstance().sendStringTwoBytes("hero" + server.getPort() % 1000, 1, 0);
        waitFor("the map", () -> MainCanvas.currentScreen instanceof World);
        Player2 local = Player2.getLocalPlayer();
        assertEquals("hero" + server.getPort() % 1000, local.name);
        assertTrue(local.maxHp > 0 && local.skills.size() > 0);
        assertTrue(Config.currentMap >= 0);
        assertTrue(World.entities.size() > 0 && World.monsters.size() > 0 && World.actors.size() > 0);
        assertTrue(Player2.moveTo(local.posX + 4, local.posY));

        Entity mob = (Entity) World.entities.elementAt(0);
        int health = mob.health;
        SyncList mobs = new SyncList();
        mobs.addElement(mob);
        ServerLink.getInstance().sendListsByMode(mobs, new SyncList(), 2);
        waitFor("the hit", () -> mob.health < health);
    }

    // In the map entered above, through the client's own paths: attacks kill a monster (the dispatcher drops it),
    // a ground item picked up lands in the bag at the index the item senders write (its rank), the item menu's
    // "use one" takes it out of the bag, map chat comes back into the chat lines, and an NPC menu opened as the
    // bot opens it shows its lines in the pop-up menu, whose chosen line the server answers (a potion for 10 gold).
    @Test
    public void e_killPickUpUseChatAndNpcMenu() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        Entity mob = (Entity) World.entities.elementAt(0);
        SyncList mobs = new SyncList();
        mobs.addElement(mob);
        for (int i = 0; i < 30 && World.entities.contains(mob); i++) {
            ServerLink.getInstance().sendListsByMode(mobs, new SyncList(), 1);
            Thread.sleep(150L);
        }
        assertTrue(!World.entities.contains(mob) && mob.health == 0);

        Actor ground = null;
        for (int i = 0; i < World.actors.size(); i++) {
            Actor actor = (Actor) World.actors.elementAt(i);
            if (ground == null || Player2.countOf(actor.info.typeId) < Player2.countOf(ground.info.typeId)) {
                ground = actor;
            }
        }
        Actor item = ground;
        int before = Player2.countOf(item.info.typeId);
        Player2.moveTo(item.x, item.y);
        ServerLink.getInstance().sendShortF(item.typeId);
        waitFor("the picked-up item in the bag", () -> Player2.countOf(item.info.typeId) == before + 1);
        assertTrue(!World.actors.contains(item));
        int slot = GameBot.indexOfItemType(item.info.typeId);
        assertEquals(slot, World.inventory[slot].rank);

        World.selectedSlot = slot;
        CommandRouter.getInstance().handleCommand(132, null);
        waitFor("the used item gone from the bag", () -> Player2.countOf(item.info.typeId) == before);

        MainCanvas.inputPanel.textField.setText("hello map");
        MainCanvas.instance.onEvent(1700, null);
        waitFor("the chat line", () -> World.texts.contains(local.name + ": hello map"));

        Monster npc = (Monster) World.monsters.elementAt(0);
        World.openMenu(npc.id, 0, 0);
        waitFor("the NPC menu", () -> MainCanvas.messageBox.active);
        assertSame(npc, local.target);
        int gold = local.gold;
        MainCanvas.messageBox.selected = 1;
        MainCanvas.instance.pressKey(-5);
        MainCanvas.instance.releaseKey(-5);
        waitFor("the answered choice", () -> local.gold == gold - 10);
    }

    // The bot as the code starts it: in the map the * key opens its task menu (CommandRouter 1217), the chosen
    // entry (a mission) runs on the bot's worker thread, not in party mode, until the task is cleared.
    @Test
    public void f_starKeyStartsABotTask() throws Exception {
        MainCanvas.instance.pressKey(42);
        MainCanvas.instance.releaseKey(42);
        waitFor("the task menu", () -> MainCanvas.messageBox.active);
        MainCanvas.messageBox.selected = 2;
        MainCanvas.instance.pressKey(-5);
        MainCanvas.instance.releaseKey(-5);
        waitFor("the running mission", () -> GameBot.activeState == GameBot.notesPanel);
        assertFalse(GameBot.notesPanel.active);
        // the task is set before its worker thread is started: wait for the started thread
        Field worker = GameBot.class.getDeclaredField("worker");
        worker.setAccessible(true);
        waitFor("the bot's worker", () -> worker.get(null) != null && ((Thread) worker.get(null)).isAlive());
        Thread runner = (Thread) worker.get(null);
        GameBot.activeState = null;
        runner.join(2000L);
        assertFalse(runner.isAlive());
    }

    // The title's start gate lets nothing past: its prompt's button (2042001) changes nothing, and event 2024
    // (as the gate with its record present) only shows the hidden message whose button is 2042002.
    @Test
    public void g_startGateLetsNothingPast() {
        BaseScreen screen = MainCanvas.currentScreen;
        BaseScreen dialog = MainCanvas.activeDialog;
        MainCanvas.instance.onEvent(2042001, null);
        assertSame(screen, MainCanvas.currentScreen);
        assertSame(dialog, MainCanvas.activeDialog);
        MainCanvas.instance.onEvent(2024, null);
        assertSame(MainCanvas.dialogs, MainCanvas.activeDialog);
        assertEquals(2042002, MainCanvas.dialogs.downTarget.actionId);
        assertSame(screen, MainCanvas.currentScreen);
        MainCanvas.clearDialogs();
    }
}
