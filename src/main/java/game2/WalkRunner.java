package game2;

/** Walks along the current line to a given x on its own thread. */
public final class WalkRunner implements Runnable {
    private final int x;

    public WalkRunner(int x) {
        this.x = x;
    }

    public final void run() {
        Player self = Player.getPlayer();
        for (int tries = 0; tries < 20 && !Player.moveTo(this.x, self.y); tries++) {
            GameController.sleep(200L);
        }
    }
}
