/*
 * Map point that reports whether it lies inside the session view; construction stores the last
 * session object with card type 202 in the shared player field.
 */
package app.game3;

public final class Spawnpoint
{
  public int x;
  public int y;
  public int state = 0;
  public int tickCount;
  public byte phase = 0;

  public static CardRef player;

  static
  {
    new SyncVector();
  }

  public Spawnpoint(int x, int y) {
    this.x = x;
    this.y = y;
    for (int i = 0; i < Session.objects.size(); i++) {
      CardRef ref = (CardRef)Session.objects.elementAt(i);
      if (ref.cardType == 202)
      {
        player = ref;
      }
    }
  }

  public final boolean isInView() {
    if (this.x < Session.viewX) return false;
    if (this.x > Session.viewX + Session.viewWidth) return false;
    if (this.y < Session.viewY) return false;
    // The view's bottom edge gets 30 extra pixels; a player with status 8 hides every spawnpoint.
    if (this.y > Session.viewY + Session.viewHeight + 30) return false;

    if ((player != null) && (player.status == 8)) return false;

    return true;
  }
}
