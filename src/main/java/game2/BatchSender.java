package game2;

public class BatchSender implements Runnable {


    public void run() {
        SyncVector entries = HighScores.getLabels();

        for (int i = 0; i < entries.size(); i++) {

            if (!AutoPlayer.running) {
                AutoPlayer.showMessage(startMessage);
                return;
            }

            String entry = (String)entries.elementAt(i);
            String name = entry.substring(entry.indexOf(".") + 1).trim();

            if (GameController.findPlayer(name) != null) {
                int score = HighScores.getScore(name);
                if(score == 5)
                    score = GameUtils.randomRange(11,120);

                OptionsMenu2.getInstance().addTabEntry(name, Player.getLocalPlayer().name, String.valueOf(score));
                ServerActions.getInstance().sendPairG(name, String.valueOf(score));
                AutoPlayer.moveToPlayer(name);

            }
            else {
                AutoPlayer.showMessage(missingPrefix + name + sendSuffix);
            }
        }

        AutoPlayer.showMessage(doneMessage);
        AutoPlayer.running = false;
    }


    private static String startMessage     = decodeString(new byte[]{});
    private static String missingPrefix    = decodeString(new byte[]{});
    private static String sendSuffix       = decodeString(new byte[]{});
    private static String doneMessage      = decodeString(new byte[]{});


    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] buf = new byte[len];

        for (int i = 0; i < len; i++) {
            int a = encoded[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = (key[(i * 7 + 3) & 0x0F]) & 0xFF;
            int d = (key[i & 0x0F]) & 0xFF;
            buf[i] = (byte)(((a ^ b ^ c) - d) & 0xFF);
        }

        int cs = 0;
        for (int i = 0; i < len; i++) cs = (cs * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (cs != expected) return "";

        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
