package lib;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.j2se.J2SEDevice;

import stubs.GameServer;

// The tests' device: MicroEmulator's default device (no window) with fresh record stores (the emulator's own
// files, in a new folder), its suite properties
// pointing at a stand-in game server started on a port of its own.
public class TestDevice {
    // a free port below 32768 (app.game2's client keeps ports in a short)
    public static GameServer startServer() {
        for (int port = 20000 + (int) (System.nanoTime() % 10000);; port++) {
            try {
                return GameServer.start(port);
            } catch (java.io.IOException taken) {
            }
        }
    }

    // Stands the device up with Server-Host/Server-Port naming the server; returns its record stores.
    public static RecordStoreManager standUp(GameServer server) throws Exception {
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        final Common device = (Common) field.get(new Headless());
        device.initParams(new ArrayList(), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        final File folder = java.nio.file.Files.createTempDirectory("stores").toFile();
        final RecordStoreManager stores = new FileRecordStoreManager() {
            @Override
            protected File getSuiteFolder() {
                return folder;
            }
        };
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
        return stores;
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50L);
        }
    }
}
