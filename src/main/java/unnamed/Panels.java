/*
 * Static drawing helpers for bordered panels, dialogs, the bottom soft-key bar and tiled text
 * bars, all drawn through Graphics2 with colors kept in shared static fields. Layout depends on
 * MainCanvas.hasPointer: pointer devices get banner-frame corner decorations and image-backed key
 * slots, while others get a plain bottom strip and text-only keys. drawDialog is the only instance
 * method and builds on drawPanel, and the text bars cut their pieces from World.buttonStrip.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Panels {

    /**
     * Background fill for drawPanel and fillBackground. These color fields are public and mutable,
     * so changing one restyles every later draw that reads it.
     */
    public static int fillColor = 6562304;
    public static int highlightColor = 9581056;
    public static int shadowColor = 3937280;
    public static int accentColor = 15224576;
    public static int whiteColor = 16777215;

    public static int titleHeight = 24;

    static {
        new SyncList();
    }

    /**
     * Draws three one-pixel rings around the area without filling it. The rings start at x-2, x-1
     * and x with widths width+3, width+1 and width-1. Their right edges (start plus width)
     * therefore fall at x+width+1, x+width and x+width-1, one pixel apart, and the same holds
     * vertically.
     */
    public static void drawFrame(int x, int y, int width, int height, Graphics2 g) {
        g.setColor(0);
        g.drawRectOutline(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRectOutline(x - 1, y - 1, width + 1, height + 1);

        g.setColor(5720393);
        g.drawRectOutline(x, y, width - 1, height - 1);

        // On pointer devices, one region of bannerFrames[0] is drawn at all four corners, varied
        // only by the transform and anchor arguments. bannerFrames[1] is placed at the midpoint of
        // the top edge.
        if (MainCanvas.hasPointer) {
            g.drawImageAt(MainCanvas.bannerFrames[0], x - 4, y - 3, 20);
            g.drawImageRegion(MainCanvas.bannerFrames[0], 0, 0, MainCanvas.frameWidth, MainCanvas.tileSize, 2, x + width + 4, y - 3, Colors.topRight);
            g.drawImageRegion(MainCanvas.bannerFrames[0], 0, 0, MainCanvas.frameWidth, MainCanvas.tileSize, 1, x - 4, y + height + 3, Colors.bottomLeft);
            g.drawImageRegion(MainCanvas.bannerFrames[0], 0, 0, MainCanvas.frameWidth, MainCanvas.tileSize, 3, x + width + 4, y + height + 3, Colors.bottomRight);

            g.drawImageAt(MainCanvas.bannerFrames[1], x + width / 2, y - 4, Colors.topCenter);
        }
    }

    /**
     * lines must not be null. With an image, the panel grows upward by the image height and every
     * text line moves up by the same amount. For example, y 100, image height 30 and font advance
     * 12 give a panel starting at y 70 and a first line at 78.
     */
    public final void drawDialog(Graphics2 g, int x, int y, int width, int height, String[] lines, Image image) {
        if (image == null) {
            drawPanel(x, y, width, height, g);
            int tempY = y + 20 - Fonts.fontBanner.getLastAdvance();
            for (int i = 0; i < lines.length; i++) {
                Fonts.fontBanner.drawString(g, lines[i], x + width / 2, tempY, 2);
                tempY += Fonts.fontBanner.getLastAdvance();
            }
        } else {
            drawPanel(x, y - image.getHeight(), width, height + image.getHeight(), g);
            g.drawImageAt(image, x + width / 2, y + height / 2 - 4, 33);
            int tempY = y + 20 - Fonts.fontBanner.getLastAdvance();
            for (int i = 0; i < lines.length; i++) {
                Fonts.fontBanner.drawString(g, lines[i], x + width / 2, tempY - image.getHeight(), 2);
                tempY += Fonts.fontBanner.getLastAdvance();
            }
        }
    }

    /**
     * Drawn only without a pointer. For screenHeight 320 and titleHeight 24, the strip covers 296
     * to 320 and the one-pixel line sits at 297.
     */
    public static void drawTitleBar(Graphics2 g) {
        if (!MainCanvas.hasPointer) {
            g.setColor(0);
            g.fillRectangle(0, MainCanvas.screenHeight - titleHeight, MainCanvas.screenWidth, titleHeight + 1);
            g.setColor(8947848);
            g.fillRectangle(0, MainCanvas.screenHeight - (titleHeight - 1), MainCanvas.screenWidth, 1);
        }
    }

    public static void drawPanel(int x, int y, int width, int height, Graphics2 g) {
        g.setColor(fillColor);
        g.fillRectangle(x, y, width, height);
        g.setColor(0);
        g.drawRectOutline(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRectOutline(x - 1, y - 1, width + 1, height + 1);

        g.setColor(5720393);
        g.drawRectOutline(x, y, width - 1, height - 1);

        if (MainCanvas.hasPointer) {
            g.drawImageAt(MainCanvas.bannerFrames[0], x - 4, y - 3, 20);
            g.drawImageRegion(MainCanvas.bannerFrames[0], 0, 0, MainCanvas.frameWidth, MainCanvas.tileSize, 2, x + width + 4, y - 3, Colors.topRight);
            g.drawImageRegion(MainCanvas.bannerFrames[0], 0, 0, MainCanvas.frameWidth, MainCanvas.tileSize, 1, x - 4, y + height + 3, Colors.bottomLeft);
            g.drawImageRegion(MainCanvas.bannerFrames[0], 0, 0, MainCanvas.frameWidth, MainCanvas.tileSize, 3, x + width + 4, y + height + 3, Colors.bottomRight);

            g.drawImageAt(MainCanvas.bannerFrames[1], x + width / 2, y - 4, Colors.topCenter);
        }
    }

    /**
     * Any of the three keys may be null and is then skipped. The font and a padding of 3 or 1
     * depend on hasPointer. Every label shares y = screenHeight - buttonHeight + 4 + padding, for
     * example 297 for screenHeight 320, buttonHeight 30 and a pointer.
     */
    public static void drawSoftKeys(Graphics2 g, MenuButton left, MenuButton center, MenuButton right) {
        Fonts font = MainCanvas.hasPointer ? Fonts.fontWide : Fonts.fontBanner;
        int padding = MainCanvas.hasPointer ? 3 : 1;

        if (!MainCanvas.hasPointer) {
            if (left != null) {
                // Without a pointer, keys are text only, drawn at x 5, centerX and screenWidth-5
                // with differing alignment arguments. A right key that has an icon shows the icon
                // instead of its label.
                font.drawString(g, left.label, 5, (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 4 + padding, 0);
            }
            if (center != null) {
                font.drawString(g, center.label, MainCanvas.centerX, (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 4 + padding, 2);
            }
            if (right != null) {
                if (right.icon != null) {
                    g.drawImageAt(right.icon, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 11, 10);
                } else {
                    font.drawString(g, right.label, MainCanvas.screenWidth - 5, (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 4 + padding, 1);
                }
            }
        } else {
            // With a pointer, a key whose label measures zero width is skipped, and a key with
            // positive x and y draws itself. Otherwise a default slot image is drawn, using the
            // highlighted image when hoverSlot matches the slot (0 left, 1 centre, 2 right).
            if ((left != null) && (font.measureWidth(left.label) > 0)) {
                if ((left.x > 0) && (left.y > 0)) {
                    left.draw(g);
                } else {
                    if (BaseScreen.hoverSlot == 0) {
                        g.drawImageAt(World.buttonHighlight, 1, (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 1, 0);
                    } else {
                        g.drawImageAt(World.buttonNormal, 1, (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 1, 0);
                    }

                    // Default slot images start at x 1, centerX-35 and screenWidth-71, and labels
                    // are drawn at 35, centerX and screenWidth-35. Each label therefore sits 34 to
                    // 36 pixels right of its slot's left edge.
                    font.drawString(g, left.label, 35, (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 4 + padding, 2);
                }
            }
            if ((center != null) && (font.measureWidth(center.label) > 0)) {
                if ((center.x > 0) && (center.y > 0)) {
                    center.draw(g);
                } else {
                    if (BaseScreen.hoverSlot == 1) {
                        g.drawImageAt(World.buttonHighlight,
                                MainCanvas.centerX - 35,
                                (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 1, 0);
                    } else {
                        g.drawImageAt(World.buttonNormal,
                                MainCanvas.centerX - 35,
                                (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 1, 0);
                    }

                    font.drawString(g, center.label,
                            MainCanvas.centerX,
                            (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 4 + padding, 2);
                }
            }
            if ((right != null) && (font.measureWidth(right.label) > 0)) {
                if ((right.x > 0) && (right.y > 0)) {
                    right.draw(g);
                } else {
                    if (BaseScreen.hoverSlot == 2) {
                        g.drawImageAt(World.buttonHighlight,
                                MainCanvas.screenWidth - 71,
                                (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 1, 0);
                    } else {
                        g.drawImageAt(World.buttonNormal,
                                MainCanvas.screenWidth - 71,
                                (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 1, 0);
                    }

                    font.drawString(g, right.label,
                            MainCanvas.screenWidth - 35,
                            (MainCanvas.screenHeight - BaseScreen.buttonHeight) + 4 + padding, 2);
                }
            }
        }
    }

    public static void fillBackground(int x, int y, int width, int height, Graphics2 g) {
        g.setColor(fillColor);
        g.fillRectangle(x, y, width, height);
    }

    public static void fillHighlight(int x, int y, int width, int height, Graphics2 g) {
        g.setColor(highlightColor);
        g.fillRectangle(x, y, width, height);
    }

    /**
     * Builds a bar from 29x27 tiles of World.buttonStrip. The tile at strip row 0 goes at the left
     * edge, row 54 at the right edge and row 27 fills between them; pressed bars use rows 81, 135
     * and 108 instead. One filler is always placed just left of the right-edge piece.
     */
    public static void drawTextBar(Graphics2 g, boolean pressed, int x, int y, int width, int stringX, int stringY, String text) {
        g.setColor(0);
        if (pressed) {
            g.drawImageRegion(World.buttonStrip, 0, 81, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 135, 29, 27, 0, (x + width) - 29, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 108, 29, 27, 0, (x + width) - 29 - 29, y, 0);

            // The loop places (width-58)/29 fillers starting at x+29. For width 150 that is 3
            // fillers ending at x+116, while the fixed filler spans x+92 to x+121, closing the gap
            // before the right piece. Below width 58 the count is zero or negative, and no fillers
            // are drawn.
            for (int i = 0; i < ((width - 29 - 29) / 29); i++) {
                g.drawImageRegion(World.buttonStrip, 0, 108, 29, 27, 0, x + 29 + (i * 29), y, 0);
            }
        } else {
            g.drawImageRegion(World.buttonStrip, 0, 0, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 54, 29, 27, 0, (x + width) - 29, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 27, 29, 27, 0, (x + width) - 29 - 29, y, 0);

            for (int i = 0; i < ((width - 29 - 29) / 29); i++) {
                g.drawImageRegion(World.buttonStrip, 0, 27, 29, 27, 0, x + 29 + (i * 29), y, 0);
            }
        }

        Fonts.fontBanner.drawString(g, text, stringX, stringY, 0);
    }

    /**
     * Same tiling as drawTextBar; height is used only for the text clip.
     */
    public static void drawTextBarBoxed(Graphics2 g, boolean pressed, int x, int y, int width, int height, int stringX, int stringY, String text) {
        g.setColor(0);
        if (pressed) {
            g.drawImageRegion(World.buttonStrip, 0, 81, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 135, 29, 27, 0, (x + width) - 29, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 108, 29, 27, 0, (x + width) - 29 - 29, y, 0);

            for (int i = 0; i < ((width - 29 - 29) / 29); i++) {
                g.drawImageRegion(World.buttonStrip, 0, 108, 29, 27, 0, x + 29 + (29 * i), y, 0);
            }
        } else {
            g.drawImageRegion(World.buttonStrip, 0, 0, 29, 27, 0, x, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 54, 29, 27, 0, (x + width) - 29, y, 0);
            g.drawImageRegion(World.buttonStrip, 0, 27, 29, 27, 0, (x + width) - 29 - 29, y, 0);

            for (int i = 0; i < ((width - 29 - 29) / 29); i++) {
                g.drawImageRegion(World.buttonStrip, 0, 27, 29, 27, 0, x + 29 + (29 * i), y, 0);
            }
        }

        // Clips the text to an inset of the bar: x 10, y 20, width 100 and height 27 give a clip
        // at 13, 21 sized 96 by 23. The clip is not restored afterwards.
        g.setClipArea(x + 3, y + 1, width - 4, height - 4);
        Fonts.fontBanner.drawString(g, text, stringX, stringY, 0);
    }
}
