/*
 * Eases a point (x, y) toward the parent actor's focus on each call to follow, using focusSprite
 * when set and otherwise focusActor. When there is no focus, or when the point settles inside a
 * box around the target, reset zeroes all state and notifies the parent through clearState and, if
 * needsReset is set, onReset. draw picks a directional tile from the angle tables using the
 * bearing toward the target.
 */
package app.game3;

/**
 * Smoothly moves the focus point toward the parent's current focus target.
 */

public final class ScrollTracker {
    public int x;
    public int y;
    private int targetX;
    private int targetY;
    private int velX;
    private int velY;
    private int stepX;
    private int stepY;
    private IntTriplet sprite = null;
    public int delay = 0;
    private Actor2 parent;

    private static int[] angleTable = {};
    private static byte[] indexTable = {};
    private static int[] maskTable = {};

    static {
        new SyncVector();
    }

    public ScrollTracker(Actor2 p, IntTriplet s) {
        this.parent = p;
        this.sprite = s;
    }

    public final void follow() {
	    if (parent.focusSprite != null || parent.focusActor != null) {
	    	if (parent.focusSprite != null) {
	    		targetX = parent.focusSprite.focusX;
	    		// The aim point sits a quarter of the focus height above focusY.
	    		targetY = parent.focusSprite.focusY - parent.focusSprite.focusH / 4;
	    	}
	    	else if (parent.focusActor != null) {
	    		targetX = parent.focusActor.centerX;
	    		targetY = parent.focusActor.bottomY - parent.focusActor.height / 4;
	    	}
	        int dx = targetX - x;
	        int dy = targetY - y;
	        // smoothing shift: smaller means faster approach
	        int bv = 4;
	        // bv is the right shift applied to the accumulator: the step is four times the gap, so
	        // a shift of 4 moves a quarter of the gap and a shift of 3 moves half; because dx + dy
	        // is a signed sum, movement up or left also gets 3.
	        if (dx + dy < 60)
	        	bv = 3;
	        else if (dx + dy < 30)
	        	bv = 2;
	        if (x != targetX) {
	        	// A gap under 5 pixels snaps straight to the target, so the approach always ends.
	        	if (dx > 0 && dx < 5 || dx < 0 && dx > -5) {
	        		x = targetX;
	        	}
	        	else {
		        	stepX = targetX - x << 2;
		            velX += stepX;
		            x += (velX >> bv);
		            // Only the low 4 bits stay as a carried remainder; for a gap of 10 starting
		            // from 0, velX becomes 40, x moves by 2, and 8 carries to the next call.
		            velX &= 0xf;
	        	}
	        }
	        if (y != targetY) {
	        	if (dy > 0 && dy < 5 || dy < 0 && dy > -5) {
	        		y = targetY;
	        	}
	        	else {
		        	stepY = targetY - y << 2;
		            velY += stepY;
		            y += (velY >> bv);
		            velY &= 0xf;
	        	}
	        }
            
            // The settle box reaches a quarter of the focus width and height on each side of the
            // target.
            int m = 0, n = 0, p = 0, q = 0;
            if (parent.focusSprite != null) {
                m = targetX - parent.focusSprite.focusW / 4;
                p = targetX + parent.focusSprite.focusW / 4;
                n = targetY - parent.focusSprite.focusH / 4;
                q = targetY + parent.focusSprite.focusH / 4;
            }
            else if (parent.focusActor != null) {
                m = targetX - parent.focusActor.width / 4;
                p = targetX + parent.focusActor.width / 4;
                n = targetY - parent.focusActor.height / 4;
                q = targetY + parent.focusActor.height / 4;
            }
            if (delay > 0) {
                delay--;
            }
            // Tracking continues only while delay is still nonzero and the point lies outside the
            // box; delay is decremented first, so a delay of 1 resets on this call.
            if (delay != 0 && (x < m || x > p || y < n || y > q)) {
            	return;
            }
        }
        reset();
    }

    private void reset() {
        // Because every coordinate and accumulator is zeroed, the next follow eases in from (0,
        // 0).
        parent.lastFocus = null;
        y = x = targetY = targetX = stepY = stepX = velY = velX = 0;
        parent.clearState();
        if (parent.needsReset) {
            parent.onReset();
        }
    }

    public final void draw(CanvasGraphics g) {
        // The bearing uses negated dy, and the band index chooses both the tile (from
        // sprite.values through indexTable) and the transform (from maskTable).
        int deg = MathUtil.atan2Degrees(targetX - x, -(targetY - y)), dir = 0;
        for (int i = 0; i < angleTable.length - 1; i++) {
	        if (deg >= angleTable[i] && deg <= angleTable[i + 1]) {
	        	if (i >= 16)
	        		i = 0;
	            dir = i;
	            break;
	        }
        }
        // If any lookup or draw throws, nothing is drawn this frame.
        try {
        	TileCache.drawTile(g, sprite.values[indexTable[dir]], x, y, maskTable[dir], 3);
        } catch (Exception e) {
            return;
        }
    }

}
