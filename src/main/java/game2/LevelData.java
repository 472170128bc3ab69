package game2;

public final class LevelData {
    public int width;
    public int height;
    public Skill[] sections;
    public byte kind;
    public int gridCount;

    public String title;
    public String[] names;

    static {
        new InitHook();
    }

    /** The slot of the skill bar the skill sits in, and the index of the item or skill id it uses. */
    public int code;
    public int itemIndex;
}
