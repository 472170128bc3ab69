package app.game;

import java.util.Random;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Small helpers: links, confirmations, random numbers and text templates. */
public final class GameUtil {
    private static Random random = new Random();

    public static void openUrl(String url) {
        GameMidlet.openLink(url);
    }

    /** The SMS prompt's send (8883): the code id as an SMS to the number text, on its own thread; then 88827 (sent) or 88828 (failed). */
    public static void confirmAction(final String text, final short id) {
        new Thread() {
            public void run() {
                try {
                    MessageConnection connection = (MessageConnection) lib.Connector.open("sms://" + text);
                    TextMessage message = (TextMessage) connection.newMessage("text");
                    message.setPayloadText(String.valueOf(id));
                    connection.send(message);
                    connection.close();
                    new Button("", GameScreen.instance, 88827, null).dispatchAction();
                } catch (Throwable e) {
                    new Button("", GameScreen.instance, 88828, null).dispatchAction();
                }
            }
        }.start();
    }

    /** A random number from min to max, both included. */
    public static int randomBetween(int min, int max) {
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    /** text with every occurrence of token replaced by value. */
    public static String replaceAll(String text, String token, String value) {
        if (text == null || token.length() == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int i;
        while ((i = text.indexOf(token, start)) >= 0) {
            sb.append(text.substring(start, i)).append(value);
            start = i + token.length();
        }
        sb.append(text.substring(start));
        return sb.toString();
    }
}
