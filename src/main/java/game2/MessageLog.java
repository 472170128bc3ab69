package game2;

/** Private messages the bot sent or received: a chat tab per partner. */
public final class MessageLog {
    private static MessageLog instance;

    public static MessageLog getInstance() {
        if (instance == null) {
            instance = new MessageLog();
        }
        return instance;
    }

    public final void add(String partner, String from, String text) {
        OptionsMenu2.getInstance().addTabEntry(partner, from, text);
    }
}
