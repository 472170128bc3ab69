/*
 * A profile-entry screen built on PlayScreen: seven text fields sit one under each of the first
 * seven of eight labels, and their texts are sent together as one record when the left button
 * fires. The labels come from static strings, which the static initializer fills before any
 * instance exists. Each frame, onUpdate ticks the fields and keeps focus in step with the scroll
 * list, handleInput moves the selection by key or pointer, and paint draws the panel, labels and
 * fields. Only a focused field receives keys in handleKey, and selectedIndex decides which field
 * that is.
 */
package app.game2;

public final class MainMenu extends PlayScreen
        implements Listener
{

    public ListScroller menuList;
    public static MainMenu instance;
    private int left;
    private int topY;
    private int width;
    private int height;
    private int itemWidth;
    private int itemX;
    /**
     * Index of the chosen row. It runs from -1 (no row) up to items.length, and only values below
     * buttons.length name a field.
     */
    private int selectedIndex;
    private String items[];
    private String hints[];
    private static String menuLabel1;
    private static String menuLabel2;
    private static String menuLabel3;
    private static String menuLabel4;
    private static String menuLabel5;
    private static String menuLabel6;
    private static String menuLabel7;
    private static String menuLabel8;
    /**
     * Seven fields for eight labels, so the last label has no field beneath it.
     */
    private TextInputField buttons[] = new TextInputField[7];

    public MainMenu()
    {
        // The constructor reads the static labels here, so they must already be set; the static
        // initializer calls initMenuStrings first.
        items = (new String[] {
                menuLabel1, menuLabel2, menuLabel3, menuLabel4, menuLabel5, menuLabel6, menuLabel7, menuLabel8
        });
        hints = (new String[] {
                "", "", "", "", "", "", "", ""
        });
        menuList = new ListScroller();
        instance = this;
        left = GameCanvas.centerX - 100;
        topY = 10;
        width = 200;
        height = GameCanvas.screenHeight - 40;
        itemWidth = width - 40;
        // Centres the fields: with width 200, itemWidth is 160, so each field starts 80 pixels
        // left of centerX.
        itemX = GameCanvas.centerX - (itemWidth / 2);
        for(int i = 0; i < buttons.length; i++)
        {
            buttons[i] = new TextInputField();
            buttons[i].title = items[i];
            buttons[i].left = itemX;
            // Rows are 50 pixels apart, the same spacing paint gives the list and the labels, so
            // field i sits just below label i.
            buttons[i].top = (i + 1) * 50;
            buttons[i].width = itemWidth;
            buttons[i].height = PlayScreen.lineHeight + 2;
            buttons[i].focused = false;
            buttons[i].setInputMode(3);
            // Each field starts with its hint text, and every hint here is empty.
            buttons[i].setText(hints[i]);
            if(i == 0)
                buttons[i].focused = true;
        }

        // The left button is labelled with the title and has this screen as its listener; the 1
        // matches the only case onEvent acts on.
        leftButton = new UiWidget(StringTable.title, this, 1, null);
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        Session.backgroundScroll++;
        // Keeps the background offset cycling: once it passes three screen widths plus 100, it
        // jumps back to 100 instead of growing without bound.
        if(Session.backgroundScroll > GameCanvas.screenWidth * 3 + 100)
            Session.backgroundScroll = 100;
        for(int i = 0; i < buttons.length; i++)
            buttons[i].tick();
        if(selectedIndex >= 0 && selectedIndex < buttons.length)
            buttons[selectedIndex].focused = true; // keys type into the chosen field (tick unfocuses all but a tapped one)

        ScrollResult res;
        // A drag or tap on the list makes its row the selection; the byte cast keeps -1, which
        // means no row.
        if((res = menuList.update()).dragging || res.clicked)
            selectedIndex = (byte)res.selectedIndex;
        menuList.step();
        // With no row selected, every field is unfocused, so handleKey sends keys nowhere.
        if(selectedIndex == -1)
            for(int i = 0; i < buttons.length; i++)
                buttons[i].focused = false;

    }

    @Override
    public void handleKey(int keyCode)
    {
        super.handleKey(keyCode);
        // Forwards the key to each focused field, which is normally only the selected one.
        for(int j = 0; j < buttons.length; j++)
            if(buttons[j].focused)
                buttons[j].handleKey(keyCode);

    }

    @Override
    public void show()
    {
        super.show();
        // Resets the scroller each time the screen is shown, so scroll state from an earlier visit
        // is dropped.
        menuList.reset();
    }

    @Override
    public void onEvent(int eventId, Object data)
    {
        switch(eventId)
        {
        case 1: // '\001'
            // Sends the seven field texts in order, field 0 first, then turns vibration off and
            // returns to the session screen.
            PacketSender.getInstance().sendProfileRecord(buttons[0].getText(), buttons[1].getText(), buttons[2].getText(), buttons[3].getText(), buttons[4].getText(), buttons[5].getText(), buttons[6].getText());
            GameCanvas.vibrateOn = false;
            Session.getInstance().show();
            break;

        default:
            break;
        }
    }

    @Override
    public void handleInput()
    {
        if(GameCanvas.keyPressFlags[2])
        {
            // The up key (flag 2) moves the selection up; below 0 it wraps to items.length, so
            // from 0 it goes to 8, a row with no field.
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = items.length;
            menuList.centerOn(selectedIndex * menuList.itemSize);
        } else
            if(GameCanvas.keyPressFlags[8])
            {
                selectedIndex++;
                // The down key (flag 8) moves the selection down; past items.length it wraps to 0,
                // so the selection cycles through nine positions, 0 to 8.
                if(selectedIndex > items.length)
                    selectedIndex = 0;
                menuList.centerOn(selectedIndex * menuList.itemSize);
            }
        if(GameCanvas.keyPressFlags[2] || GameCanvas.keyPressFlags[8])
        {
            GameCanvas.clearKeys();
            // Unfocuses every field, then focuses the new selection only if it is one of the seven
            // fields; rows 7 and 8 leave all fields unfocused.
            for(int i = 0; i < buttons.length; i++)
                buttons[i].focused = false;

            if(selectedIndex < buttons.length)
                buttons[selectedIndex].focused = true;
            menuList.centerOn(selectedIndex * menuList.itemSize);
        }
        // A pointer release inside the panel selects the field under it. If fields overlapped, the
        // last one in order would win, and a release that hits no field keeps the current
        // selection.
        if(GameCanvas.isPointerInBounds(left, topY, width, height) && GameCanvas.pointerReleasedFlag)
        {
            for(int i = 0; i < buttons.length; i++)
                if(GameCanvas.isPointerInBounds(buttons[i].left, buttons[i].top, buttons[i].width, buttons[i].height))
                    selectedIndex = i;

        }
        super.handleInput();
        // Clears the keys again after the base class has handled input.
        GameCanvas.clearKeys();
    }

    @Override
    public void paint(ScaledGraphics gfx)
    {
        // Draws the black fill first, then the background, panel and title, so everything drawn
        // later sits on top.
        gfx.setColor(0);
        gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawBackground(gfx);
        UiPainter.drawPanel(left, topY, width, height, gfx);
        BitmapFont.menuFont.drawText(gfx, StringTable.title, GameCanvas.centerX, topY + 10, 2);
        // Configures the list every frame with one 50-pixel row per label, in the panel area under
        // the title.
        menuList.configure(items.length, 50, left, topY + 25, width, height - 25, true, 0);
        menuList.drawRegion(gfx, left, topY + 25, width, height - 25);
        for(int i = 0; i < ((items.length)); i++)
        {
            // Every label but the last uses the HUD font, and the last, which has no field, uses
            // the caption font; each label sits 13 pixels above its row's field.
            if(i != ((items.length) - 1))
                BitmapFont.hudFont.drawText(gfx, items[i], GameCanvas.centerX, 50 * (i + 1) - 13, 2);
            else
                BitmapFont.captionFont.drawText(gfx, items[i], GameCanvas.centerX, 50 * (i + 1) - 13, 2);
        }

        for(int i = 0; i < buttons.length; i++)
            buttons[i].paintWithoutBorder(gfx);

        // The base class paints last, over the menu.
        super.paint(gfx);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and "" is returned when it does not match.
    private static String decodeMenuStrings(byte abyte0[])
    {
        byte abyte1[] = {};
        if (abyte1.length == 0) return "";
        int i = abyte0.length - 2;
        byte abyte2[] = new byte[i];
        for(int j = 0; j < i; j++)
            abyte2[j] = (byte)(((abyte0[j] & 0xff) ^ j * 13 & 0xff ^ abyte1[(j * 7 + 3) & 0xf] & 0xff) - (abyte1[j & 0xf] & 0xff) & 0xff);

        int k = 0;
        for(int l = 0; l < i; l++)
            k = ((k * 31) + (abyte2[l] & 0xff)) & 0xffff;

        int i1 = ((abyte0[i] & 0xff) << 8) | abyte0[i + 1] & 0xff;
        if(k != i1)
            return "";
        try
        {
            return new String(abyte2, 0, i, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    private static void initMenuStrings()
    {
        menuLabel1 = decodeMenuStrings(new byte[] {});
        menuLabel2 = decodeMenuStrings(new byte[] {});
        menuLabel3 = decodeMenuStrings(new byte[] {});
        menuLabel4 = decodeMenuStrings(new byte[] {});
        menuLabel5 = decodeMenuStrings(new byte[] {});
        menuLabel6 = decodeMenuStrings(new byte[] {
                -7, -106, 118, 30, 69, 0, -65, 76, -1, 122,
                25, 7
        });
        menuLabel7 = decodeMenuStrings(new byte[] {});
        menuLabel8 = decodeMenuStrings(new byte[] {});
    }

    /**
     * Runs initMenuStrings before any MainMenu is built, so that items picks up the labels.
     */
    static
    {
        initMenuStrings();
        new ObjectList();
    }
}
