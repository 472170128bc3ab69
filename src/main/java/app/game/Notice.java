package app.game;

public final class Notice {
   BitmapFont category;
   public String text;
   public int duration;

   static {
      new SyncVector();
   }

   public Notice(String t) {
      this.category = BitmapFont.fontJ;
      this.text = t;
      this.duration = 20;
   }

   public Notice(String t, BitmapFont c, int d) {
      this.category = c;
      this.text = t;
      this.duration = d;
   }
}
