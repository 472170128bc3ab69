package unnamed;

public class IdleRefreshTask implements Runnable {

    private int remainingRounds;

    public IdleRefreshTask(int remainingRounds) {
        this.remainingRounds = remainingRounds;
    }

    @Override
    public void run() {
        for (int round = 0; round < this.remainingRounds; round++) {
            World.openMenu(30, 0, 0);

            World.idleCounter = 0;

            ServerLink.getInstance().sendDefaultByte();
            try {
                Thread.sleep(GameBot.refreshDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (round > GameBot.refreshLimit) {
                break;
            }
        }
    }
}
