/*
 * Runs a level loop while the shared level is 20 or less. Each tick fetches a session from
 * Player.getSession(0), reports it as pending or completed, or works toward the session's codes.
 * Above 20, tick shows a limit message and calls AutoPlayer.popState. parseLevel updates level
 * from incoming text by matching key strings that decodeString sets when the class loads.
 */
package game2;

public final class LevelState extends BotController {
    private static String prefix;
    private static String completedLog;
    /**
     * Static, so parseLevel, tick and toString on every instance share one level value.
     */
    private static int level;
    private static String limitReachedLog;
    private static String suffix;
    private FrameInfo session;
    private static String pendingLog;
    public static boolean enabled;
    private static String noFreeSlotsLog;
    private static String keyTwo;
    private static String[] keys;
    private static String missingSessionLog;
    private static String keyOne;
    private static String keyThree;

    static {
        initStrings();
        // Must run after initStrings, because keys copies the current keyOne, keyTwo and keyThree
        // values; in the other order it would hold nulls.
        initKeys();
        new SyncVector();
    }

    public static void parseLevel(String text) {
        // An exact match on keys[0] sets level to 21, one above the limit tick accepts, so the
        // next tick shows limitReachedLog and pops the state.
        if (text.equals(keys[0])) {
            level = 21;
            WaitLock.clearWait();
        } else {
            int index;
            if ((index = text.indexOf(keys[1])) >= 0) {
                // The number is the trimmed text between the end of keys[1] and the first
                // occurrence of keys[2], so keys[2] must occur in text after keys[1].
                String number = text.substring(index + keys[1].length(), text.indexOf(keys[2])).trim();

                try {
                    int parsed = Integer.parseInt(number);
                    level = parsed;
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
    }

    @Override
    public final String toString() {
        return (new StringBuilder(prefix)).append(level).append(suffix).toString();
    }

    private static void initStrings() {
        keyOne = decodeString(new byte[]{});
        keyTwo = decodeString(new byte[]{});
        keyThree = decodeString(new byte[]{});
        missingSessionLog = decodeString(new byte[]{});
        suffix = decodeString(new byte[]{});
        noFreeSlotsLog = decodeString(new byte[]{});
        completedLog = decodeString(new byte[]{});
        pendingLog = decodeString(new byte[]{});
        limitReachedLog = decodeString(new byte[]{});
        prefix = decodeString(new byte[]{});
    }

    public final void reset() {
        level = 0;
        session = Player.getSession(0);
        super.resetState();
        // pendingCode falls back to 1 when Config.has rejects Config.current.
        if (Config.has(Config.current)) {
            pendingCode = Config.current;
        } else {
            pendingCode = 1;
        }

    }

    private static void initKeys() {
        keys = new String[]{keyOne, keyTwo, keyThree};
    }

    @Override
    public final void onStart() {
        session = Player.getSession(0);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        int i;
        for (i = 0; i < length; ++i) {
            decoded[i] = (byte) (((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255)) & 255);
        }

        // i is reused as the checksum
        i = 0;

        for (int j = 0; j < length; ++j) {
            i = (i * 31 + (decoded[j] & 255)) & '\uffff';
        }

        if (i != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    public final void tick() {
        if (level <= 20) {
            if (isUntargetable(Player.currentPlayer())) {
                refreshBots(false);
            } else {
                if (Config.has(Config.current)) {
                    if (session == null) {
                        // Without a session, the message shows the next level, level + 1, then
                        // World state 25 is set and the session is read again after waitForMove.
                        AutoPlayer.showMessage((new StringBuilder(missingSessionLog)).append(level + 1).append(suffix).toString());
                        World.setState(25, 1, 0);
                        WaitLock.waitForMove();
                        session = Player.getSession(0);
                    } else if (session.x >= session.y) {
                        if (AutoPlayer.freeSlots() > 0) {
                            AutoPlayer.showMessage((new StringBuilder(completedLog)).append(level).append(suffix).toString());
                            World.setState(25, 1, 2);
                            session = null;
                        } else {
                            AutoPlayer.showMessage(noFreeSlotsLog);
                        }
                    } else {
                        AutoPlayer.showMessage((new StringBuilder(pendingLog)).append(level).append(suffix).toString());
                        World.setState(25, 1, 3);
                        Config.clear();
                        moveTo(targetIndex);
                    }
                } else if (session != null && Config.current == session.frameHeight) {
                    if (session.x >= session.y) {
                        escapeOrWait();
                    } else {
                        selectTarget(session.frameWidth, 1);
                    }
                } else if (Config.current != pendingCode) {
                    // A pendingCode that Config.has rejects falls back to 1 before handleAction is
                    // called.
                    if (!Config.has(pendingCode)) {
                        pendingCode = 1;
                    }

                    handleAction(pendingCode, -2, -1, -1);
                }

            }
        } else {
            AutoPlayer.showMessage(limitReachedLog);
            AutoPlayer.popState();
        }
    }

}
