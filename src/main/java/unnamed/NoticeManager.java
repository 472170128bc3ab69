/*
 * Shows one notice at a time in a box near the screen's bottom, sliding it in from the right,
 * holding it, then scrolling it out left. Both enqueue methods feed a static queue after
 * isDuplicate may drop or merge the text. tick runs a state machine: 0 slide in, 2 hold, 3 slide
 * out, 4 pause, 5 fetch the next entry. paint draws current at slideX and, on pointer devices,
 * moves baseX, which tick's slide targets follow.
 */
package unnamed;

public final class NoticeManager {
   private static SyncList queue;
   private static NoticeEntry current;
   private static int state = 5;
   private static int slideX;
   private static int stateTicks;
   private static int baseX = 2;
   private static int textWidth;
   private static int boxHeight = 20;

   public static void enqueue(String message, int duration, Fonts style) {
      if (!isDuplicate(message)) {
         if (MainCanvas.screenWidth == 128) {
            baseX = 1;
         }

         // The oldest entry is dropped once more than ten are waiting, so the queue holds at most
         // eleven.
         if (queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new NoticeEntry(message, style, duration));
      }
   }

   public static void tick() {
      if (state == 0) {
         // Eases toward baseX by a third of the remaining gap each tick; from 240 with baseX 2,
         // the first step lands on 161. Integer division stalls once the gap is under 3, so the
         // check below snaps and starts the hold.
         slideX += (baseX - slideX) / 3;
         if (slideX - baseX < 3) {
            slideX = baseX + 2;
            state = 2;
            stateTicks = 0;
         }
      } else if (state == 2) {
         ++stateTicks;
         // The notice stays fully shown for duration + 1 ticks.
         if (stateTicks > current.duration) {
            state = 3;
            stateTicks = 0;
         }
      } else if (state == 3) {
         // Moves 2 pixels per tick while the text still runs past the box's right side, then 6
         // once its end is in view. It finishes when the whole text is left of baseX.
         if (slideX + textWidth < baseX + MainCanvas.screenWidth - 20) {
            slideX -= 6;
         } else {
            slideX -= 2;
         }

         if (slideX + textWidth < baseX) {
            state = 4;
            stateTicks = 0;
         }
      } else if (state == 4) {
         ++stateTicks;
         if (stateTicks > 10) {
            state = 5;
            stateTicks = 0;
         }
      } else if (state == 5) {
         if (queue.size() > 0) {
            NoticeEntry next = (NoticeEntry)queue.firstElement();
            queue.removeElementAt(0);
            // An entry with the same text as the one last shown is discarded and the state stays
            // 5, so the next tick fetches again.
            if (current != null && next.text.equals(current.text)) {
               return;
            }

            current = next;
            textWidth = next.style.measureWidth(current.text);
            stateTicks = 0;
            state = 0;
            slideX = MainCanvas.screenWidth;
         } else {
            current = null;
         }
      }

   }

   public static void enqueueDefault(String message) {
      if (!isDuplicate(message)) {
         if (MainCanvas.screenWidth == 128) {
            baseX = 1;
         }

         if (queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new NoticeEntry(message));
      }
   }

   // Messages sharing their first 8 characters are merged into the shown or last queued notice.
   private static boolean isDuplicate(String message) {
      if (current != null && current.text != null && message.equals(current.text)) {
         return true;
      } else if (queue.size() > 0 && message.equals(((NoticeEntry)queue.lastElement()).text)) {
         return true;
      } else if (message.length() < 8) {
         return false;
      } else {
         int i;
         // Merging into the shown notice happens only before it slides out. The scan from index 7
         // stops at the first digit or differing character, and the rest of the message is
         // appended. For example, "Received 5 coins" and "Received 7 gems" stop at index 9, giving
         // "Received 5 coins, 7 gems". The hold then restarts.
         if (current != null && current.text != null && state < 3 && current.text.length() >= 8 && message.substring(0, 8).equals(current.text.substring(0, 8))) {
            for(i = 7; i < message.length() && i < current.text.length() && ((message.charAt(i) < '0' || message.charAt(i) > '9') && message.charAt(i) == current.text.charAt(i)); ++i) {
            }

            String suffix = message.substring(i, message.length());
            current.text = current.text + ", " + suffix;
            state = 2;
            stateTicks = 0;
            return true;
         } else {
            NoticeEntry lastEntry;
            String lastText;
            if (queue.size() > 0 && (lastText = (lastEntry = (NoticeEntry)queue.lastElement()).text).length() >= 8 && message.substring(0, 8).equals(lastText.substring(0, 8))) {
               for(i = 7; i < message.length() && i < lastText.length() && ((message.charAt(i) < '0' || message.charAt(i) > '9') && message.charAt(i) == lastText.charAt(i)); ++i) {
               }

               String suffix = message.substring(i, message.length());
               lastEntry.text = lastEntry.text + ", " + suffix;
               return true;
            } else {
               return false;
            }
         }
      }
   }

   public static boolean isIdle() {
      return state == 5 && queue.size() == 0;
   }

   public static void paint(Graphics2 g) {
      int x = baseX;
      int y = MainCanvas.screenHeight - 23;
      int width = MainCanvas.screenWidth;
      if (MainCanvas.hasPointer) {
         if (MainCanvas.screenWidth >= 450) {
            x = 130;
            width = MainCanvas.screenWidth - 260;
         } else {
            x = 80;
            width = MainCanvas.screenWidth - 160 - 10;
         }

         y = MainCanvas.screenHeight - 60;
         baseX = x + 2;
      }

      // Nothing is drawn while the active dialog has a down target, and the last clip keeps
      // sliding text inside the box.
      if (current != null && (MainCanvas.activeDialog == null || MainCanvas.activeDialog.downTarget == null)) {
         g.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         if (MainCanvas.hasPointer) {
            Panels.drawPanel(x, y - 4, width + 10, boxHeight + 8, g);
         } else {
            g.setColor(0);
            g.fillRectangle(x - 2, y, width + 2, boxHeight);
         }

         g.setClipArea(x, y, width, boxHeight);
         current.style.drawString(g, current.text, slideX, y + 3, 0);
      }
   }

   static {
      queue = new SyncList();
      current = null;
      new SyncList();
   }
}
