package app.game3;

// A chat tab: its label, its priority (2: a tab the user may delete) and the lines it holds.
public final class ChatLog {
    public String label;
    public int priority;
    public SyncVector lines = new SyncVector();

    public ChatLog(String label, int priority) {
        this.label = label;
        this.priority = priority;
    }

    public final void appendText(String text) {
        this.lines.addElement(text);
        if (this.lines.size() > 30) {
            this.lines.removeElementAt(0);
        }
    }

    public final void appendLabeled(String key, String value) {
        appendText(key + ": " + value);
    }
}
