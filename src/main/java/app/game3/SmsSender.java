package app.game3;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends one SMS of a payment; ok fires when it went, failed fires when the device could not send it.
final class SmsSender implements Runnable {
    private final String number;
    private final String text;
    private final MenuItem okItem;
    private final MenuItem failItem;

    SmsSender(String number, String text, MenuItem okItem, MenuItem failItem) {
        this.number = number;
        this.text = text;
        this.okItem = okItem;
        this.failItem = failItem;
    }

    @Override
    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + this.number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.class.getName());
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
