package app.game2;

// Limits for repeated commands.
public final class CommandHandler {
    // milliseconds between two uses of the same item: the delay of the home-spot form (SettingsForm4.frameDelay)
    public static int timeLimit;
}
