package app.game3;

public class ClickTask extends BotController2 {
    private static String noTargetMessage;
    private static String labelText;
    private boolean retryMode = false;
    public static BotController2 pendingTarget;
    private static long lastClickTime = 0;

    @Override
    public String toString() {
        return labelText;
    }

    static {
        initStrings();
        new SyncVector();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] buffer) {
        byte[] decryptionKey = new byte[]{};
        if (decryptionKey.length == 0) return "";
        int length = buffer.length - 2;
        byte[] output = new byte[length];
        for (int j = 0; j < length; ++j) {
            int indexMask = j * 13 & 0xFF;
            int keyA = decryptionKey[j * 7 + 3 & 0xF] & 0xFF;
            int keyB = decryptionKey[j & 0xF] & 0xFF;
            int mixed = (buffer[j] & 0xFF) ^ indexMask ^ keyA;
            int decoded = mixed - keyB & 0xFF;
            output[j] = (byte) decoded;
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = checksum * 31 + (output[j] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((buffer[length] & 0xFF) << 8 | buffer[length + 1] & 0xFF)) {
            return "";
        }
        String text = "";
        try {
            text = new String(output, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
        return text;
    }

    @Override
    protected void execute() {
        long expCheck = ((Actor2.getLocalPlayer().xpGained > 0L ? Actor2.getLocalPlayer().xpGained : Actor2.getLocalPlayer().xpTotal) * 100L / Session.expTable[Actor2.getLocalPlayer().level]);
        if (Actor2.getLocalPlayer().xpGained > 0L && Math.abs(expCheck) <= 15 || Actor2.getLocalPlayer().xpGained <= 0L && Math.abs(expCheck) >= 0) {
            if (Actor2.getLocalPlayer().retries <= 10 && !retryMode) {
                if (isDead(Actor2.getLocalPlayer())) {
                    this.cancelAttacks(true);
                    return;
                }
                if (Config.currentMap == SettingsForm4.difficulty && Config.zoneId == SettingsForm4.startSpeed) {
                    if (Actor2.getLocalPlayer().tileX == SettingsForm4.maxEnemies && Actor2.getLocalPlayer().tileY == SettingsForm4.spawnDelay) {
                        if (System.currentTimeMillis() - lastClickTime >= 300L) {
                            SyncVector targets = new SyncVector();
                            for (int i = 0; i < Session.actors.size(); ++i) {
                                Actor2 target;
                                if ((target = (Actor2) Session.actors.elementAt(i)).mp > 0 && Math.abs(Actor2.getLocalPlayer().tileX - target.tileX) <= 50
                                        && Math.abs(Actor2.getLocalPlayer().tileY - target.tileY) <= 50 && targets.size() <= currentAction.getEffectiveCount()) {
                                    targets.addElement(target);
                                    if (target.mp > 0 && Math.abs(Actor2.getLocalPlayer().tileX - target.tileX) <= 50
                                            && Math.abs(Actor2.getLocalPlayer().tileY - target.tileY) <= 50) {
                                        PacketSender.getInstance().sendEntriesAndActors(new SyncVector(), targets, 2);
                                        lastClickTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                        GameUtil.sleepMs(100L);
                    } else {
                        PacketSender.getInstance().sendByteV(3);
                        if (SettingsForm4.maxEnemies != -1 && SettingsForm4.spawnDelay != -1) {
                            Actor2.moveTo(SettingsForm4.maxEnemies, SettingsForm4.spawnDelay);
                        } else {
                            SettingsForm4.maxEnemies = Actor2.getLocalPlayer().tileX;
                            SettingsForm4.spawnDelay = Actor2.getLocalPlayer().tileY;
                        }
                        GameUtil.sleepMs(500L);
                    }
                } else {
                    handleInput(SettingsForm4.difficulty, SettingsForm4.startSpeed, -1, -1);
                }
                return;
            }
            retryMode = Actor2.getLocalPlayer().retries > 6;
            if (isDead(Actor2.getLocalPlayer())) {
                this.cancelAttacks(true);
                return;
            }
            if (Config.currentMap == SettingsForm4.difficulty && Config.zoneId == SettingsForm4.startSpeed) {
                if (Actor2.getLocalPlayer().tileX == SettingsForm4.maxEnemies && Actor2.getLocalPlayer().tileY == SettingsForm4.spawnDelay) {
                    BotController.resetTask();
                } else {
                    PacketSender.getInstance().sendByteV(3);
                    if (SettingsForm4.maxEnemies != -1 && SettingsForm4.spawnDelay != -1) {
                        Actor2.moveTo(SettingsForm4.maxEnemies, SettingsForm4.spawnDelay);
                    } else {
                        SettingsForm4.maxEnemies = Actor2.getLocalPlayer().tileX;
                        SettingsForm4.spawnDelay = Actor2.getLocalPlayer().tileY;
                    }
                    GameUtil.sleepMs(500L);
                }
            } else {
                handleInput(SettingsForm4.difficulty, SettingsForm4.startSpeed, -1, -1);
            }
        } else {
            PacketSender.getInstance().sendByteV(0);
            BotController.sendMessage(noTargetMessage);
            if (pendingTarget != null) {
                BotController.currentTask = pendingTarget;
                pendingTarget = null;
            } else {
                BotController.stopBot();
            }
        }
    }

    public void resetTarget() {
        super.reset();
        this.currentTarget = SettingsForm4.startSpeed;
        this.lastTargetId = SettingsForm4.difficulty;
    }

    private static void initStrings() {
        noTargetMessage = decodeText(new byte[]{});
        labelText = decodeText(new byte[]{});
    }

    public ClickTask() {
    }
}
