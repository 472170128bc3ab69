package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class CombatTask extends AutoWalker {

    private long startTimeMillis;
    public static boolean resetRequested;

    private static boolean joinedPhaseA;
    private static boolean joinedPhaseB;
    private static boolean joinedPhaseC;

    private static boolean battlePending;
    private static boolean leavePending;
    private static boolean finalizePending;

    private long lastChatTime;

    private static String timeZoneId;
    private static String msgRetreat;
    private static String msgLeaving;
    private static String labelPrefix;

    public static boolean waiting2;
    public static boolean stopRequested;

    static {
        initCombatStrings();
        new SyncList();
    }

    public static int getCalendarField(int field) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        return calendar.get(field);
    }

    // integer square root of the squared distance, by Newton's method
    public static int distance(int x1, int y1, int x2, int y2) {
        int sq;

        if ((sq = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
            return 0;
        }

        int guess = (sq + 1) / 2,
                prev;

        do {
            prev = guess;
            guess = (guess / 2) + (sq / (guess << 1));
        } while (Math.abs(prev - guess) > 1);

        return guess;
    }

    public static boolean hasSpecialMonster() {
        for (int idx = 0; idx < World.actors.size(); idx++) {
            if (((Actor) World.actors.elementAt(idx)).info.category == 19) {
                return true;
            }
        }

        return false;
    }

    public static int getLevelBracket() {
        if (Player2.getLocalPlayer().combatLevel >= 30 && Player2.getLocalPlayer().combatLevel <= 39) {
            return 91;
        } else if (Player2.getLocalPlayer().combatLevel >= 40 && Player2.getLocalPlayer().combatLevel <= 49) {
            return 94;
        } else if (Player2.getLocalPlayer().combatLevel >= 50 && Player2.getLocalPlayer().combatLevel <= 59) {
            return 105;
        } else if (Player2.getLocalPlayer().combatLevel >= 60 && Player2.getLocalPlayer().combatLevel <= 69) {
            return 114;
        } else if (Player2.getLocalPlayer().combatLevel >= 70 && Player2.getLocalPlayer().combatLevel <= 89) {
            return 125;
        } else if (Player2.getLocalPlayer().combatLevel >= 90) {
            return 157;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(labelPrefix)
                .append(getLevelLabel())
                .toString();
    }

    @Override
    protected void update() {
        if (isInactive(Player2.getLocalPlayer())) {
            clearTargets(false);
            return;
        }

        if (World.parties.size() > 1) {
            ServerLink.getInstance().sendEmptyN();
        }

        if (getLevelBracket() == 157) {
            runStateMachine();

            return;
        }

        if (Config.currentStep == this.cachedStep) {
            advanceWaypoint(-1, isNearBlocker(Player2.homeX, Player2.homeY, Player2.homeZ));

            return;
        }

        handleInput(this.cachedStep, this.targetIndex, -1, -1);
    }

    public static void stopIfDone() {
        if (stopRequested && !waiting2) {
            GameBot.revertDelegate();

            BotController.sleepMs(1000L);
            BotController.printStatus();

            stopRequested = false;
        }
    }

    private static String decodeCombatString(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };
        if (data.length < 2) return "";
        byte[] out = new byte[len];

        for (int j = 0; j < len; j++) {
            out[j] = (byte) (((data[j] & 0xFF) ^ ((j * 13) & 0xFF) ^ (key[(j * 7 + 3) & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF));
        }
        // the last two bytes hold a checksum of the decoded text
        int sum = 0;
        for (int m = 0; m < len; m++) {
            sum = (sum * 31 + (out[m] & 0xFF)) & 0xFFFF;
        }
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != stored) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLevelLabel() {
        if (Player2.getLocalPlayer().combatLevel >= 30 && Player2.getLocalPlayer().combatLevel <= 39) {
            return "35";
        }
        if (Player2.getLocalPlayer().combatLevel >= 40 && Player2.getLocalPlayer().combatLevel <= 49) {
            return "45";
        }
        if (Player2.getLocalPlayer().combatLevel >= 50 && Player2.getLocalPlayer().combatLevel <= 59) {
            return "55";
        }
        if (Player2.getLocalPlayer().combatLevel >= 60 && Player2.getLocalPlayer().combatLevel <= 69) {
            return "65";
        }
        if (Player2.getLocalPlayer().combatLevel >= 70 && Player2.getLocalPlayer().combatLevel <= 89) {
            return "75";
        }
        if (Player2.getLocalPlayer().combatLevel >= 90) {
            return "95";
        } else {
            return "";
        }
    }

    public static void moveToNearest() {
        int bestDistance = 115;
        Actor nearest = null;

        Player2 player = Player2.getLocalPlayer();

        for (int idx = 0; idx < World.actors.size(); idx++) {
            Actor actor = (Actor) World.actors.elementAt(idx);

            int dist = distance(player.posX, player.posY, actor.x, actor.y);

            if ((bestDistance == -1 || dist < bestDistance)
                    && (GameBot.isPendingItem(actor.info)
                    || ((player.zone.zoneType == 1) && actor.info.typeId == 218))
                    && (GameBot.countEmptySlots() > 2
                    || actor.info.category == 19
                    || (actor.info.enabled && GameBot.hasItemOfType(actor.info.typeId)))) {
                bestDistance = dist;
                nearest = actor;
            }
        }

        if (nearest != null) {
            ServerLink.getInstance().sendShortF(nearest.typeId);
        }
    }

    public static void tryPrepareRespawn() {
        int hour = getCalendarField(Calendar.HOUR_OF_DAY);
        int minute = getCalendarField(Calendar.MINUTE);

        if (waiting2 && !stopRequested && (hour == SettingsForm2.startLevel + 1) && minute == 1) {
            SyncList players;

            (players = new SyncList()).addElement(Player2.getLocalPlayer());

            ServerLink.getInstance().sendListsByMode(new SyncList(), players, 2);

            waiting2 = false;

            GameBot.revertDelegate();
        }
    }

    public void init() {
        super.resetState();

        this.cachedStep = getLevelBracket();
        this.passive = Config.passiveFor(getLevelBracket());
        this.targetIndex = -2;
        this.startTimeMillis = System.currentTimeMillis();

        CombatTask.joinedPhaseA = false;
        CombatTask.joinedPhaseB = false;
        CombatTask.joinedPhaseC = false;

        CombatTask.battlePending = false;
        CombatTask.leavePending = false;
        CombatTask.finalizePending = false;

        if (resetRequested) {
            resetRequested = false;
        }
    }

    private static void initCombatStrings() {
        timeZoneId = decodeCombatString(new byte[]{});
        msgRetreat = decodeCombatString(new byte[]{});
        msgLeaving = decodeCombatString(new byte[]{});
        labelPrefix = decodeCombatString(new byte[]{});
    }

    private void runStateMachine() {
        int hour = getCalendarField(Calendar.HOUR_OF_DAY);
        int minute = getCalendarField(Calendar.MINUTE);

        if ((Config.currentStep == 157 || Config.currentStep == 158 || Config.currentStep == 159) && Player2.hitPoints == 0
                && (joinedPhaseA || joinedPhaseB || joinedPhaseC || battlePending || leavePending || finalizePending)) {
            CombatTask.joinedPhaseA = false;
            CombatTask.joinedPhaseB = false;
            CombatTask.joinedPhaseC = false;

            CombatTask.battlePending = false;
            CombatTask.leavePending = false;
            CombatTask.finalizePending = false;

            this.cachedStep = 157;
        }

        if (!joinedPhaseA && !joinedPhaseB && !joinedPhaseC) {
            if (Config.currentStep != 157) {
                handleInput(157, -2, -1, -1);

                return;
            }

            if (!hasSpecialMonster() && battlePending) {
                CombatTask.joinedPhaseA = true;

                BotController.sleepMs(250L);

                return;
            }

            if (!battlePending && !hasSpecialMonster()) {
                updateMove(199, -1);
            } else if (hasSpecialMonster()) {
                CombatTask.battlePending = true;

                moveToNearest();
            }
        } else if (joinedPhaseA && !joinedPhaseB && !joinedPhaseC) {
            if (Config.currentStep != 158) {
                handleInput(158, -2, -1, -1);

                return;
            }

            if (!hasSpecialMonster() && leavePending) {
                CombatTask.joinedPhaseB = true;

                BotController.sleepMs(250L);

                return;
            }

            if (!leavePending && !hasSpecialMonster()) {
                updateMove(200, -1);
            } else if (hasSpecialMonster()) {
                CombatTask.leavePending = true;

                moveToNearest();
            }
        } else if (joinedPhaseA && joinedPhaseB && !joinedPhaseC) {
            if (Config.currentStep != 159) {
                handleInput(159, -2, -1, -1);

                return;
            }

            if (finalizePending && !hasSpecialMonster()) {
                CombatTask.joinedPhaseC = true;

                BotController.sleepMs(250L);

                return;
            }

            if (!finalizePending && !hasSpecialMonster()) {
                if (hour != SettingsForm2.startLevel
                        && (hour != SettingsForm2.startLevel + 1 || minute >= SettingsForm2.maxLives)) {
                    updateMove(198, -1);
                } else {
                    if (Player2.hitPoints < 61) {
                        updateMove(198, -1);

                        return;
                    }
                    if (System.currentTimeMillis() - this.lastChatTime >= 30000L) {
                        GameBot.sendChatMessage(msgRetreat);

                        this.lastChatTime = System.currentTimeMillis();

                        tryPrepareRespawn();

                        stopIfDone();
                    }
                }
            }

            if (hasSpecialMonster()) {
                CombatTask.finalizePending = true;

                moveToNearest();
            }
        } else if (joinedPhaseA && joinedPhaseB && joinedPhaseC) {
            if (Config.currentStep != 157 && Config.currentStep != 158 && Config.currentStep != 159) {
                handleInput(157, -2, -1, -1);

                return;
            }

            if (System.currentTimeMillis() - this.lastChatTime >= 30000L) {
                GameBot.sendChatMessage(msgLeaving);

                this.lastChatTime = System.currentTimeMillis();

                tryPrepareRespawn();

                stopIfDone();
            }
        }
    }
}
