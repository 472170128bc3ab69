package app.game3;

// A ring that spreads where a bubble of a BubbleLayer breaks the surface, then goes away.
public final class ButtonRow extends Effect2 {
    private final BubbleLayer layer;
    private final Point point;
    private int radius;

    public ButtonRow(BubbleLayer layer, Point point, int x, int y) {
        this.layer = layer;
        this.point = point;
        this.point.x = x;
        this.point.y = y;
        this.radius = 2;
        Effect2.listLock.addElement(this);
    }

    @Override
    public final void update() {
        this.radius += 2;
        this.point.h -= 20;
        if (this.point.h <= 0 || this.layer == null) {
            Effect2.listLock.removeElement(this);
        }
    }

    @Override
    public final void paint(CanvasGraphics g) {
        g.setColor(0xFFFFFF);
        g.drawEllipse(this.point.x - Session.cameraX - this.radius, this.point.y - Session.cameraY - this.radius / 2,
                this.radius * 2, this.radius, 0, 360);
    }
}
