package game2;

public class RepeatRunner implements Runnable {


    private int numTimes;

    public RepeatRunner(int times) {
        this.numTimes = times;
    }


    public void run() {
        for (int i = 0; i < numTimes; i++) {
            World.spawn(30, 0, 0);
            World.ticks = 0;
            ServerActions.getInstance().sendAttackTrigger();

            try {
                Thread.sleep(AutoPlayer.delayMs);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if(i > AutoPlayer.maxLoops) {
                break;
            }
        }
    }
}
