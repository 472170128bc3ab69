package app.game;

/** The ranking (RosterEntry rank records from the server) in the popup menu, best rank first. */
public final class RankPanel {
    private static RankPanel instance;
    public SyncVector entries = new SyncVector();

    public static RankPanel getInstance() {
        if (instance == null) {
            instance = new RankPanel();
        }
        return instance;
    }

    public final void open() {
        GameScreen.scrollMenu.setItems(RankListPanel.buttons(this.entries));
    }
}
