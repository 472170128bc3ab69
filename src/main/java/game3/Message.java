/*
 * Plain holder for a message's title, body and count.
 */
package game3;

/**
 * Inbox message.
 */
public final class Message {
    public int count;
    public String title;
    public String body;

    static {
        new ObjectList();
    }
}
