/*
 * Item definition holding size, name, damage, a stack flag and a type id that the constructor
 * picks from a kind code.
 */
package app.game3;

public final class ItemDef2 {

    public int width;
    public int height;
    public int typeId;
    public boolean canStack;
    public String name;
    public int price;

    static {
        new SyncVector();
    }

    public ItemDef2(int kind, int width, int height, String name, int damage, boolean canStack) {

        // Kinds 0 to 6 each map to a fixed type id. Any other kind leaves typeId at 0, and price
        // is never set here, so it stays 0.
        switch (kind) {
            case 0:
                this.typeId = 647;
                break;
            case 1:
                this.typeId = 1182;
                break;
            case 2:
                this.typeId = 1181;
                break;
            case 3:
                this.typeId = 643;
                break;
            case 4:
                this.typeId = 645;
                break;
            case 5:
                this.typeId = 676;
                break;
            case 6:
                this.typeId = 1119;
                break;
        }

        this.width = width;
        this.height = height;
        this.name = name;
        this.damage = damage;
        this.canStack = canStack;
    }
    public int damage;
}
