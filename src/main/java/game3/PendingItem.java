package game3;

/** A tab of the message menu: its name, its kind (0..4, 2 = a player's tab) and its lines. */
public final class PendingItem {
    public String label;
    public String name;
    public int status;
    public final ObjectList lines = new ObjectList();

    static {
        new ObjectList();
    }

    public PendingItem(String name, int status) {
        this.name = name;
        this.label = name;
        this.status = status;
    }

    public final void addSub(String line) {
        lines.addElement(line);
    }

    /** A new line from a sender. */
    public final void setText(String sender, String text) {
        lines.addElement(sender + ": " + text);
        if (lines.size() > 30) {
            lines.removeElementAt(0);
        }
    }
}
