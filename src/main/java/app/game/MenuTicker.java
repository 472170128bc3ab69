package app.game;

public final class MenuTicker extends BaseScreen {

    public static int frameCount = 0;

    static {
        new StaticInitializer();
    }

    @Override
    public final void tick() {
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
}
