package unnamed;

/** A line of text shown across the top of the screen for a number of frames. */
public final class TitleBanner {
	public static String text;
	// frames left to show; the loop counts it down and resets the banner at 0
	public static int duration;

	static {
		new SyncList();
	}

	public static void show(String line, int frames) {
		text = line;
		duration = frames;
	}

	public static void draw(Graphics2 g) {
		if (text == null || duration <= 0) {
			return;
		}
		int height = BaseScreen.lineHeight + 6;
		g.setColor(0);
		g.fillRectangle(0, 0, MainCanvas.screenWidth, height);
		Fonts.fontShadow.drawString(g, text, MainCanvas.centerX, 3, 2);
	}

	public static void reset() {
		text = null;
		duration = 0;
	}
}
