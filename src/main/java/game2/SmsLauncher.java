package game2;

/**
 * Starts the connect thread of the connection, and sends a text message on its own thread (SmsSender),
 * which activates ok or fail. Where the device has no messaging API the send fails at once (fail).
 */
public final class SmsLauncher {
    public static void startWorker() {
        NetworkClient.getInstance().checkThread.start();
    }

    public static void sendAsync(String number, String text, MenuItem ok, MenuItem fail) {
        try {
            new Thread(new SmsSender(number, text, ok, fail)).start();
        } catch (Throwable noMessaging) {
            noMessaging.printStackTrace();
            fail.activate();
        }
    }
}
