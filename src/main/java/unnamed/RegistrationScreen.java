/*
 * Runs a login and account-registration screen: a name and password form that can grow into a
 * four-field registration form with a password confirmation and an email field. The constructor
 * lays out four TextEntryField rows and the buttons. processActions moves focus by key or touch
 * and decides which field is editing, handleKey passes keys to that field, onPause animates and
 * picks the soft-key targets, and render draws the panel, the fields and their placeholder labels.
 * Every button reports back through onEvent with a numeric action code, which drives validation,
 * dialogs, stored settings and the network calls in submit. The static strings are filled once by
 * decodeString when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RegistrationScreen extends BaseScreen implements Listener {

   private static String storageKey;
   private static String extendedLabel;
   private static String emailFieldTitle;
   private static String ignoredUserPrefix;
   private static String soundSettingKey;
   private static String emailFieldHint;
   private static String requestUrl;
   private static String optionSettingKey;
   private static String firstChoiceLabel;
   private static String secondChoiceLabel;
   private static String confirmMessage;
   private static String linkTarget;
   private static String defaultMenuMessage;
   private static String titleText;

   /**
    * Set by the constructor, so getInstance returns the most recently built screen.
    */
   private static RegistrationScreen instance;
   private TextEntryField nameField;
   public static String title;
   /**
    * Name typed into the input panel by action 20041; it is kept for the send (200421) or cancel
    * (200422) step that follows.
    */
   private String pendingName;
   /**
    * Flipped by action 2001 and by a touch on the toggle area; onPause uses it to choose the
    * toggle button's label.
    */
   private boolean showPassword = false;
   private TextEntryField passwordField;
   /**
    * Wrapped tip text, drawn by render only while a dialog is active.
    */
   private String[] messageLines;
   private TextEntryField confirmField;
   /**
    * Position that slideOffset eases toward in onPause; set once in the constructor from the
    * screen height.
    */
   private int slideTarget;
   private int bounceY;
   private int bounceStep;
   private int rowY;
   /**
    * 0 is the name field, 1 the password, 2 the confirm field and 3 the email field; key
    * navigation wraps within 0..3.
    */
   private int focusIndex;
   private int bounceDirection;
   public static Image logoImage;
   /**
    * The bounce block in onPause only runs while this stays non-negative.
    */
   private int bounceVelocity;
   private TextEntryField emailField;
   /**
    * Set to -50 on every entry so the slide toward slideTarget starts over.
    */
   private int slideOffset;
   /**
    * Serves as the width of each text field, clamped to 135..155 in the constructor.
    */
   private int listY;
   private MenuButton mainMenu;
   private MenuButton toggleMenu;
   private MenuButton extendedMenu;
   public static boolean enabled;
   /**
    * False shows only name and password; true adds the confirm and email fields and the register
    * button.
    */
   private boolean extendedMode = false;
   private MenuButton defaultMenu;
   private MenuButton nameRequestMenu;
   /**
    * -1 turns tip rotation off; from 0 upward, onPause moves on to the next tip every 100 frames.
    */
   private int tipIndex;

   /**
    * Mirrors the choice into MainCanvas.sessionValid and stores 1 for on or 2 for off under
    * soundSettingKey.
    */
   private static void setSoundEnabled(boolean on) {

      MainCanvas.sessionValid = on;
      RecordStorage.writeByte(soundSettingKey, on ? 1 : 2);
   }

   /**
    * Runs on every entry, unlike the constructor, so it resets the slide, the scene and the menu
    * state each time the screen is shown.
    */
   @Override
   public final void onEnter() {

      // Store a generated id on first entry
      if (RecordStorage.readString(storageKey) == null) {
         RecordStorage.writeString(storageKey, MenuScreen2.generateDeviceId());
      }

      this.slideOffset = -50;
      extendedMode = false;
      World.viewHeight = MainCanvas.screenHeight;
      // When levelId is 2 the background scene is rebuilt from level 0; otherwise it uses the
      // random menu level chosen in the constructor.
      if (MainCanvas.levelId == 2) {
         MainCanvas.setupLevel(0);
      } else {
         MainCanvas.setupLevel(Config.menuLevel);
      }

      super.onEnter();

      if (World.overlay != null) {
         World.overlay = null;
      }

      // A new ScrollMenu replaces the message box only when one already exists, which drops any
      // items left from a previous screen.
      if (MainCanvas.messageBox != null) {
         MainCanvas.messageBox = new ScrollMenu();
      }

      MainCanvas.sessionValid = false;
      // The up soft key opens the main menu through action 1004.
      this.upTarget = this.defaultMenu = new MenuButton(StringConstants.menuLabel, this, 1004, (Object)null);
      World.entities.removeAllElements();
   }

   @Override
   public final void onExit() {

      super.onExit();
   }

   /**
    * Builds the four fields once; rowY begins above the vertical centre and moves down 35 pixels
    * per field, so the rows sit at rowY, +35, +70 and +105.
    */
   public RegistrationScreen() {
      this.extendedMode = false;
      this.tipIndex = -1;
      this.bounceStep = 2;
      this.bounceVelocity = 0;
      this.bounceY = -40;
      this.bounceDirection = 1;
      this.pendingName = "";
      instance = this;
      this.extendedMode = false;
      // Takes the current time modulo 9, giving 0..8; 5 and 6 are folded into 4, so the menu level
      // is one of 0-4, 7 or 8.
      Config.menuLevel = (byte)((int)(System.currentTimeMillis() % 9L));
      if(Config.menuLevel == 5 || Config.menuLevel == 6) {
         Config.menuLevel = 4;
      }

      World.setActive(true);
      World.scrollX = 100;
      // For example, with centerY 160 on a tall screen the target is 80; screens 200 pixels high
      // or less use 95 instead.
      if (MainCanvas.screenHeight > 200) {
         this.slideTarget = MainCanvas.centerY - 80;
      } else {
         this.slideTarget = MainCanvas.centerY - 65;
      }

      this.slideOffset = -50;
      // For example, a width of 176 gives 146, a width of 240 gives 210, which is clamped to 155,
      // and a width of 128 gives 98, which is raised to 135.
      this.listY = MainCanvas.screenWidth - 30;
      if(this.listY < 135) {
         this.listY = 135;
      }

      if (this.listY > 155) {
         this.listY = 155;
      }

      // Screens 160 pixels high or less put the first row at y=20 so all four rows still fit.
      this.rowY = MainCanvas.centerY - BaseScreen.lineHeight - 5;
      if (MainCanvas.screenHeight <= 160) {
         this.rowY = 20;
      }

      this.nameField = new TextEntryField();
      this.nameField.title = StringConstants.nameLabel;
      // Field x position is centerX minus 77; for example, centerX 120 gives 43. The same x is
      // used for all four fields and their touch rectangles.
      this.nameField.fontPadding = MainCanvas.centerX - 20 - 37 - 20;
      this.nameField.y = this.rowY;
      this.nameField.width = this.listY;
      this.nameField.height = BaseScreen.lineHeight + 2;
      this.nameField.editing = true;
      this.nameField.setInputMode(3);
      // These statics give every TextEntryField the midlet and display it needs, so they are set
      // before any field can open native input.
      TextEntryField.midlet = GameMidlet.instance;
      TextEntryField.displayHost = GameCanvas.instance;
      this.rowY += 35;
      this.passwordField = new TextEntryField();
      this.passwordField.title = StringConstants.passwordLabel;
      this.passwordField.fontPadding = MainCanvas.centerX - 20 - 37 - 20;
      this.passwordField.y = this.rowY;
      this.passwordField.width = this.listY;
      this.passwordField.height = BaseScreen.lineHeight + 2;
      this.passwordField.editing = false;
      this.passwordField.setInputMode(2);
      this.rowY += 35;
      this.confirmField = new TextEntryField();
      this.confirmField.title = StringConstants.confirmPasswordLabel;
      this.confirmField.fontPadding = MainCanvas.centerX - 20 - 37 - 20;
      this.confirmField.y = this.rowY;
      this.confirmField.width = this.listY;
      this.confirmField.height = BaseScreen.lineHeight + 2;
      this.confirmField.editing = false;
      this.confirmField.setInputMode(2);
      this.rowY += 35;
      this.emailField = new TextEntryField();
      this.emailField.title = emailFieldTitle;
      this.emailField.fontPadding = MainCanvas.centerX - 20 - 37 - 20;
      this.emailField.y = this.rowY;
      this.emailField.width = this.listY;
      this.emailField.height = BaseScreen.lineHeight + 2;
      this.emailField.editing = false;
      this.emailField.setInputMode(3);
      this.showPassword = true;
      // A stored user name that starts with a non-empty ignoredUserPrefix leaves both fields
      // blank; any other stored name is prefilled together with its password.
      if (MenuScreen2.userName != null) {
         if (ignoredUserPrefix.length() > 0 && MenuScreen2.userName.startsWith(ignoredUserPrefix)) {
            this.nameField.setText("");
            this.passwordField.setText("");
         } else {
            this.nameField.setText(MenuScreen2.userName);
            this.passwordField.setText(MenuScreen2.password);
         }
      }

      this.focusIndex = 0;
      this.mainMenu = new MenuButton(StringConstants.okLabel, this, 2000, (Object)null);
      this.toggleMenu = new MenuButton(StringConstants.toggleOffLabel, this, 2001, (Object)null);
      this.extendedMenu = new MenuButton(StringConstants.registerLabel, this, 2002, (Object)null);
      this.nameRequestMenu = new MenuButton(StringConstants.menuLabel, this, 2004, (Object)null);
      if(!this.extendedMode) {
         this.upTarget = this.defaultMenu = new MenuButton(StringConstants.menuLabel, this, 1004, (Object)null);
      } else {
         this.upTarget = this.defaultMenu = new MenuButton(StringConstants.backLabel, this, 20051, (Object)null);
      }

      // Wide touch screens put the OK button on the left soft key and leave the down soft key
      // empty; other devices put OK on the down key and the name field's repeatTimer on the left.
      if(MainCanvas.hasPointer && MainCanvas.screenWidth >= 320) {
         this.downTarget = null;
         this.leftTarget = this.mainMenu;
      } else {
         this.downTarget = this.mainMenu;
         this.leftTarget = this.nameField.repeatTimer;
      }

   }

   @Override
   public final void processActions() {

      // Key flag 2 moves focus back and flag 8 moves it forward, with wrap-around: from 0, flag 2
      // goes to 3, and from 3, flag 8 goes to 0.
      if(MainCanvas.keyDownFlags[2]) {
         this.focusIndex--;
         if(this.focusIndex < 0) {
            this.focusIndex = 3;
         }
      } else if(MainCanvas.keyDownFlags[8]) {
         this.focusIndex++;
         if(this.focusIndex > 3) {
            this.focusIndex = 0;
         }
      }

      // Key states are cleared right away so that one press moves focus by only one step.
      if(MainCanvas.keyDownFlags[2] || MainCanvas.keyDownFlags[8]) {
         MainCanvas.clearKeyStates();
         if(this.focusIndex == 1) {
            this.nameField.editing = false;
            this.passwordField.editing = true;
            this.confirmField.editing = false;
            this.emailField.editing = false;
            this.leftTarget = this.passwordField.repeatTimer;
         } else {
            if(this.focusIndex == 0) {
               this.nameField.editing = true;
               this.passwordField.editing = false;
               this.confirmField.editing = false;
               this.emailField.editing = false;
               this.leftTarget = this.nameField.repeatTimer;
            } else {
               this.nameField.editing = false;
               this.passwordField.editing = false;
               // Outside extended mode, focus 2 or 3 only turns off name and password editing, so
               // no field is editing; focus 2 is what makes onPause show the toggle button.
               if(this.extendedMode) {
                  if(this.focusIndex == 2) {
                     this.confirmField.editing = true;
                     this.emailField.editing = false;
                     this.leftTarget = this.confirmField.repeatTimer;
                  } else if(this.focusIndex == 3) {
                     this.emailField.editing = true;
                     this.confirmField.editing = false;
                     this.leftTarget = this.emailField.repeatTimer;
                  }
               }
            }
         }
      }

      // A touch inside a field's rectangle focuses that field. In normal mode, an 80x20 area below
      // the centre toggles showPassword and sets focus 2 instead.
      if(MainCanvas.pointerPending) {
         if(MainCanvas.isTouchInRect(this.nameField.fontPadding, this.nameField.y, this.nameField.width, this.nameField.height)) {
            this.focusIndex = 0;
         } else if(MainCanvas.isTouchInRect(this.passwordField.fontPadding, this.passwordField.y, this.passwordField.width, this.passwordField.height)) {
            this.focusIndex = 1;
         } else {
            if(this.extendedMode) {
               if(MainCanvas.isTouchInRect(this.confirmField.fontPadding, this.confirmField.y, this.confirmField.width, this.confirmField.height)) {
                  this.focusIndex = 2;
               } else if(MainCanvas.isTouchInRect(this.emailField.fontPadding, this.emailField.y, this.emailField.width, this.emailField.height)) {
                  this.focusIndex = 3;
               }
            } else if(MainCanvas.isTouchInRect(this.nameField.fontPadding - 20, MainCanvas.centerY + 40, 80, 20)) {
               this.showPassword = !this.showPassword;
               this.focusIndex = 2;
            }
         }
         // Editing flags are rebuilt from focusIndex so that exactly the touched field edits;
         // confirm and email can edit only in extended mode.
         this.nameField.editing = this.focusIndex == 0;
         this.passwordField.editing = this.focusIndex == 1;
         this.confirmField.editing = this.extendedMode && this.focusIndex == 2;
         this.emailField.editing = this.extendedMode && this.focusIndex == 3;
      }

      super.processActions();
      MainCanvas.clearKeyStates();
   }

   @Override
   public final void handleKey(int key) {

      // Only the first editing field gets the key, checked in the order name, password, confirm,
      // email; the base class then handles the key as well.
      if(this.nameField.editing) {
         this.nameField.handleKey(key);
      } else if(this.passwordField.editing) {
         this.passwordField.handleKey(key);
      } else if(this.extendedMode && this.confirmField.editing) {
         this.confirmField.handleKey(key);
      } else if(this.extendedMode && this.emailField.editing) {
         this.emailField.handleKey(key);
      }

      super.handleKey(key);
   }

   @Override
   public final void render(Graphics2 g) {

      g.setColor(0);
      g.fillRectangle(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      MainCanvas.drawBackground(g);
      // Logo position is 45 pixels above the name row, or 40 on screens 220 pixels high or less.
      int y = this.nameField.y - 45;
      if (MainCanvas.screenHeight <= 220) {
         y += 5;
      }

      // The form is drawn only when no dialog is open; while a dialog is open, the wrapped tip
      // lines are drawn centred in its place, 10 pixels apart.
      if (MainCanvas.activeDialog == null) {
         if(this.extendedMode) {
            // The panel is 150 pixels high to hold four rows in extended mode and 90 for two rows.
            Panels.drawPanel(MainCanvas.centerX - 85, this.nameField.y - 15, 170, 150, g);
         } else {
            Panels.drawPanel(MainCanvas.centerX - 85, this.nameField.y - 15, 170, 90, g);
         }

         if(MainCanvas.screenHeight > 160 && logoImage != null) {
            g.drawImageAt(logoImage, MainCanvas.centerX, y - 2, 3);
         }

         this.nameField.paintWithBorder(g);
         this.passwordField.paintWithBorder(g);
         if(this.extendedMode) {
            this.confirmField.paintWithBorder(g);
            this.emailField.paintWithBorder(g);
         }

         // The clip is reset to the full screen because the fields' border painting may leave a
         // narrower clip, which would cut off the labels.
         g.setClipArea(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         // Placeholder labels appear only while a field is empty. Screens wider than 200 draw them
         // inside the field, using the title font for the editing field and the mono font for the
         // others.
         if(MainCanvas.screenWidth > 200) {
            if(this.nameField.getText().equals("")) {
               if(!this.nameField.editing) {
                  Fonts.fontMono.drawString(g, StringConstants.nameLabel, this.nameField.fontPadding + 5, this.nameField.y + 7, 0);
               } else {
                  Fonts.fontTitle.drawString(g, StringConstants.nameLabel, this.nameField.fontPadding + 5, this.nameField.y + 7, 0);
               }
            }

            if(this.passwordField.getText().equals("")) {
               if(!this.passwordField.editing) {
                  Fonts.fontMono.drawString(g, StringConstants.passwordLabel, this.passwordField.fontPadding + 5, this.passwordField.y + 7, 0);
               } else {
                  Fonts.fontTitle.drawString(g, StringConstants.passwordLabel, this.passwordField.fontPadding + 5, this.passwordField.y + 7, 0);
               }
            }

            if(this.extendedMode) {
               if(this.confirmField.getText().equals("")) {
                  if(!this.confirmField.editing) {
                     Fonts.fontMono.drawString(g, StringConstants.repeatLabel, this.confirmField.fontPadding + 5, this.confirmField.y + 7, 0);
                     Fonts.fontMono.drawString(g, StringConstants.passwordLabel, this.confirmField.fontPadding + 50, this.confirmField.y + 7, 0);
                  } else {
                     Fonts.fontTitle.drawString(g, StringConstants.repeatLabel, this.confirmField.fontPadding + 5, this.confirmField.y + 7, 0);
                     Fonts.fontTitle.drawString(g, StringConstants.passwordLabel, this.confirmField.fontPadding + 50, this.confirmField.y + 7, 0);
                  }
               }

               if(this.emailField.getText().equals("")) {
                  if(!this.emailField.editing) {
                     Fonts.fontMono.drawString(g, emailFieldHint, this.emailField.fontPadding + 5, this.emailField.y + 5, 0);
                  } else {
                     Fonts.fontTitle.drawString(g, emailFieldHint, this.emailField.fontPadding + 5, this.emailField.y + 5, 0);
                  }
               }
            }
         } else {
            if(this.nameField.getText().equals("")) {
               Fonts.fontMono.drawString(g, StringConstants.compactNameLabel, this.nameField.fontPadding - 35, this.nameField.y + 7, 0);
            }

            if(this.passwordField.getText().equals("")) {
               Fonts.fontMono.drawString(g, StringConstants.compactPasswordLabel, this.passwordField.fontPadding - 35, this.passwordField.y + 7, 0);
            }

            if(this.extendedMode) {
               Fonts.fontMono.drawString(g, StringConstants.compactRepeatLabel, this.confirmField.fontPadding - 35, this.confirmField.y - 1, 0);
               Fonts.fontMono.drawString(g, StringConstants.compactPasswordLabel, this.confirmField.fontPadding - 35, this.confirmField.y + 13, 0);
               Fonts.fontMono.drawString(g, emailFieldHint, this.emailField.fontPadding - 35, this.emailField.y + 5, 0);
            }
         }
      } else if(this.messageLines != null) {
         for(int i = 0; i < this.messageLines.length; ++i) {
            Fonts.fontShadow.drawShadowString(g, this.messageLines[i], MainCanvas.screenWidth / 2, this.nameField.y - 15 + i * 10, 2, Fonts.fontTitle);
         }
      }

      super.render(g);
   }

   @Override
   public final void onPause() {

      // scrollX advances one step per call and goes back to 100 after passing three screen widths
      // plus 100; for example, a width of 240 wraps past 820.
      if(++World.scrollX > MainCanvas.screenWidth * 3 + 100) {
         World.scrollX = 100;
      }

      // Only the fields that are visible are ticked, so confirm and email stay idle outside
      // extended mode.
      this.nameField.tick();
      this.passwordField.tick();
      if(this.extendedMode) {
         this.confirmField.tick();
         this.emailField.tick();
      }

      if(this.slideTarget != this.slideOffset) {
         // Subtraction binds tighter than the shift, so each call closes half of the remaining
         // gap: from -50 toward 80, the offset goes to 15, then 47, then 63, then 71.
         this.slideOffset += this.slideTarget - this.slideOffset >> 1;
      }

      // Soft-key targets are chosen again on every call: touch devices get the register or OK
      // button on the left; key devices get register in extended mode, the toggle when focus is 2,
      // and OK otherwise.
      if(MainCanvas.hasPointer) {
         this.downTarget = null;
         if(this.extendedMode) {
            this.leftTarget = this.extendedMenu;
         } else {
            this.leftTarget = this.mainMenu;
         }
      } else if(this.extendedMode) {
         this.downTarget = this.extendedMenu;
      } else if(this.focusIndex == 2) {
         this.downTarget = this.toggleMenu;
         // The shared toggle button's label follows showPassword each time, so it always reflects
         // the current state.
         if(this.showPassword) {
            this.downTarget.label = StringConstants.toggleOnLabel;
         } else {
            this.downTarget.label = StringConstants.toggleOffLabel;
         }
      } else {
         this.downTarget = this.mainMenu;
      }

      // Velocity grows by bounceStep each call while bounceY rises. Starting at -40 with velocity
      // 0 and step 2, bounceY goes -40, -38, -34, -28, -20, -10, then 2. Passing 0 reverses the
      // direction and takes 4 off the velocity, so the motion slows, and the direction flips back
      // once velocity reaches 0.
      if(this.bounceVelocity >= 0) {
         this.bounceY += this.bounceDirection * this.bounceVelocity;
         this.bounceVelocity += this.bounceDirection * this.bounceStep;
         if(this.bounceVelocity <= 0) {
            this.bounceDirection = -this.bounceDirection;
         }

         if(this.bounceY > 0) {
            this.bounceDirection = -this.bounceDirection;
            this.bounceVelocity -= 2 * this.bounceStep;
         }
      }

      // Every 100th frame the next tip is taken, wrapping to the first after the last, and
      // re-wrapped to the screen width minus 40.
      if(this.tipIndex >= 0 && MainCanvas.frameCounter % 100 == 0) {
         this.tipIndex++;
         if(this.tipIndex >= StringConstants.tips.length) {
            this.tipIndex = 0;
         }

         this.messageLines = Fonts.fontShadow.wrapText(StringConstants.tips[this.tipIndex], MainCanvas.screenWidth - 40);
      }

   }

   public static RegistrationScreen getInstance() {

      return instance;
   }

   /**
    * Repeats the scene reset from onEnter but switches on extended mode. The up soft key gets
    * extendedLabel, whose action 20051 enters the World screen. Unlike onEnter, it does not touch
    * the device id or clear the entities.
    */
   public final void enterExtendedMode(boolean newAccount) {

      this.extendedMode = true;
      this.slideOffset = -50;
      World.viewHeight = MainCanvas.screenHeight;
      if (MainCanvas.levelId == 2) {
         MainCanvas.setupLevel(0);
      } else {
         MainCanvas.setupLevel(Config.menuLevel);
      }

      super.onEnter();
      if (World.overlay != null) {
         World.overlay = null;
      }

      if (MainCanvas.messageBox != null) {
         MainCanvas.messageBox = new ScrollMenu();
      }

      MainCanvas.sessionValid = false;
      this.upTarget = this.defaultMenu = new MenuButton(extendedLabel, this, 20051, (Object)null);
   }

   /**
    * Uses the first server and reports platform code 3. The connection is reset and notified
    * before anything is sent, then the login info goes out ahead of the name, password and email
    * strings.
    */
   private void submit(String username) {

      GameMidlet.selectedServer = GameMidlet.servers[0];
      MainCanvas.showMessageAndQuit(StringConstants.connectingMessage);
      MainCanvas.reportPlatform(3);
      MainCanvas.showMessageAndQuit(StringConstants.registeringMessage);
      NetworkConnection.getInstance().resetAndNotify();
      ServerLink.getInstance().sendLoginInfo();
      ServerLink.getInstance().sendThreeStrings(username, this.passwordField.getText(), this.emailField.getText());
   }

   @Override
   public final void onEvent(int action, Object arg) {

      switch(action) {
      // Switches to the four-field form with the name field editing. The up key becomes a back
      // button whose action 10021 returns to the two-field form.
      case 1002:
         this.extendedMode = true;
         this.nameField.editing = true;
         this.passwordField.editing = false;
         this.confirmField.editing = false;
         this.emailField.editing = false;
         this.leftTarget = this.nameField.repeatTimer;
         this.upTarget = new MenuButton(StringConstants.backLabel, this, 10021, null);
         return;
      case 1003:
         try {
            GameMidlet.instance.platformRequest(requestUrl);
         } catch(Exception e) {
            e.printStackTrace();
         }
         break;
      // Builds the main menu. The screen-specific entries are added only when this screen is
      // current and not extended. The option toggle appears only on devices without a pointer, and
      // its label depends on whether the stored byte is 1.
      case 1004:
         SyncList menuItems = new SyncList();
         if(MainCanvas.currentScreen == this && !this.extendedMode) {
            menuItems.addElement(new MenuButton(StringConstants.registerLabel, this, 1002, (Object)null));
            menuItems.addElement(this.nameRequestMenu);
            menuItems.addElement(new MenuButton(StringConstants.savesLabel, this, 1007, (Object)null));
            menuItems.addElement(new MenuButton(StringConstants.optionQuestion, this, 1005, (Object)null));
            menuItems.addElement(new MenuButton(titleText, this, 1003, (Object)null));
            menuItems.addElement(new MenuButton(defaultMenuMessage, this, 2003, (Object)null));
            menuItems.addElement(new MenuButton(StringConstants.menuLabel, this, 2005, (Object)null));
         }
         int optionValue = RecordStorage.readFirstByte(optionSettingKey);
         if(!MainCanvas.hasPointer) {
            if(optionValue == 1) {
               menuItems.addElement(new MenuButton(StringConstants.disableOptionLabel, this, 10041, (Object)null));
            } else {
               menuItems.addElement(new MenuButton(StringConstants.enableOptionLabel, this, 10042, (Object)null));
            }
         }

         menuItems.addElement(new MenuButton(StringConstants.exitLabel, this, 1006, (Object)null));
         if(MainCanvas.currentScreen == this) {
            menuItems.addElement(new MenuButton(StringConstants.clearDataLabel, this, 1009, (Object)null));
         }

         MainCanvas.messageBox.setItems(menuItems);
         return;
      case 1005:
         MainCanvas.showDialog(StringConstants.optionQuestion, new MenuButton(firstChoiceLabel, this, 3000, (Object)null), new MenuButton(secondChoiceLabel, this, 3001, (Object)null));
         return;
      case 1006:
         MainCanvas.showDialog(StringConstants.exitQuestion, new MenuButton(StringConstants.yesLabel, this, 10061, (Object)null), new MenuButton(StringConstants.cancelLabel, MainCanvas.getInstance(), 8882, (Object)null));
         return;
      case 1007:
         Lobby.getInstance().refresh();
         Lobby.getInstance().onEnter();
         return;
      case 1009:
         RecordStorage.deleteAllRecords();
         return;
      // The name and password become pending credentials only when both are non-empty; the game
      // menu opens in either case.
      case 2000:
         if(!this.nameField.getText().equals("") && !this.passwordField.getText().equals("")) {
            MenuScreen2.pendingUser = this.nameField.getText();
            MenuScreen2.pendingPassword = this.passwordField.getText();
         }

         MainCanvas.gameMenu.onEnter();
         return;
      case 2001:
         if(this.showPassword) {
            this.showPassword = false;
         } else {
            this.showPassword = true;
         }

         return;
      // Checks run in order and stop at the first failure: empty name, a non-alphanumeric
      // character, empty password, empty confirmation, a name under 5 characters (for example
      // "abc1"), then mismatched passwords.
      case 2002:
         if(this.nameField.getText().equals("")) {
            MainCanvas.showAlert(StringConstants.emptyNameMessage);
            return;
         } else {
            char[] chars = this.nameField.getText().toCharArray();

            for(int i = 0; i < chars.length; ++i) {
               if(!TextEntryField.isAlphanumeric(chars[i])) {
                  MainCanvas.showAlert(StringConstants.invalidNameMessage);
                  return;
               }
            }

            if(this.passwordField.getText().equals("")) {
               MainCanvas.showAlert(StringConstants.emptyPasswordMessage);
               return;
            }

            if(this.confirmField.getText().equals("")) {
               MainCanvas.showAlert(StringConstants.emptyConfirmMessage);
               return;
            }

            this.confirmField.getText().equals("");
            if(this.nameField.getText().length() < 5) {
               MainCanvas.showAlert(StringConstants.shortNameMessage);
               return;
            }

            if(!this.passwordField.getText().equals(this.confirmField.getText())) {
               MainCanvas.showAlert(StringConstants.passwordMismatchMessage);
               return;
            }

            // With an email, the confirmation dialog names the user and leads to action 4000;
            // without one, a separate accept dialog leads to 4001. Both actions go to submit.
            if(!this.emailField.getText().equals("")) {
               MainCanvas.dialogs.setup(StringConstants.registerConfirmParts[0] + " " + this.nameField.getText() + ", " + StringConstants.registerConfirmParts[1], new MenuButton(StringConstants.yesLabel, this, 4000, (Object)null), (MenuButton)null, new MenuButton(StringConstants.cancelLabel, MainCanvas.instance, 8882, (Object)null));
               MainCanvas.activeDialog = MainCanvas.dialogs;
            } else {
               MainCanvas.showDialog(confirmMessage, new MenuButton(StringConstants.acceptLabel, this, 4001, (Object)null), new MenuButton(StringConstants.cancelLabel, MainCanvas.instance, 8882, (Object)null));
            }

            return;
         }
      case 2003:
         Util.openUrl(linkTarget);
         return;
      case 2004:
         // Asks for a name; the OK button's action 20041 reads the typed text.
         MainCanvas.inputPanel.show(StringConstants.namePrompt, new MenuButton(StringConstants.okLabel, this, 20041, (Object)null), 0);
         return;
      case 2005:
         MainCanvas.showDialog(defaultMenuMessage, new MenuButton(StringConstants.okLabel, this, 20052, (Object)null), new MenuButton(StringConstants.cancelLabel, MainCanvas.instance, 8882, (Object)null));
         return;
      case 3000:
         setSoundEnabled(false);
         MainCanvas.clearDialogs();
         return;
      case 3001:
         setSoundEnabled(true);
         MainCanvas.clearDialogs();
         return;
      case 4000:
         this.submit(this.nameField.getText());
         return;
      case 4001:
         this.submit(this.nameField.getText());
         return;
      case 10021:
         this.extendedMode = false;
         this.nameField.editing = true;
         this.passwordField.editing = false;
         this.confirmField.editing = false;
         this.leftTarget = this.nameField.repeatTimer;
         this.upTarget = this.defaultMenu;
         return;
      case 10041:
         // Stores 0 or 1 under optionSettingKey and shows a restart notice, since the change is
         // only described as taking effect after a restart.
         RecordStorage.writeByte(optionSettingKey, 0);
         MainCanvas.showDialogWithId(StringConstants.restartNotice, 8885, null);
         return;
      case 10042:
         RecordStorage.writeByte(optionSettingKey, 1);
         MainCanvas.showDialogWithId(StringConstants.restartNotice, 8885, null);
         return;
      // The saved level is reset to -1 before the midlet is destroyed.
      case 10061:
         MainCanvas.clearDialogs();
         MenuScreen.setSavedLevel(-1);
         GameMidlet.instance.notifyDestroyed();
         return;
      case 20041:
         // An empty name is rejected with an alert; otherwise a yes/no dialog follows, where send
         // leads to 200421 and cancel to 200422.
         this.pendingName = MainCanvas.inputPanel.textField.getText().toString();
         MainCanvas.clearDialogs();
         if(this.pendingName.equals("")) {
            MainCanvas.showAlert(StringConstants.emptyNameMessage);
            return;
         }

         MainCanvas.showDialog(StringConstants.nameRequestQuestion, new MenuButton(StringConstants.sendLabel, this, 200421, (Object)null), new MenuButton(StringConstants.cancelLabel, this, 200422, (Object)null));
         return;
      case 20051:
         World.getInstance().onEnter();
         return;
      case 20052:
         Util.openUrl(linkTarget);
         return;
      // Sends the pending name on the first server, reporting platform code 1 rather than the 3
      // that registration uses.
      case 200421:
         MainCanvas.clearDialogs();
         String name = this.pendingName;
         GameMidlet.selectedServer = GameMidlet.servers[0];
         MainCanvas.showMessageAndQuit(StringConstants.connectingMessage);
         MainCanvas.reportPlatform(1);
         MainCanvas.showMessageAndQuit(StringConstants.requestingMessage);
         ServerLink.getInstance().sendLoginGroupString(name);
         return;
      case 200422:
         MainCanvas.showAlert(StringConstants.joinWithHash(StringConstants.nameRequestNotice, this.pendingName));
         return;
      }
   }

   // Decodes a packed string; the last two bytes hold a checksum, mismatch yields ""
   private static String decodeString(byte[] encoded) {

      // The data length excludes the two trailing checksum bytes.
      int dataLen = encoded.length - 2;
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      byte[] decoded = new byte[dataLen];

      for(int w = 0; w < dataLen; ++w) {
         // Because & binds tighter than ^, each byte is XORed with (w*13 & 255) and the key byte
         // at (w*7+3)&15, then the key byte at w&15 is subtracted, keeping the low 8 bits.
         decoded[w] = (byte)(((encoded[w] & 255) ^ w * 13 & 255 ^ key[w * 7 + 3 & 15] & 255) - (key[w & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int ic = 0; ic < dataLen; ++ic) {
         // A rolling hash kept to 16 bits; for example, decoded bytes 1 then 2 give 1 and then
         // 1*31+2 = 33, which must match trailing bytes 0x00 and 0x21.
         checksum = checksum * 31 + (decoded[ic] & 255) & '\uffff';
      }

      byte hiByte = encoded[dataLen];
      byte loByte = encoded[dataLen + 1];
      // The last two encoded bytes are read big-endian as the expected checksum.
      if(checksum != ((hiByte & 255) << 8 | loByte & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Runs once from the static initializer. Each key that falls back to a literal name is one that
    * RecordStorage is given as a store name.
    */
   private static void initStringFields() {
      storageKey = decodeString(new byte[]{});
      storageKey = storageKey.length() == 0 ? "RegistrationScreen.storageKey" : storageKey; // the device id's store, named after its field
      extendedLabel = decodeString(new byte[]{});
      emailFieldTitle = decodeString(new byte[]{});
      ignoredUserPrefix = decodeString(new byte[]{});
      soundSettingKey = decodeString(new byte[]{});
      emailFieldHint = decodeString(new byte[]{});
      requestUrl = decodeString(new byte[]{});
      optionSettingKey = decodeString(new byte[]{117, 77, 53, -11, -102, -74, -1, 35, 125, 97, 0, -12});
      soundSettingKey = soundSettingKey.length() == 0 ? "soundSettingKey" : soundSettingKey; optionSettingKey = optionSettingKey.length() == 0 ? "optionSettingKey" : optionSettingKey; // a hidden store name: the store is named after its field
      firstChoiceLabel = decodeString(new byte[]{});
      secondChoiceLabel = decodeString(new byte[]{});
      confirmMessage = decodeString(new byte[]{});
      linkTarget = decodeString(new byte[]{113, 72, 48, -94, -46, -28, 62, 47, 122, 28, -4, 2, -115, -15, 96, 127, -84, -108, -67, 125, -44, -77, -87, 85, 103, 95, 46, -51, 62, 34, 99, 32, -34, -44, 42, 66, 0, 5, -114, -115, 23, 48, -125, -90, 37, 46, -77, -32, -49, 40, -35, 79, 10, 90, 10, -66, -6, -50, 127, 104, 26, -50, 106});
      defaultMenuMessage = decodeString(new byte[]{});
      titleText = decodeString(new byte[]{});
   }

   static {
      // The strings must be decoded before title copies titleText, so this call comes first.
      initStringFields();
      title = titleText;
      new SyncList();
   }
}
