package app.game2;

public class RepeatTask implements Runnable
{
    private int iterations;

    public RepeatTask(int paramInt)
    {
        this.iterations = paramInt;
    }

    @Override
    public void run()
    {
       for (int i = 0; i < iterations; i++)
        {
            Session.setAction(30, 0, 0);
            Session.actionStep = 0;
            PacketSender.getInstance().sendConfirmRequest();
            try
            {
                Thread.sleep(GameBot.actionDelay);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if (i > GameBot.maxRepeats) break;
        }
    }
}
