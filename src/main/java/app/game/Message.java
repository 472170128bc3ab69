/*
 * Data holder pairing a label and body text with a numeric id.
 */
package app.game;

public final class Message {
    public String label;
    public String body;
    public int id;

    static {
        new SyncVector();
    }
}
