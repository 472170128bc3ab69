package game3;

import static lib.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

    /** The popup list's row as the user picks it: right as often as needed (on a touch screen no row is selected
     *  at first), then the centre key. */
    private static void choose(int row) throws Exception {
        waitFor("the popup list", () -> GameScreen.scrollMenu.active);
        for (int i = GameScreen.touchEnabled ? -1 : 0; i < row; i++) {
            press(-4);
        }
        press(-5);
        Thread.sleep(200L);
    }

    /** A key as the user presses it: down, a frame or two, up, a frame or two. */
    private static void press(int keyCode) throws Exception {
        GameScreen.gameInstance.keyPressed(keyCode);
        Thread.sleep(120L);
        GameScreen.gameInstance.keyReleased(keyCode);
        Thread.sleep(120L);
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
    // line, whose text comes back as map chat. Left: the bot menu. A bag item is used.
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
        // the menu's use command waits for a setting nothing here turns on: a warning, the bag as it was
        int potions = bagCount(1);
        Game.selectedIndex = me.indexOfItem(1);
        Game.getInstance().onEvent(132, null);
        assertSame(GameScreen.menuDialog, GameScreen.activeDialog);
        GameScreen.clearDialogs();
        Thread.sleep(300L);
        assertEquals(potions, bagCount(1));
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
    }

    // Leaving the map shows the character list again, with the character made in b; the centre key starts it.
    @Test
    public void e_characterListSelectsAndEntersTheMapAgain() throws Exception {
        String name = Actor.getLocal().name;
        NetworkClient.getInstance().sendFlagFs();
        waitFor("the character list", () -> GameScreen.currentScreen == PlayerSelectScreen.getInstance());
        assertEquals(name, PlayerSelectScreen.getInstance().playerNames[0]);
        assertNull(PlayerSelectScreen.getInstance().playerNames[1]);
        press(-5);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game);
        assertEquals(name, Actor.getLocal().name);
    }
}
