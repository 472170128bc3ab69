package game2;

import java.util.Calendar;
import java.util.TimeZone;

public class TierTask extends BotController {


    private static boolean phaseOne, phaseTwo, phaseThree, flagK, flagL, flagM;

    private static String timeZoneId, message, finishMessage, label;
    public static boolean enabled, active, stopping;
    private long startTime, lastActionTime;


    static {
        initStrings();
		new SyncVector();
    }


    private static void initStrings(){
        timeZoneId = decodeString(new byte[] {});
        message = decodeString(new byte[] {});
        finishMessage = decodeString(new byte[] {});
        label = decodeString(new byte[] {});
    }

    private static String decodeString(byte[] encoded) {
        if (encoded.length < 2) return "";
        int len = encoded.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[16];

        for (int i = 0; i < len; i++) {
            int a = encoded[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = (key[(i * 7 + 3) & 0x0F]) & 0xFF;
            int d = (key[i & 0x0F]) & 0xFF;
            buf[i] = (byte)(((a ^ b ^ c) - d) & 0xFF);
        }

        int cs = 0;
        for (int i = 0; i < len; i++) cs = (cs * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (cs != expected) return "";

        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


    public static int getCalendarField(int unit) {
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return calendar.get(unit);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (dx <= 0) { return 0; }

        // integer square root of the squared distance by Newton iteration
        int guess = (dx + 1) / 2;
        for (;;) {
            int old = guess;
            guess = guess / 2 + dx / (guess << 1);
            if (Math.abs(old - guess) <= 1) {
                return guess;
            }
        }
    }


    public static boolean hasTypeNineteen() {
        for (int i = 0; i < World.motions.size(); i++) {
            if (((Motion) World.motions.elementAt(i)).template.kindCode == 19) {
                return true;
            }
        }
        return false;
    }

    public static int tierLevel() {
        if (Player.getLocalPlayer().level >= 30 && Player.getLocalPlayer().level <= 39) {
            return 91;
        }
        else if (Player.getLocalPlayer().level >= 40 && Player.getLocalPlayer().level <= 49) {
            return 94;
        }
        else if (Player.getLocalPlayer().level >= 50 && Player.getLocalPlayer().level <= 59) {
            return 105;
        }
        else if (Player.getLocalPlayer().level >= 60 && Player.getLocalPlayer().level <= 69) {
            return 114; //level 65
        }
        else if (Player.getLocalPlayer().level >= 70 && Player.getLocalPlayer().level <= 89) {
            return 125; //level 75
        }
        else if (Player.getLocalPlayer().level >= 90) {
            return 157; //level 95
        }
        return -1;
    }


    public String toString() {
        return label + tierLabel();
    }


    @Override
    protected void tick() {
        if (isUntargetable(Player.getLocalPlayer())) { refreshBots(false); return; }
        if (World.players.size() > 1) {
            ServerActions.getInstance().sendSwap();
        }
        if (tierLevel() == 157) { updatePhase(); return; }
        if (Config.currentCode == super.pendingCode) {
            selectTarget(-1, buildFlags(Player.taskTier0, Player.taskTier1, Player.taskTier2));
            return;
        }
        handleAction(super.pendingCode, super.targetIndex, -1, -1);
    }


    public static void stopWhenIdle() {
        if (stopping && !active) {
            AutoPlayer.popState();
            GameController.sleep(1000);
            GameController.checkAndRun();
            stopping = false;
        }
    }


    public static String tierLabel() {
        int lvl = Player.getLocalPlayer().level;

        if (lvl < 30) {
            return "";
        }
        if (lvl <= 39) {
            return "35";
        }
        if (lvl <= 49) {
            return "45";
        }
        if (lvl <= 59) {
            return "55";
        }
        if (lvl <= 69) {
            return "65";
        }
        if (lvl <= 89) {
            return "75";
        }
        if (lvl >= 90) {
            return "95";
        }
        return "";

    }


    public static void attackNearest() {
        int bestDistance = 115;
        Motion nearest = null;
        Player player = Player.getLocalPlayer();

        for (int i = 0; i < World.motions.size(); i++) {
            Motion motion = (Motion) World.motions.elementAt(i);
            int dx = distance(player.tileX, player.tileY, motion.targetX, motion.targetY);
            if ((bestDistance == -1 || dx < bestDistance)
                    && (AutoPlayer.shouldPickUp(motion.template) || player.stance.value == 1 && motion.template.category == 218)
                    && (AutoPlayer.freeSlots() > 2 || motion.template.kindCode == 19 || motion.template.isSpecial && AutoPlayer.hasItemOfType(motion.template.category))) {
                bestDistance = dx;
                nearest = motion;
            }
        }

        if (nearest != null) {
            ServerActions.getInstance().sendShortM(nearest.templateId);
        }
    }


    public static void tryJoinAlliance() {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);

        if (active && !stopping && hour == SettingsForm.startLevel + 1 && minute == 1) {
            SyncVector vector = new SyncVector();
            vector.addElement(Player.getLocalPlayer());
            ServerActions.getInstance().sendListsByMode(new SyncVector(), vector, 2);
            active = false;
            AutoPlayer.popState();
        }
    }

    public void initState() {
        super.resetState();
        super.pendingCode = tierLevel();
        paused = Config.checkLevel(tierLevel());
        super.targetIndex = -2;
        startTime = System.currentTimeMillis();
        phaseOne = false;
        phaseTwo = false;
        phaseThree = false;
        flagK = false;
        flagL = false;
        flagM = false;
        if (enabled) {
            enabled = false;
        }
    }

    private void updatePhase() {
        int hour = getCalendarField(11);
        int minute = getCalendarField(12);

        if ((Config.currentCode == 157 || Config.currentCode == 158 || Config.currentCode == 159)
                && Player.energy == 0 && (phaseOne || phaseTwo || phaseThree || flagK || flagL || flagM)) {

            phaseOne = false;
            phaseTwo = false;
            phaseThree = false;
            flagK = false;
            flagL = false;
            flagM = false;
            super.pendingCode = 157;
        }

        if (!phaseOne && !phaseTwo && !phaseThree) {

            if (Config.currentCode != 157) {
                handleAction(157, -2, -1, -1);
                return;
            }
            if (!hasTypeNineteen() && flagK) {
                phaseOne = true;
                GameController.sleep(250);
                return;
            }
            if (!flagK && !hasTypeNineteen()) {
                selectTarget(199, -1);
                return;
            }
            if (hasTypeNineteen()) {
                flagK = true;
                attackNearest();
                return;
            }
        }
        else if (phaseOne && !phaseTwo && !phaseThree) {
            if (Config.currentCode != 158) {
                handleAction(158, -2, -1, -1);
                return;
            }
            if (!hasTypeNineteen() && flagL) {
                phaseTwo = true;
                GameController.sleep(250);
                return;
            }
            if (!flagL && !hasTypeNineteen()) {
                selectTarget(200, -1);
                return;
            }
            if (hasTypeNineteen()) {
                flagL = true;
                attackNearest();
                return;
            }
        }
        else if (phaseOne && phaseTwo && !phaseThree) {
            if (Config.currentCode != 159) {
                handleAction(159, -2, -1, -1);
                return;
            }
            if (flagM && !hasTypeNineteen()) {
                phaseThree = true;
                GameController.sleep(250);
                return;
            }
            if (!flagM && !hasTypeNineteen()) {

                if (hour != SettingsForm.startLevel && (hour != SettingsForm.startLevel + 1
                        || minute >= SettingsForm.startLives)) {
                    selectTarget(198, -1);
                }
                else if (Player.energy >= 61) {

                    if (System.currentTimeMillis() - lastActionTime >= 30_000) {
                        AutoPlayer.showMessage(message);
                        lastActionTime = System.currentTimeMillis();
                        tryJoinAlliance();
                        stopWhenIdle();
                    }
                }
                    else {
                    selectTarget(198, -1);
                    return;
                }
            }
            if (hasTypeNineteen()) {
                flagM = true;
                attackNearest();
                return;
            }

        }
        else if (phaseOne && phaseTwo && phaseThree) {

            if (Config.currentCode != 157 && Config.currentCode != 158 && Config.currentCode != 159) {
                handleAction(157, -2, -1, -1);
            }
            else {

                if (System.currentTimeMillis() - lastActionTime >= 30_000) {
                    AutoPlayer.showMessage(finishMessage);
                    lastActionTime = System.currentTimeMillis();
                    tryJoinAlliance();
                    stopWhenIdle();
                    return;
                }
            }
        }
    }
}
