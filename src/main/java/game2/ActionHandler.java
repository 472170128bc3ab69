/*
 * Drives a scripted sequence for the current player: player.type picks a stage from 0 to 8, with 9
 * or above meaning finished, and player.route.step picks the action within that stage. tick reads
 * the current target and code from World and handles the finished, untargetable and end-of-route
 * cases itself. Everything else goes to handle. Most actions send one message through
 * ServerActions and then block in WaitLock.waitForResume, so a call to handle makes at most one
 * such exchange. The label, finished message and matched frame name are set by decodeString in the
 * static initializer.
 */
package game2;

public class ActionHandler extends BotController {
    private static String label;
    /**
     * Frame name that stages 0 and 8 look for as the first entry of a sprite frame.
     */
    private static String targetName;
    /**
     * Message shown by tick once isFinished reports true.
     */
    private static String finishedLog;

    static {
        // Runs when the class loads, so the strings are set before toString, tick or handle can
        // read them.
        initStrings();
        new SyncVector();
    }

    public ActionHandler() {
        super.resetState();
    }

    /**
     * Performs the one action matching the player's stage and route step; a stage or step with no
     * branch does nothing and returns. Types 1 to 8 read player.route, and tick calls this only
     * after checking that route is not null.
     */
    public void handle(Player player, int target, byte code) {
        Job job;
        int index;
        switch (player.type) {
            case 0:
                // The table is indexed by code, so code must be a valid index into spriteTable.
                SpriteInfo sprite = MapObject.spriteTable[code];

                // Uses the position of the first frame whose first entry equals targetName as the
                // state value. If no frame matches, nothing is set, nothing is sent and there is
                // no wait.
                for (index = 0; index < sprite.frames.length; ++index) {
                    if (sprite.frames[index][0].equals(targetName)) {
                        World.setState(code, index, 0);
                        WaitLock.waitForResume();
                        return;
                    }
                }

                return;
            case 1:
                // Steps 0 to 4 send the code with the values 1, 0, 1, 2 and 0 in turn; only step 0
                // resets the World state first.
                if (player.route.step == 0) {
                    World.setState(code, 0, 0);
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 1) {
                    ServerActions.getInstance().sendTripleByte(code, 0, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 2) {
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 3) {
                    ServerActions.getInstance().sendTripleByte(code, 2, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 4) {
                    ServerActions.getInstance().sendTripleByte(code, 0, -1);
                    WaitLock.waitForResume();
                }

                return;
            case 2:
                if (player.route.step == 0) {
                    // Sends the progress of the first job whose template item is 194 and stops at
                    // that match. If no job matches, nothing is sent, but the wait still happens.
                    for (index = 0; index < player.jobs.length; ++index) {
                        if ((job = player.jobs[index]) != null && job.template.itemId == 194) {
                            ServerActions.getInstance().sendByteB(job.progress);
                            break;
                        }
                    }

                    WaitLock.waitForResume();
                } else if (player.route.step == 1) {
                    // collectItems and selectTarget run only when Config.current already equals
                    // 22; otherwise handleAction is called with 22 and nothing is collected on
                    // this call. Later stages use the same guard with other codes.
                    if (Config.current == 22) {
                        collectItems(-1);
                        selectTarget(0, 1);
                    } else {
                        handleAction(22, -1, -1, -1);
                    }
                }

                return;
            case 3:
                if (player.route.step == 0) {
                    // Sleeps two seconds before setting World state 4 and sending the triple with
                    // 9, 0 and 3.
                    GameController.sleep(2000L);
                    World.setState(4, 0, 0);
                    ServerActions.getInstance().sendTripleC(9, 0, 3);
                    WaitLock.waitForResume();
                } else if (player.route.step == 1) {
                    // Same first-match job search as stage 2, here for item 23.
                    for (index = 0; index < player.jobs.length; ++index) {
                        if ((job = player.jobs[index]) != null && job.template.itemId == 23) {
                            ServerActions.getInstance().sendByteB(job.progress);
                            break;
                        }
                    }

                    WaitLock.waitForResume();
                } else if (player.route.step == 2) {
                    if (Config.current == 23) {
                        collectItems(-1);
                        selectTarget(1, 1);
                    } else {
                        handleAction(23, -1, -1, -1);
                    }
                } else if (player.route.step == 3) {
                    if (Config.current == 23) {
                        collectItems(-1);
                        selectTarget(2, 1);
                    } else {
                        handleAction(23, -1, -1, -1);
                    }
                }

                return;
            case 4:
                if (player.route.step == 0) {
                    // Step 0 collects with -1, while steps 1 and 2 pass 209 and 210 to
                    // collectItems. Step 2 also switches the required code from 21 to 23.
                    if (Config.current == 21) {
                        collectItems(-1);
                        selectTarget(-1, 1);
                    } else {
                        handleAction(21, -1, -1, -1);
                    }
                } else if (player.route.step == 1) {
                    if (Config.current == 21) {
                        collectItems(209);
                        selectTarget(3, 1);
                    } else {
                        handleAction(21, -1, -1, -1);
                    }
                } else if (player.route.step == 2) {
                    if (Config.current == 23) {
                        collectItems(210);
                        selectTarget(4, 1);
                    } else {
                        handleAction(23, -1, -1, -1);
                    }
                }

                return;
            case 5:
                if (player.route.step == 0) {
                    if (Config.current == 20) {
                        collectItems(-1);
                        selectTarget(3, 1);
                    } else {
                        handleAction(20, -1, -1, -1);
                    }
                } else if (player.route.step == 1) {
                    if (Config.current == 20) {
                        // Step 1 collects item 211 and selects target 54, still under code 20.
                        collectItems(211);
                        selectTarget(54, 1);
                    } else {
                        handleAction(20, -1, -1, -1);
                    }
                }

                return;
            case 6:
                if (player.route.step == 0) {
                    if (Config.current == 26) {
                        collectItems(-1);
                        selectTarget(-1, 1);
                    } else {
                        handleAction(26, -1, -1, -1);
                    }
                } else if (player.route.step == 1) {
                    // Steps 1 to 3 call handleAction with -2 and the codes 2, 71 and 26, then
                    // sleep half a second each instead of waiting on WaitLock.
                    handleAction(2, -2, -1, -1);
                    GameController.sleep(500L);
                } else if (player.route.step == 2) {
                    handleAction(71, -2, -1, -1);
                    GameController.sleep(500L);
                } else if (player.route.step == 3) {
                    handleAction(26, -2, -1, -1);
                    GameController.sleep(500L);
                }

                return;
            case 7:
                // Stage 7 has sixteen steps. Step 0 is the guarded collect. Steps 1 to 15 send the
                // code with the values 1, 0, 1, 1, 2, 2, 0, 2, 2, 1, 0, 1, 2, 2, 1. Steps 1, 6 and
                // 11 reset the World state first, and step 1 also requests the target before that.
                if (player.route.step == 0) {
                    if (Config.current == 71) {
                        collectItems(-1);
                        selectTarget(-1, 1);
                    } else {
                        handleAction(71, -1, -1, -1);
                    }
                } else if (player.route.step == 1) {
                    handleAction(target, -2, -1, -1);
                    World.setState(code, 0, 0);
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 2) {
                    ServerActions.getInstance().sendTripleByte(code, 0, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 3) {
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 4) {
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 5) {
                    ServerActions.getInstance().sendTripleByte(code, 2, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 6) {
                    World.setState(code, 0, 0);
                    ServerActions.getInstance().sendTripleByte(code, 2, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 7) {
                    ServerActions.getInstance().sendTripleByte(code, 0, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 8) {
                    ServerActions.getInstance().sendTripleByte(code, 2, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 9) {
                    ServerActions.getInstance().sendTripleByte(code, 2, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 10) {
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 11) {
                    World.setState(code, 0, 0);
                    ServerActions.getInstance().sendTripleByte(code, 0, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 12) {
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 13) {
                    ServerActions.getInstance().sendTripleByte(code, 2, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 14) {
                    ServerActions.getInstance().sendTripleByte(code, 2, -1);
                    WaitLock.waitForResume();
                } else if (player.route.step == 15) {
                    ServerActions.getInstance().sendTripleByte(code, 1, -1);
                    WaitLock.waitForResume();

                }
                return;
            case 8:
                if (player.route.step == 0) {
                    if (Config.current == 26) {
                        collectItems(-1);
                        selectTarget(-1, 1);
                    } else {
                        handleAction(26, -1, -1, -1);
                    }
                } else {
                    // Every step after 0 takes this branch. It requests the target, clears the
                    // unit for code, then looks up targetName in that code's frames as stage 0
                    // does and sleeps one second after the wait. If no frame matches, it returns
                    // without waiting or sleeping.
                    handleAction(target, -2, -1, -1);
                    World.clearUnit(code);
                    SpriteInfo targetSprite = MapObject.spriteTable[code];

                    for (index = 0; index < targetSprite.frames.length; ++index) {
                        if (targetSprite.frames[index][0].equals(targetName)) {
                            World.setState(code, index, 0);
                            WaitLock.waitForResume();
                            GameController.sleep(1000L);
                            return;
                        }
                    }
                }
        }

    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        // The last two bytes of encoded hold the checksum, so only the first encoded.length - 2
        // bytes are decoded.
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        int i;
        for (i = 0; i < length; ++i) {
            // Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3)&15,
            // then has the key byte at i&15 subtracted, all modulo 256. Both key indexes cycle
            // through sixteen positions. For i = 2 the XOR uses 26 and key index 1, and the
            // subtraction uses key index 2.
            decoded[i] = (byte) (((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255)) & 255);
        }

        // i is reused as the checksum
        i = 0;

        for (int j = 0; j < length; ++j) {
            // Rolling hash over the decoded bytes, kept to 16 bits; decoded bytes 1 then 2 give 1
            // and then 1*31+2 = 33.
            i = (i * 31 + (decoded[j] & 255)) & '\uffff';
        }

        // The stored checksum is encoded[length] as the high byte and encoded[length+1] as the low
        // byte, so 33 would be stored as 0 followed by 33.
        if (i != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
            return "";
        } else {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is there for
                // the checked exception.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public boolean isFinished(Player player) {
        // Types below 9 are not finished; any type outside 0 to 8 reaches handle and matches no
        // case.
        if (player.type >= 9) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    protected void tick() {
        Player player = Player.currentPlayer();
        // When finished, tick shows finishedLog and sets AutoPlayer.currentState to null, taking
        // no other action.
        if (isFinished(player)) {
            AutoPlayer.showMessage(finishedLog);
            AutoPlayer.currentState = null;
        } else {
            byte target = World.currentTarget();
            byte code = World.currentCode();
            // The untargetable check comes before any route handling, so refreshBots runs instead
            // of any step.
            if (isUntargetable(player)) {
                refreshBots(false);
            } else if (player.route == null) {
                // When Config.current differs from target, handleAction is asked for the target.
                // Once they match, the code's state is reset, the code is sent with value 0, and
                // targetIndex is cleared to -1.
                if (Config.current != target) {
                    handleAction(target, -2, -1, -1);
                } else {
                    World.setState(code, 0, 0);
                    ServerActions.getInstance().sendTripleByte(code, 0, -1);
                    WaitLock.waitForResume();
                    targetIndex = -1;
                }
            } else if (player.route.step >= player.route.stops.length - 1) {
                if (Config.current != target) {
                    handleAction(target, -2, -1, -1);
                } else {
                    World.setState(code, 0, 0);
                    ServerActions.getInstance().sendTripleByte(code, 0, -1);
                    WaitLock.waitForResume();
                    targetIndex = -1;
                }
            } else {
                handle(player, target, code);
            }
        }
    }

    private static void initStrings() {
        targetName = decodeString(new byte[]{});
        finishedLog = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }
}
