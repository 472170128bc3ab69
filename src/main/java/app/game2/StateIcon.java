/*
 * Animated icon drawn at a fixed point: advance moves frameIndex on, and paint cuts that frame
 * from a vertical image strip in Session chosen by kind.
 */
package app.game2;

public final class StateIcon {
    private int x;
    private int y;
    private int kind;
    public int frameIndex = 0;
    private int tick = 0;

    static {
        new ObjectList();
    }

    public StateIcon(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        this.kind = kind;
    }

    /**
     * Kind 0 steps on every call; kinds 1 to 5 step on every second call, so after four calls
     * frameIndex is 4 for kind 0 and 2 for the others. Other kinds never move, and nothing here
     * wraps frameIndex.
     */
    public final void advance() {
        if (this.kind == 1) {
            ++this.tick;
            if (this.tick % 2 == 0) {
                ++this.frameIndex;
            }
        } else if (this.kind == 0) {
            ++this.frameIndex;
        } else if (this.kind == 2 || this.kind == 3 || this.kind == 4 || this.kind == 5) {
            ++this.tick;
            if (this.tick % 2 == 0) {
                ++this.frameIndex;
            }
        }

    }

    /**
     * Frame n starts at row n times the frame height, so frame 3 of kind 3 starts at row 24. Kinds
     * 2 to 5 are drawn 20 right of x and 4 below y; other kinds draw nothing.
     */
    public final void paint(ScaledGraphics g) {
        if (this.kind == 0) {
            g.drawRegion(Session.dotStrip, 0, this.frameIndex * 3, 3, 3, 0, this.x, this.y, 0);
        } else if (this.kind == 1) {
            g.drawRegion(Session.bigIconStrip, 0, this.frameIndex * 20, 20, 20, 0, this.x, this.y, 33);
        } else if (this.kind == 2) {
            g.drawRegion(Session.tallIconStrip, 0, this.frameIndex * 15, 14, 15, 0, this.x + 20, this.y + 4, 20);
        } else if (this.kind == 3) {
            g.drawRegion(Session.smallIconStrip, 0, this.frameIndex << 3, 8, 8, 0, this.x + 20, this.y + 4, 20);
        } else if (this.kind == 4) {
            g.drawRegion(Session.altSmallIconStrip, 0, this.frameIndex << 3, 8, 8, 0, this.x + 20, this.y + 4, 20);
        } else if (this.kind == 5) {
            g.drawRegion(Session.mediumIconStrip, 0, this.frameIndex * 14, 14, 14, 0, this.x + 20, this.y + 4, 20);
        }

    }
}
