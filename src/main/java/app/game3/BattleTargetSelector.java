package app.game3;

public class BattleTargetSelector extends BotController2
{
    public static int targetId;
    private int itemIndex;
    private int mode;
    private static String label;
    private static String message;

    static
    {
        initLabels();
        new SyncVector();
        new SyncVector();
    }

    private static void initLabels()
    {
            message = decodeString55(new byte[]{});
            label = decodeString55(new byte[]{});
    }

    public BattleTargetSelector()
    {
    }

    public void matchesFilter(int index, int actionMode)
    {
        super.reset();
        itemIndex = index;
        lastTargetId = Config.DEFAULT_X;
        currentTarget = Config.DEFAULT_Y;
        mode = actionMode;
    }

    void flushPending()
    {
        Actor2 local = Actor2.getLocalPlayer();
            for (int i = 0; i < local.items.length; i++) {
                TimedItem entry = local.items[i];
                for (int keyIdx = 0; keyIdx < BotController.hotkeys.length; keyIdx++) {
                    if (entry != null && BotController.hotkeys[keyIdx] > 0) {
                        if (entry.info.code == BotController.hotkeys[keyIdx])
                            if (!entry.selected) {
                                PacketSender.getInstance().sendByteB(entry.bonus);
                                GameUtil.sleepMs(50L);
                            }
                    }
                }
            }

    }

    @Override
    public String toString() {
        return label;
    }

    boolean advanceRoute()
    {
        Actor2 local = Actor2.getLocalPlayer();
        for(int i = 0; i < local.items.length; i++)
        {
            TimedItem entry = local.items[i];
            for(int keyIdx = 0; keyIdx < BotController.hotkeys.length; keyIdx++)
                if(entry != null && BotController.hotkeys[keyIdx] > 0)
                    if(entry.info.code == BotController.hotkeys[keyIdx])
                        if(!entry.selected)
                            return true;
        }

        return false;
    }

    private static CardRef findActive()
    {
        CardRef found = null;
        for(int i = 0; i < Session.queue.size(); i++)
        {
            CardRef candidate;
            if(((candidate = (CardRef)Session.queue.elementAt(i)).cardType != 0 && candidate.cardType != 1) && candidate.ownerId == targetId)
                found = candidate;
        }

        return found;
    }

    @Override
    protected void execute()
    {
        if(isDead(Actor2.getLocalPlayer()))
        {
            if(Actor2.respawnReady)
            {
                cancelAttacks(false);
                return;
            }
        } else
        if(!Actor2.getLocalPlayer().inCombat || !Actor2.canRetreat)
        {
            if(lastTargetId == Config.DEFAULT_X && currentTarget == Config.DEFAULT_Y)
            {
                if(BotController.countEmptyInventorySlots() <= 5)
                {
                    if(advanceRoute())
                    {
                        flushPending();
                        GameUtil.sleepMs(200L);
                    }
                    return;
                }
                if(mode == 0)
                    if(BotController.hasSlot(itemIndex))
                    {
                        if(findActive() == null)
                        {
                            PacketSender.getInstance().sendByteB(BotController.getSlot(itemIndex).bonus);
                            GameUtil.sleepMs(300L);
                        } else
                        {
                            navigateTo(targetId, buildFlags(Actor2.cellX, Actor2.cellY, Actor2.cellZ));
                        }
                    } else
                    {
                        BotController.sendMessage(message);
                        BotController.pendingAction = null;
                    }
                if(mode == 1)
                    if(BotController.hasSlot(itemIndex))
                    {
                        PacketSender.getInstance().sendByteB(BotController.getSlot(itemIndex).bonus);
                        GameUtil.sleepMs(25L);
                    } else
                    {
                        BotController.sendMessage(message);
                        BotController.pendingAction = null;
                    }
            } else
            {
                handleInput(lastTargetId, currentTarget, -1, -1);
            }
        } else
        {
            useTeleport();
        }
    }

    private static String decodeString55(byte[] data) {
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
