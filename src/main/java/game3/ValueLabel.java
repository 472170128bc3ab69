/*
 * Builds display text by replacing each "#" in info.formatPattern with rawValue. Type codes 62, 64
 * and 70 show the value divided by 1000, so 1500 appears as 1.5. The text is built once and
 * cached, so later changes to rawValue don't show.
 */
package game3;

public final class ValueLabel {
    public ValueInfo info;
    public int rawValue;
    private String cachedText;

    public final String getLabel() {
        if (cachedText == null) {
            if (info.typeCode == 62 || info.typeCode == 64 || info.typeCode == 70) {
                float val = (float) rawValue / 1000.0F;
                cachedText = GameUtil.replaceAll(info.formatPattern, "#", String.valueOf(val));
            } else {
                cachedText = GameUtil.replaceAll(info.formatPattern, "#", String.valueOf(rawValue));
            }
        }
        return cachedText;
    }

    static {
        new ObjectList();
    }
}
