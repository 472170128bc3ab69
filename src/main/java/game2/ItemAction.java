/*
 * Runs one bot step per tick that targets the entry of Action.kinds picked by index, with
 * time-of-day scheduling placed ahead of it. isBlocked must run before ticking, since it stores
 * the index and the code and index of the location the bot belongs to. Each tick checks, in order
 * and returning after the first that acts: the untargetable guard, the scheduled windows, then
 * either acting at the stored location or heading back to it through handleAction. toString builds
 * the label from the same entry that index selects.
 */
package game2;

import java.util.Calendar;

// Bot action bound to an entry of Action.kinds
public class ItemAction extends BotController {
	private static String tagSuffix; // suffix appended to the entry name
	private static String tagPrefix; // prefix placed before the entry name
   /**
    * toString treats only 1 to Action.kinds.length - 1 as valid, so 0 falls back to fallbackText.
    */
   public int index; // index into Action.kinds
   private static String fallbackText; // text used when the index is out of range

	static {
		initStrings();
		new SyncVector();
	}

	/**
	 * Initializes the action state.
	 */
	public void isBlocked(int index, int pendingCode, int targetIndex) {
		super.resetState();
		this.pendingCode = pendingCode;
		this.targetIndex = targetIndex;
		this.index = index;
		paused = Config.pausedFor(pendingCode);
	}

	private static void initStrings() {
        tagSuffix = decodeString(new byte[0]);
        tagPrefix = decodeString(new byte[0]);
        fallbackText = decodeString(new byte[0]);
	}

	/**
	 * Runs the scheduled tier switches, then acts on the current target or moves towards it.
	 */
    @Override
    protected void tick() {
		// An untargetable local player ends the tick without acting, and bots are refreshed only
		// when autoRecover is set.
		if (isUntargetable(Player.getLocal())) {
			if (Player.autoRecover) {
				refreshBots(true);
			}
			return;
		}

		// The start window matches hour and minute exactly; for example startLevel 20 and
		// startLives 30 fire at 20:30, and tier level 157 also turns TierTask on before the
		// scheduled state is pushed.
		if (SettingsForm.soundEnabled) {
			if (TierTask.getCalendarField(Calendar.HOUR_OF_DAY) == SettingsForm.startLevel && TierTask.getCalendarField(Calendar.MINUTE) == SettingsForm.startLives) {
				if (TierTask.tierLevel() == 157) {
					TierTask.active = true;
					TierTask.stopping = false;
				}

				AutoPlayer.scheduledState.prepare();
				AutoPlayer.pushState(AutoPlayer.scheduledState);
				return;
			}

			// One hour after the start (21:30 in that example), and only at tier level 157,
			// TierTask is switched off and the scheduled state is pushed again.
			if (TierTask.getCalendarField(Calendar.HOUR_OF_DAY) == SettingsForm.startLevel + 1 && TierTask.getCalendarField(Calendar.MINUTE) == SettingsForm.startLives && TierTask.tierLevel() == 157) {
				TierTask.active = false;
				TierTask.stopping = true;

				AutoPlayer.scheduledState.prepare();
				AutoPlayer.pushState(AutoPlayer.scheduledState);
				return;
			}

			// While TierTask.enabled is set, every tick hands over to the scheduled state and
			// nothing below runs.
			if (SettingsForm.vibrateEnabled) {
				if (TierTask.enabled) {
					AutoPlayer.scheduledState.prepare();
					AutoPlayer.pushState(AutoPlayer.scheduledState);
					return;
				}

				// At the speedLevel:maxPlayers time the held item of type 280 is used, followed by
				// a 200 ms pause.
				if (TierTask.getCalendarField(Calendar.HOUR_OF_DAY) == SettingsForm.speedLevel && TierTask.getCalendarField(Calendar.MINUTE) == SettingsForm.maxPlayers && AutoPlayer.hasItemOfType(280) && !TierTask.enabled) {
					ServerActions.getInstance().sendByteB((AutoPlayer.findItemOfType(280)).progress);
					GameController.sleep(200L);
				}
			}
		}

		// Matching code and index mean the player is still at the stored location, so it acts
		// here.
		if (pendingCode == Config.currentCode && targetIndex == Config.currentIndex) {

			// All four conditions must hold before leaving: the flag is set, a stack is full, at
			// most 5 slots are free, and the current code is not exempt.
			if (Player.returnWhenFull && AutoPlayer.hasFullStack() && AutoPlayer.freeSlots() <= 5 && !Config.isExempt(Config.currentCode)) {
				escapeOrWait();
				return;
			}

			collectItems(-1);

			if (AutoPlayer.followAllies) {
				if (findFirstAlly() != null) {
					// findFirstAlly is called again, and that second result becomes the follow
					// target.
					Player.getLocal().followTarget = findFirstAlly();

					moveToTarget(-1);
					return;
				}
			}

			selectTarget(index, buildFlags(Player.actionTier0, Player.actionTier1, Player.actionTier2));
			return;
		}

		// The player is elsewhere, so handleAction leads back to the stored code, index and tile.
		handleAction(pendingCode, targetIndex, posX, posY);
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

	@Override
	public String toString() {
		// The suffix is added only when healEnabled is set; index 3 with ten kinds gives prefix +
		// kinds[3].name + suffix.
		String suffix = AutoPlayer.healEnabled ? tagSuffix : "";
		if (index > 0 && index < Action.kinds.length) {
            return new StringBuilder(tagPrefix).append(Action.kinds[index].name).append(suffix).toString();
		} else {
            return fallbackText.concat(String.valueOf(suffix));
		}
	}
}
