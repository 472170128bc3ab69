/*
 * Tracks one drag-scrolled list. Each frame, updateScroll reads the shared pointer state, moves
 * the content and reports taps or long presses as item indices; animate then eases the drawn
 * position toward a clamped target and runs fling momentum. The horizontal flag picks the axis
 * set: when true, pointer Y drives posX, targetX and maxX against height; when false, pointer X
 * drives posY, targetY and maxY against width. configure must run first to set geometry and
 * limits, and drawOffset or drawClipped then shifts a graphics context by the current position.
 * updateScroll consumes GameScreen.pointerDown when it ends a drag.
 */
package app.game3;

public final class ScrollController {
  public static ScrollController instance;
  public int cellSize;
  /**
   * Drawn scroll offsets; they may overshoot 0..max while dragging, while the targets are clamped
   * wherever they are moved here.
   */
  public int posX;
  public int posY;
  /**
   * Last three pointer samples on the drag axis, newest first, used for per-frame movement and
   * fling speed.
   */
  private int[] history = new int[3];
  /**
   * Between frames this holds only the easing's sub-pixel remainder in sixteenths, 0 to 15.
   */
  private int velocityX;
  private int forceX;
  private int velocityY;
  private int forceY;
  /**
   * Fling speed in hundredths of a pixel per frame, added to the target by animate.
   */
  private int flingVelocity;
  private int selectedIndex;
  private boolean dragging;
  /**
   * Pointer position at touch-down on the drag axis, or -1000 once a long press has fired, so it
   * fires once per touch.
   */
  private int anchorX;
  /**
   * Frames since the drag began; a long press needs more than 5.
   */
  private int idleCount;
  /**
   * True when the touch stopped a running fling; such a touch neither selects nor starts a new
   * fling.
   */
  private boolean wasFlinging;
  public int x;
  public int y;
  public int width;
  public int height;
  private int maxX;
  private int maxY;
  private int targetX;
  private int targetY;
  private int columns;
  private boolean horizontal = true;

  static {
    new SyncVector();
  }

  /**
   * Zeroes positions, motion, limits and size; origin, cellSize, columns, drag and fling state are
   * left unchanged.
   */
  public final void reset() {
    targetY = 0;
    targetX = 0;
    posY = 0;
    posX = 0;
    forceY = 0;
    forceX = 0;
    velocityY = 0;
    velocityX = 0;
    maxX = 0;
    maxY = 0;
    width = 0;
    height = 0;
  }

  /**
   * Clips to the given rect minus its bottom row, removes any existing translation, then shifts by
   * the scroll position; posY moves content along x and posX along y.
   */
  public final void drawClipped(CanvasGraphics g, int clipX, int clipY, int clipW, int clipH) {
    g.setClip(clipX, clipY, clipW, clipH - 1);
    g.translate(-g.getOffsetX(), -g.getOffsetY());
    g.translate(-posY, -posX);
  }

  public final ScrollResult updateScroll() {
    if (horizontal) {
      ScrollController self = this;
      int x = this.x;
      int y = this.y;
      int width = this.width;
      int height = this.height;
      if (GameScreen.pointerActive) {
        // Touch-down inside the area: history is filled with the start position so the first
        // deltas are zero, and any fling stops.
        if (!dragging && GameScreen.pointerInArea(x, y, width, height)) {
          for (int i = 0; i < self.history.length; i++) {
            self.history[i] = GameScreen.pointerY;
          }

          self.anchorX = GameScreen.pointerY;
          self.dragging = true;
          self.selectedIndex = -1;
          self.wasFlinging = self.flingVelocity != 0;
          self.flingVelocity = 0;
        } else if (dragging) {
          self.idleCount++;
          // Long press: held more than 5 frames on the exact start point. With one column the
          // index is (targetX + pointerY - y) / cellSize, e.g. (60 + 45) / 30 = 3. With several,
          // the two cell coordinates combine as col * columns + row, e.g. 2 * 4 + 1 = 9.
          if (self.idleCount > 5 && self.anchorX == GameScreen.pointerY && !self.wasFlinging) {
            self.anchorX = -1000;
            if (self.columns > 1) {
              int col = (self.targetX + GameScreen.pointerY - y) / self.cellSize;
              int row = (self.targetY + GameScreen.pointerX - x) / self.cellSize;
              self.selectedIndex = col * self.columns + row;
            } else {
              self.selectedIndex = (self.targetX + GameScreen.pointerY - y) / self.cellSize;
            }
          }

          // Any movement cancels a pending long-press selection.
          int dy = GameScreen.pointerY - self.history[0];
          if (dy != 0 && self.selectedIndex != -1) {
            self.selectedIndex = -1;
          }

          for (int i = self.history.length - 1; i > 0; i--) {
            self.history[i] = self.history[i - 1];
          }
          self.history[0] = GameScreen.pointerY;
          // The target follows the drag clamped to 0..maxX; posX follows unclamped, at half speed
          // once past an edge, and animate later pulls it back.
          self.targetX = self.targetX - dy;
          if (self.targetX < 0) {
            self.targetX = 0;
          }

          if (self.targetX > self.maxX) {
            self.targetX = self.maxX;
          }

          if (self.posX < 0 || self.posX > self.maxX) {
            dy /= 2;
          }

          self.posX = self.posX - dy;
        }
      }

      boolean selectionChanged = false;
      // Release ends the drag and decides between tap, long press, spring-back and fling.
      if (GameScreen.pointerDown && self.dragging) {
        int dy = GameScreen.pointerY - self.history[0];
        GameScreen.pointerDown = false;
        // Tap: moved under 20 px both in the last frame and since touch-down; selects under the
        // pointer and freezes scrolling at posX, held within 0..maxX.
        if (MathUtil.abs(dy) < 20 && MathUtil.abs(GameScreen.pointerY - self.anchorX) < 20
            && !self.wasFlinging) {
          self.flingVelocity = 0;
          self.targetX = self.posX;
          self.anchorX = -1000;
          if (self.columns > 1) {
            int col = (self.targetX + GameScreen.pointerY - y) / self.cellSize;
            int row = (self.targetY + GameScreen.pointerX - x) / self.cellSize;
            self.selectedIndex = col * self.columns + row;
          } else {
            self.selectedIndex = (self.targetX + GameScreen.pointerY - y) / self.cellSize;
          }
          self.targetX = Math.max(0, Math.min(self.targetX, self.maxX));

          self.idleCount = 0;
          selectionChanged = true;
        } else if (self.selectedIndex != -1 && self.idleCount > 5) {
          self.idleCount = 0;
          selectionChanged = true;
        } else if (self.selectedIndex == -1 && !self.wasFlinging) {
          if (self.posX < 0) {
            self.targetX = 0;
          } else if (self.posX > self.maxX) {
            self.targetX = self.maxX;
          } else {
            // Fling speed from the movement over the last recorded samples.
            int velocity = GameScreen.pointerY - self.history[0]
                + (self.history[0] - self.history[1])
                + (self.history[1] - self.history[2]);
            // Movement counts only beyond ±10 and is capped at ±10: a 15-px upward swipe gives
            // -15, clamped to -10, so flingVelocity is 1000, or 10 px per frame in animate.
            int clamped;
            if (velocity > 10) {
              clamped = 10;
            } else if (velocity < -10) {
              clamped = -10;
            } else {
              clamped = 0;
            }

            self.flingVelocity = -clamped * 100;
          }
        }

        self.dragging = false;
        self.idleCount = 0;
        GameScreen.pointerDown = false;
      }

      // A fresh result each call, filled from the controller's state.
      ScrollResult result = new ScrollResult();
      result.index = self.selectedIndex;
      result.selected = selectionChanged;
      result.touching = self.dragging;
      return result;
    } else {
      // Same steps on the other axis, using pointer X, posY, targetY, maxY and width; the index is
      // always (targetY + pointerX - x) / cellSize, without columns.
      ScrollController self = this;
      int x = this.x;
      int y = this.y;
      int width = this.width;
      int height = this.height;
      if (GameScreen.pointerActive) {
        if (!dragging && GameScreen.pointerInArea(x, y, width, height)) {
          for (int i = 0; i < self.history.length; i++) {
            self.history[i] = GameScreen.pointerX;
          }

          self.anchorX = GameScreen.pointerX;
          self.dragging = true;
          self.selectedIndex = -1;
          self.wasFlinging = self.flingVelocity != 0;
          self.flingVelocity = 0;
        } else if (dragging) {
          self.idleCount++;
          if (self.idleCount > 5 && self.anchorX == GameScreen.pointerX && !self.wasFlinging) {
            self.anchorX = -1000;
            self.selectedIndex = (self.targetY + GameScreen.pointerX - x) / self.cellSize;
          }

          int dy = GameScreen.pointerX - self.history[0];
          if (dy != 0 && self.selectedIndex != -1) {
            self.selectedIndex = -1;
          }

          for (int i = self.history.length - 1; i > 0; i--) {
            self.history[i] = self.history[i - 1];
          }
          self.history[0] = GameScreen.pointerX;
          self.targetY = self.targetY - dy;
          if (self.targetY < 0) {
            self.targetY = 0;
          }

          if (self.targetY > self.maxY) {
            self.targetY = self.maxY;
          }

          if (self.posY < 0 || self.posY > self.maxY) {
            dy /= 2;
          }

          self.posY = self.posY - dy;
        }
      }

      boolean selectionChanged = false;
      if (GameScreen.pointerDown && self.dragging) {
        int dy = GameScreen.pointerX - self.history[0];
        GameScreen.pointerDown = false;
        if (MathUtil.abs(dy) < 20 && MathUtil.abs(GameScreen.pointerX - self.anchorX) < 20
            && !self.wasFlinging) {
          self.flingVelocity = 0;
          self.targetY = self.posY;
          self.anchorX = -1000;
          self.selectedIndex = (self.targetY + GameScreen.pointerX - x) / self.cellSize;
          self.targetY = Math.max(0, Math.min(self.targetY, self.maxY));
          self.idleCount = 0;
          selectionChanged = true;
        } else if (self.selectedIndex != -1 && self.idleCount > 5) {
          self.idleCount = 0;
          selectionChanged = true;
        } else if (self.selectedIndex == -1 && !self.wasFlinging) {
          if (self.posY < 0) {
            self.targetY = 0;
          } else if (self.posY > self.maxY) {
            self.targetY = self.maxY;
          } else {
            // Fling speed from the movement over the last recorded samples.
            int velocity = GameScreen.pointerX - self.history[0]
                + (self.history[0] - self.history[1])
                + (self.history[1] - self.history[2]);
            int clamped;
            if (velocity > 10) {
              clamped = 10;
            } else if (velocity < -10) {
              clamped = -10;
            } else {
              clamped = 0;
            }

            self.flingVelocity = -clamped * 100;
          }
        }

        self.dragging = false;
        self.idleCount = 0;
        GameScreen.pointerDown = false;
      }

      ScrollResult result = new ScrollResult();
      result.index = self.selectedIndex;
      result.selected = selectionChanged;
      result.touching = self.dragging;
      return result;
    }
  }

  /**
   * index is used as a content offset and is not multiplied by cellSize: the target is index -
   * (height - cellSize) / 2, clamped, e.g. 300 - (120 - 30) / 2 = 255.
   */
  public final void centerOn(int index) {
    if (horizontal) {
      targetX = index - (height - cellSize) / 2;
      if (targetX < 0) {
        targetX = 0;
      }

      if (targetX > maxX) {
        targetX = maxX;
      }
    } else {
      targetY = index - (width - cellSize) / 2;
      if (targetY < 0) {
        targetY = 0;
      }

      if (targetY > maxY) {
        targetY = maxY;
      }
    }
  }

  public final void animate() {
    if (flingVelocity != 0 && !dragging) {
      if (horizontal) {
        targetX = targetX + flingVelocity / 100;
        // When the target hits a bound, posX is left for the easing below to bring there;
        // otherwise the position jumps straight to the target.
        if (targetX < 0) {
          targetX = 0;
        } else if (targetX > maxX) {
          targetX = maxX;
        } else {
          posX = targetX;
        }
      } else {
        targetY = targetY + flingVelocity / 100;
        if (targetY < 0) {
          targetY = 0;
        } else if (targetY > maxY) {
          targetY = maxY;
        } else {
          posY = targetY;
        }
      }

      // The fling loses a tenth per frame and stops below 100, i.e. under 1 px per frame: 1000,
      // 900, 810 move 10, 9, 8 px.
      flingVelocity = flingVelocity * 9 / 10;
      if (flingVelocity < 100 && flingVelocity > -100) {
        flingVelocity = 0;
      }
    }

    // Ease the position toward the target in 1/16 steps, keeping the remainder.
    if (posY != targetY && !dragging) {
      // Each frame moves a quarter of the remaining gap plus the carried remainder: a gap of 40
      // gives 160 / 16 = 10 px. For negative gaps, >> rounds down and & 15 keeps a non-negative
      // remainder, e.g. -40 moves -3 and keeps 8.
      forceY = (targetY - posY) << 2;
      velocityY += forceY;
      posY += velocityY >> 4;
      velocityY &= 15;
    }

    if (posX != targetX && !dragging) {
      forceX = (targetX - posX) << 2;
      velocityX += forceX;
      posX += velocityX >> 4;
      velocityX &= 15;
    }
  }

  /**
   * Same as drawClipped but clips to this controller's own area.
   */
  public final void drawOffset(CanvasGraphics g) {
    g.setClip(x, y, width, height - 1);
    g.translate(-g.getOffsetX(), -g.getOffsetY());
    g.translate(-posY, -posX);
  }

  /**
   * The limit is content length minus the visible extent on the scroll axis, floored at 0: 10
   * items of 30 px in height 120 give maxX 180. Only that axis's limit is recomputed; the other
   * keeps its value unless negative.
   */
  public final void configure(int count, int itemSize, int x, int y, int width, int height,
      boolean horizontal, int columns) {
    this.x = x;
    this.y = y;
    this.cellSize = itemSize;
    this.width = width;
    this.height = height;
    this.horizontal = horizontal;
    this.columns = columns;
    if (horizontal) {
      maxX = count * itemSize - height;
    } else {
      maxY = count * itemSize - width;
    }

    if (maxX < 0) {
      maxX = 0;
    }
    if (maxY < 0) {
      maxY = 0;
    }
  }
}
