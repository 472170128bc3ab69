package app.game2;

public class ModeTask extends AutoBot
{
    private static String labelPrefix;
    private static String modeOneLabel;
    private static String otherModeLabel;

    static
    {
        initStrings();
        new ObjectList();
    }
    public int mode;

    private static void initStrings()
    {
        labelPrefix = decodeString(new byte[]{});
        modeOneLabel = decodeString(new byte[]{});
        otherModeLabel = decodeString(new byte[]{});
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
    public String toString()
    {
        return new StringBuilder(labelPrefix).append(mode == 1 ? modeOneLabel : otherModeLabel).append(")").toString();
    }

    public void configure(int paramInt)
    {
        super.reset();
        super.targetId = Config.currentMap;
        super.targetMap = Config.currentLevel;
        this.mode = paramInt;
    }

    @Override
    protected void runStep()
    {
        if (isInactive(Player.getLocalPlayer()))
        {
            flushQueue(true);
            return;
        }
        if ((Player.keepPosition) && ((Config.currentMap != super.targetId) || (Config.currentLevel != super.targetMap)))
        {
            onClick(super.targetId, super.targetMap, -1, -1);
            return;
        }
        handleMode(mode);
    }
}
