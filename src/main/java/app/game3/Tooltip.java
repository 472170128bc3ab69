package app.game3;

// A caption over a character while the client waits for the server (the soft key shows "item").
public final class Tooltip {
    public static Tooltip current;

    public String text;
    public int kind;
    public Actor2 target;
    public MenuItem item;
    public long created;

    public static Tooltip create(String text, int kind, Actor2 target) {
        Tooltip t = new Tooltip();
        t.text = text;
        t.kind = kind;
        t.target = target;
        t.item = new MenuItem(text, GameScreen.getInstance(), 8882, null);
        t.created = System.currentTimeMillis();
        current = t;
        return t;
    }
}
