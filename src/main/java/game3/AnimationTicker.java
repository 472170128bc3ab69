/*
 * Increments a shared counter on each onPause call and, once it exceeds five, resets the screen
 * size and shows either the level screen or the no-level screen.
 */
package game3;

public final class AnimationTicker extends GameScreen2 {
    public static int frameCounter;

    @Override
    public final void onPause() {
        if(frameCounter > 5)
            if(SettingsPanel.getLevel() >= 0) {
                GameScreen.resetScreenSize();
                GameScreen.levelScreen.show();
            } else {
                GameScreen.resetScreenSize();
                GameScreen.noLevelScreen.show();
            }
        frameCounter++;
    }

    static {
        new ObjectList();
    }
}
