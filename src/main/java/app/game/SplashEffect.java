package app.game;

/** A splash where a particle of a particle system hits the ground: a ring that grows for a few frames. */
public final class SplashEffect extends Renderer {
    private ParticleSystem source;
    private Stats splash;
    private int x;
    private int y;

    public SplashEffect(ParticleSystem source, Stats splash, int x, int y) {
        this.source = source;
        this.splash = splash;
        this.x = x;
        this.y = y;
        Renderer.activeEffects.addElement(this);
    }

    public final void update() {
        this.splash.frame++;
        if (this.splash.frame * 50 >= this.splash.height) {
            Renderer.activeEffects.removeElement(this);
        }
    }

    public final void draw(ScaledGraphics g) {
        int r = this.splash.frame;
        g.setColor(UiPainter.whiteColor);
        g.drawCircle(this.x - Game.cameraX - r, this.y - Game.cameraY - r / 2, r * 2, r, 0, 360);
    }
}
