package game2;

// Bot action that uses an item type on targets
public class CombatAction extends BotController {
	private int slot; // item type to use
	private static String label; // action label
	private static String failMessage; // failure message
	public static int targetId; // targeted entity kind
	private int mode; // method mode

	static {
		initStrings();
		new SyncVector();
		new SyncVector();
	}

	// Sends every inactive job whose template matches a pickup id.
	void attackAdjacent() {
		Player player = Player.getLocal();

		for (int i = 0; i < player.jobs.length; i++) {
			Job job = player.jobs[i];
			for (int j = 0; j < AutoPlayer.pickupIds.length; j++) {
				if (job != null && AutoPlayer.pickupIds[j] > 0 && job.template.category == AutoPlayer.pickupIds[j] && !job.active) {
					ServerActions.getInstance().sendByteN(job.progress);
					GameController.sleep(50L);
				}
			}
		}
	}

	/**
	 * Initializes the combat action with the item type and mode.
	 */
	public void setup(int slot, int mode) {
		super.resetState();
		this.slot = slot;
		pendingCode = Config.currentCode;
		targetIndex = Config.currentIndex;
		this.mode = mode;
	}

    // Returns the last entity of the targeted kind, or null.
    private static Action findTarget() {
        Action result = null;
        for (int i = 0; i < World.entities.size(); i++) {
            Action candidate;
            if ((candidate = (Action)World.entities.elementAt(i)).status != 0 && candidate.status != 1 && candidate.kindId == targetId) {
                result = candidate;
            }
        }
        return result;
    }

	// Checks whether any inactive job's template matches a pickup id.
	boolean advanceRoute() {
		Player player = Player.getLocal();

		for (int i = 0; i < player.jobs.length; i++) {
			Job job = player.jobs[i];
			for (int j = 0; j < AutoPlayer.pickupIds.length; j++) {
				if (job != null && AutoPlayer.pickupIds[j] > 0 && job.template.category == AutoPlayer.pickupIds[j] && !job.active) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Decodes the static strings.
	 */
	private static void initStrings() {
        failMessage = decodeString(new byte[0]);
        label = decodeString(new byte[0]);
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Moves to the stored position, handles low free space, then uses the item
	 * according to the mode; stops with a message when the item is missing.
	 */
    @Override
    protected void tick() {
		if (isUntargetable(Player.getLocal())) {
			if (Player.autoRecover) {
				refreshBots(false);
			}
			return;
		}

		if (Player.getLocal().busy && Player.holdWhenBusy) {
			holdPosition();
			return;
		}

		if (pendingCode != Config.currentCode || targetIndex != Config.currentIndex) {
			handleAction(pendingCode, targetIndex, -1, -1);
			return;
		}

		if (AutoPlayer.freeSlots() <= 5) {
			if (advanceRoute()) {
				attackAdjacent();
				GameController.sleep(200L);
			}
			return;
		}

		if (mode == 0) {
			if (AutoPlayer.hasItemOfType(slot)) {
				if (findTarget() == null) {
					ServerActions.getInstance().sendByteB((AutoPlayer.findItemOfType(slot)).progress);
					GameController.sleep(300L);
				} else {
					selectTarget(targetId, buildFlags(Player.actionTier0, Player.actionTier1, Player.actionTier2));
				}
			} else {
				AutoPlayer.showMessage(failMessage);
				AutoPlayer.currentState = null;
			}
		}

		if (mode == 1) {
			if (AutoPlayer.hasItemOfType(slot)) {
				ServerActions.getInstance().sendByteB((AutoPlayer.findItemOfType(slot)).progress);
				GameController.sleep(25L);
			} else {
				AutoPlayer.showMessage(failMessage);
				AutoPlayer.currentState = null;
			}
		}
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

        int expectedChecksum = ((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF);
        if (checksum != expectedChecksum) return "";

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
