package app.game2;

public class QueueLoader  implements Runnable
{
    private static String stoppedMessage;
    private static String notFoundPrefix;
    private static String notFoundSuffix;
    private static String finishedMessage;

    static
    {
        initStrings();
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

    @Override
    public void run()
    {
        ObjectList playerList = HighScoreTable.getDisplayNames();
        for (int i = 0; i < playerList.size(); i++)
        {
            if (!GameBot.queueRunning)
            {
                GameBot.logMessage(stoppedMessage);
                return;
            }
            String entry = (String) playerList.elementAt(i);
            String playerName = entry.substring(entry.indexOf(".") + 1).trim();
            Player found = BotMain.findPlayerByName(playerName);
            if (found != null)
            {
                int playerLevel = HighScoreTable.getLevel(playerName);
                if (playerLevel == 5) playerLevel = Util.randomRange(11, 120);
                MenuNavigator.getInstance().updateTab(playerName, Player.getLocalPlayer().displayName, String.valueOf(playerLevel));
                PacketSender.getInstance().sendTextPair(playerName, String.valueOf(playerLevel));
                GameBot.teleportToPlayer(playerName);
            }
            else
            {
                GameBot.logMessage(new StringBuilder(notFoundPrefix).append(playerName).append(notFoundSuffix).toString());
            }
        }
        GameBot.logMessage(finishedMessage);
        GameBot.queueRunning = false;
    }

    private static void initStrings()
    {
        stoppedMessage = decodeString(new byte[]{});
        notFoundPrefix = decodeString(new byte[]{});
        notFoundSuffix = decodeString(new byte[]{});
        finishedMessage = decodeString(new byte[]{});
    }
}
