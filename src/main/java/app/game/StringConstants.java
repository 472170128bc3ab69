package app.game;

/**
 * The client's string table (hidden strings: every entry is empty). loadVariant picks the
 * language variant the table is read in.
 */
public final class StringConstants {
    public static int languageIndex;
    public static String backLabel;
    public static String centerLabel;
    public static String closeLabel;
    public static String confirmAmount;
    public static String confirmText;
    public static String confirmTitle;
    public static String continueLabel;
    public static String defaultTitle;
    public static String emptyInput;
    public static String emptyText;
    public static String enterAmountPrompt;
    public static String errorA;
    public static String errorB;
    public static String errorC;
    public static String errorD;
    public static String errorE;
    public static String errorF;
    public static String fallbackLabel;
    public static String fixedEntryLabel;
    public static String invalidAmount;
    public static String invalidInput;
    public static String invalidNumber;
    public static String keyHintLabel;
    public static String lastEntryLabel;
    public static String levelLabel;
    public static String loadLabel;
    public static String loadingText;
    public static String lowValue;
    public static String noLabel;
    public static String notEnoughItemsMessage;
    public static String notEnoughMessage;
    public static String okLabel;
    public static String optionsLabel;
    public static String playLabel;
    public static String primaryLabel;
    public static String removeLabel;
    public static String rightLabel;
    public static String screenTitle;
    public static String selectLabel;
    public static String sentMessage;
    public static String title;
    public static String userLabel;
    public static String yesLabel;
    public static String[] labelTable;
    public static String[] menuItems;
    public static String[] musicNames;
    public static String[] notifyNames;
    public static String[] optionNames;
    public static String[] vibrateNames;
    public static String[] slotLabels;

    static {
        loadVariant(0);
    }

    /** Loads the table in the given language variant. */
    public static void loadVariant(int variant) {
        languageIndex = variant;
        backLabel = "";
        centerLabel = "";
        closeLabel = "";
        confirmAmount = "";
        confirmText = "";
        confirmTitle = "";
        continueLabel = "";
        defaultTitle = "";
        emptyInput = "";
        emptyText = "";
        enterAmountPrompt = "";
        errorA = "";
        errorB = "";
        errorC = "";
        errorD = "";
        errorE = "";
        errorF = "";
        fallbackLabel = "";
        fixedEntryLabel = "";
        invalidAmount = "";
        invalidInput = "";
        invalidNumber = "";
        keyHintLabel = "";
        lastEntryLabel = "";
        levelLabel = "";
        loadLabel = "";
        loadingText = "";
        lowValue = "";
        noLabel = "";
        notEnoughItemsMessage = "";
        notEnoughMessage = "";
        okLabel = "";
        optionsLabel = "";
        playLabel = "";
        primaryLabel = "";
        removeLabel = "";
        rightLabel = "";
        screenTitle = "";
        selectLabel = "";
        sentMessage = "";
        title = "";
        userLabel = "";
        yesLabel = "";
        labelTable = emptyTable(8);
        menuItems = emptyTable(2);
        musicNames = emptyTable(2);
        notifyNames = emptyTable(2);
        optionNames = emptyTable(2);
        vibrateNames = emptyTable(4);
        slotLabels = emptyTable(2);
    }

    private static String[] emptyTable(int length) {
        String[] table = new String[length];
        for (int i = 0; i < length; i++) {
            table[i] = "";
        }
        return table;
    }
}
