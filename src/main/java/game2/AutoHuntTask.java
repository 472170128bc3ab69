/*
 * Drives party behaviour chosen by configure. When the pending mode is the idle mode and paused is
 * set or targetIndex equals the run mode, it may act for the party. Otherwise it passes the mode
 * and index to handleAction. With followLeader set, it walks to a member at 0 hp, uses the first
 * kind-4 skill if that member is untargetable, and walks back. With attackEnabled set and the
 * first party entry not matching the local player, it walks to that entry's owner, fires a ready
 * kind-2 skill and returns.
 */
package game2;

public final class AutoHuntTask extends BotController {
	private boolean attackEnabled;
	private boolean followLeader;
	/**
	 * Time of the last kind-4 skill use, checked against a 3000 ms gap; it starts at 0, so the
	 * first try passes.
	 */
	private long lastTeleportMs = 0L;
	private static String stateBothText;
	private static String stateLeaderText;
	private static String stateDefaultText;

	// Static string init for decoded literals.
	private static void initStrings() {
		// State labels returned by toString.
		stateBothText = decodeText(new byte[] {});
		stateLeaderText = decodeText(new byte[] {});
		stateDefaultText = decodeText(new byte[] {});
	}

	private static String decodeText(byte[] v) {
		int n = v.length - 2;
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		byte[] r = new byte[n];
		for (int i = 0; i < n; i++) {
			int mixed = (v[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
			r[i] = (byte) ((mixed - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int h = 0;
		for (int i = 0; i < n; i++) {
			h = (h * 31 + (r[i] & 0xFF)) & 0xFFFF;
		}
		int c = ((v[n] & 0xFF) << 8) | (v[n + 1] & 0xFF);
		if (h != c)
			return "";
		try {
			return new String(r, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * attackEnabled on its own gives the default label, and only followLeader changes it.
	 */
	public final String toString() {
		if (attackEnabled && followLeader) {
			return stateBothText;
		} else if (followLeader) {
			return stateLeaderText;
		} else {
			return stateDefaultText;
		}
	}

	public boolean isLeaderElsewhere() {
		// Detect when the leader is elsewhere (needs regrouping).
		if (isActive && World.mapOwners.size() > 0) {
			// Only the first party entry is checked; it counts as elsewhere when its mapId differs
			// from the local player's id. Returns false while isActive is unset or the list is
			// empty.
			MapOwner owner = (MapOwner) World.mapOwners.firstElement();
			if (owner.mapId != Player.localPlayer().id) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected final void tick() {
		if (isUntargetable(Player.localPlayer())) {
			// Local character removed; refresh bot threads.
			refreshBots(true);
			return;
		}

		// Any other combination of pendingCode, paused and targetIndex goes to handleAction, with
		// -1 for its last two arguments.
		if (pendingCode == Config.modeIdle && (paused || targetIndex == Config.modeRun)) {
			AutoPlayer.refreshTimer();
			Player localPlayer = Player.localPlayer();

			// Use a category 4 skill on another party member whose hp is 0 or less.
			if (followLeader && World.mapOwners.size() > 1) {
				// Action type 6 gates both party branches; with any other type these branches do
				// nothing.
				if (localPlayer.action.type == 6) {
					Skill teleportSkill = null;
					for (int index = 0; index < localPlayer.skills.size(); index++) {
						Skill skill = (Skill) localPlayer.skills.elementAt(index);
						if (skill != null && skill.levelData.kind == 4) {
							teleportSkill = skill;
							break;
						}
					}

					if (teleportSkill != null) {
						// e.g. last use at 10000 ms and now 12500 ms gives 2500, which is not over
						// 3000, so no member is scanned.
						if (System.currentTimeMillis() - lastTeleportMs > 3000L) {
							for (int i = 0; i < World.mapOwners.size(); i++) {
								MapOwner owner = (MapOwner) World.mapOwners.elementAt(i);
								// Skips the local player's own entry and entries with no owner;
								// the first match ends the tick after the walk back, whether or
								// not the skill fired.
								if (owner.mapId != localPlayer.id && owner.owner != null && owner.owner.hp <= 0) {
									int startX = localPlayer.posX;
									int startY = localPlayer.posY;
									Player leader = owner.owner;
									Player.walkTo(leader.posX, leader.posY);
									GameController.sleep(500L);
									// The skill is sent only if the member is untargetable after
									// the 500 ms walk, and the time is stamped before sending.
									if (BotController.isUntargetable(leader)) {
										lastTeleportMs = System.currentTimeMillis();
										ServerActions.getInstance().sendIntT(owner.mapId);
										teleportSkill.startTime = System.currentTimeMillis();
										teleportSkill.flashing = true;
										localPlayer.useItem(World.items[teleportSkill.levelData.itemIndex], 0);
										GameController.sleep(1000L);
									}

									// Returning here skips the assist branch for this tick.
									Player.walkTo(startX, startY);
									return;
								}
							}
						}
					}
				}
			}

			Player leader = null;
			if (World.mapOwners.size() > 0) {
				leader = ((MapOwner) World.mapOwners.firstElement()).owner;
			}

			// Optional leader assist if separated.
			if (attackEnabled && isLeaderElsewhere() && leader != null) {
				if (localPlayer.action.type == 6) {
					Skill chosenSkill = null;
					for (int index = 0; index < localPlayer.skills.size(); index++) {
						Skill skill = (Skill) localPlayer.skills.elementAt(index);
						if (skill != null && !skill.isCharging() && skill.levelData.kind == 2) {
							// Item indices 67 through 72 are passed over; e.g. 70 is skipped,
							// while 66 or 73 can be chosen.
							if (skill.levelData.itemIndex < 67 || skill.levelData.itemIndex > 72) {
								chosenSkill = skill;
								break;
							}
						}
					}

					if (chosenSkill != null) {
						System.currentTimeMillis();
						for (int index = 0; index < leader.skills.size(); index++) {
							leader.skills.elementAt(index);
						}

						int startX = localPlayer.posX;
						int startY = localPlayer.posY;
						// The walk is issued twice around a 200 ms pause before the skill is sent,
						// and the start position is restored after a one-second wait.
						Player.walkTo(leader.posX, leader.posY);
						GameController.sleep(200L);
						Player.walkTo(leader.posX, leader.posY);
						ServerActions.getInstance().sendShortC(chosenSkill.levelData.itemIndex);
						ServerActions.getInstance().sendCurrentPlayer();
						chosenSkill.startTime = System.currentTimeMillis();
						chosenSkill.flashing = true;
						localPlayer.useItem(World.items[chosenSkill.levelData.itemIndex], 0);
						GameController.sleep(1000L);
						Player.walkTo(startX, startY);
					}
				}
			}

			return;
		} else {
			handleAction(pendingCode, targetIndex, -1, -1);
			return;
		}
	}

	/**
	 * Must run before the task ticks. paused comes from Config.isAllowed(mode), and isActive is
	 * set last.
	 */
	public final void configure(int mode, int index, boolean attack, boolean follow) {
		super.resetState();
		pendingCode = mode;
		targetIndex = index;
		paused = Config.isAllowed(mode);
		attackEnabled = attack;
		followLeader = follow;
		isActive = true;
	}

	static {
		initStrings();
		new InitHook();
	}
}
