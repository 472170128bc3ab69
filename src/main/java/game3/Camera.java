/*
 * Eases a view point toward an actor's body each frame and draws a direction marker from that
 * point toward the body. follow() aims at the primary body's centre, or else the secondary body's
 * position, a quarter of the body height up. It steps posX/posY there with fixed-point smoothing,
 * then calls reset() unless shake is still counting down and the point lies outside a box around
 * the aim point. reset() zeroes the tracking state and hands control back to the actor through its
 * focus methods. render() uses the targetX/targetY left by the last follow() call.
 */
package game3;

public final class Camera
{

    /**
     * Current view point, in the same coordinates as the body positions; reset() puts it back to
     * 0,0.
     */
    public int posX;
    public int posY;
    private Actor target;
    private IntTriple level;
    private int targetX;
    private int targetY;
    /**
     * Remaining distance times 4, added to fracX before the shift turns it into whole units.
     */
    private int stepX;
    private int stepY;
    /**
     * Carries the low four bits of the accumulated step into the next frame, so small remainders
     * are not lost.
     */
    private int fracX;
    private int fracY;
    /**
     * Countdown in follow() calls; while it is non-zero and the point is outside the target box,
     * follow() keeps tracking instead of resetting.
     */
    public int shake;
    private static byte[] frameIndices = {
    };
    private static int[] offsets = {
    };
    /**
     * Consecutive pairs bound heading ranges; the index of the first range holding the angle picks
     * the entries in frameIndices and offsets.
     */
    private static int[] angleBounds = {
    };

    static
    {
        new ObjectList();
    }

    public Camera(Actor target, IntTriple level)
    {
        shake = 0;
        this.level = null;
        this.target = target;
        this.level = level;
    }

    public final void follow()
    {
        int shift = 0;
        // With neither body present, control goes straight to reset().
        if(target.primaryBody != null || target.secondaryBody != null)
        {
            int dx = 0;
            int dy = 0;
            if(target.primaryBody != null)
            {
            	targetX = target.primaryBody.centerX;
                targetY = target.primaryBody.centerY - target.primaryBody.height / 4;
            } else
            if(target.secondaryBody != null)
            {
            	targetX = target.secondaryBody.posX;
                targetY = target.secondaryBody.posY - target.secondaryBody.height / 4;
            }
            // Signed sum of both deltas; a smaller sum picks a smaller shift, which moves a larger
            // share of the gap. For a gap of 100: the step is 400, so shift 2 moves 100 (all of
            // it), shift 3 moves 50 and shift 4 moves 25.
            int dist = (targetX - posX) + (targetY - posY);
            shift = 4;
            if(dist < 30)
            {
                shift = 2;
            } else
            if(dist < 60)
            {
                shift = 3;
            }
            if(posX != targetX)
            {
                dx = targetX - posX;
                // Gaps under 5 units either way snap straight to the target, ending the approach
                // without a tail of one-unit steps.
                if(dx > 0 && dx < 5)
                {
                	posX = targetX;
                } else
                if(dx < 0 && dx > -5)
                {
                	posX = targetX;
                } else
                {
                    // Example with fracX 0 and shift 4: a gap of 21 gives a step of 84, posX grows
                    // by 5, and 84 & 15 = 4 is carried to the next frame.
                    stepX = (targetX - posX) << 2;
                    fracX += stepX;
                    posX += fracX >> shift;
                    fracX &= 0xf;
                }
            }
            if(posY != targetY)
            {
                dy = targetY - posY;
                if(dy > 0 && dy < 5)
                {
                	posY = targetY;
                } else
                if(dy < 0 && dy > -5)
                {
                	posY = targetY;
                } else
                {
                    stepY = (targetY - posY) << 2;
                    fracY += stepY;
                    posY += fracY >> shift;
                    fracY &= 0xf;
                }
            }
            int leftX = 0;
            int topY = 0;
            int rightX = 0;
            int bottomY = 0;
            if(target.primaryBody != null)
            {
                // The box reaches a quarter of the body width and height each side of the aim
                // point.
                leftX = targetX - target.primaryBody.width / 4;
                rightX = targetX + target.primaryBody.width / 4;
                topY = targetY - target.primaryBody.height / 4;
                bottomY = targetY + target.primaryBody.height / 4;
            } else
            if(target.secondaryBody != null)
            {
                leftX = targetX - target.secondaryBody.width / 4;
                rightX = targetX + target.secondaryBody.width / 4;
                topY = targetY - target.secondaryBody.height / 4;
                bottomY = targetY + target.secondaryBody.height / 4;
            }
            // The decrement happens before the check, so a shake of 1 ends tracking on this call.
            if(shake > 0)
            {
                shake--;
            }
            // keep following while shaking and still outside the target box
            if(shake != 0 && (posX < leftX || posX > rightX || posY < topY || posY > bottomY))
            {
			    return;
			}
        }
        // Reached when no body exists, when shake has counted down to zero, or when the point
        // already sits inside the box; a shake of zero on entry therefore resets after a single
        // step.
        reset();
    }

    /**
     * Clears every tracking field, including the view point, so the next follow() starts again
     * from 0,0; then clears the actor's pending target and focus, and refocuses it only if the
     * actor asked for that.
     */
    private void reset()
    {
        target.pendingTarget = null;
        fracY = 0;
        fracX = 0;
        stepY = 0;
        stepX = 0;
        targetY = 0;
        targetX = 0;
        posY = 0;
        posX = 0;
        target.clearFocus();
        if(target.refocusPending)
        {
            target.refocus();
        }
    }

    public final void render(ScaledGraphics screen)
    {
        // The y difference is negated so the angle is measured with y growing upward, from the
        // view point toward the aim point.
        int angle = MathUtils.angleOf(targetX - posX, -(targetY - posY));
        int idx = 0;
        for(int i = 0; i < angleBounds.length - 1; i++)
        {
            if(angle < angleBounds[i] || angle > angleBounds[i + 1])
            {
                continue;
            }
            // Indices of 16 or more fall back to 0, as does an angle that lies in no range.
            idx = i >= 16 ? 0 : i;
            break;
        }

        try
        {
            // Any exception from the table lookups or the draw is caught, so this frame simply
            // draws no marker.
            SpriteCache.drawFrame(screen, level.values[frameIndices[idx]], posX, posY, offsets[idx], 3);
            return;
        }
        catch(Exception ex)
        {
            return;
        }

    }

}
