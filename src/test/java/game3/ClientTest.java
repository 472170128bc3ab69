package game3;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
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
    private static GameScreen2 firstScreen;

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
        NetworkClient2.getInstance().reset();
        server.stop();
    }

    /** Walks the player there and waits until it stands there. */
    private static void walk(int x, int y) throws Exception {
        Actor.walkTo(x, y);
        waitFor("the walk", () -> Actor.getLocal().posX == x && Actor.getLocal().posY == y);
    }

    /** The map's menu (left soft key), a message or NPC menu a behaviour left open being closed first (as the user
     *  does: OK, the right soft key), opened again until it is the map's own. */
    private static void openMenu() throws Exception {
        for (int i = 0; i < 5; i++) {
            GameScreen.clearDialogs();
            if (GameScreen.scrollMenu.active) {
                press(-7);
            }
            press(-6);
            for (int j = 0; j < 30 && !GameScreen.scrollMenu.active; j++) {
                Thread.sleep(100L); // a map entry still under way closes it: pressed again
            }
            Thread.sleep(300L); // looked at: an NPC menu the bot asked for may still land in its place
            if (GameScreen.scrollMenu.active && ((UiElement) ((java.util.Vector) field(GameScreen.scrollMenu, "items")).elementAt(0)).actionId == 100) {
                return;
            }
        }
        assertTrue("the map's own menu", false);
    }

    /** The popup list's row as the user picks it: right until it is the selected one (on a touch screen none is
     *  at first), then the centre key. */
    private static void choose(int row) throws Exception {
        waitFor("the popup list", () -> GameScreen.scrollMenu.active);
        for (int i = 0; i < 40 && GameScreen.scrollMenu.selectedIndex != row; i++) {
            press(-4);
        }
        assertEquals(row, GameScreen.scrollMenu.selectedIndex);
        Object list = field(GameScreen.scrollMenu, "items");
        press(-5);
        // the choice's own list (or none) takes the place of this one, in a frame or two; a press that comes in between
        // a frame's reading of the keys and its wiping of them is lost: the list stays, the row not taken (no close
        // under way, no box in front), and it is pressed again, as the user does
        waitFor("the row taken", () -> {
            for (int i = 0; i < 20 && GameScreen.scrollMenu.active && field(GameScreen.scrollMenu, "items") == list; i++) {
                Thread.sleep(50L);
            }
            boolean unread = GameScreen.scrollMenu.active && field(GameScreen.scrollMenu, "items") == list
                    && GameScreen.activeDialog == null && (Integer) field(GameScreen.scrollMenu, "closeTimer") == 0;
            if (unread) {
                press(-5);
            }
            return !unread;
        });
        Thread.sleep(100L);
    }

    /** A key as the user presses it: down, a frame or two, up, then the frame that reads it (a busy machine's come later). */
    private static void press(int keyCode) throws Exception {
        GameScreen.gameInstance.keyPressed(keyCode);
        Thread.sleep(120L);
        GameScreen.gameInstance.keyReleased(keyCode);
        Thread.sleep(120L);
        nextFrame();
    }

    private static void nextFrame() throws Exception {
        int frame = GameScreen.frameCounter;
        waitFor("the next frame", () -> Math.abs(GameScreen.frameCounter - frame) >= 2);
    }

    // The real start: GameMidlet makes the canvas and the screen loop and shows the loading screen, whose config
    // step reads the server list (here the one server of the suite's Server-Host/Server-Port) and shows the start
    // menu; no dialog stands in front of it.
    @Test
    public void a_gameMidletLoadsToTheStartMenu() throws Exception {
        assertSame(GameMidlet.instance, GameMidlet.midlet);
        assertSame(GameScreen.gameInstance, GameCanvas.instance.screen);
        assertTrue(NetworkClient2.getInstance().listener instanceof MessageHandler);
        assertSame(GameScreen.mainMenu3, firstScreen);
        assertSame(GameScreen.loader, firstScreen);
        assertNull(GameScreen.activeDialog);
        assertEquals(1, GameMidlet.names.length);
        assertEquals("127.0.0.1", GameMidlet.currentWorld);
        assertEquals(server.getPort(), GameMidlet.currentDetail);
        assertEquals("127.0.0.1", GameMidlet.serverHost);
        assertEquals(server.getPort(), GameMidlet.serverPort);
    }

    // Quick play on the start menu, tapped as the user does: connects, logs in as a guest, makes a character,
    // enters the map.
    @Test
    public void b_guestLogInMakesACharacterAndEntersTheMap() throws Exception {
        assertSame(GameScreen.mainMenu3, GameScreen.currentScreen);
        // a tap on the menu's first row (quick play), where MainMenu3 lays its rows out
        int menuHeight = GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208 ? 160 : 175;
        int menuY = GameScreen.screenHeight / 2 - menuHeight / 2 - (GameScreen.screenHeight <= 250 ? 10 : 0);
        GameScreen.gameInstance.pointerPressed(GameScreen.screenWidth / 2, menuY + 55);
        Thread.sleep(100L);
        GameScreen.gameInstance.pointerReleased(GameScreen.screenWidth / 2, menuY + 55);
        // the creation screen's rows: gender (right: 1), down, head (left from 0: the last, 3); the centre key asks
        // the name, typed once the dialog is up (showing it empties the field)
        waitFor("the new-character screen", () -> GameScreen.currentScreen instanceof MainMenu);
        assertTrue(NetworkClient2.getInstance().encrypted);
        press(-4);
        press(-2);
        press(-3);
        press(-5);
        waitFor("the name dialog", () -> GameScreen.activeDialog == GameScreen.messageDialog);
        GameScreen.messageDialog.field.setText("hero" + server.getPort() % 1000);
        press(-5);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game);
        Actor me = Actor.getLocal();
        assertEquals("hero" + server.getPort() % 1000, me.name);
        assertEquals(1, me.gender);
        assertTrue(me.id != 0 && me.maxHp > 0);
        assertTrue(Game.objects.size() + Game.items.size() + Game.actors.size() > 0);
        // walking goes step by step, 12 at a time
        int x = me.posX;
        Actor.walkTo(x + 30, me.posY);
        waitFor("a first step", () -> me.posX == x + 12);
        waitFor("the walk's end", () -> me.posX == x + 30);
    }

    // Behaviours stack (the interrupted one goes on), and the bag queries the behaviours rest on.
    @Test
    public void c_botStackAndBag() {
        AbstractBot farming = new WalkAction();
        AbstractBot event = new SiegeTask();
        BotController.pushController(farming);
        BotController.pushController(event);
        assertSame(event, BotController.currentController);
        BotController.popController();
        assertSame(farming, BotController.currentController);
        BotController.popController();
        assertNull(BotController.currentController);

        Actor me = Actor.getLocal();
        GameItem[] saved = me.items;
        me.items = new GameItem[4];
        GameItem potion = new GameItem();
        potion.info = new ItemDef((short) 7, (byte) 16, (byte) 0, "", "", (byte) 0, (short) 0, (short) 0, true);
        potion.value = 2;
        potion.quantity = 5;
        me.items[2] = potion;
        assertEquals(3, BotController.countFreeSlots());
        assertEquals(2, BotController.indexOfType(7));
        assertEquals(-1, BotController.indexOfType(8));
        assertEquals(5, Actor.countItem(7));
        assertNull(Game.findItem(17));
        assertSame(potion, Game.findItem(16));
        me.items = saved;

        // the kept-items list: no doubles, removal, compaction; what it lists the bot picks up
        short[] kept = BotController.primarySlots;
        BotController.primarySlots = new short[3];
        BotController.addSlot(BotController.primarySlots, 7);
        BotController.addSlot(BotController.primarySlots, 9);
        BotController.addSlot(BotController.primarySlots, 7);
        assertTrue(BotController.isProtected(potion.info));
        BotController.removeSlot(BotController.primarySlots, 7);
        assertTrue(!BotController.isProtected(potion.info));
        BotController.compactSlots(BotController.primarySlots);
        assertEquals(9, BotController.primarySlots[0]);
        assertEquals(0, BotController.primarySlots[1]);
        BotController.primarySlots = kept;
    }
    private static int bagCount(int template) {
        int n = 0;
        GameItem[] bag = Actor.getLocal().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == template) {
                n += bag[i].quantity;
            }
        }
        return n;
    }

    // In the map, the keys as the user presses them. Centre: acts on the nearest thing (a ground item goes to the
    // bag; a monster's HP drops until it dies; an NPC's menu comes and its chosen line is answered). Right: the chat
    // line, whose text comes back as map chat. Left: the bot menu. A bag item is used n times.
    @Test
    public void d_inGameKeysPickUpAttackTalkChatAndUse() throws Exception {
        Actor me = Actor.getLocal();
        ItemSlot ground = (ItemSlot) Game.items.elementAt(0);
        int template = ground.item.id;
        int before = bagCount(template);
        walk(ground.x, ground.y);
        press(-5);
        waitFor("the ground item in the bag", () -> bagCount(template) == before + 1);
        assertTrue(Game.items.indexOf(ground) < 0);

        GameObject mob = (GameObject) Game.objects.elementAt(0);
        int hp = mob.hp;
        walk(mob.cellX, mob.cellY);
        press(-5);
        waitFor("the monster hit", () -> mob.hp < hp);
        for (int i = 0; i < 30 && Game.objects.indexOf(mob) >= 0; i++) {
            walk(mob.cellX, mob.cellY);
            press(-5);
        }
        waitFor("the monster dead", () -> Game.objects.indexOf(mob) < 0);

        Actor npc = (Actor) Game.actors.elementAt(0);
        walk(npc.posX, npc.posY);
        press(-5);
        waitFor("the NPC's menu", () -> GameScreen.scrollMenu.active);
        assertSame(npc, me.target);
        press(-4);
        press(-5);
        waitFor("the NPC's answer", () -> GameScreen.activeDialog == GameScreen.menuDialog);
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;

        press(-7);
        waitFor("the chat line", () -> GameScreen.activeDialog == GameScreen.messageDialog);
        GameScreen.messageDialog.field.setText("hello all");
        press(-5);
        waitFor("the map chat", () -> Game.messages.indexOf(me.name + ": hello all") >= 0);

        press(-6);
        waitFor("the bot menu", () -> GameScreen.scrollMenu.active);
        GameScreen.scrollMenu.active = false;
        // the bag's item menu: use n times (133), 2 typed: two blue potions used (14 with the count)
        int blue = bagCount(2);
        int row = 0;
        for (int i = 0; i < me.indexOfItem(2); i++) {
            row += me.items[i] != null && me.items[i].info != null ? 1 : 0;
        }
        openMenu();
        choose(4);
        choose(row);
        choose(2); // use n (133)
        waitFor("the count asked", () -> GameScreen.activeDialog == GameScreen.messageDialog);
        press('2');
        press(-5);
        waitFor("two used", () -> bagCount(2) == blue - 2);
        int potions = bagCount(1);
        // the behaviours use a bag item by its bag index (GameItem.value), as TickThread and the tasks do
        NetworkClient.getInstance().sendByteB(me.items[me.indexOfItem(1)].value);
        waitFor("a potion used", () -> bagCount(1) == potions - 1);
    }

    private static int bagTotal() {
        int n = 0;
        for (int t = 1; t <= 6; t++) {
            n += bagCount(t);
        }
        return n;
    }

    // The bot as the code starts it: the left soft key's bot menu, its task picker's start entry. It hunts where the
    // player stands: monsters are hit until they die, ground items on the kept list go to the bag. At low HP the
    // behaviours ask for an item of kind 16: an HP potion of the bag is used.
    @Test
    public void f_botStartedFromItsMenuHuntsPicksUpAndUsesAPotion() throws Exception {
        short[] kept = BotController.primarySlots;
        for (int t = 1; t <= 6; t++) {
            BotController.addSlot(BotController.primarySlots, t);
        }
        int monsters = Game.objects.size();
        int bag = bagTotal();
        press(-6);
        waitFor("the map's menu", () -> GameScreen.scrollMenu.active);
        choose(0); // the bot's status menu (100)
        choose(0); // its task picker (106)
        choose(0); // the hunt where the player stands (107)
        waitFor("the bot running", () -> BotController.currentController instanceof WalkAction && GameHelper.running);
        waitFor("a monster killed", () -> Game.objects.size() < monsters);
        waitFor("a ground item picked up", () -> bagTotal() > bag);
        BotController.primarySlots = kept;
        BotController.instance.stop();
        Thread.sleep(500L); // a pick-up already asked for lands

        int potions = bagCount(1);
        Actor.getLocal().useItem(16);
        waitFor("an HP potion used", () -> bagCount(1) == potions - 1);
        walk(240, 160); // out of the monsters' reach for the next tests
    }

    // Leaving the map shows the character list again, with the character made in b; a tap beside the slots chooses
    // none, so start does nothing until a key picks one; the centre key starts it.
    @Test
    public void e_characterListSelectsAndEntersTheMapAgain() throws Exception {
        String name = Actor.getLocal().name;
        NetworkClient.getInstance().sendFlagFs();
        waitFor("the character list", () -> GameScreen.currentScreen == PlayerSelectScreen.getInstance());
        assertEquals(name, PlayerSelectScreen.getInstance().playerNames[0]);
        assertNull(PlayerSelectScreen.getInstance().playerNames[1]);
        // start (the left key) with no slot chosen does nothing (it threw); the right key picks the first slot
        GameScreen.gameInstance.pointerPressed(2, 2);
        nextFrame();
        GameScreen.gameInstance.pointerReleased(2, 2);
        nextFrame();
        assertEquals(-1, PlayerSelectScreen.getInstance().selectedIndex);
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors));
        try {
            press(-6);
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
        assertSame(PlayerSelectScreen.getInstance(), GameScreen.currentScreen);
        press(-4);
        press(-5);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game);
        assertEquals(name, Actor.getLocal().name);
    }

    /** A line typed on the stand-in's console. */
    private static void console(String line) throws Exception {
        java.lang.reflect.Method console = GameServer.class.getDeclaredMethod("console", java.io.BufferedReader.class);
        console.setAccessible(true);
        console.invoke(server, new java.io.BufferedReader(new java.io.StringReader(line)));
    }

    /** A private field of the client's own screens, as the user reaches it through the screen's commands. */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /** A second player on the stand-in, as a bare protocol client: key, guest log-in, a new character. */
    private static final class Peer implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private final List<Object[]> got = new ArrayList<Object[]>();
        final int id;

        Peer(String name) throws Exception {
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

        /** A message: the command, then bytes (Integer), ints (Long as int) and texts (String) in order. */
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

        /** The next message of that command (those before it are dropped). */
        DataInputStream next(int cmd) throws Exception {
            long end = System.currentTimeMillis() + 10000L;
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

    // The server pick (the start menu's third row): of a list of two (the first a port nothing listens on), the
    // second is picked; the log-in of b connects to it (not to the descriptor's server).
    @Test
    public void aa_serverPickedIsTheOneConnectedTo() throws Exception {
        GameMidlet.names = new String[] {"a", "b"};
        GameMidlet.values = new String[] {"127.0.0.1", "127.0.0.1"};
        GameMidlet.levels = new short[] {1, (short) server.getPort()};
        GameMidlet.types = new byte[] {0, 1}; // the picked entry's mode lets the item use (14) through
        GameMidlet.order = new int[] {0, 1};
        GameMidlet.init();
        GameMidlet.serverPort = 1; // the descriptor's server is not the one picked
        GameScreen.mainMenu3.onEvent(1002, null);
        choose(1);
        waitFor("the pick", () -> GameMidlet.currentDetail == server.getPort());
    }

    // The log-in screen (the start menu's account row): its left soft key opens its list: register (the form's
    // fields), the name request (a one-field dialog: the name typed is sent), the sound question (yes keeps 1). A typed account is no
    // guest.
    @Test
    public void ab_logInScreenListOpensRegisterNameRequestAndSound() throws Exception {
        GameScreen.mainMenu3.onEvent(1001, null);
        waitFor("the log-in screen", () -> GameScreen.currentScreen == GameScreen.loginScreen);
        press(-6);
        choose(0);
        waitFor("the register form", () -> GameScreen.loginScreen.leftButton.actionId == 10021);
        press(-6);
        press(-6);
        choose(1);
        waitFor("the name request", () -> GameScreen.activeDialog == GameScreen.messageDialog);
        for (char c : "zed".toCharArray()) {
            press(c);
        }
        press(-5);
        waitFor("the send question", () -> GameScreen.activeDialog == GameScreen.menuDialog);
        java.lang.reflect.Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        verbose.set(null, true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            press(-6); // yes: the name is sent (-29/-122 and "zed": 6 bytes)
            waitFor("the name at the stand-in", () -> log.toString().indexOf(": cmd -29 (6 bytes)") >= 0);
        } finally {
            System.setOut(out);
            verbose.set(null, false);
        }
        // its answer (-26) comes after the "sent" notice (a ticked one), as a plain message: OK
        waitFor("the answer", () -> GameScreen.activeDialog == GameScreen.menuDialog && !GameScreen.menuDialog.selected);
        press(-5);
        waitFor("the answer closed", () -> GameScreen.activeDialog == null);
        press(-6);
        choose(2);
        waitFor("the sound question", () -> GameScreen.activeDialog == GameScreen.menuDialog);
        press(-7);
        assertEquals(1, RecordStorage.readByte("soundOption"));
        MainMenu3.userId = "alice";
        assertFalse(MainMenu3.isGuest());
        MainMenu3.userId = "";
        assertTrue(MainMenu3.isGuest());
        GameScreen.mainMenu3.show();
    }

    // The map's menu (left soft key) draws (its tiles are blank placeholders), and opens the bot's menus: a
    // behaviour of 1217 runs, the stop row stops it. The task picker's tasks act where the player stands and the
    // stop row ends each: holding the spot (WalkTask) hits the nearest player (61), not the NPC talked to; party
    // support (RouteTask) reports the position (1); healing (HealState) asks for its timed task and gets it.
    @Test
    public void g_mapMenuDrawsAndStartsAndStopsTheBot() throws Exception {
        openMenu();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors));
        try {
            GameScreen.scrollMenu.paint(new ScaledGraphics(Image.createImage(GameScreen.screenWidth,
                    GameScreen.screenHeight).getGraphics()));
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
        choose(1); // the behaviours (1217)
        choose(0); // the first (1111)
        waitFor("the behaviour running", () -> BotController.currentController instanceof TutorialController
                && GameHelper.running);
        stopBot();

        Actor me = Actor.getLocal();
        Actor npc = (Actor) Game.actors.elementAt(0);
        walk(npc.posX, npc.posY);
        press(-5); // the NPC talked to
        waitFor("the NPC's menu", () -> { // fire again if a frame dropped it, as the user presses again
            for (int i = 0; i < 20 && !GameScreen.scrollMenu.active; i++) {
                Thread.sleep(50L);
            }
            if (!GameScreen.scrollMenu.active) {
                press(-5);
            }
            return GameScreen.scrollMenu.active;
        });
        Peer peer = new Peer("mate" + server.getPort() % 1000);
        waitFor("the other player", () -> Game.findActor(peer.id) != null);
        startTask(4, WalkTask.class);
        DataInputStream hit = peer.next(61);
        assertEquals(me.id, hit.readInt());
        assertEquals(1, hit.readByte());
        assertEquals(peer.id, hit.readInt());
        stopBot();
        Thread.sleep(1000L); // what was on its way lands; then nothing more comes
        synchronized (peer.got) {
            peer.got.clear();
        }
        Thread.sleep(1500L);
        synchronized (peer.got) {
            for (Object[] m : peer.got) {
                assertTrue("the task went on after the stop", (Integer) m[0] != 61);
            }
            peer.got.clear();
        }
        startTask(2, RouteTask.class);
        while (peer.next(1).readInt() != me.id) {
            // others' moves
        }
        stopBot();
        startTask(5, HealState.class); // asks the Clerk's timed task (29 25 2), which the stand-in gives (-30/2)
        waitFor("the timed task", () -> Actor.findProgress(1) != null);
        stopBot();
        peer.socket.close();
    }

    /** The task picker's row (the status menu's first row; the hunt first): that task runs. */
    private static void startTask(int row, Class<?> task) throws Exception {
        openMenu();
        choose(0); // the status menu (100)
        choose(0); // the task picker (106)
        choose(row);
        waitFor("the task running", () -> task.isInstance(BotController.currentController) && GameHelper.running);
    }

    /** The map menu's stop row; then the bot's last step is over (what it asked for lands before the next menu). */
    private static void stopBot() throws Exception {
        openMenu();
        choose(11);
        waitFor("the bot stopped", () -> !GameHelper.running && BotController.currentController == null);
        waitFor("its last step over", () -> !((Thread) field(GameHelper.class, "workerThread")).isAlive());
    }

    // A setting saved on its form is kept after a restart (each start wipes the hidden store names: none is
    // ""); the name lists keep two names.
    @Test
    public void h_settingAndNameListKept() throws Exception {
        openMenu();
        choose(0);
        choose(2); // the auto-heal form (159)
        waitFor("the form", () -> javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent() instanceof SettingsForm);
        SettingsForm form = (SettingsForm) javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent();
        ((javax.microedition.lcdui.ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        form.commandAction((Command) field(form, "saveCommand"), form);
        assertTrue(SettingsForm.autoHealEnabled);
        SettingsForm.autoHealEnabled = false;
        RecordStorage.deleteAll();
        SettingsForm.loadSettings();
        assertTrue(SettingsForm.autoHealEnabled);

        NameListScreen names = NameListScreen.getInstance();
        for (String name : new String[] {"ann", "bob"}) {
            names.commandAction((Command) field(names, "newCommand"), null);
            ((TextField) field(names, "nameField")).setString(name);
            names.commandAction((Command) field(names, "confirmCommand"), null);
        }
        names.commandAction((Command) field(names, "backCommand"), null);
        ((java.util.Vector) field(NameListScreen.class, "names")).removeAllElements();
        RecordStorage.deleteAll();
        java.lang.reflect.Method load = NameListScreen.class.getDeclaredMethod("loadNames");
        load.setAccessible(true);
        load.invoke(null);
        assertTrue(NameListScreen.containsName("ann") && NameListScreen.containsName("bob"));

        SavedNameEditor saved = SavedNameEditor.getInstance(); // the services' list (138), in a store of its own
        for (String name : new String[] {"cy", "dee"}) {
            saved.commandAction((Command) field(saved, "addCommand"), null);
            ((TextField) field(saved, "nameField")).setString(name);
            saved.commandAction((Command) field(saved, "confirmCommand"), null);
        }
        saved.commandAction((Command) field(saved, "backCommand"), null);
        java.util.Vector savedNames = (java.util.Vector) field(SavedNameEditor.class, "names2");
        savedNames.removeAllElements();
        load = SavedNameEditor.class.getDeclaredMethod("loadNames");
        load.setAccessible(true);
        load.invoke(null);
        assertTrue(savedNames.contains("cy") && savedNames.contains("dee"));
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // The bot's NPC list (114) asks an NPC's menu by its template (40): the stand-in answers with the menu (47).
    // The quest state (49) is read where the tutorial runner takes it, the exp table (-25) where training reads it.
    @Test
    public void i_npcListOpensAnNpcMenuBy40() throws Exception {
        Actor me = Actor.getLocal();
        me.target = null;
        openMenu();
        choose(0);
        choose(1); // the NPC list (114)
        choose(0);
        waitFor("the NPC's menu", () -> GameScreen.scrollMenu.active && me.target == Game.actors.elementAt(0));
        GameScreen.scrollMenu.active = false;
        // the quest the map entry brings: its map and NPC (the tutorial runner of g has taken its task)
        assertEquals(1, GameState2.getTutorialMap());
        assertEquals(20, GameState2.getTutorialNpc());
        assertEquals(2, me.quest.steps.length);
        // and the exp table of the data tables (-25), which the training task indexes by level
        assertTrue(Game.expTable.length > me.level && Game.expTable[me.level] > 0);
    }

    // The bag menu: an item picked and used; the skills menu: a skill chosen (41); the zones menu: the zone list
    // asked (36) and another zone entered (28, then the map entry of that zone).
    @Test
    public void j_bagSkillsAndZones() throws Exception {
        Actor me = Actor.getLocal();
        int potions = bagCount(1);
        int row = 0;
        for (int i = 0; i < me.indexOfItem(1); i++) {
            row += me.items[i] != null && me.items[i].info != null ? 1 : 0;
        }
        openMenu();
        choose(4); // the bag
        choose(row);
        choose(0); // use
        waitFor("the potion used", () -> bagCount(1) == potions - 1);

        openMenu();
        choose(7); // the skills
        choose(1);
        waitFor("the second skill", () -> me.equippedSkill == me.skills.elementAt(1));

        int zone = Settings.currentZone;
        openMenu();
        choose(8); // the zones: their list comes
        choose(zone == 0 ? 1 : 0);
        waitFor("the other zone", () -> Settings.currentZone != zone && GameScreen.currentScreen instanceof Game);
        openMenu();
        choose(8);
        choose(zone);
        waitFor("the zone again", () -> Settings.currentZone == zone);
    }

    // The stand-in's monster hits and death: next to a monster the player's HP falls (64); a second player's hits
    // bring it to 0: the respawn prompt, whose OK (-9) brings it back with full HP.
    @Test
    public void k_monsterHitsDeathAndRespawn() throws Exception {
        Actor me = Actor.getLocal();
        GameObject mob = (GameObject) Game.objects.elementAt(0);
        walk(mob.cellX, mob.cellY + 20);
        int hp = me.hp;
        waitFor("a monster's hit", () -> me.hp < hp);
        Peer peer = new Peer("killer" + server.getPort() % 1000);
        for (int i = 0; i < 12 && me.hp > 0; i++) {
            peer.send(61, (long) me.id);
            Thread.sleep(50L);
        }
        waitFor("the respawn prompt", () -> me.hp <= 0 && GameScreen.activeDialog == GameScreen.menuDialog);
        press(-5);
        waitFor("the respawn", () -> me.hp == me.maxHp && me.hp > 0);
        peer.socket.close();
    }

    // Two players: a private message to the other (players menu, then the chat line) is delivered to him; he asks
    // a trade, yes asks back: the trade opens (its menu), an item is offered, both confirm, it moves. He is attacked
    // (61); a party with him, and the party chat reaches him.
    @Test
    public void l_privateMessageAndTrade() throws Exception {
        Actor me = Actor.getLocal();
        Peer peer = new Peer("buyer" + server.getPort() % 1000);
        // him alone: the players of the tests before have left (the rows below are his)
        waitFor("the other player", () -> Game.findActor(peer.id) != null && Game.players.size() == 1);
        int row = Game.players.indexOf(Game.findActor(peer.id));
        openMenu();
        choose(6); // the players
        choose(row);
        choose(1); // a private message
        waitFor("the chat line", () -> GameScreen.activeDialog == GameScreen.messageDialog);
        GameScreen.messageDialog.field.setText("psst");
        press(-5);
        DataInputStream whisper = peer.next(-22);
        assertEquals(me.name, whisper.readUTF());
        assertEquals("psst", whisper.readUTF());
        Game.messageTarget = "";

        peer.send(31, (long) me.id);
        Actor buyer = Game.findActor(peer.id);
        waitFor("the trade question", () -> GameScreen.activeDialog == GameScreen.menuDialog
                && GameScreen.menuDialog.topActor != null && GameScreen.menuDialog.topActor.payload == buyer);
        press(-6);
        waitFor("the trade open", () -> Game.tradeOpen && GameScreen.scrollMenu.active);
        GameItem offered = null;
        for (int i = 0; offered == null; i++) {
            offered = me.items[i] != null && me.items[i].info != null ? me.items[i] : null;
        }
        int template = offered.info.id;
        int before = bagCount(template);
        choose(0); // the first bag item into the offer
        int rows = 0;
        for (int i = 0; i < me.items.length; i++) {
            rows += me.items[i] != null && me.items[i].info != null ? 1 : 0;
        }
        choose(rows); // offer
        DataInputStream offer = peer.next(45);
        offer.readInt();
        assertEquals(1, offer.readByte());
        peer.send(45, 0L, 0);
        waitFor("his offer", () -> Game.getInstance().offerState == 1);
        peer.send(30);
        waitFor("his confirm", () -> Game.getInstance().confirmState == 2);
        openMenu();
        choose(12); // the trade menu
        choose(rows + 1); // confirm
        waitFor("the trade done", () -> !Game.tradeOpen && bagCount(template) < before);
        openMenu();
        choose(6);
        choose(row);
        choose(3); // attack him
        DataInputStream hit = peer.next(61);
        assertEquals(me.id, hit.readInt());
        // a party with him (25), then the party chat (-20)
        openMenu();
        choose(6);
        choose(row);
        choose(4);
        openMenu();
        choose(10);
        waitFor("the chat line", () -> GameScreen.activeDialog == GameScreen.messageDialog);
        GameScreen.messageDialog.field.setText("team");
        press(-5);
        DataInputStream party = peer.next(-20);
        assertEquals(me.name, party.readUTF());
        assertEquals("team", party.readUTF());
        Game.messageTarget = "";
        peer.socket.close();
    }

    // A server prompt's SMS (8883): sending fails (no SMS here), and the client's own failure message shows.
    @Test
    public void m_smsPromptShowsItsFailure() throws Exception {
        ObjectList sms = new ObjectList();
        sms.addElement(new Short((short) 5));
        sms.addElement("text");
        GameScreen.gameInstance.onEvent(8883, sms);
        waitFor("the failure message", () -> GameScreen.activeDialog == GameScreen.menuDialog);
        GameScreen.clearDialogs();
    }

    // The seven-field form (MainMenu2) from the map's menu: its list, tapped as it springs back from past its top,
    // ends at its top; its left key sends the form and comes back to the map.
    @Test
    public void n_sevenFieldFormSentAndBack() throws Exception {
        openMenu();
        choose(13);
        waitFor("the form", () -> GameScreen.currentScreen == MainMenu2.instance);
        // its list dragged down past its top springs back; a tap while it does leaves it to end at the top
        ScrollController list = MainMenu2.instance.controller;
        // (the device draws no frame in a test; the form's paint lays its list out)
        MainMenu2.instance.paint(new ScaledGraphics(Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight).getGraphics()));
        int x = (Integer) field(MainMenu2.instance, "listLeft") + 100 - Game.cameraDelay;
        int y = (Integer) field(MainMenu2.instance, "listTop") + 55 - Game.cameraY;
        GameScreen.gameInstance.pointerPressed(x, y);
        for (int step = 0; step <= 4; step++) {
            GameScreen.gameInstance.pointerDragged(x, y + 30 * step);
            nextFrame();
        }
        GameScreen.gameInstance.pointerReleased(x, y + 120);
        nextFrame();
        assertTrue(list.scrollX < 0);
        GameScreen.gameInstance.pointerPressed(x, y + 120);
        nextFrame();
        GameScreen.gameInstance.pointerReleased(x, y + 120);
        waitFor("the list back at its top", () -> list.scrollX == 0);
        press(-6);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game);
    }

    // The sell run (the status menu's 119): the player walks to the town spot and what is on no kept list is sold.
    @Test
    public void o_sellRunSellsWhatIsNotKept() throws Exception {
        short[] primary = BotController.primarySlots, secondary = BotController.secondarySlots;
        BotController.primarySlots = new short[10];
        BotController.secondarySlots = new short[10];
        assertTrue(bagTotal() > 0);
        openMenu();
        choose(0);
        choose(5);
        waitFor("the bag sold", () -> bagTotal() == 0);
        BotController.primarySlots = primary;
        BotController.secondarySlots = secondary;
    }

    // The timed raid (SettingsForm2's second option at this hour and minute) of a level 30 character (the stand-in's
    // console line sets the level, the client learns it from 12): the hunt hands over to it, and it takes the map
    // entry's exit to its map (91; the character is put on map 90 beside that exit on the stand-in first) and hunts
    // there.
    @Test
    public void p_timedRaidTravelsToItsMapAndHuntsThere() throws Exception {
        Actor me = Actor.getLocal();
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        find.setAccessible(true);
        Object connection = find.invoke(server, me.name);
        for (java.lang.reflect.Method travel : GameServer.class.getDeclaredMethods()) {
            if (travel.getName().equals("travel")) {
                travel.setAccessible(true);
                synchronized (server) {
                    travel.invoke(server, connection, 90, 0, 91);
                }
            }
        }
        waitFor("map 90", () -> Settings.currentMap == 90);
        console("level " + me.name + " 30"); // the stand-in's console: the level, and the stats (12) the client reads
        waitFor("level 30", () -> me.level == 30);
        assertEquals(91, SiegeTask.targetMapForLevel());

        while (SiegeTask.timeField(13) > 50) {
            Thread.sleep(1000L); // the minute set below still stands when the hunt's first step runs
        }
        openMenu();
        choose(0);
        choose(3); // the timed raid's form (153)
        waitFor("the form", () -> javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent() instanceof SettingsForm2);
        SettingsForm2 form = (SettingsForm2) javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent();
        ((javax.microedition.lcdui.ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((TextField) form.get(1)).setString("" + SiegeTask.timeField(11));
        ((TextField) form.get(2)).setString("" + SiegeTask.timeField(12));
        form.commandAction((Command) field(form, "saveCommand"), form);
        openMenu();
        choose(0);
        choose(0);
        choose(0); // the hunt (107)
        waitFor("the raid running", () -> BotController.currentController instanceof SiegeTask);
        waitFor("the raid's map", () -> Settings.currentMap == 91);
        waitFor("a monster of it hunted there", () -> me.targetObject != null && Game.objects.contains(me.targetObject));
        BotController.instance.stop();
        SettingsForm2.musicEnabled = false;
        RecordStorage.deleteAll(); // no timed raid kept for the next run
    }

    // A refused request gets no text (a bot repeats it several times a second): an attack with a skill the
    // character has not the mana for (the key by a monster) and a pick-up of an item that is gone; the map chat
    // sent after them comes back with no message box before it.
    @Test
    public void q_refusedSkillAndGonePickUpShowNoMessage() throws Exception {
        Actor me = Actor.getLocal();
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        find.setAccessible(true);
        Object chr = field(find.invoke(server, me.name), "chr");
        for (String f : new String[]{"mp", "skill"}) {
            java.lang.reflect.Field value = chr.getClass().getDeclaredField(f);
            value.setAccessible(true);
            synchronized (server) {
                value.setInt(chr, f.equals("mp") ? 0 : 2); // no mana, the skill that costs 12
            }
        }
        waitFor("a monster", () -> Game.objects.size() > 0);
        GameObject mob = (GameObject) Game.objects.elementAt(0);
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;
        walk(mob.cellX, mob.cellY);
        press(-5);
        NetworkClient.getInstance().sendShortValue(32767);
        NetworkClient.getInstance().sendMessage((short) 100, "after", Game.messageTarget);
        waitFor("the map chat", () -> Game.messages.indexOf(me.name + ": after") >= 0);
        assertNull(GameScreen.activeDialog);
    }

    // A server dialog of two fields (1608 on its OK): Down moves to the second field, each takes its typing, both
    // are sent (-21, "first second").
    @Test
    public void qb_twoFieldDialogSendsBothFields() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            String me = Actor.getLocal().name;
            console("dialog " + me + " input2 1608 Two?");
            waitFor("the dialog", () -> GameScreen.activeDialog == GameScreen.inputDialog);
            press('a');
            press(-2);
            press('b');
            assertTrue(GameScreen.inputDialog.secondField.y > GameScreen.inputDialog.firstField.y
                    && GameScreen.inputDialog.secondField.width > 0);
            press(-5);
            waitFor("both fields answered", () -> log.toString().indexOf("answered by " + me + ": cmd -21") >= 0
                    && log.toString().indexOf("\"a b\"") >= 0);
        } finally {
            System.setOut(out);
        }
    }

    // The picker's auto-use (AutoAttackAction) uses the bag item last picked: a red potion bought from the Healer.
    @Test
    public void qc_autoUseUsesThePickedItem() throws Exception {
        Actor me = Actor.getLocal();
        Actor healer = (Actor) Game.actors.elementAt(0);
        int potions = bagCount(1);
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;
        walk(healer.posX, healer.posY);
        press(-5);
        waitFor("the Healer's menu", () -> GameScreen.scrollMenu.active && me.target == healer);
        choose(1); // its second line: a red potion
        waitFor("the potion bought", () -> bagCount(1) == potions + 1);
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;
        int row = 0;
        for (int i = 0; i < me.indexOfItem(1); i++) {
            row += me.items[i] != null && me.items[i].info != null ? 1 : 0;
        }
        openMenu();
        choose(4); // the bag: the potion picked
        choose(row);
        startTask(6, AutoAttackAction.class);
        waitFor("the item used", () -> bagCount(1) < potions + 1);
        stopBot();
    }

    // Hold the spot (WalkTask) hits the nearest player; the NPC talked to while it runs (the centre key by it) is the
    // target for its menu only: the answer goes to it (a red potion bought from the Healer), then the task hits the
    // player again, not the NPC (him respawned, if seven hits felled him before: the stand-in hits no fallen player).
    @Test
    public void ga_holdTheSpotHitsNoNpcAfterATalk() throws Exception {
        Actor me = Actor.getLocal();
        Actor healer = (Actor) Game.actors.elementAt(0);
        walk(healer.posX, healer.posY);
        Peer peer = new Peer("near" + server.getPort() % 1000);
        waitFor("the other player", () -> Game.findActor(peer.id) != null);
        startTask(4, WalkTask.class);
        peer.next(61);
        int potions = bagCount(1);
        press(-5);
        waitFor("the Healer's menu", () -> GameScreen.scrollMenu.active && me.target == healer);
        choose(1); // its second line: a red potion
        waitFor("the potion bought", () -> bagCount(1) == potions + 1);
        peer.send(-9); // the task's hits (a tenth of a second apart) may have felled him by now: he respawns
        synchronized (peer.got) {
            peer.got.clear();
        }
        DataInputStream hit = peer.next(61);
        assertEquals(me.id, hit.readInt());
        assertEquals(1, hit.readByte());
        assertEquals(peer.id, hit.readInt());
        assertTrue(me.target != healer);
        stopBot();
        peer.socket.close();
    }

    // The healing task (HealState) drinks an HP potion (kind 16) once HP is under its threshold (the saved state's
    // HP %, 30 until saved): another player's hits bring it there.
    @Test
    public void gb_healingDrinksUnderItsHpThreshold() throws Exception {
        Actor me = Actor.getLocal();
        int potions = bagCount(1);
        assertTrue(potions > 0);
        Peer peer = new Peer("hitter" + server.getPort() % 1000);
        waitFor("the other player", () -> Game.findActor(peer.id) != null);
        startTask(5, HealState.class);
        while (me.hp >= me.maxHp * 30 / 100) {
            int hp = me.hp;
            peer.send(61, (long) me.id);
            waitFor("his hit", () -> me.hp < hp);
        }
        waitFor("an HP potion drunk", () -> bagCount(1) < potions);
        stopBot();
        peer.socket.close();
    }

    // A party formed by another player (25, he the leader) is read into Game.partyMembers, leader first, each entry's
    // owner its player; hold the spot (WalkTask), whose choice of player skips the party's, then hits the player
    // outside it (who came in first: without the party the leader, the last, would be hit); when the leader leaves,
    // the party is gone (n 0) and the list empty.
    @Test
    public void gc_partyFormedByAnotherPlayerIsReadLeaderFirst() throws Exception {
        Actor me = Actor.getLocal();
        Peer other = new Peer("other" + server.getPort() % 1000);
        waitFor("the other player", () -> Game.findActor(other.id) != null);
        Peer leader = new Peer("lead" + server.getPort() % 1000);
        waitFor("the leader", () -> Game.findActor(leader.id) != null);
        leader.send(25, 1, (long) me.id);
        waitFor("the party", () -> Game.partyMembers.size() == 2);
        Npc first = (Npc) Game.partyMembers.elementAt(0);
        assertEquals(leader.id, first.id);
        assertSame(Game.findActor(leader.id), first.owner);
        assertSame(me, ((Npc) Game.partyMembers.elementAt(1)).owner);
        startTask(4, WalkTask.class);
        DataInputStream hit = other.next(61);
        assertEquals(me.id, hit.readInt());
        assertEquals(1, hit.readByte());
        assertEquals(other.id, hit.readInt());
        stopBot();
        leader.socket.close();
        waitFor("no party", () -> Game.partyMembers.isEmpty());
        other.socket.close();
    }


    // The picker's trade tasks. GatherTask gives the bag item last picked to the player picked in the players list:
    // it walks to him and asks a trade (31); he asks back, it opens: it offers the item (45), confirms 5 s later (30),
    // he confirms, the item is his. SyncScreen confirms a trade the user accepts (a player asks, yes): it offers
    // nothing (45, n 0) and confirms 5 s after his offer.
    @Test
    public void gd_tradeTasksGiveThePickedItemAndConfirm() throws Exception {
        Actor me = Actor.getLocal();
        Peer peer = new Peer("taker" + server.getPort() % 1000);
        waitFor("the other player", () -> Game.findActor(peer.id) != null);
        Actor taker = Game.findActor(peer.id);
        int potions = bagCount(1);
        assertTrue(potions > 0);
        openMenu();
        choose(6); // the players: him
        choose(Game.players.indexOf(taker));
        openMenu();
        choose(4); // the bag: the red potion
        choose(bagRow(1));
        startTask(7, GatherTask.class);
        assertEquals(me.id, peer.next(43).readInt());
        peer.send(31, (long) me.id); // asked back: the trade opens
        DataInputStream offer = peer.next(45);
        offer.readInt();
        assertTrue(offer.readByte() >= 1);
        peer.next(46); // its confirm
        peer.send(30);
        waitFor("the potion given", () -> !Game.tradeOpen && bagCount(1) < potions);
        stopBot();

        startTask(14, SyncScreen.class);
        peer.send(31, (long) me.id);
        waitFor("the trade question", () -> GameScreen.activeDialog == GameScreen.menuDialog
                && GameScreen.menuDialog.topActor != null && GameScreen.menuDialog.topActor.payload == taker);
        press(-6); // yes
        offer = peer.next(45);
        offer.readInt();
        assertEquals(0, offer.readByte());
        peer.send(45, 0L, 0);
        peer.next(46);
        peer.send(30);
        waitFor("the trade done", () -> !Game.tradeOpen);
        stopBot();
        peer.socket.close();
        gold(100);
        while (bagCount(1) < potions) { // the red potions given bought back (the tests after use them)
            int bought = bagCount(1);
            talk(0, 1);
            waitFor("a red potion bought", () -> bagCount(1) > bought);
        }
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;
    }

    // The picker's Merchant tasks set out for the Merchant (NPC 5) and end after one pass (their step clears the name
    // they know the running task by). LootTask, with an item on the pending list (the bag item's pending row), hands
    // in each bag item (27, which the stand-in logs and drops) once and ends: nothing more is sent; KillTask sends
    // each item of the storage, which no message fills, and ends.
    @Test
    public void ge_merchantTasksHandInOnceAndEnd() throws Exception {
        Actor me = Actor.getLocal();
        Actor merchant = Game.findActor(5);
        openMenu();
        choose(4); // the bag: the first item, its pending row (143)
        choose(0);
        choose(4);
        assertTrue(BotController.pendingCount() > 0);
        walk(merchant.posX + 100, merchant.posY + 100);
        serverLog(log -> {
            startTask(10, LootTask.class);
            waitFor("a hand-in", () -> log.toString().indexOf(me.name + ": cmd 27 ") >= 0);
            waitFor("the task ended", () -> !GameHelper.running && BotController.currentController == null
                    && BotController.currentTarget == null);
            waitFor("its last step over", () -> !((Thread) field(GameHelper.class, "workerThread")).isAlive());
            Thread.sleep(500L); // what was on its way lands; then nothing more comes
            int before = log.toString().length();
            Thread.sleep(2500L); // a second pass would come a second after the first
            assertTrue("sent after the end", log.toString().substring(before).indexOf(me.name + ": cmd ") < 0);
        });
        startTask(8, KillTask.class);
        waitFor("the task ended", () -> !GameHelper.running && BotController.currentController == null);
    }

    // The picker's hunt with the hunt options (MoveRetryState) hunts where the player stands: a monster is hit.
    // TutorialStep uses item 266 (bought from the Merchant) below the Elder (NPC 20): it is sent (11) there.
    @Test
    public void gf_huntHereAndTutorialItemTasks() throws Exception {
        Actor me = Actor.getLocal();
        startTask(11, MoveRetryState.class);
        waitFor("a monster hit", () -> {
            for (int i = 0; i < Game.objects.size(); i++) {
                GameObject o = (GameObject) Game.objects.elementAt(i);
                if (o.hp < o.maxHp) {
                    return true;
                }
            }
            return false;
        });
        stopBot();
        gold(100);
        talk(5, 4); // the Merchant's item 266
        waitFor("item 266", () -> bagCount(266) > 0);
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;
        serverLog(log -> {
            startTask(15, TutorialStep.class);
            waitFor("item 266 used", () -> log.toString().indexOf(me.name + ": cmd 11 ") >= 0);
        });
        stopBot();
    }

    // The picker's map tasks head for their map and spot there: ProgressStep map 42 at (535, 528), where it would pick
    // up item 347 (the stand-in has none); ScoreStep map 24 at (365, 335), where it uses item 219 (11).
    @Test
    public void gg_progressAndScoreTasksGoToTheirSpot() throws Exception {
        Actor me = Actor.getLocal();
        gold(100);
        GameScreen.clearDialogs();
        NetworkClient.getInstance().sendThreeBytes(0, 0, 0); // the Healer's first line: full HP, and his answer
        waitFor("full HP", () -> me.hp == me.maxHp && GameScreen.activeDialog == GameScreen.menuDialog);
        GameScreen.clearDialogs();
        console("map " + me.name + " 42");
        waitFor("map 42", () -> Settings.currentMap == 42 && GameScreen.currentScreen instanceof Game);
        assertTrue("alive " + me.hp + " " + GameScreen.activeDialog + " " + GameScreen.currentScreen, me.hp > 0);
        startTask(12, ProgressStep.class);
        waitFor("its spot", () -> me.posX == 535 && me.posY == 528);
        stopBot();
        gold(100);
        talk(5, 3); // the Merchant's item 219
        waitFor("item 219", () -> bagCount(219) > 0);
        console("map " + me.name + " 24");
        waitFor("map 24", () -> Settings.currentMap == 24);
        serverLog(log -> {
            startTask(13, ScoreStep.class);
            waitFor("item 219 used", () -> log.toString().indexOf(me.name + ": cmd 11 ") >= 0);
        });
        assertTrue(me.posX == 365 && me.posY == 335);
        stopBot();
        console("map " + me.name + " 1");
        waitFor("the home map", () -> Settings.currentMap == 1);
    }

    // The picker's level task (LevelController, the dungeon) on the home map, where the Clerk gives the level: it
    // asks the status (29 25 1 0: -30/2 id 0, the fight map 139, read as the status's map), asks to fight (sub-line
    // 3): it is put on map 139.
    @Test
    public void gh_levelTaskGetsItsStatusAndGoesToTheFightMap() throws Exception {
        Actor me = Actor.getLocal();
        console("map " + me.name + " 1");
        waitFor("the home map", () -> Settings.currentMap == 1 && GameScreen.currentScreen instanceof Game);
        String sent = serverLog(log -> {
            startTask(9, LevelController.class);
            waitFor("the fight map", () -> Settings.currentMap == 139 && log.toString().indexOf("put on map 139") >= 0);
            // it hunts the status's kind there (the plain type 1); its zone change first takes a while
            for (int i = 0; i < 5 && log.toString().indexOf("done 1 of 2") < 0; i++) {
                try {
                    waitFor("a kill counted on the fight map", () -> log.toString().indexOf("done 1 of 2") >= 0);
                } catch (AssertionError notYet) {
                }
            }
            waitFor("a kill counted on the fight map", () -> log.toString().indexOf("done 1 of 2") >= 0);
        });
        assertTrue(sent.indexOf("status sent (-30/2 id 0, map 139") >= 0);
        assertEquals(139, Actor.getFrame(0).mapId);
        stopBot();
        console("map " + me.name + " 1");
        waitFor("the home map", () -> Settings.currentMap == 1);
    }

    // The client's own quit (8885) keeps the kept-items list, as the MIDlet's destroyApp does.
    @Test
    public void r_keptListSurvivesTheClientsQuit() throws Exception {
        short[] kept = BotController.primarySlots;
        BotController.primarySlots = new short[10];
        BotController.addSlot(BotController.primarySlots, 33);
        GameScreen.gameInstance.onEvent(8885, null);
        BotController.primarySlots = new short[10];
        GameHelper.loadState();
        assertEquals(33, BotController.primarySlots[0]);
        BotController.primarySlots = kept;
    }

    // A zone change to a zone the map lacks (28 with zone 20, the training task's default) gets no text: the map chat
    // sent after it comes back with no message box before it.
    @Test
    public void qs_refusedZoneChangeShowsNoMessage() throws Exception {
        Actor me = Actor.getLocal();
        GameScreen.clearDialogs();
        NetworkClient.getInstance().sendTwoBytes28(20, -1);
        NetworkClient.getInstance().sendMessage((short) 100, "zone", Game.messageTarget);
        waitFor("the map chat", () -> Game.messages.indexOf(me.name + ": zone") >= 0);
        assertNull(GameScreen.activeDialog);
    }

    // The healing task (HealState, the picker's sixth row) on the map and zone its timed task was given on (1, 0)
    // hunts the stand-in's quarry there (type 0, which the client ranks priority 3, the rank the task chooses).
    @Test
    public void qt_healingTaskHitsAQuarry() throws Exception {
        NetworkClient.getInstance().sendThreeBytes(13, 1, 0); // the Gatekeeper's second line: to the home map
        waitFor("the home map", () -> Settings.currentMap == 1 && Settings.currentStage == 0);
        NetworkClient.getInstance().sendThreeBytes(0, 0, 0); // the Healer's first line: the mana q left at 0 comes back
        waitFor("the mana back", () -> Actor.getLocal().mp == Actor.getLocal().maxMp);
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;
        startTask(5, HealState.class);
        waitFor("a quarry hit", () -> {
            int quarries = 0;
            for (int i = 0; i < Game.objects.size(); i++) {
                GameObject o = (GameObject) Game.objects.elementAt(i);
                if (o.typeId == 0 && o.hp < o.maxHp) {
                    return true;
                }
                quarries += o.typeId == 0 ? 1 : 0;
            }
            return quarries < 2;
        });
        stopBot();
    }

    // Behaviour 1114 (RouteTask, the behaviours' fourth row) starts where the player stands: there it reports the
    // position (1), which another player in the zone gets.
    @Test
    public void qu_behaviour1114ReportsThePositionWhereThePlayerStands() throws Exception {
        Actor me = Actor.getLocal();
        Settings.currentStage = -1; // the map entry sets it again
        NetworkClient.getInstance().sendThreeBytes(13, 1, 0); // the Gatekeeper's second line: to the home map, zone 0
        waitFor("the home map", () -> Settings.currentMap == 1 && Settings.currentStage == 0);
        Peer peer = new Peer("ally" + server.getPort() % 1000);
        waitFor("the other player", () -> Game.findActor(peer.id) != null);
        openMenu();
        choose(1); // the behaviours (1217)
        choose(3); // 1114
        waitFor("1114 running", () -> BotController.currentController == BotController.helpTask && GameHelper.running);
        DataInputStream moved = peer.next(1);
        while (moved.readInt() != me.id) {
            moved = peer.next(1); // others' moves
        }
        assertEquals(me.posX, moved.readShort());
        assertEquals(me.posY, moved.readShort());
        stopBot();
        peer.socket.close();
    }

    /** The character's quest put at that stage and step on the stand-in, and its quest state sent (49). */
    private static void questAt(int stage, int step) throws Exception {
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        find.setAccessible(true);
        Object connection = find.invoke(server, Actor.getLocal().name);
        Object chr = field(connection, "chr");
        synchronized (server) {
            for (String f : new String[] {"questStage", "questStep"}) {
                java.lang.reflect.Field value = chr.getClass().getDeclaredField(f);
                value.setAccessible(true);
                value.setInt(chr, f.equals("questStage") ? stage : step);
            }
            java.lang.reflect.Method state = GameServer.class.getDeclaredMethod("questState", chr.getClass());
            java.lang.reflect.Method send = connection.getClass().getDeclaredMethod("send", state.getReturnType());
            state.setAccessible(true);
            send.setAccessible(true);
            send.invoke(connection, state.invoke(null, chr));
        }
    }

    /** What the stand-in logs (each message a client sends) while the action runs; the action sees it grow. */
    private interface Logged {
        void run(ByteArrayOutputStream log) throws Exception;
    }

    private static String serverLog(Logged action) throws Exception {
        java.lang.reflect.Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        verbose.set(null, true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            action.run(log);
        } finally {
            System.setOut(out);
            verbose.set(null, false);
        }
        return log.toString();
    }

    /** The character's gold on the stand-in set (what the shop tests buy with). */
    private static void gold(int amount) throws Exception {
        java.lang.reflect.Method find = GameServer.class.getDeclaredMethod("findOnline", String.class);
        find.setAccessible(true);
        Object chr = field(find.invoke(server, Actor.getLocal().name), "chr");
        java.lang.reflect.Field gold = chr.getClass().getDeclaredField("gold");
        gold.setAccessible(true);
        synchronized (server) {
            gold.setInt(chr, amount);
        }
    }

    /** The bag list's row of the first bag item of that template (the list shows the bag's items in order). */
    private static int bagRow(int template) {
        Actor me = Actor.getLocal();
        int row = 0;
        for (int i = 0; i < me.indexOfItem(template); i++) {
            row += me.items[i] != null && me.items[i].info != null ? 1 : 0;
        }
        return row;
    }

    /** An NPC's menu line chosen as the user does: walk to him, the centre key, the line. */
    private static void talk(int npcId, int line) throws Exception {
        Actor npc = Game.findActor(npcId);
        GameScreen.clearDialogs();
        GameScreen.scrollMenu.active = false;
        walk(npc.posX, npc.posY);
        press(-5);
        waitFor("the NPC's menu", () -> GameScreen.scrollMenu.active && Actor.getLocal().target == npc);
        choose(line);
    }

    // Behaviour 1112 (ActionPlanner) past quest 1 (stage 1, step 0: the stand-in's quests are all "bring 3 Stones")
    // asks the Elder again and again; his answers (29) go to the map's banner, no box takes the keys, and the stop
    // row stops it: nothing more is asked.
    @Test
    public void qx_behaviour1112AtQuest2AnswersInTheBannerAndStops() throws Exception {
        Actor me = Actor.getLocal();
        console("map " + me.name + " 2"); // the Elder's map at stage 1
        waitFor("map 2", () -> Settings.currentMap == 2);
        questAt(1, 0);
        waitFor("stage 1", () -> me.stage == 1 && me.quest != null);
        GameScreen.clearDialogs();
        Banner.reset();
        openMenu();
        choose(1); // the behaviours (1217)
        choose(1); // 1112
        waitFor("an answer in the banner", () -> Banner.active && ((String) field(Banner.class, "text")).length() > 0);
        assertNull(GameScreen.activeDialog);
        stopBot();
        String sent = serverLog(log -> Thread.sleep(1500L));
        assertTrue(sent, sent.indexOf(me.name + ": cmd 29 ") < 0 && sent.indexOf(me.name + ": cmd 47 ") < 0);
    }

    // Behaviour 1111 (TutorialController, the behaviours' first row) past its quests (stage 9: the stand-in's quest
    // state put there and sent, 49) shows its done message once and ends by itself: the runner off, nothing more sent.
    @Test
    public void qy_behaviour1111PastItsQuestsShowsItsMessageOnceAndEnds() throws Exception {
        Actor me = Actor.getLocal();
        questAt(9, -1);
        waitFor("stage 9", () -> me.stage == 9);
        openMenu();
        choose(1); // the behaviours (1217)
        int before = Game.messages.size();
        String sent = serverLog(log -> {
            choose(0); // 1111
            waitFor("its message", () -> Game.messages.size() > before);
            waitFor("1111 ended", () -> !GameHelper.running && BotController.currentController == null);
            waitFor("its last step over", () -> !((Thread) field(GameHelper.class, "workerThread")).isAlive());
            Thread.sleep(1500L); // a second step would come in a tenth of that
        });
        assertEquals(before + 1, Game.messages.size());
        assertSame(field(TutorialController.class, "doneMessage"), Game.messages.lastElement());
        assertTrue(sent, sent.indexOf(me.name + ": cmd ") < 0);
    }

    // Behaviour 1112 (ActionPlanner, the behaviours' second row) at quest stage 9 (step 0; its counter, which no
    // message sets, is 0) logs its stop message once and ends by itself: the runner off, nothing more sent.
    @Test
    public void qz_behaviour1112AtStage9LogsItsMessageOnceAndEnds() throws Exception {
        Actor me = Actor.getLocal();
        questAt(9, 0);
        waitFor("stage 9", () -> me.slot == 9 && me.quest != null);
        openMenu();
        choose(1); // the behaviours (1217)
        ObjectList lines = (ObjectList) field(BotController.class, "logLines");
        synchronized (lines) {
            lines.removeAllElements();
        }
        String sent = serverLog(log -> {
            choose(1); // 1112
            waitFor("its message", () -> lines.size() > 1);
            waitFor("1112 ended", () -> !GameHelper.running && BotController.currentController == null);
            waitFor("its last step over", () -> !((Thread) field(GameHelper.class, "workerThread")).isAlive());
            Thread.sleep(1500L); // a second step would come in a tenth of that
        });
        assertEquals(lines.toString(), 2, lines.size()); // the behaviours row's start line, then its stop message once
        assertSame(field(MenuController.class, "labelMenuSecond"), lines.firstElement());
        assertSame(field(ActionPlanner.class, "stopMessage"), lines.lastElement());
        assertTrue(sent, sent.indexOf(me.name + ": cmd ") < 0);
    }

    // Behaviour 1112 (ActionPlanner, the behaviours' second row) runs stages of its own past those of 1111 (9 and on):
    // at stage 12, step 0 (the stand-in has nine quests: its quest state is put there and sent, 49) it heads for map
    // 3, through this map's exit to map 2.
    @Test
    public void qv_behaviour1112RunsAStageOfItsOwn() throws Exception {
        Actor me = Actor.getLocal();
        questAt(12, 0);
        waitFor("stage 12", () -> me.stage == 12 && me.quest != null);
        int x = me.posX;
        assertTrue(Settings.exitTowards(3)[1] > x);
        openMenu();
        choose(1); // the behaviours (1217)
        choose(1); // 1112
        waitFor("1112 running", () -> BotController.currentController instanceof ActionPlanner && GameHelper.running);
        waitFor("a step towards the exit", () -> me.posX > x);
        stopBot();
    }

    // The training task (AttackState, the picker's fourth row) with zone 1 in both zone fields of its form (the
    // services' first form; the map field 1, the spot beside the home map's start point): one 28 takes it to zone 1,
    // the zone it then compares with the map entry's, and it walks to its spot there; no second 28 was sent.
    @Test
    public void qw_trainingGoesToItsZoneOnce() throws Exception {
        Actor me = Actor.getLocal();
        Settings.currentStage = -1;
        NetworkClient.getInstance().sendThreeBytes(13, 1, 0); // to the home map, zone 0
        waitFor("the home map", () -> Settings.currentMap == 1 && Settings.currentStage == 0);
        console("level " + me.name + " " + me.level); // no exp: the task trains (it stops past 15 % of a level)
        openMenu();
        choose(2); // the services
        choose(0); // the training form
        waitFor("the form", () -> javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent() instanceof SettingsForm4);
        SettingsForm4 form = (SettingsForm4) javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent();
        String[] values = {"1", "1", "1", "224", "160"}; // zones, map, the spot
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(2 + i)).setString(values[i]);
        }
        form.commandAction((Command) field(form, "okCommand"), form);
        java.lang.reflect.Field verbose = GameServer.class.getDeclaredField("verbose");
        verbose.setAccessible(true);
        verbose.set(null, true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            startTask(3, AttackState.class);
            waitFor("its spot in zone 1", () -> Settings.currentStage == 1 && me.posX == 224 && me.posY == 160);
        } finally {
            System.setOut(out);
            verbose.set(null, false);
        }
        String sent = log.toString();
        assertTrue(sent.indexOf(": cmd 28 (") >= 0);
        assertEquals(sent.indexOf(": cmd 28 ("), sent.lastIndexOf(": cmd 28 ("));
        stopBot();
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }

    // Twins of issue 77's mended faults, by direct calls (the game loop given a bare screen meanwhile, so it takes no
    // pointer or key set here): a tap released a few pixels past a short menu's last row chooses that row; after a chat
    // tab's removal a drag keeps the list unshifted; a tap on no field of the sign-up form keeps the focused one; the centre
    // key fires the talk box's centre button while the box is open; a frame asked for and still missing is not ready;
    // a new timing sets the animation's end; the start menu paints with no server saved; the sound form shows the saved
    // choice; an effect of id 25 asks for its data; a queued notice merge is kept; ten bubbles for a bigger count move;
    // the dialog shown after one without its right button has the field's button again.
    @Test
    public void zz_g3TwinsOfIssue77() throws Exception {
        GameScreen2 screen = GameScreen.currentScreen;
        boolean menuActive = GameScreen.scrollMenu.active;
        int camX = Game.cameraDelay, camY = Game.cameraY;
        int[] statics = {(Integer) field(ScrollMenu.class, "maxScroll"), (Integer) field(ScrollMenu.class, "scrollTarget"), (Integer) field(ScrollMenu.class, "scrollOffset")};
        ObjectList tabs = MenuManager.getInstance().tabs;
        Object[] savedTabs = tabs.toArray();
        final int[] got = new int[1];
        GameScreen2 bare = new GameScreen2();
        try {
            GameScreen.scrollMenu.active = false;
            GameScreen.activeDialog = null;
            GameScreen.currentScreen = bare;
            Game.cameraDelay = 0;
            Game.cameraY = 0;
            ScrollMenu menu = new ScrollMenu();
            ObjectList rows = new ObjectList();
            rows.addElement(new UiElement("", 77001));
            rows.addElement(new UiElement("", 77002));
            menu.setItems(rows);
            int x = (Integer) field(menu, "leftX") + 2 * 60 - 3, y = (Integer) field(menu, "bottomY") + 30;
            GameScreen.pointerX = x;
            GameScreen.pointerY = y;
            GameScreen.pointerHeld = true;
            menu.handleInput();
            GameScreen.pointerHeld = false;
            GameScreen.pointerX = x + 6;
            GameScreen.pointerReleased = true;
            menu.handleInput();
            assertEquals(1, menu.selectedIndex);

            tabs.removeAllElements();
            PendingItem tab = new PendingItem("tabber", 2);
            tabs.addElement(tab);
            menu.onEvent(1000, tab);
            GameScreen.pointerX = x;
            GameScreen.pointerHeld = true;
            menu.handleInput();
            GameScreen.pointerX -= 20;
            menu.handleInput();
            assertEquals(0, field(ScrollMenu.class, "scrollTarget"));
            GameScreen.pointerHeld = false;

            LoginScreen login = GameScreen.loginScreen;
            boolean extended = (Boolean) field(login, "extendedMode");
            int index = (Integer) field(login, "selectedIndex");
            set(login, "extendedMode", true);
            set(login, "selectedIndex", 1);
            GameScreen.pointerX = GameScreen.screenWidth - 1;
            GameScreen.pointerReleased = true;
            login.handleInput();
            assertEquals(1, field(login, "selectedIndex"));
            set(login, "extendedMode", extended);
            set(login, "selectedIndex", index);

            bare.centerButton = new UiElement("", (id, data) -> got[0] = id, 91, null);
            Player.get().dialogCenter = new UiElement("", (id, data) -> got[0] = id, 92, null);
            Player.get().inDialog = true;
            GameScreen.keyPressLatch[5] = true;
            bare.handleInput();
            waitFor("a centre button", () -> got[0] != 0);
            assertEquals(92, got[0]);
        } finally {
            Player.get().inDialog = false;
            Player.get().dialogCenter = null;
            GameScreen.pointerHeld = false;
            GameScreen.pointerReleased = false;
            tabs.removeAllElements();
            for (Object t : savedTabs) {
                tabs.addElement(t);
            }
            set(ScrollMenu.class, "maxScroll", statics[0]);
            set(ScrollMenu.class, "scrollTarget", statics[1]);
            set(ScrollMenu.class, "scrollOffset", statics[2]);
            Game.cameraDelay = camX;
            Game.cameraY = camY;
            GameScreen.currentScreen = screen;
            GameScreen.scrollMenu.active = menuActive;
        }

        Object frames = field(SpriteCache.class, "frameTable");
        set(SpriteCache.class, "frameTable", frames == null ? new int[0][5] : frames); // no table before a log-in
        assertFalse(SpriteCache.isFrameReady(30001));
        assertFalse(SpriteCache.isFrameReady(30001));
        set(SpriteCache.class, "frameTable", frames);

        SpriteAnimation animation = new SpriteAnimation((short) 0, 0L, 0, false);
        long now = System.currentTimeMillis();
        animation.setTiming(60000L);
        assertTrue(animation.deadline >= now + 60000L);

        int savedIndex = RecordStorage.readByte("savedIndex");
        if (savedIndex != -1) {
            lib.RecordStore.eeleteRecordStore("savedIndex");
        }
        String[] names = GameMidlet.displayNames;
        try {
            GameMidlet.displayNames = new String[] {""}; // a name of no glyphs: the font's art is missing here
            GameScreen.currentScreen = bare; // not the map, whose texts the screen's paint draws with that font
            GameScreen.mainMenu3.paint(new ScaledGraphics(Image.createImage(240, 320).getGraphics()));
        } finally {
            GameMidlet.displayNames = names;
            GameScreen.currentScreen = screen;
            if (savedIndex != -1) {
                RecordStorage.writeByte("savedIndex", savedIndex);
            }
        }

        int sound = RecordStorage.readByte("SettingsForm4.sfxKey");
        RecordStorage.writeByte("SettingsForm4.sfxKey", -1);
        try {
            assertEquals(1, ((javax.microedition.lcdui.ChoiceGroup) field(new SettingsForm4(), "soundChoice")).getSelectedIndex());
        } finally {
            RecordStorage.writeByte("SettingsForm4.sfxKey", sound);
            SettingsForm4.sfxEnabled = sound == 1;
        }

        AnimationEffect effect = new AnimationEffect();
        set(effect, "animId", (short) 25);
        effect.update();
        assertNotNull(((java.util.Hashtable) field(AnimationEffect.class, "animationCache")).remove("25"));

        MessageBanner.enqueue("notice: 1 gold", 20, BitmapFont.fontAlt4);
        MessageBanner.enqueue("notice: 2 gold", 20, BitmapFont.fontAlt4);
        ObjectList notices = (ObjectList) field(MessageBanner.class, "queue");
        assertEquals("notice: 1 gold, 2 gold", ((ToastMessage) notices.lastElement()).text);
        notices.removeAllElements();

        Object strip = field(EmitterEffect.class, "animation");
        set(EmitterEffect.class, "animation", new TileStrip(Image.createImage(16, 40), 16, 10)); // its art is not shipped
        try {
            new EmitterEffect((byte) 1, false, 20).update();
        } finally {
            set(EmitterEffect.class, "animation", strip);
        }

        MessageDialog dialog = GameScreen.messageDialog;
        dialog.showWithoutButton("one", null, 0);
        dialog.show("two", null, 0);
        assertSame(dialog.field.timer, dialog.leftActor);
        GameScreen.clearDialogs();
    }

    // Issue 79's twins, by direct calls (the game loop given a bare screen meanwhile): an animation past its last entry
    // ends on that tick; an object far only up or down is walked to; a delete on an emptied list does nothing; a tap on
    // a field of the seven-field form focuses it; minus, a letter, minus types both minuses.
    @Test
    public void zz_g3Issue79() throws Exception {
        SpriteAnimation animation = new SpriteAnimation();
        animation.sequences.addElement("");
        animation.frameData = new byte[2];
        animation.nextFrame();
        animation.nextFrame();
        assertTrue("finished after its last entry", animation.finished);

        GameScreen2 screen = GameScreen.currentScreen;
        MainMenu2 form = MainMenu2.instance;
        Actor me = Actor.getLocal();
        try {
            GameScreen.currentScreen = new GameScreen2();
            int y = me.tileY > 1000 ? me.tileY - 30 : me.tileY + 30;
            MenuController.getInstance().handleCommand(115, new Unit(new UnitType(7901, ""), me.tileX, y));
            ObjectList path = (ObjectList) field(me, "path");
            assertTrue("walked to the object", path.size() > 0 && ((Point) path.lastElement()).y == y);

            Object[] screens = {SavedNameMenu.getInstance(), "nameList", ItemListScreen.getInstance(), "itemList",
                    SavedNameEditor.getInstance(), "nameList2", NameListScreen.getInstance(), "namesList"};
            for (int i = 0; i < screens.length; i += 2) {
                Object list = field(screens[i], (String) screens[i + 1]);
                lib.List empty = new lib.List("", 3);
                set(screens[i], (String) screens[i + 1], empty);
                try {
                    ((javax.microedition.lcdui.CommandListener) screens[i]).commandAction((Command) field(screens[i], "deleteCommand"), empty);
                } finally {
                    set(screens[i], (String) screens[i + 1], list);
                }
            }

            MainMenu2 menu = new MainMenu2();
            TextInput[] fields = (TextInput[]) field(menu, "items");
            GameScreen.pointerX = fields[2].x + 1;
            GameScreen.pointerY = fields[2].y + 1;
            GameScreen.pointerReleased = true;
            menu.handleInput();
            assertTrue("the tapped field focused", fields[2].focused && !fields[0].focused);
        } finally {
            GameScreen.pointerReleased = false;
            me.clearPath();
            MainMenu2.instance = form;
            GameScreen.currentScreen = screen;
        }

        boolean started = TextInput.inputStarted;
        TextInput.inputStarted = true;
        try {
            TextInput input = new TextInput();
            input.handleKey('-');
            input.handleKey('a');
            input.handleKey('-');
            assertEquals("-a-", input.getText());
        } finally {
            TextInput.inputStarted = started;
        }
    }

    // Issue 83: a settings form saved with its first number field empty stays on screen (91); the poll interval
    // set in the bot menu is stored (F5); a word wider than the line keeps all its letters, also where one letter
    // is wider than the line (F2); a property map equals itself and one of the same entries (F3); a bolt spawned
    // unanimated is built so (F4).
    @Test
    public void zz_g3Issue83() throws Exception {
        if (org.microemu.MIDletBridge.getMIDletContext(GameMidlet.instance) == null) { // r_ quit it: a display again
            java.lang.reflect.Constructor<?> access = Class.forName("javax.microedition.midlet.MIDlet$MIDletAccessor").getConstructors()[0];
            access.setAccessible(true);
            org.microemu.MIDletBridge.registerMIDletAccess((org.microemu.MIDletAccess) access.newInstance(GameMidlet.instance));
        }
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance);
        Object[] forms = {159, SettingsForm.class, "saveCommand", 153, SettingsForm2.class, "saveCommand",
                154, OptionsForm.class, "saveCommand", 128, SettingsForm4.class, "okCommand"};
        try {
            for (int i = 0; i < forms.length; i += 3) {
                Class<?> kind = (Class<?>) forms[i + 1];
                MenuController.getInstance().handleCommand((Integer) forms[i], null);
                waitFor("the form", () -> kind.isInstance(display.getCurrent()));
                Form form = (Form) display.getCurrent();
                for (int j = 0; j < form.size(); j++) {
                    if (form.get(j) instanceof TextField) {
                        ((TextField) form.get(j)).setString("");
                        break;
                    }
                }
                ((javax.microedition.lcdui.CommandListener) form).commandAction((Command) field(form, (String) forms[i + 2]), form);
                java.util.concurrent.atomic.AtomicBoolean queued = new java.util.concurrent.atomic.AtomicBoolean();
                display.callSerially(() -> queued.set(true)); // after a screen change the save asked for, if any
                waitFor("the display's queue", queued::get);
                assertSame("find 91: " + kind.getSimpleName() + " stays open", form, display.getCurrent());
                display.setCurrent(GameCanvas.instance);
                waitFor("the form closed", () -> display.getCurrent() == GameCanvas.instance);
            }
        } finally {
            display.setCurrent(GameCanvas.instance);
        }

        String key = (String) field(MenuController.class, "keyCacheTimeout");
        String stored = RecordStorage.readText(key);
        long interval = MenuController.pollIntervalMillis;
        try {
            GameScreen.messageDialog.field.setText("250");
            MenuController.getInstance().handleCommand(15011, null);
            assertEquals("F5: the poll interval stored", "250", RecordStorage.readText(key));
        } finally {
            MenuController.pollIntervalMillis = interval;
            if (stored == null && RecordStorage.readText(key) != null) {
                lib.RecordStore.eeleteRecordStore(key);
            } else if (stored != null) {
                RecordStorage.writeText(key, stored);
            }
        }

        java.lang.reflect.Constructor<BitmapFont> make = BitmapFont.class.getDeclaredConstructor(String.class, String.class, String.class, int.class, byte.class);
        make.setAccessible(true);
        BitmapFont font = make.newInstance("", "", "", 0, (byte) 0);
        set(font, "glyphs", new int[][] {{0, 0, 5, 8}}); // every letter 5 wide
        assertEquals("F2: no letter lost", "abcdefgh", String.join("", font.splitLines("abcdefgh", 12)));
        assertEquals("F2: letters wider than the line", "ab", String.join("", font.splitLines("ab", 4)));

        PropertyMap map = new PropertyMap();
        PropertyMap same = new PropertyMap();
        map.put("k", "v");
        same.put("k", "v");
        assertTrue("F3: equal maps", map.equals(map) && map.equals(same));

        ObjectList nodes = new ObjectList();
        nodes.addElement(new Point(30, 10));
        LightningBolt.spawn(nodes, new Point(0, 0), false, 0);
        LightningBolt bolt = null;
        synchronized (Scene.activeItems) {
            for (Object item : Scene.activeItems) {
                if (item instanceof LightningBolt && field(item, "nodes") == nodes) {
                    bolt = (LightningBolt) item;
                }
            }
        }
        Scene.activeItems.removeElement(bolt);
        assertFalse("F4: built unanimated", (Boolean) field(bolt, "animated"));
    }
}
