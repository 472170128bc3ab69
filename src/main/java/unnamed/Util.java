package unnamed;

import java.io.DataInputStream;
import java.util.Random;

public final class Util
{
    private static String suffixPrefix;
    private static Random random;
    
    public static void openUrl(final String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            GameMidlet.instance.notifyDestroyed();
        }
    }
    
    public static byte[] readByteArray(final DataInputStream dataInputStream) {
        try {
            final byte[] array = new byte[dataInputStream.readInt()];
            dataInputStream.read(array);
            return array;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static String formatThousands(String number) {
        String result = "";
        String sign = "";
        if (number.equals("")) {
            return result;
        }
        if (number.charAt(0) == '-') {
            sign = "-";
            number = number.substring(1);
        }
        for (int i = number.length() - 1; i >= 0; --i) {
            if ((number.length() - 1 - i) % 3 == 0 && number.length() - 1 - i > 0) {
                result = number.charAt(i) + "." + result;
            }
            else {
                result = number.charAt(i) + result;
            }
        }
        return sign + result;
    }
    
    public static int nextRandom(final int bound) {
        return Util.random.nextInt(bound);
    }
    
    public static byte[] readBytesFrom(final PacketStream packetStream) {
        try {
            final byte[] array = new byte[packetStream.getDataInput().readInt()];
            packetStream.getDataInput().read(array);
            return array;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    private static void initStrings() {
        Util.suffixPrefix = decodeUtilText(new byte[] {});
    }
    
    private static String decodeUtilText(final byte[] data) {
        final int length = data.length - 2;
        final byte[] key = {};
        if (key.length == 0) return "";
        final byte[] decoded = new byte[length];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            hash = (hash * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        // The last two bytes hold a 16-bit checksum of the decoded text.
        final int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static int randomBetween(final int min, final int max) {
        if (min >= max) {
            return min;
        }
        return min + Util.random.nextInt(max - min + 1);
    }
    
    public static String replaceAll(String text, final String target, final String replacement) {
        final StringBuffer sb = new StringBuffer();
        int index;
        while ((index = text.indexOf(target)) != -1) {
            sb.append(text.substring(0, index) + replacement);
            text = text.substring(index + target.length());
        }
        sb.append(text);
        return sb.toString();
    }
    
    public static int randomJitter(final int min, final int max) {
        return -7 + Util.random.nextInt(14);
    }
    
    public static void showDialog(final String recipient, final short code) {
        SmsLauncher.sendSms(recipient, Util.suffixPrefix.concat(String.valueOf(code)), new MenuButton("", MainCanvas.getInstance(), 88827, null), new MenuButton("", MainCanvas.getInstance(), 88828, null));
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
            text = text + days;
            text = text + "";
            result = text + hours + "";
        }
        else if (hours > 0) {
            text = text + hours;
            text = text + "";
            result = text + minutes + "'";
        }
        else {
            text = (text + ((minutes > 9) ? String.valueOf(minutes) : ("0" + minutes)));
            text = text + ":";
            result = text + ((seconds > 9) ? String.valueOf(seconds) : ("0" + seconds));
        }
        return result;
    }
    
    public static byte[] readPacketBytes(final PacketStream packetStream) {
        try {
            final byte[] array = new byte[packetStream.getDataInput().readInt()];
            packetStream.getDataInput().read(array);
            return array;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static String[] splitString(String text, final String separator) {
        final SyncList list = new SyncList();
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
                array[i] = (String)list.elementAt(i);
            }
        }
        return array;
    }
    
    static {
        initStrings();
        Util.random = new Random();
        new SyncList();
    }
}
