/*
 * Carries one update's outcome: selected index (-1 when none), click flag, drag state.
 */
package app.game;

public final class ScrollResult {
	static {
		new SyncVector();
	}

	public boolean clicked;
	public int index;
	public boolean dragging;

	public ScrollResult() {
		this.index = -1;
		this.clicked = false;
	}
}
