/*
 * Effect record whose constructor takes its Slot template from the static templates table by level
 * and stores duration as cellY integer-divided by 1000, so 2500 gives 2.
 */
package app.game2;

public final class Effect {

	public Slot template;
	public short delay;
	static {
		new ObjectList();
	}
	public int startX;
	public int duration;

	public static Slot[] templates;

	public Effect( byte level, int cellX, int cellY, short delay ) {
		template = templates[level];
		startX = cellX;
		duration = cellY / 1000;
		this.delay = delay;
	}
}
