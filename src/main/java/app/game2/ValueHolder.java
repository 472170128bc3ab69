package app.game2;

// One number the server keeps for a character (a quest action or slot).
public final class ValueHolder {
    public int value;
}
