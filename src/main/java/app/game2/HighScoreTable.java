package app.game2;

// The ranking the server last sent: names in rank order, with their levels.
public final class HighScoreTable {
    private static ObjectList names = new ObjectList();
    private static ObjectList levels = new ObjectList();

    public static void clear() {
        names.removeAllElements();
        levels.removeAllElements();
    }

    public static void add(String name, int level) {
        names.addElement(name);
        levels.addElement(new Integer(level));
    }

    // The ranking as "rank. name" lines.
    public static ObjectList getDisplayNames() {
        ObjectList lines = new ObjectList();
        for (int i = 0; i < names.size(); i++) {
            lines.addElement((i + 1) + ". " + names.elementAt(i));
        }
        return lines;
    }

    // The level of a ranked player, -1 when the player is not in the ranking.
    public static int getLevel(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.elementAt(i).equals(name)) {
                return ((Integer) levels.elementAt(i)).intValue();
            }
        }
        return -1;
    }
}
