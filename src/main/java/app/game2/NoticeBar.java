/*
 * Static notice ticker, one for the whole app, driven by tick and render each frame. enqueue and
 * enqueueStyled add NoticeEntry items to a queue of at most 11. Near-duplicates are merged into
 * the shown or last queued text instead of added. tick runs a state machine: 5 picks the next
 * entry, 0 slides it in from the right, 2 holds it, 3 scrolls it off left, and 4 pauses before
 * returning to 5. render draws the current entry at scrollX, clipped to a strip near the bottom.
 */
package app.game2;

public final class NoticeBar {

    private static ObjectList queue = new ObjectList();

    private static NoticeEntry current;

    /**
     * Starts at 5 so the first tick pulls from the queue.
     */
    private static int state = 5;

    private static int stateTimer;

    /**
     * Read only by render, as the strip height in pixels.
     */
    private static int holdTime = 20;

    private static int scrollX;

    /**
     * Left resting x for text. It is 1 on 128 px screens, and in touch mode render sets it to the
     * panel x plus 2.
     */
    private static int baseX = 2;

    private static int textWidth;

    public static void enqueueStyled(String text, int duration, BitmapFont font)
    {
        if (isDuplicate(text))
        {
            return;
        }

        if (GameCanvas.screenWidth == 128)
        {
            baseX = 1;
        }

        // Drops the oldest once more than 10 are queued, so the queue holds at most 11.
        if (queue.size() > 10)
            queue.removeElementAt(0);
        queue.addElement(new NoticeEntry(text, font, duration));
    }

    public static void tick()
    {
        int step;
        if (state == 0)
        {
            // Eases left by a third of the remaining distance, truncated toward zero. Example:
            // baseX 2 and scrollX 240 step by −79 to 161, then by −53 to 108. Within 3 px the text
            // snaps to baseX + 2.
            step = (baseX - scrollX) / 3;
            scrollX += step;
            if (scrollX - baseX < 3)
            {
                scrollX = baseX + 2;
                state = 2;
                stateTimer = 0;
            }
        }
        else if (state == 2)
        {
            stateTimer += 1;
            // Holds for duration + 1 ticks.
            if (stateTimer > current.duration)
            {
                state = 3;
                stateTimer = 0;
            }
        }
        else if (state == 3)
        {
            // Text longer than the strip first creeps left at 2 px per tick. Once its right end is
            // inside the strip, it moves 6 px per tick. It finishes when the right end passes
            // baseX.
            if (scrollX + textWidth < baseX + GameCanvas.screenWidth - 20)
                scrollX -= 6;
            else {
                scrollX -= 2;
            }
            if (scrollX + textWidth < baseX)
            {
                state = 4;
                stateTimer = 0;
            }
        }
        else if (state == 4)
        {
            stateTimer += 1;
            // Pauses 11 ticks before the next entry.
            if (stateTimer > 10)
            {
                state = 5;
                stateTimer = 0;
            }
        }
        else if (state == 5)
        {
            if (queue.size() > 0)
            {
                NoticeEntry entry = (NoticeEntry)queue.firstElement();
                queue.removeElementAt(0);

                // A dequeued entry equal to the shown text is dropped and state stays 5, so the
                // next tick takes the following entry.
                if ((current != null) && (entry.text.equals(current.text)))
                {
                    return;
                }
                current = entry;
                textWidth = entry.style.measureWidth(current.text);
                stateTimer = 0;
                state = 0;
                scrollX = GameCanvas.screenWidth;
            }
            else
            {
                // With nothing left, current becomes null and render draws nothing.
                current = null;
            }
        }
    }

    public static void enqueue(String text)
    {
        if (isDuplicate(text))
        {
            return;
        }

        if (GameCanvas.screenWidth == 128)
        {
            baseX = 1;
        }

        if (queue.size() > 10) {
            queue.removeElementAt(0);
        }
        queue.addElement(new NoticeEntry(text));
    }

    /**
     * Returns true when text must not be queued. That happens when it equals the current or last
     * queued text, or when it was merged into one of them.
     */
    private static boolean isDuplicate(String text)
    {
        if ((current != null) && (current.text != null) && (text.equals(current.text))) {
            return true;
        }
        if ((queue.size() > 0) && (text.equals(((NoticeEntry)queue.lastElement()).text))) {
            return true;
        }
        String suffix;
        int i;
        if (text.length() >= 8)
        {
            // Merging into the current text needs 8 or more matching leading characters and state
            // below 3, so it applies only while the text slides in or holds.
            if ((current != null) && (current.text != null) && (state < 3) && (current.text.length() >= 8) && (text.substring(0, 8).equals(current.text.substring(0, 8))))
            {
                // Scans from index 7 while characters match and are not digits. Example: current
                // "Received 5 gold" and new "Received 7 gold" stop at index 9, the suffix is "7
                // gold", and the text becomes "Received 5 gold, 7 gold".
                for (i = 7; (i < text.length()) && (i < current.text.length()) && ((text.charAt(i) < '0') || (text.charAt(i) > '9')) && (text.charAt(i) == current.text.charAt(i)); i++);
                suffix = text.substring(i, text.length());

                current.text = (current.text + ", " + suffix);
                // Restarts the hold so the merged text stays visible for a full duration.
                state = 2;
                stateTimer = 0;
                return true;
            }if ((queue.size() > 0) && (((NoticeEntry)queue.lastElement()).text.length() >= 8) && (text.substring(0, 8).equals(((NoticeEntry)queue.lastElement()).text.substring(0, 8))))
            {
                for (i = 7; (i < text.length()) && (i < ((NoticeEntry)queue.lastElement()).text.length()) && ((text.charAt(i) < '0') || (text.charAt(i) > '9')) && (text.charAt(i) == ((NoticeEntry)queue.lastElement()).text.charAt(i)); i++);
                suffix = text.substring(i, text.length());

                ((NoticeEntry)queue.lastElement()).text = new StringBuffer(String.valueOf((((NoticeEntry)queue.lastElement()).text))).append(", ").append(suffix).toString();
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isIdle()
    {
        // True only when nothing is showing and nothing is waiting.
        return (state == 5) && (queue.size() == 0);
    }

    public static void render(ScaledGraphics g)
    {
        int i = baseX;
        int j = GameCanvas.screenHeight - 23;

        int k = GameCanvas.screenWidth;

        // Touch layout: on screens 450 px or wider the strip starts at x 130 with width W − 260,
        // otherwise at x 80 with width W − 170. In both cases it sits at H − 60.
        if (GameCanvas.touchEnabled)
        {
            if (GameCanvas.screenWidth >= 450)
            {
                i = 130;
                k = GameCanvas.screenWidth - 260;
            }
            else
            {
                i = 80;

                k = GameCanvas.screenWidth - 160 - 10;
            }
            j = GameCanvas.screenHeight - 60;
            // Set before the null check, so the next slide-in rests inside the panel even if
            // nothing is shown now.
            baseX = i + 2;
        }
        if (current == null)
        {
            return;
        }
        if ((GameCanvas.activeDialog != null) && (GameCanvas.activeDialog.leftSprite != null))
        {
            return; //活跃对话框存在且有左侧精灵时直接返回

        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        if (GameCanvas.touchEnabled)
        {
            UiPainter.drawPanel(i, j - 4, k + 10, holdTime + 8, g);
        }
        else
        {
            g.setColor(0);
            g.fillRect(i - 2, j, k + 2, holdTime);
        }

        // Clips to the strip so text still off to the right or scrolling out is cut at its edges.
        g.setClip(i, j, k, holdTime);

        current.style.drawText(g, current.text, scrollX, j + 3, 0);
    }

    static
    {
        new ObjectList();
    }
}
