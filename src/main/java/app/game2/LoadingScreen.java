package app.game2;

public class LoadingScreen extends PlayScreen {

    @Override
    public final void onUpdate() {
        GameCanvas.initScreens();
        SplashScreen.getInstance().show();
    }
}
