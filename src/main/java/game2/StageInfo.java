package game2;

/** The stage of an event a player is at. */
public final class StageInfo {
    public int index;
}
