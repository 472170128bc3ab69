package game2;

public class ResumeScreen extends BaseScreen {
	public final void activate() {
		GameScreen.initScreens();
		StartScreen.getInstance().show();
	}
}
