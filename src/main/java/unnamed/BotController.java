/*
 * Static hub that starts or wakes the background AutoRunner worker, saves and restores bot
 * settings through RecordStorage, and offers small helpers that the tasks call. startBot sets
 * running and either wakes a live worker through the shared lock via wakeWaiters or starts a new
 * thread, while worker code blocks in waitOnLock on that same lock. saveState and loadState must
 * keep one field order: Player2 options and values, then two counted lists of short ids from
 * GameBot, then five more options. All text fields are decoded once in the static initializer,
 * before any method can use them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BotController {
    private static String labelSeparator;

    private static String workerAliveMessage;

    private static String workerStartMessage;

    private static String statusSeparator;

    private static String statusPrefix;

    private static String noAutoTargetLabel;

    private static String disabledChatPrefix;

    private static String enabledChatPrefix;

    private static String stateLabel;

    private static String autoTargetLabel;

    private static String stateStorageKey;

    /**
     * Monitor shared by waitOnLock and wakeWaiters; a notifyAll on it ends every timed wait early.
     */
    private static Object lock;

    /**
     * The static initializer sets this false, and in this class only startBot sets it true.
     */
    public static boolean running;

    /**
     * Holds the last started AutoRunner thread, so startBot can wake a live one instead of
     * starting a second.
     */
    private static Thread workerThread;

    /**
     * Decodes a byte array whose last two bytes hold a 16-bit check. Each earlier byte is XORed
     * with idx*13 and a key byte picked from a 16-entry cycle, then has another key byte
     * subtracted, all modulo 256. The text is kept only if its hash matches the check; a mismatch
     * or a UTF-8 failure gives an empty string.
     */
    private static String decryptString(byte[] data) {
        int length = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int idx = 0; idx < length; idx++) {
            decoded[idx] = (byte) ((((data[idx] & 0xff) ^ ((idx * 13) & 0xff) ^
                (key[(idx * 7 + 3) & 0xf] & 0xff)) - (key[idx & 0xf] & 0xff)) & 0xff);
        }

        int hash = 0;
        for (int j = 0; j < length; j++) {
            // Addition binds tighter than &, so this is (hash*31 + byte) & 0xffff: decoded bytes
            // {1, 2} give 1, then 1*31+2 = 33.
            hash = hash * 31 + (decoded[j] & 0xff) & 0xffff;
        }

        // The check is big-endian: trailing bytes 0x01, 0x21 give 256 + 33 = 289.
        int storedHash = ((data[length] & 0xff) << 8) | (data[length + 1] & 0xff);
        if (hash != storedHash) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    static {
    	// Strings are decoded first, so the text fields are ready before any later static use.
    	initStrings();
    	BotController.lock = new Object();
        BotController.running = false;
        new SyncList();
        new SyncList();
    }
    
    static void startBot() {
        // On any screen other than gameMenu, the game is reset before the worker is started or
        // woken.
        if (MainCanvas.currentScreen != MainCanvas.gameMenu) {
        	MainCanvas.instance.resetGame();
        }
        BotController.running = true;
        // A live worker is woken rather than duplicated; a dead or never-started one is replaced
        // by a new AutoRunner thread.
        if (workerThread != null && workerThread.isAlive()) {
            System.out.println(workerAliveMessage);
            wakeWaiters();
        }
        else {
            System.out.println(workerStartMessage);
            (workerThread = new Thread(new AutoRunner())).start();
        }
    }
    
    /**
     * Opens menu 26 and waits up to two seconds. Then, for each inventory entry whose definition
     * type is 490, it sends that entry's typeId and rank with a 1, waits again and refreshes the
     * action list. The waits end early if the gate is signalled.
     */
    public static void handleItemAction() {
        World.openMenu(26, 0, 0);
        SignalGate.waitTwoSeconds();
        if (World.inventory != null) {
            for (int i = 0; i < World.inventory.length; ++i) {
                if (World.inventory[i].definition.typeId == 490) {
                    ServerLink.getInstance().sendThreeInts(World.inventory[i].typeId, World.inventory[i].rank, 1);
                    SignalGate.waitTwoSeconds();
                    World.getActions().refresh();
                }
            }
        }
    }
    
    /**
     * Returns silently when nothing is stored. Any read error, including a record that is too
     * short, is swallowed, and the fields read before the error keep their new values.
     */
    public static void loadState() {
        final byte[] bytes = RecordStorage.readBytes(stateStorageKey);
        if (bytes == null) {
            return;
        }
        final ByteArrayInputStream byteIn = new ByteArrayInputStream(RecordStorage.readBytes(stateStorageKey));
        final DataInputStream dataIn = new DataInputStream(byteIn);
        try {
            Player2.optionA = dataIn.readBoolean();
            Player2.hpThreshold = Player2.valueA = dataIn.readInt(); // the kill-count task's potion thresholds (FarmState)
            Player2.optionB = dataIn.readBoolean();
            Player2.manaThreshold = Player2.valueB = dataIn.readInt();
            Player2.optionC = dataIn.readBoolean();
            Player2.valueC = dataIn.readInt();
            Player2.loopEnabled = Player2.optionD = dataIn.readBoolean(); // the tasks' switch to the next zone when nothing is left to hunt
            Player2.optionE = dataIn.readBoolean();
            Player2.optionF = dataIn.readBoolean();
            Player2.valueD = dataIn.readInt();
            Player2.optionG = dataIn.readBoolean();
            Player2.valueE = dataIn.readInt();
            Player2.optionH = dataIn.readBoolean();
            Player2.valueF = dataIn.readInt();
            Player2.optionI = dataIn.readBoolean();
            Player2.valueG = dataIn.readInt();
            Player2.optionJ = dataIn.readBoolean();
            Player2.optionK = dataIn.readBoolean();
            Player2.optionL = dataIn.readBoolean();
            Player2.optionM = dataIn.readBoolean();
            Player2.optionN = dataIn.readBoolean();
            Player2.optionO = dataIn.readBoolean();
            Player2.optionP = dataIn.readBoolean();
            Player2.optionQ = dataIn.readBoolean();
            Player2.optionR = dataIn.readBoolean();
            Player2.optionS = dataIn.readBoolean();
            Player2.optionT = dataIn.readBoolean();
            Player2.optionU = dataIn.readBoolean();
            Player2.optionV = dataIn.readBoolean();
            // A list array is regrown only when it is shorter than count, to the next multiple of
            // ten above count: count 23 gives 10*(2+1) = 30, and count 20 gives 30. Slots past
            // count keep whatever they held before.
            final int count = dataIn.readInt();
            if (GameBot.idListA.length < count) {
                GameBot.idListA = GameBot.emptyShorts(10 * (count / 10 + 1));
            }
            for (int j = 0; j < count; ++j) {
                GameBot.idListA[j] = dataIn.readShort();
            }
            final int k = dataIn.readInt();
            if (GameBot.idListB.length < k) {
                GameBot.idListB = GameBot.emptyShorts(10 * (k / 10 + 1));
            }
            for (int j = 0; j < k; ++j) {
                GameBot.idListB[j] = dataIn.readShort();
            }
            Player2.optionW = dataIn.readBoolean();
            Player2.optionX = dataIn.readBoolean();
            Player2.optionY = dataIn.readBoolean();
            Player2.optionZ = dataIn.readBoolean();
            Player2.optionAA = dataIn.readBoolean();
            byteIn.close();
            dataIn.close();
        }
        catch (Exception ex) {}
    }
    
    private static void initStrings() {
        enabledChatPrefix = decryptString(new byte[] {});
        disabledChatPrefix = decryptString(new byte[] {});
        workerAliveMessage = decryptString(new byte[] {});
        workerStartMessage = decryptString(new byte[] { 5, (byte) 0xd3, (byte) 0xbd, 0x44, 0x73, 0x01, (byte) 0xef, 0x38, (byte) 0xbe, (byte) 0xfe, (byte) 0x98, 0x63,
                0x25, (byte) 0xff, (byte) 0xe8, 0x78, (byte) 0xcc, 0x29, 0x18, 0x6f, 0x51, (byte) 0xac, (byte) 0x96, 0x6b, 0x00, 0x07, 0x1e, (byte) 0xb4 });
        statusPrefix = decryptString(new byte[] {});
        labelSeparator = decryptString(new byte[] {});
        statusSeparator = decryptString(new byte[] {});
        stateLabel = decryptString(new byte[] {});
        autoTargetLabel = decryptString(new byte[] {});
        noAutoTargetLabel = decryptString(new byte[] {});
        stateStorageKey = decryptString(new byte[] {});
        stateStorageKey = stateStorageKey.length() == 0 ? "BotController.stateStorageKey" : stateStorageKey; // a hidden store name: the store is named after its field
    }
    
    /**
     * Stores -1 under key when enabling and 1 when disabling, and chats the matching prefix
     * followed by the name (a null name prints as "null"). It returns the negation of enable, so
     * true in gives false.
     */
    public static boolean toggleWithLog(boolean enable, String name, String key) {
        if (enable) {
            RecordStorage.writeByte(key, -1);
            GameBot.sendChatMessage(BotController.enabledChatPrefix.concat(String.valueOf(name)));
        }
        else {
            RecordStorage.writeByte(key, 1);
            GameBot.sendChatMessage(BotController.disabledChatPrefix.concat(String.valueOf(name)));
        }
        return enable != true;
    }
    
    /**
     * Clears the local player's path target, path and path data and sets the static pathDirty flag
     * before assigning the new target, so no old path is left beside it.
     */
    public static void setPlayerTarget(final Player2 target) {
        Player2.getLocalPlayer().pathTarget = null;
        Player2.getLocalPlayer().clearPath();
        Player2.getLocalPlayer().pathData = null;
        Player2.getLocalPlayer();
        Player2.pathDirty = true;
        Player2.getLocalPlayer().target = target;
    }
    
    /**
     * An interrupt ends the sleep early and is swallowed, so callers cannot tell a short sleep
     * from a full one.
     */
    public static void sleepMs(final long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (Exception ex) {}
    }
    /**
     * Writes the fields in exactly the order loadState reads them; any change here must be matched
     * there, or stored records will be read into the wrong fields.
     */
    public static void saveState() {
        final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        final DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.writeBoolean(Player2.optionA);
            dataOut.writeInt(Player2.valueA);
            dataOut.writeBoolean(Player2.optionB);
            dataOut.writeInt(Player2.valueB);
            dataOut.writeBoolean(Player2.optionC);
            dataOut.writeInt(Player2.valueC);
            dataOut.writeBoolean(Player2.optionD);
            dataOut.writeBoolean(Player2.optionE);
            dataOut.writeBoolean(Player2.optionF);
            dataOut.writeInt(Player2.valueD);
            dataOut.writeBoolean(Player2.optionG);
            dataOut.writeInt(Player2.valueE);
            dataOut.writeBoolean(Player2.optionH);
            dataOut.writeInt(Player2.valueF);
            dataOut.writeBoolean(Player2.optionI);
            dataOut.writeInt(Player2.valueG);
            dataOut.writeBoolean(Player2.optionJ);
            dataOut.writeBoolean(Player2.optionK);
            dataOut.writeBoolean(Player2.optionL);
            dataOut.writeBoolean(Player2.optionM);
            dataOut.writeBoolean(Player2.optionN);
            dataOut.writeBoolean(Player2.optionO);
            dataOut.writeBoolean(Player2.optionP);
            dataOut.writeBoolean(Player2.optionQ);
            dataOut.writeBoolean(Player2.optionR);
            dataOut.writeBoolean(Player2.optionS);
            dataOut.writeBoolean(Player2.optionT);
            dataOut.writeBoolean(Player2.optionU);
            dataOut.writeBoolean(Player2.optionV);
            // Only non-negative ids are counted and written, so negative entries act as empty
            // slots and are dropped; loadState then packs the kept ids at the front of the array.
            int count = 0;
            for (int j = 0; j < GameBot.idListA.length; ++j) {
                if (GameBot.idListA[j] >= 0) {
                    ++count;
                }
            }
            dataOut.writeInt(count);
            for (int j = 0; j < GameBot.idListA.length; ++j) {
                if (GameBot.idListA[j] >= 0) {
                    dataOut.writeShort(GameBot.idListA[j]);
                }
            }
            int k = 0;
            for (int j = 0; j < GameBot.idListB.length; ++j) {
                if (GameBot.idListB[j] >= 0) {
                    ++k;
                }
            }
            dataOut.writeInt(k);
            for (int j = 0; j < GameBot.idListB.length; ++j) {
                if (GameBot.idListB[j] >= 0) {
                    dataOut.writeShort(GameBot.idListB[j]);
                }
            }
            dataOut.writeBoolean(Player2.optionW);
            dataOut.writeBoolean(Player2.optionX);
            dataOut.writeBoolean(Player2.optionY);
            dataOut.writeBoolean(Player2.optionZ);
            dataOut.writeBoolean(Player2.optionAA);
            dataOut.flush();
            byteOut.flush();
            // The record is written only if every earlier write succeeded; any exception is
            // swallowed and nothing is stored.
            RecordStorage.writeBytes(stateStorageKey, byteOut.toByteArray());
        }
        catch (Exception ex) {}
    }
    
    /**
     * notifyAll must be called while holding the monitor, or it throws
     * IllegalMonitorStateException.
     */
    public static void wakeWaiters() {
        synchronized (BotController.lock) {
            BotController.lock.notifyAll();
        }
    }
    
    /**
     * Prints activeState, optionO and autoTarget. The bot restarts when there is an active state
     * with optionO set, or when autoTarget is on; otherwise the game resumes.
     */
    public static void printStatus() {
    	System.out.println(new StringBuilder(BotController.statusPrefix).append(GameBot.activeState).append(BotController.labelSeparator).append(Player2.optionO).append(BotController.statusSeparator).append(GameBot.autoTarget).toString());
        if ((GameBot.activeState != null && Player2.optionO) || GameBot.autoTarget) {
            System.out.println(new StringBuilder(BotController.stateLabel).append(GameBot.autoTarget ? BotController.autoTargetLabel : BotController.noAutoTargetLabel).toString());
            // Sets the first retry slot to -1 before the worker is started or woken.
            AutoRunner.retryState[0] = -1;
            startBot();
        }
        else {
        	MainCanvas.instance.resumeGame();
        }
    }
    
    /**
     * Returns -1 for null, empty, non-numeric or out-of-range text, so an input of "-1" cannot be
     * told apart from a failure.
     */
    public static int parseIntSafe(final String s) {
        try {
            return Integer.parseInt(s);
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    /**
     * Returns the first player whose name matches exactly, case-sensitively, or null if none
     * matches or name is null.
     */
    public static Player2 findByName(String name) {
        for (int i = 0; i < World.playerList.size(); ++i) {
        	Player2 player = null;
            if ((player = (Player2) World.playerList.elementAt(i)).name.equals(name)) {
                return player;
            }
        }
        return null;
    }
    
    public static void doNothing() {
    }
    
    /**
     * Returns after ms milliseconds, on a wakeWaiters call, or on an interrupt, which is
     * swallowed; an ms of 0 waits until it is notified.
     */
    static void waitOnLock(long ms) {
        synchronized (BotController.lock) {
            try {
                BotController.lock.wait(ms);
            } catch (Exception ex) {}
        }
    }
    
    /**
     * Skips null entries and returns on the first actor whose info typeId equals id.
     */
    public static boolean hasEntryWithId(int id) {
        for (int j = 0; j < World.actors.size(); ++j) {
            Actor actor = null;
            if ((actor = (Actor) World.actors.elementAt(j)) != null && actor.info.typeId == id) {
                return true;
            }
        }
        return false;
    }
}
