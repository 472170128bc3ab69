package app.game;

/**
 * A character on the map: other players, the units (UnitSprite) and the local player, whose
 * bot settings are kept here as static fields.
 */
public class Player {
    /** A quest's progress: the step reached and the steps of the chain. */
    public static final class QuestProgress {
        public int step;
        public int[] steps;

        public QuestProgress(int[] steps) {
            this.steps = steps;
        }
    }

    /** One numeric state the server sets on the player (quest command, quest mode). */
    public static final class StateValue {
        public int value;
    }

    /** Where the player stands: the type of the map area. */
    public static final class Location {
        public int type;
    }

    /** The player's status mode (1: an event is on). */
    public static final class Status {
        public int mode;
    }

    /** A tapped map point waiting for the fire key. */
    public static final class MoveTarget {
        public int targetX;
        public int targetY;

        public MoveTarget(int targetX, int targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }

    /** The tier of the scene being drawn. */
    public static final class Tier {
        public int tier;
    }

    /** A sequence of steps and the index reached in it. */
    public static final class Sequence {
        public int index;
        public int[] sequence = new int[0];
    }

    /** The scene state a unit reads while it is drawn: the difficulty, the tier, the focused unit and the running sequence. */
    public static final class Scene {
        public int difficulty;
        public Tier currentTier = new Tier();
        public Player focusedUnit;
        public Sequence runningSequence;
    }

    private static Player local;
    private static Scene scene = new Scene();
    private static Record[] records = new Record[0];
    private static FrameBank[] baseBanks;

    // Bot settings (saved by BotController)
    public static boolean firstToggle, secondToggle, thirdToggle, fourthToggle, fifthToggle, sixthToggle, seventhToggle,
            eighthToggle, ninthToggle, tenthToggle, eleventhToggle, twelfthToggle, thirteenthToggle, fourteenthToggle,
            fifteenthToggle, sixteenthToggle, seventeenthToggle, eighteenthToggle, nineteenthToggle;
    public static boolean firstValueEnabled, secondValueEnabled, thirdValueEnabled, fourthValueEnabled, fifthValueEnabled,
            sixthValueEnabled, seventhValueEnabled;
    public static int firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue, seventhValue;
    public static boolean autoResume;
    public static boolean autoFollow;
    public static boolean paused;
    public static boolean canAct;
    public static boolean canUseItem;
    public static boolean isBlocked;
    public static boolean targetChanged;
    public static int hpPercent;
    public static int manaPercent;
    public static int speedLevel;
    public static int stepLevel;
    public static int rangeLevel;
    public static int radiusLevel;
    public static int restLevel;
    /** Waypoint lists (x, y and map of each point): the quest targets, the hunting ground and home. */
    public static int[] targetX = new int[0], targetY = new int[0], targetZ = new int[0];
    public static int[] worldX = new int[0], worldY = new int[0], worldZ = new int[0];
    public static int[] homeX = new int[0], homeY = new int[0], homeZ = new int[0];
    public static QuestProgress pendingAction;
    /** Frame index, x offset and upward y offset of each body part (head, body, legs, feet) per pose. */
    public static int[][][] poseParts = new int[][][]{{{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}}};
    public static int[][][] partOffsets = poseParts;

    public int id;
    public String name = "";
    public int type;
    public int state;
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public int centerX;
    public int centerY;
    public int screenX;
    public int screenY;
    public int width = 16;
    public int height = 32;
    public int halfWidth = 8;
    public int halfHeight = 16;
    public int bottomOffset = 32;
    public int hp;
    public int maxHp;
    public int mana;
    public int maxMana;
    public int level;
    public int gold;
    public int stage;
    public int variant;
    public int actionCode;
    public int targetId;
    public int flipped;
    public int frameSet;
    public int hideTimer;
    public int retries;
    public int cardCount;
    public long xpBase;
    public long xpGained;
    public boolean hasTarget;
    public boolean autoMode;
    public Unit[] inventory = new Unit[0];
    /** The five equipped items (as PacketHandler reads them for any character). */
    public Unit[] units = new Unit[5];
    public Unit equippedItem;
    public SyncVector skills = new SyncVector();
    public SyncVector buffs = new SyncVector();
    public Card card;
    public Player target;
    public Player focus;
    public Player nextTarget;
    public Object pendingGoal;
    public int playerId;
    public StateValue command = new StateValue();
    public StateValue mode = new StateValue();
    public Location location = new Location();
    public Status status = new Status();
    public MoveTarget pendingTarget;
    public FrameBank overlay;
    public int overlayFrame = -1;
    /** Frame index, x offset and upward y offset of each of the three parts, per frame set. */
    public int[][][] anchorTable = new int[][][]{{{0, 0, 0}, {1, 0, 0}, {2, 0, 0}}};
    private SyncVector path = new SyncVector();

    static {
        new SyncVector();
    }

    public Player() {
    }

    public static Player getLocalPlayer() {
        if (local == null) {
            local = new Player();
        }
        return local;
    }

    /** A new local player for a new session: the old one and its path are dropped. */
    public static void resetPlayer() {
        local = new Player();
        pendingAction = null;
        paused = false;
        targetChanged = false;
    }

    /** Sends the local player towards (x, y): the point becomes its path, walked a step a frame (step). */
    public static void moveTo(int x, int y) {
        Player me = getLocalPlayer();
        me.path.removeAllElements();
        me.path.addElement(new Position(Math.max(0, Math.min(Config.maxX, x)), Math.max(0, Math.min(Config.maxY, y)), 0)); // inside the map
        me.pendingTarget = null;
    }

    /** One step (at most 8 px each way) of the local player along its path; each step goes to the server. */
    public static void step() {
        Player me = getLocalPlayer();
        if (me.path.size() == 0) {
            return;
        }
        Position to = (Position) me.path.elementAt(0);
        me.posX += Math.max(-8, Math.min(8, to.x - me.posX));
        me.posY += Math.max(-8, Math.min(8, to.y - me.posY));
        me.tileX = me.posX / 24;
        me.tileY = me.posY / 24;
        PacketSender.getInstance().sendPosition(me.posX, me.posY);
        if (me.posX == to.x && me.posY == to.y) {
            me.path.removeElement(to);
        }
        for (int i = 0; i < Game.exits.size(); i++) { // at an exit (within 16 px) the server takes the player on: no step more on this map
            Game.Exit e = (Game.Exit) Game.exits.elementAt(i);
            if (Math.abs(me.posX - e.x) <= 16 && Math.abs(me.posY - e.y) <= 16) {
                me.path.removeAllElements();
            }
        }
    }

    public final boolean walking() {
        return this.path.size() > 0;
    }

    /** Where the player stands once its path is walked. */
    public final int destinationX() {
        return this.walking() ? ((Position) this.path.lastElement()).x : this.posX;
    }

    public final int destinationY() {
        return this.walking() ? ((Position) this.path.lastElement()).y : this.posY;
    }

    /** True when the local player can walk to other without leaving the map's walkable width. */
    public static boolean canReach(Player other) {
        return other != null && other.posX >= 0 && other.posX <= Config.maxX;
    }

    public final void clearPath() {
        this.path.removeAllElements();
        this.pendingTarget = null;
    }

    public static Record findRecord(int kind) {
        for (int i = 0; i < records.length; i++) {
            if (records[i] != null && records[i].kind == kind) {
                return records[i];
            }
        }
        return null;
    }

    public static Record recordAt(int index) {
        return index >= 0 && index < records.length ? records[index] : null;
    }

    /** Keeps a timed status (-30/2) at the index of its id, where recordAt and findRecord find it; a status sent again
     * updates the record a task holds. */
    public static void keepRecord(Record record) {
        if (record.kind >= records.length) {
            Record[] grown = new Record[record.kind + 1];
            System.arraycopy(records, 0, grown, 0, records.length);
            records = grown;
        }
        Record kept = records[record.kind];
        if (kept == null) {
            records[record.kind] = record;
        } else {
            kept.left = record.left;
            kept.top = record.top;
            kept.keyName = record.keyName;
            kept.gridX = record.gridX;
            kept.gridY = record.gridY;
        }
    }

    /** Builds the default frame banks (one per body part) used when a character's own frames are not loaded. */
    public static void loadBaseFrames() {
        if (baseBanks == null) {
            baseBanks = new FrameBank[4];
            for (int i = 0; i < 4; i++) {
                baseBanks[i] = new FrameBank(i);
                for (int j = 0; j < baseBanks[i].frames.length; j++) {
                    baseBanks[i].frames[j] = new ItemSlot();
                }
            }
        }
    }

    public static FrameBank baseFrames(byte part) {
        loadBaseFrames();
        return baseBanks[part >= 0 && part < baseBanks.length ? part : 0];
    }

    public Scene scene() {
        return scene;
    }

    public boolean isVisible() {
        int x = this.posX - Game.viewX;
        return x >= -this.width && x <= Game.viewWidth + this.width && this.hideTimer >= 0;
    }

    public void paint(ScaledGraphics g) {
        if (!this.isVisible()) {
            return;
        }
        g.setColor(this == local ? 0xFFFF00 : 0xFFFFFF);
        g.fillRect(this.posX - this.halfWidth, this.posY - this.height, this.width, this.height);
        BitmapFont.fontH.drawText(g, this.name, this.posX, this.posY - this.height - BitmapFont.fontH.getLineHeight(), 2);
    }

    /** Counts down the effects shown on the character. */
    public void updateEffects() {
        if (this.hideTimer > 0) {
            this.hideTimer--;
        }
        if (this.card != null && --this.card.duration <= 0) {
            this.card = null;
        }
        int now = (int) (System.currentTimeMillis() / 1000L);
        for (int i = this.buffs.size() - 1; i >= 0; i--) {
            SpriteFrame buff = (SpriteFrame) this.buffs.elementAt(i);
            if (buff.duration - (now - buff.originX) <= 0) {
                this.buffs.removeElementAt(i);
            }
        }
    }

    public void applyDamage(int damage, int sourceId, boolean fromPlayer, int kind) {
        this.hp -= damage;
        if (this.hp < 0) {
            this.hp = 0;
        }
        this.actionCode = kind;
        this.hideTimer = 0;
    }

    /** Shows a skill being cast by the character (the skill itself is sent by the caller). */
    public void castSkill(SkillSlot skill, int frame) {
        this.actionCode = skill == null ? 0 : skill.id;
        this.frameSet = frame;
    }

    /** Uses the first inventory item of the given kind (16 hp, 17 mana). */
    public boolean usePotion(int kind) {
        for (int i = 0; i < this.inventory.length; i++) {
            Unit u = this.inventory[i];
            if (u != null && u.info != null && u.info.category == kind) {
                PacketSender.getInstance().sendByteB(u.speed);
                return true;
            }
        }
        return false;
    }

    public void resetState() {
        this.target = null;
        this.focus = null;
    }

    public void onReset() {
        this.hasTarget = false;
        this.nextTarget = null;
    }
}
