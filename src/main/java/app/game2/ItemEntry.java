package app.game2;

// One line of a list the server asks the player to fill in and send back.
public final class ItemEntry {
    public int id;
    public int amount;
}
