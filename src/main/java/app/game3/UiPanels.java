package app.game3;

import javax.microedition.lcdui.Image;

/**
 * Static helpers for panels, banners and the bottom HUD bar.
 */
public final class UiPanels {
	// UI colors and bottom bar height
	public static int panelColor = 6562304;
	public static int highlightColor = 9581056;
	public static int borderColor = 3937280;
	public static int whiteColor = 16777215;
	public static int accentColor = 15224576;
	public static int titleHeight = 24;

	/**
	 * Three one-pixel rings, outermost first. drawRect spans width+1 pixels, so with width 100 the
	 * inner ring spans x..x+99, the middle x-1..x+100 and the outer x-2..x+101.
	 */
	public static void drawFrame(int x, int y, int width, int height, CanvasGraphics g) {
		// outer border (black)
		g.setColor(0);
		g.drawRect(x - 2, y - 2, width + 3, height + 3);
		// window main border (light grey)
		g.setColor(13948116);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
		// inner panel border (grey)
		g.setColor(5720393);
		g.drawRect(x, y, width - 1, height - 1);

		// Corner decorations appear only on pointer devices. One image region is reused with
		// transforms 2, 1 and 3 for the other three corners.
		if (GameScreen.touchEnabled) {
			// corner icons
			g.drawImage(GameScreen.pointerIcons[0], x - 4, y - 3, 20);
			g.drawImageRegion(GameScreen.pointerIcons[0], 0, 0, GameScreen.tileHeight, GameScreen.tileWidth, 2, x + width + 4, y - 3, Palette.cornerTopRight);
			g.drawImageRegion(GameScreen.pointerIcons[0], 0, 0, GameScreen.tileHeight, GameScreen.tileWidth, 1, x - 4, y + height + 3, Palette.cornerBottomLeft);
			g.drawImageRegion(GameScreen.pointerIcons[0], 0, 0, GameScreen.tileHeight, GameScreen.tileWidth, 3, x + width + 4, y + height + 3, Palette.cornerBottomRight);
			g.drawImage(GameScreen.pointerIcons[1], x + width / 2, y - 4, Palette.arrowColor);
		}
	}

	/**
	 * Only non-pointer screens get this bar. It is titleHeight+1 tall, with a one-pixel line one
	 * row below its top.
	 */
	public static void drawTitleBar(CanvasGraphics g) {
		if (!GameScreen.touchEnabled) {
			g.setColor(0);
			g.fillRect(0, GameScreen.screenHeight - titleHeight, GameScreen.screenWidth, titleHeight + 1);
			g.setColor(8947848);
			g.fillRect(0, GameScreen.screenHeight - (titleHeight - 1), GameScreen.screenWidth, 1);
		}
	}

	/**
	 * Same rings as drawFrame, but the interior is filled first so the borders paint over the
	 * fill's edge.
	 */
	public static void fillPanel(int x, int y, int width, int height, CanvasGraphics g) {
		g.setColor(panelColor);
		g.fillRect(x, y, width, height);

		// outer border (black)
		g.setColor(0);
		g.drawRect(x - 2, y - 2, width + 3, height + 3);
		// window main border (light grey)
		g.setColor(13948116);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
		// inner panel border (grey)
		g.setColor(5720393);
		g.drawRect(x, y, width - 1, height - 1);

		if (GameScreen.touchEnabled) {
			g.drawImage(GameScreen.pointerIcons[0], x - 4, y - 3, 20);
			g.drawImageRegion(GameScreen.pointerIcons[0], 0, 0, GameScreen.tileHeight, GameScreen.tileWidth, 2, x + width + 4, y - 3, Palette.cornerTopRight);
			g.drawImageRegion(GameScreen.pointerIcons[0], 0, 0, GameScreen.tileHeight, GameScreen.tileWidth, 1, x - 4, y + height + 3, Palette.cornerBottomLeft);
			g.drawImageRegion(GameScreen.pointerIcons[0], 0, 0, GameScreen.tileHeight, GameScreen.tileWidth, 3, x + width + 4, y + height + 3, Palette.cornerBottomRight);
			g.drawImage(GameScreen.pointerIcons[1], x + width / 2, y - 4, Palette.arrowColor);
		}
	}

	/**
	 * Built from 29x27 pieces: a left cap at x, a right cap at x+width-29, one middle piece at
	 * x+width-58, and (width-58)/29 middle pieces from x+29. With width 145 the pieces land at 0,
	 * 116, 87 and 29, 58, 87. Below 58 the loop draws nothing. Highlighted pieces come from sheet
	 * rows 81 to 135, plain ones from 0 to 54.
	 */
	public static void drawBanner(CanvasGraphics g, boolean highlighted, int x, int y, int width, int x2, int y2, String text) {
		g.setColor(0);
		if (highlighted) {
			g.drawImageRegion(Session.bannerSheet, 0, 81, 29, 27, 0, x, y, 0);
			g.drawImageRegion(Session.bannerSheet, 0, 135, 29, 27, 0, x + width - 29, y, 0);
			g.drawImageRegion(Session.bannerSheet, 0, 108, 29, 27, 0, x + width - 58, y, 0);
			for (int i = 0; i < (width - 58) / 29; i++)
				g.drawImageRegion(Session.bannerSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
		} else {
			g.drawImageRegion(Session.bannerSheet, 0, 0, 29, 27, 0, x, y, 0);
			g.drawImageRegion(Session.bannerSheet, 0, 54, 29, 27, 0, x + width - 29, y, 0);
			g.drawImageRegion(Session.bannerSheet, 0, 27, 29, 27, 0, x + width - 58, y, 0);
			for (int i = 0; i < (width - 58) / 29; i++)
				g.drawImageRegion(Session.bannerSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
		}
		// Text is placed at x2, y2, independent of the banner position.
		BitmapFont.fontShadow.drawString(g, text, x2, y2, 0);
	}

	/**
	 * Non-pointer screens get bare labels. Pointer screens draw a button image behind each label
	 * that has nonzero width, using the selected image when hitZone matches the slot.
	 */
	public static void drawHudSlots(CanvasGraphics g, MenuItem left, MenuItem center, MenuItem right) {
		BitmapFont font = (GameScreen.touchEnabled ? BitmapFont.fontTitle : BitmapFont.fontShadow);
		int yOffset = (GameScreen.touchEnabled ? 3 : 1);
		if (!GameScreen.touchEnabled) {
			// non-touch: only paint active HUD slot labels
			if (left != null)
				font.drawString(g, left.label, 5, GameScreen.screenHeight - GameHud.buttonHeight + 4 + yOffset, 0);
			if (center != null)
				font.drawString(g, center.label, GameScreen.halfScreenWidth, GameScreen.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
			if (right != null) {
				// On non-pointer screens a right item with an icon shows the icon instead of its
				// label.
				if (right.icon != null)
					g.drawImage(right.icon, GameScreen.screenWidth - 5, GameScreen.screenHeight - 11, 10);
				else
					font.drawString(g, right.label, GameScreen.screenWidth - 5, GameScreen.screenHeight - GameHud.buttonHeight + 4 + yOffset, 1);
			}
			return;
		}
		if (left != null && font.measureWidth(left.label) > 0) {
			// An item paints itself only when both x and y are positive. Otherwise it falls back
			// to the fixed slot.
			if (left.x > 0 && left.y > 0) {
				// item has its own position
				left.paint(g);
			} else {
				if (GameHud.hitZone == 0)
					g.drawImage(Session.selectImage, 1, GameScreen.screenHeight - GameHud.buttonHeight + 1, 0);
				else
					g.drawImage(Session.plainImage, 1, GameScreen.screenHeight - GameHud.buttonHeight + 1, 0);
				font.drawString(g, left.label, 35, GameScreen.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
			}
		}
		if (center != null && font.measureWidth(center.label) > 0) {
			if (center.x > 0 && center.y > 0) {
				// item has its own position
				center.paint(g);
			} else {
				if (GameHud.hitZone == 1)
					g.drawImage(Session.selectImage, GameScreen.halfScreenWidth - 35, GameScreen.screenHeight - GameHud.buttonHeight + 1, 0);
				else
					g.drawImage(Session.plainImage, GameScreen.halfScreenWidth - 35, GameScreen.screenHeight - GameHud.buttonHeight + 1, 0);
				font.drawString(g, center.label, GameScreen.halfScreenWidth, GameScreen.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
			}
		}
		if (right != null && font.measureWidth(right.label) > 0) {
			if (right.x > 0 && right.y > 0) {
				// item has its own position
				right.paint(g);
			} else {
				// The right button starts 71 pixels from the right edge, with its label centred 35
				// pixels in.
				if (GameHud.hitZone == 2)
					g.drawImage(Session.selectImage, GameScreen.screenWidth - 71, GameScreen.screenHeight - GameHud.buttonHeight + 1, 0);
				else
					g.drawImage(Session.plainImage, GameScreen.screenWidth - 71, GameScreen.screenHeight - GameHud.buttonHeight + 1, 0);
				font.drawString(g, right.label, GameScreen.screenWidth - 35, GameScreen.screenHeight - GameHud.buttonHeight + 4 + yOffset, 2);
			}
		}
	}
	
	/**
	 * With a title image, the panel grows upward by the title height and the text lines move up by
	 * the same amount.
	 */
	public final void drawMessageBox(CanvasGraphics g, int x, int y, int width, int height, String[] lines, Image title) {
		if (title == null) {
			UiPanels.fillPanel(x, y, width, height, g);
			// The first line sits at y+20 minus one line height. Each later line is one line
			// height lower.
			int n = y + 20 - BitmapFont.fontShadow.getLineHeight();
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.fontShadow.drawString(g, lines[i], x + width / 2, n, 2);
				n += BitmapFont.fontShadow.getLineHeight();
			}
		} else {
			UiPanels.fillPanel(x, y - title.getHeight(), width, height + title.getHeight(), g);
			g.drawImage(title, x + width / 2, y + height / 2 - 4, 33);
			int n = y + 20 - BitmapFont.fontShadow.getLineHeight();
			for (int i = 0; i < lines.length; i++) {
				BitmapFont.fontShadow.drawString(g, lines[i], x + width / 2, n - title.getHeight(), 2);
				n += BitmapFont.fontShadow.getLineHeight();
			}
		}
	}

	public static void fillBorderArea(int x, int y, int w, int h, CanvasGraphics g) {
		g.setColor(highlightColor);
		g.fillRect(x, y, w, h);
	}

	public static void fillPanelBackground(int x, int y, int w, int h, CanvasGraphics g) {
		g.setColor(panelColor);
		g.fillRect(x, y, w, h);
	}

	public static void drawBannerWithBorder(CanvasGraphics g, boolean highlighted, int x, int y, int width, int height, int x2, int y2, String text) {
		g.setColor(0);
		if (highlighted) {
			g.drawImageRegion(Session.bannerSheet, 0, 81, 29, 27, 0, x, y, 0); // LeftBanner (highlighted)
			g.drawImageRegion(Session.bannerSheet, 0, 135, 29, 27, 0, x + width - 29, y, 0); // RightBanner (highlighted)
			g.drawImageRegion(Session.bannerSheet, 0, 108, 29, 27, 0, x + width - 58, y, 0); // Banner (highlighted)
			for (int n1 = 0; n1 < (width - 58) / 29; n1++)
				g.drawImageRegion(Session.bannerSheet, 0, 108, 29, 27, 0, x + 29 + n1 * 29, y, 0);
		} else {
			g.drawImageRegion(Session.bannerSheet, 0, 0, 29, 27, 0, x, y, 0); // LeftBanner
			g.drawImageRegion(Session.bannerSheet, 0, 54, 29, 27, 0, x + width - 29, y, 0); // RightBanner
			g.drawImageRegion(Session.bannerSheet, 0, 27, 29, 27, 0, x + width - 58, y, 0); // Banner
			for (int n1 = 0; n1 < (width - 58) / 29; n1++)
				g.drawImageRegion(Session.bannerSheet, 0, 27, 29, 27, 0, x + 29 + n1 * 29, y, 0);
		}
		// The clip stays in effect after this method returns.
		g.setClip(x + 3, y + 1, width - 4, height - 4);
		BitmapFont.fontShadow.drawString(g, text, x2, y2, 0);
	}

}
