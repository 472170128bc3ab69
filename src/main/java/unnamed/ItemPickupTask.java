package unnamed;

public class ItemPickupTask extends AutoWalker {

    private int itemId;
    private static String taskLabel;

    static {
        initStrings();
    }

    public ItemPickupTask(int itemId) {
        resetState();

        this.itemId = itemId;
    }

    private static void initStrings() {
        taskLabel = decodePickupString(new byte[]{});
    }

    @Override
    public String toString() {
        return taskLabel;
    }

    private static String decodePickupString(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };
        if (data.length < 2) return "";
        byte[] out = new byte[len];

        for (int j = 0; j < len; j++) {
            out[j] = (byte) (((data[j] & 0xFF) ^ ((j * 13) & 0xFF) ^ (key[(j * 7 + 3) & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF));
        }
        // the last two bytes hold a checksum of the decoded text
        int sum = 0;
        for (int m = 0; m < len; m++) {
            sum = (sum * 31 + (out[m] & 0xFF)) & 0xFFFF;
        }
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != stored) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void update() {
        if (isInactive(Player2.getLocalPlayer())) {
            clearTargets(false);
            return;
        }

        if (World.findByType(5) != null && (Math.abs(World.findByType(5).posX - Player2.getLocalPlayer().posX) > 22
                || Math.abs(World.findByType(5).posY - Player2.getLocalPlayer().posY) > 22)) {
            Player2.moveTo(World.findByType(5).posX, World.findByType(5).posY);
        }

        World.getSession().setState(4);

        if (GameBot.countEmptySlots() > 0) {
            for (int slot = 0; slot < Player2.getLocalPlayer().items.length; slot++) {
                GameItem item = Player2.getLocalPlayer().items[slot];

                if (itemId == -1) {
                    if (item != null) {
                        ServerLink.getInstance().sendByteG(item.rank);
                        BotController.sleepMs(10L);
                    }
                } else if (item != null && item.definition.typeId == itemId) {
                    ServerLink.getInstance().sendByteG(item.rank);
                    BotController.sleepMs(10L);
                }
            }
        }

        BotController.sleepMs(1000L);

        GameBot.activeState = null;
    }
}
