package unnamed;

public final class FarmState extends RangedBot {

    private static String doneMessage;
    private static String displayName;

    private FrameInfo  cachedEntry;
    private int         cachedSlot;

    static {
        initStrings();
        new SyncList();
    }

    public final void initTarget() {
        super.resetState();

        cachedEntry = Player2.getFrameInfo(1);
        if (cachedEntry != null) {
            cachedSlot  = cachedEntry.w;
            cachedStep  = cachedEntry.h;
            if (Config.currentMap == cachedEntry.h
                    && Config.currentLevel % 5 == 0) {
                this.targetIndex = Config.currentLevel;
                return;
            }
        }
        this.targetIndex = 5;
    }

    @Override
    public final String toString() {
        return displayName;
    }

    private static String decodeString61(byte[] data) {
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
    public void onStart() {
        cachedEntry = Player2.getFrameInfo(1);
        super.onStart();
    }

    @Override
    public final void update() {
        if (cachedEntry == null) {
            if (Config.isTownMap(Config.currentMap)) {
                World.openMenu(25, 2, 0);
                BotController.waitOnLock(2000L);
                cachedEntry  = Player2.getFrameInfo(1);
                if (cachedEntry == null) {
                    return;
                }
                cachedSlot   = cachedEntry.w;
                cachedStep   = cachedEntry.h;
                if (Config.currentMap == cachedEntry.h
                        && Config.currentLevel % 5 == 0) {
                    this.targetIndex = Config.currentLevel;
                    return;
                }
                return;
            }
            handleInput(1, -2, -1, -1);
        }
        if (cachedStep < 0) {
            GameBot.revertDelegate();
            return;
        }
        if (isInactive(Player2.getLocalPlayer())) {
            if (Player2.autoRevive) {
                clearTargets(true);
            }
            return;
        }
        if (Config.currentMap != cachedStep
                || Config.currentLevel != targetIndex) {
            handleInput(cachedStep, targetIndex, lastX, lastY);
            return;
        }
        // stop once the entry's count has reached its target
        if (cachedEntry != null && cachedEntry.x >= cachedEntry.y) {
            GameBot.sendChatMessage(doneMessage);
            GameBot.revertDelegate();
            return;
        }
        updateMove(cachedSlot, 8);
        // keep HP / MP within thresholds
        if (Player2.getLocalPlayer().mana < Player2.getLocalPlayer().maxMana * Player2.manaThreshold / 100) {
            Player2.getLocalPlayer().useQuickSlot(17);
        }
        if (Player2.getLocalPlayer().hp < Player2.getLocalPlayer().maxHp * Player2.hpThreshold / 100) {
            boolean canCastHeal = true;
            int curTime = (int)(System.currentTimeMillis() / 1000L);
            for (int i = 0; i < Player2.getLocalPlayer().effects.size(); i++) {
                ActionSlot slot = (ActionSlot)Player2.getLocalPlayer().effects.elementAt(i);
                if (slot.template.kind == 21
                        && slot.delayMs - (curTime - slot.x) >= 2) {
                    canCastHeal = false;
                    break;
                }
            }
            if (canCastHeal) Player2.getLocalPlayer().useQuickSlot(16);
        }
    }

    private static void initStrings() {
        doneMessage = decodeString61(new byte[]{});
        displayName = decodeString61(new byte[]{});
    }
}
