/*
 * Scrolling banner that shows queued messages one at a time. enqueue drops repeats and merges
 * texts that share an eight-character prefix. Each tick call advances a state machine: 0 eases the
 * text in from the right edge, 2 holds it for its duration, 3 scrolls it out to the left, 4 waits
 * ten ticks and 5 takes the next message. paint draws the banner with the text at scrollX.
 */
package app.game3;

public final class MessageTicker {
	private static Message current;
	private static SyncVector queue = new SyncVector();

	public static int bannerHeight = 15;
	private static int state = 5;
	private static int stateTicks;
	private static int textWidth;
	private static int scrollX;
	private static int speedMin = 2;

	static {
		new SyncVector();
	}

	public static void tick() {
		if (GameScreen.touchEnabled) {
			bannerHeight = 20;
		}
		if (state == 0) {
			// Moves a third of the way toward speedMin, which serves as the resting x: from 176
			// with speedMin 2, d is -58 and scrollX becomes 118; once within 3 it snaps to
			// speedMin + 2.
			int d = (speedMin - scrollX) / 3;
			scrollX += d;
			int dx = scrollX - speedMin;
			if (dx < 3) {
				scrollX = (speedMin + 2);
				state = 2;
				stateTicks = 0;
			}
		} else if (state == 2) {
			stateTicks += 1;
			if (stateTicks > current.duration) {
				state = 3;
				stateTicks = 0;
			}
		} else if (state == 3) {
			if (scrollX + textWidth < speedMin + GameScreen.screenWidth - 160) {
				scrollX -= 6;
			} else {
				scrollX -= 2;
			}
			if (scrollX + textWidth < speedMin) {
				state = 4;
				stateTicks = 0;
			}
		} else if (state == 4) {
			stateTicks += 1;
			if (stateTicks > 10) {
				state = 5;
				stateTicks = 0;
			}
		} else if (state == 5) {
			if (queue.size() > 0) {
				Message msg = (Message) queue.firstElement();
				queue.removeElementAt(0);

				// An exact repeat of the shown message is consumed without being displayed; state
				// stays 5, so the next tick takes the following message.
				if ((current != null) && (msg.text.equals(current.text))) {
					return;
				}

				current = msg;
				textWidth = current.style.measureWidth(current.text);
				stateTicks = 0;
				state = 0;
				scrollX = GameScreen.screenWidth;
			} else {
				// tick sets bannerHeight to 20 at the start of each call, so the touch banner
				// stays at 0 only while nothing is queued.
				current = null;
				if (GameScreen.touchEnabled)
					bannerHeight = 0;
			}
		}
	}

	public static void enqueue(String text, int duration, BitmapFont font) {
		boolean replaced = false;

		if ((current != null) && (current.text != null)

		&& (text.equals(current.text))) {
			replaced = true;
		}

		if ((!replaced) && (queue.size() > 0)

		&& (text.equals(((Message) queue.lastElement()).text))) {
			replaced = true;
		}

		// Merge example: current "Picked up: coin" and new "Picked up: gem" match up to index 11,
		// so current becomes "Picked up: coin, gem".
		if ((!replaced) && (text.length() >= 8))

		{
			int i;
			String newPart;
			String lastQueuedText;
			if ((current != null) && (current.text != null)

			&& (state < 3)) {
				// Merging into the current message restarts its hold, since state returns to 2
				// with zero ticks.
				if ((current.text.length() >= 8)

						&& (text.substring(0, 8).equals(current.text

								.substring(0, 8)))) {
					i = 7;

					while ((i < text.length()) && (i < current.text.length()))
						if (text.charAt(i) == current.text.charAt(i))
							++i;
						else {
							break;
						}

					newPart = text.substring(i, text.length());
					current.text = (current.text + ", " + newPart);
					state = 2;
					stateTicks = 0;
					replaced = true;
				}
			}
			if ((!replaced) && (queue.size() > 0)

			) {
				lastQueuedText = ((Message) queue.lastElement()).text;
				if ((lastQueuedText.length() >= 8)

						&& (text.substring(0, 8).equals(lastQueuedText

								.substring(0, 8)))) {
					i = 7;

					while ((i < text.length())

									&& (i < lastQueuedText.length()))
						if (text.charAt(i) == lastQueuedText.charAt(i))
							++i;
						else {
							break;
						}

					newPart = text.substring(i, text.length());

					((Message) queue.lastElement()).text = lastQueuedText + ", " + newPart;
					replaced = true;
				}
			}
		}
		if (!replaced) {
			if (GameScreen.screenWidth == 128)
				speedMin = 1;
			// When more than ten messages are waiting, the oldest is dropped before the new one is
			// added.
			if (queue.size() > 10) {
				queue.removeElementAt(0);
			}
			queue.addElement(new Message(text, font, duration));
		}
	}

	public static void paint(CanvasGraphics g) {
		boolean onMainMenu = (GameScreen.onMainMenu);

		int width = GameScreen.screenWidth;
		if (current != null) {
			g.setClip(0, 0, width, GameScreen.screenHeight);
			if (!GameScreen.touchEnabled) {
				UiPanels.fillPanel(-6, -4, width + 10,
						bannerHeight + 8, g);
			} else {
				g.setColor(0);
				g.fillRect(0, 0, width, bannerHeight);
			}
			g.setClip(0, 0, width, bannerHeight + 5);
			current.style.drawString(g, current.text, scrollX, 5, 0);
		}
	}
}
