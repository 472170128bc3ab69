package app.game;

/** The other players on the map in the popup menu; choosing one makes it the selected nearby player. */
public final class SocialPanel implements Listener {
    private static SocialPanel instance;

    public static SocialPanel getInstance() {
        if (instance == null) {
            instance = new SocialPanel();
        }
        return instance;
    }

    public final void open() {
        Game.nearbyPlayers.removeAllElements();
        SyncVector items = new SyncVector();
        Player me = Player.getLocalPlayer();
        for (int i = 0; i < Game.players.size(); i++) {
            Player p = (Player) Game.players.elementAt(i);
            if (p != me) {
                Game.nearbyPlayers.addElement(p);
                items.addElement(new Button(p.name, this, 1, new Integer(Game.nearbyPlayers.size() - 1)));
            }
        }
        GameScreen.scrollMenu.setItems(items);
    }

    public final void onEvent(int actionId, Object data) {
        Game.selectedPlayerIndex = ((Integer) data).intValue();
    }
}
