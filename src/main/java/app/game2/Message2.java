/*
 * Carries one message's type, text and sender as plain public fields.
 */
package app.game2;

public final class Message2
{

    public int type;
    public String text;
    public String sender;

    public Message2()
    {
    }

    static
    {
        new ObjectList();
    }
}
