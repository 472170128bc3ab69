package game2;

/** Whether the bot shows its notices as toasts. */
public final class Notifier {
    private static Notifier instance;
    public boolean enabled = true;

    public static Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    public final void toggle() {
        this.enabled = !this.enabled;
    }
}
