package app.game2;

// A character's state code (6 = can revive others).
public final class PlayerState {
    public int code;
}
