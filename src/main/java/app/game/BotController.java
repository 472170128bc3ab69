package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds the bot's static state and helpers. It starts the BotTask worker thread, or wakes it if it
 * is still alive, and saves and restores Player settings and the two GameLoop id lists as one
 * SaveStore record under settingsKey. That record is a bare DataOutput stream with no field names,
 * so saveState and loadState must keep exactly the same field order. Each id list is stored as a
 * count followed by that many shorts. waitForNotify and notifyWaiters share lock, and startWorker
 * calls notifyWaiters instead of starting a second thread.
 */
public class BotController {
  /**
   * Set to true by startWorker.
   */
  public static boolean running = false;
  
  /**
   * The strings are filled by initStrings. Lock is the monitor for waitForNotify and
   * notifyWaiters. Worker holds the current BotTask thread, which is replaced only when it is null
   * or has died.
   */
  private static String onLogPrefix; private static String offLogPrefix; private static String alreadyRunningMessage; private static String startMessage; private static String statusPrefix; private static String autoResumeLabel; private static String resumeRequestLabel; private static String restartPrefix; private static String trueStateLabel; private static String falseStateLabel; private static String settingsKey; private static Object lock; private static Thread worker;
  
  static {
    initStrings();
  }
  static {
    lock = new Object();
    new SyncVector();
    new SyncVector();
  }
  
  /**
   * Returns after timeoutMs or as soon as notifyWaiters runs; interrupts are swallowed. A timeout
   * of 0 waits until notified, as Object.wait(0) does.
   */
  static void waitForNotify(long timeoutMs) {
    synchronized (lock) {
      
      try {
        lock.wait(timeoutMs);
      } catch (Exception exception) {}
    } 
  }
  
  public static void notifyWaiters() {
    synchronized (lock) {
      lock.notifyAll();
    } 
  }
  
  private static void initStrings() {
    onLogPrefix = decode(new byte[] {});
    offLogPrefix = decode(new byte[] {});
    alreadyRunningMessage = decode(new byte[] {});
    startMessage = decode(new byte[] {5, -45, -67, 68, 115, 1, -17, 56, -66, -2, -104, 99, 37, -1, -24, 120, -52, 41, 24, 111, 81, -84, -106, 107, 0, 7, 30, -76});
    statusPrefix = decode(new byte[] {});
    autoResumeLabel = decode(new byte[] {});
    resumeRequestLabel = decode(new byte[] {});
    restartPrefix = decode(new byte[] {});
    trueStateLabel = decode(new byte[] {});
    falseStateLabel = decode(new byte[] {});
    settingsKey = decode(new byte[] {});
    settingsKey = settingsKey.length() == 0 ? "BotController.settingsKey" : settingsKey; // a hidden store name: the store is named after its field
  }
  
  // Decodes an obfuscated string; a checksum mismatch yields an empty string.
  private static String decode(byte[] encoded) {
    byte[] key = new byte[0];
    if (key.length == 0) return "";
    byte[] decoded = new byte[encoded.length - 2];
    int i = 0;
    for (; i < decoded.length; i++)
      decoded[i] = (byte)(((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF); 
    int checksum = 0;
    for (i = 0; i < decoded.length; i++)
      checksum = checksum * 31 + (decoded[i] & 0xFF) & 0xFFFF; 
    // The expected checksum sits in the last two bytes, high byte first.
    int expectedChecksum = ((encoded[encoded.length - 2] & 0xFF) << 8) | encoded[encoded.length - 1] & 0xFF;
    if (checksum != expectedChecksum)
      return ""; 
    try {
      return new String(decoded, 0, decoded.length, "UTF-8");
    } catch (Exception exception) {
      return "";
    } 
  }
  
  public static void loadState() {
    // With no record, every setting keeps its current value. Any exception, such as a record
    // shorter than this layout, stops reading midway: fields already read keep their new values
    // and later ones are left unchanged.
    if (SaveStore.readRecord(settingsKey) != null) {
      
      ByteArrayInputStream bytes = new ByteArrayInputStream(SaveStore.readRecord(settingsKey));
      DataInputStream in = new DataInputStream(bytes);
      
      try {
        Player.firstValueEnabled = in.readBoolean();
        Player.firstValue = in.readInt();
        Player.secondValueEnabled = in.readBoolean();
        Player.secondValue = in.readInt();
        Player.thirdValueEnabled = in.readBoolean();
        Player.thirdValue = in.readInt();
        Player.firstToggle = in.readBoolean();
        Player.secondToggle = in.readBoolean();
        Player.fourthValueEnabled = in.readBoolean();
        Player.fourthValue = in.readInt();
        Player.fifthValueEnabled = in.readBoolean();
        Player.fifthValue = in.readInt();
        Player.sixthValueEnabled = in.readBoolean();
        Player.sixthValue = in.readInt();
        Player.seventhValueEnabled = in.readBoolean();
        Player.seventhValue = in.readInt();
        Player.thirdToggle = in.readBoolean();
        Player.fourthToggle = in.readBoolean();
        Player.fifthToggle = in.readBoolean();
        Player.sixthToggle = in.readBoolean();
        Player.seventhToggle = in.readBoolean();
        Player.autoResume = in.readBoolean();
        Player.eighthToggle = in.readBoolean();
        Player.ninthToggle = in.readBoolean();
        Player.tenthToggle = in.readBoolean();
        Player.eleventhToggle = in.readBoolean();
        Player.twelfthToggle = in.readBoolean();
        Player.thirteenthToggle = in.readBoolean();
        Player.fourteenthToggle = in.readBoolean();
        
        int read = in.readInt();
        // Grows the array to the next multiple of ten above the count. For example, read 23 with
        // length 10 gives a new length of 10*(23/10+1) = 30.
        if (GameLoop.primaryIds.length < read)
          GameLoop.primaryIds = new short[10 * (read / 10 + 1)]; 
        // Slots past the stored count become -1, which saveState treats as empty and does not
        // write.
        for (int i = read; i < GameLoop.primaryIds.length; i++)
          GameLoop.primaryIds[i] = -1; 
        for (int i = 0; i < read; i++)
          GameLoop.primaryIds[i] = in.readShort(); 
        
        read = in.readInt();
        if (GameLoop.secondaryIds.length < read)
          GameLoop.secondaryIds = new short[10 * (read / 10 + 1)]; 
        for (int i = read; i < GameLoop.secondaryIds.length; i++)
          GameLoop.secondaryIds[i] = -1; 
        for (int i = 0; i < read; i++)
          GameLoop.secondaryIds[i] = in.readShort(); 
        
        Player.fifteenthToggle = in.readBoolean();
        Player.sixteenthToggle = in.readBoolean();
        Player.seventeenthToggle = in.readBoolean();
        Player.eighteenthToggle = in.readBoolean();
        Player.nineteenthToggle = in.readBoolean();
        bytes.close();
        in.close();
      } catch (Exception exception) {}
    } 
  }
  
  static void startWorker() {
    // The game is reset unless the result screen is showing.
    if (GameScreen.currentScreen != GameScreen.resultScreen)
      GameScreen.instance.resetGame(); 
    running = true;
    // Keeps at most one live worker; a running one is only woken.
    if (worker == null || !worker.isAlive()) {
      
      System.out.println(startMessage);
      worker = new Thread(new BotTask());
      worker.start();
    } else {
      System.out.println(alreadyRunningMessage);
      notifyWaiters();
    } 
  }
  
  /**
   * Writes -1 under settingKey when enabled and 1 otherwise, and chats the matching prefix. It
   * returns the inverted flag, so enabled=true writes -1 and returns false.
   */
  public static boolean logEvent(boolean enabled, String message, String settingKey) {
    if (enabled) {
      
      SaveStore.writeByte(settingKey, -1);
      GameLoop.sendChat(onLogPrefix + message);
    } else {
      
      SaveStore.writeByte(settingKey, 1);
      GameLoop.sendChat(offLogPrefix + message);
    } 
    return !enabled ? true : false;
  }
  
  public static void setTarget(Player target) {
    // Pending goal, path and action are cleared before the new target is set, so no earlier plan
    // runs against it.
    Player.getLocalPlayer().pendingGoal = null;
    Player.getLocalPlayer().clearPath();
    Player.getLocalPlayer().pendingAction = null;
    Player.getLocalPlayer();
    Player.targetChanged = true;
    Player.getLocalPlayer().target = target;
  }
  
  public static void doNothing() {}
  
  public static void sendActions() {
    // Sends request 26 and waits up to 2 s on ThreadGate. Then, for each unit with info.code 490,
    // it sends a packet, waits again and refreshes. Every unitList entry is dereferenced without a
    // null check.
    Game.request(26, 0, 0);
    ThreadGate.waitDefault();
    if (Game.unitList != null) {
      
      for (int i = 0; i < Game.unitList.length; i++) {
        if (Game.unitList[i].info.code == 490) {
          
          PacketSender.getInstance().sendByteShortOptional(Game.unitList[i].kind, Game.unitList[i].speed, 1);
          ThreadGate.waitDefault();
          Game.getInstance().refresh();
        } 
      } 
    }
  }
  
  public static void reportStatus() {
    System.out.println(statusPrefix + GameLoop.currentState + autoResumeLabel + Player.autoResume + resumeRequestLabel + GameLoop.resumeRequested);
    // The early return happens only when resumeRequested is false and either currentState is null
    // or autoResume is off. For example, with a non-null state and autoResume on, the worker
    // restarts whatever resumeRequested is.
    if (GameLoop.currentState == null || !Player.autoResume)
      
      if (!GameLoop.resumeRequested) {
        GameLoop.resultScreen.stop();
        GameScreen.instance.resumeGame();
        
        return;
      }  
    System.out.println(restartPrefix + (GameLoop.resumeRequested ? trueStateLabel : falseStateLabel));
    // Resets the first BotTask delay step to -1 before the worker starts or is woken.
    BotTask.delaySteps[0] = -1;
    startWorker();
  }
  
  public static void saveState() {
    ByteArrayOutputStream out1 = new ByteArrayOutputStream();
    DataOutputStream out2 = new DataOutputStream(out1);
    
    try {
      // Field order must match loadState one for one.
      out2.writeBoolean(Player.firstValueEnabled);
      out2.writeInt(Player.firstValue);
      out2.writeBoolean(Player.secondValueEnabled);
      out2.writeInt(Player.secondValue);
      out2.writeBoolean(Player.thirdValueEnabled);
      out2.writeInt(Player.thirdValue);
      out2.writeBoolean(Player.firstToggle);
      out2.writeBoolean(Player.secondToggle);
      out2.writeBoolean(Player.fourthValueEnabled);
      out2.writeInt(Player.fourthValue);
      out2.writeBoolean(Player.fifthValueEnabled);
      out2.writeInt(Player.fifthValue);
      out2.writeBoolean(Player.sixthValueEnabled);
      out2.writeInt(Player.sixthValue);
      out2.writeBoolean(Player.seventhValueEnabled);
      out2.writeInt(Player.seventhValue);
      out2.writeBoolean(Player.thirdToggle);
      out2.writeBoolean(Player.fourthToggle);
      out2.writeBoolean(Player.fifthToggle);
      out2.writeBoolean(Player.sixthToggle);
      out2.writeBoolean(Player.seventhToggle);
      out2.writeBoolean(Player.autoResume);
      out2.writeBoolean(Player.eighthToggle);
      out2.writeBoolean(Player.ninthToggle);
      out2.writeBoolean(Player.tenthToggle);
      out2.writeBoolean(Player.eleventhToggle);
      out2.writeBoolean(Player.twelfthToggle);
      out2.writeBoolean(Player.thirteenthToggle);
      out2.writeBoolean(Player.fourteenthToggle);
      
      // Negative entries mark empty slots and are not saved.
      int count = 0;
      for (int i = 0; i < GameLoop.primaryIds.length; i++) {
        if (GameLoop.primaryIds[i] >= 0)
          count++; 
      } 
      // The count goes first so loadState knows how many shorts to read. For example, [5, -1, 7]
      // writes 2, 5, 7 and reloads as [5, 7, -1, …], so gaps are compacted.
      out2.writeInt(count);
      for (int i = 0; i < GameLoop.primaryIds.length; i++) {
        if (GameLoop.primaryIds[i] >= 0)
          out2.writeShort(GameLoop.primaryIds[i]); 
      } 
      
      count = 0;
      for (int i = 0; i < GameLoop.secondaryIds.length; i++) {
        if (GameLoop.secondaryIds[i] >= 0)
          count++; 
      } 
      out2.writeInt(count);
      for (int i = 0; i < GameLoop.secondaryIds.length; i++) {
        if (GameLoop.secondaryIds[i] >= 0)
          out2.writeShort(GameLoop.secondaryIds[i]); 
      } 
      
      out2.writeBoolean(Player.fifteenthToggle);
      out2.writeBoolean(Player.sixteenthToggle);
      out2.writeBoolean(Player.seventeenthToggle);
      out2.writeBoolean(Player.eighteenthToggle);
      out2.writeBoolean(Player.nineteenthToggle);
      out2.flush();
      out1.flush();
      // Any stream exception is swallowed and no record is written.
      SaveStore.writeRecord(settingsKey, out1.toByteArray());
    } catch (Exception exception) {}
  }
  /**
   * An interrupt ends the sleep early without any signal to the caller.
   */
  public static void sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
    } catch (Exception exception) {}
  }
  
  /**
   * Returns the first player whose name matches exactly, or null.
   */
  public static Player findPlayerByName(String playerName) {
    for (int i = 0; i < Game.players.size(); i++) {
      Player p;
      if ((p = (Player)Game.players.elementAt(i)).name.equals(playerName))
        return p; 
    } 
    return null;
  }
  
  /**
   * Returns -1 for null or non-numeric input, so a literal "-1" looks the same as a failure.
   */
  public static int parseIntSafe(String input) {
    try {
      return Integer.parseInt(input);
    } catch (Exception exception) {
      return -1;
    } 
  }
  
  /**
   * Null NPC entries are skipped; returns true on the first info.code match.
   */
  public static boolean hasNpc(int npcType) {
    for (int i = 0; i < Game.npcs.size(); i++) {
      Movement charData;
      if ((charData = (Movement)Game.npcs.elementAt(i)) != null && charData.info.code == npcType)
        return true; 
    } 
    return false;
  }
}
