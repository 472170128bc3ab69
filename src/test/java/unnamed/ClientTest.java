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

    // On the log-in screen the left soft key opens its menu; its register row (1002) turns the form into the
    // register form, whose key (2002) checks the fields and asks; yes (4000) registers. Back (10021) and OK (2000)
    // log in with that name and password, which are kept for the next start. With no character the creation
    // screen opens: the look chosen with the arrow keys is the one the character gets; it enters the map.
    @Test
    public void d_registerLogInMakeCharacterEnterMapAndAttack() throws Exception {
        String name = "tester" + server.getPort();
        RegistrationScreen form = (RegistrationScreen) MainCanvas.currentScreen;
        chooseFrom(-6, 1002);
        for (String field : new String[] {"nameField", "passwordField", "confirmField", "emailField"}) {
            Field text = RegistrationScreen.class.getDeclaredField(field);
            text.setAccessible(true);
            ((TextEntryField) text.get(form)).setText(field.equals("nameField") ? name : field.equals("emailField") ? "a@b.c" : "pw");
        }
        waitFor("the register key", () -> form.leftTarget != null && form.leftTarget.actionId == 2002
                || form.downTarget != null && form.downTarget.actionId == 2002);
        press(form.downTarget != null && form.downTarget.actionId == 2002 ? -5 : -7);
        waitFor("the register question", () -> MainCanvas.activeDialog == MainCanvas.dialogs);
        assertEquals(4000, MainCanvas.dialogs.upTarget.actionId);
        press(-6);
        waitFor("the server's answer", () -> MainCanvas.activeDialog == MainCanvas.dialogs
                && String.join(" ", (String[]) field(MessageBox.class, "lines").get(MainCanvas.dialogs)).contains("created"));
        press(-5);
        press(-6);
        waitFor("the log-in form", () -> form.upTarget.actionId == 1004);
        press(MainCanvas.hasPointer ? -7 : -5);
        waitFor("the creation screen", () -> MainCanvas.currentScreen instanceof LevelSelectScreen);
        assertEquals(name, RecordStorage.readString("MenuScreen2.userName"));
        assertEquals(name, ((TextEntryField) field(RegistrationScreen.class, "nameField").get(new RegistrationScreen())).getText());
        assertTrue(SaveSlotMenu.getInstance().noSaves);

        ((TextEntryField) field(LevelSelectScreen.class, "backButton").get(null)).setText("hero" + server.getPort() % 1000);
        int look = (field(LevelSelectScreen.class, "levelIndex").getInt(null) + 2) % 4;
        for (int key : new int[] {-2, -2, -4, -4}) {
            press(key);
        }
        press(-5);
        waitFor("the map", () -> MainCanvas.currentScreen instanceof World);
        Player2 local = Player2.getLocalPlayer();
        assertEquals("hero" + server.getPort() % 1000, local.name);
        assertEquals(look, local.head);
        assertTrue(local.maxHp > 0 && local.skills.size() > 0);
        assertTrue(Config.currentMap >= 0);
        assertTrue(World.entities.size() > 0 && World.monsters.size() > 0 && World.actors.size() > 0);
        assertTrue(Player2.moveTo(local.posX + 4, local.posY));

        // key 3 attacks the nearest monster
        Entity mob = nearestMob();
        int health = mob.health;
        press(51);
        waitFor("the hit", () -> mob.health < health);
    }

    // The map draws what is in it where its art is missing: the own player a white block at its place, a
    // monster a red one.
    @Test
    public void da_theMapDrawsThePlayerAndMonsters() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        ((World) MainCanvas.currentScreen).render(new Graphics2(image.getGraphics()));
        assertEquals(0xffffff, pixel(image, local.posX, local.posY - 8));
        Entity mob = nearestMob();
        int x = World.cameraX;
        int y = World.cameraY;
        World.cameraX = mob.posX - 50;
        World.cameraY = mob.posY - 50;
        ((World) MainCanvas.currentScreen).render(new Graphics2(image.getGraphics()));
        assertEquals(0xd03030, pixel(image, mob.posX, mob.posY - 6));
        World.cameraX = x;
        World.cameraY = y;
    }

    // The first box after the log-in (whose wait banner the readers closed early) stays open past the box's 500
    // frames (its own frame method driven) until answered: a second player's trade ask (43), whose yes opens the
    // trade (his leaving ends it). The stand-in's monsters hit a player standing next to them (64, hp falls); at 0
    // the client shows the respawn prompt, whose button asks to respawn (-9): the player comes back with full
    // hp on map 1.
    @Test
    public void db_theBoxesAfterTheLogInStayUntilAnswered() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        Peer peer = new Peer(server.getPort(), "asker" + server.getPort() % 1000);
        try {
            java.io.DataOutputStream ask = peer.payload();
            ask.writeInt(local.id);
            peer.send(43, ask);
            waitFor("the trade question", () -> MainCanvas.activeDialog == MainCanvas.dialogs
                    && MainCanvas.dialogs.upTarget != null && MainCanvas.dialogs.upTarget.actionId == 88844);
            for (int i = 0; i < 500; i++) {
                MainCanvas.dialogs.processActions();
            }
            assertSame(MainCanvas.dialogs, MainCanvas.activeDialog);
            for (int i = 0; i < 5 && MainCanvas.activeDialog == MainCanvas.dialogs; i++) {
                press(-6);
                for (int j = 0; j < 20 && MainCanvas.activeDialog == MainCanvas.dialogs; j++) {
                    Thread.sleep(50L);
                }
            }
            waitFor("the open trade", () -> World.busy && World.waiting);
        } finally {
            peer.close();
        }
        waitFor("the trade ended", () -> !World.busy);
        Object chr = serverCharacter(local.name);
        field(chr.getClass(), "hp").setInt(chr, 15);
        Entity mob = nearestMob();
        Player2.moveTo(mob.posX, mob.posY);
        waitFor("the death", () -> local.health <= 0);
        waitFor("the respawn prompt", () -> MainCanvas.activeDialog == MainCanvas.dialogs
                && MainCanvas.dialogs.downTarget != null && MainCanvas.dialogs.downTarget.actionId == 88845);
        for (int i = 0; i < 5 && MainCanvas.activeDialog == MainCanvas.dialogs; i++) {
            press(-5);
            for (int j = 0; j < 20 && MainCanvas.activeDialog == MainCanvas.dialogs; j++) {
                Thread.sleep(50L);
            }
        }
        waitFor("the respawn", () -> local.health == local.maxHp && MainCanvas.currentScreen instanceof World);
        assertEquals(1, Config.currentMap);
    }

    // In the map entered above, with the map's keys: attacks (3) kill a monster (the dispatcher drops it), 7 picks
    // up the nearest ground item into the bag at the index the item senders write (its rank), the bag (9) opens
    // the item's menu whose first row uses one (131); 0 opens the map chat, whose line comes back; the bot menu's
    // NPC list (114 -> 115, cmd 40) opens the NPC's menu, whose chosen line the server answers (a potion, 10 gold).
    @Test
    public void e_killPickUpUseChatAndNpcMenu() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        Entity mob = nearestMob();
        for (int i = 0; i < 30 && World.entities.contains(mob); i++) {
            press(51);
            Thread.sleep(150L);
        }
        assertTrue(!World.entities.contains(mob) && mob.health == 0);

        Actor item = null;
        for (int i = 0; i < World.actors.size(); i++) {
            Actor actor = (Actor) World.actors.elementAt(i);
            if (item == null || Math.abs(actor.x - local.posX) + Math.abs(actor.y - local.posY) < Math.abs(item.x - local.posX) + Math.abs(item.y - local.posY)) {
                item = actor;
            }
        }
        Actor ground = item;
        int before = Player2.countOf(ground.info.typeId);
        press(55);
        waitFor("the picked-up item in the bag", () -> Player2.countOf(ground.info.typeId) == before + 1);
        assertTrue(!World.actors.contains(ground));
        int slot = GameBot.indexOfItemType(ground.info.typeId);
        assertEquals(slot, World.inventory[slot].rank);

        chooseFrom(57, 1709, new Integer(slot));
        choose(131);
        waitFor("the used item gone from the bag", () -> Player2.countOf(ground.info.typeId) == before);

        for (int i = 0; i < 3 && MainCanvas.activeDialog != MainCanvas.inputPanel; i++) { // a message or menu that came first is closed
            for (int j = 0; j < 3 && MainCanvas.activeDialog != null; j++) {
                press(-5);
            }
            closeMenu();
            press(48);
            Thread.sleep(500L);
        }
        waitFor("the chat input", () -> MainCanvas.activeDialog == MainCanvas.inputPanel);
        MainCanvas.inputPanel.textField.setText("hello map");
        press(-5);
        waitFor("the chat line", () -> World.texts.contains(local.name + ": hello map"));

        chooseFrom(-6, 114);
        choose(115);
        waitFor("the NPC menu", () -> MainCanvas.messageBox.active && items().size() == 3);
        Monster npc = (Monster) World.monsters.elementAt(0);
        assertSame(npc, local.target);
        int gold = local.gold;
        MainCanvas.messageBox.selected = 1;
        press(-5);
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

        // the tasks below the missions, each on its own row: the first is the guard task (the mission's NPC menu
        // is closed first)
        closeMenu();
        chooseFrom(42, 1116, new Integer(0));
        waitFor("the guard task", () -> GameBot.activeState instanceof AttackState);
        GameBot.activeState = null;
    }

    // A task of the task menu acts: the grind task (row 7) takes the map and zone it starts on and hunts there
    // (a monster is hit); the start/stop form (1117) set to stop ends it.
    @Test
    public void la_taskMenuTaskHuntsAndTheFormStopsIt() throws Exception {
        closeMenu();
        java.util.Map<Entity, Integer> health = new java.util.HashMap<Entity, Integer>();
        for (Object mob : World.entities) {
            health.put((Entity) mob, ((Entity) mob).health);
        }
        chooseFrom(42, 1116, new Integer(1));
        waitFor("the grind task hitting", () -> {
            for (Entity mob : health.keySet()) {
                if (mob.health < health.get(mob)) {
                    return GameBot.activeState instanceof PromptState;
                }
            }
            return false;
        });
        startStopForm(1);
        Thread runner = (Thread) field(GameBot.class, "worker").get(null);
        runner.join(5000L);
        assertFalse(runner.isAlive());
        assertNull(GameBot.activeState);
        waitFor("the stop notice", () -> MainCanvas.activeDialog != null);
        press(-5);
    }

    // The start/stop form set to start (a run mode) stops the grind task (row 6, a MenuScene) when it runs: the
    // bot runs on with no task.
    @Test
    public void lb_theFormsStartStopsTheGrindTask() throws Exception {
        // a notice la_ left open is answered first, as the user does: its press can be lost (a frame wipes the keys
        // after the notice's turn and again after the map's, so a press between the two is read by neither), and an
        // open notice takes the * key
        for (int j = 0; j < 3 && MainCanvas.activeDialog != null; j++) {
            press(-5);
        }
        closeMenu();
        chooseFrom(42, 1116, new Integer(1));
        waitFor("the grind task", () -> GameBot.activeState instanceof PromptState);
        Thread runner = (Thread) field(GameBot.class, "worker").get(null);
        startStopForm(0);
        runner.join(5000L);
        assertFalse(runner.isAlive());
        assertNull(GameBot.activeState);
        assertTrue(GameBot.botRunning);
        waitFor("the notice", () -> MainCanvas.activeDialog != null);
        press(-5);
    }

    // The grind task (a MeleeBot) walks straight to its spot once on its map and zone (handleInput, which its own
    // round calls only off them), where another task walks to the monster nearest the spot.
    @Test
    public void lc_theGrindTaskWalksStraightToItsSpot() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        PromptState grind = new PromptState();
        grind.saveState();
        grind.handleInput(Config.currentMap, Config.currentLevel, 700, 500);
        assertEquals(700, local.posX);
        assertEquals(500, local.posY);
        Object chr = serverCharacter(local.name);
        waitFor("the walk at the stand-in", () -> field(chr.getClass(), "x").getInt(chr) == 700
                && field(chr.getClass(), "y").getInt(chr) == 500);
    }

    // The kill-count task (task menu, 1116 row 3) asks the Clerk (25) for its timed task and reads the timed
    // status (-30/2) under its id (1) as its entry, where it failed on nothing before, then hunts the quarry its slot
    // (0) names.
    @Test
    public void ka_killCountTaskReadsItsTimedStatusAndHunts() throws Exception {
        closeMenu();
        java.util.Map<Entity, Integer> quarries = new java.util.HashMap<Entity, Integer>();
        for (Object mob : World.entities) {
            if (((Entity) mob).typeId == 0) {
                quarries.put((Entity) mob, ((Entity) mob).health);
            }
        }
        chooseFrom(42, 1116, new Integer(3));
        waitFor("the timed status read", () -> GameBot.activeState instanceof FarmState
                && field(FarmState.class, "cachedEntry").get(GameBot.activeState) == Player2.getFrameInfo(1)
                && Player2.getFrameInfo(1) != null && Player2.getFrameInfo(1).h == Config.currentMap);
        waitFor("a quarry hit", () -> {
            for (Entity mob : quarries.keySet()) {
                if (mob.health < quarries.get(mob)) {
                    return true;
                }
            }
            return false;
        });
        GameBot.activeState = null;
        closeMenu();
    }

    // The kill-count task (row 3) drinks under its thresholds, the first two numbers of the bot's saved record
    // (BotController, as the start loads it): mana under the second, a blue potion (17); hp under the first, a red (16).
    @Test
    @SuppressWarnings("unchecked")
    public void kb_killCountTaskDrinksUnderItsSavedThresholds() throws Exception {
        closeMenu();
        Object chr = serverCharacter(Player2.getLocalPlayer().name);
        ((java.util.List<int[]>) field(chr.getClass(), "bag").get(chr)).add(new int[] {1, 2}); // red potions, seen with the next bag
        int red = Player2.countOf(1) + 2;
        int blue = Player2.countOf(2);
        Player2.valueB = 100;
        BotController.saveState();
        BotController.loadState();
        field(chr.getClass(), "mp").setInt(chr, 0);
        chooseFrom(42, 1116, new Integer(3));
        waitFor("a blue potion drunk", () -> Player2.countOf(2) < blue && Player2.countOf(1) == red);
        Player2.valueA = 100;
        BotController.saveState();
        BotController.loadState();
        field(chr.getClass(), "hp").setInt(chr, 20);
        waitFor("a red potion drunk", () -> Player2.countOf(1) < red);
        GameBot.activeState = null;
        Player2.valueA = Player2.valueB = 0;
        BotController.saveState();
        BotController.loadState();
        closeMenu();
    }

    // The dungeon task (row 9) on the home map 1, where the Clerk gives the level (its map test passes there), asks
    // the Clerk's line 1 for its level's status and reads it by id 0 (the fight map 139, 0 done of 2), chooses the
    // fight (sub-line 3), is put on the fight map and hunts the status's kind there (its slot: the plain type 1)
    // until done reaches 2; its leave (36) takes it home, where it chooses the cleared sub-line (2) and asks again:
    // the next level's status names the next fight map.
    @Test
    public void kc_dungeonTaskClearsItsLevelFromMap1() throws Exception {
        closeMenu();
        java.lang.reflect.Method map = GameServer.class.getDeclaredMethod("map", String.class, int.class);
        map.setAccessible(true);
        map.invoke(server, Player2.getLocalPlayer().name, 1);
        waitFor("the home map", () -> Config.currentMap == 1 && MainCanvas.currentScreen instanceof World);
        chooseFrom(42, 1116, new Integer(4));
        waitFor("the level's status read", () -> GameBot.activeState instanceof LevelController && Player2.getFrameInfo(0) != null
                && Player2.getFrameInfo(0).h == 139 && Player2.getFrameInfo(0).x == 0 && Player2.getFrameInfo(0).y == 2
                && field(LevelController.class, "cursor").get(GameBot.activeState) == Player2.getFrameInfo(0));
        waitFor("the fight map", () -> Config.currentMap == 139 && MainCanvas.currentScreen instanceof World);
        // its fight step asks for its zone (-1, never set) first, which no answer brings: the hunt follows that wait
        long end = System.currentTimeMillis() + 90000L;
        while (Player2.getFrameInfo(0).h != 140 && System.currentTimeMillis() < end) {
            Thread.sleep(200L);
        }
        assertEquals(140, Player2.getFrameInfo(0).h);
        GameBot.activeState = null;
        // the step it was taking (the next fight's zone wait, up to about 30 s) ends the task
        Thread runner = (Thread) field(GameBot.class, "worker").get(null);
        runner.join(45000L);
        assertFalse(runner.isAlive());
        map.invoke(server, Player2.getLocalPlayer().name, 1);
        waitFor("the home map", () -> Config.currentMap == 1 && MainCanvas.currentScreen instanceof World);
        closeMenu();
    }

    // The kill-count task (row 3, a RangedBot) with the saved record's switch to the next zone on (its fourth flag):
    // once no quarry is left in zone 0 it asks the zones (36) and changes by brackets of five (zone 5 of 3: 2),
    // where another task takes the emptiest zone next to it (1).
    @Test
    public void kd_killCountTaskChangesZoneByBracketsOfFive() throws Exception {
        closeMenu();
        if (Config.currentLevel != 0) {
            chooseFrom(35, 1704);
            choose(1705, new Integer(0));
            waitFor("zone 0", () -> Config.currentLevel == 0 && MainCanvas.currentScreen instanceof World);
        }
        Player2.optionD = true;
        BotController.saveState();
        BotController.loadState();
        try {
            chooseFrom(42, 1116, new Integer(3));
            // the quarries left in zone 0 are hunted first
            long end = System.currentTimeMillis() + 30000L;
            while (Config.currentLevel == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(100L);
            }
            assertTrue(GameBot.activeState instanceof FarmState);
            assertEquals(2, Config.currentLevel);
        } finally {
            GameBot.activeState = null;
            Player2.optionD = false;
            BotController.saveState();
            BotController.loadState();
        }
        closeMenu();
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

    // The bot menu (left soft key in the map) reaches its service menu (127) and its timer menu (1272); the timer
    // menu's auto-retry switch (156) is what the relogin reads, and each switch keeps its own store: after a
    // reload the auto-retry is on and the auto-collect switch, stored beside it, is still off.
    @Test
    public void h_botMenuReachesItsSubMenusAndKeepsItsSwitchesApart() throws Exception {
        closeMenu();
        chooseFrom(-6, 127);
        waitFor("the service menu", () -> actionIds().contains(128) && actionIds().contains(138));
        closeMenu();
        chooseFrom(-6, 1272);
        choose(156);
        waitFor("the auto-retry on", () -> GameBot.autoTarget); // the row fires as its menu closes
        GameBot.autoTarget = GameBot.autoRetry = GameBot.autoCollect = false;
        CommandRouter.loadSettings();
        assertTrue(GameBot.autoTarget && GameBot.autoRetry);
        assertFalse(GameBot.autoCollect);
        closeMenu();
        chooseFrom(-6, 1272);
        choose(156);
        waitFor("the auto-retry off", () -> !GameBot.autoTarget);
    }

    // Another player's hits (61, then 12) bring the player to 0 as well: the respawn prompt opens, and its button
    // asks to respawn (-9): the player comes back with full hp on the map.
    @Test
    public void ib_anotherPlayersHitsKillThePlayerAndTheRespawnPromptBringsItBack() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        Peer peer = new Peer(server.getPort(), "foe" + server.getPort() % 1000);
        try {
            Object chr = serverCharacter(local.name);
            field(chr.getClass(), "hp").setInt(chr, 15);
            for (int i = 0; i < 10 && local.health > 0; i++) {
                java.io.DataOutputStream hit = peer.payload();
                hit.writeInt(local.id);
                peer.send(61, hit);
                peer.await(61);
                Thread.sleep(300L);
            }
            waitFor("the death", () -> local.health <= 0);
            waitFor("the respawn prompt", () -> MainCanvas.activeDialog == MainCanvas.dialogs
                    && MainCanvas.dialogs.downTarget != null && MainCanvas.dialogs.downTarget.actionId == 88845);
            for (int i = 0; i < 5 && MainCanvas.activeDialog == MainCanvas.dialogs; i++) {
                press(-5);
                for (int j = 0; j < 20 && MainCanvas.activeDialog == MainCanvas.dialogs; j++) {
                    Thread.sleep(50L);
                }
            }
            waitFor("the respawn", () -> local.health == local.maxHp && MainCanvas.currentScreen instanceof World);
        } finally {
            peer.close();
        }
    }

    // A second player on the stand-in is in the bot menu's follow list. Trade with him: his ask (43) opens a yes/no, yes accepts (the trade is
    // open on both sides), the bag item's menu offers it (45), and on both confirms (46, the map menu's confirm)
    // the item leaves the bag and the trade ends.
    @Test
    public void j_tradeWithAnotherPlayer() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        Peer peer = new Peer(server.getPort(), "peer" + server.getPort() % 1000);
        // the bot menu's follow list (106) holds him
        closeMenu();
        chooseFrom(-6, 106);
        choose(108);
        waitFor("the friend picked", () -> GameBot.selectedFriend != null); // the row fires as its menu closes
        java.io.DataOutputStream ask = peer.payload();
        ask.writeInt(local.id);
        peer.send(43, ask);
        waitFor("the trade question", () -> MainCanvas.activeDialog == MainCanvas.dialogs
                && MainCanvas.dialogs.upTarget != null && MainCanvas.dialogs.upTarget.actionId == 88844);
        press(-6);
        waitFor("the open trade", () -> World.busy && World.waiting);
        int slot = -1;
        for (int i = 0; i < World.inventory.length; i++) {
            if (World.inventory[i] != null && slot < 0) {
                slot = i;
            }
        }
        GameItem offered = World.inventory[slot];
        int before = Player2.countOf(offered.typeId);
        chooseFrom(57, 1709, new Integer(slot));
        choose(1707);
        peer.await(45);
        peer.send(46, peer.payload());
        chooseFrom(35, 1708);
        waitFor("the trade done", () -> !World.busy && Player2.countOf(offered.typeId) == before - offered.count);
        peer.close();
    }

    // The first mission (task menu row 1, 1111) reads the quest message (49): with no task taken (step -1) it asks
    // the quest NPC, and the quest taken (step 0 of 2) comes back where it reads it.
    @Test
    public void ea_firstMissionTakesTheQuest() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        assertNull(local.task);
        chooseFrom(42, 1111);
        waitFor("the quest taken", () -> local.task != null && local.task.index == 0 && local.task.steps.length == 2);
        GameBot.activeState = null;
        closeMenu();
    }

    // With the quest taken, the first mission's stage-0 step reads the quest NPC's lines (Monster.types[npc].parts):
    // the NPC's menu (47), opened from the NPC list, keeps them there.
    @Test
    public void eb_firstMissionsStepReadsTheQuestNpcsMenuLines() throws Exception {
        chooseFrom(42, 1111);
        Monster elder = null;
        for (Object npc : World.monsters) {
            elder = ((Monster) npc).id == World.questNpc() ? (Monster) npc : elder;
        }
        chooseFrom(-6, 114);
        choose(115, elder);
        waitFor("the quest NPC's menu", () -> MainCanvas.messageBox.active && items().size() > 0
                && ((MenuButton) items().elementAt(0)).actionId == 88817);
        String[][] lines = Monster.types[World.questNpc()].parts;
        assertEquals(items().size(), lines.length);
        assertEquals(((MenuButton) items().elementAt(0)).label, lines[0][0]);
        GameBot.activeState = null;
        closeMenu();
    }

    // A party with a second player: 1 picks him, the map menu's party row (25) forms it, and the party chat
    // (1711) reaches him (-20).
    @Test
    public void ja_partyWithAnotherPlayerAndItsChat() throws Exception {
        Peer peer = new Peer(server.getPort(), "mate" + server.getPort() % 1000);
        closeMenu();
        waitFor("the other player in the map", () -> {
            for (Object player : World.players) {
                if (((Player2) player).name.equals("mate" + server.getPort() % 1000)) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < 20 && (Player2.getLocalPlayer().selected == null || !Player2.getLocalPlayer().selected.name.startsWith("mate")); i++) {
            press(49);
        }
        chooseFrom(35, 1713);
        chooseFrom(35, 1711);
        waitFor("the chat input", () -> MainCanvas.activeDialog == MainCanvas.inputPanel);
        MainCanvas.inputPanel.textField.setText("hello party");
        press(-5);
        peer.await(-20);
        peer.close();
    }

    // The wait-for-trade task (task menu row 12) keeps the map and zone it is started on: when a trade opens there
    // (another player asks, yes accepts) it offers (45), and once the partner has offered it confirms (46).
    @Test
    public void jb_waitForTradeTaskOffersAndConfirms() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        Peer peer = new Peer(server.getPort(), "buyer" + server.getPort() % 1000);
        closeMenu();
        chooseFrom(42, 1116, new Integer(7));
        waitFor("the wait-for-trade task", () -> GameBot.activeState instanceof WaitScreen);
        java.io.DataOutputStream ask = peer.payload();
        ask.writeInt(local.id);
        peer.send(43, ask);
        waitFor("the trade question", () -> MainCanvas.activeDialog == MainCanvas.dialogs
                && MainCanvas.dialogs.upTarget != null && MainCanvas.dialogs.upTarget.actionId == 88844);
        press(-6);
        peer.await(45);
        java.io.DataOutputStream offer = peer.payload();
        offer.writeInt(0);
        offer.writeByte(0);
        peer.send(45, offer);
        peer.await(46);
        peer.send(46, peer.payload());
        waitFor("the trade done", () -> !World.waiting);
        GameBot.activeState = null;
        peer.close();
    }

    // A party a second player forms (25, its leader first: him) fills World.partyMembers, joined to the players on
    // the map, and the party-support task (row 10) acts on it: it buffs the leader, walking to him. The stand-in's
    // skills carry no kind and nothing sets the player's phase, so the player is given phase 6 and a skill of kind 2
    // here, the data the task's buff rests on. The stop row (the form set to stop) ends it.
    @Test
    public void jc_partyFormedByAnotherPlayerIsReadAndRow10FollowsItsLeader() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        Peer peer = new Peer(server.getPort(), "lead" + server.getPort() % 1000);
        Tower skill = (Tower) local.towers.elementAt(0);
        try {
            closeMenu();
            java.io.DataOutputStream party = peer.payload();
            party.writeByte(1);
            party.writeInt(local.id);
            peer.send(25, party);
            waitFor("the party, led by him", () -> World.partyMembers.size() == 2
                    && ((Ally) World.partyMembers.firstElement()).character != null
                    && ((Ally) World.partyMembers.firstElement()).character.name.equals("lead" + server.getPort() % 1000)
                    && ((Ally) World.partyMembers.elementAt(1)).character == local);
            Player2 leader = ((Ally) World.partyMembers.firstElement()).character;
            java.io.DataOutputStream move = peer.payload();
            move.writeShort(600);
            move.writeShort(400);
            peer.send(1, move);
            waitFor("his move", () -> leader.posX == 600 && leader.posY == 400);
            local.phase.code = 6;
            skill.type.kind = 2;
            chooseFrom(42, 1116, new Integer(5));
            boolean walked = false;
            for (long end = System.currentTimeMillis() + 20000L; !walked && System.currentTimeMillis() < end; ) {
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(peer.await(1)));
                walked = in.readInt() == local.id && in.readShort() == 600 && in.readShort() == 400;
            }
            assertTrue(walked);
            assertTrue(GameBot.activeState instanceof ChaseTask);
            startStopForm(1);
            waitFor("the task stopped", () -> GameBot.activeState == null);
            waitFor("the stop notice", () -> MainCanvas.activeDialog != null);
            press(-5);
        } finally {
            GameBot.activeState = null;
            local.phase.code = 0;
            skill.type.kind = 0;
            peer.close();
        }
    }

    // The grind task (row 6) takes another player in its zone as its target; when he leaves the game (5) it drops
    // him (it walked to him and hit him on before).
    @Test
    public void jd_theGrindTaskDropsATargetWhoLeaves() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        String name = "gone" + server.getPort() % 1000;
        Peer peer = new Peer(server.getPort(), name);
        try {
            // a stop notice jc_ left open is answered first (its press can be lost, as la_'s)
            for (int j = 0; j < 3 && MainCanvas.activeDialog != null; j++) {
                press(-5);
            }
            closeMenu();
            chooseFrom(42, 1116, new Integer(1));
            waitFor("him as the target", () -> local.target != null && name.equals(local.target.name));
            Player2 him = local.target;
            peer.close();
            waitFor("him dropped", () -> !World.players.contains(him) && local.target != him);
        } finally {
            GameBot.activeState = null;
        }
    }

    // A server dialog (48) opened from the stand-in's console: a yes/no carries its two event ids on its buttons,
    // and the answer reaches the stand-in (the dialog is closed on its side).
    @Test
    public void k_serverDialogOpensTheClientsDialogAndItsAnswerReachesTheServer() throws Exception {
        Player2 local = Player2.getLocalPlayer();
        java.lang.reflect.Method dialog = GameServer.class.getDeclaredMethod("dialog", String.class, int.class, int.class, int.class, String.class);
        dialog.setAccessible(true);
        dialog.invoke(server, local.name, 1, 8887, 8888, "yes or no");
        waitFor("the dialog", () -> MainCanvas.activeDialog == MainCanvas.dialogs && MainCanvas.dialogs.upTarget != null
                && MainCanvas.dialogs.upTarget.actionId == 8887);
        assertEquals(8888, MainCanvas.dialogs.leftTarget.actionId);
        press(-6);
        waitFor("the answer at the stand-in", () -> MainCanvas.activeDialog == null);
        dialog.invoke(server, local.name, 0, 8883, -1, "sms");
        waitFor("the SMS prompt", () -> MainCanvas.activeDialog == MainCanvas.dialogs && MainCanvas.dialogs.upTarget != null
                && MainCanvas.dialogs.upTarget.actionId == 8883);
        MainCanvas.clearDialogs();
    }

    // The map menu's zone row asks for the zones (36); the chosen zone (28) brings the map entry of that zone.
    @Test
    public void l_zoneChangeFromTheMapMenu() throws Exception {
        closeMenu();
        chooseFrom(35, 1704);
        choose(1705, new Integer(1));
        waitFor("the other zone", () -> Config.currentLevel == 1 && MainCanvas.currentScreen instanceof World);
    }

    // Auto re-login (timer menu 156 on): when the connection drops the client logs in again and enters the map,
    // and stays there: the re-login ends at the first success.
    @Test
    public void y_reloginAfterADroppedConnectionStaysInTheMap() throws Exception {
        for (int j = 0; j < 3 && MainCanvas.activeDialog != null; j++) {
            press(-5);
        }
        closeMenu();
        chooseFrom(-6, 1272);
        choose(156); // the switch flips it (h_ left it off)
        waitFor("the auto-retry on", () -> GameBot.autoTarget);
        BaseScreen map = MainCanvas.currentScreen;
        int generation = field(NetworkConnection.class, "generation").getInt(NetworkConnection.getInstance());
        ((java.io.InputStream) field(NetworkConnection.class, "input").get(NetworkConnection.getInstance())).close();
        waitFor("the re-login", () -> field(NetworkConnection.class, "generation").getInt(NetworkConnection.getInstance()) != generation
                && BotController.running);
        waitFor("the re-login done in the map", () -> !BotController.running && MainCanvas.currentScreen == map);
        Thread.sleep(3000L);
        assertSame(map, MainCanvas.currentScreen);
        GameBot.autoTarget = false;
    }

    // Leaving the map (right soft key, confirm) tells the stand-in (-10): the character list comes back; a tap on
    // an empty slot (no longer shifted by the map's camera) opens the creation, where a name taken is refused and
    // the refusal stays shown over the list that follows it.
    @Test
    public void z_leavingTheMapBringsBackTheCharacterList() throws Exception {
        closeMenu();
        // a prompt the map left open (a death's respawn, a message) is answered first, as the user does
        for (int i = 0; i < 3 && MainCanvas.activeDialog != null; i++) {
            press(-5);
            Thread.sleep(300L);
        }
        press(-7);
        waitFor("the question", () -> MainCanvas.activeDialog == MainCanvas.dialogs && MainCanvas.dialogs.upTarget.actionId == 8880);
        press(-6);
        SaveSlotMenu menu = SaveSlotMenu.getInstance();
        waitFor("the character list", () -> MainCanvas.currentScreen == menu);
        int x = field(SaveSlotMenu.class, "panelX").getInt(menu) + 2 * (field(SaveSlotMenu.class, "slotWidth").getInt(menu)
                + field(SaveSlotMenu.class, "slotGap").getInt(menu)) + 5;
        int y = field(SaveSlotMenu.class, "panelY").getInt(menu) + 5;
        GameCanvas.instance.pointerPressed(x, y);
        Thread.sleep(150L);
        GameCanvas.instance.pointerReleased(x, y);
        waitFor("the creation screen", () -> MainCanvas.currentScreen instanceof LevelSelectScreen);
        ((TextEntryField) field(LevelSelectScreen.class, "backButton").get(null)).setText(Player2.getLocalPlayer().name);
        final java.util.concurrent.Callable<Boolean> refused = () -> MainCanvas.activeDialog == MainCanvas.dialogs
                && String.join(" ", (String[]) field(MessageBox.class, "lines").get(MainCanvas.dialogs)).contains("taken");
        // pressed again, as the user does, where the press came between the screen's reading of the keys and its wipe
        for (int i = 0; i < 3 && !refused.call(); i++) {
            press(-5);
            for (long end = System.currentTimeMillis() + 3000L; !refused.call() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50L);
            }
        }
        waitFor("the refusal", refused);
        Thread.sleep(300L);
        assertSame(MainCanvas.dialogs, MainCanvas.activeDialog);
    }

    // The twins of app.game's and app.game2's mends, called directly: a level box answered with no number keeps the
    // level; a tap released a few pixels past the last row of a two-row menu chooses that row; a tab removed from a
    // menu that fits the screen leaves its scroll limit 0; a frame asked for and not come within the minute is not
    // ready; a new duration sets the animation's end; a falling layer of kind 1 asked for 12 moves its ten; an effect
    // of slot 25 plays; the dialog shown after a plain one has the field's button again; a notice like
    // the last queued one is merged into it; a route with no usable point ends the walk; a tap on the register form's
    // e-mail field picks that field.
    @Test
    public void za_twinsOfTheMendedFaults() throws Exception {
        waitFor("the client's screens", () -> MainCanvas.inputPanel != null && MainCanvas.registrationScreen != null);
        int level = GameBot.levelNumber;
        MainCanvas.inputPanel.textField.setText("x");
        CommandRouter.getInstance().handleCommand(1576, null);
        assertEquals(level, GameBot.levelNumber);

        int[] scroll = {field(ScrollMenu.class, "scrollPos").getInt(null), field(ScrollMenu.class, "scrollOffset").getInt(null),
                field(ScrollMenu.class, "maxScroll").getInt(null)};
        Object[] options = OptionMenu.getInstance().items.toArray();
        try {
            final int[] got = new int[1];
            SyncList rows = new SyncList();
            for (int i = 0; i < 2; i++) {
                rows.addElement(new MenuButton("", (id, data) -> got[0] = id, 77001 + i, null));
            }
            ScrollMenu menu = null;
            // pressed, then released 6 pixels on (the game loop may take a release first: the tap again)
            for (int i = 0; i < 5 && (menu == null || field(ScrollMenu.class, "dragging").getBoolean(menu)); i++) {
                menu = new ScrollMenu();
                menu.setItems(rows);
                int x = field(ScrollMenu.class, "listLeft").getInt(menu) + 2 * 60 - 3;
                MainCanvas.pointerX = x;
                MainCanvas.pointerY = field(ScrollMenu.class, "listBottom").getInt(menu) + 30;
                MainCanvas.pointerActive = true;
                menu.handleInput();
                MainCanvas.pointerActive = false;
                MainCanvas.pointerX = x + 6;
                MainCanvas.pointerPending = true;
                menu.handleInput();
            }
            for (int i = 0; i < 10; i++) {
                menu.updateScroll();
            }
            assertEquals(77002, got[0]);

            OptionMenu.getInstance().items.removeAllElements();
            PendingItem tab = new PendingItem("tabber", 2);
            OptionMenu.getInstance().items.addElement(tab);
            menu.onEvent(1000, tab);
            assertEquals(0, field(ScrollMenu.class, "maxScroll").getInt(null));
        } finally {
            MainCanvas.pointerActive = false;
            field(ScrollMenu.class, "scrollPos").setInt(null, scroll[0]);
            field(ScrollMenu.class, "scrollOffset").setInt(null, scroll[1]);
            field(ScrollMenu.class, "maxScroll").setInt(null, scroll[2]);
            OptionMenu.getInstance().items.removeAllElements();
            for (Object option : options) {
                OptionMenu.getInstance().items.addElement(option);
            }
        }

        CachedImage2 asked = new CachedImage2();
        asked.lastUsed = System.currentTimeMillis();
        SpriteCache.cache.put("30001", asked);
        try {
            assertFalse(SpriteCache.isFrameReady(30001));
        } finally {
            SpriteCache.cache.remove("30001");
        }

        Animation animation = new Animation();
        long now = System.currentTimeMillis();
        animation.setMode(60000L);
        assertTrue(animation.deadlineMillis >= now + 60000L);

        new FallingObjectLayer((byte) 1, false, 12).update();

        // slot 25's data and page already come: the effect plays its next frame
        java.util.Hashtable slots = (java.util.Hashtable) field(AnimEffect.class, "slotTable").get(null);
        java.util.Hashtable pages = (java.util.Hashtable) field(AnimEffect.class, "pageTable").get(null);
        AnimationTrack track = new AnimationTrack();
        track.frameDelays = new short[] {0, 0};
        CachedImage2 page = new CachedImage2();
        page.image = javax.microedition.lcdui.Image.createImage(1, 1);
        slots.put("25", track);
        pages.put("25", page);
        AnimEffect effect = new AnimEffect();
        field(AnimEffect.class, "slotId").setShort(effect, (short) 25);
        try {
            effect.update();
            assertEquals(1, field(AnimEffect.class, "frameIndex").getInt(effect));
        } finally {
            slots.remove("25");
            pages.remove("25");
        }

        OneFieldDialog dialog = MainCanvas.inputPanel;
        dialog.showPlain("one", null, 0);
        dialog.show("two", null, 0);
        assertSame(dialog.textField.repeatTimer, dialog.leftTarget);
        MainCanvas.clearDialogs();

        SyncList notices = (SyncList) field(Banner.class, "queue").get(null);
        Object[] queued = notices.toArray();
        notices.removeAllElements();
        try {
            Banner.enqueue("notice: 1 gold", 20, Fonts.fontCaption);
            Banner.enqueue("notice: 2 gold", 20, Fonts.fontCaption);
            assertEquals("notice: 1 gold, 2 gold", ((NoticeEntry) notices.lastElement()).text);
        } finally {
            notices.removeAllElements();
            for (Object notice : queued) {
                notices.addElement(notice);
            }
        }

        int index = GameBot.levelIndex;
        int map = Config.currentMap;
        Config.currentMap = Math.max(0, map);
        SyncList xs = GameBot.waypointsX[Config.currentMap];
        SyncList ys = GameBot.waypointsY[Config.currentMap];
        Object[][] route = {xs.toArray(), ys.toArray()};
        xs.removeAllElements();
        ys.removeAllElements();
        xs.addElement(Integer.valueOf(-5000));
        ys.addElement(Integer.valueOf(-5000));
        final AutoWalker walker = new AutoWalker() {
            @Override
            protected void update() {
            }

            @Override
            public String toString() {
                return "";
            }
        };
        Thread walk = new Thread(() -> walker.advanceWaypoint(4, false));
        walk.setDaemon(true);
        try {
            walk.start();
            walk.join(5000L);
            assertFalse(walk.isAlive());
        } finally {
            xs.removeAllElements();
            ys.removeAllElements();
            for (int i = 0; i < route[0].length; i++) {
                xs.addElement(route[0][i]);
                ys.addElement(route[1][i]);
            }
            GameBot.levelIndex = index;
            Config.currentMap = map;
        }

        RegistrationScreen form = MainCanvas.registrationScreen;
        Field extended = field(RegistrationScreen.class, "extendedMode");
        Field focus = field(RegistrationScreen.class, "focusIndex");
        boolean wasExtended = extended.getBoolean(form);
        int wasFocus = focus.getInt(form);
        TextEntryField email = (TextEntryField) field(RegistrationScreen.class, "emailField").get(form);
        try {
            extended.setBoolean(form, true);
            focus.setInt(form, 0);
            // the game loop may take the tap first: the tap again
            for (int i = 0; i < 5 && focus.getInt(form) != 3; i++) {
                MainCanvas.pointerX = email.fontPadding + 5 - World.cameraX;
                MainCanvas.pointerY = email.y + email.height - 5 - World.cameraY; // below the fields above it
                MainCanvas.pointerPending = true;
                form.processActions();
            }
            assertEquals(3, focus.getInt(form));
        } finally {
            extended.setBoolean(form, wasExtended);
            focus.setInt(form, wasFocus);
        }
    }

    // The twins of issue 79's finds: an animation of two frames wraps to its first frame on the second tick in each
    // mode; saved lists of 11 ids load into grown lists whose other places are free (-1); the delete command on an
    // emptied list editor does nothing; a tap on the register form's password field gives that field the keys; and
    // issue 81's: a zero, a delete (the delete key, or the field's soft key), then a zero again types it again.
    @Test
    public void zz_twinsOfIssue79() throws Exception {
        Field cursor = field(Animation.class, "frameCursor");
        Field current = field(Animation.class, "currentFrame");
        for (byte mode = 0; mode < 4; mode++) {
            Animation animation = new Animation();
            animation.frames.addElement(new Object());
            animation.frameIndices = new byte[] {5, 7};
            field(Animation.class, "mode").setByte(animation, mode);
            animation.advanceFrame();
            animation.advanceFrame();
            assertEquals("mode " + mode, 5, current.getByte(animation));
            assertEquals("mode " + mode, 0, cursor.getByte(animation));
        }

        String key = (String) field(BotController.class, "stateStorageKey").get(null);
        byte[] state = RecordStorage.readBytes(key);
        short[][] lists = {GameBot.idListA, GameBot.idListB};
        int[] thresholds = {Player2.hpThreshold, Player2.manaThreshold};
        boolean loop = Player2.loopEnabled;
        try {
            GameBot.idListA = GameBot.emptyShorts(20);
            GameBot.idListB = GameBot.emptyShorts(20);
            for (int i = 0; i < 11; i++) {
                GameBot.idListA[i] = GameBot.idListB[i] = (short) (100 + i);
            }
            BotController.saveState();
            GameBot.idListA = GameBot.emptyShorts(10);
            GameBot.idListB = GameBot.emptyShorts(10);
            BotController.loadState();
            for (short[] loaded : new short[][] {GameBot.idListA, GameBot.idListB}) {
                assertEquals(20, loaded.length);
                assertEquals(110, loaded[10]);
                for (int i = 11; i < 20; i++) {
                    assertEquals("slot " + i, -1, loaded[i]);
                }
            }
        } finally {
            GameBot.idListA = lists[0];
            GameBot.idListB = lists[1];
            Player2.hpThreshold = thresholds[0];
            Player2.manaThreshold = thresholds[1];
            Player2.loopEnabled = loop;
            if (state != null) {
                RecordStorage.writeBytes(key, state);
            } else {
                lib.RecordStore.aeleteRecordStore(key);
            }
        }

        Object[][] editors = {{NameListScreen.getInstance(), "listView", "entries", "removeCommand"},
                {WordListScreen2.getInstance(), "listView", "entries", "removeCommand"},
                {WordListScreen.getInstance(), "wordList", "words", "deleteCommand"}};
        for (Object[] editor : editors) {
            Class<?> type = editor[0].getClass();
            Field view = field(type, (String) editor[1]);
            Object shown = view.get(editor[0]);
            java.util.Vector entries = (java.util.Vector) field(type, (String) editor[2]).get(null);
            javax.microedition.lcdui.Command delete = (javax.microedition.lcdui.Command) field(type, (String) editor[3]).get(editor[0]);
            lib.List one = new lib.List("", javax.microedition.lcdui.Choice.IMPLICIT);
            one.append("zz79", null);
            entries.addElement("zz79");
            view.set(editor[0], one);
            try {
                ((javax.microedition.lcdui.CommandListener) editor[0]).commandAction(delete, one);
                ((javax.microedition.lcdui.CommandListener) editor[0]).commandAction(delete, one);
                assertFalse(type.getSimpleName(), entries.contains("zz79"));
            } finally {
                entries.removeElement("zz79");
                view.set(editor[0], shown);
            }
        }

        Player2 local = Player2.getLocalPlayer();
        GameItem[] bag = local.inventory;
        short[] favorites = GameBot.favoriteIds;
        int slot = World.selectedSlot;
        try {
            GameItem item = new GameItem();
            item.definition = new ItemDef((short) 79, (byte) 0, (byte) 0, "", "", (byte) 0, (short) 0, (short) 0, false);
            local.inventory = new GameItem[] {item};
            World.selectedSlot = 0;
            GameBot.favoriteIds = new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
            CommandRouter.getInstance().handleCommand(145, null);
            assertEquals("the eleventh favourite kept", 79, GameBot.favoriteIds[10]);
        } finally {
            local.inventory = bag;
            GameBot.favoriteIds = favorites;
            World.selectedSlot = slot;
        }

        waitFor("the register form", () -> MainCanvas.registrationScreen != null);
        RegistrationScreen form = MainCanvas.registrationScreen;
        Field extended = field(RegistrationScreen.class, "extendedMode");
        Field focus = field(RegistrationScreen.class, "focusIndex");
        boolean wasExtended = extended.getBoolean(form);
        int wasFocus = focus.getInt(form);
        TextEntryField[] fields = new TextEntryField[4];
        boolean[] editing = new boolean[4];
        String[] names = {"nameField", "passwordField", "confirmField", "emailField"};
        for (int i = 0; i < 4; i++) {
            fields[i] = (TextEntryField) field(RegistrationScreen.class, names[i]).get(form);
            editing[i] = fields[i].editing;
        }
        try {
            extended.setBoolean(form, true);
            focus.setInt(form, 0);
            fields[0].editing = true;
            fields[1].editing = false;
            // the game loop may take the tap first: the tap again
            for (int i = 0; i < 5 && focus.getInt(form) != 1; i++) {
                MainCanvas.pointerX = fields[1].fontPadding + 5 - World.cameraX;
                MainCanvas.pointerY = fields[1].y + 5 - World.cameraY;
                MainCanvas.pointerPending = true;
                form.processActions();
            }
            assertEquals(1, focus.getInt(form));
            assertTrue("the password field has the keys", fields[1].editing);
            assertFalse("the name field has the keys", fields[0].editing);
        } finally {
            extended.setBoolean(form, wasExtended);
            focus.setInt(form, wasFocus);
            for (int i = 0; i < 4; i++) {
                fields[i].editing = editing[i];
            }
        }

        boolean used = TextEntryField.keyUsed;
        TextEntryField.keyUsed = false;
        try {
            TextEntryField box = new TextEntryField();
            box.handleKey('0');
            box.handleKey(8);
            box.handleKey('0');
            box.onEvent(1000, null);
            box.handleKey('0');
            assertEquals(" ", box.getText());
        } finally {
            TextEntryField.keyUsed = used;
        }
    }

    // Issue 83's finds and their twins: the poll interval set through the bot menu (15011) is stored under the key
    // start-up reads; a level line with the start marker but no end marker after it leaves the level; a settings
    // form saved with its number left empty stays on screen; a word wider than the line keeps all its letters when
    // wrapped; a settings holder equals itself and one of the same entries; a branch effect spawned open is built open.
    @Test
    public void zz_twinsOfIssue83() throws Exception {
        waitFor("the client's screens", () -> MainCanvas.inputPanel != null && MainCanvas.registrationScreen != null);
        String pollKey = (String) field(CommandRouter.class, "pollKey").get(null);
        String stored = RecordStorage.readString(pollKey);
        long interval = CommandRouter.pollInterval;
        try {
            MainCanvas.inputPanel.textField.setText("250");
            CommandRouter.getInstance().handleCommand(15011, null);
            assertEquals("find 81: the poll interval stored", "250", RecordStorage.readString(pollKey));
        } finally {
            CommandRouter.pollInterval = interval;
            if (stored != null) {
                RecordStorage.writeString(pollKey, stored);
            } else if (RecordStorage.readString(pollKey) != null) {
                lib.RecordStore.aeleteRecordStore(pollKey);
            }
        }

        String[] keys = (String[]) field(LevelController.class, "lookupKeys").get(null);
        Field level = field(LevelController.class, "level");
        String[] markers = keys.clone();
        int wasLevel = level.getInt(null);
        try {
            keys[1] = "<";
            keys[2] = ">";
            level.setInt(null, 3);
            for (String line : new String[] {"a <12", "a > <12"}) {
                try {
                    LevelController.parseLevelLine(line);
                } catch (RuntimeException e) {
                    throw new AssertionError("find 83: \"" + line + "\" throws " + e);
                }
                assertEquals("find 83: \"" + line + "\" keeps the level", 3, level.getInt(null));
            }
            LevelController.parseLevelLine("a <7> b");
            assertEquals("find 83: the level read", 7, level.getInt(null));
        } finally {
            System.arraycopy(markers, 0, keys, 0, markers.length);
            level.setInt(null, wasLevel);
        }

        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMidlet.midlet);
        javax.microedition.lcdui.Displayable shown = display.getCurrent();
        Object[][] forms = {{new SettingsForm(), "firstField", "saveCommand"}, {new SettingsForm2(), "startLevelField", "okCommand"},
                {new SettingsForm4(), "valueField", "saveCommand"}};
        try {
            for (Object[] entry : forms) {
                javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) entry[0];
                display.setCurrent(form);
                waitFor("the form", () -> display.getCurrent() == form);
                ((javax.microedition.lcdui.TextField) field(form.getClass(), (String) entry[1]).get(form)).setString("");
                ((javax.microedition.lcdui.CommandListener) form).commandAction((javax.microedition.lcdui.Command) field(form.getClass(), (String) entry[2]).get(form), form);
                boolean[] handled = new boolean[1];
                display.callSerially(() -> handled[0] = true); // after any screen change the save asked for
                waitFor("the display's events", () -> handled[0]);
                assertSame("twin of find 83 (F1): " + form.getClass().getSimpleName() + " stays unsaved on screen", form, display.getCurrent());
            }
        } finally {
            display.setCurrent(shown);
        }

        java.lang.reflect.Constructor<Fonts> font = Fonts.class.getDeclaredConstructor(String.class, String.class, String.class, int.class, byte.class);
        font.setAccessible(true);
        String word = "abcdefghij";
        String[] lines = font.newInstance("", "", "", 5, (byte) 0).wrapText(word, 15); // no glyph table here: each letter 5 wide
        assertEquals("twin of find 83 (F2): the wrapped word", word, String.join("", lines));

        ConfigHolder holder = new ConfigHolder();
        ConfigHolder same = new ConfigHolder();
        holder.put("k", "v");
        same.put("k", "v");
        assertTrue("twin of find 83 (F3): equals itself", holder.equals(holder));
        assertTrue("twin of find 83 (F3): equals one of the same entries", holder.equals(same));

        Object[] layers = Layer.activeLayers.toArray();
        SyncList targets = new SyncList();
        targets.addElement(new GridPoint(130, 110));
        BranchEffect.spawn(targets, new GridPoint(100, 100), false, 0);
        try {
            BranchEffect spawned = null;
            for (Object layer : Layer.activeLayers.toArray()) {
                if (layer instanceof BranchEffect && !java.util.Arrays.asList(layers).contains(layer)) {
                    spawned = (BranchEffect) layer;
                }
            }
            assertFalse("twin of find 83 (F4): the effect built open", field(BranchEffect.class, "sorted").getBoolean(spawned));
        } finally {
            for (Object layer : Layer.activeLayers.toArray()) {
                if (layer instanceof BranchEffect && !java.util.Arrays.asList(layers).contains(layer)) {
                    Layer.activeLayers.removeElement(layer);
                }
            }
        }
    }

    // the task menu's start/stop form (1117), its toggle set (0 start, 1 stop) and confirmed; the hunt's messages may
    // come over the menu: the user answers them and asks again
    private static void startStopForm(int toggle) throws Exception {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMidlet.midlet);
        for (int i = 0; i < 3 && !(display.getCurrent() instanceof NewGameForm); i++) {
            for (int j = 0; j < 3 && MainCanvas.activeDialog != null; j++) {
                press(-5);
            }
            closeMenu();
            chooseFrom(42, 1117);
            Thread.sleep(1500L);
        }
        waitFor("the form", () -> display.getCurrent() instanceof NewGameForm);
        NewGameForm form = (NewGameForm) display.getCurrent();
        ((javax.microedition.lcdui.ChoiceGroup) field(NewGameForm.class, "toggleGroup").get(form)).setSelectedIndex(toggle, true);
        form.commandAction((javax.microedition.lcdui.Command) field(NewGameForm.class, "startCommand").get(form), form);
    }

    // a key press as a user makes it: the game loop takes it in its next frames (a busy machine's come later)
    private static void press(int key) throws Exception {
        MainCanvas.instance.pressKey(key);
        MainCanvas.instance.releaseKey(key);
        Thread.sleep(120L);
        int frame = MainCanvas.frameCounter;
        waitFor("the next frame", () -> Math.abs(MainCanvas.frameCounter - frame) >= 2);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // the colour drawn at a map point (the map's camera taken off)
    private static int pixel(javax.microedition.lcdui.Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, Math.max(0, Math.min(image.getWidth() - 1, x - World.cameraX)), Math.max(0, Math.min(image.getHeight() - 1, y - World.cameraY)), 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static java.util.Vector items() throws Exception {
        return (java.util.Vector) field(ScrollMenu.class, "items").get(MainCanvas.messageBox);
    }

    private static java.util.List<Integer> actionIds() throws Exception {
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        for (Object row : items()) {
            ids.add(((MenuButton) row).actionId);
        }
        return ids;
    }

    private static void closeMenu() throws Exception {
        if (MainCanvas.messageBox.active) {
            press(-7);
            waitFor("the menu closed", () -> !MainCanvas.messageBox.active);
        }
    }

    // picks the row of the open menu that fires that action (with that data, when given)
    private static void choose(int actionId, Object... data) throws Exception {
        waitFor("a menu with " + actionId, () -> selectRow(actionId, data));
        Thread.sleep(100L); // the menu, once shown, selects its first row: the row again after that
        waitFor("a menu with " + actionId, () -> selectRow(actionId, data));
        press(-5);
        waitFor("the menu closed", () -> !MainCanvas.messageBox.active || !actionIds().contains(actionId));
    }

    // the key that opens a menu, then its row: the key again when no menu with the row came (a press the frame
    // dropped, a menu the map's entry closed), as the user presses again
    private static void chooseFrom(int key, int actionId, Object... data) throws Exception {
        for (int tries = 0; tries < 5 && !selectRow(actionId, data); tries++) {
            press(key);
            for (int i = 0; i < 20 && !selectRow(actionId, data); i++) {
                Thread.sleep(50L);
            }
        }
        choose(actionId, data);
    }

    private static boolean selectRow(int actionId, Object... data) throws Exception {
        if (!MainCanvas.messageBox.active) {
            return false;
        }
        for (int i = 0; i < items().size(); i++) {
            MenuButton row = (MenuButton) items().elementAt(i);
            if (row.actionId == actionId && (data.length == 0 || data[0].equals(row.data))) {
                MainCanvas.messageBox.selected = i;
                return true;
            }
        }
        return false;
    }

    private static Entity nearestMob() {
        Player2 local = Player2.getLocalPlayer();
        Entity nearest = null;
        for (int i = 0; i < World.entities.size(); i++) {
            Entity mob = (Entity) World.entities.elementAt(i);
            if (nearest == null || Math.abs(mob.posX - local.posX) + Math.abs(mob.posY - local.posY) < Math.abs(nearest.posX - local.posX) + Math.abs(nearest.posY - local.posY)) {
                nearest = mob;
            }
        }
        return nearest;
    }

    // the stand-in's record of a character
    private static Object serverCharacter(String name) throws Exception {
        for (Object account : ((java.util.Map<?, ?>) field(GameServer.class, "accounts").get(server)).values()) {
            for (Object chr : (java.util.List<?>) field(account.getClass(), "chars").get(account)) {
                if (name.equals(field(chr.getClass(), "name").get(chr))) {
                    return chr;
                }
            }
        }
        return null;
    }

    // a second player on the stand-in, written as the protocol table says (no key asked: plain bytes)
    private static final class Peer {
        private final java.net.Socket socket;
        private final java.io.DataInputStream in;
        private java.io.ByteArrayOutputStream bytes;

        Peer(int port, String name) throws Exception {
            socket = new java.net.Socket("127.0.0.1", port);
            in = new java.io.DataInputStream(socket.getInputStream());
            java.io.DataOutputStream out = payload();
            out.writeUTF(name);
            out.writeUTF("pw");
            out.writeUTF("a@b.c");
            send(118, out);
            await(-26);
            out = payload();
            out.writeByte(-127);
            out.writeUTF(name);
            out.writeUTF("pw");
            for (int i = 0; i < 4; i++) {
                out.writeUTF("");
            }
            out.writeByte(0);
            send(-29, out);
            await(-24);
            out = payload();
            out.writeByte(-125);
            out.writeUTF(name);
            out.writeByte(0);
            out.writeByte(0);
            send(-28, out);
            await(2);
        }

        java.io.DataOutputStream payload() {
            bytes = new java.io.ByteArrayOutputStream();
            return new java.io.DataOutputStream(bytes);
        }

        void send(int command, java.io.DataOutputStream payload) throws Exception {
            byte[] data = bytes.toByteArray();
            java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
            out.writeByte(command);
            out.writeShort(data.length);
            out.write(data);
            out.flush();
        }

        // reads messages until one with that command comes: its payload
        byte[] await(int command) throws Exception {
            socket.setSoTimeout(15000);
            while (true) {
                int cmd = in.readByte();
                boolean large = cmd == -32;
                cmd = large ? in.readByte() : cmd;
                int length = large ? in.readInt() : in.readUnsignedShort();
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (cmd == command) {
                    return payload;
                }
            }
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
