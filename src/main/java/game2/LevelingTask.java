package game2;

/** Levels the character: hunts until the stage limit's level is reached. */
public final class LevelingTask extends Task {
    private final HuntTask hunt = new HuntTask();

    public final void tick() {
        Player self = Player.getPlayer();
        if (self.stageLimit > 0 && self.level >= self.stageLimit) {
            finish();
            return;
        }
        this.hunt.tick();
    }
}
