/*
 * Keeps one chat tab's text as a capped list of wrapped lines, along with a sender name and a
 * colour. appendTagged and append both wrap the incoming text to width 160 with the tip font and
 * add the pieces to lines. Before adding, each checks whether the player is viewing this tab
 * scrolled to its last line; if so, it asks the Session to refresh so the view follows the new
 * text. trimLines then cuts the list back to 50 entries.
 */
package app.game2;

public final class ChatLog {
    public ObjectList lines = new ObjectList();
    public String sender;
    public int colour;
    private static String prefix;

    static {
        initPrefix();
        new ObjectList();
    }

    public ChatLog(String sender, int colour) {
        this.sender = sender;
        this.colour = colour;
    }

    public ChatLog() {
    }

    public final void appendTagged(String tag, String text) {
        // atBottom must be worked out before any lines are added, because afterwards size() has
        // grown and Session.chatIndex would no longer match the last index.
        boolean atBottom = false;
        if (Session.chatOpen && MenuNavigator.getInstance().getCurrentTab() == this && Session.chatIndex == this.lines.size() - 1) {
            atBottom = true;
        }

        // The tag line is prefix followed by the tag; String.valueOf turns a null tag into the
        // text "null" rather than throwing.
        this.lines.addElement(prefix.concat(String.valueOf(tag)));
        ObjectList wrapped = BitmapFont.tipFont.splitLines(text, 160);

        for(int k = 0; k < wrapped.size(); ++k) {
            // Each wrapped piece is stored as a String built from the element, while append stores
            // the elements exactly as splitLines returned them.
            this.lines.addElement((new StringBuilder("")).append(wrapped.elementAt(k)).toString());
        }

        if (atBottom) {
            Session.getInstance().refresh();
        }

        // Trimming runs after the refresh, so one refresh can still see up to 50 plus the newly
        // added lines.
        this.trimLines();
    }

    public final void append(String text) {
        boolean atBottom = false;
        if (Session.chatOpen && MenuNavigator.getInstance().getCurrentTab() == this && Session.chatIndex == this.lines.size() - 1) {
            atBottom = true;
        }

        ObjectList wrapped = BitmapFont.tipFont.splitLines(text, 160);

        for(int k = 0; k < wrapped.size(); ++k) {
            this.lines.addElement(wrapped.elementAt(k));
        }

        if (atBottom) {
            Session.getInstance().refresh();
        }

        this.trimLines();
    }

    private static void initPrefix() {
        byte[] encoded = new byte[]{};
        prefix = decodeString(encoded);
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] result = new byte[len];

        for(int i = 0; i < len; ++i) {
            int v = (data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255;
            result[i] = (byte)v;
        }

        int checksum = 0;

        for(int i = 0; i < len; ++i) {
            checksum = (checksum * 31 + (result[i] & 255)) & '\uffff';
        }

        // The last two bytes hold a big-endian 16-bit checksum of the decoded bytes; e.g. decoded
        // bytes 65, 66 give 65*31+66 = 2081, so the trailing bytes must be 8 and 33, or the result
        // is an empty string.
        int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(result, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private void trimLines() {
        // Removal always takes index 1, so the entry at index 0 stays and the oldest lines after
        // it go first; e.g. with 53 lines, three removals leave 50.
        while(this.lines.size() > 50) {
            this.lines.removeElementAt(1);
        }

    }
}
