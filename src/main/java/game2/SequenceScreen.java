package game2;

public class SequenceScreen extends ActionTask {
	private int[] stagePoints = { 535, 760 };
	private static int stageIndex = 0;
	private int[] checkX = { 528, 504 };
	private int[] checkY = { 503, 745 };
	private int[] checkYAlt = { 528, 480 };
	private static String stopText;
	private static String name;
	private static int bestCount;

	protected void step() {
		if (ActionTask.isLocalReady()) {
			refreshBots(true);
			return;
		}
		if (pendingCode != Config.expectedCode) {
			handleAction(42, -1, -1, -1);
			return;
		}
		if (Player.itemCount(347) >= 99) {
			GameState.showText(stopText);
			GameState.currentState = null;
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
		byte[] p1 = new byte[len];
		byte[] k = {};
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
		for (int i = 0; i < GameState2.motions.size(); ++i) {
			Motion m = (Motion) GameState2.motions.elementAt(i);
			if (m == null || m.paused || m.template.typeId != 347)
				continue;
			if (m.targetX == checkY[stageIndex] && m.targetY == checkYAlt[stageIndex]) {
				Player.localPlayer().currentMotion = m;
				Network.getInstance().sendShortM(m.templateId);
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
