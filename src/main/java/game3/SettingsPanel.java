/*
 * Draws a centred settings panel with a title plate and one bar per option label, and handles keys
 * and taps on it. Arrow-style keys move the highlight between the first two rows, and a release on
 * the bar area fires event 1000, which clears the record store and resets the screen size, saved
 * menu index and loaded images. show lays out the panel for the current screen, picks a new random
 * variant and builds the buttons, so it has to run before paint and handleInput. getLevel and
 * setLevel read and write one byte in the record store under settingKey.
 */
package game3;

public final class SettingsPanel extends GameScreen2 implements EventListener {
   private static String settingKey;
   /**
    * -1 means no row is highlighted, which is the default on touch screens; key devices start on
    * row 0.
    */
   private int selectedIndex = -1;
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;

   // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, a mismatch yields "".
   private static String decodeString(byte[] encoded) {
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      // Same transform and check as the SettingsForm decoder: payload bytes, then a 16-bit
      // big-endian checksum of the decoded bytes.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      i = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
      if(hash != i) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initStrings() {
      settingKey = decodeString(new byte[]{});
      if (settingKey.length() == 0) settingKey = "level"; // hidden store name: a name of its own, apart from the others
   }

   @Override
   public final void paint(ScaledGraphics g) {
      // The whole screen is cleared to black before the background and panel are drawn, so nothing
      // from the last frame shows around the panel.
      g.setColor(0);
      g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GameScreen.drawBackground(g);
      PanelRenderer.drawPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, g);
      g.setColor(PanelRenderer.darkColor);
      // The title plate is 22 pixels wider than the text and starts 12 pixels left of the text's
      // left edge, so text 100 pixels wide gives x = halfWidth - 62 and width 122.
      g.fillRoundRect(GameScreen.halfWidth - BitmapFont.fontNegSpacing.measureWidth(StringConstants.settingsTitle) / 2 - 12, this.panelY + 7, BitmapFont.fontNegSpacing.measureWidth(StringConstants.settingsTitle) + 22, 24, 6, 6);
      g.setColor(PanelRenderer.highlightColor);
      g.drawRoundRect(GameScreen.halfWidth - BitmapFont.fontNegSpacing.measureWidth(StringConstants.settingsTitle) / 2 - 12, this.panelY + 7, BitmapFont.fontNegSpacing.measureWidth(StringConstants.settingsTitle) + 22, 24, 6, 6);
      BitmapFont.fontNegSpacing.drawString(g, StringConstants.settingsTitle, GameScreen.halfWidth, this.panelY + 12, 2);
      String[] labels = StringConstants.optionLabels;
      // Bars start 50 pixels below the panel top and repeat every 35 pixels with height 28,
      // leaving 7-pixel gaps; row 1 starts at panelY + 85.
      int top = this.panelY + 45 + 5;

      for(int row = 0; row < labels.length; ++row) {
         g.setColor(PanelRenderer.darkColor);
         g.fillRect(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28);
         g.setColor(5720393);
         g.drawRect(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28);
         // The selected row is filled again in the highlight colour, covering the dark fill drawn
         // just before.
         if(row == this.selectedIndex) {
            g.setColor(PanelRenderer.highlightColor);
            g.fillRect(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28);
            g.setColor(11053224);
            g.drawRect(this.panelX + 10, top + row * 35, this.panelWidth - 20, 28);
         }

         BitmapFont.fontBase.drawString(g, labels[row], this.panelX + this.panelWidth / 2, top + row * 35 + 8, 2);
      }

      // super.paint runs after the bars, so whatever it draws lies over them, and the soft-key
      // icons are drawn last.
      super.paint(g);
      PanelRenderer.drawSlotIcons(g, this.leftButton, this.centerButton, this.rightButton);
   }

   @Override
   public final void onEvent(int eventId, Object data) {
      // Only id 1000 has an effect: it drops any pending screen, deletes all records and resets
      // the screen size, the saved menu index and the cached images.
      switch(eventId) {
      case 1000:
         GameScreen.pendingScreen = null;
         RecordStorage.deleteAll();
         GameScreen.resetScreenSize();
         MainMenu3.setSavedIndex(0);
         GameScreen.clearImages();
      default:
      }
   }

   public static int getLevel() {
      return RecordStorage.readByte(settingKey);
   }

   @Override
   public final void onPause() {
      // The frame counter wraps back to 100 once it passes three screen widths plus 100, so on a
      // 240-wide screen it cycles from 100 up to 820.
      if(++GameScreen.frameCounter > GameScreen.screenWidth * 3 + 100) {
         GameScreen.frameCounter = 100;
      }

      super.onPause();
   }

   @Override
   public final void show() {
      Game.menuHeight = GameScreen.screenHeight;
      // Layout 2 always loads level layout 0; otherwise the layout for the current variant is
      // loaded, before a new variant is drawn below.
      if(GameScreen.layoutId == 2) {
         GameScreen.loadLevelLayout(0);
      } else {
         GameScreen.loadLevelLayout(Settings.variant);
      }

      super.show();
      if(Game.pendingDialog != null) {
         Game.pendingDialog = null;
      }

      // The new variant is the clock in milliseconds mod 9, that is 0 to 8, with 5 and 6 both
      // mapped to 4, so it ends up as 0 to 4, 7 or 8 for the next show.
      if((Settings.variant = (byte)(System.currentTimeMillis() % 9L)) == 5 || Settings.variant == 6) {
         Settings.variant = 4;
      }

      Game.resetState(true);
      GameScreen.frameCounter = 100;
      // The panel is 170 by 175, or 126 by 160 when the screen is 128 wide or at most 208 tall.
      this.panelWidth = 170;
      this.panelHeight = 175;
      if(GameScreen.screenWidth == 128 || GameScreen.screenHeight <= 208) {
         this.panelWidth = 126;
         this.panelHeight = 160;
      }

      // Centred: on a 240 by 320 screen the panel sits at x 35, y 73.
      this.panelX = GameScreen.screenWidth / 2 - this.panelWidth / 2;
      this.panelY = GameScreen.screenHeight / 2 - this.panelHeight / 2;
      // Screens up to 250 tall move the panel up by 10 pixels.
      if(GameScreen.screenHeight <= 250) {
         this.panelY -= 10;
      }

      // On touch screens the centre button has no label; it sends id 1000 to this panel, and the
      // right button sends 8885 to the game instance.
      this.centerButton = new UiElement(GameScreen.touchEnabled?"":StringConstants.resetText, this, 1000, (ScalableImage)null);
      this.rightButton = new UiElement(StringConstants.exitText, GameScreen.gameInstance, 8885, (ScalableImage)null);
      this.selectedIndex = -1;
      if(!GameScreen.touchEnabled) {
         this.selectedIndex = 0;
      }

      // Wide touch screens put both buttons 26 pixels above the bottom edge, 123 pixels apart
      // around the centre.
      if(GameScreen.touchEnabled && GameScreen.screenWidth >= 320) {
         this.centerButton.posX = GameScreen.screenWidth / 2 - 35;
         this.rightButton.posX = GameScreen.screenWidth / 2 + 88;
         this.centerButton.posY = this.rightButton.posY = GameScreen.screenHeight - 26;
      }

   }

   /**
    * Writes under settingKey, the same key getLevel reads.
    */
   public static void setLevel(int level) {
      RecordStorage.writeByte(settingKey, level);
   }

   @Override
   public final void handleInput() {
      // Any of these four latched keys flips the highlight between rows 0 and 1, and from -1 it
      // selects row 0.
      if(GameScreen.keyPressLatch[2] || GameScreen.keyPressLatch[4] || GameScreen.keyPressLatch[6] || GameScreen.keyPressLatch[8]) {
         this.selectedIndex = this.selectedIndex == 0?1:0;
      }

      // The hit box is 70 pixels tall from panelY + 45, covering two 35-pixel rows; a tap at
      // panelY + 90 gives row (90 - 45) / 35 = 1.
      if(GameScreen.pointerReleased && GameScreen.pointerInRect(this.panelX + 10, this.panelY + 45, this.panelWidth - 10, 70)) {
         if(GameScreen.tapValid) {
            this.selectedIndex = (GameScreen.pointerY - (this.panelY + 45)) / 35;
         }

         // Any release inside the box fires event 1000, whether or not tapValid let the row
         // update.
         this.onEvent(1000, (Object)null);
      }

      super.handleInput();
      // Key states are cleared only after the base class handler has seen them.
      GameScreen.clearKeyStates();
   }

   static {
      // initStrings runs when the class loads, so settingKey is set before getLevel or setLevel
      // can use it.
      initStrings();
      new ObjectList();
   }
}
