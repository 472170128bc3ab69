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
        reset();
        nextTargetIndex = Settings.currentScreen;
        currentTarget = Settings.currentStage;
    }

    private static String decode(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] out = new byte[len];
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
            chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
        } else {
            handleTick(nextTargetIndex, currentTarget, lastPlayerX, lastPlayerY);
        }
    }
}
