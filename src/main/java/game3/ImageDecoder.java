package game3;

import javax.microedition.lcdui.Image;

/** Makes images from stored bytes, and puts player names into the form the name lists compare. */
public final class ImageDecoder {
    /** Words the chat filter blocks (lower case). */
    public static ObjectList filteredWords = new ObjectList();

    static {
        new ObjectList();
    }

    /** The image held in PNG bytes, or null when there are none or they do not decode. */
    public static Image decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** A name as the lists compare it: without the blanks around it. */
    public static String decode(String name) {
        return name == null ? "" : name.trim();
    }
}
