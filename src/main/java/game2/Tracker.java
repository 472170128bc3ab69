package game2;

import java.util.Hashtable;

/** Players the bot watches for, with the level at which it reports them. */
public final class Tracker {
    public static Hashtable watched = new Hashtable();

    public static void watch(String name, int level) {
        watched.put(name, new Integer(level));
    }

    public static void clear() {
        watched.clear();
    }

    /** Whether a player of the map is watched and has reached the level. */
    public static boolean isReported(Player player) {
        Integer level = (Integer) watched.get(player.name);
        return level != null && player.level >= level.intValue();
    }
}
