package app.game3;

// The client's labels and messages. Their text is a hidden string table the client does not ship: every entry
// stays empty (arrays as long as their callers index), and loadStrings keeps the table as it is.
public final class StringTable {
    public static String label = "";
    public static String monthsLabel = "";
    public static String weeksLabel = "";
    public static String daysLabel = "";
    public static String hoursLabel = "";
    public static String minutesLabel = "";
    public static String loginLabel = "";
    public static String passwordLabel = "";
    public static String repeatPasswordLabel = "";
    public static String okLabel = "";
    public static String toggleOffLabel = "";
    public static String registerLabel = "";
    public static String moreLabel = "";
    public static String backLabel = "";
    public static String repeatLabel = "";
    public static String loginShort = "";
    public static String passwordShort = "";
    public static String repeatShort = "";
    public static String connectingText = "";
    public static String registeringText = "";
    public static String toggleOnLabel = "";
    public static String[] tips = blank(1);
    public static String emptyNameError = "";
    public static String invalidNameError = "";
    public static String emptyPasswordError = "";
    public static String emptyRepeatError = "";
    public static String shortNameError = "";
    public static String passwordMismatchError = "";
    public static String[] confirmParts = blank(2);
    public static String yesLabel = "";
    public static String cancelLabel = "";
    public static String continueLabel = "";
    public static String nameInputTitle = "";
    public static String confirmNameQuestion = "";
    public static String confirmLabel = "";
    public static String sendingText = "";
    public static String nameRejectedFormat = "";
    public static String turnOffLabel = "";
    public static String turnOnLabel = "";
    public static String exitLabel = "";
    public static String clearDataLabel = "";
    public static String soundQuestion = "";
    public static String exitQuestion = "";
    public static String settingSavedText = "";
    public static String ax = "";
    public static String aY = "";
    public static String defaultLabel = "";
    public static String resumeLabel = "";
    public static String newGameLabel = "";
    public static String optionsLabel = "";
    public static String confirmTitle = "";
    public static String deleteText = "";
    public static String leftButtonLabel = "";
    public static String warningText = "";
    public static byte languageCode;
    public static String selectLabel = "";
    public static String nextLabel = "";
    public static String openLabel = "";
    public static String[] detailLabels = blank(2);
    public static String panelTitle = "";
    public static String firstLabel = "";
    public static String secondLabel = "";
    public static String[] focusItems = blank(3);
    public static String[] rowLabels = blank(2);
    public static String[][] cellLabels = blank(2, 4);
    public static String titleText = "";
    public static String[] optionLabels = blank(2);
    public static String centerLabel = "";
    public static String rightLabel = "";
    public static String defaultBannerText = "";
    public static String[] backLabels = blank(2);
    public static String[] helpLabels = blank(4);
    public static String[] quitLabels = blank(2);
    public static String defaultText = "";
    public static String dismiss = "";
    public static String formTitle = "";
    public static String[] labels = blank(8);
    public static String selectText = "";
    public static String backText = "";
    public static String firstActionText = "";
    public static String secondActionText = "";
    public static String deleteEntryText = "";
    public static String msgBadItemAmount = "";
    public static String confirmSend = "";
    public static String msgNotNumber = "";
    public static String msgCodeTooLow = "";
    public static String msgBadNumber = "";
    public static String msgCodeLength = "";
    public static String confirmQuestion = "";
    public static String msgLimitReached = "";
    public static String msgNotEnoughGold = "";
    public static String msgInvalidSpeed = "";
    public static String waitMessage = "";
    public static String msgOutOfRange = "";
    public static String promptEnterValue = "";
    public static String promptAmount = "";
    public static String msgEnterText = "";
    public static String msgInvalidAmount = "";
    public static String msgFieldRequired = "";
    public static String msgInvalidInput = "";
    public static String botStoppedText = "";
    public static String disconnectedText = "";
    public static String closeLabel = "";
    public static int language = -1;

    static {
        new SyncVector();
    }

    private static String[] blank(int n) {
        String[] a = new String[n];
        for (int i = 0; i < n; i++) {
            a[i] = "";
        }
        return a;
    }

    private static String[][] blank(int rows, int n) {
        String[][] a = new String[rows][];
        for (int i = 0; i < rows; i++) {
            a[i] = blank(n);
        }
        return a;
    }

    // Picks the language of the table (0: the default one); the language code goes into the log-in info.
    public static void loadStrings(int lang) {
        language = lang;
        languageCode = (byte) lang;
    }

    // The pattern with its '#' replaced by the value.
    public static String format(String pattern, String value) {
        if (pattern.indexOf('#') < 0) {
            return pattern + value;
        }
        return StringUtil.replaceAll(pattern, "#", value);
    }
}
