package game2;

/** An animated effect on the map. The live ones are in actors (map layer) and hudLayer (over the HUD). */
public abstract class Actor {
    public static SyncVector actors = new SyncVector();
    public static SyncVector hudLayer = new SyncVector();

    public abstract void update();

    public abstract void draw(ScaledGraphics g);

    /** Steps every live effect of a layer on. */
    public static void updateAll(SyncVector layer) {
        for (int i = layer.size() - 1; i >= 0; i--) {
            ((Actor) layer.elementAt(i)).update();
        }
    }

    public static void drawAll(SyncVector layer, ScaledGraphics g) {
        for (int i = 0; i < layer.size(); i++) {
            ((Actor) layer.elementAt(i)).draw(g);
        }
    }
}
