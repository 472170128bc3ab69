/*
 * Runs a one-shot pickup task. If actor 5 is more than 22 units away on either axis, the player
 * moves to it. While the bag has at least one empty slot, one packet is sent per matching item in
 * the local player's items, either every item or only those with a given code. Then the task
 * clears BotController.currentTask so it does not run again.
 */
package app.game3;

public class AutoPickupTask extends BotController2 {
	  /**
	   * Item code to pick up; -1 means every non-null item.
	   */
	  private int targetType;
	private static String pickupLabel;

	/**
	 * Same scheme as the other decoders: per-byte XOR and subtract with a 16-byte key, then a
	 * 16-bit hash compared with the last two input bytes, with an empty string on mismatch.
	 */
	private static String decodeString49(byte[] data) {
		byte[] key = new byte[]{};
		if (key.length == 0) return "";
		int length = data.length - 2;
		byte[] decoded = new byte[length];

		int i;
		for(i = 0; i < length; ++i) {
			byte mask = (byte)(i * 13 & 255);
			byte keyByte = (byte)(key[i * 7 + 3 & 15] & 255);
			int value = data[i] & 255;
			decoded[i] = (byte)((value ^ mask ^ keyByte) - (key[i & 15] & 255) & 255);
		}

		// checksum of the decoded bytes, compared with the last two input bytes
		i = 0;

		int j;
		for(j = 0; j < length; ++j) {
			i = i * 31 + (decoded[j] & 255) & '\uffff';
		}

		j = (data[length] & 255) << 8 | data[length + 1] & 255;
		if(i != j) {
			return "";
		} else {
			try {
				return new String(decoded, 0, length, "UTF-8");
			} catch (Exception ex) {
				return "";
			}
		}
	}
	
	static {
		initStrings();
	}

	/**
	 * Resets the base controller before storing the target, so a fresh task never carries over
	 * earlier controller state.
	 */
	public AutoPickupTask(int targetId) {
	    super.reset();
	    targetType = targetId;
	  }
	  
	  @Override
	  public String toString() {
	    return pickupLabel;
	  }

	private static void initStrings() {
		pickupLabel = decodeString49(new byte[]{-80, 55, -119, -38, -51, -118, 46, -6, 43, 121, -20, 0, -9});
	}

	@Override
	protected void execute() {
		// Passing false to cancelAttacks differs from the move task, which passes true.
		if(BotController2.isDead(Actor2.getLocalPlayer())) {
			this.cancelAttacks(false);
		} else {
			// Either axis alone can trigger the move: actor at x 100 with the player at x 130
			// gives 30 > 22, so the player moves even if y matches.
			if(Session.findActor(5) != null
					&& (Math.abs(Session.findActor(5).positionX - Actor2.getLocalPlayer().positionX) > 22
					|| Math.abs(Session.findActor(5).positionY - Actor2.getLocalPlayer().positionY) > 22))
				Actor2.moveTo(Session.findActor(5).positionX, Session.findActor(5).positionY);
			Session.getCurrentMenu().selectTab(4);
			// Free space is checked once before the loop, not per item, so more packets than free
			// slots can be sent.
			if(BotController.countEmptyBagSlots() > 0) {
				int i = 0;
				while(i < Actor2.getLocalPlayer().items.length) {
					TimedItem entries = Actor2.getLocalPlayer().items[i];
					if(targetType == -1) {
						if(entries != null) {
							PacketSender.getInstance().sendByteB(entries.bonus);
							GameUtil.sleepMs(10);
						}
					} else {
						if(entries != null && entries.info.code == targetType) {
							PacketSender.getInstance().sendByteB(entries.bonus);
							GameUtil.sleepMs(10);
						}
					}
					i++;
				}
			}
			// After a 1 s pause, clearing currentTask ends the task whether or not anything was
			// sent.
			GameUtil.sleepMs(1000L);
			BotController.currentTask = null;
		}
	}
}
