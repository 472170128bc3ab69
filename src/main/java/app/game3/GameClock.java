package app.game3;

import java.util.Calendar;

// The device clock for the scheduled tasks, and their on/off switches.
public final class GameClock {
    public static boolean active;
    public static boolean autoRelease;
    public static boolean paused;

    public static int currentCalendarField(int field) {
        return Calendar.getInstance().get(field);
    }

    // The category of the map the player is on.
    public static int levelCategory() {
        return Config.currentMap;
    }
}
