package app.game2;

// The client's interface texts. The texts themselves are hidden in this build: every entry is an empty string,
// and the arrays are as long as the screens that read them need.
public final class StringTable {
    // language of the tables, sent to the server with the client information
    public static int language;
    public static String aW = "";
    public static String aa = "";
    public static String acceptLabel = "";
    public static String accountLabel = "";
    public static String action12006Caption = "";
    public static String action12008Caption = "";
    public static String bN = "";
    public static String backCaption = "";
    public static String backLabel = "";
    public static String badNumber = "";
    public static String cancelButton = "";
    public static String cancelLabel = "";
    public static String centerLabel = "";
    public static String changeServerLabel = "";
    public static String changeServerPrompt = "";
    public static String clearDataLabel = "";
    public static String closeCaption = "";
    public static String closeLabel = "";
    public static String confirmLabel = "";
    public static String confirmNamePrompt = "";
    public static String confirmPasswordHint = "";
    public static String confirmPrompt = "";
    public static String continueLabel = "";
    public static String days = "";
    public static String defaultMessage = "";
    public static String defaultTitle = "";
    public static String deleteLabel = "";
    public static String deniedMessage = "";
    public static String emptyConfirmMessage = "";
    public static String emptyField = "";
    public static String emptyPasswordMessage = "";
    public static String emptyText = "";
    public static String emptyUsernameMessage = "";
    public static String enterNameTitle = "";
    public static String errorMessage = "";
    public static String exitLabel = "";
    public static String exitPrompt = "";
    public static String failureMessage = "";
    public static String guestNoticeText = "";
    public static String hintLabel = "";
    public static String hours = "";
    public static String infoMessage = "";
    public static String invalidAmount = "";
    public static String invalidCount = "";
    public static String invalidNumber = "";
    public static String invalidUsernameMessage = "";
    public static String label = "";
    public static String leftLabel = "";
    public static String limitMessage = "";
    public static String menuLabel = "";
    public static String menuTitle = "";
    public static String minutes = "";
    public static String months = "";
    public static String nameRejectedText = "";
    public static String nextPageLabel = "";
    public static String notEnoughItems = "";
    public static String okLabel = "";
    public static String optionOffLabel = "";
    public static String optionOnLabel = "";
    public static String outOfRange = "";
    public static String passwordHint = "";
    public static String passwordMismatchMessage = "";
    public static String playLabel = "";
    public static String primaryLabel = "";
    public static String processingText = "";
    public static String promptTitle = "";
    public static String quickPlayLabel = "";
    public static String refreshLabel = "";
    public static String registerLabel = "";
    public static String registeringText = "";
    public static String removeTabCaption = "";
    public static String returnLabel = "";
    public static String retypeLabel = "";
    public static String selectLabel = "";
    public static String sendLabel = "";
    public static String sendingText = "";
    public static String serverLabel = "";
    public static String shortConfirmLabel = "";
    public static String shortPasswordLabel = "";
    public static String shortUsernameLabel = "";
    public static String signUpLabel = "";
    public static String soundChangedText = "";
    public static String soundOffLabel = "";
    public static String soundOnLabel = "";
    public static String soundPrompt = "";
    public static String title = "";
    public static String titleText = "";
    public static String touchHint = "";
    public static String usernameHint = "";
    public static String usernameTooShortMessage = "";
    public static String warningMessage = "";
    public static String weeks = "";
    public static String[] aH;
    public static String[] levelNames;
    public static String[] menuItems;
    public static String[] registerPromptParts;
    public static String[] rows;
    public static String[] tabExit;
    public static String[] tabInfo;
    public static String[] tabMain;
    public static String[] tabOptions;
    public static String[] tierLabels;
    public static String[] tips;
    public static String[][] subLevelNames;

    static {
        initTables(0);
    }

    // Builds the tables for a language.
    public static void initTables(int lang) {
        language = lang;
        aH = emptyTexts(2);
        levelNames = emptyTexts(2);
        menuItems = emptyTexts(2);
        registerPromptParts = emptyTexts(2);
        rows = emptyTexts(3);
        tabExit = emptyTexts(2);
        tabInfo = emptyTexts(2);
        tabMain = emptyTexts(4);
        tabOptions = emptyTexts(2);
        tierLabels = emptyTexts(7);
        tips = emptyTexts(1);
        subLevelNames = new String[][]{emptyTexts(4), emptyTexts(4)};
    }

    private static String[] emptyTexts(int count) {
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = "";
        }
        return texts;
    }

    // Puts a value in place of the '#' in a text.
    public static String joinWithHash(String text, String value) {
        return Util.replaceAll(text, "#", value);
    }
}
