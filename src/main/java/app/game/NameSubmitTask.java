/*
 * A Runnable that walks the names listed by RecordStore2. For each name found online it takes the
 * stored value, replacing 5 with a random number, and records it in OptionMenu. It then sends the
 * name and value via sendTwoTexts and goes to that player. Names not found produce a chat notice.
 * It stops with abortMessage if botRunning is cleared, and otherwise ends with doneMessage and
 * clears botRunning.
 */
package app.game;

public class NameSubmitTask implements Runnable {
    private static String abortMessage;
    private static String missingPrefix;
    private static String missingSuffix;
    private static String doneMessage;

    static {
        initJStrings();
    }

    private static void initJStrings() {
        abortMessage = decodeJString(new byte[]{});
        missingPrefix = decodeJString(new byte[]{});
        missingSuffix = decodeJString(new byte[]{});
        doneMessage = decodeJString(new byte[]{});
    }

    private static String decodeJString(byte[] data) {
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
    public void run() {
		SyncVector names = RecordStore2.listNames();

        for (int i = 0; i < names.size(); i++) {
			// Checked before each name, so clearing botRunning elsewhere stops the loop at the
			// next entry.
			if (!GameLoop.botRunning) {
                GameLoop.sendChat(abortMessage);
                return;
			}

			String raw = (String) names.elementAt(i);
			// Drops everything up to the first dot and trims, so "3.abc " becomes "abc". Without a
			// dot, indexOf is -1 and the whole string is trimmed.
			String name = raw.substring(raw.indexOf(".") + 1).trim();
			Player found;
			if ((found = BotController.findPlayerByName(name)) != null) {
				int val = RecordStore2.getValue(name);
				// A stored value of 5 is replaced with GameUtil.randomBetween(11, 120) before it
				// is recorded and sent.
				if (val == 5) {
					val = GameUtil.randomBetween(11, 120);
				}

				OptionMenu.getInstance().upsertEntry(name, Player.getLocalPlayer().name, String.valueOf(val));
				PacketSender.getInstance().sendTwoTexts(name, String.valueOf(val));
				GameLoop.goToPlayer(name);
			} else {
                GameLoop.sendChat(new StringBuilder(missingPrefix).append(name).append(missingSuffix).toString());
			}
		}

        GameLoop.sendChat(doneMessage);
		GameLoop.botRunning = false;
	}
}
