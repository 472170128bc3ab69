/*
 * Actor record; getWidth returns the width of the spriteInfo frame selected by typeIndex.
 */
package app.game3;

public final class Actor {

  public int typeIndex;

  public FrameGroup spriteInfo;

  public Actor2 owner;

  public boolean visible;

  public CardRef target;

  static {
    new SyncVector();
  }

  public final int getWidth() {
    int idx = this.typeIndex;
    return this.spriteInfo.frames[idx].w;
  }
}
