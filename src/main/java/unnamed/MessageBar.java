package unnamed;

/** The one-line message under the in-game screen's title. */
public final class MessageBar {
	public static String text = "";

	public static void setText(String line) {
		text = line;
	}

	public static void draw(Graphics2 g) {
		if (text.length() > 0) {
			Fonts.fontShadow.drawString(g, text, MainCanvas.centerX, BaseScreen.titleBarHeight + 2, 2);
		}
	}
}
