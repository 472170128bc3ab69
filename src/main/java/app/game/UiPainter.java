/*
 * Static drawing helpers for the interface: bordered panels, buttons tiled from Game.buttonSheet,
 * the bottom command bar with its three softkey labels, and captioned message boxes. Most helpers
 * branch on GameScreen.hasPointer, adding image corner decorations or icon-backed command slots on
 * touch devices and plain text otherwise. Colors and the bar height are public static fields, so a
 * caller can retint every panel at once, and all text goes through BitmapFont.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class UiPainter {

    /**
     * Fill color shared by drawPanel and fillPanel, so changing it retints both.
     */
    public static int panelColor = 6562304;
    public static int shadowFill = 9581056;
    public static int darkShade = 3937280;
    public static int highlightColor = 15224576;
    public static int whiteColor = 16777215;
    /**
     * Height of the strip drawTopBar paints; drawSlots positions its text from
     * BaseScreen.barHeight instead, so changing only this field moves the strip but not the
     * labels.
     */
    public static int barHeight = 24;

    static {
        new Bootstrap();
    }

    /**
     * Draws three nested one-pixel outlines, each one pixel further out than the last, with no
     * fill; for x 10, y 20, width 50 and height 30 the rectangles are (8,18,53,33), (9,19,51,31)
     * and (10,20,49,29).
     */
    public static void drawBevel(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(0);
        g.drawRect(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(5720393);
        g.drawRect(x, y, width - 1, height - 1);

        // On pointer devices one region of barImages[0] is stamped just outside each corner, with
        // the three other corners passing transform arguments 2, 1 and 3 so one piece of artwork
        // serves all four, and barImages[1] is centered on the top edge.
        if (GameScreen.hasPointer) {
            g.drawImage(GameScreen.barImages[0], x - 4, y - 3, 20);
            g.drawRegion(
                    GameScreen.barImages[0],
                    0, 0, GameScreen.buttonWidth, GameScreen.buttonHeight,
                    2, x + width + 4, y - 3, Colors.topRight);
            g.drawRegion(
                    GameScreen.barImages[0],
                    0, 0, GameScreen.buttonWidth, GameScreen.buttonHeight,
                    1, x - 4, y + height + 3, Colors.silver);
            g.drawRegion(
                    GameScreen.barImages[0],
                    0, 0, GameScreen.buttonWidth, GameScreen.buttonHeight,
                    3, x + width + 4, y + height + 3, Colors.bottomRight);
            g.drawImage(GameScreen.barImages[1], x + width / 2, y - 4, Colors.topCenter);
        }
    }

    /**
     * Paints a black strip over the bottom barHeight rows, one row taller than barHeight, and a
     * one-pixel line one row below its top; with screenHeight 320 and barHeight 24 the strip
     * starts at y 296 and the line at y 297. Pointer devices get nothing.
     */
    public static void drawTopBar(ScaledGraphics g) {
        if (!GameScreen.hasPointer) {
            g.setColor(0);
            g.fillRect(0,
                    GameScreen.screenHeight - barHeight,
                    GameScreen.screenWidth,
                    barHeight + 1);
            g.setColor(8947848);
            g.fillRect(0,
                    GameScreen.screenHeight - (barHeight - 1),
                    GameScreen.screenWidth, 1);
        }
    }

    /**
     * Same border and corner decoration as drawBevel, but panelColor is filled first so the
     * outlines are drawn over the fill's edge.
     */
    public static void drawPanel(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(panelColor);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x - 2, y - 2, width + 3, height + 3);
        g.setColor(13948116);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(5720393);
        g.drawRect(x, y, width - 1, height - 1);

        if (GameScreen.hasPointer) {
            g.drawImage(GameScreen.barImages[0], x - 4, y - 3, 20);
            g.drawRegion(
                    GameScreen.barImages[0],
                    0, 0, GameScreen.buttonWidth, GameScreen.buttonHeight,
                    2, x + width + 4, y - 3, Colors.topRight);
            g.drawRegion(
                    GameScreen.barImages[0],
                    0, 0, GameScreen.buttonWidth, GameScreen.buttonHeight,
                    1, x - 4, y + height + 3, Colors.silver);
            g.drawRegion(
                    GameScreen.barImages[0],
                    0, 0, GameScreen.buttonWidth, GameScreen.buttonHeight,
                    3, x + width + 4, y + height + 3, Colors.bottomRight);
            g.drawImage(GameScreen.barImages[1], x + width / 2, y - 4, Colors.topCenter);
        }
    }

    /**
     * Tiles a button from 29 by 27 cells in column 0 of Game.buttonSheet: active uses y 81, 108
     * and 135 and inactive uses y 0, 27 and 54, for the left cap, the middle and the right cap.
     * One middle cell sits just left of the right cap, and stretchCount more start at x+29; for
     * width 100, (100-58)/29 = 1, so middles land at x+29 and x+42 and overlap rather than leave a
     * gap. Widths below 58 skip the loop. The label is drawn at textX and textY exactly as given,
     * not centered.
     */
    public static void drawLabeledButton(ScaledGraphics g, boolean active,
                                         int x, int y, int width, int textX, int textY, String label) {
        g.setColor(0);
        int stretchCount;
        int i;

        if (active) {
            g.drawRegion(Game.buttonSheet, 0, 81, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 135, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 108, 29, 27, 0, x + width - 58, y, 0);
            stretchCount = (width - 58) / 29;

            for (i = 0; i < stretchCount; ++i) {
                g.drawRegion(Game.buttonSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        } else {
            g.drawRegion(Game.buttonSheet, 0, 0, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 54, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 27, 29, 27, 0, x + width - 58, y, 0);
            stretchCount = (width - 58) / 29;

            for (i = 0; i < stretchCount; ++i) {
                g.drawRegion(Game.buttonSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        }

        BitmapFont.fontP.drawText(g, label, textX, textY, 0);
    }

    /**
     * Without a pointer, the labels sit at x 5, the screen center and screenWidth-5 with alignment
     * arguments 0, 2 and 1, and a right command that carries an image shows the image in place of
     * its text.
     */
    public static void drawSlots(ScaledGraphics g, Button leftCommand, Button centerCommand, Button rightCommand) {
        BitmapFont font = GameScreen.hasPointer ? BitmapFont.fontE : BitmapFont.fontP;
        // Text is drawn 4 pixels below the bar's top edge plus this offset, which is 3 on pointer
        // devices and 1 otherwise.
        int offsetY = GameScreen.hasPointer ? 3 : 1;

        if (!GameScreen.hasPointer) {
            if (leftCommand != null) {
                font.drawText(g, leftCommand.text, 5,
                        GameScreen.screenHeight - BaseScreen.barHeight + 4 + offsetY, 0);
            }

            if (centerCommand != null) {
                font.drawText(g, centerCommand.text,
                        GameScreen.centerX,
                        GameScreen.screenHeight - BaseScreen.barHeight + 4 + offsetY,
                        2);
            }

            if (rightCommand != null) {
                if (rightCommand.image != null) {
                    g.drawImage(rightCommand.image,
                            GameScreen.screenWidth - 5,
                            GameScreen.screenHeight - 11, 10);
                } else {
                    font.drawText(g, rightCommand.text,
                            GameScreen.screenWidth - 5,
                            GameScreen.screenHeight - BaseScreen.barHeight + 4 + offsetY,
                            1);
                }
            }
        } else {
            // A command is skipped when it is null or its text measures zero width. A command with
            // positive posX and posY paints itself where it was placed, while a zero or negative
            // coordinate falls back to the fixed slot.
            if (leftCommand != null && font.measureWidth(leftCommand.text) > 0) {
                if (leftCommand.posX > 0 && leftCommand.posY > 0) {
                    leftCommand.paint(g);
                } else {
                    // A fixed slot shows highlightIcon when BaseScreen.selectedSlot equals its
                    // index (0 left, 1 center, 2 right) and plainIcon otherwise, and its label is
                    // centered about 35 pixels right of the icon's x.
                    if (BaseScreen.selectedSlot == 0) {
                        g.drawImage(Game.highlightIcon, 1,
                                GameScreen.screenHeight - BaseScreen.barHeight + 1, 0);
                    } else {
                        g.drawImage(Game.plainIcon, 1,
                                GameScreen.screenHeight - BaseScreen.barHeight + 1, 0);
                    }

                    font.drawText(g, leftCommand.text, 35,
                            GameScreen.screenHeight - BaseScreen.barHeight + 4 + offsetY,
                            2);
                }
            }

            if (centerCommand != null && font.measureWidth(centerCommand.text) > 0) {
                if (centerCommand.posX > 0 && centerCommand.posY > 0) {
                    centerCommand.paint(g);
                } else {
                    if (BaseScreen.selectedSlot == 1) {
                        g.drawImage(Game.highlightIcon,
                                GameScreen.centerX - 35,
                                GameScreen.screenHeight - BaseScreen.barHeight + 1, 0);
                    } else {
                        g.drawImage(Game.plainIcon,
                                GameScreen.centerX - 35,
                                GameScreen.screenHeight - BaseScreen.barHeight + 1, 0);
                    }

                    font.drawText(g, centerCommand.text,
                            GameScreen.centerX,
                            GameScreen.screenHeight - BaseScreen.barHeight + 4 + offsetY,
                            2);
                }
            }

            if (rightCommand != null && font.measureWidth(rightCommand.text) > 0) {
                if (rightCommand.posX > 0 && rightCommand.posY > 0) {
                    rightCommand.paint(g);
                } else {
                    if (BaseScreen.selectedSlot == 2) {
                        g.drawImage(Game.highlightIcon,
                                GameScreen.screenWidth - 71,
                                GameScreen.screenHeight - BaseScreen.barHeight + 1, 0);
                    } else {
                        g.drawImage(Game.plainIcon,
                                GameScreen.screenWidth - 71,
                                GameScreen.screenHeight - BaseScreen.barHeight + 1, 0);
                    }

                    font.drawText(g, rightCommand.text,
                            GameScreen.screenWidth - 35,
                            GameScreen.screenHeight - BaseScreen.barHeight + 4 + offsetY,
                            2);
                }
            }
        }
    }

    /**
     * Unlike the other helpers, this is an instance method. Lines are centered on x+width/2, with
     * the first at y+20 minus one line height and each further line one line lower. Nothing limits
     * the lines to the panel height.
     */
    public final void drawMessageBox(ScaledGraphics g, int x, int y,
                                     int width, int height, String[] lines, Image icon) {
        int linePointer;
        int i;

        if (icon == null) {
            drawPanel(x, y, width, height, g);
            linePointer = y + 20 - BitmapFont.fontP.getLineHeight();

            for (i = 0; i < lines.length; ++i) {
                BitmapFont.fontP.drawText(g, lines[i], x + width / 2, linePointer, 2);
                linePointer += BitmapFont.fontP.getLineHeight();
            }
        } else {
            // With an icon, the panel grows upward by the icon's height and every line moves up by
            // the same amount; with y 100, line height 12 and a 30-pixel icon, the panel top is 70
            // and the first line sits at 100+20-12-30 = 78.
            drawPanel(x, y - icon.getHeight(),
                    width, height + icon.getHeight(), g);
            g.drawImage(icon, x + width / 2, y + height / 2 - 4, 33);
            linePointer = y + 20 - BitmapFont.fontP.getLineHeight();

            for (i = 0; i < lines.length; ++i) {
                BitmapFont.fontP.drawText(g, lines[i], x + width / 2,
                        linePointer - icon.getHeight(), 2);
                linePointer += BitmapFont.fontP.getLineHeight();
            }
        }
    }

    public static void fillSha(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(shadowFill);
        g.fillRect(x, y, width, height);
    }

    /**
     * The fill half of drawPanel, without the outlines or corner decorations.
     */
    public static void fillPanel(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(panelColor);
        g.fillRect(x, y, width, height);
    }

    /**
     * Tiling works as in drawLabeledButton; height only sizes the text clip, because the cells are
     * always 27 pixels tall.
     */
    public static void drawFramedButton(ScaledGraphics g, boolean active,
                                        int x, int y, int width, int height,
                                        int textX, int textY, String label) {
        int stretchCount;
        int i;

        g.setColor(0);

        if (active) {
            g.drawRegion(Game.buttonSheet, 0, 81, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 135, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 108, 29, 27, 0, x + width - 58, y, 0);
            stretchCount = (width - 58) / 29;

            for (i = 0; i < stretchCount; ++i) {
                g.drawRegion(Game.buttonSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        } else {
            g.drawRegion(Game.buttonSheet, 0, 0, 29, 27, 0, x, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 54, 29, 27, 0, x + width - 29, y, 0);
            g.drawRegion(Game.buttonSheet, 0, 27, 29, 27, 0, x + width - 58, y, 0);
            stretchCount = (width - 58) / 29;

            for (i = 0; i < stretchCount; ++i) {
                g.drawRegion(Game.buttonSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
            }
        }

        // Clips the label to start 3 pixels in from the left and 1 from the top, so long text is
        // cut off at the button. The clip is left in place on return, so callers must reset it
        // before drawing elsewhere.
        g.setClip(x + 3, y + 1, width - 4, height - 4);
        BitmapFont.fontP.drawText(g, label, textX, textY, 0);
    }
}
