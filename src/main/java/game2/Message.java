/*
 * Holds one popup message: its text, the font to draw it with and how many ticks it is held; the
 * one-argument form uses captionFont and 20 ticks.
 */
package game2;

public final    class Message {
    
    public String text;
    BitmapFont font;
    public int duration;

    static {
        new SyncVector();
    }

    public Message(String text) {
        this.font = BitmapFont.captionFont;
        this.text = text;
        this.duration = 20;
    }

    public Message(String text, BitmapFont font, int duration)
    {
        this.font = font;
        this.text = text;
        this.duration = duration;
    }
    
}
