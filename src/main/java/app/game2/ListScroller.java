/*
 * Scrolls a clipped list along one axis by touch. update turns pointer drags into offsets, a tap
 * or long press into an item index, and a release into a fling. step, called each frame, advances
 * the fling and eases the drawn offset toward its target, and draw and drawRegion then clip and
 * translate the graphics by that offset. configure must run before update or step, since it sets
 * the limits and view size they clamp against. In horizontal mode the drag is read from pointer Y
 * and offsetX becomes the vertical translation, while the other mode reads pointer X and offsetY.
 */
package app.game2;

public final class ListScroller
{
    public int viewX;
    public int viewY;
    /**
     * Pixel length of one item along the scroll axis; pointer positions are divided by it to get
     * an index, so it must not be zero when a touch selects.
     */
    public int itemSize;
    /**
     * Passed to the hit test and clip as the width, and sets the visible span for the offsetY
     * axis.
     */
    public int viewHeight;
    /**
     * Passed to the hit test and clip as the height, and sets the visible span for the offsetX
     * axis.
     */
    public int viewWidth;
    private boolean horizontal = true;
    /**
     * Above 1, a selection in horizontal mode becomes a grid index row * columnCount + column; the
     * other mode ignores it.
     */
    private int columnCount;
    /**
     * Drawn scroll positions; while dragging they may run past 0..maxOffset, and step pulls them
     * back toward the target.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Sub-pixel carry of the easing in step, kept in sixteenths of a pixel and reduced to 0..15
     * after each step.
     */
    private int velocityY;
    private int velocityX;
    /**
     * Scratch values of step, rewritten each frame before they are used.
     */
    private int accelY;
    private int accelX;
    /**
     * Where the easing in step settles; every write is clamped to 0..maxOffset, though the tap
     * branch clamps only after computing the index.
     */
    private int targetOffsetX;
    private int targetOffsetY;
    /**
     * Largest scroll offset, never negative after configure; zero means the content fits and
     * nothing can scroll.
     */
    private int maxOffsetX;
    private int maxOffsetY;
    /**
     * Fling speed in hundredths of a pixel per frame, signed; update only ever sets it to 0 or
     * plus or minus 1000, and step decays it.
     */
    private int flingVelocity;
    
    /**
     * True from a press inside the view until its release is handled; while set, step neither
     * flings nor eases.
     */
    private boolean dragging;
    /**
     * Item picked by a long press or tap, or -1; cleared by any movement and at each new press.
     */
    private int selectedIndex;   
    /**
     * Last three pointer samples along the drag axis, newest at index 0; seeded with the press
     * position so the first delta is zero.
     */
    private int touchHistory[] = new int[3];
    /**
     * Pointer coordinate along the drag axis at the press, or -1000 once a selection has been
     * made.
     */
    private int touchStartX;
    /**
     * Frames the current press has lasted; a long press needs more than 5.
     */
    private int holdFrames = 0;
    /**
     * Whether this press stopped a running fling; such a press only halts the list and never
     * selects.
     */
    private boolean wasFlinging;
	public static ListScroller instance;

    static
    {
        new ObjectList();
    }
   
    public ListScroller()
    {
    }
    
    /**
     * Zeroes position, motion and limits, including the view size, so configure is needed again
     * before use; view origin, item size, mode and touch state are kept.
     */
    public final void reset()
    {
        offsetX = offsetY = targetOffsetX = targetOffsetY = velocityX = velocityY = accelX = accelY = maxOffsetX = maxOffsetY = viewHeight = viewWidth = 0;
    }
    
    /**
     * Only the limit of the chosen axis is recomputed and the other keeps its earlier value.
     * Example: 10 items of 20 with a width of 150 give 200 - 150 = 50, while 5 items give -50,
     * clamped to 0.
     */
    public final void configure(int count, int size, int x, int y, int height, int width, boolean isHorizontal, int columns)
    {
        viewX = x;
        viewY = y;
        itemSize = size;
        viewHeight = height;
        viewWidth = width;
        horizontal = isHorizontal;
        columnCount = columns;

        if (horizontal)
        {
            maxOffsetX = count * size - width;
        }
        else
        {
            maxOffsetY = count * size - height;
        }

        if (maxOffsetX < 0)
        {
            maxOffsetX = 0;
        }

        if (maxOffsetY < 0)
        {
            maxOffsetY = 0;
        }
    }

    /**
     * Sets only the target, so step eases the list there over several frames. Example: position
     * 100, span 150 and item 20 give 100 - 65 = 35, then clamped to 0..max.
     */
    public final void centerOn(int position)
    {
        if (horizontal)
        {
            targetOffsetX = position - (viewWidth - itemSize) / 2;

            if (targetOffsetX < 0)
            {
                targetOffsetX = 0;
            }

            if (targetOffsetX > maxOffsetX)
            {
                targetOffsetX = maxOffsetX;
            }
        }
        else
        {
            targetOffsetY = position - (viewHeight - itemSize) / 2;

            if (targetOffsetY < 0)
            {
                targetOffsetY = 0;
            }

            if (targetOffsetY > maxOffsetY)
            {
                targetOffsetY = maxOffsetY;
            }
        }
    }
    
    /**
     * Call once per frame with the pointer state; returns a fresh ScrollResult. The two branches
     * mirror each other, swapping pointer Y for X and the X offsets for the Y ones.
     */
    public final ScrollResult update()
    {
        int x = viewX;
        int y = viewY;
        int w = viewHeight;
        int h = viewWidth;
        
        if (horizontal)
        {
            if (GameCanvas.pointerHeld)
            {
                // A new press counts only inside the view; it stops any fling and records whether
                // one was running.
                if (!dragging && GameCanvas.isPointerInArea(x, y, w, h))
                {
                    for (int i = 0; i < touchHistory.length; ++i)
                    {
                        touchHistory[i] = GameCanvas.pointerY;
                    }

                    touchStartX = GameCanvas.pointerY;
                    dragging = true;
                    selectedIndex = -1;
                    wasFlinging = flingVelocity != 0;
                    flingVelocity = 0;
                }
                else if (dragging)
                {
                    ++holdFrames;

                    // a press held still for a few frames selects the item under the pointer
                    if (holdFrames > 5 && touchStartX == GameCanvas.pointerY && !wasFlinging)
                    {
                        // -1000 lies off-screen, so the pointer can never equal it and the hold
                        // selects at most once per press.
                        touchStartX = -1000;

                        if (columnCount > 1)
                        {
                            // Example: item 40, 3 columns, targetOffsetX 80 and pointer 50 below y
                            // give row 130 / 40 = 3; targetOffsetY 0 and pointer 90 right of x
                            // give column 2; index 3 * 3 + 2 = 11.
                            int row = (targetOffsetX + GameCanvas.pointerY - y) / itemSize;
                            int column = (targetOffsetY + GameCanvas.pointerX - x) / itemSize;
                            selectedIndex = row * columnCount + column;
                        }
                        else
                        {
                            selectedIndex = (targetOffsetX + GameCanvas.pointerY - y) / itemSize;
                        }
                    }

                    // Movement since the previous frame; any nonzero movement cancels a hold
                    // selection.
                    int delta = GameCanvas.pointerY - touchHistory[0];

                    if (delta != 0 && selectedIndex != -1)
                    {
                        selectedIndex = -1;
                    }

                    for (int i = touchHistory.length - 1; i > 0; --i)
                    {
                        touchHistory[i] = touchHistory[i - 1];
                    }

                    touchHistory[0] = GameCanvas.pointerY;
                    // The target follows the finger but stays in range, while offsetX below
                    // follows unclamped, so the list can be pulled past its ends and springs back
                    // in step.
                    targetOffsetX -= delta;

                    if (targetOffsetX < 0)
                    {
                        targetOffsetX = 0;
                    }

                    if (targetOffsetX > maxOffsetX)
                    {
                        targetOffsetX = maxOffsetX;
                    }

                    // dragging past the edges moves at half speed
                    if (offsetX < 0 || offsetX > maxOffsetX)
                    {
                        delta /= 2;
                    }

                    offsetX -= delta;
                }
            }

            boolean clicked = false;

            if (GameCanvas.pointerReleasedFlag && dragging)
            {
                // The release is consumed here, so later code reading the flag this frame sees it
                // cleared.
                int delta = GameCanvas.pointerY - touchHistory[0];
                GameCanvas.pointerReleasedFlag = false;

                // A tap has moved under 20 pixels since the last frame and since the press, and
                // did not stop a fling.
                if (Math.abs(delta) < 20 && Math.abs(GameCanvas.pointerY - touchStartX) < 20 && !wasFlinging)
                {
                    flingVelocity = 0;
                    // The target snaps to the drawn offset, so the index matches what is on screen
                    // and the list stops where it is.
                    targetOffsetX = offsetX;
                    touchStartX = -1000;

                    if (columnCount > 1)
                    {
                        int row = (targetOffsetX + GameCanvas.pointerY - y) / itemSize;
                        int column = (targetOffsetY + GameCanvas.pointerX - x) / itemSize;
                        selectedIndex = row * columnCount + column;
                    }
                    else
                    {
                        selectedIndex = (targetOffsetX + GameCanvas.pointerY - y) / itemSize;
                    }
                    targetOffsetX = Math.max(0, Math.min(targetOffsetX, maxOffsetX));

                    holdFrames = 0;
                    clicked = true;
                }
                else if (selectedIndex != -1 && holdFrames > 5)
                {
                    holdFrames = 0;
                    clicked = true;
                }
                else if (selectedIndex == -1 && !wasFlinging)
                {
                    // Released while overscrolled: the target goes to the nearest end and step
                    // springs offsetX back.
                    if (offsetX < 0)
                    {
                        targetOffsetX = 0;
                    }
                    else if (offsetX > maxOffsetX)
                    {
                        targetOffsetX = maxOffsetX;
                    }
                    else
                    {
                        // The three differences telescope to the travel over the last three
                        // frames. Example: 25 pixels of travel give speed 10 and flingVelocity
                        // -1000, so the list keeps moving 10 pixels a frame in the drag's
                        // direction.
                        int motion = GameCanvas.pointerY - touchHistory[0] + (touchHistory[0] - touchHistory[1]) + (touchHistory[1] - touchHistory[2]);
                        int speed;

                        // Only the direction is kept: travel above 10 in either sense gives a
                        // fixed speed, and anything less gives no fling.
                        if (motion > 10)
                        {
                            speed = 10;
                        }
                        else if (motion < -10)
                        {
                            speed = -10;
                        }
                        else
                        {
                            speed = 0;
                        }

                        flingVelocity = -speed * 100;
                    }
                }

                // Every handled release ends the drag, whichever branch ran.
                dragging = false;
                holdFrames = 0;
                GameCanvas.pointerReleasedFlag = false;
            }

            ScrollResult result = new ScrollResult();
            result.selectedIndex = selectedIndex;
            result.clicked = clicked;
            result.dragging = dragging;
            return result;
        }
        else
        {
            // Mirror of the branch above on pointer X and offsetY, with single-column selection
            // only.
            if (GameCanvas.pointerHeld)
            {
                if (!dragging && GameCanvas.isPointerInArea(x, y, w, h))
                {
                    for (int i = 0; i < touchHistory.length; ++i)
                    {
                        touchHistory[i] = GameCanvas.pointerX;
                    }

                    touchStartX = GameCanvas.pointerX;
                    dragging = true;
                    selectedIndex = -1;
                    wasFlinging = flingVelocity != 0;
                    flingVelocity = 0;
                }
                else if (dragging)
                {
                    ++holdFrames;

                    if (holdFrames > 5 && touchStartX == GameCanvas.pointerX && !wasFlinging)
                    {
                        touchStartX = -1000;
                        selectedIndex = (targetOffsetY + GameCanvas.pointerX - x) / itemSize;
                    }

                    int delta = GameCanvas.pointerX - touchHistory[0];

                    if (delta != 0 && selectedIndex != -1)
                    {
                        selectedIndex = -1;
                    }

                    for (int i = touchHistory.length - 1; i > 0; --i)
                    {
                        touchHistory[i] = touchHistory[i - 1];
                    }

                    touchHistory[0] = GameCanvas.pointerX;
                    targetOffsetY -= delta;

                    if (targetOffsetY < 0)
                    {
                        targetOffsetY = 0;
                    }

                    if (targetOffsetY > maxOffsetY)
                    {
                        targetOffsetY = maxOffsetY;
                    }

                    if (offsetY < 0 || offsetY > maxOffsetY)
                    {
                        delta /= 2;
                    }

                    offsetY -= delta;
                }
            }

            boolean clicked = false;

            if (GameCanvas.pointerReleasedFlag && dragging)
            {
                int delta = GameCanvas.pointerX - touchHistory[0];
                GameCanvas.pointerReleasedFlag = false;

                if (Math.abs(delta) < 20 && Math.abs(GameCanvas.pointerX - touchStartX) < 20 && !wasFlinging)
                {
                    flingVelocity = 0;
                    targetOffsetY = offsetY;
                    touchStartX = -1000;
                    selectedIndex = (targetOffsetY + GameCanvas.pointerX - x) / itemSize;
                    targetOffsetY = Math.max(0, Math.min(targetOffsetY, maxOffsetY));
                    holdFrames = 0;
                    clicked = true;
                }
                else if (selectedIndex != -1 && holdFrames > 5)
                {
                    holdFrames = 0;
                    clicked = true;
                }
                else if (selectedIndex == -1 && !wasFlinging)
                {
                    if (offsetY < 0)
                    {
                        targetOffsetY = 0;
                    }
                    else if (offsetY > maxOffsetY)
                    {
                        targetOffsetY = maxOffsetY;
                    }
                    else
                    {
                        int motion = GameCanvas.pointerX - touchHistory[0] + (touchHistory[0] - touchHistory[1]) + (touchHistory[1] - touchHistory[2]);
                        int speed;

                        if (motion > 10)
                        {
                            speed = 10;
                        }
                        else if (motion < -10)
                        {
                            speed = -10;
                        }
                        else
                        {
                            speed = 0;
                        }

                        flingVelocity = -speed * 100;
                    }
                }

                dragging = false;
                holdFrames = 0;
                GameCanvas.pointerReleasedFlag = false;
            }

            ScrollResult result = new ScrollResult();
            result.selectedIndex = selectedIndex;
            result.clicked = clicked;
            result.dragging = dragging;
            return result;
        }
    }

    /**
     * Clips to the view, one pixel short on height, and replaces any translation with the scroll
     * offset so items are then drawn at unscrolled list positions; offsetY shifts x and offsetX
     * shifts y.
     */
    public final void draw(ScaledGraphics g)
    {
        g.setClip(viewX, viewY, viewHeight, viewWidth - 1);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-offsetY, -offsetX);
    }

    /**
     * Same as draw but with a clip rectangle chosen by the caller.
     */
    public final void drawRegion(ScaledGraphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h - 1);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-offsetY, -offsetX);
    }

    /**
     * Call once per frame after update; while dragging it neither flings nor eases.
     */
    public final void step()
    {
        if (flingVelocity != 0 && !dragging)
        {
            if (horizontal)
            {
                // At an end the target is clamped but offsetX is left to the easing below, so the
                // fling finishes with a spring; inside the range the offset follows the target
                // directly.
                targetOffsetX += flingVelocity / 100;

                if (targetOffsetX < 0)
                {
                    targetOffsetX = 0;
                }
                else if (targetOffsetX > maxOffsetX)
                {
                    targetOffsetX = maxOffsetX;
                }
                else
                {
                    offsetX = targetOffsetX;
                }
            }
            else
            {
                targetOffsetY += flingVelocity / 100;

                if (targetOffsetY < 0)
                {
                    targetOffsetY = 0;
                }
                else if (targetOffsetY > maxOffsetY)
                {
                    targetOffsetY = maxOffsetY;
                }
                else
                {
                    offsetY = targetOffsetY;
                }
            }

            // Decays by a tenth each frame with integer truncation; from 1000 the moves are 10, 9,
            // 8, 7 and so on, and the fling stops after about twenty frames once below 100.
            flingVelocity = flingVelocity * 9 / 10;

            if (flingVelocity < 100 && flingVelocity > -100)
            {
                flingVelocity = 0;
            }
        }

        if (offsetY != targetOffsetY && !dragging)
        {
            // Subtraction binds before the shift, so the pull is four times the distance in
            // sixteenths, about a quarter of the gap per frame. Example: gap 100 gives 400, a move
            // of 25 and carry 0; gap 75 then gives 300, a move of 18 and carry 12.
            accelY = targetOffsetY - offsetY << 2;
            velocityY += accelY;
            offsetY += velocityY >> 4;
            // Keeps the low four bits as the remainder; in two's complement (v >> 4) * 16 + (v &
            // 15) equals v even when negative, so no fraction is lost and small gaps still close
            // after a few frames.
            velocityY &= 15;
        }

        if (offsetX != targetOffsetX && !dragging)
        {
            accelX = targetOffsetX - offsetX << 2;
            velocityX += accelX;
            offsetX += velocityX >> 4;
            velocityX &= 15;
        }
    }
}
