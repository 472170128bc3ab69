/*
 * One queued notice: its text, the BitmapFont it draws with, and its hold time in ticks. The
 * one-argument constructor uses tipFont and 20 ticks. text stays mutable because NoticeBar appends
 * merged suffixes to it.
 */
package app.game2;

public final class NoticeEntry {

    public NoticeEntry(String text) {
        this.style = BitmapFont.tipFont;
        this.text = text;
        this.duration = 20;
    }

    public NoticeEntry(String text, BitmapFont font, int duration)
    {
        this.style = font;
        this.text = text;
        this.duration = duration;
    }

    public int duration;
    public String text;

    BitmapFont style = null;

    static
    {
        new ObjectList();
    }
}
