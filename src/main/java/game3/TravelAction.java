/*
 * Runs a bot action that wanders near its recorded position. While idle with its pair away from
 * home, it passes the pair and the last player position to handleTick. Otherwise it looks for any
 * target and picks up items. resetToHome puts the pair back at home and records the player's
 * current position for later ticks.
 */
package game3;

public class TravelAction extends AbstractBot {
    static {
        initStrings();
        new ObjectList();
    }

    private static String label;

    @Override
    public final String toString() {
        return label;
    }

    private static void initStrings() {
        label = decodeString(new byte[] {});
    }

    @Override
    protected final GameObject pickMonster(Actor player, int tx, int ty, Actor other, boolean flag) {
        // Both branches return the monster at the player's own position and ignore tx and other.
        // attackSkill runs first only when flagA is set and the record list at index homeX is not
        // empty.
        if (BotController.flagA && BotController.recordKeys[Settings.homeX].size() > 0) {
            attackSkill(ty, flag);
            return findMonsterAt(player.worldX, player.worldY);
            
        } else 
        return findMonsterAt(player.worldX, player.worldY);
    }
    

    @Override
    public final void tick() {
        if (isDead(Actor.localPlayer())) {
            if (Actor.idle)
                refreshTargets(true);
        } else if (Actor.idle && (nextTargetIndex != Settings.homeX || currentTarget != Settings.homeY)) 
            handleTick(nextTargetIndex, currentTarget, lastPlayerX, lastPlayerY);
        else {
            // Reached when the player is alive and either not idle or with the pair at home. A
            // type of -1 is passed to both calls.
            chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
            pickUpItems(-1);
        }
    }

    /**
     * Call before ticking so lastPlayerX and lastPlayerY hold a real position for handleTick.
     */
    public final void resetToHome() {
        super.reset();
        nextTargetIndex = Settings.homeX;
        currentTarget = Settings.homeY;
        lastPlayerX = Actor.localPlayer().worldX;
        lastPlayerY = Actor.localPlayer().worldY;
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = {};
        if (key.length == 0) return "";
        // The trailing two bytes are a big-endian 16-bit checksum of the decoded bytes.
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

}
