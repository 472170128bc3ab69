package app.game2;

public final class TickTask extends PlayScreen
{
	public static int tickCount;


	static
	{
		new ObjectList();
	}


	// after a few ticks, moves on to one of two screens depending on the stored record
	@Override
	public final void onUpdate()
	{
		if (TickTask.tickCount > 5) {
			if (MenuScreen.getRecordValue() >= 0) {
				GameCanvas.initScreens();
				GameCanvas.networkHandler.show();
			} else {
				GameCanvas.initScreens();
				GameCanvas.menuScreen.show();
			}
		}
		TickTask.tickCount++;
	}
}
