package app.game3;

// Waits of the quest tasks for the server's answer to what they sent.
public final class BotSettings {
    private static boolean waiting;

    public static void prepare() {
        waiting = false;
    }

    // Waits until the dialog's reply came (WaitGate is woken by the dispatcher) or two seconds passed.
    public static void waitForGoalCompletion() {
        waiting = true;
        WaitGate.waitLong();
        waiting = false;
    }

    public static void finish() {
        if (waiting) {
            WaitGate.wakeIfPending();
        }
        waiting = false;
    }
}
