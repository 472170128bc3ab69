/*
 * Shows a form of seven text fields under eight labels and sends the seven texts when the left
 * button fires. The constructor lays the fields out 50 pixels apart, and render draws the panel,
 * labels and fields each frame. handleInput moves the selection with up and down keys or the
 * pointer, and handleKey forwards typing to the focused field. onShow advances field animation and
 * syncs the selection with the scroll controller. The constructor publishes itself in the static
 * instance field.
 */
package app.game3;

public final class MainMenu extends GameHud implements Callback {
    private String[] labels;
    private String[] values;
    private TextInput[] items;
    private int itemWidth;
    private int width;
    private    int x;
    private  int top;
    private  int itemX;
    private  int bottom;
    private int selected;
    public static MainMenu instance;
    public ScrollController controller;
    static {
        // The static block runs before any constructor, so the label fields are already set when
        // the constructor copies them into labels.
        initStrings();
        new SyncVector();
    }
    public MainMenu() {
        labels = new String[] { label0, label1, label2, label3, label4, label5, label6, label7, };
        values = new String[] { "", "", "", "", "", "", "", "", };
        controller = new ScrollController();
        items = new TextInput[7];
        instance = this;
        // The panel is 200 wide and centred. Fields are 160 wide and start at halfScreenWidth -
        // 80, so for a 240 wide screen the panel spans 20 to 220 and the fields span 40 to 200.
        x = GameScreen.halfScreenWidth - 100;
        top = 10;
        width = 200;
        bottom = GameScreen.screenHeight - 40;
        itemWidth = width - 40;
        itemX = GameScreen.halfScreenWidth - itemWidth / 2;
        for (int i = 0; i < items.length; i++) {
            items[i] = new TextInput();
            items[i].title = labels[i];
            items[i].left = itemX;
            // Fields sit at y 50, 100, ... 350, one per 50 pixel cell, matching the label rows
            // render draws 13 pixels above each field.
            items[i].top = 50 * (i + 1);
            items[i].width = itemWidth;
            items[i].height = GameHud.hudMargin + 2;
            items[i].focused = false;
            items[i].setInputMode(3);
            items[i].setText(values[i]);
            if (i == 0) items[i].focused = true;
        }
        // Event id 1 here is the case onEvent handles to submit the form.
        leftButtonTarget = new MenuItem(StringTable.formTitle, this, 1, null);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // scrollX wraps back to 100 once it passes three screen widths plus 100, for example after
        // 820 on a 240 wide screen.
        Session.scrollX++;
        if (Session.scrollX > GameScreen.screenWidth * 3 + 100) Session.scrollX = 100;
        for (int i = 0; i < items.length; i++) {
            items[i].onTick();
        }
        ScrollResult result = new ScrollResult();
        result = controller.updateScroll();
        // The scroll index is taken only while touching or on a selection, cast through byte. A
        // value of -1 then unfocuses every field below.
        if (result.touching || result.selected)
            selected = (byte)result.index;
         controller.animate();
        if (selected == -1) for (int i = 0; i < items.length; i++)
            items[i].focused = false;

    }

    @Override
    public final void handleKey(int keyCode) {
        super.handleKey(keyCode);
        for (int i = 0; i < items.length; i++)
            if (items[i].focused) items[i].handleKey(keyCode);
    }

    @Override
    public final void activate() {
        super.activate();
        controller.reset();
    }

    @Override
    public final void onEvent(int type, Object data) {
        switch (type) {
            case 1:
                // The seven field texts are sent in field order, and then control returns to the
                // main HUD.
                PacketSender.getInstance().sendSevenStrings(items[0].getText(), items[1].getText(), items[2].getText(), items[3].getText(), items[4].getText(), items[5].getText(), items[6].getText());
                GameScreen.flagJ = false;
                Session.getMainHud().activate();
                break;
        }
    }


    @Override
    public final void handleInput() {
        if (GameScreen.keyPressedFlags[2]) {
            selected--;
            // The selection cycles through 0 to labels.length, nine positions, which is two more
            // than there are fields. For example, up from 0 gives -1 and wraps to 8. At positions
            // 7 and 8 no field is focused.
            if (selected < 0) {
                selected = labels.length;
            }
            controller.centerOn(selected * controller.cellSize);
        } else if (GameScreen.keyPressedFlags[8]) {
            selected++;
            if (selected > labels.length) {
                selected = 0;
            }
            controller.centerOn(selected * controller.cellSize);
        }
        if (GameScreen.keyPressedFlags[2] || GameScreen.keyPressedFlags[8]) {
            GameScreen.clearPressFlags();
            for (int i = 0; i < items.length; i++) {
                items[i].focused = false;
            }
            if (selected < items.length)
                items[selected].focused = true;
            controller.centerOn(selected * controller.cellSize);
        }
        // A press inside the panel selects the last field whose rectangle holds the pointer. Focus
        // is left unchanged here, so typing still goes to the field focused by keys.
        if (GameScreen.pointerInRect(x, top, width, bottom) && GameScreen.pointerDown) {
            for (int i = 0; i < items.length; i++) {
                if (GameScreen.pointerInRect(items[i].left, items[i].top, items[i].width, items[i].height)) {
                    selected = i;
                }
            }
        }
        super.handleInput();
        // Press flags are cleared again after the superclass has seen them, so a held key moves
        // the selection only once per press.
        GameScreen.clearPressFlags();
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString43(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF)
                    & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + (out[i] & 0xFF) & 0xFFFF;
        }
        int expected = (data[length] & 0xFF) << 8 | data[length + 1] & 0xFF;
        if (hash != expected)
            return "";
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    private  static String  label0;
    private  static String  label1;
    private  static String label2;
    private static String label3;
    private static String label4;
    private static String label5;
    private static String label6;
    private static String label7;

    private static void initStrings() {
        label0 = decodeString43(new byte[]{});
        label1 = decodeString43(new byte[]{});
        label2 = decodeString43(new byte[]{});
        label3  =decodeString43(new byte[]{});
        label4 = decodeString43(new byte[]{});
        label5 = decodeString43(new byte[]{-7, -106, 118, 30, 69, 0, -65, 76, -1, 122, 25, 7});
        label6 = decodeString43(new byte[]{});
    label7 = decodeString43(new byte[]{});
    }


    @Override
    public final void render(CanvasGraphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(graphics);
        UiPanels.fillPanel(x, top, width, bottom, graphics);
        BitmapFont.fontCaption.drawString(graphics, StringTable.formTitle, GameScreen.halfScreenWidth, top + 10, 2);
        // The controller is reconfigured every frame with one 50 pixel row per label, which keeps
        // it in step with the layout before drawClipped.
        controller.configure(labels.length, 50, x, top + 25, width, bottom - 25, true,0);
        controller.drawClipped(graphics, x, top + 25, width, bottom - 25);
        for (int i =0; i < labels.length; i++) {
            // The last label uses a different font and has no field beneath it.
            if (i != labels.length - 1)
                BitmapFont.fontNote.drawString(graphics, labels[i], GameScreen.halfScreenWidth, 50 * (i + 1) - 13, 2);
            else BitmapFont.fontInfo.drawString(graphics, labels[i], GameScreen.halfScreenWidth, 50 * (i + 1) - 13, 2);
        }
        for (int i = 0; i < items.length; i ++)
            items[i].paintCompact(graphics);
        super.render(graphics);
    }

}
