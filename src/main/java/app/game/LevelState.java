/*
 * Runs a repeating round-based routine whose counter, level, is held statically and set from
 * outside through parseCommand or reset by init. While level is 20 or less, onSetup uses the
 * progress record's left and top values to start a round, complete it, or retry it at an available
 * level. When not at such a level, it moves toward the record's gridY level or toward pathIndex.
 * Once level exceeds 20, each pass reports completion and restores the parent page. initStrings
 * must run before initLookupTable because the table copies the decoded command strings.
 */
package app.game;

public final class LevelState extends AutoPilot {
    private static String descriptionPrefix;
    private static String finishMessagePrefix;
    /**
     * Static, so every instance shares it; onSetup itself never changes it and only reads it for
     * messages and the 20 limit.
     */
    private static int level;
    private static String doneMessage;
    private static String numberSuffix;
    private Record progress;
    private static String retryMessagePrefix;
    public static boolean finished;
    private static String noFreeSlotsMessage;
    private static String levelPrefix;
    /**
     * Holds copies of finishCommand, levelPrefix and levelSuffix; swapping the two calls in the
     * static block would fill it with nulls.
     */
    private static String[] stringTable;
    private static String startMessagePrefix;
    private static String finishCommand;
    private static String levelSuffix;

    static {
        initStrings();
        initLookupTable();
        new SyncVector();
    }

    /**
     * An exact match with the finish command sets level to 21, which pushes onSetup into its done
     * branch, and releases a waiting thread; any other command is searched for a level number.
     */
    public static void parseCommand(String command) {
        if (command.equals(stringTable[0])) {
            LevelState.level = 21;
            ThreadGate.releaseWait();
        } else {
            final int n;
            if ((n = command.indexOf(stringTable[1])) >= 0) {
                // The number lies between the prefix and the suffix. For example, with the prefix
                // found at index 3 and 6 characters long, the text from index 9 up to the suffix
                // is trimmed, so " 7 " gives 7. The first occurrence of the suffix must come after
                // that point, otherwise substring throws StringIndexOutOfBoundsException.
                final String trim = command.substring(n + stringTable[1].length(), command.indexOf(stringTable[2])).trim();
                try {
                    // Non-numeric text leaves level unchanged.
                    LevelState.level = Integer.parseInt(trim);
                } catch (NumberFormatException ex2) {
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder(descriptionPrefix)
                .append(LevelState.level)
                .append(numberSuffix)
                .toString();
    }

    private static void initStrings() {
        finishCommand = decodeString(new byte[0]);
        levelPrefix = decodeString(new byte[0]);
        levelSuffix = decodeString(new byte[0]);
        startMessagePrefix = decodeString(new byte[0]);
        numberSuffix = decodeString(new byte[0]);
        noFreeSlotsMessage = decodeString(new byte[0]);
        finishMessagePrefix = decodeString(new byte[0]);
        retryMessagePrefix = decodeString(new byte[0]);
        doneMessage = decodeString(new byte[0]);
        descriptionPrefix = decodeString(new byte[0]);
    }

    /**
     * Restarts the counter at 0, reloads the record, and sets pathIndex to the current level when
     * it is available, or to 1 otherwise.
     */
    public final void init() {
        LevelState.level = 0;
        this.progress = Player.recordAt(0);
        super.reset();
        if (Config.isLevelAvailable(Config.currentLevel)) {
            super.pathIndex = Config.currentLevel;
        } else {
            super.pathIndex = 1;
        }
    }

    private static void initLookupTable() {
        LevelState.stringTable = new String[] { LevelState.finishCommand, LevelState.levelPrefix, LevelState.levelSuffix };
    }

    @Override
    public final void onStart() {
        // Reloads the record so a newly started state sees current progress.
        this.progress = Player.recordAt(0);
    }

    // Decodes an encoded string; yields an empty string when the trailing checksum does not match.
    private static String decodeString(final byte[] array) {
        final byte[] array3 = {};
        if (array3.length == 0) return "";
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte)((array[i] & 0xFF ^ i * 13 & 0xFF ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        // Stored checksum is big-endian in the final two bytes and must equal the 16-bit rolling
        // hash of the payload.
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public final void onSetup() {
        if (LevelState.level <= 20) {
            if (isAvailable(Player.getLocalPlayer())) {
                resetTargeting(false);
            } else {
                if (Config.isLevelAvailable(Config.currentLevel)) {
                    // A null record means no round is open: it announces level + 1, selects (25,
                    // 1, 0), waits, and reloads the record.
                    if (this.progress == null) {
                        GameLoop.sendChat(new StringBuilder(LevelState.startMessagePrefix)
                                .append(LevelState.level + 1)
                                .append(LevelState.numberSuffix)
                                .toString());
                        Game.select(25, 1, 0);
                        ThreadGate.waitMedium();
                        this.progress = Player.recordAt(0);
                    } else if (this.progress.left >= this.progress.top) {
                        if (GameLoop.countEmptySlots() > 0) {
                            GameLoop.sendChat(new StringBuilder(LevelState.finishMessagePrefix)
                                    .append(LevelState.level)
                                    .append(LevelState.numberSuffix)
                                    .toString());
                            Game.select(25, 1, 2);
                            this.progress = null;
                        } else {
                            GameLoop.sendChat(LevelState.noFreeSlotsMessage);
                        }
                    } else {
                        // When left is still below top, it announces a retry, selects (25, 1, 3),
                        // resets the level config and travels to targetLevel.
                        GameLoop.sendChat(new StringBuilder(LevelState.retryMessagePrefix)
                                .append(LevelState.level)
                                .append(LevelState.numberSuffix)
                                .toString());
                        Game.select(25, 1, 3);
                        Config.resetLevel();
                        travelTo(this.targetLevel);
                    }
                } else if (this.progress != null && Config.currentLevel == this.progress.gridY) {
                    if (this.progress.left >= this.progress.top) {
                        escapeBlocked();
                    } else {
                        attackOrPathTo(this.progress.gridX, 1);
                    }
                } else if (Config.currentLevel != super.pathIndex) {
                    if (!Config.isLevelAvailable(super.pathIndex)) {
                        super.pathIndex = 1;
                    }
                    tryAction(super.pathIndex, -2, -1, -1);
                }
            }
        } else {
            // Once level exceeds 20, every pass sends doneMessage and restores the parent page.
            GameLoop.sendChat(LevelState.doneMessage);
            GameLoop.restoreParentPage();
        }
    }
}
