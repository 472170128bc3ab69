package unnamed;

public final class FrameTicker extends GameScreen {
	public static int frameCount = 0;

	static {
		new SyncList();
	}

	@Override
	public final void onPause() {
		if (frameCount > 5) {
			if (MenuScreen.getSavedLevel() >= 0) {
				MainCanvas.initGame();
				MainCanvas.players.show();
			} else {
				MainCanvas.initGame();
				MainCanvas.menuScreen.show();
			}
		}
		frameCount++;
	}
}
