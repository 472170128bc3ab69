/*
 * Base for objects that are ticked and painted: subclasses implement update and draw.
 * activeEffects is a shared static list that AnimationEffect adds itself to and removes itself
 * from.
 */
package app.game2;

public abstract class Entity {
    public static ObjectList activeEffects = new ObjectList();
    public static ObjectList sharedBufferC;
    public static ObjectList sharedBufferP;
    public static ObjectList sharedBufferU;

    public abstract void draw(ScaledGraphics scaledgraphics);

    public abstract void update();

    static {
        sharedBufferU = new ObjectList();
        sharedBufferP = new ObjectList();
        sharedBufferC = new ObjectList();
        new ObjectList();
    }
}
