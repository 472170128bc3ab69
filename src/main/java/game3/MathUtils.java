package game3;

/** Whole-number geometry: angles in degrees (0..359), sine and cosine scaled by 1024. */
public final class MathUtils {
    /** sin of 0..90 degrees, times 1024. */
    private static final int[] SIN = new int[91];

    static {
        for (int i = 0; i <= 90; i++) {
            SIN[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 1024.0);
        }
        new ObjectList();
    }

    public static int absValue(int v) {
        return v < 0 ? -v : v;
    }

    public static int normalizeAngle(int angle) {
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    public static int sinOf(int angle) {
        angle = normalizeAngle(angle);
        if (angle <= 90) {
            return SIN[angle];
        }
        if (angle <= 180) {
            return SIN[180 - angle];
        }
        if (angle <= 270) {
            return -SIN[angle - 180];
        }
        return -SIN[360 - angle];
    }

    public static int cosOf(int angle) {
        return sinOf(angle + 90);
    }

    public static int sinScaled(int angle, int length) {
        return length * sinOf(angle) >> 10;
    }

    public static int cosScaled(int angle, int length) {
        return length * cosOf(angle) >> 10;
    }

    /** The direction of (dx, dy) in degrees, 0 along +x, 90 along +y. */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        return normalizeAngle((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
    }

    /** The larger of the two axis distances. */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = absValue(x1 - x2);
        int dy = absValue(y1 - y2);
        return dx > dy ? dx : dy;
    }
}
