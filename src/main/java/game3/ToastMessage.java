/*
 * Holds one toast's text, font and display time in update ticks. The one-argument constructor uses
 * fontAlt3 and 20 ticks.
 */
package game3;

public final class ToastMessage {
    BitmapFont style;
    public String text;
    public int duration;

    static {
        new ObjectList();
    }

    public ToastMessage(String aText) {
        style = BitmapFont.fontAlt3;
        text = aText;
        duration = 20;
    }

    public ToastMessage(String aText, BitmapFont aStyle, 
    		int aDuration) {
        style = aStyle;
        text = aText;
        duration = aDuration;
    }
}
