/*
 * Keeps the player on the map and zone that were current at construction. While there, it runs one
 * synchronisation exchange per tick: it clears the pending count, sends an empty 12-slot
 * selection, requests state 1, waits for the response, pauses five seconds, confirms and then
 * waits until sync ends.
 */
package game3;

public class SyncScreen extends AbstractBot {

	private static String title;

	static {
		initStrings();
		new Bootstrap();
	}

	/**
	 * Targets are captured once here; tick calls handleTick toward them whenever the player has
	 * left.
	 */
	SyncScreen() {
		super.reset();
		targetMap = Settings.currentMap;
		targetZone = Settings.currentZone;
	}

	@Override
	public String toString() {
		return title;
	}

	@Override
	protected void tick() {
		if (isDead(Actor.getPlayer())) {
			refreshTargets(false);
		} else if (targetMap == Settings.currentMap && targetZone == Settings.currentZone) {
			if (GameState2.syncActive) {
				GameState2.getSession().pending = 0;
				GameState2.selectedItems = new GameItem[12];
				NetworkClient.getInstance().sendSelectedUnits(0, GameState2.selectedItems);
				GameState2.getSession().requestState = 1;
				// Each wait polls every 100 ms and returns as soon as syncActive clears, so an
				// ended sync abandons the exchange.
				while (GameState2.getSession().responseState != 1) {
					GameHelper.sleep(100L);
					if (!GameState2.syncActive) {
						return;
					}
				}
				long startTime = System.currentTimeMillis();
				while (System.currentTimeMillis() - startTime < 5000L) {
					GameHelper.sleep(100L);
					if (!GameState2.syncActive) {
						return;
					}
				}
				NetworkClient.getInstance().sendConfirm();
				GameState2.getSession().requestState = 2;
				// Blocks this tick until syncActive turns false.
				while (GameState2.syncActive) {
					GameHelper.sleep(100L);
				}
			}
		} else {
			handleTick(targetMap, targetZone, -1, -1);
		}
	}

	private static void initStrings() {
		title = decodeString(new byte[] {});
	}

	// Decodes an obfuscated string; returns "" when the checksum does not match
	private static String decodeString(byte[] buf) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int strLen = buf.length - 2; // 2 bytes for checksum
		byte[] buf2 = new byte[strLen];
		for (int i = 0; i < strLen; i++) {
			int raw = (buf[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
			buf2[i] = (byte) ((raw - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int hash = 0;
		for (int i = 0; i < strLen; i++) {
			hash = (hash * 31 + (buf2[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((buf[strLen] & 0xFF) << 8) | (buf[strLen + 1] & 0xFF);
		if (hash != expected) {
			return "";
		}
		try {
			return new String(buf2, 0, strLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
