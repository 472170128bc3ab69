/*
 * Sends one text message on its own thread through the wireless messaging API and reports the
 * result by firing one of two UI elements. The constructor stores the address, body, a log tag and
 * the two elements. run opens a message connection to the address, fills in a text message and
 * sends it.
 */
package game3;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lib.Connector;

final class SmsSender
implements Runnable {
    private final String body;
    private final UiElement onFailure;
    private final String address;
    private final UiElement onSuccess;
    private static String logPrefix;
    private static String messageType;
    private static String logSeparator;
    private final String tag;

    static {
        SmsSender.initStrings();
    }

    /**
     * tag is used only in the success log line.
     */
    SmsSender(String address, String body, String tag, UiElement onSuccess, UiElement onFailure) {
        this.address = address;
        this.body = body;
        this.tag = tag;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        int i = 0;
        while (i < length) {
            decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
            ++i;
        }
        int index = 0;
        int checksum = 0;
        while (index < length) {
            checksum = checksum * 31 + (decoded[index] & 255) & 65535;
            ++index;
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    public final void run() {
        try {
            MessageConnection messageConnection = (MessageConnection)Connector.open(this.address);
            TextMessage textMessage = (TextMessage)messageConnection.newMessage(messageType);
            textMessage.setAddress(this.address);
            textMessage.setPayloadText(this.body);
            messageConnection.send(textMessage);
            System.out.println(new StringBuilder(logPrefix).append(this.body).append(logSeparator).append(this.tag).toString());
            // onSuccess fires inside the try, so an exception thrown by its listener also fires
            // onFailure.
            this.onSuccess.fire();
            return;
        }
        catch (Exception e) {
            // Any failure while opening, casting or sending lands here. Both callbacks run on this
            // worker thread, not the UI thread, and do nothing when their action id is not
            // positive.
            this.onFailure.fire();
        }
        return;
    }

    private static void initStrings() {
        messageType = SmsSender.decodeString(new byte[]{});
        logPrefix = SmsSender.decodeString(new byte[]{});
        logSeparator = SmsSender.decodeString(new byte[]{});
    }
}
