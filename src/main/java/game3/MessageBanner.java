/*
 * Shows queued ToastMessages one at a time in a banner across the top of the screen, using a state
 * machine advanced once per update call. State 5 takes the next message and places its text at the
 * right screen edge; state 0 slides it left to restY; state 2 holds it for the message's duration
 * in ticks. State 3 scrolls the text off to the left, and state 4 waits 10 ticks before returning
 * to 5. enqueue drops repeats and merges messages that share their first 8 characters. draw paints
 * the panel and the text at currentY, used as the text's x position.
 */
package game3;

public final class MessageBanner
{
	private static ObjectList queue;
	/**
	 * Takes the values 0, 2, 3, 4 and 5, and starts idle at 5.
	 */
	private static int state;
	/**
	 * Horizontal position of the text, despite its name, since draw passes it as x.
	 */
	private static int currentY;
	/**
	 * Pixel width of the text, used to tell when it has fully left the banner.
	 */
	private static int textWidth;
	private static ToastMessage current;
	private static int stateTicks;
	private static int restY;
	public static int bannerHeight;

	static
	{
		MessageBanner.queue = new ObjectList();
		MessageBanner.state = 5;
		MessageBanner.restY = 2;
		MessageBanner.bannerHeight = 15;
		new ObjectList();
	}

	public static void update()
	{
		if (GameScreen.compactUi)
			MessageBanner.bannerHeight=20;
		if (MessageBanner.state == 0)
		{
			// Moves a third of the remaining distance per tick. With screenWidth 240 and restY 2,
			// it goes 240, 161, 108, 73 and so on. The < 3 check ends the slide before the integer
			// step, which becomes 0 at a gap of 2, could stall it.
			MessageBanner.currentY += (MessageBanner.restY - MessageBanner.currentY) / 3;
			if (MessageBanner.currentY - MessageBanner.restY < 3)
			{
				MessageBanner.currentY = MessageBanner.restY + 2;
				MessageBanner.state = 2;
				MessageBanner.stateTicks = 0;
				return;
			}
		}
		else if (MessageBanner.state == 2)
		{
			// Duration is counted in update calls, not milliseconds.
			if (++MessageBanner.stateTicks > MessageBanner.current.duration)
			{
				MessageBanner.state = 3;
				MessageBanner.stateTicks = 0;
				return;
			}
		}
		else if (MessageBanner.state == 3)
		{
			// The scroll moves 2 px per tick while the text's right end is beyond restY +
			// screenWidth - 160, then speeds up to 6 px.
			if (MessageBanner.currentY + MessageBanner.textWidth < MessageBanner.restY
					+ GameScreen.screenWidth-160)
			{
				MessageBanner.currentY -= 6;
			}
			else
			{
				MessageBanner.currentY -= 2;
			}
			if (MessageBanner.currentY + MessageBanner.textWidth < MessageBanner.restY)
			{
				MessageBanner.state = 4;
				MessageBanner.stateTicks = 0;
				return;
			}
		}
		else if (MessageBanner.state == 4)
		{
			if (++MessageBanner.stateTicks > 10)
			{
				MessageBanner.state = 5;
				MessageBanner.stateTicks = 0;
				return;
			}
		}
		else if (MessageBanner.state == 5)
		{
			if (MessageBanner.queue.size() > 0)
			{
				final ToastMessage current = (ToastMessage) MessageBanner.queue
						.firstElement();
				MessageBanner.queue.removeElementAt(0);
				// A dequeued message equal to the one just shown is discarded. The state stays 5,
				// so the next update takes the following message.
				if (MessageBanner.current != null
						&& current.text.equals(MessageBanner.current.text))
				{
					return;
				}
				MessageBanner.current = current;
				MessageBanner.textWidth = current.style
						.measureWidth(MessageBanner.current.text);
				MessageBanner.stateTicks = 0;
				MessageBanner.state = 0;
				MessageBanner.currentY = GameScreen.screenWidth;
			}
			else
			{
				// Clearing current makes draw show nothing. In compact UI the banner collapses to
				// 0 height, though each update first resets it to 20.
				MessageBanner.current = null;
				if (GameScreen.compactUi)
					MessageBanner.bannerHeight=0;
			}
		}
	}

	public static void enqueue(final String text, final int duration,
			final BitmapFont font)
	{
		// Merging happens when the text equals the shown or last queued message, or when it shares
		// its first 8 characters with either.
		boolean merged = false;
		if (MessageBanner.current != null && MessageBanner.current.text != null
				&& text.equals(MessageBanner.current.text))
		{
			merged = true;
		}
		else if (MessageBanner.queue.size() > 0
				&& text.equals(((ToastMessage) MessageBanner.queue
						.lastElement()).text))
		{
			merged = true;
		}
		else if (text.length() >= 8)
		{
			// Merging into the shown message is allowed only before it starts leaving (state below
			// 3), and it restarts the hold.
			if (MessageBanner.current != null && MessageBanner.current.text != null &&
					MessageBanner.state < 3
					&& MessageBanner.current.text.length() >= 8
					&& text.substring(0, 8).equals(
							MessageBanner.current.text.substring(0, 8)))
			{
				// append the differing tail to the message being shown
				int diffStart = 7;
				// For example, with "Picked up apple" shown and "Picked up pear" arriving, the
				// scan from index 7 stops at index 10. The tail "pear" is appended, giving "Picked
				// up apple, pear".
				while (diffStart < text.length()
						&& diffStart < MessageBanner.current.text.length()
						&& text.charAt(diffStart) == MessageBanner.current.text
								.charAt(diffStart))
				{
					++diffStart;
				}
				final String substring = text.substring(diffStart,
						text.length());
				final ToastMessage current = MessageBanner.current;
				current.text = current.text + ", " + substring;
				MessageBanner.state = 2;
				MessageBanner.stateTicks = 0;
				merged = true;
			}
			else if (MessageBanner.queue.size() > 0)
			{
				// The same prefix merge applies to the last queued message, in any state.
				final String text2 = ((ToastMessage) MessageBanner.queue
						.lastElement()).text;
				if (text2.length() >= 8
						&& text.substring(0, 8).equals(text2.substring(0, 8)))
				{
					int diffStart = 7;
					while (diffStart < text.length() && diffStart < text2.length()
							&& text.charAt(diffStart) == text2.charAt(diffStart))
					{
						++diffStart;
					}
					final String substring2 = text.substring(diffStart,
							text.length());
					final StringBuffer sb = new StringBuffer(text2);
					sb.append(", ").append(substring2);
					((ToastMessage) MessageBanner.queue.lastElement()).text = sb.toString();
					merged = true;
				}
			}
		}
		if (!merged)
		{
            // On 128-pixel-wide screens the banner text rests at x 1 instead of 2.
            if (GameScreen.screenWidth==128)
			MessageBanner.restY=1;
// When more than 10 messages are waiting, the oldest is dropped before the new one is added, so at
// most 11 are queued.
if (MessageBanner.queue.size() > 10)
	MessageBanner.queue.removeElementAt(0);
				MessageBanner.queue.addElement(new ToastMessage(text, font, duration));
		}
	}

	public static void draw(final ScaledGraphics g)
	{
		final boolean altLayout = GameScreen.altLayout;
		final int screenWidth = GameScreen.screenWidth;
		if (MessageBanner.current != null)
		{
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			if (!GameScreen.compactUi)
				PanelRenderer.drawPanel(-6, -4, screenWidth + 10, bannerHeight + 8, g);
			else
			{
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, bannerHeight);
			}
			// This clip keeps the text within the banner height plus 5 pixels, on top of the
			// full-screen clip used for the background.
			g.setClip(0, 0, screenWidth, MessageBanner.bannerHeight + 5);
			MessageBanner.current.style.drawString(g,
					MessageBanner.current.text, MessageBanner.currentY, 5, 0);
		}
	}
}
