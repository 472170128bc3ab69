/*
 * A one-line text field drawn on the game canvas, which edits `text` at `cursorPos` from keypad or
 * keyboard codes passed to `handleKey`. Digit keys use multi-tap tables: a repeated press inside
 * the `delay` window replaces the last letter, and `onTick`, called every frame, commits that
 * letter when `pendingTicks` runs out and blinks the cursor. After every edit, `updateDisplay`
 * refreshes the starred copy used in masked mode and `updateScroll` keeps the cursor inside the
 * box. `paint` or `paintCompact` then draw the result. Seeing a letter keycode switches
 * permanently, through a stored flag, to direct character entry; a pointer tap on the field opens
 * a native `TextBox` instead.
 */
package app.game3;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

public final class TextInput implements Callback {
    public boolean focused;
    public int height;
    public String hint;
    private static int lineHeight;
    private int maxLength;
    /**
     * Frames left during which the cursor is drawn steadily; it is set to 10 after each cursor
     * move.
     */
    private int blinkTicks;
    private int cursorPos;
    /**
     * Keycode that cycles `caseMode`; it is set to 11 in the last static block.
     */
    private static int shiftKey;
    /**
     * 0 uses the normal multi-tap table; 1 inserts key characters directly; 2 uses the alternate
     * table and shows stars; 3 uses the alternate table unmasked.
     */
    private int inputMode;
    private String maskedText;
    private static String cancelLabel;
    private static String alphaFlagKey;
    public boolean dirty;
    private String text;
    private static String altChar8;
    private static String altChar4;
    /**
     * 0 gives lower case; 1 gives upper case for one letter; 2 keeps upper case; 3 always takes
     * the last character of the key's string.
     */
    private int caseMode;
    private int tickCount;
    private static String keyChar1;
    private static String altChar3;
    /**
     * Index into the current key's string, advanced by each repeat press and wrapped by that
     * string's length.
     */
    private int repeatCount;
    private String displayText;
    private static String keyChar5;
    private static String keyChar9;
    /**
     * Horizontal shift of the text in pixels; it is never positive after `updateScroll`, so long
     * text slides left.
     */
    private int scrollOffset;
    private static String reservedText2;
    private static String keyChar6;
    private static String keyChar2;
    public String placeholder = "";
    private static String altChar6;
    private static String keyChar3;
    /**
     * Frames until the pending multi-tap letter is committed; 0 means nothing is pending, and the
     * cursor is hidden while it is above 0.
     */
    private int pendingTicks;
    private int delay;
    public MenuItem eventHandler;
    private Command okCommand;
    public static GameMidlet midlet;
    private static String keyChar4;
    private static String reservedText4;
    static {
        initStrings();
        timeoutIndex = 2;
        timeouts = new int[] {};
        lineHeight = 0;
    }
    // -1984 marks that no multi-tap key is pending
    private int lastKey;
    private static String altChar2;
    private static String altChar9;
    public int top;
    public int left;
    private static String[] altMultiTapChars;
    private static int timeoutIndex;
    public String title;
    private static String[] multiTapChars;
    private static String keyChar7;
    public int width;
    private static String keyChar8;
    private boolean wasEdited = false;
    private static String reservedText1;

    public static GameView engine = null;
    private static String reservedText3;
    /**
     * Once set, it is stored through `RecordStorage` and read back by every new instance, so
     * direct keyboard entry stays on across runs.
     */
    public static boolean alphaUsed;
    private static final int[] timeouts;

    public TextInput() {
        this.hint = "";
        this.text = "";
        this.maskedText = "";
        this.displayText = "";
        this.cursorPos = 0;
        this.tickCount = 0;
        this.maxLength = 500;
        this.scrollOffset = 0;
        this.lastKey = -1984;
        this.pendingTicks = 0;
        this.repeatCount = 0;
        this.blinkTicks = 10;
        this.inputMode = 0;
        this.caseMode = 0;
        this.title = "";
        this.text = "";
        lineHeight = BitmapFont.fontShadow.getLineHeight() + 1;
        // Event 1000 from this menu item comes back through `onEvent`, which deletes the character
        // before the cursor.
        this.eventHandler = new MenuItem(StringTable.ax, this, 1000, null);
        if (RecordStorage.readFirstByte(alphaFlagKey) == 1)
            alphaUsed = true;
    }

    private void updateDisplay() {
        // Only masked mode keeps `maskedText`; other modes read `text` directly.
        if (this.inputMode == 2) {
            this.maskedText = "";
            for (int i = 0; i < this.text.length(); i++) {
                this.maskedText += "*";
            }
            // While a multi-tap letter is pending, the character before the cursor is shown in
            // clear. For example, "abc" with the cursor at 3 shows "**c" until the letter is
            // committed.
            if (this.pendingTicks > 0 && this.cursorPos > 0)
                this.maskedText = this.maskedText.substring(0, this.cursorPos - 1) + this.text.charAt(this.cursorPos - 1) + this.maskedText.substring(this.cursorPos, this.maskedText.length());
        }
    }

    public final void setInputMode(int i) {
        this.inputMode = i;
    }

    public final String getText() {
        return this.text;
    }

    public final void onTick() {
        this.tickCount++;
        if (this.pendingTicks > 0) {
            this.pendingTicks--;
            // When the countdown reaches zero, the letter is committed. Clearing `lastKey` makes
            // the next press of the same key start a new character, and the mask is refreshed to
            // hide the letter.
            if (this.pendingTicks == 0) {
                this.repeatCount = 0;
                // A one-shot capital ends here. The exception is when the countdown came from
                // pressing shift itself, so the following letter still gets upper case.
                if (this.caseMode == 1 && this.lastKey != shiftKey)
                    this.caseMode = 0;
                this.lastKey = -1984;
                updateDisplay();
            }
        }
        if (this.blinkTicks > 0) this.blinkTicks--;
        if (GameScreen.pointerDown) {
            if (GameScreen.currentScene == MainMenu.instance) {
                if (MainMenu.instance == null) 
                    MainMenu.instance = new MainMenu();
                // In the main menu the field moves with the menu's scroll, so the hit test
                // subtracts the controller's `posY` from `top`.
                int i = MainMenu.instance.controller.posY;
                if (!GameScreen.pointerInRect(this.left, this.top - i, this.width, this.height)) {
                    this.focused = false;
                    return;
                }
                showTextBox();
            } else {
                if (GameScreen.pointerInRect(this.left, this.top, this.width, this.height)) {
                    showTextBox();
                    return;
                }
                this.focused = false;
            }
        }
    }

    /**
     * Draws the full bordered field, then the cursor inside a clip of the inner box.
     */
    public final void paint(CanvasGraphics graphics2D) {
        // The clip is first widened to the whole screen so the border is not cut by an earlier
        // clip.
        graphics2D.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        boolean bool = this.focused;
        if (this.inputMode == 2) 
            this.displayText = this.maskedText;
        else 
            this.displayText = this.text;
        if (this.displayText.equals(""))
            this.displayText = this.placeholder;
        UiPanels.drawBannerWithBorder(graphics2D, bool, this.left, this.top, this.width, this.height, this.left + this.scrollOffset + 4, this.top + (this.height - BitmapFont.fontShadow.getLineHeight()) / 2, this.displayText);
        graphics2D.setClip(this.left + 3, this.top + 1, this.width - 4, this.height - 4);
        graphics2D.setColor(0);
        // The cursor is drawn when focused and no letter is pending, and either a recent move set
        // `blinkTicks` or `tickCount / 5` is even. The even case gives a blink of 5 frames on and
        // 5 off.
        if (!(!this.focused || this.pendingTicks != 0 || this.blinkTicks <= 0 && this.tickCount / 5 % 2 != 0)) {
            {
                graphics2D.setColor(11184810);
                // The cursor x equals the text start (`left + scrollOffset + 4`) plus the pixel
                // width of the characters before the cursor.
                graphics2D.fillRect(this.left + this.scrollOffset + 5 + BitmapFont.fontShadow.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.top + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
            }
        }
    }

    /**
     * The same as `paint` but with `drawBanner` and no clipping, so the caller's clip applies.
     */
    public final void paintCompact(CanvasGraphics graphics2D) {
        boolean bool = this.focused;
        if (this.inputMode == 2) 
            this.displayText = this.maskedText;
        else 
            this.displayText = this.text;
        if (this.displayText.equals("")) 
            this.displayText = this.placeholder;
        UiPanels.drawBanner(graphics2D, bool, this.left, this.top, this.width, this.left + this.scrollOffset + 4, this.top + (this.height - BitmapFont.fontShadow.getLineHeight()) / 2, this.displayText);
        graphics2D.setColor(0);
        if (!(!this.focused || this.pendingTicks != 0 || this.blinkTicks <= 0 && this.tickCount / 5 % 2 != 0)) {
            graphics2D.setColor(11184810);
            graphics2D.fillRect(this.left + this.scrollOffset + 5 + BitmapFont.fontShadow.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.top + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
        }
    }

    /**
     * A null argument leaves the field unchanged. Clearing the multi-tap state stops a pending tap
     * from overwriting the last character of the new text.
     */
    public final void setText(String string) {
        if (string != null) {
            this.lastKey = -1984;
            this.pendingTicks = 0;
            this.repeatCount = 0;
            this.text = string;
            this.displayText = string;
            updateDisplay();
            // The cursor is set before `updateScroll`, because scrolling measures the text up to
            // the cursor.
            this.cursorPos = string.length();
            updateScroll();
        }
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        byte[] keyBytes = new byte[] {};
        if (keyBytes.length == 0) return "";
        int dataLen = data.length - 2;
        byte[] decrypted = new byte[dataLen];

        // Each byte is XORed with `13 * index` and with one key byte, then the other key byte is
        // subtracted modulo 256.
        for (int idx = 0; idx < dataLen; idx++) {
            int val = data[idx] & 0xFF;
            val ^= (idx * 13) & 0xFF;
            val ^= keyBytes[(idx * 7 + 3) & 0xF] & 0xFF;
            val -= keyBytes[idx & 0xF] & 0xFF;
            val &= 0xFF;
            decrypted[idx] = (byte) val;
        }

        // A 16-bit rolling hash (multiplier 31) over the decoded bytes, compared with the
        // big-endian value in the last two input bytes.
        int checksum = 0;
        for (int i = 0; i < dataLen; i++) {
            checksum = (checksum * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }

        int expectedChecksum = ((data[dataLen] & 0xFF) << 8) | (data[dataLen + 1] & 0xFF);
        if (checksum != expectedChecksum) {
            return "";
        }

        try {
            return new String(decrypted, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * ASCII ranges only, so accented or other non-ASCII letters give false.
     */
    public static boolean isAlphanumeric(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }

    /**
     * Removes the character before the cursor; at position 0 or on empty text it does nothing.
     */
    public final void deleteChar() {
        if (this.cursorPos <= 0 || this.text.length() <= 0) return;
        this.text = this.text.substring(0, this.cursorPos - 1) + this.text.substring(this.cursorPos, this.text.length());
        this.cursorPos--;
        updateScroll();
        updateDisplay();
    }

    /**
     * Returns false after shift, direct inserts, cursor moves and key 19. Returns true for
     * backspace codes, digit handling, an unmoved right arrow at the end, and unrecognised keys.
     */
    public final boolean handleKey(int keyCode) {
        if (keyCode == 8 || keyCode == -8 || keyCode == 204) {
            deleteChar();
            return true;
        }
        String[] keyTable;
        // The first keycode in 65..122 switches on direct entry and stores the flag, so the
        // multi-tap logic below is skipped from then on.
        if (keyCode >= 65 && keyCode <= 122 && !alphaUsed) {
            alphaUsed = true;
            RecordStorage.writeByte(alphaFlagKey, 1);
        }
        if (alphaUsed) {
            // Pressing '-' twice in a row, while `pendingTicks < delay`, turns the first '-' into
            // '_'. Clearing `lastKey` makes a third press insert a fresh '-'.
            if (keyCode == 45) {
                if (keyCode == this.lastKey && this.pendingTicks < this.delay) {
                    this.text = this.text.substring(0, this.cursorPos - 1) + '_' + this.text.substring(this.cursorPos);
                    this.displayText = this.text;
                    updateDisplay();
                    updateScroll();
                    this.lastKey = -1984;
                    return false;
                }
                this.lastKey = 45;
            }
            // With direct entry on, any keycode of 32 or above goes straight to `insertChar`;
            // lower codes fall through to shift and navigation.
            if (keyCode >= 32) {
                this.lastKey = keyCode;
                insertChar(keyCode);
                return false;
            }
        }
        // Shift cycles `caseMode` 0→1→2→3→0. Its single pending tick lets `onTick` clear `lastKey`
        // on the next frame without ending a one-shot capital.
        if (keyCode == shiftKey) {
            if (++this.caseMode > 3) {
                this.caseMode = 0;
            }
            this.pendingTicks = 1;
            this.lastKey = keyCode;
            return false;
        }
        // '*' (42) and '#' (35) are remapped to 58 and 59 so they index entries 10 and 11 of the
        // tables. For example, '#' in mode 1 inserts ';'.
        if (keyCode == 42) {
            keyCode = 58;
        }
        if (keyCode == 35) {
            keyCode = 59;
        }
        // The table row is `keyCode - 48`. For example, key '0' on row " 0" gives a space on the
        // first press, and `(0+1) % 2 = 1` gives '0' on the second.
        if (keyCode >= 48 && keyCode <= 59) {
            if (this.inputMode == 0 || this.inputMode == 2 || this.inputMode == 3) {
                if (this.inputMode == 2 || this.inputMode == 3) {
                    keyTable = altMultiTapChars;
                } else {
                    keyTable = multiTapChars;
                }
                // A repeat press replaces the character before the cursor rather than adding one.
                // The cursor stays put and the commit countdown restarts.
                if (keyCode == this.lastKey) {
                    this.repeatCount = (this.repeatCount + 1) % keyTable[keyCode - 48].length();
                    char c = keyTable[keyCode - 48].charAt(this.repeatCount);
                    if (this.caseMode == 0) {
                        c = Character.toLowerCase(c);
                    } else if (this.caseMode == 1) {
                        c = Character.toUpperCase(c);
                    } else if (this.caseMode == 2) {
                        c = Character.toUpperCase(c);
                    } else {
                        // Case mode 3 ignores `repeatCount` and takes the row's last character,
                        // which is '0' for row " 0".
                        c = keyTable[keyCode - 48].charAt(keyTable[keyCode - 48].length() - 1);
                    }
                    String string = this.text.substring(0, this.cursorPos - 1) + c;
                    if (this.cursorPos < this.text.length()) {
                        string += this.text.substring(this.cursorPos, this.text.length());
                    }
                    this.text = string;
                    this.pendingTicks = this.delay;
                    updateDisplay();
                } else if (this.text.length() < this.maxLength) {
                    // A one-shot capital is dropped if a different key is still pending, so only
                    // the first new letter after shift is capitalised.
                    if (this.caseMode == 1) {
                        if (this.lastKey != -1984) {
                            this.caseMode = 0;
                        }
                    }
                    this.repeatCount = 0;
                    char c = keyTable[keyCode - 48].charAt(this.repeatCount);
                    if (this.caseMode == 0) {
                        c = Character.toLowerCase(c);
                    } else if (this.caseMode == 1) {
                        c = Character.toUpperCase(c);
                    } else if (this.caseMode == 2) {
                        c = Character.toUpperCase(c);
                    } else {
                        c = keyTable[keyCode - 48].charAt(keyTable[keyCode - 48].length() - 1);
                    }
                    String string = this.text.substring(0, this.cursorPos) + c;
                    if (this.cursorPos < this.text.length()) {
                        string += this.text.substring(this.cursorPos, this.text.length());
                    }
                    this.text = string;
                    this.pendingTicks = this.delay;
                    this.cursorPos++;
                    updateDisplay();
                    updateScroll();
                }
                // `lastKey` is recorded even when `maxLength` stopped the insert.
                this.lastKey = keyCode;
            } else if (this.inputMode == 1) {
                insertChar(keyCode);
                this.pendingTicks = 1;
            }
        } else {
            // Any non-digit key ends multi-tap, so the next digit starts a new character.
            this.repeatCount = 0;
            this.lastKey = -1984;
            if (keyCode == 14) {
                if (this.cursorPos > 0) {
                    this.cursorPos--;
                    updateScroll();
                    this.blinkTicks = 10;
                    return false;
                }
            } else if (keyCode == 15) {
                if (this.cursorPos < this.text.length()) {
                    this.cursorPos++;
                    updateScroll();
                    this.blinkTicks = 10;
                    return false;
                }
                // Right arrow at the end of the text returns true instead of false.
                return true;
            } else if (keyCode == 19) {
                deleteChar();
                return false;
            } else {
                // An unrecognised key is remembered, so a following letter after a one-shot shift
                // drops the capital.
                this.lastKey = keyCode;
                return true;
            }
        }
        return true;
    }

    /**
     * Hands editing to a native `TextBox` prefilled with the current text and limited to
     * `maxLength`. `TextBoxListener` receives its commands.
     */
    public final void showTextBox() {
        // Command types 4 and 3 are the lcdui OK and CANCEL types.
        this.okCommand = new Command(StringTable.aY, 4, 0);
        TextBox textBox = new TextBox(this.title, "", this.maxLength, 0);
        textBox.addCommand(this.okCommand);
        textBox.addCommand(new Command(cancelLabel, 3, 0));
        textBox.setCommandListener(new TextBoxListener(this, textBox));
        try {
            // The box's constraint is chosen from `inputMode`: 65536 for masked mode, 2 for
            // numeric mode, 0 otherwise. A rejected constraint is printed, and the box still
            // opens.
            if (this.inputMode == 2) {
                textBox.setConstraints(65536);
            } else if (this.inputMode == 1) {
                textBox.setConstraints(2);
            } else
                textBox.setConstraints(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textBox.setString(this.text);
        textBox.setMaxSize(this.maxLength);
        Display.getDisplay(midlet).setCurrent(textBox);
    }

    /**
     * Keeps the cursor visible by adjusting `scrollOffset`, measured on the same string that
     * `paint` draws.
     */
    private void updateScroll() {
        if (this.inputMode == 2) 
            this.displayText = this.maskedText;
        else 
            this.displayText = this.text;
        // If the text is scrolled but its remaining width is less than `width - 17`, it is pulled
        // right so its end sits at `width - 10`.
        if (this.scrollOffset < 0
                && BitmapFont.fontShadow.measureWidth(this.displayText) + this.scrollOffset < this.width - 4 - 13)
            this.scrollOffset = this.width - 6 - 4 - BitmapFont.fontShadow.measureWidth(this.displayText);
        // When the cursor reaches the left edge, the text shifts so the cursor lands 40 px in.
        if (this.scrollOffset + BitmapFont.fontShadow.measureWidth(this.displayText.substring(0, this.cursorPos)) <= 0) {
            this.scrollOffset = -BitmapFont.fontShadow.measureWidth(this.displayText.substring(0, this.cursorPos));
            this.scrollOffset += 40;
        } else if (this.scrollOffset
                + BitmapFont.fontShadow.measureWidth(this.displayText.substring(0, this.cursorPos)) >= this.width - 6 - 6) {
            // When the cursor passes `width - 12`, it is placed at `width - 18`. For example,
            // width 100 and prefix width 95 give `100-10-95-8 = -13`, putting the cursor at 82.
            this.scrollOffset = this.width - 6 - 4
                    - BitmapFont.fontShadow.measureWidth(this.displayText.substring(0, this.cursorPos)) - 8;
        }
        // The offset is clamped so short text never starts right of its home position.
        if (this.scrollOffset > 0)
            this.scrollOffset = 0;
    }

    @Override
    public final void onEvent(int eventId, Object source) {
        switch (eventId) {
        case 1000:
            this.deleteChar();
            break;
        }
    }

    /**
     * Adds one character at the cursor, up to `maxLength`. Modes 2 and 3 accept only ASCII letters
     * and digits; the other modes accept any code.
     */
    private void insertChar(int keyCode) {
        if ((this.inputMode != 2 && this.inputMode != 3 || keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 90 || keyCode >= 97 && keyCode <= 122) && this.text.length() < this.maxLength) {
            String string = this.text.substring(0, this.cursorPos) + (char) keyCode;
            if (this.cursorPos < this.text.length()) {
                string += this.text.substring(this.cursorPos, this.text.length());
            }
            this.text = string;
            this.cursorPos++;
            updateDisplay();
            updateScroll();
        }
    }

    /**
     * Fills the key rows and labels at class load. Each string that fails its checksum comes back
     * as "".
     */
    private static void initStrings() {
        cancelLabel = decodeString(new byte[] {  });
        alphaFlagKey = decodeString(new byte[] {  });
        // A fixed record name is used when the decoded key is empty, so the stored flag always has
        // a name.
        if (alphaFlagKey.length() == 0) alphaFlagKey = "TextInput.alphaFlagKey";
        keyChar1 = decodeString(new byte[] {  });
        keyChar2 = decodeString(new byte[] {  });
        keyChar3 = decodeString(new byte[] {  });
        byte[] keyChar4Data = new byte[] {50,89,12,22,-20,19,-48,-59,124,20,120,-34,126,-35,102,0,49,94,56};
        keyChar4 = decodeString(keyChar4Data);
        keyChar5 = decodeString(new byte[] {  });
        keyChar6 = decodeString(new byte[] {  });
        keyChar7 = decodeString(new byte[] {  });
        keyChar8 = decodeString(new byte[] {  });
        keyChar9 = decodeString(new byte[] {  });
        altChar2 = decodeString(new byte[] {  });
        altChar3 = decodeString(new byte[] {  });
        altChar4 = decodeString(new byte[] {  });
        altChar6 = decodeString(new byte[] {  });
        altChar8 = decodeString(new byte[] {  });
        altChar9 = decodeString(new byte[] {  });
        reservedText1 = decodeString(new byte[] {  });
        byte[] reservedText2Data = new byte[] {-44,87,-10,0,66};
        reservedText2 = decodeString(reservedText2Data);
        reservedText3 = decodeString(new byte[] {  });
        reservedText4 = decodeString(new byte[] {  });
    }

    static {
        // Rows for keys 0–9, then '*' and '#'. Row 0 starts with a space, so the first tap of '0'
        // types a space.
        multiTapChars = new String[] { " 0", keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, "*", "#" };
        // The alternate table maps '*' and '#' to '0' and keys 0 and 1 to their digits, and it
        // reuses the normal rows for 5 and 7.
        altMultiTapChars = new String[] { "0", "1", altChar2, altChar3, altChar4, keyChar5, altChar6, keyChar7, altChar8, altChar9, "0", "0" };
        String[] reservedTexts = { reservedText1, reservedText2, reservedText3, reservedText4 };
        shiftKey = 11;
        int[][] reservedTable = {};
        new SyncVector();
    }

    // Ticks a multi-tap key waits before its letter is taken.
    public final void setDelay(int ticks) {
        this.delay = ticks;
    }

    /**
     * Only later inserts check this limit; text that is already longer is kept.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
