/*
 * Counts loading-screen ticks, then clears GameScreen state and shows either the result screen or
 * the menu layout.
 */
package app.game;

public final class MenuTicker extends BaseScreen {

    public static int frameCount = 0;
    private static MenuTicker instance;

    static {
        new StaticInitializer();
    }

    @Override
    public final void tick() {
        // The count is checked before the increment, so after handleStart resets it the ticks that
        // see 0 to 5 do nothing and the seventh tick switches screens; a saved value of zero or
        // more picks the result screen.
        if (frameCount > 5) {
            if (MenuScreen.getSavedValue() >= 0) {
                GameScreen.clearState();
                GameScreen.resultScreen.show();
            } else {
                GameScreen.clearState();
                GameScreen.menuLayout.show();
            }
        }
        frameCount++;
    }

    public static MenuTicker getInstance() {
        if (instance == null) {
            instance = new MenuTicker();
        }
        return instance;
    }

    /** Starts the client's start over: the loading screen is shown from its first frame. */
    public final void handleStart() {
        frameCount = 0;
        show();
    }
}
