/*
 * Keeps a list of SpriteAnimation objects that are advanced and drawn together. Each prune method
 * advances every animation once and drops the finished ones. It then empties the list when mode is
 * 0 with stage 14 or mode is 1 with stage 0; the two prune methods run identical steps. Both draw
 * methods walk the list in order: one draws each animation's frame background, the other its
 * foreground.
 */
package app.game;

public class WidgetList {
   public SyncVector widgets = new SyncVector();

   static {
      new SyncVector();
   }

   public final void pruneExpired(byte mode, int stage) {
      SpriteAnimation animation = null;

      for(int index = 0; index < this.widgets.size(); ++index) {
         // Null entries are skipped here and when drawing.
         if ((animation = (SpriteAnimation)this.widgets.elementAt(index)) != null) {
            animation.advance();
            if (animation.finished) {
               this.widgets.removeElement(animation);
            }
         }
      }

      if (mode == 0 && stage == 14) {
         this.widgets.removeAllElements();
      }

      if (mode == 1 && stage == 0) {
         this.widgets.removeAllElements();
      }

   }

   public final void pruneFinished(byte mode, int stage) {
      SpriteAnimation animation = null;

      for(int index = 0; index < this.widgets.size(); ++index) {
         if ((animation = (SpriteAnimation)this.widgets.elementAt(index)) != null) {
            animation.advance();
            if (animation.finished) {
               this.widgets.removeElement(animation);
            }
         }
      }

      if (mode == 0 && stage == 14) {
         this.widgets.removeAllElements();
      }

      if (mode == 1 && stage == 0) {
         this.widgets.removeAllElements();
      }

   }

   public final void drawWidgets(ScaledGraphics graphics, int x, int y, int offset) {
      for(int index = 0; index < this.widgets.size(); ++index) {
         SpriteAnimation animation = (SpriteAnimation)this.widgets.elementAt(index);
         if (animation != null) {
            int drawY = y;
            // Looping animations are drawn offset + 4 px below the given y.
            if (animation.looping) {
               drawY = y + offset + 4;
            }

            animation.drawFrameBackground(graphics, x, drawY);
         }
      }

   }

   public final void drawWidgetsOffset(ScaledGraphics graphics, int x, int y, int offset) {
      for(int index = 0; index < this.widgets.size(); ++index) {
         SpriteAnimation animation = (SpriteAnimation)this.widgets.elementAt(index);
         if (animation != null) {
            int drawY = y;
            if (animation.looping) {
               drawY = y + offset + 4;
            }

            animation.drawFrameForeground(graphics, x, drawY);
         }
      }

   }
}
