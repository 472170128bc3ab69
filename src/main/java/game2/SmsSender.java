package game2;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends one text message, then activates ok, or fail when it could not be sent. */
public final class SmsSender implements Runnable {
    private final String number;
    private final String text;
    private final MenuItem ok;
    private final MenuItem fail;

    public SmsSender(String number, String text, MenuItem ok, MenuItem fail) {
        this.number = number;
        this.text = text;
        this.ok = ok;
        this.fail = fail;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) lib.Connector.open("sms://" + this.number);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(this.text);
            connection.send(message);
            this.ok.activate();
        } catch (Throwable e) {
            e.printStackTrace();
            this.fail.activate();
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
