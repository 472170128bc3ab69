package unnamed;

public class StartupScreen extends BaseScreen
{
    @Override
    public final void onPause() {
        MainCanvas.initScreens();
        TitleScreen.getInstance().onEnter();
    }
}
