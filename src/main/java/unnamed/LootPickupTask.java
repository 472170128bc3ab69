/*
 * Single-pass task. It moves the local player toward the type-5 world object when that object is
 * more than 22 units away on either axis, selects action 4, and, if an inventory slot is free,
 * sends the rank of each matching item slot with a 10 ms gap. It then pauses one second and sets
 * GameBot.activeState to null. A targetId of -1 matches every non-null slot; any other value
 * matches only slots whose definition type equals it.
 */
package unnamed;

public class LootPickupTask extends AutoWalker {
    private int targetId;
    
    private static String label;
    
    /**
     * Decodes the label: bytes are XORed with idx*13 and a key byte, then have a key byte
     * subtracted, modulo 256. The result is kept only if it matches the 16-bit hash stored in the
     * last two bytes.
     */
    private static String decodeText(byte[] data) {
        int length = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int idx = 0; idx < length; idx++) {
            decoded[idx] = (byte) ((((data[idx] & 0xff) ^ ((idx * 13) & 0xff) ^
                    (key[(idx * 7 + 3) & 0xf] & 0xff)) - (key[idx & 0xf] & 0xff))
                    & 0xff);
        }

        int hash = 0;
        for (int j = 0; j < length; j++) {
            hash = hash * 31 + (decoded[j] & 0xff) & 0xffff;
        }

        int storedHash = ((data[length] & 0xff) << 8) | (data[length + 1] & 0xff);
        if (hash != storedHash) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    static {
    	initLabel();
    }
    
    /**
     * resetState runs before the id is stored, so the new task starts from a cleared state.
     */
    public LootPickupTask(final int targetId) {
        resetState();
        this.targetId = targetId;
    }
    
    @Override
    public String toString() {
        return LootPickupTask.label;
    }
    
    private static void initLabel() {
        label = decodeText(new byte[] { -80, 55, -119, (byte) 0xda, (byte) 0xcd, -118, 46, (byte) 0xfa, 43,
            121, (byte) 0xec, 0, (byte) 0xf7 });
        
    }
    
    @Override
    protected void update() {
        // When the local player is inactive, targets are cleared with false, and nothing else
        // happens this update.
        if (isInactive(Player2.getLocalPlayer())) {
            clearTargets(false);
            return;
        }
        // The distance test is per axis: with the object at x 100, a player at 70 (30 apart)
        // moves, while one at 80 (20 apart) does not, unless y is more than 22 apart.
        if (World.findByType(5) != null && (Math.abs(World.findByType(5).posX - Player2.getLocalPlayer().posX) > 22 || Math.abs(World.findByType(5).posY - Player2.getLocalPlayer().posY) > 22)) {
            Player2.moveTo(World.findByType(5).posX, World.findByType(5).posY);
        }
        World.getActions().select(4);
        // Nothing is sent unless at least one slot is free.
        if (GameBot.countEmptySlots() > 0) {
            for (int i = 0; i < Player2.getLocalPlayer().items.length; ++i) {
                final GameItem slot = Player2.getLocalPlayer().items[i];
                if (this.targetId == -1) {
                    if (slot != null) {
                        ServerLink.getInstance().sendByteG(slot.rank);
                        BotController.sleepMs(10L);
                    }
                }
                else if (slot != null && slot.definition.typeId == this.targetId) {
                    ServerLink.getInstance().sendByteG(slot.rank);
                    BotController.sleepMs(10L);
                }
            }
        }
        BotController.sleepMs(1000L);
        GameBot.activeState = null;
    }
}
