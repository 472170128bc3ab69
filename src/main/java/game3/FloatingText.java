package game3;

/** A short text floating over the game for some frames. */
public final class FloatingText {
    public static int color;

    static {
        new ObjectList();
    }

    public static void show(String text, int frames, int textColor) {
        color = textColor;
        ToastManager.enqueue(text, frames, BitmapFont.fontBold);
    }
}
