package app.game2;

// A character on the map: the local player, the other players and (as MapUnit) the NPCs. The statics hold the
// local player, the body-part drawing tables and the bot's options.
public class Player {
    private static Player localPlayer = new Player();

    // body-part drawing tables: [pose][part]{slot index, dx, dy}; the tables are not in this build (all zero)
    public static int[][][] frameTable = new int[16][4][3];
    public static int[][][] layoutTable = new int[1][4][3];
    public static int[][][] partLayout = new int[1][4][3];

    // the bot's options, saved by BotMain (BotMenu.applyOptions sets the task flags from them): ordinary
    // monsters (priority 0) are hunted by default, and the HP and MP percentages the bot heals below
    public static boolean option1 = true, option2, option3, option4, option5, option6, option7, option8, option9, option10;
    public static boolean option11, option12, option13, option14, option15, option16, option17, option18, option19;
    public static boolean option20, option21, option22, option23, option24, option25, option26, option27;
    public static int count1 = 30, count2 = 30, count3, count4, count5, count6, count7;
    public static boolean consumeSmall = true, consumeLarge, pullTarget;
    public static boolean autoReturn, autoSkill, autoConsume, advancedMode, partyEnabled, avoidEnabled;
    public static boolean forceTarget, keepPosition, needsHeal, readyToAct, pendingFlush, reconnectPending;
    public static boolean isAtTown;
    public static int hpThreshold = 30;
    public static int mpThreshold = 30;
    public static int eventCounter;
    // an action the world screen still has to do
    public static Object pendingAction;

    // who
    public int id = -1;
    public String name = "";
    public String displayName = "";
    public int level;
    public int gender;
    public int[] parts = new int[4];
    public Job job = new Job();
    public int side;
    public int typeCode;
    public int followId = -1;
    public int followAltId = -1;
    public StatusInfo status = new StatusInfo();
    public PlayerState playerState = new PlayerState();

    // stats
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int gold;
    public long expCurrent;
    public long expTotal;
    public int stamina;
    public int timer;
    public int reserve;
    public int retries;

    // where
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public int kind;
    public int state;
    public int spriteOffset = 40;
    public int topOffset = 40;
    public int flipped;
    public int animFrame;
    public Animation overlay;
    public int overlayFrame = -1;
    public Item overlayItem;
    public Tooltip tooltip;

    // what it carries
    public GameItem[] inventory = new GameItem[0];
    public GameItem[] equipment = new GameItem[5];
    public GameItem[] equipped = new GameItem[10];
    public int selectedSlot;
    public ObjectList skills = new ObjectList();
    public Ability selectedAbility;
    public Ability castingSkill;
    public ObjectList effects = new ObjectList();
    public boolean effectsActive;
    private ObjectList quests = new ObjectList();

    // what it is doing
    public Player target;
    public Player targetPlayer;
    public Player equippedItem;
    public Player pendingTarget;
    public Item pendingItem;
    public Unit pendingUnit;
    public Unit targetUnit;
    public int pendingCount;
    public SpriteInstance[] attackJobs = new SpriteInstance[0];
    public NpcInfo info = new NpcInfo();
    public QuestTask task;
    public int phase;
    public int stage;
    public QuestMark graphicsWrapper = new QuestMark();
    public QuestProgress soundManager;
    public ValueHolder action = new ValueHolder();
    public ValueHolder slot = new ValueHolder();
    public Player followTarget;
    public Player linkedPlayer;
    public Object pathData;
    public int variant;

    public static Player getLocalPlayer() {
        return localPlayer;
    }

    // A new local player (a character was chosen, or the game was left).
    public static void resetPlayer() {
        localPlayer = new Player();
    }

    // Moves the local player to a point: the position changes here and the server is told (cmd 1).
    // False when the player cannot move (dead).
    public static boolean walkTo(int x, int y) {
        Player local = localPlayer;
        if (local.isDead()) {
            return false;
        }
        local.flipped = x < local.posX ? 0 : 1;
        local.posX = local.tileX = x;
        local.posY = local.tileY = y;
        PacketSender.getInstance().sendPosition(x, y);
        return true;
    }

    // Whether another player stands within reach of the local player.
    public static boolean isNearby(Player other) {
        return other != null && Math.abs(other.posX - localPlayer.posX) <= 50
                && Math.abs(other.posY - localPlayer.posY) <= 50;
    }

    // How many of an item type the local player carries.
    public static int countItems(int type) {
        int count = 0;
        GameItem[] bag = localPlayer.inventory;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.id == type) {
                count += bag[i].count;
            }
        }
        return count;
    }

    // The local player's quest of a kind.
    public static ItemInfo findItemInfo(int kind) {
        for (int i = 0; i < localPlayer.quests.size(); i++) {
            ItemInfo info = (ItemInfo) localPlayer.quests.elementAt(i);
            if (info.flags == kind) {
                return info;
            }
        }
        return null;
    }

    // A quest of a kind; the one of that kind held before (a task may hold it) takes its values.
    public final void addQuest(ItemInfo quest) {
        ItemInfo held = findItemInfo(quest.flags);
        if (held == null) {
            this.quests.addElement(quest);
            return;
        }
        held.itemName = quest.itemName;
        held.description = quest.description;
        held.row = quest.row;
        held.level = quest.level;
        held.count = quest.count;
        held.cost = quest.cost;
    }

    public static SlotSet getSlotSet(byte id) {
        if (id >= 0 && id < Session.slotSets.length) {
            return Session.slotSets[id];
        }
        return null;
    }

    // Loads the sprite sheets again (a body part was not ready to be drawn).
    public static void resetSpriteCache() {
        SpriteCache.reloadImages();
    }

    public final boolean isDead() {
        return this.hp <= 0 && this.maxHp > 0;
    }

    public final boolean isVisible() {
        return GameCanvas.isInsideView(this.posX, this.posY);
    }

    public final int halfWidth() {
        return 12;
    }

    public final int halfHeight() {
        return this.spriteOffset / 2;
    }

    // The party the player is in: the id of the first party member, or its own id.
    public final int teamId() {
        if (Session.partyMembers.size() > 0) {
            return ((PartyMember) Session.partyMembers.firstElement()).id;
        }
        return this.id;
    }

    public final void resetAction() {
        this.pendingItem = null;
        this.pendingUnit = null;
        this.pendingTarget = null;
        this.castingSkill = null;
    }

    public final void clearState() {
        resetAction();
        this.target = null;
        this.targetPlayer = null;
        this.equippedItem = null;
        this.effects.removeAllElements();
        this.effectsActive = false;
    }

    // Shows the skill being cast: the ability of that template is marked as casting.
    public final void useSkill(SkillTemplate template, int direction) {
        if (direction != 0) {
            this.flipped = direction > 0 ? 1 : 0;
        }
        for (int i = 0; i < this.skills.size(); i++) {
            Ability ability = (Ability) this.skills.elementAt(i);
            if (ability.template == template || template != null && ability.template.skillId == template.skillId) {
                this.castingSkill = ability;
                return;
            }
        }
    }

    // Drinks a recovery item: kind 0 restores hit points, 1 mana; the first such item in the bag is used (cmd 11).
    public static void useRecovery(int kind) {
        GameItem[] bag = localPlayer.inventory;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.category == kind) {
                PacketSender.getInstance().sendByteAndCheck(bag[i].tier);
                return;
            }
        }
    }

    // Draws the character: a figure with its name above it (the body-part art is not in this build).
    public void paint(ScaledGraphics g) {
        if (!isVisible()) {
            return;
        }
        g.setColor(this == localPlayer ? 0x3070E0 : 0xE0E0E0);
        g.fillRect(this.posX - this.halfWidth() / 2, this.posY - this.spriteOffset, this.halfWidth(), this.spriteOffset);
        BitmapFont.hudFont.drawTextShadowed(g, this.name, this.posX, this.posY - this.spriteOffset - 12, 2, BitmapFont.scoreFont);
        if (this.overlayItem != null) {
            if (this.overlayItem.duration > 0 && GameCanvas.frameCounter % 25 == 0) {
                this.overlayItem.duration--;
            }
            if (this.overlayItem.duration <= 0) {
                this.overlayItem = null;
            }
        }
        g.setColor(0);
        g.drawRect(this.posX - this.halfWidth() / 2, this.posY - this.spriteOffset, this.halfWidth(), this.spriteOffset);
    }

    // Advances the overlay animation (a quest mark or an effect) one frame.
    public void updateOverlay() {
        if (this.overlay != null && this.overlay.frames != null && this.overlay.frames.length > 0) {
            if (this.overlayFrame < 0) {
                this.overlayFrame = 0;
            }
        }
    }
}
