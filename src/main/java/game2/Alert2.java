package game2;

/** A one-button alert over the current screen: its timer key closes it. */
public final class Alert2 implements Callback {
    public static Alert2 current;
    public MenuItem timer;
    public String text;
    public int kind;
    public Player target;

    public static void show(String text, int kind, Player target) {
        Alert2 alert = new Alert2();
        alert.text = text;
        alert.kind = kind;
        alert.target = target;
        alert.timer = new MenuItem(StringTable.okLabel, alert, kind, target);
        current = alert;
    }

    public final void onAction(int id, Object payload) {
        if (current == this) {
            current = null;
        }
    }
}
