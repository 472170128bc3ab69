/*
 * Runs a single scrolling banner along the bottom of the screen, fed from a static queue of
 * Message objects. enqueue and enqueueSimple add a message unless isDuplicate drops it or merges
 * it into the current or last queued one. tick advances a state machine once per frame: 0 slides
 * in, 2 holds, 3 scrolls out, 4 pauses and 5 fetches the next message. draw paints the current
 * message at scrollX. All state is static, so the whole program shares one banner.
 */
package app.game3;

public final class MessageQueue {
    private static SyncVector queue = new SyncVector();
    private static int scrollX;
    private static int textWidth;
    private static int baseX;
    private static int bannerHeight;
    /**
     * Starts at 5, so the first tick takes a message from the queue.
     */
    private static int state;
    private static Message current;
    /**
     * Counts ticks during the hold (state 2) and the pause (state 4).
     */
    private static int stateTicks;

    static {
        state = 5;
        baseX = 2;
        bannerHeight = 20;
        new SyncVector();
    }

    public static void enqueue(String text, int duration, BitmapFont style) {
        if (isDuplicate(text)) {
            return;
        }
        if (GameScreen.screenWidth == 128) {
            baseX = 1;
        }
        // When more than 10 are waiting, the oldest is dropped before adding, so the queue holds
        // at most 11.
        if (queue.size() > 10) {
            queue.removeElementAt(0);
        }
        queue.addElement(new Message(text, style, duration));
    }

    public static void tick() {
        if (state == 0) {
            // Eases toward baseX by a third of the remaining gap each tick. Example: baseX 2 and
            // scrollX 240 gives 240 + (-238 / 3) = 161. Within 3 px it snaps to baseX + 2 and
            // starts the hold.
            scrollX = scrollX + (baseX - scrollX) / 3;
            if (scrollX - baseX < 3) {
                scrollX = baseX + 2;
                state = 2;
                stateTicks = 0;
            }
        } else if (state == 2) {
            stateTicks++;
            if (stateTicks > current.duration) {
                state = 3;
                stateTicks = 0;
            }
        } else if (state == 3) {
            // Scrolls 6 px per tick once the text's right end is more than 20 px inside the right
            // edge, and 2 px per tick before that. The pause starts when the text has fully passed
            // baseX.
            if (scrollX + textWidth < baseX + GameScreen.screenWidth - 20) {
                scrollX -= 6;
            } else {
                scrollX -= 2;
            }
            if (scrollX + textWidth < baseX) {
                state = 4;
                stateTicks = 0;
            }
        } else if (state == 4) {
            stateTicks++;
            if (stateTicks > 10) {
                state = 5;
                stateTicks = 0;
            }
        } else if (state == 5) {
            if (queue.size() > 0) {
                Message dequeued = (Message)queue.firstElement();
                queue.removeElementAt(0);
                // A message equal to the one just shown is discarded, leaving state at 5, so the
                // next tick tries the following one.
                if (current != null && dequeued.text.equals(current.text)) {
                    return;
                }
                current = dequeued;
                // The width is measured once here and then used by the scroll-out test. scrollX
                // starts at the right screen edge.
                textWidth = current.style.measureWidth(current.text);
                stateTicks = 0;
                state = 0;
                scrollX = GameScreen.screenWidth;
            } else {
                // A null current makes draw show nothing.
                current = null;
            }
        }
    }

    public static void enqueueSimple(String text) {
        if (isDuplicate(text)) {
            return;
        }
        if (GameScreen.screenWidth == 128) {
            baseX = 1;
        }
        if (queue.size() > 10) {
            queue.removeElementAt(0);
        }
        queue.addElement(new Message(text));
    }

    /**
     * Returns true when text must not be added: it matches the current or last queued text
     * exactly, or it shares the first 8 characters with one of them. In the second case its tail
     * is appended after a comma instead. Scanning from index 7 stops at the first digit or the
     * first mismatch, and the tail starts there. Example: current "Gained 5 gold" plus new "Gained
     * 7 gold" gives "Gained 5 gold, 7 gold".
     */
    private static boolean isDuplicate(String text) {
        if (current != null && current.text != null && text.equals(current.text)) {
            return true;
        }
        if (queue.size() > 0 && text.equals(((Message)queue.lastElement()).text)) {
            return true;
        }
        // Texts shorter than 8 characters are only caught by the exact-match checks above.
        if (text.length() < 8) {
            return false;
        }
        // Merging into current happens only before scroll-out (state below 3). It returns to the
        // hold with the tick count reset, so the longer text stays visible.
        if (current != null && current.text != null && state < 3 && current.text.length() >= 8 && text.substring(0, 8).equals(current.text.substring(0, 8))) {
            int i = 7;
            while (i < text.length() && i < current.text.length()) {
                if (text.charAt(i) < '0') {
                    if (text.charAt(i) == current.text.charAt(i)) {
                        ++i;
                        continue;
                    }
                    break;
                }
                if (text.charAt(i) > '9') {
                    if (text.charAt(i) == current.text.charAt(i)) {
                        ++i;
                        continue;
                    }
                    break;
                }
                break;
            }
            String extra = text.substring(i, text.length());
            current.text = current.text + ", " + extra;
            state = 2;
            stateTicks = 0;
            return true;
        }
        if (queue.size() > 0) {
            Message queued = (Message)queue.lastElement();
            String queuedText = queued.text;
            if (queuedText.length() >= 8 && text.substring(0, 8).equals(queuedText.substring(0, 8))) {
                int i = 7;
                while (i < text.length() && i < queuedText.length()) {
                    if (text.charAt(i) < '0') {
                        if (text.charAt(i) == queuedText.charAt(i)) {
                            ++i;
                            continue;
                        }
                        break;
                    }
                    if (text.charAt(i) > '9') {
                        if (text.charAt(i) == queuedText.charAt(i)) {
                            ++i;
                            continue;
                        }
                        break;
                    }
                    break;
                }
                String extra = text.substring(i, text.length());
                queued.text = queuedText + ", " + extra;
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the banner is waiting for input and nothing is queued.
     */
    public static boolean isIdle() {
        return state == 5 && queue.size() == 0;
    }

    public static void draw(CanvasGraphics g) {
        int x = baseX;
        int y = GameScreen.screenHeight - 23;
        int w = GameScreen.screenWidth;
        // On touch screens the banner is inset from both sides and raised to 60 px above the
        // bottom. baseX moves to match, which changes where the slide-in stops.
        if (GameScreen.touchEnabled) {
            if (GameScreen.screenWidth >= 450) {
                x = 130;
                w = GameScreen.screenWidth - x * 2;
            } else {
                x = 80;
                w = GameScreen.screenWidth - x * 2 - 10;
            }
            y = GameScreen.screenHeight - 60;
            baseX = x + 2;
        }
        // Drawing is skipped while a dialog with a middle button is active. tick is not affected,
        // so the banner keeps advancing unseen.
        if (current == null || GameScreen.activeDialog != null && GameScreen.activeDialog.secondSprite != null) {
            return;
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (GameScreen.touchEnabled) {
            UiPanels.fillPanel(x, y - 4, w + 10, bannerHeight + 8, g);
        } else {
            g.setColor(0);
            g.fillRect(x - 2, y, w + 2, bannerHeight);
        }
        // Clips to the banner, so text scrolling in or out is cut at its edges.
        g.setClip(x, y, w, bannerHeight);
        current.style.drawString(g, current.text, scrollX, y + 3, 0);
    }

}
