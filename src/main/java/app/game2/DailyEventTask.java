package app.game2;

import java.util.Calendar;
import java.util.TimeZone;

public class DailyEventTask extends ActionTask
{
    private static boolean secondStageSeen;
    private static boolean firstStageDone;
    private static String timeZoneId;
    private static boolean secondStageDone;
    private static boolean thirdStageDone;
    private static String thirdStageMessage;
    private static String finalStageMessage;
    private static String labelPrefix;
    public  static boolean pending;
    private static boolean thirdStageSeen;
    public  static boolean paused;
    public  static boolean busy;
    private static boolean firstStageSeen;
    private long lastActionTime;
    private long lastAlertTime;

    static
    {
        initStrings();
        new ObjectList();
    }
    public static int getCalendarField(int field)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return cal.get(field);
    }
    public static int distanceBetween(int x1, int y1, int x2, int y2)
    {
        int distSquared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (distSquared <= 0) return 0;
        // integer square root by Newton's method
        int guess = (distSquared + 1) / 2;
        int lastGuess;
        do {
            lastGuess = guess;
            guess = guess / 2 + distSquared / (guess << 1);
        } while (Math.abs(lastGuess - guess) > 1);
        return guess;
    }
    public static boolean hasMarkerUnit()
    {
        for (int i = 0; i < Session.units.size(); i++)
        {
            if (((Unit) Session.units.elementAt(i)).unitType.category == 19)
                return true;
        }
        return false;
    }
    public static int getLevelBracket()
    {
        if (Player.getLocalPlayer().level >= 30 && Player.getLocalPlayer().level <= 39) return 91;
        if (Player.getLocalPlayer().level >= 40 && Player.getLocalPlayer().level <= 49) return 94;
        if (Player.getLocalPlayer().level >= 50 && Player.getLocalPlayer().level <= 59) return 105;
        if (Player.getLocalPlayer().level >= 60 && Player.getLocalPlayer().level <= 69) return 114;
        if (Player.getLocalPlayer().level >= 70 && Player.getLocalPlayer().level <= 89) return 125;
        if (Player.getLocalPlayer().level >= 90) return 157;
        return -1;
    }
    public static void endSession()
    {
        if ((busy) && (!pending))
        {
            GameBot.popState();
            BotMain.sleepQuietly(1000L);
            BotMain.printStatusAndRun();
            busy = false;
        }
    }

    @Override
    public String toString()
    {
        return new StringBuilder(labelPrefix).append(getLevelLabel()).toString();
    }

    @Override
    protected void runStep()
    {
        if (isInactive(Player.getLocalPlayer()))
        {
            flushQueue(false);
            return;
        }
        if (Session.partyMembers.size() > 1) PacketSender.getInstance().sendFinishSignal();
        if (getLevelBracket() == 157)
        {
            runEventStages();
            return;
        }
        if (Config.currentMap == super.targetId)
        {
            selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
            return;
        }
        onClick(super.targetId, super.targetMap, -1, -1);
    }

    public static void tryEnterCycle()
    {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);
        if ((pending) && (!busy) && (hour == SettingsForm2.maxEnemies + 1) && (minute == 1))
        {
            ObjectList playerList = new ObjectList();
            playerList.addElement(Player.getLocalPlayer());
            PacketSender.getInstance().sendSelection(new ObjectList(), playerList, 2);
            pending = false;
            GameBot.popState();
        }
    }

    public static void selectNearestTarget()
    {
        int bestDist = 115;
        Unit best = null;
        Player player = Player.getLocalPlayer();
        for (int i = 0; i < Session.units.size(); i++)
        {
            Unit target = (Unit) Session.units.elementAt(i);
            int dist = distanceBetween(player.posX, player.posY, target.targetX, target.targetY);
            if ((bestDist != -1) && (dist >= bestDist) ||
                    (!GameBot.isPriorityTarget(target.unitType) ) && ((player.status.type != 1) || (target.unitType.id != 218)) ||
                    (GameBot.countEmptyInvSlots() <= 2) && (target.unitType.category != 19) && ((!target.unitType.visible) || (!GameBot.hasItemOfType(target.unitType.id))))
                continue;
            bestDist = dist;
            best = target;
        }

        if (best != null) PacketSender.getInstance().sendShortSlot(best.typeId);
    }

    public void prepare()
    {
        super.reset();
        super.targetId = getLevelBracket();
        super.halted = Config.lookupMap(getLevelBracket());
        super.targetMap = -2;
        lastActionTime = System.currentTimeMillis();
        firstStageDone = false;
        secondStageDone = false;
        thirdStageDone = false;
        firstStageSeen = false;
        secondStageSeen = false;
        thirdStageSeen = false;
        if (paused) paused = false;
    }

    private static void initStrings()
    {
        timeZoneId = decodeString(new byte[]{});
        labelPrefix = decodeString(new byte[]{});
        thirdStageMessage = decodeString(new byte[]{});
        finalStageMessage = decodeString(new byte[]{});
    }

    private static String decodeString(byte[] paramArrayOfByte)
    {
        int j = paramArrayOfByte.length - 2;
        byte[] edatalen = new byte[16];
        if (paramArrayOfByte.length < 2) return "";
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

    public static String getLevelLabel()
    {
        if (Player.getLocalPlayer().level >= 30 && Player.getLocalPlayer().level <= 39) return "35";
        if (Player.getLocalPlayer().level >= 40 && Player.getLocalPlayer().level <= 49) return "45";
        if (Player.getLocalPlayer().level >= 50 && Player.getLocalPlayer().level <= 59) return "55";
        if (Player.getLocalPlayer().level >= 60 && Player.getLocalPlayer().level <= 69) return "65";
        if (Player.getLocalPlayer().level >= 70 && Player.getLocalPlayer().level <= 89) return "75";
        if (Player.getLocalPlayer().level >= 90) return "95";
        return "";
    }

    private void runEventStages()
    {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);
        if (((Config.currentMap == 157) || (Config.currentMap == 158) || (Config.currentMap == 159)) && (Player.eventCounter == 0) && (firstStageDone || secondStageDone || thirdStageDone || firstStageSeen || secondStageSeen || thirdStageSeen))
        {
            firstStageDone = false;
            secondStageDone = false;
            thirdStageDone = false;
            firstStageSeen = false;
            secondStageSeen = false;
            thirdStageSeen = false;
            super.targetId = 157;
        }

        if (!firstStageDone && !secondStageDone && !thirdStageDone)
        {
            if (Config.currentMap != 157)
            {
                onClick(157, -2, -1, -1);
                return;
            }
            if ((!hasMarkerUnit()) && (firstStageSeen))
            {
                firstStageDone = true;
                BotMain.sleepQuietly(250L);
                return;
            }
            if ((!firstStageSeen) && (!hasMarkerUnit()))
            {
                selectTarget(199, -1);
                return;
            }
            if (hasMarkerUnit())
            {
                firstStageSeen = true;
                selectNearestTarget();
                return;
            }
        }
        else if ((firstStageDone) && (!secondStageDone) && (!thirdStageDone))
        {
            if (Config.currentMap != 158)
            {
                onClick(158, -2, -1, -1);
                return;
            }
            if ((!hasMarkerUnit()) && (secondStageSeen))
            {
                secondStageDone = true;
                BotMain.sleepQuietly(250L);
                return;
            }
            if ((!secondStageSeen) && (!hasMarkerUnit()))
            {
                selectTarget(200, -1);
                return;
            }
            if (hasMarkerUnit())
            {
                secondStageSeen = true;
                selectNearestTarget();
                return;
            }
        }
        else if ((firstStageDone) && (secondStageDone) && (!thirdStageDone))
        {
            if (Config.currentMap != 159)
            {
                onClick(159, -2, -1, -1);
                return;
            }
            if ((thirdStageSeen) && (!hasMarkerUnit()))
            {
                thirdStageDone = true;
                BotMain.sleepQuietly(250L);
                return;
            }
            if ((!thirdStageSeen) && (!hasMarkerUnit()))
            {
                if ((hour != SettingsForm2.maxEnemies) && ((hour != SettingsForm2.maxEnemies + 1) || (minute >= SettingsForm2.hardLimit)))
                {
                    selectTarget(198, -1);
                }
                else
                {
                    if (Player.eventCounter < 61)
                    {
                        selectTarget(198, -1);
                        return;
                    }
                    if (System.currentTimeMillis() - lastAlertTime >= 30000L)
                    {
                        GameBot.logMessage(thirdStageMessage);
                        lastAlertTime = System.currentTimeMillis();
                        tryEnterCycle();
                        endSession();
                    }
                }
            }
            if (hasMarkerUnit())
            {
                thirdStageSeen = true;
                selectNearestTarget();
                return;
            }
        }
        else if ((firstStageDone) && (secondStageDone) && (thirdStageDone))
        {
            if ((Config.currentMap != 157) && (Config.currentMap != 158) && (Config.currentMap != 159))
            {
                onClick(157, -2, -1, -1);
                return;
            }
            if (System.currentTimeMillis() - lastAlertTime >= 30000L)
            {
                GameBot.logMessage(finalStageMessage);
                lastAlertTime = System.currentTimeMillis();
                tryEnterCycle();
                endSession();
            }
        }
    }
}
