/*
 * Runs a bot task tied to one map and zone that, on each execute tick, can revive a fallen party
 * member with a category 4 skill or cast a category 2 skill at the party leader's position. Every
 * such action moves the local player to the target, sends the skill packets, marks the skill as
 * used and then moves back to the saved position. start must run before execute does any work,
 * because execute compares the stored map and zone with Config and calls start again when they no
 * longer match. toString picks one of three labels from the two mode flags.
 */
package app.game3;

public final class AutoMoveTask extends BotController2 {
	/**
	 * Time of the last revive attempt in epoch milliseconds, used to space revives at least 3000
	 * ms apart; starting at 0 means the first check always passes.
	 */
	private long lastReviveTime = 0;
	private boolean withLeader;
	private boolean forced;
	private static String cachedLabel;
	private static String defaultLabel;
	private static String walkingLabel;

	/**
	 * Each byte is XORed with a position mask (i*13) and a key byte at index (i*7+3)&15, then has
	 * the key byte at i&15 subtracted, all modulo 256, so a key needs at least 16 bytes. Input
	 * needs at least two bytes, because the last two hold a big-endian checksum. A checksum
	 * mismatch or a decoding failure gives an empty string instead of an exception.
	 */
	private static String decodeString48(byte[] data) {
		byte[] key = new byte[]{};
		if (key.length == 0) return "";
		int length = data.length - 2;
		byte[] decoded = new byte[length];

		int i;
		for(i = 0; i < length; ++i) {
			byte mask = (byte)(i * 13 & 255);
			byte keyByte = (byte)(key[i * 7 + 3 & 15] & 255);
			int value = data[i] & 255;
			decoded[i] = (byte)((value ^ mask ^ keyByte) - (key[i & 15] & 255) & 255);
		}

		// checksum of the decoded bytes, compared with the last two input bytes
		i = 0;

		int j;
		for(j = 0; j < length; ++j) {
			// Rolling 16-bit hash: decoded bytes {1, 2} give 0*31+1 = 1, then 1*31+2 = 33, which
			// matches trailing bytes 0x00, 0x21.
			i = i * 31 + (decoded[j] & 255) & '\uffff';
		}

		j = (data[length] & 255) << 8 | data[length + 1] & 255;
		if(i != j) {
			return "";
		} else {
			try {
				return new String(decoded, 0, length, "UTF-8");
			} catch (Exception ex) {
				return "";
			}
		}
	}
	
	static {
		initStrings();
		new SyncVector();
	}

	@Override
	public final String toString() {
		// Both flags give walkingLabel and forced alone gives cachedLabel; withLeader without
		// forced falls through to defaultLabel.
		if(withLeader && forced)
			return walkingLabel;
		if(forced)
			return cachedLabel;
		
		return defaultLabel;
	}

	private static void initStrings() {
		walkingLabel = decodeString48(new byte[]{});
		cachedLabel = decodeString48(new byte[]{});
		defaultLabel = decodeString48(new byte[]{});
	}
	
	/**
	 * True only while isPaused is set (start sets it) and the first buddy in the list is someone
	 * other than the local player.
	 */
	public boolean hasLeaderAhead() {
		if(isPaused && Session.buddies.size() > 0
				&& ((Buddy) Session.buddies.firstElement()).id != Actor2.getLocalPlayer().id)
			return true;

		return false;
	}

	@Override
	public final void execute() {
		// A dead local player cancels attacks and skips the rest of the tick.
		if(isDead(Actor2.getLocalPlayer())) {
			this.cancelAttacks(true);
			return;
		}

		// The task works only on the map it was started for, and only in fallback mode or in the
		// stored zone; otherwise start re-arms it with the same settings, which also resets the
		// base controller.
		if(lastTargetId == Config.currentMap
				&& (this.isFallbackMode || this.currentTarget == Config.zoneId)) {
			BotController.refreshState();
			Actor2 localPlayer = Actor2.getLocalPlayer();
			
			// Use the first category 4 skill on another buddy whose hp is 0 or less, at most every 3 seconds
			if(forced && Session.buddies.size() > 1 && localPlayer.batch.type == 6) {
				// Only the first category 4 skill is considered: the break below ends the scan
				// whether or not a revive happened.
				for(int i = 0; i < localPlayer.skills.size(); ++i) {
					Skill skill;
					if((skill = (Skill)localPlayer.skills.elementAt(i)) != null && skill.definition.kind == 4) {
						if(System.currentTimeMillis() - lastReviveTime > 3000) {
							for(int b = 0; b < Session.buddies.size(); ++b) {
								Buddy buddy;
								// Handles only the first other buddy whose actor is loaded with hp
								// 0 or less; the return below ends this tick even if isDead then
								// reports the buddy alive, so the leader block is skipped.
								if(((buddy = (Buddy)Session.buddies.elementAt(b)).id != localPlayer.id)) {
									if(buddy.player == null || buddy.player.hp > 0) {
										continue;
									}
									// Position is saved before moving so the player can be put
									// back after the 500 ms settle and the optional 1000 ms cast
									// delay.
									int savedX = localPlayer.positionX;
									int savedY = localPlayer.positionY;
									Actor2 buddyActor = buddy.player;
									Actor2.moveTo(buddyActor.positionX, buddyActor.positionY);
									GameUtil.sleepMs(500);
									// The 500 ms wait lets the move take effect before the buddy's
									// state is checked again; the throttle time is updated only
									// when a revive is actually sent.
									if(BotController2.isDead(buddyActor)) {
										lastReviveTime = System.currentTimeMillis();
										PacketSender.getInstance().sendIntT(buddy.id);
										skill.lastUseTime = System.currentTimeMillis();
										skill.flashing = true;
										localPlayer.useSkill(Session.entries[skill.definition.index], 0);
										GameUtil.sleepMs(1000L);
									}
									Actor2.moveTo(savedX, savedY);
									return;
								}
							}
						}
						break;
					}
				}
			}

			Actor2 leader = Session.buddies.size() > 0 ? ((Buddy)Session.buddies.firstElement()).player : null;

			// Leader support runs only in withLeader mode, with a loaded leader actor and the same
			// batch type 6 as the revive path.
			if(withLeader && hasLeaderAhead() && leader != null && localPlayer.batch.type == 6) {
				for(int i = 0; i < localPlayer.skills.size(); ++i) {
					Skill skill;
					// Skips empty slots, skills still cooling down, non-category-2 skills and
					// indexes 67 to 72 inclusive; the first skill that passes is cast and the loop
					// breaks, so at most one skill per tick.
					if((skill = (Skill)localPlayer.skills.elementAt(i)) == null || skill.isCoolingDown()
							|| skill.definition.kind != 2
							|| skill.definition.index >= 67 && skill.definition.index <= 72) {
						continue;
					}
					
					System.currentTimeMillis();
					for(int j = 0; j < leader.skills.size(); ++j) {
						leader.skills.elementAt(j);
					}
					int playerx = localPlayer.positionX;
					int savedY = localPlayer.positionY;

					// Moves to the leader twice, 200 ms apart, so the second move uses the
					// leader's position as it is after the pause.
					Actor2.moveTo(leader.positionX, leader.positionY);
					GameUtil.sleepMs(200);
					Actor2.moveTo(leader.positionX, leader.positionY);
					PacketSender.getInstance().sendShort(skill.definition.index);
					PacketSender.getInstance().sendOwnKind();
					skill.lastUseTime = System.currentTimeMillis();
					skill.flashing = true;
					localPlayer.useSkill(Session.entries[skill.definition.index], 0);
					GameUtil.sleepMs(1000L);

					Actor2.moveTo(playerx, savedY);
					break;
				}

			}

		} else
			start(lastTargetId, currentTarget, withLeader, forced);
	}

	public final void start(int modeTarget, int levelTarget, boolean withLeader, boolean forced) {
		// Resets the base controller first so the fields set next are not overwritten by the
		// reset.
		super.reset();

		lastTargetId = modeTarget;
	    this.currentTarget = levelTarget;
	    // Fallback mode comes from Config for the mode target, which lets execute run in any zone
	    // of that map.
	    isFallbackMode = Config.isEnabledFor(modeTarget);
	    this.withLeader = withLeader;
	    this.forced = forced;
	    isPaused = true;
	  }
}
