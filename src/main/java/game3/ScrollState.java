package game3;

public final class ScrollState {
	/** Currently selected item index, -1 if none. */
	public int index;

	/** True if an item was tapped/selected this frame. */
	public boolean selected;

	/** True if a drag is in progress. */
	public boolean dragging;

	/**
	 * A new state starts with no item chosen, so callers see -1 unless a tap is detected this
	 * frame.
	 */
	public ScrollState() {
		index = -1;
		selected = false;
	}
}
