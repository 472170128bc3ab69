package app.game;

/** An item shown over the game with a single soft key (for example the equipped item to use). */
public final class Overlay {
    public static Overlay current;
    public String title;
    public Button button;
    public Unit unit;

    public Overlay(String title, Button button, Unit unit) {
        this.title = title;
        this.button = button;
        this.unit = unit;
    }

    /** Shows the item with one soft key that fires actionId on the game screen with the item. */
    public static void showOverlay(String title, int actionId, Unit unit) {
        current = new Overlay(title, new Button(title, GameScreen.instance, actionId, unit), unit);
        MessageBanner.show(title);
    }
}
