package game3;

public class AttackState extends AbstractBot {

    private boolean skipNext;
    private static String stopMessage, labelText;
    private static long lastAttackTime = 0L;
    public static AbstractBot fallbackState;

    static {
        initStrings();
        new ObjectList();
    }

    public AttackState() {
        skipNext = false;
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
        long ratio = (Actor.localPlayer().expCurrent <= 0L ? Actor.localPlayer().expBase : Actor.localPlayer().expCurrent) * 100L / Game.expTable[Actor.localPlayer().level];
        if((Actor.localPlayer().expCurrent > 0L && Math.abs(ratio) <= 15L) || (Actor.localPlayer().expCurrent <= 0L && Math.abs(ratio) >= 0L)) {
            if(Actor.localPlayer().stuckCounter > 10 || skipNext) {
                skipNext = Actor.localPlayer().stuckCounter > 6;
                if(isDead(Actor.localPlayer())) {
                    refreshTargets(true);
                } else
                if(Settings.currentScreen == SettingsForm4.level && Settings.currentStage == SettingsForm4.gridHeight) {
                    if(Actor.localPlayer().posX == SettingsForm4.maxCount && Actor.localPlayer().posY == SettingsForm4.maxValue) {
                        BotController.sendPeriodicUpdate();
                    } else {
                        NetworkClient.getInstance().sendByteV(3);
                        if(SettingsForm4.maxCount != -1 && SettingsForm4.maxValue != -1) {
                            Actor.moveTo(SettingsForm4.maxCount, SettingsForm4.maxValue);
                        } else {
                            SettingsForm4.maxCount = Actor.localPlayer().posX;
                            SettingsForm4.maxValue = Actor.localPlayer().posY;
                        }
                        GameHelper.sleep(500L);
                    }
                } else {
                    handleTick(SettingsForm4.level, SettingsForm4.gridHeight, -1, -1);
                }
            } else
            if(isDead(Actor.localPlayer())) {
                refreshTargets(true);
            } else
            if(Settings.currentScreen == SettingsForm4.level && Settings.currentStage == SettingsForm4.gridWidth) {
                if(Actor.localPlayer().posX == SettingsForm4.maxCount && Actor.localPlayer().posY == SettingsForm4.maxValue) {
                    if(System.currentTimeMillis() - lastAttackTime >= 300L) {
                        ObjectList nearby = new ObjectList();
                        for(int idx = 0; idx < Game.actors.size(); idx++) {
                            Actor other;
                            if((other = (Actor)Game.actors.elementAt(idx)).hp > 0 && Math.abs(Actor.localPlayer().posX - other.posX) <= 50 && Math.abs(Actor.localPlayer().posY - other.posY) <= 50 && nearby.size() <= AbstractBot.currentSkill.maxLevel) {
                                nearby.addElement(other);
                                if(other.hp > 0 && Math.abs(Actor.localPlayer().posX - other.posX) <= 50 && Math.abs(Actor.localPlayer().posY - other.posY) <= 50) {
                                    NetworkClient.getInstance().sendCardsAndSlots(new ObjectList(), nearby, 2);
                                    lastAttackTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                    GameHelper.sleep(100L);
                } else {
                    NetworkClient.getInstance().sendByteV(3);
                    if(SettingsForm4.maxCount != -1 && SettingsForm4.maxValue != -1) {
                        Actor.moveTo(SettingsForm4.maxCount, SettingsForm4.maxValue);
                    } else {
                        SettingsForm4.maxCount = Actor.localPlayer().posX;
                        SettingsForm4.maxValue = Actor.localPlayer().posY;
                    }
                    GameHelper.sleep(500L);
                }
            } else {
                handleTick(SettingsForm4.level, SettingsForm4.gridWidth, -1, -1);
            }
        } else {
            NetworkClient.getInstance().sendByteV(0);
            BotController.log(stopMessage);
            if(fallbackState != null) {
                BotController.currentController = fallbackState;
                fallbackState = null;
            } else {
                BotController.popController();
            }
        }
    }

    public String toString() {
        return labelText;
    }

    public void setTarget() {
        super.reset();
        currentTarget = SettingsForm4.gridHeight;
        nextTargetIndex = SettingsForm4.level;
    }

    private static void initStrings() {
        stopMessage = decode(new byte[]{});
        labelText = decode(new byte[]{});
    }
}
