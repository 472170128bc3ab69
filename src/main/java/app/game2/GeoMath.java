package app.game2;

// Integer geometry: angles in degrees, sine and cosine scaled by 1024.
public final class GeoMath {
    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(normalizeAngle(degrees))) * 1024.0 + 0.5);
    }

    public static int cos(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(normalizeAngle(degrees))) * 1024.0 + 0.5);
    }

    // The angle of (dx, dy) in degrees, 0 to 359.
    public static int atan2Degrees(int dx, int dy) {
        return normalizeAngle((int) Math.floor(Math.toDegrees(Math.atan2(dy, dx)) + 0.5));
    }

    public static int normalizeAngle(int degrees) {
        degrees %= 360;
        if (degrees < 0) {
            degrees += 360;
        }
        return degrees;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    // Splits text at each separator, starting at the given position.
    public static String[] splitString(String text, String separator, int start) {
        return Util.split(text.substring(start), separator);
    }
}
