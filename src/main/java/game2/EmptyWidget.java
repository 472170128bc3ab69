package game2;

/** A splash where a particle of a swarm hit the ground: it grows and fades on the map layer, then goes. */
public final class EmptyWidget extends Actor {
    private final Swarm swarm;
    private final Bounds splash;
    private final int x;
    private final int y;
    private int age;

    public EmptyWidget(Swarm swarm, Bounds splash, int x, int y) {
        this.swarm = swarm;
        this.splash = splash;
        this.x = x;
        this.y = y;
        Actor.actors.addElement(this);
    }

    public final void update() {
        this.splash.width = ++this.age;
        if (this.age > 6) {
            Actor.actors.removeElement(this);
        }
    }

    public final void draw(ScaledGraphics g) {
        g.setColor(0xFFFFFF);
        g.drawOval(this.x / 10 - World.originX - this.age, this.y / 10 - World.originY - this.age / 2, this.age * 2, this.age, 0, 360);
    }
}
