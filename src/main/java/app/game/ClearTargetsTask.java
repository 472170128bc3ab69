/*
 * An AutoPilot task that either resets targeting when the local player is available, or runs one
 * disposal pass. That pass walks to character 5 if it is more than 22 away on either axis, sets
 * the game state to mode 4, and sends a sendCodeZ packet for matching inventory units. It then
 * pauses one second and clears GameLoop.currentState.
 */
package app.game;

public class ClearTargetsTask extends AutoPilot {
	private int targetType;

    private static String displayName;

    static {
        initStrings();
    }

	public ClearTargetsTask(int type) {
		reset();
		targetType = type;
	}

    private static void initStrings() {
        displayName = decodeLString(new byte[]{});
    }

	@Override
	public String toString() {
		return displayName;
	}

    /**
     * Each output byte XORs the input byte with (i * 13) and a key byte at (i * 7 + 3) mod 16,
     * then subtracts the key byte at i mod 16. A 16-bit rolling sum of the result (sum * 31 +
     * byte) must match the big-endian value in the last two input bytes, or the result is an empty
     * string.
     */
    private static String decodeLString(byte[] data) {
        byte[] key  = new byte[]{};
        if (key.length == 0) return "";
        int len     = data.length - 2;
        byte[] buf  = new byte[len];
        for (int i = 0; i < len; i++) {
            int a = data[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = key[(i * 7 + 3) & 0xF] & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            buf[i] = (byte) (((a ^ b ^ c) - d) & 0xFF);
        }

        // 校验和验证
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc = (crc * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len+1] & 0xFF);
        if (crc != expected) return "";
        try { return new String(buf, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

	@Override
	protected void onSetup() {
		if (isAvailable(Player.getLocalPlayer())) {
			resetTargeting(false);
		} else {
			// Moving happens only when character 5 exists and is more than 22 away on X or Y. For
			// example, a distance of 23 on X triggers Player.moveTo, while 22 on both axes does
			// not.
			if (Game.findCharacter(5) != null && (Math.abs(Game.findCharacter(5).posX - Player.getLocalPlayer().posX) > 22 ||
					Math.abs(Game.findCharacter(5).posY - Player.getLocalPlayer().posY) > 22)) {
				Player.moveTo(Game.findCharacter(5).posX, Game.findCharacter(5).posY);
			}

			Game.getState().setMode(4);
			// Units are sent only while at least one inventory slot is empty. The 10 ms sleep
			// after each send spaces the packets out.
			if (GameLoop.countEmptySlots() > 0) {
				for (int i = 0; i < Player.getLocalPlayer().inventory.length; i++) {
					Unit unit = Player.getLocalPlayer().inventory[i];
					// A targetType of -1 sends every non-null slot. Any other value sends only
					// units whose info.code equals it.
					if (targetType == -1) {
						if (unit != null) {
							PacketSender.getInstance().sendCodeZ(unit.speed);
							BotController.sleepQuietly(10L);
						}
					} else if (unit != null && unit.info.code == targetType) {
						PacketSender.getInstance().sendCodeZ(unit.speed);
						BotController.sleepQuietly(10L);
					}
				}
			}

			BotController.sleepQuietly(1000L);
			// Done after the one-second pause, so this task is no longer GameLoop's current state.
			GameLoop.currentState = null;
		}
	}
}
