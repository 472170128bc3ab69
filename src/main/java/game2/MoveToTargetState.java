/*
 * Keeps the local player at a configured spot while a ratio built from experience stays low. The
 * spot is a screen step (stepSize with minLength or maxLength) plus a click position stored in
 * SettingsForm4. It moves toward the minLength step and fights nearby players there. When stuck
 * too long, it switches to the maxLength step. Once the ratio passes 15%, it sends byte 0, shows a
 * message and restores savedState or pops itself.
 */
package game2;

public class MoveToTargetState extends BotController {
	
	 private static String messageA;
	 private static String messageB;
	 
	/**
	 * Becomes true when the stuck count exceeds 10, and stays true until a later tick sees the
	 * count at 6 or below.
	 */
	private boolean retreat = false;
	/**
	 * Static, so the 300 ms throttle between attack sends is shared by all instances.
	 */
	private static long lastActionTime = 0L;

	public static BotController savedState;

	static {
		initMessages();
		new SyncVector();
	}

	// Decodes an embedded string; yields an empty string when the checksum does not match.
	private static String decodeString(byte[] encoded)
	  {
		int dataLen = encoded.length - 2;
		byte[] key = {};
		if (key.length == 0) return "";
		byte[] decoded = new byte[dataLen];

		for (int i = 0; i < dataLen; i++)
		{
		  int s1 = encoded[i] & 0xFF;
		  int s2 = i * 13 & 0xFF;
		  int s3 = key[i * 7 + 3 & 0xF] & 0xFF;
		  int s4 = key[i & 0xF] & 0xFF;
		  decoded[i] = (byte)((s1 ^ s2 ^ s3) - s4 & 0xFF);
		}

		int checksum = 0;
		for (int i = 0; i < dataLen; i++)
		{
		  checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}

		int expectedChecksum = ((encoded[dataLen] & 0xFF) << 8) | (encoded[(dataLen + 1)] & 0xFF);
		if (checksum != expectedChecksum) {
		  return "";
		}
		try
		{
		  return new String(decoded, 0, dataLen, "UTF-8");
		} catch (Exception e) {
		}
		return "";
	  }

	@Override
	protected void tick()
	{
		// Example: experience 30 with levelTimes 200 gives 15, which still passes; 32 gives 16,
		// which ends the state. When experience is 0 or less, the second test always holds.
		long expRatio = (Player.getLocalPlayer().experience > 0L ? Player.getLocalPlayer().experience : Player.getLocalPlayer().nextExperience) * 100L / World.levelTimes[Player.getLocalPlayer().level];

		if (((Player.getLocalPlayer().experience > 0L) && (Math.abs(expRatio) <= 15L)) || 
			((Player.getLocalPlayer().experience <= 0L) && (Math.abs(expRatio) >= 0L))) {

			if ((Player.getLocalPlayer().stuckCount <= 10) && (!this.retreat))
			{
				if (isUntargetable(Player.getLocalPlayer())) {
					super.refreshBots(true);
					return;
				}
				if ((Config.currentCode == SettingsForm4.stepSize) && (Config.currentIndex == SettingsForm4.minLength)) {
					if ((Player.getLocalPlayer().posX == SettingsForm4.maxItems) && (Player.getLocalPlayer().posY == SettingsForm4.width)) {
						if (System.currentTimeMillis() - lastActionTime >= 300L) {
							SyncVector nearby = new SyncVector();

							for (int i = 0; i < World.players.size(); i++) {
								Player player1;
								// Takes living players within 50 units on both axes while the list
								// holds no more than skill.columns, and resends the growing list
								// after each addition.
								if (((player1 = (Player) World.players.elementAt(i)).health > 0) && (Math.abs(Player.getLocalPlayer().posX - player1.posX) <= 50)
										&& (Math.abs(Player.getLocalPlayer().posY - player1.posY) <= 50) && (nearby.size() <= BotController.currentSkill.columns)) {
									nearby.addElement(player1);
									if ((player1.health > 0) && (Math.abs(Player.getLocalPlayer().posX - player1.posX) <= 50)
											&& (Math.abs(Player.getLocalPlayer().posY - player1.posY) <= 50)) {
										ServerActions.getInstance().sendListsByMode(new SyncVector(), nearby, 2);
										MoveToTargetState.lastActionTime = System.currentTimeMillis();
									}
								}
							}
						}

						GameController.sleep(100L);
						return;
					}
					// Away from the stored spot, the bot sends byte 3 and clicks the spot; if
					// either coordinate is unset (-1), the current position becomes the spot
					// instead.
					ServerActions.getInstance().sendByteV(3);

					if ((SettingsForm4.maxItems != -1) && (SettingsForm4.width != -1)) {
						Player.clickAt(SettingsForm4.maxItems, SettingsForm4.width);
					} else {
						SettingsForm4.maxItems = Player.getLocalPlayer().posX;
						SettingsForm4.width = Player.getLocalPlayer().posY;
					}

					GameController.sleep(500L);
					return;
				}
				super.handleAction(SettingsForm4.stepSize, SettingsForm4.minLength, -1, -1);
				return;
			}

			this.retreat = (Player.getLocalPlayer().stuckCount > 6);
			if (isUntargetable(Player.getLocalPlayer())) {
				super.refreshBots(true);
				return;
			}
			// The retreat path targets maxLength; standing on the stored spot there only refreshes
			// the timer.
			if ((Config.currentCode == SettingsForm4.stepSize) && (Config.currentIndex == SettingsForm4.maxLength)) {
				if ((Player.getLocalPlayer().posX == SettingsForm4.maxItems) && (Player.getLocalPlayer().posY == SettingsForm4.width)) {
					AutoPlayer.refreshTimer();
					return;
				}
				ServerActions.getInstance().sendByteV(3);

				if ((SettingsForm4.maxItems != -1) && (SettingsForm4.width != -1)) {
					Player.clickAt(SettingsForm4.maxItems, SettingsForm4.width);
				} else {
					SettingsForm4.maxItems = Player.getLocalPlayer().posX;
					SettingsForm4.width = Player.getLocalPlayer().posY;
				}

				GameController.sleep(500L);
				return;
			}
			super.handleAction(SettingsForm4.stepSize, SettingsForm4.maxLength, -1, -1);
			return;
		}

		ServerActions.getInstance().sendByteV(0);
		AutoPlayer.showMessage(messageB);

		// A saved state takes precedence over popping and is consumed.
		if (savedState != null) {
			AutoPlayer.currentState = savedState;
			savedState = null;
			return;
		}
		AutoPlayer.popState();
	}

	@Override
	public String toString()
	{
		return messageA;
	}

	/**
	 * Starts out aimed at the maxLength step, even though the first tick may switch it to
	 * minLength.
	 */
	public void enter()
	{
		super.resetState();
		this.targetIndex = SettingsForm4.maxLength;
		this.pendingCode = SettingsForm4.stepSize;
	}
	
	private static void initMessages()
	  {
		messageB = decodeString(new byte[] {});
		messageA = decodeString(new byte[] {});
	  }
}
