/*
 * Runs a bot action that, each tick, branches on the local player's state: when dead and idle it
 * refreshes targets, when in battle and able to attack it returns to camp, when its stored pair
 * equals the home coordinates it manages inventory and the item of type targetId, and otherwise it
 * hands the pair to handleTick. matchesFlags sets targetId and mode and puts the pair at home, so
 * the next tick takes the home branch. When five or fewer slots are free, matching unlocked
 * inventory items are sent one by one before any targeting.
 */
package game3;

public class AutoAttackAction extends AbstractBot {
    /**
     * targetId is the item type looked up through BotController in tick; mode picks the
     * home-branch behaviour, and only 0 and 1 do anything there.
     */
    private int targetId, mode;
    /**
     * Compared with each candidate's typeId in findTargetByType and passed to chooseTarget as the
     * type to hunt.
     */
    public static int targetType;

    static {
        // The static field declarations below have no initializers, so the values that initStrings
        // sets here stay in place.
        initStrings();
        new ObjectList();
        new ObjectList();
    }
    

    private static String name, noTargetMessage;

    /**
     * Checks every inventory slot against every positive entry in BotController.primarySlots. Each
     * unlocked match sends the item's value with sendByteN and then waits 50 ms. If an id appears
     * twice in primarySlots, the same item is sent twice.
     */
    void collectNearbyItems() {
        Actor player = Actor.localPlayer();
        for (int i = 0; i < player.inventory.length; i++) {
            GameItem item = player.inventory[i];

            for (int j = 0; j < BotController.primarySlots.length; j++) {
                if (item != null && BotController.primarySlots[j] > 0 && item.info.id == BotController.primarySlots[j] && !item.locked) {
                    NetworkClient.getInstance().sendByteN(item.value);
                    GameHelper.sleep(50L);
                }
            }
        }
    }

    /**
     * The fields are assigned after super.reset(), so whatever reset does to them is replaced.
     * Setting the pair to Settings.homeX and Settings.homeY makes tick take its home branch.
     */
    public void matchesFlags(int targetId, int mode) {
        super.reset();
        this.targetId = targetId;
        this.nextTargetIndex = Settings.homeX;
        this.currentTarget = Settings.homeY;
        this.mode = mode;
    }



    // Decodes an obfuscated string; returns "" when the checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = {};
        if (key.length == 0) return "";
        // The last two bytes of data hold the checksum, so data needs at least two bytes or the
        // array size goes negative.
        int len = data.length - 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++)
            out[i] = (byte) ((data[i] & 0xFF ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        int checksum = 0;
        for (int j = 0; j < len; j++)
            checksum = (checksum * 31 + (out[j] & 0xFF)) & 0xFFFF;
        // The stored checksum is big-endian: data[len] is the high byte and data[len+1] the low
        // byte.
        if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF)))
            return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Goes through all of Game.objects and skips typeCode 0 and 1. Later matches overwrite earlier
     * ones, so it returns the last object whose typeId equals targetType, or null when none match.
     */
    private static GameObject findTargetByType() {
        GameObject result = null;

        for (int i = 0; i < Game.objects.size(); i++) {
            GameObject candidate = (GameObject) Game.objects.elementAt(i);

            if (candidate.typeCode == 0 || candidate.typeCode == 1)
                continue;

            if (candidate.typeId == targetType)
                result = candidate;
        }

        return result;
    }

    /**
     * Uses the same match test as collectNearbyItems but sends nothing and stops at the first
     * match. tick uses it to decide whether collecting is worth doing.
     */
    boolean tryRetarget() {
        Actor player = Actor.localPlayer();
        for (int i = 0; i < player.inventory.length; i++) {
            GameItem item = player.inventory[i];

            for (int j = 0; j < BotController.primarySlots.length; j++)
                if (item != null && BotController.primarySlots[j] > 0 && item.info.id == BotController.primarySlots[j] && !item.locked)
                    return true;
        }

        return false;
    }

    private static void initStrings() {
        noTargetMessage = decodeString(new byte[] {});
        name = decodeString(new byte[] {});
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    protected void tick() {
        if (isDead(Actor.localPlayer())) {
            if (Actor.idle)
                refreshTargets(false);
        } else if (Actor.localPlayer().inBattle && Actor.canAttack) {
            // The return skips all targeting for this tick while the player is in battle.
            returnToCamp();
            return;
        } else if (nextTargetIndex == Settings.homeX && currentTarget == Settings.homeY) {
            // With five or fewer free slots, the tick spends itself on collecting (with a 200 ms
            // pause) and never reaches the mode logic.
            if (BotController.countFreeSlots() <= 5) {
                if (tryRetarget()) {
                    collectNearbyItems();
                    GameHelper.sleep(200l);
                }
                return;
            }
            // In mode 0, when no object of targetType is present, the item of type targetId is
            // used through sendByteB with a 300 ms wait. When an object is present, it is hunted
            // instead.
            if (mode == 0) {
                if (BotController.hasItemOfType(targetId)) {
                    GameObject target = findTargetByType();
                    if (target == null) {
                        NetworkClient.getInstance().sendByteB(BotController.findItemOfType(targetId).value);
                        GameHelper.sleep(300l);
                    } else
                        chooseTarget(targetType, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    // Without the item, the message is logged and BotController.activeTarget is
                    // cleared.
                    BotController.log(noTargetMessage);
                    BotController.activeTarget = null;
                }
            }
            // Mode 1 uses the item every tick with only a 25 ms pause and never looks for an
            // object.
            if (mode == 1) {
                if (BotController.hasItemOfType(targetId)) {
                    NetworkClient.getInstance().sendByteB(BotController.findItemOfType(targetId).value);
                    GameHelper.sleep(25l);
                } else {
                    BotController.log(noTargetMessage);
                    BotController.activeTarget = null;
                    return;
                }
            }
        } else
            handleTick(nextTargetIndex, currentTarget, -1, -1);
    }
}
