package unnamed;

public final class Descriptor {
    public String name;
    public int kind;
    public int code;

    static {
        new SyncList();
    }
}
