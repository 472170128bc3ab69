package unnamed;

/**
 * The string table. Its texts are hidden: every entry holds an empty string, and the arrays are as long as
 * their callers index them.
 */
public final class StringConstants {
	// index of the language the table was built for, sent to the server with the device information
	public static byte languageIndex;
	public static String never = "";
	public static String months = "";
	public static String weeks = "";
	public static String days = "";
	public static String hours = "";
	public static String minutes = "";
	public static String[] labels;
	public static String backspaceLabel = "";
	public static String okLabel = "";
	public static String confirmLabel = "";
	public static String backToMenuQuestion = "";
	public static String cancelLabel = "";
	public static String alertText88823 = "";
	public static String alertText88824 = "";
	public static String alertText88825 = "";
	public static String alertText88826 = "";
	public static String alertText88827 = "";
	public static String alertText88828 = "";
	public static String waitText = "";
	public static String invalidAmountText = "";
	public static String invalidCountText = "";
	public static String codePrompt = "";
	public static String sendLabel = "";
	public static String numberTooSmallText = "";
	public static String notNumberText = "";
	public static String tooShortText = "";
	public static String confirmNumberQuestion = "";
	public static String invalidNumberText = "";
	public static String emptyInputText = "";
	public static String yesLabel = "";
	public static String closeLabel = "";
	public static String dialogText = "";
	public static String bannerTitle = "";
	public static String[] menuLabels;
	public static String startLabel = "";
	public static String backLabel = "";
	public static String backButtonLabel = "";
	public static String closeButtonLabel = "";
	public static String firstFooterLabel = "";
	public static String secondFooterLabel = "";
	public static String deleteButtonLabel = "";
	public static String menuLabel = "";
	public static String nameLabel = "";
	public static String passwordLabel = "";
	public static String confirmPasswordLabel = "";
	public static String toggleOffLabel = "";
	public static String registerLabel = "";
	public static String repeatLabel = "";
	public static String compactNameLabel = "";
	public static String compactPasswordLabel = "";
	public static String compactRepeatLabel = "";
	public static String toggleOnLabel = "";
	public static String[] tips;
	public static String connectingMessage = "";
	public static String registeringMessage = "";
	public static String disableOptionLabel = "";
	public static String enableOptionLabel = "";
	public static String exitLabel = "";
	public static String clearDataLabel = "";
	public static String optionQuestion = "";
	public static String exitQuestion = "";
	public static String emptyNameMessage = "";
	public static String invalidNameMessage = "";
	public static String emptyPasswordMessage = "";
	public static String emptyConfirmMessage = "";
	public static String shortNameMessage = "";
	public static String passwordMismatchMessage = "";
	public static String[] registerConfirmParts;
	public static String acceptLabel = "";
	public static String namePrompt = "";
	public static String restartNotice = "";
	public static String nameRequestQuestion = "";
	public static String requestingMessage = "";
	public static String nameRequestNotice = "";
	public static String titleText = "";
	public static String savesLabel = "";
	public static String[] tabNames;
	public static String[] worldNames;
	public static String[][] levelNames;
	public static String loadingMessage = "";
	public static String notEnoughItems = "";

	static {
		new SyncList();
	}

	// builds the table for a language; the texts themselves stay hidden
	public static void initStrings(int language) {
		languageIndex = (byte) language;

		labels = emptyStrings(8);
		menuLabels = emptyStrings(2);
		tabNames = emptyStrings(3);
		worldNames = emptyStrings(2);
		tips = emptyStrings(1);
		registerConfirmParts = emptyStrings(2);
		levelNames = new String[][] {emptyStrings(4), emptyStrings(4)};
	}

	// puts the value where the text holds its '#' mark, or after the text when it has none
	public static String joinWithHash(String text, String value) {
		int mark = text.indexOf('#');
		if (mark < 0) {
			return text + value;
		}
		return text.substring(0, mark) + value + text.substring(mark + 1);
	}

	private static String[] emptyStrings(int count) {
		String[] strings = new String[count];
		for (int i = 0; i < count; i++) {
			strings[i] = "";
		}
		return strings;
	}
}
