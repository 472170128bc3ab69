package app.game2;

public class PositionState extends AutoBot
{
    private static String statusPrefix;
    private static String statusOn;
    private static String statusOff;

    static
    {
        initStrings();
        new ObjectList();
    }

    @Override
    public String toString()
    {
        String state = OptionsForm.sizeIndex == 0 ? statusOn : statusOff;
        return new StringBuilder(statusPrefix).append(state).append(")").toString();
    }

    private static void initStrings()
    {
        statusOn = decryptLabel(new byte[]{});
        statusOff = decryptLabel(new byte[]{});
        statusPrefix = decryptLabel(new byte[]{});
    }

    public void saveCurrentPosition()
    {
        reset();
        targetId = Config.currentMap;
        targetMap = Config.currentLevel;
    }

    private static String decryptLabel(byte[] data)
    {
        int len = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++)
        {
            int k1 = 0xFF & data[i];
            int k2 = (i * 13) & 0xFF;
            int k3 = 0xFF & key[(i * 7 + 3) & 15];
            int k4 = k1 ^ k2 ^ k3;
            int k5 = 0xFF & key[i & 15];
            buf[i] = (byte) ((k4 - k5) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++)
        {
            checksum = checksum * 31 + (0xFF & buf[i]);
            checksum &= 0xFFFF;
        }
        int expected = ((int) (data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) { return ""; }
        try
        {
            return new String(buf, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    protected void runStep()
    {
        if (super.isInactive(Player.getLocalPlayer()))
        {
            if (Player.pendingFlush)
            {
                flushQueue(true);
                return;
            }
        }
        else
        {
            if (Config.currentMap != targetId || Config.currentLevel != targetMap)
            {
                onClick(targetId, targetMap, lastX, lastY);
                return;
            }
            runCombatLoop();
        }
    }
}
