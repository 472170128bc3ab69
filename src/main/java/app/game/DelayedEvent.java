package app.game;

/** One event the game loop fires at a set time (GameScreen.run hands it to the game screen). */
public final class DelayedEvent {
    public static boolean timerPending;
    public static long timerDeadline;
    public static int timerId;
}
