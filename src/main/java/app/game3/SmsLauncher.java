package app.game3;

// Starts the connection thread, and sends the premium SMS of a payment (its reply key fires ok or failed).
public final class SmsLauncher {
    public static void startWorker() {
        NetConnection connection = NetConnection.getInstance();
        if (connection.connectThread != null && !connection.connectThread.isAlive()) {
            connection.connectThread.start();
        }
    }

    // The SMS API lives in its own class, so a device without it fails only the payment (unpaid), not the client.
    public static void startSending(String number, String text, MenuItem okItem, MenuItem failItem) {
        try {
            new Thread(new SmsSender(number, text, okItem, failItem)).start();
        } catch (Throwable t) {
            failItem.fire();
        }
    }
}
