package game2;

import java.io.DataInputStream;
import java.util.Random;

public final class GameUtils {
	private static String prefixText;
	private static Random random = new Random();

	public static void openUrl(String url) {
		try {
			GameMidlet.instance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			GameMidlet.instance.notifyDestroyed();
		}
	}

	public static byte[] readStreamBytes(DataInputStream is) {
		try {
			byte[] buf = new byte[is.readInt()];
			is.read(buf);
			return buf;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String formatThousands(String input) {
		String result = "";
		String prefix = "";
		if (input.equals(""))
			return result;
		if (input.charAt(0) == '-') {
			prefix = "-";
			input = input.substring(1);
		}
		for (int i = input.length() - 1; i >= 0; --i) {
			if ((input.length() - 1 - i) % 3 == 0 && input.length() - 1 - i > 0)
				result = input.charAt(i) + "." + result;
			else
				result = input.charAt(i) + result;
		}
		return prefix + result;
	}

	public static int nextRandom(int max) {
		return random.nextInt(max);
	}

	public static byte[] readBufferBytesSafe(Packet pkt) {
		try {
			byte[] buf = new byte[pkt.getDataInput().readInt()];
			pkt.getDataInput().read(buf);
			return buf;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void initStrings() {
		prefixText = decodeText(new byte[] {});
	}

	private static String decodeText(byte[] data) {
		int len = data.length - 2;
		byte[] k = {};
		if (k.length == 0) return "";
		byte[] p1 = new byte[len];
		for (int i = 0; i < len; ++i)
			p1[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF)
					^ (k[((i * 7 + 3) & 15)] & 0xFF)) - (k[(i & 15)] & 0xFF) & 0xFF);
		int sum = 0;
		for (int j = 0; j < len; ++j)
			sum = sum * 31 + (p1[j] & 0xFF) & 0xFFFF;
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (sum != expected)
			return "";
		try {
			return new String(p1, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static {
		initStrings();
		new SyncVector();
	}

	public static int randomRange(int min, int max) {
		if (min >= max)
			return min;
		return min + random.nextInt(max - min + 1);
	}

	public static String replaceAll(String input, String pattern, String replacement) {
		StringBuffer result = new StringBuffer();
		String current = input;
		int idx;
		while ((idx = current.indexOf(pattern)) != -1) {
			result.append(current.substring(0, idx) + replacement);
			current = current.substring(idx + pattern.length());
		}
		result.append(current);
		return result.toString();
	}

	public static int randomOffset(int a, int b) {
		return -7 + random.nextInt(14);
	}

	public static void openLink(String number, short type) {
		SmsLauncher.sendAsync(number, prefixText.concat(String.valueOf(type)),
				new MenuItem("", GameScreen.getInstance(), 88827, null), new MenuItem("", GameScreen.getInstance(), 88828, null));
	}

	public static String formatDuration(int seconds) {
		int s = seconds;
		int minutes = 0;
		if (s >= 60) {
			minutes = s / 60;
			s = s % 60;
		}
		int hours = 0;
		if (minutes >= 60) {
			hours = minutes / 60;
			minutes = minutes % 60;
		}
		int days = 0;
		if (hours >= 24) {
			days = hours / 24;
			hours = hours % 24;
		}
		String result = "";
		if (days > 0) {
			result = result + days + "" + hours + "";
		} else if (hours > 0) {
			result = result + hours + "" + minutes + "'";
		} else {
			if (minutes > 9)
				result = result + minutes;
			else
				result = result + "0" + minutes;
			result = result + ":";
			if (s > 9)
				result = result + s;
			else
				result = result + "0" + s;
		}
		return result;
	}

	public static byte[] readBufferBytes(Packet pkt) {
		try {
			byte[] buf = new byte[pkt.getDataInput().readInt()];
			pkt.getDataInput().read(buf);
			return buf;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String[] splitString(String s, String delim) {
		SyncVector parts = new SyncVector();
		String current = s;
		for (; current.indexOf(delim) >= 0; current = current.substring(current.indexOf(delim) + delim.length()))
			parts.addElement(current.substring(0, current.indexOf(delim)));
		parts.addElement(current);
		String[] result = new String[parts.size()];
		if (parts.size() > 0) {
			for (int i = 0; i < parts.size(); ++i)
				result[i] = (String) parts.elementAt(i);
		}
		return result;
	}

	/** A trade amount between low and high (either alone when the other is not set). */
	public static int tradeAmount(int high, int low) {
		if (high <= low) {
			return low > 0 ? low : high;
		}
		return low + random.nextInt(high - low + 1);
	}
}
