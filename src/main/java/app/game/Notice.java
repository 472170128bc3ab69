/*
 * Holds one banner message, the font it is drawn in, and how many ticks NoticeManager keeps it on
 * screen.
 */
package app.game;

public final class Notice {
   BitmapFont category;
   public String text;
   public int duration;

   static {
      new SyncVector();
   }

   public Notice(String text) {
      this.category = BitmapFont.fontJ;
      this.text = text;
      this.duration = 20;
   }

   public Notice(String text, BitmapFont category, int duration) {
      this.category = category;
      this.text = text;
      this.duration = duration;
   }
}
