/*
 * Turns pointer drags on a rectangular view into a scroll position along one axis, with tap and
 * long-press item selection, fling momentum and eased settling. configure sets the view rectangle,
 * tile size and scroll limit; update reads the pointer state held in GameScreen statics, moves the
 * target and offset fields and returns a ScrollResult; applyMomentum advances any fling and eases
 * the offset toward the target; draw or drawClipped clips and translates the graphics by the
 * offset before content is drawn. When horizontal is true the pointer's Y coordinate drives the X
 * fields, and the drawing translation applies offsetX to the vertical axis.
 */
package app.game;

public final class ScrollController {
	static {
		new SyncVector();
	}

	public static ScrollController instance;
	public int viewX;
	public int viewY;
	public int viewHeight;
	public int viewWidth;
	public int tileSize;
	public int offsetX;
	public int offsetY;
	/**
	 * targetX/targetY are where the view should settle and stay within 0..maxScroll;
	 * offsetX/offsetY are what gets drawn and may overshoot during a drag until applyMomentum
	 * eases them back.
	 */
	private int targetX;
	private int targetY;
	private int accelerationX;
	private int accelerationY;
	private int velocityX;
	private int velocityY;
	private boolean dragging;
	/**
	 * Coordinate where the current press began; set to -1000 once an item is selected, so the
	 * long-press test no longer matches and the tap test on release (within 20 of pressX) fails.
	 */
	private int pressX;
	/**
	 * Fling speed in hundredths of a pixel per frame: applyMomentum adds flingVelocity / 100 to
	 * the target, so 1000 moves it 10 pixels.
	 */
	private int flingVelocity;
	private int selectedIndex;
	/**
	 * Last three pointer coordinates on the drag axis, newest first, used for per-call deltas and
	 * release speed.
	 */
	private int[] pointerHistory = new int[3];
	private int columns;
	private boolean horizontal = true;
	private int idleFrames;
	private int maxScrollX;
	private int maxScrollY;
	/**
	 * True when a press stopped a running fling; such a press neither selects nor starts a new
	 * fling on release.
	 */
	private boolean wasFlinging;

	/**
	 * Leaves viewX, viewY, tileSize, columns and orientation unchanged; with both limits zeroed,
	 * every target clamps to 0 until configure runs again.
	 */
	public final void reset() {
		this.targetY = 0;
		this.targetX = 0;
		this.offsetY = 0;
		this.offsetX = 0;
		this.accelerationY = 0;
		this.accelerationX = 0;
		this.velocityY = 0;
		this.velocityX = 0;
		this.maxScrollY = 0;
		this.maxScrollX = 0;
		this.viewHeight = 0;
		this.viewWidth = 0;
	}

	/**
	 * Same clip and translation as draw, but for a caller-given rectangle; the translation is
	 * first returned to the origin so earlier translations do not add up.
	 */
	public final void drawClipped(ScaledGraphics g, int vx, int vy, int vw, int vh) {
		g.setClip(vx, vy, vw, vh - 1);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(-this.offsetY, -this.offsetX);
	}

	public final ScrollResult update() {
		boolean clicked = false;
		ScrollController s = this;
		int vx = s.viewX;
		int vy = s.viewY;
		// vw and vh take viewHeight and viewWidth in that order, matching the width and height
		// arguments in draw's clip.
		int vw = s.viewHeight;
		int vh = s.viewWidth;
		int delta;
		if (s.horizontal) {
			if (GameScreen.pointerDown) {
				// A drag starts only when the press lands inside the view; seeding the whole
				// history with the press point makes the first delta and the release speed zero.
				if (!s.dragging && GameScreen.isTouchInside(vx, vy, vw, vh)) {
					for (int i = 0; i < s.pointerHistory.length; ++i) {
						s.pointerHistory[i] = GameScreen.pointerY;
					}
					s.pressX = GameScreen.pointerY;
					s.dragging = true;
					s.selectedIndex = -1;
					// Touching during a fling stops it, and wasFlinging marks this press as a stop
					// rather than a tap.
					s.wasFlinging = s.flingVelocity != 0;
					s.flingVelocity = 0;
				} else if (s.dragging) {
					++s.idleFrames;
					// holding still long enough selects the item under the pointer
					if (s.idleFrames > 5 && s.pressX == GameScreen.pointerY && !s.wasFlinging) {
						s.pressX = -1000;
						if (s.columns > 1) {
							// Grid example: targetX 100, pointer Y 150, vy 50, tileSize 40 give
							// col 5; targetY 0, pointer X 30, vx 10 give row 0; with 4 columns the
							// index is 20.
							int col = (s.targetX + GameScreen.pointerY - vy) / s.tileSize;
							int row = (s.targetY + GameScreen.pointerX - vx) / s.tileSize;
							s.selectedIndex = col * s.columns + row;
						} else {
							s.selectedIndex = (s.targetX + GameScreen.pointerY - vy) / s.tileSize;
						}
					}
					// Any movement since the previous call cancels a long-press selection; delta
					// is also the scroll step below.
					if ((delta = GameScreen.pointerY - s.pointerHistory[0]) != 0 && s.selectedIndex != -1) {
						s.selectedIndex = -1;
					}
					for (int idx = s.pointerHistory.length - 1; idx > 0; --idx) {
						s.pointerHistory[idx] = s.pointerHistory[idx - 1];
					}
					s.pointerHistory[0] = GameScreen.pointerY;
					s.targetX -= delta;
					if (s.targetX < 0) {
						s.targetX = 0;
					}
					if (s.targetX > s.maxScrollX) {
						s.targetX = s.maxScrollX;
					}
					// dragging beyond the edges moves at half speed
					if (s.offsetX < 0 || s.offsetX > s.maxScrollX) {
						delta /= 2;
					}
					s.offsetX -= delta;
				}
			}
			if (GameScreen.pointerReleased && s.dragging) {
				// pointerHistory[0] was set to the pointer on the last drag call, so velDelta is
				// only the motion since then.
				int velDelta = GameScreen.pointerY - s.pointerHistory[0];
				GameScreen.pointerReleased = false;
				// After a long-press selection pressX is -1000, so this test fails and the next
				// branch reports the held selection instead.
				if (MathUtil.absValue(velDelta) < 20 && MathUtil.absValue(GameScreen.pointerY - s.pressX) < 20
						&& !s.wasFlinging) {
					s.flingVelocity = 0;
					// The target is pinned to the drawn offset before hit-testing, so the index
					// matches what is on screen.
					s.targetX = s.offsetX;
					s.pressX = -1000;
					if (s.columns > 1) {
						int col = (s.targetX + GameScreen.pointerY - vy) / s.tileSize;
						int row = (s.targetY + GameScreen.pointerX - vx) / s.tileSize;
						s.selectedIndex = col * s.columns + row;
					} else {
						s.selectedIndex = (s.targetX + GameScreen.pointerY - vy) / s.tileSize;
					}
					s.targetX = Math.max(0, Math.min(s.targetX, s.maxScrollX));
					s.idleFrames = 0;
					clicked = true;
				} else if (s.selectedIndex != -1 && s.idleFrames > 5) {
					s.idleFrames = 0;
					clicked = true;
				} else if (s.selectedIndex == -1 && !s.wasFlinging) {
					if (s.offsetX < 0) {
						s.targetX = 0;
					} else if (s.offsetX > s.maxScrollX) {
						s.targetX = s.maxScrollX;
					} else {
						// Sum of the last three deltas, not their mean; moves of 6, 5 and 4 give
						// 15, above 10, so flingVelocity becomes -1000, continuing the drag's
						// direction. Any sum beyond 10 gives that same fixed speed.
						int avgVel = (velDelta + (s.pointerHistory[0] - s.pointerHistory[1])
								+ (s.pointerHistory[1] - s.pointerHistory[2]));
						int sign = avgVel > 10 ? 10 : (avgVel < -10 ? -10 : 0);
						s.flingVelocity = -sign * 100;
					}
				}
				s.dragging = false;
				s.idleFrames = 0;
				GameScreen.pointerReleased = false;
			}
		} else if (GameScreen.pointerDown) {
			if (!s.dragging && GameScreen.isTouchInside(vx, vy, vw, vh)) {
				for (int i = 0; i < s.pointerHistory.length; ++i) {
					s.pointerHistory[i] = GameScreen.pointerX;
				}
				s.pressX = GameScreen.pointerX;
				s.dragging = true;
				s.selectedIndex = -1;
				s.wasFlinging = s.flingVelocity != 0;
				s.flingVelocity = 0;
			} else if (s.dragging) {
				++s.idleFrames;
				if (s.idleFrames > 5 && s.pressX == GameScreen.pointerX && !s.wasFlinging) {
					s.pressX = -1000;
					s.selectedIndex = (s.targetY + GameScreen.pointerX - vx) / s.tileSize;
				}
				if ((delta = GameScreen.pointerX - s.pointerHistory[0]) != 0 && s.selectedIndex != -1) {
					s.selectedIndex = -1;
				}
				for (int idx = s.pointerHistory.length - 1; idx > 0; --idx) {
					s.pointerHistory[idx] = s.pointerHistory[idx - 1];
				}
				s.pointerHistory[0] = GameScreen.pointerX;
				s.targetY -= delta;
				if (s.targetY < 0) {
					s.targetY = 0;
				}
				if (s.targetY > s.maxScrollY) {
					s.targetY = s.maxScrollY;
				}
				if (s.offsetY < 0 || s.offsetY > s.maxScrollY) {
					delta /= 2;
				}
				s.offsetY -= delta;
			}
		}
		// Handles release only in the non-horizontal mode: in horizontal mode the block above has
		// already cleared pointerReleased and dragging.
		if (GameScreen.pointerReleased && s.dragging) {
			int velDelta = GameScreen.pointerX - s.pointerHistory[0];
			GameScreen.pointerReleased = false;
			if (MathUtil.absValue(velDelta) < 20 && MathUtil.absValue(GameScreen.pointerX - s.pressX) < 20
					&& !s.wasFlinging) {
				s.flingVelocity = 0;
				s.targetY = s.offsetY;
				s.pressX = -1000;
				s.selectedIndex = (s.targetY + GameScreen.pointerX - vx) / s.tileSize;
				s.targetY = Math.max(0, Math.min(s.targetY, s.maxScrollY));
				s.idleFrames = 0;
				clicked = true;
			} else if (s.selectedIndex != -1 && s.idleFrames > 5) {
				s.idleFrames = 0;
				clicked = true;
			} else if (s.selectedIndex == -1 && !s.wasFlinging) {
				if (s.offsetY < 0) {
					s.targetY = 0;
				} else if (s.offsetY > s.maxScrollY) {
					s.targetY = s.maxScrollY;
				} else {
					int avgVel = (velDelta + (s.pointerHistory[0] - s.pointerHistory[1])
							+ (s.pointerHistory[1] - s.pointerHistory[2]));
					int sign = avgVel > 10 ? 10 : (avgVel < -10 ? -10 : 0);
					s.flingVelocity = -sign * 100;
				}
			}
			s.dragging = false;
			s.idleFrames = 0;
			GameScreen.pointerReleased = false;
		}
		// index keeps the last selection across calls, while clicked is true only on the call that
		// handles a tap or a held-selection release.
		ScrollResult result = new ScrollResult();
		result.index = s.selectedIndex;
		result.clicked = clicked;
		result.dragging = s.dragging;
		return result;
	}

	/**
	 * The argument is used in scroll units, not multiplied by tileSize: 200 with viewWidth 120 and
	 * tileSize 40 gives target 160, then clamped. Only the target moves; applyMomentum eases the
	 * offset there.
	 */
	public final void centerOn(int itemIndex) {
		if (this.horizontal) {
			this.targetX = itemIndex - (this.viewWidth - this.tileSize) / 2;
			if (this.targetX < 0) {
				this.targetX = 0;
			}
			if (this.targetX > this.maxScrollX) {
				this.targetX = this.maxScrollX;
				return;
			}
		} else {
			this.targetY = itemIndex - (this.viewHeight - this.tileSize) / 2;
			if (this.targetY < 0) {
				this.targetY = 0;
			}
			if (this.targetY > this.maxScrollY) {
				this.targetY = this.maxScrollY;
			}
		}
	}

	/**
	 * The fling coasts the target and decays by 9/10 per call (1000, 900, 810, 729, ...) until
	 * under 100. In range the offset jumps with the target; at a clamped edge it is left to ease.
	 */
	public final void applyMomentum() {
		if (this.flingVelocity != 0 && !this.dragging) {
			if (this.horizontal) {
				this.targetX += this.flingVelocity / 100;
				if (this.targetX < 0) {
					this.targetX = 0;
				} else if (this.targetX > this.maxScrollX) {
					this.targetX = this.maxScrollX;
				} else {
					this.offsetX = this.targetX;
				}
			} else {
				this.targetY += this.flingVelocity / 100;
				if (this.targetY < 0) {
					this.targetY = 0;
				} else if (this.targetY > this.maxScrollY) {
					this.targetY = this.maxScrollY;
				} else {
					this.offsetY = this.targetY;
				}
			}
			this.flingVelocity = this.flingVelocity * 9 / 10;
			if (this.flingVelocity < 100 && this.flingVelocity > -100) {
				this.flingVelocity = 0;
			}
		}
		// ease the offset toward the target in 1/16 fixed-point steps
		if (this.offsetY != this.targetY) {
			if (!this.dragging) {
				// Adds a quarter of the remaining distance in sixteenths, moves by the whole part
				// and keeps the leftover sixteenths: distance 100 moves 25 leaving 0, then 75
				// gives 300, moves 18 and keeps 12. Arithmetic shift with & 0xf splits negative
				// values the same way. Skipped while dragging, because update moves the offset
				// directly then.
				this.accelerationY = (this.targetY - this.offsetY) << 2;
				this.velocityY += this.accelerationY;
				this.offsetY += this.velocityY >> 4;
				this.velocityY &= 0xf;
			}
		}
		if (this.offsetX != this.targetX) {
			if (!this.dragging) {
				this.accelerationX = (this.targetX - this.offsetX) << 2;
				this.velocityX += this.accelerationX;
				this.offsetX += this.velocityX >> 4;
				this.velocityX &= 0xf;
			}
		}
	}

	public final void draw(ScaledGraphics g) {
		g.setClip(this.viewX, this.viewY, this.viewHeight, this.viewWidth - 1);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(-this.offsetY, -this.offsetX);
	}

	/**
	 * Only the chosen axis's limit is recomputed; the other keeps its earlier value. 10 tiles of
	 * 40 in viewWidth 240 give maxScrollX 160; 5 tiles give -40, clamped to 0, so the list cannot
	 * scroll.
	 */
	public final void configure(int itemCount, int tileSize, int viewX, int viewY, int viewHeight, int viewWidth, boolean horizontal, int columns) {
		this.viewX = viewX;
		this.viewY = viewY;
		this.tileSize = tileSize;
		this.viewHeight = viewHeight;
		this.viewWidth = viewWidth;
		this.horizontal = horizontal;
		this.columns = columns;
		if (horizontal) {
			this.maxScrollX = itemCount * tileSize - viewWidth;
		} else {
			this.maxScrollY = itemCount * tileSize - viewHeight;
		}
		if (this.maxScrollX < 0) {
			this.maxScrollX = 0;
		}
		if (this.maxScrollY < 0) {
			this.maxScrollY = 0;
		}
	}
}
