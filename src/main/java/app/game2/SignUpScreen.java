/*
 * Runs the game's login and sign-up screen, built on four text fields (user name, password,
 * confirmation, e-mail). Only the first two are shown, ticked and painted unless extended mode is
 * on. Keys and taps move focus in handleInput, handleKey forwards typing to the focused field, and
 * every soft key or dialog button comes back to onEvent as an id. onEvent then stores credentials
 * for the network handler, validates and sends a registration, names a character or opens an
 * options menu. onUpdate eases the panel in, runs a bounce value and picks the centre and right
 * soft keys. The static initialiser decodes the text constants, and each constructed screen
 * becomes the instance returned by getInstance.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class SignUpScreen extends PlayScreen implements Listener {

	/**
	 * Caption of the left soft key set by enterExtendedMode.
	 */
	private static String loginId;
	/**
	 * Focus slot 0 to 3, wrapping at both ends; slots 2 and 3 are fields only in extended mode and
	 * soft-key choices otherwise.
	 */
	private int focusIndex;
	/**
	 * The slideX animation in onUpdate runs only while this is zero or more.
	 */
	private int bounceVelocity;
	private TextInputField nameField;
	private TextInputField passwordField;
	private TextInputField confirmField;
	private TextInputField emailField;
	/**
	 * Hint drawn for an empty e-mail field.
	 */
	private static String hintLabel;
	/**
	 * Used as the width of every field, clamped to 135..155.
	 */
	private int fieldHeight;
	private int fieldY;
	private int currentY;
	/**
	 * Caption of the sound prompt's button that raises id 3000.
	 */
	private static String exitPromptId;
	private static String noLabel;
	/**
	 * Wrapped tip lines, painted in place of the form while a dialog is open.
	 */
	private String[] messageLines;
	/**
	 * Store name that show fills once with random digits.
	 */
	private static String recordKey;
	/**
	 * A saved user name starting with this prefix leaves both fields blank instead of being
	 * prefilled.
	 */
	private static String userNamePrefix;
	/**
	 * Store name written by saveFlag.
	 */
	private static String flagKey;
	private boolean showOptions;
	/**
	 * Y the panel eases toward; currentY moves half the remaining gap each update.
	 */
	private int targetY;
	/**
	 * Kept from id 20041 so the confirm (200421) and cancel (200422) buttons can use it.
	 */
	private String enteredName;
	private static String confirmSendText;
	private static String helpUrl;
	private static String confirmMessage;
	private static String emailLabel;
	public static boolean enabled;
	private static String storeLinkUrl;
	private static String soundKey;
	private int slideX;
	private UiWidget mainCommand;
	public static Image logo;
	private static SignUpScreen instance;
	private boolean extendedMode;
	/**
	 * -1 leaves tip rotation off; zero or more rotates it in onUpdate.
	 */
	private int tipIndex;
	private static String appUrlValue;
	public static String appUrl;
	private UiWidget nextCommand;
	private UiWidget toggleCommand;
	private int slideSpeed;
	private int slideDirection;
	private UiWidget extraCommand;
	// the fourth row's soft key: the account options (sound, server, clear data, register, a character name)
	private UiWidget optionsCommand;
	private UiWidget nameCommand;

	/**
	 * Lays out the fields, fills them from the last saved login and assigns the soft keys. It also
	 * registers this object as the shared instance.
	 */
	public SignUpScreen() {
		this.showOptions = false;
		this.extendedMode = false;
		this.tipIndex = -1;
		this.slideSpeed = 2;
		this.bounceVelocity = 0;
		this.slideX = -40;
		this.slideDirection = 1;
		this.enteredName = "";
		instance = this;
		this.extendedMode = false;
		// Picks a level 0..8 from the clock; 5 and 6 map to 4, so 4 is three times as likely
		// (remainder 6 gives 4).
		Config.menuLevel = (byte) (System.currentTimeMillis() % 9L);
		if (Config.menuLevel == 5 || Config.menuLevel == 6) {
			Config.menuLevel = 4;
		}
		Session.setMenuActive(true);
		Session.backgroundScroll = 100;
		if (GameCanvas.screenHeight > 200) {
			this.targetY = GameCanvas.centerY - 80;
		} else {
			this.targetY = GameCanvas.centerY - 65;
		}
		this.currentY = -50;
		// Screen width less 30, clamped: 176 gives 146, 240 gives 155, 128 gives 135.
		fieldHeight = GameCanvas.screenWidth - 30;
		if (fieldHeight < 135) {
			fieldHeight = 135;
		}
		if (fieldHeight > 155) {
			fieldHeight = 155;
		}
		// On screens 160 or less tall the form starts at a fixed y of 20.
		fieldY = GameCanvas.centerY - PlayScreen.lineHeight - 5;
		if (GameCanvas.screenHeight <= 160) {
			fieldY = 20;
		}
		this.nameField = new TextInputField();
		this.nameField.title = StringTable.usernameHint;
		this.nameField.left = GameCanvas.centerX - 20 - 57;
		this.nameField.top = fieldY;
		this.nameField.width = fieldHeight;
		this.nameField.height = PlayScreen.lineHeight + 2;
		this.nameField.focused = true;
		this.nameField.setInputMode(3);
		// Static hooks shared by every TextInputField, set before the other fields are built.
		TextInputField.midlet = GameMidlet.instance;
		TextInputField.activeScreen = GameCanvas2.instance;
		this.passwordField = new TextInputField();
		this.passwordField.title = StringTable.passwordHint;
		this.passwordField.left = GameCanvas.centerX - 20 - 57;
		// The compound assignment both places this field and advances fieldY, so fields sit 35
		// apart: 100, 135, 170, 205.
		this.passwordField.top = fieldY += 35;
		this.passwordField.width = fieldHeight;
		this.passwordField.height = PlayScreen.lineHeight + 2;
		this.passwordField.focused = false;
		this.passwordField.setInputMode(2);
		this.confirmField = new TextInputField();
		this.confirmField.title = StringTable.confirmPasswordHint;
		this.confirmField.left = GameCanvas.centerX - 20 - 57;
		this.confirmField.top = fieldY += 35;
		this.confirmField.width = fieldHeight;
		this.confirmField.height = PlayScreen.lineHeight + 2;
		this.confirmField.focused = false;
		this.confirmField.setInputMode(2);
		this.emailField = new TextInputField();
		this.emailField.title = emailLabel;
		this.emailField.left = GameCanvas.centerX - 20 - 57;
		this.emailField.top = fieldY += 35;
		this.emailField.width = fieldHeight;
		this.emailField.height = PlayScreen.lineHeight + 2;
		this.emailField.focused = false;
		this.emailField.setInputMode(3);
		this.showOptions = true;
		// The password field is filled from ServerSelectScreen.serverUrl, matching the way id 2000
		// stores its text into pendingServerUrl.
		if (ServerSelectScreen.userName != null) {
			if (ServerSelectScreen.userName.startsWith(SignUpScreen.userNamePrefix)) {
				this.nameField.setText("");
				this.passwordField.setText("");
			} else {
				this.nameField.setText(ServerSelectScreen.userName);
				this.passwordField.setText(ServerSelectScreen.serverUrl);
			}
		}
		this.focusIndex = 0;
		// Each command reports its id back to onEvent on this screen.
		this.nextCommand = new UiWidget(StringTable.okLabel, this, 2000, null);
		this.toggleCommand = new UiWidget(StringTable.optionOffLabel, this, 2001, null);
		this.extraCommand = new UiWidget(StringTable.signUpLabel, this, 2002, null);
		this.nameCommand = new UiWidget(StringTable.backLabel, this, 2004, null);
		this.optionsCommand = new UiWidget(StringTable.menuLabel, this, 1004, null);
		if (!this.extendedMode) {
			this.mainCommand = new UiWidget(StringTable.backLabel, this, 2005, null);
			this.leftButton = this.mainCommand;
		} else {
			this.mainCommand = new UiWidget(StringTable.returnLabel, this, 20051, null);
			this.leftButton = this.mainCommand;
		}
		// Wide touch screens put OK on the right and leave the centre empty. Otherwise OK is in
		// the centre and the name field's ticker is on the right.
		if (GameCanvas.touchEnabled && GameCanvas.screenWidth >= 320) {
			this.centerButton = null;
			this.rightButton = this.nextCommand;
		} else {
			this.centerButton = this.nextCommand;
			this.rightButton = this.nameField.ticker;
		}
	}

	@Override
	public final void show() {
		// The random digits are written only when the record is missing, so later shows keep the
		// first value.
		if (SaveStore.readString(SignUpScreen.recordKey) == null) {
			SaveStore.writeString(SignUpScreen.recordKey, ServerSelectScreen.randomDigits());
		}
		this.currentY = -50;
		this.extendedMode = false;
		Session.viewHeight = GameCanvas.screenHeight;
		// Level 2 falls back to level 0; any other level uses the menu level chosen in the
		// constructor. This is set before super.show runs.
		if (GameCanvas.levelId == 2) {
			GameCanvas.setLevel(0);
		} else {
			GameCanvas.setLevel(Config.menuLevel);
		}
		super.show();
		if (Session.pendingData != null) {
			Session.pendingData = null;
		}
		// An existing effects manager is replaced by a fresh ListMenu; a null one stays null.
		if (GameCanvas.effectsManager != null) {
			GameCanvas.effectsManager = new ListMenu();
		}
		GameCanvas.musicOn = false;
		this.mainCommand = new UiWidget(StringTable.backLabel, this, 2005, null);
		this.leftButton = this.mainCommand;
		Session.entries.removeAllElements();
	}

	@Override
	public final void handleInput() {
		if (GameCanvas.keyPressFlags[2]) {
			--focusIndex;
			if (focusIndex < 0) {
				focusIndex = 3;
			}
		} else {
			if (GameCanvas.keyPressFlags[8]) {
				++focusIndex;
				if (focusIndex > 3) {
					focusIndex = 0;
				}
			}
		}
		if ((GameCanvas.keyPressFlags[2] || GameCanvas.keyPressFlags[8])) {
			// Clearing here keeps the same press from also reaching super.handleInput.
			GameCanvas.clearKeys();
			if (focusIndex == 1) {
				nameField.focused = false;
				passwordField.focused = true;
				confirmField.focused = false;
				emailField.focused = false;
				rightButton = passwordField.ticker;
			} else if (focusIndex == 0) {
				nameField.focused = true;
				passwordField.focused = false;
				confirmField.focused = false;
				emailField.focused = false;
				rightButton = nameField.ticker;
			} else {
				nameField.focused = false;
				passwordField.focused = false;
				if (extendedMode) {
					if (focusIndex == 2) {
						confirmField.focused = true;
						emailField.focused = false;
						rightButton = confirmField.ticker;
					} else if (focusIndex == 3) {
						emailField.focused = true;
						confirmField.focused = false;
						rightButton = emailField.ticker;
					}
				}
			}
		}
		// A tap only changes focusIndex; the fields' focused flags and the right key stay as they
		// were until a key move.
		if (GameCanvas.pointerReleasedFlag) {
			if (GameCanvas.isPointerInBounds(nameField.left, nameField.top, nameField.width, nameField.height)) {
				focusIndex = 0;
			} else if (GameCanvas.isPointerInBounds(passwordField.left, passwordField.top, passwordField.width, passwordField.height)) {
				focusIndex = 1;
			} else {
				if (extendedMode) {
					if (GameCanvas.isPointerInBounds(confirmField.left, confirmField.top, confirmField.width, confirmField.height)) {
						focusIndex = 2;
					} else if (GameCanvas.isPointerInBounds(emailField.left, emailField.top, emailField.width, emailField.height)) {
						focusIndex = 3;
					}
				} else if (GameCanvas.isPointerInBounds(nameField.left - 20, GameCanvas.centerY + 40, 80, 20)) {
					showOptions = !showOptions;
					focusIndex = 2;
				}
			}
		}
		super.handleInput();
		GameCanvas.clearKeys();
	}

	@Override
	public final void handleKey(int keyCode) {
		if (this.nameField.focused) {
			this.nameField.handleKey(keyCode);
		} else if (passwordField.focused) {
			passwordField.handleKey(keyCode);
		} else if (extendedMode && confirmField.focused) {
			confirmField.handleKey(keyCode);
		} else if (extendedMode && emailField.focused) {
			emailField.handleKey(keyCode);
		}
		super.handleKey(keyCode);
	}

	@Override
	public final void paint(final ScaledGraphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.drawBackground(g);
		// Logo y sits 45 above the name field, or 40 above it on screens 220 or less tall.
		int n = nameField.top - 45;
		if (GameCanvas.screenHeight <= 220) {
			n += 5;
		}
		// The form is drawn only while no dialog is open; during a dialog only the tip lines are
		// shown.
		if (GameCanvas.activeDialog == null) {
			if (extendedMode) {
				// The panel is 170 wide: 150 tall for four fields, 90 for two.
				UiPainter.drawPanel(GameCanvas.centerX - 85, nameField.top - 15, 170, 150, g);
			} else {
				UiPainter.drawPanel(GameCanvas.centerX - 85, nameField.top - 15, 170, 90, g);
			}
			if (GameCanvas.screenHeight > 160 && logo != null) {
				g.drawImage(SignUpScreen.logo, GameCanvas.centerX, n - 2, 3);
			}
			this.nameField.paint(g);
			this.passwordField.paint(g);
			if (this.extendedMode) {
				this.confirmField.paint(g);
				this.emailField.paint(g);
			}
			// The full-screen clip is restored after the fields paint so the hints can be drawn
			// outside them.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			if (GameCanvas.screenWidth > 200) {
				// wide screens show the hints inside the empty fields
				if (nameField.getText().equals("")) {
					if (!nameField.focused) {
						BitmapFont.textFont.drawText(g, StringTable.usernameHint, nameField.left + 5, nameField.top + 7, 0);
					} else {
						BitmapFont.boldFont.drawText(g, StringTable.usernameHint, nameField.left + 5, nameField.top + 7, 0);
					}
				}
				if (passwordField.getText().equals("")) {
					if (!passwordField.focused) {
						BitmapFont.textFont.drawText(g, StringTable.passwordHint, passwordField.left + 5, passwordField.top + 7, 0);
					} else {
						BitmapFont.boldFont.drawText(g, StringTable.passwordHint, passwordField.left + 5, passwordField.top + 7, 0);
					}
				}
				if (extendedMode) {
					if (confirmField.getText().equals("")) {
						if (!confirmField.focused) {
							BitmapFont.textFont.drawText(g, StringTable.retypeLabel, confirmField.left + 5, confirmField.top + 7, 0);
							// The confirm hint is drawn as two words, the second 45 pixels right
							// of the first.
							BitmapFont.textFont.drawText(g, StringTable.passwordHint, confirmField.left + 50, confirmField.top + 7, 0);
						} else {
							BitmapFont.boldFont.drawText(g, StringTable.retypeLabel, confirmField.left + 5, confirmField.top + 7, 0);
							BitmapFont.boldFont.drawText(g, StringTable.passwordHint, confirmField.left + 50, confirmField.top + 7, 0);
						}
					}
					if (emailField.getText().equals("")) {
						if (!emailField.focused) {
							BitmapFont.textFont.drawText(g, hintLabel, emailField.left + 5, emailField.top + 5, 0);
						} else {
							BitmapFont.boldFont.drawText(g, hintLabel, emailField.left + 5, emailField.top + 5, 0);
						}
					}
				}
			} else {
				// narrow screens show short labels left of the fields
				if (nameField.getText().equals("")) {
					BitmapFont.textFont.drawText(g, StringTable.shortUsernameLabel, nameField.left - 35, nameField.top + 7, 0);
				}
				if (passwordField.getText().equals("")) {
					BitmapFont.textFont.drawText(g, StringTable.shortPasswordLabel, passwordField.left - 35, passwordField.top + 7, 0);
				}
				if (extendedMode) {
					// In extended mode these labels are drawn whatever the fields hold.
					BitmapFont.textFont.drawText(g, StringTable.shortConfirmLabel, confirmField.left - 35, confirmField.top - 1, 0);
					BitmapFont.textFont.drawText(g, StringTable.shortPasswordLabel, confirmField.left - 35, confirmField.top + 13, 0);
					BitmapFont.textFont.drawText(g, hintLabel, emailField.left - 35, emailField.top + 5, 0);
				}
			}
		} else if (messageLines != null) {
			for (int i = 0; i < messageLines.length; ++i) {
				// Each line is centred and drawn 10 pixels below the previous one, starting 15
				// above the name field.
				BitmapFont.tipFont.drawTextShadowed(g, messageLines[i], GameCanvas.screenWidth / 2, nameField.top - 15 + i * 10, 2, BitmapFont.boldFont);
			}
		}
		super.paint(g);
	}

	/**
	 * Stores 1 for true and 2 for false, and sets the canvas music flag to match.
	 */
	private static void saveFlag(final boolean musicOn) {
		GameCanvas.musicOn = musicOn;
		SaveStore.writeByteValue(SignUpScreen.flagKey, musicOn ? 1 : 2);
	}

	@Override
	public final void onHide() {
		super.onHide();
	}

	/**
	 * Shows the sending and registering messages and submits statistic 3. It then sends the login
	 * info before the name, password and e-mail.
	 */
	private void sendRegistration(final String text) {
		GameMidlet.statusText = GameMidlet.values[0];
		GameCanvas.showMessageWithClose(StringTable.sendingText);
		GameCanvas.submitStatistics(3);
		GameCanvas.showMessageWithClose(StringTable.registeringText);
		PacketSender.getInstance().sendLoginInfo();
		PacketSender.getInstance().sendNamedTrio(text, this.passwordField.getText(), this.emailField.getText());
	}

	/**
	 * Runs once from the static initialiser; three store names get fixed fallbacks when decoding
	 * yields an empty string.
	 */
	private static void initStrings() {
		SignUpScreen.loginId = decodeString23(new byte[0]);

		hintLabel = decodeString23(new byte[0]);
		exitPromptId = decodeString23(new byte[0]);
		recordKey = decodeString23(new byte[0]);
		if (recordKey.length() == 0) recordKey = "SignUpScreen.recordKey"; // hidden store name: a name of its own, apart from the others
		noLabel = decodeString23(new byte[0]);
		confirmSendText = decodeString23(new byte[0]);
		helpUrl = decodeString23(new byte[]{113, 72, 48, -94, -46, -28, 62, 47, 122, 28, -4, 2, -115, -15, 96, 127, -84, -108, -67, 125, -44, -77, -87, 85, 103, 95, 46, -51, 62, 34, 99, 32, -34, -44, 42, 66, 0, 5, -114, -115, 23, 48, -125, -90, 37, 46, -77, -32, -49, 40, -35, 79, 10, 90, 10, -66, -6, -50, 127, 104, 26, -50, 106});

		confirmMessage = decodeString23(new byte[0]);

		emailLabel = decodeString23(new byte[0]);

		storeLinkUrl = decodeString23(new byte[0]);
		userNamePrefix = decodeString23(new byte[0]);
		flagKey = decodeString23(new byte[0]);
		if (flagKey.length() == 0) flagKey = "SignUpScreen.flagKey"; // hidden store name: a name of its own, apart from the others

		soundKey = decodeString23(new byte[]{117, 77, 53, -11, -102, -74, -1, 35, 125, 97, 0, -12});
		if (soundKey.length() == 0) soundKey = "SignUpScreen.soundKey"; // hidden store name: a name of its own, apart from the others

		appUrlValue = decodeString23(new byte[0]);
	}

	// the last two bytes hold a checksum of the decoded text; a mismatch yields ""
	private static String decodeString23(final byte[] encoded) {
		// The payload excludes the two trailing checksum bytes.
		int length = encoded.length - 2;
		byte[] key = new byte[0];
		if (key.length == 0) return "";
		byte[] decoded = new byte[length];
		int hash = 0;

		for (int i = 0; i < length; ++i) {
			// Each byte is XORed with the low byte of 13·i and with key byte (3+7i)&15, then key
			// byte i&15 is subtracted, modulo 256. For i = 2 that is XOR 26, key[1], then minus
			// key[2].
			decoded[i] = (byte) (((encoded[i] & 0xFF ^ 13 * i & 0xFF)
					^ (key[3 + 7 * i & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
		}

		for (int i = 0; i < length; ++i) {
			// Rolling hash kept to 16 bits: hash = (hash·31 + byte) & 0xFFFF.
			hash = hash * 31 + (decoded[i] & 0xFF) & 0xFFFF;
		}

		// Compared with the last two bytes read big-endian (high byte first).
		if (hash != ((encoded[length] & 0xFF) << 8 | (encoded[length + 1] & 0xFF))) {
			return "";
		}

		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception ignored) {
			return "";
		}
	}

	@Override
	public final void onUpdate() {
		// The scroll wraps back to 100 once past three screen widths plus 100; a width of 240
		// wraps after 820.
		if (++Session.backgroundScroll > GameCanvas.screenWidth * 3 + 100) {
			Session.backgroundScroll = 100;
		}
		this.nameField.tick();
		this.passwordField.tick();
		if (this.extendedMode) {
			this.confirmField.tick();
			this.emailField.tick();
		}
		if (this.targetY != this.currentY) {
			// Subtraction binds before the shift. From -50 toward 60 the steps are 5, 32, 46, 53,
			// 56, 58, 59, and then it holds because a gap of 1 shifts to 0.
			this.currentY += this.targetY - this.currentY >> 1;
		}

		// Touch screens key soft keys to the mode only. Keypads also follow focus: slot 2 shows
		// the toggle with its caption matching showOptions, and slot 3 shows the options menu.
		if (GameCanvas.touchEnabled) {
			centerButton = extendedMode ? null : optionsCommand;

			if (extendedMode) {
				rightButton = extraCommand;
			} else {
				rightButton = nextCommand;
			}

		} else {
			if (!this.extendedMode) {
				if (this.focusIndex == 2) {
					this.centerButton = this.toggleCommand;
					if (this.showOptions) {
						this.centerButton.caption = StringTable.optionOnLabel;
					} else {
						this.centerButton.caption = StringTable.optionOffLabel;
					}
				} else if (this.focusIndex == 3) {
					this.centerButton = this.optionsCommand;
				} else {
					this.centerButton = this.nextCommand;
				}
			} else {
				this.centerButton = this.extraCommand;
			}
		}
		// From slideX -40 with speed 2, velocity grows 0, 2, 4 … while slideX climbs to 2. Passing
		// 0 reverses direction and drops velocity by 4; velocity reaching 0 reverses it again.
		if (this.bounceVelocity >= 0) {
			this.slideX += this.slideDirection * this.bounceVelocity;
			this.bounceVelocity += this.slideDirection * this.slideSpeed;
			if (this.bounceVelocity <= 0) {
				this.slideDirection = -this.slideDirection;
			}
			if (this.slideX > 0) {
				this.slideDirection = -this.slideDirection;
				this.bounceVelocity -= 2 * this.slideSpeed;
			}
		}

		// Every 100 frames the next tip is wrapped to the screen width less 40, wrapping to the
		// first tip after the last.
		if (tipIndex >= 0 && GameCanvas.frameCounter % 100 == 0) {
			tipIndex++;
			if (tipIndex >= StringTable.tips.length) {
				tipIndex = 0;
			}
			messageLines = BitmapFont.tipFont.wrapText(StringTable.tips[tipIndex], GameCanvas.screenWidth - 40);
		}
	}

	/**
	 * Returns the most recently constructed screen.
	 */
	public static SignUpScreen getInstance() {
		return instance;
	}

	/**
	 * Repeats show's reset but turns extended mode on, and gives the left key the loginId caption
	 * with id 20051. Unlike show, it writes no record and keeps Session.entries.
	 */
	public final void enterExtendedMode(final boolean b) {
		this.extendedMode = true;
		this.currentY = -50;
		Session.viewHeight = GameCanvas.screenHeight;
		if (GameCanvas.levelId == 2) {
			GameCanvas.setLevel(0);
		} else {
			GameCanvas.setLevel(Config.menuLevel);
		}
		super.show();
		if (Session.pendingData != null) {
			Session.pendingData = null;
		}
		if (GameCanvas.effectsManager != null) {
			GameCanvas.effectsManager = new ListMenu();
		}
		GameCanvas.musicOn = false;
		this.mainCommand = new UiWidget(SignUpScreen.loginId, this, 20051, null);
		this.leftButton = this.mainCommand;
	}

	@Override
	public final void onEvent(int id, Object data) {
		if (id == 20041) {
			// Reads the form panel's text before clearing dialogs; an empty name is rejected
			// before any confirm prompt.
			enteredName = GameCanvas.formPanel.field.getText().toString();
			GameCanvas.clearDialogs();

			if (enteredName.equals("")) {
				GameCanvas.showDialogMessage(StringTable.emptyUsernameMessage);
				return;
			}

			GameCanvas.showDialog(StringTable.confirmNamePrompt, new UiWidget(StringTable.acceptLabel, this, 200421, null), new UiWidget(StringTable.cancelLabel, this, 200422, null));
		} else if (id == 200421) {
			GameCanvas.clearDialogs();
			// The local copy shadows the field of the same name.
			String enteredName = this.enteredName;

			GameMidlet.statusText = GameMidlet.values[0];
			GameCanvas.showMessageWithClose(StringTable.sendingText);
			// Sends the confirmed name as command text after statistic 1 and the progress
			// messages.
			GameCanvas.submitStatistics(1);
			GameCanvas.showMessageWithClose(StringTable.processingText);
			PacketSender.getInstance().sendCommandText(enteredName);
		} else if (id == 200422) {
			GameCanvas.showDialogMessage(StringTable.joinWithHash(StringTable.nameRejectedText, enteredName));
		} else if (id == 10021) {
			// Returns from extended mode to the two-field form with the name field focused.
			this.extendedMode = false;
			this.confirmField.focused = false;
			this.passwordField.focused = false;
			this.nameField.focused = true;
			this.rightButton = this.nameField.ticker;
			this.leftButton = this.mainCommand;
		} else if (id == 10061) {
			GameCanvas.clearDialogs();
			// Sets the record value to -1 before the midlet is destroyed.
			MenuScreen.setRecordValue(-1);
			GameMidlet.instance.notifyDestroyed();
		} else if (id == 3000) {
			saveFlag(false);
			GameCanvas.clearDialogs();
		} else if (id == 3001) {
			saveFlag(true);
			GameCanvas.clearDialogs();
		} else if (id == 1004) {
			ObjectList items = new ObjectList();
			final int soundState = SaveStore.readFirstByte(SignUpScreen.soundKey);

			if (!GameCanvas.touchEnabled) {
				if (soundState == 1) {
					items.addElement(new UiWidget(StringTable.soundOffLabel, this, 10041, null));
				} else {
					items.addElement(new UiWidget(StringTable.soundOnLabel, this, 10042, null));
				}
			}
			items.addElement(new UiWidget(StringTable.changeServerLabel, this, 1006, null));
			if (GameCanvas.currentScreen == this) {
				items.addElement(new UiWidget(StringTable.clearDataLabel, this, 1009, null));
				items.addElement(new UiWidget(StringTable.registerLabel, this, 1002, null));
				items.addElement(this.nameCommand);
			}
			GameCanvas.effectsManager.open(items);
		} else if (id == 1006) {
			// Confirm leads to id 10061; cancel goes to the canvas as 8882.
			GameCanvas.showDialog(StringTable.changeServerPrompt, new UiWidget(StringTable.confirmLabel, this, 10061, null), new UiWidget(StringTable.cancelLabel, GameCanvas.getInstance(), 8882, null));
		} else if (id == 1009) {
			SaveStore.deleteAllRecords();
		} else if (id == 10041) {
			// Ids 10041 and 10042 store 0 and 1, the values the options menu reads back.
			SaveStore.writeByteValue(SignUpScreen.soundKey, 0);
			GameCanvas.showDialogWithId(StringTable.soundChangedText, 8885, null);
		} else if (id == 10042) {
			SaveStore.writeByteValue(SignUpScreen.soundKey, 1);
			GameCanvas.showDialogWithId(StringTable.soundChangedText, 8885, null);
		} else if (id == 1003) {
			try {
				GameMidlet.instance.platformRequest(SignUpScreen.storeLinkUrl);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (id == 1005) {
			GameCanvas.showDialog(StringTable.soundPrompt, new UiWidget(SignUpScreen.exitPromptId, this, 3000, null), new UiWidget(SignUpScreen.noLabel, this, 3001, null));
		} else if (id == 1002) {
			// Switches to extended mode in place, without show's reset; the new left key returns
			// through id 10021.
			this.extendedMode = true;
			this.confirmField.focused = false;
			this.emailField.focused = false;
			this.passwordField.focused = false;
			this.nameField.focused = true;
			this.rightButton = this.nameField.ticker;
			this.leftButton = new UiWidget(StringTable.returnLabel, this, 10021, null);
		} else if (id == 2000) {
			// Both fields must be non-empty to be stored, but the network handler gets event 1003
			// either way.
			if (!this.nameField.getText().equals("") && !this.passwordField.getText().equals("")) {
				ServerSelectScreen.pendingUserName = this.nameField.getText();
				ServerSelectScreen.pendingServerUrl = this.passwordField.getText();
			}
			GameCanvas.networkHandler.onEvent(1003, null);
		} else if (id == 2003) {
			GameMidlet.openUrl(SignUpScreen.helpUrl);
		} else if (id == 4000) {
			this.sendRegistration(this.nameField.getText());
		} else if (id == 4001) {
			this.sendRegistration(this.nameField.getText());
		} else if (id == 2002) {
			// Checks run in order and stop at the first failure: empty name, non-alphanumeric
			// character, empty password, empty confirmation, name under 5 characters, mismatch.
			// For example "ab1" passes the character check but fails on length.
			if (this.nameField.getText().equals("")) {
				GameCanvas.showDialogMessage(StringTable.emptyUsernameMessage);
				return;
			}
			final char[] charArray = this.nameField.getText().toCharArray();

			for (int i = 0; i < charArray.length; ++i) {
				if (!TextInputField.isAlphanumeric(charArray[i])) {
					GameCanvas.showDialogMessage(StringTable.invalidUsernameMessage);
					return;
				}
			}
			if (this.passwordField.getText().equals("")) {
				GameCanvas.showDialogMessage(StringTable.emptyPasswordMessage);
				return;
			}
			if (this.confirmField.getText().equals("")) {
				GameCanvas.showDialogMessage(StringTable.emptyConfirmMessage);
				return;
			}
			confirmField.getText().equals("");
			if (this.nameField.getText().length() < 5) {
				GameCanvas.showDialogMessage(StringTable.usernameTooShortMessage);
				return;
			}
			if (!this.passwordField.getText().equals(this.confirmField.getText())) {
				GameCanvas.showDialogMessage(StringTable.passwordMismatchMessage);
				return;
			}
			// With an e-mail the prompt includes the name and confirms with 4000; without one a
			// plain prompt confirms with 4001.
			if (!this.emailField.getText().equals("")) {
				GameCanvas.dialog.setMessage(StringTable.registerPromptParts[0] + " " + this.nameField.getText() + ", " + StringTable.registerPromptParts[1], new UiWidget(StringTable.confirmLabel, this, 4000, null), null, new UiWidget(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
				// Setting activeDialog directly is what opens the dialog filled by setMessage.
				GameCanvas.activeDialog = GameCanvas.dialog;
			} else {
				GameCanvas.showDialog(SignUpScreen.confirmSendText, new UiWidget(StringTable.registerLabel, this, 4001, null), new UiWidget(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
			}
		} else if (id == 2004) {
			// The form's OK raises id 20041.
			GameCanvas.formPanel.show(StringTable.enterNameTitle, new UiWidget(StringTable.okLabel, this, 20041, null), 0);
		} else if (id == 20052) {
			GameMidlet.openUrl(SignUpScreen.helpUrl);
		} else if (id == 20051) {
			Session.getInstance().show();
		} else if (id == 2001) {
			if (this.showOptions) {
				this.showOptions = false;
			} else {
				this.showOptions = true;
			}
		} else if (id == 2005) {
			// OK raises 20052, which opens the help URL.
			GameCanvas.showDialog(SignUpScreen.confirmMessage, new UiWidget(StringTable.okLabel, this, 20052, null), new UiWidget(StringTable.cancelLabel, GameCanvas.instance, 8882, null));
		}
	}

	static {
		// initStrings must run first, because appUrl is copied from the decoded value.
		initStrings();
		SignUpScreen.appUrl = SignUpScreen.appUrlValue;
		new ObjectList();
	}
}
