/*
 * Carries one Scroller update: chosen cell index, tap flag and drag state.
 */
package unnamed;

public final class ScrollResult {
    public int targetIndex;
    public boolean tapped;
    public boolean dragging;

    static {
        new SyncList();
    }

    public ScrollResult() {
        this.targetIndex = -1;
        this.tapped = false;
    }
}
