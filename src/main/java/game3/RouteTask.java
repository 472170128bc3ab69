/*
 * A route task: startRoute records the route index, the target and two flags. tick hands off to
 * handleTick while the player is away from the configured route index or target. Otherwise it
 * sends a periodic update and may spend the tick on one party-support skill, returning after that
 * one use. toString picks one of three labels from the flags.
 */
package game3;

/**
 * AbstractBot subclass that follows the route and supports party members
 * with skills while doing so.
 */
public final class RouteTask extends AbstractBot {
	private static java.lang.String labelActive;

	/**
	 * True only while active and when the first party member is someone other than the local
	 * player.
	 */
	public boolean hasRemoteTarget() {
		if (active && Game.partyMembers.size() > 0
				&& ((Npc) Game.partyMembers.firstElement()).id != Actor
						.localPlayer().playerId) {
			return true;
		}
		return false;
	}

	private static java.lang.String labelInactive;

	/**
	 * Turns on the leader-position skill branch in tick, and together with fastMode selects
	 * labelBoth.
	 */
	private boolean stopOnIdle;

	private static java.lang.String labelBoth;

	/**
	 * Time of the last kind-4 skill use; no new use happens until more than 3000 ms have passed
	 * since it.
	 */
	private long lastPickupTime = 0L;

	/**
	 * Turns on the kind-4 skill branch for dead party members in tick.
	 */
	private boolean fastMode;

	static {
		initLabels();
		new ObjectList();
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		int len = data.length - 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (((data[i] & 0xFF ^ i * 13 & 0xFF) ^ key[(i * 7 + 3) & 0xF] & 0xFF)
					- (key[i & 0xF] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int i = 0; i < len; i++)
			checksum = checksum * 31 + (out[i] & 0xFF) & 0xFFFF;
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (checksum != expected)
			return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void tick() {
		if (AbstractBot.isDead(Actor.localPlayer())) {
			AbstractBot.refreshTargets(true);
		} else if (nextTargetIndex != Settings.ROUTE_INDEX
				|| !this.fleeing
				&& this.currentTarget != Settings.ROUTE_TARGET) {
			handleTick(nextTargetIndex, currentTarget, -1, -1);
		} else {
			BotController.sendPeriodicUpdate();
			Actor player = Actor.localPlayer();
			// Use a kind-4 skill on a dead party member, at most every 3 seconds
			if (fastMode && Game.partyMembers.size() > 1 && player.stance.mode == 6) {
				for (int i = 0; i < player.skills.size(); i++) {
					Tower slot = (Tower) player.skills.elementAt(i);
					if (slot != null && slot.template.kind == 4) {
						if (System.currentTimeMillis() - lastPickupTime > 3000) {
							for (int j = 0; j < Game.partyMembers.size(); j++) {
								Npc member = (Npc) Game.partyMembers
										.elementAt(j);
								if (member.id != player.playerId && member.owner != null
										&& member.owner.hp <= 0) {
									// The player walks to the ally, waits 500 ms, uses the skill
									// only if the ally is still dead, walks back, and returns
									// either way.
									int savedX = player.tileX;
									int savedY = player.tileY;
									Actor ally = member.owner;
									Actor.moveTo(ally.tileX, ally.tileY);
									GameHelper.sleep(500);
									if (AbstractBot.isDead(ally)) {
										lastPickupTime = System
												.currentTimeMillis();
										NetworkClient.getInstance()
												.sendTargetId(member.id);
										slot.lastShotTime = System
												.currentTimeMillis();
										slot.flashing = true;
										player.useItem(
												Game.itemTable[slot.template.slotIndex],
												0);
										GameHelper.sleep(1000);
									}
									Actor.moveTo(savedX, savedY);
									return;
								}
							}
						}
						// Only the first kind-4 skill is considered, whether or not it was used.
						break;
					}
				}
			}
			// Use a ready kind-2 skill (outside slots 67-72) at the party leader's position
			Actor leader = Game.partyMembers.size() > 0 ? ((Npc) Game.partyMembers
					.firstElement()).owner : null;
			// leader is the owner of the first party member. This branch needs stopOnIdle, a
			// remote first member and stance mode 6.
			if (stopOnIdle && hasRemoteTarget()
					&& leader != null && player.stance.mode == 6) {
				for (int i = 0; i < player.skills.size(); i++) {
					Tower slot = (Tower) player.skills.elementAt(i);
					if (slot != null
							&& !slot.isCoolingDown()
							&& slot.template.kind == 2
							&& (slot.template.slotIndex < 67 || slot.template.slotIndex > 72)) {
						System.currentTimeMillis();
						for (int j = 0; j < leader.skills.size(); j++) {
							leader.skills.elementAt(j);
						}
						int savedX = player.tileX;
						int savedY = player.tileY;
						Actor.moveTo(leader.tileX, leader.tileY);
						GameHelper.sleep(200);
						// The move is sent twice, 200 ms apart, before the skill slot and the
						// confirm.
						Actor.moveTo(leader.tileX, leader.tileY);
						NetworkClient.getInstance().sendSkillSlot(
								slot.template.slotIndex);
						NetworkClient.getInstance().sendConfirm();
						slot.lastShotTime = System.currentTimeMillis();
						slot.flashing = true;
						player.useItem(Game.itemTable[slot.template.slotIndex],
								0);
						GameHelper.sleep(1000);
						Actor.moveTo(savedX, savedY);
						return;
					}
				}
			}
		}
	}

	/** 1114's start (as HealState's and SiegeTask's): its spot is where the player stands. */
	@Override
	public final void prepare() {
		startRoute(Settings.currentMap, Settings.currentLevel, stopOnIdle, fastMode);
	}

	/**
	 * super.reset clears the base state first. fleeing comes from Settings for this index, and
	 * prepare passes the current flags back in, so they carry over.
	 */
	public final void startRoute(int targetIndex, int target,
			boolean stopOnIdle, boolean fastMode) {
		super.reset();
		nextTargetIndex = targetIndex;
		currentTarget = target;
		this.fleeing = Settings.isEnabled(targetIndex);
		this.stopOnIdle = stopOnIdle;
		this.fastMode = fastMode;
		active = true;
	}

	@Override
	public final String toString() {
		// stopOnIdle without fastMode falls through to labelInactive.
		if (stopOnIdle && fastMode) {
			return labelBoth;
		} else if (fastMode) {
			return labelActive;
		} else {
			return labelInactive;
		}
	}

	private static void initLabels() {
		labelBoth = decodeString(new byte[] {});
		labelActive = decodeString(new byte[] {});
		labelInactive = decodeString(new byte[] {});
	}
}
