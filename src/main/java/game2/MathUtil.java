/*
 * Provides integer fixed-point trigonometry plus small string, random, timing and graphics
 * helpers. Sine values for 0 to 90 degrees are stored at class load scaled by 1024; initTables
 * must be called before cos, cosScaled or angle, since cosTable and tanTable stay null until then.
 * sin and cos reduce an angle to the first quadrant and fix the sign, and the Scaled variants
 * multiply by a caller scale and shift right by 10 to remove the 1024 factor.
 */
package game2;

import java.util.Random;

public final class MathUtil {

    private static Random random = new Random();

    /**
     * Entry i is sin(i degrees) times 1024, rounded; for example entry 30 is 512 and entry 90 is
     * 1024.
     */
    private static short sinTable[] = new short[91];

    private static short cosTable[];
    private static int tanTable[];

    static {
        for (int i = 0; i <= 90; i++) {
            sinTable[i] = (short) (Math.sin(Math.toRadians(i)) * 1024.0 + 0.5);
        }
        // constructed for its side effects
        new SyncVector();
    }

    /**
     * Recurses once per separator, passing the count of fields seen so far; the deepest call
     * allocates an array of exactly the right size and each level fills its own slot on return.
     * For "a,b,c" with "," and 0, the "c" call allocates three slots, then "b" and "a" fill slots
     * 1 and 0.
     */
    public static String[] splitString(String s, String seperator, int noFields) {
        int sepIndex= s.indexOf(seperator);
        
        String tmpFields[];
        
        if(sepIndex >= 0){
            tmpFields= splitString(s.substring(sepIndex + seperator.length()), seperator, noFields + 1);
            
        } else {
            tmpFields= new String[noFields + 1];
            sepIndex = s.length();
            
        }
        
        tmpFields[noFields]= s.substring(0, sepIndex);
        return tmpFields;
    }

    public static int abs(int x) {
        if (x > 0) return x;
        return -x;
    }

    /**
     * Integer square root of the squared distance by Newton's method, stopping once successive
     * estimates differ by at most 1; the squared sum must fit in an int. For (0,0) and (3,4), n =
     * 25 and estimates run 13, 6, 5, returning 5.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int n = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        
        if (n <= 0) return 0;
        
        int x = (n + 1) / 2;
        int lastx;
        do {
            lastx = x;
            x = x / 2 + n / (2 * x);
        } while (Math.abs(lastx - x) > 1);
        return x;
    }

    /**
     * A single add or subtract, so only inputs in [-360, 720) come out in [0, 360).
     */
    public static final int normalizeAngle(int x) {
        if (x >= 360) x -= 360;
        if (x < 0) x += 360;
        return x;
    }

    /**
     * Cosine is read from the mirrored sine entry, and tangent is sine shifted left 10 divided by
     * cosine; at 90 degrees cosine is 0, so Integer.MAX_VALUE is stored instead. For 45 degrees
     * both tables hold 724, giving a tangent of 1024.
     */
    public static void initTables() {
        cosTable = new short[91];
        
        tanTable = new int[91];
        
        for (int i = 0; i <= 90; i++) {
            cosTable[i] = sinTable[90 - i];
            
            if (cosTable[i] == 0) tanTable[i] = Integer.MAX_VALUE;
            else
                tanTable[i] = (sinTable[i] <<  10) / cosTable[i];
            
        }
    }

    /**
     * For example, 210 degrees falls in the third quadrant and returns -sinTable[30], that is
     * -512.
     */
    public static final int sin(int degree) {
        degree = normalizeAngle(degree);
        
        if (degree >= 0 && degree < 90)
            return sinTable[degree];
        else if (degree >= 90 && degree < 180)
            return sinTable[180 - degree];
        else if (degree >= 180 && degree < 270)
            return -sinTable[degree - 180];
        else
            return -sinTable[360 - degree];
    }

    /**
     * For example, sinScaled(30, 100) gives 512 * 100 >> 10 = 50.
     */
    public static int sinScaled(int degree, int scale) {
        return (sin(normalizeAngle(degree)) * scale) >> 10;
    }

    /**
     * For example, 120 degrees returns -cosTable[60], which equals -512.
     */
    public static final int cos(int degree) {
        degree = normalizeAngle(degree);

        if (degree >= 0 && degree < 90)
            return cosTable[degree];
        else if (degree >= 90 && degree < 180)
            return -cosTable[180 - degree];
        else if (degree >= 180 && degree < 270)
            return -cosTable[degree - 180];
        else
            return cosTable[360 - degree];
    }

    public static int cosScaled(int degree, int scale) {
        return (cos(normalizeAngle(degree)) * scale) >> 10;
    }

    /**
     * Scales |deltaY / deltaX| by 1024 and scans for the first tabulated angle whose tangent is at
     * least that, then maps it into its quadrant. For deltaX = -1 and deltaY = 1, the tangent is
     * 1024, the scan stops at 45, and the result is 135. With deltaX zero, 90 is returned for
     * positive deltaY and 270 otherwise.
     */
    public static final int angle(int deltaX, int deltaY) {
        int tangent;
        
        if (deltaX != 0) {
            tangent = Math.abs((deltaY << 10) / deltaX);
        } else {
            if (deltaY > 0)
                return 90;
            else
                return 270;
        }
        
        int val;
        for (val = 0; val <= 90; val++) {
            if (tanTable[val] >= tangent) {
                break;
            }
            
        }
        if (val > 90) val = 0;
        
        if (deltaY >= 0 && deltaX < 0) val = 180 - val;
        if (deltaY < 0 && deltaX < 0) val += 180;
        if (deltaY < 0 && deltaX >= 0) val = 360 - val;
        return val;
    }

    /**
     * Returns a value from start inclusive to end exclusive; Random.nextInt throws
     * IllegalArgumentException unless end is greater than start.
     */
    public static int randomRange(int start, int end) {
        return start + random.nextInt(end - start);
    }

    public static int randomBelow(int limit) {
        return random.nextInt(limit);
    }

    /**
     * Remaining time is startMillis plus pastEndMillis minus now, truncated to whole seconds, and
     * nothing at or below zero is shown. Only the two largest nonzero units appear; for 3725
     * seconds that is hours = 1 and minutes = 2, and below a minute single-digit seconds get a
     * leading 0.
     */
    public static String formatRemaining(long startMillis, int pastEndMillis) {
        long remaining = pastEndMillis + startMillis - System.currentTimeMillis();
        remaining /= 1000L;
        
        if (remaining <= 0L) return "";
        
        long days = 0L;
        long hours = 0L;
        long minutes = remaining / 60L;
        long seconds = remaining;
        String text;
        
        if (remaining >= 86400L) {
            days = remaining / 86400L;
            hours = remaining % 86400L / 3600L;
        } else if (remaining >= 3600L) {
            hours = remaining / 3600L;
            minutes = remaining % 3600L / 60L;
        } else if (remaining >= 60L) {
            minutes = remaining / 60L;
            seconds = remaining % 60L;
        } else {
            seconds = remaining;
        }
        
        if (days > 0L) {
            if (days >= 10L) text = hours < 1L ? days + "" : hours < 10L ? days + "" + hours + "" : days + "" + hours + "";
            else if (days >= 10L) {
                return "";
            } else if (hours < 1L)
                text = days + "";

            else if (hours < 10L)
                text = days + "" + hours + "";
            else
                text = days + "" + hours + "";
            
        } else if (hours > 0L) {
            if (hours >= 10L) text = minutes < 1L ? hours + "" : minutes < 10L ? hours + "" + minutes + "" : hours + "" + minutes + "";
            else if (hours >= 10L) {
                return "";
            } else if (minutes < 1L)
                text = hours + "";
            else if (minutes < 10L)
                text = hours + "" + minutes + "";
            else
                text = hours + "" + minutes + "";
        } else if (minutes > 0L) {
            if (minutes >= 10L) {
                if (seconds >= 10L) text = minutes + "" + seconds + "";
                else if (seconds >= 10L) {
                    return "";
                } else {
                    text = minutes + "" + seconds + "";
                }
            } else if (minutes >= 10L) {
                return "";
            } else if (seconds >= 10L)
                text = minutes + "" + seconds + "";
            else if (seconds >= 10L) {
                return "";
            } else
                text = minutes + "" + seconds + "";
        } else if (seconds < 10L)
            text = "0" + seconds + "";
        else
            text = seconds + "";
        
        return text;
    }

    /**
     * Applying the negated current translation brings the origin back to 0,0 before the clip is
     * reset to the full screen size.
     */
    public static void recenter(ScaledGraphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

}
