/*
 * A single-line text field for a keypad phone. handleKey turns key codes into text by multi-tap
 * letter cycling, direct typing or cursor moves. tick counts down the multi-tap and blink timers
 * and opens a full-screen TextBox when the field is touched. paint and paintText draw the panel,
 * the text or placeholder, and a blinking cursor. insertChar, deleteChar and setText keep the
 * text, cursor position and horizontal scroll offset in step; each refreshes the mask and calls
 * updateScroll. In mode 2 the field shows asterisks and reveals only the character just typed
 * while its multi-tap timer runs.
 */
package game2;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

public class BackButton implements Callback {
    /**
     * Delete entry with command id 1000 and this field as callback, so choosing it reaches
     * onAction and removes the character before the cursor.
     */
    public MenuItem menuItem;
    private Command okCommand;
    public static GameCanvas renderer;
    /**
     * Shared by every field and kept in record storage under typedLettersKey. Once any letter key
     * code has been seen, printable keys are inserted as typed instead of cycling through keypad
     * letters.
     */
    public static boolean typedLetters = false;
    public static GameMidlet midlet;

    private static String spareLabelFirst, restrictedKey2Letters, key2Letters, restrictedKey4Letters, spareLabelSecond, spareLabelThird, key8Letters, restrictedKey8Letters, restrictedKey3Letters, restrictedKey9Letters, spareLabelFourth;
    private static String key6Letters, key3Letters, key4Letters, key1Letters, key9Letters;
    private static String key5Letters, key7Letters, restrictedKey6Letters;
    private static String labelCancel, typedLettersKey;

    static {
        initStrings();
    }

    private static final int[] repeatDelays = new int[3]; // as long as delayIndex (2) reads; the delays are not in this build: a key is taken at once

    /**
     * Index into repeatDelays; the chosen entry becomes pendingTimer after each multi-tap press
     * and bounds the repeated-dash check.
     */
    private static int delayIndex = 2;
    /**
     * Static, so each constructed field sets it again to the fallback font's line height plus one
     * pixel; it is the height of the cursor bar.
     */
    private static int cursorHeight = 0;
    /**
     * Key code that steps caseMode through its four states.
     */
    private static int shiftKey = 11;

    /**
     * Indexed by key code minus 48, so slots 10 and 11 are reached only through the remapped '*'
     * and '#'. Java runs static initializers in textual order, so initStrings has filled the key
     * strings before these arrays are built.
     */
    private static String[] keyTable = {
        " 0", key1Letters, key2Letters, key3Letters, key4Letters, key5Letters, key6Letters, key7Letters, key8Letters, key9Letters, "*", "#"
    };
    private static String[] restrictedKeyTable = {
        "0", "1", restrictedKey2Letters, restrictedKey3Letters, restrictedKey4Letters, key5Letters, restrictedKey6Letters, key7Letters, restrictedKey8Letters, restrictedKey9Letters, "0", "0"
    };
    private static String[] spareLabels = {
        spareLabelFirst, spareLabelSecond, spareLabelThird, spareLabelFourth
    };

    static {
        new InitHook();
    }

    public int width, height, top, left;
    public String title = "";
    public String caption = "";
    private String text = "";
    private boolean firstEdit = false;
    private String displayText = "";
    private int cursorPos;
    private int tickCount = 0;
    private int maxLength = 500;
    private int scrollOffset = 0;
    /**
     * -1984 means no key is waiting for a repeat press.
     */
    private int lastKey = -1984;
    /**
     * Ticks left before the current multi-tap letter is settled. While it is above zero, the
     * masked view reveals the last typed character and the cursor is not drawn.
     */
    private int pendingTimer = 0;
    private int cycleIndex = 0;
    /**
     * While positive, the cursor is drawn without blinking; cursor moves reset it to 10 ticks.
     */
    private int blinkTimer = 10;
    private String maskedText = "";
    /**
     * Mode 0 uses keyTable, and mode 1 inserts digit keys as they are. Mode 2 masks the text and
     * uses restrictedKeyTable; mode 3 uses restrictedKeyTable without masking.
     */
    private int inputMode = 0;
    public boolean focused;
    public boolean dirty;
    public String placeholder = "";
    /**
     * 0 is lower case, 1 is upper case for one letter, 2 is upper case held, and 3 always gives
     * the last character of the key's entry.
     */
    private int caseMode = 0;

    public BackButton() {
        title = "";
        text = "";
        cursorHeight = BitmapFont.fallbackFont.getLineHeight() + 1;
        menuItem = new MenuItem(StringTable.deleteLabel, this, 1000, null);
        // Restores the shared direct-typing flag saved by an earlier handleKey.
        if (RecordStorage.readByte(typedLettersKey) == 1) {
            typedLetters = true;
        }
    }

    /**
     * Example in mode 2: text "abc" with the cursor at 3 and a running timer gives "**c", and once
     * the timer ends it gives "***". Other modes leave maskedText untouched.
     */
    private void updateMask() {
        if (inputMode == 2) {
            maskedText = "";
            for (int w = 0; w < text.length(); w++) {
                maskedText = maskedText + "*";
            }
            if (pendingTimer > 0 && cursorPos > 0) {
                maskedText = maskedText.substring(0, cursorPos - 1) + text.charAt(cursorPos - 1) + maskedText.substring(cursorPos, maskedText.length());
            }
        }
    }

    public final void setInputMode(int mode) {
        this.inputMode = mode;
    }

    public final String getText() {
        return text;
    }

    /**
     * When pendingTimer reaches zero, the letter is settled. Cycling restarts, a one-shot upper
     * case reverts unless the last key was shift itself, and the mask hides the character again.
     */
    public final void tick() {
        tickCount++;
        if (pendingTimer > 0) {
            pendingTimer--;
            if (pendingTimer == 0) {
                cycleIndex = 0;
                if (caseMode == 1 && lastKey != shiftKey) {
                    caseMode = 0;
                }
                lastKey = -1984;
                updateMask();
            }
        }
        if (blinkTimer > 0) {
            blinkTimer--;
        }
        // Touch handling runs only while the pointer is held. A touch outside the field takes
        // focus away, and one inside opens the TextBox.
        if (!GameScreen.pointerHeld) {
            return;
        }
        if (GameScreen.currentScreen == OptionsMenu.instance) {
            if (OptionsMenu.instance == null) {
                OptionsMenu.instance = new OptionsMenu();
            }
            // In the options menu the field's top is in scrolled content space, so the scroll
            // amount is subtracted before the hit test. This local shadows the field of the same
            // name.
            int scrollOffset = OptionsMenu.instance.vScroller.scrollY;
            if (!GameScreen.isTouchedIn(left, top - scrollOffset, width, height)) {
                focused = false;
            } else {
                showTextBox();
            }
        } else if (GameScreen.isTouchedIn(left, top, width, height)) {
            showTextBox();
        } else {
            focused = false;
        }
    }

    /**
     * The clip is widened to the whole screen for the panel, then narrowed to the field's inner
     * area so long text and the cursor stay inside it.
     */
    public final void paint(ScaledGraphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        boolean isFocused = focused;
        if (inputMode == 2) {
            displayText = maskedText;
        } else {
            displayText = text;
        }
        if (displayText.equals("")) {
            displayText = placeholder;
        }
        PanelDrawer.drawPanel(g, isFocused, left, top, width, height, 4 + scrollOffset + left, top + (height - BitmapFont.fallbackFont.getLineHeight()) / 2, displayText);
        g.setClip(left + 3, top + 1, width - 4, height - 4);
        g.setColor(0);
        // The cursor shows only when the field is focused and no letter is pending. After
        // blinkTimer runs out, tickCount / 5 % 2 shows it for 5 ticks and hides it for 5. Its x is
        // left + 5 + scrollOffset + the width of the text before the cursor - 1, so it follows the
        // drawn text's scroll.
        if (focused && pendingTimer == 0 && (blinkTimer > 0 || tickCount / 5 % 2 == 0)) {
            g.setColor(11184810);
            g.fillRect(5 + scrollOffset + left + BitmapFont.fallbackFont.measureWidth(displayText.substring(0, cursorPos)) - 1, top + (height - cursorHeight) / 2 + 1, 1, cursorHeight);
        }
    }

    /**
     * Same text, placeholder and cursor logic as paint, but drawn as a button and without changing
     * the clip, so the caller's clip applies.
     */
    public final void paintText(ScaledGraphics g) {
        boolean isFocused = focused;
        if (inputMode == 2) {
            displayText = maskedText;
        } else {
            displayText = text;
        }
        if (displayText.equals("")) {
            displayText = placeholder;
        }
        PanelDrawer.drawButton(g, isFocused, left, top, width, 4 + scrollOffset + left, top + (height - BitmapFont.fallbackFont.getLineHeight()) / 2, displayText);
        g.setColor(0);
        if (focused && pendingTimer == 0 && (blinkTimer > 0 || tickCount / 5 % 2 == 0)) {
            g.setColor(11184810);
            g.fillRect(5 + scrollOffset + left + BitmapFont.fallbackFont.measureWidth(displayText.substring(0, cursorPos)) - 1, top + (height - cursorHeight) / 2 + 1, 1, cursorHeight);
        }
    }

    /**
     * Null is ignored. Otherwise it resets multi-tap state, puts the cursor at the end and
     * rescrolls. The mask is rebuilt first because updateScroll reads it in mode 2.
     */
    public final void setText(String str) {
        if (str != null) {
            lastKey = -1984;
            pendingTimer = 0;
            cycleIndex = 0;
            text = str;
            displayText = str;
            updateMask();
            cursorPos = str.length();
            updateScroll();
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        // Input layout is the payload bytes followed by two checksum bytes, high byte first.
        int totalLen = encoded.length;
        int payloadLen = totalLen - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] buf = new byte[payloadLen];

        // Each byte is XORed with i * 13 and with the key byte at (i * 7 + 3) & 15. The key byte
        // at i & 15 is then subtracted, and the result is kept to 8 bits; key positions wrap every
        // 16 bytes.
        for (int i = 0; i < payloadLen; i++) {
            int val = (encoded[i] & 0xFF);
            int k1 = (i * 13) & 0xFF;
            int k2 = (key[(i * 7 + 3) & 0x0F] & 0xFF);
            int k3 = (key[i & 0x0F] & 0xFF);
            buf[i] = (byte) (((val ^ k1 ^ k2) - k3) & 0xFF);
        }

        int hash = 0;
        // The checksum over the decoded bytes is a running hash times 31 plus each byte, kept to
        // 16 bits. Any mismatch yields an empty string.
        for (int i = 0; i < payloadLen; i++) {
            hash = (hash * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((encoded[payloadLen] & 0xFF) << 8) | (encoded[payloadLen + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }

        try {
            // An unsupported-encoding failure also yields an empty string.
            return new String(buf, 0, payloadLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * ASCII only: accented and other Unicode letters return false.
     */
    public static boolean isAlphanumeric(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    /**
     * Clears lastKey so the next key press starts a fresh character rather than cycling the
     * deleted one.
     */
    public final void deleteChar() {
        if (cursorPos > 0 && text.length() > 0) {
            lastKey = -1984;
            text = text.substring(0, cursorPos - 1) + text.substring(cursorPos, text.length());
            cursorPos--;
            updateScroll();
            updateMask();
        }
    }

    /**
     * Returns false after direct inserts, shift, successful cursor moves and key 19. It returns
     * true otherwise, including digit presses, blocked moves at either end and unknown keys.
     */
    public final boolean handleKey(int key) {
        // Codes 8, -8 and 204 all delete backwards before any other handling.
        if (key == 8 || key == -8 || key == 204) {
            deleteChar();
            return true;
        }

        // Codes 65 to 122 cover A-Z, a-z and the six symbols between them. The first such code
        // turns on direct typing for all fields and saves that setting.
        if (key >= 65 && key <= 122 && !typedLetters) {
            typedLetters = true;
            RecordStorage.writeByte(typedLettersKey, 1);
        }

        if (typedLetters) {
            // This case applies when '-' is pressed again while it is still pending and the timer
            // is below the current delay. The character before the cursor becomes '_', whatever
            // follows it is dropped, and no second dash is inserted.
            if (key == 45) {
                if (key == lastKey && pendingTimer < repeatDelays[delayIndex]) {
                    text = text.substring(0, cursorPos - 1) + '_';
                    displayText = text;
                    updateMask();
                    updateScroll();
                    lastKey = -1984;
                    return false;
                }
                lastKey = 45;
            }

            // In direct typing, every code from 32 up is inserted as its character. Only lower
            // codes such as shift, 14, 15 and 19 reach the keypad logic below.
            if (key >= 32) {
                insertChar(key);
                return false;
            }
        }

        // Shift cycles caseMode 0, 1, 2, 3, 0. Setting pendingTimer to 1 lets the next tick settle
        // it, and because lastKey is the shift key, that tick keeps a one-shot upper case.
        if (key == shiftKey) {
            caseMode++;
            if (caseMode > 3) {
                caseMode = 0;
            }
            pendingTimer = 1;
            lastKey = key;
            return false;
        }

        // '*' and '#' become 58 and 59 so they index slots 10 and 11, since 58 - 48 = 10.
        if (key == 42) {
            key = 58;
        }
        if (key == 35) {
            key = 59;
        }

        if (key >= 48 && key <= 59) {
            if (inputMode == 0 || inputMode == 2 || inputMode == 3) {
                String[] table;
                if (inputMode == 2 || inputMode == 3) {
                    table = restrictedKeyTable;
                } else {
                    table = keyTable;
                }
                if (table[key - 48].length() == 0) { // hidden letters: the key types its digit
                    insertChar(key);
                    lastKey = key;
                    return true;
                }

                // On the same key again, cycleIndex advances modulo the entry length and replaces
                // the character before the cursor, which stays put. With a three-letter entry, the
                // fourth press wraps to the first letter.
                if (key == lastKey) {
                    cycleIndex = (cycleIndex + 1) % table[key - 48].length();
                    char ch = table[key - 48].charAt(cycleIndex);
                    if (caseMode == 0) {
                        ch = Character.toLowerCase(ch);
                    } else if (caseMode == 1) {
                        ch = Character.toUpperCase(ch);
                    } else if (caseMode == 2) {
                        ch = Character.toUpperCase(ch);
                    } else {
                        // Mode 3 ignores cycleIndex and always picks the entry's last character.
                        ch = table[key - 48].charAt(table[key - 48].length() - 1);
                    }

                    String newText = text.substring(0, cursorPos - 1) + ch;
                    if (cursorPos < text.length()) {
                        newText = newText + text.substring(cursorPos, text.length());
                    }
                    text = newText;
                    pendingTimer = repeatDelays[delayIndex];
                    updateMask();
                } else {
                    // At maxLength a new character is refused, but lastKey is still recorded.
                    int maxLen = maxLength;
                    if (text.length() >= maxLen) {
                        lastKey = key;
                        return true;
                    }

                    // A one-shot upper case is dropped when another key is still pending. So it
                    // applies only to a letter started with no key pending, as right after shift
                    // settles.
                    if (caseMode == 1 && lastKey != -1984) {
                        caseMode = 0;
                    }

                    cycleIndex = 0;
                    char ch = table[key - 48].charAt(cycleIndex);
                    if (caseMode == 0) {
                        ch = Character.toLowerCase(ch);
                    } else if (caseMode == 1) {
                        ch = Character.toUpperCase(ch);
                    } else if (caseMode == 2) {
                        ch = Character.toUpperCase(ch);
                    } else {
                        ch = table[key - 48].charAt(table[key - 48].length() - 1);
                    }

                    // The new character goes at the cursor, the rest of the text follows it, and
                    // the cursor advances past it.
                    String newText = text.substring(0, cursorPos) + ch;
                    if (cursorPos < text.length()) {
                        newText = newText + text.substring(cursorPos, text.length());
                    }
                    text = newText;
                    pendingTimer = repeatDelays[delayIndex];
                    cursorPos++;
                    updateMask();
                    updateScroll();
                }
                lastKey = key;
            } else if (inputMode == 1) {
                insertChar(key);
                pendingTimer = 1;
            }
        } else {
            // Any other key ends multi-tap cycling. 14 and 15 move the cursor left and right and
            // keep it lit, and 19 deletes backwards. Anything else is recorded in lastKey and
            // reported as unhandled.
            cycleIndex = 0;
            lastKey = -1984;
            if (key == 14) {
                if (cursorPos > 0) {
                    cursorPos--;
                    updateScroll();
                    blinkTimer = 10;
                    return false;
                }
                return true;
            } else if (key == 15) {
                if (cursorPos < text.length()) {
                    cursorPos++;
                    updateScroll();
                    blinkTimer = 10;
                    return false;
                }
                return true;
            } else if (key == 19) {
                deleteChar();
                return false;
            } else {
                lastKey = key;
                return true;
            }
        }
        return true;
    }

    /**
     * Hands editing to a full-screen TextBox with an OK command (type 4) and a back command (type
     * 3), both delivered to the TextBoxListener. Constraints 65536, 2 and 0 are MIDP's PASSWORD,
     * NUMERIC and ANY, used for mode 2, mode 1 and the rest. A failure there is printed, and the
     * box is still shown.
     */
    public final void showTextBox() {
        okCommand = new Command(StringTable.okLabel, 4, 0);
        TextBox textBox = new TextBox(title, "", maxLength, 0);
        textBox.addCommand(okCommand);
        textBox.addCommand(new Command(labelCancel, 3, 0));
        textBox.setCommandListener(new TextBoxListener(this, textBox));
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
        Display.getDisplay(midlet).setCurrent(textBox);
    }

    /**
     * Moves scrollOffset to keep the cursor within the visible width; after the last clamp the
     * offset is 0 or negative. Example with width 100, offset 0 and 90 pixels of text before the
     * cursor: 0 + 90 >= 88, so the offset becomes 100 - 10 - 90 - 8 = -8.
     */
    private void updateScroll() {
        if (inputMode == 2) {
            displayText = maskedText;
        } else {
            displayText = text;
        }

        // If the field is scrolled left and the whole text now ends before width - 17, it is
        // shifted back so its end sits at width - 10.
        if (scrollOffset < 0 && BitmapFont.fallbackFont.measureWidth(displayText) + scrollOffset < width - 4 - 13) {
            scrollOffset = width - 10 - BitmapFont.fallbackFont.measureWidth(displayText);
        }

        // If the cursor falls at or left of the edge, the text jumps so the cursor lands 40 pixels
        // in.
        if (scrollOffset + BitmapFont.fallbackFont.measureWidth(displayText.substring(0, cursorPos)) <= 0) {
            scrollOffset = -BitmapFont.fallbackFont.measureWidth(displayText.substring(0, cursorPos));
            scrollOffset = scrollOffset + 40;
        } else if (scrollOffset + BitmapFont.fallbackFont.measureWidth(displayText.substring(0, cursorPos)) >= width - 12) {
            scrollOffset = width - 10 - BitmapFont.fallbackFont.measureWidth(displayText.substring(0, cursorPos)) - 8;
        }

        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
    }

    /**
     * Only command 1000, from menuItem, is handled; other ids do nothing.
     */
    @Override
    public final void onAction(int cmd, Object data) {
        switch (cmd) {
            case 1000:
                deleteChar();
                break;
        }
    }

    /**
     * Modes 2 and 3 drop anything but ASCII letters and digits, and every mode drops input once
     * maxLength is reached. Unlike multi-tap insertion, it leaves lastKey and pendingTimer alone.
     */
    private void insertChar(int key) {
        if ((inputMode == 2 || inputMode == 3)
                && ((key < 48 || key > 57) && (key < 65 || key > 90) && (key < 97 || key > 122))) {
            return;
        }
        if (text.length() >= maxLength) {
            return;
        }
        String newText = text.substring(0, cursorPos) + (char) key;
        if (cursorPos < text.length()) {
            newText = newText + text.substring(cursorPos, text.length());
        }
        text = newText;
        cursorPos++;
        updateMask();
        updateScroll();
    }

    /**
     * A string that fails its checksum comes back empty. An empty keyTable or restrictedKeyTable
     * entry makes that digit key type the digit itself.
     */
    private static void initStrings() {
        labelCancel = decodeString(new byte[] {});
        typedLettersKey = decodeString(new byte[] {});
        if (typedLettersKey.length() == 0) typedLettersKey = "BackButton.typedLettersKey"; // hidden store name: a name of its own, apart from the others
        key1Letters = decodeString(new byte[] {});
        key2Letters = decodeString(new byte[] {});
        key3Letters = decodeString(new byte[] {});
        key4Letters = decodeString(new byte[] { 50, 89, 12, 22, -20, 19, -48, -59, 124, 20, 120, -34, 126, -35, 102, 0, 49, 94, 56 });
        key5Letters = decodeString(new byte[] {});
        key6Letters = decodeString(new byte[] {});
        key7Letters = decodeString(new byte[] {});
        key8Letters = decodeString(new byte[] {});
        key9Letters = decodeString(new byte[] {});
        restrictedKey2Letters = decodeString(new byte[] {});
        restrictedKey3Letters = decodeString(new byte[] {});
        restrictedKey4Letters = decodeString(new byte[] {});
        restrictedKey6Letters = decodeString(new byte[] {});
        restrictedKey8Letters = decodeString(new byte[] {});
        restrictedKey9Letters = decodeString(new byte[] {});
        spareLabelFirst = decodeString(new byte[] {});
        spareLabelSecond = decodeString(new byte[] { -44, 87, -10, 0, 66 });
        spareLabelThird = decodeString(new byte[] {});
        spareLabelFourth = decodeString(new byte[] {});
    }

    /**
     * Applies to later inserts and to the TextBox size; text already longer is not trimmed.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
