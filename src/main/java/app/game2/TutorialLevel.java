package app.game2;

public class TutorialLevel extends AutoBot {

    private static String targetSceneKey;
    private static String label;

    static {
        initStrings();
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeText(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        final byte[] array3 = {};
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

    public final void complete() {
        super.reset();
    }

    @Override
    public String toString() {
        return TutorialLevel.label;
    }

    @Override
    protected void runStep() {
        if (Player.getSelf().hp <= 0) {
            this.flushQueue(true);
        } else if (Player.getSelf().indexOfItem(267) == -1) {
            if (Player.getSelf().indexOfItem(266) == -1) {
                Session.queueAction(20, 0, 0);
                PacketSender.getInstance().sendByteDuo(20, 0, 0);
                BotMain.sleepQuietly(1000L);
            } else {
                Player.moveTo(Session.findObject(20).posX, Session.findObject(20).posY + 168);
                BotMain.sleepQuietly(500L);
                PacketSender.getInstance().sendTagText(Player.findItem(266).tag);
                BotMain.sleepQuietly(2500L);
            }
        } else {
            GameBot.logMessage(TutorialLevel.targetSceneKey);
            GameBot.pendingRoute = null;
        }
    }

    private static void initStrings() {
        targetSceneKey = decodeText(new byte[0]);
        label = decodeText(new byte[0]);
    }
}
