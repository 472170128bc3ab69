/*
 * Drives a character through a numbered sequence of game states, 9 to 16, on behalf of an
 * automatic player. States below 9 go to the superclass, and isFinished reports completion from
 * state 17 upward. Most branches follow one pattern: if Config.currentCode is not yet the screen
 * that step needs, request that screen and return, so a later handle call finds it open and moves
 * on. Screen steps go through requestScreen, which calls World.transition, and targets are packed
 * with encodeTarget. State 12 feeds inventory items into a selected item, and state 13 fights the
 * first listed player.
 */
package game2;

public class CombatActionState extends ActionHandler {
	
	 /**
	  * Set once by initMessages during class loading. handle shows A in state 9, B in states 14
	  * and 16 and C in state 14, and toString returns D.
	  */
	 private static String messageA;
	 private static String messageB;
	 private static String messageC;
	 private static String messageD;
	 
	/**
	 * Set to 0 by the constructor and only copied into a local in state 9.
	 */
	private int counter;

	/**
	 * Both tables are indexed by player.stage.index (B in state 16, A in state 14), so a stage
	 * index must stay within 0..6; entry 0 holds -1, and the other entries are item types passed
	 * to AutoPlayer.findItemOfType.
	 */
	private static int[] slotKeysB;
	private static int[] slotKeysA;

	static {
		// Runs at class load, so the messages are set before any instance can show them or return
		// them from toString.
		initMessages();

		slotKeysA = new int[] { -1, 41, 50, 59, 68, 77, 86 };
		slotKeysB = new int[] { -1, 42, 51, 60, 69, 78, 87 };

		new SyncVector();
	}
	
	private static void initMessages()
	  {
		messageA = decodeString(new byte[] {});
		messageB = decodeString(new byte[] {});
		messageC = decodeString(new byte[] {});
		messageD = decodeString(new byte[] {});
	  }

	public CombatActionState() {
		super.resetState();
		this.counter = 0;
	}

	/**
	 * Sums World.weights[tier] over the local player's non-null items of kindCode 26 whose tier is
	 * 4 or lower; for example, two tier-1 items and one tier-3 item give weights[1]*2 +
	 * weights[3]. State 12 compares this total with the weight an item step needs.
	 */
	private static int findFallbackTarget() {
		Player target;
		target = Player.getLocalPlayer();

		Job item;
		int totalWeight = 0;
		Job[] items = target.items;

		for (int i = 0; i < items.length; i++) {
			if ((item = items[i]) != null) {
				if (item.template.kindCode == 26) {
					if (item.template.tier <= 4) {
						totalWeight += World.weights[item.template.tier];
					}
				}
			}
		}
		return totalWeight;
	}

	// Decodes an embedded string; yields an empty string when the checksum does not match.
	private static String decodeString(byte[] encoded)
	  {
		// The last two bytes of the input carry the checksum, so only the bytes before them are
		// data.
		int dataLen = encoded.length - 2;
		byte[] key = {};
		// Returns before the loops when the key has no bytes, because key[i & 0xF] needs an
		// existing element.
		if (key.length == 0) return "";
		byte[] decoded = new byte[dataLen];

		for (int i = 0; i < dataLen; i++)
		{
		  int s1 = encoded[i] & 0xFF;
		  int s2 = i * 13 & 0xFF;
		  // Both key lookups are masked to 0..15, so a key needs at least 16 bytes.
		  int s3 = key[i * 7 + 3 & 0xF] & 0xFF;
		  int s4 = key[i & 0xF] & 0xFF;
		  decoded[i] = (byte)((s1 ^ s2 ^ s3) - s4 & 0xFF);
		}

		int checksum = 0;
		for (int i = 0; i < dataLen; i++)
		{
		  // Rolling 16-bit hash: data bytes 65 and 66 give 65*31 + 66 = 2081 = 0x0821, so the
		  // trailing bytes must be 0x08 then 0x21.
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
	public void handle(Player player, int target, byte code) {
		int index;
		int i;
		int fallbackTarget;
		int base;
		int closeLevel;
		Player other;
		// target is narrowed to a byte on the way to the superclass.
		if (player.state < 9) {
			super.handle(player, (byte) target, code);
			return;
		}
		Job item2;
		Job item;
		Job weapon;
		int min3;
		int count3;
		switch (player.state) {
		case 9:
			// Stage index 0 stops the run: the message is shown and AutoPlayer.currentState is
			// cleared.
			if (player.stage.index == 0)
			{
				i = this.counter;
				AutoPlayer.showMessage(messageA);
				AutoPlayer.currentState = null;
				return;
			}

			if (Config.currentCode == 28) {
				setTarget(-1);
				requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
				return;
			}
			requestScreen(28, -1, -1, -1); break;
		case 10:
			if (player.action.actionType == 0) {
				if (Config.currentCode == 28) {
					setTarget(-1);
					requestScreen(5, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(28, -1, -1, -1);
				return;
			}

			if (player.action.actionType == 1) {
				if (Config.currentCode == 4) {
					setTarget(-1);
					requestScreen(6, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(4, -1, -1, -1);
				return;
			}

			if (player.action.actionType == 2) {
				if (Config.currentCode == 46) {
					setTarget(-1);
					requestScreen(7, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(46, -1, -1, -1);
				return;
			} break;
		case 11:
			if (player.action.actionType == 0) {
				if (Config.currentCode == 28) {
					setTarget(-1);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(28, -1, -1, -1);
				return;
			}

			if (player.action.actionType == 1) {
				// Sends the id of every non-null player, with no screen check, and leaves the
				// state unchanged.
				for (index = 0; index < World.players.size(); index++) {
					other = (Player) World.players.elementAt(index);
					if (other != null) {
						ServerActions.getInstance().sendTargetId(other.id);
					}
				}

			} break;
		case 12:
			if (player.action.actionType == 0) {
				if (Config.currentCode == 3) {
					setTarget(-1);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(3, -1, -1, -1);
				return;
			}

			index = 0;
			i = -1;
			item = null;

			// index ends as 1 when the item came from an equipped slot (1, 9 or 8) and 0 when it
			// was looked up in the inventory by type i; only equipped items get sendByteX before
			// the rounds.
			if (player.action.actionType == 1) {
				index = 1;
				i = new int[] {}[player.stage.index];
				if ((item = player.equipped[1]) == null) {
					index = 0;
					item = AutoPlayer.findItemOfType(i);
				}
			} else if (player.action.actionType == 2) {
				index = 1;
				i = 174;
				if ((item = player.equipped[9]) == null) {
					index = 0;
					item = AutoPlayer.findItemOfType(i);
				}
			} else if (player.action.actionType == 3) {
				index = 1;
				i = player.facing == 1 ? 124 : 125;
				if ((item = player.equipped[8]) == null) {
					index = 0;
					item = AutoPlayer.findItemOfType(i);
				}
			}

			// With no item anywhere, items of type i are collected from screen 4 first.
			if (item == null) {
				if (Config.currentCode == 4) {
					setTarget(i);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(4, -1, -1, -1);
				return;
			}

			base = 0;
			fallbackTarget = 0;

			// The item's phase picks the table pair; base is half the table weight, and
			// fallbackTarget is a count that is later checked against energy.
			if (item.isPhaseEven()) {
				base = (byte) (World.weights[item.level] / 2);
				fallbackTarget = World.counts[item.level];
			} else if (item.isPhaseTwo()) {
				base = (byte) (World.weightsB[item.level] / 2);
				fallbackTarget = World.countsB[item.level];
			} else if (item.isPhaseOne()) {
				base = (byte) (World.weightsC[item.level] / 2);
				fallbackTarget = World.countsC[item.level];
			}

			// base << 1 rebuilds the weight, rounded down to an even number (a weight of 9 gives
			// base 4, then 8). If that exceeds the kind-26 weight carried, as with 8 > 6, or twice
			// the count exceeds energy, items are collected at screen 46 first.
			if ((base << 1 > findFallbackTarget()) || (fallbackTarget << 1 > player.energy)) {
				if (Config.currentCode == 46) {
					setTarget(1);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(46, -1, -1, -1);
				return;
			}

			if (Config.currentCode != 22) {
				requestScreen(22, -2, -1, -1);
				return;
			}

			if (index != 0) {
				ServerActions.getInstance().sendByteX(item.template.kindCode);
				Input.waitTwoSecondsCheck();
			}

			// The level before the rounds lets the loop and the final check detect a change.
			closeLevel = item.level;
			World.transition(6, 0, 0);

			Input.waitTwoSecondsCheck();
			World.selectedJob = item;

			// At most two rounds, stopping once the level has changed.
			for (count3 = 0; count3 < 2 && item.level == closeLevel; count3++) {
				// Each round starts with a fresh 18-slot list and takes kind-26 items of tier 3 or
				// lower until their weights reach base.
				World.pendingJobs = new Job[18];
				min3 = 0;
				int count2 = 0;
				for (int k = 0; k < player.items.length && 
					min3 < base; k++)
				{
					if (((item2 = player.items[k]) != null) && (item2.template.kindCode == 26) && 
						(item2.template.tier <= 3)) {
						// The inventory slot is cleared as the item is queued, so a second round
						// cannot pick the same item again.
						player.items[k] = null;
						World.pendingJobs[(count2++)] = item2;
						min3 += World.weights[item2.template.tier];
					}
				}
				// Being a do-while, this sends at least once, even with an empty list. It repeats
				// once a second until World.pendingJobs[0] becomes null.
				do {
					GameController.sleep(1000L);
					ServerActions.getInstance().sendMoveUnits(World.selectedJob, World.pendingJobs, false);
					Input.waitTwoSecondsCheck();
				}
				while (World.pendingJobs[0] != null);
			}

			World.selectedJob = null;

			ServerActions.getInstance().sendByteB(item.progress);
			// Waits for resume only when the level actually rose.
			if (item.level > closeLevel)
				Input.waitForResume();
			break;
		case 13:
			if (player.action.actionType == 0) {
				if (Config.currentCode == 4) {
					setTarget(-1);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(4, -1, -1, -1);
				return;
			}

			// actionType maps to the screen index this state expects: 1 gives 56, 2 gives 0 and
			// anything else gives 73.
			if (player.action.actionType == 1) {
				index = 56;
			} else if (player.action.actionType == 2) {
				index = 0;
			} else {
				index = 73;
			}

			if (Config.currentCode != index) {
				if (Config.currentCode != target) {
					requestScreen(target, -2, -1, -1);
					return;
				}

				// Below wave 10, with enough energy, the missing waves are bought instead: at wave
				// 7 it needs 300*3 = 900 energy and sends 3. Otherwise the code parameter's
				// transition is taken and the pending state is cleared.
				if ((World.wave < 10) && (player.energy >= 300 * (10 - World.wave))) {
					World.transition(3, 0, 0);
					ServerActions.getInstance().sendTripleC(7, 1, 10 - World.wave);
					Input.waitTwoSeconds();
				} else {
					World.transition(code, 0, 0);
					ServerActions.getInstance().sendIntPairS(code, 0);
					Config.clearPending();
				}
				return;
			}

			// Actions 16 and 17 fire below half health and half mana, and only while health is
			// above 0.
			if ((player.health < player.maxHealth / 2) && (player.health > 0)) {
				player.triggerAction(16);
			}
			if ((player.mana < player.maxMana / 2) && (player.health > 0)) {
				player.triggerAction(17);
			}

			if (World.players.size() > 0) {
				other = (Player) World.players.elementAt(0);

				if (other != null) {
					Skill skill = BotController.currentSkill;

					// skill.height bounds the x distance and skill.width bounds the y distance;
					// outside either one, the bot clicks toward the target with x capped at
					// screenWidth - 50.
					if ((MathUtil.abs(player.posX - other.posX) > skill.height) || (MathUtil.abs(player.posY - other.posY) > skill.width))
					{
						if (player.action.actionType == 2) {
							// For actionType 2, an unreachable target gets a fixed click plus a
							// key press and release of code -1 instead of an attack on this call.
							if (!Player.canReach(other)) {
								Player.clickAt(974, 240);
								GameController.sleep(500L);
								GameCanvas.instance.scene.onKeyPress(-1);
								GameController.sleep(250L);
								GameCanvas.instance.scene.onKeyRelease(-1);
								GameController.sleep(500L);
								return;
							}

							Player.clickAt(other.posX < Config.screenWidth ? other.posX : Config.screenWidth - 50, other.posY);
						} else {
							Player.clickAt(other.posX < Config.screenWidth ? other.posX : Config.screenWidth - 50, other.posY);
						}
					}

					// The target list holds only the first listed player, and the nearby-item list
					// is sent empty.
					BotController.nearbyItems.removeAllElements();
					BotController.targetCandidates.removeAllElements();
					BotController.targetCandidates.addElement(other);

					ServerActions.getInstance().sendListsByMode(BotController.nearbyItems, BotController.targetCandidates, 1);

					// Once the skill's duration has passed, its timer restarts and it is marked
					// flashing.
					if (System.currentTimeMillis() - skill.startTime >= skill.duration) {
						skill.startTime = System.currentTimeMillis();
						skill.flashing = true;
					}
				}
			}
			break;
		case 14:
			// At level 15 or higher, an item of the stage's slotKeysA type is handled first; the
			// flow then continues into the actionType branches.
			if (player.level >= 15)
			{
				item2 = AutoPlayer.findItemOfType(slotKeysA[player.stage.index]);
				if (item2 != null) {
					AutoPlayer.showMessage(messageB);
					ServerActions.getInstance().sendByteB(item2.progress);
					GameController.sleep(1000L);
				}
			}
			if (player.action.actionType == 0) {
				if (Config.currentCode == 29) {
					setTarget(-1);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(29, -1, -1, -1);
				return;
			}

			if (player.action.actionType == 1) {
				if (Config.currentCode == 29) {
					// Needs more than one free slot. Effect 212 diverts to collecting; otherwise
					// it moves to the current index. With no slot free, the state is cleared, yet
					// screen 29 is still requested below.
					if (AutoPlayer.freeSlots() > 1) {
						if (GameController.hasEffect(212)) {
							setTarget(212);
							return;
						}

						moveTo(Config.currentIndex);
					} else {
						AutoPlayer.showMessage(messageC);
						AutoPlayer.currentState = null;
					}
				}
				requestScreen(29, this.targetIndex, -1, -1);
				return;
			}

			if (player.action.actionType == 2) {
				if (Config.currentCode == 40) {
					// Unlike the other branches, the screen is requested before setTarget here.
					requestScreen(15, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					setTarget(213);
					return;
				}
				requestScreen(40, -1, -1, -1);
				return;
			} break;
		case 15:
			if (player.action.actionType == 0) {
				if (Config.currentCode == 63) {
					setTarget(-1);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(63, -1, -1, -1);
				return;
			}
			// Uses the target parameter as a screen code and passes -2 as the first argument.
			if (Config.currentCode != target) {
				requestScreen(target, -2, -1, -1);
				return;
			}

			World.transition(code, 0, 0);
			Input.waitForResume();
			BotController.escapeOrWait();
			break;
		case 16:
			// Same as state 14's opening step, but at level 20 with slotKeysB.
			if (player.level >= 20)
			{
				weapon = AutoPlayer.findItemOfType(slotKeysB[player.stage.index]);
				if (weapon != null) {
					AutoPlayer.showMessage(messageB);
					ServerActions.getInstance().sendByteB(weapon.progress);
					GameController.sleep(1000L);
				}
			}
			if (player.action.actionType == 0) {
				if (Config.currentCode == 63) {
					setTarget(-1);
					requestScreen(-1, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(63, -1, -1, -1);
				return;
			}
			if (player.action.actionType == 1) {
				if (Config.currentCode == 63) {
					setTarget(-1);
					requestScreen(23, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(63, -1, -1, -1);
				return;
			}
			if (player.action.actionType == 2) {
				if (Config.currentCode == 47) {
					setTarget(-1);
					requestScreen(24, encodeTarget(Player.targetX, Player.targetY, Player.targetZ));
					return;
				}
				requestScreen(47, -1, -1, -1); } break;
		}
	}

	@Override
	public String toString()
	{
		return messageD;
	}

	@Override
	public boolean isFinished(Player player)
	{
		// Every state that handle treats itself (9 to 16) lies below this bound.
		if (player.state >= 17)
		{
			return true;
		}
		return false;
	}

	/** Packs a map point into one int: x and y 12 bits each, z the 8 bits above. */
	private static int encodeTarget(int x, int y, int z) {
		// Example: x=100, y=200, z=3 give 100 + 200*4096 + 3*16777216 = 51150948; an x of 4096
		// wraps to 0.
		return (x & 0xFFF) | (y & 0xFFF) << 12 | (z & 0xFF) << 24;
	}

	/** Asks the play screen for a step of the event flow with a packed target. */
	private static void requestScreen(int code, int target) {
		requestScreen(code, target, -1, -1);
	}

	/**
	 * Every call in this class passes -1 as third, so setPhase never runs from here.
	 */
	private static void requestScreen(int code, int first, int second, int third) {
		World.transition(code, first, second);
		if (third >= 0) {
			World.getInstance().setPhase(third);
		}
	}

	/** Picks up the items of a kind lying near before the next step (-1 = every item the bot keeps). */
	private void setTarget(int itemId) {
		collectItems(itemId);
	}
}
