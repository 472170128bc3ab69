package game2;

/** A chat tab: its title (also its name in the tab list), its kind (2 = a private conversation) and its lines. */
public final class Contact {
    public static final int MAX_LINES = 50;
    public String title;
    public String name;
    public int state;
    public SyncVector lines = new SyncVector();

    public Contact(String title, int state) {
        this.title = title;
        this.name = title;
        this.state = state;
    }

    /** Adds a line; the oldest goes when the tab is full. */
    public final void addText(String text) {
        this.lines.addElement(text);
        if (this.lines.size() > MAX_LINES) {
            this.lines.removeElementAt(0);
        }
    }

    /** Adds a line said by someone: "label: text". */
    public final void addLabeled(String label, String text) {
        addText(label + ": " + text);
    }
}
