package game2;

/** Rests where it is until hp and mp are full again. */
public final class RestTask extends Task {
    public final void prepare() {
        resume();
    }

    public final void tick() {
        Player self = Player.getPlayer();
        if (self.hp >= self.maxHp && self.mp >= self.maxMp) {
            finish();
        }
    }
}
