package unnamed;

public final class FarmState extends AutoWalker {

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
            cachedSlot  = cachedEntry.slot;
            cachedStep  = cachedEntry.mapId;
            if (Config.mapId == cachedEntry.mapId
                    && Config.zoneId % 5 == 0) {
                this.targetIndex = Config.zoneId;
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
        byte[] decoded = new byte[length];
        byte[] key = {};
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
            if (Config.isTownMap(Config.mapId)) {
                World.openMenu(25, 2, 0);
                BotController.waitOnLock(2000L);
                cachedEntry  = Player2.getFrameInfo(1);
                cachedSlot   = cachedEntry.slot;
                cachedStep   = cachedEntry.mapId;
                if (Config.mapId == cachedEntry.mapId
                        && Config.zoneId % 5 == 0) {
                    this.targetIndex = Config.zoneId;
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
        if (isInactive(Player2.current())) {
            if (Player2.autoRevive) {
                clearTargets(true);
            }
            return;
        }
        if (Config.mapId != cachedStep
                || Config.zoneId != targetIndex) {
            handleInput(cachedStep, targetIndex, lastX, lastY);
            return;
        }
        // stop once the entry's count has reached its target
        if (cachedEntry != null && cachedEntry.doneCount >= cachedEntry.targetCount) {
            GameBot.sendChatMessage(doneMessage);
            GameBot.revertDelegate();
            return;
        }
        updateMove(cachedSlot, 8);
        // keep HP / MP within thresholds
        if (Player2.current().mana < Player2.current().maxMana * Player2.manaThreshold / 100) {
            Player2.current().useQuickSlot(17);
        }
        if (Player2.current().hp < Player2.current().maxHp * Player2.hpThreshold / 100) {
            boolean canCastHeal = true;
            int curTime = (int)(System.currentTimeMillis() / 1000L);
            for (int i = 0; i < Player2.current().effects.size(); i++) {
                ActionSlot slot = (ActionSlot)Player2.current().effects.elementAt(i);
                if (slot.template.type == 21
                        && slot.duration - (curTime - slot.startTime) >= 2) {
                    canCastHeal = false;
                    break;
                }
            }
            if (canCastHeal) Player2.current().useQuickSlot(16);
        }
    }

    private static void initStrings() {
        doneMessage = decodeString61(new byte[]{});
        displayName = decodeString61(new byte[]{});
    }
}
