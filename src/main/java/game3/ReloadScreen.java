/*
 * Pausing resets the screen size and shows the shared loading screen.
 */
package game3;

public class ReloadScreen extends GameScreen2 {
	@Override
	public final void onPause() {
		GameScreen.resetScreenSize();
		LoadingScreen.getInstance().show();
	}
}
