package game2;

/**
 * Texts of the character-creation screen and the message box. They are hidden in this build: every entry
 * is an empty string, the arrays as long as their readers index (three rows, two classes with four looks each).
 */
public final class Strings {
    public static String backLabel = "";
    public static String dialogText = "";
    public static String leftLabel = "";
    public static String message = "";
    public static String[] rowNames = {"", "", ""};
    public static String[] modeNames = {"", ""};
    public static String[][] gridNames = {{"", "", "", ""}, {"", "", "", ""}};
}
