/*
 * Drives a login and registration screen. The constructor lays out four text inputs and the soft
 * buttons. `show` opens the two-field login form, and `enterExtendedMode` or command 1002 switch
 * to the four-field registration form. The overridden `update`, `keyPressed`, `tick` and `paint`
 * then handle focus changes, key forwarding, animation and drawing. Buttons built with this screen
 * as listener come back through `onEvent`, which validates input, stores pending credentials,
 * edits saved settings through SaveStore, or connects to the server and sends data through
 * PacketSender.
 */
package app.game;

import javax.microedition.lcdui.Image;

// Ekran logowania i rejestracji profilu.
public final class LoginScreen extends BaseScreen implements Listener
{
    // Klucz zapisu identyfikatora profilu.
    private static String profileRecordKey;
    public static boolean isEnabled;
    /**
     * Label of the left button set by `enterExtendedMode`; that button sends 20051, which shows
     * the Game screen.
     */
    private static String extendedCommandName;
    /**
     * Hint given to `optionField`, the fourth input of the registration form.
     */
    private static String optionHint;
    // Prefiks zapisanego loginu, dla ktorego pola zostaja puste.
    private static String userIdPrefix;
    // Klucz zapisu ustawienia dzwieku.
    private static String soundSettingKey;
    /**
     * Label drawn over or beside `optionField` while the form is in extended mode.
     */
    private static String optionText;
    /**
     * Passed to `platformRequest` by command 1003; any exception there is only printed.
     */
    private static String buyUrl;
    // Klucz zapisu przelacznika trybu.
    private static String modeRecordKey;
    /**
     * Texts of the two buttons in the sound question: the first sends 3000 (sound off), the second
     * 3001 (sound on).
     */
    private static String exitPrompt;
    private static String cancelPrompt;
    /**
     * Question shown by command 2002 when the registration data passes and `optionField` is empty;
     * accepting sends 4001.
     */
    private static String confirmPrompt;
    /**
     * Opened through `GameMidlet.openLink` by commands 2003 and 20052.
     */
    private static String helpUrl;
    /**
     * Copied from `titleString` in the static block, after `initStrings` has filled it.
     */
    public static String titleText;
    /**
     * Question of the choice opened by command 2005; accepting sends 20052.
     */
    private static String logoutPrompt;
    /**
     * Drawn by `paint` above the name field only on screens taller than 160 pixels and only when
     * not null.
     */
    public static Image logoImage;
    private static String titleString;
    /**
     * False shows the login form with name and password only; true also draws, ticks and forwards
     * keys to the repeat field and `optionField`, and changes the soft buttons.
     */
    private boolean extendedMode = false;
    // Pole powtorzenia hasla.
    private TextInput emailField;
    // Pole z dodatkowymi danymi.
    private TextInput optionField;
    /**
     * Register button (2002) that validates all four fields; `tick` places it in a soft slot only
     * in extended mode.
     */
    private Button continueCommand;
    /**
     * Set by each constructor call and returned by `getInstance`; it stays null until a
     * LoginScreen is built.
     */
    private static LoginScreen instance;
    /**
     * Left soft button: the 1004 options menu in login mode or the 20051 command otherwise;
     * command 10021 restores it.
     */
    private Button primaryCommand;
    // Pole z loginem uzywanym do logowania.
    private TextInput nameField;
    /**
     * Command 2001 toggling `showOptions`; `tick` centers it when focus is on index 2 outside
     * extended mode, with a label matching `showOptions`.
     */
    private Button optionsCommand;
    // Pole z haslem uzywanym przy logowaniu.
    private TextInput confirmField;
    // Zawiniete linie biezacego tekstu.
    private String[] menuLines;
    // Indeks biezacego tekstu z listy.
    private int scrollIndex = -1;
    /**
     * Text read from the input dialog by 20041 and kept for 200421 (sent) or 200422 (shown in the
     * info text).
     */
    private String pendingText = "";
    /**
     * Flipped by command 2001 and by a touch area below the login fields; it only selects the
     * label of `optionsCommand`.
     */
    private boolean showOptions = false;
    /**
     * Accept button (2000) of the login form.
     */
    private Button playCommand;
    // the name request (2004), an entry of the screen's list (1004)
    private Button nameCommand;
    // Pozycja animacji odbicia.
    private int scrollX = -40;
    // Przyspieszenie animacji odbicia.
    private int scrollSpeed = 2;
    // Kierunek animacji odbicia.
    private int scrollDirection = 1;
    // Pozycja Y kolejnych pol tekstowych.
    private int fieldY;
    // Szerokosc pol tekstowych.
    private int panelY;
    // Predkosc animacji odbicia.
    private int bounceOffset = 0;
    // Docelowe przesuniecie panelu.
    private int targetOffset;
    // Biezace przesuniecie panelu.
    private int currentOffset;
    // Indeks aktualnie zaznaczonego pola.
    private int focusIndex;

    static {
        // `initStrings` must run first, since `titleText` is copied from `titleString` on the next
        // line.
        initStrings();
        titleText = titleString;
        logoImage = Image.createRGBImage(new int[]{0}, 1, 1, true); // the logo's art is missing: a blank placeholder
        new SyncVector();
    }

    /**
     * Builds the fields and buttons from the current GameScreen size and pre-fills the login from
     * MenuScreen2's stored credentials.
     */
    public LoginScreen()
    {
        extendedMode = false;
        instance = this;
        extendedMode = false;
        // Milliseconds modulo 9 pick a layout from 0 to 8; 5 and 6 are replaced by 4, so the
        // stored index is one of 0 to 4, 7 or 8.
        if ((Config.layoutIndex = (byte)(System.currentTimeMillis() % 9L)) == 5 || Config.layoutIndex == 6)
        
            Config.layoutIndex = 4;
        
        
        Game.setRunning(true);
        Game.viewX = 100;
        if (GameScreen.screenHeight > 200)
        {
            // This is the target of the panel's ease-in in `tick`; screens taller than 200 lift it
            // 15 pixels more, e.g. `centerY` 160 gives 80 instead of 95.
            targetOffset = GameScreen.centerY - 80;
        }
        else
        {
            targetOffset = GameScreen.centerY - 65;
        }
        currentOffset = -50;
        // Field width is screen width minus 30, clamped to 135..155: a 240-wide screen gives 210,
        // cut to 155, and a 128-wide one gives 98, raised to 135.
        panelY = GameScreen.screenWidth - 30;
        if (panelY < 135)
        {
            panelY = 135;
        }
        if (panelY > 155)
        {
            panelY = 155;
        }
        // Top of the first field; screens 160 or less high fix it at 20, and each later field sits
        // 35 pixels lower, e.g. 20, 55, 90, 125.
        fieldY = (GameScreen.centerY - BaseScreen.margin) - 5;
        if (GameScreen.screenHeight <= 160)
        {
            fieldY = 20;
        }
        nameField = new TextInput();
        nameField.hint = Strings.loginLabel;
        // All four fields share this left edge, 77 pixels left of `centerX`.
        nameField.left = (GameScreen.centerX - 20) - 57;
        nameField.top = fieldY;
        nameField.width = panelY;
        nameField.height = BaseScreen.margin + 2;
        nameField.focused = true;
        nameField.setInputMode(3);
        // TextInput keeps the midlet and settings in statics, shared by every field.
        TextInput.midlet = GameMidlet.instance;
        TextInput.settings = GameCanvas.instance;
        confirmField = new TextInput();
        confirmField.hint = Strings.passwordLabel;
        confirmField.left = (GameScreen.centerX - 20) - 57;
        confirmField.top = fieldY += 35;
        confirmField.width = panelY;
        confirmField.height = BaseScreen.margin + 2;
        confirmField.focused = false;
        confirmField.setInputMode(2);
        emailField = new TextInput();
        emailField.hint = Strings.repeatPasswordHint;
        emailField.left = (GameScreen.centerX - 20) - 57;
        emailField.top = fieldY += 35;
        emailField.width = panelY;
        emailField.height = BaseScreen.margin + 2;
        emailField.focused = false;
        emailField.setInputMode(2);
        optionField = new TextInput();
        optionField.hint = optionHint;
        optionField.left = (GameScreen.centerX - 20) - 57;
        optionField.top = fieldY += 35;
        optionField.width = panelY;
        optionField.height = BaseScreen.margin + 2;
        optionField.focused = false;
        optionField.setInputMode(3);
        showOptions = true;
        // A saved login is pre-filled with its password only when it does not start with
        // `userIdPrefix`; otherwise both fields are emptied.
        if (MenuScreen2.userId != null)
        {
            if (MenuScreen2.userId.startsWith(userIdPrefix))
            {
                nameField.setText("");
                confirmField.setText("");
            }
            else
            {
                nameField.setText(MenuScreen2.userId);
                confirmField.setText(MenuScreen2.password);
            }
        }
        focusIndex = 0;
        playCommand = new Button(Strings.acceptLabel, this, 2000, null);
        optionsCommand = new Button(Strings.optionsOffLabel, this, 2001, null);
        continueCommand = new Button(Strings.registerLabel, this, 2002, null);
        nameCommand = new Button(Strings.moreLabel, this, 2004, null);
        // In login mode the left button opens the 1004 options menu; in extended mode it is the
        // 20051 command.
        if (!extendedMode)
        {
            leftButton = primaryCommand = new Button(Strings.moreLabel, this, 1004, null);
        }
        else
        {
            leftButton = primaryCommand = new Button(Strings.backLabel, this, 20051, null);
        }
        // On touch screens at least 320 wide the center slot is emptied and accept goes right;
        // otherwise accept is centered and the name field's `repeatTimer` takes the right slot.
        if(GameScreen.hasPointer && GameScreen.screenWidth >= 320){
            centerButton = null;
            rightButton = playCommand;
        }else{
            centerButton = playCommand;
            rightButton = nameField.repeatTimer;
        }
    }

    @Override
    public final void show()
    {
        // The profile id is written only when nothing is stored under `profileRecordKey`, so an
        // existing id is kept.
        if (SaveStore.readString(profileRecordKey) == null)
        {
            SaveStore.writeString(profileRecordKey, MenuScreen2.randomDigits());
        }
        currentOffset = -50;
        // Each call reopens in login mode with the panel restarting its slide from -50.
        extendedMode = false;
        Game.viewHeight = GameScreen.screenHeight;
        // Layout type 2 forces layout 0; otherwise the index chosen in the constructor is applied.
        if (GameScreen.layoutType == 2)
        {
            GameScreen.setLayout(0);
        }
        else
        {
            GameScreen.setLayout(Config.layoutIndex);
        }
        super.show();
        if (Game.pendingAction != null)
        {
            Game.pendingAction = null;
        }
        // A fresh scroll menu replaces the current one only if one already exists.
        if (GameScreen.scrollMenu != null)
        {
            GameScreen.scrollMenu = new ScrollMenu();
        }
        GameScreen.soundOn = false;
        // Resetting the left button undoes the 20051 command that `enterExtendedMode` installs.
        leftButton = primaryCommand = new Button(Strings.moreLabel, this, 1004, null);
        Game.objectList.removeAllElements();
    }

    @Override
    public final void update()
    {
        // klawisz 2 cofa, klawisz 8 przesuwa zaznaczenie pola
        if (GameScreen.keyTapped[2])
        {
            // Focus wraps within 0..3: up from 0 goes to 3 and down from 3 goes to 0, in both
            // modes.
            focusIndex--;
            if (focusIndex < 0)
            {
                focusIndex = 3;
            }
        }
        else
        {
            if (GameScreen.keyTapped[8])
            {
                focusIndex++;
                if (focusIndex > 3)
                {
                    focusIndex = 0;
                }
            }
        }

        // Only after a key tap are the focused flags and right button synced to `focusIndex`,
        // after the taps are cleared.
        if (GameScreen.keyTapped[2] || GameScreen.keyTapped[8])
        {
            GameScreen.clearKeys();
            if (focusIndex == 1)
            {
                nameField.focused = false;
                confirmField.focused = true;
                emailField.focused = false;
                optionField.focused = false;
                rightButton = confirmField.repeatTimer;
            }
            else
                if (focusIndex == 0)
                {
                    nameField.focused = true;
                    confirmField.focused = false;
                    emailField.focused = false;
                    optionField.focused = false;
                    rightButton = nameField.repeatTimer;
                }
                else
                {
                    // For index 2 or 3 both login fields lose focus; the extra fields gain it only
                    // in extended mode, so in login mode `keyPressed` forwards keys to no field.
                    nameField.focused = false;
                    confirmField.focused = false;
                    if (extendedMode)
                    {
                        if (focusIndex == 2)
                        {
                            emailField.focused = true;
                            optionField.focused = false;
                            rightButton = emailField.repeatTimer;
                        }
                        else
                            if (focusIndex == 3)
                            {
                                optionField.focused = true;
                                emailField.focused = false;
                                rightButton = optionField.repeatTimer;
                            }
                    }
                }
        }

        // A released touch sets `focusIndex` by hit-testing the field rectangles in order; this
        // branch does not change the focused flags.
        if (GameScreen.pointerReleased)
        {
            if (GameScreen.isTouchInside(nameField.left, nameField.top, nameField.width, nameField.height))
            {
                focusIndex = 0;
            }
            else if (GameScreen.isTouchInside(confirmField.left, confirmField.top, confirmField.width, confirmField.height))
            {
                focusIndex = 1;
            }
            else
            {
                if (extendedMode)
                {
                    if (GameScreen.isTouchInside(emailField.left, emailField.top, emailField.width, emailField.height))
                    {
                        focusIndex = 2;
                    }
                    else if (GameScreen.isTouchInside(optionField.left, optionField.top, optionField.width, optionField.height))
                    {
                        focusIndex = 3;
                    }
                }
                else if (GameScreen.isTouchInside(nameField.left - 20, GameScreen.centerY + 40, 80, 20))
                {
                    showOptions = !showOptions;
                    focusIndex = 2;
                }
            }
        }

        super.update();
        GameScreen.clearKeys();
    }

    @Override
    public final void keyPressed(int event)
    {
        // Keys go to the first focused field in the order name, password, repeat, option, with the
        // last two counted only in extended mode; the base class receives every key as well.
        if (nameField.focused)
        {
            nameField.handleKey(event);
        }
        else if (confirmField.focused)
        {
            confirmField.handleKey(event);
        }
        else if (extendedMode && emailField.focused)
        {
            emailField.handleKey(event);
        }
        else if (extendedMode && optionField.focused)
        
        {
            optionField.handleKey(event);
        }
        super.keyPressed(event);
    }

    @Override
    public final void paint(ScaledGraphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        // The logo is centered 47 pixels above the name field (45 here, 2 more at draw time), or 5
        // pixels lower on screens up to 220 high.
        int logoY = nameField.top - 45;
        if (GameScreen.screenHeight <= 220)
        {
            logoY += 5;
        }
        // With no active dialog the form is drawn; otherwise only the wrapped tip lines are drawn.
        if (GameScreen.activeDialog == null)
        {
            if (extendedMode)
            {
                // The backing panel is 170 wide and starts 15 above the name field: it is 150 high
                // for four fields and 90 for two.
                UiPainter.drawPanel(GameScreen.centerX - 85, nameField.top - 15, 170, 150, g);
            }
            else
            {
                UiPainter.drawPanel(GameScreen.centerX - 85, nameField.top - 15, 170, 90, g);
            }

            if (GameScreen.screenHeight > 160)
            {
                if (logoImage != null)
                {
                    g.drawImage(logoImage, GameScreen.centerX, logoY - 2, 3);
                }
            }
            nameField.drawFramed(g);
            confirmField.drawFramed(g);
            if (extendedMode)
            {
                emailField.drawFramed(g);
                optionField.drawFramed(g);
            }
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // Screens wider than 200 draw each empty field's label inside it, in `fontL` when
            // focused and `fontF` otherwise; narrower screens draw short labels 35 pixels left of
            // the fields.
            if (GameScreen.screenWidth > 200)
            {
                // Labels appear only while the field is empty, so typed text replaces them.
                if (nameField.getText().equals(""))
                {
                    if (!nameField.focused)
                    
                    {
                        BitmapFont.fontF.drawText(g, Strings.loginLabel, nameField.left + 5, nameField.top + 7, 0);
                    }
                    else
                    {
                        BitmapFont.fontL.drawText(g, Strings.loginLabel, nameField.left + 5, nameField.top + 7, 0);
                    }
                }
                if (confirmField.getText().equals(""))
                {
                    if (!confirmField.focused)
                    
                    {
                        BitmapFont.fontF.drawText(g, Strings.passwordLabel, confirmField.left + 5, confirmField.top + 7, 0);
                    }
                    else
                    {
                        BitmapFont.fontL.drawText(g, Strings.passwordLabel, confirmField.left + 5, confirmField.top + 7, 0);
                    }
                }
                if (extendedMode)
                {
                    if (emailField.getText().equals(""))
                    {
                        if (!emailField.focused)
                        
                        {
                            BitmapFont.fontF.drawText(g, Strings.repeatLabel, emailField.left + 5, emailField.top + 7, 0);
                            // The repeat label is drawn in two parts, with the password word 45
                            // pixels right of the first.
                            BitmapFont.fontF.drawText(g, Strings.passwordLabel, emailField.left + 50, emailField.top + 7, 0);
                        }
                        else
                        {
                            BitmapFont.fontL.drawText(g, Strings.repeatLabel, emailField.left + 5, emailField.top + 7, 0);
                            BitmapFont.fontL.drawText(g, Strings.passwordLabel, emailField.left + 50, emailField.top + 7, 0);
                        }
                    }
                    if (optionField.getText().equals(""))
                    {
                        if (!optionField.focused)
                        
                        {
                            BitmapFont.fontF.drawText(g, optionText, optionField.left + 5, optionField.top + 5, 0);
                        }
                        else
                        {
                            BitmapFont.fontL.drawText(g, optionText, optionField.left + 5, optionField.top + 5, 0);
                        }
                    }
                }
            }
            else
            {
                if (nameField.getText().equals(""))
                {
                    BitmapFont.fontF.drawText(g, Strings.loginShortLabel, nameField.left - 35, nameField.top + 7, 0);
                }
                if (confirmField.getText().equals(""))
                {
                    BitmapFont.fontF.drawText(g, Strings.passwordShortLabel, confirmField.left - 35, confirmField.top + 7, 0);
                }
                if (extendedMode)
                {
                    BitmapFont.fontF.drawText(g, Strings.repeatShortLabel, emailField.left - 35, emailField.top - 1, 0);
                    BitmapFont.fontF.drawText(g, Strings.passwordShortLabel, emailField.left - 35, emailField.top + 13, 0);
                    BitmapFont.fontF.drawText(g, optionText, optionField.left - 35, optionField.top + 5, 0);
                }
            }
        }
        else
        {
            if (menuLines != null)
            {
                for (int i = 0; i < menuLines.length; i++)
                {
                    // Tip lines are centered on the screen, starting 15 above the name field and
                    // spaced 10 pixels apart.
                    BitmapFont.fontJ.drawTextShadowed(g, menuLines[i], GameScreen.screenWidth / 2, nameField.top - 15 + i * 10, 2, BitmapFont.fontL);
                }
            }
        }
        super.paint(g);
    }

    /**
     * Updates the live flag and persists it as byte 1 for on and 2 for off.
     */
    private static void saveSoundSetting(boolean value)
    {
        GameScreen.soundOn = value;
        SaveStore.writeByte(soundSettingKey, value ? 1 : 2);
    }

    @Override
    public final void hide()
    {
        super.hide();
    }

    /**
     * Called by commands 4000 and 4001 after 2002 has validated the form. Level 0 is selected and
     * the server connection opened in mode 3 before sending. The login info goes first, then the
     * login, password and `optionField` text.
     */
    private void submitProfile(String login)
    {
        GameMidlet.currentLevel = GameMidlet.levels[0];
        GameScreen.showDialog(Strings.connectingMessage);
        GameScreen.connectToServer(3);
        GameScreen.showDialog(Strings.registerMessage);
        PacketSender.getInstance().sendLoginInfo();
        PacketSender.getInstance().sendThreeTexts(login, confirmField.getText(), optionField.getText());
    }

    /**
     * Fills every static text and store key through `decodeString7`.
     */
    private static void initStrings()
    {
        profileRecordKey = decodeString7(new byte[]{});
        extendedCommandName = decodeString7(new byte[]{});
        optionHint = decodeString7(new byte[]{});
        userIdPrefix = decodeString7(new byte[]{});
        soundSettingKey = decodeString7(new byte[]{});
        optionText = decodeString7(new byte[]{});
        buyUrl = decodeString7(new byte[]{});
        modeRecordKey = decodeString7(new byte[]{117, 77, 53, -11, -102, -74, -1, 35, 125, 97, 0, -12});
        exitPrompt = decodeString7(new byte[]{});
        cancelPrompt = decodeString7(new byte[]{});
        confirmPrompt = decodeString7(new byte[]{});
        helpUrl = decodeString7(new byte[]{113, 72, 48, -94, -46, -28, 62, 47, 122, 28, -4, 2, -115, -15, 96, 127, -84, -108, -67, 125, -44, -77, -87, 85, 103, 95, 46, -51, 62, 34, 99, 32, -34, -44, 42, 66, 0, 5, -114, -115, 23, 48, -125, -90, 37, 46, -77, -32, -49, 40, -35, 79, 10, 90, 10, -66, -6, -50, 127, 104, 26, -50, 106});
        logoutPrompt = decodeString7(new byte[]{});
        titleString = decodeString7(new byte[]{});
        // Any store key that decodes to an empty string falls back to a fixed name, so reads and
        // writes use a non-empty key.
        modeRecordKey = modeRecordKey.length() == 0 ? "LoginScreen.modeRecordKey" : modeRecordKey; profileRecordKey = profileRecordKey.length() == 0 ? "LoginScreen.profileRecordKey" : profileRecordKey; soundSettingKey = soundSettingKey.length() == 0 ? "LoginScreen.soundSettingKey" : soundSettingKey; // a hidden store name: the store is named after its field
    }

    // Dekoduje zaszyfrowany napis; dwa ostatnie bajty to suma kontrolna.
    private static String decodeString7(byte[] encoded)
    {
        byte[] key = {};
        if (key.length == 0) return "";
        // The input must hold at least the two checksum bytes; `len` counts the payload only.
        int len = encoded.length - 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
        
        {
            // Each byte is XORed with the low byte of i*13 and with key byte (i*7+3) mod 16, then
            // key byte i mod 16 is subtracted, keeping 8 bits; for i = 1 these are key bytes 10
            // and 1.
            result[i] = (byte)(((encoded[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)) & 0xff);
        }
        int hash = 0;
        for (int i = 0; i < len; i++)
        
        {
            // The checksum is a 16-bit polynomial hash: each step takes hash times 31 plus the
            // byte, masked to 16 bits.
            hash = hash * 31 + (result[i] & 0xff) & 0xffff;
        }
        // The result is compared with the trailing two bytes read big-endian; a mismatch yields an
        // empty string.
        if (hash != (((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff)))
        
        {
            return "";
        }
        try
        
        {
            // The payload is read as UTF-8, and any decoding failure also yields an empty string.
            return new String(result, 0, len, "UTF-8");
        }
        catch (Exception e)
        
        {
            return "";
        }
    }

    @Override
    public final void tick()
    {
        // The background scroll position wraps: on a 240-wide screen it counts up to 820, then
        // restarts at 100.
        if (++Game.viewX > GameScreen.screenWidth * 3 + 100)
        {
            Game.viewX = 100;
        }
        // Only the fields visible in the current mode get their per-frame tick.
        nameField.onTick();
        confirmField.onTick();
        if (extendedMode)
        {
            emailField.onTick();
            optionField.onTick();
        }
        if (targetOffset != currentOffset)
        {
            // Each tick closes half the remaining gap (shift right by one), e.g. -50 toward 40
            // moves to -5, then 17, then 28; movement stops once the halved gap is 0.
            currentOffset += targetOffset - currentOffset >> 1;
        }
        // Soft buttons are recomputed every frame, overriding those set in the constructor and
        // `update`: touch devices use the right slot and keypad devices the center slot.
        if(GameScreen.hasPointer){
            centerButton = null;
             rightButton = extendedMode ? continueCommand : playCommand;
        }else if (extendedMode)
        {
            centerButton = continueCommand;
        }
        else
        {
            // In login mode, focus index 2 turns the center button into the options toggle,
            // labelled to match `showOptions`.
            if (focusIndex == 2)
            {
                centerButton = optionsCommand;
                if (showOptions)
                {
                    centerButton.text = Strings.optionsOnLabel;
                }
                else
                {
                    centerButton.text = Strings.optionsOffLabel;
                }
            }
            else
            {
                centerButton = playCommand;
            }
        }
        // animacja odbicia
        if (bounceOffset >= 0)
        {
            // From `scrollX` -40 and speed 0, speed grows by 2 per tick, so `scrollX` goes -40,
            // -38, -34, -28, -20, -10, 2; once past 0 the direction flips and speed drops by 4,
            // pulling it back.
            scrollX += scrollDirection * bounceOffset;
            bounceOffset += scrollDirection * scrollSpeed;
            // When speed falls back to 0 the direction flips again, so speed grows once more.
            if (bounceOffset <= 0)
            {
                scrollDirection = -scrollDirection;
            }
            if (scrollX > 0)
            {
                scrollDirection = -scrollDirection;
                bounceOffset -= 2 * scrollSpeed;
            }
        }
        // Tips rotate only while `scrollIndex` is 0 or more: every 100th frame the next tip is
        // taken, wrapping to the first after the last, and re-wrapped to screen width minus 40 for
        // `paint`.
        if (scrollIndex >= 0 && GameScreen.frameCounter % 100 == 0)
        
        {
            scrollIndex++;
            if (scrollIndex >= Strings.tips.length)
            
            {
                scrollIndex = 0;
            }
            menuLines = BitmapFont.fontJ.wrapText(Strings.tips[scrollIndex], GameScreen.screenWidth - 40);
        }
    }

    public static LoginScreen getInstance()
    

    {
        return instance;
    }

    /**
     * Shows the screen in registration mode with the same layout, dialog, scroll menu and sound
     * resets as `show`. It does not touch the profile id or the object list. Its left button
     * (20051) leads to the Game screen.
     */
    public final void enterExtendedMode(boolean afterRegister)
    {
        extendedMode = true;
        currentOffset = -50;
        Game.viewHeight = GameScreen.screenHeight;
        if (GameScreen.layoutType == 2)
        
        {
            GameScreen.setLayout(0);
        }
        else
        {
            GameScreen.setLayout(Config.layoutIndex);
        }
        super.show();
        if (Game.pendingAction != null)
        
        {
            Game.pendingAction = null;
        }
        if (GameScreen.scrollMenu != null)
        
        {
            GameScreen.scrollMenu = new ScrollMenu();
        }
        GameScreen.soundOn = false;
        leftButton = primaryCommand = new Button(extendedCommandName, this, 20051, null);
    }

    // Odbiorca komend z menu i GameScreen.
    @Override
    public final void onEvent(int command, Object source)
    {
        // Dispatches the command ids of the buttons built in this class; other ids match no case
        // and do nothing.
        switch (command)
        {
            case 20051:
                Game.getInstance().show();
                break;
            case 2000:
                // Pending credentials are stored only when both fields are filled, but the result
                // screen opens either way.
                if (!nameField.getText().equals("") && !confirmField.getText().equals(""))
                
                {
                    MenuScreen2.pendingUserId = nameField.getText();
                    MenuScreen2.pendingPassword = confirmField.getText();
                }
                GameScreen.resultScreen.show();
                break;
            case 2004:
                // Opens a text input dialog whose accept button sends 20041.
                GameScreen.messageDialog.show(Strings.inputTitle, new Button(Strings.acceptLabel, this, 20041, null), 0);
                break;
            case 20041:
                // The entered text is read before `clearInputs`; an empty entry is refused, and
                // anything else leads to a send or no choice.
                pendingText = GameScreen.messageDialog.messageField.getText().toString();
                GameScreen.clearInputs();
                if (pendingText.equals(""))
                {
                    GameScreen.showMessageDialog(Strings.emptyInputError);
                }
                else
                {
                    GameScreen.showChoice(Strings.inputConfirmText, new Button(Strings.sendLabel, this, 200421, null), new Button(Strings.noLabel, this, 200422, null));
                }
                break;
            case 200421:
                GameScreen.clearInputs();
                // This follows the same connect-then-send order as `submitProfile`, but uses
                // server mode 1 and a single packet carrying the entered text.
                String slot = pendingText;
                GameMidlet.currentLevel = GameMidlet.levels[0];
                GameScreen.showDialog(Strings.connectingMessage);
                GameScreen.connectToServer(1);
                GameScreen.showDialog(Strings.requestMessage);
                PacketSender.getInstance().sendTextPair(slot);
                break;
            case 200422:
                // Every # in the info text is replaced by the entered text.
                GameScreen.showMessageDialog(GameUtil.replaceAll(Strings.inputInfoText, "#", pendingText));
                break;
            case 1005:
                GameScreen.showChoice(Strings.soundQuestion, new Button(exitPrompt, this, 3000, null), new Button(cancelPrompt, this, 3001, null));
                break;
            case 1006:
                // Yes (10061) ends the application; No goes to GameScreen as command 8882.
                GameScreen.showChoice(Strings.exitQuestion, new Button(Strings.yesLabel, this, 10061, null), new Button(Strings.noLabel, GameScreen.getInstance(), 8882, null));
                break;
            case 1009:
                // Deletes all saved records; the 1004 menu offers this only when this screen is
                // current.
                SaveStore.deleteAll();
                break;
            case 1002:
                // Switches to the registration form in place, without calling `show`, focusing the
                // name field; the left button becomes the 10021 back command.
                extendedMode = true;
                emailField.focused = false;
                optionField.focused = false;
                confirmField.focused = false;
                nameField.focused = true;
                rightButton=nameField.repeatTimer;
                leftButton = new Button(Strings.backLabel, this, 10021, null);
                break;
            case 1003:
                try
                {
                    GameMidlet.instance.platformRequest(buyUrl);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 10021:
                // Returns to login mode with focus on the name field and the left button back to
                // `primaryCommand`.
                extendedMode = false;
                emailField.focused = false;
                confirmField.focused = false;
                nameField.focused = true;
                rightButton=nameField.repeatTimer;
                leftButton = primaryCommand;
                break;
            case 10041:
                // The mode setting is stored as byte 0 or 1 under `modeRecordKey`; 1004 reads it
                // to offer the opposite value.
                SaveStore.writeByte(modeRecordKey, 0);
                GameScreen.showButtonDialog(Strings.settingChangedText, 8885, null);
                break;
            case 10042:
                SaveStore.writeByte(modeRecordKey, 1);
                GameScreen.showButtonDialog(Strings.settingChangedText, 8885, null);
                break;
            case 10061:
                GameScreen.clearInputs();
                // Clears dialogs and stores -1 through `MenuScreen.saveValue` before
                // `notifyDestroyed` ends the MIDlet.
                MenuScreen.saveValue(-1);
                GameMidlet.instance.notifyDestroyed();
                break;
            case 1004:
                SyncVector options = new SyncVector();
                // The mode toggle appears only without a pointer: a stored 1 offers 10041 (writes
                // 0), and any other value offers 10042 (writes 1).
                int current = SaveStore.readByte(modeRecordKey);
                if (!GameScreen.hasPointer)
                {
                    if (current == 1)
                    {
                        options.addElement(new Button(Strings.modeOffLabel, this, 10041, null));
                    }
                    else
                    {
                        options.addElement(new Button(Strings.modeOnLabel, this, 10042, null));
                    }
                }
                // Fixed entries follow in order: register, name request, sound, 2005, exit, then
                // clear data only when this screen is current; the list replaces the scroll menu's
                // items.
                options.addElement(new Button(Strings.registerLabel, this, 1002, null));
                options.addElement(nameCommand);
                options.addElement(new Button(Strings.soundQuestion, this, 1005, null));
                options.addElement(new Button(Strings.moreLabel, this, 2005, null));
                options.addElement(new Button(Strings.exitLabel, this, 1006, null));
                if (GameScreen.currentScreen == this)
                {
                    options.addElement(new Button(Strings.clearDataLabel, this, 1009, null));
                }
                GameScreen.scrollMenu.setItems(options);
                break;
            case 2005:
                GameScreen.showChoice(logoutPrompt, new Button(Strings.acceptLabel, this, 20052, null), new Button(Strings.noLabel, GameScreen.instance, 8882, null));
                break;
            case 3000:
                // 3000 comes from the first button of the sound question and turns sound off; 3001
                // turns it on.
                saveSoundSetting(false);
                GameScreen.clearInputs();
                break;
            case 3001:
                saveSoundSetting(true);
                GameScreen.clearInputs();
                break;
            case 4000:
                // 4000 and 4001 differ only in which confirmation sent them; both register with
                // the current login.
                submitProfile(nameField.getText());
                break;
            case 4001:
                submitProfile(nameField.getText());
                break;
            case 2001:
                // A plain toggle of `showOptions`; `tick` updates the button label on the next
                // frame.
                if(showOptions){
                showOptions = false; }
                else
                showOptions = true;
                break;
            case 2002:
                // Registration checks run in this order and stop at the first failure: empty
                // login, a non-alphanumeric character (which returns at once), empty password,
                // empty repeat, login under 5 characters, and password and repeat differing.
                if (nameField.getText().equals(""))
                {
                    GameScreen.showMessageDialog(Strings.emptyInputError);
                }
                else
                {
                    char[] loginChars = nameField.getText().toCharArray();
                    for (int i = 0; i < loginChars.length; i++)
                    {
                        if (!TextInput.isAlphanumeric(loginChars[i]))
                        {
                            GameScreen.showMessageDialog(Strings.invalidLoginError);
                            return;
                        }
                    }
                    if (confirmField.getText().equals(""))
                    {
                        GameScreen.showMessageDialog(Strings.emptyPasswordError);
                    }
                    else if (emailField.getText().equals(""))
                    {
                        GameScreen.showMessageDialog(Strings.emptyRepeatError);
                    }
                    else if (emailField.getText().equals(""))
                    {
                    }
                    else if (nameField.getText().length() < 5)
                    {
                        GameScreen.showMessageDialog(Strings.shortLoginError);
                    }
                    else if (!confirmField.getText().equals(emailField.getText()))
                    {
                        GameScreen.showMessageDialog(Strings.passwordMismatchError);
                    }
                    else
                    {
                        // A filled `optionField` gets a yes or no dialog whose text is confirm
                        // part 0, a space, the login, a comma and space, then part 1; an empty one
                        // gets `confirmPrompt` instead.
                        if (!optionField.getText().equals(""))
                        
                        {
                            GameScreen.dialog.layout(Strings.registerConfirmParts[0] + " " + nameField.getText() + ", " + Strings.registerConfirmParts[1], new Button(Strings.yesLabel, this, 4000, null), null, new Button(Strings.noLabel, GameScreen.instance, 8882, null));
                            GameScreen.activeDialog = GameScreen.dialog;
                        }
                        else
                        {
                            GameScreen.showChoice(confirmPrompt, new Button(Strings.continueLabel, this, 4001, null), new Button(Strings.noLabel, GameScreen.instance, 8882, null));
                        }
                    }
                }
                break;
            case 2003:
                // 2003 opens `helpUrl` directly, while 20052 first clears the open choice.
                GameMidlet.openLink(helpUrl);
                break;
            case 20052:
                GameScreen.clearInputs();
                GameMidlet.openLink(helpUrl);
                break;
        }
    }
}
