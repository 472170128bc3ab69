package app.game2;

public class ReturnState extends AutoBot
{
    private boolean skipNext = false;
    private static String stopMessage;
    private static String attackLabel;
    private static long lastActionTime = 0L;
    public static ActionTask savedState = null;

    private static String decryptText(byte[] data)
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
        long ratio = (Player.getLocalPlayer().expCurrent > 0L
                ? Player.getLocalPlayer().expCurrent
                : Player.getLocalPlayer().expTotal) * 100L / Session.thresholds[Player.getLocalPlayer().level];
        if (!((Player.getLocalPlayer().expCurrent > 0L && Math.abs(ratio) <= 15L)
                || ((Player.getLocalPlayer().expCurrent <= 0L) && Math.abs(ratio) >= 0L)))
        {
            PacketSender.getInstance().sendByteLevelAlt(0);
            GameBot.logMessage(stopMessage);
            if (savedState != null)
            {
                GameBot.currentTask = savedState;
                savedState = null;
            }
            else
            {
                GameBot.popState();
                return;
            }
            return;
        }
        if (Player.getLocalPlayer().retries <= 10 && !skipNext)
        {
            if (super.isInactive(Player.getLocalPlayer()))
            {
                flushQueue(true);
                return;
            }
            if (Config.currentMap == SettingsForm4.startLevel && Config.currentLevel == SettingsForm4.gridWidth)
            {
                if (Player.getLocalPlayer().posX != SettingsForm4.maxScore || Player.getLocalPlayer().posY != SettingsForm4.timeLimit)
                {
                    PacketSender.getInstance().sendByteLevelAlt(3);
                    if (SettingsForm4.maxScore == -1 || SettingsForm4.timeLimit == -1)
                    {
                        SettingsForm4.maxScore = Player.getLocalPlayer().posX;
                        SettingsForm4.timeLimit = Player.getLocalPlayer().posY;
                    }
                    else
                    {
                        Player.walkTo(SettingsForm4.maxScore, SettingsForm4.timeLimit);
                    }
                    BotMain.sleepQuietly(500L);
                    return;
                }
                if (System.currentTimeMillis() - lastActionTime < 300L)
                {
                    BotMain.sleepQuietly(100L);
                    return;
                }
                ObjectList nearby = new ObjectList();
                for (int i = 0; i < Session.players.size(); i++)
                {
                    Player candidate = (Player) Session.players.elementAt(i);
                    if (candidate.hp > 0
                            && Math.abs(Player.getLocalPlayer().posX - candidate.posX) <= 50
                            && Math.abs(Player.getLocalPlayer().posY - candidate.posY) <= 50)
                    {
                        if (nearby.size() > currentSkill.bonusA)
                            continue;
                        nearby.addElement(candidate);
                        if (candidate.hp <= 0)
                            continue;
                        if (Math.abs(Player.getLocalPlayer().posX - candidate.posX) <= 50
                                && Math.abs(Player.getLocalPlayer().posY - candidate.posY) <= 50)
                        {
                            PacketSender.getInstance().sendSelection(new ObjectList(), nearby, 2);
                            lastActionTime = System.currentTimeMillis();
                        }
                    }
                }
                BotMain.sleepQuietly(100L);
                return;
            }
            onClick(SettingsForm4.startLevel, SettingsForm4.gridWidth, -1, -1);
            return;
        }
        skipNext = Player.getLocalPlayer().retries > 6;
        if (super.isInactive(Player.getLocalPlayer()))
        {
            flushQueue(true);
            return;
        }
        if (Config.currentMap == SettingsForm4.startLevel && Config.currentLevel == SettingsForm4.gridHeight)
        {
            if (Player.getLocalPlayer().posX != SettingsForm4.maxScore || Player.getLocalPlayer().posY != SettingsForm4.timeLimit)
            {
                PacketSender.getInstance().sendByteLevelAlt(3);
                if (SettingsForm4.maxScore == -1 || SettingsForm4.timeLimit == -1)
                {
                    SettingsForm4.maxScore = Player.getLocalPlayer().posX;
                    SettingsForm4.timeLimit = Player.getLocalPlayer().posY;
                }
                else
                {
                    Player.walkTo(SettingsForm4.maxScore, SettingsForm4.timeLimit);
                }
                BotMain.sleepQuietly(500L);
                return;
            }
            GameBot.refreshTimer();
            return;
        }
        onClick(SettingsForm4.startLevel, SettingsForm4.gridHeight, -1, -1);
    }

    @Override
    public String toString()
    {
        return attackLabel;
    }

    public void resetTarget()
    {
        super.reset();
        targetMap = SettingsForm4.gridHeight;
        targetId = SettingsForm4.startLevel;
    }

    private static void initStrings()
    {
        stopMessage = decryptText(new byte[]{});
        attackLabel = decryptText(new byte[]{});
    }

    static
    {
        initStrings();
        lastActionTime = 0L;
        new ObjectList();
    }
}
