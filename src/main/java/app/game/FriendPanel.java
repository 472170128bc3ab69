package app.game;

/** The party members (the roster) in the popup menu; choosing one walks to that member. */
public final class FriendPanel implements Listener {
    private static FriendPanel instance;

    public static FriendPanel getInstance() {
        if (instance == null) {
            instance = new FriendPanel();
        }
        return instance;
    }

    public final void open() {
        RosterEntry.relinkAll();
        SyncVector items = new SyncVector();
        for (int i = 0; i < Game.roster.size(); i++) {
            RosterEntry entry = (RosterEntry) Game.roster.elementAt(i);
            items.addElement(new Button(entry.name, this, 1, entry));
        }
        GameScreen.scrollMenu.setItems(items);
    }

    public final void onEvent(int actionId, Object data) {
        RosterEntry entry = (RosterEntry) data;
        if (entry != null && entry.linked != null) {
            Player.moveTo(entry.linked.posX, entry.linked.posY);
        }
    }
}
