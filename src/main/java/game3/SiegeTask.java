package game3;

import java.util.Calendar;
import java.util.TimeZone;

public class SiegeTask extends AbstractBot {

private static boolean firstStageDone;
private static String timeZoneId;
private static boolean secondStageDone;

private static String levelLabelPrefix;
private static boolean thirdStageDone;
private long lastActionTime2;

public static boolean recallQueued;

private static boolean thirdRetryDone;

private static String recallMessage;
private long startTime;
private static boolean firstRetryDone;
public static boolean autoRaid;
public static boolean recallActive;
private static boolean secondRetryDone;
private static String waitingMessage;

static {
	initStrings();
	new ObjectList();
}

public static int timeField(int fieldId) {
   Calendar calendar;
	(calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
	return calendar.get(fieldId);
}

// Distancia inteira aproximada (raiz quadrada pelo metodo de Newton).
public static int distance(int x1, int y1, int x2, int y2) {
	int delta = ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2));
	if (delta <= 0) return 0;
	int guess = (delta + 1) / 2;
	int previousGuess;
	do {
		previousGuess = guess;
		guess = (guess / 2) + (delta / (guess << 1));
	} while (Math.abs(previousGuess - guess) > 1);
	return guess;
}

public static boolean isTowerPresent() {
	for (int i = 0; i < Game.groundItems.size(); i++) {
		if (((ItemSlot) Game.groundItems.elementAt(i)).item.category == 19) return true;
	}
	return false;
}

public static int targetMapForLevel() {
	return Actor.getPlayer().level >= 30 && Actor.getPlayer().level <= 39 ? 91 : Actor.getPlayer().level >= 40 && Actor.getPlayer().level <= 49 ? 94 : Actor.getPlayer().level >= 50 && Actor.getPlayer().level <= 59 ? 105 : Actor.getPlayer().level >= 60 && Actor.getPlayer().level <= 69 ? 114 : Actor.getPlayer().level >= 70 && Actor.getPlayer().level <= 89 ? 125 : Actor.getPlayer().level >= 90 ? 157 : -1;
}

@Override
public String toString() {
	return new StringBuilder(levelLabelPrefix).append(levelLabel()).toString();
}

@Override
protected void tick() {
	if (isDead(Actor.getPlayer())) refreshTargets(false);
	else {
		if (Game.groupMembers.size() > 1) NetworkClient.getInstance().leaveGroup();
		if (targetMapForLevel() == 157) runSiege();
		else if (Settings.currentMap == super.targetMap) chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
		else handleTick(super.targetMap, super.currentTarget, -1, -1);
	}
}

public static void cancelRecall() {
	if (recallActive && !recallQueued) {
		BotController.popController();
      GameHelper.sleep(1000);
      GameHelper.reportAndRun();
      recallActive = false;
	}
}

// Descodifica a string e valida o checksum guardado nos dois ultimos bytes.
private static String decode(byte[] encodedString) {
	if (encodedString.length < 2) return "";
	int length = encodedString.length - 2;
	byte[] decodedBytes = new byte[length];
	byte[] decryptTable = new byte[16];
	for (int i = 0; i < length; i++) {
		decodedBytes[i] = (byte) ((((encodedString[i] & 255) ^ ((i * 13) & 255)) ^ (decryptTable[i * 7 + 3 & 15] & 255)) - (decryptTable[i & 15] & 255) & 255);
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

public static String levelLabel() {
	return Actor.getPlayer().level >= 30 && Actor.getPlayer().level <= 39 ? "35" : Actor.getPlayer().level >= 40 && Actor.getPlayer().level <= 49 ? "45" : Actor.getPlayer().level >= 50 && Actor.getPlayer().level <= 59 ? "55" : Actor.getPlayer().level >= 60 && Actor.getPlayer().level <= 69 ? "65" : Actor.getPlayer().level >= 70 && Actor.getPlayer().level <= 89 ? "75" : Actor.getPlayer().level >= 90 ? "95" : "";
}

// Apanha o objecto elegivel mais proximo do jogador.
public static void pickUpNearest() {
	int minDist = 115;
	ItemSlot closestSlot = null;
	Actor player = Actor.getPlayer();
	for (int i = 0; i < Game.groundItems.size(); i++) {
		ItemSlot slot = (ItemSlot) Game.groundItems.elementAt(i);
		int dist = distance(player.posX, player.posY, slot.x, slot.y);
		if ((minDist == -1 || dist < minDist) && (BotController.isProtected(slot.item) || (player.status.type == 1 && slot.item.id == 218)) && (BotController.countFreeSlots() > 2 || slot.item.category == 19 || (slot.item.stackable && BotController.hasItemOfType(slot.item.id)))) {
			minDist = dist;
			closestSlot = slot;
		}
	}
	if (closestSlot != null) NetworkClient.getInstance().sendShortValue(closestSlot.itemId);
}

public static void recallIfReady() {
	int hour = timeField(11);
	int minute = timeField(12);
	if (recallQueued && !recallActive && hour == SettingsForm2.initialLives + 1 && minute == 1) {
		ObjectList players = new ObjectList();
		players.addElement(Actor.getPlayer());
      NetworkClient.getInstance().sendCardsAndSlots(new ObjectList(), players, 2);
      recallQueued = false;
      BotController.popController();
   }
}

public void prepare() {
	super.reset();
	super.targetMap = targetMapForLevel();
	fleeing = Settings.forMap(targetMapForLevel());
	super.currentTarget = -2;
	startTime = System.currentTimeMillis();
	firstStageDone = false;
	secondStageDone = false;
	thirdStageDone = false;
	firstRetryDone = false;
	secondRetryDone = false;
	thirdRetryDone = false;
	if (autoRaid) autoRaid = false;
}

private static void initStrings() {
	byte[] encodedString0 = new byte[]{};
	timeZoneId = decode(encodedString0);
	byte[] encodedString1 = new byte[]{};
	recallMessage = decode(encodedString1);
	byte[] encodedString2 = new byte[]{};
	waitingMessage = decode(encodedString2);
	byte[] encodedString3 = new byte[]{};
	levelLabelPrefix = decode(encodedString3);
}

private void runSiege() {
	int hour = timeField(11);
	int minute = timeField(12);
	if ((Settings.currentMap == 157 || Settings.currentMap == 158 || Settings.currentMap == 159) && Actor.progress == 0 && (firstStageDone || secondStageDone || thirdStageDone || firstRetryDone || secondRetryDone || thirdRetryDone)) {
		firstStageDone = false;
		secondStageDone = false;
		thirdStageDone = false;
		firstRetryDone = false;
		secondRetryDone = false;
		thirdRetryDone = false;
      super.targetMap = 157;
	}
	if (!firstStageDone && !secondStageDone && !thirdStageDone) {
		if (Settings.currentMap != 157) handleTick(157, -2, -1, -1);
		else {
			if (!isTowerPresent() && firstRetryDone) {
				firstStageDone = true;
				GameHelper.sleep(250);
				return;
			}
			if (!firstRetryDone && !isTowerPresent()) chooseTarget(199, -1);
			else if (isTowerPresent()) {
				firstRetryDone = true;
				pickUpNearest();
			}
		}
	} else if (firstStageDone && !secondStageDone && !thirdStageDone) {
		if (Settings.currentMap != 158) handleTick(158, -2, -1, -1);
		else {
			if (!isTowerPresent() && secondRetryDone) {
				secondStageDone = true;
				GameHelper.sleep(250);
				return;
			}
			if (!secondRetryDone && !isTowerPresent()) chooseTarget(200, -1);
			else if (isTowerPresent()) {
				secondRetryDone = true;
				pickUpNearest();
			}
		}
	} else if (firstStageDone && secondStageDone && !thirdStageDone) {
		if (Settings.currentMap != 159) handleTick(159, -2, -1, -1);
		else {
			if (thirdRetryDone && !isTowerPresent()) {
				thirdStageDone = true;
				GameHelper.sleep(250);
				return;
			}
			if (!thirdRetryDone && !isTowerPresent()) {
				if ((hour == SettingsForm2.initialLives + 1 && minute < SettingsForm2.lifeLimit) || hour == SettingsForm2.initialLives) {
					if (Actor.progress < 61) {
						chooseTarget(198, -1);
						return;
					}
					if (System.currentTimeMillis() - lastActionTime2 >= 30000L) {
						BotController.log(recallMessage);
						lastActionTime2 = System.currentTimeMillis();
						recallIfReady();
						cancelRecall();
                  }
				} else chooseTarget(198, -1);
			}
			if (isTowerPresent()) {
				thirdRetryDone = true;
				pickUpNearest();
			}
		}
	} else if (firstStageDone && secondStageDone && thirdStageDone) if (Settings.currentMap == 157 || Settings.currentMap == 158 || Settings.currentMap == 159) {
		if (System.currentTimeMillis() - lastActionTime2 >= 30000L) {
			BotController.log(waitingMessage);
			lastActionTime2 = System.currentTimeMillis();
			recallIfReady();
			cancelRecall();
		}
	} else handleTick(157, -2, -1, -1);
}
}
