package unnamed;

public class CollectMission extends AutoWalker
{
    private static String completeKey;
    private static String titleText;
    
    public final void finish() {
        super.resetState();
    }
    
    @Override
    public String toString() {
        return CollectMission.titleText;
    }
    
    @Override
    protected void update() {
        if (Player2.getLocalPlayer().health <= 0) {
            this.clearTargets(true);
        }
        else if (Player2.getLocalPlayer().findSlot(267) == -1) {
            if (Player2.getLocalPlayer().findSlot(266) == -1) {
                World.spawnActor(20, 0, 0);
                ServerLink.getInstance().sendThreeBytes(20, 0, 0);
                BotController.sleepMs(1000L);
            }
            else {
                Player2.moveTo(World.findByType(20).tileX, World.findByType(20).tileY + 168);
                BotController.sleepMs(500L);
                ServerLink.getInstance().sendItemSlot(Player2.findItem(266).slot);
                BotController.sleepMs(2500L);
            }
        }
        else {
            GameBot.sendChatMessage(CollectMission.completeKey);
            GameBot.activeState = null;
        }
    }
    
    private static String decodeCollectText(final byte[] data) {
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
    
    private static void initStrings() {
        CollectMission.completeKey = decodeCollectText(new byte[] {});
        CollectMission.titleText = decodeCollectText(new byte[] {});
    }
    
    static {
        initStrings();
    }
}
