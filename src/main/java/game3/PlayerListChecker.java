package game3;

public class PlayerListChecker implements Runnable {

private static String stopMessage;
private static String notFoundPrefix;
private static String notFoundSuffix;

private static String finishedMessage;

static {
	initStrings();
}

// Descodifica a string e valida o checksum guardado nos dois ultimos bytes.
private static String decode(byte[] encodedString) {
	byte[] decryptTable = new byte[]{};
	if (decryptTable.length == 0) return "";
	int length = encodedString.length - 2;
	byte[] decodedBytes = new byte[length];
	for (int i = 0; i < length; i++) {
		decodedBytes[i] = (byte) (((encodedString[i] & 255) ^ ((i * 13) & 255) ^ (decryptTable[i * 7 + 3 & 15] & 255)) - (decryptTable[i & 15] & 255) & 255);
	}
	int checksum = 0;
	for (int i = 0; i < length; i++) {
		checksum = checksum * 31 + (decodedBytes[i] & 255) & 65535;
	}
	int storedChecksum = ((encodedString[length] & 255) << 8) | (encodedString[length + 1] & 255);
	if (checksum != storedChecksum) return "";
	try {
		return new String(decodedBytes, 0, length, "UTF-8");
	} catch (Exception e) {
		return "";
	}
}

@Override
public void run() {
	ObjectList scores = HighScores.getScoreList();
	for (int i = 0; i < scores.size(); i++) {
		if (!BotController.scanRunning) {
			BotController.log(stopMessage);
			return;
		}
		String entry = (String) scores.elementAt(i);
		String playerName = entry.substring(entry.indexOf(".") + 1).trim();
		if (GameHelper.findByName(playerName) != null) {
			int killCount = HighScores.getScore(playerName);
			if (killCount == 5) killCount = GameUtil.randomBetween(11, 120);
			MenuManager.getInstance().updateTab(playerName, Actor.getPlayer().name, String.valueOf(killCount));
			NetworkClient.getInstance().sendTextPair(playerName, String.valueOf(killCount));
			BotController.teleportToPlayer(playerName);
      } else BotController.log(new StringBuilder(notFoundPrefix).append(playerName).append(notFoundSuffix).toString());
   }
	BotController.log(finishedMessage);
	BotController.scanRunning = false;
}

private static void initStrings() {
	byte[] encodedString0 = new byte[]{};
	stopMessage = decode(encodedString0);
	byte[] encodedString1 = new byte[]{};
	notFoundPrefix = decode(encodedString1);
	byte[] encodedString2 = new byte[]{};
	notFoundSuffix = decode(encodedString2);
	byte[] encodedString3 = new byte[]{};
	finishedMessage = decode(encodedString3);
}
}
