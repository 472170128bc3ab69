/*
 * Keeps a frame counter for one small animation and draws that frame from a sprite strip chosen by
 * kind. Frames are stacked vertically, so frame n starts at n times the frame height. advance()
 * moves the counter and paint() reads it. Kinds 2 to 5 are drawn 20 right and 4 down from the
 * origin.
 */
package game3;

public final class AnimatedIcon {
	public int step;
	private int kind;
	private int originX;
	private int originY;
	private int toggle;

	static {
		new ObjectList();
	}

	public AnimatedIcon(int originX, int originY, int kind) {
		this.step = this.toggle = 0;
		this.originX = originX;
		this.originY = originY;
		this.kind = kind;
	}

	/**
	 * Kinds 1 to 5 step on every second call through toggle, so four calls give step 2. Kind 0
	 * steps on each call, and any other kind never moves.
	 */
	public final void advance() {
		if (this.kind == 1) {
			++this.toggle;
			if (this.toggle % 2 == 0) {
				++this.step;
			}
		} else if (this.kind == 0) {
			++this.step;
		} else if (this.kind == 2 || this.kind == 3 || this.kind == 4 || this.kind == 5) {
			++this.toggle;
			if (this.toggle % 2 == 0) {
				++this.step;
			}
		}

	}

	public final void paint(ScaledGraphics graphics) {
		if (this.kind == 0) {
			graphics.drawRegion(Assets.spriteSmall, 0, this.step * 3, 3, 3, 0, this.originX, this.originY, 0);
		} else if (this.kind == 1) {
			graphics.drawRegion(Assets.spriteLarge, 0, 20 * this.step, 20, 20, 0, this.originX, this.originY, 33);
		} else if (this.kind == 2) {
			graphics.drawRegion(Assets.spriteMedium, 0, 15 * this.step, 14, 15, 0, this.originX + 20, this.originY + 4, 20);
		} else if (this.kind == 3) {
			// step << 3 is step times 8, the frame height of this strip; e.g. step 3 reads from y
			// 24.
			graphics.drawRegion(Assets.spriteTinyA, 0, this.step << 3, 8, 8, 0, this.originX + 20, this.originY + 4, 20);
		} else if (this.kind == 4) {
			graphics.drawRegion(Assets.spriteTinyB, 0, this.step << 3, 8, 8, 0, this.originX + 20, this.originY + 4, 20);
		} else if (this.kind == 5) {
			graphics.drawRegion(Assets.spriteMidB, 0, this.step * 14, 14, 14, 0, this.originX + 20, this.originY + 4, 20);
		}

	}
}
