package app.game3;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Starts the connection thread, and sends the premium SMS of a payment on a thread of its own: ok fires when it
// went, failed when the device could not send it.
public final class SmsLauncher implements Runnable {
    private final String number;
    private final String text;
    private final MenuItem okItem;
    private final MenuItem failItem;

    private SmsLauncher(String number, String text, MenuItem okItem, MenuItem failItem) {
        this.number = number;
        this.text = text;
        this.okItem = okItem;
        this.failItem = failItem;
    }

    public static void startWorker() {
        NetConnection connection = NetConnection.getInstance();
        if (connection.connectThread != null && !connection.connectThread.isAlive()) {
            connection.connectThread.start();
        }
    }

    public static void startSending(String number, String text, MenuItem okItem, MenuItem failItem) {
        new Thread(new SmsLauncher(number, text, okItem, failItem)).start();
    }

    @Override
    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + this.number);
            TextMessage message = (TextMessage) connection.newMessage("text"); // JSR 120 TEXT_MESSAGE
            message.setPayloadText(this.text);
            connection.send(message);
            this.okItem.fire();
        } catch (Throwable t) {
            this.failItem.fire();
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
