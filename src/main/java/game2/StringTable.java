package game2;

/**
 * The client's UI text table. Its strings are hidden in this build: every entry holds an empty string
 * (arrays as long as their readers index), and initTables keeps the table for the chosen language.
 */
public final class StringTable {
    public static String acceptLabel = "";
    public static String accountConfirmLabel = "";
    public static String accountLabel = "";
    public static String alertText = "";
    public static String backLabel = "";
    public static String backToMenuLabel = "";
    public static String backToMenuText = "";
    public static String cancelLabel = "";
    public static String clearDataLabel = "";
    public static String closeLabel = "";
    public static String codeTooShortText = "";
    public static String codeTooSmallText = "";
    public static String confirmCodeText = "";
    public static String confirmFieldTitle = "";
    public static String confirmLabel = "";
    public static String confirmPrefix = "";
    public static String confirmShortLabel = "";
    public static String confirmText = "";
    public static String continueLabel = "";
    public static String dayUnit = "";
    public static String defaultItemText = "";
    public static String defaultTitle = "";
    public static String deleteLabel = "";
    public static String disableOptionLabel = "";
    public static String emptyConfirmMessage = "";
    public static String emptyInputText = "";
    public static String emptyNameMessage = "";
    public static String emptyPasswordMessage = "";
    public static String emptyText = "";
    public static String emptyValue = "";
    public static String enableOptionLabel = "";
    public static String enterCodeText = "";
    public static String[] entries = emptyArray(8);
    public static String errorText = "";
    public static String exitLabel = "";
    public static String exitQuestion = "";
    public static String extraOptionText = "";
    public static String[] firstTabLines = emptyArray(2);
    public static String[] fourthTabLines = emptyArray(2);
    public static String guestConfirmText = "";
    public static String guestPlayLabel = "";
    public static String helpText = "";
    public static String hourUnit = "";
    public static String inputConfirmPrompt = "";
    public static String inputDeclinedFormat = "";
    public static String inputTitle = "";
    public static String invalidAmountText = "";
    public static String invalidCodeText = "";
    public static String invalidNameMessage = "";
    public static String keyHint = "";
    public static int languageCode;
    public static String lastOptionText = "";
    public static String[] menuLabels = emptyArray(2);
    public static String menuTitle = "";
    public static String minuteUnit = "";
    public static String monthUnit = "";
    public static String nameShortLabel = "";
    public static String needMoreUnits = "";
    public static String notANumberText = "";
    public static String notice88823Text = "";
    public static String notice88824Text = "";
    public static String notice88825Text = "";
    public static String notice88826Text = "";
    public static String notice88827Text = "";
    public static String notice88828Text = "";
    public static String okLabel = "";
    public static String okText = "";
    public static String openText = "";
    public static String optionChangedMessage = "";
    public static String optionLabel = "";
    public static String outOfRangeText = "";
    public static String passwordMismatchMessage = "";
    public static String passwordShortLabel = "";
    public static String proceedLabel = "";
    public static String registerLabel = "";
    public static String[] registerMessageParts = emptyArray(2);
    public static String registerWaitText = "";
    public static String removeTabText = "";
    public static String requestWaitText = "";
    public static String[] secondTabLines = emptyArray(2);
    public static String serverPrefixLabel = "";
    public static String settingTitle = "";
    public static String shortNameMessage = "";
    public static String[] slotLabels = emptyArray(2);
    public static String startText = "";
    public static String[] thirdTabLines = emptyArray(4);
    public static String[] tips = emptyArray(1);
    public static String titleText = "";
    public static String toggleOffLabel = "";
    public static String toggleOnLabel = "";
    public static String waitText = "";
    public static String weekUnit = "";
    public static String yesLabel = "";

    private static String[] emptyArray(int length) {
        String[] table = new String[length];
        for (int i = 0; i < length; i++) {
            table[i] = "";
        }
        return table;
    }

    /** Selects the language of the tables; the texts stay hidden, so every entry is kept as an empty string. */
    public static void initTables(int language) {
        languageCode = language;
    }

    /** Puts a value after a message text. */
    public static String join(String text, String value) {
        return text + value;
    }
}
