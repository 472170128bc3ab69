package unnamed;

public class ProgressMission extends AutoWalker
{
    private static boolean readyToReport;
    private static String nameText;
    private static String completeKey;
    private static int bestProgress;
    
    @Override
    public String toString() {
        return ProgressMission.nameText;
    }
    
    private static void initStrings() {
        ProgressMission.completeKey = decodeStrings(new byte[] {});
        ProgressMission.nameText = decodeStrings(new byte[] {});
    }
    
    private static String decodeStrings(final byte[] data) {
        final int length = data.length - 2;
        final byte[] key = {};
        if (key.length == 0) return "";
        final byte[] decoded = new byte[length];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            hash = (hash * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        // The last two bytes hold a 16-bit checksum of the decoded text.
        final int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    @Override
    protected void update() {
        if (AutoWalker.isSelfInactive()) {
            this.clearTargets(true);
        }
        else if (this.cachedStep == Config.stepTarget) {
            if (Player2.countOf(220) >= 150) {
                GameBot.sendChatMessage(ProgressMission.completeKey);
                GameBot.activeState = null;
            }
            else if (Player2.getLocalPlayer().tileX != 365 || Player2.getLocalPlayer().tileY != 335) {
                Player2.moveTo(365, 335);
            }
            else {
                if (ProgressMission.readyToReport) {
                    ServerLink.getInstance().sendItemSlot(Player2.findItem(219).slot);
                    BotController.sleepMs(1000L);
                    ProgressMission.readyToReport = false;
                }
                if (Player2.countOf(220) > ProgressMission.bestProgress) {
                    ProgressMission.bestProgress = Player2.countOf(220);
                    ProgressMission.readyToReport = true;
                }
            }
        }
        else {
            this.handleInput(24, -1, -1, -1);
        }
    }
    
    public void run() {
        super.resetState();
        this.cachedStep = 24;
        this.targetIndex = 0;
        ProgressMission.bestProgress = Player2.countOf(220);
        ProgressMission.readyToReport = true;
    }
    
    static {
        initStrings();
    }
}
