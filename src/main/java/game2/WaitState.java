/*
 * Waits until Config.current and Config.target equal the values captured when the state was built,
 * calling handleAction until they do. Then, while World.running, it sends a twelve-entry unit
 * selection, waits for readyStage 1, waits five more seconds and sends a join-queue request. It
 * then blocks until World.running turns false.
 */
package game2;

public class WaitState extends BotController {
    private static String label;

    static {
        initStrings();
        new SyncVector();
    }

    WaitState() {
        super.resetState();
        // Captured after resetState, so tick compares against the code and target that were
        // current at construction.
        pendingCode = Config.current;
        targetIndex = Config.target;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    protected void tick() {
        if (isUntargetable(Player.currentPlayer())) {
            refreshBots(false);
        } else if (pendingCode == Config.current && targetIndex == Config.target) {
            if (World.running) {
                World.state().progressA = 0;
                // A new array holds twelve null entries, so the selection sent has no units in it.
                World.units = new Job[12];
                ServerActions.getInstance().sendUnitSelection(0, World.units);
                World.state().stage = 1;

                // Polls every 100 ms and returns as soon as World.running turns false, leaving
                // stage at 1.
                while (World.state().readyStage != 1) {
                    GameController.sleep(100L);
                    if (!World.running) {
                        return;
                    }
                }

                long startTime = System.currentTimeMillis();

                // The five-second pause is split into 100 ms sleeps, about fifty of them, so a
                // stop ends it early.
                while (System.currentTimeMillis() - startTime < 5000L) {
                    GameController.sleep(100L);
                    if (!World.running) {
                        return;
                    }
                }

                ServerActions.getInstance().sendJoinQueue();
                World.state().stage = 2;

                // Keeps the tick blocked until World.running is false.
                while (World.running) {
                    GameController.sleep(100L);
                }
            }
        } else {
            handleAction(pendingCode, targetIndex, -1, -1);
        }

    }

    private static void initStrings() {
        label = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        // The trailing two bytes are the checksum; only the bytes before them are decoded.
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
}
