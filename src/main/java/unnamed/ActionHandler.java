/*
 * Runs a staged quest routine one tick at a time. update reads the local player's stage and task
 * and stops with a chat message once the stage reaches 9. When no task is held, or the task is on
 * its last step, it walks to the quest map and talks to the quest giver; otherwise it hands off to
 * dispatchAction. dispatchAction picks one step by stage and task index: choosing a monster type's
 * menu part, sending a three-byte choice to the server, using an inventory item, or travelling to
 * a map and collecting there. Most server sends are followed by SignalGate.waitForSignal3s before
 * the tick ends.
 */
package unnamed;

public class ActionHandler extends AutoWalker {
    
	public ActionHandler() {
		super.resetState();
	}

	/**
	 * update passes the quest map id as action and the quest npc id as typeId, and typeId also
	 * indexes Monster.types, so it must lie within that array.
	 */
	public void dispatchAction(Player2 object, int action, byte typeId) {
		switch (object.stage) {
		case 0: {
			// Stage 0 takes the first part whose first entry equals targetName; if none matches,
			// nothing is sent and the next tick tries again.
			MonsterType type = Monster.types[typeId];
			for (int i = 0; i < type.parts.length; i++) {
				if (type.parts[i][0].equals(targetName)) {
					World.setMenuChoice(typeId, i, 0);
					SignalGate.waitForSignal3s();
					return;
				}
			}
			return;
		}
		case 1:
			// Stage 1 answers a dialog, one choice per task index: 1, 0, 1, 2, 0 for indexes 0 to
			// 4, with index 0 also setting menu choice 0 first; any other index falls to break and
			// does nothing.
			if (object.task.index == 0) {
				World.setMenuChoice(typeId, 0, 0);
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 1) {
				ServerLink.getInstance().sendThreeBytes(typeId, 0, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 2) {
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 3) {
				ServerLink.getInstance().sendThreeBytes(typeId, 2, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 4) {
				ServerLink.getInstance().sendThreeBytes(typeId, 0, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			break;
		case 2:
			if (object.task.index == 0) {
				// Uses only the first held item whose definition type is 194; if none is held,
				// only the wait runs.
				for (int i = 0; i < object.items.length; i++) {
					GameItem item;
					if ((item = object.items[i]) != null && item.definition.typeId == 194) {
						ServerLink.getInstance().sendItemSlot(item.slot);
						break;
					}
				}
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 1) {
				// Map steps share one pattern: on the target map, collect and move toward a point;
				// otherwise travel there, and the next tick checks the map again.
				if (Config.currentMap == 22) {
					collectNearby(-1);
					updateMove(0, 1);
					return;
				}
				handleInput(22, -1, -1, -1);
				return;
			}
			break;
		case 3:
			if (object.task.index == 0) {
				// Pauses 2000 ms before choosing menu 4 and sending 9, 0, 3.
				BotController.sleepMs(2000L);
				World.setMenuChoice(4, 0, 0);
				ServerLink.getInstance().sendThreeInts(9, 0, 3);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 1) {
				for (int i = 0; i < object.items.length; i++) {
					GameItem item;
					if ((item = object.items[i]) != null && item.definition.typeId == 23) {
						ServerLink.getInstance().sendItemSlot(item.slot);
						break;
					}
				}
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 2) {
				if (Config.currentMap == 23) {
					collectNearby(-1);
					updateMove(1, 1);
					return;
				}
				handleInput(23, -1, -1, -1);
				return;
			}
			if (object.task.index == 3) {
				if (Config.currentMap == 23) {
					collectNearby(-1);
					updateMove(2, 1);
					return;
				}
				handleInput(23, -1, -1, -1);
				return;
			}
			break;
		case 4:
			if (object.task.index == 0) {
				if (Config.currentMap == 21) {
					collectNearby(-1);
					updateMove(-1, 1);
					return;
				}
				handleInput(21, -1, -1, -1);
				return;
			}
			if (object.task.index == 1) {
				if (Config.currentMap == 21) {
					collectNearby(209);
					updateMove(3, 1);
					return;
				}
				handleInput(21, -1, -1, -1);
				return;
			}
			if (object.task.index == 2) {
				if (Config.currentMap == 23) {
					collectNearby(210);
					updateMove(4, 1);
					return;
				}
				handleInput(23, -1, -1, -1);
				return;
			}
			break;
		case 5:
			if (object.task.index == 0) {
				if (Config.currentMap == 20) {
					collectNearby(-1);
					updateMove(3, 1);
					return;
				}
				handleInput(20, -1, -1, -1);
				return;
			}
			if (object.task.index == 1) {
				if (Config.currentMap == 20) {
					collectNearby(211);
					updateMove(54, 1);
					return;
				}
				handleInput(20, -1, -1, -1);
				return;
			}
			break;
		case 6:
			if (object.task.index == 0) {
				if (Config.currentMap == 26) {
					collectNearby(-1);
					updateMove(-1, 1);
					return;
				}
				handleInput(26, -1, -1, -1);
				return;
			}
			if (object.task.index == 1) {
				// Indexes 1 to 3 travel with -2 as the second argument, the same form update uses
				// to reach the quest map, then pause 500 ms.
				handleInput(2, -2, -1, -1);
				BotController.sleepMs(500L);
				return;
			}
			if (object.task.index == 2) {
				handleInput(71, -2, -1, -1);
				BotController.sleepMs(500L);
				return;
			}
			if (object.task.index == 3) {
				handleInput(26, -2, -1, -1);
				BotController.sleepMs(500L);
				return;
			}
			break;
		case 7:
			if (object.task.index == 0) {
				if (Config.currentMap == 71) {
					collectNearby(-1);
					updateMove(-1, 1);
					return;
				}
				handleInput(71, -1, -1, -1);
				return;
			}
			if (object.task.index == 1) {
				// Index 1 first travels to the quest map passed in as action. Indexes 1 to 15 then
				// send choices 1, 0, 1, 1, 2, 2, 0, 2, 2, 1, 0, 1, 2, 2, 1 in turn, and indexes 1,
				// 6 and 11 set menu choice 0 before sending.
				handleInput(action, -2, -1, -1);
				World.setMenuChoice(typeId, 0, 0);
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 2) {
				ServerLink.getInstance().sendThreeBytes(typeId, 0, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 3) {
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 4) {
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 5) {
				ServerLink.getInstance().sendThreeBytes(typeId, 2, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 6) {
				World.setMenuChoice(typeId, 0, 0);
				ServerLink.getInstance().sendThreeBytes(typeId, 2, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 7) {
				ServerLink.getInstance().sendThreeBytes(typeId, 0, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 8) {
				ServerLink.getInstance().sendThreeBytes(typeId, 2, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 9) {
				ServerLink.getInstance().sendThreeBytes(typeId, 2, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 10) {
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 11) {
				World.setMenuChoice(typeId, 0, 0);
				ServerLink.getInstance().sendThreeBytes(typeId, 0, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 12) {
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 13) {
				ServerLink.getInstance().sendThreeBytes(typeId, 2, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 14) {
				ServerLink.getInstance().sendThreeBytes(typeId, 2, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			if (object.task.index == 15) {
				ServerLink.getInstance().sendThreeBytes(typeId, 1, -1);
				SignalGate.waitForSignal3s();
				return;
			}
			break;
		case 8: {
			if (object.task.index == 0) {
				if (Config.currentMap == 26) {
					collectNearby(-1);
					updateMove(-1, 1);
					return;
				}
				handleInput(26, -1, -1, -1);
				return;
			}
			// Any index above 0 reaches the quest map, opens the npc's menu and picks the part
			// matching targetName; with no match it falls to break without waiting.
			handleInput(action, -2, -1, -1);
			World.openMenu(typeId, -1, 0);
			MonsterType type = Monster.types[typeId];
			for (int i = 0; i < type.parts.length; i++) {
				if (type.parts[i][0].equals(targetName)) {
					World.setMenuChoice(typeId, i, 0);
					SignalGate.waitForSignal3s();
					BotController.sleepMs(1000L);
					return;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returned by toString.
	 */
	private static String label;

	/**
	 * Matched against the first entry of each monster part in stages 0 and 8.
	 */
	private static String targetName;

	/**
	 * Sent as a chat message when the routine finishes.
	 */
	private static String stopMessage;

	static {
		initStrings();

		new SyncList();
	}

	/**
	 * The last two bytes of d hold a big-endian 16-bit check value. The bytes before them are
	 * decoded and hashed with h = h * 31 + byte, kept to 16 bits, and the text is returned only if
	 * the hash matches; a mismatch or an encoding error gives an empty string.
	 */
	private static String decodeString58(byte[] d) {
		int len = d.length - 2;
		byte[] k = {}
;
		if (k.length == 0) return "";
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
			out[i] = (byte) (((d[i] & 255) ^ (i * 13 & 255) ^ (k[(i * 7 + 3) & 15] & 255)) - (k[i & 15] & 255) & 255);

		int h = 0;
		for (int i = 0; i < len; i++)
			h = (h * 31 + (out[i] & 255)) & 65535;

		// For example, trailing bytes 0x01 and 0x02 give a stored value of 258.
		int stored = ((d[len] & 255) << 8) | (d[len + 1] & 255);
		if (h != stored)
			return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void initStrings() {
		targetName = decodeString58(new byte[] {});
		stopMessage = decodeString58(new byte[] {});
		label = decodeString58(new byte[] {});
	}

	/**
	 * dispatchAction handles stages 0 to 8 only, so stage 9 or higher is treated as the end.
	 */
	public boolean isFinished(Player2 object) {
		if (object.stage >= 9) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	protected void update() {
		Player2 object = Player2.getLocalPlayer();
		// Returns before reading the quest map, so nothing more is sent on the tick that finishes.
		if (isFinished(object)) {
			GameBot.sendChatMessage(stopMessage);
			GameBot.activeState = null;
			return;
		}
		byte mapId = World.questMap();
		byte npcId = World.questNpc();
		// An inactive player gets its targets cleared and no step this tick.
		if (isInactive(object)) {
			clearTargets(false);
			return;
		}
		// With no task, the routine reaches the quest map and talks to the quest giver, and
		// targetIndex is reset to -1 after each such talk.
		if (object.task == null) {
			if (Config.currentMap != mapId) {
				handleInput(mapId, -2, -1, -1);
				return;
			}
			World.setMenuChoice(npcId, 0, 0);
			ServerLink.getInstance().sendThreeBytes(npcId, 0, -1);
			SignalGate.waitForSignal3s();
			targetIndex = -1;
			return;
		}
		// last step of the task: go back and report
		if (object.task.index >= object.task.steps.length - 1) {
			// With five steps, index 4 and above take this branch, so dispatchAction is only
			// reached for indexes 0 to 3.
			if (Config.currentMap != mapId) {
				handleInput(mapId, -2, -1, -1);
				return;
			}
			World.setMenuChoice(npcId, 0, 0);
			ServerLink.getInstance().sendThreeBytes(npcId, 0, -1);
			SignalGate.waitForSignal3s();
			targetIndex = -1;
			return;
		}
		dispatchAction(object, mapId, npcId);
	}
}
