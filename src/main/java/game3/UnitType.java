package game3;

/** A kind of NPC/unit: its name, the id the server knows it by, and its menu lines (each line: label, sub-labels). */
public final class UnitType {
    public String name = "";
    public int serverId;
    public String[][] names = new String[0][];

    static {
        new ObjectList();
    }

    public UnitType(int serverId, String name) {
        this.serverId = serverId;
        this.name = name;
    }
}
