/*
 * Base class for the game's screens. show makes an instance the current screen, open resets and
 * then shows it, and updateLogic runs animate, updateLayout and tick in that order, with empty
 * hooks left for subclasses. paint draws the top bar and up to three soft-button slots, choosing
 * whether an overlay, the shared ControlState or this screen supplies them. update turns a key tap
 * or a slot touch into dispatchAction on the button from that same source. isButtonPressed maps
 * touches to three bottom zones laid out from barHeight and buttonWidth, and records the touched
 * zone in selectedSlot.
 */
package app.game;

import java.util.Random;

public class BaseScreen
{
    /**
     * Soft buttons this screen offers for the left, centre and right slots. A null leaves the slot
     * empty and makes it inert in update.
     */
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;
    /**
     * Layout shared by every screen: barHeight is the height of the bottom zones, and buttonWidth
     * is the width of each zone.
     */
    public static int barHeight;
    public static int margin;
    public static int buttonWidth;
    public static int tick;
    /**
     * Index of the zone under the pointer (0 left, 1 centre, 2 right), or -1 for none. It is
     * cleared on each dispatch and by reset.
     */
    public static int selectedSlot;
    public static int animTick;
    public static int minOption;
    private static String titleLabel;
    private static String versionLabel;
    private static String progressLabel;

    public BaseScreen()
    {
    }

    /**
     * Keys and taps are cleared first so input meant for the previous screen cannot fire on this
     * one. The previous screen gets hide before it is replaced.
     */
    public void show()
    {
        GameScreen.clearKeys();
        GameScreen.clearTapped();
        if (GameScreen.currentScreen != null)
        {
            GameScreen.currentScreen.hide();
        }
        GameScreen.currentScreen = this;
        GameCanvas.instance.setFullScreenMode(true);
    }

    /**
     * Touch devices get the taller bar, 26 against 24. Until this runs, the static initializer's
     * 22 applies.
     */
    public static void updateBarHeight()
    {
        if (GameScreen.hasPointer)
        {
            barHeight = 26;
        }
        else
        {
            barHeight = 24;
        }
    }

    /**
     * margin is one fontP line plus 8 pixels. buttonWidth scales with ScaledGraphics.scale, so a
     * scale of 2 gives 140.
     */
    static
    {
        initStrings();
        new Random();
        tick = 0;
        margin = BitmapFont.fontP.getLineHeight() + 8;
        buttonWidth = 70 * ScaledGraphics.scale;
        barHeight = 22;
        selectedSlot = -1;
        new SyncVector();
    }

    public void hide()
    {
    }

    /** Opens the screen afresh: its state is reset, then it is shown. */
    public void open()
    {
        reset();
        show();
    }

    public void reset()
    {
        selectedSlot = -1;
        GameScreen.clearKeys();
    }

    /** The per-frame logic of the screen: animation, layout, then its tick. */
    public void updateLogic()
    {
        animate();
        updateLayout();
        tick();
    }

    public void animate()
    {
    }

    public void updateLayout()
    {
    }

    public void tick()
    {
    }

    /** A key went down on this screen: its key handlers are told. */
    public void onKey(int keyCode)
    {
        keyPressed(keyCode);
        onKeyPressed(keyCode);
    }

    public void keyPressed(int keyCode)
    {
    }

    public void onKeyPressed(int keyCode)
    {
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte data[])
    {
        byte key[] = new byte[]
        {
        };
        if (key.length == 0) return "";
        int i = -2 + data.length;
        byte decoded[] = new byte[i];
        for (int j = 0; j < i; j++)
        {
            decoded[j] = (byte)((((data[j] ^ 13 * j) & 0xff ^ (key[7 * j + 3 & 0xf]) & 0xff) - (key[j & 0xf] & 0xff)) & 0xff);
        }

        int l = 0;
        for (int k = 0; k < i; k++)
        {
            l = 65535 & 31 * l + (decoded[k] & 0xff);
        }

        if (l != ((data[i] & 0xff) << 8 | data[i + 1] & 0xff))
        {
            return "";
        }
        try
        {
            return new String(decoded, 0, i, "UTF-8");
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    private static void initStrings()
    {
        titleLabel = decodeString(new byte[]
        {
        });
        versionLabel = decodeString(new byte[]
        {
        });
        progressLabel = decodeString(new byte[]
        {
        });
    }

	/**
	 * The translation is undone first so the bars are drawn in screen coordinates whatever offset
	 * the caller left. The clip then covers the full screen plus one row.
	 */
	public void paint(ScaledGraphics g)
    {
        int gtx = g.getTranslateX();
        int gty = g.getTranslateY();
        g.translate(-gtx, -gty);
        g.setClip(0, 0, GameScreen.screenWidth, 1 + GameScreen.screenHeight);
        UiPainter.drawTopBar(g);
        // Slot source by priority: an overlay shows only its own button in the centre, then
        // enabled ControlState buttons come next. This screen's own buttons are drawn only when no
        // dialog or scroll menu is up.
        if (Overlay.current != null)
        {
            UiPainter.drawSlots(g, null, Overlay.current.button, null);
        }
        else if (ControlState.get().enabled)
        {
            UiPainter.drawSlots(g, ControlState.get().leftButton, ControlState.get().centerButton, ControlState.get().rightButton);
        }
        else if (GameScreen.activeDialog == null && !GameScreen.scrollMenu.active)
        {
            UiPainter.drawSlots(g, leftButton, centerButton, rightButton);
        }
        // On Game screens, three info lines are drawn 10 pixels apart from Config.infoX/infoY: the
        // title, the version and the local player's hp/maxHp.
        if (GameScreen.currentScreen instanceof Game)
        {
            BitmapFont.fontK.drawTextShadowed(g, (new StringBuilder(titleLabel).append(Config.titleText)).toString(), Config.infoX + 5, Config.infoY + 5, 0, BitmapFont.fontL);
            BitmapFont.fontK.drawTextShadowed(g, (new StringBuilder(versionLabel).append(Config.versionText)).toString(), Config.infoX + 5, Config.infoY + 15, 0, BitmapFont.fontL);
            BitmapFont.fontK.drawTextShadowed(g, (new StringBuilder(progressLabel).append(Player.getLocalPlayer().hp).append("/").append(Player.getLocalPlayer().maxHp)).toString(), Config.infoX + 5, Config.infoY + 25, 0, BitmapFont.fontL);
        }
    }

    public void refresh()
    {
    }

	/**
	 * Checks the zones in the order centre, left, right, and each fires when its tapped flag is
	 * set or the current screen's matching button is touched. The flag is cleared and
	 * pointerReleased reset, so one tap dispatches once. The action goes to ControlState's button
	 * when that is enabled, otherwise to this screen's own button.
	 */
	public void update()
    {
        if (GameScreen.keyTapped[5] || isButtonPressed(GameScreen.currentScreen.centerButton))
        {
            GameScreen.keyTapped[5] = false;
            selectedSlot = -1;
            GameScreen.pointerReleased = false;
            if (ControlState.get().enabled)
            {
                if (ControlState.get().centerButton != null)
                {
                    ControlState.get().centerButton.dispatchAction();
                }
            }
            else if (centerButton != null)
            {
                centerButton.dispatchAction();
            }
        }
        if (GameScreen.keyTapped[12] || isButtonPressed(GameScreen.currentScreen.leftButton))
        {
            GameScreen.keyTapped[12] = false;
            selectedSlot = -1;
            GameScreen.pointerReleased = false;
            if (ControlState.get().enabled)
            {
                if (ControlState.get().leftButton != null)
                {
                    ControlState.get().leftButton.dispatchAction();
                }
            }
            else if (leftButton != null)
            {
                leftButton.dispatchAction();
            }
        }
        if (GameScreen.keyTapped[13] || isButtonPressed(GameScreen.currentScreen.rightButton))
        {
            GameScreen.keyTapped[13] = false;
            selectedSlot = -1;
            GameScreen.pointerReleased = false;
            if (ControlState.get().enabled)
            {
                if (ControlState.get().rightButton != null)
                {
                    ControlState.get().rightButton.dispatchAction();
                }
            }
            else if (rightButton != null)
            {
                rightButton.dispatchAction();
            }
        }
    }

	/**
	 * Returns true only for a released tap inside the button's zone. A button with non-zero posX
	 * and posY uses its own checkHover, and any other button uses the three bottom zones. Each
	 * zone is buttonWidth wide, starts 5 pixels above the bar and is barHeight+10 tall. With
	 * screenWidth 240, screenHeight 320, buttonWidth 70 and barHeight 24, the centre zone starts
	 * at x 85 and the right at x 170, both at y 291 and 34 high.
	 */
	public static boolean isButtonPressed(Button button)
    {
        if (button == null)
        {
            return false;
        }
        if (button.posX != 0 && button.posY != 0)
        {
            return button.checkHover();
        }
        // With a dialog up, the zones are matched against the dialog's buttons. selectedSlot is
        // set on mere contact, so the zone is marked before the tap completes.
        if (GameScreen.activeDialog != null)
        {
            if (GameScreen.activeDialog.leftButton != null && GameScreen.isTouchInside((GameScreen.screenWidth - buttonWidth) >> 1, (GameScreen.screenHeight - barHeight) - 5, buttonWidth, 10 + barHeight))
            {
                selectedSlot = 1;
                if (button == GameScreen.activeDialog.leftButton && GameScreen.isTap && GameScreen.pointerReleased)
                {
                    return true;
                }
            }
            if (((ControlScreen)GameScreen.activeDialog).fireButton != null && GameScreen.isTouchInside(0, (GameScreen.screenHeight - barHeight) - 5, buttonWidth, 10 + barHeight))
            {
				selectedSlot = 0;
                if (button == ((ControlScreen)GameScreen.activeDialog).fireButton && GameScreen.isTap && GameScreen.pointerReleased)
                {
                    return true;
                }
            }
            if (((ControlScreen)GameScreen.activeDialog).rightButton != null && GameScreen.isTouchInside((GameScreen.screenWidth - buttonWidth), (GameScreen.screenHeight - barHeight) - 5, buttonWidth, 10 + barHeight))
            {
				selectedSlot = 2;
                if ((button == ((ControlScreen)GameScreen.activeDialog).rightButton || button == ControlState.get().rightButton) && GameScreen.isTap && GameScreen.pointerReleased)
                {
                    return true;
                }
            }
        }
        else
        {
            // Without a dialog, each zone answers only for the current screen's matching button.
            // The centre zone also answers for any button while an overlay is shown.
            if (button == GameScreen.currentScreen.leftButton && GameScreen.isTouchInside(0, (GameScreen.screenHeight - barHeight) - 5, buttonWidth, 10 + barHeight))
            {
				selectedSlot = 0;
                if (GameScreen.isTap && GameScreen.pointerReleased)
                {
                    return true;
                }
            }
            if (button == GameScreen.currentScreen.rightButton && GameScreen.isTouchInside((GameScreen.screenWidth - buttonWidth), (GameScreen.screenHeight - barHeight) - 5, buttonWidth, 10 + barHeight))
            {
				selectedSlot = 2;
                if (GameScreen.isTap && GameScreen.pointerReleased)
                {
                    return true;
                }
            }
            if ((button == GameScreen.currentScreen.centerButton || Overlay.current != null) && GameScreen.isTouchInside((GameScreen.screenWidth - buttonWidth) >> 1, (GameScreen.screenHeight - barHeight) - 5, buttonWidth, 10 + barHeight))
            {
				selectedSlot = 1;
                if (GameScreen.isTap && GameScreen.pointerReleased)
                {
                    return true;
                }
            }
        }
        return false;
    }

	public void handleEvent(int i)
    {
    }
}
