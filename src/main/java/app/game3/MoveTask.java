package app.game3;

public class MoveTask extends BotController2{
    public int mode;

    // Decoded string constants
    private static String labelPrefix;
    private static String onLabel;
    private static String offLabel;

    static {
        initStrings();
        new SyncVector();
    }

    private static void initStrings() {
        labelPrefix = decodeString66(new byte[]{});
        onLabel     = decodeString66(new byte[]{});
        offLabel    = decodeString66(new byte[]{});
    }

    // Decodes an encoded string constant; returns "" when the trailing checksum does not match
    private static String decodeString66(byte[] data) {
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

    public void initMode(int mode){
        reset();
        lastTargetId = Config.currentMap;
        currentTarget = Config.zoneId;
        this.mode = mode;
    }

    @Override
    public String toString(){
        return new StringBuilder(labelPrefix).append(mode == 1 ? onLabel : offLabel).append(")").toString();
    }
    @Override
    protected void execute() {
        if(isDead(Actor2.getLocalPlayer())){
            cancelAttacks(true);
            return;
        }
        if(!Actor2.keepPosition || Config.currentMap == lastTargetId && Config.zoneId == currentTarget){
            handleMove(mode);
        }else{
            handleInput(lastTargetId, currentTarget, -1,-1);
        }

    }

}
