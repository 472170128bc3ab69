package unnamed;

public class StartupScreen extends GameScreen
{
    @Override
    public final void onPause() {
        MainCanvas.initGame();
        TitleScreen.getInstance().onEnter();
    }
}
