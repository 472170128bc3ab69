/*
 * Handles commands from the native text box that edits a TextInputField. Only the command labelled
 * StringTable.confirmLabel copies the typed string into the field. Any command then returns the
 * display to TextInputField.activeScreen in full-screen mode and marks the field submitted.
 */
package app.game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import lib.Display;
import lib.TextBox;

final class TextBoxListener implements CommandListener {
   private TextInputField target;
   private final TextBox textBox;

   TextBoxListener(TextInputField target, TextBox textBox) {
      this.target = target;
      this.textBox = textBox;
   }

   @Override
   public final void commandAction(Command cmd, Displayable d) {
      if (cmd.getLabel().equals(StringTable.confirmLabel)) {
         this.target.setText(this.textBox.getString());
      }

      Display.getDisplay(TextInputField.midlet).setCurrent(TextInputField.activeScreen);
      ((Canvas)TextInputField.activeScreen).setFullScreenMode(true);
      this.target.submitted = true;
   }

   static {
      new ObjectList();
   }
}
