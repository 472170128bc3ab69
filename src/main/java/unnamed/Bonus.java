package unnamed;

/** One body part of a character look (a PartTable entry): its sprite frame and offset. */
public final class Bonus {
	public int frame;
	public int frameIndex;
	public int offsetX;
	public int offsetY;

	public Bonus(int frame, int offsetX, int offsetY) {
		this.frame = this.frameIndex = frame;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
