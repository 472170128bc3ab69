package game2;

import javax.microedition.lcdui.Image;

/**
 * The receiver of a connection's incoming messages (NetworkClient.listener), with the decoding helpers the
 * package shares: image bytes to an Image, and a typed name to the key the name lists are searched by.
 */
public abstract class ImageDecoder {
    /** A message from the server: the packet to read and its payload bytes. */
    public abstract void onPacket(DataPacket packet, byte[] payload);

    public abstract void onDisconnected();

    /** An image from its PNG bytes; null when there are none or they are not an image. */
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

    /** The key a name is stored and looked up under in the name lists: the name without outer blanks. */
    public static String decode(String name) {
        return name == null ? "" : name.trim();
    }
}
