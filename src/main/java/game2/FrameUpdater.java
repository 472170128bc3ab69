/*
 * On each tick after more than five ticks have passed, it sets up the screens and shows the
 * scoreboard if the stored value is nonnegative, or the menu otherwise.
 */
package game2;

public final class FrameUpdater extends BaseScreen
{
    public static int frameCount;
    
    @Override
    public final void tick() {
        // frameCount starts at 0, so the switch first happens on the seventh tick.
        if (FrameUpdater.frameCount > 5) {
            if (TitleScreen.readStoredValue() >= 0) {
                GameScreen.initScreens();
                GameScreen.scoreboard.show();
            }
            else {
                GameScreen.initScreens();
                GameScreen.menuScreen.show();
            }
        }
        ++FrameUpdater.frameCount;
    }
    
    static {
        new SyncVector();
    }
}
