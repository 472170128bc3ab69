package app.game;

import java.util.Random;

/** Small helpers: links, confirmations, random numbers and text templates. */
public final class GameUtil {
    private static Random random = new Random();

    public static void openUrl(String url) {
        GameMidlet.openLink(url);
    }

    /** A confirmed request: the text goes to the server under the request's id. */
    public static void confirmAction(String text, short id) {
        PacketSender.getInstance().sendShortText(id, text);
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
