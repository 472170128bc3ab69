/*
 * Animates a screen-wide field of points in one of two modes. Mode 1 drifts bubble sprites down
 * with a sideways wobble. Mode 3 moves fish sprites across three parallax depths. Positions are
 * stored in world pixels times 10, so a point can move by fractions of a pixel each tick. The
 * constructor seeds the list, update moves and recycles each point, and paint draws the first
 * bubbleCount points. The sprite strips are shared statics, built on the first construction in
 * each mode.
 */
package app.game3;

import javax.microedition.lcdui.Image;

public final class BubbleLayer
extends Effect2 {
    /**
     * Picks the behaviour. Only 1 and 3 have paint and update branches, so any other value builds
     * points that are never moved or drawn.
     */
    private byte mode = 0;
    /**
     * The number of points that paint and update walk. Mode 1 forces it to 10 whatever count is
     * passed in.
     */
    private int bubbleCount;
    private SyncVector bubbles;
    private static String bubbleImagePath;
    private static String fishImagePath;
    private static Image fishImage;
    private static ImageStrip fishSprite;
    private static Image bubbleImage;
    private static ImageStrip bubbleSprite;

    static {
        BubbleLayer.initStrings();
        new ScrollController();
        // The images load from the paths that initStrings sets on the line above, so that call has
        // to come first.
        fishImage = GameScreen.loadImage(fishImagePath);
        bubbleImage = GameScreen.loadImage(bubbleImagePath);
        new SyncVector();
    }

    public BubbleLayer(byte mode, boolean bl, int count) {
        this.bubbleCount = 0;
        this.bubbles = new SyncVector();
        this.mode = mode;
        this.bubbleCount = count;
        switch (mode) {
            case 1: {
                // Sets both the field and the loop bound, so mode 1 always builds exactly 10
                // bubbles.
                this.bubbleCount = count = 10;
                if (bubbleSprite == null) {
                    // Created only on the first mode-1 construction and reused by every later
                    // instance.
                    bubbleSprite = new ImageStrip(bubbleImage, 16, 10);
                }
                break;
            }
            case 3: {
                if (fishSprite == null) {
                    fishSprite = new ImageStrip(fishImage, 5, 5);
                }
                break;
            }
        }
        // Bubble init loop
        for (int i = 0; i < count; i++) {
            // x is cameraX - 20 + 5*r with r from nextInt((screenWidth + 40) / 5), and y is
            // cameraY - 20 + 5*r with r from nextInt(screenHeight / 5). Both are then scaled by
            // 10. Example: a screen width of 240 gives nextInt(56).
            Point p = new Point((Session.cameraX - 20 + MathUtil.nextInt((GameScreen.screenWidth + 40) / 5) * 5) * 10, (Session.cameraY - 20 + MathUtil.nextInt(GameScreen.screenHeight / 5) * 5) * 10);
            if (mode == 3) {
                // z is the depth layer. In mode 3 it picks the sprite row and the speed, and
                // points with z 0 are skipped in paint.
                p.z = MathUtil.nextInt(3);
            } else {
                p.z = MathUtil.nextInt(4);
            }
            // h is the wobble period: 16 plus four times a random step. For non-negative steps
            // this keeps paint's h / 4 divisor positive.
            p.h = 16 + (MathUtil.nextInt(3) << 2);
            // The sideways drift in pixels per tick, added by the mode-1 update.
            p.w = MathUtil.randomRange(-1, 1);
            // Starts the wobble at a random point, so bubbles do not animate in step.
            p.phase = MathUtil.nextInt(p.h);
            this.bubbles.addElement(p);
        }
    }

    @Override
    public final void paint(CanvasGraphics g) {
        // Bubble paint
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.setClip(0, -200, GameScreen.screenWidth, 200 + GameScreen.screenHeight);
        switch (this.mode) {
            case 1: {
                for (int i = 0; i < this.bubbleCount; ++i) {
                    Point b = (Point)this.bubbles.elementAt(i);
                    // Since phase stays below h, phase / (h / 4) gives a row from 0 to 3. Example:
                    // h 20, phase 13 gives 13 / 5 = 2.
                    int row = b.phase / (b.h / 4);
                    bubbleSprite.drawRow(row, b.x / 10 - Session.cameraX, b.y / 10 - Session.cameraY, 0, 3, g);
                }
                break;
            }
            case 3: {
                for (int i = 0; i < this.bubbleCount; ++i) {
                    Point b = (Point)this.bubbles.elementAt(i);
                    if (b.z <= 0) continue;
                    Session.getInstance();
                    // The scroll controller is created here if it is missing, because its posY
                    // feeds the parallax offset.
                    if (ScrollController.instance == null) {
                        ScrollController.instance = new ScrollController();
                    }
                    // The parallax shift is posY * (2 - z) * 20 / 120, so layer 2 gets no shift.
                    // Example: posY 60 with z 1 gives 60 * 1 * 20 / 120 = 10 px.
                    int bx = ScrollController.instance.posY * (2 - b.z) * 20 / 120 - Session.cameraX;
                    fishSprite.drawRow(b.z, bx + b.x / 10, b.y / 10 - Session.cameraY, 2, 0, g);
                }
                break;
            }
        }
    }

    @Override
    public final void update() {
        // Bubble update
        switch (this.mode) {
            case 1: {
                for (int i = 0; i < this.bubbleCount; ++i) {
                    Point b = (Point)this.bubbles.elementAt(i);
                    // Moves each bubble 1 px down and w px sideways per tick, and cycles phase
                    // from 0 to h-1.
                    b.y += 10;
                    b.x += b.w * 10;
                    b.phase++;
                    if (b.phase >= b.h) {
                        b.phase = 0;
                    }
                    // A bubble is kept while it is above its floor and within half a screen width
                    // of the view on either side. The floor is the screen bottom minus (3 - z) *
                    // 40, so z 3 reaches the bottom while z 0 is recycled 120 px above it.
                    if (b.y / 10 <= Session.cameraY + GameScreen.screenHeight - (3 - b.z) * 40 && b.x / 10 >= Session.cameraX - GameScreen.halfScreenWidth && b.x / 10 <= Session.cameraX + GameScreen.screenWidth + GameScreen.halfScreenWidth) continue;
                    // Bubbles deeper than 24 px first build a ButtonRow with this layer and a
                    // point of height 200. The result is not stored here.
                    if (b.y / 10 > 24) {
                        int px = b.x / 10 + Session.cameraX;
                        int py = b.y / 10 + Session.cameraY;
                        Point p = new Point(px, py);
                        p.h = 200;
                        MathUtil.nextInt(4);
                        new ButtonRow(this, p, px, py);
                    }
                    this.resetBubble(b);
                }
                break;
            }
            case 3: {
                for (int i = 0; i < this.bubbleCount; ++i) {
                    Point b = (Point)this.bubbles.elementAt(i);
                    // Higher layers move faster. Example: z 2 moves 15 units (1.5 px) down and
                    // (2+1)<<1 = 6 units right per tick.
                    b.y += (b.z + 1) * 5;
                    b.x += b.z + 1 << 1;
                    // Past a depth-dependent floor (the screen bottom minus (3 - z) * 30), the
                    // fish is placed again at random.
                    if (b.y / 10 > Session.cameraY + GameScreen.screenHeight - (3 - b.z) * 30) {
                        this.resetBubble(b);
                    }
                    // Uses the same parallax factor as paint, but taken from cameraX. Shifting by
                    // screenWidth + 20 wraps a fish that leaves 10 px beyond either edge round to
                    // the other side.
                    int bx = Session.cameraX * (2 - b.z) * 20 / 120;
                    if (b.x / 10 + bx < Session.cameraX - 10) {
                        b.x += (GameScreen.screenWidth + 20) * 10;
                    }
                    if (b.x / 10 + bx <= Session.cameraX + GameScreen.screenWidth + 10) continue;
                    b.x -= (GameScreen.screenWidth + 20) * 10;
                }
                break;
            }
        }
    }

    /**
     * Randomises x, y and z again as the constructor does, except that y starts marginY above the
     * camera rather than 20. h, w and phase are kept.
     */
    private void resetBubble(Point b) {
        b.x = (Session.cameraX - 20 + MathUtil.nextInt((GameScreen.screenWidth + 40) / 5) * 5) * 10;
        b.y = (Session.cameraY - GameScreen.marginY + MathUtil.nextInt(GameScreen.screenHeight / 5) * 5) * 10;
        if (this.mode == 3) {
            b.z = MathUtil.nextInt(3);
        } else {
            b.z = MathUtil.nextInt(4);
        }
    }

    private static void initStrings() {
        fishImagePath = BubbleLayer.decodeString(new byte[]{});
        bubbleImagePath = BubbleLayer.decodeString(new byte[]{});
    }

    /**
     * Each output byte is raw XOR (i*13) XOR one key byte, minus a second key byte, both picked
     * from a 16-entry schedule. The last two raw bytes hold a 16-bit hash (h*31 + byte, masked to
     * 0xFFFF) of the output. A mismatch or a UTF-8 failure returns an empty string.
     */
    private static String decodeString(byte[] raw) {
        byte[] key = {};
        if (key.length == 0) return "";
        int len = raw.length - 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int k = key[(i * 7 + 3) & 15] & 0xFF;
            out[i] = (byte) (((raw[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ k) - (key[i & 15] & 0xFF) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = h * 31 + (out[i] & 0xFF) & 0xFFFF;
        }
        int expected = ((raw[len] & 0xFF) << 8) | (raw[len + 1] & 0xFF);
        if (h != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

}
