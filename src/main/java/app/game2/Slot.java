/*
 * Plain record of a kind byte, an amount and a level byte.
 */
package app.game2;

public final class Slot {
    public byte kind;
    public int amount;
    public byte level;

    static {
        new ObjectList();
    }
}
