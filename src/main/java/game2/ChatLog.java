package game2;

/** The bot's lines in the chat: a line goes into the chat tab of its channel, said by the given player. */
public final class ChatLog {
    public static void add(String text, int channel, Player from) {
        SyncVector tabs = OptionsMenu2.getInstance().tabs;
        for (int i = 0; i < tabs.size(); i++) {
            Contact tab = (Contact) tabs.elementAt(i);
            if (tab.state == channel) {
                tab.addLabeled(from == null ? "" : from.name, text);
                return;
            }
        }
    }
}
