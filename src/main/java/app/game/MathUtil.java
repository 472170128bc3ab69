/*
 * Provides fixed-point trigonometry, integer geometry, random numbers and small string helpers.
 * Angles are whole degrees and trig values are scaled by 1024. The static initializer fills a
 * 91-entry sine table for 0 to 90 degrees. initTables must then be called once to derive the
 * cosine and tangent tables, since cosLookup, scaledCos and angleOf read them and throw
 * NullPointerException before that. sinLookup and cosLookup fold a normalized angle into the first
 * quadrant and restore the sign; scaledSin and scaledCos multiply by a caller's scale and shift
 * out the 1024 factor.
 */
package app.game;

import java.util.Random;

public final class MathUtil {

    private static Random random;
    private static short[] sinTable = new short[91];
    private static short[] cosTable;
    private static int[] tanTable;

    static {
        random = new Random();
        for (int i = 0; i <= 90; ++i) {
            // Adding 0.5 before the cast rounds to nearest: 30 degrees gives 512 and 90 gives
            // 1024.
            sinTable[i] = (short) (Math.sin(Math.toRadians(i)) * 1024.0 + 0.5);
        }
        new SyncVector();
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dist;
        // Identical points return 0 here, before the loop, whose division needs a nonzero guess.
        if ((dist = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
            return 0;
        }
        // Integer square root by Newton steps, stopping once two guesses differ by at most 1. For
        // (0,0) to (3,4), dist is 25, the guess starts at 13, then becomes 6, then 5, and 5 is
        // returned.
        int guess = (dist + 1) / 2;
        int prev;
        do {
            prev = guess;
            guess = guess / 2 + dist / (guess << 1);
        } while (Math.abs(prev - guess) > 1);
        return guess;
    }

    public static void recenter(ScaledGraphics g) {
        // Undoes the current translation and resets the clip to the whole screen, so later drawing
        // uses screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public static int scaledSin(int angle, int scale) {
        // Example: angle 30 and scale 100 give 512*100 >> 10 = 50.
        return (sinLookup(normalizeAngle(angle)) * scale) >> 10;
    }

    public static final int angleOf(int x, int y) {
        if (x != 0) {
            // Tangent ratio scaled by 1024 on absolute values, so the search finds the
            // first-quadrant reference angle. For x = -10 and y = 10 the ratio is 1024, which
            // first matches tanTable[45], and the quadrant step turns 45 into 135.
            int ratio = Math.abs((y << 10) / x);
            int angle = 0;
            while (angle <= 90 && tanTable[angle] < ratio) {
                angle++;
            }
            // no table entry reached the ratio
            if (angle > 90) {
                angle = 0;
            }
            if (y >= 0 && x < 0) {
                angle = 180 - angle;
            }
            if (y < 0 && x < 0) {
                angle += 180;
            }
            if (y < 0 && x >= 0) {
                angle = 360 - angle;
            }
            return angle;
        }
        // For vertical vectors, positive y gives 90, while negative y and the zero vector both
        // give 270.
        return (y > 0 ? 90 : 270);
    }

    public static int randomRange(int min, int max) {
        // The result lies in min..max-1; Random.nextInt throws IllegalArgumentException unless max
        // exceeds min.
        return min + random.nextInt(max - min);
    }

    public static String formatCountdown(long endTime, int offsetMs) {
        // endTime plus offsetMs is a millisecond deadline; the remaining time is truncated to
        // whole seconds, and a deadline already reached returns an empty result.
        long remaining = (endTime + offsetMs - System.currentTimeMillis()) / 1000L;
        if (remaining <= 0L) return "";
        long days = 0L, hours = 0L, minutes = remaining / 60L, seconds = remaining;
        // Only the two largest units are worked out. For 3725 seconds the hours branch gives hours
        // 1 and minutes 125/60 = 2, while seconds keeps the raw total and goes unused.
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
        String result;
        if (days > 0L) {
            if (days >= 10L) {
                result = hours < 1L ? days + "" :
                    hours < 10L ? days + "" + hours + "" :
                    days + "" + hours + "";
            } else if (days < 10L) {
                result = hours < 1L ? days + "" :
                    hours < 10L ? days + "" + hours + "" :
                    days + "" + hours + "";
            } else {
                return "";
            }
        } else if (hours > 0L) {
            if (hours >= 10L) {
                result = minutes < 1L ? hours + "" :
                    minutes < 10L ? hours + "" + minutes + "" :
                    hours + "" + minutes + "";
            } else if (hours < 10L) {
                result = minutes < 1L ? hours + "" :
                    minutes < 10L ? hours + "" + minutes + "" :
                    hours + "" + minutes + "";
            } else {
                return "";
            }
        } else if (minutes > 0L) {
            if (minutes >= 10L) {
                if (seconds >= 10L) {
                    result = minutes + "" + seconds + "";
                } else if (seconds < 10L) {
                    result = minutes + "" + seconds + "";
                } else {
                    return "";
                }
            } else if (minutes < 10L) {
                if (seconds >= 10L) {
                    result = minutes + "" + seconds + "";
                } else if (seconds < 10L) {
                    result = minutes + "" + seconds + "";
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            // Under a minute, seconds are padded to two digits: 7 becomes "07" and 45 stays "45".
            result = seconds < 10L ? "0" + seconds + "" : seconds + "";
        }
        return result;
    }

    public static int absValue(int x) {
        // Integer.MIN_VALUE comes back unchanged because its negation overflows.
        return x > 0 ? x : -x;
    }

    public static final int normalizeAngle(int angle) {
        // Adds or subtracts 360 at most once, so input must lie in -360..719 to land in 0..359;
        // for example, 370 becomes 10 and -30 becomes 330.
        if (angle >= 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    public static void initTables() {
        cosTable = new short[91];
        tanTable = new int[91];
        for (int i = 0; i <= 90; ++i) {
            // Cosine mirrors the sine table about 45 degrees. At 90 the cosine is 0, so the
            // tangent is pinned at Integer.MAX_VALUE, which also stops angleOf's search by 90 at
            // the latest.
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = Integer.MAX_VALUE;
            } else {
                // Tangent scaled by 1024; at 45 degrees, (724 << 10) / 724 = 1024.
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    public static final int cosLookup(int angle) {
        int normalized = normalizeAngle(angle);
        // Each quadrant maps back into 0..90: for example, 120 degrees reads -cosTable[60], which
        // is -512.
        if (normalized >= 0 && normalized < 90) {
            return cosTable[normalized];
        }
        if (normalized >= 90 && normalized < 180) {
            return -cosTable[180 - normalized];
        }
        if (normalized >= 180 && normalized < 270) {
            return -cosTable[normalized - 180];
        }
        // Angles from 270 to 359 use the mirror 360 minus the angle, so 270 reads cosTable[90],
        // which is 0.
        return cosTable[360 - normalized];
    }

    public static int scaledCos(int angle, int scale) {
        return (cosLookup(normalizeAngle(angle)) * scale) >> 10;
    }

    public static String[] splitString(String s, String delim, int chunkIndex) {
        // Recurses once per delimiter and carries the chunk index down. The deepest call sizes the
        // array as chunkIndex + 1, and each level fills its own slot on the way back. For example,
        // "a,b," with "," and start 0 gives ["a", "b", ""]; a start other than 0 leaves the
        // leading slots null.
        int pos = s.indexOf(delim);
        String[] result;
        int end;
        if (pos >= 0) {
            result = splitString(s.substring(pos + delim.length()), delim, chunkIndex + 1);
            end = pos;
        } else {
            result = new String[chunkIndex + 1];
            end = s.length();
        }
        result[chunkIndex] = s.substring(0, end);
        return result;
    }

    public static int randomInt(int max) {
        // The result lies in 0..max-1.
        return random.nextInt(max);
    }

    public static final int sinLookup(int angle) {
        int normalized = normalizeAngle(angle);
        if (normalized >= 0 && normalized < 90) {
            // Sine stays positive in the second quadrant and turns negative in the third and
            // fourth; for example, 200 degrees reads -sinTable[20].
            return sinTable[normalized];
        }
        if (normalized >= 90 && normalized < 180) {
            return sinTable[180 - normalized];
        }
        if (normalized >= 180 && normalized < 270) {
            return -sinTable[normalized - 180];
        }
        return -sinTable[360 - normalized];
    }
}
