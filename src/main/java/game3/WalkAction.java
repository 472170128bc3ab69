/*
 * Runs a bot action that hunts the entry chosen by index. On each tick, while the player is alive,
 * it may first hand control to BotController.fallbackBot according to SiegeTask time fields and
 * SettingsForm2 values. Then, with its pair at home, it escapes when heal and inventory conditions
 * all hold, picks up items, attacks a player when targetLocked is set, or chooses a target.
 * Otherwise it passes the pair to handleTick. walkTo sets the pair and index and decides fleeing
 * from the next index.
 */
package game3;

public class WalkAction extends AbstractBot {
    /**
     * Index into GameObject.entries, used for targeting and for the label built by toString.
     */
    public int index;


    public void walkTo(int index, int nextIndex, int currentTarget) {
        super.reset();
        this.nextTargetIndex = nextIndex;
        this.currentTarget = currentTarget;
        this.index = index;
        // Fleeing is decided once here from nextIndex, not on every tick.
        fleeing = Settings.shouldFlee(nextIndex);
    }

    static {
        initStrings();
        new ObjectList();
    }

    private static String suffixText, prefixText, fallbackText;

    private static void initStrings() {
        suffixText = decodeString(new byte[] {});
        prefixText = decodeString(new byte[] {});
        fallbackText = decodeString(new byte[] {});
    }
    
    @Override
    protected void tick() {
        if (isDead(Actor.localPlayer())) {
            if (Actor.idle)
                refreshTargets(true);
        } else {
            // All of the handover checks are gated by this flag; when it is off, the tick goes
            // straight to the pair logic.
            if (SettingsForm2.musicEnabled) {
                // When field 11 equals initialLives and field 12 equals lifeLimit, control passes
                // to fallbackBot. When the target map is also 157, a recall is queued but not yet
                // active.
                if (SiegeTask.timeField(11) == SettingsForm2.initialLives &&
                    SiegeTask.timeField(12) == SettingsForm2.lifeLimit) {
                    if (SiegeTask.targetMapForLevel() == 157) {
                        SiegeTask.recallQueued = true;
                        SiegeTask.recallActive = false;
                    }
                    BotController.fallbackBot.activate();
                    BotController.pushController(BotController.fallbackBot);
                    return;
                }
                // One unit later in field 11 (initialLives+1), on map 157, the queued recall
                // becomes active and fallbackBot takes over again.
                if (SiegeTask.timeField(11) == SettingsForm2.initialLives + 1 &&
                    SiegeTask.timeField(12) == SettingsForm2.lifeLimit &&
                    SiegeTask.targetMapForLevel() == 157) {
                    SiegeTask.recallQueued = false;
                    SiegeTask.recallActive = true;
                    BotController.fallbackBot.activate();
                    BotController.pushController(BotController.fallbackBot);
                    return;
                }
                if (SettingsForm2.sfxEnabled) {
                    // With autoRaid set, every tick hands over to fallbackBot before the item
                    // check below.
                    if (SiegeTask.autoRaid) {
                        BotController.fallbackBot.activate();
                        BotController.pushController(BotController.fallbackBot);
                        return;
                    }
                    // When the fields equal maxCount and startCount and an item of type 280 is
                    // held, that item is used, followed by a 200 ms wait. The tick then continues.
                    if (SiegeTask.timeField(11) == SettingsForm2.maxCount &&
                        SiegeTask.timeField(12) == SettingsForm2.startCount &&
                        BotController.hasItemOfType(280) && !SiegeTask.autoRaid) {
                        NetworkClient.getInstance().sendByteB(BotController.findItemOfType(280).value);
                        GameHelper.sleep(200L);
                    }
                }
            }
            if (nextTargetIndex == Settings.homeX && currentTarget == Settings.homeY) {
                // All four conditions must hold to escape: needing a heal, a full stack, five or
                // fewer free slots, and no home set for homeX.
                if (Actor.needsHeal && BotController.hasFullStack() && BotController.countFreeSlots() <= 5 && !Settings.hasHomeSet(Settings.homeX)) {
                    escapeFromDanger();
                    return;
                }
                pickUpItems(-1);
                // findAttackablePlayer runs twice, and the player stored as attackTarget comes
                // from the second call.
                if (BotController.targetLocked && findAttackablePlayer() != null) {
                    Actor.localPlayer().attackTarget = findAttackablePlayer();
                    attackTarget(-1);
                    return;
                }
                chooseTarget(index, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
            } else
                handleTick(nextTargetIndex, currentTarget, lastPlayerX, lastPlayerY);
        }
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = {};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++)
            out[i] = (byte) ((data[i] & 0xFF ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        int checksum = 0;
        for (int j = 0; j < len; j++)
            checksum = (checksum * 31 + (out[j] & 0xFF)) & 0xFFFF;
        if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF)))
            return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public String toString () {
        // The suffix is added only when flagH is set; otherwise it is empty.
        String suffix = BotController.flagH ? suffixText : "";
         
        // Index 0 and any index at or past the end fall back. With ten entries, index 3 gives
        // prefixText, the name of entries[3], then the suffix, while index 10 gives fallbackText
        // and the suffix.
        if (index > 0 && index < GameObject.entries.length) 
             return new StringBuilder(prefixText).append(GameObject.entries[index].name).append(suffix).toString();

         return fallbackText.concat(String.valueOf(suffix));
     }   
}
