package game3;

public class MoveRetryState extends AbstractBot {

    private static String sideLabelA, sideLabelB, prefixLabel;
    static {
        initStrings();
        new ObjectList();
    }

    public String toString() {
        String side = OptionsForm.mapIndex == 0 ? sideLabelA : sideLabelB;
        return (new StringBuilder()).append(prefixLabel).append(side).append(")").toString();
    }

    private static void initStrings() {
        sideLabelA = decode(new byte[]{});
        sideLabelB = decode(new byte[]{});
        prefixLabel = decode(new byte[]{});
    }

    public void resetToCurrentScreen() {
        resetTarget();
        nextTargetIndex = Settings.currentScreen;
        currentTarget = Settings.currentStage;
    }

    private static String decode(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        for(int j = 0; j < len; j++) {
            out[j] = (byte)(((data[j] & 0xff) ^ (j * 13 & 0xff) ^ (key[j * 7 + 3 & 0xF] & 0xff)) - (key[j & 0x0F] & 0xff) & 0xff);
        }
        int hash = 0;
        for(int k = 0; k < len; k++) {
            hash = hash * 31 + (out[k] & 0xff) & 0xffff;
        }
        if(hash != (((data[len] & 0xff) << 8) | (data[len + 1] & 0xff))) {
            return "";
        } else {
            try {
                return new String(out, 0, len, "UTF-8");
            } catch(Exception ex) {
                return "";
            }
        }
    }

    @Override
    protected void tick() {
        if(isDead(Actor.localPlayer())) {
            if(Actor.pendingRefresh) {
                refreshTargets(true);
            }
        } else
        if(Settings.currentScreen == nextTargetIndex && Settings.currentStage == currentTarget) {
            updateTargeting();
        } else {
            handleTick(nextTargetIndex, currentTarget, lastPlayerX, lastPlayerY);
        }
    }
}
