/*
 * Sends a job's progress byte to the server on its own thread, at most once per tickLimit
 * milliseconds, until retryCount sends are made, the screen is no longer a World, or AutoPlayer
 * reports a count of zero.
 */
package game2;

public class BulkTask
        implements Runnable
{
    private Job job;
    private int count = 0;
    private long lastTick;

    static
    {
        new SyncVector();
    }

    public BulkTask(Job job)
    {
        this.job = job;
    }

    public void run()
    {
        while (count < GameMenuController.retryCount &&
                GameScreen.currentScreen instanceof World &&
                AutoPlayer.getCount() > 0)
        {
            long cur = System.currentTimeMillis();
            // lastTick starts at 0, so the first pass sends at once.
            if ((cur - lastTick) >= GameMenuController.tickLimit)
            {
                // Send the job's progress
                ServerActions.getInstance().sendByteB(job.progress);
                count++;
                GameController.sleep(GameMenuController.tickLimit);
                lastTick = System.currentTimeMillis();
            }
        }
    }
}
