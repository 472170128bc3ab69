package app.game3;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleTask extends BotController2 {
    public static boolean active;
    private long startTime;

    // Decoded string constants
    private static String timeZoneId;
    private static String waitMsg;
    private static String doneMsg;
    private static String labelPrefix;

    static {
        initStrings();
        new SyncVector();
    }

    private static void initStrings() {
        timeZoneId  = decodeString68(new byte[]{});
        waitMsg     = decodeString68(new byte[]{});
        doneMsg     = decodeString68(new byte[]{});
        labelPrefix = decodeString68(new byte[]{});
    }

    // Decodes an encoded string constant; returns "" when the trailing checksum does not match
    private static String decodeString68(byte[] data) {
        if (data.length < 2) return "";
        int len = data.length - 2;
        byte[] r = new byte[len];
        byte[] k = new byte[16]; // placeholder key
        for (int i = 0; i < len; i++) {
            r[i] = (byte)((((data[i] & 0xFF) ^ ((i * 13) & 0xFF)) ^ (k[(i * 7 + 3) & 15] & 0xFF)) - (k[i & 15] & 0xFF) & 0xFF);
        }
        int c = 0;
        for (int i = 0; i < len; i++) c = (c * 31 + (r[i] & 0xFF)) & 0xFFFF;
        if (c != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) return "";
        try { return new String(r, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
    public static int distanceBetween(int x1, int y1, int x2, int y2) {

        int squared = (x1 - x2) * (x1 - x2) + (y1 - y2)*(y1 - y2);
        if (squared <= 0) {
            return 0;
        }
        int root = (squared + 1) / 2;
        int previous = 0;
        do {
            previous = root;
            root = root / 2 + squared / (root << 1);
        } while (Math.abs(previous - root) > 1);
        return root;
    }
    public static int currentCalendarField(int zone){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return calendar.get(zone);
    }
    public static boolean paused;
    public static boolean autoRelease;

    public static boolean hasBanner(){
        for (int i = 0; i < Session.groundItems.size(); i++) {


            Sprite obj = (Sprite) Session.groundItems.elementAt(i);
            if (obj.info.category == 19) return true;
        }
        return false;
    }

    public static void chooseNearestTarget(){
        int distance = 115;
        Sprite nearest = null;
        Actor2 self = Actor2.getLocalPlayer();

        for (int i = 0; i < Session.groundItems.size(); i++) {
            Sprite item = (Sprite) Session.groundItems.elementAt(i);
            int dist =  distanceBetween(self.posX, self.posY, item.posX, item.posY);
            if ((distance == -1 || dist < distance) &&
                    (BotController.shouldPickUp(item.info) || self.settings.pickupMode == 1 && item.info.category == 218) &&
                    (BotController.countEmptyInventorySlots() > 2 || item.info.category ==19 || item.info.enabled && BotController.isTypeEnabled(item.info.category))) {
                distance = dist;
                nearest = item;
            }
        }
        if (nearest != null)
            PacketSender.getInstance().sendShortM(nearest.typeId);
    }
    public static void tryRelease(){
        int hour = currentCalendarField(Calendar.HOUR_OF_DAY);
        int minute = currentCalendarField(Calendar.MINUTE);
        if (autoRelease && !paused){
            if(hour == (OptionsForm.startGold + 1)  && minute == 1){
                SyncVector v = new SyncVector();
                SyncVector v2 = new SyncVector();
                v2.addElement(Actor2.getLocalPlayer());
                PacketSender.getInstance().sendEntriesAndActors(v,v2 ,2);
                autoRelease = false;
                BotController.stopBot();
            }
        }
    }
    public static void stopIfPaused(){
        if(paused && !autoRelease){
            BotController.stopBot();
            GameUtil.sleepMs(1000);
            GameUtil.resumeOrStop();
            paused = false;
        }
    }
    public static int levelCategory(){
        if(Actor2.getLocalPlayer().level >= 30 && Actor2.getLocalPlayer().level <=39){
            return 91;
        }

        if(Actor2.getLocalPlayer().level >= 40 && Actor2.getLocalPlayer().level <=49){
            return 94;
        }

        if(Actor2.getLocalPlayer().level >= 50 && Actor2.getLocalPlayer().level <=59){
            return 105;
        }

        if(Actor2.getLocalPlayer().level >= 60 && Actor2.getLocalPlayer().level <=69){
            return 114;
        }

        if(Actor2.getLocalPlayer().level >= 70 && Actor2.getLocalPlayer().level <=89){
            return 125;
        }

        if(Actor2.getLocalPlayer().level >= 90){
            return 157;
        }

        return -1;
    }
    public static String levelCategoryName(){
        if(Actor2.getLocalPlayer().level >= 30 && Actor2.getLocalPlayer().level <=39){
            return "35";
        }

        if(Actor2.getLocalPlayer().level >= 40 && Actor2.getLocalPlayer().level <=49){
            return "45";
        }

        if(Actor2.getLocalPlayer().level >= 50 && Actor2.getLocalPlayer().level <=59){
            return "55";
        }

        if(Actor2.getLocalPlayer().level >= 60 && Actor2.getLocalPlayer().level <=69){
            return "65";
        }

        if(Actor2.getLocalPlayer().level >= 70 && Actor2.getLocalPlayer().level <=89){
            return "75";
        }

        if(Actor2.getLocalPlayer().level >= 90){
            return "95";
        }

        return "";
    }
    private static boolean phase1Done;
    private static boolean phase2Done;
    private static boolean phase3Done;
    private long lastEventTime;
    private static boolean watchA;
    private static boolean watchB;
    private static boolean watchC;
  
    public void reset() {
        super.reset();
        lastTargetId = levelCategory();
        isFallbackMode = Config.fallbackModeFor(levelCategory());
        currentTarget = -2;
        startTime = System.currentTimeMillis();
        phase1Done = false;
        phase2Done = false;
        phase3Done = false;
        watchA = false;
        watchB = false;
        watchC = false;

        if (active){
            active = false;
        }
    }

    @Override
    public String toString(){
        return new StringBuilder(labelPrefix).append(levelCategoryName()).toString();
    }

    private void runPhase(){
        int h = currentCalendarField(Calendar.HOUR_OF_DAY);
        int m = currentCalendarField(Calendar.MINUTE);

        if ((Config.currentMap == 157 ||
                Config.currentMap == 158 ||
                Config.currentMap == 159) &&
                Actor2.eventScore == 0 &&
                (phase1Done || phase2Done || phase3Done || watchA || watchB || watchC)
        ){
            phase1Done = false;
            phase2Done = false;
            phase3Done = false;
            watchA = false;
            watchB = false;
            watchC = false;
            lastTargetId = 157;
        }


        if(!phase1Done && !phase2Done && !phase3Done){
            if(Config.currentMap != 157){
                handleInput(157,-2,-1,-1);
                return;
            }
            if(!hasBanner() && watchA) {
                phase1Done = true;
                GameUtil.sleepMs(250);
                return;
            }
            if(!watchA && !hasBanner()){
                navigateTo(199, -1);
                return;
            }
            if(hasBanner()){
                watchA = true;
                chooseNearestTarget();
                return;
            }

        }else if(phase1Done && !phase2Done && !phase3Done){
            if(Config.currentMap != 158){
                handleInput(158,-2,-1,-1);
                return;
            }
            if(!hasBanner() && watchB) {
                phase2Done = true;
                GameUtil.sleepMs(250);
                return;
            }
            if(!watchB && !hasBanner()){
                navigateTo(200, -1);
                return;
            }
            if(hasBanner()){
                watchB = true;
                chooseNearestTarget();
                return;
            }
        }else if(phase1Done && phase2Done && !phase3Done){
            if(Config.currentMap != 159){
                handleInput(159,-2,-1,-1);
                return;
            }
            if(watchC && !hasBanner()) {
                phase3Done = true;
                GameUtil.sleepMs(250);
                return;
            }
            if(!watchC && !hasBanner()){
                if(h == OptionsForm.startGold || (h == OptionsForm.startGold + 1 && m < OptionsForm.health)){
                    if(Actor2.eventScore < 61){
                        navigateTo(198, -1);
                        return;
                    }else{
                        if(System.currentTimeMillis() - lastEventTime >= 30*1000){
                            BotController.sendMessage(waitMsg);
                            lastEventTime = System.currentTimeMillis();
                            tryRelease();
                            stopIfPaused();
                        }
                    }

                }else{
                    navigateTo(198, -1);
                }

            }

            if(hasBanner()){
                watchC = true;
                chooseNearestTarget();
                return;
            }
        }else if(phase1Done && phase2Done && phase3Done){
            if(!(Config.currentMap == 157 || Config.currentMap == 158 || Config.currentMap == 159) ){
                handleInput(157,-2,-1,-1);
                return;
            }
            if(System.currentTimeMillis() - lastEventTime >= 30*1000){
                BotController.sendMessage(doneMsg);
                lastEventTime = System.currentTimeMillis();
                tryRelease();
                stopIfPaused();
            }
        }
    }
    @Override
    protected void execute() {
        if(isDead(Actor2.getLocalPlayer())){
            cancelAttacks(false);
            return;
        }
        if (Session.partyMembers.size() > 1){
            PacketSender.getInstance().sendActorIds(new SyncVector());
        }
        if(levelCategory() == 157){
           runPhase();
        }else{
            if(Config.currentMap == lastTargetId){
                navigateTo(-1, buildFlags(Actor2.X, Actor2.Y, Actor2.Z));
            }else{
                handleInput(lastTargetId, currentTarget,-1,-1);
            }
        }
    }
}
