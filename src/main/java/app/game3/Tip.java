/*
 * Holds a tip's id, text and title as plain public fields.
 */
package app.game3;

public final class Tip {
public int id;
    public String text;
    public String title;

    static {
        new SyncVector();
    }
}
