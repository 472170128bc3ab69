package app.game2;

public final class SpecState extends RangedBot {
    private ItemInfo info;
    private int spawnDelay;
    private static String noMoreMessage = null;
    private static String label;

    static {
        initStrings();
        new ObjectList();
    }

    private static void initStrings() {
        noMoreMessage = decryptMessage(new byte[]{});
        label = decryptMessage(new byte[]{});
    }

    public final void prepareSpec() {
        super.reset();
        info = Player.findItemInfo(1);
        if (info != null) {
            spawnDelay = info.count;
            targetId = info.cost;
            if (Config.currentMap == info.cost && Config.currentLevel % 5 == 0) {
                targetMap = Config.currentLevel;
                return;
            }
        }
        targetMap = 5;
    }

    @Override
    public final String toString() {
        return label;
    }

    private static String decryptMessage(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            int k1 = 0xFF & data[i];
            int k2 = (i * 13) & 0xFF;
            int k3 = 0xFF & key[(i * 7 + 3) & 15];
            int k4 = k1 ^ k2 ^ k3;
            int k5 = 0xFF & key[i & 15];
            buf[i] = (byte) ((k4 - k5) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = checksum * 31 + (0xFF & buf[i]);
            checksum &= 0xFFFF;
        }
        int expected = ((int) (data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) { return ""; }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onStart() {
        info = Player.findItemInfo(1);
        super.onStart();
    }

    @Override
    public final void runStep() {
        if (info == null) {
            if (Config.isKnownMap(Config.currentMap)) {
                Session.setAction(25, 2, 0);
                BotMain.waitLock(2000L);
                info = Player.findItemInfo(1);
                if (info == null) { return; }
                spawnDelay = info.count;
                targetId = info.cost;
                if (Config.currentMap == info.cost && Config.currentLevel % 5 == 0) {
                    targetMap = Config.currentLevel;
                }
                return;
            }
            onClick(1, -2, -1, -1);
        }
        if (targetId >= 0) {
            if (!super.isInactive(Player.getLocalPlayer())) {
                if (Config.currentMap != targetId || Config.currentLevel != targetMap) {
                    onClick(targetId, targetMap, lastX, lastY);
                    return;
                }
                if (info != null && info.row >= info.level) {
                    GameBot.logMessage(noMoreMessage);
                    GameBot.popState();
                    return;
                }
                selectTarget(spawnDelay, 8);
                if (Player.getLocalPlayer().mp < Player.getLocalPlayer().maxMp * Player.mpThreshold / 100) {
                    Player.getLocalPlayer().useRecovery(17);
                }
                if (Player.getLocalPlayer().hp < Player.getLocalPlayer().maxHp * Player.hpThreshold / 100) {
                    int nowSec = (int) (System.currentTimeMillis() / 1000L);
                    // Skip healing while a recovery effect still has at least two seconds left
                    for (int i = 0; i < Player.getLocalPlayer().effects.size(); i++) {
                        Effect eff = (Effect) Player.getLocalPlayer().effects.elementAt(i);
                        if (eff.template.kind == 21 && (eff.duration - (nowSec - eff.startX)) >= 2) {
                            return;
                        }
                    }
                    Player.getLocalPlayer().useRecovery(16);
                }
            } else if (Player.pendingFlush) {
                flushQueue(true);
            }
        } else {
            GameBot.popState();
        }
    }
}
