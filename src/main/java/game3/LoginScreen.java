/*
 * Login and registration screen: a name and password form that, in extended mode, also shows a
 * confirm-password field and an email field. The constructor lays out the four TextInput fields in
 * one column and builds the command elements, and show or enableExtendedMode then resets the level
 * layout and the left command before the screen appears. On each frame, onPause advances the field
 * animations, the slide and wobble values and the tip rotation, and picks which command fills the
 * center and right slots. handleInput moves focus or selection, onKeyPressed sends keys to the
 * focused field, and paint draws the panel and the placeholder labels. Every command arrives in
 * onEvent as an integer id, and each case there ends the dispatch.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class LoginScreen extends GameScreen2 implements EventListener
{

    /**
     * Flipped by command 2001 and by a tap on the strip under the form in normal mode; onPause
     * reads it to set the toggle command's caption to the hide or show label. The constructor
     * leaves it true.
     */
    private boolean toggleState;
    
    /**
     * When true, the confirm and email fields are updated, painted and hit-tested, and they
     * receive keys. Event 1002 and enableExtendedMode set it; show and event 10021 clear it.
     */
    private boolean extendedMode;


    private static String confirmText;


    private static String loadingLabel;


    private TextInput nameField;

    private TextInput passwordField;

    private TextInput emailField;
    
    private TextInput confirmField;
    

  

    private UiElement toggleCommand; 
    private UiElement extendedCommand;
    private UiElement primaryCommand;
    private UiElement defaultCommand;

    private int fieldY;

    /**
     * Selection index that wraps within 0..3: 0 is name, 1 is password, 2 is confirm and 3 is
     * email. In normal mode, 2 and 3 focus no field, and 2 makes onPause offer the toggle command.
     */
    private int selectedIndex;

    private int panelWidth;

    /**
     * Set by each constructor call; getInstance returns null until one has run.
     */
    private static LoginScreen instance;

    public static boolean enabledFlag;


    private static String serverUrlText;

    public static String serverUrl;

    /**
     * A negative value stops tip rotation in onPause; the constructor starts it at -1.
     */
    private int tipIndex;

    /**
     * wobbleStep, wobbleVelocity, wobbleOffset and wobbleDirection together form the bounce
     * animation stepped in onPause; the values start at 2, 0, -40 and 1.
     */
    private int wobbleStep;

    private int wobbleVelocity;

    private int wobbleOffset;

    private int wobbleDirection;



    /**
     * Tip text split into lines that fit the screen width less 40; paint draws it only while a
     * dialog is active.
     */
    private String[] wrappedLines; 

    private static String yesLabel; 

    /**
     * Text taken from the message dialog in event 20041, kept for the send (200421) or cancel
     * (200422) step.
     */
    private String pendingText; 

    private static String noLabel; 

public static Image logoImage;

/**
 * onPause moves slideOffset halfway toward slideTarget on each frame. With a target of 40 from
 * -50, the offset goes -50, -5, 17, 28 and so on.
 */
private int slideTarget, slideOffset; private static String storeUrl;

    private static String emailTitle; 
    private static String recordKey; 
    private static String emailLabel;
    private static String confirmMessage;
    private static String guestPrefix;
    private static String storeKey, optionKey, linkUrl;

    static
    {
        // Must run before the next line, which copies serverUrlText, a field that initStrings
        // sets.
        initStrings();
        serverUrl = serverUrlText;
        new ObjectList();
    }


    /**
     * Sends a registration to the first server. It shows the connecting message, sends setting 3,
     * shows the sending message, sends the login info, and then sends the given name with the
     * password and email read from their fields. Events 4000 and 4001 reach it.
     */
    private void submitLogin(String username)
    {
        GameMidlet.currentServer = GameMidlet.servers[0];
        GameScreen.showDialogMessage(StringConstants.connectingMessage);
        GameScreen.sendSetting(3);
        GameScreen.showDialogMessage(StringConstants.sendingMessage);
        NetworkClient.getInstance().sendLoginInfo();
        NetworkClient.getInstance().sendThreeTexts(username, passwordField.getText(), emailField.getText());
    }

    @Override
    public void show()
    {
        // Makes sure a generated id is stored under recordKey before the screen is used, and keeps
        // any id already stored.
        if (RecordStorage.readText(recordKey) == null)
        {
            RecordStorage.writeText(recordKey, MainMenu3.generateRandomId());
        }

        slideOffset = -50;
        extendedMode = false;
        Game.lastScreenHeight = GameScreen.screenHeight;
        // Difficulty 2 always loads layout 0; any other difficulty uses the seed that the
        // constructor picked.
        if (GameScreen.difficulty == 2)
        {
            GameScreen.loadLevelLayout(0);
        }
        else
        {
            GameScreen.loadLevelLayout(Settings.layoutSeed);
        }
        super.show();
        if (Game.pendingAction != null)
        {
            Game.pendingAction = null;
        }
        // Only an existing scroll menu is replaced, and it is replaced with a fresh one, so its
        // old items are dropped; event 1004 fills the new one.
        if (GameScreen.scrollMenu != null)
        {
            GameScreen.scrollMenu = new ScrollMenu();
        }
        GameScreen.soundEnabled = false;
        UiElement leftCommand;
        // Leaving normal mode restores the options command (1004) in the left slot.
        defaultCommand = leftCommand = new UiElement(StringConstants.optionsLabel, this, 1004, null); // its list holds 2005
        leftButton = leftCommand;
        Game.queuedEvents.removeAllElements();
    }

    @Override
    public void handleInput()
    {
        // Key latch 2 moves the selection back and key latch 8 moves it forward, wrapping: 0 goes
        // to 3, and 3 goes to 0.
        if (GameScreen.keyPressLatch[2])
        {
            selectedIndex--;
            if (selectedIndex < 0)
            {
                selectedIndex = 3;
            }
        }
        else if (GameScreen.keyPressLatch[8])
        {
            selectedIndex++;
            if (selectedIndex > 3)
            {
                selectedIndex = 0;
            }
        }
        // Focus flags are reassigned only on these key moves, and the right slot takes the newly
        // focused field's timer element.
        if (GameScreen.keyPressLatch[2] || GameScreen.keyPressLatch[8])
        {
            GameScreen.clearKeyStates();
            if (selectedIndex == 1)
            {
                nameField.focused = false;
                passwordField.focused = true;
                confirmField.focused = false;
                emailField.focused = false;
                rightButton = passwordField.timer;
            }
            else if (selectedIndex == 0)
            {
                nameField.focused = true;
                passwordField.focused = false;
                confirmField.focused = false;
                emailField.focused = false;
                rightButton = nameField.timer;
            }
            else
            {
                nameField.focused = false;
                passwordField.focused = false;
                // In normal mode, an index of 2 or 3 leaves every field unfocused, so onKeyPressed
                // forwards keys to no field.
                if (extendedMode)
                {
                    if (selectedIndex == 2)
                    {
                        confirmField.focused = true;
                        emailField.focused = false;
                        rightButton = confirmField.timer;
                    }
                    else if (selectedIndex == 3)
                    {
                        emailField.focused = true;
                        confirmField.focused = false;
                        rightButton = emailField.timer;
                    }
                }
            }
        }
        // Taps are tested in order: name, password, then the two extended fields, or in normal
        // mode the 80 by 20 strip at the name field's x minus 20 and 40 below mid-height. A tap
        // only changes selectedIndex or toggleState; the focus flags stay as they were.
        if (GameScreen.pointerReleased)
        {
            if (GameScreen.pointerInRect(nameField.x, nameField.y, nameField.width, nameField.height))
            {
                selectedIndex = 0;
            }
            else if (GameScreen.pointerInRect(passwordField.x, passwordField.y, passwordField.width, passwordField.height))
            {
                selectedIndex = 1;
            }
            else 
            {
                if (extendedMode)
                {
                	if (GameScreen.pointerInRect(confirmField.x, confirmField.y, confirmField.width, confirmField.height))
                    {
                        selectedIndex = 2;
                    }
                	else if (GameScreen.pointerInRect(emailField.x, emailField.y, emailField.width, emailField.height))
                    {
                        selectedIndex = 3;
                    }
                }
                else if (GameScreen.pointerInRect(nameField.x - 20, GameScreen.halfHeight + 40, 80, 20))
                {
                    toggleState = !toggleState;
                    selectedIndex = 2;
                }
        		}
        }
       
        // The base class handles input first, and the key states are cleared after it, so the
        // latches read here are not seen again on the next frame.
        super.handleInput();
        GameScreen.clearKeyStates();
    }

    @Override
    public void onKeyPressed(int keyCode)
    {
        // Only the first focused field in this order receives the key, and the extended fields
        // receive it only in extended mode; the base class gets every key afterwards.
        if (nameField.focused)
        {
            nameField.handleKey(keyCode);
        }
        else if (passwordField.focused)
        {
            passwordField.handleKey(keyCode);
            }
        else if (extendedMode && confirmField.focused)
        {
        confirmField.handleKey(keyCode);
        }
        else if (extendedMode && emailField.focused)
        {
        emailField.handleKey(keyCode);
        }
        super.onKeyPressed(keyCode);
    }

    @Override
    public void paint(ScaledGraphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        // The logo sits 45 pixels above the name field, or 40 on screens 220 pixels tall or less.
        int panelY = nameField.y - 45;
        if (GameScreen.screenHeight <= 220)
        {
            panelY += 5;
        }
        if (GameScreen.activeDialog == null)
        {
         // The panel is 170 pixels wide and centered; its height is 150 in extended mode to hold
         // four rows, and 90 otherwise.
         if (extendedMode){
        	PanelRenderer.drawPanel(GameScreen.halfWidth - 85, nameField.y - 15, 170, 150, g);
		}
         else {
        	PanelRenderer.drawPanel(GameScreen.halfWidth - 85, nameField.y - 15, 170, 90, g);
        }
            
            // The logo is skipped on screens 160 pixels tall or less and when no image is loaded.
            if (GameScreen.screenHeight > 160 && logoImage != null)
            {
                g.drawImage(logoImage, GameScreen.halfWidth, panelY - 2, 3);
            }
            nameField.paint(g);
            passwordField.paint(g);
            if (extendedMode){
	            confirmField.paint(g);
	            emailField.paint(g);	
            }
            
            // Restores a full-screen clip before the labels are drawn, so they are not limited by
            // any clip set earlier in this paint.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // Screens wider than 200 pixels draw the field titles inside empty fields, in the
            // alternate font when the field has focus. Narrower screens draw short hints 35 pixels
            // to the left of each field.
            if (GameScreen.screenWidth > 200)
            {
                if (nameField.getText().equals(""))
                {
                    if (!nameField.focused)
                    {
                        BitmapFont.fontBase.drawString(g, StringConstants.nameTitle, nameField.x + 5, nameField.y + 7, 0);
                    }
                    else
                    {
                        BitmapFont.fontAlt5.drawString(g, StringConstants.nameTitle, nameField.x + 5, nameField.y + 7, 0);
                    }
                }
                if (passwordField.getText().equals(""))
                {
                    if (!this.passwordField.focused)
                    {
                        BitmapFont.fontBase.drawString(g, StringConstants.passwordTitle, passwordField.x + 5, passwordField.y + 7, 0);
                    }
                    else
                    {
                        BitmapFont.fontAlt5.drawString(g, StringConstants.passwordTitle, passwordField.x + 5, passwordField.y + 7, 0);
                    }
                }
                if (extendedMode){
	                if (confirmField.getText().equals(""))
	                {
	                    if (!confirmField.focused)
	                    {
	                        BitmapFont.fontBase.drawString(g, StringConstants.confirmLabel, confirmField.x + 5, confirmField.y + 7, 0);
	                        // The confirm placeholder has two parts: the confirm label, and then
	                        // the password title 45 pixels further right.
	                        BitmapFont.fontBase.drawString(g, StringConstants.passwordTitle, confirmField.x + 50, confirmField.y + 7, 0);
	                    }
	                    else
	                    {
	                        BitmapFont.fontAlt5.drawString(g, StringConstants.confirmLabel, confirmField.x + 5, confirmField.y + 7, 0);
	                        BitmapFont.fontAlt5.drawString(g, StringConstants.passwordTitle, confirmField.x + 50, confirmField.y + 7, 0);
	                    }
	                }
                    if (emailField.getText().equals(""))
                    {
                        if (!emailField.focused)
                        {
                    	    BitmapFont.fontBase.drawString(g, emailLabel, emailField.x + 5, emailField.y + 5, 0);
                        }
                        else
                        {
                    	    BitmapFont.fontAlt5.drawString(g, emailLabel, emailField.x + 5, emailField.y + 5, 0);
                        }
                    }
                }
            }
            else
            {
                if (nameField.getText().equals(""))
                {
                    BitmapFont.fontBase.drawString(g, StringConstants.nameHint, nameField.x - 35, nameField.y + 7, 0);
                }
                if (passwordField.getText().equals(""))
                {
                    BitmapFont.fontBase.drawString(g, StringConstants.passwordHint, passwordField.x - 35, passwordField.y + 7, 0);
                }
                // On narrow screens, the extended hints are drawn whatever the fields hold, with
                // the confirm hint on two rows 14 pixels apart.
                if (extendedMode){
	                BitmapFont.fontBase.drawString(g, StringConstants.confirmHint, confirmField.x - 35, confirmField.y - 1, 0);
	                BitmapFont.fontBase.drawString(g, StringConstants.passwordHint, confirmField.x - 35, confirmField.y + 13, 0);
	                BitmapFont.fontBase.drawString(g, emailLabel, emailField.x - 35, emailField.y + 5, 0);
                }
            }
        }
        else if (wrappedLines != null)
        {
            for (int i = 0; i < wrappedLines.length; i++)
            {
                BitmapFont.fontAlt3.drawStringWithShadow(g, wrappedLines[i], GameScreen.screenWidth / 2, nameField.y - 15 + i * 10, 2, BitmapFont.fontAlt5);
            }
        }
        // The base class paints last, so whatever it draws lies on top of the form.
        super.paint(g);
    }

 
    /**
     * Stores 1 for true and 2 for false under optionKey, and mirrors the value in the global sound
     * flag; events 3000 and 3001 call it.
     */
    private static void saveOption(boolean soundEnabled)
    {
        GameScreen.soundEnabled = soundEnabled;
        RecordStorage.writeByte(optionKey, soundEnabled ? 1 : 2);   
    }

    /**
     * Decodes each static string from its own byte array. If decoding yields an empty value, three
     * of the store keys fall back to fixed names so that record storage still has distinct keys.
     */
    private static void initStrings()
    {
        byte[] bi1 = new byte[0];
        byte[] bi2 = new byte[0];
        byte[] bi3 = new byte[0];
        byte[] bi4 = new byte[0];
        byte[] bi5 = new byte[0];
        byte[] bi6 = new byte[0];
        byte[] bi7 = new byte[0];
        byte[] bi8 = new byte[12];
        bi8[0] = 117;
        bi8[1] = 77;
        bi8[2] = 53;
        bi8[3] = -11;
        bi8[4] = -102;
        bi8[5] = -74;
        bi8[6] = -1;
        bi8[7] = 35;
        bi8[8] = 125;
        bi8[9] = 97;
        bi8[11] = -12;
        byte[] bi9 = new byte[0];
        byte[] bi10 = new byte[0];
        byte[] bi11 = new byte[0];
        byte[] bi12 = new byte[63];
        bi12[0] = 113;
        bi12[1] = 72;
        bi12[2] = 48;
        bi12[3] = -94;
        bi12[4] = -46;
        bi12[5] = -28;
        bi12[6] = 62;
        bi12[7] = 47;
        bi12[8] = 122;
        bi12[9] = 28;
        bi12[10] = -4;
        bi12[11] = 2;
        bi12[12] = -115;
        bi12[13] = -15;
        bi12[14] = 96;
        bi12[15] = 127;
        bi12[16] = -84;
        bi12[17] = -108;
        bi12[18] = -67;
        bi12[19] = 125;
        bi12[20] = -44;
        bi12[21] = -77;
        bi12[22] = -87;
        bi12[23] = 85;
        bi12[24] = 103;
        bi12[25] = 95;
        bi12[26] = 46;
        bi12[27] = -51;
        bi12[28] = 62;
        bi12[29] = 34;
        bi12[30] = 99;
        bi12[31] = 32;
        bi12[32] = -34;
        bi12[33] = -44;
        bi12[34] = 42;
        bi12[35] = 66;
       
        bi12[37] = 5;
        bi12[38] = -114;
        bi12[39] = -115;
        bi12[40] = 23;
        bi12[41] = 48;
        bi12[42] = -125;
        bi12[43] = -90;
        bi12[44] = 37;
        bi12[45] = 46;
        bi12[46] = -77;
        bi12[47] = -32;
        bi12[48] = -49;
        bi12[49] = 40;
        bi12[50] = -35;
        bi12[51] = 79;
        bi12[52] = 10;
        bi12[53] = 90;
        bi12[54] = 10;
        bi12[55] = -66;
        bi12[56] = -6;
        bi12[57] = -50;
        bi12[58] = 127;
        bi12[59] = 104;
        bi12[60] = 26;
        bi12[61] = -50;
        bi12[62] = 106;
        byte[] bi13 = new byte[0];
        
        byte[] bi14 = new byte[0];
        recordKey = decodeString37(bi1);
        if (recordKey.length() == 0) recordKey = "generatedId"; // hidden store name: a name of its own, apart from the others
        loadingLabel = decodeString37(bi2);
        emailTitle = decodeString37(bi3);
        guestPrefix = decodeString37(bi4);
        optionKey = decodeString37(bi5);
        if (optionKey.length() == 0) optionKey = "soundOption"; // hidden store name: a name of its own, apart from the others
        emailLabel = decodeString37(bi6);
        storeUrl = decodeString37(bi7);
        storeKey = decodeString37(bi8);
        if (storeKey.length() == 0) storeKey = "storeSetting"; // hidden store name: a name of its own, apart from the others
        noLabel = decodeString37(bi9);
        yesLabel = decodeString37(bi10);
        confirmMessage = decodeString37(bi11);
        linkUrl = decodeString37(bi12);
        confirmText = decodeString37(bi13);
        
        serverUrlText = decodeString37(bi14);
    }
    
    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString37(byte[] input)
    {
        byte[] signature = new byte[]{};
        if (signature.length == 0) return "";
        int length = input.length - 2;
        
        byte[] data = new byte[length];
        // Each output byte is the input byte XORed with the low byte of i*13 and with
        // signature[(i*7+3) & 15], minus signature[i & 15], kept to 8 bits.
        for (int i = 0; i < length; i++)
        {
            int s1 = i * 13;
            int s2 = i * 7 + 3;
            data[i] = (byte)(((input[i] & 0xFF ^ s1 & 0xFF) ^ (signature[s2 & 0x0F] & 0xFF)) - (signature[i & 0x0F] & 0xFF) & 0xFF);
        }
        // A rolling hash kept to 16 bits: for data bytes a, b and c it is ((a*31+b)*31+c) &
        // 0xFFFF.
        int checksum = 0;
        for (int i = 0; i < length; i++)
        {
            checksum = checksum * 31 + (data[i] & 0xFF) & 0xFFFF;
        }
        // The two trailing input bytes are read big-endian, high byte first.
        int checksumSuffix = ((input[length] & 0xFF) << 8) | (input[length + 1] & 0xFF);
        if (checksum != checksumSuffix)
        {
            return "";
        }
        try
        {
            // Any failure to build a UTF-8 string also yields an empty result.
            return new String(data, 0, length, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    public void onHide()
    {
        super.onHide();
    }

    /**
     * Per-frame update, called each tick.
     */
    @Override
    public void onPause()
    {
        // The counter wraps back to 100 once it passes three screen widths plus 100; on a
        // 240-pixel-wide screen that happens above 820.
        if (++Game.animCounter > GameScreen.screenWidth * 3 + 100)
        {
            Game.animCounter = 100;
        }
        nameField.update();
        passwordField.update();
        if (extendedMode)
        {
            confirmField.update();
            emailField.update();
        }
        if (slideTarget != slideOffset)
        {
            slideOffset += slideTarget - slideOffset >> 1;
        }
        // On touch devices the right slot holds register in extended mode and OK otherwise. On
        // other devices the center slot holds register, the toggle command when index 2 is
        // selected, or OK.
        if (GameScreen.touchEnabled)
        {
            centerButton = null;
            if (extendedMode)
            {
                rightButton = extendedCommand;
            }
            else
            {
                rightButton = primaryCommand;
            }
        }
        else if (extendedMode)
        {
            centerButton = extendedCommand;
        }
        else if (selectedIndex == 2)
        {
            centerButton = toggleCommand;
            // The caption is set on the shared toggle element on every frame, so it follows
            // toggleState without an event.
            if (toggleState)
            {
                centerButton.caption = StringConstants.hideLabel;
            }
            else
            {
                centerButton.caption = StringConstants.showLabel;
            }
        }
        else
        {
            centerButton = primaryCommand;
        }
        // Bounce trace: offset -40, velocity 0. The offset then steps through -38, -34, -28, -20
        // and -10 to 2, while the velocity climbs by 2 each frame. Once the offset passes 0, the
        // direction flips and the velocity drops from 14 to 10, after which it shrinks until a
        // second flip.
        if (wobbleStep >= 0)
        {
            wobbleOffset += wobbleDirection * wobbleVelocity;
            wobbleVelocity += wobbleDirection * wobbleStep;
            if (wobbleVelocity <= 0)
            {
                wobbleDirection = -wobbleDirection;
            }
            if (wobbleOffset > 0)
            {
                wobbleDirection = -wobbleDirection;
                wobbleVelocity -= 2 * wobbleStep;
            }
        }
        // The tip advances once every 100 frames and wraps to the first tip; lines are only built
        // here, so wrappedLines stays null until the first advance.
        if (tipIndex >= 0 && GameScreen.frameCounter % 100 == 0)
        {
            tipIndex++;
            if (tipIndex >= StringConstants.tips.length)
            {
                tipIndex = 0;
            }
            wrappedLines = BitmapFont.fontAlt3.splitLines(StringConstants.tips[tipIndex], GameScreen.screenWidth - 40);
        }
    }

    public static LoginScreen getInstance()
    {
        return instance;
    }

    public LoginScreen()
    {
        extendedMode = false;
        toggleState = false;
        tipIndex = -1;
        wobbleStep = 2;
        wobbleVelocity = 0;
        wobbleOffset = -40;
        wobbleDirection = 1;
        pendingText = "";
        instance = this;
        extendedMode = false;
        // The seed is the clock modulo 9, with 5 and 6 mapped to 4, so the possible layouts are 0
        // to 4, 7 and 8.
        if ((Settings.layoutSeed = (byte)(System.currentTimeMillis() % 9L)) == 5 || Settings.layoutSeed == 6)
        {
            Settings.layoutSeed = 4;
        }
        Game.setEnabled(true);
        Game.animCounter = 100;
        // Screens taller than 200 pixels aim the slide 80 pixels above mid-height; shorter screens
        // aim it 65 above.
        if (GameScreen.screenHeight > 200)
        {
            slideTarget = GameScreen.halfHeight - 80;
        }
        else
        {
            slideTarget = GameScreen.halfHeight - 65;
        }
        slideOffset = -50;
        // The field width is the screen width less 30, clamped to 135..155: 176 gives 146, 240
        // gives 155, and 128 gives 135.
        panelWidth = GameScreen.screenWidth - 30;
        if (panelWidth < 135)
        {
            panelWidth = 135;
        }
        if (panelWidth > 155)
        {
            panelWidth = 155;
        }
        // Screens 160 pixels tall or less pin the first row at y 20.
        fieldY = GameScreen.halfHeight - GameScreen2.topMargin - 5;
        if (GameScreen.screenHeight <= 160)
        {
            fieldY = 20;
        }
        
        nameField = new TextInput();
        nameField.title = StringConstants.nameTitle;
        nameField.x = GameScreen.halfWidth - 20 - 57;
        nameField.y = fieldY;
        nameField.width = panelWidth;
        nameField.height = GameScreen2.topMargin + 2;
        nameField.focused = true;
        nameField.setInputMode(3);
        // These are static, so all four fields share them.
        TextInput.midlet = GameMidlet.instance;
        TextInput.settings = GameCanvas.instance;
        
        passwordField = new TextInput();
        passwordField.title = StringConstants.passwordTitle;
        passwordField.x = GameScreen.halfWidth - 20 - 57;
        
        // fieldY is advanced by 35 before each later field, so with a start of 20 the rows sit at
        // 20, 55, 90 and 125, and fieldY ends on the email row.
        passwordField.y = fieldY += 35;
        passwordField.width = panelWidth;
        passwordField.height = GameScreen2.topMargin + 2;
        passwordField.focused = false;
        passwordField.setInputMode(2);
        
        confirmField = new TextInput();
        confirmField.title = StringConstants.confirmTitle;
        confirmField.x = GameScreen.halfWidth - 20 - 57;
        
        confirmField.y = fieldY += 35;
        confirmField.width = panelWidth;
        confirmField.height = GameScreen2.topMargin + 2;
        confirmField.focused = false;
        confirmField.setInputMode(2);
        
        emailField = new TextInput();
        emailField.title = emailTitle;
        emailField.x = GameScreen.halfWidth - 20 - 57;
        emailField.y = fieldY += 35;
        emailField.width = panelWidth;
        emailField.height = GameScreen2.topMargin + 2;
        emailField.focused = false;
        emailField.setInputMode(3);
       
        // Overrides the false set earlier, so the screen starts with the toggle on and onPause
        // shows the hide caption when index 2 is selected.
        toggleState = true;
        // A saved non-guest user pre-fills the name and password; a guest gets both fields
        // cleared, and with no saved user they are left as constructed.
        if (MainMenu3.userId != null)
        {
            if (MainMenu3.isGuest())
            {
            	nameField.setText("");
            	passwordField.setText("");
            }
            else
            {
            	nameField.setText(MainMenu3.userId);
            	passwordField.setText(MainMenu3.userToken);
            }
        }
        selectedIndex = 0;
        primaryCommand = new UiElement(StringConstants.okLabel, this, 2000, (Object)null);
        toggleCommand = new UiElement(StringConstants.showLabel, this, 2001, (Object)null);
        extendedCommand = new UiElement(StringConstants.registerLabel, this, 2002, null);
        new UiElement(StringConstants.cancelLabel, this, 2004, null);
        if (!extendedMode)
        {
            UiElement leftCommand;
            defaultCommand = leftCommand = new UiElement(StringConstants.optionsLabel, this, 1004, null); // its list holds 2005
            leftButton = leftCommand;
        }
        else
        {
            UiElement leftCommand;
            defaultCommand = leftCommand = new UiElement(StringConstants.extendedCancelLabel, this, 20051, null);
            leftButton = leftCommand;
        }
        // Wide touch screens put OK in the right slot and leave the center empty; otherwise OK
        // goes in the center and the name field's timer goes in the right slot.
        if (GameScreen.touchEnabled && GameScreen.screenWidth >= 320)
        {
            centerButton = null;
            rightButton = primaryCommand;
        }
        else
        {
            centerButton = primaryCommand;
            rightButton = nameField.timer;
        }
    }

    /**
     * Repeats the setup steps of show, but enters extended mode, and its left command (20051)
     * returns to the current menu. Unlike show, it neither stores an id nor clears queued events.
     */
    public void enableExtendedMode(boolean active)
    {
        extendedMode = true;
        slideOffset = -50;
        Game.lastScreenHeight = GameScreen.screenHeight;
        if (GameScreen.difficulty == 2)
        {
            GameScreen.loadLevelLayout(0);
        }
        else
        {
            GameScreen.loadLevelLayout(Settings.layoutSeed);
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
        GameScreen.soundEnabled = false;
        leftButton = defaultCommand = new UiElement(loadingLabel, this, 20051, null);
    }

    @Override
    public void onEvent(int eventId, Object data)
    {
        switch (eventId)
        {
            // Enters registration mode with focus on the name field; the new left command (10021)
            // reverses this.
            case 1002:
                extendedMode = true;
                confirmField.focused = false;
                emailField.focused = false;
                passwordField.focused = false;
                nameField.focused = true;
                rightButton = nameField.timer;
                leftButton = new UiElement(StringConstants.extendedCancelLabel, this, 10021, null);
                return;
            case 2000:
                // The name and password are copied for the main menu only when both are non-empty,
                // but the main menu is shown in either case.
                if (!nameField.getText().equals("") && !passwordField.getText().equals(""))
                {
               MainMenu3.newUserId = nameField.getText();
               MainMenu3.newUserToken = passwordField.getText();
                }
                GameScreen.mainMenu3.show();
                return;
            
            case 4000:
            	submitLogin(nameField.getText());
                return;
            
            case 4001:
            	submitLogin(nameField.getText());
                return;
            
            case 3000:
                saveOption(false);
                GameScreen.clearDialogs();
                return;
            case 3001:
                saveOption(true);
                GameScreen.clearDialogs();
                return;
            case 2001:
                if (toggleState)
                {
                	toggleState = false;
                    return;
                }
               toggleState = true;
                return;   
            // Registration checks run in this order, and the first failure shows its warning: name
            // not empty, every character alphanumeric, password not empty, confirm not empty, name
            // at least 5 characters, password equal to confirm. For example, the name "ab1" with
            // both passwords filled stops at the short-name warning.
            case 2002:
            	if (nameField.getText().equals("")) {
            		GameScreen.showWarning(StringConstants.emptyTextMsg);
            	} else {
            		char[] chars = nameField.getText().toCharArray();
            		for (int i = 0; i < chars.length; i++) {
            			if (!TextInput.isAlphanumeric(chars[i])) {
            				GameScreen.showWarning(StringConstants.invalidCharMsg);
            				return;
            			}
            		}
            		if (passwordField.getText().equals("")) {
            			GameScreen.showWarning(StringConstants.passwordEmptyMsg);
            		} else if (confirmField.getText().equals("")) {
            			GameScreen.showWarning(StringConstants.confirmEmptyMsg);
            		} else {
            			confirmField.getText().equals("");
            			if (nameField.getText().length() < 5) {
            				GameScreen.showWarning(StringConstants.shortNameMsg);
            			} else {
            				if (!passwordField.getText().equals(confirmField.getText())) {
            					GameScreen.showWarning(StringConstants.mismatchMsg);
                			} else {
                				// With an email, the dialog wraps the name in the two confirm
                				// texts and OK sends 4000; without one, a plain confirm sends
                				// 4001. Cancel goes to the game instance as 8882 in both cases.
                				if (!emailField.getText().equals(""))
        			            {
        			                GameScreen.menuDialog.init(StringConstants.confirmTexts[0] + " " + nameField.getText() + ", " + StringConstants.confirmTexts[1], new UiElement(StringConstants.okButtonLabel, this, 4000, null), null, new UiElement(StringConstants.cancelButtonLabel, GameScreen.gameInstance, 8882, (Object)null));
        			                GameScreen.activeDialog = GameScreen.menuDialog;
                				}
        			            else
        			            {
        			            	GameScreen.showConfirm(confirmMessage, new UiElement(StringConstants.confirmAction, this, 4001, null), new UiElement(StringConstants.cancelButtonLabel, GameScreen.gameInstance, 8882, (Object)null));
        			            }
        		            }
    		            }
    		        }
            	}
                return;
            case 2003:
                GameMidlet.openLink(linkUrl);
                return;
            // Wipes all record storage; the options menu offers it only while this screen is
            // current.
            case 1009:
                RecordStorage.deleteAll();
                return;
            case 1005:
                // The no choice saves the option as false (3000) and the yes choice saves it as
                // true (3001).
                GameScreen.showConfirm(StringConstants.deleteTitle, new UiElement(noLabel, this, 3000, null), new UiElement(yesLabel, this, 3001, null));
                return;
            case 1006:
                // OK sends 10061, which saves state and ends the midlet.
                GameScreen.showConfirm(StringConstants.exitPrompt, new UiElement(StringConstants.okButtonLabel, this, 10061, null), new UiElement(StringConstants.cancelButtonLabel, GameScreen.instance(), 8882, null));
                return;
            case 2004:
                // Opens a text dialog; its OK button (20041) collects the entered text.
                GameScreen.messageDialog.show(StringConstants.inputTitle, new UiElement(StringConstants.okLabel, this, 20041, (Object)null), 100);
                return;
            case 2005:
                GameScreen.showConfirm(confirmText, new UiElement(StringConstants.okLabel, this, 20052, (Object)null), new UiElement(StringConstants.cancelButtonLabel, GameScreen.gameInstance, 8882, (Object)null));
                return;
            // Leaves registration mode, refocuses the name field and restores the left command
            // saved in defaultCommand.
            case 10021:
            	extendedMode = false;
            	confirmField.focused = false;
            	passwordField.focused = false;
            	nameField.focused = true;
                rightButton = nameField.timer;
                leftButton = defaultCommand;
                return;
            case 1004:
                ObjectList itemList = new ObjectList(); // register, name request, sound, the web link, then the quit question
                itemList.addElement(new UiElement(StringConstants.registerLabel, this, 1002, null));
                itemList.addElement(new UiElement(StringConstants.inputTitle, this, 2004, null));
                itemList.addElement(new UiElement(StringConstants.deleteTitle, this, 1005, null));
                itemList.addElement(new UiElement(StringConstants.cancelLabel, this, 2005, null));
                // The stored byte chooses the label: 1 shows the enabled label, whose event 10041
                // writes 0, and anything else shows the disabled label, whose event 10042 writes
                // 1. Touch devices get no such entry.
                int currentSetting = RecordStorage.readByte(storeKey);
                if (!GameScreen.touchEnabled)
                {
                    if (currentSetting == 1)
                    {
                        itemList.addElement(new UiElement(StringConstants.enabledOptionLabel, this, 10041, null));
                    }
                    else
                    {
                        itemList.addElement(new UiElement(StringConstants.disabledOptionLabel, this, 10042, null));
                    }
                }
                itemList.addElement(new UiElement(StringConstants.optionsLabel, this, 1006, null));
                if (GameScreen.currentScreen == this)
                {
                    itemList.addElement(new UiElement(StringConstants.resetDataLabel, this, 1009, null));
                }
                // The scroll menu must already exist here; show and enableExtendedMode only
                // replace one that is present.
                GameScreen.scrollMenu.setItems(itemList);
                return;
            case 10061:
                GameScreen.clearDialogs();
                // The level is reset before state is saved, so the saved state records level -1.
                SettingsPanel.setLevel(-1);
                GameHelper.saveState(); // notifyDestroyed does not call destroyApp
                GameMidlet.instance.notifyDestroyed();
                return;
                case 20041:
                    // An empty entry gives a warning; anything else asks for confirmation, with
                    // send as 200421 and cancel as 200422.
                    pendingText = GameScreen.messageDialog.field.getText().toString();
                    GameScreen.clearDialogs();
                    if (pendingText.equals(""))
                    {
                        GameScreen.showWarning(StringConstants.emptyTextMsg);
                        return;
                    }
                    GameScreen.showConfirm(StringConstants.sendTitle, new UiElement(StringConstants.sendOkLabel, this, 200421, (Object)null), new UiElement(StringConstants.cancelButtonLabel, this, 200422, (Object)null));
                    return;
            case 1003:
                try
                {
                    // Any failure of the platform request is printed, and the screen stays as it
                    // was.
                    GameMidlet.instance.platformRequest(storeUrl);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return;
            // Sends the kept text to the first server after sending setting 1, showing the
            // connecting message and then the sent notice.
            case 200421:
                GameScreen.clearDialogs();
                String text = pendingText;
                GameMidlet.currentServer = GameMidlet.servers[0];
                GameScreen.showDialogMessage(StringConstants.connectingMessage);
                GameScreen.sendSetting(1);
                GameScreen.showDialogMessage(StringConstants.sentNotice);
                NetworkClient.getInstance().sendNameP(text);
                return;
            case 200422:
                // The error format and the kept text are joined into the warning shown.
                GameScreen.showWarning(StringConstants.joinWithHash(StringConstants.errorFormat, pendingText));
                return;
            case 10041:
                // Writing 0 or 1 flips the stored setting that decides which label the options
                // menu shows next time.
                RecordStorage.writeByte(storeKey, 0);
                GameScreen.showDialogWithButtonsAndId(StringConstants.savedNotice, 8885, null);
                return;
            case 10042:
                RecordStorage.writeByte(storeKey, 1);
                GameScreen.showDialogWithButtonsAndId(StringConstants.savedNotice, 8885, null);
                return;
            case 20052:
                GameMidlet.openLink(linkUrl);
                return;
            case 20051:
                // Returns to whatever menu Game reports as current.
                Game.getCurrentMenu().show();
                return;
        }
    }
}
