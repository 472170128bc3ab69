package app.game;

/** An entry of the bot's start menu (106): its label and the monster type the hunt started from it goes after (GameLoop.queuePlaceAt). */
public final class Friend {
    public String title;
    public int width;

    public Friend(String title, int width) {
        this.title = title;
        this.width = width;
    }
}
