package game2;

/** A player's fighting stance: its mode and value. */
public final class Stance {
    public int mode;
    public int value;
}
