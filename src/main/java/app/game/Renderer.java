package app.game;

/** Base of the effects drawn over the map: the active ones are updated and drawn each frame; an effect that has ended puts itself in deferredEffects and leaves after the frame. */
public abstract class Renderer {
    public static SyncVector activeEffects = new SyncVector();
    public static SyncVector deferredEffects = new SyncVector();

    public abstract void update();

    public abstract void draw(ScaledGraphics g);

    /** One frame of every active effect; the ones that ended in it are then removed. */
    public static void updateAll() {
        for (int i = activeEffects.size() - 1; i >= 0; i--) {
            if (i < activeEffects.size()) {
                ((Renderer) activeEffects.elementAt(i)).update();
            }
        }
        for (int i = 0; i < deferredEffects.size(); i++) {
            activeEffects.removeElement(deferredEffects.elementAt(i));
        }
        deferredEffects.removeAllElements();
    }

    public static void drawAll(ScaledGraphics g) {
        for (int i = 0; i < activeEffects.size(); i++) {
            ((Renderer) activeEffects.elementAt(i)).draw(g);
        }
    }
}
