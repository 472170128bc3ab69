package game2;

/** Lines from a point to the targets a skill would hit, kept for the map layer to draw. */
public final class EffectPainter {
    public static SyncVector points = new SyncVector();
    public static Point origin;
    public static boolean visible;
    public static int facing;

    public static void drawLinks(SyncVector targets, Point from, boolean show, int direction) {
        points = targets;
        origin = from;
        visible = show;
        facing = direction;
    }

    public static void draw(ScaledGraphics g) {
        if (!visible || origin == null) {
            return;
        }
        g.setColor(0xFFFF00);
        for (int i = 0; i < points.size(); i++) {
            Point p = (Point) points.elementAt(i);
            g.drawLine(origin.posX - World.cameraX, origin.posY - World.cameraY, p.posX - World.cameraX, p.posY - World.cameraY);
        }
    }
}
