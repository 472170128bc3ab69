package game2;

/** GameController under the name AutoPlayer calls it by (findPlayer, sleep; parseInt and toggle as it names them). */
public final class Util extends GameController {
    public static int parseInt(String text) {
        return parseIntOrDefault(text);
    }

    public static boolean toggle(boolean enabled, String message, String key) {
        return logEvent(enabled, message, key);
    }
}
