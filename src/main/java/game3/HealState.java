package game3;

public final class HealState extends AbstractBot {

    private int potionLevel;
    private AnimFrame potionSlot;

    private static String stopMessage, labelText;
    static {
        initStrings();
        new ObjectList();
    }

    public final void prepare() {
        super.reset();
        potionSlot = Actor.findProgress(1);
        if(potionSlot != null) {
            potionLevel = potionSlot.rate;
            nextTargetIndex = potionSlot.delay;
            if(Settings.currentScreen != potionSlot.delay || Settings.currentStage % 5 != 0) {
                currentTarget = 5;
                return;
            }
            currentTarget = Settings.currentStage;
        } else {
            currentTarget = 5;
        }
    }

    public final String toString() {
        return labelText;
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
    public final void refresh() {
        potionSlot = Actor.findProgress(1);
        super.refresh();
    }

    @Override
    protected final void tick() {
        if(potionSlot == null) {
            if(Settings.isValidScreen(Settings.currentScreen)) {
                Game.switchMode(25, 2, 0);
                GameHelper.waitMillis(2000L);
                potionSlot = Actor.findProgress(1);
                if(potionSlot == null) {
                    return;
                }
                potionLevel = potionSlot.rate;
                nextTargetIndex = potionSlot.delay;
                if(Settings.currentScreen != potionSlot.delay || Settings.currentStage % 5 != 0) {
                    return;
                }
                currentTarget = Settings.currentStage;
                return;
            } else {
                handleTick(1, -2, -1, -1);
            }
        }
        if(nextTargetIndex >= 0) {
            if(isDead(Actor.localPlayer())) {
                if(Actor.pendingRefresh) {
                    refreshTargets(true);
                }
            } else
            if(Settings.currentScreen == nextTargetIndex && Settings.currentStage == currentTarget) {
                if(potionSlot != null && potionSlot.x >= potionSlot.y) {
                    BotController.log(stopMessage);
                    BotController.popController();
                } else {
                    chooseTarget(potionLevel, 8);
                    if(Actor.localPlayer().mp < Actor.localPlayer().maxMp * Actor.mpPercent / 100) {
                        Actor.localPlayer().useItem(17);
                    }
                    if(Actor.localPlayer().hp < Actor.localPlayer().maxHp * Actor.hpPercent / 100) {
                        int now = (int)(System.currentTimeMillis() / 1000L);
                        for(int idx = 0; idx < Actor.localPlayer().effects.size(); idx++) {
                            SpriteEvent effect;
                            if(((effect = (SpriteEvent)Actor.localPlayer().effects.elementAt(idx)).sprite).typeCode == 21 && effect.seconds - (now - effect.x) >= 2) {
                                return;
                            }
                        }
                        Actor.localPlayer().useItem(16);
                    }
                }
            } else {
                handleTick(nextTargetIndex, currentTarget, lastPlayerX, lastPlayerY);
            }
        } else {
            BotController.popController();
        }
    }

    private static void initStrings() {
        stopMessage = decode(new byte[]{});
        labelText = decode(new byte[]{});
    }
}
