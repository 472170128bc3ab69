/*
 * Counts onPause calls; from the seventh call on, each call rebuilds the screens and enters the
 * game menu if a saved level exists, else the main menu.
 */
package unnamed;

public final class FrameTicker extends BaseScreen {
	public static int frameCount = 0;

	static {
		new SyncList();
	}

	@Override
	public final void onPause() {
		if (frameCount > 5) {
			if (MenuScreen.getSavedLevel() >= 0) {
				MainCanvas.initScreens();
				MainCanvas.gameMenu.onEnter();
			} else {
				MainCanvas.initScreens();
				MainCanvas.menuScreen.onEnter();
			}
		}
		frameCount++;
	}
}
