/*
 * Pairs a numeric type code with a format string that ValueLabel fills with a value.
 */
package game2;

public final class Descriptor {
    public int type;
    public String format;

    static {
        new InitHook();
    }
}
