package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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

// The client as a user starts it: the real GameMidlet on MicroEmulator's default device without a window, its
// suite properties naming a stand-in game server started here on a port of its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientTest {
    private static GameServer server;
    private static BaseScreen firstScreen;

    @BeforeClass
    public static void startDeviceServerAndClient() throws Exception {
        for (int port = 21000 + (int) (System.nanoTime() % 9000); server == null; port++) {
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
        GameLoop.resultScreen.stop();
        NetworkManager.getInstance().shutdownSession();
        server.stop();
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50L);
        }
    }

    // The first screen (MenuTicker) leads on: on a new device to the first-run panel (MenuScreen), which once passed
    // is remembered, then to the start menu, whose one server is the suite's Server-Host/Server-Port.
    @Test
    public void a_startShowsTheStartMenuWithTheSuitesServer() throws Exception {
        assertTrue(firstScreen instanceof MenuTicker);
        assertSame(GameCanvas.instance.currentScene, GameScreen.instance);
        assertNotNull(NetworkManager.getInstance().listener);
        waitFor("the first-run panel", () -> GameScreen.currentScreen == GameScreen.menuLayout);
        assertEquals(-1, MenuScreen.getSavedValue());
        GameScreen.menuLayout.centerButton.dispatchAction();
        assertTrue(MenuScreen.getSavedValue() >= 0);
        assertSame(GameScreen.resultScreen, GameScreen.currentScreen);
        assertEquals("127.0.0.1", GameMidlet.currentLevel);
        assertEquals(server.getPort(), GameMidlet.currentDifficulty);
    }

    // A guest log-in with no character opens character creation; creating one enters the map, which the
    // dispatcher fills from the server's frames; a move goes to the server.
    @Test
    public void b_guestLogInCreateCharacterEnterMap() throws Exception {
        GameScreen.resultScreen.onEvent(10001, null);
        waitFor("character creation", () -> GameScreen.currentScreen instanceof SelectScreen);
        assertTrue(NetworkManager.loggedIn);
        String name = "c" + server.getPort();
        PacketSender.getInstance().sendTextTwoBytes(name, 0, 0);
        waitFor("the map", () -> GameScreen.currentScreen instanceof Game && Game.cardList.size() > 0);
        Player me = Player.getLocalPlayer();
        assertEquals(name, me.name);
        assertTrue(me.id > 0 && me.hp > 0 && me.hp <= me.maxHp);
        assertEquals(1, Config.currentLevel);
        assertTrue(Game.units.size() > 0 && Game.movements.size() > 0);
        assertTrue(GameLoop.hasUnitOfKind(1)); // the bag stays the bag: the equipment (-30/0) goes to the equipped items
        assertEquals(5, me.units.length);

        // hitting a monster: the server's 60 answer lowers its hit points
        final Card monster = (Card) Game.cardList.elementAt(0);
        final int before = monster.hp;
        SyncVector mobs = new SyncVector();
        mobs.addElement(monster);
        PacketSender.getInstance().sendCardsData(mobs, new SyncVector(), 1);
        waitFor("the hit", () -> monster.hp < before);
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
}
