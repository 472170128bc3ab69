/*
 * Shows a screen whose three softkey widgets sit on a bottom bar, and turns key flags or taps on
 * that bar into widget dispatches. show() makes an instance the GameCanvas current screen and
 * hides the previous one first. paint() draws the status bar and then one set of softkey slots,
 * picked by priority, and adds HUD text while a Session is current. handleInput() and
 * isButtonTouched() share the static softkey size and touchedSoftkey state: hit-testing records
 * which zone the pointer is over, and a dispatch resets it along with the pointer-release flag.
 */
package app.game2;

import java.util.Random;

public class PlayScreen {
    /**
     * Width in pixels of each bottom softkey zone, set to 70 times the graphics scale, so 140 at
     * scale 2.
     */
    public static int softkeyWidth;
    public UiWidget leftButton;
    public static int counter;
    public static int lineHeight;
    private static String labelLevel;
    private static String labelVersion;
    private static String labelStats;
    public UiWidget rightButton;
    public static int softkeyHeight;
    // Softkey under the pointer: -1 none, 0 left, 1 centre, 2 right.
    public static int touchedSoftkey;
    public UiWidget centerButton;

    static {
        initStrings();
        new Random();
        counter = 0;
        // Row height is the label font height plus 8 px, so a 12 px font gives 20.
        lineHeight = BitmapFont.labelFont.getHeight() + 8;
        softkeyWidth = 70 * ScaledGraphics.scale;
        // Starting height until updateLayout picks 26 for touch input or 24 otherwise.
        softkeyHeight = 22;
        touchedSoftkey = -1;
        new ObjectList();
    }

    public void show() {
        // Pending keys and presses are cleared first so input aimed at the previous screen does
        // not fire on this one.
        GameCanvas.clearKeys();
        GameCanvas.clearPressed();
        if (GameCanvas.currentScreen != null) {
            // The outgoing screen gets its onHide call before the current-screen reference is
            // replaced.
            GameCanvas.currentScreen.onHide();
        }
        GameCanvas.currentScreen = this;
        GameCanvas2.instance.setFullScreenMode(true);
    }

    /**
     * Every softkey hit zone in isButtonTouched depends on softkeyHeight, so this must run once
     * touch support is known.
     */
    public static void updateLayout() {
        if (GameCanvas.touchEnabled) {
            softkeyHeight = 26;
        } else {
            softkeyHeight = 24;
        }
    }

    public void handleKey(int keyCode) {
    }

    /**
     * Called by show() on the screen being replaced, and does nothing here.
     */
    public void onHide() {
    }

    // Decodes an obfuscated string; yields an empty string when the checksum does not match.
    private static String decodeString(byte[] data) {
    	int length = data.length - 2;
    	byte[] key = new byte[]{};
    	if (key.length == 0) return "";
    	byte[] decoded = new byte[length];

    	for(int i = 0; i < length; ++i) {
    	   // Here & binds tighter than ^, so all three terms are masked to 0..255 before they are
    	   // XORed.
    	   int value = data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255;
    	   value -= key[i & 15] & 255;
    	   decoded[i] = (byte)(value & 255);
    	}

    	int hash = 0;

    	for(int i = 0; i < length; ++i) {
    	   // Rolling hash kept to 16 bits. For decoded bytes 65 and 66 it gives 65, then 65*31+66
    	   // = 2081.
    	   hash = hash * 31 + (decoded[i] & 255) & '\uffff';
    	}

    	// A checksum of 2081 matches trailing bytes 0x08 and 0x21, since 8<<8 | 33 = 2081.
    	int expected = (data[length] & 255) << 8 | data[length + 1] & 255;

    	if(hash != expected) {
    	   return "";
    	} else {
    	   try {
    	      // The payload is read as UTF-8, and a decoding exception also gives "".
    	      return new String(decoded, 0, length, "UTF-8");
    	   } catch (Exception e) {
    	      return "";
    	   }
    	}
    }
    /**
     * Runs from the static initializer, so the labels are set before paint() first reads them.
     */
    private static void initStrings() {
        labelLevel = decodeString(new byte[]{});
        labelVersion = decodeString(new byte[]{});
        labelStats = decodeString(new byte[]{});
    }

    public void paint(ScaledGraphics graphics) {
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        // Undoing the current translation means every coordinate below is absolute screen space.
        graphics.translate(-translateX, -translateY);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + 1);
        UiPainter.drawStatusBar(graphics);
        // Only one slot set is drawn. A tooltip wins, then a visible input overlay with its three
        // timers, and with no dialog the screen's own buttons are drawn, unless the effects
        // manager is active.
        if(Tooltip.current != null) {
            UiPainter.drawItemSlots(graphics, null, Tooltip.current.pageTimer, null);
        } else if(InputOverlay.getInstance().visible) {
            UiPainter.drawItemSlots(graphics, InputOverlay.getInstance().sendTimer, InputOverlay.getInstance().idleTimer, InputOverlay.getInstance().refreshTimer);
        } else if(GameCanvas.activeDialog == null) {
            if(!GameCanvas.effectsManager.active) {
                UiPainter.drawItemSlots(graphics, this.leftButton, this.centerButton, this.rightButton);
            }
        }

        // The HUD lines are drawn only while a Session is the current screen, stacked 10 px apart
        // from origin + 5.
        if(GameCanvas.currentScreen instanceof Session) {
            BitmapFont.hudFont.drawTextShadowed(graphics, (new StringBuilder()).append(labelLevel).append(Config.levelValue).toString(), Config.originX + 5, Config.originY + 5, 0, BitmapFont.scoreFont);
            BitmapFont.hudFont.drawTextShadowed(graphics, (new StringBuilder()).append(labelVersion).append(Config.versionValue).toString(), Config.originX + 5, Config.originY + 5 + 10, 0, BitmapFont.scoreFont);
            // With hp 40 and maxHp 100, the stats line ends in "40/100".
            String statsText = (new StringBuilder()).append(labelStats).append(Player.getLocalPlayer().hp).append("/").append(Player.getLocalPlayer().maxHp).toString();
            BitmapFont.hudFont.drawTextShadowed(graphics, statsText, Config.originX + 5, Config.originY + 5 + 10 + 10, 0, BitmapFont.scoreFont);
        }

    }

    public void onUpdate() {
    }

    /**
     * Each softkey fires either from its key flag or from a completed tap in its zone. The three
     * checks run in turn, so several can fire in one call.
     */
    public void handleInput() {
        if(GameCanvas.keyPressFlags[5] || isButtonTouched(GameCanvas.currentScreen.centerButton)) {
            GameCanvas.keyPressFlags[5] = false;
            touchedSoftkey = -1;
            // Clearing the release flag means one tap dispatches once and cannot also satisfy the
            // later checks in this call.
            GameCanvas.pointerReleasedFlag = false;
            if(this.centerButton != null) {
                this.centerButton.dispatch();
            }
        }

        if(GameCanvas.keyPressFlags[12] || isButtonTouched(GameCanvas.currentScreen.leftButton)) {
            GameCanvas.keyPressFlags[12] = false;
            touchedSoftkey = -1;
            GameCanvas.pointerReleasedFlag = false;
            // While the input overlay is visible, its send and refresh timers take over the left
            // and right softkeys from the screen buttons.
            if(InputOverlay.getInstance().visible) {
                if(InputOverlay.getInstance().sendTimer != null) {
                    InputOverlay.getInstance().sendTimer.dispatch();
                }
            } else if(this.leftButton != null) {
                this.leftButton.dispatch();
            }
        }

        if(GameCanvas.keyPressFlags[13] || isButtonTouched(GameCanvas.currentScreen.rightButton)) {
            GameCanvas.keyPressFlags[13] = false;
            touchedSoftkey = -1;
            GameCanvas.pointerReleasedFlag = false;
            if(InputOverlay.getInstance().visible) {
                if(InputOverlay.getInstance().refreshTimer != null) {
                    InputOverlay.getInstance().refreshTimer.dispatch();
                    return;
                }
            } else if(this.rightButton != null) {
                this.rightButton.dispatch();
            }
        }

    }

    /**
     * Returns true only for a completed tap, meaning pointerTapped and pointerReleasedFlag are
     * both set. It also records the zone under the pointer in touchedSoftkey even without a tap.
     */
    public static boolean isButtonTouched(UiWidget widget) {
        if(widget == null) return false;
        else if(widget.left != 0 && widget.top != 0) {
            return widget.updateHover();
        } else {
            if(GameCanvas.activeDialog != null) {
                // The centre zone starts at (screenWidth - softkeyWidth) >> 1, because the shift
                // binds looser than the subtraction. With width 240 and softkeyWidth 70 it starts
                // at 85. The zone runs from 5 px above the bar and is softkeyHeight + 10 tall.
                if(GameCanvas.activeDialog.leftSprite != null && GameCanvas.isPointerInBounds(GameCanvas.screenWidth - softkeyWidth >> 1, GameCanvas.screenHeight - softkeyHeight - 5, softkeyWidth, softkeyHeight + 10)) {
                    touchedSoftkey = 1;
                    if(widget == GameCanvas.activeDialog.leftSprite && GameCanvas.pointerTapped && GameCanvas.pointerReleasedFlag) {
                        return true;
                    }
                }

                if(((BaseScreen)GameCanvas.activeDialog).centerSprite != null && GameCanvas.isPointerInBounds(0, GameCanvas.screenHeight - softkeyHeight - 5, softkeyWidth, softkeyHeight + 10)) {
                    touchedSoftkey = 0;
                    if(widget == ((BaseScreen)GameCanvas.activeDialog).centerSprite && GameCanvas.pointerTapped && GameCanvas.pointerReleasedFlag) {
                        return true;
                    }
                }

                if(((BaseScreen)GameCanvas.activeDialog).rightSprite != null && GameCanvas.isPointerInBounds(GameCanvas.screenWidth - softkeyWidth, GameCanvas.screenHeight - softkeyHeight - 5, softkeyWidth, softkeyHeight + 10)) {
                    touchedSoftkey = 2;
                    // In the right zone, the overlay's refresh timer counts as a hit just like the
                    // dialog's right sprite.
                    if((widget == ((BaseScreen)GameCanvas.activeDialog).rightSprite || widget == InputOverlay.getInstance().refreshTimer) && GameCanvas.pointerTapped && GameCanvas.pointerReleasedFlag) {
                        return true;
                    }
                }
            } else {
                // With no dialog open, the widget must be the current screen's own button for that
                // zone.
                if(widget == GameCanvas.currentScreen.leftButton && GameCanvas.isPointerInBounds(0, GameCanvas.screenHeight - softkeyHeight - 5, softkeyWidth, softkeyHeight + 10)) {
                    touchedSoftkey = 0;
                    if(GameCanvas.pointerTapped && GameCanvas.pointerReleasedFlag) {
                        return true;
                    }
                }

                if(widget == GameCanvas.currentScreen.rightButton && GameCanvas.isPointerInBounds(GameCanvas.screenWidth - softkeyWidth, GameCanvas.screenHeight - softkeyHeight - 5, softkeyWidth, softkeyHeight + 10)) {
                    touchedSoftkey = 2;
                    if(GameCanvas.pointerTapped && GameCanvas.pointerReleasedFlag) {
                        return true;
                    }
                }

                // While a tooltip is shown, any widget tested in the centre zone counts as a hit.
                if((widget == GameCanvas.currentScreen.centerButton || Tooltip.current != null) && GameCanvas.isPointerInBounds(GameCanvas.screenWidth - softkeyWidth >> 1, GameCanvas.screenHeight - softkeyHeight - 5, softkeyWidth, softkeyHeight + 10)) {
                    touchedSoftkey = 1;
                    if(GameCanvas.pointerTapped && GameCanvas.pointerReleasedFlag) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
