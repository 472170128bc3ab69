package game2;

public final class Stats {
    public int level;
    public int exp;
    public int mana;
    public int maxHp;
    public int attack;
    public int defense;
    public int luck;
    public int range;
    public int speed;
    public int cost;
    public int delay;
    public int count;
    public int gold;

    static {
        new InitHook();
    }

    /** Names of the stats by number; hidden in this build, so empty. */
    public static String[] names = {"", "", "", "", ""};
}
