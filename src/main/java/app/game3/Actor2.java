package app.game3;

// A character on the map (players, monsters' owners, NPCs; MapSprite draws map objects on it), plus the local
// player and the bot's switches kept as statics.
public class Actor2 {
    // Kind of a character's class/job; type 6 is the one that needs reviving by the party.
    public static final class Batch {
        public int type;
    }

    // A quest chain: the step the player is on out of its steps.
    public static final class Task {
        public int step;
        public int[] steps = new int[0];
        public int position;
    }

    // One number the server keeps for the player (a choice or a setting).
    public static final class Choice {
        public int value;
        public int index;
        public int pickupMode;
    }

    // The NPC dialog being shown: the id of its entry.
    public static final class Details {
        public static final class Entry {
            public int entryId;
        }
        public final Entry entry = new Entry();
    }

    // The rectangle the view follows.
    public static final class Focus {
        public int focusX, focusY, focusW, focusH;
    }

    private static Actor2 localPlayer = new Actor2();

    // Bot switches (saved by GameUtil) and the key flags the bot walks with.
    public static boolean autoSkill, autoWalk, avoidOn, buffEnabled, partySupport, preferMarked, keepPosition;
    public static boolean forceDestination, respawnReady, ready, canRetreat, lowHealth, hasActiveTarget;
    // The monster kinds (the priority classes buildFlags turns them into) each bot task goes for: all, until set.
    public static boolean keyLeft = true, keyRight = true, keyUp = true, cellX = true, cellY = true, cellZ = true;
    public static boolean anchorX = true, anchorY = true, anchorZ = true, X = true, Y = true, Z = true;
    public static boolean flagOne, flagTwo, flagThree, flagFour, flagFive, flagSix, flagSeven, flagEight, flagNine;
    public static boolean flagTen, flagEleven, flagTwelve, flagThirteen, flagFourteen, flagFifteen, flagSixteen;
    public static boolean flagSeventeen, flagEighteen, flagNineteen, flagTwenty, flagTwentyOne, flagTwentyTwo;
    public static boolean flagTwentyThree, flagTwentyFour, flagTwentyFive, flagTwentySix, flagTwentySeven;
    public static int intOne, intTwo, intThree, intFour, intFive, intSix, intSeven;
    public static int lowHpPercent = 30;
    public static int lowMpPercent = 30;
    public static int eventScore;
    public static int spawnDelay, timeLimit, difficulty, startLives;
    // The monster the player walks to attack.
    public static CardRef pendingAction;
    // Sprite layout per frame: [frame][layer][slot index, x, y].
    public static int[][][] spriteOffsets = new int[1][4][3];
    public static int[][][] layout = spriteOffsets;
    // Frames (waves, stages) the server sent, and the sprite sets by style.
    public static SyncVector frames = new SyncVector();
    public static SyncVector spriteSets = new SyncVector();

    public int id = -1;
    public String name = "";
    public String ownerName = "";
    public int kind;
    public int type;
    public int actorKind;
    public int actorId;
    public int side;
    public int followId = -1;
    public int groupId = -1;
    public int mapX, mapY, posX, posY, positionX, positionY, tileX, tileY, tileColumn, tileRow, worldX, worldY;
    public int centerX, bottomY, screenX, screenY;
    public int width = 20;
    public int height = 40;
    public int halfWidth = 10;
    public int halfHeight = 20;
    public int spriteHeight = 40;
    public int flipped;
    public int facing;
    public int hp, maxHp, mp, maxMp, mana, level, coins, gold, skillPoints, fatigue, penaltyPoints, retries;
    public int value, maxValue, mode, stage, state;
    public long tick, xpGained, xpTotal;
    public boolean hasEffects, inCombat, needsReset, hidden;
    public Batch batch = new Batch();
    public Task task;
    public Task soundPlayer;
    public Choice option = new Choice();
    public Choice selector = new Choice();
    public Choice settings = new Choice();
    public Choice painter = new Choice();
    public Details details = new Details();
    public SyncVector skills = new SyncVector();
    public SyncVector skillBar = new SyncVector();
    public SyncVector effects = new SyncVector();
    public SyncVector activeEffects = effects;
    public Skill activeSkill;
    public Actor2 target, activeTarget, attackTarget, companion, focusActor, lastFocus, destination;
    public MapSprite selectedTarget, menuScene;
    public Sprite pendingSprite;
    public Focus focusSprite;
    public Position pathTarget, routeTarget;
    public AttackTarget[] attackTargets;
    public TimedItem[] items = new TimedItem[0];
    public TimedItem[] cards = new TimedItem[0];
    public TimedItem[] equipped = new TimedItem[12];
    public TimedItem[] timedItems = new TimedItem[5];
    public CardRef overheadCard;
    public int[][][] layouts = spriteOffsets;
    public int frameIndex;
    public int itemFrame = -1;
    public FrameGroup overlay;

    static {
        new SyncVector();
    }

    public static Actor2 getLocalPlayer() {
        return localPlayer;
    }

    // A new character starts for the next game: the local player is replaced and the walk is cleared.
    public static void reset() {
        localPlayer = new Actor2();
        pendingAction = null;
        forceDestination = false;
        hasActiveTarget = false;
    }

    // Places the character; the position is kept under each name the code reads it by.
    public final void setPosition(int x, int y) {
        mapX = posX = positionX = tileX = tileColumn = worldX = centerX = screenX = x;
        mapY = posY = positionY = tileY = tileRow = worldY = bottomY = screenY = y;
    }

    // Walks the local player to (x, y) a step (at most 16 px) at a time, each step sent; false when the spot is off
    // the map.
    public static boolean moveTo(int x, int y) {
        Actor2 self = localPlayer;
        if (x < 0 || y < 0 || !canMoveTo(x, y)) {
            return false;
        }
        while (self.mapX != x || self.mapY != y) {
            int stepX = self.mapX + Math.max(-16, Math.min(16, x - self.mapX));
            int stepY = self.mapY + Math.max(-16, Math.min(16, y - self.mapY));
            PacketSender.getInstance().setPosition(stepX, stepY);
            self.setPosition(stepX, stepY);
        }
        return true;
    }

    public static boolean canMoveTo(int x, int y) {
        return Config.maxTileX <= 0 || x <= Config.maxTileX;
    }

    public static boolean canReach(Actor2 other) {
        return other != null && other.hp > 0 && canMoveTo(other.mapX, other.mapY);
    }

    public static FrameData getFrame(int kind) {
        for (int i = 0; i < frames.size(); i++) {
            FrameData f = (FrameData) frames.elementAt(i);
            if (f.kind == kind) {
                return f;
            }
        }
        return null;
    }

    public static FrameData findFrame(int kind) {
        return getFrame(kind);
    }

    public static SlotBank getSpriteSet(byte style) {
        if (Session.slotBanks == null || style < 0 || style >= Session.slotBanks.length) {
            return null;
        }
        return Session.slotBanks[style];
    }

    // Drops the sprite sets no character uses any more, so they are fetched again when drawn.
    public static void refreshSprites() {
        spriteSets.removeAllElements();
    }

    public static TimedItem findItem(int code) {
        TimedItem[] bag = localPlayer.items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.code == code) {
                return bag[i];
            }
        }
        return null;
    }

    public final int indexOfItem(int code) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].info != null && items[i].info.code == code) {
                return i;
            }
        }
        return -1;
    }

    public static int getItemQuantity(int code) {
        int total = 0;
        TimedItem[] bag = localPlayer.items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info != null && bag[i].info.code == code) {
                total += bag[i].count;
            }
        }
        return total;
    }

    public final void resetPath() {
        pathTarget = null;
        routeTarget = null;
        destination = null;
    }

    public final void clearTarget() {
        target = null;
        activeTarget = null;
        attackTarget = null;
        attackTargets = null;
        pendingSprite = null;
        pendingAction = null;
    }

    public final void clearState() {
        focusSprite = null;
        focusActor = null;
    }

    public void onReset() {
        needsReset = false;
        clearState();
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getFacing() {
        return facing;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isOnScreen() {
        int x = screenX - Session.cameraX;
        int y = screenY - Session.cameraY;
        return x > -width && x < GameScreen.screenWidth + width && y > -spriteHeight && y < GameScreen.screenHeight + spriteHeight;
    }

    // Plays an attack/skill animation on the character.
    public final void useItem(FrameGroup animation, int frame) {
        if (animation != null) {
            overlay = animation;
            itemFrame = frame;
        }
    }

    public final void useSkill(FrameGroup animation, int frame) {
        useItem(animation, frame);
    }

    // Uses the skill in one slot of the skill bar (16: heal, 17: mana) on the character itself.
    public final void useSkillSlot(int slot) {
        for (int i = 0; i < skillBar.size(); i++) {
            Skill skill = (Skill) skillBar.elementAt(i);
            if (skill != null && skill.definition != null && skill.definition.index == slot && !skill.isCoolingDown()) {
                PacketSender.getInstance().sendShort(skill.definition.index);
                skill.lastUseTime = System.currentTimeMillis();
                return;
            }
        }
    }

    public void onRocketHit(int slot, int tag, boolean aerial, int kind) {
        if (Session.overlays != null && kind >= 0 && kind < Session.overlays.length) {
            useItem(Session.overlays[kind], 0);
        }
    }

    public void paint(CanvasGraphics g) {
        int x = screenX - Session.cameraX;
        int y = screenY - Session.cameraY;
        if (overlay != null && itemFrame >= 0 && itemFrame < overlay.frames.length) {
            Cell c = overlay.frames[itemFrame];
            TileCache.drawTile(g, c.tile, x + c.offsetX, y + c.offsetY, flipped == 1 ? 2 : 0, 3);
        }
        if (name != null && name.length() > 0) {
            BitmapFont.fontNote.drawString(g, name, x, y - spriteHeight - BitmapFont.fontNote.getLineHeight(), 2);
        }
    }

    public void update() {
        if (overlay != null && itemFrame >= 0) {
            itemFrame++;
            if (itemFrame >= overlay.frames.length) {
                itemFrame = -1;
                overlay = null;
            }
        }
        tick++;
    }
}
