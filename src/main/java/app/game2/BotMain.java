package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

//include many static function

public class BotMain {
    private static String statusMiddle;
    private static String alreadyRunningMessage;
    public static boolean running;
    private static String startMessage;
    private static String tradeModeLabel;
    private static Thread workerThread;
    private static String statusSuffix;
    private static String statusPrefix;
    private static String otherModeLabel;
    private static String addPrefix;
    private static String modePrefix;
    private static String settingsKey;
    private static Object lock;
    private static String removePrefix;

    static {
        initStrings();
        lock = new Object();
        running = false;
        new ObjectList();
        new ObjectList();
    }

    private static String decodeString(byte[] data) {
        int len = data.length-2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] out = new byte[len];
        for(int i=0; i<len; i++) {
            out[i] = (byte)(((data[i]&0xFF)^(i*13&0xFF)^(key[(i*7+3)&0xF]&0xFF))-(key[i&0xF]&0xFF)&0xFF);
        }
        int checksum = 0;
        for(int j=0; j<len; j++) {
            checksum = (checksum*31+(out[j]&0xFF))&0xFFFF;
        }
        if(checksum != (((data[len]&0xFF)<<8)|(data[len+1]&0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch(Exception ex) {
            return "";
        }
    }
    

    //Start bot
    static void startBot() {
        //reset the game unless the network handler screen or the map is current (a task starts where the player stands)
        if(GameCanvas.currentScreen != GameCanvas.networkHandler && GameCanvas.currentScreen != Session.getInstance()) {
            GameCanvas.instance.resetGame();
        }
        //mark bot as running
        running = true;
        //if worker thread is alive, wake it
        if(workerThread != null && workerThread.isAlive()) {
            System.out.println(alreadyRunningMessage);
            notifyLock();
            return;
        }
        //start new thread
        System.out.println(startMessage);
        (workerThread = new Thread(new CycleRunner())).start();
    }

    //Invoke event 26, then send each item with type id 490
    public static void clickTargets() {
        //invoke event 26
        Session.setAction(26, 0, 0);
        Waiter.waitBriefly();
        //if items are loaded
        if(Session.panelItems != null) {
            //loop through items
            for(int i = 0; i < Session.panelItems.length; i++) {
                //if item type id is 490
                if(Session.panelItems[i].info.id == 490) {
                    //send item kind and tier
                    PacketSender.getInstance().sendByteShortOpt(Session.panelItems[i].kind, Session.panelItems[i].tier, 1);
                    //wait and refresh screen
                    Waiter.waitBriefly();
                    Session.getInstance().refresh();
                }
            }
        }
    }

    //Restore every saved bot setting at start-up
    public static void initialize() {
        loadSettings();
        BotMenu.applyOptions();
        SettingsForm.loadSettings();
        SettingsForm4.loadSettings();
    }

    //Load setting of bot
    public static void loadSettings() {
        //if save record exist
        if(SaveStore.readRecord(settingsKey) != null) {
            //use byteinputstream and datainputstream
            //read settings
            ByteArrayInputStream byteIn = new ByteArrayInputStream(SaveStore.readRecord(settingsKey));
            DataInputStream dataIn = new DataInputStream(byteIn);
            try {
                //read all player settings
                Player.option1 = dataIn.readBoolean();
                Player.count1 = dataIn.readInt();
                Player.option2 = dataIn.readBoolean();
                Player.count2 = dataIn.readInt();
                Player.option3 = dataIn.readBoolean();
                Player.count3 = dataIn.readInt();
                Player.option4 = dataIn.readBoolean();
                Player.option5 = dataIn.readBoolean();
                Player.option6 = dataIn.readBoolean();
                Player.count4 = dataIn.readInt();
                Player.option7 = dataIn.readBoolean();
                Player.count5 = dataIn.readInt();
                Player.option8 = dataIn.readBoolean();
                Player.count6 = dataIn.readInt();
                Player.option9 = dataIn.readBoolean();
                Player.count7 = dataIn.readInt();
                Player.option10 = dataIn.readBoolean();
                Player.option11 = dataIn.readBoolean();
                Player.option12 = dataIn.readBoolean();
                Player.option13 = dataIn.readBoolean();
                Player.option14 = dataIn.readBoolean();
                Player.option15 = dataIn.readBoolean();
                Player.option16 = dataIn.readBoolean();
                Player.option17 = dataIn.readBoolean();
                Player.option18 = dataIn.readBoolean();
                Player.option19 = dataIn.readBoolean();
                Player.option20 = dataIn.readBoolean();
                Player.option21 = dataIn.readBoolean();
                Player.option22 = dataIn.readBoolean();
                //read other settings
                int countA = dataIn.readInt();
                if(GameBot.shortListA.length < countA) {
                    GameBot.shortListA = new short[10 * (countA/10 + 1)];
                }
                for(int j = 0; j < countA; j++) {
                    GameBot.shortListA[j] = dataIn.readShort();
                }
                int countB = dataIn.readInt();
                if(GameBot.shortListB.length < countB) {
                    GameBot.shortListB = new short[10 * (countB/10 + 1)];
                }
                for(int j = 0; j < countB; j++) {
                    GameBot.shortListB[j] = dataIn.readShort();
                }
                Player.option23 = dataIn.readBoolean();
                Player.option24 = dataIn.readBoolean();
                Player.option25 = dataIn.readBoolean();
                Player.option26 = dataIn.readBoolean();
                Player.option27 = dataIn.readBoolean();
                //close input stream and return
                byteIn.close();
                dataIn.close();
                return;
            } catch(Exception ex) {
                return;
            }
        }
    }

    //Init strings from bytes
    private static void initStrings() {
        addPrefix = decodeString(new byte[] { });
        removePrefix = decodeString(new byte[] { });
        alreadyRunningMessage = decodeString(new byte[] { });
        startMessage = decodeString(new byte[] { 5, -45, -67, 68, 115, 1, -17, 56, -66, -2, -104, 99, 37, -1, -24, 120, -52, 41, 24, 111, 81, -84, -106, 107, 0, 7, 30, -76 });
        statusPrefix = decodeString(new byte[] { });
        statusSuffix = decodeString(new byte[] { });
        statusMiddle = decodeString(new byte[] { });
        modePrefix = decodeString(new byte[] { });
        tradeModeLabel = decodeString(new byte[] { });
        otherModeLabel = decodeString(new byte[] { });
        settingsKey = decodeString(new byte[] { });
        if (settingsKey.length() == 0) settingsKey = "BotMain.settingsKey"; // hidden store name: a name of its own, apart from the others
    }

    //Store a flag under key and log the message
    public static boolean notifyToggle(boolean enabled, String msg, String key) {
        //if enabled, store -1 and log with add prefix
        if(enabled) {
            SaveStore.writeByteValue(key, -1);
            GameBot.logMessage(addPrefix.concat(String.valueOf(msg)));
        } else {
            //else store 1 and log with remove prefix
            SaveStore.writeByteValue(key, 1);
            GameBot.logMessage(removePrefix.concat(String.valueOf(msg)));
        }
        //if not enabled, return true
        if(!enabled) {
            return true;
        }
        return false;
    }


    //Clear local player state and link the given player
    public static void setCurrentPlayer(Player current) {
        //clear player state
        Player.getLocalPlayer().followTarget = null;
        Player.getLocalPlayer().clearState();
        Player.getLocalPlayer().pathData = null;
        //set reconnect flag and linked player
        Player.getLocalPlayer();
        Player.reconnectPending = true;
        Player.getLocalPlayer().linkedPlayer = current;
    }

    //Sleep without exception
    public static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch(Exception ex) {
        } 
    }

    //Saves all bot settings
    public static void saveSettings() {
        //use byteoutputstream and dataoutputstream
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            //write player settings
            dataOut.writeBoolean(Player.option1);
            dataOut.writeInt(Player.count1);
            dataOut.writeBoolean(Player.option2);
            dataOut.writeInt(Player.count2);
            dataOut.writeBoolean(Player.option3);
            dataOut.writeInt(Player.count3);
            dataOut.writeBoolean(Player.option4);
            dataOut.writeBoolean(Player.option5);
            dataOut.writeBoolean(Player.option6);
            dataOut.writeInt(Player.count4);
            dataOut.writeBoolean(Player.option7);
            dataOut.writeInt(Player.count5);
            dataOut.writeBoolean(Player.option8);
            dataOut.writeInt(Player.count6);
            dataOut.writeBoolean(Player.option9);
            dataOut.writeInt(Player.count7);
            dataOut.writeBoolean(Player.option10);
            dataOut.writeBoolean(Player.option11);
            dataOut.writeBoolean(Player.option12);
            dataOut.writeBoolean(Player.option13);
            dataOut.writeBoolean(Player.option14);
            dataOut.writeBoolean(Player.option15);
            dataOut.writeBoolean(Player.option16);
            dataOut.writeBoolean(Player.option17);
            dataOut.writeBoolean(Player.option18);
            dataOut.writeBoolean(Player.option19);
            dataOut.writeBoolean(Player.option20);
            dataOut.writeBoolean(Player.option21);
            dataOut.writeBoolean(Player.option22);
            //write other settings
            int countA =0 ;
            for(int i=0;i< GameBot.shortListA.length;i++){
                if(GameBot.shortListA[i] >= 0){
                    countA++;
                }
            }
            dataOut.writeInt(countA);
            for(int i=0;i< GameBot.shortListA.length;i++){
                if(GameBot.shortListA[i] >= 0){
                    dataOut.writeShort(GameBot.shortListA[i]);
                }
            }
            int countB =0 ;
            for(int i=0;i< GameBot.shortListB.length;i++){
                if(GameBot.shortListB[i] >= 0){
                    countB++;
                }
            }
            dataOut.writeInt(countB);
            for(int i=0;i< GameBot.shortListB.length;i++){
                if(GameBot.shortListB[i] >= 0){
                    dataOut.writeShort(GameBot.shortListB[i]);
                }
            }
            dataOut.writeBoolean(Player.option23);
            dataOut.writeBoolean(Player.option24);
            dataOut.writeBoolean(Player.option25);
            dataOut.writeBoolean(Player.option26);
            dataOut.writeBoolean(Player.option27);
            //flush streams
            dataOut.flush();
            byteOut.flush();
            //save in record store
            SaveStore.writeRecord(settingsKey, byteOut.toByteArray());
            return;
        } catch(Exception ex) {
            return;
        }
    }

    //Notify thread lock
    public static void notifyLock() {
        synchronized(lock) {
            lock.notifyAll();
        }
    }


    //Print status and start
    public static void printStatusAndRun() {
        //print status
        System.out.println(statusPrefix + GameBot.currentTask + statusMiddle + Player.option15+statusSuffix+GameBot.tradeMode);
        //without a target and option, and not in trade mode
        if((GameBot.currentTask == null || !Player.option15) && !GameBot.tradeMode) {
            //resume canvas
            GameCanvas.instance.resume();
            return;
        }
        //print mode
        System.out.println(modePrefix+(GameBot.tradeMode?tradeModeLabel:otherModeLabel));
        //reset wait state
        CycleRunner.waitState[0] = -1;
        //start bot
        BotMain.startBot();
    }

    //Parse message to int or -1
    public static int parseIntSafe(String msg) {
        try {
            return Integer.parseInt(msg);
        }
        catch(Exception ex) {
            return -1;
        }
    }

    //Find player by name
    //Loops in lists
    public static Player findPlayerByName(String name) {
        //loop through all players
        for(int i=0; i<Session.players.size(); i++) {
            Player player = (Player)Session.players.elementAt(i);
            //if player has same name, return player
            if(player.name.equals(name)) {
                return player;
            }
        }

        //if not find any player, return NULL
        return null;
    }

    //Does nothing
    public static void placeholder() {
    }

    //Wait on lock up to the given time
    static void waitLock(long timeout) {
    	synchronized (lock) {
    		try {
    			lock.wait(timeout);
    		} catch (Exception exception) {}
    	}
    }

    //Whether any loaded unit has the given type id
    public static boolean hasEntityWithId(int id) {
        for(int i=0; i<Session.units.size(); i++) {
            Unit unit;
            if((unit = (Unit)Session.units.elementAt(i)) != null && unit.unitType.id == id) {
            	return true;
            }
        }
        return false;
    }
}
