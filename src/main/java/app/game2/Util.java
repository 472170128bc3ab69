package app.game2;

import java.io.DataInputStream;
import java.util.Random;

public final class Util {

    private static String urlPrefix;
    private static Random random;

    static {
        initStrings();
        Util.random = new Random();
        new ObjectList();
    }

    public static void openUrl(String s) {
        try {
            GameMidlet.instance.platformRequest(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            GameMidlet.instance.notifyDestroyed();
        }
    }

    public static byte[] readBytes(final DataInputStream dataInputStream) {
        try {
            final byte[] b = new byte[dataInputStream.readInt()];
            dataInputStream.read(b);
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Inserts '.' as a thousands separator, keeping a leading minus sign.
    public static String formatNumber(String s) {
        String sign = "";
        String result = "";
        if (s.equals("")) {
            return result;
        }
        if (s.charAt(0) == '-') {
            sign = "-";
            s = s.substring(1);
        }
        int i = s.length() - 1;
        while (i >= 0) {
            if ((s.length() - 1 - i) % 3 == 0 && s.length() - 1 - i > 0) {
                result = s.charAt(i) + "." + result;
            } else {
                result = s.charAt(i) + result;
            }
            --i;
        }
        return sign + result;
    }

    public static int nextRandom(final int n) {
        return Util.random.nextInt(n);
    }

    public static byte[] readBytesFromSource(final PacketStream packetStream) {
        try {
            final byte[] b = new byte[packetStream.getDataInput().readInt()];
            packetStream.getDataInput().read(b);
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        urlPrefix = decodeText(new byte[0]);
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeText(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array3 = {};
        if (array3.length == 0) return "";
        final byte[] array2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte) ((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[(i * 7 + 3) & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF)) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF)) & 0xFFFF;
        }
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public static int randomRange(final int min, final int max) {
        return (min >= max) ? min : (min + Util.random.nextInt(max - min + 1));
    }

    public static String replaceAll(String text, final String target, final String replacement) {
        final StringBuffer sb = new StringBuffer();
        while (true) {
            final int index = text.indexOf(target);
            if (index == -1) {
                break;
            }
            sb.append(text.substring(0, index) + replacement);
            text = text.substring(index + target.length());
        }
        sb.append(text);
        return sb.toString();
    }

    public static int randomOffset(final int n, final int n2) {
        return -7 + Util.random.nextInt(14);
    }

    public static void confirmUrl(final String s, final short n) {
        SmsLauncher.sendAsync(s, Util.urlPrefix.concat(String.valueOf(n)), new UiWidget("", GameCanvas.getInstance(), 88827, null), new UiWidget("", GameCanvas.getInstance(), 88828, null));
    }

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
        String result;
        if (days > 0) {
            result = text + days;
            text = result + "";
            result = text + hours + "";

        } else if (hours > 0) {
            result = text + hours;
            text = result + "";
            result = text + minutes + "'";

        } else {
            if (minutes > 9) {
                result = text + minutes;
            } else
                result = text + "0" + minutes;
            text = result + ":";
            if (seconds > 9) {
                result = text + seconds;
            } else
                result = text + "0" + seconds;
        }
        return result;
    }

    public static byte[] readBytesFromStream(final PacketStream packetStream) {
        try {
            final byte[] b = new byte[packetStream.getDataInput().readInt()];
            packetStream.getDataInput().read(b);
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String[] split(String text, final String separator) {
        final ObjectList list = new ObjectList();
        int index = text.indexOf(separator);
        while (index >= 0) {
            list.addElement(text.substring(0, index));
            text = text.substring(index + separator.length());
            index = text.indexOf(separator);
        }
        list.addElement(text);
        final String[] array = new String[list.size()];
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                array[i] = (String) list.elementAt(i);
            }
        }
        return array;
    }
}
