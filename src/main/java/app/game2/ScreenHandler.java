/*
 * Abstract base for screens: subclasses handle pointer coordinates and key codes and paint onto an
 * LCDUI Graphics; loading the class constructs an InitHook.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenHandler {
   static {
      new InitHook();
   }

   protected abstract void onPointerPressed(int x, int y);

   protected abstract void onPointerReleased(int x, int y);

   protected abstract void onPointerDragged(int x, int y);

   protected abstract void paintContent(Graphics g);

   protected abstract void onKeyPressed(int keyCode);

   protected abstract void onKeyReleased(int keyCode);
}
