/*
 * A projectile that first flies ballistically, with gravity and horizontal drag, then homes in on
 * the first actor in Session.actors. Phases 1 to 3 are the ballistic flight; all other phases home
 * in with an ever-growing speed. The shot removes itself from Session.shotList once it is inside
 * that actor's half-width and half-height box.
 */
package app.game3;

/**
 * Particle that flies toward the first actor and disappears on contact.
 */

public final class Shot {
	private static int[] frames = {4, 1, 4};

	private int phase;
	private int frame;
	private int angle;
	private int x;
	private int y;
	private int vx;
	private int vy;
	private int targetX;
	private int targetY;

	static {
		new SyncVector();
	}

public final void update() {
    if (phase > 0 && phase < 4) {
        x += vx;
        y += vy;
        // Gravity adds 2 to vy each frame, while drag moves vx one step toward the -2 to 2 range.
        vy += 2;
        
        if (vx < -2) {
            vx++;
        }
        if (vx > 2) {
            vx--;
        }

        // The shot switches to homing when vy is exactly 6: phase 2 becomes 0 and every other
        // phase becomes 4, and both are handled by the homing branch.
        if (vy == 6) {
            if (phase == 2) {
                phase = 0;
            } else {
                phase = 4;
            }
            // Here angle serves as the homing speed; it starts at 11 and grows by one each frame.
            angle = 11;
            vx = MathUtil.cosScale(MathUtil.atan2Degrees(targetX - x, targetY - y), angle);
            vy = MathUtil.sinScale(MathUtil.atan2Degrees(targetX - x, targetY - y), angle);
        }
    } else {
        Actor2 target = (Actor2)Session.actors.elementAt(0);
        targetX = target.centerX;
        targetY = target.bottomY - target.halfHeight;
        x += vx;
        y += vy;
        ++angle;
        vx = MathUtil.cosScale(MathUtil.atan2Degrees(targetX - x, targetY - y), angle);
        vy = MathUtil.sinScale(MathUtil.atan2Degrees(targetX - x, targetY - y), angle);
        ++frame;
        // frame cycles from 0 to frames[0] - 1, which is 0 to 3.
        if (frame == frames[0]) {
            frame = 0;
        }

        if (x < targetX + target.halfWidth && x > targetX - target.halfWidth && y < targetY + target.halfHeight && y > targetY - target.halfHeight) {
            Session.shotList.removeElement(this);
        }
    }
}
}
