package app.game;

/** Bot id 140 (the bot's forms and lists): opens the saved-list editor NameListMenu. */
public final class RankPanel {
    private static RankPanel instance;

    public static RankPanel getInstance() {
        if (instance == null) {
            instance = new RankPanel();
        }
        return instance;
    }

    public final void open() {
        NameListMenu.getInstance().showNameList();
    }
}
