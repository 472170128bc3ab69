/*
 * Runs a horizontal strip of square buttons along the bottom of the screen. The strip scrolls with
 * keys and can be dragged or flung by touch; choosing a button fires its action. setItems lays out
 * a new set and resets the scroll. Each frame, handleInput turns keys and pointer state into a
 * selection and a scroll target, updateScroll eases the drawn offset toward that target and fires
 * a chosen button after a short delay, and paintMenu draws at that offset. The scroll offsets and
 * limit are static, so every instance shares them.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Listener {
   /**
    * Index of the highlighted button, or -1 for none. Pointer devices start at -1, and any drag
    * movement sets it back to -1.
    */
   public int selectedIndex;
   public boolean active;
   /**
    * Grace countdown, decremented once per handleInput; while it is above zero, a release outside
    * the strip does not close the menu.
    */
   public byte pendingTicks;
   /**
    * When set, closing by key or soft key sends the selected index for Game.selectedNpc and then
    * clears the flag.
    */
   public boolean confirmed;
   private SyncVector items;
   /**
    * Width of the touch zone measured from startX: the strip width less one, capped at screenWidth
    * - 2.
    */
   private int maxOffset;
   /**
    * Target offset in pixels, kept between 0 and maxScroll.
    */
   private static int scrollPos;
   /**
    * Offset actually drawn. It eases toward scrollPos, but during a drag it follows the finger, so
    * it can briefly pass 0 or maxScroll.
    */
   private static int smoothScroll;
   /**
    * Easing remainder in sixteenths of a pixel.
    */
   private int scrollAccum;
   private int scrollVelocity;
   /**
    * Fling speed in hundredths of a pixel per tick.
    */
   private int flingVelocity;
   /**
    * Ticks left before the selected button fires: 2 after a fire key, 10 after a tap, 1 after a
    * long press.
    */
   private int pauseTicks;
   /**
    * Pointer x where the drag began, or -1000 once a long press or tap has chosen a tile, so it
    * can no longer match a real x.
    */
   private int dragStart;
   private int dragTicks;
   private boolean dragging;
   /**
    * True when the touch began during a fling; such a touch only stops the fling and never
    * selects.
    */
   private boolean flinging;
   private int startX;
   private int bottomY;
   private int itemSize;
   private int itemsY;
   private int itemHeight;
   boolean closing;
   private static Image itemImage;
   private static Image selectedImage;
   private static String itemImagePath;
   private static String selectedImagePath;
   private static int fadeTimer;
   /**
    * Close button on the bottom bar, built only on devices without a pointer.
    */
   private Button softKeyAction = GameScreen.hasPointer ? null : new Button(StringConstants.closeLabel, 0, GameScreen.screenWidth - 71, GameScreen.screenHeight - BaseScreen.barHeight + 1);
   private Button fireAction = new Button(StringConstants.selectLabel, 0);
   /**
    * Rebuilt on each handleInput; in flag-edit mode it is a remove button for the selected entry,
    * used by the next fire key.
    */
   private Button pendingAction = null;
   /**
    * The last three pointer x samples of a drag, newest first.
    */
   private int[] pointerHistory;
   /**
    * Largest scrollPos: the strip width minus the screen width, never below 0.
    */
   private static int maxScroll;

   static {
      // The image paths must be filled before the images load.
      initStrings();
      itemImage = GameScreen.loadImage(itemImagePath);
      selectedImage = GameScreen.loadImage(selectedImagePath);
      // missing art (the loader's 1-pixel placeholder): blank tiles, the selected one grey
      if (itemImage.getWidth() <= 1) itemImage = Image.createImage(58, 58);
      if (selectedImage.getWidth() <= 1) {
          selectedImage = Image.createImage(58, 58);
          javax.microedition.lcdui.Graphics grey = selectedImage.getGraphics();
          grey.setColor(0x999999);
          grey.fillRect(0, 0, 58, 58);
      }
      new SyncVector();
   }

   public ScrollMenu() {
      this.pointerHistory = new int[3];
   }

   /**
    * Runs once per tick and advances, in this order, the fling, the easing, the slide-in, the fade
    * and the delayed selection.
    */
   public final void updateScroll() {
      if (this.flingVelocity != 0 && !this.dragging) {
         // Example: a fling of 1000 moves 10 px, then 900 moves 9 and 810 moves 8, until the speed
         // drops under 100 in magnitude and stops.
         scrollPos += this.flingVelocity / 100;
         // When the target is clamped at an edge, smoothScroll is left alone so the easing below
         // glides it back.
         if (scrollPos < 0) {
            scrollPos = 0;
         } else if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
         } else {
            smoothScroll = scrollPos;
         }

         this.flingVelocity = this.flingVelocity * 9 / 10;
         if (this.flingVelocity < 100 && this.flingVelocity > -100) {
            this.flingVelocity = 0;
         }
      }

      if (smoothScroll != scrollPos && !this.dragging) {
         // The shift binds after the subtraction, so this is four times the gap, and with >>4 each
         // tick covers about a quarter of it. A gap of 40 moves 10 px with nothing left over; a
         // gap of 30 moves 7 px and carries 8 sixteenths.
         this.scrollVelocity = scrollPos - smoothScroll << 2;
         this.scrollAccum += this.scrollVelocity;
         smoothScroll += this.scrollAccum >> 4;
         this.scrollAccum &= 15;
      }

      // Slides the strip up by half the remaining gap, at least 1 px: a gap of 20 goes 10, 5, 3,
      // 2, 1, 0.
      if (this.itemsY > this.bottomY) {
         int step;
         if ((step = this.itemsY - this.bottomY >> 1) <= 0) {
            step = 1;
         }

         this.itemsY -= step;
      }

      // Halves each tick: 50, 25, 12, 6, 3, 1, 0.
      if (fadeTimer != 0 && (fadeTimer >>= 1) < 0) {
         fadeTimer = 0;
      }

      // While the delay runs, flag-edit mode is kept off. At zero the menu goes inactive and the
      // selected button, if any, dispatches its action.
      if (this.pauseTicks > 0) {
         --this.pauseTicks;
         Game.flagEditMode = false;
         if (this.pauseTicks == 0) {
            this.active = false;
            Button selected;
            if (this.selectedIndex >= 0 && (selected = (Button)this.items.elementAt(this.selectedIndex)) != null) {
               selected.dispatchAction();
            }
         }
      }

   }

   /**
    * Any exception is printed and the rest of the frame is skipped.
    */
   public final void paintMenu(ScaledGraphics graphics) {
      try {
         // Clears any earlier translation, then shifts the origin left by smoothScroll so the
         // tiles scroll.
         graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
         graphics.translate(-smoothScroll, 0);
         int index;
         String[] lines;
         int textY;
         // The key layout is the same as the pointer layout, only drawn 23 px higher.
         if (GameScreen.hasPointer) {
            for(index = 0; index < this.items.size(); ++index) {
               if (index == this.selectedIndex) {
                  graphics.drawImage(selectedImage, this.startX + index * this.itemSize + 1, this.itemsY + 1, 0);
               } else {
                  graphics.drawImage(itemImage, this.startX + index * this.itemSize + 1, this.itemsY + 1, 0);
               }

               if ((lines = ((Button)this.items.elementAt(index)).lines) == null) {
                  lines = new String[]{((Button)this.items.elementAt(index)).text};
               }

               // Centers the label block at 14 px per line: two lines give itemsY + (60 - 28) / 2
               // + 1 = itemsY + 17.
               textY = this.itemsY + (this.itemHeight - lines.length * 14) / 2 + 1;

               for(int line = 0; line < lines.length; ++line) {
                  if (Game.flagEditMode) {
                     if (OptionMenu.getInstance().hasActiveFlag(lines[line])) {
                        // Labels of active flags blink, using the highlight font when frameCounter
                        // % 10 is 6 to 9.
                        if (GameScreen.frameCounter % 10 > 5) {
                           BitmapFont.highlightFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                        } else {
                           BitmapFont.normalFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                        }
                     } else {
                        BitmapFont.normalFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                     }
                  } else {
                     BitmapFont.normalFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                  }
               }
            }
         } else {
            for(index = 0; index < this.items.size(); ++index) {
               if (index == this.selectedIndex) {
                  graphics.drawImage(selectedImage, this.startX + index * this.itemSize + 1, this.itemsY + 1 - 23, 0);
               } else {
                  graphics.drawImage(itemImage, this.startX + index * this.itemSize + 1, this.itemsY + 1 - 23, 0);
               }

               if ((lines = ((Button)this.items.elementAt(index)).lines) == null) {
                  lines = new String[]{((Button)this.items.elementAt(index)).text};
               }

               textY = this.itemsY + (this.itemHeight - lines.length * 14) / 2 + 1 - 23;

               for(int line = 0; line < lines.length; ++line) {
                  if (Game.flagEditMode) {
                     if (OptionMenu.getInstance().hasActiveFlag(lines[line])) {
                        if (GameScreen.frameCounter % 10 > 5) {
                           BitmapFont.highlightFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                        } else {
                           BitmapFont.normalFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                        }
                     } else {
                        BitmapFont.normalFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                     }
                  } else {
                     BitmapFont.normalFont.drawText(graphics, lines[line], this.startX + index * this.itemSize + this.itemSize / 2 - 2, textY + line * 14, 2);
                  }
               }
            }
         }

         graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * An empty set only clears the overlay, the banner and the closing and confirmed flags; the
    * previous items and active state stay.
    */
   public final void setItems(SyncVector newItems) {
      this.closing = false;
      this.confirmed = false;
      Overlay.current = null;
      MessageBanner.clear();
      if (newItems.size() != 0) {
         this.items = newItems;
         this.itemSize = 60;
         this.itemHeight = 60;

         for(int index = 0; index < newItems.size(); ++index) {
            Button button;
            // Labels wider than the tile minus an 8 px margin (52 px) get wrapped lines.
            if (BitmapFont.normalFont.measureWidth((button = (Button)newItems.elementAt(index)).text) > this.itemSize - 8) {
               button.lines = BitmapFont.normalFont.wrapText(button.text, this.itemSize - 8);
            }
         }

         // Centers the strip: 3 tiles on 240 px start at (240 - 180) / 2 = 30. Five tiles would
         // start at -30, so they are pinned to 1 and scroll instead.
         this.startX = (GameScreen.screenWidth - newItems.size() * this.itemSize) / 2;
         if (this.startX <= 0) {
            this.startX = 1;
         }

         // Sits above the bottom bar; pointer devices lift it 3 px more.
         this.bottomY = GameScreen.screenHeight - this.itemHeight - (UiPainter.barHeight + 1);
         if (GameScreen.hasPointer) {
            this.bottomY -= 3;
         }

         this.itemsY = this.bottomY;
         this.active = true;
         this.selectedIndex = 0;
         // Example: 5 tiles on 240 px allow 300 - 240 = 60 px of scroll.
         maxScroll = this.items.size() * this.itemSize - GameScreen.screenWidth;
         if (maxScroll < 0) {
            maxScroll = 0;
         }

         scrollPos = 0;
         smoothScroll = 0;
         fadeTimer = 50;
         this.maxOffset = newItems.size() * this.itemSize - 1;
         if (this.maxOffset > GameScreen.screenWidth - 2) {
            this.maxOffset = GameScreen.screenWidth - 2;
         }

         if (GameScreen.hasPointer) {
            this.selectedIndex = -1;
         }

      }
   }

   /**
    * Same decoding and 16-bit check as in the options form; a mismatch gives the empty string.
    */
   private static String decodeString(byte[] encoded) {
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];

      int index;
      for(index = 0; index < length; ++index) {
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if (((encoded[length] & 255) << 8 | encoded[length + 1] & 255) != checksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Key moves come before the fire and close keys. Pointer input then becomes taps, long presses,
    * drags and flings.
    */
   public final void handleInput() {
      if (this.active) {
         if (this.pendingTicks > 0) {
            --this.pendingTicks;
         }

         boolean moved = false;
         // Keys 2 or 4 step back and keys 8 or 6 step forward, wrapping at both ends.
         if (!GameScreen.keyTapped[2] && !GameScreen.keyTapped[4]) {
            if (!GameScreen.keyTapped[8] && !GameScreen.keyTapped[6]) {
               // Runs the pending remove action if one is set, routing it to Game when Game is its
               // listener. Otherwise it arms a 2-tick delay, after which updateScroll fires the
               // selection.
               if (GameScreen.keyTapped[5]) {
                  if (this.pendingAction != null) {
                     if (this.pendingAction.actionId > 0) {
                        if (this.pendingAction.listener == Game.getInstance()) {
                           Game.getInstance().runAction(this.pendingAction.actionId, this.pendingAction.data);
                        } else {
                           this.onEvent(this.pendingAction.actionId, this.pendingAction.data);
                        }
                     }
                  } else {
                     this.pauseTicks = 2;
                  }
               } else if (GameScreen.keyTapped[12]) {
                  if (this.fireAction.actionId > 0) {
                     this.onEvent(this.fireAction.actionId, this.fireAction.data);
                  } else {
                     this.pauseTicks = 2;
                  }
               } else if (!this.closing && (GameScreen.keyTapped[13] || BaseScreen.isButtonPressed(this.softKeyAction))) {
                  this.active = false;
                  MessageBanner.clear();
                  if (this.confirmed) {
                     PacketSender.getInstance().sendByteTripleA((byte)1, Game.selectedNpc, GameScreen.scrollMenu.selectedIndex, 0);
                     this.confirmed = false;
                  }
               }
            } else {
               moved = true;
               ++this.selectedIndex;
               if (this.selectedIndex > this.items.size() - 1) {
                  this.selectedIndex = 0;
               }
            }
         } else {
            moved = true;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = this.items.size() - 1;
            }
         }

         // Rebuilt after the keys are read, so a fire key in the next frame acts on the entry
         // selected now. This happens only on key devices and only for entries in state 2.
         this.pendingAction = null;
         if (Game.flagEditMode && !GameScreen.hasPointer && this.selectedIndex != -1) {
            Button selected = (Button)this.items.elementAt(this.selectedIndex);
            MenuEntry entry;
            if ((entry = OptionMenu.getInstance().findEntry(selected.text)) != null && entry.state == 2) {
               this.pendingAction = new Button(StringConstants.removeLabel, this, 1000, entry);
            }
         }

         int delta;
         if (moved) {
            // Puts the selected tile's right edge at screen center: index 3 on 240 px gives 180 +
            // 60 - 120 = 120, then clamped.
            scrollPos = this.selectedIndex * this.itemSize + this.itemSize - GameScreen.screenWidth / 2;
            if (scrollPos > maxScroll) {
               scrollPos = maxScroll;
            }

            if (scrollPos < 0) {
               scrollPos = 0;
            }

            // Wrapping between the ends snaps the drawn offset instead of gliding across the whole
            // strip.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
               smoothScroll = scrollPos;
            }
         }

         // A release outside the touch zone, when no drag is active and the grace ticks are over,
         // closes the menu and consumes the release. This path leaves key state uncleared.
         if (this.pendingTicks <= 0 && !this.closing && GameScreen.pointerReleased && !GameScreen.isTouchInside(this.startX, this.bottomY, this.maxOffset, this.itemHeight) && !this.dragging) {
            this.dragStart = 0;
            this.dragTicks = 0;
            this.dragging = false;
            this.active = false;
            GameScreen.pointerReleased = false;
         } else {
            if (GameScreen.pointerDown) {
               // Seeds the history with the current x so the first delta starts here.
               if (!this.dragging && GameScreen.isTouchInside(this.startX, this.bottomY, this.maxOffset, this.itemHeight)) {
                  for(int index = 0; index < this.pointerHistory.length; ++index) {
                     this.pointerHistory[index] = GameScreen.pointerX;
                  }

                  this.dragStart = GameScreen.pointerX;
                  this.dragging = true;
                  this.flinging = this.flingVelocity != 0;
                  this.flingVelocity = 0;
               } else if (this.dragging) {
                  ++this.dragTicks;
                  // Holding still for more than 5 ticks selects the tile under the finger:
                  // scrollPos 60, x 100 and startX 1 give 159 / 60 = tile 2.
                  if (this.dragTicks > 5 && this.dragStart == GameScreen.pointerX && !this.flinging) {
                     this.dragStart = -1000;
                     this.selectedIndex = (scrollPos + GameScreen.pointerX - this.startX) / this.itemSize;
                  }

                  if ((delta = GameScreen.pointerX - this.pointerHistory[0]) != 0 && this.selectedIndex != -1) {
                     this.selectedIndex = -1;
                  }

                  for(int index = this.pointerHistory.length - 1; index > 0; --index) {
                     this.pointerHistory[index] = this.pointerHistory[index - 1];
                  }

                  this.pointerHistory[0] = GameScreen.pointerX;
                  scrollPos -= delta;
                  if (scrollPos < 0) {
                     scrollPos = 0;
                  }

                  if (scrollPos > maxScroll) {
                     scrollPos = maxScroll;
                  }

                  // Past either edge the strip follows at half the finger's speed.
                  if (smoothScroll < 0 || smoothScroll > maxScroll) {
                     delta /= 2;
                  }

                  smoothScroll -= delta;
               }
            }

            if (GameScreen.pointerReleased && this.dragging) {
               delta = GameScreen.pointerX - this.pointerHistory[0];
               GameScreen.pointerReleased = false;
               // A tap is a last move and a total travel both under 20 px; it picks the tile under
               // the finger, capped at the last index. After a long press dragStart is -1000, so
               // this test fails and the next branch fires after 1 tick.
               if (MathUtil.absValue(delta) < 20 && MathUtil.absValue(GameScreen.pointerX - this.dragStart) < 20 && !this.flinging) {
                  this.flingVelocity = 0;
                  scrollPos = smoothScroll;
                  this.dragStart = -1000;
                  this.selectedIndex = Math.min((scrollPos + GameScreen.pointerX - this.startX) / this.itemSize, this.items.size() - 1);
                  scrollPos = Math.max(0, Math.min(scrollPos, maxScroll));
                  this.dragTicks = 0;
                  this.pauseTicks = 10;
               } else if (this.selectedIndex != -1 && this.dragTicks > 5) {
                  this.dragTicks = 0;
                  this.pauseTicks = 1;
               } else if (this.selectedIndex == -1 && !this.flinging) {
                  // On a release past an edge, the target snaps to that edge and the easing pulls
                  // the strip back.
                  if (smoothScroll < 0) {
                     scrollPos = 0;
                  } else if (smoothScroll > maxScroll) {
                     scrollPos = maxScroll;
                  } else {
                     // The last three pointer moves decide the fling direction
                     int recentMove;
                     int step;
                     // The sum equals pointerX - pointerHistory[2]. More than 10 px rightward
                     // gives -1000, a fling toward 0, and more than 10 px leftward gives +1000.
                     if ((recentMove = GameScreen.pointerX - this.pointerHistory[0] + (this.pointerHistory[0] - this.pointerHistory[1]) + (this.pointerHistory[1] - this.pointerHistory[2])) > 10) {
                        step = 10;
                     } else if (recentMove < -10) {
                        step = -10;
                     } else {
                        step = 0;
                     }

                     this.flingVelocity = -step * 100;
                  }
               }

               this.dragging = false;
               this.dragTicks = 0;
               GameScreen.pointerReleased = false;
            }

            // Consumes this frame's keys and taps.
            GameScreen.clearKeys();
            GameScreen.clearTapped();
         }
      }
   }

   /**
    * Action 1000 removes an OptionMenu entry, then clears and refills the same vector. It adds one
    * button per remaining entry (12001 with its index) plus the 12006 and 12008 buttons, and
    * recomputes the scroll for the current selectedIndex. startX and maxOffset keep their setItems
    * values.
    */
   @Override
   public final void onEvent(int actionId, Object data) {
      if (actionId == 1000) {
         MenuEntry removed = (MenuEntry)data;
         this.items.removeAllElements();
         OptionMenu.getInstance().removeActiveFlag(removed.text);
         OptionMenu.getInstance().entries.removeElement(removed);

         Button button;
         for(int index = 0; index < OptionMenu.getInstance().entries.size(); ++index) {
            MenuEntry entry = (MenuEntry)OptionMenu.getInstance().entries.elementAt(index);
            button = new Button(entry.text, (Listener)null, 12001, Integer.valueOf(index));
            this.items.addElement(button);
         }

         button = new Button(StringConstants.fixedEntryLabel, (Listener)null, 12006, (Object)null);
         this.items.addElement(button);
         button = new Button(StringConstants.lastEntryLabel, (Listener)null, 12008, (Object)null);
         this.items.addElement(button);

         for(int index = 0; index < this.items.size(); ++index) {
            Button item;
            if (BitmapFont.normalFont.measureWidth((item = (Button)this.items.elementAt(index)).text) > this.itemSize - 8) {
               item.lines = BitmapFont.normalFont.wrapText(item.text, this.itemSize - 8);
            }
         }

         maxScroll = this.items.size() * this.itemSize - GameScreen.screenWidth;
         if (maxScroll < 0) {
            maxScroll = 0;
         }

         scrollPos = this.selectedIndex * this.itemSize + this.itemSize - GameScreen.screenWidth / 2;
         if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
         }

         if (scrollPos < 0) {
            scrollPos = 0;
         }

         if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
            smoothScroll = scrollPos;
         }
      }

   }

   /**
    * Fills both image paths; the static initializer calls this before loading the images.
    */
   private static void initStrings() {
      itemImagePath = decodeString(new byte[]{});
      selectedImagePath = decodeString(new byte[]{});
   }
}
