/*
 * Runs a scripted multi-stage task for the local player, one step per pass. onSetup is the entry
 * point for each pass. It stops with a chat message once the player's stage reaches 9 and defers
 * to resetTargeting while isAvailable holds. When there is no pending action, or its last step has
 * been reached, it returns to the target level and sends a closing triple; otherwise it hands off
 * to applyAction. applyAction dispatches on player.stage and pendingAction.step and performs a
 * single action, usually blocking on ThreadGate.waitForWake before returning. Whether to act or to
 * travel first is decided by comparing Config.currentLevel with the level each step needs.
 */
package app.game;

public class ActionHandler extends AutoPilot {
    private static String displayName;
    private static String targetTextureName;
    private static String finishedMessage;

    static {
        // initStrings runs in the static initializer, so all three strings are set before any
        // instance's toString or onSetup reads them.
        initStrings();
        new SyncVector();
    }

    /**
     * Only calls the inherited reset, so a new handler starts from AutoPilot's default state.
     */
    public ActionHandler() {
        super.reset();
    }

    /**
     * Performs one step of the current stage and returns; onSetup calls it again on the next pass,
     * and the step counter is never changed here, so advancing pendingAction.step is left to other
     * code. Stages outside 0 to 8, and steps without a branch, fall through and do nothing. Most
     * branches block on ThreadGate.waitForWake, while travel branches return right after
     * tryAction.
     */
    public void applyAction(final Player player, final int level, final byte sub) {
        switch (player.stage) {
            case 0: {
                // sub is a byte used as an array index, so a negative value throws
                // ArrayIndexOutOfBoundsException.
                final TileDef tileDef = UnitSprite.templates[sub];
                // Selects the index of the first texture row whose first column equals
                // targetTextureName; if no row matches, it returns without waiting and the next
                // call tries again.
                for (int i = 0; i < tileDef.textures.length; ++i) {
                    if (tileDef.textures[i][0].equals(ActionHandler.targetTextureName)) {
                        Game.select(sub, i, 0);
                        ThreadGate.waitForWake();
                        return;
                    }
                }
                return;
            }
            case 1: {
                // Steps 0 to 4 send the second values 1, 0, 1, 2, 0 in turn; only step 0 selects
                // before sending.
                if (player.pendingAction.step == 0) {
                    Game.select(sub, 0, 0);
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 1) {
                    PacketSender.getInstance().sendByteTriple(sub, 0, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 2) {
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 3) {
                    PacketSender.getInstance().sendByteTriple(sub, 2, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 4) {
                    PacketSender.getInstance().sendByteTriple(sub, 0, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                break;
            }
            case 2: {
                if (player.pendingAction.step == 0) {
                    // Sends the speed of the first inventory unit whose code is 194; if there is
                    // none, nothing is sent, but the call still waits for a wake.
                    for (int j = 0; j < player.inventory.length; ++j) {
                        final Unit unit;
                        if ((unit = player.inventory[j]) != null && unit.info.code == 194) {
                            PacketSender.getInstance().sendByteB(unit.speed);
                            break;
                        }
                    }
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 1) {
                    // Travel-or-act pattern used from here on: when already on the wanted level,
                    // it visits nearby items and then calls attackOrPathTo with the given index;
                    // otherwise tryAction heads for that level, and the same step repeats on later
                    // calls until the player arrives.
                    if (Config.currentLevel == 22) {
                        visitNearbyItems(-1);
                        attackOrPathTo(0, 1);
                    } else {
                        tryAction(22, -1, -1, -1);
                    }
                    return;
                }
                break;
            }
            case 3: {
                if (player.pendingAction.step == 0) {
                    // The two-second pause blocks the calling thread before the selection is made.
                    BotController.sleepQuietly(2000L);
                    Game.select(4, 0, 0);
                    PacketSender.getInstance().sendByteShortOptional(9, 0, 3);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 1) {
                    for (int k = 0; k < player.inventory.length; ++k) {
                        final Unit unit2;
                        // Same lookup as in stage 2, but for unit code 23.
                        if ((unit2 = player.inventory[k]) != null && unit2.info.code == 23) {
                            PacketSender.getInstance().sendByteB(unit2.speed);
                            break;
                        }
                    }
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 2) {
                    if (Config.currentLevel == 23) {
                        visitNearbyItems(-1);
                        attackOrPathTo(1, 1);
                    } else {
                        tryAction(23, -1, -1, -1);
                    }
                    return;
                }
                // Steps 2 and 3 differ only in the index passed to attackOrPathTo, 1 and then 2,
                // both on level 23.
                if (player.pendingAction.step == 3) {
                    if (Config.currentLevel == 23) {
                        visitNearbyItems(-1);
                        attackOrPathTo(2, 1);
                    } else {
                        tryAction(23, -1, -1, -1);
                    }
                    return;
                }
                break;
            }
            case 4: {
                if (player.pendingAction.step == 0) {
                    if (Config.currentLevel == 21) {
                        visitNearbyItems(-1);
                        attackOrPathTo(-1, 1);
                    } else {
                        tryAction(21, -1, -1, -1);
                    }
                    return;
                }
                if (player.pendingAction.step == 1) {
                    if (Config.currentLevel == 21) {
                        // Unlike step 0, this visit passes 209 instead of -1; step 2 does the same
                        // with 210 on level 23.
                        visitNearbyItems(209);
                        attackOrPathTo(3, 1);
                    } else {
                        tryAction(21, -1, -1, -1);
                    }
                    return;
                }
                if (player.pendingAction.step == 2) {
                    if (Config.currentLevel == 23) {
                        visitNearbyItems(210);
                        attackOrPathTo(4, 1);
                    } else {
                        tryAction(23, -1, -1, -1);
                    }
                    return;
                }
                break;
            }
            case 5: {
                if (player.pendingAction.step == 0) {
                    if (Config.currentLevel == 20) {
                        visitNearbyItems(-1);
                        attackOrPathTo(3, 1);
                    } else {
                        tryAction(20, -1, -1, -1);
                    }
                    return;
                }
                if (player.pendingAction.step == 1) {
                    if (Config.currentLevel == 20) {
                        visitNearbyItems(211);
                        attackOrPathTo(54, 1);
                    } else {
                        tryAction(20, -1, -1, -1);
                    }
                    return;
                }
                break;
            }
            case 6: {
                if (player.pendingAction.step == 0) {
                    if (Config.currentLevel == 26) {
                        visitNearbyItems(-1);
                        attackOrPathTo(-1, 1);
                    } else {
                        tryAction(26, -1, -1, -1);
                    }
                    return;
                }
                if (player.pendingAction.step == 1) {
                    // Steps 1 to 3 call tryAction with -2 for levels 2, 71 and 26, and pause 500
                    // ms instead of waiting for a wake.
                    tryAction(2, -2, -1, -1);
                    BotController.sleepQuietly(500L);
                    return;
                }
                if (player.pendingAction.step == 2) {
                    tryAction(71, -2, -1, -1);
                    BotController.sleepQuietly(500L);
                    return;
                }
                if (player.pendingAction.step == 3) {
                    tryAction(26, -2, -1, -1);
                    BotController.sleepQuietly(500L);
                    return;
                }
                break;
            }
            case 7: {
                if (player.pendingAction.step == 0) {
                    if (Config.currentLevel == 71) {
                        visitNearbyItems(-1);
                        attackOrPathTo(-1, 1);
                    } else {
                        tryAction(71, -1, -1, -1);
                    }
                    return;
                }
                if (player.pendingAction.step == 1) {
                    // Heads for the target level, then selects and sends. Steps 2 to 15 send the
                    // second values 0, 1, 1, 2, 2, 0, 2, 2, 1, 0, 1, 2, 2, 1, and reselect first
                    // at steps 6 and 11.
                    tryAction(level, -2, -1, -1);
                    Game.select(sub, 0, 0);
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 2) {
                    PacketSender.getInstance().sendByteTriple(sub, 0, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 3) {
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 4) {
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 5) {
                    PacketSender.getInstance().sendByteTriple(sub, 2, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 6) {
                    Game.select(sub, 0, 0);
                    PacketSender.getInstance().sendByteTriple(sub, 2, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 7) {
                    PacketSender.getInstance().sendByteTriple(sub, 0, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 8) {
                    PacketSender.getInstance().sendByteTriple(sub, 2, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 9) {
                    PacketSender.getInstance().sendByteTriple(sub, 2, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 10) {
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 11) {
                    Game.select(sub, 0, 0);
                    PacketSender.getInstance().sendByteTriple(sub, 0, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 12) {
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 13) {
                    PacketSender.getInstance().sendByteTriple(sub, 2, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 14) {
                    PacketSender.getInstance().sendByteTriple(sub, 2, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                if (player.pendingAction.step == 15) {
                    PacketSender.getInstance().sendByteTriple(sub, 1, -1);
                    ThreadGate.waitForWake();
                    return;
                }
                break;
            }
            case 8: {
                if (player.pendingAction.step == 0) {
                    if (Config.currentLevel == 26) {
                        visitNearbyItems(-1);
                        attackOrPathTo(-1, 1);
                    } else {
                        tryAction(26, -1, -1, -1);
                    }
                    return;
                }
                // Every step other than 0 lands here: it heads to the target level, prepares sub,
                // then selects the row matching targetTextureName as in stage 0 and sleeps one
                // second after the wake; with no match it breaks without waiting.
                tryAction(level, -2, -1, -1);
                Game.prepare(sub);
                final TileDef tileDef2 = UnitSprite.templates[sub];
                for (int l = 0; l < tileDef2.textures.length; ++l) {
                    if (tileDef2.textures[l][0].equals(ActionHandler.targetTextureName)) {
                        Game.select(sub, l, 0);
                        ThreadGate.waitForWake();
                        BotController.sleepQuietly(1000L);
                        return;
                    }
                }
                break;
            }
        }
    }

    // Decodes an encoded string; yields an empty string when the trailing checksum does not match.
    private static String decodeString(final byte[] array) {
        final byte[] array3 = {};
        if (array3.length == 0) return "";
        // The final two bytes hold the checksum, so the payload length n is the array length minus
        // 2.
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte)((array[i] & 0xFF ^ i * 13 & 0xFF ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            // Rolling 16-bit hash: each payload byte is added to 31 times the running value, and
            // only the low 16 bits are kept.
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        // The stored checksum is read big-endian, with the high byte at index n and the low byte
        // at n + 1.
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Each of the three fields is decoded from its own byte array.
     */
    private static void initStrings() {
        ActionHandler.targetTextureName = decodeString(new byte[0]);
        ActionHandler.finishedMessage = decodeString(new byte[0]);
        ActionHandler.displayName = decodeString(new byte[0]);
    }

    /**
     * Stage 9 and above counts as finished; applyAction has branches only for stages 0 to 8.
     */
    public boolean isFinished(final Player player) {
        if (player.stage >= 9) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return ActionHandler.displayName;
    }

    @Override
    protected void onSetup() {
        // Checks run in a fixed order: finished first, then availability, then the pending-action
        // state.
        final Player current = Player.getLocalPlayer();
        if (isFinished(current)) {
            GameLoop.sendChat(ActionHandler.finishedMessage);
            // Clearing GameLoop.currentState to null follows the finished message, so the loop no
            // longer holds this state.
            GameLoop.currentState = null;
            return;
        }
        // Target level and sub are read on every pass, so a changed target takes effect on the
        // next call.
        final byte level = Game.getTargetLevel();
        final byte sub = Game.getTargetSub();
        // While isAvailable holds, the pass only resets targeting and sends nothing.
        if (isAvailable(current)) {
            resetTargeting(false);
            return;
        }
        // With no pending action, it travels to the target level, or once there selects sub, sends
        // (sub, 0, -1), waits, and sets targetLevel to -1.
        if (current.pendingAction == null) {
            if (Config.currentLevel != level) {
                tryAction(level, -2, -1, -1);
            } else {
                Game.select(sub, 0, 0);
                PacketSender.getInstance().sendByteTriple(sub, 0, -1);
                ThreadGate.waitForWake();
                super.targetLevel = -1;
            }
        } else if (current.pendingAction.step >= current.pendingAction.steps.length - 1) {
            if (Config.currentLevel != level) {
                tryAction(level, -2, -1, -1);
            } else {
                Game.select(sub, 0, 0);
                PacketSender.getInstance().sendByteTriple(sub, 0, -1);
                ThreadGate.waitForWake();
                super.targetLevel = -1;
            }
        } else {
            applyAction(current, level, sub);
        }
    }
}
