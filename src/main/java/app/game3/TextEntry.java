package app.game3;

// The in-game chat line: while active the soft keys are its send, channel and close keys.
public final class TextEntry implements Callback {
    private static TextEntry instance;

    public boolean active;
    public MenuItem sendTimer;
    public MenuItem pendingTimer;
    public MenuItem refreshTimer;
    public final TextInput field = new TextInput();

    public static TextEntry getInstance() {
        if (instance == null) {
            instance = new TextEntry();
        }
        return instance;
    }

    private TextEntry() {
        this.sendTimer = new MenuItem(StringTable.okLabel, this, 1, null);
        this.pendingTimer = new MenuItem(StringTable.defaultLabel, this, 2, null);
        this.refreshTimer = new MenuItem(StringTable.cancelLabel, this, 3, null);
    }

    public final void open() {
        this.field.setText("");
        this.field.focused = true;
        this.active = true;
        this.field.showTextBox(); // the line is typed in the device's text box; its OK puts it in the field
    }

    @Override
    public final void onEvent(int code, Object data) {
        switch (code) {
            case 1:
                String text = this.field.getText();
                // channel 0 the map, 1 a private line to the player of the chat tab shown (or the target), 2 the party
                if (text.length() > 0 && Session.defaultType == 1) {
                    Actor2 target = Actor2.getLocalPlayer().target;
                    String to = MenuController.getInstance().cursor > 0 ? MenuController.getInstance().current().label
                            : target != null ? target.name : "";
                    PacketSender.getInstance().sendTwoStrings(to, text);
                } else if (text.length() > 0 && Session.defaultType == 2) {
                    PacketSender.getInstance().sendStringAsamblea(text);
                } else if (text.length() > 0) {
                    PacketSender.getInstance().sendShortStringByte((short) 100, text, Session.defaultType);
                }
                this.active = false;
                break;
            case 2:
                Session.defaultType = (byte) ((Session.defaultType + 1) % 3);
                break;
            case 3:
                this.active = false;
                break;
        }
    }
}
