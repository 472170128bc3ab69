package game2;

/** Gathers: picks up every kept item on the ground, then hunts for more. */
public final class GatherTask extends Task {
    private final CollectTask collect = new CollectTask(-1);
    private final HuntTask hunt = new HuntTask();

    public final void tick() {
        if (World.motions.size() > 0) {
            this.collect.tick();
        } else {
            this.hunt.tick();
        }
    }
}
