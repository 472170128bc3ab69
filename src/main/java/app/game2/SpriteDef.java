/*
 * Plain data record for a map unit's sprite: a kind, three slot-set indexes and label text.
 */
package app.game2;

public final class SpriteDef {

    public int kind;
    public int partIndexA;
    public int partIndexB;
    public int partIndexC;
    public String label;
    public String[][] labels;

    static {
        new ObjectList();
    }
}
