package game2;

public class TimedScreen extends BotController {
	private static boolean pendingReward = false;
	private static String label;
	private static String stopText;
	private static int bestCount;

	public String toString() {
		return label;
	}

	static {
		initStrings();
	}

	private static void initStrings() {
		stopText = decodeText(new byte[] {});
		label = decodeText(new byte[] {});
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

	protected void tick() {
		if (BotController.isLocalReady()) {
			refreshBots(true);
			return;
		}
		if (pendingCode != Config.expectedCode) {
			handleAction(24, -1, -1, -1);
			return;
		}
		if (Player.itemCount(220) >= 150) {
			AutoPlayer.showMessage(stopText);
			AutoPlayer.currentState = null;
			return;
		}
		if (Player.localPlayer().posX != 365 || Player.localPlayer().posY != 335) {
			Player.moveTo(365, 335);
			return;
		}
		if (pendingReward) {
			ServerActions.getInstance().sendByteB(Player.getItem(219).itemId);
			Delay.sleep(1000);
			pendingReward = false;
		}
		if (Player.itemCount(220) > bestCount) {
			bestCount = Player.itemCount(220);
			pendingReward = true;
		}
	}

	public void run() {
		super.resetState();
		pendingCode = 24;
		targetIndex = 0;
		bestCount = Player.itemCount(220);
		pendingReward = true;
	}
}
