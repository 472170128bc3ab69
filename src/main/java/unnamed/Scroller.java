/*
 * Turns pointer drags over a rectangular view into a scroll offset along one axis, with overscroll
 * at the ends, flings that slow down, and selection of the cell under a tap or under a press held
 * still for more than five frames. configure sets the view, cell size and scroll range. update
 * reads the pointer state once per frame and returns a new ScrollResult. animate advances flings
 * and eases the offset toward its target, and paint or drawFrame clip and translate the graphics
 * before content is drawn. When horizontal is true the pointer's y coordinate drives scrollX; when
 * false its x coordinate drives scrollY.
 */
package unnamed;

public final class Scroller {
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public int cellSize;
    public int scrollX;
    public int scrollY;

    /**
     * Largest target offset for each axis, never below 0; set by configure.
     */
    private int maxScrollX;
    private int maxScrollY;
    private int velY;
    private int accumX;
    private int accumY;
    private int velX;
    private int targetScrollX;
    private int targetScrollY;
    /**
     * Pointer coordinate when the press began; set to -1000 once that press has selected a cell,
     * so it cannot match a real coordinate again.
     */
    private int dragStartPos;
    /**
     * Fling speed in hundredths of a pixel per animate call, for example 1000 for 10 pixels.
     */
    private int flingSpeed;
    private int dragFrames;
    /**
     * Last three pointer samples along the scroll axis, newest first.
     */
    private int[] touchHistory = new int[3];
    private boolean horizontal = true;
    /**
     * True when the current press began during a fling; such a press only stops the fling and
     * never selects or taps.
     */
    private boolean flinging;
    private boolean dragging;
    private int columns;
    /**
     * Cell chosen by the current or last press, -1 for none; it stays set across later updates
     * until a new press or any pointer movement clears it.
     */
    private int targetIndex;

    public static Scroller scrollerInstance;

    /**
     * Zeroes the offsets, targets, ranges and view size; drag state, fling speed, chosen index and
     * touch history keep their values.
     */
    public final void reset() {
        this.scrollY = 0;
        this.scrollX = 0;
        this.velY = 0;
        this.velX = 0;
        this.accumY = 0;
        this.accumX = 0;
        this.maxScrollY = 0;
        this.maxScrollX = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.targetScrollX = 0;
        this.targetScrollY = 0;
    }

    /**
     * Clips to the given rectangle minus its last row, cancels the offset Graphics2 reports, then
     * translates with scrollY as the x argument and scrollX as the y argument.
     */
    public final void drawFrame(Graphics2 g, int x, int y, int width, int height) {
        g.setClipArea(x, y, width, height - 1);
        g.translateOrigin(-g.getOffsetX(), -g.getOffsetY());
        g.translateOrigin(-this.scrollY, -this.scrollX);
    }

    public final ScrollResult update() {
        boolean tapped = false;
        if (this.horizontal) {
            int x = this.viewX;
            int y = this.viewY;
            int width = this.viewWidth;
            int height = this.viewHeight;

            if (MainCanvas.pointerActive) {
                // A press starts a drag only when it begins inside the view.
                if (!this.dragging && MainCanvas.isPointerInRect(x, y, width, height)) {
                    for (int i = 0; i < this.touchHistory.length; ++i) {
                        this.touchHistory[i] = MainCanvas.pointerY;
                    }

                    this.dragStartPos = MainCanvas.pointerY;
                    this.dragging = true;
                    this.targetIndex = -1;
                    // Touching during a fling stops it and marks this press so it cannot become a
                    // tap.
                    this.flinging = this.flingSpeed != 0;
                    this.flingSpeed = 0;
                } else if (this.dragging) {
                    ++this.dragFrames;
                    // A press held at exactly its start position for more than five frames selects
                    // the cell under it.
                    if (this.dragFrames > 5 && this.dragStartPos == MainCanvas.pointerY && !this.flinging) {
                        this.dragStartPos = -1000;
                        if (this.columns > 1) {
                            // Row and column come from the content position: with targetScrollX
                            // 40, pointerY - y = 70 and cellSize 30 the row is 3; with
                            // targetScrollY 0, pointerX - x = 50 and 4 columns the column is 1,
                            // giving index 13.
                            int row = (this.targetScrollX + MainCanvas.pointerY - y) / this.cellSize;
                            int column = (this.targetScrollY + MainCanvas.pointerX - x) / this.cellSize;
                            this.targetIndex = row * this.columns + column;
                        } else {
                            this.targetIndex = (this.targetScrollX + MainCanvas.pointerY - y) / this.cellSize;
                        }
                    }

                    // Any movement after a long-press selection cancels it.
                    int delta = MainCanvas.pointerY - this.touchHistory[0];
                    if (delta != 0 && this.targetIndex != -1) {
                        this.targetIndex = -1;
                    }

                    for (int i = this.touchHistory.length - 1; i > 0; --i) {
                        this.touchHistory[i] = this.touchHistory[i - 1];
                    }

                    this.touchHistory[0] = MainCanvas.pointerY;
                    // The target stays inside the range, while scrollX follows the finger past the
                    // ends and is brought back by animate.
                    this.targetScrollX -= delta;
                    if (this.targetScrollX < 0) {
                        this.targetScrollX = 0;
                    }

                    if (this.targetScrollX > this.maxScrollX) {
                        this.targetScrollX = this.maxScrollX;
                    }

                    // dragging past either end moves at half speed
                    if (this.scrollX < 0 || this.scrollX > this.maxScrollX) {
                        delta /= 2;
                    }

                    this.scrollX -= delta;
                }
            }

            if (MainCanvas.pointerPending && this.dragging) {
                int delta = MainCanvas.pointerY - this.touchHistory[0];
                // The release is consumed here so later handlers in the same frame do not see it.
                MainCanvas.pointerPending = false;
                // Less than 20 pixels from both the last sample and the start counts as a tap,
                // which also stops scrolling where it is, or at the nearest end if past one.
                if (TrigMath.absValue(delta) < 20 && TrigMath.absValue(MainCanvas.pointerY - this.dragStartPos) < 20 && !this.flinging) {
                    this.flingSpeed = 0;
                    this.targetScrollX = this.scrollX;
                    this.dragStartPos = -1000;
                    if (this.columns > 1) {
                        int row = (this.targetScrollX + MainCanvas.pointerY - y) / this.cellSize;
                        int column = (this.targetScrollY + MainCanvas.pointerX - x) / this.cellSize;
                        this.targetIndex = row * this.columns + column;
                    } else {
                        this.targetIndex = (this.targetScrollX + MainCanvas.pointerY - y) / this.cellSize;
                    }
                    this.targetScrollX = Math.max(0, Math.min(this.targetScrollX, this.maxScrollX));

                    this.dragFrames = 0;
                    tapped = true;
                } else if (this.targetIndex != -1 && this.dragFrames > 5) {
                    this.dragFrames = 0;
                    tapped = true;
                } else if (this.targetIndex == -1 && !this.flinging) {
                    if (this.scrollX < 0) {
                        this.targetScrollX = 0;
                    } else if (this.scrollX > this.maxScrollX) {
                        this.targetScrollX = this.maxScrollX;
                    } else {
                        // The three differences add up to pointerY - touchHistory[2], the travel
                        // over the last three samples; more than 10 pixels either way flings at a
                        // fixed 1000 against the finger's direction, and less gives no fling.
                        int motion = (MainCanvas.pointerY - this.touchHistory[0]) + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2]);
                        int step;
                        if (motion > 10) {
                            step = 10;
                        } else if (motion < -10) {
                            step = -10;
                        } else {
                            step = 0;
                        }

                        this.flingSpeed = -step * 100;
                    }
                }

                this.dragging = false;
                this.dragFrames = 0;
                MainCanvas.pointerPending = false;
            }
        } else {
            // Same handling as above, with pointerX driving scrollY and the cell index taken from
            // x alone.
            int x = this.viewX;
            int y = this.viewY;
            int width = this.viewWidth;
            int height = this.viewHeight;

            if (MainCanvas.pointerActive) {
                if (!this.dragging && MainCanvas.isPointerInRect(x, y, width, height)) {
                    for (int i = 0; i < this.touchHistory.length; ++i) {
                        this.touchHistory[i] = MainCanvas.pointerX;
                    }

                    this.dragStartPos = MainCanvas.pointerX;
                    this.dragging = true;
                    this.targetIndex = -1;
                    this.flinging = this.flingSpeed != 0;
                    this.flingSpeed = 0;
                } else if (this.dragging) {
                    ++this.dragFrames;
                    if (this.dragFrames > 5 && this.dragStartPos == MainCanvas.pointerX && !this.flinging) {
                        this.dragStartPos = -1000;
                        this.targetIndex = (this.targetScrollY + MainCanvas.pointerX - x) / this.cellSize;
                    }

                    int delta = MainCanvas.pointerX - this.touchHistory[0];
                    if (delta != 0 && this.targetIndex != -1) {
                        this.targetIndex = -1;
                    }

                    for (int i = this.touchHistory.length - 1; i > 0; --i) {
                        this.touchHistory[i] = this.touchHistory[i - 1];
                    }

                    this.touchHistory[0] = MainCanvas.pointerX;
                    this.targetScrollY -= delta;
                    if (this.targetScrollY < 0) {
                        this.targetScrollY = 0;
                    }

                    if (this.targetScrollY > this.maxScrollY) {
                        this.targetScrollY = this.maxScrollY;
                    }

                    // dragging past either end moves at half speed
                    if (this.scrollY < 0 || this.scrollY > this.maxScrollY) {
                        delta /= 2;
                    }

                    this.scrollY -= delta;
                }
            }

            if (MainCanvas.pointerPending && this.dragging) {
                int delta = MainCanvas.pointerX - this.touchHistory[0];
                MainCanvas.pointerPending = false;
                if (TrigMath.absValue(delta) < 20 && TrigMath.absValue(MainCanvas.pointerX - this.dragStartPos) < 20 && !this.flinging) {
                    this.flingSpeed = 0;
                    this.targetScrollY = this.scrollY;
                    this.dragStartPos = -1000;
                    this.targetIndex = (this.targetScrollY + MainCanvas.pointerX - x) / this.cellSize;
                    this.targetScrollY = Math.max(0, Math.min(this.targetScrollY, this.maxScrollY));
                    this.dragFrames = 0;
                    tapped = true;
                } else if (this.targetIndex != -1 && this.dragFrames > 5) {
                    this.dragFrames = 0;
                    tapped = true;
                } else if (this.targetIndex == -1 && !this.flinging) {
                    if (this.scrollY < 0) {
                        this.targetScrollY = 0;
                    } else if (this.scrollY > this.maxScrollY) {
                        this.targetScrollY = this.maxScrollY;
                    } else {
                        int motion = (MainCanvas.pointerX - this.touchHistory[0]) + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2]);
                        int step;
                        if (motion > 10) {
                            step = 10;
                        } else if (motion < -10) {
                            step = -10;
                        } else {
                            step = 0;
                        }

                        this.flingSpeed = -step * 100;
                    }
                }

                this.dragging = false;
                this.dragFrames = 0;
                MainCanvas.pointerPending = false;
            }
        }

        // A new result is built each call; targetIndex can repeat from an earlier call, so tapped
        // is what marks a fresh selection.
        ScrollResult result = new ScrollResult();
        result.targetIndex = this.targetIndex;
        result.tapped = tapped;
        result.dragging = this.dragging;
        return result;
    }

    /**
     * Sets only the target so animate eases toward it: with viewHeight 200, cellSize 40 and
     * position 400 the target is 400 - 80 = 320, clamped to the range.
     */
    public final void centerOn(int position) {
        if (this.horizontal) {
            this.targetScrollX = position - (this.viewHeight - this.cellSize) / 2;
            if (this.targetScrollX < 0) {
                this.targetScrollX = 0;
            }

            if (this.targetScrollX > this.maxScrollX) {
                this.targetScrollX = this.maxScrollX;
            }
        } else {
            this.targetScrollY = position - (this.viewWidth - this.cellSize) / 2;
            if (this.targetScrollY < 0) {
                this.targetScrollY = 0;
            }

            if (this.targetScrollY > this.maxScrollY) {
                this.targetScrollY = this.maxScrollY;
            }
        }

    }

    /**
     * Expected once per frame after update; while dragging it does nothing, because update moves
     * the offsets directly.
     */
    public final void animate() {
        if (this.flingSpeed != 0 && !this.dragging) {
            if (this.horizontal) {
                // Inside the range the offset jumps with the target; at an end the target is
                // clamped and the easing below brings the offset there.
                this.targetScrollX += this.flingSpeed / 100;
                if (this.targetScrollX < 0) {
                    this.targetScrollX = 0;
                } else if (this.targetScrollX > this.maxScrollX) {
                    this.targetScrollX = this.maxScrollX;
                } else {
                    this.scrollX = this.targetScrollX;
                }
            } else {
                this.targetScrollY += this.flingSpeed / 100;
                if (this.targetScrollY < 0) {
                    this.targetScrollY = 0;
                } else if (this.targetScrollY > this.maxScrollY) {
                    this.targetScrollY = this.maxScrollY;
                } else {
                    this.scrollY = this.targetScrollY;
                }
            }

            // Each call keeps nine tenths of the speed, dropping it to 0 below 100: a fling of
            // 1000 moves the target 10, 9, 8, 7 and so on for 22 calls, about 81 pixels in all.
            this.flingSpeed = this.flingSpeed * 9 / 10;
            if (this.flingSpeed < 100 && this.flingSpeed > -100) {
                this.flingSpeed = 0;
            }
        }

        if (this.scrollY != this.targetScrollY && !this.dragging) {
            // Moves a quarter of the gap each call, keeping the low 4 bits as a fraction: target
            // 100 from 0 gives accum 400 and a step of 25, then 300 gives 18 with 12 carried over;
            // a gap of 1 needs four calls before it moves.
            this.velY = this.targetScrollY - this.scrollY << 2;
            this.accumY += this.velY;
            this.scrollY += this.accumY >> 4;
            this.accumY &= 0xf;
        }

        if (this.scrollX != this.targetScrollX && !this.dragging) {
            this.velX = this.targetScrollX - this.scrollX << 2;
            this.accumX += this.velX;
            this.scrollX += this.accumX >> 4;
            this.accumX &= 0xf;
        }

    }

    /**
     * Same clip and translation as drawFrame, using the view rectangle set by configure.
     */
    public final void paint(Graphics2 g) {
        g.setClipArea(this.viewX, this.viewY, this.viewWidth, this.viewHeight - 1);
        g.translateOrigin(-g.getOffsetX(), -g.getOffsetY());
        g.translateOrigin(-this.scrollY, -this.scrollX);
    }

    /**
     * Only the range for the chosen axis is computed, from the view length along it: 10 items of
     * 30 pixels in a 200-high view give maxScrollX 100; the other axis keeps its earlier range.
     */
    public final void configure(int itemCount, int cellSize, int x, int y, int width, int height, boolean horizontal, int columns) {
        this.viewX = x;
        this.viewY = y;
        this.cellSize = cellSize;
        this.viewWidth = width;
        this.viewHeight = height;
        this.horizontal = horizontal;
        this.columns = columns;
        if (horizontal) {
            this.maxScrollX = itemCount * cellSize - height;
        } else {
            this.maxScrollY = itemCount * cellSize - width;
        }

        // Fewer items than fit in the view give a range of 0, so the list cannot scroll.
        if (this.maxScrollX < 0) {
            this.maxScrollX = 0;
        }

        if (this.maxScrollY < 0) {
            this.maxScrollY = 0;
        }

    }

    static {
        new SyncList();
    }
}
