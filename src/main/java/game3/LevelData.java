package game3;

public final class LevelData {
    public int width;
    public int height;
    public String title;
    public String[] names;
    public int index;
    public byte kind;
    public Tower[] buildings;

    static {
        new ObjectList();
    }
}
