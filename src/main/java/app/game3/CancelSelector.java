package app.game3;

public class CancelSelector extends BotController2
{

    private static String label;

    static
    {
        initLabel();
        new SyncVector();
    }

    private static void initLabel()
    {
              label = decodeString54(new byte[]{});
    }

    public CancelSelector()
    {
    }

    @Override
    public final String toString()
    {
        return label;
    }

    @Override
    protected final CardRef chooseCell(Actor2 actor, int currentX, int currentY, Actor2 target, boolean terrainOnly)
    {
        boolean enemy = BotController.storeFlag;
        if(enemy)
            if(BotController.slotLists[Config.DEFAULT_X].size() > 0) {
                cycleCandidates(currentY, terrainOnly);
                return BotController2.findNearestCell(actor.tileColumn, actor.tileRow);
            }
        return BotController2.findNearestCell(actor.tileColumn, actor.tileRow);
    }

    @Override
    protected void execute()
    {
        if(isDead(Actor2.getLocalPlayer()))
        {
            if(Actor2.respawnReady)
            {
                cancelAttacks(true);
                return;
            }
        } else
        {
            if(Actor2.respawnReady && (lastTargetId != Config.DEFAULT_X || currentTarget != Config.DEFAULT_Y))
            {
                handleInput(lastTargetId, currentTarget, recordedX, recordedY);
                return;
            }
            navigateTo(-1, buildFlags(Actor2.cellX, Actor2.cellY, Actor2.cellZ));
            searchTargets(-1);
        }
    }

    public final void reset()
    {
        super.reset();
        lastTargetId = Config.DEFAULT_X;
        currentTarget = Config.DEFAULT_Y;
        recordedX = Actor2.getLocalPlayer().tileColumn;
        recordedY = Actor2.getLocalPlayer().tileRow;
    }

    private static String decodeString54(byte[] data) {
        byte[] key = {};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        for (int idx = 0; idx < len; idx++) {
            decoded[idx] = (byte) ((data[idx] & 0xFF ^ (idx * 13) & 0xFF ^ key[(idx * 7 + 3) & 0xF] & 0xFF) - (key[idx & 0xF] & 0xFF) & 0xFF);
        }
        int sum = 0;
        for (int idx = 0; idx < len; idx++) {
            sum = (sum * 31 + (decoded[idx] & 0xFF)) & 0xFFFF;
        }
        if (sum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) return "";
        try { return new String(decoded, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
}
