/*
 * Runs the per-tick decisions of an automated character: choosing items and players to target,
 * picking which ability to cast, walking toward targets, harvesting units and moving between map
 * levels. Subclasses implement runStep and call the protected routines such as selectTarget,
 * handleMode, runCombatLoop, collectUnits and navigateToMap. reset should run before a session so
 * that target ids, route cursors and the cached skill are set. The static lists and timers are
 * shared by every instance, and the bonusTargets and candidates lists filled during a cast are
 * later read by dispatchReward. Outgoing actions go through PacketSender; handleResponse parses a
 * reply only after setMode and setInput have supplied its type and payload.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Subclasses supply toString and runStep. Every other routine works on the one local player
 * returned by Player.getLocalPlayer and on the shared Session lists.
 */
public abstract class AutoBot {

    // ========== Fields ==========
    private byte messageType;
    /**
     * reset sets this to -1. When halted and no item is found, chooseTarget loads it from
     * Config.targetIdForMap. The values 157 to 159 make halted selection take the first blocking
     * item instead of ranking.
     */
    public int targetId;
    /**
     * reset sets this to -1. It then holds the level last requested by navigateToMap, onClick or
     * advanceRoute, or the current level when navigateToMap gives up.
     */
    public int targetMap;
    /**
     * When true, buildFlags returns -1, the autoConsume pass in selectTarget is skipped, and
     * chooseTarget ranks items by priority and position rather than by cluster size.
     */
    public boolean halted;
    /**
     * Cleared by reset. When set, selectTarget measures item distance from the first party member,
     * and navigateToMap does nothing unless the local name equals GameBot.leaderName.
     */
    public boolean autoFollow;
    /**
     * Snapshot of the local player's timer, taken by reset.
     */
    public long playerTimer;
    public AutoBot delegate;
    /**
     * reset copies the local player's level into this field.
     */
    public int pathLimit;
    /**
     * lastX and lastY hold the local position recorded after the last successful moveToEntity.
     * Their previous values move into prevX and prevY. chooseTarget sets both to -1 in its halted
     * fallback.
     */
    public int lastX;
    public int lastY;
    /**
     * Wall-clock time of the last reset.
     */
    public long startTime;
    /**
     * Set when handleMode sends sendByteLevelAlt(3). The next handleMode call that finds no target
     * sends level 0 and clears the flag, so the switch is undone exactly once.
     */
    private boolean modeSwitched;

    /**
     * Fallback position that selectTarget walks back to when the current spot is blocked and
     * nothing was chosen. attemptSkillCycle writes the live position here; moveToEntity writes the
     * older lastX/lastY. Only values above zero are used.
     */
    private int prevX;
    private int prevY;

    // ========== Buffers ==========
    private ByteArrayInputStream inputBuffer;
    /**
     * Wraps inputBuffer. setInput replaces both together, so each payload can be read only once,
     * from its start.
     */
    private DataInputStream inputData;

    // ========== Timing ==========
    private static long waitStartTime;
    private static long lastFloorTime;
    static long lastSkillTime;
    /**
     * Time of the last targeted cast in selectTarget. Once more than 5 s have passed, selectTarget
     * re-runs chooseTarget even if the pending item is still valid. chooseTarget's fallback waits
     * at least 1 s past it.
     */
    private long lastPathTime = 0L;
    /**
     * Limits use of the item of type 257 in runCombatLoop to once every 1500 ms.
     */
    private long lastBuffTime;
    /**
     * Limits walking toward a target: every 300 ms in handleMode, and every GameBot.moveDelay ms
     * in runCombatLoop.
     */
    private long lastMoveTime;

    // ========== Static reusable collections ==========
    public static ObjectList pendingEntities;
    /**
     * bonusTargets holds items and candidates holds players for the current cast. Both are rebuilt
     * before each cast, and dispatchReward reads them afterwards. Because they are static, any
     * cast overwrites what an earlier one left.
     */
    public static ObjectList bonusTargets;
    public static ObjectList candidates;
    /**
     * Scratch list that collectUnits rebuilds on every call.
     */
    private static ObjectList reachableTargets;
    /**
     * Players whose surroundings count as danger in isInDanger. clearIgnored empties it.
     */
    private static ObjectList blockedTargets;

    // ========== Strings (encoded) ==========
    private static String alertMessage;
    private static String retryLogPrefixAlt;
    private static String logSeparator;
    private static String targetMessagePrefix;
    private static String retryLogPrefix;
    private static String blockMessage;

    // ========== Statics ==========
    private static boolean alertActive;
    /**
     * Captured from selectedAbility by reset and used as the default ability in selectTarget and
     * handleMode. chooseTarget reads its bonusA without a null check, so it must be set before
     * items are ranked.
     */
    public static Ability currentSkill;
    /**
     * Set to false by reset and by both exit paths of flushQueue.
     */
    public static boolean skipping;

    static {
        // initStrings runs before any list is created, so the string fields are ready by the time
        // any method can use them.
        initStrings();
        bonusTargets = new ObjectList();
        candidates = new ObjectList();
        reachableTargets = new ObjectList();
        alertActive = false;
        waitStartTime = 0L;
        pendingEntities = new ObjectList();
        blockedTargets = new ObjectList();
        skipping = false;
        lastFloorTime = 0L;
        lastSkillTime = 0L;
        new ObjectList();
    }

    /**
     * Subclasses must give a description of themselves.
     */
    @Override
    public abstract String toString();

    /**
     * One step of the subclass's behaviour, built from the protected routines below.
     */
    protected abstract void runStep();

    // ========== Reset ==========
    public void reset() {
        this.targetId = -1;
        this.targetMap = -1;
        this.delegate = null;
        // Only the reference is copied. A later change to selectedAbility does not reach
        // currentSkill until the next reset.
        currentSkill = Player.getLocalPlayer().selectedAbility;
        Ability ab = Player.getLocalPlayer().selectedAbility;
        // cursorIndex -1 makes the next selectTarget enter attemptSkillCycle, which restarts the
        // route points at index 0. routeIndex 0 restarts the map route.
        GameBot.cursorIndex = -1;
        GameBot.routeIndex = 0;
        this.pathLimit = Player.getLocalPlayer().level;
        this.playerTimer = Player.getLocalPlayer().timer;
        this.startTime = System.currentTimeMillis();
        skipping = false;
        this.autoFollow = false;
        boolean eff = Player.getLocalPlayer().effectsActive;
        // Subclass hook, called after all fields are reset.
        onStart();
    }

    // ========== Start hook ==========
    protected void onStart() {
    }

    // ========== Utility statics ==========
    public static void clearPendingList() {
        pendingEntities.removeAllElements();
    }

    /**
     * Empties the danger list used by isInDanger.
     */
    public static void clearIgnored() {
        blockedTargets.removeAllElements();
    }

    /**
     * An item is accepted if it is blocking, or if it has a nonzero status, a priority other than
     * 3, and a price that differs from its type's baseCost. A non-blocking item with priority 0
     * gets a priority from its price: 10 times baseCost gives 1, 100 times baseCost or kind 89
     * gives 2, and any other price drops the item. For example, with baseCost 50, price 500 gives
     * priority 1, 5000 gives 2 and 700 is ignored. The item's priority field is changed in place.
     */
    public static void addPending(Item entity) {
        Item item = entity;
        if (item.blocking
                || (item.status != 0 && item.priority != 3 && item.price != item.getType().baseCost)) {
            if (!item.blocking && item.priority == 0) {
                if (item.price == 10 * item.getType().baseCost) {
                    item.priority = 1;
                } else if (item.price == 100 * item.getType().baseCost || item.kind == 89) {
                    item.priority = 2;
                } else {
                    return;
                }
            }
            // The contains check keeps each item in the list only once, even when addPending is
            // called for it repeatedly.
            if (!pendingEntities.contains(item)) {
                pendingEntities.addElement(item);
            }
        }
    }

    /**
     * Removes one registered zone; an item not in the list is left alone.
     */
    public static void removePending(Item entity) {
        pendingEntities.removeElement(entity);
    }

    /**
     * Returns the first living player in Session.players that is on side 3, or follows the local
     * player, or is on side 1. Null entries and dead players are skipped. For example, a side-2
     * player following the local id is returned, while a side-2 player following someone else is
     * skipped.
     */
    static Player findFirstPlayerStatic() {
        ObjectList pl = Session.players;
        for (int idx = 0; idx < pl.size(); ++idx) {
            Player p = (Player) pl.elementAt(idx);
            if (p != null && !p.isDead()) {
                int side = p.side;
                if (side != 3) {
                    Player lp = Player.getLocalPlayer();
                    int lid = lp.id;
                    // The variable side is reused here to hold the player's followId, which is
                    // compared with the local id.
                    side = p.followId;
                    if (lid != side) {
                        side = p.side;
                        if (side != 1) {
                            continue;
                        }
                    }
                }
                return p;
            }
        }
        return null;
    }

    /**
     * True only when the party is non-empty and its first member has the local player's id.
     */
    public static boolean isPartyLeader() {
        if (Session.partyMembers.size() > 0
                && ((PartyMember) Session.partyMembers.firstElement()).id == Player.getLocalPlayer().id) {
            return true;
        }
        return false;
    }

    /**
     * True for a player with no hp left or with typeCode 14 or 5.
     */
    public static boolean isInactive(Player entity) {
        if (entity.hp <= 0 || entity.typeCode == 14 || entity.typeCode == 5) {
            return true;
        }
        return false;
    }

    /**
     * One targeting tick for items. In order it stops on a debuff, hands off to route mode, checks
     * whether the current spot is blocked, re-chooses the target, may revive a party member, may
     * walk to a pending entity, then picks an ability and casts it. Several branches return early,
     * so later steps run only when earlier ones did not act.
     */
    protected final void selectTarget(int kind, int flagMask) {
        Player local = Player.getLocalPlayer();
        if (hasDebuff()) {
            return;
        }
        int i;
        Player leader = null;
        if (this.autoFollow && Session.partyMembers.size() > 0) {
            leader = ((PartyMember) Session.partyMembers.firstElement()).owner;
        }

        // Decides whether this character may start a route change. It may if it is not following,
        // if no leader is named, or if it is the named leader and Waiter.allQueuedPresent reports
        // true.
        boolean allowed = !this.autoFollow
                || GameBot.leaderName == null
                || (local.name.equals(GameBot.leaderName) && Waiter.allQueuedPresent());
        Item pending = local.pendingItem;

        // attemptSkillCycle always leaves cursorIndex at 0 or above, so this branch runs on the
        // first tick after reset sets it to -1, unless something else sets it back to a negative
        // value.
        if (GameBot.routeMode && GameBot.routeXs[Config.currentMap].size() > 0 && GameBot.cursorIndex < 0) {
            attemptSkillCycle(flagMask, allowed);
            return;
        }

        boolean blocked = false;
        // The spot counts as blocked when the local position, or the pending item's position, lies
        // inside a pending-entity zone or near a danger player.
        if (isCellBlocked(flagMask, local.posX, local.posY)
                || isInDanger(local.posX, local.posY)
                || (pending != null && isCellBlocked(flagMask, pending.worldX, pending.worldY))) {
            GameBot.logMessage(blockMessage);
            // With autoReturn on and permission granted, the character leaves for the next route
            // map instead of choosing a new target here.
            if (Player.autoReturn && allowed) {
                advanceRoute();
                return;
            }
            // Otherwise the pending item is dropped and the blocked state is remembered, so that
            // the prevX/prevY fallback can run when nothing else is found.
            blocked = true;
            pending = null;
        }

        // Choose again when there is no usable pending item, when it fails the alert, kind or
        // priority checks, or when more than 5000 ms have passed since the last cast, even if it
        // is still valid.
        if (pending == null || pending.status == 0 || pending.count <= 0
                || SettingsForm.shouldAlert(pending)
                || !isValidTarget(pending, kind)
                || !matchesFlags(pending.priority, flagMask)
                || System.currentTimeMillis() - this.lastPathTime > 5000L) {
            pending = chooseTarget(local, kind, flagMask, leader, allowed);
        }

        // Step back to the last saved position when the spot was blocked and no replacement target
        // was found. A zero or negative coordinate means nothing was saved.
        if (pending == null && blocked && this.prevX > 0 && this.prevY > 0) {
            Player.walkTo(this.prevX, this.prevY);
        }

        // Revive a fallen party member with the first castType 4 skill
        if (Player.partyEnabled && Session.partyMembers.size() > 0 && local.job.jobId == 6 && local.hp > 0) {
            // Only the first ability with castType 4 is tried: a cooldown breaks out at once, and
            // so does a party with no fallen member.
            for (i = 0; i < local.skills.size(); ++i) {
                Ability ab = (Ability) local.skills.elementAt(i);
                if (ab == null || ab.template.castType != 4) {
                    continue;
                }
                if (ab.isCoolingDown()) {
                    break;
                }
                for (int j = 0; j < Session.partyMembers.size(); ++j) {
                    PartyMember pm = (PartyMember) Session.partyMembers.elementAt(j);
                    // Skips this character, members without a player object, and members who are
                    // still alive. The first remaining member is the one revived.
                    if (pm.id == local.id || pm.owner == null || pm.owner.hp > 0) {
                        continue;
                    }
                    Player target = pm.owner;
                    int dx = local.posX - target.posX;
                    if (dx < 0) {
                        dx = -dx;
                    }
                    int dy = local.posY - target.posY;
                    if (dy < 0) {
                        dy = -dy;
                    }
                    // Walks closer only when either axis is more than 50 apart. For example, dx 60
                    // walks first, while dx 40 and dy 10 cast in place. The cast then follows
                    // after the 500 ms pause.
                    if (dx > 50 || dy > 50) {
                        Player.walkTo(target.posX, target.posY);
                    }
                    BotMain.sleepQuietly(500L);
                    PacketSender.getInstance().sendIntPrice(pm.id);
                    ab.startTime = System.currentTimeMillis();
                    ab.flashing = true;
                    local.useSkill(Session.skillTable[ab.template.skillId], 0);
                    BotMain.sleepQuietly(1000L);
                    return;
                }
                break;
            }
        }

        // When nothing was chosen, or the choice has priority 0 and the mask allows bit 2 or bit
        // 4, look for a registered entity instead. Bit 2 admits priority 1 and bit 4 admits
        // priority 2. The first entity in list order that passes all checks becomes the target.
        if (Player.autoConsume && !this.halted
                && (pending == null || (pending.priority == 0 && (flagMask & 6) != 0))) {
            boolean pullable = (flagMask & 2) != 0;
            boolean consumable = (flagMask & 4) != 0;
            for (i = 0; i < pendingEntities.size(); ++i) {
                Item entity = (Item) pendingEntities.elementAt(i);
                // Skips used-up entities and entities with status 0 or 1, as well as those that
                // are blocked, in danger or of the wrong kind.
                if (entity.count <= 0 || entity.status == 0 || entity.status == 1
                        || isCellBlocked(flagMask, entity.worldX, entity.worldY)
                        || isInDanger(entity.worldX, entity.worldY)
                        || !isValidTarget(entity, kind)) {
                    continue;
                }
                if (!(pullable && entity.priority == 1 || consumable && entity.priority == 2)
                        || SettingsForm.shouldAlert(entity)) {
                    continue;
                }
                pending = entity;
                moveToEntity(entity);
                break;
            }
        }

        // With no cached ability there is nothing to cast, so the tick ends after any movement.
        if (currentSkill == null) {
            return;
        }
        Ability sk = currentSkill;
        // While the cached ability is cooling down, a substitute may be chosen. Abilities are
        // accepted up to 300 ms before they are ready, and the 500 ms pauses after a pick let that
        // margin pass before the ready check below.
        if (sk.isCoolingDown()) {
            // With an item of type 545 and autoSkill on, the first ability with skill id 67 to 72
            // that is within 300 ms of ready replaces the cached one.
            if (GameBot.hasItemOfType(545) && Player.autoSkill) {
                for (int idx = 0; idx < local.skills.size(); ++idx) {
                    Ability ab = (Ability) local.skills.elementAt(idx);
                    if (ab != null && ab.template.skillId >= 67 && ab.template.skillId <= 72
                            && System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                        sk = ab;
                        break;
                    }
                }
            }
            // Each job block scans all abilities without breaking, so the last qualifying ability
            // in list order wins, and every match costs a 500 ms pause. Only the block for the
            // local job id runs.
            if (Player.advancedMode) {
                if (local.job.jobId == 6) {
                    for (int idx = 0; idx < local.skills.size(); ++idx) {
                        Ability ab = (Ability) local.skills.elementAt(idx);
                        if (ab == null || ab.template.castType != 2) {
                            continue;
                        }
                        int sid = ab.template.skillId;
                        if (sid >= 67 && sid <= 72) {
                            continue;
                        }
                        if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                            sk = ab;
                            BotMain.sleepQuietly(500L);
                        }
                    }
                }
                if (local.job.jobId == 4) {
                    for (int idx = 0; idx < local.skills.size(); ++idx) {
                        Ability ab = (Ability) local.skills.elementAt(idx);
                        if (ab == null || ab.template.castType != 2 || ab.template.castType == 0x1f) {
                            continue;
                        }
                        if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                            sk = ab;
                            BotMain.sleepQuietly(500L);
                        }
                    }
                }
                if (local.job.jobId == 3) {
                    for (int idx = 0; idx < local.skills.size(); ++idx) {
                        Ability ab = (Ability) local.skills.elementAt(idx);
                        if (ab == null || ab.template.skillId != 25) {
                            continue;
                        }
                        if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                            sk = ab;
                            BotMain.sleepQuietly(500L);
                        }
                    }
                }
                if (local.job.jobId == 2) {
                    for (int idx = 0; idx < local.skills.size(); ++idx) {
                        Ability ab = (Ability) local.skills.elementAt(idx);
                        if (ab == null) {
                            continue;
                        }
                        int sid = ab.template.skillId;
                        if (sid != 13 && sid != 16 && sid != 15) {
                            continue;
                        }
                        if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                            sk = ab;
                            BotMain.sleepQuietly(500L);
                        }
                    }
                }
                if (local.job.jobId == 1) {
                    for (int idx = 0; idx < local.skills.size(); ++idx) {
                        Ability ab = (Ability) local.skills.elementAt(idx);
                        if (ab == null) {
                            continue;
                        }
                        int sid = ab.template.skillId;
                        if (sid != 7 && sid != 6) {
                            continue;
                        }
                        if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                            sk = ab;
                            BotMain.sleepQuietly(500L);
                        }
                    }
                }
                if (local.job.jobId == 5) {
                    for (int idx = 0; idx < local.skills.size(); ++idx) {
                        Ability ab = (Ability) local.skills.elementAt(idx);
                        if (ab == null) {
                            continue;
                        }
                        int sid = ab.template.skillId;
                        if (sid != 42 && sid != 43) {
                            continue;
                        }
                        if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                            sk = ab;
                            BotMain.sleepQuietly(500L);
                        }
                    }
                }
            }
        }

        // Casting needs the full cooldown here, with no 300 ms margin. If the ability is not
        // ready, nothing is sent this tick.
        if (System.currentTimeMillis() - sk.startTime >= sk.cooldownMs) {
            // castType 2 is cast without a target: the skill id and a load request are sent, and
            // the tick ends after 100 ms.
            if (sk.template.castType == 2) {
                PacketSender.getInstance().sendShortAmount(sk.template.skillId);
                PacketSender.getInstance().sendLoadRequest();
                sk.startTime = System.currentTimeMillis();
                sk.flashing = true;
                BotMain.sleepQuietly(100L);
                return;
            }
            // A targeted cast needs a pending item with stock left that matches the requested kind
            // (-1 means any) and the priority mask.
            if (pending != null && pending.count > 0 && (kind == -1 || pending.kind == kind)
                    && matchesFlags(pending.priority, flagMask)) {
                // castType 1 and 3 need the item within the ability's range plus 30 on each axis;
                // other cast types ignore distance. For example, with baseLimit 100, dx 130 is
                // accepted and dx 131 is rejected, which clears pendingItem.
                if ((sk.template.castType != 1 && sk.template.castType != 3)
                        || (Math.abs(local.posX - pending.worldX) <= sk.baseLimit + 30
                        && Math.abs(local.posY - pending.worldY) <= sk.baseCapacity + 30)) {
                    int rangeW = sk.baseLimit;
                    int rangeH = sk.baseCapacity;
                    // The pending item goes first. Next come other live items within 100
                    // horizontally and 50 vertically of it, then eligible players inside the
                    // ability's range box. The combined size is capped at bonusA; with bonusA 3,
                    // the pending item and two nearby items fill the cap and no players are added.
                    bonusTargets.removeAllElements();
                    candidates.removeAllElements();
                    bonusTargets.addElement(pending);
                    for (int idx = 0; idx < Session.items.size()
                            && bonusTargets.size() + candidates.size() < sk.bonusA; ++idx) {
                        Item it = (Item) Session.items.elementAt(idx);
                        if (it.status != 0 && it.status != 1 && !it.equals(pending)
                                && pending.worldX - 100 <= it.worldX && it.worldX <= pending.worldX + 100
                                && pending.worldY - 50 <= it.worldY && it.worldY <= pending.worldY + 50
                                && matchesFlags(it.priority, flagMask)
                                && (kind == -1 || it.kind == kind)) {
                            bonusTargets.addElement(it);
                        }
                    }
                    for (int idx = 0; idx < Session.players.size()
                            && bonusTargets.size() + candidates.size() < sk.bonusA; ++idx) {
                        Player p = (Player) Session.players.elementAt(idx);
                        if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                                && (p.side == 3 || local.side == 3 || (p.side == 1 && local.side == 1)
                                || (local.followId >= 0 && local.followId == p.id)
                                || (local.followAltId >= 0 && local.followAltId == p.id)
                                || p.followId == local.id)
                                && !GameBot.isPlayerNearby(p.name)
                                && pending.worldX - rangeW <= p.posX && p.posX <= pending.worldX + rangeW
                                && pending.worldY - rangeH <= p.posY && p.posY <= pending.worldY + rangeH) {
                            candidates.addElement(p);
                        }
                    }
                    // The packet carries only bonusTargets, with an empty player list and mode 1.
                    // The players gathered in candidates stay in the list for dispatchReward.
                    PacketSender.getInstance().sendShortAmount(sk.template.skillId);
                    PacketSender.getInstance().sendSelection(bonusTargets, new ObjectList(), 1);
                    sk.startTime = System.currentTimeMillis();
                    sk.flashing = true;
                    // GameBot.suppressUse skips the local useSkill call while still sending the
                    // packets.
                    if (!GameBot.suppressUse) {
                        local.useSkill(Session.skillTable[sk.template.skillId], 0);
                    }
                    // Restarts the 5-second re-choose timer checked at the start of this method.
                    this.lastPathTime = System.currentTimeMillis();
                    return;
                }
                // The item is out of range for this cast type, so it is dropped and the next tick
                // chooses again.
                local.pendingItem = null;
                return;
            }
            return;
        }
    }

    // Walks the configured route points of the current map until a usable one is found or the list ends
    protected final void attemptSkillCycle(int flags, boolean allowRetry) {
        // A stale or negative cursor restarts at the first route point of the current map.
        if (GameBot.cursorIndex < 0
                || GameBot.cursorIndex >= GameBot.routeXs[Config.currentMap].size()) {
            GameBot.cursorIndex = 0;
        }
        while (true) {
            int bx = (Integer) GameBot.routeXs[Config.currentMap].elementAt(GameBot.cursorIndex);
            int by = (Integer) GameBot.routeYs[Config.currentMap].elementAt(GameBot.cursorIndex);
            // The nearest live item around the route point decides whether the point is usable.
            // Neither the point nor the item may lie in a blocked zone, and the point must not be
            // near a danger player.
            Item item = findNearestItem(bx, by);
            if (!isCellBlocked(flags, bx, by)
                    && !isInDanger(bx, by)
                    && item != null
                    && !isCellBlocked(flags, item.worldX, item.worldY)) {
                // The current position is saved before walking, so selectTarget can return here if
                // the new spot turns out blocked.
                this.prevX = Player.getLocalPlayer().posX;
                this.prevY = Player.getLocalPlayer().posY;
                Player.walkTo(bx, by);
                Player.getLocalPlayer().pendingItem = item;
                PacketSender.getInstance().sendIntMode(item.tag);
                BotMain.sleepQuietly(50L);
                // The cursor is not advanced on success, so the next call starts at the same
                // point.
                return;
            }
            BotMain.sleepQuietly(50L);
            // Each call scans only from the cursor to the end of the list. For example, with 4
            // points and the cursor at 2, points 2 and 3 are tried, then the cursor wraps to 0 and
            // the call returns. advanceRoute runs on the wrap only if autoReturn is on and retry
            // is allowed.
            if (++GameBot.cursorIndex == GameBot.routeXs[Config.currentMap].size()) {
                GameBot.cursorIndex = 0;
                if (Player.autoReturn && allowRetry) {
                    advanceRoute();
                }
                return;
            }
        }
    }

    /**
     * Keeps the last living player in list order whose name is in EntryStore but not in
     * NameListScreen and who is not reported nearby. The result is always written to targetPlayer,
     * so no match clears it.
     */
    private static Player findEnemyTarget() {
        Player self = Player.getLocalPlayer();
        Player best = null;
        for (int idx = 0; idx < Session.players.size(); ++idx) {
            Player p = (Player) Session.players.elementAt(idx);
            if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                    && !GameBot.isPlayerNearby(p.name)
                    && !NameListScreen.contains(p.name)
                    && EntryStore.contains(p.name)) {
                best = p;
            }
        }
        self.targetPlayer = best;
        return best;
    }

    /**
     * Returns the first matching player in list order and sets it as the target. When nothing
     * matches, it returns null without touching targetPlayer.
     */
    private static Player findBestTarget() {
        Player self = Player.getLocalPlayer();
        ObjectList pl = Session.players;
        int idx = 0;
        while (true) {
            if (idx >= pl.size()) {
                return null;
            }
            Player p = (Player) pl.elementAt(idx);
            if (p != null && !isInactive(p) && p != Player.getLocalPlayer()) {
                // In PvP only opposing sides 4 and 5 are accepted. If any player in the session is
                // listed in EntryStore, only listed players may be chosen.
                if (Config.isPvp()) {
                    if (!p.isDead()
                            && !NameListScreen.contains(p.name)
                            && ((self.side == 4 && p.side == 5) || (self.side == 5 && p.side == 4))) {
                        if (hasMatchingOpponent()) {
                            if (EntryStore.contains(p.name)) {
                                Player.getLocalPlayer().targetPlayer = p;
                                return p;
                            }
                        } else {
                            Player.getLocalPlayer().targetPlayer = p;
                            return p;
                        }
                    }
                } else if (!GameBot.isPlayerNearby(p.name)
                        && !NameListScreen.contains(p.name)) {
                    // In modeIndex 2 a player must be on side 3 or side 1, or be following the
                    // local player. The local variable named side holds the local player's id
                    // here.
                    if (OptionsForm.modeIndex == 2) {
                        int side = Player.getLocalPlayer().id;
                        int fid = p.followId;
                        if (p.side == 3 || side == fid || p.side == 1) {
                            // screenIndex 1 requires the name to be in EntryStore, and sizeIndex 1
                            // requires the player to be inside isInRange's box. Both filters can
                            // apply together.
                            if (OptionsForm.screenIndex == 1) {
                                if (OptionsForm.sizeIndex == 1) {
                                    if (EntryStore.contains(p.name) && isInRange(p)) {
                                        Player.getLocalPlayer().targetPlayer = p;
                                        return p;
                                    }
                                } else if (EntryStore.contains(p.name)) {
                                    Player.getLocalPlayer().targetPlayer = p;
                                    return p;
                                }
                            } else if (OptionsForm.sizeIndex == 1) {
                                if (isInRange(p)) {
                                    Player.getLocalPlayer().targetPlayer = p;
                                    return p;
                                }
                            } else {
                                Player.getLocalPlayer().targetPlayer = p;
                                return p;
                            }
                        }
                    } else if (OptionsForm.screenIndex == 1) {
                        if (OptionsForm.sizeIndex == 1) {
                            if (EntryStore.contains(p.name) && isInRange(p)) {
                                Player.getLocalPlayer().targetPlayer = p;
                                return p;
                            }
                        } else if (EntryStore.contains(p.name)) {
                            Player.getLocalPlayer().targetPlayer = p;
                            return p;
                        }
                    } else if (OptionsForm.sizeIndex == 1) {
                        if (isInRange(p)) {
                            Player.getLocalPlayer().targetPlayer = p;
                            return p;
                        }
                    } else {
                        Player.getLocalPlayer().targetPlayer = p;
                        return p;
                    }
                }
            }
            ++idx;
        }
    }

    /**
     * Player-combat tick for one mode. With no target it searches, using mode 1 for any player,
     * mode 0 for the closest and modes 2 and 3 for listed players, then returns; the attack
     * happens on a later call. With a target, it picks an ability, closes range if needed, may
     * switch side, gathers nearby players and items, and sends the selection.
     */
    protected void handleMode(int mode) {
        int i;
        Player local = Player.getLocalPlayer();
        if (hasDebuff() || isStunned()) {
            return;
        }
        Player target = local.targetPlayer;
        // Undo the side switch made by an earlier call now that the target is gone.
        if (target == null && this.modeSwitched) {
            this.modeSwitched = false;
            PacketSender.getInstance().sendByteLevelAlt(0);
        }

        if (local.targetPlayer == null) {
            if (mode == 1) {
                findAnyTarget();
            } else if (mode == 0) {
                findClosestTarget(local);
            } else if (mode == 2 || mode == 3) {
                findEnemyTarget();
            }

            // Mode 3 falls back to item targeting when no player was found, using the current
            // consume and pull flags.
            if (mode == 3 && local.targetPlayer == null) {
                selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
            }
            return;
        }

        if (currentSkill == null) {
            return;
        }
        // Clears the pending item and unit, so the character stops other work and attacks.
        setTarget(target);
        Ability useSkill = currentSkill;
        // Mode 1 uses the player's currently selected ability instead of the cached one, and skips
        // the cooldown substitutions below.
        if (mode == 1) {
            useSkill = local.selectedAbility;
        }
        if (currentSkill.isCoolingDown() && mode != 1) {
            if (local.job.jobId == 3) {
                // For job 3 each ability is checked twice. Skill 25 is picked with the 300 ms
                // margin, while skill 24 is cast at once on the target with its own packet, but
                // only when fully ready.
                for (i = 0; i < local.skills.size(); ++i) {
                    Ability skill = (Ability) local.skills.elementAt(i);
                    if (skill != null && skill.template.skillId == 0x19
                            && System.currentTimeMillis() - skill.startTime >= skill.cooldownMs - 300L) {
                        useSkill = skill;
                        BotMain.sleepQuietly(500L);
                    }
                    Ability ability = (Ability) local.skills.elementAt(i);
                    if (ability != null && ability.template.skillId == 24
                            && System.currentTimeMillis() - ability.startTime >= ability.cooldownMs) {
                        candidates.removeAllElements();
                        candidates.addElement(target);
                        useSkill = ability;
                        PacketSender.getInstance().sendShortAmount(ability.template.skillId);
                        PacketSender.getInstance().sendSelection(new ObjectList(), candidates, 2);
                        ability.startTime = System.currentTimeMillis();
                        ability.flashing = true;
                        if (!GameBot.suppressUse) {
                            local.useSkill(Session.skillTable[ability.template.skillId], 0);
                        }
                    }
                }
            }
            if (local.job.jobId == 1) {
                for (i = 0; i < local.skills.size(); ++i) {
                    Ability skill = (Ability) local.skills.elementAt(i);
                    if (skill == null || skill.template.skillId != 0x07) {
                        continue;
                    }
                    if (System.currentTimeMillis() - skill.startTime >= skill.cooldownMs - 300L) {
                        useSkill = skill;
                        BotMain.sleepQuietly(500L);
                    }
                }
            }
            if (local.job.jobId == 2) {
                for (i = 0; i < local.skills.size(); ++i) {
                    Ability skill = (Ability) local.skills.elementAt(i);
                    if (skill == null || skill.template.skillId != 0x10) {
                        continue;
                    }
                    if (System.currentTimeMillis() - skill.startTime >= skill.cooldownMs - 300L) {
                        useSkill = skill;
                        BotMain.sleepQuietly(500L);
                    }
                }
            }
            if (local.job.jobId == 4) {
                for (i = 0; i < local.skills.size(); ++i) {
                    Ability skill = (Ability) local.skills.elementAt(i);
                    if (skill == null || skill.template.skillId != 0x22) {
                        continue;
                    }
                    if (System.currentTimeMillis() - skill.startTime >= skill.cooldownMs - 300L) {
                        useSkill = skill;
                        BotMain.sleepQuietly(500L);
                    }
                }
            }
            if (local.job.jobId == 5) {
                for (i = 0; i < local.skills.size(); ++i) {
                    Ability skill = (Ability) local.skills.elementAt(i);
                    if (skill == null || skill.template.skillId != 0x2b) {
                        continue;
                    }
                    if (System.currentTimeMillis() - skill.startTime >= skill.cooldownMs - 300L) {
                        useSkill = skill;
                        BotMain.sleepQuietly(500L);
                    }
                }
            }
            if (local.job.jobId == 6) {
                for (i = 0; i < local.skills.size(); ++i) {
                    Ability skill = (Ability) local.skills.elementAt(i);
                    if (skill == null || skill.template.castType != 2) {
                        continue;
                    }
                    if (skill.template.skillId >= 0x43 && skill.template.skillId <= 0x48) {
                        continue;
                    }
                    if (System.currentTimeMillis() - skill.startTime >= skill.cooldownMs - 300L) {
                        useSkill = skill;
                        BotMain.sleepQuietly(500L);
                    }
                }
            }
        }
        // castType 2 is a self cast, sent only once its full cooldown has passed.
        if (useSkill.template.castType == 2) {
            if (System.currentTimeMillis() - useSkill.startTime >= useSkill.cooldownMs) {
                PacketSender.getInstance().sendShortAmount(useSkill.template.skillId);
                PacketSender.getInstance().sendLoadRequest();
                useSkill.startTime = System.currentTimeMillis();
                useSkill.flashing = true;
                BotMain.sleepQuietly(100L);
                return;
            }
        } else {
            // Ranged cast types 1 and 3 check the target's distance first. Out of range, mode 0
            // and other unlisted modes give up, while modes -1, 1, 2 and 3 walk closer at most
            // every 300 ms. Within 300 ms of the last walk the code falls through and still sends
            // the selection.
            if (useSkill.template.castType == 1 || useSkill.template.castType == 3) {
                if (Math.abs(local.posX - target.posX) > useSkill.baseLimit
                        || Math.abs(local.posY - target.posY) > useSkill.baseCapacity) {
                    if (mode != 1 && mode != 2 && mode != 3 && mode != -1) {
                        return;
                    }
                    if (System.currentTimeMillis() - this.lastMoveTime >= 300L) {
                        moveTo(target, 25L);
                        this.lastMoveTime = System.currentTimeMillis();
                        return;
                    }
                }
            }

            // At most one recovery item is used before each targeted cast.
            useRecoveryItem();

            // Only listed targets in modes 2 and 3 change side or pairing. Without altMode, level
            // 3 is sent when neither side is 3 and modeSwitched records it. With altMode, a
            // pairing request is sent unless the two players already follow each other.
            if (EntryStore.contains(target.name)) {
                if (mode == 2 || mode == 3) {
                    if (!GameBot.altMode) {
                        if (local.side != 3 && target.side != 3) {
                            PacketSender.getInstance().sendByteLevelAlt(3);
                            this.modeSwitched = true;
                        }
                    } else if (Player.getLocalPlayer().followId != target.id
                            || Player.getLocalPlayer().id != target.followId) {
                        PacketSender.getInstance().sendIntCount(target.id);
                    }
                }
            }

            int rw = useSkill.baseLimit;
            int rh = useSkill.baseCapacity;
            candidates.removeAllElements();
            bonusTargets.removeAllElements();
            candidates.addElement(target);
            int idx = 0;
            while (true) {
                if (idx >= Session.players.size()) {
                    break;
                }
                // The target itself is one of the bonusA slots. For example, bonusA 1 sends only
                // the target.
                if (bonusTargets.size() + candidates.size() >= useSkill.bonusA) {
                    break;
                }
                Player p = (Player) Session.players.elementAt(idx);
                if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15) {
                    if (!p.equals(target)) {
                        if (p.side == 3 || local.side == 3
                                || (p.side == 1 && local.side == 1)
                                || (local.followId >= 0 && local.followId == p.id)
                                || (local.followAltId >= 0 && local.followAltId == p.id)
                                || p.followId == local.id) {
                            if (!GameBot.isPlayerNearby(p.name)) {
                                if (!NameListScreen.contains(p.name)
                                        && target.posX - rw <= p.posX
                                        && p.posX <= target.posX + rw
                                        && target.posY - rh <= p.posY
                                        && p.posY <= target.posY + rh) {
                                    candidates.addElement(p);
                                }
                            }
                        }
                    }
                }
                ++idx;
            }
            int itemIndex = 0;
            while (true) {
                if (itemIndex >= Session.items.size()) {
                    break;
                }
                if (bonusTargets.size() + candidates.size() >= useSkill.bonusA) {
                    break;
                }
                Item it = (Item) Session.items.elementAt(itemIndex);
                // Only items with priority 3 qualify, because mask 8 matches nothing else in
                // matchesFlags. They must lie within 100 horizontally and 50 vertically of the
                // target.
                if (it.status != 0
                        && it.status != 1
                        && target.posX - 100 <= it.worldX
                        && it.worldX <= target.posX + 100
                        && target.posY - 50 <= it.worldY
                        && it.worldY <= target.posY + 50
                        && matchesFlags(it.priority, 8)) {
                    bonusTargets.addElement(it);
                }
                ++itemIndex;
            }
            // Stores the skill id as the message type, so handleResponse later deducts mana only
            // when that id is 60 or 61.
            setMode(useSkill.template.skillId);
            PacketSender.getInstance().sendSelection(bonusTargets, candidates, 2);
        }
        // The cooldown is stamped only when it had fully passed. A selection sent for an ability
        // that was not yet ready does not restart its timer.
        if (System.currentTimeMillis() - useSkill.startTime >= useSkill.cooldownMs) {
            useSkill.startTime = System.currentTimeMillis();
            useSkill.flashing = true;
        }
    }

    /**
     * Reacts to a requested area, level and coordinates. If the current map is in 139 to 148 and
     * the requested area is not, it escapes instead. For example, area 22 from map 140 calls
     * escapeDanger, while area 22 from map 30 only checks whether map 22 is blocked or locked,
     * then returns.
     */
    public void onClick(int area, int level, int itemId, int itemVal) {
        if ((area >= 139 && area <= 148)
                || Config.currentMap < 139
                || Config.currentMap > 148) {
            // A different map is never entered here. Blocked or locked areas only add a 100 ms
            // pause before returning.
            if (Config.currentMap != area) {
                if (Config.isBlocked(area)) {
                    BotMain.sleepQuietly(100L);
                    return;
                }
                if (Config.isLocked(area)) {
                    BotMain.sleepQuietly(100L);
                    return;
                }
                return;
            }
            if (Config.currentLevel != level) {
                // Level -1 either restarts the map route at its first entry or lets navigateToMap
                // pick a level. Levels of 0 or more go straight to moveToMap, and other negative
                // levels do nothing.
                if (level == -1) {
                    if (GameBot.useRoute) {
                        GameBot.routeIndex = 0;
                        this.targetMap = GameBot.route[0];
                        moveToMap(this.targetMap);
                        return;
                    }
                    navigateToMap(level);
                    return;
                }
                if (level >= 0) {
                    moveToMap(level);
                    return;
                }
            } else if (itemId > 0 && itemVal > 0) {
                if (this instanceof DefaultMenu) {
                    Player.walkTo(itemId, itemVal);
                } else {
                    Item nearest = findNearestItem(itemId, itemVal);
                    moveToEntity(nearest);
                }
            }
            return;
        }
        escapeDanger();
    }

    // Fixed coordinate substitutions for maps 35 and 37
    protected final void moveToEntity(Item target) {
        if (target != null) {
            int destX = target.worldX;
            int destY = target.worldY;
            Player local = Player.getLocalPlayer();
            if (Config.currentMap == 35) {
                if (target.worldX == 1428 && target.worldY == 528) {
                    destX = 1452;
                    destY = 552;
                } else if (target.worldX == 1284 && target.worldY == 528) {
                    destX = 1308;
                    destY = 552;
                } else if (target.worldX == 1836 && target.worldY == 648) {
                    destX = 1812;
                    destY = 672;
                }
            } else if (Config.currentMap == 37) {
                if ((target.worldX == 876 || target.worldX == 900) && target.worldY == 408) {
                    destX = 900;
                    destY = 432;
                } else if ((target.worldX == 828 || target.worldX == 852) && target.worldY == 360) {
                    destX = 852;
                    destY = 384;
                } else if ((target.worldX == 924 || target.worldX == 876) && target.worldY == 624) {
                    destX = 924;
                    destY = 648;
                } else if (target.worldX == 732 && target.worldY == 600
                        || target.worldX == 756 && target.worldY == 576) {
                    destX = 756;
                    destY = 600;
                }
            }
            // On a successful walk the old lastX/lastY become prevX/prevY, the position read after
            // walkTo returns becomes lastX/lastY, and the item becomes pending. A failed walk
            // clears pendingItem instead.
            if (Player.walkTo(destX, Config.adjustedY(destX, destY))) {
                this.prevX = this.lastX;
                this.prevY = this.lastY;
                this.lastX = local.posX;
                this.lastY = local.posY;
                local.pendingItem = target;
                BotMain.sleepQuietly(100L);
                return;
            }
            local.pendingItem = null;
        }
    }

    /**
     * Gathers harvestable units and visits each one in turn, then walks back to the starting point
     * and restores the previous pending item. A unit qualifies if it is not yet dirty and either
     * has type 218 for job 1, or is a priority type or the requested kind. It also needs more than
     * two free inventory slots, or category 19, or a visible type already held. It must not be
     * blocked or in danger, and must be within GameBot.rangeLimit, where a negative limit means no
     * limit.
     */
    public void collectUnits(int kind) {
        Player local = Player.getLocalPlayer();
        if (hasDebuff()) {
            return;
        }
        reachableTargets.removeAllElements();
        int flags = buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget);
        for (int idx = 0; idx < Session.units.size(); ++idx) {
            Unit unit = (Unit) Session.units.elementAt(idx);
            if (!unit.dirty
                    && ((local.job.jobId == 1 && unit.unitType.id == 218)
                    || ((GameBot.isPriorityTarget(unit.unitType) || unit.unitType.id == kind)
                    && (GameBot.countEmptyInvSlots() > 2 || unit.unitType.category == 19
                    || (unit.unitType.visible && GameBot.hasItemOfType(unit.unitType.id)))))
                    && !isCellBlocked(flags, unit.targetX, unit.targetY)
                    && !isInDanger(unit.targetX, unit.targetY)
                    && (GameBot.rangeLimit < 0
                    || GeoMath.distance(local.posX, local.posY, unit.targetX, unit.targetY) < GameBot.rangeLimit)) {
                reachableTargets.addElement(unit);
            }
        }
        if (reachableTargets.size() > 0) {
            int startX = local.posX;
            int startY = local.posY;
            Item savedItem = local.pendingItem;
            int idx = 0;
            outer:
            while (idx < reachableTargets.size()) {
                Unit unit = (Unit) reachableTargets.elementAt(idx);
                Player.walkTo(unit.targetX, Config.adjustedY(unit.targetX, unit.targetY));
                local.pendingUnit = unit;
                int tries = 0;
                // Up to 4 requests per unit. Stops early when the unit reaches state 2, becomes
                // dirty, or Waiter.waitBusy returns true.
                while (tries < 4 && unit.state != 2 && !unit.dirty) {
                    PacketSender.getInstance().sendShortSlot(unit.typeId);
                    if (Waiter.waitBusy()) {
                        break;
                    }
                    // Stop collecting entirely when danger appears or the player dies
                    if (isInDanger(local.posX, local.posY) || local.hp <= 0) {
                        break outer;
                    }
                    tries++;
                }
                // Marks the visited unit so later passes and hasReachableTarget skip it. A unit
                // abandoned by the outer break is not marked.
                unit.dirty = true;
                unit.timestamp = System.currentTimeMillis();
                idx++;
            }
            // Runs even after the outer break, so the character always returns to where collecting
            // started.
            Player.walkTo(startX, startY);
            local.pendingItem = savedItem;
        }
    }

    /**
     * Player-combat tick driven by the options form. It may use the item of type 257, finds or
     * validates a target, walks toward it, picks an ability with job-specific substitutes,
     * switches side or pairing as modeIndex says, gathers players for the selection, and sends the
     * cast.
     */
    protected final void runCombatLoop() {
        Player local = Player.getLocalPlayer();
        // Uses the item of type 257 when mana is at least OptionsForm.inputValue, sfxEnabled is on
        // and 1500 ms have passed since the last use.
        if (local.mp >= OptionsForm.inputValue && OptionsForm.sfxEnabled
                && System.currentTimeMillis() - this.lastBuffTime >= 1500L
                && GameBot.findItemOfType(257) != null) {
            this.lastBuffTime = System.currentTimeMillis();
            PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(257).tier);
        }

        if (hasDebuff() || isStunned()) {
            return;
        }

        Player target = local.targetPlayer;
        candidates.removeAllElements();
        bonusTargets.removeAllElements();
        // With no target, side 3 is dropped unless modeIndex is 3, then a new target is searched
        // for. If none is found and levelIndex is 0, the call falls back to item targeting.
        // Otherwise the result, possibly null, is passed on, and moveTo does nothing when it is
        // null.
        if (target == null) {
            if (Player.getLocalPlayer().side == 3
                    && OptionsForm.modeIndex != 3) {
                PacketSender.getInstance().sendByteLevelAlt(0);
            }
            Player next = findBestTarget();
            if (next == null && OptionsForm.levelIndex == 0) {
                selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                return;
            }
            BotMain.setCurrentPlayer(next);
            if (OptionsForm.sizeIndex == 0) {
                moveTo(next, 10L);
            }
            return;
        }
        // An existing target is dropped when it leaves the range box (sizeIndex 1), when it
        // appears in NameListScreen, or when screenIndex 1 requires an EntryStore entry it does
        // not have.
        if (OptionsForm.sizeIndex == 1 && !isInRange(target)) {
            local.targetPlayer = null;
            return;
        }
        if (NameListScreen.contains(target.name)) {
            local.targetPlayer = null;
            return;
        }
        if (OptionsForm.screenIndex == 1 && !EntryStore.contains(target.name)) {
            local.targetPlayer = null;
            return;
        }

        if (System.currentTimeMillis() - this.lastMoveTime >= GameBot.moveDelay
                && OptionsForm.sizeIndex == 0) {
            moveTo(target, GameBot.moveDelayLong);
            this.lastMoveTime = System.currentTimeMillis();
        }

        Ability useSkill;
        // Advanced mode casts the cached ability, while normal mode casts whatever is currently
        // selected.
        if (Player.advancedMode) {
            useSkill = currentSkill;
        } else {
            useSkill = local.selectedAbility;
        }

        if (useSkill != null) {
            int i;
            int rw;
            int rh;
            if (useSkill.isCoolingDown()) {
                // Substitutes from skill ids 67 to 72 are considered only when the item of type
                // 545 is held, autoSkill is on and nothing is currently being cast.
                if (GameBot.hasItemOfType(545) && Player.autoSkill
                        && Player.getLocalPlayer().castingSkill == null) {
                    for (i = 0; i < local.skills.size(); ++i) {
                        Ability ab = (Ability) local.skills.elementAt(i);
                        if (ab == null) {
                            continue;
                        }
                        int sid = ab.template.skillId;
                        if (sid < 67 || sid > 72) {
                            continue;
                        }
                        if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                            useSkill = ab;
                            BotMain.sleepQuietly(500L);
                        }
                    }
                }
                if (Player.advancedMode) {
                    // Job 3 casts skill 24 at once on the target, with its own packet, whenever it
                    // is fully ready, and keeps scanning afterwards.
                    if (local.job.jobId == 3) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null || ab.template.skillId != 24) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs) {
                                candidates.removeAllElements();
                                candidates.addElement(target);
                                useSkill = ab;
                                PacketSender.getInstance().sendShortAmount(ab.template.skillId);
                                PacketSender.getInstance().sendSelection(new ObjectList(), candidates, 2);
                                ab.startTime = System.currentTimeMillis();
                                ab.flashing = true;
                                if (!GameBot.suppressUse) {
                                    local.useSkill(Session.skillTable[ab.template.skillId], 0);
                                }
                            }
                        }
                    }
                    if (local.job.jobId == 6) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null || ab.template.castType != 2) {
                                continue;
                            }
                            int sid = ab.template.skillId;
                            if (sid >= 67 && sid <= 72) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                    if (local.job.jobId == 4) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null || ab.template.castType != 2) {
                                continue;
                            }
                            if (ab.template.castType == 0x1f) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                    if (local.job.jobId == 3) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null || ab.template.skillId != 0x19) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                    if (local.job.jobId == 2) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null) {
                                continue;
                            }
                            int sid = ab.template.skillId;
                            if (sid != 13 && sid != 16 && sid != 15) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                    if (local.job.jobId == 1) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null) {
                                continue;
                            }
                            int sid = ab.template.skillId;
                            if (sid != 7 && sid != 6) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                    if (local.job.jobId == 5) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null) {
                                continue;
                            }
                            int sid = ab.template.skillId;
                            if (sid != 42 && sid != 43) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                } else {
                    if (local.job.jobId == 2) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null || ab.template.skillId != 0x10) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                    if (local.job.jobId == 6) {
                        for (i = 0; i < local.skills.size(); ++i) {
                            Ability ab = (Ability) local.skills.elementAt(i);
                            if (ab == null) {
                                continue;
                            }
                            int sid = ab.template.skillId;
                            if (sid != 0x33 && sid != 0x34) {
                                continue;
                            }
                            if (System.currentTimeMillis() - ab.startTime >= ab.cooldownMs - 300L) {
                                useSkill = ab;
                                BotMain.sleepQuietly(500L);
                            }
                        }
                    }
                }
            }

            rw = useSkill.baseLimit;
            rh = useSkill.baseCapacity;

            // castType 2 abilities are sent as a self cast, followed by a 500 ms pause, and the
            // tick ends.
            if (useSkill.template.castType == 2) {
                PacketSender.getInstance().sendShortAmount(useSkill.template.skillId);
                PacketSender.getInstance().sendLoadRequest();
                useSkill.startTime = System.currentTimeMillis();
                useSkill.flashing = true;
                if (!GameBot.suppressUse) {
                    local.useSkill(Session.skillTable[useSkill.template.skillId], 0);
                }
                BotMain.sleepQuietly(500L);
                return;
            }

            if (!Config.isPvp()) {
                // Outside PvP, modeIndex 0 asks to pair with the target unless the two already
                // follow each other, mode 1 sends level 3 unless both are already on side 3, and
                // mode 3 sends it whenever the local side is not 3.
                switch (OptionsForm.modeIndex) {
                    case 0:
                        if (Player.getLocalPlayer().followId != target.id
                                || Player.getLocalPlayer().id != target.followId) {
                            PacketSender.getInstance().sendIntCount(target.id);
                            break;
                        }
                        // already paired: same check as mode 1
                    case 1:
                        if (Player.getLocalPlayer().side != 3 || target.side != 3) {
                            PacketSender.getInstance().sendByteLevelAlt(3);
                        }
                        break;
                    case 3:
                        if (Player.getLocalPlayer().side != 3) {
                            PacketSender.getInstance().sendByteLevelAlt(3);
                        }
                        break;
                    default:
                        break;
                }
            }

            // The target is always the first entry, so the later send condition on
            // candidates.size() is always met.
            candidates.removeAllElements();
            candidates.addElement(target);

            // The extra players depend on the options. screenIndex 1 limits them to EntryStore
            // names, and sizeIndex 1 measures from the local range box instead of the ability's
            // box around the target. Every variant then adds players within 50 of the target,
            // except the screenIndex 1, sizeIndex not 1 case. bonusA caps the total including the
            // target.
            if (OptionsForm.screenIndex == 1) {
                if (OptionsForm.sizeIndex != 1) {
                    for (i = 0; i < Session.players.size() && candidates.size() < useSkill.bonusA; ++i) {
                        Player p = (Player) Session.players.elementAt(i);
                        if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                                && !p.equals(target)
                                && (p.side == 3 || local.side == 3
                                || (p.side == 1 && local.side == 1)
                                || (local.followId >= 0 && local.followId == p.id)
                                || (local.followAltId >= 0 && local.followAltId == p.id))
                                && !GameBot.isPlayerNearby(p.name)
                                && !NameListScreen.contains(p.name)
                                && EntryStore.contains(p.name)) {
                            candidates.addElement(p);
                        }
                    }
                } else {
                    for (i = 0; i < Session.players.size() && candidates.size() < useSkill.bonusA; ++i) {
                        Player p = (Player) Session.players.elementAt(i);
                        if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                                && !p.equals(local)
                                && (p.side == 3 || local.side == 3
                                || (p.side == 1 && local.side == 1)
                                || (local.followId >= 0 && local.followId == p.id)
                                || (local.followAltId >= 0 && local.followAltId == p.id))
                                && !GameBot.isPlayerNearby(p.name)
                                && !NameListScreen.contains(p.name)
                                && isInRange(p)
                                && EntryStore.contains(p.name)) {
                            candidates.addElement(p);
                        }
                    }
                    for (i = 0; i < Session.players.size() && candidates.size() < useSkill.bonusA; ++i) {
                        Player p = (Player) Session.players.elementAt(i);
                        if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                                && !p.equals(target)
                                && !GameBot.isPlayerNearby(p.name)
                                && !NameListScreen.contains(p.name)
                                && isClose(p, target)) {
                            candidates.addElement(p);
                        }
                    }
                }
            } else if (OptionsForm.sizeIndex != 1) {
                for (i = 0; i < Session.players.size() && candidates.size() < useSkill.bonusA; ++i) {
                    Player p = (Player) Session.players.elementAt(i);
                    if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                            && !p.equals(target)
                            && (p.side == 3 || local.side == 3
                            || (p.side == 1 && local.side == 1)
                            || (local.followId >= 0 && local.followId == p.id)
                            || (local.followAltId >= 0 && local.followAltId == p.id))
                            && !GameBot.isPlayerNearby(p.name)
                            && !NameListScreen.contains(p.name)
                            && target.posX - rw <= p.posX
                            && p.posX <= target.posX + rw
                            && target.posY - rh <= p.posY
                            && p.posY <= target.posY + rh) {
                        candidates.addElement(p);
                    }
                }
                for (i = 0; i < Session.players.size() && candidates.size() < useSkill.bonusA; ++i) {
                    Player p = (Player) Session.players.elementAt(i);
                    if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                            && !p.equals(target)
                            && !GameBot.isPlayerNearby(p.name)
                            && !NameListScreen.contains(p.name)
                            && isClose(p, target)) {
                        candidates.addElement(p);
                    }
                }
            } else {
                for (i = 0; i < Session.players.size() && candidates.size() < useSkill.bonusA; ++i) {
                    Player p = (Player) Session.players.elementAt(i);
                    if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                            && !p.equals(local)
                            && (p.side == 3 || local.side == 3
                            || (p.side == 1 && local.side == 1)
                            || (local.followId >= 0 && local.followId == p.id)
                            || (local.followAltId >= 0 && local.followAltId == p.id))
                            && !GameBot.isPlayerNearby(p.name)
                            && !NameListScreen.contains(p.name)
                            && isInRange(p)) {
                        candidates.addElement(p);
                    }
                }
                for (i = 0; i < Session.players.size() && candidates.size() < useSkill.bonusA; ++i) {
                    Player p = (Player) Session.players.elementAt(i);
                    if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15
                            && !p.equals(target)
                            && !GameBot.isPlayerNearby(p.name)
                            && !NameListScreen.contains(p.name)
                            && isClose(p, target)) {
                        candidates.addElement(p);
                    }
                }
            }

            // Nothing is sent until the ability's full cooldown has passed. The candidate list
            // stays built either way.
            if (candidates.size() > 0
                    && System.currentTimeMillis() - useSkill.startTime >= useSkill.cooldownMs) {
                PacketSender.getInstance().sendShortAmount(useSkill.template.skillId);
                PacketSender.getInstance().sendSelection(new ObjectList(), candidates, 2);
                useSkill.startTime = System.currentTimeMillis();
                useSkill.flashing = true;
                if (!GameBot.suppressUse) {
                    local.useSkill(Session.skillTable[useSkill.template.skillId], 0);
                }
            }
        }
    }

    /**
     * Bit 1 comes from consumeSmall, bit 2 from consumeLarge and bit 4 from pullTarget, and
     * matchesFlags maps them to priorities 0, 1 and 2. For example, consumeSmall and pullTarget
     * give 5. While halted the result is -1, which matchesFlags treats as matching every priority.
     */
    public final int buildFlags(boolean consumeSmall, boolean consumeLarge, boolean pullTarget) {
        if (this.halted) {
            return -1;
        }
        int result = 0;
        if (consumeSmall) {
            result = 1;
        }
        if (consumeLarge) {
            result |= 0x02;
        }
        if (pullTarget) {
            result |= 0x04;
        }
        return result;
    }

    /**
     * Records which reply type handleResponse should parse next.
     */
    public final void setMode(byte mode) {
        this.messageType = mode;
    }

    /**
     * Each call starts a fresh stream over the given bytes, discarding any unread rest of the
     * previous one.
     */
    public final void setInput(byte[] input) {
        this.inputBuffer = new ByteArrayInputStream(input);
        this.inputData = new DataInputStream(this.inputBuffer);
    }

    /**
     * For types 60 and 61, the first int of the payload is read as a player id. If it is the local
     * player and mana is strictly above the selected ability's bonusB, that cost is deducted. For
     * example, mp 50 with bonusB 20 becomes 30, while mp 20 is left as it is. Missing input or
     * fewer than four bytes end up in the catch.
     */
    protected final void handleResponse() {
        try {
            switch (this.messageType) {
                case 60:
                case 61:
                    // The readInt happens only when an ability is selected, because of
                    // short-circuit evaluation, so with nothing selected the payload is left
                    // unread.
                    if (Player.getLocalPlayer().selectedAbility != null
                            && Player.getLocalPlayer().id == this.inputData.readInt()
                            && Player.getLocalPlayer().mp > Player.getLocalPlayer().selectedAbility.bonusB) {
                        Player.getLocalPlayer().mp -= Player.getLocalPlayer().selectedAbility.bonusB;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // unreadable input is ignored
        }
    }

    /**
     * Looks only at the local player's effects, returning true when any effect template's amount
     * equals the given type's cost.
     */
    private static boolean hasItem(UnitType def) {
        Player local = Player.getLocalPlayer();
        for (int idx = 0; idx < local.effects.size(); ++idx) {
            Effect re = (Effect) local.effects.elementAt(idx);
            if (re != null && re.template.amount == def.cost) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false whenever effects are inactive. Otherwise it is true when any effect has kind
     * 12.
     */
    protected static boolean hasDebuff() {
        Player local = Player.getLocalPlayer();
        if (!local.effectsActive) {
            return false;
        }
        for (int idx = 0; idx < local.effects.size(); ++idx) {
            Effect re = (Effect) local.effects.elementAt(idx);
            if (re != null && re.template.kind == 12) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs once from the static block. Each string field receives decodeString's result for its
     * byte array.
     */
    private static void initStrings() {
        AutoBot.alertMessage = decodeString(new byte[]{});
        byte[] aa = new byte[]{(byte) -76, (byte) -89, (byte) 74, (byte) 25, (byte) 0, (byte) -26, (byte) -128, (byte) 101, (byte) -34, (byte) -56, (byte) 32, (byte) 84, (byte) -52, (byte) -13, (byte) 49, (byte) 5, (byte) -117, (byte) 105, (byte) 98, (byte) -36, (byte) 1};
        AutoBot.retryLogPrefix = decodeString(aa);
        AutoBot.logSeparator = decodeString(new byte[]{});
        AutoBot.targetMessagePrefix = decodeString(new byte[]{});
        aa = new byte[]{(byte) -76, (byte) -89, (byte) 74, (byte) 25, (byte) 0, (byte) -26, (byte) -128, (byte) 101, (byte) -34, (byte) -56, (byte) 33, (byte) 84, (byte) -52, (byte) -13, (byte) 49, (byte) 5, (byte) -117, (byte) 105, (byte) 98, (byte) 75, (byte) 2};
        AutoBot.retryLogPrefixAlt = decodeString(aa);
        AutoBot.blockMessage = decodeString(new byte[]{});
    }

    // The last two bytes hold a checksum of the decoded text
    private static String decodeString(byte[] stuff) {
        // The payload is every byte except the last two. Each output byte is the input byte XOR
        // i*13 XOR one key byte, minus another key byte, all kept to 8 bits. A 16-bit hash,
        // multiplying by 31 and adding each byte, must equal the trailing two bytes read
        // big-endian. For example, bytes {1, 2} hash to 33, so the trailer would be 0x00, 0x21. A
        // mismatch, or a failure to build UTF-8 text, gives an empty result.
        int k = stuff.length - 2;
        byte[] pwd = {};
        if (pwd.length == 0) return "";
        byte[] res = new byte[k];
        for (int i = 0; i < k; i++) {
            res[i] = (byte) ((stuff[i] & 0xff ^ i * 13 & 0xff ^ pwd[i * 7 + 3 & 0xf] & 0xff) - (pwd[i & 0xf] & 0xff)
                    & 0xff);
        }

        int hash = 0;
        for (int j = 0; j < k; j++) {
            hash = hash * 31 + (res[j] & 0xff) & 0xffff;
        }

        if (hash != ((stuff[k] & 0xff) << 8 | stuff[k + 1] & 0xff)) {
            return "";
        }

        try {
            return new String(res, 0, k, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns isInactive for the local player, so it is true when the local player has no hp or
     * has typeCode 14 or 5.
     */
    protected static boolean canAct() {
        return isInactive(Player.getLocalPlayer());
    }

    /**
     * Picks an item target and walks to it. In route mode it delegates to attemptSkillCycle and
     * returns the nearest item to the current position. Otherwise it keeps live items that pass
     * the kind, priority, alert, leader-distance, blocked and danger checks, ranks them, and walks
     * to the winner. strictMatch is the permission flag from selectTarget and only decides whether
     * advanceRoute may run in the fallback.
     */
    protected Item chooseTarget(Player local, int kind, int flagMask, Player partyLeader, boolean strictMatch) {
        if (GameBot.routeMode && GameBot.routeXs[Config.currentMap].size() > 0) {
            attemptSkillCycle(flagMask, strictMatch);
            return findNearestItem(local.posX, local.posY);
        }
        int localY = local.posY;
        int localX = local.posX;
        int bestKey = -1;
        int bestX = -1;
        int bestRank = -1;
        Item best = null;
        Item chosen = null;
        ObjectList items = Session.items;
        for (int idx = 0; idx < items.size(); idx++) {
            Item item = (Item) items.elementAt(idx);
            // With a leader who is someone else, only items within 1000 of the leader are allowed.
            if (item != null && item.count > 0 && item.status != 0 && item.status != 1
                    && isValidTarget(item, kind)
                    && matchesFlags(item.priority, flagMask)
                    && !SettingsForm.shouldAlert(item)
                    && (partyLeader == null || partyLeader.id == Player.getLocalPlayer().id
                    || GeoMath.distance(item.worldX, item.worldY, partyLeader.posX, partyLeader.posY) <= 1000)
                    && !isCellBlocked(flagMask, item.worldX, item.worldY)
                    && !isInDanger(item.worldX, item.worldY)) {
                if (this.halted) {
                    // targetId 157-159 takes the first blocking item found
                    if (this.targetId != 157 && this.targetId != 158 && this.targetId != 159) {
                        // While halted, the kept item is replaced when the new one has lower
                        // priority, or a smaller Y, or the same Y and a smaller X. bestKey holds a
                        // Y value in this branch and a distance in the other.
                        if (bestKey == -1 || item.priority < bestRank || item.worldY < bestKey
                                || item.worldY == bestKey && item.worldX < bestX) {
                            bestRank = item.priority;
                            bestKey = item.worldY;
                            bestX = item.worldX;
                            best = item;
                        }
                    } else if (item.blocking) {
                        chosen = item;
                        break;
                    }
                } else if (GameBot.areaRadius == -1
                        || GeoMath.distance(GameBot.areaX, GameBot.areaY, item.worldX, item.worldY) <= GameBot.areaRadius) {
                    // Counts live items within 100 horizontally and 50 vertically, including the
                    // item itself, so nearby is at least 1. The kind, flag and alert checks in
                    // this loop test the outer item, not the neighbour.
                    int nearby = 0;
                    for (int other = 0; other < items.size(); other++) {
                        Item neighbour = (Item) items.elementAt(other);
                        if (neighbour != null && neighbour.count > 0 && neighbour.status != 0 && neighbour.status != 1
                                && isValidTarget(item, kind) && matchesFlags(item.priority, flagMask)
                                && !SettingsForm.shouldAlert(item)
                                && Math.abs(neighbour.worldX - item.worldX) <= 100
                                && Math.abs(neighbour.worldY - item.worldY) <= 50) {
                            nearby++;
                        }
                    }
                    // The count is capped at the ability's bonusA, so clusters larger than one
                    // cast can hit do not outrank each other.
                    if (nearby > currentSkill.bonusA) {
                        nearby = currentSkill.bonusA;
                    }
                    // Rank by priority first, then by the number of items around it
                    int rank = item.priority << 4 | nearby & 0xf;
                    // Distance is measured from a leader who is someone else, otherwise from this
                    // character. On equal rank the closer item wins.
                    int distance = partyLeader != null && partyLeader.id != Player.getLocalPlayer().id
                            ? GeoMath.distance(partyLeader.posX, partyLeader.posY, item.worldX, item.worldY)
                            : GeoMath.distance(localX, localY, item.worldX, item.worldY);
                    if (rank > bestRank || rank == bestRank && distance < bestKey) {
                        bestRank = rank;
                        bestKey = distance;
                        best = item;
                    }
                }
            }
        }
        if (chosen == null) {
            chosen = best;
        }
        // On a locked map a blocking winner is refused with no move. Otherwise the winner is
        // walked to and returned.
        if (chosen != null) {
            if (Config.isLocked(Config.currentMap)) {
                if (!chosen.blocking) {
                    moveToEntity(chosen);
                    return chosen;
                }
                return null;
            }
            moveToEntity(chosen);
            return chosen;
        }
        // With nothing chosen, at least 1 s since the last cast, and no reachable unit, a halted
        // character takes the map's targetId and clears lastX/lastY. Otherwise it may advance
        // along the route.
        if (System.currentTimeMillis() - this.lastPathTime >= 1000L && !hasReachableTarget()) {
            if (this.halted) {
                int id;
                if ((id = Config.targetIdForMap(Config.currentMap)) >= 0) {
                    this.targetId = id;
                }
                this.lastY = -1;
                this.lastX = -1;
            } else if (strictMatch && Player.autoReturn) {
                advanceRoute();
            }
        }
        return null;
    }

    /**
     * Rejects kind 225, and kind 202 while it has status 8. Requires an exact kind match when kind
     * is 0 or more; -1 accepts any kind.
     */
    private static boolean isValidTarget(Item entity, int kind) {
        if (entity.kind == 202 && entity.status == 8) {
            return false;
        }
        if (entity.kind == 225) {
            return false;
        }
        if (kind >= 0 && entity.kind != kind) {
            return false;
        }
        return true;
    }

    /**
     * A negative mask accepts everything. Otherwise priority p from 0 to 3 is accepted when bit
     * 1<<p is set. For example, mask 5 accepts priorities 0 and 2, and any priority above 3 is
     * always rejected.
     */
    private static boolean matchesFlags(int allowed, int flags) {
        if (flags < 0) {
            return true;
        }
        if (allowed == 0 && (flags & 1) > 0) {
            return true;
        }
        if (allowed == 1 && (flags & 2) > 0) {
            return true;
        }
        if (allowed == 2 && (flags & 4) > 0) {
            return true;
        }
        if (allowed == 3 && (flags & 8) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Walks to the item and makes it pending before checking the cooldown, so a call during
     * cooldown still moves the character. When ready, it sends a one-item selection and lowers
     * reserve by bonusB, clamped at zero; for example, reserve 15 with bonusB 20 becomes 0.
     */
    public static void useSkillOn(Item target) {
        ObjectList ids = new ObjectList();
        if (target == null || !Player.walkTo(target.worldX, target.worldY)) {
            return;
        }
        Player local = Player.getLocalPlayer();
        local.pendingItem = target;
        ids.addElement(local.pendingItem);
        Ability skill = local.selectedAbility;
        if (System.currentTimeMillis() - skill.startTime < skill.cooldownMs) {
            return;
        }
        skill.startTime = System.currentTimeMillis();
        PacketSender.getInstance().sendSelection(ids, new ObjectList(), 1);
        skill.flashing = true;
        local.reserve -= skill.bonusB;
        if (local.reserve < 0) {
            local.reserve = 0;
        }
        if (!GameBot.suppressUse) {
            local.useSkill(Session.skillTable[skill.template.skillId], 0);
        }
    }

    /**
     * Tries item types 275, 276, 277 and 278 in that order. The first type whose matching effect
     * is not active and which is held in the inventory is used by its tier, followed by a 200 ms
     * pause. At most one item is used per call.
     */
    public static void useRecoveryItem() {
        if (!hasItem(UnitRegistry.find((short) 275)) && GameBot.findItemOfType(275) != null) {
            PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(275).tier);
            BotMain.sleepQuietly(200L);
            hasItem(UnitRegistry.find((short) 275));
            return;
        }
        if (!hasItem(UnitRegistry.find((short) 276)) && GameBot.findItemOfType(276) != null) {
            PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(276).tier);
            BotMain.sleepQuietly(200L);
            hasItem(UnitRegistry.find((short) 276));
            return;
        }
        if (!hasItem(UnitRegistry.find((short) 277)) && GameBot.findItemOfType(277) != null) {
            PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(277).tier);
            BotMain.sleepQuietly(200L);
            hasItem(UnitRegistry.find((short) 277));
            return;
        }
        if (!hasItem(UnitRegistry.find((short) 278)) && GameBot.findItemOfType(278) != null) {
            PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(278).tier);
            BotMain.sleepQuietly(200L);
            hasItem(UnitRegistry.find((short) 278));
        }
    }

    /**
     * Masks of 4 or more are never blocked. Inside the loop bit 4 is therefore clear for every
     * non-negative mask, so priority-2 and blocking entries always block. A negative mask, as sent
     * while halted, has every bit set, so nothing blocks. Each zone spans 200 horizontally and 100
     * vertically; for example, a priority-1 entry at (1000, 500) with mask 1 blocks (1150, 560)
     * but not (1250, 560).
     */
    private boolean isCellBlocked(int flagMask, int x, int y) {
        if (flagMask >= 4) {
            return false;
        }
        for (int idx = 0; idx < pendingEntities.size(); ++idx) {
            Item p = (Item) pendingEntities.elementAt(idx);
            if (p.priority != 0 && p.count > 0 && p.status != 0) {
                boolean blocks = false;
                // Priority 3 entries stay in the list but never block.
                if (p.priority == 3) {
                    blocks = false;
                } else if ((p.blocking && (flagMask & 6) != 6)
                        || (p.priority == 1 && (flagMask & 2) == 0)
                        || (p.priority == 2 && (flagMask & 4) == 0)) {
                    blocks = true;
                }
                if (blocks
                        && Math.abs(x - p.worldX) <= 200
                        && Math.abs(y - p.worldY) <= 100) {
                    return true;
                }
            } else {
                // Entries with priority 0, no count or status 0 are removed during the scan. idx
                // is stepped back so the element that shifts into this slot is still checked.
                pendingEntities.removeElement(p);
                --idx;
            }
        }
        return false;
    }

    /**
     * Only active when Player.avoidEnabled is on. A point is in danger when an active listed
     * player is within 300 on both axes.
     */
    private boolean isInDanger(int x, int y) {
        if (!Player.avoidEnabled) {
            return false;
        }
        for (int idx = 0; idx < blockedTargets.size(); ++idx) {
            Player p = (Player) blockedTargets.elementAt(idx);
            if (isInactive(p)) {
                continue;
            }
            if (Math.abs(x - p.posX) <= 300 && Math.abs(y - p.posY) <= 300) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false whenever effects are inactive. Otherwise it is true when any effect has kind
     * 10 at level 14.
     */
    protected static boolean isStunned() {
        Player local = Player.getLocalPlayer();
        if (!local.effectsActive) {
            return false;
        }
        for (int idx = 0; idx < local.effects.size(); ++idx) {
            Effect re = (Effect) local.effects.elementAt(idx);
            if (re != null && re.template.kind == 10 && re.template.level == 0xe) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the last cast's lists into sprite instances, items first and then players, all using
     * frameSets[slot.count - 1], so count must be at least 1. With more than one instance, a
     * branch effect is spawned from the first instance to at most six others: instances 1 to 6,
     * since the loop breaks after index 6. The array is stored on the local player even when it
     * holds a single entry.
     */
    public static void dispatchReward(Layout slot) {
        if (bonusTargets.size() <= 0 && candidates.size() <= 0) {
            return;
        }
        SpriteInstance[] instances = new SpriteInstance[bonusTargets.size() + candidates.size()];
        for (int idx = 0; idx < bonusTargets.size(); ++idx) {
            instances[idx] = new SpriteInstance();
            instances[idx].frameSet = Session.frameSets[slot.count - 1];
            instances[idx].owner = (Item) bonusTargets.elementAt(idx);
        }
        for (int idx = 0; idx < candidates.size(); ++idx) {
            instances[idx + bonusTargets.size()] = new SpriteInstance();
            instances[idx + bonusTargets.size()].frameSet = Session.frameSets[slot.count - 1];
            instances[idx + bonusTargets.size()].animation = (Player) candidates.elementAt(idx);
        }
        if (instances.length > 1) {
            Cell center = new Cell();
            if (instances[0].owner != null) {
                center = new Cell(instances[0].owner.worldX, instances[0].owner.worldY);
            } else if (instances[0].animation != null) {
                center = new Cell(instances[0].animation.posX, instances[0].animation.posY);
            }
            ObjectList points = new ObjectList();
            for (int idx = 1; idx < instances.length; ++idx) {
                if (instances[idx].owner != null) {
                    points.addElement(new Cell(instances[idx].owner.worldX, instances[idx].owner.worldY));
                } else if (instances[idx].animation != null) {
                    points.addElement(new Cell(instances[idx].animation.posX, instances[idx].animation.posY));
                }
                if (idx > 5) {
                    break;
                }
            }
            TreeBranch.spawn(points, center, true, Player.getLocalPlayer().teamId());
        }
        Player.getLocalPlayer().attackJobs = instances;
    }

    /**
     * Uses the same unit test as collectUnits without the requested kind, and accepts category 19
     * without an inventory check. A negative rangeLimit disables the distance limit. Blocked zones
     * are not checked here, only danger.
     */
    protected boolean hasReachableTarget() {
        Player local = Player.getLocalPlayer();
        int maxDist = GameBot.rangeLimit;
        if (maxDist < 0) {
            maxDist = -1;
        }
        ObjectList ul = Session.units;
        for (int idx = 0; idx < ul.size(); ++idx) {
            Unit min = (Unit) ul.elementAt(idx);
            if (min.dirty) {
                continue;
            }
            boolean valid = (local.job.jobId == 1 && min.unitType.id == 0xda)
                    || min.unitType.category == 19
                    || (GameBot.isPriorityTarget(min.unitType)
                    && (GameBot.countEmptyInvSlots() > 2
                    || (min.unitType.visible && GameBot.hasItemOfType(min.unitType.id))));
            if (!valid) {
                continue;
            }
            if (maxDist < 0 || GeoMath.distance(local.posX, local.posY, min.targetX, min.targetY) < maxDist) {
                if (!isInDanger(min.targetX, min.targetY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as isPartyLeader, but only while autoFollow is on. Callers use it to decide
     * whether to announce a new destination.
     */
    private boolean isFollowingLeader() {
        if (this.autoFollow && Session.partyMembers.size() > 0
                && ((PartyMember) Session.partyMembers.firstElement()).id == Player.getLocalPlayer().id) {
            return true;
        }
        return false;
    }

    /**
     * True when any player in the session has a name listed in EntryStore. findBestTarget uses it
     * to limit PvP targets to listed names.
     */
    static boolean hasMatchingOpponent() {
        ObjectList pl = Session.players;
        for (int idx = 0; idx < pl.size(); ++idx) {
            Player p = (Player) pl.elementAt(idx);
            if (EntryStore.contains(p.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the pending item, unit and current action before setting the new target, so movement
     * code does not keep working on old targets. forceTarget is also raised.
     */
    public static void setTarget(Player target) {
        Player.getLocalPlayer().pendingItem = null;
        Player.getLocalPlayer().resetAction();
        Player.getLocalPlayer().pendingUnit = null;
        Player.getLocalPlayer();
        Player.forceTarget = true;
        Player.getLocalPlayer().targetPlayer = target;
    }

    /**
     * Players with typeCode 14, 5 or 15 never qualify. Otherwise a pair qualifies if either is on
     * side 3, both are on side 1, they are on opposing sides 4 and 5, or one follows the other.
     * For example, left on side 4 and right on side 5 match.
     */
    private static boolean isRelevantPair(Player left, Player right) {
        int tc = right.typeCode;
        if (tc == 14 || tc == 5 || tc == 15) {
            return false;
        }
        return right.side == 3 || left.side == 3
                || (right.side == 1 && left.side == 1)
                || (right.side == 5 && left.side == 4)
                || (right.side == 4 && left.side == 5)
                || (left.followId >= 0 && left.followId == right.id)
                || (left.followAltId >= 0 && left.followAltId == right.id)
                || (right.followId >= 0 && right.followId == left.id);
    }

    /**
     * Inclusive 50-unit box on both axes. For example, dx 50 and dy 50 is close, while dx 51 is
     * not.
     */
    private static boolean isClose(Player first, Player second) {
        if (Math.abs(first.posX - second.posX) <= 50 && Math.abs(first.posY - second.posY) <= 50) {
            return true;
        }
        return false;
    }

    /**
     * Searches a box of half width plus 10 around the player. Jobs 0, 1, 3 and 5 get 40 extra in
     * height. Among qualifying players, the smallest larger-axis distance wins, and the first one
     * wins ties; for example, dx 30 and dy 45 scores 45. The result, possibly null, always
     * replaces targetPlayer.
     */
    private static Player findClosestTarget(Player local) {
        Player self = local;
        int cx = local.posX;
        int cy = local.posY;
        Player best = null;
        Player lp = Player.getLocalPlayer();
        int searchW = lp.halfWidth();
        int minX = cx - searchW - 10;
        int maxX = cx + searchW + 10;
        int heightY = 0;
        if (lp.job.jobId == 0 || lp.job.jobId == 1 || lp.job.jobId == 3 || lp.job.jobId == 5) {
            heightY = 40;
        }
        int minY = cy - lp.halfHeight() - heightY;
        int maxY = cy + lp.halfHeight() + heightY;
        int bestScore = -1;
        for (int idx = 0; idx < Session.players.size(); ++idx) {
            Player m = (Player) Session.players.elementAt(idx);
            int dx = Math.abs(cx - m.posX);
            int dy = Math.abs(cy - m.posY);
            int score = dx > dy ? dx : dy;
            if (m != null && minX <= m.posX && m.posX <= maxX && minY <= m.posY && m.posY <= maxY) {
                if (!isInactive(m) && isRelevantPair(lp, m)) {
                    if (!GameBot.isPlayerNearby(m.name) && !NameListScreen.contains(m.name)
                            && (bestScore == -1 || score < bestScore)) {
                        best = m;
                        bestScore = score;
                    }
                }
            }
        }
        self.targetPlayer = best;
        return best;
    }

    /**
     * Moves to another level chosen from Session.mapIds, then retries until it arrives. It does
     * nothing when following a different leader, or within 2 s (with a travel item) or 3 s
     * (without) of the last floor change. Early returns leave lastFloorTime unchanged.
     */
    protected final void navigateToMap(int targetMapId) {
        if (this.autoFollow && GameBot.leaderName != null && !Player.getLocalPlayer().name.equals(GameBot.leaderName)) {
            return;
        }

        // The inventory index of item type 37, or else 35, is the travel item. -1 means neither is
        // held, which forces the walk to the gate NPC.
        int cursor = GameBot.indexOfItemType(37);
        if (cursor == -1) {
            cursor = GameBot.indexOfItemType(35);
        }

        long waitMax;
        if (cursor != -1) {
            waitMax = 2000L;
        } else {
            waitMax = 3000L;
        }

        if (System.currentTimeMillis() - lastFloorTime <= waitMax) {
            this.targetMap = Config.currentLevel;
            BotMain.sleepQuietly(100L);
            return;
        }

        Session sess = Session.getInstance();
        Player gate = Session.findNpc(13);
        // Without a travel item, the character walks until it is within 22 of NPC 13 on both axes.
        // If that NPC is absent or has typeCode 15, only maps 99, 103 and 134 to 137 may continue.
        if (gate != null && gate.typeCode != 15) {
            if (cursor == -1) {
                if (Math.abs(gate.posX - Player.getLocalPlayer().posX) > 22
                        || Math.abs(gate.posY - Player.getLocalPlayer().posY) > 22) {
                    Player.walkTo(gate.posX, gate.posY);
                    BotMain.sleepQuietly(100L);
                }
            }
        } else if (Config.currentMap != 99
                && Config.currentMap != 103
                && Config.currentMap != 134
                && Config.currentMap != 135
                && Config.currentMap != 136
                && Config.currentMap != 137) {
            this.targetMap = Config.currentLevel;
            return;
        }

        if (cursor != -1) {
            Session.getInstance().flushActions();
        } else {
            cursor = -1;
            PacketSender.getInstance().sendResumeSignal();
        }

        // Waits up to 5 s, 50 steps of 100 ms, for the level list. If it never arrives, the target
        // reverts to the current level.
        for (int i = 0; i < 50; ++i) {
            BotMain.sleepQuietly(100L);
            if (Session.getInstance().mapIds != null) {
                break;
            }
        }

        if (Session.getInstance().mapIds == null) {
            this.targetMap = Config.currentLevel;
            return;
        }

        int destIndex = -1;
        // An out-of-range request wraps around: a negative index becomes the last entry, and an
        // index past the end becomes 0.
        if (targetMapId < 0) {
            targetMapId = sess.mapIds.length - 1;
        } else if (targetMapId >= sess.mapIds.length) {
            targetMapId = 0;
        }

        // RangedBot jumps to the next multiple of 5 above the request, wrapped by the list length.
        // For example, with 12 entries, 7 gives 10 and 10 gives 15 % 12 = 3.
        if (this instanceof RangedBot) {
            int groups = (targetMapId / 5 + 1) * 5;
            destIndex = groups % sess.mapIds.length;
        } else {
            // Other subclasses take the entry with the lowest value among all indices except the
            // request, scanning forward from it; the first wins ties. For example, values {5, 3,
            // 8, 3} with request 1 give index 3. With a single entry the loop never runs and
            // destIndex stays -1.
            int bestLevel = -1;
            int idx = (targetMapId + 1) % sess.mapIds.length;
            while (idx != targetMapId) {
                if (bestLevel == -1 || sess.mapIds[idx] < bestLevel) {
                    destIndex = idx;
                    bestLevel = sess.mapIds[idx];
                }
                idx = (idx + 1) % sess.mapIds.length;
            }
        }

        PacketSender.getInstance().sendByteQuietPair(destIndex, cursor);
        Config.waitForTransfer(3000L);
        this.targetMap = destIndex;

        if (isFollowingLeader()) {
            PacketSender.getInstance().sendReasonText(targetMessagePrefix + destIndex);
        }

        // Up to five retries. Each waits GameCanvas.tickCounter seconds when that is set,
        // consuming it, otherwise 3 s, then asks again.
        int attempt = 0;
        while (Config.currentLevel != destIndex && attempt < 5) {
            attempt++;
            if (GameCanvas.tickCounter > 0) {
                int delay = GameCanvas.tickCounter;
                GameCanvas.tickCounter = 0;
                BotMain.sleepQuietly(delay * 1000L);
            } else {
                BotMain.sleepQuietly(3000L);
            }
            System.out.println(retryLogPrefixAlt + attempt + logSeparator + destIndex);
            PacketSender.getInstance().sendByteQuietPair(destIndex, cursor);
            Config.waitForTransfer(3000L);
        }
        lastFloorTime = System.currentTimeMillis();
    }

    /**
     * Requests one specific level and retries up to five times. It returns at once when already
     * there, or within 2 s or 3 s of the last call, as in navigateToMap. With no gate NPC it needs
     * a listed map and a travel item. Unlike navigateToMap it does not wait for the level list or
     * change targetMap.
     */
    protected void moveToMap(int targetMapId) {
        if (Config.currentLevel == targetMapId) {
            return;
        }

        int cursor = GameBot.indexOfItemType(37);
        if (cursor == -1) {
            cursor = GameBot.indexOfItemType(35);
        }

        long waitMax;
        if (cursor != -1) {
            waitMax = 2000L;
        } else {
            waitMax = 3000L;
        }

        if (System.currentTimeMillis() - lastSkillTime <= waitMax) {
            BotMain.sleepQuietly(100L);
            return;
        }

        Player gate = Session.findNpc(13);
        if (gate != null && gate.typeCode != 15) {
            if (cursor == -1
                    && (Math.abs(gate.posX - Player.getLocalPlayer().posX) > 22
                    || Math.abs(gate.posY - Player.getLocalPlayer().posY) > 22)) {
                Player.walkTo(gate.posX, gate.posY);
                BotMain.sleepQuietly(100L);
            }
        } else {
            if (Config.currentMap != 99
                    && Config.currentMap != 103
                    && Config.currentMap != 134
                    && Config.currentMap != 135
                    && Config.currentMap != 136
                    && Config.currentMap != 137) {
                return;
            }
            if (cursor < 0) {
                return;
            }
        }

        if (cursor == -1) {
            cursor = -1;
        }

        PacketSender.getInstance().sendByteQuietPair(targetMapId, cursor);
        Config.waitForTransfer(3000L);

        int attempt = 0;
        while (Config.currentLevel != targetMapId && attempt < 5) {
            attempt++;
            if (GameCanvas.tickCounter > 0) {
                int delay = GameCanvas.tickCounter;
                GameCanvas.tickCounter = 0;
                BotMain.sleepQuietly(delay * 1000L);
            } else {
                BotMain.sleepQuietly(3000L);
            }
            System.out.println(retryLogPrefix + attempt + logSeparator + targetMapId);
            PacketSender.getInstance().sendByteQuietPair(targetMapId, cursor);
            Config.waitForTransfer(3000L);
        }
        lastSkillTime = System.currentTimeMillis();
    }

    /**
     * True when the target lies inside the local player's half-width by half-height box, edges
     * included.
     */
    private static boolean isInRange(Player target) {
        Player local = Player.getLocalPlayer();
        int sx = local.posX;
        int sy = local.posY;
        int rangeX = sx - local.halfWidth();
        int rangeW = sx + local.halfWidth();
        int rangeY = sy - local.halfHeight();
        int rangeH = sy + local.halfHeight();
        int dx = Math.abs(sx - target.posX);
        int dy = Math.abs(sy - target.posY);
        if (target != null && rangeX <= target.posX && target.posX <= rangeW
                && rangeY <= target.posY && target.posY <= rangeH) {
            return true;
        }
        return false;
    }

    /**
     * Walks toward the target with Y adjusted by Config, records it as the current target, then
     * pauses for delay ms. A null target does nothing.
     */
    private static void moveTo(Player target, long delay) {
        if (target == null) {
            return;
        }
        Player local = Player.getLocalPlayer();
        Player.walkTo(target.posX, Config.adjustedY(target.posX, target.posY));
        local.targetPlayer = target;
        BotMain.sleepQuietly(delay);
    }

    /**
     * With a route, the first call moves to the route entry if the current level differs; once
     * there, a call advances the index, wrapping to 0. For example, with route [3, 5], index 0 and
     * current level 3, the index becomes 1, and the next call moves to level 5. Without a route,
     * navigateToMap picks a level relative to the current one.
     */
    private void advanceRoute() {
        if (GameBot.useRoute) {
            int targetMapIdx = GameBot.route[GameBot.routeIndex];
            if (Config.currentLevel != targetMapIdx) {
                this.targetMap = targetMapIdx;
                moveToMap(targetMapIdx);
                if (isFollowingLeader()) {
                    PacketSender.getInstance().sendReasonText(targetMessagePrefix + this.targetMap);
                }
            } else {
                GameBot.routeIndex += 1;
                if (GameBot.routeIndex >= GameBot.route.length) {
                    GameBot.routeIndex = 0;
                }
            }
        } else {
            int currentLevelx = Config.currentLevel;
            navigateToMap(currentLevelx);
        }
    }

    /**
     * Keeps the last living eligible player in list order. In PvP the player must also form a
     * relevant pair with the local player. The result, possibly null, replaces targetPlayer.
     */
    private static Player findAnyTarget() {
        Player self = Player.getLocalPlayer();
        Player best = null;
        for (int idx = 0; idx < Session.players.size(); ++idx) {
            Player p = (Player) Session.players.elementAt(idx);
            if (p.hp > 0 && p.typeCode != 14 && p.typeCode != 5 && p.typeCode != 15) {
                if (!GameBot.isPlayerNearby(p.name) && !NameListScreen.contains(p.name)) {
                    if (Config.isPvp()) {
                        if (isRelevantPair(self, p)) {
                            best = p;
                        }
                    } else {
                        best = p;
                    }
                }
            }
        }
        self.targetPlayer = best;
        return best;
    }

    /**
     * The box is half width plus 10 across. It reaches half height upward, plus 40 for jobs 0, 1,
     * 3 and 5, but never more than 30 downward. For example, with half height 50 and job 1 it
     * spans y-90 to y+30. Items with status 0 or 1 are ignored, and the smallest larger-axis
     * distance wins.
     */
    protected static Item findNearestItem(int x, int y) {
        Item best = null;
        Player lp = Player.getLocalPlayer();
        int searchW = lp.halfWidth();
        int minX = x - searchW - 10;
        int maxX = x + searchW + 10;
        int heightY = 0;
        if (lp.job.jobId == 0
                || lp.job.jobId == 1
                || lp.job.jobId == 3
                || lp.job.jobId == 5) {
            heightY = 40;
        }
        int minY = y - lp.halfHeight() - heightY;
        int maxY = y + lp.halfHeight();
        if (maxY > y + 30) {
            maxY = y + 30;
        }
        int bestScore = -1;
        for (int idx = 0; idx < Session.items.size(); ++idx) {
            Item m = (Item) Session.items.elementAt(idx);
            int dx = Math.abs(x - m.worldX);
            int dy = Math.abs(y - m.worldY);
            int score = dx > dy ? dx : dy;
            if (minX <= m.worldX && m.worldX <= maxX && minY <= m.worldY && m.worldY <= maxY) {
                if (m.status != 0 && m.status != 1) {
                    if (bestScore == -1 || score < bestScore) {
                        best = m;
                        bestScore = score;
                    }
                }
            }
        }
        return best;
    }

    protected static void flushQueue(boolean checkParty) {
        Player local = Player.getLocalPlayer();
        // An emergency stop with pending work clears everything and sends the quit signal, with
        // Waiter.enabled raised only for the send.
        if (GameBot.emergencyStop && local.pendingCount > 0) {
            clearPendingList();
            skipping = false;
            Waiter.enabled = true;
            PacketSender.getInstance().sendQuitSignal();
            Waiter.enabled = false;
            return;
        }
        // With checkParty, a living party member other than this character with job 6 triggers one
        // alert and a 2 s hold. Calls during the hold return. The first call after it proceeds
        // without checking again, so the next call may alert again.
        if (checkParty) {
            if (alertActive) {
                if (System.currentTimeMillis() - waitStartTime < 2000L) {
                    return;
                }
                alertActive = false;
            } else if (Player.partyEnabled && Session.partyMembers.size() > 0) {
                for (int idx = 0; idx < Session.partyMembers.size(); ++idx) {
                    PartyMember m = (PartyMember) Session.partyMembers.elementAt(idx);
                    if (m.id == local.id) {
                        continue;
                    }
                    if (m.owner == null || m.owner.hp <= 0) {
                        continue;
                    }
                    if (m.owner.job.jobId != 6) {
                        continue;
                    }
                    GameBot.logMessage(alertMessage);
                    waitStartTime = System.currentTimeMillis();
                    alertActive = true;
                    return;
                }
            }
        }
        // Normal exit: pending zones are cleared, the ready signal is sent, and Config is flushed
        // while Waiter.enabled is raised.
        clearPendingList();
        skipping = false;
        Waiter.enabled = true;
        PacketSender.getInstance().sendReadySignal();
        Config.flush();
        Waiter.enabled = false;
    }

    /**
     * Without travel items of type 37 or 35, the character moves 400 away horizontally from a
     * nearby NPC 13, then sends the resume signal. For example, a gate at x 300 sends it to x 700,
     * and one at x 900 to x 500. With an item it walks to Config.fallbackY. Either way it then
     * waits up to 5 s while alive.
     */
    protected static void escapeDanger() {
        Player local = Player.getLocalPlayer();
        if (!GameBot.hasItemOfType(37) && !GameBot.hasItemOfType(35)) {
            Player gate = Session.findNpc(13);
            if (gate != null
                    && Math.abs(gate.posX - local.posX) <= 400
                    && Math.abs(gate.posY - local.posY) <= 400) {
                int targetX = gate.posX > 400 ? gate.posX - 400 : gate.posX + 400;
                Player.walkTo(targetX, gate.posY);
            }
            PacketSender.getInstance().sendResumeSignal();
        } else {
            Player.walkTo(local.posX, Config.fallbackY);
        }
        long start = System.currentTimeMillis();
        while (local.hp > 0 && System.currentTimeMillis() - start < 5000L) {
            BotMain.sleepQuietly(100L);
        }
    }

    /**
     * Off map 22 this only calls onClick with level -2 and no coordinates, which stops after the
     * map checks. On map 22 an ongoing cast is cancelled through Session.setAction. Otherwise the
     * first ready ability with skill id 67 to 72 is sent as a self cast.
     */
    protected final void returnToTown() {
        if (Config.currentMap != 22) {
            onClick(22, -2, -1, -1);
            return;
        }
        Player local = Player.getLocalPlayer();
        if (local.castingSkill != null) {
            Session.setAction(12, 3, 0);
            Waiter.waitFor(500L);
            return;
        }
        for (int idx = 0; idx < local.skills.size(); ++idx) {
            Ability ab = (Ability) local.skills.elementAt(idx);
            if (ab == null || ab.isCoolingDown()) {
                continue;
            }
            if (ab.template.skillId < 67 || ab.template.skillId > 72) {
                continue;
            }
            PacketSender.getInstance().sendShortAmount(ab.template.skillId);
            PacketSender.getInstance().sendLoadRequest();
            Waiter.waitFor(500L);
            break;
        }
        BotMain.sleepQuietly(200L);
    }

}
