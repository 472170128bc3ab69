package app.game2;

// The bot's combat options: attack mode (modeIndex), whether the target list is used (screenIndex), whether to
// stay in range (sizeIndex), what to do when no target is found (levelIndex), the mana to keep for the extra skill
// (inputValue) and whether that skill is used (sfxEnabled).
public final class OptionsForm {
    public static int modeIndex;
    public static int screenIndex;
    public static int sizeIndex;
    public static int levelIndex;
    public static int inputValue;
    public static boolean sfxEnabled;
}
