package unnamed;

public class NameSyncTask implements Runnable {

    private static String msgStopped;
    private static String msgNotFoundPrefix;
    private static String msgNotFoundSuffix;
    private static String msgDone;

    static {
        initStrings();
    }

    private static String decodeSyncString(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };
        if (data.length < 2) return "";
        byte[] out = new byte[len];

        for (int j = 0; j < len; j++) {
            out[j] = (byte) (((data[j] & 0xFF) ^ ((j * 13) & 0xFF) ^ (key[(j * 7 + 3) & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF));
        }

        // the last two bytes hold a checksum of the decoded text
        int sum = 0;
        for (int m = 0; m < len; m++) {
            sum = (sum * 31 + (out[m] & 0xFF)) & 0xFFFF;
        }
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != stored) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void run() {
        String name;

        SyncList names = Settings.createList();

        for (int index = 0; index < names.size(); index++) {
            if (!GameBot.syncActive) {
                GameBot.sendChatMessage(msgStopped);

                return;
            }

            String entry = (String) names.elementAt(index);

            if (BotController.findByName(name = entry.substring(entry.indexOf(".") + 1).trim()) != null) {
                int value;

                if ((value = Settings.getInt(name)) == 5) {
                    value = Util.randomBetween(11, 120);
                }

                OptionMenu.getInstance().setItemValue(name, Player2.getLocalPlayer().playerName, String.valueOf(value));

                ServerLink.getInstance().sendTwoStrings(name, String.valueOf(value));

                GameBot.markSynced(name);
            } else {
                GameBot.sendChatMessage(new StringBuilder(msgNotFoundPrefix).append(name).append(msgNotFoundSuffix).toString());
            }
        }

        GameBot.sendChatMessage(msgDone);
        GameBot.syncActive = false;
    }

    private static void initStrings() {
        msgStopped = decodeSyncString(new byte[]{});
        msgNotFoundPrefix = decodeSyncString(new byte[]{});
        msgNotFoundSuffix = decodeSyncString(new byte[]{});
        msgDone = decodeSyncString(new byte[]{});
    }
}
