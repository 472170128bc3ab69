package app.game;

/** Bot id 141 (the bot's forms and lists): opens the saved-list editor EntryListScreen. */
public final class RankListPanel {
    private static RankListPanel instance;

    public static RankListPanel getInstance() {
        if (instance == null) {
            instance = new RankListPanel();
        }
        return instance;
    }

    public final void open() {
        EntryListScreen.getInstance().showList();
    }
}
