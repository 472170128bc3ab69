/*
 * Queues short text messages and shows them one at a time in a strip near the bottom of the
 * screen. update drives a state machine and render draws the result. A message slides in from the
 * right edge, stays for its duration in ticks, and slides out to the left. After a 10-tick wait
 * the next queued message is taken. Before queuing, tryMerge drops exact repeats and folds a
 * message that shares its first 8 characters with the shown or last queued one into that message's
 * text. All state is static, so there is a single toast line.
 */
package game3;

public final class ToastManager {
	/**
	 * The numeric order of the states matters. tryMerge refuses to merge into the shown message
	 * once state is at or above STATE_HOLD_SHORT.
	 */
	private static int state;
	private static int baseOffset;
	private static int slideX;
	private static int stateTimer;

	private static final int STATE_SLIDE_OUT = 4;
	private static final int STATE_SLIDE_IN = 0;
	private static final int STATE_DISPLAY = 2;
	private static final int STATE_QUEUE_EMPTY = 5;
	private static final int STATE_HOLD_SHORT = 3;

	private static ObjectList queue;

	private static ToastMessage current;
	private static int textWidth;
	private static int displayTime;

	static {
		state = STATE_QUEUE_EMPTY;
		baseOffset = 2;
		displayTime = 20;
		queue = new ObjectList();
		new ObjectList();
	}

    	/** Add a toast message to the queue unless it can be merged. */
	public static void enqueue(String aText, int aDuration,
	    BitmapFont aStyle) {
        if (!tryMerge(aText)) {
            if (GameScreen.screenWidth == 128)
                baseOffset = 1;
            // Once the size exceeds 10 the oldest entry is dropped before adding, so the queue
            // holds at most 11.
            if (queue.size() > 10)
                queue.removeElementAt(0);
            queue.addElement(new ToastMessage(aText, aStyle,
            aDuration));
        }
	}

    	/**  This is a state machine which shows and hides the views representing a message.
    	*/
	public static void update() {
        if (state == STATE_SLIDE_IN) {
            // Slide into place
            slideX += (baseOffset - slideX) / 3;
            if (slideX - baseOffset < 3) {
                slideX = baseOffset + 2;
                state = STATE_DISPLAY;
                stateTimer = 0;
            }
        } else if (state == STATE_DISPLAY) {
            stateTimer++;
            if (stateTimer > current.duration) {
                state = STATE_HOLD_SHORT;
                stateTimer = 0;
            }
        } else if (state == STATE_HOLD_SHORT) {

            // Slide back out
            if (slideX + textWidth < 
            baseOffset + GameScreen.screenWidth 
            	- 20) {
                // Uses fast 6-pixel steps once the text's right end is more than 20 pixels inside
                // the screen, and 2-pixel steps before that. The slide ends when the whole text is
                // left of baseOffset.
                slideX -= 6;
            } else {
                slideX -= 2;
            }

            if (slideX + textWidth < baseOffset) {
                state = STATE_SLIDE_OUT;
                stateTimer = 0;
            }
        } else if (state == STATE_SLIDE_OUT) {
            stateTimer++;
            if (stateTimer > 10) { 
                state = STATE_QUEUE_EMPTY;
                stateTimer = 0;
            }
        } else if (state == STATE_QUEUE_EMPTY) {
            if (queue.size() > 0) {	// Move on to the next if we are offscreen
                //prepare for the next toast
                for (;;) {		// skip a repeat of the current text
                    ToastMessage next = (ToastMessage) queue.firstElement();
                    queue.removeElementAt(0);
                    if (!(current != null 
                    	&& next.text.equals(current.text))) {
                        current = next;
                        textWidth = current.style.measureWidth(current.text);
                        stateTimer = 0;
                        state = STATE_SLIDE_IN;	// prepare for sliding in
                        slideX = GameScreen.screenWidth;
                        break;
                    }
                    break;
                }
            } else {
                // With current null, render draws nothing.
                current = null;
            }
        }
	}

	public static void enqueueDefault(String aText) {
        if (!tryMerge(aText)) {
            if (GameScreen.screenWidth == 128)
                baseOffset = 1;
            if (queue.size() > 10)
                queue.removeElementAt(0);
            queue.addElement(new ToastMessage(aText));
        }
	}

    	/** Returns true if the text repeats a shown or queued message,
    	* or was merged into one that starts the same way.
    	*/
	private static boolean tryMerge(String aText) {
        if (!(current == null || current.text == null)) {
            if (aText.equals(current.text))
                return true;
        }
        if (queue.size() > 0 
        && aText.equals(((ToastMessage) queue.lastElement()).text))
            return true;
        if (aText.length() < 8)	// 8 characters is the minimum
            return false;

        // If the current toast starts the same way (ignoring numbers)
        if (!(
        	current == null || current.text == null 
        	|| state >= STATE_HOLD_SHORT 
        	|| current.text.length() < 8)
            && aText.substring(0, 8).equals(
            current.text.substring(0, 8))) {
            // The scan starts at index 7 and advances while the characters match and are not
            // digits. The rest of the new text from there is appended after a comma. For "Picked
            // up 3 arrows" shown and "Picked up 5 bolts" new, the scan stops at the digit at index
            // 10, giving "Picked up 3 arrows, 5 bolts".
            int termStart = 7;
            do {
                if (termStart >= aText.length()
                || termStart >= current.text.length())
                    break;
                if ((aText.charAt(termStart) >= 48 
                && aText.charAt(termStart) <= 57))
                    break;		// A digit
                if (aText.charAt(termStart) != current.text
                .charAt(termStart))
                    break;		// texts differ here
                termStart++;
            } while (true);

            String term = aText.substring(termStart, aText.length());

            current.text = new StringBuffer(current.text).append(
            													", ")
            													.append(term).toString();
            // Merging into the shown message restarts its display time.
            state = STATE_DISPLAY;
            stateTimer = 0;
            return true;
        }

        // If last in the queue starts the same way (ignoring numbers)...
        if (queue.size() > 0) {
            ToastMessage last = (ToastMessage) queue.lastElement();
            String lastText = last.text;
            if (lastText.length() >= 8) {

                if (aText.substring(0, 8).equals(
                lastText.substring(0, 8))) {
                    int termStart = 7;
                    do {
                        if (termStart >= aText.length()
                        || termStart >= lastText.length())
                            break;
                        if ((aText.charAt(termStart) >= 48 
                        && aText.charAt(termStart) <= 57))
                            break;	// A digit
                        if (aText.charAt(termStart) != lastText.
                        charAt(termStart))
                            break;	// texts differ here
                        termStart++;
                    } while (true);

                    String term = aText.substring(termStart,
                    aText.length());
                    // Merging into a queued message leaves the state machine unchanged.
                    last.text = new StringBuffer(String.valueOf(lastText)).append(
                        ", ").append(term).toString();
                    return true;

                }
            }
        } 
        return false;
	}

	public static boolean isIdle() {
        if (state == STATE_QUEUE_EMPTY && queue.size() == 0)
            return true;
        return false;
	}

    	// Draws the current toast
	public static void render(ScaledGraphics g) {
        // On touch screens the strip is inset and raised 60 pixels from the bottom. baseOffset is
        // updated here, so update slides toward the position render last set.
        int xPos = ToastManager.baseOffset;
        int yPos = GameScreen.screenHeight - 23;
        int width = GameScreen.screenWidth;
        if (GameScreen.touchEnabled) {
            if (GameScreen.screenWidth >= 450) {
                xPos = 130;
                width = GameScreen.screenWidth - 260;
            } else {
                xPos = 80;
                width = GameScreen.screenWidth - 160 - 10;
            }
            yPos = GameScreen.screenHeight - 60;
            ToastManager.baseOffset = xPos + 2;
        }
        if (current != null) {
            // Hidden while the active dialog has a centerActor.
            if (!((GameScreen.activeDialog != null 
            	&& GameScreen.activeDialog.centerActor != null))) {
                g.setClip(0, 0, GameScreen.screenWidth,
                	GameScreen.screenHeight);
                if (GameScreen.touchEnabled) {
                    PanelRenderer.drawPanel(xPos, yPos - 4, width + 10,
                        ToastManager.displayTime + 8, g);
                } else {
                    g.setColor(0);
                    g.fillRect(xPos - 2, yPos, width + 2,
                        ToastManager.displayTime);
                }
                // Clipping to the strip hides text still to the right of it or already slid past
                // its left edge.
                g.setClip(xPos, yPos, width,
                ToastManager.displayTime);
                current.style.drawString(g, current.text, slideX,
                yPos + 3, 0);
            }
        }
	}
}
