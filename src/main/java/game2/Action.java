package game2;

/**
 * A monster on the map (the bot's target, also called Entity in its senders), and a timed icon the server
 * puts over a character (PacketHandler). code is the index the attack messages send; kindId its kind in
 * the kinds table the data tables fill.
 */
public final class Action {
    /** Kinds of monster by kind id (name, tick scale); filled from the server's data tables. */
    public static ActionKind[] kinds = new ActionKind[0];
    private static final ActionKind NO_KIND = new ActionKind();

    public int code;
    public int kindId;
    public int itemCode;
    public int status;
    public int state;
    public int type;
    public int actionType;
    public int group;
    public int slot;
    public int count;
    public int priority;
    public int ticks;
    public int duration;
    public boolean urgent;
    public boolean locked;
    public boolean hidden;
    public boolean flying;
    public boolean boss;
    public boolean passive;
    public boolean blocking;
    public int targetX;
    public int targetY;
    public int screenX;
    public int screenY;
    public double health;
    public double maxHealth;

    public Action() {
    }

    public Action(short itemCode, boolean hidden, boolean flying, boolean boss, boolean passive, boolean blocking,
            int duration, int count, int group, int actionType, int slot, int x, int y, byte priority, byte state,
            boolean urgent, boolean locked) {
        this.itemCode = itemCode;
        this.hidden = hidden;
        this.flying = flying;
        this.boss = boss;
        this.passive = passive;
        this.blocking = blocking;
        this.duration = duration;
        this.count = count;
        this.group = group;
        this.actionType = actionType;
        this.slot = slot;
        this.targetX = this.screenX = x;
        this.targetY = this.screenY = y;
        this.priority = priority;
        this.state = state;
        this.urgent = urgent;
        this.locked = locked;
    }

    /** The kind of this monster; a kind the tables do not hold counts one tick per step. */
    public final ActionKind template() {
        return this.kindId >= 0 && this.kindId < kinds.length && kinds[this.kindId] != null ? kinds[this.kindId] : NO_KIND;
    }
}
