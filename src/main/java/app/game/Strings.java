package app.game;

/** The string table of the login, register and character screens (hidden strings: every entry is empty). */
public final class Strings {
    public static String acceptLabel = "";
    public static String backLabel = "";
    public static String clearDataLabel = "";
    public static String confirmLabel = "";
    public static String connectingMessage = "";
    public static String continueLabel = "";
    public static String dayUnit = "";
    public static String deleteLabel = "";
    public static String emptyInputError = "";
    public static String emptyPasswordError = "";
    public static String emptyRepeatError = "";
    public static String exitLabel = "";
    public static String exitQuestion = "";
    public static String hourUnit = "";
    public static String inputConfirmText = "";
    public static String inputInfoText = "";
    public static String inputTitle = "";
    public static String invalidLoginError = "";
    public static String label = "";
    public static String loginLabel = "";
    public static String loginShortLabel = "";
    public static String minuteUnit = "";
    public static String modeOffLabel = "";
    public static String modeOnLabel = "";
    public static String monthUnit = "";
    public static String moreLabel = "";
    public static String nameHint = "";
    public static String noLabel = "";
    public static String okLabel = "";
    public static String optionsOffLabel = "";
    public static String optionsOnLabel = "";
    public static String passwordLabel = "";
    public static String passwordMismatchError = "";
    public static String passwordShortLabel = "";
    public static String registerLabel = "";
    public static String registerMessage = "";
    public static String repeatLabel = "";
    public static String repeatPasswordHint = "";
    public static String repeatShortLabel = "";
    public static String requestMessage = "";
    public static String sendLabel = "";
    public static String settingChangedText = "";
    public static String shortLoginError = "";
    public static String soundQuestion = "";
    public static String weekUnit = "";
    public static String yesLabel = "";
    public static String[] primaryOptions = new String[]{"", ""};
    public static String[] registerConfirmParts = new String[]{"", ""};
    public static String[] selectRows = new String[]{"", "", ""};
    public static String[] tips = new String[]{""};
    public static String[][] secondaryOptions = new String[][]{{"", "", "", ""}, {"", "", "", ""}};

    static {
        new SyncVector();
    }
}
