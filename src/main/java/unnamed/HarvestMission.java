package unnamed;

public class HarvestMission extends AutoWalker
{
    private int[] spotXs;
    private int[] spotYs;
    private int[] spotZs;
    private int[] targetXs;
    private static int stepIndex;
    private static String sceneName;
    private static String completeKey;
    private static int bestScore;
    
    public HarvestMission() {
        this.targetXs = new int[] { 535, 760 };
        this.spotXs = new int[] { 528, 504 };
        this.spotYs = new int[] { 503, 745 };
        this.spotZs = new int[] { 528, 480 };
    }
    
    @Override
    protected void update() {
        if (AutoWalker.isSelfInactive()) {
            this.clearTargets(true);
        }
        else if (this.cachedStep == Config.stepTarget) {
            if (Player2.countOf(347) >= 99) {
                GameBot.sendChatMessage(HarvestMission.completeKey);
                GameBot.activeState = null;
            }
            else if (Player2.getLocalPlayer().tileX != this.targetXs[HarvestMission.stepIndex] || Player2.getLocalPlayer().tileY != this.spotXs[HarvestMission.stepIndex]) {
                Player2.moveTo(this.targetXs[HarvestMission.stepIndex], this.spotXs[HarvestMission.stepIndex]);
            }
            else {
                this.selectMatchingObjects();
                if (Player2.countOf(347) > HarvestMission.bestScore) {
                    HarvestMission.bestScore = Player2.countOf(347);
                    if (++HarvestMission.stepIndex >= this.targetXs.length) {
                        HarvestMission.stepIndex = 0;
                        if (++this.targetIndex > 29) {
                            this.targetIndex = 0;
                        }
                        this.moveTo(this.targetIndex);
                    }
                }
            }
        }
        else {
            this.handleInput(42, -1, -1, -1);
        }
    }
    
    @Override
    public String toString() {
        return HarvestMission.sceneName;
    }
    
    public void run() {
        super.resetState();
        this.cachedStep = 42;
        this.targetIndex = 0;
        HarvestMission.bestScore = Player2.countOf(347);
    }
    
    private static String decodeText(final byte[] data) {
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
    
    void selectMatchingObjects() {
        for (int i = 0; i < World.actors.size(); ++i) {
            final Actor actor;
            if ((actor = (Actor)World.actors.elementAt(i)) != null && !actor.active && actor.info.typeId == 347 && actor.x == this.spotYs[HarvestMission.stepIndex] && actor.y == this.spotZs[HarvestMission.stepIndex]) {
                Player2.getLocalPlayer().targetActor = actor;
                ServerLink.getInstance().sendShortF(actor.typeId);
            }
        }
    }
    
    private static void initStrings() {
        HarvestMission.completeKey = decodeText(new byte[] {});
        HarvestMission.sceneName = decodeText(new byte[] {});
    }
    
    static {
        initStrings();
        HarvestMission.stepIndex = 0;
    }
}
