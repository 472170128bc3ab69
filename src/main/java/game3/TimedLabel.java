/*
 * A text label that is either plain or counts down to an expiry time, optionally shown beside an
 * image fetched by map id. The constructor fixes the expiry, draw paints the label according to
 * its style and mode, and checkExpired sets the expired flag once a countdown has run out.
 * formatTime turns the remaining seconds into a short readable form.
 */
package game3;

public final class TimedLabel {
    public String label;
    public short mapId;
    long expiresAt;
    private byte mode;
    private static String separator;
    public short style;
    public boolean expired;

    static {
        TimedLabel.initStrings();
        new ObjectList();
    }

    public TimedLabel(short mapId, short style, long duration, String label, byte mode) {
        // duration is in seconds, so 90 puts expiresAt 90000 ms past now.
        this.expiresAt = System.currentTimeMillis() + duration * 1000L;
        this.label = label;
        this.mapId = mapId;
        this.style = style;
        this.mode = mode;
        // in mode 0 the value is kept as given instead of as seconds from now
        if (this.mode == 0) {
            this.expiresAt = duration;
        }
    }

    public final void draw(ScaledGraphics scaledGraphics, int x, int y) {
        // Style -1 is text only, drawn twice: fontAlt1 one pixel down and right, under fontAlt3,
        // to give a shadow.
        if (this.style == -1) {
            if (this.mode != 1) {
                BitmapFont.fontAlt1.drawString(scaledGraphics, this.label, x + 1, y + 1, 1);
                BitmapFont.fontAlt3.drawString(scaledGraphics, this.label, x, y, 1);
                return;
            }
            int remaining;
            // Whole seconds left, truncated: with 1999 ms left this is 1, and below 1000 ms it is
            // 0, so nothing is drawn.
            if ((remaining = (int)((this.expiresAt - System.currentTimeMillis()) / 1000L)) > 0) {
                BitmapFont.fontAlt1.drawString(scaledGraphics, new StringBuilder(String.valueOf(this.label)).append(separator).append(TimedLabel.formatTime(remaining)).toString(), x - 5, y + 1, 1);
                BitmapFont.fontAlt3.drawString(scaledGraphics, new StringBuilder(String.valueOf(this.label)).append(separator).append(TimedLabel.formatTime(remaining)).toString(), x - 4, y, 1);
            }
        } else {
            CachedImage2 cached;
            // The image is looked up by map id in SpriteCache. A miss creates and caches the entry
            // at once, then tries to load the image from RecordStorage.
            if ((cached = (CachedImage2)SpriteCache.cache.get(String.valueOf(this.mapId))) == null) {
                cached = new CachedImage2();
                SpriteCache.cache.put(String.valueOf(this.mapId), cached);
                cached.image = ImageDecoder.decode(RecordStorage.readRecord(String.valueOf(this.mapId)));
                // When the stored record does not decode, the server is asked for the image, and
                // lastUsed records the request time for the retry check below.
                if (cached.image == null) {
                    cached.lastUsed = System.currentTimeMillis();
                    NetworkClient.getInstance().sendShortType1(this.mapId);
                }
            } else if (cached.image == null && System.currentTimeMillis() - cached.lastUsed > 60000L) {
                // retry the image request at most once a minute
                cached.lastUsed = System.currentTimeMillis();
                NetworkClient.getInstance().sendShortType1(this.mapId);
            }
            if (cached == null) return;
            // Until the image exists, nothing is drawn for image styles.
            if (cached.image == null) return;
            // Mode 0 places the image left of x by the label width plus twice the image width,
            // then draws the shadowed label just right of the image.
            if (this.mode == 0) {
                int textWidth = BitmapFont.fontAlt1.measureWidth(new StringBuilder(String.valueOf(this.label)).append(separator).toString());
                scaledGraphics.drawImage(cached.image, x - textWidth - (cached.image.getWidth() << 1), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                BitmapFont.fontAlt1.drawString(scaledGraphics, this.label, x - textWidth - (cached.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(cached.image), y + 1 + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                BitmapFont.fontAlt3.drawString(scaledGraphics, this.label, x - textWidth - (cached.image.getWidth() << 1) + ScaledGraphics.getImageWidth(cached.image), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
                return;
            }
            // Only mode 1 shows a countdown beside the image; other modes draw nothing here.
            if (this.mode != 1) return;
            int remaining = (int)((this.expiresAt - System.currentTimeMillis()) / 1000L);
            int textWidth = BitmapFont.fontAlt1.measureWidth(new StringBuilder(String.valueOf(TimedLabel.formatTime(remaining))).append(":").toString());
            scaledGraphics.drawImage(cached.image, x - textWidth - (cached.image.getWidth() << 1), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
            BitmapFont.fontAlt1.drawString(scaledGraphics, new StringBuilder(separator).append(TimedLabel.formatTime(remaining)).toString(), x - textWidth - (cached.image.getWidth() << 1) + 1 + ScaledGraphics.getImageWidth(cached.image), y + 1 + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
            BitmapFont.fontAlt3.drawString(scaledGraphics, new StringBuilder(separator).append(TimedLabel.formatTime(remaining)).toString(), x - textWidth - (cached.image.getWidth() << 1) + ScaledGraphics.getImageWidth(cached.image), y + ScaledGraphics.getImageHeight(cached.image) / 4, 0);
        }
    }

    private static void initStrings() {
        separator = TimedLabel.decodeString(new byte[]{});
    }

    /**
     * No zero padding: 3725 gives hours 1 and minutes 2 and returns 1:2 without seconds, 125 gives
     * 2:5, and 45 gives 45.
     */
    private static String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        if (hours > 0) {
            return new StringBuilder(String.valueOf(hours)).append(":").append(minutes).toString();
        }
        if (minutes > 0) {
            return new StringBuilder(String.valueOf(minutes)).append(":").append(seconds).toString();
        }
        if (seconds < 0) {
            return new StringBuilder("0:").append(seconds).toString();
        }
        return new StringBuilder(String.valueOf(seconds)).toString();
    }

    public final void checkExpired() {
        // Only mode 1 can expire. A mode 0 label keeps its raw value in expiresAt and is never
        // flagged.
        if (this.mode == 1 && System.currentTimeMillis() - this.expiresAt >= 0L) {
            this.expired = true;
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        int i = 0;
        while (i < length) {
            decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
            ++i;
        }
        int index = 0;
        int checksum = 0;
        while (index < length) {
            checksum = checksum * 31 + (decoded[index] & 255) & 65535;
            ++index;
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }
}
