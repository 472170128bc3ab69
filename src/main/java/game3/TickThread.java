/*
 * Runnable that sends owner.value through NetworkClient once per
 * MenuController.pollIntervalMillis, at most delaySeconds times. It stops early when the current
 * screen is no longer a Game or BotController reports no free slots.
 */
package game3;

public class TickThread implements Runnable
{

    private int tickCount;
    private long lastTickTime;
    private GameItem owner;

    static
    {
        new ObjectList();
    }

    public TickThread(GameItem owner)
    {
        tickCount = 0;
        this.owner = owner;
    }

    @Override
    public void run()
    {
        while(tickCount < MenuController.delaySeconds) 
        {
            if(!(GameScreen.currentScreen instanceof Game) || BotController.countFreeSlots() <= 0)
            {
				break;
			}
            // lastTickTime starts at 0, so the first send happens at once. Each send is followed
            // by a full-interval sleep before the time is recorded; between sends the loop
            // re-checks without pausing.
            if(System.currentTimeMillis() - lastTickTime >= MenuController.pollIntervalMillis)
            {
                NetworkClient.getInstance().sendByteB(owner.value);
                tickCount++;
                GameHelper.sleep(MenuController.pollIntervalMillis);
                lastTickTime = System.currentTimeMillis();
            }
        }
    }

}
