/*
 * Party-support task for the AutoWalker framework. While its cached step and index match Config,
 * it revives a downed ally using a kind-4 tower item and, in chase mode, walks to the party leader
 * to use an eligible kind-2 tower item. Each action saves the local position, moves, pauses, sends
 * server messages, marks the tower as fired, uses the item and walks back. configure sets the
 * step, index and mode flags; while the step does not match Config, update passes input to
 * handleInput instead.
 */
package unnamed;

public final class ChaseTask extends AutoWalker {
    private boolean chaseEnabled;
    
    private boolean multiMode;
    
    private static String labelBoth;
    
    private static String labelMultiOnly;
    
    private static String labelDefault;
    
    /**
     * Time of the last revive; it limits revives to one every three seconds.
     */
    private long lastPickupTime = 0L;
    
    /**
     * Same decoding as the label texts need: each byte is XORed with idx*13 and a key byte, then
     * has a key byte subtracted, modulo 256. The result is checked against the 16-bit hash in the
     * last two bytes; a mismatch gives an empty string.
     */
    private static String decryptLabel(byte[] data) {
        int length = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int idx = 0; idx < length; idx++) {
            decoded[idx] = (byte) ((((data[idx] & 0xff) ^ ((idx * 13) & 0xff) ^
                (key[(idx * 7 + 3) & 0xf] & 0xff)) - (key[idx & 0xf] & 0xff)) & 0xff);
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
    
    /**
     * With both flags set it returns labelBoth, with only multiMode labelMultiOnly, and with chase
     * only or neither labelDefault.
     */
    @Override
    public final String toString() {
        if (this.chaseEnabled && this.multiMode) {
            return labelBoth;
        }
        if (this.multiMode) {
            return labelMultiOnly;
        }
        return labelDefault;
    }
    
    static {
    	initLabels();
        new SyncList();
    }
    
    private static void initLabels() {
        labelBoth = decryptLabel(new byte[] {});
        labelMultiOnly = decryptLabel(new byte[] {});
        labelDefault = decryptLabel(new byte[] {});
    }
    
    /**
     * True only while active and when the first ally entry belongs to someone other than the local
     * player.
     */
    public boolean hasForeignLeader() {
        if (this.active && World.allies.size() > 0 && ((Ally) World.allies.firstElement()).id != Player2.getLocalPlayer().playerId) {
            return true;
        }
        return false;
    }
    
    @Override
    public final void update() {
        if (isInactive(Player2.getLocalPlayer())) {
            clearTargets(true);
            return;
        }
        // For passive steps the target index is not compared; only the step has to match.
        if (this.cachedStep == Config.chaseStep && (this.passive || targetIndex == Config.chaseTargetIndex)) {
            GameBot.sendPeriodicStatus();
            final Player2 me = Player2.getLocalPlayer();
            // Reviving needs more than one ally and phase code 6.
            if (this.multiMode && World.allies.size() > 1 && me.phase.code == 6) {
                for (int i = 0; i < me.towers.size(); ++i) {
                    Tower t = null;
                    // Only the first kind-4 tower is considered; the break below ends the loop
                    // after it, whether or not a revive happened.
                    if ((t = (Tower)me.towers.elementAt(i)) != null && t.type.kind == 4) {
                        if (System.currentTimeMillis() - this.lastPickupTime > 3000L) {
                            for (int j = 0; j < World.allies.size(); ++j) {
                                final Ally ally = (Ally) World.allies.elementAt(j);
                                // Picks the first other ally that has a character with hp at or
                                // below zero, then returns after that one attempt.
                                if (ally.id != me.playerId && ally.character != null && ally.character.hp <= 0) {
                                    final int oldX = me.posX;
                                    final int oldY = me.posY;
                                    final Player2 target = ally.character;
                                    Player2.moveTo(target.posX, target.posY);
                                    BotController.sleepMs(500L);
                                    // The item is used only if, after the 500 ms pause, the downed
                                    // ally counts as inactive; either way the player walks back.
                                    if (isInactive(target)) {
                                        this.lastPickupTime = System.currentTimeMillis();
                                        ServerLink.getInstance().sendIntN(ally.id);
                                        t.lastFiredMs = System.currentTimeMillis();
                                        t.flashing = true;
                                        me.useItem(World.itemTypes[t.type.index], 0);
                                        BotController.sleepMs(1000L);
                                    }
                                    Player2.moveTo(oldX, oldY);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            final Player2 leader = (World.allies.size() > 0) ? ((Ally) World.allies.firstElement()).character : null;
            if (this.chaseEnabled && hasForeignLeader() && leader != null && me.phase.code == 6) {
                for (int i = 0; i < me.towers.size(); ++i) {
                    final Tower t = (Tower)me.towers.elementAt(i);
                    if (t != null && !t.isCoolingDown()) {
                        // Only kind-2 towers whose index lies outside 67 to 72 are used; the rest
                        // are passed over.
                        if (t.type.kind != 2 || (t.type.index >= 67 && t.type.index <= 72)) {
							
                        }
                        else {
                            final long now = System.currentTimeMillis();
                            for (int j = 0; j < leader.towers.size(); ++j) {
                                leader.towers.elementAt(j);
                            }
                            final int oldX2 = me.posX;
                            final int oldY2 = me.posY;
                            Player2.moveTo(leader.posX, leader.posY);
                            BotController.sleepMs(200L);
                            // Moves again toward the leader's position, read fresh after the 200
                            // ms pause, in case the leader has moved.
                            Player2.moveTo(leader.posX, leader.posY);
                            ServerLink.getInstance().sendShort41(t.type.index);
                            ServerLink.getInstance().sendKByte();
                            t.lastFiredMs = System.currentTimeMillis();
                            t.flashing = true;
                            me.useItem(World.itemTypes[t.type.index], 0);
                            BotController.sleepMs(1000L);
                            Player2.moveTo(oldX2, oldY2);
							// At most one tower is used per update.
							break;
                        }
                    }
                }
            }
        }
        else {
            // Passes the cached step and index to handleInput, with -1 for the two remaining
            // arguments.
            handleInput(this.cachedStep, targetIndex, -1, -1);
        }
    }
    
    /**
     * resetState runs first so earlier state is cleared; passive is then derived from the step
     * through Config.isPassive.
     */
    public final void configure(final int step, final int index, final boolean chase, final boolean multi) {
        super.resetState();
        this.cachedStep = step;
        targetIndex = index;
        this.passive = Config.isPassive(step);
        this.chaseEnabled = chase;
        this.multiMode = multi;
        this.active = true;
    }
}
