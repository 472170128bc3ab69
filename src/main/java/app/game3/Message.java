/*
 * Holds one banner message for MessageQueue: its text, the font used to draw it and how many ticks
 * it stays fully shown.
 */
package app.game3;

public final class Message {
    public String text;
    public int duration;
    BitmapFont style;

    static {
        new SyncVector();
    }

    public Message(String text) {
        this.style = BitmapFont.fontHint;
        this.text = text;
        // The default hold is 20 ticks, shown in the hint font.
        this.duration = 20;
    }

    public Message(String text, BitmapFont style, int duration) {
        this.style = style;
        this.text = text;
        this.duration = duration;
    }
}
