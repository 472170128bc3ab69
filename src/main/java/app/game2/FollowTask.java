/*
 * Runs a party-support bot task whose step either hands control to onClick or casts skills around
 * party members. startTask sets the target, the halt flag from Config and the two feature flags,
 * and turns on autoFollow, which hasLeaderAhead requires. runStep first tries a category 4 skill
 * on a party member whose owner has no hp left, throttled to once every 3 s. If that does not
 * return, it tries a ready category 2 skill at the first party member's position. Both paths walk
 * to the target, cast the skill and walk back to the saved position. toString picks one of three
 * labels from the flags.
 */
package app.game2;

//Task that uses skills on or near party members
public final class FollowTask extends AutoBot {
    private static String fullLabel;
    /**
     * Gates the category 4 skill branch in runStep.
     */
    private boolean autoAttack;
    /**
     * Starts at 0, so the first 3000 ms throttle check passes at once; it is updated only when a
     * cast is actually sent.
     */
    private long lastActionTime = 0L;
    private static String activeLabel;
    private static String idleLabel;
    /**
     * Gates the category 2 skill branch, which also requires hasLeaderAhead.
     */
    private boolean followEnabled;

    static {
        initStrings();
        new ObjectList();
    }
    

    //Convert byte array to string
    private static String decodeString25(byte[] data) {
        int len = data.length-2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] out = new byte[len];
        for(int i=0; i<len; i++) {
            out[i] = (byte)(((data[i]&0xFF)^(i*13&0xFF)^(key[(i*7+3)&0xF]&0xFF))-(key[i&0xF]&0xFF)&0xFF);
        }
        int checksum = 0;
        for(int j=0; j<len; j++) {
            checksum = (checksum*31+(out[j]&0xFF))&0xFFFF;
        }
        if(checksum != (((data[len]&0xFF)<<8)|(data[len+1]&0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch(Exception ex) {
            return "";
        }
    }
    
    @Override
    public final String toString() {
        // Both flags give fullLabel; autoAttack alone gives activeLabel; any other combination,
        // including followEnabled alone, gives idleLabel.
        if(this.followEnabled && this.autoAttack) {
            return fullLabel;
        } else if(this.autoAttack) {
            return activeLabel;
        } else {
            return idleLabel;
        }
    }
    private static void initStrings() {
        fullLabel = decodeString25(new byte[] { });
        activeLabel = decodeString25(new byte[] { });
        idleLabel = decodeString25(new byte[] { });
    }
    

    //Whether active and the first party member is not the local player
    public boolean hasLeaderAhead() {
        if(!this.autoFollow) return false;
        if(Session.partyMembers.size() <= 0) return false;
        // The first party member is treated as the leader, so the check fails when the local
        // player holds that slot.
        if(((PartyMember) Session.partyMembers.firstElement()).id == Player.getLocalPlayer().id) return false;
        return true;
    }

    @Override
    public final void runStep() {
    	 if (AutoBot.isInactive(Player.getLocalPlayer())) {
			AutoBot.flushQueue(true);
			return;
		}
		// Unless the target is the follow mode and the task is either halted or on the alternate
		// map, the generic onClick handling runs instead.
		if (this.targetId != Config.MODE_FOLLOW || (!this.halted && this.targetMap != Config.MODE_ALT)) {
			 onClick(this.targetId, this.targetMap, -1, -1);
			return;
		}
		GameBot.refreshTimer();
		Player player = Player.getLocalPlayer();
		//use a category 4 skill on a party member whose owner has no hp left
		if (this.autoAttack && Session.partyMembers.size() > 1 && player.playerState.code == 6)
			for (int i = 0; i < player.skills.size(); i++) {
				Ability ability = (Ability)player.skills.elementAt(i);
				if (ability == null || ability.template.castType != 4)
					continue; 
				// This check runs inside the skill loop, but the break below means only the first
				// category 4 skill is ever considered.
				if (System.currentTimeMillis() - this.lastActionTime > 3000L)
					for (int j = 0; j < Session.partyMembers.size(); j++) {
						PartyMember partyMember = (PartyMember)Session.partyMembers.elementAt(j);
						// Skips the local player, members without an owner and owners that still
						// have hp above 0.
						if (partyMember.id == player.id || partyMember.owner == null || partyMember.owner.hp > 0)
							continue; 
						int savedX = player.posX;
						int savedY = player.posY;
						Player owner = partyMember.owner;
						Player.walkTo(owner.posX, owner.posY);
						BotMain.sleepQuietly(500L);
						// The skill is sent only if the owner is inactive after the 500 ms
						// approach; the walk back and return happen either way, so one step
						// handles at most one member.
						if (AutoBot.isInactive(owner)) {
							this.lastActionTime = System.currentTimeMillis();
							PacketSender.getInstance().sendIntPrice(partyMember.id);
							ability.startTime = System.currentTimeMillis();
							ability.flashing = true;
							player.useSkill(Session.skillTable[ability.template.skillId], 0);
							BotMain.sleepQuietly(1000L);
						} 
						Player.walkTo(savedX, savedY);
						return;
					}  
				// Ends the scan after the first category 4 skill, whether or not anyone was
				// targeted.
				break;
			} 
		Player leader = (Session.partyMembers.size() > 0) ? ((PartyMember)Session.partyMembers.firstElement()).owner : null;
		//use a ready category 2 skill at the first party member's position
		if (this.followEnabled && hasLeaderAhead() && leader != null && player.playerState.code == 6)
			for (int j = 0; j < player.skills.size(); j++) {
				Ability ability = (Ability)player.skills.elementAt(j);
				if (ability == null || 
					ability.isCoolingDown() || ability.template.castType != 2 || (ability.template.skillId >= 67 && ability.template.skillId <= 72))
					continue; 
				System.currentTimeMillis();
				for (int k = 0; k < leader.skills.size(); k++)
					leader.skills.elementAt(k); 
				int savedX = player.posX;
				int savedY = player.posY;
				Player.walkTo(leader.posX, leader.posY);
				BotMain.sleepQuietly(200L);
				// A second walk after 200 ms targets the leader's position again, in case it has
				// changed.
				Player.walkTo(leader.posX, leader.posY);
				PacketSender.getInstance().sendShortAmount(ability.template.skillId);
				PacketSender.getInstance().sendLoadRequest();
				ability.startTime = System.currentTimeMillis();
				ability.flashing = true;
				player.useSkill(Session.skillTable[ability.template.skillId], 0);
				BotMain.sleepQuietly(1000L);
				Player.walkTo(savedX, savedY);
				return;
			}  
    }
    
    public final void startTask(int targetId, int targetMap, boolean followEnabled, boolean autoAttack) {
        // The base reset runs first, so these assignments are not overwritten.
        super.reset();
        this.targetId = targetId;
        this.targetMap = targetMap;
        this.halted = Config.isHaltMode(targetId);
        this.followEnabled = followEnabled;
        this.autoAttack = autoAttack;
        // Without this flag, hasLeaderAhead always returns false and the category 2 branch never
        // runs.
        this.autoFollow = true;
    }
}
