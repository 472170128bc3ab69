package game3;

/** A splash where a weather particle lands: it lives a few frames in the game's effect list. */
public final class Anim {
    private final EmitterEffect source;
    private final Bounds2 bounds;
    public int x;
    public int y;
    private int frame;

    static {
        new ObjectList();
    }

    public Anim(EmitterEffect source, Bounds2 bounds, int x, int y) {
        this.source = source;
        this.bounds = bounds;
        this.x = x;
        this.y = y;
        Game.effects.addElement(this);
    }

    /** One frame on; false (and out of the list) when its time is up. */
    public final boolean update() {
        if (++frame > bounds.height / 40) {
            Game.effects.removeElement(this);
            return false;
        }
        return true;
    }

    public final void paint(ScaledGraphics g) {
        g.setColor(0xffffff);
        g.drawOval(x - Game.cameraX - frame, y - Game.cameraY - frame / 2, frame * 2, frame, 0, 0);
    }
}
