package app.game3;

// A monster on the map (or an icon card shown over a player): its template, hit points, cell and state.
public final class CardRef {
    // A monster template: its name and base hit points.
    public static final class Template {
        public String name = "";
        public int baseValue;
    }

    public static Template[] cards = new Template[0];

    public short objectId;
    public boolean[] traits = new boolean[5];
    public int type;
    public int cardType;
    public int amount;
    public int maxValue;
    public int current;
    public int max;
    public int cellX;
    public int cellY;
    public int destX;
    public int destY;
    public int state;
    public int status;
    public int priority;
    public int ownerId = -1;
    public boolean flagged;
    public boolean boss;
    public byte index;
    public int displayMode;

    static {
        new SyncVector();
    }

    public CardRef(short objectId, boolean t0, boolean t1, boolean t2, boolean t3, boolean t4, short type, int amount,
            int maxValue, int current, int max, short x, short y, byte state, byte priority, boolean flagged, boolean boss) {
        this.objectId = objectId;
        this.traits[0] = t0;
        this.traits[1] = t1;
        this.traits[2] = t2;
        this.traits[3] = t3;
        this.traits[4] = t4;
        this.type = type;
        this.cardType = type;
        this.amount = amount;
        this.maxValue = maxValue;
        this.current = current;
        this.max = max;
        this.cellX = this.destX = x;
        this.cellY = this.destY = y;
        this.state = this.status = state;
        this.priority = priority;
        this.flagged = flagged;
        this.boss = boss;
    }

    public final Template getTemplate() {
        if (this.type >= 0 && this.type < cards.length && cards[this.type] != null) {
            return cards[this.type];
        }
        Template none = new Template();
        none.baseValue = this.maxValue;
        return none;
    }
}
