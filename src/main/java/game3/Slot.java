/*
 * Holds one slot's lane, damage and tier values, with no behaviour.
 */
package game3;

/**
 * Equipped gear slot.
 */
public final class Slot {
    public byte lane;
    public short damage;
    public byte tier;

    static {
        new ObjectList();
    }
}
