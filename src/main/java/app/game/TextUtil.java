package app.game;

/** The form a name is kept in by the saved lists: without the blanks around it. */
public final class TextUtil {
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }
}
