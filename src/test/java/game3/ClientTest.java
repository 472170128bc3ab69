package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import stubs.GameServer;

// The client as a user runs it: the real GameMidlet on MicroEmulator's default device (no window), its suite
// properties pointing at a stand-in game server started here on a port of its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest {
    private static GameServer server;
    private static GameScreen2 firstScreen;

    @BeforeClass
    public static void startDeviceServerAndClient() throws Exception {
        for (int port = 20000 + (int) (System.nanoTime() % 10000); server == null; port++) {
            try {
                server = GameServer.start(port);
            } catch (java.io.IOException taken) {
            }
        }
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        final Common device = (Common) field.get(headless);
        device.initParams(new ArrayList(), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getRecordStoreManager")) {
                        return stores;
                    }
                    if (method.getName().equals("getAppProperty")) {
                        return args[0].equals("Server-Host") ? "127.0.0.1"
                                : args[0].equals("Server-Port") ? String.valueOf(server.getPort()) : null;
                    }
                    return method.invoke(device, args);
                }));
        new GameMidlet();
        firstScreen = GameScreen.currentScreen;
    }

    @AfterClass
    public static void stop() {
        GameScreen.running = false;
        NetworkClient2.getInstance().reset();
        server.stop();
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50L);
        }
    }

    /** The centre key, as the user presses it: the open dialog's centre button fires on the next frame. */
    private static void pressFire() throws Exception {
        BaseScreen dialog = GameScreen.activeDialog;
        GameScreen.gameInstance.keyPressed(-5);
        waitFor("the dialog to answer", () -> GameScreen.activeDialog != dialog || GameScreen.currentScreen != firstScreen);
        GameScreen.gameInstance.keyReleased(-5);
    }

    // The loading screen asks its first-start notice, then its message, and leads on to the start menu, whose one
    // server is the suite's Server-Host/Server-Port.
    @Test
    public void a_loadingScreenLeadsToTheStartMenu() throws Exception {
        assertTrue(firstScreen instanceof LoadingScreen);
        assertSame(GameMidlet.instance, GameMidlet.midlet);
        assertSame(GameScreen.gameInstance, GameCanvas.instance.screen);
        assertTrue(NetworkClient2.getInstance().listener instanceof MessageHandler);
        assertSame(GameScreen.messageDialog, GameScreen.activeDialog);
        pressFire();
        assertSame(GameScreen.menuDialog, GameScreen.activeDialog);
        pressFire();
        waitFor("the start menu", () -> GameScreen.currentScreen instanceof MainMenu3);
        assertSame(GameScreen.mainMenu3, GameScreen.currentScreen);
        assertEquals("127.0.0.1", GameMidlet.currentWorld);
        assertEquals(server.getPort(), GameMidlet.currentDetail);
        assertEquals("127.0.0.1", GameMidlet.serverHost);
        assertEquals(server.getPort(), GameMidlet.serverPort);
    }

    // Quick play: connects, logs in as a guest, has no character so makes one, and enters the map with it.
    @Test
    public void b_guestLogInMakesACharacterAndEntersTheMap() throws Exception {
        GameScreen.mainMenu3.onEvent(1000, null);
        waitFor("the new-character screen", () -> GameScreen.currentScreen instanceof MainMenu);
        assertTrue(NetworkClient2.getInstance().encrypted);
        GameScreen.messageDialog.field.setText("hero" + server.getPort() % 1000);
        MainMenu.getInstance().onEvent(1, null);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game);
        Actor me = Actor.getLocal();
        assertEquals("hero" + server.getPort() % 1000, me.name);
        assertTrue(me.id != 0 && me.maxHp > 0);
        assertTrue(Game.objects.size() + Game.items.size() + Game.actors.size() > 0);
        int x = me.posX;
        Actor.walkTo(x + 12, me.posY);
        assertEquals(x + 12, me.posX);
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
        potion.info = new ItemDef((short) 7, (byte) 23, (byte) 0, "", "", (byte) 0, (short) 0, (short) 0, true);
        potion.value = 2;
        potion.quantity = 5;
        me.items[2] = potion;
        assertEquals(3, BotController.countFreeSlots());
        assertEquals(2, BotController.indexOfType(7));
        assertEquals(-1, BotController.indexOfType(8));
        assertEquals(5, Actor.countItem(7));
        assertNull(Game.findItem(24));
        assertSame(potion, Game.findItem(23));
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
}
