package lib;

import javax.microedition.lcdui.Displayable;

/** The display of a MIDlet, over the device's own Display. */
public class Display {
    private final javax.microedition.lcdui.Display display;

    private Display(javax.microedition.lcdui.Display display) {
        this.display = display;
    }

    public static Display getDisplay(javax.microedition.midlet.MIDlet midlet) {
        return new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
    }

    public void setCurrent(Displayable next) {
        this.display.setCurrent(next);
    }
}
