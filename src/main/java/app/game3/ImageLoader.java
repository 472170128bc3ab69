package app.game3;

import javax.microedition.lcdui.Image;

// Images from stored bytes, and the form of a name the saved lists compare.
public final class ImageLoader {
    public static Image createImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String normalize(String name) {
        return name == null ? "" : name.trim().toLowerCase();
    }
}
