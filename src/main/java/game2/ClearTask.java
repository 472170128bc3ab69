package game2;

public class ClearTask extends BotController {


    private int unitType;
    private static String label;


    static {
        initStrings();
    }

    private static void initStrings(){
        label = decodeString(new byte[] {});
    }


    public ClearTask(int type) {
        resetState();
        unitType = type;
    }


    public String toString(){
        return label;
    }


    @Override
    protected void tick() {
        if (isUntargetable(Player.getLocalPlayer())) { refreshBots(false); return; }
        if (World.findJob(5) != null && (Math.abs(World.findJob(5).tileX - Player.getLocalPlayer().tileX) > 22 || Math.abs(World.findJob(5).tileY - Player.getLocalPlayer().tileY) > 22)) {
            Player.walkTo(World.findJob(5).tileX, World.findJob(5).tileY);
        }

        World.getStatus().setMode(4);

        if (AutoPlayer.freeSlots() > 0) {
            for (int i = 0; i < Player.getLocalPlayer().slots.length; i++) {
                Job slot = Player.getLocalPlayer().slots[i];
                if (unitType == -1) {
                    if (slot != null) {
                        ServerActions.getInstance().sendByteZ(slot.progress);
                        GameController.sleep(10);
                    }
                } else if (slot != null && slot.template.category == unitType) {
                    ServerActions.getInstance().sendByteZ(slot.progress);
                    GameController.sleep(10);
                }
            }
        }

        GameController.sleep(1000);
        AutoPlayer.currentState = null;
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
}
