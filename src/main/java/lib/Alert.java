package lib;

import javax.microedition.lcdui.Image;

/** A device alert. */
public class Alert extends javax.microedition.lcdui.Alert {
    public Alert(String title, String alertText, Image alertImage, javax.microedition.lcdui.AlertType alertType) {
        super(title, alertText, alertImage, alertType);
    }
}
