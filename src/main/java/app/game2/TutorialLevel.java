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

    public final void complete() {
        super.reset();
    }

    @Override
    public String toString() {
        return TutorialLevel.label;
    }

    @Override
    protected void runStep() {
        if (Player.getLocalPlayer().hp <= 0) {
            this.flushQueue(true);
        } else if (GameBot.indexOfItemType(267) == -1) {
            if (GameBot.indexOfItemType(266) == -1) {
                Session.setAction(20, 0, 0);
                PacketSender.getInstance().sendByteTrio(20, 0, 0);
                BotMain.sleepQuietly(1000L);
            } else {
                Player.walkTo(Session.findNpc(20).posX, Session.findNpc(20).posY + 168);
                BotMain.sleepQuietly(500L);
                PacketSender.getInstance().sendByteAndCheck(GameBot.findItemOfType(266).tier);
                BotMain.sleepQuietly(2500L);
            }
        } else {
            GameBot.logMessage(TutorialLevel.targetSceneKey);
            GameBot.currentTask = null;
        }
    }

    private static void initStrings() {
        targetSceneKey = decodeText(new byte[0]);
        label = decodeText(new byte[0]);
    }
}
