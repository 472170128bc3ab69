package unnamed;

public class ModeToggleTask extends AutoWalker {

    private static String labelPrefix;
    private static String labelOn;
    private static String labelOff;

    public int state; // 1 = on, otherwise off

    static {
        initStrings();
        new SyncList();
    }

    private static void initStrings() {
        labelPrefix = decodeModeString(new byte[]{});
        labelOn = decodeModeString(new byte[]{});
        labelOff = decodeModeString(new byte[]{});
    }

    private static String decodeModeString(byte[] data) {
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
    public String toString() {
        return new StringBuilder(labelPrefix)
                .append(state == 1 ? labelOn : labelOff)
                .append(")")
                .toString();
    }

    public void setup(int state) {
        super.resetState();

        this.cachedStep = Config.currentStep;
        this.targetIndex = Config.currentTarget;
        this.state = state;
    }

    @Override
    protected void update() {
        if (isInactive(Player2.getLocalPlayer())) {
            clearTargets(true);
            return;
        }

        if (Player2.needsRedirect && (Config.currentStep != this.cachedStep || Config.currentTarget != this.targetIndex)) {
            handleInput(this.cachedStep, this.targetIndex, -1, -1);
            return;
        }

        handleRoute(this.state);
    }
}
