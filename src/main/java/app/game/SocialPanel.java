package app.game;

/** Bot id 138 (the bot's forms and lists): opens the saved-list editor FavoriteListScreen. */
public final class SocialPanel {
    private static SocialPanel instance;

    public static SocialPanel getInstance() {
        if (instance == null) {
            instance = new SocialPanel();
        }
        return instance;
    }

    public final void open() {
        FavoriteListScreen.getInstance().showList();
    }
}
