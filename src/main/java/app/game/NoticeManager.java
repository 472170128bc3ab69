/*
 * Queues short text notices and shows them one at a time as a banner that slides in from the
 * right, holds, slides off to the left and pauses. All state is static and shared. update must run
 * once per tick to move state through 0 (slide in), 2 (hold), 3 (slide out), 4 (pause) and 5
 * (idle, take the next notice), and draw paints the current notice at posX. Enqueuing merges
 * repeats into the shown or last queued notice.
 */
package app.game;

public final class NoticeManager {
   private static SyncVector queue = new SyncVector();
   private static int state = 5;
   private static int posX;
   private static int timer;
   /**
    * The left edge that the text slides in to; on pointer devices draw resets it to the panel's x
    * + 2.
    */
   private static int offset = 2;
   private static int textWidth;
   private static Notice current;
   private static int bannerHeight = 20;

   static {
      new SyncVector();
   }

   public static void enqueue(String msg, int duration, BitmapFont font) {
      if (!isDuplicate(msg)) {
         if (GameScreen.screenWidth == 128) {
            offset = 1;
         }

         // The oldest entry is dropped once more than ten are waiting, so no more than eleven are
         // ever queued.
         if (queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new Notice(msg, font, duration));
      }

   }

   public static void update() {
      if (state == 0) {
         // Moves a third of the remaining distance each tick; e.g. from 240 toward 2 it goes 240,
         // 161, 108. Integer division keeps the step at least 1 pixel, and the < 3 check snaps it
         // into place.
         posX += (offset - posX) / 3;
         if (posX - offset < 3) {
            posX = offset + 2;
            state = 2;
            timer = 0;
         }
      } else if (state == 2) {
         ++timer;
         // The strict comparison holds the notice for duration + 1 ticks.
         if (timer > current.duration) {
            state = 3;
            timer = 0;
         }
      } else if (state == 3) {
         // Long text scrolls 2 pixels a tick until its right end is more than 20 pixels inside the
         // right edge, then 6.
         if (posX + textWidth < offset + GameScreen.screenWidth - 20) {
            posX -= 6;
         } else {
            posX -= 2;
         }

         if (posX + textWidth < offset) {
            state = 4;
            timer = 0;
         }
      } else if (state == 4) {
         ++timer;
         if (timer > 10) {
            state = 5;
            timer = 0;
         }
      } else if (state == 5) {
         if (queue.size() > 0) {
            Notice next = (Notice)queue.firstElement();
            queue.removeElementAt(0);
            // A notice equal to the one just shown is discarded and state stays 5, so the next
            // tick takes the following entry.
            if (current == null || !next.text.equals(current.text)) {
               current = next;
               textWidth = next.category.measureWidth(current.text);
               timer = 0;
               state = 0;
               posX = GameScreen.screenWidth;
            }
         } else {
            current = null;
         }
      }

   }


   public static void enqueue(String msg) {
      if (!isDuplicate(msg)) {
         if (GameScreen.screenWidth == 128) {
            offset = 1;
         }

         if (queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new Notice(msg));
      }
   }


   // Returns true when the message repeats the shown or last queued notice; messages sharing
   // their first eight characters are merged into that notice instead of being queued.
   private static boolean isDuplicate(String msg) {
      if (current != null && current.text != null) {
         if (msg.equals(current.text)) {
            return true;
         }
      }

      if (queue.size() > 0 && msg.equals(((Notice)queue.lastElement()).text)) {
         return true;
      } else if (msg.length() < 8) {
         return false;
      } else if (current != null && current.text != null && state < 3 && current.text.length() >= 8 && msg.substring(0, 8).equals(current.text.substring(0, 8))) {
         // From index 7 the scan skips matching non-digit characters, and the suffix starts at the
         // first digit or difference; e.g. shown 'Picked up 3 arrows' plus 'Picked up 2 bolts'
         // stops at index 10 and gives 'Picked up 3 arrows, 2 bolts'.
         int start = 7;

         while (start < msg.length() && start < current.text.length() && (msg.charAt(start) < '0' || msg.charAt(start) > '9')) {
            if (msg.charAt(start) != current.text.charAt(start)) {
               break;
            }

            ++start;
         }

         String suffix = msg.substring(start, msg.length());
         current.text = current.text + ", " + suffix;
         // Merging restarts the hold so that the added text stays visible.
         state = 2;
         timer = 0;
         return true;
      } else {
         String prev;
         if (queue.size() <= 0 || (prev = ((Notice)queue.lastElement()).text).length() < 8 || !msg.substring(0, 8).equals(prev.substring(0, 8))) {
            return false;
         } else {
            int start = 7;

            while (start < msg.length() && start < prev.length() && (msg.charAt(start) < '0' || msg.charAt(start) > '9')) {
               if (msg.charAt(start) != prev.charAt(start)) {
                  break;
               }

               ++start;
            }

            String suffix = msg.substring(start, msg.length());
            ((Notice)queue.lastElement()).text = prev + ", " + suffix;
            return true;
         }
      }
   }

   public static boolean isIdle() {
      // True only when nothing is animating and no notice is waiting.
      return state == 5 && queue.size() == 0;
   }

   public static void draw(ScaledGraphics g) {
      int x = offset;
      int y = GameScreen.screenHeight - 23;
      int w = GameScreen.screenWidth;
      if (GameScreen.hasPointer) {
         if (GameScreen.screenWidth >= 450) {
            x = 130;
            w = GameScreen.screenWidth - 130 - 130;
         } else {
            x = 80;
            w = GameScreen.screenWidth - 80 - 80 - 10;
         }

         y = GameScreen.screenHeight - 60;
         offset = x + 2;
      }

      if (current != null) {
         // The banner is hidden while the active dialog has a left button.
         if (GameScreen.activeDialog == null || GameScreen.activeDialog.leftButton == null) {
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            if (GameScreen.hasPointer) {
               UiPainter.drawPanel(x, y - 4, w + 10, bannerHeight + 8, g);
            } else {
               g.setColor(0);
               g.fillRect(x - 2, y, w + 2, bannerHeight);
            }

            // Clipping to the banner cuts off the parts of the text that lie outside it while it
            // slides.
            g.setClip(x, y, w, bannerHeight);
            current.category.drawText(g, current.text, posX, y + 3, 0);
         }
      }

   }
}
