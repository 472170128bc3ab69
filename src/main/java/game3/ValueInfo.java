/*
 * Format pattern and type code that ValueLabel reads to build its text.
 */
package game3;

public final class ValueInfo {
    public String formatPattern;
    public int typeCode;

    static {
        new ObjectList();
    }
}
