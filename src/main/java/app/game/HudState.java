package app.game;

/** Whether a modal panel of the in-game HUD is open (then the number keys do not move the player). */
public final class HudState {
    private static HudState instance = new HudState();
    public boolean modalOpen;

    public static HudState getInstance() {
        return instance;
    }
}
