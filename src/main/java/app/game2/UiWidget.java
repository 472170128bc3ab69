/*
 * A soft-key style button that holds a caption or image, a position, a size and an action id, and
 * passes activation to its Listener or, when none is set, to Session. Each frame, updateHover
 * tests the pointer against the bounds grown by three pixels on every side and sets pressed, and
 * releaseAndFire dispatches once a released tap lands inside. paint draws either the image centred
 * on the button or a background image with the caption. Every constructor takes its size from
 * PlayScreen's soft-key dimensions.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class UiWidget {
   public Image image;
   public boolean pressed = false;
   public int height;
   public int actionId;
   private Image disabledImage;
   private Image plainImage;
   public String caption;
   public int width;
   public Object data;
   public Listener listener;
   public String[] labels;
   public int left = 0;
   public int top = 0;

   static {
      new InitHook();
   }

   /**
    * The only constructor that sets both position and listener; it also clears both private
    * images.
    */
   public UiWidget(String caption, Listener listener, int actionId, Object data, int left, int top) {
      this.width = PlayScreen.softkeyWidth;
      this.height = PlayScreen.softkeyHeight;
      this.caption = caption;
      this.actionId = actionId;
      this.listener = listener;
      this.data = data;
      this.left = left;
      this.top = top;
      this.width = PlayScreen.softkeyWidth;
      this.height = PlayScreen.softkeyHeight;
      this.plainImage = null;
      this.disabledImage = null;
   }

   public UiWidget(String caption, Listener listener, int actionId, Object data) {
      this.width = PlayScreen.softkeyWidth;
      this.height = PlayScreen.softkeyHeight;
      this.caption = caption;
      this.actionId = actionId;
      this.listener = listener;
      this.data = data;
   }

   public UiWidget(String caption, int actionId, Object data) {
      this.width = PlayScreen.softkeyWidth;
      this.height = PlayScreen.softkeyHeight;
      this.caption = caption;
      this.actionId = actionId;
      this.data = data;
   }

   public UiWidget(String caption, int actionId) {
      this.width = PlayScreen.softkeyWidth;
      this.height = PlayScreen.softkeyHeight;
      this.caption = caption;
      this.actionId = actionId;
   }

   public UiWidget(String caption, int width, int left, int top) {
      this.width = PlayScreen.softkeyWidth;
      this.height = PlayScreen.softkeyHeight;
      this.caption = caption;
      this.actionId = 0;
      this.left = left;
      this.top = top;
   }

   /**
    * Action ids of zero or below do nothing, so widgets built with the caption, width and position
    * constructor, which sets id 0, never fire.
    */
   public final void dispatch() {
      if(this.actionId > 0) {
         if(this.listener != null) {
            this.listener.onEvent(this.actionId, this.data);
         } else {
            Session.getInstance().handleEvent(this.actionId, this.data);
         }
      }

   }

   public final void releaseAndFire() {
      // Both left and top must be positive, so a widget left at the default position of 0 never
      // fires from a release.
      if(this.left > 0 && this.top > 0 && this.updateHover()) {
         this.dispatch();
         // Clearing the global held flag stops the same press from activating another widget.
         GameCanvas.pointerHeld = false;
         this.pressed = false;
      }

   }

   public final void paint(ScaledGraphics g) {
      if(this.image != null) {
         // Anchor 3 is HCENTER | VCENTER, so the image centre is placed half its scaled size from
         // left and top.
         g.drawImage(this.image, this.left + ScaledGraphics.getImageWidth(this.image) / 2, this.top + ScaledGraphics.getImageHeight(this.image) / 2, 3);
      } else {
         if(this.caption != "") {
            if(!this.pressed) {
               g.drawImage(Session.buttonImage, this.left, this.top, 0);
            } else {
               g.drawImage(Session.buttonPressedImage, this.left, this.top, 0);
            }
         }

         // The caption is always drawn 36 pixels right of and 6 pixels below the widget's corner.
         BitmapFont.titleFont.drawText(g, this.caption, this.left + 36, this.top + 6, 2);
      }
   }

   public final boolean updateHover() {
      this.pressed = false;
      // The hit box grows by three pixels on each side; left 10 with width 40 tests from x 7
      // across 46 pixels.
      if(GameCanvas.isPointerInBounds(this.left - 3, this.top - 3, this.width + 6, this.height + 6)) {
         if(GameCanvas.pointerHeld) {
            this.pressed = true;
         }

         if(GameCanvas.pointerReleasedFlag && GameCanvas.pointerTapped) {
            return true;
         }
      }

      return false;
   }
}
