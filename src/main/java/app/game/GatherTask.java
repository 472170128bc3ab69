/*
 * An AutoPilot task that, when the player holds units of the given kind, approaches the named
 * player and sends an action to them at most every 5 seconds. It then selects up to 12 matching
 * units for the active game action. After a 5-second wait it sends sendEmptyQ, clears those units'
 * inventory slots, and blocks until the game is no longer active. Without such units it posts
 * gatherMessage and clears GameLoop.currentState.
 */
package app.game;

public class GatherTask extends AutoPilot {
    private static String gatherMessage;
    private String targetName;
	
    private int level;
	private long lastActionTime;
    private static String labelPrefix;

    static {
        initStrings();
        new SyncVector();
    }

    public GatherTask(String targetName, int level) {
        super.reset();
		this.targetName = targetName;
		this.level = level;
    }

	@Override
	public String toString() {
		return new StringBuilder(labelPrefix).append(level).append("/").append(targetName).toString();
	}

    @Override
    protected void onSetup() {
        if (isAvailable(Player.getLocalPlayer())) {
            super.resetTargeting(false);
            return;
        }
        if (GameLoop.hasUnitOfKind(level)) {
            Unit[] units = new Unit[12];
            Player target;
            if ((target = BotController.findPlayerByName(targetName)) != null) {
                int dx = Math.abs(target.posX - Player.getLocalPlayer().posX);
                int dy = Math.abs(target.posY - Player.getLocalPlayer().posY);
                // Within 50 on both axes it sends sendCodeO, throttled by lastActionTime to once
                // per 5 seconds. Farther away it walks toward the target.
                if (dx <= 50 && dy <= 50) {
                    if (System.currentTimeMillis() - lastActionTime >= 5000L) {
                        PacketSender.getInstance().sendCodeO(target.playerId);
                        lastActionTime = System.currentTimeMillis();
                    }
                } else {
                    Player.moveTo(target.posX, target.posY);
                }
            }

            if (Game.active) {
                // Caps the selection at 12: with 20 matching units avail is 12, and with 5 it is
                // 5.
                int avail = GameLoop.countUnitsOfKind(level) >= 12 ? 12 : GameLoop.countUnitsOfKind(level);
                Game.getState().actionState = 0;
                units = findUnits(avail, level);

                Game.selectedUnits = units;
                PacketSender.getInstance().sendUnitSelection(0, Game.selectedUnits);

                Game.getState().actionFlag = 1;
                long tInit = System.currentTimeMillis();
                // Polls every 100 ms for 5 seconds and abandons the pass if the game stops being
                // active.
                while (System.currentTimeMillis() - tInit < 5000L) {
                    BotController.sleepQuietly(100L);
                    if (!Game.active) {
                        return;
                    }
                }
                PacketSender.getInstance().sendEmptyQ();

                Game.getState().actionFlag = 1;
                System.currentTimeMillis();

                // Each selected unit's speed value is used as its inventory index, and that slot
                // is cleared locally after the selection is sent.
                for (int slot = 0; slot < 12; ++slot) {
                    if (units[slot] != null) {
                        int speed = units[slot].speed;
                        Player.getLocalPlayer().inventory[speed] = null;
                    }
                }

                // Blocks this task until Game.active turns false.
                while (Game.active) {
                    BotController.sleepQuietly(200L);
                }

            }
        } else {
            GameLoop.sendChat(gatherMessage);
            GameLoop.currentState = null;
        }
    }

    /**
     * Fills a 12-slot array from the start with non-copied units whose info.code equals level,
     * taking at most count of them. With count 3 and 5 matches, slots 0–2 are filled and the rest
     * stay null.
     */
    public Unit[] findUnits(int count, int level) {
        Unit[] inventory = Player.getLocalPlayer().inventory;
        Unit[] result = new Unit[12];
        int found = 0;
        for (int i = 0; i < inventory.length; ++i) {
            if (inventory[i] != null && inventory[i].info.code == level &&
                    !inventory[i].copied && count > 0) {
                result[found++] = inventory[i];
                --count;
            }
        }
        return result;
    }

    /**
     * Same XOR, key and rolling-sum check as the other string decoders. A checksum mismatch or a
     * decoding error gives "".
     */
    private static String decodeHString(byte[] data) {
        byte[] key  = new byte[]{};
        if (key.length == 0) return "";
        int len     = data.length - 2;
        byte[] buf  = new byte[len];
        for (int i = 0; i < len; i++) {
            int a = data[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = key[(i * 7 + 3) & 0xF] & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            buf[i] = (byte) (((a ^ b ^ c) - d) & 0xFF);
        }

        // 校验和验证
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc = (crc * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len+1] & 0xFF);
        if (crc != expected) return "";
        try { return new String(buf, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    private static void initStrings() {
        gatherMessage = decodeHString(new byte[]{});
        labelPrefix = decodeHString(new byte[]{});
    }
}
