/*
 * Turns pointer drags over a rectangular viewport into a scroll offset, with tap and long-press
 * item selection and flings. A caller sets it up with configure, calls update each frame to turn
 * input into a ScrollState, calls animate to ease the offset toward its target and decay any
 * fling, and calls paintViewport or paintRegion before drawing content so the offset becomes a
 * graphics translation. In horizontal mode pointer Y drives targetX and scrollX, which are applied
 * as the vertical translation. Otherwise pointer X drives targetY and scrollY, which are applied
 * horizontally.
 */
package game3;

public final class ScrollController {

	public static ScrollController instance;

	// Viewport rectangle
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;

	// Layout
	private boolean horizontal = true;
	/**
	 * Pixel length of one item along the scroll axis; update divides the pointer position by it to
	 * get an item index, and configure multiplies the item or row count by it.
	 */
	public int cellSize;
	private int columns; // grid column count; 1 or less means a single column

	// Scroll state
	public int scrollX;
	public int scrollY;
	/**
	 * Where the scroll should settle; drags and flings keep it within 0 to the max, and animate
	 * eases scrollX and scrollY toward it.
	 */
	private int targetX;
	private int targetY;
	private int velocityX;
	private int velocityY;
	/**
	 * Sixteenths of a pixel left over by animate's easing, so small remaining distances still move
	 * the view.
	 */
	private int accumX;
	private int accumY;
	private int maxScrollX;
	private int maxScrollY;

	// Drag tracking
	private int flingSpeed;
	/**
	 * Pointer positions on the scroll axis for the last three frames, newest first; the drag delta
	 * and the release velocity are read from it.
	 */
	private int[] recentX = new int[3];
	private boolean dragging;
	/**
	 * Press position on the scroll axis; set to -1000 once a press has produced a selection, so
	 * the still-pointer test cannot pass again in the same drag.
	 */
	private int touchStartX;
	private int selectedIndex = -1;
	private int idleFrames;
	/**
	 * Set when a press interrupts a running fling, so that press is never reported as a tap or
	 * long press.
	 */
	private boolean wasFlinging;

	/**
	 * Leaves flingSpeed, drag state, selection and viewX/viewY untouched, so configure must run
	 * again before the limits and viewport size are usable.
	 */
	public final void reset() {
		scrollY = targetY = 0;
		scrollX = targetX = 0;
		velocityY = velocityX = 0;
		accumY = accumX = 0;
		maxScrollX = maxScrollY = 0;
		viewWidth = viewHeight = 0;
	}

	/**
	 * Begins a clipped rendering region with the current scroll offset applied.
	 */
	public final void paintRegion(final ScaledGraphics g, final int clipX,
			final int clipY, final int clipW, final int clipH) {
		// The clip is one pixel shorter than clipH; any earlier translation is undone before the
		// scroll offset is applied.
		g.setClip(clipX, clipY, clipW, clipH - 1);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int offsetX = -scrollY;
		int offsetY = -scrollX;
		g.translate(offsetX, offsetY);
	}

	/**
	 * Processes touch input for scrolling, tap detection, and fling physics.
	 * 
	 * @return a ScrollState describing what happened this frame
	 */
	public final ScrollState update() {
		ScrollState result = new ScrollState();

		final ScrollController sc = this;
		final boolean isLinear = this.horizontal;
		final int vx = this.viewX;
		final int vy = this.viewY;
		final int vw = this.viewWidth;
		final int vh = this.viewHeight;

		final int tapScrollLimit = 20;
		final int framesStillThreshold = 5;
		final int columnCount = this.columns;
		final short MINUS_ONE = -1;
		final short FLING_DIRECTION_UP = 10;
		final short FLING_DIRECTION_DOWN = -10;

		if (isLinear) {
			if (GameScreen.pointerHeld) {
				// Seeding every history slot with the press position makes the first drag frame's
				// delta zero.
				if (!dragging && GameScreen.pointerInRectAlt(vx, vy, vw, vh)) {
					for (int i = 0; i < sc.recentX.length; i++)
						sc.recentX[i] = GameScreen.pointerY;
					sc.touchStartX = GameScreen.pointerY;
					sc.dragging = true;
					sc.selectedIndex = -1;
					sc.wasFlinging = sc.flingSpeed != 0;
					sc.flingSpeed = 0;
				} else if (dragging) {
					idleFrames++;
					// Long press: after more than 5 held frames with the pointer exactly at its
					// press position, the item under it is picked.
					if (idleFrames > framesStillThreshold
							&& touchStartX == GameScreen.pointerY && !wasFlinging) {
						touchStartX = -1000;
						if (columnCount > 1) {
							// Grid example: cellSize 20, 3 columns, targetX 30, pointer 25 below
							// vy and 45 right of vx with targetY 0 gives row 2, col 2, index 8.
							int row = (targetX + GameScreen.pointerY - vy) / sc.cellSize;
							int col = (targetY + GameScreen.pointerX - vx) / sc.cellSize;
							selectedIndex = row * columnCount + col;
						} else
							selectedIndex = (targetX + GameScreen.pointerY - vy)
									/ sc.cellSize;
					}

					// Any movement since the last frame cancels a pending selection.
					int deltaX = GameScreen.pointerY - recentX[0];
					if (deltaX != 0 && selectedIndex != MINUS_ONE)
						selectedIndex = MINUS_ONE;

					for (int i = recentX.length - 1; i > 0; i--)
						sc.recentX[i] = sc.recentX[i - 1];
					sc.recentX[0] = GameScreen.pointerY;

					int unused = 0;
					// The target stays within range, but scrollX follows the full delta and only
					// half of it once already past an edge, so the view can overshoot and animate
					// eases it back.
					sc.targetX = sc.targetX - deltaX;
					if (sc.targetX < unused)
						sc.targetX = unused;
					if (sc.targetX > sc.maxScrollX)
						sc.targetX = sc.maxScrollX;
					if (sc.scrollX < unused || sc.scrollX > sc.maxScrollX)
						deltaX /= 2;
					sc.scrollX = sc.scrollX - deltaX;
				}
			}

			if (GameScreen.pointerReleased && dragging) {
				// Movement during the final frame only; the tap test also checks total distance
				// from the press point.
				int swipeDelta = GameScreen.pointerY - sc.recentX[0];
				// Consumed here so later handlers in this frame do not also react to the release.
				GameScreen.pointerReleased = false;
				// A release moving under 20 pixels both in the last frame and overall counts as a
				// tap; the target is pinned to the current scroll, so the tap picks what is under it, and
				// then held within the range, so an overshot view eases back.
				if (MathUtils.absValue(swipeDelta) < tapScrollLimit
						&& MathUtils.absValue(GameScreen.pointerY - sc.touchStartX) < tapScrollLimit
						&& !sc.wasFlinging) {
					sc.flingSpeed = 0;
					sc.targetX = sc.scrollX;
					touchStartX = -1000;
					if (columnCount > 1) {
						int row = (sc.targetX + GameScreen.pointerY - vy)
								/ sc.cellSize;
						int col = (sc.targetY + GameScreen.pointerX - vx)
								/ sc.cellSize;
						sc.selectedIndex = row * columnCount + col;
					} else
						sc.selectedIndex = (sc.targetX + GameScreen.pointerY - vy)
								/ sc.cellSize;
					sc.targetX = Math.max(0, Math.min(sc.targetX, sc.maxScrollX));
					sc.idleFrames = 0;
					result.selected = true;
				} else if (sc.selectedIndex != MINUS_ONE
						&& sc.idleFrames > framesStillThreshold) {
					// A long press already chose an item while held, so releasing reports it.
					sc.idleFrames = 0;
					result.selected = true;
				} else if (sc.selectedIndex == MINUS_ONE && !sc.wasFlinging) {
					// No selection and no interrupted fling: an overshot view gets its target at
					// the nearest edge, otherwise a fling is considered.
					if (sc.scrollX < 0)
						sc.targetX = 0;
					else if (sc.scrollX > sc.maxScrollX)
						sc.targetX = sc.maxScrollX;
					else {
						// Equals pointer minus recentX[2], the net move over the last three
						// frames.
						int velocity = swipeDelta
								+ (recentX[0] - recentX[1])
								+ (recentX[1] - recentX[2]);
						// Only a net move beyond 10 pixels flings, always at 1000 in either
						// direction; for example 4+5+6 = 15 clamps to 10 and gives flingSpeed
						// -1000, so the target moves 10 pixels per frame against the swipe.
						if (velocity > FLING_DIRECTION_UP)
							velocity = FLING_DIRECTION_UP;
						else if (velocity < FLING_DIRECTION_DOWN)
							velocity = -FLING_DIRECTION_UP;
						else
							velocity = 0;
						sc.flingSpeed = -velocity * 100;
					}
				}
				dragging = false;
				idleFrames = 0;
				GameScreen.pointerReleased = false;
			}
		} else {
			// Same gesture rules along pointer X, but selection here ignores columns.
			if (GameScreen.pointerHeld) {
				if (!dragging && GameScreen.pointerInRectAlt(vx, vy, vw, vh)) {
					for (int i = 0; i < sc.recentX.length; i++)
						sc.recentX[i] = GameScreen.pointerX;
					sc.touchStartX = GameScreen.pointerX;
					sc.dragging = true;
					sc.selectedIndex = -1;
					sc.wasFlinging = sc.flingSpeed != 0;
					sc.flingSpeed = 0;
				} else if (dragging) {
					idleFrames++;
					if (idleFrames > framesStillThreshold
							&& touchStartX == GameScreen.pointerX && !wasFlinging) {
						touchStartX = -1000;
						selectedIndex = (targetY + GameScreen.pointerX - vx)
								/ sc.cellSize;
					}

					int deltaX = GameScreen.pointerX - recentX[0];
					if (deltaX != 0 && selectedIndex != MINUS_ONE)
						selectedIndex = MINUS_ONE;

					for (int i = recentX.length - 1; i > 0; i--)
						sc.recentX[i] = sc.recentX[i - 1];
					sc.recentX[0] = GameScreen.pointerX;

					int unused = 0;
					sc.targetY = sc.targetY - deltaX;
					if (sc.targetY < unused)
						sc.targetY = unused;
					if (sc.targetY > sc.maxScrollY)
						sc.targetY = sc.maxScrollY;

					if (sc.scrollY < unused || sc.scrollY > sc.maxScrollY)
						deltaX /= 2;
					sc.scrollY = sc.scrollY - deltaX;
				}
			}

			if (GameScreen.pointerReleased && dragging) {
				int swipeDelta = GameScreen.pointerX - sc.recentX[0];
				GameScreen.pointerReleased = false;
				if (MathUtils.absValue(swipeDelta) < tapScrollLimit
						&& MathUtils.absValue(GameScreen.pointerX - sc.touchStartX) < tapScrollLimit
						&& !sc.wasFlinging) {
					sc.flingSpeed = 0;
					sc.targetY = sc.scrollY;
					touchStartX = -1000;
					selectedIndex = (targetY + GameScreen.pointerX - vx)
							/ sc.cellSize;
					sc.targetY = Math.max(0, Math.min(sc.targetY, sc.maxScrollY));
					sc.idleFrames = 0;
					result.selected = true;
				} else if (sc.selectedIndex != MINUS_ONE
						&& sc.idleFrames > framesStillThreshold) {
					sc.idleFrames = 0;
					result.selected = true;
				} else if (sc.selectedIndex == MINUS_ONE && !sc.wasFlinging) {
					if (sc.scrollY < 0)
						sc.targetY = 0;
					else if (sc.scrollY > sc.maxScrollY)
						sc.targetY = sc.maxScrollY;
					else {
						int velocity = swipeDelta
								+ (recentX[0] - recentX[1])
								+ (recentX[1] - recentX[2]);
						if (velocity > FLING_DIRECTION_UP)
							velocity = FLING_DIRECTION_UP;
						else if (velocity < FLING_DIRECTION_DOWN)
							velocity = -FLING_DIRECTION_UP;
						else
							velocity = 0;
						sc.flingSpeed = -velocity * 100;
					}
				}
				dragging = false;
				idleFrames = 0;
				GameScreen.pointerReleased = false;
			}
		}

		// index stays -1 unless a tap or long press picked an item.
		result.index = sc.selectedIndex;
		result.dragging = sc.dragging;
		return result;
	}

	/**
	 * Sets the scroll target to center a specific item index in the viewport.
	 * Clamps to valid scroll bounds.
	 */
	public final void centerOn(final int index) {
		if (horizontal) {
			// The argument is used directly as a pixel offset; e.g. viewHeight 100, cellSize 20
			// and index 200 give target 160, then clamped.
			targetX = index - (viewHeight - cellSize) / 2;
			if (targetX < 0)
				targetX = 0;
			if (targetX > maxScrollX)
				targetX = maxScrollX;
		} else {
			targetY = index - (viewWidth - cellSize) / 2;
			if (targetY < 0)
				targetY = 0;
			if (targetY > maxScrollY)
				targetY = maxScrollY;
		}
	}

	/**
	 * Runs one frame of scroll physics: fling deceleration and easing toward the
	 * target. Fling speed is scaled by 100; easing uses a 1/16 fixed-point
	 * accumulator.
	 */
	public final void animate() {

		if (flingSpeed != 0 && !dragging) {
			if (horizontal) {
				// Within range the view jumps straight to the fling target; at an edge only the
				// target is clamped and the easing below brings scrollX back.
				targetX = targetX + flingSpeed / 100;
				if (targetX < 0) {
					targetX = 0;
				} else if (targetX > maxScrollX) {
					targetX = maxScrollX;
				} else
					scrollX = targetX;
			} else {
				targetY = targetY + flingSpeed / 100;
				if (targetY < 0) {
					targetY = 0;
				} else if (targetY > maxScrollY) {
					targetY = maxScrollY;
				} else
					scrollY = targetY;
			}
			// Each frame keeps nine tenths of the speed, so steps shrink 10, 9, 8, 7 pixels and so
			// on until the speed falls below 100 and is zeroed.
			flingSpeed = flingSpeed * 9 / 10;
			if (flingSpeed < 100 && flingSpeed > -100)
				flingSpeed = 0;
		}

		if (scrollY != targetY && !dragging) {
			// Moves a quarter of the remaining distance per frame with a fractional carry: scroll
			// 0 to target 100 steps by 25, then 18 with 12/16 kept, then 15; negative distances
			// floor consistently because the mask keeps a non-negative remainder.
			velocityY = targetY - scrollY << 2;
			accumY += velocityY;
			scrollY += accumY >> 4;
			accumY &= 0xF;
		}

		if (scrollX != targetX && !dragging) {
			velocityX = targetX - scrollX << 2;
			accumX += velocityX;
			scrollX += accumX >> 4;
			accumX &= 0xF;
		}
	}

	public final void paintViewport(final ScaledGraphics g) {
		// Same clip and translation as paintRegion, taken from the configured viewport.
		g.setClip(viewX, viewY, viewWidth, viewHeight - 1);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int offsetX = -scrollY;
		int offsetY = -scrollX;
		g.translate(offsetX, offsetY);
	}

	/**
	 * Configures the scroller for a new content set.
	 */
	public final void configure(final int totalItems, final int itemSize,
			final int x, final int y, final int width, final int height,
			final boolean isHorizontal, final int columnCount) {
		viewX = x;
		viewY = y;
		cellSize = itemSize;
		viewWidth = width;
		viewHeight = height;
		horizontal = isHorizontal;
		columns = columnCount;

		if (isHorizontal)
			maxScrollX = (columnCount > 1 ? (totalItems + columnCount - 1) / columnCount
					: totalItems) * itemSize - height;
		else
			maxScrollY = totalItems * itemSize - width;

		if (maxScrollX < 0)
			maxScrollX = 0;
		if (maxScrollY < 0)
			maxScrollY = 0;
	}

	static {
		// Loading the class constructs one ObjectList.
		new ObjectList();
	}
}
