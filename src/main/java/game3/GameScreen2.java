/*
 * Base screen for three soft buttons (left, center, right), which handles activation, drawing and
 * input polling. show() clears pending input, calls onHide on the previous screen and installs
 * this one as GameScreen.currentScreen. paint draws the top bar and the slot icons, plus three
 * info lines on a Game screen. handleInput polls key latches 5, 12 and 13, or pointer hits found
 * by isPressed, and fires the matching button. Player dialog buttons take precedence over this
 * screen's own buttons. isPressed hit-tests either the element's own position or a fixed strip
 * along the bottom edge, and records the region under the pointer in the shared static
 * selectedButton.
 */
package game3;

import java.util.Random;

public class GameScreen2
{
    static
    {
        new Random();
    }

    public static int frameTimer = 0;

    public UiElement leftButton;
    public UiElement centerButton;
    public UiElement rightButton;
    /**
     * topMargin is the font's line height plus 8 pixels, and buttonWidth scales with
     * ScaledGraphics.scale, so a scale of 2 gives 140.
     */
    public static int topMargin = BitmapFont.fontNegSpacing.getLineHeight() + 8;
    public static int buttonWidth = 70 * ScaledGraphics.scale;
    /**
     * Starts at 22 until adjustButtonHeight replaces it with 26 or 24; isPressed derives the
     * height and position of the touch strip from this value.
     */
    public static int buttonHeight = 22;
    /**
     * -1 means no region is under the pointer; isPressed sets 0, 1 or 2 for the left, center or
     * right strip, and handleInput resets it to -1 after each firing.
     */
    public static int selectedButton = -1;
    public static int tick;

    public void show()
    {
        // Clearing key and command states first keeps input still latched from the previous screen
        // from being acted on by this one.
        GameScreen.clearKeyStates();
        GameScreen.clearCommandStates();

        if (GameScreen.currentScreen != null)
        {
            // The outgoing screen is notified before it is replaced; onHide here does nothing, so
            // subclasses supply any cleanup.
            GameScreen.currentScreen.onHide();
        }

        GameScreen.currentScreen = this;
        GameCanvas.instance.setFullScreenMode(true);
    }

    public static void adjustButtonHeight()
    {
        if (GameScreen.largeScreen)
        {
            buttonHeight = 26;
        }
        else
        {
            buttonHeight = 24;
        }
    }

    public void onKeyPressed(int keyCode)
    {
    }

    public void onHide()
    {
    }

    // Decodes an obfuscated string literal; returns an empty string if the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
        byte[] key = {};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] result = new byte[len];

        for (int i = 0; i < len; ++i)
        {
            result[i] = (byte)(((data[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[i * 7 + 3 & 0x0f] & 0xff)) - (key[i & 0x0f] & 0xff) & 0xff);
        }

        int hash = 0;
        for (int i = 0; i < len; ++i)
            hash = (hash * 31 + (result[i] & 0xff)) & 0xffff;

        if (hash != (((data[len] & 0xff) << 8) | (data[len + 1] & 0xff)))
            return "";

        try
        {
            return new String(result, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static String infoLabel1;
    private static String infoLabel2;
    private static String statsLabel;

    private static void initStrings()
    {
        infoLabel1 = decodeString(new byte[] {});
        infoLabel2 = decodeString(new byte[] {});
        statsLabel = decodeString(new byte[] {});
    }

    static
    {
        // Static initializers run in textual order, so the labels are filled after the earlier
        // field initializers and before any instance can paint.
        initStrings();
        new ObjectList();
    }

    public void paint(ScaledGraphics graphics)
    {
        // Translating by the negated current offset returns the origin to the screen corner so all
        // coordinates below are absolute; the clip is one row taller than the screen.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight + 1);

        PanelRenderer.drawTopBar(graphics);

        // Slot precedence: a live Bridge shows only its listener in the center slot, then an open
        // player dialog shows its three buttons, and this screen's own buttons appear only when no
        // dialog is active and the scroll menu is closed; otherwise no slot icons are drawn.
        if (Bridge.instance != null)
        {
            PanelRenderer.drawSlotIcons(graphics, (UiElement)null, Bridge.instance.listener, (UiElement)null);
        }
        else if (Player.get().inDialog)
        {
            PanelRenderer.drawSlotIcons(graphics, Player.get().dialogLeft, Player.get().dialogCenter, Player.get().dialogRight);
        }
        else if (GameScreen.activeDialog == null && !GameScreen.scrollMenu.active)
        {
            PanelRenderer.drawSlotIcons(graphics, this.leftButton, this.centerButton, this.rightButton);
        }

        if (GameScreen.currentScreen instanceof Game)
        {
            // Three info lines are drawn 10 pixels apart at infoY + 5, + 15 and + 25, only while
            // the current screen is a Game.
            BitmapFont.fontAlt4.drawStringWithShadow(graphics, infoLabel1 + Settings.infoText1, Settings.infoX + 5, Settings.infoY + 5, 0, BitmapFont.fontAlt5);
            BitmapFont.fontAlt4.drawStringWithShadow(graphics, infoLabel2 + Settings.infoText2, Settings.infoX + 5, Settings.infoY + 15, 0, BitmapFont.fontAlt5);
            BitmapFont.fontAlt4.drawStringWithShadow(graphics, statsLabel + Actor.getStats().current + "/" + Actor.getStats().max, Settings.infoX + 5, Settings.infoY + 25, 0, BitmapFont.fontAlt5);
        }
    }

    public void onPause()
    {
    }

    public void handleInput()
    {
        // Center is triggered by key latch 5 or a pointer hit; the latch and pointerReleased are
        // cleared so the same press or release does not fire again on the next poll.
        if (GameScreen.keyPressLatch[5] || isPressed(GameScreen.currentScreen.centerButton))
        {
            GameScreen.keyPressLatch[5] = false;
            selectedButton = -1;
            GameScreen.pointerReleased = false;

            if (Player.get().inDialog)
            {
                if (Player.get().dialogCenter != null)
                {
                    Player.get().dialogCenter.fire();
                }
            }
            else if (this.centerButton != null)
            {
                this.centerButton.fire();
            }
        }

        // Left uses the same pattern with key latch 12, again preferring the player's dialog
        // button over this screen's own.
        if (GameScreen.keyPressLatch[12] || isPressed(GameScreen.currentScreen.leftButton))
        {
            GameScreen.keyPressLatch[12] = false;
            selectedButton = -1;
            GameScreen.pointerReleased = false;

            if (Player.get().inDialog)
            {
                if (Player.get().dialogLeft != null)
                {
                    Player.get().dialogLeft.fire();
                }
            }
            else if (this.leftButton != null)
            {
                this.leftButton.fire();
            }
        }

        // Right uses key latch 13; the three checks are independent, so more than one button can
        // fire in a single call, in center, left, right order.
        if (GameScreen.keyPressLatch[13] || isPressed(GameScreen.currentScreen.rightButton))
        {
            GameScreen.keyPressLatch[13] = false;
            selectedButton = -1;
            GameScreen.pointerReleased = false;

            if (Player.get().inDialog)
            {
                if (Player.get().dialogRight != null)
                {
                    Player.get().dialogRight.fire();
                }
            }
            else if (this.rightButton != null)
            {
                this.rightButton.fire();
            }
        }
    }

    public static boolean isPressed(UiElement button)
    {
        // A null button can never count as pressed.
        if (button == null)
        {
            return false;
        }
        else if (button.posX != 0 && button.posY != 0)
        {
            return button.checkHit();
        }
        else
        {
            // The strip starts 5 pixels above the buttons and is 10 taller than them; with
            // screenHeight 320 and buttonHeight 22, row is 293 and height 32, reaching 5 pixels
            // past the bottom edge.
            int row = GameScreen.screenHeight - buttonHeight - 5;
            int height = buttonHeight + 10;

            int col = 0;
            int width = buttonWidth;
            // While a dialog is open, centerActor maps to the center region, topActor to the left
            // region, and leftActor (or the player's dialogRight) to the right region.
            // selectedButton changes whenever the pointer is over a region whose actor exists,
            // even if the tested button is a different one.
            if (GameScreen.activeDialog != null)
            {
                if (GameScreen.activeDialog.centerActor != null)
                {
                    // The shift binds looser than the subtraction, so this is (screenWidth -
                    // buttonWidth) / 2; with width 240 and buttonWidth 70, col is 85, and the
                    // right region below starts at 170.
                    col = GameScreen.screenWidth - buttonWidth >> 1;
                    if (GameScreen.pointerInRect(col, row, width, height))
                    {
                        selectedButton = 1;
                        if (button == GameScreen.activeDialog.centerActor && GameScreen.pointerHeld && GameScreen.pointerReleased)
                        {
                            return true;
                        }
                    }
                }

                // The cast requires activeDialog to be a BaseScreen.
                if (((BaseScreen)GameScreen.activeDialog).topActor != null)
                {
                    col = 0;
                    if (GameScreen.pointerInRect(col, row, width, height))
                    {
                        selectedButton = 0;
                        if (button == ((BaseScreen)GameScreen.activeDialog).topActor && GameScreen.pointerHeld && GameScreen.pointerReleased)
                        {
                            return true;
                        }
                    }
                }

                if (((BaseScreen)GameScreen.activeDialog).leftActor != null)
                {
                    col = GameScreen.screenWidth - buttonWidth;
                    if (GameScreen.pointerInRect(col, row, width, height))
                    {
                        selectedButton = 2;
                        if ((button == ((BaseScreen)GameScreen.activeDialog).leftActor || button == Player.get().dialogRight) && GameScreen.pointerHeld && GameScreen.pointerReleased)
                        {
                            return true;
                        }
                    }
                }
            }
            else
            {
                // With no dialog, only the current screen's own left and right buttons are matched
                // to the corner regions, and a hit needs the pointer held and then released.
                if (button == GameScreen.currentScreen.leftButton)
                {
                    col = 0;
                    if (GameScreen.pointerInRect(col, row, width, height))
                    {
                        selectedButton = 0;
                        if (GameScreen.pointerHeld && GameScreen.pointerReleased)
                        {
                            return true;
                        }
                    }
                }

                if (button == GameScreen.currentScreen.rightButton)
                {
                    col = GameScreen.screenWidth - buttonWidth;
                    if (GameScreen.pointerInRect(col, row, width, height))
                    {
                        selectedButton = 2;
                        if (GameScreen.pointerHeld && GameScreen.pointerReleased)
                        {
                            return true;
                        }
                    }
                }

                // The center region is tested only for the current screen's center button, or for
                // any button while a Bridge is active, which matches paint placing the Bridge
                // listener in the center slot.
                if (!(button == GameScreen.currentScreen.centerButton) && Bridge.instance == null)
                {
                    return false;
                }
                col = GameScreen.screenWidth - buttonWidth >> 1;
                if (GameScreen.pointerInRect(col, row, width, height))
                {
                    selectedButton = 1;
                    if (GameScreen.pointerHeld && GameScreen.pointerReleased)
                    {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
