package unnamed;

public final class MessageBox extends BaseScreen
{
    public boolean showIcon;
    private int boxHeight;
    public int autoCloseTicks;
    private int margin;
    private String[] lines;
    
    static {
        new SyncList();
    }
    
    public MessageBox() {
        this.margin = 30;
        if (MainCanvas.screenWidth <= 176) {
            this.margin = 10;
        }
    }
    
    public final void show() {
        this.setup(StringConstants.dialogText, null, null, null);
        MainCanvas.activeDialog = this;
    }
    
    public final void setup(final String text, final MenuButton upTarget, final MenuButton downTarget, final MenuButton leftTarget) {
        this.lines = Fonts.fontBanner.wrapText(text, MainCanvas.screenWidth - (this.margin << 1) - 40);
        super.upTarget = upTarget;
        super.downTarget = downTarget;
        super.leftTarget = leftTarget;
        if (downTarget != null) {
            super.downTarget.x = MainCanvas.screenWidth / 2 - 35;
            super.downTarget.y = MainCanvas.screenHeight - 26;
            if (upTarget != null) {
                super.upTarget.x = MainCanvas.screenWidth / 2 - 115;
                super.upTarget.y = MainCanvas.screenHeight - 26;
            }
            if (leftTarget != null) {
                super.leftTarget.x = MainCanvas.screenWidth / 2 + 45;
                super.leftTarget.y = MainCanvas.screenHeight - 26;
            }
        }
        else {
            if (upTarget != null) {
                super.upTarget.x = MainCanvas.screenWidth / 2 - 80;
                super.upTarget.y = MainCanvas.screenHeight - 26;
            }
            if (leftTarget != null) {
                super.leftTarget.x = MainCanvas.screenWidth / 2 + 10;
                super.leftTarget.y = MainCanvas.screenHeight - 26;
            }
        }
        this.showIcon = false;
        this.boxHeight = 80;
        if (this.lines.length >= 5) {
            this.boxHeight = this.lines.length * Fonts.fontBanner.getLastAdvance() + 20;
        }
    }
    
    @Override
    public final void processActions() {
        if (this.autoCloseTicks > 0 && --this.autoCloseTicks == 1) {
            MainCanvas.clearDialogs();
            this.autoCloseTicks = 0;
        }
        super.processActions();
    }
    
    @Override
    public final void render(final Graphics2 graphics2) {
        int h = MainCanvas.screenHeight - this.boxHeight - 38;
        Panels.drawPanel(this.margin, h, MainCanvas.screenWidth - (this.margin << 1), this.boxHeight, graphics2);
        h += (this.boxHeight - this.lines.length * Fonts.fontBanner.getLastAdvance()) / 2 - 2;
        if (this.showIcon) {
            h += 8;
            MainCanvas.drawLoadingIcon(MainCanvas.centerX, h - 12, graphics2, false);
        }
        for (int i = 0; i < this.lines.length; ++i) {
            Fonts.fontBanner.drawString(graphics2, this.lines[i], MainCanvas.centerX, h, 2);
            h += Fonts.fontBanner.getLastAdvance();
        }
        super.render(graphics2);
    }
}
