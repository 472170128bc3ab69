package game2;

import java.util.Hashtable;

/**
 * A character on the map: the local player (getLocalPlayer and its other names) and every other player
 * the server reports; NPCs are MapObjects, a kind of Player. The static fields are the bot's options,
 * saved by GameController.saveSettings. A position is kept under all the names the package reads it by
 * (posX/posY, x/y, worldX/worldY, tileX/tileY); setPosition keeps them equal.
 */
public class Player {
    private static Player local;
    private static Player none;
    /** Sprite banks by sprite type, as loadSprite builds them. */
    private static final Hashtable spriteCache = new Hashtable();
    /** Saved travel points of the local player, by index. */
    public static SyncVector savedPoints = new SyncVector();
    /** The timed player overlays (FrameInfo) and stage sessions the server reports for the local player. */
    public static SyncVector frameInfos = new SyncVector();

    public static int progress;
    public static int progressMax;
    public boolean needsRefresh;
    public boolean moving;
    public int[][][] animationTable = new int[8][3][3];
    public OverlayAnimation overlay;
    public int frame;
    public Action action;
    public static boolean afkMode;
    public int alliedId;
    public int alliedId2;
    public static boolean altMode;
    public Player anchor;
    public static int armor;
    public static boolean attackOnSight;
    public static int attackSpeed;
    public Player attackTarget;
    public static boolean autoAttack;
    public static boolean autoBuy;
    public static boolean autoHeal;
    public static boolean autoLoot;
    public static boolean autoMana;
    public static boolean autoMerge;
    public static boolean autoReconnect;
    public static boolean autoRecover;
    public static boolean autoReset;
    public static boolean avoidDanger;
    public static boolean avoidPlayers;
    public Job[] bag = new Job[0];
    public SyncVector buffs = new SyncVector();
    public boolean buffsLoaded;
    public static int buffThreshold;
    public boolean busy;
    public static int buyLevel;
    public static boolean combineFirst;
    public static boolean combineSecond;
    public Action currentAction;
    public Motion currentCandidate;
    public int currentIndex;
    public Motion currentMotion;
    public static boolean dropJunk;
    public SyncVector effects = new SyncVector();
    public static int energy;
    public long energyMax;
    public Job[] equipment = new Job[0];
    public Job[] equipped = new Job[0];
    public int exp;
    public long experience;
    public Job[] extraSlots = new Job[0];
    public int facing;
    public Player focus;
    public static boolean followAllies;
    public static int followDistance;
    public static boolean followLeader;
    public Player followTarget;
    public static int foodThreshold;
    public int freePoints;
    public static int gemLevels;
    public int gold;
    public GroundItem groundItem;
    public static boolean guardHome;
    public int halfHeight;
    public int halfWidth;
    public static int healPercent;
    public int health;
    public static int healthPct;
    public static int healThreshold;
    public int height;
    public int width;
    public int hidden;
    public HitTarget[] hitTargets;
    public static boolean holdWhenBusy;
    public static boolean taskTier0;
    public static boolean taskTier1;
    public static boolean taskTier2;
    public int hp;
    public int id;
    public Player info = this;
    public Job[] inventory = new Job[0];
    public static boolean isAttacking;
    public static boolean isTravelling;
    public Job[] items = new Job[0];
    public Job[] jobs = new Job[0];
    public static boolean keepAlive;
    public static boolean tier2;
    /** The tiers of monster the bot goes for (priority 0, 1, 2; actionTier0 / 1 / 2 is the same choice): ordinary ones by default. */
    public static boolean tier0 = true;
    public static boolean tier1;
    public int kind;
    public long lastHealTime;
    public int level;
    public long levelExp;
    public static boolean logMessages;
    public static boolean lootItems;
    public static int lootRadius;
    public static int luck;
    public static int magic;
    public int mana;
    public static int manaPct;
    public static int manaPercent;
    public static int manaThreshold;
    public int markerOffset;
    public int maxAmount;
    public int maxHealth;
    public int maxHp;
    public int maxMana;
    public int maxMp;
    public static int minEquipmentLevel;
    public static int minGemLevel;
    public static int minWeaponLevel;
    public Player moveTarget;
    public int mp;
    public String name = "";
    public Player nearbyObject;
    public long nextExperience;
    public Player owner;
    public Player partner;
    public static boolean partyVisible;
    public static boolean pauseOnChat;
    public Skill pendingCast;
    public static boolean pickEquipment;
    public static boolean pickGems;
    public static boolean pickNamed;
    public static boolean pickRare;
    public static boolean pickSpecial;
    public static boolean pickWeapons;
    public int playerId;
    public int posX;
    public int posY;
    public QuestProgress quest;
    public SyncVector quests = new SyncVector();
    public int rage;
    public int rank;
    public static boolean restockAmmo;
    public static boolean returnWhenFull;
    public int reviveTimer;
    public Route route;
    public Npc selectedNpc;
    public Player selectedTarget;
    public static Object selection;
    public static boolean sellJunk;
    public static boolean sessionEnded;
    public static boolean showNotices;
    public Skill skill;
    public SyncVector skillBar = new SyncVector();
    public SyncVector skills = new SyncVector();
    public Job[] slots = new Job[0];
    public StageInfo stage = new StageInfo();
    public int stageLimit;
    public Stance stance = new Stance();
    public int state;
    public int status;
    public int statusValue;
    public static boolean stopOnDeath;
    public Job[] storage = new Job[0];
    public int stuckCount;
    public Player target;
    public static boolean targetChanged;
    public Player targetPlayer;
    public static int targetX;
    public static int targetY;
    public static int targetZ;
    public int team;
    public static int teleportThreshold;
    public int tileX;
    public int tileY;
    public static boolean trackSpecial;
    public static boolean transferring;
    public int type;
    public Job[] units = new Job[0];
    public static boolean useBandage;
    public static boolean useBuffs;
    public static boolean useEnergy;
    public static boolean useFood;
    public static boolean useHealing;
    public static boolean useMana;
    public static boolean useMelee;
    public static boolean useRanged;
    public static boolean useTeleport;
    public int worldX;
    public int worldY;
    public int x;
    public static boolean actionTier0 = true;
    public int y;
    public static boolean actionTier1;
    public static boolean actionTier2;
    /** Body-part layout of a character sprite: [state][part] = {slot, dx, dy}. */
    public static int[][][] frames = new int[1][3][3];
    public static int[][][] layout = new int[1][4][3];

    public Player() {
    }

    public static Player getLocalPlayer() {
        if (local == null) {
            local = new Player();
        }
        return local;
    }

    public static Player getInstance() {
        return getLocalPlayer();
    }

    public static Player getLocal() {
        return getLocalPlayer();
    }

    public static Player localPlayer() {
        return getLocalPlayer();
    }

    public static Player getSelf() {
        return getLocalPlayer();
    }

    public static Player getPlayer() {
        return getLocalPlayer();
    }

    /** The player the local player acts for: its focus when it has one. */
    public static Player currentPlayer() {
        Player self = getLocalPlayer();
        return self.focus != null ? self.focus : self;
    }

    /** The owner of effects that belong to nobody. */
    public static Player getNone() {
        if (none == null) {
            none = new Player();
            none.id = -1;
        }
        return none;
    }

    /** A new local player (after leaving a game). */
    public static void reset() {
        local = null;
        selection = null;
        savedPoints.removeAllElements();
        frameInfos.removeAllElements();
    }

    public final void setPosition(int x, int y) {
        this.posX = this.x = this.worldX = this.tileX = x;
        this.posY = this.y = this.worldY = this.tileY = y;
    }

    /** How far the local player walks in one step (one call, or one frame of the play screen). */
    private static final int WALK_STEP = 4;
    public int walkX;
    public int walkY;

    /**
     * Walks the local player toward a map point: one step now, the rest a step a frame (World.tick); the server
     * is told each step. False when it stands there already.
     */
    public static boolean walkTo(int x, int y) {
        Player self = getLocalPlayer();
        self.walkX = x;
        self.walkY = y;
        self.moving = true;
        return self.step();
    }

    /** One step toward the point walked to; false (and no longer moving) once there. */
    public final boolean step() {
        if (this.posX == this.walkX && this.posY == this.walkY) {
            this.moving = false;
            return false;
        }
        int x = this.posX + Math.max(-WALK_STEP, Math.min(WALK_STEP, this.walkX - this.posX));
        int y = this.posY + Math.max(-WALK_STEP, Math.min(WALK_STEP, this.walkY - this.posY));
        setPosition(x, y);
        ServerActions.getInstance().sendPosition(x, y);
        return true;
    }

    /** Moves the local player to a point; true when it is there. */
    public static boolean moveTo(int x, int y) {
        walkTo(x, y);
        Player self = getLocalPlayer();
        return self.posX == x && self.posY == y;
    }

    public static void clickAt(int x, int y) {
        walkTo(x, y);
    }

    /** Walks up to the object at a point and interacts with it. */
    public static void interactAt(int x, int y) {
        walkTo(x, y);
        ServerActions.getInstance().sendInteract();
    }

    public final void stopMoving() {
        this.moving = false;
        targetX = this.posX;
        targetY = this.posY;
    }

    public static boolean canReach(Player other) {
        Player self = getLocalPlayer();
        return other != null && Math.abs(other.posX - self.posX) <= 22 && Math.abs(other.posY - self.posY) <= 22;
    }

    public final int getFacing() {
        return this.facing;
    }

    public final int halfWidth() {
        return this.halfWidth;
    }

    public final int halfHeight() {
        return this.halfHeight;
    }

    public boolean isActive() {
        return this.hp > 0 && this.hidden == 0;
    }

    /** A player on the protected list is never attacked. */
    public final boolean isProtected() {
        return PlayerNames.containsName(this.name);
    }

    /** Heroes of the second kind fight with mana. */
    public final boolean usesAltStat() {
        return this.maxMp > this.maxHp;
    }

    public final void castSkill(Skill skill, int target) {
        if (skill == null) {
            return;
        }
        this.skill = skill;
        ServerActions.getInstance().sendShortC(skill.id);
        ServerActions.getInstance().sendCurrentPlayer();
    }

    public final void useItem(Job item, int target) {
        if (item != null) {
            ServerActions.getInstance().sendByteB(item.progress);
        }
    }

    /** Uses the first item of the given type in the bag. */
    public final void usePotion(int type) {
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i] != null && this.inventory[i].template != null && this.inventory[i].template.category == type) {
                ServerActions.getInstance().sendByteB(this.inventory[i].progress);
                this.lastHealTime = System.currentTimeMillis();
                return;
            }
        }
    }

    public final void triggerAction(int action) {
        this.state = action;
    }

    public final void onMissileHit(int x, int y, boolean critical, int damage) {
        this.hp -= critical ? damage * 2 : damage;
        if (this.hp < 0) {
            this.hp = 0;
        }
        this.health = this.hp;
    }

    /** The bag slot of an item, or -1. */
    public final int findSlot(int itemId) {
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i] != null && this.inventory[i].template != null && this.inventory[i].template.itemId == itemId) {
                return i;
            }
        }
        return -1;
    }

    /** How many of an item the local player holds. */
    public static int itemCount(int itemId) {
        Job[] bag = getLocalPlayer().inventory;
        int count = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template != null && bag[i].template.itemId == itemId) {
                count += bag[i].amount > 0 ? bag[i].amount : 1;
            }
        }
        return count;
    }

    /** The local player's first bag item of an item id, or null. */
    public static Job getItem(int itemId) {
        int slot = getLocalPlayer().findSlot(itemId);
        return slot == -1 ? null : getLocalPlayer().inventory[slot];
    }

    public static SavedPoint getSavedPoint(int index) {
        return index >= 0 && index < savedPoints.size() ? (SavedPoint) savedPoints.elementAt(index) : null;
    }

    /** The local player's timed overlay of a kind, or null. */
    public static FrameInfo findFrameInfo(int kind) {
        for (int i = 0; i < frameInfos.size(); i++) {
            FrameInfo info = (FrameInfo) frameInfos.elementAt(i);
            if (info.kind == kind) {
                return info;
            }
        }
        return null;
    }

    /**
     * A status (-30/2) as the bot tasks read it (ItemRefillState the Clerk's timed task, id 1; LevelState the level,
     * id 0): frameWidth its slot (the monster kind to hunt), frameHeight its map, x how much of y (its seconds) is
     * done. The entry a task holds is updated in place.
     */
    public static void keepStatus(int id, String label, int seconds, int slot, int map, int done) {
        FrameInfo info = findFrameInfo(id);
        if (info == null) {
            frameInfos.addElement(new FrameInfo((byte) id, done, seconds, label, "", slot, map));
            return;
        }
        info.name = label;
        info.x = done;
        info.y = seconds;
        info.frameWidth = slot;
        info.frameHeight = map;
    }

    public static FrameInfo getSession(int kind) {
        return findFrameInfo(kind);
    }

    /** The sprite bank of a sprite type, built once and kept until clearCache. */
    public static SlotBank loadSprite(byte type) {
        SlotBank bank = (SlotBank) spriteCache.get(new Integer(type));
        if (bank == null) {
            bank = new SlotBank(type);
            spriteCache.put(new Integer(type), bank);
        }
        return bank;
    }

    public static void clearCache() {
        spriteCache.clear();
    }

    public final World getScreen() {
        return World.getInstance();
    }

    public final void clearState() {
        this.anchor = null;
        this.partner = null;
        this.followTarget = null;
        this.needsRefresh = true;
    }

    public final void refresh() {
        if (this.followTarget != null) {
            this.anchor = this.followTarget;
        }
        this.needsRefresh = false;
    }

    /** Draws the character's name over its position. */
    public void draw(ScaledGraphics g) {
        if (this.hidden == 0 && this.name.length() > 0) {
            BitmapFont.fallbackFont.drawText(g, this.name, this.posX, this.posY - this.height, 2);
        }
    }

    /** Steps the overlay animation on; it ends after its last frame. */
    public void updateOverlay() {
        if (this.overlay != null && ++this.frame >= this.overlay.frames.length) {
            this.overlay = null;
            this.frame = 0;
        }
    }
}
