/*
 * Plain holder for a text string, a count, a style and a width and height; the text starts empty
 * rather than null.
 */
package app.game3;

public final class Label {
    public String text = "";
    public int count;
    public TimedItem style;
    public int width;
    public int height;

    static {
        new SyncVector();
    }
}
