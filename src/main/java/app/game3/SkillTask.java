package app.game3;

public final class SkillTask extends BotController2 {
    private FrameData skill;
    private static String emptyMessage;
    private static String taskLabel;
    private int skillCode;

    @Override
    public final String toString() {
        return taskLabel;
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
            output[j] = (byte) (((buffer[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (decryptionKey[j * 7 + 3 & 0xF] & 0xFF)) - (decryptionKey[j & 0xF] & 0xFF) & 0xFF);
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

    public SkillTask() {
    }

    public final void prepareSkill() {
        super.reset();
        this.skill = Actor2.findFrame(1);
        if (this.skill != null) {
            this.skillCode = this.skill.rows;
            this.lastTargetId = this.skill.height;
            if (Config.currentMap == this.skill.height && Config.zoneId % 5 == 0) {
                this.currentTarget = Config.zoneId;
                return;
            }
        }
        this.currentTarget = 5;
    }

    @Override
    public void onStart() {
        this.skill = Actor2.findFrame(1);
        super.onStart();
    }

    @Override
    protected void execute() {
        if (this.skill == null) {
            if (Config.isKnownScreen(Config.currentMap)) {
                Session.setState(25, 2, 0);
                GameUtil.waitLock(2000L);
                this.skill = Actor2.findFrame(1);
                if (this.skill == null) {
                    return;
                }
                this.skillCode = this.skill.rows;
                this.lastTargetId = this.skill.height;
                if (Config.currentMap == this.skill.height && Config.zoneId % 5 == 0) {
                    this.currentTarget = Config.zoneId;
                    return;
                }
                return;
            }
            handleInput(1, -2, -1, -1);
        }
        if (this.lastTargetId < 0) {
            BotController.stopBot();
            return;
        }
        if (BotController2.isDead(Actor2.getLocalPlayer())) {
            if (Actor2.ready) {
                this.cancelAttacks(true);
            }
            return;
        }
        if (Config.currentMap == this.lastTargetId && Config.zoneId == this.currentTarget) {
            if (this.skill == null || this.skill.x < this.skill.width) {
                this.navigateTo(this.skillCode, 8);
                if (Actor2.getLocalPlayer().hp < Actor2.getLocalPlayer().maxHp * Actor2.lowHpPercent / 100) {
                    Actor2.getLocalPlayer().useSkillSlot(17);
                }
                if (Actor2.getLocalPlayer().mp < Actor2.getLocalPlayer().maxMp * Actor2.lowMpPercent / 100) {
                    int currentTime = (int) (System.currentTimeMillis() / 1000L);
                    for (int j = 0; j < Actor2.getLocalPlayer().activeEffects.size(); ++j) {
                        Effect effect;
                        if ((effect = (Effect) Actor2.getLocalPlayer().activeEffects.elementAt(j)).template.kind != 21 || effect.time - (currentTime - effect.posX) < 2)
                            continue;
                        return;
                    }
                    Actor2.getLocalPlayer().useSkillSlot(16);
                }
            } else {
                BotController.sendMessage(emptyMessage);
                BotController.stopBot();
            }
        } else {
            handleInput(this.lastTargetId, this.currentTarget, this.recordedX, this.recordedY);
        }
    }

    private static void initStrings() {
        emptyMessage = decodeText(new byte[]{});
        taskLabel = decodeText(new byte[]{});
    }
}
