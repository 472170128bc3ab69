package app.game2;

public class ScoreLevel extends AutoBot {

    private static boolean pending;
    private static String label;
    private static String failSceneKey;
    private static int bestScore;

    static {
        initStrings();
    }

    @Override
    public String toString() {
        return ScoreLevel.label;
    }

    private static void initStrings() {
        failSceneKey = decodeText(new byte[0]);
        label = decodeText(new byte[0]);
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeText(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array3 = {};
        if (array3.length == 0) return "";
        final byte[] array2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte) ((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[(i * 7 + 3) & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF)) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF)) & 0xFFFF;
        }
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
    protected void runStep() {
        if (AutoBot.canAct()) {
            this.flushQueue(true);
        } else if (this.targetId == Config.expectedTargetId) {
            if (Player.countItems(220) >= 150) {
                GameBot.logMessage(ScoreLevel.failSceneKey);
                GameBot.currentTask = null;
            } else if (Player.getLocalPlayer().posX != 365 || Player.getLocalPlayer().posY != 335)
            {
                Player.walkTo(365, 335);
            } else {
                if (ScoreLevel.pending) {
                    PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(219).tier);
                    BotMain.sleepQuietly(1000L);
                    ScoreLevel.pending = false;
                }
                if (Player.countItems(220) > ScoreLevel.bestScore) {
                    ScoreLevel.bestScore = Player.countItems(220);
                    ScoreLevel.pending = true;
                }
            }
        } else {
            this.onClick(24, -1, -1, -1);
        }
    }

    public void run() {
        super.reset();
        super.targetId = 24;
        super.targetMap = 0;
        ScoreLevel.bestScore = Player.countItems(220);
        ScoreLevel.pending = true;
    }
}
