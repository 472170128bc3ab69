package app.game;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import lib.TestDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.GameServer;

// The client as a user starts it: the real GameMidlet on MicroEmulator's default device without a window, its
// suite properties naming a stand-in game server started here on a port of its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest {
    private static GameServer server;
    private static BaseScreen firstScreen;

    @BeforeClass
    public static void startDeviceServerAndClient() throws Exception {
        server = TestDevice.startServer();
        TestDevice.standUp(server);
        new GameMidlet();
        firstScreen = GameScreen.currentScreen;
    }

    @AfterClass
    public static void stop() {
        GameScreen.running = false;
        GameLoop.resultScreen.stop();
        NetworkManager.getInstance().shutdownSession();
        server.stop();
    }

    // The first screen (MenuTicker) leads on: on a new device to the first-run panel (MenuScreen), which wipes the
    // client's stores and once passed is remembered, then to the start menu, whose one server is the suite's
    // Server-Host/Server-Port.
    @Test
    public void a_startShowsTheStartMenuWithTheSuitesServer() throws Exception {
        assertTrue(firstScreen instanceof MenuTicker);
        assertSame(GameCanvas.instance.currentScene, GameScreen.instance);
        assertNotNull(NetworkManager.getInstance().listener);
        waitFor("the first-run panel", () -> GameScreen.currentScreen == GameScreen.menuLayout);
        assertEquals(-1, MenuScreen.getSavedValue());
        SaveStore.writeString("x", "kept"); // a saved string (its encoding name is hidden) ...
        assertEquals("kept", SaveStore.readString("x"));
        GameScreen.menuLayout.centerButton.dispatchAction();
        assertEquals(null, SaveStore.readString("x")); // ... is wiped with every store by the first-run panel
        assertTrue(MenuScreen.getSavedValue() >= 0);
        assertSame(GameScreen.resultScreen, GameScreen.currentScreen);
        assertEquals("127.0.0.1", GameMidlet.currentLevel);
        assertEquals(server.getPort(), GameMidlet.currentDifficulty);
    }

    // A guest log-in with no character opens character creation; creating one enters the map, which the
    // dispatcher fills from the server's frames. In the map: a move goes to the server, hits lower a monster's hit
    // points until it dies and leaves the map, a picked-up ground item goes to the bag, using a potion takes it from
    // the bag, map and private chat come back as chat lines, and an NPC's menu line chosen with the centre key is
    // answered (the healer takes its gold).
    @Test
    public void b_guestLogInCreateCharacterAndPlay() throws Exception {
        GameScreen.resultScreen.onEvent(10001, null);
        waitFor("character creation", () -> GameScreen.currentScreen instanceof SelectScreen);
        assertTrue(NetworkManager.loggedIn);
        final String name = "c" + server.getPort();
        PacketSender.getInstance().sendTextTwoBytes(name, 0, 0);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game && Game.cardList.size() > 0);
        final Player me = Player.getLocalPlayer();
        assertEquals(name, me.name);
        assertTrue(me.id > 0 && me.hp > 0 && me.hp <= me.maxHp);
        assertEquals(1, Config.currentLevel);
        assertTrue(Game.units.size() > 0 && Game.movements.size() > 0);
        assertTrue(GameLoop.hasUnitOfKind(1)); // the bag stays the bag: the equipment (-30/0) goes to the equipped items
        assertEquals(5, me.units.length);
        int x = me.posX;
        GameScreen.keyPressed[6] = true;
        waitFor("a step right", () -> me.posX > x);
        GameScreen.keyPressed[6] = false;

        final Card monster = (Card) Game.cardList.elementAt(0);
        final int before = monster.hp;
        final SyncVector mobs = new SyncVector();
        mobs.addElement(monster);
        PacketSender.getInstance().sendCardsData(mobs, new SyncVector(), 1);
        waitFor("the hit", () -> monster.hp < before);
        waitFor("the monster's death", () -> {
            if (monster.hp > 0) {
                PacketSender.getInstance().sendCardsData(mobs, new SyncVector(), 1);
                Thread.sleep(100L);
            }
            return !Game.cardList.contains(monster);
        });

        final int items = bagCount(me);
        final Movement ground = (Movement) Game.movements.elementAt(0);
        PacketSender.getInstance().sendShortM(ground.id);
        waitFor("the pick-up", () -> !Game.movements.contains(ground) && bagCount(me) == items + 1);
        Unit potion = null;
        for (int i = 0; potion == null; i++) {
            potion = me.inventory[i] != null && me.inventory[i].info.code == 1 ? me.inventory[i] : null;
        }
        PacketSender.getInstance().sendByteB(potion.speed);
        waitFor("the potion used", () -> bagCount(me) == items);

        GameScreen.messageDialog.messageField.setText("hello");
        GameScreen.instance.onEvent(1700, null);
        waitFor("the map chat", () -> GameLoop.chatLines.contains(name + ": hello"));
        GameScreen.shopState.nameField.setText(name);
        GameScreen.shopState.valueField.setText("psst");
        GameScreen.instance.onEvent(88816, null);
        waitFor("the private chat", () -> GameLoop.chatLines.contains(name + ": psst"));

        GameScreen.activeDialog = null;
        final int gold = me.gold;
        PacketSender.getInstance().sendByteTriple(0, -1, -1); // the healer's menu, as the talk key (9003) opens it
        waitFor("the NPC's menu", () -> GameScreen.scrollMenu.active);
        GameScreen.scrollMenu.selectedIndex = 0; // its first line (the heal), chosen with the centre key
        GameScreen.keyTapped[5] = true;
        waitFor("the NPC's answer", () -> GameScreen.activeDialog == GameScreen.dialog && me.gold == gold - 5);
        GameScreen.activeDialog = null;
    }

    // An account: registered (as LoginScreen sends it), its log-in from the start menu lists no character and opens
    // character creation; once one is created, the next log-in lists it and selecting it enters the map with it.
    @Test
    public void bb_accountLogInListsAndSelectsItsCharacter() throws Exception {
        final String account = "a" + server.getPort();
        final String name = "s" + server.getPort();
        GameScreen.activeDialog = null;
        PacketSender.getInstance().sendThreeTexts(account, "pw", "");
        waitFor("the register answer", () -> GameScreen.activeDialog == GameScreen.dialog);
        MenuScreen2.pendingUserId = account;
        MenuScreen2.pendingPassword = "pw";
        GameScreen.resultScreen.onEvent(1003, null);
        waitFor("character creation", () -> GameScreen.currentScreen instanceof SelectScreen);
        PacketSender.getInstance().sendTextTwoBytes(name, 1, 0);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game && name.equals(Player.getLocalPlayer().name));

        GameScreen.resultScreen.onEvent(1003, null);
        waitFor("the character list", () -> GameScreen.currentScreen == SlotMenuScreen.getInstance());
        assertEquals(name, SlotMenuScreen.getInstance().saveNames[0]);
        Player.resetPlayer();
        SlotMenuScreen.getInstance().onEvent(1000, null);
        waitFor("the map again", () -> GameScreen.currentScreen instanceof Game && name.equals(Player.getLocalPlayer().name));
    }

    // The bot as its menu starts it: the left soft key opens the bot menu, whose first entry (no task running)
    // leads to the hunt; the bot worker then walks to the monsters, hits them until they die and picks up what
    // they drop, and the same first entry (now the stop) ends the task.
    @Test
    public void bc_botStartedFromItsMenuHuntsAndLoots() throws Exception {
        GameScreen.activeDialog = null;
        final Player me = Player.getLocalPlayer();
        final int items = bagCount(me);
        GameScreen.keyTapped[12] = true;
        waitFor("the bot menu", () -> GameScreen.scrollMenu.active);
        choose(0); // the start entry: its own menu opens
        choose(0); // its first entry: the hunt of any monster here
        waitFor("the hunt", () -> GameLoop.currentState instanceof TargetedSkill);
        waitFor("a kill and its drop in the bag", () -> bagCount(me) > items);

        stopTask();
    }

    // The map's keys as a user presses them: 3 opens the bag, a potion's item menu uses it (cmd 14, which ModeCheck
    // lets pass for the suite's server), 9 opens the private message form whose send delivers it; the map's menu
    // (right soft key) opens the seven-field form.
    @Test
    public void bd_mapKeysUseABagItemAndSendAPrivateMessage() throws Exception {
        GameScreen.activeDialog = null;
        final Player me = Player.getLocalPlayer();
        final int items = bagCount(me);
        int entry = -1;
        for (int i = 0, n = 0; entry < 0; i++) {
            if (me.inventory[i] != null && me.inventory[i].info != null) {
                entry = me.inventory[i].info.code == 1 ? n : -1;
                n++;
            }
        }
        press(3);
        waitFor("the bag", () -> GameScreen.scrollMenu.active);
        choose(entry); // the potion: its item menu
        choose(0); // use (131), with a stack its amount menu
        choose(0); // one
        waitFor("the potion used", () -> bagCount(me) == items - 1);
        // the bot's own potion use (ActionScreen: kind 16 at half HP, 17 at half MP) finds the red and blue ones
        assertTrue(me.usePotion(16) && me.usePotion(17));
        waitFor("both potions used", () -> bagCount(me) == items - 3);

        press(9);
        waitFor("the private message form", () -> GameScreen.activeDialog == GameScreen.shopState);
        GameScreen.shopState.nameField.setText(me.name);
        GameScreen.shopState.valueField.setText("hi me");
        press(12);
        waitFor("the private message", () -> GameLoop.chatLines.contains(me.name + ": hi me"));

        GameScreen.keyTapped[13] = true;
        choose(11); // 9012: the seven-field form, whose left soft key sends it and goes back to the map
        waitFor("the form", () -> GameScreen.currentScreen instanceof MainMenuScreen);
        press(12);
        waitFor("the map", () -> GameScreen.currentScreen == Game.instance);
    }

    // The bot menu's sub-menus: its forms-and-lists entry (127) lists a saved-list editor (138), which keeps the
    // names added in its store, and its forms; the task panels entry (1217) starts a task other than the hunt (1114, where the
    // player stands); the task ends with the session when auto-resume is off.
    @Test
    public void be_botSubMenusReachTheListEditorsAndTasks() throws Exception {
        GameScreen.activeDialog = null;
        press(12);
        waitFor("the bot menu", () -> GameScreen.scrollMenu.active);
        choose(18); // 127
        choose(3); // 138: its list editor
        final Display display = Display.getDisplay(GameMidlet.instance);
        waitFor("the list editor", () -> display.getCurrent() instanceof Form);
        FavoriteListScreen editor = FavoriteListScreen.getInstance();
        for (String name : new String[] {"ann", "bob"}) {
            editor.commandAction((Command) field(editor, "addCommand"), display.getCurrent());
            ((TextField) field(editor, "inputField")).setString(name);
            editor.commandAction((Command) field(editor, "saveCommand"), display.getCurrent());
        }
        editor.commandAction((Command) field(editor, "backCommand"), display.getCurrent());
        assertEquals("ann-bob-", new String(lib.RecordStore.cpenRecordStore("FavoriteListScreen.storeName", false).getRecord(1)));
        Class<?>[] forms = {AboutScreen.class, SettingsForm.class, NewGameForm.class};
        int[] rows = {0, 1, 4}; // 128, 154, 160: its forms
        for (int i = 0; i < forms.length; i++) {
            final Class<?> form = forms[i];
            press(12);
            choose(18);
            choose(rows[i]);
            waitFor("a form", () -> form.isInstance(display.getCurrent()));
            display.setCurrent(GameCanvas.instance);
            waitFor("the game", () -> display.getCurrent() == GameCanvas.instance);
        }

        press(12);
        waitFor("the bot menu", () -> GameScreen.scrollMenu.active);
        choose(19); // 1217
        choose(3); // 1114
        waitFor("the task", () -> GameLoop.currentState == GameLoop.stopState);
        assertEquals(Config.currentLevel, GameLoop.stopState.pathIndex);
        Player.autoResume = false;
        GameLoop.resultScreen.stop();
        assertEquals(null, GameLoop.currentState);
    }

    // The stand-in's rules as the client reads them: the bot's NPC list opens an NPC's menu by cmd 40; a server dialog
    // (48) opens this client's yes/no dialog carrying its event ids; the zone menu (36) moves the player to the zone
    // chosen; a monster next to the player hits it (64) and its hit points fall.
    @Test
    public void bf_npcMenuByFortyDialogZonesAndMonsterHits() throws Exception {
        GameScreen.activeDialog = null;
        Game.selectedNpc = -1;
        press(12);
        choose(1); // 114: the NPCs here
        choose(2); // the third, the Merchant (npc 5)
        waitFor("the Merchant's menu", () -> Game.selectedNpc == 5 && GameScreen.scrollMenu.active);
        press(13);

        java.lang.reflect.Method dialog = GameServer.class.getDeclaredMethod("dialog", String.class, int.class, int.class,
                int.class, String.class);
        dialog.setAccessible(true);
        dialog.invoke(server, Player.getLocalPlayer().name, 1, 8887, 8888, "trade?");
        waitFor("the dialog", () -> GameScreen.activeDialog == GameScreen.dialog);
        assertEquals(8887, GameScreen.dialog.fireButton.actionId);
        assertEquals(8888, GameScreen.dialog.rightButton.actionId);
        GameScreen.dialog.fireButton.dispatchAction(); // yes: 8887 sends its answer
        assertEquals(null, GameScreen.activeDialog);

        Thread.sleep(300L);
        GameScreen.keyTapped[13] = true;
        waitFor("the map's menu", () -> GameScreen.scrollMenu.active);
        choose(4); // 9005: the zones
        waitFor("the zone list", () -> GameScreen.scrollMenu.active && ((SyncVector) field(GameScreen.scrollMenu, "items"))
                .size() > 1 && ((Button) ((SyncVector) field(GameScreen.scrollMenu, "items")).elementAt(1)).actionId == 9018);
        Thread.sleep(100L); // the list, once shown, selects its first row
        choose(1); // zone 1
        waitFor("zone 1", () -> Config.currentSub == 1);

        final Player me = Player.getLocalPlayer();
        Card monster = null;
        for (int i = 0; i < Game.cardList.size(); i++) {
            Card c = (Card) Game.cardList.elementAt(i);
            monster = c.type == 2 && c.state != 0 ? c : monster;
        }
        final int x = me.posX, y = me.posY;
        Player.moveTo(monster.x, monster.y);
        final int hp = me.hp;
        waitFor("a monster's hit", () -> me.hp < hp);
        // back out of its reach: its hits go on while the player stands there, and would kill him in the next test
        Player.moveTo(x, y);
        waitFor("back out of its reach", () -> !me.walking());
    }

    // The guest's device id is read where the start menu saved it: the next guest log-in is the same guest account,
    // whose character (made in b_) is listed.
    @Test
    public void g_guestLogsBackIntoItsAccount() throws Exception {
        GameScreen.activeDialog = null;
        GameScreen.resultScreen.onEvent(10001, null);
        waitFor("the guest's characters", () -> GameScreen.currentScreen == SlotMenuScreen.getInstance()
                && ("c" + server.getPort()).equals(SlotMenuScreen.getInstance().saveNames[0]));
    }

    // The log-in screen's list (left soft key) registers an account; its log-in opens character creation, whose
    // head chosen is the look sent (the character list shows it); a name already taken keeps the server's text shown
    // over the list that follows it.
    @Test
    public void h_registerFromTheLogInScreenAndCreateWithALook() throws Exception {
        NetworkManager.getInstance().shutdownSession();
        GameScreen.activeDialog = null;
        GameScreen.mainScreen.show();
        press(12);
        choose(GameScreen.hasPointer ? 0 : 1); // register (1002)
        final String account = "r" + server.getPort();
        ((TextInput) field(GameScreen.mainScreen, "nameField")).setText(account);
        ((TextInput) field(GameScreen.mainScreen, "confirmField")).setText("secret");
        ((TextInput) field(GameScreen.mainScreen, "emailField")).setText("secret");
        GameScreen.mainScreen.onEvent(2002, null); // its continue key
        waitFor("the confirmation", () -> GameScreen.activeDialog == GameScreen.dialog);
        GameScreen.dialog.fireButton.dispatchAction();
        final java.util.Map<?, ?> accounts = (java.util.Map<?, ?>) field(server, "accounts");
        waitFor("the account registered", () -> accounts.containsKey(account));
        GameScreen.activeDialog = null;
        GameScreen.mainScreen.onEvent(2000, null); // its play key: back to the start menu with the account
        GameScreen.resultScreen.onEvent(1003, null);
        waitFor("character creation", () -> GameScreen.currentScreen instanceof SelectScreen);

        final String name = "h" + server.getPort();
        ((TextInput) field(SelectScreen.getInstance(), "backButton")).setText(name);
        press(8);
        press(8);
        while (((Integer) field(SelectScreen.getInstance(), "colIndex")).intValue() == 0) {
            press(6); // the next head, until one other than the first
        }
        final int look = ((Integer) field(SelectScreen.getInstance(), "colIndex")).intValue();
        press(5);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game && name.equals(Player.getLocalPlayer().name));
        GameScreen.resultScreen.onEvent(1003, null);
        waitFor("the character list", () -> GameScreen.currentScreen == SlotMenuScreen.getInstance());
        assertEquals(look, SlotMenuScreen.getInstance().headIndex[0]);

        GameScreen.activeDialog = null;
        SlotMenuScreen.getInstance().saveNames[0] = null;
        PacketSender.getInstance().sendTextTwoBytes(name, 0, 0);
        waitFor("the list again", () -> name.equals(SlotMenuScreen.getInstance().saveNames[0]));
        Thread.sleep(200L);
        assertSame(GameScreen.dialog, GameScreen.activeDialog);
    }

    // The stand-in's trade and death rules through the client: another player (speaking the stand-in's protocol)
    // accepts the trade asked from the map's player menu, the offer menu opens on 44, the offered item leaves the bag
    // on both confirms; a monster's hit at 1 hit point kills the player, whose respawn prompt sends -9 and the hit
    // points come back.
    @Test
    public void bg_tradeWithAnotherPlayerAndDeathRespawn() throws Exception {
        GameScreen.activeDialog = null;
        final Player me = Player.getLocalPlayer();
        final String otherName = "o" + server.getPort();
        OtherPlayer other = new OtherPlayer(otherName);
        other.send(28, b -> {
            b.writeByte(Config.currentSub);
            b.writeByte(0);
        });
        waitFor("the other player", () -> BotController.findPlayerByName(otherName) != null);
        GameScreen.keyTapped[13] = true;
        choose(6); // 9007: the players here
        choose(Game.nearbyPlayers.indexOf(BotController.findPlayerByName(otherName)));
        choose(3); // 9022: trade
        other.read(43);
        other.send(43, b -> b.writeInt(me.id));
        waitFor("the trade's offer menu", () -> Game.active && GameScreen.scrollMenu.active);
        final int items = bagCount(me);
        int kinds = 0;
        for (int i = 0; i < me.inventory.length; i++) {
            kinds += me.inventory[i] != null ? 1 : 0;
        }
        other.send(45, b -> { // the other offers nothing (an offer clears both confirms: it comes first)
            b.writeInt(0);
            b.writeByte(0);
        });
        waitFor("the other's offer", () -> Game.getState().reply == 1);
        choose(0); // offer the first item
        choose(kinds); // confirm
        other.send(46, b -> { });
        waitFor("the trade done", () -> Game.getState().status == 2 && bagCount(me) < items);

        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        find.setAccessible(true);
        Object chr = field(find.invoke(server, me.name), "chr");
        java.lang.reflect.Field hp = chr.getClass().getDeclaredField("hp");
        hp.setAccessible(true);
        hp.setInt(chr, 1);
        Card monster = null;
        for (int i = 0; i < Game.cardList.size(); i++) {
            Card c = (Card) Game.cardList.elementAt(i);
            monster = c.state != 0 ? c : monster;
        }
        Player.moveTo(monster.x, monster.y);
        waitFor("the respawn prompt", () -> me.hp == 0 && GameScreen.activeDialog == GameScreen.dialog
                && GameScreen.dialog.fireButton != null && GameScreen.dialog.fireButton.actionId == 9006);
        press(12);
        waitFor("the respawn", () -> me.hp == me.maxHp && me.hp > 0);
        other.socket.close();
    }

    // Auto-resume (156, in the bot's counter menu 1272) on, a hunt running and the connection lost: the bot logs back
    // in (BotTask), enters the map with the same character and the hunt goes on; off again, the hunt ends with its
    // session.
    @Test
    public void bh_autoResumeLogsBackInAndTheTaskGoesOn() throws Exception {
        GameScreen.activeDialog = null;
        final String name = Player.getLocalPlayer().name;
        final int zone = Config.currentSub;
        press(12);
        choose(20); // 1272
        choose(2); // 156: auto-resume
        assertTrue(Player.autoResume);
        press(12);
        choose(0); // 106
        choose(0); // 107: the hunt
        waitFor("the hunt", () -> GameLoop.currentState instanceof TargetedSkill);
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        find.setAccessible(true);
        final Object connection = find.invoke(server, name);
        java.lang.reflect.Method close = connection.getClass().getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(connection);
        waitFor("the connection lost", () -> GameScreen.currentScreen != Game.instance);
        waitFor("back in the map", () -> GameScreen.currentScreen == Game.instance && name.equals(Player.getLocalPlayer().name)
                && find.invoke(server, name) != connection && find.invoke(server, name) != null && Config.currentSub == zone);
        Thread.sleep(300L);
        assertTrue(GameLoop.currentState instanceof TargetedSkill);

        GameScreen.activeDialog = null;
        press(12);
        choose(20);
        choose(2); // auto-resume off
        assertFalse(Player.autoResume);
        GameLoop.resultScreen.stop();
        assertEquals(null, GameLoop.currentState);
    }

    // A task started where the player stands (1114) brings the player back there: from the next map through the
    // map's exits (2 lists them), then to its zone (28).
    @Test
    public void bi_aTaskTravelsBackToItsMapAndZone() throws Exception {
        GameScreen.activeDialog = null;
        final int map = Config.currentLevel;
        GameScreen.keyTapped[13] = true;
        choose(4); // 9005: the zones
        choose(2); // zone 2
        waitFor("zone 2", () -> Config.currentSub == 2);
        press(12);
        choose(19); // 1217
        choose(3); // 1114
        waitFor("the task", () -> GameLoop.currentState == GameLoop.stopState);
        Game.Exit exit = Game.findExit(map + 1, -1);
        PacketSender.getInstance().sendPosition(exit.x, exit.y);
        waitFor("the next map", () -> Config.currentLevel == map + 1);
        waitFor("back on the task's map and zone", () -> Config.currentLevel == map && Config.currentSub == 2);
        GameLoop.currentState = null;
    }

    // The map menu's exit row ends on the next map: the walk stops where the server takes the player on (within 16 px
    // of the exit), so no step in flight (here: while the map entry is held up) goes on through the next map's exit.
    // A walk stays inside the map (its height from the map entry).
    @Test
    public void bj_anExitRowEndsOnTheNextMapAndWalksStayInTheMap() throws Exception {
        GameScreen.activeDialog = null;
        final int map = Config.currentLevel;
        final Player me = Player.getLocalPlayer();
        GameScreen.keyTapped[13] = true;
        choose(4); // 9005: the zones and exits
        SyncVector rows = (SyncVector) field(GameScreen.scrollMenu, "items");
        int row = 0;
        while (!(((Button) rows.elementAt(row)).data instanceof Game.Exit) || ((Game.Exit) ((Button) rows.elementAt(row)).data).level != map + 1) {
            row++;
        }
        Game.Exit exit = (Game.Exit) ((Button) rows.elementAt(row)).data;
        synchronized (Config.iconCache) { // the map entry's reading waits here (Config.load)
            choose(row);
            waitFor("the map entry", () -> Config.currentLevel == map + 1);
            waitFor("standing", () -> !me.walking());
            assertFalse(me.posX == exit.x && me.posY == exit.y);
        }
        waitFor("the next map", () -> Config.currentLevel == map + 1 && !me.walking() && Game.exits.size() > 0);
        Thread.sleep(1000L);
        assertEquals(map + 1, Config.currentLevel);

        me.pendingTarget = new Player.MoveTarget(120, Config.maxY + 51); // a tap below the map (away from its exits), then fire
        GameScreen.instance.onKeyPressed(-5);
        waitFor("the walk's end", () -> !me.walking());
        assertEquals(Config.maxY, me.posY);
    }

    // The two-field server dialog (input2) lays its fields out: a tap in the second one chooses it, and both texts
    // go to the stand-in with its OK (left soft key).
    @Test
    public void bk_bothFieldsOfATwoFieldDialogAreSent() throws Exception {
        GameScreen.activeDialog = null;
        java.lang.reflect.Method dialog = GameServer.class.getDeclaredMethod("dialog", String.class, int.class, int.class,
                int.class, String.class);
        dialog.setAccessible(true);
        dialog.invoke(server, Player.getLocalPlayer().name, 3, 88838, -1, "two");
        waitFor("the dialog", () -> GameScreen.activeDialog == GameScreen.shopState);
        InputDialog d = GameScreen.shopState;
        d.nameField.setText("123456");
        GameScreen.instance.onPointerPressed(d.valueField.left + 2, d.valueField.top + 2);
        GameScreen.instance.onPointerReleased(d.valueField.left + 2, d.valueField.top + 2);
        waitFor("the second field chosen", () -> d.valueField.focused);
        d.valueField.setText("654321");
        tapUntil(12, "the dialog sent", () -> GameScreen.activeDialog == null);
    }

    // The SMS prompt (8883) sends an SMS, not a text to the game server: the stand-in never sends, so the client's
    // own failure message (88828) shows.
    @Test
    public void bl_smsPromptEndsInTheFailureMessage() throws Exception {
        java.lang.reflect.Method dialog = GameServer.class.getDeclaredMethod("dialog", String.class, int.class, int.class,
                int.class, String.class);
        dialog.setAccessible(true);
        dialog.invoke(server, Player.getLocalPlayer().name, 0, 8883, -1, "12345");
        waitFor("the SMS prompt", () -> GameScreen.activeDialog == GameScreen.dialog && GameScreen.dialog.leftButton.actionId == 8883);
        tapUntil(5, "the prompt sent", () -> GameScreen.activeDialog != GameScreen.dialog || GameScreen.dialog.leftButton.actionId != 8883);
        waitFor("the failure message", () -> GameScreen.activeDialog == GameScreen.dialog && GameScreen.dialog.leftButton.actionId == 8882);
        GameScreen.activeDialog = null;
    }

    // A quest task (1111) at stage 1 talks to the Elder again and again (ActionHandler's stage 1): its answers (29)
    // show in the banner, no box takes the keys, so the bot menu opens and its first row stops the task.
    @Test
    public void bm_aQuestTaskAtStageOneAnswersInTheBannerAndStopsFromTheBotMenu() throws Exception {
        GameScreen.activeDialog = null;
        final Player me = Player.getLocalPlayer();
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        find.setAccessible(true);
        Object chr = field(find.invoke(server, me.name), "chr");
        for (String name : new String[] {"questStage", "questStep"}) { // the first quest handed in, the next taken
            java.lang.reflect.Field f = chr.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(chr, name.equals("questStage") ? 1 : 0);
        }
        final int zone = Config.currentSub == 1 ? 2 : 1;
        GameScreen.keyTapped[13] = true;
        choose(4); // 9005: the zones (the map entry sends the quest, 49)
        waitFor("the zone list", () -> GameScreen.scrollMenu.active && ((SyncVector) field(GameScreen.scrollMenu, "items"))
                .size() > 1 && ((Button) ((SyncVector) field(GameScreen.scrollMenu, "items")).elementAt(1)).actionId == 9018);
        Thread.sleep(100L); // the list, once shown, selects its first row
        choose(zone);
        waitFor("stage 1, step 0", () -> Config.currentSub == zone && me.stage == 1 && Player.pendingAction != null
                && Player.pendingAction.step == 0);

        press(12);
        choose(19); // 1217
        choose(0); // 1111
        waitFor("the quest task", () -> GameLoop.currentState instanceof ActionHandler);
        final int lines = GameLoop.chatLines.size();
        final String elder = Game.findCharacter(Game.getTargetSub()).name + ": ";
        waitFor("the Elder's answer in the banner", () -> {
            boolean found = false;
            for (int i = lines; i < GameLoop.chatLines.size(); i++) {
                found |= ((String) GameLoop.chatLines.elementAt(i)).startsWith(elder);
            }
            return found;
        });
        assertEquals(null, GameScreen.activeDialog);
        stopTask();
    }

    // The party the stand-in tells both players (25) is read into Game.roster, the leader (who formed it) first, each
    // entry linked to its player on the map; the follow task (task row 13), started from the bot menu, stays on its map
    // and zone with it and stops from the stop row; the other leaving the game leaves no party (n = 0).
    @Test
    public void bn_thePartyIsReadLeaderFirstAndTheFollowTaskStaysWithIt() throws Exception {
        final Player me = Player.getLocalPlayer();
        final String otherName = "p" + server.getPort();
        OtherPlayer other = otherInMyZone(otherName);
        GameScreen.keyTapped[13] = true;
        choose(6); // 9007: the players here
        choose(Game.nearbyPlayers.indexOf(BotController.findPlayerByName(otherName)));
        choose(2); // 9021: a party with that player
        waitFor("the party", () -> Game.roster.size() == 2);
        assertEquals(me.id, ((RosterEntry) Game.roster.elementAt(0)).id);
        assertSame(BotController.findPlayerByName(otherName), ((RosterEntry) Game.roster.elementAt(1)).linked);
        startTask(13); // 1124
        waitFor("the follow task", () -> GameLoop.currentState instanceof FollowTask);
        assertEquals(Config.currentLevel, GameLoop.currentState.pathIndex);
        assertEquals(Config.currentSub, GameLoop.currentState.targetLevel);
        other.socket.close();
        waitFor("no party", () -> Game.roster.size() == 0);
        stopTask();
    }

    // The gather task (task row 5: a bag item, then a player) asks the player picked to trade (43); once he accepts it
    // offers the items of that kind (45) and confirms (46); the trade done, none is left and the task ends.
    @Test
    public void bo_theGatherTaskTradesTheItemsOfAKindToThePlayerPicked() throws Exception {
        final Player me = Player.getLocalPlayer();
        buy(0); // a red potion (kind 1)
        final String otherName = "q" + server.getPort();
        OtherPlayer other = otherInMyZone(otherName);
        startTask(5); // 1116
        choose(bagRow(1));
        int row = 0;
        for (int i = 0; Game.players.elementAt(i) != BotController.findPlayerByName(otherName); i++) {
            row += Game.players.elementAt(i) != me ? 1 : 0;
        }
        choose(row);
        waitFor("the gather task", () -> GameLoop.currentState instanceof GatherTask);
        other.read(43); // asked to trade
        other.send(43, b -> b.writeInt(me.id)); // he accepts: the trade opens
        other.read(45); // the offer
        other.send(46, b -> { }); // he confirms
        waitFor("the potions traded, the task ended", () -> !GameLoop.hasUnitOfKind(1) && GameLoop.currentState == null);
        press(13); // the trade's menu closes
        other.socket.close();
    }

    // The trade-waiting task (task row 6) stays on its spot; a trade another player asks, once accepted, gets its
    // (empty) offer (45) and, after the other's offer, its confirm (46); the trade ends done.
    @Test
    public void bp_theTradeWaitingTaskOffersAndConfirms() throws Exception {
        final Player me = Player.getLocalPlayer();
        final String otherName = "w" + server.getPort();
        OtherPlayer other = otherInMyZone(otherName);
        startTask(6); // 1117
        waitFor("the trade-waiting task", () -> GameLoop.currentState instanceof PauseState);
        other.send(43, b -> b.writeInt(me.id));
        waitFor("the trade asked", () -> GameScreen.activeDialog == GameScreen.dialog);
        GameScreen.dialog.fireButton.dispatchAction(); // yes
        other.read(45); // the task's offer
        other.send(45, b -> {
            b.writeInt(0);
            b.writeByte(0);
        });
        other.read(46); // its confirm
        other.send(46, b -> { });
        waitFor("the trade done", () -> Game.getState().status == 2 && !Game.connected);
        press(13);
        stopTask();
        other.socket.close();
    }

    // The selling task (task row 7, a bag item) sells the items of that kind (17) beside the Merchant: they leave the
    // bag, the gold grows, and the task ends; the worn-items task (row 8) walks to the Merchant, sends its sales (16)
    // and ends after its one pass.
    @Test
    public void bq_theSellingTasksSellAtTheMerchant() throws Exception {
        final Player me = Player.getLocalPlayer();
        buy(0);
        final int gold = me.gold;
        startTask(7); // 1118
        choose(bagRow(1));
        waitFor("the potions sold, the task ended", () -> !GameLoop.hasUnitOfKind(1) && me.gold > gold && GameLoop.currentState == null);
        final Player merchant = Game.findCharacter(5);
        Player.moveTo(merchant.posX + 200, merchant.posY);
        waitFor("away from the Merchant", () -> !me.walking());
        startTask(8); // 1119
        waitFor("beside the Merchant, the task ended", () -> Math.abs(me.posX - merchant.posX) <= 22 && GameLoop.currentState == null);
    }

    // The item task (task row 9, a bag item) uses the items of that kind (11) until none is left and ends; while the
    // monster of index 0 (AutoCombat.targetId, which no line sets) lives it fights the quarries instead.
    @Test
    public void br_theItemTaskUsesTheItemsOfAKind() throws Exception {
        final Player me = Player.getLocalPlayer();
        buy(0);
        startTask(9); // 1120
        choose(bagRow(1));
        waitFor("the item task", () -> GameLoop.currentState instanceof AutoCombat);
        waitFor("the potions used, or a fight", () -> !GameLoop.hasUnitOfKind(1) || me.hasTarget);
        stopTask();
    }

    // The spot task (task row 10) goes to the spot of the settings form (128: its map, zone and point) and holds it.
    @Test
    public void bs_theSpotTaskHoldsTheSpotOfTheSpotForm() throws Exception {
        final Player me = Player.getLocalPlayer();
        serverCall("level", me.name, me.level); // exp 0 in the level: the task holds the spot while it has under 15 %
        openBotMenu();
        choose(18); // 127
        choose(0); // 128: the form
        final Display display = Display.getDisplay(GameMidlet.instance);
        waitFor("the form", () -> display.getCurrent() instanceof AboutScreen);
        AboutScreen form = (AboutScreen) display.getCurrent();
        final int x = me.posX < 500 ? me.posX + 48 : me.posX - 48;
        final int y = me.posY;
        String[] fields = {"speedField", "levelField", "pointField", "timeField"};
        int[] values = {Config.currentSub, Config.currentLevel, x, y};
        for (int i = 0; i < fields.length; i++) {
            java.lang.reflect.Field f = AboutScreen.class.getDeclaredField(fields[i]);
            f.setAccessible(true);
            ((TextField) f.get(form)).setString(String.valueOf(values[i]));
        }
        java.lang.reflect.Field save = AboutScreen.class.getDeclaredField("saveCommand");
        save.setAccessible(true);
        form.commandAction((Command) save.get(form), form);
        waitFor("the game", () -> display.getCurrent() == GameCanvas.instance);
        startTask(10); // 1121
        waitFor("on the spot", () -> GameLoop.currentState instanceof TargetScreen && me.posX == x && me.posY == y && !me.walking());
        stopTask();
    }

    // The name list task (task row 14) sends each player of the level ranking (50, kept in its list) who is on the map
    // his level in a private message (-22), and ends.
    @Test
    public void bt_theNameListTaskSendsEachRankedPlayerOnTheMapHisLevel() throws Exception {
        final Player me = Player.getLocalPlayer();
        final String otherName = "n" + server.getPort();
        OtherPlayer other = otherInMyZone(otherName);
        serverCall("level", otherName, 90);
        serverCall("level", me.name, me.level); // the ranking, the other first, comes with it
        waitFor("the ranking kept", () -> RecordStore2.getValue(otherName) == 90);
        startTask(14); // 1125
        other.read(-22);
        waitFor("the task ended", () -> !GameLoop.botRunning);
        other.socket.close();
    }

    // The Gatekeeper task (task row 15, a bag item) walks to the Gatekeeper (13) and sends him the item's index (12,
    // which the stand-in ignores).
    @Test
    public void bu_theGatekeeperTaskWalksToTheGatekeeper() throws Exception {
        final Player me = Player.getLocalPlayer();
        final Player gate = Game.findCharacter(13);
        startTask(15); // 1126
        choose(0);
        waitFor("beside the Gatekeeper", () -> Math.abs(me.posX - gate.posX) <= 22 && Math.abs(me.posY - gate.posY) <= 22);
    }

    // The Clerk's timed task (task row 11), in zone 0: it asks the Clerk (29 25 2) for its status (-30/2 id 1), kept
    // with the map it was given on, and hunts its quarry (the status's slot, monster type 0) there.
    @Test
    public void bv_theClerksTimedTaskHuntsItsQuarry() throws Exception {
        GameScreen.keyTapped[13] = true;
        choose(4); // 9005: the zones
        waitFor("the zone list", () -> GameScreen.scrollMenu.active && ((SyncVector) field(GameScreen.scrollMenu, "items"))
                .size() > 1 && ((Button) ((SyncVector) field(GameScreen.scrollMenu, "items")).elementAt(1)).actionId == 9018);
        Thread.sleep(100L);
        choose(0);
        waitFor("zone 0", () -> Config.currentSub == 0);
        startTask(11); // 1122
        waitFor("the status", () -> Player.findRecord(1) != null && Player.findRecord(1).gridY == Config.currentLevel);
        waitFor("a quarry hit", () -> {
            boolean hit = false;
            for (int i = 0; i < Game.cardList.size(); i++) {
                Card c = (Card) Game.cardList.elementAt(i);
                hit |= c.type == 0 && (c.hp < c.maxHp || c.state == 0);
            }
            return hit;
        });
        stopTask();
    }

    // The dungeon task (task row 12) on the home map 1: the Clerk's level status (-30/2 id 0), the fight (sub-line 3)
    // puts it on the level's fight map 139, where it hunts the quarries until done (2 of 2), then it goes home and
    // the level is cleared (sub-line 2): the next status names level 2's map 140.
    @Test
    public void bw_theDungeonTaskFightsOnItsMapAndClearsTheLevel() throws Exception {
        serverCall("map", Player.getLocalPlayer().name, 1);
        waitFor("map 1", () -> Config.currentLevel == 1 && GameScreen.currentScreen == Game.instance);
        startTask(12); // 1123
        waitFor("the fight map", () -> Config.currentLevel == 139);
        waitFor("done", () -> Player.recordAt(0).left >= 2);
        waitFor("home", () -> Config.currentLevel == 1);
        waitFor("level 2's status", () -> Player.recordAt(0).gridY == 140);
        stopTask();
    }

    // Another player's hits (61) that bring the local player to 0 HP open the death prompt; its OK respawns (-9).
    @Test
    public void bx_anotherPlayersKillingHitsOpenTheRespawnPrompt() throws Exception {
        final Player me = Player.getLocalPlayer();
        final OtherPlayer other = otherInMyZone("k" + server.getPort());
        waitFor("the respawn prompt", () -> {
            if (me.hp > 0) {
                other.send(61, b -> b.writeInt(me.id));
            }
            Thread.sleep(200L);
            return me.hp == 0 && GameScreen.activeDialog == GameScreen.dialog
                    && GameScreen.dialog.fireButton != null && GameScreen.dialog.fireButton.actionId == 9006;
        });
        tapUntil(12, "the respawn", () -> me.hp == me.maxHp && me.hp > 0);
        other.socket.close();
        // the respawn's map entry, then the other leaving it: the session's last messages handled before g_ logs in anew
        waitFor("the other gone", () -> BotController.findPlayerByName("k" + server.getPort()) == null);
    }

    // The loot delay box (timer menu row 1575) answered with no number keeps the old delay and closes, as an answer
    // with a number does.
    @Test
    public void by_aLootDelayThatIsNoNumberKeepsTheOldDelay() throws Exception {
        GameScreen.activeDialog = null;
        long delay = GameLoop.lootDelayMs;
        new Button("", 1575).dispatchAction();
        assertSame(GameScreen.messageDialog, GameScreen.activeDialog);
        GameScreen.messageDialog.messageField.setText("x");
        new Button("", 1576).dispatchAction();
        assertEquals(delay, GameLoop.lootDelayMs);
        assertEquals(null, GameScreen.activeDialog);
    }

    // A tap on the last row of a menu narrower than the screen, released a few pixels past its right edge (no drag
    // seen between), chooses that row.
    @Test
    public void bz_aTapDriftingPastAShortMenusLastRowChoosesIt() throws Exception {
        GameScreen.activeDialog = null;
        final int[] got = new int[1];
        SyncVector rows = new SyncVector();
        for (int i = 0; i < 2; i++) {
            rows.addElement(new Button("", (id, data) -> got[0] = id, 77001 + i, null));
        }
        GameScreen.scrollMenu.setItems(rows);
        int x = (Integer) field(GameScreen.scrollMenu, "startX") + 2 * 60 - 3;
        int y = (Integer) field(GameScreen.scrollMenu, "bottomY") + 30;
        GameScreen.instance.onPointerPressed(x, y);
        waitFor("the press", () -> (Boolean) field(GameScreen.scrollMenu, "dragging"));
        GameScreen.instance.onPointerReleased(x + 6, y);
        waitFor("the last row chosen", () -> got[0] == 77002);
    }

    // The twins of app.game2's mends, called directly: the settings form shows the saved sound choice (off); the
    // dialog shown after one without its right button has the field's button again; a tap on the log-in screen's
    // fourth field (in register mode) picks that field.
    @Test
    public void j_twinsOfTheSettingsFormDialogAndLogInScreenMends() throws Exception {
        int stored = SaveStore.readByte("AboutScreen.soundKey");
        boolean soundOn = AboutScreen.soundOn;
        SaveStore.writeByte("AboutScreen.soundKey", -1);
        try {
            AboutScreen form = new AboutScreen();
            assertFalse(AboutScreen.soundOn);
            assertEquals(1, ((javax.microedition.lcdui.ChoiceGroup) field(form, "soundChoice")).getSelectedIndex());
        } finally {
            SaveStore.writeByte("AboutScreen.soundKey", stored);
            AboutScreen.soundOn = soundOn;
        }

        MessageDialog dialog = GameScreen.messageDialog;
        dialog.showNoAction("one", null, 0);
        dialog.show("two", null, 0);
        assertSame(dialog.messageField.repeatTimer, dialog.rightButton);
        GameScreen.activeDialog = null;

        LoginScreen login = GameScreen.mainScreen;
        java.lang.reflect.Field extended = LoginScreen.class.getDeclaredField("extendedMode");
        java.lang.reflect.Field focus = LoginScreen.class.getDeclaredField("focusIndex");
        extended.setAccessible(true);
        focus.setAccessible(true);
        boolean wasExtended = extended.getBoolean(login);
        int wasFocus = focus.getInt(login);
        TextInput option = (TextInput) field(login, "optionField");
        try {
            extended.setBoolean(login, true);
            focus.setInt(login, 0);
            // the game loop may take the tap first: the tap again
            for (int i = 0; i < 5 && focus.getInt(login) != 3; i++) {
                GameScreen.pointerX = option.left + 5;
                GameScreen.pointerY = option.top + option.height - 5; // below the fields above it, which it overlaps
                GameScreen.pointerReleased = true;
                login.update();
            }
            assertEquals(3, focus.getInt(login));
        } finally {
            extended.setBoolean(login, wasExtended);
            focus.setInt(login, wasFocus);
        }
    }

    /** A second player on the stand-in, speaking its protocol (framing and messages of its table) over a socket. */
    private static final class OtherPlayer {
        interface Body {
            void write(DataOutputStream b) throws java.io.IOException;
        }

        final java.net.Socket socket;
        final DataInputStream in;
        final DataOutputStream out;

        OtherPlayer(String name) throws Exception {
            socket = new java.net.Socket("127.0.0.1", server.getPort());
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            send(-27, b -> { });
            read(-27);
            send(-29, b -> {
                b.writeByte(-127);
                for (String text : new String[] {"-1", "", "", "", "", name}) {
                    b.writeUTF(text);
                }
                b.writeByte(1);
            });
            read(-24);
            send(-28, b -> {
                b.writeByte(-125);
                b.writeUTF(name);
                b.writeShort(0);
            });
            read(2);
        }

        void send(int cmd, Body body) throws java.io.IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            body.write(new DataOutputStream(bytes));
            out.writeByte(cmd);
            out.writeShort(bytes.size());
            out.write(bytes.toByteArray());
            out.flush();
        }

        /** Reads frames until one of the given command. */
        void read(int cmd) throws java.io.IOException {
            socket.setSoTimeout(10000);
            for (;;) {
                int type = in.readByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                if (type == cmd) {
                    return;
                }
            }
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // a tap, then the game's next whole frame, which a busy machine may give later than the wait
    private static void press(int key) throws Exception {
        GameScreen.keyTapped[key] = true;
        Thread.sleep(200L);
        nextFrame();
    }

    private static void nextFrame() throws Exception {
        int frame = GameScreen.frameCounter;
        waitFor("the next frame", () -> Math.abs(GameScreen.frameCounter - frame) >= 2);
    }

    // A key tapped again, as a user would, until the dialog answers: a tap that comes between the dialog's turn and the
    // screen's in the game loop's tick is taken by the screen.
    private static void tapUntil(int key, String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3 && !done.call(); i++) {
            GameScreen.keyTapped[key] = true;
            for (long end = System.currentTimeMillis() + 3000L; !done.call() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50L);
            }
        }
        waitFor(what, done);
    }

    private static void choose(int index) throws Exception {
        waitFor("a menu", () -> GameScreen.scrollMenu.active);
        Object list = field(GameScreen.scrollMenu, "items");
        // the choice's own list (or none) takes the place of this one in a frame or two, a busy machine's later; a tap
        // gone from the keys while the same list stays with no close under way (a read tap starts one: pauseTicks) was
        // wiped unread by a frame (ScrollMenu.handleInput reads the keys, then clears them), and is tapped again
        for (int tries = 0; tries < 3 && GameScreen.scrollMenu.active && field(GameScreen.scrollMenu, "items") == list
                && (tries == 0 || ((Integer) field(GameScreen.scrollMenu, "pauseTicks")).intValue() == 0
                && !GameScreen.keyTapped[5]); tries++) {
            GameScreen.scrollMenu.selectedIndex = index;
            GameScreen.keyTapped[5] = true;
            for (long end = System.currentTimeMillis() + 3000L; GameScreen.scrollMenu.active
                    && field(GameScreen.scrollMenu, "items") == list && System.currentTimeMillis() < end; ) {
                Thread.sleep(50L);
            }
        }
        Thread.sleep(300L);
    }

    private static void chooseFirstEntry() throws InterruptedException {
        GameScreen.scrollMenu.selectedIndex = 0;
        GameScreen.keyTapped[5] = true; // the centre key
        Thread.sleep(300L);
    }

    /** Opens the bot menu's task panels (1217) and chooses the task of that row (0..4: 1111-1115, 5..15: 1116-1126). */
    private static void startTask(int row) throws Exception {
        openBotMenu();
        choose(19); // 1217
        choose(row);
    }

    /** The bot menu (left soft key), any menu open closed first (right soft key). */
    private static void openBotMenu() throws Exception {
        GameScreen.activeDialog = null;
        waitFor("no menu open", () -> {
            GameScreen.keyTapped[13] = GameScreen.scrollMenu.active; // the right soft key closes it
            Thread.sleep(200L);
            return !GameScreen.scrollMenu.active;
        });
        waitFor("the bot menu", () -> {
            GameScreen.keyTapped[12] = !GameScreen.scrollMenu.active;
            Thread.sleep(200L);
            return GameScreen.scrollMenu.active;
        });
    }

    /** The bot menu's first row while a task runs: the stop; chosen again, as a user does, where the press was lost
     * (a map entry the task asked for shows the map, which wipes the keys, as does a frame after reading them). */
    private static void stopTask() throws Exception {
        final java.util.concurrent.Callable<Boolean> stopped = () -> GameLoop.currentState == null && !GameLoop.botRunning;
        for (int i = 0; i < 3 && !stopped.call(); i++) {
            GameScreen.activeDialog = null;
            GameScreen.keyTapped[12] = !GameScreen.scrollMenu.active;
            waitFor("the bot menu", () -> GameScreen.scrollMenu.active);
            chooseFirstEntry();
            for (long end = System.currentTimeMillis() + 3000L; !stopped.call() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50L);
            }
        }
        waitFor("the stop", stopped);
    }

    /** Another player, in the local player's zone. */
    private static OtherPlayer otherInMyZone(final String name) throws Exception {
        GameScreen.activeDialog = null;
        OtherPlayer other = new OtherPlayer(name);
        final int zone = Config.currentSub;
        serverCall("map", name, Config.currentLevel);
        other.send(28, b -> {
            b.writeByte(zone);
            b.writeByte(0);
        });
        waitFor("the other player", () -> BotController.findPlayerByName(name) != null);
        return other;
    }

    /** Buys the Merchant's shop line (0: a red potion) as his menu's line does, and waits for it in the bag. */
    private static void buy(int line) throws Exception {
        final Player me = Player.getLocalPlayer();
        final int items = bagCount(me);
        GameScreen.activeDialog = null;
        PacketSender.getInstance().sendByteTriple(5, line, 0);
        waitFor("the item bought", () -> bagCount(me) > items);
        // the Merchant's answer (29), a box that takes the keys, comes after the bag (11) and the gold (12)
        waitFor("the Merchant's answer", () -> GameScreen.activeDialog != null);
        GameScreen.activeDialog = null;
    }

    /** The row of the bag list (its items in bag order) that holds an item of the kind. */
    private static int bagRow(int kind) {
        Unit[] bag = Player.getLocalPlayer().inventory;
        int row = 0;
        for (int i = 0; bag[i] == null || bag[i].info == null || bag[i].info.code != kind; i++) {
            row += bag[i] != null && bag[i].info != null ? 1 : 0;
        }
        return row;
    }

    /** One of the stand-in's console lines (level, map) as its console takes it. */
    private static void serverCall(String line, String name, int value) throws Exception {
        java.lang.reflect.Method m = GameServer.class.getDeclaredMethod(line, String.class, int.class);
        m.setAccessible(true);
        m.invoke(server, name, value);
    }

    private static int bagCount(Player me) {
        int n = 0;
        for (int i = 0; i < me.inventory.length; i++) {
            n += me.inventory[i] == null ? 0 : me.inventory[i].count;
        }
        return n;
    }

    // The reader's framing and key: the key is chained, and later bytes (command, length, payload) are XORed.
    @Test
    public void c_readerTakesTheKeyAndDecodesKeyedFrames() throws Exception {
        NetworkManager m = new NetworkManager();
        PacketReader reader = new PacketReader(m);
        reader.takeKey(new DataStream((byte) -27, new byte[] {2, 5, 3}));
        assertTrue(m.encrypted);
        assertEquals(5, m.cipherKey[0]);
        assertEquals(5 ^ 3, m.cipherKey[1]);
        byte[] k = m.cipherKey;
        byte[] plain = {92, 0, 2, 7, 9};
        byte[] wire = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            wire[i] = (byte) (plain[i] ^ k[i % k.length]);
        }
        DataStream ds = reader.readFrame(new DataInputStream(new ByteArrayInputStream(wire)));
        assertEquals(92, ds.type);
        assertEquals(7, ds.getInput().readByte());
        assertEquals(9, ds.getInput().readByte());
    }

    // The loot and sell id lists: a negative slot is empty, a value is kept once, a full list grows, compacting keeps order.
    @Test
    public void d_idListRules() {
        short[] saved = GameLoop.secondaryIds;
        GameLoop.secondaryIds = new short[] {-1, -1};
        GameLoop.addShort(GameLoop.secondaryIds, 7);
        GameLoop.addShort(GameLoop.secondaryIds, 7);
        GameLoop.addShort(GameLoop.secondaryIds, 8);
        GameLoop.addShort(GameLoop.secondaryIds, 9);
        assertEquals(12, GameLoop.secondaryIds.length);
        GameLoop.clearShort(GameLoop.secondaryIds, 7);
        GameLoop.compactShorts(GameLoop.secondaryIds);
        assertEquals(8, GameLoop.secondaryIds[0]);
        assertEquals(9, GameLoop.secondaryIds[1]);
        assertEquals(-1, GameLoop.secondaryIds[2]);
        GameLoop.secondaryIds = saved;

        GameLoop.parseIntList(" 12, x,0, 34 ");
        assertEquals("12,34", GameLoop.hintsText());
        assertEquals("a1b1", GameUtil.replaceAll("a#b#", "#", "1"));
    }

    // The timed message dialog closes itself; a button without a listener goes to the game screen's handler.
    @Test
    public void e_dialogAndButtonRules() throws Exception {
        MessageBox box = new MessageBox();
        box.layout("", null, null, null);
        GameScreen.activeDialog = box;
        box.selected = true;
        box.closeTimer = 2;
        box.tickButtons();
        assertSame(box, GameScreen.activeDialog);
        box.tickButtons();
        assertEquals(null, GameScreen.activeDialog);

        final int[] got = new int[1];
        new Button("", (id, data) -> got[0] = id, 42, null).dispatchAction();
        assertEquals(42, got[0]);
        boolean before = GameLoop.statsEnabled;
        new Button("", 123).dispatchAction(); // bot menu 123: the stats toggle
        assertFalse(before == GameLoop.statsEnabled);
    }

    // The trigonometry tables: sines and cosines of whole degrees times 1024, and angles back from them.
    @Test
    public void ea_theTrigTablesGiveSinesOfDegreesTimes1024() {
        MathUtil.initTables();
        assertEquals(1024, MathUtil.sinLookup(90));
        assertEquals(-1024, MathUtil.cosLookup(180));
        assertEquals(512, MathUtil.scaledSin(30, 1024));
        assertEquals(45, MathUtil.angleOf(10, 10));
    }

    // The falling particles (kind 1) keep ten, whatever count is asked, and move them all.
    @Test
    public void eb_aFirstKindParticleSystemAskedForMoreThanTenMovesItsTen() {
        ParticleSystem rain = new ParticleSystem((byte) 1, false, 12);
        rain.update();
    }

    // A timed animation given a new duration ends that long from now.
    @Test
    public void ec_aNewDurationSetsTheAnimationsEnd() {
        SpriteAnimation a = new SpriteAnimation((short) 0, 0L, 0, false);
        long now = System.currentTimeMillis();
        a.setDuration(60000L);
        assertTrue(a.deadlineMillis >= now + 60000L);
    }

    // A page asked of the server and not come yet is not ready, on the first ask and on the next within the minute.
    @Test
    public void ed_aPageAskedForAndStillMissingIsNotReady() {
        assertFalse(SpriteCache.isPageReady(30001));
        assertFalse(SpriteCache.isPageReady(30001));
    }

    // Events 2042001 and 2024, the other clients' start gate: the first passes nothing on (no dialog, no screen, no
    // connection), the second shows the hidden message whose button (2042002) starts the client over.
    @Test
    public void f_theGateEventsLetNothingPass() throws Exception {
        NetworkManager.getInstance().shutdownSession();
        GameScreen.activeDialog = null;
        BaseScreen screen = GameScreen.currentScreen;
        GameScreen.instance.onEvent(2042001, null);
        Thread.sleep(300L);
        assertSame(screen, GameScreen.currentScreen);
        assertEquals(null, GameScreen.activeDialog);
        assertEquals(null, NetworkManager.getInstance().connectThread);
        GameScreen.instance.onEvent(2024, null);
        assertSame(GameScreen.dialog, GameScreen.activeDialog);
        assertEquals(2042002, GameScreen.dialog.leftButton.actionId);
        assertEquals(null, NetworkManager.getInstance().connectThread);
    }

    // The start menu with no server slot saved (its store gone) paints its rows, the server row naming the first (a
    // name of no glyphs here: the font's art is missing, and drawing the digits of the suite's host fails).
    @Test
    public void i_theStartMenuPaintsWithNoSlotSaved() throws Exception {
        String[] names = GameMidlet.slotNames;
        lib.RecordStore.celeteRecordStore("MenuScreen2.selectedSlotKey");
        assertEquals(-1, SaveStore.readByte("MenuScreen2.selectedSlotKey"));
        try {
            GameMidlet.slotNames = new String[] {""};
            GameScreen.resultScreen.paint(new ScaledGraphics(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()));
        } finally {
            GameMidlet.slotNames = names;
            SaveStore.writeByte("MenuScreen2.selectedSlotKey", 0);
        }
    }

    // Twins of issue 79's finds: the loot and sell lists saved with eleven ids and loaded into lists of ten grow with
    // their slots past the eleventh empty (-1); each saved-list editor emptied by its delete takes a delete again; a
    // minus, a letter and a minus type all three; a tap on a field of the seven-field form moves the focus to it.
    @Test
    public void zz_twinsOfIssue79() throws Exception {
        short[] primary = GameLoop.primaryIds;
        short[] secondary = GameLoop.secondaryIds;
        byte[] settings = SaveStore.readRecord("BotController.settingsKey");
        try {
            GameLoop.primaryIds = new short[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            GameLoop.secondaryIds = new short[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            for (int id = 100; id <= 110; id++) {
                GameLoop.addShort(GameLoop.primaryIds, id);
                GameLoop.addShort(GameLoop.secondaryIds, id + 100);
            }
            BotController.saveState();
            GameLoop.primaryIds = new short[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            GameLoop.secondaryIds = new short[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            BotController.loadState();
            assertEquals(20, GameLoop.primaryIds.length);
            assertEquals(110, GameLoop.primaryIds[10]);
            assertEquals(210, GameLoop.secondaryIds[10]);
            for (int i = 11; i < 20; i++) {
                assertEquals("loot slot " + i, -1, GameLoop.primaryIds[i]);
                assertEquals("sell slot " + i, -1, GameLoop.secondaryIds[i]);
            }
        } finally {
            GameLoop.primaryIds = primary;
            GameLoop.secondaryIds = secondary;
            if (settings == null) {
                lib.RecordStore.celeteRecordStore("BotController.settingsKey");
            } else {
                SaveStore.writeRecord("BotController.settingsKey", settings);
            }
        }

        final Display display = Display.getDisplay(GameMidlet.instance);
        Object[] editors = {FavoritesMenu.getInstance(), FavoriteListScreen.getInstance(), EntryListScreen.getInstance(),
                NameListMenu.getInstance()};
        String[][] names = {{"items", "deleteCommand"}, {"entries", "deleteCommand"}, {"entries", "deleteCommand"},
                {"names", "removeButton"}};
        try {
            for (int i = 0; i < editors.length; i++) {
                Object editor = editors[i];
                java.util.Vector entries = (java.util.Vector) field(editor, names[i][0]);
                Object[] kept = new Object[entries.size()];
                entries.copyInto(kept);
                try {
                    entries.removeAllElements();
                    entries.addElement("zed");
                    editor.getClass().getMethod(editor instanceof NameListMenu ? "showNameList" : "showList").invoke(editor);
                    Command delete = (Command) field(editor, names[i][1]);
                    ((javax.microedition.lcdui.CommandListener) editor).commandAction(delete, display.getCurrent());
                    assertEquals(0, entries.size());
                    ((javax.microedition.lcdui.CommandListener) editor).commandAction(delete, display.getCurrent());
                } finally {
                    entries.removeAllElements();
                    for (int j = 0; j < kept.length; j++) {
                        entries.addElement(kept[j]);
                    }
                }
            }
        } finally {
            display.setCurrent(GameCanvas.instance);
            waitFor("the game", () -> display.getCurrent() == GameCanvas.instance);
        }

        boolean unlocked = TextInput.digitsUnlocked;
        TextInput.digitsUnlocked = true;
        try {
            TextInput input = new TextInput();
            input.handleKey('-');
            input.handleKey('a');
            input.handleKey('-');
            assertEquals("-a-", input.getText());
        } finally {
            TextInput.digitsUnlocked = unlocked;
        }

        MainMenuScreen current = MainMenuScreen.current;
        try {
            MainMenuScreen form = new MainMenuScreen();
            TextInput[] fields = (TextInput[]) field(form, "buttons");
            fields[0].focused = false;
            fields[2].focused = true; // the third field focused, as two down keys leave it
            // a tap on the first field, above the others: here each field is thousands of pixels high (the font's art
            // is missing), so a tap lower down would be inside the fields above too; the game loop may take the tap
            // first: the tap again
            for (int i = 0; i < 5 && !fields[0].focused; i++) {
                GameScreen.pointerX = fields[0].left + 5;
                GameScreen.pointerY = fields[0].top + 5;
                GameScreen.pointerReleased = true;
                form.update();
            }
            assertTrue("the tapped field focused", fields[0].focused);
            assertFalse("the field focused before unfocused", fields[2].focused);
        } finally {
            MainMenuScreen.current = current;
        }
    }

    // Issue 83: each settings form saved with its first number empty stays on screen, its record unchanged (find 88);
    // a map equals itself and one of the same entries (95); the poll interval set in the bot menu (15011) is stored
    // under the key start-up reads; a word wider than the line loses no letter; a branch effect spawned not animated
    // is built not animated.
    @Test
    public void zz_agIssue83() throws Exception {
        final Display display = Display.getDisplay(GameMidlet.instance);
        Form[] forms = {new AboutScreen(), new SettingsForm(), new OptionsForm(), new OptionsForm2()};
        String[] fields = {"speedField", "lifeField", "thresholdField0", "cacheSizeField"};
        String[] stores = {"AboutScreen.storeKey", "SettingsForm.settingsKey", "OptionsForm.settingsKey", "OptionsForm2.settingsKey"};
        try {
            for (int i = 0; i < forms.length; i++) {
                final Form form = forms[i];
                display.setCurrent(form);
                waitFor("the form", () -> display.getCurrent() == form);
                byte[] stored = SaveStore.readRecord(stores[i]);
                ((TextField) field(form, fields[i])).setString("");
                ((javax.microedition.lcdui.CommandListener) form).commandAction((Command) field(form, "saveCommand"), form);
                final boolean[] done = {false};
                display.callSerially(() -> done[0] = true); // the display's queue past a change of screen the save asked
                waitFor("the display's queue", () -> done[0]);
                assertSame("find 88: " + fields[i] + " empty, the form stays", form, display.getCurrent());
                assertTrue("find 88: nothing stored", java.util.Arrays.equals(stored, SaveStore.readRecord(stores[i])));
            }
        } finally {
            display.setCurrent(GameCanvas.instance);
            waitFor("the game", () -> display.getCurrent() == GameCanvas.instance);
        }

        StringMap map = new StringMap();
        StringMap same = new StringMap();
        map.put("k", "v");
        same.put("k", "v");
        assertTrue("find 95: a map equals itself", map.equals(map));
        assertTrue("find 95: a map equals one of the same entries", map.equals(same));

        long limit = CommandHandler.timeLimit;
        String saved = SaveStore.readString("CommandHandler.keyTimeLimit");
        try {
            GameScreen.messageDialog.messageField.setText(String.valueOf(limit + 7));
            CommandHandler.getInstance().handleCommand(15011, null);
            assertEquals("twin F5 (15011): the interval stored", String.valueOf(limit + 7), SaveStore.readString("CommandHandler.keyTimeLimit"));
        } finally {
            CommandHandler.timeLimit = limit;
            if (saved != null) {
                SaveStore.writeString("CommandHandler.keyTimeLimit", saved);
            } else if (SaveStore.readString("CommandHandler.keyTimeLimit") != null) {
                lib.RecordStore.celeteRecordStore("CommandHandler.keyTimeLimit");
            }
        }

        BitmapFont font = BitmapFont.fontP;
        int[] widths = {font.measureWidth("abc"), font.measureWidth("a") - 1}; // three letters a line; one wider than it
        for (int w = 0; w < widths.length; w++) {
            StringBuilder joined = new StringBuilder();
            String[] lines = font.wrapText("abcdefghij", widths[w]);
            for (int i = 0; i < lines.length; i++) {
                joined.append(lines[i]);
            }
            assertTrue("twin F2 (wrap): the word takes several lines", lines.length > 1);
            assertEquals("twin F2 (wrap): no letter lost, width " + widths[w], "abcdefghij", joined.toString());
        }

        SyncVector points = new SyncVector();
        points.addElement(new Position(40, 0));
        Worm.spawn(points, new Position(0, 0), false, 0);
        Object worm = Renderer.activeEffects.lastElement();
        Renderer.activeEffects.removeElement(worm);
        assertFalse("twin F4 (Worm.spawn): spawned not animated", ((Boolean) field(worm, "animated")).booleanValue());
    }
}
