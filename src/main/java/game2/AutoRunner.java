/*
 * Runs a reconnect-and-login loop: each pass prepares the game screen, resets the network client,
 * sleeps, sends a status and the login details, then waits with a bounded timeout before reading
 * GameScreen.countdown. The public static retryState carries the delay between passes: the
 * constructor seeds retryState[1], and each pass rewrites it from GameScreen.countdown. The loop
 * stops after ten attempts, when Delay.running is false, or when GameScreen.currentScreen is
 * World.mainScreen, and it always clears Delay.running on the way out. Its log texts are static
 * fields filled once by decode in the static initializer.
 */
package game2;

/**
 * Repeats the reconnect and login sequence, up to ten attempts, while running
 * and not on the main screen.
 */
public class AutoRunner implements Runnable {

    private static String attemptsExceededText;
    private static String attemptPrefix;
    private static String attemptSuffix;
    private static String afterPrepareText;
    private static String delayPrefix;
    private static String afterDelayText;
    private static String beforeLoginText;
    private static String loginExtra;
    private static String afterLoginText;
    private static String noCountdownText;
    private static String afterMarkerText;
    private static String countdownPrefix;
    private static String countdownSuffix;
    private static String errorPrefix;
    private static String retryDelayPrefix;
    private static String defaultDelayText;
    private static String statusPrefix;
    private static String statusSeparator;
    private static String onMainScreenText;
    private static String offMainScreenText;
    private static String finishedText;

    // index 1 holds the delay in seconds before the next attempt
    public static int[] retryState = new int[2];

    /**
     * Seeds the first delay: 3 seconds when retryState[0] is -1, otherwise 1 second, replacing
     * whatever delay an earlier run left in retryState[1].
     */
    AutoRunner() {
        if (retryState[0] == -1) {
            retryState[1] = 3;
        } else {
            retryState[1] = 1;
        }
    }

    @Override
    public void run() {
        // Incremented before the limit check, so attempts 1 to 10 run the sequence and the
        // eleventh pass only logs and breaks.
        int i = 0;

        do {
            if (++i > 10) {
                System.out.println(attemptsExceededText);
                break;
            }

            try {
                System.out.println((new StringBuilder(attemptPrefix)).append(i).append(attemptSuffix).toString());
                GameScreen.prepareReconnect();
                System.out.println(afterPrepareText);
                NetworkClient.getInstance().reset();
                System.out.println((new StringBuilder(delayPrefix)).append(retryState[1]).append("").toString());

                // retryState[1] is in seconds; multiplying by the long 1000L makes the product a
                // long, so a large countdown cannot overflow int here.
                Delay.sleep(retryState[1] * 1000L);
                System.out.println(afterDelayText);
                GameScreen.sendStatus(5);
                System.out.println(beforeLoginText);
                ServerActions.getInstance().sendLoginDetails(MenuScreen2.playerName, MenuScreen2.serverName, loginExtra);
                System.out.println(afterLoginText);
                // The 15000 ms argument bounds the wait after login before GameScreen.countdown is
                // inspected.
                Delay.waitOnLock(15000L);

                // A countdown of zero or less means no wait was asked for, so a marker carrying
                // SlotSelectScreen.selectedName is sent with a shorter 5000 ms wait.
                if (GameScreen.countdown <= 0) {
                    System.out.println(noCountdownText);
                    ServerActions.getInstance().sendMarker(SlotSelectScreen.selectedName);
                    System.out.println(afterMarkerText);
                    Delay.waitOnLock(5000L);

                } else {

                    System.out.println((new StringBuilder(countdownPrefix)).append(GameScreen.countdown)
                        .append(countdownSuffix).toString());
                }

            } catch (Exception e) {
                // Any exception in the pass is logged and swallowed, so the delay update and loop
                // condition below still run.
                System.out.println((new StringBuilder(errorPrefix)).append(e.getMessage()).toString());
                e.printStackTrace();
            }

            // Same test as the loop condition, so the delay is only recomputed when another pass
            // will follow.
            if (Delay.running && GameScreen.currentScreen != World.mainScreen) {
                if (GameScreen.countdown > 0) {

                    // A positive countdown becomes the next delay and is then zeroed so it is not
                    // reused; for example, a countdown of 30 makes the next pass sleep 30000 ms.
                    retryState[1] = GameScreen.countdown;
                    GameScreen.countdown = 0;
                    System.out.println((new StringBuilder(retryDelayPrefix)).append(retryState[1])
                        .append("").toString());
                } else {
                    // Without a countdown the next attempt waits the fixed 3 seconds.
                    retryState[1] = 3;
                    System.out.println(defaultDelayText);
                }
            }

            System.out.println((new StringBuilder(statusPrefix))
                .append(Delay.running).append(statusSeparator)
                .append((GameScreen.currentScreen == World.mainScreen) ? onMainScreenText : offMainScreenText).toString());
        } while (Delay.running && GameScreen.currentScreen != World.mainScreen);
        System.out.println(finishedText);

        // Reached after a normal exit and after the attempt-limit break alike.
        Delay.running = false;
    }


    /*
     * Decodes an obfuscated string; the last two bytes hold a checksum of the
     * decoded text, and "" is returned when it does not match.
     */
    private static String decode(byte data[]) {
        // The last two bytes are check bytes, so an input needs at least two bytes to be
        // processed.
        if (data.length < 2) return "";
        int len = data.length - 2;
        byte[] result = new byte[len];

        byte KEY[] = new byte[] { -111, 63, 0, -101, 2 ,
            -32, -34, -63, 5, 111, 113, -71, 16, -65, 94, 58 };


        for (int i = 0; i < len; i++) {

            // Each output byte uses two table slots: k0 steps by 7 modulo 16 and k1 is i modulo
            // 16; for i = 1, k0 = 10 and k1 = 1.
            int k0 = ((i * 7) + 3) & 0x0f;
            int k1 = i & 0x0f;
            int key = (KEY[k0] & 0xff) ^ (i * 13 & 0xff);

            // The input byte is XORed with the mixed key, then the k1 table byte is subtracted,
            // and the result is masked back to 0..255.
            result[i] = (byte) (((data[i] & 0xff ^ key) - (KEY[k1] & 0xff)) & 0xff);
        }

        int CRC = 0;

        for (int i = 0; i < len; ++i) {
            int b = result[i] & 0xff;
            // Addition binds tighter than &, so this computes (CRC * 31 + b) mod 65536 over the
            // produced bytes.
            CRC = CRC * 31 + b & 0xFFFF;
        }

        int tailHigh = (data[ len ]) & 0xff;
        int tailLow = (data[ len + 1 ]) & 0xff;
        // The two trailing bytes form a big-endian 16-bit value that must equal the computed sum.
        int JUNK = tailHigh << 8 | tailLow;

        if (CRC != JUNK)
            return "";

        try {
            // The bytes are read as UTF-8; any failure yields "" instead of an exception.
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        byte INIT_KEY[] = { 42, 0, 24, -6, 120, 125 };

        byte SCRAMBLE_KEY[] = { 119, -19, 96, -59, 95, -72, -42, 86, -77, -6, 41, 0,
            33, -45, -105, 125, -6, 14, -67, 14, 74, -63, -83, -58, -116, -78 };

        byte SCRAMBLE_KEY2[] = { 119, -19, 96, -59, 95, -72, -42, 86, -77, -6, 41, 0,
            -33, -62, -107, 127, -6, 14, -70, -8, 80, -117, -20, 17, -14, -54, -93, 57,
            -99, 22, -91, 45, 56, 100, -91, -52, -115, 106, -81, 118, -86 };

        // Runs once at class load, so every log text is fixed before run() can execute.
        attemptsExceededText = decode(new byte[0]);
        attemptPrefix = decode(new byte[0]);
        attemptSuffix = decode(INIT_KEY);
        afterPrepareText = decode(new byte[0]);
        delayPrefix = decode(new byte[0]);
        afterDelayText = decode(new byte[0]);
        beforeLoginText = decode(new byte[0]);
        loginExtra = decode(new byte[0]);
        afterLoginText = decode(new byte[0]);

        noCountdownText = decode(SCRAMBLE_KEY);
        afterMarkerText = decode(new byte[0]);
        countdownPrefix = decode(new byte[0]);
        countdownSuffix = decode(new byte[0]);
        errorPrefix = decode(new byte[0]);

        retryDelayPrefix = decode(SCRAMBLE_KEY2);

        defaultDelayText = decode(new byte[0]);
        statusPrefix = decode(new byte[0]);
        statusSeparator = decode(new byte[0]);
        onMainScreenText = decode(new byte[0]);
        offMainScreenText = decode(new byte[0]);
        finishedText = decode(new byte[0]);

        // constructed for its side effects
        new SyncVector();
    }

}
