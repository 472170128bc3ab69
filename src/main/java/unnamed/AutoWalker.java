package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class AutoWalker {
    public boolean active;
    public boolean passive;
    private byte mode;
    private int prevX;
    private int prevY;
    public int lastX;
    public int lastY;
    private static SyncList blockedList;
    private boolean waitingSwitch;
    private static long waitStartTime;
    private long lastUseTime;
    private static boolean waiting;
    public static Tower activeSkill;
    private long lastActionTime;
    static long lastSwapTime;
    private static long lastAttemptTime;
    public int targetIndex;
    public int cachedStep;
    public long energy;
    public AutoWalker nextTask;
    public long lastCheckTime;
    public int maxSteps;
    public static boolean interrupted;
    public static SyncList pendingDrops;
    private DataInputStream dataStream;
    private ByteArrayInputStream inputBuffer;
    public static SyncList nearbyItems;
    public static SyncList nearbyTargets;
    private static SyncList candidates;
    private long lastPathTime;
    private static final String alertText;
    private static final String logPrefixB;
    private static final String logSuffix;
    private static final String prefixChat;
    private static final String logPrefixA;
    private static final String blockedText;

    public void resetState() {
        this.cachedStep = -1;
        this.targetIndex = -1;
        this.nextTask = null;
        AutoWalker.activeSkill = Player2.getLocalPlayer().weapon;
        GameBot.levelIndex = -1;
        GameBot.routeIndex = 0;
        this.maxSteps = Player2.getLocalPlayer().stance;
        this.energy = Player2.getLocalPlayer().stage;
        this.lastCheckTime = System.currentTimeMillis();
        AutoWalker.interrupted = false;
        this.active = false;
        this.onStart();
    }
    
    private static boolean isNear(final Player2 player, final Player2 other) {
        return Math.abs(player.posX - other.posX) <= 50 && Math.abs(player.posY - other.posY) <= 50;
    }
    
    protected final void switchTarget(int currentLevel) {
        if (!this.active || GameBot.leaderName == null || Player2.getLocalPlayer().name.equals(GameBot.leaderName)) {
            int index = GameBot.indexOfItemType(37);
            if (index == -1) {
                index = GameBot.indexOfItemType(35);
            }
            long retryDelay;
            if (index != -1) {
                retryDelay = 2000L;
            }
            else {
                retryDelay = 3000L;
            }
            if (System.currentTimeMillis() - AutoWalker.lastAttemptTime <= retryDelay) {
                this.targetIndex = Config.currentLevel;
                BotController.sleepMs(100L);
                return;
            }
            final World world = World.getInstance();
            final Player2 byType = World.findByType(13);
            if (byType != null && byType.status != 15) {
                if (index == -1 && (Math.abs(byType.posX - Player2.getLocalPlayer().posX) > 22 || Math.abs(byType.posY - Player2.getLocalPlayer().posY) > 22)) {
                    Player2.moveTo(byType.posX, byType.posY);
                    BotController.sleepMs(100L);
                }
            }
            else if (Config.currentMap != 99 && Config.currentMap != 103 && Config.currentMap != 134 && Config.currentMap != 135 && Config.currentMap != 136 && Config.currentMap != 137) {
                this.targetIndex = Config.currentLevel;
                return;
            }
            if (index != -1) {
                World.getInstance().requestLevelIds();
            }
            else {
                index = -1;
                ServerLink.getInstance().sendEmpty36();
            }
            for (int i = 0; i < 50; ++i) {
                BotController.sleepMs(100L);
                if (World.getInstance().levelIds != null) {
                    break;
                }
            }
            if (World.getInstance().levelIds == null) {
                this.targetIndex = Config.currentLevel;
                return;
            }
            int targetLevel = -1;
            if (currentLevel < 0) {
                currentLevel = world.levelIds.length - 1;
            }
            else if (currentLevel >= world.levelIds.length) {
                currentLevel = 0;
            }
            if (this instanceof RangedBot) {
                targetLevel = (currentLevel / 5 + 1) * 5 % world.levelIds.length;
            }
            else {
                int lowest = -1;
                for (int j = (currentLevel + 1) % world.levelIds.length; j != currentLevel; j = (j + 1) % world.levelIds.length) {
                    if (lowest == -1 || world.levelIds[j] < lowest) {
                        lowest = world.levelIds[j];
                        targetLevel = j;
                    }
                }
            }
            ServerLink.getInstance().sendCPacketD(targetLevel, index);
            Config.waitFor(3000L);
            this.targetIndex = targetLevel;
            if (this.isFollowing()) {
                ServerLink.getInstance().sendStringG(AutoWalker.prefixChat + targetLevel);
            }
            int k = 0;
            while (Config.currentLevel != targetLevel) {
                if (k >= 5) {
                    break;
                }
                ++k;
                if (MainCanvas.tickCounter > 0) {
                    final int tickCounter = MainCanvas.tickCounter;
                    MainCanvas.tickCounter = 0;
                    BotController.sleepMs(tickCounter * 1000L);
                }
                else {
                    BotController.sleepMs(3000L);
                }
                System.out.println(AutoWalker.logPrefixA + k + AutoWalker.logSuffix + targetLevel);
                ServerLink.getInstance().sendCPacketD(targetLevel, index);
                Config.waitFor(3000L);
            }
            AutoWalker.lastAttemptTime = System.currentTimeMillis();
        }
    }
    
    public void handleInput(final int mapId, final int level, final int x, final int y) {
        if ((mapId < 139 || mapId > 148) && Config.currentMap >= 139 && Config.currentMap <= 148) {
            retreat();
            return;
        }
        if (Config.currentMap != mapId) {
            if (!Config.isLevelAllowed(mapId)) {
                if (Config.isSpecialLevel(mapId)) {
                    BotController.sleepMs(100L);
                }
                return;
            }
            BotController.sleepMs(100L);
        }
        else if (Config.currentLevel != level) {
            if (level == -1) {
                if (GameBot.travelMode) {
                    final int[] levelRoute = GameBot.levelRoute;
                    GameBot.routeIndex = 0;
                    this.targetIndex = levelRoute[0];
                    this.moveTo(this.targetIndex);
                }
                else {
                    this.switchTarget(level);
                }
            }
            else if (level >= 0) {
                this.moveTo(level);
            }
        }
        else if (x > 0 && y > 0) {
            if (this instanceof MeleeBot) {
                Player2.moveTo(x, y);
            }
            else {
                this.goToItem(findNearestItem(x, y));
            }
        }
    }
    
    private static boolean matchesType(final Entity entity, final int typeId) {
        return (entity.typeId != 202 || entity.phase != 8) && entity.typeId != 225 && (typeId < 0 || entity.typeId == typeId);
    }
    
    private static Player2 findTarget() {
        final Player2 local = Player2.getLocalPlayer();
        Player2 found = null;
        for (int i = 0; i < World.players.size(); ++i) {
            final Player2 player = (Player2) World.players.elementAt(i);
            if (player.health > 0 && player.status != 14 && player.status != 5 && player.status != 15 && !GameBot.isIgnoredName(player.name) && !NameListScreen.containsEntry(player.name) && EntryListMenu.containsEntry(player.name)) {
                found = player;
            }
        }
        local.target = found;
        return found;
    }
    
    private static Player2 findFallbackTarget() {
        final Player2 local = Player2.getLocalPlayer();
        for (int i = 0; i < World.players.size(); ++i) {
            final Player2 player = (Player2) World.players.elementAt(i);
            if (player != null && !isInactive(player) && player != Player2.getLocalPlayer()) {
                if (Config.isAlternateMode()) {
                    if (!player.isBusy() && !NameListScreen.containsEntry(player.name) && ((local.team == 4 && player.team == 5) || (local.team == 5 && player.team == 4))) {
                        if (!hasAnyEnemy()) {
                            Player2.getLocalPlayer().target = player;
                            return player;
                        }
                        if (EntryListMenu.containsEntry(player.name)) {
                            Player2.getLocalPlayer().target = player;
                            return player;
                        }
                    }
                }
                else {
                    if (GameBot.isIgnoredName(player.name)) {
                        continue;
                    }
                    if (NameListScreen.containsEntry(player.name)) {
                        continue;
                    }
                    if (SettingsForm4.dChoice == 2) {
                        if (player.team != 3 && Player2.getLocalPlayer().id != player.followId && player.team != 1) {
                            continue;
                        }
                        if (SettingsForm4.fChoice == 1) {
                            if (SettingsForm4.eChoice == 1) {
                                if (!EntryListMenu.containsEntry(player.name) || !isInView(player)) {
                                    continue;
                                }
                                Player2.getLocalPlayer().target = player;
                                return player;
                            }
                            else {
                                if (!EntryListMenu.containsEntry(player.name)) {
                                    continue;
                                }
                                Player2.getLocalPlayer().target = player;
                                return player;
                            }
                        }
                        else if (SettingsForm4.eChoice == 1) {
                            if (!isInView(player)) {
                                continue;
                            }
                            Player2.getLocalPlayer().target = player;
                            return player;
                        }
                        else {
                            Player2.getLocalPlayer().target = player;
                            return player;
                        }
                    }
                    else if (SettingsForm4.fChoice == 1) {
                        if (SettingsForm4.eChoice == 1) {
                            if (!EntryListMenu.containsEntry(player.name) || !isInView(player)) {
                                continue;
                            }
                            Player2.getLocalPlayer().target = player;
                            return player;
                        }
                        else {
                            if (!EntryListMenu.containsEntry(player.name)) {
                                continue;
                            }
                            Player2.getLocalPlayer().target = player;
                            return player;
                        }
                    }
                    else if (SettingsForm4.eChoice == 1) {
                        if (!isInView(player)) {
                            continue;
                        }
                        Player2.getLocalPlayer().target = player;
                        return player;
                    }
                    else {
                        Player2.getLocalPlayer().target = player;
                        return player;
                    }
                }
            }
        }
        return null;
    }
    
    protected static boolean isSelfInactive() {
        return isInactive(Player2.getLocalPlayer());
    }
    
    protected boolean hasReachableTarget() {
        final Player2 local = Player2.getLocalPlayer();
        int maxDistance = GameBot.maxDistance;
        if (GameBot.maxDistance < 0) {
            maxDistance = -1;
        }
        for (int i = 0; i < World.actors.size(); ++i) {
            final Actor actor = (Actor) World.actors.elementAt(i);
            if (!actor.active && ((local.zone.zoneType == 1 && actor.info.typeId == 218) || actor.info.category == 19 || (GameBot.isPendingItem(actor.info) && (GameBot.countEmptySlots() > 2 || (actor.info.enabled && GameBot.hasItemOfType(actor.info.typeId))))) && (maxDistance < 0 || TrigMath.distance(local.posX, local.posY, actor.x, actor.y) < maxDistance) && !this.isNearAlly(actor.x, actor.y)) {
                return true;
            }
        }
        return false;
    }
    
    protected static void clearTargets(final boolean waitForParty) {
        final Player2 local = Player2.getLocalPlayer();
        if (GameBot.emergencyMode && local.pendingCount > 0) {
            AutoWalker.pendingDrops.removeAllElements();
            AutoWalker.interrupted = false;
            SignalGate.enabled = true;
            ServerLink.getInstance().sendEmptyR();
            SignalGate.enabled = false;
            return;
        }
        if (waitForParty) {
            if (AutoWalker.waiting) {
                if (System.currentTimeMillis() - AutoWalker.waitStartTime < 2000L) {
                    return;
                }
                AutoWalker.waiting = false;
            }
            else if (Player2.partyMode && World.partyMembers.size() > 0) {
                for (int i = 0; i < World.partyMembers.size(); ++i) {
                    final Ally ally = (Ally) World.partyMembers.elementAt(i);
                    if (ally.id != local.id && ally.character != null && ally.character.health > 0 && ally.character.zone.zoneType == 6) {
                        GameBot.sendChatMessage(AutoWalker.alertText);
                        AutoWalker.waitStartTime = System.currentTimeMillis();
                        AutoWalker.waiting = true;
                        return;
                    }
                }
            }
        }
        AutoWalker.pendingDrops.removeAllElements();
        AutoWalker.interrupted = false;
        SignalGate.enabled = true;
        ServerLink.getInstance().sendEmptyF();
        Config.resetSelection();
        SignalGate.enabled = false;
    }
    
    protected boolean isNearBlocker(final int flags, final int x, final int y) {
        if (flags >= 4) {
            return false;
        }
        for (int i = 0; i < AutoWalker.pendingDrops.size(); ++i) {
            final Entity entity = (Entity) AutoWalker.pendingDrops.elementAt(i);
            if (entity.kind == 0 || entity.quantity <= 0 || entity.phase == 0) {
                AutoWalker.pendingDrops.removeElement(entity);
                --i;
            }
            else if (entity.kind != 3 && ((entity.flagged && (flags & 0x6) != 0x6) || (entity.kind == 1 && (flags & 0x2) == 0x0) || (entity.kind == 2 && (flags & 0x4) == 0x0)) && TrigMath.absValue(x - entity.posX) <= 200 && TrigMath.absValue(y - entity.posY) <= 100) {
                return true;
            }
        }
        return false;
    }
    
    protected final void goToItem(final Entity entity) {
        if (entity != null) {
            int posX = entity.posX;
            int posY = entity.posY;
            final Player2 local = Player2.getLocalPlayer();
            if (Config.currentMap == 35) {
                if (entity.posX == 1428 && entity.posY == 528) {
                    posX = 1452;
                    posY = 552;
                }
                else if (entity.posX == 1284 && entity.posY == 528) {
                    posX = 1308;
                    posY = 552;
                }
                else if (entity.posX == 1836 && entity.posY == 648) {
                    posX = 1812;
                    posY = 672;
                }
            }
            else if (Config.currentMap == 37) {
                if ((entity.posX == 876 || entity.posX == 900) && entity.posY == 408) {
                    posX = 900;
                    posY = 432;
                }
                else if ((entity.posX == 828 || entity.posX == 852) && entity.posY == 360) {
                    posX = 852;
                    posY = 384;
                }
                else if ((entity.posX == 924 || entity.posX == 876) && entity.posY == 624) {
                    posX = 924;
                    posY = 648;
                }
                else if ((entity.posX == 732 && entity.posY == 600) || (entity.posX == 756 && entity.posY == 576)) {
                    posX = 756;
                    posY = 600;
                }
            }
            if (Player2.canMoveTo(posX, Config.tileY(posX, posY))) {
                this.prevY = this.lastY;
                this.prevX = this.lastX;
                this.lastX = local.posX;
                this.lastY = local.posY;
                local.targetEntity = entity;
                BotController.sleepMs(100L);
            }
            else {
                local.targetEntity = null;
            }
        }
    }
    
    public void collectNearby(final int typeId) {
        final Player2 local = Player2.getLocalPlayer();
        if (hasStunEffect()) {
            return;
        }
        AutoWalker.candidates.removeAllElements();
        final int buildFlags = this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC);
        for (int i = 0; i < World.actors.size(); ++i) {
            final Actor actor = (Actor) World.actors.elementAt(i);
            if (!actor.active && ((local.zone.zoneType == 1 && actor.info.typeId == 218) || ((GameBot.isPendingItem(actor.info) || actor.info.typeId == typeId) && (GameBot.countEmptySlots() > 2 || actor.info.category == 19 || (actor.info.enabled && GameBot.hasItemOfType(actor.info.typeId))))) && !this.isNearBlocker(buildFlags, actor.x, actor.y) && !this.isNearAlly(actor.x, actor.y) && (GameBot.maxDistance < 0 || TrigMath.distance(local.posX, local.posY, actor.x, actor.y) < GameBot.maxDistance)) {
                AutoWalker.candidates.addElement(actor);
            }
        }
        if (AutoWalker.candidates.size() > 0) {
            final int posX = local.posX;
            final int posY = local.posY;
            final Entity targetEntity = local.targetEntity;
            int j = 0;
            candidateLoop:
            while (j < AutoWalker.candidates.size()) {
                final Actor actor2 = (Actor) AutoWalker.candidates.elementAt(j);
                Player2.moveTo(actor2.x, Config.tileY(actor2.x, actor2.y));
                local.targetActor = actor2;
                int attempts = 0;
                while (true) {
                    if (attempts < 4 && actor2.state != 2 && !actor2.active) {
                        ServerLink.getInstance().sendShortF(actor2.typeId);
                        if (!SignalGate.waitBriefly()) {
                            if (!this.isNearAlly(local.posX, local.posY) && local.health > 0) {
                                ++attempts;
                                continue;
                            }
                            // stop collecting altogether when an ally is near or the player died
                            break candidateLoop;
                        }
                    }
                    actor2.active = true;
                    actor2.timer = System.currentTimeMillis();
                    ++j;
                    continue candidateLoop;
                }
            }
            Player2.moveTo(posX, posY);
            local.targetEntity = targetEntity;
        }
    }
    
    public static void addItem(final Entity entity) {
        if (!entity.flagged && (entity.phase == 0 || entity.kind == 3 || entity.spacing == entity.getDef().step)) {
            return;
        }
        if (!entity.flagged && entity.kind == 0) {
            if (entity.spacing == 10 * entity.getDef().step) {
                entity.kind = 1;
            }
            else if (entity.spacing == 100 * entity.getDef().step || entity.typeId == 89) {
                entity.kind = 2;
            }
            else {
                return;
            }
        }
        if (!AutoWalker.pendingDrops.contains(entity)) {
            AutoWalker.pendingDrops.addElement(entity);
        }
    }
    
    protected final void processCombat() {
        final Player2 local = Player2.getLocalPlayer();
        if (local.mana >= SettingsForm4.fieldValue && SettingsForm4.secondFlag && System.currentTimeMillis() - this.lastUseTime >= 1500L && GameBot.findItemOfType(257) != null) {
            this.lastUseTime = System.currentTimeMillis();
            ServerLink.getInstance().sendItemSlot(GameBot.findItemOfType(257).rank);
        }
        if (hasStunEffect() || hasActiveEffect()) {
            return;
        }
        final Player2 target = local.target;
        AutoWalker.nearbyTargets.removeAllElements();
        AutoWalker.nearbyItems.removeAllElements();
        if (target == null) {
            if (Player2.getLocalPlayer().team == 3 && SettingsForm4.dChoice != 3) {
                ServerLink.getInstance().sendByteL(0);
            }
            final Player2 fallbackTarget;
            if ((fallbackTarget = findFallbackTarget()) != null || SettingsForm4.hChoice != 0) {
                BotController.setPlayerTarget(fallbackTarget);
                if (SettingsForm4.eChoice == 0) {
                    moveToward(fallbackTarget, 10L);
                }
                return;
            }
            if (GameBot.autoCollect) { // the bot menu's auto-collect switch (136): the ground items first
                this.collectNearby(-1);
            }
            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
            return;
        }
        else {
            if (SettingsForm4.eChoice == 1 && !isInView(target)) {
                local.target = null;
                return;
            }
            if (NameListScreen.containsEntry(target.name)) {
                local.target = null;
                return;
            }
            if (SettingsForm4.fChoice == 1 && !EntryListMenu.containsEntry(target.name)) {
                local.target = null;
                return;
            }
            if (System.currentTimeMillis() - this.lastActionTime >= GameBot.repathIntervalMs && SettingsForm4.eChoice == 0) {
                moveToward(target, GameBot.moveDelayMs);
                this.lastActionTime = System.currentTimeMillis();
            }
            Tower tower;
            if (Player2.fastMode) {
                tower = AutoWalker.activeSkill;
            }
            else {
                tower = Player2.getLocalPlayer().weapon;
            }
            if (tower != null) {
                if (tower.isCoolingDown()) {
                    if (GameBot.hasItemOfType(545) && Player2.bonusEnabled && Player2.getLocalPlayer().dialogTarget == null) {
                        for (int i = 0; i < local.skillList.size(); ++i) {
                            final Tower element = (Tower) local.skillList.elementAt(i);
                            if (element != null && element.type.index >= 67 && element.type.index <= 72 && System.currentTimeMillis() - element.lastFiredMs >= element.cooldownMs - 300L) {
                                tower = element;
                                BotController.sleepMs(500L);
                            }
                        }
                    }
                    if (Player2.fastMode) {
                        if (local.zone.zoneType == 3) {
                            for (int j = 0; j < local.skillList.size(); ++j) {
                                final Tower element2 = (Tower) local.skillList.elementAt(j);
                                if (element2 != null && element2.type.index == 24 && System.currentTimeMillis() - element2.lastFiredMs >= element2.cooldownMs) {
                                    AutoWalker.nearbyTargets.removeAllElements();
                                    AutoWalker.nearbyTargets.addElement(target);
                                    tower = element2;
                                    ServerLink.getInstance().sendShort41(element2.type.index);
                                    ServerLink.getInstance().sendListsByMode(new SyncList(), AutoWalker.nearbyTargets, 2);
                                    element2.lastFiredMs = System.currentTimeMillis();
                                    element2.flashing = true;
                                    if (!GameBot.manualMode) {
                                        local.castSkill(World.skillSlots[element2.type.index], 0);
                                    }
                                }
                            }
                        }
                        if (local.zone.zoneType == 6) {
                            for (int k = 0; k < local.skillList.size(); ++k) {
                                final Tower element3 = (Tower) local.skillList.elementAt(k);
                                if (element3 != null && element3.type.kind == 2 && (element3.type.index < 67 || element3.type.index > 72) && System.currentTimeMillis() - element3.lastFiredMs >= element3.cooldownMs - 300L) {
                                    tower = element3;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                        if (local.zone.zoneType == 4) {
                            for (int l = 0; l < local.skillList.size(); ++l) {
                                final Tower element4 = (Tower) local.skillList.elementAt(l);
                                if (element4 != null && element4.type.kind == 2 && element4.type.kind != 31 && System.currentTimeMillis() - element4.lastFiredMs >= element4.cooldownMs - 300L) {
                                    tower = element4;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                        if (local.zone.zoneType == 3) {
                            for (int n = 0; n < local.skillList.size(); ++n) {
                                final Tower element5 = (Tower) local.skillList.elementAt(n);
                                if (element5 != null && element5.type.index == 25 && System.currentTimeMillis() - element5.lastFiredMs >= element5.cooldownMs - 300L) {
                                    tower = element5;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                        if (local.zone.zoneType == 2) {
                            for (int n2 = 0; n2 < local.skillList.size(); ++n2) {
                                final Tower element6 = (Tower) local.skillList.elementAt(n2);
                                if (element6 != null && (element6.type.index == 13 || element6.type.index == 16 || element6.type.index == 15) && System.currentTimeMillis() - element6.lastFiredMs >= element6.cooldownMs - 300L) {
                                    tower = element6;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                        if (local.zone.zoneType == 1) {
                            for (int n3 = 0; n3 < local.skillList.size(); ++n3) {
                                final Tower element7 = (Tower) local.skillList.elementAt(n3);
                                if (element7 != null && (element7.type.index == 7 || element7.type.index == 6) && System.currentTimeMillis() - element7.lastFiredMs >= element7.cooldownMs - 300L) {
                                    tower = element7;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                        if (local.zone.zoneType == 5) {
                            for (int n4 = 0; n4 < local.skillList.size(); ++n4) {
                                final Tower element8 = (Tower) local.skillList.elementAt(n4);
                                if (element8 != null && (element8.type.index == 42 || element8.type.index == 43) && System.currentTimeMillis() - element8.lastFiredMs >= element8.cooldownMs - 300L) {
                                    tower = element8;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                    }
                    else {
                        if (local.zone.zoneType == 2) {
                            for (int n5 = 0; n5 < local.skillList.size(); ++n5) {
                                final Tower element9 = (Tower) local.skillList.elementAt(n5);
                                if (element9 != null && element9.type.index == 16 && System.currentTimeMillis() - element9.lastFiredMs >= element9.cooldownMs - 300L) {
                                    tower = element9;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                        if (local.zone.zoneType == 6) {
                            for (int n6 = 0; n6 < local.skillList.size(); ++n6) {
                                final Tower element10 = (Tower) local.skillList.elementAt(n6);
                                if (element10 != null && (element10.type.index == 51 || element10.type.index == 52) && System.currentTimeMillis() - element10.lastFiredMs >= element10.cooldownMs - 300L) {
                                    tower = element10;
                                    BotController.sleepMs(500L);
                                }
                            }
                        }
                    }
                }
                final int baseRange = tower.baseRange;
                final int baseCapacity = tower.baseCapacity;
                if (tower.type.kind == 2) {
                    ServerLink.getInstance().sendShort41(tower.type.index);
                    ServerLink.getInstance().sendKByte();
                    tower.lastFiredMs = System.currentTimeMillis();
                    tower.flashing = true;
                    if (!GameBot.manualMode) {
                        local.castSkill(World.skillSlots[tower.type.index], 0);
                    }
                    BotController.sleepMs(500L);
                    return;
                }
                teamSetup: {
                    if (!Config.isAlternateMode()) {
                        switch (SettingsForm4.dChoice) {
                            case 0: {
                                if (Player2.getLocalPlayer().followId != target.id || Player2.getLocalPlayer().id != target.followId) {
                                    ServerLink.getInstance().sendIntW(target.id);
                                    break teamSetup;
                                }
                                break;
                            }
                            case 1: {
                                break;
                            }
                            case 3: {
                                if (local.team != 3) {
                                    ServerLink.getInstance().sendByteL(3);
                                }
                                break teamSetup;
                            }
                            default: {
                                break teamSetup;
                            }
                        }
                        if (local.team != 3 || target.team != 3) {
                            ServerLink.getInstance().sendByteL(3);
                        }
                    }
                }
                AutoWalker.nearbyTargets.removeAllElements();
                AutoWalker.nearbyTargets.addElement(target);
                if (SettingsForm4.fChoice == 1) {
                    if (SettingsForm4.eChoice != 1) {
                        for (int n7 = 0; n7 < World.players.size() && AutoWalker.nearbyTargets.size() < tower.slotCount; ++n7) {
                            final Player2 other = (Player2) World.players.elementAt(n7);
                            if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(target) && (other.team == 3 || local.team == 3 || (other.team == 1 && local.team == 1) || (local.followId >= 0 && local.followId == other.id) || (local.guardId >= 0 && local.guardId == other.id)) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && EntryListMenu.containsEntry(other.name)) {
                                AutoWalker.nearbyTargets.addElement(other);
                            }
                        }
                    }
                    else {
                        for (int n8 = 0; n8 < World.players.size() && AutoWalker.nearbyTargets.size() < tower.slotCount; ++n8) {
                            final Player2 other = (Player2) World.players.elementAt(n8);
                            if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(local) && (other.team == 3 || local.team == 3 || (other.team == 1 && local.team == 1) || (local.followId >= 0 && local.followId == other.id) || (local.guardId >= 0 && local.guardId == other.id)) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && isInView(other) && EntryListMenu.containsEntry(other.name)) {
                                AutoWalker.nearbyTargets.addElement(other);
                            }
                        }
                        for (int n9 = 0; n9 < World.players.size() && AutoWalker.nearbyTargets.size() < tower.slotCount; ++n9) {
                            final Player2 other = (Player2) World.players.elementAt(n9);
                            if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(target) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && isNear(other, target)) {
                                AutoWalker.nearbyTargets.addElement(other);
                            }
                        }
                    }
                }
                else if (SettingsForm4.eChoice != 1) {
                    for (int n10 = 0; n10 < World.players.size() && AutoWalker.nearbyTargets.size() < tower.slotCount; ++n10) {
                        final Player2 other = (Player2) World.players.elementAt(n10);
                        if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(target) && (other.team == 3 || local.team == 3 || (other.team == 1 && local.team == 1) || (local.followId >= 0 && local.followId == other.id) || (local.guardId >= 0 && local.guardId == other.id)) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && target.posX - baseRange <= other.posX && other.posX <= target.posX + baseRange && target.posY - baseCapacity <= other.posY && other.posY <= target.posY + baseCapacity) {
                            AutoWalker.nearbyTargets.addElement(other);
                        }
                    }
                    for (int n11 = 0; n11 < World.players.size() && AutoWalker.nearbyTargets.size() < tower.slotCount; ++n11) {
                        final Player2 other = (Player2) World.players.elementAt(n11);
                        if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(target) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && isNear(other, target)) {
                            AutoWalker.nearbyTargets.addElement(other);
                        }
                    }
                }
                else {
                    for (int n12 = 0; n12 < World.players.size() && AutoWalker.nearbyTargets.size() < tower.slotCount; ++n12) {
                        final Player2 other = (Player2) World.players.elementAt(n12);
                        if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(local) && (other.team == 3 || local.team == 3 || (other.team == 1 && local.team == 1) || (local.followId >= 0 && local.followId == other.id) || (local.guardId >= 0 && local.guardId == other.id)) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && isInView(other)) {
                            AutoWalker.nearbyTargets.addElement(other);
                        }
                    }
                    for (int n13 = 0; n13 < World.players.size() && AutoWalker.nearbyTargets.size() < tower.slotCount; ++n13) {
                        final Player2 other = (Player2) World.players.elementAt(n13);
                        if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(target) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && isNear(other, target)) {
                            AutoWalker.nearbyTargets.addElement(other);
                        }
                    }
                }
                if (AutoWalker.nearbyTargets.size() > 0 && System.currentTimeMillis() - tower.lastFiredMs >= tower.cooldownMs) {
                    ServerLink.getInstance().sendShort41(tower.type.index);
                    ServerLink.getInstance().sendListsByMode(new SyncList(), AutoWalker.nearbyTargets, 2);
                    tower.lastFiredMs = System.currentTimeMillis();
                    tower.flashing = true;
                    if (!GameBot.manualMode) {
                        local.castSkill(World.skillSlots[tower.type.index], 0);
                    }
                }
            }
        }
    }
    
    // true when entity kind is enabled in the bit mask (a negative mask allows every kind)
    private static boolean canUse(final int kind, final int mask) {
        return mask < 0 || (kind == 0 && (mask & 0x1) > 0) || (kind == 1 && (mask & 0x2) > 0) || (kind == 2 && (mask & 0x4) > 0) || (kind == 3 && (mask & 0x8) > 0);
    }
    
    protected void handleRoute(final int targetMode) {
        final Player2 local = Player2.getLocalPlayer();
        if (hasStunEffect() || hasActiveEffect()) {
            return;
        }
        Player2 target = local.target;
        if (local.target == null && this.waitingSwitch) {
            this.waitingSwitch = false;
            ServerLink.getInstance().sendByteL(0);
        }
        if (local.target == null) {
            if (targetMode == 1) {
                target = findFirstTarget();
            }
            else if (targetMode == 0) {
                target = findNearestTarget(local);
            }
            else if (targetMode == 2 || targetMode == 3) {
                target = findTarget();
            }
            if (targetMode == 3 && local.target == null) {
                this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                return;
            }
        }
        else if (AutoWalker.activeSkill != null) {
            assignTarget(target);
            Tower tower;
            if (targetMode == 1) {
                tower = Player2.getLocalPlayer().weapon;
            }
            else {
                tower = AutoWalker.activeSkill;
            }
            if (AutoWalker.activeSkill.isCoolingDown() && targetMode != 1) {
                if (local.zone.zoneType == 3) {
                    for (int i = 0; i < local.skillList.size(); ++i) {
                        final Tower element = (Tower) local.skillList.elementAt(i);
                        if (element != null && element.type.index == 25 && System.currentTimeMillis() - element.lastFiredMs >= element.cooldownMs - 300L) {
                            tower = element;
                            BotController.sleepMs(500L);
                        }
                        final Tower element2 = (Tower) local.skillList.elementAt(i);
                        if (element2 != null && element2.type.index == 24 && System.currentTimeMillis() - element2.lastFiredMs >= element2.cooldownMs) {
                            AutoWalker.nearbyTargets.removeAllElements();
                            AutoWalker.nearbyTargets.addElement(target);
                            tower = element2;
                            ServerLink.getInstance().sendShort41(element2.type.index);
                            ServerLink.getInstance().sendListsByMode(new SyncList(), AutoWalker.nearbyTargets, 2);
                            element2.lastFiredMs = System.currentTimeMillis();
                            element2.flashing = true;
                            if (!GameBot.manualMode) {
                                local.castSkill(World.skillSlots[element2.type.index], 0);
                            }
                        }
                    }
                }
                if (local.zone.zoneType == 1) {
                    for (int j = 0; j < local.skillList.size(); ++j) {
                        final Tower element3 = (Tower) local.skillList.elementAt(j);
                        if (element3 != null && element3.type.index == 7 && System.currentTimeMillis() - element3.lastFiredMs >= element3.cooldownMs - 300L) {
                            tower = element3;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 2) {
                    for (int k = 0; k < local.skillList.size(); ++k) {
                        final Tower element4 = (Tower) local.skillList.elementAt(k);
                        if (element4 != null && element4.type.index == 16 && System.currentTimeMillis() - element4.lastFiredMs >= element4.cooldownMs - 300L) {
                            tower = element4;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 4) {
                    for (int l = 0; l < local.skillList.size(); ++l) {
                        final Tower element5 = (Tower) local.skillList.elementAt(l);
                        if (element5 != null && element5.type.index == 34 && System.currentTimeMillis() - element5.lastFiredMs >= element5.cooldownMs - 300L) {
                            tower = element5;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 5) {
                    for (int n2 = 0; n2 < local.skillList.size(); ++n2) {
                        final Tower element6 = (Tower) local.skillList.elementAt(n2);
                        if (element6 != null && element6.type.index == 43 && System.currentTimeMillis() - element6.lastFiredMs >= element6.cooldownMs - 300L) {
                            tower = element6;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 6) {
                    for (int n3 = 0; n3 < local.skillList.size(); ++n3) {
                        final Tower element7 = (Tower) local.skillList.elementAt(n3);
                        if (element7 != null && element7.type.kind == 2 && (element7.type.index < 67 || element7.type.index > 72) && System.currentTimeMillis() - element7.lastFiredMs >= element7.cooldownMs - 300L) {
                            tower = element7;
                            BotController.sleepMs(500L);
                        }
                    }
                }
            }
            if (tower.type.kind == 2) {
                if (System.currentTimeMillis() - tower.lastFiredMs >= tower.cooldownMs) {
                    ServerLink.getInstance().sendShort41(tower.type.index);
                    ServerLink.getInstance().sendKByte();
                    tower.lastFiredMs = System.currentTimeMillis();
                    tower.flashing = true;
                    BotController.sleepMs(100L);
                    return;
                }
            }
            else {
                if ((tower.type.kind == 1 || tower.type.kind == 3) && (Math.abs(local.posX - target.posX) > tower.baseRange || Math.abs(local.posY - target.posY) > tower.baseCapacity)) {
                    if (targetMode != 1 && targetMode != 2 && targetMode != 3 && targetMode != -1) {
                        return;
                    }
                    if (System.currentTimeMillis() - this.lastActionTime >= 300L) {
                        moveToward(target, 25L);
                        this.lastActionTime = System.currentTimeMillis();
                        return;
                    }
                }
                useSupportItem();
                if (EntryListMenu.containsEntry(target.name) && (targetMode == 2 || targetMode == 3)) {
                    if (!GameBot.lockedTarget) {
                        if (local.team != 3 && target.team != 3) {
                            ServerLink.getInstance().sendByteL(3);
                            this.waitingSwitch = true;
                        }
                    }
                    else if (Player2.getLocalPlayer().followId != target.id || Player2.getLocalPlayer().id != target.followId) {
                        ServerLink.getInstance().sendIntW(target.id);
                    }
                }
                final int baseRange = tower.baseRange;
                final int baseCapacity = tower.baseCapacity;
                AutoWalker.nearbyTargets.removeAllElements();
                AutoWalker.nearbyItems.removeAllElements();
                AutoWalker.nearbyTargets.addElement(target);
                for (int n4 = 0; n4 < World.players.size() && AutoWalker.nearbyItems.size() + AutoWalker.nearbyTargets.size() < tower.slotCount; ++n4) {
                    final Player2 other = (Player2) World.players.elementAt(n4);
                    if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(target) && (other.team == 3 || local.team == 3 || (other.team == 1 && local.team == 1) || (local.followId >= 0 && local.followId == other.id) || (local.guardId >= 0 && local.guardId == other.id) || other.followId == local.id) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name) && target.posX - baseRange <= other.posX && other.posX <= target.posX + baseRange && target.posY - baseCapacity <= other.posY && other.posY <= target.posY + baseCapacity) {
                        AutoWalker.nearbyTargets.addElement(other);
                    }
                }
                for (int n5 = 0; n5 < World.entities.size() && AutoWalker.nearbyItems.size() + AutoWalker.nearbyTargets.size() < tower.slotCount; ++n5) {
                    final Entity entity = (Entity) World.entities.elementAt(n5);
                    if (entity.phase != 0 && entity.phase != 1 && target.posX - 100 <= entity.posX && entity.posX <= target.posX + 100 && target.posY - 50 <= entity.posY && entity.posY <= target.posY + 50 && canUse(entity.kind, 8)) {
                        AutoWalker.nearbyItems.addElement(entity);
                    }
                }
                ServerLink.getInstance().sendShort41(tower.type.index);
                ServerLink.getInstance().sendListsByMode(AutoWalker.nearbyItems, AutoWalker.nearbyTargets, 2);
            }
            if (System.currentTimeMillis() - tower.lastFiredMs >= tower.cooldownMs) {
                tower.lastFiredMs = System.currentTimeMillis();
                tower.flashing = true;
            }
        }
    }
    
    private static boolean isValidPair(final Player2 self, final Player2 other) {
        return other.status != 14 && other.status != 5 && other.status != 15 && (other.team == 3 || self.team == 3 || (other.team == 1 && self.team == 1) || (other.team == 5 && self.team == 4) || (other.team == 4 && self.team == 5) || (self.followId >= 0 && self.followId == other.id) || (self.guardId >= 0 && self.guardId == other.id) || (other.followId >= 0 && other.followId == self.id));
    }
    
    protected final void advanceWaypoint(final int flags, final boolean canLoop) {
        if (GameBot.levelIndex < 0 || GameBot.levelIndex >= GameBot.waypointsX[Config.currentMap].size()) {
            GameBot.levelIndex = 0;
        }
        while (true) {
            final int waypointX = (Integer) GameBot.waypointsX[Config.currentMap].elementAt(GameBot.levelIndex);
            final int waypointY = (Integer) GameBot.waypointsY[Config.currentMap].elementAt(GameBot.levelIndex);
            final Entity nearestItem = findNearestItem(waypointX, waypointY);
            if (!this.isNearBlocker(flags, waypointX, waypointY) && !this.isNearAlly(waypointX, waypointY) && nearestItem != null) {
                if (!this.isNearBlocker(flags, nearestItem.gridX, nearestItem.gridY)) {
                    this.prevX = Player2.getLocalPlayer().posX;
                    this.prevY = Player2.getLocalPlayer().posY;
                    Player2.moveTo(waypointX, waypointY);
                    Player2.getLocalPlayer().targetEntity = nearestItem;
                    ServerLink.getInstance().sendShortAsByte(nearestItem.itemId);
                    BotController.sleepMs(50L);
                    return;
                }
            }
            BotController.sleepMs(50L);
            if (++GameBot.levelIndex == GameBot.waypointsX[Config.currentMap].size()) {
                GameBot.levelIndex = 0;
                if (Player2.loopEnabled && canLoop) {
                    this.moveToNextWaypoint();
                }
                return;
            }
        }
    }
    
    private static boolean isInView(final Player2 player) {
        final Player2 local = Player2.getLocalPlayer();
        final int posX = local.posX;
        final int posY = local.posY;
        final int left = posX - local.getHalfWidth();
        final int right = posX + local.getHalfWidth();
        final int top = posY - local.getHalfHeight();
        final int bottom = posY + local.getHalfHeight();
        Math.abs(posX - player.posX);
        Math.abs(posY - player.posY);
        return player != null && left <= player.posX && player.posX <= right && top <= player.posY && player.posY <= bottom;
    }
    
    static boolean hasAnyEnemy() {
        for (int i = 0; i < World.players.size(); ++i) {
            if (EntryListMenu.containsEntry(((Player2) World.players.elementAt(i)).name)) {
                return true;
            }
        }
        return false;
    }
    
    protected final void updateMove(final int typeId, final int flags) {
        final Player2 local = Player2.getLocalPlayer();
        if (hasStunEffect()) {
            return;
        }
        Player2 leader = null;
        if (this.active && World.partyMembers.size() > 0) {
            leader = ((Ally) World.partyMembers.firstElement()).character;
        }
        final boolean canLoop = !this.active || GameBot.leaderName == null || (local.name.equals(GameBot.leaderName) && SignalGate.areAllQueuedPresent());
        Entity targetEntity = local.targetEntity;
        if (GameBot.scriptedPath && GameBot.waypointsX[Config.currentMap].size() > 0 && GameBot.levelIndex < 0) {
            this.advanceWaypoint(flags, canLoop);
            return;
        }
        boolean blocked = false;
        if (this.isNearBlocker(flags, local.posX, local.posY) || this.isNearAlly(local.posX, local.posY) || (targetEntity != null && this.isNearBlocker(flags, targetEntity.gridX, targetEntity.gridY))) {
            GameBot.sendChatMessage(AutoWalker.blockedText);
            int looped;
            if (Player2.loopEnabled && canLoop) {
                this.moveToNextWaypoint();
                looped = 1;
            }
            else {
                looped = 0;
            }
            int leave;
            if (looped != 0) {
                leave = 1;
            }
            else {
                blocked = true;
                leave = 0;
                targetEntity = null;
            }
            if (leave != 0) {
                return;
            }
        }
        if (targetEntity == null || targetEntity.phase == 0 || targetEntity.quantity <= 0 || SettingsForm.isLowHealth(targetEntity) || !matchesType(targetEntity, typeId) || !canUse(targetEntity.kind, flags) || System.currentTimeMillis() - this.lastPathTime > 5000L) {
            targetEntity = this.chooseItem(local, typeId, flags, leader, canLoop);
        }
        if (targetEntity == null && blocked && this.prevX > 0 && this.prevY > 0) {
            Player2.moveTo(this.prevX, this.prevY);
        }
        if (Player2.partyMode && World.partyMembers.size() > 0 && local.zone.zoneType == 6 && local.health > 0) {
            for (int i = 0; i < local.skills.size(); ++i) {
                final Tower tower = (Tower) local.skills.elementAt(i);
                if (tower != null && tower.type.kind == 4) {
                    if (!tower.isCoolingDown()) {
                        for (int j = 0; j < World.partyMembers.size(); ++j) {
                            final Ally ally = (Ally) World.partyMembers.elementAt(j);
                            if (ally.id != local.id && ally.character != null && ally.character.health <= 0) {
                                final Player2 character2 = ally.character;
                                if (Math.abs(local.posX - character2.posX) > 50 || Math.abs(local.posY - character2.posY) > 50) {
                                    Player2.moveTo(character2.posX, character2.posY);
                                }
                                BotController.sleepMs(500L);
                                ServerLink.getInstance().sendIntN(ally.id);
                                tower.lastFiredMs = System.currentTimeMillis();
                                tower.flashing = true;
                                local.castSkill(World.skillSlots[tower.type.index], 0);
                                BotController.sleepMs(1000L);
                                return;
                            }
                        }
                    }
                    break;
                }
            }
        }
        if (Player2.autoAttack && !this.passive && (targetEntity == null || (targetEntity.phase == 0 && (flags & 0x6) != 0x0))) {
            final boolean takeStrong = (flags & 0x2) != 0x0;
            final boolean takeBosses = (flags & 0x4) != 0x0;
            for (int k = 0; k < AutoWalker.pendingDrops.size(); ++k) {
                final Entity entity = (Entity) AutoWalker.pendingDrops.elementAt(k);
                if (entity.quantity > 0 && entity.phase != 0 && entity.phase != 1 && !this.isNearBlocker(flags, entity.gridX, entity.gridY) && !this.isNearAlly(entity.gridX, entity.gridY) && matchesType(entity, typeId) && ((takeStrong && entity.kind == 1) || (takeBosses && entity.kind == 2)) && !SettingsForm.isLowHealth(entity)) {
                    targetEntity = entity;
                    this.goToItem(entity);
                    break;
                }
            }
        }
        if (AutoWalker.activeSkill == null) {
            return;
        }
        Tower tower2 = AutoWalker.activeSkill;
        if (AutoWalker.activeSkill.isCoolingDown()) {
            if (GameBot.hasItemOfType(545) && Player2.bonusEnabled) {
                for (int l = 0; l < local.skillList.size(); ++l) {
                    final Tower element = (Tower) local.skillList.elementAt(l);
                    if (element != null && element.type.index >= 67 && element.type.index <= 72 && System.currentTimeMillis() - element.lastFiredMs >= element.cooldownMs - 300L) {
                        tower2 = element;
                        break;
                    }
                }
            }
            if (Player2.fastMode) {
                if (local.zone.zoneType == 6) {
                    for (int n5 = 0; n5 < local.skillList.size(); ++n5) {
                        final Tower element2 = (Tower) local.skillList.elementAt(n5);
                        if (element2 != null && element2.type.kind == 2 && (element2.type.index < 67 || element2.type.index > 72) && System.currentTimeMillis() - element2.lastFiredMs >= element2.cooldownMs - 300L) {
                            tower2 = element2;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 4) {
                    for (int n6 = 0; n6 < local.skillList.size(); ++n6) {
                        final Tower element3 = (Tower) local.skillList.elementAt(n6);
                        if (element3 != null && element3.type.kind == 2 && element3.type.kind != 31 && System.currentTimeMillis() - element3.lastFiredMs >= element3.cooldownMs - 300L) {
                            tower2 = element3;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 3) {
                    for (int n7 = 0; n7 < local.skillList.size(); ++n7) {
                        final Tower element4 = (Tower) local.skillList.elementAt(n7);
                        if (element4 != null && element4.type.index == 25 && System.currentTimeMillis() - element4.lastFiredMs >= element4.cooldownMs - 300L) {
                            tower2 = element4;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 2) {
                    for (int n8 = 0; n8 < local.skillList.size(); ++n8) {
                        final Tower element5 = (Tower) local.skillList.elementAt(n8);
                        if (element5 != null && (element5.type.index == 13 || element5.type.index == 16 || element5.type.index == 15) && System.currentTimeMillis() - element5.lastFiredMs >= element5.cooldownMs - 300L) {
                            tower2 = element5;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 1) {
                    for (int n9 = 0; n9 < local.skillList.size(); ++n9) {
                        final Tower element6 = (Tower) local.skillList.elementAt(n9);
                        if (element6 != null && (element6.type.index == 7 || element6.type.index == 6) && System.currentTimeMillis() - element6.lastFiredMs >= element6.cooldownMs - 300L) {
                            tower2 = element6;
                            BotController.sleepMs(500L);
                        }
                    }
                }
                if (local.zone.zoneType == 5) {
                    for (int n10 = 0; n10 < local.skillList.size(); ++n10) {
                        final Tower element7 = (Tower) local.skillList.elementAt(n10);
                        if (element7 != null && (element7.type.index == 42 || element7.type.index == 43) && System.currentTimeMillis() - element7.lastFiredMs >= element7.cooldownMs - 300L) {
                            tower2 = element7;
                            BotController.sleepMs(500L);
                        }
                    }
                }
            }
        }
        if (System.currentTimeMillis() - tower2.lastFiredMs < tower2.cooldownMs) {
            return;
        }
        if (tower2.type.kind == 2) {
            ServerLink.getInstance().sendShort41(tower2.type.index);
            ServerLink.getInstance().sendKByte();
            tower2.lastFiredMs = System.currentTimeMillis();
            tower2.flashing = true;
            BotController.sleepMs(100L);
            return;
        }
        if (targetEntity == null || targetEntity.quantity <= 0 || (typeId != -1 && targetEntity.typeId != typeId) || !canUse(targetEntity.kind, flags)) {
            return;
        }
        if ((tower2.type.kind == 1 || tower2.type.kind == 3) && (TrigMath.absValue(local.posX - targetEntity.posX) > tower2.baseRange + 30 || TrigMath.absValue(local.posY - targetEntity.posY) > tower2.baseCapacity + 30)) {
            local.targetEntity = null;
            return;
        }
        final int baseRange2 = tower2.baseRange;
        final int baseCapacity2 = tower2.baseCapacity;
        AutoWalker.nearbyItems.removeAllElements();
        AutoWalker.nearbyTargets.removeAllElements();
        AutoWalker.nearbyItems.addElement(targetEntity);
        for (int n11 = 0; n11 < World.entities.size() && AutoWalker.nearbyItems.size() + AutoWalker.nearbyTargets.size() < tower2.slotCount; ++n11) {
            final Entity entity2 = (Entity) World.entities.elementAt(n11);
            if (entity2.phase != 0 && entity2.phase != 1 && !entity2.equals(targetEntity) && targetEntity.posX - 100 <= entity2.posX && entity2.posX <= targetEntity.posX + 100 && targetEntity.posY - 50 <= entity2.posY && entity2.posY <= targetEntity.posY + 50 && canUse(entity2.kind, flags)) {
                if (typeId == -1 || entity2.typeId == typeId) {
                    AutoWalker.nearbyItems.addElement(entity2);
                }
            }
        }
        for (int n12 = 0; n12 < World.players.size() && AutoWalker.nearbyItems.size() + AutoWalker.nearbyTargets.size() < tower2.slotCount; ++n12) {
            final Player2 other = (Player2) World.players.elementAt(n12);
            if (other.health > 0 && other.status != 14 && other.status != 5 && other.status != 15 && (other.team == 3 || local.team == 3 || (other.team == 1 && local.team == 1) || (local.followId >= 0 && local.followId == other.id) || (local.guardId >= 0 && local.guardId == other.id) || other.followId == local.id) && !GameBot.isIgnoredName(other.name) && targetEntity.gridX - baseRange2 <= other.posX && other.posX <= targetEntity.gridX + baseRange2 && targetEntity.gridY - baseCapacity2 <= other.posY && other.posY <= targetEntity.gridY + baseCapacity2) {
                AutoWalker.nearbyTargets.addElement(other);
            }
        }
        ServerLink.getInstance().sendShort41(tower2.type.index);
        ServerLink.getInstance().sendListsByMode(AutoWalker.nearbyItems, new SyncList(), 1);
        tower2.lastFiredMs = System.currentTimeMillis();
        tower2.flashing = true;
        if (!GameBot.manualMode) {
            local.castSkill(World.skillSlots[tower2.type.index], 0);
        }
        this.lastPathTime = System.currentTimeMillis();
    }
    
    public static boolean isPartyLeader() {
        return World.partyMembers.size() > 0 && ((Ally) World.partyMembers.firstElement()).id == Player2.getLocalPlayer().id;
    }
    
    private static Player2 findNearestTarget(final Player2 player) {
        int posX = player.posX;
        int posY = player.posY;
        Player2 nearest = null;
        final Player2 local = Player2.getLocalPlayer();
        final int left = posX - local.getHalfWidth() - 10;
        final int right = posX + local.getHalfWidth() + 10;
        final int top = posY - local.getHalfHeight() - ((local.zone.zoneType == 0 || local.zone.zoneType == 1 || local.zone.zoneType == 3 || local.zone.zoneType == 5) ? 40 : 0);
        final int bottom = posY + local.getHalfHeight() + ((local.zone.zoneType == 0 || local.zone.zoneType == 1 || local.zone.zoneType == 3 || local.zone.zoneType == 5) ? 40 : 0);
        int bestDistance = -1;
        for (int i = 0; i < World.players.size(); ++i) {
            final Player2 other = (Player2) World.players.elementAt(i);
            final int dx = Math.abs(posX - other.posX);
            final int dy = Math.abs(posY - other.posY);
            int distance;
            if (dx > dy) {
                distance = dx;
            }
            else {
                distance = dy;
            }
            if (other != null && left <= other.posX && other.posX <= right && top <= other.posY && other.posY <= bottom && !isInactive(other) && isValidPair(local, other) && !GameBot.isIgnoredName(other.name) && !NameListScreen.containsEntry(other.name)) {
                if (bestDistance == -1 || distance < bestDistance) {
                    bestDistance = distance;
                    nearest = other;
                }
            }
        }
        player.target = nearest;
        return nearest;
    }
    
    public static void assignTarget(final Player2 target) {
        Player2.getLocalPlayer().targetEntity = null;
        Player2.getLocalPlayer().resetTargeting();
        Player2.getLocalPlayer().targetActor = null;
        Player2.resetFlag = true;
        Player2.getLocalPlayer().target = target;
    }
    
    private boolean isNearAlly(final int x, final int y) {
        if (Player2.nearbyCheck) {
            for (int i = 0; i < AutoWalker.blockedList.size(); ++i) {
                final Player2 player = (Player2) AutoWalker.blockedList.elementAt(i);
                if (!isInactive(player) && TrigMath.absValue(x - player.posX) <= 300 && TrigMath.absValue(y - player.posY) <= 300) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    protected static Entity findNearestItem(final int x, final int y) {
        Entity nearest = null;
        final Player2 local = Player2.getLocalPlayer();
        final int left = x - local.getHalfWidth() - 10;
        final int right = x + local.getHalfWidth() + 10;
        final int top = y - local.getHalfHeight() - ((local.zone.zoneType == 0 || local.zone.zoneType == 1 || local.zone.zoneType == 3 || local.zone.zoneType == 5) ? 40 : 0);
        int bottom = y + local.getHalfHeight();
        int n7 = y + 30;
        if (bottom > n7) {
            bottom = n7;
        }
        int bestDistance = -1;
        for (int i = 0; i < World.entities.size(); ++i) {
            final Entity entity = (Entity) World.entities.elementAt(i);
            final int dx = Math.abs(x - entity.gridX);
            final int dy = Math.abs(y - entity.gridY);
            if (dx > dy) {
                n7 = dx;
            }
            else {
                n7 = dy;
            }
            if (left <= entity.gridX && entity.gridX <= right && top <= entity.gridY && entity.gridY <= bottom && entity.phase != 0 && entity.phase != 1) {
                if (bestDistance == -1 || n7 < bestDistance) {
                    bestDistance = n7;
                    nearest = entity;
                }
            }
        }
        return nearest;
    }
    
    public static void clearIgnored() {
        AutoWalker.blockedList.removeAllElements();
    }
    
    public static void useSupportItem() {
        if (!hasItemOfType(ItemRegistry.find((short)275)) && GameBot.findItemOfType(275) != null) {
            ServerLink.getInstance().sendItemSlot(GameBot.findItemOfType(275).rank);
            BotController.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short)275));
        }
        else if (!hasItemOfType(ItemRegistry.find((short)276)) && GameBot.findItemOfType(276) != null) {
            ServerLink.getInstance().sendItemSlot(GameBot.findItemOfType(276).rank);
            BotController.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short)276));
        }
        else if (!hasItemOfType(ItemRegistry.find((short)277)) && GameBot.findItemOfType(277) != null) {
            ServerLink.getInstance().sendItemSlot(GameBot.findItemOfType(277).rank);
            BotController.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short)277));
        }
        else if (!hasItemOfType(ItemRegistry.find((short)278)) && GameBot.findItemOfType(278) != null) {
            ServerLink.getInstance().sendItemSlot(GameBot.findItemOfType(278).rank);
            BotController.sleepMs(200L);
            hasItemOfType(ItemRegistry.find((short)278));
        }
    }
    
    private void moveToNextWaypoint() {
        if (GameBot.travelMode) {
            final int n = GameBot.levelRoute[GameBot.routeIndex];
            if (Config.currentLevel != n) {
                this.targetIndex = n;
                this.moveTo(n);
                if (this.isFollowing()) {
                    ServerLink.getInstance().sendStringG(AutoWalker.prefixChat + this.targetIndex);
                }
            }
            else if (++GameBot.routeIndex >= GameBot.levelRoute.length) {
                GameBot.routeIndex = 0;
            }
        }
        else {
            this.switchTarget(Config.currentLevel);
        }
    }
    
    public final void setMode(final byte mode) {
        this.mode = mode;
    }
    
    protected void moveTo(final int level) {
        if (Config.currentLevel == level) {
            return;
        }
        int index = GameBot.indexOfItemType(37);
        if (index == -1) {
            index = GameBot.indexOfItemType(35);
        }
        long retryDelay;
        if (index != -1) {
            retryDelay = 2000L;
        }
        else {
            retryDelay = 3000L;
        }
        if (System.currentTimeMillis() - AutoWalker.lastSwapTime <= retryDelay) {
            BotController.sleepMs(100L);
            return;
        }
        final Player2 byType = World.findByType(13);
        if (byType != null && byType.status != 15) {
            if (index == -1 && (Math.abs(byType.posX - Player2.getLocalPlayer().posX) > 22 || Math.abs(byType.posY - Player2.getLocalPlayer().posY) > 22)) {
                Player2.moveTo(byType.posX, byType.posY);
                BotController.sleepMs(100L);
            }
        }
        else {
            if (Config.currentMap != 99 && Config.currentMap != 103 && Config.currentMap != 134 && Config.currentMap != 135 && Config.currentMap != 136 && Config.currentMap != 137) {
                return;
            }
            if (index < 0) {
                return;
            }
        }
        if (index == -1) {
            index = -1;
        }
        ServerLink.getInstance().sendCPacketD(level, index);
        Config.waitFor(3000L);
        int i = 0;
        while (Config.currentLevel != level) {
            if (i >= 5) {
                break;
            }
            ++i;
            if (MainCanvas.tickCounter > 0) {
                final int tickCounter = MainCanvas.tickCounter;
                MainCanvas.tickCounter = 0;
                BotController.sleepMs(tickCounter * 1000L);
            }
            else {
                BotController.sleepMs(3000L);
            }
            System.out.println(AutoWalker.logPrefixB + i + AutoWalker.logSuffix + level);
            ServerLink.getInstance().sendCPacketD(level, index);
            Config.waitFor(3000L);
        }
        AutoWalker.lastSwapTime = System.currentTimeMillis();
    }
    
    protected Entity chooseItem(final Player2 local, final int typeId, final int flags, final Player2 leader, final boolean canLoop) {
        if (GameBot.scriptedPath && GameBot.waypointsX[Config.currentMap].size() > 0) {
            this.advanceWaypoint(flags, canLoop);
            return findNearestItem(local.posX, local.posY);
        }
        final int posY = local.posY;
        final int posX = local.posX;
        int bestMetric = -1;
        int bestX = -1;
        int bestRank = -1;
        Entity best = null;
        Entity entity = null;
        final SyncList entities = World.entities;
        for (int i = 0; i < entities.size(); ++i) {
            final Entity entity2 = (Entity) entities.elementAt(i);
            if (entity2 != null && entity2.quantity > 0 && entity2.phase != 0 && entity2.phase != 1 && matchesType(entity2, typeId) && canUse(entity2.kind, flags) && !SettingsForm.isLowHealth(entity2) && (leader == null || leader.id == Player2.getLocalPlayer().id || TrigMath.distance(entity2.posX, entity2.posY, leader.posX, leader.posY) <= 1000) && !this.isNearBlocker(flags, entity2.gridX, entity2.gridY) && !this.isNearAlly(entity2.gridX, entity2.gridY)) {
                if (this.passive) {
                    if (this.cachedStep != 157 && this.cachedStep != 158 && this.cachedStep != 159) {
                        if (bestMetric == -1 || entity2.kind < bestRank || entity2.posY < bestMetric || (entity2.posY == bestMetric && entity2.posX < bestX)) {
                            bestRank = entity2.kind;
                            bestMetric = entity2.posY;
                            bestX = entity2.posX;
                            best = entity2;
                        }
                    }
                    else if (entity2.flagged) {
                        entity = entity2;
                        break;
                    }
                }
                else if (GameBot.searchRange == -1 || TrigMath.distance(GameBot.anchorX, GameBot.anchorY, entity2.posX, entity2.posY) <= GameBot.searchRange) {
                    int clusterSize = 0;
                    for (int j = 0; j < entities.size(); ++j) {
                        final Entity entity3 = (Entity) entities.elementAt(j);
                        if (entity3 != null && entity3.quantity > 0 && entity3.phase != 0 && entity3.phase != 1 && matchesType(entity2, typeId) && canUse(entity2.kind, flags) && !SettingsForm.isLowHealth(entity2) && TrigMath.absValue(entity3.gridX - entity2.gridX) <= 100 && TrigMath.absValue(entity3.gridY - entity2.gridY) <= 50) {
                            ++clusterSize;
                        }
                    }
                    if (clusterSize > activeSkill.slotCount) {
                        clusterSize = activeSkill.slotCount;
                    }
                    // rank by kind first, then by the number of entities clustered around it
                    final int rank = entity2.kind << 4 | (clusterSize & 0xF);
                    int distance;
                    if (leader != null && leader.id != Player2.getLocalPlayer().id) {
                        distance = TrigMath.distance(leader.posX, leader.posY, entity2.posX, entity2.posY);
                    }
                    else {
                        distance = TrigMath.distance(posX, posY, entity2.posX, entity2.posY);
                    }
                    if (rank > bestRank || (rank == bestRank && distance < bestMetric)) {
                        bestRank = rank;
                        bestMetric = distance;
                        best = entity2;
                    }
                }
            }
        }
        if (entity == null) {
            entity = best;
        }
        if (entity != null) {
            if (Config.isSpecialLevel(Config.currentMap)) {
                if (!entity.flagged) {
                    this.goToItem(entity);
                    return entity;
                }
                return null;
            }
            this.goToItem(entity);
            return entity;
        }
        if (System.currentTimeMillis() - this.lastPathTime >= 1000L && !this.hasReachableTarget()) {
            if (this.passive) {
                final int tileYOf = Config.tileYOf(Config.currentMap);
                if (tileYOf >= 0) {
                    this.cachedStep = tileYOf;
                }
                this.lastY = -1;
                this.lastX = -1;
            }
            else if (canLoop && Player2.loopEnabled) {
                this.moveToNextWaypoint();
            }
        }
        return null;
    }
    
    private static void moveToward(final Player2 target, final long delayMs) {
        if (target != null) {
            final Player2 local = Player2.getLocalPlayer();
            Player2.moveTo(target.posX, Config.tileY(target.posX, target.posY));
            local.target = target;
            BotController.sleepMs(delayMs);
        }
    }
    
    static Player2 findVisibleTarget() {
        for (int i = 0; i < World.players.size(); ++i) {
            final Player2 player = (Player2) World.players.elementAt(i);
            if (player != null && !player.isBusy() && (player.team == 3 || Player2.getLocalPlayer().id == player.followId || player.team == 1)) {
                return player;
            }
        }
        return null;
    }
    
    public final int buildFlags(final boolean ordinary, final boolean strong, final boolean bosses) {
        if (this.passive) {
            return -1;
        }
        int flags = 0;
        if (ordinary) {
            flags = 1;
        }
        if (strong) {
            flags |= 0x2;
        }
        if (bosses) {
            flags |= 0x4;
        }
        return flags;
    }
    
    protected static void retreat() {
        final Player2 local = Player2.getLocalPlayer();
        if (!GameBot.hasItemOfType(37) && !GameBot.hasItemOfType(35)) {
            final Player2 byType = World.findByType(13);
            if (byType != null && Math.abs(byType.posX - local.posX) <= 400 && Math.abs(byType.posY - local.posY) <= 400) {
                int awayX;
                if (byType.posX > 400) {
                    awayX = byType.posX - 400;
                }
                else {
                    awayX = byType.posX + 400;
                }
                Player2.moveTo(awayX, byType.posY);
            }
            ServerLink.getInstance().sendEmpty36();
        }
        else {
            Player2.moveTo(local.posX, Config.groundY);
        }
        for (long currentTimeMillis = System.currentTimeMillis(); local.health > 0 && System.currentTimeMillis() - currentTimeMillis < 5000L; BotController.sleepMs(100L)) {}
    }
    
    protected final void goHome() {
        if (Config.currentMap != 22) {
            this.handleInput(22, -2, -1, -1);
            return;
        }
        final Player2 local = Player2.getLocalPlayer();
        if (local.dialogTarget != null) {
            World.openMenu(12, 3, 0);
            SignalGate.waitMillis(500L);
            return;
        }
        for (int i = 0; i < local.skills.size(); ++i) {
            final Tower tower = (Tower) local.skills.elementAt(i);
            if (tower != null && !tower.isCoolingDown() && tower.type.index >= 67 && tower.type.index <= 72) {
                ServerLink.getInstance().sendShort41(tower.type.index);
                ServerLink.getInstance().sendKByte();
                SignalGate.waitMillis(500L);
                break;
            }
        }
        BotController.sleepMs(200L);
    }
    
    private static boolean hasItemOfType(final ItemDef wandDef) {
        final Player2 local = Player2.getLocalPlayer();
        for (int i = 0; i < local.buffs.size(); ++i) {
            final ActionSlot actionSlot = (ActionSlot) local.buffs.elementAt(i);
            if (actionSlot != null && actionSlot.template.cost == wandDef.cost) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isFollowing() {
        return this.active && World.partyMembers.size() > 0 && ((Ally) World.partyMembers.firstElement()).id == Player2.getLocalPlayer().id;
    }
    
    public static void dispatchGroups(final TowerStatTable towerStatTable) {
        if (AutoWalker.nearbyItems.size() <= 0 && AutoWalker.nearbyTargets.size() <= 0) {
            return;
        }
        final ObjectEntry[] drawList = new ObjectEntry[AutoWalker.nearbyItems.size() + AutoWalker.nearbyTargets.size()];
        for (int i = 0; i < AutoWalker.nearbyItems.size(); ++i) {
            drawList[i] = new ObjectEntry();
            drawList[i].frameSet = World.frameSets[towerStatTable.count - 1];
            drawList[i].def = (Entity) AutoWalker.nearbyItems.elementAt(i);
        }
        for (int j = 0; j < AutoWalker.nearbyTargets.size(); ++j) {
            drawList[j + AutoWalker.nearbyItems.size()] = new ObjectEntry();
            drawList[j + AutoWalker.nearbyItems.size()].frameSet = World.frameSets[towerStatTable.count - 1];
            drawList[j + AutoWalker.nearbyItems.size()].owner = (Player2) AutoWalker.nearbyTargets.elementAt(j);
        }
        if (drawList.length > 1) {
            GridPoint gridPoint = new GridPoint();
            if (drawList[0].def != null) {
                gridPoint = new GridPoint(drawList[0].def.gridX, drawList[0].def.gridY);
            }
            else if (drawList[0].owner != null) {
                gridPoint = new GridPoint(drawList[0].owner.posX, drawList[0].owner.posY);
            }
            final SyncList list = new SyncList();
            for (int k = 1; k < drawList.length; ++k) {
                if (drawList[k].def != null) {
                    list.addElement(new GridPoint(drawList[k].def.gridX, drawList[k].def.gridY));
                }
                else if (drawList[k].owner != null) {
                    list.addElement(new GridPoint(drawList[k].owner.posX, drawList[k].owner.posY));
                }
                if (k > 5) {
                    break;
                }
            }
            BranchEffect.spawn(list, gridPoint, true, Player2.getLocalPlayer().getColorIndex());
        }
        Player2.getLocalPlayer().drawList = drawList;
    }
    
    public static void clearPending() {
        AutoWalker.pendingDrops.removeAllElements();
    }
    
    protected void onStart() {
    }
    
    protected abstract void update();
    
    @Override
    public abstract String toString();
    
    static {
        alertText = decode(new byte[] {});
        logPrefixB = decode(new byte[] { -76, -89, 74, 25, 0, -26, -128, 101, -34, -56, 32, 84, -52, -13, 49, 5, -117, 105, 98, -36, 1 });
        logSuffix = decode(new byte[] {});
        prefixChat = decode(new byte[] {});
        logPrefixA = decode(new byte[] { -76, -89, 74, 25, 0, -26, -128, 101, -34, -56, 33, 84, -52, -13, 49, 5, -117, 105, 98, 75, 2 });
        blockedText = decode(new byte[] {});
        nearbyItems = new SyncList();
        nearbyTargets = new SyncList();
        candidates = new SyncList();
        AutoWalker.waiting = false;
        AutoWalker.waitStartTime = 0L;
        pendingDrops = new SyncList();
        blockedList = new SyncList();
        interrupted = false;
        AutoWalker.lastAttemptTime = 0L;
        AutoWalker.lastSwapTime = 0L;
        new SyncList();
    }
    
    protected static boolean hasActiveEffect() {
        final Player2 local = Player2.getLocalPlayer();
        if (local.hasEffects) {
            for (int i = 0; i < local.buffs.size(); ++i) {
                final ActionSlot actionSlot = (ActionSlot) local.buffs.elementAt(i);
                if (actionSlot != null && actionSlot.template.group == 10 && actionSlot.template.subtype == 14) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean isInactive(final Player2 player) {
        return player.health <= 0 || player.status == 14 || player.status == 5;
    }
    
    public static void removeItem(final Entity entity) {
        AutoWalker.pendingDrops.removeElement(entity);
    }
    
    protected static boolean hasStunEffect() {
        final Player2 local = Player2.getLocalPlayer();
        if (local.hasEffects) {
            for (int i = 0; i < local.buffs.size(); ++i) {
                final ActionSlot actionSlot = (ActionSlot) local.buffs.elementAt(i);
                if (actionSlot != null && actionSlot.template.group == 12) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public final void setInput(final byte[] buf) {
        this.dataStream = new DataInputStream(this.inputBuffer = new ByteArrayInputStream(buf));
    }
    
    protected final void handleCommand() {
        try {
            switch (mode) {
                case 60: {}
                case 61: {
                    if (Player2.getLocalPlayer().weapon != null && Player2.getLocalPlayer().id == dataStream.readInt() && Player2.getLocalPlayer().points > Player2.getLocalPlayer().weapon.slotIndex) {
                        Player2.getLocalPlayer().points -= Player2.getLocalPlayer().weapon.slotIndex;
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    private static Player2 findFirstTarget() {
        final Player2 local = Player2.getLocalPlayer();
        Player2 found = null;
        for (int i = 0; i < World.players.size(); ++i) {
            final Player2 player = (Player2) World.players.elementAt(i);
            if (player.health > 0 && player.status != 14 && player.status != 5 && player.status != 15 && !GameBot.isIgnoredName(player.name) && !NameListScreen.containsEntry(player.name)) {
                if (Config.isAlternateMode()) {
                    if (isValidPair(local, player)) {
                        found = player;
                    }
                }
                else {
                    found = player;
                }
            }
        }
        local.target = found;
        return found;
    }
    
    // decodes an obfuscated string and verifies its trailing 16-bit checksum
    private static String decode(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array3 = {};
        if (array3.length == 0) return "";
        final byte[] array2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte)(((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int j = 0;
        int n2 = 0;
        while (j < n) {
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
            ++j;
        }
        if (n2 != (((array[n] & 0xFF) << 8) | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static void interactWith(final Entity entity) {
        final SyncList list = new SyncList();
        if (entity != null && Player2.moveTo(entity.gridX, entity.gridY)) {
            Player2.getLocalPlayer().targetEntity = entity;
            list.addElement(Player2.getLocalPlayer().targetEntity);
            final Tower weapon = Player2.getLocalPlayer().weapon;
            if (System.currentTimeMillis() - weapon.lastFiredMs >= weapon.cooldownMs) {
                weapon.lastFiredMs = System.currentTimeMillis();
                ServerLink.getInstance().sendListsByMode(list, new SyncList(), 1);
                weapon.flashing = true;
                final Player2 local = Player2.getLocalPlayer();
                local.resources -= weapon.slotIndex;
                if (local.resources < 0) {
                    local.resources = 0;
                }
                if (!GameBot.manualMode) {
                    local.castSkill(World.skillSlots[weapon.type.index], 0);
                }
            }
        }
    }
}
