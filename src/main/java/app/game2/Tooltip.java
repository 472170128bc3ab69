/*
 * Speech-bubble entity that follows a Player and shows wrapped text for a set number of ticks.
 * create builds a bubble, links it to the player through anchor.tooltip and adds it to
 * activeEffects. Each update moves it with the player and counts lifeTicks and delay down. It
 * removes itself once its lifetime ends or the player's tooltip points elsewhere. show splits
 * multi-line text into pages and keeps the bubble in the static current, and event 8000 from
 * pageTimer swaps in the next page until none are left.
 */
package app.game2;

public final class Tooltip extends Entity implements Listener {
   private String[] lines;
   private int posX;
   private int posY;
   private int width;
   private int offsetY;
   private int lifeTicks;
   private Player anchor;
   private int pageIndex;
   private String[] pages;
   public static Tooltip current;
   private int delay;
   private boolean visible = false;
   public UiWidget pageTimer;

   public Tooltip() {
      this.width = 100;
   }

   @Override
   public final void draw(ScaledGraphics g) {
      int x = this.posX;
      int y = this.posY;
      int lineHeight = 12;
      g.setColor(16777215);
      // The box rises one line height per text line above the anchor; delay counts down from 7 to
      // 1, so the bubble starts 6 lower and slides up into place.
      g.fillRoundRect(x - this.width / 2 - 1, y - this.offsetY - 15 + this.delay - this.lines.length * lineHeight - 10, this.width + 2, (this.lines.length + 1) * lineHeight + 1, 12, 12);
      g.setColor(0);
      g.drawRoundRect(x - this.width / 2 - 1, y - this.offsetY - 15 + this.delay - this.lines.length * lineHeight - 10, this.width + 1, (this.lines.length + 1) * lineHeight, 12, 12);
      SpriteCache.drawFrame(g, 941, x - 3, y - this.offsetY - 15 + this.delay + 2, 0, 17);

      for(int k = 0; k < this.lines.length; ++k) {
         BitmapFont.errorFont.drawText(g, this.lines[k], x, y - this.offsetY - 15 + this.delay + k * lineHeight - this.lines.length * lineHeight - 4, 2);
      }

   }

   @Override
   public final void update() {
      if (this.anchor != null) {
         this.posX = this.anchor.posX;
         this.posY = this.anchor.posY;
         this.offsetY = this.anchor.topOffset + 10;
      }

      // lifeTicks stops at 0 and delay stops at 1.
      if (this.lifeTicks > 0) {
         --this.lifeTicks;
      }

      if (this.delay > 1) {
         --this.delay;
      }

      // The bubble leaves both lists when the player shows another tooltip, when the player's
      // tooltip was cleared, or when lifeTicks reaches 0; a bubble without an anchor expires only
      // by lifetime.
      if (this.anchor != null && this.anchor.tooltip != null && this.anchor.tooltip != this || this.anchor != null && this.anchor.tooltip == null || this.lifeTicks == 0) {
         sharedBufferP.removeElement(this);
         activeEffects.removeElement(this);
      }

   }

   public static void show(String text, int duration, Player anchor) {
      String[] lines = GeoMath.splitString(text, "\n", 0);
      if (lines.length == 1) {
         // Each page is created with a lifetime of 1000 ticks.
         create(lines[0], 1000, anchor);
      } else {
         current = create(lines[0], 1000, anchor);
         current.pageIndex = 0;
         current.pages = lines;
         // The widget is given current as its listener, so event 8000 reaches this class's
         // onEvent.
         current.pageTimer = new UiWidget(StringTable.nextPageLabel, current, 8000, null);
      }

   }

   public static Tooltip create(String text, int duration, Player anchor) {
      Tooltip newTip = new Tooltip();
      // Text under 10 characters gets a 64-wide bubble instead of 100, and a 128-wide screen
      // always gets 128, overriding that.
      if (text.length() < 10) {
         newTip.width = 64;
      }

      if (GameCanvas.screenWidth == 128) {
         newTip.width = 128;
      }

      newTip.lines = BitmapFont.captionFont.wrapText(text, newTip.width - 10);
      newTip.lifeTicks = duration;
      newTip.anchor = anchor;
      newTip.posX = anchor.posX;
      newTip.posY = anchor.posY;
      // Replacing anchor.tooltip makes any older bubble on this player remove itself on its next
      // update.
      anchor.tooltip = newTip;
      newTip.delay = 7;
      activeEffects.addElement(newTip);
      return newTip;
   }

   @Override
   public final void onEvent(int eventId, Object data) {
      switch (eventId) {
         case 8000:
            int newIndex = current.pageIndex + 1;
            // After the last page the player's tooltip is cleared, so the visible bubble removes
            // itself on its next update.
            if (newIndex >= current.pages.length) {
               current.anchor.tooltip = null;
               current = null;
               return;
            }

            // The next page keeps the current bubble's remaining lifetime and widget, and creating
            // it takes over anchor.tooltip, which retires the previous bubble.
            Tooltip next = create(current.pages[newIndex], current.lifeTicks, current.anchor);
            next.pageIndex = newIndex;
            next.pages = current.pages;
            next.pageTimer = current.pageTimer;
            current = next;
         default:
      }
   }

   static {
      new ObjectList();
   }
}
