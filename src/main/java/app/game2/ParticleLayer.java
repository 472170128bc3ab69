/*
 * Weather layer that animates rain (mode 1) or snow (mode 3) as Points in world coordinates scaled
 * by 10. The constructor fixes the particle count, 10 for rain, and builds each shared TileStrip
 * once per type from images loaded in the static block. It then scatters particles around the
 * camera view. update moves them per mode and recycles those that leave view through
 * resetParticle, and rain also spawns a CustomElement splash. draw clears the graphics translation
 * and paints each particle's tile at its position minus the camera.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class ParticleLayer extends Entity {
     private static TileStrip rainSprite;
     private ObjectList particles;
     private static String rainImagePath;
     private static Image snowImage;
     private static String snowImagePath;
     private int count;
     private byte mode = 0;
     private static Image rainImage;
     private static TileStrip snowSprite;

    public ParticleLayer(byte type, boolean isSnow, int numParticles)
    { this.count = 0; this.particles = new ObjectList(); this.mode = type; this.count = numParticles;
        switch (type) {
            case 1: // rain
                // ten drops, whatever number was asked: count follows, as draw and update run to it
                this.count = numParticles = 10;
                if (rainSprite == null)
                    rainSprite = new TileStrip(rainImage, 16, 10);
                break;
            case 3: // snow
                if (snowSprite == null)
                    snowSprite = new TileStrip(snowImage, 5, 5);
        }

        for (int i = 0; i < numParticles; ++i) {
            // x lands on a 5 px grid spanning 20 px past each screen edge, y on a 5 px grid over
            // the screen height, both times 10 for sub-pixel motion.
            Point np = new Point((Session.cameraX - 20 + Util.nextRandom((GameCanvas.screenWidth + 40) / 5) * 5) * 10, (Session.cameraY - 20 + Util.nextRandom(GameCanvas.screenHeight / 5) * 5) * 10);

            if (type == 3) {
                // hits is a layer value that sets speed, recycle depth and snow parallax.
                np.hits = Util.nextRandom(3);
            } else {
                np.hits = Util.nextRandom(4);
            }
            // dy is 16 plus four times a random draw, and serves as the rain animation period.
            // frame starts at a random phase drawn against it.
            np.dy = 16 + (Util.nextRandom(3) << 2);
            np.dx = Util.randomRange(-1, 1);
            np.frame = Util.nextRandom(np.dy);
            this.particles.addElement(np);
        }
    }

    @Override
    public final void draw(ScaledGraphics g)
    { g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, -200, GameCanvas.screenWidth, GameCanvas.screenHeight + 200);

        switch (this.mode) {
            case 3: // snow
                for (int i = 0; i < this.count; ++i) {
                    Point p = (Point) this.particles.elementAt(i);
                    // Snow particles with hits 0 are never drawn.
                    if (p.hits > 0) {
                        Session.refresh();
                        if (ListScroller.instance == null) {
                            ListScroller.instance = new ListScroller();
                        }
                        // Horizontal parallax from ListScroller.instance.offsetY, scaled by (2 −
                        // hits) × 20 / 120, so layers shift at different rates. The instance is
                        // created on first use.
                        int offsetX = (ListScroller.instance.offsetY * (2 - p.hits) * 20) / 120 - Session.cameraX;
                        snowSprite.drawTile(p.hits, offsetX + p.x / 10, p.y / 10 - Session.cameraY, 2, 0, g);
                    }
                }
                break;

            case 1: // rain
                for (int i = 0; i < this.count; ++i) {
                    Point p = (Point) this.particles.elementAt(i);
                    // The tile is frame / (dy / 4), giving 4 frames per period. Example: dy 16
                    // maps frames 0–15 to tiles 0–3, and dy 24 maps frames 0–23 the same way.
                    rainSprite.drawTile(p.frame / (p.dy / 4), p.x / 10 - Session.cameraX, p.y / 10 - Session.cameraY, 0, 3, g);
                }
                break;
        }
    }

    static {
        // Must run first, since the image paths it sets are read just below.
        initStrings();

        new ListScroller();

        // Images load at class load, before any constructor builds TileStrips from them.
        snowImage = GameCanvas.loadImage(snowImagePath);
        rainImage = GameCanvas.loadImage(rainImagePath);

        new ObjectList();
    }

    private static void initStrings()
    {
        snowImagePath = decodeString(new byte[]{});
        rainImagePath = decodeString(new byte[]{});
    }

    /**
     * Re-rolls only position and hits; dy, dx and frame carry over. y restarts from centerY above
     * the camera top.
     */
    private void resetParticle(Point p)
    {
        p.x =
                (Session.cameraX - 20 + Util
                        .nextRandom((GameCanvas.screenWidth + 40) / 5) * 5)
                        * 10;
        p.y =
                (Session.cameraY - GameCanvas.centerY + Util
                        .nextRandom(GameCanvas.screenHeight / 5) * 5) * 10;
        if (this.mode == 3)
            p.hits = Util.nextRandom(3);
        else
            p.hits = Util.nextRandom(4);
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] K = new byte[]{};
        if (K.length == 0) return "";
        byte[] k = new byte[len];
        for (int i = 0; i < len; i++) {
            k[i] = (byte)((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (K[(i * 7 + 3) & 0xF] & 0xFF)) - (K[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) checksum = (checksum * 31 + (k[i] & 0xFF)) & 0xFFFF;
        if (checksum != ((data[len] & 0xFF) << 8 | (data[len + 1] & 0xFF))) return "";
        try {
            return new String(k, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void update()
    { if (this.mode == 1) {
        for (int i1 = 0; i1 < this.count; i1++) {
            Point p = (Point) this.particles.elementAt(i1);
            // Rain falls 1 px per tick, drifts dx px sideways and loops its frame over dy.
            p.y += 10;
            p.x += p.dx * 10;

            p.frame += 1;
            if (p.frame >= p.dy) p.frame = 0;

            // Recycled below a floor that depends on the layer: hits 3 reaches the screen bottom,
            // while hits 0 stops 120 px above it. Drops are also recycled when they drift more
            // than half a screen beyond either side.
            if ((p.y / 10 > Session.cameraY + GameCanvas.screenHeight - (3 - p.hits) * 40) || (p.x / 10 < Session.cameraX - GameCanvas.centerX) || (p.x / 10 > Session.cameraX + GameCanvas.screenWidth + GameCanvas.centerX)) {
                // Splashes only below 24 px.
                if (p.y / 10 > 24) {
                    int x = p.x / 10 + Session.cameraX;
                    int y = p.y / 10 + Session.cameraY;

                    Point splash = new Point(x, y);
                    splash.dy = 200;
                    Util.nextRandom(4);

                    new CustomElement(this, splash, x, y);
                }
                resetParticle(p);
            }
        }
    } else if (this.mode == 3) {
        for (int i = 0; i < this.count; i++) {
            Point p = (Point) this.particles.elementAt(i);

            // Snow falls (hits + 1) × 5 units, 0.5 to 1.5 px per tick, and drifts right 2 × (hits
            // + 1) units. Example: hits 1 moves down 1 px and right 0.4 px.
            p.y += (p.hits + 1) * 5;

            p.x += (p.hits + 1 << 1);

            // Recycled below screenHeight − (3 − hits) × 30, so nearer layers fall further.
            if (p.y / 10 > Session.cameraY + GameCanvas.screenHeight - (3 - p.hits) * 30) resetParticle(p);

            int offsetX = Session.cameraX * (2 - p.hits) * 20 / 120;
            // Wraps by screenWidth + 20 px once a flake, after parallax, is more than 10 px
            // outside either edge.
            if (p.x / 10 + offsetX < Session.cameraX - 10) {
                p.x += (GameCanvas.screenWidth + 20) * 10;
            }
            if (p.x / 10 + offsetX > Session.cameraX + GameCanvas.screenWidth + 10) {
                p.x -= (GameCanvas.screenWidth + 20) * 10;
            }
        }
    }
    }

}
