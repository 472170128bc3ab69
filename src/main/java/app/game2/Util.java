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
        String substring = "";
        String str = "";
        if (s.equals("")) {
            return str;
        }
        if (s.charAt(0) == '-') {
            substring = "-";
            s = s.substring(1);
        }
        int n = s.length() - 1;
        while (n >= 0) {
            if ((s.length() - 1 - n) % 3 == 0 && s.length() - 1 - n > 0) {
                str = s.charAt(n) + "." + str;
            } else {
                str = s.charAt(n) + str;
            }
            --n;
        }
        return substring + str;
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

    public static int randomRange(final int n, final int n2) {
        return (n >= n2) ? n : (n + Util.random.nextInt(n2 - n + 1));
    }

    public static String replaceAll(String s, final String s2, final String s3) {
        final StringBuffer sb = new StringBuffer();
        while (true) {
            final int index = s.indexOf(s2);
            if (index == -1) {
                break;
            }
            sb.append(s.substring(0, index) + s3);
            s = s.substring(index + s2.length());
        }
        sb.append(s);
        return sb.toString();
    }

    public static int randomOffset(final int n, final int n2) {
        return -7 + Util.random.nextInt(14);
    }

    public static void confirmUrl(final String s, final short n) {
        SmsLauncher.sendAsync(s, Util.urlPrefix.concat(String.valueOf(n)), new UiWidget("", GameCanvas.getInstance(), 88827, null), new UiWidget("", GameCanvas.getInstance(), 88828, null));
    }

    public static String formatDuration(int n) {
        int n2 = 0;
        if (n >= 60) {
            n2 = n / 60;
            n %= 60;
        }
        int n3 = 0;
        if (n2 >= 60) {
            n3 = n2 / 60;
            n2 %= 60;
        }
        int n4 = 0;
        if (n3 >= 24) {
            n4 = n3 / 24;
            n3 %= 24;
        }
        String s = "";
        String s2;
        if (n4 > 0) {
            s2 = s + n4;
            s = s2 + "";
            s2 = s + n3 + "";

        } else if (n3 > 0) {
            s2 = s + n3;
            s = s2 + "";
            s2 = s + n2 + "'";

        } else {
            if (n2 > 9) {
                s2 = s + n2;
            } else
                s2 = s + "0" + n2;
            s = s2 + ":";
            if (n > 9) {
                s2 = s + n;
            } else
                s2 = s + "0" + n;
        }
        return s2;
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

    public static String[] split(String s, final String s2) {
        final ObjectList list = new ObjectList();
        int index = s.indexOf(s2);
        while (index >= 0) {
            list.addElement(s.substring(0, index));
            s = s.substring(index + s2.length());
            index = s.indexOf(s2);
        }
        list.addElement(s);
        final String[] array = new String[list.size()];
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                array[i] = (String) list.elementAt(i);
            }
        }
        return array;
    }
}
