/*
 * Turns pointer drags over a rectangular view into a scroll offset along one axis, with tap and
 * hold selection, capped flings and eased display movement. updateScroll reads the shared
 * GameScreen pointer state each frame. It moves the target offset (scrollX or scrollY) and the
 * shown offset (displayX or displayY), and reports selection in a new ScrollResult. animate then
 * advances any fling and eases the shown offset toward the target, and paint or paintWithOffset
 * applies the shown offset before items are drawn. configure must run first, since it sets the
 * view, item size, axis and scroll limit that the other methods read.
 */
package game2;

public final class ScrollController
{
  private int maxScrollY;
  public int viewX;
  private int forceY;
  private int forceX;
  /**
   * Target offset when horizontal is true; the pointer's Y coordinate drives it and it stays
   * within 0..maxScrollX, while displayX trails it and may overshoot during a drag.
   */
  public int scrollX;
  /**
   * Fling speed in hundredths of a pixel per frame: animate adds flingVelocity / 100, so the ±1000
   * set on release first moves 10 pixels a frame.
   */
  private int flingVelocity;
  public int itemSize;
  private int columns;
  /**
   * Pointer positions along the scroll axis for the last three frames, newest at index 0; they
   * give the per-frame delta and the release swipe distance.
   */
  private int positionHistory[] = new int[3];
  /**
   * True when the touch that began this drag stopped a fling; it blocks selection and a new fling
   * for that touch.
   */
  private boolean noFling;
  public int scrollY;
  private int maxScrollX;
  /**
   * Frames since the drag began; after more than 5 with the pointer back at its start, the press
   * counts as a hold.
   */
  private int dragFrames;
  private int velocityY;
  private int velocityX;
  /**
   * Item under a tap or hold, or -1 when none; any pointer movement clears it.
   */
  private int selectedIndex;
  private boolean dragging;
  public int viewY;
  /**
   * Pointer position where the drag began, or -1000 once a selection was made, so the release tap
   * test, which needs the pointer within 20 of it, no longer matches.
   */
  private int dragStartPos;
  public int displayY;
  public int displayX;
  public int viewH;
  public int viewW;

  public static ScrollController instance;

  private boolean horizontal = true;

  /**
   * Leaves the view position, item size, axis, column count, drag, fling and selection state as
   * they were; the limits become 0, so configure must run again before scrolling.
   */
  public final void reset()
  {
    scrollY = 0;
    scrollX = 0;
    displayY = 0;
    displayX = 0;
    forceY = 0;
    forceX = 0;
    velocityY = 0;
    velocityX = 0;
    maxScrollY = 0;
    maxScrollX = 0;
    viewW = 0;
    viewH = 0;
  }

  /**
   * Clips to the given rectangle, one pixel shorter than clipH, and clears any translation before
   * applying the offsets. displayY shifts content along x and displayX along y, so the caller
   * draws items at their unscrolled positions.
   */
  public final void paintWithOffset(ScaledGraphics g, int clipX, int clipY, int clipW, int clipH)
  {
    g.setClip(clipX, clipY, clipW, clipH - 1);
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.translate(-displayY, -displayX);
  }

  public final ScrollResult updateScroll()
  {
    // horizontal is set by configure; horizontal mode follows the pointer's Y and vertical mode
    // its X.
    if (horizontal)
      return updateScrollHorizontal();
    return updateScrollVertical();
  }

  private ScrollResult updateScrollHorizontal()
  {
    boolean actionTriggered = false;
    int vx = viewX;
    int vy = viewY;
    int vw = viewW;
    int vh = viewH;

    if (GameScreen.pointerActive)
    {
      // A press inside the view starts a drag; the history is filled with the current position, so
      // the first delta and the swipe sum start at zero.
      if (!dragging && GameScreen.isPointerIn(vx, vy, vw, vh))
      {
        for (int i = 0; i < positionHistory.length; i++)
        {
          positionHistory[i] = GameScreen.pointerY;
        }
        dragStartPos = GameScreen.pointerY;
        dragging = true;
        selectedIndex = -1;

        // A touch that stops a running fling does not select anything
        if (flingVelocity != 0)
        {
          noFling = true;
        }
        else
        {
          noFling = false;
        }
        flingVelocity = 0;
      }
      else if (dragging)
      {
        dragFrames++;

        // Hold: after more than 5 frames with the pointer exactly at its start, the item under it
        // is selected once, and dragStartPos becomes -1000 so the hold does not fire again.
        if (dragFrames > 5 && dragStartPos == GameScreen.pointerY && !noFling)
        {
          dragStartPos = -1000;
          if (columns > 1)
          {
            // Worked case: itemSize 40, scrollX 100, pointerY - vy 30, scrollY 0, pointerX - vx 50
            // and columns 4. col is 130 / 40 = 3, row is 50 / 40 = 1, and the index is 3 * 4 + 1 =
            // 13.
            int col = (scrollX + GameScreen.pointerY - vy) / itemSize;
            int row = (scrollY + GameScreen.pointerX - vx) / itemSize;
            selectedIndex = col * columns + row;
          }
          else
          {
            selectedIndex = (scrollX + GameScreen.pointerY - vy) / itemSize;
          }
        }

        // This frame's pointer move; any nonzero move cancels a selection.
        int delta = GameScreen.pointerY - positionHistory[0];
        if (delta != 0)
        {
          if (selectedIndex != -1)
          {
            selectedIndex = -1;
          }
        }

        for (int i = positionHistory.length - 1; i > 0; i--)
        {
          positionHistory[i] = positionHistory[i - 1];
        }
        positionHistory[0] = GameScreen.pointerY;

        // The target is clamped, but displayX follows the pointer unclamped, so the list can be
        // pulled past an end and later eased back by animate.
        scrollX -= delta;

        if (scrollX < 0)
        {
          scrollX = 0;
        }
        if (scrollX > maxScrollX)
        {
          scrollX = maxScrollX;
        }

        // Dragging past either end moves at half speed
        if (displayX < 0 || displayX > maxScrollX)
        {
          delta = delta / 2;
        }

        displayX -= delta;
      }
    }

    // Release: pointerHeld is consumed here, so later code does not act on the same release.
    if (GameScreen.pointerHeld && dragging)
    {
      int delta = GameScreen.pointerY - positionHistory[0];
      GameScreen.pointerHeld = false;

      // A short, nearly still release counts as a tap; scrollX snaps to displayX, kept within the
      // limits, so easing only moves an overshot list back to its end.
      if (MathUtil.abs(delta) < 20 && MathUtil.abs(GameScreen.pointerY - dragStartPos) < 20 && !noFling)
      {
        flingVelocity = 0;
        scrollX = Math.max(0, Math.min(displayX, maxScrollX));
        dragStartPos = -1000;

        if (columns > 1)
        {
          int col = (scrollX + GameScreen.pointerY - vy) / itemSize;
          int row = (scrollY + GameScreen.pointerX - vx) / itemSize;
          selectedIndex = col * columns + row;
        }
        else
        {
          selectedIndex = (scrollX + GameScreen.pointerY - vy) / itemSize;
        }
        scrollX = Math.max(0, Math.min(scrollX, maxScrollX));
        dragFrames = 0;
        actionTriggered = true;
      }
      else if (selectedIndex != -1 && dragFrames > 5)
      {
        dragFrames = 0;
        actionTriggered = true;
      }
      else if (selectedIndex == -1 && !noFling)
      {
        // Released past an end: the target becomes that end and animate eases the list back.
        if (displayX < 0)
        {
          scrollX = 0;
        }
        else if (displayX > maxScrollX)
        {
          scrollX = maxScrollX;
        }
        else
        {
          // Only a fast swipe starts a fling, always at the same speed
          delta = GameScreen.pointerY - positionHistory[0] + (positionHistory[0] - positionHistory[1]) + (positionHistory[1] - positionHistory[2]);
          // The sum telescopes to pointerY - positionHistory[2], the travel over the last frames.
          // It becomes ±10 beyond ±10 and 0 otherwise, so flingVelocity is ±1000 or 0, opposite in
          // sign to the pointer move, matching scrollX -= delta.
          if (delta > 10) delta = 10;
          else if (delta < -10) delta = -10;
          else delta = 0;
          flingVelocity = -delta * 100;
        }
      }

      dragging = false;
      dragFrames = 0;
      GameScreen.pointerHeld = false;
    }

    // Each call returns a fresh object carrying the current selection and drag state.
    ScrollResult result = new ScrollResult();
    result.selectedIndex = selectedIndex;
    result.tapped = actionTriggered;
    result.dragging = dragging;
    return result;
  }

  /**
   * Mirrors the horizontal path on the other axis: pointerX drives scrollY, and the index is
   * single-column only.
   */
  private ScrollResult updateScrollVertical()
  {
    boolean actionTriggered = false;
    int vx = viewX;
    int vy = viewY;
    int vw = viewW;
    int vh = viewH;

    if (GameScreen.pointerActive)
    {
      if (!dragging && GameScreen.isPointerIn(vx, vy, vw, vh))
      {
        for (int i = 0; i < positionHistory.length; i++)
        {
          positionHistory[i] = GameScreen.pointerX;
        }
        dragStartPos = GameScreen.pointerX;
        dragging = true;
        selectedIndex = -1;

        // A touch that stops a running fling does not select anything
        if (flingVelocity != 0)
        {
          noFling = true;
        }
        else
        {
          noFling = false;
        }
        flingVelocity = 0;
      }
      else if (dragging)
      {
        dragFrames++;

        if (dragFrames > 5 && dragStartPos == GameScreen.pointerX && !noFling)
        {
          dragStartPos = -1000;
          // For example, with itemSize 40, scrollY 60 and pointerX - vx 25, the index is 85 / 40 =
          // 2.
          selectedIndex = (scrollY + GameScreen.pointerX - vx) / itemSize;
        }

        int delta = GameScreen.pointerX - positionHistory[0];
        if (delta != 0)
        {
          if (selectedIndex != -1)
          {
            selectedIndex = -1;
          }
        }

        for (int i = positionHistory.length - 1; i > 0; i--)
        {
          positionHistory[i] = positionHistory[i - 1];
        }
        positionHistory[0] = GameScreen.pointerX;

        scrollY -= delta;

        if (scrollY < 0)
        {
          scrollY = 0;
        }
        if (scrollY > maxScrollY)
        {
          scrollY = maxScrollY;
        }

        // Dragging past either end moves at half speed
        if (displayY < 0 || displayY > maxScrollY)
        {
          delta = delta / 2;
        }

        displayY -= delta;
      }
    }

    if (GameScreen.pointerHeld && dragging)
    {
      int delta = GameScreen.pointerX - positionHistory[0];
      GameScreen.pointerHeld = false;

      if (MathUtil.abs(delta) < 20 && MathUtil.abs(GameScreen.pointerX - dragStartPos) < 20 && !noFling)
      {
        flingVelocity = 0;
        scrollY = Math.max(0, Math.min(displayY, maxScrollY));
        dragStartPos = -1000;
        selectedIndex = (scrollY + GameScreen.pointerX - vx) / itemSize;
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY));
        dragFrames = 0;
        actionTriggered = true;
      }
      else if (selectedIndex != -1 && dragFrames > 5)
      {
        dragFrames = 0;
        actionTriggered = true;
      }
      else if (selectedIndex == -1 && !noFling)
      {
        if (displayY < 0)
        {
          scrollY = 0;
        }
        else if (displayY > maxScrollY)
        {
          scrollY = maxScrollY;
        }
        else
        {
          // Only a fast swipe starts a fling, always at the same speed
          delta = GameScreen.pointerX - positionHistory[0] + (positionHistory[0] - positionHistory[1]) + (positionHistory[1] - positionHistory[2]);
          if (delta > 10) delta = 10;
          else if (delta < -10) delta = -10;
          else delta = 0;
          flingVelocity = -delta * 100;
        }
      }

      dragging = false;
      dragFrames = 0;
      GameScreen.pointerHeld = false;
    }

    ScrollResult result = new ScrollResult();
    result.selectedIndex = selectedIndex;
    result.tapped = actionTriggered;
    result.dragging = dragging;
    return result;
  }

  /**
   * index is a pixel offset: the target becomes index minus half the spare view length. For
   * example, index 200, viewH 100 and itemSize 20 give 200 - 40 = 160, which is then clamped; the
   * shown offset catches up through animate.
   */
  public final void centerOn(int index)
  {
    if (horizontal)
    {
      scrollX = index - (viewH - itemSize) / 2;
      if (scrollX < 0)
      {
        scrollX = 0;
      }
      if (scrollX > maxScrollX)
      {
        scrollX = maxScrollX;
        return;
      }
    }
    else
    {
      scrollY = index - (viewW - itemSize) / 2;
      if (scrollY < 0)
      {
        scrollY = 0;
      }
      if (scrollY > maxScrollY)
      {
        scrollY = maxScrollY;
        return;
      }
    }
  }

  /**
   * Meant to run once per frame; neither the fling nor the easing moves anything while a drag is
   * in progress.
   */
  public final void animate()
  {
    if (flingVelocity != 0 && !dragging)
    {
      if (horizontal)
      {
        // Within range the shown offset jumps straight to the target; at an end only the target is
        // clamped and easing takes over.
        scrollX += flingVelocity / 100;
        if (scrollX < 0)
        {
          scrollX = 0;
        }
        else if (scrollX > maxScrollX)
        {
          scrollX = maxScrollX;
        }
        else
        {
          displayX = scrollX;
        }
      }
      else
      {
        scrollY += flingVelocity / 100;
        if (scrollY < 0)
        {
          scrollY = 0;
        }
        else if (scrollY > maxScrollY)
        {
          scrollY = maxScrollY;
        }
        else
        {
          displayY = scrollY;
        }
      }

      // Decays by a tenth each frame (1000, 900, 810, 729...) and stops below 100, where
      // flingVelocity / 100 would add nothing.
      flingVelocity = flingVelocity * 9 / 10;
      if (flingVelocity < 100 && flingVelocity > -100)
      {
        flingVelocity = 0;
      }
    }

    // Ease the displayed offset towards the scroll target in 1/16 fixed point
    if (displayY != scrollY && !dragging)
    {
      // Force is four times the gap and velocity holds sixteenths, so each frame covers about a
      // quarter of the gap. From a gap of 100, velocity 400 moves 25 and keeps 0; the next gap of
      // 75 gives 300, which moves 18 and keeps 12. The kept fraction lets the last pixel be
      // reached.
      forceY = (scrollY - displayY) << 2;
      velocityY += forceY;
      displayY += velocityY >> 4;
      velocityY &= 0xf;
    }

    if (displayX != scrollX && !dragging)
    {
      forceX = (scrollX - displayX) << 2;
      velocityX += forceX;
      displayX += velocityX >> 4;
      velocityX &= 0xf;
    }
  }

  public final void paint(ScaledGraphics g)
  {
    // Same as paintWithOffset, but clipped to the configured view.
    g.setClip(viewX, viewY, viewW, viewH - 1);
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.translate(-displayY, -displayX);
  }

  /**
   * The limit is content length minus view length on the chosen axis, floored at 0: 10 items of 30
   * in a view 200 high give 300 - 200 = 100. The other axis's limit is only clamped, not
   * recomputed.
   */
  public final void configure(int itemCount, int itemSize, int x, int y, int width, int height, boolean useXAxis, int columnCount)
  {
    this.viewX = x;
    this.viewY = y;
    this.itemSize = itemSize;
    this.viewW = width;
    this.viewH = height;
    this.horizontal = useXAxis;
    this.columns = columnCount;

    if (useXAxis)
    {
      maxScrollX = itemCount * itemSize - height;
    }
    else
    {
      maxScrollY = itemCount * itemSize - width;
    }

    if (maxScrollX < 0)
    {
      maxScrollX = 0;
    }
    if (maxScrollY < 0)
    {
      maxScrollY = 0;
    }
  }

  static
  {
    new SyncVector();
  }
}
