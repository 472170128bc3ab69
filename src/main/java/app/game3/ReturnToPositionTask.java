package app.game3;

public class ReturnToPositionTask extends BotController2 {
    private static String stateTextA;
    private static String stateTextB;
    private static String prefixText;

    @Override
    public String toString() {
        String text = SettingsForm3.styleIndex == 0 ? stateTextA : stateTextB;
        return new StringBuilder(prefixText).append(text).append(")").toString();
    }

    static {
        initStrings();
        new SyncVector();
    }

    private static void initStrings() {
        stateTextA = decodeText(new byte[]{});
        stateTextB = decodeText(new byte[]{});
        prefixText = decodeText(new byte[]{});
    }

    public ReturnToPositionTask() {
    }

    public void savePosition() {
        super.reset();
        this.lastTargetId = Config.currentMap;
        this.currentTarget = Config.zoneId;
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

    @Override
    protected void execute() {
        if (isDead(Actor2.getLocalPlayer())) {
            if (Actor2.ready) {
                this.cancelAttacks(true);
                return;
            }
        } else if (Config.currentMap == this.lastTargetId && Config.zoneId == this.currentTarget) {
            updateTargeting();
        } else {
            handleInput(this.lastTargetId, this.currentTarget, this.recordedX, this.recordedY);
        }
    }
}
