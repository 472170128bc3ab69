package game2;

public class ModeTask extends BotController {


    private static String prefix, onLabel, offLabel;
    public int mode;


    static {
        initStrings();
		new SyncVector();
    }


    private static void initStrings(){
        prefix      = decodeString(new byte[]{});
        onLabel     = decodeString(new byte[]{});
        offLabel    = decodeString(new byte[]{});
    }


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


    public String toString() {
        return new StringBuilder(prefix).append(mode == 1 ? onLabel : offLabel).append(")").toString();
    }


    public void setup(int mode) {
        super.resetState();
        super.pendingCode = Config.currentCode;
        super.targetIndex = Config.currentIndex;
        this.mode = mode;
    }


    @Override
    protected void tick() {
        if (isUntargetable(Player.getLocalPlayer())) { refreshBots(true); return; }
        if (Player.isTravelling && (Config.currentCode != super.pendingCode || Config.currentIndex != super.targetIndex)) {
            handleAction(super.pendingCode, super.targetIndex, -1, -1);
            return;
        }
        moveToTarget(mode);
    }
}
