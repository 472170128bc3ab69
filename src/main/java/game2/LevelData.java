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
}
