/*
 * Mutable data holder built from a position, a byte type widened to int, two strings and rate and
 * delay values; the constructor leaves count, total, mapId and targetId at zero.
 */
package game3;

public final class AnimFrame {
    public String description;
    public int type;
    public int rate;
    public int x;
    public String label;
    public int y;
    public int delay;
    public int count;
    public int total;
    public int mapId;
    public int targetId;

    static {
        new ObjectList();
    }

    public AnimFrame(byte type, int x, int y, String label, String description, int rate, int delay) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.label = label;
        this.description = description;
        this.rate = rate;
        this.delay = delay;
    }
}
