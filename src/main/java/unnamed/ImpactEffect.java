package unnamed;

/** The splash where a falling object hits the ground; it plays out and removes itself from its layer. */
public final class ImpactEffect extends Layer {
	private final Point2 point;
	private final int x;
	private final int y;

	public ImpactEffect(FallingObjectLayer owner, Point2 point, int x, int y) {
		this.point = point;
		this.x = x;
		this.y = y;
		point.offset = 0;
		Layer.topLayer.addElement(this);
	}

	@Override
	public final void update() {
		this.point.offset += 10;
		if (this.point.offset >= this.point.height) {
			Layer.topLayer.removeElement(this);
		}
	}

	@Override
	public final void draw(Graphics2 g) {
		int frame = this.point.offset * 5 / this.point.height;
		if (World.largeEffectFrames != null) {
			g.drawImageRegion(World.largeEffectFrames, 0, frame * 20, 20, 20, 0, this.x - World.worldX, this.y - World.worldY, 33);
		}
	}
}
