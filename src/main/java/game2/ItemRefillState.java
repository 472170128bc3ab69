/*
 * Refills with item uses driven by frame info 1 from Player.findFrameInfo. start or tick copies
 * the frame's width into itemCount and its height into pendingCode, the screen code to reach. Each
 * tick then navigates to pendingCode and targetIndex, stops when the frame's x reaches its y, and
 * otherwise selects targets and restores mana or health.
 */
package game2;

public final class ItemRefillState extends RangedBot {
	
	 private static String messageA;
	 private static String messageB;
	 
	private int itemCount;
	private FrameInfo item;

	static {
		initMessages();
		new SyncVector();
	}
	
	private static void initMessages()
	  {
		messageB = decodeString(new byte[] {});
		messageA = decodeString(new byte[] {});
	  }

	public final void start() {
		super.resetState();
		this.item = Player.findFrameInfo(1);

		if (this.item != null) {
			this.itemCount = this.item.frameWidth;
			this.pendingCode = this.item.frameHeight;
			// A matching screen code at a multiple-of-5 index is kept (10 stays 10); anything
			// else, such as 7, falls back to index 5.
			if ((Config.currentCode == this.item.frameHeight) && (Config.currentIndex % 5 == 0)) {
				this.targetIndex = Config.currentIndex;
				return;
			}
		}
		this.targetIndex = 5;
	}

	@Override
	public final String toString()
	{
		return messageA;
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
	public void onStart()
	{
		// Looks up the frame again before the superclass start logic runs.
		this.item = Player.findFrameInfo(1);
		super.onStart();
	}

	@Override
	public final void tick() {
		if (this.item == null) {
			// Without frame info, a valid screen triggers transition 25 and a wait of up to two
			// seconds before looking again; this tick ends either way. An invalid screen calls
			// handleAction and continues below without returning.
			if (Config.isValidCode(Config.currentCode)) {
				World.transition(25, 2, 0);
				GameController.waitOnLock(2000L);
				this.item = Player.findFrameInfo(1);
				if (this.item == null) {
					return;
				}
				this.itemCount = this.item.frameWidth;
				this.pendingCode = this.item.frameHeight;
				if ((Config.currentCode == this.item.frameHeight) && (Config.currentIndex % 5 == 0)) {
					this.targetIndex = Config.currentIndex;
					return;
				}
				return;
			}
			super.handleAction(1, -2, -1, -1);
		}
		// A negative pendingCode ends the state at once.
		if (this.pendingCode >= 0) {
			if (BotController.isUntargetable(Player.getLocalPlayer())) {
				// While untargetable, bots are refreshed only once the session has ended;
				// otherwise the tick does nothing.
				if (Player.sessionEnded) {
					BotController.refreshBots(true);
					return;
				}
			}
			else
			{
				if ((Config.currentCode != this.pendingCode) || (Config.currentIndex != this.targetIndex)) {
					super.handleAction(this.pendingCode, this.targetIndex, this.posX, this.posY);
					return;
				}
				if ((this.item != null) && (this.item.x >= this.item.y)) {
					AutoPlayer.showMessage(messageB);
					AutoPlayer.popState();
					return;
				}
				super.selectTarget(this.itemCount, 8);
				// Thresholds are percentages of the maximum: maxMana 200 with manaPct 40 uses mana
				// when it drops below 80.
				if (Player.getLocalPlayer().mana < Player.getLocalPlayer().maxMana * Player.manaPct / 100)
					Player.getLocalPlayer().triggerAction(17);
				if (Player.getLocalPlayer().health < Player.getLocalPlayer().maxHealth * Player.healthPct / 100) {
					int now = (int)(System.currentTimeMillis() / 1000L);
					// Skip healing while a type-21 buff still has at least two seconds left.
					for (int i = 0; i < Player.getLocalPlayer().buffs.size(); i++) {
						Buff buff;
						// Example: interval 10 and amount = now - 7 leave 3 seconds, so healing is
						// skipped this tick.
						if (((buff = (Buff)Player.getLocalPlayer().buffs.elementAt(i)).kind.type == 21) && 
							(buff.interval - (now - buff.amount) >= 2))
							return;
					}
					Player.getLocalPlayer().triggerAction(16);
					return;
				}
			}
		}
		else AutoPlayer.popState();
	}
}
