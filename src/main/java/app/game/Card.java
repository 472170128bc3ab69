package app.game;

/** A monster on the map (or an effect shown over a character): its id, type, hit points, place and state. */
public final class Card {
    /** The monster types of the game, by type id; their names come from the server's tables. */
    public static Card[] cardTable = new Card[0];

    public int id;
    public boolean hidden;
    public boolean boss;
    public boolean elite;
    public boolean frozen;
    public boolean friendly;
    public int type;
    public int level;
    public int hp;
    public int maxHp;
    public int exp;
    public int x;
    public int y;
    public int size;
    /** 0 dead, 1 dying, 2 and up alive. */
    public int state;
    public boolean mirrored;
    public boolean dying;
    public int duration;
    public String name = "";

    static {
        new SyncVector();
    }

    public Card(short id, boolean hidden, boolean boss, boolean elite, boolean frozen, boolean friendly, short type, int level,
            int hp, int maxHp, int exp, short x, short y, byte size, byte state, boolean mirrored, boolean dying) {
        this.id = id;
        this.hidden = hidden;
        this.boss = boss;
        this.elite = elite;
        this.frozen = frozen;
        this.friendly = friendly;
        this.type = type;
        this.level = level;
        this.hp = hp;
        this.maxHp = maxHp;
        this.exp = exp;
        this.x = x;
        this.y = y;
        this.size = size;
        this.state = state;
        this.mirrored = mirrored;
        this.dying = dying;
    }
}
