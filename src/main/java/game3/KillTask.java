package game3;

/**
 * * Envia para o servidor os objectos do jogador do tipo 'unitType'
 * * (todos, se for -1).
 */
public class KillTask extends AbstractBot {

private int unitType;
private static String label;

static {
	initStrings();
}

public KillTask(int unitType) {
	reset();
	this.unitType = unitType;
}

private static void initStrings() {
	byte[] encodedString0 = new byte[]{};
	label = decode(encodedString0);
}

@Override
public String toString() {
	return label;
}

// Descodifica a string e valida o checksum guardado nos dois ultimos bytes.
private static String decode(byte[] encodedString) {
	byte[] decryptTable = new byte[]{};
	if (decryptTable.length == 0) return "";
	int n = encodedString.length - 2;
	byte[] decodedBytes = new byte[n];
	for (int i = 0; i < n; i++) {
		decodedBytes[i] = (byte) (((encodedString[i] & 255) ^ ((i * 13) & 255) ^ (decryptTable[i * 7 + 3 & 15] & 255)) - (decryptTable[i & 15] & 255) & 255);
	}
	int checksum = 0;
	for (int i = 0; i < n; i++) {
		checksum = checksum * 31 + (decodedBytes[i] & 255) & 65535;
	}
	int storedChecksum = ((encodedString[n] & 255) << 8) | (encodedString[n + 1] & 255);
	if (checksum != storedChecksum) return "";
	try {
		return new String(decodedBytes, 0, n, "UTF-8");
	} catch (Exception e) {
		return "";
	}
}

@Override
protected void tick() {
	if (isDead(Actor.getPlayer())) refreshTargets(false);
	else {
		if (Game.findActor(5) != null && (Math.abs(Game.findActor(5).posX - Actor.getPlayer().posX) > 22 || Math.abs(Game.findActor(5).posY - Actor.getPlayer().posY) > 22)) Actor.walkTo(Game.findActor(5).posX, Game.findActor(5).posY);
      Game.getInstance().setView(4);
		if (BotController.countFreeSlots() > 0) {
			for (int i = 0; i < Actor.getPlayer().storage.length; i++) {
				GameItem gameItem = Actor.getPlayer().storage[i];
				if (unitType == -1) {
					if (gameItem != null) {
						NetworkClient.getInstance().sendByteB(gameItem.value);
						GameHelper.sleep(10);
					}
				} else if (gameItem != null && gameItem.info.id == unitType) {
					NetworkClient.getInstance().sendByteB(gameItem.value);
					GameHelper.sleep(10);
				}
         }
		}
		GameHelper.sleep(1000);
		BotController.activeTask = null;
	}
}
}
