/*
 * Moves a point toward the stage player's anchor, or toward its partner when there is no anchor,
 * and draws a direction-facing sprite there. update eases posX and posY toward a spot a quarter of
 * the target's height above its base, snapping when within 4 px. It ends the follow through reset
 * once pauseTimer runs out or the point lies inside a box around the target. draw reads the same
 * target and position fields to pick its frame.
 */
package game2;

public final class Follower
{
    private Triplet sprites = null;
    private Player stage;
    public int pauseTimer = 0;
    public int posX, posY;
    private int targetX, targetY, accX, accY, dx, dy;
    private static byte[] frameIndices = {};
    private static int[] angleThresholds = {};
    private static int xOffsets[] = {};

    static
    {
        new SyncVector();
    }

    public Follower(Player stage, Triplet sprites)
    {
        this.stage = stage;
        this.sprites = sprites;
    }

    public final void update()
    {
        // Reset when there is no follow target
        if (stage.anchor == null && stage.partner == null)
        {
            reset();
            return;
        }

        if (stage.anchor != null)
        {
            targetX = stage.anchor.posX;
            targetY = stage.anchor.posY - stage.anchor.height / 4;
        }
        else if (stage.partner != null)
        {
            targetX = stage.partner.posX;
            targetY = stage.partner.posY - stage.partner.height / 4;
        }

        // choose how fast the accumulated offset is applied
        int shiftBit = 4;
        // The sum of the signed gaps picks the divisor: under 60 uses shift 3 (divide by 8),
        // anything else uses shift 4 (divide by 16).
        int dist = (targetX - posX) + (targetY - posY);
        if (dist < 60)
        {
            shiftBit = 3;
        }
        else if (dist < 30)
        {
            shiftBit = 2;
        }
        if (posX != targetX)
        {
            // A gap of 1 to 4 px in either direction snaps straight to the target.
            if (targetX - posX > 0 &&
                    targetX - posX < 5)
            {
                posX = targetX;
            }
            else if (targetX - posX < 0 &&
                     targetX - posX > -5)
            {
                posX = targetX;
            }
            else
            {
                // The gap is scaled by 4 and added to an accumulator; the move is that total
                // shifted by shiftBit, and the low 4 bits are kept as a carry. For example, a gap
                // of 100 with shift 4 adds 400, moves 25 px and leaves 0.
                dx = (targetX - posX) << 2;
                accX += dx;

                posX += (accX >> shiftBit);
                accX &= 15;
            }
        }
        if (posY != targetY)
        {
            if (targetY - posY > 0 &&
                    targetY - posY < 5)
            {
                posY = targetY;
            }
            else if (targetY - posY < 0 &&
                     targetY - posY > -5)
            {
                posY = targetY;
            }
            else
            {
                dy = (targetY - posY) << 2;
                accY += dy;

                posY += (accY >> shiftBit);
                accY &= 15;
            }
        }

        // check cases for stage to stop following
        int xMin = 0, xMax = 0, yMin = 0, yMax = 0;
        // The stop box reaches a quarter of the target's width and height to each side of the
        // target point.
        if (stage.anchor != null)
        {
            xMin = targetX - stage.anchor.width / 4;
            xMax = targetX + stage.anchor.width / 4;
            yMin = targetY - stage.anchor.height / 4;
            yMax = targetY + stage.anchor.height / 4;
        }
        else if (stage.partner != null)
        {
            xMin = targetX - stage.partner.width / 4;
            xMax = targetX + stage.partner.width / 4;
            yMin = targetY - stage.partner.height / 4;
            yMax = targetY + stage.partner.height / 4;
        }
        if (pauseTimer > 0)
        {
            pauseTimer--;
        }
        // Following continues only while pauseTimer is still nonzero and the point is outside the
        // box; otherwise the follow is reset.
        if (pauseTimer != 0 &&
                (posX < xMin || posX > xMax ||
                 posY < yMin || posY > yMax))
        {
            return;
        }
        reset();
    }

    private void reset()
    {
        stage.followTarget = null;
        posX = posY = targetX = targetY = dx = dy = accX = accY = 0;
        stage.clearState();
        if (stage.needsRefresh)
        {
            stage.refresh();
        }
    }

    public final void draw(ScaledGraphics g)
    {
        int dx = targetX - posX;
        int dy = targetY - posY;

        // y is negated for the angle, since screen y grows downward. The thresholds give the
        // interval that holds the angle, an index of 16 or more wraps to 0, and that index picks
        // both the sprite entry and the x offset.
        int angle = MathUtil.angle(dx, -dy);
        int frame = 0;
        for (int i = 0; i < angleThresholds.length - 1; i++)
        {
            if (angle >= angleThresholds[i] &&
                    angle <= angleThresholds[i + 1])
            {
                if (i >= 16)
                {
                    i = 0;
                }
                frame = i;
                break;
            }
        }

        // Any exception while drawing is swallowed, so that frame simply draws nothing.
        try
        {
            Draw.drawTile(g, sprites.values[frameIndices[frame]],
                               posX, posY, xOffsets[frame], 3);
        }
        catch (Exception e)
        {
        }
    }
}
