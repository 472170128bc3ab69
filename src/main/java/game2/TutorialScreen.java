package game2;

public class TutorialScreen extends BotController {
	private static String label;
	private static String stopText;

	public final void finish() {
		super.resetState();
	}

	public String toString() {
		return label;
	}

	static {
		initStrings();
	}

	protected void tick() {
		if (Player.localPlayer().health <= 0) {
			refreshBots(true);
			return;
		}
		if (Player.localPlayer().findSlot(267) == -1) {
			if (Player.localPlayer().findSlot(266) == -1) {
				World.applyAction(20, 0, 0);
				ServerActions.getInstance().sendTripleByte(20, 0, 0);
				Delay.sleep(1000);
			} else {
				Player.moveTo(World.getObject(20).posX, World.getObject(20).posY + 168);
				Delay.sleep(500);
				ServerActions.getInstance().sendByteB(Player.getItem(266).itemId);
				Delay.sleep(2500);
			}
		} else {
			AutoPlayer.showMessage(stopText);
			AutoPlayer.currentState = null;
		}
	}

	private static String decodeText(byte[] data) {
		int len = data.length - 2;
		byte[] k = {};
		if (k.length == 0) return "";
		byte[] p1 = new byte[len];
		for (int i = 0; i < len; ++i)
			p1[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF)
					^ (k[((i * 7 + 3) & 15)] & 0xFF)) - (k[(i & 15)] & 0xFF) & 0xFF);
		int sum = 0;
		for (int j = 0; j < len; ++j)
			sum = sum * 31 + (p1[j] & 0xFF) & 0xFFFF;
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (sum != expected)
			return "";
		try {
			return new String(p1, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void initStrings() {
		stopText = decodeText(new byte[] {});
		label = decodeText(new byte[] {});
	}
}
