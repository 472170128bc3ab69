package app.game3;

/**
 * Menu singleton: a list of entries with a cursor, and a set of string flags.
 */
public final class MenuController {
    private static MenuController instance = null;

    public int cursor;
    public SyncVector entries = new SyncVector();

    public static boolean visible;
    public static boolean dirty;
    public static boolean locked;
    public static boolean active;

    public SyncVector flags = new SyncVector();

    static {
        new SyncVector();
    }

    public MenuController() {
        cursor = 0;
        entries.addElement(new ChatLog(StringTable.optionLabels[0], 0));
        entries.addElement(new ChatLog(StringTable.backLabels[0], 1));
        entries.addElement(new ChatLog(StringTable.helpLabels[0], 3));
        entries.addElement(new ChatLog(StringTable.quitLabels[0], 4));
        ChatLog helpEntry = findEntry(StringTable.helpLabels[0]);
        helpEntry.appendText("" + StringTable.helpLabels[1]);
        helpEntry.appendText("" + StringTable.helpLabels[2]);
        helpEntry.appendText("" + StringTable.helpLabels[3]);
        ChatLog backEntry = findEntry(StringTable.backLabels[0]);
        backEntry.appendText("" + StringTable.backLabels[1]);
        ChatLog quitEntry = findEntry(StringTable.quitLabels[0]);
        quitEntry.appendText("" + StringTable.quitLabels[1]);
        ChatLog loginEntry = findEntry(StringTable.optionLabels[0]);
        loginEntry.appendText("" + StringTable.optionLabels[1]);
    }

    public final void moveUp() {
        cursor--;
        if(cursor < 0)
            cursor = entries.size() - 1;
    }

    public final void moveDown() {
        cursor++;
        if(cursor > entries.size() - 1)
            cursor = 0;
    }

    public final void select(ChatLog entry) {
        cursor = entries.indexOf(entry);
    }

    public final void moveToEnd() {
        cursor = entries.size() - 1;
    }

    public final ChatLog current() {
        return (ChatLog)entries.elementAt(cursor);
    }

    public final void updateEntry(String label, String key, String value) {
        ChatLog entry = findEntry(label);
        if(entry == null)
            entry = addEntry(label);
        entry.appendLabeled(key, value);
    }

    public final ChatLog addEntry(String label) {
        ChatLog entry = new ChatLog(label, 2);
        if(!GameScreen.touchEnabled)
            entry.appendText("" + StringTable.defaultText);
        entries.addElement(entry);
        return entry;
    }

    public final void addFlag(String flag) {
        for(int i = 0; i < flags.size(); i++)
            if(((String)flags.elementAt(i)).equals(flag))
                return;

        flags.addElement(flag);
    }

    public final void removeFlag(String flag) {
        for(int i = 0; i < flags.size(); i++)
            if(((String)flags.elementAt(i)).equals(flag)) {
                flags.removeElementAt(i);
                return;
            }
    }

    public final boolean hasFlag(String flag) {
        for(int i = 0; i < flags.size(); i++)
            if(((String)flags.elementAt(i)).equals(flag))
                return true;
        return false;
    }

    public final ChatLog findEntry(String label) {
        for(int i = 0; i < entries.size(); i++) {
            ChatLog entry = (ChatLog)entries.elementAt(i);
            if(entry.label.equals(label))
                return entry;
        }
        return null;
    }

    public final void setCursor(int index) {
        cursor = index;
    }

    public static MenuController getInstance() {
        if(instance == null)
            return instance = new MenuController();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }
}
