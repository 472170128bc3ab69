/*
 * Keeps TileAnimation objects in one list. Each prune method advances every animation one step and
 * drops finished ones, then empties the whole list for unit 0 in zone 14 or unit 1 in zone 0.
 * drawAll paints the back layer of each animation and drawAllCopy the front layer, drawing looping
 * animations temp plus 4 pixels lower.
 */
package app.game2;

public class SpriteList {

	public ObjectList items = new ObjectList();

	static {
		new ObjectList();
	}

	public final void pruneFinished(byte myUnit, int zone) {
		for (int i = 0; i < items.size(); i++) {
			TileAnimation s = null;
			if ((s = (TileAnimation) items.elementAt(i)) != null) {
				s.advance();

				if (s.finished) {
					items.removeElement(s);
				}
			}
		}

		if (myUnit == 0) {
			if (zone == 14) {
				items.removeAllElements();
			}
		}
		if (myUnit == 1) {
			if (zone == 0) {
				items.removeAllElements();
			}
		}
	}

	public final void drawAll(ScaledGraphics g, int x, int y, int temp) {
		for (int i = 0; i < items.size(); i++) {
			TileAnimation s = null;
			if ((s = (TileAnimation) items.elementAt(i)) != null) {

				// Example: y 100 and temp 6 put a looping animation at 110, a non-looping one at
				// 100.
				if ((s.loop)) {
					s.paintCurrentBack(g, x, y + temp + 4);
				}
				else {
					s.paintCurrentBack(g, x, y);
				}
			}
		}
	}

	/**
	 * Same steps as pruneFinished, so a caller that runs both advances each animation twice.
	 */
	public final void pruneFinishedCopy(byte myUnit, int zone) {
		for (int i = 0; i < items.size(); i++) {
			TileAnimation s = null;
			if ((s = (TileAnimation) items.elementAt(i)) != null) {
				s.advance();

				if (s.finished) {
					items.removeElement(s);
				}
			}
		}

		if (myUnit == 0) {
			if (zone == 14) {
				items.removeAllElements();
			}
		}
		if (myUnit == 1) {
			if (zone == 0) {
				items.removeAllElements();
			}
		}
	}

	/**
	 * Front-layer counterpart of drawAll, with the same offset for looping animations.
	 */
	public final void drawAllCopy(ScaledGraphics g, int x, int y, int temp) {
		for (int i = 0; i < items.size(); i++) {
			TileAnimation s = null;
			if ((s = (TileAnimation) items.elementAt(i)) != null) {

				if ((s.loop)) {
					s.paintCurrentFront(g, x, y + temp + 4);
				}

				else {
					s.paintCurrentFront(g, x, y);
				}
			}
		}
	}
}
