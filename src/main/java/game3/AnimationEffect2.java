/*
 * Plays short sprite animations as scene items. Each factory method builds an effect, points it at
 * an entry of Game.animationTable and appends it to activeItems. After that, update advances one
 * frame per call and draw paints the current frame. An effect either follows an owning Actor's
 * screen position or stays at a fixed point. It ends either after a set number of full animation
 * cycles or once the clock passes an expiry time, and it removes itself from activeItems. Effects
 * whose sprite entryIndex is 120 also clear GameScreen.busy when they end.
 */
package game3;

public final class AnimationEffect2 extends Scene {

    private FrameSet sprite;
    private int frame;
    private Actor owner;
    private int posX;
    private int posY;
    /**
     * Horizontal facing: 1 draws unmirrored, while any other value negates the frame x offsets and
     * passes transform 2 to drawFrame.
     */
    private int direction = 1;
    /**
     * Full passes through sprite.entries still to play, used only while expireTime is 0.
     */
    private short lifeFrames;
    /**
     * Absolute System.currentTimeMillis deadline. A nonzero value switches update to time-based
     * expiry, where the animation loops and lifeFrames is ignored.
     */
    private long expireTime;
   
    static {
        new ObjectList();
    }

    public AnimationEffect2() {
        lifeFrames = (short)0;
        expireTime = 0L;
    }

    @Override
    public final void update() {
        if (expireTime != 0L) {
        	frame++;
            if (frame >= sprite.entries.length) {
            	frame = 0;
            }
            if (System.currentTimeMillis() - expireTime > 0L) {
                if (sprite.entryIndex == 120) {
                    GameScreen.busy = false;
                }
                activeItems.removeElement(this);
            }
        } else {
        	frame++;
            if (frame >= sprite.entries.length) {
                // Example: lifeFrames 2 with 4 entries plays frames 0 to 3 twice and is removed
                // when the count reaches 0. A start value of 0 or less still plays one pass.
                lifeFrames--;
                if (lifeFrames <= 0) {
                    if (sprite.entryIndex == 120) {
                        GameScreen.busy = false;
                    }
                    activeItems.removeElement(this);
                } else {
                	frame = 0;
                }
            }
        }
        // Checked every 11th frame-counter tick: an owned effect whose owner is no longer in
        // Game.activePlayers removes itself. Null owners and Actor.nullActor() are exempt.
        if (GameScreen.frameCounter % 11 == 0 && owner != null 
            			&& owner != Actor.nullActor() && !Game.activePlayers.contains(owner)) {
        	activeItems.removeElement(this);
        	return;
        }
    }

    //添加一个动画效果 index  动画序列索引
    public static void spawnAttached(int index, Actor actor, int lifeFrames) {
        AnimationEffect2 effect = new AnimationEffect2();
        effect.sprite = Game.animationTable[index];
        effect.owner = actor;//创建者
        effect.lifeFrames = (short)lifeFrames;
        activeItems.addElement(effect);
    }

    //根据数据调整屏幕位置，绘制图像
    @Override
    public final void draw(ScaledGraphics g2d) {
        // Attached effects copy the owner's screen coordinates on every draw, so they move with
        // it. Fixed effects keep their spawn position.
        if (owner != null) {
            posX = owner.screenX;
            posY = owner.screenY;
        }
        //绘制图像
        int left = posX + sprite.entries[frame].x * direction;
        int top = posY + sprite.entries[frame].y;
        // Only the frame's anchor point is tested, so the whole frame is skipped when that point
        // is off screen.
        if (GameScreen.isOnScreenPoint(left, top)) {
            SpriteCache.drawFrame(g2d, sprite.entries[frame].id, left, top, 
                  direction == 1 ? 0 : 2, 3);
        }
    }

    public static void spawnAt(int animId, int x, int y, int lifeFrames, byte direction) {
        AnimationEffect2 effect = new AnimationEffect2();
        effect.sprite = Game.animationTable[animId];
        effect.posX = x;
        effect.posY = y;
        effect.lifeFrames = (short)lifeFrames;
        effect.direction = direction;
        activeItems.addElement(effect);
    }

    public static void spawnFixed(int index, int x, int y, int lifeFrames) {
        AnimationEffect2 effect = new AnimationEffect2();
        effect.sprite = Game.animationTable[index];
        effect.posX = x;
        effect.posY = y;
        effect.lifeFrames = (short)lifeFrames;
        activeItems.addElement(effect);
    }

    //添加节点到列表尾
    public static void spawnTimedAt(int index, Actor actor, int expireSeconds) {
        AnimationEffect2 effect = new AnimationEffect2();
        effect.sprite = Game.animationTable[index];
        effect.owner = actor;
        // The multiplication is done in int: 3 seconds gives a deadline 3000 ms ahead.
        effect.expireTime = System.currentTimeMillis() + expireSeconds * 1000;
        activeItems.addElement(effect);
    }
}
