package game3;

/** A character of the world: the local player and the other players (and character-like NPCs). */
public final class Actor {
    /** The character class of an actor. */
    public static final class PlayerClass {
        public int classId;
    }

    /** A quest in progress: the current step and the steps' ids. */
    public static final class Quest {
        public int step;
        public int[] steps = new int[0];
    }

    /** The stance (fight mode) of an actor. */
    public static final class Stance {
        public int mode;
    }

    /** The status (condition) of an actor. */
    public static final class Status {
        public int type;
    }

    /** A body the camera can follow. */
    public static final class Body {
        public int centerX;
        public int centerY;
        public int width;
        public int height;
    }

    /** The object an actor belongs to (an NPC's world object). */
    public static final class Owner {
        public int objectId;
    }

    /** Current/maximum of a counted value (shown in the info box). */
    public static final class Stats {
        public int current;
        public int max;
    }

    /** The profile the local player plays with: its data holds the selected inventory slot. */
    public static final class State {
        public final Profile profile = new Profile();
    }

    public static final class Profile {
        public final ProfileData data = new ProfileData();
    }

    public static final class ProfileData {
        public int slot;
    }

    private static Actor local;
    private static final Actor NULL_ACTOR = new Actor();
    private static final State state = new State();
    private static final Stats stats = new Stats();
    private static SlotGrid[] defaultGrids;

    // bot options (saved by GameHelper)
    public static boolean option01, option02, option03, option04, option05, option06, option07, option08, option09,
            option10, option11, option12, option13, option14, option15, option16, option17, option18, option19,
            option20, option21, option22, option23, option24, option25, option26, option27;
    /** 01 and 02: the HP and MP % the healing task drinks below (the saved state's first two values, as game2's
     *  own names of this layout tell: the heal and mana thresholds); 30 until saved, as the sibling clients. */
    public static int value01 = 30, value02 = 30, value03, value04, value05, value06, value07;
    /** Which monsters the bot hunts: normal ones (on unless turned off), elite ones, bosses. */
    public static boolean huntTier0 = true, huntTier1, huntTier2;
    public static boolean autoCast, autoCycle, autoPickup, canAttack, checkIgnored, forceRefresh, idle, needsHeal,
            partyCheck, pendingRefresh, returnToSpot, targetSet, useSkills;
    public static int hpPercent, mpPercent, progress;
    public static Object activeAction;
    public static int limitSetting = 1;
    public static int amountSetting = 1;
    public static int countSetting = 1;
    public static int radiusSetting = 5;
    /** Paper-doll layers (hat, torso, legs, shoes) per direction: tile index, x offset, y offset. */
    public static int[][][] frameOffsets = new int[][][] {
        { {0, 0, 32}, {1, 0, 20}, {2, 0, 10}, {3, 0, 0} },
        { {0, 0, 32}, {1, 0, 20}, {2, 0, 10}, {3, 0, 0} } };

    public int id;
    public int actorId;
    public int playerId;
    public String name = "";
    public int type;
    public int team;
    public int groupId;
    public int altGroupId;
    public int gender;
    public int level;
    public int hp, maxHp, mp, maxMp, energy;
    public int coins, gold, money;
    public int expBase, expCurrent;
    public int posX, posY, tileX, tileY, worldX, worldY, screenX, screenY, x, y;
    public int width = 24;
    public int height = 48;
    public int halfWidth = 12;
    public int halfHeight = 24;
    public int action, actionId, counter, comboCount, charges, stage, slot, selectedIndex, mapIndex, stuckCounter;
    public boolean inBattle, buffsLoaded, refocusPending;
    public GameItem[] items = new GameItem[30];
    public GameItem[] inventory = items;
    public GameItem[] slots = items;
    public GameItem[] storage = new GameItem[30];
    public GameItem[] equipment = new GameItem[5];
    public ObjectList skills = new ObjectList();
    public ObjectList towers = skills;
    public ObjectList buffs = new ObjectList();
    public ObjectList effects = new ObjectList();
    public Tower equippedSkill;
    public Actor target;
    public Actor attackTarget;
    public Actor focus;
    public GameObject targetObject;
    public GameObject overheadEffect;
    public ItemSlot targetItem;
    public ItemSlot selectedSlot;
    public SpriteInstance[] targetJobs = new SpriteInstance[0];
    public Object pendingAction, pendingCast, pendingTarget;
    public PlayerClass playerClass = new PlayerClass();
    public Quest quest = new Quest();
    public Stance stance = new Stance();
    public Status status = new Status();
    public Body primaryBody;
    public Actor secondaryBody;
    public Owner owner = new Owner();
    private final ObjectList path = new ObjectList();
    private int castCount;

    static {
        new ObjectList();
    }

    public Actor() {
    }

    public Actor(int id, String name, int x, int y) {
        this.id = id;
        this.actorId = id;
        this.playerId = id;
        this.name = name;
        setPosition(x, y);
    }

    /** Places the actor; all the position names stand for the same point. */
    public final void setPosition(int px, int py) {
        posX = tileX = worldX = x = px;
        posY = tileY = worldY = y = py;
        screenX = px - Game.cameraX;
        screenY = py - Game.cameraY;
    }

    // ---- the local player under its several names ----
    public static Actor getLocal() {
        if (local == null) {
            local = new Actor();
        }
        return local;
    }

    public static Actor getLocalPlayer() {
        return getLocal();
    }

    public static Actor getPlayer() {
        return getLocal();
    }

    public static Actor localPlayer() {
        return getLocal();
    }

    public static Actor nullActor() {
        return NULL_ACTOR;
    }

    public static void setLocal(Actor actor) {
        local = actor;
    }

    public static State getState() {
        return state;
    }

    /** Inventory fill: used slots of the local player's bag against its size. */
    public static Stats getStats() {
        GameItem[] bag = getLocal().items;
        int used = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null) {
                used++;
            }
        }
        stats.current = used;
        stats.max = bag.length;
        return stats;
    }

    /** Forgets the local player and its state (a new session starts). */
    public static void resetAll() {
        local = null;
        targetSet = false;
        activeAction = null;
        progress = 0;
    }

    public static void resetAnimation() {
        defaultGrids = null;
    }

    /** The default paper-doll grid of a skin, used while the worn items' frames are not loaded yet. */
    public static SlotGrid getSlotGrid(byte skin) {
        if (defaultGrids == null) {
            defaultGrids = new SlotGrid[4];
        }
        int i = skin < 0 ? 0 : skin % defaultGrids.length;
        if (defaultGrids[i] == null) {
            defaultGrids[i] = new SlotGrid(8, skin);
        }
        return defaultGrids[i];
    }

    // ---- movement ----
    public static boolean canReach(int tx, int ty) {
        return tx >= 0 && ty >= 0 && tx <= Settings.mapWidth && ty <= Settings.mapHeight;
    }

    public static boolean isReachable(Actor other) {
        return other != null && canReach(other.posX, other.posY);
    }

    /** Walks the local player to a point, step by step as the keys walk (stepPath); each step is told the server. */
    public static boolean walkTo(int tx, int ty) {
        if (!canReach(tx, ty)) {
            return false;
        }
        Actor me = getLocal();
        me.clearPath();
        me.path.addElement(new Point(tx, ty));
        return true;
    }

    /** One step (at most 12 in each direction) towards the point walked to. */
    public final void stepPath() {
        if (path.size() == 0) {
            return;
        }
        Point to = (Point) path.firstElement();
        int nx = posX + Math.max(-12, Math.min(12, to.x - posX));
        int ny = posY + Math.max(-12, Math.min(12, to.y - posY));
        setPosition(nx, ny);
        NetworkClient.getInstance().sendPosition(nx, ny);
        if (nx == to.x && ny == to.y) {
            path.removeElement(to);
        }
    }

    public static void moveTo(int tx, int ty) {
        walkTo(tx, ty);
    }

    public final void clearPath() {
        path.removeAllElements();
    }

    public final void clearFocus() {
        focus = null;
        refocusPending = false;
    }

    public final void refocus() {
        refocusPending = false;
        if (target != null) {
            focus = target;
        }
    }

    public final void resetAttack() {
        target = null;
        targetObject = null;
        targetItem = null;
        pendingCast = null;
        castCount = 0;
    }

    public final int halfWidth() {
        return halfWidth;
    }

    public final int halfHeight() {
        return halfHeight;
    }

    public final boolean isInvisible() {
        return status.type == 2;
    }

    /** Reach of the equipped skill, or melee reach without one. */
    public final int getRange() {
        if (equippedSkill != null) {
            return equippedSkill.getRange();
        }
        return halfWidth * 2;
    }

    /** Casts a skill at the current target: the skill's cost is taken and the cast is remembered. */
    public final void castSkill(SkillDef skill, int level) {
        if (skill == null) {
            return;
        }
        pendingCast = skill;
        castCount++;
        if (equippedSkill != null) {
            equippedSkill.lastShotTime = System.currentTimeMillis();
            energy -= equippedSkill.minLevel;
            if (energy < 0) {
                energy = 0;
            }
        }
    }

    /** A rocket reached this actor: the hit is shown on it. */
    public final void onRocketHit(int originId, int ownerSlot, boolean friendly, int kind) {
        if (!friendly) {
            Game.damageEffects.addElement(new DamageEffect(posX, posY, this));
        }
    }

    // ---- items ----
    public static int countItem(int itemId) {
        GameItem[] bag = getLocal().items;
        int n = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == itemId) {
                n += bag[i].quantity > 0 ? bag[i].quantity : 1;
            }
        }
        return n;
    }

    public static GameItem getItem(int itemId) {
        GameItem[] bag = getLocal().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == itemId) {
                return bag[i];
            }
        }
        return null;
    }

    public final int indexOfItem(int itemId) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].info != null && items[i].info.id == itemId) {
                return i;
            }
        }
        return -1;
    }

    /** Uses the first bag item of a kind (16: HP potion, 17: MP potion): the behaviours ask for it at low HP/MP. */
    public final void useItem(int kind) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].info != null && items[i].info.category == kind) {
                NetworkClient.getInstance().sendByteB(items[i].value);
                return;
            }
        }
    }

    /** Uses a skill's item entry of the item table. */
    public final void useItem(ItemDef entry, int count) {
        if (entry == null) {
            return;
        }
        int index = indexOfItem(entry.id);
        if (index >= 0) {
            NetworkClient.getInstance().sendUseItem(index, count);
        }
    }

    /** The quest progress entry of a quest id, or null. */
    public static AnimFrame findProgress(int questId) {
        for (int i = 0; i < Game.questFrames.size(); i++) {
            AnimFrame f = (AnimFrame) Game.questFrames.elementAt(i);
            if (f.type == questId) {
                return f;
            }
        }
        return null;
    }

    /** The status of that id (LevelController reads the level's, id 0), or null: as findProgress. */
    public static AnimFrame getFrame(int id) {
        return findProgress(id);
    }
}
