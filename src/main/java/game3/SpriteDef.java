/*
 * Describes a placed sprite: a kind from 0 to 6 selects a fixed sprite id, and position, label,
 * value and the enabled flag are copied from the constructor's arguments.
 */
package game3;

public final class SpriteDef {
    public int spriteId;

    public String label;

    public int x;

    public int y;

    public int value;

    /**
     * The constructor never sets weight, so it starts at 0.
     */
    public int weight;

    public boolean enabled;

    static {
        new ObjectList();
    }

    public SpriteDef(int kind, int x, int y, String label, int value, boolean enabled) {
        // Any kind outside 0..6 leaves spriteId at its default of 0.
        switch (kind) {
            case 0:
                spriteId = 647;
                break;
            case 1:
                spriteId = 1182;
                break;
            case 2:
                spriteId = 1181;
                break;
            case 3:
                spriteId = 643;
                break;
            case 4:
                spriteId = 645;
                break;
            case 5:
                spriteId = 676;
                break;
            case 6:
                spriteId = 1119;
                break;
        }
        this.x = x;
        this.y = y;
        this.label = label;
        this.value = value;
        this.enabled = enabled;
    }
}
