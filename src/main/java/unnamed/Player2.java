package unnamed;

/**
 * A character on the map: the local player and the others (and, through Monster, the NPCs). The static part
 * holds the local player and the bot options saved with it. Some values stand under two names because the
 * callers read them so: posX/x, posY/y (map position), hp/health, name/playerName, gold/money, and the bag as
 * items/inventory; setPosition and the dispatcher keep each pair equal.
 */
public class Player2 {
	// the local player
	private static Player2 local = new Player2();
	// the pose table: pose -> part (0 arm/body, 1 leg, 2 body, 3 face) -> {part index, dx, dy}; its data is
	// hidden with the art, so every part sits at the origin
	public static int[][][] poseOffsets = new int[16][4][3];
	// the timed statuses (-30/2) by id, as the tasks read them (FrameInfo as a task entry: w slot, h map, x done, y target)
	public static FrameInfo[] frameInfos = new FrameInfo[0];
	// the player's home spot, as the blocker test takes it (flags, x, y)
	public static int homeX;
	public static int homeY;
	public static int homeZ;
	// bot options (saved by BotController); the hp and mana thresholds (%) are its saved record's first two
	// numbers (valueA, valueB), as it loads them
	public static int hpThreshold;
	public static int manaThreshold;
	public static int speedLevel;
	public static int spawnLevel;
	public static int mapLevel;
	public static int timerLevel;
	public static int hitPoints;
	public static boolean partyMode;
	public static boolean autoAttack;
	public static boolean autoRevive;
	public static boolean bonusEnabled;
	public static boolean fastMode;
	public static boolean loopEnabled;
	public static boolean nearbyCheck;
	public static boolean resetFlag;
	public static boolean pathDirty;
	public static boolean needsRedirect;
	// which monsters the bot's hunt takes (AutoWalker.buildFlags): ordinary ones (nothing in this client sets
	// these, so they stay on), strong ones, bosses
	public static boolean inputFlagA = true;
	public static boolean inputFlagB;
	public static boolean inputFlagC;
	public static boolean optionA, optionB, optionC, optionD, optionE, optionF, optionG, optionH, optionI, optionJ,
			optionK, optionL, optionM, optionN, optionO, optionP, optionQ, optionR, optionS, optionT, optionU, optionV,
			optionW, optionX, optionY, optionZ, optionAA;
	public static int valueA, valueB, valueC, valueD, valueE, valueF, valueG;
	// the character the player last picked on the map
	public static Object pendingTarget;

	// identity and position
	public int id;
	public int playerId;
	public String name = "";
	public String playerName = "";
	public int posX;
	public int posY;
	public int x;
	public int y;
	public int tileX;
	public int tileY;
	public int cellX;
	public int cellY;
	// look (PartTable indices) and stats
	public int gender;
	public int head;
	public int body;
	public int leg;
	public int hat;
	public int hp;
	public int health;
	public int maxHp;
	public int mana;
	public int maxMana;
	public int level;
	public int combatLevel;
	public long exp;
	public long pendingExp;
	public int fatigue;
	public int gold;
	public int money;
	public int team;
	public int stage;
	public int stance;
	public int points;
	public int resources;
	public int status;
	public int state;
	public int followId;
	public int guardId;
	public int faction;
	public int activeIndex;
	public int pendingCount;
	public Phase phase = new Phase();
	public Zone zone = new Zone();
	public Choice classChoice = new Choice();
	public Choice modeChoice = new Choice();
	public Progress quest;
	public Progress tutorial = new Progress();
	public Progress task = new Progress();
	public State sessionState = new State();
	// targets
	public Player2 selected;
	public Player2 target;
	public Entity targetEntity;
	public Actor targetActor;
	public Object dialogTarget;
	public Object pathTarget;
	public Object pathData;
	// the server holds the character still (no walking)
	public boolean frozen;
	// skills, effects and items
	public Tower weapon;
	public SyncList towers = new SyncList();
	public SyncList skills = new SyncList();
	public SyncList skillList = new SyncList();
	public SyncList buffs = new SyncList();
	public SyncList effects = new SyncList();
	public GameItem[] items = new GameItem[0];
	public GameItem[] inventory = this.items;
	public GameItem[] equipment = new GameItem[16];
	public boolean hasEffects;
	public ObjectEntry[] drawList;
	// drawing
	public int originX;
	public int originY;
	public int activeState;
	public int pose;
	public int facing = 1;
	public int specialState;
	public int spriteWidth = 20;
	public int spriteHeight = 50;
	public int animFrame = -1;
	public World.Anim activeAnim;
	private int castTicks;

	static {
		new SyncList();
	}

	/** The player's phase on the map (6: in a party fight). */
	public static final class Phase {
		public int code;
	}

	/** The kind of zone the character stands in. */
	public static final class Zone {
		public int zoneType;
	}

	/** A choice the player made (class, mode). */
	public static final class Choice {
		public int value;
	}

	/** A quest, tutorial or task: which one (index), its step and stage, and its steps. */
	public static final class Progress {
		public int index;
		public int step;
		public int stage;
		public int[] steps = new int[0];
	}

	/** The session the player is in, and its game state. */
	public static final class State {
		public Info info = new Info();
	}

	public static final class Info {
		public int gameState;
	}

	public static Player2 getLocalPlayer() {
		return local;
	}

	// a new local player, with nothing from the last game
	public static void resetAll() {
		local = new Player2();
		pendingTarget = null;
		frameInfos = new FrameInfo[0];
	}

	public static FrameInfo getFrameInfo(int index) {
		if (index < 0 || index >= frameInfos.length) {
			return null;
		}
		return frameInfos[index];
	}

	// walks the local player to x, y and tells the server; false when the spot is off the map
	public static boolean moveTo(int x, int y) {
		if (!canMoveTo(x, y)) {
			return false;
		}
		local.setPosition(x, y);
		ServerLink.getInstance().updatePosition(x, y);
		return true;
	}

	public static boolean canMoveTo(int x, int y) {
		return x >= 0 && y >= 0 && (Config.maxX <= 0 || x <= Config.maxX) && (Config.groundY <= 0 || y <= Config.groundY);
	}

	public static boolean isOnScreen(Player2 player) {
		return player.posX >= World.cameraX && player.posX <= World.cameraX + World.viewWidth
				&& player.posY >= World.cameraY && player.posY <= World.cameraY + World.viewHeight;
	}

	// the local player's bag item of that type, or null
	public static GameItem findItem(int typeId) {
		int slot = local.findSlot(typeId);
		return slot < 0 ? null : local.items[slot];
	}

	// how many of that item type the local player carries
	public static int countOf(int typeId) {
		int count = 0;
		for (int i = 0; i < local.items.length; i++) {
			if (local.items[i] != null && local.items[i].typeId == typeId) {
				count += local.items[i].count;
			}
		}
		return count;
	}

	// the part table of a look id
	public static PartTable loadPart(byte id) {
		return World.partTable(id);
	}

	public final void setPosition(int x, int y) {
		this.posX = this.x = this.tileX = this.originX = this.cellX = x;
		this.posY = this.y = this.tileY = this.originY = this.cellY = y;
	}

	public final int findSlot(int typeId) {
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null && this.items[i].typeId == typeId) {
				return i;
			}
		}
		return -1;
	}

	// uses the first bag item of that type
	public final void useItem(int typeId, int count) {
		int slot = findSlot(typeId);
		if (slot >= 0) {
			ServerLink.getInstance().sendItemSlot(slot);
		}
	}

	// drinks the first bag item of that kind (its template's type: the tasks ask 16 for hp, 17 for mana)
	public final void useQuickSlot(int kind) {
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null && this.items[i].definition != null && this.items[i].definition.category == kind) {
				ServerLink.getInstance().sendItemSlot(i);
				return;
			}
		}
	}

	// shows the cast of a skill: the pose of that slot for a few frames
	public final void castSkill(int slot, int target) {
		this.pose = slot < 0 || slot >= poseOffsets.length ? 0 : slot;
		this.castTicks = 10;
	}

	// in a trade, a dialog or any other state than free on the map
	public final boolean isBusy() {
		return this.state != 0;
	}

	public final void resetTargeting() {
		this.target = null;
		this.targetEntity = null;
		this.targetActor = null;
	}

	public final void clearPath() {
		this.selected = null;
		pathDirty = false;
	}

	public final int getHalfWidth() {
		return this.spriteWidth / 2;
	}

	public final int getHalfHeight() {
		return this.spriteHeight / 2;
	}

	public final int getColorIndex() {
		return this.team;
	}

	public final boolean isVisible() {
		return this.originX >= World.cameraX - this.spriteWidth && this.originX <= World.cameraX + World.viewWidth + this.spriteWidth
				&& this.originY >= World.cameraY && this.originY <= World.cameraY + World.viewHeight + this.spriteHeight;
	}

	// draws the character from its look's parts, then its name
	public void paint(Graphics2 g) {
		if (!isVisible()) {
			return;
		}
		int[] look = {this.body, this.leg, this.head, this.hat};
		for (int part = 0; part < look.length; part++) {
			if (look[part] < 0 || look[part] >= World.partTables.length || World.partTables[look[part]] == null) {
				continue;
			}
			Bonus[] parts = World.partTables[look[part]].parts;
			int[] place = poseOffsets[this.pose][part];
			if (parts != null && place[0] < parts.length && parts[place[0]] != null) {
				Bonus bonus = parts[place[0]];
				if (this.facing == 1) {
					SpriteCache.drawFrameFlipped(g, bonus.frame, this.originX + place[1] + bonus.offsetX, this.originY - place[2] + bonus.offsetY, 0, 0);
				} else {
					SpriteCache.drawFrameFlipped(g, bonus.frame, this.originX - place[1] - bonus.offsetX, this.originY - place[2] + bonus.offsetY, 2, 24);
				}
			}
		}
		Fonts.fontCaption.drawString(g, this.name, this.originX, this.originY - this.spriteHeight - 3, 2);
	}

	// once a frame: the cast pose runs out
	public void tick() {
		if (this.castTicks > 0 && --this.castTicks == 0) {
			this.pose = 0;
		}
	}
}
