/*
 * Static helpers draw framed panels, the bottom soft-key row, tiled buttons and message boxes onto
 * a ScaledGraphics, using colours and a bar height set when the class loads. Frames are three
 * nested rectangles, and on touch screens they gain corner and top decorations cut from
 * GameScreen.bannerImages. Buttons and panels are tiled from 29×27 pieces of World.buttonSheet,
 * with separate sheet rows for the pressed and unpressed states. drawMessageBox builds on
 * drawFilledFrame, and drawSlotRow on BitmapFont and the tab images.
 */
package game2;

import javax.microedition.lcdui.Image;

public final class PanelDrawer {
   /**
    * Fill used by drawFilledFrame and fillBackground.
    */
   public static int colorFill;
   public static int colorWhite;
   public static int colorShadow;
   public static int colorFrame;
   /**
    * Height of the bottom strip drawn by drawTitleBar.
    */
   public static int titleHeight;
   public static int colorHighlight;

   /**
    * Each rectangle sits one pixel further out and is two units larger than the one inside it, so
    * the three lines nest around the box.
    */
   public static void drawFrame(int x, int y, int width, int height, ScaledGraphics g) {
      g.setColor(0);
      g.drawRect(x - 2, y - 2, width + 3, height + 3);
      g.setColor(13948116);
      g.drawRect(x - 1, y - 1, width + 1, height + 1);
      g.setColor(5720393);
      g.drawRect(x, y, width - 1, height - 1);
      // On touch screens, one region of bannerImages[0] is placed at all four corners, with a
      // different transform argument for each of the three corners other than top-left.
      // bannerImages[1] is placed at the middle of the top edge.
      if (GameScreen.touchEnabled) {
         g.drawImage(GameScreen.bannerImages[0], x - 4, y - 3, 20);
         g.drawRegion(GameScreen.bannerImages[0], 0, 0, GameScreen.bannerWidth, GameScreen.coinWidth, 2, x + width + 4, y - 3, Palette.primaryColor);
         g.drawRegion(GameScreen.bannerImages[0], 0, 0, GameScreen.bannerWidth, GameScreen.coinWidth, 1, x - 4, y + height + 3, Palette.anchorBottomLeft);
         g.drawRegion(GameScreen.bannerImages[0], 0, 0, GameScreen.bannerWidth, GameScreen.coinWidth, 3, x + width + 4, y + height + 3, Palette.tertiaryColor);
         g.drawImage(GameScreen.bannerImages[1], x + width / 2, y - 4, Palette.textColor);
      }

   }

   /**
    * Draws only on non-touch screens. With titleHeight 24 and a 320-pixel screen, the black strip
    * starts at y 296 and the one-pixel line at y 297.
    */
   public static void drawTitleBar(ScaledGraphics g) {
      if (!GameScreen.touchEnabled) {
         g.setColor(0);
         g.fillRect(0, GameScreen.screenHeight - titleHeight, GameScreen.screenWidth, titleHeight + 1);
         g.setColor(8947848);
         g.fillRect(0, GameScreen.screenHeight - (titleHeight - 1), GameScreen.screenWidth, 1);
      }

   }

   /**
    * Fills before drawing the border so the border stays on top of the fill.
    */
   public static void drawFilledFrame(int x, int y, int width, int height, ScaledGraphics g) {
      g.setColor(colorFill);
      g.fillRect(x, y, width, height);
      g.setColor(0);
      g.drawRect(x - 2, y - 2, width + 3, height + 3);
      g.setColor(13948116);
      g.drawRect(x - 1, y - 1, width + 1, height + 1);
      g.setColor(5720393);
      g.drawRect(x, y, width - 1, height - 1);
      if (GameScreen.touchEnabled) {
         g.drawImage(GameScreen.bannerImages[0], x - 4, y - 3, 20);
         g.drawRegion(GameScreen.bannerImages[0], 0, 0, GameScreen.bannerWidth, GameScreen.coinWidth, 2, x + width + 4, y - 3, Palette.primaryColor);
         g.drawRegion(GameScreen.bannerImages[0], 0, 0, GameScreen.bannerWidth, GameScreen.coinWidth, 1, x - 4, y + height + 3, Palette.anchorBottomLeft);
         g.drawRegion(GameScreen.bannerImages[0], 0, 0, GameScreen.bannerWidth, GameScreen.coinWidth, 3, x + width + 4, y + height + 3, Palette.tertiaryColor);
         g.drawImage(GameScreen.bannerImages[1], x + width / 2, y - 4, Palette.textColor);
      }

   }

   /**
    * Left cap at x, right cap at x+width-29 and middle tiles between them. The pressed state takes
    * sheet rows at y 81, 108 and 135; the unpressed state takes rows 0, 27 and 54.
    */
   public static void drawButton(ScaledGraphics g, boolean pressed, int x, int y, int width, int textX, int textY, String text) {
      g.setColor(0);
      int i;
      if (pressed) {
         g.drawRegion(World.buttonSheet, 0, 81, 29, 27, 0, x, y, 0);
         g.drawRegion(World.buttonSheet, 0, 135, 29, 27, 0, x + width - 29, y, 0);
         g.drawRegion(World.buttonSheet, 0, 108, 29, 27, 0, x + width - 58, y, 0);

         // The loop draws (width-58)/29 tiles starting at x+29, and the extra tile at x+width-58
         // covers the remainder. For width 100, tiles land at x+29, x+42 and then the right cap at
         // x+71, leaving no gap.
         for(i = 0; i < (width - 58) / 29; ++i) {
            g.drawRegion(World.buttonSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
         }
      } else {
         g.drawRegion(World.buttonSheet, 0, 0, 29, 27, 0, x, y, 0);
         g.drawRegion(World.buttonSheet, 0, 54, 29, 27, 0, x + width - 29, y, 0);
         g.drawRegion(World.buttonSheet, 0, 27, 29, 27, 0, x + width - 58, y, 0);

         for(i = 0; i < (width - 58) / 29; ++i) {
            g.drawRegion(World.buttonSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
         }
      }

      // Text goes at the caller's textX and textY and is not derived from the button box.
      BitmapFont.fallbackFont.drawText(g, text, textX, textY, 0);
   }

   /**
    * Null items are skipped. Text sits at screenHeight - buttonHeight + 4, plus 3 on touch screens
    * or 1 otherwise.
    */
   public static void drawSlotRow(ScaledGraphics g, MenuItem left, MenuItem middle, MenuItem right) {
      BitmapFont font = GameScreen.touchEnabled ? BitmapFont.titleFont : BitmapFont.fallbackFont;
      int textOffset = GameScreen.touchEnabled ? 3 : 1;
      if (!GameScreen.touchEnabled) {
         if (left != null) {
            font.drawText(g, left.label, 5, GameScreen.screenHeight - GameScreen2.buttonHeight + 4 + textOffset, 0);
         }

         if (middle != null) {
            font.drawText(g, middle.label, GameScreen.centerX, GameScreen.screenHeight - GameScreen2.buttonHeight + 4 + textOffset, 2);
         }

         if (right != null) {
            if (right.icon != null) {
               g.drawImage(right.icon, GameScreen.screenWidth - 5, GameScreen.screenHeight - 11, 10);
            } else {
               font.drawText(g, right.label, GameScreen.screenWidth - 5, GameScreen.screenHeight - GameScreen2.buttonHeight + 4 + textOffset, 1);
            }
         }
      } else {
         // On touch screens, a label with zero measured width draws nothing. An item with positive
         // x and y paints itself; otherwise a tab image is drawn, the selected version when
         // selectedButton matches the slot number (0 left, 1 middle, 2 right).
         if (left != null && font.measureWidth(left.label) > 0) {
            if (left.x > 0 && left.y > 0) {
               left.paint(g);
            } else {
               if (GameScreen2.selectedButton == 0) {
                  g.drawImage(World.selectedTabImage, 1, GameScreen.screenHeight - GameScreen2.buttonHeight + 1, 0);
               } else {
                  g.drawImage(World.tabImage, 1, GameScreen.screenHeight - GameScreen2.buttonHeight + 1, 0);
               }

               // Each label is about 35 pixels right of its tab's left edge: tabs start at 1,
               // centerX-35 and screenWidth-71, and labels sit at 35, centerX and screenWidth-35.
               font.drawText(g, left.label, 35, GameScreen.screenHeight - GameScreen2.buttonHeight + 4 + textOffset, 2);
            }
         }

         if (middle != null && font.measureWidth(middle.label) > 0) {
            if (middle.x > 0 && middle.y > 0) {
               middle.paint(g);
            } else {
               if (GameScreen2.selectedButton == 1) {
                  g.drawImage(World.selectedTabImage, GameScreen.centerX - 35, GameScreen.screenHeight - GameScreen2.buttonHeight + 1, 0);
               } else {
                  g.drawImage(World.tabImage, GameScreen.centerX - 35, GameScreen.screenHeight - GameScreen2.buttonHeight + 1, 0);
               }

               font.drawText(g, middle.label, GameScreen.centerX, GameScreen.screenHeight - GameScreen2.buttonHeight + 4 + textOffset, 2);
            }
         }

         if (right != null && font.measureWidth(right.label) > 0) {
            if (right.x > 0 && right.y > 0) {
               right.paint(g);
            } else {
               if (GameScreen2.selectedButton == 2) {
                  g.drawImage(World.selectedTabImage, GameScreen.screenWidth - 71, GameScreen.screenHeight - GameScreen2.buttonHeight + 1, 0);
               } else {
                  g.drawImage(World.tabImage, GameScreen.screenWidth - 71, GameScreen.screenHeight - GameScreen2.buttonHeight + 1, 0);
               }

               font.drawText(g, right.label, GameScreen.screenWidth - 35, GameScreen.screenHeight - GameScreen2.buttonHeight + 4 + textOffset, 2);
            }
         }
      }

   }

   /**
    * Lines are centred on x+width/2. The first sits at y+20 minus one line height and each next
    * line one line height lower, so a 12-pixel font puts three lines at y+8, y+20 and y+32.
    */
   public final void drawMessageBox(ScaledGraphics g, int x, int y, int width, int height, String[] lines, Image image) {
      int lineIndex;
      if (image == null) {
         drawFilledFrame(x, y, width, height, g);
         int lineY = y + 20 - BitmapFont.fallbackFont.getLineHeight();

         for(lineIndex = 0; lineIndex < lines.length; lineY += BitmapFont.fallbackFont.getLineHeight()) {
            BitmapFont.fallbackFont.drawText(g, lines[lineIndex], x + width / 2, lineY, 2);
            ++lineIndex;
         }
      } else {
         // With an image, the frame grows upward by the image height, the image is placed 4 pixels
         // above the box's vertical middle, and each line is raised by the image height.
         drawFilledFrame(x, y - image.getHeight(), width, height + image.getHeight(), g);
         g.drawImage(image, x + width / 2, y + height / 2 - 4, 33);
         int lineY = y + 20 - BitmapFont.fallbackFont.getLineHeight();

         for(lineIndex = 0; lineIndex < lines.length; lineY += BitmapFont.fallbackFont.getLineHeight()) {
            BitmapFont.fallbackFont.drawText(g, lines[lineIndex], x + width / 2, lineY - image.getHeight(), 2);
            ++lineIndex;
         }
      }

   }

   public static void fillShade(int x, int y, int width, int height, ScaledGraphics g) {
      g.setColor(colorShadow);
      g.fillRect(x, y, width, height);
   }

   public static void fillBackground(int x, int y, int width, int height, ScaledGraphics g) {
      g.setColor(colorFill);
      g.fillRect(x, y, width, height);
   }

   /**
    * height is used only for the clip, which cuts text to the area from x+3, y+1, width-4 wide and
    * height-4 tall.
    */
   public static void drawPanel(ScaledGraphics g, boolean pressed, int x, int y, int width, int height, int textX, int textY, String text) {
      g.setColor(0);
      int i;
      if (pressed) {
         g.drawRegion(World.buttonSheet, 0, 81, 29, 27, 0, x, y, 0);
         g.drawRegion(World.buttonSheet, 0, 135, 29, 27, 0, x + width - 29, y, 0);
         g.drawRegion(World.buttonSheet, 0, 108, 29, 27, 0, x + width - 58, y, 0);

         for(i = 0; i < (width - 58) / 29; ++i) {
            g.drawRegion(World.buttonSheet, 0, 108, 29, 27, 0, x + 29 + i * 29, y, 0);
         }
      } else {
         g.drawRegion(World.buttonSheet, 0, 0, 29, 27, 0, x, y, 0);
         g.drawRegion(World.buttonSheet, 0, 54, 29, 27, 0, x + width - 29, y, 0);
         g.drawRegion(World.buttonSheet, 0, 27, 29, 27, 0, x + width - 58, y, 0);

         for(i = 0; i < (width - 58) / 29; ++i) {
            g.drawRegion(World.buttonSheet, 0, 27, 29, 27, 0, x + 29 + i * 29, y, 0);
         }
      }

      g.setClip(x + 3, y + 1, width - 4, height - 4);
      BitmapFont.fallbackFont.drawText(g, text, textX, textY, 0);
   }

   static {
      colorFill = 6562304;
      colorShadow = 9581056;
      colorFrame = 3937280;
      colorHighlight = 15224576;
      colorWhite = 16777215;
      titleHeight = 24;
      new SyncVector();
   }
}
