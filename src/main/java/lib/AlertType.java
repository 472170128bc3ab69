package lib;

/** The device's alert types (ERROR and the others are inherited). */
public class AlertType extends javax.microedition.lcdui.AlertType {
    protected AlertType() {
    }
}
