package app.game;

/**
 * Base of the bot tasks. The running task (GameLoop.currentState) has its onSetup() step run
 * again and again by the bot worker; these helpers travel between maps, walk waypoints, choose
 * and attack monsters and pick up items.
 */
public class AutoPilot implements Runnable {
    /** The skill the running task uses on its targets. */
    public static SkillSlot currentAction;
    /** The monsters and players of the next attack message. */
    public static SyncVector selectedItems = new SyncVector();
    public static SyncVector selectedTargets = new SyncVector();
    /** Map, sub-map and tile the task works at. */
    public int pathIndex;
    public int targetLevel;
    public int lastX;
    public int lastY;
    public boolean reachBlocked;
    public boolean groupMode;
    /** Monster type the task is after (-1: any). */
    protected int pendingKind = -1;
    /** The waypoint reached last on the current map. */
    protected int waypoint = -1;
    private long lastTravel;

    static {
        new SyncVector();
    }

    public AutoPilot() {
        this.reset();
    }

    /** The task starts where the player stands now (1114, 1115). */
    public void run() {
        this.reset();
    }

    /** The task works where the player stands now. */
    public void reset() {
        this.pathIndex = Config.currentLevel;
        this.targetLevel = Config.currentSub;
        Player me = Player.getLocalPlayer();
        this.lastX = me.tileX;
        this.lastY = me.tileY;
        this.pendingKind = -1;
        this.waypoint = -1;
        this.reachBlocked = false;
    }

    protected void onStart() {
    }

    protected void onSetup() {
    }

    public String toString() {
        return "";
    }

    /** True when the player is down (no hit points left): the task waits until it is up again. */
    public static boolean isAvailable(Player player) {
        return player == null || player.maxHp > 0 && player.hp <= 0;
    }

    /** Drops the current targets; with clearPath the player's path is dropped too. */
    public static void resetTargeting(boolean clearPath) {
        selectedItems.removeAllElements();
        selectedTargets.removeAllElements();
        Player me = Player.getLocalPlayer();
        me.hasTarget = false;
        me.target = null;
        if (clearPath) {
            me.clearPath();
        }
    }

    public void setPending(int kind) {
        this.pendingKind = kind;
    }

    /** Goes after monsters of the given type from the given waypoint. */
    public void lockTarget(int kind, int waypointIndex) {
        this.pendingKind = kind;
        this.attackOrPathTo(-1, waypointIndex);
    }

    /** The live monster nearest to the tile (tx, ty). */
    public static Card findNearestItem(int tx, int ty) {
        Card best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < Game.cardList.size(); i++) {
            Card c = (Card) Game.cardList.elementAt(i);
            if (c.state == 0 || c.state == 1) {
                continue;
            }
            int d = Math.abs(c.x / 24 - tx) + Math.abs(c.y / 24 - ty);
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }

    /** Chooses the monster to attack: by default the nearest live one of the wanted type. */
    protected Card chooseTarget(Player player, int start, int waypointIndex, Player other, boolean repeat) {
        Card best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < Game.cardList.size(); i++) {
            Card c = (Card) Game.cardList.elementAt(i);
            if (c.state == 0 || c.state == 1 || this.pendingKind >= 0 && c.type != this.pendingKind) {
                continue;
            }
            int d = Math.abs(c.x - player.posX) + Math.abs(c.y - player.posY);
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }

    /** Attacks the nearest monster of type kind (the hunt's, a status's slot; -1: the chosen one); with none on the map, walks on from the waypoint. */
    public void attackOrPathTo(int kind, int waypointIndex) {
        Player me = Player.getLocalPlayer();
        Card target = null;
        if (kind >= 0) {
            for (int i = 0; i < Game.cardList.size(); i++) {
                Card c = (Card) Game.cardList.elementAt(i);
                if (c.type == kind && c.state != 0 && c.state != 1 && (target == null
                        || Math.abs(c.x - me.posX) + Math.abs(c.y - me.posY) < Math.abs(target.x - me.posX) + Math.abs(target.y - me.posY))) {
                    target = c;
                }
            }
        } else {
            target = this.chooseTarget(me, 0, waypointIndex, null, false);
        }
        if (target == null) {
            this.walkWaypoints(waypointIndex, false);
            return;
        }
        if (Math.abs(target.x - me.posX) > 22 || Math.abs(target.y - me.posY) > 22) {
            Player.moveTo(target.x, target.y);
        }
        selectedItems.removeAllElements();
        selectedTargets.removeAllElements();
        selectedItems.addElement(target);
        me.hasTarget = true;
        PacketSender.getInstance().sendCardsData(selectedItems, selectedTargets, 1);
    }

    /** Fights where the player stands: attacks, then picks up what lies near. */
    public void updateCombat() {
        this.attackOrPathTo(-1, this.waypoint);
        this.visitNearbyItems(-1);
    }

    /** One combat step in the given mode (1: also picks up items). */
    public void tickCombat(int mode) {
        Player me = Player.getLocalPlayer();
        if (me.nextTarget != null) {
            selectedItems.removeAllElements();
            selectedTargets.removeAllElements();
            selectedTargets.addElement(me.nextTarget);
            PacketSender.getInstance().sendCardsData(selectedItems, selectedTargets, 1);
            me.nextTarget = null;
            return;
        }
        this.attackOrPathTo(-1, this.waypoint);
        if (mode == 1) {
            this.visitNearbyItems(-1);
        }
    }

    /** Picks up the wanted ground item nearest to the player (within range tiles; -1 any distance). */
    public void visitNearbyItems(int range) {
        Player me = Player.getLocalPlayer();
        Movement best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < Game.movements.size(); i++) {
            Movement m = (Movement) Game.movements.elementAt(i);
            int d = Math.abs(m.x - me.posX) + Math.abs(m.y - me.posY);
            if ((range < 0 || d <= range * 24) && d < bestDist && (GameLoop.shouldKeepItem(m.info) || !GameLoop.autoLootEnabled)) {
                bestDist = d;
                best = m;
            }
        }
        if (best != null && GameLoop.countEmptySlots() > 0) {
            if (bestDist > 22) {
                Player.moveTo(best.x, best.y);
            }
            PacketSender.getInstance().sendShortM(best.id);
        }
    }

    /** The other player nearest to the local player, if any is on the map. */
    public Player findFirstPlayer() {
        Player me = Player.getLocalPlayer();
        Player best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < Game.players.size(); i++) {
            Player p = (Player) Game.players.elementAt(i);
            int d = Math.abs(p.posX - me.posX) + Math.abs(p.posY - me.posY);
            if (p != me && d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** Index of the waypoint on the current map nearest to the player (-1: none is on this map). */
    public int findTarget(int[] xs, int[] ys, int[] levels) {
        Player me = Player.getLocalPlayer();
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < xs.length && i < ys.length && i < levels.length; i++) {
            if (levels[i] != Config.currentLevel) {
                continue;
            }
            int d = Math.abs(xs[i] - me.posX) + Math.abs(ys[i] - me.posY);
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** Like findTarget, but keeps the waypoint already reached while the player is still near it. */
    public int isNearPending(int[] xs, int[] ys, int[] levels) {
        Player me = Player.getLocalPlayer();
        if (this.waypoint >= 0 && this.waypoint < xs.length && this.waypoint < ys.length && this.waypoint < levels.length
                && levels[this.waypoint] == Config.currentLevel
                && Math.abs(xs[this.waypoint] - me.posX) + Math.abs(ys[this.waypoint] - me.posY) <= 48) {
            return this.waypoint;
        }
        this.waypoint = this.findTarget(xs, ys, levels);
        return this.waypoint;
    }

    /** Walks to the next waypoint after the given one on the current map; with repeat it starts over at the end. */
    public void walkWaypoints(int from, boolean repeat) {
        int[] xs = Player.worldX;
        int[] ys = Player.worldY;
        int[] levels = Player.worldZ;
        int n = Math.min(xs.length, Math.min(ys.length, levels.length));
        for (int k = 1; k <= n; k++) {
            int i = from + k;
            if (i >= n) {
                if (!repeat) {
                    return;
                }
                i -= n;
            }
            if (i >= 0 && levels[i] == Config.currentLevel) {
                this.waypoint = i;
                Player.moveTo(xs[i], ys[i]);
                return;
            }
        }
    }

    public void walkWaypoints(int from, int waypointIndex) {
        this.walkWaypoints(waypointIndex >= 0 ? waypointIndex : from, true);
    }

    /** Gets to map level, sub-map sub (-1/-2: any) and, when given, the tile (x, y). */
    public void tryAction(int level, int sub, int x, int y) {
        if (Config.currentLevel != level) {
            this.travelTo(level);
            return;
        }
        if (sub >= 0 && Config.currentSub != sub) {
            this.travelToLevel(sub);
            return;
        }
        if (x >= 0 && y >= 0) {
            Player me = Player.getLocalPlayer();
            if (me.tileX != x || me.tileY != y) {
                Player.moveTo(x * 24, y * 24);
            }
        }
    }

    /** Walks to the exit of the current map that leads to level, or towards it (at most once a second). */
    public void travelTo(int level) {
        long now = System.currentTimeMillis();
        if (now - this.lastTravel < 1000L) {
            return;
        }
        this.lastTravel = now;
        Game.Exit exit = Game.findExit(level, -1);
        for (int i = 0; exit == null && i < Game.exits.size(); i++) { // no exit there: the one towards it
            Game.Exit e = (Game.Exit) Game.exits.elementAt(i);
            if (Math.abs(e.level - level) < Math.abs(Config.currentLevel - level)
                    && (exit == null || Math.abs(e.level - level) < Math.abs(exit.level - level))) {
                exit = e;
            }
        }
        if (exit != null) {
            Player.moveTo(exit.x, exit.y);
            GameLoop.lastTravelTime = now;
        }
    }

    /** Walks to the exit of the current map that leads to its sub-map sub, or else changes to that zone. */
    public void travelToLevel(int sub) {
        Game.Exit exit = Game.findExit(Config.currentLevel, sub);
        if (exit != null) {
            Player.moveTo(exit.x, exit.y);
            GameLoop.lastTravelTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - GameLoop.lastTravelTime > 1000L) { // no exit to it: the zone change
            PacketSender.getInstance().sendBytePairJ(sub, 0);
            GameLoop.lastTravelTime = System.currentTimeMillis();
        }
    }

    /** Goes to town to sell and restock: the sell list is handed over at the shop. */
    public void handleTownVisit() {
        Player me = Player.getLocalPlayer();
        Player shop = Game.findCharacter(5);
        if (shop == null) {
            this.travelTo(0);
            return;
        }
        if (Math.abs(shop.posX - me.posX) > 22 || Math.abs(shop.posY - me.posY) > 22) {
            Player.moveTo(shop.posX, shop.posY);
            return;
        }
        for (int i = 0; i < me.inventory.length; i++) {
            Unit u = me.inventory[i];
            if (u != null && u.info != null) {
                for (int j = 0; j < GameLoop.secondaryIds.length; j++) {
                    if (GameLoop.secondaryIds[j] == u.info.code) {
                        PacketSender.getInstance().sendCodeA(u.speed);
                    }
                }
            }
        }
        me.hasTarget = false;
    }

    /** Leaves the spot: the player walks to the map's exit to the home map 1 (where there is none, back one tile). */
    public static void escapeBlocked() {
        Player me = Player.getLocalPlayer();
        Game.Exit home = Game.findExit(1, -1);
        if (home != null) {
            Player.moveTo(home.x, home.y);
        } else {
            Player.moveTo(me.posX - 24, me.posY);
        }
        Player.isBlocked = false;
    }
}
