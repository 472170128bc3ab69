package game2;

/** A kind of monster: its name and how many ticks one step of its animation lasts. */
public final class ActionKind {
    public String name = "";
    public int tickScale = 1;
}
