/*
 * Shows a titled panel with eight labels in a scrollable list, with seven text inputs laid over
 * the first seven rows and a left button that submits them. Selection moves with key taps 2 and 8,
 * with a touch on an input, or with a drag or click on the scroll controller. The selected index
 * decides which input is focused, and only focused inputs get key presses. When the left button
 * fires event 1, the seven texts go to PacketSender in row order and the game resumes. The static
 * current field points at the most recently built instance.
 */
package app.game;

public final class MainMenuScreen extends BaseScreen implements Listener {
    public static MainMenuScreen current;

    private TextInput[] buttons;
    private String[] items;
    private String[] values;
    public ScrollController cursor;
    /**
     * Index of the selected row. Key taps move it from 0 to items.length (8), so rows 7 and 8
     * focus no input. A -1 from the scroll controller unfocuses every input.
     */
    private int selected;
    private int left;
    private int top;
    private int width;
    private int height;
    private int innerWidth;
    private int x;
    private static String itemKey1;
    private static String itemKey2;
    private static String itemKey3;
    private static String itemKey4;
    private static String itemKey5;
    private static String itemKey6;
    private static String itemKey7;
    private static String itemKey8;

    static {
        // Runs before any constructor copies the keys into items, so every label is already set by
        // then.
        initItemKeys();
        new SyncVector();
    }

    public MainMenuScreen() {
        buttons = new TextInput[7];
        items = new String[]{itemKey1, itemKey2, itemKey3, itemKey4, itemKey5, itemKey6, itemKey7, itemKey8};
        values = new String[]{"", "", "", "", "", "", "", ""};
        cursor = new ScrollController();
        current = this;
        // The panel is 200 px wide and centered. The inputs are 160 px wide (width minus 40) and
        // centered inside it, so x is centerX - 80.
        left = GameScreen.centerX - 100;
        top = 10;
        width = 200;
        height = GameScreen.screenHeight - 40;
        innerWidth = width - 40;
        x = GameScreen.centerX - innerWidth / 2;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new TextInput();
            buttons[i].hint = items[i];
            buttons[i].left = x;
            // Rows sit 50 px apart starting at 50. This matches the 50 px row size given to the
            // scroll controller and the label position (i + 1) * 50 - 13 in paint.
            buttons[i].top = (int) ((i + 1) * 50);
            buttons[i].width = innerWidth;
            buttons[i].height = margin + 2;
            buttons[i].focused = false;
            buttons[i].setInputMode(3);
            buttons[i].setText(values[i]);
            // Only the first input starts focused, which matches the initial selected value of 0.
            if (i == 0) {
                buttons[i].focused = true;
            }
        }
        // The button's listener is this screen with event id 1, which onEvent treats as submit.
        leftButton = new Button(StringConstants.screenTitle, this, 1, null);
    }

    @Override
    public final void tick() {
        super.tick();
        // Scrolls the shared background one pixel per tick. It wraps back to 100 once it passes
        // three screen widths plus 100, so with a 240 px screen it wraps after 820.
        Game.viewX++;
        if (Game.viewX > GameScreen.screenWidth * 3 + 100) {
            Game.viewX = 100;
        }
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].onTick();
        }
        ScrollResult result = new ScrollResult();
        result = cursor.update();
        // A drag or click on the list moves the selection to the row the controller reports.
        if (result.dragging || result.clicked) {
            selected = (byte) result.index;
        }
        cursor.applyMomentum();
        // A -1 index means nothing is selected, so every input loses focus and keyPressed delivers
        // keys to none of them.
        if (selected == -1) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].focused = false;
            }
        }
    }

    @Override
    public final void keyPressed(int key) {
        super.keyPressed(key);
        // Keys go to every focused input. The constructor and update each focus a single row.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].focused) {
                buttons[i].handleKey(key);
            }
        }
    }

    @Override
    public final void reset() {
        super.reset();
        cursor.reset();
    }

    @Override
    public final void onEvent(int eventType, Object data) {
        switch (eventType) {
            case 1:
                // Texts are read in row order starting with input 0, so argument order follows
                // label order.
                PacketSender.getInstance().sendSevenTexts(buttons[0].getText(), buttons[1].getText(), buttons[2].getText(), buttons[3].getText(), buttons[4].getText(), buttons[5].getText(), buttons[6].getText());
                GameScreen.flagD = false;
                Game.getInstance().resume();
                return;
            default:
                return;
        }
    }

    @Override
    public final void update() {
        // Key tap 2 steps back and wraps from 0 to items.length; key tap 8 steps forward and wraps
        // from items.length to 0. For example, tapping 2 at row 0 gives 8, a row with no input.
        if (GameScreen.keyTapped[2]) {
            selected--;
            if (selected < 0) {
                selected = items.length;
            }
            cursor.centerOn(selected * cursor.tileSize);
        } else if (GameScreen.keyTapped[8]) {
            selected++;
            if (selected > items.length) {
                selected = 0;
            }
            cursor.centerOn(selected * cursor.tileSize);
        }
        // After either key, taps are consumed and focus is rebuilt, so only the selected input
        // holds it, and only when selected is below 7.
        if (GameScreen.keyTapped[2] || GameScreen.keyTapped[8]) {
            GameScreen.clearKeys();
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].focused = false;
            }
            if (selected < buttons.length) {
                buttons[selected].focused = true;
            }
            cursor.centerOn(selected * cursor.tileSize);
        }
        // A release inside the panel gives sole focus to the input under the touch. A touch on no
        // input leaves focus and selection unchanged.
        if (GameScreen.isTouchInside(left, top, width, height) && GameScreen.pointerReleased) {
            for (int i = 0; i < buttons.length; i++) {
                if (GameScreen.isTouchInside(buttons[i].left, buttons[i].top, buttons[i].width, buttons[i].height)) {
                    selected = i;
                    for (int j = 0; j < buttons.length; j++) {
                        buttons[j].focused = j == i;
                    }
                }
            }
        }
        super.update();
        // Keys are cleared again once the base update has seen them.
        GameScreen.clearKeys();
    }

    /**
     * Turns an encoded byte array into a string. The last two bytes hold a big-endian 16-bit check
     * over the decoded bytes, built by multiplying by 31 and adding each byte, modulo 65536. A
     * mismatch or a UTF-8 failure yields an empty string.
     */
    private static String decodeString8(byte[] buf) {
        byte[] keyBytes = {};
        if (keyBytes.length == 0) return "";
        int len = buf.length - 2;
        byte[] cipher = new byte[len];
        for (int i = 0; i < len; i++) {
            cipher[i] = (byte) (((buf[i] & 0xff) ^ (i * 13 & 0xff) ^ (keyBytes[i * 7 + 3 & 0xf] & 0xff)) - (keyBytes[i & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (cipher[i] & 0xff)) & 0xffff;
        }
        int expected = (buf[len] & 0xff) << 8 | (buf[len + 1] & 0xff);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(cipher, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each label comes from decodeString8, and any label that fails its check becomes an empty
     * string.
     */
    private static void initItemKeys() {
        itemKey1 = decodeString8(new byte[]{});
        itemKey2 = decodeString8(new byte[]{});
        itemKey3 = decodeString8(new byte[]{});
        itemKey4 = decodeString8(new byte[]{});
        itemKey5 = decodeString8(new byte[]{});
        itemKey6 = decodeString8(new byte[]{(byte) -7, (byte) -106, (byte) 118, (byte) 30, (byte) 69, 0, (byte) -65, (byte) 76, (byte) -1, (byte) 122, (byte) 25, (byte) 7});
        itemKey7 = decodeString8(new byte[]{});
        itemKey8 = decodeString8(new byte[]{});
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(g);
        UiPainter.drawPanel(left, top, width, height, g);
        BitmapFont.fontF.drawText(g, StringConstants.screenTitle, GameScreen.centerX, top + 10, 2);
        // The controller is reconfigured on every paint with eight 50 px rows in the area below
        // the 25 px title band. It then draws clipped to that area.
        cursor.configure(items.length, 50, left, top + 25, width, height - 25, true, 0);
        cursor.drawClipped(g, left, top + 25, width, height - 25);
        for (int i = 0; i < items.length; i++) {
            // The last label is drawn in a different font from the others.
            if (i != items.length - 1) {
                BitmapFont.fontK.drawText(g, items[i], GameScreen.centerX, (i + 1) * 50 - 13, 2);
            } else {
                BitmapFont.fontM.drawText(g, items[i], GameScreen.centerX, (i + 1) * 50 - 13, 2);
            }
        }
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].draw(g);
        }
        // Base painting runs last, on top of the panel and the inputs.
        super.paint(g);
    }
}
