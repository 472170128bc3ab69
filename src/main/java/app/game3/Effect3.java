/*
 * A floating particle effect that update advances once per frame and render draws, and that
 * removes itself from Session.effectList when it finishes. Mode 1 rises to a random height above
 * its start, then homes in on a target actor and vanishes on arrival or after a timeout. Mode 2
 * runs five particles that zigzag within 20 pixels of the start column while climbing. Both modes
 * swap between two tiles as the frame counter advances.
 */
package app.game3;

/**
 * 往目标位置移动的特效
 *
 */

public final class Effect3 {
	private int x;
	private int y;
	private int baseY;
	private Actor2 target;
	private int timer;
	private int mode;
	private int originX;

	private int[] xs;
	private int[] ys;

    private int phase;
	private int dirs[];

	static {
		new SyncVector();
	}

	public Effect3(int x, int y, Actor2 target) {
		this.phase=1;
		this.mode=1;
		this.x = x;
		this.y = y;
		this.originX = x;
		// The rise stops at least 20 pixels above the start, plus a random extra of up to
		// randomInt(40).
		this.baseY = y - 20 - MathUtil.randomInt(40);
		this.target = target;
	}

    public Effect3(int x, int y) {
        this.phase = 1;
		this.mode = 2;
        this.originX = x;
        this.baseY = y;

        xs = new int[5];
        ys = new int[5];
		dirs = new int[5];
		timer = 300;

        for (int i = 0; i < xs.length; ++i) {
            xs[i] = MathUtil.randomRange(x - 20, x + 20);
            ys[i] = y - 10;
			// Even-numbered particles start moving right and odd-numbered ones start moving left,
			// so neighbouring particles drift apart.
			dirs[i] = i % 2 == 0 ? 1 : -1;
        }
	}

	public final void update() {
		if (mode==1) {
			if (target == null) {
				Session.effectList.removeElement(this);
				return;
		    }

		    if (this.phase == 1) {
			    if (this.y > this.baseY) {
                    y -= 2;
					// A frameCounter % 3 value of 0, 1 or 2 adds +1, 0 or -1, so x wobbles as the
					// effect rises.
					x += 1 - GameScreen.frameCounter % 3;
            	} else {
                    this.phase = 2;
                }

		    // The timer is set again on every rising frame, so the 100-frame homing timeout only
		    // counts from the moment phase 2 begins.
		    timer = 100;
	    }
	    else {
		    timer--;
		    // Being within 50 pixels on either axis switches to quarter steps; otherwise the
		    // effect moves a tenth of the gap, so a 200-pixel gap closes by 20 pixels this frame.
		    if (MathUtil.abs(target.centerX - x) < 50
		    	||	MathUtil.abs(target.bottomY - y) < 50)
		    {
		    	x += (target.centerX - x) / 4;
		    	y += (target.bottomY - y) / 4;
		    }
		    else {
            	x += (target.centerX - x) / 10;
            	y += (target.bottomY - y) / 10;
		    }
            // After the timeout the effect snaps to the target's middle and stays there until the
            // timer passes -5, then it is removed.
            if (timer < 0) {
                x = target.centerX;
			    y = target.bottomY - target.height / 2;
			    if (timer < -5) {
				    Session.effectList.removeElement(this);
			    }
            }
            else if (MathUtil.abs(target.centerX - x) < 10 && MathUtil.abs(target.bottomY - y) < 10) {
                Session.effectList.removeElement(this);
            }
        }
		}
		else if (mode==2){
			   for (int i = 0; i < xs.length; ++i) {
		// The climb speed varies from 0 to 4 pixels per frame with the frame counter.
		ys[i] -= GameScreen.frameCounter % 5;
		if (dirs[i] == -1) {
            xs[i] -= 1;
        } else {
            xs[i] += 1;
        }
        // A particle reverses direction on reaching either edge of the 40-pixel band centred on
        // originX.
        if (xs[i] <= originX - 20 || xs[i] >= originX + 20) {
            dirs[i] = -dirs[i];
        }
		
		// A single particle passing above y 0 ends the whole effect.
		if (ys[i] < 0) {
			Session.effectList.removeElement(this);
		}
		}
		}

	}

    public final void render(CanvasGraphics g) {
		if (mode==1) {
			if (GameScreen.frameCounter % 5 > 2) {
				TileCache.drawTile(g, 1433, x, y, 0, 0x3);
		    }
		    else {
			    TileCache.drawTile(g, 1434, x, y, 0, 0x3);
		    }
		    }
else{
	for (int i = 0; i < xs.length; ++i)
			{
			if (GameScreen.frameCounter % 5 > 2) {
				TileCache.drawTile(g, 1433, xs[i], ys[i], 0, 0x3);
		    }
		    else {
			    TileCache.drawTile(g, 1434, xs[i], ys[i], 0, 0x3);
		    }
	}
		
		}
	}
}
