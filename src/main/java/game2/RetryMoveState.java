/*
 * Holds the screen code and index captured by prepare and steers back to them on every tick. When
 * the screen already matches, the target is updated instead. toString joins the messages by a
 * setting in SettingsForm3.
 */
package game2;

public class RetryMoveState extends BotController {
	
	 private static String messageA;
	 private static String messageB;
	 private static String messageC;
	 
	static {
		initMessages();
		new SyncVector();
	}
	
	private static void initMessages()
	  {
		messageA = decodeString(new byte[] {});
		messageB = decodeString(new byte[] {});
		messageC = decodeString(new byte[] {});
	  }

	/**
	 * Must run before ticking, so the snapshot holds the screen to return to.
	 */
	public void prepare() {
		resetState();
		pendingCode = Config.currentCode;
		targetIndex = Config.currentIndex;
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
	protected void tick() {
		// An untargetable player with an open session makes the tick do nothing.
		if (isUntargetable(Player.getLocalPlayer())) {
			if (Player.sessionEnded) {
				super.refreshBots(true);
				return;
			}
		}
		else
		{
			if ((Config.currentCode == pendingCode) && (Config.currentIndex == targetIndex)) {
				super.updateTarget();
				return;
			}
			super.handleAction(pendingCode, targetIndex, posX, posY);
		}
	}

	@Override
	public String toString()
	{
		 String message;
		    // Group index 0 picks messageB and any other value picks messageC; the result is
		    // wrapped as A + choice + ")".
		    if (SettingsForm3.fourthGroupIndex == 0) {
		      message = messageB;
		    } else {
		      message = messageC;
		    }
		return new StringBuilder().append(messageA).append(message).append(")").toString();
	}
}
