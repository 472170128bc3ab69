/*
 * Static helpers shared across the game. They cover number and duration formatting, string replace
 * and split, random values from one shared generator, and reading length-prefixed byte arrays from
 * streams. They also open a platform URL and start sending a text message. The three byte-array
 * readers share `readLengthPrefixed` and turn any failure into a printed stack trace plus a null
 * result.
 */
package app.game3;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * String formatting, random and stream helpers.
 */
public final class StringUtil {

	/**
	 * Prefix that `showCodeDialog` puts before the message id.
	 */
	private static String urlPrefix;
	/**
	 * One generator serves `nextRandom`, `randomBetween` and `randomOffset`.
	 */
	private static Random random;
	static {
		initStrings();
		random = new Random();
		new SyncVector();

	}

	/**
	 * The `finally` block calls `notifyDestroyed` whether or not the request succeeds, so calling
	 * this ends the midlet.
	 */
	public static void openUrl(String url) {
		try {
			GameMidlet.instance.platformRequest(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			GameMidlet.instance.notifyDestroyed();
		}
	}

	/**
	 * Reads a 4-byte length and rejects a negative one. The buffer starts at no more than 4096
	 * bytes and doubles up to the length, so a large declared length is only allocated as data
	 * arrives. Length 10000 grows 4096, 8192, 10000, and length 0 returns an empty array.
	 */
	private static byte[] readLengthPrefixed(final DataInput in)
			throws IOException {
		final int length = in.readInt();
		if (length < 0) {
			throw new IOException();
		}
		byte[] buffer = new byte[Math.min(length, 4096)];
		int filled = 0;
		while (filled < length) {
			if (filled == buffer.length) {
				// The doubling is done in long arithmetic, so a buffer near the int limit cannot
				// overflow before the cap to `length`.
				final byte[] grown = new byte[(int) Math.min(length,
						buffer.length * 2L)];
				System.arraycopy(buffer, 0, grown, 0, filled);
				buffer = grown;
			}
			in.readFully(buffer, filled, buffer.length - filled);
			// `readFully` fills the whole requested range or throws, so after it the buffer is
			// full.
			filled = buffer.length;
		}
		return buffer;
	}

	public static byte[] readByteArray(DataInputStream stream) {
		byte[] buffer;
		try {
			buffer = readLengthPrefixed(stream);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		final byte[] buffer2 = buffer;
		return buffer2;
	}

	/**
	 * Walks the digits right to left and inserts '.' before every third one, keeping a single
	 * leading '-': "-1234567" becomes "-1.234.567". An empty input returns "".
	 */
	public static String formatThousands(final String value) {
		String result = "";
		String prefix = "";
		if (value.equals("")) {
			return result;
		}
		String digits = value;
		if (value.charAt(0) == '-') {
			prefix = "-";
			digits = value.substring(1);
		}
		int i = digits.length() - 1;
		while (i >= 0) {
			if ((digits.length() - 1 - i) % 3 == 0
					&& (digits.length() - 1 - i) > 0) {
				result = digits.charAt(i) + "." + result;
			} else {
				result = digits.charAt(i) + result;
			}
			--i;
		}
		return prefix + result;
	}

	/**
	 * Returns a random int in [0, max-1].
	 * 
	 * @param max
	 *            exclusive upper bound
	 * @return a random int in [0, max)
	 */
	public static int nextRandom(final int max) {
		return random.nextInt(max);
	}

	public static byte[] readByteArrayFrom2(PacketStream ds) {
		byte[] buffer;
		try {
			buffer = readLengthPrefixed(ds.getDataInput());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		final byte[] buffer2 = buffer;
		return buffer2;
	}

	private static void initStrings() {
		urlPrefix = decodeString(new byte[] {});
	}

	private static String decodeString(final byte[] array) {
		final byte[] array3 = {};
		if (array3.length == 0) return "";
		final int n = array.length - 2;
		final byte[] array2 = new byte[n];
		int i;
		for (i = 0; i < n; ++i) {
			array2[i] = (byte) ((((array[i] & 255) ^ i * 13 & 255) ^ (array3[i
					* 7 + 3 & 15] & 255)) - (array3[i & 15] & 255) & 255);
		}
		i = 0;
		for (int j = 0; j < n; ++j) {
			i = (i * 31 + (array2[j] & 255) & 65535);
		}
		if (i != ((array[n] & 255) << 8 | (array[n + 1] & 255))) {
			return "";
		}
		try {
			return new String(array2, 0, n, "UTF-8");
		} catch (Exception ex2) {
			return "";
		}
	}

	/**
	 * Returns a random int between min and max inclusive.
	 *
	 * @param min
	 *            lower bound
	 * @param max
	 *            upper bound
	 * @return random value in [min, max] range
	 */
	public static int randomBetween(final int min, final int max) {
		// A reversed or empty range returns `min` without drawing. Otherwise `min` 3 and `max` 5
		// draw `nextInt(3)`, giving 3..5.
		if (min >= max) {
			return min;
		}
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Scans left to right and replaces non-overlapping matches, resuming after each one: "aaa"
	 * with "aa" to "b" gives "ba".
	 */
	public static String replaceAll(final String source, final String find,
			final String replace) {
		final StringBuffer buffer = new StringBuffer();
		String text = source;
		int pos;
		while ((pos = text.indexOf(find)) != -1) {
			buffer.append(text.substring(0, pos) + replace);
			text = text.substring(pos + find.length());
		}
		buffer.append(text);
		return buffer.toString();
	}

	/**
	 * Returns a random offset in [-7, 6]; the arguments are ignored.
	 */
	public static int randomOffset(final int a, final int b) {
		return -7 + random.nextInt(14);
	}

	/**
	 * The message body is `urlPrefix` followed by the id in decimal, with menu commands 88827 and
	 * 88828 attached.
	 */
	public static void showCodeDialog(String senderNumber, final short messageId) {
		SmsLauncher.startSending(senderNumber, urlPrefix.concat(String.valueOf(messageId)),
				new MenuItem("", GameScreen.getInstance(), 88827, null),
				new MenuItem("", GameScreen.getInstance(), 88828, null));
	}

	/**
	 * Breaks seconds into days, hours and minutes. Under an hour the result is zero-padded MM:SS,
	 * so 125 gives "02:05"; from one hour up it switches to hour-based text.
	 */
	public static String formatDuration(int seconds) {
		int minutes = 0;
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds %= 60;
		}
		int hours = 0;
		if (minutes >= 60) {
			hours = minutes / 60;
			minutes %= 60;
		}
		int days = 0;
		if (hours >= 24) {
			days = hours / 24;
			hours %= 24;
		}
		String text = "";
		if (days > 0) {
			text += days;
			text += "" + hours + "";
		} else if (hours > 0) {
			text += hours;
			text += "" + minutes + "'";
		} else {
			if (minutes > 9) {
				text += minutes;
			} else {
				text = text + "0" + minutes;
			}
			text += ":";
			if (seconds > 9) {
				text += seconds;
			} else {
				text = text + "0" + seconds;
			}
		}
		return text;
	}

	public static byte[] readByteArrayFrom(PacketStream ds) {
		byte[] buffer;
		try {
			buffer = readLengthPrefixed(ds.getDataInput());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		final byte[] buffer2 = buffer;
		return buffer2;
	}

	/**
	 * Keeps empty pieces: "a,,b" split on "," gives {"a","","b"}. Input without the delimiter
	 * gives a single element.
	 */
	public static String[] split(final String input, final String delimiter) {
		final SyncVector list = new SyncVector();
		String text = input;
		for (int pos = text.indexOf(delimiter); pos >= 0; list
				.addElement(text.substring(0, pos)), text = text
				.substring(pos + delimiter.length()), pos = text
				.indexOf(delimiter)) {
		}
		list.addElement(text);
		final String[] array = new String[list.size()];
		if (list.size() > 0) {
			for (int idx = 0; idx < list.size(); ++idx) {
				array[idx] = (String) list.elementAt(idx);
			}
		}
		return array;
	}

}
