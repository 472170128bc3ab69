/*
 * Holds the player at the level and sub recorded at construction, then runs a fixed session
 * exchange. Each onSetup pass first returns to the recorded spot. Once there and connected, it
 * clears the selection, signals command 1, waits for reply 1 and a further five seconds, sends an
 * empty packet, signals command 2, and blocks until the connection drops. Every wait polls every
 * 100 ms and exits early on disconnect.
 */
package app.game;

public class PauseState extends AutoPilot {
    private static String displayName;

    static {
        initStrings();
        new SyncVector();
    }

    PauseState() {
        super.reset();
        // pathIndex and targetLevel are reused here to hold the starting level and sub.
        super.pathIndex = Config.currentLevel;
        super.targetLevel = Config.currentSub;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    protected void onSetup() {
        if (isAvailable(Player.getLocalPlayer())) {
            resetTargeting(false);
        } else {
            // Either mismatch triggers travel and ends the pass; the exchange below runs only at
            // the recorded spot.
            if (pathIndex != Config.currentLevel || targetLevel != Config.currentSub) {
                tryAction(pathIndex, targetLevel, -1, -1);
                return;
            }
            if (Game.connected) {
                Game.getState().status = 0;
                // A fresh 12-slot array with every entry null is sent as the selection.
                Game.selectedUnits = new Unit[12];
                PacketSender.getInstance().sendUnitSelection(0, Game.selectedUnits);
                Game.getState().command = 1;
                // Exits early on disconnect, leaving command at 1.
                while (Game.getState().reply != 1) {
                    BotController.sleepQuietly(100);
                    if (!Game.connected) {
                        return;
                    }
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // A fixed five-second delay before the empty packet is sent.
                while (System.currentTimeMillis() - currentTimeMillis < 5000L) {
                    BotController.sleepQuietly(100);
                    if (!Game.connected) {
                        return;
                    }
                }
                PacketSender.getInstance().sendEmptyQ();
                Game.getState().command = 2;
                // Blocks while connected, so this pass returns only after a disconnect.
                while (Game.connected) {
                    BotController.sleepQuietly(100);
                }
            }
        }
    }

    private static void initStrings() {
        PauseState.displayName = decodeString(new byte[0]);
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
        // Checksum is the 16-bit rolling hash of the payload, stored big-endian in the last two
        // bytes.
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
