package app.game;

/** A saved place of the place list: its name and the x it lies at. */
public final class Friend {
    public String title;
    public int width;

    public Friend(String title, int width) {
        this.title = title;
        this.width = width;
    }
}
