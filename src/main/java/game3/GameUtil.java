/*
 * Shared helpers for length-prefixed byte reads, dot-grouped number and duration formatting,
 * string splitting and replacing, random numbers from one shared generator, and leaving the
 * application. openUrl hands a URL to the platform, then saves state and exits whatever the
 * request did. showError sends a message through SmsDispatcher with two UiElement choices. The
 * static block sets the error prefix and the generator before any helper can run.
 */
package game3;

import java.io.DataInputStream;
import java.util.Random;

public final class GameUtil {
	private static Random random;

	public static void openUrl(String url) {
		// The finally block runs even when platformRequest throws, so this method always ends with
		// a save and an exit.
		try {
			GameMidlet.instance.platformRequest(url);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			GameHelper.saveState(); // notifyDestroyed does not call destroyApp
			GameMidlet.instance.notifyDestroyed();
		}

	}

	static {
		initStrings();
		random = new Random();
		new ObjectList();
	}

	public static byte[] readBytesFromStream(DataInputStream dataInputStream) {
		try {
			// Reads a 4-byte big-endian length, then that many bytes; any exception yields null
			// instead of an array.
			byte[] bytes = new byte[dataInputStream.readInt()];
			dataInputStream.read(bytes);
			return bytes;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	// Inserts a '.' between every group of three digits, keeping a leading minus sign.
	public static String formatNumber(String number) {
		// Example: "-1234567" loses its sign, is rebuilt from the right as 1.234.567 and comes
		// back as "-1.234.567"; an empty input returns "".
		String result = "";
		String sign = "";
		if (number.equals("")) {
			return result;
		}
		if (number.charAt(0) == '-') {
			sign = "-";
			number = number.substring(1);
		}
		for (int i = number.length() - 1; i >= 0; i--) {
			// The digit's position counted from the right is a nonzero multiple of three, so a dot
			// follows it.
			if (((number.length() - 1 - i) % 3 == 0) && (number.length() - 1 - i > 0)) {
				result = number.charAt(i) + "." + result;
			} else {
				result = number.charAt(i) + result;
			}
		}
		return sign + result;
	}

	public static int nextRandom(int bound) {
		// The result is in 0..bound-1.
		return random.nextInt(bound);
	}

	public static byte[] readBytes(PacketStream packetStream) {
		try {
			// Same layout as readBytesFromStream, read from the packet stream's input.
			byte[] bytes = new byte[packetStream.getInput().readInt()];
			packetStream.getInput().read(bytes);
			return bytes;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private static String errorPrefix;

	private static void initStrings() {
		errorPrefix = decodeString(new byte[] {});
	}

	// Decodes an obfuscated string; returns an empty string if the checksum does not match.
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		int len = data.length - 2;
		byte[] out = new byte[len];
		for (int k = 0; k < len; ++k) {
			out[k] = (byte) ((data[k] & 0xFF ^ (k * 13) & 0xFF ^ key[(k * 7 + 3) & 0xF] & 0xFF) - (key[k & 0xF] & 0xFF)
					& 0xFF);
		}
		// The checksum is a rolling hash with multiplier 31, kept to 16 bits; it must equal the
		// big-endian value in the last two input bytes.
		int checksum = 0;
		for (int j = 0; j < len; ++j) {
			checksum = checksum * 31 + (out[j] & 0xFF) & 0xFFFF;
		}
		if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception ignored) {
		}
		return "";
	}

	public static int randomBetween(int minimum, int maximum) {
		if (minimum >= maximum) {
			return minimum;
		}
		// Both ends are inclusive: randomBetween(3, 5) draws nextInt(3) and returns 3, 4 or 5; an
		// equal or reversed pair returns minimum.
		return minimum + random.nextInt(maximum - minimum + 1);
	}

	public static String replaceAll(String source, String targetString, String replaceString) {
		StringBuffer buffer = new StringBuffer();
		int location;
		// Each pass copies the text before the next match plus the replacement, then cuts the
		// source past the match; "a-b-c" with "-" to "+" gives "a+b+c".
		while ((location = source.indexOf(targetString)) != -1) {
			buffer.append(source.substring(0, location) + replaceString);
			source = source.substring(location + targetString.length());
		}
		buffer.append(source);
		return buffer.toString();
	}

	// The arguments are ignored; the result is always in the range -7..6.
	public static int randomOffset(int minimum, int maximum) {
		return -7 + random.nextInt(14);
	}

	public static void showError(String errorMessage, short errorCode) {
		// The second text is errorPrefix followed by the decimal error code.
		SmsDispatcher.send(errorMessage, errorPrefix.concat(String.valueOf(errorCode)),
				new UiElement("", GameScreen.instance(), 88827, null),
				new UiElement("", GameScreen.instance(), 88828, null));
	}

	public static String formatDuration(int seconds) {
		int minutes = 0;
		int hours = 0;
		int days = 0;

		// Each unit carries into the next only when it exceeds 60, 60 or 24; 125 seconds becomes 2
		// minutes 5 seconds and formats as "02:05".
		if (seconds > 60) {
			minutes = seconds / 60;
			seconds = seconds % 60;
		}

		if (minutes > 60) {
			hours = minutes / 60;
			minutes = minutes % 60;
		}

		if (hours > 24) {
			days = hours / 24;
			hours = hours % 24;
		}

		String time = "";

		// Only the two largest units are shown; under an hour the result is zero-padded as mm:ss.
		if (days > 0) {
			time += days;
			time += "";
			time += hours;
			time += "";
		} else if (hours > 0) {
			time += hours;
			time += "";
			time += minutes;
			time += "'";
		} else {
			if (minutes > 9) {
				time += minutes;
			} else {
				time += "0";
				time += minutes;
			}

			time += ":";
			if (seconds > 9) {
				time += seconds;
			} else {
				time += "0";
				time += seconds;
			}

		}
		return time;
	}

	public static byte[] readStreamBytes(PacketStream packetStream) {
		try {
			// Same length-prefixed read as readBytes.
			byte[] bytes = new byte[packetStream.getInput().readInt()];
			packetStream.getInput().read(bytes);
			return bytes;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	public static String[] splitString(String source, String delimiter) {
		ObjectList parts = new ObjectList();

		// Every delimiter splits; "a,,b" on "," gives ["a", "", "b"], and a source with no
		// delimiter gives a single element.
		int i = source.indexOf(delimiter);

		while (i >= 0) {
			parts.addElement(source.substring(0, i));

			source = source.substring(i + delimiter.length());

			i = source.indexOf(delimiter);
		}

		// The text after the last delimiter is always added, so a trailing delimiter yields a
		// final empty element.
		parts.addElement(source);

		String[] result = new String[parts.size()];

		if (parts.size() > 0) {
			for (int j = 0; j < parts.size(); j++) {
				result[j] = ((String) parts.elementAt(j));
			}
		}

		return result;
	}
}
