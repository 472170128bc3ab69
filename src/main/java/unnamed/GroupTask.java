package unnamed;

public class GroupTask extends AutoWalker {

    private long lastRequestTime;
    private int level;
    private String target;

    private static String msgNoTarget;
    private static String labelPrefix;

    static {
        initStrings();
        new SyncList();
    }

    public GroupTask(String target, int level) {
        super.resetState();

        this.target = target;
        this.level = level;
    }

    @Override
    public String toString() {
        return new StringBuilder(labelPrefix)
                .append(level)
                .append("/")
                .append(target)
                .toString();
    }

    @Override
    protected void update() {
        GameItem[] units;

        if (isInactive(Player2.getLocalPlayer())) {
            clearTargets(false);
            return;
        }

        if (GameBot.hasItemOfType(level)) {
            Player2 found;

            units = new GameItem[12];

            if ((found = BotController.findByName(target)) != null) {
                if (Math.abs(found.posX - Player2.getLocalPlayer().posX) > 50 || Math.abs(found.posY - Player2.getLocalPlayer().posY) > 50) {
                    Player2.moveTo(found.posX, found.posY);
                } else if (System.currentTimeMillis() - this.lastRequestTime >= 5000L) {
                    ServerLink.getInstance().sendIntC(found.id);
                    this.lastRequestTime = System.currentTimeMillis();
                }
            }

            if (World.busy) {
                int count = (GameBot.countItemsOfType(level) >= 12) ? 12 : GameBot.countItemsOfType(level);

                World.getSession().phase = 0;
                units = collectMatching(count, level);

                World.selectedUnits = units;

                ServerLink.getInstance().sendCountedUnitIds(0, World.selectedUnits);

                World.getSession().mode = 1;

                long start = System.currentTimeMillis();

                while (System.currentTimeMillis() - start < 5000L) {
                    BotController.sleepMs(100L);

                    if (!World.busy) {
                        return;
                    }
                }

                ServerLink.getInstance().sendEmptyG();

                World.getSession().mode = 1;

                start = System.currentTimeMillis();

                for (int slot = 0; slot < 12; slot++) {
                    if (units[slot] == null) {
                        continue;
                    }

                    int rank = units[slot].rank;

                    Player2.getLocalPlayer().inventory[rank] = null;
                }

                while (World.busy) {
                    BotController.sleepMs(200L);
                }
            }

            return;
        }

        GameBot.sendChatMessage(msgNoTarget);
        GameBot.activeState = null;
    }

    public GameItem[] collectMatching(int max, int level) {
        GameItem[] inventory = Player2.getLocalPlayer().inventory;
        GameItem[] result = new GameItem[12];
        int filled = 0;

        for (int idx = 0; idx < inventory.length; idx++) {
            if (inventory[idx] == null || inventory[idx].definition.typeId != level || inventory[idx].active || max <= 0) {
                continue;
            }
            result[filled++] = inventory[idx];

            max--;
        }

        return result;
    }

    private static String decodeGroupString(byte[] data) {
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

    private static void initStrings() {
        msgNoTarget = decodeGroupString(new byte[]{});
        labelPrefix = decodeGroupString(new byte[]{});
    }
}
