package app.game;

/**
 * Runs group support on the configured path and level, but only when the player's location type is
 * 6. With followMode on and more than one roster member, it walks to a member whose linked player
 * has no hp and casts the first kind-4 skill, at most once every 3 s. With fightMode on and the
 * local player not first in the roster, it walks to the leader and casts a ready kind-2 skill
 * whose id lies outside 67–72. Each cast saves the position, moves, casts, waits one second and
 * moves back. Off the target level, tryAction is called instead. startTask must set the path,
 * level and flags first.
 */
public final class FollowTask extends AutoPilot {
  /**
   * Holds the time of the last kind-4 cast, which the 3-second gate checks.
   */
  private long lastActionTime = 0L;
  
  private boolean fightMode;
  private boolean followMode;
  
  private static String bothModesLabel; private static String followModeLabel; private static String defaultLabel;
  
  /**
   * True only when groupMode is set, the roster is non-empty and its first entry is not the local
   * player.
   */
  public boolean isLeaderOnOtherMap() {
    return !(!groupMode || Game.roster.size() <= 0 || ((RosterEntry)Game.roster.firstElement()).id == Player.getLocalPlayer().id);
  }
  static {
    initStrings();
    new SyncVector();
  }
  
  @Override
  public final String toString() {
    if (fightMode && followMode)
      return bothModesLabel; 
    if (followMode)
      return followModeLabel; 
    return defaultLabel;
  }
  
  private static void initStrings() {
    bothModesLabel = decode(new byte[] {});
    followModeLabel = decode(new byte[] {});
    defaultLabel = decode(new byte[] {});
  }
  
  // Decodes an obfuscated string; a checksum mismatch yields an empty string.
  private static String decode(byte[] bytes) {
    byte[] decodeKey = new byte[0];
    if (decodeKey.length == 0) return "";
    byte[] decoded = new byte[bytes.length - 2];
    int i = 0;
    for (; i < decoded.length; i++)
      decoded[i] = (byte)(((bytes[i] & 0xFF ^ i * 13 & 0xFF ^ decodeKey[i * 7 + 3 & 0xF] & 0xFF) - (decodeKey[i & 0xF] & 0xFF)) & 0xFF); 
    int computed = 0;
    for (i = 0; i < decoded.length; i++)
      computed = computed * 31 + (decoded[i] & 0xFF) & 0xFFFF; 
    int checksum = ((bytes[bytes.length - 2] & 0xFF) << 8) | bytes[bytes.length - 1] & 0xFF;
    if (computed != checksum)
      return ""; 
    try {
      return new String(decoded, 0, decoded.length, "UTF-8");
    } catch (Exception exception) {
      return "";
    } 
  }
  
  /**
   * The third argument sets fightMode and the fourth sets followMode. When
   * Config.isBlocked(pathId) holds, onSetup skips the sub-level check.
   */
  public final void startTask(int pathId, int level, boolean echoMode, boolean fightEnabled) {
    super.reset();
    this.pathIndex = pathId;
    this.targetLevel = level;
    reachBlocked = Config.isBlocked(pathId);
    this.fightMode = echoMode;
    this.followMode = fightEnabled;
    groupMode = true;
  }
  
  @Override
  public final void onSetup() {
    if (AutoPilot.isAvailable(Player.getLocalPlayer())) {
      
      AutoPilot.resetTargeting(true);
      return;
    } 
    // For example, pathIndex 3 matching currentLevel 3 with reachBlocked false and targetLevel 2
    // against currentSub 5 falls through to tryAction.
    if (pathIndex == Config.currentLevel && (reachBlocked || targetLevel == Config.currentSub)) {
      
      GameLoop.checkTimer();
      Player me = Player.getLocalPlayer();
      if (followMode && Game.roster.size() > 1 && me.location.type == 6) {
        
        for (int i = 0; i < me.skills.size(); i++) {
          SkillSlot skillSlot;
          if ((skillSlot = (SkillSlot)me.skills.elementAt(i)) != null && skillSlot.zone.kind == 4) {
            
            // A cast within the last 3 s ends the whole skill scan, but the fightMode block below
            // can still run.
            if (System.currentTimeMillis() - this.lastActionTime <= 3000L)
              break; 
            for (int j = 0; j < Game.roster.size(); j++) {
              RosterEntry entry;
              if ((entry = (RosterEntry)Game.roster.elementAt(j)).id != me.id && entry.linked != null && entry.linked.hp <= 0) {
                
                int x = me.posX;
                int y = me.posY;
                Player target = entry.linked;
                Player.moveTo(target.posX, target.posY);
                BotController.sleepQuietly(500L);
                // If the downed member is not available after the move, the player walks back and
                // nothing is cast or timed.
                if (!AutoPilot.isAvailable(target)) {
                  
                  Player.moveTo(x, y);
                  return;
                } 
                this.lastActionTime = System.currentTimeMillis();
                PacketSender.getInstance().sendValueT(entry.id);
                skillSlot.startTime = System.currentTimeMillis();
                skillSlot.flashing = true;
                me.castSkill(Game.skillTemplates[skillSlot.zone.skillId], 0);
                BotController.sleepQuietly(1000L);
                Player.moveTo(x, y);
                return;
              } 
            } 
            // Only the first kind-4 skill is considered, even when no downed member was found.
            break;
          } 
        } 
      } 
      // The leader is the first roster entry's linked player, and may be null.
      Player leader = (Game.roster.size() > 0) ? ((RosterEntry)Game.roster.firstElement()).linked : null;
      if (fightMode && isLeaderOnOtherMap() && leader != null && me.location.type == 6) {
        
        for (int i = 0; i < me.skills.size(); i++) {
          SkillSlot skillSlot;
          if ((skillSlot = (SkillSlot)me.skills.elementAt(i)) != null && !skillSlot.isCoolingDown() && skillSlot.zone.kind == 2
              && (skillSlot.zone.skillId < 67 || skillSlot.zone.skillId > 72)) {
            
            System.currentTimeMillis();
            for (int j = 0; j < leader.skills.size(); j++) {
              leader.skills.elementAt(j);
            } 
            int savedX = me.posX, savedY = me.posY;
            Player.moveTo(leader.posX, leader.posY);
            BotController.sleepQuietly(200L);
            Player.moveTo(leader.posX, leader.posY);
            PacketSender.getInstance().sendShortC(skillSlot.zone.skillId);
            PacketSender.getInstance().sendCardCount();
            skillSlot.startTime = System.currentTimeMillis();
            skillSlot.flashing = true;
            me.castSkill(Game.skillTemplates[skillSlot.zone.skillId], 0);
            BotController.sleepQuietly(1000L);
            Player.moveTo(savedX, savedY);
            return;
          } 
        } 
      } 
      // On the right level the player stays put; tryAction is reached only when the path or level
      // differs.
      return;
    } 
    tryAction(pathIndex, targetLevel, -1, -1);
  }
}
