package app.game3;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    private static GameHud firstScene;

    @BeforeClass
    public static void startDeviceServerAndClient() throws Exception {
        server = TestDevice.startServer();
        TestDevice.standUp(server);
        new GameMidlet();
        firstScene = GameScreen.currentScene;
    }

    @AfterClass
    public static void stop() {
        GameScreen.running = false;
        NetConnection.getInstance().onDisconnect();
        server.stop();
    }

    // The first screen leads on to the title menu, whose one server is the suite's Server-Host/Server-Port.
    @Test
    public void a_startShowsTheTitleMenuWithTheSuitesServer() throws Exception {
        assertTrue(firstScene instanceof IntroScreen);
        assertSame(GameMidlet.instance, GameMidlet.midlet);
        assertNotNull(GameView.instance);
        assertSame(GameView.instance.scene, GameScreen.instance);
        assertNotNull(NetConnection.getInstance().listener);
        waitFor("the title menu", () -> GameScreen.currentScene == GameScreen.gameState);
        assertTrue(GameScreen.currentScene instanceof MainMenu2);
        assertEquals("127.0.0.1", GameMidlet.currentServer);
        assertEquals(String.valueOf(server.getPort()), GameMidlet.currentPort);
    }

    // A guest log-in with no character opens character creation; creating one enters the map, and the
    // dispatcher fills the player, the map and its monsters, NPCs and ground items from the server's frames.
    @Test
    public void b_guestLogInCreateCharacterEnterMap() throws Exception {
        GameScreen.gameState.onEvent(1000, null);
        waitFor("character creation", () -> GameScreen.currentScene instanceof SelectScreen);
        assertTrue(NetConnection.getInstance().loggedIn);
        String name = "g3" + server.getPort();
        PacketSender.getInstance().sendStringTwoBytes(name, 0, 0);
        waitFor("the map", () -> GameScreen.currentScene instanceof Session && Session.cards.size() > 0);

        Actor2 self = Actor2.getLocalPlayer();
        assertEquals(name, self.name);
        assertTrue(self.id > 0 && self.hp > 0 && self.hp <= self.maxHp);
        assertEquals(1, Config.currentMap);
        assertTrue(Config.isCombatMode() && !Config.isSafeMap(1));
        assertEquals(6, Session.players.size());
        CardRef monster = (CardRef) Session.cards.elementAt(0);
        assertTrue(monster.amount > 0 && monster.amount == monster.maxValue);
        assertSame(monster, Session.findCard(monster.index));
        assertTrue(Session.sprites.size() > 0);
        assertTrue(self.skills.size() > 0);
        waitFor("the quest's map and NPC", () -> Session.getMapId() == 1 && Session.getTargetIndex() == 20);
        assertTrue(Session.expTable.length > self.level);

        // moving sends the position and keeps it under every name the code reads it by
        assertTrue(Actor2.moveTo(self.mapX + 8, self.mapY));
        assertEquals(self.mapX, self.posX);
        assertEquals(self.mapX, self.tileX);

        // hitting the monster: the server's 60 answer lowers its hit points
        int before = monster.amount;
        SyncVector mobs = new SyncVector();
        mobs.addElement(monster);
        PacketSender.getInstance().sendEntriesAndActors(mobs, new SyncVector(), 1);
        waitFor("the hit", () -> monster.amount < before);
    }

    // Right after the log-in (whose wait banner the character list closed early) the Guard's answer to his first line
    // (the bot menu's NPC list) stays past the box's 500 frames and closes on its key. Then a second player's hits
    // bring the player to 0: the death prompt's button asks to respawn (-9): full HP, at the start point of map 1.
    @Test
    public void b_theNpcAnswerRightAfterTheLogInWaitsForItsKeyThenTheDeathPrompt() throws Exception {
        MapSprite guard = (MapSprite) Session.players.elementAt(1);
        CommandHandler.getInstance().handleCommand(114, null);
        row(115, guard).fire();
        waitFor("the guard's menu", () -> GameScreen.menuScene.active && GameScreen.menuScene.currentId == guard.info.slotId);
        pressUntil(-2, "his first line chosen", () -> GameScreen.menuScene.selectedIndex == 0);
        pressUntil(-5, "the guard's answer", () -> GameScreen.activeDialog == GameScreen.dialog
                && GameScreen.dialog.secondSprite != null && GameScreen.dialog.secondSprite.actionId == 8882);
        for (int i = 0; i < 600; i++) {
            GameScreen.dialog.updateSprites();
        }
        assertSame(GameScreen.dialog, GameScreen.activeDialog);
        pressUntil(-5, "the answer closed", () -> GameScreen.activeDialog == null);

        Actor2 me = Actor2.getLocalPlayer();
        Peer peer = new Peer("d" + server.getPort());
        try {
            waitFor("the second player in the zone", () -> Session.findPlayer(peer.id) != null);
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            new java.io.DataOutputStream(b).writeInt(me.id);
            for (int i = 0; i < 40 && me.hp > 0; i++) {
                peer.send(61, b.toByteArray());
                Thread.sleep(100L);
            }
            waitFor("the death prompt", () -> me.hp <= 0 && GameScreen.activeDialog == GameScreen.dialog
                    && GameScreen.dialog.secondSprite != null
                    && GameScreen.dialog.secondSprite.actionId == Session.RESPAWN_CODE);
            pressUntil(-5, "the prompt answered", () -> GameScreen.activeDialog == null);
            waitFor("the respawn on map 1", () -> me.hp == me.maxHp && Config.currentMap == 1
                    && me.mapX == 200 && me.mapY == 160);
        } finally {
            peer.socket.close();
        }
    }

    // A key pressed and released as a user does, then the game's next whole frame, which reads it: a busy machine
    // may give that frame later than the wait.
    private static void press(int key) throws Exception {
        GameView.instance.keyPressed(key);
        Thread.sleep(120L);
        GameView.instance.keyReleased(key);
        Thread.sleep(120L);
        nextFrame();
    }

    private static void nextFrame() throws Exception {
        int frame = GameScreen.frameCounter;
        waitFor("the next frame", () -> Math.abs(GameScreen.frameCounter - frame) >= 2);
    }

    private static int count(int code) {
        TimedItem item = BotController.findItem(code);
        return item == null ? 0 : item.count;
    }

    // In the map as a user: chat through the chat line, an NPC's menu opened by the bots' dialog sender and a line
    // chosen with the keys, a bag item used; then the bot, told to keep red potions (bag slot + menu 143) and
    // started from its menu, picks the potion up from the ground and fights the monsters until one dies.
    @Test
    public void ba_chatNpcMenuItemUseAndTheBotsHuntAndPickUp() throws Exception {
        press(-7);
        assertTrue(TextEntry.getInstance().active);
        TextEntry.getInstance().field.setText("hello");
        press(-6);
        waitFor("the chat echo", () -> MenuController.getInstance().current().lines.contains(
                Actor2.getLocalPlayer().name + ": hello"));

        int potions = count(1);
        MapSprite healer = (MapSprite) Session.players.elementAt(0);
        PacketSender.getInstance().sendTriple(healer.info.slotId, -1, -1);
        waitFor("the NPC menu", () -> GameScreen.menuScene.active);
        press(-2);
        press(-2);
        press(-5);
        waitFor("the bought potion", () -> count(1) == potions + 1);
        assertSame(GameScreen.dialog, GameScreen.activeDialog);
        GameScreen.clearDialogs();

        BotController.useItem(1);
        waitFor("the used potion", () -> count(1) == potions);

        Session.slotIndex = BotController.indexOf(1);
        CommandHandler.getInstance().handleCommand(143, null);
        CommandHandler.getInstance().handleCommand(107, null);
        waitFor("the ground potion in the bag", () -> count(1) == potions + 1);
        waitFor("a monster killed by the bot", () -> {
            for (int i = 0; i < Session.cards.size(); i++) {
                if (((CardRef) Session.cards.elementAt(i)).amount == 0) {
                    return true;
                }
            }
            return false;
        });
        CommandHandler.getInstance().handleCommand(103, null);
        assertNull(BotController.currentTask);
        // the bot's thread ends with its stop message: let it come before the next test's dialogs
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        waitFor("the bot's thread to end", () -> !((Thread) runner.get(null)).isAlive());
    }

    // The alert form (bot menu 159) saved on with 100% for every kind: the hunt leaves the monsters at or below that
    // share of their hit points alone, so none is hit; saved off again afterwards.
    @Test
    public void bb_theAlertFormKeepsTheHuntOffMonstersAtItsShare() throws Exception {
        for (int on = 0; on < 2; on++) {
            CommandHandler.getInstance().handleCommand(159, null);
            waitFor("the alert form", () -> javax.microedition.lcdui.Display.getDisplay(GameMidlet.midlet).getCurrent() instanceof SettingsForm);
            SettingsForm form = (SettingsForm) javax.microedition.lcdui.Display.getDisplay(GameMidlet.midlet).getCurrent();
            ((javax.microedition.lcdui.ChoiceGroup) field(form, "enableGroup")).setSelectedIndex(on, true);
            for (String f : new String[] {"lowThresholdField", "medThresholdField", "highThresholdField"}) {
                ((javax.microedition.lcdui.TextField) field(form, f)).setString("100");
            }
            form.commandAction((javax.microedition.lcdui.Command) field(form, "saveButton"), form);
            if (on == 1) {
                break;
            }
            int[] hp = new int[Session.cards.size()];
            for (int i = 0; i < hp.length; i++) {
                hp[i] = ((CardRef) Session.cards.elementAt(i)).amount;
            }
            CommandHandler.getInstance().handleCommand(107, null);
            Thread.sleep(2500L);
            CommandHandler.getInstance().handleCommand(103, null);
            for (int i = 0; i < hp.length; i++) {
                assertTrue("monster " + i + " hit", ((CardRef) Session.cards.elementAt(i)).amount >= hp[i]);
            }
        }
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        waitFor("the bot's thread to end", () -> !((Thread) runner.get(null)).isAlive());
        GameScreen.clearDialogs();
    }

    private static MenuItem row(int actionId) throws Exception {
        return row(actionId, null);
    }

    // The open menu's row of that code (and payload, where given), waited for: a key's menu comes on the game's next
    // frame, which a busy machine may give later than the key's press.
    private static MenuItem row(int actionId, Object payload) throws Exception {
        Field f = ScrollMenu.class.getDeclaredField("items");
        f.setAccessible(true);
        MenuItem[] found = new MenuItem[1];
        waitFor("menu row " + actionId, () -> {
            SyncVector rows = (SyncVector) f.get(GameScreen.menuScene);
            for (int i = 0; i < rows.size() && found[0] == null; i++) {
                MenuItem item = (MenuItem) rows.elementAt(i);
                if (item.actionId == actionId && (payload == null || payload.equals(item.payload))) {
                    found[0] = item;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // In the map on its keys: 1 picks the nearest ground item up, 3 opens the bag whose row uses an item, 0 lists
    // who to walk to and the player walks there a step at a time; after 6 walks, the bot menu opens with no row chosen.
    @Test
    public void bb_mapKeysPickUpUseAndWalk() throws Exception {
        GameScreen.clearDialogs();
        Actor2 self = Actor2.getLocalPlayer();
        int ground = Session.sprites.size();
        assertTrue(ground > 0);
        press(49);
        waitFor("the picked-up item", () -> Session.sprites.size() < ground);

        int potions = count(1);
        press(51);
        row(Session.USE_CODE, new Integer(BotController.indexOf(1))).fire();
        GameScreen.menuScene.active = false;
        waitFor("the used potion", () -> count(1) == potions - 1);
        press(51);
        row(Session.USE_AMOUNT_CODE, new Integer(BotController.indexOf(1))).fire();
        GameScreen.menuScene.active = false;
        GameScreen.inputPanel.inputField.setText("2");
        GameScreen.inputPanel.secondSprite.fire();
        waitFor("two potions used", () -> count(1) == potions - 3);

        MapSprite npc = (MapSprite) Session.players.elementAt(Session.players.size() - 1);
        press(48);
        row(Session.GO_CODE, npc).fire();
        waitFor("the walk to the NPC", () -> self.destination == null);
        assertTrue(Math.abs(npc.mapX - self.mapX) <= 16 && Math.abs(npc.mapY - self.mapY) <= 16);

        // after a walk key (6) the bot menu (left soft) opens with no row chosen: down, then fire, opens its first
        // row, the task list (the hunt row, then the tasks)
        GameScreen.menuScene.active = false;
        press(54);
        press(-6);
        row(106);
        nextFrame(); // a whole frame of the open menu
        assertEquals(-1, GameScreen.menuScene.selectedIndex);
        pressUntil(-2, "the bot menu's first row chosen", () -> GameScreen.menuScene.selectedIndex == 0);
        press(-5);
        row(108);
        GameScreen.menuScene.active = false;
    }

    // The bot menu opens its sub-menus and the bag slot's actions; its task list holds the tasks and starts the one
    // picked; the hunt switches to the scheduled task at the hour and minute set in the options.
    @Test
    public void bc_botMenuTaskListAndSchedule() throws Exception {
        CommandHandler handler = CommandHandler.getInstance();
        handler.handleCommand(100, null);
        row(127).fire();
        row(163).fire();
        waitFor("the start form", () -> javax.microedition.lcdui.Display.getDisplay(GameMidlet.midlet).getCurrent() instanceof GameStartForm);
        handler.handleCommand(127, null);
        row(164).fire();
        waitFor("the area form", () -> javax.microedition.lcdui.Display.getDisplay(GameMidlet.midlet).getCurrent() instanceof SettingsForm2);
        lib.Display.getDisplay(GameMidlet.midlet).setCurrent(GameView.instance);
        handler.handleCommand(100, null);
        row(1272).fire();
        row(162).fire();
        row(15163).fire();
        assertEquals(3, Actor2.difficulty);
        handler.handleCommand(100, null);
        row(1217).fire();
        row(1115);
        handler.handleCommand(100, null);
        row(160).fire();
        MenuItem slot = row(161);
        TimedItem first = Actor2.getLocalPlayer().items[((Integer) slot.payload).intValue()];
        slot.fire();
        BotController.clearSlots(BotController.slotIdsB);
        row(145).fire();
        assertTrue(BotController.isTypeEnabled(first.info.code));
        BotController.clearSlots(BotController.slotIdsB);

        handler.handleCommand(100, null);
        row(106).fire();
        Field f = ScrollMenu.class.getDeclaredField("items");
        f.setAccessible(true);
        assertEquals(1 + BotController.TASK_COUNT, ((SyncVector) f.get(GameScreen.menuScene)).size());
        MenuItem task = (MenuItem) ((SyncVector) f.get(GameScreen.menuScene)).elementAt(1 + 9);
        task.fire();
        assertTrue(BotController.currentTask instanceof ReturnToPositionTask);
        assertTrue(BotController.menuScene instanceof ScheduleTask);
        handler.handleCommand(103, null);

        OptionsForm.soundEnabled = true;
        handler.handleCommand(107, null);
        waitFor("the scheduled task", () -> {
            OptionsForm.startGold = GameClock.currentCalendarField(11);
            OptionsForm.health = GameClock.currentCalendarField(12);
            return BotController.currentTask != null && BotController.currentTask == BotController.menuScene;
        });
        OptionsForm.soundEnabled = false;
        handler.handleCommand(103, null);
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        waitFor("the bot's thread to end", () -> !((Thread) runner.get(null)).isAlive());
    }

    // A two-name pick-up list typed in its editor and a bot number typed in its input are there after a restart (the
    // stores read again as at start), each in a store of its own that the character list's save leaves alone; the
    // list matches an item whatever the case it was typed in.
    @Test
    public void ca_settingsAndListsKeptAfterARestart() throws Exception {
        CommandHandler.getInstance().handleCommand(141, null);
        ItemListEditor editor = ItemListEditor.getInstance();
        javax.microedition.lcdui.Command add = (javax.microedition.lcdui.Command) field(editor, "addCommand");
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) field(editor, "confirmCommand");
        String[] names = {"Red potion", "Blue potion"};
        for (int i = 0; i < names.length; i++) {
            editor.commandAction(add, null);
            ((javax.microedition.lcdui.TextField) field(editor, "inputField")).setString(names[i]);
            editor.commandAction(ok, null);
        }
        editor.commandAction((javax.microedition.lcdui.Command) field(editor, "doneCommand"), null);
        CommandHandler.getInstance().handleCommand(126, null);
        GameScreen.inputPanel.inputField.setText("42");
        CommandHandler.getInstance().handleCommand(1261, null);
        Config.saveSettings();

        ((java.util.Vector) field(null, "items")).removeAllElements();
        BotController.goldValue = 0;
        java.lang.reflect.Method load = ItemListEditor.class.getDeclaredMethod("loadItems");
        load.setAccessible(true);
        load.invoke(null);
        CommandHandler.loadSettings();
        assertEquals(42, BotController.goldValue);
        assertEquals(2, ((java.util.Vector) field(null, "items")).size());
        assertTrue(BotController.isWanted(new ItemDef((short) 90, (byte) 7, (byte) 0, "", "RED POTION ", (byte) 0,
                (short) 0, (short) 0, true)));
        GameScreen.clearDialogs();
        lib.Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = (owner == null ? ItemListEditor.class : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // The bot's NPC list (114) opens the menu of the NPC picked (115 sends its name, -28/-93; the stand-in answers 47).
    @Test
    public void bd_npcMenuFromTheBotsList() throws Exception {
        GameScreen.clearDialogs();
        GameScreen.menuScene.active = false;
        MapSprite guard = (MapSprite) Session.players.elementAt(1);
        CommandHandler.getInstance().handleCommand(114, null);
        row(115, guard).fire();
        waitFor("the guard's menu", () -> GameScreen.menuScene.active && GameScreen.menuScene.currentId == guard.info.slotId);
        assertSame(guard, Actor2.getLocalPlayer().selectedTarget);
        GameScreen.menuScene.active = false;
    }

    // A monster next to the player hits it (64, then 12): its hit points fall.
    @Test
    public void be_aMonsterHitsThePlayer() throws Exception {
        Actor2 self = Actor2.getLocalPlayer();
        CardRef monster = null;
        for (int i = 0; i < Session.cards.size(); i++) {
            CardRef c = (CardRef) Session.cards.elementAt(i);
            if (c.amount > 0) {
                monster = c;
            }
        }
        int before = self.hp;
        Actor2.moveTo(monster.cellX, monster.cellY);
        waitFor("a monster's hit", () -> self.hp < before);
        Actor2.moveTo(200, 160);
    }

    // A console line of the stand-in opens this client's own dialog of that kind with those ids: the input dialog's
    // OK (88818) answers with its field, which the stand-in logs; yes/no on 8883 is the SMS prompt (showQuestion).
    @Test
    public void bf_serverDialogsFromTheConsole() throws Exception {
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(log, true));
        try {
            String me = Actor2.getLocalPlayer().name;
            console("dialog " + me + " input 88818 Your word?");
            waitFor("the input dialog", () -> GameScreen.activeDialog == GameScreen.inputPanel);
            assertEquals(88818, GameScreen.inputPanel.secondSprite.actionId);
            GameScreen.inputPanel.inputField.setText("hello");
            GameScreen.inputPanel.secondSprite.fire();
            waitFor("the logged answer", () -> log.toString().indexOf("answered by " + me + ": cmd 92") >= 0
                    && log.toString().indexOf("hello") >= 0);

            console("dialog " + me + " yesno 8883 8882 Pay?");
            waitFor("the SMS prompt", () -> GameScreen.activeDialog == GameScreen.dialog
                    && GameScreen.dialog.firstSprite != null && GameScreen.dialog.firstSprite.actionId == 8883);
            assertTrue(((SyncVector) GameScreen.dialog.firstSprite.payload).elementAt(0) instanceof Short);
            GameScreen.clearDialogs();
        } finally {
            System.setOut(out);
        }
    }

    private static void console(String line) throws Exception {
        java.lang.reflect.Method console = GameServer.class.getDeclaredMethod("console", java.io.BufferedReader.class);
        console.setAccessible(true);
        console.invoke(server, new java.io.BufferedReader(new java.io.StringReader(line)));
    }

    // A second player on the stand-in, a bare socket in its framing (the key {0} leaves the bytes as written).
    private static final class Peer {
        final java.net.Socket socket;
        final java.io.DataOutputStream out;
        final java.io.DataInputStream in;
        int id;

        Peer(String name) throws Exception {
            socket = new java.net.Socket("127.0.0.1", server.getPort());
            socket.setSoTimeout(10000); // a message that never comes fails the test
            out = new java.io.DataOutputStream(socket.getOutputStream());
            in = new java.io.DataInputStream(socket.getInputStream());
            out.write(new byte[] {-27, 0, 0});
            await(-27);
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream d = new java.io.DataOutputStream(b);
            d.writeByte(-127);
            for (String field : new String[] {"-1", "", "", "", "", name}) {
                d.writeUTF(field);
            }
            d.writeByte(0);
            send(-29, b.toByteArray());
            await(-24);
            b.reset();
            d.writeByte(-125);
            d.writeUTF(name);
            d.writeByte(0);
            d.writeByte(0);
            send(-28, b.toByteArray());
            id = new java.io.DataInputStream(new java.io.ByteArrayInputStream(await(-21))).readInt();
        }

        void send(int cmd, byte[] payload) throws Exception {
            out.writeByte(cmd);
            out.writeShort(payload.length);
            out.write(payload);
            out.flush();
        }

        byte[] await(int cmd) throws Exception {
            long end = System.currentTimeMillis() + 10000L;
            while (true) {
                assertTrue("timed out waiting for " + cmd, System.currentTimeMillis() < end);
                int c = in.readByte();
                byte[] p = new byte[in.readUnsignedShort()];
                in.readFully(p);
                if (c == cmd) {
                    return p;
                }
            }
        }
    }

    // Trade with a second player: his ask (43) opens the yes/no dialog, yes opens the trade (44), his offer (45) is
    // the partner's offer, the * key's menu offers an item and confirms (46); on both confirms his gold comes over.
    @Test
    public void bg_tradeWithASecondPlayer() throws Exception {
        GameScreen.clearDialogs();
        Peer peer = new Peer("p" + server.getPort());
        try {
            waitFor("the second player in the zone", () -> Session.findPlayer(peer.id) != null);
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            new java.io.DataOutputStream(b).writeInt(Actor2.getLocalPlayer().id);
            peer.send(43, b.toByteArray());
            waitFor("the trade question", () -> GameScreen.activeDialog == GameScreen.dialog
                    && GameScreen.dialog.firstSprite != null && GameScreen.dialog.firstSprite.actionId == Session.TRADE_CODE);
            GameScreen.dialog.firstSprite.fire();
            waitFor("the open trade", () -> Session.tradeState == 1 && Session.tradePartner == peer.id);

            int gold = Actor2.getLocalPlayer().gold;
            peer.send(45, new byte[] {0, 0, 0, 5, 1, 0});
            waitFor("his offer", () -> Session.tradeOffer.length > 0 && Session.tradeOffer[0] != null && Session.tradeGold == 5);
            // Session.handleInput reads the keys, then wipes them: a press landing between the two is lost
            pressUntil(42, "the trade menu", () -> GameScreen.menuScene.active);
            row(Session.OFFER_CODE).fire();
            row(Session.CONFIRM_CODE).fire();
            GameScreen.menuScene.active = false;
            peer.await(46);
            peer.send(46, new byte[0]);
            waitFor("the trade done", () -> Session.tradeState == 2 && Actor2.getLocalPlayer().gold == gold + 5);

            // a private line to him, picked in the 0 list: the chat line's centre key switches the channel (map,
            // private, party)
            Actor2.getLocalPlayer().target = null;
            press(48);
            row(Session.GO_CODE, Session.findPlayer(peer.id)).fire();
            GameScreen.menuScene.active = false;
            Session.defaultType = 0;
            press(-7);
            press(-5);
            assertEquals(1, Session.defaultType);
            TextEntry.getInstance().field.setText("psst");
            press(-6);
            assertTrue(new String(peer.await(-22), "UTF-8").indexOf("psst") >= 0);
            Session.defaultType = 0;
        } finally {
            peer.socket.close();
        }
    }

    // While task 1113 talks to the Elder (29 and 47 about once a second), the bot menu opened stays with its stop row
    // and no answer covers it: the stop ends the task.
    @Test
    public void bj_aTaskTalkingToAnNpcIsStoppedFromTheBotMenu() throws Exception {
        GameScreen.clearDialogs();
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        System.setOut(new java.io.PrintStream(log, true));
        verbose.set(null, true);
        try {
            CommandHandler.getInstance().handleCommand(1113, null);
            CommandHandler.getInstance().handleCommand(100, null);
            waitFor("two rounds of the task's NPC talk", () -> log.toString().split(": cmd 47 ").length > 3);
        } finally {
            verbose.set(null, false);
            System.setOut(out);
        }
        assertNull(GameScreen.activeDialog);
        row(103).fire();
        assertNull(BotController.currentTask);
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        waitFor("the bot's thread to end", () -> !((Thread) runner.get(null)).isAlive());
        GameScreen.clearDialogs();
    }

    // The two-field server dialog, opened twice: each time the first field has the focus, Down moves it to the second.
    @Test
    public void bk_theTwoFieldDialogsFieldsArriveApart() throws Exception {
        for (int i = 0; i < 2; i++) {
            console("dialog " + Actor2.getLocalPlayer().name + " input2 88816 Two?");
            waitFor("the two-field dialog", () -> GameScreen.activeDialog == GameScreen.teamSlots);
            press('a');
            pressUntil(-2, "the second field", () -> GameScreen.teamSlots.secondField.focused);
            press('b');
            assertEquals("a", GameScreen.teamSlots.firstField.getText());
            assertEquals("b", GameScreen.teamSlots.secondField.getText());
            pressUntil(-6, "the dialog closed", () -> GameScreen.activeDialog == null);
            GameScreen.menuScene.active = false;
        }
    }

    // A key pressed again, as a user would, until the screen answers: a press that comes between the dialog's turn and
    // the map's in the game loop's tick is taken by the map.
    private static void pressUntil(int key, String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3 && !done.call(); i++) {
            press(key);
            for (long end = System.currentTimeMillis() + 3000L; !done.call() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50L);
            }
        }
        waitFor(what, done);
    }

    // A task of the bot menu's task list (its row 2 + id: row 1 hunts), started as a user picks its row.
    private static void startTaskRow(int id) throws Exception {
        GameScreen.clearDialogs();
        CommandHandler.getInstance().handleCommand(100, null);
        row(106).fire();
        Field f = ScrollMenu.class.getDeclaredField("items");
        f.setAccessible(true);
        ((MenuItem) ((SyncVector) f.get(GameScreen.menuScene)).elementAt(1 + id)).fire();
        GameScreen.menuScene.active = false;
    }

    // Frames painted as the device paints them until the condition holds: the message line moves on a frame at a
    // time. The test device paints none, so the lines the tests before queued are still to come: they go by at a
    // frame a millisecond.
    private static void paintUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(GameScreen.screenWidth,
                GameScreen.screenHeight).getGraphics();
        for (long end = System.currentTimeMillis() + 10000L; !done.call(); Thread.sleep(1L)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            GameView.instance.paint(g);
        }
    }

    // The bot menu's stop row ends the task and the bot's thread.
    private static void stopTaskRow() throws Exception {
        CommandHandler.getInstance().handleCommand(100, null);
        row(103).fire();
        GameScreen.menuScene.active = false;
        assertNull(BotController.currentTask);
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        waitFor("the bot's thread to end", () -> !((Thread) runner.get(null)).isAlive());
        GameScreen.clearDialogs();
    }

    // Row 5 uses the bag item picked in the bot menu's bag list (set up with its code): the blue potions go.
    @Test
    public void bl_taskRow5UsesThePickedBagItem() throws Exception {
        int blue = count(2);
        assertTrue(blue > 0);
        CommandHandler.getInstance().handleCommand(100, null);
        row(160).fire();
        row(161, new Integer(BotController.indexOf(2))).fire();
        GameScreen.menuScene.active = false;
        startTaskRow(3);
        assertTrue(BotController.currentTask instanceof BattleTargetSelector);
        waitFor("a blue potion used", () -> count(2) < blue);
        stopTaskRow();
    }

    // Row 6, standing on a monster as the first task after a restart of the bot: it hits the monster.
    @Test
    public void bm_taskRow6HitsTheMonsterItStandsOn() throws Exception {
        CardRef monster = null;
        for (int i = 0; i < Session.cards.size(); i++) {
            CardRef c = (CardRef) Session.cards.elementAt(i);
            if (c.amount > 0 && c.cardType != 0) {
                monster = c;
            }
        }
        CardRef target = monster;
        int before = target.amount;
        Actor2.moveTo(target.cellX, target.cellY);
        startTaskRow(4);
        assertTrue(BotController.currentTask instanceof CancelSelector);
        waitFor("the monster hit", () -> target.amount < before);
        stopTaskRow();
        Actor2.moveTo(200, 160);
    }

    // Row 10 with a trade opened by a second player: it offers nothing, and once he has confirmed it confirms too,
    // so his gold comes over.
    @Test
    public void bn_taskRow10ConfirmsTheTradeAfterThePartner() throws Exception {
        Peer peer = new Peer("r" + server.getPort());
        try {
            waitFor("the second player in the zone", () -> Session.findPlayer(peer.id) != null);
            startTaskRow(8);
            assertTrue(BotController.currentTask instanceof PauseScreen);
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            new java.io.DataOutputStream(b).writeInt(Actor2.getLocalPlayer().id);
            peer.send(43, b.toByteArray());
            waitFor("the trade question", () -> GameScreen.activeDialog == GameScreen.dialog
                    && GameScreen.dialog.firstSprite != null && GameScreen.dialog.firstSprite.actionId == Session.TRADE_CODE);
            GameScreen.dialog.firstSprite.fire();
            assertEquals(0, peer.await(45)[4]); // the task's offer: no gold, no item
            int gold = Actor2.getLocalPlayer().gold;
            peer.send(45, new byte[] {0, 0, 0, 5, 0});
            peer.send(46, new byte[0]);
            waitFor("the trade done", () -> Session.tradeState == 2 && Actor2.getLocalPlayer().gold == gold + 5);
            stopTaskRow();
        } finally {
            peer.socket.close();
        }
    }

    // Row 14 goes to the player picked in the 0 list while list B holds an entry: it follows him when he moves.
    @Test
    public void bo_taskRow14GoesToThePickedPlayer() throws Exception {
        Peer peer = new Peer("t" + server.getPort());
        try {
            waitFor("the second player in the zone", () -> Session.findPlayer(peer.id) != null);
            press(48);
            row(Session.GO_CODE, Session.findPlayer(peer.id)).fire();
            GameScreen.menuScene.active = false;
            waitFor("the walk to him", () -> Actor2.getLocalPlayer().destination == null);
            BotController.clearSlots(BotController.slotIdsB);
            CommandHandler.getInstance().handleCommand(100, null);
            row(160).fire();
            row(161, new Integer(BotController.indexOf(1))).fire();
            row(145).fire();
            GameScreen.menuScene.active = false;
            startTaskRow(12);
            assertTrue(BotController.currentTask instanceof TargetTask);
            peer.send(1, new byte[] {1, -112, 1, 44}); // to (400, 300)
            int me = Actor2.getLocalPlayer().id;
            while (true) {
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(peer.await(1)));
                if (in.readInt() == me && in.readShort() == 400 && in.readShort() == 300) {
                    break;
                }
            }
            assertNotNull(BotController.currentTask);
            stopTaskRow();
            BotController.clearSlots(BotController.slotIdsB);
        } finally {
            peer.socket.close();
        }
    }

    // Row 3 in a party a second player formed (25, the leader first: him): it buffs the leader, walking to him. The
    // stand-in's skills carry no kind and no message carries the class, so the player is given class 6 and a skill of
    // kind 2 here, the data the task's buff rests on.
    @Test
    public void bp_taskRow3BuffsThePartysLeader() throws Exception {
        Peer peer = new Peer("l" + server.getPort());
        Actor2 self = Actor2.getLocalPlayer();
        Skill skill = (Skill) self.skills.elementAt(0);
        try {
            waitFor("the second player in the zone", () -> Session.findPlayer(peer.id) != null);
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream d = new java.io.DataOutputStream(b);
            d.writeByte(1);
            d.writeInt(self.id);
            peer.send(25, b.toByteArray());
            waitFor("the party, led by him", () -> Session.buddies.size() == 2
                    && ((Buddy) Session.buddies.firstElement()).player == Session.findPlayer(peer.id));
            peer.send(1, new byte[] {2, 88, 1, -112}); // to (600, 400)
            waitFor("his move", () -> Session.findPlayer(peer.id).mapX == 600);
            self.batch.type = 6;
            skill.definition.kind = 2;
            startTaskRow(1);
            assertTrue(BotController.currentTask instanceof AutoMoveTask);
            while (true) {
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(peer.await(1)));
                if (in.readInt() == self.id && in.readShort() == 600 && in.readShort() == 400) {
                    break;
                }
            }
            stopTaskRow();
        } finally {
            self.batch.type = 0;
            skill.definition.kind = 0;
            peer.socket.close();
        }
    }

    // Row 8 from map 1, where the Clerk gives the level: it reads the level's status (29 0 25 1 0: -30/2 id 0, kept as
    // frame 0), is put on the fight map it names by sub-line 3, hunts the quarry there and the status's done grows to
    // its goal. It leaves by leaveArena (36), which takes it home to map 1; there the task asks sub-line 2 and the
    // level is cleared.
    @Test
    public void bq_taskRow8ClearsTheLevelFromMap1() throws Exception {
        assertNull(Actor2.getFrame(0));
        String me = Actor2.getLocalPlayer().name;
        console("map " + me + " 1");
        waitFor("the home map", () -> Config.currentMap == 1);
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        System.setOut(new java.io.PrintStream(log, true));
        verbose.set(null, true);
        try {
            startTaskRow(6);
            assertTrue(BotController.currentTask instanceof LevelScreen);
            waitFor("the fight map the status names", () -> Config.currentMap == 139
                    && Actor2.getFrame(0) != null && Actor2.getFrame(0).height == 139);
            waitFor("a quarry killed", () -> Actor2.getFrame(0).x >= 1);
            waitFor("the level's goal reached", () -> Actor2.getFrame(0).x >= Actor2.getFrame(0).width);
            int reached = log.size();
            waitFor("the task's leave (36) home", () -> log.toString().indexOf("left for the home map 1", reached) >= 0);
            waitFor("the level cleared", () -> log.toString().contains("sub-line 2: Level 1 cleared"));
        } finally {
            verbose.set(null, false);
            System.setOut(out);
        }
        stopTaskRow();
        Object npc = Session.players.size() > 0 ? Session.players.elementAt(0) : null;
        console("map " + me + " 1");
        waitFor("the home map entered again", () -> Config.currentMap == 1 && Session.players.size() > 2 && !Session.players.contains(npc));
    }

    // Row 5 on item 219 (bought at the Merchant's fourth line), which the stand-in refuses (-26): while the task runs
    // the refusals show on the message line (painted each frame), not in a box that takes every key, so the left soft
    // key opens the bot menu and its stop row ends the task.
    @Test
    public void br_taskRow5OnARefusedItemIsStoppedFromTheBotMenu() throws Exception {
        GameScreen.clearDialogs();
        GameScreen.menuScene.active = false;
        waitFor("the map's NPCs", () -> Session.players.size() > 2);
        MapSprite merchant = (MapSprite) Session.players.elementAt(2);
        PacketSender.getInstance().sendTriple(merchant.info.slotId, -1, -1);
        waitFor("the Merchant's menu", () -> GameScreen.menuScene.active && GameScreen.menuScene.currentId == merchant.info.slotId);
        for (int i = 0; i < 12 && GameScreen.menuScene.selectedIndex != 3; i++) { // the fourth line; a key lost between frames is pressed again
            press(-2);
        }
        pressUntil(-5, "item 219 bought", () -> count(219) == 1);
        GameScreen.clearDialogs();
        CommandHandler.getInstance().handleCommand(100, null);
        row(160).fire();
        row(161, new Integer(BotController.indexOf(219))).fire();
        GameScreen.menuScene.active = false;
        startTaskRow(3);
        Field current = MessageTicker.class.getDeclaredField("current");
        current.setAccessible(true);
        paintUntil("a refusal on the message line", () -> {
            Message shown = (Message) current.get(null);
            return shown != null && shown.text.startsWith("This item cannot be used");
        });
        assertNull(GameScreen.activeDialog);
        press(-6);
        waitFor("the bot menu", () -> GameScreen.menuScene.active);
        row(103).fire();
        GameScreen.menuScene.active = false;
        assertNull(BotController.currentTask);
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        waitFor("the bot's thread to end", () -> !((Thread) runner.get(null)).isAlive());
        assertEquals(1, count(219));
    }

    // Row 8 reads its level from every server text (-26): the text that is the run's end line (its hidden key, read
    // from the field) sets it past 20, and the run stops.
    @Test
    public void bs_taskRow8StopsOnTheServerTextThatEndsTheRun() throws Exception {
        Field keys = LevelScreen.class.getDeclaredField("keys");
        keys.setAccessible(true);
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        new java.io.DataOutputStream(b).writeUTF(((String[]) keys.get(null))[0]);
        startTaskRow(6);
        assertTrue(BotController.currentTask instanceof LevelScreen);
        NetConnection.getInstance().listener.onPacket(new PacketStream((byte) -26, b.toByteArray()));
        waitFor("the run's stop past level 20", () -> BotController.currentTask == null);
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        waitFor("the bot's thread to end", () -> !((Thread) runner.get(null)).isAlive());
    }

    // A task chosen again just as the stopped task's thread has left its loop (held there, in GameUtil.resumeOrStop's
    // status line, until the choice is made) runs: a step of it ends with no exception.
    @Test
    public void bt_aTaskChosenAsTheStoppedTasksThreadLeavesRuns() throws Exception {
        Field runner = BotController.class.getDeclaredField("runner");
        runner.setAccessible(true);
        java.util.concurrent.CountDownLatch leaving = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch chosen = new java.util.concurrent.CountDownLatch(1);
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(out, true) {
            @Override
            public void println(String line) {
                try {
                    for (StackTraceElement e : new Throwable().getStackTrace()) {
                        if (e.getMethodName().equals("resumeOrStop") && Thread.currentThread() == runner.get(null)
                                && leaving.getCount() > 0) {
                            leaving.countDown();
                            chosen.await(2, java.util.concurrent.TimeUnit.SECONDS);
                        }
                    }
                } catch (Exception e) {
                }
                super.println(line);
            }
        });
        try {
            startTaskRow(8);
            waitFor("a step of the task", () -> SessionRunner.retryState[0] == -1);
            CommandHandler.getInstance().handleCommand(103, null);
            assertTrue("the thread leaving its loop", leaving.await(10, java.util.concurrent.TimeUnit.SECONDS));
            SessionRunner.retryState[0] = 0;
            startTaskRow(8);
            chosen.countDown();
            waitFor("a step of the task chosen again", () -> SessionRunner.retryState[0] == -1);
            assertTrue(BotController.currentTask instanceof PauseScreen);
        } finally {
            chosen.countDown();
            System.setOut(out);
        }
        stopTaskRow();
    }

    // The bag look-ups and the pinned lists the bot's pick-up rules rest on.
    @Test
    public void c_bagAndPinnedListRules() {
        Actor2 local = Actor2.getLocalPlayer();
        TimedItem[] saved = local.items;
        local.items = new TimedItem[4];
        TimedItem potion = new TimedItem();
        potion.info = new ItemDef((short) 7, (byte) 0, (byte) 0, "", "", (byte) 0, (short) 0, (short) 0, true);
        potion.count = 5;
        local.items[2] = potion;
        assertEquals(3, BotController.countEmptyInventorySlots());
        assertEquals(2, BotController.indexOf(7));
        assertEquals(-1, BotController.indexOf(8));
        assertSame(potion, BotController.findItem(7));
        assertEquals(5, BotController.countOfType(0));
        assertEquals(5, Actor2.getItemQuantity(7));

        BotController.clearSlots(BotController.slotIdsA);
        assertFalse(BotController.isWanted(potion.info));
        BotController.pinItem(potion);
        BotController.pinItem(potion);
        assertTrue(BotController.isWanted(potion.info));
        int pinned = 0;
        for (int i = 0; i < BotController.slotIdsA.length; i++) {
            pinned += BotController.slotIdsA[i] == 7 ? 1 : 0;
        }
        assertEquals(1, pinned);
        BotController.unpinItem(potion);
        assertFalse(BotController.isWanted(potion.info));
        local.items = saved;
    }

    // Map rules: where the player may stand, and where the view may go.
    @Test
    public void d_mapAndViewRules() {
        Config.enterMap(5, 1, 0, 480, 320, false);
        assertTrue(Config.isSafeMap(5) && !Config.isCombatMode() && Config.isKnownScreen(5));
        assertEquals(0, Config.mapCell(10, -4));
        assertEquals(320, Config.mapCell(10, 999));
        assertEquals(100, Config.mapCell(10, 100));
        Session.initViews();
        Session.moveView(470, 310);
        assertEquals(480 - Session.viewWidth, Session.cameraX);
        Session.moveView(0, 0);
        assertEquals(0, Session.cameraX);
        assertEquals(0, Session.cameraY);
        Config.reset(5);
        assertFalse(Config.isKnownScreen(5));
    }

    // The integer trigonometry the effects steer by.
    @Test
    public void e_angleRules() {
        assertEquals(0, MathUtil.atan2Degrees(10, 0));
        assertEquals(90, MathUtil.atan2Degrees(0, 10));
        assertEquals(180, MathUtil.atan2Degrees(-10, 0));
        assertEquals(270, MathUtil.atan2Degrees(0, -10));
        assertEquals(350, MathUtil.normalizeAngle(-10));
        assertEquals(1024, MathUtil.cosine(360));
        assertEquals(5, MathUtil.distance(0, 0, 3, 4));
        for (int i = 0; i < 50; i++) {
            int d = MathUtil.randomInt(0, 9);
            assertTrue(d >= 0 && d <= 9);
        }
        assertNull(ImageLoader.createImage(new byte[0]));
        assertEquals("abc", ImageLoader.normalize(" ABC "));
    }

    private static void type(Object screen, String field, String text) throws Exception {
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((TextInput) f.get(screen)).setText(text);
    }

    // An account registered on the login screen, logged in from the title menu's resume row, a character created;
    // on the next log-in the character list holds it and a tap on its slot enters the map with it.
    @Test
    public void f_registerLogInAndSelectTheCharacterFromTheList() throws Exception {
        NetConnection.getInstance().onDisconnect();
        GameScreen.clearDialogs();
        String account = "acct" + server.getPort();
        RegisterScreen login = (RegisterScreen) GameScreen.menuSceneRef;
        login.activate();
        login.leftButtonTarget.fire();
        row(1002).fire();
        type(login, "nameField", account);
        type(login, "passwordField", "secret1");
        type(login, "repeatPasswordField", "secret1");
        login.onEvent(2002, null);
        press(-7);
        Field lines = MessageBox.class.getDeclaredField("lines");
        lines.setAccessible(true);
        waitFor("the registration answer", () -> java.util.Arrays.toString((String[]) lines.get(GameScreen.dialog)).indexOf(account) >= 0);
        NetConnection.getInstance().onDisconnect();
        GameScreen.clearDialogs();

        login.activate();
        type(login, "nameField", account);
        type(login, "passwordField", "secret1");
        login.onEvent(2000, null);
        GameScreen.gameState.onEvent(1003, null);
        waitFor("character creation", () -> GameScreen.currentScene instanceof SelectScreen);
        String[] none = PageSelectScreen.getInstance().names;
        press(-5); // no name typed: it is sent all the same; the stand-in refuses it and sends the empty list again
        waitFor("the list again", () -> PageSelectScreen.getInstance().names != none
                && GameScreen.currentScene instanceof SelectScreen);
        press(-2);
        press(-2);
        type(SelectScreen.getInstance(), "panel", "k" + server.getPort());
        Field look = SelectScreen.class.getDeclaredField("subIndex");
        look.setAccessible(true);
        while (look.getInt(null) == 0) {
            press(-4);
        }
        int chosen = look.getInt(null);
        press(-5);
        waitFor("the map", () -> GameScreen.currentScene instanceof Session);
        NetConnection.getInstance().onDisconnect();
        GameScreen.clearDialogs();

        GameScreen.gameState.onEvent(1003, null);
        waitFor("the character list", () -> GameScreen.currentScene instanceof PageSelectScreen);
        assertEquals("k" + server.getPort(), PageSelectScreen.getInstance().names[0]);
        assertEquals(chosen, PageSelectScreen.getInstance().sprite1Ids[0]);
        Field x = PageSelectScreen.class.getDeclaredField("originX");
        Field y = PageSelectScreen.class.getDeclaredField("originY");
        x.setAccessible(true);
        y.setAccessible(true);
        int tapX = x.getInt(PageSelectScreen.getInstance()) + 10;
        int tapY = y.getInt(PageSelectScreen.getInstance()) + 10;
        GameView.instance.pointerPressed(tapX, tapY);
        nextFrame();
        GameView.instance.pointerReleased(tapX, tapY);
        waitFor("the map with the chosen character", () -> GameScreen.currentScene instanceof Session
                && ("k" + server.getPort()).equals(Actor2.getLocalPlayer().name));
    }

    // The log-in screen's list opens the options, whose clear-data row deletes the saved log-in.
    @Test
    public void fa_clearDataFromTheLogInScreenDeletesTheSavedLogIn() throws Exception {
        NetConnection.getInstance().onDisconnect();
        GameScreen.clearDialogs();
        assertNotNull(RecordStorage.readText("userNameKey"));
        RegisterScreen login = (RegisterScreen) GameScreen.menuSceneRef;
        login.activate();
        login.leftButtonTarget.fire();
        row(1004).fire();
        row(1009).fire();
        assertNull(RecordStorage.readText("userNameKey"));
        assertNull(RecordStorage.readText("passwordKey"));
    }

    // The log-in screen opened keeps its id in a store of its own: at the next start the tile table (read at start)
    // is not those digits, and a map tile draws.
    @Test
    public void fb_aStartAfterTheLogInScreenDrawsTheMap() throws Exception {
        ((RegisterScreen) GameScreen.menuSceneRef).activate();
        TileCache.initialize();
        TileCache.drawTile(new CanvasGraphics(javax.microedition.lcdui.Image.createImage(8, 8).getGraphics()), 0, 0, 0, 0, 3);
    }

    // A log-in the stand-in refuses (a saved account it does not know: -26) and one whose connection cannot be made (a
    // port nothing listens on): the box that takes the wait banner's place stays past its 500 frames and closes on
    // its key.
    @Test
    public void fc_theBoxOfARefusedOrFailedLogInWaitsForItsKey() throws Exception {
        NetConnection.getInstance().onDisconnect();
        GameScreen.clearDialogs();
        MainMenu2.pendingName = "";
        MainMenu2.userName = "nobody" + server.getPort();
        MainMenu2.savedPassword = "none";
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        try {
            for (int i = 0; i < 2; i++) {
                if (i == 1) {
                    NetConnection.getInstance().onDisconnect();
                    GameScreen.clearDialogs();
                    GameMidlet.currentPort = String.valueOf(closed.getLocalPort());
                }
                String what = i == 0 ? "the refusal" : "the lost connection";
                GameScreen.gameState.onEvent(i == 0 ? 1003 : 10001, null); // the saved account's row, the guest row's yes
                waitFor(what, () -> GameScreen.activeDialog == GameScreen.dialog
                        && GameScreen.dialog.secondSprite != null && GameScreen.dialog.secondSprite.actionId == 8882);
                for (int f = 0; f < 600; f++) {
                    GameScreen.dialog.updateSprites();
                }
                assertSame(what, GameScreen.dialog, GameScreen.activeDialog);
                pressUntil(-5, "the box closed", () -> GameScreen.activeDialog == null);
            }
        } finally {
            GameMidlet.currentPort = String.valueOf(server.getPort());
        }
    }

    // The first-start gate passes nothing on: with its record (a hidden store name, named after its field)
    // and without it, where the tip dialog's button (2042001) is all it offers; event 2024 shows the hidden message
    // whose button (2042002) leads back to the splash and the gate.
    @Test
    public void g_theStartGateLetsNothingPass() throws Exception {
        NetConnection.getInstance().onDisconnect();
        GameScreen.clearDialogs();
        GameHud scene = GameScreen.currentScene;
        RecordStorage.writeText("SplashScreen.saveKey", "1");
        SplashScreen.getInstance().onContinue();
        assertNull(GameScreen.activeDialog);
        lib.RecordStore.feleteRecordStore("SplashScreen.saveKey");
        SplashScreen.getInstance().onContinue();
        assertSame(GameScreen.inputPanel, GameScreen.activeDialog);
        assertEquals(2042001, GameScreen.inputPanel.secondSprite.actionId);
        GameScreen.inputPanel.secondSprite.fire();
        Thread.sleep(300L);
        assertSame(scene, GameScreen.currentScene);
        assertSame(GameScreen.inputPanel, GameScreen.activeDialog);
        assertNull(RecordStorage.readBytes("SplashScreen.saveKey"));
        assertNull(NetConnection.getInstance().connectThread);
        GameScreen.instance.onEvent(2024, null);
        assertSame(GameScreen.dialog, GameScreen.activeDialog);
        assertEquals(2042002, GameScreen.dialog.secondSprite.actionId);
        assertNull(NetConnection.getInstance().connectThread);
    }

    // Debug task 1111 talks to the quest's NPC by 47 with a line (npc 20, line 0): the stand-in answers that line as
    // its menu's, so the quest is taken (49, step 0) and the task is past the NPC's first menu.
    @Test
    public void bh_debugTask1111TakesTheQuestBy47WithALine() throws Exception {
        Actor2 me = Actor2.getLocalPlayer();
        me.task = null;
        CommandHandler.getInstance().handleCommand(1111, null);
        waitFor("the quest taken", () -> me.task != null && me.task.step == 0);
        CommandHandler.getInstance().handleCommand(103, null);
        GameScreen.clearDialogs();
    }

    // With the quest taken, 1111 looks its line up in the Elder's menu lines (kept by his id from the 47 the bot's NPC
    // list brings) and runs on: a step of the task ends with no exception.
    @Test
    public void bi_debugTask1111RunsOnWithTheQuestTaken() throws Exception {
        MapSprite elder = (MapSprite) Session.players.elementAt(4);
        CommandHandler.getInstance().handleCommand(114, null);
        row(115, elder).fire();
        waitFor("the Elder's lines", () -> MapSprite.infos[Session.getTargetIndex()].frames.length > 0);
        GameScreen.clearDialogs();
        GameScreen.menuScene.active = false;
        SessionRunner.retryState[0] = 0;
        CommandHandler.getInstance().handleCommand(1111, null);
        waitFor("a step of the task with no exception", () -> SessionRunner.retryState[0] == -1);
        CommandHandler.getInstance().handleCommand(103, null);
        GameScreen.clearDialogs();
    }

    private static Field at(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // Twins of issue 77's mended faults, by direct calls (the game loop given a bare scene meanwhile, so it takes no
    // pointer set here): a tap released a few pixels past a short menu's last row chooses that row; after a chat tab's
    // removal a drag keeps the list unshifted; a tap on no field of the sign-up form keeps the focused one; a tile asked
    // for and still missing is not ready; a new duration sets the animation's end; the title menu paints with no server
    // saved; the sound form shows the saved choice; an effect of id 25 asks for its data; ten bubbles for a bigger count
    // move; the dialog shown after one without its right button has the field's button again.
    @Test
    public void zz_a3TwinsOfIssue77() throws Exception {
        waitFor("the screens", () -> GameScreen.menuSceneRef != null && GameScreen.inputPanel != null);
        GameHud scene = GameScreen.currentScene;
        boolean menuActive = GameScreen.menuScene.active;
        int[] statics = {at(ScrollMenu.class, "trackDelta").getInt(null), at(ScrollMenu.class, "scrollX").getInt(null), at(ScrollMenu.class, "scrollOffset").getInt(null)};
        SyncVector tabs = MenuController.getInstance().entries;
        Object[] savedTabs = tabs.toArray();
        try {
            GameScreen.menuScene.active = false;
            GameScreen.activeDialog = null;
            GameScreen.currentScene = new GameHud();
            ScrollMenu menu = new ScrollMenu();
            SyncVector rows = new SyncVector();
            rows.addElement(new MenuItem("", 77001));
            rows.addElement(new MenuItem("", 77002));
            menu.setItems(rows);
            int x = at(ScrollMenu.class, "menuX").getInt(menu) + 2 * 60 - 3, y = at(ScrollMenu.class, "menuBottom").getInt(menu) + 30;
            GameScreen.pointerX = x;
            GameScreen.pointerY = y;
            GameScreen.pointerActive = true;
            menu.updateInput();
            GameScreen.pointerActive = false;
            GameScreen.pointerX = x + 6;
            GameScreen.pointerDown = true;
            menu.updateInput();
            assertEquals(1, menu.selectedIndex);

            tabs.removeAllElements();
            ChatLog tab = new ChatLog("tabber", 2);
            tabs.addElement(tab);
            menu.onEvent(1000, tab);
            GameScreen.pointerX = x;
            GameScreen.pointerActive = true;
            menu.updateInput();
            GameScreen.pointerX -= 20;
            menu.updateInput();
            assertEquals(0, at(ScrollMenu.class, "scrollX").getInt(null));
            GameScreen.pointerActive = false;

            RegisterScreen login = GameScreen.menuSceneRef;
            boolean register = at(RegisterScreen.class, "registerMode").getBoolean(login);
            int index = at(RegisterScreen.class, "selectedIndex").getInt(login);
            at(RegisterScreen.class, "registerMode").set(login, true);
            at(RegisterScreen.class, "selectedIndex").set(login, 1);
            GameScreen.pointerX = GameScreen.screenWidth - 1;
            GameScreen.pointerDown = true;
            login.handleInput();
            assertEquals(1, at(RegisterScreen.class, "selectedIndex").getInt(login));
            at(RegisterScreen.class, "registerMode").set(login, register);
            at(RegisterScreen.class, "selectedIndex").set(login, index);
        } finally {
            GameScreen.pointerActive = false;
            GameScreen.pointerDown = false;
            tabs.removeAllElements();
            for (Object t : savedTabs) {
                tabs.addElement(t);
            }
            at(ScrollMenu.class, "trackDelta").set(null, statics[0]);
            at(ScrollMenu.class, "scrollX").set(null, statics[1]);
            at(ScrollMenu.class, "scrollOffset").set(null, statics[2]);
            GameScreen.currentScene = scene;
            GameScreen.menuScene.active = menuActive;
        }

        int[][] tiles = TileCache.tileTable;
        if (tiles == null) {
            TileCache.tileTable = new int[0][5]; // no table before a log-in
        }
        assertFalse(TileCache.isTileReady(30001));
        assertFalse(TileCache.isTileReady(30001));
        TileCache.tileTable = tiles;

        SpriteAnimation animation = new SpriteAnimation((short) 0, 0L, 0, false);
        long now = System.currentTimeMillis();
        animation.setDuration(60000L);
        assertTrue(animation.expireTime >= now + 60000L);

        int slot = RecordStorage.readFirstByte("slotKey");
        String[] names = GameMidlet.slotNames;
        if (slot != -1) {
            lib.RecordStore.feleteRecordStore("slotKey");
        }
        try {
            GameMidlet.slotNames = new String[] {""};
            GameScreen.gameState.render(new CanvasGraphics(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()));
        } finally {
            GameMidlet.slotNames = names;
            if (slot != -1) {
                RecordStorage.writeByte("slotKey", slot);
            }
        }

        int sound = RecordStorage.readFirstByte("SettingsForm4.soundStoreKey");
        RecordStorage.writeByte("SettingsForm4.soundStoreKey", -1);
        try {
            assertEquals(1, ((javax.microedition.lcdui.ChoiceGroup) at(SettingsForm4.class, "soundChoice").get(new SettingsForm4())).getSelectedIndex());
        } finally {
            RecordStorage.writeByte("SettingsForm4.soundStoreKey", sound);
            SettingsForm4.soundEnabled = sound == 1;
        }

        SpriteEffect effect = new SpriteEffect();
        at(SpriteEffect.class, "id").set(effect, (short) 25);
        effect.update();
        assertNotNull(((java.util.Hashtable) at(SpriteEffect.class, "dataCache").get(null)).remove("25"));

        new BubbleLayer((byte) 1, false, 20).update();

        PromptDialog dialog = GameScreen.inputPanel;
        dialog.showMessage("one", null, 0);
        dialog.show("two", null, 0);
        assertSame(dialog.inputField.eventHandler, at(SpriteScreen.class, "firstSprite").get(dialog));
        GameScreen.clearDialogs();
    }

    // Issue 79's mends, by direct calls: a saved pick list longer than the list's ten slots loads with its free slots
    // empty (-1); delete on an emptied list of the four list screens does nothing; a row chosen in the panel after
    // "clear data" is stored; a double minus turns only the minus before the cursor into '_' and keeps the text after it,
    // and a minus, a letter and a minus stay as typed; an animation in each mode turns back to its first frame as it
    // passes its last (not one tick later).
    @Test
    public void zz_a3Issue79() throws Exception {
        waitFor("the start's server table", () -> !(GameScreen.currentScene instanceof IntroScreen || GameScreen.currentScene instanceof SplashScreen));
        short[] pinnedA = BotController.slotIdsA, pinnedB = BotController.slotIdsB;
        String settingsKey = (String) at(GameUtil.class, "stateStorageKey").get(null);
        byte[] settings = RecordStorage.readBytes(settingsKey);
        try {
            BotController.slotIdsA = new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
            BotController.slotIdsB = BotController.slotIdsA;
            GameUtil.saveSettings();
            BotController.slotIdsA = new short[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            BotController.slotIdsB = BotController.slotIdsA.clone();
            GameUtil.loadSettings();
            assertEquals(11, BotController.slotIdsA[10]);
            assertEquals(-1, BotController.slotIdsA[11]);
            assertEquals(-1, BotController.slotIdsB[19]);
        } finally {
            BotController.slotIdsA = pinnedA;
            BotController.slotIdsB = pinnedB;
            if (settings == null) {
                lib.RecordStore.feleteRecordStore(settingsKey); // saveSettings made it
            } else {
                RecordStorage.writeBytes(settingsKey, settings);
            }
        }

        for (Object screen : new Object[] {ItemListEditor.getInstance(), ItemListEditorSecond.getInstance(), NameListMenu.getInstance(), SavedItemsMenu.getInstance()}) {
            Field list = at(screen.getClass(), screen instanceof NameListMenu ? "nameList" : "itemList");
            Object shown = list.get(screen);
            list.set(screen, new lib.List("", 3));
            try {
                ((javax.microedition.lcdui.CommandListener) screen).commandAction((javax.microedition.lcdui.Command) at(screen.getClass(), "deleteCommand").get(screen), (javax.microedition.lcdui.Displayable) list.get(screen));
            } finally {
                list.set(screen, shown);
            }
        }

        boolean letters = TextInput.alphaUsed;
        TextInput field = new TextInput();
        try {
            TextInput.alphaUsed = true;
            field.setDelay(6);
            field.setText("ab");
            at(TextInput.class, "cursorPos").setInt(field, 1);
            field.handleKey('-');
            field.handleKey('-');
            assertEquals("a_b", field.getText());
            field.setText("");
            field.handleKey('-');
            field.handleKey('x');
            field.handleKey('-');
            assertEquals("-x-", field.getText());
        } finally {
            TextInput.alphaUsed = letters;
        }

        for (byte mode = 0; mode < 4; mode++) {
            SpriteAnimation animation = new SpriteAnimation();
            animation.frames.addElement("");
            animation.frameSequence = new byte[] {0, 1};
            at(SpriteAnimation.class, "playMode").setByte(animation, mode);
            animation.advanceFrame();
            animation.advanceFrame();
            assertEquals("mode " + mode, 0, at(SpriteAnimation.class, "frameIndex").getByte(animation));
        }
    }

    // Issue 83's mends, by direct calls: each settings form of the bot menu saved with its first number field left
    // empty stays on screen (find 89); a word wider than the width, with no space, wraps with no letter lost (find 98);
    // twins: a key-value map equals itself and one with the same entries; a trail spawned with grow off is built so.
    @Test
    public void zz_a3Issue83() throws Exception {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMidlet.midlet);
        Object[][] forms = {{159, SettingsForm.class, "lowThresholdField", "saveButton"}, {154, SettingsForm3.class, "levelField", "saveCommand"},
                {128, SettingsForm4.class, "startLivesField", "saveCommand"}, {153, OptionsForm.class, "goldField", "okCommand"}};
        try {
            for (Object[] f : forms) {
                CommandHandler.getInstance().handleCommand((Integer) f[0], null);
                waitFor("form " + f[0], () -> ((Class<?>) f[1]).isInstance(display.getCurrent()));
                javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) display.getCurrent();
                ((javax.microedition.lcdui.TextField) field(form, (String) f[2])).setString("");
                ((javax.microedition.lcdui.CommandListener) form).commandAction((javax.microedition.lcdui.Command) field(form, (String) f[3]), form);
                boolean[] served = {false};
                display.callSerially(() -> served[0] = true); // runs after any display change the save asked for
                waitFor("the display's queue", () -> served[0]);
                assertSame("find 89: " + form.getClass().getSimpleName() + " kept on screen when not saved", form, display.getCurrent());
                display.setCurrent(GameView.instance);
                waitFor("the game view", () -> display.getCurrent() == GameView.instance);
            }
        } finally {
            display.setCurrent(GameView.instance);
        }

        assertEquals("find 98", "abcdefgh", String.join("", BitmapFont.fontMenu.wrapText("abcdefgh", 3)));

        KeyValueMap map = new KeyValueMap(), same = new KeyValueMap();
        map.put("k", "v");
        same.put("k", "v");
        assertTrue("twin: KeyValueMap.equals", map.equals(map) && map.equals(same));

        SyncVector nodes = new SyncVector();
        nodes.addElement(new Position(30, 0));
        Position head = new Position(0, 0);
        Trail.spawn(nodes, head, false, 0);
        Object trail = null;
        for (Object e : Effect2.listLock.toArray()) {
            trail = e instanceof Trail && at(Trail.class, "head").get(e) == head ? e : trail;
        }
        Effect2.listLock.removeElement(trail);
        assertFalse("twin: Trail.spawn passes its grow flag", at(Trail.class, "grow").getBoolean(trail));
    }
}
