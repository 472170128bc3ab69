package app.game;

/** Bot id 139 (the bot's forms and lists): opens the saved-list editor FavoritesMenu. */
public final class FriendPanel {
    private static FriendPanel instance;

    public static FriendPanel getInstance() {
        if (instance == null) {
            instance = new FriendPanel();
        }
        return instance;
    }

    public final void open() {
        FavoritesMenu.getInstance().showList();
    }
}
