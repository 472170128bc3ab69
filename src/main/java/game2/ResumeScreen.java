package game2;

public class ResumeScreen extends BaseScreen {
	public final void activate() {
		Game.initScreens();
		StartScreen.getInstance().show();
	}
}
