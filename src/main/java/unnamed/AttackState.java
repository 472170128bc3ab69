package unnamed;

public class AttackState extends AutoWalker {

    private static String exitMessage;
    private static String taskName;
    private static long lastAttackTime;

    /** State made active again once this one ends. */
    public static AutoWalker pendingState;

    private boolean skipNext = false;

    private static String decodeString60(byte[] data) {
        int length = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte)((data[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < length; i++) {
            check = check * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        if (check != ((data[length] & 0xFF) << 8 | data[length + 1] & 0xFF)) return "";
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void update() {
        long progressPercent = ((Player2.getLocalPlayer().pendingExp > 0L) ? Player2.getLocalPlayer().pendingExp : Player2.getLocalPlayer().exp) * 100L / (World.expTable[Player2.getLocalPlayer().level]);

        if (!((Player2.getLocalPlayer().pendingExp > 0L && Math.abs(progressPercent) <= 15L)
                || (Player2.getLocalPlayer().pendingExp <= 0L && Math.abs(progressPercent) >= 0L))) {
            ServerLink.getInstance().sendByteL(0);
            GameBot.sendChatMessage(exitMessage);
            if (pendingState != null) {
                GameBot.activeState = pendingState;
                pendingState = null;
            } else {
                GameBot.revertDelegate();
            }
            return;
        }

        if (Player2.getLocalPlayer().fatigue > 10 || skipNext) {
            skipNext = Player2.getLocalPlayer().fatigue > 6;
            if (isInactive(Player2.getLocalPlayer())) {
                clearTargets(true);
            } else if (Config.currentMap == OptionsForm.difficulty
                    && Config.currentLevel == OptionsForm.mapHeight) {
                if (Player2.getLocalPlayer().x == OptionsForm.maxUnits
                        && Player2.getLocalPlayer().y == OptionsForm.screenHeight) {
                    GameBot.sendPeriodicStatus();
                } else {
                    ServerLink.getInstance().sendByteL(3);
                    if (OptionsForm.maxUnits == -1 || OptionsForm.screenHeight == -1) {
                        OptionsForm.maxUnits  = Player2.getLocalPlayer().x;
                        OptionsForm.screenHeight = Player2.getLocalPlayer().y;
                    } else {
                        Player2.moveTo(OptionsForm.maxUnits, OptionsForm.screenHeight);
                    }
                    BotController.sleepMs(500L);
                }
            } else {
                handleInput(OptionsForm.difficulty, OptionsForm.mapHeight, -1, -1);
            }
        } else {
            if (isInactive(Player2.getLocalPlayer())) {
                clearTargets(true);
            } else if (Config.currentMap == OptionsForm.difficulty
                    && Config.currentLevel == OptionsForm.mapWidth) {
                if (Player2.getLocalPlayer().x == OptionsForm.maxUnits
                        && Player2.getLocalPlayer().y == OptionsForm.screenHeight) {
                    long elapsed = System.currentTimeMillis() - lastAttackTime;
                    if (elapsed >= 300L) {
                        SyncList opTargetList = new SyncList();
                        for (int i = 0; i < World.players.size(); i++) {
                            Player2 player = (Player2) World.players.elementAt(i);
                            if (player.hp > 0
                                    && Math.abs(Player2.getLocalPlayer().x - player.x) <= 50
                                    && Math.abs(Player2.getLocalPlayer().y - player.y) <= 50
                                    && opTargetList.size() <= activeSkill.slotCount) {
                                opTargetList.addElement(player);
                                if (player.hp > 0
                                        && Math.abs(Player2.getLocalPlayer().x - player.x) <= 50
                                        && Math.abs(Player2.getLocalPlayer().y - player.y) <= 50) {
                                    ServerLink.getInstance().sendListsByMode(new SyncList(), opTargetList, 2);
                                    lastAttackTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                    BotController.sleepMs(100L);
                } else {
                    ServerLink.getInstance().sendByteL(3);
                    if (OptionsForm.maxUnits == -1 || OptionsForm.screenHeight == -1) {
                        OptionsForm.maxUnits  = Player2.getLocalPlayer().x;
                        OptionsForm.screenHeight = Player2.getLocalPlayer().y;
                    } else {
                        Player2.moveTo(OptionsForm.maxUnits, OptionsForm.screenHeight);
                    }
                    BotController.sleepMs(500L);
                }
            } else {
                handleInput(OptionsForm.difficulty, OptionsForm.mapWidth, -1, -1);
            }
        }
    }

    @Override
    public String toString() {
        return taskName;
    }

    public void setup() {
        super.resetState();
        this.targetIndex = OptionsForm.mapHeight;
        this.cachedStep  = OptionsForm.difficulty;
    }

    static {
        initStrings();
        lastAttackTime = 0L;
        new SyncList();
    }

    private static void initStrings() {
        exitMessage = decodeString60(new byte[]{});
        taskName    = decodeString60(new byte[]{});
    }
}
