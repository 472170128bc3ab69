/*
 * Single-line text field that takes input three ways: direct character codes once a letter key has
 * been seen, phone-keypad multi-tap where repeated presses of one digit cycle through that key's
 * characters, and a native TextBox opened when the field is touched. After every edit,
 * updateMaskedText and updateScroll keep the text, star mask, cursor position and horizontal
 * scroll offset in step. The paint methods draw the text, the mask or the hint, plus a blinking
 * cursor. tick must run each frame, because it commits a pending tap, drives the blink and handles
 * touches. Mode 2 masks the text, and modes 2 and 3 use the restricted symbol table.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import lib.Display;
import lib.TextBox;

final public class TextEntryField implements Listener {
  /**
   * Selects which entry of multiTapLimits is loaded into pendingKeyTicks; the static initializer
   * sets it to 2.
   */
  private static int multiTapLimitIndex;
  private static String symbols6;
  public boolean selected;
  public int width;
  private String text;
  private static String symbols2;
  private static String stringTable2;
  /**
   * Three tick counts, one of which is chosen by multiTapLimitIndex for each keypad tap.
   */
  private static final int[] multiTapLimits;
  /**
   * Key code that steps caseMode through 0 to 3; it is set to 11 when the class loads.
   */
  private static int repeatKey;
  public String hint = "";
  public static GameCanvas displayHost;
  public static GameMidlet midlet;

  private Command okCommand;

  private int maxLength;
  private static String key6Chars;
  private static String stringTable3;
  private static String key9Chars;
  private static String key2Chars;
  private static String symbols4;
  private int cursorPos;
  private static String symbols9;
  /**
   * Indexed by key code minus 48: entries 0 to 9 belong to the digit keys, and entries 10 and 11
   * to star and hash after handleKey remaps them to 58 and 59.
   */
  private static String[] charTable;
  private static String key3Chars;
  private static String symbols3;
  public String title;
  private String displayText;
  private static String stringTable4;
  private static String key7Chars;
  /**
   * Same layout as charTable, used in input modes 2 and 3.
   */
  private static String[] symbolTable;
  private int scrollOffset;
  /**
   * Key whose tap is still open for cycling, or -1984 when none is.
   */
  private int lastKey;
  /**
   * Ticks left before the current keypad character is committed; while this is above zero the
   * cursor is hidden and, in mode 2, the newest character shows unmasked.
   */
  private int pendingKeyTicks;
  private static String unlockKey;
  private static String key8Chars;
  private String maskedText;
  private int multiTapIndex;
  private static String key4Chars;
  /**
   * 0 gives lower case, 1 gives upper case for one character, 2 gives upper case, and 3 takes the
   * last character of the key's string.
   */
  private int caseMode;
  private int tickCount;
  /**
   * While this is above zero the cursor is drawn steadily; cursor moves reset it to 10, so the
   * cursor shows right after moving.
   */
  private int cursorBlinkTicks;
  private static String backLabel;
  private static String stringTable1;
  /**
   * Shared by all fields and stored: once true, codes of 32 and up are inserted directly instead
   * of going through multi-tap.
   */
  public static boolean keyUsed;
  private static String key1Chars;
  public String emptyText;
  private boolean focused = false;
  public int height;
  /**
   * Used as the field's left x coordinate when painting and when testing touches.
   */
  public int fontPadding;
  private static int lineHeight;
  /**
   * Backspace button that reports event 1000 to onEvent, which deletes one character.
   */
  public MenuButton repeatTimer;
  private static String symbols8;
  private static String key5Chars;
  public int y;
  private int inputMode;
  public boolean editing;

  public TextEntryField() {
    this.text = "";
    this.maskedText = "";
    this.displayText = "";
    this.cursorPos = 0;
    this.tickCount = 0;
    this.maxLength = 500;
    this.scrollOffset = 0;
    this.lastKey = -1984;
    this.pendingKeyTicks = 0;
    this.multiTapIndex = 0;
    this.cursorBlinkTicks = 10;
    this.inputMode = 0;
    this.caseMode = 0;
    this.title = this.emptyText = "";
    this.text = "";
    // The line height comes from the banner font and is shared by all instances; each new field
    // computes it again.
    lineHeight = Fonts.fontBanner.getLastAdvance() + 1;
    this.repeatTimer = new MenuButton(StringConstants.backspaceLabel, this, 1000, null);
    // A stored first byte of 1 turns direct entry on, matching the write made in handleKey.
    if (RecordStorage.readFirstByte(unlockKey) == 1) {
      keyUsed = true;
    }
  }

  /**
   * Rebuilds the star mask, but only in mode 2. While a tap is pending, the character just before
   * the cursor stays visible: for text "abc" with the cursor at 3, the mask is "**c".
   */
  private void updateMaskedText() {
    if (this.inputMode == 2) {
      this.maskedText = "";
      for (int j = 0; j < this.text.length(); j++) {
        this.maskedText += "*";
      }
      if (this.pendingKeyTicks > 0 && this.cursorPos > 0) {
        this.maskedText = this.maskedText.substring(0, this.cursorPos - 1) + this.text.charAt(this.cursorPos - 1)
            + this.maskedText.substring(this.cursorPos, this.maskedText.length());
      }
    }
  }

  public final void setInputMode(int textInputMode) {
    this.inputMode = textInputMode;
  }

  public final String getText() {
    return this.text;
  }

  /**
   * Called once per frame. When pendingKeyTicks reaches zero the tap is committed: cycling
   * restarts, a one-shot upper case falls back to lower unless the last key was the case key, and
   * the mask hides the character again.
   */
  public final void tick() {
    this.tickCount++;
    if (this.pendingKeyTicks > 0) {
      this.pendingKeyTicks--;
      if (this.pendingKeyTicks == 0) {
        this.multiTapIndex = 0;
        if ((this.caseMode == 1) && (this.lastKey != repeatKey)) {
          this.caseMode = 0;
        }
        this.lastKey = -1984;
        this.updateMaskedText();
      }
    }
    if (this.cursorBlinkTicks > 0) {
      this.cursorBlinkTicks--;
    }
    // A pending touch outside the field ends editing, and a touch inside it opens the native
    // TextBox; on the Focus screen the field's y is shifted by that screen's scroll.
    if (MainCanvas.pointerPending) {
      if (MainCanvas.currentScreen == Focus.instance) {
        if (Focus.instance == null) {
          Focus.instance = new Focus();
        }
        int scrollPosition = Focus.instance.navigator.scrollY;
        if (!MainCanvas.isTouchInRect(this.fontPadding, this.y - scrollPosition, this.width, this.height)) {
          this.editing = false;
          return;
        }
      } else if (!MainCanvas.isTouchInRect(this.fontPadding, this.y, this.width, this.height)) {
        this.editing = false;
        return;
      }
      this.openTextBox();
    }
  }

  /**
   * Clips to the whole screen to draw the boxed bar, then narrows the clip to the inner area so
   * the cursor cannot be drawn outside it.
   */
  public final void paintWithBorder(Graphics2 graphics) {
    graphics.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    boolean focused = this.editing;
    if (this.inputMode == 2) {
      this.displayText = this.maskedText;
    } else {
      this.displayText = this.text;
    }
    if (this.displayText.equals("")) {
      this.displayText = this.hint;
    }
    Panels.drawTextBarBoxed(graphics, focused, this.fontPadding, this.y, this.width, this.height,
        4 + this.scrollOffset + this.fontPadding, this.y + (this.height - Fonts.fontBanner.getLastAdvance()) / 2,
        this.displayText);
    graphics.setClipArea(this.fontPadding + 3, this.y + 1, this.width - 4, this.height - 4);
    graphics.setColor(0);
    // The cursor is hidden while a tap is pending; after the steady period it blinks, because
    // tickCount / 5 % 2 switches every 5 ticks.
    if (this.editing && this.pendingKeyTicks == 0 && (this.cursorBlinkTicks > 0 || this.tickCount / 5 % 2 == 0)) {
      graphics.setColor(11184810);
      // The cursor sits at the end of the text before cursorPos, since 5 minus 1 equals the 4 used
      // for the text origin.
      graphics.fillRectangle(5 + this.scrollOffset + this.fontPadding
          + Fonts.fontBanner.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1,
          this.y + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
    }
  }

  /**
   * Same drawing as paintWithBorder, but with the unboxed bar and no change to the clip.
   */
  public final void paint(Graphics2 graphics) {
    boolean focused = this.editing;
    if (this.inputMode == 2) {
      this.displayText = this.maskedText;
    } else {
      this.displayText = this.text;
    }
    if (this.displayText.equals("")) {
      this.displayText = this.hint;
    }
    Panels.drawTextBar(graphics, focused, this.fontPadding, this.y, this.width, 4 + this.scrollOffset + this.fontPadding,
        this.y + (this.height - Fonts.fontBanner.getLastAdvance()) / 2, this.displayText);
    graphics.setColor(0);
    if (this.editing && this.pendingKeyTicks == 0 && (this.cursorBlinkTicks > 0 || this.tickCount / 5 % 2 == 0)) {
      graphics.setColor(11184810);
      graphics.fillRectangle(5 + this.scrollOffset + this.fontPadding
          + Fonts.fontBanner.measureWidth(this.displayText.substring(0, this.cursorPos)) - 1,
          this.y + (this.height - lineHeight) / 2 + 1, 1, lineHeight);
    }
  }

  /**
   * Null is ignored. The new text replaces the old, any pending tap is cancelled, and the cursor
   * moves to the end and is scrolled into view.
   */
  public final void setText(String textString) {
    if (textString != null) {
      this.lastKey = -1984;
      this.pendingKeyTicks = 0;
      this.multiTapIndex = 0;
      this.text = textString;
      this.displayText = textString;
      this.updateMaskedText();
      this.cursorPos = textString.length();
      this.updateScroll();
    }
  }

  /**
   * The last two input bytes hold a big-endian 16-bit checksum of the decoded bytes, built as
   * checksum * 31 + byte and kept to 16 bits; a mismatch or a UTF-8 error returns an empty string
   * instead of throwing.
   */
  private static String decodeBytes(byte[] bytes) {
    int textLength = bytes.length - 2;
    byte[] key = new byte[] {};
    if (key.length == 0) return "";
    byte[] decoded = new byte[textLength];

    for (int k = 0; k < textLength; k++) {
      int v2 = bytes[k] & 0xFF;
      int v1 = (k * 13) & 0xFF;
      v1 ^= v2;
      int v0 = key[(k * 7 + 3) & 0xF] & 0xFF;
      v0 ^= v1;
      int v3 = key[k & 0xF] & 0xFF;
      v0 -= v3;
      v0 &= 0xFF;
      decoded[k] = (byte) v0;
    }
    int checksum = 0;
    for (int j = 0; j < textLength; j++) {
      int v0 = decoded[j] & 0xFF;
      checksum = (checksum * 31 + v0) & 0xFFFF;
    }

    int expected = ((bytes[textLength] & 0xFF) << 8) | (bytes[textLength + 1] & 0xFF);
    if (checksum != expected) {
      return "";
    } else {
      try {
        return new String(decoded, 0, textLength, "UTF-8");
      } catch (Exception ex) {
        return "";
      }
    }
  }

  public static boolean isAlphanumeric(char c) {
    return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
  }

  /**
   * Does nothing at position 0. Clearing lastKey makes the next digit start a new character
   * instead of overwriting the one that is now before the cursor.
   */
  public final void deleteChar() {
    if (this.cursorPos > 0 && this.text.length() > 0) {
      this.lastKey = -1984;
      String current = this.text;
      this.text = this.text.substring(0, this.cursorPos - 1) + current.substring(this.cursorPos, current.length());
      this.cursorPos--;
      this.updateScroll();
      this.updateMaskedText();
    }
  }

  /**
   * Returns false for keys used by direct insertion, the case key, cursor moves that succeed, and
   * key 19; every other path, including keypad digits and backspace, returns true.
   */
  public final boolean handleKey(int key) {
    if (key == 8 || key == -8 || key == 204) {
      this.deleteChar();
      return true;
    } else {
      // Any code from 65 to 122 turns the shared direct-entry mode on and stores it.
      if (key >= 65 && key <= 122 && !keyUsed) {
        keyUsed = true;
        RecordStorage.writeByte(unlockKey, 1);
      }
      if (keyUsed) {
        // A repeated 45 while pendingKeyTicks is below the current limit turns the character
        // before the cursor into '_' and drops the text after it; otherwise 45 is remembered and
        // inserted.
        if (key == 45) {
          if (key == this.lastKey && this.pendingKeyTicks < multiTapLimits[multiTapLimitIndex]) {
            this.text = this.text.substring(0, this.cursorPos - 1) + '_';
            this.displayText = this.text;
            this.updateMaskedText();
            this.updateScroll();
            this.lastKey = -1984;
            return false;
          }
          this.lastKey = 45;
        }
        if (key >= 32) {
          this.insertChar(key);
          return false;
        }
      }
      // Setting pendingKeyTicks to 1 lets the next tick commit; that commit keeps a one-shot upper
      // case, because lastKey is then the case key.
      if (key == repeatKey) {
        this.caseMode++;
        if (this.caseMode > 3) {
          this.caseMode = 0;
        }
        this.pendingKeyTicks = 1;
        this.lastKey = key;
        return false;
      } else {
        // Star and hash become 58 and 59, so they index entries 10 and 11 of the tables.
        if (key == 42) {
          key = 58;
        }
        if (key == 35) {
          key = 59;
        }
        if (key >= 48 && key <= 59) {
          if (this.inputMode == 0 || this.inputMode == 2 || this.inputMode == 3) {
            String[] charSet;
            if (this.inputMode != 2 && this.inputMode != 3) {
              charSet = charTable;
            } else {
              charSet = symbolTable;
            }
            char mappedChar;
            String updated;
            // A key with an empty table entry is inserted as its own code.
            if (charSet[key - 48].length() == 0) {
              this.insertChar(key);
            } else if (key == this.lastKey) {
              this.multiTapIndex = (this.multiTapIndex + 1) % charSet[key - 48].length();
              mappedChar = charSet[key - 48].charAt(this.multiTapIndex);
              char c = mappedChar;
              if (this.caseMode == 0) {
                mappedChar = Character.toLowerCase(c);
              } else if (this.caseMode == 1) {
                mappedChar = Character.toUpperCase(c);
              } else if (this.caseMode == 2) {
                mappedChar = Character.toUpperCase(c);
              } else {
                mappedChar = charSet[key - 48].charAt(charSet[key - 48].length() - 1);
              }

              updated = this.text.substring(0, this.cursorPos - 1) + mappedChar;
              if (this.cursorPos < this.text.length()) {
                updated += this.text.substring(this.cursorPos, this.text.length());
              }
              this.text = updated;
              this.pendingKeyTicks = multiTapLimits[multiTapLimitIndex];
              this.updateMaskedText();
            } else if (this.text.length() < this.maxLength) {
              if (this.caseMode == 1 && this.lastKey != -1984) {
                this.caseMode = 0;
              }
              this.multiTapIndex = 0;
              mappedChar = charSet[key - 48].charAt(this.multiTapIndex);
              char c = mappedChar;
              if (this.caseMode == 0) {
                mappedChar = Character.toLowerCase(c);
              } else if (this.caseMode == 1) {
                mappedChar = Character.toUpperCase(c);
              } else if (this.caseMode == 2) {
                mappedChar = Character.toUpperCase(c);
              } else {
                mappedChar = charSet[key - 48].charAt(charSet[key - 48].length() - 1);
              }

              updated = this.text.substring(0, this.cursorPos) + mappedChar;
              if (this.cursorPos < this.text.length()) {
                updated += this.text.substring(this.cursorPos, this.text.length());
              }
              this.text = updated;
              this.pendingKeyTicks = multiTapLimits[multiTapLimitIndex];
              this.cursorPos++;
              this.updateMaskedText();
              this.updateScroll();
            }
            this.lastKey = key;
          } else if (this.inputMode == 1) {
            this.insertChar(key);
            this.pendingKeyTicks = 1;
          }
        } else {
          // Any other key ends the open tap; 14 and 15 move the cursor left and right within the
          // text, 19 deletes, and unhandled codes are remembered in lastKey.
          this.multiTapIndex = 0;
          this.lastKey = -1984;
          if (key == 14) {
            if (this.cursorPos > 0) {
              this.cursorPos--;
              this.updateScroll();
              this.cursorBlinkTicks = 10;
              return false;
            }
          } else if (key == 15) {
            if (this.cursorPos < this.text.length()) {
              this.cursorPos++;
              this.updateScroll();
              this.cursorBlinkTicks = 10;
              return false;
            }
          } else {
            if (key == 19) {
              this.deleteChar();
              return false;
            }
            this.lastKey = key;
          }
        }

        return true;
      }
    }
  }

  /**
   * Hands editing to a native TextBox on the midlet's display, preloaded with the current text and
   * limit; its OK and back commands go to a CommandHandler that holds this field and the box. Mode
   * 2 uses constraint 65536, mode 1 uses 2, and all other modes use 0.
   */
  public final void openTextBox() {
    this.okCommand = new Command(StringConstants.okLabel, 4, 0);
    TextBox textBox = new TextBox(this.title, "", this.maxLength, 0);
    textBox.addCommand(this.okCommand);
    textBox.addCommand(new Command(backLabel, 3, 0));
    textBox.setCommandListener(new CommandHandler(this, textBox));

    try {
      if (this.inputMode == 2) {
        textBox.setConstraints(65536);
      } else if (this.inputMode == 1) {
        textBox.setConstraints(2);
      } else {
        textBox.setConstraints(0);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    textBox.setString(this.text);
    textBox.setMaxSize(this.maxLength);
    Display.getDisplay(midlet).setCurrent(textBox);
  }

  /**
   * Keeps the cursor inside the field and scrollOffset at or below zero. Example: with width 100
   * and 150 pixels of text before the cursor, 150 is at least 88, so the offset becomes 100 - 10 -
   * 150 - 8 = -68 and the cursor lands at 82.
   */
  private void updateScroll() {
    if (this.inputMode == 2) {
      this.displayText = this.maskedText;
    } else {
      this.displayText = this.text;
    }
    // Once scrolling would leave a gap past the end of the text, the whole text is right-aligned
    // 10 pixels from the edge.
    if (this.scrollOffset < 0
        && Fonts.fontBanner.measureWidth(this.displayText.substring(0)) + this.scrollOffset < this.width - 4 - 13) {
      this.scrollOffset = this.width - 10 - Fonts.fontBanner.measureWidth(this.displayText.substring(0));
    }
    if (this.scrollOffset
        + Fonts.fontBanner.measureWidth(this.displayText.substring(0, this.cursorPos)) <= 0) {
      // A cursor at or left of the origin is placed 40 pixels in.
      this.scrollOffset = -Fonts.fontBanner.measureWidth(this.displayText.substring(0, this.cursorPos));
      this.scrollOffset += 40;
    } else if (this.scrollOffset
        + Fonts.fontBanner.measureWidth(this.displayText.substring(0, this.cursorPos)) >= this.width - 12) {
      this.scrollOffset = this.width - 10
          - Fonts.fontBanner.measureWidth(this.displayText.substring(0, this.cursorPos)) - 8;
    }
    // Text never starts to the right of its origin, so short text stays left-aligned.
    if (this.scrollOffset > 0) {
      this.scrollOffset = 0;
    }
  }

  @Override
  public final void onEvent(int eventId, Object eventValue) {
    switch (eventId) {
      case 1000:
        this.deleteChar();
    }
  }

  /**
   * In modes 2 and 3 only ASCII letters and digits are accepted, while other modes take any code;
   * the character is inserted only while the text is under maxLength, and the cursor then
   * advances.
   */
  private void insertChar(int charCode) {
    if ((this.inputMode != 2 && this.inputMode != 3)
        || (charCode >= 48 && charCode <= 57) || (charCode >= 65 && charCode <= 90)
        || (charCode >= 97 && charCode <= 122)) {
      if (this.text.length() < this.maxLength) {
        String updated = this.text.substring(0, this.cursorPos) + (char) charCode;
        if (this.cursorPos < this.text.length()) {
          updated += this.text.substring(this.cursorPos, this.text.length());
        }
        this.text = updated;
        this.cursorPos++;
        this.updateMaskedText();
        this.updateScroll();
      }
    }
  }

  static {
    // initStrings has to run first, so the key strings are filled in before the tables below copy
    // them.
    TextEntryField.initStrings();
    multiTapLimitIndex = 2;
    multiTapLimits = new int[3];
    lineHeight = 0;
    charTable = new String[] { " 0", key1Chars, key2Chars, key3Chars, key4Chars, key5Chars, key6Chars, key7Chars,
        key8Chars, key9Chars, "*", "#" };
    symbolTable = new String[] { "0", "1", symbols2, symbols3, symbols4, key5Chars, symbols6, key7Chars, symbols8, symbols9,
        "0", "0" };
    String[] v4 = new String[] { stringTable1, stringTable2, stringTable3, stringTable4 };
    repeatKey = 11;
    int[][] tables = {};
    new SyncList();
  }

  /**
   * decodeBytes returns an empty string when a checksum fails, so the tables can hold empty
   * entries, and handleKey inserts those keys as their own codes.
   */
  private static void initStrings() {
    backLabel = TextEntryField.decodeBytes(new byte[] {});
    unlockKey = TextEntryField.decodeBytes(new byte[] {});
    unlockKey = unlockKey.length() == 0 ? "TextEntryField.unlockKey" : unlockKey; // a hidden store name: the store is named after its field
    key1Chars = TextEntryField.decodeBytes(new byte[] {});
    key2Chars = TextEntryField.decodeBytes(new byte[] {});
    key3Chars = TextEntryField.decodeBytes(new byte[] {});
    key4Chars = TextEntryField.decodeBytes(new byte[] { 50, 89, 12, 22, -20, 19, -48, -59, 124, 20, 120, -34, 126, -35, 102, 0, 49, 94, 56 });
    key5Chars = TextEntryField.decodeBytes(new byte[] {});
    key6Chars = TextEntryField.decodeBytes(new byte[] {});
    key7Chars = TextEntryField.decodeBytes(new byte[] {});
    key8Chars = TextEntryField.decodeBytes(new byte[] {});
    key9Chars = TextEntryField.decodeBytes(new byte[] {});
    symbols2 = TextEntryField.decodeBytes(new byte[] {});
    symbols3 = TextEntryField.decodeBytes(new byte[] {});
    symbols4 = TextEntryField.decodeBytes(new byte[] {});
    symbols6 = TextEntryField.decodeBytes(new byte[] {});
    symbols8 = TextEntryField.decodeBytes(new byte[] {});
    symbols9 = TextEntryField.decodeBytes(new byte[] {});
    stringTable1 = TextEntryField.decodeBytes(new byte[] {});
    stringTable2 = TextEntryField.decodeBytes(new byte[] { -44, 87, -10, 0, 66 });
    stringTable3 = TextEntryField.decodeBytes(new byte[] {});
    stringTable4 = TextEntryField.decodeBytes(new byte[] {});
  }

  /**
   * Limits later insertions and the size of the native box; text that is already longer is kept as
   * it is.
   */
  public final void setMaxLength(int maxChars) {
    this.maxLength = maxChars;
  }
}
