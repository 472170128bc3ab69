package game2;

/** Brings the party together: sends the bot's map and zone to the party chat, once. */
public final class SyncTask extends Task {
    public final void run() {
        resume();
    }

    public final void tick() {
        ServerActions.getInstance().sendStringY(Config.mapId + " " + Config.levelId);
        finish();
    }
}
