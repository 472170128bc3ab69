package unnamed;

import javax.microedition.lcdui.Image;

public final class Icon {
    public int key;
    private int x;
    private int y;

    static {
        new SyncList();
    }

    public Icon(int col, int rowOffset) {
        this.x = col * 24 + 12;
        this.y = 24 + rowOffset * 24 + 3;
    }

    private Object loadImage() {
        Object obj;
        if ((obj = Config.store.get(String.valueOf(this.key))) != null) {
            return obj;
        }
        return null;
    }

    public final void draw(Graphics2 g) {
        if (MainCanvas.lowMemory) return;
        if (loadImage() != null) {
            g.drawImageAt((Image) loadImage(), this.x, this.y, 33);
        }
    }
}
