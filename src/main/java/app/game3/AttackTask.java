package app.game3;

public class AttackTask extends BotController2 {
    private int unitType;

    // Decoded string constant
    private static String name;

    static {
        initStrings();
    }

    private static void initStrings() {
        name = decodeString69(new byte[]{});
    }

    // Decodes an encoded string constant; returns "" when the trailing checksum does not match
    private static String decodeString69(byte[] data) {
        byte[] k = {};
        if (k.length == 0) return "";
        int len = data.length - 2;
        byte[] r = new byte[len];
        for (int i = 0; i < len; i++) {
            r[i] = (byte)((((data[i] & 0xFF) ^ ((i * 13) & 0xFF)) ^ (k[(i * 7 + 3) & 15] & 0xFF)) - (k[i & 15] & 0xFF) & 0xFF);
        }
        int c = 0;
        for (int i = 0; i < len; i++) c = (c * 31 + (r[i] & 0xFF)) & 0xFFFF;
        if (c != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) return "";
        try { return new String(r, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    public AttackTask(int unitType){
        reset();
        this.unitType = unitType;

    }
    @Override
    protected void execute() {


        if(isDead(Actor2.getLocalPlayer())){
            cancelAttacks(false);
            return;
        }

        if(Session.findActorByType(5) != null){
            if(Math.abs(Session.findActorByType(5).posX - Actor2.getLocalPlayer().posX) > 22 || Math.abs(Session.findActorByType(5).posY - Actor2.getLocalPlayer().posY) > 22){
                Actor2.moveTo(Session.findActorByType(5).posX, Session.findActorByType(5).posY);
            }


        }
        Session.getInstance().setMode(4);
        if(BotController.countEmptyInventorySlots() > 0){
            for (int i = 0; i < Actor2.getLocalPlayer().items.length; i++) {
                TimedItem cs = Actor2.getLocalPlayer().items[i];
                if(unitType == -1 ){
                    if(cs != null){
                        PacketSender.getInstance().sendByteB(cs.bonus);
                        GameUtil.sleepMs(10);
                    }

                }else{
                    if(cs != null && cs.info.category == unitType){
                        PacketSender.getInstance().sendByteB(cs.bonus);
                        GameUtil.sleepMs(10);
                    }
                }

            }
        }


        GameUtil.sleepMs(1000);

        BotController.currentTask = null;


    }


    @Override
    public String toString(){
        return name;
    }
}
