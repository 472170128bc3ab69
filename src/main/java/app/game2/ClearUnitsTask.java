package app.game2;

public class ClearUnitsTask extends ActionTask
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
        byte[] data = new byte[j];
        byte[] edatalen =  new byte[]{};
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
        if (isInactive(Player.current()))
        {
            flushQueue(false);
            return;
        }
        if ((Session.findNpc(5) != null) && ((Math.abs(Session.findNpc(5).posX - Player.current().posX) > 22) || (Math.abs(Session.findNpc(5).posY - Player.current().posY) > 22)))
        {
            Player.moveTo(Session.findNpc(5).posX, Session.findNpc(5).posY);
        }
       Session.getInstance().openPanel(4);

        if (GameBot.countEmptyInvSlots() > 0)
        {
            for (int i = 0; i < Player.current().bodyItems.length; i++)
            {
                GameItem  item = Player.current().bodyItems[i];
                if (unitType == -1)
                {
                    if (item != null)
                    {
                        PacketSender.getInstance().sendByteGroup(item.tier);
                        BotMain.sleepQuietly(10L);
                    }
                }
                else if ((item != null) && (item.info.templateId == unitType))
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
