package game3;

public class WalkTask extends AbstractBot {

private static String prefixText;
private static String labelForMode0;
private static String labelForMode1;

public int mode;

static {
	initStrings();
	new ObjectList();
}

private static void initStrings() {
	byte[] encodedString0 = new byte[]{};
	prefixText = decode(encodedString0);
	byte[] encodedString1 = new byte[]{};
	labelForMode1 = decode(encodedString1);
	byte[] encodedString2 = new byte[]{};
	labelForMode0 = decode(encodedString2);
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
public String toString() {
	return new StringBuilder(prefixText).append((mode == 1) ? labelForMode1 : labelForMode0).append(")").toString();
}

public void configure(int mode) {
	super.reset();
	super.targetMap = Settings.currentMap;
	super.currentTarget = Settings.currentZone;
	this.mode = mode;
}

@Override
protected void tick() {
	if (isDead(Actor.getPlayer())) refreshTargets(true);
	else if (Actor.returnToSpot && (Settings.currentMap != super.targetMap || Settings.currentZone != super.currentTarget)) handleTick(super.targetMap, super.currentTarget, -1, -1);
	else attackTarget(mode);
}
}
