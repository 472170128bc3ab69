/*
 * Drives the local player through automated game tasks: it picks targets among actors and map
 * cards, walks to them, fires skills by sending packets, picks up ground items, and changes zones
 * or maps. Subclasses supply execute() and toString(). reset() (through activate()) sets per-run
 * state before the task calls navigateTo, attackPlayers, advanceCandidate or pickUpItems. Most
 * lists and timestamps are static, so every instance shares blockedObjects, avoidTargets, the jump
 * and move cooldowns and the current skill. The attack methods fill targetCandidates and
 * nearbyBlocks, and buildAttackTargets turns those two lists into the player's attackTargets.
 * setInputData must run before applyCooldownRefund reads from the stream.
 */
package app.game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class BotController2 {
    /**
     * Selects the branch taken by applyCooldownRefund; only the values 60 and 61 do anything
     * there.
     */
    private byte commandCode;
    /**
     * In fallback mode, values 0x9d to 0x9f make chooseCell take only flagged cards. chooseCell
     * replaces it with Config.defaultCell when nothing is reachable, and reset sets it to -1.
     */
    public int lastTargetId;
    /**
     * Text constants built once at class load by decodeString. alertMessage and blockedMessage go
     * to BotController.showMessage, and the prefixes and separator build the retry log lines and
     * the zone command sent to the party.
     */
    private static final String alertMessage = decodeString(new byte[]{});
    private static final String jumpLogPrefix = decodeString(new byte[]{-76, -89, 74, 25, 0, -26, -128, 101, -34, -56, 32, 84, -52, -13, 49, 5, -117, 105, 98, -36, 1});
    private static final String logSeparator = decodeString(new byte[]{});
    private static final String moveCommandPrefix = decodeString(new byte[]{});
    private static final String retryLogPrefix = decodeString(new byte[]{-76, -89, 74, 25, 0, -26, -128, 101, -34, -56, 33, 84, -52, -13, 49, 5, -117, 105, 98, 75, 2});
    private static final String blockedMessage = decodeString(new byte[]{});
    /**
     * Shared by every instance. reset copies the player's active skill here, attack and navigation
     * prefer it when auto-skill is on, and chooseCell caps its overlap count with its effective
     * count, so it must be set before chooseCell scores cards.
     */
    public static Skill currentAction;
    /**
     * Zone most recently requested by advanceRoute, moveToCell or handleInput. moveToCell sets it
     * back to the current zone when a request is abandoned.
     */
    public int currentTarget;
    /**
     * Static time of the last moveToIndex request loop. A new jump is refused within 2000 ms when
     * a travel item is held and within 3000 ms otherwise.
     */
    static long lastJumpTime = 0;
    public int playerLevel;
    /**
     * Switches chooseCell to its position-ordered selection and makes buildFlags return -1, which
     * turns off direction filtering and blocking.
     */
    public boolean isFallbackMode;
    /**
     * Position before the last accepted move. navigateTo steps back here when the current spot is
     * blocked and no new cell is found.
     */
    private int prevX;
    private int prevY;
    /**
     * Player position when moveToTile last accepted a card. chooseCell sets both coordinates to -1
     * when fallback mode finds nothing.
     */
    public int recordedX;
    public int recordedY;
    /**
     * Created together by setInputData. applyCooldownRefund reads only from inputStream.
     */
    private ByteArrayInputStream byteStream;
    private DataInputStream inputStream;
    /**
     * Tick and wall-clock snapshots taken by reset at the start of a run.
     */
    public long cooldownTicks;
    public long lastUpdateTime;
    /**
     * Party mode. When set, navigateTo uses the first buddy as leader, moveToCell acts only for
     * the player named by BotController.currentProfile, and zone changes are announced when the
     * local player leads.
     */
    public boolean isPaused;
    public BotController2 parentController;
    /**
     * Time navigateTo last cast on a cell. chooseCell's fallback runs only after 1000 ms without a
     * cast, and navigateTo re-chooses even a valid cell after 5000 ms.
     */
    private long lastTargetTime = 0;
    /**
     * Set when advanceCandidate switched side with sendByteV(3). The next call that finds no
     * target sends sendByteV(0) and clears it.
     */
    private boolean isWaitingMove;
    /**
     * Throttles use of item 257 in attackPlayers to once per 1500 ms.
     */
    private long lastCheckTime;
    /**
     * Party wait state for returnToTown. After the alert, calls within 2000 ms of lastWaitStart
     * return without leaving.
     */
    private static boolean waitingForAlert = false;
    private static long lastWaitStart = 0;
    /**
     * Throttles re-walking toward the current target: BotController.retargetInterval in
     * attackPlayers, 300 ms in advanceCandidate.
     */
    private long lastRetargetTime;
    /**
     * Static time of the last moveToCell request loop. It is separate from lastJumpTime, so the
     * two cooldowns do not block each other.
     */
    private static long lastMoveTime = 0;
    /**
     * Actors whose surroundings are avoided: any destination within 300 on both axes of a living
     * entry is refused while Actor2.avoidOn is set.
     */
    private static SyncVector avoidTargets = new SyncVector();
    /**
     * Cards (nearbyBlocks) and actors (targetCandidates) gathered for the current cast. Each
     * attack method clears them first, and buildAttackTargets reads them afterwards.
     */
    public static SyncVector nearbyBlocks = new SyncVector();
    public static SyncVector targetCandidates = new SyncVector();
    /**
     * Cards registered by markBlocked. isBlockedAt uses them to refuse nearby positions and drops
     * dead entries as it scans; navigateTo may also target them directly.
     */
    public static SyncVector blockedObjects = new SyncVector();
    /**
     * Scratch list of the sprites one pickUpItems call will visit. It is cleared at the start of
     * each call.
     */
    private static SyncVector pendingSpots = new SyncVector();
    /**
     * Cleared by reset and returnToTown.
     */
    public static boolean pathBlocked = false;

    static {
        new SyncVector();
    }

    /**
     * Each task supplies its own text.
     */
    @Override
    public abstract String toString();

    /**
     * The task's own work, supplied by each subclass.
     */
    protected abstract void execute();

    // The row (zone) a staged task goes to, and the monster kind its next attacks go for (-1: any).
    public int row;
    public int option = -1;

    // A staged task is finished when its stage is done; a task without stages never is.
    public boolean isFinished(Actor2 actor) {
        return false;
    }

    // A staged task's step: goes to the screen of the stage, then asks for the next state there.
    public void handleAction(Actor2 actor, int targetScreen, byte nextState) {
        // Off the stage's screen, handleInput leaves an arena map (139 to 148) or only pauses, so
        // the state request waits for a later call made on the right map.
        if (Config.currentMap != targetScreen) {
            this.handleInput(targetScreen, -2, -1, -1);
            return;
        }
        // Requests the next state with both extra arguments zero, then waits briefly so the state
        // can take effect before the next step.
        Session.setState(nextState, 0, 0);
        WaitGate.waitBriefly();
    }

    protected final void selectOption(int option) {
        this.option = option;
    }

    /**
     * moveToIndex returns at once inside its cooldown or when no travel route exists, so callers
     * repeat this until Config.zoneId equals row.
     */
    protected final void goToRow(int row) {
        this.row = row;
        this.moveToIndex(row);
    }

    /**
     * Returns true when a registered card that applies to these key flags lies within 200
     * horizontally and 100 vertically of (px, py). Flag values of 4 and above are never blocked.
     * With -1 (fallback), the masks below are all set, so no card matches.
     */
    private boolean isBlockedAt(int dirFlags, int px, int py) {
        if (dirFlags >= 4) {
            return false;
        }
        for (int i = 0; i < blockedObjects.size(); i++) {
            CardRef card = (CardRef) blockedObjects.elementAt(i);
            // Cards with no priority, no amount or state 0 are dropped from the shared list.
            // Decrementing i keeps the element that shifts into slot i from being skipped.
            if (card.priority == 0 || card.amount <= 0 || card.state == 0) {
                blockedObjects.removeElement(card);
                i--;
                continue;
            }

            boolean matchesDirection;
            // Priority 3 never blocks. A flagged card blocks unless flags 2 and 4 are both set,
            // priority 1 blocks while flag 2 is clear, and priority 2 blocks while flag 4 is
            // clear. With dirFlags 2, a flagged card blocks (2 & 6 is 2, not 6), a priority-1 card
            // does not, and a priority-2 card does.
            if (card.priority == 3) {
                matchesDirection = false;
            } else if ((card.flagged && (dirFlags & 0x06) != 0x06)
                    || (card.priority == 1 && (dirFlags & 0x02) == 0)
                    || (card.priority == 2 && (dirFlags & 0x04) == 0)) {
                matchesDirection = true;
            } else {
                matchesDirection = false;
            }

            if (!matchesDirection) {
                continue;
            }
            // Box test on the card's cell rather than its destination, inclusive at 200 and 100.
            if (MathUtil.abs(px - card.cellX) > 200 || MathUtil.abs(py - card.cellY) > 100) {
                continue;
            }
            return true;
        }
        return false;
    }

    public static void clearAvoidList() {
        avoidTargets.removeAllElements();
    }

    public static void clearBlocked() {
        blockedObjects.removeAllElements();
    }

    public static void removeBlocked(CardRef card) {
        blockedObjects.removeElement(card);
    }

    /**
     * By operator precedence, a card is kept if it is flagged, or if its state is non-zero, its
     * priority is not 3 and its maxValue differs from its template's baseValue. An unflagged
     * priority-0 card is then ranked: maxValue ten times baseValue gives 1, a hundred times or
     * type 89 gives 2, and anything else is not added. With baseValue 50, maxValue 500 gives 1,
     * 5000 gives 2, and 200 is dropped.
     */
    public static void markBlocked(CardRef card) {
        if (card.flagged || card.state != 0 && card.priority != 3 && card.maxValue != card.getTemplate().baseValue) {
            if (!card.flagged && card.priority == 0) {
                if (card.maxValue == 10 * card.getTemplate().baseValue) {
                    card.priority = 1;
                } else {
                    if (card.maxValue != 100 * card.getTemplate().baseValue && card.type != 89) {
                        return;
                    }
                    card.priority = 2;
                }
            }
            // Keeps at most one entry per card, so repeated calls do not grow the list.
            if (!blockedObjects.contains(card)) {
                blockedObjects.addElement(card);
            }
        }
    }

    /**
     * Relation test used to accept candidates: kinds 14, 5 and 15 always fail. Side 3 on either
     * actor always passes. Otherwise it passes for two side-1 actors, for a side-4 and side-5 pair
     * either way, or for a follow or group link between them.
     */
    private static boolean isInSameGroup(Actor2 viewer, Actor2 actor) {
        if (actor.kind == 14) {
            return false;
        } else if (actor.kind == 5) {
            return false;
        } else if (actor.kind == 15) {
            return false;
        } else if (actor.side != 3
                && viewer.side != 3) {
            if (actor.side == 1 && viewer.side == 1) {
                return true;
            }
            if (actor.side == 5 && viewer.side == 4) {
                return true;
            }
            if (actor.side == 4 && viewer.side == 5) {
                return true;
            }
            // The >= 0 guards keep an unset id of -1 from matching.
            if (viewer.followId >= 0 && viewer.followId == actor.id) {
                return true;
            }
            if (viewer.groupId >= 0 && viewer.groupId == actor.id) {
                return true;
            }
            if (actor.followId >= 0 && actor.followId == viewer.id) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the target lies inside a box of one local-player width either side and one height
     * above and below the player, bounds inclusive. With the player at (500,300), width 40 and
     * height 60, the box is x 460 to 540 and y 240 to 360.
     */
    private static boolean isInView(Actor2 target) {
        Actor2 player = Actor2.getLocalPlayer();
        int x = player.mapX;
        int y = player.mapY;
        int minX = x - player.getWidth();
        int maxX = x + player.getWidth();

        int minY = y - player.getHeight();
        int maxY = y + player.getHeight();

        Math.abs(x - target.mapX);
        Math.abs(y - target.mapY);

        if (target == null) {
            return false;
        } else if (minX <= target.mapX && target.mapX <= maxX
                && minY <= target.mapY && target.mapY <= maxY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When slot positions exist for this map, cycleCandidates walks to one and the card nearest
     * the player is returned. Otherwise every live card is filtered by type, key flags, exclusion,
     * leader distance, blocking and avoidance, then scored, and the best one is walked to with
     * moveToTile and returned. Null comes back when nothing qualifies, or on a safe map when the
     * best card is flagged.
     */
    protected CardRef chooseCell(Actor2 player, int mode, int dir, Actor2 leader, boolean allowWalk) {
        if (BotController.useSlots && BotController.slotSkills[Config.currentMap].size() > 0) {
            cycleCandidates(dir, allowWalk);
            return findNearestCell(player.mapX, player.mapY);
        } else {
            int anchorY = player.mapY;
            int anchorX = player.mapX;
            CardRef cell = null;
            int bestPriority = -1;
            int bestDistance = -1;
            int bestCell = -1;

            SyncVector cards = Session.cards;
            for (int idx = 0; idx < cards.size(); idx++) {
                // Null, empty (amount <= 0) and state 0 or 1 cards are never candidates, here or
                // in the overlap count.
                CardRef candidate = (CardRef) cards.elementAt(idx);
                if (candidate == null) {
                    continue;
                }
                if (candidate.amount <= 0) {
                    continue;
                }
                if (candidate.state == 0) {
                    continue;
                }
                if (candidate.state == 1) {
                    continue;
                }
                if (!matchesCommand(candidate, mode)) {
                    continue;
                }
                if (!matchesFilter(candidate.priority, dir)) {
                    continue;
                }
                if (TargetFilter.isExcluded(candidate)) {
                    continue;
                }
                // When following another player, cards more than 1000 from that leader are skipped
                // so the follower stays near them.
                if (leader != null && leader.id != Actor2.getLocalPlayer().id
                        && MathUtil.distance(candidate.cellX, candidate.cellY, leader.mapX, leader.mapY) > 1000) {
                    continue;
                }
                if (isBlockedAt(dir, candidate.destX, candidate.destY)) {
                    continue;
                }
                if (isNearAvoid(candidate.destX, candidate.destY)) {
                    continue;
                }

                // Fallback mode ignores scoring and range. For lastTargetId 0x9d to 0x9f it takes
                // the first flagged card in list order.
                if (isFallbackMode) {
                    if (lastTargetId == 0x9d || lastTargetId == 0x9e || lastTargetId == 0x9f) {
                        if (!candidate.flagged) {
                            continue;
                        }
                        cell = candidate;
                        break;
                    }
                    // Each test in this chain replaces the best on its own. With a best of
                    // priority 1 at y 200, a card of priority 2 at y 150 still replaces it because
                    // its y is smaller. The first card always wins through bestDistance == -1.
                    if (bestDistance == -1
                            || candidate.priority < bestPriority
                            || candidate.cellY < bestDistance
                            || (candidate.cellY == bestDistance && candidate.cellX < bestCell)) {
                        bestPriority = candidate.priority;
                        bestDistance = candidate.cellY;
                        bestCell = candidate.cellX;
                        cell = candidate;
                    }
                    continue;
                }

                // maxRange is measured from BotController's start point, not from the player, so
                // the bot stays inside a fixed area.
                if (BotController.maxRange != -1 && MathUtil.distance(BotController.startX, BotController.startY, candidate.cellX, candidate.cellY) > BotController.maxRange) {
                    continue;
                }

                // Counts live cards within 100 horizontally and 50 vertically of the candidate's
                // destination. The candidate itself is counted at distance zero, so the count is
                // at least 1.
                int overlapCount = 0;
                for (int j = 0; j < cards.size(); j++) {
                    CardRef other = (CardRef) cards.elementAt(j);
                    if (other == null) {
                        continue;
                    }
                    if (other.amount <= 0) {
                        continue;
                    }
                    if (other.state == 0) {
                        continue;
                    }
                    if (other.state == 1) {
                        continue;
                    }
                    if (!matchesCommand(candidate, mode)) {
                        continue;
                    }
                    if (!matchesFilter(candidate.priority, dir)) {
                        continue;
                    }
                    if (TargetFilter.isExcluded(candidate)) {
                        continue;
                    }
                    if (MathUtil.abs(other.destX - candidate.destX) > 100) {
                        continue;
                    }
                    if (MathUtil.abs(other.destY - candidate.destY) > 50) {
                        continue;
                    }
                    overlapCount++;
                }

                // No more cards count than the skill can hit at once, so crowds larger than its
                // reach score the same.
                if (overlapCount > currentAction.getEffectiveCount()) {
                    overlapCount = currentAction.getEffectiveCount();
                }
                // Priority sits above bit 4 and the overlap count in the low four bits, so
                // priority decides first, the count second and distance third. Priority 1 with 3
                // nearby gives 19 and priority 0 with 15 nearby gives 15, so the priority-1 card
                // wins.
                int priorityScore = candidate.priority << 4 | (overlapCount & 15);
                int distance;
                // Distance is measured from the leader when another player leads, so followers
                // pick cards near that leader.
                if (leader != null && leader.id != Actor2.getLocalPlayer().id) {
                    distance = MathUtil.distance(leader.mapX, leader.mapY, candidate.cellX, candidate.cellY);
                } else {
                    distance = MathUtil.distance(anchorX, anchorY, candidate.cellX, candidate.cellY);
                }

                // bestPriority starts at -1, so the first scored card always wins. Equal scores
                // are then decided by the shorter distance.
                if (priorityScore > bestPriority || (priorityScore == bestPriority && distance < bestDistance)) {
                    bestPriority = priorityScore;
                    bestDistance = distance;
                    cell = candidate;
                }
            }

            if (cell != null) {
                // On a safe map a flagged best card is not approached and null is returned.
                if (Config.isSafeMap(Config.currentMap)) {
                    if (!cell.flagged) {
                        moveToTile(cell);
                        return cell;
                    }
                } else {
                    moveToTile(cell);
                    return cell;
                }
            } else if (System.currentTimeMillis() - lastTargetTime >= 1000L) {
                if (!hasReachableTargets()) {
                    if (isFallbackMode) {
                        // A negative default cell leaves lastTargetId unchanged, but the recorded
                        // position is still cleared.
                        int mapCell = Config.defaultCell(Config.currentMap);
                        if (mapCell >= 0) {
                            lastTargetId = mapCell;
                        }
                        recordedY = -1;
                        recordedX = -1;
                    } else if (allowWalk && Actor2.autoWalk) {
                        advanceRoute();
                    }
                }
            }

            return null;
        }
    }

    /**
     * True when the target is within 50 of the viewer on both axes, inclusive.
     */
    private static boolean isWithinRange(Actor2 viewer, Actor2 target) {
        if (Math.abs(viewer.mapX - target.mapX) > 50) {
            return false;
        } else if (Math.abs(viewer.mapY - target.mapY) > 50) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True while the local player carries an effect whose template kind is 12. The list is only
     * scanned when hasEffects is set.
     */
    protected static boolean isStunned() {
        Actor2 player = Actor2.getLocalPlayer();
        if (player.hasEffects) {
            for (int idx = 0; idx < player.effects.size(); idx++) {
                Effect effect = (Effect) player.effects.elementAt(idx);
                if (effect != null && effect.template.kind == 12) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the first buddy in the session list is the local player.
     */
    public static boolean isLeaderHere() {
        if (Session.buddies.size() > 0) {
            if (((Buddy) Session.buddies.firstElement()).id == Actor2.getLocalPlayer().id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the actor closest to the viewer by the larger of its x and y gaps, within a box of
     * player width plus 10 horizontally and player height vertically. The box grows by 40
     * vertically for batch types 0, 1, 3 and 5. The result, even null, is stored as the viewer's
     * target. Ties keep the earlier actor. At the viewer (100,100), an actor at (130,160) has
     * distance 60.
     */
    private static Actor2 findNearestEnemy(Actor2 viewer) {
        int x = viewer.mapX;
        int y = viewer.mapY;
        Actor2 target = null;
        Actor2 player = Actor2.getLocalPlayer();

        int minX = x - player.getWidth() - 10;
        int maxX = x + player.getWidth() + 10;
        int minY = y - player.getHeight() - ((player.batch.type == 0 || player.batch.type == 1 || player.batch.type == 3 || player.batch.type == 5) ? 40 : 0);
        int maxY = y + player.getHeight() + ((player.batch.type == 0 || player.batch.type == 1 || player.batch.type == 3 || player.batch.type == 5) ? 40 : 0);

        int bestDist = -1;

        for (int idx = 0; idx < Session.actors.size(); idx++) {
            Actor2 candidate = (Actor2) Session.actors.elementAt(idx);
            int dx = Math.abs(x - candidate.mapX);
            int dy = Math.abs(y - candidate.mapY);
            int dist = dx > dy ? dx : dy;

            if (candidate == null) {
                continue;
            }
            if (minX > candidate.mapX
                    || candidate.mapX > maxX) {
                continue;
            }
            if (minY > candidate.mapY
                    || candidate.mapY > maxY) {
                continue;
            }
            if (isDead(candidate)) {
                continue;
            }
            if (!isInSameGroup(player, candidate)) {
                continue;
            }
            if (BotController.isIgnored(candidate.name)) {
                continue;
            }
            if (NameListMenu.hasName(candidate.name)) {
                continue;
            }
            if (bestDist != -1 && dist >= bestDist) {
                continue;
            }

            bestDist = dist;
            target = candidate;
        }
        viewer.target = target;
        return target;
    }

    /**
     * Reports isDead for the local player, so it is also true for kinds 14 and 5.
     */
    protected static boolean isPlayerIdle() {
        return isDead(Actor2.getLocalPlayer());
    }

    /**
     * Returns the first visible actor in session order that is on side 3, follows the local
     * player, or is on side 1, or null.
     */
    static Actor2 findFirstEnemy() {
        for (int idx = 0; idx < Session.actors.size(); idx++) {
            Actor2 candidate = (Actor2) Session.actors.elementAt(idx);
            if ((candidate != null)
                    && (!candidate.isHidden())) {
                if (candidate.side == 3) {
                    return candidate;
                } else if (Actor2.getLocalPlayer().id == candidate.followId) {
                    return candidate;
                } else if (candidate.side == 1) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * No hit points, or kind 14 or 5, all count as dead, so those kinds are never targets.
     */
    public static boolean isDead(Actor2 candidate) {
        if (candidate.hp > 0 && candidate.kind != 14 && candidate.kind != 5) {
            return false;
        }
        return true;
    }

    /**
     * Hook run as the last step of reset, after all shared state is set.
     */
    protected void onStart() {
    }

    /**
     * True when some sprite not yet handled (visible false) is worth fetching and lies within
     * BotController.maxDistance and outside the avoid zones. chooseCell uses a false result to
     * start its fallback or route walk.
     */
    protected boolean hasReachableTargets() {
        Actor2 player = Actor2.getLocalPlayer();
        // Any negative limit becomes -1, which turns the distance test off. Otherwise the distance
        // must be strictly below the limit.
        int range = BotController.maxDistance < 0 ? -1 : BotController.maxDistance;

        for (int idx = 0; idx < Session.sprites.size(); idx++) {
            Sprite candidate = (Sprite) Session.sprites.elementAt(idx);
            if (candidate.visible) {
                continue;
            }
            boolean qualifies;
            // Code 218 counts only for batch type 1 and category 19 always counts. A wanted item
            // needs more than two free inventory slots, or an enabled definition whose code
            // BotController.hasEffect reports.
            if (player.batch.type == 1 && candidate.info.code == 218) {
                qualifies = true;
            } else if (candidate.info.category == 19) {
                qualifies = true;
            } else if (BotController.isWanted(candidate.info)) {
                if (BotController.countEmptyInventorySlots() > 2) {
                    qualifies = true;
                } else if (candidate.info.enabled && BotController.hasEffect(candidate.info.code)) {
                    qualifies = true;
                } else {
                    qualifies = false;
                }
            } else {
                qualifies = false;
            }
            if (!qualifies) {
                continue;
            }
            if (range >= 0
                    && MathUtil.distance(player.mapX, player.mapY, candidate.posX, candidate.posY) >= range) {
                continue;
            }
            if (isNearAvoid(candidate.posX, candidate.posY)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Three outcomes. With safeReturn and penalty points, it leaves at once without a party wait
     * or path reset. With checkParty and a living batch-6 buddy, it alerts and returns. Otherwise
     * it clears the blocked list, sends the leave signal and resets the path.
     */
    protected static void returnToTown(boolean checkParty) {
        Actor2 player = Actor2.getLocalPlayer();
        if (BotController.safeReturn && player.penaltyPoints > 0) {
            blockedObjects.removeAllElements();
            pathBlocked = false;
            // The busy flag is held only while the leave request is sent.
            ClientState.busy = true;
            PacketSender.getInstance().sendSignalR();
            ClientState.busy = false;
            return;
        }
        if (checkParty) {
            // The first call with a batch-6 buddy alerts, calls within the next 2000 ms return,
            // and the first call after that clears the flag and leaves. A later call alerts again.
            if (waitingForAlert) {
                if (System.currentTimeMillis() - lastWaitStart < 2000L) {
                    return;
                }
                waitingForAlert = false;
            } else if (Actor2.partySupport && Session.buddies.size() > 0) {
                for (int idx = 0; idx < Session.buddies.size(); idx++) {
                    Buddy buddy = (Buddy) Session.buddies.elementAt(idx);
                    if (buddy.id != player.id && buddy.player != null && buddy.player.hp > 0 && buddy.player.batch.type == 6) {
                        BotController.showMessage(alertMessage);
                        lastWaitStart = System.currentTimeMillis();
                        waitingForAlert = true;
                        return;
                    }
                }
            }
        }
        blockedObjects.removeAllElements();
        pathBlocked = false;
        ClientState.busy = true;
        PacketSender.getInstance().sendSignalR();
        // The path is reset only on the ordinary leave, not on the penalty leave above.
        Config.resetPath();
        ClientState.busy = false;
    }

    /**
     * Collects wanted sprites into pendingSpots and visits each in turn, then walks back to the
     * start and restores the pending card. Nothing happens while stunned. A sprite qualifies when
     * not yet handled, and either it is code 218 for batch type 1 or it is wanted or has itemCode
     * with inventory room. It must also be unblocked for the current keys, outside avoid zones and
     * within maxDistance.
     */
    public void pickUpItems(int itemCode) {
        Actor2 player = Actor2.getLocalPlayer();
        if (!isStunned()) {
            pendingSpots.removeAllElements();
            int dirFlags = buildFlags(Actor2.keyLeft, Actor2.keyRight, Actor2.keyUp);
            for (int idx = 0; idx < Session.sprites.size(); idx++) {
                Sprite sprite = (Sprite) Session.sprites.elementAt(idx);
                // For batch type 1, code 218 skips the inventory-room test. Every other sprite
                // must be wanted or match itemCode and also pass it.
                if (!sprite.visible && (player.batch.type == 1 && sprite.info.code == 218
                        || (BotController.isWanted(sprite.info) || sprite.info.code == itemCode)
                        && (BotController.countEmptyInventorySlots() > 2 || sprite.info.category == 19
                        || sprite.info.enabled && BotController.hasEffect(sprite.info.code)))
                        && !isBlockedAt(dirFlags, sprite.posX, sprite.posY) && !isNearAvoid(sprite.posX, sprite.posY)
                        && (BotController.maxDistance < 0
                        || MathUtil.distance(player.mapX, player.mapY, sprite.posX, sprite.posY) < BotController.maxDistance)) {
                    pendingSpots.addElement(sprite);
                }
            }
            if (pendingSpots.size() > 0) {
                int startX = player.mapX;
                int startY = player.mapY;
                // The pending card is restored afterwards, so a pickup detour does not lose the
                // card the task was working on.
                CardRef savedAction = player.pendingAction;
                int index = 0;
                spots:
                while (index < pendingSpots.size()) {
                    Sprite sprite = (Sprite) pendingSpots.elementAt(index);
                    // Walks to the sprite's x at the y that Config.mapCell gives for its position.
                    Actor2.moveTo(sprite.posX, Config.mapCell(sprite.posX, sprite.posY));
                    player.pendingSprite = sprite;
                    int attempts = 0;
                    while (true) {
                        // Up to four pickup requests per sprite. An unconfirmed request is
                        // repeated while the player is alive and outside avoid zones. Death or an
                        // avoid zone abandons every remaining sprite but still restores the start
                        // position below. After four requests, state 2 or visible, the sprite is
                        // marked handled.
                        if (attempts < 4 && sprite.state != 2 && !sprite.visible) {
                            PacketSender.getInstance().sendShortM(sprite.typeId);
                            if (!ClientState.pickupFinished()) {
                                if (!isNearAvoid(player.mapX, player.mapY) && player.hp > 0) {
                                    attempts++;
                                    continue;
                                }
                                break spots;
                            }
                        }
                        // the item is gone or was collected: skip it from now on
                        sprite.visible = true;
                        sprite.timestamp = System.currentTimeMillis();
                        index++;
                        continue spots;
                    }
                }
                Actor2.moveTo(startX, startY);
                player.pendingAction = savedAction;
            }
        }
    }

    /**
     * Walks to the card's destination. When moveTo reports success the card becomes pending, and
     * the active skill is cast on it if its cooldown has passed. Mana is reduced by the skill's
     * cost and never below zero, and the item use is skipped when BotController.skipUse is set.
     */
    public static void castOnCard(CardRef card) {
        SyncVector cards = new SyncVector();
        if (card != null && Actor2.moveTo(card.destX, card.destY)) {
            Actor2.getLocalPlayer().pendingAction = card;
            cards.addElement(Actor2.getLocalPlayer().pendingAction);
            Skill skill = Actor2.getLocalPlayer().activeSkill;
            if (System.currentTimeMillis() - skill.lastUseTime >= skill.cooldownMillis) {
                skill.lastUseTime = System.currentTimeMillis();
                // The card goes in the first list with an empty actor list and mode 1, the same
                // shape navigateTo uses for card casts.
                PacketSender.getInstance().sendEntriesAndActors(cards, new SyncVector(), 1);
                skill.flashing = true;
                Actor2 player = Actor2.getLocalPlayer();
                Actor2 caster = player;
                player.mana -= skill.definition.cost;
                if (caster.mana < 0) {
                    caster.mana = 0;
                }
                if (!BotController.skipUse) {
                    caster.useItem(Session.itemTable[skill.definition.index], 0);
                }
            }
        }
    }

    /**
     * With a route, reaching the current entry only advances routeIndex, wrapping to 0, and the
     * move happens on the next call. With route {2,5,7}, index 2 and zone 7, the index wraps to 0
     * and the next call goes to 2. Without a route, moveToCell picks another zone of this map.
     */
    private void advanceRoute() {
        if (BotController.useRoute) {
            int target = BotController.route[BotController.routeIndex];
            if (Config.zoneId == target) {
                BotController.routeIndex++;
                if (BotController.routeIndex >= BotController.route.length) {
                    BotController.routeIndex = 0;
                }
            } else {
                currentTarget = target;
                moveToIndex(target);
                if (isFollowingLeader()) {
                    // A leading player sends the zone number after moveCommandPrefix so followers
                    // can switch with it.
                    PacketSender.getInstance().sendStringAsamblea(new StringBuilder(moveCommandPrefix).append(currentTarget).toString());
                }
            }
        } else {
            moveToCell(Config.zoneId);
        }
    }

    /**
     * True only in party mode when the local player is the first buddy, that is, the leader.
     */
    private boolean isFollowingLeader() {
        if ((isPaused) && (Session.buddies.size() > 0) && (((Buddy) Session.buddies.firstElement()).id == Actor2.getLocalPlayer().id)) {
            return true;
        }
        return false;
    }

    /**
     * Requests a jump to targetZone and retries up to five more times until Config.zoneId matches.
     * A held item in slot 37, else 35, shortens the cooldown to 2000 ms and removes the need for
     * actor 13. Without that actor or item, only maps 99, 103 and 134 to 137 proceed, and only
     * with an item. When actor 13 is present but no item is held, the player first walks within 22
     * of it.
     */
    protected void moveToIndex(int targetZone) {
        if (Config.zoneId == targetZone) {
            return;
        }

        int potionIndex = BotController.findSlot(37);
        if (potionIndex == -1) {
            potionIndex = BotController.findSlot(35);
        }

        long cooldown;
        if (potionIndex != -1) {
            cooldown = 2000;
        } else {
            cooldown = 3000;
        }
        // Within the cooldown it only sleeps 100 ms and returns, so callers see Config.zoneId
        // unchanged and must call again.
        if (System.currentTimeMillis() - lastJumpTime <= cooldown) {
            GameUtil.sleepMs(100);
            return;
        }

        Actor2 npc = Session.findActor(13);
        if (npc == null || npc.kind == 15) {
            if (Config.currentMap == 99 || Config.currentMap == 103
                    || Config.currentMap == 134 || Config.currentMap == 135
                    || Config.currentMap == 136 || Config.currentMap == 137) {
                if (potionIndex < 0) {
                    return;
                }
            } else {
                return;
            }
        } else if (potionIndex == -1) {
            if ((Math.abs(npc.mapX - Actor2.getLocalPlayer().mapX) > 22)
                    || (Math.abs(npc.mapY - Actor2.getLocalPlayer().mapY) > 22)) {
                Actor2.moveTo(npc.mapX, npc.mapY);
                GameUtil.sleepMs(100);
            }
        }

        int inventorySlot = potionIndex;
        if (inventorySlot == -1) {
            inventorySlot = -1;
        }

        // The item slot, or -1 when none was found, travels with the zone number.
        PacketSender.getInstance().sendBytePair28(targetZone, inventorySlot);
        Config.setWaitTime(3000);

        int attempts = 0;
        // A countdown in GameScreen.volatileCounter is used once as the wait in seconds and then
        // cleared, otherwise 3 s. Five failed retries cost about 15 s plus those waits.
        while (Config.zoneId != targetZone && attempts < 5) {
            attempts++;
            if (GameScreen.volatileCounter > 0) {
                int delaySeconds = GameScreen.volatileCounter;
                GameScreen.volatileCounter = 0;
                GameUtil.sleepMs((long) delaySeconds * 1000);
            } else {
                GameUtil.sleepMs(3000);
            }
            System.out.println(new StringBuilder(jumpLogPrefix).append(attempts).append(logSeparator).append(targetZone).toString());
            PacketSender.getInstance().sendBytePair28(targetZone, inventorySlot);
            Config.setWaitTime(3000);
        }
        // Stamped whether or not the zone was reached, so the cooldown also follows a failed jump.
        lastJumpTime = System.currentTimeMillis();
    }

    /**
     * Asks for the per-zone crowd values, chooses a zone from them and requests it, retrying like
     * moveToIndex. In party mode only the player named by currentProfile acts. Without actor 13,
     * only maps 99, 103 and 134 to 137 continue, and unlike moveToIndex no item is needed there.
     * currentTarget falls back to the current zone whenever the request is abandoned.
     */
    protected final void moveToCell(int targetCell) {
        if (isPaused) {
            if (BotController.currentProfile != null) {
                if (!Actor2.getLocalPlayer().name.equals(BotController.currentProfile)) {
                    return;
                }
            }
        }

        int potionIndex = BotController.findSlot(37);
        if (potionIndex == -1) {
            potionIndex = BotController.findSlot(35);
        }

        long cooldown;
        if (potionIndex != -1) {
            cooldown = 2000;
        } else {
            cooldown = 3000;
        }

        if (System.currentTimeMillis() - lastMoveTime <= cooldown) {
            currentTarget = Config.zoneId;
            GameUtil.sleepMs(100);
            return;
        }

        Session snapshot = Session.getSession();
        Actor2 npc = Session.findActor(13);
        if (npc == null || npc.kind == 15) {
            if (Config.currentMap != 99 && Config.currentMap != 103
                    && Config.currentMap != 134 && Config.currentMap != 135
                    && Config.currentMap != 136 && Config.currentMap != 137) {
                currentTarget = Config.zoneId;
                return;
            }
        } else if (potionIndex == -1) {
            if ((Math.abs(npc.mapX - Actor2.getLocalPlayer().mapX) > 22)
                    || (Math.abs(npc.mapY - Actor2.getLocalPlayer().mapY) > 22)) {
                Actor2.moveTo(npc.mapX, npc.mapY);
                GameUtil.sleepMs(100);
            }
        }

        // With an item the session is flushed, without one the L signal is sent. Either way the
        // ranks array is then awaited.
        if (potionIndex != -1) {
            Session.getSession().flush();
        } else {
            potionIndex = -1;
            PacketSender.getInstance().sendSignalL();
        }
        // Polls up to 50 times at 100 ms, about 5 s, for the ranks array. If it never arrives,
        // nothing is requested.
        for (int idx = 0; idx < 50; idx++) {
            GameUtil.sleepMs(100);
            if (Session.getSession().ranks != null) {
                break;
            }
        }
        if (Session.getSession().ranks == null) {
            currentTarget = Config.zoneId;
        } else {
            int desired = targetCell;
            int resolved = -1;
            // Out-of-range requests wrap: a negative value picks the last zone and a value past
            // the end picks zone 0.
            if (desired < 0) {
                desired = snapshot.ranks.length - 1;
            } else if (desired >= snapshot.ranks.length) {
                desired = 0;
            }

            if (this instanceof SkillTask) {
                // Skill tasks jump to the next multiple of five, wrapping by the zone count. With
                // 12 zones, 7 becomes 10 and 11 becomes 15 % 12 = 3.
                desired = (desired / 5 + 1) * 5 % snapshot.ranks.length;
            } else {
                // pick the least crowded position other than the requested one
                int bestScore = -1;
                // Walks every other index once, starting after desired, and keeps the smallest
                // value. Ties keep the earlier one because equal values are skipped. Ranks
                // {4,2,7,2} with desired 0 pick index 1.
                for (int idx2 = (desired + 1) % snapshot.ranks.length; idx2 != desired; idx2 = (idx2 + 1) % snapshot.ranks.length) {
                    if (bestScore != -1) {
                        if (snapshot.ranks[idx2] >= bestScore) {
                            continue;
                        }
                    }
                    bestScore = snapshot.ranks[idx2];
                    resolved = idx2;
                }
                desired = resolved;
            }

            PacketSender.getInstance().sendBytePair28(desired, potionIndex);
            Config.setWaitTime(3000);
            // Set before the move is confirmed, so it names the requested zone even if the retries
            // fail.
            currentTarget = desired;

            if (isFollowingLeader()) {
                PacketSender.getInstance().sendStringAsamblea(moveCommandPrefix.concat(String.valueOf(desired)));
            }

            int attempts = 0;
            while (Config.zoneId != desired && attempts < 5) {
                attempts++;
                if (GameScreen.volatileCounter > 0) {
                    int delaySeconds = GameScreen.volatileCounter;
                    GameScreen.volatileCounter = 0;
                    GameUtil.sleepMs((long) delaySeconds * 1000);
                } else {
                    GameUtil.sleepMs(3000);
                }
                System.out.println(new StringBuilder(retryLogPrefix).append(attempts).append(logSeparator).append(desired).toString());
                PacketSender.getInstance().sendBytePair28(desired, potionIndex);
                Config.setWaitTime(3000);
            }
            lastMoveTime = System.currentTimeMillis();
        }
    }

    /**
     * Walks to the target's x at the y from Config.mapCell, makes it the player's target and
     * sleeps for delay ms. A null target does nothing.
     */
    private static void moveAndWait(Actor2 target, long delay) {
        if (target == null) {
            return;
        }

        Actor2 player = Actor2.getLocalPlayer();
        Actor2.moveTo(target.mapX, Config.mapCell(target.mapX, target.mapY));
        player.target = target;
        GameUtil.sleepMs(delay);
    }

    public final void setCommandCode(byte code) {
        commandCode = code;
    }

    /**
     * Each byte except the last two is XORed with the low byte of 13 times its index and with key
     * byte (7i+3) & 15. Key byte i & 15 is then subtracted, keeping 8 bits. The last two bytes
     * must equal a big-endian 16-bit checksum h = h*31 + b of the decoded bytes. For decoded bytes
     * 65 and 66 that is 2081, stored as 0x08, 0x21. A mismatch or failed conversion yields an
     * empty string.
     */
    private static String decodeString(byte[] data) {
        byte[] key = {};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] decoded = new byte[length];

        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) (((data[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[i * 7 + 3 & 0x0f] & 0xff)) - (key[i & 0x0f] & 0xff) & 0xff);
        }

        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xff)) & 0xffff;
        }

        if (checksum != (((data[length] & 0xff) << 8) | (data[length + 1] & 0xff))) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts a run: clears targets, copies the player's active skill into the shared
     * currentAction, resets slot and route indexes, snapshots level, tick and time, and clears the
     * pause and path flags before calling onStart.
     */
    public void reset() {
        currentTarget = ( lastTargetId = -1);

        parentController = null;
        currentAction = Actor2.getLocalPlayer().activeSkill;
        Skill activeSkill = Actor2.getLocalPlayer().activeSkill;
        // -1 makes the next navigateTo start with cycleCandidates when the map has slot positions.
        BotController.slotIndex = -1;
        BotController.routeIndex = 0;
        playerLevel = Actor2.getLocalPlayer().level;
        cooldownTicks = Actor2.getLocalPlayer().tick;
        lastUpdateTime = System.currentTimeMillis();
        pathBlocked = false;
        isPaused = false;
        boolean hasEffects = Actor2.getLocalPlayer().hasEffects;
        onStart();
    }

    /**
     * Travel helper. Leaving an arena map (139 to 148) for a map outside that range calls
     * leaveArena. On a different map it only pauses 100 ms when the target is blocked or safe, and
     * returns. On the right map it moves to targetZone (any value >= 0). For -1 it goes to the
     * route start or lets moveToCell choose. When already in the zone with both positions above
     * zero, it walks to that spot.
     */
    public void handleInput(int targetMap, int targetZone, int oldPositionX, int oldPositionY) {
        if ((targetMap < 139 || targetMap > 148) && Config.currentMap >= 139 && Config.currentMap <= 148) {
            leaveArena();
        } else {
            if (Config.currentMap != targetMap) {
                if (Config.isBlocked(targetMap)) {
                    GameUtil.sleepMs(100);
                } else if (Config.isSafeMap(targetMap)) {
                    GameUtil.sleepMs(100);
                }
                return;
            }
            if (Config.zoneId != targetZone) {
                // Negative zones other than -1, such as the -2 that handleAction and
                // prepareCompanion pass, request no zone change.
                if (targetZone != -1) {
                    if (targetZone >= 0) {
                        moveToIndex(targetZone);
                    }
                } else {
                    if (BotController.useRoute) {
                        int[] route = BotController.route;
                        BotController.routeIndex = 0;
                        currentTarget = route[0];
                        moveToIndex(currentTarget);
                        return;
                    }
                    moveToCell(targetZone);
                }
            } else if (oldPositionX > 0 && oldPositionY > 0) {
                // CancelSelector tasks walk to the exact point. Others go through moveToTile to
                // the card nearest that point, and nothing happens when no card is near.
                if (this instanceof CancelSelector) {
                    Actor2.moveTo(oldPositionX, oldPositionY);
                } else {
                    moveToTile(findNearestCell(oldPositionX, oldPositionY));
                }
            }
        }
    }

    /**
     * Type 202 in state 8 and type 225 never match. A negative mode accepts every other type, and
     * a mode of zero or more requires that exact type.
     */
    private static boolean matchesCommand(CardRef candidate, int mode) {
        if (candidate.type == 202 && candidate.state == 8) {
            return false;
        } else if (candidate.type == 225) {
            return false;
        } else {
            if (mode >= 0 && candidate.type != mode) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Remaps a few card cells on maps 35 and 37 to nearby standing spots, for example (1428,528)
     * on map 35 becomes (1452,552), 24 right and 24 down. If Actor2.canMoveTo accepts the spot,
     * the positions are recorded and the card becomes pending. Otherwise the pending card is
     * cleared, so navigateTo chooses again.
     */
    protected final void moveToTile(CardRef card) {
        if (card != null) {
            int cellX = card.cellX;
            int cellY = card.cellY;
            Actor2 player = Actor2.getLocalPlayer();
            if (Config.currentMap == 35) {
                if (card.cellX == 1428 && card.cellY == 528) {
                    cellX = 1452;
                    cellY = 552;
                } else if (card.cellX == 1284 && card.cellY == 528) {
                    cellX = 1308;
                    cellY = 552;
                } else if (card.cellX == 1836 && card.cellY == 648) {
                    cellX = 1812;
                    cellY = 672;
                }
            } else if (Config.currentMap == 37) {
                if ((card.cellX == 876 || card.cellX == 900) && card.cellY == 408) {
                    cellX = 900;
                    cellY = 432;
                } else if ((card.cellX == 828 || card.cellX == 852) && card.cellY == 360) {
                    cellX = 852;
                    cellY = 384;
                } else if ((card.cellX == 924 || card.cellX == 876) && card.cellY == 624) {
                    cellX = 924;
                    cellY = 648;
                } else if ((card.cellX == 732 && card.cellY == 600) || (card.cellX == 756 && card.cellY == 576)) {
                    cellX = 756;
                    cellY = 600;
                }
            }

            if (Actor2.canMoveTo(cellX, Config.mapCell(cellX, cellY))) {
                // prevX and prevY receive the previously recorded position before the current one
                // is stored, so they lag one accepted move behind.
                prevX = recordedX;
                prevY = recordedY;
                recordedX = player.mapX;
                recordedY = player.mapY;
                player.pendingAction = card;
                GameUtil.sleepMs(100);
            } else {
                player.pendingAction = null;
            }
        }
    }

    /**
     * True when avoidance is on and a living avoided actor is within 300 of the point on both
     * axes, inclusive.
     */
    private boolean isNearAvoid(int destX, int destY) {
        if (!Actor2.avoidOn) {
            return false;
        }

        for (int idx = 0; idx < avoidTargets.size(); idx++) {
            Actor2 avoided = (Actor2) avoidTargets.elementAt(idx);
            if (isDead(avoided)) {
                continue;
            }
            if (MathUtil.abs(destX - avoided.mapX) <= 300 && MathUtil.abs(destY - avoided.mapY) <= 300) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the card whose destination is nearest (x, y) by the larger axis gap, inside a box of
     * player width plus 10 horizontally. Vertically the box runs from height (plus 40 for batch
     * types 0, 1, 3, 5) above to at most 30 below: with y 400 and height 60, maxY is min(460, 430)
     * = 430. State 0 and 1 cards are skipped, amount is not checked, and ties keep the earlier
     * card.
     */
    protected static CardRef findNearestCell(int x, int y) {
        CardRef nearest = null;
        Actor2 player = Actor2.getLocalPlayer();
        int minX = x - player.getWidth() - 10;
        int maxX = x + player.getWidth() + 10;
        int minY = y - player.getHeight() - ((player.batch.type == 0 || player.batch.type == 1 || player.batch.type == 3 || player.batch.type == 5) ? 40 : 0);
        int maxY;
        if ((maxY = y + player.getHeight()) > y + 30) {
            maxY = y + 30;
        }
        int bestDist = -1;
        for (int idx = 0; idx < Session.cards.size(); idx++) {
            CardRef card = (CardRef) Session.cards.elementAt(idx);
            int dx = Math.abs(x - card.destX);
            int dy = Math.abs(y - card.destY);
            int dist = dx > dy ? dx : dy;
            if (minX <= card.destX && card.destX <= maxX && minY <= card.destY && card.destY <= maxY
                    && card.state != 0 && card.state != 1 && (bestDist == -1 || dist < bestDist)) {
                nearest = card;
                bestDist = dist;
            }
        }
        return nearest;
    }

    /**
     * Without effect 37 or 35, it steps 400 sideways away from a nearby actor 13 (left when that
     * actor's x is above 400, so x 300 goes to 700) and sends the L signal. With one of those
     * effects, it walks straight down to Config.groundLevel. Then it waits up to 5 s and stops
     * early only if the player's hit points drop to zero.
     */
    protected static void leaveArena() {
        Actor2 player = Actor2.getLocalPlayer();
        if (!BotController.hasEffect(37) && !BotController.hasEffect(35)) {
            Actor2 npc = Session.findActor(13);
            if (npc != null && Math.abs(npc.mapX - player.mapX) <= 400 && Math.abs(npc.mapY - player.mapY) <= 400) {
                Actor2.moveTo(npc.mapX > 400 ? npc.mapX - 400 : npc.mapX + 400, npc.mapY);
            }
            PacketSender.getInstance().sendSignalL();
        } else {
            Actor2.moveTo(player.mapX, Config.groundLevel);
        }

        long startTime = System.currentTimeMillis();
        while (player.hp > 0 && System.currentTimeMillis() - startTime < 5000) {
            GameUtil.sleepMs(100);
        }
    }

    /**
     * Works only on map 22, and elsewhere it asks handleInput to travel there. A player with a
     * companion sends action request 12 instead. Otherwise the first ready skill with index 67 to
     * 72 is sent with the V signal, and only one is used per call.
     */
    protected final void prepareCompanion() {
        if (Config.currentMap != 22) {
            handleInput(22, -2, -1, -1);
            return;
        }
        Actor2 player;
        if ((player = Actor2.getLocalPlayer()).companion != null) {
            Session.requestAction(12, 3, 0);
            ClientState.delay(500L);
            return;
        }
        for (int idx = 0; idx < player.skills.size(); idx++) {
            Skill skill = (Skill) player.skills.elementAt(idx);
            if (skill != null && !skill.isCoolingDown() && skill.definition.index >= 67 && skill.definition.index <= 72) {
                PacketSender.getInstance().sendShort(skill.definition.index);
                PacketSender.getInstance().sendSignalV();
                ClientState.delay(500L);
                break;
            }
        }
        GameUtil.sleepMs(200L);
    }

    /**
     * A negative dir accepts every priority. Otherwise priority 0 needs bit 1, priority 1 bit 2,
     * priority 2 bit 4 and priority 3 bit 8, and any other priority is refused. With dir 5,
     * priorities 0 and 2 pass and 1 and 3 do not. buildFlags never sets bit 8, so priority 3
     * passes only for a negative dir or an explicit 8.
     */
    private static boolean matchesFilter(int priority, int dir) {
        if (dir >= 0 && ((priority != 0 || (dir & 0x01) <= 0) && (priority != 1 || (dir & 0x02) <= 0) && (priority != 2 || (dir & 0x04) <= 0)) && (priority != 3 || (dir & 0x08) <= 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Actor-attack step. It first uses item 257 once per 1500 ms when fatigue reaches the
     * configured level. While not stunned or under effect kind 10/14, it finds a target when none
     * is set, otherwise it drops targets that are out of view, listed or unsaved as the settings
     * demand. Then it picks a skill and casts it on the target plus nearby actors. With no target
     * found and hint 0, it harvests cards through navigateTo instead.
     */
    protected final void attackPlayers() {
        Actor2 player;
        if ((player = Actor2.getLocalPlayer()).fatigue >= SettingsForm3.levelCount && SettingsForm3.optionA
                && System.currentTimeMillis() - lastCheckTime >= 1500L && BotController.findItem(257) != null) {
            lastCheckTime = System.currentTimeMillis();
            PacketSender.getInstance().sendByteB(BotController.findItem(257).slot);
        }
        if (!isStunned() && !hasActiveEffect()) {
            Actor2 target = player.target;
            targetCandidates.removeAllElements();
            nearbyBlocks.removeAllElements();
            if (target == null) {
                // On side 3 and outside mode 3, sendByteV(0) is sent before searching.
                if (Actor2.getLocalPlayer().side == 3 && SettingsForm3.modeIndex != 3) {
                    PacketSender.getInstance().sendByteV(0);
                }
                Actor2 found;
                if ((found = findAttackTarget()) == null && SettingsForm3.hintIndex == 0) {
                    navigateTo(-1, buildFlags(Actor2.keyLeft, Actor2.keyRight, Actor2.keyUp));
                    return;
                }
                GameUtil.setActiveTarget(found);
                // Style 0 walks onto a newly found target. Other styles stay in place.
                if (SettingsForm3.styleIndex == 0) {
                    moveAndWait(found, 10L);
                }
                return;
            }
            if (SettingsForm3.styleIndex == 1 && !isInView(target)) {
                player.target = null;
                return;
            }
            if (NameListMenu.hasName(target.name)) {
                player.target = null;
                return;
            }
            if (SettingsForm3.gridIndex == 1 && !SavedItemsMenu.containsItem(target.name)) {
                player.target = null;
                return;
            }
            // Style 0 re-walks to the target once per BotController.retargetInterval so it stays
            // in reach.
            if (System.currentTimeMillis() - lastRetargetTime >= BotController.retargetInterval && SettingsForm3.styleIndex == 0) {
                moveAndWait(target, BotController.moveDelay);
                lastRetargetTime = System.currentTimeMillis();
            }
            Skill skill;
            if (Actor2.autoSkill) {
                skill = currentAction;
            } else {
                skill = Actor2.getLocalPlayer().activeSkill;
            }
            if (skill != null) {
                if (skill.isCoolingDown()) {
                    // Replacement scans run only while the chosen skill cools down. Every matching
                    // ready slot replaces skill in bar order, so the last match wins, and each
                    // match adds a 500 ms sleep. The 300 ms slack treats a slot as ready 300 ms
                    // before its cooldown ends.
                    if (BotController.hasEffect(545) && Actor2.buffEnabled && Actor2.getLocalPlayer().companion == null) {
                        for (int idx = 0; idx < player.skillBar.size(); idx++) {
                            Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                            if (slotSkill != null && slotSkill.definition.index >= 67 && slotSkill.definition.index <= 72
                                    && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                skill = slotSkill;
                                GameUtil.sleepMs(500L);
                            }
                        }
                    }
                    if (Actor2.autoSkill) {
                        // For batch type 3, slot skill 24 is not only chosen but cast at once on
                        // the target alone, with the full cooldown and no slack.
                        if (player.batch.type == 3) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.index == 24
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis) {
                                    targetCandidates.removeAllElements();
                                    targetCandidates.addElement(target);
                                    skill = slotSkill;
                                    PacketSender.getInstance().sendShort(slotSkill.definition.index);
                                    PacketSender.getInstance().sendEntriesAndActors(new SyncVector(), targetCandidates, 2);
                                    slotSkill.lastUseTime = System.currentTimeMillis();
                                    slotSkill.flashing = true;
                                    if (!BotController.skipUse) {
                                        player.useItem(Session.itemTable[slotSkill.definition.index], 0);
                                    }
                                }
                            }
                        }
                        if (player.batch.type == 6) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.kind == 2
                                        && (slotSkill.definition.index < 67 || slotSkill.definition.index > 72)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 4) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.kind == 2 && slotSkill.definition.kind != 31
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 3) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.index == 25
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 2) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null
                                        && (slotSkill.definition.index == 13 || slotSkill.definition.index == 16 || slotSkill.definition.index == 15)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 1) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && (slotSkill.definition.index == 7 || slotSkill.definition.index == 6)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 5) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && (slotSkill.definition.index == 42 || slotSkill.definition.index == 43)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                    } else {
                        // Without auto-skill only two classes get replacements: index 16 for batch
                        // type 2 and indexes 51 or 52 for batch type 6.
                        if (player.batch.type == 2) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.index == 16
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 6) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && (slotSkill.definition.index == 51 || slotSkill.definition.index == 52)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                    }
                }
                // The hit box around the target is effective range wide horizontally and sizeX
                // tall vertically, on each side.
                int rangeX = skill.getEffectiveRange();
                int rangeY = skill.sizeX;
                // A kind-2 skill is sent with the V signal and no target list, without checking
                // lastUseTime first, and the call ends after 500 ms.
                if (skill.definition.kind == 2) {
                    PacketSender.getInstance().sendShort(skill.definition.index);
                    PacketSender.getInstance().sendSignalV();
                    skill.lastUseTime = System.currentTimeMillis();
                    skill.flashing = true;
                    if (!BotController.skipUse) {
                        player.useItem(Session.itemTable[skill.definition.index], 0);
                    }
                    GameUtil.sleepMs(500L);
                    return;
                }
                if (!Config.isCombatMode()) {
                    // Outside combat maps, mode 0 either switches to side 3 when both sides follow
                    // each other, or sends the target's id. Mode 1 switches unless both are
                    // already side 3, mode 3 only checks the local side, and other modes send
                    // nothing.
                    switch (SettingsForm3.modeIndex) {
                        case 0:
                            if (Actor2.getLocalPlayer().followId == target.id && Actor2.getLocalPlayer().id == target.followId) {
                                if (Actor2.getLocalPlayer().side != 3 || target.side != 3) {
                                    PacketSender.getInstance().sendByteV(3);
                                }
                            } else {
                                PacketSender.getInstance().sendIntS(target.id);
                            }
                            break;
                        case 1:
                            if (Actor2.getLocalPlayer().side != 3 || target.side != 3) {
                                PacketSender.getInstance().sendByteV(3);
                            }
                            break;
                        case 3:
                            if (Actor2.getLocalPlayer().side != 3) {
                                PacketSender.getInstance().sendByteV(3);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The target always goes first, and the limit below counts it. With an effective
                // count of 3, at most two others join.
                targetCandidates.removeAllElements();
                targetCandidates.addElement(target);
                if (SettingsForm3.gridIndex == 1) {
                    // Grid 1 adds only actors saved in SavedItemsMenu, and style 1 additionally
                    // needs them in view. The style-1 passes and the last pass then add any
                    // living, unlisted actor within 50 of the target regardless of side.
                    if (SettingsForm3.styleIndex != 1) {
                        for (int idx = 0; idx < Session.actors.size() && targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                            Actor2 other = (Actor2) Session.actors.elementAt(idx);
                            if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                    && !other.equals(target) && (other.side == 3 || player.side == 3 || other.side == 1 && player.side == 1
                                    || player.followId >= 0 && player.followId == other.id || player.groupId >= 0 && player.groupId == other.id)
                                    && !BotController.isIgnored(other.name) && !NameListMenu.hasName(other.name)
                                    && SavedItemsMenu.containsItem(other.name)) {
                                targetCandidates.addElement(other);
                            }
                        }
                    } else {
                        for (int idx = 0; idx < Session.actors.size() && targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                            Actor2 other = (Actor2) Session.actors.elementAt(idx);
                            if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                    && !other.equals(player) && (other.side == 3 || player.side == 3 || other.side == 1 && player.side == 1
                                    || player.followId >= 0 && player.followId == other.id || player.groupId >= 0 && player.groupId == other.id)
                                    && !BotController.isIgnored(other.name) && !NameListMenu.hasName(other.name)
                                    && isInView(other) && SavedItemsMenu.containsItem(other.name)) {
                                targetCandidates.addElement(other);
                            }
                        }
                        for (int idx = 0; idx < Session.actors.size() && targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                            Actor2 other = (Actor2) Session.actors.elementAt(idx);
                            if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                    && !other.equals(target) && !BotController.isIgnored(other.name)
                                    && !NameListMenu.hasName(other.name) && isWithinRange(other, target)) {
                                targetCandidates.addElement(other);
                            }
                        }
                    }
                } else if (SettingsForm3.styleIndex != 1) {
                    for (int idx = 0; idx < Session.actors.size() && targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                        Actor2 other = (Actor2) Session.actors.elementAt(idx);
                        if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                && !other.equals(target) && (other.side == 3 || player.side == 3 || other.side == 1 && player.side == 1
                                || player.followId >= 0 && player.followId == other.id || player.groupId >= 0 && player.groupId == other.id)
                                && !BotController.isIgnored(other.name) && !NameListMenu.hasName(other.name)
                                && target.mapX - rangeX <= other.mapX && other.mapX <= target.mapX + rangeX
                                && target.mapY - rangeY <= other.mapY && other.mapY <= target.mapY + rangeY) {
                            targetCandidates.addElement(other);
                        }
                    }
                    for (int idx = 0; idx < Session.actors.size() && targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                        Actor2 other = (Actor2) Session.actors.elementAt(idx);
                        if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                && !other.equals(target) && !BotController.isIgnored(other.name)
                                && !NameListMenu.hasName(other.name) && isWithinRange(other, target)) {
                            targetCandidates.addElement(other);
                        }
                    }
                } else {
                    for (int idx = 0; idx < Session.actors.size() && targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                        Actor2 other = (Actor2) Session.actors.elementAt(idx);
                        if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                && !other.equals(player) && (other.side == 3 || player.side == 3 || other.side == 1 && player.side == 1
                                || player.followId >= 0 && player.followId == other.id || player.groupId >= 0 && player.groupId == other.id)
                                && !BotController.isIgnored(other.name) && !NameListMenu.hasName(other.name)
                                && isInView(other)) {
                            targetCandidates.addElement(other);
                        }
                    }
                    for (int idx = 0; idx < Session.actors.size() && targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                        Actor2 other = (Actor2) Session.actors.elementAt(idx);
                        if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                && !other.equals(target) && !BotController.isIgnored(other.name)
                                && !NameListMenu.hasName(other.name) && isWithinRange(other, target)) {
                            targetCandidates.addElement(other);
                        }
                    }
                }
                // The list always holds the target at this point, so only the cooldown decides
                // whether the cast goes out.
                if (targetCandidates.size() > 0 && System.currentTimeMillis() - skill.lastUseTime >= skill.cooldownMillis) {
                    PacketSender.getInstance().sendShort(skill.definition.index);
                    PacketSender.getInstance().sendEntriesAndActors(new SyncVector(), targetCandidates, 2);
                    skill.lastUseTime = System.currentTimeMillis();
                    skill.flashing = true;
                    if (!BotController.skipUse) {
                        player.useItem(Session.itemTable[skill.definition.index], 0);
                    }
                }
            }
        }
    }

    /**
     * Actor-attack step for one mode. With no target it searches: mode 0 the nearest related
     * actor, 1 the last qualifying actor, and 2 or 3 a saved name. A target found this way is
     * attacked on the next call, and mode 3 harvests cards when none is found. With a target, it
     * locks onto it, picks a skill and sends one attack on the target, nearby actors and
     * priority-3 cards.
     */
    protected void advanceCandidate(int mode) {
        Actor2 attacker = Actor2.getLocalPlayer();
        if (!isStunned() && !hasActiveEffect()) {
            Actor2 target;
            // Losing the target after a side switch sends sendByteV(0) once and clears the wait
            // flag.
            if ((target = attacker.target) == null && isWaitingMove) {
                isWaitingMove = false;
                PacketSender.getInstance().sendByteV(0);
            }

            if (attacker.target == null) {
                if (mode == 1) {
                    findNearestTarget();
                } else if (mode == 0) {
                    findNearestEnemy(attacker);
                } else if (mode == 2 || mode == 3) {
                    findBestTarget();
                }
                if (mode == 3) {
                    if (attacker.target == null) {
                        navigateTo(-1, buildFlags(Actor2.keyLeft, Actor2.keyRight, Actor2.keyUp));
                        return;
                    }
                }
            } else if (currentAction != null) {
                Skill skill;
                // Clears the pending card and sprite and forces the destination before the attack,
                // so card or pickup work does not pull the player away.
                setDestination(target);
                if (mode == 1) {
                    skill = Actor2.getLocalPlayer().activeSkill;
                } else {
                    skill = currentAction;
                }
                // Mode 1 always uses the active skill and never replaces it. The other modes
                // replace currentAction by class while it cools down, with the last ready match
                // winning.
                if (currentAction.isCoolingDown() && mode != 1) {
                    int slotId;
                    // Batch type 3 checks indexes 25 and 24 in the same pass. Index 24 fires
                    // immediately on the target alone once fully ready.
                    if (attacker.batch.type == 3) {
                        for (slotId = 0; slotId < attacker.skillBar.size(); slotId++) {
                            Skill slotSkill = (Skill) attacker.skillBar.elementAt(slotId);
                            if (slotSkill != null) {
                                if (slotSkill.definition.index == 25) {
                                    if (System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300) {
                                        skill = slotSkill;
                                        GameUtil.sleepMs(500);
                                    }
                                }
                            }

                            slotSkill = (Skill) attacker.skillBar.elementAt(slotId);
                            if (slotSkill != null) {
                                if (slotSkill.definition.index == 24) {
                                    if (System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis) {
                                        targetCandidates.removeAllElements();
                                        targetCandidates.addElement(target);
                                        skill = slotSkill;
                                        PacketSender.getInstance().sendShort(slotSkill.definition.index);
                                        PacketSender.getInstance().sendEntriesAndActors(new SyncVector(), targetCandidates, 2);
                                        slotSkill.lastUseTime = System.currentTimeMillis();
                                        slotSkill.flashing = true;
                                        if (!BotController.skipUse) {
                                            attacker.useItem(Session.itemTable[slotSkill.definition.index], 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (attacker.batch.type == 1) {
                        for (slotId = 0; slotId < attacker.skillBar.size(); slotId++) {
                            Skill slotSkill = (Skill) attacker.skillBar.elementAt(slotId);
                            if (slotSkill != null) {
                                if (slotSkill.definition.index == 7) {
                                    if (System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300) {
                                        skill = slotSkill;
                                        GameUtil.sleepMs(500);
                                    }
                                }
                            }
                        }
                    }
                    if (attacker.batch.type == 2) {
                        for (slotId = 0; slotId < attacker.skillBar.size(); slotId++) {
                            Skill slotSkill = (Skill) attacker.skillBar.elementAt(slotId);
                            if (slotSkill != null) {
                                if (slotSkill.definition.index == 16) {
                                    if (System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300) {
                                        skill = slotSkill;
                                        GameUtil.sleepMs(500);
                                    }
                                }
                            }
                        }
                    }
                    if (attacker.batch.type == 4) {
                        for (slotId = 0; slotId < attacker.skillBar.size(); slotId++) {
                            Skill slotSkill = (Skill) attacker.skillBar.elementAt(slotId);
                            if (slotSkill != null) {
                                if (slotSkill.definition.index == 34) {
                                    if (System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300) {
                                        skill = slotSkill;
                                        GameUtil.sleepMs(500);
                                    }
                                }
                            }
                        }
                    }
                    if (attacker.batch.type == 5) {
                        for (slotId = 0; slotId < attacker.skillBar.size(); slotId++) {
                            Skill slotSkill = (Skill) attacker.skillBar.elementAt(slotId);
                            if (slotSkill != null) {
                                if (slotSkill.definition.index == 43) {
                                    if (System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300) {
                                        skill = slotSkill;
                                        GameUtil.sleepMs(500);
                                    }
                                }
                            }
                        }
                    }
                    if (attacker.batch.type == 6) {
                        for (slotId = 0; slotId < attacker.skillBar.size(); slotId++) {
                            Skill slotSkill = (Skill) attacker.skillBar.elementAt(slotId);
                            if (slotSkill != null) {
                                if (slotSkill.definition.kind == 2) {
                                    if (slotSkill.definition.index < 67 || slotSkill.definition.index > 72) {
                                        if (System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300) {
                                            skill = slotSkill;
                                            GameUtil.sleepMs(500);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (skill.definition.kind == 2) {
                    if (System.currentTimeMillis() - skill.lastUseTime >= skill.cooldownMillis) {
                        PacketSender.getInstance().sendShort(skill.definition.index);
                        PacketSender.getInstance().sendSignalV();
                        skill.lastUseTime = System.currentTimeMillis();
                        skill.flashing = true;
                        GameUtil.sleepMs(100);
                        return;
                    }
                } else {
                    // Kinds 1 and 3 must reach the target: with range 120 and sizeX 60, a target
                    // 150 away horizontally is out. Modes 1, 2, 3 and -1 then walk closer at most
                    // every 300 ms. Other modes return without moving.
                    if ((skill.definition.kind == 1 || skill.definition.kind == 3)
                            && (Math.abs(attacker.mapX - target.mapX) > skill.getEffectiveRange() || Math.abs(attacker.mapY - target.mapY) > skill.sizeX)) {
                        if (mode != 1 && mode != 2 && mode != 3 && mode != -1) {
                            return;
                        }

                        if (System.currentTimeMillis() - lastRetargetTime >= 300) {
                            moveAndWait(target, 25);
                            lastRetargetTime = System.currentTimeMillis();
                            return;
                        }
                    }

                    // At most one buff item is used per attack, through useBuffItems.
                    useBuffItems();

                    // In modes 2 and 3, a saved target makes the bot switch to side 3 (noting
                    // isWaitingMove) when neither side is 3. With leaderMode it sends the target's
                    // id instead, unless both follow each other.
                    if (SavedItemsMenu.containsItem(target.name) && (mode == 2 || mode == 3)) {
                        if (!BotController.leaderMode) {
                            if (attacker.side != 3 && target.side != 3) {
                                PacketSender.getInstance().sendByteV(3);
                                isWaitingMove = true;
                            }
                        } else if (Actor2.getLocalPlayer().followId != target.id || Actor2.getLocalPlayer().id != target.followId) {
                            PacketSender.getInstance().sendIntS(target.id);
                        }
                    }

                    int rangeX = skill.getEffectiveRange();
                    int rangeY = skill.sizeX;
                    targetCandidates.removeAllElements();
                    nearbyBlocks.removeAllElements();
                    targetCandidates.addElement(target);

                    // Cards and actors share one limit, the skill's effective count, with the
                    // target counted.
                    for (int idx = 0; idx < Session.actors.size() && nearbyBlocks.size() + targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                        Actor2 other = (Actor2) Session.actors.elementAt(idx);
                        if (other.hp > 0) {
                            if (other.kind == 14) {
                                continue;
                            } else if (other.kind == 5) {
                                continue;
                            } else if (other.kind == 15) {
                                continue;
                            } else if (other.equals(target)) {
                                continue;
                            } else if (other.side == 3 || attacker.side == 3 || other.side == 1 && attacker.side == 1 || attacker.followId >= 0 && attacker.followId == other.id || attacker.groupId >= 0 && attacker.groupId == other.id || other.followId == attacker.id) {
                                if (BotController.isIgnored(other.name)) {
                                    continue;
                                } else if (NameListMenu.hasName(other.name)) {
                                    continue;
                                } else if (target.mapX - rangeX <= other.mapX && other.mapX <= target.mapX + rangeX) {
                                    if (target.mapY - rangeY <= other.mapY && other.mapY <= target.mapY + rangeY) {
                                        targetCandidates.addElement(other);
                                    }
                                }
                            }
                        }
                    }

                    for (int idx = 0; idx < Session.cards.size() && nearbyBlocks.size() + targetCandidates.size() < skill.getEffectiveCount(); ++idx) {
                        CardRef card = (CardRef) Session.cards.elementAt(idx);
                        if (card.state == 0) {
                            continue;
                        } else if (card.state == 1) {
                            continue;
                        } else if (target.mapX - 100 <= card.cellX && card.cellX <= target.mapX + 100 && target.mapY - 50 <= card.cellY && card.cellY <= target.mapY + 50) {
                            // Filter 8 accepts only priority-3 cards near the target.
                            if (matchesFilter(card.priority, 8)) {
                                nearbyBlocks.addElement(card);
                            }
                        }
                    }

                    // The attack goes out whether or not the cooldown has passed. Only lastUseTime
                    // and the flash below wait for it.
                    PacketSender.getInstance().sendShort(skill.definition.index);
                    PacketSender.getInstance().sendEntriesAndActors(nearbyBlocks, targetCandidates, 2);
                }

                if (System.currentTimeMillis() - skill.lastUseTime >= skill.cooldownMillis) {
                    skill.lastUseTime = System.currentTimeMillis();
                    skill.flashing = true;
                }
            }
        }
    }

    /**
     * Walks the map's slot positions from slotIndex. A slot is accepted when it and its nearest
     * card are unblocked for the key flags, outside avoid zones, and a card exists. It then walks
     * there, makes that card pending, sends its id and returns, leaving slotIndex on that slot for
     * the next call. slotSkills and slotValues must be parallel lists of x and y. Each rejected
     * slot costs 50 ms, and after the last one the index wraps to 0 and the route may advance.
     */
    protected final void cycleCandidates(int dir, boolean allowWalk) {
        if (BotController.slotIndex < 0 || BotController.slotIndex >= BotController.slotSkills[Config.currentMap].size()) {
            BotController.slotIndex = 0;
        }
        while (true) {
            int slotX = (Integer) BotController.slotSkills[Config.currentMap].elementAt(BotController.slotIndex);
            int slotY = (Integer) BotController.slotValues[Config.currentMap].elementAt(BotController.slotIndex);
            CardRef card = findNearestCell(slotX, slotY);
            if (!isBlockedAt(dir, slotX, slotY) && !isNearAvoid(slotX, slotY) && card != null && !isBlockedAt(dir, card.destX, card.destY)) {
                prevX = Actor2.getLocalPlayer().mapX;
                prevY = Actor2.getLocalPlayer().mapY;
                Actor2.moveTo(slotX, slotY);
                Actor2.getLocalPlayer().pendingAction = card;
                PacketSender.getInstance().sendTarget(card.objectId);
                GameUtil.sleepMs(50L);
                return;
            }
            GameUtil.sleepMs(50L);
            if (++BotController.slotIndex == BotController.slotSkills[Config.currentMap].size()) {
                BotController.slotIndex = 0;
                if (Actor2.autoWalk && allowWalk) {
                    advanceRoute();
                }
                return;
            }
        }
    }

    /**
     * Keeps the last living, unlisted, not-ignored actor in session order whose name is saved, and
     * kinds 14, 5 and 15 are skipped. The result, or null, becomes the player's target.
     */
    private static Actor2 findBestTarget() {
        Actor2 player = Actor2.getLocalPlayer();
        Actor2 target = null;

        for (int idx = 0; idx < Session.actors.size(); idx++) {
            Actor2 candidate = (Actor2) Session.actors.elementAt(idx);

            if (candidate.hp <= 0) {
                continue;
            }
            if (candidate.kind == 14 || candidate.kind == 5 || candidate.kind == 15) {
                continue;
            }
            if (BotController.isIgnored(candidate.name)) {
                continue;
            }
            if (NameListMenu.hasName(candidate.name)) {
                continue;
            }
            if (SavedItemsMenu.containsItem(candidate.name)) {
                target = candidate;
            }
        }
        player.target = target;
        return target;
    }

    /**
     * No distance is compared: the last qualifying actor in session order becomes the target. On
     * combat maps it must also pass isInSameGroup.
     */
    private static Actor2 findNearestTarget() {
        Actor2 player = Actor2.getLocalPlayer();
        Actor2 target = null;

        for (int idx = 0; idx < Session.actors.size(); idx++) {
            Actor2 candidate = (Actor2) Session.actors.elementAt(idx);
            if (candidate.hp > 0 && candidate.kind != 14 && candidate.kind != 5 && candidate.kind != 15
                    && !BotController.isIgnored(candidate.name) && !NameListMenu.hasName(candidate.name)) {
                if (Config.isCombatMode()) {
                    if (isInSameGroup(player, candidate)) {
                        target = candidate;
                    }
                } else {
                    target = candidate;
                }
            }
        }
        player.target = target;
        return target;
    }

    /**
     * Returns the first acceptable actor in session order and makes it the target. On combat maps
     * only visible, unlisted actors on the opposite side of a 4/5 pair count, and when any saved
     * name is present only saved actors count. Elsewhere, mode 2 needs side 3, side 1 or a
     * follower of the player, grid 1 needs a saved name, and style 1 needs the actor in view.
     */
    private static Actor2 findAttackTarget() {
        Actor2 player = Actor2.getLocalPlayer();

        for (int idx = 0; idx < Session.actors.size(); idx++) {
            Actor2 candidate = (Actor2) Session.actors.elementAt(idx);
            if (candidate == null || isDead(candidate)) {
                continue;
            }
            if (candidate == Actor2.getLocalPlayer()) {
                continue;
            }

            if (Config.isCombatMode()) {
                if (!candidate.isHidden() && !NameListMenu.hasName(candidate.name)) {
                    if (player.side == 4 && candidate.side == 5 || player.side == 5 && candidate.side == 4) {
                        if (!anyTargetAllowed()) {
                            Actor2.getLocalPlayer().target = candidate;
                            return candidate;
                        }

                        if (SavedItemsMenu.containsItem(candidate.name)) {
                            Actor2.getLocalPlayer().target = candidate;
                            return candidate;
                        }
                    }
                }
            } else if (!BotController.isIgnored(candidate.name)) {
                if (!NameListMenu.hasName(candidate.name)) {
                    if (SettingsForm3.modeIndex == 2) {
                        if (candidate.side != 3 && Actor2.getLocalPlayer().id != candidate.followId && candidate.side != 1) {
                            continue;
                        }
                    }

                    if (SettingsForm3.gridIndex == 1) {
                        if (SettingsForm3.styleIndex == 1) {
                            if (SavedItemsMenu.containsItem(candidate.name)) {
                                if (isInView(candidate)) {
                                    Actor2.getLocalPlayer().target = candidate;
                                    return candidate;
                                }
                            }
                        } else if (SavedItemsMenu.containsItem(candidate.name)) {
                            Actor2.getLocalPlayer().target = candidate;
                            return candidate;
                        }
                    } else {
                        if (SettingsForm3.styleIndex != 1) {
                            Actor2.getLocalPlayer().target = candidate;
                            return candidate;
                        }

                        if (isInView(candidate)) {
                            Actor2.getLocalPlayer().target = candidate;
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when any actor in the session has a name saved in SavedItemsMenu.
     */
    static boolean anyTargetAllowed() {
        for (int index = 0; index < Session.actors.size(); index++) {
            if (SavedItemsMenu.containsItem(((Actor2) Session.actors.elementAt(index)).name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Card-harvesting step. It keeps or chooses a card, steps back or follows the route when
     * blocked, revives a fallen buddy for batch type 6, may prefer a registered marked card, then
     * casts the shared skill on the card and the cards and actors around it. Nothing happens while
     * stunned.
     */
    protected final void navigateTo(int mode, int dirFlags) {
        Actor2 player = Actor2.getLocalPlayer();
        if (!isStunned()) {
            Actor2 leader = isPaused && Session.buddies.size() > 0 ? ((Buddy) Session.buddies.firstElement()).player : null;
            // Walking is allowed when not in party mode, when no profile is set, or when this is
            // the profile's player and the client is ready.
            boolean allowWalk = !isPaused || BotController.currentProfile == null
                    || player.name.equals(BotController.currentProfile) && ClientState.isReady();
            CardRef cell = player.pendingAction;
            // After reset, the first call with slot positions goes straight to cycleCandidates and
            // does nothing else.
            if (BotController.useSlots && BotController.slotSkills[Config.currentMap].size() > 0 && BotController.slotIndex < 0) {
                cycleCandidates(dirFlags, allowWalk);
                return;
            }
            boolean blocked = false;
            // A blocked spot shows the message. With auto-walk the route advances and the call
            // ends, otherwise the pending card is dropped and a new one is chosen.
            if (isBlockedAt(dirFlags, player.mapX, player.mapY) || isNearAvoid(player.mapX, player.mapY)
                    || cell != null && isBlockedAt(dirFlags, cell.destX, cell.destY)) {
                BotController.showMessage(blockedMessage);
                if (Actor2.autoWalk && allowWalk) {
                    advanceRoute();
                    return;
                }
                blocked = true;
                cell = null;
            }
            // A card is re-chosen when it is gone, empty, excluded, of the wrong type or priority,
            // or after 5000 ms without a cast even if it is still valid.
            if (cell == null || cell.state == 0 || cell.amount <= 0 || TargetFilter.isExcluded(cell) || !matchesCommand(cell, mode)
                    || !matchesFilter(cell.priority, dirFlags) || System.currentTimeMillis() - lastTargetTime > 5000L) {
                cell = chooseCell(player, mode, dirFlags, leader, allowWalk);
            }
            // When blocked and nothing new was found, the player returns to the position before
            // the last move.
            if (cell == null && blocked && prevX > 0 && prevY > 0) {
                Actor2.moveTo(prevX, prevY);
            }
            if (Actor2.partySupport && Session.buddies.size() > 0 && player.batch.type == 6 && player.hp > 0) {
                for (int idx = 0; idx < player.skills.size(); idx++) {
                    Skill skill = (Skill) player.skills.elementAt(idx);
                    // Only the first kind-4 skill is considered, ready or not, because the loop
                    // breaks after it. If ready, it revives the first dead buddy other than the
                    // player, walking within 50 first, and ends the call.
                    if (skill != null && skill.definition.kind == 4) {
                        if (!skill.isCoolingDown()) {
                            for (int j = 0; j < Session.buddies.size(); j++) {
                                Buddy buddy = (Buddy) Session.buddies.elementAt(j);
                                if (buddy.id != player.id && buddy.player != null && buddy.player.hp <= 0) {
                                    Actor2 fallen = buddy.player;
                                    if (Math.abs(player.mapX - fallen.mapX) > 50 || Math.abs(player.mapY - fallen.mapY) > 50) {
                                        Actor2.moveTo(fallen.mapX, fallen.mapY);
                                    }
                                    GameUtil.sleepMs(500L);
                                    PacketSender.getInstance().sendRevive(buddy.id);
                                    skill.lastUseTime = System.currentTimeMillis();
                                    skill.flashing = true;
                                    player.useItem(Session.itemTable[skill.definition.index], 0);
                                    GameUtil.sleepMs(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // Without a usable card, or with a priority-0 card while key flag 2 or 4 is held, the
            // first live registered card of the wanted priority is taken. Flag 2 wants priority 1
            // and flag 4 wants priority 2.
            if (Actor2.preferMarked && !isFallbackMode && (cell == null || cell.priority == 0 && (dirFlags & 6) != 0)) {
                boolean wantFirst = (dirFlags & 2) != 0;
                boolean wantSecond = (dirFlags & 4) != 0;
                for (int idx = 0; idx < blockedObjects.size(); idx++) {
                    CardRef card = (CardRef) blockedObjects.elementAt(idx);
                    if (card.amount > 0 && card.state != 0 && card.state != 1 && !isBlockedAt(dirFlags, card.destX, card.destY)
                            && !isNearAvoid(card.destX, card.destY) && matchesCommand(card, mode)
                            && (wantFirst && card.priority == 1 || wantSecond && card.priority == 2)
                            && !TargetFilter.isExcluded(card)) {
                        cell = card;
                        moveToTile(card);
                        break;
                    }
                }
            }
            if (currentAction != null) {
                Skill skill;
                if ((skill = currentAction).isCoolingDown()) {
                    // The buff replacement stops at the first ready slot and does not sleep,
                    // unlike the class scans below.
                    if (BotController.hasEffect(545) && Actor2.buffEnabled) {
                        for (int idx = 0; idx < player.skillBar.size(); idx++) {
                            Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                            if (slotSkill != null && slotSkill.definition.index >= 67 && slotSkill.definition.index <= 72
                                    && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                skill = slotSkill;
                                break;
                            }
                        }
                    }
                    if (Actor2.autoSkill) {
                        if (player.batch.type == 6) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.kind == 2
                                        && (slotSkill.definition.index < 67 || slotSkill.definition.index > 72)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 4) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.kind == 2 && slotSkill.definition.kind != 31
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 3) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && slotSkill.definition.index == 25
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 2) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null
                                        && (slotSkill.definition.index == 13 || slotSkill.definition.index == 16 || slotSkill.definition.index == 15)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 1) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && (slotSkill.definition.index == 7 || slotSkill.definition.index == 6)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                        if (player.batch.type == 5) {
                            for (int idx = 0; idx < player.skillBar.size(); idx++) {
                                Skill slotSkill = (Skill) player.skillBar.elementAt(idx);
                                if (slotSkill != null && (slotSkill.definition.index == 42 || slotSkill.definition.index == 43)
                                        && System.currentTimeMillis() - slotSkill.lastUseTime >= slotSkill.cooldownMillis - 300L) {
                                    skill = slotSkill;
                                    GameUtil.sleepMs(500L);
                                }
                            }
                        }
                    }
                }
                // Nothing is cast until the chosen skill's full cooldown has passed. A kind-2
                // skill is then sent alone with the V signal.
                if (System.currentTimeMillis() - skill.lastUseTime >= skill.cooldownMillis) {
                    if (skill.definition.kind == 2) {
                        PacketSender.getInstance().sendShort(skill.definition.index);
                        PacketSender.getInstance().sendSignalV();
                        skill.lastUseTime = System.currentTimeMillis();
                        skill.flashing = true;
                        GameUtil.sleepMs(100L);
                        return;
                    }
                    if (cell != null && cell.amount > 0 && (mode == -1 || cell.type == mode) && matchesFilter(cell.priority, dirFlags)) {
                        // Kinds 1 and 3 need the card within range plus 30: with range 100 and
                        // sizeX 50, that is 130 horizontally and 80 vertically from its cell.
                        // Other kinds cast from anywhere.
                        if (skill.definition.kind != 1 && skill.definition.kind != 3
                                || MathUtil.abs(player.mapX - cell.cellX) <= skill.getEffectiveRange() + 30 && MathUtil.abs(player.mapY - cell.cellY) <= skill.sizeX + 30) {
                            int rangeX = skill.getEffectiveRange();
                            int rangeY = skill.sizeX;
                            nearbyBlocks.removeAllElements();
                            targetCandidates.removeAllElements();
                            nearbyBlocks.addElement(cell);
                            // Adds other live cards within 100 horizontally and 50 vertically of
                            // the card that match the flags and type, sharing the skill's target
                            // limit with the actors below.
                            for (int idx = 0; idx < Session.cards.size() && nearbyBlocks.size() + targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                                CardRef other = (CardRef) Session.cards.elementAt(idx);
                                if (other.state != 0 && other.state != 1 && !other.equals(cell)
                                        && cell.cellX - 100 <= other.cellX && other.cellX <= cell.cellX + 100
                                        && cell.cellY - 50 <= other.cellY && other.cellY <= cell.cellY + 50 && matchesFilter(other.priority, dirFlags)
                                        && (mode == -1 || other.type == mode)) {
                                    nearbyBlocks.addElement(other);
                                }
                            }
                            for (int idx = 0; idx < Session.actors.size() && nearbyBlocks.size() + targetCandidates.size() < skill.getEffectiveCount(); idx++) {
                                Actor2 other = (Actor2) Session.actors.elementAt(idx);
                                if (other.hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15
                                        && (other.side == 3 || player.side == 3 || other.side == 1 && player.side == 1
                                        || player.followId >= 0 && player.followId == other.id || player.groupId >= 0 && player.groupId == other.id || other.followId == player.id)
                                        && !BotController.isIgnored(other.name) && cell.destX - rangeX <= other.mapX && other.mapX <= cell.destX + rangeX
                                        && cell.destY - rangeY <= other.mapY && other.mapY <= cell.destY + rangeY) {
                                    targetCandidates.addElement(other);
                                }
                            }
                            PacketSender.getInstance().sendShort(skill.definition.index);
                            // Only the card list is sent, in mode 1. targetCandidates is still
                            // filled so buildAttackTargets includes those actors.
                            PacketSender.getInstance().sendEntriesAndActors(nearbyBlocks, new SyncVector(), 1);
                            skill.lastUseTime = System.currentTimeMillis();
                            skill.flashing = true;
                            if (!BotController.skipUse) {
                                player.useItem(Session.itemTable[skill.definition.index], 0);
                            }
                            // Refreshing lastTargetTime keeps this card for up to 5 s and holds
                            // off chooseCell's fallback for 1 s.
                            lastTargetTime = System.currentTimeMillis();
                            return;
                        }
                        // Out of range, the pending card is cleared so the next call chooses
                        // through chooseCell.
                        player.pendingAction = null;
                    }
                }
            }
        }
    }

    /**
     * Bit 1 for the first key, 2 for the second, 4 for the third: left and up give 5. In fallback
     * mode it returns -1, which matchesFilter accepts for every priority and isBlockedAt never
     * blocks.
     */
    public final int buildFlags(boolean first, boolean second, boolean third) {
        if (isFallbackMode) {
            return -1;
        }
        int flags = 0;
        if (first) {
            flags = 1;
        }
        if (second) {
            flags |= 2;
        }
        if (third) {
            flags |= 4;
        }
        return flags;
    }

    /**
     * Items 275 to 278 are checked in order. For the first one held whose effect the player lacks,
     * it is used from its slot, followed by a 200 ms wait, and the call ends, so at most one item
     * is used per call.
     */
    public static void useBuffItems() {
        if (!hasItemOfType(ItemRegistry.find((short) 275)) && BotController.findItem(275) != null) {
            PacketSender.getInstance().sendByteB(BotController.findItem(275).slot);
            GameUtil.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short) 275));
            return;
        }
        if (!hasItemOfType(ItemRegistry.find((short) 276)) && BotController.findItem(276) != null) {
            PacketSender.getInstance().sendByteB(BotController.findItem(276).slot);
            GameUtil.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short) 276));
            return;
        }
        if (!hasItemOfType(ItemRegistry.find((short) 277)) && BotController.findItem(277) != null) {
            PacketSender.getInstance().sendByteB(BotController.findItem(277).slot);
            GameUtil.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short) 277));
            return;
        }
        if (!hasItemOfType(ItemRegistry.find((short) 278)) && BotController.findItem(278) != null) {
            PacketSender.getInstance().sendByteB(BotController.findItem(278).slot);
            GameUtil.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short) 278));
        }
    }

    /**
     * True when the local player has an effect whose template code equals the given definition's
     * price field.
     */
    private static boolean hasItemOfType(ItemDef row) {
        Actor2 player = Actor2.getLocalPlayer();

        for (int idx = 0; idx < player.effects.size(); idx++) {
            Effect effect = (Effect) player.effects.elementAt(idx);
            if (effect == null) {
                continue;
            }
            if (effect.template.code == row.price) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the player carries an effect of kind 10 with subType 14. The attack methods do
     * nothing during it.
     */
    protected static boolean hasActiveEffect() {
        Actor2 player = Actor2.getLocalPlayer();
        if (player.hasEffects) {
            for (int idx = 0; idx < player.effects.size(); idx++) {
                Effect effect = (Effect) player.effects.elementAt(idx);
                if (effect == null) {
                    continue;
                }
                if (effect.template.kind == 10 && effect.template.subType == 14) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clearing the old target before assigning the new one keeps clearTarget from removing it. The
     * pending card and sprite are dropped so the player goes for the actor alone.
     */
    public static void setDestination(Actor2 target) {
        Actor2.getLocalPlayer().pendingAction = null;
        Actor2.getLocalPlayer().clearTarget();
        Actor2.getLocalPlayer().pendingSprite = null;
        Actor2.getLocalPlayer();
        Actor2.forceDestination = true;
        Actor2.getLocalPlayer().target = target;
    }

    /**
     * For commands 60 and 61, reads an int player id from the input data. When it is the local
     * player and skillPoints exceed the active skill's cost, the cost is subtracted: 10 points and
     * cost 4 leave 6, and 4 points stay 4. Any exception, including no data set or data ending
     * early, is ignored.
     */
    protected final void applyCooldownRefund() {
        try {
            switch (commandCode) {
                case 60:
                case 61:
                    if (Actor2.getLocalPlayer().activeSkill != null) {
                        if (Actor2.getLocalPlayer().id == inputStream.readInt()) {
                            if (Actor2.getLocalPlayer().skillPoints > Actor2.getLocalPlayer().activeSkill.definition.cost) {
                                Actor2.getLocalPlayer().skillPoints -= Actor2.getLocalPlayer().activeSkill.definition.cost;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any earlier stream, so reading restarts at the beginning of data.
     */
    public final void setInputData(byte[] data) {
        byteStream = new ByteArrayInputStream(data);
        inputStream = new DataInputStream(byteStream);
    }

    /**
     * Builds one attack entry per gathered card, then per gathered actor, each using the effect
     * table entry effectType - 1, so effectType counts from 1. With two or more entries, a trail
     * runs from the first entry's position to at most six others: ten entries give six points.
     * With both lists empty, attackTargets is left unchanged.
     */
    public static void buildAttackTargets(AttackInfo info) {
        if (nearbyBlocks.size() > 0 || targetCandidates.size() > 0) {
            AttackTarget[] targets = new AttackTarget[nearbyBlocks.size() + targetCandidates.size()];
            for (int idx = 0; idx < nearbyBlocks.size(); idx++) {
                targets[idx] = new AttackTarget();
                targets[idx].effect = Session.effectTable[info.effectType - 1];
                targets[idx].card = (CardRef) nearbyBlocks.elementAt(idx);
            }
            for (int idx = 0; idx < targetCandidates.size(); idx++) {
                targets[idx + nearbyBlocks.size()] = new AttackTarget();
                targets[idx + nearbyBlocks.size()].effect = Session.effectTable[info.effectType - 1];
                targets[idx + nearbyBlocks.size()].actor = (Actor2) targetCandidates.elementAt(idx);
            }
            if (targets.length > 1) {
                Position origin = new Position();
                if (targets[0].card != null) {
                    origin = new Position(targets[0].card.destX, targets[0].card.destY);
                } else if (targets[0].actor != null) {
                    origin = new Position(targets[0].actor.mapX, targets[0].actor.mapY);
                }
                SyncVector points = new SyncVector();
                for (int idx = 1; idx < targets.length; idx++) {
                    if (targets[idx].card != null) {
                        points.addElement(new Position(targets[idx].card.destX, targets[idx].card.destY));
                    } else if (targets[idx].actor != null) {
                        points.addElement(new Position(targets[idx].actor.mapX, targets[idx].actor.mapY));
                    }
                    if (idx > 5) {
                        break;
                    }
                }
                Trail.spawn(points, origin, true, Actor2.getLocalPlayer().getFacing());
            }
            Actor2.getLocalPlayer().attackTargets = targets;
        }
    }

    // Drops the current attack and its candidates, then returns to town (dead, or nothing left to do here).
    protected void cancelAttacks(boolean checkParty) {
        targetCandidates.removeAllElements();
        nearbyBlocks.removeAllElements();
        Actor2.getLocalPlayer().clearTarget();
        returnToTown(checkParty);
    }

    // Picks up the wanted ground items and those of one item code (-1: no other) before the task attacks on
    // (ActionScreen: searchTargets(209) then navigateTo(3, 1)): pickUpItems under its other name.
    protected final void searchTargets(int itemCode) {
        pickUpItems(itemCode);
    }

    /**
     * Negative modes run the actor attack of attackPlayers. Zero and above run advanceCandidate
     * with that mode.
     */
    protected final void handleMove(int mode) {
        if (mode < 0) {
            attackPlayers();
        } else {
            advanceCandidate(mode);
        }
    }

    // The first commit's leave (LevelScreen when the level is done, MenuItemSelector with a full bag, LootTask after
    // its NPC): its twins at the same places (unnamed retreat, app.game2 escapeDanger, game3 escapeFromDanger) are
    // this client's leaveArena.
    protected final void waitForClear() {
        leaveArena();
    }

    protected final void useTeleport() {
        // returnToTown(false) skips the party wait and leaves even while a batch-6 buddy is alive.
        blockedObjects.removeAllElements();
        returnToTown(false);
    }

    protected final void updateTargeting() {
        // Without a target it picks up items first. With one it attacks in mode 0.
        if (Actor2.getLocalPlayer().target == null) {
            searchTargets(-1);
        } else {
            advanceCandidate(0);
        }
    }

    // Makes the task start over (the scheduled switch to it).
    public void activate() {
        reset();
    }
}
