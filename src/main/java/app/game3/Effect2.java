/*
 * Base for effects that are stepped by update and drawn by paint; SpriteEffect adds its live
 * effects to listLock and removes them from it.
 */
package app.game3;

public abstract class Effect2 {

  public static SyncVector updateLock = new SyncVector();
  public static SyncVector paintLock = new SyncVector();
  public static SyncVector cacheLock = new SyncVector();

  public static SyncVector listLock = new SyncVector();

  static {
    new SyncVector();
  }

  public abstract void update();

  public abstract void paint(CanvasGraphics g);
}
