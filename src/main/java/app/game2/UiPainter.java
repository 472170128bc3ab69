/*
 * Draws the shared interface elements with ScaledGraphics: framed and filled panels, the bottom
 * status bar, softkey captions or touch tabs, text dialogs with an optional icon, and bars tiled
 * from Session.panelSheet. Colours and the bar height live in public static fields set by the
 * static initializer and read at each draw. GameCanvas.touchEnabled switches the decoration. With
 * touch, frames gain corner images from GameCanvas.titleImages and softkeys become tabs. Without
 * it, a plain status bar and text captions are drawn.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class UiPainter {

        /**
         * Fill colour used by drawPanel and fillPanel, as a packed RGB int passed to setColor.
         */
        public static int panelColor;

	public static int titleColor;
	public static int shadowColor;
	public static int accentColor;
	public static int whiteColor;
	/**
	 * Height of the status bar drawn by drawStatusBar; 24 gives a strip 25 pixels tall.
	 */
	public static int titleBarHeight;

	static {
		panelColor = 6562304;
		titleColor = 9581056;
		shadowColor = 3937280;
		accentColor = 15224576;
		whiteColor = 16777215;
		titleBarHeight = 24;
		new ObjectList();
	}

	
	/**
	 * Draws three nested outlines, each in its own colour, with the innermost one inside the w by
	 * h box. For example, x 10 and w 50 give horizontal spans 8 to 61, 9 to 60 and 10 to 59.
	 */
	public static void drawFrame(int x, int y, int w, int h, ScaledGraphics g) {
		g.setColor(0);
		g.drawRect(x - 2, y - 2, w + 3, h + 3);
		g.setColor(13948116);
		g.drawRect(x - 1, y - 1, w + 1, h + 1);
		g.setColor(5720393);
		g.drawRect(x, y, w - 1, h - 1);
		// With touch, corner images are added: titleImages[0] drawn as is at the top-left, and
		// hudWidth by hudHeight regions of it with transforms 2, 1 and 3 at the other three
		// corners. titleImages[1] is drawn at the middle of the top edge.
		if (GameCanvas.touchEnabled) {
			g.drawImage(GameCanvas.titleImages[0], x - 4, y - 3, 20);
			g.drawRegion(GameCanvas.titleImages[0], 0, 0, GameCanvas.hudWidth, GameCanvas.hudHeight, 2, x + w + 4, y - 3, Colors.cornerTopRight);
			g.drawRegion(GameCanvas.titleImages[0], 0, 0, GameCanvas.hudWidth, GameCanvas.hudHeight, 1, x - 4, y + h + 3, Colors.cornerBottomLeft);
			g.drawRegion(GameCanvas.titleImages[0], 0, 0, GameCanvas.hudWidth, GameCanvas.hudHeight, 3, x + w + 4, y + h + 3, Colors.cornerBottomRight);
			g.drawImage(GameCanvas.titleImages[1], x + w / 2, y - 4, Colors.iconTop);
		}
	}

	/**
	 * Only screens without touch get this bar: a black strip of titleBarHeight + 1 pixels at the
	 * bottom, with a one-pixel grey line one pixel below its top. For example, screenHeight 320
	 * puts the strip at 296 and the line at 297.
	 */
	public static void drawStatusBar(ScaledGraphics g) {
		if (!GameCanvas.touchEnabled) {
			g.setColor(0);
			g.fillRect(0, GameCanvas.screenHeight - titleBarHeight, GameCanvas.screenWidth, titleBarHeight + 1);
			g.setColor(8947848);
			g.fillRect(0, GameCanvas.screenHeight - (titleBarHeight - 1), GameCanvas.screenWidth, 1);
		}
	}

	/**
	 * Equivalent to fillPanel followed by drawFrame. The fill comes first so the outlines stay on
	 * top, and the innermost outline falls inside the filled area.
	 */
	public static void drawPanel(int x, int y, int w, int h, ScaledGraphics g) {
		g.setColor(panelColor);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x - 2, y - 2, w + 3, h + 3);
		g.setColor(13948116);
		g.drawRect(x - 1, y - 1, w + 1, h + 1);
		g.setColor(5720393);
		g.drawRect(x, y, w - 1, h - 1);
		if (GameCanvas.touchEnabled) {
			g.drawImage(GameCanvas.titleImages[0], x - 4, y - 3, 20);
			g.drawRegion(GameCanvas.titleImages[0], 0, 0, GameCanvas.hudWidth, GameCanvas.hudHeight, 2, x + w + 4, y - 3, Colors.cornerTopRight);
			g.drawRegion(GameCanvas.titleImages[0], 0, 0, GameCanvas.hudWidth, GameCanvas.hudHeight, 1, x - 4, y + h + 3, Colors.cornerBottomLeft);
			g.drawRegion(GameCanvas.titleImages[0], 0, 0, GameCanvas.hudWidth, GameCanvas.hudHeight, 3, x + w + 4, y + h + 3, Colors.cornerBottomRight);
			g.drawImage(GameCanvas.titleImages[1], x + w / 2, y - 4, Colors.iconTop);
		}
	}

	/**
	 * Without touch, captions are plain text at the left, centre and right. With touch, each
	 * non-empty caption becomes a tab, shown active when PlayScreen.touchedSoftkey is 0, 1 or 2. A
	 * widget with positive left and top paints itself instead.
	 */
	public static void drawItemSlots(ScaledGraphics g, UiWidget left, UiWidget mid, UiWidget right) {
		BitmapFont small = GameCanvas.touchEnabled ? BitmapFont.titleFont : BitmapFont.labelFont;
		// Touch screens use titleFont and shift captions 3 pixels down instead of 1.
		int yOffset = GameCanvas.touchEnabled ? 3 : 1;
		if (!GameCanvas.touchEnabled) {
                    // Caption y is screenHeight - softkeyHeight + 4 + yOffset. For example,
                    // screenHeight 320 and softkeyHeight 20 give 305 without touch and 307 with
                    // it.
                    if (left != null) small.drawText(g, left.caption, 5, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 4 + yOffset, 0);
                    if (mid != null) small.drawText(g, mid.caption, GameCanvas.centerX, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 4 + yOffset, 2);
                    if (right != null) {
			// Without touch, an image on the right widget replaces its caption and is placed 5
			// pixels from the right edge and 11 from the bottom.
			if (right.image != null) {
                            g.drawImage(right.image, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 11, 10);
			} else {
                            small.drawText(g, right.caption, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 4 + yOffset, 1);
                        }
                    }
		} else {
                    // A caption that measures zero width draws nothing, not even an inactive tab.
                    if (left != null && small.measureWidth(left.caption) > 0) {
                        if (left.left > 0 && left.top > 0) {
                            left.paint(g);
			} else {
                            // Tab images start at x 1, centerX - 35 and screenWidth - 71, with
                            // captions centred at 35, centerX and screenWidth - 35; every tab's
                            // top is one pixel below the softkey area's top.
                            if (PlayScreen.touchedSoftkey == 0) g.drawImage(Session.tabActive, 1, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1, 0);
                            else g.drawImage(Session.tabInactive, 1, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1, 0);
                            small.drawText(g, left.caption, 35, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 4 + yOffset, 2);
                        }
                    }

                    if (mid != null && small.measureWidth(mid.caption) > 0) {
                        if (mid.left > 0 && mid.top > 0) {
                            mid.paint(g);
			} else {
                            if (PlayScreen.touchedSoftkey == 1) g.drawImage(Session.tabActive, GameCanvas.centerX - 35, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1, 0);
                            else g.drawImage(Session.tabInactive, GameCanvas.centerX - 35, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1, 0);
                            small.drawText(g, mid.caption, GameCanvas.centerX, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 4 + yOffset, 2);
                        }
                    }

                    if (right != null && small.measureWidth(right.caption) > 0) {
			if (right.left > 0 && right.top > 0) {
                            right.paint(g);
			} else {
                            if (PlayScreen.touchedSoftkey == 2) g.drawImage(Session.tabActive, GameCanvas.screenWidth - 71, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1, 0);
                            else g.drawImage(Session.tabInactive, GameCanvas.screenWidth - 71, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 1, 0);
                            small.drawText(g, right.caption, GameCanvas.screenWidth - 35, GameCanvas.screenHeight - PlayScreen.softkeyHeight + 4 + yOffset, 2);
			}
                    }
		 }
	 }

	 /**
	  * Without an icon, the panel is exactly the given box. Lines are centred on x + w/2, starting
	  * at y + 20 minus one font height and stepping down by the font height. For example, y 100
	  * and height 10 put lines at 110, 120 and 130.
	  */
	 public final void drawDialog(ScaledGraphics g, int x, int y, int w, int h, String[] lines, Image icon) {
		if (icon == null) {
                    drawPanel(x, y, w, h, g);
                    int textY = y + 20 - BitmapFont.labelFont.getHeight();
                    for (int i = 0; i < lines.length; ++i) {
                        BitmapFont.labelFont.drawText(g, lines[i], x + w / 2, textY, 2);
                        textY += BitmapFont.labelFont.getHeight();
                    }
                    return;
                }

		// With an icon, the panel grows upward by the icon's height while its bottom edge stays at
		// y + h, and the text moves up by the same amount.
		drawPanel(x, y - icon.getHeight(), w, h + icon.getHeight(), g);
		// The icon is centred horizontally in the panel, 4 pixels above the original box's
		// mid-height, with anchor 33.
		g.drawImage(icon, x + w / 2, y + h / 2 - 4, 33);
		int textY = y + 20 - BitmapFont.labelFont.getHeight();

		for (int i = 0; i < lines.length; ++i) {
			BitmapFont.labelFont.drawText(g, lines[i], x + w / 2, textY - icon.getHeight(), 2);
			textY += BitmapFont.labelFont.getHeight();
		}
	}

	/**
	 * Fills with titleColor only; unlike drawPanel, no outline is drawn.
	 */
	public static void fillHeader(int x, int y, int w, int h, ScaledGraphics g) {
		g.setColor(titleColor);
		g.fillRect(x, y, w, h);
	}

	public static void fillPanel(int x, int y, int w, int h, ScaledGraphics g) {
		g.setColor(panelColor);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Builds a bar from 29 by 27 tiles of Session.panelSheet: a left cap at x, a right cap at x +
	 * w - 29, a middle tile at x + w - 58, and (w - 58) / 29 more middle tiles from x + 29. The
	 * fixed middle tile covers any remainder, e.g. w 145 gives fillers at x+29, x+58 and x+87, the
	 * last overlapping it. highlight switches to tiles at sheet y 81, 108 and 135 instead of 0, 27
	 * and 54.
	 */
	public static void drawTiledBar(ScaledGraphics g, boolean highlight, int x, int y, int w, int centerX, int textY, String label) {
		g.setColor(0);
		if (highlight) {
			g.drawRegion(Session.panelSheet, 0, 81, 29, 27, 0, x, y, 0);
			g.drawRegion(Session.panelSheet, 0, 135, 29, 27, 0, x + w - 29, y, 0);
			g.drawRegion(Session.panelSheet, 0, 108, 29, 27, 0, x + w - 58, y, 0);
			for (int i = 0; i < (w - 58) / 29; ++i) {
				g.drawRegion(Session.panelSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
			}
		} else {
			g.drawRegion(Session.panelSheet, 0, 0, 29, 27, 0, x, y, 0);
			g.drawRegion(Session.panelSheet, 0, 54, 29, 27, 0, x + w - 29, y, 0);
			g.drawRegion(Session.panelSheet, 0, 27, 29, 27, 0, x + w - 58, y, 0);
			for (int i = 0; i < (w - 58) / 29; ++i) {
				g.drawRegion(Session.panelSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
			}
		}
		BitmapFont.labelFont.drawText(g, label, centerX, textY, 0);
	}

	/**
	 * Tiles exactly as drawTiledBar, then clips to a box inset 3 from the left and 1 from the top,
	 * w - 4 by h - 4, before drawing the label. The clip stays set after return, so callers must
	 * reset it before drawing elsewhere.
	 */
	public static void drawTiledBarFramed(ScaledGraphics g, boolean highlight, int x, int y, int w, int h, int centerX, int textY, String label) {
		g.setColor(0);
		if (highlight) {
			g.drawRegion(Session.panelSheet, 0, 81, 29, 27, 0, x, y, 0);
			g.drawRegion(Session.panelSheet, 0, 135, 29, 27, 0, x + w - 29, y, 0);
			g.drawRegion(Session.panelSheet, 0, 108, 29, 27, 0, x + w - 58, y, 0);
			for (int i = 0; i < (w - 58) / 29; ++i) {
				g.drawRegion(Session.panelSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
			}
		} else {
			g.drawRegion(Session.panelSheet, 0, 0, 29, 27, 0, x, y, 0);
			g.drawRegion(Session.panelSheet, 0, 54, 29, 27, 0, x + w - 29, y, 0);
			g.drawRegion(Session.panelSheet, 0, 27, 29, 27, 0, x + w - 58, y, 0);
			for (int i = 0; i < (w - 58) / 29; ++i) {
				g.drawRegion(Session.panelSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
			}
		}

		g.setClip(x + 3, y + 1, w - 4, h - 4);
		BitmapFont.labelFont.drawText(g, label, centerX, textY, 0);
	}

}
