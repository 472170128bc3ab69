/*
 * Implements a single-line text field fed by key codes, either as multi-tap cycling through
 * per-key character strings or as direct insertion, with a caret, horizontal scrolling and an
 * optional starred display. handleKey edits text, and each edit calls updateMask to rebuild the
 * starred copy used in mode 2 and updateScroll to keep the caret inside the field. onTick counts
 * down holdTicks, which closes a multi-tap window and clears lastKey, and on a pointer release
 * either opens a native TextBox or drops focus. The static tap tables are built from strings that
 * initStrings fills before the tables are assembled.
 */
package app.game;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

public final class TextInput implements Listener {
    /**
     * Key code of the previous press; a press equal to it continues a multi-tap cycle instead of
     * inserting a new character.
     */
    private int lastKey;
    /**
     * Ticks left in the current multi-tap window; while positive the caret is hidden and mode 2
     * shows the newest character unstarred.
     */
    private int holdTicks;
    /**
     * Position inside the current key's character string; reset to 0 when the window ends or
     * another key starts.
     */
    private int cycleIndex;
    /**
     * Ticks the caret stays solid after a caret move; each move sets it to 10.
     */
    private int blinkDelay;
    /**
     * Pixel shift applied to the text origin, kept at or below 0 by updateScroll.
     */
    private int scrollOffset;
    /**
     * Insertion index into text, from 0 to text.length().
     */
    private int caretPos;
    /**
     * Letter-case state stepped 0 to 3 by repeatKey: 0 lower case, 1 upper case for one character,
     * 2 upper case until changed, 3 the last character of the key's string.
     */
    private int tapCount;
    public String hint = "";
    public String label = "";
    public String placeholder = "";
    private String text = "";
    private String maskedText = "";
    private String displayText;
    /**
     * 0 multi-tap, 1 direct insertion, 2 multi-tap shown as stars, 3 multi-tap unstarred; 2 and 3
     * use the masked table and insertChar accepts only ASCII letters and digits in them.
     */
    private int inputMode;
    private static String[] multiTapChars;
    private static String[] maskedMultiTapChars;
    private int blinkTicks = 0;
    public static GameCanvas settings = null;
    private int maxLength = 500;
    public int width;
    public int height;
    private Command okCommand;
    public int left;
    public int top;
    public static GameMidlet midlet;
    public Button repeatTimer;
    public boolean focused;
    public boolean active;
    /**
     * Set once any key code from 'A' to 'z' arrives and saved under flagKey; afterwards every code
     * of 32 or more is inserted directly, skipping multi-tap. Static, so shared by all fields.
     */
    public static boolean digitsUnlocked;
    /**
     * Index into repeatDelays picking the window length set after each multi-tap character.
     */
    private static int holdLimit;
    private static final int[] repeatDelays;
    private static int lineHeight;
    /**
     * Key code 11, which steps tapCount instead of typing.
     */
    private static int repeatKey;

    private static String backLabel;
    private static String flagKey;
    private static String key1Chars;
    private static String key2Chars;
    private static String key3Chars;
    private static String key4Chars;
    private static String key5Chars;
    private static String key6Chars;
    private static String key7Chars;
    private static String key8Chars;
    private static String key9Chars;
    private static String maskedKey2Chars;
    private static String maskedKey3Chars;
    private static String maskedKey4Chars;
    private static String maskedKey6Chars;
    private static String maskedKey8Chars;
    private static String maskedKey9Chars;
    private static String spareLabel0;
    private static String spareLabel1;
    private static String spareLabel2;
    private static String spareLabel3;

    static {
        initStrings();
        holdLimit = 2;
        repeatDelays = new int[]{};
        lineHeight = 0;
        // Indexed by key code minus '0': digits reach slots 0 to 9, and '*' and '#', remapped to
        // ':' and ';' by handleKey, reach slots 10 and 11.
        multiTapChars = new String[]{" 0", key1Chars, key2Chars, key3Chars, key4Chars, key5Chars, key6Chars, key7Chars,
                key8Chars, key9Chars, "*", "#"};
        // Used in modes 2 and 3; the '*' and '#' slots both yield 0.
        maskedMultiTapChars = new String[]{"0", "1", maskedKey2Chars, maskedKey3Chars, maskedKey4Chars, key5Chars,
                maskedKey6Chars, key7Chars, maskedKey8Chars, maskedKey9Chars, "0", "0"};
        String[] spareLabels = {spareLabel0, spareLabel1, spareLabel2, spareLabel3};
        repeatKey = 11;
        int[][] table = {};
        new Bootstrap();
    }

    public TextInput() {
        this.text = "";
        this.maskedText = "";
        this.displayText = "";
        this.caretPos = 0;
        this.blinkTicks = 0;
        this.maxLength = 500;
        this.scrollOffset = 0;
        // -1984 marks "no key pending"
        this.lastKey = -1984;
        this.holdTicks = 0;
        this.cycleIndex = 0;
        this.blinkDelay = 10;
        this.inputMode = 0;
        this.tapCount = 0;
        this.hint = "";
        this.text = "";
        // lineHeight is static, so each new field recomputes the caret height shared by all
        // fields.
        lineHeight = BitmapFont.fontP.getLineHeight() + 1;
        // Button with event id 1000 and this as listener; its events reach onEvent, which deletes
        // one character.
        this.repeatTimer = new Button(Strings.deleteLabel, this, 1000, null);
        // Restores the saved direct-typing flag; here it is only ever set, never cleared.
        if (SaveStore.readByte(flagKey) == 1) {
            digitsUnlocked = true;
        }
    }

    /**
     * In mode 2 rebuilds maskedText as one star per character, showing the character before the
     * caret in clear during a multi-tap window, e.g. text "abc" with caret 3 gives "**c"; other
     * modes leave maskedText as it was.
     */
    private void updateMask() {
        if (this.inputMode == 2) {
            this.maskedText = "";
            for (int i = 0; i < text.length(); i++) {
                this.maskedText += '*';
            }
            if (this.holdTicks > 0 && this.caretPos > 0) {
                this.maskedText = this.maskedText.substring(0, this.caretPos - 1) + this.text.charAt(this.caretPos - 1) + this.maskedText.substring(this.caretPos, this.maskedText.length());
            }
        }
    }

    public final void setInputMode(int mode) {
        this.inputMode = mode;
    }

    public final String getText() {
        return this.text;
    }

    public final void onTick() {
        this.blinkTicks++;
        if (this.holdTicks > 0) {
            this.holdTicks--;
            if (this.holdTicks == 0) {
                this.cycleIndex = 0;
                // A one-shot capital (tapCount 1) reverts to lower case when its character's
                // window ends, unless that window came from pressing repeatKey itself.
                if (this.tapCount == 1 && this.lastKey != repeatKey) {
                    this.tapCount = 0;
                }
                this.lastKey = -1984;
                updateMask();
            }
        }
        if (this.blinkDelay > 0) {
            this.blinkDelay--;
        }
        if (GameScreen.pointerReleased) {
            if (GameScreen.currentScreen == MainMenuScreen.current) {
                if (MainMenuScreen.current == null) {
                    MainMenuScreen.current = new MainMenuScreen();
                }
                // On the main menu the field scrolls with the menu, so the hit test subtracts the
                // cursor's offsetY from top.
                int y = MainMenuScreen.current.cursor.offsetY;
                if (!GameScreen.isTouchInside(this.left, this.top - y, this.width, this.height)) {
                    this.focused = false;
                    return;
                } else {
                    showTextBox();
                    return;
                }
            }
            if (GameScreen.isTouchInside(this.left, this.top, this.width, this.height)) {
                showTextBox();
            } else {
                this.focused = false;
            }
        }
    }

    /**
     * Draws the framed field at full height, then narrows the clip to the inner area so the caret
     * cannot cover the frame.
     */
    public final void drawFramed(ScaledGraphics scaledGraphics) {
        scaledGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        boolean drawBox = this.focused;
        displayText = this.inputMode == 2 ? this.maskedText : this.text;
        // Empty content shows the placeholder; caretPos is then 0, so the caret substring below
        // stays in range.
        if (displayText.equals("")) {
            this.displayText = this.placeholder;
        }
        UiPainter.drawFramedButton(scaledGraphics, drawBox, this.left, this.top, this.width, this.height, this.left + scrollOffset + 4, this.top + (this.height - BitmapFont.fontP.getLineHeight()) / 2, this.displayText);
        scaledGraphics.setClip(this.left + 3, this.top + 1, this.width - 4, this.height - 4);
        scaledGraphics.setColor(0);
        // The caret shows only while focused and outside a multi-tap window: solid while
        // blinkDelay lasts, otherwise on for 5 ticks and off for 5.
        if ((this.focused && this.holdTicks == 0) && (blinkDelay > 0 || (this.blinkTicks / 5) % 2 == 0)) {
            scaledGraphics.setColor(11184810);
            // Caret x equals the text origin left + scrollOffset + 4 plus the width of the text
            // before the caret, placing it right after that text.
            scaledGraphics.fillRect(5 + scrollOffset + this.left + BitmapFont.fontP.measureWidth(this.displayText.substring(0, this.caretPos)) - 1, this.top + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
        }
    }

    /**
     * Same as drawFramed but through drawLabeledButton, which takes no height, and without
     * changing the clip.
     */
    public final void draw(ScaledGraphics scaledGraphics) {
        boolean drawBox = this.focused;
        displayText = this.inputMode == 2 ? this.maskedText : this.text;
        if (displayText.equals("")) {
            this.displayText = this.placeholder;
        }

        UiPainter.drawLabeledButton(scaledGraphics, drawBox, this.left, this.top, this.width, this.left + scrollOffset + 4, this.top + (this.height - BitmapFont.fontP.getLineHeight()) / 2, this.displayText);
        
        scaledGraphics.setColor(0);
        if ((this.focused && this.holdTicks == 0) && (blinkDelay > 0 || (this.blinkTicks / 5) % 2 == 0)) {
            scaledGraphics.setColor(11184810);
            scaledGraphics.fillRect(5 + scrollOffset + this.left + BitmapFont.fontP.measureWidth(this.displayText.substring(0, this.caretPos)) - 1, this.top + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
        }
    }

    /**
     * Replaces the whole value, ignoring null, cancels any multi-tap cycle so the next key starts
     * a new character, and moves the caret to the end.
     */
    public final void setText(String text) {
        if (text == null) return;
        
        lastKey = -1984;
        holdTicks = 0;
        cycleIndex = 0;
        this.text = text;
        this.displayText = text;
        updateMask();
        this.caretPos = text.length();
        updateScroll();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        byte[] key = {};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each output byte is the input byte XORed with i*13 and one key byte, minus a second
            // key byte, kept to 8 bits.
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            // A 31-multiplier hash over the result, kept to 16 bits, must equal the last two input
            // bytes read high byte first.
            hash = hash * 31 + (out[i] & 0xff) & 0xffff;
        }
        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Tests ASCII letters and digits only; accented letters fail.
     */
    public static boolean isAlphanumeric(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Removes the character before the caret and moves the caret back one; does nothing at
     * position 0 or on empty text.
     */
    public final void deleteChar() {
        if (caretPos > 0 && text.length() > 0) {
            text = (text.substring(0, caretPos - 1)) + text.substring(caretPos, text.length());
            caretPos--;
            updateScroll();
            updateMask();
        }
    }

    /**
     * Applies one key code and returns false when it changed the text or caret, true otherwise;
     * codes '\b', -8 and 204 delete the character before the caret and return true.
     */
    public final boolean handleKey(int key) {
        if (key != '\b' && key != -8 && key != 204) {
            if (key >= 'A' && key <= 'z' && !digitsUnlocked) {
                digitsUnlocked = true;
                SaveStore.writeByte(flagKey, 1);
            }
            if (digitsUnlocked) {
                // With direct typing, a second '-' while lastKey is still '-' replaces the
                // character before the caret with '_'.
                if (key == '-') {
                    if (key == lastKey && holdTicks < repeatDelays[holdLimit]) {
                        text = text.substring(0, caretPos - 1) + '_' + text.substring(caretPos, text.length());
                        displayText = text;
                        updateMask();
                        updateScroll();
                        lastKey = -1984;
                        return false;
                    }
                    lastKey = '-';
                }
                if (key >= 32) {
                    lastKey = key;
                    insertChar(key);
                    return false;
                }
            }
            // repeatKey steps tapCount 0, 1, 2, 3, 0 and sets holdTicks to 1 so the next onTick
            // closes the window and clears lastKey.
            if (key == repeatKey) {
                tapCount++;
                if (tapCount > 3) {
                    tapCount = 0;
                }
                holdTicks = 1;
                lastKey = key;
                return false;
            }
            if (key == '*') {
                key = ':';
            }
            if (key == '#') {
                key = ';';
            }
            // Codes '0' to ';' index the tap tables by key - 48; for example '#' becomes ';', and
            // 59 - 48 = 11, the last slot.
            if (key >= '0' && key <= ';') {
                if (inputMode == 0 || inputMode == 2 || inputMode == 3) {
                    String[] tapChars;
                    if (inputMode == 2 || inputMode == 3) {
                        tapChars = maskedMultiTapChars;
                    } else {
                        tapChars = multiTapChars;
                    }
                    // Same key again: advance cycleIndex modulo the string length and overwrite
                    // the character before the caret instead of inserting, so the caret stays put.
                    if (key == lastKey) {
                        cycleIndex = (cycleIndex + 1) % tapChars[key - 48].length();
                        char nextChar = tapChars[key - 48].charAt(cycleIndex);
                        char outputChar;
                        if (tapCount == 0) {
                            outputChar = Character.toLowerCase(nextChar);
                        } else if (tapCount == 1) {
                            outputChar = Character.toUpperCase(nextChar);
                        } else if (tapCount == 2) {
                            outputChar = Character.toUpperCase(nextChar);
                        } else {
                            // tapCount 3 ignores the cycle position and always gives the last
                            // character of the key's string.
                            outputChar = tapChars[key - 48].charAt(tapChars[key - 48].length() - 1);
                        }
                        String newText = (text.substring(0, caretPos - 1)) + outputChar;
                        if (caretPos < text.length()) {
                            newText += text.substring(caretPos, text.length());
                        }
                        text = newText;
                        holdTicks = repeatDelays[holdLimit];
                        updateMask();
                    } else if (this.text.length() < this.maxLength) {
                        // Drops a pending one-shot capital when lastKey is still set, that is,
                        // when the previous window has not closed.
                        if (tapCount == 1 && lastKey != -1984) {
                            tapCount = 0;
                        }
                        cycleIndex = 0;
                        char nextChar = tapChars[key - 48].charAt(cycleIndex);
                        char outputChar;
                        if (tapCount == 0) {
                            outputChar = Character.toLowerCase(nextChar);
                        } else if (tapCount == 1) {
                            outputChar = Character.toUpperCase(nextChar);
                        } else if (tapCount == 2) {
                            outputChar = Character.toUpperCase(nextChar);
                        } else {
                            outputChar = tapChars[key - 48].charAt(tapChars[key - 48].length() - 1);
                        }
                        String newText = (text.substring(0, caretPos)) + outputChar;
                        if (caretPos < text.length()) {
                            newText += text.substring(caretPos, text.length());
                        }
                        text = newText;
                        holdTicks = repeatDelays[holdLimit];
                        caretPos++;
                        updateMask();
                        updateScroll();
                    }
                    lastKey = key;
                } else if (inputMode == 1) {
                    insertChar(key);
                    holdTicks = 1;
                }
            } else {
                cycleIndex = 0;
                lastKey = -1984;
                // Codes 14 and 15 move the caret left and right, resetting blinkDelay so it shows
                // solid; at either end they fall through and return true.
                if (key == 14) {
                    if (caretPos > 0) {
                        caretPos--;
                        updateScroll();
                        blinkDelay = 10;
                        return false;
                    }
                } else if (key == 15) {
                    if (caretPos < text.length()) {
                        caretPos++;
                        updateScroll();
                        blinkDelay = 10;
                        return false;
                    }
                } else {
                    // Code 19 deletes like backspace but reports the key as consumed.
                    if (key == 19) {
                        deleteChar();
                        return false;
                    }
                    // Any other code is recorded and reported as unhandled.
                    lastKey = key;
                }
            }
            return true;
        }
        deleteChar();
        return true;
    }

    /**
     * Hands editing to a native TextBox prefilled with the current text, with a Command of type 4
     * (OK) and one of type 3 (CANCEL); TextBoxListener receives the outcome.
     */
    public final void showTextBox() {
        String title = hint;
        okCommand = new Command(Strings.okLabel, 4, 0);
        TextBox textBox = new TextBox(title, "", maxLength, 0);
        textBox.addCommand(okCommand);
        Command cancelCommand = new Command(backLabel, 3, 0);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(new TextBoxListener(this, textBox));
        // Constraints depend on inputMode; a failure is only logged, so the box still opens.
        try {
            if (inputMode == 2) {
                textBox.setConstraints(65536);
            } else if (inputMode == 1) {
                textBox.setConstraints(2);
            } else {
                textBox.setConstraints(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textBox.setString(text);
        textBox.setMaxSize(maxLength);
        // Makes the TextBox the current screen of the midlet's Display.
        Display.getDisplay(midlet).setCurrent(textBox);
    }

    /**
     * Keeps the caret between the field edges, then clamps scrollOffset to at most 0. Example:
     * width 100, text before the caret 120 wide, offset 0: 120 >= 88, so offset = 100 - 10 - 120 -
     * 8 = -38 and the caret lands 86 into the field.
     */
    private void updateScroll() {
        displayText = this.inputMode == 2 ? this.maskedText : this.text;
        // When scrolled and the whole text ends short of width - 17, pull it back so its end sits
        // at width - 10, removing empty space on the right.
        if (scrollOffset < 0 && BitmapFont.fontP.measureWidth(displayText) + scrollOffset < (width - 4) - 13) {
            scrollOffset = width - 10 - BitmapFont.fontP.measureWidth(displayText);
        }
        // Caret at or left of the text origin: scroll so it sits 40 in from the left, before the
        // clamp.
        if (scrollOffset + BitmapFont.fontP.measureWidth(displayText.substring(0, caretPos)) <= 0) {
            scrollOffset = -BitmapFont.fontP.measureWidth(displayText.substring(0, caretPos));
            scrollOffset += 40;
        } else if (scrollOffset + BitmapFont.fontP.measureWidth(displayText.substring(0, caretPos)) >= width - 12) {
            scrollOffset = width - 10 - BitmapFont.fontP.measureWidth(displayText.substring(0, caretPos)) - 8;
        }
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
    }

    /**
     * Only event 1000, fired by repeatTimer, acts; it deletes one character.
     */
    @Override
    public final void onEvent(int eventId, Object eventData) {
        switch (eventId) {
            case 1000:
                deleteChar();
                break;
        }
    }

    /**
     * Inserts ch at the caret and advances it; in modes 2 and 3 anything but an ASCII letter or
     * digit is dropped, and nothing is added at maxLength.
     */
    private void insertChar(int ch) {
        if ((this.inputMode == 2 || this.inputMode == 3) && (ch < '0' || ch > '9') && ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z'))) {
            return;
        }
        if (text.length() < maxLength) {
            String newText = (text.substring(0, caretPos)) + (char) ch;
            if (caretPos < text.length()) {
                newText += text.substring(caretPos, text.length());
            }
            text = newText;
            caretPos++;
            updateMask();
            updateScroll();
        }
    }

    /**
     * Fills every key string and label through decodeString; the static block must call it first
     * because the tap tables copy these fields as they stand.
     */
    private static void initStrings() {
        backLabel = decodeString(new byte[]{});
        flagKey = decodeString(new byte[]{});
        key1Chars = decodeString(new byte[]{});
        key2Chars = decodeString(new byte[]{});
        key3Chars = decodeString(new byte[]{});
        key4Chars = decodeString(new byte[]{50, 89, 12, 22, -20, 19, -48, -59, 124, 20, 120, -34, 126, -35, 102, 0, 49, 94, 56});
        key5Chars = decodeString(new byte[]{});
        key6Chars = decodeString(new byte[]{});
        key7Chars = decodeString(new byte[]{});
        key8Chars = decodeString(new byte[]{});
        key9Chars = decodeString(new byte[]{});
        maskedKey2Chars = decodeString(new byte[]{});
        maskedKey3Chars = decodeString(new byte[]{});
        maskedKey4Chars = decodeString(new byte[]{});
        maskedKey6Chars = decodeString(new byte[]{});
        maskedKey8Chars = decodeString(new byte[]{});
        maskedKey9Chars = decodeString(new byte[]{});
        spareLabel0 = decodeString(new byte[]{});
        spareLabel1 = decodeString(new byte[]{-44, 87, -10, 0, 66});
        spareLabel2 = decodeString(new byte[]{});
        spareLabel3 = decodeString(new byte[]{});
        flagKey = flagKey.length() == 0 ? "TextInput.flagKey" : flagKey; // a hidden store name: the store is named after its field
    }

    /**
     * Limits later insertions and the TextBox size; existing longer text is not cut.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
