package app.game2;

public class GatherTask extends AutoBot
{
    private static String  labelPrefix;
    private static String  noItemMessage;
    static
    {
        initStrings();
        new ObjectList();
    }
    private        long    lastCheckTime;
    private        String  targetName;
    private        int     unitType;
    public GatherTask(String paramString, int paramInt)
    {
        super.reset();
        this.targetName = paramString;
        this.unitType = paramInt;
    }
    @Override
    public String toString()
    {
        return new StringBuilder(labelPrefix).append(unitType).append("/").append(targetName).toString();
    }
    @Override
    protected void runStep()
    {
        if (isInactive(Player.getLocalPlayer()))
        {
            flushQueue(false);
            return;
        }
        if (GameBot.hasItemOfType(unitType))
        {
            Player localPlayer1 = BotMain.findPlayerByName(targetName);
            GameItem[] offered = new GameItem[12];
            if (localPlayer1 != null)
            {
                if ((Math.abs(localPlayer1.posX - Player.getLocalPlayer().posX) > 50) || (Math.abs(localPlayer1.posY - Player.getLocalPlayer().posY) > 50))
                {
                    Player.walkTo(localPlayer1.posX, localPlayer1.posY);
                }
                else if (System.currentTimeMillis() - lastCheckTime >= 5000L)
                {
                    PacketSender.getInstance().sendIntCode(localPlayer1.id);
                    lastCheckTime = System.currentTimeMillis();
                }
            }
            if (Session.tradeActive)
            {
                int j = GameBot.countItemsOfType(unitType) >= 12 ? 12 : GameBot.countItemsOfType(unitType);
             Session.getInstance().offerAmount = 0;

                offered = collectUnits(j, unitType);
                Session.offeredItems = offered;
                PacketSender.getInstance().sendIntUnitList(0, Session.offeredItems);

             Session.getInstance().offerState = 1;
                long startTime = System.currentTimeMillis();
                boolean waitOk = true;
                while ( System.currentTimeMillis() - startTime < 5000L)
                {
                    BotMain.sleepQuietly(100L);
                    if (!Session.tradeActive)
                    {
                        waitOk = false;
                        break;
                    }
                }
                if (waitOk)
                {
                    PacketSender.getInstance().sendStartSignal();

                 Session.getInstance().offerState = 1;
                    startTime = System.currentTimeMillis();
                    for (int i = 0; i < 12; i++)
                    {
                        if (offered[i] == null) continue;
                        int tier = offered[i].tier;
                        Player.getLocalPlayer().inventory[tier] = null;
                    }
                    while (Session.tradeActive)
                    {
                        BotMain.sleepQuietly(200L);
                    }
                }
            }
        }
        else
        {
            GameBot.logMessage(noItemMessage);
            GameBot.currentTask = null;
        }
    }

    public GameItem[] collectUnits(int max, int unitType)
    {
        GameItem[] inv = Player.getLocalPlayer().inventory;
        GameItem[] result = new GameItem[12];
        int count = 0;
        for (int i = 0; i < inv.length; i++)
        {
            if (inv[i] != null && inv[i].info.id == unitType && !inv[i].marked && max > 0)
            {
                result[count++] = inv[i];
                max--;
            }
        }
        return result;
    }

    private static String decodeString(byte[] paramArrayOfByte)
    {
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

    private static void initStrings()
    {
        noItemMessage = decodeString(new byte[]{});
        labelPrefix = decodeString(new byte[]{});
    }
}
