/*
 * Plays sprite-set animations as short-lived effects kept in the shared Renderer.activeEffects
 * list. Each static spawn method builds an instance, sets its anchor or followed player plus a
 * loop count or expiry, and adds it to that list. update advances one frame per call and removes
 * the effect when its loops run out or its expiry passes. draw places the current frame relative
 * to the followed player's screen position or the fixed anchor.
 */
package app.game;

public final class AnimatedEffect extends Renderer {
  private SpriteSet animation;

   
    private short remainingLoops;
    private int frameIndex;
    /**
     * Deadline in milliseconds. Zero selects loop mode; any other value makes the frames cycle
     * until this time passes.
     */
    private long expireTime;
    private int anchorX;
    private int anchorY;
   
    private Player target;
    
    /**
     * Multiplies each part's offsetX and picks drawing transform 0 when it is 1, or 2 otherwise.
     * Only spawnAt changes it.
     */
    private int direction = 1;
     static {
       new SyncVector();
    }

    public AnimatedEffect() {
       remainingLoops = 0;
       expireTime = 0;
    }

    @Override
    public final void update() {
         if( expireTime != 0)
         {
             frameIndex++;
             if (frameIndex >= animation.parts.length) {
               frameIndex = 0;
             }

             if(System.currentTimeMillis() - expireTime > 0){
                 if(animation.count == 120){
                     GameScreen.isShaking = false;
                 }
                 Renderer.activeEffects.removeElement(this);
             }
         }else
        {
            // Loop mode. With loops 2 and 4 parts, frames 0-3 play and the wrap leaves
            // remainingLoops at 1. Frames 0-3 then play again, and the next wrap removes the
            // effect. A count of 0 or less still plays one pass.
            frameIndex++;

            if (frameIndex >= animation.parts.length) {
                remainingLoops--;
                if (remainingLoops <= 0) {
                    if(animation.count == 120){
                     GameScreen.isShaking = false;
                 }
                    Renderer.activeEffects.removeElement(this);
                } else {
                    frameIndex = 0;
                }
            }
        }

         // Every eleventh shared frame, an effect that follows a player other than the local one
         // is dropped once that player is no longer in Game.activeTargets.
         if (GameScreen.frameCounter % 11 == 0 && target != null && target != Player.getLocalPlayer() && !Game.activeTargets.contains(target)) {
            Renderer.activeEffects.removeElement(this);
         }
    }

    public static void spawnOnTarget(int spriteIndex, Player target, int loops) {
          AnimatedEffect animatedEffect ;
           (animatedEffect = new AnimatedEffect()).animation = Game.spriteSets[spriteIndex];
           animatedEffect.target = target;
           animatedEffect.remainingLoops = (short) loops;
          Renderer.activeEffects.addElement(animatedEffect);
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if (target != null) {
            anchorX = target.screenX;
            anchorY = target.screenY;
        }

            int screenX = anchorX + animation.parts[frameIndex].offsetX*direction;
            int screenY = anchorY + animation.parts[frameIndex].offsetY;

            if (GameScreen.isCursorVisible(screenX, screenY)) {
                SpriteCache.drawFrame(g, animation.parts[frameIndex].frameId, screenX, screenY, direction == 1 ? 0 : 2 , 3);
            }
   
    }
   

   
    public static void spawnAt(int spriteIndex, int x, int y, int loops,byte direction) {
          AnimatedEffect animatedEffect ;
           (animatedEffect = new AnimatedEffect()).animation = Game.spriteSets[spriteIndex];
           animatedEffect.anchorX = x;
           animatedEffect.anchorY = y;
           animatedEffect.remainingLoops = (short) loops;
           animatedEffect.direction = direction;
        activeEffects.addElement(animatedEffect);
    }
     public static void spawnFixed(int spriteIndex, int x, int y, int loops) {
          AnimatedEffect animatedEffect ;
           (animatedEffect = new AnimatedEffect()).animation = Game.spriteSets[spriteIndex];
           animatedEffect.anchorX = x;
           animatedEffect.anchorY = y;
           animatedEffect.remainingLoops = (short) loops;
          Renderer.activeEffects.addElement(animatedEffect);
    }

   
    /**
     * expireTime is now plus seconds*1000 in int arithmetic, so 3 seconds gives now + 3000.
     */
    public static void spawnTimed(int spriteIndex, Player target, int seconds) {
          AnimatedEffect animatedEffect ;
           (animatedEffect = new AnimatedEffect()).animation = Game.spriteSets[spriteIndex];
           animatedEffect.target = target;
           animatedEffect.expireTime = System.currentTimeMillis() + seconds*1000 ;
          Renderer.activeEffects.addElement(animatedEffect);
    }
}
