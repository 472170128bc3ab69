package app.game2;

// A character's status kind.
public final class StatusInfo {
    public int type;
}
