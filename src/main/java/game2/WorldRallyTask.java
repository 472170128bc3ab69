package game2;

public class WorldRallyTask extends BotController {


    private int worldId;
    private String name;
    private long lastCheckTime;
    private static String message, labelPrefix;


    static {
        initStrings();
		new SyncVector();
    }


    public WorldRallyTask(final String name, final int worldId) {
        super.resetState();
        this.name = name;
        this.worldId = worldId;
    }


    public String toString(){
        return labelPrefix + worldId + "/" + name;
    }


    @Override
    protected void tick() {
        if (isUntargetable(Player.getLocalPlayer())) { refreshBots(false); return; }

        if (!AutoPlayer.hasItemOfType(worldId)) {
            AutoPlayer.showMessage(message);
            AutoPlayer.currentState = null;
            return;
        }

        Job[] units = new Job[12];
        Player player;
        if ((player = GameController.findPlayer(name)) != null) {
            final int localX = player.tileX;
            final int localY = player.tileY;
            if (Math.abs(localX - Player.getLocalPlayer().tileX) <= 50 && Math.abs(localY - Player.getLocalPlayer().tileY) <= 50) {
                if (System.currentTimeMillis() - lastCheckTime >= 5000) {
                    ServerActions.getInstance().sendSelectedId(player.id);
                    lastCheckTime = System.currentTimeMillis();
                }
            } else {
                Player.walkTo(localX, localY);
            }
        }

        if (World.rallyActive) {

            int need = AutoPlayer.countItemsOfType(worldId) >= 12 ? 12 : AutoPlayer.countItemsOfType(worldId);
            World.getStatus().numMen = 0;
            World.selection = units = findUnits(need, worldId);
            ServerActions.getInstance().sendUnitSelection(0, World.selection);
            World.getStatus().rallyMode = 1;

            final long start = System.currentTimeMillis();
            while((System.currentTimeMillis() - start) < 5000){
                GameController.sleep(100);
                if (!World.rallyActive) {
                    return;
                }
            }

            ServerActions.getInstance().sendJoinQueue();

            World.getStatus().rallyMode = 1;
            long watchDog = System.currentTimeMillis();

            for (int i = 0; i < 12; i++) {
                if (units[i] != null) {
                    int index = units[i].progress;
                    Player.getLocalPlayer().inventory[index] = null;
                }
            }

            while(World.rallyActive){
                GameController.sleep(200 );
            }
        }
    }

    public Job[] findUnits(int needed, int type) {
        Job[] inv = Player.getLocalPlayer().inventory;
        Job[] selection = new Job[12];
        int arrIndex = 0;

        for (int i = 0; i < inv.length; i++) {
            final Job job = inv[i];
            if ((job != null) && (job.template.category == type) && (!job.active) && (needed > 0)) {
                selection[arrIndex++] = job;
                needed--;
            }
        }
        return selection;
    }

    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] buf = new byte[len];

        for (int i = 0; i < len; i++) {
            int a = encoded[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = (key[(i * 7 + 3) & 0x0F]) & 0xFF;
            int d = (key[i & 0x0F]) & 0xFF;
            buf[i] = (byte)(((a ^ b ^ c) - d) & 0xFF);
        }

        int cs = 0;
        for (int i = 0; i < len; i++) cs = (cs * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (cs != expected) return "";

        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings(){
        message = decodeString(new byte[] {});
        labelPrefix = decodeString(new byte[] {});
    }
}
