/*
 * Shows a scrolling form of seven text inputs stacked 50 pixels apart under eight labels, the last
 * label being a note with no input. handleInput moves the selection with the up and down key
 * latches or a pointer tap and keeps focus on the selected input only. onPause ticks the inputs
 * and the scroll controller, and onKeyPressed sends keys to the focused input. The left button
 * raises event 1, which sends all seven texts to NetworkClient and returns to the game.
 */
package game3;

public final class MainMenu2 extends GameScreen2 implements EventListener {
    public ScrollController controller;
    private static String fieldLabel4;
    private static String fieldLabel2;
    private int listTop;
    private static String fieldLabel1;
    private String[] initialValues;
    private String[] labels;
    private static String fieldLabel6;
    private static String fieldLabel7;
    private int inputLeft;
    private int listHeight;
    private static String fieldLabel5;
    private int selectedIndex;
    private int listLeft;
    public static MainMenu2 instance;
    private static String fieldLabel3;
    private int width;
    private int listWidth;
    private static String noteLabel;
    /**
     * Seven inputs against eight labels, so labels[7] is drawn as text only.
     */
    private TextInput[] items;


    static {
        // Runs before any constructor, so the labels array built in the constructor reads the
        // label fields after they are set.
        initLabels();
        new ObjectList();
    }


    public MainMenu2() {
        this.items = new TextInput[7];
        this.labels = new String[]{MainMenu2.fieldLabel1, MainMenu2.fieldLabel2, MainMenu2.fieldLabel3, MainMenu2.fieldLabel4, MainMenu2.fieldLabel5, MainMenu2.fieldLabel6, MainMenu2.fieldLabel7, MainMenu2.noteLabel};
        this.initialValues = new String[]{"", "", "", "", "", "", "", ""};
        this.controller = new ScrollController();
        MainMenu2.instance = this;
        this.listLeft = GameScreen.halfWidth - 100;
        this.listTop = 10;
        this.listWidth = 200;
        this.listHeight = GameScreen.screenHeight - 40;
        this.width = this.listWidth - 40;
        this.inputLeft = GameScreen.halfWidth - this.width / 2;
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new TextInput();
            this.items[i].title = this.labels[i];
            // The first input sits at y 50 and each later one 50 below it, which matches the
            // 50-pixel cells that paint configures.
            this.items[i].y = (i + 1) * 50;
            this.items[i].x = this.inputLeft;
            this.items[i].width = this.width;
            this.items[i].height = GameScreen2.topMargin + 2;
            this.items[i].focused = false;
            this.items[i].setInputMode(3);
            this.items[i].setText(this.initialValues[i]);
            if (i == 0) {
                this.items[i].focused = true;
            }
        }
        // The 1 passed here matches the only eventId that onEvent acts on.
        leftButton = new UiElement(StringConstants.formTitle, this, 1, null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // frameCounter wraps back to 100 once it passes three screen widths plus 100; for a
        // 240-wide screen that limit is 820.
        if (++GameScreen.frameCounter > GameScreen.screenWidth * 3 + 100) {
            GameScreen.frameCounter = 100;
        }
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].update();
        }
        new ScrollState();
        final ScrollState state;
        // The controller's index is taken only while it reports a drag or a selection, so idle
        // frames keep the key-chosen index.
        if ((state = this.controller.update()).dragging || state.selected) {
            this.selectedIndex = (byte) state.index;
        }
        this.controller.animate();
        // An index of -1 from the controller leaves no input focused.
        if (this.selectedIndex == -1) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].focused = false;
            }
        }
    }

    @Override
    public final void onKeyPressed(final int keyCode) {
        super.onKeyPressed(keyCode);
        for (int i = 0; i < this.items.length; ++i) {
            // Every focused input gets the key; the focus handling elsewhere keeps at most one
            // focused.
            if (this.items[i].focused) {
                this.items[i].handleKey(keyCode);
            }
        }
    }

    @Override
    public final void show() {
        super.show();
        // Resets the scroll position each time the form is shown.
        this.controller.reset();
    }

    @Override
    public final void onEvent(final int eventId, final Object payload) {
        switch (eventId) {
            case 1: {
                // The seven texts are sent in input order, which is the order of the first seven
                // labels.
                NetworkClient.getInstance().sendSevenTexts(this.items[0].getText(), this.items[1].getText(), this.items[2].getText(), this.items[3].getText(), this.items[4].getText(), this.items[5].getText(), this.items[6].getText());
                // The form flag is cleared before control returns to the game.
                GameScreen.formVisible = false;
                Game.getInstance().returnToGame();
                break;
            }
        }
    }

    @Override
    public final void handleInput() {
        if (GameScreen.keyPressLatch[2]) {
            // Up wraps from 0 to labels.length (8), so the selection runs over nine positions, 0
            // to 8.
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.labels.length;
            }
            this.controller.centerOn(this.selectedIndex * this.controller.cellSize);
        } else if (GameScreen.keyPressLatch[8]) {
            this.selectedIndex++;
            // Down wraps from 8 back to 0.
            if (this.selectedIndex > this.labels.length) {
                this.selectedIndex = 0;
            }
            this.controller.centerOn(this.selectedIndex * this.controller.cellSize);
        }
        if (GameScreen.keyPressLatch[2] || GameScreen.keyPressLatch[8]) {
            // Key states are cleared at once so a held latch does not step the selection again in
            // the same pass.
            GameScreen.clearKeyStates();
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].focused = false;
            }
            // Positions 7 and 8 lie past the last input, so selecting them leaves every input
            // unfocused.
            if (this.selectedIndex < this.items.length) {
                this.items[this.selectedIndex].focused = true;
            }
            this.controller.centerOn(this.selectedIndex * this.controller.cellSize);
        }
        // A pointer release inside the list panel is hit-tested against each input rectangle. If
        // several match, the last one wins, and it becomes both the selection and the only focused
        // input.
        if (GameScreen.pointerInRect(this.listLeft, this.listTop, this.listWidth, this.listHeight) && GameScreen.pointerReleased) {
            for (int i = 0; i < this.items.length; ++i) {
                if (GameScreen.pointerInRect(this.items[i].x, this.items[i].y, this.items[i].width, this.items[i].height)) {
                    this.selectedIndex = i;
                    for (int j = 0; j < this.items.length; ++j) {
                        this.items[j].focused = j == i;
                    }
                }
            }
        }
        super.handleInput();
        // Cleared after the base screen has read the inputs, so nothing carries into the next
        // frame.
        GameScreen.clearKeyStates();
    }

    /**
     * Decodes each byte with its index and two key lookups. It then folds the result into a 16-bit
     * base-31 hash and compares that with the checksum in the last two input bytes, big-endian. A
     * mismatch or a failed UTF-8 conversion gives an empty string.
     */
    private static String decodeLabel(final byte[] array) {
        final byte[] array3 = new byte[]{};
        if (array3.length == 0) return "";
        final int n;
        final byte[] array2 = new byte[n = array.length - 2];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte) ((array[i] & 0xFF ^ i * 13 & 0xFF ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = n2 * 31 + (array2[j] & 0xFF) & 0xFFFF;
        }
        final int n3 = array[n] & 0xFF;
        final int n4 = array[n + 1] & 0xFF;
        if (n2 != ((n3 << 8) | n4)) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initLabels() {
        MainMenu2.fieldLabel1 = decodeLabel(new byte[]{});
        MainMenu2.fieldLabel2 = decodeLabel(new byte[]{});
        MainMenu2.fieldLabel3 = decodeLabel(new byte[]{});
        MainMenu2.fieldLabel4 = decodeLabel(new byte[]{});
        MainMenu2.fieldLabel5 = decodeLabel(new byte[]{});
        final byte[] array = new byte[12];
        array[0] = -7;
        array[1] = -106;
        array[2] = 118;
        array[3] = 30;
        array[4] = 69;
        array[6] = -65;
        array[7] = 76;
        array[8] = -1;
        array[9] = 122;
        array[10] = 25;
        array[11] = 7;
        MainMenu2.fieldLabel6 = decodeLabel(array);
        MainMenu2.fieldLabel7 = decodeLabel(new byte[]{});
        MainMenu2.noteLabel = decodeLabel(new byte[]{});
    }

    @Override
    public final void paint(final ScaledGraphics scaledGraphics) {
        scaledGraphics.setColor(0);
        scaledGraphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawBackground(scaledGraphics);
        PanelRenderer.drawPanel(this.listLeft, this.listTop, this.listWidth, this.listHeight, scaledGraphics);
        BitmapFont.fontBase.drawString(scaledGraphics, StringConstants.formTitle, GameScreen.halfWidth, this.listTop + 10, 2);
        // The controller is configured on every paint with one 50-pixel cell per label, in the
        // area below the 25-pixel title strip.
        this.controller.configure(this.labels.length, 50, this.listLeft, this.listTop + 25, this.listWidth, this.listHeight - 25, true, 0);
        this.controller.paintRegion(scaledGraphics, this.listLeft, this.listTop + 25, this.listWidth, this.listHeight - 25);
        for (int i = 0; i < this.labels.length; ++i) {
            if (i != this.labels.length - 1) {
                // Each label is drawn 13 pixels above the y of its input.
                BitmapFont.fontAlt4.drawString(scaledGraphics, this.labels[i], GameScreen.halfWidth, (i + 1) * 50 - 13, 2);
            } else {
                // The final note label uses a different font from the field labels.
                BitmapFont.fontAlt6.drawString(scaledGraphics, this.labels[i], GameScreen.halfWidth, (i + 1) * 50 - 13, 2);
            }
        }
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].paintNoClip(scaledGraphics);
        }
        // The base paint runs last, so its elements draw over the form.
        super.paint(scaledGraphics);
    }
}
