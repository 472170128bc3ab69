package game3;

/** The client's UI texts. Their table is hidden: every text is an empty string, arrays as long as their readers index. */
public final class StringConstants {
    public static String acceptLabel = "", amountTooHighText = "", backLabel = "", bankText = "", cancelButtonLabel = "", cancelLabel = "";
    public static String closeLabel = "", codeFormatText = "", codeLengthText = "", codePromptText = "", codeRangeText = "", confirmAction = "";
    public static String confirmEmptyMsg = "", confirmHint = "", confirmLabel = "", confirmMessage = "", confirmNumberText = "", confirmTitle = "";
    public static String connectingMessage = "", continueLabel = "", defaultDialogText = "", defaultNotice = "", deleteTitle = "", deniedNotice = "";
    public static String disabledOptionLabel = "", editLabel = "", emptyLabel = "", emptyTextMsg = "", emptyTextWarning = "", enabledOptionLabel = "";
    public static String errorFormat = "", exitLabel = "", exitPrompt = "", exitText = "", extendedCancelLabel = "", firstLabel = "";
    public static String formTitle = "", fullNotice = "", hideLabel = "", inputTitle = "", insufficientNotice = "", invalidCharMsg = "";
    public static String invalidCountText = "", invalidNumberText = "", limitNotice = "", lockedNotice = "", mismatchMsg = "", nameHint = "";
    public static String nameTitle = "", newGameLabel = "", notEnoughUnits = "", okButtonLabel = "", okLabel = "", optionsLabel = "";
    public static String passwordEmptyMsg = "", passwordHint = "", passwordTitle = "", registerLabel = "", resetDataLabel = "", resetText = "";
    public static String savedNotice = "", sendOkLabel = "", sendTitle = "", sendingMessage = "", sentNotice = "", settingsPrompt = "";
    public static String settingsTitle = "", shortNameMsg = "", showLabel = "", startLabel = "", unavailableNotice = "", waitText = "";
    public static String waitingMessage = "", yesLabel = "";
    public static String days = "", hours = "", minutes = "", months = "", weeks = "", tag = "", deleteButton = "";
    public static String[] confirmTexts = emptyTexts(2);
    public static String[] labels = emptyTexts(8);
    public static String[] optionLabels = emptyTexts(2);
    public static String[] statLabels = emptyTexts(2);
    public static String[] tabOne = emptyTexts(2);
    public static String[] tabTwo = emptyTexts(2);
    public static String[] tabThree = emptyTexts(4);
    public static String[] tabFour = emptyTexts(2);
    public static String[] tips = emptyTexts(1);
    /** Language of the texts, sent to the server in the client info. */
    public static byte languageCode;
    private static int mode;

    static {
        new ObjectList();
    }

    private static String[] emptyTexts(int n) {
        String[] a = new String[n];
        for (int i = 0; i < n; i++) {
            a[i] = "";
        }
        return a;
    }

    /** Chooses the language of the texts. */
    public static void load(int language) {
        languageCode = (byte) language;
    }

    /** Chooses the text set of a server (its mode byte). */
    public static void selectMode(int textMode) {
        mode = textMode;
    }

    public static int getMode() {
        return mode;
    }

    /** Puts a value where a text has its "#" mark (or after the text when it has none). */
    public static String joinWithHash(String format, String value) {
        int i = format.indexOf('#');
        if (i < 0) {
            return format + value;
        }
        return format.substring(0, i) + value + format.substring(i + 1);
    }
}
