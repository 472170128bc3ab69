package app.game2;

// Server-set limits for repeated commands.
public final class CommandHandler {
    // milliseconds between two uses of the same item
    public static int timeLimit;
}
