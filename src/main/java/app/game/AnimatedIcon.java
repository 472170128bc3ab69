/*
 * Keeps one positioned animation whose kind sets both how fast its frame counter steps and which
 * vertical strip image it draws from; callers alternate advanceFrame to step the counter and
 * render to draw the current cell.
 */
package app.game;

public final class AnimatedIcon {
    private int posX;
    public int frame = 0;
    private int kind;
    private int posY;
    private int tickCount = 0;

    static {
        new SyncVector();
    }

    public AnimatedIcon(int x, int y, int kind) {
        this.posX = x;
        this.posY = y;
        this.kind = kind;
    }

    /**
     * Kind 0 steps one frame per call, and kinds 1 to 5 step only on every second call because
     * tickCount must be even; any other kind never changes frame.
     */
    public final void advanceFrame() {
        if (this.kind == 1) {
            ++this.tickCount;
            if (this.tickCount % 2 == 0) {
                ++this.frame;
            }
        } else if (this.kind == 0) {
            ++this.frame;
        } else if (this.kind == 2 || this.kind == 3 || this.kind == 4 || this.kind == 5) {
            ++this.tickCount;
            if (this.tickCount % 2 == 0) {
                ++this.frame;
            }
        }

    }

    /**
     * Each strip stacks cells vertically, so the source y is frame times cell height; for example,
     * kind 3 at frame 2 reads from y 16. Kinds 2 to 5 draw offset 20 right and 4 down.
     */
    public final void render(ScaledGraphics g) {
        if (this.kind == 0) {
            g.drawRegion(Game.tinyFrameStrip, 0, this.frame * 3, 3, 3, 0, this.posX, this.posY, 0);
        } else if (this.kind == 1) {
            g.drawRegion(Game.largeFrameStrip, 0, this.frame * 20, 20, 20, 0, this.posX, this.posY, 33);
        } else if (this.kind == 2) {
            g.drawRegion(Game.tallBadgeStrip, 0, this.frame * 15, 14, 15, 0, this.posX + 20, this.posY + 4, 20);
        } else if (this.kind == 3) {
            g.drawRegion(Game.smallBadgeStrip, 0, this.frame << 3, 8, 8, 0, this.posX + 20, this.posY + 4, 20);
        } else if (this.kind == 4) {
            g.drawRegion(Game.smallBadgeAltStrip, 0, this.frame << 3, 8, 8, 0, this.posX + 20, this.posY + 4, 20);
        } else if (this.kind == 5) {
            g.drawRegion(Game.squareBadgeStrip, 0, this.frame * 14, 14, 14, 0, this.posX + 20, this.posY + 4, 20);
        }

    }
}
