package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class AbstractBot {
    private int prevPlayerY;
    public int currentTarget;
    public boolean fleeing;
    public static ObjectList attackQueue;
    public static boolean attackPending;
    public AbstractBot chainedBehavior;
    public int lastPlayerY;
    private static ObjectList nearbyNpcs;
    private boolean waitingForTarget;
    private static ObjectList ignoredPlayers;
    public boolean active;
    public int lastPlayerX;
    private static String targetCommand;
    private static long lastRetargetMillis;
    static long lastCastMillis;
    protected static boolean hasStunEffect() {
        Actor player;
        if((player = Actor.getLocalPlayer()).buffsLoaded) {
            for(int i = 0; i < player.buffs.size(); ++i) {
                SpriteEvent buff;
                if((buff = (SpriteEvent)player.buffs.elementAt(i)) != null && buff.sprite.kind == 10 && buff.sprite.type == 14) {
                    return true;
                }
            }
        }

        return false;
    }
    private static String retryLogMessage;
    private byte packetType;
    private DataInputStream dataInput;
    public int nextTargetIndex;
    private static String skillSwitchCommand;
    public long lastActionTime;
    private int prevPlayerX;
    private static String logSeparator;
    private ByteArrayInputStream inputBuffer;
    private static String moveLogMessage;
    private long lastAttemptTime = 0L;
    private long lastRetargetTime;
    public long stamp;
    static {
        initStrings();
        secondaryTargets = new ObjectList();
        targetList = new ObjectList();
        nearbyNpcs = new ObjectList();
        waitingRecast = false;
        waitStartTime = 0L;
        attackQueue = new ObjectList();
        ignoredPlayers = new ObjectList();
        attackPending = false;
        lastRetargetMillis = 0L;
        lastCastMillis = 0L;
        new ObjectList();
    }

    private long lastPotionTime;

    public static boolean isPartyLeader() {
        return Game.partyMembers.size() > 0 && ((Npc)Game.partyMembers.firstElement()).id == Actor.getLocalPlayer().id;
    }

    public int playerLevel;
    private static Actor findBestTarget(Actor origin) {
        int originX = origin.posX;
        int originY = origin.posY;
        Actor best = null;
        Actor player = Actor.getLocalPlayer();
        int minX = originX - player.halfWidth() - 10;
        int maxX = originX + player.halfWidth() + 10;
        int minY = originY - player.halfHeight() - (player.playerClass.classId != 0 && player.playerClass.classId != 1 && player.playerClass.classId != 3 && player.playerClass.classId != 5?0:40);
        int maxY = originY + player.halfHeight() + (player.playerClass.classId != 0 && player.playerClass.classId != 1 && player.playerClass.classId != 3 && player.playerClass.classId != 5?0:40);
        int bestDistance = -1;

        for(int i = 0; i < Game.players.size(); ++i) {
            Actor candidate = (Actor)Game.players.elementAt(i);
            int dx = Math.abs(originX - candidate.posX);
            int dy = Math.abs(originY - candidate.posY);
            int distance = dx > dy?dx:dy;
            if(candidate != null && minX <= candidate.posX && candidate.posX <= maxX && minY <= candidate.posY && candidate.posY <= maxY && !isDead(candidate) && isSameTeam(player, candidate) && !BotController.isKnownPlayer(candidate.name) && !SavedNameEditor.containsName(candidate.name) && (bestDistance == -1 || distance < bestDistance)) {
                best = candidate;
                bestDistance = distance;
            }
        }

        origin.target = best;
        return best;
    }

    private static boolean isSameTeam(Actor player, Actor other) {
        return other.type != 14 && other.type != 5 && other.type != 15 && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || other.team == 5 && player.team == 4 || other.team == 4 && player.team == 5 || player.groupId >= 0 && player.groupId == other.id || player.altGroupId >= 0 && player.altGroupId == other.id || other.groupId >= 0 && other.groupId == player.id);
    }

    private static boolean isValidMonster(GameObject monster, int typeId) {
        if(monster.typeId == 202 && monster.state == 8) {
            return false;
        } else if(monster.typeId == 225) {
            return false;
        } else {
            return typeId >= 0 && monster.typeId != typeId?false:true;
        }
    }

    private static boolean isNearby(Actor first, Actor second) {
        return Math.abs(first.posX - second.posX) <= 50 && Math.abs(first.posY - second.posY) <= 50;
    }

    public static void resetTargetState(Actor target) {
        Actor.getLocalPlayer().targetObject = null;
        Actor.getLocalPlayer().resetAttack();
        Actor.getLocalPlayer().targetItem = null;
        Actor.getLocalPlayer();
        Actor.forceRefresh = true;
        Actor.getLocalPlayer().target = target;
    }

    protected final void assignMonster(GameObject monster) {
        if(monster != null) {
            int destX = monster.screenX;
            int destY = monster.screenY;
            Actor player = Actor.getLocalPlayer();
            int adjustedY;
            if(Settings.currentMap == 35) {
                if(monster.screenX == 1428 && monster.screenY == 528) {
                    destX = 1452;
                    destY = 552;
                } else if(monster.screenX == 1284 && monster.screenY == 528) {
                    destX = 1308;
                    destY = 552;
                } else if(monster.screenX == 1836 && monster.screenY == 648) {
                    destX = 1812;
                    destY = 672;
                }
            } else if(Settings.currentMap == 37) {
                if((monster.screenX == 876 || monster.screenX == 900) && monster.screenY == 408) {
                    destX = 900;
                    destY = 432;
                } else if((monster.screenX == 828 || monster.screenX == 852) && monster.screenY == 360) {
                    destX = 852;
                    destY = 384;
                } else if((monster.screenX == 924 || monster.screenX == 876) && monster.screenY == 624) {
                    destX = 924;
                    destY = 648;
                } else if(monster.screenX == 732 && monster.screenY == 600 || monster.screenX == 756 && monster.screenY == 576) {
                    destX = 756;
                    destY = 600;
                }
            }

            adjustedY = Settings.adjustY(destX, destY);
            if(Actor.canReach(destX, adjustedY)) {
                this.prevPlayerX = this.lastPlayerX;
                this.prevPlayerY = this.lastPlayerY;
                this.lastPlayerX = player.posX;
                this.lastPlayerY = player.posY;
                player.targetObject = monster;
                GameHelper.sleep(100L);
            } else {
                player.targetObject = null;
            }
        }
    }

    public final void setPacketType(byte type) {
        this.packetType = type;
    }

    public final void setInputData(byte[] data) {
        this.inputBuffer = new ByteArrayInputStream(data);
        this.dataInput = new DataInputStream(this.inputBuffer);
    }

    protected final void handlePacket() {
        try {
            Actor player;
            switch(this.packetType) {
                case 60:
                case 61:
                    player = Actor.getLocalPlayer();
                    if(player.equippedSkill != null && player.id == this.dataInput.readInt() && player.energy > player.equippedSkill.minLevel) {
                        player.energy -= player.equippedSkill.minLevel;
                        return;
                    }
                default:
            }
        } catch (Exception e) {
        }
    }

    private static boolean matchesFlags(int priority, int flags) {
        if(flags < 0) {
            return true;
        } else if(priority == 0 && (flags & 1) > 0) {
            return true;
        } else if(priority == 1 && (flags & 2) > 0) {
            return true;
        } else if(priority == 2 && (flags & 4) > 0) {
            return true;
        } else {
            return priority == 3 && (flags & 8) > 0;
        }
    }

    protected static boolean isPlayerReady() {
        return isDead(Actor.getLocalPlayer());
    }

    public final int buildFlags(boolean tier0, boolean tier1, boolean tier2) {
        if(this.fleeing) {
            return -1;
        } else {
            int flags = 0;
            if(tier0) {
                flags = 1;
            }

            if(tier1) {
                flags |= 2;
            }

            if(tier2) {
                flags |= 4;
            }

            return flags;
        }
    }

    private static void attackPlayer(Actor target, long delay) {
        if(target != null) {
            Actor player = Actor.getLocalPlayer();
            Actor.walkTo(target.posX, Settings.adjustY(target.posX, target.posY));
            player.target = target;
            GameHelper.sleep(delay);
        }
    }

    protected static void escapeFromDanger() {
        Actor player = Actor.getLocalPlayer();
        if(!BotController.hasItemOfType(37) && !BotController.hasItemOfType(35)) {
            Actor guard;
            if((guard = Game.findPlayer(13)) != null && Math.abs(guard.posX - player.posX) <= 400 && Math.abs(guard.posY - player.posY) <= 400) {
                Actor.walkTo(guard.posX > 400?guard.posX - 400:guard.posX + 400, guard.posY);
            }

            NetworkClient.getInstance().sendFlagFl();
        } else {
            Actor.walkTo(player.posX, Settings.safeY);
        }

        long start = System.currentTimeMillis();

        while(player.hp > 0 && System.currentTimeMillis() - start < 5000L) {
            GameHelper.sleep(100L);
        }

    }

    @Override
    public abstract String toString();

    protected abstract void tick();

    public int targetMap;
    public int targetZone;

    /** Starts the behaviour afresh (its own prepare, where it has one) and marks it running. */
    public void activate() {
        this.prepare();
        this.active = true;
    }

    /** A behaviour's start (SiegeTask, HealState and RouteTask set their target in theirs). */
    public void prepare() {
        this.reset();
    }

    public void run() {
        this.activate();
    }

    /** Re-reads the local player's state the behaviour keeps. */
    public void refresh() {
        this.playerLevel = Actor.getLocalPlayer().level;
        this.stamp = Actor.getLocalPlayer().mapIndex;
        this.lastActionTime = System.currentTimeMillis();
    }

    /** Called when the behaviour becomes current again after another one was popped. */
    public void reload() {
        this.refresh();
    }

    private static boolean isInsideView(Actor other) {
        Actor player = Actor.getLocalPlayer();
        int playerX = player.posX;
        int playerY = player.posY;
        int minX = playerX - player.halfWidth();
        int maxX = playerX + player.halfWidth();
        int minY = playerY - player.halfHeight();
        int maxY = playerY + player.halfHeight();
        Math.abs(playerX - other.posX);
        Math.abs(playerY - other.posY);
        return other != null && minX <= other.posX && other.posX <= maxX && minY <= other.posY && other.posY <= maxY;
    }

    public void reset() {
        this.nextTargetIndex = -1;
        this.currentTarget = -1;
        this.chainedBehavior = null;
        currentSkill = Actor.getLocalPlayer().equippedSkill;
        Tower equipped = Actor.getLocalPlayer().equippedSkill;
        BotController.targetIndex = -1;
        BotController.hiddenIndex = 0;
        this.playerLevel = Actor.getLocalPlayer().level;
        this.stamp = Actor.getLocalPlayer().mapIndex;
        this.lastActionTime = System.currentTimeMillis();
        attackPending = false;
        this.active = false;
        boolean buffsLoaded = Actor.getLocalPlayer().buffsLoaded;
        this.onReset();
    }

    protected void onReset() {
    }

    protected final void returnToCamp() {
        if(Settings.currentMap != 22) {
            this.handleTick(22, -2, -1, -1);
        } else {
            Actor player;
            if((player = Actor.getLocalPlayer()).pendingCast != null) {
                Game.issueCommand(12, 3, 0);
                ThreadGate.waitMillis(500L);
                return;
            }

            for(int i = 0; i < player.towers.size(); ++i) {
                Tower tower;
                if((tower = (Tower)player.towers.elementAt(i)) != null && !tower.isCoolingDown() && tower.template.index >= 67 && tower.template.index <= 72) {
                    NetworkClient.getInstance().sendShortC(tower.template.index);
                    NetworkClient.getInstance().sendFlagFy();
                    ThreadGate.waitMillis(500L);
                    break;
                }
            }

            GameHelper.sleep(200L);
        }
    }

    public static void clearMonsters() {
        attackQueue.removeAllElements();
    }

    static boolean anyAttackerNearby() {
        for(int i = 0; i < Game.players.size(); ++i) {
            if(ItemListScreen.containsItem(((Actor)Game.players.elementAt(i)).name)) {
                return true;
            }
        }

        return false;
    }

    public static void clearIgnoredPlayers() {
        ignoredPlayers.removeAllElements();
    }

    public static boolean isDead(Actor actor) {
        if(actor.hp > 0 && actor.type != 14 && actor.type != 5) {
            return false;
        }

        return true;
    }

    public static void dequeueMonster(GameObject monster) {
        attackQueue.removeElement(monster);
    }

    /** Queues elite and boss monsters, deriving their priority from their max hp. */
    public static void queueMonster(GameObject monster) {
        if(monster.isElite || monster.state != 0 && monster.priority != 3 && monster.maxHp != monster.getTemplate().baseHp) {
            if(!monster.isElite && monster.priority == 0) {
                if(monster.maxHp == 10 * monster.getTemplate().baseHp) {
                    monster.priority = 1;
                } else {
                    if(monster.maxHp != 100 * monster.getTemplate().baseHp && monster.typeId != 89) {
                        return;
                    }

                    monster.priority = 2;
                }
            }

            if(!attackQueue.contains(monster)) {
                attackQueue.addElement(monster);
            }
        }
    }

    public void handleTick(int targetMap, int targetLevel, int targetX, int targetY) {
        if((targetMap < 139 || targetMap > 148) && Settings.currentMap >= 139 && Settings.currentMap <= 148) {
            escapeFromDanger();
        } else if(Settings.currentMap != targetMap) {
            int[] exit = Settings.exitTowards(targetMap);
            if(exit != null) {
                Actor me = Actor.getLocalPlayer(); // along, then down to it: over no other exit on the way
                Actor.walkTo(exit[1], me.posX == exit[1] ? exit[2] : me.posY);
            }
            if(!Settings.isLevelKnown(targetMap)) {
                if(Settings.isBusy(targetMap)) {
                    GameHelper.sleep(100L);
                }

            } else {
                GameHelper.sleep(100L);
            }
        } else {
            if(Settings.currentLevel != targetLevel) {
                if(targetLevel == -1) {
                    if(BotController.useHiddenIds) {
                        int[] hiddenIds = BotController.hiddenIds;
                        BotController.hiddenIndex = 0;
                        this.moveToMap(this.currentTarget = hiddenIds[0]);
                    } else {
                        this.selectTarget(targetLevel);
                    }
                } else if(targetLevel >= 0) {
                    this.moveToMap(targetLevel);
                }
            } else if(targetX > 0 && targetY > 0) {
                if(this instanceof TravelAction) {
                    Actor.walkTo(targetX, targetY);
                } else {
                    this.assignMonster(findMonsterAt(targetX, targetY));
                }
            }

        }
    }

    protected static GameObject findMonsterAt(int x, int y) {
        GameObject best = null;
        Actor player = Actor.getLocalPlayer();
        int minX = x - player.halfWidth() - 10;
        int maxX = x + player.halfWidth() + 10;
        int minY = y - player.halfHeight() - (player.playerClass.classId != 0 && player.playerClass.classId != 1 && player.playerClass.classId != 3 && player.playerClass.classId != 5?0:40);
        int maxY;
        if((maxY = y + player.halfHeight()) > y + 30) {
            maxY = y + 30;
        }

        int bestDistance = -1;

        for(int i = 0; i < Game.objects.size(); ++i) {
            GameObject candidate = (GameObject)Game.objects.elementAt(i);
            int dx = Math.abs(x - candidate.cellX);
            int dy = Math.abs(y - candidate.cellY);
            int distance = dx > dy?dx:dy;
            if(minX <= candidate.cellX && candidate.cellX <= maxX && minY <= candidate.cellY && candidate.cellY <= maxY && candidate.state != 0 && candidate.state != 1 && (bestDistance == -1 || distance < bestDistance)) {
                best = candidate;
                bestDistance = distance;
            }
        }

        return best;
    }

    private static Actor findClosestPlayer() {
        Actor player = Actor.getLocalPlayer();
        Actor found = null;

        for(int i = 0; i < Game.players.size(); ++i) {
            Actor other;
            if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name)) {
                if(Settings.isPvpMode()) {
                    if(isSameTeam(player, other)) {
                        found = other;
                    }
                } else {
                    found = other;
                }
            }
        }

        player.target = found;
        return found;
    }

    protected boolean hasNearbyNpc() {
        Actor player = Actor.getLocalPlayer();
        int range = BotController.maxRange < 0?-1:BotController.maxRange;

        for(int i = 0; i < Game.items.size(); ++i) {
            ItemSlot slot;
            if(!(slot = (ItemSlot)Game.items.elementAt(i)).dirty && (player.playerClass.classId == 1 && slot.item.id == 218 || slot.item.category == 19 || BotController.isProtected(slot.item) && (BotController.countFreeSlots() > 2 || slot.item.stackable && BotController.hasItemOfType(slot.item.id))) && (range < 0 || MathUtils.distance(player.posX, player.posY, slot.x, slot.y) < range) && !this.isInDangerZone(slot.x, slot.y)) {
                return true;
            }
        }

        return false;
    }

    protected static void refreshTargets(boolean checkParty) {
        Actor player = Actor.getLocalPlayer();
        if(BotController.emergencyFlush && player.charges > 0) {
            attackQueue.removeAllElements();
            attackPending = false;
            ThreadGate.paused = true;
            NetworkClient.getInstance().sendFlagFs();
            ThreadGate.paused = false;
            return;
        }

        if(checkParty) {
            if(waitingRecast) {
                if(System.currentTimeMillis() - waitStartTime < 2000L) {
                    return;
                }

                waitingRecast = false;
            } else if(Actor.partyCheck && Game.partyMembers.size() > 0) {
                for(int i = 0; i < Game.partyMembers.size(); ++i) {
                    Npc member;
                    if((member = (Npc)Game.partyMembers.elementAt(i)).id != player.id && member.owner != null && member.owner.hp > 0 && member.owner.playerClass.classId == 6) {
                        BotController.log(skillSwitchCommand);
                        waitStartTime = System.currentTimeMillis();
                        waitingRecast = true;
                        return;
                    }
                }
            }
        }

        attackQueue.removeAllElements();
        attackPending = false;
        ThreadGate.paused = true;
        NetworkClient.getInstance().sendFlagFr();
        Settings.clearPendingMoves();
        ThreadGate.paused = false;
    }

    private boolean isInDangerZone(int x, int y) {
        if(!Actor.checkIgnored) {
            return false;
        } else {
            for(int i = 0; i < ignoredPlayers.size(); ++i) {
                Actor ignored;
                if(!isDead(ignored = (Actor)ignoredPlayers.elementAt(i)) && MathUtils.absValue(x - ignored.posX) <= 300 && MathUtils.absValue(y - ignored.posY) <= 300) {
                    return true;
                }
            }

            return false;
        }
    }

    private static Actor findTargetPlayer() {
        Actor player = Actor.getLocalPlayer();
        Actor found = null;

        for(int i = 0; i < Game.players.size(); ++i) {
            Actor other;
            if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && ItemListScreen.containsItem(other.name)) {
                found = other;
            }
        }

        player.target = found;
        return found;
    }

    public void pickUpItems(int itemId) {
        Actor player = Actor.getLocalPlayer();
        if(!hasFreezeEffect()) {
            nearbyNpcs.removeAllElements();
            int flags = this.buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2);

            for(int i = 0; i < Game.items.size(); ++i) {
                ItemSlot slot;
                if(!(slot = (ItemSlot)Game.items.elementAt(i)).dirty && (player.playerClass.classId == 1 && slot.item.id == 218 || (BotController.isProtected(slot.item) || slot.item.id == itemId) && (BotController.countFreeSlots() > 2 || slot.item.category == 19 || slot.item.stackable && BotController.hasItemOfType(slot.item.id))) && !this.isBlocked(flags, slot.x, slot.y) && !this.isInDangerZone(slot.x, slot.y) && (BotController.maxRange < 0 || MathUtils.distance(player.posX, player.posY, slot.x, slot.y) < BotController.maxRange)) {
                    nearbyNpcs.addElement(slot);
                }
            }

            if(nearbyNpcs.size() > 0) {
                int startX = player.posX;
                int startY = player.posY;
                GameObject savedTarget = player.targetObject;
                int index = 0;

                nextItem:
                while(index < nearbyNpcs.size()) {
                    ItemSlot slot;
                    Actor.walkTo((slot = (ItemSlot)nearbyNpcs.elementAt(index)).x, Settings.adjustY(slot.x, slot.y));
                    player.targetItem = slot;
                    int attempts = 0;

                    while(true) {
                        if(attempts < 4 && slot.state != 2 && !slot.dirty) {
                            NetworkClient.getInstance().sendShortValue(slot.itemId);
                            if(!ThreadGate.waitBriefly()) {
                                if(!this.isInDangerZone(player.posX, player.posY) && player.hp > 0) {
                                    ++attempts;
                                    continue;
                                }

                                break;
                            }
                        }

                        slot.dirty = true;
                        slot.timestamp = System.currentTimeMillis();
                        ++index;
                        continue nextItem;
                    }

                    break;
                }

                Actor.walkTo(startX, startY);
                player.targetObject = savedTarget;
            }
        }
    }

    protected final void chooseTarget(int typeId, int flags) {
        Actor player = Actor.getLocalPlayer();
        if(!hasFreezeEffect()) {
            Actor leader = this.active && Game.partyMembers.size() > 0?((Npc)Game.partyMembers.firstElement()).owner:null;
            boolean canRetarget = !this.active || BotController.targetName == null || player.name.equals(BotController.targetName) && ThreadGate.allPlayersOnline();
            GameObject monster = player.targetObject;
            if(BotController.usePathTargets && BotController.recordKeys[Settings.currentMap].size() > 0 && BotController.targetIndex < 0) {
                this.attackSkill(flags, canRetarget);
                return;
            }

            boolean blocked = false;
            if(this.isBlocked(flags, player.posX, player.posY) || this.isInDangerZone(player.posX, player.posY) || monster != null && this.isBlocked(flags, monster.cellX, monster.cellY)) {
                BotController.log(stopCommand);
                if(Actor.autoCycle && canRetarget) {
                    this.tryRetarget();
                    return;
                }

                blocked = true;
                monster = null;
            }

            if(monster == null || monster.state == 0 || monster.hp <= 0 || SettingsForm.shouldAutoHeal(monster) || !isValidMonster(monster, typeId) || !matchesFlags(monster.priority, flags) || System.currentTimeMillis() - this.lastAttemptTime > 5000L) {
                monster = this.pickMonster(player, typeId, flags, leader, canRetarget);
            }

            if(monster == null && blocked && this.prevPlayerX > 0 && this.prevPlayerY > 0) {
                Actor.walkTo(this.prevPlayerX, this.prevPlayerY);
            }

            if(Actor.partyCheck && Game.partyMembers.size() > 0 && player.playerClass.classId == 6 && player.hp > 0) {
                for(int i = 0; i < player.towers.size(); ++i) {
                    Tower tower;
                    if((tower = (Tower)player.towers.elementAt(i)) != null && tower.template.kind == 4) {
                        if(!tower.isCoolingDown()) {
                            for(int j = 0; j < Game.partyMembers.size(); ++j) {
                                Npc member;
                                if((member = (Npc)Game.partyMembers.elementAt(j)).id != player.id && member.owner != null && member.owner.hp <= 0) {
                                    Actor owner = member.owner;
                                    if(Math.abs(player.posX - owner.posX) > 50 || Math.abs(player.posY - owner.posY) > 50) {
                                        Actor.walkTo(owner.posX, owner.posY);
                                    }

                                    GameHelper.sleep(500L);
                                    NetworkClient.getInstance().sendIntT(member.id);
                                    tower.lastShotTime = System.currentTimeMillis();
                                    tower.flashing = true;
                                    player.castSkill(Game.skillDefs[tower.template.index], 0);
                                    GameHelper.sleep(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            if(Actor.autoPickup && !this.fleeing && (monster == null || monster.priority == 0 && (flags & 6) != 0)) {
                boolean wantTier1 = (flags & 2) != 0;
                boolean wantTier2 = (flags & 4) != 0;

                for(int i = 0; i < attackQueue.size(); ++i) {
                    GameObject queued;
                    if((queued = (GameObject)attackQueue.elementAt(i)).hp > 0 && queued.state != 0 && queued.state != 1 && !this.isBlocked(flags, queued.cellX, queued.cellY) && !this.isInDangerZone(queued.cellX, queued.cellY) && isValidMonster(queued, typeId) && (wantTier1 && queued.priority == 1 || wantTier2 && queued.priority == 2) && !SettingsForm.shouldAutoHeal(queued)) {
                        monster = queued;
                        this.assignMonster(queued);
                        break;
                    }
                }
            }

            if(currentSkill != null) {
                Tower skill;
                if((skill = currentSkill).isCoolingDown()) {
                    if(BotController.hasItemOfType(545) && Actor.autoCast) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index >= 67 && candidate.template.index <= 72 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                break;
                            }
                        }
                    }

                    if(Actor.useSkills) {
                        if(player.playerClass.classId == 6) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.kind == 2 && (candidate.template.index < 67 || candidate.template.index > 72) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 4) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.kind == 2 && candidate.template.kind != 31 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 3) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 25 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 2) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && (candidate.template.index == 13 || candidate.template.index == 16 || candidate.template.index == 15) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 1) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && (candidate.template.index == 7 || candidate.template.index == 6) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 5) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && (candidate.template.index == 42 || candidate.template.index == 43) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }
                    }
                }

                if(System.currentTimeMillis() - skill.lastShotTime >= skill.cooldownMs) {
                    if(skill.template.kind == 2) {
                        NetworkClient.getInstance().sendShortC(skill.template.index);
                        NetworkClient.getInstance().sendFlagFy();
                        skill.lastShotTime = System.currentTimeMillis();
                        skill.flashing = true;
                        GameHelper.sleep(100L);
                        return;
                    }

                    if(monster != null && monster.hp > 0 && (typeId == -1 || monster.typeId == typeId) && matchesFlags(monster.priority, flags)) {
                        if(skill.template.kind != 1 && skill.template.kind != 3 || MathUtils.absValue(player.posX - monster.screenX) <= skill.baseRange + 30 && MathUtils.absValue(player.posY - monster.screenY) <= skill.baseDamage + 30) {
                            int rangeX = skill.baseRange;
                            int rangeY = skill.baseDamage;
                            secondaryTargets.removeAllElements();
                            targetList.removeAllElements();
                            secondaryTargets.addElement(monster);

                            for(int i = 0; i < Game.objects.size() && secondaryTargets.size() + targetList.size() < skill.maxLevel; ++i) {
                                GameObject other;
                                if((other = (GameObject)Game.objects.elementAt(i)).state != 0 && other.state != 1 && !other.equals(monster) && monster.screenX - 100 <= other.screenX && other.screenX <= monster.screenX + 100 && monster.screenY - 50 <= other.screenY && other.screenY <= monster.screenY + 50 && matchesFlags(other.priority, flags) && (typeId == -1 || other.typeId == typeId)) {
                                    secondaryTargets.addElement(other);
                                }
                            }

                            for(int i = 0; i < Game.players.size() && secondaryTargets.size() + targetList.size() < skill.maxLevel; ++i) {
                                Actor other;
                                if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || player.groupId >= 0 && player.groupId == other.id || player.altGroupId >= 0 && player.altGroupId == other.id || other.groupId == player.id) && !BotController.isKnownPlayer(other.name) && monster.cellX - rangeX <= other.posX && other.posX <= monster.cellX + rangeX && monster.cellY - rangeY <= other.posY && other.posY <= monster.cellY + rangeY) {
                                    targetList.addElement(other);
                                }
                            }

                            NetworkClient.getInstance().sendShortC(skill.template.index);
                            NetworkClient.getInstance().sendCardsAndSlots(secondaryTargets, new ObjectList(), 1);
                            skill.lastShotTime = System.currentTimeMillis();
                            skill.flashing = true;
                            if(!BotController.castDisabled) {
                                player.castSkill(Game.skillDefs[skill.template.index], 0);
                            }

                            this.lastAttemptTime = System.currentTimeMillis();
                            return;
                        }

                        player.targetObject = null;
                    }
                }
            }
        }
    }

    protected static Actor findAttackablePlayer() {
        for(int i = 0; i < Game.players.size(); ++i) {
            Actor other;
            if((other = (Actor)Game.players.elementAt(i)) != null && !other.isInvisible() && (other.team == 3 || Actor.getLocalPlayer().id == other.groupId || other.team == 1)) {
                return other;
            }
        }

        return null;
    }

    public static void attackMonster(GameObject monster) {
        ObjectList targets = new ObjectList();
        if(monster != null && Actor.walkTo(monster.cellX, monster.cellY)) {
            Actor.getLocalPlayer().targetObject = monster;
            targets.addElement(Actor.getLocalPlayer().targetObject);
            Tower skill = Actor.getLocalPlayer().equippedSkill;
            if(System.currentTimeMillis() - skill.lastShotTime >= skill.cooldownMs) {
                skill.lastShotTime = System.currentTimeMillis();
                NetworkClient.getInstance().sendCardsAndSlots(targets, new ObjectList(), 1);
                skill.flashing = true;
                Actor player = Actor.getLocalPlayer();
                player.coins -= skill.minLevel;
                if(player.coins < 0) {
                    player.coins = 0;
                }

                if(!BotController.castDisabled) {
                    player.castSkill(Game.skillDefs[skill.template.index], 0);
                }
            }
        }
    }

    private static void initStrings() {
        skillSwitchCommand = decodeBytes(new byte[]{});
        byte[] bytes = new byte[21];
        bytes[0] = -76;
        bytes[1] = -89;
        bytes[2] = 74;
        bytes[3] = 25;
        bytes[5] = -26;
        bytes[6] = -128;
        bytes[7] = 101;
        bytes[8] = -34;
        bytes[9] = -56;
        bytes[10] = 32;
        bytes[11] = 84;
        bytes[12] = -52;
        bytes[13] = -13;
        bytes[14] = 49;
        bytes[15] = 5;
        bytes[16] = -117;
        bytes[17] = 105;
        bytes[18] = 98;
        bytes[19] = -36;
        bytes[20] = 1;
        moveLogMessage = decodeBytes(bytes);
        logSeparator = decodeBytes(new byte[]{});
        targetCommand = decodeBytes(new byte[]{});
        byte[] retryBytes = new byte[21];
        retryBytes[0] = -76;
        retryBytes[1] = -89;
        retryBytes[2] = 74;
        retryBytes[3] = 25;
        retryBytes[5] = -26;
        retryBytes[6] = -128;
        retryBytes[7] = 101;
        retryBytes[8] = -34;
        retryBytes[9] = -56;
        retryBytes[10] = 33;
        retryBytes[11] = 84;
        retryBytes[12] = -52;
        retryBytes[13] = -13;
        retryBytes[14] = 49;
        retryBytes[15] = 5;
        retryBytes[16] = -117;
        retryBytes[17] = 105;
        retryBytes[18] = 98;
        retryBytes[19] = 75;
        retryBytes[20] = 2;
        retryLogMessage = decodeBytes(retryBytes);
        stopCommand = decodeBytes(new byte[]{});
    }

    private static String decodeBytes(byte[] encoded) {
        byte[] key = {};
        if (key.length == 0) return "";
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];

        for(int i = 0; i < length; ++i) {
            decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int hash = 0;

        for(int i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & '\uffff';
        }

        if(hash != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static Actor findNextTarget() {
        Actor player = Actor.getLocalPlayer();

        for(int i = 0; i < Game.players.size(); ++i) {
            Actor other;
            if((other = (Actor)Game.players.elementAt(i)) != null && !isDead(other) && other != Actor.getLocalPlayer()) {
                if(Settings.isPvpMode()) {
                    if(!other.isInvisible() && !SavedNameEditor.containsName(other.name) && (player.team == 4 && other.team == 5 || player.team == 5 && other.team == 4)) {
                        if(!anyAttackerNearby()) {
                            Actor.getLocalPlayer().target = other;
                            return other;
                        }

                        if(ItemListScreen.containsItem(other.name)) {
                            Actor.getLocalPlayer().target = other;
                            return other;
                        }
                    }
                } else if(!BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name)) {
                    if(OptionsForm.modeIndex == 2) {
                        if(other.team == 3 || Actor.getLocalPlayer().id == other.groupId || other.team == 1) {
                            if(OptionsForm.speedIndex == 1) {
                                if(OptionsForm.mapIndex == 1) {
                                    if(ItemListScreen.containsItem(other.name) && isInsideView(other)) {
                                        Actor.getLocalPlayer().target = other;
                                        return other;
                                    }
                                } else if(ItemListScreen.containsItem(other.name)) {
                                    Actor.getLocalPlayer().target = other;
                                    return other;
                                }
                            } else {
                                if(OptionsForm.mapIndex != 1) {
                                    Actor.getLocalPlayer().target = other;
                                    return other;
                                }

                                if(isInsideView(other)) {
                                    Actor.getLocalPlayer().target = other;
                                    return other;
                                }
                            }
                        }
                    } else if(OptionsForm.speedIndex == 1) {
                        if(OptionsForm.mapIndex == 1) {
                            if(ItemListScreen.containsItem(other.name) && isInsideView(other)) {
                                Actor.getLocalPlayer().target = other;
                                return other;
                            }
                        } else if(ItemListScreen.containsItem(other.name)) {
                            Actor.getLocalPlayer().target = other;
                            return other;
                        }
                    } else {
                        if(OptionsForm.mapIndex != 1) {
                            Actor.getLocalPlayer().target = other;
                            return other;
                        }

                        if(isInsideView(other)) {
                            Actor.getLocalPlayer().target = other;
                            return other;
                        }
                    }
                }
            }
        }

        return null;
    }

    private static long waitStartTime;

    public static ObjectList secondaryTargets;
    public static ObjectList targetList;
    private static boolean waitingRecast;
    public static Tower currentSkill;

    private boolean isFollowingLeader() {
        return this.active && Game.partyMembers.size() > 0 && ((Npc)Game.partyMembers.firstElement()).id == Actor.getLocalPlayer().id;
    }

    private boolean isBlocked(int flags, int x, int y) {
        if(flags >= 4) {
            return false;
        } else {
            for(int i = 0; i < attackQueue.size(); ++i) {
                GameObject queued;
                if((queued = (GameObject)attackQueue.elementAt(i)).priority != 0 && queued.hp > 0 && queued.state != 0) {
                    boolean avoid;
                    if(queued.priority == 3) {
                        avoid = false;
                    } else if(queued.isElite && (flags & 6) != 6 || queued.priority == 1 && (flags & 2) == 0 || queued.priority == 2 && (flags & 4) == 0) {
                        avoid = true;
                    } else {
                        avoid = false;
                    }

                    if(avoid && MathUtils.absValue(x - queued.screenX) <= 200 && MathUtils.absValue(y - queued.screenY) <= 100) {
                        return true;
                    }
                } else {
                    attackQueue.removeElement(queued);
                    --i;
                }
            }

            return false;
        }
    }

    private static boolean hasEffect(ItemDef item) {
        Actor player = Actor.getLocalPlayer();

        for(int i = 0; i < player.buffs.size(); ++i) {
            SpriteEvent buff;
            if((buff = (SpriteEvent)player.buffs.elementAt(i)) != null && buff.sprite.id == item.weight) {
                return true;
            }
        }

        return false;
    }

    protected static boolean hasFreezeEffect() {
        Actor player;
        if((player = Actor.getLocalPlayer()).buffsLoaded) {
            for(int i = 0; i < player.buffs.size(); ++i) {
                SpriteEvent buff;
                if((buff = (SpriteEvent)player.buffs.elementAt(i)) != null && buff.sprite.kind == 12) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void sendAttackPacket(StatTable stats) {
        if(secondaryTargets.size() > 0 || targetList.size() > 0) {
            SpriteInstance[] jobs = new SpriteInstance[secondaryTargets.size() + targetList.size()];

            for(int i = 0; i < secondaryTargets.size(); ++i) {
                jobs[i] = new SpriteInstance();
                jobs[i].frames = Game.frameTable[stats.count - 1];
                jobs[i].target = (GameObject)secondaryTargets.elementAt(i);
            }

            for(int i = 0; i < targetList.size(); ++i) {
                jobs[i + secondaryTargets.size()] = new SpriteInstance();
                jobs[i + secondaryTargets.size()].frames = Game.frameTable[stats.count - 1];
                jobs[i + secondaryTargets.size()].owner = (Actor)targetList.elementAt(i);
            }

            if(jobs.length > 1) {
                Point origin = new Point();
                if(jobs[0].target != null) {
                    origin = new Point(jobs[0].target.cellX, jobs[0].target.cellY);
                } else if(jobs[0].owner != null) {
                    origin = new Point(jobs[0].owner.posX, jobs[0].owner.posY);
                }

                ObjectList points = new ObjectList();

                for(int i = 1; i < jobs.length; ++i) {
                    if(jobs[i].target != null) {
                        points.addElement(new Point(jobs[i].target.cellX, jobs[i].target.cellY));
                    } else if(jobs[i].owner != null) {
                        points.addElement(new Point(jobs[i].owner.posX, jobs[i].owner.posY));
                    }

                    if(i > 5) {
                        break;
                    }
                }

                LightningBolt.spawn(points, origin, true, Actor.getLocalPlayer().getRange());
            }

            Actor.getLocalPlayer().targetJobs = jobs;
        }
    }

    protected final void selectTarget(int level) {
        if(!this.active || BotController.targetName == null || Actor.getLocalPlayer().name.equals(BotController.targetName)) {
            int itemIndex;
            if((itemIndex = BotController.indexOfType(37)) == -1) {
                itemIndex = BotController.indexOfType(35);
            }

            long cooldown = itemIndex != -1?2000L:3000L;
            if(System.currentTimeMillis() - lastRetargetMillis <= cooldown) {
                this.currentTarget = Settings.currentLevel;
                GameHelper.sleep(100L);
                return;
            }

            Game game = Game.getInstance();
            Actor guard;
            if((guard = Game.findPlayer(13)) != null && guard.type != 15) {
                if(itemIndex == -1 && (Math.abs(guard.posX - Actor.getLocalPlayer().posX) > 22 || Math.abs(guard.posY - Actor.getLocalPlayer().posY) > 22)) {
                    Actor.walkTo(guard.posX, guard.posY);
                    GameHelper.sleep(100L);
                }
            } else if(Settings.currentMap != 99 && Settings.currentMap != 103 && Settings.currentMap != 134 && Settings.currentMap != 135 && Settings.currentMap != 136 && Settings.currentMap != 137) {
                this.currentTarget = Settings.currentLevel;
                return;
            }

            if(itemIndex != -1) {
                Game.getInstance().performAction();
            } else {
                itemIndex = -1;
                NetworkClient.getInstance().sendFlagFl();
            }

            for(int wait = 0; wait < 50; ++wait) {
                GameHelper.sleep(100L);
                if(Game.getInstance().levelIds != null) {
                    break;
                }
            }

            if(Game.getInstance().levelIds == null) {
                this.currentTarget = Settings.currentLevel;
                return;
            }

            int nextLevel = -1;
            if(level < 0) {
                level = game.levelIds.length - 1;
            } else if(level >= game.levelIds.length) {
                level = 0;
            }

            if(this instanceof HealState) {
                nextLevel = (level / 5 + 1) * 5 % game.levelIds.length;
            } else {
                int lowest = -1;

                for(int i = (level + 1) % game.levelIds.length; i != level; i = (i + 1) % game.levelIds.length) {
                    if(lowest == -1 || game.levelIds[i] < lowest) {
                        nextLevel = i;
                        lowest = game.levelIds[i];
                    }
                }
            }

            NetworkClient.getInstance().sendTwoBytes28(nextLevel, itemIndex);
            Settings.awaitTravel(3000L);
            this.currentTarget = nextLevel;
            if(this.isFollowingLeader()) {
                NetworkClient.getInstance().sendTextY(targetCommand.concat(String.valueOf(nextLevel)));
            }

            int retries = 0;

            while(Settings.currentLevel != nextLevel && retries < 5) {
                ++retries;
                if(GameScreen.pendingDelay > 0) {
                    int delay = GameScreen.pendingDelay;
                    GameScreen.pendingDelay = 0;
                    GameHelper.sleep(delay * 1000L);
                } else {
                    GameHelper.sleep(3000L);
                }

                System.out.println(new StringBuilder(retryLogMessage).append(retries).append(logSeparator).append(nextLevel).toString());
                NetworkClient.getInstance().sendTwoBytes28(nextLevel, itemIndex);
                Settings.awaitTravel(3000L);
            }

            lastRetargetMillis = System.currentTimeMillis();
        }
    }

    public static void useHealingItems() {
        if(!hasEffect(ItemRegistry.lookup((short)275)) && BotController.findItemOfType(275) != null) {
            NetworkClient.getInstance().sendByteB(BotController.findItemOfType(275).value);
            GameHelper.sleep(200L);
            hasEffect(ItemRegistry.lookup((short)275));
            return;
        }

        if(!hasEffect(ItemRegistry.lookup((short)276)) && BotController.findItemOfType(276) != null) {
            NetworkClient.getInstance().sendByteB(BotController.findItemOfType(276).value);
            GameHelper.sleep(200L);
            hasEffect(ItemRegistry.lookup((short)276));
            return;
        }

        if(!hasEffect(ItemRegistry.lookup((short)277)) && BotController.findItemOfType(277) != null) {
            NetworkClient.getInstance().sendByteB(BotController.findItemOfType(277).value);
            GameHelper.sleep(200L);
            hasEffect(ItemRegistry.lookup((short)277));
            return;
        }

        if(!hasEffect(ItemRegistry.lookup((short)278)) && BotController.findItemOfType(278) != null) {
            NetworkClient.getInstance().sendByteB(BotController.findItemOfType(278).value);
            GameHelper.sleep(200L);
            hasEffect(ItemRegistry.lookup((short)278));
        }

    }

    private void tryRetarget() {
        if(BotController.useHiddenIds) {
            int hiddenId = BotController.hiddenIds[BotController.hiddenIndex];
            if(Settings.currentLevel != hiddenId) {
                this.currentTarget = hiddenId;
                this.moveToMap(hiddenId);
                if(this.isFollowingLeader()) {
                    NetworkClient.getInstance().sendTextY(new StringBuilder(targetCommand).append(this.currentTarget).toString());
                }

                return;
            }

            if(++BotController.hiddenIndex >= BotController.hiddenIds.length) {
                BotController.hiddenIndex = 0;
            }

            return;
        }

        this.selectTarget(Settings.currentLevel);
    }

    protected void moveToMap(int level) {
        if(Settings.currentLevel != level) {
            int itemIndex;
            if((itemIndex = BotController.indexOfType(37)) == -1) {
                itemIndex = BotController.indexOfType(35);
            }

            long cooldown = itemIndex != -1?2000L:3000L;
            if(System.currentTimeMillis() - lastCastMillis <= cooldown) {
                GameHelper.sleep(100L);
                return;
            }

            Actor guard;
            if((guard = Game.findPlayer(13)) != null && guard.type != 15) {
                if(itemIndex == -1 && (Math.abs(guard.posX - Actor.getLocalPlayer().posX) > 22 || Math.abs(guard.posY - Actor.getLocalPlayer().posY) > 22)) {
                    Actor.walkTo(guard.posX, guard.posY);
                    GameHelper.sleep(100L);
                }
            } else {
                if(Settings.currentMap != 99 && Settings.currentMap != 103 && Settings.currentMap != 134 && Settings.currentMap != 135 && Settings.currentMap != 136 && Settings.currentMap != 137) {
                    return;
                }

                if(itemIndex < 0) {
                    return;
                }
            }

            if(itemIndex == -1) {
                itemIndex = -1;
            }

            NetworkClient.getInstance().sendTwoBytes28(level, itemIndex);
            Settings.awaitTravel(3000L);
            int retries = 0;

            while(Settings.currentLevel != level && retries < 5) {
                ++retries;
                if(GameScreen.pendingDelay > 0) {
                    int delay = GameScreen.pendingDelay;
                    GameScreen.pendingDelay = 0;
                    GameHelper.sleep(delay * 1000L);
                } else {
                    GameHelper.sleep(3000L);
                }

                System.out.println(new StringBuilder(moveLogMessage).append(retries).append(logSeparator).append(level).toString());
                NetworkClient.getInstance().sendTwoBytes28(level, itemIndex);
                Settings.awaitTravel(3000L);
            }

            lastCastMillis = System.currentTimeMillis();
        }
    }

    private static String stopCommand;

    /** Walks the recorded path points of the current map until a reachable monster is found or the list ends. */
    protected final void attackSkill(int flags, boolean canRetarget) {
        if(BotController.targetIndex < 0 || BotController.targetIndex >= BotController.recordKeys[Settings.currentMap].size()) {
            BotController.targetIndex = 0;
        }

        while(true) {
            int pointX = (Integer)BotController.recordKeys[Settings.currentMap].elementAt(BotController.targetIndex);
            int pointY = (Integer)BotController.recordValues[Settings.currentMap].elementAt(BotController.targetIndex);
            GameObject monster = findMonsterAt(pointX, pointY);
            if(!this.isBlocked(flags, pointX, pointY) && !this.isInDangerZone(pointX, pointY) && monster != null && !this.isBlocked(flags, monster.cellX, monster.cellY)) {
                this.prevPlayerX = Actor.getLocalPlayer().posX;
                this.prevPlayerY = Actor.getLocalPlayer().posY;
                Actor.walkTo(pointX, pointY);
                Actor.getLocalPlayer().targetObject = monster;
                NetworkClient.getInstance().sendSelectB(monster.serverId);
                GameHelper.sleep(50L);
                return;
            }

            GameHelper.sleep(50L);
            if(++BotController.targetIndex == BotController.recordKeys[Settings.currentMap].size()) {
                BotController.targetIndex = 0;
                if(Actor.autoCycle && canRetarget) {
                    this.tryRetarget();
                }
                return;
            }
        }
    }

    protected GameObject pickMonster(Actor player, int typeId, int flags, Actor leader, boolean canRetarget) {
        if(BotController.usePathTargets && BotController.recordKeys[Settings.currentMap].size() > 0) {
            this.attackSkill(flags, canRetarget);
            return findMonsterAt(player.posX, player.posY);
        }

        int playerY = player.posY;
        int playerX = player.posX;
        int bestDistance = -1;
        int bestX = -1;
        int bestScore = -1;
        GameObject best = null;
        ObjectList objects = Game.objects;
        int index = 0;
        GameObject chosen;

        while(true) {
            if(index >= objects.size()) {
                chosen = best;
                break;
            }

            GameObject candidate;
            if((candidate = (GameObject)objects.elementAt(index)) != null && candidate.hp > 0 && candidate.state != 0 && candidate.state != 1 && isValidMonster(candidate, typeId) && matchesFlags(candidate.priority, flags) && !SettingsForm.shouldAutoHeal(candidate) && (leader == null || leader.id == Actor.getLocalPlayer().id || MathUtils.distance(candidate.screenX, candidate.screenY, leader.posX, leader.posY) <= 1000) && !this.isBlocked(flags, candidate.cellX, candidate.cellY) && !this.isInDangerZone(candidate.cellX, candidate.cellY)) {
                if(this.fleeing) {
                    if(this.nextTargetIndex != 157 && this.nextTargetIndex != 158 && this.nextTargetIndex != 159) {
                        if(bestDistance == -1 || candidate.priority < bestScore || candidate.screenY < bestDistance || candidate.screenY == bestDistance && candidate.screenX < bestX) {
                            bestScore = candidate.priority;
                            bestDistance = candidate.screenY;
                            bestX = candidate.screenX;
                            best = candidate;
                        }
                    } else if(candidate.isElite) {
                        chosen = candidate;
                        break;
                    }
                } else if(BotController.anchorRange == -1 || MathUtils.distance(BotController.anchorX, BotController.anchorY, candidate.screenX, candidate.screenY) <= BotController.anchorRange) {
                    int clusterSize = 0;

                    for(int i = 0; i < objects.size(); ++i) {
                        GameObject neighbor;
                        if((neighbor = (GameObject)objects.elementAt(i)) != null && neighbor.hp > 0 && neighbor.state != 0 && neighbor.state != 1 && isValidMonster(candidate, typeId) && matchesFlags(candidate.priority, flags) && !SettingsForm.shouldAutoHeal(candidate) && MathUtils.absValue(neighbor.cellX - candidate.cellX) <= 100 && MathUtils.absValue(neighbor.cellY - candidate.cellY) <= 50) {
                            ++clusterSize;
                        }
                    }

                    if(clusterSize > currentSkill.maxLevel) {
                        clusterSize = currentSkill.maxLevel;
                    }

                    // priority in the high bits, cluster size in the low nibble
                    int score = candidate.priority << 4 | clusterSize & 15;
                    int distance = leader != null && leader.id != Actor.getLocalPlayer().id?MathUtils.distance(leader.posX, leader.posY, candidate.screenX, candidate.screenY):MathUtils.distance(playerX, playerY, candidate.screenX, candidate.screenY);
                    if(score > bestScore || score == bestScore && distance < bestDistance) {
                        bestScore = score;
                        bestDistance = distance;
                        best = candidate;
                    }
                }
            }

            ++index;
        }

        if(chosen != null) {
            if(Settings.isBusy(Settings.currentMap)) {
                if(!chosen.isElite) {
                    this.assignMonster(chosen);
                    return chosen;
                }

                return null;
            }

            this.assignMonster(chosen);
            return chosen;
        }

        if(System.currentTimeMillis() - this.lastAttemptTime >= 1000L && !this.hasNearbyNpc()) {
            if(this.fleeing) {
                int levelIndex;
                if((levelIndex = Settings.levelIndex(Settings.currentMap)) >= 0) {
                    this.nextTargetIndex = levelIndex;
                }

                this.lastPlayerY = -1;
                this.lastPlayerX = -1;
            } else if(canRetarget && Actor.autoCycle) {
                this.tryRetarget();
            }
        }

        return null;
    }

    protected final void attackPlayers() {
        Actor player;
        if((player = Actor.getLocalPlayer()).comboCount >= OptionsForm.valueSetting && OptionsForm.optionOneEnabled && System.currentTimeMillis() - this.lastPotionTime >= 1500L && BotController.findItemOfType(257) != null) {
            this.lastPotionTime = System.currentTimeMillis();
            NetworkClient.getInstance().sendByteB(BotController.findItemOfType(257).value);
        }

        if(!hasFreezeEffect() && !hasStunEffect()) {
            Actor target = player.target;
            targetList.removeAllElements();
            secondaryTargets.removeAllElements();
            if(target == null) {
                if(Actor.getLocalPlayer().team == 3 && OptionsForm.modeIndex != 3) {
                    NetworkClient.getInstance().sendIntV(0);
                }

                Actor next;
                if((next = findNextTarget()) == null && OptionsForm.mapIndex == 0) {
                    this.chooseTarget(-1, this.buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                    return;
                }

                GameHelper.setTarget(next);
                if(OptionsForm.mapIndex == 0) {
                    attackPlayer(next, 10L);
                }

                return;
            }

            if(OptionsForm.mapIndex == 1 && !isInsideView(target)) {
                player.target = null;
                return;
            }

            if(SavedNameEditor.containsName(target.name)) {
                player.target = null;
                return;
            }

            if(OptionsForm.speedIndex == 1 && !ItemListScreen.containsItem(target.name)) {
                player.target = null;
                return;
            }

            if(System.currentTimeMillis() - this.lastRetargetTime >= BotController.chaseIntervalMs && OptionsForm.mapIndex == 0) {
                attackPlayer(target, BotController.chaseDelayMs);
                this.lastRetargetTime = System.currentTimeMillis();
            }

            Tower skill;
            if(Actor.useSkills) {
                skill = currentSkill;
            } else {
                skill = Actor.getLocalPlayer().equippedSkill;
            }

            if(skill != null) {
                if(skill.isCoolingDown()) {
                    if(BotController.hasItemOfType(545) && Actor.autoCast && Actor.getLocalPlayer().pendingCast == null) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index >= 67 && candidate.template.index <= 72 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                GameHelper.sleep(500L);
                            }
                        }
                    }

                    if(Actor.useSkills) {
                        if(player.playerClass.classId == 3) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 24 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs) {
                                    targetList.removeAllElements();
                                    targetList.addElement(target);
                                    skill = candidate;
                                    NetworkClient.getInstance().sendShortC(candidate.template.index);
                                    NetworkClient.getInstance().sendCardsAndSlots(new ObjectList(), targetList, 2);
                                    candidate.lastShotTime = System.currentTimeMillis();
                                    candidate.flashing = true;
                                    if(!BotController.castDisabled) {
                                        player.castSkill(Game.skillDefs[candidate.template.index], 0);
                                    }
                                }
                            }
                        }

                        if(player.playerClass.classId == 6) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.kind == 2 && (candidate.template.index < 67 || candidate.template.index > 72) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 4) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.kind == 2 && candidate.template.kind != 31 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 3) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 25 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 2) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && (candidate.template.index == 13 || candidate.template.index == 16 || candidate.template.index == 15) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 1) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && (candidate.template.index == 7 || candidate.template.index == 6) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 5) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && (candidate.template.index == 42 || candidate.template.index == 43) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }
                    } else {
                        if(player.playerClass.classId == 2) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 16 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }

                        if(player.playerClass.classId == 6) {
                            for(int i = 0; i < player.skills.size(); ++i) {
                                Tower candidate;
                                if((candidate = (Tower)player.skills.elementAt(i)) != null && (candidate.template.index == 51 || candidate.template.index == 52) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                    skill = candidate;
                                    GameHelper.sleep(500L);
                                }
                            }
                        }
                    }
                }

                int rangeX = skill.baseRange;
                int rangeY = skill.baseDamage;
                if(skill.template.kind == 2) {
                    NetworkClient.getInstance().sendShortC(skill.template.index);
                    NetworkClient.getInstance().sendFlagFy();
                    skill.lastShotTime = System.currentTimeMillis();
                    skill.flashing = true;
                    if(!BotController.castDisabled) {
                        player.castSkill(Game.skillDefs[skill.template.index], 0);
                    }

                    GameHelper.sleep(500L);
                    return;
                }

                pvpSetup:
                {
                    if(!Settings.isPvpMode()) {
                        teamSetup:
                        {
                            switch(OptionsForm.modeIndex) {
                                case 0:
                                    if(Actor.getLocalPlayer().groupId == target.id && Actor.getLocalPlayer().id == target.groupId) {
                                        break;
                                    }

                                    NetworkClient.getInstance().sendIntS(target.id);
                                    break pvpSetup;
                                case 1:
                                    break;
                                case 3:
                                    break teamSetup;
                                default:
                                    break pvpSetup;
                            }

                            if(Actor.getLocalPlayer().team != 3 || target.team != 3) {
                                NetworkClient.getInstance().sendIntV(3);
                                break pvpSetup;
                            }
                        }

                        if(Actor.getLocalPlayer().team != 3) {
                            NetworkClient.getInstance().sendIntV(3);
                        }
                    }
                }

                targetList.removeAllElements();
                targetList.addElement(target);
                if(OptionsForm.speedIndex == 1) {
                    if(OptionsForm.mapIndex != 1) {
                        for(int i = 0; i < Game.players.size() && targetList.size() < skill.maxLevel; ++i) {
                            Actor other;
                            if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(target) && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || player.groupId >= 0 && player.groupId == other.id || player.altGroupId >= 0 && player.altGroupId == other.id) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && ItemListScreen.containsItem(other.name)) {
                                targetList.addElement(other);
                            }
                        }
                    } else {
                        for(int i = 0; i < Game.players.size() && targetList.size() < skill.maxLevel; ++i) {
                            Actor other;
                            if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(player) && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || player.groupId >= 0 && player.groupId == other.id || player.altGroupId >= 0 && player.altGroupId == other.id) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && isInsideView(other) && ItemListScreen.containsItem(other.name)) {
                                targetList.addElement(other);
                            }
                        }

                        for(int i = 0; i < Game.players.size() && targetList.size() < skill.maxLevel; ++i) {
                            Actor other;
                            if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(target) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && isNearby(other, target)) {
                                targetList.addElement(other);
                            }
                        }
                    }
                } else if(OptionsForm.mapIndex != 1) {
                    for(int i = 0; i < Game.players.size() && targetList.size() < skill.maxLevel; ++i) {
                        Actor other;
                        if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(target) && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || player.groupId >= 0 && player.groupId == other.id || player.altGroupId >= 0 && player.altGroupId == other.id) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && target.posX - rangeX <= other.posX && other.posX <= target.posX + rangeX && target.posY - rangeY <= other.posY && other.posY <= target.posY + rangeY) {
                            targetList.addElement(other);
                        }
                    }

                    for(int i = 0; i < Game.players.size() && targetList.size() < skill.maxLevel; ++i) {
                        Actor other;
                        if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(target) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && isNearby(other, target)) {
                            targetList.addElement(other);
                        }
                    }
                } else {
                    for(int i = 0; i < Game.players.size() && targetList.size() < skill.maxLevel; ++i) {
                        Actor other;
                        if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(player) && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || player.groupId >= 0 && player.groupId == other.id || player.altGroupId >= 0 && player.altGroupId == other.id) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && isInsideView(other)) {
                            targetList.addElement(other);
                        }
                    }

                    for(int i = 0; i < Game.players.size() && targetList.size() < skill.maxLevel; ++i) {
                        Actor other;
                        if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(target) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && isNearby(other, target)) {
                            targetList.addElement(other);
                        }
                    }
                }

                if(targetList.size() > 0 && System.currentTimeMillis() - skill.lastShotTime >= skill.cooldownMs) {
                    NetworkClient.getInstance().sendShortC(skill.template.index);
                    NetworkClient.getInstance().sendCardsAndSlots(new ObjectList(), targetList, 2);
                    skill.lastShotTime = System.currentTimeMillis();
                    skill.flashing = true;
                    if(!BotController.castDisabled) {
                        player.castSkill(Game.skillDefs[skill.template.index], 0);
                    }
                }
            }
        }
    }

    protected void attackTarget(int mode) {
        Actor player = Actor.getLocalPlayer();
        if(!hasFreezeEffect() && !hasStunEffect()) {
            Actor target;
            if((target = player.target) == null && this.waitingForTarget) {
                this.waitingForTarget = false;
                NetworkClient.getInstance().sendIntV(0);
            }

            if(player.target == null) {
                if(mode == 1) {
                    findClosestPlayer();
                } else if(mode == 0) {
                    findBestTarget(player);
                } else if(mode == 2 || mode == 3) {
                    findTargetPlayer();
                }

                if(mode == 3 && player.target == null) {
                    this.chooseTarget(-1, this.buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                    return;
                }
            } else if(currentSkill != null) {
                resetTargetState(target);
                Tower skill;
                if(mode == 1) {
                    skill = Actor.getLocalPlayer().equippedSkill;
                } else {
                    skill = currentSkill;
                }

                if(currentSkill.isCoolingDown() && mode != 1) {
                    if(player.playerClass.classId == 3) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 25 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                GameHelper.sleep(500L);
                            }

                            Tower instant;
                            if((instant = (Tower)player.skills.elementAt(i)) != null && instant.template.index == 24 && System.currentTimeMillis() - instant.lastShotTime >= instant.cooldownMs) {
                                targetList.removeAllElements();
                                targetList.addElement(target);
                                skill = instant;
                                NetworkClient.getInstance().sendShortC(instant.template.index);
                                NetworkClient.getInstance().sendCardsAndSlots(new ObjectList(), targetList, 2);
                                instant.lastShotTime = System.currentTimeMillis();
                                instant.flashing = true;
                                if(!BotController.castDisabled) {
                                    player.castSkill(Game.skillDefs[instant.template.index], 0);
                                }
                            }
                        }
                    }

                    if(player.playerClass.classId == 1) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 7 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                GameHelper.sleep(500L);
                            }
                        }
                    }

                    if(player.playerClass.classId == 2) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 16 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                GameHelper.sleep(500L);
                            }
                        }
                    }

                    if(player.playerClass.classId == 4) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 34 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                GameHelper.sleep(500L);
                            }
                        }
                    }

                    if(player.playerClass.classId == 5) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.index == 43 && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                GameHelper.sleep(500L);
                            }
                        }
                    }

                    if(player.playerClass.classId == 6) {
                        for(int i = 0; i < player.skills.size(); ++i) {
                            Tower candidate;
                            if((candidate = (Tower)player.skills.elementAt(i)) != null && candidate.template.kind == 2 && (candidate.template.index < 67 || candidate.template.index > 72) && System.currentTimeMillis() - candidate.lastShotTime >= candidate.cooldownMs - 300L) {
                                skill = candidate;
                                GameHelper.sleep(500L);
                            }
                        }
                    }
                }

                if(skill.template.kind == 2) {
                    if(System.currentTimeMillis() - skill.lastShotTime >= skill.cooldownMs) {
                        NetworkClient.getInstance().sendShortC(skill.template.index);
                        NetworkClient.getInstance().sendFlagFy();
                        skill.lastShotTime = System.currentTimeMillis();
                        skill.flashing = true;
                        GameHelper.sleep(100L);
                        return;
                    }
                } else {
                    if((skill.template.kind == 1 || skill.template.kind == 3) && (Math.abs(player.posX - target.posX) > skill.baseRange || Math.abs(player.posY - target.posY) > skill.baseDamage)) {
                        if(mode != 1 && mode != 2 && mode != 3 && mode != -1) {
                            return;
                        }

                        if(System.currentTimeMillis() - this.lastRetargetTime >= 300L) {
                            attackPlayer(target, 25L);
                            this.lastRetargetTime = System.currentTimeMillis();
                            return;
                        }
                    }

                    useHealingItems();
                    if(ItemListScreen.containsItem(target.name) && (mode == 2 || mode == 3)) {
                        if(!BotController.partyPvp) {
                            if(player.team != 3 && target.team != 3) {
                                NetworkClient.getInstance().sendIntV(3);
                                this.waitingForTarget = true;
                            }
                        } else if(Actor.getLocalPlayer().groupId != target.id || Actor.getLocalPlayer().id != target.groupId) {
                            NetworkClient.getInstance().sendIntS(target.id);
                        }
                    }

                    int rangeX = skill.baseRange;
                    int rangeY = skill.baseDamage;
                    targetList.removeAllElements();
                    secondaryTargets.removeAllElements();
                    targetList.addElement(target);

                    for(int i = 0; i < Game.players.size() && secondaryTargets.size() + targetList.size() < skill.maxLevel; ++i) {
                        Actor other;
                        if((other = (Actor)Game.players.elementAt(i)).hp > 0 && other.type != 14 && other.type != 5 && other.type != 15 && !other.equals(target) && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || player.groupId >= 0 && player.groupId == other.id || player.altGroupId >= 0 && player.altGroupId == other.id || other.groupId == player.id) && !BotController.isKnownPlayer(other.name) && !SavedNameEditor.containsName(other.name) && target.posX - rangeX <= other.posX && other.posX <= target.posX + rangeX && target.posY - rangeY <= other.posY && other.posY <= target.posY + rangeY) {
                            targetList.addElement(other);
                        }
                    }

                    for(int i = 0; i < Game.objects.size() && secondaryTargets.size() + targetList.size() < skill.maxLevel; ++i) {
                        GameObject monster;
                        if((monster = (GameObject)Game.objects.elementAt(i)).state != 0 && monster.state != 1 && target.posX - 100 <= monster.screenX && monster.screenX <= target.posX + 100 && target.posY - 50 <= monster.screenY && monster.screenY <= target.posY + 50 && matchesFlags(monster.priority, 8)) {
                            secondaryTargets.addElement(monster);
                        }
                    }

                    // the skill is selected (41) before the attack packet, as the other attack sites do: the zone
                    // change (moveToMap) called here with the skill's index took the player to the zone numbered as the skill
                    NetworkClient.getInstance().sendShortC(skill.template.index);
                    NetworkClient.getInstance().sendCardsAndSlots(secondaryTargets, targetList, 2);
                }

                if(System.currentTimeMillis() - skill.lastShotTime >= skill.cooldownMs) {
                    skill.lastShotTime = System.currentTimeMillis();
                    skill.flashing = true;
                }
            }
        }
    }

}
