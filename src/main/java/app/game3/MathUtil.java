package app.game3;

import java.util.Random;

// Integer maths for the effects: degrees, sine/cosine scaled by 1024, distances and random numbers.
public final class MathUtil {
    private static final Random random = new Random();
    private static final int[] COS = new int[360];
    private static final int[] SIN = new int[360];
    // Finer tables (scaled by 2^20) for telling neighbouring directions apart.
    private static final int[] FINE_COS = new int[360];
    private static final int[] FINE_SIN = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            double r = Math.toRadians(i);
            COS[i] = (int) Math.floor(Math.cos(r) * 1024.0 + 0.5);
            SIN[i] = (int) Math.floor(Math.sin(r) * 1024.0 + 0.5);
            FINE_COS[i] = (int) Math.floor(Math.cos(r) * 1048576.0 + 0.5);
            FINE_SIN[i] = (int) Math.floor(Math.sin(r) * 1048576.0 + 0.5);
        }
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    public static int normalizeAngle(int degrees) {
        degrees %= 360;
        return degrees < 0 ? degrees + 360 : degrees;
    }

    public static int angleIndex(int degrees) {
        return normalizeAngle(degrees);
    }

    public static int cos(int index) {
        return COS[normalizeAngle(index)];
    }

    public static int sin(int index) {
        return SIN[normalizeAngle(index)];
    }

    public static int cosine(int degrees) {
        return cos(degrees);
    }

    public static int sine(int degrees) {
        return sin(degrees);
    }

    public static int cosScale(int degrees, int length) {
        return length * cos(degrees) >> 10;
    }

    public static int sinScale(int degrees, int length) {
        return length * sin(degrees) >> 10;
    }

    // The direction of (dx, dy) in whole degrees: the table angle that points closest to it.
    public static int atan2Degrees(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int i = 0; i < 360; i++) {
            long dot = (long) dx * FINE_COS[i] + (long) dy * FINE_SIN[i];
            if (dot > bestDot) {
                bestDot = dot;
                best = i;
            }
        }
        return best;
    }

    public static int angle(int dx, int dy) {
        return atan2Degrees(dx, dy);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) Math.sqrt((double) (dx * dx + dy * dy));
    }

    public static int nextInt(int bound) {
        return bound <= 0 ? 0 : abs(random.nextInt() % bound);
    }

    public static int random(int bound) {
        return nextInt(bound);
    }

    public static int randomInt(int bound) {
        return nextInt(bound);
    }

    public static int randomInt(int low, int high) {
        return low + nextInt(high - low + 1);
    }

    public static int randomRange(int low, int high) {
        return randomInt(low, high);
    }
}
