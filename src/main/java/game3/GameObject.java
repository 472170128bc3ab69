package game3;

/** A monster (or an effect object shown over an actor) of the world. */
public final class GameObject {
    /** A monster kind's template: its base hp. */
    public static final class Template {
        public int baseHp;
        public String name = "";
    }

    /** Monster kind templates by type id (names are hidden texts). */
    public static Template[] entries = new Template[0];

    public int slot;
    public int typeId;
    public int typeCode;
    public int serverId;
    public int hp;
    public int maxHp;
    public int cellX, cellY, screenX, screenY;
    public int state;
    public int priority;
    public int healType;
    public int renderMode;
    public boolean isElite;
    public boolean boss, flying, hidden, moving, attackable, healing;

    static {
        new ObjectList();
    }

    public GameObject(short slot, boolean boss, boolean flying, boolean hidden, boolean moving, boolean attackable,
            short typeId, int hp, int maxHp, int serverId, int typeCode, short x, short y, byte state, byte priority,
            boolean isElite, boolean healing) {
        this.slot = slot;
        this.boss = boss;
        this.flying = flying;
        this.hidden = hidden;
        this.moving = moving;
        this.attackable = attackable;
        this.typeId = typeId;
        this.hp = hp;
        this.maxHp = maxHp;
        this.serverId = serverId;
        this.typeCode = typeCode;
        setPosition(x, y);
        this.state = state;
        this.priority = priority;
        this.isElite = isElite;
        this.healing = healing;
        this.healType = healing ? 1 : 0;
    }

    public final void setPosition(int x, int y) {
        cellX = screenX = x;
        cellY = screenY = y;
    }

    /** The template of this monster's kind; one is made from its max hp when the table does not hold it. */
    public final Template getTemplate() {
        if (typeId >= 0 && typeId < entries.length && entries[typeId] != null) {
            return entries[typeId];
        }
        Template t = new Template();
        t.baseHp = maxHp;
        return t;
    }
}
