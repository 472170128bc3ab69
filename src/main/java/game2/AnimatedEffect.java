package game2;

/**
 * Purpose: spawn a short-lived visual effect, at a fixed position or following
 * a player, that runs for a number of animation loops (or until
 * {@code expireTime} passes) and draws an animation sprite.
 */
public final class AnimatedEffect extends Actor {

	private CellGrid sprite;
	private Player target;
	private int x;
	private int y;
	private int direction = 1;
	private int frame;
	private short ttl;
	private long expireTime;
	static {
		new SyncVector();
	}

	public AnimatedEffect() {
		this.ttl = 0;
		this.expireTime = 0L;
	}

	/**
	 * Advance the animation. Despawn once the loops or the time run out. If
	 * attached to a player that is no longer present, despawn as well.
	 */
	@Override
	public final void update() {
		if (expireTime != 0L) {
			// Timed effect: loop animation until expireTime passes
			frame++;
			if (frame >= sprite.cells.length) {
				frame = 0;
			}
			if (System.currentTimeMillis() - expireTime > 0L) {
				if (sprite.count == 120) {
					GameScreen.freezeFlag = false;
				}
				actors.removeElement(this);
			}
		} else {
			// Loop-limited effect: count down the remaining loops
			frame++;
			if (frame >= sprite.cells.length) {
				ttl -= 1;
				if (ttl <= 0) {
					if (sprite.count == 120) {
						GameScreen.freezeFlag = false;
					}
					actors.removeElement(this);
				} else {
					frame = 0;
				}
			}
		}
		if (GameScreen.frameCount % 11 == 0 && target != null
				&& target != Player.getNone() && !World.players.contains(target)) {
			actors.removeElement(this);
		}
	}

	/**
	 * Spawn an animation that tracks a player for the requested number of
	 * loops. Positions are taken from the player each frame.
	 */
	public static void spawnAtTarget(int spriteIndex, Player target, int loops) {
		AnimatedEffect effect = new AnimatedEffect();
		effect.sprite = World.frameSets[spriteIndex];
		effect.target = target;
		effect.ttl = (short) loops;
		actors.addElement(effect);
	}

	/**
	 * Draw the animation frame at the effect's tracked world position,
	 * mirrored by the effect's direction. Only draws if on screen.
	 */
	@Override
	public final void draw(ScaledGraphics g) {
		if (target != null) {
			x = target.posX;
			y = target.posY;
		}
		int drawX = x + sprite.cells[frame].offsetX * direction;
		int drawY = y + sprite.cells[frame].offsetY;
		if (GameScreen.isOnScreen(drawX, drawY)) {
			Draw.drawTile(g, sprite.cells[frame].tileIndex, drawX, drawY,
					direction == 1 ? 0 : 2, 3);
		}
	}

	/**
	 * Spawn an animation at a fixed world position facing left or right,
	 * automatically despawned after the requested number of loops.
	 */
	public static void spawnWithDirection(int spriteIndex, int x, int y, int loops, byte direction) {
		AnimatedEffect effect = new AnimatedEffect();
		effect.sprite = World.frameSets[spriteIndex];
		effect.x = x;
		effect.y = y;
		effect.ttl = (short) loops;
		effect.direction = direction;
		actors.addElement(effect);
	}

	/**
	 * Spawn an animation at a fixed world position, automatically despawned
	 * after the requested number of loops.
	 */
	public static void spawnAt(int spriteIndex, int x, int y, int loops) {
		AnimatedEffect effect = new AnimatedEffect();
		effect.sprite = World.frameSets[spriteIndex];
		effect.x = x;
		effect.y = y;
		effect.ttl = (short) loops;
		actors.addElement(effect);
	}

	/**
	 * Spawn an animation that tracks a player and despawns after a fixed
	 * wall-clock duration in seconds.
	 */
	public static void spawnTimed(int spriteIndex, Player target, int seconds) {
		AnimatedEffect effect = new AnimatedEffect();
		effect.sprite = World.frameSets[spriteIndex];
		effect.target = target;
		effect.expireTime = System.currentTimeMillis() + seconds * 1000;
		actors.addElement(effect);
	}

}
