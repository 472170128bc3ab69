/*
 * An AutoPilot task that remembers the level and sub-area where start was called. On each setup it
 * resets targeting if the player is available. With autoFollow on, it travels back when the player
 * is elsewhere; otherwise it runs tickCombat with the chosen mode. toString shows modeOneText for
 * mode 1 and otherModeText for any other mode.
 */
package app.game;

public class HomeTask extends AutoPilot {
	public int mode;

    private static String labelPrefix;

    private static String modeOneText;

    private static String otherModeText;

    static {
        initStrings();
        new SyncVector();
    }

    private static void initStrings() {
        labelPrefix = decodeGString(new byte[]{});
        modeOneText = decodeGString(new byte[]{});
        otherModeText = decodeGString(new byte[]{});
    }

    private static String decodeGString(byte[] data) {
        byte[] key  = new byte[]{};
        if (key.length == 0) return "";
        int len     = data.length - 2;
        byte[] buf  = new byte[len];
        for (int i = 0; i < len; i++) {
            int a = data[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = key[(i * 7 + 3) & 0xF] & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            buf[i] = (byte) (((a ^ b ^ c) - d) & 0xFF);
        }

        // 校验和验证
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc = (crc * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len+1] & 0xFF);
        if (crc != expected) return "";
        try { return new String(buf, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

	@Override
	public String toString() {
		return new StringBuilder(labelPrefix).append(mode == 1 ? modeOneText : otherModeText).append(")").toString();
	}

    /**
     * Must be called before use: it captures the current Config level and sub-area as the home
     * point that onSetup returns to.
     */
    public void start(int mode) {
        super.reset();
        super.pathIndex   = Config.currentLevel;
        super.targetLevel = Config.currentSub;
        this.mode = mode;
    }

    @Override
    protected void onSetup() {
        if (isAvailable(Player.getLocalPlayer())) {
            super.resetTargeting(true);
            return;
        }
        // Returning home happens only when autoFollow is on. Without it, combat runs wherever the
        // player stands.
        if (Player.autoFollow && (Config.currentLevel != super.pathIndex || Config.currentSub != super.targetLevel)) {
            super.tryAction(super.pathIndex, super.targetLevel, -1, -1);
            return;
        }

        super.tickCombat(mode);
    }
}
