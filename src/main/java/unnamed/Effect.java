/*
 * A short visual effect at a fixed point: step advances its frame on every call for kind 0 and on
 * every second call for kinds 1 to 5. draw cuts that frame from one of the vertical strip images
 * held by World.
 */
package unnamed;

public final class Effect
{
  static {
    new SyncList();
  }

  private int posX;
  private int posY;
  public int frame = 0;
  private int kind;
  private int tick = 0;

  public Effect(int x, int y, int kind) {
    posX = x;
    posY = y;
    this.kind = kind;
  }

  /**
   * Kinds outside 0 to 5 never advance.
   */
  public final void step() {
    if (kind == 1) {
      tick++;
      if (tick % 2 == 0) frame++;
    } else if (kind == 0) {
      frame++;
    } else if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
      tick++;
      if (tick % 2 == 0) {
        frame++;
      }
    }
  }

  public final void draw(Graphics2 g) {
    // Frame n starts at n times the frame height in its strip, so kind 1 frame 3 starts at y 60;
    // kinds 2 to 5 are drawn 20 to the right of the point and 4 below it.
    if (kind == 0) g.drawImageRegion(World.smallEffectFrames, 0, frame * 3, 3, 3, 0, posX, posY, 0);
    else if (kind == 1) g.drawImageRegion(World.largeEffectFrames, 0, frame * 20, 20, 20, 0, posX, posY, 33);
    else if (kind == 2) g.drawImageRegion(World.badgeFrames, 0, frame * 15, 14, 15, 0, 20 + posX, posY + 4, 20);
    else if (kind == 3) g.drawImageRegion(World.smallBadgeFrames, 0, frame << 3, 8, 8, 0, 20 + posX, posY + 4, 20);
    else if (kind == 4) g.drawImageRegion(World.smallBadgeFramesAlt, 0, frame << 3, 8, 8, 0, 20 + posX, posY + 4, 20);
    else if (kind == 5) g.drawImageRegion(World.mediumBadgeFrames, 0, frame * 14, 14, 14, 0, 20 + posX, posY + 4, 20);
  }
}
