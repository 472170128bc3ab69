/*
 * Holds the player at the map and position captured at construction. While World.waiting is set,
 * it runs a fixed handshake: it resets requestCount, sends an empty twelve-slot unit array, sets
 * phase 1, waits for ackPhase 1, holds for five seconds, sends sendEmptyG, sets phase 2, then
 * blocks until waiting clears. If the player has moved away, update walks back first.
 */
package unnamed;

public class WaitScreen extends AutoWalker {
	private static String name;

	static {
		initName();
		new SyncList();
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Map and position are captured only here, so any later move sends the player back to this
	 * spot.
	 */
	WaitScreen() {
		super.resetState();
		this.cachedStep = Config.currentMap;
		this.targetIndex = Config.currentPosition;
	}

	@Override
	protected void update() {
		if (isInactive(Player2.getLocalPlayer())) {
			AutoWalker.clearTargets(false);
			return;
		}
		if (this.cachedStep == Config.currentMap && this.targetIndex == Config.currentPosition) {
			if (World.waiting) {
				World.player().requestCount = 0;
				// A fresh array of twelve null slots is sent on each pass.
				World.units = new GameItem[12];
				ServerLink.getInstance().sendCountedUnitIds(0, World.units);
				World.player().phase = 1;
				// wait for the acknowledgement, then hold for five seconds
				while (World.player().ackPhase != 1) {
					// Each 100 ms poll checks World.waiting, so the handshake stops early once
					// waiting clears.
					BotController.sleepMs(100);
					if (!World.waiting) return;
				}
				long start = System.currentTimeMillis();
				while (System.currentTimeMillis() - start < 5000) {
					BotController.sleepMs(100);
					if (!World.waiting) return;
				}
				ServerLink.getInstance().sendEmptyG();
				World.player().phase = 2;
				// This loop has no exit but waiting turning false, so update blocks its caller
				// until then.
				while (World.waiting) {
					BotController.sleepMs(100);
				}
			} 
		} else {
			handleInput(cachedStep, targetIndex, -1, -1);
		}
	}

	private static void initName() {
		name = decodeString57(
				new byte[] {});
	}

	/**
	 * Uses the same two-byte check as the other decoders; a mismatch leaves the name empty.
	 */
	private static String decodeString57(byte[] d) {
		int len = d.length - 2;
		byte[] k = {}
;
		if (k.length == 0) return "";
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
			out[i] = (byte) (((d[i] & 255) ^ (i * 13 & 255) ^ (k[(i * 7 + 3) & 15] & 255)) - (k[i & 15] & 255) & 255);

		int h = 0;
		for (int i = 0; i < len; i++)
			h = (h * 31 + (out[i] & 255)) & 65535;

		int stored = ((d[len] & 255) << 8) | (d[len + 1] & 255);
		if (h != stored)
			return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
