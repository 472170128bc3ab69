package game3;

public class GatherTask extends AbstractBot {

private long lastCheckTime;

private int level;
private static String failMessage;
private String target;

private static String labelPrefix;

static {
	// Inicializar as strings.
	initStrings();

	new ObjectList();
}

public GatherTask(String target, int level) {
	super.reset();
	this.target = target;
	this.level = level;
}

/**
 * * Indica o nome do controlador...
 */
@Override
public String toString() {
	return new StringBuilder(labelPrefix).append(level).append("/").append(target).toString();
}

@Override
protected void tick() {
	if (isDead(Actor.getPlayer())) refreshTargets(false);
	else {
		if (BotController.hasItemOfType(level)) {
			GameItem[] selected = new GameItem[12];
			Actor targetActor;
			if ((targetActor = GameHelper.findByName(target)) != null) {
				if (Math.abs(targetActor.posX - Actor.getPlayer().posX) > 50 || Math.abs(targetActor.posY - Actor.getPlayer().posY) > 50) Actor.walkTo(targetActor.posX, targetActor.posY);
				else if (System.currentTimeMillis() - lastCheckTime >= 5000L) {
					NetworkClient.getInstance().requestTrade(targetActor.id);
					lastCheckTime = System.currentTimeMillis();
				}
			}
			if (Game.tradeOpen) {
				int amount = BotController.countItemsOfType(level) >= 12 ? 12 : BotController.countItemsOfType(level);
            Game.getInstance().offerState = 0;
				int slot;
				Game.offeredItems = selected = selectItems(amount, level);
            NetworkClient.getInstance().sendSelectedUnits(0, Game.offeredItems);
            Game.getInstance().confirmState = 1;
            long startTime = System.currentTimeMillis();
				while (System.currentTimeMillis() - startTime < 5000L) {
					GameHelper.sleep(100);
					if (!Game.tradeOpen) return;
				}
            NetworkClient.getInstance().sendConfirm();
            Game.getInstance().confirmState = 1;
				System.currentTimeMillis();
				for (slot = 0; slot < 12; slot++) {
					if (selected[slot] != null) {
						int itemIndex = selected[slot].value;
                    Actor.getPlayer().inventory[itemIndex] = null;
					}
				}
				while (Game.tradeOpen) GameHelper.sleep(200);
			}
		} else {
			BotController.log(failMessage);
			BotController.activeTask = null;
		}
	}
}

public GameItem[] selectItems(int amount, int type) {
	int remaining = amount;
	int index = 0;
	GameItem[] inventory = Actor.getPlayer().inventory;
	GameItem[] selectedItems = new GameItem[12];
	for (int i = 0; i < inventory.length; i++) {
		if (inventory[i] != null && inventory[i].info.id == type && !inventory[i].bound && remaining > 0) {
			selectedItems[index++] = inventory[i];
			remaining--;
		}
	}
	return selectedItems;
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

private static void initStrings() {
	byte[] encodedString0 = new byte[]{};
	failMessage = decode(encodedString0);
	byte[] encodedString1 = new byte[]{};
	labelPrefix = decode(encodedString1);
}
}
