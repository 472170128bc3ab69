package app.game3;

/**
 * Action that uses the card in a given slot on targets.
 */
public class MenuItemSelector extends BotController2
{
    public int slot;
    private static String prefix;
    private static String suffix;
    private static String fallback;

    static
    {
        initStrings();
        new SyncVector();
    }

    private static void initStrings()
    {
        prefix = decodeString53(new byte[]{});
        suffix = decodeString53(new byte[]{});
        fallback = decodeString53(new byte[]{});
    }

    public MenuItemSelector()
    {
    }

    public void setup(int selectedID, int itemID, int targetID)
    {
        super.reset();
        lastTargetId = itemID;
        currentTarget = targetID;
        slot = selectedID;
        isFallbackMode = Config.lookup(itemID);
    }

    @Override
    public String toString()
    {
        String modifier = BotController.playFlag ? suffix : "";
        if(slot > 0 && slot < CardRef.cards.length)
        return (new StringBuilder()).append(prefix).append(CardRef.cards[slot].name).append(modifier).toString();
        else
            return (new StringBuilder()).append(fallback).append(modifier).toString();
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
        }else
        {
            if(OptionsForm.soundEnabled)
            {
                if(GameClock.currentCalendarField(11) == OptionsForm.startGold && GameClock.currentCalendarField(12) == OptionsForm.health)
                {
                    if(GameClock.levelCategory() == 157)
                    {
                        GameClock.autoRelease = true;
                        GameClock.paused = false;
                    }
                    BotController.menuScene.activate();
                    BotController.setScene(BotController.menuScene);
                    return;
                }
                if(GameClock.currentCalendarField(11) == OptionsForm.startGold + 1 && GameClock.currentCalendarField(12) == OptionsForm.health && GameClock.levelCategory() == 157)
                {
                    GameClock.autoRelease = false;
                    GameClock.paused = true;
                    BotController.menuScene.activate();
                    BotController.setScene(BotController.menuScene);
                    return;
                }
                if(OptionsForm.vibrationEnabled)
                {
                    if(GameClock.active)
                    {
                        BotController.menuScene.activate();
                        BotController.setScene(BotController.menuScene);
                        return;
                    }
                    if(GameClock.currentCalendarField(11) == OptionsForm.speed && GameClock.currentCalendarField(12) == OptionsForm.timeLimit)
                        if(BotController.hasSlot(280) && !GameClock.active)
                        {
                            PacketSender.getInstance().sendByteB(BotController.getSlot(280).bonus);
                            GameUtil.sleepMs(200L);
                        }
                }
            }
            if(lastTargetId == Config.DEFAULT_X && currentTarget == Config.DEFAULT_Y)
            {
                if(Actor2.lowHealth && BotController.isBagFull() && BotController.countEmptyInventorySlots() <= 5)
                    if(!Config.isLocked(Config.DEFAULT_X))
                    {
                        this.waitForClear();
                        return;
                    }
                searchTargets(-1);
                if(BotController.targetingMode && findFirstEnemy() != null)
                {
                    Actor2.getLocalPlayer().attackTarget = findFirstEnemy();
                    handleMove(-1);
                } else
                {
                    navigateTo(slot, buildFlags(Actor2.cellX, Actor2.cellY, Actor2.cellZ));
                }
            } else
            {
                handleInput(lastTargetId, currentTarget, recordedX, recordedY);
            }
        }
    }

    private static String decodeString53(byte[] data) {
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
