package app.game2;

public class ClearUnitsTask extends AutoBot
{
    private static String label;

    static
    {
        initStrings();
    }

    private int unitType;

    public ClearUnitsTask(int paramInt)
    {
        reset();
        this.unitType = paramInt;
    }
    private static void initStrings()
    {
        label = decodeString(new byte[]{});
    }

    @Override
    public String toString()
    {
        return label;
    }

    private static String decodeString(byte[] paramArrayOfByte) {
        int j = paramArrayOfByte.length - 2;
        byte[] edatalen =  new byte[]{};
        if (edatalen.length == 0) return "";
        byte[] data = new byte[j];
        for (int k = 0; k < j; k++) {
            data[k] = ((byte)((paramArrayOfByte[k] & 0xFF ^ k * 13 & 0xFF ^ edatalen[(k * 7 + 3 & 0xF)] & 0xFF) - (edatalen[(k & 0xF)] & 0xFF) & 0xFF));
        }
        int check = 0;
        for (int k = 0; k < j; k++) {
            check = check * 31 + (data[k] & 0xFF) & 0xFFFF;
        }
        if (check != ((paramArrayOfByte[j] & 0xFF) << 8 | paramArrayOfByte[(j + 1)] & 0xFF))
            return "";
        try
        {
            return new String(data, 0, j, "UTF-8");
        }
        catch (Exception localException)
        {
            return "";
        }
    }

    @Override
    protected void runStep()
    {
        if (isInactive(Player.getLocalPlayer()))
        {
            flushQueue(false);
            return;
        }
        if ((Session.findNpc(5) != null) && ((Math.abs(Session.findNpc(5).posX - Player.getLocalPlayer().posX) > 22) || (Math.abs(Session.findNpc(5).posY - Player.getLocalPlayer().posY) > 22)))
        {
            Player.walkTo(Session.findNpc(5).posX, Session.findNpc(5).posY);
        }
       Session.getInstance().openPanel(4);

        if (GameBot.countEmptyInvSlots() > 0)
        {
            for (int i = 0; i < Player.getLocalPlayer().equipment.length; i++)
            {
                GameItem  item = Player.getLocalPlayer().equipment[i];
                if (unitType == -1)
                {
                    if (item != null)
                    {
                        PacketSender.getInstance().sendByteGroup(item.tier);
                        BotMain.sleepQuietly(10L);
                    }
                }
                else if ((item != null) && (item.info.id == unitType))
                {
                    PacketSender.getInstance().sendByteGroup(item.tier);
                    BotMain.sleepQuietly(10L);
                }
            }
        }
        BotMain.sleepQuietly(1000L);
        GameBot.currentTask = null;
    }
}
