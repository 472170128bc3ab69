package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A task of the bot's command layer (AutoPlayer.current): a step run every loop (tick) and the server
 * messages it is handed (setCommand, setData, handleMessage). Tasks are stacked: previous is the task to
 * go back to. Each task notes where and with what it started, for the bot's rate reports.
 */
public abstract class Task {
    public static QuestProgress quest;
    public static long globalStartTime = System.currentTimeMillis();
    public static boolean resetPending;

    public Task previous;
    public int mapId;
    public int zoneId;
    public int startExp;
    public int startGold;
    public long startTime;
    protected byte command;
    protected byte[] data;

    protected Task() {
        resume();
    }

    public abstract void tick();

    /** Starts the task's counts anew from here and now. */
    public void resume() {
        Player self = Player.getPlayer();
        this.startTime = System.currentTimeMillis();
        this.startExp = self.exp;
        this.startGold = self.gold;
        this.mapId = Config.mapId;
        this.zoneId = Config.levelId;
    }

    public final void setCommand(byte command) {
        this.command = command;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    /** A message for the running task: a map entry (cmd 2) tells where the player now is. */
    public void handleMessage() {
        if (this.command == 2 && this.data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.data));
                int map = in.readShort();
                int zone = in.readByte();
                Config.setMap(map, zone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Whether the bot is in a party. */
    public static boolean isLinked() {
        return GameScreen.partyMembers.size() > 1;
    }

    /** The checks made every loop when extra checks are on: potions and a quest that waited long enough. */
    public static void periodicCheck() {
        AutoPlayer.autoPotion();
        if (quest != null && quest.waitTime > 0L && System.currentTimeMillis() > quest.waitTime) {
            quest.waitTime = 0L;
            ServerActions.getInstance().refreshQuest(quest.template.id);
        }
    }

    /** Forgets the quest progress and starts the counts anew. */
    public static void resetState() {
        quest = null;
        resetPending = false;
        globalStartTime = System.currentTimeMillis();
    }

    /** The task is done: the bot goes back to the one before it. */
    protected final void finish() {
        if (AutoPlayer.current == this) {
            AutoPlayer.popTask();
        }
    }
}
