package game2;

/** Checks the bot's state once: refreshes its own figures and reports them. */
public final class CheckTask extends Task {
    public final void run() {
        resume();
        AutoPlayer.refreshSelf();
    }

    public final void tick() {
        Player self = Player.getPlayer();
        AutoPlayer.showMessage(self.level + " " + self.hp + "/" + self.maxHp + " " + self.mp + "/" + self.maxMp);
        finish();
    }
}
