package app.game3;

public class TargetTask extends BotController2 {

    // Decoded string constants
    private static String errorMsg;
    private static String labelPrefix;

    static {
        initStrings();
        new SyncVector();
    }

    // Decodes an encoded string constant; returns "" when the trailing checksum does not match
    private static String decodeString67(byte[] data) {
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

    private static void initStrings() {
        errorMsg    = decodeString67(new byte[]{});
        labelPrefix = decodeString67(new byte[]{});
    }

    private String targetName;
    private long lastRequestTime;
    private int groupId;
    public TargetTask(String targetName, int groupId){
        reset();
        this.targetName = targetName;
        this.groupId = groupId;
    }
    @Override
    public String toString(){
        return new StringBuilder(labelPrefix).append(groupId).append("/").append(targetName).toString();
    }

    @Override
    protected void execute() {
        if(isDead(Actor2.getLocalPlayer())){
            cancelAttacks(false);
            return;
        }
        
        if(BotController.isTypeEnabled(groupId)){
            TimedItem[] s = new TimedItem[12];

            Actor2 target = null;
            if ((target = GameUtil.findPlayerByName(targetName)) != null){
                if (Math.abs(target.posX - Actor2.getLocalPlayer().posX) > 50 || Math.abs(target.posY - Actor2.getLocalPlayer().posY) > 50){
                    Actor2.moveTo(target.posX, target.posY);
                }else if(System.currentTimeMillis() - lastRequestTime >= 5000){
                    PacketSender.getInstance().sendTargetRequest(target.id);
                    lastRequestTime = System.currentTimeMillis();
                }
            }

            if (Session.battleActive) {
                int minGroup = (BotController.countOfType(groupId) >= 12 ? 12 : BotController.countOfType(groupId));
                Session.getInstance().turnIndex = 0;
                Session.selectedCards = s = selectUnits(minGroup, groupId);
                PacketSender.getInstance().sendIntWithItems(0,s);
                Session.getInstance().turnState = 1;
                long curTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - curTime < 5 * 1000) {
                    GameUtil.sleepMs(100);
                    if (Session.battleActive == false) {
                        return;
                    }
                }
                PacketSender.getInstance().sendTurnConfirm();
                Session.getInstance().turnState = 1;
                curTime = System.currentTimeMillis();
                for (int i = 0; i < 12; i++) {
                    if (s[i] != null) {
                        int index = s[i].bonus;
                        Actor2.getLocalPlayer().cards[index] = null;
                    }
                }
                while (Session.battleActive) {
                    GameUtil.sleepMs(200);
                }
            }

        }else{
            BotController.sendMessage(errorMsg);
            BotController.currentTask = null;
        }
    }

    public TimedItem[] selectUnits(int size, int type) {

        TimedItem[] cards = Actor2.getLocalPlayer().cards;
        TimedItem[] selected = new TimedItem[12];
        int index = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }

            if (cards[i].info.category != type) {
                continue;
            }


            TimedItem cs = cards[i];

            if (cs.selected) {

                continue;
            }

            if (size <= 0) break;
            selected[(index++)] = cs;
            size -= 1;
        }

        return selected;
    }


}
