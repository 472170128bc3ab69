package app.game;

/** The second ranking list (RosterEntry rank records from the server) in the popup menu. */
public final class RankListPanel {
    private static RankListPanel instance;
    public SyncVector entries = new SyncVector();

    public static RankListPanel getInstance() {
        if (instance == null) {
            instance = new RankListPanel();
        }
        return instance;
    }

    public final void open() {
        GameScreen.scrollMenu.setItems(buttons(this.entries));
    }

    /** one menu line per rank record: name and points. */
    static SyncVector buttons(SyncVector entries) {
        SyncVector items = new SyncVector();
        for (int i = 0; i < entries.size(); i++) {
            RosterEntry e = (RosterEntry) entries.elementAt(i);
            items.addElement(new Button(e.name + " " + e.rank, 0));
        }
        return items;
    }
}
