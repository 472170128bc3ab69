/*
 * A small animated marker whose kind selects one of six vertical image strips in World; advance
 * moves the frame and draw copies the matching cell. frame is never wrapped here, so the caller
 * keeps it within the strip.
 */
package game2;

public final class StatusIcon {

    private int posX;
    private int posY;
    public int frame = 0;
    private int kind;
    private int phase = 0;

    static {
        new SyncVector();
    }

    public StatusIcon(final int x, final int y, final int t) {
        this.posX = x;
        this.posY = y;
        this.kind = t;
    }

    /**
     * Kind 0 steps every call; kinds 1 to 5 step on every second call (phase 1 no change, phase 2
     * frame + 1); other kinds never animate.
     */
    public final void advance() {
        if (this.kind == 1) {
            ++this.phase;
            if (this.phase % 2 == 0) {
                ++this.frame;
            }
        } else if (this.kind == 0) {
            ++this.frame;
        } else if (this.kind == 2 || this.kind == 3
            || this.kind == 4 || this.kind == 5) {
            ++this.phase;
            if (this.phase % 2 == 0) {
                ++this.frame;
            }
        }
    }

    public final void draw(final ScaledGraphics g) {
        // Source y is frame times the cell height, e.g. frame 3 of the 3-pixel dots starts at y 9;
        // kinds 2 to 5 draw offset by (20, 4).
        if (this.kind == 0) {
            g.drawRegion(World.STATUS_DOT, 0,
                this.frame * 3, 3, 3, 0, this.posX, this.posY, 0);
        } else if (this.kind == 1) {
            g.drawRegion(World.STATUS_LARGE, 0,
                this.frame * 20, 20, 20, 0, this.posX, this.posY, 33);
        } else if (this.kind == 2) {
            g.drawRegion(World.STATUS_LEAF, 0,
                this.frame * 15, 14, 15, 0, this.posX + 20, this.posY + 4, 20);
        } else if (this.kind == 3) {
            g.drawRegion(World.STATUS_SMALL_A, 0,
                this.frame << 3, 8, 8, 0, this.posX + 20, this.posY + 4, 20);
        } else if (this.kind == 4) {
            g.drawRegion(World.STATUS_SMALL_B, 0,
                this.frame << 3, 8, 8, 0, this.posX + 20, this.posY + 4, 20);
        } else if (this.kind == 5) {
            g.drawRegion(World.STATUS_MEDIUM, 0,
                this.frame * 14, 14, 14, 0, this.posX + 20, this.posY + 4, 20);
        }
    }
}
