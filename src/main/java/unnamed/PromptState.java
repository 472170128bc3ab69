package unnamed;

public class PromptState extends MenuScene {

    private static String SecondButtonText;
    private static String FirstButtonText;
    private static String labelPrefix;

    @Override
    public String toString() {
        String buttonLabel = (SettingsForm4.eChoice == 0) ? FirstButtonText : SecondButtonText;
        return new StringBuilder(labelPrefix)
                .append(buttonLabel)
                .append(")")
                .toString();
    }

    private static void initStrings() {
        FirstButtonText  = decodeString59(new byte[]{});
        SecondButtonText = decodeString59(new byte[]{});
        labelPrefix      = decodeString59(new byte[]{});
    }

    static {
        initStrings();
        new SyncList();
    }

    /**
     * Capture the current map and zone as this state's target.
     */
    public void saveState() {
        resetState();
        cachedStep  = Config.currentMap;
        targetIndex = Config.currentLevel;
    }

    private static String decodeString59(byte[] data) {
        int length = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte)((data[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < length; i++) {
            check = check * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        if (check != ((data[length] & 0xFF) << 8 | data[length + 1] & 0xFF)) return "";
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void update() {
        if (isInactive(Player2.getLocalPlayer())) {
            if (Player2.autoRevive) {
                clearTargets(true);
            }
            return;
        }
        if (Config.currentMap == cachedStep
                && Config.currentLevel == targetIndex) {
            processCombat();
        } else {
            handleInput(cachedStep, targetIndex, lastX, lastY);
        }
    }
}
