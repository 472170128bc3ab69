/*
 * Draws and drives the three-slot soft-button strip along the bottom of the screen, plus a status
 * overlay for sessions. activate() clears pending input, deactivates the previous scene and
 * installs this one as GameScreen.currentScene; render() then draws whichever slot set the current
 * state calls for; handleInput() turns key flags 5, 12 and 13 or taps into firing the center, left
 * or right target. isTargetPressed() hit-tests the bottom zones and records the zone under the
 * pointer in the shared static hitZone, which handleInput() resets after each fire. The button
 * sizes are static, so they are shared by every instance.
 */
package app.game3;

import java.util.Random;

public class GameHud {
    private static String hudLabel2;
    public static int buttonHeight;
    public static int tick;
    /**
     * Zone under the pointer: -1 for none, 0 for left, 1 for center, 2 for right.
     */
    public static int hitZone;
    public static int hudMargin;
    public MenuItem rightButtonTarget;
    public MenuItem leftButtonTarget;
    private static String hudLabel3;
    private static String hudLabel1;
    public static int buttonWidth;
    public MenuItem centerButtonTarget;

    static {
        initStrings();
        new Random();
        tick = 0;
        // The margin is the height of one shadowed text line plus 8 pixels.
        hudMargin = BitmapFont.fontShadow.getLineHeight() + 8;
        // Scales with the canvas scale factor, so a scale of 2 gives buttons 140 pixels wide.
        buttonWidth = 70 * CanvasGraphics.scale;
        // This is only a starting value; updateButtonHeight() replaces it with 26 or 24.
        buttonHeight = 22;
        hitZone = -1;
        new SyncVector();
    }

    /**
     * Flags are cleared first so a press still pending from the previous scene cannot fire a
     * button here, and the old scene is told to deactivate before it is replaced.
     */
    public void activate() {
        GameScreen.clearPressFlags();
        GameScreen.clearKeyFlags();
        if (GameScreen.currentScene != null) {
            GameScreen.currentScene.deactivate();
        }
        GameScreen.currentScene = this;
        GameView.instance.setFullScreenMode(true);
    }public static void updateButtonHeight() {
        // Touch screens get a strip 2 pixels taller than key-only devices.
        if (GameScreen.touchEnabled) {
            buttonHeight = 26;
            return;
        }
        buttonHeight = 24;
    }

    public void handleKey(int key) {
    }

    public void deactivate() {
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        byte[] keyTable = new byte[0];
        if (keyTable.length == 0) return "";
        int len = encoded.length - 2;
        byte[] decrypted = new byte[len];


        for (int i = 0; i < len; i++) {
            decrypted[i] = (byte) (((encoded[i] & 0xFF)
                    ^ (i * 13 & 0xFF)
                    ^ (keyTable[(i * 7 + 3) & 0x0F] & 0xFF))
                    - ((keyTable[i & 0x0F] & 0xFF))
            );
        }

        // The checksum is a 16-bit rolling hash: each byte is added to the running value times 31,
        // masked to 0xFFFF.
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }

        // The last two input bytes hold the expected hash, high byte first, which is why len is
        // two less than the input length.
        int expectedChecksum = ((encoded[len] & 0xFF) << 8)
                | (encoded[len + 1] & 0xFF);

        if (checksum != expectedChecksum) {
            return "";
        }

        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs first in the static initializer so the labels are set before render() can prefix them.
     */
    private static void initStrings() {
        hudLabel1 = decodeString(new byte[]{});
        hudLabel2 = decodeString(new byte[]{});
        hudLabel3 = decodeString(new byte[]{});
    }

    public void render(CanvasGraphics g) {
        // Translating by the negated offset undoes any offset already applied, so the HUD draws in
        // screen coordinates; the clip covers the whole screen plus one extra row.
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight + 1);
        UiPanels.drawTitleBar(g);

        // Slot priority: a tooltip shows only its item in the center, active text entry shows its
        // three timers, and the scene's own targets appear only when no dialog or menu is up;
        // otherwise no slots are drawn.
        if (Tooltip.current != null) {
            UiPanels.drawHudSlots(g, null, Tooltip.current.item, null);
        } else if (TextEntry.getInstance().active) {
            UiPanels.drawHudSlots(g, TextEntry.getInstance().sendTimer, TextEntry.getInstance().pendingTimer, TextEntry.getInstance().refreshTimer);
        } else if (GameScreen.activeDialog == null && !GameScreen.menuScene.active) {
            UiPanels.drawHudSlots(g, leftButtonTarget, centerButtonTarget, rightButtonTarget);
        }

        // Three lines are drawn 10 pixels apart, starting 5 pixels inside the overlay origin; the
        // third appends the local player's value and maximum, for example 40 and 100 become
        // "40/100".
        if (GameScreen.currentScene instanceof Session) {
            BitmapFont.fontNote.drawStringWithShadow(g, new StringBuilder(hudLabel1).append(Config.statusText).toString(), Config.overlayX + 5, Config.overlayY + 5, 0, BitmapFont.fontError);
            BitmapFont.fontNote.drawStringWithShadow(g, new StringBuilder(hudLabel2).append(Config.detailText).toString(), Config.overlayX + 5, Config.overlayY + 15, 0, BitmapFont.fontError);
            BitmapFont.fontNote.drawStringWithShadow(g, new StringBuilder(hudLabel3).append(Actor2.getLocalPlayer().value).append("/").append(Actor2.getLocalPlayer().maxValue).toString(), Config.overlayX + 5, Config.overlayY + 25, 0, BitmapFont.fontError);
        }
    }

    public void onShow() {
    }

    /**
     * Each button is checked on its own, so one call can fire several. Touch is tested against the
     * current scene's targets, but the targets fired are this instance's.
     */
    public void handleInput() {
        if (GameScreen.keyPressedFlags[5] || isTargetPressed(GameScreen.currentScene.centerButtonTarget)) {
            // Consuming the flag and clearing hitZone and pointerDown makes a single press or tap
            // fire only once.
            GameScreen.keyPressedFlags[5] = false;
            hitZone = -1;
            GameScreen.pointerDown = false;
            // While text entry is active, the center button goes to its pendingTimer instead of
            // the HUD target.
            if (TextEntry.getInstance().active) {
                TextEntry.getInstance().pendingTimer.fire();
            } else if (centerButtonTarget != null) {
                centerButtonTarget.fire();
            }
        }

        if (GameScreen.keyPressedFlags[12] || isTargetPressed(GameScreen.currentScene.leftButtonTarget)) {
            GameScreen.keyPressedFlags[12] = false;
            hitZone = -1;
            GameScreen.pointerDown = false;
            if (TextEntry.getInstance().active) {
                if (TextEntry.getInstance().sendTimer != null) {
                    TextEntry.getInstance().sendTimer.fire();
                }
            } else if (leftButtonTarget != null) {
                leftButtonTarget.fire();
            }
        }

        if (GameScreen.keyPressedFlags[13] || isTargetPressed(GameScreen.currentScene.rightButtonTarget)) {
            GameScreen.keyPressedFlags[13] = false;
            hitZone = -1;

            GameScreen.pointerDown = false;
            if (TextEntry.getInstance().active) {
                if (TextEntry.getInstance().refreshTimer != null) {
                    TextEntry.getInstance().refreshTimer.fire();
                }
            } else if (rightButtonTarget != null) {
                rightButtonTarget.fire();
            }
        }
    }

    // Checks whether the target was tapped; soft-button areas are left (0), center (1) and right (2).
    public static boolean isTargetPressed(MenuItem target) {
        if (target == null) {
            return false;
        }

        if (target.x != 0 && target.y != 0) {
            return target.isHovered();
        }

        // With a dialog open, the zones map to the dialog's sprites: second to center, third to
        // left, first to right.
        if (GameScreen.activeDialog != null) {
            if (GameScreen.activeDialog.secondSprite != null &&
                    GameScreen.pointerInRect(GameScreen.screenWidth - buttonWidth >> 1,
                            GameScreen.screenHeight - buttonHeight - 5,
                            buttonWidth, buttonHeight + 10)) {
                hitZone = 1;
                if (target == GameScreen.activeDialog.secondSprite &&
                        GameScreen.dragging &&
                        GameScreen.pointerDown) {
                    return true;
                }
            }

            if (GameScreen.activeDialog.thirdSprite != null &&
                    GameScreen.pointerInRect(0, GameScreen.screenHeight - buttonHeight - 5,
                            buttonWidth, buttonHeight + 10)) {
                hitZone = 0;
                if (target == GameScreen.activeDialog.thirdSprite &&
                        GameScreen.dragging &&
                        GameScreen.pointerDown) {
                    return true;
                }
            }

            if (GameScreen.activeDialog.firstSprite != null &&
                    GameScreen.pointerInRect(GameScreen.screenWidth - buttonWidth,
                            GameScreen.screenHeight - buttonHeight - 5,
                            buttonWidth, buttonHeight + 10)) {
                hitZone = 2;
                // The right zone also accepts the text entry's refreshTimer, so that timer can be
                // tapped while a dialog is shown.
                if ((target == GameScreen.activeDialog.firstSprite ||
                        target == TextEntry.getInstance().refreshTimer) &&
                        GameScreen.dragging &&
                        GameScreen.pointerDown) {
                    return true;
                }
            }
        } else {
            if (target == GameScreen.currentScene.leftButtonTarget &&
                    GameScreen.pointerInRect(0, GameScreen.screenHeight - buttonHeight - 5,
                            buttonWidth, buttonHeight + 10)) {
                hitZone = 0;
                if (GameScreen.dragging && GameScreen.pointerDown) {
                    return true;
                }
            }

            if (target == GameScreen.currentScene.rightButtonTarget &&
                    GameScreen.pointerInRect(GameScreen.screenWidth - buttonWidth,
                            GameScreen.screenHeight - buttonHeight - 5,
                            buttonWidth, buttonHeight + 10)) {
                hitZone = 2;
                if (GameScreen.dragging && GameScreen.pointerDown) {
                    return true;
                }
            }

            // While a tooltip is showing, the center zone counts for any target passed in.
            if ((target == GameScreen.currentScene.centerButtonTarget || Tooltip.current != null) &&
                    GameScreen.pointerInRect(GameScreen.screenWidth - buttonWidth >> 1,
                            GameScreen.screenHeight - buttonHeight - 5,
                            buttonWidth, buttonHeight + 10)) {
                hitZone = 1;
                if (GameScreen.dragging && GameScreen.pointerDown) {
                    return true;
                }
            }
        }

        return false;
    }
}
