/*
 * Single-line text field that keeps the entered text, cursor, a horizontal pixel scroll and a star
 * mask for password mode, and draws them with a blinking cursor. Keypad digits cycle through
 * per-key letter sets (multi-tap), and a tick countdown run from update commits the pending
 * letter. Once a key code from 65 to 122 has been seen, printable keys are inserted directly
 * instead, and that switch is persisted in record storage. A touch on the field opens the platform
 * TextBox, whose commands go to a CommandHandler, and a delete UiElement fires event 1000 back
 * here. update must be called every frame for blinking, multi-tap timeout and touch focus.
 */
package game3;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

public final class TextInput implements EventListener {
    /**
     * Index into repeatDelays that selects the multi-tap window in ticks.
     */
    private static int repeatIndex;
    private static final int[] repeatDelays;
    /**
     * Shared by all fields; once true, key codes 32 and above are inserted directly instead of
     * going through multi-tap.
     */
    public static boolean inputStarted;
    private static String passwordThreeLetters;
    private static String passwordSixLetters;

    private static String recordKey;
    private int blinkTimer;
    private String maskedText;
    private int cursorPos;
    private String inputText;
    /**
     * Horizontal pixel shift applied to the text; updateScroll never leaves it positive.
     */
    private int scrollOffset;
    public int x;
    public int y;
    public int width;
    public int height;
    public UiElement timer;
    /**
     * 0 multi-tap text, 1 direct insert with a NUMERIC native box, 2 masked password limited to
     * ASCII letters and digits, 3 the same character limit without masking.
     */
    private int inputMode;
    public String caption = "";

    private static String keyEightLetters;
    private static String keySevenLetters;
    private static String passwordEightLetters;
    private static String keyOneLetters;
    private static String spareOne;

    private static String[] keyLetters;
    /**
     * Ticks left before the letter under the cursor is committed; while positive the cursor is
     * hidden and, in mode 2, the last typed character stays readable.
     */
    private int pendingTicks;
    private static String passwordFourLetters;
    private Command okCommand;
    private static String keyNineLetters;

    /**
     * Key that produced the pending letter; -1984 means none, so the next press starts a new
     * character.
     */
    private int lastKey;
    /**
     * Number of repeats of lastKey, used as index into that key's letter set.
     */
    private int repeatCount;
    private static int lineHeight;
    private static String keyThreeLetters;
    private static String passwordTwoLetters;
    private int maxLength;
    private static String keyFiveLetters;
    /**
     * Key code that cycles capsMode instead of typing.
     */
    private static int toggleKey;
    private static String keyFourLetters;
    public boolean focused;
    private static String[] passwordKeyLetters;
    private static String spareTwo;
    public static GameMidlet midlet;

    private static String spareThree;
    private static String keyTwoLetters;

    private static String cancelLabel;
    private static String passwordNineLetters;

    private boolean initialized = false;
    /**
     * 0 lower case, 1 upper case for one letter, 2 upper case until toggled again, 3 the last
     * character of the key's set with no case change.
     */
    private int capsMode;
    private static String spareFour;
    public String hint = "";
    public String title;
    private static String keySixLetters;
    private String displayText;
    public boolean selected;

    public static GameCanvas settings;
    /**
     * Ticks during which the cursor is drawn solid after a move; after that it blinks 5 ticks on
     * and 5 off using blinkTimer.
     */
    private int cursorBlink;
	static {
        TextInput.inputStarted = false;
        // initStrings must run first, because the tables below read the strings it assigns and
        // would otherwise hold null.
        initStrings();
        TextInput.repeatIndex = 2;
        repeatDelays = new int[] {};
        TextInput.lineHeight = 0;
        // Entry i belongs to key code 48 + i; '*' and '#' reach entries 10 and 11 because
        // handleKey remaps them to 58 and 59.
        TextInput.keyLetters = new String[] { " 0", TextInput.keyOneLetters, TextInput.keyTwoLetters, TextInput.keyThreeLetters, TextInput.keyFourLetters, TextInput.keyFiveLetters, TextInput.keySixLetters, TextInput.keySevenLetters, TextInput.keyEightLetters, TextInput.keyNineLetters, "*", "#" };
        // Used in modes 2 and 3; single-character entries give the same character however often
        // the key is pressed.
        TextInput.passwordKeyLetters = new String[] { "0", "1", TextInput.passwordTwoLetters, TextInput.passwordThreeLetters, TextInput.passwordFourLetters, TextInput.keyFiveLetters, TextInput.passwordSixLetters, TextInput.keySevenLetters, TextInput.passwordEightLetters, TextInput.passwordNineLetters, "0", "0" };
        final String[] spares = { TextInput.spareOne, TextInput.spareTwo, TextInput.spareThree, TextInput.spareFour };
        TextInput.toggleKey = 11;
        final int[][] table = {  };
        new ObjectList();
    }
    
    public TextInput() {
        this.initialized = false;
        this.caption = "";
        this.hint = "";
        this.initialized = false;
        this.inputText = "";
        this.maskedText = "";
        this.displayText = "";
        this.cursorPos = 0;
        this.blinkTimer = 0;
        this.maxLength = 500;
        this.scrollOffset = 0;
        // -1984 is the no-previous-key value used throughout.
        this.lastKey = -1984;
        this.pendingTicks = 0;
        this.repeatCount = 0;
        this.cursorBlink = 10;
        this.inputMode = 0;
        this.capsMode = 0;
        this.title = "";
        this.inputText = "";
        // Static, so the last constructed field sets the cursor height for all of them.
        TextInput.lineHeight = BitmapFont.fontNegSpacing.getLineHeight() + 1;
        // The delete element reports event 1000 to onEvent, which removes the character before the
        // cursor.
        this.timer = new UiElement(StringConstants.deleteButton, this, 1000, null);
        // A stored 1 means direct input was enabled before, so new fields start with it on.
        if (RecordStorage.readByte(TextInput.recordKey) == 1) {
            TextInput.inputStarted = true;
        }
    }
    
    // In password mode every character is shown as '*', except the one still being typed
    private void updateMask() {
        // Other modes leave maskedText untouched.
        if (this.inputMode == 2) {
            this.maskedText = "";
            for (int i = 0; i < this.inputText.length(); ++i) {
                this.maskedText = this.maskedText + "*";
            }
            // Example: text "abc", cursor 3 and pendingTicks above zero give "**c".
            if (this.pendingTicks > 0 && this.cursorPos > 0) {
                this.maskedText = this.maskedText.substring(0, this.cursorPos - 1) + this.inputText.charAt(this.cursorPos - 1) + this.maskedText.substring(this.cursorPos, this.maskedText.length());
            }
        }
    }
    
    public final void setInputMode(final int inputMode) {
        this.inputMode = inputMode;
    }
    
    public final String getText() {
        return this.inputText;
    }
    
    /**
     * Per-frame tick: advances the blink counters, times out multi-tap and handles touch focus.
     */
    public final void update() {
        ++this.blinkTimer;
        if (this.pendingTicks > 0) {
            --this.pendingTicks;
            // Timeout commits the letter: cycling stops, one-shot caps returns to lower case
            // unless the last key was the toggle itself, and the mask hides the last character
            // again.
            if (this.pendingTicks == 0) {
                this.repeatCount = 0;
                if (this.capsMode == 1 && this.lastKey != TextInput.toggleKey) {
                    this.capsMode = 0;
                }
                this.lastKey = -1984;
                this.updateMask();
            }
        }
        if (this.cursorBlink > 0) {
            --this.cursorBlink;
        }
        // On MainMenu2 the field scrolls with the menu, so the hit test subtracts the controller's
        // scrollY; a miss drops focus, a hit opens the native box.
        if (GameScreen.pointerReleased) {
            if (GameScreen.currentScreen == MainMenu2.instance) {
                if (MainMenu2.instance == null) {
                    MainMenu2.instance = new MainMenu2();
                }
                final int offset = MainMenu2.instance.controller.scrollY;
                if (!GameScreen.pointerInRect(this.x, this.y - offset, this.width, this.height)) {
                    this.focused = false;
                    return;
                }
                this.openTextBox();
            }
            else {
                if (GameScreen.pointerInRect(this.x, this.y, this.width, this.height)) {
                    this.openTextBox();
                }
                else {
                    this.focused = false;
                }
            }
        }
    }
    
    
    /**
     * Draws the frame and text with the clip set to the whole screen, then narrows the clip to the
     * field interior for the cursor.
     */
    public final void paint(final ScaledGraphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (this.inputMode == 2) {
            this.displayText = this.maskedText;
        }
        else {
            this.displayText = this.inputText;
        }
        // An empty field shows the hint instead.
        if (this.displayText.equals("")) {
            this.displayText = this.hint;
        }

        // Text starts at x + 4 + scrollOffset, so a negative offset slides it left; its y centres
        // one font line inside height.
        PanelRenderer.drawFramedBanner(g, this.focused, this.x, this.y, this.width, this.height, 4 + this.scrollOffset + this.x, this.y + (this.height - BitmapFont.fontNegSpacing.getLineHeight()) / 2, this.displayText);


        g.setClip(this.x + 3, this.y + 1, this.width - 4, this.height - 4);
        g.setColor(0);
        // The cursor is drawn only when focused and no letter is pending, at the text origin plus
        // the pixel width of the text before cursorPos.
        if (this.focused && this.pendingTicks == 0 && (this.cursorBlink > 0 || this.blinkTimer / 5 % 2 == 0)) {
            g.setColor(11184810);
            g.fillRect(5 + this.scrollOffset + this.x + BitmapFont.fontNegSpacing.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (this.height - TextInput.lineHeight) / 2 + 1, 1, TextInput.lineHeight);
        }
    }
    
    /**
     * Same drawing as paint with a tiled banner and no clip changes; height is only used to centre
     * text and cursor vertically.
     */
    public final void paintNoClip(final ScaledGraphics g) {
        if (this.inputMode == 2) {
            this.displayText = this.maskedText;
        }
        else {
            this.displayText = this.inputText;
        }
        if (this.displayText.equals("")) {
            this.displayText = this.hint;
        }
        PanelRenderer.drawTiledBanner(g, this.focused, this.x, this.y, this.width, 4 + this.scrollOffset + this.x, this.y + (this.height - BitmapFont.fontNegSpacing.getLineHeight()) / 2, this.displayText);
        g.setColor(0);
        if (this.focused && this.pendingTicks == 0 && (this.cursorBlink > 0 || this.blinkTimer / 5 % 2 == 0)) {
            g.setColor(11184810);
            g.fillRect(5 + this.scrollOffset + this.x + BitmapFont.fontNegSpacing.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1, this.y + (this.height - TextInput.lineHeight) / 2 + 1, 1, TextInput.lineHeight);
        }
    }
    
    /**
     * Replaces the whole text, cancels any pending multi-tap letter and places the cursor at the
     * end; null is ignored.
     */
    public final void setText(final String inputText) {
        if (inputText != null) {
            this.lastKey = -1984;
            this.pendingTicks = 0;
            this.repeatCount = 0;
            this.inputText = inputText;
            this.displayText = inputText;
            this.updateMask();
            this.cursorPos = inputText.length();
            // Must follow the cursor move so the end of the new text is scrolled into view.
            this.updateScroll();
        }
    }
    
    // Decodes masked bytes followed by a two-byte checksum; yields "" when the checksum does not match
    private static String decodeString(final byte[] encoded) {
        final byte[] key = {};
        if (key.length == 0) return "";
        // The last two bytes hold the checksum, not text.
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((encoded[i] & 255) ^ (i * 13 & 255) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
        }
        int checksum = 0;
        for (int i = 0; i < length; ++i) {
            // Rolling 16-bit hash: each step multiplies by 31, adds the byte and keeps the low 16
            // bits; it is compared with the trailing two bytes read high byte first.
            checksum = checksum * 31 + (decoded[i] & 255) & 65535;
        }
        if (checksum != ((encoded[length] & 255) << 8 | (encoded[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * ASCII-only test; other Unicode letters and digits return false.
     */
    public static boolean isAlphanumeric(final char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }
    
    /**
     * Removes the character before the cursor and moves it left; example: "abc" with cursor 2
     * becomes "ac" with cursor 1. Nothing happens at position 0.
     */
    public final void deleteChar() {
        if (this.cursorPos > 0 && this.inputText.length() > 0) {
            this.inputText = this.inputText.substring(0, this.cursorPos - 1) + this.inputText.substring(this.cursorPos, this.inputText.length());
            --this.cursorPos;
            this.updateScroll();
            this.updateMask();
        }
    }
    
    /**
     * Returns false for direct inserts, the caps toggle, the underscore replacement, and cursor
     * moves or key-19 deletes that took effect; the other paths, including keypad digits and
     * backspace, return true.
     */
    public final boolean handleKey(int key) {
        // Key codes 8, -8 and 204 all act as backspace.
        if (key == 8 || key == -8 || key == 204) {
            this.deleteChar();
            return true;
        }
        // The first key in this range switches direct input on for every field and persists it.
        if (key >= 65 && key <= 122 && !TextInput.inputStarted) {
            TextInput.inputStarted = true;
            RecordStorage.writeByte(TextInput.recordKey, 1);
        }
        if (TextInput.inputStarted) {
            // A second '-' while the first is still lastKey and pendingTicks is under the repeat
            // delay replaces the '-' before the cursor with '_' instead of adding another.
            if (key == 45) {
                if (key == this.lastKey && this.pendingTicks < TextInput.repeatDelays[TextInput.repeatIndex]) {
                    this.inputText = this.inputText.substring(0, this.cursorPos - 1) + '_' + this.inputText.substring(this.cursorPos);
                    this.displayText = this.inputText;
                    this.updateMask();
                    this.updateScroll();
                    this.lastKey = -1984;
                    return false;
                }
                this.lastKey = 45;
            } else if (this.lastKey == 45) {
                this.lastKey = -1984;
            }
            // Codes below 32 fall through to the toggle, keypad and cursor handling below.
            if (key >= 32) {
                this.insertChar(key);
                return false;
            }
        }
        // Cycles caps 0, 1, 2, 3, 0; pendingTicks 1 makes the next update run the timeout, and
        // because lastKey is the toggle, one-shot caps survives it.
        if (key == TextInput.toggleKey) {
            ++this.capsMode;
            if (this.capsMode > 3) {
                this.capsMode = 0;
            }
            this.pendingTicks = 1;
            this.lastKey = key;
            return false;
        }
        // '*' (42) and '#' (35) become 58 and 59 so they index the last two entries of the letter
        // tables.
        if (key == 42) {
            key = 58;
        }
        if (key == 35) {
            key = 59;
        }
        if (key >= 48 && key <= 59) {
            if (this.inputMode == 0 || this.inputMode == 2 || this.inputMode == 3) {
                final String[] array = (this.inputMode == 2 || this.inputMode == 3) ? TextInput.passwordKeyLetters : TextInput.keyLetters;
                // The same key again cycles the letter under the cursor: with a three-letter set,
                // the third press gives repeatCount 2 and the fourth wraps to 0. After a timeout
                // lastKey is -1984, so a later press starts a new letter.
                if (key == this.lastKey) {
                    this.repeatCount = (this.repeatCount + 1) % array[key - 48].length();
                    final char c = array[key - 48].charAt(this.repeatCount);
                    char char1;
                    if (this.capsMode == 0) {
                        char1 = Character.toLowerCase(c);
                    }
                    else if (this.capsMode == 1) {
                        char1 = Character.toUpperCase(c);
                    }
                    else if (this.capsMode == 2) {
                        char1 = Character.toUpperCase(c);
                    }
                    else {
                        char1 = array[key - 48].charAt(array[key - 48].length() - 1);
                    }
                    // Replaces the character left of the cursor; the cursor does not move.
                    String text = this.inputText.substring(0, this.cursorPos - 1) + char1;
                    if (this.cursorPos < this.inputText.length()) {
                        text = text + this.inputText.substring(this.cursorPos, this.inputText.length());
                    }
                    this.inputText = text;
                    this.pendingTicks = TextInput.repeatDelays[TextInput.repeatIndex];
                    this.updateMask();
                }
                else if (this.inputText.length() < this.maxLength) {
                    // If another letter was still pending, the one-shot capital was already used,
                    // so capsMode 1 drops back to lower case.
                    if (this.capsMode == 1 && this.lastKey != -1984) {
                        this.capsMode = 0;
                    }
                    this.repeatCount = 0;
                    final char c = array[key - 48].charAt(this.repeatCount);
                    char char1;
                    if (this.capsMode == 0) {
                        char1 = Character.toLowerCase(c);
                    }
                    else if (this.capsMode == 1) {
                        char1 = Character.toUpperCase(c);
                    }
                    else if (this.capsMode == 2) {
                        char1 = Character.toUpperCase(c);
                    }
                    else {
                        char1 = array[key - 48].charAt(array[key - 48].length() - 1);
                    }
                    // Inserts at the cursor and advances it; pendingTicks opens the window for
                    // cycling this letter.
                    String text = this.inputText.substring(0, this.cursorPos) + char1;
                    if (this.cursorPos < this.inputText.length()) {
                        text = text + this.inputText.substring(this.cursorPos, this.inputText.length());
                    }
                    this.inputText = text;
                    this.pendingTicks = TextInput.repeatDelays[TextInput.repeatIndex];
                    ++this.cursorPos;
                    this.updateMask();
                    this.updateScroll();
                }
                // Remembered so the next press of this key cycles instead of inserting.
                this.lastKey = key;
            }
            else if (this.inputMode == 1) {
                this.insertChar(key);
                this.pendingTicks = 1;
            }
        }
        else {
            // Non-text keys: 14 moves the cursor left and 15 right, restarting the solid-cursor
            // period; 19 deletes; any other key is kept in lastKey and reported as unhandled, as
            // are moves at either end.
            this.repeatCount = 0;
            this.lastKey = -1984;
            if (key == 14) {
                if (this.cursorPos > 0) {
                    --this.cursorPos;
                    this.updateScroll();
                    this.cursorBlink = 10;
                    return false;
                }
            }
            else if (key == 15) {
                if (this.cursorPos < this.inputText.length()) {
                    ++this.cursorPos;
                    this.updateScroll();
                    this.cursorBlink = 10;
                    return false;
                }
            }
            else {
                if (key == 19) {
                    this.deleteChar();
                    return false;
                }
                this.lastKey = key;
            }
            return true;
        }
        return true;
    }
    
    
    /**
     * Hands editing to the platform TextBox with the current text and maxLength; the constraint
     * follows the mode (PASSWORD for mode 2, NUMERIC for mode 1, ANY otherwise), and the OK and
     * back commands go to a CommandHandler that holds this field and the box.
     */
    public final void openTextBox() {
        this.okCommand = new Command(StringConstants.okLabel, 4, 0);
        final TextBox box;
        (box = new TextBox(this.title, "", this.maxLength, 0)).addCommand(this.okCommand);
        box.addCommand(new Command(TextInput.cancelLabel, 3, 0));
        box.setCommandListener(new CommandHandler(this, box));
        // If setConstraints throws, the box keeps the ANY constraint from its constructor.
        try {
            if (this.inputMode == 2) {
                box.setConstraints(65536);
            }
            else if (this.inputMode == 1) {
                box.setConstraints(2);
            }
            else {
                box.setConstraints(0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set after the constraints, since changing constraints can empty text that does not
        // satisfy them.
        box.setString(this.inputText);
        box.setMaxSize(this.maxLength);
        Display.getDisplay(TextInput.midlet).setCurrent(box);
    }
    
    /**
     * Keeps the cursor visible by adjusting scrollOffset from pixel widths of the displayed text,
     * then clamps the offset to at most 0.
     */
    private void updateScroll() {
        if (this.inputMode == 2) {
            this.displayText = this.maskedText;
        }
        else {
            this.displayText = this.inputText;
        }
        // If the text was scrolled left but now ends more than 17 px inside the field, it is
        // pulled right so its end sits at width - 10.
        if (this.scrollOffset < 0 && BitmapFont.fontNegSpacing.measureWidth(this.displayText) + this.scrollOffset < this.width - 4 - 13) {
            this.scrollOffset = this.width - 10 - BitmapFont.fontNegSpacing.measureWidth(this.displayText);
        }
        // A cursor at or left of the text origin is scrolled to 40 px inside; example: 60 px
        // before the cursor gives offset -20.
        if (this.scrollOffset + BitmapFont.fontNegSpacing.measureWidth(this.displayText.substring(0, this.cursorPos)) <= 0) {
            this.scrollOffset = -BitmapFont.fontNegSpacing.measureWidth(this.displayText.substring(0, this.cursorPos));
            this.scrollOffset += 40;
        }
        else if (this.scrollOffset + BitmapFont.fontNegSpacing.measureWidth(this.displayText.substring(0, this.cursorPos)) >= this.width - 12) {
            // A cursor within 12 px of the right edge is placed at width - 18; example: width 100
            // and 120 px before the cursor give offset -38, cursor at 82.
            this.scrollOffset = this.width - 10 - BitmapFont.fontNegSpacing.measureWidth(this.displayText.substring(0, this.cursorPos)) - 8;
        }
        // The clamp keeps short text starting at the left edge.
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
    }
    
    /**
     * Only event 1000, from the delete element made in the constructor, has an effect.
     */
    @Override
    public final void onEvent(final int eventId, final Object payload) {
        switch (eventId) {
            case 1000: {
                this.deleteChar();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Inserts one character at the cursor and advances it, ignoring input beyond maxLength; in
     * modes 2 and 3 only ASCII letters and digits pass, so '-' (45) is dropped there.
     */
    private void insertChar(final int charCode) {
        if ((this.inputMode != 2 && this.inputMode != 3) || (charCode >= 48 && charCode <= 57) || (charCode >= 65 && charCode <= 90) || (charCode >= 97 && charCode <= 122)) {
            if (this.inputText.length() < this.maxLength) {
                String text = this.inputText.substring(0, this.cursorPos) + (char)charCode;
                if (this.cursorPos < this.inputText.length()) {
                    text = text + this.inputText.substring(this.cursorPos, this.inputText.length());
                }
                this.inputText = text;
                ++this.cursorPos;
                this.updateMask();
                this.updateScroll();
            }
        }
    }
    

    
    /**
     * Assigns labels, the record key and the letter sets from decodeString, so any array that
     * fails its checksum yields an empty string.
     */
    private static void initStrings() {
    	TextInput.cancelLabel = decodeString(new byte[] {});
        TextInput.recordKey = decodeString(new byte[] {});
        if (recordKey.length() == 0) recordKey = "TextInput.recordKey"; // hidden store name: named after the field
        keyOneLetters = decodeString(new byte[] {});
        keyTwoLetters = decodeString(new byte[] {});
        keyThreeLetters = decodeString(new byte[] {});
        
        keyFourLetters = decodeString(new byte[] { 50, 89, 12, 22, -20, 19, -48, -59, 124, 20, 120, -34, 126, -35, 102, 0, 49, 94, 56 });
        
        keyFiveLetters = decodeString(new byte[] {});
        keySixLetters = decodeString(new byte[] {});
        keySevenLetters = decodeString(new byte[] {});
        keyEightLetters = decodeString(new byte[] {});
        keyNineLetters = decodeString(new byte[] {});
        
        passwordTwoLetters = decodeString(new byte[] {});
        passwordThreeLetters = decodeString(new byte[] {});
        passwordFourLetters = decodeString(new byte[] {});
        
        passwordSixLetters = decodeString(new byte[] {});
        passwordEightLetters = decodeString(new byte[] {});
        passwordNineLetters = decodeString(new byte[] {});
        
        TextInput.spareOne = decodeString(new byte[] {});
        TextInput.spareTwo = decodeString(new byte[] { -44, 87, -10, 0, 66 });
        TextInput.spareThree = decodeString(new byte[] {});
        TextInput.spareFour = decodeString(new byte[] {});
    }
    
    /**
     * Limits later inserts and sizes the native box opened afterwards; text already longer is not
     * trimmed.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
