package app.game3;

public class NameSyncWorker implements Runnable {

    // Decoded string constants
    private static String msgStart;
    private static String msgPrefix;
    private static String msgSuffix;
    private static String msgDone;

    static {
        initStrings();
    }

    private static void initStrings() {
        msgStart  = decodeString(new byte[]{});
        msgPrefix = decodeString(new byte[]{});
        msgSuffix = decodeString(new byte[]{});
        msgDone   = decodeString(new byte[]{});
    }

    // Decodes an encoded string constant; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        byte[] k = {};
        if (k.length == 0) return "";
        int len = data.length - 2;
        byte[] r = new byte[len];
        for (int i = 0; i < len; i++) {
            r[i] = (byte)((((data[i] & 0xFF) ^ ((i * 13) & 0xFF)) ^ (k[(i * 7 + 3) & 15] & 0xFF)) - (k[i & 15] & 0xFF) & 0xFF);
        }
        int c = 0;
        for (int i = 0; i < len; i++) c = (c * 31 + (r[i] & 0xFF)) & 0xFFFF;
        if (c != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) return "";
        try { return new String(r, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    @Override
    public void run() {
        int value;
        SyncVector list = RecordStore2.listLabels();
        for (int i = 0; i < list.size(); i++) {
            if(BotController.nameSyncRunning == false){
                BotController.sendMessage(msgStart);
                return;
            }
            String entry = (String)list.elementAt(i);
            String name = entry.substring(entry.indexOf(".") + 1).trim();
            Actor2 p = null;
            if ((p = GameUtil.findPlayerByName(name)) != null) {
                if ((value = RecordStore2.getValue(name)) == 5)
                    value = StringUtil.randomBetween(11, 120);
                MenuController.getInstance().updateEntry(name, Actor2.getLocalPlayer().ownerName, String.valueOf(value));
                PacketSender.getInstance().sendTwoStrings(name, String.valueOf(value));
                BotController.markSynced(name);
            }else{
                BotController.sendMessage(new StringBuilder(msgPrefix).append(name).append(msgSuffix).toString());
            }
        }
        BotController.sendMessage(msgDone);
        BotController.nameSyncRunning = false;
    }
}
