/*
 * Anchors a bot to the location and tile where reset was called, then fights and collects there.
 * tick stops when the player is untargetable, heads back through handleAction when autoRecover is
 * on and the location changed, and otherwise selects targets and collects items. pickTarget always
 * returns the item on the player's own tile.
 */
package game2;

// Bot action bound to the player's current position.
public class ResetAction extends MeleeBot {
	private static String label; // Action label

	static {
		initStrings();
		new SyncVector();
	}

	@Override
	public final String toString() {
		return label;
	}

	private static void initStrings() {
        label = decodeString(new byte[0]);
	}

	@Override
	protected final Action pickTarget(Player player, int targetX, int targetY, Player other, boolean flag) {
		// targetLists is indexed by the current code; when that list has entries, targetY is
		// passed as the index to selectTarget before the item lookup.
		if (AutoPlayer.useTargetLists && AutoPlayer.targetLists[Config.currentCode].size() > 0) {
			selectTarget(targetY, flag);
			return findItemAt(player.tileX, player.tileY);
		} else {
			return findItemAt(player.tileX, player.tileY);
		}
	}

	/**
	 * Returns to the stored position if needed, otherwise processes targets here.
	 */
	@Override
	public final void tick() {
		if (isUntargetable(Player.getLocal())) {
			if (Player.autoRecover) {
				refreshBots(true);
			}
			return;
		}

		// Without autoRecover the bot keeps acting wherever the player now is.
		if (Player.autoRecover && (pendingCode != Config.currentCode || targetIndex != Config.currentIndex)) {
			handleAction(pendingCode, targetIndex, posX, posY);
			return;
		}

		selectTarget(-1, buildFlags(Player.actionTier0, Player.actionTier1, Player.actionTier2));
		collectItems(-1);
	}

	// Resets the action to the player's current position.
	public final void reset() {
		// Records the current code, index and tile, so later ticks compare against these values.
		super.resetState();
		pendingCode = Config.currentCode;
		targetIndex = Config.currentIndex;
		posX = Player.getLocal().tileX;
		posY = Player.getLocal().tileY;
	}

    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = {  };
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int i = 0; i < length; i++) {
            decoded[i] = (byte)((encoded[i] & 0xFF ^ (i * 13) & 0xFF ^ key[(i * 7 + 3) & 0x0F] & 0xFF) - (key[i & 0x0F] & 0xFF) & 0xFF);
        }

        int checksum = 0;
        for (int j = 0; j < length; j++) {
            checksum = (checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
        }

        // The last two input bytes hold a big-endian 16-bit checksum; decoded bytes 1 and 2 hash
        // to 0*31+1 = 1, then 1*31+2 = 33, and a mismatch returns an empty string.
        int expectedChecksum = ((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF);
        if (checksum != expectedChecksum) return "";

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
