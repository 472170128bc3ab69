/*
 * When shown, resets the screens and activates the splash screen singleton.
 */
package app.game3;

public class IntroScreen extends GameHud {

	@Override
	public final void onShow() {
		GameScreen.resetScreens();
		SplashScreen.getInstance().activate();
	}
}
