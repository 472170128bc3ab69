package app.game;

/** An entry of the option menu: its name, its state (2: removable), its lines and its two values. */
public final class MenuEntry {
    public String name;
    public String text;
    public int state;
    public SyncVector lines = new SyncVector();
    public String firstValue;
    public String secondValue;

    public MenuEntry(String name, int state) {
        this.name = name;
        this.text = name;
        this.state = state;
    }

    public final void addLine(String line) {
        this.lines.addElement(line);
    }

    public final void setValues(String first, String second) {
        this.firstValue = first;
        this.secondValue = second;
    }
}
