/*
 * Runs the account screen shown before play, with a login mode of two edit fields (name and a
 * second field) and a registration mode that adds a confirmation field and a referral field. The
 * constructor lays out the fields and soft buttons, and show() or enterExtendedMode() then reloads
 * the background level and resets the menu state. Each frame, tick() animates the fields and
 * reassigns the soft buttons, handleInput() and onKey() move focus and route keys, and paint()
 * draws the panel and hint text. Menu choices come back through onAction() as numeric codes, which
 * validate input, write record-store options, or hand the entered text to ServerActions.
 */
package game2;

import javax.microedition.lcdui.Image;

public final class RegistrationScreen extends GameScreen2 implements Callback {
    /**
     * Every static String below is produced once, at class load, by decodeString2 in the static
     * block.
     */
    private static String referralFieldTitle;
    private static String requestTarget;
    private static String externalUrl;
    private static String optionKey;
    private static String offOptionLabel;
    private static String onOptionLabel;
    private static String animationsKey;
    private static String referralFieldLabel;
    /**
     * Index into StringTable.tips for the rotating hint text; below zero, tick() does no rotation.
     */
    private int tipIndex;
    private static String exitPrompt;
    /**
     * Wrapped lines of the current tip, painted in place of the form while GameScreen.overlay is
     * set.
     */
    private String[] lines;
    public static String sharedString;
    private EditField nameField;
    private EditField passwordField;
    private EditField confirmField;
    private EditField referralField;
    /**
     * Vertical position that currentY eases toward in tick(), chosen from screen height in the
     * constructor.
     */
    private int targetOffset;
    /**
     * bounceOffset, bounceSpeed, bounceDirection and bounceVelocity together drive the damped
     * bounce that tick() steps each frame.
     */
    private int bounceOffset;
    public static boolean enabled;
    private int bounceSpeed;
    private int fieldY;
    /**
     * Focus index from 0 to 3, in the order name, second field, confirmation, referral;
     * handleInput() wraps it at both ends.
     */
    private int focusedField;
    /**
     * Set by the constructor, so getInstance() returns the most recently built screen and null
     * before any is built.
     */
    private static RegistrationScreen instance;
    private MenuItem exitCommand;
    private MenuItem playCommand;
    private MenuItem extendedCommand;
    private MenuItem toggleCommand;
    private int currentY;
    /**
     * Used as the width of every edit field, not as a top coordinate.
     */
    private int fieldTop;
    public static Image logoImage = Image.createRGBImage(new int[] {0}, 1, 1, true); // missing art: blank until StartScreen loads the logo
    private static String defaultNamePrefix;
    /**
     * Local on/off flag that only changes the toggle button's label; saveSoundSetting writes the
     * stored setting separately.
     */
    private boolean soundOn;
    private static String deviceIdKey;
    /**
     * False for the two-field login form, true for the four-field registration form; painting,
     * ticking and key routing check it.
     */
    private boolean extendedMode;
    private int bounceDirection;
    private int bounceVelocity;
    private static String registerPrompt;
    /**
     * Text from the input form, held between the confirmation menu and the 200421 or 200422 reply.
     */
    private String pendingName;
    private static String extendedTitle;
    private static String sharedStringValue;
    
    static {
        // Decoding happens once here so that every later use reads a ready string.
        RegistrationScreen.deviceIdKey = decodeString2(new byte[] {});
        if (deviceIdKey.length() == 0) deviceIdKey = "deviceId"; // hidden store name: a name of its own, apart from the others
        RegistrationScreen.extendedTitle = decodeString2(new byte[] {});
        RegistrationScreen.referralFieldTitle = decodeString2(new byte[] {});
        RegistrationScreen.defaultNamePrefix = decodeString2(new byte[] {});
        RegistrationScreen.animationsKey = decodeString2(new byte[] {});
        if (animationsKey.length() == 0) animationsKey = "RegistrationScreen.animations"; // hidden store name: a name of its own, apart from the others
        RegistrationScreen.referralFieldLabel = decodeString2(new byte[] {});
        RegistrationScreen.externalUrl = decodeString2(new byte[] {});
        RegistrationScreen.optionKey = decodeString2(new byte[] { 117, 77, 53, -11, -102, -74, -1, 35, 125, 97, 0, -12 });
        if (optionKey.length() == 0) optionKey = "RegistrationScreen.optionKey"; // hidden store name: a name of its own, apart from the others
        RegistrationScreen.offOptionLabel = decodeString2(new byte[] {});
        RegistrationScreen.onOptionLabel = decodeString2(new byte[] {});
        RegistrationScreen.registerPrompt = decodeString2(new byte[] {});
        RegistrationScreen.requestTarget = decodeString2(new byte[] { 113, 72, 48, -94, -46, -28, 62, 47, 122, 28, -4, 2, -115, -15, 96, 127, -84, -108, -67, 125, -44, -77, -87, 85, 103, 95, 46, -51, 62, 34, 99, 32, -34, -44, 42, 66, 0, 5, -114, -115, 23, 48, -125, -90, 37, 46, -77, -32, -49, 40, -35, 79, 10, 90, 10, -66, -6, -50, 127, 104, 26, -50, 106 });
        RegistrationScreen.exitPrompt = decodeString2(new byte[] {});
        RegistrationScreen.sharedStringValue = decodeString2(new byte[] {});
        // Publishes the decoded value through the public field for use outside this class.
        RegistrationScreen.sharedString = RegistrationScreen.sharedStringValue;
        new SyncVector();
    }
    
    public RegistrationScreen() {
        this.soundOn = false;
        this.extendedMode = false;
        this.tipIndex = -1;
        this.bounceSpeed = 2;
        this.bounceVelocity = 0;
        this.bounceOffset = -40;
        this.bounceDirection = 1;
        this.pendingName = "";
        RegistrationScreen.instance = this;
        this.extendedMode = false;
        // Picks a background level from the clock, 0 to 8, with 5 and 6 replaced by 4. For
        // example, a clock value of 14 gives 14 % 9 = 5, which becomes 4.
        if ((Config.menuLevel = (byte)(System.currentTimeMillis() % 9L)) == 5 || Config.menuLevel == 6) {
            Config.menuLevel = 4;
        }
        World.setMenuMode(true);
        // Start of the horizontal background scroll that tick() advances and wraps.
        World.scrollX = 100;
        if (GameScreen.screenHeight > 200) {
            this.targetOffset = GameScreen.centerY - 80;
        }
        else {
            this.targetOffset = GameScreen.centerY - 65;
        }
        this.currentY = -50;
        // The field width is the screen width less 30, clamped to 135..155. A 176-pixel screen
        // gives 146, and a 240-pixel screen gives 210, which is clamped to 155.
        this.fieldTop = GameScreen.screenWidth - 30;
        if (this.fieldTop < 135) {
            this.fieldTop = 135;
        }
        if (this.fieldTop > 155) {
            this.fieldTop = 155;
        }
        // First field's top edge; on screens 160 pixels high or less it is fixed at 20. Each later
        // field adds 35 to fieldY, so the four fields sit at fieldY, +35, +70 and +105.
        this.fieldY = GameScreen.centerY - GameScreen2.topMargin - 5;
        if (GameScreen.screenHeight <= 160) {
            this.fieldY = 20;
        }
        (this.nameField = new EditField()).title = StringTable.errorText;
        // centerX - 77 puts the left edge at the same x for all four fields.
        this.nameField.left = GameScreen.centerX - 20 - 57;
        this.nameField.top = this.fieldY;
        this.nameField.width = this.fieldTop;
        this.nameField.height = GameScreen2.topMargin + 2;
        this.nameField.focused = true;
        // Name and referral fields use input mode 3, and the two secret fields use mode 2.
        this.nameField.setInputMode(3);
        // These static assignments are shared by every EditField, so they need to be set only once
        // here.
        EditField.midlet = GameMidlet.instance;
        EditField.renderer = GameCanvas.instance;
        (this.passwordField = new EditField()).title = StringTable.okText;
        this.passwordField.left = GameScreen.centerX - 20 - 57;
        this.passwordField.top = this.fieldY = this.fieldY + 35;
        this.passwordField.width = this.fieldTop;
        this.passwordField.height = GameScreen2.topMargin + 2;
        this.passwordField.focused = false;
        this.passwordField.setInputMode(2);
        (this.confirmField = new EditField()).title = StringTable.confirmFieldTitle;
        this.confirmField.left = GameScreen.centerX - 20 - 57;
        this.confirmField.top = this.fieldY = this.fieldY + 35;
        this.confirmField.width = this.fieldTop;
        this.confirmField.height = GameScreen2.topMargin + 2;
        this.confirmField.focused = false;
        this.confirmField.setInputMode(2);
        (this.referralField = new EditField()).title = RegistrationScreen.referralFieldTitle;
        this.referralField.left = GameScreen.centerX - 20 - 57;
        this.referralField.top = this.fieldY = this.fieldY + 35;
        this.referralField.width = this.fieldTop;
        this.referralField.height = GameScreen2.topMargin + 2;
        this.referralField.focused = false;
        this.referralField.setInputMode(3);
        this.soundOn = true;
        // A stored player name that starts with the default prefix counts as generated, so both
        // fields stay blank; any other name, with the stored server name, pre-fills the first two
        // fields.
        if (MenuScreen2.playerName != null) {
            if (MenuScreen2.playerName.startsWith(RegistrationScreen.defaultNamePrefix)) {
                this.nameField.setText("");
                this.passwordField.setText("");
            }
            else {
                this.nameField.setText(MenuScreen2.playerName);
                this.passwordField.setText(MenuScreen2.serverName);
            }
        }
        // Focus starts on the name field, matching nameField.focused set above.
        this.focusedField = 0;
        this.playCommand = new MenuItem(StringTable.proceedLabel, this, 2000, null);
        this.toggleCommand = new MenuItem(StringTable.toggleOffLabel, this, 2001, null);
        this.extendedCommand = new MenuItem(StringTable.registerLabel, this, 2002, null);
        new MenuItem(StringTable.optionLabel, this, 2004, null);
        if (!this.extendedMode) {
            this.exitCommand = new MenuItem(StringTable.optionLabel, this, 1004, null);
            this.leftButton = this.exitCommand;
        }
        else {
            this.exitCommand = new MenuItem(StringTable.backLabel, this, 20051, null);
            this.leftButton = this.exitCommand;
        }
        // Wide touch screens have no centre button, and the play command moves to the right;
        // otherwise play is in the centre and the right button edits the name field.
        if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
            this.centerButton = null;
            this.rightButton = this.playCommand;
        }
        else {
            this.centerButton = this.playCommand;
            this.rightButton = this.nameField.menuItem;
        }
    }
    
    @Override
    public final void show() {
        // A device id is generated and stored only on the first show, when none is stored yet;
        // later shows keep it.
        if (RecordStorage.readString(RegistrationScreen.deviceIdKey) == null) {
            RecordStorage.writeString(RegistrationScreen.deviceIdKey, MenuScreen2.generateDeviceId());
        }
        this.currentY = -50;
        this.extendedMode = false;
        World.viewHeight = GameScreen.screenHeight;
        // Level 2 is swapped for level 0; any other level id loads the menu level picked in the
        // constructor.
        if (GameScreen.levelId == 2) {
            GameScreen.loadLevel(0);
        }
        else {
            GameScreen.loadLevel(Config.menuLevel);
        }
        // The superclass show() runs after the level load and before the state resets below.
        super.show();
        if (World.activeObject != null) {
            World.activeObject = null;
        }
        if (GameScreen.messageQueue != null) {
            GameScreen.messageQueue = new ScrollMenu();
        }
        GameScreen.animationsOn = false;
        // Replaces the left button with the options menu, returning from a registration-mode title
        // to login mode.
        this.exitCommand = new MenuItem(StringTable.optionLabel, this, 1004, null);
        this.leftButton = this.exitCommand;
        // Removes the entities that loadLevel may have added, leaving only the background.
        World.entities.removeAllElements();
    }
    
    @Override
    public final void handleInput() {
        // Key index 2 moves focus back and key index 8 moves it forward, wrapping between 0 and 3.
        if (GameScreen.keyPressedState[2]) {
            --this.focusedField;
            if (this.focusedField < 0) {
                this.focusedField = 3;
            }
        }
        else if (GameScreen.keyPressedState[8]) {
            ++this.focusedField;
            if (this.focusedField > 3) {
                this.focusedField = 0;
            }
        }
        // Focus flags are set only when a key actually moved focus. In login mode, indices 2 and 3
        // unfocus both visible fields without focusing a hidden one.
        if (GameScreen.keyPressedState[2] || GameScreen.keyPressedState[8]) {
            GameScreen.clearKeys();
            if (this.focusedField == 1) {
                this.nameField.focused = false;
                this.passwordField.focused = true;
                this.confirmField.focused = false;
                this.referralField.focused = false;
                this.rightButton = this.passwordField.menuItem;
            }
            else if (this.focusedField == 0) {
                this.nameField.focused = true;
                this.passwordField.focused = false;
                this.confirmField.focused = false;
                this.referralField.focused = false;
                this.rightButton = this.nameField.menuItem;
            }
            else {
                this.nameField.focused = false;
                this.passwordField.focused = false;
                if (this.extendedMode) {
                    if (this.focusedField == 2) {
                        this.confirmField.focused = true;
                        this.referralField.focused = false;
                        this.rightButton = this.confirmField.menuItem;
                    }
                    else if (this.focusedField == 3) {
                        this.referralField.focused = true;
                        this.confirmField.focused = false;
                        this.rightButton = this.referralField.menuItem;
                    }
                }
            }
        }
        // Touch picks a field by its bounds. In login mode, an 80x20 area 20 pixels left of the
        // name field at centerY + 40 flips soundOn and sets focus to 2, which turns the centre
        // button into the toggle in tick().
        if (GameScreen.pointerHeld) {
            if (GameScreen.isTouchedIn(this.nameField.left, this.nameField.top, this.nameField.width, this.nameField.height)) {
                this.focusedField = 0;
            }
            else if (GameScreen.isTouchedIn(this.passwordField.left, this.passwordField.top, this.passwordField.width, this.passwordField.height)) {
                this.focusedField = 1;
            }
            else {
                if (this.extendedMode) {
                    if (GameScreen.isTouchedIn(this.confirmField.left, this.confirmField.top, this.confirmField.width, this.confirmField.height)) {
                        this.focusedField = 2;
                    }
                    else if (GameScreen.isTouchedIn(this.referralField.left, this.referralField.top, this.referralField.width, this.referralField.height)) {
                        this.focusedField = 3;
                    }
                }
                else if (GameScreen.isTouchedIn(this.nameField.left - 20, GameScreen.centerY + 40, 80, 20)) {
                    this.soundOn = !this.soundOn;
                    this.focusedField = 2;
                }
            }
        }
        super.handleInput();
        // Keys are cleared after the superclass has handled them, so the same press is not handled
        // again next frame.
        GameScreen.clearKeys();
    }
    
    @Override
    public final void onKey(final int i) {
        // Each key goes to the first focused field only; the confirmation and referral fields
        // receive keys only in registration mode.
        if (this.nameField.focused) {
            this.nameField.handleKey(i);
        }
        else if (this.passwordField.focused) {
            this.passwordField.handleKey(i);
        }
        else if (this.extendedMode && this.confirmField.focused) {
            this.confirmField.handleKey(i);
        }
        else if (this.extendedMode && this.referralField.focused) {
            this.referralField.handleKey(i);
        }
        super.onKey(i);
    }
    
    @Override
    public final void paint(final ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        // The logo sits 45 pixels above the name field, 5 pixels lower on screens 220 pixels high
        // or less.
        int logoY = this.nameField.top - 45;
        if (GameScreen.screenHeight <= 220) {
            logoY += 5;
        }
        // With no overlay the form is drawn. With an overlay only the tip lines are drawn, at
        // 10-pixel spacing, so the overlay drawn by super.paint stays readable.
        if (GameScreen.overlay == null) {
            if (this.extendedMode) {
                // The frame is 150 pixels tall for four fields and 90 for two, starting 15 pixels
                // above the name field.
                PanelDrawer.drawFilledFrame(GameScreen.centerX - 85, this.nameField.top - 15, 170, 150, g);
            }
            else {
                PanelDrawer.drawFilledFrame(GameScreen.centerX - 85, this.nameField.top - 15, 170, 90, g);
            }
            if (GameScreen.screenHeight > 160 && RegistrationScreen.logoImage != null) {
                g.drawImage(RegistrationScreen.logoImage, GameScreen.centerX, logoY - 2, 3);
            }
            this.nameField.paint(g);
            this.passwordField.paint(g);
            if (this.extendedMode) {
                this.confirmField.paint(g);
                this.referralField.paint(g);
            }
            // Restores the full clip, which the field painting may have narrowed, before the hint
            // text is drawn.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // On screens wider than 200, hints are drawn inside empty fields, in footerFont when
            // the field is focused and symbolFont when it is not. Narrower screens draw short
            // labels 35 pixels to the left of the field instead.
            if (GameScreen.screenWidth > 200) {
                if (this.nameField.getText().equals("")) {
                    if (!this.nameField.focused) {
                        BitmapFont.symbolFont.drawText(g, StringTable.errorText, this.nameField.left + 5, this.nameField.top + 7, 0);
                    }
                    else {
                        BitmapFont.footerFont.drawText(g, StringTable.errorText, this.nameField.left + 5, this.nameField.top + 7, 0);
                    }
                }
                if (this.passwordField.getText().equals("")) {
                    if (!this.passwordField.focused) {
                        BitmapFont.symbolFont.drawText(g, StringTable.okText, this.passwordField.left + 5, this.passwordField.top + 7, 0);
                    }
                    else {
                        BitmapFont.footerFont.drawText(g, StringTable.okText, this.passwordField.left + 5, this.passwordField.top + 7, 0);
                    }
                }
                if (this.extendedMode) {
                    if (this.confirmField.getText().equals("")) {
                        if (!this.confirmField.focused) {
                            BitmapFont.symbolFont.drawText(g, StringTable.confirmPrefix, this.confirmField.left + 5, this.confirmField.top + 7, 0);
                            BitmapFont.symbolFont.drawText(g, StringTable.okText, this.confirmField.left + 50, this.confirmField.top + 7, 0);
                        }
                        else {
                            BitmapFont.footerFont.drawText(g, StringTable.confirmPrefix, this.confirmField.left + 5, this.confirmField.top + 7, 0);
                            BitmapFont.footerFont.drawText(g, StringTable.okText, this.confirmField.left + 50, this.confirmField.top + 7, 0);
                        }
                    }
                    if (this.referralField.getText().equals("")) {
                        if (!this.referralField.focused) {
                            BitmapFont.symbolFont.drawText(g, RegistrationScreen.referralFieldLabel, this.referralField.left + 5, this.referralField.top + 5, 0);
                        }
                        else {
                            BitmapFont.footerFont.drawText(g, RegistrationScreen.referralFieldLabel, this.referralField.left + 5, this.referralField.top + 5, 0);
                        }
                    }
                }
            }
            else {
                if (this.nameField.getText().equals("")) {
                    BitmapFont.symbolFont.drawText(g, StringTable.nameShortLabel, this.nameField.left - 35, this.nameField.top + 7, 0);
                }
                if (this.passwordField.getText().equals("")) {
                    BitmapFont.symbolFont.drawText(g, StringTable.passwordShortLabel, this.passwordField.left - 35, this.passwordField.top + 7, 0);
                }
                if (this.extendedMode) {
                    BitmapFont.symbolFont.drawText(g, StringTable.confirmShortLabel, this.confirmField.left - 35, this.confirmField.top - 1, 0);
                    BitmapFont.symbolFont.drawText(g, StringTable.passwordShortLabel, this.confirmField.left - 35, this.confirmField.top + 13, 0);
                    BitmapFont.symbolFont.drawText(g, RegistrationScreen.referralFieldLabel, this.referralField.left - 35, this.referralField.top + 5, 0);
                }
            }
        }
        else if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                BitmapFont.captionFont.drawTextShadow(g, this.lines[i], GameScreen.screenWidth / 2, this.nameField.top - 15 + i * 10, 2, BitmapFont.footerFont);
            }
        }
        super.paint(g);
    }
    
    private static void saveSoundSetting(final boolean value) {
        // Applies the setting at once and stores it as 1 for on and 2 for off.
        GameScreen.animationsOn = value;
        RecordStorage.writeByte(RegistrationScreen.animationsKey, value ? 1 : 2);
    }
    
    @Override
    public final void leave() {
        super.leave();
    }
    
    private void startWithName(final String name) {
        // Selects the first entry, shows two alerts in turn and reports status 3 before sending.
        // The name, the second field and the referral text go out in one call after the client
        // info.
        GameMidlet.activeEntry = GameMidlet.entries[0];
        GameScreen.showAlert(StringTable.waitText);
        GameScreen.sendStatus(3);
        GameScreen.showAlert(StringTable.registerWaitText);
        ServerActions.getInstance().sendClientInfo();
        ServerActions.getInstance().sendTripleText(name, this.passwordField.getText(), this.referralField.getText());
    }
    
    // Decodes an obfuscated string; returns an empty string when the checksum does not match.
    private static String decodeString2(final byte[] data) {
        // The last two bytes of the input are a checksum, so the input needs at least two bytes,
        // and n is the length of the payload.
        final int n = data.length - 2;
        final byte[] key = {};
        if (key.length == 0) return "";
        final byte[] decoded = new byte[n];
        for (int i = 0; i < n; ++i) {
            // Each payload byte is XORed with (i * 13) & 0xFF and with key[(i * 7 + 3) & 15], then
            // key[i & 15] is subtracted, all modulo 256. For i = 2 that means XOR with 26 and
            // key[1], then minus key[2].
            decoded[i] = (byte)(((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < n; ++j) {
            // The rolling hash is h = h * 31 + byte, kept to 16 bits. For the payload bytes 65 and
            // 66 it gives 65 and then 2081.
            checksum = (checksum * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        // The stored checksum is big-endian: 2081 would have to be stored as the bytes 8 and 33.
        if (checksum != (((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF))) {
            return "";
        }
        try {
            // The payload is read as UTF-8; a decoding failure also gives an empty string.
            return new String(decoded, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    @Override
    public final void tick() {
        // The background scrolls one pixel per tick and wraps back to 100 after 3 * width + 100,
        // which is 820 on a 240-pixel screen.
        if (++World.scrollX > GameScreen.screenWidth * 3 + 100) {
            World.scrollX = 100;
        }
        this.nameField.tick();
        this.passwordField.tick();
        if (this.extendedMode) {
            this.confirmField.tick();
            this.referralField.tick();
        }
        if (this.targetOffset != this.currentY) {
            // Eases toward the target by half the remaining gap each frame. From -50 toward 40,
            // the gap of 90 moves currentY to -5, then the gap of 45 moves it to 17.
            this.currentY += this.targetOffset - this.currentY >> 1;
        }
        // The soft buttons are reassigned every frame from the mode and focus, overriding any set
        // elsewhere. On non-touch screens, focus index 2 in login mode shows the toggle command
        // labelled with soundOn.
        if (GameScreen.touchEnabled) {
            this.centerButton = null;
            if (this.extendedMode) {
                this.rightButton = this.extendedCommand;
            }
            else {
                this.rightButton = this.playCommand;
            }
        }
        else if (this.extendedMode) {
            this.centerButton = this.extendedCommand;
        }
        else if (this.focusedField == 2) {
            this.centerButton = this.toggleCommand;
            if (this.soundOn) {
                this.toggleCommand.label = StringTable.toggleOnLabel;
            }
            else {
                this.toggleCommand.label = StringTable.toggleOffLabel;
            }
        }
        else {
            this.centerButton = this.playCommand;
        }
        // The bounce runs only while velocity is non-negative. With the start values it goes -40,
        // -38, -34, -28, -20, -10, then 2; passing zero flips direction and cuts velocity from 14
        // to 10. It then falls back to -28, where velocity reaches 0 and direction flips again.
        if (this.bounceVelocity >= 0) {
            this.bounceOffset += this.bounceDirection * this.bounceVelocity;
            this.bounceVelocity += this.bounceDirection * this.bounceSpeed;
            if (this.bounceVelocity <= 0) {
                this.bounceDirection = -this.bounceDirection;
            }
            if (this.bounceOffset > 0) {
                this.bounceDirection = -this.bounceDirection;
                this.bounceVelocity -= 2 * this.bounceSpeed;
            }
        }
        // Every 100th frame the next tip is wrapped to the screen width less 40, wrapping to the
        // first tip after the last.
        if (this.tipIndex >= 0 && GameScreen.frameCount % 100 == 0) {
            ++this.tipIndex;
            if (this.tipIndex >= StringTable.tips.length) {
                this.tipIndex = 0;
            }
            this.lines = BitmapFont.captionFont.wrapToArray(StringTable.tips[this.tipIndex], GameScreen.screenWidth - 40);
        }
    }
    
    public static RegistrationScreen getInstance() {
        return RegistrationScreen.instance;
    }
    
    public final void enterExtendedMode(final boolean flag) {
        // Repeats the show() reset in registration mode. The left button becomes the registration
        // title with code 20051 instead of the options menu.
        this.extendedMode = true;
        this.currentY = -50;
        World.viewHeight = GameScreen.screenHeight;
        if (GameScreen.levelId == 2) {
            GameScreen.loadLevel(0);
        }
        else {
            GameScreen.loadLevel(Config.menuLevel);
        }
        super.show();
        if (World.activeObject != null) {
            World.activeObject = null;
        }
        if (GameScreen.messageQueue != null) {
            GameScreen.messageQueue = new ScrollMenu();
        }
        GameScreen.animationsOn = false;
        this.exitCommand = new MenuItem(RegistrationScreen.extendedTitle, this, 20051, null);
        this.leftButton = this.exitCommand;
    }
    
    @Override
    public final void onAction(final int i, final Object obj) {
        switch (i) {
            case 1005: {
                // The settings menu offers off (3000) and on (3001), which both go through
                // saveSoundSetting.
                GameScreen.showMenu(StringTable.settingTitle, new MenuItem(RegistrationScreen.offOptionLabel, this, 3000, null), new MenuItem(RegistrationScreen.onOptionLabel, this, 3001, null));
                break;
            }
            case 3000: {
                saveSoundSetting(false);
                GameScreen.clearPanels();
                break;
            }
            case 3001: {
                saveSoundSetting(true);
                GameScreen.clearPanels();
                break;
            }
            case 1002: {
                // Switches to the four-field form with focus back on the name field, and makes the
                // left button a back command (10021) that returns to login mode.
                this.extendedMode = true;
                this.confirmField.focused = false;
                this.referralField.focused = false;
                this.passwordField.focused = false;
                this.nameField.focused = true;
                this.rightButton = this.nameField.menuItem;
                this.leftButton = new MenuItem(StringTable.backLabel, this, 10021, null);
                break;
            }
            case 10021: {
                this.extendedMode = false;
                this.confirmField.focused = false;
                this.passwordField.focused = false;
                this.nameField.focused = true;
                this.rightButton = this.nameField.menuItem;
                this.leftButton = this.exitCommand;
                break;
            }
            case 2002: {
                // Checks run in this order: empty name, any character EditField.isAlphanumeric
                // rejects, empty second field, empty confirmation, name shorter than 5, and second
                // field not equal to confirmation. For example, "abc" passes the character check
                // but fails on length.
                if (this.nameField.getText().equals("")) {
                    GameScreen.showMessage(StringTable.emptyNameMessage);
                    break;
                }
                final char[] charArray = this.nameField.getText().toCharArray();
                for (int j = 0; j < charArray.length; ++j) {
                    if (!EditField.isAlphanumeric(charArray[j])) {
                        GameScreen.showMessage(StringTable.invalidNameMessage);
                        return;
                    }
                }
                if (this.passwordField.getText().equals("")) {
                    GameScreen.showMessage(StringTable.emptyPasswordMessage);
                    break;
                }
                if (this.confirmField.getText().equals("")) {
                    GameScreen.showMessage(StringTable.emptyConfirmMessage);
                    break;
                }
                if (this.confirmField.getText().equals("")) {}
                if (this.nameField.getText().length() < 5) {
                    GameScreen.showMessage(StringTable.shortNameMessage);
                    break;
                }
                if (!this.passwordField.getText().equals(this.confirmField.getText())) {
                    GameScreen.showMessage(StringTable.passwordMismatchMessage);
                    break;
                }
                // A filled referral field gets a confirmation dialog naming the player (4000);
                // without one, a plain accept menu (4001) is shown. Both end in startWithName.
                if (!this.referralField.getText().equals("")) {
                    GameScreen.dialog.setMessageAndButtons(StringTable.registerMessageParts[0] + " " + this.nameField.getText() + ", " + StringTable.registerMessageParts[1], new MenuItem(StringTable.yesLabel, this, 4000, null), null, new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
                    GameScreen.overlay = GameScreen.dialog;
                    break;
                }
                GameScreen.showMenu(RegistrationScreen.registerPrompt, new MenuItem(StringTable.acceptLabel, this, 4001, null), new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
                break;
            }
            case 4000: {
                this.startWithName(this.nameField.getText());
                break;
            }
            case 4001: {
                this.startWithName(this.nameField.getText());
                break;
            }
            case 2001: {
                if (this.soundOn) {
                    this.soundOn = false;
                    break;
                }
                this.soundOn = true;
                break;
            }
            case 2000: {
                // The name and second field are passed to MenuScreen2 only when both are filled,
                // but the scoreboard is shown either way.
                if (!this.nameField.getText().equals("") && !this.passwordField.getText().equals("")) {
                    MenuScreen2.pendingName = this.nameField.getText();
                    MenuScreen2.pendingServer = this.passwordField.getText();
                }
                GameScreen.scoreboard.show();
                break;
            }
            case 2003: {
                GameMidlet.request(RegistrationScreen.requestTarget);
                break;
            }
            case 2004: {
                GameScreen.inputForm.show(StringTable.inputTitle, new MenuItem(StringTable.proceedLabel, this, 20041, null), 0);
                break;
            }
            case 1006: {
                GameScreen.showMenu(StringTable.exitQuestion, new MenuItem(StringTable.yesLabel, this, 10061, null), new MenuItem(StringTable.cancelLabel, GameScreen.getInstance(), 8882, null));
                break;
            }
            case 1009: {
                RecordStorage.clearAll();
                break;
            }
            case 1003: {
                try {
                    GameMidlet.instance.platformRequest(RegistrationScreen.externalUrl);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 1004: {
                // Builds the options list. The stored-option toggle appears only on non-touch
                // screens, as disable when the stored byte is 1 and enable for any other value.
                // The extra entries are added only while this screen is current.
                final SyncVector items = new SyncVector();
                final int storedValue = RecordStorage.readByte(RegistrationScreen.optionKey);
                if (!GameScreen.touchEnabled) {
                    if (storedValue == 1) {
                        items.addElement(new MenuItem(StringTable.disableOptionLabel, this, 10041, null));
                    }
                    else {
                        items.addElement(new MenuItem(StringTable.enableOptionLabel, this, 10042, null));
                    }
                }
                items.addElement(new MenuItem(StringTable.exitLabel, this, 1006, null));
                if (GameScreen.currentScreen == this) {
                    items.addElement(new MenuItem(StringTable.clearDataLabel, this, 1009, null));
                    // the screen's other jobs: register, the name request, the animations, the two addresses
                    items.addElement(new MenuItem(StringTable.registerLabel, this, 1002, null));
                    items.addElement(new MenuItem(StringTable.optionLabel, this, 2004, null));
                    items.addElement(new MenuItem(StringTable.settingTitle, this, 1005, null));
                    items.addElement(new MenuItem(StringTable.optionLabel, this, 2005, null));
                    items.addElement(new MenuItem(StringTable.optionLabel, this, 1003, null));
                }
                GameScreen.messageQueue.setItems(items);
                break;
            }
            case 20041: {
                // The entered text is kept in pendingName so that the confirmation reply (200421
                // or 200422) can use it after the panels are cleared.
                this.pendingName = GameScreen.inputForm.field.getText().toString();
                GameScreen.clearPanels();
                if (this.pendingName.equals("")) {
                    GameScreen.showMessage(StringTable.emptyNameMessage);
                    break;
                }
                GameScreen.showMenu(StringTable.inputConfirmPrompt, new MenuItem(StringTable.continueLabel, this, 200421, null), new MenuItem(StringTable.cancelLabel, this, 200422, null));
                break;
            }
            case 200421: {
                GameScreen.clearPanels();
                // The same alert pattern as startWithName, but with status 1 and only the session
                // text sent.
                final String s = this.pendingName;
                GameMidlet.activeEntry = GameMidlet.entries[0];
                GameScreen.showAlert(StringTable.waitText);
                GameScreen.sendStatus(1);
                GameScreen.showAlert(StringTable.requestWaitText);
                ServerActions.getInstance().sendSessionText(s);
                break;
            }
            case 200422: {
                GameScreen.showMessage(StringTable.join(StringTable.inputDeclinedFormat, this.pendingName));
                break;
            }
            case 10061: {
                GameScreen.clearPanels();
                // Stores -1 through TitleScreen before the MIDlet is told it is destroyed.
                TitleScreen.storeValue(-1);
                GameMidlet.instance.notifyDestroyed();
                break;
            }
            case 10041: {
                // Disable writes 0 and enable writes 1, so only a stored 1 makes the menu offer
                // disable next time.
                RecordStorage.writeByte(RegistrationScreen.optionKey, 0);
                GameScreen.showDialog(StringTable.optionChangedMessage, 8885, null);
                break;
            }
            case 10042: {
                RecordStorage.writeByte(RegistrationScreen.optionKey, 1);
                GameScreen.showDialog(StringTable.optionChangedMessage, 8885, null);
                break;
            }
            case 20051: {
                World.getInstance().activate();
                break;
            }
            case 20052: {
                GameMidlet.request(RegistrationScreen.requestTarget);
                break;
            }
            case 2005: {
                // Asks for confirmation first; proceeding leads to 20052, which makes the same
                // request as 2003.
                GameScreen.showMenu(RegistrationScreen.exitPrompt, new MenuItem(StringTable.proceedLabel, this, 20052, null), new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
                break;
            }
        }
    }
}
