package app.game3;

public final class SpriteEffect2 extends Effect2 {

	private short lifeTicks;
	private long expireTime;
	private FrameGroup frames;
	private int frameIndex;
	private int direction;
	private Actor2 target;
	private int posX, posY;
	
	static { 
		new SyncVector();
	}

	public SpriteEffect2() {
		this.direction = 1;
		this.lifeTicks = 0;
		this.expireTime = 0L;
	}

	@Override
	public final void update() {
		if (this.expireTime != 0L) {
			++this.frameIndex;
			if (this.frameIndex >= this.frames.frames.length) {
				this.frameIndex = 0;
			}
			if (System.currentTimeMillis() - this.expireTime > 0L) {
				if (this.frames.count == 120) {
					GameScreen.flashScreen = false;
				}
				Effect2.listLock.removeElement(this);
			}
		} else {
			++this.frameIndex;
			if (this.frameIndex >= this.frames.frames.length) {
				--this.lifeTicks;
				if (this.lifeTicks <= 0) {
					if (this.frames.count == 120) {
						GameScreen.flashScreen = false;
					}
					Effect2.listLock.removeElement(this);
				} else {
					this.frameIndex = 0;
				}
			}
		}
		if (GameScreen.frameCounter % 11 == 0 && this.target != null) {
			if (this.target != Actor2.getLocalPlayer()) {
				if (!Session.targets.contains(this.target)) {
					Effect2.listLock.removeElement(this);
				}
			}
		}
	}

	public static void spawnFollowing(final int id, final Actor2 target, final int repeats) {
		final SpriteEffect2 spriteEffect = new SpriteEffect2();
		spriteEffect.frames = Session.frameSets[id];
		spriteEffect.target = target;
		spriteEffect.lifeTicks = (short) repeats;
		Effect2.listLock.addElement(spriteEffect);
	}

	@Override
	public final void paint(final CanvasGraphics g) {
		if (this.target != null) {
			this.posX = this.target.worldX;
			this.posY = this.target.worldY;
		}
		final int x1 = this.posX + this.frames.frames[this.frameIndex].offsetX
				* this.direction;
		final int y1 = this.posY + this.frames.frames[this.frameIndex].offsetY;
		if (GameScreen.isInView(x1, y1)) {
			TileCache.drawTile(g,
					this.frames.frames[this.frameIndex].tile, x1,
					y1, (this.direction == 1) ? 0 : 2, 3);
		}
	}

	public static void spawnAt(final int id, final int x, final int y, final int repeats,
			final byte direction) {
		final SpriteEffect2 spriteEffect = new SpriteEffect2();
		spriteEffect.frames = Session.frameSets[id];
		spriteEffect.posX = x;
		spriteEffect.posY = y;
		spriteEffect.lifeTicks = (short) repeats;
		spriteEffect.direction = direction;
		Effect2.listLock.addElement(spriteEffect);
	}

	public static void spawnFixed(final int id, final int x, final int y, final int repeats) {
		final SpriteEffect2 spriteEffect = new SpriteEffect2();
		spriteEffect.frames = Session.frameSets[id];
		spriteEffect.posX = x;
		spriteEffect.posY = y;
		spriteEffect.lifeTicks = (short) repeats;
		Effect2.listLock.addElement(spriteEffect);
	}

	public static void spawnTimed(final int id, final Actor2 target, final int seconds) {
		final SpriteEffect2 spriteEffect = new SpriteEffect2();
		spriteEffect.frames = Session.frameSets[id];
		spriteEffect.target = target;
		spriteEffect.expireTime = System.currentTimeMillis() + (long) (seconds * 1000);
		Effect2.listLock.addElement(spriteEffect);
	}
}
