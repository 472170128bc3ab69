package game3;

/** An NPC/unit standing on the map. */
public final class Unit {
    /** Unit kinds by NPC id. */
    public static UnitType[] types = new UnitType[256];
    public int mapX;
    public int mapY;
    public UnitType type;

    static {
        new ObjectList();
    }

    public Unit(UnitType type, int mapX, int mapY) {
        this.type = type;
        this.mapX = mapX;
        this.mapY = mapY;
    }

    /** The kind of an NPC id, made when first seen. */
    public static UnitType typeOf(int npcId, String name) {
        int i = npcId & 255;
        if (types[i] == null) {
            types[i] = new UnitType(npcId, name);
        } else {
            types[i].name = name;
        }
        return types[i];
    }
}
