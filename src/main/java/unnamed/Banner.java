/*
 * Shows queued notices one at a time in a strip at the top of the screen. enqueue adds messages,
 * dropping repeats and folding messages with the same prefix into one. update, called once per
 * tick, moves the current notice through phases: 0 slides in, 2 holds, 3 scrolls out left, 4
 * pauses, and 5 picks the next notice. render draws the current text clipped to the strip.
 */
package unnamed;

public final class Banner {
   /**
    * Left resting x of the text; set to 1 on 128-pixel-wide screens.
    */
   private static int restX = 2;
   private static NoticeEntry current;
   private static int textX;
   private static int phaseTicks;
   /**
    * Starts at 5 so the first update takes a notice from the queue.
    */
   private static int phase = 5;
   private static int textWidth;
   public static int bannerHeight = 15;
   private static SyncList queue = new SyncList();
   static {
      new SyncList();
   }

   public static void update() {
      if (MainCanvas.hasPointer) {
         bannerHeight = 20;
      }

      if (phase == 0) {
         // Eases in by a third of the remaining distance each tick; moving from x 240 toward 2,
         // the first step reaches 161.
         textX += (restX - textX) / 3;
         if (textX - restX < 3) {
            textX = restX + 2;
            phase = 2;
            phaseTicks = 0;
            return;
         }
      } else if (phase == 2) {
         ++phaseTicks;
         if (phaseTicks > current.duration) {
            phase = 3;
            phaseTicks = 0;
            return;
         }
      } else if (phase == 3) {
         // Scrolls 2 pixels per tick while the end of the text lies past the screen width minus
         // 160, then 6 pixels per tick.
         if (textX + textWidth < restX + MainCanvas.screenWidth - 160) {
            textX -= 6;
         } else {
            textX -= 2;
         }

         if (textX + textWidth < restX) {
            phase = 4;
            phaseTicks = 0;
            return;
         }
      } else if (phase == 4) {
         ++phaseTicks;
         if (phaseTicks > 10) {
            phase = 5;
            phaseTicks = 0;
            return;
         }
      } else if (phase == 5) {
         if (queue.size() > 0) {
            NoticeEntry next = (NoticeEntry)queue.firstElement();
            queue.removeElementAt(0);
            // A repeat of the current text is discarded; phase stays 5, so the next tick tries the
            // following entry.
            if (current != null && next.text.equals(current.text)) {
               return;
            }

            current = next;
            textWidth = next.style.measureWidth(current.text);
            phaseTicks = 0;
            phase = 0;
            textX = MainCanvas.screenWidth;
            return;
         }

         // When the queue is empty nothing is drawn, and pointer devices collapse the strip to
         // zero height.
         current = null;
         if (MainCanvas.hasPointer) {
            bannerHeight = 0;
         }
      }

   }

   public static void enqueue(String text, int duration, Fonts style) {
      boolean merged;
      // Text equal to the current notice or the last queued notice is dropped.
      if (current != null && current.text != null && text.equals(current.text)) {
         merged = true;
      } else if (queue.size() > 0 && text.equals(((NoticeEntry)queue.lastElement()).text)) {
         merged = true;
      } else if (text.length() >= 8) {
         // Merges only while the current notice has not begun to scroll out. While "Gained: sword"
         // is showing, a new "Gained: apple" shares the first 8 characters; the scan from 7 stops
         // at 8, the text becomes "Gained: sword, apple", and the hold restarts.
         if (current != null && current.text != null && phase < 3 && current.text.length() >= 8 && text.substring(0, 8).equals(current.text.substring(0, 8))) {
            int pos;
            for(pos = 7; pos < text.length() && pos < current.text.length() && text.charAt(pos) == current.text.charAt(pos); ++pos) {
            }

            String tail = text.substring(pos, text.length());
            NoticeEntry entry;
            (entry = current).text = entry.text + ", " + tail;
            phase = 2;
            phaseTicks = 0;
            merged = true;
         } else {
            String lastText;
            // Otherwise the same merge is tried against the last queued notice, without touching
            // the phase.
            if (queue.size() > 0 && (lastText = ((NoticeEntry)queue.lastElement()).text).length() >= 8 && text.substring(0, 8).equals(lastText.substring(0, 8))) {
               int pos;
               for(pos = 7; pos < text.length() && pos < lastText.length() && text.charAt(pos) == lastText.charAt(pos); ++pos) {
               }

               String tail = text.substring(pos, text.length());
               ((NoticeEntry)queue.lastElement()).text = new StringBuffer(String.valueOf(lastText)).append(", ").append(tail).toString();
               merged = true;
            } else {
               merged = false;
            }
         }
      } else {
         merged = false;
      }

      if (!merged) {
         if (MainCanvas.screenWidth == 128) {
            restX = 1;
         }

         // Drops the oldest entry when there are more than 10, so the queue holds at most 11.
         if (queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new NoticeEntry(text, style, duration));
      }
   }

   public static void render(Graphics2 g) {
      boolean paused = MainCanvas.paused;
      int screenWidth = MainCanvas.screenWidth;
      if (current != null) {
         g.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         // Without a pointer, the panel is drawn past every edge; pointer devices get a plain
         // black bar.
         if (!MainCanvas.hasPointer) {
            Panels.drawPanel(-6, -4, screenWidth + 10, bannerHeight + 8, g);
         } else {
            g.setColor(0);
            g.fillRectangle(0, 0, screenWidth, bannerHeight);
         }

         g.setClipArea(0, 0, screenWidth, bannerHeight + 5);
         current.style.drawString(g, current.text, textX, 5, 0);
         return;
      }
   }
}
