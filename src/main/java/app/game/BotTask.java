/*
 * Runs a bounded reconnect-and-login loop on its own thread. Each pass shuts down the current
 * session, waits, reconnects, and logs in with stored credentials; unless a countdown is pending,
 * it then sends the selected name. The static initializer fills the console messages once through
 * initStrings and decodeString. The wait before each reconnect lives in delaySteps[1], which the
 * constructor seeds and run rewrites after each pass that will be followed by another. run shares
 * static state with GameScreen and BotController, and the loop ends when BotController.running is
 * false, the current screen is Game.instance, or ten passes have run.
 */
package app.game;

public class BotTask implements Runnable {

    // ── Static strings (decoded at runtime) ─────────────────────────────────

    private static String attemptPrefix;
    private static String nameSentMessage;
    private static String otherScreenLabel;
    private static String statusPrefix;
    private static String loginMessage;
    private static String defaultDelayMessage;
    private static String closingSessionMessage;
    private static String stoppedMessage;
    private static String countdownPrefix;
    private static String errorPrefix;
    private static String matchedScreenLabel;
    private static String nextDelayPrefix;
    private static String sendNameMessage;
    private static String statusSeparator;
    private static String delayPrefix;
    private static String countdownSuffix;
    private static String submitScoreMessage;
    private static String waitLoginMessage;
    private static String tooManyRetriesMessage;
    private static String loginParam;
    private static String attemptSuffix;

    // ── Timing table ─────────────────────────────────────────────────────────

    public static int[] delaySteps;

    // ── Static initializer ───────────────────────────────────────────────────

    static {
        initStrings();
        // Slot 1 holds the seconds run sleeps before each reconnect; in the shown code slot 0 is
        // read only by the constructor, where -1 selects the longer first wait.
        delaySteps = new int[2];
        new SyncVector();
    }

    // ── Constructor ──────────────────────────────────────────────────────────

    BotTask() {
        // A value of -1 in slot 0 makes the first pass wait 3 seconds, the same as run's later
        // fallback; any other value, including the default 0, gives 1 second.
        if (delaySteps[0] == -1) {
            delaySteps[1] = 3;
        } else {
            delaySteps[1] = 1;
        }
    }

    // ── String decryptor ────────────────────────────────────────────────────

    private static void initStrings() {
        // Every message field is assigned here once, before any BotTask exists, because the static
        // initializer calls this first; an array failing decodeString's length or checksum test
        // leaves its field as an empty string rather than null.
        tooManyRetriesMessage = decodeString(new byte[]{});
        attemptPrefix = decodeString(new byte[]{});
        byte[] data1 = new byte[6];
        data1[0] = (byte) 42;
        data1[2] = (byte) 24;
        data1[3] = (byte) -6;
        data1[4] = (byte) 120;
        data1[5] = (byte) 125;
        attemptSuffix = decodeString(data1);
        closingSessionMessage = decodeString(new byte[]{});
        delayPrefix = decodeString(new byte[]{});
        submitScoreMessage = decodeString(new byte[]{});
        loginMessage = decodeString(new byte[]{});
        loginParam = decodeString(new byte[]{});
        waitLoginMessage = decodeString(new byte[]{});
        byte[] data2 = new byte[26];
        data2[0] = (byte) 119;
        data2[1] = (byte) -19;
        data2[2] = (byte) 96;
        data2[3] = (byte) -59;
        data2[4] = (byte) 95;
        data2[5] = (byte) -72;
        data2[6] = (byte) -42;
        data2[7] = (byte) 86;
        data2[8] = (byte) -77;
        data2[9] = (byte) -6;
        data2[10] = (byte) 41;
        data2[12] = (byte) 33;
        data2[13] = (byte) -45;
        data2[14] = (byte) -105;
        data2[15] = (byte) 125;
        data2[16] = (byte) -6;
        data2[17] = (byte) 14;
        data2[18] = (byte) -67;
        data2[19] = (byte) 14;
        data2[20] = (byte) 74;
        data2[21] = (byte) -63;
        data2[22] = (byte) -83;
        data2[23] = (byte) -58;
        data2[24] = (byte) -116;
        data2[25] = (byte) -78;
        sendNameMessage = decodeString(data2);
        nameSentMessage = decodeString(new byte[]{});
        countdownPrefix = decodeString(new byte[]{});
        countdownSuffix = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        byte[] data3 = new byte[41];
        data3[0] = (byte) 119;
        data3[1] = (byte) -19;
        data3[2] = (byte) 96;
        data3[3] = (byte) -59;
        data3[4] = (byte) 95;
        data3[5] = (byte) -72;
        data3[6] = (byte) -42;
        data3[7] = (byte) 86;
        data3[8] = (byte) -77;
        data3[9] = (byte) -6;
        data3[10] = (byte) 41;
        data3[12] = (byte) -33;
        data3[13] = (byte) -62;
        data3[14] = (byte) -107;
        data3[15] = (byte) 127;
        data3[16] = (byte) -6;
        data3[17] = (byte) 14;
        data3[18] = (byte) -70;
        data3[19] = (byte) -8;
        data3[20] = (byte) 80;
        data3[21] = (byte) -117;
        data3[22] = (byte) -20;
        data3[23] = (byte) 17;
        data3[24] = (byte) -14;
        data3[25] = (byte) -54;
        data3[26] = (byte) -93;
        data3[27] = (byte) 57;
        data3[28] = (byte) -99;
        data3[29] = (byte) 22;
        data3[30] = (byte) -91;
        data3[31] = (byte) 45;
        data3[32] = (byte) 56;
        data3[33] = (byte) 100;
        data3[34] = (byte) -91;
        data3[35] = (byte) -52;
        data3[36] = (byte) -115;
        data3[37] = (byte) 106;
        data3[38] = (byte) -81;
        data3[39] = (byte) 118;
        data3[40] = (byte) -86;
        nextDelayPrefix = decodeString(data3);
        defaultDelayMessage = decodeString(new byte[]{});
        statusPrefix = decodeString(new byte[]{});
        statusSeparator = decodeString(new byte[]{});
        matchedScreenLabel = decodeString(new byte[]{});
        otherScreenLabel = decodeString(new byte[]{});
        stoppedMessage = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum and "" is returned on mismatch.
    private static String decodeString(byte[] encoded) {
        // At least the two trailing checksum bytes are required; shorter input returns an empty
        // result.
        if (encoded.length < 2) return "";
        int len = encoded.length - 2;
        byte[] buf = new byte[len];
        // Fixed 16-byte key; the index expressions below mask with 0xF, so every position maps
        // into it.
        byte[] key = new byte[16];
        key[0] = (byte) -111;
        key[1] = (byte) 63;
        key[3] = (byte) -101;
        key[4] = (byte) 2;
        key[5] = (byte) -32;
        key[6] = (byte) -34;
        key[7] = (byte) -63;
        key[8] = (byte) 5;
        key[9] = (byte) 111;
        key[10] = (byte) 113;
        key[11] = (byte) -71;
        key[12] = (byte) 16;
        key[13] = (byte) -65;
        key[14] = (byte) 94;
        key[15] = (byte) 58;
        byte[] keyRef = key;
        for (int j = 0; j < len; j++) {
            // Each output byte XORs the input byte with j*13 and with the key byte at (j*7+3) mod
            // 16, then subtracts the key byte at j mod 16, all kept to 8 bits; equal input bytes
            // at different positions therefore give different output.
            buf[j] = (byte) (
                ((encoded[j] & 0xFF)
                ^ (j * 13 & 0xFF)
                ^ (keyRef[j * 7 + 3 & 0xF] & 0xFF))
                - (keyRef[j & 0xF] & 0xFF) & 0xFF
            );
        }
        // Rolling hash over the decoded bytes, multiplied by 31 per step and kept to 16 bits;
        // decoded bytes 65 then 66 give 65*31+66 = 2081.
        int checksum = 0;
        for (int h = 0; h < len; h++) {
            checksum = (checksum * 31 + (buf[h] & 0xFF)) & 0xFFFF;
        }
        // The two trailing bytes form the expected value high byte first.
        int expected = (encoded[len] & 0xFF) << 8 | encoded[len + 1] & 0xFF;
        if (checksum != expected) return "";
        // The charset-name constructor declares a checked exception even though every JVM supports
        // UTF-8; the catch maps any failure to an empty result.
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ── Main run loop ────────────────────────────────────────────────────────

    @Override
    public void run() {
        // The counter is incremented before each pass, so the eleventh increment stops the loop
        // after ten passes, whether they failed or not.
        int retryCount = 0;
        while (true) {
            retryCount++;
            if (retryCount > 10) {
                System.out.println(tooManyRetriesMessage);
                break;
            }
            try {
                System.out.println(attemptPrefix + retryCount + attemptSuffix);
                // The old session is shut down and the delay served before connectToServer opens a
                // new connection.
                GameScreen.prepareReconnect();
                System.out.println(closingSessionMessage);
                NetworkManager.getInstance().shutdownSession();
                System.out.println(delayPrefix + delaySteps[1] + "");
                // delaySteps[1] is in seconds; a value of 3 becomes a 3000 ms sleep.
                BotController.sleepQuietly(delaySteps[1] * 1000L);
                System.out.println(submitScoreMessage);
                GameScreen.connectToServer(5);
                System.out.println(loginMessage);
                // Credentials are read from static fields of MenuScreen2 at the moment of the
                // call, so they must be set before this pass runs.
                PacketSender.getInstance().sendLoginRequest(
                    MenuScreen2.userId, 
                    MenuScreen2.password, 
                    loginParam
                );
                System.out.println(waitLoginMessage);
                // Waits with a 15000 ms limit; a positive GameScreen.countdownSeconds seen right
                // after it skips sending the name, and the countdown is only logged.
                BotController.waitForNotify(15000L);

                if (GameScreen.countdownSeconds <= 0) {
                    System.out.println(sendNameMessage);
                    // Sends SlotMenuScreen.selectedName, then waits up to 5000 ms before the pass
                    // is judged below.
                    PacketSender.getInstance().sendMarkedText(SlotMenuScreen.selectedName);
                    System.out.println(nameSentMessage);
                    BotController.waitForNotify(5000L);
                } else {
                    System.out.println(
                        countdownPrefix 
                        + GameScreen.countdownSeconds 
                        + countdownSuffix
                    );
                }
            } catch (Exception e) {
                // An exception ends only the current pass; control still reaches the delay and
                // exit checks, so a failed connect counts toward the ten-pass limit.
                System.out.println(errorPrefix + e.getMessage());
                e.printStackTrace();
            }

            // The next delay is set only when another pass will follow. A countdown of 20 sets
            // delaySteps[1] to 20, so the next pass sleeps 20000 ms, and zeroing the countdown
            // lets that pass send the name unless a new countdown arrives.
            if (BotController.running && GameScreen.currentScreen != Game.instance) {
                if (GameScreen.countdownSeconds > 0) {
                    delaySteps[1] = GameScreen.countdownSeconds;
                    GameScreen.countdownSeconds = 0;
                    System.out.println(nextDelayPrefix + delaySteps[1] + "");
                } else {
                    // Without a countdown, the next pass waits a fixed 3 seconds.
                    delaySteps[1] = 3;
                    System.out.println(defaultDelayMessage);
                }
            }

            System.out.println(
                statusPrefix 
                + BotController.running 
                + statusSeparator 
                + (GameScreen.currentScreen == Game.instance ? matchedScreenLabel : otherScreenLabel)
            );

            // The loop ends when BotController.running was cleared or the current screen is now
            // Game.instance; otherwise another pass starts.
            if (!BotController.running || GameScreen.currentScreen == Game.instance) {
                break;
            }
        }
        System.out.println(stoppedMessage);
        // Cleared on each way out of the loop, including the ten-pass limit.
        BotController.running = false;
    }
}
