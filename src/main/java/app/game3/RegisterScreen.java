/*
 * Runs the login and registration screen. The constructor lays out four text inputs and the
 * soft-key commands, and activate or startRegistration put the screen into login or register mode.
 * On each frame, onShow animates and picks the soft-key targets, while handleInput and handleKey
 * move focus and pass keys to the focused input. Menu commands come back through onEvent as
 * integer ids, which validate the inputs, open dialogs and option lists, write settings to
 * RecordStorage, and hand credentials to MainMenu2 or PacketSender. The shared registerMode flag
 * decides whether the repeat-password and email inputs are ticked, painted, focused and given
 * keys.
 */
package app.game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Экран входа и регистрации
final public class RegisterScreen extends GameHud implements Callback {

    /**
     * Labels, link addresses and RecordStorage keys, all filled once by initStrings from the
     * static initializer; saveKey, soundKey and optionKey name stored entries.
     */
    private static String saveKey;
    private static String registerBackLabel;
    private static String emailLabel;
    /**
     * The constructor puts a stored user name back into the inputs only when it does not start
     * with this prefix.
     */
    private static String userPrefix;
    private static String soundKey;
    private static String hintText;
    private static String siteUrl;
    private static String optionKey;
    private static String soundOffLabel;
    private static String soundOnLabel;
    private static String submitPrompt;
    private static String linkUrl;
    private static String linkPrompt;
    private static String tagText;

    /**
     * The four inputs are stacked 35 pixels apart starting at rowY; in login mode only the name
     * and password inputs take part.
     */
    private TextInput nameField;
    private TextInput repeatPasswordField;
    private TextInput emailField;
    private TextInput passwordField;
    /**
     * Serves as the width of every input: the screen width minus 30, clamped to 135..155; e.g.
     * width 176 gives 146, width 240 gives 210 which clamps to 155.
     */
    private int targetY;
    /**
     * Starts at -50 on each show and eases toward panelHeight in onShow.
     */
    private int currentY;
    private int panelHeight;
    /**
     * Selection row: 0 name, 1 password, 2 repeat password (or the toggle command in login mode),
     * 3 email; wraps around at both ends.
     */
    private int selectedIndex;
    /**
     * Flipped by command 2001 and by a tap on the strip below the inputs; onShow uses it to label
     * the toggle command.
     */
    private boolean showingPanel = false;
    /**
     * True while registering; startRegistration and command 1002 set it, while activate and
     * command 10021 clear it.
     */
    private boolean registerMode = false;

    /**
     * Name typed into the input panel, kept between command 20041 and the confirm or cancel reply
     * (200421 or 200422).
     */
    private String pendingName;
    /**
     * Left soft-key command in login mode; command 10021 puts it back after leaving register mode.
     */
    private MenuItem backCommand;
    private MenuItem toggleCommand;
    private MenuItem startCommand;
    public static boolean enabled;
    public static String tag;

    private MenuItem registerCommand;
    /**
     * offsetX, speed, direction and velocity drive a bounce in onShow that starts at -40 and rises
     * above zero before falling back.
     */
    private int offsetX;
    private int speed;
    private int direction;
    private int velocity;
    /**
     * Top of the first input: half the screen height minus hudMargin minus 5, or 20 on screens at
     * most 160 high.
     */
    private int rowY;

    /**
     * Wrapped tip text drawn in place of the inputs while a dialog is active.
     */
    private String[] lines;
    /**
     * While negative, onShow never rotates the tips; otherwise it indexes StringTable.tips.
     */
    private int textIndex = -1;

    /**
     * Set by the constructor, so getInstance returns the most recently built screen.
     */
    private static RegisterScreen instance;

    /**
     * Drawn above the inputs only when it is non-null and the screen is taller than 160.
     */
    public static Image logoImage;

    static {
        // Must run before tag is copied, because tagText is only assigned inside initStrings.
        initStrings();
        tag = tagText;
        new SyncVector();
    }

    /**
     * Builds the layout from GameScreen's current dimensions, so those must be set before
     * construction.
     */
    public RegisterScreen() {
        super();
        this.registerMode = false;
        this.textIndex = -1;
        this.speed = 2;
        this.velocity = 0;
        this.offsetX = -40;
        this.direction = 1;
        this.pendingName = "";
        instance = this;
        this.registerMode = false;
        // Takes the clock modulo 9 (0..8) and folds 5 and 6 into 4, so the variant ends up as 0-4,
        // 7 or 8.
        Config.variant = (byte)(System.currentTimeMillis() % 9);
        if (Config.variant == 5 || Config.variant == 6) {
            Config.variant = 4;
        }
        Session.setActive(true);
        Session.scrollX = 100;
        // Example: a screen 320 high has half height 160, giving 80; a screen 200 high has half
        // height 100, giving 35.
        if (GameScreen.screenHeight > 200) {
            this.panelHeight = GameScreen.halfScreenHeight - 80;
        } else {
            this.panelHeight = GameScreen.halfScreenHeight - 65;
        }
        this.currentY = -50;
        // Clamping keeps the inputs readable on narrow screens without growing past the panel on
        // wide ones.
        this.targetY = GameScreen.screenWidth - 30;
        if (this.targetY < 135) {
            this.targetY = 135;
        }
        if (this.targetY > 155) {
            this.targetY = 155;
        }
        // The first input sits just above screen centre, so the registration rows extend below it.
        this.rowY = GameScreen.halfScreenHeight - GameHud.hudMargin - 5;
        if (GameScreen.screenHeight <= 160) {
            this.rowY = 20;
        }
        this.nameField = new TextInput();
        this.nameField.title = StringTable.loginLabel;
        this.nameField.left = GameScreen.halfScreenWidth - 77;
        this.nameField.top = this.rowY;
        this.nameField.width = this.targetY;
        this.nameField.height = GameHud.hudMargin + 2;
        this.nameField.focused = true;
        this.nameField.setInputMode(3);
        // These are static, so every TextInput shares the same midlet and view.
        TextInput.midlet = GameMidlet.instance;
        TextInput.engine = GameView.instance;
        this.passwordField = new TextInput();
        this.passwordField.title = StringTable.passwordLabel;
        this.passwordField.left = GameScreen.halfScreenWidth - 77;
        // The compound assignment both moves rowY down and uses the result, so with rowY 20 the
        // tops are 20, 55, 90 and 125.
        this.passwordField.top = this.rowY += 35;
        this.passwordField.width = this.targetY;
        this.passwordField.height = GameHud.hudMargin + 2;
        this.passwordField.focused = false;
        this.passwordField.setInputMode(2);
        this.repeatPasswordField = new TextInput();
        this.repeatPasswordField.title = StringTable.repeatPasswordLabel;
        this.repeatPasswordField.left = GameScreen.halfScreenWidth - 77;
        this.repeatPasswordField.top = this.rowY += 35;
        this.repeatPasswordField.width = this.targetY;
        this.repeatPasswordField.height = GameHud.hudMargin + 2;
        this.repeatPasswordField.focused = false;
        this.repeatPasswordField.setInputMode(2);
        this.emailField = new TextInput();
        this.emailField.title = emailLabel;
        this.emailField.left = GameScreen.halfScreenWidth - 77;
        this.emailField.top = this.rowY += 35;
        this.emailField.width = this.targetY;
        this.emailField.height = GameHud.hudMargin + 2;
        this.emailField.focused = false;
        this.emailField.setInputMode(3);
        this.showingPanel = true;
        // Restores the last saved name and password, but clears both inputs for names carrying
        // userPrefix.
        if (MainMenu2.userName != null) {
            if (MainMenu2.userName.startsWith(userPrefix)) {
                this.nameField.setText("");
                this.passwordField.setText("");
            } else {
                this.nameField.setText(MainMenu2.userName);
                this.passwordField.setText(MainMenu2.savedPassword);
            }
        }
        this.selectedIndex = 0;
        // Ids 2000, 2001 and 2002 come back to onEvent when these commands are chosen.
        this.startCommand = new MenuItem(StringTable.okLabel, this, 2000, null);
        this.toggleCommand = new MenuItem(StringTable.toggleOffLabel, this, 2001, null);
        this.registerCommand = new MenuItem(StringTable.registerLabel, this, 2002, null);
        new MenuItem(StringTable.moreLabel, this, 2004, null);
        // registerMode was cleared just above, so the left soft key here opens the 2006 list.
        if (!this.registerMode) {
            this.backCommand = new MenuItem(StringTable.moreLabel, this, 2006, null);
            leftButtonTarget = this.backCommand;
        } else {
            this.backCommand = new MenuItem(StringTable.backLabel, this, 20051, null);
            leftButtonTarget = this.backCommand;
        }
        // Wide touch screens show OK on the right soft key and no centre command; elsewhere OK is
        // centred and the right key goes to the name input.
        if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
            centerButtonTarget = null;
            rightButtonTarget = this.startCommand;
        } else {
            centerButtonTarget = this.startCommand;
            rightButtonTarget = this.nameField.eventHandler;
        }
    }

    // Активация экрана
    @Override
    public final void activate() {
        // A random-digit value is written under saveKey only when nothing is stored there yet, so
        // it survives later activations.
        if (RecordStorage.readText(saveKey) == null) {
            RecordStorage.writeText(saveKey, MainMenu2.randomDigits());
        }
        this.currentY = -50;
        this.registerMode = false;
        Session.savedScreenHeight = GameScreen.screenHeight;
        // Level type 2 always loads level 0; other types load the variant picked in the
        // constructor.
        if (GameScreen.levelType == 2) {
            GameScreen.loadLevel(0);
        } else {
            GameScreen.loadLevel(Config.variant);
        }
        super.activate();
        if (Session.pendingCommand != null) {
            Session.pendingCommand = null;
        }
        // The menu scene is replaced with a fresh ScrollMenu only if one already exists.
        if (GameScreen.menuScene != null) {
            GameScreen.menuScene = new ScrollMenu();
        }
        GameScreen.soundOn = false;
        // Rebuilds the login-mode back command, replacing the one startRegistration installs.
        this.backCommand = new MenuItem(StringTable.moreLabel, this, 2006, null);
        leftButtonTarget = this.backCommand;
        Session.queueMain.removeAllElements();
    }

    // Обработка ввода
    @Override
    public final void handleInput() {
        // Keys 2 and 8 move the selection up or down, wrapping; up from 0 gives 3 and down from 3
        // gives 0.
        if (GameScreen.keyPressedFlags[2]) {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 3;
            }
        } else if (GameScreen.keyPressedFlags[8]) {
            this.selectedIndex++;
            if (this.selectedIndex > 3) {
                this.selectedIndex = 0;
            }
        }
        // Focus is rebuilt only on an up or down press. Clearing the flags first keeps
        // super.handleInput from acting on the same press.
        if (GameScreen.keyPressedFlags[2] || GameScreen.keyPressedFlags[8]) {
            GameScreen.clearPressFlags();
            if (this.selectedIndex == 1) {
                this.nameField.focused = false;
                this.passwordField.focused = true;
                this.repeatPasswordField.focused = false;
                this.emailField.focused = false;
                rightButtonTarget = this.passwordField.eventHandler;
            } else if (this.selectedIndex == 0) {
                this.nameField.focused = true;
                this.passwordField.focused = false;
                this.repeatPasswordField.focused = false;
                this.emailField.focused = false;
                rightButtonTarget = this.nameField.eventHandler;
            } else {
                this.nameField.focused = false;
                this.passwordField.focused = false;
                if (this.registerMode) {
                    if (this.selectedIndex == 2) {
                        this.repeatPasswordField.focused = true;
                        this.emailField.focused = false;
                        rightButtonTarget = this.repeatPasswordField.eventHandler;
                    } else if (this.selectedIndex == 3) {
                        this.emailField.focused = true;
                        this.repeatPasswordField.focused = false;
                        rightButtonTarget = this.emailField.eventHandler;
                    }
                }
            }
        }
        // A tap changes only selectedIndex; the focus flags follow on the next up or down press.
        if (GameScreen.pointerDown) {
            if (GameScreen.pointerInRect(this.nameField.left, this.nameField.top, this.nameField.width, this.nameField.height)) {
                this.selectedIndex = 0;
            } else if (GameScreen.pointerInRect(this.passwordField.left, this.passwordField.top, this.passwordField.width, this.passwordField.height)) {
                this.selectedIndex = 1;
            } else {
                if (this.registerMode) {
                    if (GameScreen.pointerInRect(this.repeatPasswordField.left, this.repeatPasswordField.top, this.repeatPasswordField.width, this.repeatPasswordField.height)) {
                        this.selectedIndex = 2;
                    } else if (GameScreen.pointerInRect(this.emailField.left, this.emailField.top, this.emailField.width, this.emailField.height)) {
                        this.selectedIndex = 3;
                    }
                } else if (GameScreen.pointerInRect(this.nameField.left - 20, GameScreen.halfScreenHeight + 40, 80, 20)) {
                    this.showingPanel = !this.showingPanel;
                    this.selectedIndex = 2;
                }
            }
        }
        super.handleInput();
        GameScreen.clearPressFlags();
    }

    // Обработка нажатий
    @Override
    public final void handleKey(int keyCode) {
        // Each key goes to at most one input, checked in row order; all keys still reach
        // super.handleKey afterwards.
        if (this.nameField.focused) {
            this.nameField.handleKey(keyCode);
        } else if (this.passwordField.focused) {
            this.passwordField.handleKey(keyCode);
        } else if (this.registerMode && this.repeatPasswordField.focused) {
            this.repeatPasswordField.handleKey(keyCode);
        } else if (this.registerMode && this.emailField.focused) {
            this.emailField.handleKey(keyCode);
        }
        super.handleKey(keyCode);
    }

    // Отрисовка меню
    @Override
    public final void render(CanvasGraphics g) {
        int logoY;
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        // The logo sits 45 pixels above the name input, 5 pixels lower on screens at most 220
        // high.
        logoY = this.nameField.top - 45;
        if (GameScreen.screenHeight <= 220) {
            logoY += 5;
        }
        // With no dialog the panel is 150 high in register mode to hold four rows, and 90 high for
        // the two login rows.
        if (GameScreen.activeDialog == null) {
            if (this.registerMode) {
                UiPanels.fillPanel(GameScreen.halfScreenWidth - 85, this.nameField.top - 15, 170, 150, g);
            } else {
                UiPanels.fillPanel(GameScreen.halfScreenWidth - 85, this.nameField.top - 15, 170, 90, g);
            }
            if (GameScreen.screenHeight > 160 && logoImage != null) {
                g.drawImage(logoImage, GameScreen.halfScreenWidth, logoY - 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            this.nameField.paint(g);
            this.passwordField.paint(g);
            if (this.registerMode) {
                this.repeatPasswordField.paint(g);
                this.emailField.paint(g);
            }
            // Restores the full-screen clip before the placeholder text is drawn.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // Wide screens draw placeholder labels inside empty inputs, in fontError when the
            // input is focused; narrow screens draw short labels 35 pixels to the left.
            if (GameScreen.screenWidth > 200) {
                if (this.nameField.getText().equals("")) {
                    if (!this.nameField.focused) {
                        BitmapFont.fontCaption.drawString(g, StringTable.loginLabel, this.nameField.left + 5, this.nameField.top + 7, 0);
                    } else {
                        BitmapFont.fontError.drawString(g, StringTable.loginLabel, this.nameField.left + 5, this.nameField.top + 7, 0);
                    }
                }
                if (this.passwordField.getText().equals("")) {
                    if (!this.passwordField.focused) {
                        BitmapFont.fontCaption.drawString(g, StringTable.passwordLabel, this.passwordField.left + 5, this.passwordField.top + 7, 0);
                    } else {
                        BitmapFont.fontError.drawString(g, StringTable.passwordLabel, this.passwordField.left + 5, this.passwordField.top + 7, 0);
                    }
                }
                if (this.registerMode) {
                    if (this.repeatPasswordField.getText().equals("")) {
                        if (!this.repeatPasswordField.focused) {
                            BitmapFont.fontCaption.drawString(g, StringTable.repeatLabel, this.repeatPasswordField.left + 5, this.repeatPasswordField.top + 7, 0);
                            BitmapFont.fontCaption.drawString(g, StringTable.passwordLabel, this.repeatPasswordField.left + 50, this.repeatPasswordField.top + 7, 0);
                        } else {
                            BitmapFont.fontError.drawString(g, StringTable.repeatLabel, this.repeatPasswordField.left + 5, this.repeatPasswordField.top + 7, 0);
                            BitmapFont.fontError.drawString(g, StringTable.passwordLabel, this.repeatPasswordField.left + 50, this.repeatPasswordField.top + 7, 0);
                        }
                    }
                    if (this.emailField.getText().equals("")) {
                        if (!this.emailField.focused) {
                            BitmapFont.fontCaption.drawString(g, hintText, this.emailField.left + 5, this.emailField.top + 5, 0);
                        } else {
                            BitmapFont.fontError.drawString(g, hintText, this.emailField.left + 5, this.emailField.top + 5, 0);
                        }
                    }
                }
            } else {
                if (this.nameField.getText().equals("")) {
                    BitmapFont.fontCaption.drawString(g, StringTable.loginShort, this.nameField.left - 35, this.nameField.top + 7, 0);
                }
                if (this.passwordField.getText().equals("")) {
                    BitmapFont.fontCaption.drawString(g, StringTable.passwordShort, this.passwordField.left - 35, this.passwordField.top + 7, 0);
                }
                // On narrow screens the register-mode labels are drawn whether or not those inputs
                // hold text.
                if (this.registerMode) {
                    BitmapFont.fontCaption.drawString(g, StringTable.repeatShort, this.repeatPasswordField.left - 35, this.repeatPasswordField.top - 1, 0);
                    BitmapFont.fontCaption.drawString(g, StringTable.passwordShort, this.repeatPasswordField.left - 35, this.repeatPasswordField.top + 13, 0);
                    BitmapFont.fontCaption.drawString(g, hintText, this.emailField.left - 35, this.emailField.top + 5, 0);
                }
            }
        } else if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                BitmapFont.fontHint.drawStringWithShadow(g, this.lines[i], GameScreen.screenWidth / 2, this.nameField.top - 15 + i * 10, 2, BitmapFont.fontError);
            }
        }
        // Called last so the HUD is drawn over the screen's own content.
        super.render(g);
    }

    /**
     * Stores 1 for sound on and 2 for off under soundKey, and switches sound for the current
     * session.
     */
    private static void setSoundEnabled(boolean on) {
        GameScreen.soundOn = on;
        RecordStorage.writeByte(soundKey, on ? 1 : 2);
    }

    @Override
    public final void deactivate() {
        super.deactivate();
    }

    // Отправка данных регистрации
    private void submitRegistration(String login) {
        // Always uses the first server, then sends report 3, the login info and the name, password
        // and email strings in that order; the email may be empty.
        GameMidlet.currentServer = GameMidlet.servers[0];
        GameScreen.showInfo(StringTable.connectingText);
        GameScreen.sendReport(3);
        GameScreen.showInfo(StringTable.registeringText);
        PacketSender.getInstance().sendLoginInfo();
        PacketSender.getInstance().sendThreeStrings(login, this.passwordField.getText(), this.emailField.getText());
    }

    /**
     * Every string comes from decodeString42. An empty saveKey or optionKey is replaced by a fixed
     * name, and an empty optionKey also replaces soundKey; the other strings are kept as decoded.
     */
    private static void initStrings() {
	    saveKey=decodeString42(new byte[]{});
	    if (saveKey.length() == 0) saveKey = "RegisterScreen.saveKey"; // hidden store name: named after the field
	    registerBackLabel=decodeString42(new byte[]{});
	    emailLabel=decodeString42(new byte[]{});
	    userPrefix=decodeString42(new byte[]{});
	    soundKey=decodeString42(new byte[]{});
	    hintText=decodeString42(new byte[]{});
	    siteUrl=decodeString42(new byte[]{});
	    optionKey=decodeString42(new byte[]{117, 77, 53, -11, -102, -74, -1, 35, 125, 97, 0, -12});
	    if (optionKey.length() == 0) { optionKey = "RegisterScreen.optionKey"; soundKey = "RegisterScreen.soundKey"; }
	    soundOffLabel=decodeString42(new byte[]{});
	    soundOnLabel=decodeString42(new byte[]{});
	    submitPrompt=decodeString42(new byte[]{});
	    linkUrl=decodeString42(new byte[]{113, 72, 48, -94, -46, -28, 62, 47, 122, 28, -4, 2, -115, -15, 96, 127, -84, -108, -67, 125, -44, -77, -87, 85, 103, 95, 46, -51, 62, 34, 99, 32, -34, -44, 42, 66, 0, 5, -114, -115, 23, 48, -125, -90, 37, 46, -77, -32, -49, 40, -35, 79, 10, 90, 10, -66, -6, -50, 127, 104, 26, -50, 106});
	    linkPrompt=decodeString42(new byte[]{});
	    tagText=decodeString42(new byte[]{});
    }

    // Последние два байта — контрольная сумма расшифрованного текста
    private static String decodeString42(byte[] enc) {
        // If the key array has no bytes, the method returns an empty string straight away.
        byte[] key = {};
        if (key.length == 0) return "";
        // The last two bytes hold the check value, so only the bytes before them are text.
        int len = enc.length - 2;
        byte[] dec = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with i*13 (low 8 bits), then with key[(i*7+3)&15], then reduced
            // by key[i&15] modulo 256. For i = 2 that uses 26, key[1] and key[2]; the index masks
            // need a 16-byte key.
            dec[i] = (byte)(((enc[i] & 0xFF) ^ i * 13) & 0xFF);
            dec[i] = (byte)(((dec[i] & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) & 0xFF);
            dec[i] = (byte)(((dec[i] & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int h = 0;
        // A 16-bit rolling hash: h = h*31 + byte, kept modulo 65536.
        for (int i = 0; i < len; i++) h = (h * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        // The check value is read big-endian from the last two bytes; any mismatch yields an empty
        // string.
        int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (h != expected){
			return "";
		}
        // Decodes the bytes as UTF-8; any failure also yields an empty string.
        try {
            return new String(dec, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


    // Обновление состояния
    @Override
    public final void onShow() {
        // The shared scroll position advances one pixel per tick; on a 240-wide screen it wraps
        // back to 100 once it passes 820.
        if (++Session.scrollX > GameScreen.screenWidth * 3 + 100) {
            Session.scrollX = 100;
        }
        // Only the visible inputs are ticked, matching what render paints.
        this.nameField.onTick();
        this.passwordField.onTick();
        if (this.registerMode) {
            this.repeatPasswordField.onTick();
            this.emailField.onTick();
        }
        // Closes half the remaining gap each tick, because >> binds looser than minus. Example
        // with panelHeight 80: -50, 15, 47, 63, 71, 75, 77.
        if (this.panelHeight != this.currentY) {
            this.currentY += this.panelHeight - this.currentY >> 1;
        }
        // The soft keys are reassigned every frame, so on touch screens this overrides the
        // right-key target chosen in handleInput.
        if (GameScreen.touchEnabled) {
            centerButtonTarget = null;
            if (this.registerMode) {
                rightButtonTarget = this.registerCommand;
            } else {
                rightButtonTarget = this.startCommand;
            }
        } else if (this.registerMode) {
            centerButtonTarget = this.registerCommand;
        } else if (this.selectedIndex == 2) {
            centerButtonTarget = this.toggleCommand;
            if (this.showingPanel) {
                centerButtonTarget.label = StringTable.toggleOnLabel;
            } else {
                centerButtonTarget.label = StringTable.toggleOffLabel;
            }
        } else {
            centerButtonTarget = this.startCommand;
        }
        // Example from offsetX -40, velocity 0, speed 2: offsetX goes -40, -38, -34, -28, -20,
        // -10, 2. Passing zero flips direction and drops velocity from 14 to 10, and velocity then
        // shrinks by 2 per tick until it reaches 0 and direction flips back.
        if (this.velocity >= 0) {
            this.offsetX += this.direction * this.velocity;
            this.velocity += this.direction * this.speed;
            if (this.velocity <= 0) {
                this.direction = -this.direction;
            }
            if (this.offsetX > 0) {
                this.direction = -this.direction;
                this.velocity -= 2 * this.speed;
            }
        }
        // Every 100th frame the next tip is chosen, wrapping to the first, and re-wrapped to the
        // screen width minus 40.
        if (this.textIndex >= 0 && GameScreen.frameCounter % 100 == 0) {
            this.textIndex++;
            if (this.textIndex >= StringTable.tips.length) {
                this.textIndex = 0;
            }
            this.lines = BitmapFont.fontHint.wrapText(StringTable.tips[this.textIndex], GameScreen.screenWidth - 40);
        }
    }

    public static RegisterScreen getInstance() {
        return instance;
    }

    // Переход к экрану регистрации
    public final void startRegistration(boolean isLogin) {
        this.registerMode = true;
        this.currentY = -50;
        Session.savedScreenHeight = GameScreen.screenHeight;
        if (GameScreen.levelType == 2) {
            GameScreen.loadLevel(0);
        } else {
            GameScreen.loadLevel(Config.variant);
        }
        super.activate();
        if (Session.pendingCommand != null) {
            Session.pendingCommand = null;
        }
        if (GameScreen.menuScene != null) {
            GameScreen.menuScene = new ScrollMenu();
        }
        GameScreen.soundOn = false;
        this.backCommand = new MenuItem(registerBackLabel, this, 20051, null);
        leftButtonTarget = this.backCommand;
    }

    // Обработка событий меню
    @Override
    public final void onEvent(int id, Object data) {
        switch (id) {
            // Credentials are handed to MainMenu2 only when both name and password are filled, but
            // the game state is activated either way.
            case 2000:
                if (!this.nameField.getText().equals("") && !this.passwordField.getText().equals("")) {
                    MainMenu2.pendingName = this.nameField.getText();
                    MainMenu2.pendingPassword = this.passwordField.getText();
                }
                GameScreen.gameState.activate();
                break;
            case 2001:
                if (this.showingPanel) {
                    this.showingPanel = false;
                    break;
                }
                this.showingPanel = true;
                break;
            // Checks run in order: empty name, any non-alphanumeric character, empty password,
            // empty repeat, name shorter than 5, passwords differing. For example "abc1" stops at
            // the length check.
            case 2002:
                if (this.nameField.getText().equals("")) {
                    GameScreen.showMessage(StringTable.emptyNameError);
                } else {
                    char[] chars = this.nameField.getText().toCharArray();
                    boolean valid = true;
                    // The loop does not stop early; a single failing character marks the whole
                    // name invalid.
                    for (int i = 0; i < chars.length; ++i) {
                        if (!TextInput.isAlphanumeric(chars[i])) {
                            valid = false;
                        }
                    }
                    if (!valid) {
                        GameScreen.showMessage(StringTable.invalidNameError);
                    } else if (this.passwordField.getText().equals("")) {
                        GameScreen.showMessage(StringTable.emptyPasswordError);
                    } else if (this.repeatPasswordField.getText().equals("")) {
                        GameScreen.showMessage(StringTable.emptyRepeatError);
                    } else {
                        this.repeatPasswordField.getText().equals("");
                        if (this.nameField.getText().length() < 5) {
                            GameScreen.showMessage(StringTable.shortNameError);
                        } else if (!this.passwordField.getText().equals(this.repeatPasswordField.getText())) {
                            GameScreen.showMessage(StringTable.passwordMismatchError);
                        } else if (!this.emailField.getText().equals("")) {
                            GameScreen.dialog.setup(StringTable.confirmParts[0] + " " + this.nameField.getText() + ", " + StringTable.confirmParts[1], new MenuItem(StringTable.yesLabel, this, 4000, null), null, new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
                            GameScreen.activeDialog = GameScreen.dialog;
                        } else {
                            GameScreen.showDialog(submitPrompt, new MenuItem(StringTable.continueLabel, this, 4001, null), new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
                        }
                    }
                }
                break;
            case 2003:
                GameMidlet.openLink(linkUrl);
                break;
            // Opens the name input panel; its OK comes back as 20041.
            case 2004:
                GameScreen.inputPanel.show(StringTable.nameInputTitle, new MenuItem(StringTable.okLabel, this, 20041, null), 0);
                break;
            case 2006: { // the "more" list: register, the name request, options, sound, reset, the web link
                SyncVector items = new SyncVector();
                items.addElement(new MenuItem(StringTable.registerLabel, this, 1002, null));
                items.addElement(new MenuItem(StringTable.moreLabel, this, 2004, null));
                items.addElement(new MenuItem(StringTable.optionsLabel, this, 1004, null));
                items.addElement(new MenuItem(StringTable.soundQuestion, this, 1005, null));
                items.addElement(new MenuItem(StringTable.clearDataLabel, GameScreen.instance, 8886, null));
                items.addElement(new MenuItem(linkPrompt, this, 2005, null));
                // Replaces the items of the existing menu scene rather than opening a new one.
                GameScreen.menuScene.setItems(items);
                break;
            }
            case 2005:
                GameScreen.showDialog(linkPrompt, new MenuItem(StringTable.okLabel, this, 20052, null), new MenuItem(StringTable.cancelLabel, GameScreen.instance, 8882, null));
                break;
            case 20041:
                // The text is read before clearDialogs, while the input panel still holds it.
                this.pendingName = GameScreen.inputPanel.inputField.getText();
                GameScreen.clearDialogs();
                if (this.pendingName.equals("")) {
                    GameScreen.showMessage(StringTable.emptyNameError);
                    break;
                }
                GameScreen.showDialog(StringTable.confirmNameQuestion, new MenuItem(StringTable.confirmLabel, this, 200421, null), new MenuItem(StringTable.cancelLabel, this, 200422, null));
                break;
            // Sends only the pending name, as report 1, to the first server.
            case 200421:
                GameScreen.clearDialogs();
                String name = this.pendingName;
                GameMidlet.currentServer = GameMidlet.servers[0];
                GameScreen.showInfo(StringTable.connectingText);
                GameScreen.sendReport(1);
                GameScreen.showInfo(StringTable.sendingText);
                PacketSender.getInstance().sendStringLogin(name);
                break;
            case 200422:
                GameScreen.showMessage(StringTable.format(StringTable.nameRejectedFormat, this.pendingName));
                break;
            // Returns to login mode by running the full activate path.
            case 20051:
                RegisterScreen.getInstance().activate();
                break;
            case 20052:
                GameMidlet.openLink(linkUrl);
                break;
            case 3000:
                RegisterScreen.setSoundEnabled(false);
                GameScreen.clearDialogs();
                break;
            case 3001:
                RegisterScreen.setSoundEnabled(true);
                GameScreen.clearDialogs();
                break;
            // Switches to register mode in place, without reloading the level, and points the left
            // key at 10021 to switch back.
            case 1002:
                this.registerMode = true;
                this.repeatPasswordField.focused = false;
                this.emailField.focused = false;
                this.passwordField.focused = false;
                this.nameField.focused = true;
                rightButtonTarget = this.nameField.eventHandler;
                leftButtonTarget = new MenuItem(StringTable.backLabel, this, 10021, null);
                break;
            case 10021:
                this.registerMode = false;
                this.repeatPasswordField.focused = false;
                this.passwordField.focused = false;
                this.nameField.focused = true;
                rightButtonTarget = this.nameField.eventHandler;
                leftButtonTarget = this.backCommand;
                break;
            case 1003:
                // Both the success path and the exception path leave the switch.
                try {
                    GameMidlet.instance.platformRequest(siteUrl);
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            case 1004:
                // Меню опций
                SyncVector items = new SyncVector();
                // Stored value 1 offers turning the option off (10041 writes 0); any other value
                // offers turning it on (10042 writes 1). Touch screens get no toggle.
                int optionStatus = RecordStorage.readFirstByte(optionKey);
                if (!GameScreen.touchEnabled) {
                    if (optionStatus == 1) {
                        items.addElement(new MenuItem(StringTable.turnOffLabel, this, 10041, null));
                    } else {
                        items.addElement(new MenuItem(StringTable.turnOnLabel, this, 10042, null));
                    }
                }
                items.addElement(new MenuItem(StringTable.exitLabel, this, 1006, null));
                // Clearing data is offered only while this screen is the current scene.
                if (GameScreen.currentScene == this) {
                    items.addElement(new MenuItem(StringTable.clearDataLabel, this, 1009, null));
                }
                GameScreen.menuScene.setItems(items);
                break;
            case 1005:
                GameScreen.showDialog(StringTable.soundQuestion, new MenuItem(soundOffLabel, this, 3000, null), new MenuItem(soundOnLabel, this, 3001, null));
                break;
            case 1006:
                GameScreen.showDialog(StringTable.exitQuestion, new MenuItem(StringTable.yesLabel, this, 10061, null), new MenuItem(StringTable.cancelLabel, GameScreen.getInstance(), 8882, null));
                break;
            case 1009:
                RecordStorage.deleteAll();
                break;
            case 10041:
                RecordStorage.writeByte(optionKey, 0);
                GameScreen.showTimedDialog(StringTable.settingSavedText, 8885, null);
                break;
            case 10042:
                RecordStorage.writeByte(optionKey, 1);
                GameScreen.showTimedDialog(StringTable.settingSavedText, 8885, null);
                break;
            // Saves -1 through MenuScreen before asking the midlet to end.
            case 10061:
                GameScreen.clearDialogs();
                MenuScreen.saveValue(-1);
                GameMidlet.instance.notifyDestroyed();
                break;
            case 4000:
                // Подтверждена регистрация с email — отправляем регистрацию
                this.submitRegistration(this.nameField.getText());
                break;
            case 4001:
                // Подтверждена регистрация без email — отправляем регистрацию
                this.submitRegistration(this.nameField.getText());
                break;
            // Ids not listed are ignored.
            default:
                return;
        }
    }
}
