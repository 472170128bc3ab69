/*
 * Plays through a staged tutorial quest, usually one action per tick call, reading the player's
 * stage and quest step each time. tick stops once stage reaches 9 and calls refreshTargets when
 * the player is dead. It talks to the tutorial NPC on its map when no quest is held or the quest
 * is on its last step. Every other state goes to applyAction, which maps each stage and step to a
 * dialogue choice, item send, map visit or target. Most actions end by blocking on
 * ThreadGate.waitAndSetWaitPending, and the next tick rereads the step to pick the next action.
 */
package game3;

public class TutorialController extends AbstractBot {

	private static String doneMessage, actionKey, name;

	static {
		initStrings();
		new Bootstrap();
	}

	public TutorialController() {
		super.reset();
	}

	// Decodes an obfuscated string; returns "" when the checksum does not match
	private static String decodeString(byte[] buf) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int strLen = buf.length - 2;
		byte[] buf2 = new byte[strLen];
		for (int i = 0; i < strLen; i++) {
			int raw = (buf[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
			buf2[i] = (byte) ((raw - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int hash = 0;
		for (int i = 0; i < strLen; i++) {
			hash = (hash * 31 + (buf2[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((buf[strLen] & 0xFF) << 8) | (buf[strLen + 1] & 0xFF);
		if (hash != expected) {
			return "";
		}
		try {
			return new String(buf2, 0, strLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void initStrings() {
		actionKey = decodeString(new byte[] {});
		doneMessage = decodeString(new byte[] {});
		name = decodeString(new byte[] {});
	}

	/**
	 * Stage 9 or above counts as done; for example, stage 8 still runs applyAction case 8.
	 */
	public boolean isFinished(Actor actor) {
		if (actor.stage >= 9) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	protected void tick() {
		Actor actor = Actor.getPlayer();
		if (this.isFinished(actor)) {
			GameState.showMessage(doneMessage);
			// Once finished, only the message is shown and activeTask is cleared; no further
			// action is sent.
			GameState.activeTask = null;
		} else {
			byte map = GameState2.getTutorialMap();
			byte npc = GameState2.getTutorialNpc();
			if (isDead(actor)) {
				refreshTargets(false);
			} else if (actor.quest == null) {
				if (Settings.currentMap != map) {
					this.handleTick(map, -2, -1, -1);
				} else {
					GameState2.select(npc, 0, 0);
					NetworkClient.getInstance().sendThreeBytes(npc, 0, -1);
					ThreadGate.waitAndSetWaitPending();
					this.targetZone = -1;
				}
			} else if (actor.quest.step >= actor.quest.steps.length - 1) {
				if (Settings.currentMap != map) {
					this.handleTick(map, -2, -1, -1);
				} else {
					GameState2.select(npc, 0, 0);
					NetworkClient.getInstance().sendThreeBytes(npc, 0, -1);
					ThreadGate.waitAndSetWaitPending();
					this.targetZone = -1;
				}
			} else {
				this.applyAction(actor, map, npc);
			}
		}
	}

	/**
	 * Each stage case handles its known steps and returns; a step with no branch falls to break
	 * and sends nothing on this tick.
	 */
	public void applyAction(Actor actor, int map, byte npc) {

		switch (actor.stage) {
		case 0: {
			// Scans the NPC type's name rows for one whose first entry equals actionKey and
			// selects that index; if none matches, nothing is sent.
			UnitType type = Unit.types[npc];
			for (int i = 0; i < type.names.length; ++i) {
				if (type.names[i][0].equals(actionKey)) {
					GameState2.select(npc, i, 0);
					ThreadGate.waitAndSetWaitPending();
					return;
				}
			}
			return;
		}
		case 1:
			// Stage 1 answers steps 0 to 4 with options 1, 0, 1, 2, 0; only step 0 selects the NPC
			// first.
			if (actor.quest.step == 0) {
				GameState2.select(npc, 0, 0);
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 1) {
				NetworkClient.getInstance().sendThreeBytes(npc, 0, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 2) {
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 3) {
				NetworkClient.getInstance().sendThreeBytes(npc, 2, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 4) {
				NetworkClient.getInstance().sendThreeBytes(npc, 0, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			}
			break;
		case 2:
			if (actor.quest.step == 0) {
				// Sends the value of the first held item whose info id is 194; the wait still
				// follows even if no such item is held.
				for (int i = 0; i < actor.items.length; ++i) {
					GameItem item;
					if ((item = actor.items[i]) != null && item.info.id == 194) {
						NetworkClient.getInstance().sendByteB(item.value);
						break;
					}
				}

				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 1) {
				// On map 22 it calls pickUpItems with -1 and targets 0; elsewhere it calls
				// handleTick for map 22, and the next tick repeats the check.
				if (Settings.currentMap == 22) {
					this.pickUpItems(-1);
					this.chooseTarget(0, 1);
				} else {
					this.handleTick(22, -1, -1, -1);
				}
				return;
			}
			break;
		case 3:
			if (actor.quest.step == 0) {
				// The two-second pause runs before the selection, so this step takes at least that
				// long on every tick it runs.
				GameHelper.sleep(2000L);
				GameState2.select(4, 0, 0);
				NetworkClient.getInstance().sendItemUse(9, 0, 3);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 1) {
				// Same item scan as stage 2, here for info id 23.
				for (int i = 0; i < actor.items.length; ++i) {
					GameItem item;
					if ((item = actor.items[i]) != null && item.info.id == 23) {
						NetworkClient.getInstance().sendByteB(item.value);
						break;
					}
				}

				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 2) {
				// Steps 2 and 3 both work on map 23, targeting 1 and then 2.
				if (Settings.currentMap == 23) {
					this.pickUpItems(-1);
					this.chooseTarget(1, 1);
				} else {
					this.handleTick(23, -1, -1, -1);
				}
				return;
			} else if (actor.quest.step == 3) {
				if (Settings.currentMap == 23) {
					this.pickUpItems(-1);
					this.chooseTarget(2, 1);
				} else {
					this.handleTick(23, -1, -1, -1);
				}
				return;
			}
			break;
		case 4:
			if (actor.quest.step == 0) {
				// Step 0 on map 21 passes -1 to both calls. Later steps pass the arguments 209 and
				// 210 to pickUpItems, with targets 3 and 4, on maps 21 and 23.
				if (Settings.currentMap == 21) {
					this.pickUpItems(-1);
					this.chooseTarget(-1, 1);

				} else {
					this.handleTick(21, -1, -1, -1);
				}
				return;
			} else if (actor.quest.step == 1) {
				if (Settings.currentMap == 21) {
					this.pickUpItems(209);
					this.chooseTarget(3, 1);
				} else {
					this.handleTick(21, -1, -1, -1);
				}
				return;
			} else if (actor.quest.step == 2) {
				if (Settings.currentMap == 23) {
					this.pickUpItems(210);
					this.chooseTarget(4, 1);
				} else {
					this.handleTick(23, -1, -1, -1);
				}
				return;
			}
			break;
		case 5:
			if (actor.quest.step == 0) {
				// Map 20 for both steps: target 3 with pickUpItems(-1), then target 54 with
				// pickUpItems(211).
				if (Settings.currentMap == 20) {
					this.pickUpItems(-1);
					this.chooseTarget(3, 1);
				} else {
					this.handleTick(20, -1, -1, -1);
				}
				return;
			} else if (actor.quest.step == 1) {
				if (Settings.currentMap == 20) {
					this.pickUpItems(211);
					this.chooseTarget(54, 1);
				} else {
					this.handleTick(20, -1, -1, -1);
				}
				return;
			}
			break;
		case 6:
			if (actor.quest.step == 0) {
				if (Settings.currentMap == 26) {
					this.pickUpItems(-1);
					this.chooseTarget(-1, 1);
				} else {
					this.handleTick(26, -1, -1, -1);
				}
				return;
			} else if (actor.quest.step == 1) {
				// Steps 1 to 3 call handleTick for maps 2, 71 and 26 with -2, each followed by a
				// 500 ms pause.
				this.handleTick(2, -2, -1, -1);
				GameHelper.sleep(500L);
				return;
			} else if (actor.quest.step == 2) {
				this.handleTick(71, -2, -1, -1);
				GameHelper.sleep(500L);
				return;
			} else if (actor.quest.step == 3) {
				this.handleTick(26, -2, -1, -1);
				GameHelper.sleep(500L);
				return;
			}
			break;
		case 7:
			if (actor.quest.step == 0) {
				if (Settings.currentMap == 71) {
					this.pickUpItems(-1);
					this.chooseTarget(-1, 1);
				} else {
					this.handleTick(71, -1, -1, -1);
				}
				return;
			} else if (actor.quest.step == 1) {
				// Step 1 calls handleTick for the tutorial map before selecting the NPC and
				// sending option 1. Steps 2 to 15 then send one option each, and steps 6 and 11
				// select the NPC again first.
				this.handleTick(map, -2, -1, -1);

				GameState2.select(npc, 0, 0);
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 2) {
				NetworkClient.getInstance().sendThreeBytes(npc, 0, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 3) {
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 4) {
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 5) {
				NetworkClient.getInstance().sendThreeBytes(npc, 2, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 6) {
				GameState2.select(npc, 0, 0);
				NetworkClient.getInstance().sendThreeBytes(npc, 2, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 7) {
				NetworkClient.getInstance().sendThreeBytes(npc, 0, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 8) {
				NetworkClient.getInstance().sendThreeBytes(npc, 2, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 9) {
				NetworkClient.getInstance().sendThreeBytes(npc, 2, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 10) {
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 11) {
				GameState2.select(npc, 0, 0);
				NetworkClient.getInstance().sendThreeBytes(npc, 0, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 12) {
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 13) {
				NetworkClient.getInstance().sendThreeBytes(npc, 2, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 14) {
				NetworkClient.getInstance().sendThreeBytes(npc, 2, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			} else if (actor.quest.step == 15) {
				NetworkClient.getInstance().sendThreeBytes(npc, 1, -1);
				ThreadGate.waitAndSetWaitPending();
				return;
			}
			break;
		case 8: {
			if (actor.quest.step == 0) {
				if (Settings.currentMap == 26) {
					this.pickUpItems(-1);
					this.chooseTarget(-1, 1);
				} else {
					this.handleTick(26, -1, -1, -1);
				}
				return;
			}
			// After step 0, every step calls handleTick for the tutorial map, opens the NPC and
			// picks the actionKey option as in stage 0, adding a one-second pause after the wait.
			this.handleTick(map, -2, -1, -1);
			GameState2.openNpc(npc);
			UnitType type = Unit.types[npc];
			for (int i = 0; i < type.names.length; ++i) {
				if (type.names[i][0].equals(actionKey)) {
					GameState2.select(npc, i, 0);
					ThreadGate.waitAndSetWaitPending();
					GameHelper.sleep(1000L);
					return;
				}
			}
			break;
		}
		default:
			break;
		}

	}
}
