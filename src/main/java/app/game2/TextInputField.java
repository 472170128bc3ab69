/*
 * Single-line text field for a keypad UI. handleKey turns key codes into edits of text and
 * cursorPos, either by multi-tap (repeat presses of a digit key cycle through that key's character
 * set until repeatTimer runs out) or by direct insertion once letter codes have been seen. tick
 * counts frames, closes a pending multi-tap and opens a native TextBox through showTextBox when
 * the pointer is inside the bounds. After each edit, updateMask rebuilds the asterisk copy for
 * password mode and updateScroll shifts scrollOffset to keep the cursor visible. paint and
 * paintWithoutBorder draw the real or masked text and a blinking caret.
 */
package app.game2;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

// Text input widget with multi-tap keypad handling, masked mode, and auto-scroll.
public final class TextInputField implements Listener {
    /**
     * Never null, because setText ignores null and every edit builds a new string from substrings.
     */
    private String text = "";
    public int left, top, width, height;
    public boolean focused;
    public String title = "";
    public String defaultText = "";
    public String label = "";
    /**
     * Insertion point as a char index into text, from 0 to text.length(); every substring edit and
     * the caret x rely on it staying in that range.
     */
    private int cursorPos = 0;
    private int frameCount = 0;
    /**
     * Default 500. Both key paths and showTextBox use it as the limit.
     */
    private int maxLength = 500;
    /**
     * Horizontal text shift in pixels, added to the text's x when painting. Only updateScroll
     * changes it, and that method clamps it to 0 or below.
     */
    private int scrollOffset = 0;
    /**
     * -1984 is the "no previous key" sentinel; handleKey compares against it to tell a repeat
     * multi-tap press from a new key.
     */
    private int lastKey = -1984;
    /**
     * Frames left in the current multi-tap window. While it is positive the caret is hidden and,
     * in password mode, the character before the cursor is shown unmasked.
     */
    private int repeatTimer = 0;
    /**
     * Position within the current key's character set during a multi-tap cycle; it is reset to 0
     * when the window closes or a non-character key arrives.
     */
    private int charIndex = 0;
    /**
     * Frames for which the caret is drawn solid after a cursor move, before it goes back to
     * blinking.
     */
    private int blinkDelay = 10;
    /**
     * Selects the entry of repeatDelays that handleKey loads into repeatTimer and compares against
     * for the '-' repeat.
     */
    private static int repeatDelayIndex = 2;
    private static final int[] repeatDelays = new int[0];
    /**
     * Caret height, set in the constructor to the label font height plus 1. Being static, it takes
     * the value from whichever field was built last.
     */
    private static int lineHeight = 0;
    /**
     * showTextBox passes it to Display.getDisplay, so it has to be assigned before any field opens
     * its TextBox.
     */
    public static GameMidlet midlet = null;
    public static javax.microedition.lcdui.Displayable activeScreen;
    /**
     * Created with this field as listener and event code 1000, which onEvent maps to deleteChar.
     */
    public UiWidget ticker;
    public boolean submitted;

    private String maskedText = "";              // Masked text buffer (asterisks)
    private String displayText = "";             // Currently displayed text (real or masked)
    private boolean dirty = false;
    private static String[] keyLabels;           // Character sets for each key
    private static String[] keyLabelsAlt;        // Character sets for each key in modes 2 and 3
    private int inputMode = 0;                   // 0=text, 1=numeric, 2=password, 3=alphanumeric
    private int caseMode = 0;                    // 0=lower, 1=upper for one char, 2=upper, 3=last char of the key's set
    private static int shiftKey = 11;            // Key code that cycles the case mode

    /**
     * Reads back the byte handleKey writes under flagKey, so lettersUnlocked is set again for a
     * new field once that byte is 1.
     */
    public TextInputField() {
        lineHeight = BitmapFont.labelFont.getHeight() + 1;
        ticker = new UiWidget(StringTable.deleteLabel, this, 1000, null);
        if (SaveStore.readFirstByte(flagKey) == 1) {
            lettersUnlocked = true;
        }
    }

    /**
     * Acts only in password mode. It builds one asterisk per character and, while a multi-tap is
     * still open with the cursor past 0, puts the real character before the cursor back, e.g. text
     * "abc" with cursor 3 gives "**c".
     */
    private void updateMask() {
        if (inputMode == 2) {
            maskedText = "";
            for (int i = 0; i < text.length(); i++) maskedText += "*";
            if (repeatTimer > 0 && cursorPos > 0) {
                maskedText = maskedText.substring(0, cursorPos - 1) + text.charAt(cursorPos - 1) + maskedText.substring(cursorPos, maskedText.length());
            }
        }
    }

    /**
     * No range check here, and the mask is not rebuilt until the next edit calls updateMask.
     */
    public void setInputMode(int mode) {
        inputMode = mode;
    }

    public String getText() {
        return text;
    }

    public void tick() {
        frameCount++;
        if (repeatTimer > 0) {
            repeatTimer--;
            // The window has just closed. The next press of the same key starts a new character, a
            // one-shot uppercase (caseMode 1) drops to lowercase unless the shift key opened the
            // window, and the mask hides the last character again.
            if (repeatTimer == 0) {
                charIndex = 0;
                if (caseMode == 1 && lastKey != shiftKey) caseMode = 0;
                lastKey = -1984;
                updateMask();
            }
        }
        if (blinkDelay > 0) blinkDelay--;

        if (!GameCanvas.running) return;
        // On the main menu the list scrolls, so the field's top is shifted by the list's offsetX
        // before the pointer test.
        if (GameCanvas.currentScreen == MainMenu.instance) {
            if (MainMenu.instance == null) MainMenu.instance = new MainMenu();
            int scrollTop = MainMenu.instance.menuList.offsetX;
            if (!GameCanvas.isPointerInBounds(left, top - scrollTop, width, height)) {
                focused = false;
            } else {
                showTextBox();
            }
        } else if (GameCanvas.isPointerInBounds(left, top, width, height)) {
            showTextBox();
        } else {
            focused = false;
        }
    }

    /**
     * Draws the framed bar with the text at left + 4 + scrollOffset, centred vertically, showing
     * defaultText when the displayed text is empty. It then clips inside the frame so the caret
     * cannot spill over it.
     */
    public void paint(ScaledGraphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        boolean isFocused = focused;
        if (inputMode == 2) displayText = maskedText;
        else displayText = text;
        if (displayText.equals("")) displayText = defaultText;
        UiPainter.drawTiledBarFramed(g, isFocused, left, top, width, height, left + 4 + scrollOffset, top + (height - BitmapFont.labelFont.getHeight()) / 2, displayText);
        g.setClip(left + 3, top + 1, width - 4, height - 4);
        g.setColor(0);
        // The caret shows only while no multi-tap is pending. It is solid during blinkDelay and
        // otherwise shows when frameCount / 5 is even, i.e. 5 frames on and 5 off.
        if (focused && repeatTimer == 0 && (blinkDelay > 0 || frameCount / 5 % 2 == 0)) {
            g.setColor(11184810);
            // Caret x is the pixel width of displayText up to cursorPos, shifted by the same
            // scrollOffset as the text and placed 1 px left of that width.
            g.fillRect(left + scrollOffset + 5 + BitmapFont.labelFont.measureWidth(displayText.substring(0, cursorPos)) - 1, top + (height - lineHeight) / 2 + 1, 1, lineHeight);
        }
    }

    /**
     * Uses the same text choice and caret rule as paint, but draws the unframed bar and leaves the
     * clip untouched, so the caller's clip applies.
     */
    public void paintWithoutBorder(ScaledGraphics g) {
        boolean isFocused = focused;
        if (inputMode == 2) displayText = maskedText;
        else displayText = text;
        if (displayText.equals("")) displayText = defaultText;
        UiPainter.drawTiledBar(g, isFocused, left, top, width, left + 4 + scrollOffset, top + (height - BitmapFont.labelFont.getHeight()) / 2, displayText);
        g.setColor(0);
        if (focused && repeatTimer == 0 && (blinkDelay > 0 || frameCount / 5 % 2 == 0)) {
            g.setColor(11184810);
            g.fillRect(left + scrollOffset + 5 + BitmapFont.labelFont.measureWidth(displayText.substring(0, cursorPos)) - 1, top + (height - lineHeight) / 2 + 1, 1, lineHeight);
        }
    }

    /**
     * Cancels any multi-tap in progress and moves the cursor to the end, e.g. "hello" leaves
     * cursorPos 5, before scrolling is recomputed.
     */
    public void setText(String value) {
        if (value == null) return;
        lastKey = -1984;
        repeatTimer = 0;
        charIndex = 0;
        text = value;
        displayText = value;
        updateMask();
        cursorPos = value.length();
        updateScroll();
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[len];
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte)((int)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int checksum = 0;
        // A rolling hash, checksum * 31 plus each decoded byte, kept to 16 bits. It is compared
        // with the big-endian value in the last two data bytes, and a mismatch yields an empty
        // string.
        for (int i = 0; i < len; i++) checksum = checksum * 31 + (decoded[i] & 255) & 65535;
        if (checksum != ((data[len] & 255) << 8 | (data[len + 1] & 255))) return "";
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * ASCII ranges only, so accented or other Unicode letters and digits return false.
     */
    public static boolean isAlphanumeric(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Removes the character before the cursor (backspace, not forward delete) and moves the cursor
     * left. At position 0 it does nothing.
     */
    public void deleteChar() {
        if (cursorPos > 0 && text.length() > 0) {
            text = text.substring(0, cursorPos - 1) + text.substring(cursorPos, text.length());
            cursorPos--;
            updateScroll();
            updateMask();
        }
    }

    /**
     * Returns true for the backspace codes and for every key that reaches the end, including
     * multi-tap digit presses and cursor moves blocked at either end. Direct inserts, the '_'
     * replace, shift, successful cursor moves and key 19 return false.
     */
    public boolean handleKey(int key) {
        // 8, -8 and 204 all act as backspace and are checked before anything else.
        if (key == 8 || key == -8 || key == 204) {
            deleteChar();
            return true;
        }

        // The first code in 65..122, which also covers the punctuation between 'Z' and 'a',
        // switches every field to direct entry and stores the flag.
        if (key >= 65 && key <= 122 && !lettersUnlocked) {
            lettersUnlocked = true;
            SaveStore.writeByteValue(flagKey, 1);
        }

        if (lettersUnlocked) {
            // A '-' (45) that repeats the last key while repeatTimer is below the delay replaces
            // the character before the cursor with '_' and clears lastKey, so a third press
            // inserts '-' again.
            if (key == 45) {
                if (key == lastKey && repeatTimer < repeatDelays[repeatDelayIndex]) {
                    text = text.substring(0, cursorPos - 1) + '_' + text.substring(cursorPos);
                    displayText = text;
                    updateMask();
                    updateScroll();
                    lastKey = -1984;
                    return false;
                }
                lastKey = 45;
            }
            // Every code from 32 up is inserted directly. Only '-' keeps lastKey, so only
            // back-to-back '-' presses combine into '_'.
            if (key >= 32) {
                if (key != 45) lastKey = -1984;
                insertChar(key);
                return false;
            }
        }

        // Shift cycles caseMode 0, 1, 2, 3, 0 and opens a one-frame window with lastKey set to
        // shift, so tick keeps a one-shot uppercase alive past this press.
        if (key == shiftKey) {
            caseMode++;
            if (caseMode > 3) caseMode = 0;
            repeatTimer = 1;
            lastKey = key;
            return false;
        }

        // '*' (42) and '#' (35) become 58 and 59 so that they index entries 10 and 11 of the
        // key-label tables.
        if (key == 42) key = 58;
        if (key == 35) key = 59;

        if (key >= 48 && key <= 59) {
            if (inputMode == 0 || inputMode == 2 || inputMode == 3) {
                String[] labels = (inputMode == 2 || inputMode == 3) ? keyLabelsAlt : keyLabels;
                // Same key again within the window: charIndex advances cyclically through that
                // key's set and the character before the cursor is replaced, e.g. a
                // three-character set gives 0, 1, 2, 0.
                if (key == lastKey) {
                    charIndex = (charIndex + 1) % labels[key - 48].length();
                    char c = labels[key - 48].charAt(charIndex);
                    // caseMode 1 and 2 both give uppercase here; they differ only where a one-shot
                    // uppercase is dropped. Mode 3 always takes the last character of the set.
                    if (caseMode == 0) c = Character.toLowerCase(c);
                    else if (caseMode == 1) c = Character.toUpperCase(c);
                    else if (caseMode == 2) c = Character.toUpperCase(c);
                    else c = labels[key - 48].charAt(labels[key - 48].length() - 1);
                    String replacement = text.substring(0, cursorPos - 1) + c;
                    if (cursorPos < text.length()) replacement += text.substring(cursorPos, text.length());
                    text = replacement;
                    repeatTimer = repeatDelays[repeatDelayIndex];
                    updateMask();
                } else {
                    // A new key inserts the first character of its set at the cursor, but only
                    // below maxLength. lastKey is updated even when the field is full.
                    if (text.length() < maxLength) {
                        // A one-shot uppercase is kept only when no key is pending (lastKey is the
                        // sentinel), so it covers a single character.
                        if (caseMode == 1 && lastKey != -1984) caseMode = 0;
                        charIndex = 0;
                        char c = labels[key - 48].charAt(charIndex);
                        if (caseMode == 0) c = Character.toLowerCase(c);
                        else if (caseMode == 1) c = Character.toUpperCase(c);
                        else if (caseMode == 2) c = Character.toUpperCase(c);
                        else c = labels[key - 48].charAt(labels[key - 48].length() - 1);
                        String replacement = text.substring(0, cursorPos) + c;
                        if (cursorPos < text.length()) replacement += text.substring(cursorPos, text.length());
                        text = replacement;
                        repeatTimer = repeatDelays[repeatDelayIndex];
                        cursorPos++;
                        updateMask();
                        updateScroll();
                    }
                    lastKey = key;
                }
            } else if (inputMode == 1) {
                insertChar(key);
                repeatTimer = 1;
            }
        } else {
            // Any other key ends a multi-tap. 14 and 15 move the cursor left and right with the
            // caret held solid, 19 deletes, and any other code is remembered in lastKey.
            charIndex = 0;
            lastKey = -1984;
            if (key == 14) {
                if (cursorPos > 0) {
                    cursorPos--;
                    updateScroll();
                    blinkDelay = 10;
                    return false;
                }
            } else if (key == 15) {
                if (cursorPos < text.length()) {
                    cursorPos++;
                    updateScroll();
                    blinkDelay = 10;
                    return false;
                }
            } else if (key == 19) {
                deleteChar();
                return false;
            } else {
                lastKey = key;
            }
        }
        return true;
    }

    /**
     * Puts a TextBox on screen, prefilled with text and limited to maxLength. In MIDP, Command
     * type 4 is OK and 3 is CANCEL; both are handled by a TextBoxListener given this field and the
     * box.
     */
    public void showTextBox() {
        okCommand = new Command(StringTable.okLabel, 4, 0);
        final TextBox textBox = new TextBox(title, "", maxLength, 0);
        textBox.addCommand(okCommand);
        textBox.addCommand(new Command(cancelLabel, 3, 0));
        textBox.setCommandListener(new TextBoxListener(this, textBox));
        try {
            // Password mode passes 65536 and numeric mode passes 2. A failure is only printed, so
            // the box still opens.
            if (inputMode == 2) textBox.setConstraints(65536);
            else if (inputMode == 1) textBox.setConstraints(2);
            else textBox.setConstraints(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textBox.setString(text);
        textBox.setMaxSize(maxLength);
        Display.getDisplay(midlet).setCurrent(textBox);
    }

    /**
     * Keeps the caret visible. If the text was scrolled left and its end now ends short of width -
     * 17, it is pulled right. A caret at or past the left edge is then put 40 px in, and one
     * within 12 px of the right edge is set back. E.g. width 100 and caret width 95: 0 + 95 >= 88,
     * so the offset becomes 100 - 10 - 95 - 8 = -13. Positive offsets are clamped so short text
     * stays left-aligned.
     */
    private void updateScroll() {
        if (inputMode == 2) displayText = maskedText;
        else displayText = text;
        if (scrollOffset < 0 && BitmapFont.labelFont.measureWidth(displayText) + scrollOffset < width - 4 - 13) {
            scrollOffset = width - 10 - BitmapFont.labelFont.measureWidth(displayText);
        }
        if (scrollOffset + BitmapFont.labelFont.measureWidth(displayText.substring(0, cursorPos)) <= 0) {
            scrollOffset = -BitmapFont.labelFont.measureWidth(displayText.substring(0, cursorPos));
            scrollOffset += 40;
        } else if (scrollOffset + BitmapFont.labelFont.measureWidth(displayText.substring(0, cursorPos)) >= width - 12) {
            scrollOffset = width - 10 - BitmapFont.labelFont.measureWidth(displayText.substring(0, cursorPos)) - 8;
        }
        if (scrollOffset > 0) scrollOffset = 0;
    }

    /**
     * Only event 1000, the code the ticker widget was created with, is handled, and it deletes one
     * character.
     */
    @Override
    public void onEvent(int event, Object args) {
        switch (event) {
            case 1000: deleteChar(); break;
        }
    }

    /**
     * Password and alphanumeric modes accept only ASCII letters and digits; other modes take any
     * code. At maxLength the key is dropped without notice.
     */
    private void insertChar(int key) {
        if ((inputMode == 2 || inputMode == 3) &&
                !((key >= 48 && key <= 57) || (key >= 65 && key <= 90) || (key >= 97 && key <= 122))) return;
        if (text.length() < maxLength) {
            String replacement = text.substring(0, cursorPos) + (char) key;
            if (cursorPos < text.length()) replacement += text.substring(cursorPos, text.length());
            text = replacement;
            cursorPos++;
            updateMask();
            updateScroll();
        }
    }

    private static String cancelLabel;
    private static String flagKey;
    private static String keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9;
    private static String altLabel2, altLabel3, altLabel4, altLabel6, altLabel8, altLabel9;
    private static String keyAltA, keyAltB, keyAltC, keyAltD;

    /**
     * Fills the label and key strings through decodeString. The static initializer runs it before
     * the key tables are built from these strings.
     */
    private static void initEncodedStrings() {
        cancelLabel = decodeString(new byte[0]);
        flagKey = decodeString(new byte[0]);
        if (flagKey.length() == 0) flagKey = "TextInputField.flagKey"; // hidden store name: a name of its own, apart from the others
        keyChar1 = decodeString(new byte[0]);
        keyChar2 = decodeString(new byte[0]);
        keyChar3 = decodeString(new byte[0]);
        { byte[] encoded = new byte[19];
        encoded[0]=(byte)0x32; encoded[1]=(byte)0x59; encoded[2]=(byte)0x0C; encoded[3]=(byte)0x16; encoded[4]=(byte)0xEC;
        encoded[5]=(byte)0x13; encoded[6]=(byte)0xD0; encoded[7]=(byte)0xC5; encoded[8]=(byte)0x7C; encoded[9]=(byte)0x14;
        encoded[10]=(byte)0x78; encoded[11]=(byte)0xDE; encoded[12]=(byte)0x7E; encoded[13]=(byte)0xDD; encoded[14]=(byte)0x66;
        encoded[16]=(byte)0x31; encoded[17]=(byte)0x5E; encoded[18]=(byte)0x38;
        keyChar4 = decodeString(encoded); }
        keyChar5 = decodeString(new byte[0]);
        keyChar6 = decodeString(new byte[0]);
        keyChar7 = decodeString(new byte[0]);
        keyChar8 = decodeString(new byte[0]);
        keyChar9 = decodeString(new byte[0]);
        altLabel2 = decodeString(new byte[0]);
        altLabel3 = decodeString(new byte[0]);
        altLabel4 = decodeString(new byte[0]);
        altLabel6 = decodeString(new byte[0]);
        altLabel8 = decodeString(new byte[0]);
        altLabel9 = decodeString(new byte[0]);
        keyAltA = decodeString(new byte[0]);
        { byte[] encoded = new byte[5];
        encoded[0]=(byte)0xD4; encoded[1]=(byte)0x57; encoded[2]=(byte)0xF6; encoded[4]=(byte)0x42;
        keyAltB = decodeString(encoded); }
        keyAltC = decodeString(new byte[0]);
        keyAltD = decodeString(new byte[0]);
    }

    static {
        // This must come first, because both key-label tables read strings it sets.
        initEncodedStrings();
        // Indexed by digit: key 0 gives a space then '0', and entries 10 and 11 serve '*' and '#'.
        // keyLabelsAlt is used in password and alphanumeric modes.
        keyLabels = new String[] { " 0", keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, "*", "#" };
        keyLabelsAlt = new String[] { "0", "1", altLabel2, altLabel3, altLabel4, keyChar5, altLabel6, keyChar7, altLabel8, altLabel9, "0", "0" };
        String[] altKeys = new String[] { keyAltA, keyAltB, keyAltC, keyAltD };
        int[][] entityStrings = new int[0][];
        new LoadHook();
    }

    public boolean selected;
    private Command okCommand;
    /**
     * Static and stored under flagKey, so once set it turns on direct entry for every field.
     */
    public static boolean lettersUnlocked = false;

    /**
     * Limits only later inserts and the TextBox; text that is already longer is not trimmed.
     */
    public void setMaxLength(int len) {
        maxLength = len;
    }
}
