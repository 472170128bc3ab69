/*
 * Holds one queued notice: its text, drawing style and hold time in ticks, with the one-argument
 * form using the shadow font and 20 ticks.
 */
package unnamed;

public final class NoticeEntry {
   public String text;
   public int duration;
   Fonts style;

   public NoticeEntry(String text) {
      this.style = Fonts.fontShadow;
      this.text = text;
      this.duration = 20;
   }

   public NoticeEntry(String text, Fonts style, int duration) {
      this.style = style;
      this.text = text;
      this.duration = duration;
   }

   static {
      new SyncList();
   }
}
