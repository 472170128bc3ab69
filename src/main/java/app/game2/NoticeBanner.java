/*
 * Shows queued text notices one at a time in a strip along the top of the screen. enqueue drops
 * exact repeats and folds notices that share their first 8 characters into one line. tick runs a
 * phase machine: 0 slides in from the right, 2 holds for the entry's duration, 3 slides out to the
 * left, 4 pauses, and 5 takes the next entry. All state is static, so tick must be called every
 * frame for draw to show anything changing.
 */
package app.game2;

public final class NoticeBanner {
    private static ObjectList queue = new ObjectList();
    private static NoticeEntry current;
    private static int slideOffset;
    private static int currentWidth;
    /**
     * Starts at 5 so the first tick pulls from the queue.
     */
    private static int phase = 5;
    private static int phaseTicks;
    /**
     * Used as the x target for the slide-in and the exit edge for the slide-out; it becomes 1 on
     * 128-wide screens.
     */
    private static int minShowTime = 2;
    public static int visibleHeight = 15;

    public static void enqueue(String text, int duration, BitmapFont font) {
        boolean merged = false;
        if (current != null && current.text != null && text.equals(current.text)) {
            merged = true;
        }
        if (!merged && queue.size() > 0 && text.equals(((NoticeEntry) queue.lastElement()).text)) {
            merged = true;
        }
        if (!merged && text.length() >= 8) {
            // Merges into the shown notice only before it starts leaving (phase < 3), then
            // restarts the hold. For example, showing "Gained 5 gold" and adding "Gained 5 wood"
            // stops the scan at index 9 and gives "Gained 5 gold, wood".
            if (current != null && current.text != null && phase < 3 && current.text.length() >= 8 && text.substring(0, 8).equals(current.text.substring(0, 8))) {
                int end;
                for (end = 7; end < text.length() && end < current.text.length() && text.charAt(end) == current.text.charAt(end); ++end) {
                }
                String suffix = text.substring(end, text.length());
                current.text = current.text + ", " + suffix;
                phase = 2;
                phaseTicks = 0;
                merged = true;
            } else if (queue.size() > 0) {
                String lastText = ((NoticeEntry) queue.lastElement()).text;
                if (lastText.length() >= 8 && text.substring(0, 8).equals(lastText.substring(0, 8))) {
                    int end;
                    for (end = 7; end < text.length() && end < lastText.length() && text.charAt(end) == lastText.charAt(end); ++end) {
                    }
                    String suffix = text.substring(end, text.length());
                    ((NoticeEntry) queue.lastElement()).text = lastText + ", " + suffix;
                    merged = true;
                }
            }
        }
        if (!merged) {
            if (GameCanvas.screenWidth == 128) {
                minShowTime = 1;
            }
            // Dropping the oldest entry when there are more than 10 caps the queue at 11.
            if (queue.size() > 10) {
                queue.removeElementAt(0);
            }
            queue.addElement(new NoticeEntry(text, font, duration));
        }
    }

    public static void tick() {
        if (GameCanvas.touchEnabled) {
            visibleHeight = 20;
        }
        if (phase == 0) {
            // Eases a third of the remaining distance per tick. The snap is needed because integer
            // division stops moving within 2 pixels. With width 176 and target 2, the offset
            // reaches 4 after 12 ticks (176, 118, 80, ... 5, 4).
            slideOffset += (minShowTime - slideOffset) / 3;
            if (slideOffset - minShowTime < 3) {
                slideOffset = minShowTime + 2;
                phase = 2;
                phaseTicks = 0;
            }
        } else if (phase == 2) {
            ++phaseTicks;
            // The hold lasts duration + 1 ticks; the later pause lasts 11.
            if (phaseTicks > current.duration) {
                phase = 3;
                phaseTicks = 0;
            }
        } else if (phase == 3) {
            // The text moves 6 px per tick while its right end is left of screenWidth +
            // minShowTime - 160, and 2 px otherwise. It finishes once that right end passes
            // minShowTime.
            if (slideOffset + currentWidth < GameCanvas.screenWidth + minShowTime - 160) {
                slideOffset -= 6;
            } else {
                slideOffset -= 2;
            }
            if (slideOffset + currentWidth < minShowTime) {
                phase = 4;
                phaseTicks = 0;
            }
        } else if (phase == 4) {
            ++phaseTicks;
            if (phaseTicks > 10) {
                phase = 5;
                phaseTicks = 0;
            }
        } else if (phase == 5) {
            if (queue.size() > 0) {
                NoticeEntry noticeEntry = (NoticeEntry) queue.firstElement();
                queue.removeElementAt(0);
                // A queued entry with the same text as the one just shown is dropped, and phase
                // stays 5 so the next tick tries the following entry.
                if (current == null || !noticeEntry.text.equals(current.text)) {
                    current = noticeEntry;
                    currentWidth = current.style.measureWidth(current.text);
                    phaseTicks = 0;
                    phase = 0;
                    slideOffset = GameCanvas.screenWidth;
                }
            } else {
                current = null;
                if (GameCanvas.touchEnabled) {
                    visibleHeight = 0;
                }
            }
        }
    }

    public static void draw(ScaledGraphics scaledGraphics) {
        if (current != null) {
            scaledGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (!GameCanvas.touchEnabled) {
                UiPainter.drawPanel(-6, -4, GameCanvas.screenWidth + 10, visibleHeight + 8, scaledGraphics);
            } else {
                scaledGraphics.setColor(0);
                scaledGraphics.fillRect(0, 0, GameCanvas.screenWidth, visibleHeight);
            }
            // Restricts text to the strip plus 5 px, so scrolling text cannot spill onto the
            // screen below.
            scaledGraphics.setClip(0, 0, GameCanvas.screenWidth, visibleHeight + 5);
            current.style.drawText(scaledGraphics, current.text, slideOffset, 5, 0);
        }
    }

    static {
        new ObjectList();
    }
}
