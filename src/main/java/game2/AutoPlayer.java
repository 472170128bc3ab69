/*
 * Runs the bot's main loop on a thread of its own and holds the static settings and state that the
 * tasks share. The static initializer fills the text and setting keys first, then restores saved
 * flags, delays, the party, waypoints and the area box from Settings. start() launches run(),
 * which ticks the current Task and then runs the helpers for potions, upgrades, selling, buying,
 * stone combining, gem merging, idle movement, party upkeep and watched items, each pass taking at
 * least 50 ms. Tasks form a linked stack: push() stores the old top in the new task's previous
 * field, and popTask() steps back to it. handleCommand turns a typed command into a pushed task or
 * a changed flag, and handleRemoteCommand applies the short commands that handleCommand sends to a
 * linked peer. A second stack of BotController states, separate from the Task stack, is driven by
 * pushState and popState.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.Display;

/**
 * Implements Runnable so that start() can hand the single shared instance to a new Thread. Nearly
 * all state is static, so tasks, screens and the loop all read and write the same fields without
 * going through the instance.
 */
public class AutoPlayer implements Runnable {
  private static String keyArea;
  private static String msgPointsSuffix;
  /**
   * Set by the attack commands in handleCommand and cleared, together with chaseMode, by the
   * modes-off command.
   */
  public static boolean attackMode;
  private static String msgTravel17;
  /**
   * Time of the last self refresh sent by refreshSelf, which sends at most one every 60 seconds.
   */
  private static long lastSelfRefreshTime;
  /**
   * Set together with thresholdEnabled by a command; when the command carries no number the value
   * becomes 100.
   */
  public static int thresholdValue;
  public static boolean verboseMode;
  private static String keyExpStop;
  private static String msgExpStopLabel;
  private static String msgTradeStart;
  public static boolean strictMode;
  /**
   * Last time the anti-idle check in run() saw the player's position change; after 300000 ms (five
   * minutes) without a change the loop moves the player.
   */
  private static long lastMoveTime;
  private static String labelAutoSell;
  private static String keyParty;
  private static String remoteMovePrefix;
  private static String msgTravel48;
  private static String cmdRest;
  /**
   * When on, run() pushes a ReturnTask once level progress reaches ConfigScreen.expStopPercent,
   * and stops everything at 90 percent; the value is saved as 1 or -1 under keyExpStop.
   */
  public static boolean expStop;
  private static String msgAddInvite;
  private static String logQuestName;
  private static String logAltMap;
  private static String msgGoldRateSuffix;
  /**
   * Position, map and zone that changeZoneCycle records before it travels away, so it can come
   * back to the same spot afterwards.
   */
  private static int savedX;
  private static String msgPartySyncOff;
  private static String logZoneChange;
  private static String logWaitPrefix;
  private static String logAttackNpc;
  private static String msgWatchSuffix;
  private static String logReturnFailed;
  /**
   * Defaults to 8; the range command replaces it with a positive number and sets customRange.
   */
  public static int range;
  private static String labelSafeMode;
  private static String logZoneRetry;
  private static String keyAutoPickup;
  private static String keyQuickMode;
  private static String msgWaypointAdded;
  private static String msgNotLeader;
  private static String msgInviteUsage;
  private static String cmdZone;
  private static String labelQuickMode;
  /**
   * Default of 50 ms, replaced by a saved value under keyTradeDelay when one parses as a long;
   * shown in the trade start message.
   */
  public static long tradeDelay;
  private static String msgExpIn;
  /**
   * Defaults to 50 ms; like longDelay and actionDelay, it is replaced at load by a saved string
   * when that parses as a long.
   */
  public static long shortDelay;
  private static String msgNpcNotFound;
  private static String msgHuntMode0;
  private static String msgSkillNotInTown;
  private static String msgCountSuffix;
  private static String cmdSort;
  private static String msgStatsTooSoon;
  private static String cmdSkill;
  private static String cmdClearWaypoints;
  /**
   * Item ids the bot picks up, with -1 marking a free slot; starts with 30 slots, and addValue
   * grows it by 10 and points this field at the larger copy when it is full.
   */
  public static short[] pickList;
  private static String msgTravel43;
  private static String logZoneReached;
  private static String msgTradeDelay;
  private static ItemTask itemTask;
  private static String msgTravel1;
  private static String msgPartySyncOn;
  public static boolean safeMode;
  private static String logReturnTo;
  private static String msgWaypointMapLabel;
  /**
   * With markX, the player's position recorded by the mark command; markTarget holds the number
   * given with it.
   */
  public static int markY;
  private static String msgRange;
  private static String msgTravel38;
  private static String msgThresholdOff;
  private static String logWaitTime;
  private static String cmdTraining;
  private static String cmdModesOff;
  private static String msgPartySaved;
  private static String logAttackFirst;
  private static String logBackTo;
  private static ToggleTask toggleTask;
  private static long lastPartyCheckTime;
  private static String msgToggleOff;
  private static String msgThresholdLimit;
  /**
   * Shared with the rest of the program; handleCommand calls prepare() on it before pushing it, so
   * it is reused rather than rebuilt.
   */
  public static RestTask restTask;
  private static String cmdShop;
  /**
   * Time of the last quest refresh in huntCycle, which refreshes the first quest at most once per
   * 60000 ms.
   */
  static long lastQuestRefreshTime;
  private static String cmdPartySync;
  /**
   * Thread created by start(); stop() interrupts it so a sleep in the loop ends early.
   */
  private static Thread thread;
  private static ShopTask shopTask;
  private static String msgAttackMode;
  private static String msgNpcPrefix;
  private static String msgPointsPrefix;
  private static String keyItemThreshold;
  public static boolean quickMode;
  private static String cmdExtraChecks;
  private static String remoteClearWaypoints;
  private static String cmdSetZone;
  private static String logQuestRefreshed;
  private static String formatGold;
  /**
   * Map id saved by changeZoneCycle before it leaves; the cycle travels back to it.
   */
  private static int savedMap;
  private static String msgZoneBoth;
  private static String keyExtraChecks;
  private static String msgQuestAdvance;
  private static String msgWaypointPrefix;
  private static String msgTravelSaved;
  /**
   * Set to true by the command that starts TradeRunner on its own thread.
   */
  public static boolean trading;
  private static String msgWaypointsCleared;
  /**
   * Zone id saved by changeZoneCycle; after returning, the cycle keeps asking for this zone until
   * Config.levelId equals it.
   */
  private static int savedZone;
  public static int limitValue;
  private static String labelSilentMode;
  /**
   * Starts at 0 and is replaced by a saved integer under keySavedMode when one parses.
   */
  public static int savedMode;
  private static String msgTradeFailPrefix;
  private static String cmdItemMode1;
  private static String logTravelTo;
  private static String logPosLabel;
  private static String cmdDeliver;
  private static String msgHuntMode1;
  /**
   * Loaded from keySilentMode, where only a stored 1 counts as on; the toggle command flips and
   * saves it through Util.toggle.
   */
  public static boolean silentMode;
  private static String keySavedMode;
  private static String cmdHome;
  private static String keyTradeDelay;
  private static String logDelay;
  private static String logNowAt;
  private static String logRetryDefault;
  private static String cmdAttackChase;
  private static String logWaitSuffix;
  private static String textOn;
  private static String msgAreaLabel;
  private static String labelExtraChecks;
  private static MoveTask moveTask;
  /**
   * Parsed by setIdList from space-separated text, with -1 in every place whose text is not a
   * number; starts empty.
   */
  public static int[] idList;
  private static String cmdStatus;
  private static String keyWaypoints;
  private static String cmdDeliverAll;
  private static String msgMoveUp;
  public static boolean extraChecks;
  private static String msgTradeUsage;
  private static String logAt;
  private static String msgStatsIn;
  /**
   * Flipped by the id list command; turning it off opens the input form prefilled with
   * getIdList().
   */
  public static boolean listToggle;
  private static String msgGoTo;
  private static String logQuestRefresh;
  /**
   * Time of the last attack sent by huntCycle; the next one waits for the quest's waitTime plus
   * 3000 ms.
   */
  static long lastAttackTime;
  private static String keyStrictMode;
  private static String textOff;
  private static String cmdCollect;
  private static String cmdReturn;
  private static String keyPartySync;
  private static String msgWaypointsClearedRemote;
  private static String msgNamePrefix;
  /**
   * -1 means no limit; the command that sets it maps a missing or zero number to -1.
   */
  public static int targetLimit;
  private static String msgAttackChase;
  private static String msgIdLabel;
  private static String keyShortDelay;
  /**
   * Chooses what runCycle does: 0 runs huntCycle on every pass, 1 runs changeZoneCycle once every
   * 600000 ms, any other value does nothing.
   */
  public static int cycleMode;
  private static String msgToggleOn;
  private static String cmdPick;
  public static int markX;
  private static String labelIdListOk;
  private static CleanTask cleanTask;
  private static String msgPartyNpcPrefix;
  private static String cmdIdList;
  private static String msgCycleStopped;
  /**
   * Volatile so that a request written by another thread is seen by the loop, which reads it,
   * clears it and then pauses for three to five seconds.
   */
  public static volatile boolean pauseRequested;
  private static String msgRatePrefix;
  private static String cmdSetMap;
  private static String msgPause;
  public static int deathCount;
  private static String cmdChaseMode;
  private static String cmdItemMode0;
  private static String msgHuntMode2;
  private static String cmdAttackMode;
  private static String logNoNpc;
  private static String remotePartySyncPrefix;
  /**
   * 200 lists, one per map id, holding waypoint x values; waypointY holds the y values at the same
   * indexes, so both lists of a map must always be changed together.
   */
  public static SyncVector[] waypointX;
  public static boolean limitEnabled;
  private static String msgZoneLabel;
  private static String cmdTravelSaved;
  /**
   * Name of the party leader, or null when no party is set up; an empty saved name is turned into
   * null when loading.
   */
  public static String partyLeader;
  private static long lastWatchCheckTime;
  private static String msgWatchCleared;
  public static boolean partySync;
  private static String msgChaseMode;
  /**
   * Volatile flag read by run(); runCycle only runs while it is set and the current screen is the
   * World.
   */
  public static volatile boolean cycleEnabled;
  private static String cmdLeveling;
  private static String logTravelDone;
  private static String msgModesOff;
  /**
   * Boxed item ids that useWatchedItems uses whenever their effect is not active; an id is dropped
   * once no item with it is left in the inventory.
   */
  private static SyncVector watchedItems;
  /**
   * Per-instance time of the last popup; run() and start() show a popup with the first server name
   * and reset this time, and run() repeats it every 600000 ms.
   */
  private long lastPopupTime;
  private static String msgReturn;
  private static String msgPopupPrefix;
  private static String cmdCollectAll;
  private static String cmdClearWatch;
  public static int killCount;
  private static String msgZoneSingle;
  private static String logZoneTarget;
  private static String cmdAddWaypoint;
  private static String msgExpStopOn;
  public static SyncVector[] waypointY;
  private static String cmdNpcTemplate;
  /**
   * Time of the last mana potion; autoPotion waits more than 500 ms between them.
   */
  private static long lastManaTime;
  private static String msgTravel27;
  public static boolean chaseMode;
  private static String msgPickAdded;
  private static String msgThreshold;
  private static ZoneTask zoneTask;
  public static long longDelay;
  /**
   * 0 means off at load; the command stores -1 to turn it off or a positive number, and run() only
   * uses item 257 when the value is above 0.
   */
  private static int itemUseThreshold;
  /**
   * Loaded once from keyAntiIdle; only a stored 1 turns on the idle movement in run().
   */
  private static boolean antiIdle;
  private static String msgSkill;
  public static int stepCount;
  public static int retryCount;
  private static String cmdSync;
  private static String logTravelFailed;
  private static String msgNoExpStats;
  private static String cmdItemThreshold;
  public static int tradeLow;
  private static String keyVerboseMode;
  private static String cmdMark;
  /**
   * Last position seen by the anti-idle check, paired with lastX; the idle move walks back to this
   * spot.
   */
  private static int lastY;
  private static String msgNoTarget;
  public static long actionDelay;
  private static String cmdCheck;
  /**
   * Per-instance time of the last use of item 257, so run() uses it at most once every 1200 ms.
   */
  private long lastItemUseTime;
  private static String msgGoingTo;
  private static String msgPointsMid;
  public static boolean autoSell;
  private static String remoteAddWaypointPrefix;
  private static String msgTravel10;
  private static String cmdGather;
  private static String logZoneLabel;
  public static boolean customRange;
  private static String msgIdListOn;
  private static String msgIdListOff;
  private static String cmdNotifier;
  private static String msgTravel22;
  private static String keyLongDelay;
  private static String cmdSetSkill;
  private static String msgLevelLabel;
  private static String msgNoGoldStats;
  private static SortTask sortTask;
  private static String cmdHunt;
  private static String cmdSafeMode;
  private static int savedY;
  /**
   * Item ids to sell, 30 slots filled with -1; shouldSell only matches entries above 0.
   */
  public static short[] sellList;
  private static String msgMoveLeft;
  private static String msgPrefix;
  private static String labelAutoPickup;
  private static String logAttackSecond;
  private static String cmdExpStats;
  private static String keyAntiIdle;
  private static ReturnTask returnTask;
  private static String keyActionDelay;
  private static String logCycleTime;
  private static String msgInviting;
  private static String msgNotInTown;
  private static String msgStopped;
  /**
   * Names the leader invites; saved by saveParty together with partyLeader and read back by the
   * static initializer.
   */
  public static SyncVector partyList;
  public static boolean thresholdEnabled;
  private static String msgLimit;
  private static int lastX;
  public static GuardTask guardTask;
  private static String cmdAutoSell;
  /**
   * -1 when no mark number is given; set by the mark command together with markX and markY.
   */
  public static int markTarget;
  public static CheckTask checkTask;
  private static String msgTravel72;
  private static String keyAutoSell;
  private static String msgAmount;
  private static String msgNoTradeAmount;
  private static String keySafeMode;
  /**
   * Loop condition of run(); start() sets it before starting the thread and stop() clears it.
   */
  public static boolean running;
  public static boolean autoPickup;
  private static String logAttempts;
  private static String msgStatsPerHour;
  private static String cmdTrade;
  private static String logBackSuffix;
  private static String msgMoveRight;
  private static String namePrefixPick;
  /**
   * Time of the last zone cycle; changeZoneCycle sets it both when it finishes and when the first
   * travel fails, so either case waits the full ten minutes.
   */
  static long lastZoneCycleTime;
  private static String msgMoveDown;
  private static String cmdSetAmount;
  private static String msgTargetLimit;
  private static String msgMark;
  private static String msgPartyCleared;
  private static String logCycleStart;
  private static String msgMapPrefix;
  private static HuntTask huntTask;
  /**
   * Top of the task stack; each task's previous field points at the task under it, so setting this
   * to null drops the whole chain.
   */
  public static Task current;
  /**
   * Items waiting for upgrade; processUpgrades works through it each pass, and refreshQueue swaps
   * in fresh inventory objects.
   */
  private static SyncVector upgradeQueue;
  private static String keySilentMode;
  private static String msgRangeUsage;
  private static String cmdPartyNpcTemplate;
  public static SyncTask syncTask;
  private static String cmdExpStop;
  private static String msgTradeFailSuffix;
  private static String cmdPartyNpc;
  private static String msgStatsPrefix;
  private static String msgNotPartyLeader;
  private static String cmdClean;
  private static String msgPartyNpcNotFound;
  private static String msgExpOpen;
  private static String msgTravel32;
  private static String msgWatchLevel;
  private static String msgWatchDefault;
  private static String titleIdList;
  public static int tradeHigh;
  private static String msgTemplateLabel;
  /**
   * The one instance created by the static initializer; start() and stop() act on it because they
   * touch the per-instance timers.
   */
  public static AutoPlayer instance;
  public static int moveCount;
  private static String msgExpStopOff;

  static {
    // Must run first: every Settings read below uses a key field that initStrings fills, and a
    // null key would break those reads.
    initStrings();
    instance = new AutoPlayer();
    running = false;
    moveTask = new MoveTask();
    returnTask = new ReturnTask();
    listToggle = false;
    idList = new int[0];
    stepCount = 0;
    partyLeader = null;
    lastPartyCheckTime = 0L;
    partyList = new SyncVector();
    // The party sync command saves 1 for on and -1 for off, so only a stored 1 reads as on.
    partySync = Settings.getInt(keyPartySync) == 1;
    moveCount = 0;
    // One slot per map id; waypoint code indexes these arrays directly with Config.mapId or a
    // parsed map id, so a map id outside 0 to 199 throws.
    waypointX = new SyncVector[200];
    waypointY = new SyncVector[200];
    markX = 0;
    markY = 0;
    markTarget = -1;
    lastWatchCheckTime = 0L;
    watchedItems = new SyncVector();
    attackMode = false;
    chaseMode = false;
    expStop = Settings.getInt(keyExpStop) == 1;
    // 30 slots each; the loops further down set every slot to -1 to mark it free.
    sellList = new short[30];
    pickList = new short[30];
    targetLimit = -1;
    // Built-in delays that the saved strings read further down may replace.
    actionDelay = 500L;
    verboseMode = Settings.getInt(keyVerboseMode) == 1;
    toggleTask = new ToggleTask();
    autoSell = Settings.getInt(keyAutoSell) == 1;
    customRange = false;
    range = 8;
    autoPickup = Settings.getInt(keyAutoPickup) == 1;
    quickMode = Settings.getInt(keyQuickMode) == 1;
    zoneTask = new ZoneTask();
    upgradeQueue = new SyncVector();
    silentMode = Settings.getInt(keySilentMode) == 1;
    // A stored -1 gives false and any other stored value gives true only when it is 1, so in
    // effect only a saved 1 turns the extra checks on.
    extraChecks = Settings.getInt(keyExtraChecks) == -1 ? false : Settings.getInt(keyExtraChecks) == 1;
    itemUseThreshold = 0;
    safeMode = Settings.getInt(keySafeMode) == 1;
    shortDelay = 50L;
    longDelay = 200L;
    guardTask = new GuardTask();
    itemTask = new ItemTask();
    huntTask = new HuntTask();
    strictMode = Settings.getInt(keyStrictMode) == 1;
    sortTask = new SortTask();
    cleanTask = new CleanTask();
    shopTask = new ShopTask();
    checkTask = new CheckTask();
    syncTask = new SyncTask();
    restTask = new RestTask();
    savedMode = 0;
    tradeDelay = 50L;
    antiIdle = Settings.getInt(keyAntiIdle) == 1;
    cycleEnabled = false;
    cycleMode = 0;
    lastQuestRefreshTime = 0L;
    lastAttackTime = 0L;
    lastZoneCycleTime = 0L;
    new SyncVector();
    tradeHigh = 0;
    // Trade bounds start at 0 each; the trading command refuses to start while both are 0 or less.
    tradeLow = 0;
    // saved party: leader name followed by the names to invite
    if (Settings.getBytes(keyParty) != null) {
      try {
        ByteArrayInputStream stream = new ByteArrayInputStream(Settings.getBytes(keyParty));
        DataInputStream input;
        // The record starts with the leader's name written by saveParty; an empty name stands for
        // no leader, mirroring saveParty writing "" for null.
        if ((partyLeader = (input = new DataInputStream(stream)).readUTF()).equals("")) {
          partyLeader = null;
        }
        // The count is read as a signed byte, as saveParty writes it with writeByte; a list of
        // more than 127 names reads back as a negative count, and then no names are loaded.
        byte count = input.readByte();
        for (byte i = 0; i < count; i++) {
          partyList.addElement(input.readUTF());
        }
        // A cut or broken record throws into the empty catch; names read before the failure stay
        // in partyList.
        input.close();
        stream.close();
      } catch (Exception e) {}
    }
    // -1 marks a free slot; contains, addValue and removeValue all rely on this marker.
    for (int i = 0; i < sellList.length; i++) {
      sellList[i] = -1;
    }
    for (int i = 0; i < pickList.length; i++) {
      pickList[i] = -1;
    }
    // Every map gets an empty pair of lists up front, so the waypoint code can call list methods
    // on any map index without null checks.
    for (int i = 0; i < waypointX.length; i++) {
      waypointX[i] = new SyncVector();
      waypointY[i] = new SyncVector();
    }
    // Each delay is stored as text; a value that does not parse as a long leaves the default in
    // place.
    if (Settings.getString(keyActionDelay) != null) {
      try {
        actionDelay = Long.parseLong(Settings.getString(keyActionDelay));
      } catch (Exception e) {}
    }
    // The presence check uses Settings.getString while the value is read through
    // RecordStorage.readString; a value that fails to parse leaves the threshold at 0.
    if (Settings.getString(keyItemThreshold) != null) {
      try {
        itemUseThreshold = Integer.parseInt(RecordStorage.readString(keyItemThreshold));
      } catch (Exception e) {}
    }
    if (Settings.getString(keyShortDelay) != null) {
      try {
        shortDelay = Long.parseLong(Settings.getString(keyShortDelay));
      } catch (Exception e) {}
    }
    if (Settings.getString(keyLongDelay) != null) {
      try {
        longDelay = Long.parseLong(Settings.getString(keyLongDelay));
      } catch (Exception e) {}
    }
    if (Settings.getString(keyTradeDelay) != null) {
      try {
        tradeDelay = Long.parseLong(Settings.getString(keyTradeDelay));
      } catch (Exception e) {}
    }
    if (Settings.getString(keySavedMode) != null) {
      try {
        savedMode = Integer.parseInt(RecordStorage.readString(keySavedMode));
      } catch (Exception e) {}
    }
    if (Settings.getString(keyArea) != null) {
      // Stored as four integers joined by ";" in the order left, top, right, bottom; a bad part
      // stops the parsing there, so for "1;2;x;4" left and top are set while right and bottom keep
      // their old values.
      String[] parts = split(Settings.getString(keyArea), ";");
      try {
        AreaSettings.left = Integer.parseInt(parts[0]);
        AreaSettings.top = Integer.parseInt(parts[1]);
        AreaSettings.right = Integer.parseInt(parts[2]);
        AreaSettings.bottom = Integer.parseInt(parts[3]);
      } catch (Exception e) {}
    }
    // Waypoints can load only now, after the 200 list pairs have been created above.
    loadWaypoints();
    // The config, options and filter screens load their own saved values after this class's
    // defaults exist.
    ConfigScreen.loadConfig();
    OptionsScreen.loadOptions();
    FilterScreen.loadFilter();
    new SyncVector();
  }

  // format: "map,x.y@x.y@_map,x.y@_"
  private static void loadWaypoints() {
    String saved;
    if ((saved = Settings.getString(keyWaypoints)) != null) {
      try {
        String[] maps = split(saved, "_");
        for (int i = 0; i < maps.length; i++) {
          try {
            if (maps[i].length() > 0) {
              String[] mapParts;
              int mapId = Integer.parseInt((mapParts = split(maps[i], ","))[0]);
              String[] points = split(mapParts[1], "@");
              waypointX[mapId].removeAllElements();
              waypointY[mapId].removeAllElements();
              for (int j = 0; j < points.length; j++) {
                try {
                  if (points[j].length() > 0) {
                    String[] coords = split(points[j], ".");
                    waypointX[mapId].addElement(new Integer(Integer.parseInt(coords[0])));
                    waypointY[mapId].addElement(new Integer(Integer.parseInt(coords[1])));
                  }
                } catch (Exception e) {}
              }
            }
          } catch (Exception e) {}
        }
        return;
      } catch (Exception e) {
        return;
      }
    }
  }

  /**
   * Counts the null entries of the player's storage array; the storage must already be known,
   * which is why the merge path in run() asks for it first when it is null.
   */
  public static int freeStorageSlots() {
    Job[] storage = Player.getPlayer().storage;
    int free = 0;
    for (int i = 0; i < storage.length; i++) {
      if (storage[i] == null) {
        free++;
      }
    }
    return free;
  }

  /**
   * Main loop, run on the thread from start(). Each pass either pauses, or ticks the current task
   * and then runs the helper steps in a fixed order, followed by the steps that run without a
   * task: the cycle, party upkeep, watched items, item detail requests and the popup. An exception
   * anywhere in a pass is swallowed by the catch at the end, so one failed pass does not end the
   * thread; the loop only ends when running turns false.
   */
  @Override
  public void run() {
    while (running) {
      try {
        long loopStart = System.currentTimeMillis();
        // A requested pause lasts 3000 ms plus up to 2000 random ms, so three to five seconds;
        // continue skips the rest of the pass, including the 50 ms pacing at the end.
        if (pauseRequested) {
          pauseRequested = false;
          long pause = 3000L + (long) (Math.random() * 2000.0);
          System.out.println(new StringBuilder(msgPause).append(pause).append("").toString());
          Util.sleep(pause);
          continue;
        }
        if (current != null) {
          // Progress is levelExp * 100 / expTable[level], so 4500 of 5000 gives 90. When it
          // reaches the configured percent, the running task is saved as the one to resume and the
          // ReturnTask is pushed; the instanceof test keeps a second ReturnTask from being pushed
          // over the first.
          if (expStop && !(current instanceof ReturnTask)
              && Player.getPlayer().levelExp * 100L / GameScreen.expTable[Player.getPlayer().level] >= ConfigScreen.expStopPercent) {
            ReturnTask.resumeTask = current;
            returnTask.prepare();
            push(returnTask);
            continue;
          }
          // Uses item 257 when statusValue reaches the threshold, at most once every 1200 ms;
          // findItem is called twice, and the slot comes from the second call.
          if (itemUseThreshold > 0 && Player.getPlayer().statusValue >= itemUseThreshold
              && System.currentTimeMillis() - lastItemUseTime >= 1200L && findItem(257) != null) {
            lastItemUseTime = System.currentTimeMillis();
            ServerActions.getInstance().sendByteB(findItem(257).slot);
          }
          // Keeps the player's active quest the same as Task.quest; only a hunt in mode 1 leaves
          // the player's quest alone.
          if (current instanceof HuntTask) {
            if (huntTask.mode != 1 && (Player.getPlayer().quest == null
                || Player.getPlayer().quest.template.id != Task.quest.template.id)) {
              Player.getPlayer().quest = Task.quest;
            }
          } else if (Player.getPlayer().quest == null || Player.getPlayer().quest.template.id != Task.quest.template.id) {
            Player.getPlayer().quest = Task.quest;
          }
          // The periodic check only runs while extraChecks is on, and it runs before the task's
          // tick.
          if (extraChecks) {
            Task.periodicCheck();
          }
          // The task ticks first, then the helpers run in a fixed order; each helper checks its
          // own flags, so the order only matters when several act in the same pass.
          current.tick();
          checkReset();
          autoPotion();
          processUpgrades();
          autoSell();
          autoBuy();
          combineStones();
          // Only while leveling with a stage limit set and a quest short of its last stage. The
          // loop walks forward from the next stage and stops at the first stage whose required
          // level is above the player's, at the stage limit, or past lastStage. With stage 2,
          // stages 3 and 4 within the player's level, stage 5 above it and a limit of 10, the loop
          // stops at 5 and stage 5 is requested.
          if (Player.getPlayer().stageLimit > 0 && current instanceof LevelingTask && Task.quest != null
              && Task.quest.stage < Task.quest.template.lastStage) {
            QuestTemplate template = Task.quest.template;
            int stage;
            for (stage = Task.quest.stage + 1; stage <= template.lastStage
                && template.stages[stage].requiredLevel <= Player.getPlayer().level
                && stage < Player.getPlayer().stageLimit; stage++) {}
            if (stage > 0) {
              showMessage(new StringBuilder(msgQuestAdvance).append(template.name).append(" ").append(stage)
                  .append(msgCountSuffix).toString());
              Service.getInstance().advanceQuest(template.id, stage);
            }
          }
          // Spends free points while leveling. The chosen stat is 3 when the player uses the
          // alternate stat, else 0. With 100 or more points, 40 go to stat 2 and 60 to the chosen
          // stat, so 250 points spend 100 now and the rest on later passes once the server has
          // updated the count; with fewer than 100, all of them go to the chosen stat.
          if (Player.getPlayer().freePoints > 0 && current instanceof LevelingTask) {
            int stat = Player.getPlayer().usesAltStat() ? 3 : 0;
            if (Player.getPlayer().freePoints >= 100) {
              showMessage(new StringBuilder(msgPointsPrefix).append(Stats.names[stat]).append(msgPointsMid)
                  .append(Stats.names[2]).append(msgPointsSuffix).toString());
              Service.getInstance().addPoints(2, 40);
              Service.getInstance().addPoints(stat, 60);
            } else {
              showMessage(new StringBuilder(msgPointsPrefix).append(Stats.names[stat]).append(" ")
                  .append(Player.getPlayer().freePoints).append(msgCountSuffix).toString());
              Service.getInstance().addPoints(stat, Player.getPlayer().freePoints);
            }
            Waiter.refreshStats();
          }
          // Gem merging only starts in a city or at home, with auto merge on, between 1 and 9 free
          // bag slots, rank above 9, and at least one gem level that holds four or more items.
          if ((Config.isCity(Config.mapId) || Config.isHome(Config.mapId)) && Player.autoMerge && freeSlots() > 0
              && freeSlots() < 10 && Player.getPlayer().rank > 9 && canMerge()) {
            boolean atHome;
            // At home a return item is used: item 37 if held, else 35, else one is bought from
            // shop panel 4 and item 35 is looked up again after a wait of up to 2 s.
            if (atHome = Config.isHome(Config.mapId)) {
              Job scroll;
              if ((scroll = findItem(37)) == null && (scroll = findItem(35)) == null) {
                GameScreen.openPanel(4, 0, 0);
                Util.sleep(100L);
                Service.getInstance().buyItem(9, 6, 1);
                Waiter.waitFor(2000L);
                scroll = findItem(35);
              }
              if (scroll != null) {
                ServerActions.getInstance().sendAction(scroll.slot, 5);
                Config.onReturn();
              }
            }
            // In a city, opens panel 6 and merges level by level; item ids equal to the level
            // number are taken as gems of that level, up to the level below the top.
            if (Config.isCity(Config.mapId)) {
              GameScreen.openPanel(6, 1, 1);
              Waiter.waitFor(2000L);
              SyncVector group = new SyncVector();
              merge: for (int level = 0; level < Player.gemLevels - 1; level++) {
                group.removeAllElements();
                for (int slot = 0; slot < Player.getPlayer().inventory.length; slot++) {
                  Job item;
                  if ((item = Player.getPlayer().inventory[slot]) != null && item.template.itemId == level) {
                    group.addElement(item);
                  }
                }
                while (group.size() >= 4) {
                  // merge 4, 16 or more items at once while gold allows
                  int count = 1;
                  int next = level;
                  // Starting from count 1, each step multiplies count by four and moves one level
                  // up while that level's merge cost is within the player's gold, count * 4 still
                  // fits the group and count is below 16. With 20 items and enough gold this gives
                  // 1, 4, 16 and stops at 16; with 7 items it stops at 4; if the first cost is
                  // above the gold, count stays 1 and merging ends for every level.
                  for (; next < Player.gemLevels - 1 && GameScreen.mergeCosts[next] <= Player.getPlayer().gold
                      && count << 2 <= group.size() && count < 16; count <<= 2, next++) {}
                  if (count == 1) {
                    break merge;
                  }
                  // The chosen items go into a fresh 24-slot array and are cleared from the local
                  // inventory before the request, so they are not grouped again while the merge is
                  // in flight.
                  GameScreen.mergeSlots = new Job[24];
                  for (int k = 0; k < count; k++) {
                    Job item = (Job) group.elementAt(0);
                    GameScreen.mergeSlots[k] = item;
                    Player.getPlayer().inventory[item.slot] = null;
                    group.removeElementAt(0);
                  }
                  Service.getInstance().mergeItems(GameScreen.mergeSlots);
                  Waiter.waitFor(2000L);
                  // If slot 0 of the merge array holds an item after the wait, that item is put
                  // back into the inventory at its own slot.
                  if (GameScreen.mergeSlots[0] != null) {
                    Player.getPlayer().inventory[GameScreen.mergeSlots[0].slot] = GameScreen.mergeSlots[0];
                  }
                }
              }
              Screens.refresh();
            }
            // The storage is asked for only while it is unknown, with a wait of up to 7 s for the
            // reply.
            if (Player.getPlayer().storage == null) {
              Service.getInstance().requestStorage(4);
              Waiter.waitFor(7000L);
            }
            // Walks to character 5 when it is more than 22 units away on either axis, before the
            // storage dialog opens.
            if (GameScreen.findCharacter(5) != null
                && (Math.abs(GameScreen.findCharacter(5).x - Player.getPlayer().x) > 22
                    || Math.abs(GameScreen.findCharacter(5).y - Player.getPlayer().y) > 22)) {
              Player.moveTo(GameScreen.findCharacter(5).x, GameScreen.findCharacter(5).y);
            }
            GameScreen.getInstance().showDialog(4);
            // Stores each top-level gem while free storage slots remain; the free count is lowered
            // locally because the storage array is not read again between the store requests.
            int free = freeStorageSlots();
            for (int i = 0; i < Player.getPlayer().inventory.length; i++) {
              Job item;
              if ((item = Player.getPlayer().inventory[i]) != null && item.template.itemId == Player.gemLevels - 1
                  && free > 0) {
                Service.getInstance().storeItem(item.slot);
                free--;
              }
            }
            // After a trip home the task state is reset, as the task's place has changed.
            if (atHome) {
              Task.resetState();
            }
            if (Player.autoMerge) {
              GameScreen.getInstance().refreshInventory();
              Service.getInstance().finishStorage();
              GameScreen.getInstance().refreshPanels();
            }
          }
          // Anti-idle: any change of position restarts the timer. After 300000 ms (five minutes)
          // without one, and only when Npc.isRunning() is false, Npc.begin() is called, then after
          // 500 ms the player walks back to the last spot and the timer restarts.
          if (GameScreen.currentScreen instanceof World && antiIdle) {
            if (Player.getPlayer().x != lastX || Player.getPlayer().y != lastY) {
              lastMoveTime = System.currentTimeMillis();
              lastX = Player.getPlayer().x;
              lastY = Player.getPlayer().y;
            }
            if (System.currentTimeMillis() - lastMoveTime >= 300000L && !Npc.isRunning()) {
              Npc.begin();
              Util.sleep(500L);
              Player.moveTo(lastX, lastY);
              lastMoveTime = System.currentTimeMillis();
            }
          }
          // Separate from the configurable check above: at 90 percent of the level's exp the task
          // stack is dropped, every controller is stopped and the world view is shown.
          if (expStop && Player.getPlayer().levelExp * 100L / GameScreen.expTable[Player.getPlayer().level] >= 90L) {
            current = null;
            Controller.getInstance().stopAll();
            World.getInstance().show();
          }
        }
        if (GameScreen.currentScreen instanceof World && cycleEnabled) {
          runCycle();
        }
        // Party upkeep and watched items run on every pass, whether or not a task is running; each
        // limits itself by its own timer.
        maintainParty();
        useWatchedItems();
        // While panel 4 or 5 is open, asks for the details of each equipment item (16 slots) or
        // extra slot (5 slots) that has none yet; the request is sent again on every pass until
        // the details arrive.
        if (GameScreen.panelOpen) {
          if (GameScreen.panelType == 4) {
            for (int i = 0; i < 16; i++) {
              Job item;
              if ((item = Player.getPlayer().equipment[i]) != null && item.details == null) {
                Service.getInstance().requestItemInfo(item.container, item.slot);
              }
            }
          }
          if (GameScreen.panelType == 5) {
            for (int i = 0; i < 5; i++) {
              Job item;
              if ((item = Player.getPlayer().extraSlots[i]) != null && item.details == null) {
                Service.getInstance().requestItemInfo(item.container, item.slot);
              }
            }
          }
        }
        // A popup with the first server name appears once every 600000 ms (ten minutes), counted
        // from start() or the last popup.
        if (System.currentTimeMillis() - lastPopupTime >= 600000L) {
          lastPopupTime = System.currentTimeMillis();
          MessagePopup.enqueue(new StringBuilder(msgPopupPrefix).append((String) Servers.names.firstElement()).toString(), 80,
              BitmapFont.fallbackFont);
        }
        long elapsed;
        // Sleeps for the rest of 50 ms: a pass that took 30 ms sleeps 20, and one that took 50 ms
        // or more does not sleep.
        Thread.sleep((elapsed = System.currentTimeMillis() - loopStart) < 50L ? 50L - elapsed : 0L);
      } catch (Exception e) {}
    }
  }

  /**
   * Removes the id so that useWatchedItems no longer uses that item.
   */
  public static void unwatchItem(int id) {
    watchedItems.removeElement(id);
  }

  private static void saveWaypoints() {
    String saved = "";
    for (int i = 0; i < waypointX.length; i++) {
      if (waypointX[i].size() > 0) {
        String points = "";
        for (int j = 0; j < waypointX[i].size(); j++) {
          String withX = points + waypointX[i].elementAt(j) + ".";
          points = withX + waypointY[i].elementAt(j) + "@";
        }
        saved = saved + i + "," + points + "_";
      }
    }
    Settings.putString(keyWaypoints, saved);
  }

  /**
   * Returns every inventory item with the given id in slot order; combineStones and
   * processUpgrades take from the end of this list.
   */
  public static SyncVector findItems(int id) {
    Job[] inventory = Player.getPlayer().inventory;
    SyncVector found = new SyncVector();
    for (int i = 0; i < inventory.length; i++) {
      Job item;
      if ((item = inventory[i]) != null && item.template.itemId == id) {
        found.addElement(item);
      }
    }
    return found;
  }

  /**
   * One zone-change cycle: saves the map, zone and position, travels to a neighbouring map,
   * attacks the first NPC there whose type is neither 0 nor 1 twice with 500 ms between, travels
   * back, asks for the saved zone again until it is reached, and walks back to the saved spot. The
   * StringBuilder lines only build text and send nothing. lastZoneCycleTime is stamped at the end,
   * or at once when the first travel fails.
   */
  private static void changeZoneCycle() {
    long cycleStart = System.currentTimeMillis();
    savedMap = Config.mapId;
    savedZone = Config.levelId;
    savedX = Player.getPlayer().x;
    savedY = Player.getPlayer().y;
    new StringBuilder(logCycleStart).append(savedMap).append(logZoneLabel).append(savedZone).append(logPosLabel)
        .append(savedX).append(",").append(savedY).append(")");
    int otherMap;
    // The other map is the one below, or the one above for map 0: map 5 goes to 4, and map 0 goes
    // to 1.
    if ((otherMap = savedMap - 1) < 0) {
      otherMap = savedMap + 1;
      logAltMap.concat(String.valueOf(otherMap));
    }
    long travelStart = System.currentTimeMillis();
    // A failed first travel ends the cycle early but still stamps the time, so runCycle waits the
    // full ten minutes before trying again.
    if (!Config.travelTo(otherMap)) {
      new StringBuilder(logTravelTo).append(otherMap).append(logTravelFailed);
      lastZoneCycleTime = System.currentTimeMillis();
      return;
    }
    // Short pause after arriving, before the NPC list is read.
    Util.sleep(500L);
    new StringBuilder(logTravelTo).append(otherMap).append(logTravelDone)
        .append(System.currentTimeMillis() - travelStart).append(logNowAt).append(Config.mapId);
    Npc target = null;
    if (GameScreen.npcs != null) {
      for (int i = 0; i < GameScreen.npcs.size(); i++) {
        Npc npc;
        // Takes the first listed NPC whose type is neither 0 nor 1; when there is none, the cycle
        // only travels back.
        if ((npc = (Npc) GameScreen.npcs.elementAt(i)) != null && npc.type != 0 && npc.type != 1) {
          target = npc;
          break;
        }
      }
    }
    if (target != null) {
      QuestProgress quest;
      // The first quest is refreshed before the attack only when the player has one.
      if ((quest = Player.getPlayer().quest) != null) {
        Service.getInstance().refreshQuest(quest.template.id);
        new StringBuilder(logQuestRefresh).append(quest.template.id).append(")");
      }
      Player.moveTo(target.x, target.y);
      Util.sleep(500L);
      SyncVector targets;
      (targets = new SyncVector()).addElement(target);
      // Sends a one-NPC target list in mode 1, and sends it once more after 500 ms.
      ServerActions.getInstance().sendListsByMode(targets, new SyncVector(), 1);
      new StringBuilder(logAttackFirst).append(target.id).append(logAt).append(target.x).append(",").append(target.y)
          .append(")");
      Util.sleep(500L);
      ServerActions.getInstance().sendListsByMode(targets, new SyncVector(), 1);
      new StringBuilder(logAttackSecond).append(target.id);
      Util.sleep(300L);
    } else {
      new StringBuilder(logNoNpc).append(Config.mapId);
    }
    long returnStart = System.currentTimeMillis();
    // A failed return trip does not stop the cycle; the zone check and the walk back still run on
    // whatever map the player is on.
    if (!Config.travelTo(savedMap)) {
      new StringBuilder(logReturnTo).append(savedMap).append(logReturnFailed);
    } else {
      Util.sleep(500L);
      new StringBuilder(logReturnTo).append(savedMap).append(logTravelDone)
          .append(System.currentTimeMillis() - returnStart).append("");
    }
    // When the zone differs after returning, picks the slot of item 37, else of item 35, else -1.
    // Without either item it first walks to character 13, but only when it is present, not in
    // state 15, and more than 22 units away on either axis.
    if (Config.levelId != savedZone) {
      new StringBuilder(logZoneChange).append(Config.levelId).append(logZoneTarget).append(savedZone);
      int slot;
      if ((slot = findItemSlot(37)) == -1) {
        slot = findItemSlot(35);
      }
      Player keeper;
      if (slot == -1 && (keeper = GameScreen.findCharacter(13)) != null && keeper.state != 15
          && (Math.abs(keeper.x - Player.getPlayer().x) > 22 || Math.abs(keeper.y - Player.getPlayer().y) > 22)) {
        Player.moveTo(keeper.x, keeper.y);
        Util.sleep(100L);
      }
      int itemSlot = slot == -1 ? -1 : slot;
      // Asks for the saved zone with the item slot and waits up to 3 s for the zone to change.
      ServerActions.getInstance().sendByteJ(savedZone, itemSlot);
      Config.waitZoneChange(3000L);
      int attempts = 0;
      // Keeps asking until the zone matches, with no upper limit on attempts. Each retry waits the
      // seconds given in Screens.waitSeconds, clearing it so the value is used once, or 3 s when
      // it is 0, and then sends the request again.
      while (Config.levelId != savedZone) {
        attempts++;
        if (Screens.waitSeconds > 0) {
          int seconds = Screens.waitSeconds;
          Screens.waitSeconds = 0;
          new StringBuilder(logZoneRetry).append(attempts).append(logWaitPrefix).append(seconds).append(logWaitSuffix);
          Util.sleep(seconds * 1000L);
        } else {
          new StringBuilder(logZoneRetry).append(attempts).append(logRetryDefault);
          Util.sleep(3000L);
        }
        ServerActions.getInstance().sendByteJ(savedZone, itemSlot);
        Config.waitZoneChange(3000L);
      }
      new StringBuilder(logZoneReached).append(Config.levelId).append(logAttempts).append(attempts);
    }
    // Walks back to the saved spot and stamps the time, so the next cycle waits ten minutes from
    // here.
    Player.moveTo(savedX, savedY);
    new StringBuilder(logBackTo).append(savedX).append(",").append(savedY).append(logBackSuffix);
    lastZoneCycleTime = System.currentTimeMillis();
    new StringBuilder(logCycleTime).append(System.currentTimeMillis() - cycleStart).append("");
  }

  /**
   * Drops the item from the upgrade queue; processUpgrades will no longer work on it.
   */
  public static void dequeue(Job item) {
    upgradeQueue.removeElement(item);
  }

  /**
   * True while the item is still in the upgrade queue; enqueue uses the same test to avoid
   * duplicates.
   */
  public static boolean isQueued(Job item) {
    return upgradeQueue.contains(item);
  }

  /**
   * Totals the amount of an item id: a stackable entry adds its quantity and any other adds 1, so
   * stacks of 5 and 7 give 12. canMerge uses this to find four or more gems of a level.
   */
  public static int countItems(int id) {
    Job[] inventory = Player.getPlayer().inventory;
    int count = 0;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null && inventory[i].template.itemId == id) {
        if (inventory[i].template.stackable) {
          count += inventory[i].quantity;
        } else {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Every 2 s, walks the watched ids. An id whose item is held is used through its first slot
   * unless an effect whose item id equals the item's effectId is active; the labelled continue
   * keeps the id in that case. An id with no matching item left is removed, and i is stepped back
   * so the next id is not skipped.
   */
  static void useWatchedItems() {
    Player player = Player.getPlayer();
    if (System.currentTimeMillis() - lastWatchCheckTime > 2000L) {
      items: for (int i = 0; i < watchedItems.size(); i++) {
        int id;
        Template template = TemplateRegistry.find((short) (id = ((Integer) watchedItems.elementAt(i)).intValue()));
        if (hasItem(id)) {
          // skip while the item's effect is still active
          for (int j = 0; j < player.effects.size(); j++) {
            Effect effect;
            if ((effect = (Effect) player.effects.elementAt(j)) != null && effect.template.itemId == template.effectId) {
              continue items;
            }
          }
          int slot;
          if ((slot = findItemSlot(id)) >= 0) {
            ServerActions.getInstance().sendByteB(slot);
            continue;
          }
        }
        watchedItems.removeElementAt(i);
        i--;
      }
      lastWatchCheckTime = System.currentTimeMillis();
    }
  }

  /**
   * Returns false when there is no leader or the name is already in the party. When this player is
   * the leader, a name on partyList is accepted; otherwise only the leader's own name is accepted,
   * and only when the party has more than one member and this player's name is the label of its
   * first member.
   */
  public static boolean isTrusted(String name) {
    if (partyLeader != null && !isInParty(name)) {
      String ownName;
      if ((ownName = Player.getPlayer().name).equals(partyLeader)) {
        if (isListed(name)) {
          return true;
        }
      } else if (GameScreen.partyMembers.size() > 1
          && ownName.equals(((MapOwner) GameScreen.partyMembers.firstElement()).label) && name.equals(partyLeader)) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Counts this player as being in the party, and otherwise matches the name against the labels of
   * the party members; isPartyMember does the same without the self check.
   */
  public static boolean isInParty(String name) {
    if (name.equals(Player.getPlayer().name)) {
      return true;
    }
    for (int i = 0; i < GameScreen.partyMembers.size(); i++) {
      if (((MapOwner) GameScreen.partyMembers.elementAt(i)).label.equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Runs a whole gold trade in order, giving up when a step times out. It walks closer if the
   * other player is more than 50 units away on either axis, asks for the trade and waits 2 s for
   * it to open, offers the gold from GameUtils.tradeAmount with an empty 12-slot item list, waits
   * 2 s for the other side to reach state 1, confirms, and waits 1 s for state 2. Each wait polls
   * every 100 ms; the last two timeouts cancel the trade, and only the last one shows no message.
   */
  public static void tradeWith(String name) {
    Player self = Player.getPlayer();
    Player other;
    if ((other = Util.findPlayer(name)) == null) {
      showMessage(new StringBuilder(msgTradeFailPrefix).append(name).append(msgTradeFailSuffix).toString());
      return;
    }
    if (Math.abs(self.x - other.x) > 50 || Math.abs(self.y - other.y) > 50) {
      Player.moveTo(other.x, other.y);
      Util.sleep(100L);
    }
    Service.getInstance().requestTrade(other.id);
    long requestTime = System.currentTimeMillis();
    while (!GameScreen.tradeOpened) {
      if (System.currentTimeMillis() - requestTime >= 2000L) {
        showMessage(new StringBuilder(msgTradeFailPrefix).append(other.name).append(msgTradeFailSuffix).toString());
        return;
      }
      Util.sleep(100L);
    }
    // The gold amount comes from the tradeHigh and tradeLow bounds set elsewhere; the same value
    // is stored on the screen before it is offered.
    int gold = GameUtils.tradeAmount(tradeHigh, tradeLow);
    GameScreen.getInstance().tradeGold = gold;
    GameScreen.tradeItems = new Job[12];
    Service.getInstance().offerTrade(gold, GameScreen.tradeItems);
    GameScreen.getInstance().tradeState = 1;
    long offerTime = System.currentTimeMillis();
    while (GameScreen.getInstance().remoteTradeState != 1) {
      if (System.currentTimeMillis() - offerTime >= 2000L) {
        Service.getInstance().cancelTrade();
        showMessage(new StringBuilder(msgTradeFailPrefix).append(other.name).append(msgTradeFailSuffix).toString());
        return;
      }
      Util.sleep(100L);
    }
    Service.getInstance().confirmTrade();
    long confirmTime = System.currentTimeMillis();
    while (GameScreen.getInstance().remoteTradeState != 2) {
      if (System.currentTimeMillis() - confirmTime >= 1000L) {
        Service.getInstance().cancelTrade();
        return;
      }
      Util.sleep(100L);
    }
  }

  /**
   * True when any inventory slot holds the id; the same test decides in useWatchedItems whether a
   * watched id is kept.
   */
  public static boolean hasItem(int id) {
    Job[] inventory = Player.getPlayer().inventory;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null && inventory[i].template.itemId == id) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the array index of the first item with the id, or -1; elsewhere the code sends the
   * item's own slot field, which is not always the same number.
   */
  public static int findItemSlot(int id) {
    Job[] inventory = Player.getPlayer().inventory;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null && inventory[i].template.itemId == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the first matching item in slot order, or null when none is held.
   */
  public static Job findItem(int id) {
    Job[] inventory = Player.getPlayer().inventory;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null && inventory[i].template.itemId == id) {
        return inventory[i];
      }
    }
    return null;
  }

  /**
   * Moves each value above 0 into the first -1 slot at or before it, keeping their order. For {-1,
   * 5, -1, 7}, 5 moves to index 0 and then 7 to index 1, giving {5, 7, -1, -1}. A 0 is neither
   * moved nor treated as free.
   */
  public static void compact(short[] values) {
    for (int i = 0; i < values.length; i++) {
      if (values[i] > 0) {
        for (int j = 0; j <= i; j++) {
          if (values[j] == -1) {
            values[j] = values[i];
            values[i] = -1;
            break;
          }
        }
      }
    }
  }

  /**
   * Turns a byte array into text: every byte but the last two is mixed with its position and two
   * key bytes, and the last two bytes hold a 16-bit checksum of the result. When the key is empty,
   * the checksum does not match, or the bytes are not valid UTF-8, the result is the empty string.
   */
  private static String decode(byte[] data) {
    int length = data.length - 2;
    byte[] key = {};
    if (key.length == 0) return "";
    byte[] decoded = new byte[length];
    for (int i = 0; i < length; i++) {
      decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
          & 0xff);
    }
    // the last two bytes hold a checksum of the decoded text
    int checksum = 0;
    // The checksum is h = h * 31 + byte, kept to 16 bits; decoded bytes 1 and 2 give (0 * 31 + 1)
    // * 31 + 2 = 33, which the last two input bytes must hold as a big-endian pair.
    for (int i = 0; i < length; i++) {
      checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
    }
    if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
      return "";
    }
    try {
      return new String(decoded, 0, length, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Steps back to the task under the current one; current must not be null, and popping the last
   * task leaves null.
   */
  public static void popTask() {
    current = current.previous;
  }

  /**
   * Linear search; searching for -1 finds a free slot.
   */
  public static boolean contains(short[] values, short value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Counts the separators first to size the array exactly: n separators give n + 1 parts, empty
   * parts included. split("a,,b", ",") gives "a", "" and "b", and text without the separator gives
   * a one-element array. The separator must not be empty, since the counting loop would then never
   * move forward.
   */
  public static String[] split(String text, String separator) {
    int count = 0;
    int length = separator.length();
    int index = text.indexOf(separator, 0);
    while (index != -1) {
      index = text.indexOf(separator, index + length);
      count++;
    }
    String[] parts = new String[count + 1];
    int next = text.indexOf(separator);
    int start = 0;
    int part = 0;
    while (next != -1) {
      parts[part] = text.substring(start, next);
      start = next + length;
      next = text.indexOf(separator, start);
      part++;
    }
    parts[part] = text.substring(start, text.length());
    return parts;
  }

  /**
   * Sets up the shared move task for the current zone and pushes it over the running task, so the
   * running task resumes when the move task is popped.
   */
  public static void startMove(int targetId, int mapId) {
    moveTask.setup(targetId, mapId, Config.levelId);
    push(moveTask);
  }

  /**
   * Buys consumables in a city or at home when auto buy is on, more than one slot is free, rank is
   * above 3, the buy level is at most 50 and no consumable of that level is held. Two are bought,
   * or one while an effect of category 0 is active. Level 50 maps to shop item 7 and any other
   * level to level / 10, so level 30 buys item 3; the sleeps space out opening the panel and
   * buying.
   */
  static void autoBuy() {
    Player player = Player.getPlayer();
    int free = freeSlots();
    if ((Config.isCity(Config.mapId) || Config.isHome(Config.mapId)) && Player.autoBuy && free > 1
        && player.rank > 3 && Player.buyLevel <= 50 && countConsumables(Player.buyLevel) == 0) {
      int amount = 2;
      for (int i = 0; i < player.effects.size(); i++) {
        if (((Effect) player.effects.elementAt(i)).template.category == 0) {
          amount--;
          break;
        }
      }
      Util.sleep(200L);
      GameScreen.openPanel(4, 0, 0);
      Util.sleep(200L);
      if (Player.buyLevel == 50) {
        Service.getInstance().buyItem(9, 7, amount);
      } else {
        Service.getInstance().buyItem(9, Player.buyLevel / 10, amount);
      }
      Util.sleep(200L);
      return;
    }
  }

  /**
   * Frees every slot holding the value without shifting the others; compact can close the gaps
   * afterwards.
   */
  public static void removeValue(short[] values, short value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i] == value) {
        values[i] = -1;
      }
    }
  }

  /**
   * Clearing running ends the loop after the current pass, and the interrupt cuts short a sleep
   * inside it.
   */
  public void stop() {
    running = false;
    if (thread != null) {
      thread.interrupt();
    }
  }

  /**
   * Decides in a fixed order: auto collect takes everything, then the pick list, then gems of
   * category 26 at or above minGemLevel - 1, then categories 16 and 17 by minWeaponLevel, category
   * 19 by pickSpecial, rare or named non-equipment by their flags, and equipment by
   * minEquipmentLevel. Anything else is left on the ground.
   */
  public static boolean shouldPickUp(Template template) {
    if (autoCollect) {
      return true; // the bot menu's auto-collect (123): every item
    }
    // Only entries of 0 or more are compared, so free -1 slots never match.
    for (int i = 0; i < pickList.length; i++) {
      if (pickList[i] >= 0 && template.itemId == pickList[i]) {
        return true;
      }
    }
    if (template.category == 26) {
      if (Player.pickGems && template.itemId >= Player.minGemLevel - 1) {
        return true;
      }
      return false;
    }
    // Categories 16 and 17 skip this block and are judged by the weapon settings after it.
    if (template.category != 16 && template.category != 17) {
      if (template.category == 19) {
        return Player.pickSpecial;
      }
      if (!template.isEquipment()) {
        if (template.isRare()) {
          return Player.pickRare;
        }
        // Named items are category 27 whose title starts with namePrefixPick; other non-equipment
        // items that are not rare are skipped.
        if (template.category == 27 && template.title.startsWith(namePrefixPick)) {
          return Player.pickNamed;
        }
        return false;
      }
      if (Player.pickEquipment && template.tier >= Player.minEquipmentLevel) {
        return true;
      }
      return false;
    }
    if (Player.pickWeapons && template.tier >= Player.minWeaponLevel) {
      return true;
    }
    return false;
  }

  /**
   * Only while the player is alive and in neither state 14 nor state 5. Mana: a potion of kind 17
   * when mp falls below maxMp * manaPercent / 100, at most once every 500 ms. Health: a potion of
   * kind 16 when hp falls below maxHp * healPercent / 100 (with maxHp 1000 and 40 percent, below
   * 400), at most once every 2 s.
   */
  static void autoPotion() {
    if (Player.getPlayer().state != 14 && Player.getPlayer().state != 5 && Player.getPlayer().hp > 0) {
      if (Player.autoMana && System.currentTimeMillis() - lastManaTime > 500L
          && Player.getPlayer().mp < Player.getPlayer().maxMp * Player.manaPercent / 100) {
        Player.getPlayer().usePotion(17);
        lastManaTime = System.currentTimeMillis();
      }
      if (Player.autoHeal && System.currentTimeMillis() - Player.getPlayer().lastHealTime > 2000L
          && Player.getPlayer().hp < Player.getPlayer().maxHp * Player.healPercent / 100) {
        // The heal potion is skipped while an effect of kind 21 has at least 2 s left; with
        // duration 10 started at second 100 and now at 105, 5 s are left, so no potion is used.
        int active = 0;
        int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
        for (int i = 0; i < Player.getPlayer().effects.size(); i++) {
          Effect effect;
          if ((effect = (Effect) Player.getPlayer().effects.elementAt(i)).template.kindCode == 21
              && effect.duration - (nowSeconds - effect.startSecond) >= 2) {
            active = 1;
            break;
          }
        }
        if (active == 0) {
          Player.getPlayer().usePotion(16);
          Player.getPlayer().lastHealTime = System.currentTimeMillis();
        }
        return;
      }
    }
  }

  /**
   * Takes the first NPC in the list and the player's first quest, refreshes that quest at most
   * once every 60 s, and attacks once the quest's waitTime plus 3000 ms has passed since the last
   * attack; a waitTime of 2000 gives 5000 ms between attacks. Nothing happens without an NPC or a
   * quest.
   */
  private static void huntCycle() {
    long now = System.currentTimeMillis();
    Npc target = null;
    if (GameScreen.npcs != null) {
      for (int i = 0; i < GameScreen.npcs.size(); i++) {
        Npc npc;
        if ((npc = (Npc) GameScreen.npcs.elementAt(i)) != null) {
          target = npc;
          break;
        }
      }
    }
    if (target != null) {
      QuestProgress quest = null;
      if (Player.getPlayer().quests != null && Player.getPlayer().quests.size() > 0) {
        quest = (QuestProgress) Player.getPlayer().quests.elementAt(0);
      }
      if (quest == null) {
        return;
      }
      if (now - lastQuestRefreshTime >= 60000L) {
        lastQuestRefreshTime = now;
        Service.getInstance().refreshQuest(quest.template.id);
        new StringBuilder(logQuestRefreshed).append(quest.template.id).append(logQuestName).append(quest.template.name);
      }
      long delay = quest.waitTime + 3000L;
      if (now - lastAttackTime >= delay) {
        lastAttackTime = now;
        SyncVector targets;
        (targets = new SyncVector()).addElement(target);
        ServerActions.getInstance().sendListsByMode(targets, new SyncVector(), 1);
        new StringBuilder(logAttackNpc).append(target.id).append(logWaitTime).append(quest.waitTime).append(logDelay)
            .append(delay).append("");
      }
    }
  }

  /**
   * Runs at most once every 5 s when a leader is set. As leader, creates a party when there is
   * none and invites each listed name not yet in it, 50 ms apart. As a member, asks to join the
   * leader when in no party, and leaves a party whose first member is not the leader.
   */
  static void maintainParty() {
    if (partyLeader != null && System.currentTimeMillis() - lastPartyCheckTime > 5000L) {
      if (partyLeader != null && partyLeader.length() > 0) {
        if (partyLeader.equals(Player.getPlayer().name)) {
          if (GameScreen.partyMembers.size() == 0) {
            Service.getInstance().createParty();
            Util.sleep(50L);
          }
          if (partyList.size() > 0) {
            for (int i = 0; i < partyList.size(); i++) {
              String name;
              if (!isPartyMember(name = (String) partyList.elementAt(i))) {
                Service.getInstance().invitePlayer(name);
                Util.sleep(50L);
              }
            }
          }
        } else if (GameScreen.partyMembers.size() <= 0) {
          Service.getInstance().joinParty(partyLeader);
        } else if (partyLeader != null
            && !partyLeader.equals(((MapOwner) GameScreen.partyMembers.firstElement()).label)) {
          Service.getInstance().leaveParty();
        }
      }
      // The time is stamped even when the leader name is empty, so the check still waits 5 s.
      lastPartyCheckTime = System.currentTimeMillis();
    }
  }

  /**
   * Unlike isInParty, this player's own name only matches when it appears among the party members.
   */
  public static boolean isPartyMember(String name) {
    for (int i = 0; i < GameScreen.partyMembers.size(); i++) {
      if (((MapOwner) GameScreen.partyMembers.elementAt(i)).label.equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does nothing while already running. Resumes the current task, stamps the global start time,
   * starts the loop thread, and shows the server popup at once, which also restarts the ten-minute
   * popup timer.
   */
  public void start() {
    if (!running) {
      if (current != null) {
        current.resume();
      }
      Task.globalStartTime = System.currentTimeMillis();
      running = true;
      (thread = new Thread(this)).start();
      lastPopupTime = System.currentTimeMillis();
      MessagePopup.enqueue(new StringBuilder(msgPopupPrefix).append((String) Servers.names.firstElement()).toString(), 80,
          BitmapFont.fallbackFont);
    }
  }

  /**
   * A pending reset only runs while auto reset is on, and the flag is cleared first so the reset
   * happens once.
   */
  private static void checkReset() {
    if (Player.autoReset && Task.resetPending) {
      Task.resetPending = false;
      Task.resetState();
    }
  }

  /**
   * On every pass while auto sell is on, sends a sell request for each slot that shouldSell
   * accepts, using the item's own slot field.
   */
  private static void autoSell() {
    if (autoSell) {
      Job[] inventory = Player.getPlayer().inventory;
      for (int i = 0; i < inventory.length; i++) {
        if (shouldSell(inventory[i])) {
          Service.getInstance().sellItem(inventory[i].slot);
        }
      }
    }
  }

  /**
   * Replaces idList with one entry per space-separated part; "1 2 x" gives 1, 2 and -1, and two
   * spaces in a row give an empty part that also becomes -1.
   */
  public static void setIdList(String text) {
    String[] parts;
    idList = new int[(parts = split(text, " ")).length];
    for (int i = 0; i < parts.length; i++) {
      try {
        idList[i] = Integer.parseInt(parts[i]);
      } catch (Exception e) {
        idList[i] = -1;
      }
    }
  }

  /**
   * For stone kinds 455 and 456, each behind its own setting, sends combine requests of nine
   * stones taken from the end of the list while nine or more remain, clearing them from the local
   * inventory first; 20 stones give two requests and leave 2. Free slots are checked once before
   * each kind, not before each request.
   */
  public static void combineStones() {
    if (Player.combineFirst && freeSlots() > 0) {
      SyncVector stones = findItems(455);
      while (stones.size() >= 9) {
        Job[] items = new Job[24];
        for (int i = 0; i < 9; i++) {
          Job item = (Job) stones.elementAt(stones.size() - 1);
          items[i] = item;
          Player.getPlayer().inventory[item.slot] = null;
          stones.removeElementAt(stones.size() - 1);
        }
        Service.getInstance().combineItems(items);
      }
    }
    if (Player.combineSecond && freeSlots() > 0) {
      SyncVector stones = findItems(456);
      while (stones.size() >= 9) {
        Job[] items = new Job[24];
        for (int i = 0; i < 9; i++) {
          Job item = (Job) stones.elementAt(stones.size() - 1);
          items[i] = item;
          Player.getPlayer().inventory[item.slot] = null;
          stones.removeElementAt(stones.size() - 1);
        }
        Service.getInstance().combineItems(items);
      }
    }
  }

  /**
   * Writes the leader (an empty string for none), the name count as one byte, and then each name,
   * in the order the static initializer reads them back; a write error is printed and nothing is
   * saved.
   */
  private static void saveParty() {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(stream);
    try {
      output.writeUTF(partyLeader == null ? "" : partyLeader);
      output.writeByte(partyList.size());
      for (int i = 0; i < partyList.size(); i++) {
        output.writeUTF((String) partyList.elementAt(i));
      }
      output.flush();
      stream.flush();
      Settings.putBytes(keyParty, stream.toByteArray());
      return;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }

  /**
   * Passes the command byte and its data to the current task and lets it handle them; with no task
   * the message is dropped, and an exception from the task is swallowed.
   */
  public static void dispatchMessage(byte command, byte[] data) {
    if (current != null) {
      try {
        current.setCommand(command);
        current.setData(data);
        current.handleMessage();
        return;
      } catch (Exception e) {
        return;
      }
    }
  }

  /**
   * Exact match against the saved invite list; the leader branch of isTrusted relies on it.
   */
  public static boolean isListed(String name) {
    for (int i = 0; i < partyList.size(); i++) {
      if (name.equals(partyList.elementAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sells only unlocked items whose id is on the sell list with a value above 0, so free slots
   * never match; a null slot is never sold.
   */
  private static boolean shouldSell(Job item) {
    if (item == null) {
      return false;
    }
    for (int i = 0; i < sellList.length; i++) {
      if (sellList[i] > 0 && item.template.itemId == sellList[i] && !item.locked) {
        return true;
      }
    }
    return false;
  }

  static void trace(String text) {}

  /**
   * Answers the status command with gold and exp rates since the current task began. The gold rate
   * divides before multiplying, so 500 gold in 1000 s gives 0 and then 0 per hour. Exp per hour as
   * a percent of the level: 1000 exp in 3600 s with a table value of 100000 gives 1000 * 10000 /
   * 100000 / 100 = 1.0. Each line goes out through sendMessage with its 20 ms pause.
   */
  public static void replyStatus(String sender, String text) {
    if (text.equals(cmdStatus) && current != null) {
      int gold = Player.getPlayer().gold - current.startGold;
      int seconds = (int) ((System.currentTimeMillis() - current.startTime) / 1000L);
      sendMessage(sender, new StringBuilder(msgRatePrefix).append(gold / seconds * 3600).append(msgGoldRateSuffix)
          .toString());
      float percent = (Player.getPlayer().exp - current.startExp) * 3600L
          / (int) ((System.currentTimeMillis() - current.startTime) / 1000L) * 10000L
          / GameScreen.expTable[Player.getPlayer().level] / 100.0F;
      sendMessage(sender, new StringBuilder(msgRatePrefix).append(percent).append("%").toString());
      sendMessage(sender, new StringBuilder(msgMapPrefix).append(Config.mapName).append(msgZoneLabel)
          .append(Config.levelId).toString());
      sendMessage(sender, new StringBuilder(msgExpStopLabel).append(expStop ? textOn : textOff).toString());
      sendMessage(sender, new StringBuilder(msgAreaLabel).append(AreaSettings.enabled ? textOn : textOff).toString());
      sendMessage(sender, String.format(formatGold, Integer.valueOf(Player.getPlayer().gold)));
      sendMessage(sender, new StringBuilder(msgLevelLabel).append(Player.getPlayer().level).toString());
    }
  }

  /**
   * True while the id is still on the watch list.
   */
  public static boolean isWatched(int id) {
    return watchedItems.contains(id);
  }

  /**
   * Adds the item once; a repeat call leaves the queue unchanged.
   */
  public static void enqueue(Job item) {
    if (!upgradeQueue.contains(item)) {
      upgradeQueue.addElement(item);
    }
  }

  /**
   * Sets up the shared zone task with the current map and zone and pushes it; the two flags choose
   * the single or both-zone variant.
   */
  private static void startZoneTask(boolean first, boolean second) {
    zoneTask.setup(Config.mapId, Config.levelId, first, second);
    push(zoneTask);
  }

  /**
   * Sends this player, in a player list with an empty NPC list, in mode 2, at most once every 60
   * s.
   */
  public static void refreshSelf() {
    if (System.currentTimeMillis() - lastSelfRefreshTime > 60000L) {
      lastSelfRefreshTime = System.currentTimeMillis();
      SyncVector players;
      (players = new SyncVector()).addElement(Player.getPlayer());
      ServerActions.getInstance().sendListsByMode(new SyncVector(), players, 2);
    }
  }

  /**
   * Works through each queued item according to its stage. Stage -1: the item's info is requested
   * and it is marked busy with actionTime set 1.5 s in the past, so the 2 s busy window ends 0.5 s
   * later. A busy item is freed after 2 s or once its stage has risen above lastStage. Stages 0 to
   * 8 use stones 455, 456 or 457 for stages 0 to 2, 3 to 5 and 6 to 8, with the cost and stone
   * count looked up by stage. Any other stage is dropped from the queue.
   */
  private static void processUpgrades() {
    if (upgradeQueue.size() > 0) {
      int[] costs = {};
      byte[] counts = {};
      for (int i = 0; i < upgradeQueue.size(); i++) {
        Job item;
        int stage;
        if ((stage = (item = (Job) upgradeQueue.elementAt(i)).getStage()) == -1) {
          item.actionTime = System.currentTimeMillis() - 1500L;
          item.busy = true;
          Service.getInstance().requestItemInfo(3, item.slot);
        } else if (item.busy) {
          if (System.currentTimeMillis() - item.actionTime > 2000L || item.lastStage < stage) {
            item.busy = false;
          }
        } else if (stage >= 0 && stage < 9) {
          SyncVector stones = findItems(stage < 3 ? 455 : stage < 6 ? 456 : 457);
          int cost = costs[stage];
          byte needed = counts[stage];
          // Upgrades only when gold and stones both suffice; otherwise the item stays queued and
          // is checked again on the next pass.
          if (Player.getPlayer().gold >= cost && stones.size() >= needed) {
            Job[] items = new Job[24];
            for (int j = 0; j < needed; j++) {
              Job stone = (Job) stones.elementAt(stones.size() - 1);
              items[j] = stone;
              Player.getPlayer().inventory[stone.slot] = null;
              stones.removeElementAt(stones.size() - 1);
            }
            // After the request the item is marked busy at this stage and its details list is
            // emptied, so it is not upgraded again until the busy window ends.
            Service.getInstance().upgradeItem(item, items);
            item.busy = true;
            item.lastStage = stage;
            item.actionTime = System.currentTimeMillis();
            item.details.removeAllElements();
          }
        } else {
          // i is stepped back after the removal so the next item is not skipped.
          upgradeQueue.removeElementAt(i--);
        }
      }
    }
  }

  /**
   * True when any gem level below the top holds four or more items, the smallest group a merge can
   * use.
   */
  public static boolean canMerge() {
    for (int i = 0; i < Player.gemLevels - 1; i++) {
      if (countItems(i) >= 4) {
        return true;
      }
    }
    return false;
  }

  /**
   * Without return item 37 or 35: when character 13 is within 200 units on both axes, first walks
   * 200 units sideways from it (150 becomes 350, 500 becomes 300) and then asks for a teleport.
   * With either item, it only walks to Config.homeY on the same x.
   */
  public static void returnHome() {
    Player player = Player.getPlayer();
    if (!hasItem(37) && !hasItem(35)) {
      Player keeper;
      if ((keeper = GameScreen.findCharacter(13)) != null && Math.abs(keeper.x - player.x) <= 200
          && Math.abs(keeper.y - player.y) <= 200) {
        Player.moveTo(keeper.x > 200 ? keeper.x - 200 : keeper.x + 200, keeper.y);
      }
      Service.getInstance().requestTeleport();
      return;
    }
    Player.moveTo(player.x, Config.homeY);
  }

  /**
   * Mode 0 hunts on every call; mode 1 runs a zone cycle at most once every 600000 ms.
   */
  private static void runCycle() {
    if (cycleMode == 0) {
      huntCycle();
      return;
    }
    if (cycleMode == 1 && System.currentTimeMillis() - lastZoneCycleTime >= 600000L) {
      changeZoneCycle();
    }
  }

  /**
   * Counts the empty inventory slots; the merge, buy and combine steps all check it.
   */
  public static int freeSlots() {
    Job[] inventory = Player.getPlayer().inventory;
    int free = 0;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] == null) {
        free++;
      }
    }
    return free;
  }

  /**
   * Logs the message locally under this player's name, sends it, and pauses 20 ms so that several
   * replies in a row go out spaced apart.
   */
  public static void sendMessage(String receiver, String text) {
    MessageLog.getInstance().add(receiver, Player.getPlayer().name, text);
    ServerActions.getInstance().sendPairG(receiver, text);
    Util.sleep(20L);
  }

  /** The bot menu's id list (124, 1241): ids separated by commas, as its row shows and reads them. */
  public static void parseIntList(String text) {
    // Normalises ", " to "," and then every comma to a space: " 1, 2,3" becomes "1 2 3", which
    // setIdList reads as 1, 2 and 3.
    setIdList(text.trim().replace(", ", ",").replace(',', ' '));
  }

  /**
   * Inverse of parseIntList for display: ids 1, 2 and 3 become "1,2,3".
   */
  public static String formatIntList() {
    return getIdList().replace(' ', ',');
  }

  /**
   * Joins the ids with single spaces and no trailing space; an empty list gives the empty string.
   */
  public static String getIdList() {
    String text = "";
    for (int i = 0; i < idList.length; i++) {
      text = text + (i == idList.length - 1 ? String.valueOf(idList[i]) : idList[i] + " ");
    }
    return text;
  }

  /**
   * Applies the short commands that handleCommand sends to a linked peer, and does nothing while
   * Task.isLinked() is true. The words are split on single spaces and read by position, so a
   * missing part throws to the caller.
   */
  public static void handleRemoteCommand(String sender, String text) {
    String[] parts = split(text, " ");
    if (!Task.isLinked()) {
      if (parts[0].equals("")) {
        // A move command carries map, zone and target in parts 1 to 3; a running zone task only
        // takes the new map and zone, and otherwise the shared move task is set up and pushed.
        if (current instanceof ZoneTask) {
          current.mapId = Util.parseInt(parts[1]);
          current.zoneId = Util.parseInt(parts[2]);
          return;
        }
        moveTask.setup(Util.parseInt(parts[3]), Util.parseInt(parts[1]), Util.parseInt(parts[2]));
        push(moveTask);
        return;
      }
      if (parts[0].equals(cmdPartySync)) {
        partySync = Integer.parseInt(parts[1]) == 1;
        return;
      }
      if (parts[0].equals(cmdAddWaypoint)) {
        // The message shows the list size before the add, which is the new waypoint's index; the
        // point goes to the current map and the list is saved.
        showMessage(new StringBuilder(msgWaypointPrefix).append(waypointX[Config.mapId].size())
            .append(msgWaypointMapLabel).append(Config.mapId).toString());
        waypointX[Config.mapId].addElement(Integer.valueOf(parts[1]));
        waypointY[Config.mapId].addElement(Integer.valueOf(parts[2]));
        saveWaypoints();
        return;
      }
      if (parts[0].equals(cmdClearWaypoints)) {
        showMessage(new StringBuilder(msgWaypointsClearedRemote).append(String.valueOf(Config.mapId)).toString());
        // Clears both lists of the current map together so the x and y lists stay the same length.
        waypointX[Config.mapId].removeAllElements();
        waypointY[Config.mapId].removeAllElements();
        saveWaypoints();
        return;
      }
      // Setting the zone or map needs a running task to change.
      if (current != null) {
        if (parts[0].equals(cmdSetZone)) {
          current.zoneId = Util.parseInt(parts[1]);
          return;
        }
        if (parts[0].equals(cmdSetMap)) {
          current.mapId = Util.parseInt(parts[1]);
          return;
        }
      }
    }
  }

  /**
   * Links the task on top of the current one; the same task object pushed twice would point at
   * itself, so the shared tasks are pushed only after their setup.
   */
  public static void push(Task task) {
    task.previous = AutoPlayer.current;
    AutoPlayer.current = task;
  }

  /**
   * Leaves the array unchanged when the value is already in it, and otherwise fills the first
   * negative slot. A full array is copied into one 10 slots larger, padded with -1, and the value
   * goes at the old length, so a full 10-slot list grows to 20 with the value at index 10. Only
   * the four known fields are pointed at the larger copy; a caller holding any other array keeps
   * its old one.
   */
  public static void addValue(short[] values, short value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i] == value) {
        return;
      }
    }
    int index = -1;
    for (int i = 0; i < values.length; i++) {
      if (values[i] < 0) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      index = values.length;
      short[] grown;
      System.arraycopy(values, 0, grown = new short[values.length + 10], 0, values.length);
      for (int i = values.length; i < grown.length; i++) {
        grown[i] = -1;
      }
      if (values == pickList) {
        pickList = grown;
      } else if (values == pickupIds) {
        pickupIds = grown;
      } else if (values == protectedIds) {
        protectedIds = grown;
      } else if (values == ignoredIds) {
        ignoredIds = grown;
      }
      values = grown;
    }
    values[index] = value;
  }

  /**
   * Adds the text to the chat log on channel 0 with the bot's prefix, attributed to this player.
   */
  public static void showMessage(String text) {
    ChatLog.add(msgPrefix.concat(String.valueOf(text)), 0, Player.getPlayer());
  }

  /**
   * Boxes the id once and adds it only when it is not already watched.
   */
  public static void watchItem(int id) {
    Integer value = id;
    if (!watchedItems.contains(value)) {
      watchedItems.addElement(value);
    }
  }

  /**
   * Runs a typed command and returns true when a branch took it, false otherwise. Letters are
   * collected until the first digit or space, and then only digits that come straight after them
   * are read. "collect12" gives the word "collect" and the number 12, while "collect 12" stops at
   * the space and leaves the number at 0. The word is lower-cased, but some branches compare the
   * whole raw command, so those need the exact text.
   */
  public static boolean handleCommand(String command) {
    int number = 0;
    StringBuffer letters = new StringBuffer();
    StringBuffer digits = new StringBuffer();
    int pos = 0;
    // split the command into its leading word and the first number
    while (pos < command.length()) {
      char ch;
      if (((ch = command.charAt(pos)) < '0' || ch > '9') && ch != ' ') {
        letters.append(ch);
        pos++;
        continue;
      }
      char digit;
      for (; pos < command.length() && (digit = command.charAt(pos)) >= '0' && digit <= '9'; pos++) {
        digits.append(digit);
      }
      break;
    }
    String word = letters.toString().toLowerCase();
    // Digits that overflow an int fail to parse and leave the number at 0.
    if (digits.length() > 0) {
      try {
        number = Integer.parseInt(digits.toString());
      } catch (Exception e) {}
    }
    // The collect and deliver commands only run in a city or at home; the all variants pass -1 and
    // the plain ones pass the number.
    if (word.equals(cmdCollectAll)) {
      if (!Config.isCity(Config.mapId) && !Config.isHome(Config.mapId)) {
        showMessage(msgNotInTown);
      } else {
        push(new CollectTask(-1));
      }
      return true;
    }
    if (word.equals(cmdDeliverAll)) {
      if (!Config.isCity(Config.mapId) && !Config.isHome(Config.mapId)) {
        showMessage(msgNotInTown);
      } else {
        push(new DeliverTask(-1));
      }
      return true;
    }
    if (word.equals(cmdCollect)) {
      if (!Config.isCity(Config.mapId) && !Config.isHome(Config.mapId)) {
        showMessage(msgNotInTown);
      } else {
        push(new CollectTask(number));
      }
      return true;
    }
    if (word.equals(cmdDeliver)) {
      if (!Config.isCity(Config.mapId) && !Config.isHome(Config.mapId)) {
        showMessage(msgNotInTown);
      } else {
        push(new DeliverTask(number));
      }
      return true;
    }
    // Each shared task is made ready (prepare or run) before it is pushed, so its old state does
    // not carry over.
    if (word.equals(cmdShop)) {
      shopTask.prepare();
      push(shopTask);
      return true;
    }
    // Compared against the whole raw command, so trailing text or another case does not match.
    if (command.equals(cmdCheck)) {
      checkTask.run();
      push(checkTask);
      return true;
    }
    if (command.equals(cmdSync)) {
      syncTask.run();
      push(syncTask);
      return true;
    }
    if (command.equals(cmdRest)) {
      restTask.prepare();
      push(restTask);
      return true;
    }
    if (word.equals(cmdClean)) {
      cleanTask.prepare();
      push(cleanTask);
      return true;
    }
    if (word.equals(cmdSort)) {
      sortTask.prepare();
      push(sortTask);
      return true;
    }
    // Sets the amount that item tasks use; the item mode commands below pass the number and mode 0
    // or 1 to the shared item task.
    if (word.equals(cmdSetAmount)) {
      ItemTask.amount = number;
      showMessage(new StringBuilder(msgAmount).append(ItemTask.amount).toString());
      return true;
    }
    if (word.equals(cmdItemMode0)) {
      itemTask.setup(number, 0);
      push(itemTask);
      return true;
    }
    if (word.equals(cmdItemMode1)) {
      itemTask.setup(number, 1);
      push(itemTask);
      return true;
    }
    if (word.equals("")) {
      new AreaSettings().show();
      return true;
    }
    if (word.equals("")) {
      Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsScreen());
      return true;
    }
    if (word.equals("")) {
      Display.getDisplay(GameMidlet.instance).setCurrent(new FilterScreen());
      return true;
    }
    // Util.toggle receives the current value, a label and the setting key, and its result becomes
    // the new flag.
    if (word.equals(cmdSafeMode)) {
      safeMode = Util.toggle(safeMode, labelSafeMode, keySafeMode);
      return true;
    }
    if (command.equals(cmdTraining)) {
      push(new TrainingTask());
      return true;
    }
    if (command.equals(cmdLeveling)) {
      push(new LevelingTask());
      return true;
    }
    // A missing or zero number turns the threshold off and stores -1; a positive one is stored as
    // text.
    if (word.equals(cmdItemThreshold)) {
      if (number <= 0) {
        showMessage(msgThresholdOff);
        itemUseThreshold = -1;
        Settings.putInt(keyItemThreshold, -1);
      } else {
        itemUseThreshold = number;
        showMessage(new StringBuilder(msgThreshold).append(itemUseThreshold).toString());
        Settings.putString(keyItemThreshold, String.valueOf(itemUseThreshold));
      }
      return true;
    }
    if (word.equals(cmdExtraChecks)) {
      extraChecks = Util.toggle(extraChecks, labelExtraChecks, keyExtraChecks);
      return true;
    }
    if (word.equals("")) {
      silentMode = Util.toggle(silentMode, labelSilentMode, keySilentMode);
      return true;
    }
    if (word.equals("")) {
      quickMode = Util.toggle(quickMode, labelQuickMode, keyQuickMode);
      return true;
    }
    if (word.equals(cmdNotifier)) {
      Notifier.getInstance().toggle();
      return true;
    }
    // Matches any word that contains the trade command, not only an exact one. A number is
    // required; the trade loop then runs on its own thread with that number while dialog 38 is
    // shown.
    if (word.contains(cmdTrade)) {
      if (number == 0) {
        showMessage(msgTradeUsage);
        return true;
      }
      GameScreen.getInstance().showDialog(38);
      new Thread(new TradeLoop(number)).start();
      showMessage(new StringBuilder(msgTradeStart).append(number).append(msgTradeDelay).append(tradeDelay).toString());
      return true;
    }
    // The message is chosen for numbers 0 to 2, but any number is passed to the hunt task.
    if (word.equals(cmdHunt)) {
      if (number == 1) {
        showMessage(msgHuntMode1);
      } else if (number == 0) {
        showMessage(msgHuntMode0);
      } else if (number == 2) {
        showMessage(msgHuntMode2);
      }
      huntTask.setMode(number);
      push(huntTask);
      return true;
    }
    if (word.equals("")) {
      showMessage(msgZoneBoth);
      startZoneTask(true, true);
      return true;
    }
    // Runs the zone task with only the first option on, where the branch above turns both on.
    if (word.equals(cmdZone)) {
      showMessage(msgZoneSingle);
      startZoneTask(true, false);
      return true;
    }
    if (word.equals("")) {
      new AreaSettings().show();
      return true;
    }
    if (word.equals("")) {
      // Only a positive number sets the range and marks it custom; otherwise the usage text is
      // shown.
      if (number > 0) {
        customRange = true;
        range = number;
        showMessage(new StringBuilder(msgRange).append(range).toString());
      } else {
        showMessage(msgRangeUsage);
      }
      return true;
    }
    if (word.equals("")) {
      // Only the leader sends invites, and only to listed names that are not yet in the party.
      if (!Player.getPlayer().name.equals(partyLeader)) {
        showMessage(msgNotLeader);
        return true;
      }
      showMessage(msgInviting);
      for (int i = 0; i < partyList.size(); i++) {
        String name;
        if (!isInParty(name = (String) partyList.elementAt(i))) {
          Service.getInstance().invitePlayer(name);
        }
      }
      return true;
    }
    if (word.equals("")) {
      // Follows the current target by name, with the number passed to the follow task.
      if (Player.getPlayer().target != null) {
        push(new FollowTask(Player.getPlayer().target.name, number));
      } else {
        showMessage(msgNoTarget);
      }
      return true;
    }
    if (word.equals(cmdGather)) {
      push(new GatherTask());
      return true;
    }
    // Only in a city or at home: makes skill 5 active and sends it.
    if (word.equals(cmdSkill)) {
      if (!Config.isCity(Config.mapId) && !Config.isHome(Config.mapId)) {
        showMessage(msgSkillNotInTown);
      } else {
        GameScreen.setActiveSkill(5);
        ServerActions.getInstance().sendShortC(5);
        ServerActions.getInstance().sendThreeBytes((byte) 0, 5, 1, 0);
      }
      return true;
    }
    if (word.equals(cmdAutoSell)) {
      autoSell = Util.toggle(autoSell, labelAutoSell, keyAutoSell);
      return true;
    }
    // Compared against the setting key rather than a separate command word.
    if (word.equals(keyAutoPickup)) {
      autoPickup = Util.toggle(autoPickup, labelAutoPickup, keyAutoPickup);
      return true;
    }
    if (word.equals("")) {
      GameScreen.getInstance().showDialog(number);
      return true;
    }
    if (word.equals("")) {
      // Pressing again while the toggle task is on top clears the whole task stack; otherwise the
      // task is reset and pushed.
      if (current == toggleTask) {
        showMessage(msgToggleOff);
        current = null;
      } else {
        showMessage(msgToggleOn);
        toggleTask.reset();
        push(toggleTask);
      }
      return true;
    }
    if (word.equals(cmdIdList)) {
      // Turning the list off opens the input form with menu item 1241, prefilled with the current
      // ids so they can be edited.
      if (listToggle = !listToggle) {
        showMessage(msgIdListOn);
      } else {
        showMessage(msgIdListOff);
        GameScreen.inputForm.show(titleIdList, new MenuItem(labelIdListOk, 1241), 1);
        GameScreen.inputForm.field.setText(getIdList());
      }
      return true;
    }
    if (word.equals("")) {
      GameScreen.getInstance().showDialog(9);
      return true;
    }
    if (word.equals(cmdMark)) {
      // A missing or zero number is stored as -1; the current position is recorded with it.
      if (number == 0) {
        number = -1;
      }
      showMessage(msgMark.concat(String.valueOf(number)));
      markX = Player.getPlayer().x;
      markY = Player.getPlayer().y;
      markTarget = number;
      return true;
    }
    if (word.equals(cmdPick)) {
      Template template;
      // Adds the item id of the numbered template to the pick list, which addValue may grow; an
      // unknown template does nothing.
      if ((template = TemplateRegistry.find((short) number)) != null) {
        addValue(pickList, template.itemId);
        showMessage(new StringBuilder(msgNamePrefix).append(template.title).append(msgPickAdded).toString());
      }
      return true;
    }
    if (word.equals(cmdPartySync)) {
      // Saves the new state as 1 or -1 before flipping the flag, and tells a linked peer, whose
      // handleRemoteCommand reads the 1 or 0.
      if (partySync) {
        Settings.putInt(keyPartySync, -1);
        showMessage(msgPartySyncOff);
      } else {
        Settings.putInt(keyPartySync, 1);
        showMessage(msgPartySyncOn);
      }
      partySync = !partySync;
      if (Task.isLinked()) {
        ServerActions.getInstance().sendStringY(new StringBuilder(remotePartySyncPrefix).append(partySync ? 1 : 0)
            .toString());
      }
      return true;
    }
    if (word.equals(cmdAddWaypoint)) {
      // Adds the player's position to the current map's lists, saves them, and sends "x y" to a
      // linked peer, matching parts 1 and 2 of the remote add-waypoint command.
      waypointX[Config.mapId].addElement(new Integer(Player.getPlayer().x));
      waypointY[Config.mapId].addElement(new Integer(Player.getPlayer().y));
      saveWaypoints();
      showMessage(new StringBuilder(msgWaypointPrefix).append(waypointX[Config.mapId].size()).append(msgWaypointAdded)
          .append(Config.mapId).toString());
      if (Task.isLinked()) {
        ServerActions.getInstance().sendStringY(new StringBuilder(remoteAddWaypointPrefix).append(Player.getPlayer().x)
            .append(" ").append(Player.getPlayer().y).toString());
      }
      return true;
    }
    if (word.equals(cmdClearWaypoints)) {
      waypointX[Config.mapId].removeAllElements();
      waypointY[Config.mapId].removeAllElements();
      saveWaypoints();
      showMessage(new StringBuilder(msgWaypointsCleared).append(String.valueOf(Config.mapId)).toString());
      if (Task.isLinked()) {
        ServerActions.getInstance().sendStringY(remoteClearWaypoints);
      }
      return true;
    }
    if (word.equals("")) {
      // A missing or zero number means no target limit, stored as -1.
      if (number == 0) {
        number = -1;
      }
      targetLimit = number;
      showMessage(new StringBuilder(msgTargetLimit).append(targetLimit).toString());
      return true;
    }
    if (word.equals(cmdExpStop)) {
      // Saves the new state as 1 or -1 and then flips the flag.
      if (expStop) {
        Settings.putInt(keyExpStop, -1);
        showMessage(msgExpStopOff);
      } else {
        Settings.putInt(keyExpStop, 1);
        showMessage(msgExpStopOn);
      }
      expStop = !expStop;
      return true;
    }
    if (word.equals("")) {
      Display.getDisplay(GameMidlet.instance).setCurrent(new ConfigScreen());
      return true;
    }
    // The return task is prepared before it is pushed, as run() does for the exp stop.
    if (word.equals(cmdReturn)) {
      returnTask.prepare();
      push(returnTask);
      showMessage(msgReturn);
      return true;
    }
    if (word.equals("")) {
      new Toolbox().open();
      return true;
    }
    if (word.equals("")) {
      // Trading does not start while both trade bounds are 0 or less.
      if (tradeHigh <= 0 && tradeLow <= 0) {
        showMessage(msgNoTradeAmount);
        return true;
      }
      trading = true;
      new Thread(new TradeRunner()).start();
      return true;
    }
    if (word.equals(cmdClearWatch)) {
      showMessage(msgWatchCleared);
      Tracker.clear();
      return true;
    }
    if (word.equals("")) {
      int level = 5;
      // Level 5 is the default when no number is given; the name comes from the second
      // space-separated word, or else from the current target.
      if (number > 0) {
        level = number;
      }
      String[] parts;
      if ((parts = split(command, " ")).length > 1) {
        String name = parts[1];
        if (level == 5) {
          showMessage(new StringBuilder(msgNamePrefix).append(name).append(msgWatchDefault).toString());
        } else {
          showMessage(new StringBuilder(msgNamePrefix).append(name).append(msgWatchLevel).append(level)
              .append(msgWatchSuffix).toString());
        }
        Tracker.watch(name, level);
      } else if (Player.getPlayer().target != null) {
        String name = Player.getPlayer().target.name;
        if (level == 5) {
          showMessage(new StringBuilder(msgNamePrefix).append(name).append(msgWatchDefault).toString());
        } else {
          showMessage(new StringBuilder(msgNamePrefix).append(name).append(msgWatchLevel).append(level)
              .append(msgWatchSuffix).toString());
        }
        Tracker.watch(name, level);
      }
      return true;
    }
    if (word.equals("")) {
      ServerActions.getInstance().sendShortTextByte((short) 101, "", (byte) 0);
      return true;
    }
    if (word.equals("")) {
      showMessage(msgAddInvite);
      Player target;
      // Adds the target's name, or else the one given after the command, to the invite list once
      // and invites that player; only two words in total are accepted.
      if ((target = Player.getPlayer().target) != null) {
        if (!partyList.contains(target.name)) {
          partyList.addElement(target.name);
        }
        Service.getInstance().invitePlayer(target.name);
      } else {
        String[] parts;
        if ((parts = split(command, " ")).length == 2) {
          if (!partyList.contains(parts[1])) {
            partyList.addElement(parts[1]);
          }
          Service.getInstance().invitePlayer(parts[1]);
        } else {
          showMessage(msgInviteUsage);
        }
      }
      return true;
    }
    if (word.equals("")) {
      showMessage(msgPartyCleared);
      // Clearing the party also saves it, so the cleared state is kept on the next start.
      partyLeader = null;
      partyList.removeAllElements();
      saveParty();
      return true;
    }
    if (word.equals("")) {
      saveParty();
      showMessage(msgPartySaved);
      return true;
    }
    if (word.equals("")) {
      // Gold per hour since the current task began; the integer division comes before the
      // multiply, so small gains over long times show 0, and under one second shows the too-soon
      // message.
      if (current != null) {
        int gold = Player.getPlayer().gold - current.startGold;
        int seconds;
        if ((seconds = (int) ((System.currentTimeMillis() - current.startTime) / 1000L)) > 0) {
          showMessage(new StringBuilder(msgStatsPrefix).append(gold).append(msgStatsIn)
              .append(GameUtils.formatDuration(seconds)).append(msgStatsPerHour).append(gold / seconds * 3600)
              .toString());
        } else {
          showMessage(msgStatsTooSoon);
        }
      } else {
        showMessage(msgNoGoldStats);
      }
      return true;
    }
    if (word.equals(cmdExpStats)) {
      if (current != null) {
        long exp = Player.getPlayer().exp - current.startExp;
        int seconds;
        if ((seconds = (int) ((System.currentTimeMillis() - current.startTime) / 1000L)) > 0) {
          // Exp gained as a percent of the level with two decimals: 2500 of 100000 gives 2500 *
          // 10000 / 100000 / 100 = 2.5. The hourly figure first scales the gain by 3600 / seconds.
          float percent = exp * 10000L / GameScreen.expTable[Player.getPlayer().level] / 100.0F;
          long perHour;
          float percentPerHour = (perHour = exp * 3600L / seconds) * 10000L
              / GameScreen.expTable[Player.getPlayer().level] / 100.0F;
          showMessage(new StringBuilder(msgStatsPrefix).append(exp).append(msgExpOpen).append(percent)
              .append(msgExpIn).append(GameUtils.formatDuration(seconds)).append(msgStatsPerHour).append(perHour)
              .append(msgExpOpen).append(percentPerHour).append("%").toString());
        } else {
          showMessage(msgStatsTooSoon);
        }
      } else {
        showMessage(msgNoExpStats);
      }
      return true;
    }
    if (word.equals("")) {
      showInfo();
      return true;
    }
    if (word.equals("")) {
      // Both limit commands default to 100 when no number is given and turn their flag on.
      if (number == 0) {
        number = 100;
      }
      showMessage(msgThresholdLimit.concat(String.valueOf(number)));
      thresholdEnabled = true;
      thresholdValue = number;
      return true;
    }
    if (word.equals("")) {
      if (number == 0) {
        number = 100;
      }
      showMessage(msgLimit.concat(String.valueOf(number)));
      limitEnabled = true;
      limitValue = number;
      return true;
    }
    if (word.equals("")) {
      // The four move commands default to 50 units; y grows downwards here, so down adds to y and
      // up subtracts from it.
      if (number == 0) {
        number = 50;
      }
      showMessage(msgMoveDown.concat(String.valueOf(number)));
      Player.moveTo(Player.getPlayer().x, Player.getPlayer().y + number);
      return true;
    }
    if (word.equals("")) {
      if (number == 0) {
        number = 50;
      }
      showMessage(msgMoveUp.concat(String.valueOf(number)));
      Player.moveTo(Player.getPlayer().x, Player.getPlayer().y - number);
      return true;
    }
    if (word.equals("")) {
      if (number == 0) {
        number = 50;
      }
      showMessage(msgMoveLeft.concat(String.valueOf(number)));
      Player.moveTo(Player.getPlayer().x - number, Player.getPlayer().y);
      return true;
    }
    if (word.equals("")) {
      if (number == 0) {
        number = 50;
      }
      showMessage(msgMoveRight.concat(String.valueOf(number)));
      Player.moveTo(Player.getPlayer().x + number, Player.getPlayer().y);
      return true;
    }
    // The nested negative tests send the three mode words to the tails at the end: the innermost
    // tail turns on chase, the next attack, and the outermost both.
    if (!word.equals("") && !word.equals(cmdAttackChase)) {
      if (!word.equals("") && !word.equals(cmdAttackMode)) {
        if (!word.equals("") && !word.equals(cmdChaseMode)) {
          if (word.equals(cmdModesOff)) {
            showMessage(msgModesOff);
            chaseMode = false;
            attackMode = false;
            return true;
          }
          if (word.equals("")) {
            Player player;
            // Goes to the first one set, in order: target, focus, selected NPC, then ground item.
            if ((player = Player.getPlayer()).target != null) {
              showMessage(new StringBuilder(msgGoingTo).append(player.target.name).toString());
              Player.moveTo(player.target.x, player.target.y);
            } else if (player.focus != null) {
              showMessage(new StringBuilder(msgGoingTo).append(player.focus.name).toString());
              Player.moveTo(player.focus.x, player.focus.y);
            } else if (player.selectedNpc != null) {
              showMessage(new StringBuilder(msgGoingTo).append(player.selectedNpc.getTemplate().name).toString());
              Player.moveTo(player.selectedNpc.x, player.selectedNpc.y);
            } else if (player.groundItem != null) {
              showMessage(new StringBuilder(msgGoingTo).append(player.groundItem.template.title).toString());
              Player.moveTo(player.groundItem.posX, player.groundItem.posY);
            }
            return true;
          }
          if (word.equals("")) {
            // Every move-to-NPC command first stops the cycle, so the cycle does not pull the
            // player away.
            if (cycleEnabled) {
              cycleEnabled = false;
              showMessage(msgCycleStopped);
            }
            Npc npc;
            // An unknown id still starts a move, with target -1 on the current map.
            if ((npc = Npc.findById(number)) == null) {
              showMessage(msgNpcNotFound);
              startMove(-1, Config.mapId);
            } else {
              showMessage(new StringBuilder(msgNpcPrefix).append(npc.getTemplate().name).append(msgIdLabel)
                  .append(number).toString());
              startMove(npc.targetId, Config.mapId);
            }
            return true;
          }
          if (word.equals(cmdPartyNpc)) {
            if (cycleEnabled) {
              cycleEnabled = false;
              showMessage(msgCycleStopped);
            }
            // Only when this player is the first party member (its mapId field is compared with
            // the player id); the move is then marked broadcast and sent as "map zone target",
            // matching the positions the remote move command reads.
            if (GameScreen.partyMembers.size() > 0
                && ((MapOwner) GameScreen.partyMembers.firstElement()).mapId == Player.getPlayer().id) {
              Npc npc;
              if ((npc = Npc.findById(number)) == null) {
                showMessage(msgPartyNpcNotFound);
                startMove(-1, Config.mapId);
              } else {
                showMessage(new StringBuilder(msgPartyNpcPrefix).append(npc.getTemplate().name).append(msgIdLabel)
                    .append(number).toString());
                startMove(npc.targetId, Config.mapId);
              }
              moveTask.broadcast = true;
              ServerActions.getInstance().sendStringY(new StringBuilder(remoteMovePrefix)
                  .append(((Task) moveTask).mapId).append(" ").append(((Task) moveTask).zoneId).append(" ")
                  .append(moveTask.targetId).toString());
            } else {
              showMessage(msgNotPartyLeader);
            }
            return true;
          }
          if (word.equals(cmdNpcTemplate)) {
            if (cycleEnabled) {
              cycleEnabled = false;
              showMessage(msgCycleStopped);
            }
            NpcTemplate template;
            // The number must index Npc.templates; outside that range the template is null and the
            // not-found path runs.
            if ((template = number >= 0 && number < Npc.templates.length ? Npc.templates[number] : null) == null) {
              showMessage(msgNpcNotFound);
              startMove(-1, Config.mapId);
            } else {
              showMessage(new StringBuilder(msgNpcPrefix).append(template.name).append(msgTemplateLabel).append(number)
                  .toString());
              startMove(template.id, Config.mapId);
            }
            return true;
          }
          // Every other word is handled inside this block; the party template move after the block
          // runs only for this command word.
          if (!word.equals(cmdPartyNpcTemplate)) {
            if (word.equals(cmdHome)) {
              returnHome();
              return true;
            }
            if (word.equals("")) {
              new Thread(new TravelRunner(number)).start();
              return true;
            }
            if (!word.equals("") && !word.equals("")) {
              if (word.equals("")) {
                new Thread(new WalkRunner(number)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgGoTo.concat(String.valueOf(number)));
                Config.goTo(number);
                return true;
              }
              if (word.equals(cmdSetSkill)) {
                // The number is read from digits only, so it is never negative; the upper bound is
                // checked against the skill list.
                if (number < Data.skills.length) {
                  showMessage(new StringBuilder(msgSkill).append(Data.skills[number].name).toString());
                  GameScreen.setActiveSkill(number);
                }
                return true;
              }
              if (word.equals("")) {
                // Each of these commands starts a travel runner for a fixed map id on its own
                // thread.
                showMessage(msgTravel1);
                new Thread(new TravelRunner(1)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel27);
                new Thread(new TravelRunner(27)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel72);
                new Thread(new TravelRunner(72)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel10);
                new Thread(new TravelRunner(10)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel17);
                new Thread(new TravelRunner(17)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel22);
                new Thread(new TravelRunner(22)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel32);
                new Thread(new TravelRunner(32)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel38);
                new Thread(new TravelRunner(38)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel43);
                new Thread(new TravelRunner(43)).start();
                return true;
              }
              if (word.equals("")) {
                showMessage(msgTravel48);
                new Thread(new TravelRunner(48)).start();
                return true;
              }
              if (word.equals(cmdTravelSaved)) {
                showMessage(msgTravelSaved);
                SavedPoint point;
                // Travels to the first saved point's map, or does nothing when none is saved.
                if ((point = Player.getSavedPoint(0)) != null) {
                  new Thread(new TravelRunner(point.mapId)).start();
                }
                return true;
              }
              // No branch took the command.
              return false;
            }
            // Stops by clearing the current task, which drops the whole stack at once.
            showMessage(msgStopped);
            current = null;
            return true;
          }
          if (cycleEnabled) {
            cycleEnabled = false;
            showMessage(msgCycleStopped);
          }
          // Same rule as the party NPC move above: only the first party member may send it, and
          // the move is broadcast to the party.
          if (GameScreen.partyMembers.size() > 0
              && ((MapOwner) GameScreen.partyMembers.firstElement()).mapId == Player.getPlayer().id) {
            NpcTemplate template;
            if ((template = number >= 0 && number < Npc.templates.length ? Npc.templates[number] : null) == null) {
              showMessage(msgPartyNpcNotFound);
              startMove(-1, Config.mapId);
            } else {
              showMessage(new StringBuilder(msgPartyNpcPrefix).append(template.name).append(msgTemplateLabel)
                  .append(number).toString());
              startMove(template.id, Config.mapId);
            }
            moveTask.broadcast = true;
            ServerActions.getInstance().sendStringY(new StringBuilder(remoteMovePrefix).append(((Task) moveTask).mapId)
                .append(" ").append(((Task) moveTask).zoneId).append(" ").append(moveTask.targetId).toString());
          } else {
            showMessage(msgNotPartyLeader);
          }
          return true;
        }
        showMessage(msgChaseMode);
        chaseMode = true;
        return true;
      }
      showMessage(msgAttackMode);
      attackMode = true;
      return true;
    }
    showMessage(msgAttackChase);
    chaseMode = true;
    attackMode = true;
    return true;
  }

  /**
   * Counts the items of category 18 whose tier equals the level; autoBuy only buys when this is 0.
   */
  private static int countConsumables(int level) {
    int count = 0;
    Player player = Player.getPlayer();
    for (int i = 0; i < player.inventory.length; i++) {
      Job item;
      if ((item = player.inventory[i]) != null && item.template.category == 18 && item.template.tier == level) {
        count++;
      }
    }
    return count;
  }

  private static void showInfo() {
    Display.getDisplay(GameMidlet.instance).setCurrent(new InfoScreen());
  }

  /**
   * Replaces each queued item with the inventory object now at its slot when that object's stage
   * is -1 or 0 to 8, and removes it when the slot is empty or the stage is out of range. Items
   * with a slot outside the inventory stay as they are; i is stepped back after a removal.
   */
  public static void refreshQueue() {
    Player player = Player.getPlayer();
    for (int i = 0; i < upgradeQueue.size(); i++) {
      Job item;
      if ((item = (Job) upgradeQueue.elementAt(i)).slot >= 0 && item.slot < player.inventory.length) {
        if (player.inventory[item.slot] != null
            && (player.inventory[item.slot].getStage() >= 0 && player.inventory[item.slot].getStage() < 9
                || player.inventory[item.slot].getStage() == -1)) {
          upgradeQueue.setElementAt(player.inventory[item.slot], i);
        } else {
          upgradeQueue.removeElementAt(i--);
        }
      }
    }
  }

  /**
   * Fills every text and setting key field through decode before anything reads them; the static
   * initializer calls it first.
   */
  private static void initStrings() {
    msgPrefix = decode(new byte[]{});
    msgTradeFailPrefix = decode(new byte[]{});
    msgTradeFailSuffix = decode(new byte[]{});
    // Arrays are filled element by element; indexes that are not set keep Java's default of 0.
    byte[] encoded1 = new byte[26];
    encoded1[0] = 111;
    encoded1[1] = 81;
    encoded1[3] = -30;
    encoded1[4] = -124;
    encoded1[5] = 53;
    encoded1[6] = 98;
    encoded1[7] = -67;
    encoded1[8] = -3;
    encoded1[9] = -63;
    encoded1[10] = 90;
    encoded1[11] = 29;
    encoded1[12] = -128;
    encoded1[13] = 123;
    encoded1[14] = 26;
    encoded1[15] = 95;
    encoded1[16] = -73;
    encoded1[17] = -34;
    encoded1[18] = -24;
    encoded1[19] = 23;
    encoded1[20] = -70;
    encoded1[21] = 13;
    encoded1[22] = 13;
    encoded1[23] = -30;
    encoded1[24] = 28;
    encoded1[25] = -93;
    logQuestRefreshed = decode(encoded1);
    logQuestName = decode(new byte[]{});
    byte[] encoded2 = new byte[27];
    encoded2[0] = 111;
    encoded2[1] = 81;
    encoded2[3] = -30;
    encoded2[4] = -124;
    encoded2[5] = 53;
    encoded2[6] = 98;
    encoded2[7] = -67;
    encoded2[8] = -3;
    encoded2[9] = -63;
    encoded2[10] = 90;
    encoded2[11] = 29;
    encoded2[12] = -78;
    encoded2[13] = 106;
    encoded2[14] = 18;
    encoded2[15] = 91;
    encoded2[16] = -73;
    encoded2[17] = -91;
    encoded2[18] = -91;
    encoded2[19] = 21;
    encoded2[20] = -60;
    encoded2[21] = 19;
    encoded2[22] = -49;
    encoded2[23] = -89;
    encoded2[24] = -102;
    encoded2[25] = -11;
    encoded2[26] = 102;
    logAttackNpc = decode(encoded2);
    logWaitTime = decode(new byte[]{});
    logDelay = decode(new byte[]{});
    byte[] encoded3 = new byte[30];
    encoded3[0] = 111;
    encoded3[1] = 81;
    encoded3[3] = -30;
    encoded3[4] = -124;
    encoded3[5] = 62;
    encoded3[6] = 98;
    encoded3[7] = -54;
    encoded3[8] = -22;
    encoded3[9] = -110;
    encoded3[10] = 122;
    encoded3[11] = 56;
    encoded3[12] = -42;
    encoded3[13] = -74;
    encoded3[14] = 115;
    encoded3[15] = 110;
    encoded3[16] = -103;
    encoded3[17] = -68;
    encoded3[18] = -23;
    encoded3[19] = -64;
    encoded3[20] = -106;
    encoded3[21] = 126;
    encoded3[22] = 62;
    encoded3[23] = -22;
    encoded3[24] = -54;
    encoded3[25] = -29;
    encoded3[26] = -99;
    encoded3[27] = -24;
    encoded3[28] = 117;
    encoded3[29] = 84;
    logCycleStart = decode(encoded3);
    logZoneLabel = decode(new byte[]{});
    logPosLabel = decode(new byte[]{});
    byte[] encoded4 = new byte[39];
    encoded4[0] = 111;
    encoded4[1] = 81;
    encoded4[3] = -30;
    encoded4[4] = -124;
    encoded4[5] = 62;
    encoded4[6] = 98;
    encoded4[7] = -54;
    encoded4[8] = -22;
    encoded4[9] = -110;
    encoded4[10] = 74;
    encoded4[11] = -36;
    encoded4[12] = -123;
    encoded4[13] = -97;
    encoded4[14] = 66;
    encoded4[15] = 23;
    encoded4[16] = 105;
    encoded4[17] = 106;
    encoded4[18] = -127;
    encoded4[19] = -64;
    encoded4[20] = -123;
    encoded4[21] = 77;
    encoded4[22] = -47;
    encoded4[23] = -98;
    encoded4[24] = -51;
    encoded4[25] = 99;
    encoded4[26] = 40;
    encoded4[27] = 120;
    encoded4[28] = 5;
    encoded4[29] = -77;
    encoded4[30] = 85;
    encoded4[31] = 26;
    encoded4[32] = -31;
    encoded4[33] = -2;
    encoded4[34] = -64;
    encoded4[35] = -31;
    encoded4[36] = 70;
    encoded4[37] = -115;
    encoded4[38] = -51;
    logAltMap = decode(encoded4);
    byte[] encoded5 = new byte[18];
    encoded5[0] = 111;
    encoded5[1] = 81;
    encoded5[3] = -30;
    encoded5[4] = -124;
    encoded5[5] = 62;
    encoded5[6] = 98;
    encoded5[7] = -54;
    encoded5[8] = -22;
    encoded5[9] = -110;
    encoded5[10] = 84;
    encoded5[11] = -22;
    encoded5[12] = -90;
    encoded5[13] = 119;
    encoded5[14] = 22;
    encoded5[15] = 18;
    encoded5[16] = 119;
    encoded5[17] = 35;
    logTravelTo = decode(encoded5);
    logTravelFailed = decode(new byte[]{});
    logTravelDone = decode(new byte[]{});
    byte[] encoded6 = new byte[16];
    encoded6[0] = 125;
    encoded6[1] = 13;
    encoded6[2] = 85;
    encoded6[3] = -49;
    encoded6[4] = -2;
    encoded6[5] = 83;
    encoded6[6] = 83;
    encoded6[7] = -33;
    encoded6[8] = -101;
    encoded6[9] = -26;
    encoded6[10] = 106;
    encoded6[11] = -36;
    encoded6[12] = -123;
    encoded6[13] = -109;
    encoded6[14] = 68;
    logNowAt = decode(encoded6);
    byte[] encoded7 = new byte[24];
    encoded7[0] = 111;
    encoded7[1] = 81;
    encoded7[3] = -30;
    encoded7[4] = -124;
    encoded7[5] = 62;
    encoded7[6] = 98;
    encoded7[7] = -54;
    encoded7[8] = -22;
    encoded7[9] = -110;
    encoded7[10] = 64;
    encoded7[11] = -48;
    encoded7[12] = -119;
    encoded7[13] = 123;
    encoded7[14] = 99;
    encoded7[15] = 78;
    encoded7[16] = -121;
    encoded7[17] = -91;
    encoded7[18] = -34;
    encoded7[19] = 20;
    encoded7[20] = -71;
    encoded7[21] = 73;
    encoded7[22] = 64;
    encoded7[23] = -94;
    logQuestRefresh = decode(encoded7);
    byte[] encoded8 = new byte[28];
    encoded8[0] = 111;
    encoded8[1] = 81;
    encoded8[3] = -30;
    encoded8[4] = -124;
    encoded8[5] = 62;
    encoded8[6] = 98;
    encoded8[7] = -54;
    encoded8[8] = -22;
    encoded8[9] = -110;
    encoded8[10] = 94;
    encoded8[11] = -31;
    encoded8[12] = -127;
    encoded8[13] = 119;
    encoded8[14] = 99;
    encoded8[15] = 85;
    encoded8[16] = 120;
    encoded8[17] = 109;
    encoded8[18] = -106;
    encoded8[19] = -64;
    encoded8[20] = -58;
    encoded8[22] = 19;
    encoded8[23] = -40;
    encoded8[24] = -54;
    encoded8[25] = -113;
    encoded8[26] = 36;
    encoded8[27] = 71;
    logAttackFirst = decode(encoded8);
    logAt = decode(new byte[]{});
    byte[] encoded9 = new byte[28];
    encoded9[0] = 111;
    encoded9[1] = 81;
    encoded9[3] = -30;
    encoded9[4] = -124;
    encoded9[5] = 62;
    encoded9[6] = 98;
    encoded9[7] = -54;
    encoded9[8] = -22;
    encoded9[9] = -110;
    encoded9[10] = 94;
    encoded9[11] = -31;
    encoded9[12] = -127;
    encoded9[13] = 119;
    encoded9[14] = 99;
    encoded9[15] = 85;
    encoded9[16] = 120;
    encoded9[17] = 109;
    encoded9[18] = -105;
    encoded9[19] = -64;
    encoded9[20] = -58;
    encoded9[22] = 19;
    encoded9[23] = -40;
    encoded9[24] = -54;
    encoded9[25] = -113;
    encoded9[26] = 81;
    encoded9[27] = 38;
    logAttackSecond = decode(encoded9);
    byte[] encoded10 = new byte[31];
    encoded10[0] = 111;
    encoded10[1] = 81;
    encoded10[3] = -30;
    encoded10[4] = -124;
    encoded10[5] = 62;
    encoded10[6] = 98;
    encoded10[7] = -54;
    encoded10[8] = -22;
    encoded10[9] = -110;
    encoded10[10] = 100;
    encoded10[11] = 60;
    encoded10[12] = -93;
    encoded10[13] = -124;
    encoded10[14] = -90;
    encoded10[15] = 72;
    encoded10[16] = -85;
    encoded10[17] = 106;
    encoded10[18] = -46;
    encoded10[19] = 19;
    encoded10[20] = -77;
    encoded10[21] = 81;
    encoded10[23] = -104;
    encoded10[24] = 117;
    encoded10[25] = -33;
    encoded10[26] = -114;
    encoded10[27] = 61;
    encoded10[28] = 5;
    encoded10[29] = 4;
    encoded10[30] = 81;
    logNoNpc = decode(encoded10);
    byte[] encoded11 = new byte[22];
    encoded11[0] = 111;
    encoded11[1] = 81;
    encoded11[3] = -30;
    encoded11[4] = -124;
    encoded11[5] = 62;
    encoded11[6] = 98;
    encoded11[7] = -54;
    encoded11[8] = -22;
    encoded11[9] = -110;
    encoded11[10] = 84;
    encoded11[11] = -22;
    encoded11[12] = -90;
    encoded11[13] = 119;
    encoded11[14] = 22;
    encoded11[15] = 124;
    encoded11[16] = -71;
    encoded11[17] = -83;
    encoded11[18] = -48;
    encoded11[19] = -40;
    encoded11[20] = 41;
    encoded11[21] = 124;
    logReturnTo = decode(encoded11);
    logReturnFailed = decode(new byte[]{});
    byte[] encoded12 = new byte[23];
    encoded12[0] = 111;
    encoded12[1] = 81;
    encoded12[3] = -30;
    encoded12[4] = -124;
    encoded12[5] = 62;
    encoded12[6] = 98;
    encoded12[7] = -54;
    encoded12[8] = -22;
    encoded12[9] = -110;
    encoded12[10] = 80;
    encoded12[11] = -43;
    encoded12[12] = -78;
    encoded12[13] = 100;
    encoded12[14] = 31;
    encoded12[15] = 95;
    encoded12[16] = -66;
    encoded12[17] = -39;
    encoded12[18] = -45;
    encoded12[19] = 29;
    encoded12[20] = 117;
    encoded12[21] = -127;
    encoded12[22] = -75;
    logZoneChange = decode(encoded12);
    logZoneTarget = decode(new byte[]{});
    byte[] encoded13 = new byte[29];
    encoded13[0] = 111;
    encoded13[1] = 81;
    encoded13[3] = -30;
    encoded13[4] = -124;
    encoded13[5] = 62;
    encoded13[6] = 98;
    encoded13[7] = -54;
    encoded13[8] = -22;
    encoded13[9] = -110;
    encoded13[10] = 80;
    encoded13[11] = -43;
    encoded13[12] = -78;
    encoded13[13] = 100;
    encoded13[14] = 31;
    encoded13[15] = 95;
    encoded13[16] = -66;
    encoded13[17] = -39;
    encoded13[18] = -45;
    encoded13[19] = 29;
    encoded13[20] = 117;
    encoded13[21] = 3;
    encoded13[22] = 22;
    encoded13[23] = -98;
    encoded13[24] = -57;
    encoded13[25] = -53;
    encoded13[26] = 77;
    encoded13[27] = -40;
    encoded13[28] = 109;
    logZoneRetry = decode(encoded13);
    logWaitPrefix = decode(new byte[]{});
    logWaitSuffix = decode(new byte[]{});
    logRetryDefault = decode(new byte[]{});
    byte[] encoded14 = new byte[37];
    encoded14[0] = 111;
    encoded14[1] = 81;
    encoded14[3] = -30;
    encoded14[4] = -124;
    encoded14[5] = 62;
    encoded14[6] = 98;
    encoded14[7] = -54;
    encoded14[8] = -22;
    encoded14[9] = -110;
    encoded14[10] = 80;
    encoded14[11] = -43;
    encoded14[12] = -78;
    encoded14[13] = 100;
    encoded14[14] = 31;
    encoded14[15] = 95;
    encoded14[16] = -66;
    encoded14[17] = -39;
    encoded14[18] = -45;
    encoded14[19] = 29;
    encoded14[20] = 117;
    encoded14[21] = 21;
    encoded14[23] = -104;
    encoded14[24] = -78;
    encoded14[25] = -98;
    encoded14[26] = 77;
    encoded14[27] = 14;
    encoded14[28] = 110;
    encoded14[29] = -72;
    encoded14[30] = 36;
    encoded14[31] = 15;
    encoded14[32] = -38;
    encoded14[33] = -82;
    encoded14[34] = -46;
    encoded14[35] = 77;
    encoded14[36] = 79;
    logZoneReached = decode(encoded14);
    logAttempts = decode(new byte[]{});
    byte[] encoded15 = new byte[19];
    encoded15[0] = 111;
    encoded15[1] = 81;
    encoded15[3] = -30;
    encoded15[4] = -124;
    encoded15[5] = 62;
    encoded15[6] = 98;
    encoded15[7] = -54;
    encoded15[8] = -22;
    encoded15[9] = -110;
    encoded15[10] = 74;
    encoded15[11] = -22;
    encoded15[12] = -97;
    encoded15[13] = 123;
    encoded15[14] = 114;
    encoded15[15] = 73;
    encoded15[16] = 112;
    encoded15[17] = 5;
    encoded15[18] = -115;
    logBackTo = decode(encoded15);
    logBackSuffix = decode(new byte[]{});
    byte[] encoded16 = new byte[31];
    encoded16[0] = 111;
    encoded16[1] = 81;
    encoded16[3] = -30;
    encoded16[4] = -124;
    encoded16[5] = 62;
    encoded16[6] = 98;
    encoded16[7] = -54;
    encoded16[8] = -22;
    encoded16[9] = -110;
    encoded16[10] = 122;
    encoded16[11] = 56;
    encoded16[12] = -42;
    encoded16[13] = -74;
    encoded16[14] = 66;
    encoded16[15] = 105;
    encoded16[16] = -118;
    encoded16[17] = -113;
    encoded16[18] = -91;
    encoded16[19] = 37;
    encoded16[20] = -106;
    encoded16[21] = 126;
    encoded16[22] = -47;
    encoded16[23] = -98;
    encoded16[24] = -60;
    encoded16[25] = -42;
    encoded16[26] = -114;
    encoded16[27] = 57;
    encoded16[28] = 38;
    encoded16[29] = 120;
    encoded16[30] = -56;
    logCycleTime = decode(encoded16);
    msgPopupPrefix = decode(new byte[]{});
    msgPause = decode(new byte[]{});
    msgQuestAdvance = decode(new byte[]{});
    msgCountSuffix = decode(new byte[]{});
    msgPointsPrefix = decode(new byte[]{});
    msgPointsMid = decode(new byte[]{});
    msgPointsSuffix = decode(new byte[]{});
    cmdCollectAll = decode(new byte[]{});
    msgNotInTown = decode(new byte[]{});
    cmdDeliverAll = decode(new byte[]{});
    cmdCollect = decode(new byte[]{});
    cmdDeliver = decode(new byte[]{});
    cmdShop = decode(new byte[]{});
    byte[] encoded17 = new byte[6];
    encoded17[0] = 122;
    encoded17[2] = 122;
    encoded17[3] = -1;
    encoded17[4] = -62;
    encoded17[5] = 102;
    cmdCheck = decode(encoded17);
    byte[] encoded18 = new byte[6];
    encoded18[0] = 122;
    encoded18[2] = 122;
    encoded18[3] = -3;
    encoded18[4] = -62;
    encoded18[5] = 104;
    cmdSync = decode(encoded18);
    byte[] encoded19 = new byte[6];
    encoded19[0] = 122;
    encoded19[2] = 121;
    encoded19[3] = -7;
    encoded19[4] = -62;
    encoded19[5] = 77;
    cmdRest = decode(encoded19);
    cmdClean = decode(new byte[]{});
    cmdSort = decode(new byte[]{});
    cmdSetAmount = decode(new byte[]{});
    msgAmount = decode(new byte[]{});
    cmdItemMode0 = decode(new byte[]{});
    cmdItemMode1 = decode(new byte[]{});
    cmdSafeMode = decode(new byte[]{});
    labelSafeMode = decode(new byte[]{});
    keySafeMode = decode(new byte[]{});
    // The fallback names all differ, so each flag reads and writes its own setting even when
    // decoding gives nothing.
    if (keySafeMode.length() == 0) keySafeMode = "AutoPlayer.keySafeMode"; // hidden store name: a name of its own, apart from the others
    byte[] encoded20 = new byte[6];
    encoded20[0] = 105;
    encoded20[1] = 13;
    encoded20[2] = 102;
    encoded20[4] = -51;
    encoded20[5] = -47;
    cmdTraining = decode(encoded20);
    byte[] encoded21 = new byte[6];
    encoded21[0] = 105;
    encoded21[1] = 13;
    encoded21[2] = 103;
    encoded21[4] = -51;
    encoded21[5] = -16;
    cmdLeveling = decode(encoded21);
    cmdItemThreshold = decode(new byte[]{});
    msgThresholdOff = decode(new byte[]{});
    keyItemThreshold = decode(new byte[]{});
    if (keyItemThreshold.length() == 0) keyItemThreshold = "AutoPlayer.keyItemThreshold"; // hidden store name: a name of its own, apart from the others
    msgThreshold = decode(new byte[]{});
    cmdExtraChecks = decode(new byte[]{});
    labelExtraChecks = decode(new byte[]{});
    keyExtraChecks = decode(new byte[]{});
    if (keyExtraChecks.length() == 0) keyExtraChecks = "AutoPlayer.keyExtraChecks"; // hidden store name: a name of its own, apart from the others
    labelSilentMode = decode(new byte[]{});
    keySilentMode = decode(new byte[]{});
    if (keySilentMode.length() == 0) keySilentMode = "AutoPlayer.keySilentMode"; // hidden store name: a name of its own, apart from the others
    labelQuickMode = decode(new byte[]{});
    keyQuickMode = decode(new byte[]{});
    if (keyQuickMode.length() == 0) keyQuickMode = "AutoPlayer.keyQuickMode"; // hidden store name: a name of its own, apart from the others
    cmdNotifier = decode(new byte[]{});
    cmdTrade = decode(new byte[]{});
    msgTradeUsage = decode(new byte[]{});
    msgTradeStart = decode(new byte[]{});
    byte[] encoded22 = new byte[23];
    encoded22[0] = -88;
    encoded22[1] = 106;
    encoded22[2] = 45;
    encoded22[3] = -55;
    encoded22[4] = 2;
    encoded22[5] = -85;
    encoded22[6] = -32;
    encoded22[7] = -17;
    encoded22[8] = 37;
    encoded22[9] = -58;
    encoded22[10] = -34;
    encoded22[11] = -90;
    encoded22[12] = 98;
    encoded22[13] = 121;
    encoded22[14] = -90;
    encoded22[15] = -2;
    encoded22[16] = -55;
    encoded22[17] = 43;
    encoded22[19] = 73;
    encoded22[20] = 117;
    encoded22[21] = -106;
    encoded22[22] = 110;
    msgTradeDelay = decode(encoded22);
    cmdHunt = decode(new byte[]{});
    msgHuntMode1 = decode(new byte[]{});
    msgHuntMode0 = decode(new byte[]{});
    msgHuntMode2 = decode(new byte[]{});
    msgZoneBoth = decode(new byte[]{});
    cmdZone = decode(new byte[]{});
    msgZoneSingle = decode(new byte[]{});
    msgRange = decode(new byte[]{});
    msgRangeUsage = decode(new byte[]{});
    msgNotLeader = decode(new byte[]{});
    msgInviting = decode(new byte[]{});
    msgNoTarget = decode(new byte[]{});
    cmdGather = decode(new byte[]{});
    cmdSkill = decode(new byte[]{});
    msgSkillNotInTown = decode(new byte[]{});
    cmdAutoSell = decode(new byte[]{});
    labelAutoSell = decode(new byte[]{});
    keyAutoSell = decode(new byte[]{});
    if (keyAutoSell.length() == 0) keyAutoSell = "AutoPlayer.keyAutoSell"; // hidden store name: a name of its own, apart from the others
    keyAutoPickup = decode(new byte[]{});
    if (keyAutoPickup.length() == 0) keyAutoPickup = "AutoPlayer.keyAutoPickup"; // hidden store name: a name of its own, apart from the others
    byte[] encoded23 = new byte[26];
    encoded23[0] = 105;
    encoded23[1] = 15;
    encoded23[2] = 57;
    encoded23[3] = -61;
    encoded23[4] = 69;
    encoded23[5] = 89;
    encoded23[6] = -62;
    encoded23[7] = 37;
    encoded23[8] = -80;
    encoded23[9] = -21;
    encoded23[10] = -99;
    encoded23[11] = -18;
    encoded23[12] = -118;
    encoded23[13] = 100;
    encoded23[14] = 30;
    encoded23[15] = 26;
    encoded23[16] = -84;
    encoded23[18] = 21;
    encoded23[19] = -127;
    encoded23[20] = 8;
    encoded23[21] = -44;
    encoded23[22] = 15;
    encoded23[23] = -95;
    encoded23[24] = -8;
    encoded23[25] = -93;
    labelAutoPickup = decode(encoded23);
    msgToggleOff = decode(new byte[]{});
    msgToggleOn = decode(new byte[]{});
    cmdIdList = decode(new byte[]{});
    byte[] encoded24 = new byte[27];
    encoded24[0] = 84;
    encoded24[1] = -5;
    encoded24[2] = -1;
    encoded24[3] = -125;
    encoded24[4] = -15;
    encoded24[5] = 1;
    encoded24[6] = -27;
    encoded24[7] = 11;
    encoded24[8] = 64;
    encoded24[9] = 19;
    encoded24[10] = 75;
    encoded24[11] = -43;
    encoded24[12] = -11;
    encoded24[13] = 121;
    encoded24[14] = 30;
    encoded24[15] = 79;
    encoded24[16] = -95;
    encoded24[17] = 43;
    encoded24[19] = 127;
    encoded24[20] = -57;
    encoded24[21] = 81;
    encoded24[22] = 12;
    encoded24[23] = -94;
    encoded24[24] = -62;
    encoded24[25] = 79;
    encoded24[26] = 51;
    msgIdListOn = decode(encoded24);
    byte[] encoded25 = new byte[27];
    encoded25[0] = 70;
    encoded25[1] = -5;
    encoded25[2] = -1;
    encoded25[3] = -123;
    encoded25[4] = -15;
    encoded25[5] = 1;
    encoded25[6] = -27;
    encoded25[7] = 11;
    encoded25[8] = 64;
    encoded25[9] = 19;
    encoded25[10] = 75;
    encoded25[11] = -43;
    encoded25[12] = -11;
    encoded25[13] = 121;
    encoded25[14] = 30;
    encoded25[15] = 79;
    encoded25[16] = -95;
    encoded25[17] = 43;
    encoded25[19] = 127;
    encoded25[20] = -57;
    encoded25[21] = 81;
    encoded25[22] = 12;
    encoded25[23] = -94;
    encoded25[24] = -62;
    encoded25[25] = 111;
    encoded25[26] = -29;
    msgIdListOff = decode(encoded25);
    titleIdList = decode(new byte[]{});
    labelIdListOk = decode(new byte[]{});
    cmdMark = decode(new byte[]{});
    msgMark = decode(new byte[]{});
    cmdPick = decode(new byte[]{});
    msgNamePrefix = decode(new byte[]{});
    byte[] encoded26 = new byte[17];
    encoded26[0] = -88;
    encoded26[2] = -120;
    encoded26[3] = -112;
    encoded26[4] = -12;
    encoded26[5] = 1;
    encoded26[6] = 69;
    encoded26[7] = -19;
    encoded26[8] = 37;
    encoded26[9] = -32;
    encoded26[10] = 85;
    encoded26[11] = 92;
    encoded26[12] = 91;
    encoded26[13] = 45;
    encoded26[14] = 18;
    encoded26[15] = -46;
    encoded26[16] = 93;
    msgPickAdded = decode(encoded26);
    cmdPartySync = decode(new byte[]{});
    keyPartySync = decode(new byte[]{});
    if (keyPartySync.length() == 0) keyPartySync = "AutoPlayer.keyPartySync"; // hidden store name: a name of its own, apart from the others
    byte[] encoded27 = new byte[33];
    encoded27[0] = 84;
    encoded27[1] = -5;
    encoded27[2] = -1;
    encoded27[3] = -125;
    encoded27[4] = -15;
    encoded27[5] = 1;
    encoded27[6] = -27;
    encoded27[7] = 11;
    encoded27[8] = 64;
    encoded27[9] = 19;
    encoded27[10] = 75;
    encoded27[11] = -43;
    encoded27[12] = -11;
    encoded27[13] = 121;
    encoded27[14] = 30;
    encoded27[15] = 79;
    encoded27[16] = -95;
    encoded27[17] = 43;
    encoded27[19] = 127;
    encoded27[20] = -57;
    encoded27[21] = 81;
    encoded27[22] = 7;
    encoded27[23] = 43;
    encoded27[24] = 24;
    encoded27[25] = 61;
    encoded27[26] = 77;
    encoded27[27] = 49;
    encoded27[28] = 115;
    encoded27[29] = -55;
    encoded27[30] = -23;
    encoded27[31] = 24;
    encoded27[32] = -24;
    msgPartySyncOff = decode(encoded27);
    byte[] encoded28 = new byte[33];
    encoded28[0] = 70;
    encoded28[1] = -5;
    encoded28[2] = -1;
    encoded28[3] = -123;
    encoded28[4] = -15;
    encoded28[5] = 1;
    encoded28[6] = -27;
    encoded28[7] = 11;
    encoded28[8] = 64;
    encoded28[9] = 19;
    encoded28[10] = 75;
    encoded28[11] = -43;
    encoded28[12] = -11;
    encoded28[13] = 121;
    encoded28[14] = 30;
    encoded28[15] = 79;
    encoded28[16] = -95;
    encoded28[17] = 43;
    encoded28[19] = 127;
    encoded28[20] = -57;
    encoded28[21] = 81;
    encoded28[22] = 7;
    encoded28[23] = 43;
    encoded28[24] = 24;
    encoded28[25] = 61;
    encoded28[26] = 77;
    encoded28[27] = 49;
    encoded28[28] = 115;
    encoded28[29] = -55;
    encoded28[30] = -23;
    encoded28[31] = -11;
    encoded28[32] = -104;
    msgPartySyncOn = decode(encoded28);
    remotePartySyncPrefix = decode(new byte[]{});
    byte[] encoded29 = new byte[5];
    encoded29[0] = 105;
    encoded29[2] = 57;
    encoded29[3] = 122;
    encoded29[4] = -33;
    cmdAddWaypoint = decode(encoded29);
    msgWaypointPrefix = decode(new byte[]{});
    msgWaypointAdded = decode(new byte[]{});
    byte[] encoded30 = new byte[6];
    encoded30[0] = 105;
    encoded30[2] = 57;
    encoded30[3] = 16;
    encoded30[4] = -31;
    encoded30[5] = 33;
    remoteAddWaypointPrefix = decode(encoded30);
    byte[] encoded31 = new byte[5];
    encoded31[0] = 100;
    encoded31[2] = 57;
    encoded31[3] = -122;
    encoded31[4] = 34;
    cmdClearWaypoints = decode(encoded31);
    byte[] encoded32 = new byte[39];
    encoded32[0] = 80;
    encoded32[1] = 9;
    encoded32[2] = -120;
    encoded32[3] = -111;
    encoded32[4] = 69;
    encoded32[5] = 85;
    encoded32[6] = -62;
    encoded32[7] = 36;
    encoded32[8] = -94;
    encoded32[9] = -26;
    encoded32[10] = -99;
    encoded32[11] = -34;
    encoded32[12] = 50;
    encoded32[13] = 16;
    encoded32[14] = 35;
    encoded32[15] = 26;
    encoded32[16] = -94;
    encoded32[17] = 43;
    encoded32[19] = 119;
    encoded32[20] = 117;
    encoded32[21] = 5;
    encoded32[22] = 3;
    encoded32[23] = 77;
    encoded32[24] = 10;
    encoded32[25] = -94;
    encoded32[26] = -111;
    encoded32[27] = -116;
    encoded32[28] = -85;
    encoded32[29] = -25;
    encoded32[30] = 45;
    encoded32[31] = 74;
    encoded32[32] = -35;
    encoded32[33] = -37;
    encoded32[34] = -123;
    encoded32[35] = 22;
    encoded32[36] = -91;
    encoded32[37] = 99;
    encoded32[38] = 26;
    msgWaypointsCleared = decode(encoded32);
    byte[] encoded33 = new byte[6];
    encoded33[0] = 100;
    encoded33[2] = 57;
    encoded33[3] = 16;
    encoded33[4] = 62;
    encoded33[5] = 62;
    remoteClearWaypoints = decode(encoded33);
    msgTargetLimit = decode(new byte[]{});
    cmdExpStop = decode(new byte[]{});
    keyExpStop = decode(new byte[]{});
    if (keyExpStop.length() == 0) keyExpStop = "AutoPlayer.keyExpStop"; // hidden store name: a name of its own, apart from the others
    msgExpStopOff = decode(new byte[]{});
    msgExpStopOn = decode(new byte[]{});
    cmdReturn = decode(new byte[]{});
    msgReturn = decode(new byte[]{});
    msgNoTradeAmount = decode(new byte[]{});
    cmdClearWatch = decode(new byte[]{});
    msgWatchCleared = decode(new byte[]{});
    byte[] encoded34 = new byte[28];
    encoded34[0] = -88;
    encoded34[2] = -120;
    encoded34[3] = -112;
    encoded34[4] = -12;
    encoded34[5] = 1;
    encoded34[6] = 101;
    encoded34[7] = -51;
    encoded34[8] = 37;
    encoded34[9] = -40;
    encoded34[10] = 101;
    encoded34[11] = -56;
    encoded34[12] = -90;
    encoded34[13] = -74;
    encoded34[14] = 20;
    encoded34[15] = 91;
    encoded34[16] = -86;
    encoded34[17] = -82;
    encoded34[18] = -44;
    encoded34[19] = 21;
    encoded34[20] = 117;
    encoded34[21] = 8;
    encoded34[22] = 10;
    encoded34[23] = 77;
    encoded34[24] = -9;
    encoded34[25] = -53;
    encoded34[26] = 126;
    encoded34[27] = 108;
    msgWatchDefault = decode(encoded34);
    byte[] encoded35 = new byte[22];
    encoded35[0] = -88;
    encoded35[2] = -120;
    encoded35[3] = -112;
    encoded35[4] = -12;
    encoded35[5] = 1;
    encoded35[6] = 101;
    encoded35[7] = -51;
    encoded35[8] = 37;
    encoded35[9] = -40;
    encoded35[10] = 101;
    encoded35[11] = -56;
    encoded35[12] = -90;
    encoded35[13] = -74;
    encoded35[14] = 16;
    encoded35[15] = -37;
    encoded35[16] = 31;
    encoded35[17] = -11;
    encoded35[18] = -34;
    encoded35[19] = -64;
    encoded35[20] = -70;
    encoded35[21] = -109;
    msgWatchLevel = decode(encoded35);
    msgWatchSuffix = decode(new byte[]{});
    msgAddInvite = decode(new byte[]{});
    msgInviteUsage = decode(new byte[]{});
    msgPartyCleared = decode(new byte[]{});
    msgPartySaved = decode(new byte[]{});
    msgStatsPrefix = decode(new byte[]{});
    msgStatsIn = decode(new byte[]{});
    msgStatsPerHour = decode(new byte[]{});
    msgStatsTooSoon = decode(new byte[]{});
    msgNoGoldStats = decode(new byte[]{});
    cmdExpStats = decode(new byte[]{});
    msgExpOpen = decode(new byte[]{});
    msgExpIn = decode(new byte[]{});
    msgNoExpStats = decode(new byte[]{});
    msgThresholdLimit = decode(new byte[]{});
    msgLimit = decode(new byte[]{});
    msgMoveDown = decode(new byte[]{});
    msgMoveUp = decode(new byte[]{});
    msgMoveLeft = decode(new byte[]{});
    msgMoveRight = decode(new byte[]{});
    cmdAttackChase = decode(new byte[]{});
    cmdAttackMode = decode(new byte[]{});
    cmdChaseMode = decode(new byte[]{});
    cmdModesOff = decode(new byte[]{});
    msgModesOff = decode(new byte[]{});
    msgGoingTo = decode(new byte[]{});
    msgCycleStopped = decode(new byte[]{});
    msgNpcNotFound = decode(new byte[]{});
    msgNpcPrefix = decode(new byte[]{});
    msgIdLabel = decode(new byte[]{});
    cmdPartyNpc = decode(new byte[]{});
    msgPartyNpcNotFound = decode(new byte[]{});
    msgPartyNpcPrefix = decode(new byte[]{});
    remoteMovePrefix = decode(new byte[]{});
    msgNotPartyLeader = decode(new byte[]{});
    cmdNpcTemplate = decode(new byte[]{});
    msgTemplateLabel = decode(new byte[]{});
    cmdPartyNpcTemplate = decode(new byte[]{});
    cmdHome = decode(new byte[]{});
    msgGoTo = decode(new byte[]{});
    cmdSetSkill = decode(new byte[]{});
    byte[] encoded36 = new byte[11];
    encoded36[0] = 73;
    encoded36[1] = 125;
    encoded36[2] = 57;
    encoded36[3] = 16;
    encoded36[4] = -105;
    encoded36[5] = 49;
    encoded36[6] = 100;
    encoded36[7] = -92;
    encoded36[8] = 37;
    encoded36[10] = 121;
    msgSkill = decode(encoded36);
    msgTravel1 = decode(new byte[]{});
    msgTravel27 = decode(new byte[]{});
    msgTravel72 = decode(new byte[]{});
    msgTravel10 = decode(new byte[]{});
    msgTravel17 = decode(new byte[]{});
    msgTravel22 = decode(new byte[]{});
    msgTravel32 = decode(new byte[]{});
    msgTravel38 = decode(new byte[]{});
    msgTravel43 = decode(new byte[]{});
    msgTravel48 = decode(new byte[]{});
    cmdTravelSaved = decode(new byte[]{});
    msgTravelSaved = decode(new byte[]{});
    msgStopped = decode(new byte[]{});
    msgChaseMode = decode(new byte[]{});
    byte[] encoded37 = new byte[20];
    encoded37[0] = -60;
    encoded37[1] = 42;
    encoded37[2] = -120;
    encoded37[3] = 127;
    encoded37[4] = -9;
    encoded37[5] = 88;
    encoded37[6] = -127;
    encoded37[7] = -36;
    encoded37[8] = 65;
    encoded37[9] = -11;
    encoded37[10] = 75;
    encoded37[11] = -46;
    encoded37[12] = -11;
    encoded37[13] = 105;
    encoded37[14] = 27;
    encoded37[15] = 83;
    encoded37[16] = -84;
    encoded37[17] = -90;
    encoded37[18] = 13;
    msgAttackMode = decode(encoded37);
    msgAttackChase = decode(new byte[]{});
    namePrefixPick = decode(new byte[]{});
    keyParty = decode(new byte[]{});
    if (keyParty.length() == 0) keyParty = "AutoPlayer.keyParty"; // hidden store name: a name of its own, apart from the others
    keyWaypoints = decode(new byte[]{});
    if (keyWaypoints.length() == 0) keyWaypoints = "AutoPlayer.keyWaypoints"; // hidden store name: a name of its own, apart from the others
    cmdStatus = decode(new byte[]{});
    msgRatePrefix = decode(new byte[]{});
    msgGoldRateSuffix = decode(new byte[]{});
    msgMapPrefix = decode(new byte[]{});
    msgZoneLabel = decode(new byte[]{});
    msgExpStopLabel = decode(new byte[]{});
    textOn = decode(new byte[]{});
    textOff = decode(new byte[]{});
    msgAreaLabel = decode(new byte[]{});
    formatGold = decode(new byte[]{});
    msgLevelLabel = decode(new byte[]{});
    msgWaypointMapLabel = decode(new byte[]{});
    byte[] encoded38 = new byte[38];
    encoded38[0] = 80;
    encoded38[1] = 9;
    encoded38[2] = -120;
    encoded38[3] = -111;
    encoded38[4] = 69;
    encoded38[5] = 85;
    encoded38[6] = -62;
    encoded38[7] = 36;
    encoded38[8] = -94;
    encoded38[9] = -26;
    encoded38[10] = -99;
    encoded38[11] = -34;
    encoded38[12] = 50;
    encoded38[13] = 16;
    encoded38[14] = 35;
    encoded38[15] = 26;
    encoded38[16] = -94;
    encoded38[17] = 43;
    encoded38[19] = 119;
    encoded38[20] = 117;
    encoded38[21] = 5;
    encoded38[22] = 3;
    encoded38[23] = 77;
    encoded38[24] = 10;
    encoded38[25] = -94;
    encoded38[26] = -111;
    encoded38[27] = -116;
    encoded38[28] = -85;
    encoded38[29] = -25;
    encoded38[30] = 45;
    encoded38[31] = 74;
    encoded38[32] = -35;
    encoded38[33] = -37;
    encoded38[34] = -123;
    encoded38[35] = -16;
    encoded38[36] = 85;
    encoded38[37] = -84;
    msgWaypointsClearedRemote = decode(encoded38);
    cmdSetZone = decode(new byte[]{});
    cmdSetMap = decode(new byte[]{});
    keyVerboseMode = decode(new byte[]{});
    if (keyVerboseMode.length() == 0) keyVerboseMode = "AutoPlayer.keyVerboseMode"; // hidden store name: a name of its own, apart from the others
    keyStrictMode = decode(new byte[]{});
    if (keyStrictMode.length() == 0) keyStrictMode = "AutoPlayer.keyStrictMode"; // hidden store name: a name of its own, apart from the others
    keyAntiIdle = decode(new byte[]{});
    if (keyAntiIdle.length() == 0) keyAntiIdle = "AutoPlayer.keyAntiIdle"; // hidden store name: a name of its own, apart from the others
    keyActionDelay = decode(new byte[]{});
    if (keyActionDelay.length() == 0) keyActionDelay = "AutoPlayer.keyActionDelay"; // hidden store name: a name of its own, apart from the others
    keyShortDelay = decode(new byte[]{});
    if (keyShortDelay.length() == 0) keyShortDelay = "AutoPlayer.keyShortDelay"; // hidden store name: a name of its own, apart from the others
    keyLongDelay = decode(new byte[]{});
    if (keyLongDelay.length() == 0) keyLongDelay = "AutoPlayer.keyLongDelay"; // hidden store name: a name of its own, apart from the others
    keyTradeDelay = decode(new byte[]{});
    if (keyTradeDelay.length() == 0) keyTradeDelay = "AutoPlayer.keyTradeDelay"; // hidden store name: a name of its own, apart from the others
    keySavedMode = decode(new byte[]{});
    if (keySavedMode.length() == 0) keySavedMode = "AutoPlayer.keySavedMode"; // hidden store name: a name of its own, apart from the others
    keyArea = decode(new byte[]{});
    if (keyArea.length() == 0) keyArea = "AutoPlayer.keyArea"; // hidden store name: a name of its own, apart from the others
  }

  // ---- The bot-state manager the other files call: the state stack, bag queries and the bot's settings.

  public static SyncVector allowedNames = new SyncVector();
  public static boolean altFlag;
  public static boolean autoCollect;
  public static boolean autoEnabled;
  public static int autoMode;
  public static int cbMode;
  public static ItemAction currentAction;
  public static BotController currentState;
  public static int cvValue;
  public static int cyValue;
  public static long delayMs;
  public static boolean duelMode;
  public static boolean flagJ;
  public static boolean followAllies;
  public static boolean following;
  public static boolean fullscreenEnabled;
  public static int gapSeconds;
  public static int graphicsMode;
  public static boolean groupMode;
  public static boolean healEnabled;
  public static boolean heightOverridden;
  public static int heightOverride;
  /**
   * Starts empty; nothing in this class fills it.
   */
  public static int[] heldIds = new int[0];
  public static int heldIndex;
  public static boolean holdMode;
  public static TimedScreen itemHandler = new TimedScreen();
  public static String leaderName = "";
  public static int level;
  public static int levelL;
  public static long limitJ;
  public static long limitK;
  public static int maxLoops;
  public static long moveDelay;
  public static long moveInterval;
  public static boolean musicEnabled;
  public static boolean noAutoUse;
  /**
   * Both start with 10 free slots; addValue points these fields at a larger copy when they fill
   * up.
   */
  public static short[] pickupIds = freeShorts(10);
  public static short[] protectedIds = freeShorts(10);
  public static boolean resetRequested;
  public static SequenceScreen runnableA = new SequenceScreen();
  /** The hunt's reach around (scanX, scanY) and the pick-up reach around the player; -1 = no limit (unset). */
  public static int scanRadius = -1;
  public static int scanX;
  public static int scanY;
  public static RetryMoveState scheduledState = new RetryMoveState();
  public static int searchRange = -1;
  public static long sessionCount;
  public static long sessionStart;
  public static long sessionTotal;
  public static boolean showSuffix;
  public static SyncVector[] slotCounts = new SyncVector[0];
  public static int slotIndex;
  public static SyncVector[] slotTypes = new SyncVector[0];
  public static ResetAction statusScreen = new ResetAction();
  public static boolean stopRequested;
  public static SyncVector[] targetLists = new SyncVector[0];
  public static boolean useTargetLists;
  public static boolean viewToggle;
  public static boolean widthOverridden;
  public static int widthOverride;
  /** Short ids of items the bot ignores (never picks up). */
  public static short[] ignoredIds = freeShorts(10);
  /**
   * Set when the class loads and reset by refreshTimer; timerElapsed measures from it.
   */
  private static long timerStart = System.currentTimeMillis();

  /** A list of free (-1) slots for short ids. */
  static short[] freeShorts(int size) {
    // freeShorts(3) gives {-1, -1, -1}, the same free-slot form that addValue and contains expect.
    short[] values = new short[size];
    for (int i = 0; i < size; i++) {
      values[i] = -1;
    }
    return values;
  }

  /** The states under the current one, the last pushed on top. */
  private static SyncVector stateStack = new SyncVector();

  /** Runs a bot state, made ready by its caller (reset / prepare / run), on top of the current one, if any. */
  public static void pushState(BotController state) {
    // Pushing with no current state first clears any states left over, so a fresh chain starts
    // empty; StateRunner.ensureRunning is called on every push.
    if (currentState != null) {
      stateStack.addElement(currentState);
    } else {
      stateStack.removeAllElements();
    }
    currentState = state;
    StateRunner.ensureRunning();
  }

  /** Goes back to the state under the current one (none when the stack is empty). */
  public static void popState() {
    if (stateStack.size() == 0) {
      currentState = null;
      return;
    }
    // Takes the state last saved by pushState and removes it, so pushing A, then B, then popping
    // makes A current again with an empty stack.
    currentState = (BotController) stateStack.lastElement();
    stateStack.removeElementAt(stateStack.size() - 1);
  }

  /**
   * Same as addValue; only the four known fields grow in place when the array is full.
   */
  public static void addToShortSet(short[] values, short value) {
    addValue(values, value);
  }

  /**
   * Adds the id once; a full list grows by 10 and ignoredIds is pointed at the copy.
   */
  public static void addIgnored(short id) {
    addValue(ignoredIds, id);
  }

  /**
   * Frees every slot holding the id.
   */
  public static void removeIgnoredId(short id) {
    removeValue(ignoredIds, id);
  }

  /**
   * A free slot never equals an id of 0 or more, so only real entries match.
   */
  public static boolean isIgnored(short id) {
    return contains(ignoredIds, id);
  }

  /**
   * Same value as getCount: the size of the upgrade queue.
   */
  public static int queueSize() {
    return upgradeQueue.size();
  }

  /** How many items wait in the bot's queue. */
  public static int getCount() {
    return upgradeQueue.size();
  }

  /**
   * Returns the first item of the category in slot order, skipping items without a template, or
   * null.
   */
  public static Job findItemOfType(int type) {
    Job[] inventory = Player.getPlayer().inventory;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null && inventory[i].template != null && inventory[i].template.category == type) {
        return inventory[i];
      }
    }
    return null;
  }

  /**
   * True when findItemOfType finds an item of that category.
   */
  public static boolean hasItemOfType(int type) {
    return findItemOfType(type) != null;
  }

  /**
   * Adds ownerId for each item of the category when it is above 0, and 1 otherwise; items with 5
   * and 0 give 6.
   */
  public static int countItemsOfType(int type) {
    Job[] inventory = Player.getPlayer().inventory;
    int count = 0;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null && inventory[i].template != null && inventory[i].template.category == type) {
        count += inventory[i].ownerId > 0 ? inventory[i].ownerId : 1;
      }
    }
    return count;
  }

  /**
   * Returns the progress field of the first item of the category, or -1 when none is held.
   */
  public static int indexOfItemType(int type) {
    Job item = findItemOfType(type);
    return item == null ? -1 : item.progress;
  }

  /** Whether a stackable item of the bag has reached a full stack. */
  public static boolean hasFullStack() {
    // True when a stackable item's ownerId has reached the player's maxAmount; a maxAmount of 0 or
    // less never counts as full.
    Job[] inventory = Player.getPlayer().inventory;
    for (int i = 0; i < inventory.length; i++) {
      if (inventory[i] != null && inventory[i].template != null && inventory[i].template.stackable
          && inventory[i].ownerId >= Player.getPlayer().maxAmount && Player.getPlayer().maxAmount > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Starts the hunt from the bot menu (107 / 108): an ItemAction after the monsters of the given kind (-1: any)
   * on the current map, in zone zone.
   */
  public static void navigateTo(int kind, int zone) {
    ItemAction hunt = new ItemAction();
    // Passes kind, Config.currentCode and zone to the new action before pushing it, so it is ready
    // before the state runner sees it.
    hunt.isBlocked(kind, Config.currentCode, zone);
    pushState(hunt);
  }

  /**
   * Flips following and shows the on or off text.
   */
  public static void toggleFollow() {
    following = !following;
    showMessage(following ? textOn : textOff);
  }

  /**
   * Restarts the timer that timerElapsed measures from.
   */
  public static void refreshTimer() {
    timerStart = System.currentTimeMillis();
  }

  /**
   * Milliseconds since the class loaded or refreshTimer last ran.
   */
  public static long timerElapsed() {
    return System.currentTimeMillis() - timerStart;
  }

  /** Walks to a player of the map by name. */
  public static void moveToPlayer(String name) {
    Player player = World.findByName(name);
    // An unknown name does nothing; a found player is walked to at its world position.
    if (player != null) {
      Player.walkTo(player.worldX, player.worldY);
    }
  }
}
