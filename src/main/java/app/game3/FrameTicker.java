/*
 * Counts calls to onShow. Once more than five calls have passed, each later call resets the
 * screens and activates gameState or playerPanel, depending on MenuScreen.getStoredValue().
 */
package app.game3;

public final class FrameTicker extends GameHud {

    public static int tickCount;

    static {
        new SyncVector();
    }

    @Override
    public final void onShow() {
        // With tickCount starting at 0, the first six calls do nothing, and the seventh and every
        // later call switches screens.
        if (tickCount > 5) {
            if (MenuScreen.getStoredValue() >= 0) {
                GameScreen.resetScreens();
                GameScreen.gameState.activate();
            } else {
                GameScreen.resetScreens();
                GameScreen.playerPanel.activate();
            }
        }
        tickCount++;
    }
}
