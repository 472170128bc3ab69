package app.game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Экран входа и регистрации
final public class RegisterScreen extends GameHud implements Callback {

    private static String saveKey;
    private static String registerBackLabel;
    private static String emailLabel;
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

    private TextInput nameField;
    private TextInput passwordField;
    private TextInput emailField;
    private TextInput confirmField;
    private int targetY;
    private int currentY;
    private int panelHeight;
    private int selectedIndex;
    private boolean showingPanel = false;
    private boolean registerMode = false;

    private String pendingName;
    private MenuItem backCommand;
    private MenuItem toggleCommand;
    private MenuItem startCommand;
    public static boolean enabled;
    public static String tag;

    private MenuItem registerCommand;
    private int offsetX;
    private int speed;
    private int direction;
    private int velocity;
    private int rowY;

    private String[] lines;
    private int textIndex = -1;

    private static RegisterScreen instance;

    public static Image logoImage;

    static {
        initStrings();
        tag = tagText;
        new SyncVector();
    }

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
        World.levelIndex = (byte)(System.currentTimeMillis() % 9);
        if (World.levelIndex == 5 || World.levelIndex == 6) {
            World.levelIndex = 4;
        }
        Stage.setActive(true);
        Stage.scrollX = 100;
        if (Engine.screenHeight > 200) {
            this.panelHeight = Engine.halfScreenHeight - 80;
        } else {
            this.panelHeight = Engine.halfScreenHeight - 65;
        }
        this.currentY = -50;
        this.targetY = Engine.screenWidth - 30;
        if (this.targetY < 135) {
            this.targetY = 135;
        }
        if (this.targetY > 155) {
            this.targetY = 155;
        }
        this.rowY = Engine.halfScreenHeight - GameHud.lineHeight - 5;
        if (Engine.screenHeight <= 160) {
            this.rowY = 20;
        }
        this.nameField = new TextInput();
        this.nameField.title = Texts.loginLabel;
        this.nameField.left = Engine.halfScreenWidth - 77;
        this.nameField.top = this.rowY;
        this.nameField.width = this.targetY;
        this.nameField.height = GameHud.lineHeight + 2;
        this.nameField.focused = true;
        this.nameField.setInputMode(3);
        TextInput.midlet = GameMidlet.instance;
        TextInput.engine = GameView.instance;
        this.confirmField = new TextInput();
        this.confirmField.title = Texts.passwordLabel;
        this.confirmField.left = Engine.halfScreenWidth - 77;
        this.confirmField.top = this.rowY += 35;
        this.confirmField.width = this.targetY;
        this.confirmField.height = GameHud.lineHeight + 2;
        this.confirmField.focused = false;
        this.confirmField.setInputMode(2);
        this.passwordField = new TextInput();
        this.passwordField.title = Texts.repeatPasswordLabel;
        this.passwordField.left = Engine.halfScreenWidth - 77;
        this.passwordField.top = this.rowY += 35;
        this.passwordField.width = this.targetY;
        this.passwordField.height = GameHud.lineHeight + 2;
        this.passwordField.focused = false;
        this.passwordField.setInputMode(2);
        this.emailField = new TextInput();
        this.emailField.title = emailLabel;
        this.emailField.left = Engine.halfScreenWidth - 77;
        this.emailField.top = this.rowY += 35;
        this.emailField.width = this.targetY;
        this.emailField.height = GameHud.lineHeight + 2;
        this.emailField.focused = false;
        this.emailField.setInputMode(3);
        this.showingPanel = true;
        if (MainMenu2.userName != null) {
            if (MainMenu2.userName.startsWith(userPrefix)) {
                this.nameField.setText("");
                this.confirmField.setText("");
            } else {
                this.nameField.setText(MainMenu2.userName);
                this.confirmField.setText(MainMenu2.savedPassword);
            }
        }
        this.selectedIndex = 0;
        this.startCommand = new MenuItem(Texts.okLabel, this, 2000, null);
        this.toggleCommand = new MenuItem(Texts.toggleOffLabel, this, 2001, null);
        this.registerCommand = new MenuItem(Texts.registerLabel, this, 2002, null);
        new MenuItem(Texts.moreLabel, this, 2004, null);
        if (!this.registerMode) {
            this.backCommand = new MenuItem(Texts.moreLabel, this, 2005, null);
            leftButtonTarget = this.backCommand;
        } else {
            this.backCommand = new MenuItem(Texts.backLabel, this, 20051, null);
            leftButtonTarget = this.backCommand;
        }
        if (Engine.hasPointerEvents && Engine.screenWidth >= 320) {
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
        if (RecordStorage.readText(saveKey) == null) {
            RecordStorage.writeText(saveKey, MainMenu2.randomDigits());
        }
        this.currentY = -50;
        this.registerMode = false;
        Stage.startY = Engine.screenHeight;
        if (Engine.levelType == 2) {
            Engine.loadLevel(0);
        } else {
            Engine.loadLevel(World.levelIndex);
        }
        super.activate();
        if (Stage.overlay != null) {
            Stage.overlay = null;
        }
        if (Engine.messageQueue != null) {
            Engine.messageQueue = new ScrollMenu();
        }
        Engine.soundOn = false;
        this.backCommand = new MenuItem(Texts.moreLabel, this, 2005, null);
        leftButtonTarget = this.backCommand;
        Stage.queue.removeAllElements();
    }

    // Обработка ввода
    @Override
    public final void handleInput() {
        if (Engine.keyPressedFlags[2]) {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 3;
            }
        } else if (Engine.keyPressedFlags[8]) {
            this.selectedIndex++;
            if (this.selectedIndex > 3) {
                this.selectedIndex = 0;
            }
        }
        if (Engine.keyPressedFlags[2] || Engine.keyPressedFlags[8]) {
            Engine.clearPressFlags();
            if (this.selectedIndex == 1) {
                this.nameField.focused = false;
                this.confirmField.focused = true;
                this.passwordField.focused = false;
                this.emailField.focused = false;
                rightButtonTarget = this.confirmField.eventHandler;
            } else if (this.selectedIndex == 0) {
                this.nameField.focused = true;
                this.confirmField.focused = false;
                this.passwordField.focused = false;
                this.emailField.focused = false;
                rightButtonTarget = this.nameField.eventHandler;
            } else {
                this.nameField.focused = false;
                this.confirmField.focused = false;
                if (this.registerMode) {
                    if (this.selectedIndex == 2) {
                        this.passwordField.focused = true;
                        this.emailField.focused = false;
                        rightButtonTarget = this.passwordField.eventHandler;
                    } else if (this.selectedIndex == 3) {
                        this.emailField.focused = true;
                        this.passwordField.focused = false;
                        rightButtonTarget = this.emailField.eventHandler;
                    }
                }
            }
        }
        if (Engine.pointerDown) {
            if (Engine.pointerInRect(this.nameField.left, this.nameField.top, this.nameField.width, this.nameField.height)) {
                this.selectedIndex = 0;
            } else if (Engine.pointerInRect(this.confirmField.left, this.confirmField.top, this.confirmField.width, this.confirmField.height)) {
                this.selectedIndex = 1;
            } else {
                if (this.registerMode) {
                    if (Engine.pointerInRect(this.passwordField.left, this.passwordField.top, this.passwordField.width, this.passwordField.height)) {
                        this.selectedIndex = 2;
                    } else if (Engine.pointerInRect(this.emailField.left, this.emailField.top, this.emailField.width, this.emailField.height)) {
                        this.selectedIndex = 3;
                    }
                } else if (Engine.pointerInRect(this.nameField.left - 20, Engine.halfScreenHeight + 40, 80, 20)) {
                    this.showingPanel = !this.showingPanel;
                }
                this.selectedIndex = 2;
            }
        }
        super.handleInput();
        Engine.clearPressFlags();
    }

    // Обработка нажатий
    @Override
    public final void handleKey(int keyCode) {
        if (this.nameField.focused) {
            this.nameField.handleKey(keyCode);
        } else if (this.confirmField.focused) {
            this.confirmField.handleKey(keyCode);
        } else if (this.registerMode && this.passwordField.focused) {
            this.passwordField.handleKey(keyCode);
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
        g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
        Engine.paint(g);
        logoY = this.nameField.top - 45;
        if (Engine.screenHeight <= 220) {
            logoY += 5;
        }
        if (Engine.activeDialog == null) {
            if (this.registerMode) {
                UiPanels.fillPanel(Engine.halfScreenWidth - 85, this.nameField.top - 15, 170, 150, g);
            } else {
                UiPanels.fillPanel(Engine.halfScreenWidth - 85, this.nameField.top - 15, 170, 90, g);
            }
            if (Engine.screenHeight > 160 && logoImage != null) {
                g.drawImage(logoImage, Engine.halfScreenWidth, logoY - 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            this.nameField.paint(g);
            this.confirmField.paint(g);
            if (this.registerMode) {
                this.passwordField.paint(g);
                this.emailField.paint(g);
            }
            g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
            if (Engine.screenWidth > 200) {
                if (this.nameField.getText().equals("")) {
                    if (!this.nameField.focused) {
                        BitmapFont.fontCaption.drawString(g, Texts.loginLabel, this.nameField.left + 5, this.nameField.top + 7, 0);
                    } else {
                        BitmapFont.fontError.drawString(g, Texts.loginLabel, this.nameField.left + 5, this.nameField.top + 7, 0);
                    }
                }
                if (this.confirmField.getText().equals("")) {
                    if (!this.confirmField.focused) {
                        BitmapFont.fontCaption.drawString(g, Texts.passwordLabel, this.confirmField.left + 5, this.confirmField.top + 7, 0);
                    } else {
                        BitmapFont.fontError.drawString(g, Texts.passwordLabel, this.confirmField.left + 5, this.confirmField.top + 7, 0);
                    }
                }
                if (this.registerMode) {
                    if (this.passwordField.getText().equals("")) {
                        if (!this.passwordField.focused) {
                            BitmapFont.fontCaption.drawString(g, Texts.repeatLabel, this.passwordField.left + 5, this.passwordField.top + 7, 0);
                            BitmapFont.fontCaption.drawString(g, Texts.passwordLabel, this.passwordField.left + 50, this.passwordField.top + 7, 0);
                        } else {
                            BitmapFont.fontError.drawString(g, Texts.repeatLabel, this.passwordField.left + 5, this.passwordField.top + 7, 0);
                            BitmapFont.fontError.drawString(g, Texts.passwordLabel, this.passwordField.left + 50, this.passwordField.top + 7, 0);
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
                    BitmapFont.fontCaption.drawString(g, Texts.loginShort, this.nameField.left - 35, this.nameField.top + 7, 0);
                }
                if (this.confirmField.getText().equals("")) {
                    BitmapFont.fontCaption.drawString(g, Texts.passwordShort, this.confirmField.left - 35, this.confirmField.top + 7, 0);
                }
                if (this.registerMode) {
                    BitmapFont.fontCaption.drawString(g, Texts.repeatShort, this.passwordField.left - 35, this.passwordField.top - 1, 0);
                    BitmapFont.fontCaption.drawString(g, Texts.passwordShort, this.passwordField.left - 35, this.passwordField.top + 13, 0);
                    BitmapFont.fontCaption.drawString(g, hintText, this.emailField.left - 35, this.emailField.top + 5, 0);
                }
            }
        } else if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                BitmapFont.fontHint.drawStringWithShadow(g, this.lines[i], Engine.screenWidth / 2, this.nameField.top - 15 + i * 10, 2, BitmapFont.fontError);
            }
        }
        super.render(g);
    }

    private static void setSoundEnabled(boolean on) {
        Engine.soundOn = on;
        RecordStorage.writeByte(soundKey, on ? 1 : 2);
    }

    @Override
    public final void deactivate() {
        super.deactivate();
    }

    // Отправка данных регистрации
    private void submitRegistration(String login) {
        GameMidlet.server = GameMidlet.servers[0];
        Engine.showInfo(Texts.connectingText);
        Engine.sendReport(3);
        Engine.showInfo(Texts.registeringText);
        PacketSender.getInstance().sendLoginInfo();
        PacketSender.getInstance().sendThreeStrings(login, this.confirmField.getText(), this.emailField.getText());
    }

    private static void initStrings() {
	    saveKey=decodeString42(new byte[]{});
	    registerBackLabel=decodeString42(new byte[]{});
	    emailLabel=decodeString42(new byte[]{});
	    userPrefix=decodeString42(new byte[]{});
	    soundKey=decodeString42(new byte[]{});
	    hintText=decodeString42(new byte[]{});
	    siteUrl=decodeString42(new byte[]{});
	    optionKey=decodeString42(new byte[]{117, 77, 53, -11, -102, -74, -1, 35, 125, 97, 0, -12});
	    soundOffLabel=decodeString42(new byte[]{});
	    soundOnLabel=decodeString42(new byte[]{});
	    submitPrompt=decodeString42(new byte[]{});
	    linkUrl=decodeString42(new byte[]{113, 72, 48, -94, -46, -28, 62, 47, 122, 28, -4, 2, -115, -15, 96, 127, -84, -108, -67, 125, -44, -77, -87, 85, 103, 95, 46, -51, 62, 34, 99, 32, -34, -44, 42, 66, 0, 5, -114, -115, 23, 48, -125, -90, 37, 46, -77, -32, -49, 40, -35, 79, 10, 90, 10, -66, -6, -50, 127, 104, 26, -50, 106});
	    linkPrompt=decodeString42(new byte[]{});
	    tagText=decodeString42(new byte[]{});
    }

    // Последние два байта — контрольная сумма расшифрованного текста
    private static String decodeString42(byte[] enc) {
        byte[] key = {};
        if (key.length == 0) return "";
        int len = enc.length - 2;
        byte[] dec = new byte[len];
        for (int i = 0; i < len; i++) {
            dec[i] = (byte)(((enc[i] & 0xFF) ^ i * 13) & 0xFF);
            dec[i] = (byte)(((dec[i] & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) & 0xFF);
            dec[i] = (byte)(((dec[i] & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) h = (h * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (h != expected){
			return "";
		}
        try {
            return new String(dec, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


    // Обновление состояния
    @Override
    public final void onShow() {
        if (++Stage.scrollX > Engine.screenWidth * 3 + 100) {
            Stage.scrollX = 100;
        }
        this.nameField.onTick();
        this.confirmField.onTick();
        if (this.registerMode) {
            this.passwordField.onTick();
            this.emailField.onTick();
        }
        if (this.panelHeight != this.currentY) {
            this.currentY += this.panelHeight - this.currentY >> 1;
        }
        if (Engine.hasPointerEvents) {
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
                centerButtonTarget.label = Texts.toggleOnLabel;
            } else {
                centerButtonTarget.label = Texts.toggleOffLabel;
            }
        } else {
            centerButtonTarget = this.startCommand;
        }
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
        if (this.textIndex >= 0 && Engine.frameCounter % 100 == 0) {
            this.textIndex++;
            if (this.textIndex >= Texts.tips.length) {
                this.textIndex = 0;
            }
            this.lines = BitmapFont.fontHint.wrapText(Texts.tips[this.textIndex], Engine.screenWidth - 40);
        }
    }

    public static RegisterScreen getInstance() {
        return instance;
    }

    // Переход к экрану регистрации
    public final void startRegistration(boolean isLogin) {
        this.registerMode = true;
        this.currentY = -50;
        Stage.startY = Engine.screenHeight;
        if (Engine.levelType == 2) {
            Engine.loadLevel(0);
        } else {
            Engine.loadLevel(World.levelIndex);
        }
        super.activate();
        if (Stage.overlay != null) {
            Stage.overlay = null;
        }
        if (Engine.messageQueue != null) {
            Engine.messageQueue = new ScrollMenu();
        }
        Engine.soundOn = false;
        this.backCommand = new MenuItem(registerBackLabel, this, 20051, null);
        leftButtonTarget = this.backCommand;
    }

    // Обработка событий меню
    @Override
    public final void onEvent(int id, Object data) {
        switch (id) {
            case 2000:
                if (!this.nameField.getText().equals("") && !this.confirmField.getText().equals("")) {
                    MainMenu2.pendingName = this.nameField.getText();
                    MainMenu2.pendingPassword = this.confirmField.getText();
                }
                Engine.gameState.activate();
                break;
            case 2001:
                if (this.showingPanel) {
                    this.showingPanel = false;
                    break;
                }
                this.showingPanel = true;
                break;
            case 2002:
                if (this.nameField.getText().equals("")) {
                    Engine.showMessage(Texts.emptyNameError);
                } else {
                    char[] chars = this.nameField.getText().toCharArray();
                    boolean valid = true;
                    for (int i = 0; i < chars.length; ++i) {
                        if (!TextInput.isAlphanumeric(chars[i])) {
                            valid = false;
                        }
                    }
                    if (!valid) {
                        Engine.showMessage(Texts.invalidNameError);
                    } else if (this.confirmField.getText().equals("")) {
                        Engine.showMessage(Texts.emptyPasswordError);
                    } else if (this.passwordField.getText().equals("")) {
                        Engine.showMessage(Texts.emptyRepeatError);
                    } else {
                        this.passwordField.getText().equals("");
                        if (this.nameField.getText().length() < 5) {
                            Engine.showMessage(Texts.shortNameError);
                        } else if (!this.confirmField.getText().equals(this.passwordField.getText())) {
                            Engine.showMessage(Texts.passwordMismatchError);
                        } else if (!this.emailField.getText().equals("")) {
                            Engine.dialog.show(Texts.confirmParts[0] + " " + this.nameField.getText() + ", " + Texts.confirmParts[1], new MenuItem(Texts.yesLabel, this, 4000, null), null, new MenuItem(Texts.cancelLabel, Engine.instance, 8882, null));
                            Engine.activeDialog = Engine.dialog;
                        } else {
                            Engine.showDialog(submitPrompt, new MenuItem(Texts.continueLabel, this, 4001, null), new MenuItem(Texts.cancelLabel, Engine.instance, 8882, null));
                        }
                    }
                }
                break;
            case 2003:
                GameMidlet.openLink(linkUrl);
                break;
            case 2004:
                Engine.inputPanel.open(Texts.nameInputTitle, new MenuItem(Texts.okLabel, this, 20041, null), 0);
                break;
            case 2005:
                Engine.showDialog(linkPrompt, new MenuItem(Texts.okLabel, this, 20052, null), new MenuItem(Texts.cancelLabel, Engine.instance, 8882, null));
                break;
            case 20041:
                this.pendingName = Engine.inputPanel.input.getValue().toString();
                Engine.clearDialogs();
                if (this.pendingName.equals("")) {
                    Engine.showMessage(Texts.emptyNameError);
                    break;
                }
                Engine.showDialog(Texts.confirmNameQuestion, new MenuItem(Texts.confirmLabel, this, 200421, null), new MenuItem(Texts.cancelLabel, this, 200422, null));
                break;
            case 200421:
                Engine.clearDialogs();
                String name = this.pendingName;
                GameMidlet.server = GameMidlet.servers[0];
                Engine.showInfo(Texts.connectingText);
                Engine.sendReport(1);
                Engine.showInfo(Texts.sendingText);
                PacketSender.getInstance().sendString(name);
                break;
            case 200422:
                Engine.showMessage(Texts.format(Texts.nameRejectedFormat, this.pendingName));
                break;
            case 20051:
                Stage.getInstance().activate();
                break;
            case 20052:
                GameMidlet.openLink(linkUrl);
                break;
            case 3000:
                RegisterScreen.setSoundEnabled(false);
                Engine.clearDialogs();
                break;
            case 3001:
                RegisterScreen.setSoundEnabled(true);
                Engine.clearDialogs();
                break;
            case 1002:
                this.registerMode = true;
                this.passwordField.focused = false;
                this.emailField.focused = false;
                this.confirmField.focused = false;
                this.nameField.focused = true;
                rightButtonTarget = this.nameField.eventHandler;
                leftButtonTarget = new MenuItem(Texts.backLabel, this, 10021, null);
                break;
            case 10021:
                this.registerMode = false;
                this.passwordField.focused = false;
                this.confirmField.focused = false;
                this.nameField.focused = true;
                rightButtonTarget = this.nameField.eventHandler;
                leftButtonTarget = this.backCommand;
                break;
            case 1003:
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
                int optionStatus = RecordStorage.readFirstByte(optionKey);
                if (!Engine.hasPointerEvents) {
                    if (optionStatus == 1) {
                        items.addElement(new MenuItem(Texts.turnOffLabel, this, 10041, null));
                    } else {
                        items.addElement(new MenuItem(Texts.turnOnLabel, this, 10042, null));
                    }
                }
                items.addElement(new MenuItem(Texts.exitLabel, this, 1006, null));
                if (Engine.currentScene == this) {
                    items.addElement(new MenuItem(Texts.clearDataLabel, this, 1009, null));
                }
                Engine.messageQueue.setItems(items);
                break;
            case 1005:
                Engine.showDialog(Texts.soundQuestion, new MenuItem(soundOffLabel, this, 3000, null), new MenuItem(soundOnLabel, this, 3001, null));
                break;
            case 1006:
                Engine.showDialog(Texts.exitQuestion, new MenuItem(Texts.yesLabel, this, 10061, null), new MenuItem(Texts.cancelLabel, Engine.getInstance(), 8882, null));
                break;
            case 1009:
                RecordStorage.deleteAll();
                break;
            case 10041:
                RecordStorage.writeByte(optionKey, 0);
                Engine.showTimedDialog(Texts.settingSavedText, 8885, null);
                break;
            case 10042:
                RecordStorage.writeByte(optionKey, 1);
                Engine.showTimedDialog(Texts.settingSavedText, 8885, null);
                break;
            case 10061:
                Engine.clearDialogs();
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
            default:
                return;
        }
    }
}
