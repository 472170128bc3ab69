package game3;

/** Short notices about an actor (shown in the game's message list). */
public final class Notifier {
    static {
        new ObjectList();
    }

    public static void post(String text, int kind, Actor about) {
        String name = about == null ? "" : about.name;
        Game.messages.addElement(kind == 0 ? text : name + text);
        if (Game.messages.size() > 20) {
            Game.messages.removeElementAt(0);
        }
    }
}
