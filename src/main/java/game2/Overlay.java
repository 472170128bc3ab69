/*
 * Keeps one static banner of a title, an optional subtitle and a duration; the show methods set it
 * and render draws it. show ignores null text, so the earlier state stays. showDefault and
 * showTitle also mark the banner pinned, even when the text is null.
 */
package game2;

public final class Overlay {
  private static String title;
  
  static boolean active;
  
  public static boolean pinned;
  
  private static String subtitle;
  
  public static int duration;

  static {
    new SyncVector();
  }

  public static void showDefault() {
    show(StringTable.defaultTitle, null, 5000);
    pinned = true;
  }

  public static void show(String text, String text2, int duration) {
    if(text != null) {
      active = true;
      title = text;
      subtitle = text2;
      Overlay.duration = duration;
    }
  }

  public Overlay() {}

  public static void reset() {
    title = "";
    subtitle = null;
    pinned = false;
    duration = 0;
    active = false;
  }

  public static void showTitle(String title) {
    show(title, null, 5000);
    pinned = true;
  }

  public static void render(ScaledGraphics g) {
    String bannerText = title;
    // A non-null BannerText.overrideText replaces the stored title in every drawing mode.
    if(BannerText.overrideText != null) bannerText = BannerText.overrideText;
    if(!active) return;
    // A pinned banner shown with 5000 stays hidden until duration falls to 4990 or below.
    if(pinned && duration > 4990)return;
    if(World.worldPaused) return;
    PanelDrawer.drawFilledFrame(GameScreen.centerX - 64, 10, 128, 40, g);
    if(pinned) {
      // Pinned text is moved right, with a tile to its left: for text 60 wide the tile x is
      // centerX - 40 and the text centre is centerX + 5.
      int xc = GameScreen.centerX - (BitmapFont.fallbackFont.measureWidth(bannerText) / 2) - 10;
      GameScreen.drawTile(xc, 30, g, false);
      BitmapFont.fallbackFont.drawText(g, bannerText, GameScreen.centerX + 5, 23, 2);
      return;
    } if(subtitle != null) {
      BitmapFont.fallbackFont.drawText(g, bannerText, GameScreen.centerX, 18, 2);
      BitmapFont.captionFont.drawText(g, subtitle, GameScreen.centerX, 32, 2);
      return;
    } else {
      BitmapFont.fallbackFont.drawText(g, bannerText, GameScreen.centerX, 23, 2);
      return;
    }
  }
}
