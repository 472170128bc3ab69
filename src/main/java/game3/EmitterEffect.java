/*
 * Runs a drifting particle effect of one of two kinds, with positions stored at ten times pixel
 * scale and the camera subtracted when drawn. Kind 1 moves animated bubble sprites down and
 * sideways. When one passes its limit it may spawn an Anim and is recycled. Kind 3 moves dot
 * sprites at depth-dependent speeds with a horizontal parallax shift and wraps them across the
 * view. The constructor seeds a list of Bounds2 particles around the camera, update advances them
 * and calls reposition to recycle them, and draw renders each one through a static TileStrip built
 * once and shared by all instances.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class EmitterEffect extends Scene {

    private static TileStrip animation;

    private ObjectList particles;

    private static String bubbleImagePath;

    private static Image dotImage;

    private static String dotImagePath;

    private int count;

    private byte kind;

    private static Image bubbleImage;

    private static TileStrip dotAnimation;

    static {
        // The two image paths must be decoded before the images are loaded below, so initStrings
        // has to run first.
        initStrings();
        new ScrollController();
        dotImage = GameScreen.loadImage(dotImagePath);
        bubbleImage = GameScreen.loadImage(bubbleImagePath);
        new ObjectList();
    }

    /**
     * A kind other than 1 or 3 still builds particleCount particles, but update and draw then do
     * nothing with them.
     */
    public EmitterEffect(byte kind, boolean flag, int particleCount) {
        this.kind = (byte)0;
        particles = new ObjectList();
        count = 0;
        this.kind = kind;
        count = particleCount;
        switch (kind) {
        case 1:
            // Sets both the field and the loop bound, so a kind 1 effect has exactly 10 particles
            // whatever count was passed.
            count = particleCount = 10;
            // The strip is static and built only when still null, so later instances reuse the
            // first one.
            if (animation == null)
                animation = new TileStrip(bubbleImage, 16, 10);
            break;

        case 3:
            if (dotAnimation == null)
                dotAnimation = new TileStrip(dotImage, 5, 5);
            break;
        }
        for (int i = 0; i < particleCount; i++) {
            // x is snapped to a 5-pixel grid that starts 20 pixels left of the camera and spans 40
            // pixels more than the screen, then multiplied by 10. For width 240 that is (240 + 40)
            // / 5 = 56 grid steps.
            Bounds2 bounds2 = new Bounds2(
                (Game.cameraX - 20 + GameUtil
                .nextRandom(
                (GameScreen.screenWidth + 40) / 5) * 5) * 10,
                (Game.cameraY - 20 + GameUtil.nextRandom(GameScreen.screenHeight / 5) * 5)
                * 10);
            if (kind == 3)
                bounds2.scale = GameUtil.nextRandom(3);
            else
                bounds2.scale = GameUtil.nextRandom(4);
            // height is the animation cycle length in ticks, 16 plus a multiple of 4. A random
            // starting offset inside it keeps the particles out of phase, and width is the
            // sideways drift per tick in pixels.
            bounds2.height = 16 + (GameUtil.nextRandom(3) << 2);
            bounds2.width = GameUtil.randomBetween(-1, 1);
            bounds2.offset = GameUtil.nextRandom(bounds2.height);
            particles.addElement(bounds2);
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // Undoes any translation so positions are in screen coordinates. The clip is widened 200
        // pixels above the top edge.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, -200, GameScreen.screenWidth, 200
            + GameScreen.screenHeight);
        switch (kind) {

            case 1:                 
                for (int i = 0; i < count; i++) {
                    Bounds2 particle = (Bounds2)particles.elementAt(i);
                    // The frame is offset divided by a quarter of the cycle. With height 20 and
                    // offset 13, frame = 13 / 5 = 2, so each cycle shows four frames.
                    int frame = particle.offset
                    / (particle.height / 4);
                    animation.drawRow(frame, particle.x / 10
                        - Game.cameraX, particle.y / 10 - Game.cameraY, 0, 3,
                    g);
                }
                break;

            case 3:                 
                for (int i = 0; i < count; i++) {
                    Bounds2 particle = (Bounds2)particles.elementAt(i);
                    if (particle.scale > 0) {
                        Game.updateCamera();
                        if (ScrollController.instance == null)
                            ScrollController.instance = new ScrollController();
                        // parallax offset depends on the particle's depth
                        int shiftX = ScrollController.instance.scrollX
                        * (2 - particle.scale) * 20 / 120;
                        // With scrollX 120 and scale 1, the shift is 120 * 1 * 20 / 120 = 20
                        // pixels, and scale 2 gives no shift at all. Subtracting cameraX then
                        // makes the value a screen offset.
                        shiftX -= Game.cameraX;
                        dotAnimation.drawRow(particle.scale,
                            shiftX + particle.x / 10,
                            particle.y / 10 - Game.cameraY, 2, 0,
                        g);
                    }
                }
                break;
        }
    }

    private static void initStrings() {		// decode strings
        byte[] data = new byte[] {
        			};
        dotImagePath = decodeString(data);
        data = new byte[] {
        			};
        bubbleImagePath = decodeString(data);
    }

    // Moves a particle to a new random position
    private void reposition(Bounds2 particle) {
        // Uses the same x grid as the constructor, but y starts marginY above the camera. height,
        // width and offset are kept, so the particle keeps its drift and animation phase.
        particle.x = (Game.cameraX - 20 + GameUtil.
        				nextRandom((GameScreen.screenWidth + 40) / 5) * 5) * 10;
        particle.y = (Game.cameraY - GameScreen.marginY 
        				+ GameUtil.nextRandom(GameScreen.screenHeight / 5) * 5) * 10;
        if (kind == 3) {
            particle.scale = GameUtil.nextRandom(3);
            return;
        }
        particle.scale = GameUtil.nextRandom(4);
    }

    /**
     * Reverses a per-byte transform: an XOR with i * 13 and with one key byte, followed by
     * subtracting another key byte. It then compares a 16-bit rolling sum, multiplying by 31 per
     * byte, against the last two data bytes stored high byte first. A mismatch or an encoding
     * failure returns an empty string.
     */
    private static String decodeString(byte data[]) {
        byte[] key = {};	// xor mask
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] bytes = new byte[len];

        // xor decipher
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) ((((data[i]) & 255) ^ ((i * 13) & 255) ^ ((key[i * 7 + 3 & 15]) & 255)) - (key[i & 15] & 255));
        }

        // 16-bit checksum
        int crc16 = 0;
        for (int i = 0; i < len; i++) {
            crc16 = (crc16 * 31 + (bytes[i] & 255));
            crc16 = crc16 & 0xffff;
        }

        // The last two bytes hold the checksum, not text, which is why len is data.length - 2.
        if (crc16 != (((data[len] & 255)<<8) | (data[len + 1] & 255))) return "";
	try {
            return new String(bytes, 0, len, "UTF-8");
	} catch (Exception e) {}
        return "";
    }

    @Override
    public final void update() {
        switch (kind) {

            case 1:                 
                for (int i = 0; i < count; i++) {
                    Bounds2 particle = (Bounds2) particles.elementAt(i);
                    // Each tick the particle falls 1 pixel and drifts width pixels sideways.
                    // offset wraps through 0 to height - 1 to drive the frame chosen in draw.
                    particle.y += 10;
                    particle.x += particle.width * 10;
                    particle.offset++;
                    if (particle.offset >= particle.height)
                        particle.offset = 0;
                    // The bottom limit is raised by (3 - scale) * 40 pixels. With scale 0 and
                    // screen height 320, the particle is recycled below cameraY + 200. It is also
                    // recycled when it drifts more than marginX beyond either side.
                    if (particle.y / 10 > 
                    Game.cameraY + GameScreen.screenHeight
                        - (3 - particle.scale) * 40
                        || particle.x / 10 < Game.cameraX
                        - GameScreen.marginX
                        || particle.x / 10 > Game.cameraX
                        + GameScreen.screenWidth + GameScreen.marginX) {
                        // spawn an effect at the particle's position
                        if (particle.y / 10 > 24) {
                            // Reached only when the particle's y is past 24. The Anim gets this
                            // scene and a bounds whose height is 200.
                            int effectX = particle.x / 10
                            + Game.cameraX;
                            int effectY = particle.y / 10 + Game.cameraY;
                            Bounds2 effectBounds = new Bounds2(effectX, effectY);
                            effectBounds.height = 200;
                            GameUtil.nextRandom(4);
                            new Anim(this,
                                effectBounds, effectX, effectY);
                        }
                        // The particle is recycled whether or not an effect was spawned.
                        reposition(particle);
                    }
                }
                break;
            case 3:                 
                for (int i = 0; i < count; i++) {
                    Bounds2 particle = (Bounds2)particles.elementAt(i);
                    // Deeper dots move faster. Scale 2 moves 15 units down and (2 + 1) << 1 = 6
                    // units right per tick, while scale 0 moves 5 and 2.
                    particle.y += (particle.scale + 1) * 5;
                    particle.x += particle.scale + 1 << 1;
                    if (particle.y / 10 > 
                    Game.cameraY + GameScreen.screenHeight
                        - (3 - particle.scale)
                        * 30)
                        reposition(particle);
                    // Uses the same shift formula as draw but from cameraX. A dot whose shifted x
                    // leaves the view by more than 10 pixels jumps the full screen width plus 20,
                    // so dots wrap sideways instead of being recycled.
                    int shiftX = Game.cameraX
                    * (2 - particle.scale) * 20 / 120;
                    if (particle.x / 10 + shiftX < Game.cameraX - 10)
                        particle.x += (GameScreen.screenWidth + 20) * 10;
                    if (particle.x / 10 + shiftX > 
                    Game.cameraX + GameScreen.screenWidth
                        + 10)
                        particle.x -= (GameScreen.screenWidth + 20) * 10;
                }
                break;
        }
    }
}
