package game2;

/** Trains: hunts where it stands and spends free stat points as they come. */
public final class TrainingTask extends Task {
    private final HuntTask hunt = new HuntTask();

    public final void tick() {
        if (Player.getPlayer().freePoints > 0) {
            ServerActions.getInstance().addPoints(0, Player.getPlayer().freePoints);
            Player.getPlayer().freePoints = 0;
        }
        this.hunt.tick();
    }
}
