package app.game2;

public class ItemLevel extends AutoBot {

    private int[] spawnX;
    private int[] spawnY;
    private int[] targetY;
    private static int pointIndex;
    private int[] targetX = { 535, 760 };
    private static String label;
    private static String failSceneKey;
    private static int bestCount;

    static {
        initStrings();
        ItemLevel.pointIndex = 0;
    }

    public ItemLevel() {
        this.targetY = new int[] { 528, 504 };
        this.spawnY = new int[] { 503, 745 };
        this.spawnX = new int[] { 528, 480 };
    }

    @Override
    protected void runStep() {
        if (AutoBot.canAct()) {
            this.flushQueue(true);
        } else if (this.targetId == Config.expectedTargetId) {
            if (Player.countItems(347) >= 99) {
                GameBot.logMessage(ItemLevel.failSceneKey);
                GameBot.currentTask = null;
            } else if (Player.getLocalPlayer().posX != this.targetX[ItemLevel.pointIndex] || Player.getLocalPlayer().posY != this.targetY[ItemLevel.pointIndex]) {
                Player.walkTo(this.targetX[ItemLevel.pointIndex], this.targetY[ItemLevel.pointIndex]);
            } else {
                this.collectItems();
                if (Player.countItems(347) > ItemLevel.bestCount) {
                    ItemLevel.bestCount = Player.countItems(347);
                    ++ItemLevel.pointIndex;
                    if (ItemLevel.pointIndex >= this.targetX.length) {
                        ItemLevel.pointIndex = 0;
                        ++this.targetMap;
                        if (this.targetMap > 29) {
                            this.targetMap = 0;
                        }
                        this.moveToMap(this.targetMap);
                    }
                }
            }
        } else {
            this.onClick(42, -1, -1, -1);
        }
    }

    @Override
    public String toString() {
        return ItemLevel.label;
    }

    public void run() {
        super.reset();
        super.targetId = 42;
        super.targetMap = 0;
        ItemLevel.bestCount = Player.countItems(347);
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeText(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array3 = {};
        if (array3.length == 0) return "";
        final byte[] array2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte) ((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[(i * 7 + 3) & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF)) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF)) & 0xFFFF;
        }
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    void collectItems() {
        for (int i = 0; i < Session.units.size(); ++i) {
            final Unit obj;
            if ((obj = (Unit) Session.units.elementAt(i)) != null && !obj.dirty && obj.unitType.id == 347) {
                if (obj.targetX == this.spawnY[ItemLevel.pointIndex]) {
                    if (obj.targetY == this.spawnX[ItemLevel.pointIndex]) {
                        Player.getLocalPlayer().targetUnit = obj;
                        PacketSender.getInstance().sendShortSlot(obj.typeId);
                    }
                }
            }
        }
    }

    private static void initStrings() {
        ItemLevel.failSceneKey = decodeText(new byte[0]);
        ItemLevel.label = decodeText(new byte[0]);
    }
}
