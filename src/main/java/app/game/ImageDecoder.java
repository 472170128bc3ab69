package app.game;

import javax.microedition.lcdui.Image;

/** Makes an image of the bytes of an image file (null when there are none or they are not an image). */
public final class ImageDecoder {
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
}
