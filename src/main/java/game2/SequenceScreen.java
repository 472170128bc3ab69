package game2;

public class SequenceScreen extends BotController {
	private int[] stagePoints = { 535, 760 };
	private static int stageIndex = 0;
	private int[] checkX = { 528, 504 };
	private int[] checkY = { 503, 745 };
	private int[] checkYAlt = { 528, 480 };
	private static String stopText;
	private static String name;
	private static int bestCount;

	protected void tick() {
		if (BotController.isLocalReady()) {
			refreshBots(true);
			return;
		}
		if (pendingCode != Config.expectedCode) {
			handleAction(42, -1, -1, -1);
			return;
		}
		if (Player.itemCount(347) >= 99) {
			AutoPlayer.showMessage(stopText);
			AutoPlayer.currentState = null;
			return;
		}
		if (Player.localPlayer().posX != stagePoints[stageIndex] || Player.localPlayer().posY != checkX[stageIndex]) {
			Player.moveTo(stagePoints[stageIndex], checkX[stageIndex]);
			return;
		}
		matchTarget();
		if (Player.itemCount(347) > bestCount) {
			bestCount = Player.itemCount(347);
			stageIndex++;
			if (stageIndex >= stagePoints.length) {
				stageIndex = 0;
				targetIndex++;
				if (targetIndex > 29)
					targetIndex = 0;
				moveTo(targetIndex);
			}
		}
	}

	public String toString() {
		return name;
	}

	public void run() {
		super.resetState();
		pendingCode = 42;
		targetIndex = 0;
		bestCount = Player.itemCount(347);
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

	void matchTarget() {
		for (int i = 0; i < World.motions.size(); ++i) {
			Motion m = (Motion) World.motions.elementAt(i);
			if (m == null || m.paused || m.template.category != 347)
				continue;
			if (m.targetX == checkY[stageIndex] && m.targetY == checkYAlt[stageIndex]) {
				Player.localPlayer().currentMotion = m;
				ServerActions.getInstance().sendShortM(m.templateId);
			}
		}
	}

	private static void initStrings() {
		stopText = decodeText(new byte[] {});
		name = decodeText(new byte[] {});
	}

	static {
		initStrings();
	}
}
